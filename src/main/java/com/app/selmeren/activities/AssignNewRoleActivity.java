/*
 * Shows every contact the local database returns in a list built by AssignNewRoleAdapter. The
 * group object and the group's admin and editor IDs come from intent extras and are held in public
 * fields. Both ID lists arrive as JSON arrays and are turned into sets with Gson. The lifecycle
 * hooks report the screen to analytics and call the app open or close API as the app moves between
 * foreground and background.
 */
package com.app.selmeren.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.adapter.AssignNewRoleAdapter;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AssignNewRoleActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private Context context;
    private Tracker mTracker;
    private RecyclerView recyclerViewUserList;
    private DatabaseHandler databaseHandler;
    private AssignNewRoleAdapter adapter;
    private List<UserLocal> userList = new ArrayList<>();
    private SharedPreferences userPreferences;
    /**
     * Set to -1 when no user ID is stored in preferences.
     */
    public long myUserId;

    public GroupListItems groupListItems;
    /**
     * Both sets start empty, so they stay non-null and empty if onCreate fails before the extras
     * are parsed.
     */
    public HashSet<Long> adminsArray = new HashSet<>();
    public HashSet<Long> editorsArray = new HashSet<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_new_role);
        try {
            context = this;
            mTracker = CommonUtils.obtainTrackerObject(context);
            databaseHandler = DatabaseHandler.getInstance(context);
            userPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
            myUserId = userPreferences.getLong("pref_user_id", -1);

            groupListItems = (GroupListItems) getIntent().getSerializableExtra("group_object");

            // The extra is a JSON array of numbers. For example, "[4,7,7]" becomes the list [4, 7,
            // 7] and the set {4, 7}, with the duplicate dropped. A missing extra makes Gson return
            // null and the HashSet constructor throw, and the catch below then skips the rest of
            // setup.
            List<Long> adminsList = GsonUtils.getInstance().fromJson(getIntent().getStringExtra(Constants.ADMINS_ARRAY), new TypeToken<List<Long>>() {
            }.getType());
            adminsArray = new HashSet<>(adminsList);

            List<Long> editorsList = GsonUtils.getInstance().fromJson(getIntent().getStringExtra(Constants.EDITORS_ARRAY), new TypeToken<List<Long>>() {
            }.getType());
            editorsArray = new HashSet<>(editorsList);

            toolbar = findViewById(R.id.toolbar);
            setUpToolbar(toolbar);

            recyclerViewUserList = findViewById(R.id.recyclerViewUserList);
            recyclerViewUserList.setLayoutManager(new LinearLayoutManager(this));
            userList = databaseHandler.getAllContacts(true);
            // The adapter gets the same list instance that is stored in userList.
            setRecyclerViewAdapter(userList);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    private void setRecyclerViewAdapter(List<UserLocal> userList) {
        adapter = new AssignNewRoleAdapter(context, userList);
        recyclerViewUserList.setAdapter(adapter);
    }

    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(getString(R.string.assign_new_role));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Calls the close API only when the whole app has gone to the background, not on every stop.
     * Any exception is logged, so the lifecycle still completes.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (CommonUtils.isAppIsInBackground(context)) {
                CommonUtils.closeAppapi(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // The analytics report and the open API call run before super.onResume. The open API is
        // called only when the app is in the foreground, mirroring onStop.
        String className = context.getClass().getSimpleName();
        CommonUtils.sendDataToAnalytics(mTracker, className);
        try {
            if (!CommonUtils.isAppIsInBackground(context)) {
                CommonUtils.openAppapi(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }
}
