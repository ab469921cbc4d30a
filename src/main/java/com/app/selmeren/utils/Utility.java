/*
 * Holds an activity so it can attach touch listeners across a view tree; touching any view that is
 * not an EditText then hides the keyboard. It also provides a blank-string check and Base64
 * encoding of JSON.
 */
package com.app.selmeren.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.json.JSONObject;

public class Utility {
    Activity activity;

    public Utility(Activity activity) {
        this.activity = activity;
    }

    public static boolean isNullOrBlank(String param) {
        // Whitespace-only text counts as blank, so "  " returns true.
        return param == null || param.trim().equals("");
    }



    /**
     * Recursion reaches every descendant, and containers get the listener too, since they are not
     * EditText. Each call replaces any touch listener the view already had. Views added after this
     * call are not covered.
     */
    public  void setupParent(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    // Returning false leaves the touch unconsumed, so the view still handles it
                    // normally after the keyboard is hidden.
                    return false;

                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);
                setupParent(innerView);
            }
        }
    }

    private void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        }


    }


    public String  base64Encode(JSONObject object){
        // Base64.DEFAULT wraps the output with line breaks every 76 characters and ends it with a
        // newline.
        String base64Json =Base64.encodeToString(object.toString().getBytes(), Base64.DEFAULT );
        return   base64Json;

    }

}
