/*
 * Robolectric tests of the media transfer rules against a stubbed S3 that refuses PUT or GET
 * requests for keys matching a fragment. Each test calls s3Refuses with a non-zero argument before
 * the failing transfer and again with 0 before the transfer that must succeed. They check the
 * chat's stored multimedia status, its chat status, the row's progress and download widgets, and
 * what the receiver ends up holding. setUp resets the process and creates two users before each
 * test.
 */
package com.app.selmeren.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.background.DataSyncJobService;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.model.ChatListItems;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * The rules the media pipeline rests on: an upload S3 refuses stays unsent, can be cancelled and
 * sent again; a download S3 refuses is offered again; a file already on the device is not
 * fetched again; and the chat's multimedia status follows each transfer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransferRulesTest {

    /**
     * Statuses are compared as ordinals because the chat data stores them as ints.
     */
    private static final int UPLOADING = Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_UPLOADING.ordinal();
    private static final int UPLOAD_CANCELLED = Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_UPLOADING_CANCELLED.ordinal();
    private static final int IDLE = Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_IDLE.ordinal();

    private JSONObject a;
    private JSONObject b;

    @Before
    public void setUp() throws Exception {
        TestHost.newProcess();
        DeviceProviders.install();
        a = MediaChat.newUser("Asha");
        b = MediaChat.newUser("Bala");
    }

    /**
     * Reads the int multimedia status kept in the chat's data, to compare with the ordinal
     * constants above.
     */
    private static int mediaStatus(ChatListItems chat) {
        return chat.getChatData().getMultimediaStatus().getMultimediaStatus();
    }

    @Test
    public void refusedUploadIsCancelledAndSentAgain() throws Exception {
        MediaChat.signIn(a);
        java.io.File notes = MediaChat.deviceFile("Documents/minutes.pdf", MediaChat.content("%PDF-1.4 minutes", 2500));
        // From here uploads whose key contains "minutes" are refused, until the call with 0 before
        // the retry.
        MediaChat.s3Refuses("PUT", "minutes", 100);
        ChatListActivity1 chat = MediaChat.openChatWith(b);
        MediaChat.attach(chat, R.id.btnAttachPDF);
        MediaChat.pickFile(chat, notes);

        // The upload fails: A is told, the message stays with its file, uploading, and unsent.
        MediaChat.until(() -> ShadowToast.getTextOfLatestToast() != null, 30000);
        // A one-to-one chat is stored under the other user's negated id, so a receiver with userID
        // 7 gives group -7.
        long groupId = -b.getLong("userID");
        ChatListItems pending = MediaChat.localChats(groupId).get(0);
        assertEquals(UPLOADING, mediaStatus(pending));
        assertEquals(Constants.CHAT_STATUS.CHAT_PENDING.ordinal(), pending.getChatStatus());
        View row = MediaChat.newestRow(chat);
        assertEquals(View.VISIBLE, row.findViewById(R.id.layoutProgress).getVisibility());
        // Running the scheduled jobs gives any sync a chance to push the pending chat; the server
        // must still hold no chat from a.
        TestHost.runJobs(chat);
        assertEquals(0, MediaChat.serverChatsFrom(a).length());

        // Cancelled: the progress goes, the upload icon offers to send the file again.
        MediaChat.tap(row.findViewById(R.id.imgCancelProcessing));
        assertEquals(UPLOAD_CANCELLED, mediaStatus(MediaChat.localChats(groupId).get(0)));
        row = MediaChat.newestRow(chat);
        assertEquals(View.GONE, row.findViewById(R.id.layoutProgress).getVisibility());
        // After cancelling, the download slot shows the upload drawable, and tapping it is the
        // retry.
        assertEquals(R.drawable.ic_chat_upload, shadowOf(((ImageView) row.findViewById(R.id.imgDownloadPic)).getDrawable()).getCreatedFromResId());

        MediaChat.s3Refuses("PUT", "minutes", 0);
        MediaChat.tap(row.findViewById(R.id.imgDownloadPic));
        // The tap switches the status back to uploading at once, before the upload finishes.
        assertEquals(UPLOADING, mediaStatus(MediaChat.localChats(groupId).get(0)));
        MediaChat.awaitSent(chat, a, 1);
        // Success needs both the media status back to idle and the chat status set to sent.
        MediaChat.until(() -> mediaStatus(MediaChat.localChats(groupId).get(0)) == IDLE
                && MediaChat.localChats(groupId).get(0).getChatStatus() == Constants.CHAT_STATUS.CHAT_SENT.ordinal(), 10000);

        List<ChatListItems> received = MediaChat.receive(b, a);
        // The receiver's document URL is a local path, and a size equal to the source shows the
        // whole file arrived.
        assertEquals(notes.length(), new File(received.get(0).getChatData().getChatDocument().getDocUrl()).length());
    }

    @Test
    public void refusedDownloadIsOfferedAgain() throws Exception {
        com.app.selmeren.model.ChatData data = new com.app.selmeren.model.ChatData();
        com.app.selmeren.model.ChatGIF gif = new com.app.selmeren.model.ChatGIF();
        gif.setGifUrl(MediaChat.S3 + "chat/gif/wave.gif");
        data.setChatGIF(gif);
        // The GIF is placed on the stub server and the message is delivered as sent from a to b,
        // with no UI on a's side.
        MediaChat.sendFileAs(a, b, "chat/gif/wave.gif", MediaChat.gif(Color.GREEN), data);

        // The refusal is set before b signs in, so the download started by the push fails.
        MediaChat.s3Refuses("GET", "wave", 100);
        MediaChat.signIn(b);
        com.app.selmeren.chat.ChatTestSupport.deliverPushes(b);
        long groupId = -a.getLong("userID");
        // The push starts the download; S3 fails it and the chat goes back to idle, still remote.
        MediaChat.until(() -> mediaStatus(MediaChat.localChats(groupId).get(0)) == IDLE, 30000);
        String url = MediaChat.localChats(groupId).get(0).getChatData().getChatGIF().getGifUrl();
        // After the failed download the URL is still the remote one.
        assertTrue(url, url.startsWith("https://s3.ap-south-1.amazonaws.com/"));

        ChatListActivity1 bChat = MediaChat.openChatWith(a);
        View row = MediaChat.newestRow(bChat);
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgDownloadPic).getVisibility());
        MediaChat.s3Refuses("GET", "wave", 0);
        MediaChat.tap(row.findViewById(R.id.imgDownloadPic));
        // A successful download swaps the remote URL for a local path, so the wait ends once the
        // URL no longer starts with "http".
        MediaChat.until(() -> !MediaChat.localChats(groupId).get(0).getChatData().getChatGIF().getGifUrl().startsWith("http"), 20000);
        row = MediaChat.newestRow(bChat);
        assertEquals(View.GONE, row.findViewById(R.id.imgDownloadPic).getVisibility());
        MediaChat.assertShows(Color.GREEN, (ImageView) row.findViewById(R.id.imgChatPic));
    }

    @Test
    public void pictureAlreadyOnTheDeviceIsNotFetchedAgain() throws Exception {
        // A 300 by 200 yellow JPEG whose colour is checked later in the row.
        File jpeg = MediaChat.writeJpeg(File.createTempFile("yellow", ".jpg"), Color.YELLOW, 300, 200);
        com.app.selmeren.model.ChatData data = new com.app.selmeren.model.ChatData();
        com.app.selmeren.model.ChatImage image = new com.app.selmeren.model.ChatImage();
        image.setImageUrl(MediaChat.S3 + "chat/image/yellow_pre_download.jpg");
        data.setChatImage(image);
        // The uploaded bytes sit under the "yellow_normal" key while the message's image URL names
        // "yellow_pre_download".
        MediaChat.sendFileAs(a, b, "chat/image/yellow_normal.jpg", java.nio.file.Files.readAllBytes(jpeg.toPath()), data);

        // B gets it once; then signs in again on the same phone, whose media folder is kept.
        String local = MediaChat.receive(b, a).get(0).getChatData().getChatImage().getImageUrl();
        long fetchedAt = new File(local).lastModified();
        // Every GET on the image key prefix is refused from here, so the restored chat can show
        // the picture only from the file already on the device.
        MediaChat.s3Refuses("GET", "chat/image/yellow", 100);
        // A new process with the database deleted stands for signing in again; the media folder is
        // left in place.
        TestHost.newProcess();
        Context context = RuntimeEnvironment.getApplication();
        context.deleteDatabase(com.app.selmeren.database.DatabaseHandler.DATABASE_NAME);
        // The group page counter is set to 1 before the re-login sync runs.
        context.getSharedPreferences("user_details", Context.MODE_PRIVATE).edit().putInt(Constants.GROUPS_PAGE_NUMBER, 1).commit();
        Intent sync = new Intent(context, DataSyncJobService.class);
        sync.putExtra(Constants.IS_RE_LOGIN, true);
        DataSyncJobService.enqueueWork(context, sync);
        long groupId = -a.getLong("userID");
        // The sync runs as queued work; each poll runs pending jobs until the one chat is
        // restored, for at most 20 s.
        MediaChat.until(() -> {
            TestHost.runJobs(context);
            return MediaChat.localChats(groupId).size() == 1;
        }, 20000);

        ChatListItems restored = MediaChat.localChats(groupId).get(0);
        assertEquals(local, restored.getChatData().getChatImage().getImageUrl());
        // The same path and an unchanged modification time show the file was not written again.
        assertEquals(fetchedAt, new File(local).lastModified());
        View row = MediaChat.newestRow(MediaChat.openChatWith(a));
        assertEquals(View.GONE, row.findViewById(R.id.imgDownloadPic).getVisibility());
        MediaChat.assertShows(Color.YELLOW, (ImageView) row.findViewById(R.id.imgChatPic));
        // The refusal is lifted at the end of the test.
        MediaChat.s3Refuses("GET", "chat/image/yellow", 0);
    }
}
