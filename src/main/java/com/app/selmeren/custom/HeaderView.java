package com.app.selmeren.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A two-line title for a collapsing profile header: a name in bold and a smaller second line
 * (last seen, a subtitle...) under it, hidden when empty. {@link ViewBehavior} moves it with the
 * app bar.
 */
public class HeaderView extends LinearLayout {

    private final TextView txtName;
    private final TextView txtSubtitle;

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        txtName = new TextView(context);
        txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        txtName.setTypeface(Typeface.DEFAULT_BOLD);
        txtName.setSingleLine(true);
        txtName.setEllipsize(TextUtils.TruncateAt.END);
        addView(txtName, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        txtSubtitle = new TextView(context);
        txtSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        txtSubtitle.setSingleLine(true);
        txtSubtitle.setEllipsize(TextUtils.TruncateAt.END);
        txtSubtitle.setVisibility(GONE);
        addView(txtSubtitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the name and the second line; an empty or null second line is hidden.
     */
    public void bindTo(String name, String subtitle) {
        txtName.setText(name);
        txtSubtitle.setText(subtitle);
        txtSubtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }
}
