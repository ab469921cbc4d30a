package com.app.selmeren.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.selmeren.R;
import com.app.selmeren.background.DataSyncJobService;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.fragments.PublicGroupsFragment;
import com.app.selmeren.fragments.PublicProfileFragment;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;

/**
 * Discovery: two tabs, public groups (trending, or the results of a search) and public profiles
 * (with their filters), hosted as PublicGroupsFragment and PublicProfileFragment. The toolbar's
 * search box searches public groups; closing it brings both tabs back to their unfiltered lists.
 * <p>
 * The fragments read the user, preferences and tracker from this class's statics, which are set
 * before they are created, and report here whether the groups tab is showing and whether any
 * group was subscribed. Leaving after a subscription starts a data sync, so the new groups' chats
 * arrive.
 */
public class GroupSearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private static final int TAB_PUBLIC_GROUPS = 0;
    private static final int TAB_PUBLIC_PROFILES = 1;

    public static long myUserId;
    public static SharedPreferences userPreferences;
    public static Tracker mTracker;
    /**
     * True while the public groups tab is the one shown; the fragments then show their progress
     * dialogs for group requests and not for profile requests.
     */
    public static boolean isPublicGroupsVisible = true;
    /**
     * Set by PublicGroupsFragment when a group was subscribed from this screen.
     */
    public static boolean areAnyGroupsSubscribed = false;

    private ViewPager viewPager;
    private PublicGroupsFragment publicGroupsFragment;
    private PublicProfileFragment publicProfileFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        userPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
        myUserId = userPreferences.getLong("pref_user_id", -1);
        mTracker = CommonUtils.obtainTrackerObject(this);
        isPublicGroupsVisible = true;
        areAnyGroupsSubscribed = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_search);
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setUpToolbar(toolbar);

            viewPager = findViewById(R.id.viewPager);
            viewPager.setAdapter(new SearchPagerAdapter(getSupportFragmentManager()));
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    isPublicGroupsVisible = position == TAB_PUBLIC_GROUPS;
                }
            });
            TabLayout tabLayout = findViewById(R.id.tabLayout);
            tabLayout.setupWithViewPager(viewPager);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    private void setUpToolbar(Toolbar toolbar) {
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(getString(R.string.find_groups));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_group_search);
        MenuItem searchItem = toolbar.getMenu().findItem(R.id.menuSearchGroups);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_public_groups));
        searchView.setOnQueryTextListener(this);
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                showUnfilteredLists();
                return true;
            }
        });
    }

    /**
     * A submitted keyword is searched among public groups, on the groups tab.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        String keyword = query.trim();
        if (keyword.isEmpty() || publicGroupsFragment == null || publicGroupsFragment.getView() == null) {
            return false;
        }
        viewPager.setCurrentItem(TAB_PUBLIC_GROUPS);
        isPublicGroupsVisible = true;
        publicGroupsFragment.getGroupsResult(keyword);
        return true;
    }

    /**
     * Clearing the search box shows the trending groups again.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (newText.isEmpty() && publicGroupsFragment != null && publicGroupsFragment.getView() != null) {
            publicGroupsFragment.setTrendingListAdapter();
        }
        return false;
    }

    /**
     * Back to the lists already loaded, without new requests: trending groups and the unfiltered
     * profiles.
     */
    private void showUnfilteredLists() {
        if (publicGroupsFragment != null && publicGroupsFragment.getView() != null) {
            publicGroupsFragment.setTrendingListAdapter();
        }
        if (publicProfileFragment != null && publicProfileFragment.getView() != null) {
            publicProfileFragment.setProfileListAdapter();
        }
    }

    @Override
    public void finish() {
        if (areAnyGroupsSubscribed) {
            areAnyGroupsSubscribed = false;
            try {
                Intent syncIntent = new Intent(this, DataSyncJobService.class);
                syncIntent.putExtra(Constants.IS_RE_LOGIN, false);
                syncIntent.putExtra(Constants.IS_GROUPLIST_FETCHED, true);
                DataSyncJobService.enqueueWork(this, syncIntent);
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.sendDataToAnalytics(mTracker, getClass().getSimpleName());
    }

    /**
     * Tab 0 public groups, tab 1 public profiles. The fragments handed out are kept, also when the
     * pager restores them, so the search box can reach them.
     */
    private class SearchPagerAdapter extends FragmentPagerAdapter {

        SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            if (position == TAB_PUBLIC_GROUPS) {
                return new PublicGroupsFragment();
            }
            return new PublicProfileFragment();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (fragment instanceof PublicGroupsFragment) {
                publicGroupsFragment = (PublicGroupsFragment) fragment;
            } else if (fragment instanceof PublicProfileFragment) {
                publicProfileFragment = (PublicProfileFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == TAB_PUBLIC_GROUPS ? getString(R.string.public_groups) : getString(R.string.public_profiles);
        }
    }
}
