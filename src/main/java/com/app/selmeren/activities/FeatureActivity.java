/*
 * Shows a screen that promotes paid featuring. On open, it covers the screen with a full-screen
 * dialog whose image is fetched from the server, then runs a four-page image slider that advances
 * every five seconds and wraps back to the first page. The group and profile buttons each check
 * for a connection first. Profile featuring also needs the public-profile flag from the shared
 * preferences, otherwise the user is offered profile editing. The options menu opens payment
 * history or a support chat built from the server's reply. A separate path shows a locally stored
 * ad whose file name encodes its id, countdown and type, and reports the viewing times when it is
 * closed.
 */
package com.app.selmeren.activities;

import selmeren.models.Adds;
import selmeren.models.User;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.adapter.FeatureImageAdapter;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

public class FeatureActivity extends AppCompatActivity {

    /**
     * Index of the slider page on screen. onPageSelected writes it and the auto-slide timer
     * advances it, so manual swipes and the timer share one counter.
     */
    private int position = 0;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Button group, profile;
    private Context context;
    private SharedPreferences userPreferences;
    private long myUserId;
    private Tracker mTracker;
    private EasyVideoPlayer player;
    private TextView imgAdTimer;
    private Button imgCloseFullScreenImage;
    /**
     * Kind of ad chosen by showAdd: 1 for png/jpg/jpeg, 2 for gif, 3 for mp4, and 0 before any ad
     * is shown.
     */
    private int typeOfAdplay = 0;
    /**
     * Wall-clock milliseconds when the ad dialog was built, reported later as the ad's start time.
     */
    private long startTime;
    private int videoPlayTime = 0;
    /**
     * Name of the chosen ad file. The getXFromName helpers split the part before its first dot on
     * underscores.
     */
    private String adFileName;
    /**
     * Holds whichever full-screen dialog was opened last, either the premium image or an ad.
     * closeDialog and the close buttons dismiss this instance.
     */
    private Dialog dialog;

