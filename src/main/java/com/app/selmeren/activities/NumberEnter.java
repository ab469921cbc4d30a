/*
 * Collects a country code and mobile number, validates them, then requests a one-time code and
 * opens OTPEnter to check it. A tap disables the button, checkNumberField validates, and
 * showLoader swaps the button for a progress bar while a request is running. The code comes either
 * from the backend SEND_OTP endpoint or from Firebase phone auth. Both routes end in
 * startOtherActivity, which launches OTPEnter for a result. onActivityResult passes a successful
 * result back to this screen's caller and closes, or restores the button so the user can retry.
 * The keyboard is shown on resume and hidden on pause or back.
 */
package com.app.selmeren.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.CommonUtils;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.hbb20.CountryCodePicker;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class NumberEnter extends AppCompatActivity implements View.OnClickListener {

    private CountryCodePicker etCountryCode;
    private EditText etMobileNumber;
    private CardView btnGetOtp;
    private ProgressBar progress_bar;
    private InputMethodManager inputMethodManager;
    private String strChangeCountryCode, strChangeMobileNumber;
    /**
     * Request code that onActivityResult uses to recognise the result coming back from OTPEnter.
     */
    private int OTP_VERIFICATION = 909;

    /**
     * Rebuilt on every Firebase request, so each verifyPhoneNumber call reports to callbacks that
     * captured that request's code and number.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCalBacks;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_enter);
        context = NumberEnter.this;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        Intent in = getIntent();
        // A caller that passes "ChangeNumber" gets both fields pre-filled with the existing
        // number. The views are looked up here because initializeViews only runs afterwards; it
        // fetches the same views again.
        if (in.hasExtra("ChangeNumber")) {
            strChangeMobileNumber = in.getStringExtra("ChangeNumber");
            strChangeCountryCode = in.getStringExtra("Change_Country_code");

            etCountryCode = findViewById(R.id.etCountryCode);
            etMobileNumber = findViewById(R.id.etMobileNumber);
            etMobileNumber.setFocusable(true);
            etMobileNumber.setText(strChangeMobileNumber);
            etCountryCode.setFullNumber(strChangeCountryCode);

        }
        // Needs setContentView to have run first. It also hides the progress bar and registers
        // this activity as the button's click listener.
        initializeViews();

    }

    private void initializeViews() {
        progress_bar = findViewById(R.id.progress_bar);
        progress_bar.setVisibility(View.GONE);
        etCountryCode = findViewById(R.id.etCountryCode);
        etMobileNumber = findViewById(R.id.etMobileNumber);
        etMobileNumber.setFocusable(true);
        btnGetOtp = findViewById(R.id.btnGetOtp);
        btnGetOtp.setOnClickListener(NumberEnter.this);
    }

    /**
     * Never returns null. An empty string comes back when READ_PHONE_STATE is not granted, when
     * the line number is null, or when any exception is thrown.
     */
    public String phoneNumber() {
        try {
            TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(NumberEnter.this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            if (tMgr.getLine1Number() != null) {
                return tMgr.getLine1Number();
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Strips the selected country code from the SIM number. For example, "+919876543210" with +91
     * selected becomes "9876543210". A number without "+" is only stripped when it is not exactly
     * 10 characters long.
     */
    private String getMyPhoneNumber() {
        String uPhoneNumber = phoneNumber();
        if (!TextUtils.isEmpty(uPhoneNumber)) {
            if (uPhoneNumber.contains("+")) {
                uPhoneNumber = uPhoneNumber.replace(etCountryCode.getSelectedCountryCodeWithPlus(), "");
            } else {
                if (uPhoneNumber.length() != 10) {
                    uPhoneNumber = uPhoneNumber.replace(etCountryCode.getSelectedCountryCode(), "");
                }
            }
            return uPhoneNumber;
        } else {
            return "";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGetOtp:
                // Disabled first so repeated taps cannot start a second request. Every validation
                // failure below re-enables it, and showLoader(false) re-enables it after a request
                // ends.
                btnGetOtp.setEnabled(false);

                checkNumberField(etCountryCode.getSelectedCountryCodeWithPlus(), etMobileNumber.getText().toString());
                break;
        }
    }

    private void checkNumberField(String strCode, String strNumber) {

        if (TextUtils.isEmpty(strCode)) {
            CommonUtils.showToast(context, "Select Country Code");
            btnGetOtp.setEnabled(true);

            return;
        } else if (!TextUtils.isEmpty(strCode) && strCode.length() < 2) {
            CommonUtils.showToast(context, "Select Valid Country Code");
            btnGetOtp.setEnabled(true);

            return;
        } else {
            if (TextUtils.isEmpty(strNumber)) {
                etMobileNumber.setError("Please Enter Mobile Number");
                btnGetOtp.setEnabled(true);

                return;
            } else {
                // Only +91 numbers get a length check, and they must be exactly 10 characters: 9
                // or 11 shows the error. Other countries pass with any non-empty number.
                if (strCode.equals("+91") || strCode.equals("91")) {
                    if ((etMobileNumber.length() <= 9 || etMobileNumber.length() > 10)) {
                        etMobileNumber.setError("Please Enter Valid Number");
                        btnGetOtp.setEnabled(true);

                        return;
                    }
                }
            }
        }
        // Hides the button until a response or callback calls showLoader(false) or moves on to
        // OTPEnter.
        showLoader(true);
        // Indian numbers get their OTP from the backend, all others through Firebase
        String countryCode = etCountryCode.getSelectedCountryCodeWithPlus();
        if (countryCode.equalsIgnoreCase("91") || countryCode.equalsIgnoreCase("+91")) {
            getOtpFromApi(strCode, strNumber);
        } else {
            getOtpFromFirebase(strCode, strNumber);
        }
    }

    /**
     * The false branch also re-enables the button that onClick disabled, so every error path only
     * needs this one call to recover.
     */
    private void showLoader(boolean flag) {
        if (flag) {
            progress_bar.setVisibility(View.VISIBLE);
            btnGetOtp.setVisibility(View.GONE);
        } else {
            progress_bar.setVisibility(View.GONE);
            btnGetOtp.setVisibility(View.VISIBLE);
            btnGetOtp.setEnabled(true);
        }
    }

    /**
     * Builds a body such as {"mobile":"+91 9876543210","sendSms":true}, with a space between code
     * and number. It encrypts the body and posts it as key/value data to SEND_OTP.
     */
    private void getOtpFromApi(final String countryCode, final String mobileNumber) {
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", countryCode.trim() + " " + mobileNumber);
            json.put("sendSms", true);

        } catch (JSONException e) {
            e.printStackTrace();
            showLoader(false);
        }
        String requestString = null;
        if (CommonUtils.isConnectionAvailable(context)) {
            try {
                requestString = Encryption.encrypt(json.toString());
            } catch (IOException e) {
                e.printStackTrace();
                showLoader(false);

            }
            // A status containing "success" in any case opens OTPEnter with the loader still
            // showing; onActivityResult restores it on cancel. The other outcomes show a toast and
            // call showLoader(false).
            WebServices.callPostAPI(context, Constants.SEND_OTP,
                    Encryption.getDataInKeyValuPair(requestString), false,
                    new WebServiceResponseListener() {
                        @Override
                        public void onSuccessResponse(JSONObject response) {
                            if (response != null) {
                                try {
                                    if (response.getString("status").toLowerCase().contains("success")) {
                                        startOtherActivity(countryCode, mobileNumber, "", "");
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
                        public void onFailResponseError(JSONObject error) {
                            CommonUtils.showToast(context, getString(R.string.somethingWentWrong));
                            showLoader(false);
                        }

                        @Override
                        public void onVolleyError(VolleyError error) {
                            // If showing the Volley error's own message throws, the generic
                            // message is shown instead. The loader is restored either way.
                            try {
                                CommonUtils.showToast(context, error.getLocalizedMessage());
                            } catch (Exception e) {
                                e.printStackTrace();
                                CommonUtils.showToast(context, getString(R.string.somethingWentWrong));
                            }
                            showLoader(false);
                        }

                        @Override
                        public void onNetworkError(String error) {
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
     * The full number is the code followed directly by the digits, e.g. "+44" + "7700900123".
     * Firebase gets a 110-second timeout and this activity as the callback host.
     */
    private void getOtpFromFirebase(final String countryCode, final String mobileNumber) {
        if (CommonUtils.isConnectionAvailable(context)) {
            mCalBacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                @Override
                public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {

                }

                @Override
                public void onVerificationFailed(@NonNull FirebaseException e) {
                    CommonUtils.showToast(context, getString(R.string.somethingWentWrong));
                    showLoader(false);
                }

                @Override
                public void onCodeSent(@NonNull String verificationId, @NonNull PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                    super.onCodeSent(verificationId, forceResendingToken);
                    Log.i("onCodeSent", "onCodeSent");
                    // The loader is restored before OTPEnter opens, so the button is already
                    // visible when the user returns.
                    showLoader(false);
                    // Passes the Firebase verificationId on to OTPEnter; the backend route passes
                    // an empty one.
                    startOtherActivity(countryCode, mobileNumber, "test", verificationId);


                }
            };
            try {
                String phoneNumber = countryCode + mobileNumber;
                PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 110, TimeUnit.SECONDS
                        , NumberEnter.this
                        , mCalBacks);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CommonUtils.showToast(context, getString(R.string.no_internet_connection));
            showLoader(false);
        }
    }

    /**
     * OTPEnter receives countryCode, mobileNumber and verificationId as extras. The result comes
     * back under the OTP_VERIFICATION request code.
     */
    private void startOtherActivity(String countryCode, String mobileNumber, String testOTP, String verificationId) {
        Intent mIntent = new Intent(NumberEnter.this, OTPEnter.class);
        mIntent.putExtra("countryCode", countryCode);
        mIntent.putExtra("mobileNumber", mobileNumber);
        mIntent.putExtra("verificationId", verificationId);
        startActivityForResult(mIntent, OTP_VERIFICATION);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On RESULT_OK, OTPEnter's data is forwarded unchanged to this screen's caller and this
        // screen closes. Any other result sets an empty result intent, shows a toast and brings
        // back the button while the screen stays open for another try.
        if (requestCode == OTP_VERIFICATION) {
            if (resultCode == RESULT_OK) {
                setResult(resultCode, data);
                finish();
            } else {
                setResult(resultCode, new Intent());
                CommonUtils.showToast(context, "Verification Cancelled");
                showLoader(false);
            }
        }

    }

    @Override
    public void onBackPressed() {
        hideKeyBoard();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // The focus request and SHOW_FORCED keyboard request run 500 ms later on the field's
        // message queue, not immediately.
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
            etMobileNumber.postDelayed(new Runnable() {
                @Override
                public void run() {
                    etMobileNumber.requestFocus();
                    inputMethodManager.showSoftInput(etMobileNumber, InputMethodManager.SHOW_FORCED);
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the number field's window token, then clears its focus. Exceptions are only logged.
     */
    private void hideKeyBoard() {
        try {
            inputMethodManager.hideSoftInputFromWindow(etMobileNumber.getWindowToken(), 0);
            etMobileNumber.clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
