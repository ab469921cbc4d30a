/*
 * Lists the notifications stored in the local database, lets the user narrow them with a text
 * search, and offers a confirmed "clear all". Startup loads every stored item into
 * notificationItemList and hands it to setRecyclerViewAdapter, which builds a new adapter and
 * decides whether the list or the empty-text view is shown. A local broadcast receiver is
 * registered from onStart to onStop, but it reloads only while
 * Constants.NOTIFICATION_ACTIVITY_STATUS is true, which onResume sets and onPause clears. The
 * scroll position is kept in state: it is saved on pause and before each reload, then restored
 * afterwards.
 */
package com.app.selmeren.activities;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.adapter.ActivitiesListAdapter;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.model.NotificationItem;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the search box listener, so typing in the toolbar search feeds
 * filterActivitiesList.
 */
public class NewNotificationActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    protected static final String TAG = "NewNotificationActivity";
    private Toolbar toolbar;
    private Context context;
    private RecyclerView recyclerViewRequestsList;
    private TextView txtEmptyView;
    private DatabaseHandler databaseHandler;
    private SearchView searchView;
    /**
     * Holds the full, unfiltered list from the database; searches read from it and never shrink
     * it, and only onCreate and the broadcast reload replace it.
     */
    private List<NotificationItem> notificationItemList = new ArrayList<>();
    private ActivitiesListAdapter adapter;
    /**
     * Layout manager snapshot of the list's scroll position, written in onPause and before a
     * reload and read back in onResume and after a reload.
     */
    private Parcelable state;
    private Menu menu;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_notifications_list);
        context = this;
        // Any exception while building the screen is printed and passed to
        // CommonUtils.setErrorMessage, and the activity stays open with whatever views were set up
        // before the failure.
        try {
            toolbar = findViewById(R.id.toolbar);
            setupToolbar(toolbar);
            databaseHandler = DatabaseHandler.getInstance(context);
            recyclerViewRequestsList = findViewById(R.id.recyclerViewRequestsList);
            recyclerViewRequestsList.setLayoutManager(new LinearLayoutManager(context));
            txtEmptyView = findViewById(R.id.txtEmptyView);
            // The text is set once here; showRecyclerView only switches its visibility.
            txtEmptyView.setText(getString(R.string.no_activity));
            notificationItemList = databaseHandler.getAllNotifications();
            setRecyclerViewAdapter(notificationItemList);
        } catch (Exception ex) {
            ex.printStackTrace();
            CommonUtils.setErrorMessage(ex.toString());
        }

    }

    /**
     * Does nothing when the layout has no toolbar; otherwise the navigation arrow behaves like the
     * system back button.
     */
    private void setupToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.timeline));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        // Inflation must come before the findItem lookups below, which return null on an empty
        // menu.
        getMenuInflater().inflate(R.menu.menu_notification_timeline_activity, menu);
        try {
            menu.findItem(R.id.actionClearActivity);
            // The search item's action view is cast to the androidx SearchView; a different view
            // class would throw ClassCastException, which the catch below records.
            searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
            SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {

                    // Returning false keeps SearchView's default close behaviour.
                    return false;
                }
            });
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            searchView.setPadding(0, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        // Returns true even when search setup failed, so the inflated menu is still shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionClearActivity:
                try {
                    // Re-reads the database instead of using the field, so the confirmation
                    // appears only when stored notifications exist; with none, the tap is consumed
                    // and nothing happens.
                    List<NotificationItem> notificationItemList = databaseHandler.getAllNotifications();
                    if (notificationItemList.size() > 0) {
                        AlertDialogUtils.showAlertDialogWithTwoButtons(context, context.getString(R.string.clear_all),
                                context.getString(R.string.yes), context.getString(R.string.cancel_no),
                                new AlertDialogUtils.Listener() {

                                    @Override
                                    public void onPositiveButtonClick(DialogInterface dialog) {
                                        // On confirmation the rows are deleted first, then
                                        // "ACIVITY_CLEARED" is broadcast; the receiver below
                                        // listens for that action and, if it gets it while
                                        // resumed, reloads the now empty list.
                                        databaseHandler.removeAllNotifications();
                                        sendBroadcastMessage("ACIVITY_CLEARED");
                                    }

                                    @Override
                                    public void onNegativeButtonClick(DialogInterface dialog) {

                                    }
                                });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                // The clear item is always reported as handled, including when the dialog was
                // skipped or an exception was caught.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendBroadcastMessage(String actionTag) {
        CommonUtils.sendBroadcast(context, actionTag);
    }

    /**
     * Builds a fresh adapter on every call instead of updating the old one; callers pass either
     * the full list or a search result. Visibility follows the size of the list passed in, so a
     * search with no matches shows the "no activity" text.
     */
    private void setRecyclerViewAdapter(List<NotificationItem> notificationItemList) {
        try {
            adapter = new ActivitiesListAdapter(context, notificationItemList, new ActivitiesListAdapter.ClickListner() {
                @Override
                public void dataChangeListner() {
                    // Whenever the adapter reports a data change, a "clearChats" broadcast is
                    // sent.
                    sendBroadcastMessage("clearChats");
                }
            });
            recyclerViewRequestsList.setAdapter(adapter);
            if (notificationItemList.size() > 0) {
                showRecyclerView(true);
            } else {
                showRecyclerView(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

    }

    /**
     * Exactly one of the two views is visible after each call: the list when true, the empty text
     * when false.
     */
    private void showRecyclerView(boolean isRequestListAvailable) {
        if (isRequestListAvailable) {
            txtEmptyView.setVisibility(View.GONE);
            recyclerViewRequestsList.setVisibility(View.VISIBLE);
        } else {
            txtEmptyView.setVisibility(View.VISIBLE);
            recyclerViewRequestsList.setVisibility(View.GONE);
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered from onStart to onStop, but this flag limits reloads to
            // the resumed period; broadcasts during the started-but-paused window are dropped.
            if (Constants.NOTIFICATION_ACTIVITY_STATUS) {
                // Must match the actions added to the IntentFilter in onStart; a new action has to
                // be added in both places to trigger a reload.
                if (intent.getAction().equals("newGroupRequest") ||
                        intent.getAction().equals("groupApproved") ||
                        intent.getAction().equals("groupRejected") ||
                        intent.getAction().equals("groupDeleted") ||
                        intent.getAction().equals("generalPromotion") ||
                        intent.getAction().equals("editorRequest") ||
                        intent.getAction().equals("editorApproved") ||
                        intent.getAction().equals("editorRejected") ||
                        intent.getAction().equals("editorRemoved") ||
                        intent.getAction().equals("adminApproved") ||
                        intent.getAction().equals("groupChatSpam") ||
                        intent.getAction().equals("subscriberAdded") ||
                        intent.getAction().equals("subscriberRequest") ||
                        intent.getAction().equals("subscriberRejected") ||
                        intent.getAction().equals("profileUpdated") ||
                        intent.getAction().equals("groupUpdated") ||
                        intent.getAction().equals("otpForIndiaShoppe") ||
                        intent.getAction().equals("birthdayRemainder") ||
                        intent.getAction().equals("taskStatusUpdate") ||
                        intent.getAction().equals("newContactJoinedThisApp") ||
                        intent.getAction().equals("ACIVITY_CLEARED") ||
                        intent.getAction().equals("addAlbumRequest")) {
                    // Taken before setRecyclerViewAdapter because setting a new adapter starts the
                    // list back at the top.
                    state = recyclerViewRequestsList.getLayoutManager().onSaveInstanceState();
                    // Reloads from the database and rebuilds from the full list, so any search
                    // filter in effect is dropped.
                    notificationItemList = databaseHandler.getAllNotifications();
                    setRecyclerViewAdapter(notificationItemList);
                    // Each reload is followed by a "clearChats" broadcast.
                    CommonUtils.sendBroadcast(context, "clearChats");
                    if (state != null) {
                        recyclerViewRequestsList.getLayoutManager().onRestoreInstanceState(state);
                    }
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Set first so broadcasts arriving during the rest of onResume are processed.
        Constants.NOTIFICATION_ACTIVITY_STATUS = true;
        try {
            if (state != null) {
                recyclerViewRequestsList.getLayoutManager().onRestoreInstanceState(state);
            }
            Logger.showLog(NewNotificationActivity.class.getSimpleName(), "Mark all activities UNREAD");
            if (databaseHandler != null) {
                // Marks rows read in the database, then sets the same flag on the in-memory items
                // so the list redraws without a reload.
                databaseHandler.markAllNotificationsRead();
                try {
                    for (NotificationItem notificationItem : notificationItemList) {
                        notificationItem.setRead(true);
                    }
                    // adapter is null if setRecyclerViewAdapter failed in onCreate; this inner
                    // catch only prints that error and does not record it.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so the still-registered receiver ignores broadcasts until the next onResume.
        Constants.NOTIFICATION_ACTIVITY_STATUS = false;
        state = recyclerViewRequestsList.getLayoutManager().onSaveInstanceState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each action is delivered only through LocalBroadcastManager, so only broadcasts sent
        // inside this app's process arrive.
        IntentFilter filterReceiver = new IntentFilter("newGroupRequest");
        filterReceiver.addAction("groupApproved");
        filterReceiver.addAction("groupRejected");
        filterReceiver.addAction("groupDeleted");
        filterReceiver.addAction("generalPromotion");
        filterReceiver.addAction("editorRequest");
        filterReceiver.addAction("editorApproved");
        filterReceiver.addAction("editorRejected");
        filterReceiver.addAction("editorRemoved");
        filterReceiver.addAction("adminApproved");
        filterReceiver.addAction("groupChatSpam");
        filterReceiver.addAction("subscriberAdded");
        filterReceiver.addAction("subscriberRequest");
        filterReceiver.addAction("subscriberRejected");
        filterReceiver.addAction("profileUpdated");
        filterReceiver.addAction("groupUpdated");
        filterReceiver.addAction("otpForIndiaShoppe");
        filterReceiver.addAction("birthdayRemainder");
        filterReceiver.addAction("taskStatusUpdate");
        filterReceiver.addAction("newContactJoinedThisApp");
        filterReceiver.addAction("ACIVITY_CLEARED");
        filterReceiver.addAction("addAlbumRequest");
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, filterReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onStart, so the receiver exists only while the activity
        // is started.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Keeps items whose lowercased title or message contains text, so matching ignores case only
     * because both callers lowercase the query first. Example: query "Group" becomes "group" and
     * matches the title "New group request". An empty query matches every item and restores the
     * full list.
     */
    public void filterActivitiesList(String text) {
        List<NotificationItem> newList = new ArrayList<>();
        for (NotificationItem obj : notificationItemList) {
            if (obj.getNotificationTitle().toLowerCase().contains(text) ||
                    obj.getNotificationMessage().toLowerCase().contains(text))
                newList.add(obj);
        }
        setRecyclerViewAdapter(newList);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        filterActivitiesList(query.toLowerCase());
        // Returning false lets SearchView also run its default submit action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        filterActivitiesList(newText.toLowerCase());
        // Filters on every keystroke; false leaves SearchView's own handling in place.
        return false;
    }
}
