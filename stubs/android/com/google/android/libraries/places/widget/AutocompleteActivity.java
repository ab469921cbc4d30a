/* Stand-in for com.google.android.libraries.places:places (not served in a version this build can
 * use: only 6.x, too new). Google's place search is not rebuilt: this screen (built in code, the
 * stand-in has no resources) lets the user type a place name and returns it as the Place, with the
 * typed text as name and address as far as the caller asked for those fields; Cancel or Back
 * returns RESULT_CANCELED. Must be declared in the app manifest. */
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;

/**
 * The place entry screen opened by Autocomplete.IntentBuilder.
 */
public class AutocompleteActivity extends Activity {

    /** Result code for a search that failed; the Status in the intent tells why. */
    public static final int RESULT_ERROR = RESULT_FIRST_USER + 1;

    private EditText edtPlace;
    private ArrayList<String> fields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (AutocompleteActivityMode.OVERLAY.name().equals(getIntent().getStringExtra(Autocomplete.EXTRA_MODE))) {
            setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog);
        }
        super.onCreate(savedInstanceState);
        fields = getIntent().getStringArrayListExtra(Autocomplete.EXTRA_FIELDS);
        boolean cities = TypeFilter.CITIES.name().equals(getIntent().getStringExtra(Autocomplete.EXTRA_TYPE_FILTER));
        setTitle(cities ? "Search city" : "Search place");

        int pad = dp(16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView prompt = new TextView(this);
        prompt.setText(cities ? "Type the name of a city" : "Type the name of a place");
        root.addView(prompt);

        edtPlace = new EditText(this);
        edtPlace.setSingleLine(true);
        edtPlace.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        edtPlace.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edtPlace.setHint(cities ? "City" : "Place");
        edtPlace.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                returnPlace();
                return true;
            }
        });
        root.addView(edtPlace, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button btnCancel = new Button(this);
        btnCancel.setText(android.R.string.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button btnOk = new Button(this);
        btnOk.setText(android.R.string.ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnPlace();
            }
        });
        buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(btnOk, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);

        // Leaving by Cancel or Back gives this result.
        setResult(RESULT_CANCELED, new Intent().putExtra(Autocomplete.EXTRA_STATUS, Status.RESULT_CANCELED));
    }

    /**
     * Returns the typed place (RESULT_OK), or asks for a name if nothing was typed.
     */
    private void returnPlace() {
        String text = edtPlace.getText().toString().trim();
        if (text.isEmpty()) {
            edtPlace.setError("Type a place name");
            return;
        }
        Intent data = new Intent();
        if (asked(Place.Field.NAME)) {
            data.putExtra(Autocomplete.EXTRA_PLACE_NAME, text);
        }
        if (asked(Place.Field.ADDRESS)) {
            data.putExtra(Autocomplete.EXTRA_PLACE_ADDRESS, text);
        }
        data.putExtra(Autocomplete.EXTRA_STATUS, Status.RESULT_SUCCESS);
        setResult(RESULT_OK, data);
        finish();
    }

    private boolean asked(Place.Field field) {
        return fields != null && fields.contains(field.name());
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
