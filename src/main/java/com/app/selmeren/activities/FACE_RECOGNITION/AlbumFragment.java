/*
 * Shows the user's albums in a list and lets them switch between the normal, hidden and
 * self-created views, sort, search, hide or unhide an album, and open or create one. A fetch posts
 * the encrypted stored user id to the server and keeps the parsed reply in myAlbumListModel. Each
 * view then builds its own list, myAlbumList_Filtered, from that model, sorts it through the
 * shared albumSortOrder field and hands it to a new adapter. Item taps and item popups report
 * indices into myAlbumList_Filtered, so an index is valid only for the list last passed to
 * setAdapter. Results from the album and create screens come back through onActivityResult, which
 * either patches the shown list or fetches the list again.
 */
package com.app.selmeren.activities.FACE_RECOGNITION;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumFragment extends Fragment implements View.OnClickListener {

    private Context context;

    private Tracker mTracker;

    private RecyclerView recyclerViewMyAlbumList;
    /**
     * The list currently on screen. It is always a new ArrayList built here, never the model's own
     * list, but its elements are the same objects as the model's, so setHidden on one of them also
     * changes the model entry.
     */
    private List<MyAlbumListModel.Data> myAlbumList_Filtered;
    /**
     * Last parsed server reply. Every view, filter and search is derived from its data list.
     */
    private MyAlbumListModel myAlbumListModel;
    private MyAlbumListAdapter myAlbumListAdapter;
    private FloatingActionButton albumFabMenu;
    /**
     * Read from preferences with -1 as the default, so it is -1 when no user id has been saved.
     */
    private Long myUserId;
    private TextView txtErrorMsg;
    /**
     * Read by the Sortbyroll comparator: 0 until the user picks a sort, then 1, 2 or 3. Because it
     * is a field, a chosen order survives refreshes and view switches.
     */
    private int albumSortOrder = 0;
    /**
     * Decides whether an item popup offers hide or unhide, and which value hideAlbumForMe sends.
     */
    private boolean isShowingHiddenAlbum = false;
    /**
     * Popup menu of the floating button. Its show-albums, show-hidden and created-by-me items are
     * made visible or invisible so the entry for the view already on screen is hidden.
     */
    private PopupMenu popupMenu;
    private LinearLayout layoutEmptyView;
    private Button btnCreateNewAlbum;
    private SwipeRefreshLayout albumSwipeRefreshLayout;
    private SharedPreferences userPreferences;
    private SharedPreferences.Editor editor;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_album, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtErrorMsg = view.findViewById(R.id.txtErrorLoadingMsg);
        layoutEmptyView = view.findViewById(R.id.layoutLoadingError);
        btnCreateNewAlbum = view.findViewById(R.id.btnErrorLoadingPage);
        btnCreateNewAlbum.setOnClickListener(this);
        albumFabMenu = view.findViewById(R.id.albumFabMenu);
        albumFabMenu.setOnClickListener(this);
        recyclerViewMyAlbumList = (RecyclerView) view.findViewById(R.id.recyclerViewMyAlbumList);

        recyclerViewMyAlbumList.setHasFixedSize(true);
        recyclerViewMyAlbumList.setItemAnimator(new DefaultItemAnimator());
        recyclerViewMyAlbumList.setLayoutManager(new LinearLayoutManager(context));

        context = getActivity();

        mTracker = CommonUtils.obtainTrackerObject(context);

        userPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        editor = userPreferences.edit();

        // The same key is read again in fetchMyAlbumList, so that request always uses the stored
        // value.
        myUserId = (userPreferences.getLong("pref_user_id", -1));

        popupMenu = new PopupMenu(context, albumFabMenu);
        popupMenu.getMenuInflater().inflate(R.menu.menu_face_recg_items_1, popupMenu.getMenu());

        albumSwipeRefreshLayout = view.findViewById(R.id.albumSwipeRefreshLayout);
        // The spinner is switched on before the first fetch. Every exit path of fetchMyAlbumList
        // calls stopLoader to turn it off again.
        albumSwipeRefreshLayout.setRefreshing(true);
        // A pull-to-refresh runs the same fetch, and the reply is shown again in the normal view
        // using the current sort order.
        albumSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchMyAlbumList();
            }
        });

        fetchMyAlbumList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.albumFabMenu:
                popupMenu.show();
                // The listener is set again on each button click. Each call replaces the previous
                // listener, so only one handler is ever active.
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menuItemShowAlbumCreatedByMe:
                                showAlbumsCreatedByMe();
                                break;
                            case R.id.menuItemCreateAlbum:
                                createNewAlbum();
                                break;
                            case R.id.menuItemShowAlbums:
                                showNormalAlbumList(albumSortOrder);
                                break;
                            case R.id.menuItemShowMyHiddenAlbum:
                                showHiddenAlbum();
                                break;
                            // The three sort items re-sort the list already shown and rebuild the
                            // adapter, keeping the current view and filter.
                            case R.id.item_sortby_a_z:
                                sortAlbumByOrder(1);
                                setAdapter();
                                break;
                            case R.id.item_sortby_z_a:
                                sortAlbumByOrder(2);
                                setAdapter();
                                break;
                            case R.id.item_sortby_create_time:
                                sortAlbumByOrder(3);
                                setAdapter();
                                break;
                        }
                        return true;
                    }
                });
                break;
        }
    }


    /**
     * Checks connectivity first. Then it posts {"userID": id}, encrypted and wrapped as key-value
     * pairs, and routes each outcome either to the normal list or to the empty view with a
     * matching message.
     */
    private void fetchMyAlbumList() {
        if (CommonUtils.isConnectionAvailable(context)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userID", userPreferences.getLong("pref_user_id", -1));

                String js = Encryption.encrypt(jsonObject.toString());
                WebServices.callPostAPI(context, Constants.GET_ALBUM_DETAILS_OF_APPROVED_USER, Encryption.getDataInKeyValuPair(js), false, new WebServiceResponseListener() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        myAlbumListModel = GsonUtils.getInstance().fromJson(response.toString(), MyAlbumListModel.class);
                        // A null or empty data list counts as having no albums, so
                        // showNormalAlbumList only ever runs on a model with at least one entry.
                        if (myAlbumListModel.getData() != null && myAlbumListModel.getData().size() > 0) {
                            showNormalAlbumList(albumSortOrder);
                        } else {
                            noAlbumView(context.getString(R.string.u_donot_hv_any_album));
                        }

                        // Runs after the view update on success, and on every failure path too, so
                        // the spinner never stays on.
                        stopLoader();
                    }

                    @Override
                    public void onFailResponseError(JSONObject errorResponse) {
                        noAlbumView(context.getString(R.string.u_donot_hv_any_album));
                        stopLoader();
                    }

                    @Override
                    public void onVolleyError(VolleyError error) {
                        noAlbumView(context.getString(R.string.somethingWentWrong));
                        stopLoader();
                    }

                    @Override
                    public void onNetworkError(String networkError) {
                        Log.i("response", networkError);
                        stopLoader();
                        noAlbumView(context.getString(R.string.no_internet_connection));
                    }
                });

            } catch (JSONException | IOException e) {
                e.printStackTrace();
                noAlbumView(getString(R.string.somethingWentWrong));
                stopLoader();
            }
        } else {
            noAlbumView(getString(R.string.no_internet_connection));
            stopLoader();
        }
    }

    /**
     * Checks before clearing, because this is called on every fetch outcome, including when no
     * refresh is running.
     */
    private void stopLoader() {
        if (albumSwipeRefreshLayout.isRefreshing()) {
            albumSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Replaces the list with the message panel. It leaves myAlbumList_Filtered and the adapter as
     * they were.
     */
    private void noAlbumView(String msg) {
        layoutEmptyView.setVisibility(View.VISIBLE);
        txtErrorMsg.setText(msg);
        recyclerViewMyAlbumList.setVisibility(View.GONE);
    }

    /**
     * Keeps only the entries whose hidden flag is false, sorts them by the given order and shows
     * them. It does nothing while no reply has been stored yet.
     */
    private void showNormalAlbumList(int sortOrder) {
        try {
            if (myAlbumListModel != null) {
                List<MyAlbumListModel.Data> myAlbumList_normal = new ArrayList<>();
                for (int i = 0; i < myAlbumListModel.getData().size(); i++) {
                    if (!myAlbumListModel.getData().get(i).getHidden()) {
                        myAlbumList_normal.add(myAlbumListModel.getData().get(i));
                    }
                }
                isShowingHiddenAlbum = false;
                myAlbumList_Filtered = myAlbumList_normal;
                sortAlbumByOrder(sortOrder);
                setAdapter();
                // Menu state for the normal view: hide the entry for this view and offer the other
                // two.
                popupMenu.getMenu().findItem(R.id.menuItemShowAlbums).setVisible(false);
                popupMenu.getMenu().findItem(R.id.menuItemShowMyHiddenAlbum).setVisible(true);

                popupMenu.getMenu().findItem(R.id.menuItemShowAlbumCreatedByMe).setVisible(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Collects every entry whose hidden flag is set. If there is none, it shows a dialog and
     * leaves the current list and menu unchanged.
     */
    private void showHiddenAlbum() {
        try {
            List<MyAlbumListModel.Data> myAlbumList_hidden = new ArrayList<>();
            for (int i = 0; i < myAlbumListModel.getData().size(); i++) {
                if (myAlbumListModel.getData().get(i).getHidden()) {
                    myAlbumList_hidden.add(myAlbumListModel.getData().get(i));
                }
            }
            if (myAlbumList_hidden.size() > 0) {
                // Set only when a hidden list is actually shown, so item popups then offer unhide.
                isShowingHiddenAlbum = true;
                myAlbumList_Filtered = myAlbumList_hidden;
                sortAlbumByOrder(albumSortOrder);
                setAdapter();
                popupMenu.getMenu().findItem(R.id.menuItemShowAlbums).setVisible(true);
                popupMenu.getMenu().findItem(R.id.menuItemShowMyHiddenAlbum).setVisible(false);
                popupMenu.getMenu().findItem(R.id.menuItemShowAlbumCreatedByMe).setVisible(true);

            } else {
                AlertDialogUtils.showAlertDialogWithSingleButton(context, getString(R.string.noHiddenAlbumFound),
                        new AlertDialogUtils.SingleListener() {
                            @Override
                            public void onButtonClick(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps the entries whose creator id equals the stored user id, hidden ones included. An empty
     * result brings up a dialog and leaves the view as it is.
     */
    private void showAlbumsCreatedByMe() {
        try {
            if (myAlbumListModel != null) {
                List<MyAlbumListModel.Data> myAlbumList_createdByMe = new ArrayList<>();
                for (int i = 0; i < myAlbumListModel.getData().size(); i++) {
                    // Compared as primitive longs, so a stored id of -1 matches no real creator
                    // id.
                    if (myAlbumListModel.getData().get(i).getAlbumCreatorUserID() == myUserId.longValue()) {
                        myAlbumList_createdByMe.add(myAlbumListModel.getData().get(i));
                    }
                }
                if (myAlbumList_createdByMe.size() > 0) {
                    isShowingHiddenAlbum = false;
                    myAlbumList_Filtered = myAlbumList_createdByMe;
                    sortAlbumByOrder(albumSortOrder);
                    setAdapter();
                    popupMenu.getMenu().findItem(R.id.menuItemShowAlbums).setVisible(true);
                    popupMenu.getMenu().findItem(R.id.menuItemShowMyHiddenAlbum).setVisible(true);
                    popupMenu.getMenu().findItem(R.id.menuItemShowAlbumCreatedByMe).setVisible(false);

                } else {
                    AlertDialogUtils.showAlertDialogWithSingleButton(context, getString(R.string.noHiddenAlbumFound),
                            new AlertDialogUtils.SingleListener() {
                                @Override
                                public void onButtonClick(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*---sort the filtered albums: 1 = A-Z, 2 = Z-A, 3 = create time-------*/
    private void sortAlbumByOrder(int sortOrder) {
        // The field has to be set before sorting, because the comparator reads albumSortOrder and
        // not an argument.
        try {
            albumSortOrder = sortOrder;
            Collections.sort(myAlbumList_Filtered, new Sortbyroll());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /* Compares albums according to the current sort order*/
    class Sortbyroll implements Comparator<MyAlbumListModel.Data> {
        @Override
        public int compare(MyAlbumListModel.Data a, MyAlbumListModel.Data b) {
            if (albumSortOrder == 1) {
                return a.getAlbumName().toLowerCase().compareTo(b.getAlbumName().toLowerCase());
            } else if (albumSortOrder == 2) {
                return b.getAlbumName().toLowerCase().compareTo(a.getAlbumName().toLowerCase());
            } else if (albumSortOrder == 3) {
                // Example: a created at 100 and b at 200 gives aCreateTime 200 and bCreateTime
                // 100. The result is 1, so b (the newer) comes before a.
                long aCreateTime = b.getCreateTime();
                long bCreateTime = a.getCreateTime();
                if (aCreateTime < bCreateTime) return -1;
                if (aCreateTime == bCreateTime) return 0;
                return 1;
            }
            // Order 0, or any other value, falls back to A-Z by name.
            return a.getAlbumName().toLowerCase().compareTo(b.getAlbumName().toLowerCase());
        }
    }


    /**
     * Always builds a fresh adapter over myAlbumList_Filtered, even when the list is empty. The
     * size check only decides whether the list or the message panel is visible.
     */
    private void setAdapter() {
        try {
            if (myAlbumList_Filtered.size() > 0) {
                layoutEmptyView.setVisibility(View.GONE);
                txtErrorMsg.setText("");
                recyclerViewMyAlbumList.setVisibility(View.VISIBLE);

            } else {
                noAlbumView(getString(R.string.u_donot_hv_any_album));
            }

            // The callbacks pass positions in myAlbumList_Filtered. openClickedAlbum and
            // showPopupToHideAlbum index that same list.
            myAlbumListAdapter = new MyAlbumListAdapter(context, myAlbumList_Filtered, new MyAlbumListAdapter.ClickLitsner() {
                @Override
                public void openAlbum(int clickedIndex) {
                    openClickedAlbum(clickedIndex);
                }

                @Override
                public void showPopupOnParticularAlbumItem(int selectedIndex, View view) {
                    showPopupToHideAlbum(selectedIndex, view);
                }
            });

            recyclerViewMyAlbumList.setAdapter(myAlbumListAdapter);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openClickedAlbum(int clickedIndex) {
        // The chosen album is handed over through a static field on Constants and not through the
        // Intent. The request code comes from an integer resource that onActivityResult checks
        // again.
        Constants.SELECTED_ALBUM_DETAILS = myAlbumList_Filtered.get(clickedIndex);
        startActivityForResult(new Intent(context, ShowPhotosInAlbum.class),
                getResources().getInteger(R.integer.openAlbumIntent));
    }

    /**
     * Builds a popup on the tapped item. It shows unhide in the hidden view and hide in every
     * other view.
     */
    private void showPopupToHideAlbum(int selectedIndex, View view) {
        PopupMenu popup = new PopupMenu(context, view);
        popup.getMenuInflater().inflate(R.menu.menu_hide_album, popup.getMenu());

        if (isShowingHiddenAlbum) {
            popup.getMenu().findItem(R.id.menuHideAlbumForMe).setVisible(false);
            popup.getMenu().findItem(R.id.menuUnHideAlbumForMe).setVisible(true);
        } else {
            popup.getMenu().findItem(R.id.menuHideAlbumForMe).setVisible(true);
            popup.getMenu().findItem(R.id.menuUnHideAlbumForMe).setVisible(false);
        }

        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Any item click in this popup toggles according to the current view. It sends
                // false (unhide) from the hidden view and true (hide) from the others.
                if (isShowingHiddenAlbum) {
                    hideAlbumForMe(selectedIndex, false);
                } else {
                    hideAlbumForMe(selectedIndex, true);
                }
                return true;
            }
        });
    }

    /**
     * Sends one member update for the current user, with value as isHidden, and drops the album
     * from the shown list once the server accepts it. Failures only show a toast and leave the
     * list unchanged.
     */
    private void hideAlbumForMe(int selectedIndex, boolean value) {
        if (CommonUtils.isConnectionAvailable(context)) {
            try {
                JSONObject mainObject = new JSONObject();
                JSONObject albumMembers = new JSONObject();
                albumMembers.put("userID", myUserId);
                // The userType is taken from the album entry at the tapped position, not from
                // preferences.
                albumMembers.put("userType", myAlbumList_Filtered.get(selectedIndex).getUserType());
                albumMembers.put("isHidden", value);
                albumMembers.put("isApproved", true);

                JSONArray array = new JSONArray();
                array.put(albumMembers);

                mainObject.put("modifiedByUserID", myUserId);
                mainObject.put("albumID", myAlbumList_Filtered.get(selectedIndex).getAlbumID());
                // albumMembers is added as the array's string form. The server therefore gets a
                // JSON string field holding an array, not a nested array.
                mainObject.put("albumMembers", array.toString());

                String js = Encryption.encrypt(mainObject.toString());

                WebServices.callPostAPI(context, Constants.UPDATE_MEMBER_IN_ALBUM, Encryption.getDataInKeyValuPair(js), true, new WebServiceResponseListener() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        // The flag is written on the shared element before it is removed. The
                        // model then keeps the new state, so a later normal or hidden view sorts
                        // the album correctly.
                        myAlbumList_Filtered.get(selectedIndex).setHidden(value);
                        myAlbumList_Filtered.remove(selectedIndex);
                        myAlbumListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailResponseError(JSONObject errorResponse) {
                        Toast.makeText(context, context.getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onVolleyError(VolleyError error) {
                        Toast.makeText(context, context.getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNetworkError(String networkError) {
                        Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                });


            } catch (JSONException | IOException ex) {
                ex.printStackTrace();
            }
        } else {
            Toast.makeText(context, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Searches the whole model, hidden albums included. It matches a case-insensitive substring of
     * the name or the description. Example: "sum" matches "Summer Trip". Matches keep the model's
     * order and are not sorted.
     */
    public void filterAlbumList(String searchedAlbum) {
        if (!TextUtils.isEmpty(searchedAlbum) && searchedAlbum.length() > 0 && myAlbumListModel != null) {
            List<MyAlbumListModel.Data> filteredList = new ArrayList<>();
            String searchedAlbumLower = searchedAlbum.toLowerCase();
            for (int i = 0; i < myAlbumListModel.getData().size(); i++) {
                if (myAlbumListModel.getData().get(i).getAlbumName().toLowerCase().contains(searchedAlbumLower)
                        || myAlbumListModel.getData().get(i).getDescription().toLowerCase().contains(searchedAlbumLower)) {
                    filteredList.add(myAlbumListModel.getData().get(i));
                }
            }

            if (filteredList.size() > 0) {
                myAlbumList_Filtered = filteredList;
                setAdapter();
            } else {
                // On no match only the message panel is shown. myAlbumList_Filtered keeps its
                // previous contents.
                noAlbumView("No album found with " + searchedAlbum);
            }
        } else if (myAlbumListModel != null) {
            // An empty or null search shows a copy of the model's full list, hidden albums
            // included, and resets the menu to the normal-view state.
            myAlbumList_Filtered = new ArrayList<>(myAlbumListModel.getData());
            popupMenu.getMenu().findItem(R.id.menuItemShowAlbums).setVisible(false);
            popupMenu.getMenu().findItem(R.id.menuItemShowMyHiddenAlbum).setVisible(true);
            popupMenu.getMenu().findItem(R.id.menuItemShowAlbumCreatedByMe).setVisible(true);

            setAdapter();
        }
    }

    private void createNewAlbum() {
        startActivityForResult(new Intent(context, CreateNewAlbum.class).putExtra("isCreatingNewAlbum", true),
                getResources().getInteger(R.integer.creatnewAlbumRequestCode));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful create fetches everything again instead of adding the new album locally.
        if (requestCode == getResources().getInteger(R.integer.creatnewAlbumRequestCode)) {
            if (resultCode == Activity.RESULT_OK) {
                fetchMyAlbumList();
            }
        }

        // The album screen returns its action as string extras plus an albumId. Only RESULT_OK
        // with data is handled.
        if (requestCode == getResources().getInteger(R.integer.openAlbumIntent)) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (!TextUtils.isEmpty(data.getStringExtra("isHideAlbumForMe"))) {
                        if (data.getStringExtra("isHideAlbumForMe").toLowerCase().equalsIgnoreCase("hideAlbum")) {

                            String albumId = data.getStringExtra("albumId");
                            for (int i = 0; i < myAlbumList_Filtered.size(); i++) {
                                // The first entry whose id matches is removed from the shown list,
                                // and the loop stops there.
                                if (albumId.matches(myAlbumList_Filtered.get(i).albumID)) {
                                    // The hidden flag is set on the shared element before removal,
                                    // so the model also marks the album as hidden.
                                    myAlbumList_Filtered.get(i).setHidden(true);
                                    myAlbumList_Filtered.remove(i);
                                    myAlbumListAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else if (data.getStringExtra("isHideAlbumForMe").toLowerCase().equalsIgnoreCase("unHideAlbum")) {

                            String albumId = data.getStringExtra("albumId");
                            for (int i = 0; i < myAlbumList_Filtered.size(); i++) {
                                if (albumId.matches(myAlbumList_Filtered.get(i).albumID)) {
                                    myAlbumList_Filtered.get(i).setHidden(false);
                                    myAlbumList_Filtered.remove(i);
                                    myAlbumListAdapter.notifyDataSetChanged();
                                    // When the last album of a view is unhidden, the normal view
                                    // is rebuilt from the model, where this album now counts as
                                    // not hidden and so appears.
                                    if (myAlbumList_Filtered.size() == 0) {
                                        showNormalAlbumList(albumSortOrder);
                                    }
                                    break;
                                }
                            }

                        }
                    } else if (!TextUtils.isEmpty(data.getStringExtra("isDeleteAlbumForMe"))
                            && data.getStringExtra("isDeleteAlbumForMe").toLowerCase().equalsIgnoreCase("deleteAlbumForMe")) {
                        // Removes the matching album from both the shown list and the model, using
                        // the element that remove(i) returns.
                        for (int i = 0; i < myAlbumList_Filtered.size(); i++) {
                            if (data.getExtras().getString("albumId").matches(myAlbumList_Filtered.get(i).albumID)) {

                                // The model loses it too, so no other view brings it back.
                                myAlbumListModel.getData().remove(myAlbumList_Filtered.remove(i));
                                myAlbumListAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    } else if (!TextUtils.isEmpty(data.getStringExtra("isFinishActivity")) &&
                            data.getStringExtra("isFinishActivity").toLowerCase().equalsIgnoreCase("finishActivity")) {
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Reports the host activity's simple class name to the analytics tracker on every resume.
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
        super.onResume();
    }
}
