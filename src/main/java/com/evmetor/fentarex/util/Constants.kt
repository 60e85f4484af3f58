package com.evmetor.fentarex.util

import android.app.Activity
import com.gmail.samehadar.iosdialog.IOSDialog

/**
 * The app's one shared progress dialog, the same spinner the sign-in screens build with IOSDialog.
 */
object Constants {

    private var progressDialog: IOSDialog? = null

    /** Shows the spinner over [activity], in place of any spinner already shown. */
    @JvmStatic
    fun showProgressDialog(activity: Activity?) {
        dismissProgressDialog()
        if (activity == null || activity.isFinishing) return
        progressDialog = IOSDialog.Builder(activity)
            .setCancelable(false)
            .build()
            .also { it.show() }
    }

    /** Safe to call with no spinner shown, and more than once. */
    @JvmStatic
    fun dismissProgressDialog() {
        val dialog = progressDialog ?: return
        progressDialog = null
        try {
            if (dialog.isShowing) dialog.dismiss()
        } catch (e: IllegalArgumentException) {
            // Its activity's window is already gone, and the dialog with it.
        }
    }
}
