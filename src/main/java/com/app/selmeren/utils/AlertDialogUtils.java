/*
 * Static helpers that build and show an AndroidX AlertDialog in one call. Each one wires its
 * buttons or list items to one of three callback interfaces. The variants differ in title, in
 * whether back and outside taps can cancel the dialog, and in whether the body is a message, a
 * custom view or a list. Two-button dialogs send clicks to Listener, list dialogs pass the chosen
 * index to OptionsListener, and single-button dialogs use SingleListener. Every method shows the
 * dialog at once and returns nothing, so callers reach the dialog only through the DialogInterface
 * passed to their callbacks.
 */
package com.app.selmeren.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.app.selmeren.R;

public class AlertDialogUtils {

    /**
     * The title is the app name and the dialog is cancelable. listener may be null, in which case
     * OK just closes the dialog.
     */
    public static void showAlertDialogWithSingleButton(Context context, String msg, final SingleListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.app_name))
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener == null) return;
                        listener.onButtonClick(dialog);
                    }
                })
                .show();
    }

    /**
     * No title is set. listener must not be null, because each button calls it without a check.
     * The dialog stays cancelable, so back or an outside tap closes it without calling either
     * callback.
     */
    public static void showAlertDialogWithTwoButtons(Context context, String msg, String positiveBtnText, String negativeBtnText, final Listener listener) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveButtonClick(dialog);
                    }
                })
                .setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegativeButtonClick(dialog);
                    }
                })
                .show();

    }

    /**
     * Same as showAlertDialogWithTwoButtons, but with a caller-supplied title.
     */
    public static void showAlertDialogWithTwoButtonsWithCustomTitle(Context context, String title, String msg, String positiveBtnText, String negativeBtnText, final Listener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveButtonClick(dialog);
                    }
                })
                .setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegativeButtonClick(dialog);
                    }
                })
                .show();
    }

    /**
     * customView takes the place of a message. It must not already have a parent, since adding a
     * view that has one throws IllegalStateException.
     */
    public static void showCustomAlertDialogWithTwoButtons(Context context, View customView, String positiveBtnText, String negativeBtnText, final Listener listener) {
        new AlertDialog.Builder(context)
                .setView(customView)
                .setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveButtonClick(dialog);
                    }
                })
                .setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegativeButtonClick(dialog);
                    }
                })
                .show();

    }

    /**
     * Delegates with a null title, so no title row is shown.
     */
    public static void showAlertDialogWithListOptions(final Context context, String[] msg, final OptionsListener listener) {
        showAlertDialogWithListOptions(context, null, msg, listener);
    }

    /**
     * setItems closes the dialog after a pick. which is the index into msg.
     */
    public static void showAlertDialogWithListOptions(final Context context, String title, String[] msg, final OptionsListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) builder.setTitle(title);
        builder.setItems(msg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onOptionClick(dialog, which);
            }
        });
        builder.show();
    }

    /**
     * The -1 preselects nothing. Single-choice clicks do not close the dialog, so the listener
     * must dismiss it if that is wanted.
     */
    public static void showAlertDialogWithSingleChoiceListOptions(final Context context, String title, String[] msg, final OptionsListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setSingleChoiceItems(msg, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onOptionClick(dialog, which);
            }
        }).show();
    }

    /**
     * setCancelable(false) means back and outside taps do nothing; only the two buttons close the
     * dialog.
     */
    public static void showAlertDialogUsingTwoButtondialogCancel(Context context, String msg, String positiveBtnText, String negativeBtnText, final Listener listener) {
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveButtonClick(dialog);
                    }
                })
                .setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegativeButtonClick(dialog);
                    }
                })
                .show();
    }

    /**
     * Titled with the subscribed string and not cancelable. A null listener is allowed.
     */
    public static void showSubsAlertSingleButton(Context context, String msg, final SingleListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.subscribed))
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener == null) return;
                        listener.onButtonClick(dialog);
                    }
                })
                .show();
    }

    /**
     * Same behaviour as showAlertDialogUsingTwoButtondialogCancel: no title, not cancelable, and
     * listener required.
     */
    public static void showAlertDialogWithLogin(Context context, String msg, String positiveBtnText, String negativeBtnText, final Listener listener) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveButtonClick(dialog);
                    }
                })
                .setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegativeButtonClick(dialog);
                    }
                })
                .show();
    }


    /**
     * A non-cancelable two-button dialog with a title; only the buttons close it.
     */
    public static void showNonCancelableCustomAlertDialogWithTwoButtons(Context context, String title, String msg, String positiveBtnText, String negativeBtnText, final Listener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveButtonClick(dialog);
                    }
                })
                .setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegativeButtonClick(dialog);
                    }
                })
                .show();
    }

    /**
     * Passes an empty negative label and a negative handler that does nothing, so only the update
     * action has an effect.
     */
    public static void showUpdateAlertDialog(final Context context, String message) {
        showAlertDialogUsingTwoButtondialogCancel(context, message, context.getString(R.string.update_now), "", new Listener() {
            @Override
            public void onPositiveButtonClick(DialogInterface dialog) {
                // The store URI is built from the running package name, so it opens this app's
                // Play Store page.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // If no installed app can view the URI, ActivityNotFoundException is swallowed and
                // the dialog simply closes.
                try {
                    context.startActivity(goToMarket);
                } catch (ActivityNotFoundException ignored) {
                }
            }

            @Override
            public void onNegativeButtonClick(DialogInterface dialog) {

            }
        });
    }

    /**
     * Used by every two-button helper; each callback receives the dialog whose button was pressed.
     */
    public interface Listener {
        void onPositiveButtonClick(DialogInterface dialog);

        void onNegativeButtonClick(DialogInterface dialog);
    }

    /**
     * which is the zero-based index of the chosen entry in the options array.
     */
    public interface OptionsListener {
        void onOptionClick(DialogInterface dialog, int which);
    }

    public interface SingleListener {
        void onButtonClick(DialogInterface dialog);
    }
}
