/*
 * Shows the user's contacts in a list with a fast scroller and loads it from one of three sources:
 * a shared static cache in Constants.dbConctactList, the local database read on a background task,
 * or a server sync run through fetchContactsAndDisplay. The first time the tab becomes visible, a
 * short delayed load picks the source. Pull-to-refresh and fetchContacts both ask for
 * confirmation, then delete stored contacts and resync. contactArrayList holds the full list that
 * filterContactsList narrows, and setContactsListAdapter also switches between the list and the
 * empty-state text. A missing contacts permission replaces the list with a panel that opens the
 * app's system settings.
 */
package com.app.selmeren.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.selmeren.R;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.adapter.ContactListAdapter;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.fetchContactsAndDisplay;

import java.util.ArrayList;
import java.util.List;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class ContactsListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    protected static final String TAG = "ContactsListFragment";
    private Context context;
    private RecyclerView recyclerViewContactsList;
    /**
     * Full, unfiltered contact list. filterContactsList always filters from this, so one search
     * never narrows the next. Each load or sync replaces it as a whole.
     */
    private List<UserLocal> contactArrayList = new ArrayList<>();
    private ContactListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout permissionDialog;
    private Button redirectToPermissions;
    private SharedPreferences userPreferences;
    private SharedPreferences.Editor editor;
    private DatabaseHandler databaseHandler;
    /**
     * Gates the delayed first load in setUserVisibleHint. It is set once that load has run and
     * cleared by permissionRequired, so the next time the tab is shown the load is tried again.
     */
    private boolean _hasLoadedOnce = false;
    private VerticalRecyclerViewFastScroller fastScrollRecyclerView;
    private TextView txtEmptyView;
    private long myUserId;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        databaseHandler = DatabaseHandler.getInstance(context);
        userPreferences = context.getSharedPreferences("user_details", context.MODE_PRIVATE);
        editor = userPreferences.edit();
        // Falls back to 0 when no user id has been stored.
        myUserId = userPreferences.getLong("pref_user_id", 0L);


    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root view's layout_ attributes from the XML are not
        // resolved against container.
        View rootView = inflater.inflate(R.layout.fragment_contacts_list, null);
        permissionDialog = rootView.findViewById(R.id.permissionDialog);
        redirectToPermissions = rootView.findViewById(R.id.redirectToPermissions);
        recyclerViewContactsList = rootView.findViewById(R.id.recyclerViewContactsList);
        recyclerViewContactsList.setLayoutManager(new LinearLayoutManager(context));
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        fastScrollRecyclerView = rootView.findViewById(R.id.fastScrollRecyclerView);
        fastScrollRecyclerView.setRecyclerView(recyclerViewContactsList);
        txtEmptyView = rootView.findViewById(R.id.txtEmptyView);
        txtEmptyView.setText(getString(R.string.no_contacts_available));


        // The scroller is bound to the list above and also listens to its scrolls, so its position
        // stays in step with normal list scrolling.
        recyclerViewContactsList.addOnScrollListener(fastScrollRecyclerView.getOnScrollListener());

        permissionDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's own details page in system settings, where the user can grant
                // the contacts permission by hand. NEW_TASK is added because the activity is
                // started through a plain Context.
                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });

        redirectToPermissions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the panel's click handler, so the button and the panel open the same
                // settings page.
                permissionDialog.performClick();
            }
        });

        return rootView;
    }

    /**
     * Builds a new adapter on every call instead of updating the old one. A non-empty input shows
     * the list; an empty one shows the empty-state text, e.g. a filter that matches nothing hides
     * both the list and the fast scroller.
     */
    private void setContactsListAdapter(List<UserLocal> contactArrayList1) {
        adapter = new ContactListAdapter(context, contactArrayList1);
        recyclerViewContactsList.setAdapter(adapter);
        if (contactArrayList1.size() > 0) {
            showRecyclerView(true);
        } else {
            showRecyclerView(false);
        }
    }

    /**
     * The list and its fast scroller are always shown or hidden together, opposite to the
     * empty-state text.
     */
    private void showRecyclerView(boolean showRecyclerView) {
        if (showRecyclerView) {
            txtEmptyView.setVisibility(View.GONE);
            recyclerViewContactsList.setVisibility(View.VISIBLE);
            fastScrollRecyclerView.setVisibility(View.VISIBLE);
        } else {
            txtEmptyView.setVisibility(View.VISIBLE);
            recyclerViewContactsList.setVisibility(View.GONE);
            fastScrollRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // Only the confirmation dialog opens here. The spinner is cleared at once because the sync
        // starts only if the user picks SYNC.
        showPopupForContactSync();
        swipeRefreshLayout.setRefreshing(false);
    }

    private void showPopupForContactSync() {
        AlertDialogUtils.showAlertDialogWithTwoButtonsWithCustomTitle(context, "Update Contacts", "Are you sure, you want to sync contacts!", "SYNC", "CANCEL", new AlertDialogUtils.Listener() {
            @Override
            public void onPositiveButtonClick(DialogInterface dialog) {
                //Google Analytics
                CommonUtils.sendEventDataToAnalytics(MainActivity.mTracker, context.getString(R.string.contact), context.getString(R.string.sync_contacts), CommonUtils.getMyNameAndUserId(context));
                // isSyncIconClicked is set false on confirm and true on cancel.
                MainActivity.isSyncIconClicked = false;
                dialog.dismiss();
                // Stored contacts are deleted before the sync is started, so a confirmed refresh
                // starts from an empty contacts table.
                databaseHandler.deleteAllEntriesOfContacts();
                syncContactsWithServer();
            }

            @Override
            public void onNegativeButtonClick(DialogInterface dialog) {
                MainActivity.isSyncIconClicked = true;
                dialog.dismiss();
            }
        });
    }

    /**
     * A contact matches when its lower-cased name contains newText exactly as passed, so newText
     * is expected in lower case; an empty query keeps every contact. The filtered list goes only
     * to the adapter and leaves contactArrayList intact.
     */
    public void filterContactsList(String newText) {
        List<UserLocal> filterContactsArray = new ArrayList<>();
        for (UserLocal contact : contactArrayList) {
            if (contact.getName().toLowerCase().contains(newText)) {
                filterContactsArray.add(contact);
            }
        }
        setContactsListAdapter(filterContactsArray);
    }

    /**
     * Public entry point that goes through the same confirmation dialog as pull-to-refresh.
     */
    public void fetchContacts() {
        showPopupForContactSync();
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            // Without an attached activity, no analytics hit or load runs for this hint.
            if (getActivity() != null) {
                if (isVisibleToUser) {
                    CommonUtils.sendDataToAnalytics(MainActivity.mTracker, TAG);
                }

                // The full load runs only on the first visible hint, or the first one after a
                // permission failure. It is posted 250 ms later on the current thread's looper.
                if (isVisibleToUser && !_hasLoadedOnce) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A true "first_time" preference chooses a server sync. Otherwise the
                            // shared cache is shown if it has entries, or else the database is
                            // read with the spinner on.
                            if (userPreferences.getBoolean("first_time", false)) {
                                // FIRST TIME: FETCH CONTACTS FROM SERVER INSTEAD OF DATABASE
                                syncContactsWithServer();
                            } else {
                                // OTHERWISE SHOW FROM DATABASE
                                if (Constants.dbConctactList != null && Constants.dbConctactList.size() > 0) {
                                    // CACHED CONTACT LIST AVAILABLE, SHOW CONTACTS LIST IN UI
                                    contactArrayList = Constants.dbConctactList;
                                    // The cached list object is shared, not copied, so
                                    // contactArrayList and the static cache refer to the same
                                    // list.
                                    setContactsListAdapter(contactArrayList);
                                } else {
                                    // FETCH CONTACT LIST FROM DATABASE
                                    txtEmptyView.setText(getString(R.string.fetching_contact_list));
                                    getContactsFromDB(true);
                                }
                            }
                            _hasLoadedOnce = true;
                        }
                    }, 250L);
                } else {
                    if (Constants.dbConctactList == null || Constants.dbConctactList.size() == 0) {
                        // Any hint that skips the first load still fills an empty cache from the
                        // database, without touching the UI because fromUI is false.
                        getContactsFromDB(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * fromUI decides whether the spinner is shown and the adapter is replaced. With false, the
     * result only fills contactArrayList and the shared cache.
     */
    private void getContactsFromDB(final boolean fromUI) {
        new AsyncTask<Void, Void, List<UserLocal>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (fromUI) {
                    swipeRefreshLayout.setRefreshing(true);
                }
            }

            @Override
            protected List<UserLocal> doInBackground(Void... voids) {
                List<UserLocal> contactList = null;
                try {
                    if (databaseHandler == null) {
                        databaseHandler = DatabaseHandler.getInstance(context);
                    }
                    // Any exception here leaves contactList null, which onPostExecute treats as no
                    // result.
                    contactList = databaseHandler.getAllContacts(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return contactList;
            }

            @Override
            protected void onPostExecute(List<UserLocal> contacts) {
                super.onPostExecute(contacts);
                // A null result keeps the previous lists unchanged, and the spinner is stopped in
                // every case.
                if (contacts != null) {
                    contactArrayList = contacts;
                    Constants.dbConctactList = contacts;
                    if (fromUI) {
                        setContactsListAdapter(contactArrayList);
                    }
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }.execute();
    }

    private void syncContactsWithServer() {

        // Results come back through two callbacks: getContacts with the fetched list, or
        // permissionRequired when contacts access is missing.
        new fetchContactsAndDisplay(getActivity(), new fetchContactsAndDisplay.ContactsFetcherListener_() {
            @Override
            public void getContacts(List<UserLocal> userLocalArrayList) {
                permissionDialog.setVisibility(View.GONE);
                recyclerViewContactsList.setVisibility(View.VISIBLE);
                // setContactsListAdapter corrects this visible empty-state text, hiding it again
                // when the list has entries.
                txtEmptyView.setVisibility(View.VISIBLE);
                contactArrayList = userLocalArrayList;
                setContactsListAdapter(contactArrayList);
            }

            @Override
            public void permissionRequired() {
                // Clearing this lets the next visible hint retry the initial load after the
                // permission may have been granted.
                _hasLoadedOnce = false;
                permissionDialog.setVisibility(View.VISIBLE);
                recyclerViewContactsList.setVisibility(View.GONE);
                txtEmptyView.setVisibility(View.GONE);
            }
        }).execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == getResources().getInteger(R.integer.contacts_read_permission_code)) {
            // Only the first permission and result are checked. Empty arrays, as from a cancelled
            // request, do nothing.
            if (permissions.length > 0 && grantResults.length > 0) {
                if (permissions[0].equals(android.Manifest.permission.READ_CONTACTS) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    syncContactsWithServer();
                } else {
                    CommonUtils.showContactsPermissionDenielDialog(context);
                }
            }
        }
    }
}
