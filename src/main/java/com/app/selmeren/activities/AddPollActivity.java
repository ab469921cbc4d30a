/*
 * Builds a poll from a question and two to six option rows, sends it to the server, and returns
 * the server's copy to the calling screen as a ChatPoll. onCreate loads the user id from shared
 * preferences, adds two blank option rows and shows a tutorial alert once. The add and remove
 * buttons grow or shrink the row list within the limits, and manageOptionsView adjusts button
 * visibility. createPoll checks the question and every option and rejects duplicates. It then
 * hands a PollDetails to createPollAPI, which encrypts its JSON, posts it, and finishes with a
 * result only on a success response.
 */
package com.app.selmeren.activities;

import selmeren.models.PollDetails;
import selmeren.models.PollOptions;
import selmeren.models.PollQuestion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.ChatPoll;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * This activity is used to create a poll and send it to the previous activity
 *
 */

public class AddPollActivity extends AppCompatActivity implements View.OnClickListener {
    private FloatingActionButton btnCreatePoll;
    private EditText edtTxtPollQuestion;
    private Toolbar toolbar;
    private Context context;
    private LinearLayout layoutDynamicOptionsView;
    private ImageView btnAddOption, btnRemoveOption;
    /**
     * Row count limits. onClick enforces them, and manageOptionsView hides the matching button at
     * either limit.
     */
    private static final int MAXIMUM_POLL_OPTIONS = 6;
    private static final int MINIMUM_POLL_OPTIONS = 2;
    private Tracker mTracker;
    /**
     * One empty string per starting row. Its two entries match MINIMUM_POLL_OPTIONS, so the screen
     * opens at the lower limit.
     */
    private String[] defaultPollOptions = {"", ""};
    /**
     * Stays -1 when nothing is stored under pref_user_id, and that value is then sent as the
     * question's user id.
     */
    private long myUserId;

    private SharedPreferences userPreferenes;

