/*
 * Shows a searchable, filterable list of public user profiles fetched from the server, and loads
 * more pages as the user scrolls. Every fetch goes through getFilteredResults. It packs the search
 * text, the industry, location and gender choices and a page number into a JSON object, encrypts
 * it and hands it to getPublicProfiles for the POST. With no text or filter set, each page is
 * merged into initialProfileList, the cached unfiltered list. With any filter set, page 0 is
 * requested and the reply replaces the shown list without touching that cache. The scroll
 * listener, the request and its callbacks share isLoaderVisible, isPaginationInProgress and
 * PAGE_COUNT, so that no new page starts while a request is pending and a failed page step is
 * undone.
 */
package com.app.selmeren.fragments;

import selmeren.models.User;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.GroupSearchActivity;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.adapter.PublicProfileSearchAdapter;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicProfileFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "PublicProfileFragment";
    private Context context;
    /**
     * Copied from GroupSearchActivity in onCreate; sent as userID with every request and passed to
     * each adapter.
     */
    private long myUserId;
    private RecyclerView recyclerViewPublicProfiles;
    private Button fltrIndustry, fltrLocation, fltrGender, btnClearFilters;
    private EditText searchViewNew;
    private ImageView startSearch;
    private TextView txtNoSearchResult;
    private String noSearchResult = "No Public Profile";
    private PublicProfileSearchAdapter adapter;
    /**
     * Picker options; the industry picker treats position 0 as clearing the industry filter, and
     * genderArray holds male then female, so a picked index maps straight to the label.
     */
    private String[] industryArray, genderArray;
    /**
     * An empty string means the filter is unset; areFiltersEnabled and the resetting code in
     * onClick both test for "".
     */
    private String selectedIndustry = "", selectedGender = "", selectedLocation = "";
    private SharedPreferences userPreferences;
    private List<User> profileList;
    private LinearLayout mSmartBannerAdContainer10;
    private InputMethodManager inputMethodManager;
    /**
     * Collects the unfiltered pages, dropping entries equal to ones it already holds; it is the
     * list shown again whenever all filters are cleared.
     */
    private List<User> initialProfileList = new ArrayList<>();
    /**
     * Stays true until the first non-empty unfiltered page arrives; that page builds the adapter,
     * and later pages only notify it.
     */
    private boolean updateInitialList = true;
    private ProgressBar loadMoreLoader;
    /**
     * Set when a request is sent and cleared when a reply or error comes back; it also blocks
     * scroll paging during filtered requests whose loader view stays hidden.
     */
    private boolean isLoaderVisible = false;
    /**
     * Recomputed for each request; it decides whether a reply is merged into the cache or replaces
     * the list, and whether a failure rolls back PAGE_COUNT.
     */
    private boolean isPaginationInProgress = false;
    private int RC_PLACE_AUTOCOMPLETE = 1004;
    /**
     * One-based number of the last unfiltered page requested; the scroll listener raises it, and
     * restorePageCount or a request that was never sent lowers it again.
     */
    private int PAGE_COUNT = 1;
    private final int PAGE_SIZE = 10;
    private int scrollToPosition = 0;

    public PublicProfileFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Values are read from static fields of GroupSearchActivity as they stand when the
        // fragment is created; any exception is only printed, leaving the later fields unset.
        try {
            context = getActivity();
            myUserId = GroupSearchActivity.myUserId;
            userPreferences = GroupSearchActivity.userPreferences;
            industryArray = CommonUtils.getIndustryArray();
            genderArray = new String[]{getString(R.string.male), getString(R.string.female)};
            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list and the no-result text swap visibility in setPublicProfileListAdapter, so both
        // views are looked up here.
        View view = inflater.inflate(R.layout.fragment_public_profile_list, null);
        recyclerViewPublicProfiles = (RecyclerView) view.findViewById(R.id.recyclerViewSearch);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerViewPublicProfiles.setLayoutManager(layoutManager);
        recyclerViewPublicProfiles.setHasFixedSize(true);

        fltrIndustry = (Button) view.findViewById(R.id.filterIndustry);
        fltrLocation = (Button) view.findViewById(R.id.filterLocation);
        fltrGender = (Button) view.findViewById(R.id.filterGender);
        btnClearFilters = (Button) view.findViewById(R.id.btnClearFilters);
        searchViewNew = view.findViewById(R.id.searchViewNew);
        startSearch = view.findViewById(R.id.startSearch);
        txtNoSearchResult = view.findViewById(R.id.txtNoSearchResult);
        mSmartBannerAdContainer10 = view.findViewById(R.id.mSmartBannerAdContainer10);
        loadMoreLoader = view.findViewById(R.id.loadMoreLoader);

        fltrIndustry.setOnClickListener(this);
        fltrLocation.setOnClickListener(this);
        fltrGender.setOnClickListener(this);
        btnClearFilters.setOnClickListener(this);
        startSearch.setOnClickListener(this);

        // Typing alone never searches; a search starts from the startSearch button, and this
        // watcher only reacts when the text becomes empty.
        searchViewNew.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() == 0) {
                    // For example, clearing the text while a gender is chosen refetches with the
                    // gender alone; with nothing chosen, the cached list is shown again without a
                    // request.
                    if (areFiltersEnabled()) {
                        getFilteredResults();
                    } else {
                        setPublicProfileListAdapter(initialProfileList);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The first call here asks for page 1, since PAGE_COUNT starts at 1 and the empty filters
        // make the request unfiltered.
        initScrollListenerToRecyclerView();
        getFilteredResults();
        return view;
    }

    private void initScrollListenerToRecyclerView() {
        recyclerViewPublicProfiles.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only unfiltered lists are paged; a filtered search arrives as a single reply
                // with count 0.
                if (!isLoaderVisible && !areFiltersEnabled()) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    // findFirstVisibleItemPosition gives RecyclerView.NO_POSITION (-1) when there
                    // are no items, which the check below excludes.
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    scrollToPosition = totalItemCount - PAGE_SIZE;
                    // Example: 10 items, the first visible at position 4 and 6 on screen, so 4 + 6
                    // = 10 ≥ 10; the bottom is reached and PAGE_COUNT goes from 1 to 2.
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        if (pastVisibleItems >= 0) {
                            PAGE_COUNT += 1;
                            getFilteredResults();
                            // getFilteredResults sets isLoaderVisible only when it actually sends,
                            // so with no connection the step is undone and the page is not
                            // skipped.
                            if (!isLoaderVisible) {
                                PAGE_COUNT -= 1;
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadAdMobBannerAd();
    }

    private void loadAdMobBannerAd() {
        destroyAd();
    }

    private void destroyAd() {
    }

    private void resetFilters() {
        btnClearFilters.setVisibility(View.GONE);
        selectedGender = selectedIndustry = selectedLocation = "";
        fltrIndustry.setText(getString(R.string.industry_ppft));
        fltrLocation.setText(getString(R.string.location_ppft));
        fltrGender.setText(getString(R.string.gender_ppft));
        // The selections are cleared before the text, so if the text watcher runs on the emptied
        // field it finds no filter and shows the cached list instead of sending a request.
        searchViewNew.setText("");
    }

    /**
     * True when the search text or any of the three selections is non-empty; this picks count 0
     * over the page number and stops scroll paging.
     */
    private boolean areFiltersEnabled() {
        boolean filterFlag = false;
        if (!searchViewNew.getText().toString().equals("")) {
            filterFlag = true;
        }
        if (!selectedIndustry.equals("")) {
            filterFlag = true;
        }
        if (!selectedLocation.equals("")) {
            filterFlag = true;
        }
        if (!selectedGender.equals("")) {
            filterFlag = true;
        }
        return filterFlag;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.filterIndustry:
                AlertDialogUtils.showAlertDialogWithListOptions(context, "Select Item", industryArray, new AlertDialogUtils.OptionsListener() {
                    @Override
                    public void onOptionClick(DialogInterface dialog, int which) {
                        // Option 0 clears the industry. If gender and location are also unset,
                        // everything is reset, the search text included, and the cached list is
                        // shown without a request; otherwise the remaining filters are fetched.
                        if (which != 0) {
                            btnClearFilters.setVisibility(View.VISIBLE);
                            selectedIndustry = industryArray[which];
                            fltrIndustry.setText(selectedIndustry);
                            getFilteredResults();
                        } else {
                            selectedIndustry = "";
                            fltrIndustry.setText(getString(R.string.industry_ppft));
                            if (selectedGender.equals("") && selectedLocation.equals("")) {
                                resetFilters();
                                setPublicProfileListAdapter(initialProfileList);
                            } else {
                                getFilteredResults();
                            }
                        }
                        dialog.dismiss();
                    }
                });
                break;

            case R.id.filterLocation:
                // Opens the Places autocomplete overlay limited to cities and asks for ID, NAME
                // and ADDRESS; the pick comes back in onActivityResult under
                // RC_PLACE_AUTOCOMPLETE.
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS);
                Intent intent = new Autocomplete.IntentBuilder(
                        AutocompleteActivityMode.OVERLAY, fields).setTypeFilter(TypeFilter.CITIES)
                        .build(context);
                startActivityForResult(intent, RC_PLACE_AUTOCOMPLETE);
                break;

            case R.id.filterGender:
                AlertDialogUtils.showAlertDialogWithListOptions(context, "Select Item", genderArray, new AlertDialogUtils.OptionsListener() {
                    @Override
                    public void onOptionClick(DialogInterface dialog, int which) {
                        // Every gender option sets a filter; the gender is cleared only by the
                        // clear-filters button through resetFilters.
                        btnClearFilters.setVisibility(View.VISIBLE);
                        selectedGender = genderArray[which];
                        fltrGender.setText(selectedGender);
                        getFilteredResults();
                        dialog.dismiss();
                    }
                });
                break;

            case R.id.btnClearFilters:
                resetFilters();
                // Shows the cached unfiltered pages again without a request.
                setPublicProfileListAdapter(initialProfileList);
                break;

            case R.id.startSearch:
                // An empty field is skipped here because the text watcher already handled it.
                if (searchViewNew.getText().toString().length() > 0) {
                    getFilteredResults();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored; a cancelled result that does carry data matches
        // neither branch and changes nothing.
        if (requestCode == RC_PLACE_AUTOCOMPLETE && data != null) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    btnClearFilters.setVisibility(View.VISIBLE);
                    // The full address is sent as the "place" filter, while the shorter name
                    // labels the button.
                    selectedLocation = place.getAddress();
                    fltrLocation.setText(place.getName());
                    getFilteredResults();
                } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                    // On error, the clear button follows whatever filters remain; the returned
                    // status is read but not used.
                    btnClearFilters.setVisibility(areFiltersEnabled() ? View.VISIBLE : View.GONE);
                    Autocomplete.getStatusFromIntent(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }
    }

    private void getFilteredResults() {
        // No request is sent and isLoaderVisible is left as it was, which the scroll listener
        // checks to undo its page step.
        if (!CommonUtils.isConnectionAvailable(context)) {
            CommonUtils.showToast(context, getString(R.string.no_internet_connection));
        } else {
            String encryptedData = null;
            try {
                JSONObject response = new JSONObject();
                response.put("userID", myUserId);
                response.put("name", searchViewNew.getText().toString());
                // Filtered searches send 0; unfiltered ones send the current page, for example 2
                // after one scroll to the bottom.
                response.put("count", areFiltersEnabled() ? 0 : PAGE_COUNT);
                // The industry choice goes under the key "bio".
                response.put("bio", selectedIndustry);
                response.put("place", selectedLocation);
                response.put("gender", selectedGender);
                // PAGE_COUNT starts at 1 and never drops below 1, so a count of 0 never matches it: paging
                // mode is on exactly when no search text or filter is set.
                isPaginationInProgress = response.getInt("count") == PAGE_COUNT;
                encryptedData = Encryption.encrypt(response.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set even when the loader view stays hidden, so it marks a pending request rather
            // than a visible spinner.
            isLoaderVisible = true;

            RelativeLayout.LayoutParams loaderParams = (RelativeLayout.LayoutParams) loadMoreLoader.getLayoutParams();
            // The loader is pinned to the parent's bottom while the banner container is not
            // visible; otherwise that rule is removed. showBottomLoader repeats the same
            // placement.
            if (mSmartBannerAdContainer10.getVisibility() != View.VISIBLE) {
                loaderParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                loadMoreLoader.setLayoutParams(loaderParams);
            } else {
                loaderParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                loadMoreLoader.setLayoutParams(loaderParams);
            }
            // The spinner shows only for paging requests; filtered searches run without it.
            loadMoreLoader.setVisibility(isPaginationInProgress ? View.VISIBLE : View.GONE);

            getPublicProfiles(encryptedData);
        }
    }

    /**
     * Passing false ends the pending state, letting the scroll listener ask for the next page.
     */
    private void showBottomLoader(boolean b) {
        isLoaderVisible = b;
        RelativeLayout.LayoutParams loaderParams = (RelativeLayout.LayoutParams) loadMoreLoader.getLayoutParams();
        if (mSmartBannerAdContainer10.getVisibility() != View.VISIBLE) {
            loaderParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            loadMoreLoader.setLayoutParams(loaderParams);
        } else {
            loaderParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            loadMoreLoader.setLayoutParams(loaderParams);
        }
        loadMoreLoader.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Undoes the scroll step after a failed paging request without going below 1; for example, a
     * failed page 3 leaves PAGE_COUNT at 2, so the next scroll asks for page 3 again. Filtered
     * requests leave it alone.
     */
    private void restorePageCount() {
        if (isPaginationInProgress && PAGE_COUNT > 1) {
            PAGE_COUNT -= 1;
        }
    }

    private void getPublicProfiles(final String encryptedData) {
        // The keyboard is hidden before every request, including paging ones.
        hideKeyBoard();

        // The boolean passed is true only for non-paging requests while
        // GroupSearchActivity.isPublicGroupsVisible is false.
        WebServices.callPostAPI(context, Constants.PUBLIC_PROFILES, Encryption.getDataInKeyValuPair(encryptedData),
                !isPaginationInProgress && !GroupSearchActivity.isPublicGroupsVisible,
                new WebServiceResponseListener() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        try {
                            // The pending state is cleared first on any reply, even one without
                            // "success" status or data, so paging is not left blocked.
                            showBottomLoader(false);
                            if (response.has("status")) {
                                if (response.get("status").equals("success")) {
                                    if (response.has("data")) {
                                        JSONArray jobj = response.getJSONArray("data");
                                        if (jobj == null) {
                                            return;
                                        }
                                        Type listType = new TypeToken<List<User>>() {
                                        }.getType();
                                        // A parse failure is swallowed and leaves profileList
                                        // empty.
                                        try {
                                            profileList = GsonUtils.getInstance().fromJson(jobj.toString(), listType);
                                        } catch (Exception ignored) {
                                            profileList = null;
                                        }
                                        // Merge for paging: if the cache holds A and B and the
                                        // page returns B and C, removeAll (by User.equals) leaves
                                        // C and the cache becomes A, B, C. The first non-empty
                                        // page builds the adapter over the cache, and later ones
                                        // notify the current adapter.
                                        if (isPaginationInProgress && profileList != null && profileList.size() > 0) {
                                            profileList.removeAll(initialProfileList);
                                            List<User> resultList = new ArrayList<>(profileList);
                                            initialProfileList.addAll(resultList);
                                            if (updateInitialList) {
                                                updateInitialList = false;
                                                setPublicProfileListAdapter(initialProfileList);
                                            } else {
                                                adapter.notifyDataSetChanged();
                                            }
                                        } else if (!isPaginationInProgress || initialProfileList.isEmpty()) {
                                            setPublicProfileListAdapter(profileList);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A failure while reading the reply still clears the pending state.
                            showBottomLoader(false);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailResponseError(JSONObject errorResponse) {
                        try {
                            // Each failure callback rolls back the page step and clears the
                            // pending state before anything else, so the same page can be asked
                            // for again on the next scroll.
                            restorePageCount();
                            showBottomLoader(false);
                            // The server's "reason" text is shown; if it is missing, the exception
                            // is only printed, after the state has already been restored.
                            CommonUtils.showErrorAlertDialog(context, errorResponse.getString("reason"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onVolleyError(VolleyError volleyError) {
                        // Volley errors are only printed; unlike the other failures, no dialog is
                        // shown.
                        restorePageCount();
                        showBottomLoader(false);
                        volleyError.printStackTrace();
                    }

                    @Override
                    public void onNetworkError(String errorMessage) {
                        restorePageCount();
                        showBottomLoader(false);
                        CommonUtils.showErrorAlertDialog(context, errorMessage);
                    }
                });
    }

    private void showKeyBoard() {
        try {
            searchViewNew.requestFocus();
            inputMethodManager.showSoftInput(searchViewNew, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard using the search field's window token and drops its focus; errors are
     * only printed.
     */
    private void hideKeyBoard() {
        try {
            inputMethodManager.hideSoftInputFromWindow(searchViewNew.getWindowToken(), 0);
            searchViewNew.clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public hook that shows the cached unfiltered list again, for example after returning to this
     * tab.
     */
    public void setProfileListAdapter() {
        setPublicProfileListAdapter(initialProfileList);
    }

    /**
     * Every call clears the pending state. A non-empty list gets a fresh adapter, while a null or
     * empty one hides the list and shows "No Public Profile".
     */
    private void setPublicProfileListAdapter(List<User> list) {
        showBottomLoader(false);
        if (list != null && list.size() > 0) {
            recyclerViewPublicProfiles.setVisibility(View.VISIBLE);
            txtNoSearchResult.setVisibility(View.GONE);
            adapter = new PublicProfileSearchAdapter(context, list, myUserId);
            recyclerViewPublicProfiles.setAdapter(adapter);
        } else {
            txtNoSearchResult.setText(noSearchResult);
            txtNoSearchResult.setVisibility(View.VISIBLE);
            recyclerViewPublicProfiles.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            // Acts only when the fragment becomes visible while attached: it clears
            // PublicGroupsFragment.isPublicGroupsVisible and reports TAG as the screen to
            // analytics through MainActivity.mTracker.
            if (getActivity() != null && isVisibleToUser) {
                PublicGroupsFragment.isPublicGroupsVisible = false;
                CommonUtils.sendDataToAnalytics(MainActivity.mTracker, TAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Any exception here, including one from super.onDestroy, is ignored.
        try {
            destroyAd();
            super.onDestroy();
        } catch (Exception ignored) {
        }
    }
}
