/*
 * Shows a short Snackbar with the app accent color as its background.
 */
package com.js.jeddahhomedelivery.utils;

import android.content.Context;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.js.jeddahhomedelivery.R;

public class CommonUtils {

    /**
     * The view is used to find a parent layout to attach to, and the context only supplies the
     * color. Context.getColor needs API 23 or later.
     */
    public static void creteSnakebar(Context context,View view, String text) {
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT);
        snackbar.setBackgroundTint(context.getColor(R.color.colorAccent));
        snackbar.show();
    }
}
