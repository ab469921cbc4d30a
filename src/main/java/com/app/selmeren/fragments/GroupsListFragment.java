/*
 * Shows the user's groups and one-to-one conversations in a single list, newest activity first,
 * and keeps that list in step with the local database, the server and in-app events. The rows live
 * in groupListItemsArrayList, which is the list the adapter is built over, so code changes it in
 * place and then calls one of the notify helpers. Rows come from three places: local database
 * reads, paged server responses decoded by restoreGroupList on a background task, and local
 * broadcasts that mBroadcast handling in mMessageReceiver applies to one row at a time.
 * presentGroups, keyed by absolute id, stops checkIfGroupPresetInGroupList from adding a row
 * twice. Static flags such as isSearchBarActive, isPageLoadingInProgress and searchedKeyword,
 * together with the preference keys groups_page_number and is_all_groups_fetched, coordinate
 * search mode, scroll-driven paging and the server search.
 */
package com.app.selmeren.fragments;

import selmeren.models.User;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.AddGroupActivity;
import com.app.selmeren.activities.GroupPasswordActivity;
import com.app.selmeren.activities.GroupSearchActivity;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.adapter.GroupListAdapter;
import com.app.selmeren.adapter.GroupTrendingAdapter;
import com.app.selmeren.adapter.InfoRecyclerviewAdapter;
import com.app.selmeren.background.DataSyncJobService;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.custom.CustomProgressDialog;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.InfoRecyclerInterface;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.ChatData;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.model.UniqueDeviceContacts;
import com.app.selmeren.model.UpdateApp;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.app.selmeren.utils.Logger;
import com.app.selmeren.utils.PhoneUtils;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the pull-to-refresh listener of the group list (onRefresh) and as the click callback
 * of the one-time info banner list (onClick).
 */
public class GroupsListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, InfoRecyclerInterface {

    /**
     * Used as the log tag and also as the screen name sent to analytics when the tab becomes
     * visible.
     */
    protected static final String TAG = "GroupsListFragment";

    /**
     * Request code passed to requestPermissions for the contacts permission;
     * onRequestPermissionsResult only acts on results that carry this code.
     */
    private static final int PERMISSION_READ_CONTACTS_REQUEST_CODE = 10011;
    /**
     * Picture given to a one-to-one chat built from server JSON when the "pic" key is absent or
     * null.
     */
    private static final String DEFAULT_PROFILE_PIC = "https://static.example/default/ic_default_profile_pic.png";
    /**
     * Dialog shown while the first page of groups is fetched. While it is showing,
     * fetchUserGroupsWithPagination returns at once, so only one first-page request runs at a
     * time. Each failure path and stopChatRestoration hide it.
     */
    public Dialog progressDialog;
    /**
     * Static text of the current search. It is reset to empty when search opens or closes and on a
     * fresh reload from the database; the search-more button needs at least three characters in
     * it.
     */
    public static String searchedKeyword = "";
    private TextView txtEmptyView;
    private TextView txtAddnewgroup;
    private TextView txtSearchgroup;
    /**
     * Filled on a background thread by fetchContactsAndDisplay, and only when
     * isContactSyncedFirstTime is true.
     */
    private List<UserLocal> deviceContactsListlocal = new ArrayList<>();
    /**
     * Maps a device contact's phone number to its name. restoreGroupList uses it to name
     * one-to-one rows while isContactSyncedFirstTime is still true.
     */
    private LinkedHashMap<String, String> localcontats;
    private Context context;
    private SharedPreferences userPreferences;
    private boolean isScrollActionDown;
    private GroupListAdapter groupListAdapter;
    private RecyclerView recyclerViewGroupList;
    /**
     * While true, notifyGroupListAdapter neither sorts nor redraws, pull-to-refresh and scroll
     * paging do nothing, and tapping a row saves that row to the database.
     */
    public static boolean isSearchBarActive;
    private LinearLayoutManager groupLayoutManager;
    /**
     * Cleared when fetchData starts; set again once stopChatRestoration or
     * UpdateDbForUnseenAndChat finishes.
     */
    public static boolean isLoader;
    public static boolean checkListData;
    private String mobileNo;
    /**
     * Own user id from preferences, or -1 if none is stored. A one-to-one row uses the other
     * user's id, negated, as its group id, so this value is compared against negated group ids to
     * skip the chat with oneself.
     */
    long myUserId;
    long msgCountServer;
    /**
     * Time of the current version check. It is compared with lastApiCalledTime so that an
     * optional-update prompt appears at most once per six hours.
     */
    private long duration = 0;
    private long lastApiCalledTime = 0;
    /**
     * Release note plus the standard update message. It is kept so that onResume can show the
     * compulsory-update dialog again.
     */
    private String messageUpdate = "";
    private boolean is_app_updated = true;
    /**
     * Set true as soon as checkForVersionUpdate runs. invalidSync, stopChatRestoration and
     * UpdateDbForUnseenAndChat check it so the version request goes out only once per fragment.
     * Together with is_force_update_available it makes onResume show the compulsory dialog again.
     */
    private boolean is_versionCheckApiCalledOnAppStart = false;
    /**
     * Stored as is_sync_first_time and defaults to true. While it is true, restoreGroupList
     * appends every fetched row straight to the live list and records each id in presentGroups.
     * The first non-search response clears it.
     */
    private boolean __IS_SYNC_FIRST_TIME = true;
    private DatabaseHandler databaseHandler;
    /**
     * The list the current adapter is bound to; setGroupListAdapter reassigns it to whatever list
     * it is given. Every broadcast handler changes this list and then calls a notify helper to
     * redraw.
     */
    private List<GroupListItems> groupListItemsArrayList = new ArrayList<>();
    /**
     * Rows from the second database search, databaseHandler.searchedFilteredList. They are
     * appended after the local matches and again after the merged server results.
     */
    private List<GroupListItems> searchedFilteredList = new ArrayList<>();
    /**
     * The list shown while searching. It holds sorted local matches, blank GroupListItems entries
     * used as separators, and the second-search rows. restoreGroupList merges server search
     * results into it.
     */
    private List<GroupListItems> previousSearchResult;
    /**
     * Written on the background thread of a search response and read in its onPostExecute to
     * choose between rebinding the list and showing the no-result toast.
     */
    public static boolean searchMoreResultFound;
    private Activity activity;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SharedPreferences.Editor editor;
    /**
     * Banner list built from the R.array.info_recycler strings; it is separate from
     * recyclerViewGroupList.
     */
    private static RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private boolean isContactSyncedFirstTime;
    /**
     * Scroll position of the group list. It is saved in onPause and before each broadcast is
     * handled, then restored after the change so the visible rows do not jump.
     */
    private Parcelable state;
    private Button btnSearchMore;
    private LinearLayout layoutNoSearchResultFound;
    private ProgressBar searchMoreLoader;
    private TextView txtNoResult;
    /**
     * The "groupIDs" array of the latest non-search page, or null when the key is absent.
     * subscribeToFirebase reads each entry's uniqueName from it.
     */
    private JSONArray groupIdsToSubscribeToFirebase;
    /**
     * Ids already in the list. The key is the absolute id, so a one-to-one row with id -42 is
     * stored under 42; the value is the signed id.
     */
    private HashMap<Long, Long> presentGroups = new HashMap<>();
    /**
     * Number of rows asked for per page, sent as "size".
     */
    private int PAGE_SIZE = 100;

    /**
     * Mirrors whether the bottom pagination loader is showing; only showPaginationBottomLoader
     * sets it.
     */
    public static boolean isLoaderIsInProgress = false;
    /**
     * Set while a page request or database paging step is running, so the scroll listener does not
     * start a second one. Every completion and failure path clears it.
     */
    public static boolean isPageLoadingInProgress = false;
    public static boolean isSearchApi = false;

