/*
 * Shows and hides the soft keyboard through the platform InputMethodManager, either for whichever
 * view currently has focus in an activity or for the window of a given view.
 */
package com.app.selmeren.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.RequiresApi;

public class KeyboardUtils {

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public static void showKeyboard(Activity context) {
        InputMethodManager imm = (InputMethodManager)context
                .getSystemService(context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput flips the keyboard's current visibility, so calling this while the
            // keyboard is already open can close it; HIDE_IMPLICIT_ONLY only affects the hiding
            // direction.
            imm.toggleSoftInput(0,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public static void hideKeyboard(Activity context) {
        InputMethodManager imm = (InputMethodManager)context
                .getSystemService(context.INPUT_METHOD_SERVICE);
        // Hiding needs a window token, so with no focused view nothing happens.
        if(context.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(context.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager)v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 sets neither hide restriction, unlike the activity overload, which passes
        // HIDE_NOT_ALWAYS.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
