/* Stand-in for com.goodiebag:pinview (not served by any registry): a PIN entry view, here one
 * digits-only EditText limited to the PIN length, built in code (the stand-in has no resources). */
package com.goodiebag.pinview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Entry for a PIN of pinLength digits. The listener hears when the last digit is in.
 */
public class Pinview extends LinearLayout {

    /** Attribute namespace of the app's own attributes, where a layout may set pinLength. */
    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";
    /** The app's codes have six digits (OTPEnter checks for six). */
    private static final int DEFAULT_PIN_LENGTH = 6;

    private final EditText edtPin;
    private final int pinLength;
    private PinViewEventListener listener;
    /** True while setValue writes the text, so the listener is told it was not the user. */
    private boolean settingValue;

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        pinLength = attrs == null ? DEFAULT_PIN_LENGTH
                : attrs.getAttributeIntValue(APP_NS, "pinLength", DEFAULT_PIN_LENGTH);
        setGravity(Gravity.CENTER);
        edtPin = new EditText(context);
        edtPin.setInputType(InputType.TYPE_CLASS_NUMBER);
        edtPin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pinLength)});
        edtPin.setGravity(Gravity.CENTER);
        edtPin.setEms(pinLength);
        edtPin.setLetterSpacing(0.5f);
        edtPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == pinLength && listener != null) {
                    listener.onDataEntered(Pinview.this, !settingValue);
                }
            }
        });
        addView(edtPin, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The digits entered so far. */
    public String getValue() {
        return edtPin.getText().toString();
    }

    /** Fills in a PIN (cut to pinLength), e.g. one read from an SMS. */
    public void setValue(String value) {
        settingValue = true;
        try {
            edtPin.setText(value == null ? "" : value);
            edtPin.setSelection(edtPin.length());
        } finally {
            settingValue = false;
        }
    }

    public void setPinViewEventListener(PinViewEventListener listener) {
        this.listener = listener;
    }

    /**
     * Hears when all digits of the PIN are in.
     */
    public interface PinViewEventListener {
        void onDataEntered(Pinview pinview, boolean fromUser);
    }
}
