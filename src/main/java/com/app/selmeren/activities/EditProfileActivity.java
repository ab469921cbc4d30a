/*
 * Lets a user create or edit their profile. Form fields are filled from the "user_details" shared
 * preferences and checked on save. The values are packed into a User, encrypted and posted to
 * either the edit endpoint or the create endpoint, and the user the server returns is written back
 * to the same preferences. A new picture goes from camera or gallery to the cropper, is copied
 * into the file held in appFolder, and its resized copies are uploaded through UploadFileToAWS;
 * the upload callbacks set userPicUrl1, which the next save sends. Location comes from the Places
 * autocomplete screen or from a chain of permission check, GPS settings check, last known location
 * and reverse geocoding. The birth date is held both as selectedBirthDate and as three spinner
 * positions; the date picker and onCreate set both, and save recomputes the millis from the
 * spinners.
 */
package com.app.selmeren.activities;

import selmeren.models.User;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.awsmanager.UploadFileToAWS;
import com.app.selmeren.background.CheckSuperAdminJobService;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.FileUtils;
import com.app.selmeren.utils.GsonUtils;
import com.app.selmeren.utils.PhoneUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.i18n.phonenumbers.NumberParseException;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click, spinner, upload and Google API connection listener, so the shared
 * callbacks below branch on the view id, the spinner id or the request code to tell their sources
 * apart.
 */
