package com.app.selmeren.albums;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.os.PowerManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.selmeren.R;
import com.app.selmeren.login.Screens;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.FragmentHostActivity;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.activities.FACE_RECOGNITION.AlbumProperties;
import com.app.selmeren.activities.FACE_RECOGNITION.ShowPhotosInAlbum;
import com.app.selmeren.home.Home;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import java.util.List;

/**
 * The album screens as a user reaches them: the home screen's albums button, an album of the
 * list, its properties from the toolbar; menus of the toolbar and of popups clicked; and the
 * albums as the server holds them.
 */
final class AlbumScreens {

    private AlbumScreens() {
    }

    /** The storage permissions the album screens ask for, granted as the user would. */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Taps the home screen's albums button and waits for the album list to load. */
    static FragmentHostActivity openAlbums(MainActivity home) {
        Home.tapInFloatingMenu(home, R.id.goToalbums);
        FragmentHostActivity albums = Device.follow(home, FragmentHostActivity.class);
        Device.until(() -> !((SwipeRefreshLayout) albums.findViewById(R.id.albumSwipeRefreshLayout)).isRefreshing());
        return albums;
    }

    static RecyclerView albumList(Activity albums) {
        return albums.findViewById(R.id.recyclerViewMyAlbumList);
    }

    /** The row of the album named {@code name} in the list shown, or -1. */
    static int rowOf(Activity albums, String name) {
        if (albumList(albums).getVisibility() != View.VISIBLE) {
            return -1;
        }
        List<List<String>> rows = Device.rows(albumList(albums));
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the album in the list and opens its photos. */
    static ShowPhotosInAlbum openAlbum(Activity albums, String name) {
        int row = rowOf(albums, name);
        if (row < 0) {
            throw new AssertionError("no album " + name + " in " + Device.rows(albumList(albums)));
        }
        Screens.tap(Device.row(albumList(albums), row));
        ShowPhotosInAlbum photos = Device.followForResult(albums, ShowPhotosInAlbum.class);
        Device.until(() -> !((SwipeRefreshLayout) photos.findViewById(R.id.myAlbumSwipeRefreshLayout)).isRefreshing());
        Device.idle(300);
        return photos;
    }

    /** Taps the album's toolbar and opens its properties, with the members loaded. */
    static AlbumProperties openProperties(ShowPhotosInAlbum photos) {
        Screens.tap(photos.findViewById(R.id.toolbar));
        AlbumProperties properties = Device.followForResult(photos, AlbumProperties.class);
        Device.until(() -> properties.findViewById(R.id.txtSubscribeStatus).getVisibility() == View.VISIBLE);
        Device.idle(200);
        return properties;
    }

    /** The toolbar menu item, as the user sees it. */
    static MenuItem menuItem(Activity activity, int id) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
        if (item == null) {
            throw new AssertionError("no menu item " + id);
        }
        return item;
    }

    /** Clicks the toolbar menu item; it must be shown. */
    static void clickMenu(Activity activity, int id) {
        Screens.tapMenuItem(activity, id);
        Device.idle(100);
    }

    /** Clicks an item of the popup menu shown last. */
    static void clickPopup(int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(id);
        if (!item.isVisible()) {
            throw new AssertionError("popup item " + item.getTitle() + " is not shown");
        }
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        Device.idle(100);
    }

    /** A new album made on the server by the user's other device; returns its id. */
    static String createOnServer(JSONObject creator, String name, boolean isPublic) throws Exception {
        JSONObject answer = TestHost.call("/snais/album/createAlbum", new JSONObject()
                .put("albumName", name).put("description", "About " + name).put("isPublic", isPublic)
                .put("albumPic", "").put("modifiedByAdmin", Device.id(creator)).put("albumCreatorUserID", Device.id(creator)));
        if (!"success".equals(answer.optString("status"))) {
            throw new AssertionError("createAlbum: " + answer);
        }
        return answer.getJSONObject("data").getString("albumID");
    }

    /** The album as the server holds it (with members and photos). */
    static JSONObject onServer(String name) throws Exception {
        JSONArray albums = Device.serverState().getJSONObject("albums").getJSONArray("list");
        for (int i = 0; i < albums.length(); i++) {
            if (albums.getJSONObject(i).getString("albumName").equals(name)) {
                return albums.getJSONObject(i);
            }
        }
        throw new AssertionError("no album " + name + " on the server");
    }

    /** The member with this user id of the album on the server, or null. */
    static JSONObject member(JSONObject album, JSONObject user) throws Exception {
        JSONArray members = album.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getLong("userID") == Device.id(user)) {
                return members.getJSONObject(i);
            }
        }
        return null;
    }

    /** The user's other device adds {@code member} to the album with the role (1 admin, 2 editor, 3 subscriber). */
    static void addOnServer(JSONObject admin, String albumId, JSONObject member, int userType) throws Exception {
        JSONObject answer = TestHost.call("/snais/album/addMembers", new JSONObject()
                .put("modifiedByUserID", Device.id(admin)).put("albumID", albumId)
                .put("albumMembers", new JSONArray().put(new JSONObject().put("userID", Device.id(member)).put("userType", userType)).toString()));
        if (!"success".equals(answer.optString("status"))) {
            throw new AssertionError("addMembers: " + answer);
        }
    }

    /**
     * The user's other device puts a photo (both files) on S3 and into the album, as
     * PhotoUploadService does; returns the answer of addPhotos.
     */
    static JSONObject photoOnServer(JSONObject uploader, String albumId, String name) throws Exception {
        String normal = putOnS3("example-bucket", "chat/image/" + name + "_normal.jpg");
        String pre = putOnS3("example-bucket", "chat/image/" + name + "_pre_download.jpg");
        return TestHost.call("/snais/album/addPhotos", new JSONObject()
                .put("uploadedByUserID", String.valueOf(Device.id(uploader))).put("albumID", albumId)
                .put("albumPhotos", new JSONArray().put(new JSONObject().put("name", name + "_normal.jpg").put("tag", "photo")
                        .put("originalUrl", normal).put("thumbUrl", pre)).toString()));
    }

    /** PUTs a small JPEG to the server's S3 part; returns its URL as the app writes it. */
    static String putOnS3(String bucket, String key) throws Exception {
        File file = Device.writeJpeg(new File(Device.context().getCacheDir(), key.replace('/', '_')), android.graphics.Color.GRAY);
        TestHost.putOnS3(bucket, key, Files.readAllBytes(file.toPath()), "image/jpeg");
        return "https://s3.ap-south-1.amazonaws.com/" + bucket + "/" + key;
    }

    /** The user lets the app work in the background (no battery optimisation), as the upload asks. */
    static void allowBackgroundWork() {
        PowerManager power = (PowerManager) Device.context().getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIgnoringBatteryOptimizations(Device.context().getPackageName(), true);
    }

    /** The number of photos of the album on the server. */
    static int photoCount(String name) {
        try {
            return onServer(name).getJSONArray("photos").length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The one download request the download manager was given. */
    static DownloadManager.Request onlyDownload(ShadowDownloadManager downloads) {
        for (long id = 0; id <= downloads.getRequestCount() + 1; id++) {
            DownloadManager.Request request = downloads.getRequest(id);
            if (request != null) {
                return request;
            }
        }
        throw new AssertionError("no download was asked for");
    }
}
