/*
 * Tests for the album role rules. Each test sends requests to the test server built as the app's
 * screens build them, then checks the answer, the server state or the photo screen. setUp creates
 * three users and a private album. The album has the admin as creator, the editor as type 2 and
 * the subscriber as type 3, and every helper below targets that albumId. The members, request,
 * photosFor and removePhoto helpers only build bodies and call TestHost; album() reads the result
 * back from the server state by id.
 */
package com.app.selmeren.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.FACE_RECOGNITION.ShowPhotosInAlbum;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The role rules the album jobs rest on, as the server keeps them for requests sent exactly as
 * the app's screens build them (each user acting from their own device), and as the photo screen
 * shows them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class AlbumRulesTest {

    /**
     * Role codes used throughout: 1 admin, 2 editor, 3 subscriber; admin is the album's creator.
     */
    private JSONObject admin;
    private JSONObject editor;
    private JSONObject subscriber;
    /**
     * Set anew by setUp for each test; album() looks the album up by this id rather than by name.
     */
    private String albumId;

    @Before
    public void setUp() throws Exception {
        // Called before any user or album is made, so each test's users and album come after it.
        TestHost.newProcess();
        admin = Device.newUser("Adam Owner");
        editor = Device.newUser("Eva Editor");
        subscriber = Device.newUser("Sam Subscriber");
        // The nanoTime suffix keeps album names distinct between tests; false makes the album
        // private, which the join-request test relies on when the asker is refused photos.
        albumId = AlbumScreens.createOnServer(admin, "Rules " + System.nanoTime(), false);
        AlbumScreens.addOnServer(admin, albumId, editor, 2);
        AlbumScreens.addOnServer(admin, albumId, subscriber, 3);
    }

    /** Only an admin adds members, gives roles or changes other members; anyone hides for themselves. */
    @Test
    public void onlyAnAdminManagesMembers() throws Exception {
        JSONObject newcomer = Device.newUser("Nina New");
        // The subscriber tries to add the newcomer as a subscriber and is refused with the
        // admin-only reason.
        JSONObject bySubscriber = members("addMembers", subscriber, newcomer, 3);
        assertEquals("fail", bySubscriber.getString("status"));
        assertEquals("Only an admin can add members to this album", bySubscriber.getString("reason"));
        assertEquals("fail", members("addMembers", editor, newcomer, 2).getString("status"));
        // An editor sending updateAlbumMember with type 1 is refused.
        assertEquals("an editor cannot make itself admin", "fail", members("updateAlbumMember", editor, subscriber, 1).getString("status"));

        // A subscriber changing its own entry, keeping type 3 but hidden, is the one member change
        // a non-admin gets through here.
        JSONObject hide = members("updateAlbumMember", subscriber, subscriber, 3, true);
        assertEquals("success", hide.getString("status"));
        assertTrue(hide.getJSONObject("data").getBoolean("isHidden"));

        // addMembers with an existing member and type 1 promotes the editor to admin, as the
        // server-side check below shows.
        assertEquals("success", members("addMembers", admin, editor, 1).getString("status"));
        assertEquals(1, AlbumScreens.member(album(), editor).getInt("userType"));
        // The subscriber cannot remove the editor, who is by now an admin.
        assertEquals("fail", members("removeMembers", subscriber, editor, 1).getString("status"));
    }

    /**
     * Admins and editors upload and delete photos, subscribers neither; a photo whose files are
     * not on S3 is refused; on the photo screen a subscriber cannot start selecting photos.
     */
    @Test
    public void onlyAdminsAndEditorsUploadOrDeletePhotos() throws Exception {
        assertEquals("You do not have privilege to upload photos",
                AlbumScreens.photoOnServer(subscriber, albumId, "bySubscriber").getString("reason"));
        // Unlike photoOnServer, nothing is PUT to S3 first, so both URLs point at files the server
        // cannot find and addPhotos fails.
        JSONObject notOnS3 = TestHost.call("/snais/album/addPhotos", new JSONObject()
                .put("uploadedByUserID", Device.id(editor)).put("albumID", albumId)
                .put("albumPhotos", new JSONArray().put(new JSONObject().put("name", "ghost.jpg")
                        .put("originalUrl", "https://s3.ap-south-1.amazonaws.com/example-bucket/chat/image/ghost_normal.jpg")
                        .put("thumbUrl", "https://s3.ap-south-1.amazonaws.com/example-bucket/chat/image/ghost_pre_download.jpg")).toString()));
        assertEquals("fail", notOnS3.getString("status"));
        // The nanoTime suffix gives fresh S3 keys; the photo's id is taken from the first entry of
        // the answer's data array.
        String photo = AlbumScreens.photoOnServer(editor, albumId, "byEditor" + System.nanoTime())
                .getJSONArray("data").getJSONObject(0).getString("photoID");

        JSONObject bySubscriber = removePhoto(subscriber, photo);
        assertEquals("You do not have privilege to remove photos", bySubscriber.getString("reason"));
        // The refused removal leaves the album's one photo in place.
        assertEquals(1, album().getJSONArray("photos").length());

        Device.signIn(subscriber);
        // Reaches the photo screen the way the subscriber would, through home and the album list.
        ShowPhotosInAlbum photos = AlbumScreens.openAlbum(AlbumScreens.openAlbums(Device.openHome()), album().getString("albumName"));
        RecyclerView grid = photos.findViewById(R.id.recyclerViewAlbumView);
        assertEquals(1, Device.count(grid));
        // A long press on a photo is where selection would start; for a subscriber it shows a
        // toast and leaves the delete item hidden.
        com.app.selmeren.login.Screens.longPress(Device.row(grid, 0));
        assertEquals("You do not have privilege to remove photos", ShadowToast.getTextOfLatestToast());
        assertFalse(AlbumScreens.menuItem(photos, R.id.menuItemDeleteSelectedPhoto).isVisible());

        assertEquals("success", removePhoto(editor, photo).getString("status"));
        assertEquals(0, album().getJSONArray("photos").length());
    }

    /**
     * A request to join waits: the requester has no album and no photos of a private album until
     * an admin approves; a second request is refused, an editor cannot approve, and a rejected
     * request is gone. A public album's photos are seen by anyone, who is told they are no member.
     */
    @Test
    public void aRequestWaitsForAnAdminsApproval() throws Exception {
        JSONObject asker = Device.newUser("Ola Asker");
        assertEquals("success", request("sendAlbumRequestToAdd", asker, null).getString("status"));
        assertEquals("Your request is already sent", request("sendAlbumRequestToAdd", asker, null).getString("reason"));
        // While the request is pending, the asker's approved-albums list is empty.
        assertEquals(0, TestHost.call("/snais/album/getAlbumDetailsOfApprovedUser",
                new JSONObject().put("userID", Device.id(asker))).getJSONArray("data").length());
        assertEquals("You are not member of this Album.", photosFor(asker).getString("reason"));
        // Two requests were sent, but the second was refused, so the admin's device token has
        // exactly one push.
        assertEquals("one push per admin", 1, TestHost.testGet("/_test/pushes?token=" + admin.getString("gcm"))
                .getJSONArray("data").length());

        // With editor as byAdmin, the approval is sent with the editor as modifiedByUserID and is
        // refused.
        assertEquals("Only an admin can approve requests", request("approvedRequest", asker, editor).getString("reason"));
        assertEquals("success", request("approvedRequest", asker, admin).getString("status"));
        assertTrue(photosFor(asker).getJSONObject("albumDetails").getBoolean("isApproved"));

        JSONObject other = Device.newUser("Per Rejected");
        request("sendAlbumRequestToAdd", other, null);
        // Rejection is sent here without any modifiedByUserID and still succeeds, after which the
        // user is not among the members.
        assertEquals("success", request("rejectedRequest", other, null).getString("status"));
        assertEquals(null, AlbumScreens.member(album(), other));

        // A public album: a non-member asking for its photos gets success, but albumDetails marks
        // them not approved.
        String open = AlbumScreens.createOnServer(admin, "Open " + System.nanoTime(), true);
        JSONObject seen = TestHost.call("/snais/album/getAlbumPhotosNew", new JSONObject()
                .put("albumID", open).put("pageNumber", 1).put("userID", Device.id(other)));
        assertEquals("success", seen.getString("status"));
        assertFalse(seen.getJSONObject("albumDetails").getBoolean("isApproved"));
    }

    /** The only admin may leave only once nobody else is left or another member is made admin. */
    @Test
    public void theOnlyAdminLeavesOnlyAfterNamingAnother() throws Exception {
        // The admin is the only admin while others remain, so leaving fails and the admin stays a
        // member.
        JSONObject leave = members("removeMembers", admin, admin, 1);
        assertEquals("fail", leave.getString("status"));
        assertTrue(AlbumScreens.member(album(), admin) != null);
        assertEquals("success", members("removeMembers", subscriber, subscriber, 3).getString("status"));
        // Promotes the editor to admin; the answer is not checked, only the admin's later leave.
        members("addMembers", admin, editor, 1);
        assertEquals("success", members("removeMembers", admin, admin, 1).getString("status"));
        assertEquals(null, AlbumScreens.member(album(), admin));
    }

    /**
     * Scans the whole server state for the album with this test's id; an AssertionError rather
     * than null makes a vanished album fail the test at once.
     */
    private JSONObject album() throws Exception {
        JSONArray albums = Device.serverState().getJSONObject("albums").getJSONArray("list");
        for (int i = 0; i < albums.length(); i++) {
            if (albums.getJSONObject(i).getString("albumID").equals(albumId)) {
                return albums.getJSONObject(i);
            }
        }
        throw new AssertionError("album " + albumId + " is gone");
    }

    /** A member request as AlbumProperties / AddMemberToAlbum build it, sent by {@code sender}. */
    private JSONObject members(String path, JSONObject sender, JSONObject member, int userType) throws Exception {
        // Member entries are sent not hidden unless a test asks otherwise.
        return members(path, sender, member, userType, false);
    }

    private JSONObject members(String path, JSONObject sender, JSONObject member, int userType, boolean hidden) throws Exception {
        // Each entry is sent as approved, carrying the role and hidden flag given.
        JSONObject entry = new JSONObject().put("userID", Device.id(member)).put("userType", userType)
                .put("isHidden", hidden).put("isApproved", true);
        // albumMembers goes as a JSON string holding a one-entry array; modifiedByUserID names the
        // sender whose role the server checks.
        return TestHost.call("/snais/album/" + path, new JSONObject().put("modifiedByUserID", Device.id(sender))
                .put("albumID", albumId).put("albumMembers", new JSONArray().put(entry).toString()));
    }

    /** A join request, or its approval / rejection (by {@code admin}, as the Activities tab sends them). */
    private JSONObject request(String path, JSONObject user, JSONObject byAdmin) throws Exception {
        // userType 3 is fixed: every join request asks for the subscriber role.
        JSONObject body = new JSONObject().put("albumID", albumId).put("userID", Device.id(user)).put("userType", 3);
        // Sending a request passes null, so the body then has no modifiedByUserID.
        if (byAdmin != null) {
            body.put("modifiedByUserID", Device.id(byAdmin));
        }
        return TestHost.call("/snais/album/" + path, body);
    }

    private JSONObject photosFor(JSONObject user) throws Exception {
        // Only the first page is asked for; the tests read the status, reason and albumDetails,
        // not the photo list.
        return TestHost.call("/snais/album/getAlbumPhotosNew", new JSONObject()
                .put("albumID", albumId).put("pageNumber", 1).put("userID", Device.id(user)));
    }

    private JSONObject removePhoto(JSONObject user, String photoId) throws Exception {
        // uploadedByUserID carries the id of the user asking for the removal; albumPhotos is a
        // JSON string holding one entry with only the photo id.
        return TestHost.call("/snais/album/removePhotos", new JSONObject()
                .put("uploadedByUserID", Device.id(user)).put("albumID", albumId)
                .put("albumPhotos", new JSONArray().put(new JSONObject().put("photoID", photoId)).toString()));
    }
}
