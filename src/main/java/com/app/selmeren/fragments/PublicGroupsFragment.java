/*
 * Lets the user browse trending public groups and search groups by keyword, in one RecyclerView
 * backed by a "no result" text. When the view is built, getGroupsResult("") fetches trending
 * groups. A keyword sent from the search button posts an encrypted search request instead, and
 * clearing the box redraws the stored trending sections. Both requests go through
 * WebServices.callPostAPI with payloads built by CommonUtils.getJsonData and Encryption.encrypt,
 * and their success callbacks swap the adapter. User id, preferences and the visibility flag come
 * from static fields of GroupSearchActivity, and a local broadcast receiver, registered between
 * onStart and onStop, refreshes the trending adapter after a subscription change.
 */
package com.app.selmeren.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.GroupSearchActivity;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.adapter.GroupSearchAdapter;
import com.app.selmeren.adapter.GroupTrendingAdapter;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.custom.CustomProgressDialog;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.model.TrendingSection;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicGroupsFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity, captured in onCreate and used for system services, dialogs, toasts and
     * network calls.
     */
    private Context context;
    /**
     * Copied from GroupSearchActivity.myUserId in onCreate and sent as the userID field of the
     * trending request.
     */
    private long myUserId;
    private SharedPreferences userPreferences;
    /**
     * Static, so every instance shares it; it is created for trending loads while the public
     * groups tab is visible, and onVolleyError dismisses it if it is showing.
     */
    public static ProgressDialog progressDialog;
    private TextView txtNoSearchResult;
    private ImageView startSearch;
    private EditText searchViewNew;
    private LinearLayout mSmartBannerAdContainer11;
    /**
     * Text put into txtNoSearchResult whenever search or trending results are empty.
     */
    private String noSearchResult = "No search result found";
    private RecyclerView recyclerViewGroupSearch;
    public static boolean isPublicGroupsVisible;
    private InputMethodManager inputMethodManager;
    /**
     * Holds the groups of the most recently parsed trending section; each parse assigns a new
     * list, so every TrendingSection keeps its own list.
     */
    private List<GroupListItems> groupListItemsList = new ArrayList<>();
    /**
     * Screen name sent to analytics when the fragment becomes visible.
     */
    private static final String TAG = "PublicGroupsFragment";

    public PublicGroupsFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            context = getActivity();
            myUserId = GroupSearchActivity.myUserId;
            userPreferences = GroupSearchActivity.userPreferences;
            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_public_group_list, null);
        recyclerViewGroupSearch = view.findViewById(R.id.recyclerViewSearch);
        recyclerViewGroupSearch.setLayoutManager(new LinearLayoutManager(context));
        // Tells the RecyclerView that item changes do not change its own size, so it can skip some
        // layout passes.
        recyclerViewGroupSearch.setHasFixedSize(true);
        txtNoSearchResult = view.findViewById(R.id.txtNoSearchResult);
        mSmartBannerAdContainer11 = view.findViewById(R.id.mSmartBannerAdContainer11);
        searchViewNew = view.findViewById(R.id.searchViewNew);
        startSearch = view.findViewById(R.id.startSearch);
        // The search button is the only trigger for a keyword search; typing alone sends no
        // request.
        startSearch.setOnClickListener(this);

        searchViewNew.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cleared search box: show the trending groups again
                if (s.toString().length() == 0) {
                    // Uses the sections cached by the last trending load instead of refetching; if
                    // none were loaded, the no-result text appears.
                    setTrendingRecyclerViewAdapter(trendingSectionList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // An empty keyword selects the trending request, so the list opens on trending groups.
        getGroupsResult("");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadInMobiBannerAd();
    }

    private void loadInMobiBannerAd() {
        destroyAd();
    }

    /**
     * Picks the request by keyword. A non-empty keyword posts {keyword} to GROUP_SEARCH; an empty
     * one posts {userID} to GROUP_TRENDING after a connectivity check. For example, "chess"
     * becomes a one-map list that CommonUtils.getJsonData serialises and Encryption.encrypt
     * encrypts before sending. A null keyword throws inside the try, and the outer catch logs the
     * error and passes it to setErrorMessage.
     */
    public void getGroupsResult(String keyWord) {
        try {
            // The keyboard is hidden first, so it closes even when no request goes out.
            hideKeyBoard();
            String url;
            String data = null;

            if (!keyWord.equals("")) {
                url = Constants.GROUP_SEARCH;
                List<HashMap<String, String>> listKeyValue = new ArrayList<>();
                HashMap<String, String> mapKeyValue = new HashMap<>();
                mapKeyValue.put("keyword", keyWord);
                listKeyValue.add(mapKeyValue);
                String vectorData = CommonUtils.getJsonData(listKeyValue);
                try {
                    data = Encryption.encrypt(vectorData);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                getSearchGroupResult(url, data);
            } else {
                if (CommonUtils.isConnectionAvailable(context)) {
                    url = Constants.GROUP_TRENDING;
                    List<HashMap<String, String>> listKeyValue = new ArrayList<>();
                    HashMap<String, String> mapKeyValue = new HashMap<>();
                    mapKeyValue.put("userID", String.valueOf(myUserId));
                    listKeyValue.add(mapKeyValue);
                    String vectorData = CommonUtils.getJsonData(listKeyValue);
                    try {
                        data = Encryption.encrypt(vectorData);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    getTrendingGroupResult(url, data);
                } else {
                    // When offline, the trending branch shows a long toast; getTrendingGroupResult
                    // also repeats the connectivity check itself.
                    Toast.makeText(context, "Check your internet connection.", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Posts the encrypted trending payload and, on success, rebuilds trendingSectionList from the
     * response. The data array holds objects whose keys are section titles. For example,
     * [{"Sports":[g1,g2],"Music":[g3]}] becomes two TrendingSection entries, Sports with two
     * groups and Music with one, and then the adapter is rebuilt.
     */
    private void getTrendingGroupResult(String url, String data) {
        if (CommonUtils.isConnectionAvailable(context)) {
            if (GroupSearchActivity.isPublicGroupsVisible) {
                // Kept in the static progressDialog field so the Volley error callback can dismiss
                // it.
                progressDialog = CustomProgressDialog.showProgressDialog(context);
            }
            WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(data), false, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject jsonObject) {
                    try {
                        JSONArray myBulkJSONArray = jsonObject.getJSONArray("data");
                        Type listType = new TypeToken<List<GroupListItems>>() {
                        }.getType();
                        // Cleared before parsing, so each successful load replaces the cached
                        // sections instead of adding to them.
                        trendingSectionList.clear();
                        if (myBulkJSONArray != null) {
                            for (int index = 0; index < myBulkJSONArray.length(); index++) {
                                JSONObject myBulkJsonObject = (JSONObject) myBulkJSONArray.get(index);
                                Iterator<String> iteratorKey = myBulkJsonObject.keys();
                                // Each key is a section title mapped to its list of groups
                                while (iteratorKey.hasNext()) {
                                    String key = iteratorKey.next();
                                    try {
                                        // A key whose value is not an array throws JSONException;
                                        // that key is skipped and parsing moves on to the next.
                                        JSONArray myJsonArray = myBulkJsonObject.getJSONArray(key);
                                        if (myJsonArray != null) {
                                            // Gson maps the section's JSON array to GroupListItems
                                            // objects through listType.
                                            groupListItemsList = GsonUtils.getInstance().fromJson(myJsonArray.toString(), listType);
                                            TrendingSection trendingSection = new TrendingSection();
                                            trendingSection.setSectionTitle(key);
                                            trendingSection.setGroupListItemsList(groupListItemsList);
                                            trendingSectionList.add(trendingSection);
                                        }
                                    } catch (JSONException ignored) {
                                    }
                                }
                            }
                        }
                        // Called even when no section was parsed; in that case the no-result text
                        // is shown.
                        setTrendingRecyclerViewAdapter(trendingSectionList);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailResponseError(JSONObject jsonObject) {
                    try {
                        // Server failures carry their message under "reason"; if that key is
                        // missing, the exception is only logged.
                        CommonUtils.showErrorAlertDialog(context, jsonObject.getString("reason"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onVolleyError(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    // progressDialog is null until a trending load has shown a dialog, hence the
                    // null check.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    CommonUtils.showErrorAlertDialog(context, "Unable to load trending groups. Please try again.");
                }

                @Override
                public void onNetworkError(String message) {
                    CommonUtils.showErrorAlertDialog(context, message);
                }
            });
        } else {
            // When offline, a toast with the no-internet string is shown and no request is sent.
            CommonUtils.showToast(context, context.getString(R.string.no_internet_connection));
        }
    }

    /**
     * Posts the encrypted keyword payload and passes the response's data array straight to
     * GroupSearchAdapter, without converting it to model objects.
     */
    private void getSearchGroupResult(String url, String data) {
        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(data), GroupSearchActivity.isPublicGroupsVisible, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                try {
                    JSONArray myJsonArray = null;
                    if (jsonObject.has("data")) {
                        myJsonArray = jsonObject.getJSONArray("data");
                    }
                    // A response without "data" is ignored, and the current list stays on screen.
                    if (myJsonArray == null)
                        return;
                    Type listType = new TypeToken<List<GroupListItems>>() {
                    }.getType();

                    setSearchRecyclerViewAdapter(myJsonArray);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponseError(JSONObject jsonObject) {
                try{
                    CommonUtils.showErrorAlertDialog(context, jsonObject.getString("reason"));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                volleyError.printStackTrace();
            }

            @Override
            public void onNetworkError(String message) {
                CommonUtils.showErrorAlertDialog(context, message);
            }
        });
    }

    /**
     * Switches between the list and txtNoSearchResult. A non-empty array is shown through a new
     * GroupSearchAdapter; a null or empty array hides the list and shows noSearchResult.
     */
    private void setSearchRecyclerViewAdapter(JSONArray myJsonArray) {
        if (myJsonArray != null && myJsonArray.length() > 0) {
            recyclerViewGroupSearch.setVisibility(View.VISIBLE);
            txtNoSearchResult.setVisibility(View.GONE);

            GroupSearchAdapter adapter = new GroupSearchAdapter(context,myJsonArray);
            recyclerViewGroupSearch.setAdapter(adapter);
        } else {
            txtNoSearchResult.setText(noSearchResult);
            txtNoSearchResult.setVisibility(View.VISIBLE);
            recyclerViewGroupSearch.setVisibility(View.GONE);
        }
    }

    /**
     * The current trending adapter, kept so the broadcast receiver can refresh it.
     */
    private GroupTrendingAdapter adapter;

    /**
     * Trending sections from the last successful load, reused when the search box is cleared or
     * setTrendingListAdapter is called. It is package-private, so code in the same package can
     * read it.
     */
    List<TrendingSection> trendingSectionList = new ArrayList<>();

    /**
     * Public entry point for redrawing the cached trending sections without a network call.
     */
    public void setTrendingListAdapter() {
        setTrendingRecyclerViewAdapter(trendingSectionList);
    }

    private void setTrendingRecyclerViewAdapter(List<TrendingSection> trendingSectionList) {

        if (trendingSectionList != null && trendingSectionList.size() > 0) {
            recyclerViewGroupSearch.setVisibility(View.VISIBLE);
            txtNoSearchResult.setVisibility(View.GONE);

            // The static groupIdMap is replaced before each adapter is built, so the mappings held
            // by the previous trending adapter are dropped.
            GroupTrendingAdapter.groupIdMap = new HashMap<>();
            adapter = new GroupTrendingAdapter(context, trendingSectionList, GroupSearchActivity.mTracker, new GroupTrendingAdapter.GroupSubscribeListener() {
                @Override
                public void isGroupsSubscribed(boolean isGroupsSubscribed) {
                    // Any subscribe callback from the adapter sets the activity-wide
                    // areAnyGroupsSubscribed flag to true.
                    GroupSearchActivity.areAnyGroupsSubscribed = true;
                }
            });
            recyclerViewGroupSearch.setAdapter(adapter);
        } else {
            txtNoSearchResult.setText(noSearchResult);
            txtNoSearchResult.setVisibility(View.VISIBLE);
            recyclerViewGroupSearch.setVisibility(View.GONE);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            // getActivity() is null when the hint arrives before the fragment is attached, and
            // then nothing is flagged or reported.
            if (getActivity() != null && isVisibleToUser) {
                GroupSearchActivity.isPublicGroupsVisible = true;
                CommonUtils.sendDataToAnalytics(MainActivity.mTracker,TAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the trending adapter on the groupSubscribed_ChangeView action; the GroupSubscribed
     * action is registered too but changes nothing here. Before any trending load the adapter is
     * null, and the resulting exception is ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("groupSubscribed_ChangeView")) {
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception ignored) {

            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Both actions arrive through LocalBroadcastManager, so only broadcasts sent inside this
        // app process are received.
        IntentFilter intentFilter = new IntentFilter("GroupSubscribed");
        intentFilter.addAction("groupSubscribed_ChangeView");
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // When the whole app has moved to the background, CommonUtils.closeAppapi runs before
            // the receiver is removed.
            if (CommonUtils.isAppIsInBackground(context)) {
                CommonUtils.closeAppapi(context);
            }
            // Pairs with the registration in onStart; an exception from unregistering is only
            // logged.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        destroyAd();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startSearch:
                // An empty box does nothing here; the TextWatcher handles the cleared box instead.
                if (searchViewNew.getText().toString().length() > 0) {
                    getGroupsResult(searchViewNew.getText().toString());
                }
                break;
        }
    }

    /**
     * Needs the search box from onCreateView, because its window token is used to hide the
     * keyboard; any failure is only logged.
     */
    private void hideKeyBoard() {
        try {
            inputMethodManager.hideSoftInputFromWindow(searchViewNew.getWindowToken(), 0);
            searchViewNew.clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void destroyAd() {
    }
}
