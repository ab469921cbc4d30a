/*
 * Shows a rewards screen: the user's referral code, point balance, points about to expire, a grid
 * of reward types, and a leaderboard requested for three leaders, with buttons that open detail,
 * redeem and share screens. Referral data comes from a POST in getReferAndEarnDetails whose body
 * passes through Encryption.encrypt; setFields renders it, and it is cached as JSON in the
 * user_details preferences. offlineDataOfReferAndEarn re-renders that cache when the device is
 * offline or a request fails. Tapping a reward type opens showDialogForHtmlText, which renders
 * server HTML, turns key words into ClickableSpans and routes its button by reward type id.
 * Network loading starts from setUserVisibleHint the first time the page becomes visible, and
 * again on pull-to-refresh or after a redeem returns a used coupon.
 */
package com.app.selmeren.fragments;

import selmeren.models.User;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.activities.GroupSearchActivity;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.activities.REFERRAL.GetAvailableCouponsType;
import com.app.selmeren.activities.REFERRAL.ReferralPointsDetails;
import com.app.selmeren.activities.REFERRAL.ShowWinnersList;
import com.app.selmeren.activities.RewardsProgramMonthWinnerWebviewActivity;
import com.app.selmeren.adapter.LeadersBookRewardFragmentAdapter;
import com.app.selmeren.adapter.RewardTypeAdapter;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.custom.CustomProgressDialog;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.model.LeadersBookRewardFragmentModel;
import com.app.selmeren.model.ReferAndEarnDetailsModel;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.app.selmeren.utils.Logger;
import com.bumptech.glide.Glide;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for most views in the layout, dispatched by id in onClick, and as
 * the pull-to-refresh listener, which reloads the referral data.
 */
