/*
 * Drives two end-to-end flows on one emulated device that changes users: A makes a picture inside
 * the app (a drawing, or a collage of two gallery JPEGs), sends it from the chat screen, and B's
 * sign-in then fetches it so the test can read pixels of B's local copy. Each screen is opened
 * from the intent the previous one started for a result, and its result is handed back with
 * returnResult before the next step looks at the caller. Colours are checked with MediaChat.near,
 * which allows 40 per channel because JPEG keeps colours only roughly.
 */
package com.app.selmeren.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.activities.DrawingActivity;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.selmerenCollageView.CollageViewMainActivity;
import com.esafirm.imagepicker.features.ImagePickerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** Pictures made in the app: a drawing (DrawingActivity) and a collage, each sent as an image. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingAndCollageTest {

    /**
     * Full ARGB values: pickColour finds the swatch whose content description is this value
     * formatted as "#%08X", and the same values are the references for the pixel checks.
     */
    private static final int BLUE = 0xFF1976D2;
    private static final int RED = 0xFFD32F2F;

    /**
     * Server users; a sends and b receives, and each signIn wipes the device's chats and media
     * before taking the other role.
     */
    private JSONObject a;
    private JSONObject b;

    @Before
    public void setUp() throws Exception {
        TestHost.newProcess();
        // DeviceProviders.IMAGES, filled by the collage test, is where the gallery pictures the
        // picker lists come from.
        DeviceProviders.install();
        a = MediaChat.newUser("Asha");
        b = MediaChat.newUser("Bala");
    }

    /** The full picture B's device fetched for the only chat from A. */
    private Bitmap receivedPicture() throws Exception {
        // receive signs in as b and returns only once no attachment URL still starts with "http",
        // so the URL read below is a local file path.
        List<ChatListItems> received = MediaChat.receive(b, a);
        assertEquals(1, received.size());
        String local = received.get(0).getChatData().getChatImage().getImageUrl();
        Bitmap picture = BitmapFactory.decodeFile(local);
        // The path is the failure message, so a file that does not decode is named.
        assertNotNull(local, picture);
        return picture;
    }

    @Test
    public void drawingIsSentAsAPicture() throws Exception {
        MediaChat.signIn(a);
        ChatListActivity1 chat = MediaChat.openChatWith(b);
        // The sketch button starts the drawing screen for a result; started waits up to 5 s for
        // that intent.
        MediaChat.attach(chat, R.id.imgSketch);
        Intent toDrawing = MediaChat.started(chat);
        DrawingActivity drawing = MediaChat.launch(DrawingActivity.class, toDrawing);

        // Fill tool, then blue: the final checks expect blue wherever no stroke remains.
        MediaChat.tap(drawing.findViewById(R.id.main_fill_iv));
        MediaChat.idle();
        MediaChat.pickColour(BLUE);
        // The colour tool picks the stroke colour, red.
        MediaChat.tap(drawing.findViewById(R.id.main_color_iv));
        MediaChat.idle();
        MediaChat.pickColour(RED);
        MediaChat.tap(drawing.findViewById(R.id.main_stroke_iv));
        MediaChat.idle();
        // The stroke tool's dialog holds the width SeekBar; the positive answer keeps the width.
        SeekBar width = MediaChat.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SeekBar.class);
        width.setProgress(39);
        MediaChat.answerDialog(true);
        // A thick red line across the top quarter; a short stroke undone is not in the picture.
        View canvas = drawing.findViewById(R.id.signImageParent);
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        // With a zero size the drags below would all land at the origin and draw nothing useful.
        assertTrue("the canvas is laid out", w > 0 && h > 0);
        // A full-width stroke at a quarter of the height, e.g. from (0, 250) to (1080, 250) on a
        // 1080x1000 canvas, in ten moves.
        MediaChat.drag(canvas, 0, h / 4f, w, h / 4f);
        // A second, 40-pixel stroke at three quarters of the height; undo removes it, the last
        // stroke drawn.
        MediaChat.drag(canvas, w / 2f, h * 3 / 4f, w / 2f + 40, h * 3 / 4f);
        MediaChat.tap(drawing.findViewById(R.id.main_undo_iv));
        MediaChat.tap((View) drawing.findViewById(R.id.toolbarSend));
        MediaChat.returnResult(chat, toDrawing, drawing);

        // Runs the send jobs until the server holds one chat from a.
        MediaChat.awaitSent(chat, a, 1);
        Bitmap picture = receivedPicture();
        // The picture is sampled at the same fractions of its size as the canvas was drawn on, so
        // a picture scaled from the canvas still hits the red line.
        assertTrue(MediaChat.near(RED, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 4)));
        // Blue where the undone stroke was shows the undo reached the sent picture.
        assertTrue(MediaChat.near(BLUE, picture.getPixel(picture.getWidth() / 2, picture.getHeight() * 3 / 4)));
        assertTrue(MediaChat.near(BLUE, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)));
    }

    @Test
    public void collageOfTwoGalleryPicturesIsSentAsAPicture() throws Exception {
        MediaChat.signIn(a);
        // Both 640x480 pictures go in one folder, so the picker's list shows a single entry, "Trip
        // (2)".
        File yellow = MediaChat.writeJpeg(new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Trip/yellow.jpg"), Color.YELLOW, 640, 480);
        File cyan = MediaChat.writeJpeg(new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Trip/cyan.jpg"), Color.CYAN, 640, 480);
        DeviceProviders.IMAGES.add(yellow);
        DeviceProviders.IMAGES.add(cyan);
        ChatListActivity1 chat = MediaChat.openChatWith(b);
        MediaChat.attach(chat, R.id.btnAttachCollage);
        Intent toCollage = MediaChat.started(chat);
        CollageViewMainActivity collage = MediaChat.launch(CollageViewMainActivity.class, toCollage);

        MediaChat.tap(collage.findViewById(R.id.selectpics));
        Intent toPicker = MediaChat.started(collage);
        ImagePickerActivity picker = MediaChat.launch(ImagePickerActivity.class, toPicker);
        ListView list = MediaChat.find(picker.getWindow().getDecorView(), ListView.class);
        // Waits for the folder list, which is filled off the main thread, to show exactly one
        // folder.
        MediaChat.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000);
        assertEquals("Trip (2)", list.getAdapter().getItem(0));
        // The first click opens the only folder; the next two pick its pictures at positions 0 and
        // 1.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        // The first Button found in the picker's views confirms the choice.
        MediaChat.tap(MediaChat.find(picker.getWindow().getDecorView(), Button.class));
        MediaChat.returnResult(collage, toPicker, picker);

        // The menu closed once the pictures were picked: the user opens it again.
        ViewGroup menu = collage.findViewById(R.id.menuitems);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Only the menu's id-less floating buttons are tapped, which reopens the menu so the
            // capture button can be reached.
            if (menu.getChildAt(i).getId() == View.NO_ID && menu.getChildAt(i) instanceof com.github.clans.fab.FloatingActionButton) {
                MediaChat.tap(menu.getChildAt(i));
            }
        }
        MediaChat.tap(collage.findViewById(R.id.capture));
        MediaChat.idle();
        // Confirms the collage; its result goes back to the chat as the picked picture.
        MediaChat.answerDialog(true);
        MediaChat.returnResult(chat, toCollage, collage);

        MediaChat.awaitSent(chat, a, 1);
        Bitmap picture = receivedPicture();
        boolean hasYellow = false;
        boolean hasCyan = false;
        // Every 8th pixel in both directions is sampled; yellow and cyan differ by 255 in red and
        // blue, so no pixel counts as both.
        for (int x = 0; x < picture.getWidth(); x += 8) {
            for (int y = 0; y < picture.getHeight(); y += 8) {
                hasYellow |= MediaChat.near(Color.YELLOW, picture.getPixel(x, y));
                hasCyan |= MediaChat.near(Color.CYAN, picture.getPixel(x, y));
            }
        }
        assertTrue("both pictures are in the collage", hasYellow && hasCyan);
    }
}
