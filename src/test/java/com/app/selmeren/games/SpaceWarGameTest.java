/*
 * Drives GameView one frame at a time: drag() sends ACTION_MOVE events to steer the ship, update()
 * advances the game, and draw() is read back through the GameScreen shadow's last frame. Private
 * state (isGameOver, savior, friend, enemies, highScore) is reached by reflection, and the friend
 * is pushed back to x = WIDTH on each frame where it must stay out of play. The score the tests
 * expect is the number of update() calls made, and the best of ended games is kept under "Score1"
 * in the SPACE_WAR_SCORE_DATA preferences, which ScoresOfSpaceWar shows.
 */
package com.app.selmeren.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.spacewar.Enemy;
import com.app.selmeren.spacewar.Friend;
import com.app.selmeren.spacewar.GameView;
import com.app.selmeren.spacewar.Player;
import com.app.selmeren.spacewar.ScoresOfSpaceWar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Space War's rules, frame by frame through GameView's own update, onTouchEvent and draw on an
 * 800 x 480 screen: enemies and the friend come from the right at random heights; the player
 * drags the ship up and down.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = GameScreen.class)
public class SpaceWarGameTest {

    /**
     * Every game here is built at this size, and a hit enemy's x is checked against -2 * WIDTH
     * (-1600).
     */
    private static final int WIDTH = 800;
    private static final int HEIGHT = 480;

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestHost.newProcess();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Each play loop in this class stops on this flag; the Boolean read by reflection is unboxed
     * here.
     */
    private static boolean over(GameView game) {
        return (Boolean) ReflectionHelpers.getField(game, "isGameOver");
    }

    /** A finger dragged to height y: the ship's centre follows it. */
    private static void drag(GameView game, int y) {
        long now = SystemClock.uptimeMillis();
        // A move at x = 100 with no meta state; only the y coordinate matters for the ship, and
        // each event is recycled once the view has handled it.
        MotionEvent move = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0);
        game.onTouchEvent(move);
        move.recycle();
    }

    private static int centreY(Rect r) {
        return r.centerY();
    }

    private static GameScreen.Frame draw(GameView game) {
        game.draw();
        return GameScreen.lastFrame(game);
    }

    /**
     * Gives 0 while no game has ended and stored a best.
     */
    private int best() {
        return context.getSharedPreferences("SPACE_WAR_SCORE_DATA", Context.MODE_PRIVATE).getInt("Score1", 0);
    }

    /** Keeps the ship on the friend's course until they meet; returns the frames played. */
    private static int flyIntoTheFriend(GameView game) {
        // Each frame lines the ship up with the centre of the friend's collision rectangle before
        // update(), so they meet; the 5000-frame cap turns a run that never meets into a failure
        // instead of an endless loop.
        Friend friend = ReflectionHelpers.getField(game, "friend");
        int frames = 0;
        while (!over(game)) {
            drag(game, centreY(friend.getDetectCollision()));
            game.update();
            frames++;
            assertTrue("the friend was never met", frames < 5000);
        }
        return frames;
    }

    @Test
    public void hittingAnEnemyBlowsItAwayAndTouchingTheFriendEndsTheGame() {
        GameView game = new GameView(context, WIDTH, HEIGHT);
        Player player = ReflectionHelpers.getField(game, "savior");
        Friend friend = ReflectionHelpers.getField(game, "friend");
        Enemy enemy = ((Enemy[]) ReflectionHelpers.getField(game, "enemies"))[0];

        // follow the first enemy (the friend held back at the right edge) until it is hit
        int frames = 0;
        // The test takes an enemy x of -2 * WIDTH as the sign that it was hit; until then the ship
        // follows the enemy's centre and the friend is held at the right edge so it cannot be met
        // first.
        while (enemy.getX() != -2 * WIDTH) {
            friend.setX(WIDTH);
            drag(game, centreY(enemy.getDetectCollision()));
            game.update();
            frames++;
            assertTrue("the enemy was never hit", frames < 5000);
        }
        assertFalse(over(game));
        GameScreen.Frame frame = draw(game);
        assertNull(frame.text("Game Over"));
        // the explosion is drawn where the enemy was, beside the ship
        Rect boom = frame.pictures().get(1 + 2);
        // The explosion must overlap the full-height column that the ship's bitmap covers, from
        // player.getX() across its width.
        assertTrue(Rect.intersects(boom, new Rect(player.getX(), 0, player.getX() + player.getBitmap().getWidth(), HEIGHT)));

        // Frames of both loops together are all the frames of this game, so they must equal both
        // the shown score and the stored best, the first best of this process.
        int played = frames + flyIntoTheFriend(game);

        frame = draw(game);
        assertNotNull(frame.text("Game Over"));
        assertNotNull(frame.text("Try Again"));
        assertEquals("Score : " + played, frame.text("Score"));
        assertEquals(played, best());
    }

    @Test
    public void thirtyMissedEnemiesEndTheGame() {
        GameView game = new GameView(context, WIDTH, HEIGHT);
        Friend friend = ReflectionHelpers.getField(game, "friend");
        int frames = 0;
        // With no drag the ship stays put, and with the friend held at the right edge the game can
        // only end by missed enemies; 50000 frames is the cap.
        while (!over(game)) {
            friend.setX(WIDTH);
            game.update();
            frames++;
            assertTrue("the game never ended", frames < 50000);
        }
        GameScreen.Frame frame = draw(game);
        assertNotNull(frame.text("Game Over"));
        assertEquals("Missed Enemies : 30", frame.text("Missed"));
        // The stored best equals the frames played, as the only game of this process.
        assertEquals(frames, best());
    }

    @Test
    public void theBestScoreIsTheLargestEndedGame() {
        int first = flyIntoTheFriend(new GameView(context, WIDTH, HEIGHT));
        assertEquals(first, best());

        // a restarted game starts from the stored best and keeps the larger score
        GameView second = new GameView(context, WIDTH, HEIGHT);
        // A new game loads the stored best into highScore[0] as soon as it is built.
        assertEquals(first, ((int[]) ReflectionHelpers.getField(second, "highScore"))[0]);
        int next = flyIntoTheFriend(second);
        assertEquals(Math.max(first, next), best());

        // commit() writes the preference before the next game starts, and a best of 1000000 is
        // above any score this test reaches, so the next game must leave it unchanged.
        context.getSharedPreferences("SPACE_WAR_SCORE_DATA", Context.MODE_PRIVATE).edit().putInt("Score1", 1000000).commit();
        flyIntoTheFriend(new GameView(context, WIDTH, HEIGHT));
        assertEquals(1000000, best());

        // After setup the scores screen shows the stored best as plain text.
        ScoresOfSpaceWar scores = Robolectric.buildActivity(ScoresOfSpaceWar.class).setup().get();
        assertEquals("1000000", ((TextView) scores.findViewById(R.id.textView)).getText().toString());
    }
}
