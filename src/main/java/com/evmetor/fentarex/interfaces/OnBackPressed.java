/*
 * Declares one callback, onBackPressed, with no arguments or result.
 */
package com.evmetor.fentarex.interfaces;

public interface OnBackPressed {

    void onBackPressed();
}
