/*
 * Covers pictures in a one-to-one chat end to end: a camera picture with its caption, two gallery
 * pictures each with its own caption, the gallery's share action, and a picture that arrives while
 * B's chat screen is open. Sending leaves two objects on S3, a small "_pre_download" copy and a
 * full "_normal" one, and B's device keeps the full one locally. Device apps and files are faked
 * through MediaChat: an app registered for the camera intent, JPEGs of a single colour written to
 * shared storage, and DeviceProviders.IMAGES listing the gallery. Received pictures are checked by
 * the colour their image views draw at the centre.
 */
package com.app.selmeren.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.AddCaptionActivity;
import com.app.selmeren.activities.AddCaptionToMultipleImagesActivity;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.activities.FilesDisplayActivity;
import com.app.selmeren.activities.GalleryActivity;
import com.app.selmeren.activities.StarredMessagesActivity;
import com.app.selmeren.login.Screens;
import com.app.selmeren.model.ChatListItems;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/**
 * Pictures in a one-to-one chat: taken with the camera or chosen in the gallery, each with its
 * caption, sent by A through S3 and shown by B.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageMessageTest {

    /**
     * Server users; signIn switches the device between them and wipes its chats and media each
     * time.
     */
    private JSONObject a;
    private JSONObject b;

    @Before
    public void setUp() throws Exception {
        TestHost.newProcess();
        DeviceProviders.install();
        a = MediaChat.newUser("Asha");
        b = MediaChat.newUser("Bala");
    }

    @Test
    public void cameraPictureWithCaptionReachesTheOtherSide() throws Exception {
        MediaChat.signIn(a);
        // Registers an app that answers ACTION_IMAGE_CAPTURE, so the camera intent resolves.
        MediaChat.installAppFor(MediaStore.ACTION_IMAGE_CAPTURE);
        ChatListActivity1 chat = MediaChat.openChatWith(b);
        MediaChat.attach(chat, R.id.btnAttachImage);
        MediaChat.chooseOption(chat.getString(R.string.camera));

        // The camera writes the picture where the app asked it to and answers OK.
        Intent camera = MediaChat.started(chat);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Plays the camera: writes a red 640x480 JPEG at the file behind EXTRA_OUTPUT and answers
        // OK with an empty intent, since the picture is already at the path the app gave.
        MediaChat.writeJpeg(MediaChat.fileOf((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), Color.RED, 640, 480);
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
        MediaChat.idle();

        // After the camera result the chat starts the caption screen.
        Intent toCaption = MediaChat.started(chat);
        AddCaptionActivity caption = MediaChat.launch(AddCaptionActivity.class, toCaption);
        ((EditText) caption.findViewById(R.id.edtCaption)).setText("  Sunset at the lake ");
        MediaChat.tap(caption.findViewById(R.id.btnSendCaption));
        MediaChat.returnResult(chat, toCaption, caption);

        MediaChat.awaitSent(chat, a, 1);
        // The chat text is the attachment's JSON, caption included, so the check is a contains.
        JSONObject sent = MediaChat.serverChatsFrom(a).getJSONObject(0);
        assertTrue(sent.getString("chatText"), sent.getString("chatText").contains("Sunset at the lake"));
        // Cuts the key out of the JSON text, stopping at a quote or backslash; e.g.
        // ".../sample-media-bucket/chat/image/x_pre_download.jpg\"..." gives
        // "chat/image/x_pre_download.jpg". Without a match the whole text is kept and no S3 object
        // is found.
        String key = sent.getString("chatText").replaceAll(".*sample-media-bucket/(chat/image/[^\"\\\\]*_pre_download\\.jpg).*", "$1");
        assertNotNull("the small copy is on S3", MediaChat.s3Object(key));
        // The full copy's key differs from the small one's only in "_normal".
        assertNotNull("the full picture is on S3", MediaChat.s3Object(key.replace("_pre_download", "_normal")));

        // B's device gets the push, fetches the full picture and shows it with its caption.
        List<ChatListItems> received = MediaChat.receive(b, a);
        assertEquals(1, received.size());
        String local = received.get(0).getChatData().getChatImage().getImageUrl();
        // B keeps the full copy, not the small one, and it is not empty.
        assertTrue(local, local.endsWith("_normal.jpg") && new File(local).length() > 0);

        ChatListActivity1 bChat = MediaChat.openChatWith(a);
        View row = MediaChat.newestRow(bChat);
        assertEquals("Sunset at the lake", ((TextView) row.findViewById(R.id.txtChatMessage)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.imgDownloadPic).getVisibility());
        MediaChat.assertShows(Color.RED, (ImageView) row.findViewById(R.id.imgChatPic));

        // B stars it: the starred messages show the picture with its caption.
        Screens.longPress(row.findViewById(R.id.rootLayout));
        Screens.tapMenuItem(bChat, R.id.actionStar);
        StarredMessagesActivity starred = MediaChat.launch(StarredMessagesActivity.class,
                new Intent(bChat, StarredMessagesActivity.class));
        View starredRow = MediaChat.row((RecyclerView) starred.findViewById(R.id.recyclerViewStarredMessages), 0);
        assertEquals(View.VISIBLE, starredRow.findViewById(R.id.txtChatMessage).getVisibility());
        assertEquals("Sunset at the lake", ((TextView) starredRow.findViewById(R.id.txtChatMessage)).getText().toString());
    }

    /** A's phone holds a green and a blue picture; A opens the gallery from the chat with B. */
    private ChatListActivity1 chatOpeningTheGallery() throws Exception {
        MediaChat.signIn(a);
        // Two pictures of different colours and orientations, 800x600 and 600x800, so the checks
        // can tell them apart.
        File green = MediaChat.writeJpeg(new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/green.jpg"), Color.GREEN, 800, 600);
        File blue = MediaChat.writeJpeg(new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/blue.jpg"), Color.BLUE, 600, 800);
        DeviceProviders.IMAGES.add(green);
        DeviceProviders.IMAGES.add(blue);
        ChatListActivity1 chat = MediaChat.openChatWith(b);
        MediaChat.attach(chat, R.id.btnAttachImage);
        MediaChat.chooseOption(chat.getString(R.string.gallery));
        return chat;
    }

    /** The gallery that the chat started, with both pictures picked. */
    private static GalleryActivity bothPicked(Intent toGallery) {
        GalleryActivity gallery = MediaChat.launch(GalleryActivity.class, toGallery);
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        // Exactly two pictures: the ones just registered in DeviceProviders.IMAGES.
        assertEquals(2, grid.getAdapter().getItemCount());
        // Each picture is picked by tapping its row's "relative" view.
        MediaChat.tap(MediaChat.row(grid, 0).findViewById(R.id.relative));
        MediaChat.tap(MediaChat.row(grid, 1).findViewById(R.id.relative));
        return gallery;
    }

    @Test
    public void galleryPicturesGoEachWithItsCaption() throws Exception {
        ChatListActivity1 chat = chatOpeningTheGallery();
        Intent toGallery = MediaChat.started(chat);
        GalleryActivity gallery = bothPicked(toGallery);
        // The toolbar count comes from number_photo_selected with 2.
        assertEquals(gallery.getString(R.string.number_photo_selected, 2),
                ((TextView) gallery.findViewById(R.id.toolbarSlectCount)).getText().toString());
        // Send asks for confirmation; its result goes back to the chat, which then opens the
        // caption screen.
        Screens.tapMenuItem(gallery, R.id.menu_send);
        MediaChat.answerDialog(true);
        MediaChat.returnResult(chat, toGallery, gallery);

        Intent toCaptions = MediaChat.started(chat);
        AddCaptionToMultipleImagesActivity captions = MediaChat.launch(AddCaptionToMultipleImagesActivity.class, toCaptions);
        EditText field = captions.findViewById(R.id.edtCaption);
        // One caption field serves all pages: it is empty after moving to the second page, so each
        // picture keeps its own caption.
        field.setText("Green field");
        ((androidx.viewpager.widget.ViewPager) captions.findViewById(R.id.viewPagerCaptionImages)).setCurrentItem(1);
        assertEquals("", field.getText().toString());
        field.setText("Blue sky");
        MediaChat.tap(captions.findViewById(R.id.btnSendCaption));
        MediaChat.returnResult(chat, toCaptions, captions);

        // Waits until the server holds both chats from a.
        MediaChat.awaitSent(chat, a, 2);

        List<ChatListItems> received = MediaChat.receive(b, a);
        assertEquals(2, received.size());
        ChatListActivity1 bChat = MediaChat.openChatWith(a);
        int[] colors = {Color.GREEN, Color.BLUE};
        String[] texts = {"Green field", "Blue sky"};
        // Rows are oldest first, so the green picture and its caption come before the blue one.
        for (int i = 0; i < 2; i++) {
            View row = MediaChat.row(bChat, i);
            assertEquals(texts[i], ((TextView) row.findViewById(R.id.txtChatMessage)).getText().toString());
            MediaChat.assertShows(colors[i], (ImageView) row.findViewById(R.id.imgChatPic));
        }

        // A tap opens the chat's pictures full screen, on the one tapped; a swipe shows the next.
        MediaChat.tap(MediaChat.row(bChat, 0).findViewById(R.id.imgChatPic));
        Intent full = shadowOf(bChat).getNextStartedActivity();
        assertEquals(FilesDisplayActivity.class.getName(), full.getComponent().getClassName());
        FilesDisplayActivity display = MediaChat.launch(FilesDisplayActivity.class, full);
        ViewPager pages = display.findViewById(R.id.viewPager);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(0, pages.getCurrentItem());
        MediaChat.assertShows(Color.GREEN, MediaChat.shownPage(pages));
        // Without smooth scrolling the page moves at once; shownPage then finds the child whose
        // left edge equals the pager's scroll.
        pages.setCurrentItem(1, false);
        MediaChat.idle();
        MediaChat.assertShows(Color.BLUE, MediaChat.shownPage(pages));
    }

    /** Share in the gallery's toolbar hands the pictures picked to the phone's share sheet. */
    @Test
    public void galleryPicturesPickedGoToTheShareSheet() throws Exception {
        // The same setup as the send test, stopped once both pictures are picked.
        GalleryActivity gallery = bothPicked(MediaChat.started(chatOpeningTheGallery()));
        Screens.tap(Screens.findText(gallery.getWindow().getDecorView(), "Share"));
        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // The list of URIs as text; both file names must appear in it.
        String pictures = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).toString();
        assertTrue(pictures, pictures.contains("green.jpg") && pictures.contains("blue.jpg"));
    }

    @Test
    public void pictureArrivingInTheOpenChatShowsOnceFetched() throws Exception {
        // B is signed in with the chat open before A's message exists, so the arrival reaches the
        // open screen.
        MediaChat.signIn(b);
        ChatListActivity1 bChat = MediaChat.openChatWith(a);
        File jpeg = MediaChat.writeJpeg(File.createTempFile("cyan", ".jpg"), Color.CYAN, 300, 200);
        com.app.selmeren.model.ChatData data = new com.app.selmeren.model.ChatData();
        com.app.selmeren.model.ChatImage image = new com.app.selmeren.model.ChatImage();
        // The chat names the small "_pre_download" copy by its S3 URL while only the "_normal"
        // object is uploaded; sendFileAs uploads it and then posts the chat with media status
        // idle.
        image.setImageUrl(MediaChat.S3 + "chat/image/cyan_pre_download.jpg");
        data.setChatImage(image);
        MediaChat.sendFileAs(a, b, "chat/image/cyan_normal.jpg", java.nio.file.Files.readAllBytes(jpeg.toPath()), data);

        // The push files the chat in the open screen and fetches the picture; the row then shows it.
        com.app.selmeren.chat.ChatTestSupport.deliverPushes(b);
        // A one-to-one chat's group id is the other user's id negated, as openChatWith uses it.
        long groupId = -a.getLong("userID");
        // The stored URL stops starting with "http" once the picture is fetched and replaced by a
        // local path; up to 20 s.
        MediaChat.until(() -> !MediaChat.localChats(groupId).get(0).getChatData().getChatImage().getImageUrl().startsWith("http"), 20000);
        View row = MediaChat.newestRow(bChat);
        assertEquals(View.GONE, row.findViewById(R.id.imgDownloadPic).getVisibility());
        MediaChat.assertShows(Color.CYAN, (ImageView) row.findViewById(R.id.imgChatPic));
    }
}
