package com.app.selmeren.spacewar;

import java.util.Random;

/**
 * A background star point. It drifts left at its own speed plus the player's and wraps around to
 * the right edge, at a new height and speed, once it passes the left edge.
 */
public class Star {

    private static final Random RANDOM = new Random();

    private int x;
    private int y;
    private int speed;
    private final int maxX;
    private final int maxY;

    public Star(int screenX, int screenY) {
        maxX = Math.max(1, screenX);
        maxY = Math.max(1, screenY);
        x = RANDOM.nextInt(maxX);
        y = RANDOM.nextInt(maxY);
        speed = RANDOM.nextInt(10);
    }

    /** One frame: move left by the own speed plus the player's. */
    public void update(int playerSpeed) {
        x -= playerSpeed + speed;
        if (x < 0) {
            x = maxX;
            y = RANDOM.nextInt(maxY);
            speed = RANDOM.nextInt(10);
        }
    }

    /** Width of the point, 1 to 4 px, drawn anew each frame so the stars twinkle. */
    public float getWidthOfStar() {
        return 1f + RANDOM.nextFloat() * 3f;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