public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener,
        UploadFileToAWS.Listener,
        AdapterView.OnItemSelectedListener, GoogleApiClient.ConnectionCallbacks {
    /**
     * Request codes for permission and activity results. onRequestPermissionsResult and
     * onActivityResult route on these values, so two flows given the same value would land in the
     * same branch.
     */
    private static final int RC_PERMISSION_GET_ACCOUNTS = 9002;
    private static final int RC_ALL_PERMISSIONS = 9003;
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_SMS_PERMISSIONS = 9004;
    private static final int PERMISSION_WRITE_STORAGE_REQUEST_CODE = 1003;
    /**
     * Camera, gallery and place-autocomplete codes are matched in onActivityResult. The literal 1
     * used for the location-settings dialog is handled there as a separate code.
     */
    private static int CAMERA_PICKER_REQUEST_CODE = 1001;
    private static int GALLERY_PICKER_REQUEST_CODE = 1002;
    private static int RC_PLACE_AUTOCOMPLETE = 1004;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    /**
     * Holds the current picture file, not a folder. createImageFileInInternalStorage and the
     * external-login download both assign it. It is then read as the camera output, the crop
     * source, the target the cropped image is copied into, and the source of the upload copies.
     */
    private File appFolder;
    private SharedPreferences userPreferences;
    private DatabaseHandler databaseHandler;
    private AppCompatButton btnSave;
    private EditText edtTxtUserName, edtTxtDateOfBirth, edtTxtEmail, edtTxtWebUrl;
    private AutoCompleteTextView edtTxtLocation;
    private RadioGroup radioGroupGender, radioGroupPublicProfile;
    private CircularImageView imgUserPic, imgCameraPic;
    private String[] yearsArray, monthsArray, daysArray, industryArray;
    private Context context;
    /**
     * Shown while picture uploads are running and dismissed once every expected upload has
     * reported completion, or on the first upload error.
     */
    private ProgressDialog progressDialog;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private Location mLastKnownLocation;

    private String pic;

    private String imageFileName;
    private Tracker mTracker;
    /**
     * Read from "pref_user_id" with a default of -1. It is sent as the userID by removePhoto and
     * by both edit routes of the save.
     */
    private long myUserId;

    private String name;
    private String email;
    private Spinner spinnerDays, spinnerMonths, spinnerYears, spinnertypeIndustry;
    private int positions;
    /**
     * Taken from the "from_profile" intent extra. It routes the save to the edit endpoint, turns
     * on web URL validation and the industry bio, and makes onResume/onStop call the open/close
     * app APIs.
     */
    private boolean isFromProfile;
    /**
     * The picture URL sent on save. It starts from "pref_user_pic", becomes the thumbnail URL
     * after an upload, becomes the default picture URL after removal, and falls back to that
     * default on save when empty.
     */
    private String userPicUrl1 = "";

    /**
     * Stored as "<industry>#<description>" and split again in onCreate to set the industry spinner
     * and description field.
     */
    private String user_bio = "";
    /**
     * Despite its name, this holds the web URL: onCreate shows it in edtTxtWebUrl, and save stores
     * the URL field through setLoginType.
     */
    private String user_logintype = "";

    private static final int CAMERA_PERMISSION_REQUEST_CODE = 4183;
    /**
     * Expected and finished upload counts. onUploadComplete compares them to know when the last
     * copy is done, then resets both to 0 for the next picture.
     */
    private int uploadFilesCount = 0;
    private int uploadCompleteFilesCount = 0;
    private LinearLayout layoutPromoCode;

    private EditText etPromoCodeEntered, edAbout;
    /**
     * Taken from the "neweditfrom_profile" extra. It also routes the save to the edit endpoint,
     * and a successful save then restarts MainActivity with a cleared task.
     */
    private boolean iseditnewFromProfile;
    private static int ABOUT_STATUS = 1;
    public static final int PROFILE_STATUS_REQUEST_CODE = 9090;
    /**
     * Birth date in UTC millis; 0 means no date is known. The date picker opens on this value.
     */
    private long selectedBirthDate = 0;

    EditText edtTxtIndustryDesc;
    TextView txtindustryDescLength, txtProfileTypeText;

    LinearLayout linDatebirth, loginLinear, orviewLinear;
    LinearLayout linIndustry;
    LinearLayout linedtTxtWebUrl, linedtTxtIndustryDesc, linedtTxtEmail, linedtTxtLocation;

    String fcmToken;
    TextView txtProfilePicPlease;
    TextView username_txt_counter;

    /**
     * Permissions asked for together at startup, after the user accepts the confirmation dialog in
     * requestPermission.
     */
    private String[] permissions = {
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    private String[] sms_permission = {
            Manifest.permission.READ_SMS
    };
    /**
     * Set once a crop result comes back. While true, pressing back asks whether to save, and an
     * empty location on save falls back to the stored one instead of showing an error.
     */
    private boolean imgUserPicChanged = false;


    TextView txturlDescLength;
    /**
     * Runs when a date is picked. It stores the date as millis, shows it as text and moves the
     * three spinners to match, so the text, the millis and the spinner positions agree.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            long milliSeconds = calendar.getTimeInMillis();
            // Rounds down to a multiple of Constants.TWENTY_FOUR_HOURS_IN_MILLIS and adds one
            // millisecond. Taking that constant as one day, 2 Jan 1970 at 10:00 UTC is 122,400,000
            // ms; subtracting the 36,000,000 remainder and adding 1 gives 86,400,001.
            selectedBirthDate = milliSeconds - milliSeconds % Constants.TWENTY_FOUR_HOURS_IN_MILLIS + 1;
            edtTxtDateOfBirth.setText(CommonUtils.getBirthDateDDMMYYYY(selectedBirthDate));
            // Position 0 of each spinner is a placeholder. The day sits at its own number, the
            // month at monthOfYear + 1 because Calendar months start at 0, and the year at year −
            // Constants.startYear + 1.
            spinnerDays.setSelection(dayOfMonth);
            spinnerMonths.setSelection(monthOfYear + 1);
            spinnerYears.setSelection(year - Constants.startYear + 1);
        }
    };
    /**
     * Built in setToolBar and installed on the text fields in initializeAllFindViewBtId.
     * setToolBar must therefore run first, or the filter arrays would hold null.
     */
    InputFilter EMOJI_FILTER;

    /**
     * Builds the screen in a fixed order: toolbar and filter, view lookup, preference reads,
     * spinner adapters, then values that depend on those adapters. It starts the permission and
     * location requests last. Any exception is logged and the screen stays as far as it got.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile1);
        try {
            context = this;
            mTracker = CommonUtils.obtainTrackerObject(context);
            // This order matters: setToolBar creates EMOJI_FILTER, and the next call attaches that
            // filter to the name, industry and URL fields.
            setToolBar();
            initializeAllFindViewBtId();

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.loading));
            databaseHandler = DatabaseHandler.getInstance(context);
            userPreferences = getSharedPreferences("user_details", MODE_PRIVATE);

            isFromProfile = getIntent().getBooleanExtra("from_profile", false);
            // The push token is kept for createUser, which sends it in place of the stored
            // "pref_user_fcm" value.
            fcmToken = FirebaseInstanceId.getInstance().getToken();

            try {
                myUserId = userPreferences.getLong("pref_user_id", -1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                iseditnewFromProfile = getIntent().getBooleanExtra("neweditfrom_profile", false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            edtTxtUserName.setText(userPreferences.getString("pref_user_name", ""));
            edAbout.setText(userPreferences.getString("pref_user_about", ""));
            edtTxtEmail.setText(userPreferences.getString("pref_user_email", ""));
            edtTxtLocation.setText(userPreferences.getString("pref_user_location", ""));
            long birthDate = userPreferences.getLong("pref_user_birth_date", 0);
            String gender = userPreferences.getString("pref_user_gender", "");
            boolean isMyPublic = userPreferences.getBoolean("pref_user_is_profile_public", false);
            userPicUrl1 = userPreferences.getString("pref_user_pic", "");

            // With no stored status text, the about field shows "Available", and that text is sent
            // as the profile status unless the user changes it.
            if ((userPreferences.getString("pref_user_about", "")).equals("")) {
                edAbout.setText("Available");
            }

            // The about text is edited in ProfileAboutActivity. Its "MESSAGE" result comes back in
            // onActivityResult under PROFILE_STATUS_REQUEST_CODE.
            edAbout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(EditProfileActivity.this, ProfileAboutActivity.class);
                    startActivityForResult(myIntent, PROFILE_STATUS_REQUEST_CODE);
                }
            });


            yearsArray = CommonUtils.getYearsArray();
            monthsArray = CommonUtils.getMonthsArray();
            // The first day list is built with month and year 0. onItemSelected rebuilds it once a
            // month or year is chosen.
            daysArray = CommonUtils.getDaysArray(0, 0);
            industryArray = CommonUtils.getIndustryArray();

            ArrayAdapter<String> daysAdapter = new ArrayAdapter<>(this, R.layout.desired_spinner_item_list, daysArray);
            ArrayAdapter<String> monthsAdapter = new ArrayAdapter<>(this, R.layout.desired_spinner_item_list, monthsArray);
            ArrayAdapter<String> yearsAdapter = new ArrayAdapter<>(this, R.layout.desired_spinner_item_list, yearsArray);
            ArrayAdapter<String> industryAdapter = new ArrayAdapter<>(this, R.layout.desired_spinner_item_list, industryArray);


            spinnerDays.setAdapter(daysAdapter);
            spinnerMonths.setAdapter(monthsAdapter);
            spinnerYears.setAdapter(yearsAdapter);
            spinnertypeIndustry.setAdapter(industryAdapter);

            // A stored birth date of 0 leaves all three spinners on their placeholder, so save
            // stops with the birth-date error until a date is chosen.
            if (birthDate != 0) {
                selectedBirthDate = birthDate;
                edtTxtDateOfBirth.setText(CommonUtils.getBirthDateDDMMYYYY(selectedBirthDate));
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calendar.setTimeInMillis(selectedBirthDate);
                // Example: 15 March in UTC gives day position 15 and month position 2 + 1 = 3.
                // Calendar.DATE is the same field as DAY_OF_MONTH.
                spinnerDays.setSelection(calendar.get(Calendar.DATE));
                spinnerMonths.setSelection(calendar.get(Calendar.MONTH) + 1);
                spinnerYears.setSelection(calendar.get(Calendar.YEAR) - Constants.startYear + 1);
            }

            // Any stored gender other than "male", including an empty one, checks the female
            // button.
            if (gender.equals("male")) {
                radioGroupGender.check(R.id.radioBtnMale);
            } else {
                radioGroupGender.check(R.id.radioBtnFemale);
            }

            boolean forcePublic = getIntent().getBooleanExtra("forcePublic", false);
            // The "forcePublic" extra overrides the stored flag; without it, the stored
            // "pref_user_is_profile_public" value decides.
            radioGroupPublicProfile.check(forcePublic ? R.id.radioBtnPublic : isMyPublic ? R.id.radioBtnPublic : R.id.radioBtnPrivate);
            // The default picture URL shows the "please add a picture" hint. NO_CACHE on both
            // policies makes Picasso fetch again, so a new image under the same URL is not shown
            // stale.
            if (!userPicUrl1.equals("")) {
                if (userPicUrl1.contains("https://s3.ap-south-1.amazonaws.com/airitdata/default/ic_default_profile_pic.png")) {
                    txtProfilePicPlease.setVisibility(View.VISIBLE);
                } else {
                    txtProfilePicPlease.setVisibility(View.GONE);
                }
                Picasso.get().load(userPicUrl1).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(imgUserPic);
            }
            // The promo layout is hidden on both branches; only the two edit flows also clear the
            // promo text.
            if (isFromProfile || iseditnewFromProfile) {
                layoutPromoCode.setVisibility(View.GONE);
                etPromoCodeEntered.setText("");
            } else {
                layoutPromoCode.setVisibility(View.GONE);
            }
            try {
                // Clears the email field when the part before '@' is all digits, so such a value
                // is not shown as the user's email.
                checkForValidEmail();

                // A stored location equal, ignoring case, to the fixed fallback city set by the
                // location code below is cleared. Save then asks for a location unless the picture
                // has changed.
                String mumbaiText = edtTxtLocation.getText().toString().trim();
                if (mumbaiText.equalsIgnoreCase("mumbai")) {
                    edtTxtLocation.setText("");
                }
                user_logintype = userPreferences.getString("pref_user_login_type", "");
                user_bio = userPreferences.getString("pref_user_bio", "");
                if (!user_logintype.equals("")) {
                    edtTxtWebUrl.setText(user_logintype);
                }
                if (!user_bio.equals("")) {
                    // Example: "Finance#Loans" gives first "Finance" and last "Loans". With no
                    // '#', bio[1] throws, the catch logs it, and the description field is set with
                    // null.
                    String bio[] = user_bio.split("#");
                    String first = bio[0];
                    String last = null;
                    try {
                        last = bio[1];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    // CommonUtils.indexOfStringweb maps the stored industry name to its spinner
                    // position.
                    int myindex = CommonUtils.indexOfStringweb(first);
                    spinnertypeIndustry.setSelection(myindex);
                    edtTxtIndustryDesc.setText(last);
                }
                // Sets every optional section's visibility on each start; onDestroy sets the
                // opposite values for these views.
                loginLinear.setVisibility(View.GONE);
                orviewLinear.setVisibility(View.GONE);
                edtTxtEmail.setEnabled(true);


                linDatebirth.setVisibility(View.VISIBLE);
                radioGroupGender.setVisibility(View.VISIBLE);
                linedtTxtLocation.setVisibility(View.VISIBLE);

                linedtTxtIndustryDesc.setVisibility(View.VISIBLE);
                txtindustryDescLength.setVisibility(View.VISIBLE);
                linIndustry.setVisibility(View.VISIBLE);
                linedtTxtWebUrl.setVisibility(View.VISIBLE);
                txturlDescLength.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each watcher redraws a length counter from the current text length. The length
            // filters set in initializeAllFindViewBtId cap these fields at 100, 100 and 30
            // characters.
            edtTxtWebUrl.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    txturlDescLength.setText(String.format(getString(R.string.group_short_desc_length), s.length()));
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            edtTxtIndustryDesc.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    txtindustryDescLength.setText(String.format(getString(R.string.group_short_desc_length), s.length()));
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            edtTxtUserName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    username_txt_counter.setText(String.format(getString(R.string.user_name_length), s.length()));
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // The location client must exist before getLocationPermission, because that call can
            // reach pickCurrentPlace right away when permission is already granted.
            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

            requestPermission();
            getLocationPermission();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Sets up the toolbar (back arrow routes through onBackPressed, so the unsaved-picture prompt
     * applies) and creates EMOJI_FILTER for the text fields.
     */
    private void setToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(getString(R.string.profile));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Rejects input containing surrogate pairs or other symbols (emoji)
        EMOJI_FILTER = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // Checks each inserted char. Returning "" drops the whole inserted chunk, so
                // pasting a sentence that holds one emoji inserts nothing; returning null keeps
                // the input unchanged.
                for (int index = start; index < end; index++) {

                    int type = Character.getType(source.charAt(index));

                    if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                        return "";
                    }
                }

                return null;
            }
        };
    }


    /**
     * Asks the server to clear the user's picture, sending {"userID": myUserId} as encrypted form
     * data. On success only the on-screen image and userPicUrl1 change; the stored preference
     * changes at the next save.
     */
    private void removePhoto() {
        String url = Constants.REMOVE_PROFILE_PHOTO;

        List<HashMap<String, String>> formData = new ArrayList<>();
        HashMap<String, String> fields;

        fields = new HashMap<>();
        fields.put("userID", String.valueOf(myUserId));
        formData.add(fields);

        String requestedData = CommonUtils.getJsonData(formData);
        String encryptedData = null;
        try {
            encryptedData = Encryption.encrypt(requestedData);
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(encryptedData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    // Only an explicit "success" status switches the view to the default picture.
                    // A fail response is ignored, and Volley or network errors show a toast.
                    if (response.has("status") && response.get("status").equals("success")) {
                        userPicUrl1 = "https://s3.ap-south-1.amazonaws.com/airitdata/default/ic_default_profile_pic.png";
                        Picasso.get().load(userPicUrl1).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(imgUserPic);
                        if (response.has("data")) {
                            JSONArray array = response.getJSONArray("data");
                            int lengt = array.length();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                Toast.makeText(context, "" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailResponseError(JSONObject response) {

            }

            @Override
            public void onNetworkError(String errorMessage) {
                Toast.makeText(context, "" + errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Looks up every view, attaches the length and emoji filters, and registers this activity as
     * the listener for the spinners, the save button, the date, location and picture views. It
     * must run after setToolBar and before any code in onCreate touches these fields.
     */
    private void initializeAllFindViewBtId() {
        edtTxtUserName = findViewById(R.id.edtTxtUserName);
        // Names are capped at 30 characters, matching the counter updated by the name watcher in
        // onCreate.
        edtTxtUserName.setFilters(new InputFilter[]{EMOJI_FILTER,
                new InputFilter.LengthFilter(30)});
        txtProfilePicPlease = findViewById(R.id.txtProfilePicPlease);
        username_txt_counter = findViewById(R.id.username_txt_counter);
        loginLinear = findViewById(R.id.loginLinear);
        orviewLinear = findViewById(R.id.orviewLinear);
        edAbout = findViewById(R.id.edAbout);
        linedtTxtEmail = findViewById(R.id.linedtTxtEmail);
        linedtTxtWebUrl = findViewById(R.id.linedtTxtWebUrl);
        linedtTxtIndustryDesc = findViewById(R.id.linedtTxtIndustryDesc);
        linedtTxtLocation = findViewById(R.id.linedtTxtLocation);
        linDatebirth = findViewById(R.id.linDatebirth);

        loginLinear.setVisibility(View.GONE);
        orviewLinear.setVisibility(View.GONE);
        linIndustry = findViewById(R.id.linIndustry);

        layoutPromoCode = findViewById(R.id.layoutPromoCode);
        etPromoCodeEntered = findViewById(R.id.etPromoCodeEntered);

        edtTxtIndustryDesc = findViewById(R.id.edtTxtIndustryDesc);
        txtindustryDescLength = findViewById(R.id.txtindustryDescLength);
        txtProfileTypeText = findViewById(R.id.txtProfileTypeText);
        // Industry description and web URL are each capped at 100 characters.
        edtTxtIndustryDesc.setFilters(new InputFilter[]{EMOJI_FILTER, new InputFilter.LengthFilter(100)});
        edtTxtWebUrl = findViewById(R.id.edtTxtWebUrl);
        txturlDescLength = findViewById(R.id.txturlDescLength);
        edtTxtWebUrl.setFilters(new InputFilter[]{EMOJI_FILTER, new InputFilter.LengthFilter(100)});


        edtTxtDateOfBirth = findViewById(R.id.edtTxtDateOfBirth);
        edtTxtEmail = findViewById(R.id.edtTxtEmail);
        edtTxtLocation = findViewById(R.id.edtTxtLocation);
        radioGroupGender = findViewById(R.id.radioGroupGender);
        radioGroupPublicProfile = findViewById(R.id.radioGroupPublicProfile);

        btnSave = findViewById(R.id.btnSave);
        imgUserPic = findViewById(R.id.imgUserPic);
        imgCameraPic = findViewById(R.id.imgCameraPic);
        spinnerDays = findViewById(R.id.spinnerDays);
        spinnerMonths = findViewById(R.id.spinnerMonths);
        spinnerYears = findViewById(R.id.spinnerYears);
        spinnertypeIndustry = findViewById(R.id.spinnertypeIndustry);
        spinnerDays.setOnItemSelectedListener(this);
        spinnerMonths.setOnItemSelectedListener(this);
        spinnerYears.setOnItemSelectedListener(this);
        spinnertypeIndustry.setOnItemSelectedListener(this);
        btnSave.setOnClickListener(this);
        edtTxtDateOfBirth.setOnClickListener(this);
        edtTxtLocation.setOnClickListener(this);
        imgUserPic.setOnClickListener(this);
        imgCameraPic.setOnClickListener(this);

        // Swaps the explanation text whenever public or private is checked. The initial check in
        // onCreate runs after this listener is set, so it also fires it.
        radioGroupPublicProfile.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.radioBtnPublic) {
                    txtProfileTypeText.setText(getString(R.string.public_profile_text));
                } else {
                    txtProfileTypeText.setText(getString(R.string.private_profile_text));
                }
            }
        });
    }

    /**
     * Code for the fine-location request made by getLocationPermission and handled at the end of
     * onRequestPermissionsResult.
     */
    private int LOCATION_PICKER_REQUEST_CODE = 1009;

    /**
     * On API 23 and above, when any of the startup permissions is missing, shows a confirmation
     * dialog first. Only the positive button actually requests them, under RC_ALL_PERMISSIONS;
     * "not now" does nothing.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> notGrantedPermissions = CommonUtils.getNonGrantedPermissions(context, permissions);
            if (notGrantedPermissions.size() > 0) {
                AlertDialogUtils.showAlertDialogWithLogin(context, context.getString(R.string.login_confirmation), context.getString(R.string.continue_login),
                        context.getString(R.string.not_now_login), new AlertDialogUtils.Listener() {
                            @Override
                            public void onPositiveButtonClick(DialogInterface dialog) {
                                requestPermissions(permissions, RC_ALL_PERMISSIONS);
                            }

                            @Override
                            public void onNegativeButtonClick(DialogInterface dialog) {
                            }
                        });
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * For the from-profile flow, calls the close-app API when the whole app has gone to the
     * background; onResume makes the matching open-app call.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (isFromProfile) {
                boolean isAppInBackground = CommonUtils.isAppIsInBackground(context);
                if (isAppInBackground) {
                    CommonUtils.closeAppapi(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the picker on selectedBirthDate read in UTC, so the day shown matches the millis
     * stored by the listener. The dialog cannot be dismissed by tapping outside it.
     */
    private void initializeDatePicker() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // With no birth date set (0), the picker opens at the epoch date, 1 January 1970.
        calendar.setTimeInMillis(selectedBirthDate);
        DatePickerDialog picker = new DatePickerDialog(this, datePickerListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        picker.setCancelable(false);
        picker.setTitle(getString(R.string.date_of_birth));
        picker.show();
    }

    /**
     * Dispatches taps by view id. Every branch except save wraps its work and logs failures, so a
     * failing picker or intent leaves the screen open.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edtTxtDateOfBirth:
                try {
                    initializeDatePicker();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
            case R.id.edtTxtLocation:
                try {
                    selectLocation();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
            case R.id.btnSave:
                saveChangesToProfile();
                break;
            // Picture editing needs storage write access. When it is missing, the request goes out
            // and the grant branch in onRequestPermissionsResult reopens editPicture; below API 23
            // nothing happens.
            case R.id.imgCameraPic:
                try {
                    if (CommonUtils.getNonGrantedPermissions(context,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).size() == 0) {
                        editPicture();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_STORAGE_REQUEST_CODE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
            // Tapping the avatar edits the picture when it is the default (matched by drawable
            // state or by URL). Otherwise it opens the full-size image in FileDisplayActivity.
            case R.id.imgUserPic:
                try {
                    if (userPicUrl1 != null) {
                        if (imgUserPic.getDrawable().getConstantState().equals(
                                ContextCompat.getDrawable(context, R.drawable.ic_default_profile_pic).getConstantState())
                                || userPicUrl1.contains("https://s3.ap-south-1.amazonaws.com/airitdata/default/ic_default_profile_pic.png")) {
                            if (CommonUtils.getNonGrantedPermissions(context,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).size() == 0) {
                                editPicture();
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_STORAGE_REQUEST_CODE);
                                }
                            }
                        } else {
                            String imageUrl;
                            if (!TextUtils.isEmpty(userPicUrl1)) {
                                // The full view loads the normal-size file, e.g.
                                // ".../abc_thumb.jpg" becomes ".../abc_normal.jpg". An empty URL
                                // opens the default picture instead.
                                imageUrl = userPicUrl1.replace("_thumb", "_normal");
                            } else {
                                imageUrl = "https://s3.ap-south-1.amazonaws.com/airitdata/default/ic_default_profile_pic.png";
                            }
                            Intent intent = new Intent(context, FileDisplayActivity.class);
                            intent.putExtra(Constants.CHAT_IMAGE, imageUrl);
                            context.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * Checks the form in order: name, email format, birth date, then web URL (profile only). It
     * builds a User from the fields and preferences and sends it to the edit or create endpoint.
     * Each failed check shows its error and returns without a request.
     */
    private void saveChangesToProfile() {
        try {

            String userName = edtTxtUserName.getText().toString().trim();
            String email = edtTxtEmail.getText().toString().trim();
            String location = edtTxtLocation.getText().toString().trim();
            String promo_code = etPromoCodeEntered.getText().toString().trim();
            String profile_about = edAbout.getText().toString();

            String web_url = edtTxtWebUrl.getText().toString().trim();
            String type_industry = edtTxtIndustryDesc.getText().toString().trim();
            if (userName.isEmpty()) {
                edtTxtUserName.setError("Please fill your name");
                return;
            }
            if (!TextUtils.isEmpty(email)) {
                if (!CommonUtils.validateEmailAddress(email)) {
                    edtTxtEmail.setError(getString(R.string.error_fill_email_details));
                    edtTxtEmail.requestFocus();
                    return;
                }

            }
            // Position 0 of any date spinner is the placeholder, so a missing day, month or year
            // stops the save.
            if (spinnerDays.getSelectedItemPosition() == 0 || spinnerMonths.getSelectedItemPosition() == 0 ||
                    spinnerYears.getSelectedItemPosition() == 0) {
                CommonUtils.showErrorAlertDialog(context, getString(R.string.error_select_birth_date));
                return;
            }

            // The web URL is checked only in the from-profile flow, and only when the field is not
            // empty.
            if (isFromProfile) {
                if (!web_url.isEmpty()) {
                    if (!CommonUtils.isValidwebsiteUrl(web_url)) {
                        edtTxtWebUrl.setError(getString(R.string.error_fill_web_details));
                        return;
                    }
                }
            }
            // With an empty location and a changed picture, the stored location is used. Otherwise
            // an error dialog is shown, and the later non-empty check keeps the request from being
            // sent.
            if (location.isEmpty()) {
                if (imgUserPicChanged) {
                    location = userPreferences.getString("pref_user_location", "");
                } else {
                    CommonUtils.showErrorAlertDialog(context, "Please Select Location");
                }
            }
            if (TextUtils.isEmpty(userPicUrl1)) {
                userPicUrl1 = "https://s3.ap-south-1.amazonaws.com/airitdata/default/ic_default_profile_pic.png";
            }

            // The calendar starts at the current moment and only the date fields are replaced, so
            // the time of day at saving carries into the millis. Example: day position 15, month
            // position 3 and year text "1990" give 15 March 1990 in UTC.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.set(Calendar.DAY_OF_MONTH, spinnerDays.getSelectedItemPosition());
            calendar.set(Calendar.MONTH, spinnerMonths.getSelectedItemPosition() - 1);
            calendar.set(Calendar.YEAR, Integer.parseInt(spinnerYears.getSelectedItem().toString()));
            selectedBirthDate = calendar.getTimeInMillis();
            // Defaults to true when the preference was never written.
            boolean noContactProfileUpdate =
                    PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_to_profile_update), true);
            String gender = radioGroupGender.getCheckedRadioButtonId() == R.id.radioBtnMale ? "male" : "female";
            boolean isPublic = radioGroupPublicProfile.getCheckedRadioButtonId() == R.id.radioBtnPublic;
            if (!userName.isEmpty() &&
                    !location.isEmpty() &&
                    (spinnerDays.getSelectedItemPosition() != 0 || spinnerMonths.getSelectedItemPosition() != 0 || spinnerYears.getSelectedItemPosition() != 0)) {
                User user = new User();
                user.setName(userName);
                user.setProfileStatus(profile_about);

                // With no email entered, the stored mobile number joined with its country code by
                // PhoneUtils is sent as the email. If parsing fails, the email stays unset.
                if (email.isEmpty()) {
                    try {
                        String mobileNumber = userPreferences.getString("pref_user_mobile", "").trim();
                        user.setEmail(PhoneUtils.clubPhoneNumberAndCountryCode(mobileNumber));
                    } catch (NumberParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    user.setEmail(email);
                }
                user.setDob(selectedBirthDate);
                user.setPic(userPicUrl1);
                // Bio and login type are sent empty unless the from-profile branch below fills
                // them.
                user.setBio("");
                user.setLoginType("");
                if (isFromProfile) {
                    // bio is stored as "<industry>#<description>"
                    String type_industry_orohter = spinnertypeIndustry.getSelectedItemPosition() == 0 ? "Other" : spinnertypeIndustry.getSelectedItem().toString();
                    if (type_industry.isEmpty()) {
                        type_industry = "";
                    } else if (type_industry == null) {
                        type_industry = "";
                    }
                    if (!web_url.isEmpty()) {
                        user.setLoginType(web_url);
                    }
                    user.setBio(type_industry_orohter + "#" + type_industry);
                }
                // Only the create flow marks the user as verified.
                if (!isFromProfile) {
                    user.setVerified(true);
                }
                user.setGender(gender);
                user.setPublic(isPublic);
                user.setPlace(location);
                user.setGcm(userPreferences.getString("pref_user_fcm", ""));
                user.setPhone(userPreferences.getString("pref_user_mobile", ""));
                user.setNoContact(noContactProfileUpdate);

                // Both edit flows send the stored user id to the edit endpoint. The create flow
                // hides the save button until the request ends and sends referral data instead.
                if (isFromProfile) {
                    user.setUserID(myUserId);
                    createUserWithEdit(user);
                } else if (iseditnewFromProfile) {
                    user.setUserID(myUserId);
                    createUserWithEdit(user);
                } else {
                    btnSave.setVisibility(View.GONE);
                    user.setReferedByUserCode(promo_code);
                    // Reward type 1 is always requested and 2 is added when a promo code is
                    // present, e.g. code "ABC" gives [1, 2] and an empty code gives [1].
                    ArrayList<Long> lstRewardTypeIDs = new ArrayList<>();
                    lstRewardTypeIDs.add(1L);
                    if (!TextUtils.isEmpty(promo_code)) {
                        lstRewardTypeIDs.add(2L);
                    }
                    user.setLstRewardTypeID(lstRewardTypeIDs);
                    user.setRefDeviceID(CommonUtils.getDeviceSerialNo(context));
                    createUser(user);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Posts the encrypted user to the edit endpoint. On success it overwrites every stored profile
     * preference with the returned user, sets up the new-user extras, caches the JSON offline and
     * closes the screen. A failure reason or network message is shown in a dialog.
     */
    private void createUserWithEdit(final User user) {
        String requestedData = GsonUtils.getInstance().toJson(user);
        String encryptedData = null;
        try {
            encryptedData = Encryption.encrypt(requestedData);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, Constants.EDITNEW_PROFILE, Encryption.getDataInKeyValuPair(encryptedData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    // The returned "data" object is the saved user; a missing key throws into the
                    // catch below, leaving preferences untouched and the screen open.
                    JSONObject json = response.getJSONObject("data");
                    User user2 = GsonUtils.getInstance().fromJson(json.toString(), User.class);

                    SharedPreferences.Editor editor = userPreferences.edit();
                    editor.putLong("pref_user_id", user2.getUserID());
                    editor.putString("pref_user_email", user2.getEmail());
                    editor.putString("pref_user_name", user2.getName());
                    editor.putString("pref_user_about", user2.getProfileStatus());
                    editor.putString("pref_user_pic", user2.getPic());
                    editor.putString("pref_user_bio", user2.getBio());
                    editor.putString("pref_user_mobile", user2.getPhone());
                    editor.putString("pref_user_fcm", user2.getGcm());
                    editor.putString("pref_user_gender", user2.getGender());
                    editor.putLong("pref_user_birth_date", user2.getDob());
                    editor.putString("pref_user_location", user2.getPlace());
                    editor.putBoolean("pref_is_logged_in", true);
                    editor.putString("pref_my_referral_code", user2.getReferralCode());
                    editor.putString("pref_user_login_type", user2.getLoginType());
                    editor.putBoolean("pref_user_is_profile_public", user2.isPublic());
                    editor.apply();

                    // From profile, the user is marked as not new. In the other edit flow the user
                    // is marked new, subscribed to a fixed push topic, the admin-check job is
                    // queued with the email, and the device token is sent when one came back.
                    if (isFromProfile) {
                        updateBooleanPreferenceData(Constants.IS_NEW_USER_STR, false);
                    } else {

                        updateBooleanPreferenceData(Constants.IS_NEW_USER_STR, true);
                        CommonUtils.subscribeTopicFirebase("813801829");
                        Intent serviceIntent = new Intent(context, CheckSuperAdminJobService.class);
                        serviceIntent.putExtra(Constants.USER_EMAIL, user2.getEmail());
                        CheckSuperAdminJobService.enqueueWork(context, serviceIntent);
                        String gcmId = user2.getGcm();
                        if (gcmId != null && !gcmId.isEmpty()) {
                            User user1 = new User();
                            user1.setUserID(user2.getUserID());
                            user1.setGcm(user2.getGcm());
                            updateFCMAndDeviceIdToServer(user2);
                        }
                    }

                    // The offline cache is keyed by the negated user id, e.g. user 42 is stored
                    // under -42; createUser uses the same key.
                    long userID = user2.getUserID() * -1;
                    CommonUtils.updateOfflineData(databaseHandler, userID, json.toString());

                    // The other edit flow resets login timing and restarts MainActivity on a
                    // cleared task, so user details do not need to be fetched again. From profile,
                    // the flag asks the next screen to fetch them.
                    if (iseditnewFromProfile) {
                        Constants.isNeedToGetUserDetails = false;
                        CommonUtils.resettingTimeForNewLogin(editor);
                        Intent startIntent = new Intent(context, MainActivity.class);
                        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startIntent);
                    } else {
                        Constants.isNeedToGetUserDetails = true;
                    }
                    // Commits the pending status-list choices: each entry's final flag is set to
                    // its already-checked flag.
                    updateValuesInSharedPreference(true);

                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponseError(JSONObject response) {
                try {
                    String reason = response.getString("reason");
                    CommonUtils.showErrorAlertDialog(context, reason);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                volleyError.printStackTrace();
            }

            @Override
            public void onNetworkError(String errorMessage) {
                CommonUtils.showErrorAlertDialog(context, errorMessage);
            }
        });
    }

    /**
     * Rewrites the "profile_about_list" JSON so both flags of each entry are equal. With
     * lastchecked true they follow is_already_checked, which commits; with false they follow
     * is_final_checked, which reverts. A missing key or malformed JSON leaves the stored list as
     * it was.
     */
    private void updateValuesInSharedPreference(boolean lastchecked) {
        String userInfo = userPreferences.getString("profile_about_list", "[]");
        try {
            JSONArray jsonArr = new JSONArray(userInfo);
            for (int index = 0; index < jsonArr.length(); index++) {
                JSONObject jsonobject = jsonArr.getJSONObject(index);
                String strID = jsonobject.getString("strId");
                String strAbout = jsonobject.getString("strAbout");
                boolean isAlreadyChecked = jsonobject.getBoolean("is_already_checked");
                boolean isFinalChecked = jsonobject.getBoolean("is_final_checked");
                // Example: an entry with already=true and final=false becomes true/true when
                // committing (true), and false/false when reverting (false).
                if (lastchecked) {
                    if (isAlreadyChecked) {
                        jsonobject.put("is_already_checked", true);
                        jsonobject.put("is_final_checked", true);
                    } else {
                        jsonobject.put("is_already_checked", false);
                        jsonobject.put("is_final_checked", false);
                    }
                } else {
                    if (isFinalChecked) {
                        jsonobject.put("is_already_checked", true);
                        jsonobject.put("is_final_checked", true);
                    } else {
                        jsonobject.put("is_already_checked", false);
                        jsonobject.put("is_final_checked", false);
                    }
                }


            }
            SharedPreferences.Editor editor = userPreferences.edit();
            editor.putString("profile_about_list", jsonArr.toString());
            editor.apply();
        } catch (Exception e) {

        }

    }

    /**
     * Opens the Places autocomplete overlay limited to cities, asking for id, name and address.
     * The address is written into the location field when the result arrives under
     * RC_PLACE_AUTOCOMPLETE.
     */
    private void selectLocation() {
        try {
            List<Place.Field> fields = Arrays.asList(Place.Field.ID,
                    Place.Field.NAME,
                    Place.Field.ADDRESS);
            Intent autocompleteIntent = new Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.OVERLAY, fields).setTypeFilter(TypeFilter.CITIES).build(context);

            startActivityForResult(autocompleteIntent, RC_PLACE_AUTOCOMPLETE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the encrypted new user to the create endpoint. On success it stores the returned user,
     * resets login timing, opens MainActivity and finishes, then runs the new-user setup and
     * offline caching. Every outcome shows the save button again.
     */
    private void createUser(final User user) {
        // The current push token and device serial replace whatever the save step put into these
        // fields.
        user.setGcm(fcmToken);
        user.setRefDeviceID(CommonUtils.getDeviceSerialNo(context));
        String requestedData = GsonUtils.getInstance().toJson(user);
        String encryptedData = null;
        try {
            encryptedData = Encryption.encrypt(requestedData);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, "https://api.profile-service.example:8443/snais/user/create", Encryption.getDataInKeyValuPair(encryptedData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    Log.i("getInstanceresponse", GsonUtils.getInstance().toJson(response));
                    JSONObject json = response.getJSONObject("data");
                    final User user = GsonUtils.getInstance().fromJson(json.toString(), User.class);
                    SharedPreferences.Editor editor = userPreferences.edit();
                    editor.putLong("pref_user_id", user.getUserID());
                    editor.putString("pref_user_email", user.getEmail());
                    editor.putString("pref_user_name", user.getName());
                    editor.putString("pref_user_about", user.getProfileStatus());
                    editor.putString("pref_user_pic", user.getPic());
                    editor.putString("pref_user_bio", user.getBio());
                    editor.putString("pref_user_mobile", user.getPhone());
                    editor.putString("pref_user_fcm", user.getGcm());
                    editor.putString("pref_user_gender", user.getGender());
                    editor.putLong("pref_user_birth_date", user.getDob());
                    editor.putString("pref_user_location", user.getPlace());
                    editor.putBoolean("pref_is_logged_in", true);
                    editor.putString("pref_user_login_type", user.getLoginType());
                    editor.putString("pref_my_referral_code", user.getReferralCode());
                    editor.putBoolean("pref_user_is_profile_public", user.isPublic());
                    editor.putBoolean("pref_start_chat_first_time", true);
                    editor.apply();
                    CommonUtils.resettingTimeForNewLogin(editor);

                    // MainActivity is started and finish() called before the remaining steps.
                    // Those steps still run inside this callback, because finish only schedules
                    // the activity's end.
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                    if (isFromProfile) {

                        updateBooleanPreferenceData(Constants.IS_NEW_USER_STR, false);
                    } else {

                        updateBooleanPreferenceData(Constants.IS_NEW_USER_STR, true);
                        CommonUtils.subscribeTopicFirebase("813801829");
                        Intent serviceIntent = new Intent(context, CheckSuperAdminJobService.class);
                        serviceIntent.putExtra(Constants.USER_EMAIL, user.getEmail());
                        CheckSuperAdminJobService.enqueueWork(context, serviceIntent);
                        if (fcmToken != null && !fcmToken.isEmpty()) {
                            User user1 = new User();
                            user1.setUserID(user.getUserID());
                            user1.setGcm(user.getGcm());
                            updateFCMAndDeviceIdToServer(user);
                        }
                    }

                    long userID = user.getUserID() * -1;
                    CommonUtils.updateOfflineData(databaseHandler, userID, json.toString());
                    btnSave.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponseError(JSONObject response) {
                try {
                    Log.i("getInstanceresponse", GsonUtils.getInstance().toJson(response));
                    btnSave.setVisibility(View.VISIBLE);
                    // A reason mentioning "update the app" gets the update dialog; any other
                    // reason is shown as a plain error.
                    if (response.getString("reason").toLowerCase().contains("update the app")) {
                        AlertDialogUtils.showUpdateAlertDialog(context, response.getString("reason"));
                    } else {
                        CommonUtils.showErrorAlertDialog(context, response.getString("reason"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                btnSave.setVisibility(View.VISIBLE);
                volleyError.printStackTrace();
            }

            @Override
            public void onNetworkError(String errorMessage) {
                btnSave.setVisibility(View.VISIBLE);
                CommonUtils.showErrorAlertDialog(context, errorMessage);
            }
        });
    }

    /**
     * Adds the device id and sends the token update. It is skipped when the user id is -1, the
     * value used in this class for an unknown id.
     */
    private void updateFCMAndDeviceIdToServer(User user) {
        user.setDeviceID(CommonUtils.getUniqueDeviceId(context));
        if (user.getUserID() != -1) {
            CommonUtils.updateUserGCM(user, context, true);
        }
    }

    /**
     * Sends the token update with the device id attached, without the -1 id check, logging any
     * failure.
     */
    private void updateUserGCM(User user) {
        try {
            user.setDeviceID(CommonUtils.getUniqueDeviceId(context));
            CommonUtils.updateUserGCM(user, context, true);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

    }

    /**
     * Writes one boolean into the "user_details" preferences asynchronously with apply.
     */
    private void updateBooleanPreferenceData(String key, boolean value) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Offers camera and gallery, plus remove when a non-default picture is set. The chosen index
     * maps as 0 camera, 1 gallery, anything else remove, which matches the array order.
     */
    private void editPicture() {
        String []  optionsArray = null;
        if (!userPicUrl1.equals("") && !userPicUrl1.contains("https://s3.ap-south-1.amazonaws.com/airitdata/default/ic_default_profile_pic.png")) {
            optionsArray = new String[]{getString(R.string.camera), getString(R.string.gallery), getString(R.string.remove)};
        } else {
            optionsArray = new String[]{getString(R.string.camera), getString(R.string.gallery)};
        }

        AlertDialogUtils.showAlertDialogWithListOptions(context, optionsArray, new AlertDialogUtils.OptionsListener() {
            @Override
            public void onOptionClick(DialogInterface dialog, int which) {
                try {
                    // A fresh target file is created for every option, including remove. The
                    // camera writes into it directly; gallery and crop results are copied into it
                    // later.
                    imageFileName = createImageFileName();
                    appFolder = createImageFileInInternalStorage(imageFileName);
                    if (which == 0) {
                        // Without camera permission, the request goes out and the camera branch of
                        // onRequestPermissionsResult launches the camera with the same appFolder
                        // file.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat
                                .checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
                        } else {
                            Intent intent = FileUtils.handleCameraIntent(context, appFolder);
                            startActivityForResult(intent, CAMERA_PICKER_REQUEST_CODE);
                        }
                    } else if (which == 1) {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, GALLERY_PICKER_REQUEST_CODE);
                    } else {
                        removePhoto();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }
        });
    }

    /**
     * The "_normal" suffix marks the full-size file; onClick swaps "_thumb" for "_normal" in the
     * uploaded URL to reach it.
     */
    private String createImageFileName() {
        return CommonUtils.getFileName(null) + "_normal.jpg";
    }

    /**
     * Creates the app's internal picture folder if needed, then an empty file with the given name
     * inside it. The file is stored in the appFolder field and returned; an IOException is logged
     * and the unfinished File is still returned.
     */
    private File createImageFileInInternalStorage(String fileName) {
        File appFolder = new File(CommonUtils.getInternalStorageDirectory());
        if (!appFolder.exists()) {
            appFolder.mkdirs();
        }

        try {
            this.appFolder = new File(appFolder, fileName);
            if (!this.appFolder.exists())
                this.appFolder.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return this.appFolder;
    }

    /**
     * Routes results by request code: gallery and camera lead to the cropper, the crop result
     * leads to upload, and the rest set the location, the Google profile or a fresh location
     * fetch. The about-status result is checked separately after this chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent means the pick was cancelled. The content Uri is resolved to a file path,
        // and the file opens in the rectangle cropper.
        if (requestCode == GALLERY_PICKER_REQUEST_CODE && data != null) {
            Uri selectedImageUri = data.getData();
            try {
                String selectedImagePath = CommonUtils
                        .getPicturePath(selectedImageUri, getContentResolver());
                CropImage.activity(Uri.fromFile(new File(selectedImagePath)))
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setActivityTitle(getString(R.string.profile_pic))
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == CAMERA_PICKER_REQUEST_CODE) {
            // The camera has already written into appFolder, so a successful result crops that
            // file directly.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    CropImage.activity(Uri.fromFile(appFolder))
                            .setCropShape(CropImageView.CropShape.RECTANGLE)
                            .setActivityTitle(getString(R.string.profile_pic))
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (result != null) {
                try {
                    imgUserPicChanged = true;
                    if (resultCode == RESULT_OK) {
                        txtProfilePicPlease.setVisibility(View.GONE);
                        // The cropped image overwrites the appFolder file, which is then what
                        // uploadFilesOnAWS copies and sends.
                        CommonUtils.copyImageFile(result.getUri().getPath(),
                                appFolder.getPath());
                        uploadFilesOnAWS();
                    } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        Exception error = result.getError();
                        error.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }
        } else if (requestCode == RC_PLACE_AUTOCOMPLETE) {
            if (data != null) {
                try {
                    if (resultCode == RESULT_OK) {
                        Place place = Autocomplete.getPlaceFromIntent(data);
                        edtTxtLocation.setText(place.getAddress());
                    } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                        Status status = Autocomplete.getStatusFromIntent(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }
        } else if (requestCode == RC_SIGN_IN) {
            try {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                getGoogleProfileInformation(result);
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        } else if (requestCode == 1) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    pickCurrentPlace();
                    break;
                case Activity.RESULT_CANCELED:
                    break;
                default:
                    break;
            }
        }


        // Checked outside the chain above. A successful return from ProfileAboutActivity puts its
        // "MESSAGE" text into the about field and shows it as a toast.
        if (requestCode == PROFILE_STATUS_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                String strEditText = data.getStringExtra("MESSAGE");
                Toast.makeText(context, "" + strEditText, Toast.LENGTH_SHORT).show();
                edAbout.setText(strEditText);
            }

        }
    }

    /**
     * For a successful sign-in, resets the avatar to the default drawable, fills the name and
     * email fields from the account, and loads the account photo into the avatar.
     */
    private void getGoogleProfileInformation(GoogleSignInResult result) {
        try {
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                if (acct != null) {
                    Picasso.get().load(R.drawable.ic_default_profile_pic).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(imgUserPic);
                    String personName = acct.getDisplayName();
                    String photoUrl = null;
                    if (acct.getPhotoUrl() != null) {
                        photoUrl = acct.getPhotoUrl().toString();

                    }

                    String email = acct.getEmail();
                    if (acct != null) {
                        edtTxtUserName.setText(personName);
                        edtTxtEmail.setText(email);
                    }
                    if (!photoUrl.equals("")) {
                        userPicUrl1 = pic;
                        Picasso.get().load(photoUrl).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(imgUserPic);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Makes resized copies of the appFolder file and uploads them into the "profile/" folder under
     * the image file type. The number of copies becomes the expected completion count, and the
     * progress dialog stays up until the last one finishes.
     */
    private void uploadFilesOnAWS() {
        try {
            String fileName = Constants.FILE_TYPE.image.name();

            List<File> files = CommonUtils.createMultipleCopiesOfFile(appFolder, new String[]{"_thumb"}, 70, 35);
            uploadFilesCount = files.size();
            UploadFileToAWS uploadFileToAWS = new UploadFileToAWS();
            String folder = "profile/";
            uploadFileToAWS.uploadFilesOnAWS(context, files, fileName, folder);

            if (!progressDialog.isShowing())
                progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public void onUploadProgressUpdate(int percentage, String fileName) {

    }

    /**
     * Routes each permission result by request code. Storage, camera and accounts grants resume
     * the action that asked for them, and location grants start the GPS check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_WRITE_STORAGE_REQUEST_CODE) {
            try {
                // This looks only at the first entry, which is the single storage permission
                // requested from onClick; a denial shows the permissions dialog.
                if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    editPicture();
                } else {
                    CommonUtils.showPermissionsDeniedDialog(context);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }


        if (requestCode == RC_ALL_PERMISSIONS) {
            try {
                // Any denied startup permission shows the denial dialog once and stops checking
                // the rest.
                for (int eachRequest : grantResults) {
                    if (eachRequest != PackageManager.PERMISSION_GRANTED) {
                        CommonUtils.showPermissionsDeniedDialog(context);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }
        // Picks an email from the device accounts as soon as GET_ACCOUNTS is among the granted
        // results.
        if (requestCode == RC_PERMISSION_GET_ACCOUNTS) {
            try {
                for (int i = 0; i < permissions.length; i++) {
                    String eachPermission = permissions[i];
                    int eachGrantPermission = grantResults[i];
                    if (eachPermission.equals(Manifest.permission.GET_ACCOUNTS) &&
                            eachGrantPermission == PackageManager.PERMISSION_GRANTED) {
                        pickEmailFromDevice();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }

        // With camera access granted, the camera opens straight into the file prepared by
        // editPicture; a denial shows the denial dialog.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            try {
                if (permissions.length > 0 && grantResults.length > 0) {
                    if (permissions[0].equals(Manifest.permission.CAMERA) &&
                            grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = FileUtils.handleCameraIntent(context, appFolder);
                        startActivityForResult(intent, CAMERA_PICKER_REQUEST_CODE);
                    } else {
                        CommonUtils.showContactsPermissionDenielDialog(context);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        } else if (requestCode == LOCATION_PICKER_REQUEST_CODE) {
            if (permissions.length > 0 && grantResults.length > 0) {
                if (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION) &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkGPSStatus();
                } else {
                    String currentLocation = "Mumbai, Maharashtra, India";
                    edtTxtLocation.setText(currentLocation);
                }
            }
        }
    }

    /**
     * With GPS on, it reads the current place right away; otherwise it asks Play services whether
     * the location settings can be turned on.
     */
    private void checkGPSStatus() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isGPSEnabled) {
            pickCurrentPlace();
        } else {
            mEnableGps();
        }
    }

    /**
     * Builds a client with the location API, starts connecting, and immediately issues the
     * settings check through it. The result callback in mResult disconnects the client.
     */
    public void mEnableGps() {
        GoogleApiClient googleApiClient = null;
        googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        googleApiClient.connect();
        mLocationSetting(googleApiClient);
    }
    /**
     * Describes high-accuracy updates at one-second intervals, used only so the settings check can
     * tell whether the device settings allow them.
     */
    public void mLocationSetting(GoogleApiClient googleApiClient) {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        mResult(googleApiClient, builder);
    }

    /**
     * On SUCCESS it reads the current place. On RESOLUTION_REQUIRED it shows the system dialog,
     * whose answer returns under code 1. Other status codes leave the location field as it is.
     */
    public void mResult(final GoogleApiClient googleApiClient, LocationSettingsRequest.Builder builder) {
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                googleApiClient.disconnect();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        pickCurrentPlace();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Shows the location settings dialog; the result arrives in onActivityResult with request code 1
                            status.startResolutionForResult(EditProfileActivity.this, 1);
                        } catch (IntentSender.SendIntentException e) {
                            //PendingIntent unable to execute request.
                        }
                        break;
                }
            }
        });
    }

    /**
     * Reads the last known location, reverse-geocodes it and writes "city, state, country" into
     * the location field. A failed task, a null location, an empty address list or any thrown
     * error writes the fixed fallback city instead.
     */
    private void pickCurrentPlace() {
        try {
            mFusedLocationProviderClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>() {
                @Override
                public void onComplete(@NonNull Task<Location> task) {
                    if (task.isSuccessful()) {
                        mLastKnownLocation = task.getResult();
                        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                        try {
                            List<Address> addresses = geocoder.getFromLocation(
                                    mLastKnownLocation.getLatitude(),
                                    mLastKnownLocation.getLongitude(), 1); // at most one result

                            String cityName = addresses.get(0).getLocality();
                            String stateName = addresses.get(0).getAdminArea();
                            String countryName = addresses.get(0).getCountryName();
                            String address = addresses.get(0).getAddressLine(0);
                            // Example: locality "Pune", admin area "Maharashtra" and country
                            // "India" give "Pune, Maharashtra, India". A missing part appears as
                            // "null" in the text.
                            String currentLocation = cityName + ", " + stateName + ", " + countryName;
                            edtTxtLocation.setText(currentLocation);
                        } catch (Exception e) {
                            e.printStackTrace();
                            String currentLocation = "Mumbai, Maharashtra, India";
                            edtTxtLocation.setText(currentLocation);
                        }
                    } else {
                        String currentLocation = "Mumbai, Maharashtra, India";
                        edtTxtLocation.setText(currentLocation);
                    }
                }
            });
        } catch (Exception e) {
            String currentLocation = "Mumbai, Maharashtra, India";
            edtTxtLocation.setText(currentLocation);
        }
    }

    /**
     * Without GET_ACCOUNTS on API 23 and above, it requests it; the grant branch calls this method
     * again. Otherwise it lists device accounts whose names match the email pattern, with
     * duplicates dropped, in a single-choice dialog.
     */
    private void pickEmailFromDevice() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) !=
                        PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, RC_PERMISSION_GET_ACCOUNTS);
        } else {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            AccountManager manager = AccountManager.get(getApplicationContext());
            Account[] accounts = manager.getAccounts();
            Set<String> emailSet = new HashSet<>();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    emailSet.add(account.name);
                }
            }
            final String[] emails = emailSet.toArray(new String[emailSet.size()]);
            AlertDialogUtils.showAlertDialogWithSingleChoiceListOptions(context, getString(R.string.select_email), emails, new AlertDialogUtils.OptionsListener() {
                @Override
                public void onOptionClick(DialogInterface dialog, int which) {
                    try {
                        String email = emails[which];
                        // The chosen email is saved only to the "pref_user_email" preference; the
                        // email field on screen is not changed.
                        saveDetailsInPreferences(null, email, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }
                }
            });
        }
    }

    /**
     * Writes only the arguments that are not null, so passing null keeps the stored value for that
     * key.
     */
    private void saveDetailsInPreferences(String name, String email, String pic, String mobileNumber) {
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
        if (mobileNumber != null) {
            editor.putString("pref_user_mobile", mobileNumber);
        }
        editor.apply();
    }

    /**
     * Downloads a picture with Picasso and scales it to fit 1080 by 1080. It writes it as JPEG at
     * quality 80 into a fresh appFolder file under the given name, then uploads it like a cropped
     * picture. Load failures are ignored.
     */
    private void saveImageFromExternalLogin(String picUrl, final String imageFileName) {

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                try {
                    File appFolder = new File(CommonUtils.getInternalStorageDirectory());
                    if (!appFolder.exists()) {
                        appFolder.mkdirs();
                    }
                    EditProfileActivity.this.appFolder = new File(appFolder, imageFileName);
                    if (!EditProfileActivity.this.appFolder.exists())
                        EditProfileActivity.this.appFolder.createNewFile();
                    Bitmap scaledBitmap = CommonUtils.createScaledBitmap(bitmap,
                            1080,
                            1080);
                    FileOutputStream ostream = new FileOutputStream(EditProfileActivity.this.appFolder);
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80,
                            ostream);
                    ostream.flush();
                    ostream.close();
                    uploadFilesOnAWS();
                } catch (IOException e) {
                    Log.e("IOException", e.getLocalizedMessage());
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Picasso keeps only a weak reference to a Target, so tagging it on the view keeps it
        // alive until the bitmap arrives.
        imgUserPic.setTag(target);
        Picasso.get().load(picUrl).into(target);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Counts finished uploads and, when the count reaches the expected number, resets both
     * counters and closes the progress dialog. Only the thumbnail URL is shown and kept as
     * userPicUrl1.
     */
    @Override
    public void onUploadComplete(Context context, String url) {
        try {
            uploadCompleteFilesCount++;
            // Example: with 2 copies, the first callback leaves 1 of 2 done; the second makes the
            // counts equal, resets them to 0 and dismisses the dialog.
            if (uploadFilesCount == uploadCompleteFilesCount) {
                uploadCompleteFilesCount = 0;
                uploadFilesCount = 0;
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
            if (url.contains("_thumb.jpg")) {
                Picasso.get().load(url).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(imgUserPic);
                userPicUrl1 = url;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Any failed upload closes the progress dialog and leaves userPicUrl1 unchanged; the counters
     * keep their values.
     */
    @Override
    public void onUploadError(Exception e) {
        e.printStackTrace();
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }


    /**
     * When the month or year changes, rebuilds the day list for that month and year and keeps the
     * chosen day where it still fits. The industry branch computes a label that nothing reads.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (parent.getId() == R.id.spinnerYears || parent.getId() == R.id.spinnerMonths) {
                int selectedYear = 0;
                int selectedMonth = 0;
                int selectedDay = 0;
                if (spinnerYears.getSelectedItemPosition() != 0) {
                    selectedYear = Integer.parseInt(spinnerYears.getSelectedItem().toString());
                }
                if (spinnerMonths.getSelectedItemPosition() != 0) {
                    selectedMonth = spinnerMonths.getSelectedItemPosition();
                }
                if (spinnerDays.getSelectedItemPosition() != 0) {
                    selectedDay = spinnerDays.getSelectedItemPosition();
                }


                daysArray = CommonUtils.getDaysArray(selectedMonth, selectedYear);
                ArrayAdapter<String> daysAdapter = new ArrayAdapter<>(this,
                        R.layout.desired_spinner_item_list, daysArray);
                spinnerDays.setAdapter(daysAdapter);
                // Example: day position 31 with a new array of length 29 (placeholder plus 28
                // days) clamps to position 28.
                selectedDay = selectedDay >= daysArray.length ? daysArray.length - 1 : selectedDay;
                spinnerDays.setSelection(selectedDay);
            }

            if (parent.getId() == R.id.spinnertypeIndustry) {
                String selectedSymbol = spinnertypeIndustry.getSelectedItemPosition() == 0 ? "" : spinnertypeIndustry.getItemAtPosition(position).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Puts the optional sections back to their other visibility and reverts the uncommitted
     * status-list choices before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        loginLinear.setVisibility(View.VISIBLE);
        orviewLinear.setVisibility(View.VISIBLE);
        linedtTxtIndustryDesc.setVisibility(View.GONE);
        txtindustryDescLength.setVisibility(View.GONE);
        linIndustry.setVisibility(View.GONE);
        linedtTxtWebUrl.setVisibility(View.GONE);
        txturlDescLength.setVisibility(View.GONE);
        updateValuesInSharedPreference(false);
        super.onDestroy();

    }


    /**
     * Reports the screen to analytics. In the from-profile flow it calls the open-app API while
     * the app is in the foreground, pairing with the close call in onStop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
            if (isFromProfile) {
                boolean isAppInBackground = CommonUtils.isAppIsInBackground(context);
                if (!isAppInBackground) {
                    CommonUtils.openAppapi(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    public boolean checkForValidEmail() {
        boolean isStringNumber = false;
        try {
            String str = edtTxtEmail.getText().toString().trim();
            String[] parts = str.split("@");
            String part2 = parts[1];
            String part1 = parts[0];

            try {
                long d = Long.parseLong(part1);
                edtTxtEmail.setText("");
                isStringNumber = true;
                Log.i("", d + " is a number");
            } catch (NumberFormatException nfe) {
                Log.i("", part1 + " is not a number");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isStringNumber;
    }

    /**
     * Lists device accounts whose names look like emails, in account order with duplicates
     * dropped, followed by an "Others" entry. Picking an account fills the email field; picking
     * "Others" empties it for typing.
     */
    public void getPreLoadedEmails(View view) {
        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        final AccountManager manager = AccountManager.get(context);
        final Account[] accounts = manager.getAccounts();
        final Set<String> emailSet = new LinkedHashSet<>();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                emailSet.add(account.name);
            }
        }

        emailSet.add("Others");


        final String[] emails = emailSet.toArray(new String[emailSet.size()]);
        AlertDialogUtils.showAlertDialogWithSingleChoiceListOptions(context, context.getString(R.string.select_email), emails, new AlertDialogUtils.OptionsListener() {
            @Override
            public void onOptionClick(DialogInterface dialog, int which) {
                String selectedEmail = emails[which];
                dialog.dismiss();
                if (selectedEmail.equals("Others")) {
                    edtTxtEmail.setText("");
                } else {
                    edtTxtEmail.setText(selectedEmail);
                }
            }
        });
    }

    /**
     * With a changed picture, back asks whether to save. "Yes" runs the same path as the save
     * button, and "No" closes the screen without saving; otherwise back behaves normally.
     */
    @Override
    public void onBackPressed() {
        if (imgUserPicChanged) {
            AlertDialogUtils.showAlertDialogUsingTwoButtondialogCancel(context, getString(R.string.save_changes), getString(R.string.yes), getString(R.string.no),
                    new AlertDialogUtils.Listener() {
                        @Override
                        public void onPositiveButtonClick(DialogInterface dialog) {
                            dialog.dismiss();
                            btnSave.performClick();
                        }

                        @Override
                        public void onNegativeButtonClick(DialogInterface dialog) {
                            dialog.dismiss();
                            finish();
                        }
                    });
        } else {
            super.onBackPressed();
        }

    }

    /**
     * With fine location already granted, goes straight to the GPS check; otherwise asks for it
     * under LOCATION_PICKER_REQUEST_CODE, and the answer is handled in onRequestPermissionsResult.
     */
    private void getLocationPermission() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            checkGPSStatus();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PICKER_REQUEST_CODE);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}
