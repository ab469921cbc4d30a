/*
 * Sends one file of each kind (GIF, audio, video, document) from A and checks B's side: the bytes
 * are equal, the S3 object sits under the kind's key prefix, and the newest row on B's chat screen
 * shows, plays or opens the file. sendAndReceive does the shared part in order: sign in as A,
 * press the attachment button, answer the option dialog when there is one, pick the file in the
 * file picker, wait for the server, then sign in as B and fetch. Each file is the only one of its
 * kind on the device, because pickFile waits for a picker list of exactly one row. tearDown
 * releases any player the audio test left in MediaPlayerUtils.
 */
package com.app.selmeren.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.activities.CustomVideoActivity;
import com.app.selmeren.activities.FileDisplayActivity;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.utils.MediaPlayerUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Files chosen in the app's file picker (FilePickerActivity) and sent in a one-to-one chat: a GIF,
 * an audio file, a video and a document. A sends each through S3; B's device fetches it and
 * shows (plays, opens) it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileMessageTest {

    /**
     * Server users; a sends, b receives and then opens the chat with a.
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

    @After
    public void tearDown() {
        // Runs after every test, failed or not, so a player started through MediaPlayerUtils'
        // static calls does not outlive the test.
        MediaPlayerUtils.releaseMediaPlayer();
    }

    /** A sends the only file of its kind on the device with the attachment button; B receives it. */
    private ChatListItems sendAndReceive(int button, String option, File file) throws Exception {
        MediaChat.signIn(a);
        ChatListActivity1 chat = MediaChat.openChatWith(b);
        MediaChat.attach(chat, button);
        // Null for buttons that go straight to the picker; the video button first asks camera or
        // gallery.
        if (option != null) {
            MediaChat.chooseOption(option);
        }
        // pickFile also asserts the picker's result names this file's absolute path.
        MediaChat.pickFile(chat, file);
        MediaChat.awaitSent(chat, a, 1);
        List<ChatListItems> received = MediaChat.receive(b, a);
        assertEquals(1, received.size());
        // mediaUrl returns whichever attachment kind the chat carries; after receive it is a local
        // path.
        String local = MediaChat.mediaUrl(received.get(0).getChatData());
        // Byte-for-byte equal, so the file went through S3 unchanged.
        assertArrayEquals("B has A's file", Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(local).toPath()));
        return received.get(0);
    }

    @Test
    public void gifIsShownAndPlaysFullScreen() throws Exception {
        // A 2x2 magenta GIF, so assertShows can check the colour Glide draws.
        File gif = MediaChat.deviceFile("Download/party.gif", MediaChat.gif(Color.MAGENTA));
        ChatListItems chat = sendAndReceive(R.id.btnAttachGIF, null, gif);
        // The received file keeps the uploaded object's name, so the key is found from the local
        // name under the "chat/gif/" prefix.
        assertNotNull(MediaChat.s3Object("chat/gif/" + new File(chat.getChatData().getChatGIF().getGifUrl()).getName()));

        ChatListActivity1 bChat = MediaChat.openChatWith(a);
        View row = MediaChat.newestRow(bChat);
        // The download icon is hidden because the file is already on the device.
        assertEquals(View.GONE, row.findViewById(R.id.imgDownloadPic).getVisibility());
        MediaChat.assertShows(Color.MAGENTA, (ImageView) row.findViewById(R.id.imgChatPic));
        // The first tap (on the play icon) plays it in the row, the next one (on the picture) opens it full screen.
        MediaChat.tap(row.findViewById(R.id.imgPlayMedia));
        assertEquals(View.GONE, row.findViewById(R.id.imgPlayMedia).getVisibility());
        MediaChat.tap(row.findViewById(R.id.imgChatPic));
        Intent full = shadowOf(bChat).getNextStartedActivity();
        assertEquals(FileDisplayActivity.class.getName(), full.getComponent().getClassName());
        // The full-screen screen gets the local path of the GIF, not an S3 URL.
        assertEquals(chat.getChatData().getChatGIF().getGifUrl(), full.getStringExtra(Constants.CHAT_GIF));
        FileDisplayActivity display = MediaChat.launch(FileDisplayActivity.class, full);
        MediaChat.assertShows(Color.MAGENTA, (ImageView) display.findViewById(R.id.imgDisplayGif));
    }

    @Test
    public void audioFilePlaysOnTheOtherSide() throws Exception {
        // Only a text head padded to 4096 bytes, not real audio, so the media shadows are told its
        // length below.
        File song = MediaChat.deviceFile("Music/song.mp3", MediaChat.content("ID3 song", 4096));
        ChatListItems chat = sendAndReceive(R.id.btnAttachAudio, null, song);
        String local = chat.getChatData().getChatAudio().getAudioUrl();
        // The device's media engine knows the file: 65 s long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(65000, 0));
        ShadowMediaMetadataRetriever.addMetadata(local, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");

        ChatListActivity1 bChat = MediaChat.openChatWith(a);
        View row = MediaChat.newestRow(bChat);
        assertEquals(View.GONE, row.findViewById(R.id.imgDownloadPic).getVisibility());
        assertEquals(bChat.getString(R.string.audio_time_current, 1, 5), ((TextView) row.findViewById(R.id.txtAudioTime)).getText().toString());
        MediaChat.tap(row.findViewById(R.id.imgPlayPauseAudio));
        assertTrue(MediaPlayerUtils.isPlaying());
        assertEquals(65000, MediaPlayerUtils.getTotalDuration());
        // The row is looked up again before the second tap instead of reusing the earlier view.
        row = MediaChat.newestRow(bChat);
        MediaChat.tap(row.findViewById(R.id.imgPlayPauseAudio));
        assertTrue(!MediaPlayerUtils.isPlaying());
    }

    @Test
    public void videoFromTheDeviceIsPlayedByTheOtherSide() throws Exception {
        // filmed gives the video a dark grey 16x16 first frame read through its file descriptor,
        // so the picker can make a thumbnail of content that is not real video.
        File clip = MediaChat.filmed(MediaChat.deviceFile("Movies/clip.mp4", MediaChat.content("ftypmp42", 8192)));
        // The video button's dialog is answered with the app's own "gallery" label, read from its
        // resources.
        ChatListItems chat = sendAndReceive(R.id.btnAttachVideo, RuntimeEnvironment.getApplication().getString(R.string.gallery), clip);
        String local = chat.getChatData().getChatVideo().getVideoUrl();
        assertNotNull(MediaChat.s3Object("chat/video/" + new File(local).getName()));

        ChatListActivity1 bChat = MediaChat.openChatWith(a);
        View row = MediaChat.newestRow(bChat);
        assertEquals(View.GONE, row.findViewById(R.id.imgDownloadPic).getVisibility());
        MediaChat.tap(row.findViewById(R.id.imgPlayMedia));
        Intent play = shadowOf(bChat).getNextStartedActivity();
        assertEquals(CustomVideoActivity.class.getName(), play.getComponent().getClassName());
        CustomVideoActivity player = MediaChat.launch(CustomVideoActivity.class, play);
        // The player plays B's local copy, not the S3 URL.
        assertEquals(local, shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());
    }

    @Test
    public void documentIsOpenedInTheDevicesViewer() throws Exception {
        // A PDF header padded to 3000 bytes; only the bytes and the name are checked.
        File notes = MediaChat.deviceFile("Documents/notes.pdf", MediaChat.content("%PDF-1.4 notes", 3000));
        ChatListItems chat = sendAndReceive(R.id.btnAttachPDF, null, notes);
        String local = chat.getChatData().getChatDocument().getDocUrl();
        assertNotNull(MediaChat.s3Object("chat/doc/" + new File(local).getName()));
        // Without an app for application/pdf, the ACTION_VIEW intent the row starts would have
        // nothing to resolve to.
        MediaChat.installViewerFor("application/pdf");

        ChatListActivity1 bChat = MediaChat.openChatWith(a);
        View row = MediaChat.newestRow(bChat);
        assertEquals(View.GONE, row.findViewById(R.id.imgDownloadPic).getVisibility());
        // The row shows the extension as the type label and the file name as the name.
        assertEquals("pdf", ((TextView) row.findViewById(R.id.txtFileTypeImage)).getText().toString());
        assertEquals("notes.pdf", ((TextView) row.findViewById(R.id.txtFileType)).getText().toString());
        MediaChat.tap(row.findViewById(R.id.layoutPDFView));
        Intent view = shadowOf(bChat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // fileOf maps the content URI back onto external storage, so the viewer is handed the same
        // bytes A sent.
        assertArrayEquals(Files.readAllBytes(notes.toPath()), Files.readAllBytes(MediaChat.fileOf(view.getData()).toPath()));
    }
}
