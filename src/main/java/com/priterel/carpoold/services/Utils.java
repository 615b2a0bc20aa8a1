/*
 * Holds one mutable app-wide state string, empty until code assigns it.
 */
package com.priterel.carpoold.services;

public class Utils {
    public static String APP_STATE = "";
}
