package com.app.selmeren;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.app.selmeren.activities.SplashActivity;
import com.app.selmeren.login.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start (build/start.sh): opens SplashActivity as the launcher does, on a fresh
 * install with the server running, follows the activities it starts to the screen the user then
 * sees, prints that screen (activity and visible texts, also of a dialog shown over it) and writes
 * a PNG of it to $SELMEREN_SCREENSHOT (default target/start-screen.png). Not one of the tests
 * (its name matches no test pattern): run with -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = TestHost.RecordingJobScheduler.class)
public class Launch {

    @Test
    public void start() throws Exception {
        TestHost.newProcess();
        Activity screen = Screens.launch(SplashActivity.class);
        Screens.idle();
        // A screen that finishes at once hands over to the one it started (the launcher routes).
        while (screen.isFinishing()) {
            Intent next = Screens.nextStarted(screen);
            if (next == null) {
                break;
            }
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            Screens.idle();
        }

        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : Screens.texts(screen)) {
            System.out.println("  " + text);
        }
        Dialog dialog = Screens.shownDialog();
        if (dialog != null) {
            System.out.println("Dialog over it:");
            for (String text : Screens.texts(dialog)) {
                System.out.println("  " + text);
            }
        }

        File png = new File(System.getenv().getOrDefault("SELMEREN_SCREENSHOT", "target/start-screen.png"));
        writePng(screen, dialog, png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /** Draws the screen's window, and the dialog's window centred over it, into a PNG. */
    private static void writePng(Activity screen, Dialog dialog, File png) throws Exception {
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null) {
            View dialogDecor = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.save();
            canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f, (decor.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
            canvas.restore();
        }
        File dir = png.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