public class RewardProgramFrgment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Used as the screen name sent to analytics when the page becomes visible, and as the log tag.
     */
    protected final static String TAG = RewardProgramFrgment.class.getSimpleName();
    DatabaseHandler databaseHandler;
    private Context context;
    private CardView btnReferAndEarn, cardKnowMore, cardKnowMoreShowHtmlCode, cardWinnerShowHtmlCode, cardViewBtnRedeemNow;
    private TextView txtMyReferalCodeIs, txtPointsAvailable, txtPointsExpiringInNext_10Days, txtLastSyncedDate;
    private RecyclerView recyclerViewRewardTypeSection, rvLeadorsBook;
    private LinearLayout layoutReferral, layoutPointsExpiring, layoutErrorFetching, layoutBtnCheckRewardPointsDetails,
            layoutBtnCheckTodayDetails, layoutBtnCheckWeeklyDetails, layoutBtnCheckMonthlyDetails, mSmartBannerAdContainer8, mSmartBannerAdContainer7;
    private CardView btnWinnerListCard, mSmartBannerAdContainer8Card, mSmartBannerAdContainer7Card;
    private ImageView btnWinnerList, ivLuckyWinnerOfMonth, imgBtnPointsExpiryDetails;
    private Button btnRetry;
    private List<LeadersBookRewardFragmentModel> lstleadersBookRewardFragmentModel;
    private LeadersBookRewardFragmentAdapter leadersBookRewardFragmentAdapter;
    /**
     * Set by the first successful referral-details response; setUserVisibleHint loads
     * automatically only while this is false.
     */
    private boolean _hasLoadedOnce = false;
    private SwipeRefreshLayout swipeRefreshRewards;
    /**
     * dialogHTML holds the reward-type dialog most recently opened, so dismissDialog closes that
     * one. pDialog is the loader shown while a rewarded video is checked.
     */
    private Dialog dialogHTML, pDialog;
    /**
     * The model last parsed from the server or the cache; the reward-type click callback and
     * showHtmlRewardTypeDialog read their items from it by position.
     */
    private ReferAndEarnDetailsModel referAndEarnDetailsModel;
    /**
     * Written only by checkForBtnOrId. At most one of this and identifierRewardTypeId carries a
     * value at a time.
     */
    private String detailsClickedFrom = "";
    private long identifierRewardTypeId = 0;


    private SharedPreferences userPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Read once in onCreate, with -1 when no user id is stored; applyForLuckyWinner sends this
     * copy, while the other requests re-read the preference.
     */
    long myUserId;
    /**
     * Position of the reward-type item last tapped, recorded only when its id passed the known-id
     * check.
     */
    private int rewardTypeClickedPosition_;
    private String adColony_zone_id_1 = "",
            adColony_zone_id_2 = "",
            adColony_zone_id_3 = "",
            adColony_zone_id_4 = "",
            adColony_zone_id_5 = "",
            adColony_rewarded_zone_id_1 = "";

    /**
     * Reward type ids listed in resources; a tapped type opens its dialog only if its id appears
     * here.
     */
    int[] getRewardTypeArray;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            // The flag is cleared again in onDestroy.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            this.context = getActivity();
            // Same preference file and user-id key that the request methods read; -1 stands in
            // when no id has been saved.
            userPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
            myUserId = userPreferences.getLong("pref_user_id", -1);
            editor = userPreferences.edit();

            databaseHandler = DatabaseHandler.getInstance(context);

            //check if test mode or production mode
            adColony_zone_id_1 = (Constants.ENABLE_ADCOLONY_ADS_PRODUCTION_MODE) ? getString(R.string.AdColony_Zone_id_1) : getString(R.string.AdColony_Zone_id_1_test);
            adColony_zone_id_2 = (Constants.ENABLE_ADCOLONY_ADS_PRODUCTION_MODE) ? getString(R.string.AdColony_Zone_id_2) : getString(R.string.AdColony_Zone_id_2_test);
            adColony_zone_id_3 = (Constants.ENABLE_ADCOLONY_ADS_PRODUCTION_MODE) ? getString(R.string.AdColony_Zone_id_3) : getString(R.string.AdColony_Zone_id_3_test);
            adColony_zone_id_4 = (Constants.ENABLE_ADCOLONY_ADS_PRODUCTION_MODE) ? getString(R.string.AdColony_Zone_id_4) : getString(R.string.AdColony_Zone_id_4_test);
            adColony_zone_id_5 = (Constants.ENABLE_ADCOLONY_ADS_PRODUCTION_MODE) ? getString(R.string.AdColony_Zone_id_5) : getString(R.string.AdColony_Zone_id_5_test);

            // Each zone id takes the production string when
            // Constants.ENABLE_ADCOLONY_ADS_PRODUCTION_MODE is true, and the test string
            // otherwise.
            adColony_rewarded_zone_id_1 = (Constants.ENABLE_ADCOLONY_ADS_PRODUCTION_MODE) ? getString(R.string.AdColony_Rewarded_Zone_id_1) : getString(R.string.AdColony_Rewarded_Zone_id_1_test);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in setup is reported through CommonUtils and does not stop fragment
            // creation, so later code may find these fields unset.
            CommonUtils.setErrorMessage(e.toString());
        }

    }

    public RewardProgramFrgment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reward_program_frgment, null);

        try {

            swipeRefreshRewards = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshRewards);
            swipeRefreshRewards.setOnRefreshListener(this);

            recyclerViewRewardTypeSection = (RecyclerView) view.findViewById(R.id.recyclerViewRewardTypeSection);
            // A horizontal grid with span count 2 fills two rows and scrolls sideways; for
            // example, five reward types take three columns.
            recyclerViewRewardTypeSection.setLayoutManager(new GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false));

            btnReferAndEarn = (CardView) view.findViewById(R.id.btnReferAndEarn);
            btnReferAndEarn.setOnClickListener(this);

            cardKnowMore = (CardView) view.findViewById(R.id.cardKnowMore);

            txtMyReferalCodeIs = (TextView) view.findViewById(R.id.txtMyReferalCodeIs);
            txtPointsAvailable = (TextView) view.findViewById(R.id.txtPointsAvailable);
            txtPointsExpiringInNext_10Days = (TextView) view.findViewById(R.id.txtPointsExpiringInNext_10Days);
            txtLastSyncedDate = (TextView) view.findViewById(R.id.txtLastSyncedDate);
            rvLeadorsBook = (RecyclerView) view.findViewById(R.id.rvLeadorsBook);


            cardViewBtnRedeemNow = (CardView) view.findViewById(R.id.cardViewBtnRedeemNow);
            cardViewBtnRedeemNow.setOnClickListener(this);


            ivLuckyWinnerOfMonth = (ImageView) view.findViewById(R.id.ivLuckyWinnerOfMonth);


            layoutPointsExpiring = (LinearLayout) view.findViewById(R.id.layoutPointsExpiring);
            layoutPointsExpiring.setOnClickListener(this);

            layoutReferral = (LinearLayout) view.findViewById(R.id.layoutReferral);
            layoutErrorFetching = (LinearLayout) view.findViewById(R.id.layoutErrorFetching);
            // Both the error layout and the data layout start hidden until setFields or
            // setErrorPage shows one of them.
            layoutErrorFetching.setVisibility(View.GONE);
            layoutReferral.setVisibility(View.GONE);

            layoutBtnCheckRewardPointsDetails = (LinearLayout) view.findViewById(R.id.layoutBtnCheckRewardPointsDetails);
            layoutBtnCheckRewardPointsDetails.setOnClickListener(this);

            layoutBtnCheckTodayDetails = (LinearLayout) view.findViewById(R.id.layoutBtnCheckTodayDetails);
            layoutBtnCheckTodayDetails.setOnClickListener(this);

            layoutBtnCheckWeeklyDetails = (LinearLayout) view.findViewById(R.id.layoutBtnCheckWeeklyDetails);
            layoutBtnCheckWeeklyDetails.setOnClickListener(this);

            layoutBtnCheckMonthlyDetails = (LinearLayout) view.findViewById(R.id.layoutBtnCheckMonthlyDetails);
            layoutBtnCheckMonthlyDetails.setOnClickListener(this);

            btnRetry = (Button) view.findViewById(R.id.btnRetry);
            btnRetry.setOnClickListener(this);

            imgBtnPointsExpiryDetails = (ImageView) view.findViewById(R.id.imgBtnPointsExpiryDetails);
            imgBtnPointsExpiryDetails.setOnClickListener(this);

            mSmartBannerAdContainer7Card = (CardView) view.findViewById(R.id.mSmartBannerAdContainer7Card);
            mSmartBannerAdContainer7 = (LinearLayout) view.findViewById(R.id.mSmartBannerAdContainer7);

            // Loaded here, before any adapter click can happen, because the reward-type click
            // callback scans this array.
            getRewardTypeArray = getResources().getIntArray(R.array.RewardTypeIds);

            rvLeadorsBook.setLayoutManager(new LinearLayoutManager(context));
            // A new list is created with each view, so leaderboard rows appended by
            // getLeadersPoints start from empty for every inflated layout.
            lstleadersBookRewardFragmentModel = new ArrayList<>();
            leadersBookRewardFragmentAdapter =
                    new LeadersBookRewardFragmentAdapter(context,
                            lstleadersBookRewardFragmentModel);
            rvLeadorsBook.setAdapter(leadersBookRewardFragmentAdapter);


            // Opens the web-view activity with a fixed page address passed under the "Rewards"
            // extra.
            cardKnowMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, RewardsProgramMonthWinnerWebviewActivity.class);
                    intent.putExtra("Rewards", "https://web.airitapp.com/rewardViewMore");
                    startActivity(intent);
                }
            });
            // The leaderboard request is sent on every view creation, independent of connectivity
            // checks.
            getLeadersPoints();


            // Shows any cached referral data at once; the network load waits until the page
            // becomes visible.
            offlineDataOfReferAndEarn();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * When a connection is available, hides the sync label and fetches fresh data. Otherwise shows
     * the label and renders the cache.
     */
    private void loadRewardData() {

        if (CommonUtils.isConnectionAvailable(context)) {
            txtLastSyncedDate.setVisibility(View.GONE);
            getReferAndEarnDetails();

        } else {
            txtLastSyncedDate.setVisibility(View.VISIBLE);
            offlineDataOfReferAndEarn();
        }
    }


    //Get offline data from SharedPreferences
    private void offlineDataOfReferAndEarn() {
        // An empty string stands for "nothing cached", and in that case the method changes no
        // views.
        if (!TextUtils.isEmpty(userPreferences.getString(Constants.REFERRAL_OFFLINE_RESPONSE, ""))) {

            try {
                // A cache that fails to parse is skipped after logging, leaving the current views
                // as they were.
                referAndEarnDetailsModel = GsonUtils.getInstance().fromJson(userPreferences.getString(Constants.REFERRAL_OFFLINE_RESPONSE, ""), ReferAndEarnDetailsModel.class);
                setFields(referAndEarnDetailsModel);
                // The cached JSON carries the lastSyncTime stamped just before it was saved in
                // getReferAndEarnDetails.
                txtLastSyncedDate.setText(convertMiliSecondToDate(referAndEarnDetailsModel.getLastSyncTime()));
                txtLastSyncedDate.setVisibility(View.VISIBLE);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /** After a failed load: the cached response when there is one, else the error page. */
    private void showCachedReferAndEarnOrErrorPage() {
        // The cache is rendered first; the error page replaces it only when no cached response
        // exists.
        offlineDataOfReferAndEarn();
        if (TextUtils.isEmpty(userPreferences.getString(Constants.REFERRAL_OFFLINE_RESPONSE, ""))) setErrorPage();
    }

    private String convertMiliSecondToDate(long milliSecond) {
        // HH is 24-hour time, so 03:30 and 15:30 print differently. The
        // default locale and time zone are used.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milliSecond);
        // Prefixes the formatted time with "Last synced on ", for example "Last synced on
        // 05/03/2024 15:30" for a sync at 3:30 pm local time.
        return "Last synced on " + df.format(cal.getTime());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRetry:
                // Retry skips the connectivity check; a failed request falls back to the cache or
                // the error page through the listener.
                getReferAndEarnDetails();
                break;

            case R.id.btnReferAndEarn:
                CommonUtils.shareApp_(context, MainActivity.mTracker, context.getString(R.string.reward_prg));
                break;

            // Both the expiring-points row and its icon lead to the same branch.
            case R.id.layoutPointsExpiring:
            case R.id.imgBtnPointsExpiryDetails:
                // The analytics event is sent before the connectivity check, so offline taps are
                // still recorded.
                CommonUtils.sendEventDataToAnalytics(MainActivity.mTracker, context.getString(R.string.reward_prg), context.getString(R.string.checkDetails) + " Clicked", context.getString(R.string.expiringRewardPoints) + ", " + CommonUtils.getMyNameAndUserId(context));
                // Each detail button records its origin as a string with id 0, which clears any
                // reward type id stored earlier.
                checkForBtnOrId(0, "layoutPoints_Expiring");
                if (CommonUtils.isConnectionAvailable(context)) {
                    // Passes the expiring-points text exactly as shown on screen, while the other
                    // detail buttons pass an empty string under the same key.
                    startActivity(new Intent(context, ReferralPointsDetails.class).putExtra(Constants.KEY_PARAMETER, getResources().getString(R.string.expiringRewardPoints)).putExtra("pointsExpiring", txtPointsExpiringInNext_10Days.getText().toString()));
                } else {
                    showOfflineDialog();
                }

                break;

            case R.id.layoutBtnCheckRewardPointsDetails:
                CommonUtils.sendEventDataToAnalytics(MainActivity.mTracker, context.getString(R.string.reward_prg), context.getString(R.string.checkDetails) + " Clicked", context.getString(R.string.rewardHistory) + ", " + CommonUtils.getMyNameAndUserId(context));
                checkForBtnOrId(0, "reward_points_details");
                if (CommonUtils.isConnectionAvailable(context)) {
                    startActivity(new Intent(context, ReferralPointsDetails.class).putExtra(Constants.KEY_PARAMETER, getResources().getString(R.string.rewardHistory)).putExtra("pointsExpiring", ""));
                } else {
                    showOfflineDialog();
                }
                break;

            case R.id.layoutBtnCheckTodayDetails:
                CommonUtils.sendEventDataToAnalytics(MainActivity.mTracker, context.getString(R.string.reward_prg), context.getString(R.string.checkDetails) + " Clicked", context.getString(R.string.checkDailyDetails) + ", " + CommonUtils.getMyNameAndUserId(context));
                checkForBtnOrId(0, "today_details");
                if (CommonUtils.isConnectionAvailable(context)) {
                    startActivity(new Intent(context, ReferralPointsDetails.class).putExtra(Constants.KEY_PARAMETER, getResources().getString(R.string.checkDailyDetails)).putExtra("pointsExpiring", ""));
                } else {
                    showOfflineDialog();
                }

                break;

            case R.id.layoutBtnCheckWeeklyDetails:
                CommonUtils.sendEventDataToAnalytics(MainActivity.mTracker, context.getString(R.string.reward_prg), context.getString(R.string.checkDetails) + " Clicked", context.getString(R.string.checkWeeklyDetails) + ", " + CommonUtils.getMyNameAndUserId(context));
                checkForBtnOrId(0, "weekly_details");
                if (CommonUtils.isConnectionAvailable(context)) {
                    startActivity(new Intent(context, ReferralPointsDetails.class).putExtra(Constants.KEY_PARAMETER, getResources().getString(R.string.checkWeeklyDetails)).putExtra("pointsExpiring", ""));
                } else {
                    showOfflineDialog();
                }

                break;

            case R.id.layoutBtnCheckMonthlyDetails:
                CommonUtils.sendEventDataToAnalytics(MainActivity.mTracker, context.getString(R.string.reward_prg), context.getString(R.string.checkDetails) + " Clicked", context.getString(R.string.checkMonthlyDetails) + ", " + CommonUtils.getMyNameAndUserId(context));
                checkForBtnOrId(0, "monthly_details");
                if (CommonUtils.isConnectionAvailable(context)) {
                    startActivity(new Intent(context, ReferralPointsDetails.class).putExtra(Constants.KEY_PARAMETER, getResources().getString(R.string.checkMonthlyDetails)).putExtra("pointsExpiring", ""));
                } else {
                    showOfflineDialog();
                }

                break;

            case R.id.cardViewBtnRedeemNow:
                CommonUtils.sendEventDataToAnalytics(MainActivity.mTracker, context.getString(R.string.reward_prg), context.getString(R.string.redeemNow) + " Clicked", context.getString(R.string.redeemNow) + ", " + CommonUtils.getMyNameAndUserId(context));
                checkForBtnOrId(0, "BtnRedeemNow");
                if (CommonUtils.isConnectionAvailable(context)) {
                    // Started for a result so that onActivityResult can reload the referral data
                    // after a coupon is used.
                    startActivityForResult(new Intent(context, GetAvailableCouponsType.class),
                            Constants.FOR_RESULT_REDEEM_COUPON);
                } else {
                    showOfflineDialog();
                }
                break;
        }
    }

    //check wallet balance from server
    private void getUpdatedBalancePoints(final long rewardTypeId) {
        String url = Constants.GET_BALANCED_POINTS;

        String encData = null;

        try {

            // Re-reads the preference file and editor before building the request.
            userPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
            editor = userPreferences.edit();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userID", userPreferences.getLong("pref_user_id", -1));
            jsonObject.put("rewardTypeID", rewardTypeId);


            // If building or encrypting the body throws, encData stays null and the request is
            // still posted with it.
            encData = Encryption.encrypt(jsonObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(encData), false, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                Log.i("getUpdateBalancedPoints", response.toString());
                try {

                    SharedPreferences.Editor editor = userPreferences.edit();

                    // The balance is read from the first element of the "data" array, under the
                    // field name "PointBalanace" as the server spells it, and stored as a string.
                    editor.putString("pref_my_balance_points", response.getJSONArray("data").getJSONObject(0).getString("PointBalanace"));
                    editor.apply();

                    Log.i("PREF_MY_BALANCE_POINTS", "" + userPreferences.getString("pref_my_balance_points", ""));
                    // These static counters are shared with showRewardedVideo, which compares the
                    // watched count with the maximum.
                    Constants.REWARDED_VIDEO_COUNT_FOR_THE_DAY = response.getInt("watchedVideoCnt");
                    Constants.MAX_REWARDED_VIDEO_COUNT_FOR_THE_DAY = response.getInt("maxVideoCnt");
                    Constants.REWARDED_VIDEO_COUNT_IN_GAME_FOR_THE_DAY = response.getInt("watchedVideoCntForGame");
                    Constants.MAX_REWARDED_VIDEO_IN_GAME_COUNT_FOR_THE_DAY = response.getInt("maxVideoCntForGame");
                    loadRewardedVideoAd();
                    // setFields and setUserVisibleHint also fill this label from the stored
                    // preference, so it shows an empty number when nothing has been stored yet.
                    txtPointsAvailable.setText(userPreferences.getString("pref_my_balance_points", "") + " points");


                } catch (JSONException e) {
                    // A missing field hides the loader and shows a toast; any counters assigned
                    // before the failing field keep their new values.
                    e.printStackTrace();
                    hideCustomLoaderDialog();
                    CommonUtils.showToast(context, getString(R.string.somethingWentWrong));
                    CommonUtils.setErrorMessage(e.toString());
                }


            }

            @Override
            public void onFailResponseError(JSONObject response) {
                hideCustomLoaderDialog();
                CommonUtils.showToast(context, getString(R.string.somethingWentWrong));
                CommonUtils.showErrorAlertDialog(context, response.toString());
            }

            @Override
            public void onVolleyError(VolleyError error) {
                try {
                    hideCustomLoaderDialog();
                    CommonUtils.showToast(context, getString(R.string.somethingWentWrong));
                    error.printStackTrace();

                } catch (Exception ignored) {

                }

            }

            @Override
            public void onNetworkError(String errorMessage) {
                hideCustomLoaderDialog();
                CommonUtils.showToast(context, getString(R.string.somethingWentWrong));
                CommonUtils.showErrorAlertDialog(context, errorMessage);
            }
        });
    }

    /**
     * The user id is wrapped in a one-element list of maps, turned into JSON by
     * CommonUtils.getJsonData, then encrypted and posted.
     */
    private void getReferAndEarnDetails() {
        String url = Constants.GET_REFER_AND_EARN_DETAILS;

        List<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userID", String.valueOf(userPreferences.getLong("pref_user_id", -1)));
        params.add(param);

        String jsonData = CommonUtils.getJsonData(params);
        String encData = null;
        try {
            encData = Encryption.encrypt(jsonData);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(encData), false, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    // Set before parsing, so even a response that fails to parse stops
                    // setUserVisibleHint from loading again by itself.
                    _hasLoadedOnce = true;
                    referAndEarnDetailsModel = GsonUtils.getInstance().fromJson(response.toString(), ReferAndEarnDetailsModel.class);
                    Log.d("Rewards", String.valueOf(referAndEarnDetailsModel));
                    //store response into sharedPreferences
                    referAndEarnDetailsModel.setLastSyncTime(System.currentTimeMillis());
                    setFields(referAndEarnDetailsModel);

                    SharedPreferences.Editor editor = userPreferences.edit();
                    // The whole model is cached as JSON for offline use, and the referral code is
                    // also stored under its own key.
                    editor.putString(Constants.REFERRAL_OFFLINE_RESPONSE, GsonUtils.getInstance().toJson(referAndEarnDetailsModel));
                    editor.putString("pref_my_referral_code", referAndEarnDetailsModel.getReferralCode());
                    editor.apply();
                } catch (JsonSyntaxException e) {
                    // On a parse failure only the refresh spinner is stopped; the layouts keep
                    // their previous state.
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                    swipeRefreshRewards.setRefreshing(false);
                }

            }

            @Override
            public void onFailResponseError(JSONObject response) {
                // Server-side failures fall back to the cache, or to the error page when nothing
                // is cached.
                showCachedReferAndEarnOrErrorPage();

            }

            @Override
            public void onVolleyError(VolleyError error) {

                error.printStackTrace();
                showCachedReferAndEarnOrErrorPage();

            }

            @Override
            public void onNetworkError(String str) {
                // A network error also shows its message in an alert before the fallback.
                CommonUtils.showErrorAlertDialog(context, str);
                showCachedReferAndEarnOrErrorPage();
            }
        });
    }


    /**
     * Shows the error layout with its retry button and hides the data layout.
     */
    private void setErrorPage() {
        swipeRefreshRewards.setRefreshing(false);
        layoutErrorFetching.setVisibility(View.VISIBLE);
        layoutReferral.setVisibility(View.GONE);
        swipeRefreshRewards.setRefreshing(false);
    }

    /**
     * Shows the data layout and fills it from the model, except the balance, which comes from the
     * preference written by getUpdatedBalancePoints.
     */
    private void setFields(ReferAndEarnDetailsModel referAndEarnDetailsModel) {

        try {
            layoutErrorFetching.setVisibility(View.GONE);
            layoutReferral.setVisibility(View.VISIBLE);

            txtMyReferalCodeIs.setText(referAndEarnDetailsModel.getReferralCode());
            txtPointsAvailable.setText(userPreferences.getString("pref_my_balance_points", "") + " points");
            txtPointsExpiringInNext_10Days.setText(String.valueOf(referAndEarnDetailsModel.getPossibleExpirationpoints()));


            // The grid adapter is replaced only when the model has at least one reward type;
            // otherwise the previous adapter stays in place.
            if (referAndEarnDetailsModel.getShowRewardType() != null && referAndEarnDetailsModel.getShowRewardType().size() > 0) {


                RewardTypeAdapter adapter = new RewardTypeAdapter(context, referAndEarnDetailsModel.getShowRewardType(), new RewardTypeAdapter.ClickListner() {
                    @Override
                    public void getPositionClicked(int position) {
                        // Linear search for the tapped type's id in the resource array. For
                        // example, if the array held 2, 7 and 10, id 10 matches at index 2, while
                        // id 30 leaves the flag false after the loop. An empty array always gives
                        // false.
                        boolean isLatestVersion = false;

                        for (int i = 0; i < getRewardTypeArray.length; i++) {
                            if (referAndEarnDetailsModel.getShowRewardType().get(position).getRewardTypeID() == getRewardTypeArray[i]) {
                                isLatestVersion = true;
                                break;
                            } else {
                                isLatestVersion = false;
                            }
                        }

                        if (isLatestVersion) {
                            rewardTypeClickedPosition_ = position;
                            checkForBtnOrId(0, "Icons_Clicked");
                            // Known ids open the detail dialog; unknown ids fall through to the
                            // update prompt.
                            showHtmlRewardTypeDialog(position);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("Please update the app to get benefits of the new Reward Program")
                                    .setCancelable(true)
                                    .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Builds a store listing link from this app's own
                                            // package name.
                                            Uri address = Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());
                                            Intent openlink = new Intent(Intent.ACTION_VIEW, address);
                                            // Starting the intent only when some activity resolves
                                            // it avoids an ActivityNotFoundException; otherwise a
                                            // toast explains that no browser app is available.
                                            if (openlink.resolveActivity(context.getPackageManager()) != null) {
                                                context.startActivity(openlink);
                                            } else {
                                                CommonUtils.showToast(context, context.getString(R.string.no_application_browser));
                                            }

                                        }
                                    });
                            builder.show();


                        }

                    }
                });
                recyclerViewRewardTypeSection.setAdapter(adapter);

            }
            // The spinner is stopped whether or not the adapter was replaced.
            swipeRefreshRewards.setRefreshing(false);


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private ReferAndEarnDetailsModel.ShowRewardType addSixthPosition(String pic) {
        ReferAndEarnDetailsModel.ShowRewardType showRewardType = new ReferAndEarnDetailsModel.ShowRewardType();
        showRewardType.setRewardTypeTitle("Rate \nand Earn");
        showRewardType.setPic(pic);

        return showRewardType;
    }

    /**
     * Looks up a local group whose id is the negated resource id; for example, a resource value of
     * 40 is looked up as -40. If the group is found, its chat opens. Otherwise the user record for
     * the positive id is fetched from the given url, and a chat is opened with the returned user
     * id negated in the same way.
     */
    private void openSelmerenUpdatesChatWindow(String url) {


        try {
            int selmerenUpdatesId = getResources().getInteger(R.integer.selmeren_update_group_id);
            GroupListItems selmerenAccountGroup = databaseHandler.getGroupFromGroupId((selmerenUpdatesId * -1));
            if (selmerenAccountGroup != null) {
                ChatListActivity1.startActivity(context, selmerenAccountGroup.getGroupId(), selmerenAccountGroup.getGroupName(),
                        selmerenAccountGroup.getGroupPic(), -1);
            } else {

                JSONObject jsonObjectSearch = new JSONObject();
                try {
                    jsonObjectSearch.put("userID", selmerenUpdatesId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String encData = null;
                try {
                    encData = Encryption.encrypt(jsonObjectSearch.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }


                WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(encData), true, new WebServiceResponseListener() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        try {
                            User user = GsonUtils.getInstance().fromJson(response.getJSONObject("data").toString(), User.class);

                            long userId = user.getUserID();
                            String name = user.getName();
                            String pic = user.getPic();

                            // The returned id gets the same sign flip used for the local group
                            // lookup.
                            ChatListActivity1.startActivity(context, (userId * -1), name, pic, -1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailResponseError(JSONObject response) {
                        Log.i("Error", "No User Found");
                    }

                    @Override
                    public void onVolleyError(VolleyError error) {
                        Log.i("Error", "" + error.getLocalizedMessage());
                    }

                    @Override
                    public void onNetworkError(String errorMessage) {
                        // Only a network error is shown to the user, as a dismissible dialog; the
                        // other failures are only logged.
                        AlertDialogUtils.showAlertDialogWithSingleButton(context, getString(R.string.no_internet_connection),
                                new AlertDialogUtils.SingleListener() {
                                    @Override
                                    public void onButtonClick(DialogInterface alertDialog) {
                                        try {
                                            alertDialog.dismiss();
                                        } catch (Exception ignore) {
                                        }
                                    }
                                });
                    }
                });
            }
        } catch (Exception e) {


        }

    }

    /**
     * Builds a new no-title dialog for one reward type. It renders the type's HTML, loads the
     * button and winner images, wires the know-more and winner-list cards, and attaches the button
     * action and, for some types, a ClickableSpan. Exceptions anywhere, including from the span
     * helpers, are caught at the end, leaving the dialog partly set up but shown.
     */
    private void showDialogForHtmlText(String mText, final long rewardTypeId, String rewardTypeTitle, final String mButtonUrl, final String mWinnerUrl) {
        try {
            dialogHTML = new Dialog(context, R.style.RewarTypeDialog);
            dialogHTML.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogHTML.setContentView(R.layout.activity_show_html_code);
            // The dialog is shown before its views are filled, so images and text appear as they
            // load.
            dialogHTML.show();


            TextView txtText = (TextView) dialogHTML.findViewById(R.id.txtShowHtml);
            TextView txtTitle = (TextView) dialogHTML.findViewById(R.id.txtDialogTitle);
            txtTitle.setText(rewardTypeTitle);

            ImageView imgBtn = (ImageView) dialogHTML.findViewById(R.id.imgBtnInDialog);

            Glide.with(context).load(mButtonUrl).into(imgBtn);

            mSmartBannerAdContainer8Card = (CardView) dialogHTML.findViewById(R.id.mSmartBannerAdContainer8Card);

            ImageView imgWinner = (ImageView) dialogHTML.findViewById(R.id.imgWinner);
            cardWinnerShowHtmlCode = (CardView) dialogHTML.findViewById(R.id.cardWinnerShowHtmlCode);
            cardKnowMoreShowHtmlCode = (CardView) dialogHTML.findViewById(R.id.cardKnowMoreShowHtmlCode);

            // TextUtils.isEmpty covers both null and empty, and in either case the winner card and
            // image are hidden.
            if (TextUtils.isEmpty(mWinnerUrl)) {
                cardWinnerShowHtmlCode.setVisibility(View.GONE);
                imgWinner.setVisibility(View.GONE);

            } else {
                Glide.with(context).load(mWinnerUrl).into(imgWinner);

            }

            btnWinnerListCard = (CardView) dialogHTML.findViewById(R.id.btnWinnerListCard);
            btnWinnerList = (ImageView) dialogHTML.findViewById(R.id.btnWinnerList);


            // Type 25 gets its own know-more page; every other type shares a second page.
            if (rewardTypeId == 25) {
                cardKnowMoreShowHtmlCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RewardsProgramMonthWinnerWebviewActivity.class);
                        intent.putExtra("Rewards", "https://web.airitapp.com/postAndEarnViewMore");
                        startActivity(intent);
                    }
                });

            } else {
                cardKnowMoreShowHtmlCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RewardsProgramMonthWinnerWebviewActivity.class);
                        intent.putExtra("Rewards", "https://web.airitapp.com/luckyWinnerViewMore");
                        startActivity(intent);
                    }
                });
            }


            mSmartBannerAdContainer8 = (LinearLayout) dialogHTML.findViewById(R.id.mSmartBannerAdContainer8);

            // Only types 15 and 25 show the winner-list button, each opening the winners screen
            // with its own reward-type constant.
            if (rewardTypeId == 15) {

                btnWinnerListCard.setVisibility(View.VISIBLE);
                btnWinnerList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkForBtnOrId(155, "");
                        startActivity(new Intent(context, ShowWinnersList.class).putExtra("rewardTypeId", Constants.LUCKY_WINNER_REWARD_TYPE));
                    }
                });
            } else if (rewardTypeId == 25) {

                btnWinnerListCard.setVisibility(View.VISIBLE);
                btnWinnerList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkForBtnOrId(255, "");
                        startActivity(new Intent(context, ShowWinnersList.class).putExtra("rewardTypeId", Constants.POST_AND_EARN_WINNER_REWARD_TYPE));
                    }
                });
            } else {
                btnWinnerListCard.setVisibility(View.GONE);
            }

            // Hides the ad card in the dialog.
            loadSmartBannerAdInDialog();

            LinearLayout layoutBackBtn = (LinearLayout) dialogHTML.findViewById(R.id.layoutBackBtn);
            layoutBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });

            // The flag-taking overload of fromHtml exists from API 24; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txtText.setText(Html.fromHtml(mText, Html.FROM_HTML_MODE_COMPACT));
            } else {
                txtText.setText(Html.fromHtml(mText));
            }
            // Needed for taps on links and on the ClickableSpans added below to be handled. It
            // also makes the TextView hold its text as a Spannable, which the span helpers cast
            // to.
            txtText.setMovementMethod(LinkMovementMethod.getInstance());

            // Each handled type records its id, then acts; the share and navigation types close
            // the dialog first, while the video, lucky-winner and chat types leave it open. Types
            // not listed do nothing.
            imgBtn.setOnClickListener(v -> {
                if (rewardTypeId == 2) {
                    //1. Refer & Earn
                    checkForBtnOrId(2, "");
                    CommonUtils.shareApp_(context, MainActivity.mTracker, context.getString(R.string.reward_prg));
                    dismissDialog();
                } else if (rewardTypeId == 7) {
                    //2. Chat Now
                    checkForBtnOrId(7, "");
                    dismissDialog();
                    MainActivity.navigateFragment(1);
                } else if (rewardTypeId == 10) {
                    //3. Play Now
                    checkForBtnOrId(10, "");
                    dismissDialog();
                    MainActivity.navigateFragment(2);
                } else if (rewardTypeId == 12) {
                    //4. Watch video
                    checkForBtnOrId(12, "");
                    showRewardedVideo();
                } else if (rewardTypeId == 15) {
                    //5. Apply for lucky winner
                    checkForBtnOrId(15, "");
                    try {
                        // Any exception from building or sending the request is ignored here.
                        applyForLuckyWinner();
                    } catch (Exception ignored) {
                    }

                } else if (rewardTypeId == 17) {
                    checkForBtnOrId(17, "");
                    // Types 17, 25 and 28 all open the same chat through
                    // openSelmerenUpdatesChatWindow.
                    openSelmerenUpdatesChatWindow(Constants.GET_USER_MODEL);
                } else if (rewardTypeId == 25) {
                    checkForBtnOrId(25, "");
                    openSelmerenUpdatesChatWindow(Constants.GET_USER_MODEL);
                } else if (rewardTypeId == 26) {
                    checkForBtnOrId(26, "");
                    //7. Scratch & Earn
                    commingSoonDialog();
                } else if (rewardTypeId == 27) {

                    checkForBtnOrId(27, "");
                    startActivity(new Intent(context, GroupSearchActivity.class));

                } else if (rewardTypeId == 28) {
                    checkForBtnOrId(28, "");
                    openSelmerenUpdatesChatWindow(Constants.GET_USER_MODEL);

                }
            });


            // The loop body does not depend on i, and every matching branch breaks on the first
            // pass, so at most one span is added. Types without a branch run the loop through
            // without effect. An empty array replaces the text with an error message.
            if (getRewardTypeArray != null && getRewardTypeArray.length > 0) {

                for (int i = 0; i < getRewardTypeArray.length; i++) {
                    if (rewardTypeId == 2) {
                        //1. Refer & Earn
                        referAndEarnClick(txtText, dialogHTML);
                        break;
                    } else if (rewardTypeId == 7) {
                        //2. Chat Now
                        chatNowClick(txtText, dialogHTML);
                        break;
                    } else if (rewardTypeId == 10) {
                        //3. Play Now
                        playGameClick(txtText, dialogHTML);
                        break;
                    } else if (rewardTypeId == 12) {
                        //4. Watch video
                        watchVideoNowClick(txtText, dialogHTML);
                        break;
                    } else if (rewardTypeId == 15) {
                        //5. Apply for lucky winner

                        break;
                    }

                }
            } else {
                txtText.setText(getString(R.string.somethingWentWrong));
            }

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

    }

    /**
     * The ad card in the dialog is hidden and no ad is loaded.
     */
    private void loadSmartBannerAdInDialog() {
        mSmartBannerAdContainer8Card.setVisibility(View.GONE);
    }

    /**
     * Single-button notice for the scratch reward type; the button only closes it.
     */
    private void commingSoonDialog() {
        AlertDialogUtils.showAlertDialogWithSingleButton(context, getString(R.string.scratch_and_earn_dialog), new AlertDialogUtils.SingleListener() {
            @Override
            public void onButtonClick(DialogInterface alertDialog) {
                alertDialog.dismiss();
            }
        });
    }


    /**
     * Make Refer & Earn ClickableSpan
     */
    private void referAndEarnClick(TextView textView, Dialog myDialog) {

        int startIndex = textView.getText().toString().indexOf("REFER ");
        int endIndex = textView.getText().toString().indexOf("NOW");

        // The cast works because showDialogForHtmlText sets the movement method before calling
        // this, so the TextView's text is a Spannable.
        Spannable wordtoSpan = (Spannable) textView.getText();
        wordtoSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CommonUtils.shareApp_(context, MainActivity.mTracker, context.getString(R.string.reward_prg));
                dismissDialog();

            }
        }, startIndex, endIndex + "NOW".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Same pattern as referAndEarnClick, from the first "CHAT " to the end of the first "NOW".
     * Tapping it closes the dialog and switches the main screen to index 1.
     */
    private void chatNowClick(TextView textView, Dialog myDialog) {
        int startIndex = textView.getText().toString().indexOf("CHAT ");
        int endIndex = textView.getText().toString().indexOf("NOW");

        Spannable wordtoSpan = (Spannable) textView.getText();
        wordtoSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                dismissDialog();
                MainActivity.navigateFragment(1);
            }
        }, startIndex, endIndex + "NOW".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }


    /**
     * Make Play Now ClickableSpan
     */
    private void playGameClick(TextView textView, Dialog myDialog) {
        // The span ends after "GAMES" rather than "NOW". For example, "PLAY GAMES" spans 0 to 10.
        int startIndex = textView.getText().toString().indexOf("PLAY ");
        int endIndex = textView.getText().toString().indexOf("GAMES");

        Spannable wordtoSpan = (Spannable) textView.getText();
        wordtoSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                dismissDialog();
                MainActivity.navigateFragment(2);
            }
        }, startIndex, endIndex + "GAMES".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Same span rule as the other helpers, from "WATCH " through "NOW"; tapping runs the
     * rewarded-video check and leaves the dialog open.
     */
    private void watchVideoNowClick(TextView textView, Dialog myDialog) {
        int startIndex = textView.getText().toString().indexOf("WATCH ");
        int endIndex = textView.getText().toString().indexOf("NOW");

        Spannable wordtoSpan = (Spannable) textView.getText();
        wordtoSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showRewardedVideo();

            }
        }, startIndex, endIndex + "NOW".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Offline shows the no-connection dialog. A watched count equal to 9999 shows the loader and
     * refetches the counters through getUpdatedBalancePoints(12). A count below the maximum loads
     * the video and shows the loader. Any other count reports that the day's limit is reached.
     */
    private void showRewardedVideo() {
        if (CommonUtils.isConnectionAvailable(context)) {
            if (Constants.REWARDED_VIDEO_COUNT_FOR_THE_DAY != 9999) {
                if (Constants.REWARDED_VIDEO_COUNT_FOR_THE_DAY < Constants.MAX_REWARDED_VIDEO_COUNT_FOR_THE_DAY) {

                    loadRewardedVideoAd();
                    showCustomLoaderDialog();

                } else {
                    CommonUtils.showErrorAlertDialog(context, getString(R.string.you_are_done_for_day));
                }
            } else {
                showCustomLoaderDialog();
                getUpdatedBalancePoints(12);
            }

        } else {
            showOfflineDialog();
        }
    }


    /**
     * getString throws when the fragment is not attached to a context, so that failure is
     * swallowed here.
     */
    private void showOfflineDialog() {
        try {
            CommonUtils.showErrorAlertDialog(context, getString(R.string.no_internet_connection));
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for the redeem request code with RESULT_OK and the IS_REDEEM_USED extra set
        // to true. A null data intent throws inside the try and is only reported.
        if (requestCode == Constants.FOR_RESULT_REDEEM_COUPON && resultCode == Activity.RESULT_OK) {
            try {
                boolean isRedeemUsed = data.getBooleanExtra(Constants.IS_REDEEM_USED, false);
                if (isRedeemUsed) {
                    loadRewardData();
                }

            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }

        }
    }

    @Override
    public void onRefresh() {

        try {
            // Goes through loadRewardData, so an offline refresh renders the cache; that path
            // stops the spinner only when a cache exists and parses.
            loadRewardData();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {

            if (getActivity() != null) {
                if (isVisibleToUser) {
                    CommonUtils.sendDataToAnalytics(MainActivity.mTracker, TAG);
                }
                if (isVisibleToUser && !_hasLoadedOnce) {
                    loadRewardData();
                }
                if (CommonUtils.isConnectionAvailable(context)) {
                    txtLastSyncedDate.setVisibility(View.GONE);
                }
                txtPointsAvailable.setText(userPreferences.getString("pref_my_balance_points", "") + " points");


            }


        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

    }

    /**
     * Closes the dialog most recently opened by showDialogForHtmlText, if any.
     */
    private void dismissDialog() {
        try {
            if (dialogHTML != null) {
                dialogHTML.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the stored user id to the lucky-winner endpoint. Success shows a confirmation dialog;
     * every failure is only logged.
     */
    private void applyForLuckyWinner() {
        String url = Constants.WINNER_OF_THE_DAY_APPLY;
        String encData = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userID", myUserId);
            encData = Encryption.encrypt(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(encData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    Logger.showLog(TAG, response.toString());
                    AlertDialogUtils.showAlertDialogWithSingleButton(context, getString(R.string.apply_for_lucky_winner), new AlertDialogUtils.SingleListener() {
                        @Override
                        public void onButtonClick(DialogInterface alertDialog) {
                            alertDialog.dismiss();

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponseError(JSONObject response) {
                Logger.showLog(TAG, response.toString());

            }

            @Override
            public void onVolleyError(VolleyError error) {
                Logger.showLog(TAG, error.toString());

            }

            @Override
            public void onNetworkError(String errorMsg) {
                Logger.showLog(TAG, errorMsg);

            }
        });
    }

    /**
     * Requests the leaderboard with the count passed as the string "3". Each entry's name and
     * totalPointsEarned are appended to the list the adapter already holds, and the adapter is
     * told once after the loop. Entries are appended, not replacing earlier ones.
     */
    private void getLeadersPoints() {
        String url = Constants.LEADER_BOARD;
        JSONObject jsonObjectSearch = new JSONObject();
        try {

            jsonObjectSearch.put("numberOfLeaders", "3");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encData = null;
        try {
            encData = Encryption.encrypt(jsonObjectSearch.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }


        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(encData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {

                    if (response.has("status")) {
                        // equals on the raw value matches only the string "success"; any other
                        // status leaves the list unchanged.
                        if (response.get("status").equals("success")) {
                            if (response.has("data")) {
                                JSONArray dataArray = response.getJSONArray("data");

                                if (dataArray.length() > 0) {

                                    // A missing "name" or "totalPointsEarned" throws and is
                                    // swallowed, keeping the rows added before it but skipping
                                    // notifyDataSetChanged.
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject responseObject = dataArray.getJSONObject(i);
                                        String name = responseObject.getString("name");
                                        String totalPoints = responseObject.getString("totalPointsEarned");


                                        lstleadersBookRewardFragmentModel.add(new LeadersBookRewardFragmentModel(name, totalPoints));

                                    }


                                    leadersBookRewardFragmentAdapter.notifyDataSetChanged();


                                }


                            }


                        }

                    }


                } catch (Exception e) {

                }
            }

            @Override
            public void onFailResponseError(JSONObject response) {
                try {
                    // Shows the server's "reason" field; if it is missing, the exception message
                    // is shown in a toast instead.
                    CommonUtils.showErrorAlertDialog(context, response.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onNetworkError(String str) {
                CommonUtils.showErrorAlertDialog(context, str);
            }
        });
    }

    /**
     * Posts with a null payload and loads the returned image address into the lucky-winner image.
     * Called from onStart, so it runs every time the fragment starts.
     */
    private void getLBImage() {
        String url = Constants.GET_LBI_IMAGE;

        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(null), false, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {

                try {

                    if (response.has("status")) {
                        if (response.get("status").equals("success")) {

                            String image = response.getString("data");

                            Glide.with(context).load(image).into(ivLuckyWinnerOfMonth);


                        }

                    }


                } catch (Exception e) {
                }
            }

            @Override
            public void onFailResponseError(JSONObject response) {
                try {
                    CommonUtils.showErrorAlertDialog(context, response.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onNetworkError(String str) {
                CommonUtils.showErrorAlertDialog(context, str);
            }
        });


    }

    private void showHtmlRewardTypeDialog(int i) {

        // The dialog is opened before the analytics event is sent, and both read the same item by
        // position from the current model.
        showDialogForHtmlText(referAndEarnDetailsModel.getShowRewardType().get(i).getDetails(), referAndEarnDetailsModel.getShowRewardType().get(i).getRewardTypeID(), referAndEarnDetailsModel.getShowRewardType().get(i).getRewardTypeTitle(),
                referAndEarnDetailsModel.getShowRewardType().get(i).getButtonUrl(), referAndEarnDetailsModel.getShowRewardType().get(i).getWinnerUrl());

        CommonUtils.sendEventDataToAnalytics(MainActivity.mTracker, context.getString(R.string.reward_prg), context.getString(R.string.rewardPrograme) + " Clicked",
                referAndEarnDetailsModel.getShowRewardType().get(i).getRewardTypeTitle() + ", " + CommonUtils.getMyNameAndUserId(context));


    }


    private void hideCustomLoaderDialog() {
        CustomProgressDialog.hideCustomProgressDialog(pDialog);

    }

    private void showCustomLoaderDialog() {
        try {
            // Keeps the returned dialog so hideCustomLoaderDialog can close it later. A failure,
            // such as getString while detached, leaves pDialog unchanged.
            pDialog = CustomProgressDialog.showCustomProgressDialog(context, getString(R.string.please_wait_while_video_loading));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A nonzero id wins and clears the origin string; a zero id stores the origin instead. For
     * example, (155, "") stores id 155 with origin "", and (0, "today_details") stores id 0 with
     * origin "today_details".
     */
    private void checkForBtnOrId(long rewardTypeId, String detailsClickedFrom) {
        if (rewardTypeId != 0) {
            this.identifierRewardTypeId = rewardTypeId;
            this.detailsClickedFrom = "";
        } else {
            this.detailsClickedFrom = detailsClickedFrom;
            this.identifierRewardTypeId = 0;
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is closed before super.onDestroy, and the keep-screen-on flag set in onCreate
        // is cleared while the activity is still reachable.
        destroyAd();
        dismissDialog();
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        getLBImage();
    }

    private void destroyAd() {
    }

    private void loadRewardedVideoAd() {
    }


}
