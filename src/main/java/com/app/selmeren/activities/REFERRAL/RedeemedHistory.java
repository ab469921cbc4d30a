/*
 * Shows the signed-in user's coupon redemption history as a list. onCreate reads the saved user ID
 * from the "user_details" preferences, wires up the views, then posts the ID as encrypted JSON to
 * the redeem-status service. A successful reply with a non-empty array fills the RecyclerView
 * through RedeemHistoryAdapter. An empty array shows a "no history" message and a refer-and-earn
 * button instead. Failure callbacks show an error layout, whose retry button repeats the same
 * request.
 */
package com.app.selmeren.activities.REFERRAL;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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
import com.app.selmeren.adapter.RedeemHistoryAdapter;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedeemedHistory extends AppCompatActivity
        implements View.OnClickListener {
    protected static final String TAG = "RedeemedHistory";
    private LinearLayout mSmartBannerAdContainer6;
    private RecyclerView recyclerViewRedeemHistory;
    private Toolbar toolbar;
    /**
     * Holds the activity itself, set first in onCreate, so the anonymous response listener and the
     * dialogs can reach a Context.
     */
    private Context context;
    private Tracker mTracker;
    private TextView txtNoRedeemHistory;
    private CardView btnReferAndEarn;
    private LinearLayout layoutErrorFetching;
    private LinearLayout layoutTitle;
    /**
     * Opened on the "user_details" file; only pref_user_id is read from it.
     */
    private SharedPreferences userPreferences;
    private Button btnRetry;
    private LinearLayout layoutEmailText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeemed_history);
        // Any exception during setup is reported through CommonUtils.setErrorMessage instead of
        // crashing, and the steps after the failing one are skipped.
        try {
            context = this;
            mTracker = CommonUtils.obtainTrackerObject(context);
            toolbar = findViewById(R.id.toolbar);
            setUpToolbar(toolbar);
            // Must be opened before getRedeemHistory runs, because the request reads the user ID
            // from these preferences.
            userPreferences = getSharedPreferences("user_details",
                    Context.MODE_PRIVATE);

            // Views are bound before the request starts because every response callback toggles
            // their visibility.
            initializeViews();
            loadInMobiBannerAd();
            getRedeemHistory();


        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    private void initializeViews() {
        layoutTitle = findViewById(R.id.layoutTitle);
        // The title and email hint start hidden; only setupAdapter shows them, and only when at
        // least one entry arrives.
        layoutTitle.setVisibility(View.GONE);
        layoutErrorFetching = findViewById(R.id.layoutErrorFetching);
        layoutEmailText = findViewById(R.id.layoutEmailText);
        layoutEmailText.setVisibility(View.GONE);
        txtNoRedeemHistory = findViewById(R.id.txtNoRedeemHistory);
        btnRetry = findViewById(R.id.btnRetry);
        btnRetry.setOnClickListener(this);
        btnReferAndEarn = findViewById(R.id.btnReferAndEarn);
        btnReferAndEarn.setOnClickListener(this);
        recyclerViewRedeemHistory = findViewById(R.id.recyclerViewRedeemHistory);
        recyclerViewRedeemHistory.setHasFixedSize(true);
        recyclerViewRedeemHistory.setLayoutManager(new LinearLayoutManager(this));
        mSmartBannerAdContainer6 = findViewById(R.id.mSmartBannerAdContainer6);
    }

    private void loadInMobiBannerAd() {
    }

    private void setUpToolbar(Toolbar toolbar) {

        if (null != toolbar) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(getString(R.string.redeemHistory));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Builds {"userID": id}, encrypts it with Encryption.encrypt and posts it to
     * GET_COUPON_REDEEM_STATUS. The result arrives later in one of the listener callbacks, which
     * switch the screen between the list, empty and error states. Called from onCreate and again
     * from the retry button.
     */
    private void getRedeemHistory() {

        String encryptedFormula = null;
        JSONObject jsonObject = null;
        try {

            jsonObject = new JSONObject();
            // A user with no stored ID is sent as -1, the getLong default.
            jsonObject.put("userID", userPreferences.getLong("pref_user_id", -1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            encryptedFormula = Encryption.encrypt(jsonObject.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, Constants.GET_COUPON_REDEEM_STATUS, Encryption.getDataInKeyValuPair(encryptedFormula), true, new WebServiceResponseListener() {

                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        Log.i("callPostAPI", response.toString());
                        try {
                            // With no regex metacharacters, matches requires the whole status to
                            // be exactly "success". Any other status leaves the screen as it is,
                            // without showing the error layout.
                            if (response.getString("status").matches("success")) {

                                JSONArray jsonArray = response.getJSONArray("userRequestStatus");
                                setupAdapter(jsonArray);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.setErrorMessage(e.toString());
                        }
                    }

                    @Override
                    public void onFailResponseError(JSONObject response) {
                        try {

                            // The error layout is shown first, and a dialog follows only when the
                            // reply carries a "reason" field.
                            setErroPage();
                            if (response.has("reason")) {
                                CommonUtils.showErrorAlertDialog(context, response.getString("reason"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.setErrorMessage(e.toString());
                        }
                    }

                    @Override
                    public void onVolleyError(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        setErroPage();
                    }

                    @Override
                    public void onNetworkError(String errorString) {
                        // The network error text is shown in a dialog, and the error layout is
                        // then shown behind it.
                        CommonUtils.showErrorAlertDialog(context, errorString);
                        setErroPage();
                    }
                }
        );
    }

    /**
     * Chooses the screen state by array length. For example, 3 entries show the list, title and
     * email hint, while 0 entries show the no-history message and the refer-and-earn button.
     */
    private void setupAdapter(JSONArray jsonArray) {
        try {

            if (jsonArray.length() > 0) {
                recyclerViewRedeemHistory.setVisibility(View.VISIBLE);
                layoutErrorFetching.setVisibility(View.GONE);
                layoutTitle.setVisibility(View.VISIBLE);
                RedeemHistoryAdapter redeemHistoryAdapter = new
                        RedeemHistoryAdapter(context, jsonArray);
                // The adapter receives the whole response array as its data source.
                recyclerViewRedeemHistory.setAdapter(redeemHistoryAdapter);
                layoutEmailText.setVisibility(View.VISIBLE);
            } else {
                txtNoRedeemHistory.setVisibility(View.VISIBLE);
                btnReferAndEarn.setVisibility(View.VISIBLE);

                recyclerViewRedeemHistory.setVisibility(View.GONE);
                // The error layout is hidden again so that a successful retry replaces the error
                // state.
                layoutErrorFetching.setVisibility(View.GONE);
                layoutTitle.setVisibility(View.GONE);
                layoutEmailText.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Hides the list and the empty-state views and shows the error layout. The title and email
     * hint are left untouched, so they keep whatever visibility they had.
     */
    private void setErroPage() {
        txtNoRedeemHistory.setVisibility(View.GONE);
        btnReferAndEarn.setVisibility(View.GONE);
        recyclerViewRedeemHistory.setVisibility(View.GONE);
        layoutErrorFetching.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View view) {
        // Dispatches on view ID. Only the two buttons registered in initializeViews use this
        // listener.
        int buttonId = view.getId();
        switch (buttonId) {


            case R.id.btnReferAndEarn:
                try {
                    // Share failures are caught here, so a failed share does not close the screen.
                    CommonUtils.shareApp_(context, mTracker, context.getString(R.string.reward_prg));
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
            case R.id.btnRetry:
                // Retry sends the whole request again; on success, setupAdapter hides the error
                // layout.
                getRedeemHistory();
                break;


        }
    }

    @Override
    protected void onResume() {
        // Sends the class simple name, "RedeemedHistory", to analytics each time the activity
        // resumes.
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass()
                .getSimpleName());
        super.onResume();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

}
