/*
 * Shows a day's winner list for one reward type: onCreate reads the stored user id and the
 * "rewardTypeId" extra, sets up the toolbar and the recycler view, then posts an encrypted request
 * built from the user id. The reward type picks both the endpoint and the toolbar title, so the
 * two agree. The success callback parses "winnerList" into RewardPointsModel rows. When at least
 * one row came back, it puts the server's "ShowDate" in the title view and attaches the adapter.
 * The failure callbacks only log.
 */
package com.app.selmeren.activities.REFERRAL;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.adapter.WinnerTypeRewardAdapter;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.RewardPointsModel;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShowWinnersList extends AppCompatActivity {

    private Toolbar toolbar;
    private LinearLayout mSmartBannerAdContainer9;
    private Context context;
    private RecyclerView recycler_viewWinnerList;
    private WinnerTypeRewardAdapter winnerTypeRewardAdapter;
    private List<RewardPointsModel> winnerList;
    /**
     * Reward type from the launching intent, 0 when the extra is absent. It is compared only with
     * Constants.LUCKY_WINNER_REWARD_TYPE, and any other value gets the best-posts endpoint and
     * title.
     */
    private long rewardType = 0;
    /**
     * -1 when no "pref_user_id" was stored; the value is sent in the request as it is.
     */
    private long myUserId;
    private SharedPreferences userPreferences;
    protected static final String TAG = ShowWinnersList.class.getSimpleName();
    private Tracker mTracker;
    TextView txtTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_winners_list);

        // An exception anywhere in setup is printed and handed to CommonUtils.setErrorMessage
        // instead of crashing the activity. The steps after the failing one are skipped, so the
        // list may never load.
        try {
            context = ShowWinnersList.this;
            mTracker = CommonUtils.obtainTrackerObject(context);
            //Obtain the user preferences object to retrieve stored values
            userPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
            //Get user id
            myUserId = userPreferences.getLong("pref_user_id", -1);

            rewardType = getIntent().getLongExtra("rewardTypeId", 0);

            toolbar = findViewById(R.id.toolbar);
            // Has to run after rewardType is read, because setUpToolbar picks the title from that
            // field.
            setUpToolbar(toolbar);

            txtTitle = findViewById(R.id.txtTitle);

            recycler_viewWinnerList = findViewById(R.id.recycler_viewWinnerList);
            // Tells RecyclerView that adapter changes don't change its own size, so it can skip a
            // full relayout when items change.
            recycler_viewWinnerList.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            recycler_viewWinnerList.setLayoutManager(linearLayoutManager);

            mSmartBannerAdContainer9 = (LinearLayout) findViewById(R.id.mSmartBannerAdContainer9);
            loadInMobiBannerAd();
            // The request is asynchronous; the list stays empty until onSuccessResponse runs.
            getWinnerList(rewardType);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    private void getWinnerList(long rewardType) {
        // reward type 15 is the winners of the day list, anything else the best posts list
        String strUrl = rewardType == Constants.LUCKY_WINNER_REWARD_TYPE ? Constants.WINNER_LIST_OF_THE_DAY_ : Constants.CONTENT_WINNER_LIST_OF_THE_DAY_;
        JSONObject reqObj;
        String encryptedString = null;

        try {
            reqObj = new JSONObject();
            // The body is a JSON object holding only the user id. It is encrypted and then wrapped
            // by Encryption.getDataInKeyValuPair before posting.
            reqObj.put("userID", myUserId);

            //encrypt the request object
            encryptedString = Encryption.encrypt(reqObj.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(ShowWinnersList.this, strUrl,
                Encryption.getDataInKeyValuPair(encryptedString),
                true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject responseObj) {
                try {
                    // A new list is built for each response, so rows never pile up across calls. A
                    // missing key or wrong type in any entry throws, and the catch below drops the
                    // whole response without touching the view.
                    winnerList = new ArrayList<>();
                    RewardPointsModel rewardPointsModel;
                    for (int i = 0; i < responseObj.getJSONArray("winnerList").length(); i++) {
                        rewardPointsModel = new RewardPointsModel();
                        rewardPointsModel.setName(responseObj.getJSONArray("winnerList").getJSONObject(i).getString("name"));
                        rewardPointsModel.setPointsEarned(responseObj.getJSONArray("winnerList").getJSONObject(i).getString("points"));
                        rewardPointsModel.setCreateTime(responseObj.getJSONArray("winnerList").getJSONObject(i).getLong("createTime"));
                        winnerList.add(rewardPointsModel);
                    }

                    // With no winners, the title and the list are left as they were, so the screen
                    // stays empty.
                    if (winnerList.size() > 0) {
                        txtTitle.setText(responseObj.getString("ShowDate"));
                        setAdapter();
                    }

                    Log.i("", "");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponseError(JSONObject responseObj) {
                Logger.showLog("TAG", responseObj.toString());
            }

            @Override
            public void onVolleyError(VolleyError error) {
                Logger.showLog("TAG", error.toString());
            }

            @Override
            public void onNetworkError(String errorMessage) {
                Logger.showLog("TAG", errorMessage);
            }
        });
    }


    @Override
    public void onDestroy() {
        try {
            // Exceptions thrown while the activity is torn down are swallowed.
            super.onDestroy();
        } catch (Exception ignore) {
        }
    }


    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(rewardType == Constants.LUCKY_WINNER_REWARD_TYPE ? "Winners Of The Day" : "Best Posts Users Of The Day");
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toolbar's back arrow behaves like the system back button.
                    onBackPressed();
                }
            });
        }
    }

    private void setAdapter() {
        if (winnerList.size() > 0) {
            winnerTypeRewardAdapter = new WinnerTypeRewardAdapter(context, winnerList, false, "", 0);
            recycler_viewWinnerList.setAdapter(winnerTypeRewardAdapter);
        } else {
            txtTitle.setText(getString(R.string.somethingWentWrong));
        }
    }

    @Override
    public void onResume() {
        /* Send the screen name to the analytics */
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
        super.onResume();
    }


    private void loadInMobiBannerAd() {
    }
}
