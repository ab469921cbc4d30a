/*
 * Shows one album's details and member list, and lets the current user subscribe, leave, hide,
 * share or change members' roles. onCreate takes the album ID from a link URL, a subscribe-link
 * extra or the shared Constants.SELECTED_ALBUM_DETAILS, then calls fetchAlbumMembers. That call
 * posts an encrypted request, replaces the shared album object with the reply, fills the header
 * and list, and through sortListByUserType and addTitleLableHint works out the user's own role,
 * the admin count, the section-title flags and which menu items are visible. Each server action is
 * an encrypted POST through WebServices whose success callback updates the list or menu locally,
 * and several of them set an activity result for the caller. The menu helpers read optionMenu,
 * which onCreateOptionsMenu sets.
 */
package com.app.selmeren.activities.FACE_RECOGNITION;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.FileDisplayActivity;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.custom.HeaderView;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumProperties extends AppCompatActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {


    private ImageView imgAlbumPic;
    private TextView txtAlbumDescription, txtTotalMembersInAlbum, txtSubscribeStatus;
    /**
     * myAlbumUserType holds the current user's role as found in the member list, and 0 until the
     * user is found there; adminCountForAlbumGroup is recounted by addTitleLableHint on every
     * pass.
     */
    private int myAlbumUserType = 0, adminCountForAlbumGroup = 0;
    private RecyclerView recyclerViewAlbumMembers;
    private CardView btnGo;
    private SharedPreferences userPreferences;
    private SharedPreferences.Editor editor_;
    /**
     * Read from preferences in onCreate, with -1 when no user ID is stored; it is compared with
     * each member's ID to find the user's own row.
     */
    private long myUserId;
    /**
     * albumID goes into every request this screen sends and is returned in result extras.
     */
    private String titleToolbar, albumID;
    /**
     * Rebuilt from each successful fetch and kept sorted by role; positions passed back from the
     * adapter index straight into this list, so it must not be reordered between a click and its
     * request's reply.
     */
    private List<ModelAlbumMembers.Data> albumMembers;
    // 1 : admin , 2 : editor , 3 : subscriber
    private int admin = 1, editor = 2, subscriber = 3;

    private AdapterAlbumMembers adapterAlbumMembers;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    /**
     * Records which header is showing, so that onOffsetChanged swaps the headers only when the
     * collapse state actually changes.
     */
    private boolean isHideToolbarView = false;
    private HeaderView toolbarHeaderView;
    private HeaderView floatingHeaderView;
    private Tracker mTracker;
    private Menu optionMenu;
    private DatabaseHandler databaseHandler;
    private Context context;
    /**
     * Set when the user returns from choosing a replacement admin; the next successful fetch
     * clears it and reopens the leave dialog with fresh role counts.
     */
    private boolean nowShowLeaveConfirmation = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_properties);

        context = this;
        mTracker = CommonUtils.obtainTrackerObject(context);
        toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.appBarLayout);
        databaseHandler = DatabaseHandler.getInstance(context);
        userPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        editor_ = userPreferences.edit();
        // -1 is the fallback when no user ID is stored.
        myUserId = userPreferences.getLong("pref_user_id", -1);


        // Must run after toolbar and appBarLayout are looked up, since it attaches click and
        // offset listeners to both.
        initializeFindViewById();
        Intent intent = getIntent();
        // For a deep link, the last path segment becomes the album ID. For example, a URL ending
        // in "/abc123" splits so that its last element is "abc123". The title is left empty
        // because the name arrives with the fetched album details.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
            String url = intent.getData().toString();
            String[] links = url.split("/");
            String subscribeLinkId = links[links.length - 1];
            albumID = subscribeLinkId;
            titleToolbar = "";
        } else if (getIntent().getStringExtra("albumId_from_subscribe_link") != null) {
            albumID = getIntent().getStringExtra("albumId_from_subscribe_link");
            titleToolbar = "";
        } else {
            // Otherwise the album chosen earlier, stored in the shared constant, supplies both the
            // ID and the name.
            albumID = Constants.SELECTED_ALBUM_DETAILS.getAlbumID();
            titleToolbar = Constants.SELECTED_ALBUM_DETAILS.albumName;
        }


        setUpToolbar(toolbar);
        // Loads details and members asynchronously; the label, list and menu stay in their initial
        // state until the reply arrives.
        fetchAlbumMembers();
    }

    /**
     * Installs the toolbar as the action bar with a white title and a back arrow that triggers
     * back navigation. The built-in title is turned off because the two header views show the
     * album name.
     */
    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();

                }
            });
        }
    }


    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        try {
            int maxScroll = appBarLayout.getTotalScrollRange();
            // Fraction of the app bar collapsed: an offset of -150 with a range of 300 gives 0.5.
            // With a range of 0 and an offset of 0, the float division gives NaN, neither branch
            // matches, and no swap happens.
            float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
            // Fully collapsed shows the toolbar header; any partial expansion shows the floating
            // header. Flipping the flag makes each swap happen once per crossing rather than on
            // every scroll step.
            if (percentage == 1f && isHideToolbarView) {
                toolbarHeaderView.setVisibility(View.VISIBLE);
                floatingHeaderView.setVisibility(View.GONE);
                isHideToolbarView = !isHideToolbarView;
            } else if (percentage < 1f && !isHideToolbarView) {
                toolbarHeaderView.setVisibility(View.GONE);
                floatingHeaderView.setVisibility(View.VISIBLE);
                isHideToolbarView = !isHideToolbarView;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Caches views and wires listeners. Clicks on the toolbar or app bar open the album picture,
     * and btnGo drives the subscribe and go action.
     */
    private void initializeFindViewById() {
        toolbarHeaderView = (HeaderView) findViewById(R.id.toolbar_header_view);
        floatingHeaderView = (HeaderView) findViewById(R.id.float_header_view);

        toolbar.setOnClickListener(this);
        appBarLayout.setOnClickListener(this);
        appBarLayout.addOnOffsetChangedListener(this);

        imgAlbumPic = findViewById(R.id.imgAlbumPic);
        txtAlbumDescription = findViewById(R.id.txtAlbumDescription);
        txtTotalMembersInAlbum = findViewById(R.id.txtTotalMembersInAlbum);
        txtSubscribeStatus = findViewById(R.id.txtSubscribeStatus);
        // Stays hidden until a fetch succeeds, because its text ("Go" or "Subscribe") depends on
        // the user's role in the reply.
        txtSubscribeStatus.setVisibility(View.GONE);
        recyclerViewAlbumMembers = findViewById(R.id.recyclerViewAlbumMembers);
        recyclerViewAlbumMembers.setHasFixedSize(true);
        recyclerViewAlbumMembers.setLayoutManager(new LinearLayoutManager(context));
        recyclerViewAlbumMembers.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        btnGo = findViewById(R.id.btnGo);
        btnGo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar:
            case R.id.appBarLayout:
                // Used when the shared album has no picture, or when reading it throws, for
                // example because no album details are stored yet.
                String albumImagePath = "https://storage.example/default/ic_default_group_pic.png";
                try {
                    String albumPic = Constants.SELECTED_ALBUM_DETAILS.getAlbumPic();
                    if (!TextUtils.isEmpty(albumPic)) {
                        albumImagePath = albumPic;
                    }
                } catch (Exception ae) {
                    // keep the default picture
                }
                // Opens the picture full screen through FileDisplayActivity, passing the URL under
                // the CHAT_IMAGE key.
                Intent intent = new Intent(context, FileDisplayActivity.class);
                intent.putExtra(Constants.CHAT_IMAGE, albumImagePath);
                context.startActivity(intent);
                break;


            case R.id.btnGo:
                // The action follows the label text, compared in lower case: "Go" for members and
                // "Subscribe" for non-members. After a subscribe succeeds, the label reads
                // "Request Sent", which contains neither word, so further taps do nothing.
                if (txtSubscribeStatus.getText().toString().toLowerCase().contains("go")) {
                    // Only a launch from a link (a deep link URL or a subscribe link) opens the
                    // photos screen; any other launch finishes back to the previous screen.
                    if (getIntent().getStringExtra("albumId_from_subscribe_link") != null
                            || Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                        Intent intent2 = new Intent(context, ShowPhotosInAlbum.class);
                        startActivity(intent2);
                    } else {
                        finish();
                    }
                } else if (txtSubscribeStatus.getText().toString().toLowerCase().contains("subscribe")) {
                    subscribeForAlbum();
                }
                break;
        }
    }


    /**
     * Asks to join the album as a subscriber (role 3). The JSON body is encrypted and sent as a
     * key-value pair. Only a success changes the UI, setting the label to "Request Sent"; every
     * failure path only logs. A JSON or IO exception while building or encrypting the body stops
     * before any request is sent.
     */
    private void subscribeForAlbum() {
        try {

            JSONObject object = new JSONObject();
            object.put("albumID", albumID);
            object.put("userID", myUserId);
            object.put("userType", subscriber);

            String encryptedData = Encryption.encrypt(object.toString());

            WebServices.callPostAPI(context, Constants.SUBSCRIBE_FOR_ALBUM, Encryption.getDataInKeyValuPair(encryptedData), true, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    Log.i("response", response.toString());
                    try {
                        txtSubscribeStatus.setText("Request Sent");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onFailResponseError(JSONObject failResponse) {
                    Log.i("response", failResponse.toString());

                }

                @Override
                public void onVolleyError(VolleyError error) {
                    Log.i("response", error.toString());

                }

                @Override
                public void onNetworkError(String data) {
                    Log.i("response", data);
                }
            });


        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the encrypted album ID. The reply may carry an "albumDetails" object and a "data"
     * array of members. Any exception inside the success handler skips the remaining steps of that
     * handler, so the list, label and menu keep their previous state.
     */
    private void fetchAlbumMembers() {
        try {

            JSONObject object = new JSONObject();
            object.put("albumID", albumID);

            String encryptedData = Encryption.encrypt(object.toString());

            WebServices.callPostAPI(context, Constants.GET_ALBUM_DETAILS, Encryption.getDataInKeyValuPair(encryptedData), false, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    Log.i("response", response.toString());
                    try {
                        if (response.has("albumDetails")) {
                            //FOR GETTING INFORMATION OF ALBUM ID LIKE, albumDescription, albumPic, albumName etc.
                            Constants.SELECTED_ALBUM_DETAILS = GsonUtils.getInstance().fromJson(response.getJSONObject("albumDetails").toString(), MyAlbumListModel.Data.class);
                            floatingHeaderView.bindTo(Constants.SELECTED_ALBUM_DETAILS.getAlbumName(), "");
                            toolbarHeaderView.bindTo(Constants.SELECTED_ALBUM_DETAILS.getAlbumName(), "");

                            txtAlbumDescription.setText(Constants.SELECTED_ALBUM_DETAILS.getDescription());
                        }
                        // Runs even when the reply has no "albumDetails", and then uses whatever
                        // album object was stored before.
                        if (!TextUtils.isEmpty(Constants.SELECTED_ALBUM_DETAILS.getAlbumPic())) {
                            Picasso.get().load(Constants.SELECTED_ALBUM_DETAILS.getAlbumPic()).into(imgAlbumPic);
                        }

                        txtSubscribeStatus.setVisibility(View.VISIBLE);
                        //FOR GETTING LIST OF ALL MEMBERS OF PERTICULAR ALBUM
                        albumMembers = new ArrayList<>();
                        // Each member object is converted with Gson one at a time. A reply without
                        // a "data" array throws JSONException, which the catch below swallows.
                        for (int k = 0; k < response.getJSONArray("data").length(); k++) {
                            ModelAlbumMembers.Data albumData = GsonUtils.getInstance().fromJson(response.getJSONArray("data").getJSONObject(k).toString(), ModelAlbumMembers.Data.class);
                            albumMembers.add(albumData);
                        }

                        // When no members are returned, the count, role flags, label text, menu
                        // and adapter are all left as they were.
                        if (albumMembers != null && albumMembers.size() > 0) {
                            txtTotalMembersInAlbum.setText(String.valueOf(albumMembers.size()) + " Members");
                            // Sorting must come first, because addTitleLableHint flags the first
                            // row of each role group.
                            sortListByUserType();
                            addTitleLableHint();
                        }

                        // The leave dialog is reopened only now, after fresh data, so the admin
                        // count includes the admin just added.
                        if (nowShowLeaveConfirmation) {
                            nowShowLeaveConfirmation = false;
                            leaveAlbumConfirmation();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onFailResponseError(JSONObject failResponse) {
                    try {
                        if (failResponse.has("reason")) {
                            // Only this exact reason, compared case-insensitively, shows a dialog,
                            // and either button closes the screen. Any other reason is ignored.
                            if (failResponse.getString("reason").equalsIgnoreCase("Album doesn't exist.")) {
                                AlertDialogUtils.showAlertDialogUsingTwoButtondialogCancel(context, failResponse.getString("reason"), getString(R.string.okay), "", new AlertDialogUtils.Listener() {
                                    @Override
                                    public void onPositiveButtonClick(DialogInterface dialogInterface) {
                                        dialogInterface.dismiss();
                                        finish();
                                    }

                                    @Override
                                    public void onNegativeButtonClick(DialogInterface dialogInterface) {
                                        dialogInterface.dismiss();
                                        finish();
                                    }
                                });
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onVolleyError(VolleyError error) {
                    Log.i("response", error.toString());

                }

                @Override
                public void onNetworkError(String data) {
                    Log.i("response", data);
                }
            });


        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sorts ascending by role, so admins (1) come before editors (2) and subscribers (3).
     * Collections.sort is stable, so members with the same role keep the server's order.
     */
    private void sortListByUserType() {
        Collections.sort(albumMembers, new Comparator<ModelAlbumMembers.Data>() {
            public int compare(ModelAlbumMembers.Data r1, ModelAlbumMembers.Data r2) {
                return Integer.compare(r1.getUserType(), r2.getUserType());
            }
        });
    }

    /**
     * Makes one pass over the sorted list. The first row of each role gets its title flag set to
     * true and the later rows false, so the adapter shows one heading per role. For roles
     * [1,1,2,3,3], row 0 gets the admin heading, row 2 the editor heading and row 3 the subscriber
     * heading, and the admin count becomes 2. The pass also records the user's own role.
     * myAlbumUserType is not reset here, so it keeps its earlier value if the user is absent from
     * the list.
     */
    private void addTitleLableHint() {

        boolean titleForAdmin = true, titleForEditor = true, titleForSubscriber = true;
        adminCountForAlbumGroup = 0;

        for (int j = 0; j < albumMembers.size(); j++) {

            if (albumMembers.get(j).getUserID() == myUserId) {
                myAlbumUserType = albumMembers.get(j).getUserType();
            }

            if (albumMembers.get(j).getUserType() == admin) {
                if (titleForAdmin) {
                    albumMembers.get(j).setShowTitleForAdmin(true);
                    titleForAdmin = false;
                } else {
                    albumMembers.get(j).setShowTitleForAdmin(false);
                }
                adminCountForAlbumGroup += 1;
            } else if (albumMembers.get(j).getUserType() == editor) {
                if (titleForEditor) {
                    albumMembers.get(j).setShowTitleForEditor(true);
                    titleForEditor = false;
                } else {
                    albumMembers.get(j).setShowTitleForEditor(false);
                }
            } else if (albumMembers.get(j).getUserType() == subscriber) {
                if (titleForSubscriber) {
                    albumMembers.get(j).setShowTitleForSubscriber(true);
                    titleForSubscriber = false;
                } else {
                    albumMembers.get(j).setShowTitleForSubscriber(false);
                }
            }
        }

        // Any positive role counts as membership and unlocks the role-based menu. Otherwise the
        // label offers subscribing and every management item is hidden.
        if (myAlbumUserType > 0) {
            txtSubscribeStatus.setText("Go");
            showHideOptionMenu();
        } else {
            txtSubscribeStatus.setText("Subscribe");
            hideOptionMenu();
        }

        // A new adapter is built on each pass rather than notifying the old one, so the click
        // callback always sees the current list.
        setAdapter();
    }

    /**
     * Hides all eight management items. Items not named here, such as menuShareAlbum, keep the
     * visibility set in the menu resource.
     */
    private void hideOptionMenu() {
        MenuItem menuEditAlbum = optionMenu.findItem(R.id.menuEditAlbum);
        MenuItem menuAddAdmin = optionMenu.findItem(R.id.menuAddAdmin);
        MenuItem menuAddEditor = optionMenu.findItem(R.id.menuAddEditor);
        MenuItem menuAddSubscriber = optionMenu.findItem(R.id.menuAddSubscribers);
        MenuItem menuDeleteAlbumForMe = optionMenu.findItem(R.id.menuDeleteAlbumForMe);
        MenuItem menuDeleteAlbumforEveryOne = optionMenu.findItem(R.id.menuDeleteAlbumForEveryOne);
        MenuItem menuHideAlbumForMe = optionMenu.findItem(R.id.menuHideAlbumForMe);
        MenuItem menuUnHideAlbumForMe = optionMenu.findItem(R.id.menuUnHideAlbumForMe);

        menuDeleteAlbumforEveryOne.setVisible(false);
        menuEditAlbum.setVisible(false);
        menuAddAdmin.setVisible(false);
        menuAddEditor.setVisible(false);
        menuAddSubscriber.setVisible(false);
        menuDeleteAlbumForMe.setVisible(false);
        menuHideAlbumForMe.setVisible(false);
        menuUnHideAlbumForMe.setVisible(false);

    }

    /**
     * Admins see edit, the three add items and leave; editors and subscribers see only leave.
     * Delete-for-everyone stays hidden for every role. A role outside 1–3 leaves the add and leave
     * items as they were.
     */
    private void showHideOptionMenu() {
        MenuItem menuEditAlbum = optionMenu.findItem(R.id.menuEditAlbum);
        MenuItem menuAddAdmin = optionMenu.findItem(R.id.menuAddAdmin);
        MenuItem menuAddEditor = optionMenu.findItem(R.id.menuAddEditor);
        MenuItem menuAddSubscriber = optionMenu.findItem(R.id.menuAddSubscribers);
        MenuItem menuDeleteAlbumForMe = optionMenu.findItem(R.id.menuDeleteAlbumForMe);
        MenuItem menuDeleteAlbumforEveryOne = optionMenu.findItem(R.id.menuDeleteAlbumForEveryOne);
        MenuItem menuHideAlbumForMe = optionMenu.findItem(R.id.menuHideAlbumForMe);
        MenuItem menuUnHideAlbumForMe = optionMenu.findItem(R.id.menuUnHideAlbumForMe);

        menuDeleteAlbumforEveryOne.setVisible(false);
        menuEditAlbum.setVisible(false);


        if (myAlbumUserType == admin) {
            menuEditAlbum.setVisible(true);
            menuAddAdmin.setVisible(true);
            menuAddEditor.setVisible(true);
            menuAddSubscriber.setVisible(true);
            menuDeleteAlbumForMe.setVisible(true);
        } else if (myAlbumUserType == editor) {
            menuEditAlbum.setVisible(false);
            menuAddAdmin.setVisible(false);
            menuAddEditor.setVisible(false);
            menuAddSubscriber.setVisible(false);
            menuDeleteAlbumForMe.setVisible(true);
        } else if (myAlbumUserType == subscriber) {
            menuEditAlbum.setVisible(false);
            menuAddAdmin.setVisible(false);
            menuAddEditor.setVisible(false);
            menuAddSubscriber.setVisible(false);
            menuDeleteAlbumForMe.setVisible(true);
        }

        // Offers the opposite of the album's current hidden state. With no stored album details,
        // neither hide nor unhide is offered.
        if (Constants.SELECTED_ALBUM_DETAILS != null) {
            if (Constants.SELECTED_ALBUM_DETAILS.isHidden) {
                menuHideAlbumForMe.setVisible(false);
                menuUnHideAlbumForMe.setVisible(true);
            } else {
                menuHideAlbumForMe.setVisible(true);
                menuUnHideAlbumForMe.setVisible(false);
            }
        }else{
            menuHideAlbumForMe.setVisible(false);
            menuUnHideAlbumForMe.setVisible(false);
        }
    }

    /**
     * The click callback passes the row's position in albumMembers and the view the popup anchors
     * to.
     */
    private void setAdapter() {
        adapterAlbumMembers = new AdapterAlbumMembers(context, albumMembers, new AdapterAlbumMembers.ClickListner() {
            @Override
            public void getClickedPosition(int position, View shareLocation) {
                showRemoveUserPopUp(position, shareLocation);
            }
        });
        recyclerViewAlbumMembers.setAdapter(adapterAlbumMembers);
    }

    /**
     * Only an admin gets the popup, and never for their own row. The role items only promote: an
     * editor row offers make-admin, a subscriber row offers make-admin and make-editor, and an
     * admin row offers neither. Make-subscriber is hidden for roles 1–3.
     */
    private void showRemoveUserPopUp(final int position, View shareLocation) {
        if (albumMembers.get(position).getUserID() != myUserId && myAlbumUserType == admin) {
            PopupMenu popup = new PopupMenu(context, shareLocation);
            popup.getMenuInflater().inflate(R.menu.menu_delete_user_from_album, popup.getMenu());

            if (albumMembers.get(position).getUserType() == 1) {
                popup.getMenu().findItem(R.id.menuMakeAdmin).setVisible(false);
                popup.getMenu().findItem(R.id.menuMakeEditor).setVisible(false);
                popup.getMenu().findItem(R.id.menuMakeSubscriber).setVisible(false);
            } else if (albumMembers.get(position).getUserType() == 2) {
                popup.getMenu().findItem(R.id.menuMakeAdmin).setVisible(true);
                popup.getMenu().findItem(R.id.menuMakeEditor).setVisible(false);
                popup.getMenu().findItem(R.id.menuMakeSubscriber).setVisible(false);
            } else if (albumMembers.get(position).getUserType() == 3) {
                popup.getMenu().findItem(R.id.menuMakeAdmin).setVisible(true);
                popup.getMenu().findItem(R.id.menuMakeEditor).setVisible(true);
                popup.getMenu().findItem(R.id.menuMakeSubscriber).setVisible(false);
            }

            popup.show();
            // Attaching the listener right after show still catches every choice, since a choice
            // can only come from a later tap.
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menuDeleteAlbumUser:
                            // Passing false means "remove this other member", so the request uses
                            // that row's role and the local list drops the row at this position.
                            deleteUserFromAlbumForMe(albumMembers.get(position).getUserID(), false, position);
                            break;

                        case R.id.menuMakeAdmin:
                            addNewMembersToAlbum(1, position);
                            break;

                        case R.id.menuMakeEditor:
                            addNewMembersToAlbum(2, position);
                            break;

                        case R.id.menuMakeSubscriber:
                            addNewMembersToAlbum(3, position);
                            break;
                    }
                    return true;
                }
            });
        }
    }


    /**
     * Changes one member's role on the server. The member array is serialized to a string inside
     * the outer JSON, for example "albumMembers":"[{\"userID\":42,\"userType\":1}]". On success
     * the row is changed locally and no refetch happens.
     */
    private void addNewMembersToAlbum(int NewUserType, int position) {
        try {

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObjectAlbumMembers = new JSONObject();
            jsonObjectAlbumMembers.put("userID", albumMembers.get(position).getUserID());
            jsonObjectAlbumMembers.put("userType", NewUserType);
            jsonArray.put(jsonObjectAlbumMembers);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("modifiedByUserID", myUserId);
            jsonObject.put("albumID", albumID);
            jsonObject.put("albumMembers", jsonArray.toString());

            String encryptedData = Encryption.encrypt(jsonObject.toString());

            WebServices.callPostAPI(context, Constants.ADD_MEMBERS_TO_ALBUM, Encryption.getDataInKeyValuPair(encryptedData), true, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject response) {

                    try {
                        // The local row is updated instead of refetching and the list re-sorted;
                        // addTitleLableHint then recounts admins, re-derives the flags and rebuilds
                        // the adapter.
                        albumMembers.get(position).setUserType(NewUserType);
                        // A row moving away from editor or subscriber would otherwise keep its old
                        // heading flag, because addTitleLableHint sets only the flag that matches
                        // a row's current role.
                        albumMembers.get(position).setShowTitleForEditor(false);
                        albumMembers.get(position).setShowTitleForSubscriber(false);
                        sortListByUserType();
                        addTitleLableHint();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailResponseError(JSONObject failResponse) {

                    try {
                        // A failure reply without a "reason" throws JSONException, which is
                        // caught, so no dialog is shown.
                        AlertDialogUtils.showAlertDialogWithSingleButton(context, failResponse.getString("reason"), new AlertDialogUtils.SingleListener() {
                            @Override
                            public void onButtonClick(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onVolleyError(VolleyError error) {
                    Log.i("response", error.toString());

                }

                @Override
                public void onNetworkError(String data) {
                    Log.i("response", data);
                }
            });


        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the menu for the helpers and hides every management item until a fetch reveals the
     * user's role.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_face_recg_items_3, menu);
        optionMenu = menu;
        hideOptionMenu();
        return true;
    }

    /**
     * The add items open the member picker with the role and the IDs already holding that role.
     * Edit opens CreateNewAlbum in edit mode and waits for a result. Share copies the album link.
     * Every item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menuAddAdmin:
                addMemberToAlbum(admin, getString(R.string.addAdminToAlbum));
                break;

            case R.id.menuAddEditor:
                addMemberToAlbum(editor, getString(R.string.addEditorToAlbum));
                break;

            case R.id.menuAddSubscribers:
                addMemberToAlbum(subscriber, getString(R.string.addSubscriberToAlbum));
                break;

            case R.id.menuDeleteAlbumForMe:
                leaveAlbumConfirmation();
                break;

            case R.id.menuEditAlbum:
                Intent intent = new Intent(context, CreateNewAlbum.class);
                // From editing Album
                intent.putExtra("isCreatingNewAlbum", false);
                // The request code comes from an integer resource and is matched again in
                // onActivityResult.
                startActivityForResult(intent, getResources().getInteger(R.integer.creatnewAlbumRequestCode));
                break;


            case R.id.menuHideAlbumForMe:
                hideOrUnHideAlbumForMe(true);
                break;

            case R.id.menuShareAlbum:
                try {
                    CommonUtils.copyForwardAlbumLink(context, albumID);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;

            case R.id.menuUnHideAlbumForMe:
                hideOrUnHideAlbumForMe(false);
                break;

        }
        return true;
    }

    /**
     * Shown to a sole admin who has other members. Choosing Add opens the picker in
     * admin-before-leaving mode, whose result later reopens the leave dialog.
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
     * Decides how the user leaves. A non-admin leaves directly, and so does an admin when there
     * are other admins. A sole admin with other members is first asked to pick a new admin. A sole
     * admin with nobody else leaves directly. For example, one admin with two subscribers leads to
     * the prompt. Position 0 is a placeholder, because the leave path takes the role from
     * myAlbumUserType.
     */
    private void leaveAlbumConfirmation() {
        AlertDialogUtils.showAlertDialogWithTwoButtons(context, getString(R.string.deleteAlbumConfirmation), "Delete", getString(R.string.cancel), new AlertDialogUtils.Listener() {
            @Override
            public void onPositiveButtonClick(DialogInterface dialog) {
                if (myAlbumUserType == admin) {
                    if (adminCountForAlbumGroup > 1) {
                        deleteUserFromAlbumForMe(myUserId, true, 0);
                    } else if (!TextUtils.isEmpty(getExistingUsersArrayExcludingMe())) {
                        promptForaddingAdminBeforeLeavingGroup();
                    } else {
                        deleteUserFromAlbumForMe(myUserId, true, 0);
                    }
                } else {
                    deleteUserFromAlbumForMe(myUserId, true, 0);
                }

                dialog.dismiss();
            }

            @Override
            public void onNegativeButtonClick(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Does nothing when no connection is available. The request sends the user's own role with the
     * new isHidden value and isApproved true. On success it flips the two menu items and sets a
     * result telling the caller which way the album changed. The shared album's isHidden field is
     * not changed here; the next fetch replaces it.
     */
    private void hideOrUnHideAlbumForMe(boolean hideAlbum) {
        if (CommonUtils.isConnectionAvailable(context)) {
            try {
                JSONObject object1 = new JSONObject();
                object1.put("userID", myUserId);
                object1.put("userType", myAlbumUserType);
                object1.put("isHidden", hideAlbum);
                object1.put("isApproved", true);

                JSONArray jsonArray = new JSONArray();
                jsonArray.put(object1);


                JSONObject object = new JSONObject();
                object.put("modifiedByUserID", myUserId);
                object.put("albumID", albumID);
                object.put("albumMembers", jsonArray.toString());


                String encryptedData = Encryption.encrypt(object.toString());


                WebServices.callPostAPI(context, Constants.UPDATE_MEMBER_IN_ALBUM, Encryption.getDataInKeyValuPair(encryptedData), true, new WebServiceResponseListener() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {

                        changeStatusOfHideMeOption(hideAlbum);
                        Intent output = new Intent();
                        output.putExtra("isHideAlbumForMe", hideAlbum ? "hideAlbum" : "unHideAlbum");
                        output.putExtra("albumId", albumID);
                        setResult(RESULT_OK, output);
                    }

                    public void onFailResponseError(JSONObject failResponse) {
                        Log.i("response", failResponse.toString());
                    }

                    @Override
                    public void onVolleyError(VolleyError error) {
                        Log.i("response", error.toString());
                    }

                    @Override
                    public void onNetworkError(String data) {
                        Log.i("response", data);
                    }
                });


            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows whichever of hide and unhide is the opposite of the state just applied.
     */
    private void changeStatusOfHideMeOption(boolean hideStatus) {
        MenuItem menuHideAlbumForMe = optionMenu.findItem(R.id.menuHideAlbumForMe);
        MenuItem menuUnHideAlbumForMe = optionMenu.findItem(R.id.menuUnHideAlbumForMe);
        if (hideStatus) {
            menuHideAlbumForMe.setVisible(false);
            menuUnHideAlbumForMe.setVisible(true);
        } else {
            menuHideAlbumForMe.setVisible(true);
            menuUnHideAlbumForMe.setVisible(false);
        }
    }

    /**
     * Removes a member, or the user when leaveAlbum is true. The request sends the member's role,
     * taken from myAlbumUserType when leaving and otherwise from the row, together with the shared
     * album's isHidden value. Leaving returns a delete result and closes the screen. Removing
     * another member drops that row locally, updates the count, recomputes the flags and adapter,
     * and marks the member list as changed.
     */
    private void deleteUserFromAlbumForMe(long userId, boolean leaveAlbum, int position) {
        try {

            JSONObject object1 = new JSONObject();
            object1.put("userID", userId);
            object1.put("isHidden", Constants.SELECTED_ALBUM_DETAILS.getHidden());
            object1.put("isApproved", true);
            object1.put("userType", leaveAlbum ? myAlbumUserType : albumMembers.get(position).getUserType());

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(object1);


            JSONObject object = new JSONObject();
            object.put("albumID", albumID);
            object.put("modifiedByUserID", myUserId);
            object.put("albumMembers", jsonArray.toString());


            String encryptedData = Encryption.encrypt(object.toString());

            WebServices.callPostAPI(context, Constants.REMOVE_MEMBER_IN_ALBUM, Encryption.getDataInKeyValuPair(encryptedData), true, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    Log.i("response", response.toString());
                    if (leaveAlbum) {
                        Intent output = new Intent();
                        output.putExtra("isDeleteAlbumForMe", "deleteAlbumForMe");
                        output.putExtra("albumId", albumID);
                        setResult(RESULT_OK, output);
                        finish();
                    } else {
                        // The position must still match the clicked row, because the list is not
                        // refetched between the popup and this reply.
                        albumMembers.remove(position);
                        adapterAlbumMembers.notifyDataSetChanged();
                        txtTotalMembersInAlbum.setText(String.valueOf(albumMembers.size()) + " Members");
                        addTitleLableHint();
                        updateMemberList();
                    }
                }

                public void onFailResponseError(JSONObject failResponse) {
                    Log.i("response", failResponse.toString());

                    try {
                        if (failResponse.has("reason")) {
                            AlertDialogUtils.showAlertDialogWithSingleButton(context, failResponse.getString("reason"), new AlertDialogUtils.SingleListener() {
                                @Override
                                public void onButtonClick(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onVolleyError(VolleyError error) {
                    Log.i("response", error.toString());
                }

                @Override
                public void onNetworkError(String data) {
                    Log.i("response", data);
                }
            });


        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * setResult replaces any earlier result from this activity, so the last call wins. Hiding the
     * album and then removing a member returns only isMemberListUpdated.
     */
    private void updateMemberList() {
        Intent output = new Intent();
        output.putExtra("isMemberListUpdated", true);
        setResult(RESULT_OK, output);
    }


    /**
     * The IDs already holding the chosen role travel as a JSON array string, for example
     * "[12,34]", next to the album ID, role and title.
     */
    private void addMemberToAlbum(int memberType, String titleName) {
        startActivityForResult(new Intent(context, AddMemberToAlbum.class).putExtra("albumID", albumID).putExtra("memberType", memberType)
                        .putExtra("titleName", titleName).putExtra("existingUsersArray", getExistingUsersArray(memberType)),
                getResources().getInteger(R.integer.addMemberToAlbum_RC));
    }

    /**
     * Uses member type 0, the title of the add-admin screen and every member except the user. A
     * separate request code sends the result to the leave flow in onActivityResult.
     */
    private void addExistingUserAsAdmin() {
        startActivityForResult(new Intent(context, AddMemberToAlbum.class).putExtra("albumID", albumID).putExtra("memberType", 0)
                        .putExtra("titleName", getString(R.string.addAdminToAlbum)).putExtra("existingUsersArray", getExistingUsersArrayExcludingMe()),
                getResources().getInteger(R.integer.addMemberToAlbumAndLeaveGroup));
    }

    /**
     * Only members whose role equals memberType are included; when there are none, the result is
     * "[]".
     */
    private String getExistingUsersArray(int memberType) {       //FOR GETTING EXISTING USERID IN SELECTED ALBUM INTO ARRAY
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < albumMembers.size(); i++) {
            if (albumMembers.get(i).getUserType() == memberType) {
                long userId = albumMembers.get(i).getUserID();
                jsonArray.put(userId);
            }
        }
        return jsonArray.toString();
    }

    /**
     * Returns "" rather than "[]" when the user is the only member, which is the empty check
     * leaveAlbumConfirmation relies on.
     */
    private String getExistingUsersArrayExcludingMe() {       //FOR GETTING EXISTING USERID IN SELECTED ALBUM INTO ARRAY
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < albumMembers.size(); i++) {
            long userId = albumMembers.get(i).getUserID();
            if (userId != myUserId) {
                jsonArray.put(userId);
            }
        }
        if (jsonArray.length() > 0) {
            return jsonArray.toString();
        } else {
            return "";
        }
    }

    /**
     * Handles three request codes, read from integer resources, and acts only on RESULT_OK. Adding
     * members refetches and marks the list as changed. Adding an admin before leaving sets the
     * flag that reopens the leave dialog after the refetch. Editing the album refetches and marks
     * the details as changed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == getResources().getInteger(R.integer.addMemberToAlbum_RC) && resultCode == RESULT_OK) {
            fetchAlbumMembers();
            // Reset right after the asynchronous fetch starts, before its reply arrives;
            // addTitleLableHint recounts admins when the reply arrives.
            adminCountForAlbumGroup = 0;
            updateMemberList();
        }


        if (requestCode == getResources().getInteger(R.integer.addMemberToAlbumAndLeaveGroup) && resultCode == RESULT_OK) {
            // The flag must be set before the fetch so that its success handler sees it.
            nowShowLeaveConfirmation = true;
            fetchAlbumMembers();

        }


        if (requestCode == getResources().getInteger(R.integer.creatnewAlbumRequestCode) && resultCode == RESULT_OK) {
            fetchAlbumMembers();
            updatedAlbumDetails();
        }
    }

    /**
     * Tells the caller which album's details changed, replacing any result set earlier.
     */
    private void updatedAlbumDetails() {
        Intent output = new Intent();
        output.putExtra("albumDetailsUpdated", true);
        output.putExtra("albumId", albumID);
        setResult(RESULT_OK, output);
    }


    /**
     * Reports this screen's class name to analytics each time it comes to the front.
     */
    @Override
    protected void onResume() {
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
        super.onResume();
    }
}