    /**
     * Rejects any typed or pasted chunk that contains a surrogate character or an OTHER_SYMBOL
     * character. Returning null accepts the input unchanged, while returning an empty string
     * replaces the whole inserted range with nothing. Example: pasting a word followed by a
     * pictograph drops the word as well, not only the symbol.
     */
    InputFilter EMOJI_FILTER = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            for (int index = start; index < end; index++) {

                int type = Character.getType(source.charAt(index));

                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the layout to the activity
        setContentView(R.layout.activity_add_poll);
        try {
            context = this;
            mTracker = CommonUtils.obtainTrackerObject(context);
            userPreferenes = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
            myUserId = userPreferenes.getLong("pref_user_id", -1);
            toolbar = findViewById(R.id.toolbar);
            btnCreatePoll = findViewById(R.id.btnCreatePoll);
            btnAddOption = findViewById(R.id.btnAddOption);
            btnRemoveOption = findViewById(R.id.btnRemoveOption);
            edtTxtPollQuestion = findViewById(R.id.edtTxtPollQuestion);
            // setFilters replaces any filters already set on the view, so only EMOJI_FILTER
            // applies to the question.
            edtTxtPollQuestion.setFilters(new InputFilter[]{EMOJI_FILTER});
            layoutDynamicOptionsView = findViewById(R.id.layoutDynamicOptionsView);
            // Set up the toolbar properties for the activity
            setUpToolbar(toolbar);
            btnCreatePoll.setOnClickListener(this);
            btnAddOption.setOnClickListener(this);
            btnRemoveOption.setOnClickListener(this);

            // Adding default poll options to the layout for polling
            for (String defaultPollOption : defaultPollOptions) {
                addNewOption(defaultPollOption);
            }

            // The default of true makes the tutorial show on the first visit. apply then stores
            // false in the background, so it is not shown again.
            if (userPreferenes.getBoolean("pref_is_poll_first_interaction", true)) {
                CommonUtils.showErrorAlertDialog(context, getString(R.string.poll_tutorial_text));
                SharedPreferences.Editor editor = userPreferenes.edit();
                editor.putBoolean("pref_is_poll_first_interaction", false);
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * This method is used to add a new poll options to the UI
     *
     * @param defaultValue - initial text of the option
     */
    private void addNewOption(String defaultValue) {
        // Creating new layout object to add options inside it
        LinearLayout linearLayout = new LinearLayout(context);
        // Each option is one horizontal row whose child 0 is a radio button and child 1 the
        // EditText. createPoll reads the text by that index.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //Creating new radio button object for polling
        RadioButton radioButton = new RadioButton(context);
        radioButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The radio button is disabled, so it cannot be checked on this screen.
        radioButton.setEnabled(false);

        // Adding radio button to the layout
        linearLayout.addView(radioButton);

        // Creating new EditText object to get the input of the poll options
        EditText editText = new EditText(context);
        editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.setText(defaultValue);
        editText.setTextColor(CommonUtils.getColor(context, R.color.black));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        editText.setFilters(new InputFilter[]{EMOJI_FILTER});

        // Adding EditText object to the layout for in which poll option text is entered
        linearLayout.addView(editText);

        // Adding layout to the parent layout for maintaining the list of options
        layoutDynamicOptionsView.addView(linearLayout);
    }

    /**
     * Set up the toolbar properties
     *
     * @param toolbar - toolbar object
     */
    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(getString(R.string.add_poll));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btnCreatePoll:
                    createPoll();
                    break;
                case R.id.btnAddOption:
                    // Every child of the container is counted as one option row. Example: at 5
                    // rows a tap adds the sixth, and manageOptionsView(6) hides the add button; at
                    // 6 rows the tap does nothing.
                    int numberOfOptions = layoutDynamicOptionsView.getChildCount();
                    if (numberOfOptions < MAXIMUM_POLL_OPTIONS) {
                        addNewOption("");
                        manageOptionsView(numberOfOptions + 1);
                    }
                    break;
                case R.id.btnRemoveOption:
                    int numberOfOptionsLeft = layoutDynamicOptionsView.getChildCount();
                    if (numberOfOptionsLeft > MINIMUM_POLL_OPTIONS) {
                        // The last row is removed, whatever its text. Example: from 3 rows,
                        // removal leaves 2, and manageOptionsView(2) hides the remove button.
                        layoutDynamicOptionsView.removeViewAt(numberOfOptionsLeft - 1);
                        manageOptionsView(numberOfOptionsLeft - 1);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }


    /**
     * This method is used to proceed with the poll creation
     */
    private void createPoll() {
        // Verifying whether user has entered poll question or not
        String pollQuestion = edtTxtPollQuestion.getText().toString().trim();
        if (pollQuestion.isEmpty()) {
            edtTxtPollQuestion.setError(getString(R.string.error_enter_poll_question));
            edtTxtPollQuestion.requestFocus();
            return;
        }

        // Verifying all options fields are filled or not
        int optionsCount = layoutDynamicOptionsView.getChildCount();
        String[] pollOptions = new String[optionsCount];
        for (int ctr = 0; ctr < optionsCount; ctr++) {
            LinearLayout linearLayout = (LinearLayout) layoutDynamicOptionsView.getChildAt(ctr);
            EditText editText = (EditText) linearLayout.getChildAt(1);
            String pollOption = editText.getText().toString().trim();
            if (pollOption.isEmpty()) {
                editText.setError(getString(R.string.error_fill_all_options));
                editText.requestFocus();
                return;
            } else {
                pollOptions[ctr] = pollOption;
            }
        }

        // HashSet.add returns false for a value already seen, so the later of two identical
        // options is flagged. The comparison is exact and case-sensitive on the trimmed text.
        // Example: Yes, No, Yes flags the third row, while Yes and yes both pass.
        Set<String> readOnlySet = new HashSet<String>();

        for (int ctr = 0; ctr < pollOptions.length; ctr++) {
            if (!readOnlySet.add(pollOptions[ctr])) {
                LinearLayout linearLayout = (LinearLayout) layoutDynamicOptionsView.getChildAt(ctr);
                EditText editText = (EditText) linearLayout.getChildAt(1);
                editText.setError(getString(R.string.error_enter_unique_option));
                editText.requestFocus();
                return;
            }
        }


        PollDetails pollDetails = new PollDetails();
        PollQuestion pollQuestionObj = new PollQuestion();
        pollQuestionObj.setQuestion(pollQuestion);
        pollQuestionObj.setUserID(myUserId);
        List<PollOptions> list = new ArrayList<>();
        // Options keep the on-screen row order.
        for (String pollOption : pollOptions) {
            PollOptions pollOptionsObj = new PollOptions();
            pollOptionsObj.setOption(pollOption);
            list.add(pollOptionsObj);
        }

        pollDetails.setPollQuestion(pollQuestionObj);
        // The cast holds because list is created as an ArrayList above.
        pollDetails.setPollOptions((ArrayList<PollOptions>) list);
        // Nothing is returned to the caller here. The result is set and the screen finished only
        // inside the success callback.
        createPollAPI(pollDetails);
    }

    /**
     * This method is used to create a poll at server side
     *
     * @param pollDetails - poll question and options to send
     */
    private void createPollAPI(PollDetails pollDetails) {
        String encryptedData = null;
        try {
            // The poll is turned into JSON with the shared Gson instance and encrypted. It is then
            // wrapped as key-value data for the POST to Constants.POLL_CREATE.
            encryptedData = Encryption.encrypt(GsonUtils.getInstance().toJson(pollDetails));
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, Constants.POLL_CREATE, Encryption.getDataInKeyValuPair(encryptedData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonResponse) {
                try {
                    // The reply's data object is parsed back into PollDetails. The returned
                    // ChatPoll therefore carries the server's poll id, question and option list
                    // rather than the local input.
                    JSONObject data = jsonResponse.getJSONObject("data");
                    PollDetails pollDetails = new Gson().fromJson(data.toString(), PollDetails.class);
                    ChatPoll pa = new ChatPoll();
                    pa.setPollId(pollDetails.getPollQuestion().getPollQustionID());
                    pa.setPollQuestion(pollDetails.getPollQuestion().getQuestion());
                    List<String> options = new ArrayList<>();
                    List<PollOptions> pollOptions = pollDetails.getPollOptions();
                    for (PollOptions pollOptionsObj : pollOptions) {
                        options.add(pollOptionsObj.getOption());
                    }
                    pa.setPollOptions(options);
                    Intent intent = new Intent();
                    intent.putExtra("poll_object", pa);
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }

            @Override
            public void onFailResponseError(JSONObject jsonResponse) {
                try {
                    // A failure response is read for a reason string, which is shown as is. If the
                    // key is missing, getString throws and the error goes to setErrorMessage
                    // instead of an alert.
                    String reason = jsonResponse.getString("reason");
                    CommonUtils.showErrorAlertDialog(context, reason);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onNetworkError(String reason) {
                // Connectivity problems show the supplied reason, and the screen stays open so the
                // user can retry.
                CommonUtils.showErrorAlertDialog(context, reason);
            }
        });
    }

    /**
     * This method is used to manage the views on the UI
     *
     * @param totalNumberOfOptions - Number of the options added for polling
     */
    private void manageOptionsView(int totalNumberOfOptions) {
        // At 2 rows only the remove button is hidden, and at 6 only the add button. Any count
        // between shows both. Example: going from 6 down to 5 lands in the else branch and brings
        // the add button back.
        if (totalNumberOfOptions == MINIMUM_POLL_OPTIONS) {
            btnRemoveOption.setVisibility(View.GONE);
        } else if (totalNumberOfOptions == MAXIMUM_POLL_OPTIONS) {
            btnAddOption.setVisibility(View.GONE);
        } else {
            btnAddOption.setVisibility(View.VISIBLE);
            btnRemoveOption.setVisibility(View.VISIBLE);
        }
        // Focus moves to the newest row after an add, or to the new last row after a remove. The
        // index is the count minus one, because rows are counted from zero.
        layoutDynamicOptionsView.getChildAt(totalNumberOfOptions - 1).requestFocus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // The close helper runs only when the whole app has left the foreground, not when
            // another screen of the app covers this one.
            if (CommonUtils.isAppIsInBackground(context)) {
                CommonUtils.closeAppapi(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Sends this activity's simple class name as the screen name on every resume, before the
        // open helper is tried.
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
        try {
            if (!CommonUtils.isAppIsInBackground(context)) {
                CommonUtils.openAppapi(context);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        super.onResume();
    }
}
