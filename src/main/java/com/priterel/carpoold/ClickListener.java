/*
 * Callback interface delivering a double distance value through onClicked.
 */
package com.priterel.carpoold;

public interface ClickListener {
    void onClicked(double distance);
}
