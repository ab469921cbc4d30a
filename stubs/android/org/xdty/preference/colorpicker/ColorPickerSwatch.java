/* Stand-in for org.xdty.preference:color-picker (not served by any registry): one colour swatch of
 * the picker grid, a round patch (ticked when it is the current colour), built in code. */
package org.xdty.preference.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A round colour patch; tapping it reports its colour.
 */
public class ColorPickerSwatch extends FrameLayout implements View.OnClickListener {

    private final int color;
    private final OnColorSelectedListener listener;

    ColorPickerSwatch(Context context, int color, boolean checked, OnColorSelectedListener listener) {
        super(context);
        this.color = color;
        this.listener = listener;
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        circle.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density), 0x33000000);
        setBackground(circle);
        if (checked) {
            TextView tick = new TextView(context);
            tick.setText("\u2713");
            tick.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // Dark tick on light colours, light tick on dark ones.
            boolean light = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 128000;
            tick.setTextColor(light ? Color.BLACK : Color.WHITE);
            addView(tick, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        setContentDescription(String.format("#%08X%s", color, checked ? " (selected)" : ""));
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onColorSelected(color);
        }
    }

    /**
     * Hears the colour the user picked.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
