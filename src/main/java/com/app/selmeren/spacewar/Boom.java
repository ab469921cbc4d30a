/*
 * Holds one bitmap, built once, and a position that can change. The setters store coordinates
 * without checks, and the getters return them together with the same bitmap each time.
 */
package com.app.selmeren.spacewar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The explosion picture, drawn wherever the game puts it. It starts off screen.
 */
public class Boom {

    private final Bitmap bitmap;
    private int x;
    private int y;

    public Boom(Context context) {
        bitmap = Player.Sprites.disc(context, Color.rgb(255, 140, 0), Color.YELLOW, 48);
        // Negative width and height place the bitmap's corner at the origin, so the whole picture
        // lies outside the screen until setX and setY move it.
        x = -bitmap.getWidth();
        y = -bitmap.getHeight();
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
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
