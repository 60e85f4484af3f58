/*
 * A click listener for an iOSDialog button that simply dismisses the dialog it belongs to.
 */
package com.evmetor.fentarex.activities

import com.gdacciaro.iOSDialog.iOSDialog
import com.gdacciaro.iOSDialog.iOSDialogClickListener

class DismissDialogClickListener : iOSDialogClickListener {


    override fun onClick(dialog: iOSDialog) {
        dialog.dismiss()
    }
}
