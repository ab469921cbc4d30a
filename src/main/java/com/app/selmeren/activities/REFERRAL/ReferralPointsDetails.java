/*
 * Shows a user's reward-point records in a list, choosing one of three server requests from the
 * title string passed by the launching screen: a four-month history of earned, redeemed and
 * expired points, referral downloads for a day, a week or a month, or points that are about to
 * expire. onCreate reads that title and the user id from the "user_details" preferences, builds
 * the views and starts the request. Each payload is encrypted and posted through WebServices, and
 * the success handlers append to the shared listRewardPointsModels before setUpAdapter sorts it
 * and binds it to the RecyclerView. Failures switch to an error layout whose retry button repeats
 * the request, and the sort menu flips sortOrder and rebinds the same list.
 */
package com.app.selmeren.activities.REFERRAL;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.adapter.RewardPointsAdapter;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.RedeemHistoryModel;
import com.app.selmeren.model.RewardPointsModel;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the refer-and-earn card and the retry button, both
 * wired in initializeViews.
 */
public class ReferralPointsDetails extends AppCompatActivity implements
        View.OnClickListener {

    protected static final String TAG = "ReferralPointsDetails";

    /**
     * Overwritten in onCreate by the intent extra and then compared with matches in every request
     * and display decision. If the extra is absent it becomes null, so the launching screen must
     * always supply it.
     */
    String                 keyReceivedFromParentActivity = "";

    private Context                context;
    private LinearLayout           mSmartBannerAdContainer5;
    private LinearLayout           layoutRewardPoints;
    private LinearLayout           layoutErrorFetching;
    private LinearLayout           layoutTitle;
    private Button                 btnRetry;
    private CardView               btnReferAndEarn;
    private TextView               txtNoRewardhistory;
    private RecyclerView           recyclerViewRewardDetails;
    /**
     * The one list that every response handler appends to. setUpAdapter sorts it in place and
     * hands it to a new adapter, so all three request modes and the sort menu share the same
     * entries.
     */
    private List<RewardPointsModel>listRewardPointsModels;
    private Tracker                mTracker;
    private Toolbar                toolbar;
    private SharedPreferences      userPreferences;
    /**
     * Read by Sortbyroll at compare time. A value of 1 puts the oldest createTime first, and 0 or
     * any other value puts the newest first.
     */
    private int sortOrder = 0;

    /**
     * Builds the request body for a window that starts the given number of months back at the
     * current time of day and ends now, both in epoch milliseconds. For example, months = 4 at
     * 10:00 on 15 June gives fromDate 10:00 on 15 February. Because the object is created before
     * the puts, a failed put still returns a non-null, partly filled object.
     */
    public static JSONObject getModel(long userID, int months) {

        long fromTime = 0;
        long toTIme = 0;
        Calendar cal = Calendar.getInstance();
        // The negative amount moves the calendar backwards. Calendar.add pins the day to the
        // target month's length, so 31 May minus one month becomes 30 April.
        cal.add(Calendar.MONTH, -months);

        Date startDate = cal.getTime();

        fromTime = startDate.getTime();
        // The end of the window is read from the clock after the start has been computed, so it
        // always includes the present moment.
        toTIme = System.currentTimeMillis();

        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("userID", userID);
            object.put("fromDate", fromTime);
            object.put("toDate", toTIme);
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return object;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be inflated before any findViewById call in initializeViews or
        // setUpToolbar.
        setContentView(R.layout.activity_reward_points_details);
        try {
            context = this;
            mTracker = CommonUtils.obtainTrackerObject(context);
            // pref_user_id falls back to -1 when it is not stored, and that value is sent to the
            // server unchanged.
            userPreferences = getSharedPreferences("user_details", MODE_PRIVATE);

            Intent intent = getIntent();
            keyReceivedFromParentActivity = intent.getStringExtra(Constants.KEY_PARAMETER);

            // The list is created before any request is started, so the response handlers always
            // have a list to append to.
            listRewardPointsModels = new ArrayList<RewardPointsModel>();
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            // This must run after the extra has been read, because setUpToolbar uses it as the
            // toolbar title.
            setUpToolbar(toolbar);

            // Views are bound before the request starts, because every response handler changes
            // their visibility. Any exception in these steps is only logged, which leaves the
            // screen partly set up.
            initializeViews();
            loadInMobiBannerAd();
            fetchAllReferral();

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    private void initializeViews() {
        layoutTitle = (LinearLayout) findViewById(R.id.layoutTitle);
        layoutRewardPoints = (LinearLayout) findViewById(R.id.layoutRewardPoints);
        layoutErrorFetching = (LinearLayout) findViewById(R.id.layoutErrorFetching);
        txtNoRewardhistory = (TextView) findViewById(R.id.txtNoRewardhistory);
        btnReferAndEarn = (CardView) findViewById(R.id.btnReferAndEarn);
        btnReferAndEarn.setOnClickListener(this);
        btnRetry = (Button) findViewById(R.id.btnRetry);
        btnRetry.setOnClickListener(this);
        recyclerViewRewardDetails = (RecyclerView) findViewById(R.id.recyclerViewRewardDetails);
        // This tells the RecyclerView that its own size does not change with adapter contents, so
        // it can skip a relayout when the list is rebound.
        recyclerViewRewardDetails.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerViewRewardDetails.setLayoutManager(mLayoutManager);
        mSmartBannerAdContainer5 = (LinearLayout) findViewById(R.id.mSmartBannerAdContainer5);
    }

    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(keyReceivedFromParentActivity);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            setSupportActionBar(toolbar);
            // The arrow behaves exactly like the system back key.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Picks the endpoint and the payload from the title. Reward history posts a four-month window
     * to the redeem-history endpoint, the three download titles hand off to
     * getReferralDownloadDetails, and any other title posts only the user id to the expiration
     * endpoint. The chosen body is then encrypted and posted.
     */
    private void fetchAllReferral() {
        String url = "";
        JSONObject model = null;
        try {

            if (keyReceivedFromParentActivity.matches(getString(R.string.rewardHistory))) {
                url = Constants.GET_REDEEM_HISTORY;
                model = getModel(userPreferences.getLong("pref_user_id", -1), 4);
            } else if (keyReceivedFromParentActivity.matches(getString(R.string.checkDailyDetails)) ||
                    keyReceivedFromParentActivity.matches(getString(R.string.checkWeeklyDetails)) ||
                    keyReceivedFromParentActivity.matches(getString(R.string.checkMonthlyDetails))) {
                // Download details use their own request
                getReferralDownloadDetails();
                // The early return keeps the shared encrypt-and-post code below from running for
                // the download titles, which send their own request.
                return;
            } else {

                url = Constants.GET_REFERRAL_POINTS_EXPIRATION;
                model = new JSONObject();
                model.put("userID", userPreferences.getLong("pref_user_id", -1));
            }

            // The plain JSON is logged before it is encrypted.
            Log.i("callPostAPI_", model.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        String encryptedData = null;
        try {
            // Only the encrypted text of the JSON goes into the key-value pair that is posted.
            encryptedData = Encryption.encrypt(model.toString());
        } catch (IOException e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

        WebServices.callPostAPI(this, url, Encryption.getDataInKeyValuPair(encryptedData), true,
                new WebServiceResponseListener() {
                    @Override
                    public void onSuccessResponse(JSONObject responseObject) {
                        Log.i("callPostAPI", responseObject.toString());
                        try {
                            String status = responseObject.getString("status");
                            // Only a status that matches "success" fills the list. Any other
                            // status leaves the screen as it is, without the error page.
                            if (status.matches("success")) {
                                if (keyReceivedFromParentActivity.matches(getString(R.string.rewardHistory))) {
                                    // The three arrays are appended in this order.
                                    // Collections.sort is stable, so entries with the same
                                    // createTime keep this order: redeemed first, then expired,
                                    // then credited.
                                    setAndMergeRewadPointsUsed(responseObject.getJSONArray("userRewardAward_Details"));
                                    setAndMergeRewadPointsExpired(responseObject.getJSONArray("rewardExpiration_Details"));
                                    setRewadPointsEarned(responseObject.getJSONArray("Reward_Details"));
                                    setUpAdapter();
                                } else {
                                    // In expiration mode, each entry is tagged "expiring on". Its
                                    // createTime is replaced with the parsed expireTime, so the
                                    // sort and the displayed date follow the expiry time.
                                    int count = responseObject.getJSONArray("PossibleExpirationDetails").length();
                                    for (int i = 0; i < count; i++) {
                                        // Gson fills the model from the entry's JSON text. The
                                        // fields that are set next override what was parsed.
                                        RewardPointsModel referralPointExpirationModel = GsonUtils.getInstance().fromJson(responseObject.getJSONArray("PossibleExpirationDetails").get(i).toString(), RewardPointsModel.class);
                                        referralPointExpirationModel.setPointsObtainedStatus(context.getString(R.string.expiring_on));
                                        referralPointExpirationModel.setCreateTime(Long.parseLong(responseObject.getJSONArray("PossibleExpirationDetails").getJSONObject(i).getString("expireTime")));
                                        listRewardPointsModels.add(referralPointExpirationModel);

                                    }
                                    setUpAdapter();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailResponseError(JSONObject responseObject) {
                        try {
                            // The server's reason is shown before the error page appears. If
                            // "reason" is missing, getString throws, and the catch skips
                            // setErrorPage.
                            CommonUtils.showErrorAlertDialog(context, responseObject.getString("reason"));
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
                            // A Volley error shows the error page with no dialog.
                            setErrorPage();
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.setErrorMessage(e.toString());
                        }
                    }

                    @Override
                    public void onNetworkError(String message) {
                        try {
                            // The network message is shown in a dialog, and then the error page
                            // replaces the list.
                            CommonUtils.showErrorAlertDialog(context,message);
                            setErrorPage();
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.setErrorMessage(e.toString());
                        }
                    }


                });


    }

    /**
     * Builds the date window for the download titles. Daily runs from 00:01 today, weekly from
     * 00:01 seven days earlier, and monthly from one month back at the current time of day; each
     * window ends now. This method is reached only after one of the three titles matched, so
     * object is set before it is encrypted.
     */
    private void getReferralDownloadDetails() {

        JSONObject object = null;
        long userId = userPreferences.getLong("pref_user_id", -1);
        if (keyReceivedFromParentActivity.matches(getString(R.string.checkDailyDetails))) {

            object = getDateRange(0, userId);
        } else if (keyReceivedFromParentActivity.matches(getString(R.string.checkWeeklyDetails))) {
            object = getDateRange(-7, userId);
        } else if (keyReceivedFromParentActivity.matches(getString(R.string.checkMonthlyDetails))) {
            object = getModel(userId, 1);
        }



        String encryptedData = null;
        try {
            encryptedData = Encryption.encrypt(object.toString());
        } catch (IOException e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

        // The handler reads "referralDetails" without checking any status field. If the array is
        // missing, a JSONException is logged and nothing changes on screen.
        WebServices.callPostAPI(this, Constants.GET_RFERRAL_DOWNLOD_DETAILS, Encryption.getDataInKeyValuPair(encryptedData), true,
                new WebServiceResponseListener() {
                    @Override
                    public void onSuccessResponse(JSONObject responseObject) {

                        Log.i("callPostAPI", responseObject.toString());
                        try {
                            // Every download entry is tagged "credited on" through
                            // setRewadPointsEarned.
                            setRewadPointsEarned(responseObject.getJSONArray("referralDetails"));
                            setUpAdapter();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailResponseError(JSONObject responseObject) {
                        try {
                            CommonUtils.showErrorAlertDialog(context, responseObject.getString("reason"));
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
                        try {
                            CommonUtils.showErrorAlertDialog(context,message);
                            setErrorPage();
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.setErrorMessage(e.toString());
                        }
                    }


                });
    }

    /**
     * Moves today's date by dateOffset days and sets the time of day to 00:01:00, local time. For
     * example, an offset of -7 at 15:30 on a Thursday gives 00:01:00 on the previous Thursday as
     * fromDate, with now as toDate.
     */
    private JSONObject getDateRange(int dateOffset, long userId) {

        JSONObject object = new JSONObject();
        long toTIme = 0;
        long fromTime = 0;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, dateOffset);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 1);
            calendar.set(Calendar.SECOND, 0);
            fromTime = calendar.getTimeInMillis();
            toTIme = System.currentTimeMillis();

            object.put("userID", userId);
            object.put("fromDate", fromTime);
            object.put("toDate", toTIme);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Parses each array element into a RewardPointsModel with Gson and tags it "credited on". A
     * JSONException stops the loop, but the entries added before it stay in the list.
     */
    private void setRewadPointsEarned(JSONArray rewardsClaimed) {
        try {
            int count = rewardsClaimed.length();
            for (int i = 0; i < count; i++) {
                RewardPointsModel referralPointModel = GsonUtils.getInstance().fromJson(rewardsClaimed.
                        get(i).toString(), RewardPointsModel.class);
                referralPointModel.setPointsObtainedStatus(getString(R.string.credited_on));
                listRewardPointsModels.add(referralPointModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Each redeemed entry is parsed inside its own try block, so a bad element is skipped and the
     * others are kept. The parsed list is passed to CommonUtils.mergeRedeemedPoints, and each
     * merged record becomes a display model.
     */
    private void setAndMergeRewadPointsUsed(JSONArray rewardsClaimed) {
        List<RedeemHistoryModel> listRedeemed = new ArrayList<RedeemHistoryModel>();
        RedeemHistoryModel redeemHistoryModel = null;
        int count = rewardsClaimed.length();// userRewardAward_Details
        for (int i = 0; i < count; i++) {

            try {
                redeemHistoryModel = GsonUtils.getInstance().fromJson(rewardsClaimed.
                        get(i).toString(), RedeemHistoryModel.class);
                listRedeemed.add(redeemHistoryModel);
            } catch (JSONException e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }

        // Only the merged records returned here are shown. The raw parsed entries are not added to
        // the shared list.
        List<RedeemHistoryModel> mergedRedeemPoints = CommonUtils.mergeRedeemedPoints(listRedeemed);
        RewardPointsModel referralPointModel = null;
        for (int i = 0; i < mergedRedeemPoints.size(); i++) {
            referralPointModel = new RewardPointsModel();
            referralPointModel.setPointsObtainedStatus(getString(R.string.redeemed_on));
            // pointsUtilized and pointsEarned carry the same redeemed amount, once as a number and
            // once as text.
            referralPointModel.setPointsUtilized(mergedRedeemPoints.get(i).getPointsUtilized());
            referralPointModel.setRewardID(mergedRedeemPoints.get(i).getRewardID());
            referralPointModel.setPointsEarned(String.valueOf(mergedRedeemPoints.get(i).getPointsUtilized()));
            // No expiry comes from the server for redemptions, so expireTime is set to the current
            // time. The list is sorted by createTime, which is the redemption time.
            referralPointModel.setExpireTime(System.currentTimeMillis());
            referralPointModel.setCreateTime(mergedRedeemPoints.get(i).getCreateTime());
            // The remarks fill both the name field and the remarks field. The picture is left
            // empty and the user id is set to zero.
            referralPointModel.setName(mergedRedeemPoints.get(i).getRemarks());
            referralPointModel.setPic("");

            referralPointModel.setUserID(0L);
            referralPointModel.setRemarks(mergedRedeemPoints.get(i).getRemarks());
            referralPointModel.setCouponCode(mergedRedeemPoints.get(i).getCouponCode());

            listRewardPointsModels.add(referralPointModel);
        }
    }

    /**
     * The try block wraps the whole loop, so the first entry that lacks one of the keys read here
     * stops the rest of the array. Entries added before that entry stay in the list.
     */
    private void setAndMergeRewadPointsExpired(JSONArray rewardsExpired) {
        try {
            RewardPointsModel referralPointModel;
            int count = rewardsExpired.length();
            for (int i = 0; i < count; i++) { // rewardExpiration_Details
                referralPointModel = new RewardPointsModel();
                referralPointModel.setPointsObtainedStatus(getString(R.string.expired_on));
                // expiredPoints is read twice, once as a long for pointsUtilized and once as a
                // string for pointsEarned.
                referralPointModel.setPointsUtilized(rewardsExpired.getJSONObject(i).getLong("expiredPoints"));
                referralPointModel.setRewardID(rewardsExpired.getJSONObject(i).getLong("rewardID"));
                referralPointModel.setPointsEarned(rewardsExpired.getJSONObject(i).getString("expiredPoints"));
                referralPointModel.setExpireTime(System.currentTimeMillis());
                referralPointModel.setCreateTime(rewardsExpired.getJSONObject(i).getLong("createTime"));
                referralPointModel.setName("");
                referralPointModel.setPic("");

                referralPointModel.setUserID(0L);
                referralPointModel.setRemarks(rewardsExpired.getJSONObject(i).getString("remarks"));
                referralPointModel.setCouponCode("");
                listRewardPointsModels.add(referralPointModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Sorts the shared list and builds a new adapter on every call, which is how a change of sort
     * order is shown. When the list is empty it switches to the empty-state view instead.
     */
    private void setUpAdapter() {
        try {
            if (listRewardPointsModels.size() > 0) {
                // The list is sorted in place with the current sortOrder. The sort is stable, so
                // equal createTime values keep their append order.
                Collections.sort(listRewardPointsModels, new Sortbyroll());
                txtNoRewardhistory.setVisibility(View.GONE);
                btnReferAndEarn.setVisibility(View.GONE);
                recyclerViewRewardDetails.setVisibility(View.VISIBLE);
                // A retry after the error page brings the list back.
                layoutRewardPoints.setVisibility(View.VISIBLE);
                layoutErrorFetching.setVisibility(View.GONE);

                boolean showPointsExpiring    = false;
                String  daysRemainingToExpire = "";

                // Only expiration mode asks the adapter to show expiry information. The history
                // and download titles keep the flag false and the days text empty.
                if (keyReceivedFromParentActivity.matches(getString(R.string.rewardHistory))
                        || keyReceivedFromParentActivity.matches(getString(R.string.checkDailyDetails))
                        || keyReceivedFromParentActivity.matches(getString(R.string.checkWeeklyDetails))
                        || keyReceivedFromParentActivity.matches(getString(R.string.checkMonthlyDetails)))

                {
                    showPointsExpiring = false;

                } else {
                    showPointsExpiring = true;
                    // The days-remaining text comes straight from the launching intent, and it is
                    // null if that extra was not sent.
                    daysRemainingToExpire = getIntent().getStringExtra("pointsExpiring");
                }

                RewardPointsAdapter adapter = new RewardPointsAdapter(context, listRewardPointsModels,
                        showPointsExpiring, daysRemainingToExpire, userPreferences.getLong("pref_user_id", -1));
                recyclerViewRewardDetails.setAdapter(adapter);
            } else {
                // In the empty state the title row is hidden, and the message appears with the
                // refer-and-earn card as the next action.
                layoutTitle.setVisibility(View.GONE);
                txtNoRewardhistory.setVisibility(View.VISIBLE);
                layoutRewardPoints.setVisibility(View.VISIBLE);
                layoutErrorFetching.setVisibility(View.GONE);
                btnReferAndEarn.setVisibility(View.VISIBLE);
                recyclerViewRewardDetails.setVisibility(View.GONE);
                // Reward history keeps the message that comes with the layout. The other modes
                // replace it with text that names the period or says no points are expiring.
                if (!keyReceivedFromParentActivity.matches(getString(R.string.rewardHistory))) {
                    if (keyReceivedFromParentActivity.matches(getString(R.string.checkDailyDetails))) {
                        txtNoRewardhistory.setText("No downloads for today\n" + getString(R.string.clickToReferText));

                    } else if (keyReceivedFromParentActivity.matches(getString(R.string.checkWeeklyDetails))) {
                        txtNoRewardhistory.setText("No downloads for this week\n" + getString(R.string.clickToReferText));
                    } else if (keyReceivedFromParentActivity.matches(getString(R.string.checkMonthlyDetails))) {
                        txtNoRewardhistory.setText("No downloads for this month\n" + getString(R.string.clickToReferText));
                    } else {
                        txtNoRewardhistory.setText(getString(R.string.noPointsExpiring) + "\n" + getString(R.string.clickToReferText));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Hides the list, the message and the refer card and shows the error layout. layoutTitle keeps
     * its current visibility.
     */
    private void setErrorPage() {
        txtNoRewardhistory.setVisibility(View.GONE);
        layoutRewardPoints.setVisibility(View.GONE);
        btnReferAndEarn.setVisibility(View.GONE);
        recyclerViewRewardDetails.setVisibility(View.GONE);
        layoutErrorFetching.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, and the view id decides which action runs.
        switch (v.getId()) {
            case R.id.btnReferAndEarn:
                try {
                    // Shares the app through CommonUtils with the analytics tracker and the
                    // reward-program string.
                    CommonUtils.shareApp_(context, mTracker, context.getString(R.string.reward_prg));
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;

            case R.id.btnRetry:
                try {
                    // Retry runs the same title-based request again, and setUpAdapter restores the
                    // list layout if data arrives.
                    fetchAllReferral();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the sort menu that drives sortOrder.
        getMenuInflater().inflate(R.menu.menu_sort_by, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.item_sortby_ascending:
                // The ascending item sets 0, which Sortbyroll treats as largest createTime first.
                // The descending item sets 1, which puts the smallest first.
                sortOrder = 0;
                // Re-sorts and rebinds the current list. If the response has not arrived yet, the
                // list is empty and the empty state is shown.
                setUpAdapter();
                break;
            case R.id.item_sortby_descending:
                sortOrder = 1;
                setUpAdapter();
                break;
        }
        // Returns true for every item, including ones that are not handled here.
        return true;
    }



    @Override
    protected void onResume() {
        // Reports the activity's simple class name to analytics before the framework's resume
        // runs.
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadInMobiBannerAd() {
    }

    /**
     * Compares two models by createTime using explicit comparisons. For example, times 100, 300
     * and 200 come out as 300, 200, 100 with sortOrder 0, and as 100, 200, 300 with sortOrder 1.
     */
    class Sortbyroll implements Comparator<RewardPointsModel> {
        public int compare(RewardPointsModel a, RewardPointsModel b) {
            if (sortOrder == 0) {
                // This returns -1 when a is newer than b, so the newer entry sorts first.
                return (b.getCreateTime() < a.getCreateTime() ? -1 :
                        (b.getCreateTime() == a.getCreateTime() ? 0 : 1));
            } else if (sortOrder == 1) {
                return (a.getCreateTime() < b.getCreateTime() ? -1 :
                        (a.getCreateTime() == b.getCreateTime() ? 0 : 1));
            }
            else {
                return (b.getCreateTime() < a.getCreateTime() ? -1 :
                        (b.getCreateTime() == a.getCreateTime() ? 0 : 1));
            }
        }
    }
}
