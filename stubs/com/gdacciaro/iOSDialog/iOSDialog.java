/*
 * Stand-in for the iOSDialog library's alert dialog (the library is not served): a platform
 * Dialog showing a title, a subtitle and a positive button that calls its listener. Built by
 * iOSDialogBuilder.
 */
package com.gdacciaro.iOSDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lays out the title, the subtitle and a single positive button in code; the library's dialog also
 * offers a negative button, which this stub cannot show.
 */
public class iOSDialog extends Dialog {

    iOSDialog(Context context, String title, String subtitle, String positiveLabel,
              boolean boldPositiveLabel, iOSDialogClickListener positiveListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, pad / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(12 * density);
        box.setBackground(background);

        if (title != null) {
            box.addView(label(context, title, 17, true, Color.BLACK));
        }
        if (subtitle != null) {
            box.addView(label(context, subtitle, 13, false, Color.DKGRAY));
        }
        if (positiveLabel != null) {
            TextView button = label(context, positiveLabel, 17, boldPositiveLabel, Color.rgb(0, 122, 255));
            button.setPadding(pad, pad, pad, pad / 2);
            button.setOnClickListener(v -> {
                if (positiveListener != null) {
                    positiveListener.onClick(this);
                } else {
                    dismiss();
                }
            });
            box.addView(button);
        }
        setContentView(box);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    private static TextView label(Context context, String text, int sp, boolean bold, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }
}
