/*
 * Shows every user who filled in one form, and lets the viewer have that form's responses emailed
 * as a PDF or XLS file. onCreate reads the form id and the stored user id, then posts an encrypted
 * request. The nested answer JSON of each user is parsed into AllUserFormDetails, QuestionFormat
 * and Answer objects for AllUserFormAdapter. The submit button starts a chain of dialogs: format
 * choice, then email entry, then the send request, then the result message, and then, only when no
 * email was stored, an offer to save the entered address to the profile. The fields formatInt,
 * email, changedEmailId and editEmail carry state from one step of this chain to the next.
 */
package com.app.selmeren.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.adapter.AllUserFormAdapter;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.AllUserFormDetails;
import com.app.selmeren.model.Answer;
import com.app.selmeren.model.EmailFormDetails;
import com.app.selmeren.model.QuestionFormat;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowAllUsersWhoFilledFormActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private Toolbar toolbar;
    private RecyclerView recyclerForAllUsers;
    private AllUserFormAdapter adapter;
    private Tracker mTracker;
    /**
     * Read from the intent extra Constants.FORM_ID. It is sent both in the user-list request and
     * in the email request.
     */
    long formId;
    /**
     * Created empty in initViews and filled by parseData. The adapter receives this same list.
     */
    List<AllUserFormDetails> allUsersDetails;
    /**
     * The logged-in user's id from the "user_details" preferences, or -1 when none is stored. It
     * is sent as the userID for both the email request and the profile update.
     */
    private long myUserId;
    private SharedPreferences userPreferences;
    /**
     * Shown only once at least one response has arrived, so the export button stays hidden when
     * the list is empty.
     */
    RelativeLayout btnSubmitLayout;
    /**
     * Index of the chosen export format plus one: 1 is ".pdf" and 2 is ".xls". It persists across
     * dialogs, so the last choice is pre-selected next time.
     */
    int formatInt = 1;
    /**
     * The address typed in the email dialog. It is read later by emailUpdateRequest when the user
     * agrees to save it to the profile.
     */
    String changedEmailId;
    EditText editEmail;
    /**
     * The email stored in preferences, captured when the email dialog opens. promptUserEmailSent
     * compares it with "" to decide whether to offer the profile update, so showEmailPopUp must
     * have run first.
     */
    String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_all_users_who_filled_form);
        // Any failure during setup, such as missing intent extras, is logged and passed to
        // CommonUtils.setErrorMessage instead of crashing the activity.
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    private void initViews() {
        context = this;
        mTracker = CommonUtils.obtainTrackerObject(context);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setUpToolbar(toolbar);
        Button btnSubmit=(Button)findViewById(R.id.btnSubmit);
        // The activity itself handles the click through onClick, which routes R.id.btnSubmit to
        // the format dialog.
        btnSubmit.setOnClickListener(this);
        btnSubmitLayout = (RelativeLayout) findViewById(R.id.btnLayout);

        recyclerForAllUsers = (RecyclerView) findViewById(R.id.recyclerForAllUsers);
        recyclerForAllUsers.setHasFixedSize(true);
        recyclerForAllUsers.setLayoutManager(new LinearLayoutManager(ShowAllUsersWhoFilledFormActivity.this));
        formId = getIntent().getExtras().getLong(Constants.FORM_ID);
        userPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        myUserId = userPreferences.getLong("pref_user_id", -1);
        allUsersDetails = new ArrayList<>();
        // The request goes out last, after the list, the button layout and the user id are all
        // ready for the callback.
        requestToViewAllUsers();

    }

    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(getString(R.string.view_all_form));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private void requestToViewAllUsers() {
        List<HashMap<String, String>> paramsLinkedList = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        // Same request shape as the other list calls: a single map serialized by getJsonData,
        // encrypted, then wrapped as key-value POST data.
        params.put("formID", String.valueOf(formId));
        paramsLinkedList.add(params);
        String json = CommonUtils.getJsonData(paramsLinkedList);
        String encryptedJPosString = null;
        try {
            encryptedJPosString = Encryption.encrypt(json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, Constants.VIEW_ALL_USERS_WHO_FILLED_FORM, Encryption.getDataInKeyValuPair(encryptedJPosString), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject responseObj) {
                try {
                    // "data" is read before the status check. A missing array throws into the
                    // catch below, so no list, button or dialog appears.
                    JSONArray data = responseObj.getJSONArray("data");
                    if (responseObj.getString("status").equalsIgnoreCase("success")) {
                        if (data.length() > 0) {
                            parseData(data);
                            // The export button appears only when there are responses to export.
                            btnSubmitLayout.setVisibility(View.VISIBLE);
                        } else {
                            btnSubmitLayout.setVisibility(View.GONE);
                            // With no responses, either button closes the screen.
                            AlertDialogUtils.showAlertDialogUsingTwoButtondialogCancel(context, "No response to show", context.getString(R.string.okay), context.getString(R.string.cancel), new AlertDialogUtils.Listener() {
                                @Override
                                public void onPositiveButtonClick(DialogInterface alertdialog) {
                                    finish();
                                }

                                @Override
                                public void onNegativeButtonClick(DialogInterface alertdialog) {
                                    finish();
                                }
                            });
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponseError(JSONObject responseObj) {

            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                volleyError.printStackTrace();
            }

            @Override
            public void onNetworkError(String message) {

            }
        });
    }

    private void parseData(JSONArray data) {
        AllUserFormDetails allformDetails = null;
        // Builds one AllUserFormDetails per array entry. Each entry's "responseJson" is itself a
        // JSON string that must be parsed again into question objects.
        for (int i = 0; i < data.length(); i++) {
            try {
                allformDetails = new AllUserFormDetails();
                List<QuestionFormat> questionsAnsList = new ArrayList<>();
                JSONObject responseObj = data.getJSONObject(i);
                allformDetails.setFormID(responseObj.getLong("formID"));
                // getString throws if a key is missing. The rest of that entry is then skipped,
                // and the catch at the end of the loop handles it.
                allformDetails.setImage(responseObj.getString("userPic"));
                allformDetails.setName(responseObj.getString("userName"));
                allformDetails.setUserID(responseObj.getString("userID"));
                // Without "responseJson" the question list stays empty, and the user is still
                // listed.
                if (responseObj.has("responseJson")) {
                    String answers = responseObj.getString("responseJson");
                    Log.i("Response", answers);
                    JSONArray jsonArray = new JSONArray(answers);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        List<Answer> answerList = new ArrayList<>();
                        QuestionFormat questions = new QuestionFormat();
                        JSONObject questionsQuestionsObj = jsonArray.getJSONObject(j);
                        questions.setQuestion(questionsQuestionsObj.getString("question"));
                        questions.setQuestionType(questionsQuestionsObj.getString("questionType"));
                        // "answer" is an array of plain strings. For example, ["Yes","No"] becomes
                        // two Answer objects, whose ansOptions are "Yes" and "No".
                        JSONArray answerArray = questionsQuestionsObj.getJSONArray("answer");
                        for (int k = 0; k < answerArray.length(); k++) {
                            Answer answers1 = new Answer();
                            answers1.setAnsOptions(answerArray.getString(k));
                            answerList.add(answers1);
                        }
                        questions.setAnswerList(answerList);
                        questionsAnsList.add(questions);
                    }
                }
                // Runs only when every read above succeeded. If any read threw, setResponseJson is
                // never called for this entry.
                allformDetails.setResponseJson(questionsAnsList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An entry that failed to parse is still added with whatever was read
            allUsersDetails.add(allformDetails);

        }
        // A new adapter is built over the accumulated list each time this runs.
        adapter = new AllUserFormAdapter(ShowAllUsersWhoFilledFormActivity.this, allUsersDetails);
        recyclerForAllUsers.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        // The switch covers only R.id.btnSubmit. Clicks from any other view are ignored.
        switch (v.getId()){
            case R.id.btnSubmit:
                dialog();
                break;
        }

    }
    void dialog() {

        // The item order sets the meaning of formatInt: position 0 (".pdf") becomes 1, and
        // position 1 (".xls") becomes 2.
        final CharSequence[] items = {".pdf", ".xls"};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select format");

        // formatInt - 1 converts the stored value back to a list position, so the current choice
        // starts checked.
        builder.setSingleChoiceItems(items, formatInt - 1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Tapping an item only records the choice. Nothing is sent until "Yes" opens the
                // email dialog.
                if (i == 0) {
                    formatInt=1;
                } else  {
                    formatInt=2;

                }

            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                showEmailPopUp();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
    void showEmailPopUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ShowAllUsersWhoFilledFormActivity.this);
        LayoutInflater inflater = getLayoutInflater();

        builder.setMessage("Email id to sent form details");
        // Not cancelable, so the dialog closes only through its two buttons.
        builder.setCancelable(false);

        final View dialogLayout = inflater.inflate(R.layout.dialog_email, null);
        builder.setView(dialogLayout);
        editEmail = (EditText)dialogLayout.findViewById(R.id.edtEmail);
        // Defaults to "" when no email is stored.
        email=userPreferences.getString("pref_user_email","");
        try {
            // The field is pre-filled only when the stored email looks like a real address. If the
            // part before "@" parses as a long, as in "12345@host", the field is cleared. If it
            // does not, as in "name@host", the full address is shown. An address with no "@",
            // including "", makes parts[1] throw, and the field stays empty.
            String [] parts = email.split("@");
            String string1 = parts[0];
            String string2 = parts[1];
            try {
                long l = Long.parseLong(string1);
                editEmail.setText("");
                Log.i("", l + " is a number");
            } catch (NumberFormatException e) {
                editEmail.setText(email);
                Log.i("", string1 + " is not a number");
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        builder.setPositiveButton("Yes",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // Whatever text is in the field, even empty, is sent as the address. It is also
                // kept for a possible profile update.
                changedEmailId=editEmail.getText().toString();
                formDetailsToSend(formatInt,changedEmailId);
                dialogInterface.cancel();
            }
        });
        builder.setNegativeButton("No",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Packs the chosen format, the form id, the current user id and the target address into an
     * EmailFormDetails object for emailFormRequest.
     */
    private void formDetailsToSend(int formatInt, String changedEmailId) {
        EmailFormDetails emailFormDetails = new EmailFormDetails();
        emailFormDetails.setFormat(formatInt);
        emailFormDetails.setFormId(formId);
        emailFormDetails.setUserId(myUserId);
        emailFormDetails.setEmail(changedEmailId);

        emailFormRequest(emailFormDetails);
    }
    private void emailFormRequest(EmailFormDetails emailFormDetails) {
        // Unlike the list requests, this body is the Gson serialization of the whole
        // EmailFormDetails object, not a list of maps.
        String json = GsonUtils.getInstance().toJson(emailFormDetails);
        String encryptedJPosString = null;
        try {
            encryptedJPosString = Encryption.encrypt(json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, Constants.EMAIL_INDIVIDUAL_FORM_SUMMARY, Encryption.getDataInKeyValuPair(encryptedJPosString), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject responseObject) {
                try {
                    JSONObject responseObj = responseObject.getJSONObject("data");
                    // The server's "response" text inside "data" is shown to the user as-is.
                    String mailResponseMsg = responseObj.getString("response");
                    promptUserEmailSent(mailResponseMsg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponseError(JSONObject responseObject) {
                try {
                    // The server's "reason" is shown in an error dialog. If "reason" is missing,
                    // the exception is only logged.
                    CommonUtils.showErrorAlertDialog(context, responseObject.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                volleyError.printStackTrace();
            }

            @Override
            public void onNetworkError(String message) {
                CommonUtils.showErrorAlertDialog(context, message);
            }
        });
    }
    /**
     * Reached only from promptUserEmailSent, when no email was stored. "Yes" sends changedEmailId
     * as the user's new profile email.
     */
    void setEmailToProfile() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ShowAllUsersWhoFilledFormActivity.this);
        builder.setMessage("Do you want to set this mail id in profile");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        emailUpdateRequest();
                        dialogInterface.cancel();
                    }
                });
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
        builder.create();
        builder.show();

    }

    void promptUserEmailSent(String mailResponseMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ShowAllUsersWhoFilledFormActivity.this);
        builder.setMessage(mailResponseMsg);
        builder.setCancelable(false);


        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The OK button opens the profile prompt only when the preference email
                        // was empty when the email dialog opened.
                        String newMailToUpdate= editEmail.getText().toString();
                        if (email.equalsIgnoreCase("")){
                            setEmailToProfile();
                        }

                    }
                });

        builder.create();
        builder.show();
    }
    private void emailUpdateRequest() {
        // Posts userID and email to Constants.GET_UPDATE_EMAIL, using the same map, JSON and
        // encryption path as the list requests.
        String  REQUEST_TYPE = Constants.GET_UPDATE_EMAIL;

        List<HashMap<String, String>> paramsLinkedList = new ArrayList<>();

        HashMap<String, String> params = new HashMap<>();
        params.put("userID", String.valueOf(myUserId));
        params.put("email", changedEmailId);
        paramsLinkedList.add(params);
        String json = CommonUtils.getJsonData(paramsLinkedList);
        String encryptedJPosString = null;
        try {
            encryptedJPosString = Encryption.encrypt(json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, REQUEST_TYPE, Encryption.getDataInKeyValuPair(encryptedJPosString), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject responseObject) {
                try {
                    // The local preference is updated only when the response contains a "data"
                    // object. Without it, the JSONException skips the write.
                    JSONObject responseObj = responseObject.getJSONObject("data");

                    SharedPreferences.Editor editor = userPreferences.edit();
                    // Saves the new address locally, so the next email dialog pre-fills it and no
                    // longer offers the profile update.
                    editor.putString("pref_user_email", changedEmailId);
                    editor.apply();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponseError(JSONObject responseObject) {
                try {
                    CommonUtils.showErrorAlertDialog(context, responseObject.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                volleyError.printStackTrace();
            }

            @Override
            public void onNetworkError(String message) {
                CommonUtils.showErrorAlertDialog(context, message);
            }
        });
    }

    @Override
    protected void onResume() {
        // The screen name is reported on every resume, before the superclass call.
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
        super.onResume();
    }
}
