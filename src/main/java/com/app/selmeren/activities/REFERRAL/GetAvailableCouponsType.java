/*
 * Lists the coupon types a user can buy with referral points and runs the redeem flow for the
 * chosen one. On start it reads the stored point balance, fetches coupon types from the server and
 * shows them in a list with one selected row; a failed fetch shows a retry layout instead. A
 * redeem passes through a fixed chain: balance check, email check, confirmation, app-version
 * check, GPS settings check, location permission, and a last known location turned into an
 * address, and only then the redeem request. Fields carry state across these dialogs and
 * asynchronous callbacks: positionOfRedeemClicked picks the coupon, isRedeemedClicked blocks a
 * second request while one is pending, and balancedPoints is lowered and saved back to preferences
 * on success.
 */
package com.app.selmeren.activities.REFERRAL;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.UserProfileActivity;
import com.app.selmeren.adapter.AvailableCouponTypesAdapter;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.AvailableCouponTypes;
import com.app.selmeren.model.UpdateApp;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.app.selmeren.utils.Logger;
import com.app.selmeren.utils.PhoneUtils;
import com.google.android.gms.analytics.Tracker;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAvailableCouponsType extends AppCompatActivity implements View.OnClickListener {

    protected static final String TAG = "GetAvailableCouponsType";

    //Views
    private RecyclerView recyclerViewAvailableCouponsType;
    /**
     * Built in setAdapter and redrawn after a selection change and after a successful redeem, so
     * every row sees the current selection and balance.
     */
    private AvailableCouponTypesAdapter availableCouponTypesAdapter;
    /**
     * Coupon types parsed from the server, indexed by the positions the adapter reports back;
     * replaced on every successful parse and null until the first one.
     */
    private List<AvailableCouponTypes> availableCouponTypesModel;
    /**
     * Point balance, parsed from the string preference "pref_my_balance_points"; lowered by a
     * coupon's worth after each successful redeem and written back there.
     */
    int balancedPoints;
    private TextView referralBalancedPoints;
    private TextView txtAvailableCouponsNotFound;
    private LinearLayout layoutErrorFetching;
    private LinearLayout layoutAvailableCoupons;
    private Button btnRetry;
    private Context context;
    private SharedPreferences userPreferences;
    private Tracker mTracker;
    private Toolbar toolbar;
    /**
     * Set when a redeem request is sent and cleared in each of that request's callbacks; while it
     * is set, confirming another redeem does not restart the flow.
     */
    private boolean isRedeemedClicked = false;
    /**
     * Index of the coupon whose redeem button was tapped; the later asynchronous steps read it
     * from here rather than taking it as a parameter, so it must still match the list when the
     * request is built.
     */
    private int positionOfRedeemClicked = 0;
    private String adColony_zone_id_1 = "";
    private String adColony_zone_id_3 = "";
    private TextView txtRedeemHistory;

    /**
     * Supplies the last known device location that becomes the redeem "place".
     */
    private FusedLocationProviderClient mFusedLocationProviderClient;

    /**
     * Ask for Location Permission
     */
    private int LOCATION_PICKER_REQUEST_CODE = 1009;
    /**
     * Used for displaying current location address
     */
    private Location mLastKnownLocation;

    /**
     * Toolbar and views are set up before the balance is read, because the balance is written into
     * referralBalancedPoints. If the stored balance is missing or not a number, parseInt throws,
     * the catch records the error, and the location client and the coupon fetch are never started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_coupons_type);
        try {
            context = this;
            mTracker = CommonUtils.obtainTrackerObject(context);
            toolbar = findViewById(R.id.toolbar);
            setUpToolbar(toolbar);
            //if ENABLE_ADCOLONY_ADS_PRODUCTION_MODE get zone ids for Production mode otherwise for test
            adColony_zone_id_1 = Constants.ENABLE_ADCOLONY_ADS_PRODUCTION_MODE ?
                    getString(R.string.AdColony_Zone_id_1) : getString(R.string.AdColony_Zone_id_1_test);
            adColony_zone_id_3 = Constants.ENABLE_ADCOLONY_ADS_PRODUCTION_MODE ?
                    getString(R.string.AdColony_Zone_id_3) : getString(R.string.AdColony_Zone_id_3_test);

            // Private preferences holding the balance, mobile number, email, user id and fallback
            // location that this screen reads.
            userPreferences = this.getSharedPreferences("user_details", Context.MODE_PRIVATE);
            initializeViews();
            // Example: a stored "500" shows "500 points" and stamps 500 on every fetched coupon.
            balancedPoints = Integer.parseInt(userPreferences.getString("pref_my_balance_points", ""));
            referralBalancedPoints.setText(balancedPoints + " points");
            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
            getAvailableCouponTypes();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Set up toolbar for available coupons activity
     */
    private void setUpToolbar(Toolbar toolbar) {
        // The back arrow calls onBackPressed, so it behaves like the system back button.
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(getString(R.string.availableCoupons));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    /*Initialize views*/
    private void initializeViews() {
        referralBalancedPoints = findViewById(R.id.referralBalancedPoints);
        txtAvailableCouponsNotFound = findViewById(R.id.txtAvailableCouponsNotFound);
        layoutErrorFetching = findViewById(R.id.layoutErrorFetching);
        layoutAvailableCoupons = findViewById(R.id.layoutAvailableCoupons);
        txtRedeemHistory = findViewById(R.id.txtRedeemHistory);
        // The history link and the retry button both route to this activity's onClick, which
        // switches on the view id.
        txtRedeemHistory.setOnClickListener(this);
        btnRetry = findViewById(R.id.btnRetry);
        btnRetry.setOnClickListener(this);
        recyclerViewAvailableCouponsType = findViewById(R.id.recyclerViewAvailableCouponsType);
        // Rows are separated by vertical dividers.
        recyclerViewAvailableCouponsType.setHasFixedSize(true);
        recyclerViewAvailableCouponsType.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewAvailableCouponsType.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    /**
     * call webservice to get available coupon types for redeem
     */
    private void getAvailableCouponTypes() {
        String URL = Constants.GET_AVAILABLE_COUPON_TYPES;
        WebServices.callPostAPI(context, URL, Encryption.getDataInKeyValuPair(""), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject responseJson) {
                Log.i("getAvailableCouponTypes", responseJson.toString());
                try {
                    // Reads the "AvailableCouponTypes" array. If the key is missing, a
                    // JSONException is caught below before the list is replaced, so the screen
                    // keeps whatever it showed before.
                    int size = responseJson.getJSONArray("AvailableCouponTypes").length();
                    availableCouponTypesModel = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        // Each element is turned back into a string and mapped by Gson onto
                        // AvailableCouponTypes, then stamped with the current balance so the
                        // adapter can compare it with the coupon's worth.
                        AvailableCouponTypes availableCouponTypesModel1 = GsonUtils.getInstance().fromJson(responseJson.getJSONArray("AvailableCouponTypes").get(i).toString(), AvailableCouponTypes.class);
                        availableCouponTypesModel1.setUserHasTotalPoints(balancedPoints);
                        // Only the first coupon starts selected, giving the list exactly one
                        // selected row; an empty array leaves nothing selected, and setAdapter
                        // then shows the not-found text.
                        if (i == 0)
                            availableCouponTypesModel1.setSelected(true);
                        availableCouponTypesModel.add(availableCouponTypesModel1);
                    }
                    setAdapter();
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }

            @Override
            public void onFailResponseError(JSONObject responseJson) {
                try {
                    setErrorPage();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
                try {
                    setErrorPage();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }

            @Override
            public void onNetworkError(String message) {
                // A network error also raises an alert with its message before switching to the
                // retry layout.
                CommonUtils.showErrorAlertDialog(context, message);
                try {
                    setErrorPage();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }
        });
    }

    /**
     * Shows either the list or the not-found text, depending on list size. A new adapter is
     * created on every call, so a retry replaces the old one together with its callbacks.
     */
    private void setAdapter() {
        if (availableCouponTypesModel.size() > 0) {
            txtAvailableCouponsNotFound.setVisibility(View.GONE);
            recyclerViewAvailableCouponsType.setVisibility(View.VISIBLE);
            layoutAvailableCoupons.setVisibility(View.VISIBLE);
            layoutErrorFetching.setVisibility(View.GONE);
            availableCouponTypesAdapter = new AvailableCouponTypesAdapter(this, availableCouponTypesModel, balancedPoints, new AvailableCouponTypesAdapter.ClickListnerForCouponSelection() {
                @Override
                public void sendSelectionPosition(int position) {
                    {
                        // Keeps single selection: the tapped row becomes selected and every other
                        // row is cleared. For example, tapping row 2 of 4 sets row 2 true and rows
                        // 0, 1 and 3 false, and then all rows are redrawn.
                        for (int i = 0; i < availableCouponTypesModel.size(); i++) {
                            if (position == i)
                                availableCouponTypesModel.get(i).setSelected(true);
                            else
                                availableCouponTypesModel.get(i).setSelected(false);
                        }
                        availableCouponTypesAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void sendReddemClicked(int position) {
                    // Stored in the field because the rest of the flow runs across dialogs and
                    // asynchronous callbacks that read it later.
                    positionOfRedeemClicked = position;
                    CommonUtils.sendEventDataToAnalytics(mTracker, context.getString(R.string.reward_prg), context.getString(R.string.redeem) + " Clicked", "Coupon : " + availableCouponTypesModel.get(positionOfRedeemClicked).getVendorName() + ", " + CommonUtils.getMyNameAndUserId(context));
                    try {
                        redeemButtonClicked();
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }
                }
            });
            recyclerViewAvailableCouponsType.setAdapter(availableCouponTypesAdapter);
        } else {
            // With an empty list, only the not-found text is shown; the error layout is hidden so
            // that a retry returning no coupons does not leave it on screen.
            layoutErrorFetching.setVisibility(View.GONE);
            txtAvailableCouponsNotFound.setVisibility(View.VISIBLE);
            recyclerViewAvailableCouponsType.setVisibility(View.GONE);
        }
    }

    /**
     * First gate of the redeem flow. Of its three branches, only the last can move on, through its
     * confirmation dialog, to the version check.
     */
    private void redeemButtonClicked() {
        try {
            // Country code joined with the stored mobile number; the email check below looks for
            // this string inside the stored email.
            String clubedMobileNumber = PhoneUtils.clubPhoneNumberAndCountryCode(userPreferences.getString("pref_user_mobile", "").trim());
//       If my BalancedPoints < worth points
            if (availableCouponTypesModel.get(positionOfRedeemClicked).getUserHasTotalPoints() < availableCouponTypesModel.get(positionOfRedeemClicked).getWorthPoints())
                showPopupForLowBalancedPoints();

//       If my email is not updated
            else if (!userPreferences.getString("pref_user_email", "").matches("") && userPreferences.getString("pref_user_email", "").contains(clubedMobileNumber)) {
                // Reached only when the balance covers the coupon and the stored email is
                // non-empty and contains the combined number. For example, a balance of 150
                // against a worth of 200 would have opened the low-points popup instead, and an
                // empty email skips straight to the confirmation.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setMessage("Please update your email ").setTitle("Email is not updated!").setCancelable(false).
                        setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(getString(R.string.update_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            // Opens the profile screen for the stored user id, or -1 if none is
                            // stored. This path does not continue the redeem, so the user has to
                            // tap redeem again after updating.
                            startActivity(new Intent(context, UserProfileActivity.class).putExtra(Constants.USER_ID, userPreferences.getLong("pref_user_id", -1L)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.setErrorMessage(e.toString());
                        }
                    }
                });
                alertDialogBuilder.show();
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setTitle("Are you sure you want to redeem!").setCancelable(false).
                        setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("Redeem", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            // If a redeem request is already pending, confirming again does
                            // nothing.
                            if (!isRedeemedClicked)
                                checkAppVersionUpdated();

                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.setErrorMessage(e.toString());
                        }
                    }
                });
                alertDialogBuilder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }


    /**
     * Call this webservice to check app versioning, then go on with the location check
     */

    private void checkAppVersionUpdated() {
        // The body is a one-entry list holding push=false, serialized by getJsonData and then
        // encrypted; if encryption throws IOException, the payload passed on is null.
        List<HashMap<String, String>> data = new ArrayList<>();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("push", String.valueOf(false));
        data.add(hashMap);
        String encryptedData = CommonUtils.getJsonData(data);
        try {
            encryptedData = Encryption.encrypt(encryptedData);
        } catch (IOException e) {
            e.printStackTrace();
            encryptedData = null;
        }

        try {
            WebServices.callPostAPI(context, Constants.UPDATE_APP, Encryption.getDataInKeyValuPair(encryptedData), true, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject responseJson) {
                    try {
                        // Reads the "data" object as UpdateApp. A missing key or bad JSON lands in
                        // the outer catch, which only prints the trace, so the flow stops without
                        // a message.
                        UpdateApp updateApp = GsonUtils.getInstance().fromJson(responseJson.getJSONObject("data").toString(), UpdateApp.class);
                        try {

                            //If the latest available version is newer than the installed one, open a dialog to update the app
                            if (updateApp.getAndroidVersion() > context.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
                                // When the server's version is higher than the installed
                                // versionCode (for example 42 against 40), the update dialog opens
                                // and the redeem flow ends here, since neither button goes on. An
                                // equal or lower version continues to the GPS check.
                                AlertDialogUtils.showNonCancelableCustomAlertDialogWithTwoButtons(context, getString(R.string.app_name), getString(R.string.update_available_text), getString(R.string.okay), getString(R.string.cancel), new AlertDialogUtils.Listener() {
                                    @Override
                                    public void onPositiveButtonClick(DialogInterface dialog) {
                                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                        try {
                                            // Tries the store app's market URI first; if no
                                            // activity can handle it, ActivityNotFoundException
                                            // falls back to the store's web page.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }
                                    }

                                    @Override
                                    public void onNegativeButtonClick(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });
                            } else
                                checkGPSStatus();
                        } catch (RuntimeException | PackageManager.NameNotFoundException e) {
                            // If the installed package info cannot be read, the version gate is
                            // skipped and the flow continues.
                            e.printStackTrace();
                            checkGPSStatus();
                        }
                    } catch (RuntimeException | JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailResponseError(JSONObject responseJson) {
                    Logger.showLog("rr", "r");
                    // Shows the server's "reason" when present, otherwise a generic retry message;
                    // the flow stops here, and isRedeemedClicked has not been set yet.
                    CommonUtils.showErrorAlertDialog(context, responseJson.optString("reason", "Unable to redeem right now. Please try again."));
                }

                @Override
                public void onVolleyError(VolleyError error) {
                    error.printStackTrace();
                    CommonUtils.showErrorAlertDialog(context, "Unable to redeem right now. Please try again.");
                }

                @Override
                public void onNetworkError(String message) {
                    Logger.showLog("rr", "r");
                    CommonUtils.showErrorAlertDialog(context, message);
                }
            });
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only the fine-location request. Empty permission or result arrays, as from an
     * interrupted request, do nothing, and only the first entry is checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PICKER_REQUEST_CODE) {
            if (permissions.length > 0 && grantResults.length > 0) {
                if (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION) &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickCurrentPlace();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale
                        (this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Denied, but Android still allows a rationale, so the in-app location dialog
                    // explains why location is needed.
                    locationPermissionNotGranted();
                } else {
                    // Denied with no rationale to show, as Android reports after "don't ask
                    // again", so the shared permissions-denied dialog is used instead.
                    CommonUtils.showPermissionsDeniedDialog(context);
                }
            }
        }
    }

    /**
     * Check is GPS available or not?
     */
    private void checkGPSStatus() {
        // With the GPS provider on, the flow goes straight to the permission check; otherwise Play
        // services is asked whether the settings can be changed in place.
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            isLocationPermissionGranted();
        else {
            mEnableGps();
        }
    }

    /**
     * Enable GPS
     */
    public void mEnableGps() {
        // Builds a Play services client with callbacks that do nothing and starts connecting it,
        // then starts the settings check right away; mResult's callback disconnects the client
        // once the result arrives.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                    }
                })
                .build();
        googleApiClient.connect();
        mLocationSetting(googleApiClient);
    }

    public void mLocationSetting (GoogleApiClient googleApiClient){
        // High accuracy with a one-second interval (1 * 1000 ms) defines the settings the check
        // must find; in this class the request only feeds that check, and no location updates are
        // requested from it.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1 * 1000);
        locationRequest.setFastestInterval(1 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        mResult(googleApiClient, builder);
    }

    public void mResult (GoogleApiClient googleApiClient,LocationSettingsRequest.Builder builder){
        // Asynchronous check of the device's location settings against the request; the callback
        // picks the next step.
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                final Status status = result.getStatus();
                // The client is needed only for this one check, so it is released as soon as the
                // result is in.
                googleApiClient.disconnect();
                // Only SUCCESS and RESOLUTION_REQUIRED continue. Any other status code, like a
                // failed resolution intent, ends the redeem flow with the GPS dialog.
                switch (status.getStatusCode()) {
                    // SUCCESS means the settings already suffice, so the flow moves on to the
                    // permission check.
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        isLocationPermissionGranted();
                        break;
                    // Launches the system settings dialog with request code 1, which
                    // onActivityResult matches in order to continue or stop.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(GetAvailableCouponsType.this, 1);
                        } catch (IntentSender.SendIntentException e) {
                            // Tell the user the settings could not be resolved.
                            gpsTurnedOffDialog();
                        }
                        break;
                    default:
                        gpsTurnedOffDialog();
                        break;
                }
            }
        });
    }

    /**
     * Receives the outcome of the settings dialog started with request code 1. RESULT_OK continues
     * to the permission check, a cancel shows the GPS dialog, and any other result code is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    isLocationPermissionGranted();
                    break;
                case Activity.RESULT_CANCELED:
                    // The user was asked to change settings, but chose not to
                    gpsTurnedOffDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * If permission is granted, the location is read now. On API 23 and above, permission is
     * requested at runtime and the flow continues in onRequestPermissionsResult. Below 23,
     * permissions are granted at install, so the flow proceeds directly.
     */
    private void isLocationPermissionGranted() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            pickCurrentPlace();
        } else if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PICKER_REQUEST_CODE);
        } else
            pickCurrentPlace();
    }

    /**
     * Reads the last known location, turns it into one address line and sends the redeem with it;
     * a failed task or a thrown exception ends the flow with the GPS dialog.
     */
    private void pickCurrentPlace() {
        try {
            // Passing the activity scopes the listener to it, so the listener is removed when the
            // activity stops.
            mFusedLocationProviderClient.getLastLocation()
                    .addOnCompleteListener(this, new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(@NonNull Task<Location> task) {
                            if (task.isSuccessful()) {
                                mLastKnownLocation = task.getResult();
                                //Getting the Address using lat lng
                                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                                String address = "";
                                try {
                                    // Any failure in this block, such as a null last location, a
                                    // geocoder error or an empty result list, falls to the catch,
                                    // which redeems with the stored "pref_user_location" instead,
                                    // so the request is still sent.
                                    List<Address> addresses = geocoder.getFromLocation(
                                            mLastKnownLocation.getLatitude(),
                                            mLastKnownLocation.getLongitude(),
                                            1);
                                    // Takes the first line of the single result; if that line is
                                    // blank, the whole list's toString is sent as the place.
                                    address = addresses.get(0).getAddressLine(0);
                                    if (TextUtils.isEmpty(address))
                                        address = addresses.toString();
                                    // Worth points and coupon type come from the row saved in
                                    // positionOfRedeemClicked.
                                    redeemCoupon(availableCouponTypesModel.get(positionOfRedeemClicked).getWorthPoints(), availableCouponTypesModel.get(positionOfRedeemClicked).getCouponType(), positionOfRedeemClicked, address);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    redeemCoupon(availableCouponTypesModel.get(positionOfRedeemClicked).getWorthPoints(), availableCouponTypesModel.get(positionOfRedeemClicked).getCouponType(), positionOfRedeemClicked, userPreferences.getString("pref_user_location", ""));
                                }
                            } else {
                                gpsTurnedOffDialog();
                            }
                        }
                    });
        } catch (Exception e) {
            gpsTurnedOffDialog();
        }
    }

    /**
     * Sets the pending flag first, then builds the JSON body, encrypts it and posts it; each
     * callback clears the flag so that another redeem can start.
     */
    private void redeemCoupon(int worthPoints, String couponType, final int position, String address) {
        isRedeemedClicked = true;
        JSONObject jsonObject = new JSONObject();
        String encodedData = null;
        try {
            // Body fields: points to spend, coupon type, user id (-1 if unset), device serial
            // number and the resolved place.
            jsonObject.put("pointsToRedeem", worthPoints);
            jsonObject.put("couponType", couponType);
            jsonObject.put("fromUserID", userPreferences.getLong("pref_user_id", -1L));
            jsonObject.put("deviceID", CommonUtils.getDeviceSerialNo(context));
            jsonObject.put("place", address);
            try {
                encodedData = Encryption.encrypt(jsonObject.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, Constants.GET_REDEEM_COUPON_TYPES, Encryption.getDataInKeyValuPair(encodedData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject responseJson) {
                try {
                    // The "data" string becomes the success dialog's message; if it is missing,
                    // the JSONException skips the balance update below.
                    String qrCode = responseJson.getString("data");
                    showSuccessMessageDialog(qrCode);
                    // Example: a balance of 500 and a coupon worth 200 leave 300. Every row gets
                    // 300 so the adapter's comparisons update, the preference stores "300", and
                    // the header reads "300 points".
                    balancedPoints = balancedPoints - availableCouponTypesModel.get(position).getWorthPoints();
                    for (int i = 0; i < availableCouponTypesModel.size(); i++) {
                        availableCouponTypesModel.get(i).setUserHasTotalPoints(balancedPoints);
                    }
                    availableCouponTypesAdapter.notifyDataSetChanged();
                    SharedPreferences.Editor editor = userPreferences.edit();
                    editor.putString("pref_my_balance_points", String.valueOf(balancedPoints));
                    editor.apply();
                    referralBalancedPoints.setText(String.valueOf(balancedPoints) + " points");
                    // RESULT_OK with IS_REDEEM_USED set to true tells the calling screen that the
                    // points changed.
                    Intent intent = new Intent();
                    intent.putExtra(Constants.IS_REDEEM_USED, true);
                    setResult(Activity.RESULT_OK, intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                // Cleared outside the try, so a JSON error in the response still lets the user
                // redeem again.
                isRedeemedClicked = false;
            }

            @Override
            public void onFailResponseError(JSONObject responseJson) {
                try {
                    isRedeemedClicked = false;
                    // The flag is cleared before "reason" is read, so a missing key still leaves
                    // the flow restartable.
                    CommonUtils.showErrorAlertDialog(context, responseJson.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                isRedeemedClicked = false;
                error.printStackTrace();
                CommonUtils.showErrorAlertDialog(context, "Unable to redeem right now. Please try again.");
            }

            @Override
            public void onNetworkError(String message) {
                isRedeemedClicked = false;
                CommonUtils.showErrorAlertDialog(context, message);
            }
        });
    }
    /**
     * Show location permission not granted dialog
     */
    private void locationPermissionNotGranted() {
        // Reuses the redeem-success layout as a cancelable notice. The window's current attributes
        // are copied and widened to full screen width with content height.
        final Dialog succesDialog = new Dialog(this);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window mWindow = succesDialog.getWindow();
        succesDialog.setContentView(R.layout.layout_redeem_success);
        succesDialog.setCancelable(true);
        layoutParams.copyFrom(mWindow.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindow.setAttributes(layoutParams);

        TextView txtTitle = succesDialog.findViewById(R.id.txtTitle);
        TextView txtShowMsg = succesDialog.findViewById(R.id.txtShowMsg);
        TextView txtShowEmail = succesDialog.findViewById(R.id.txtShowEmail);
        TextView txtOK = succesDialog.findViewById(R.id.txtOK);

        txtTitle.setText("Enable Location");
        txtShowMsg.setText("Please turn on your device location to redeem.");
        // The email line of the shared layout applies only to a successful redeem, so it is
        // hidden.
        txtShowEmail.setVisibility(View.GONE);
        txtOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                succesDialog.dismiss();
            }
        });
        succesDialog.show();
    }
    /**
     * Show GPS turned off dialog
     */
    private void gpsTurnedOffDialog() {
        // Same layout and sizing as above, with GPS text. It is where the flow ends after a failed
        // settings check, a failed or cancelled resolution, or a failed location read.
        final Dialog succesDialog = new Dialog(this);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window mWindow = succesDialog.getWindow();
        succesDialog.setContentView(R.layout.layout_redeem_success);
        succesDialog.setCancelable(true);
        layoutParams.copyFrom(mWindow.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindow.setAttributes(layoutParams);

        TextView txtTitle = succesDialog.findViewById(R.id.txtTitle);
        TextView txtShowMsg = succesDialog.findViewById(R.id.txtShowMsg);
        TextView txtShowEmail = succesDialog.findViewById(R.id.txtShowEmail);
        TextView txtOK = succesDialog.findViewById(R.id.txtOK);

        txtTitle.setText("Enable GPS");
        txtShowMsg.setText("For security reasons, please enable your device GPS services to redeem.");
        txtShowEmail.setVisibility(View.GONE);
        txtOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                succesDialog.dismiss();
            }
        });
        succesDialog.show();
    }

    /**
     * If user has not sufficient redeem points then show popup
     */
    private void showPopupForLowBalancedPoints() {
        // Cancelable prompt: "Refer & Earn" shares the app through CommonUtils under the
        // reward-program analytics category, and cancel just closes it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(getString(R.string.insufficientBalancedPoints)).setCancelable(true).
                setPositiveButton("Refer & Earn", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            CommonUtils.shareApp_(context, mTracker, context.getString(R.string.reward_prg));
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.setErrorMessage(e.toString());
                        }
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Shows only the retry layout, hiding the list, its container and the not-found text.
     */
    private void setErrorPage() {
        layoutErrorFetching.setVisibility(View.VISIBLE);
        txtAvailableCouponsNotFound.setVisibility(View.GONE);
        recyclerViewAvailableCouponsType.setVisibility(View.GONE);
        layoutAvailableCoupons.setVisibility(View.GONE);
    }

    /**
     * Not cancelable, so only OK closes it; shows the server's redeem text and the stored email.
     */
    @SuppressLint("SetTextI18n")
    private void showSuccessMessageDialog(String qrCode) {
        final Dialog succesDialog = new Dialog(this);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window mWindow = succesDialog.getWindow();
        succesDialog.setContentView(R.layout.layout_redeem_success);
        succesDialog.setCancelable(false);
        layoutParams.copyFrom(mWindow.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindow.setAttributes(layoutParams);

        TextView txtShowMsg = succesDialog.findViewById(R.id.txtShowMsg);
        TextView txtShowEmail = succesDialog.findViewById(R.id.txtShowEmail);
        TextView txtOK = succesDialog.findViewById(R.id.txtOK);

        txtShowMsg.setText(qrCode);
        txtShowEmail.setText("Email : " + userPreferences.getString("pref_user_email", ""));
        txtOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                succesDialog.dismiss();
            }
        });
        succesDialog.show();
    }

    /**
     * Retry re-runs the coupon fetch, which rebuilds the list and adapter; the history link logs
     * an analytics event and then opens RedeemedHistory.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRetry:
                try {
                    getAvailableCouponTypes();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
            case R.id.txtRedeemHistory:
                CommonUtils.sendEventDataToAnalytics(mTracker, context.getString(R.string.reward_prg), context.getString(R.string.redeemHistory)+ " Clicked", CommonUtils.getMyNameAndUserId(context));
                startActivity(new Intent(context, RedeemedHistory.class));
                break;
        }
    }

    /**
     * open a popup if you are offline
     */
    private void showOfflineDialog() {
        // Shows the shared error alert with the no-internet text.
        CommonUtils.showErrorAlertDialog(context, getString(R.string.no_internet_connection));
    }

    /**
     * Reports the screen to analytics on every resume, using the activity's simple class name.
     */
    @Override
    protected void onResume() {
        //Set Screen Name
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
        super.onResume();
    }
}
