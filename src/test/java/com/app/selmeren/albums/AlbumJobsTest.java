/*
 * Drives the album features end to end through the app's own screens under Robolectric, against
 * the running server, and checks each outcome both on screen and in the server's state. Every test
 * begins with TestHost.newProcess, then creates users, signs one in and walks from the home screen
 * to the albums list, an album's photos and its properties, in the order a user would. Albums and
 * memberships that a test does not itself exercise are set up directly on the server first. The
 * class's @Config installs TestHost.RecordingJobScheduler, so work items the app enqueues are kept
 * as copies next to Robolectric's job records.
 */
package com.app.selmeren.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.FragmentHostActivity;
import com.app.selmeren.activities.GalleryActivity;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.activities.FACE_RECOGNITION.AddMemberToAlbum;
import com.app.selmeren.activities.FACE_RECOGNITION.AlbumProperties;
import com.app.selmeren.activities.FACE_RECOGNITION.CreateNewAlbum;
import com.app.selmeren.activities.FACE_RECOGNITION.ShowPhotosInAlbum;
import com.app.selmeren.activities.FACE_RECOGNITION.UploadMyPhotoToAlbum;
import com.app.selmeren.home.Home;
import com.app.selmeren.login.Screens;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The album jobs, each run as its users would from the home screen's albums button,
 * against the server (its S3 part holds the pictures and photos).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class AlbumJobsTest {

    /**
     * Runs before each test so that the database handler, open database, local broadcast
     * receivers, FileProvider roots and JobIntentService enqueuers left in static fields by the
     * previous test are dropped, and this test's application gets its manifest's content providers
     * and an empty list of recorded work.
     */
    @Before
    public void setUp() throws Exception {
        TestHost.newProcess();
    }

    /**
     * Create and edit: A creates a public album with a picture from the albums button; it is
     * listed with its public icon; A edits its description from the album's properties, and it
     * stays public with its icon shown.
     */
    @Test
    public void createAndEditAlbumKeepsItsPublicFlag() throws Exception {
        // The album is made through the screens rather than on the server, so the create screen's
        // public radio button and picture pick are what is under test.
        JSONObject a = Device.newUser("Anna Album");
        Device.signIn(a);
        AlbumScreens.grantStorage();
        MainActivity home = Device.openHome();
        FragmentHostActivity albums = AlbumScreens.openAlbums(home);
        // Checked first so that a non-negative row later shows the list picked up the new album;
        // -1 is the not-found value the row lookups give throughout.
        assertEquals(-1, AlbumScreens.rowOf(albums, "Trip to Bergen"));

        Screens.tap(albums.findViewById(R.id.albumFabMenu));
        AlbumScreens.clickPopup(R.id.menuItemCreateAlbum);
        // The create screen is reached through the floating menu's popup and started for a result,
        // which is why its result is handed back to the albums screen explicitly further down.
        CreateNewAlbum create = Device.followForResult(albums, CreateNewAlbum.class);
        ((EditText) create.findViewById(R.id.etAlbumName)).setText("Trip to Bergen");
        ((EditText) create.findViewById(R.id.etAlbumDescription)).setText("Fjords and rain");
        Screens.tap(create.findViewById(R.id.radioBtnPublic));
        // Tapping the picture asks for a pick; the next two steps answer it with RESULT_OK and the
        // file URI of a blue JPEG written under the app's external files directory.
        Screens.tap(create.findViewById(R.id.imgAlbumPic));
        File picture = Device.writeJpeg(new File(Device.context().getExternalFilesDir(null), "DCIM/bergen.jpg"), Color.BLUE);
        Device.answer(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Screens.tap(create.findViewById(R.id.createOrUpdateAlbume));
        // The create screen finishing marks the save as done; only then is its result delivered,
        // and the list is polled because the reloaded rows arrive later.
        Device.until(create::isFinishing);
        Device.returnResult(create, albums);
        Device.until(() -> AlbumScreens.rowOf(albums, "Trip to Bergen") >= 0);

        View row = Device.row(AlbumScreens.albumList(albums), AlbumScreens.rowOf(albums, "Trip to Bergen"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgIsPublicAlbumIcon).getVisibility());
        // The server's record must keep the flag, and the picture's file name (the URL's last path
        // segment) must appear in the listing of objects in the server's S3 part.
        JSONObject onServer = AlbumScreens.onServer("Trip to Bergen");
        assertTrue(onServer.getBoolean("isPublic"));
        String pic = onServer.getString("albumPic");
        assertTrue(pic, pic.endsWith(".jpg"));
        assertTrue("the picture is on S3", Device.serverState().getJSONArray("objects").toString()
                .contains(Uri.parse(pic).getLastPathSegment()));

        ShowPhotosInAlbum photos = AlbumScreens.openAlbum(albums, "Trip to Bergen");
        // Editing starts from the properties screen's menu; the public radio button must come back
        // checked, so the edit screen has loaded the stored flag before the user saves.
        AlbumProperties properties = AlbumScreens.openProperties(photos);
        AlbumScreens.clickMenu(properties, R.id.menuEditAlbum);
        CreateNewAlbum edit = Device.followForResult(properties, CreateNewAlbum.class);
        assertTrue("the edit screen shows the album as public", ((RadioButton) edit.findViewById(R.id.radioBtnPublic)).isChecked());
        ((EditText) edit.findViewById(R.id.etAlbumDescription)).setText("Fjords, rain and sun");
        Screens.tap(edit.findViewById(R.id.createOrUpdateAlbume));
        Device.until(edit::isFinishing);
        Device.returnResult(edit, properties);

        // After the edit only the description may differ: the flag stays true and the picture URL
        // is the same string, as this edit picks no new picture.
        onServer = AlbumScreens.onServer("Trip to Bergen");
        assertEquals("Fjords, rain and sun", onServer.getString("description"));
        assertTrue("still public after the edit", onServer.getBoolean("isPublic"));
        assertEquals("the picture is kept", pic, onServer.getString("albumPic"));

        // A new albums screen from home, not the open one, so the row shown comes from a fresh
        // load of the list.
        FragmentHostActivity again = AlbumScreens.openAlbums(home);
        row = Device.row(AlbumScreens.albumList(again), AlbumScreens.rowOf(again, "Trip to Bergen"));
        assertTrue(Device.texts(row).toString(), Device.texts(row).contains("Fjords, rain and sun"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgIsPublicAlbumIcon).getVisibility());
    }

    /**
     * My albums: A's list holds the albums A created and the one A was added to; A hides one with
     * a long press (it leaves the list and is hidden on the server), finds it in the hidden view
     * of the list's menu, and the created-by-me view leaves out the album someone else made.
     */
    @Test
    public void myAlbumsHidesAnAlbumAndFiltersThem() throws Exception {
        JSONObject a = Device.newUser("Ada Lister");
        JSONObject other = Device.newUser("Oda Other");
        // A owns private Alpha and public Beta; Gamma belongs to the other user, who adds A to it,
        // so A's full list holds three albums, two of them created by A.
        AlbumScreens.createOnServer(a, "Alpha", false);
        AlbumScreens.createOnServer(a, "Beta", true);
        String gamma = AlbumScreens.createOnServer(other, "Gamma", false);
        AlbumScreens.addOnServer(other, gamma, a, 3);
        Device.signIn(a);
        FragmentHostActivity albums = AlbumScreens.openAlbums(Device.openHome());
        assertEquals(3, Device.count(AlbumScreens.albumList(albums)));
        View beta = Device.row(AlbumScreens.albumList(albums), AlbumScreens.rowOf(albums, "Beta"));
        assertEquals(View.VISIBLE, beta.findViewById(R.id.imgIsPublicAlbumIcon).getVisibility());
        // A private album's icon is INVISIBLE rather than GONE, so the assertion has to name that
        // exact visibility.
        assertEquals(View.INVISIBLE, Device.row(AlbumScreens.albumList(albums), AlbumScreens.rowOf(albums, "Alpha"))
                .findViewById(R.id.imgIsPublicAlbumIcon).getVisibility());

        // Hiding is offered on a long press; the row is polled away, and on the server only A's
        // member entry on Beta carries isHidden, so hiding belongs to the member, not to the
        // album.
        Screens.longPress(Device.row(AlbumScreens.albumList(albums), AlbumScreens.rowOf(albums, "Beta")));
        AlbumScreens.clickPopup(R.id.menuHideAlbumForMe);
        Device.until(() -> AlbumScreens.rowOf(albums, "Beta") < 0);
        assertTrue(AlbumScreens.member(AlbumScreens.onServer("Beta"), a).getBoolean("isHidden"));

        Screens.tap(albums.findViewById(R.id.albumFabMenu));
        AlbumScreens.clickPopup(R.id.menuItemShowMyHiddenAlbum);
        // The hidden view holds exactly one row, Beta.
        assertEquals(1, Device.count(AlbumScreens.albumList(albums)));
        assertTrue(AlbumScreens.rowOf(albums, "Beta") >= 0);

        Screens.tap(albums.findViewById(R.id.albumFabMenu));
        AlbumScreens.clickPopup(R.id.menuItemShowAlbumCreatedByMe);
        // Two rows in the created-by-me view: Alpha and the hidden Beta are both A's, so this view
        // still lists hidden albums; Gamma, made by the other user, is left out.
        assertEquals(2, Device.count(AlbumScreens.albumList(albums)));
        assertEquals(-1, AlbumScreens.rowOf(albums, "Gamma"));

        // A new albums screen confirms the hidden state comes from the server, not from the first
        // screen's memory.
        FragmentHostActivity again = AlbumScreens.openAlbums(Device.openHome());
        assertEquals("a hidden album stays hidden", -1, AlbumScreens.rowOf(again, "Beta"));
    }

    /**
     * Leaving: A leaves an album someone else made from its photos' menu; it is gone from the
     * list, and stays gone when A switches views.
     */
    @Test
    public void anAlbumLeftStaysOutOfEveryView() throws Exception {
        JSONObject a = Device.newUser("Lea Leaver");
        JSONObject other = Device.newUser("Ole Owner");
        AlbumScreens.createOnServer(a, "Mine", false);
        String theirs = AlbumScreens.createOnServer(other, "Theirs", false);
        AlbumScreens.addOnServer(other, theirs, a, 3);
        Device.signIn(a);
        MainActivity home = Device.openHome();
        FragmentHostActivity albums = AlbumScreens.openAlbums(home);
        // Leaving goes through the photos screen's menu and a confirming positive button; the
        // photos screen finishing is the sign it is done, and its result is returned to the albums
        // list.
        ShowPhotosInAlbum photos = AlbumScreens.openAlbum(albums, "Theirs");
        AlbumScreens.clickMenu(photos, R.id.menuDeleteAlbumForMe);
        Device.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Device.until(photos::isFinishing);
        Device.returnResult(photos, albums);
        assertEquals(-1, AlbumScreens.rowOf(albums, "Theirs"));

        // Switching to created-by-me and back to all albums reloads the list twice; Theirs must
        // not come back in either, while A's own album returns.
        Screens.tap(albums.findViewById(R.id.albumFabMenu));
        AlbumScreens.clickPopup(R.id.menuItemShowAlbumCreatedByMe);
        Screens.tap(albums.findViewById(R.id.albumFabMenu));
        AlbumScreens.clickPopup(R.id.menuItemShowAlbums);
        assertTrue(AlbumScreens.rowOf(albums, "Mine") >= 0);
        assertEquals(-1, AlbumScreens.rowOf(albums, "Theirs"));
    }

    /** One with no albums leaves the albums screen before its list arrives; the answer does no harm. */
    @Test
    public void albumsLeftBeforeTheirListArrives() throws Exception {
        Device.signIn(Device.newUser("Nils Nothing"));
        MainActivity home = Device.openHome();
        Home.tapInFloatingMenu(home, R.id.goToalbums);
        // Stopping the Volley queue holds the albums list request unanswered while the started
        // albums activity is set up, paused, stopped and destroyed.
        com.android.volley.RequestQueue network = Device.network();
        network.stop();
        org.robolectric.Robolectric.buildActivity(FragmentHostActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().pause().stop().destroy();
        // Restarting the queue lets the answer arrive for a destroyed screen, and the 500 ms idle
        // gives it time to be delivered; with no assertions, the test passes as long as nothing
        // throws.
        network.start();
        Device.idle(500);
    }

    /**
     * Members: A adds B, one of A's synced contacts, as an editor from the album's properties; B
     * is listed among the editors, on the screen and on the server.
     */
    @Test
    public void adminAddsAContactFromTheAlbumsProperties() throws Exception {
        JSONObject a = Device.newUser("Arne Admin");
        // B gets an empty picture so her entry in the strip of chosen members shows no picture, as
        // the tap further down relies on.
        JSONObject b = Device.newUser("Berit Editor", new JSONObject().put("pic", ""));
        AlbumScreens.createOnServer(a, "Family", false);
        Device.signIn(a);
        // Syncing B as A's contact is what puts exactly one row in the add screen's contact list.
        Device.syncContacts(b);
        MainActivity home = Device.openHome();
        ShowPhotosInAlbum photos = AlbumScreens.openAlbum(AlbumScreens.openAlbums(home), "Family");
        AlbumProperties properties = AlbumScreens.openProperties(photos);
        // Before any add only A, the creator, is counted.
        assertEquals("1 Members", ((TextView) properties.findViewById(R.id.txtTotalMembersInAlbum)).getText().toString());

        AlbumScreens.clickMenu(properties, R.id.menuAddEditor);
        AddMemberToAlbum add = Device.followForResult(properties, AddMemberToAlbum.class);
        RecyclerView contacts = add.findViewById(R.id.recyclerViewAlbumSelmerenContacts);
        assertEquals(1, Device.count(contacts));
        Screens.tap(Device.row(contacts, 0));
        // Each short idle lets the view updates posted by a tap run before the next tap or check.
        Device.idle(100);
        // Tapped in the strip of those chosen (Berit has no picture), she is taken off again.
        Screens.tap(Device.row(add.findViewById(R.id.recyclerViewMembersToBeAdded), 0));
        Device.idle(100);
        // With nobody chosen the add button is GONE; choosing B again brings it back VISIBLE.
        assertEquals(View.GONE, add.findViewById(R.id.btnAddMemberToAlbum).getVisibility());
        Screens.tap(Device.row(contacts, 0));
        Device.idle(100);
        assertEquals(View.VISIBLE, add.findViewById(R.id.btnAddMemberToAlbum).getVisibility());
        Screens.tap(add.findViewById(R.id.btnAddMemberToAlbum));
        Device.until(add::isFinishing);
        Device.returnResult(add, properties);
        // The count text is polled until the properties screen has reloaded its members after the
        // add screen's result.
        Device.until(() -> "2 Members".equals(((TextView) properties.findViewById(R.id.txtTotalMembersInAlbum)).getText().toString()));

        List<List<String>> members = Device.rows(properties.findViewById(R.id.recyclerViewAlbumMembers));
        assertEquals(2, members.size());
        // The second row groups the added member under Editors by her name.
        assertTrue(members.toString(), members.get(1).contains("Editors") && members.get(1).contains("Berit Editor"));
        JSONObject member = AlbumScreens.member(AlbumScreens.onServer("Family"), b);
        // An editor added by the admin is stored with userType 2 and is approved at once, unlike
        // the join request in a later test.
        assertEquals(2, member.getInt("userType"));
        assertTrue(member.getBoolean("isApproved"));
    }

    /**
     * Photos: A picks three photos, which upload in the background (PhotoUploadService through
     * the job dispatcher) to S3 and into the album; B, an editor, sees them and downloads one; A
     * deletes one, and it is gone for B and from S3.
     */
    @Test
    public void photosUploadInTheBackgroundAndAreSeenDownloadedAndDeleted() throws Exception {
        JSONObject a = Device.newUser("Aud Uploader");
        JSONObject b = Device.newUser("Bjorn Viewer");
        String albumId = AlbumScreens.createOnServer(a, "Summer", false);
        // B is added on the server with the same userType 2 that the editor in the previous test
        // gets.
        AlbumScreens.addOnServer(a, albumId, b, 2);

        Device.signIn(a);
        AlbumScreens.grantStorage();
        AlbumScreens.allowBackgroundWork();
        MainActivity home = Device.openHome();
        ShowPhotosInAlbum photos = AlbumScreens.openAlbum(AlbumScreens.openAlbums(home), "Summer");
        // The upload button shows for A, who made the album.
        assertEquals(View.VISIBLE, photos.findViewById(R.id.uploadImageInAlbum).getVisibility());
        Screens.tap(photos.findViewById(R.id.uploadImageInAlbum));
        ArrayList<String> picked = new ArrayList<>();
        int[] colours = {Color.RED, Color.GREEN, Color.YELLOW};
        // Three JPEGs in distinct colours, so the three uploads are separate pictures.
        for (int i = 0; i < colours.length; i++) {
            picked.add(Device.writeJpeg(new File(Device.context().getExternalFilesDir(null), "DCIM/summer" + i + ".jpg"), colours[i]).getPath());
        }
        // The pick is answered with the paths in the "myResult" string list extra, and the screen
        // the app starts next must be GalleryActivity.
        Intent gallery = Device.answer(photos, Activity.RESULT_OK, new Intent().putStringArrayListExtra("myResult", picked));
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertTrue(Device.dialogTexts().toString(), Device.dialogTexts().toString().contains("uploading in the background"));
        // The dialog's negative button is pressed; then the server is polled until all three
        // photos have been stored.
        Device.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        Device.until(() -> AlbumScreens.photoCount("Summer") == 3);
        // Each upload's notification sounds once, not at every step of its progress.
        List<android.app.Notification> notifications = shadowOf((android.app.NotificationManager)
                Device.context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // At least one notification is required so the flag check below cannot pass on an empty
        // list.
        assertFalse(notifications.isEmpty());
        for (android.app.Notification notification : notifications) {
            assertTrue((notification.flags & android.app.Notification.FLAG_ONLY_ALERT_ONCE) != 0);
        }

        // For every photo both the original and the thumbnail URL must name an object in the
        // server's S3 listing.
        JSONArray onServer = AlbumScreens.onServer("Summer").getJSONArray("photos");
        String objects = Device.serverState().getJSONArray("objects").toString();
        for (int i = 0; i < onServer.length(); i++) {
            for (String url : new String[]{onServer.getJSONObject(i).getString("originalUrl"), onServer.getJSONObject(i).getString("thumbUrl")}) {
                assertTrue(url + " is on S3", objects.contains(Uri.parse(url).getLastPathSegment()));
            }
        }

        // Storage is granted again after switching to B, before the download.
        Device.signIn(b);
        AlbumScreens.grantStorage();
        photos = AlbumScreens.openAlbum(AlbumScreens.openAlbums(Device.openHome()), "Summer");
        RecyclerView grid = photos.findViewById(R.id.recyclerViewAlbumView);
        assertEquals(3, Device.count(grid));
        Screens.tap(Device.row(grid, 0));
        // Tapping a cell opens a full-screen dialog whose pager holds all three photos; its back
        // button closes it before selection starts.
        Dialog fullScreen = Device.shownDialog();
        assertEquals(3, ((ViewPager) fullScreen.findViewById(R.id.view_pager_album_photo)).getAdapter().getCount());
        Screens.tap(fullScreen.findViewById(R.id.imgBackBtn));
        // A long press starts selection and the tap on the same cell is part of choosing it; the
        // single download request must then be for the server's third photo, so grid row 0 shows
        // the photo the server lists last.
        Screens.longPress(Device.row(grid, 0));
        Screens.tap(Device.row(grid, 0));
        Device.idle(100);
        AlbumScreens.clickMenu(photos, R.id.menuItemDownload);
        Device.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) Device.context().getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        String newest = onServer.getJSONObject(2).getString("originalUrl");
        DownloadManager.Request request = AlbumScreens.onlyDownload(downloads);
        assertEquals(newest, shadowOf(request).getUri().toString());
        // The downloaded URL is fetched and must decode as a bitmap, not just answer.
        byte[] photo = Device.fetch(newest);
        assertNotNull("the download is a picture", BitmapFactory.decodeByteArray(photo, 0, photo.length));

        Device.signIn(a);
        photos = AlbumScreens.openAlbum(AlbumScreens.openAlbums(Device.openHome()), "Summer");
        grid = photos.findViewById(R.id.recyclerViewAlbumView);
        // Row 1 is the middle of three cells, so it matches server index 1 whichever way round the
        // grid orders them.
        Screens.longPress(Device.row(grid, 1));
        Screens.tap(Device.row(grid, 1));
        Device.idle(100);
        AlbumScreens.clickMenu(photos, R.id.menuItemDeleteSelectedPhoto);
        Device.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Device.until(() -> AlbumScreens.photoCount("Summer") == 2);
        String deleted = onServer.getJSONObject(1).getString("originalUrl");
        // The deleted photo's file must be gone from the S3 listing, not only from the album.
        assertFalse("its file is gone from S3", Device.serverState().getJSONArray("objects").toString()
                .contains(Uri.parse(deleted).getLastPathSegment()));

        Device.signIn(b);
        photos = AlbumScreens.openAlbum(AlbumScreens.openAlbums(Device.openHome()), "Summer");
        // B, opening the album afresh, sees the two photos left.
        assertEquals(2, Device.count(photos.findViewById(R.id.recyclerViewAlbumView)));
    }

    /**
     * Find my photos: A takes a selfie from the album's card; both copies go to S3 and the
     * request for the face matching reaches the server.
     */
    @Test
    public void findMyPhotosSendsTheSelfieToTheServer() throws Exception {
        JSONObject a = Device.newUser("Ase Selfie");
        // A public album with one photo already on the server, so its photos screen has something
        // to search in.
        String albumId = AlbumScreens.createOnServer(a, "Party", true);
        AlbumScreens.photoOnServer(a, albumId, "party1");
        Device.signIn(a);
        AlbumScreens.grantStorage();
        ShowPhotosInAlbum photos = AlbumScreens.openAlbum(AlbumScreens.openAlbums(Device.openHome()), "Party");
        Screens.tap(photos.findViewById(R.id.getMyPhotoCard));
        UploadMyPhotoToAlbum selfie = Device.followForResult(photos, UploadMyPhotoToAlbum.class);
        Screens.tap(selfie.findViewById(R.id.btnTakeMyPhoto));
        // A 120 by 160 magenta bitmap comes back in the "data" extra as the camera's answer to the
        // take-photo tap.
        Bitmap face = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.MAGENTA);
        Device.answer(selfie, Activity.RESULT_OK, new Intent().putExtra("data", face));
        Screens.tap(selfie.findViewById(R.id.btnFindMyPhotos));
        // The confirmation dialog is polled for, its positive button closes it, and the selfie
        // screen must then be finishing.
        Device.until(() -> Device.dialogTexts().toString().contains("Your photo is sent"));
        Device.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(selfie.isFinishing());

        // The newest face search must carry A's id, and both of its picture URLs must name objects
        // in the S3 listing.
        JSONArray searches = Device.serverState().getJSONObject("albums").getJSONArray("faceSearches");
        JSONObject search = searches.getJSONObject(searches.length() - 1);
        assertEquals(Device.id(a), search.getLong("userID"));
        String objects = Device.serverState().getJSONArray("objects").toString();
        assertTrue(objects.contains(Uri.parse(search.getString("fileNormalUrl")).getLastPathSegment()));
        assertTrue(objects.contains(Uri.parse(search.getString("filePreUrl")).getLastPathSegment()));
    }

    /**
     * Joining: A copies the album's link; C opens it from another app and asks to join; the
     * request waits (the album is not in C's list) until A, told by a push, approves it in the
     * Activities tab; then C has the album.
     */
    @Test
    public void aRequestToJoinWaitsUntilAnAdminApprovesIt() throws Exception {
        JSONObject a = Device.newUser("Alf Approver");
        JSONObject c = Device.newUser("Cato Asker");
        String albumId = AlbumScreens.createOnServer(a, "Choir", false);

        Device.signIn(a);
        ShowPhotosInAlbum photos = AlbumScreens.openAlbum(AlbumScreens.openAlbums(Device.openHome()), "Choir");
        // Sharing offers options; "Copy link" puts the album's link, ending in its id, on the
        // clipboard.
        AlbumScreens.clickMenu(photos, R.id.menuShareAlbum);
        com.app.selmeren.home.Home.pickOption("Copy link");
        String copied = ((android.content.ClipboardManager) Device.context().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals("https://selmeren.example/album/" + albumId, copied);

        Device.signIn(c);
        Device.openHome();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(copied)).addCategory(Intent.CATEGORY_BROWSABLE);
        // The browsable VIEW intent for the link must resolve to AlbumProperties through the
        // manifest, so the link opens the app from another app.
        assertEquals(AlbumProperties.class.getName(), Device.context().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        AlbumProperties link = Device.open(AlbumProperties.class, view);
        TextView status = link.findViewById(R.id.txtSubscribeStatus);
        // A non-member sees Subscribe; after Go the status turns to Request Sent, the server keeps
        // C unapproved, and the album stays out of C's list.
        Device.until(() -> "Subscribe".equals(status.getText().toString()));
        Screens.tap(link.findViewById(R.id.btnGo));
        Device.until(() -> "Request Sent".equals(status.getText().toString()));
        assertFalse(AlbumScreens.member(AlbumScreens.onServer("Choir"), c).getBoolean("isApproved"));
        assertEquals("not C's album yet", -1, AlbumScreens.rowOf(AlbumScreens.openAlbums(Device.openHome()), "Choir"));

        Device.signIn(a);
        MainActivity home = Device.openHome();
        // Exactly one push is waiting for A, the request to join.
        assertEquals(1, Device.deliverPushes(a).length());
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(0).select();
        // Selecting the first tab loads the requests list; the idle lets that selection take
        // effect.
        Device.idle(300);
        RecyclerView requests = home.findViewById(R.id.recyclerViewRequestsList);
        Device.until(() -> Device.count(requests) == 1);
        Screens.tap(Device.row(requests, 0).findViewById(R.id.btnApprove));
        // Approving empties the list; C is then approved on the server with userType 3, the same
        // value the earlier tests pass when adding A to another user's album.
        Device.until(() -> Device.count(requests) == 0);
        JSONObject member = AlbumScreens.member(AlbumScreens.onServer("Choir"), c);
        assertTrue(member.getBoolean("isApproved"));
        assertEquals(3, member.getInt("userType"));

        Device.signIn(c);
        // Only after approval does the album appear in C's list.
        assertTrue(AlbumScreens.rowOf(AlbumScreens.openAlbums(Device.openHome()), "Choir") >= 0);
    }

    /** Link: a member opens the album's link and taps Go; the album's photos open. */
    @Test
    public void aMemberOpeningTheAlbumsLinkGoesOnToItsPhotos() throws Exception {
        JSONObject a = Device.newUser("Liv Linker");
        String albumId = AlbumScreens.createOnServer(a, "Hikes", false);
        Device.signIn(a);
        Device.openHome();
        AlbumProperties link = Device.open(AlbumProperties.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://selmeren.example/album/" + albumId)));
        TextView status = link.findViewById(R.id.txtSubscribeStatus);
        // A member's status reads Go rather than Subscribe; tapping it starts the photos screen
        // while the link screen stays open.
        Device.until(() -> "Go".equals(status.getText().toString()));
        Screens.tap(link.findViewById(R.id.btnGo));
        assertFalse(link.isFinishing());
        assertEquals(ShowPhotosInAlbum.class.getName(), Screens.awaitStarted(link).getComponent().getClassName());
    }

    /** Deleting the album's first photo leaves selection mode; the album stays open. */
    @Test
    public void deletingTheFirstPhotoKeepsTheAlbumOpen() throws Exception {
        JSONObject a = Device.newUser("Dag Deleter");
        String albumId = AlbumScreens.createOnServer(a, "Autumn", false);
        // Two photos, so deleting the first leaves one behind and the grid is not empty.
        AlbumScreens.photoOnServer(a, albumId, "leaf1");
        AlbumScreens.photoOnServer(a, albumId, "leaf2");
        Device.signIn(a);
        ShowPhotosInAlbum photos = AlbumScreens.openAlbum(AlbumScreens.openAlbums(Device.openHome()), "Autumn");
        RecyclerView grid = photos.findViewById(R.id.recyclerViewAlbumView);
        Screens.longPress(Device.row(grid, 0));
        Screens.tap(Device.row(grid, 0));
        Device.idle(100);
        AlbumScreens.clickMenu(photos, R.id.menuItemDeleteSelectedPhoto);
        Device.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // After the grid shows one cell, an extra idle lets any follow-up from the deletion run
        // before checking the screen is still open.
        Device.until(() -> Device.count(grid) == 1);
        Device.idle(200);
        assertFalse(photos.isFinishing());
        assertEquals(1, AlbumScreens.photoCount("Autumn"));
    }
}
