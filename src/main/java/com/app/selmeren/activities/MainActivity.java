/*
 * Hosts the app's main tabbed screen: a view pager with four fragments (notifications, groups,
 * games, contacts), driven by a tab layout, plus a navigation drawer, a floating action menu and a
 * toolbar search box. Search text goes to whichever fragment the pager adapter holds for the
 * selected tab, and typing in the groups tab is debounced through a shared handler. Lifecycle
 * callbacks register broadcast receivers that refresh the per-tab unread badges while the screen
 * is resumed. onCreate starts server calls for the push token check, reward points, ads and a
 * birthday reminder sent once per day. Static helpers run a payment chain: fetch signed
 * parameters, run the Paytm SDK, post its result, check the status, then record the featuring.
 * Separate call chains handle silent location upload, QR scanning and downloading ad files to
 * local storage.
 */
package com.app.selmeren.activities;

import selmeren.models.Transaction;
import selmeren.models.User;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.selmeren.R;
import com.app.selmeren.activities.BROADCAST_GROUP.ShowBroadcastGroups;
import com.app.selmeren.activities.CHANGE_NUMBER.ChangeNumberInfo;
import com.app.selmeren.activities.MI.Mi_Dashboard;
import com.app.selmeren.activities.REFERRAL.ReferralPointsDetails;
import com.app.selmeren.adapter.AdapterFeaturedGroup;
import com.app.selmeren.awsmanager.AWSUtils;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.controller.AppController;
import com.app.selmeren.custom.CustomProgressDialog;
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.fragments.ActivitiesFragment;
import com.app.selmeren.fragments.ContactsListFragment;
import com.app.selmeren.fragments.GamesTabFragment;
import com.app.selmeren.fragments.GroupsListFragment;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.AWSFileMapper;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.model.TrendingSection;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.revceiver.NetworkStateChangeReceiver;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.app.selmeren.utils.MediaScannerUtils;
import com.app.selmeren.utils.PhoneUtils;
import com.app.selmeren.utils.fetchContactsAndDisplay;
import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the tab-selection, click and search-query callbacks itself. The same instance is
 * therefore the listener for the tab layout, several drawer and menu views, and the toolbar search
 * view.
 */
public class MainActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener, SearchView.OnQueryTextListener {

