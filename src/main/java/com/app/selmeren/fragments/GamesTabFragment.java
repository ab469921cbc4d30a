/*
 * Hosts a games tab whose entries launch the built-in space war and snake games or open a web
 * games page in WebViewActivity, passing the user's id encrypted and then Base64-encoded. onCreate
 * locks the screen to portrait, reads the stored user id and picks production or test AdColony
 * zone ids from Constants.ENABLE_ADCOLONY_ADS_PRODUCTION_MODE. gameOpened and showResumeDialog are
 * reset on every visibility hint; gameOpened names the game that loadRewardedVideoAd starts. Most
 * failures are caught, printed and passed to CommonUtils.setErrorMessage.
 */
package com.app.selmeren.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.selmeren.R;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.activities.WebViewActivity;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.custom.CustomProgressDialog;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.snakegame.SnakeGameMainActivity;
import com.app.selmeren.spacewar.SpaceWarMainActivity;
import com.app.selmeren.utils.CommonUtils;

public class GamesTabFragment extends Fragment {

    private static final String TAG = "GamesTabFragment";
    /**
     * Progress dialog handle set by showCustomLoaderDialog and closed by hideCustomLoaderDialog.
     */
    private Dialog pDialog;
    private Context context;
    private LinearLayout nativeAdContainer;
    private LinearLayout spacewar, snakegame, moreGames;
    /**
     * Holds "spacewar" or "snakegame" to choose which game loadRewardedVideoAd starts. Any other
     * value, including the empty default, starts none.
     */
    private String gameOpened = "";
    private boolean showResumeDialog = false;

    private SharedPreferences userPreferences;
    private SharedPreferences.Editor editor;
    private long myUserId;

    private String adColony_rewarded_zone_id_1 = "";
    private String adColony_banner_zone_id_1 = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Portrait is requested on the host activity, so it applies to the whole screen, not
            // only this tab.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            context = getActivity();
            userPreferences = context.getSharedPreferences("user_details", context.MODE_PRIVATE);
            // Falls back to -1 when no user id is stored; that value would then be encrypted and
            // sent as it is.
            myUserId = userPreferences.getLong("pref_user_id", -1L);
            editor = userPreferences.edit();

            // The production flag picks the live or test zone id strings. Both fields stay empty
            // if a lookup before them throws.
            adColony_rewarded_zone_id_1 = Constants.ENABLE_ADCOLONY_ADS_PRODUCTION_MODE ? getString(R.string.AdColony_Rewarded_Zone_id_1) : getString(R.string.AdColony_Rewarded_Zone_id_1_test);
            adColony_banner_zone_id_1 = Constants.ENABLE_ADCOLONY_ADS_PRODUCTION_MODE ? getString(R.string.AdColony_Banner_Zone_id_1) : getString(R.string.AdColony_Banner_Zone_id_1_test);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_games_tab, null);
        try {
            spacewar = (LinearLayout) rootView.findViewById(R.id.sp);
            snakegame = (LinearLayout) rootView.findViewById(R.id.snake);
            moreGames = (LinearLayout) rootView.findViewById(R.id.moreGames);
            nativeAdContainer = (LinearLayout) rootView.findViewById(R.id.addViewMainGameTab);

            spacewar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, SpaceWarMainActivity.class));

                }
            });
            snakegame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, SnakeGameMainActivity.class));
                }
            });

            moreGames.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //google analytics
                    CommonUtils.sendEventDataToAnalytics(MainActivity.mTracker, context.getString(R.string.game), "", CommonUtils.getMyNameAndUserId(context));
                    String encryptUserID = "";
                    try {
                        // The user id is encrypted as its decimal text, and the encrypted string's
                        // bytes are Base64-encoded into the id query parameter. If either step
                        // throws, the catch prints the error and no page opens.
                        encryptUserID = Encryption.encrypt(String.valueOf(myUserId));
                        String userIdEncryptBase64 = Base64.encodeToString(encryptUserID.getBytes(), Base64.DEFAULT);
                        startActivity(new Intent(context, WebViewActivity.class).putExtra("webUrl", "https://web.gamesportal.example/qoctnudo/awr3HfGE2354asgd/index.html?id=" + userIdEncryptBase64));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            if (getActivity() != null) {
                if (isVisibleToUser) {
                    CommonUtils.sendDataToAnalytics(MainActivity.mTracker, TAG);
                }
                // Both flags reset on any hint, shown or hidden, so a pending game choice is
                // dropped when tabs are switched.
                gameOpened = "";
                showResumeDialog = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    private void loadRewardedVideoAd() {
        // When the daily count equals 9999, the loader is hidden, an error toast is shown and
        // CommonUtils.getUpdatedBalancePoints is called with 12. Otherwise the game in gameOpened
        // starts only once the count has reached MAX_REWARDED_VIDEO_IN_GAME_COUNT_FOR_THE_DAY;
        // e.g. with a max of 3, a count of 3 starts it and 2 does nothing here.
        if (Constants.REWARDED_VIDEO_COUNT_IN_GAME_FOR_THE_DAY != 9999) {
            if (Constants.REWARDED_VIDEO_COUNT_IN_GAME_FOR_THE_DAY >= Constants.MAX_REWARDED_VIDEO_IN_GAME_COUNT_FOR_THE_DAY) {
                try {
                    if (gameOpened.equals("spacewar")) {
                        startActivity(new Intent(context, SpaceWarMainActivity.class));
                    } else if (gameOpened.equals("snakegame")) {
                        startActivity(new Intent(context, SnakeGameMainActivity.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }
        } else {
            hideCustomLoaderDialog();
            CommonUtils.showToast(context, getString(R.string.somethingWentWrong_video));
            CommonUtils.getUpdatedBalancePoints(context, 12L);
        }
    }

    private void hideCustomLoaderDialog() {
        CustomProgressDialog.hideCustomProgressDialog(pDialog);
    }

    private void showCustomLoaderDialog() {
        // Keeps the returned dialog so hideCustomLoaderDialog closes that same instance.
        pDialog = CustomProgressDialog.showCustomProgressDialog(context, getString(R.string.please_wait_while_video_loading));
    }

    private void showOfflineDialog() {
        CommonUtils.showErrorAlertDialog(context, getString(R.string.no_internet_connection));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
