/*
 * Shows one poll, lets the user vote once, and then shows per-option percentages and who voted for
 * an option. onCreate fetches the poll. updatePollData rebuilds one row per option from the
 * pollDetails field, and getPollOptionVotersList and submitPollAnswer also update that field and
 * call it again. Each row is a horizontal LinearLayout whose first child is the radio button,
 * tagged with the option text. The click and check handlers rely on that layout and tag to map a
 * view back to its PollOptions. Whether the poll is answered is read from getPollAnswers() being
 * non-null, which switches rows to read-only with percentages.
 */
package com.app.selmeren.activities;

import selmeren.models.PollAnswers;
import selmeren.models.PollDetails;
import selmeren.models.PollOptions;
import selmeren.models.User;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.adapter.PollVotersAdapter;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ViewPollActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private Toolbar toolbar;
    private Tracker mTracker;
    private DatabaseHandler databaseHandler;
    private Context context;
    private LinearLayout layoutDynamicOptionsView;
    private FloatingActionButton btnSubmitAnswer;
    private TextView txtPollQuestion;
    /**
     * Read from the "user_details" preferences in onCreate, -1 when no id is stored; sent as
     * userID when fetching and as the answer's user when voting.
     */
    public long myUserId;
    /**
     * Taken from the "poll_id" intent extra; 0 means none was passed, and then no request is made,
     * neither on create nor on refresh.
     */
    private long pollId;
    /**
     * Set by onCheckedChanged and read by the submit button; stays null until an option is
     * checked.
     */
    private PollOptions selectedOption;
    private SharedPreferences userPreferences;
    private RecyclerView recyclerViewVotersList;
    private TextView txtPeopleVotedOption;
    /**
     * Sum of all option vote counts, rebuilt by each updatePollData call and used as the divisor
     * for percentages and in the voters label.
     */
    private double totalVotes = 0;
    /**
     * Stays true once set, so the automatic voters fetch for the user's own answer happens at most
     * once per activity, even across refreshes.
     */
    private boolean isVoterDetailsCalled = false;
    /**
     * Optional "chat_object" extra; when present, a successful vote writes the chosen option index
     * back into its stored chat record.
     */
    private ChatListItems chatListItems;
    /**
     * Latest poll state from the server; null until the first fetch succeeds, and the check and
     * click handlers do nothing until then.
     */
    private PollDetails pollDetails;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_poll);
        context = this;
        mTracker = CommonUtils.obtainTrackerObject(context);
        try {
            userPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
            databaseHandler = DatabaseHandler.getInstance(context);
            myUserId = userPreferences.getLong("pref_user_id", -1);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setUpToolbar(toolbar);
            btnSubmitAnswer = (FloatingActionButton) findViewById(R.id.btnSubmitAnswer);
            layoutDynamicOptionsView = (LinearLayout) findViewById(R.id.layoutDynamicOptionsView);
            txtPollQuestion = (TextView) findViewById(R.id.txtPollQuestion);
            txtPeopleVotedOption = (TextView) findViewById(R.id.txtPeopleVotedOption);
            recyclerViewVotersList = (RecyclerView) findViewById(R.id.recyclerViewVotersList);
            recyclerViewVotersList.setLayoutManager(new LinearLayoutManager(ViewPollActivity.this));
            // Defaults to 0 when the extra is missing, which skips the fetch below.
            pollId = getIntent().getLongExtra("poll_id", 0);
            chatListItems = (ChatListItems) getIntent().getSerializableExtra("chat_object");
            btnSubmitAnswer.setOnClickListener(ViewPollActivity.this);
            // myUserId may still be -1 here; it is sent as is.
            if (pollId != 0)
                getPollDetails(pollId, myUserId);
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure is logged and passed to setErrorMessage instead of closing the
            // screen.
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Sends userID and pollID as a single map in a list, turned into JSON by getJsonData and then
     * encrypted, to the poll endpoint with the progress flag on. On success it replaces
     * pollDetails with the "data" object and redraws the rows.
     */
    private void getPollDetails(long pollId, long userID) {
        String API_URL = Constants.POLL_GET;
        List<HashMap<String, String>> encryptedList = new ArrayList<>();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", String.valueOf(userID));
        params.put("pollID", String.valueOf(pollId));
        encryptedList.add(params);
        String jsonValue = CommonUtils.getJsonData(encryptedList);
        String encryptedString = null;
        // If encryption throws, encryptedString stays null and is still passed on to the request.
        try {
            encryptedString = Encryption.encrypt(jsonValue);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, API_URL, Encryption.getDataInKeyValuPair(encryptedString), true, new WebServiceResponseListener() {
            @Override public void onSuccessResponse(JSONObject object) {
                try {
                    JSONObject data = object.getJSONObject("data");
                    pollDetails = new Gson().fromJson(data.toString(), PollDetails.class);
                    updatePollData(pollDetails);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override public void onFailResponseError(JSONObject object) {
                try {
                    // Failure responses carry a "reason" string that is shown as is; if it is
                    // missing the exception is only logged.
                    String reason = object.getString("reason");
                    CommonUtils.showErrorAlertDialog(context, reason);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override public void onVolleyError(VolleyError volleyError) {
                // Volley errors are only logged, with no message to the user.
                volleyError.printStackTrace();
            }

            @Override public void onNetworkError(final String msg) {
                CommonUtils.showErrorAlertDialog(context, msg);
            }
        });
    }

    private void updatePollData(PollDetails pollDetails) {
        txtPollQuestion.setText(pollDetails.getPollQuestion().getQuestion());
        // Reset first because this runs on every refresh and voters fetch; otherwise counts would
        // add up across calls.
        totalVotes = 0;
        for (PollOptions options : pollDetails.getPollOptions()) {
            totalVotes += options.getVoteCount();
        }
        // Rows are rebuilt from scratch each time, so any checked state or highlight set on old
        // rows is lost.
        layoutDynamicOptionsView.removeAllViews();
        for (PollOptions option : pollDetails.getPollOptions()) {
            // totalVotes is passed in so each row can compute its own share without summing again.
            addNewOption(option, totalVotes, pollDetails.getPollAnswers());
        }
    }

    /**
     * Builds one row: a radio button with weight 1 so it fills the width, plus a percentage label
     * when the poll is answered. A non-null pollAnswers means answered: the row becomes read-only,
     * the answered option is pre-checked and highlighted, and the row becomes clickable to load
     * its voters.
     */
    private void addNewOption(final PollOptions pollOption, double totalVotes, ArrayList<PollAnswers> pollAnswers) {
        LinearLayout linearLayoutNew = new LinearLayout(context);
        linearLayoutNew.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayoutNew.setBackgroundResource(R.drawable.poll_option_border);
        AppCompatRadioButton radioButton = new AppCompatRadioButton(context);
        radioButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        radioButton.setText(pollOption.getOption());
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The option text is the key that onCheckedChanged and onClick use to find the PollOptions
        // again, so two options with the same text both match.
        radioButton.setTag(pollOption.getOption());
        radioButton.setTextColor(CommonUtils.getColor(context, R.color.black));
        // Tinting is applied only on Lollipop and above; older devices keep the default button
        // tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList colorStateList = ContextCompat.getColorStateList(context, R.color.colorPrimary);
            radioButton.setSupportButtonTintList(colorStateList);
        }
        if (pollAnswers != null) {
            // An answered poll cannot be changed, so the button only shows the recorded choice.
            radioButton.setClickable(false);
            // Only the first answer is compared; the option whose id matches it is the user's
            // choice.
            if (pollAnswers.get(0).getPollOptiontID().longValue() == pollOption.getPollOptionID().longValue()) {
                // Checked before the listener is attached below, so this does not trigger
                // onCheckedChanged or show the submit button.
                radioButton.setChecked(true);
                linearLayoutNew.setBackgroundResource(R.drawable.poll_option_border_selected);
                // getPollOptionVotersList redraws the rows through updatePollData, which calls
                // back here; without this flag every redraw would schedule another fetch.
                if (!isVoterDetailsCalled) {
                    isVoterDetailsCalled = true;
                    // The 500 ms delay posts the fetch to the main thread after the current
                    // rebuild has finished.
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            getPollOptionVotersList(pollOption, false);
                        }
                    }, 500);
                }
            }
        }
        radioButton.setOnCheckedChangeListener(ViewPollActivity.this);
        linearLayoutNew.addView(radioButton);
        if (pollAnswers != null) {
            double pollOptionVoteCount = pollOption.getVoteCount();
            double percentageCalculation = 0;
            // A poll with no votes shows 0 instead of dividing by zero.
            if (totalVotes != 0) {
                // Example: 1 vote out of 3 gives 33.33..., which is not whole and takes the second
                // format; 2 out of 4 gives 50.0, which is whole and takes the first format.
                percentageCalculation = pollOptionVoteCount * 100 / totalVotes;
            }
            String percentageText;
            if (percentageCalculation == (int) percentageCalculation) {
                percentageText = String.format(getString(R.string.votes_percentage_0), percentageCalculation);
            } else {
                percentageText = String.format(getString(R.string.votes_percentage_2), percentageCalculation);
            }
            TextView textView = new TextView(context);
            textView.setTextColor(CommonUtils.getColor(context, R.color.colorAccent));
            textView.setText(percentageText);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            linearLayoutNew.addView(textView);
            // The row tag mirrors the radio tag so a row click and the highlight loop in
            // getPollOptionVotersList can find its option.
            linearLayoutNew.setTag(pollOption.getOption());
            // Rows are clickable only once answered; a click loads that option's voters.
            linearLayoutNew.setOnClickListener(ViewPollActivity.this);
        }
        layoutDynamicOptionsView.addView(linearLayoutNew);
    }

    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.poll_details));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * The radio buttons sit in separate LinearLayouts rather than a RadioGroup, so single choice
     * is enforced here by hand. When a button becomes checked, its matching option becomes
     * selectedOption and the submit button appears. For each other option, every row whose tag
     * differs from the checked one is unchecked. Those unchecks call back here with checked false
     * and are ignored.
     */
    @Override public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (checked && pollDetails != null) {
            for (PollOptions options : pollDetails.getPollOptions()) {
                if (compoundButton.getTag().equals(options.getOption())) {
                    selectedOption = options;
                    btnSubmitAnswer.setVisibility(View.VISIBLE);
                    CommonUtils.showToast(context, selectedOption.getOption());
                    continue;
                }
                int childCount = layoutDynamicOptionsView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    // The cast assumes the row shape built by addNewOption: a LinearLayout whose
                    // first child is the radio button.
                    RadioButton childAt = (RadioButton) ((LinearLayout) layoutDynamicOptionsView.getChildAt(i)).getChildAt(0);
                    if (!childAt.getTag().equals(compoundButton.getTag())) {
                        childAt.setChecked(false);
                    }
                }
            }
        }
    }

    @Override public void onClick(View view) {
        // Voting attaches one answer, the selected option id with myUserId, to the current
        // pollDetails and posts the whole object.
        if (view.getId() == R.id.btnSubmitAnswer) {
            if (selectedOption != null && pollDetails != null) {
                ArrayList<PollAnswers> pollAnswers = new ArrayList<>();
                PollAnswers answers = new PollAnswers();
                answers.setPollOptiontID(selectedOption.getPollOptionID());
                answers.setUserID(myUserId);
                pollAnswers.add(answers);
                pollDetails.setPollAnswers(pollAnswers);
                submitPollAnswer(pollDetails);
            }
        }
        // The submit button is not a LinearLayout, so only option rows reach this branch; every
        // option whose text equals the row tag gets its voters loaded, with the progress flag on.
        if (view instanceof LinearLayout) {
            if (pollDetails != null) {
                for (PollOptions options : pollDetails.getPollOptions()) {
                    if (options.getOption().equals(view.getTag())) getPollOptionVotersList(options, true);
                }
            }
        }
    }

    /**
     * Posts the option id and expects a "data" array of voters and a "details" object. Only the
     * option list from "details" is copied into pollDetails, which refreshes vote counts while
     * keeping the question and answers. progressView is false for the automatic fetch after
     * loading and true for a row tap.
     */
    private void getPollOptionVotersList(PollOptions pollOptions, boolean progressView) {
        String API_URL = Constants.POLL_GET_OPTION_DETAILS;
        List<HashMap<String, String>> encryptedList = new ArrayList<>();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pollOptionID", String.valueOf(pollOptions.getPollOptionID()));
        encryptedList.add(params);
        String jsonValue = CommonUtils.getJsonData(encryptedList);
        String encryptedString = null;
        try {
            encryptedString = Encryption.encrypt(jsonValue);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, API_URL, Encryption.getDataInKeyValuPair(encryptedString), progressView, new WebServiceResponseListener() {
            @Override public void onSuccessResponse(JSONObject object) {
                try {
                    Type listType = new TypeToken<List<User>>() {
                    }.getType();
                    List<User> listParticipants = new Gson().fromJson(object.getJSONArray("data").toString(), listType);
                    JSONObject details = object.getJSONObject("details");
                    PollDetails updatedDetails = new Gson().fromJson(details.toString(), PollDetails.class);
                    // pollDetails must already be set; both callers run only after the poll has
                    // loaded and been answered.
                    pollDetails.setPollOptions(updatedDetails.getPollOptions());
                    // The redraw happens before the highlight loop because it rebuilds rows with
                    // their default backgrounds.
                    updatePollData(pollDetails);
                    PollVotersAdapter votersAdapter = new PollVotersAdapter(context, listParticipants);
                    recyclerViewVotersList.setAdapter(votersAdapter);
                    recyclerViewVotersList.setVisibility(View.VISIBLE);
                    txtPeopleVotedOption.setVisibility(View.VISIBLE);
                    // The label gets the option text, that option's voter count and the total
                    // votes cast to int; for example, 2 voters of 5 total gives "…, 2, 5".
                    txtPeopleVotedOption.setText(String.format(getString(R.string.option_voters), pollOptions.getOption(), listParticipants.size(), (int) totalVotes));
                    int childCount = layoutDynamicOptionsView.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        LinearLayout childAt = (LinearLayout) layoutDynamicOptionsView.getChildAt(i);
                        // Only the option being viewed is highlighted, which replaces the
                        // highlight addNewOption gave the user's own answer.
                        if (childAt.getTag().equals(pollOptions.getOption()))
                            childAt.setBackgroundResource(R.drawable.poll_option_border_selected);
                        else childAt.setBackgroundResource(R.drawable.poll_option_border);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // All failures of this request are ignored silently; the voters list just stays as it
            // was.
            @Override public void onFailResponseError(JSONObject object) {
            }

            @Override public void onVolleyError(VolleyError volleyError) {
            }

            @Override public void onNetworkError(final String msg) {
            }
        });
    }

    /**
     * Serializes the whole pollDetails, including the answer set in onClick, encrypts it and posts
     * it with the progress flag on. On success the server's copy replaces pollDetails, so the
     * redraw shows the poll as answered.
     */
    private void submitPollAnswer(PollDetails details) {
        String jsonValue = GsonUtils.getInstance().toJson(details);
        String encryptedString = null;
        try {
            encryptedString = Encryption.encrypt(jsonValue);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, Constants.POLL_SUBMIT_ANSWER, Encryption.getDataInKeyValuPair(encryptedString), true, new WebServiceResponseListener() {
            @Override public void onSuccessResponse(JSONObject object) {
                // Hidden first, before any parsing, so a later parse error still leaves no way to
                // resubmit from this view.
                btnSubmitAnswer.setVisibility(View.GONE);
                int selectedIndex = -1;
                try {
                    JSONObject data = object.getJSONObject("data");
                    pollDetails = new Gson().fromJson(data.toString(), PollDetails.class);
                    updatePollData(pollDetails);
                    // Finds the position of the answered option in the option list; for example,
                    // an answer id matching the third option gives selectedIndex 2.
                    for (int i = 0; i < pollDetails.getPollOptions().size(); i++) {
                        if (pollDetails.getPollAnswers().get(0).getPollOptiontID().longValue() == pollDetails.getPollOptions().get(i).getPollOptionID().longValue()) {
                            selectedIndex = i;
                            break;
                        }
                    }
                    // The chat record is updated only when the screen was opened with a chat
                    // object and the answer matched an option; -1 means no match.
                    if (chatListItems != null && selectedIndex != -1) {
                        chatListItems.getChatData().getChatPoll().setMyAnswerIndex(selectedIndex);
                        databaseHandler.updateChatDataByChatIdGroupId(chatListItems);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override public void onFailResponseError(JSONObject object) {
                try {
                    String reason = object.getString("reason");
                    CommonUtils.showErrorAlertDialog(context, reason);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override public void onVolleyError(VolleyError volleyError) {
                volleyError.printStackTrace();
            }

            @Override public void onNetworkError(final String msg) {
                CommonUtils.showErrorAlertDialog(context, msg);
            }
        });
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_poll_activity, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh_poll) {
            try {
                // Refreshing reuses the fetch from onCreate; isVoterDetailsCalled stays true, so
                // no automatic voters fetch follows.
                if (pollId != 0) getPollDetails(pollId, myUserId);
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override protected void onStop() {
        super.onStop();
        try {
            // The check decides whether closeAppapi runs when this screen stops; errors are only
            // logged.
            if (CommonUtils.isAppIsInBackground(context)) {
                CommonUtils.closeAppapi(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override protected void onResume() {
        super.onResume();
        try {
            // Reports this screen under its class name on each resume.
            CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
            // The check decides whether openAppapi runs on resume.
            if (!CommonUtils.isAppIsInBackground(context)) {
                CommonUtils.openAppapi(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
