/*
 * Shows another user's public profile and the public groups that user created, fetched from the
 * server. onCreate continues only when the signed-in user's id is found in the "user_details"
 * preferences; it binds the views and, if a user id came with the intent, posts an encrypted
 * request. handleUserObjectResponse fills the shared userObj, the text fields, the photo and a
 * horizontal group list, and the chat button and photo taps read that object afterwards. A local
 * broadcast receiver refreshes the group list only while Constants.NEW_USER_PROFILE_ACTIVITY is
 * true, which onResume sets and onPause clears.
 */
package com.app.selmeren.activities;

import selmeren.models.User;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.app.selmeren.utils.PhoneUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewUserProfileActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private Context context;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView recyclerViewGroupsList;
    private TextView userName, userBio, userEmail, userGender, userJoined, userCity, usersBio, userIndustry, noGroups;
    /**
     * Starts empty and is filled only by handleUserObjectResponse; until then getUserID stays
     * null, so a chat tap is ignored.
     */
    private User userObj = new User();
    private AppCompatButton btnChat;
    private ImageView imgUserPic;
    private UserPublicGroupsAdapterNew adapter;
    private DatabaseHandler databaseHandler;
    private LinearLayout linIndustry, linCity;
    /**
     * Stays null until a response arrives, and the photo click then falls back to a default image.
     */
    private String strUserPic;
    /**
     * -1 is the "not available" value for both ids: myUserId from preferences and userId from the
     * intent.
     */
    private long myUserId, userId;
    /*Application Preferences*/
    private SharedPreferences userPreferences;
    private long groupId;
    /**
     * Static, and replaced on every onCreate.
     */
    public static Tracker mTracker;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_new);
        context = this;
        mTracker = CommonUtils.obtainTrackerObject(context);
        databaseHandler = DatabaseHandler.getInstance(context);
        userPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        myUserId = userPreferences.getLong("pref_user_id", -1);

        // Without a stored user id, no views are looked up and no listeners are set, so the screen
        // shows only the bare layout.
        if (myUserId != -1) {
            userId = getIntent().getLongExtra(Constants.USER_ID, -1);
            toolbar = findViewById(R.id.toolbar);
            userName = findViewById(R.id.userName);
            userBio = findViewById(R.id.userBio);
            usersBio = findViewById(R.id.usersBio);
            userEmail = findViewById(R.id.userEmail);
            userGender = findViewById(R.id.userGender);
            userJoined = findViewById(R.id.userJoined);
            userCity = findViewById(R.id.userCity);
            userIndustry = findViewById(R.id.userIndustry);
            linIndustry = findViewById(R.id.linIndustry);
            linCity = findViewById(R.id.linCity);
            noGroups = findViewById(R.id.no_groups);

            setUpToolbar(toolbar);
            imgUserPic = findViewById(R.id.imgUserPic);
            btnChat = findViewById(R.id.btnChat);
            recyclerViewGroupsList = findViewById(R.id.recyclerViewGroupsList);
            mLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            recyclerViewGroupsList.setLayoutManager(mLayoutManager);
            toolbar.setOnClickListener(this);
            btnChat.setOnClickListener(this);
            imgUserPic.setOnClickListener(this);
            btnChat.setVisibility(View.VISIBLE);
            // Without a USER_ID extra, no request is made and the profile fields keep their layout
            // defaults.
            if (userId != -1) {
                getPublicGroupsCreatedByUser();
            }
        }
    }

    /**
     * Sends {"userID": userId}, encrypted with Encryption.encrypt, as a key-value POST to
     * GET_UER_PUBLIC_GROUP; a non-null success reply goes to handleUserObjectResponse.
     */
    private void getPublicGroupsCreatedByUser() {
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("userID", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (CommonUtils.isConnectionAvailable(context)) {
            String encryptedData = null;
            try {
                encryptedData = Encryption.encrypt(requestObj.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            WebServices.callPostAPI(context, Constants.GET_UER_PUBLIC_GROUP, Encryption.getDataInKeyValuPair(encryptedData), true, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject responseJsonObj) {
                    if (responseJsonObj != null) {
                        try {
                            // Any exception thrown from here is caught and ignored;
                            // handleUserObjectResponse also catches and logs its own errors.
                            handleUserObjectResponse(responseJsonObj);
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onFailResponseError(JSONObject responseJsonObj) {
                    // Server errors, Volley errors and network errors all show the same generic
                    // toast, with nothing else done.
                    CommonUtils.showToast(context, getString(R.string.somethingWentWrong));
                }

                @Override
                public void onVolleyError(VolleyError volleyError) {
                    CommonUtils.showToast(context, getString(R.string.somethingWentWrong));
                }


                @Override
                public void onNetworkError(String errorMessage) {
                    CommonUtils.showToast(context, getString(R.string.somethingWentWrong));
                }
            });
        } else {
            // When offline, no request is sent and the user only sees a toast.
            CommonUtils.showToast(context, context.getString(R.string.no_internet_connection));
        }

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Both actions are local broadcasts; the receiver is active only between onStart and
        // onStop.
        IntentFilter filterReceiver = new IntentFilter(Constants.GROUP_DETAILS_DOWNLOADED);
        filterReceiver.addAction("groupSubscribed_ChangeView");
        LocalBroadcastManager.getInstance(NewUserProfileActivity.this).registerReceiver(mMessageReceiver, filterReceiver);

    }


    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(NewUserProfileActivity.this).unregisterReceiver(mMessageReceiver);
    }

    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setTitle(getString(R.string.profile));
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

    }

    /**
     * Opens the chat screen with the user id negated, so user 42 is passed as -42, together with
     * the name and picture from the response.
     */
    private void initiateChat(User userObj) {
        long userId = userObj.getUserID();
        String userName = userObj.getName();
        String senderProfileImage = userObj.getPic();
        ChatListActivity1.startActivity(context, userId * -1, userName, senderProfileImage, -1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so the receiver below ignores broadcasts while paused.
        Constants.NEW_USER_PROFILE_ACTIVITY = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constants.NEW_USER_PROFILE_ACTIVITY = true;
        // Reports a screen view under the activity's simple class name on every resume.
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnChat:
                try {
                    // Requires a loaded profile: the id is null until the server response has been
                    // handled.
                    if (userObj != null && userObj.getUserID() != null) {
                        initiateChat(userObj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
            case R.id.imgUserPic:
                try {
                    if (userObj != null) {
                        String strImageUrl;
                        try {
                            // Swaps the thumbnail suffix for the full-size one, e.g.
                            // "pic_thumb.jpg" becomes "pic_normal.jpg"; if the picture is still
                            // null, the exception selects a default image address instead.
                            strImageUrl = strUserPic.replace("_thumb", "_normal");
                        } catch (Exception e) {
                            strImageUrl = "https://files.example/default/ic_default_profile_pic.png";
                        }
                        // The chosen URL goes to FileDisplayActivity under the CHAT_IMAGE extra.
                        Intent fileIntent = new Intent(context, FileDisplayActivity.class);
                        fileIntent.putExtra(Constants.CHAT_IMAGE, strImageUrl);
                        context.startActivity(fileIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;

        }
    }


    /**
     * Treats the reply as a failure only when "status" is present and not "success"; a missing
     * status counts as success. A failure shows the server's reason in a dialog that finishes the
     * activity.
     */
    private void handleUserObjectResponse(JSONObject responseJsonObj) {
        try {
            if (responseJsonObj.has("status") && !responseJsonObj.getString("status").equals("success")) {
                String reason = responseJsonObj.getString("reason");
                CommonUtils.showErrorAlertDialogWithActivityFinishAction(context, reason);
            } else {
                // "user", "pic", "userID", "name" and "phone" are required: getString and getLong
                // throw when any is missing, which jumps to the outer catch and leaves the screen
                // partly filled.
                JSONObject jsonObject = responseJsonObj.getJSONObject("user");
                userObj.setPic(jsonObject.getString("pic"));
                // Gender and email fall back to "N/A" when their keys are absent.
                userObj.setGender(jsonObject.has("gender") ? jsonObject.getString("gender") : "N/A");
                userObj.setEmail(jsonObject.has("email") ? jsonObject.getString("email") : "N/A");
                userObj.setUserID(jsonObject.getLong("userID"));
                userObj.setName(jsonObject.getString("name"));
                userObj.setPhone(jsonObject.getString("phone"));
                // These optional fields share one try, so the first failure skips the rest; for
                // example, a joiningDate not in Timestamp.valueOf's "yyyy-mm-dd hh:mm:ss" form
                // leaves bio and place unset.
                try {
                    userObj.setJoiningDate(Timestamp.valueOf(jsonObject.getString("joiningDate")));
                    userObj.setBio(jsonObject.getString("bio"));
                    userObj.setPlace(jsonObject.getString("place"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                strUserPic = userObj.getPic();
                userName.setText(userObj.getName());
                userBio.setText(userObj.getBio());
                usersBio.setText(TextUtils.isEmpty(userObj.getBio()) ? "N/A" : userObj.getBio());
                // Any gender other than "male", compared without regard to case, is shown as
                // "Female", and that includes the "N/A" default.
                userGender.setText(userObj.getGender().equalsIgnoreCase("male") ? "Male" : "Female");
                userJoined.setText(userObj.getJoiningDate() != null ? getFormattedDate(userObj.getJoiningDate().getTime()) : "N/A");
                userCity.setText(TextUtils.isEmpty(userObj.getPlace()) ? "N/A" : userObj.getPlace());
                try {
                    // Industry is the bio text after the first '#': "Designer#Textiles" gives
                    // "Textiles"; a bio without '#' throws ArrayIndexOutOfBounds and shows "N/A".
                    userIndustry.setText(TextUtils.isEmpty(userObj.getBio()) ? "N/A" : userObj.getBio().split("#")[1]);
                } catch (Exception e) {
                    userIndustry.setText("N/A");
                }
                // The phone number is normalised by PhoneUtils and the literal "+91 " is removed;
                // if the email contains that number, the email is shown as "N/A".
                String strPhone = PhoneUtils.clubPhoneNumberAndCountryCode(userObj.getPhone().trim()).replace("+91 ", "");
                String peerUserEmail = userObj.getEmail();
                if (!TextUtils.isEmpty(peerUserEmail) && peerUserEmail.contains(strPhone)) {
                    userEmail.setText("N/A");
                } else {
                    userEmail.setText(TextUtils.isEmpty(userObj.getEmail()) ? "N/A" : userObj.getEmail());
                }
                // Picasso loads the picture asynchronously and shows the default profile drawable
                // until it arrives.
                Picasso.get().
                        load(strUserPic).
                        placeholder(R.drawable.ic_default_profile_pic).
                        into(imgUserPic);
                JSONArray contactSyncArray = new JSONArray();
                // Without a "group" key, the group list, the empty label and the analytics event
                // are all left untouched.
                if (responseJsonObj.has("group")) {
                    contactSyncArray = responseJsonObj.getJSONArray("group");
                    // Gson maps the JSON array straight into GroupListItems using the TypeToken's
                    // generic list type.
                    List<GroupListItems> publicGroupCreatedByUsersItemsList = GsonUtils.getInstance().fromJson(contactSyncArray.toString(), new TypeToken<List<GroupListItems>>() {
                    }.getType());

                    CommonUtils.sendEventDataToAnalytics(mTracker, context.getString(R.string.details_page), "Public Profiles Details Opened",
                            CommonUtils.getOtherUserNameAndUserId(userObj.getName(), userObj.getUserID()) + ", " + CommonUtils.getMyNameAndUserId(context));
                    if (publicGroupCreatedByUsersItemsList.size() > 0) {
                        noGroups.setVisibility(View.GONE);
                        recyclerViewGroupsList.setVisibility(View.VISIBLE);
                        // A new adapter is created for each response; the receiver's refresh
                        // depends on this field being set.
                        adapter = new UserPublicGroupsAdapterNew(context, publicGroupCreatedByUsersItemsList, databaseHandler, myUserId);
                        recyclerViewGroupsList.setAdapter(adapter);
                    } else {
                        noGroups.setVisibility(View.VISIBLE);
                        recyclerViewGroupsList.setVisibility(View.GONE);
                    }

                }
            }
        } catch (Exception e) {
            // Any parsing or view error is only logged, and the screen keeps whatever was already
            // filled.
            e.printStackTrace();
            Log.i("handleUserObject", "handleUserObjectResponse");
        }

    }

    /**
     * Formats as day-month-year in the device's default time zone, e.g. 15 March 2021 becomes
     * "15-03-2021"; a new formatter is created on each call.
     */
    private String getFormattedDate(long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        return formatter.format(date);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only between onResume and onPause, even though the receiver is registered from
            // onStart to onStop.
            if (Constants.NEW_USER_PROFILE_ACTIVITY) {
                try {
                    if (intent.getAction().equals(Constants.GROUP_DETAILS_DOWNLOADED)) {
                    } else if (intent.getAction().equals("groupSubscribed_ChangeView")) {
                        // Redraws the group items so they can show the changed subscription state;
                        // before a response the adapter is null, and the resulting exception is
                        // caught and printed.
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


}
