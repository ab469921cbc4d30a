package com.app.selmeren.games;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The screen a SurfaceView draws on, as a device gives it: Robolectric's own SurfaceView holder has
 * no surface (null) and no canvas, so the games' loops, which draw each frame on the holder's
 * canvas, could not run. This holder hands out a valid surface and, for each frame, a canvas over
 * a bitmap of the display's size; it keeps the last posted frame with the texts and pictures drawn
 * on it, which is what the player sees. Tests list it in their @Config shadows.
 */
@Implements(SurfaceView.class)
public class GameScreen extends ShadowSurfaceView {

    @RealObject
    private SurfaceView view;

    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** The last frame the view posted, or null before the first. */
    public static Frame lastFrame(SurfaceView view) {
        GameScreen screen = Shadow.extract(view);
        return screen.holder.posted;
    }

    /** How many frames the view has posted. */
    public static int frameCount(SurfaceView view) {
        GameScreen screen = Shadow.extract(view);
        return screen.holder.count;
    }

    /** One drawn frame: its pixels, its texts and where each picture went, in drawing order. */
    public static final class Frame {
        public final Bitmap bitmap;
        private final List<String> texts = Collections.synchronizedList(new ArrayList<String>());
        private final List<Rect> pictures = Collections.synchronizedList(new ArrayList<Rect>());

        Frame(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public List<String> texts() {
            return new ArrayList<>(texts);
        }

        /** Where each bitmap drawn at a point went (x, y, x + width, y + height). */
        public List<Rect> pictures() {
            return new ArrayList<>(pictures);
        }

        /** The first text that starts with the prefix, or null. */
        public String text(String prefix) {
            for (String text : texts()) {
                if (text.startsWith(prefix)) {
                    return text;
                }
            }
            return null;
        }
    }

    private final class Holder extends FakeSurfaceHolder {
        private final Surface surface = new Surface(new SurfaceTexture(0));
        private volatile Frame posted;
        private volatile int count;
        private Frame drawing;

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public synchronized Canvas lockCanvas(Rect dirty) {
            DisplayMetrics metrics = view.getResources().getDisplayMetrics();
            int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
            int height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
            final Frame frame = new Frame(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
            drawing = frame;
            return new Canvas(frame.bitmap) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    frame.texts.add(text);
                    super.drawText(text, x, y, paint);
                }

                /**
                 * Robolectric's canvas fails on a bitmap that runs past its edge, where a device
                 * clips it: only the part on the canvas is drawn.
                 */
                @Override
                public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                    Rect placed = new Rect((int) left, (int) top,
                            (int) left + bitmap.getWidth(), (int) top + bitmap.getHeight());
                    frame.pictures.add(placed);
                    Rect visible = new Rect(placed);
                    if (visible.intersect(0, 0, frame.bitmap.getWidth(), frame.bitmap.getHeight())) {
                        Rect source = new Rect(visible);
                        source.offset(-placed.left, -placed.top);
                        super.drawBitmap(bitmap, source, visible, paint);
                    }
                }
            };
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            posted = drawing;
            count++;
        }

        @Override
        public Rect getSurfaceFrame() {
            DisplayMetrics metrics = view.getResources().getDisplayMetrics();
            return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
    }
}
