/*
 * Shows the stored notifications from DatabaseHandler in a RecyclerView, or an empty-state message
 * when there are none. The list is reloaded, with a new adapter each time, in onResume, on each
 * setUserVisibleHint call once attached, and on matching local broadcasts. Those broadcasts count
 * only between onStart and onStop, and only while the shared Constants.ACTIVITY_FRAGMENT_STATUS
 * flag is set between onResume and onPause. Visibility changes also mark every notification read
 * in the database, and filterActivitiesList narrows the loaded list for display.
 */
package com.app.selmeren.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.adapter.ActivitiesListAdapter;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.model.NotificationItem;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesFragment extends Fragment {

    protected static final String TAG = "ActivitiesFragment";
    private Context context;
    private DatabaseHandler databaseHandler;
    /**
     * Replaced by the database's list on each reload; filterActivitiesList searches this list, not
     * the database.
     */
    private List<NotificationItem> notificationItemList = new ArrayList<>();
    private RecyclerView recyclerViewRequestsList;
    private TextView txtEmptyView;
    private ActivitiesListAdapter adapter;
    /**
     * Visibility from the previous setUserVisibleHint call, used to detect the change from visible
     * to hidden.
     */
    private boolean lastIsVisibleToUser = false;
    private Parcelable state;


    //Broadcast handler
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only while resumed, since the static flag is set in onResume and cleared in
            // onPause. The actions tested here repeat the set registered in onStart, so both lists
            // must change together.
            if (Constants.ACTIVITY_FRAGMENT_STATUS)
                if (intent.getAction().equals("newGroupRequest") || intent.getAction().equals("groupApproved")
                        || intent.getAction().equals("groupRejected") || intent.getAction().equals("groupDeleted") || intent.getAction().equals("generalPromotion")
                        || intent.getAction().equals("editorRequest") || intent.getAction().equals("editorApproved") || intent.getAction().equals("editorRejected")
                        || intent.getAction().equals("editorRemoved") || intent.getAction().equals("adminApproved") || intent.getAction().equals("groupChatSpam")
                        || intent.getAction().equals("subscriberAdded") || intent.getAction().equals("subscriberRequest") || intent.getAction().equals("subscriberRejected")
                        || intent.getAction().equals("profileUpdated") || intent.getAction().equals("groupUpdated") || intent.getAction().equals("otpForIndiaShoppe")
                        || intent.getAction().equals("birthdayRemainder") || intent.getAction().equals("taskStatusUpdate") || intent.getAction().equals("newContactJoinedThisApp")
                        || intent.getAction().equals("ACIVITY_CLEARED") || intent.getAction().equals("addAlbumRequest") ) {
                    CommonUtils.sendBroadcast(context, "clearChats");
                    // Clearing empties the old list object, which the current adapter also holds,
                    // before a fresh database list replaces it.
                    notificationItemList.clear();
                    notificationItemList = databaseHandler.getAllNotifications();
                    setRecyclerViewAdapter(notificationItemList);
                }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity supplies the Context used by the database handler, the adapters and the
        // broadcast manager.
        this.context = getActivity();
        databaseHandler = DatabaseHandler.getInstance(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout root's params are not resolved against the container.
        View view = inflater.inflate(R.layout.fragment_notifications_list, null);
        try {
            recyclerViewRequestsList = (RecyclerView) view.findViewById(R.id.recyclerViewRequestsList);
            recyclerViewRequestsList.setLayoutManager(new LinearLayoutManager(context));

            txtEmptyView = (TextView) view.findViewById(R.id.txtEmptyView);
            txtEmptyView.setText(getString(R.string.no_activity));
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return view;
    }

    //Bind data with adapter
    private void setRecyclerViewAdapter(List<NotificationItem> list) {
        // Builds a new adapter over the given list object on every call rather than updating the
        // old one, and the click callback does nothing. Failures, such as views not yet created,
        // are logged and swallowed.
        try {
            adapter = new ActivitiesListAdapter(context, list, new ActivitiesListAdapter.ClickListner() {
                @Override
                public void dataChangeListner() {

                }
            });
            recyclerViewRequestsList.setAdapter(adapter);
            showRecyclerView(list.size() > 0);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    //show recycler view
    private void showRecyclerView(boolean isShown) {
        if (isShown) {
            txtEmptyView.setVisibility(View.GONE);
            recyclerViewRequestsList.setVisibility(View.VISIBLE);
        } else {
            txtEmptyView.setVisibility(View.VISIBLE);
            recyclerViewRequestsList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the broadcast receiver reload while this fragment is in the foreground.
        Constants.ACTIVITY_FRAGMENT_STATUS = true;
        try {
            notificationItemList.clear();
            notificationItemList = databaseHandler.getAllNotifications();
            setRecyclerViewAdapter(notificationItemList);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            Log.d("Count1", notificationItemList.size() + ":::::::::::::::" + databaseHandler.getAllNotifications().size());
            Log.d("Count1", notificationItemList.size() + ":::::::::::::::" + databaseHandler.getAllNotifications().size());
            // This hint can arrive before attachment, with no activity or views, so all work waits
            // until getActivity returns non-null.
            if (getActivity() != null) {
                notificationItemList.clear();
                notificationItemList = databaseHandler.getAllNotifications();
                setRecyclerViewAdapter(notificationItemList);

                // On the change from visible to hidden, the just-reloaded items still carry their
                // database read flags. So after marking all read in the database, each item is set
                // read in memory and the adapter is redrawn.
                if (lastIsVisibleToUser && !isVisibleToUser) {
                    Logger.showLog(ActivitiesFragment.class.getSimpleName(), "Mark all activities UNREAD");
                    if (databaseHandler != null) {
                        databaseHandler.markAllNotificationsRead();
                        try {

                            for (NotificationItem item: notificationItemList
                                 ) {
                                item.setRead(true);
                            }

                            adapter.notifyDataSetChanged();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                // On becoming visible, the list shown was loaded before this marking. Unread items
                // therefore still look unread during this visit, while the database already
                // records them read.
                if (isVisibleToUser) {
                    CommonUtils.sendDataToAnalytics(MainActivity.mTracker, TAG);
                    if (databaseHandler != null) {
                        databaseHandler.markAllNotificationsRead();
                    }
                }
                // Stored only once attached, so a hint that arrives earlier does not count as the
                // previous state.
                lastIsVisibleToUser = isVisibleToUser;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Constants.ACTIVITY_FRAGMENT_STATUS = false;
        // Saves the list's scroll position into state.
        state = recyclerViewRequestsList.getLayoutManager().onSaveInstanceState();
    }

    //Register broadcast receivers
    @Override
    public void onStart() {
        super.onStart();

        //Broadcast receiver
        IntentFilter intentFilter = new IntentFilter("newGroupRequest");
        intentFilter.addAction("groupApproved");
        intentFilter.addAction("groupRejected");
        intentFilter.addAction("groupDeleted");
        intentFilter.addAction("generalPromotion");
        intentFilter.addAction("editorRequest");
        intentFilter.addAction("editorApproved");
        intentFilter.addAction("editorRejected");
        intentFilter.addAction("editorRemoved");
        intentFilter.addAction("adminApproved");
        intentFilter.addAction("groupChatSpam");
        intentFilter.addAction("subscriberAdded");
        intentFilter.addAction("subscriberRequest");
        intentFilter.addAction("subscriberRejected");
        intentFilter.addAction("profileUpdated");
        intentFilter.addAction("birthdayRemainder");
        intentFilter.addAction("taskStatusUpdate");
        intentFilter.addAction("groupUpdated");
        intentFilter.addAction("otpForIndiaShoppe");
        intentFilter.addAction("newContactJoinedThisApp");
        intentFilter.addAction("ACIVITY_CLEARED");
        intentFilter.addAction("addAlbumRequest");

        state = recyclerViewRequestsList.getLayoutManager().onSaveInstanceState();
        // Register receivers
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, intentFilter);
    }

    //    Unregister broadcastreceiver
    @Override
    public void onStop() {
        super.onStop();

        // Unregister the receiver
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Title and message are lowercased but the query is not, so a query with capitals such as
     * "Group" matches nothing, and an empty query matches every item. The result goes to a new
     * adapter while notificationItemList stays whole, so the next reload discards the filter.
     */
    public void filterActivitiesList(String query) {
        List<NotificationItem> list = new ArrayList<>();
        for (NotificationItem item : notificationItemList) {
            if (item.getNotificationTitle().toLowerCase().contains(query) || item.getNotificationMessage().toLowerCase().contains(query))
                list.add(item);
        }
        setRecyclerViewAdapter(list);
    }

}
