package com.app.selmeren.spacewar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.Random;

/**
 * A friendly ship the player must not touch. It crosses from the right edge to the left, slower
 * than the enemies, and comes back from the right at a new random height once it has left the
 * screen (also after being moved away on a hit).
 */
public class Friend {

    private static final Random RANDOM = new Random();

    private final Bitmap bitmap;
    private int x;
    private int y;
    private int speed;
    private final int screenX;
    private final int maxY;
    private final Rect detectCollision;

    public Friend(Context context, int screenX, int screenY) {
        bitmap = Player.Sprites.disc(context, Color.GREEN, Color.WHITE, 40);
        this.screenX = screenX;
        maxY = Math.max(1, screenY - bitmap.getHeight());
        detectCollision = new Rect();
        respawn();
    }

    private void respawn() {
        x = screenX;
        y = RANDOM.nextInt(maxY);
        speed = RANDOM.nextInt(4) + 4;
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
