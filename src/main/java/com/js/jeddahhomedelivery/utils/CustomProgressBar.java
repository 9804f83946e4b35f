/*
 * Shows and hides one modal loading dialog through a shared instance. A screen calls showProgress
 * before a request and hideProgress when it ends.
 */
package com.js.jeddahhomedelivery.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.js.jeddahhomedelivery.R;

public class CustomProgressBar {
    private Dialog mDialog;
    private static CustomProgressBar customProgress = null;

    public static CustomProgressBar getInstance() {
        if (customProgress == null) {
            customProgress = new CustomProgressBar();
        }
        return customProgress;
    }

    /**
     * Each call creates a new Dialog and overwrites mDialog, so hideProgress can only dismiss the
     * latest one. The context must be able to show a window, such as an Activity.
     */
    public void showProgress(Context context, boolean cancelable) {

        mDialog = new Dialog(context, R.style.NewDialog);
        mDialog.setContentView(R.layout.progress_bar);

        ProgressBar pb = mDialog.findViewById(R.id.cp_pbar);
        pb.setVisibility(View.VISIBLE);
        pb.setBackgroundResource(R.drawable.circle_fill_white_background);

        // The single flag controls both the back button and touches outside the dialog.
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }


    public void hideProgress() {
        // Does nothing when no dialog exists or it has already been dismissed. Clearing the field
        // makes a repeat call a no-op.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
