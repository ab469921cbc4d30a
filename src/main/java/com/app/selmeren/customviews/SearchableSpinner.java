/*
 * Swaps the spinner's drop-down for a search dialog. A finished tap on an enabled spinner goes
 * through performClick, which builds a fresh dialog from the current adapter unless one is already
 * showing. The dialog copies each item's text once. On every keystroke, filter refills a plain
 * list and keeps shownPositions in step, so a tapped row maps back to the adapter position given
 * to setSelection. Because the dialog is rebuilt on each open, adapter changes appear the next
 * time it opens.
 */
package com.app.selmeren.customviews;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A Spinner whose click opens a dialog with a search box over the adapter's items instead of the
 * usual drop-down. Typing narrows the list to the items whose text contains the typed text
 * (ignoring case); picking one selects it in the spinner as {@link #setSelection(int)} would.
 */
public class SearchableSpinner extends AppCompatSpinner {

    /**
     * Used only to tell whether a dialog is already open and to close it after a pick.
     */
    private AlertDialog searchDialog;

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The drop-down popup is never shown: a finished tap opens the search dialog.
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
            performClick();
        }
        // Returning true for every event, DOWN included, keeps the gesture coming to this view so
        // its UP arrives; other actions do nothing.
        return true;
    }

    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        // With no adapter there is nothing to list, and a click while the dialog is up is ignored
        // so two dialogs never stack.
        if (adapter == null || (searchDialog != null && searchDialog.isShowing())) {
            return true;
        }
        showSearchDialog(adapter);
        return true;
    }

    private void showSearchDialog(SpinnerAdapter adapter) {
        Context context = getContext();
        // Each item's text with its position in the spinner's adapter.
        final List<String> allLabels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // String.valueOf gives the item's toString text, or "null" for a null item, which is
            // then searchable by that text.
            allLabels.add(String.valueOf(adapter.getItem(i)));
        }
        // shownPositions.get(row) is the adapter position of list row row. For labels Apple,
        // Banana, Grape and the query "ap", the rows are Apple and Grape with positions [0, 2], so
        // tapping row 1 selects position 2.
        final List<Integer> shownPositions = new ArrayList<>();
        final ArrayAdapter<String> listAdapter =
                new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());

        final EditText searchBox = new EditText(context);
        searchBox.setHint(android.R.string.search_go);
        searchBox.setSingleLine(true);
        searchBox.setInputType(InputType.TYPE_CLASS_TEXT);
        ListView listView = new ListView(context);
        listView.setAdapter(listAdapter);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // Converts 16dp to pixels. At density 2 that is 32 px at the sides and 16 px at the top.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding / 2, padding, 0);
        content.addView(searchBox, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // An empty query lists every label before the dialog first shows.
        filter(allLabels, "", shownPositions, listAdapter);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(allLabels, s.toString(), shownPositions, listAdapter);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchDialog = new AlertDialog.Builder(context)
                .setView(content)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps through shownPositions because row numbers shift as the list narrows.
                setSelection(shownPositions.get(position));
                searchDialog.dismiss();
            }
        });
        searchDialog.show();
    }

    /**
     * Refills the dialog's list with the labels containing the query, remembering each shown
     * row's position in the spinner's adapter.
     */
    private static void filter(List<String> allLabels, String query, List<Integer> shownPositions,
                               ArrayAdapter<String> listAdapter) {
        // Both the query and each label are lowercased with the default locale, and the query is
        // trimmed, so matching ignores case and surrounding spaces. A blank query matches every
        // label.
        String needle = query.trim().toLowerCase(Locale.getDefault());
        shownPositions.clear();
        // Change notifications stay off during the clear and the adds, so the list refreshes once
        // at notifyDataSetChanged.
        listAdapter.setNotifyOnChange(false);
        listAdapter.clear();
        for (int i = 0; i < allLabels.size(); i++) {
            if (needle.isEmpty() || allLabels.get(i).toLowerCase(Locale.getDefault()).contains(needle)) {
                shownPositions.add(i);
                listAdapter.add(allLabels.get(i));
            }
        }
        listAdapter.notifyDataSetChanged();
    }
}
