/*
 * Exposes the custom Getui service permission name as a constant.
 */
package com.priterel.carpoold;

public final class Manifest {
    public static final class permission {
        public static final String carpoold = "getui.permission.GetuiService.com.priterel.carpoold";
    }
}
