/*
 * Checks a PIN typed on this screen against the backend for the user stored in the "user_details"
 * preferences and, when the backend accepts it, opens chat restore. onCreate clears the
 * "pref_user_is_two_setp_verification_page" flag and sets a text watcher that enables submit only
 * at the right length. A submit click passes the field's text to varifyEmail, which encrypts the
 * user id and PIN and posts them. The response callbacks then decide what happens: a "success"
 * status sets the flag and leaves, a fail response clears the flag and shows the invalid-PIN text,
 * and transport errors only report.
 */
package com.app.selmeren.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.ChatBackup.ChatBackupPage;
import com.app.selmeren.activities.TwoStepVerification.ResetEmailActivity;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Checks a six-digit two-step PIN for the stored user. On success it opens chat restore.
 */
public class VerifyTwoStepActivity extends AppCompatActivity {
    /**
     * tvValidPinVerifyTwoStepActivity is the invalid-PIN message. It is made visible only by a
     * fail response and hidden whenever the field's length is anything other than 6.
     */
    private TextView tvValidPinVerifyTwoStepActivity, tvResetPIN;
    private EditText etPinVerifyTwoStepActivity;
    private Button btnsubmitVerifyTwoStepActivity;
    /**
     * Opened once in onCreate and used later by varifyEmail and its callbacks, so those rely on
     * onCreate having run first.
     */
    private SharedPreferences sharedPreferences;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify_two_step);

        etPinVerifyTwoStepActivity = findViewById(R.id.etPinVerifyTwoStepActivity);
        btnsubmitVerifyTwoStepActivity = findViewById(R.id.btnsubmitVerifyTwoStepActivity);
        tvValidPinVerifyTwoStepActivity = findViewById(R.id.tvValidPinVerifyTwoStepActivity);
        tvResetPIN = findViewById(R.id.tvResetPIN);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("Two-step verification");
        toolbar.setBackgroundResource(R.color.colorPrimary);

        // MODE_PRIVATE keeps the file to this app; the same file supplies the user id and holds
        // the verification flag.
        sharedPreferences = getSharedPreferences("user_details", MODE_PRIVATE);

        // The flag is cleared on entry, and only a success response sets it to true. So it records
        // whether the PIN check passed on this screen.
        SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
        sharedEditor.putBoolean("pref_user_is_two_setp_verification_page", false);
        sharedEditor.apply();

        etPinVerifyTwoStepActivity.requestFocus();

        // Submit stays disabled until the field holds exactly 6 characters.
        btnsubmitVerifyTwoStepActivity.setBackgroundColor(getResources().getColor(R.color.gray_white_background));
        btnsubmitVerifyTwoStepActivity.setEnabled(false);

        // The reset link opens ResetEmailActivity without calling finish(), so Back from there
        // returns to this PIN screen.
        tvResetPIN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VerifyTwoStepActivity.this, ResetEmailActivity.class);
                startActivity(intent);
            }
        });

        etPinVerifyTwoStepActivity.addTextChangedListener(new TextWatcher() {
            // Only onTextChanged acts. The other two callbacks are required by TextWatcher and
            // left empty.
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Reaching 6 characters hides the keyboard and enables submit. Any other length
                // disables submit and hides the invalid-PIN message.
                if (etPinVerifyTwoStepActivity.getText().length() == 6) {
                    // Hiding uses the field's window token with no flags, so the keyboard closes
                    // as soon as the sixth character arrives.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etPinVerifyTwoStepActivity.getWindowToken(), 0);

                    btnsubmitVerifyTwoStepActivity.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    btnsubmitVerifyTwoStepActivity.setEnabled(true);
                } else {
                    btnsubmitVerifyTwoStepActivity.setBackgroundColor(getResources().getColor(R.color.gray_white_background));
                    btnsubmitVerifyTwoStepActivity.setEnabled(false);
                    btnsubmitVerifyTwoStepActivity.setEnabled(false);
                    tvValidPinVerifyTwoStepActivity.setVisibility(View.GONE);
                }
            }
        });

        btnsubmitVerifyTwoStepActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the text exactly as typed. Because the button is enabled only at length 6,
                // a click always carries six characters.
                varifyEmail(etPinVerifyTwoStepActivity.getText().toString());

            }
        });
    }


    /**
     * Builds one map with "userID" and "verificationPin", wraps it in a one-item list for
     * CommonUtils.getJsonData, encrypts the result and posts it as a key-value pair. Only the
     * callbacks below change the screen or the flag.
     */
    private void varifyEmail(String pin) {

        String url = Constants.VERIFY_TWO_STEP_VERIFICATION;
        // With no stored user id, this is -1 and is sent as "-1".
        long user_id = sharedPreferences.getLong("pref_user_id", -1);

        // The list holds exactly one map, so the request describes a single user and PIN.
        List<HashMap<String, String>> finalJSON = new ArrayList<>();
        HashMap<String, String> jsonMap = new HashMap<String, String>();
        jsonMap.put("userID", String.valueOf(user_id));
        jsonMap.put("verificationPin", String.valueOf(pin));
        finalJSON.add(jsonMap);

        String orderJSON = CommonUtils.getJsonData(finalJSON);
        String encryptedJSON = null;
        try {
            encryptedJSON = Encryption.encrypt(orderJSON);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // WebServices chooses which of the four callbacks runs; this method returns before any of
        // them does.
        WebServices.callPostAPI(this, url, Encryption.getDataInKeyValuPair(encryptedJSON), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    // Only a status of exactly "success" moves on. A success response with any
                    // other status leaves the screen unchanged.
                    if (response.has("status") && response.get("status").equals("success")) {
                        SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
                        sharedEditor.putBoolean("pref_user_is_two_setp_verification_page", true);
                        sharedEditor.apply();

                        // Opens the backup page in restore mode. finish() removes this screen, so
                        // Back does not return to the PIN entry.
                        startActivity(new Intent(VerifyTwoStepActivity.this, ChatBackupPage.class)
                                .putExtra("isBackupOrRestoreActivity", "driveRestoreActivity"));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The message is concatenated with an empty string, so an exception with no
                    // message shows the text "null".
                    Toast.makeText(VerifyTwoStepActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailResponseError(JSONObject response) {
                try {
                    // Shows the server's reason, resets the flag and shows the invalid-PIN text.
                    // If "reason" is missing, getString throws and the exception message is
                    // toasted instead.
                    CommonUtils.showErrorAlertDialog(VerifyTwoStepActivity.this, response.getString("reason"));
                    // The flag is written false again here, so a wrong PIN never leaves a true
                    // value even if an earlier success had set it.
                    SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
                    sharedEditor.putBoolean("pref_user_is_two_setp_verification_page", false);
                    sharedEditor.apply();

                    tvValidPinVerifyTwoStepActivity.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(VerifyTwoStepActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                // A Volley error only toasts its message. The flag, the invalid-PIN text and the
                // typed PIN are left as they were, so submit can be pressed again.
                error.printStackTrace();
                Toast.makeText(VerifyTwoStepActivity.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(String error) {
                // A network error shows the given text in a dialog and changes nothing else on the
                // screen.
                CommonUtils.showErrorAlertDialog(VerifyTwoStepActivity.this, error);
            }
        });
    }
}
