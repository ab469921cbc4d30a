/*
 * Sends media recorded on the spot from one new user to another, and checks what the receiver
 * stores and shows. For a voice note, the test presses and releases the record button with touch
 * events sent straight to it. While the button is held, it writes the recorder's file. A short
 * press must give a toast and store no chat. For a video, the camera intent must start and its
 * output file is filled. The test then checks three things: the file leaves its place, the
 * server's chat text names an uploaded VIDEO_ file, and the receiver gets the same bytes.
 */
package com.app.selmeren.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.utils.CommonUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * What the device records on the spot: a voice note held down on the record button, and a video
 * taken with the camera (passed through VideoCompressor). A sends it; B gets it in its chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class CaptureMessageTest {

    /**
     * Server records of the two users made in setUp; a always sends and b receives.
     */
    private JSONObject a;
    private JSONObject b;

    @Before
    public void setUp() throws Exception {
        TestHost.newProcess();
        a = MediaChat.newUser("Asha");
        b = MediaChat.newUser("Bala");
    }

    /**
     * Down and up events at (10, 10) in the button's own coordinates. They are dispatched to the
     * button directly, so no layout or window is involved.
     */
    private static MotionEvent touch(int action) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
    }

    @Test
    public void voiceNoteHeldOnTheRecordButtonIsSentAndPlayed() throws Exception {
        MediaChat.signIn(a);
        ChatListActivity1 chat = MediaChat.openChatWith(b);
        View record = chat.findViewById(R.id.btnReadAudio);
        record.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        // The press alone must open the recording panel, before any release.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.record_panel).getVisibility());
        // The microphone fills the recorder's file while the button is held.
        byte[] voice = MediaChat.content("voice note", 6000);
        MediaChat.write(new File(CommonUtils.getInternalStorageDirectory(), "Audio.mp3"), voice);
        // The hold is timed with the wall clock.
        Thread.sleep(1100);
        record.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        MediaChat.idle();
        // A dialog appears after the release, and the test confirms it before the note goes out.
        MediaChat.answerDialog(true);

        MediaChat.awaitSent(chat, a, 1);
        List<ChatListItems> received = MediaChat.receive(b, a);
        String local = received.get(0).getChatData().getChatAudio().getAudioUrl();
        // The receiver's copy must be named Audio-*.mp3 and hold exactly the bytes written while
        // the button was held.
        assertTrue(local, new File(local).getName().startsWith("Audio-") && local.endsWith(".mp3"));
        assertArrayEquals(voice, Files.readAllBytes(new File(local).toPath()));
        // Shown as an audio row (playing one: FileMessageTest).
        View row = MediaChat.newestRow(MediaChat.openChatWith(a));
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgPlayPauseAudio).getVisibility());
    }

    @Test
    public void shortPressOnTheRecordButtonSendsNothing() throws Exception {
        MediaChat.signIn(a);
        ChatListActivity1 chat = MediaChat.openChatWith(b);
        View record = chat.findViewById(R.id.btnReadAudio);
        record.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        // Even with 100 bytes in the recorder's file, an immediate release must send nothing.
        MediaChat.write(new File(CommonUtils.getInternalStorageDirectory(), "Audio.mp3"), MediaChat.content("tap", 100));
        record.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        MediaChat.idle();
        assertEquals("Hold to record, release to send", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // No chat of any kind may be stored locally.
        assertTrue(MediaChat.allLocalChats().isEmpty());
    }

    @Test
    public void cameraVideoIsCompressedSentAndPlayed() throws Exception {
        MediaChat.signIn(a);
        // Without an app resolving ACTION_VIDEO_CAPTURE, the camera option would have no activity
        // to start.
        MediaChat.installAppFor(MediaStore.ACTION_VIDEO_CAPTURE);
        ChatListActivity1 chat = MediaChat.openChatWith(b);
        MediaChat.attach(chat, R.id.btnAttachVideo);
        MediaChat.chooseOption(chat.getString(R.string.camera));

        Intent camera = MediaChat.started(chat);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        byte[] video = MediaChat.content("ftypisom camera", 20000);
        File taken = MediaChat.fileOf((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        MediaChat.write(taken, video);
        // An empty result intent with RESULT_OK means the app must read the video from the
        // EXTRA_OUTPUT file.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());

        MediaChat.awaitSent(chat, a, 1);
        assertFalse("the camera's file is moved into the app's folder", taken.exists());
        String sent = MediaChat.serverChatsFrom(a).getJSONObject(0).getString("chatText");
        // Takes the .mp4 name after chat/video/, up to a quote or backslash. For example, text
        // with chat/video/VIDEO_1.mp4\" yields VIDEO_1.mp4. With no match the whole text comes
        // back, and the next assertion fails, showing it.
        String name = sent.replaceAll(".*chat/video/([^\"\\\\]*\\.mp4).*", "$1");
        assertTrue(name, name.startsWith("VIDEO_"));
        assertNotNull(MediaChat.s3Object("chat/video/" + name));

        List<ChatListItems> received = MediaChat.receive(b, a);
        String local = received.get(0).getChatData().getChatVideo().getVideoUrl();
        // The received video must match the camera's bytes exactly.
        assertArrayEquals(video, Files.readAllBytes(new File(local).toPath()));
        // Shown as a video row (playing one: FileMessageTest).
        View row = MediaChat.newestRow(MediaChat.openChatWith(a));
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgPlayMedia).getVisibility());
    }
}
