package com.app.selmeren.spacewar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.Random;

/**
 * An enemy ship flying from the right edge to the left at its own speed plus the player's. Once
 * it has left the screen on the left it comes back at exactly x == screenX, at a new random
 * height and speed.
 */
public class Enemy {

    private static final Random RANDOM = new Random();

    private final Bitmap bitmap;
    private int x;
    private int y;
    private int speed;
    private final int screenX;
    private final int maxY;
    private final Rect detectCollision;

    public Enemy(Context context, int screenX, int screenY) {
        bitmap = Player.Sprites.ship(context, Color.RED, false);
        this.screenX = screenX;
        maxY = Math.max(1, screenY - bitmap.getHeight());
        detectCollision = new Rect();
        respawn();
    }

    private void respawn() {
        x = screenX;
        y = RANDOM.nextInt(maxY);
        speed = RANDOM.nextInt(6) + 10;
        updateCollision();
    }

    /** One frame: move left by the own speed plus the player's. */
    public void update(int playerSpeed) {
        x -= playerSpeed + speed;
        if (x < -bitmap.getWidth()) {
            respawn();
        }
        updateCollision();
    }

    private void updateCollision() {
        detectCollision.set(x, y, x + bitmap.getWidth(), y + bitmap.getHeight());
    }

    public void setX(int x) {
        this.x = x;
        updateCollision();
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
}