    /**
     * Request code for the fine-location permission prompt; onRequestPermissionsResult matches it
     * to continue with the GPS check.
     */
    public static final int LOCATION_PICKER_REQUEST_CODE = 1009;
    /**
     * Tab positions double as pager positions in PagerAdapter.getItem: notifications is 0, groups
     * 1, games 2 and contacts 3. The tab text comes from the titles array by the same index, so
     * the array order must match these values.
     */
    public static final int GROUPS_TAB_ID = 1;
    public static final int CONTACTS_TAB_ID = 3;
    public static final int GAMES_TAB_ID = 2;
    private static final int PERMISSION_READ_CONTACTS_REQUEST_CODE = 10011;
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 milliseconds in a day.
     */
    private static final long DAY_IN_MILLI_SEC = 86400000;
    private static final int NOTIFICATIONS_TAB_ID = 0;
    /**
     * This key stores a per-day flag in user_details. It is set to true once the birthday reminder
     * call succeeds, and reset to false on any day whose day and month differ from the stored
     * birth date. A reminder that succeeded is therefore not sent again on later launches that
     * same day.
     */
    private static final String pref_server_cache_sync_time = "pref_server_cache_sync_time";
    /**
     * Public static flag; the sync-contacts menu handler sets it back to true when forwarding the
     * request to the contacts fragment throws.
     */
    public static boolean isSyncIconClicked = true;
    /**
     * Floating action menu whose buttons open settings, starred messages, broadcast groups, albums
     * and the QR scanner. A tap on the menu view itself reaches onClick. onTabSelected hides the
     * menu on the games and contacts tabs.
     */
    public FloatingActionMenu searchBarGroupsFabMenu;
    /**
     * Static so that navigateFragment can switch tabs without an instance; onDestroy clears it
     * only when it still points at this activity's pager.
     */
    private static ViewPager viewPager;
    protected static final String TAG = "MainActivity";
    /**
     * Static analytics tracker, set in onCreate and read by the static payment helper
     * getParamsFromAPI, so it holds whatever the most recently created instance stored.
     */
    public static Tracker mTracker;
    /**
     * Last step of the payment chain, reached only after a confirmed successful transaction. It
     * tells the server to record the featuring for the user or the group. It then shows a success
     * dialog that finishes the activity when dismissed. Every outcome dismisses the progress
     * dialog that was passed down the chain.
     */
    private static void callRankingApi(Context context, int transactionTypeID, long groupId, Dialog progressDialog,
                                       long userID, long transactionId) {
        // A groupId of 0 means the user's own profile is being featured, so the profile ranking
        // endpoint is used; any other id selects the group endpoint.
        String url = (groupId == 0) ? Constants.PAYTM_PROFILE_RANKING_API : Constants.PAYTM_GROUP_RANKING_API;
        String encrypted2 = null;
        try {
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("userID", userID);
            jsonObject2.put("groupID", groupId);
            jsonObject2.put("transactionTypeID", transactionTypeID);
            jsonObject2.put("transactionID", transactionId);
            // The JSON body is encrypted and then wrapped by Encryption.getDataInKeyValuPair
            // before posting. The other WebServices.callPostAPI calls in this class use the same
            // pattern, except contactSupportUser, which sends no body.
            encrypted2 = Encryption.encrypt(jsonObject2.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(encrypted2), false, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                if (response != null) {
                    try {
                        // isClosingActivity is true here, so pressing OK sets RESULT_OK and
                        // finishes the host activity; context must therefore be an Activity.
                        ShowAlertDialogForTransaction(context, "Congratulations!",
                                "Your group has been featured to millions of users", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Dismissed after the success dialog is shown, and also when the response is null.
                progressDialog.dismiss();
            }

            @Override
            public void onFailResponseError(JSONObject response) {
                Log.i("onErrorResponse", "onErrorResponse");
                progressDialog.dismiss();
            }

            @Override
            public void onVolleyError(VolleyError e) {
                Log.i("onErrorResponse", "onErrorResponse");
                progressDialog.dismiss();
            }

            @Override
            public void onNetworkError(String message) {
                Log.i("onErrorResponse", "onErrorResponse");
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Shows a single-button alert that cannot be cancelled. The title is applied only when it
     * contains Congratulations, so calls that pass Alert or Alert ! show the message without a
     * title. With isClosingActivity true, OK also sets RESULT_OK and finishes the activity behind
     * the context, which must then be an Activity.
     */
    private static void ShowAlertDialogForTransaction(Context context, String title, String msg, boolean isClosingActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title.contains("Congratulations")) {
            builder.setTitle(title);
        }
        builder.setMessage(msg).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (isClosingActivity) {
                    ((Activity) context).setResult(RESULT_OK, new Intent());
                    ((Activity) context).finish();
                }
            }
        });

        builder.show();
    }

    /**
     * Fourth step of the payment chain: it asks the server for the status of the transaction id
     * returned by updateTransactionApi. A confirmed success continues to callRankingApi, which
     * takes over the progress dialog. A failure, or a status field other than success, shows a
     * retry alert. Any other result only dismisses the dialog.
     */
    private static void getTransactionStatus(Context context, long transactionUUID, int transactionTypeID, long groupId,
                                             Dialog progressDialog, long userId) {
        String encrypted = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("transactionID", transactionUUID);
            encrypted = Encryption.encrypt(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, Constants.PAYTM_TRANSACTION_STATUS, Encryption.getDataInKeyValuPair(encrypted), false, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                if (response != null) {
                    try {
                        // The status field must equal success, ignoring case; a missing status or
                        // any other value shows the retry alert.
                        if (response.has("status") && response.getString("status").equalsIgnoreCase("success")) {
                            // The whole response text is searched for the status tokens, so
                            // TXN_SUCCESS or TXN_FAILURE anywhere in the payload decides the
                            // branch; success is tested first.
                            if (response.toString().contains("TXN_SUCCESS")) {
                                callRankingApi(context, transactionTypeID, groupId, progressDialog, userId, transactionUUID);
                            } else if (response.toString().contains("TXN_FAILURE")) {
                                progressDialog.dismiss();
                                ShowAlertDialogForTransaction(context, "Alert", "Your request failed, Please try again", false);
                            } else {
                                progressDialog.dismiss();
                            }
                        } else {
                            progressDialog.dismiss();
                            ShowAlertDialogForTransaction(context, "Alert", "Your request failed, Please try again", false);
                        }
                    } catch (Exception e) {
                        // A parse error dismisses the dialog and finishes the activity, which
                        // again requires context to be an Activity.
                        e.printStackTrace();
                        progressDialog.dismiss();
                        ((Activity) context).finish();
                    }
                }
            }

            @Override
            public void onFailResponseError(JSONObject response) {
                Log.i("onErrorResponse", "onErrorResponse");
                progressDialog.dismiss();
            }

            @Override
            public void onVolleyError(VolleyError e) {
                Log.i("onErrorResponse", "onErrorResponse");
                progressDialog.dismiss();
            }

            @Override
            public void onNetworkError(String message) {
                Log.i("onErrorResponse", "onErrorResponse");
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Third step of the payment chain: it forwards every field of the SDK's transaction response
     * bundle to the server as form parameters. The progress dialog was dismissed before the SDK
     * screen opened and is shown again here. A JSON reply that has transactionID continues to
     * getTransactionStatus with that id.
     */
    private static void updateTransactionApi(final Context context, Bundle bundleTransactionResponse,
                                             int transactionTypeID, long groupId, Dialog progressDialog, long userId) {
        progressDialog.show();
        Map<String, String> dataToSend = new HashMap<>();
        // Each bundle entry is read as a string and copied under the same key, so the server
        // receives the SDK's response fields under their original names.
        for (String key : bundleTransactionResponse.keySet()) {
            dataToSend.put(key, bundleTransactionResponse.getString(key));
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.PAYTM_UPDATE_TRANSACTION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jObject = new JSONObject(response);
                        // From here getTransactionStatus owns the dialog; a JSON parse error
                        // dismisses it instead.
                        if (jObject.has("transactionID")) {
                            long transactionId = jObject.getLong("transactionID");
                            getTransactionStatus(context, transactionId, transactionTypeID, groupId, progressDialog, userId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("onErrorResponse", "onErrorResponse");
                progressDialog.dismiss();
            }
        }) {
            // Volley calls getParams while building the form-encoded POST body, so the map copied
            // from the bundle becomes the request body.
            @Override
            protected Map<String, String> getParams() {
                return dataToSend;
            }

            // This request is built directly with Volley rather than through WebServices, so it
            // adds the common service headers from CommonUtils.setServiceHeaders itself.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return CommonUtils.setServiceHeaders(context);
            }
        };

        // 85 × 500 = 42,500 ms socket timeout; the retry policy below allows one retry with
        // Volley's default backoff multiplier.
        int socketTimeout = 85 * 500;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Second step of the payment chain: it builds the order parameter map from the server-supplied
     * Transaction and starts the Paytm SDK's production payment flow. A transaction response from
     * the SDK continues to updateTransactionApi. SDK errors show an alert that leaves the activity
     * open. Back press and cancel only log.
     */
    public static void onStartTransaction(final Context context, Transaction transactionInfo, final int transactionTypeID,
                                          final long groupId, final Dialog progressDialog, final long userId) {
        PaytmPGService Service = PaytmPGService.getProductionService();

        Map<String, String> paramMap = new HashMap<String, String>();
        // Every value is taken from the server-built Transaction; only CUST_ID is converted, from
        // the numeric user id to a string.
        paramMap.put("CUST_ID", String.valueOf(transactionInfo.getUserID()));
        paramMap.put("CHANNEL_ID", transactionInfo.getChannelID());
        paramMap.put("CALLBACK_URL", transactionInfo.getCallbackURL());
        paramMap.put("MID", transactionInfo.getMid());
        paramMap.put("INDUSTRY_TYPE_ID", transactionInfo.getIndustryTypeID());
        paramMap.put("MOBILE_NO", transactionInfo.getPhone());
        paramMap.put("ORDER_ID", transactionInfo.getOrderID());
        paramMap.put("TXN_AMOUNT", transactionInfo.getAmount());
        paramMap.put("CHECKSUMHASH", transactionInfo.getChecksum());
        paramMap.put("WEBSITE", transactionInfo.getWebsite());
        paramMap.put("EMAIL", transactionInfo.getEmail());

        // The cast holds because paramMap was created as a HashMap above.
        PaytmOrder Order = new PaytmOrder((HashMap<String, String>) paramMap);
        Service.initialize(Order, null);
        Service.startPaymentTransaction(context, true, true, new PaytmPaymentTransactionCallback() {
            @Override
            public void onTransactionResponse(Bundle bundleTransactionResponse) {
                Log.d("LOG", "onTransactionResponse");
                updateTransactionApi(context, bundleTransactionResponse, transactionTypeID, groupId, progressDialog, userId);
            }

            @Override
            public void someUIErrorOccurred(String inErrorMessage) {
                ShowAlertDialogForTransaction(context, "Alert !", "Something went wrong. Please try again", false);
            }

            @Override
            public void networkNotAvailable() {
                ShowAlertDialogForTransaction(context, "Alert !", "Please check your internet connection", false);
            }

            @Override
            public void clientAuthenticationFailed(String inErrorMessage) {
                ShowAlertDialogForTransaction(context, "Alert !", "Server authentication fail", false);
            }

            @Override
            public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
                ShowAlertDialogForTransaction(context, "Alert !", "Something went wrong", false);
            }

            // Cancelling by back press or cancel only logs. The progress dialog was already
            // dismissed in getParamsFromAPI, so no dialog is left open.
            @Override
            public void onBackPressedCancelTransaction() {
                Log.i("onBackPressedCancel", "onBackPressedCancelTransaction");
            }

            @Override
            public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                Log.i("onBackPressedCancel", "onBackPressedCancelTransaction");
            }
        });
    }

    /**
     * Entry point of the payment chain, callable without an instance. With no connection it only
     * shows an alert. Otherwise it logs an analytics event, shows a progress dialog and posts an
     * encrypted Transaction describing what is being featured. It then passes the server's
     * parameter set to onStartTransaction. A groupId above 0 means group featuring; 0 means
     * profile featuring.
     */
    public static void getParamsFromAPI(final Context context, final int transactionTypeID, final long groupId,
                                        final long userId, String title) {
        if (!CommonUtils.isConnectionAvailable(context)) {
            ShowAlertDialogForTransaction(context, "Alert !", "Please check your internet connection", false);
        } else {
            // The analytics category is Payment. The action is Group Featuring when groupId > 0
            // and Profile Featuring otherwise. The label combines the title with the user's name
            // and id.
            CommonUtils.sendEventDataToAnalytics(mTracker, "Payment", groupId > 0 ? "Group Featuring" : "Profile Featuring",
                    title + " Featuring , " + CommonUtils.getMyNameAndUserId(context));

            final Dialog progressDialog = CustomProgressDialog.showCustomProgressDialog(context, "Please wait...");
            String encrypted = null;
            try {
                Transaction transaction = new Transaction();
                transaction.setUserID(userId);
                transaction.setTransactionTypeID(transactionTypeID);
                transaction.setGroupID(groupId);
                // ppuserID is 0 for group featuring and the user's own id for profile featuring;
                // for example, userId 42 with groupId 0 sends ppuserID 42.
                transaction.setPpuserID(0L);
                if (groupId == 0) {
                    transaction.setPpuserID(userId);
                }
                String dataToEncrypt = GsonUtils.getInstance().toJson(transaction);
                encrypted = Encryption.encrypt(dataToEncrypt);
            } catch (IOException e) {
                e.printStackTrace();
            }
            WebServices.callPostAPI(context, Constants.PAYTM_PARAMS_FROM_API, Encryption.getDataInKeyValuPair(encrypted), false, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    if (response != null) {
                        try {
                            Transaction transaction = null;
                            try {
                                transaction = GsonUtils.getInstance().fromJson(response.getJSONObject("data").toString(), Transaction.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The dialog is closed before the SDK screen opens and is reused
                            // later: updateTransactionApi shows it again when the SDK reports
                            // back.
                            progressDialog.dismiss();
                            onStartTransaction(context, transaction, transactionTypeID, groupId, progressDialog, userId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onFailResponseError(JSONObject response) {
                    Log.i("onErrorResponse", "onErrorResponse");
                    progressDialog.dismiss();
                }

                @Override
                public void onVolleyError(VolleyError e) {
                    Log.i("onErrorResponse", "onErrorResponse");
                    progressDialog.dismiss();
                }

                @Override
                public void onNetworkError(String message) {
                    Log.i("onErrorResponse", "onErrorResponse");
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Switches pages on the static pager with a smooth scroll. Any exception, for instance after
     * onDestroy has cleared the pager, is logged and recorded rather than thrown.
     */
    public static void navigateFragment(int tabNo) {
        try {
            viewPager.setCurrentItem(tabNo, true);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Seven ad zone ids filled in onCreate; a constant flag picks either the production or the
     * test resources.
     */
    private String[] zoneIds;
    private List<String> pageTitles = new ArrayList<>();
    /**
     * Debounce delay for typing in the groups tab search, in milliseconds.
     */
    private long delayForSearchText = 1000;
    /**
     * Time of the latest keystroke, written by filterSelectedFragmentList just before it posts
     * inputTextDelayChecker.
     */
    private long last_text_typed_time = 0;
    /**
     * Records the last drawer or header entry chosen; this class only ever writes it.
     */
    private String menuItemClicked = "";
    /**
     * Keyword that the debounced runnable filters with, saved when the runnable is posted.
     */
    private String searchKeyword = "";
    private String adColony_zone_id_1 = "";
    private String adColony_zone_id_2 = "";
    private String adColony_zone_id_3 = "";
    private String adColony_zone_id_4 = "";
    private String adColony_zone_id_5 = "";
    private String adColony_banner_zone_id_1 = "";
    private String adColony_rewarded_zone_id_1 = "";
    /**
     * Holds live fragment references by tab position, used to route search, sync and back-press
     * actions to the current fragment.
     */
    private PagerAdapter pagerAdapter;
    private Menu menu;
    private SearchView searchView;
    /**
     * Copy of the first_time preference, read in onCreateOptionsMenu.
     */
    boolean isFirstTime;
    private TabLayout tabLayout;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private CircularImageView userPic;
    private TextView userName, referralBalancedPoints, userEmail;
    private LinearLayout layoutBtnCheckRewardPointsDetails;
    private LinearLayout layoutDrawerBottomView;
    private LinearLayout layoutDrawerHeader;
    /**
     * Set by the first back press on the groups tab and cleared by a handler after 2 seconds; a
     * second press within that window exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private Context context;
    private DatabaseHandler databaseHandler;
    private SharedPreferences sharePref;
    /**
     * Replaced with the list that the contact fetcher delivers in syncContactsWithServer.
     */
    private List<UserLocal> contactArrayList = new ArrayList<>();
    private SharedPreferences userPreferences;
    /**
     * Read from pref_user_id; -1 when no id is stored.
     */
    private long myUserId;
    private Handler handler;
    private TextView versiontxt;
    private Toolbar toolbar;
    private FloatingActionButton starredMessages;
    private FloatingActionButton settings;
    private FloatingActionButton createBroadcastGroup;
    private FloatingActionButton goToAlbums;
    private FloatingActionButton goForScanning;
    /**
     * Local broadcast receiver, registered in onStart and unregistered in onStop. It reacts only
     * while Constants.MAIN_ACTIVITY_STATUS is true, which onResume sets and onPause clears.
     * Broadcasts that arrive while the screen is started but paused are dropped, and the badges
     * catch up in the next onResume.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.MAIN_ACTIVITY_STATUS) {
                if (intent.getAction().equals("groupSubscribed_ChangeView")) {
                    // The background step is empty; the task only serves to run the list update in
                    // onPostExecute on the main thread, after the current receiver call returns.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            // The featured list and its adapter exist only after the trending
                            // groups have been loaded, so before that nothing is done.
                            if (trendingGroupList == null || adapterFeaturedGroup == null) {
                                return;
                            }
                            for (int i = 0; i < trendingGroupList.size(); i++) {
                                long groupId = 0;
                                try {
                                    groupId = intent.getExtras().getLong("groupId");
                                    long groupIDpos = groupId;
                                    // Removes the first featured group whose id equals the groupId
                                    // extra and then stops, so the index shift after the removal
                                    // cannot skip an entry.
                                    if (groupIDpos == trendingGroupList.get(i).getGroupId()) {
                                        trendingGroupList.remove(i);
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            adapterFeaturedGroup.notifyDataSetChanged();
                        }
                    }.execute();
                } else if (intent.getAction().equals("newChat") || intent.getAction().equals("newGroupChat") || intent.getAction().equals("editorAdded") ||
                        intent.getAction().equals("adminAdded") || intent.getAction().equals("newGroupRequest") ||
                        intent.getAction().equals("groupApproved") ||
                        intent.getAction().equals("groupRejected") || intent.getAction().equals("groupDeleted") || intent.getAction().equals("generalPromotion")
                        || intent.getAction().equals("editorRequest") || intent.getAction().equals("editorApproved")
                        || intent.getAction().equals("editorRejected") || intent.getAction().equals("editorRemoved") || intent.getAction().equals("adminApproved")
                        || intent.getAction().equals("groupChatSpam") || intent.getAction().equals("subscriberAdded") || intent.getAction().equals("subscriberRequest")
                        || intent.getAction().equals("subscriberRejected") || intent.getAction().equals("profileUpdated") || intent.getAction().equals("groupUpdated")
                        || intent.getAction().equals("otpForIndiaShoppe") || intent.getAction().equals("birthdayRemainder") || intent.getAction().equals("taskStatusUpdate")
                        || intent.getAction().equals("newContactJoinedThisApp") || intent.getAction().equals("clearChats") || intent.getAction().equals("remove_unread_count")
                        || intent.getAction().equals("syncCompleted")) {
                    // For any of these actions, all three tab badges are recomputed from the
                    // database.
                    showNotificationBadgeDependOnUnreadChats();
                }

                // Checked separately from the chain above; the hideSearchButton extra decides
                // whether the toolbar search item is hidden.
                if (intent.getAction().equals("hide_search_button")) {
                    try {
                        hideSearchButton(intent.getExtras().getBoolean("hideSearchButton"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    private AdapterFeaturedGroup adapterFeaturedGroup;
    /**
     * Featured groups currently shown. The list is shared by getFeaturedGroup, the featured
     * adapter, the subscribe dialog and the subscription broadcast handler.
     */
    private List<GroupListItems> trendingGroupList;
    private RecyclerView recyclerViewFeatredGroup;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set in checkGPSStatus; pickCurrentPlace relies on it having been set first.
     */
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Debounced search step, posted by filterSelectedFragmentList. When it fires, it filters the
     * groups fragment with the saved keyword. If the selected tab no longer holds a
     * GroupsListFragment, it removes any further pending copy of itself instead.
     */
    private Runnable inputTextDelayChecker = new Runnable() {
        @Override
        public void run() {
            try {
                // The check passes whenever the current time is later than the last keystroke time
                // minus 500 ms. That holds once the posted delay of delayForSearchText has
                // elapsed.
                if (System.currentTimeMillis() > (last_text_typed_time - 500)) {
                    Fragment fragment = pagerAdapter.getFragment(tabLayout.getSelectedTabPosition());
                    if (fragment instanceof GroupsListFragment) {
                        ((GroupsListFragment) fragment).filterChatsList(searchKeyword, false);
                    } else {
                        handler.removeCallbacks(inputTextDelayChecker);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    boolean birthdayRemainderValue;
    NetworkStateChangeReceiver networkChangeReceiver;

    /**
     * Builds the screen. It selects the ad zone ids, reads the stored user details, and wires the
     * drawer, tabs, pager and floating menu. It then starts server calls for the push token check,
     * the app-open notice, reward points and ads. All of this sits in one try block, so a failure
     * skips the rest of that setup and is only logged. The birthday reminder check runs after the
     * block.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        try {
            context = this;
            mTracker = CommonUtils.obtainTrackerObject(context);
            // Each zone id comes from either the production or the test string resource, depending
            // on Constants.ENABLE_ADCOLONY_ADS_PRODUCTION_MODE.
            adColony_zone_id_1 = Constants.ENABLE_ADCOLONY_ADS_PRODUCTION_MODE ?
                    getString(R.string.AdColony_Zone_id_1) : getString(R.string.AdColony_Zone_id_1_test);

            adColony_zone_id_2 = Constants.ENABLE_ADCOLONY_ADS_PRODUCTION_MODE ?
                    getString(R.string.AdColony_Zone_id_2) : getString(R.string.AdColony_Zone_id_2_test);

            adColony_zone_id_3 = Constants.ENABLE_ADCOLONY_ADS_PRODUCTION_MODE ?
                    getString(R.string.AdColony_Zone_id_3) : getString(R.string.AdColony_Zone_id_3_test);

            adColony_zone_id_4 = Constants.ENABLE_ADCOLONY_ADS_PRODUCTION_MODE ?
                    getString(R.string.AdColony_Zone_id_4) : getString(R.string.AdColony_Zone_id_4_test);

            adColony_zone_id_5 = Constants.ENABLE_ADCOLONY_ADS_PRODUCTION_MODE ?
                    getString(R.string.AdColony_Zone_id_5) : getString(R.string.AdColony_Zone_id_5_test);

            adColony_banner_zone_id_1 = Constants.ENABLE_ADCOLONY_ADS_PRODUCTION_MODE ?
                    getString(R.string.AdColony_Banner_Zone_id_1) : getString(R.string.AdColony_Banner_Zone_id_1_test);

            adColony_rewarded_zone_id_1 = Constants.ENABLE_ADCOLONY_ADS_PRODUCTION_MODE ?
                    getString(R.string.AdColony_Rewarded_Zone_id_1) : getString(R.string.AdColony_Rewarded_Zone_id_1_test);

            zoneIds = new String[]{adColony_zone_id_1, adColony_zone_id_2, adColony_zone_id_3, adColony_zone_id_4,
                    adColony_zone_id_5, adColony_banner_zone_id_1, adColony_rewarded_zone_id_1};

            initializingAds();
            databaseHandler = DatabaseHandler.getInstance(context);
            userPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
            Log.i("PREF_MY_BALANCE_POINTS", userPreferences.getString("pref_my_balance_points", ""));
            // -1 marks a missing user id; sendFcmTokenToServer checks for the same value.
            myUserId = userPreferences.getLong("pref_user_id", -1);
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
            // Client with the sign-in API and email scope; onStart connects it and onStop
            // disconnects it.
            mGoogleApiClient = new GoogleApiClient.Builder(context).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
            drawerLayout = findViewById(R.id.drawer_layout);
            searchBarGroupsFabMenu = findViewById(R.id.floatingActionMenu);
            starredMessages = findViewById(R.id.starredMessages);
            settings = findViewById(R.id.fabSettings);
            createBroadcastGroup = findViewById(R.id.createBroadcastGroup);
            goToAlbums = findViewById(R.id.goToalbums);
            goForScanning = findViewById(R.id.goForScanning);
            // Below API 21 the menu's elevation is set through ViewCompat.
            if (Build.VERSION.SDK_INT < 21) {
                ViewCompat.setElevation(searchBarGroupsFabMenu, 5);
            }
            // The menu view and the settings button first point at this activity's onClick;
            // createCircularFABMenu later gives settings its own listener.
            searchBarGroupsFabMenu.setOnClickListener(this);
            searchBarGroupsFabMenu.setClosedOnTouchOutside(true);
            settings.setOnClickListener(this);
            toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setTitle(getString(R.string.app_name_toolbar));
                toolbar.setTitleTextAppearance(this, R.style.opal_text_appearance);
                toolbar.setTitleTextColor(Color.WHITE);
                if (Build.VERSION.SDK_INT >= 21) {
                    toolbar.setElevation(0);
                }
                setSupportActionBar(toolbar);
            }
            navigationView = findViewById(R.id.navigation_view);
            // The drawer header is the navigation view's first header view; the profile, points
            // and email widgets are looked up inside it.
            View lHeaderLayout = navigationView.getHeaderView(0);
            userPic = lHeaderLayout.findViewById(R.id.userProfilePic);
            userName = lHeaderLayout.findViewById(R.id.userName);
            referralBalancedPoints = lHeaderLayout.findViewById(R.id.referralBalancedPoints);
            layoutBtnCheckRewardPointsDetails = lHeaderLayout.findViewById(R.id.layoutBtnCheckRewardPointsDetails);
            layoutBtnCheckRewardPointsDetails.setOnClickListener(this);
            layoutDrawerBottomView = findViewById(R.id.layoutDrawerBottomView);
            layoutDrawerBottomView.setOnClickListener(this);
            layoutDrawerHeader = lHeaderLayout.findViewById(R.id.layoutDrawerHeader);
            layoutDrawerHeader.setOnClickListener(this);
            userEmail = lHeaderLayout.findViewById(R.id.userEmail);
            versiontxt = (TextView) findViewById(R.id.versiontxt);
            versiontxt.setText("Ver. " + getString(R.string.latest_version));
            userName.setText(userPreferences.getString("pref_user_name", ""));
            try {
                // The email line stays empty when no email is stored. It also stays empty when the
                // stored email equals the stored mobile number combined with its country code by
                // PhoneUtils. If that number cannot be parsed, the field is left unchanged.
                userEmail.setText(TextUtils.isEmpty(userPreferences.getString("pref_user_email", "")) ||
                        userPreferences.getString("pref_user_email", "").
                                equals(PhoneUtils.clubPhoneNumberAndCountryCode(userPreferences.getString("pref_user_mobile", "").trim())
                                ) ? "" : userPreferences.getString("pref_user_email", ""));
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
            try {
                Glide.with(context).load(userPreferences.getString("pref_user_pic", ""))
                        .error(R.drawable.ic_default_profile_pic).into(userPic);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty points preference is shown as 0.
            if (!TextUtils.isEmpty(userPreferences.getString("pref_my_balance_points", ""))) {
                referralBalancedPoints.setText(userPreferences.getString("pref_my_balance_points", ""));
            } else {
                referralBalancedPoints.setText("0");
            }
            viewPager = findViewById(R.id.viewpager);
            tabLayout = findViewById(R.id.tab_layout);
            // The tab layout takes its tabs from the pager once the adapter is set below; the
            // listener receives later tab changes.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.addOnTabSelectedListener(this);

            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            // Tab titles come from a string array whose length becomes the adapter's page count.
            pageTitles = Arrays.asList(getResources().getStringArray(R.array.super_admin_tabs_list));
            pagerAdapter = new PagerAdapter(getSupportFragmentManager(), pageTitles);
            // A limit of 4 with four pages keeps every fragment alive. The pager therefore does
            // not destroy pages, and pageReferenceMap keeps an entry for each tab once it has been
            // created.
            viewPager.setOffscreenPageLimit(4);
            viewPager.setAdapter(pagerAdapter);
            // Each tab gets the custom layout from getTabView; only the groups tab starts in the
            // selected style.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(pagerAdapter.getTabView(i, i == GROUPS_TAB_ID ? true : false));
                }
            }
            // The screen opens on the groups tab.
            tabLayout.getTabAt(GROUPS_TAB_ID).select();

            // Games and contacts are explicitly styled as unselected. The handleMenuItems call
            // inside does nothing yet, because the options menu is created later.
            changeTabSelectionBackground(tabLayout.getTabAt(GAMES_TAB_ID), false);
            changeTabSelectionBackground(tabLayout.getTabAt(CONTACTS_TAB_ID), false);

            navigationView();
            createCircularFABMenu();
            handler = new Handler();
            // Asks the server whether the push token needs refreshing. The body is built by
            // CommonUtils.getJsonData from a one-element list of maps holding the user id. A
            // newGCM value of false triggers sendFcmTokenToServer.
            List<HashMap<String, String>> listO2 = new ArrayList<>();
            HashMap<String, String> mapO2 = new HashMap<>();
            mapO2.put("userID", String.valueOf(myUserId));
            listO2.add(mapO2);
            String sendData1 = CommonUtils.getJsonData(listO2);
            String encrypted1 = null;
            try {
                encrypted1 = Encryption.encrypt(sendData1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            WebServices.callPostAPI(context, Constants.NEWGCM, Encryption.getDataInKeyValuPair(encrypted1), false, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    try {
                        String newGCM = response.getJSONObject("data").getString("newGCM");
                        // Compared ignoring case, so False or FALSE also re-sends the token.
                        if (newGCM.equalsIgnoreCase("false")) {
                            sendFcmTokenToServer();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailResponseError(JSONObject response) {
                    try {
                        CommonUtils.showErrorAlertDialog(MainActivity.this.context, response.getString("reason"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onVolleyError(VolleyError e) {
                    e.printStackTrace();
                }

                @Override
                public void onNetworkError(String message) {
                    CommonUtils.showErrorAlertDialog(MainActivity.this.context, message);
                }
            });

            // Reports that the app was opened; onStop and onDestroy make the matching closeAppapi
            // call.
            CommonUtils.openAppapi(context);
            getUpdateBalancedPoints();
            loadAdColonyInterstitialAds();
            getAdsFromBackend();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

        // Birthday check: the stored birth date and today are both formatted as day plus
        // abbreviated month, so the year plays no part. The -1 default means no birth date is
        // stored.
        long milliSecondOfBirthDate = userPreferences.getLong("pref_user_birth_date", -1);
        Date date = new Date();
        date.setTime(milliSecondOfBirthDate);
        SimpleDateFormat sdfCurrent = new SimpleDateFormat("dd MMM");
        String DateofBirth = sdfCurrent.format(date);
        String CurrentDate = currentDate();
        Log.d("Test", milliSecondOfBirthDate + DateofBirth + CurrentDate);
        boolean done = userPreferences.getBoolean(pref_server_cache_sync_time, false);
        // Three conditions must hold: a birth date is stored, it matches today, and the daily flag
        // is still false. The flag is set only after the server accepts the reminder.
        if (milliSecondOfBirthDate != -1 && DateofBirth.equals(CurrentDate) && done != true) {
            birthdatRemainder("https://server.sample.example:8443/snais/birthDayRemainder");
        }
        // On any other day the flag is reset, so the next birthday triggers the call again.
        if (!DateofBirth.equals(CurrentDate)) {
            SharedPreferences.Editor editor = userPreferences.edit();
            editor.putBoolean(pref_server_cache_sync_time, false);
            editor.apply();
        }
    }

    /**
     * Posts the encrypted user id to the given reminder endpoint. On success it sets the daily
     * flag, so later launches on the same day skip the call. Server and Volley failures only log,
     * and a network error shows a dismissable no-connection alert. Any exception while preparing
     * the call is swallowed.
     */
    private void   birthdatRemainder(String birth_url) {
        try {
            String encrypted = null;
            JSONObject birthdayremainderjsonobject = new JSONObject();
            try {
                birthdayremainderjsonobject.put("userID", myUserId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                encrypted = Encryption.encrypt(birthdayremainderjsonobject.toString());
            } catch (IOException e) {
                e.printStackTrace();

            }
            WebServices.callPostAPI(context, birth_url, Encryption.getDataInKeyValuPair(encrypted), false, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    try {
                        SharedPreferences.Editor editor = userPreferences.edit();
                        editor.putBoolean(pref_server_cache_sync_time, true);
                        editor.apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailResponseError(JSONObject response) {
                    Log.i("Error", "No User Found");
                }

                @Override
                public void onVolleyError(VolleyError e) {
                    Log.i("Error", String.valueOf(e.getLocalizedMessage()));
                }

                @Override
                public void onNetworkError(String message) {
                    AlertDialogUtils.showAlertDialogWithSingleButton(MainActivity.this.context,
                            getString(R.string.no_internet_connection), new AlertDialogUtils.SingleListener() {
                                @Override
                                public void onButtonClick(DialogInterface dialogInterface) {
                                    try {
                                        dialogInterface.dismiss();
                                    } catch (Exception e) {
                                    }
                                }
                            });
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * After a 10 s delay, starts a silent location upload when the stored groups_page_number is
     * above zero and no silent update has been recorded yet.
     */
    private void updateLocationSilently() {
        new Handler().postDelayed(() -> {
            int pageNObjectCount = userPreferences.getInt("groups_page_number", 0);
            if (pageNObjectCount > 0 && !userPreferences.getBoolean("isLocationUpdatedSilently", false)
            )//getting real time location from here
                getLocationPermission();
        }, 10000);
    }

    /**
     * Goes straight to the GPS check when fine location is already granted. Otherwise it asks for
     * the permission, and onRequestPermissionsResult resumes the chain if it is granted.
     */
    private void getLocationPermission() {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            checkGPSStatus();
        } else {
            ActivityCompat.requestPermissions(this, new
                    String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PICKER_REQUEST_CODE);
        }
    }

    /**
     * Continues the two flows that asked for permissions. A contacts grant opens the broadcast
     * groups screen, and a denial shows an explanation dialog. A location grant runs the GPS
     * check, and a location denial does nothing. Empty result arrays are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_READ_CONTACTS_REQUEST_CODE) {
            if (permissions.length > 0 && grantResults.length > 0) {
                if (permissions[0].equals(Manifest.permission.READ_CONTACTS) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(context, ShowBroadcastGroups.class));
                } else
                    CommonUtils.showContactsPermissionDenielDialog(context);
            }
        } else if (requestCode == LOCATION_PICKER_REQUEST_CODE) {
            if (permissions.length > 0 && grantResults.length > 0) {
                if (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    checkGPSStatus();
            }
        }
    }

    /**
     * Creates the fused location client used by pickCurrentPlace. It then reads the last location
     * directly if the GPS provider is on, or asks the user to turn location on otherwise.
     */
    private void checkGPSStatus() {
        try {
            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(MainActivity.this);
            LocationManager locationManager =(LocationManager)getSystemService(Context.LOCATION_SERVICE);
            if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                pickCurrentPlace();
            else
               mEnableGps();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a separate Play services client with the location API and starts connecting it before
     * the settings check; its connection callbacks are empty.
     */
    public void mEnableGps(){
        try {
            GoogleApiClient googleApiClient = null;
            googleApiClient = new GoogleApiClient.Builder(context)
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
                        }).build();
                googleApiClient.connect();
            mLocationSetting(googleApiClient);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Describes a high-accuracy request at 1000 ms intervals; it is used only to ask whether the
     * device settings can satisfy it.
     */
    public void mLocationSetting(GoogleApiClient googleApiClient){
        try {
            LocationRequest mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(1000);
            mLocationRequest.setFastestInterval(1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(mLocationRequest);
            mResult(googleApiClient,builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the location settings. If they already suffice, the location is read. If the user can
     * fix them, the system dialog opens with request code 1 and onActivityResult resumes on OK.
     * Other status codes, or a failed dialog launch, end the chain silently.
     */
    public void mResult(GoogleApiClient googleApiClient,LocationSettingsRequest.Builder builder){

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                final com.google.android.gms.common.api.Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        pickCurrentPlace();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(MainActivity.this, 1);

                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }
    /**
     * Request code 1 belongs to the location settings dialog from mResult: OK reads the location,
     * and cancel does nothing. Every other result goes to the ZXing parser, which returns null for
     * results that are not its own scan.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       if (requestCode == 1) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    pickCurrentPlace();
                    break;
                case Activity.RESULT_CANCELED:
                    break;
            }
        } else {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                if (result.getContents() != null) {
                    try {
                        String redirectiveUrl = "";
                        Uri uri = Uri.parse(result.getContents());
                        // A link containing the group web path checked here opens
                        // GroupDetailsActivity with the second path segment as the redirect key;
                        // for example, the path /groups/abc gives abc.
                        if (uri.toString().contains("web.sample.example/groups")) {
                            redirectiveUrl = uri.getPathSegments().get(1);
                            startActivity(new Intent(context, GroupDetailsActivity.class).
                                    putExtra("redirective_url", redirectiveUrl));
                        } else if (!uri.toString().contains("/album/")) {
                            startActivity(new Intent(context, WebViewActivity.class).putExtra("webUrl", uri.toString()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reads the last known location, reverse-geocodes it to one address, and uploads its city,
     * state and country. The silent-update flag is saved before the upload, so
     * updateLocationSilently does not retry a failed upload. A failed task or a geocoding error is
     * only logged.
     */
    private void pickCurrentPlace() {
        try {
            mFusedLocationProviderClient.getLastLocation()
                    .addOnCompleteListener(MainActivity.this, new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(@NonNull Task<Location> task) {
                            if (task.isSuccessful()) {
                                Geocoder geocoder;
                                List<Address> addresses;
                                Location mLastKnownLocation = task.getResult();
                                geocoder = new Geocoder(context, Locale.getDefault());
                                try {
                                    // At most one address is requested, so index 0 is the only one
                                    // used.
                                    addresses = geocoder.getFromLocation(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude(), 1); // 1 = max number of results
                                    String city = addresses.get(0).getLocality();
                                    String state = addresses.get(0).getAdminArea();
                                    String country = addresses.get(0).getCountryName();
                                    String postalCode = addresses.get(0).getAddressLine(0);
                                    // Only locality, admin area and country are sent; for example,
                                    // Pune, Maharashtra and India give Pune, Maharashtra, India.
                                    String mPlace = city + ", " + state +", "+country;
                                    SharedPreferences.Editor editor = userPreferences.edit();
                                    editor.putBoolean("isLocationUpdatedSilently", true);
                                    editor.apply();
                                    sendlocationsilently(mPlace);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the encrypted place string with the user id to the place-only update endpoint. Server
     * success or failure is only logged; a network error shows an alert.
     */
    private void sendlocationsilently(String mPlace) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("place", mPlace);
                jsonObject.put("userID", myUserId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String encrypted = null;
            try {
                encrypted = Encryption.encrypt(jsonObject.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            WebServices.callPostAPI(context, Constants.UPDATE_PLACE_ONLY, Encryption.getDataInKeyValuPair(encrypted), false, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    try {
                        Log.i("LocationUpdated_","LocationUpdated_");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailResponseError(JSONObject response) {
                    try {
                        Log.i("LocationUpdated_","LocationUpdated_");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onVolleyError(VolleyError e) {
                    e.printStackTrace();
                }

                @Override
                public void onNetworkError(String message) {
                    CommonUtils.showErrorAlertDialog(MainActivity.this.context, message);
                }
            });
        }

    /**
     * Loads the featured groups from the trending endpoint when the device is online. The response
     * data is an array of objects. In each object that has a Featured key, every array-valued key
     * becomes a TrendingSection titled with that key. The first section's groups become
     * trendingGroupList and, if the list is not empty, featuredGroupSetUp shows them.
     */
    private void getFeaturedGroup() {
        HashMap<String, String> mapO = new HashMap<>();
        mapO.put("userID", String.valueOf(myUserId));
        JSONObject jsonObject = new JSONObject();
        String encrypted = null;

        try {
            jsonObject.put("userID", String.valueOf(myUserId));
            encrypted = Encryption.encrypt(jsonObject.toString());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        if (CommonUtils.isConnectionAvailable(context)) {
            WebServices.callPostAPI(context, Constants.GROUP_TRENDING, Encryption.getDataInKeyValuPair(encrypted), true, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    try {
                        List<TrendingSection> mTrendingGroupList = new ArrayList<TrendingSection>();
                        final JSONArray data = response.getJSONArray("data");
                        Type type2 = new TypeToken<List<GroupListItems>>() {
                        }.getType();
                        if (data != null) {
                            for (int i = 0; i < data.length(); i++) {
                                // Objects without a Featured key are skipped entirely.
                                if (data.getJSONObject(i).has("Featured")) {
                                    JSONObject jsonObject1 = (JSONObject) data.get(i);
                                    Iterator<String> iter1 = jsonObject1.keys();
                                    while (iter1.hasNext()) {
                                        final String key = iter1.next();
                                        try {
                                            // Keys whose value is not an array throw JSONException
                                            // here and are skipped by the empty catch below.
                                            JSONArray remoteSectionGroupListItemsJsonArray = jsonObject1.getJSONArray(key);
                                            if (remoteSectionGroupListItemsJsonArray != null) {
                                                final List<GroupListItems> remoteSectionGroupListItemsList =
                                                        GsonUtils.getInstance().fromJson(remoteSectionGroupListItemsJsonArray.toString(), type2);
                                                final TrendingSection trendingSection = new TrendingSection();
                                                trendingSection.setSectionTitle(key);
                                                trendingSection.setGroupListItemsList(remoteSectionGroupListItemsList);
                                                mTrendingGroupList.add(trendingSection);
                                            }
                                        } catch (JSONException e) {
                                        }
                                    }
                                }
                            }
                        }
                        // Only the first collected section is displayed; which one comes first
                        // follows the JSON object's key iteration order.
                        trendingGroupList = mTrendingGroupList.get(0).getGroupListItemsList();
                        if (trendingGroupList.size() > 0){
                            featuredGroupSetUp();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailResponseError(JSONObject response) {
                    try {
                        CommonUtils.showErrorAlertDialog(context, response.getString("reason"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onVolleyError(VolleyError e) {
                    e.printStackTrace();
                }

                @Override
                public void onNetworkError(String message) {
                    CommonUtils.showErrorAlertDialog(MainActivity.this.context, message);
                }
            });
        }
    }
    /**
     * Creates the featured adapter over trendingGroupList and shows it in a horizontal list. A
     * subscribe tap asks for confirmation first. An open tap starts GroupDetailsActivity with the
     * group id and a flag marking MainActivity as the source.
     */
    private void featuredGroupSetUp(){
            adapterFeaturedGroup = new AdapterFeaturedGroup(context, databaseHandler, trendingGroupList, new AdapterFeaturedGroup.ClickEventsSubscribe() {
                @Override
                public void subscribeTogroup(int position) {
                    showConfirmationDialogForSubscribrToGroup(position);
                }

                @Override
                public void openGroup(int position) {
                    final GroupListItems item = trendingGroupList.get(position);
                    Intent intentGroupDetailsActivity = new Intent(context, GroupDetailsActivity.class);
                    intentGroupDetailsActivity.putExtra(Constants.GROUP_ID, item.getGroupId());
                    intentGroupDetailsActivity.putExtra("FromMainActivity", true);
                    context.startActivity(intentGroupDetailsActivity);
                }
            });
            recyclerViewFeatredGroup = findViewById(R.id.recyclerViewFeatredGroup);
            recyclerViewFeatredGroup.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
            recyclerViewFeatredGroup.setHasFixedSize(true);
            recyclerViewFeatredGroup.setAdapter(adapterFeaturedGroup);
            recyclerViewFeatredGroup.setVisibility(View.VISIBLE);

    }

    /**
     * Two-button confirmation. Subscribing is delegated to CommonUtils.subscribeGroup with the
     * group at the tapped position, read at the moment OK is pressed.
     */
    private void showConfirmationDialogForSubscribrToGroup(final int position) {
        AlertDialogUtils.showAlertDialogUsingTwoButtondialogCancel(context, "Do You Want To Subscribe?", getString(R.string.subscribe), getString(R.string.cancel),
                new AlertDialogUtils.Listener() {
                    @Override
                    public void onPositiveButtonClick(DialogInterface dialog) {
                        CommonUtils.subscribeGroup(MainActivity.this.context, trendingGroupList.get(position), myUserId, databaseHandler, mTracker);
                    }

                    @Override
                    public void onNegativeButtonClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Sends the stored push token and device id to the server for the stored user; nothing is sent
     * when the stored user id is -1.
     */
    private void sendFcmTokenToServer() {
        String fcmToken = userPreferences.getString("pref_user_fcm", "");
        User user = new User();
        user.setGcm(fcmToken);
        user.setDeviceID(CommonUtils.getUniqueDeviceId(context));
        user.setUserID(userPreferences.getLong("pref_user_id", -1));
        if (user.getUserID() != -1)
            CommonUtils.updateUserGCM(user, context, true);
    }

    /**
     * Sets the icons of the floating menu and its five buttons, installs the icon toggle
     * animation, and gives each button its action. Settings, starred messages and broadcast groups
     * close the menu before starting their screen; albums and scanning do not.
     */
    private void createCircularFABMenu() {
        searchBarGroupsFabMenu.getMenuIconView().setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_more_vector, null));
        goForScanning.setImageResource(R.drawable.qr_code_scanner_without_text);
        goToAlbums.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_gallery_white_24dp, null));
        createBroadcastGroup.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_selmeren_broadcast, null));
        settings.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_settings_vector, null));
        starredMessages.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_star_vector, null));

        // Icon toggle: the icon shrinks to 20% in 50 ms, then grows back to full size in 150 ms
        // with an overshoot tension of 2. The image is swapped when the grow phase starts, while
        // the icon is at its smallest.
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(searchBarGroupsFabMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(searchBarGroupsFabMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(searchBarGroupsFabMenu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(searchBarGroupsFabMenu.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The new image depends on isOpened() at that moment: the more icon if the menu
                // reports open, the cancel icon otherwise.
                searchBarGroupsFabMenu.getMenuIconView().setImageDrawable(searchBarGroupsFabMenu.isOpened()
                        ? VectorDrawableCompat.create(getResources(), R.drawable.ic_more_vector, null)
                        : VectorDrawableCompat.create(getResources(), R.drawable.ic_cancel_vector, null));
            }
        });

        set.play(scaleOutX).with(scaleOutY);
        // Scale-in plays after scale-out, with each pair of axes animated together.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        set.setInterpolator(new OvershootInterpolator(2));

        searchBarGroupsFabMenu.setIconToggleAnimatorSet(set);
        // Replaces the listener set in onCreate, so the activity's onClick never receives settings
        // taps.
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBarGroupsFabMenu.close(true);
                Intent intent = new Intent(context, SettingsActivity.class);
                startActivity(intent);
            }
        });

        starredMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBarGroupsFabMenu.close(true);
                Intent intent = new Intent(context, StarredMessagesActivity.class);
                startActivity(intent);
            }
        });


        createBroadcastGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBarGroupsFabMenu.close(true);
                // When first_time is set on API 23+ and READ_CONTACTS is missing, the permission
                // is requested first, and onRequestPermissionsResult opens the screen if it is
                // granted. In every other case the screen opens directly.
                if (userPreferences.getBoolean("first_time", false)) {
                    if (Build.VERSION.SDK_INT >= 23
                            && (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS))
                                != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                                PERMISSION_READ_CONTACTS_REQUEST_CODE);

                    } else {
                        Intent intent = new Intent(context, ShowBroadcastGroups.class);
                        startActivity(intent);

                    }
                } else {
                    Intent intent = new Intent(context, ShowBroadcastGroups.class);
                    startActivity(intent);

                }
            }
        });

        goToAlbums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHostActivity.start(context, com.app.selmeren.activities.FACE_RECOGNITION.AlbumFragment.class, getString(R.string.my_albums));
            }
        });

        goForScanning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanQRCode();
            }
        });
    }

    /**
     * Wires the drawer menu actions and the drawer toggle. The drawer is closed before any item is
     * handled, and several items also record menuItemClicked. Ids not listed fall through, and the
     * handler still returns true.
     */
    private void navigationView() {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Unchecks the item so that no drawer entry stays highlighted.
                if (menuItem.isChecked()) menuItem.setChecked(false);
                drawerLayout.closeDrawers();
                switch (menuItem.getItemId()) {
                    case R.id.itemSelmerenFeature:
                        // Opens a fixed chat whose id, title and picture are hard-coded.
                        ChatListActivity1.startActivity(context, 3463L, "About Selmeren",
                                "https://s3.ap-south-1.amazonaws.com/sampledata/group/1533185839040_thumb.jpg",
                                -1L, 0L);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.itemMILogin:
                      // The MI dashboard opens only when the stored login flag is true; otherwise
                      // the tap only closes the drawer.
                      if (userPreferences.getBoolean(Constants.PREF_IS_MI_LOGGED_IN, false))
                          startActivity(new Intent(context, Mi_Dashboard.class));
                        drawerLayout.closeDrawers();
                break;
                    case R.id.itemRewardProgram:
                        menuItemClicked = "itemRewardProgram";
                        FragmentHostActivity.start(context, com.app.selmeren.fragments.RewardProgramFrgment.class, menuItem.getTitle().toString());
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.itemRateUs:
                        // Tries the Play Store app first and falls back to the store web page in a
                        // browser when no activity handles the market link.
                        String packageName = getPackageName() ;
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.itemSettings:
                        menuItemClicked = "itemSettings";
                        Intent intentSetting = new Intent(MainActivity.this.context, SettingsActivity.class);
                        startActivity(intentSetting);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.itemShare:
                        CommonUtils.shareApp_(context, mTracker,context.getString(R.string.invite));
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.itemTutorial:
                        menuItemClicked = "itemTutorial";
                        CommonUtils.openYoutubePlayerWithGivenUrl(context, getString(R.string.tuorial));
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.itemChatSupport:
                        menuItemClicked = "itemChatSupport";
                        contactSupportUser();
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.itemPremiumFeature:
                        menuItemClicked = "itemPremiumFeature";
                        startFeaturing_GroupOrProfilePage();
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.itemH_T_E_Tutorial:
                        menuItemClicked = "itemH_T_E_Tutorial";
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.itemGame:
                        menuItemClicked = "itemGame";
                        // The games tab is selected through the tab layout, so onTabSelected
                        // updates the styles and the floating menu as usual.
                        if (tabLayout.getSelectedTabPosition() != GAMES_TAB_ID)
                            tabLayout.getTabAt(GAMES_TAB_ID).select();
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.itemProfile:
                        openProfileActivity();
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.itemChangeNumber:
                            startActivity(new Intent(MainActivity.this.context, ChangeNumberInfo.class));
                            drawerLayout.closeDrawers();
                            break;
                }

                return true;
            }
        });

        // The toggle links the drawer to the toolbar icon. Opening or closing the drawer closes
        // the floating menu. Opening it also refreshes the reward points from preferences, showing
        // 0 when none are stored.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                searchBarGroupsFabMenu.close(true);
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (!TextUtils.isEmpty(userPreferences.getString("pref_my_balance_points", ""))) {
                    referralBalancedPoints.setText(userPreferences.getString("pref_my_balance_points", ""));
                } else {
                    referralBalancedPoints.setText("0");
                }
                searchBarGroupsFabMenu.close(true);
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // syncState matches the toolbar icon to the drawer's current state after the listener is
        // added.
        actionBarDrawerToggle.syncState();
    }

    private void openProfileActivity() {
        Intent intentProfile = new Intent(MainActivity.this.context, UserProfileActivity.class);
        intentProfile.putExtra(Constants.USER_ID, myUserId);
        startActivity(intentProfile);
    }

    /**
     * Back handling in priority order: close the drawer, close the floating menu, close an open
     * search, return to the groups tab, and finally exit only on a second press within 2 seconds.
     */
    @Override
    public void onBackPressed() {
        // Cleared on every back press, before any branch runs.
        Constants.IS_GROUPLIST_FRAG_VISIBLE = false;
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawers();
        else if (searchBarGroupsFabMenu.isOpened()) searchBarGroupsFabMenu.close(true);
        else if (searchView != null && !searchView.isIconified()) {
            try {
                // An open search on the groups tab reloads the chats from the database and closes
                // the fragment's search state before the view collapses.
                Fragment fragment = pagerAdapter.getFragment(tabLayout.getSelectedTabPosition());
                if (fragment instanceof GroupsListFragment) {
                    ((GroupsListFragment) fragment).getFreshChtsFromDB();
                    ((GroupsListFragment) fragment).closeSearch();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            searchView.onActionViewCollapsed();
            // Paging restarts from the first page after search is closed.
            Constants.PAGE_NO = 0;
        } else {
            if (tabLayout.getSelectedTabPosition() != GROUPS_TAB_ID) {
                tabLayout.getTabAt(GROUPS_TAB_ID).select();
            } else {
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                    return;
                }
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

     /**
      * Today as day and abbreviated month in the default locale, the same form used for the birth
      * date in onCreate.
      */
     private String currentDate() {
        Date c = Calendar.getInstance().getTime();
        System.out.println("Current time => " + c);

        SimpleDateFormat df = new SimpleDateFormat("dd MMM", Locale.getDefault());
        String formattedDate = df.format(c);
        return formattedDate;
    }

    /**
     * Fetches the support user, then opens a chat with that user. The user id is negated first,
     * for example 42 becomes -42. That value is used both to create the local chat row if it is
     * missing and to open ChatListActivity1. Server and network errors are ignored.
     */
    private void contactSupportUser() {
        WebServices.callPostAPI(context, Constants.GET_SUPPORT_USER, null, true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    final User user = GsonUtils.getInstance().fromJson(response.getJSONObject("data").toString(), User.class);
                    long userId = user.getUserID();
                    String userName = user.getName();
                    String userPic = user.getPic();
                    userId = userId * (-1);
                    CommonUtils.createGroupIfDoesntExists(context, databaseHandler, myUserId, userId, userName, userPic, true);
                    ChatListActivity1.startActivity(context, userId, userName, userPic, -1L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponseError(JSONObject response) {
            }

            @Override
            public void onVolleyError(VolleyError e) {
            }

            @Override
            public void onNetworkError(String message) {
            }
        });
    }

    /**
     * Styles the new tab as selected, refreshes all badges and collapses an open search. The
     * floating menu is hidden on the contacts and games tabs and shown on the others.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        try {
            changeTabSelectionBackground(tab, true);
            showNotificationBadgeDependOnUnreadChats();
            if (searchView != null && !searchView.isIconified()) {
                searchView.onActionViewCollapsed();
            }
            if (tab.getPosition() == CONTACTS_TAB_ID) {
                searchBarGroupsFabMenu.setVisibility(View.GONE);
            } else if (tab.getPosition() == GAMES_TAB_ID) {
                searchBarGroupsFabMenu.setVisibility(View.GONE);
            } else {
                searchBarGroupsFabMenu.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Styles the old tab as unselected. Once the search view exists, it sends an empty query
     * through onQueryTextSubmit to reset the list filter, then cancels any pending debounced
     * search.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        try {
            changeTabSelectionBackground(tab, false);
            if (searchView != null) {
                onQueryTextSubmit("");
                handler.removeCallbacks(inputTextDelayChecker);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Updates the toolbar menu for the tab's position, then recolours the custom tab view.
     * Selected tabs get white text and icon with a white badge background; unselected tabs get the
     * lighter white and a translucent badge. Tabs without a custom view keep their look.
     */
    private void changeTabSelectionBackground(TabLayout.Tab tab, boolean isSelected) {
        handleMenuItems(tab.getPosition());
        View v = tab.getCustomView();
        if (v != null) {
            TextView textView = v.findViewById(R.id.custom_text);
            ImageView titleImage = v.findViewById(R.id.titleImage);
            TextView notificationBadgeView = v.findViewById(R.id.notificationBadge);
            int color;
            if (isSelected) {
                color = CommonUtils.getColor(context, R.color.white);
                notificationBadgeView.setBackgroundResource(R.drawable.white_circle_background);
            } else {
                color = CommonUtils.getColor(context, R.color.white_Lighter);
                notificationBadgeView.setBackgroundResource(R.drawable.white_alpha_circle_background);
            }
            titleImage.setColorFilter(color);
            textView.setTextColor(color);
        }
    }

    /**
     * Sets toolbar item visibility per tab: groups shows search and the QR scanner; contacts shows
     * sync and search; notifications shows clear and search; games shows only the QR scanner. The
     * featuring item is visible on every tab, and each case closes the floating menu. Does nothing
     * until onCreateOptionsMenu has stored the menu.
     */
    private void handleMenuItems(int tabPosition) {
        if (menu != null) {
            MenuItem itemClearActivity = menu.findItem(R.id.actionClearActivity);
            MenuItem itemSyncContacts = menu.findItem(R.id.actionSyncContacts);
            MenuItem itemSearch = menu.findItem(R.id.action_search);
            MenuItem itemFeature = menu.findItem(R.id.action_payment_methods);
            MenuItem itemQRScanner = menu.findItem(R.id.action_qr_scanner);
            itemFeature.setVisible(true);
            if (tabPosition == GROUPS_TAB_ID) {
                searchBarGroupsFabMenu.close(true);
                itemClearActivity.setVisible(false);
                itemSyncContacts.setVisible(false);
                itemSearch.setVisible(true);
                itemQRScanner.setVisible(true);
            } else if (tabPosition == CONTACTS_TAB_ID) {
                searchBarGroupsFabMenu.close(true);
                itemClearActivity.setVisible(false);
                itemSyncContacts.setVisible(true);
                itemSearch.setVisible(true);
                itemQRScanner.setVisible(false);
            } else if (tabPosition == NOTIFICATIONS_TAB_ID) {
                searchBarGroupsFabMenu.close(true);
                itemClearActivity.setVisible(true);
                itemSyncContacts.setVisible(false);
                itemSearch.setVisible(true);
                itemQRScanner.setVisible(false);
            } else if (tabPosition == GAMES_TAB_ID) {
                searchBarGroupsFabMenu.close(true);
                itemClearActivity.setVisible(false);
                itemSyncContacts.setVisible(false);
                itemSearch.setVisible(false);
                itemQRScanner.setVisible(true);
            }
        }
    }

    /**
     * Click handler for the drawer header, the reward-points button and the floating menu view.
     * The header opens the user's profile, and the points button opens the reward history. A tap
     * on the floating menu opens group search on the groups tab, contact search on the contacts
     * tab, and nothing on other tabs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutDrawerHeader:
                openProfileActivity();
                drawerLayout.closeDrawers();
                break;
            case R.id.layoutBtnCheckRewardPointsDetails:
                menuItemClicked = "layoutBtnCheckRewardPointsDetails";
                startActivity(new Intent(context, ReferralPointsDetails.class).putExtra(Constants.KEY_PARAMETER,
                        getResources().getString(R.string.rewardHistory)).putExtra("pointsExpiring", ""));
                drawerLayout.closeDrawers();
                break;
            case R.id.floatingActionMenu:
                try {
                    if (tabLayout.getSelectedTabPosition() == GROUPS_TAB_ID) {
                        Intent intentGroupSearchActivity = new Intent(context, GroupSearchActivity.class);
                        startActivity(intentGroupSearchActivity);
                    } else if (tabLayout.getSelectedTabPosition() == CONTACTS_TAB_ID) {
                        Intent intentContactSearchActivity = new Intent(context, ContactSearchActivity.class);
                        startActivity(intentContactSearchActivity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
        }
    }

    /**
     * Sends the message through CommonUtils.sendBroadcast; used here to announce that the activity
     * list was cleared.
     */
    private void sendBroadcastMessage(String msg) {
        CommonUtils.sendBroadcast(context, msg);
    }

    /**
     * Inflates the toolbar menu, stores it for handleMenuItems and hideSearchButton, and wires the
     * search view. The tabs were styled before the menu existed, so item visibility is applied
     * here for the current tab. On first run, on API 23+ without READ_CONTACTS, it also asks for
     * the contacts permission.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);
        try {
            searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
            SearchManager searchManager =
                    (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {

                @Override
                public boolean onClose() {
                    // Closing search resets paging and closes the groups fragment's search state;
                    // returning false lets the search view clear and collapse itself.
                    Constants.PAGE_NO = 0;
                    Fragment fragment = pagerAdapter.getFragment(tabLayout.getSelectedTabPosition());
                    if (fragment instanceof GroupsListFragment) {
                        ((GroupsListFragment) fragment).closeSearch();
                    }
                    return false;
                }
            });

            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening search is refused while the groups list is still loading a page: the
                    // view is iconified again and a toast asks the user to wait.
                    if (!GroupsListFragment.isPageLoadingInProgress) {
                        Constants.PAGE_NO = 0;
                        Fragment fragment = pagerAdapter.getFragment(tabLayout.getSelectedTabPosition());
                        if (fragment instanceof GroupsListFragment) {
                            ((GroupsListFragment) fragment).searchBarClicked();
                        }
                    } else {
                        MainActivity.this.searchView.setIconified(true);
                        CommonUtils.showToast(context, "Please wait while chat load");
                    }
                }
            });
            searchView.setPadding(0, 0, 0, 0);
            handleMenuItems(tabLayout.getSelectedTabPosition());
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

        isFirstTime = userPreferences.getBoolean("first_time", false);
        if (isFirstTime) {
            Log.e("FetchingContacts", "Required");
            if (Build.VERSION.SDK_INT >= 23) {
                if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS))
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                            PERMISSION_READ_CONTACTS_REQUEST_CODE);
                }
            }
        }
        return true;
    }

    /**
     * Runs the contact fetcher task and keeps the list it delivers; a permission request from the
     * fetcher is ignored.
     */
    private void syncContactsWithServer() {
        fetchContactsAndDisplay mFetchContacts = new fetchContactsAndDisplay(MainActivity.this, new fetchContactsAndDisplay.ContactsFetcherListener_() {
            @Override
            public void getContacts(List<UserLocal> contactArrayList) {
                MainActivity.this.contactArrayList = contactArrayList;
            }

            @Override
            public void permissionRequired() {
            }
        });
        mFetchContacts.execute();
    }

    /**
     * Shows or hides the toolbar search item. Before the menu exists the lookup throws, and the
     * exception is only logged.
     */
    public void hideSearchButton(boolean isHideSearchButton) {
        try {
            MenuItem itemSearch = menu.findItem(R.id.action_search);
            if (isHideSearchButton) {
                itemSearch.setVisible(false);
            } else {
                itemSearch.setVisible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the toolbar items; ids not listed go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.actionInviteContacts:
                try {
                    CommonUtils.shareApp_(context, mTracker,context.getString(R.string.invite));
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                return true;
            case R.id.actionClearActivity:
                try {
                    // The confirmation appears only when stored notifications exist. Confirming
                    // deletes them all, refreshes the badges and broadcasts ACIVITY_CLEARED.
                    if (databaseHandler.getAllNotifications().size() > 0) {
                        AlertDialogUtils.showAlertDialogWithTwoButtons(context, context.getString(R.string.clear_all), context.getString(R.string.yes), context.getString(R.string.cancel_no), new AlertDialogUtils.Listener() {
                            @Override
                            public void onPositiveButtonClick(DialogInterface dialog) {
                                databaseHandler.removeAllNotifications();
                                showNotificationBadgeDependOnUnreadChats();
                                sendBroadcastMessage("ACIVITY_CLEARED");
                            }

                            @Override
                            public void onNegativeButtonClick(DialogInterface dialog) {
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                return true;
            case R.id.actionSyncContacts:
                try {
                    // The cast expects the selected tab to hold the contacts fragment;
                    // handleMenuItems shows the sync item only on that tab. A missing fragment or
                    // a wrong type lands in the catch, which sets isSyncIconClicked.
                    ContactsListFragment contactsListFragment = (ContactsListFragment) pagerAdapter.getFragment(tabLayout.getSelectedTabPosition());
                    contactsListFragment.fetchContacts();
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                        isSyncIconClicked = true;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        CommonUtils.setErrorMessage(e2.toString());
                    }
                }
                return true;
            case R.id.action_payment_methods:
                startFeaturing_GroupOrProfilePage();
                return true;
            case R.id.action_qr_scanner:
                scanQRCode();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void startFeaturing_GroupOrProfilePage() {
        startActivity(new Intent(MainActivity.this.context, FeatureActivity.class));
    }

    /**
     * Starts a ZXing scan limited to QR codes, with the barcode image kept, a prompt shown and
     * orientation unlocked; the result comes back through onActivityResult.
     */
    private void scanQRCode() {
        try {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
            integrator.setBarcodeImageEnabled(true);
            integrator.setPrompt(getString(R.string.scan_qr_code));
            integrator.setOrientationLocked(false);
            integrator.initiateScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects the sign-in client and registers both receivers; onStop undoes each step. The local
     * receiver listens for chat, group, editor, subscriber, profile and sync events, plus the
     * search-button and subscription-change actions.
     */
    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
        IntentFilter intentFilter = new IntentFilter("newChat");
        intentFilter.addAction("newGroupChat");
        intentFilter.addAction("editorAdded");
        intentFilter.addAction("adminAdded");
        intentFilter.addAction("newGroupRequest");
        intentFilter.addAction("groupApproved");
        intentFilter.addAction("groupRejected");
        intentFilter.addAction("groupDeleted");
        intentFilter.addAction("generalPromotion");
        intentFilter.addAction("editorRequest");
        intentFilter.addAction("editorApproved");
        intentFilter.addAction("editorRejected");
        intentFilter.addAction("editorRemoved");
        intentFilter.addAction("adminApproved");
        intentFilter.addAction("groupChatSpam");
        intentFilter.addAction("subscriberAdded");
        intentFilter.addAction("subscriberRequest");
        intentFilter.addAction("subscriberRejected");
        intentFilter.addAction("profileUpdated");
        intentFilter.addAction("birthdayRemainder");
        intentFilter.addAction("groupUpdated");
        intentFilter.addAction("taskStatusUpdate");
        intentFilter.addAction("newContactJoinedThisApp");
        intentFilter.addAction("clearChats");
        intentFilter.addAction("syncCompleted");
        intentFilter.addAction("hide_search_button");
        intentFilter.addAction("groupSubscribed_ChangeView");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, intentFilter);
        // Also registers a system receiver for connectivity changes, user unlock and two
        // app-defined actions.
        registerReceivers();
    }

    /**
     * Disconnects the client if it is connected and unregisters both receivers; closeAppapi is
     * sent only when the whole app has gone to the background.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            unRegisterReceivers();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

        try {
            if (CommonUtils.isAppIsInBackground(context)) {
                CommonUtils.closeAppapi(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes the badges: groups from the unread chat count and notifications from the unread
     * notification count; the contacts badge is given 0 and so is hidden.
     */
    public void showNotificationBadgeDependOnUnreadChats() {
        try {
            int chatsUnreadCount = databaseHandler.getUnreadChatsCountFromGroupTable();
            showOrHideBadge(GROUPS_TAB_ID, chatsUnreadCount);
            int contactsUnreadCount = 0;
            showOrHideBadge(CONTACTS_TAB_ID, contactsUnreadCount);
            int notificationsUnreadCount = databaseHandler.getUnreadNotificationsCount();
            showOrHideBadge(NOTIFICATIONS_TAB_ID, notificationsUnreadCount);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Shows the count on the tab's badge when it is above zero, and hides the badge at zero or
     * below. The badge gets the white circle background whether or not its tab is selected.
     */
    private void showOrHideBadge(int tabId, int badgeCount) {
        View view = tabLayout.getTabAt(tabId).getCustomView();
        if (view != null) {
            TextView notificationBadgeView = view.findViewById(R.id.notificationBadge);
            if (badgeCount > 0) {
                notificationBadgeView.setVisibility(View.VISIBLE);
                notificationBadgeView.setText(String.valueOf(badgeCount));
                if (tabLayout.getSelectedTabPosition() == tabId) {
                    notificationBadgeView.setBackgroundResource(R.drawable.white_circle_background);
                } else {
                    notificationBadgeView.setBackgroundResource(R.drawable.white_circle_background);
                }
            } else {
                notificationBadgeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Submitting resets paging and filters the selected tab at once with the lowercased query;
     * returning false leaves the default submit handling to the search view.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        try {
            Constants.PAGE_NO = 0;
            filterSelectedFragmentList(query.toLowerCase(), true);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return false;
    }

    /**
     * Each keystroke resets paging and passes the lowercased text on; the groups tab debounces it,
     * while the other tabs filter right away.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            Constants.PAGE_NO = 0;
            filterSelectedFragmentList(newText.toLowerCase(), false);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return false;
    }

    /**
     * Routes the text to the fragment of the selected tab. For groups, empty text and submits
     * filter at once and cancel any pending run, while typed text is debounced. The activities and
     * contacts fragments filter on every call. Nothing happens when the tab's fragment has not
     * been created yet.
     */
    private void filterSelectedFragmentList(String text, boolean onQueryTextSubmit) {
        Fragment fragment = pagerAdapter.getFragment(tabLayout.getSelectedTabPosition());
        if (fragment != null) {
            if (fragment instanceof GroupsListFragment) {
                GroupsListFragment groupsListFragment = ((GroupsListFragment) fragment);
                try {
                    if (TextUtils.isEmpty(text)) {
                        handler.removeCallbacks(inputTextDelayChecker);
                        groupsListFragment.filterChatsList(text, onQueryTextSubmit);
                    } else {
                        if (onQueryTextSubmit) {
                            handler.removeCallbacks(inputTextDelayChecker);
                            groupsListFragment.filterChatsList(text, onQueryTextSubmit);
                        } else {
                            // debounce typing: filter only after a pause
                            handler.removeCallbacks(inputTextDelayChecker);
                            // Example: typing a at time t posts a run for t+1000. Typing b at
                            // t+200 cancels it and posts a new run for t+1200, which filters once,
                            // with ab.
                            last_text_typed_time = System.currentTimeMillis();
                            searchKeyword = text;
                            handler.postDelayed(inputTextDelayChecker, delayForSearchText);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (fragment instanceof ActivitiesFragment) {
                ((ActivitiesFragment) fragment).filterActivitiesList(text);
            } else if (fragment instanceof ContactsListFragment) {
                ((ContactsListFragment) fragment).filterContactsList(text);
            }
        }
    }

    /**
     * Creates a new NetworkStateChangeReceiver on each call and registers it for connectivity
     * changes, user unlock, the five-minute scheduler action and pull-to-refresh.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction("com.app.selmeren.jobschedulers.EVERY_FIVE_MINUTES_SCHEDULER");
        intentFilter.addAction("com.app.selmeren.action.PULL_TO_REFRESH");
        networkChangeReceiver = new NetworkStateChangeReceiver();
        registerReceiver(networkChangeReceiver, intentFilter);
    }

    /**
     * Unregisters the receiver from the latest registerReceivers call; skipped when none has been
     * created.
     */
    public void unRegisterReceivers() {
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);

        }
    }

    /**
     * Asks CommonUtils to fetch the current reward balance from the server.
     */
    private void getUpdateBalancedPoints() {
            CommonUtils.getUpdatedBalancePoints(context, 12L);
    }

    private void showOfflineDialog() {
            CommonUtils.showErrorAlertDialog(context, getString(R.string.no_internet_connection));
    }

    /**
     * Sends the current page's fragment name to analytics and marks the main screen active for the
     * broadcast receiver. It then refreshes the badges, clears status bar notifications and
     * reloads the drawer header from preferences.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            String screenName = "";
            // Page indexes match the tab constants: 0 activities, 1 groups, 2 games, 3 contacts.
            if (viewPager.getCurrentItem() == 0) {
                screenName = ActivitiesFragment.class.getSimpleName();
            } else if (viewPager.getCurrentItem() == 1) {
                screenName = GroupsListFragment.class.getSimpleName();
            } else if (viewPager.getCurrentItem() == 2) {
                screenName = GamesTabFragment.class.getSimpleName();
            } else if (viewPager.getCurrentItem() == 3) {
                screenName = ContactsListFragment.class.getSimpleName();
            }
            CommonUtils.sendDataToAnalytics(mTracker, screenName);
        } catch (Exception e) {
            e.printStackTrace();
        }
      try {
            Constants.MAIN_ACTIVITY_STATUS = true;
            showNotificationBadgeDependOnUnreadChats();
            CommonUtils.removeAllStatusbarNotifications(context, userPreferences);
            // The name is replaced only when a non-empty one is stored, whereas onCreate writes it
            // unconditionally.
            if (!TextUtils.isEmpty(userPreferences.getString("pref_user_name", ""))) {
                userName.setText(userPreferences.getString("pref_user_name", ""));
            }
            try {
                Glide.with(context).load(userPreferences.getString("pref_user_pic", ""))
                        .error(R.drawable.ic_default_profile_pic).into(userPic);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(userPreferences.getString("pref_my_balance_points", ""))) {
             referralBalancedPoints.setText(userPreferences.getString("pref_my_balance_points", ""));
            } else {
                referralBalancedPoints.setText("0");
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        try {
            // Same email rule as in onCreate, applied again so that changes made in other screens
            // show up on return.
            userEmail.setText(TextUtils.isEmpty(userPreferences.getString("pref_user_email", "")) ||
                    userPreferences.getString("pref_user_email", "").
                            equals(PhoneUtils.clubPhoneNumberAndCountryCode(userPreferences.getString("pref_user_mobile", "").trim())
                            ) ? "" : userPreferences.getString("pref_user_email", ""));
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the screen inactive, so broadcasts are ignored until onResume, and closes the floating
     * menu.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Constants.MAIN_ACTIVITY_STATUS = false;
        if (searchBarGroupsFabMenu.isOpened()) searchBarGroupsFabMenu.close(true);
    }

    /**
     * Resets paging and reports that the app closed. The static pager is cleared only if it is
     * still this instance's view, so a newer activity that has already set its own pager keeps it.
     */
    @Override
    protected void onDestroy() {
        Constants.PAGE_NO = 0;
        CommonUtils.closeAppapi(context);
        super.onDestroy();
        if (viewPager == findViewById(R.id.viewpager)) {
            viewPager = null;
        }
    }

    /**
     * Pager adapter for the four tabs. It creates each fragment on demand and remembers it by
     * position, so the activity can call into the fragment for the selected tab. getFragment
     * returns null for a position whose fragment has not been created or has been destroyed.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {

        private List<String> pageTitles = new ArrayList<>();
        /**
         * Maps each position to its live fragment; entries are added in getItem and removed in
         * destroyItem.
         */
        private Map<Integer, Fragment> pageReferenceMap = new HashMap<Integer, Fragment>();

        PagerAdapter(FragmentManager fm, List<String> pageTitles) {
            super(fm);
            this.pageTitles = pageTitles;
        }

        @Override
        public int getCount() {
            return pageTitles.size();
        }

        /**
         * Position 0 is activities, 1 groups, 2 games and 3 contacts; any other position returns
         * null.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case GROUPS_TAB_ID:
                    GroupsListFragment groupsListFragment = new GroupsListFragment();
                    pageReferenceMap.put(position, groupsListFragment);
                    return groupsListFragment;
                case NOTIFICATIONS_TAB_ID:
                    ActivitiesFragment activitiesFragment = new ActivitiesFragment();
                    pageReferenceMap.put(position, activitiesFragment);
                    return activitiesFragment;
                case CONTACTS_TAB_ID:
                    ContactsListFragment contactsListFragment = new ContactsListFragment();
                    pageReferenceMap.put(position, contactsListFragment);
                    return contactsListFragment;
                case GAMES_TAB_ID:
                    GamesTabFragment gamesTabFragment = new GamesTabFragment();
                    pageReferenceMap.put(position, gamesTabFragment);
                    return gamesTabFragment;

            }
            return null;
        }

        /**
         * Drops the map entry so that getFragment does not hand out a destroyed fragment.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
            pageReferenceMap.remove(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        public Fragment getFragment(int key) {
            return pageReferenceMap.get(key);
        }

        /**
         * Inflates the custom tab layout without a parent, sets the icon for the position, the
         * title from pageTitles and bold text. Selected tabs are coloured white with a white badge
         * background; others use translucent white with a translucent badge.
         */
        View getTabView(int position, boolean isSelected) {
            View v = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
            try {
                TextView textView = v.findViewById(R.id.custom_text);
                ImageView imageView = v.findViewById(R.id.titleImage);
                if (position == GROUPS_TAB_ID) {
                    imageView.setImageResource(R.drawable.ic_comment_black_48dp);
                } else if (position == NOTIFICATIONS_TAB_ID) {
                    imageView.setImageResource(R.drawable.icon_selmeren_tab_timeline_24dp);
                } else if (position == CONTACTS_TAB_ID) {
                    imageView.setImageResource(R.drawable.ic_selmeren_tab_contact_24dp);
                } else if (position == GAMES_TAB_ID) {
                    imageView.setImageResource(R.drawable.ic_videogame_asset_black_24dp);
                }

                TextView notificationBadgeView = v.findViewById(R.id.notificationBadge);
                int color;
                if (isSelected) {
                    color = CommonUtils.getColor(context, R.color.white);
                    notificationBadgeView.setBackgroundResource(R.drawable.white_circle_background);
                } else {
                    color = CommonUtils.getColor(context, R.color.white_alphaC0);
                    notificationBadgeView.setBackgroundResource(R.drawable.white_alpha_circle_background);
                }

                textView.setText(pageTitles.get(position));
                textView.setTextColor(color);
                textView.setTypeface(null, Typeface.BOLD);
                imageView.setColorFilter(color);
                notificationBadgeView.setTypeface(null, Typeface.BOLD);
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
            return v;
        }
    }
    /**
     * Syncs the ad files when the stored groups_page_number is above zero and the device is
     * online. It fetches the ad list and downloads each ad that has no local file yet. Local files
     * are matched by the prefix that downloadAdsFromUrl writes: the ad id followed by an
     * underscore.
     */
    private void getAdsFromBackend() {
        int pageNObjectCount = userPreferences.getInt("groups_page_number", 0);
        if (pageNObjectCount > 0) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userID", myUserId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (CommonUtils.isConnectionAvailable(context)) {
                String encrypted = null;
                try {
                    encrypted = Encryption.encrypt(jsonObject.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                WebServices.callPostAPI(context, Constants.GET_ADS,
                        Encryption.getDataInKeyValuPair(encrypted), false, new WebServiceResponseListener() {
                            @Override
                            public void onSuccessResponse(JSONObject response) {
                                if (response.has("Adds")) {
                                    try {
                                        JSONArray adsFromServer = response.getJSONArray("Adds");
                                        CommonUtils.createSelmerenFoldersIfNotExist(context);
                                        CommonUtils.createSelmerenAdsFolderIfNotExist(context);
                                        String destinationAdsFolderPath = CommonUtils.getInternalStorageDirectory() + File.separator +
                                                getString(R.string.folderads);
                                        File adsFolder = new File(destinationAdsFolderPath);
                                        // The listing is taken before the no-media file is
                                        // created, so on a first run it can be empty, and every ad
                                        // is then downloaded.
                                        File[] list = adsFolder.listFiles();
                                        CommonUtils.createSelmerenNoMediaFileInFolderIfNotExist(context);
                                        for (int i = 0; i < adsFromServer.length(); i++) {
                                            JSONObject adFromServer = adsFromServer.getJSONObject(i);
                                            if (list.length > 0) {
                                                // A folder holding only the no-media marker counts
                                                // as empty.
                                                if (list.length == 1 && list[0].getName().contains("nomedia")) {
                                                    downloadAdsFromUrl(adFromServer);
                                                } else {
                                                    // download only if no existing file carries this ad's id
                                                    for (int j = 0; j < list.length; j++) {
                                                        try {
                                                            // Example: with the files 7_15_image.jpg and
                                                            // .nomedia present, ad 7 matches at j = 0 and is
                                                            // skipped. Ad 8 finds no match and is downloaded
                                                            // when j reaches the last index.
                                                            if (list[j].getName().contains(adFromServer.getString("adsID") + "_")) {
                                                                break;
                                                            }
                                                            // Reaching the last file without a match starts the
                                                            // download once.
                                                            if (j == list.length - 1) {
                                                                downloadAdsFromUrl(adFromServer);
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            } else {
                                                downloadAdsFromUrl(adFromServer);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFailResponseError(JSONObject response) {
                                Log.i("response", "onSuccessResponse");
                            }

                            @Override
                            public void onVolleyError(VolleyError e) {
                                Log.i("response", "onVolleyError");
                            }

                            @Override
                            public void onNetworkError(String message) {
                                Log.i("response", "onNetworkError");
                            }
                        });
            }
        }
    }

    /**
     * Starts an S3 download of one ad into the ads folder. It records the transfer id against the
     * target path in preferences, so the completion callback can find the file and hand it to the
     * media scanner. The method is synchronized on the activity, so the setup runs for one call at
     * a time.
     */
    private synchronized void downloadAdsFromUrl(JSONObject adObjectFromServer) {
        try {
            String adsUrl = adObjectFromServer.getString("adsURL").trim();
            // The extension is everything from the URL's last dot onward, for example .jpg.
            String extension = adsUrl.substring(adsUrl.lastIndexOf("."));
            String adsID = String.valueOf(adObjectFromServer.getInt("adsID"));
            String adsDuration = String.valueOf(adObjectFromServer.getInt("adsDuration"));
            String adType = adObjectFromServer.getString("type");
            String adsFolderPath = CommonUtils.getInternalStorageDirectory() + File.separator + getString(R.string.folderads);
            // The file name is the id, duration and type joined by underscores, plus the
            // extension; for example, id 7, duration 15, type image and .jpg give 7_15_image.jpg.
            String destinationAdsFolderPath = adsFolderPath +
                    File.separator + adsID + "_" + adsDuration + "_" + adType + extension;
            File destinationFile = new File(destinationAdsFolderPath);
            // The type and extension come from the server, so the canonical path check stops any
            // name that resolves outside the ads folder, such as one containing ../.
            if (!isInsideFolder(new File(adsFolderPath), destinationFile)) {
                return;
            }
            // The object key is the ad URL with the bucket's public URL prefix removed.
            TransferObserver observer = AWSUtils.getTransferUtilities(context).download("sampledata",
                    adsUrl.replace("https://s3.ap-south-1.amazonaws.com/sampledata/", ""), destinationFile);
            AWSFileMapper awsFileMapper = new AWSFileMapper();
            awsFileMapper.setFileId(observer.getId());
            awsFileMapper.setFileName(destinationAdsFolderPath);
            // Stored before the listener is attached, so the mapping already exists when a state
            // change arrives.
            CommonUtils.addToAWSFileMapper(userPreferences, awsFileMapper);
            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    try {
                        String destinationAdsFolderPath;
                        // Only the completed state is acted on; progress and errors are ignored.
                        if (state.equals(TransferState.COMPLETED)) {
                            AWSFileMapper awsFileMapper = CommonUtils.getAWSFileMapper(userPreferences, id);
                            if (awsFileMapper != null) {
                                destinationAdsFolderPath = awsFileMapper.getFileName();
                                MediaScannerUtils.scannner(context, new String[]{destinationAdsFolderPath});
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                }

                @Override
                public void onError(int id, Exception ex) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns true when the file's canonical path starts with the folder's canonical path plus a
     * separator. Canonical paths resolve .. segments and links before the comparison. The
     * separator is appended so that a sibling folder sharing the prefix fails: folder /data/ads
     * accepts /data/ads/7_15_image.jpg but rejects /data/ads2/x.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        if (!folderPath.endsWith(File.separator)) {
            folderPath = folderPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(folderPath);
    }

    private void initializingAds() {
    }
    private void loadAdColonyInterstitialAds() {
    }
}
