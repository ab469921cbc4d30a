/*
 * Runs the sign-in screen: creation shows a consent dialog whose positive button asks for runtime
 * permissions, and links the terms and privacy texts to browser pages. Phone sign-in goes through
 * a READ_PHONE_STATE check to NumberEnter, and its result feeds checkIfUserExistsWithmobile; an
 * email route lets the user pick a device account and looks it up by email. Each lookup encrypts
 * its JSON body and posts it through WebServices. A known user's profile is copied into the
 * "user_details" preferences, the FCM token is sent, and the next screen is chosen: profile edit,
 * two-step verification, chat restore or main.
 */
package com.app.selmeren.activities;

import selmeren.models.User;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.ChatBackup.ChatBackupPage;
import com.app.selmeren.background.CheckSuperAdminJobService;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.customviews.ShimmerLayout;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.app.selmeren.utils.PhoneUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Request codes let onRequestPermissionsResult and onActivityResult tell which request an
     * answer belongs to, so they must stay distinct from each other within this activity.
     */
    private static final int RC_PERMISSION_GET_ACCOUNTS = 9002;
    private static final int RC_ALL_PERMISSIONS = 9003;
    private static final int RC_SMS_PERMISSIONS = 9004;
    private static final int RC_ACCOUNT_KIT_NEW = 9009;
    /**
     * Asked for in one batch after the consent dialog; the answer is handled under
     * RC_ALL_PERMISSIONS, where every entry must be granted.
     */
    private String[] permissions = new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * onRequestPermissionsResult reads only grantResults[0] for this request, so this array must
     * keep exactly one entry.
     */
    private String[] sms_permission = new String[]{Manifest.permission.READ_PHONE_STATE};
    private Context context;
    /**
     * Read once, when the activity instance is constructed, not when a request is sent.
     */
    private String gcm_fcm_token = FirebaseInstanceId.getInstance().getToken();
    private DatabaseHandler databaseHandler;
    /**
     * Private "user_details" file that every lookup result and placeholder value in this screen is
     * written to.
     */
    private SharedPreferences userPreferences;
    private String name, email, pic;
    private Tracker mTracker;
    ShimmerLayout shimmerLayout;
    private ImageView imgLogo;
    private Button txtcontinue;
    private TextView txtSelmeren, txtSelmerenPolicy;
    View view;
    /**
     * Set from the NumberEnter result in the form PhoneUtils.clubPhoneNumberAndCountryCode builds;
     * used as the stored email value when the device offers no email address.
     */
    String phoneNumberforemail;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // All setup runs in one try, so an exception part way leaves later fields null; the
        // handlers below and onDestroy rely on these fields.
        try {
            context = this;
            mTracker = CommonUtils.obtainTrackerObject(context);
            databaseHandler = DatabaseHandler.getInstance(context);
            userPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
            txtSelmeren = findViewById(R.id.txtSelmeren);
            txtcontinue = findViewById(R.id.txtcontinue);
            view = findViewById(R.id.viewLine);
            imgLogo = findViewById(R.id.imgLogo);
            txtSelmerenPolicy = findViewById(R.id.txtSelmerenPolicy);
            // The HTML font tags colour the text; these two views double as the terms and privacy
            // links wired below.
            txtSelmeren.setText(Html.fromHtml("<font color=#FFFFFF> Tap \"Agree and Continue\" to accept Mi selmeren </font> <br /> <font color='blue'>Terms of Service</font> <font color=#FFFFFF>and</font>"));
            txtSelmerenPolicy.setText(Html.fromHtml("<font color='blue'>Privacy Policy</font> ."));

            // The consent dialog appears each time onCreate runs, including after recreation; only
            // the positive button leads anywhere, and the negative one leaves the user on this
            // screen.
            AlertDialogUtils.showAlertDialogWithLogin(context, context.getString(R.string.login_confirmation), context.getString(R.string.continue_login), context.getString(R.string.not_now_login), new AlertDialogUtils.Listener() {
                @Override
                public void onPositiveButtonClick(DialogInterface dialog) {
                    requestPermission();
                }

                @Override
                public void onNegativeButtonClick(DialogInterface dialog) {
                }
            });

            shimmerLayout = findViewById(R.id.shimmer_layout);
            // Started here and stopped in onDestroy.
            shimmerLayout.startShimmerAnimation();

            txtSelmeren.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is four string resources joined: scheme, text after the scheme,
                    // host and path; only the path differs between the terms and privacy handlers.
                    String aritTnc = getString(R.string.group_invite_scheme) + getString(R.string.group_invite_scheme_post_data) + getString(R.string.group_invite_host_url) + getString(R.string.selmeren_tnc_path);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(aritTnc));
                    // startActivity would throw if no app handles ACTION_VIEW for this Uri, so a
                    // toast is shown instead.
                    if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
                        startActivity(browserIntent);
                    } else {
                        CommonUtils.showToast(context, context.getString(R.string.no_application_browser));
                    }
                }
            });
            txtSelmerenPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String aritTnc = getString(R.string.group_invite_scheme) + getString(R.string.group_invite_scheme_post_data) + getString(R.string.group_invite_host_url) + getString(R.string.selmeren_privacy_path);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(aritTnc));
                    if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
                        startActivity(browserIntent);
                    } else {
                        CommonUtils.showToast(context, context.getString(R.string.no_application_browser));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Wrapped in try because shimmerLayout is still null if onCreate failed before
            // assigning it.
            shimmerLayout.stopShimmerAnimation();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        super.onDestroy();
    }

    private void requestPermission() {
        // Below Android M permissions are granted at install, so nothing is requested; it is also
        // skipped when the helper returns no missing permissions.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (CommonUtils.getNonGrantedPermissions(context, permissions).size() > 0)) {
            requestPermissions(permissions, RC_ALL_PERMISSIONS);
        }
    }

    private void pickEmailFromDevice() {
        // Without GET_ACCOUNTS the method only asks and returns; onRequestPermissionsResult calls
        // it again on grant, and the list is built on that second pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.GET_ACCOUNTS},
                    RC_PERMISSION_GET_ACCOUNTS);
        } else {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();
            // A set drops duplicate names, for example the same address held by two account types;
            // HashSet order is not fixed, so the dialog order can vary.
            Set<String> emailSet = new HashSet<>();
            for (Account account : accounts) {
                // Only account names shaped like an email address are offered; a name such as a
                // bare username is left out.
                if (emailPattern.matcher(account.name).matches()) {
                    emailSet.add(account.name);
                }
            }
            final String[] emails = emailSet.toArray(new String[emailSet.size()]);
            AlertDialogUtils.showAlertDialogWithSingleChoiceListOptions(context, getString(R.string.select_email), emails, new AlertDialogUtils.OptionsListener() {
                @Override
                public void onOptionClick(DialogInterface dialog, int which) {
                    // which indexes the same array the dialog showed, so the position maps
                    // straight to the chosen address.
                    String email = emails[which];
                    // The chosen address is stored before the lookup; a successful lookup
                    // overwrites it with the server's value.
                    saveDetailsInPreferences(null, email, null, null);
                    checkIfUserExists(email);
                }
            });
        }
    }

    private void checkIfUSerWantToLogoutFromOtherDevices(final String phoneNumberString) {
        String url = Constants.CHECK_ANOTHER_DEVICE_LOGGED_IN;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", phoneNumberString);
            jsonObject.put("gcm", gcm_fcm_token);
            jsonObject.put("deviceID", CommonUtils.getUniqueDeviceId(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String encryptedString = null;
        try {
            encryptedString = Encryption.encrypt(jsonObject.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(encryptedString), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        checkIfUserExistsWithmobile(phoneNumberString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailResponseError(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (status.equals("fail")) {
                        String reason = jsonObject.getString("reason");
                        AlertDialogUtils.showNonCancelableCustomAlertDialogWithTwoButtons(context, context.getString(R.string.app_name), reason, "Yes", "No", new AlertDialogUtils.Listener() {
                            @Override
                            public void onPositiveButtonClick(DialogInterface dialog) {
                                checkIfUserExistsWithmobile(phoneNumberString);
                            }

                            @Override
                            public void onNegativeButtonClick(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                volleyError.printStackTrace();
            }

            @Override
            public void onNetworkError(String network) {
                CommonUtils.showErrorAlertDialog(context, network);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result arrives when the request is interrupted; returning here keeps the later
        // grantResults[0] read from going out of bounds.
        if ((grantResults.length == 0)) {
            return;
        }
        // A single denial among the batch shows the denied dialog; a full grant does nothing more
        // here, and sign-in continues from the phone button.
        if (requestCode == RC_ALL_PERMISSIONS) {
            boolean granted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (!granted) {
                CommonUtils.showPermissionsDeniedDialog(context);
            }
        }
        if (requestCode == RC_PERMISSION_GET_ACCOUNTS) {
            // permissions and grantResults are parallel arrays, so index i pairs a permission with
            // its result.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (permission.equals(Manifest.permission.GET_ACCOUNTS)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        try {
                            pickEmailFromDevice();//Pick Email ID from Device
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.setErrorMessage(e.toString());
                        }
                    }
                }
            }
        }
        if (requestCode == RC_SMS_PERMISSIONS) {
            // Only the first result is checked because sms_permission holds one permission.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                CommonUtils.showPermissionsDeniedDialog(context);
            } else {
                try {
                    goToNumberVerification();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }
        }
    }

    public void onNumberMobileVerification(View view) {
        // On M and above a missing READ_PHONE_STATE is requested, and the RC_SMS_PERMISSIONS
        // branch of onRequestPermissionsResult continues to number entry on grant; below M the
        // view argument is unused and entry opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    goToNumberVerification();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            } else {
                requestPermissions(sms_permission, RC_SMS_PERMISSIONS);
            }
        } else {
            try {
                goToNumberVerification();
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }
    }

    private void goToNumberVerification() {
        //This is custom number verification.
        Intent intent = new Intent(LoginActivity.this, NumberEnter.class);
        // The entered number comes back to onActivityResult under RC_ACCOUNT_KIT_NEW.
        startActivityForResult(intent, RC_ACCOUNT_KIT_NEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With null data nothing happens, not even the cancel toast, since that branch is nested
        // inside this check.
        if (data != null) {

            if (requestCode == RC_ACCOUNT_KIT_NEW) {
                if (resultCode == RESULT_OK) {
                    // Once a number comes back the consent texts and divider are hidden for the
                    // rest of the flow.
                    txtSelmeren.setVisibility(View.GONE);
                    txtSelmerenPolicy.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                    try {
                        // If the result has no extras, getExtras() is null and the exception is
                        // only logged, with no lookup sent.
                        String countryCode = data.getExtras().getString("countryCode");
                        String mobileNumber = data.getExtras().getString("mobileNumber");
                        saveDetailsInPreferences(null, null, null, mobileNumber);
                        // The lookup gets country code and number joined by one space, e.g. "+1"
                        // and "5550100" give "+1 5550100", while phoneNumberforemail holds the
                        // form PhoneUtils builds from the same text.
                        checkIfUserExistsWithmobile(countryCode + " " + mobileNumber);
                        phoneNumberforemail = PhoneUtils.clubPhoneNumberAndCountryCode(countryCode + " " + mobileNumber);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    CommonUtils.showToast(context, "Login Cancelled");
                }
            }
        }
    }

    /**
     * Only name, email and pic are written, each only when non-null, so passing null leaves the
     * stored value as it was; apply saves in the background.
     */
    private void saveDetailsInPreferences(String name, String email, String pic, String phoneNumberString) {
        SharedPreferences.Editor editor = userPreferences.edit();
        if (name != null) {
            editor.putString("pref_user_name", name);
        }
        if (email != null) {
            editor.putString("pref_user_email", email);
        }
        if (pic != null) {
            editor.putString("pref_user_pic", pic);
        }
        editor.apply();
    }

    /**
     * The continue button is hidden and the logo shown while the request runs; each failure
     * callback restores them, and every navigation branch finishes the activity.
     */
    private void checkIfUserExistsWithmobile(final String phoneNumberString) {
        txtcontinue.setVisibility(View.GONE);
        imgLogo.setVisibility(View.VISIBLE);
        String url = Constants.USER_GET_MOBILE;
        List<HashMap<String, String>> dataMap = new ArrayList<>();
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("mobile", phoneNumberString);
        dataMap.add(parameters);
        // The body is JSON built from a one-item list holding the "mobile" entry; it is encrypted,
        // then wrapped as a key-value pair for the POST.
        String dataToBeSend = CommonUtils.getJsonData(dataMap);
        String encryptedString = null;
        try {
            encryptedString = Encryption.encrypt(dataToBeSend);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(encryptedString), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                try {
                    // The shared static group list is emptied before any other user's data can be
                    // loaded.
                    Constants.LIST_GROUPITEMS.clear();
                    // The data array is read before status, so a reply without it throws, and the
                    // catch only logs it, with no navigation.
                    JSONObject dataObject = jsonObject.getJSONArray("data").getJSONObject(0);
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        User user = GsonUtils.getInstance().fromJson(dataObject.toString(), User.class);
                        // Copies the server profile into preferences, marks the user logged in and
                        // resets the first-run flags that later screens read.
                        SharedPreferences.Editor editor = userPreferences.edit();
                        editor.putLong("pref_user_id", user.getUserID());
                        editor.putString("pref_user_email", user.getEmail());
                        editor.putString("pref_user_name", user.getName());
                        editor.putString("pref_user_pic", user.getPic());
                        editor.putString("pref_user_bio", user.getBio());
                        editor.putString("pref_user_mobile", user.getPhone());
                        editor.putString("pref_user_gender", user.getGender());
                        editor.putLong("pref_user_birth_date", user.getDob());
                        editor.putBoolean("pref_is_logged_in", true);
                        editor.putString("pref_user_location", user.getPlace());
                        editor.putString("pref_user_login_type", user.getLoginType());
                        editor.putBoolean(Constants.IS_FIRST_TIME_CHECKED_FOR_BROADCAST_TABLE, false);
                        editor.putBoolean("first_time", true);
                        editor.putBoolean("pref_start_chat_first_time", false);
                        editor.putBoolean("is_latest_chats_availble", true);
                        editor.putString("pref_my_referral_code", user.getReferralCode());
                        editor.putBoolean("pref_user_is_two_setp_verification", user.isIs2StepVerificationEnabled());
                        editor.apply();
                        // Runs after apply; apply updates the in-memory values at once, so the
                        // token step already sees the new pref_user_id.
                        sendFcmTokenToServer();
                        CommonUtils.subscribeTopicFirebase("813801829");//Enabling Topic

                        // Queues the background job with the server email, which may still be null
                        // or empty here.
                        Intent intent = new Intent(context, CheckSuperAdminJobService.class);
                        intent.putExtra(Constants.USER_EMAIL, user.getEmail());
                        CheckSuperAdminJobService.enqueueWork(context, intent);
                        // When the server has no email, one is filled from the device or, failing
                        // that, from phoneNumberforemail, placeholder birth date and location are
                        // stored, and profile edit opens with the neweditfrom_profile flag.
                        if (user.getEmail() == null || user.getEmail().isEmpty()) {
                            SharedPreferences.Editor loginInfo = userPreferences.edit();
                            String email_address = CommonUtils.getUserEmailAddress(context);
                            if (email_address == null || email_address.isEmpty()) {
                                loginInfo.putString("pref_user_email", phoneNumberforemail);
                            } else {
                                loginInfo.putString("pref_user_email", email_address);
                            }
                            loginInfo.putLong("pref_user_birth_date", 11199947L);
                            loginInfo.putString("pref_user_location", "mumbai");
                            loginInfo.apply();
                            Intent intents = new Intent(context, EditProfileActivity.class);
                            intents.putExtra("neweditfrom_profile", true);
                            startActivity(intents);
                            finish();
                        } else {
                            // Users with an email go to two-step verification when the server
                            // reports it enabled, otherwise to the chat backup page in restore
                            // mode.
                            if (user.isIs2StepVerificationEnabled()) {
                                Intent stepVerification = new Intent(LoginActivity.this, VerifyTwoStepActivity.class);
                                startActivity(stepVerification);
                                finish();
                            } else {
                                startActivity(
                                        new Intent(context, ChatBackupPage.class).putExtra("isBackupOrRestoreActivity", "driveRestoreActivity")
                                );
                                finish();
                            }
                        }
                    } else if (status.equalsIgnoreCase("fail")) {
                        SharedPreferences.Editor loginInfo = userPreferences.edit();
                        loginInfo.putBoolean("pref_is_phone_verified", true);
                        String email_address = CommonUtils.getUserEmailAddress(context);
                        if (email_address == null || email_address.isEmpty()) {
                            loginInfo.putString("pref_user_email", phoneNumberforemail);
                        } else {
                            loginInfo.putString("pref_user_email", email_address);
                        }
                        loginInfo.putLong("pref_user_birth_date", 1119947L);
                        loginInfo.putString("pref_user_location", "mumbai");
                        loginInfo.putBoolean("first_time", true);
                        loginInfo.apply();
                        Intent intent = new Intent(LoginActivity.this, EditProfileActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }

            @Override
            public void onFailResponseError(JSONObject jsonObject) {
                try {
                    // The editor wipes every preference, the group list and the local database
                    // before the fresh registration values are written.
                    SharedPreferences.Editor loginInfo = userPreferences.edit();
                    try {

                        loginInfo.clear();
                        // This first apply commits the clear on its own, so the puts below, made
                        // on the same editor and applied later, survive it.
                        loginInfo.apply();
                        Constants.LIST_GROUPITEMS.clear();
                        databaseHandler.deleteDatabase(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }
                    txtcontinue.setVisibility(View.VISIBLE);
                    imgLogo.setVisibility(View.GONE);
                    loginInfo.putBoolean("pref_is_phone_verified", true);
                    String email_address = CommonUtils.getUserEmailAddress(context);
                    if (email_address == null || email_address.isEmpty()) {
                        loginInfo.putString("pref_user_email", phoneNumberforemail);
                    } else {
                        loginInfo.putString("pref_user_email", email_address);
                    }
                    loginInfo.putLong("pref_user_birth_date", 1119947L);
                    loginInfo.putString("pref_user_location", "mumbai");
                    // Stores the mobile as passed in, with the space between code and number,
                    // whereas the success path stores the server's phone value.
                    loginInfo.putString("pref_user_mobile", phoneNumberString);
                    loginInfo.putBoolean("first_time", true);
                    loginInfo.apply();
                    Intent intent = new Intent(LoginActivity.this, EditProfileActivity.class);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                volleyError.printStackTrace();
                // Transport and network errors only restore the button and logo, so the user can
                // start the lookup again.
                txtcontinue.setVisibility(View.VISIBLE);
                imgLogo.setVisibility(View.GONE);
            }

            @Override
            public void onNetworkError(String network) {
                CommonUtils.showErrorAlertDialog(context, network);
                txtcontinue.setVisibility(View.VISIBLE);
                imgLogo.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same encrypted POST as the mobile lookup, but keyed by email, and a success reply carries
     * data as an object rather than an array.
     */
    private void checkIfUserExists(String email) {
            List<HashMap<String, String>> dataMap = new ArrayList<>();
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("email", email);
            dataMap.add(parameters);
            String dataToBeSend = CommonUtils.getJsonData(dataMap);
            String encryptedString = null;
            try {
                encryptedString = Encryption.encrypt(dataToBeSend);
            } catch (IOException e) {
                e.printStackTrace();
            }
            WebServices.callPostAPI(context, "https://server.messaging.example:8443/snais/user/getByEmail", Encryption.getDataInKeyValuPair(encryptedString), true, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject jsonObject) {
                    try {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        User user = GsonUtils.getInstance().fromJson(dataObject.toString(), User.class);
                        SharedPreferences.Editor editor = userPreferences.edit();
                        editor.putLong("pref_user_id", user.getUserID());
                        editor.putString("pref_user_email", user.getEmail());
                        editor.putString("pref_user_name", user.getName());
                        editor.putString("pref_user_pic", user.getPic());
                        editor.putString("pref_user_bio", user.getBio());
                        editor.putString("pref_user_mobile", user.getPhone());
                        editor.putString("pref_user_gender", user.getGender());
                        editor.putLong("pref_user_birth_date", user.getDob());
                        editor.putBoolean("pref_is_logged_in", true);
                        editor.putString("pref_user_location", user.getPlace());
                        editor.apply();
                        // finish() does not stop this method, so the topic subscription, job
                        // queueing and token send below still run after MainActivity starts.
                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                        finish();
                        // Subscribes to a fixed topic, as the mobile path does.
                        CommonUtils.subscribeTopicFirebase("813801829");//Enabling Topic
                        Intent intents = new Intent(context, CheckSuperAdminJobService.class);
                        intents.putExtra(Constants.USER_EMAIL, user.getEmail());
                        CheckSuperAdminJobService.enqueueWork(context, intents);
                        sendFcmTokenToServer();
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }
                }

                @Override
                public void onFailResponseError(JSONObject jsonObject) {
                    try {
                        // Any fail reply, such as an email with no account, falls back to phone
                        // number entry.
                        goToNumberVerification();
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }
                }

                @Override
                public void onVolleyError(VolleyError volleyError) {
                    volleyError.printStackTrace();
                }

                @Override
                public void onNetworkError(String network) {
                    CommonUtils.showErrorAlertDialog(context, network);
                }
            });

    }

    private void sendFcmTokenToServer() {
        // Builds a User holding only the device id and the stored user id; the default of -1 means
        // no id is stored, so nothing is sent.
        User user = new User();
        try {
            user.setDeviceID(CommonUtils.getUniqueDeviceId(context));
            user.setUserID(userPreferences.getLong("pref_user_id", -1));
            if (user.getUserID() != -1) {
                CommonUtils.updateUserGCM(user, context, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

    }

    @Override
    protected void onResume() {
        // Reports the screen name to analytics each time the activity comes to the foreground;
        // context is this activity, so its simple class name is sent.
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
        super.onResume();
    }
}
