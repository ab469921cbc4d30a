/* Stand-in for org.xdty.preference:color-picker (not served by any registry): a dialog with a grid
 * of colour swatches, built in code; picking one reports it and closes the dialog. */
package org.xdty.preference.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.GridLayout;
import android.widget.ScrollView;

/**
 * Colour picker dialog (a framework DialogFragment, shown with show(getFragmentManager(), tag)).
 */
public class ColorPickerDialog extends DialogFragment implements ColorPickerSwatch.OnColorSelectedListener {

    /** Swatch size argument for large swatches; any other value gives small ones. */
    private static final int SIZE_LARGE = 1;

    private static final String ARG_TITLE = "title_id";
    private static final String ARG_COLORS = "colors";
    private static final String ARG_SELECTED = "selected_color";
    private static final String ARG_COLUMNS = "columns";
    private static final String ARG_SIZE = "size";

    private ColorPickerSwatch.OnColorSelectedListener listener;

    /** Needed by the framework to re-create the dialog; use newInstance. */
    public ColorPickerDialog() {
    }

    /**
     * A dialog titled by titleResId offering colors in a grid of columns, with selectedColor ticked.
     */
    public static ColorPickerDialog newInstance(int titleResId, int[] colors, int selectedColor, int columns, int size) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleResId);
        args.putIntArray(ARG_COLORS, colors);
        args.putInt(ARG_SELECTED, selectedColor);
        args.putInt(ARG_COLUMNS, columns);
        args.putInt(ARG_SIZE, size);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int[] colors = args.getIntArray(ARG_COLORS);
        int selected = args.getInt(ARG_SELECTED);
        float density = getResources().getDisplayMetrics().density;
        int side = (int) ((args.getInt(ARG_SIZE) == SIZE_LARGE ? 64 : 48) * density);
        int margin = (int) (6 * density);

        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(Math.max(1, args.getInt(ARG_COLUMNS)));
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        if (colors != null) {
            for (int color : colors) {
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                lp.width = side;
                lp.height = side;
                lp.setMargins(margin, margin, margin, margin);
                grid.addView(new ColorPickerSwatch(getActivity(), color, color == selected, this), lp);
            }
        }
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(grid);
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt(ARG_TITLE))
                .setView(scroll)
                .create();
    }

    /** A swatch was tapped: remember it as selected, tell the listener and close. */
    @Override
    public void onColorSelected(int color) {
        getArguments().putInt(ARG_SELECTED, color);
        if (listener != null) {
            listener.onColorSelected(color);
        }
        dismiss();
    }
}
