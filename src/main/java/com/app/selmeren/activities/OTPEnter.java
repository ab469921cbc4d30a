/*
 * Verifies a mobile number with a six-digit code, through Firebase phone sign-in when the
 * launching Intent carries a non-empty verificationId, and through the app's own encrypted OTP
 * endpoints otherwise. A code reaches the Pinview in one of two ways: the user types it and taps
 * verify, or a local broadcast from SmsAutoFetchBroadcast fills it and triggers API verification
 * at once. A 60-second CountDownTimer writes pendindSeconds, and resend is allowed only after it
 * reaches zero; a successful resend on either path restarts the timer. On success, numberValidated
 * sets isNumberValidated and calls onBackPressed, which returns RESULT_OK with the launching
 * Intent. An unvalidated back press asks the user to confirm and then returns RESULT_CANCELED.
 */
package com.app.selmeren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.SmsAutoFetchBroadcast;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.goodiebag.pinview.Pinview;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPEnter extends AppCompatActivity implements View.OnClickListener {
    private ImageView imgBackBtn;
    private TextView txtResendOtp, txtCountDown, txtOtpSentToMobile;
    private CardView btnVerifyOtp;
    private EditText _et1, _et2, _et3;
    private Context context;
    /**
     * verificationId is "" in API mode and the Firebase session id in Firebase mode; onCodeSent
     * replaces it after a Firebase resend.
     */
    private String countryCode, mobileNumber, verificationId;
    /**
     * Holds the whole seconds left on the resend timer, is set to 0 when it finishes, and is read
     * by checkCountDown to decide whether a resend may go out.
     */
    private Long pendindSeconds;
    private InputMethodManager inputMethodManager;
    private ProgressBar progress_bar;
    private Pinview pinview;
    private FirebaseAuth mAuth;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCalBacks;
    /**
     * Read by onBackPressed to choose between returning RESULT_OK and showing the cancel dialog,
     * so it must be set before that call.
     */
    boolean isNumberValidated = false;

    /**
     * The receiver is registered with LocalBroadcastManager, so only broadcasts sent inside this
     * app with one of the filter's actions reach it.
     */
    private String intentAction = "android.provider.Telephony.SMS_RECEIVED";
    private String otpReceivedFromTelephony = "";


    //Broadcast Receiver for OTPs fetched from SMS
    private BroadcastReceiver smsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // The filter also holds intentAction, but only ACTION_SMS_FETCH is acted on, and
                // any other action is ignored.
                if (intent.getAction().equals(SmsAutoFetchBroadcast.ACTION_SMS_FETCH)) {
                    try {
                        otpReceivedFromTelephony = intent.getStringExtra("otp");
                        // The code is written into the Pinview first because verifyOtpFromApi
                        // reads the OTP from pinview.getValue() rather than taking it as a
                        // parameter. This path skips the isFromFirebaseOtp check.
                        pinview.setValue(otpReceivedFromTelephony);
                        verifyOtpFromApi(countryCode, mobileNumber);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    //Registering to Local Broadcaster
    @Override
    protected void onStart() {
        // Registration in onStart pairs with unregistration in onStop, so fetched codes are
        // handled only while the screen is visible.
        IntentFilter intentFilter = new IntentFilter(intentAction);
        intentFilter.addAction(SmsAutoFetchBroadcast.ACTION_SMS_FETCH);
        LocalBroadcastManager.getInstance(OTPEnter.this).registerReceiver(smsBroadcastReceiver, intentFilter);

        super.onStart();
    }

    // On stop, unregister
    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(OTPEnter.this).unregisterReceiver(smsBroadcastReceiver);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otpenter);
        context = this;
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        countryCode = getIntent().getStringExtra("countryCode");
        mobileNumber = getIntent().getStringExtra("mobileNumber");
        // A missing or empty extra is normalised to "", which is what isFromFirebaseOtp tests to
        // pick API mode.
        verificationId = TextUtils.isEmpty(getIntent().getStringExtra("verificationId")) ? "" : getIntent().getStringExtra("verificationId");
        initializeView();
        // The timer starts when the screen opens, so a resend is refused for the first 60 seconds.
        showCountDown();
        mAuth = FirebaseAuth.getInstance();
        // Starts the Play services SMS Retriever, which waits for a matching SMS for a limited
        // time. Both success and failure are only logged here; delivery of the code comes through
        // the local broadcast.
        Task<Void> voidTask = SmsRetriever.getClient(this).startSmsRetriever();
        voidTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i("message", "message");
            }
        });
        voidTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.i("message", "message");
            }
        });
    }

    private void initializeView() {
        txtResendOtp = findViewById(R.id.txtResendOtp);
        txtResendOtp.setOnClickListener(this);
        txtCountDown = findViewById(R.id.txtCountDown);
        txtOtpSentToMobile = findViewById(R.id.txtOtpSentToMobile);
        txtOtpSentToMobile.setText("Enter the code that was sent to \n" + countryCode + mobileNumber);
        btnVerifyOtp = findViewById(R.id.btnVerifyOtp);
        btnVerifyOtp.setOnClickListener(this);
        imgBackBtn = findViewById(R.id.imgBackBtn);
        imgBackBtn.setOnClickListener(this);
        progress_bar = findViewById(R.id.progress_bar);
        progress_bar.setVisibility(View.GONE);
        pinview = findViewById(R.id.pinview);
        pinview.setPinViewEventListener(new Pinview.PinViewEventListener() {
            @Override
            public void onDataEntered(Pinview pinview, boolean fromUser) {
            }
        });
    }

    private void showCountDown() {
        try {
            // The timer runs 60,000 ms with a tick every 1,000 ms. On a tick with 42,700 ms left,
            // 42700 / 1000 gives 42 by integer division, so the label shows "42 Sec".
            CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long l) {
                    pendindSeconds = l / 1000;
                    txtCountDown.setText(String.valueOf(pendindSeconds) + " Sec");
                    txtCountDown.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFinish() {
                    // Resetting to 0 is what lets checkCountDown permit a resend.
                    pendindSeconds = 0L;
                    txtCountDown.setVisibility(View.GONE);
                }
            };
            countDownTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtResendOtp:
                checkCountDown();
                break;
            case R.id.btnVerifyOtp:
                // The button is disabled while a request is in flight to block double taps. It is
                // enabled again on a rejected PIN, on an exception, or through showLoader(false)
                // when a request ends.
                btnVerifyOtp.setEnabled(false);
                try {
                    String pin = pinview.getValue();
                    if (TextUtils.isEmpty(pin)) {
                        CommonUtils.showToast(context, "Please Enter OTP");
                        btnVerifyOtp.setEnabled(true);
                    } else if (pin.length() < 6) {
                        CommonUtils.showToast(context, "Please Enter OTP");
                        btnVerifyOtp.setEnabled(true);
                    } else {
                        showLoader(true);
                        // The mode is chosen by whether verificationId is empty. Firebase signs in
                        // with a credential, and the API posts the number and PIN.
                        if (isFromFirebaseOtp()) {
                            // The credential pairs the session id from the Intent or the last
                            // onCodeSent with the typed PIN.
                            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, pin);
                            signInWithPhoneAuthCredential(credential);
                        } else {
                            verifyOtpFromApi(countryCode, mobileNumber);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    btnVerifyOtp.setEnabled(true);
                }
                break;
            case R.id.imgBackBtn:
                onBackPressed();
                break;

        }
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        try {
                            if (task.isSuccessful()) {
                                numberValidated();
                            } else {
                                // Sign in failed, display a message and update the UI
                                Log.w("failure", "signInWithCredential:failure", task.getException());
                                // Every failure shows the same toast and restores the button. The
                                // invalid-credentials case only adds a second log line.
                                CommonUtils.showToast(context, getString(R.string.otp_incorrect));
                                showLoader(false);
                                if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                    // The verification code entered was invalid
                                    Log.w("failure_", "signInWithCredential:failure", task.getException());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void numberValidated() {
        // The flag must be set before onBackPressed, or the cancel dialog would appear instead of
        // returning RESULT_OK.
        isNumberValidated = true;
        onBackPressed();
    }

    private boolean isFromFirebaseOtp() {
        if (TextUtils.isEmpty(verificationId)) {
            return false;
        }
        return true;
    }

    private void checkCountDown() {
        // While the timer still runs, the user is told how many seconds remain, for example
        // "Please wait for 17sec".
        if (pendindSeconds == 0) {
            showLoader(true);
            if (isFromFirebaseOtp()) {
                resendOtpFromFirebase(countryCode, mobileNumber);
            } else {
                resendOtpFromApi(countryCode, mobileNumber);
            }
        } else {
            CommonUtils.showToast(context, "Please wait for " + pendindSeconds + "sec");
        }
    }

    private void resendOtpFromFirebase(String countryCode, final String mobileNumber) {
        if (CommonUtils.isConnectionAvailable(context)) {
            // A new callbacks object is built for each resend. onCodeSent stores the new session
            // id so the next verify uses it, restarts the countdown and hides the loader.
            mCalBacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                @Override
                public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
                    // Automatic verification only hides the loader. The credential passed in is
                    // not used for sign-in here, so the user still has to submit the code.
                    showLoader(false);
                }

                @Override
                public void onVerificationFailed(@NonNull FirebaseException e) {
                    CommonUtils.showToast(context, getString(R.string.somethingWentWrong));
                    showLoader(false);
                }

                @Override
                public void onCodeSent(@NonNull String verificationValue, @NonNull PhoneAuthProvider.ForceResendingToken token) {
                    super.onCodeSent(verificationValue, token);
                    Log.i("onCodeSent", "onCodeSent");
                    verificationId = verificationValue;
                    showCountDown();
                    showLoader(false);
                }
            };
            try {
                // The country code and number are joined with no separator for Firebase, while
                // both API requests put a space between them.
                String mobileNumberWithCode = countryCode + mobileNumber;
                //Verification timeout of 110 seconds
                PhoneAuthProvider.getInstance().verifyPhoneNumber(mobileNumberWithCode, 110, TimeUnit.SECONDS, OTPEnter.this, mCalBacks);
            } catch (Exception e) {
                e.printStackTrace();
                showLoader(false);
            }
        } else {
            CommonUtils.showToast(context, getString(R.string.no_internet_connection));
            showLoader(false);
        }
    }

    private void resendOtpFromApi(String countryCode, String mobileNumber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", countryCode + " " + mobileNumber);
            // sendSms true is sent with the number in the resend request body.
            jsonObject.put("sendSms", true);
        } catch (JSONException e) {
            e.printStackTrace();
            showLoader(false);
        }

        if (CommonUtils.isConnectionAvailable(context)) {
            String encryptedData = null;
            try {
                // The JSON body is encrypted and then wrapped by getDataInKeyValuPair as the POST
                // parameters.
                encryptedData = Encryption.encrypt(jsonObject.toString());
            } catch (IOException e) {
                e.printStackTrace();
                showLoader(false);
            }
            WebServices.callPostAPI(context, Constants.RE_SEND_OTP, Encryption.getDataInKeyValuPair(encryptedData), false, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    if (response != null) {
                        try {
                            // The status is lower-cased and tested with contains, so "Success" or
                            // "OTP_SUCCESS" both count as success.
                            if (response.getString("status").toLowerCase().contains("success")) {
                                showLoader(false);
                                showCountDown();
                                CommonUtils.showToast(context, "OTP is sent");
                            } else {
                                CommonUtils.showToast(context, getString(R.string.somethingWentWrong));
                                showLoader(false);
                            }
                        } catch (Exception e) {
                            showLoader(false);
                        }
                    }
                }

                @Override
                public void onFailResponseError(JSONObject response) {
                    CommonUtils.showToast(context, getString(R.string.somethingWentWrong));
                    showLoader(false);
                }

                @Override
                public void onVolleyError(VolleyError volleyError) {
                    CommonUtils.showToast(context, getString(R.string.somethingWentWrong));
                    showLoader(false);
                }

                @Override
                public void onNetworkError(String networkError) {
                    CommonUtils.showToast(context, getString(R.string.no_internet_connection));
                    showLoader(false);
                }
            });
        } else {
            CommonUtils.showToast(context, getString(R.string.no_internet_connection));
            showLoader(false);
        }
    }

    /**
     * Passing true swaps the verify button for the progress bar. Passing false swaps them back and
     * re-enables the button, which undoes the setEnabled(false) done in onClick.
     */
    private void showLoader(boolean state) {
        if (state) {
            progress_bar.setVisibility(View.VISIBLE);
            btnVerifyOtp.setVisibility(View.GONE);
        } else {
            progress_bar.setVisibility(View.GONE);
            btnVerifyOtp.setVisibility(View.VISIBLE);
            btnVerifyOtp.setEnabled(true);
        }
    }

    private void verifyOtpFromApi(String countryCode, String mobileNumber) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The flag is cleared before each API check so only a success from this request can
            // mark the number validated.
            isNumberValidated = false;
            // countryCode is trimmed here but not in resendOtpFromApi.
            jsonObject.put("mobile", countryCode.trim() + " " + mobileNumber);
            // The OTP comes from the Pinview, so callers must fill it before calling this method,
            // as the broadcast receiver does.
            jsonObject.put("otp", pinview.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
            showLoader(false);
        }

        if (CommonUtils.isConnectionAvailable(context)) {
            String encryptedData = null;
            try {
                encryptedData = Encryption.encrypt(jsonObject.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            WebServices.callPostAPI(context, Constants.VERIFY_OTP, Encryption.getDataInKeyValuPair(encryptedData), false, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    if (response != null) {
                        try {
                            if (response.getString("status").toLowerCase().contains("success")) {
                                numberValidated();
                            } else {
                                CommonUtils.showToast(context, getString(R.string.otp_incorrect));
                                showLoader(false);
                            }
                        } catch (Exception e) {
                            CommonUtils.showToast(context, getString(R.string.otp_incorrect));
                            showLoader(false);
                        }
                    }
                }

                @Override
                public void onFailResponseError(JSONObject response) {
                    // The server's "reason" text is shown when present, and a fixed message is
                    // shown otherwise. The loader is hidden in both cases.
                    if (response.has("reason")) {
                        try {
                            CommonUtils.showToast(context, response.getString("reason"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        CommonUtils.showToast(context, "OTP Incorrect");
                    }

                    showLoader(false);
                }

                @Override
                public void onVolleyError(VolleyError volleyError) {
                    CommonUtils.showToast(context, getString(R.string.somethingWentWrong));
                    showLoader(false);
                }

                @Override
                public void onNetworkError(String networkError) {
                    CommonUtils.showToast(context, getString(R.string.no_internet_connection));
                    showLoader(false);
                }
            });
        } else {
            CommonUtils.showToast(context, getString(R.string.no_internet_connection));
            showLoader(false);
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyBoard();
        if (isNumberValidated) {
            // The launching Intent is returned, so the caller gets back the countryCode and
            // mobileNumber extras it sent.
            setResult(RESULT_OK, getIntent());
            finish();
        } else {
            AlertDialogUtils.showAlertDialogUsingTwoButtondialogCancel(context, "Cancel Verification ?", "Yes", "No", new AlertDialogUtils.Listener() {
                @Override
                public void onPositiveButtonClick(DialogInterface dialog) {
                    Intent intent = new Intent();
                    // Cancelling returns a new empty Intent, not the launching one.
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }

                @Override
                public void onNegativeButtonClick(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // The keyboard is forced open on the Pinview on every resume and hidden on pause, so it
        // does not stay up over other screens.
        showKeyBoard();
        super.onResume();
    }

    @Override
    protected void onPause() {
        hideKeyBoard();
        super.onPause();
    }

    private void showKeyBoard() {
        try {
            pinview.requestFocus();
            inputMethodManager.showSoftInput(pinview, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideKeyBoard() {
        try {
            inputMethodManager.hideSoftInputFromWindow(pinview.getWindowToken(), 0);
            pinview.clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