    /**
     * Orders rows newest first by comparing the right item's time with the left's. For example,
     * lhs at 200 and rhs at 100 gives o1 = 100 and o2 = 200, so -1 is returned and lhs comes
     * first.
     */
    public Comparator<GroupListItems> ascendComparator = new Comparator<GroupListItems>() {
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public int compare(GroupListItems lhs, GroupListItems rhs) {

            // Both branches give the same order; Long.compareTo returns the same sign as the
            // manual comparison.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                long o1 = rhs.getLatestMessageTime();
                long o2 = lhs.getLatestMessageTime();
                return (o1 < o2) ? -1 : (o1 == o2) ? 0 : 1;
            } else {
                Long o1 = rhs.getLatestMessageTime();
                Long o2 = lhs.getLatestMessageTime();
                return o1.compareTo(o2);
            }
        }
    };

    /**
     * Reads the signed-in user's details and sync flags from the user_details preferences before
     * any view exists. Everything sits in one try block, so a failure here is only logged and
     * leaves the fields at their defaults.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            context = getActivity();
            userPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
            databaseHandler = DatabaseHandler.getInstance(context);
            myUserId = userPreferences.getLong("pref_user_id", -1);
            editor = userPreferences.edit();
            mobileNo = userPreferences.getString("pref_user_mobile", "");
            isContactSyncedFirstTime = userPreferences.getBoolean("first_time", false);

            // Defaults to true, so on a fresh install the first page response is treated as the
            // initial sync.
            __IS_SYNC_FIRST_TIME = userPreferences.getBoolean("is_sync_first_time", true);
            is_versionCheckApiCalledOnAppStart = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the banner list and the group list and wires the search-more, search and add-group
     * controls. It then starts the version check and the chain that goes permission check, then
     * contact read, then first server fetch.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's own root parameters are used as they are.
        View rootView = inflater.inflate(R.layout.fragment_group_list, null);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.informatic_recycler_view);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        String[] info = getResources().getStringArray(R.array.info_recycler);
        adapter = new InfoRecyclerviewAdapter(info, this);
        recyclerView.setAdapter(adapter);

        // The banner shows only on the first view creation after pref_start_chat_first_time is
        // set. Showing it clears first_time_start_chat, so every later creation hides it.
        if (userPreferences.getBoolean("pref_start_chat_first_time", false)) {
            if (userPreferences.getBoolean("first_time_start_chat", true)) {
                recyclerView.setVisibility(View.VISIBLE);
                SharedPreferences.Editor editor = userPreferences.edit();
                editor.putBoolean("first_time_start_chat", false);
                editor.apply();
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
        }

        txtEmptyView = (TextView) rootView.findViewById(R.id.txtEmptyView);
        txtSearchgroup = (TextView) rootView.findViewById(R.id.txtSearchgroup);
        txtAddnewgroup = (TextView) rootView.findViewById(R.id.txtAddnewgroup);
        txtEmptyView.setText(getString(R.string.no_groups_subscribed_create_subscribe_new_groups));
        recyclerViewGroupList = (RecyclerView) rootView.findViewById(R.id.recyclerViewGroupList);
        groupLayoutManager = new LinearLayoutManager(context);
        recyclerViewGroupList.setLayoutManager(groupLayoutManager);
        recyclerViewGroupList.setHasFixedSize(true);
        // Keeps up to 20 off-screen row views cached so scrolling back does not rebind them.
        recyclerViewGroupList.setItemViewCacheSize(20);
        recyclerViewGroupList.setDrawingCacheEnabled(true);

        // A non-empty shared Constants.LIST_GROUPITEMS is shown at once, before any database or
        // network load finishes.
        if (Constants.LIST_GROUPITEMS != null && Constants.LIST_GROUPITEMS.size() > 0) {
            setGroupListAdapter(Constants.LIST_GROUPITEMS);
        }

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshChats);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Installs the listener that triggers paging when the last row becomes visible.
        initScrollListener();

        txtNoResult = (TextView) rootView.findViewById(R.id.txtNoResult);
        layoutNoSearchResultFound = (LinearLayout) rootView.findViewById(R.id.layoutNoSearchResultFound);
        searchMoreLoader = (ProgressBar) rootView.findViewById(R.id.loaderSearchMore);
        searchMoreLoader.setVisibility(View.GONE);

        btnSearchMore = (Button) rootView.findViewById(R.id.btnSearchMore);
        btnSearchMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A server search needs a keyword of at least three characters. Once
                // is_all_groups_fetched is set, every group is already local, so only the
                // no-result toast is shown.
                if (searchedKeyword.length() >= 3) {
                    btnSearchMore.setVisibility(View.GONE);
                    if (!userPreferences.getBoolean("is_all_groups_fetched", false)) {
                        showPaginationBottomLoader(true);
                        searchMyGroups(searchedKeyword);
                    } else {
                        CommonUtils.showToast(context, String.format(context.getString(R.string.no_search_result_found), searchedKeyword));
                    }
                } else {
                    CommonUtils.showToast(context, getString(R.string.enterMinThreeChar));
                }
            }
        });

        // With no connection the flag stays false, so invalidSync or stopChatRestoration can run
        // the check later.
        if (CommonUtils.isConnectionAvailable(context)) {
            checkForVersionUpdate();
        } else {
            is_versionCheckApiCalledOnAppStart = false;
        }

        txtSearchgroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent searchgrup = new Intent(context, GroupSearchActivity.class);
                startActivity(searchgrup);
            }
        });

        txtAddnewgroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newgroup = new Intent(context, AddGroupActivity.class);
                startActivity(newgroup);
            }
        });

        // Decides between the list and the empty-state text based on whatever list
        // setGroupListAdapter may already have bound above.
        if (groupListItemsArrayList.size() <= 0) {
            showRecyclerView(false);
        } else {
            showRecyclerView(true);
        }

        initScrollListener();

        // Starts loading data: the contacts permission is checked, contacts are read and then
        // fetchData runs.
        fetchDataAfterPermissionChecked();

        Handler handler = new Handler();
        return rootView;
    }

    /**
     * Adds a row only if its absolute id is not yet in presentGroups, and records it. one == 0
     * inserts at the top; any other value appends. For example, id -42 is stored under key 42 with
     * value -42, and a second call with -42 adds nothing.
     */
    private void checkIfGroupPresetInGroupList(int one, long groupId, GroupListItems groupListItems) {
        long groupIdLocal = groupId > 0 ? groupId : groupId * -1;
        if (!presentGroups.containsKey(groupIdLocal)) {
            presentGroups.put(groupIdLocal, groupId);
            if (one == 0)
                groupListItemsArrayList.add(0, groupListItems);
            else
                groupListItemsArrayList.add(groupListItems);
        }
    }

    /**
     * Forgets the id only; removing the row from the list is the caller's job.
     */
    private void removegroupFromGroupList(long groupId) {
        long groupIdLocal = groupId > 0 ? groupId : groupId * -1;
        if (presentGroups.containsKey(groupIdLocal)) {
            presentGroups.remove(groupIdLocal);
        }
    }

    /**
     * Refreshes one row after its chats were read, cleared or received, using the latest chat
     * stored in the database, then writes the row back at its index and re-sorts. The unread count
     * is set to 0 in memory for every action before the branch on the action runs.
     */
    private void commonChatReadReceivedNotify(long myGroupId, String action) {
        GroupListItems groupListItems1 = null;
        int index = 0;
        ChatListItems chatListItems = null;

        // The loop ends after the first matched row for the three known actions; for any other
        // action it keeps scanning, and the last match wins.
        for (GroupListItems groupListItems : groupListItemsArrayList) {
            if (myGroupId == groupListItems.getGroupId()) {
                index = groupListItemsArrayList.indexOf(groupListItems);
                groupListItems1 = groupListItemsArrayList.get(index);
                if (groupListItems1 != null) {
                    chatListItems = databaseHandler.getLatestChatForGroup(myGroupId);
                    groupListItems1.setUnreadMessagesCountForGroup(0);
                    // For unread_count the time and chat change only if the group still has a
                    // stored chat, but the count of 0 is persisted only in that case as well.
                    if (action.equalsIgnoreCase("unread_count")) {
                        if (chatListItems != null) {
                            groupListItems1.setLatestChatForGroup(chatListItems);
                            groupListItems1.setLatestMessageTime(chatListItems.getChatCreateTime());
                            databaseHandler.updateGroupMsg_Count_time(groupListItems1.getGroupId(), groupListItems1.getLatestMessageTime(), groupListItems1.getLatestChatForGroup(), 0);
                        }
                        break;
                    } else if (action.equalsIgnoreCase("clearChats")) {
                        groupListItems1.setLatestChatForGroup(chatListItems);
                        groupListItems1.setLatestMessageTime(0);
                        databaseHandler.updateGroupMsg_Count_time(myGroupId, 0, chatListItems, 0);
                        break;
                    } else if (action.equalsIgnoreCase("chatReceivedAndRead")) {
                        groupListItems1.setLatestChatForGroup(chatListItems);
                        groupListItems1.setLatestMessageTime(chatListItems.getChatCreateTime());
                        databaseHandler.updateGroupLatestMessage(myGroupId, chatListItems);
                        break;
                    }
                }
            }
        }

        // With no match, groupListItems1 stays null and nothing is written or redrawn.
        if (groupListItems1 != null) {
            groupListItemsArrayList.set(index, groupListItems1);
            notifyGroupListAdapter();
        }
    }

    private void checkForSavedNotificationToProcess() {
        if (Constants.savedNotificationData != null) {
            int length = Constants.savedNotificationData.size();
        }
    }

    /**
     * Moves a group's row to the top after new activity. A listed row is removed, forgotten and
     * replaced at index 0 by the given object, refreshed from the database when a chat came with
     * the event. notifyGroupListAdapter then re-sorts it by time unless search is active.
     */
    private void commonChatNotify(GroupListItems groupListItems, ChatListItems chatListItems) {
        boolean isUpdated = false;
        for (GroupListItems groupListItems1 : groupListItemsArrayList) {
            long myGroupId = groupListItems1.getGroupId();
            if (groupListItems.getGroupId() == myGroupId) {
                // Removing from the list being iterated is followed by a break, so the loop never
                // advances past the change.
                groupListItemsArrayList.remove(groupListItems1);

                removegroupFromGroupList(myGroupId);

                // The latest chat and unread count are read from the database rather than taken
                // from the event, so the row shows the stored state.
                if (chatListItems != null) {
                    groupListItems.setLatestChatForGroup(databaseHandler.getLatestChatForGroup(myGroupId));
                    groupListItems.setUnreadMessagesCountForGroup(databaseHandler.getUnreadCountByGroupId(myGroupId));
                }
                checkIfGroupPresetInGroupList(0, myGroupId, groupListItems);
                notifyGroupListAdapter();
                isUpdated = true;
                break;
            }
        }

        // A group not listed yet gets the event's chat and time. Broadcast rows (getIs_broadcast
        // not 0) are never added here.
        if (!isUpdated) {
            if (chatListItems != null) {
                groupListItems.setLatestChatForGroup(chatListItems);
                groupListItems.setLatestMessageTime(chatListItems.getChatCreateTime());
            }
            if (groupListItems.getIs_broadcast() == 0) {
                checkIfGroupPresetInGroupList(0, groupListItems.getGroupId(), groupListItems);
            }
            notifyGroupListAdapter();
        }
    }

    /**
     * Re-sorts the live list newest first and redraws it fully. While search is active nothing is
     * sorted or redrawn, so the search results keep their order.
     */
    private void notifyGroupListAdapter() {
        if (!isSearchBarActive) {
            Collections.sort(groupListItemsArrayList, ascendComparator);
            if (groupListAdapter != null) {
                groupListAdapter.notifyDataSetChanged();
                showRecyclerView(groupListItemsArrayList.size() > 0);
            }
        }
    }

    /**
     * Redraws without sorting, so rows just inserted at the top, such as new subscriptions or
     * created groups, stay there even if older by time.
     */
    private void notifyGroupListAdapterWithoutSort() {
        if (groupListAdapter != null) {
            groupListAdapter.notifyDataSetChanged();
            showRecyclerView(groupListItemsArrayList.size() > 0);
        }
    }

    /**
     * Redraws a single row that was replaced in place; the order is not touched.
     */
    private void notifyAdapterOnParticularPosition(int position) {
        if (groupListAdapter != null) {
            groupListAdapter.notifyItemChanged(position);
            showRecyclerView(groupListItemsArrayList.size() > 0);
        }
    }

    /**
     * Announces one inserted row at the given position without a full redraw.
     */
    private void notifyAdapterItemInsertionOnParticularPosition(int position) {
        if (groupListAdapter != null) {
            groupListAdapter.notifyItemInserted(position);
            showRecyclerView(groupListItemsArrayList.size() > 0);
        }
    }

    /**
     * Marks the group tab as resumed and loads rows from the database the first time the list is
     * empty. It shows a pending compulsory update again and applies a scroll-to-top request. All
     * of it is in one try block, so a failure only logs.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            Constants.GROUP_FRAGMENT_STATUS = true;
            // Constants.IS_GROUPLIST_FRAG_VISIBLE becomes true in GetGroupsDetails.onPostExecute,
            // so this background load runs at most once per process while the list is empty.
            if (!Constants.IS_GROUPLIST_FRAG_VISIBLE && groupListItemsArrayList != null && groupListItemsArrayList.size() == 0) {
                new GetGroupsDetails().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            // A compulsory update found earlier is prompted again on every resume until the
            // installed version catches up.
            if (is_versionCheckApiCalledOnAppStart && is_force_update_available) {
                showForceUPdateDialog(messageUpdate);
            }

            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }

            // AddGroupActivity.scrollToTop is a static request flag read here; it is not reset in
            // this class.
            if (AddGroupActivity.scrollToTop) {
                recyclerViewGroupList.getLayoutManager().scrollToPosition(0);
            }

            // Falls back to a full database reload whenever nothing is listed yet.
            if (groupListItemsArrayList.size() == 0) {
                getFreshChtsFromDB();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by the version check when a compulsory newer version exists; onResume reads it.
     */
    private boolean is_force_update_available = false;
    private boolean is_skippable_update = true;

    /**
     * Shows the compulsory update prompt. Only the positive button acts: it opens this package's
     * store listing. If no app can handle the link, the ActivityNotFoundException is swallowed and
     * nothing opens.
     */
    private void showForceUPdateDialog(String msg) {
        AlertDialogUtils.showAlertDialogUsingTwoButtondialogCancel(context, msg, context.getString(R.string.update_now), "", new AlertDialogUtils.Listener() {
            @Override
            public void onPositiveButtonClick(DialogInterface dialog) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    dialog.dismiss();
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                }
            }

            @Override
            public void onNegativeButtonClick(DialogInterface dialog) {
            }
        });
    }

    /**
     * Builds a new adapter over the given list and makes that list the live
     * groupListItemsArrayList, so later changes and notifications apply to what is on screen. The
     * adapter's callbacks cover locking, tapping a row during search, and search-more. A failure
     * leaves the previous adapter and list in place and records the error.
     */
    private void setGroupListAdapter(final List<GroupListItems> groupsListItems) {

        try {
            groupListAdapter = new GroupListAdapter(context, groupsListItems, new GroupListAdapter.ClickListner() {
                @Override
                public void groupLockOrUnlock(String[] groupPasswordLockArray, int selectedItem, GroupListItems items) {
                    // An empty pref_group_password means no password has been set. In that case
                    // only the group's id, name and picture go to the password screen; otherwise
                    // the existing password is sent as well.
                    String groupPasswordPrevious = userPreferences.getString("pref_group_password", "");
                    Intent setPageintent = new Intent(context, GroupPasswordActivity.class);
                    // The chosen menu label decides the mode: the lock label opens the password
                    // screen to lock, and any other label opens it to remove the lock.
                    if (groupPasswordLockArray[selectedItem].equals(context.getString(R.string.lock_chat))) {
                        if (groupPasswordPrevious.equals("")) {
                            setPageintent.putExtra(Constants.GROUP_ID, items.getGroupId());
                            setPageintent.putExtra(Constants.GROUP_NAME, items.getGroupName());
                            setPageintent.putExtra(Constants.GROUP_PIC, items.getGroupPic());
                        } else {
                            setPageintent.putExtra(Constants.GROUP_ID, items.getGroupId());
                            setPageintent.putExtra(Constants.GROUP_NAME, items.getGroupName());
                            setPageintent.putExtra(Constants.GROUP_PIC, items.getGroupPic());
                            setPageintent.putExtra(Constants.EXISTING_GROUP_PASSWORD, groupPasswordPrevious);
                        }
                    } else {
                        setPageintent.putExtra(Constants.GROUP_ID, items.getGroupId());
                        setPageintent.putExtra(Constants.GROUP_NAME, items.getGroupName());
                        setPageintent.putExtra(Constants.GROUP_PIC, items.getGroupPic());
                        setPageintent.putExtra(Constants.GROUP_PASSWORD_REMOVE, true);
                        setPageintent.putExtra(Constants.EXISTING_GROUP_PASSWORD, groupPasswordPrevious);
                    }

                    // The result returns through onActivityResult with the group_lock_status and
                    // groupId extras.
                    startActivityForResult(setPageintent, getResources().getInteger(R.integer.group_lock_unlock_code));
                }

                @Override
                public void viewClickListner(int position) {
                    // A tapped search result is saved to the database together with its latest
                    // chat and recorded in presentGroups, so later events and pages treat it as
                    // already present. It is not added to the visible list here.
                    if (isSearchBarActive) {
                        try {
                            List<GroupListItems> temp = new ArrayList<>();
                            temp.add(groupsListItems.get(position));
                            List<ChatListItems> chatTemp = new ArrayList<>();
                            chatTemp.add(groupsListItems.get(position).getLatestChatForGroup());
                            databaseHandler.createGroups(temp, myUserId);
                            databaseHandler.addNewChats(chatTemp, true);
                            long groupId = groupsListItems.get(position).getGroupId();
                            long groupIdLocal = groupId > 0 ? groupId : groupId * -1;
                            if (!presentGroups.containsKey(groupIdLocal)) {
                                presentGroups.put(groupIdLocal, groupId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void searchMOreButtonClicked() {
                    showPaginationBottomLoader(true);
                    searchMyGroups(searchedKeyword);
                }
            });
            recyclerViewGroupList.setAdapter(groupListAdapter);
            // Assigned after binding, so the field and the adapter share one list object.
            groupListItemsArrayList = groupsListItems;
            showRecyclerView(groupsListItems.size() > 0);
        } catch (Exception ex) {
            ex.printStackTrace();
            CommonUtils.setErrorMessage(ex.toString());
        }
    }

    /**
     * Applies the lock result from the password screen to the listed rows. If the screen returns
     * without data, getStringExtra throws, and the catch only logs, so no row changes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == getResources().getInteger(R.integer.group_lock_unlock_code)) {
                changeLockStatusOfGroups(data.getStringExtra("group_lock_status"), data.getLongExtra("groupId", 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With groupId 0 every row is marked unlocked; unlockAll uses this. Otherwise only the
     * matching row changes: "lock" sets it protected and "unlock" clears it, and any other status
     * leaves it unchanged. The list is re-sorted and redrawn in every case.
     */
    private void changeLockStatusOfGroups(String groupLockUnlockStatus, long groupId) {
        for (GroupListItems g : groupListItemsArrayList) {
            if (groupId == 0) {
                groupListItemsArrayList.get(groupListItemsArrayList.indexOf(g)).setGroupPasswordProtected(false);
            } else if (g.getGroupId() == groupId) {
                if (groupLockUnlockStatus.equals("lock")) {
                    groupListItemsArrayList.get(groupListItemsArrayList.indexOf(g)).setGroupPasswordProtected(true);
                    break;
                } else if (groupLockUnlockStatus.equals("unlock")) {
                    groupListItemsArrayList.get(groupListItemsArrayList.indexOf(g)).setGroupPasswordProtected(false);
                    break;
                }
            }
        }
        notifyGroupListAdapter();
    }

    /**
     * Marks the tab as paused and saves the scroll position so it can be restored later.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            Constants.GROUP_FRAGMENT_STATUS = false;
            state = recyclerViewGroupList.getLayoutManager().onSaveInstanceState();
        } catch (Exception e) {
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Registers mMessageReceiver for every list-changing action. It stays registered after onStop
     * and is removed in onDestroy.
     */
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("newChat");
        filter.addAction("newGroupChat");
        filter.addAction("syncCompleted");
        filter.addAction("chatReceived");
        filter.addAction("chatRead");
        filter.addAction("groupCreated");
        filter.addAction("groupDeleted");
        filter.addAction(Constants.SHOW_GROUP_FEATURE_ON_CREATE);
        filter.addAction(Constants.ADDED_TO_GROUP_FIRST_TIME);
        filter.addAction("groupUpdated");
        filter.addAction("profileUpdated");
        filter.addAction("groupSubscribed");
        filter.addAction("groupUnSubscribed");
        filter.addAction("subscriberAdded");
        filter.addAction("subscriberRejected");
        filter.addAction("editorAdded");
        filter.addAction("editorApproved");
        filter.addAction("editorRejected");
        filter.addAction("editorRemoved");
        filter.addAction("birthdayRemainder");
        filter.addAction("taskStatusUpdate");
        filter.addAction("adminAdded");
        filter.addAction("profilePhotoVisibility");
        filter.addAction("clearChats");
        filter.addAction("unread_count");
        filter.addAction("UPDATE_GROUP_LIST_ON_CHAT_SENT");
        filter.addAction("UPDATE_LIST_FROM_BROADCAST_ON_CHAT_SENT");
        filter.addAction("invalidSync");
        filter.addAction("group_edit");
        filter.addAction("unlockAll");
        // The registration of an earlier start (kept while stopped) is replaced, not doubled.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Applies each in-app event to the list. Most events reload the affected group from the
     * database and then move, replace, insert or remove its row. Scroll position is saved before
     * and restored after. Any exception is recorded and the list stays as it was.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("mMessageReceiver", "mMessageReceiver");
            try {
                // The matching row is replaced in place and redrawn without re-sorting; a chat not
                // listed yet is added at the top.
                if (intent.getAction().equals("UPDATE_GROUP_LIST_ON_CHAT_SENT")) {
                    // The extra must be stored as a long; any other type makes this cast throw,
                    // and the outer catch handles it.
                    long chatMyGroupId = (long) intent.getExtras().get("chatMyGroupId");
                    GroupListItems groupListItems = databaseHandler.getGroupFromGroupId(chatMyGroupId);
                    if (null != groupListItems) {
                        boolean listed = false;
                        // There is no break, so every listed row with this id is replaced and
                        // redrawn.
                        for (GroupListItems g : groupListItemsArrayList) {
                            if (g.getGroupId() == groupListItems.getGroupId()) {
                                int position = groupListItemsArrayList.indexOf(g);
                                groupListItemsArrayList.set(position, groupListItems);
                                notifyAdapterOnParticularPosition(position);
                                listed = true;
                            }
                        }
                        // A chat sent in a conversation not listed yet goes through
                        // commonChatNotify, which adds it at the top.
                        if (!listed) {
                            ChatListItems chatObject = (ChatListItems) intent.getExtras().get("chat_object");
                            commonChatNotify(groupListItems, chatObject);
                        }
                    }
                } else {
                    // Actions that may change an existing row. groupCreated, invalidSync,
                    // profileUpdated and profilePhotoVisibility are handled in their own branches
                    // below.
                    if (intent.getAction().equals("newChat") || intent.getAction().equals("newGroupChat") ||
                            intent.getAction().equals("syncCompleted") || intent.getAction().equals("chatReceived") ||
                            intent.getAction().equals("chatRead") || intent.getAction().equals("groupDeleted") ||
                            intent.getAction().equals("groupUpdated") || intent.getAction().equals("groupSubscribed") ||
                            intent.getAction().equals("groupUnSubscribed") || intent.getAction().equals("subscriberAdded") ||
                            intent.getAction().equals("subscriberRejected") || intent.getAction().equals("adminAdded") ||
                            intent.getAction().equals("editorRemoved") || intent.getAction().equals("editorApproved")
                            || intent.getAction().equals("editorRejected") || intent.getAction().equals("editorAdded")
                            || intent.getAction().equals("clearChats") || intent.getAction().equals("unread_count")
                            || intent.getAction().equals("UPDATE_LIST_FROM_BROADCAST_ON_CHAT_SENT") || intent.getAction().equals("group_edit") || intent.getAction().equals(Constants.SHOW_GROUP_FEATURE_ON_CREATE) || intent.getAction().equals(Constants.SHOW_GROUP_FEATURE_ON_CREATE) || intent.getAction().equals("unlockAll")) {

                        // Captured before any change so the restore after the switch keeps the
                        // user's place.
                        state = recyclerViewGroupList.getLayoutManager().onSaveInstanceState();

                        // Passing status "unlockAll" with id 0 clears the lock flag on every
                        // listed row.
                        if (intent.getAction().equals("unlockAll")) {
                            changeLockStatusOfGroups("unlockAll", 0);
                        }

                        // These actions need extras naming the group or chat; without extras they
                        // skip this block and only reach the later branches.
                        if ((intent.getAction().equals("newChat") || (intent.getAction().equals("newGroupChat") ||
                                intent.getAction().equals("editorApproved")) || intent.getAction().equals("subscriberAdded") ||
                                intent.getAction().equals("groupDeleted") || intent.getAction().equals("groupUpdated") || intent
                                .getAction().equals("subscriberAdded") ||
                                intent.getAction().equals("groupSubscribed") || intent.getAction().equals("groupUnSubscribed") || intent.getAction().equals("subscriberRejected") || intent.getAction().equals("adminAdded") || intent.getAction().equals("editorRemoved") || intent.getAction().equals("editorApproved") || intent.getAction().equals("editorRejected") || intent.getAction().equals("editorAdded") || intent.getAction().equals("chatReceived") || intent.getAction().equals("chatRead") ||
                                intent.getAction().equals("group_edit") || intent.getAction().equals("UPDATE_LIST_FROM_BROADCAST_ON_CHAT_SENT")) && (intent.getExtras() != null
                        )) {
                            ChatListItems chatListItems = null;
                            long myGroupId;

                            // The extra is a list of ids as strings. Each one found in the
                            // database is announced with groupSubscribed_ChangeView, given its
                            // latest chat and put at the top if not listed. Ids that are not
                            // numbers throw and end the handling of this event.
                            if (intent.getAction().equals("groupSubscribed")) {
                                Bundle b = intent.getExtras();
                                if (b != null) {
                                    ArrayList<String> groupIdsList = b.getStringArrayList("chatMyGroupId");
                                    Log.i("sppp", groupIdsList.toString());
                                    if (groupIdsList != null) {
                                        for (String g : groupIdsList) {
                                            myGroupId = Long.parseLong(g);
                                            chatListItems = databaseHandler.getLatestChatForGroup(myGroupId);
                                            GroupListItems groupData = databaseHandler.getGroupFromGroupId(myGroupId);
                                            if (groupData != null) {
                                                sendBroadcastMessage("groupSubscribed_ChangeView", myGroupId);
                                                groupData.setLatestChatForGroup(chatListItems);
                                                checkIfGroupPresetInGroupList(0, myGroupId, groupData);
                                            }
                                        }
                                    }
                                    // The unsorted redraw keeps the new subscriptions at the top.
                                    // Clearing the id list and GroupTrendingAdapter.groupIdMap
                                    // leaves neither holding this batch.
                                    if (groupIdsList.size() > 0) {
                                        notifyGroupListAdapterWithoutSort();
                                        groupIdsList.clear();
                                        GroupTrendingAdapter.groupIdMap.clear();
                                    }
                                }
                            } else {
                                // A chat_object extra supplies both the chat and its group.
                                // Without it, the chatMyGroupId extra names the group and the
                                // latest stored chat is used.
                                chatListItems = (ChatListItems) intent.getExtras().get("chat_object");
                                if (chatListItems != null) {
                                    myGroupId = chatListItems.getChatMyGroupId();
                                } else {
                                    myGroupId = (long) intent.getExtras().get("chatMyGroupId");
                                    chatListItems = databaseHandler.getLatestChatForGroup(myGroupId);
                                }
                                if (intent.getAction().equals("UPDATE_LIST_FROM_BROADCAST_ON_CHAT_SENT")) {
                                    GroupListItems groupData = databaseHandler.getGroupFromGroupId(myGroupId);
                                    // Skips the conversation whose id is the user's own id
                                    // negated. For example, with user 7 the row -7 is ignored.
                                    if (groupData != null && myUserId != myGroupId * -1)
                                        commonChatNotify(groupData, chatListItems);
                                } else if (intent.getAction().equals("chatReceived") || intent.getAction().equals("chatRead")) {
                                    // CHAT_ID holds comma-separated ids, and the largest is used.
                                    // For example, "12, 40,31" gives 40. An empty or non-numeric
                                    // entry makes parseLong throw, which the outer catch absorbs.
                                    String chatIds = intent.getExtras().getString(Constants.CHAT_ID);
                                    String[] arrlist = chatIds.split(",");
                                    long chatId = 0;
                                    for (int i = 0; i < arrlist.length; i++) {
                                        long curentValue = Long.parseLong(arrlist[i].trim());
                                        if (curentValue > chatId)
                                            chatId = curentValue;
                                    }
                                    // The chat and group lookups only confirm that both still
                                    // exist; commonChatReadReceivedNotify reloads the row's latest
                                    // chat on its own.
                                    ChatListItems chatList = databaseHandler.getChatFromChatId(chatId, myGroupId);
                                    GroupListItems groupList = databaseHandler.getGroupFromGroupId(myGroupId);
                                    if (groupList != null && myUserId != myGroupId * -1 && chatList != null) {
                                        commonChatReadReceivedNotify(myGroupId, "chatReceivedAndRead");
                                    }
                                } else if (intent.getAction().equals("group_edit")) {
                                    // An edited group is reloaded from the database and moved to
                                    // the top with its stored details.
                                    GroupListItems groupListItems = databaseHandler.getGroupFromGroupId(myGroupId);
                                    commonChatNotify(groupListItems, chatListItems);
                                } else if (intent.getAction().equals("editorApproved")) {
                                    // The listed row is replaced by a fresh database copy carrying
                                    // its latest stored chat. The list is redrawn only if a row
                                    // matched.
                                    GroupListItems groupListItems = databaseHandler.getGroupFromGroupId(myGroupId);
                                    GroupListItems groupData = null;
                                    for (GroupListItems g : groupListItemsArrayList) {
                                        if (groupListItems.getGroupId() == g.getGroupId()) {
                                            groupData = databaseHandler.getGroupFromGroupId(groupListItems.getGroupId());
                                            try {
                                                ChatListItems chatList = databaseHandler.getLatestChatForGroup(groupListItems.getGroupId());
                                                if (null != chatList) {
                                                    groupData.setLatestChatForGroup(chatList);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            groupListItemsArrayList.set(groupListItemsArrayList.indexOf(g), groupData);
                                            break;
                                        }
                                    }
                                    if (groupData != null) {
                                        try {
                                            notifyGroupListAdapter();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else if (intent.getAction().equals("newChat") ||
                                        intent.getAction().equals("newGroupChat")) {
                                    // A new chat reloads its group from the database and moves it
                                    // to the top through commonChatNotify.
                                    GroupListItems groupListItems = databaseHandler.getGroupFromGroupId(myGroupId);
                                    commonChatNotify(groupListItems, chatListItems);
                                } else {
                                    // Remaining actions, such as groupDeleted, groupUpdated or
                                    // subscriberAdded. A group still in the database is moved only
                                    // when the event's chat is the newest one recorded.
                                    GroupListItems updatedGroupListItemsArrayListObject = databaseHandler.getGroupFromGroupId(myGroupId);
                                    if (myUserId != -1 * myGroupId) {
                                        if (updatedGroupListItemsArrayListObject != null) {
                                            long lastInsertedId;
                                            // Positive ids are groups and negative ids are
                                            // one-to-one chats, so each reads its own latest-id
                                            // preference.
                                            if (myGroupId > 0)
                                                lastInsertedId = CommonUtils.getLatestGroupChatId(userPreferences);
                                            else lastInsertedId = CommonUtils.getLatestP2PChatId(userPreferences);
                                            if (chatListItems != null) {
                                                // For example, with 900 recorded as the latest group
                                                // chat id, an event carrying chat 899 changes
                                                // nothing.
                                                if (lastInsertedId == chatListItems.getChatId())
                                                    commonChatNotify(updatedGroupListItemsArrayListObject, chatListItems);
                                            }
                                        } else if (intent.getAction().equals("groupDeleted") || intent.getAction().equals("groupUnSubscribed")) {
                                            // When the group is gone from the database after a
                                            // delete or unsubscribe, its row is removed and its
                                            // presence entry dropped. The break follows the
                                            // removal, so the loop does not advance past it.
                                            for (GroupListItems g : groupListItemsArrayList) {
                                                if (myGroupId == g.getGroupId()) {
                                                    groupListItemsArrayList.remove(g);
                                                    if (presentGroups.containsKey(g.getGroupId())) {
                                                        presentGroups.remove(g.getGroupId());
                                                    }
                                                    notifyGroupListAdapter();
                                                    break;
                                                }
                                            }
                                        }
                                        // Every action that reaches this branch re-sorts and
                                        // redraws, whether or not a row changed.
                                        notifyGroupListAdapter();
                                    }
                                }
                            }
                        }

                        // Put back after all list changes above, so the viewport stays where it
                        // was before the event.
                        if (state != null) {
                            recyclerViewGroupList.getLayoutManager().onRestoreInstanceState(state);
                        }

                        // Both actions carry the group id under GROUP_ID. clearChats resets the
                        // row's latest chat and time. unread_count zeroes the row's count and
                        // persists it.
                        if (intent.getAction().equals("clearChats") || intent.getAction().equals("unread_count")) {
                            long groupId = (long) intent.getExtras().get(Constants.GROUP_ID);
                            if (intent.getAction().equals("clearChats")) {
                                commonChatReadReceivedNotify(groupId, "clearChats");
                            } else {
                                // When the SHOW_GROUP_FEATURE_ON_CREATE flag is set, the stored
                                // unread count is also removed, and remove_unread_count is
                                // broadcast so other listeners clear theirs.
                                if (intent.getExtras().getBoolean(Constants.SHOW_GROUP_FEATURE_ON_CREATE)) {
                                    databaseHandler.removeUnreadCount(groupId);
                                    Intent removeUnreadIntent = new Intent("remove_unread_count");
                                    removeUnreadIntent.putExtra(Constants.GROUP_ID, groupId);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(removeUnreadIntent);
                                }
                                commonChatReadReceivedNotify(groupId, "unread_count");
                            }
                        }

                        // After a background sync the title is reset and UpdateDbForUnseenAndChat
                        // merges stored latest chats and unread counts into the rows.
                        if (intent.getAction().equals("syncCompleted")) {
                            if ((AppCompatActivity) getActivity() != null)
                                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.app_name_toolbar));
                            new UpdateDbForUnseenAndChat().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else if (intent.getAction().equals("newGroupRequest") || intent.getAction().equals("groupSubscribed") || intent.getAction().equals("editorApproved") || intent.getAction().equals("adminApproved") || intent.getAction().equals("editorRequest") || intent.getAction().equals("subscriberAdded")
                                || intent.getAction().equals("editorAdded") || intent.getAction().equals("groupUpdated") || intent.getAction().equals("groupApproved") || intent.getAction().equals("groupRejected") || intent.getAction().equals("generalPromotion") || intent.getAction().equals("editorRejected") || intent.getAction().equals("editorRemoved") || intent.getAction().equals("groupChatSpam")) {
                            // Rebinds a new adapter over the current list so every row is drawn
                            // again after a membership or role change.
                            try {
                                setGroupListAdapter(groupListItemsArrayList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (intent.getAction().equals("invalidSync")) {
                        // Handles a failed sync: the title and refresh indicator are reset, the
                        // rows are redrawn, and the version check runs if it has not run yet and a
                        // connection exists.
                        if ((AppCompatActivity) getActivity() != null)
                            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.app_name_toolbar));
                        notifyGroupListAdapter();

                        if (swipeRefreshLayout.isRefreshing())
                            swipeRefreshLayout.setRefreshing(false);

                        if (CommonUtils.isConnectionAvailable(context) && !is_versionCheckApiCalledOnAppStart) {
                            is_versionCheckApiCalledOnAppStart = true;
                            checkForVersionUpdate();
                        }
                    } else if (intent.getAction().equals("groupCreated")) {
                        // A newly created group is loaded from the database and inserted at the
                        // top unless already listed; the unsorted redraw keeps it there.
                        long groupId = (long) intent.getExtras().get("chatMyGroupId");
                        GroupListItems groupListItems = databaseHandler.getGroupFromGroupId(groupId);
                        checkIfGroupPresetInGroupList(0, groupId, groupListItems);
                        notifyGroupListAdapterWithoutSort();
                    } else if (intent.getAction().equals(Constants.ADDED_TO_GROUP_FIRST_TIME)) {
                    } else if (intent.getAction().equals("profileUpdated")) {
                        Log.d("Profle", "profile");
                        long updatedUserId;
                        GroupListItems groupData;
                        if (intent.getExtras() != null) {
                            // Looks up the database row whose id equals updatedUserId and, if that
                            // id is listed, replaces the row and redraws it in place.
                            updatedUserId = (long) intent.getExtras().get("updatedUserId");
                            groupData = databaseHandler.getGroupFromGroupId(updatedUserId);
                            if (groupData != null) {
                                for (GroupListItems g : groupListItemsArrayList) {
                                    if (g.getGroupId() == groupData.getGroupId()) {
                                        int position = groupListItemsArrayList.indexOf(g);
                                        groupListItemsArrayList.set(position, groupData);
                                        notifyAdapterOnParticularPosition(position);
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (intent.getAction().equals("profilePhotoVisibility")) {
                        // Only shows a short toast; the list is not changed.
                        Toast.makeText(context, "Profile", Toast.LENGTH_SHORT).show();
                        Log.d("Profle", "profile");
                    }
                }
            } catch (Exception e) {
                // Any failure in handling one event is logged and recorded, and the list keeps its
                // state from before the failing step.
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }
    };

    /**
     * Sends a local broadcast of the given action with the id under the "groupId" extra.
     */
    private void sendBroadcastMessage(String action, long myGroupId) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action).putExtra("groupId", myGroupId));
    }

    /**
     * Keeps the host activity for the isFinishing checks made before paging and before the
     * first-login hints.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Pull-to-refresh stops the spinner at once. When not searching and online, it reloads every
     * row from the local database; it starts no server request.
     */
    @Override
    public void onRefresh() {
        if (!isSearchBarActive) {
            if (CommonUtils.isConnectionAvailable(context)) {
                swipeRefreshLayout.setRefreshing(false);
                getFreshChtsFromDB();
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Sends a system broadcast with the pull-to-refresh action, marked as not a re-login and
     * carrying whether the group list fetch has run.
     */
    private void callChatFetchService(boolean isReLogin, boolean isGroupListFetchApiCalled) {
        Intent restoreChatDataServiceIntent = new Intent("com.app.selmeren.action.PULL_TO_REFRESH");
        restoreChatDataServiceIntent.putExtra(Constants.IS_RE_LOGIN, isReLogin);
        restoreChatDataServiceIntent.putExtra(Constants.IS_GROUPLIST_FETCHED, isGroupListFetchApiCalled);
        context.sendBroadcast(restoreChatDataServiceIntent);
    }

    /**
     * The empty-state text is hidden in search mode even when no rows show, because the search
     * layouts report empty results instead.
     */
    private void showRecyclerView(boolean isVisible) {
        if (isVisible) {
            txtEmptyView.setVisibility(View.GONE);
            recyclerViewGroupList.setVisibility(View.VISIBLE);
        } else {
            txtEmptyView.setVisibility(View.VISIBLE);
            recyclerViewGroupList.setVisibility(View.GONE);
        }

        if (isSearchBarActive) {
            txtEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Enters search mode. The keyword and result flag are reset and the bottom loader hidden; the
     * list itself is changed only by filterChatsList.
     */
    public void searchBarClicked() {
        isSearchBarActive = true;
        searchMoreResultFound = false;
        searchedKeyword = "";
        showPaginationBottomLoader(false);
        txtEmptyView.setVisibility(View.GONE);
    }

    /**
     * Builds the search list from two database searches. Local matches plus one blank separator
     * are sorted together, then the second-search rows and another blank are appended. For
     * example, 0 local matches and 3 other rows first show the no-result layout, which is then
     * hidden again because the list is not empty. A null first result changes nothing. Empty input
     * reloads the full list, but only in search mode.
     */
    public void filterChatsList(String userInput, boolean isSearchMoreClicked) {
        searchMoreResultFound = false;
        if (!TextUtils.isEmpty(userInput)) {
            searchedKeyword = userInput;
            List<GroupListItems> filteredList = databaseHandler.searchFilteredList(searchedKeyword);
            searchedFilteredList = databaseHandler.searchedFilteredList(searchedKeyword);
            if (filteredList != null) {
                previousSearchResult = filteredList;
                if (previousSearchResult.size() <= 0) {
                    noLocalSearchResultFound();
                } else {
                    // The blank entry separates local matches from what follows. restoreGroupList
                    // later removes entries whose id is 0.
                    previousSearchResult.add(new GroupListItems());
                    hideNoResultFoundLayout();
                }
                Collections.sort(previousSearchResult, ascendComparator);
                previousSearchResult.addAll(searchedFilteredList);
                if (searchedFilteredList.size() > 0)
                    previousSearchResult.add(new GroupListItems());
                if (previousSearchResult.size() > 0)
                    hideNoResultFoundLayout();
                setGroupListAdapter(previousSearchResult);
            }
        } else {
            // Clearing the search box restores the full database list; outside search mode nothing
            // happens.
            if (isSearchBarActive)
                getFreshChtsFromDB();
        }
    }

    /**
     * Resets the keyword and the shared page counter, reads every group from offset 0, sorts
     * newest first and rebinds the adapter. The toolbar title is reset as well.
     */
    public void getFreshChtsFromDB() {
        searchedKeyword = "";
        Constants.PAGE_NO = 0;
        groupListItemsArrayList = databaseHandler.getAllGroups("", 0);
        Collections.sort(groupListItemsArrayList, ascendComparator);
        setGroupListAdapter(groupListItemsArrayList);
        hideNoResultFoundLayout();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name_toolbar);
    }

    /**
     * Hides both the bottom loader and the no-result layout.
     */
    private void hideNoResultFoundLayout() {
        showPaginationBottomLoader(false);
        layoutNoSearchResultFound.setVisibility(View.GONE);
    }

    /**
     * Shows the no-result text for the current keyword and the search-more button, which sends the
     * keyword to the server.
     */
    private void noLocalSearchResultFound() {
        showPaginationBottomLoader(false);
        layoutNoSearchResultFound.setVisibility(View.VISIBLE);
        btnSearchMore.setVisibility(View.VISIBLE);
        txtNoResult.setVisibility(View.VISIBLE);
        txtNoResult.setText(String.format(getString(R.string.no_search_result_found), searchedKeyword));
    }

    /**
     * Leaves search mode and re-sorts and redraws whatever list is bound. The no-result layout
     * stays visible while a page load is running, since hiding it also hides the pagination
     * loader.
     */
    public void closeSearch() {
        searchMoreResultFound = false;
        searchedKeyword = "";
        isSearchBarActive = false;
        if (!isPageLoadingInProgress)
            hideNoResultFoundLayout();
        txtEmptyView.setVisibility(View.GONE);
        notifyGroupListAdapter();
    }

    /**
     * Sends the keyword and user id, encrypted, to the group search endpoint. A response with
     * groups or users is merged into the search results by restoreGroupList. Exceptions in the
     * success handler are swallowed. Each failure hides the dialog and loader and shows a toast.
     * Offline, no request is sent.
     */
    private void searchMyGroups(String searchedKeyword) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userID", myUserId);
            jsonObject.put("searchText", searchedKeyword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (CommonUtils.isConnectionAvailable(context)) {
            String encryptedData = null;
            try {
                encryptedData = Encryption.encrypt(jsonObject.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            WebServices.callPostAPI(context, Constants.SEARCH_MY_GROUP, Encryption.getDataInKeyValuPair(encryptedData),
                    false, new WebServiceResponseListener() {
                        @Override
                        public void onSuccessResponse(JSONObject jsonObject) {
                            try {
                                if (jsonObject != null) {
                                    if (jsonObject.has("groups") || jsonObject.has("users")) {
                                        restoreGroupList(jsonObject, "notFromReceiver", true);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailResponseError(JSONObject jsonObject) {
                            CustomProgressDialog.hideCustomProgressDialog(progressDialog);
                            CommonUtils.showToast(context, getString(R.string.somethingWentWrong));
                            showPaginationBottomLoader(false);
                        }

                        @Override
                        public void onVolleyError(VolleyError volleyError) {
                            CustomProgressDialog.hideCustomProgressDialog(progressDialog);
                            CommonUtils.showToast(context, getString(R.string.somethingWentWrong));
                            showPaginationBottomLoader(false);
                        }

                        @Override
                        public void onNetworkError(String message) {
                            CustomProgressDialog.hideCustomProgressDialog(progressDialog);
                            CommonUtils.showToast(context, getString(R.string.somethingWentWrong));
                            showPaginationBottomLoader(false);
                        }
                    });
        }
    }

    /**
     * Reads device contacts on a background thread, but only while isContactSyncedFirstTime is
     * true, which fills deviceContactsListlocal and localcontats. Otherwise, or on any exception,
     * an empty result is returned. Either way the first fetchData runs on the main thread
     * afterwards.
     */
    private void fetchContactsAndDisplay() {
        new AsyncTask<Void, Void, UniqueDeviceContacts>() {
            @Override
            protected UniqueDeviceContacts doInBackground(Void... params) {
                UniqueDeviceContacts uniqueDeviceContacts = null;
                try {
                    if (isContactSyncedFirstTime) {
                        Logger.showLog(TAG, "getAllContactsFromDevice(): START -->" + System.currentTimeMillis());
                        uniqueDeviceContacts = PhoneUtils.getAllContactsFromDevice(context, mobileNo);
                        deviceContactsListlocal = uniqueDeviceContacts.getDeviceContactsArrayList();
                        localcontats = uniqueDeviceContacts.getLocalcontats();
                        Logger.showLog(TAG, "getAllContactsFromDevice(): END -->" + System.currentTimeMillis());
                        return uniqueDeviceContacts;
                    }
                } catch (Exception e) {
                }
                return new UniqueDeviceContacts();
            }

            @Override
            protected void onPostExecute(UniqueDeviceContacts uniqueDeviceContacts) {
                super.onPostExecute(uniqueDeviceContacts);
                fetchData("notFromReceiver", false);
            }
        }.execute();
    }

    /**
     * A grant of the contacts permission repeats the check, which now reads contacts and fetches.
     * A denial only shows the explanation dialog, so no server fetch starts from this path.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_READ_CONTACTS_REQUEST_CODE && permissions.length > 0 && grantResults.length > 0) {
            if (permissions[0].equals(Manifest.permission.READ_CONTACTS) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                fetchDataAfterPermissionChecked();
            } else {
                CommonUtils.showContactsPermissionDenielDialog(context);
            }
        }
    }

    /**
     * Fetches the next page only when online and not searching. In every other case the
     * page-loading flag is cleared so a later scroll can try again.
     */
    public void fetchData(String whichMethodCalling, boolean isLoaderIsInProgress) {
        isLoader = false;
        if (CommonUtils.isConnectionAvailable(context)) {
            if (!isSearchBarActive) {
                fetchUserGroupsWithPagination(whichMethodCalling, isLoaderIsInProgress);
            } else isPageLoadingInProgress = false;
        } else isPageLoadingInProgress = false;
    }

    /**
     * Requests page groups_page_number + 1 from the server, where the stored number counts pages
     * already saved. For example, after two pages the request asks for page 3 with size 100. Local
     * data or the chat-fetch broadcast is used instead when all pages are fetched, or when a later
     * page is asked for outside scrolling. The checks below are skipped while the host activity is
     * finishing.
     */
    private void fetchUserGroupsWithPagination(final String whichMethodCalling, boolean isLoaderIsInProgress) {
        Log.i("API DATABASE_VERSION__", String.valueOf(System.currentTimeMillis()));

        int currentPage = userPreferences.getInt("groups_page_number", 0);

        if (!activity.isFinishing()) {
            // A showing first-page dialog means a first-page request is already running, so this
            // call does nothing.
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }
            isPageLoadingInProgress = false;
            // First page: if every page was already fetched, a scroll-triggered call reads the
            // next rows from the database and any other call only sends the chat-fetch broadcast.
            // Otherwise the blocking dialog is shown for the first download.
            if (currentPage == 0) {
                hideNoResultFoundLayout();
                // Alpha 0 keeps the bottom loader invisible behind the first-page dialog, even
                // though it is made visible below.
                searchMoreLoader.setAlpha(0.0f);
                if (userPreferences.getBoolean("is_all_groups_fetched", false)) {
                    if (isLoaderIsInProgress) {
                        getNextChatsFromDB();
                    } else {
                        callChatFetchService(false, true);
                    }
                    return;
                } else {
                    progressDialog = CustomProgressDialog.showCustomProgressDialog(context, "Restoring data..\nPlease wait a moment");
                }
            } else {
                searchMoreLoader.setAlpha(1.0f);
                // Later pages are fetched only when the call comes from scrolling; other callers
                // only send the chat-fetch broadcast.
                if (!isLoaderIsInProgress) {
                    callChatFetchService(false, true);
                    return;
                }
                if (userPreferences.getBoolean("is_all_groups_fetched", false)) {
                    getNextChatsFromDB();
                    return;
                }
                isSearchApi = false;
            }
        }

        showPaginationBottomLoader(true);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userID", myUserId);
            jsonObject.put("firstLogin", "false");
            // The server pages start at 1, while the stored counter starts at 0.
            jsonObject.put("pageNumber", currentPage + 1);
            jsonObject.put("size", PAGE_SIZE);
            jsonObject.put("lastChatId", 0);
            jsonObject.put("lastGroupChatId", 0);
            // The newest group update time stored locally is sent as lastUpdatedTime; both chat
            // ids are always sent as 0.
            jsonObject.put("lastUpdatedTime", String.valueOf(databaseHandler.getLatestGroupUpdatedTime()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (CommonUtils.isConnectionAvailable(context)) {
            // Set before the request goes out, so the scroll listener cannot start another page
            // while this one is pending.
            isPageLoadingInProgress = true;
            hideSearchButton(true);
            String encryptedData = null;
            try {
                encryptedData = Encryption.encrypt(jsonObject.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            WebServices.callPostAPI(context, Constants.GROUP_GET_BY_USER_NEW_NEW,
                    Encryption.getDataInKeyValuPair(encryptedData), false, new WebServiceResponseListener() {
                        @Override
                        public void onSuccessResponse(JSONObject jsonObject) {
                            // On success the flags and dialog are cleared later, in
                            // restoreGroupList's onPostExecute, after the data is saved.
                            stopSwipRefreshingLoader();
                            restoreGroupList(jsonObject, whichMethodCalling, false);
                        }

                        @Override
                        public void onFailResponseError(JSONObject jsonObject) {
                            stopSwipRefreshingLoader();
                            // Every failure path clears the flag, dialog and loader, so the next
                            // scroll can retry the same page.
                            isPageLoadingInProgress = false;
                            CustomProgressDialog.hideCustomProgressDialog(progressDialog);
                            showPaginationBottomLoader(false);
                            hideSearchButton(false);
                        }

                        @Override
                        public void onVolleyError(VolleyError volleyError) {
                            stopSwipRefreshingLoader();
                            volleyError.printStackTrace();
                            isPageLoadingInProgress = false;
                            CustomProgressDialog.hideCustomProgressDialog(progressDialog);
                            showPaginationBottomLoader(false);
                            hideSearchButton(false);
                        }

                        @Override
                        public void onNetworkError(String message) {
                            stopSwipRefreshingLoader();
                            isPageLoadingInProgress = false;
                            CustomProgressDialog.hideCustomProgressDialog(progressDialog);
                            showPaginationBottomLoader(false);
                            hideSearchButton(false);
                        }
                    });
        } else isPageLoadingInProgress = false;
    }

    /**
     * The loader's visibility and the static isLoaderIsInProgress flag always change together.
     */
    private void showPaginationBottomLoader(boolean isLoaderIsInProgress) {
        searchMoreLoader.setVisibility(isLoaderIsInProgress ? View.VISIBLE : View.GONE);
        GroupsListFragment.isLoaderIsInProgress = isLoaderIsInProgress;
    }

    /**
     * Stops the pull-to-refresh spinner if it is running.
     */
    private void stopSwipRefreshingLoader() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Decodes a page or search response on a background thread, and onPostExecute then updates the
     * list. For a page, the groups, one-to-one conversations and their chats are built, merged,
     * given unread counts, stored in the database, and the page counter advances. An empty page
     * marks all groups fetched. A search response is merged into previousSearchResult and is not
     * stored.
     */
    @SuppressLint("StaticFieldLeak")
    private void restoreGroupList(final JSONObject jsonObject, final String whichMethodCalling, final boolean isFromSearcResult) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // A response from a receiver is not processed here; onPostExecute still runs
                    // and resets the flags and UI.
                    if (whichMethodCalling.equals("fromReceiver")) {
                        return null;
                    } else {
                        // Saved for subscribeToFirebase, which runs after this page is handled;
                        // when the key is absent, the value from the previous page is cleared.
                        if (jsonObject.has("groupIDs"))
                            groupIdsToSubscribeToFirebase = jsonObject.getJSONArray("groupIDs");
                        else
                            groupIdsToSubscribeToFirebase = null;

                        // The users, groups and groupChats arrays are required. Without them
                        // getJSONArray throws, the last catch hides the dialog, and nothing is
                        // stored.
                        List<User> userLocalArrayList = GsonUtils.getInstance().fromJson(jsonObject.getJSONArray("users").toString(),
                                new TypeToken<List<User>>() {
                                }.getType());
                        JSONArray groupJsonArray = jsonObject.getJSONArray("groups");

                        // Both arrays empty is the end-of-data signal.
                        if (userLocalArrayList.size() > 0 || groupJsonArray.length() > 0) {

                            // Maps a group id to its index in groupList so each chat finds its
                            // group without scanning.
                            HashMap<Long, Integer> groupListItemsHashMap = new HashMap<>();
                            HashMap<Long, Integer> userChatListItemsHashMap = new HashMap<>();
                            HashMap<Long, ChatListItems> userLatestChatListItemsHashMap = new HashMap<>();
                            HashMap<Long, String> groupNamesHashMap = new HashMap<>();

                            List<GroupListItems> mergedGroupsAndUserList = new ArrayList<>();
                            List<GroupListItems> groupList = new ArrayList<>();
                            List<GroupListItems> userGroupListItems = new ArrayList<>();
                            List<ChatListItems> groupLatestChatListItemsForGroup = new ArrayList<>();
                            List<ChatListItems> userLatestChatListItems = new ArrayList<>();
                            List<ChatListItems> userChatItems = new ArrayList<>();
                            List<ChatListItems> dataSaveItems = new ArrayList<>();

                            for (int i = 0; i < groupJsonArray.length(); i++) {
                                int relationType = 0;
                                // Admin, Editor and Subscriber, compared ignoring case, map to the
                                // enum ordinals; any other role keeps 0.
                                String roleValue = groupJsonArray.getJSONObject(i).getString("myRole");

                                if (roleValue.equalsIgnoreCase("Admin")) {
                                    relationType = Constants.USER_GROUP_RELATION.ADMIN.ordinal(); //admin
                                } else if (roleValue.equalsIgnoreCase("Editor")) {
                                    relationType = Constants.USER_GROUP_RELATION.EDITOR.ordinal(); //editor
                                } else if (roleValue.equalsIgnoreCase("Subscriber")) {
                                    relationType = Constants.USER_GROUP_RELATION.SUBSCRIBER.ordinal(); //subscriber
                                }

                                GroupListItems items = new GroupListItems();
                                items.setGroupCreateTime(groupJsonArray.getJSONObject(i).getString("groupCreateTime"));
                                items.setGroupCreatorId(groupJsonArray.getJSONObject(i).getLong("creatorUserID"));
                                items.setGroupIsApproved(groupJsonArray.getJSONObject(i).getBoolean("approval"));
                                items.setGroupId(groupJsonArray.getJSONObject(i).getLong("groupID"));
                                items.setGroupDesc(groupJsonArray.getJSONObject(i).getString("description"));
                                items.setGroupIsPrivate(groupJsonArray.getJSONObject(i).getBoolean("privateGroup"));
                                items.setGroupPic(groupJsonArray.getJSONObject(i).getString("pic"));
                                items.setGroupTotalMembers(groupJsonArray.getJSONObject(i).getInt("totalMembers"));
                                items.setGroupUniqueName(groupJsonArray.getJSONObject(i).getString("uniqueName"));
                                items.setGroupName(groupJsonArray.getJSONObject(i).getString("name"));
                                items.setMyGroupRelation(relationType);

                                groupListItemsHashMap.put(items.getGroupId(), i);
                                groupList.add(items);

                                // During the first sync the ids are recorded now, and the rows
                                // themselves are appended to the live list further down.
                                if (__IS_SYNC_FIRST_TIME) {
                                    long groupId = items.getGroupId();
                                    long groupIdLocal = groupId > 0 ? groupId : groupId * -1;
                                    presentGroups.put(groupIdLocal, groupId);
                                }
                            }

                            JSONArray groupChatJsonArray = jsonObject.getJSONArray("groupChats");

                            // A chat that fails to build returns null and is skipped. Chats for
                            // groups not in this page are neither attached nor stored.
                            for (int i = 0; i < groupChatJsonArray.length(); i++) {
                                try {
                                    ChatListItems groupChatListItems = buildChatObjectFromGroupChat(groupChatJsonArray.getJSONObject(i));
                                    if (groupChatListItems != null) {
                                        long chatMyGroupId = groupChatListItems.getChatMyGroupId();
                                        if (groupListItemsHashMap.containsKey(chatMyGroupId)) {
                                            ChatListItems oldChatObj = groupList.get(groupListItemsHashMap.get(chatMyGroupId)).getLatestChatForGroup();
                                            if (oldChatObj != null) {
                                                // Only a chat with a higher id replaces the group's
                                                // latest chat. For example, with chat 50 attached,
                                                // chat 48 leaves 50 and the 50's time in place.
                                                if (oldChatObj.getChatId() < groupChatListItems.getChatId()) {
                                                    groupList.get(groupListItemsHashMap.get(chatMyGroupId)).setLatestMessageTime(groupChatListItems.getChatCreateTime());
                                                    groupList.get(groupListItemsHashMap.get(chatMyGroupId)).setLatestChatForGroup(groupChatListItems);
                                                }
                                            } else {
                                                groupList.get(groupListItemsHashMap.get(chatMyGroupId)).setLatestMessageTime(groupChatListItems.getChatCreateTime());
                                                groupList.get(groupListItemsHashMap.get(chatMyGroupId)).setLatestChatForGroup(groupChatListItems);
                                            }
                                            // Every chat of a listed group is stored, not only the
                                            // latest.
                                            groupLatestChatListItemsForGroup.add(groupChatListItems);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (userLocalArrayList.size() > 0) {
                                JSONArray userChatListObject = jsonObject.getJSONArray("userChats");
                                // Position of the next conversation in userLatestChatListItems
                                int userChatIndex = 0;

                                for (int i = 0; i < userChatListObject.length(); i++) {
                                    ChatListItems userChatListItems = buildChatObjectFromChat(userChatListObject.getJSONObject(i));
                                    if (userChatListItems != null) {
                                        long chatMyGroupId = userChatListItems.getChatMyGroupId();
                                        // Keeps the newest chat per conversation both in the map
                                        // and in the list slot recorded for it. For example, chats
                                        // 10 then 15 for conversation -42 leave 15 in slot 0.
                                        if (userLatestChatListItemsHashMap.containsKey(chatMyGroupId)) {
                                            ChatListItems oldChatObj = userLatestChatListItemsHashMap.get(chatMyGroupId);
                                            if (oldChatObj != null) {
                                                if (oldChatObj.getChatId() < userChatListItems.getChatId()) {
                                                    userLatestChatListItemsHashMap.put(chatMyGroupId, userChatListItems);
                                                    userLatestChatListItems.set(userChatListItemsHashMap.get(chatMyGroupId), userChatListItems);
                                                }
                                            }
                                        } else {
                                            // The first chat of a conversation takes the next free
                                            // slot, and the slot index is remembered for later
                                            // replacements.
                                            userLatestChatListItemsHashMap.put(chatMyGroupId, userChatListItems);
                                            userChatListItemsHashMap.put(chatMyGroupId, userChatIndex);
                                            userLatestChatListItems.add(userChatIndex, userChatListItems);

                                            if (__IS_SYNC_FIRST_TIME) {
                                                long groupId = chatMyGroupId > 0 ? chatMyGroupId : chatMyGroupId * -1;
                                                presentGroups.put(groupId, chatMyGroupId);
                                            }
                                            userChatIndex++;
                                        }
                                        // Every built chat is stored, including older chats of the
                                        // same conversation.
                                        userChatItems.add(userChatListItems);
                                    }
                                }
                            }

                            for (User userLocal : userLocalArrayList) {
                                String name = "";
                                Log.i("Name_Name_Name", userLocal.getName());
                                // When contacts were not read in this run, the name saved in the
                                // local database wins. When they were, the device contact name
                                // matched by phone number is used. Either way the server name is
                                // the fallback, including on any exception.
                                if (!isContactSyncedFirstTime) {
                                    try {
                                        UserLocal localUser = databaseHandler.getUserById(userLocal.getUserID());
                                        if (null != localUser) {
                                            name = localUser.getName();
                                        } else {
                                            name = userLocal.getName();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        name = userLocal.getName();
                                    }
                                } else {
                                    try {
                                        if (localcontats.containsKey(userLocal.getPhone())) {
                                            name = localcontats.get(userLocal.getPhone());
                                        } else name = userLocal.getName();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        name = userLocal.getName();
                                    }
                                }

                                // A one-to-one row's id is the other user's id negated. For
                                // example, user 42 becomes -42, the same id
                                // buildChatObjectFromChat gives that conversation's chats.
                                long groupId = userLocal.getUserID() * -1;
                                groupNamesHashMap.put(groupId, name);

                                GroupListItems userGroupListObject = new GroupListItems();
                                userGroupListObject.setGroupId(groupId);
                                userGroupListObject.setGroupName(name);
                                userGroupListObject.setGroupPic(userLocal.getPic());
                                userGroupListObject.setGroupUpdateTime(userLocal.getUserUpdateTime());
                                // A conversation with chats gets its newest chat and time, and
                                // that chat's sender name is set to the resolved display name.
                                if (userLatestChatListItemsHashMap.containsKey(groupId)) {
                                    userGroupListObject.setLatestChatForGroup(userLatestChatListItemsHashMap.get(groupId));
                                    userGroupListObject.setLatestMessageTime(userLatestChatListItemsHashMap.get(groupId).getChatCreateTime());
                                    if (userChatListItemsHashMap.containsKey(groupId)) {
                                        userLatestChatListItems.get(userChatListItemsHashMap.get(groupId)).setChatFromName(name);
                                    }
                                }
                                userGroupListItems.add(userGroupListObject);
                            }


                            // Group rows come first in the merged list, followed by one-to-one
                            // rows.
                            if (groupList.size() > 0)
                                mergedGroupsAndUserList.addAll(groupList);

                            if (userGroupListItems.size() > 0) {
                                for (GroupListItems g : userGroupListItems) {
                                    long groupId = g.getGroupId();
                                    if (groupNamesHashMap.containsKey(groupId)) {
                                        userGroupListItems.get(userGroupListItems.indexOf(g)).setGroupName(groupNamesHashMap.get(groupId));
                                    }
                                }
                                mergedGroupsAndUserList.addAll(userGroupListItems);
                            }

                            // The unread counts in this response are matched by user id only, and
                            // only to rows whose latest chat exists.
                            if (jsonObject.has("userChatsUnreadCounts")) {
                                JSONArray userChatUnseenObject = jsonObject.getJSONArray("userChatsUnreadCounts");
                                for (int i = 0; i < mergedGroupsAndUserList.size(); i++) {
                                    try {
                                        if (mergedGroupsAndUserList.get(i).getLatestChatForGroup() != null) {
                                            // Counts from this response are applied only to rows
                                            // whose latest chat came from someone else. Only a
                                            // one-to-one row (negative id) is compared, negated,
                                            // against the entry's userID.
                                            if (mergedGroupsAndUserList.get(i).getLatestChatForGroup().getChatFromId() != myUserId) {
                                                for (int c = 0; c < userChatUnseenObject.length(); c++) {
                                                    long groupId = mergedGroupsAndUserList.get(i).getGroupId();
                                                    groupId = groupId * -1;
                                                    if (groupId == userChatUnseenObject.getJSONObject(c).getLong("userID")) {
                                                        mergedGroupsAndUserList.get(i).setUnreadMessagesCountForGroup(userChatUnseenObject.getJSONObject(c).getLong("unreadCount"));
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                            // On API 19 and later the matched entry is removed,
                                                            // so later rows scan fewer entries.
                                                            userChatUnseenObject.remove(c);
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        } else {
                                            Log.i("mergedGroupsAndUserList", String.valueOf(mergedGroupsAndUserList.get(i).getGroupId()));
                                        }
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }

                            // Chats are stored with group chats first, then one-to-one chats.
                            if (groupLatestChatListItemsForGroup.size() > 0) {
                                dataSaveItems.addAll(groupLatestChatListItemsForGroup);
                            }

                            if (userChatItems.size() > 0) {
                                dataSaveItems.addAll(userChatItems);
                            }


                            // For search, the second-search rows are taken out first. Then, for
                            // each fetched row, the first blank separator or local copy with the
                            // same id is removed. The server rows are appended and everything is
                            // sorted newest first. A single remaining entry gets a blank partner.
                            // The database is not written on this path; a row is saved only when
                            // tapped.
                            if (isFromSearcResult) {
                                previousSearchResult.removeAll(searchedFilteredList);
                                for (int i = 0; i < mergedGroupsAndUserList.size(); i++) {
                                    for (int j = 0; j < previousSearchResult.size(); j++) {
                                        long previosGroupId = previousSearchResult.get(j).getGroupId();
                                        // Removes at most one entry per fetched row: a separator
                                        // (id 0) or the local copy of that row.
                                        if (previosGroupId == 0 || previosGroupId == mergedGroupsAndUserList.get(i).getGroupId()) {
                                            previousSearchResult.remove(j);
                                            break;
                                        }
                                    }
                                }
                                if (mergedGroupsAndUserList.size() > 0) {
                                    previousSearchResult.addAll(mergedGroupsAndUserList);
                                    // A lone result gets a blank entry after it, so the list
                                    // always has at least two entries.
                                    if (previousSearchResult.size() == 1) {
                                        previousSearchResult.add(new GroupListItems());
                                    }
                                    Collections.sort(previousSearchResult, ascendComparator);
                                    searchMoreResultFound = true;
                                } else {
                                    searchMoreResultFound = false;
                                }
                                return null;
                            }

                            // Only during the first sync do rows go straight into the live list.
                            // Later pages reach the screen through getNextChatsFromDB, which reads
                            // what is saved below.
                            if (__IS_SYNC_FIRST_TIME)
                                groupListItemsArrayList.addAll(mergedGroupsAndUserList);

                            databaseHandler.createGroups(mergedGroupsAndUserList, myUserId);
                            databaseHandler.addNewChats(dataSaveItems, true);
                            // The "updatedGroup" array is required and applies server-side changes
                            // to stored groups through updateGroupDetailsFromPaginationApi.
                            List<GroupListItems> updatedGroupList = GsonUtils.getInstance().fromJson(jsonObject.getJSONArray("updatedGroup").toString(),
                                    new TypeToken<List<GroupListItems>>() {
                                    }.getType());
                            databaseHandler.updateGroupDetailsFromPaginationApi(updatedGroupList);

                            // Advanced only after the page's rows and chats are saved, so a failed
                            // save asks for the same page again next time.
                            editor.putInt("groups_page_number", userPreferences.getInt("groups_page_number", 0) + 1);
                            editor.apply();
                        } else {
                            // An empty search response only clears the found flag; the paging
                            // preferences stay untouched.
                            if (isFromSearcResult) {
                                searchMoreResultFound = false;
                                return null;
                            }
                            // From now on, paging reads only from the local database.
                            editor.putBoolean("is_all_groups_fetched", true);
                            editor.apply();
                            return null;
                        }
                    }
                } catch (IllegalStateException e) {
                    // Errors from converting JSON into objects are only recorded. Any other
                    // exception also hides the first-page dialog.
                    CommonUtils.setErrorMessage(e.toString());
                } catch (JsonSyntaxException e) {
                    CommonUtils.setErrorMessage(e.toString());
                } catch (Exception e) {
                    CustomProgressDialog.hideCustomProgressDialog(progressDialog);
                    CommonUtils.setErrorMessage(e.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPreExecute();

                // Notifications that UpdateDbForUnseenAndChat paused are resumed once a response
                // has been handled.
                Constants.isNotificationPausedForSomeTime = false;
                if (isFromSearcResult) {
                    if (searchMoreResultFound) {
                        // The second-search rows are appended after the merged server results and
                        // the list is rebound. With no server results, only the toast appears.
                        previousSearchResult.addAll(searchedFilteredList);
                        setGroupListAdapter(previousSearchResult);
                        hideNoResultFoundLayout();
                    } else {
                        CommonUtils.showToast(context, String.format(getString(R.string.no_search_result_found), searchedKeyword));
                    }

                    showPaginationBottomLoader(false);

                } else {

                    // The first sync clears its flag in memory and in preferences and marks the
                    // group list fetched. It then shows the sorted rows and, on the first page,
                    // the first-login hints.
                    if (__IS_SYNC_FIRST_TIME) {
                        __IS_SYNC_FIRST_TIME = false;
                        editor.putBoolean("is_sync_first_time", false);
                        editor.putBoolean(Constants.IS_GROUPLIST_FETCHED, true);
                        editor.apply();
                        Collections.sort(groupListItemsArrayList, ascendComparator);
                        setGroupListAdapter(groupListItemsArrayList);
                        showFirstLoginHint();
                    } else {
                        // After the first sync, newly saved rows are pulled from the database and
                        // appended. An empty list is instead rebound as it is.
                        if (groupListItemsArrayList.size() > 0) {
                            getNextChatsFromDB();
                        } else {
                            Collections.sort(groupListItemsArrayList, ascendComparator);
                            setGroupListAdapter(groupListItemsArrayList);
                        }
                    }

                    // The key defaults to 1, so the chat-fetch broadcast goes out when exactly one
                    // page has been saved, or when no counter is stored at all.
                    if (userPreferences.getInt("groups_page_number", 1) == 1) {
                        callChatFetchService(false, true);
                    }

                    subscribeToFirebase();

                    showPaginationBottomLoader(false);
                }

                // Reset for both search and page responses. stopChatRestoration closes the dialog
                // and may start the version check.
                isPageLoadingInProgress = false;
                stopChatRestoration();

                hideSearchButton(false);

                Log.i("API ENDED_2", String.valueOf(System.currentTimeMillis()));
            }
        }.execute();
    }

    /**
     * For each entry of the last page's groupIDs array, subscribes on a background thread to the
     * topic named by its uniqueName. An entry without uniqueName is logged and skipped.
     */
    private void subscribeToFirebase() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // The field is read once, at the start, and that array is used for the whole loop.
                JSONArray groupIdsToSubscribeToFirebase = GroupsListFragment.this.groupIdsToSubscribeToFirebase;

                if (groupIdsToSubscribeToFirebase != null) {
                    for (int i = 0; i < groupIdsToSubscribeToFirebase.length(); i++) {
                        try {
                            CommonUtils.subscribeTopicFirebase(groupIdsToSubscribeToFirebase.getJSONObject(i).getString("uniqueName"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                return null;
            }
        }.execute();
    }

    private void getNextChatsFromDB() {
        new AsyncTask<Void, Void, List<GroupListItems>>() {
            @Override
            protected List<GroupListItems> doInBackground(Void... voids) {

                // Reads the database starting at the current list size; the rows not yet present
                // are appended on the main thread, which the adapter's list is bound to, and
                // re-sorted.
                return databaseHandler.getAllGroups("", groupListItemsArrayList.size());
            }

            @Override
            protected void onPostExecute(List<GroupListItems> groupListItems) {
                super.onPostExecute(groupListItems);
                // Rows already in presentGroups are skipped, and the rest are appended at the end
                // before the list is re-sorted.
                for (GroupListItems g : groupListItems) {
                    long groupId = g.getGroupId();
                    checkIfGroupPresetInGroupList(1, groupId, g);
                }
                notifyGroupListAdapter();
            }
        }.execute();
    }

    /**
     * Runs only when exactly one page has been saved and the activity is not finishing; the device
     * popup comes first, then the invite popup.
     */
    private void showFirstLoginHint() {
        if (userPreferences.getInt("groups_page_number", 0) == 1 && !(activity.isFinishing())) {
            showRedmiDevicePopup();
            showInviteFriendsPopup();
        }
    }

    /**
     * Ends a download: the flags are reset, the title and spinner restored, and the first-page
     * dialog hidden. Clearing isContactSyncedFirstTime means later pages name one-to-one rows from
     * the local database rather than device contacts.
     */
    private void stopChatRestoration() {
        isPageLoadingInProgress = false;
        isContactSyncedFirstTime = false;
        if ((AppCompatActivity) getActivity() != null)
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.app_name_toolbar));
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
        // Runs the version check once if it has not run yet for this fragment.
        if (!is_versionCheckApiCalledOnAppStart) {
            checkForVersionUpdate();
        }
        isLoader = true;
        CustomProgressDialog.hideCustomProgressDialog(progressDialog);
    }

    /**
     * Asks the update endpoint for the latest app version with the settings [{"push":"false"}],
     * encrypted. A newer compulsory version shows the blocking prompt and sets
     * is_force_update_available. A newer optional version prompts at most once per six hours.
     * Failures are only logged.
     */
    public void checkForVersionUpdate() {
        is_versionCheckApiCalledOnAppStart = true;
        duration = System.currentTimeMillis();
        try {
            // The time of the last optional prompt, as stored by
            // CommonUtils.androidDurationSetValue.
            lastApiCalledTime = CommonUtils.androidDurationGetValue(context);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        List<HashMap<String, String>> updateSettings = new ArrayList<>();
        HashMap<String, String> data = new HashMap<>();
        data.put("push", String.valueOf(false));
        updateSettings.add(data);

        String jsonDataFromMap = CommonUtils.getJsonData(updateSettings);
        String encryptedUpdateSettingsString = null;
        try {
            encryptedUpdateSettingsString = Encryption.encrypt(jsonDataFromMap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            WebServices.callPostAPI(context, Constants.UPDATE_APP, Encryption.getDataInKeyValuPair(encryptedUpdateSettingsString),
                    false, new WebServiceResponseListener() {
                        @Override
                        public void onSuccessResponse(JSONObject response) {
                            try {
                                JSONObject jsonObject = response.getJSONObject("data");
                                UpdateApp updateApp = GsonUtils.getInstance().fromJson(jsonObject.toString(), UpdateApp.class);
                                try {
                                    int appUpdate = updateApp.getAndroidVersion();
                                    String message = updateApp.getAndroidReleaseNote();
                                    messageUpdate = message + "\n\n" + getString(R.string.newup_version_message);
                                    // The installed version code of this package, compared with
                                    // the server's androidVersion.
                                    int currentVersionCode = context.getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
                                    // For example, an optional update last prompted at t and
                                    // checked again at t + 7 h gives 25,200,000 ms, which is more
                                    // than 21,600,000, so the prompt shows and the new time is
                                    // stored.
                                    if (updateApp.isAndroidCompulsory()) {
                                        if (appUpdate > currentVersionCode) {
                                            is_force_update_available = true;
                                            showForceUPdateDialog(messageUpdate);
                                        } else {
                                            is_force_update_available = false;
                                        }
                                    } else if (appUpdate > currentVersionCode) {
                                        // Ask again for an optional update at most every six hours
                                        if (duration - lastApiCalledTime > 21600000L) {
                                            lastApiCalledTime = duration;
                                            CommonUtils.androidDurationSetValue(context, lastApiCalledTime);

                                            AlertDialogUtils.showAlertDialogUsingTwoButtondialogCancel(context, messageUpdate, context.getString(R
                                                    .string.update_now), context.getString(R.string.not_now), new AlertDialogUtils.Listener() {
                                                @Override
                                                public void onPositiveButtonClick(DialogInterface dialog) {
                                                    is_skippable_update = true;
                                                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity()
                                                            .getPackageName());
                                                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                                    try {
                                                        startActivity(i);
                                                    } catch (ActivityNotFoundException e) {
                                                    }
                                                }

                                                @Override
                                                public void onNegativeButtonClick(DialogInterface dialog) {
                                                    is_skippable_update = true;
                                                }
                                            });
                                        }
                                        is_skippable_update = true;
                                    } else {
                                        is_skippable_update = true;
                                    }
                                } catch (RuntimeException | PackageManager.NameNotFoundException re) {
                                    re.printStackTrace();
                                }
                            } catch (RuntimeException | JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailResponseError(JSONObject response) {
                            Logger.showLog("rr", "r");
                        }

                        @Override
                        public void onVolleyError(VolleyError volleyError) {
                            volleyError.printStackTrace();
                        }

                        @Override
                        public void onNetworkError(String error) {
                            Logger.showLog("rr", "r");
                        }
                    });
        } catch (RuntimeException re) {
            re.printStackTrace();
        }
    }

    /**
     * From API 23 the contacts permission is checked at runtime. If it is granted, contacts are
     * read and the fetch starts; if not, it is requested, and onRequestPermissionsResult continues
     * the chain. Below API 23 contacts are read at once.
     */
    private void fetchDataAfterPermissionChecked() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_READ_CONTACTS_REQUEST_CODE);
                } else {
                    fetchContactsAndDisplay();
                }
            } else {
                fetchContactsAndDisplay();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
            CustomProgressDialog.hideCustomProgressDialog(progressDialog);
        }
    }

    /**
     * Shows the invite prompt once: pref_first_login is cleared before the dialog opens, so it
     * never appears again, whatever button is pressed.
     */
    private void showInviteFriendsPopup() {
        if (userPreferences.getBoolean("pref_first_login", true)) {
            editor.putBoolean("pref_first_login", false);
            editor.apply();

            AlertDialogUtils.showAlertDialogWithTwoButtons(context, context.getString(R.string
                            .thank_you_for_downloading_selmeren), context.getString(R.string.invite),
                    context.getString(R.string.cancel), new AlertDialogUtils.Listener() {
                        @Override
                        public void onPositiveButtonClick(DialogInterface dialog) {
                            CommonUtils.shareApp_(context, MainActivity.mTracker, context.getString(R.string.invite));
                        }

                        @Override
                        public void onNegativeButtonClick(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A closed list no longer takes the updates (and the sync's unread counts) meant for the open one.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
        // Dismisses a still-open first-page dialog so it does not outlive the fragment.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Hands the preferences to the device-specific popup helper and records any error it throws.
     */
    private void showRedmiDevicePopup() {
        try {
            CommonUtils.showRedmiDevicePopup(context, userPreferences);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * When the tab becomes visible while attached, search mode ends, the shared page counter is
     * reset and the screen view is reported.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            if (getActivity() != null) {
                if (isVisibleToUser) {
                    isSearchBarActive = false;
                    Constants.PAGE_NO = 0;
                    CommonUtils.sendDataToAnalytics(MainActivity.mTracker, TAG);
                    hideSearchButton(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles taps on the info banner: the start-chat view switches MainActivity to fragment index
     * 3.
     */
    @Override
    public void onClick(View v, int position) {
        switch (v.getId()) {
            case R.id.start_chat_view:
                try {
                    MainActivity tabs = (MainActivity) getActivity();
                    MainActivity.navigateFragment(3);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
        }
    }

    /**
     * Builds a one-to-one chat from server JSON and returns null on any parse error. Its group id
     * is the other party's id negated, so "from 7 to 42" and "from 42 to 7" both map to -42 when
     * the user is 7. The status goes from sent to delivered to read, with read taking precedence.
     */
    private ChatListItems buildChatObjectFromChat(JSONObject chatObject) {
        ChatListItems chatListItems = new ChatListItems();
        try {
            long fromId = chatObject.getLong("fromUserID");
            long toId = chatObject.getLong("toUserID");
            long chatMyGroupId = fromId == myUserId ? toId : fromId;
            chatMyGroupId = chatMyGroupId * -1;
            int currentStatus = Constants.CHAT_STATUS.CHAT_SENT.ordinal();
            if (chatObject.getBoolean("isDelivered")) {
                currentStatus = Constants.CHAT_STATUS.CHAT_DELIVERED.ordinal();
            }
            if (chatObject.getBoolean("isRead")) {
                currentStatus = Constants.CHAT_STATUS.CHAT_READ.ordinal();
            }
            // A chat is unread only if someone else sent it and it is not read.
            boolean isUnread = fromId == myUserId ? false : currentStatus == Constants.CHAT_STATUS.CHAT_READ.ordinal() ? false : true;
            chatListItems.setChatId(chatObject.getLong("chatID"));
            chatListItems.setChatFromId(fromId);
            chatListItems.setChatToId(chatObject.getLong("toUserID"));
            // Without a "name" key the sender name is the literal text "name"; restoreGroupList
            // may set it to the resolved name later.
            if (chatObject.has("name"))
                chatListItems.setChatFromName(chatObject.getString("name"));
            else
                chatListItems.setChatFromName("name");
            if (chatObject.has("pic")) {
                if (!chatObject.isNull("pic"))
                    chatListItems.setChatFromPic(chatObject.getString("pic"));
                else
                    chatListItems.setChatFromPic(DEFAULT_PROFILE_PIC);
            } else
                chatListItems.setChatFromPic(DEFAULT_PROFILE_PIC);
            if (chatObject.has("isBroadcast") && !chatObject.isNull("isBroadcast"))
                chatListItems.setBroadcast(chatObject.getBoolean("isBroadcast"));
            ChatData chatData = null;
            try {
                // When chatText is not directly parsable, it is treated as a quoted, escaped JSON
                // string. The outer quotes and every backslash are removed before parsing again.
                // For example, "{\"a\":1}" becomes {"a":1}.
                chatData = ChatData.fromJson(chatObject.getString("chatText"));
            } catch (Exception ee) {
                String chatText = chatObject.getString("chatText");
                chatText = chatText.substring(1, chatText.length() - 1).replace("\\", "");
                chatData = ChatData.fromJson(chatText);
            }
            chatListItems.setChatData(chatData);
            chatListItems.setChatMyGroupId(chatMyGroupId);
            chatListItems.setChatCreateTime(chatObject.getLong("chatCreateTime"));
            chatListItems.setChatToken(chatObject.getLong("token"));
            chatListItems.setChatUnread(isUnread);
            chatListItems.setChatStatus(currentStatus);
            return chatListItems;
        } catch (IllegalStateException e) {
            CommonUtils.setErrorMessage(e.toString());
        } catch (JsonSyntaxException ex) {
            CommonUtils.setErrorMessage(ex.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return null;
    }

    /**
     * Builds a group chat from server JSON and returns null on a parse error. The group's positive
     * id serves as both its group id and its recipient, and the status is always sent.
     */
    private ChatListItems buildChatObjectFromGroupChat(JSONObject chatObject) {
        ChatListItems chatListItems = new ChatListItems();
        try {
            chatListItems.setChatId(chatObject.getLong("groupChatID"));
            chatListItems.setChatFromId(chatObject.getLong("userID"));
            chatListItems.setChatFromName(chatObject.getString("name"));
            chatListItems.setChatMyGroupId(chatObject.getLong("groupID"));
            chatListItems.setChatToId(chatObject.getLong("groupID"));
            ChatData chatData = null;
            try {
                chatData = ChatData.fromJson(chatObject.getString("chatText"));
            } catch (Exception ee) {
                String chatText = chatObject.getString("chatText");
                chatText = chatText.substring(1, chatText.length() - 1).replace("\\", "");
                chatData = ChatData.fromJson(chatText);
            }
            chatListItems.setChatData(chatData);
            chatListItems.setChatCreateTime(chatObject.getLong("chatCreateTime"));
            chatListItems.setChatToken(chatObject.getLong("token"));
            chatListItems.setChatStatus(Constants.CHAT_STATUS.CHAT_SENT.ordinal());
            return chatListItems;
        } catch (IllegalStateException e) {
            CommonUtils.setErrorMessage(e.toString());
        } catch (JsonSyntaxException ex) {
            CommonUtils.setErrorMessage(ex.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return null;
    }

    //FOR PAGINATION
    private void initScrollListener() {
        // Pages as the user reaches the end of the list. Outside search mode, the first scroll
        // event claims isPageLoadingInProgress so only one page starts. If the last row is
        // visible, the next rows come from the database once all pages are fetched, and from the
        // server otherwise. If not, the flag is released.
        recyclerViewGroupList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!isPageLoadingInProgress && !isSearchBarActive) {
                    isPageLoadingInProgress = true;
                    LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastItemsCount = layoutManager.findFirstVisibleItemPosition();

                    // For example, 10 visible rows starting at position 90 out of 100 gives 100 >=
                    // 100 and triggers a load. An empty list reports position -1 and never
                    // triggers.
                    if ((visibleItemCount + pastItemsCount) >= totalItemCount && pastItemsCount >= 0) {
                        Constants.PAGE_NO++;
                        // Once everything is fetched, the flag is released here, since the
                        // database read does not clear it.
                        if (userPreferences.getBoolean("is_all_groups_fetched", false)) {
                            isPageLoadingInProgress = false;
                            getNextChatsFromDB();
                        } else {
                            fetchData("notFromReceiver", true);
                        }
                    } else {
                        isPageLoadingInProgress = false;
                    }
                }
            }
        });
    }

    private void hideSearchButton(boolean hide) {
    }

    /**
     * Runs once from onResume while the list is empty and fills it from the database. The first
     * time, each group gets its latest stored chat, which is saved back, and
     * is_latest_chats_availble is set. After that, groups are reloaded and their ids recorded in
     * presentGroups. onPostExecute binds any rows found and marks the list as loaded.
     */
    private class GetGroupsDetails extends AsyncTask<Void, Integer, List<GroupListItems>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<GroupListItems> doInBackground(Void... voids) {
            try {
                if (!userPreferences.getBoolean("is_latest_chats_availble", false)) {
                    if (groupListItemsArrayList.size() == 0)
                        groupListItemsArrayList = databaseHandler.getAllGroups("", groupListItemsArrayList.size());
                    for (GroupListItems g : groupListItemsArrayList) {
                        long groupId = g.getGroupId();
                        g.setLatestChatForGroup(databaseHandler.getLatestChatForGroup(groupId));
                        groupListItemsArrayList.set(groupListItemsArrayList.indexOf(g), g);
                    }
                    databaseHandler.updateAllLatestGroupChat(groupListItemsArrayList);
                    editor.putBoolean("is_latest_chats_availble", true);
                    editor.apply();
                } else {
                    // The offset is the current list size, normally 0 because onResume starts this
                    // task only for an empty list.
                    groupListItemsArrayList = databaseHandler.getAllGroups("", groupListItemsArrayList.size());
                    for (GroupListItems g : groupListItemsArrayList) {
                        long groupId = g.getGroupId();
                        long groupIdLocal = groupId > 0 ? groupId : groupId * -1;
                        presentGroups.put(groupIdLocal, groupId);
                    }
                }
            } catch (Exception ex) {
                Log.i("async error", "async error");
            }
            return groupListItemsArrayList;
        }

        @Override
        protected void onPostExecute(List<GroupListItems> list) {
            Log.i("currentTimeMillis", String.valueOf(System.currentTimeMillis()));
            // Set even when no rows were found, so onResume does not start this task again.
            Constants.IS_GROUPLIST_FRAG_VISIBLE = true;
            try {
                if (list.size() > 0) {
                    setGroupListAdapter(list);
                }
            } catch (Exception ex) {
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i("cancel", "cancel");
        }
    }

    /**
     * Merges stored state into the rows after a background sync, while
     * Constants.isNotificationPausedForSomeTime stays true. The first run attaches latest chats
     * and unread counts from the database, each guarded by its own preference flag. Each run then
     * applies DataSyncJobService.unreadChatCountMap and empties it. Any exception resets the title
     * and hides the dialog.
     */
    private class UpdateDbForUnseenAndChat extends AsyncTask<Void, Integer, List<GroupListItems>> {

        List<GroupListItems> newGroupList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<GroupListItems> doInBackground(Void... voids) {
            try {
                Constants.isNotificationPausedForSomeTime = true;

                if (!userPreferences.getBoolean("is_latest_chats_availble", false)) {
                    for (GroupListItems g : groupListItemsArrayList) {
                        long groupId = g.getGroupId();
                        ChatListItems chatListItems = databaseHandler.getLatestChatForGroup(groupId);
                        if (chatListItems != null) {
                            g.setLatestChatForGroup(chatListItems);
                            groupListItemsArrayList.set(groupListItemsArrayList.indexOf(g), g);
                        }
                    }

                    databaseHandler.updateAllLatestGroupChat(groupListItemsArrayList);
                    editor.putBoolean("is_latest_chats_availble", true);
                    editor.apply();
                }
                if (!userPreferences.getBoolean("is_unseen_chat_available", false)) {
                    HashMap<Long, Long> unreadMessages = databaseHandler.getGroupsWithUnreadChatCount();
                    Set<Long> unreadGroupIds = unreadMessages.keySet();
                    for (GroupListItems g : groupListItemsArrayList) {
                        for (long unreadGroupId : unreadGroupIds) {
                            if (g.getGroupId() == unreadGroupId) {
                                long count = unreadMessages.get(unreadGroupId);
                                g.setUnreadMessagesCountForGroup(count);
                                break;
                            }
                        }
                        groupListItemsArrayList.set(groupListItemsArrayList.indexOf(g), g);
                    }
                    editor.putBoolean("is_unseen_chat_available", true);
                    editor.apply();
                }
                // For each id in the sync service's map, a listed row with a stored chat gets that
                // chat, its time and the count. If the scan reaches the last row without such a
                // match, the group is loaded from the database and appended. With an empty list no
                // row is added.
                Map<Long, Long> backgroundUnreadCounts = DataSyncJobService.unreadChatCountMap;
                if (backgroundUnreadCounts.size() > 0) {
                    Set<Long> gIds = backgroundUnreadCounts.keySet();
                    for (long gId : gIds) {
                        long count = backgroundUnreadCounts.get(gId);
                        for (GroupListItems g : groupListItemsArrayList) {
                            if (g.getGroupId() == gId) {
                                ChatListItems chatListItems = databaseHandler.getLatestChatForGroup(gId);
                                if (chatListItems != null) {
                                    g.setLatestChatForGroup(chatListItems);
                                    g.setUnreadMessagesCountForGroup(count);
                                    g.setLatestMessageTime(chatListItems.getChatCreateTime());
                                    groupListItemsArrayList.set(groupListItemsArrayList.indexOf(g), g);
                                    break;
                                }
                            }
                            if ((groupListItemsArrayList.size() - 1) == groupListItemsArrayList.indexOf(g)) {
                                GroupListItems groupListItems = databaseHandler.getGroupFromGroupId(gId);
                                ChatListItems chatListItems = databaseHandler.getLatestChatForGroup(gId);
                                if (chatListItems != null) {
                                    groupListItems.setLatestChatForGroup(chatListItems);
                                    groupListItems.setUnreadMessagesCountForGroup(count);
                                    groupListItems.setLatestMessageTime(chatListItems.getChatCreateTime());
                                    checkIfGroupPresetInGroupList(1, groupListItems.getGroupId(), groupListItems);
                                }
                                break;
                            }
                        }
                    }
                    // The keys and the shared map are cleared, so the same counts are not applied
                    // twice.
                    backgroundUnreadCounts.clear();
                    gIds.clear();
                }
                DataSyncJobService.unreadChatCountMap.clear();
                // A copy of the rows is returned, so onPostExecute redraws only when the list is
                // not empty.
                newGroupList.addAll(groupListItemsArrayList);
            } catch (Exception ex) {
                try {
                    if ((AppCompatActivity) getActivity() != null)
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.app_name_toolbar));
                    CustomProgressDialog.hideCustomProgressDialog(progressDialog);
                } catch (Exception exx) {
                    exx.printStackTrace();
                }
            }

            return newGroupList;
        }

        @Override
        protected void onPostExecute(List<GroupListItems> list) {
            // Notifications resume first, before any UI step that might throw.
            Constants.isNotificationPausedForSomeTime = false;
            try {
                CustomProgressDialog.hideCustomProgressDialog(progressDialog);
                if ((AppCompatActivity) getActivity() != null)
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.app_name_toolbar));
                if (list.size() > 0) {
                    notifyGroupListAdapter();
                }
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);

                // Runs the version check once if nothing has triggered it yet, then marks loading
                // as finished with isLoader.
                if (!is_versionCheckApiCalledOnAppStart) {
                    is_versionCheckApiCalledOnAppStart = true;
                    checkForVersionUpdate();
                }
                isLoader = true;
            } catch (Exception ex) {
                Constants.isNotificationPausedForSomeTime = false;
                ex.printStackTrace();
            }
        }
    }
}
