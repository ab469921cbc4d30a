/*
 * Loads the signed-in user's blocked users from the server and shows them in a list, with an
 * empty-state text when there are none. onCreate reads the stored user id and the IS_ADMIN intent
 * extra, then calls one of two request methods. Each one builds a one-map JSON payload, encrypts
 * it, posts it, parses the response's "data" array into a field and hands the result to
 * setRecyclerViewAdapter. The admin path fills usersArrayList with User objects; the other path
 * fills userAllBlockedList with BlockedUsersList items. The adapter gets the matching list plus an
 * "Admin" or "Normal" tag. unblockUser posts an unblock request and, on success, removes that user
 * from usersArrayList and refreshes the adapter, while onStop and onResume report the app going to
 * the background or foreground.
 */
package com.app.selmeren.activities;

import selmeren.models.User;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.adapter.BlockedUsersAdapter;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.BlockedUsersList;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockedUsersActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView recylcerViewBlockedUsers;
    private TextView txtEmptyView;
    private Context context;
    private BlockedUsersAdapter adapter;
    /**
     * Filled only by the admin request; updateUI removes entries from it after a successful
     * unblock.
     */
    private List<User> usersArrayList;
    private boolean isAdmin;
    /**
     * Filled only by the non-admin request.
     */
    private List<BlockedUsersList> userAllBlockedList;
    private long myUserId;

    // Preference
    public SharedPreferences userPreferences;

    private Tracker mTracker;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_users);
        try {

            context = this;

            // get tracker object
            mTracker = CommonUtils.obtainTrackerObject(context);

            // Preferences
            userPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
            // Falls back to -1 when no id was saved, and that value is still sent to the server
            // unchanged.
            myUserId = userPreferences.getLong("pref_user_id", -1);

            // A missing extra counts as false, so the non-admin request is used unless the caller
            // sets the flag.
            isAdmin = getIntent().getBooleanExtra(Constants.IS_ADMIN, false);

            // set up toolbar
            toolbar = findViewById(R.id.toolbar);
            setUpToolbar(toolbar);

            txtEmptyView = findViewById(R.id.txtEmptyView);
            txtEmptyView.setText(getString(R.string.no_blocked_users));

            // set up recycler
            recylcerViewBlockedUsers = findViewById(R.id.recyclerBlockedUsers);
            recylcerViewBlockedUsers.setLayoutManager(new LinearLayoutManager(this));

            if (isAdmin)
                getBlockedUsersAdmin(myUserId);
            else getAllBlockedUsers(myUserId);
        } catch (Exception e) {
            // Any exception during setup is logged and recorded, and the screen keeps only the
            // views that were set up before the failure.
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    private void getBlockedUsersAdmin(long userId) {

        String url = "https://server.messenger.example:8443/snais/user/getBlockedUsers";

        // The payload is a list holding a single map, which getJsonData turns into JSON before
        // encryption.
        List<HashMap<String, String>> mapList = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("userID", String.valueOf(userId));
        mapList.add(map);

        // Stays null if encrypt throws an IOException, and the request below is still sent with
        // that null.
        String ciphertext = null;

        String jsonData = CommonUtils.getJsonData(mapList);
        try {
            ciphertext = Encryption.encrypt(jsonData);
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(ciphertext), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject object) {
                try {

                    // A response without a "data" array throws here; the catch below logs it and
                    // leaves the list and empty text as they were.
                    JSONArray item = object.getJSONArray("data");
                    Type collectionType = new TypeToken<List<User>>() {
                    }.getType();
                    // Kept in a field, not only passed on, so updateUI can later remove unblocked
                    // users from this same list.
                    usersArrayList = GsonUtils.getInstance().fromJson(item.toString(), collectionType);
                    setRecyclerViewAdapter(usersArrayList, "Admin", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponseError(JSONObject response) {
                try {
                    // If the error response has no "reason" key, the lookup throws and no dialog
                    // is shown.
                    CommonUtils.showErrorAlertDialog(context, response.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                // Volley errors are only logged, and the user sees no message.
                error.printStackTrace();
            }

            @Override
            public void onNetworkError(String message) {
                CommonUtils.showErrorAlertDialog(context, message);
            }
        });
    }

    /**
     * Callers pass one of the two lists and null for the other. userType, compared ignoring case,
     * decides which one is checked for emptiness: "Admin" checks adminUserObject, and any other
     * value checks userAllBlockedList. A null list for the chosen type throws inside the try and
     * is only logged.
     */
    private void setRecyclerViewAdapter(List<User> adminUserObject, String userType, List<BlockedUsersList> userAllBlockedList) {
        try {
            adapter = new BlockedUsersAdapter(context, adminUserObject, userType, userAllBlockedList);
            recylcerViewBlockedUsers.setAdapter(adapter);

            if (userType.equalsIgnoreCase("Admin"))
                showRecyclerView(adminUserObject.size() > 0);
            else showRecyclerView(userAllBlockedList.size() > 0);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Keeps the empty text and the list mutually exclusive, so one is VISIBLE and the other GONE.
     */
    private void showRecyclerView(boolean show) {
        if (show) {
            txtEmptyView.setVisibility(View.GONE);
            recylcerViewBlockedUsers.setVisibility(View.VISIBLE);
        } else {
            txtEmptyView.setVisibility(View.VISIBLE);
            recylcerViewBlockedUsers.setVisibility(View.GONE);
        }
    }

    /**
     * Public so other code holding this activity can refresh the empty state from a new item
     * count; a count of zero or less shows the empty text.
     */
    public void manageEmptyTextView(int size) {
        showRecyclerView(size > 0);
    }

    /**
     * Does nothing for a null toolbar. The back arrow simply calls onBackPressed.
     */
    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(getString(R.string.blocked_users));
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
     * Sends the blocked user's id, not the signed-in user's id, to the unblock endpoint. On
     * success it shows a toast and removes the user from the shown list through updateUI.
     */
    public void unblockUser(final User user) {

        String url = "https://server.messenger.example:8443/snais/user/unblock";

        List<HashMap<String, String>> mapList = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("userID", String.valueOf(user.getUserID()));
        mapList.add(map);

        String ciphertext = null;

        String jsonData = CommonUtils.getJsonData(mapList);
        try {
            ciphertext = Encryption.encrypt(jsonData);
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(ciphertext), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject object) {
                try {
                    CommonUtils.showToast(context, getString(R.string.user_unblocked));
                    updateUI(user);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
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
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onNetworkError(String message) {
                CommonUtils.showErrorAlertDialog(context, message);
            }
        });
    }

    /**
     * List.remove(Object) uses User.equals and removes only the first matching entry, or nothing
     * if none matches. The adapter is then told its whole data set changed.
     */
    private void updateUI(User user) {
        usersArrayList.remove(user);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Runs after super.onStop; closeAppapi is called only when isAppIsInBackground reports
            // true, and any error is just logged.
            if (CommonUtils.isAppIsInBackground(context)) {
                CommonUtils.closeAppapi(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Send screen name to analytics
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
        try {
            if (!CommonUtils.isAppIsInBackground(context)) {
                CommonUtils.openAppapi(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getAllBlockedUsers(long userId) {

        String url = Constants.GET_ALL_BlOCKED_USER;

        List<HashMap<String, String>> mapList = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        // The non-admin request keys the payload as blockedFromUserID with the signed-in user's
        // id, and its URL comes from Constants.
        map.put("blockedFromUserID", String.valueOf(userId));
        mapList.add(map);

        String ciphertext = null;

        String jsonData = CommonUtils.getJsonData(mapList);
        try {
            ciphertext = Encryption.encrypt(jsonData);
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(ciphertext), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject object) {
                try {
                    JSONArray item = object.getJSONArray("data");
                    Type collectionType = new TypeToken<List<BlockedUsersList>>() {
                    }.getType();
                    userAllBlockedList = GsonUtils.getInstance().fromJson(item.toString(), collectionType);

                    // A null user list together with the "Normal" tag makes setRecyclerViewAdapter
                    // judge emptiness by userAllBlockedList.
                    setRecyclerViewAdapter(null, "Normal", userAllBlockedList);
                } catch (Exception e) {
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
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onNetworkError(String message) {
                CommonUtils.showErrorAlertDialog(context, message);
            }
        });
    }
}
