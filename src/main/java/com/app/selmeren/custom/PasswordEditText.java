package com.app.selmeren.custom;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A password field (its text is masked) that tells its {@link HandleDismissingKeyboard} when the
 * user presses Back while typing, i.e. when the keyboard is being dismissed.
 */
public class PasswordEditText extends AppCompatEditText {

    /**
     * Told when Back is pressed while the field has the keyboard.
     */
    public interface HandleDismissingKeyboard {
        void dismissKeyboard();
    }

    private HandleDismissingKeyboard handleDismissingKeyboard;

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int variation = getInputType() & InputType.TYPE_MASK_VARIATION;
        if (variation != InputType.TYPE_TEXT_VARIATION_PASSWORD
                && variation != InputType.TYPE_NUMBER_VARIATION_PASSWORD
                && variation != InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    public void setHandleDismissingKeyboard(HandleDismissingKeyboard handleDismissingKeyboard) {
        this.handleDismissingKeyboard = handleDismissingKeyboard;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back reaches the field before the keyboard closes itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && handleDismissingKeyboard != null) {
            handleDismissingKeyboard.dismissKeyboard();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
