/*
 * Stand-in for the iOSDialog library's click listener (the library is not served): told which
 * dialog's button was pressed.
 */
package com.gdacciaro.iOSDialog;

public interface iOSDialogClickListener {
    void onClick(iOSDialog dialog);
}
