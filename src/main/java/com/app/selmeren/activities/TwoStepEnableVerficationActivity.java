/*
 * Lets the user see and switch off two-step verification. onCreate wires the toolbar and the two
 * buttons of the enabled panel, then showState reads the stored flag and either shows that panel
 * or starts the enable flow in container_a. Disabling goes through confirmDisable, then
 * disableTwoStepVerification, which posts the encrypted request and, on success, stores the flag
 * from the server's user and calls showState again. The preferences in userPreferences are the
 * state these steps share; a failed call leaves the flag untouched and only shows a message.
 */
package com.app.selmeren.activities;

import selmeren.models.User;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.TwoStepVerification.ChangeTwoStepVerificationPinActivity;
import com.app.selmeren.activities.TwoStepVerification.EnterPinTwoStepFragment;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Two-step verification settings. While it is off, R.id.container_a runs the enable flow
 * (EnterPinTwoStepFragment, ConformPinTwoStepFragment, EmailTwoStepFragment, which reopens this
 * screen). While it is on ("pref_user_is_two_setp_verification"), the screen offers to change the
 * PIN (ChangeTwoStepVerificationPinActivity, which also reopens this screen) or to disable it.
 */
public class TwoStepEnableVerficationActivity extends AppCompatActivity {

    /**
     * Shown only while the stored flag is true; it carries the change-PIN and disable buttons.
     */
    private LinearLayout layoutTwoStepEnabled;
    /**
     * Holder of the enable flow, visible only while the flag is false; showState always gives the
     * two views opposite visibilities.
     */
    private View containerEnableFlow;
    /**
     * The "user_details" preferences, source of the two-step flag and of the user id sent to the
     * server.
     */
    private SharedPreferences userPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_step_enable_verfication);
        userPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);

        setUpToolbar((Toolbar) findViewById(R.id.toolbar));
        layoutTwoStepEnabled = findViewById(R.id.layoutTwoStepEnabled);
        containerEnableFlow = findViewById(R.id.container_a);

        Button btnChangePinTwoStep = findViewById(R.id.btnChangePinTwoStep);
        btnChangePinTwoStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TwoStepEnableVerficationActivity.this, ChangeTwoStepVerificationPinActivity.class));
                // The change flow opens a new instance of this screen when it is done.
                finish();
            }
        });

        Button btnDisableTwoStep = findViewById(R.id.btnDisableTwoStep);
        btnDisableTwoStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDisable();
            }
        });

        showState();
    }

    /**
     * Shows the enabled panel, or starts the enable flow in container_a.
     */
    private void showState() {
        // The flag is read again on each call, so after a disable it reflects the value just
        // stored.
        if (userPreferences.getBoolean(Constants.PREF_USER_IS_TWO_STEP_VERIFICATION, false)) {
            layoutTwoStepEnabled.setVisibility(View.VISIBLE);
            containerEnableFlow.setVisibility(View.GONE);
        } else {
            layoutTwoStepEnabled.setVisibility(View.GONE);
            containerEnableFlow.setVisibility(View.VISIBLE);
            // replace, not add, keeps one fragment in the container even when showState runs
            // twice; it also runs after a recreation, so the flow starts again at PIN entry.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_a, new EnterPinTwoStepFragment(this))
                    .commit();
        }
    }

    private void confirmDisable() {
        // Arguments are the message, the positive label and the negative label; only the positive
        // button goes on to the server call.
        AlertDialogUtils.showAlertDialogWithTwoButtons(this,
                getString(R.string.two_step_disable_confirm),
                getString(R.string.two_step_disable),
                getString(R.string.cancel),
                new AlertDialogUtils.Listener() {
                    @Override
                    public void onPositiveButtonClick(DialogInterface dialog) {
                        dialog.dismiss();
                        disableTwoStepVerification();
                    }

                    @Override
                    public void onNegativeButtonClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Sends DISABLE_TWO_STEP_VERIFICATION for this user and stores the flag from the returned
     * user, then shows the screen for that state.
     */
    private void disableTwoStepVerification() {
        List<HashMap<String, String>> list = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        // With no stored id getLong falls back to -1, which is then sent as "-1".
        map.put("userID", String.valueOf(userPreferences.getLong("pref_user_id", -1)));
        map.put("verificationStatus", String.valueOf(false));
        list.add(map);

        String encryptedData = null;
        try {
            // The one-entry list becomes JSON through getJsonData and is encrypted before being
            // wrapped as key-value pairs for the post.
            encryptedData = Encryption.encrypt(CommonUtils.getJsonData(list));
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(this, Constants.DISABLE_TWO_STEP_VERIFICATION, Encryption.getDataInKeyValuPair(encryptedData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    // The "data" object is parsed as the updated user; a missing object or a parse
                    // failure ends in the catch below, with the flag unchanged.
                    User user = GsonUtils.getInstance().fromJson(response.getJSONObject("data").toString(), User.class);
                    // The server's value is stored rather than false, so if it still reports
                    // two-step on, the flag stays true and showState keeps the enabled panel.
                    userPreferences.edit()
                            .putBoolean(Constants.PREF_USER_IS_TWO_STEP_VERIFICATION, user.isIs2StepVerificationEnabled())
                            .apply();
                    if (!user.isIs2StepVerificationEnabled()) {
                        Toast.makeText(TwoStepEnableVerficationActivity.this, getString(R.string.two_step_disabled), Toast.LENGTH_SHORT).show();
                    }
                    // Called after apply so it reads the new flag; with false it hides the panel
                    // and starts the enable flow at PIN entry.
                    showState();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(TwoStepEnableVerficationActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailResponseError(JSONObject errorResponse) {
                try {
                    // The error body's "reason" text is shown; without it getString throws and the
                    // message becomes a toast instead.
                    CommonUtils.showErrorAlertDialog(TwoStepEnableVerficationActivity.this, errorResponse.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(TwoStepEnableVerficationActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
                // Prefixing "" turns a null message into the text "null" rather than failing.
                Toast.makeText(TwoStepEnableVerficationActivity.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(String networkError) {
                CommonUtils.showErrorAlertDialog(TwoStepEnableVerficationActivity.this, networkError);
            }
        });
    }

    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(getString(R.string.two_step_verification));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The arrow acts as the system Back and leaves the screen.
                    onBackPressed();
                }
            });
        }
    }
}
