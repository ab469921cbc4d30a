/*
 * Lets the user pick a stroke width with a slider inside an AlertDialog. newInstance stores the
 * starting and maximum widths as arguments, and onCreateDialog clamps them and builds the preview,
 * number and slider. Each slider move updates selectedStroke, the label and the preview together.
 * OK passes selectedStroke to the listener; the current choice survives recreation through the
 * saved state, but the listener has to be set again.
 */
package com.app.selmeren.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog to pick a stroke width from 1 to a maximum with a slider, showing the width as a number
 * and as a sample line. OK hands the width to the {@link OnStrokeSelectedListener}; Cancel keeps
 * the old one.
 */
public class StrokeSelectorDialog extends DialogFragment {

    /**
     * Argument keys written by newInstance and read back in onCreateDialog.
     */
    private static final String ARG_STROKE = "stroke";
    private static final String ARG_MAX_STROKE = "max_stroke";
    /**
     * Key under which onSaveInstanceState keeps the current choice, so a rotated dialog reopens at
     * the same width.
     */
    private static final String STATE_SELECTED = "selected_stroke";

    /**
     * Told the width picked with OK.
     */
    public interface OnStrokeSelectedListener {
        void onStrokeSelected(int stroke);
    }

    private OnStrokeSelectedListener onStrokeSelectedListener;
    /**
     * The width the dialog currently shows, always within 1..maxStroke once onCreateDialog has
     * run.
     */
    private int selectedStroke;

    /**
     * A dialog opening at {@code stroke} (kept within 1..maxStroke) whose slider ends at
     * {@code maxStroke}.
     */
    public static StrokeSelectorDialog newInstance(int stroke, int maxStroke) {
        StrokeSelectorDialog dialog = new StrokeSelectorDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_STROKE, stroke);
        args.putInt(ARG_MAX_STROKE, maxStroke);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnStrokeSelectedListener(OnStrokeSelectedListener onStrokeSelectedListener) {
        this.onStrokeSelectedListener = onStrokeSelectedListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A dialog built with the constructor instead of newInstance has no arguments; the
        // defaults then give a maximum of 1 and a width of 1.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // A maximum below 1 is raised to 1, which leaves the slider with a single position.
        final int maxStroke = Math.max(1, args.getInt(ARG_MAX_STROKE, 1));
        // A saved choice wins over the starting argument, so recreation doesn't jump back to the
        // opening width.
        int initial = savedInstanceState != null
                ? savedInstanceState.getInt(STATE_SELECTED) : args.getInt(ARG_STROKE, 1);
        // Clamped into range, e.g. stroke 15 with maxStroke 10 opens at 10 and the slider at
        // progress 9.
        selectedStroke = Math.max(1, Math.min(maxStroke, initial));

        Context context = requireContext();
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        final TextView txtValue = new TextView(context);
        txtValue.setGravity(Gravity.CENTER_HORIZONTAL);
        final StrokePreview preview = new StrokePreview(context);
        SeekBar seekBar = new SeekBar(context);
        // The slider runs 0..max-1 for widths 1..max.
        seekBar.setMax(maxStroke - 1);
        seekBar.setProgress(selectedStroke - 1);
        txtValue.setText(String.valueOf(selectedStroke));
        preview.setStroke(selectedStroke);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 maps to width 1, so no width of 0 can be picked.
                selectedStroke = progress + 1;
                txtValue.setText(String.valueOf(selectedStroke));
                preview.setStroke(selectedStroke);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, 0);
        // The preview is tall enough for the thickest line plus padding, e.g. maxStroke 20 at
        // density 2 gives 30 + 32 = 62 px.
        content.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (maxStroke * 1.5f) + padding));
        content.addView(txtValue, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        return new AlertDialog.Builder(context)
                .setTitle("Stroke width")
                .setView(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A fragment recreated by the system has no listener until the caller sets
                        // one again, so OK then does nothing instead of throwing.
                        if (onStrokeSelectedListener != null) {
                            onStrokeSelectedListener.onStrokeSelected(selectedStroke);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateDialog.
        outState.putInt(STATE_SELECTED, selectedStroke);
    }

    /**
     * A horizontal sample line drawn at the chosen width.
     */
    private static class StrokePreview extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        StrokePreview(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        /**
         * The width is applied in pixels, and invalidate redraws the line at once.
         */
        void setStroke(int stroke) {
            paint.setStrokeWidth(stroke);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Half the stroke is inset at each end because round caps stick out that far, e.g.
            // width 8 with no padding draws from x 4 to width − 4, and the caps reach the edges
            // without clipping.
            float inset = paint.getStrokeWidth() / 2f + getPaddingLeft();
            float y = getHeight() / 2f;
            canvas.drawLine(inset, y, getWidth() - inset, y, paint);
        }
    }
}
