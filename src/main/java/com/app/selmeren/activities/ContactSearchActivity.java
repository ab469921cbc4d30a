/*
 * Lets the user search the contacts stored in the local database by name. onCreate loads the
 * contacts once into userListItemsArrayList and shows them. The options menu installs an expanded
 * SearchView whose text changes and submissions both filter that full list and rebuild the adapter
 * with the result. The empty text replaces the list whenever the shown list is empty. onStop and
 * onResume report the app moving to the background or foreground.
 */
package com.app.selmeren.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.adapter.ContactListAdapter;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private Context context;
    private Toolbar toolbar;
    private ContactListAdapter adapter;

    //DatabaseHandler Object Initialisation
    private DatabaseHandler databaseHandler;
    /**
     * Holds the unfiltered contacts and is never replaced by a search, so clearing the query shows
     * everyone again. It stays empty if loading fails in onCreate.
     */
    private List<UserLocal> userListItemsArrayList = new ArrayList<>();

    // Recycler View
    private RecyclerView recyclerViewContactsList;

    // Text View
    private TextView txtEmptyView;

    // Preferences
    private SharedPreferences userPreferences;
    private long myUserId;

    private Tracker mTracker;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_search);
        try {

            context = this;

            // get tracker object
            mTracker = CommonUtils.obtainTrackerObject(context);

            // Database Handler
            databaseHandler = DatabaseHandler.getInstance(context);

            // Preferences
            userPreferences = context.getSharedPreferences("user_details",
                    MODE_PRIVATE);
            myUserId = userPreferences.getLong("user_details", 0);

            // set up toolbar
            toolbar = findViewById(R.id.toolbar);
            setupToolbar(toolbar);

            // RecyclerView Contact List
            recyclerViewContactsList = findViewById(R.id.recyclerViewContactsList);
            recyclerViewContactsList.setLayoutManager(new LinearLayoutManager(context));

            txtEmptyView = findViewById(R.id.txtEmptyView);
            txtEmptyView.setText(getString(R.string.no_contacts_available));

            userListItemsArrayList = databaseHandler.getAllContacts(false);
            setRecyclerContactsViewAdapter(userListItemsArrayList);
        } catch (Exception e) {
            // A failure while loading or showing contacts is logged and recorded, and the full
            // list stays empty, so later searches find nothing.
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

    }

    /**
     * The title is cleared and the toolbar becomes the action bar, so onCreateOptionsMenu can
     * place the search item on it. getSupportActionBar is non-null right after
     * setSupportActionBar.
     */
    private void setupToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Builds a new adapter on every call rather than updating the old one, so each query change
     * swaps in an adapter over the filtered list.
     */
    private void setRecyclerContactsViewAdapter(List<UserLocal> mainUserListArrayList) {
        adapter = new ContactListAdapter(context, mainUserListArrayList);
        recyclerViewContactsList.setAdapter(adapter);
        showRecyclerView(mainUserListArrayList.size() > 0);
    }

    private void showRecyclerView(boolean show) {
        if (show) {
            txtEmptyView.setVisibility(View.GONE);
            recyclerViewContactsList.setVisibility(View.VISIBLE);
        } else {
            txtEmptyView.setVisibility(View.VISIBLE);
            recyclerViewContactsList.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_contact_search, menu);

        try {
            // Get the SearchView and set the searchable configuration
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

            // If the search item has no SearchView action view, the calls below throw; that is
            // caught and logged, and the menu is still shown because true is returned.
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

            // Assumes current activity is the searchable activity
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(this);
            // Expands the search field and gives it focus at once, so the user can type without
            // tapping the icon first.
            searchView.setIconified(false);
            searchView.onActionViewExpanded();
            searchView.requestFocus();
            searchView.setQueryHint(getString(R.string.contact_name));
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

        // Returning true makes the menu visible.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        try {
            List<UserLocal> filterList = filterContactsArrayList(query);
            setRecyclerContactsViewAdapter(filterList);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        // Returning false leaves the SearchView free to run its default submit action after the
        // list is filtered.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        try {
            List<UserLocal> filterList = filterContactsArrayList(query);
            setRecyclerContactsViewAdapter(filterList);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        // Returning false tells the SearchView the change was not fully handled here, so its
        // default behaviour still runs.
        return false;
    }

    /**
     * Case-insensitive substring match on the name, using the default locale. An empty query
     * matches every contact, since any string contains "". For example, the query "an" keeps
     * "Anna" and "Daniel" but not "Tom". A contact with a null name throws, and the caller's catch
     * leaves the previous list on screen.
     */
    private List<UserLocal> filterContactsArrayList(String query) {
        List<UserLocal> list = new ArrayList<>();
        for (UserLocal userLocal : userListItemsArrayList) {
            if (userLocal.getName().toLowerCase().contains(query.toLowerCase())) {
                list.add(userLocal);
            }
        }
        return list;
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // closeAppapi runs only when the app is reported to be in the background after this
            // screen stops; errors are only logged.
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
            // openAppapi runs only when the app is reported to be in the foreground.
            if (!CommonUtils.isAppIsInBackground(context)) {
                CommonUtils.openAppapi(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
