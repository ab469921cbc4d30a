/*
 * Drives the two-step verification recovery screen, which offers two routes to changing the PIN:
 * confirming an email address, or requesting a reset that opens only after a waiting period. On
 * creation it reads a stored reset date from the "user_details" preferences, compares it with
 * today, and chooses which controls to show. Submitting an email sends the stored phone and the
 * typed email, encrypted, to a check endpoint. A "success" reply opens ChangePinActivity and
 * closes this screen. Requesting a reset sends the user id, saves the returned reset date under
 * the same preference key, and reruns the same date comparison on the live views.
 */
package com.app.selmeren.activities.TwoStepVerification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.CommonUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ResetEmailActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private EditText etEmailResetEmailActivity;
    private TextView tvTextResetEmailActivity;
    private TextView tvResetEmailActivity;
    private TextView tvForgotEmailResetEmailActivity;
    private SharedPreferences sharedPreferences;

    /**
     * Today's date as "yyyy/MM/dd" in the default locale. It is set once in onCreate and reused by
     * resetPIN's callback, so a screen left open past midnight still compares against the day it
     * was opened.
     */
    private String strCurrentDateAndTime;
    private CardView cardReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_email);

        toolbar = findViewById(R.id.toolbar);
        setUpToolbar(toolbar);
        etEmailResetEmailActivity = findViewById(R.id.etEmailResetEmailActivity);
        tvResetEmailActivity = findViewById(R.id.tvResetEmailActivity);
        tvForgotEmailResetEmailActivity = findViewById(R.id.tvForgotEmailResetEmailActivity);
        tvTextResetEmailActivity = findViewById(R.id.tvTextResetEmailActivity);
        cardReset = findViewById(R.id.cardReset);

        sharedPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
        // An empty value means no reset has been requested. Otherwise it holds the day from which
        // the reset card appears, in the same slash-separated year, month, day order as
        // strCurrentDateAndTime.
        String strresetPin = sharedPreferences.getString("pref_user_reset_pin", "").trim();

        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        strCurrentDateAndTime = simpleDateFormat.format(date);

        // The screen has three states: no pending reset (forgot link only), a reset still waiting,
        // and a reset ready (reset card visible).
        if(!strresetPin.equals("")){
            tvTextResetEmailActivity.setVisibility(View.VISIBLE);
            tvForgotEmailResetEmailActivity.setVisibility(View.GONE);
            // Removing the slashes turns yyyy/MM/dd into an eight-digit yyyyMMdd number. Because
            // the fields are zero-padded and run from most to least significant, integer order
            // matches calendar order. The >= means the card appears on the stored day itself. Both
            // strings must contain only digits and slashes, or Integer.parseInt throws
            // NumberFormatException.
            if(Integer.parseInt(strCurrentDateAndTime.replaceAll("/", "")) >= Integer.parseInt(strresetPin.replaceAll("/", "")))
            {
                tvTextResetEmailActivity.setText("You are now able to reset your PIN");
                cardReset.setVisibility(View.VISIBLE);
            }
            else{
                tvTextResetEmailActivity.setText("You will be able to reset your pin after 7 days");
                cardReset.setVisibility(View.GONE);
            }
        }
        else{
            // With no pending reset, only the forgot link is offered. The reset card stays hidden
            // until a reset is requested and its date has arrived.
            tvForgotEmailResetEmailActivity.setVisibility(View.VISIBLE);
            cardReset.setVisibility(View.GONE);
        }

        // This card is visible only once the stored reset date has been reached. Tapping it opens
        // ChangePinActivity without another server call, and finish() removes this screen from the
        // back stack.
        cardReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ResetEmailActivity.this, ChangePinActivity.class);
                startActivity(intent);
                finish();
            }
        });


        tvResetEmailActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check uses the untrimmed text, so input made only of spaces passes it.
                // That input then trims to "", fails the pattern check, and shows the "Valid
                // Email" toast instead.
                if (etEmailResetEmailActivity.getText().toString().equals(""))
                    Toast.makeText(ResetEmailActivity.this, "Please enter Email address", Toast.LENGTH_SHORT).show();
                else if (!(etEmailResetEmailActivity.getText().toString().trim().matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+")))
                    Toast.makeText(ResetEmailActivity.this, "Please enter Valid Email address", Toast.LENGTH_SHORT).show();
                else {

                    checkEamil(etEmailResetEmailActivity.getText().toString().trim());
                }
            }
        });

        tvForgotEmailResetEmailActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPIN();
            }
        });
    }

    /**
     * Asks the server whether the typed email belongs to the phone number stored for this user.
     * Only a "success" status moves on to ChangePinActivity. Server errors and network errors are
     * shown as a dialog, and Volley errors as a toast.
     */
    private void checkEamil(String emailId){
        String url = Constants.CHECK_EMAIL_TWO_STEP_VERIFICATION;
        // Reloads the same "user_details" preferences that onCreate already opened. A missing
        // mobile number is sent as an empty string.
        sharedPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
        long userId = sharedPreferences.getLong("pref_user_id", -1);
        String mobile = sharedPreferences.getString("pref_user_mobile", "").trim();

        InputMethodManager imm = (InputMethodManager) ResetEmailActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etEmailResetEmailActivity.getWindowToken(), 0);


        // The payload is a one-element list holding a single map. CommonUtils.getJsonData
        // serialises it, Encryption.encrypt encrypts it, and getDataInKeyValuPair wraps it as the
        // POST body.
        List<HashMap<String, String>> list = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", mobile);
        map.put("email", emailId);
        list.add(map);

        String json = CommonUtils.getJsonData(list);
        String encryptedJsonData = null;
        try {
            encryptedJsonData = Encryption.encrypt(json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        JSONObject param = Encryption.getDataInKeyValuPair(encryptedJsonData);
        WebServices.callPostAPI(ResetEmailActivity.this, url, param, true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                try {
                    // Only a status equal to the string "success" navigates away. Any other
                    // status, or a missing "status" key, leaves the screen unchanged and shows no
                    // message.
                    if (jsonObject.has("status")) {
                        if (jsonObject.get("status").equals("success")) {
                            Intent intent = new Intent(ResetEmailActivity.this, ChangePinActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ResetEmailActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailResponseError(JSONObject jsonObject) {
                try {
                    CommonUtils.showErrorAlertDialog(ResetEmailActivity.this, jsonObject.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ResetEmailActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                volleyError.printStackTrace();
                // Concatenating with "" means a VolleyError with no message shows the text "null"
                // rather than throwing.
                Toast.makeText(ResetEmailActivity.this, "" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(String error) {
                CommonUtils.showErrorAlertDialog(ResetEmailActivity.this, error);
            }
        });
    }

    /**
     * Requests a PIN reset for the stored user id and, on success, saves the server's reset date.
     * It then updates the screen exactly as onCreate does. It relies on the sharedPreferences
     * field that onCreate assigned.
     */
    private void resetPIN() {
        String url = Constants.RESET_PIN_TWO_STEP_VERIFICATION;
        long userId = sharedPreferences.getLong("pref_user_id", -1);
        String mobile = sharedPreferences.getString("pref_user_mobile", "").trim();

        List<HashMap<String, String>> list = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        // When no id is stored, getLong returns the default -1, which is sent as the string "-1".
        map.put("userID", String.valueOf(userId));
        list.add(map);

        String json = CommonUtils.getJsonData(list);
        String encryptedJsonData = null;
        try {
            encryptedJsonData = Encryption.encrypt(json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        JSONObject param = Encryption.getDataInKeyValuPair(encryptedJsonData);
        WebServices.callPostAPI(ResetEmailActivity.this, url, param, true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject.has("status")) {
                        if (jsonObject.get("status").equals("success")) {
                            // The reply must contain a "data" object with a "resetDate" string. If
                            // either is missing, a JSONException is thrown, the UI update stops
                            // partway, and the catch shows a toast.
                            JSONObject dataJson = jsonObject.getJSONObject("data");
                            tvForgotEmailResetEmailActivity.setVisibility(View.GONE);
                            String strResetPin = dataJson.getString("resetDate");
                            SharedPreferences.Editor prefs = sharedPreferences.edit();
                            // Saving the date means the next onCreate shows the waiting or ready
                            // state instead of the forgot link. apply() updates the in-memory
                            // preferences at once and writes to disk in the background.
                            prefs.putString("pref_user_reset_pin", strResetPin);
                            prefs.apply();

                            tvTextResetEmailActivity.setVisibility(View.VISIBLE);
                            // This is the same yyyyMMdd integer comparison as in onCreate. Here it
                            // sits inside the try, so a resetDate that is not made of digits and
                            // slashes ends in the catch toast instead.
                            if(Integer.parseInt(strCurrentDateAndTime.replaceAll("/", "")) >= Integer.parseInt(strResetPin.replaceAll("/", "")))
                            {
                                tvTextResetEmailActivity.setText("You are now able to reset your PIN");
                                cardReset.setVisibility(View.VISIBLE);
                            }
                            else{
                                tvTextResetEmailActivity.setText("You will be able to reset your pin after 7 days");
                                cardReset.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ResetEmailActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailResponseError(JSONObject jsonObject) {
                try {
                    CommonUtils.showErrorAlertDialog(ResetEmailActivity.this, jsonObject.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ResetEmailActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                volleyError.printStackTrace();
                Toast.makeText(ResetEmailActivity.this, "" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(String error) {
                CommonUtils.showErrorAlertDialog(ResetEmailActivity.this, error);
            }
        });

    }

    /**
     * Styles the toolbar, installs it as the action bar, and makes its navigation icon behave like
     * the back button.
     */
    private void setUpToolbar(Toolbar toolbar) {
        // sanity check
        if (toolbar == null) {
            return;
        }
        // Any exception while styling is printed and passed to CommonUtils.setErrorMessage, so the
        // screen still opens without a styled toolbar.
        try {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle("Two-step verification");
            toolbar.setBackgroundResource(R.color.colorPrimary);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            CommonUtils.setErrorMessage(ex.toString());
        }

    }
}
