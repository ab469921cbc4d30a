/*
 * Shows the photos of one album as a paged grid or list and lets the user select, download,
 * forward or delete them, manage album members, hide or leave the album, and queue background
 * uploads. onCreate resolves the album ID from a link extra or from the shared
 * Constants.SELECTED_ALBUM_DETAILS, then starts the photo and member requests side by side. Page 1
 * of photos replaces listOfPhotos and rebuilds the adapter, while later pages, requested as the
 * user scrolls to the end, are appended in place. Selection mode is stored as a flag on the first
 * photo of listOfPhotos, and albumUserType decides which menu entries appear. The menu item fields
 * exist only after onCreateOptionsMenu has run, so every menu toggling method depends on that
 * call.
 */
package com.app.selmeren.activities.FACE_RECOGNITION;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.ExternalShareActivity;
import com.app.selmeren.activities.GalleryActivity;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.ChatData;
import com.app.selmeren.model.ChatImage;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.FirebaseJobDispatcherUtils;
import com.app.selmeren.utils.GsonUtils;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch in this activity serves the toolbar, the my-photo card and the upload view,
 * which register this activity as their listener.
 */
public class ShowPhotosInAlbum extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private Toolbar toolbar;
    /**
     * layoutProgressBar is the footer shown while a further page loads; it holds the pagination
     * spinner and the Retry text. layoutError_1 is the empty-state block shown by setNoDataView.
     */
    private LinearLayout layoutProgressBar, layoutError_1, uploadImageInAlbum, getMyPhotoCard;
    private TextView txtErrorMsg, txtRetryPagination;
    private RecyclerView recyclerViewAlbumView;
    private GridLayoutManager gridLayoutayoutManager;
    private LinearLayoutManager linearLayoutayoutManager;
    /**
     * All of these stay null until linkOptionMenuOnStartUp fills them from the inflated menu, so
     * hideOptionMenu, showOptionMenu and the selection-mode menu code need onCreateOptionsMenu to
     * have run first.
     */
    private MenuItem itemSortBy, itemSearchMyPhoto, menuItemStartPhotoSelection, itemListView, itemGridView, menuItemSelectAllPhoto, menuItemUploadPhotosToAlbum, menuItemForward,
            menuItemDeleteSelectedPhoto, menuItemDownload, menuAddAdmin, menuAddEditor, menuAddSubscribers, deleteAlbumForMe, menuHideAlbumForMe , menuShareAlbum;
    private String albumID = "", titleToolbar;

    /**
     * 0 means list layout and any other value means grid; onScrolled, addPhotosToAdapter and both
     * menu methods read it to pick the matching layout manager and toggle item.
     */
    private int gridViewOrLinearView = 1;
    /**
     * Sort code read by Sortbyroll at comparison time: 1 name ascending, 2 name descending, 3
     * create time ascending; 0 means no sort has been chosen.
     */
    private int sortingOrderBy = 0;
    /**
     * Page number sent with the next photo request. Page 1 reloads and replaces the whole list;
     * onScrolled and sendPhotosToDelete increase it before asking for the following page.
     */
    private int pageNumToScroll = 1;
    /**
     * loadingItems starts true so onScrolled ignores scrolling until the first response arrives,
     * and it blocks a second page request while one is pending. isalbumDetailsSaved makes the
     * albumDetails block of the response be read once per activity.
     */
    private boolean loadingItems = true, isalbumDetailsSaved = false;
    /**
     * Null until the first page-1 success. setAdapter hands this list to ShowAlbumPhotosAdapter,
     * so every add, remove or flag change here is followed by notifyDataSetChanged.
     */
    private List<PhotosInAlbumModel.Data> listOfPhotos;
    /**
     * Tracks the select-all toggle; while true, photos arriving from later pages are marked
     * selected as they are appended.
     */
    private boolean isAllSelected = false;
    private ShowAlbumPhotosAdapter showAlbumPhotosAdapter;
    private Menu menu;
    /**
     * myUserId is -1 when the preferences hold no user ID. albumUserType stays 0 until album
     * details are known, and showOptionMenu does nothing while it is 0.
     */
    private long myUserId, albumUserType = 0;
    private PhotosInAlbumModel photosInAlbumModelResponse;
    private SharedPreferences userPreferences;
    private SwipeRefreshLayout myAlbumSwipeRefreshLayout;
    /**
     * Member type codes passed to AddMemberToAlbum and compared with albumUserType and each
     * member's getUserType: 1 admin, 2 editor, 3 subscriber.
     */
    private int admin = 1;
    private int editor = 2;
    private int subscriber = 3;
    /**
     * Replaced only when a member fetch returns at least one member, so an empty or failed
     * response keeps the previous list.
     */
    private List<ModelAlbumMembers.Data> albumMembers = new ArrayList<>();
    /**
     * Set when the user returns from promoting a new admin during leave; the next member response
     * then reopens the leave dialog with fresh admin counts.
     */
    private boolean nowShowLeaveConfirmation = false;
    private boolean isAlbumUpdated = false;
    private ImageView imguploadinstruction;
    /**
     * Google Analytics tracker used in onResume to report this screen.
     */
    private Tracker mTracker;

    private ProgressBar progressBarForPagination;

    /**
     * Views are bound before the album ID is read, and the toolbar is set up before the two
     * requests start. The photo and member requests run at the same time and may finish in either
     * order, and either may also finish before or after the menu is inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_view);
        context = ShowPhotosInAlbum.this;
        mTracker = CommonUtils.obtainTrackerObject(context);
        toolbar = findViewById(R.id.toolbar);

        // Both managers are built once and reused; switching layouts only swaps which one the
        // RecyclerView uses. The grid has 3 vertical columns.
        linearLayoutayoutManager = new LinearLayoutManager(context);
        gridLayoutayoutManager = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
        initializeFindViewById();

        // Opened from a shared link, only the album ID is known here; userType stays 0 and the
        // title empty until the photo response's albumDetails fills them in.
        if (getIntent().getStringExtra("albumId_from_p2p_link") != null) {
            albumID = getIntent().getStringExtra("albumId_from_p2p_link");
            titleToolbar = "";
        } else {
            // Otherwise the ID, the user's role and the title come from the shared static album
            // details.
            albumID = Constants.SELECTED_ALBUM_DETAILS.albumID;
            albumUserType = Constants.SELECTED_ALBUM_DETAILS.userType;
            titleToolbar = Constants.SELECTED_ALBUM_DETAILS.albumName;
        }


        userPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
        // Falls back to -1 when no user ID is stored.
        myUserId = userPreferences.getLong("pref_user_id", -1);

        setUpToolbar(toolbar);

        fetchPhotosInAlbum(false);
        fetchAlbumMembers();

        myAlbumSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // get(0) throws when listOfPhotos is null or empty, for example before the first
                // load succeeds; the catch then reloads with the current page number instead of
                // refreshing.
                try {
                    if (listOfPhotos.get(0).isPhotoSelectionActive) //if selection active , we are not allowing to refresh the list
                        myAlbumSwipeRefreshLayout.setRefreshing(false);
                    else {
                        // Resetting to page 1 makes checkPaginationStatusAndCallApi run a full
                        // reload that replaces the list rather than appending to it.
                        pageNumToScroll = 1;
                        checkPaginationStatusAndCallApi();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    checkPaginationStatusAndCallApi();
                }

            }
        });


    }

    /**
     * Chooses between a full reload and a next-page request from pageNumToScroll. An empty loaded
     * list forces page 1. For example, pageNumToScroll 3 with 20 photos loaded fetches page 3 for
     * appending, while 0 photos loaded resets to page 1, shows the swipe spinner and reloads.
     */
    private void checkPaginationStatusAndCallApi() {

        if (listOfPhotos != null && listOfPhotos.size() == 0) {
            pageNumToScroll = 1;
        }

        if (pageNumToScroll == 1) {
            myAlbumSwipeRefreshLayout.setRefreshing(true);
            fetchPhotosInAlbum(false);
        } else {
            fetchPhotosInAlbum(true);
        }
    }

    /**
     * Tapping the toolbar routes to onClick, which opens AlbumProperties. The navigation icon
     * calls onBackPressed, so in selection mode it leaves selection instead of closing the screen.
     */
    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            titleToolbar = titleToolbar;
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(titleToolbar);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            setSupportActionBar(toolbar);
            toolbar.setOnClickListener(this);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Must run before any request, since the response handlers and setNoDataView use these views.
     * The swipe spinner starts on to cover the first load. Picasso loads the upload-instruction
     * image from a URL string resource and shows the same drawable as placeholder and on error.
     */
    private void initializeFindViewById() {
        myAlbumSwipeRefreshLayout = findViewById(R.id.myAlbumSwipeRefreshLayout);
        myAlbumSwipeRefreshLayout.setRefreshing(true);

        layoutProgressBar = findViewById(R.id.layoutProgressBar);
        layoutProgressBar.setVisibility(View.GONE);

        progressBarForPagination = findViewById(R.id.progressBarForPagination);
        txtRetryPagination = findViewById(R.id.txtRetryPagination);

        getMyPhotoCard = findViewById(R.id.getMyPhotoCard);
        getMyPhotoCard.setOnClickListener(this);
        getMyPhotoCard.setVisibility(View.GONE);

        layoutError_1 = findViewById(R.id.layoutError_1);
        imguploadinstruction = findViewById(R.id.imguploadinstruction);

        uploadImageInAlbum = findViewById(R.id.uploadImageInAlbum);
        layoutError_1.setVisibility(View.GONE);
        txtErrorMsg = findViewById(R.id.txtErrorMsg);
        uploadImageInAlbum.setOnClickListener(this);

        recyclerViewAlbumView = (RecyclerView) findViewById(R.id.recyclerViewAlbumView);
        recyclerViewAlbumView.setHasFixedSize(true);
        recyclerViewAlbumView.setItemAnimator(new DefaultItemAnimator());
        // The listener is a field initialised at declaration, so it already exists when it is
        // attached here.
        recyclerViewAlbumView.addOnScrollListener(recyclerViewOnScrollListener);

        Picasso.get().load(getString(R.string.albumUploadPhotoInstruction)).placeholder(R.drawable.temp_).error(R.drawable.temp_).into(imguploadinstruction);
    }

    /**
     * Requests the next page once the last loaded item comes into view, in whichever layout is
     * active.
     */
    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);


            // While a request is pending, or after a pagination failure that left loadingItems
            // true, scroll events start no further page loads.
            if (!loadingItems)
            {
                int visibleItemCount, totalItemCount, pastVisiblesItems;

                // Counts must come from the manager that is currently attached, or the end-of-list
                // test would use stale numbers.
                if (gridViewOrLinearView == 0) {
                    visibleItemCount = linearLayoutayoutManager.getChildCount();
                    totalItemCount = linearLayoutayoutManager.getItemCount();
                    pastVisiblesItems = linearLayoutayoutManager.findFirstVisibleItemPosition();

                } else {
                    visibleItemCount = gridLayoutayoutManager.getChildCount();
                    totalItemCount = gridLayoutayoutManager.getItemCount();
                    pastVisiblesItems = gridLayoutayoutManager.findFirstVisibleItemPosition();

                }

                // End of list when the visible items reach the total. Example: 9 visible, first
                // visible at 21, total 30 gives 30 >= 30, so the next page is requested.
                if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                    //End of list
                    if (pastVisiblesItems >= 0) {
                        txtRetryPagination.setVisibility(View.GONE);
                        layoutProgressBar.setVisibility(View.VISIBLE);
                        // The page number is raised before the request and is not lowered on
                        // failure, so a later retry through checkPaginationStatusAndCallApi asks
                        // for this same raised page.
                        pageNumToScroll = pageNumToScroll + 1;
                        fetchPhotosInAlbum(true);

                    }


                }
            }
        }
    };

    /**
     * Posts the album ID, page number and user ID as an encrypted JSON body. isFromPagination
     * decides whether a success replaces or appends the list and how errors are shown: a full
     * empty-state view for page 1, the footer Retry text for later pages.
     */
    private void fetchPhotosInAlbum(boolean isFromPagination) {
        if (CommonUtils.isConnectionAvailable(context)) {
            try {
                loadingItems = true;
                JSONObject object = new JSONObject();
                object.put("albumID", albumID);
                object.put("pageNumber", pageNumToScroll);
                object.put("userID", myUserId);

                // The JSON is encrypted and then wrapped into the key-value form the POST helper
                // sends.
                String encryptedRequest = Encryption.encrypt(object.toString());
                WebServices.callPostAPI(context, Constants.GET_ALBUM_PHOTOS_NEW, Encryption.getDataInKeyValuPair(encryptedRequest), false, new WebServiceResponseListener() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        Log.i("response", response.toString());

                        try {

                            myAlbumSwipeRefreshLayout.setRefreshing(false);

                            /* album details are taken once from this response */
                            if (!isalbumDetailsSaved && response.has("albumDetails")) {
                                Constants.SELECTED_ALBUM_DETAILS = GsonUtils.getInstance().fromJson(response.getJSONObject("albumDetails").toString(), MyAlbumListModel.Data.class);
                                albumUserType = Constants.SELECTED_ALBUM_DETAILS.userType;
                                titleToolbar = Constants.SELECTED_ALBUM_DETAILS.albumName;
                                toolbar.setTitle(titleToolbar);
                                isalbumDetailsSaved = true;
                            }
                            // A page-1 response goes through addPhotosToAdapter, which replaces
                            // listOfPhotos and builds a new adapter. Later pages are parsed here
                            // and appended.
                            if (!isFromPagination)
                                addPhotosToAdapter(response);
                            else {

                                photosInAlbumModelResponse = GsonUtils.getInstance().fromJson(response.toString(), PhotosInAlbumModel.class);

//                                For Validation of non subscriber user
                                if (getIntent().getStringExtra("albumId_from_p2p_link") != null) {
                                    if (!photosInAlbumModelResponse.getAlbumDetails().isApproved()) { //if user is non-subscriber then
                                        showDiaglogForNonSubscribedUser();
                                        return;
                                    }
                                }

                                // Keeps select-all consistent: with it on, each photo of the new
                                // page arrives already selected.
                                if (isAllSelected) {
                                    for (int i = 0; i < photosInAlbumModelResponse.getData().size(); i++) {
                                        photosInAlbumModelResponse.getData().get(i).setSelected(true);
                                    }
                                }
                                appendphotosToAdapter();
                            }

                            // Clearing the flag lets the next scroll to the end request another
                            // page.
                            loadingItems = false;
                        } catch (Exception e) {
                            loadingItems = false;
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailResponseError(JSONObject response) {
                        try {
                            myAlbumSwipeRefreshLayout.setRefreshing(false);
                            loadingItems = false;
                            // The reason text is matched case-insensitively against one fixed
                            // message. Both buttons close this screen; the positive one first
                            // opens AlbumProperties with the album ID so the user can subscribe.
                            if (response.has("reason") && response.getString("reason").equalsIgnoreCase("You are not member of this Album.")) {
                                AlertDialogUtils.showAlertDialogUsingTwoButtondialogCancel(context, response.getString("reason"), getString(R.string.subscribe), getString(R.string.cancel), new AlertDialogUtils.Listener() {
                                    @Override
                                    public void onPositiveButtonClick(DialogInterface dialogInterface) {
                                        startActivity(new Intent(context, AlbumProperties.class).putExtra("albumId_from_subscribe_link", albumID));
                                        finish();
                                    }

                                    @Override
                                    public void onNegativeButtonClick(DialogInterface dialogInterface) {
                                        dialogInterface.dismiss();
                                        finish();
                                    }
                                });
                            } else {
                                // A page-1 failure shows the empty state. A pagination failure
                                // sets loadingItems back to true, so scrolling requests no more
                                // pages until a refresh runs a new fetch.
                                if (!isFromPagination)
                                    setNoDataView(response.getString("reason"));
                                else
                                    loadingItems = true;
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            // If the failure body cannot be read, the empty state is still shown.
                            setNoDataView(getString(R.string.no_photos_in_album) + titleToolbar);

                        }
                    }

                    @Override
                    public void onVolleyError(VolleyError error) {
                        loadingItems = false;
                        myAlbumSwipeRefreshLayout.setRefreshing(false);

                        // hidePaginationLoaderLayout(false, true, true, "Retry") keeps the footer
                        // visible, hides its spinner and shows the Retry text.
                        if (!isFromPagination) {
                            showErrorDialog(getString(R.string.no_internet_connection), "Retry", "OK");
                            setNoDataView(getString(R.string.no_internet_connection));
                        } else
                            hidePaginationLoaderLayout(false,true,true,"Retry");
                    }

                    @Override
                    public void onNetworkError(String error) {
                        loadingItems = false;
                        myAlbumSwipeRefreshLayout.setRefreshing(false);

                        if (!isFromPagination) {
                            showErrorDialog(getString(R.string.no_internet_connection), "Retry", "OK");
                            setNoDataView(getString(R.string.no_internet_connection));
                        } else {
                            showErrorDialog(getString(R.string.no_internet_connection), "Retry", "OK");
                            hidePaginationLoaderLayout(false,true,true,"Retry");
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else
        if (pageNumToScroll == 1)
            setNoDataView(getString(R.string.no_internet_connection));
        else {
            loadingItems = true;
            showErrorDialog(getString(R.string.no_internet_connection), "Retry", "OK");
        }

    }

    /**
     * Its only button dismisses the dialog and closes the activity.
     */
    private void showDiaglogForNonSubscribedUser() {
        AlertDialogUtils.showAlertDialogWithSingleButton(context,getString(R.string.youAreNotSubscribedForThisAlbum), new AlertDialogUtils.SingleListener() {
            @Override
            public void onButtonClick(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                finish();
            }
        });
    }

    /**
     * Parses the whole response with Gson and makes its data the new listOfPhotos. Picking the
     * layout also rebuilds the adapter over this new list. An empty page hides the list menus and
     * shows the empty view with the upload prompt.
     */
    private void addPhotosToAdapter(JSONObject response) {
        photosInAlbumModelResponse = GsonUtils.getInstance().fromJson(response.toString(), PhotosInAlbumModel.class);
        listOfPhotos = photosInAlbumModelResponse.getData();

        showOptionMenu();
        // Both setLinearLayout and setGridLayour create a fresh adapter, so the old adapter is
        // never left pointing at the previous list.
        if (listOfPhotos.size() > 0) {
            if (gridViewOrLinearView == 0)
                setLinearLayout();
            else
                setGridLayour(3);

            recyclerViewAlbumView.setVisibility(View.VISIBLE);
            txtErrorMsg.setVisibility(View.GONE);
            layoutError_1.setVisibility(View.GONE);
            getMyPhotoCard.setVisibility(View.VISIBLE);
        } else {
            hideOptionMenu();
            menu.findItem(R.id.menuItemStartPhotoSelection).setVisible(false);
            setNoDataView("No photos available in " + titleToolbar);
            getMyPhotoCard.setVisibility(View.GONE);
            txtErrorMsg.setVisibility(View.GONE);
        }
    }


    /**
     * Posts the album ID and parses each entry of the response's data array into a member. The
     * field is replaced and the menu refreshed only when at least one member arrived. Failures are
     * only logged, so the last known member list stays in place.
     */
    private void fetchAlbumMembers() {
        try {

            JSONObject object = new JSONObject();
            object.put("albumID", albumID);

            String encryptedRequest = Encryption.encrypt(object.toString());
            WebServices.callPostAPI(context, Constants.GET_ALBUM_DETAILS, Encryption.getDataInKeyValuPair(encryptedRequest), false, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    Log.i("response", response.toString());

                    try {
                        // A local list deliberately shadows the field, so the field changes only
                        // after the loop has parsed all entries without error.
                        List<ModelAlbumMembers.Data> albumMembers = new ArrayList<>();

                        // A missing data array makes getJSONArray throw, which the catch below
                        // absorbs and leaves the field unchanged.
                        for (int i = 0; i < response.getJSONArray("data").length(); i++) {
                            albumMembers.add(GsonUtils.getInstance().fromJson(response.getJSONArray("data").getJSONObject(i).toString(), ModelAlbumMembers.Data.class));
                        }

                        if (albumMembers.size() > 0) {
                            ShowPhotosInAlbum.this.albumMembers = albumMembers;
                            showOptionMenu();
                        }

                        // The flag is set in onActivityResult after a new admin was added during
                        // leave; leaveAlbumConfirmation now counts admins from the list just
                        // fetched.
                        if (nowShowLeaveConfirmation) {
                            nowShowLeaveConfirmation = false;
                            leaveAlbumConfirmation();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailResponseError(JSONObject response) {
                    Log.i("response", response.toString());

                }

                @Override
                public void onVolleyError(VolleyError error) {
                    Log.i("response", error.toString());

                }

                @Override
                public void onNetworkError(String error) {
                    Log.i("response", error);

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the parsed page to the existing listOfPhotos in place, so it relies on the adapter
     * built by the page-1 load. It then hides the footer, its spinner and the Retry text.
     */
    private void appendphotosToAdapter() {
        // Append the next page of photos
        for (int i = 0; i < photosInAlbumModelResponse.getData().size(); i++) {
            listOfPhotos.add(photosInAlbumModelResponse.getData().get(i));
        }
        showAlbumPhotosAdapter.notifyDataSetChanged();

        hidePaginationLoaderLayout(true,true,false,"");
        // Reached only when both the loaded list and the new page are empty, for example after
        // every loaded photo was deleted.
        if (listOfPhotos.size() <= 0) {
            setNoDataView("No photos available in " + titleToolbar);
            hideOptionMenu();
        }

    }

    /**
     * Retry re-runs checkPaginationStatusAndCallApi, which reloads page 1 when the list is empty
     * and otherwise requests the current page number again.
     */
    private void showErrorDialog(String errorMessage, String positive, String negative) {
        AlertDialogUtils.showAlertDialogUsingTwoButtondialogCancel(context, errorMessage, positive, negative, new AlertDialogUtils.Listener() {
            @Override
            public void onPositiveButtonClick(DialogInterface dialogInterface) {
                checkPaginationStatusAndCallApi();
            }

            @Override
            public void onNegativeButtonClick(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
    }

    /**
     * Sets the footer from three flags. (true, true, false, "") hides the footer, spinner and
     * Retry text after a page arrives. (false, true, true, "Retry") shows the footer with its
     * spinner hidden and Retry shown. With the first two flags false, the footer's visibility is
     * left unchanged and the spinner is shown.
     */
    private void hidePaginationLoaderLayout(boolean hidePaginationLoader, boolean hideRetrView, boolean showReTry, String reTryText) {
        if (hidePaginationLoader) {
            layoutProgressBar.setVisibility(View.GONE);
        } else if (hideRetrView){
            layoutProgressBar.setVisibility(View.VISIBLE);
        }

        if (hideRetrView) {
            progressBarForPagination.setVisibility(View.GONE);
        }else {
            progressBarForPagination.setVisibility(View.VISIBLE);
        }

        if (showReTry) {
            txtRetryPagination.setVisibility(View.VISIBLE);
            txtRetryPagination.setText(reTryText);
        }
        else
            txtRetryPagination.setVisibility(View.GONE);
    }

    /**
     * Replaces the list with the empty-state block, which offers the upload button and the
     * instruction image. The menu is reset only once it exists, since the menu item fields are
     * null before that.
     */
    private void setNoDataView(String errorMsg) {
        recyclerViewAlbumView.setVisibility(View.GONE);
        layoutError_1.setVisibility(View.VISIBLE);
        uploadImageInAlbum.setVisibility(View.VISIBLE);
        txtErrorMsg.setVisibility(View.GONE);
        imguploadinstruction.setVisibility(View.VISIBLE);
        if (menu != null)
            hideOptionMenu();
    }

    /**
     * Builds a new adapter on each call, so switching layouts resets the scroll position. A tap
     * opens the full-screen viewer, a checkbox change writes isSelected back to the photo, and a
     * long press enters selection mode unless the flag on the first photo is already set.
     */
    private void setAdapter() {
        showAlbumPhotosAdapter = new ShowAlbumPhotosAdapter(context, listOfPhotos, new ShowAlbumPhotosAdapter.ClickListner() {
            @Override
            public void openPhotoFullScreen(int position) {
                showPhotoFullScreen(position);
            }

            @Override
            public void checkedPhotoPosition(int position, boolean isChecked) {
                // The position refers to listOfPhotos, the same list the adapter shows.
                listOfPhotos.get(position).setSelected(isChecked);
                showAlbumPhotosAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLongClickphotoPosition(int position, boolean isChecked) {
                if (!listOfPhotos.get(0).isPhotoSelectionActive) {
                    startPhotoSelection();

                }
            }
        });

        recyclerViewAlbumView.setAdapter(showAlbumPhotosAdapter);
    }

    /**
     * Opens a full-screen Dialog whose ViewPager pages through the whole loaded list, starting at
     * the tapped photo. The back image only dismisses the dialog.
     */
    private void showPhotoFullScreen(int position) {
        ImageAdapter adapter = new ImageAdapter(this, listOfPhotos);

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.layout_show_album_photo_full_screen);
        ViewPager viewPager = (ViewPager) dialog.findViewById(R.id.view_pager_album_photo);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        ImageView imgBackBtn = dialog.findViewById(R.id.imgBackBtn);

        imgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Stores the menu, binds the item fields and applies the baseline visibility. A photo or
     * member response that arrived earlier could not change the menu, so this baseline is the
     * first visible state.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_face_recg_items_2, menu);
        this.menu = menu;
        linkOptionMenuOnStartUp();
        hideOptionMenu();
        return true;
    }

    /**
     * Binds each menu item field once per inflation; every later visibility change goes through
     * these fields.
     */
    private void linkOptionMenuOnStartUp() {
        menuShareAlbum = menu.findItem(R.id.menuShareAlbum);
        itemListView = menu.findItem(R.id.menuItemShowAsListView);
        itemGridView = menu.findItem(R.id.menuItemShowAsGridView);
        itemSortBy = menu.findItem(R.id.menuItemAlbumPhotosSortBy);
        itemSearchMyPhoto = menu.findItem(R.id.menuItemAlbumSearchMyPhoto);
        menuItemStartPhotoSelection = menu.findItem(R.id.menuItemStartPhotoSelection);
        menuItemSelectAllPhoto = menu.findItem(R.id.menuItemSelectAllPhoto);
        menuItemDeleteSelectedPhoto = menu.findItem(R.id.menuItemDeleteSelectedPhoto);
        menuItemUploadPhotosToAlbum = menu.findItem(R.id.menuItemUploadPhotosToAlbum);
        menuItemForward = menu.findItem(R.id.menuItemForward);
        menuItemDownload = menu.findItem(R.id.menuItemDownload);
        menuAddAdmin = menu.findItem(R.id.menuAddAdmin);
        menuAddEditor = menu.findItem(R.id.menuAddEditor);
        menuAddSubscribers = menu.findItem(R.id.menuAddSubscribers);
        deleteAlbumForMe = menu.findItem(R.id.menuDeleteAlbumForMe);
        menuHideAlbumForMe = menu.findItem(R.id.menuHideAlbumForMe);
    }

    /*Default option for Subscribers*/
    private void hideOptionMenu() {
        menuItemSelectAllPhoto.setVisible(false);
        menuItemDeleteSelectedPhoto.setVisible(false);
        menuItemForward.setVisible(false);
        menuItemDownload.setVisible(false);
        menuItemDeleteSelectedPhoto.setVisible(false);
        menuShareAlbum.setVisible(true);
        menuAddAdmin.setVisible(false);
        menuAddEditor.setVisible(false);
        menuAddSubscribers.setVisible(false);

        if (albumUserType == 1 || albumUserType == 2) {
            menuItemUploadPhotosToAlbum.setVisible(true);
        } else if (albumUserType == 3) {
            menuItemUploadPhotosToAlbum.setVisible(false);
        }else
            menuItemUploadPhotosToAlbum.setVisible(false);



        if (listOfPhotos != null && listOfPhotos.size() > 0) {
            itemSortBy.setVisible(true);
            itemSearchMyPhoto.setVisible(true);
            menuItemStartPhotoSelection.setVisible(true);
            if (gridViewOrLinearView == 0) {
                itemListView.setVisible(false);
                itemGridView.setVisible(true);
            } else {
                itemListView.setVisible(true);
                itemGridView.setVisible(false);
            }
        } else {
            itemSortBy.setVisible(false);
            itemSearchMyPhoto.setVisible(false);
            menuItemStartPhotoSelection.setVisible(false);
            itemListView.setVisible(false);
            itemGridView.setVisible(false);
        }
    }

    /**
     * Returns at once while the user's role is unknown, leaving the baseline from hideOptionMenu.
     * If the menu is not yet inflated, the null item fields throw inside the try, and the catch
     * absorbs it.
     */
    private void showOptionMenu() {
        if(albumUserType == 0)
            return;
        try {
            menuShareAlbum.setVisible(true);
            menuItemDownload.setVisible(false);
            menuItemForward.setVisible(false);
            menuItemSelectAllPhoto.setVisible(false);
            menuItemDeleteSelectedPhoto.setVisible(false);

            // Reads isHidden from the shared album details, so those details must already be set.
            setupDelete_And_Hide_UnHideOptions();

            /*if list greater than 0, show the list options*/
            if (listOfPhotos != null && listOfPhotos.size() > 0) {
                itemSortBy.setVisible(true);
                itemSearchMyPhoto.setVisible(true);
                menuItemStartPhotoSelection.setVisible(true);
                if (gridViewOrLinearView == 0) {
                    itemListView.setVisible(false);
                    itemGridView.setVisible(true);
                } else {
                    itemListView.setVisible(true);
                    itemGridView.setVisible(false);
                }
            } else {
                itemSortBy.setVisible(false);
                itemSearchMyPhoto.setVisible(false);
                menuItemStartPhotoSelection.setVisible(false);
                itemListView.setVisible(false);
                itemGridView.setVisible(false);
            }
            /*by default hide*/
            menuAddAdmin.setVisible(false);
            menuAddEditor.setVisible(false);
            menuAddSubscribers.setVisible(false);

            /*checking who is admin and showing option according it*/
            if (albumUserType == 1) {
                if (albumMembers != null && albumMembers.size() > 0) {
                    menuAddAdmin.setVisible(true);
                    menuAddEditor.setVisible(true);
                    menuAddSubscribers.setVisible(true);
                    menuItemUploadPhotosToAlbum.setVisible(true);
                }
            } else if (albumUserType == 2) {
                menuItemUploadPhotosToAlbum.setVisible(true);
            } else if (albumUserType == 3) {
                menuItemUploadPhotosToAlbum.setVisible(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the delete and hide entries and titles the hide entry from the current isHidden flag:
     * true gives "Unhide Album".
     */
    private void setupDelete_And_Hide_UnHideOptions() {
        //--- showing delete option and setting the hide/unhide title
        deleteAlbumForMe.setVisible(true);
        menuHideAlbumForMe.setVisible(true);
        menuHideAlbumForMe.setTitle(Constants.SELECTED_ALBUM_DETAILS.isHidden ? "Unhide Album" : "Hide Album");
    }

    /**
     * In selection mode only select-all, delete, forward and download remain; album-level and
     * layout entries are hidden until onBackPressed restores the normal menu.
     */
    private void changeOptionMenuForPhotoSeletion() {
        menuShareAlbum.setVisible(false);
        menuItemUploadPhotosToAlbum.setVisible(false);
        itemSortBy.setVisible(false);
        itemSearchMyPhoto.setVisible(false);
        menuItemStartPhotoSelection.setVisible(false);
        menuItemSelectAllPhoto.setVisible(true);
        menuItemDeleteSelectedPhoto.setVisible(true);
        menuItemForward.setVisible(true);
        menuItemDownload.setVisible(true);
        itemListView.setVisible(false);
        itemGridView.setVisible(false);
        menuAddAdmin.setVisible(false);
        menuAddEditor.setVisible(false);
        menuAddSubscribers.setVisible(false);
        deleteAlbumForMe.setVisible(false);
        menuHideAlbumForMe.setVisible(false);

    }

    /**
     * Returns true for every item, handled or not, and any exception in a handler is caught and
     * printed. Menu order does not match the sort codes: A to Z sends 1, Z to A sends 2 and create
     * time sends 3.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {


                case R.id.item_sortby_a_z:
                    albumSortBySelectedPosition(1);
                    break;

                case R.id.item_sortby_create_time:
                    albumSortBySelectedPosition(3);
                    break;
                case R.id.item_sortby_z_a:
                    albumSortBySelectedPosition(2);
                    break;
                case R.id.menuAddAdmin:
                    addMemberToAlbum(admin,getString(R.string.addAdminToAlbum));

                    break;

                case R.id.menuAddEditor:
                    addMemberToAlbum(editor,getString(R.string.addEditorToAlbum));
                    break;
                case R.id.menuAddSubscribers:
                    addMemberToAlbum(subscriber,getString(R.string.addSubscriberToAlbum));

                    break;
                case R.id.menuDeleteAlbumForMe:
                    leaveAlbumConfirmation();
                    break;
                case R.id.menuHideAlbumForMe:
                    hideAlbumForMe();
                    break;

                case R.id.menuItemAlbumSearchMyPhoto:
                    // A successful search result is handed straight back to this screen's caller,
                    // and the screen closes.
                    startActivityForResult(new Intent(context, UploadMyPhotoToAlbum.class).putExtra("albumId", albumID), getResources().getInteger(R.integer.uploadMyPhotoForSearch));
                    break;

                case R.id.menuItemDeleteSelectedPhoto:

                    extractPhotosListToDelete();

                    break;
                case R.id.menuItemDownload:
                    downloadPhoto();

                    break;
                case R.id.menuItemForward:
                    forwardPhoto();
                    break;

                // The new state comes from the flag before it flips: with isAllSelected false it
                // passes 1 and selects every loaded photo, then sets the flag true; the next tap
                // passes 0 and clears them.
                case R.id.menuItemSelectAllPhoto:
                    changePhotoSelectionState(isAllSelected ? 0 : 1);
                    if (isAllSelected) {
                        isAllSelected = false;
                    } else isAllSelected = true;
                    break;
                // Sets the mode, refreshes the menu so the other toggle is offered, then rebuilds
                // the adapter on the grid manager. While albumUserType is 0 the menu refresh does
                // nothing, so the toggle item shown does not change.
                case R.id.menuItemShowAsGridView:
                    gridViewOrLinearView = 1;
                    ShowPhotosInAlbum.this.showOptionMenu();
                    setGridLayour(3);
                    break;
                case R.id.menuItemShowAsListView:
                    gridViewOrLinearView = 0;

                    ShowPhotosInAlbum.this.showOptionMenu();
                    setLinearLayout();
                    break;
                case R.id.menuItemStartPhotoSelection:
                    startPhotoSelection();
                    break;

                case R.id.menuItemUploadPhotosToAlbum:
                    uploadPhotosToAlbum();
                    break;

                // Copies the album link through CommonUtils; a failure is printed and passed to
                // CommonUtils.setErrorMessage.
                case R.id.menuShareAlbum:
                    try {
                        CommonUtils.copyForwardAlbumLink(context, albumID);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Confirms leaving. An admin among several admins leaves directly. The only admin leaves
     * directly if no one else is in the album, and otherwise is asked to promote someone first.
     * Example: members are me as admin and B as editor, so adminCount is 1 and the other-members
     * array is [B], and the prompt appears. Non-admins always leave directly.
     */
    private void leaveAlbumConfirmation() {
        AlertDialogUtils.showAlertDialogWithTwoButtons(context, getString(R.string.deleteAlbumConfirmation), "Delete", getString(R.string.cancel), new AlertDialogUtils.Listener() {
            @Override
            public void onPositiveButtonClick(DialogInterface dialogInterface) {
                if (albumUserType == admin ) {
                    int adminCount = 0;
                    for (int i = 0; i < albumMembers.size(); i++) {
                        if (albumMembers.get(i).getUserType()==admin)
                            adminCount++;
                    }

                    if (adminCount>1)
                        deleteUserFromAlbumForMe();
                    else {
                        if (TextUtils.isEmpty(getExistingUsersArrayExcludingMe())) {
                            deleteUserFromAlbumForMe();
                        } else {
                            promptForaddingAdminBeforeLeavingGroup();
                        }
                    }
                } else
                    deleteUserFromAlbumForMe();
                dialogInterface.dismiss();

            }

            @Override
            public void onNegativeButtonClick(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
    }

    /**
     * Returns a JSON array string of every member ID except mine, or an empty string when there
     * are none, which is what TextUtils.isEmpty tests in the leave flow.
     */
    private String getExistingUsersArrayExcludingMe() {
        JSONArray existingUser = new JSONArray();
        for (int i = 0; i < albumMembers.size(); i++) {
            if (albumMembers.get(i).getUserID() != myUserId)
                existingUser.put(albumMembers.get(i).getUserID());
        }

        if (existingUser.length() > 0)
            return existingUser.toString();
        else
            return "";
    }

    /**
     * Add opens the member picker; Cancel only closes the prompt, and the user stays in the album.
     */
    private void promptForaddingAdminBeforeLeavingGroup() {
        AlertDialogUtils.showAlertDialogWithTwoButtons(context, getString(R.string.add_admin_before_leaving), "Add", getString(R.string.cancel), new AlertDialogUtils.Listener() {
            @Override
            public void onPositiveButtonClick(DialogInterface dialogInterface) {
                addExistingUserAsAdmin();
            }

            @Override
            public void onNegativeButtonClick(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
    }

    /**
     * Opens AddMemberToAlbum with memberType 0 and the other members' IDs. Its request code makes
     * onActivityResult refetch members and reopen the leave dialog on success.
     */
    private void addExistingUserAsAdmin() {
        startActivityForResult(new Intent(context, AddMemberToAlbum.class).putExtra("albumID", albumID)
                        .putExtra("memberType", 0)
                        .putExtra("titleName", getString(R.string.addAdminToAlbum))
                        .putExtra("existingUsersArray", getExistingUsersArrayExcludingMe()),
                getResources().getInteger(R.integer.addMemberToAlbumAndLeaveGroup));
    }

    /**
     * Toggles the album's hidden state for this user only by sending one member entry for myself
     * with the inverted flag. On success it sets this screen's result so the caller learns of the
     * change, stores the new flag in the shared details and retitles the menu entry. Failures are
     * logged or ignored, and nothing changes locally.
     */
    private void hideAlbumForMe() {
        try {

//            true to hide
            boolean isHiddenValue = !Constants.SELECTED_ALBUM_DETAILS.isHidden;

            JSONObject albMembers = new JSONObject();
            albMembers.put("userID", myUserId);
            albMembers.put("userType", Constants.SELECTED_ALBUM_DETAILS.userType);
            albMembers.put("isHidden", isHiddenValue);
            albMembers.put("isApproved", true);


            JSONArray albumMembers = new JSONArray();
            albumMembers.put(albMembers);

            JSONObject object = new JSONObject();
            object.put("albumID", albumID);
            object.put("modifiedByUserID", myUserId);
            // The member array is sent as a JSON string value rather than a nested array; this
            // local array shadows the albumMembers field.
            object.put("albumMembers", albumMembers.toString());

            String encryptedRequest = Encryption.encrypt(object.toString());
            WebServices.callPostAPI(context, Constants.UPDATE_MEMBER_IN_ALBUM, Encryption.getDataInKeyValuPair(encryptedRequest), true, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    Intent intent = new Intent();
                    intent.putExtra("isHideAlbumForMe", isHiddenValue ? "hideAlbum" : "unHideAlbum");
                    intent.putExtra("albumId", albumID);
                    setResult(RESULT_OK, intent);
                    Constants.SELECTED_ALBUM_DETAILS.isHidden = isHiddenValue;
                    setupDelete_And_Hide_UnHideOptions();

                }

                @Override
                public void onFailResponseError(JSONObject response) {
                    Log.i("response", response.toString());
                }

                @Override
                public void onVolleyError(VolleyError error) {

                }

                @Override
                public void onNetworkError(String error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends my own member entry to the remove endpoint. On success it returns isDeleteAlbumForMe
     * with the album ID to the caller and closes. A failure with a reason shows that reason in a
     * dialog.
     */
    private void deleteUserFromAlbumForMe() {
        try {
            JSONObject albMembers = new JSONObject();
            albMembers.put("userID", myUserId);
            albMembers.put("userType", albumUserType);
            albMembers.put("isHidden", Constants.SELECTED_ALBUM_DETAILS.getHidden());
            albMembers.put("isApproved", true);


            JSONArray albumMembers = new JSONArray();
            albumMembers.put(albMembers);

            JSONObject object = new JSONObject();
            object.put("albumID", albumID);
            object.put("modifiedByUserID", myUserId);
            object.put("albumMembers", albumMembers.toString());

            String encryptedRequest = Encryption.encrypt(object.toString());
            WebServices.callPostAPI(context, Constants.REMOVE_MEMBER_IN_ALBUM, Encryption.getDataInKeyValuPair(encryptedRequest), true, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    Log.i("response", response.toString());
                    Intent intent = new Intent();
                    intent.putExtra("isDeleteAlbumForMe", "deleteAlbumForMe");
                    intent.putExtra("albumId", albumID);
                    setResult(RESULT_OK, intent);
                    finish();

                }

                @Override
                public void onFailResponseError(JSONObject response) {
                    try {
                        if (response.has("reason"))
                            AlertDialogUtils.showAlertDialogWithSingleButton(context, response.getString("reason"), new AlertDialogUtils.SingleListener() {
                                @Override
                                public void onButtonClick(DialogInterface dialogInterface) {
                                    dialogInterface.dismiss();
                                }
                            });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onVolleyError(VolleyError error) {

                }

                @Override
                public void onNetworkError(String error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the member picker for one role and passes the IDs of members who already hold that
     * role.
     */
    private void addMemberToAlbum(int memberType, String dialogTitleName) {

        startActivityForResult(new Intent(context, AddMemberToAlbum.class).putExtra("albumID", albumID)
                        .putExtra("memberType", memberType)
                        .putExtra("titleName", dialogTitleName)
                        .putExtra("existingUsersArray", getExistingUsersArray(memberType)),
                getResources().getInteger(R.integer.addMemberToAlbum_RC));
    }

    /**
     * Returns "[]" when no member holds the type, unlike getExistingUsersArrayExcludingMe, which
     * returns an empty string.
     */
    private String getExistingUsersArray(int memberType) {
        JSONArray existingUser = new JSONArray();
        for (int i = 0; i < albumMembers.size(); i++) {
            if (albumMembers.get(i).getUserType() == memberType)
                existingUser.put(albumMembers.get(i).getUserID());
        }

        return existingUser.toString();
    }

    /**
     * On Android 6.0 and later, the gallery opens only if the app is exempt from battery
     * optimisation. Otherwise the user is sent to the system exemption screen and has to start the
     * upload again afterwards. On older versions the gallery opens at once.
     */
    private void uploadPhotosToAlbum() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                AlertDialogUtils.showAlertDialogWithTwoButtons(context, "This function requires app to run in background. Please allow.", "Allow", getString(R.string.cancel), new AlertDialogUtils.Listener() {
                    @Override
                    public void onPositiveButtonClick(DialogInterface dialogInterface) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        // The system action takes the app's own package as a package: URI.
                        intent.setData(Uri.parse("package:" + packageName));
                        startActivity(intent);
                    }

                    @Override
                    public void onNegativeButtonClick(DialogInterface dialogInterface) {
                        AlertDialogUtils.showAlertDialogWithSingleButton(context, "You have cancelled uploading.", new AlertDialogUtils.SingleListener() {
                            @Override
                            public void onButtonClick(DialogInterface dialogInterface) {
                                dialogInterface.dismiss();
                            }
                        });
                        dialogInterface.dismiss();
                    }
                });
            } else {
                openGalleryForImageSelection();
            }
        } else {
            openGalleryForImageSelection();
        }
    }

    /**
     * Checks that at least one photo is selected, then, after confirmation, queues one system
     * download per selected photo's original URL. Both buttons call onBackPressed, which leaves
     * selection mode and clears every selection.
     */
    private void downloadPhoto() {

        boolean isAnyPhotoSelected = false;

        /*first check whether any photos is selected or not*/
        for (int i = 0; i < listOfPhotos.size(); i++) {
            if (listOfPhotos.get(i).isSelected) {
                isAnyPhotoSelected = true;
            }
        }

        if (isAnyPhotoSelected) {
            // if any image is selected then show this
            AlertDialogUtils.showAlertDialogWithTwoButtons(context, "Do you want to download photos ?", "Download", "Cancel", new AlertDialogUtils.Listener() {
                @Override
                public void onPositiveButtonClick(DialogInterface dialogInterface) {
                    for (int i = 0; i < listOfPhotos.size(); i++) {
                        if (listOfPhotos.get(i).isSelected) {
                            downloadImages(listOfPhotos.get(i).getOriginalUrl());
                        }
                    }

                    // In selection mode onBackPressed leaves selection rather than closing the
                    // activity.
                    onBackPressed();
                    dialogInterface.dismiss();
                }

                @Override
                public void onNegativeButtonClick(DialogInterface dialogInterface) {
                    onBackPressed();
                    dialogInterface.dismiss();
                }
            });

        } else {
            // else if no image is selected then show this
            CommonUtils.showToast(context, "Please select at least one image.");
        }


    }

    /**
     * Queues the URL with DownloadManager into the public Downloads folder under a name made of
     * the current time in milliseconds and _album.jpg, with a notification shown during and after
     * the download.
     */
    private void downloadImages(String mainImg_uri) {
        DownloadManager downloadmanager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(mainImg_uri);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle("Album Photo");
        request.setDescription("Downloading");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, System.currentTimeMillis() + "_album" + ".jpg");
        downloadmanager.enqueue(request);
    }

    /**
     * Wraps each selected photo's thumbnail URL in a ChatImage inside ChatData inside
     * ChatListItems, serialises the list with Gson and hands it to ExternalShareActivity with the
     * CHAT_FORWARD action. It then leaves selection mode through onBackPressed.
     */
    private void forwardPhoto() {

        List<ChatListItems> chatListItem = new ArrayList<>();
        for (int i = 0; i < listOfPhotos.size(); i++) {

            if (listOfPhotos.get(i).isSelected) {
                ChatImage chatImage = new ChatImage();
                chatImage.setImageUrl(listOfPhotos.get(i).getThumbUrl());
                chatImage.setImageText("");

                ChatData chatData = new ChatData();
                chatData.setChatImage(chatImage);

                ChatListItems chatListItems = new ChatListItems();
                chatListItems.setChatData(chatData);

                chatListItem.add(chatListItems);
            }

        }


        if (chatListItem.size() > 0) {
            // The TypeToken keeps the generic element type so Gson serialises the list as List of
            // ChatListItems.
            Type listType = new TypeToken<List<ChatListItems>>(){}.getType();
            String chatList = GsonUtils.getInstance().toJson(chatListItem, listType);
            Intent toShare = new Intent(context, ExternalShareActivity.class);
            toShare.setAction(Constants.CHAT_FORWARD);
            toShare.putExtra("chats_array_json", chatList);
            startActivity(toShare);
            onBackPressed();
        } else
            Toast.makeText(context, "Please select at least one image", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only userType 1 or 2 in the shared details may enter selection mode, which also gates
     * download and forward. The mode flag is set on the first photo, so at least one photo must be
     * loaded.
     */
    private void startPhotoSelection() {
        if (Constants.SELECTED_ALBUM_DETAILS.userType == 1 || Constants.SELECTED_ALBUM_DETAILS.userType == 2) {
            toolbar.setTitle("Select");
            changeOptionMenuForPhotoSeletion();
            listOfPhotos.get(0).setPhotoSelectionActive(true);
            showAlbumPhotosAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(context, "You do not have privilege to remove photos", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Collects photoID, name, tag, both URLs and subjectID of each selected photo into a JSON
     * array. The request is sent only after the Remove confirmation, and it is skipped with a
     * toast when nothing is selected.
     */
    private void extractPhotosListToDelete() {
        JSONArray listOfPhotosToDelete = new JSONArray();

        for (int i = 0; i < listOfPhotos.size(); i++) {
            if (listOfPhotos.get(i).isSelected()) {
                try {
                    JSONObject photos = new JSONObject();
                    photos.put("photoID", listOfPhotos.get(i).getPhotoID());
                    photos.put("name", listOfPhotos.get(i).getName());
                    photos.put("tag", listOfPhotos.get(i).getTag());
                    photos.put("originalUrl", listOfPhotos.get(i).getOriginalUrl());
                    photos.put("thumbUrl", listOfPhotos.get(i).getThumbUrl());
                    photos.put("subjectID", listOfPhotos.get(i).getSubjectID());
                    listOfPhotosToDelete.put(photos);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (listOfPhotosToDelete.length() > 0) {
            AlertDialogUtils.showAlertDialogUsingTwoButtondialogCancel(context, getString(R.string.deleteAlbumConfirmationmsg), "Remove", "Cancel", new AlertDialogUtils.Listener() {
                @Override
                public void onPositiveButtonClick(DialogInterface dialogInterface) {
                    sendPhotosToDelete(listOfPhotosToDelete);
                }

                @Override
                public void onNegativeButtonClick(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                }
            });
        } else {
            Toast.makeText(context, "Select photos to remove", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * After the server confirms, each deleted photo is removed from listOfPhotos by its first
     * photoID match. If nothing remains, the next page is loaded for appending. The menu is then
     * refreshed, and if photos remain, the selection flag is set on the first photo so
     * onBackPressed takes its selection-exit branch, which clears selections and refreshes the
     * adapter.
     */
    private void sendPhotosToDelete(final JSONArray listOfPhotosToDelete) {
        try {
            JSONObject object = new JSONObject();
            object.put("uploadedByUserID", myUserId);
            object.put("albumID", albumID);
            object.put("albumPhotos", listOfPhotosToDelete.toString());

            String encryptedRequest = Encryption.encrypt(object.toString());
            WebServices.callPostAPI(context, Constants.DELETE_PHOTOS_IN_ALBUM, Encryption.getDataInKeyValuPair(encryptedRequest), true, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    Log.i("response", response.toString());
                    try {
                        for (int i = 0; i < listOfPhotosToDelete.length(); i++) {

                            for (int position = 0; position < listOfPhotos.size(); position++) {

                                if (listOfPhotosToDelete.getJSONObject(i).getString("photoID").equals(listOfPhotos.get(position).getPhotoID())) {
                                    listOfPhotos.remove(position);
                                    break;
                                }
                            }
                        }

                        // Example: three photos loaded on page 1 and all three deleted leaves an
                        // empty list, so the page moves from 1 to 2 and that page is appended.
                        if(listOfPhotos.size() <=0){
                            pageNumToScroll = pageNumToScroll+1;
                            fetchPhotosInAlbum(true);
                        }
                        Toast.makeText(context, "Photos removed successfully", Toast.LENGTH_SHORT).show();
                        ShowPhotosInAlbum.this.showOptionMenu();
                        if (listOfPhotos.size() > 0) {
                            // Setting the flag on the new first photo matters because the photo
                            // that held it may have been removed.
                            listOfPhotos.get(0).setPhotoSelectionActive(true);
                            onBackPressed();
                        } else
                            toolbar.setTitle(titleToolbar);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailResponseError(JSONObject response) {
                    Log.i("response", response.toString());

                }

                @Override
                public void onVolleyError(VolleyError error) {
                    Log.i("response", error.toString());

                }

                @Override
                public void onNetworkError(String error) {
                    Log.i("response", error);

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * With 0 every loaded photo is unselected and with 1 every one is selected. With 3, or any
     * other value, nothing changes. The flags are changed on the main thread, before the adapter
     * is refreshed.
     */
    private void changePhotoSelectionState(final int imageState) {
        /* 0 unselects all photos, 1 selects all photos, 3 leaves them unchanged */
        for (int i = 0; i < listOfPhotos.size(); i++) {

            if (imageState == 0) {
                listOfPhotos.get(i).setSelected(false);
            } else if (imageState == 1) {
                listOfPhotos.get(i).setSelected(true);
            } else if (imageState == 3) {
                break;
            }
        }
        // The adapter is refreshed even when imageState left every flag unchanged.
        showAlbumPhotosAdapter.notifyDataSetChanged();

    }

    /**
     * The From_Activity extra names this screen to GalleryActivity; the chosen paths return in
     * onActivityResult under the uploadPhotosInAlbum request code.
     */
    private void openGalleryForImageSelection() {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("From_Activity", "ShowPhotosInAlbum");
        startActivityForResult(intent, getResources().getInteger(R.integer.uploadPhotosInAlbum));
    }



    /**
     * Stores the code in the field the comparator reads, then sorts the loaded photos in place.
     * Pages appended later are added after the sorted ones without being sorted. Code 0 only
     * refreshes the adapter.
     */
    private void albumSortBySelectedPosition(final int sortingOrderBy) {
        this.sortingOrderBy = sortingOrderBy;

        try {

            if (this.sortingOrderBy != 0) {
                Collections.sort(listOfPhotos, new Sortbyroll());
            }
            showAlbumPhotosAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the outer sortingOrderBy on every comparison; an unknown code falls back to name
     * ascending.
     */
    class Sortbyroll implements Comparator<PhotosInAlbumModel.Data> {
        // Used for sorting

        @Override
        public int compare(PhotosInAlbumModel.Data o1, PhotosInAlbumModel.Data o2) {

            if (sortingOrderBy == 1) { //name
                return o1.getName().compareTo(o2.getName());

            } else if (sortingOrderBy == 2) { //name, reversed
                return o2.getName().compareTo(o1.getName());

            } else if (sortingOrderBy == 3) { //Date
                long date = o1.getCreateTime();
                long date2 = o2.getCreateTime();

//                ascending
                return date < date2 ? -1 : (date == date2 ? 0 : 1);
            }
            return o1.getName().compareTo(o2.getName());
        }
    }

    /**
     * Attaches the shared three-column grid manager, then builds a fresh adapter for it.
     */
    private void setGridLayour(int gridsize) {

        recyclerViewAlbumView.setLayoutManager(gridLayoutayoutManager);
        setAdapter();
        showAlbumPhotosAdapter.notifyDataSetChanged();
    }

    private void setLinearLayout() {

        recyclerViewAlbumView.setLayoutManager(linearLayoutayoutManager);
        setAdapter();
        showAlbumPhotosAdapter.notifyDataSetChanged();
    }

    /**
     * btnErrorLoadingPage reloads with the current pageNumToScroll as a full replace. The toolbar
     * opens AlbumProperties for a result that onActivityResult handles.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.appBarLayout:
            case R.id.toolbar:
                startActivityForResult(new Intent(context, AlbumProperties.class), getResources().getInteger(R.integer.openAlbumDetailsIntent));
                break;
            case R.id.btnErrorLoadingPage:
                fetchPhotosInAlbum(false);
                break;

            case R.id.getMyPhotoCard:
                startActivityForResult(new Intent(context, UploadMyPhotoToAlbum.class).putExtra("albumId", albumID), getResources().getInteger(R.integer.uploadMyPhotoForSearch));
                break;

            case R.id.uploadImageInAlbum:
                uploadPhotosToAlbum();
                break;

        }
    }

    /**
     * Each request code is checked in its own if, and each branch acts only when the result is
     * RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful photo search is passed on unchanged to this screen's caller, and the screen
        // closes.
        if (requestCode == getResources().getInteger(R.integer.uploadMyPhotoForSearch) && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }

        if (requestCode == getResources().getInteger(R.integer.addMemberToAlbumAndLeaveGroup) && resultCode == RESULT_OK) {
            nowShowLeaveConfirmation = true;
            fetchAlbumMembers();
        }

        // Results from AlbumProperties, checked in this order: leaving closes this screen and
        // passes the result up; a member change refetches members; hide or unhide updates the
        // shared flag and the menu title and passes the result up; changed details refetch members
        // and retitle from the shared details.
        if (requestCode == getResources().getInteger(R.integer.openAlbumDetailsIntent) && resultCode == RESULT_OK) {

            if (!TextUtils.isEmpty(data.getStringExtra("isDeleteAlbumForMe")) && data.getStringExtra("isDeleteAlbumForMe").equalsIgnoreCase("deleteAlbumForMe")) {
                setResult(RESULT_OK, data);
                finish();
            } else if (data.getBooleanExtra("isMemberListUpdated", false))
                fetchAlbumMembers();
            else if (!TextUtils.isEmpty(data.getStringExtra("isHideAlbumForMe"))) {

                String hideUnHideAlbum = data.getStringExtra("isHideAlbumForMe");
                if (hideUnHideAlbum.equalsIgnoreCase("hideAlbum")){
                    Constants.SELECTED_ALBUM_DETAILS.isHidden = true;
                    setupDelete_And_Hide_UnHideOptions();
                    setResult(RESULT_OK, data);
                    /*comes here when hide from properties */
                }else if (hideUnHideAlbum.equalsIgnoreCase("unHideAlbum")){
                    Constants.SELECTED_ALBUM_DETAILS.isHidden = false;
                    setupDelete_And_Hide_UnHideOptions();
                    setResult(RESULT_OK, data);
                }

            }
            /*after changing the value of title or desc in album ok*/
            else if (data.getBooleanExtra("albumDetailsUpdated", false)) { //it will come from album details

                fetchAlbumMembers();
                titleToolbar = Constants.SELECTED_ALBUM_DETAILS.getAlbumName();
                toolbar.setTitle(titleToolbar);
                setResult(RESULT_OK, data);
            }
        }

        // Gallery paths are turned into upload entries and queued as a background job; any error
        // is only printed.
        if (requestCode == getResources().getInteger(R.integer.uploadPhotosInAlbum) && resultCode == RESULT_OK) {
            if (data != null) {
                try {
                    createobjectOfSelectedPhotos(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A member added through the menu refreshes the member list and so the menu.
        if (requestCode == getResources().getInteger(R.integer.addMemberToAlbum_RC) && resultCode == RESULT_OK) {
            fetchAlbumMembers();

        }

    }

    /**
     * create an array of photos to upload
     */
    private void createobjectOfSelectedPhotos(Intent data) {
        JSONArray jsonArray_images = new JSONArray();

        List<String> listOfImages = data.getStringArrayListExtra("myResult");
        for (int i = 0; i < listOfImages.size(); i++) {
            JSONObject jObj = createObjectArrayForFiles(listOfImages.get(i), System.currentTimeMillis());

            if (jObj != null)
                jsonArray_images.put(jObj);
        } //for loop ends

        createJobSchedularForPhotoUploading(jsonArray_images);
    }

    /**
     * this method create an object of file
     */
    private JSONObject createObjectArrayForFiles(String selectedImgPath, long time) {
        try {
            String imagepath = CommonUtils.getInternalStorageDirectory() + File.separator + getString(R.string.folderAlbumUploads);
            CommonUtils.createSelmerenFoldersIfNotExist(context);

            File file = new File(selectedImgPath);

            JSONObject jsonObject = new JSONObject();

            if (file.exists()) {

                File destinationOfNormalFile = new File(imagepath + "/" + time + "_normal.jpg");
                destinationOfNormalFile.createNewFile();
                CommonUtils.copyImageFile(selectedImgPath, destinationOfNormalFile.getPath());
                String[] fileNameSuffixes = {
                        "_pre_download"
                };
//                This  will include all the files including normal_name
                List<File> configuredFiles = CommonUtils.createMultipleCopiesOfFile(destinationOfNormalFile, fileNameSuffixes, 70, 50);

                String fileNormalUrl = "";
                String filePreUrl = "";
                String fileNameForNormal = "";

                // Files are sorted by name: one containing _normal is the normal copy, and any
                // other is taken as the pre-download copy.
                for (File configuredFile : configuredFiles) {
                    if (configuredFile.getName().contains("_normal")) {
                        fileNormalUrl = configuredFile.getPath();
                        fileNameForNormal = configuredFile.getName();
                    } else {
                        filePreUrl = configuredFile.getPath();
                    }
                }

                jsonObject.put("albumID", albumID);
                jsonObject.put("uploadedByUserID", myUserId);

                jsonObject.put("fileIdNormal", 0);//0 by Default
                jsonObject.put("fileIdPre", 0);//0 by Default
                jsonObject.put("fileNormalUrl", "");
                jsonObject.put("filePreUrl", "");

                jsonObject.put("fileGalleryNormalUrl", fileNormalUrl); // storage directory path of normal file.
                jsonObject.put("fileGalleryPreUrl", filePreUrl); // storage directory path of pre file.
                jsonObject.put("fileNameForNormal", fileNameForNormal); // file name of the normal copy

                jsonObject.put("status", "in_complete");
                return jsonObject;
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Puts all upload entries into the job extras as one JSON string and schedules a single
     * one-off job for PhotoUploadService to run now on any network. The random UUID tag keeps each
     * batch a separate job. mustSchedule throws if scheduling fails. It then offers to share an
     * invite link to the album.
     */
    private void createJobSchedularForPhotoUploading(JSONArray jsonArray_images) {

        Bundle myExtrasBundle = new Bundle();
        myExtrasBundle.putString("jsonArrayOfimagePath", jsonArray_images.toString());

        FirebaseJobDispatcher dispatcher = FirebaseJobDispatcherUtils.getInstance(context);

        Job job = dispatcher.newJobBuilder()
                // uniquely identifies the job
                .setTag(UUID.randomUUID().toString())
                // one-off job
                .setRecurring(false)
                // the JobService that will be called
                .setService(PhotoUploadService.class)
                .setTrigger(Trigger.NOW)//For uploading in background
                .addConstraint(Constraint.ON_ANY_NETWORK)
                .setExtras(myExtrasBundle)
                .build();
        dispatcher.mustSchedule(job);

        AlertDialogUtils.showAlertDialogUsingTwoButtondialogCancel(context, "Photos are uploading in the background , would you like to share it with your Mi Selmeren contacts ?", getString(R.string.yes), getString(R.string.no), new AlertDialogUtils.Listener() {
            @Override
            public void onPositiveButtonClick(DialogInterface dialogInterface) {
                final String userDetail = userPreferences.getString("pref_user_name", "");
                // The link is the concatenation of four string resources and the album ID; it is
                // formatted into the share text together with the stored user name.
                String urlToShare = context.getString(R.string.group_invite_scheme) + context.getString(R.string.group_invite_scheme_post_data) + context.getString(R.string.group_invite_host) + context.getString(R.string.subscribeAlbumLink) + albumID;
                String sAux = String.format(context.getString(R.string.shareAlbumLinkText), userDetail, urlToShare);

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                sendIntent.setType("text/plain");

                context.startActivity(sendIntent);
            }

            @Override
            public void onNegativeButtonClick(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
    }

    /**
     * In selection mode, back clears the mode flag, select-all and every selection, then restores
     * the normal menu and the album title. Otherwise it closes the screen normally. Any exception,
     * such as a null list, also falls back to closing.
     */
    @Override
    public void onBackPressed() {
        try {
            // The size check keeps get(0) from throwing on an empty list.
            if (listOfPhotos.size() > 0 && listOfPhotos.get(0).isPhotoSelectionActive()) {
                listOfPhotos.get(0).setPhotoSelectionActive(false);
                isAllSelected = false;
                changePhotoSelectionState(0);
                showOptionMenu();
                toolbar.setTitle(titleToolbar);
            } else super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    /**
     * Reports this screen to analytics by its simple class name on each resume.
     */
    @Override
    protected void onResume() {
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
        super.onResume();
    }
}
