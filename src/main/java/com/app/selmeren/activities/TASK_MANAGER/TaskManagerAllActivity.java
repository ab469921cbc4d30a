/*
 * Hosts the task manager for one group: a toolbar, a three-tab pager and a create-task button.
 * onCreate stores the group and user ids from the intent in static fields. groupID() hands the
 * group id to the fragments and SingleTaskActivity, so they read whatever this activity last
 * stored. The group's stored relation decides whether the create button shows, and tapping it
 * opens CreateTaskActivity with both ids.
 */
package com.app.selmeren.activities.TASK_MANAGER;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.app.selmeren.R;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.utils.CommonUtils;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class TaskManagerAllActivity extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    private Toolbar toolbar;
    /**
     * Static, so the values are shared by every instance and outlive this activity. They keep the
     * last launch's values, or 0, when an intent carries no group id.
     */
    public static long strGroupId, strUserId;
    private String strGroupName;

    private FloatingActionButton fabCreateTask;
    GroupListItems groupListItems;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_manager_all);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        fabCreateTask = (FloatingActionButton) findViewById(R.id.fabCreateTask);

        setUpToolbar(toolbar);

        // The ids are overwritten only when GROUP_ID is present. USER_ID is read inside that
        // branch and becomes 0 if that one extra alone is missing.
        if (getIntent().hasExtra(Constants.GROUP_ID)) {
            strGroupId = getIntent().getLongExtra(Constants.GROUP_ID, 0L);
            strGroupName = getIntent().getStringExtra(Constants.GROUP_NAME);
            strUserId = getIntent().getLongExtra(Constants.USER_ID, 0L);

        }

        // The lookup runs even when no id was passed. A record whose getGroupId() is not above 0
        // falls to the else branch below, so the button shows.
        groupListItems = DatabaseHandler.getInstance(TaskManagerAllActivity.this).getGroupFromGroupId(strGroupId);

        // If the user is a subscriber then they can't create a task
        if (groupListItems.getGroupId() > 0 && groupListItems.getMyGroupRelation() == Constants.USER_GROUP_RELATION.SUBSCRIBER.ordinal()) {
            fabCreateTask.setVisibility(View.GONE);
        } else {
            fabCreateTask.setVisibility(View.VISIBLE);
        }


        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // TaskManagerAdapter fixes tab positions: My Task, then Pending Task, then AllTaskFragment,
        // titled "Assigned Task".
        final TaskManagerAdapter adapter = new TaskManagerAdapter(this, getSupportFragmentManager(), 3);

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // TaskManagerAdapter supplies no page titles, so the titles are set after
        // setupWithViewPager has created the tabs from the adapter; before that call getTabAt
        // would find no tabs.
        tabLayout.getTabAt(0).setText("My Task");
        tabLayout.getTabAt(1).setText("Pending Task");
        tabLayout.getTabAt(2).setText("Assigned Task");

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));


        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        fabCreateTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TaskManagerAllActivity.this, CreateTaskActivity.class);
                // Both ids go as long extras under the same keys this activity reads, taken from
                // the static fields.
                intent.putExtra(Constants.USER_ID, strUserId);
                intent.putExtra(Constants.GROUP_ID, strGroupId);
                startActivity(intent);
            }
        });

    }

    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            try {
                toolbar.setTitleTextColor(Color.WHITE);
                toolbar.setTitle("Task Manager");
                toolbar.setBackgroundResource(R.color.colorPrimary);
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
                setSupportActionBar(toolbar);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }
    }

    /**
     * Returns the static group id boxed as a Long; the callers in this document unbox it into long
     * fields.
     */
    public static Long groupID() {
        return strGroupId;
    }

}
