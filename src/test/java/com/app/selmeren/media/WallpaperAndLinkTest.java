/*
 * Drives the chat screen under Robolectric, following each screen it starts through the intent it
 * recorded. The wallpaper test opens the colour picker from the chat's menu and waits for its list
 * to fill. It picks the swatch whose background matches one colour and confirms the dialog. It
 * then resumes the paused chat and reads the list's background. The two link tests share sentToB:
 * a sends a message, b receives it and opens the chat with a, and the test then taps the newest
 * row's link span or play button and checks the started intent's target class and URL.
 */
package com.app.selmeren.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.activities.WallpaperSolidActivity;
import com.app.selmeren.activities.YoutubePlayerActivity;
import com.app.selmeren.activities.FACE_RECOGNITION.AlbumProperties;
import com.app.selmeren.constants.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The chat screen's wallpaper (a solid colour from the server's list) and a YouTube link, shown
 * as a video the other side opens in YoutubePlayerActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class WallpaperAndLinkTest {

    /**
     * Both users are made again in setUp after TestHost.newProcess, so nothing from one test's
     * users carries into the next.
     */
    private JSONObject a;
    private JSONObject b;

    @Before
    public void setUp() throws Exception {
        TestHost.newProcess();
        a = MediaChat.newUser("Asha");
        b = MediaChat.newUser("Bala");
    }

    @Test
    public void chosenWallpaperColourIsTheChatBackground() throws Exception {
        MediaChat.signIn(a);
        // The chat id passed is b's userID negated; the name comes from the same JSON.
        ActivityController<ChatListActivity1> screen = com.app.selmeren.chat.ChatTestSupport.openChat(
                RuntimeEnvironment.getApplication(), -b.getLong("userID"), b.getString("name"), "");
        ChatListActivity1 chat = screen.get();
        com.app.selmeren.login.Screens.tapMenuItem(chat, R.id.action_wallpaper);
        // getNextStartedActivity removes and returns the oldest recorded intent, so the wallpaper
        // screen has to be the first thing the chat started.
        Intent toWallpapers = shadowOf(chat).getNextStartedActivity();
        assertEquals(WallpaperSolidActivity.class.getName(), toWallpapers.getComponent().getClassName());
        // The chat stays paused while the picker is in front and is resumed after the picker
        // finishes, the order the system would use; the background is only checked after that
        // resume.
        screen.pause();

        WallpaperSolidActivity wallpapers = MediaChat.launch(WallpaperSolidActivity.class, toWallpapers);
        RecyclerView colours = wallpapers.findViewById(R.id.rvWallpaperSolidActivity);
        // The colour list fills later than the screen's creation, so this polls for up to 10000 ms
        // until at least one row exists.
        MediaChat.until(() -> colours.getAdapter().getItemCount() > 0, 10000);
        int mint = Color.parseColor("#98E2C6");
        View chosen = null;
        // The loop ends at the first matching swatch; if no row matches, chosen stays null and
        // that null is what gets tapped.
        for (int i = 0; i < colours.getAdapter().getItemCount() && chosen == null; i++) {
            View swatch = MediaChat.row(colours, i).findViewById(R.id.linColor);
            // The cast requires every swatch background to be a ColorDrawable. parseColor on a
            // six-digit hex gives full alpha, so the match is against an opaque ARGB int.
            if (((ColorDrawable) swatch.getBackground()).getColor() == mint) {
                chosen = swatch;
            }
        }
        MediaChat.tap(chosen);
        // Answering the confirmation with yes is what makes the picker finish, as the next
        // assertion requires.
        MediaChat.answerDialog(true);
        assertTrue(wallpapers.isFinishing());

        screen.resume();
        MediaChat.idle();
        View list = chat.findViewById(R.id.recyclerViewChatList);
        // The chat list's background must be a ColorDrawable holding exactly the chosen ARGB
        // value.
        assertEquals(mint, ((ColorDrawable) list.getBackground()).getColor());
    }

    /** A sends the text to B; B's chat with A, its newest row showing it. */
    private ChatListActivity1 sentToB(String text) throws Exception {
        MediaChat.signIn(a);
        ChatListActivity1 chat = MediaChat.openChatWith(b);
        ((EditText) chat.findViewById(R.id.edtTxtChatMessage)).setText(text);
        MediaChat.tap(chat.findViewById(R.id.btnSendChat));
        // Waits until one of a's messages in this chat has reached the server.
        MediaChat.awaitSent(chat, a, 1);

        // After b receives the message, the chat opened with a is b's view of it, which is what
        // the tests tap.
        MediaChat.receive(b, a);
        return MediaChat.openChatWith(a);
    }

    @Test
    public void anAlbumLinkTappedInAChatOpensTheAlbumsJoinScreen() throws Exception {
        String link = "https://selmeren.example/album/42";
        ChatListActivity1 bChat = sentToB("Join my album " + link);
        TextView message = MediaChat.newestRow(bChat).findViewById(R.id.txtChatMessage);
        // All URLSpans across the whole message are collected; the test relies on the first span
        // being the album link.
        URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.getText().length(), URLSpan.class);
        assertEquals(link, links[0].getURL());
        // Clicking the span from the message view starts the next screen from the chat, which
        // records the intent read below.
        links[0].onClick(message);
        Intent opened = shadowOf(bChat).getNextStartedActivity();
        assertEquals(AlbumProperties.class.getName(), opened.getComponent().getClassName());
        assertEquals(link, opened.getDataString());
    }

    @Test
    public void youtubeLinkOpensThePlayerOnTheOtherSide() throws Exception {
        String link = "https://www.youtube.com/watch?v=dQw4w9WgXcQ";
        ChatListActivity1 bChat = sentToB("Watch this " + link);
        View row = MediaChat.newestRow(bChat);
        // The row's text keeps the whole message, link included, even though a play button is also
        // shown.
        assertEquals("Watch this " + link, ((TextView) row.findViewById(R.id.txtChatMessage)).getText().toString());
        // The play button is tapped rather than the link, and the YouTube URL travels as a string
        // extra, not as the intent's data.
        MediaChat.tap(row.findViewById(R.id.imgPlayMedia));
        Intent play = shadowOf(bChat).getNextStartedActivity();
        assertEquals(YoutubePlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(link, play.getStringExtra(Constants.YOUTUBE_URL));
        // The player stand-in has no YouTube service to play in: the screen says so.
        MediaChat.launch(YoutubePlayerActivity.class, play);
        assertEquals("SERVICE_MISSING", ShadowToast.getTextOfLatestToast());
    }
}
