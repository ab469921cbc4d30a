package com.app.selmeren.spacewar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * The player's ship, at a fixed x near the left edge. Touching the screen boosts it: its speed
 * rises to {@link #MAX_SPEED} and it climbs; without a boost it slows to {@link #MIN_SPEED} and
 * sinks. A drag sets its height directly. The speed is also how fast the stars, enemies and the
 * friend come toward it.
 */
public class Player {

    private static final int MIN_SPEED = 1;
    private static final int MAX_SPEED = 20;
    /** Pull toward the bottom, added to the climb every frame. */
    private static final int GRAVITY = -10;

    private final Bitmap bitmap;
    private final int x;
    private int y;
    private int speed = MIN_SPEED;
    private boolean boosting;
    private final int maxY;
    private final Rect detectCollision;

    public Player(Context context, int screenX, int screenY) {
        bitmap = Sprites.ship(context, Color.CYAN, true);
        x = Sprites.dp(context, 24);
        y = Math.max(0, (screenY - bitmap.getHeight()) / 2);
        maxY = Math.max(0, screenY - bitmap.getHeight());
        detectCollision = new Rect(x, y, x + bitmap.getWidth(), y + bitmap.getHeight());
    }

    public void setBoosting() {
        boosting = true;
    }

    public void stopBoosting() {
        boosting = false;
    }

    /** One frame: speed up or slow down, climb or sink, stay on screen. */
    public void update() {
        speed += boosting ? 2 : -5;
        speed = Math.max(MIN_SPEED, Math.min(MAX_SPEED, speed));
        y -= speed + GRAVITY;
        y = Math.max(0, Math.min(maxY, y));
        updateCollision();
    }

    public void setY(int y) {
        // The finger's y is taken as the ship's centre.
        this.y = Math.max(0, Math.min(maxY, y - bitmap.getHeight() / 2));
        updateCollision();
    }

    private void updateCollision() {
        detectCollision.set(x, y, x + bitmap.getWidth(), y + bitmap.getHeight());
    }

    public Rect getDetectCollision() {
        return detectCollision;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getSpeed() {
        return speed;
    }

    /**
     * Placeholder pictures for the sprites, drawn in code (the game has no drawables of its own).
     */
    static final class Sprites {

        private Sprites() {
        }

        static int dp(Context context, float value) {
            return Math.round(value * context.getResources().getDisplayMetrics().density);
        }

        /** A ship: a solid arrow head pointing right (facing right) or left. */
        static Bitmap ship(Context context, int color, boolean facingRight) {
            int width = dp(context, 56);
            int height = dp(context, 40);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            Path path = new Path();
            if (facingRight) {
                path.moveTo(width, height / 2f);
                path.lineTo(0, 0);
                path.lineTo(width / 4f, height / 2f);
                path.lineTo(0, height);
            } else {
                path.moveTo(0, height / 2f);
                path.lineTo(width, 0);
                path.lineTo(width * 3 / 4f, height / 2f);
                path.lineTo(width, height);
            }
            path.close();
            canvas.drawPath(path, paint);
            return bitmap;
        }

        /** A solid disc with a lighter core. */
        static Bitmap disc(Context context, int color, int coreColor, float sizeDp) {
            int size = dp(context, sizeDp);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
            paint.setColor(coreColor);
            canvas.drawCircle(size / 2f, size / 2f, size / 4f, paint);
            return bitmap;
        }
    }
}
