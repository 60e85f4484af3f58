/*
 * Stand-in for the iOSDialog library's builder (the library is not served): collects the title,
 * subtitle, positive button and cancelability, and builds an iOSDialog.
 */
package com.gdacciaro.iOSDialog;

import android.content.Context;

/**
 * Collects the settings for iOSDialog; unlike the library's builder, it has no
 * setNegativeListener, so only the positive button can be set.
 */
public class iOSDialogBuilder {

    private final Context context;
    private String title;
    private String subtitle;
    private String positiveLabel;
    private boolean boldPositiveLabel;
    private boolean cancelable = true;
    private iOSDialogClickListener positiveListener;

    public iOSDialogBuilder(Context context) {
        this.context = context;
    }

    public iOSDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public iOSDialogBuilder setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public iOSDialogBuilder setBoldPositiveLabel(boolean bold) {
        this.boldPositiveLabel = bold;
        return this;
    }

    public iOSDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public iOSDialogBuilder setPositiveListener(String label, iOSDialogClickListener listener) {
        this.positiveLabel = label;
        this.positiveListener = listener;
        return this;
    }

    public iOSDialog build() {
        iOSDialog dialog = new iOSDialog(context, title, subtitle, positiveLabel, boldPositiveLabel, positiveListener);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
