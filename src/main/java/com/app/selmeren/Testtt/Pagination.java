/*
 * Shows a list of public profiles that grows one page at a time as the user scrolls to the bottom.
 * onCreate builds the RecyclerView over an empty list shared with PaginationAdapter, reads the
 * stored user id and asks for the first page, and the scroll listener asks for each page after
 * that. getFilteredResults packs the user id and page number into JSON, encrypts it and hands it
 * to getPublicProfiles, which posts it and appends each returned name and email to the shared
 * list. isLoaderVisible is set before each request and cleared by every response callback, so only
 * one page request runs at a time.
 */
package com.app.selmeren.Testtt;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Pagination extends AppCompatActivity {
    private RecyclerView rvPagination;
    /**
     * The same list instance is given to the adapter, so rows appended here appear once
     * notifyDataSetChanged is called.
     */
    private List<PaginationModel> lstpaginationModel;
    private PaginationAdapter paginationAdapter;
    private ProgressBar loadMoreLoaderPagination;
    private SharedPreferences userPreferences;
    /**
     * Holds -1 when nothing is stored under pref_user_id, and that value is still sent as the
     * userID.
     */
    private long myUserId;
    /**
     * The page number sent as count. It starts at 1 for the first request and only the scroll
     * listener raises it.
     */
    private int PAGE_COUNT = 1;
    private int scrollToPosition = 0;
    private final int PAGE_SIZE = 10;
    /**
     * True while a request is out. The scroll listener does nothing until one of the response
     * callbacks clears it.
     */
    private boolean isLoaderVisible = false;
    private boolean isPaginationInProgress = false;
    private boolean updateInitialList = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagination);

        rvPagination = (RecyclerView) findViewById(R.id.rvPagination);
        loadMoreLoaderPagination = (ProgressBar) findViewById(R.id.loadMoreLoaderPagination);
        rvPagination.setLayoutManager(new LinearLayoutManager(this));
        lstpaginationModel = new ArrayList<>();
        paginationAdapter = new PaginationAdapter(this, lstpaginationModel);

        rvPagination.setAdapter(paginationAdapter);

        userPreferences = getSharedPreferences("user_details", 0);
        myUserId = userPreferences.getLong("pref_user_id", -1);

        // The listener is attached before the first request. isLoaderVisible is set inside
        // getFilteredResults, so the listener stays idle until that request answers.
        initScrollListenerToRecyclerView();
        getFilteredResults();
    }


    private void initScrollListenerToRecyclerView() {
        rvPagination.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!isLoaderVisible) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    // Despite its name, this is the number of attached child views, roughly the
                    // rows on screen, and not the item total.
                    int totalItemCount = linearLayoutManager.getChildCount();
                    int totalItems = linearLayoutManager.getItemCount();

                    int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                    scrollToPosition = totalItems - PAGE_SIZE;

                    // Load the next page once the last item is visible
                    if (totalItemCount + pastVisibleItems >= totalItems) {
                        // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when
                        // no row is laid out, so that case is skipped. Example: with 20 items,
                        // first visible 14 and 6 children, 14 + 6 = 20 >= 20, so PAGE_COUNT goes
                        // from 2 to 3.
                        if (pastVisibleItems >= 0) {
                            // isLoaderVisible holds further pages back until the previous
                            // request has answered. The page only advances when online.
                            if (CommonUtils.isConnectionAvailable(Pagination.this))
                                PAGE_COUNT++;
                            // This is called even when offline. In that case getFilteredResults
                            // only shows its toast and the page number stays unchanged, so the
                            // same page is asked for on the next scroll.
                            getFilteredResults();
                        }
                    }
                }
            }
        });
    }


    /**
     * The name, bio, place and gender filters are always empty, so only the user id and page
     * number vary. When offline, only a toast appears.
     */
    private void getFilteredResults() {
        if (!CommonUtils.isConnectionAvailable(Pagination.this))
            CommonUtils.showToast(this, getString(R.string.no_internet_connection));
        else {
            String encryptedData = null;

            try {
                JSONObject objJSONObject = new JSONObject();


                objJSONObject.put("userID", myUserId);
                objJSONObject.put("name", "");
                objJSONObject.put("count", PAGE_COUNT);
                objJSONObject.put("bio", "");
                objJSONObject.put("place", "");
                objJSONObject.put("gender", "");

                // The count is read back from the object just filled, so this is true whenever the
                // put calls succeeded. Its negation becomes the fourth argument of callPostAPI.
                isPaginationInProgress = objJSONObject.getInt("count") == PAGE_COUNT;


                //Encrypt String for filtered api data
                encryptedData = Encryption.encrypt(objJSONObject.toString());

            } catch (Exception e) {
                // If building or encrypting the JSON fails, encryptedData stays null and the
                // request is still sent with it.
                e.printStackTrace();
            }

            // This is set before the call because the scroll listener fires many times per
            // gesture. Without it, a second request for the same page could start.
            isLoaderVisible = true;
            getPublicProfiles(encryptedData);
        }
    }


    private void getPublicProfiles(String encryptedData) {
        WebServices.callPostAPI(Pagination.this, Constants.PUBLIC_PROFILES, Encryption.getDataInKeyValuPair(encryptedData), !isPaginationInProgress, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject objJSONObject) {
                // Cleared first, so the next page can be asked for even if the parsing below
                // throws.
                isLoaderVisible = false;
                try {
                    if (objJSONObject.has("status") && objJSONObject.get("status").equals("success")) {
                        if (objJSONObject.has("data")) {
                            JSONArray objDataJsonArray = objJSONObject.getJSONArray("data");

                            if (objDataJsonArray == null) return;

                            // Rows are appended, never replaced, so pages pile up in order. A page
                            // with no entries adds nothing.
                            for (int iIndex = 0; iIndex < objDataJsonArray.length(); iIndex++) {
                                JSONObject objPublicProfileData = objDataJsonArray.getJSONObject(iIndex);
                                // getString throws when name or email is missing. The catch below
                                // then stops the loop, which leaves the earlier rows of this page
                                // in the list without a notify.
                                String strName = objPublicProfileData.getString("name");
                                String strEmail = objPublicProfileData.getString("email");
                                lstpaginationModel.add(new PaginationModel(strName, strEmail));
                            }

                            paginationAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponseError(JSONObject objJSONObject) {
                isLoaderVisible = false;
                try {
                    // If the body has no reason, getString throws and no dialog is shown.
                    CommonUtils.showErrorAlertDialog(Pagination.this, objJSONObject.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                // The error is only logged to the stack trace, and the user sees nothing.
                isLoaderVisible = false;
                error.printStackTrace();
            }

            @Override
            public void onNetworkError(String strDataAsString) {
                isLoaderVisible = false;
                CommonUtils.showErrorAlertDialog(Pagination.this, strDataAsString);
            }
        });
    }

}