    private DatabaseHandler databaseHandler;
    /**
     * Four drawables back the slider, and this array's length decides where the auto-slide wraps
     * to page 0.
     */
    private int[] sliderImageId = new int[]{R.drawable.slider_1, R.drawable.slider6, R.drawable.slider_3,
            R.drawable.slider_4};
    private LinearLayout layoutYoutubeVideo;
    /**
     * While true, a back press closes the dialog instead of leaving the activity. It is set
     * whenever a dialog opens and cleared only by closeDialog.
     */
    private boolean isAdInDisplay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feature_activity);

        context = this;
        // The premium dialog opens before the preferences and views below are set up. Its image
        // arrives later through the network callback.
        showImage();
        mTracker = CommonUtils.obtainTrackerObject(context);
        databaseHandler = DatabaseHandler.getInstance(context);
        userPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        // Falls back to -1 when no user id is stored.
        myUserId = userPreferences.getLong("pref_user_id", -1);

        setToolBar();
        viewPager = findViewById(R.id.viewPage);
        tabLayout = findViewById(R.id.tab);
        group = findViewById(R.id.group);
        profile = findViewById(R.id.profile);
        layoutYoutubeVideo = findViewById(R.id.layoutYoutubeVideo);
        layoutYoutubeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.openYoutubePlayerWithGivenUrl(context, "https://youtu.be/bN2z858ov0M");
            }
        });
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the shared position in step with manual swipes, so the next timer tick
                // moves on from the page the user chose.
                FeatureActivity.this.position = position;
                TextView tvImage = findViewById(R.id.text);
                // Captions for the four pages. Any other index leaves the previous caption in
                // place.
                if (FeatureActivity.this.position == 0)
                    tvImage.setText("How To Feature");
                else if (FeatureActivity.this.position == 1)
                    tvImage.setText("Get Discovered");
                else if (FeatureActivity.this.position == 2)
                    tvImage.setText("Get More Subscribers On Your Group");
                else if (FeatureActivity.this.position == 3)
                    tvImage.setText("Grow Your Business");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, the user gets a non-cancelable alert instead of the next screen.
                if (!CommonUtils.isConnectionAvailable(context)) {
                    ShowAlertDialogForTransaction(context, "Alert !", "Please check your internet connection");
                    return;
                }
                Intent i = new Intent(FeatureActivity.this, DisplayGroupActivity.class);
                i.putExtra("Key", "group");
                startActivity(i);
            }
        });

        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isConnectionAvailable(context)) {
                    ShowAlertDialogForTransaction(context, "Alert !", "Please check your internet connection");
                    return;
                }

                // Featuring a profile requires the public flag. With the default of false, a
                // missing preference also leads to the dialog.
                if (userPreferences.getBoolean("pref_user_is_profile_public", false)) {
                    Intent i = new Intent(FeatureActivity.this, PaymentProcedureActivity.class);
                    i.putExtra("Key", "profile");
                    startActivity(i);
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder.setMessage("To feature, you need to make your profile public").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Passes the forcePublic and from_profile flags to the profile editor,
                            // then dismisses this dialog.
                            startActivity(new Intent(context, EditProfileActivity.class).putExtra("forcePublic", true).putExtra("from_profile", true));
                            arg0.dismiss();
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                }
            }
        });

        // Only a tap on the first slide opens the video; taps on the other slides do nothing.
        FeatureImageAdapter featureImageAdapter = new FeatureImageAdapter(FeatureActivity.this, sliderImageId, new FeatureImageAdapter.ClickToGetPosition() {
            @Override
            public void sendPos(int pos) {
                if (pos == 0) {
                    CommonUtils.openYoutubePlayerWithGivenUrl(FeatureActivity.this.context, "https://youtu.be/bN2z858ov0M");
                }
            }
        });
        viewPager.setAdapter(featureImageAdapter);
        // Starts the self-rescheduling slide timer.
        setcountDownForImageToSlide();
    }

    /**
     * Opens the full-screen premium dialog straight away with an empty image view and flags a
     * dialog as shown for back handling. It then starts the request that fills the image. Its
     * close button only dismisses the dialog.
     */
    private void showImage() {
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.new_primium_feature);
        isAdInDisplay = true;
        dialog.show();
        Button imgClosePrimiumFeatureImage = dialog.findViewById(R.id.imgClosepremiumfeatureimg);
        ImageView imgPrimiumFeature = dialog.findViewById(R.id.imgPermiumFeature);
        getLBImage(imgPrimiumFeature);
        imgClosePrimiumFeatureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Picks a random file from the ads folder in internal storage and shows it in a non-cancelable
     * full-screen dialog. The file is shown as a still image, GIF or mp4 video according to its
     * name's extension, with a countdown before the close button appears. Nothing happens if the
     * folder is missing or empty. For example, with three files and a random index of 1 that names
     * a .nomedia file, index 0 is used instead. A name that matches none of the extensions still
     * sets adFileName but shows no dialog.
     */
    private void showAdd() {
        String adsDirPath = CommonUtils.getInternalStorageDirectory() + File.separator + getString(R.string.folderads);
        File folderContainsAds = new File(adsDirPath);
        File[] fileArray = folderContainsAds.listFiles();
        if (fileArray != null && fileArray.length > 0) {
            int getNumberBetweenZeroToLengthOfFile = new Random().nextInt(fileArray.length);
            if (fileArray[getNumberBetweenZeroToLengthOfFile].getName().contains(".nomedia")
                    && fileArray.length > 0) {
                getNumberBetweenZeroToLengthOfFile = 0;
            }
            // Recorded before the dialog is shown, so the reported start time includes the
            // countdown.
            startTime = System.currentTimeMillis();
            dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(R.layout.full_screen_image);
            // Not cancelable, so only the close button, revealed when the countdown ends, or
            // closeDialog through a back press can end the ad.
            dialog.setCancelable(false);
            ImageView imagView = dialog.findViewById(R.id.imgFullscreenImage);
            player = dialog.findViewById(R.id.player);
            imgCloseFullScreenImage = dialog.findViewById(R.id.imgCloseFullScreenImage);
            imgAdTimer = dialog.findViewById(R.id.imgAdTimer);
            adFileName = fileArray[getNumberBetweenZeroToLengthOfFile].getName();
            if (fileArray[getNumberBetweenZeroToLengthOfFile].getName().contains(".png") ||
                    fileArray[getNumberBetweenZeroToLengthOfFile].getName().contains(".jpg") ||
                    fileArray[getNumberBetweenZeroToLengthOfFile].getName().contains(".jpeg")) {
                Glide.with(context).load(fileArray[getNumberBetweenZeroToLengthOfFile].getAbsolutePath()).
                        diskCacheStrategy(DiskCacheStrategy.NONE).into(imagView);
                imagView.setVisibility(View.VISIBLE);
                player.setVisibility(View.GONE);
                typeOfAdplay = 1;
                isAdInDisplay = true;
                countDownTimerToShowAdd();
                dialog.show();
            } else if (fileArray[getNumberBetweenZeroToLengthOfFile].getName().contains(".gif")) {
                Glide.with(context).load(fileArray[getNumberBetweenZeroToLengthOfFile].getAbsolutePath())
                        .asGif().diskCacheStrategy(DiskCacheStrategy.NONE).into(imagView);
                imagView.setVisibility(View.VISIBLE);
                player.setVisibility(View.GONE);
                typeOfAdplay = 2;
                isAdInDisplay = true;
                countDownTimerToShowAdd();
                dialog.show();
            } else if (fileArray[getNumberBetweenZeroToLengthOfFile].getName().contains(".mp4")) {
                try {
                    // A failure to load the video is only logged, and the dialog is still shown
                    // with the player visible.
                    player.setSource(Uri.fromFile(fileArray[getNumberBetweenZeroToLengthOfFile].getAbsoluteFile()));
                    player.hideControls();
                    player.disableControls();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                imagView.setVisibility(View.GONE);
                player.setVisibility(View.VISIBLE);
                typeOfAdplay = 3;
                isAdInDisplay = true;
                countDownTimerToShowAdd();
                dialog.show();
            }
            // Closing reports this view to the server, with its start and end times.
            imgCloseFullScreenImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    updateAdResponse();
                }
            });
        }
    }


    /**
     * Shows the seconds left, counting down from the duration encoded in the file name, then hides
     * the counter and reveals the close button. The tick text uses integer division by 1000, so a
     * partial second shows as the lower whole number.
     */
    private void countDownTimerToShowAdd() {
        long startTimeSec = getSecondsFromName();
        imgAdTimer.setVisibility(View.VISIBLE);

        new CountDownTimer(startTimeSec, 1000) {

            public void onTick(long millisUntilFinished) {
                imgAdTimer.setText(String.valueOf(millisUntilFinished / 1000));
            }

            public void onFinish() {
                imgAdTimer.setVisibility(View.GONE);
                imgCloseFullScreenImage.setVisibility(View.VISIBLE);
            }
        }.start();

    }

    private long getAdIdFromName() {
        // The ad id is the first underscore-separated part before the first dot, so 12_8_video.mp4
        // gives 12. It throws if the name has no dot or that part is not a number.
        return Long.parseLong((adFileName.substring(0, adFileName.indexOf("."))).split("_")[0]);
    }

    /**
     * The second part is the countdown in seconds, returned in milliseconds, so 12_8_video.mp4
     * gives 8000. Any parse failure, including a name with fewer than two parts, falls back to 5
     * seconds.
     */
    private long getSecondsFromName() {
        long seconds = 5;
        try {
            seconds = Long.parseLong(adFileName.substring(0, adFileName.indexOf(".")).split("_")[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seconds * 1000;
    }

    private String getAdTypeFromName() {
        // The third part is the ad type string, so 12_8_video.mp4 gives video. A shorter name
        // throws, and updateAdResponse catches that.
        return (adFileName.substring(0, adFileName.indexOf("."))).split("_")[2];
    }

    /**
     * Called on back presses. It clears the flag even when dismissing throws, so the next back
     * press can leave the activity.
     */
    private void closeDialog() {
        try {
            if (dialog != null) {
                isAdInDisplay = false;
                dialog.dismiss();
            }
        } catch (Exception e) {
            isAdInDisplay = false;
            e.printStackTrace();
        }
    }

    /**
     * Builds an Adds record from the user id, the parts of the ad file name and the display start
     * and end times. It serializes the record to JSON, encrypts it and posts it, and only logs the
     * results. It does nothing when offline, and an exception while parsing the name stops the
     * report.
     */
    private void updateAdResponse() {
        if (!CommonUtils.isConnectionAvailable(context))
            return;

        try {
            Adds ads = new Adds();
            ads.setUserID(myUserId);
            ads.setAdsID(getAdIdFromName());
            ads.setAdsurl("https://google.com");
            ads.setType(getAdTypeFromName());
            ads.setStartTime(convertMiliSecondToDateAndTime(startTime));
            ads.setEndTime(convertMiliSecondToDateAndTime(System.currentTimeMillis()));
            int duration = typeOfAdplay;

            String encryptedData = Encryption.encrypt(GsonUtils.getInstance().toJson(ads));
            WebServices.callPostAPI(context, Constants.UPDATE_ADS, Encryption.getDataInKeyValuPair(encryptedData), false,
                    new WebServiceResponseListener() {
                        @Override
                        public void onSuccessResponse(JSONObject response) {
                            Log.i("response", "onSuccessResponse");
                        }

                        @Override
                        public void onFailResponseError(JSONObject response) {
                            Log.i("response", "onFailResponseError");
                        }

                        @Override
                        public void onVolleyError(VolleyError error) {
                            Log.i("response", "VolleyError");
                        }

                        @Override
                        public void onNetworkError(String alert) {
                            Log.i("response", alert);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String convertMiliSecondToDateAndTime(long timeInMilis) {
        // Locale.ENGLISH keeps the digits and format fixed whatever the device locale is. The time
        // itself is in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMilis);
        return String.valueOf(format.format(cal.getTime()));
    }

    /**
     * Each five-second timer moves the pager one page and then starts a new timer, so the chain
     * never ends on its own. With four slides, position 3 wraps to 0; any other position goes up
     * by one.
     */
    private void setcountDownForImageToSlide() {
        try {
            new CountDownTimer(5000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if (sliderImageId.length - 1 == position) {
                        position = 0;
                    } else {
                        position++;
                    }
                    // The smooth scroll also fires onPageSelected, which writes the same position
                    // back and updates the caption.
                    viewPager.setCurrentItem(position, true);

                    setcountDownForImageToSlide();

                }
            }.start();
        } catch (Exception e) {
            Log.e("getLocalizedMessage", e.getLocalizedMessage());
        }
    }


    /**
     * Shows a non-cancelable message with a single OK button that dismisses it.
     */
    private static void ShowAlertDialogForTransaction(Context context, String title, String alert) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(alert)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert1 = builder.create();
        alert1.show();

    }

    // Setup Toolbar Title, Image, Font Color, etc. and OnClickListener
    private void setToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        // The back arrow goes through onBackPressed, so an open dialog is closed before the
        // activity is left.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    // Setup Option Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_payment, menu);
        return true;
    }

    // Listener For Option Menu
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        // Returns true for every item, including ones that match neither id.
        if (menuItem.getItemId() == R.id.item_history) {
            startActivity(new Intent(context, PaymentHistoryActivity.class));
        } else if (menuItem.getItemId() == R.id.item_support) {
            contactSupportUser();
        }

        return true;
    }

    private void contactSupportUser() {
        // Fetches the support user and opens a chat with it. The error callbacks do nothing.
        WebServices.callPostAPI(context, Constants.GET_SUPPORT_USER, null, true, new WebServiceResponseListener() {
            // Handle error response
            @Override
            public void onNetworkError(String networkError) {
            }

            // Handle volley error response
            @Override
            public void onVolleyError(VolleyError error) {
            }

            @Override
            public void onFailResponseError(JSONObject response) {
            }

            // Handle success response and parse JSON
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    User toUser = GsonUtils.getInstance().fromJson(response.getJSONObject("data").toString(), User.class);

                    long id = toUser.getUserID();
                    String url = toUser.getName();
                    String imageUrl = toUser.getPic();
                    // The chat group id is the negated user id, so user 42 becomes group -42. The
                    // local group is found or created under that id, with the support user's name
                    // and picture, before the chat opens.
                    long groupID = id * -1;
                    CommonUtils.createGroupIfDoesntExists(context, databaseHandler, myUserId, groupID, url, imageUrl, true);
                    ChatListActivity1.startActivity(context, groupID, url, imageUrl, -1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests the premium image URL with a null payload and loads it into the dialog's image only
     * when status equals success. Other server errors and network failures show an alert dialog,
     * Volley errors show a toast, and a malformed success reply is ignored.
     */
    private void getLBImage(final ImageView ivPremiumFeature) {
        String url = Constants.PRIMIUM_FEATURE_IMAGE;
        // Send header and parameters to WebService class
        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(null), false, new WebServiceResponseListener() {
            // Handle success response and parse JSON
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    if (response.has("status")) {
                        if (response.get("status").equals("success")) {
                            String imageUrl = response.getString("image");
                            Glide.with(context).load(imageUrl).into(ivPremiumFeature);
                        }
                    }
                } catch (Exception e) {

                }
            }

            // Handle error response
            @Override
            public void onFailResponseError(JSONObject response) {
                try {
                    CommonUtils.showErrorAlertDialog(context, response.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            // Handle volley error response
            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            // Handle error response
            @Override
            public void onNetworkError(String networkError) {
                CommonUtils.showErrorAlertDialog(context, networkError);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to analytics under the premium_feature string each time it resumes.
        CommonUtils.sendDataToAnalytics(mTracker, getString(R.string.premium_feature));
    }

    @Override
    public void onBackPressed() {
        // While a dialog is flagged as shown, a back press closes it and stays on this screen; the
        // following press leaves.
        if (!isAdInDisplay) {
            super.onBackPressed();
        } else {
            closeDialog();
        }
    }
}
