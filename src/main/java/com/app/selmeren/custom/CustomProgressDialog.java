package com.app.selmeren.custom;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.selmeren.R;

/**
 * The app's two blocking "please wait" dialogs: a plain ProgressDialog, and a small custom dialog
 * with a spinner and a message of the caller's choice. Both can't be cancelled by the user; the
 * caller hides them when its work ends.
 */
public class CustomProgressDialog {

    private CustomProgressDialog() {
    }

    /**
     * Shows an indeterminate "Please wait" dialog on the given activity and returns it. A dialog
     * needs an activity window: for any other context, or an activity that is finishing, the
     * dialog is built but not shown.
     */
    public static ProgressDialog showProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        if (canShow(context)) {
            progressDialog.show();
        }
        return progressDialog;
    }

    /**
     * Dismisses a dialog from showProgressDialog. Null or already hidden dialogs are ignored.
     */
    public static void hideProgressDialog(ProgressDialog progressDialog) {
        dismiss(progressDialog);
    }

    /**
     * Shows a title-less dialog with a spinner and {@code message} beside it, and returns it. As
     * with showProgressDialog, it is only shown on a running activity.
     */
    public static Dialog showCustomProgressDialog(Context context, String message) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);

        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (canShow(context)) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Dismisses a dialog from showCustomProgressDialog. Null or already hidden dialogs are
     * ignored.
     */
    public static void hideCustomProgressDialog(Dialog dialog) {
        dismiss(dialog);
    }

    private static boolean canShow(Context context) {
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    private static void dismiss(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // The activity that showed it has already gone with its window.
            e.printStackTrace();
        }
    }
}
