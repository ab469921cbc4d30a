package com.app.selmeren.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.snakegame.ScoresOfSnakeGame;
import com.app.selmeren.snakegame.SnakeView;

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
 * The snake's rules, one frame at a time through SnakeView's own updateGame, onTouchEvent and
 * drawGame: on a 460 x 320 screen the board is 23 x 16 blocks and the snake starts at (11, 8)
 * heading right. The mouse is put where a test needs it (it is placed at random).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = GameScreen.class)
public class SnakeGameTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestHost.newProcess();
        context = RuntimeEnvironment.getApplication();
    }

    private SnakeView newGame() {
        return new SnakeView(context, 460, 320);
    }

    private static int headX(SnakeView game) {
        return ((int[]) ReflectionHelpers.getField(game, "snakeX"))[0];
    }

    private static int headY(SnakeView game) {
        return ((int[]) ReflectionHelpers.getField(game, "snakeY"))[0];
    }

    private static int length(SnakeView game) {
        return (Integer) ReflectionHelpers.getField(game, "m_SnakeLength");
    }

    private static void putMouse(SnakeView game, int x, int y) {
        ReflectionHelpers.setField(game, "mouseX", x);
        ReflectionHelpers.setField(game, "mouseY", y);
    }

    /** One frame with the mouse under the head: it is eaten. */
    private static void eat(SnakeView game) {
        putMouse(game, headX(game), headY(game));
        game.updateGame();
    }

    /** One frame with the mouse out of the way (a corner cell the tests never cross). */
    private static void step(SnakeView game) {
        putMouse(game, 1, 1);
        game.updateGame();
    }

    /** A tap on the screen: the snake turns clockwise. */
    private static void tap(SnakeView game) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0);
        game.onTouchEvent(down);
        down.recycle();
    }

    private static GameScreen.Frame draw(SnakeView game) {
        game.drawGame();
        return GameScreen.lastFrame(game);
    }

    @Test
    public void eatingGrowsTheSnakeAndHittingItselfEndsTheGame() {
        SnakeView game = newGame();
        assertEquals(11, headX(game));
        assertEquals(8, headY(game));

        for (int eaten = 1; eaten <= 6; eaten++) {
            int x = headX(game);
            eat(game);
            assertEquals(eaten + 1, length(game));
            assertEquals(x + 1, headX(game));
            // the body follows the head: the new segment is where the head was
            assertEquals(x, ((int[]) ReflectionHelpers.getField(game, "snakeX"))[1]);
        }
        GameScreen.Frame frame = draw(game);
        assertEquals("Score :6", frame.text("Score"));
        assertNull(frame.text("Game Over"));

        // a 3 x 2 clockwise loop brings the head back onto its own body, six moves behind it
        tap(game);          // down
        step(game);
        tap(game);          // left
        step(game);
        step(game);
        tap(game);          // up
        assertNull(draw(game).text("Game Over"));
        step(game);

        assertEquals(15, headX(game));
        assertEquals(8, headY(game));
        frame = draw(game);
        assertNotNull(frame.text("Game Over"));
        assertEquals("Score :6", frame.text("Score"));
    }

    @Test
    public void aTightSquareBringsTheHeadOntoTheFifthSegmentAndEndsTheGame() {
        SnakeView game = newGame();
        for (int eaten = 1; eaten <= 4; eaten++) {
            eat(game);
        }
        // down, left, up: the head comes back where it was four moves ago, now the tail
        tap(game);
        step(game);
        tap(game);
        step(game);
        tap(game);
        assertNull(draw(game).text("Game Over"));
        step(game);
        assertNotNull(draw(game).text("Game Over"));
    }

    @Test
    public void portalsWrapTheSnakeAndTheWallEndsIt() {
        SnakeView game = newGame();
        // right along the middle row: through the side portal at x = 22 to x = 1
        for (int i = 0; i < 11; i++) {
            step(game);
        }
        assertEquals(1, headX(game));
        assertEquals(8, headY(game));
        assertNull(draw(game).text("Game Over"));

        // down the column x = 2, which has no portal: the bottom wall (y = 15) ends the game
        step(game);
        tap(game);
        for (int i = 0; i < 6; i++) {
            step(game);
        }
        assertEquals(14, headY(game));
        assertNull(draw(game).text("Game Over"));
        step(game);
        assertNotNull(draw(game).text("Game Over"));
    }

    @Test
    public void theBestScoreIsKeptAcrossGamesAndShown() {
        SnakeView first = newGame();
        eat(first);
        eat(first);
        eat(first);
        assertEquals(3, context.getSharedPreferences("SNAKE_GAME_SCORES", Context.MODE_PRIVATE).getInt("Score1", 0));

        // a new game that scores less leaves the best as it is
        SnakeView second = newGame();
        eat(second);
        assertEquals("Score :1", draw(second).text("Score"));
        assertEquals(3, context.getSharedPreferences("SNAKE_GAME_SCORES", Context.MODE_PRIVATE).getInt("Score1", 0));

        // passing it raises it, mouse by mouse
        eat(second);
        eat(second);
        eat(second);
        assertEquals(4, context.getSharedPreferences("SNAKE_GAME_SCORES", Context.MODE_PRIVATE).getInt("Score1", 0));

        ScoresOfSnakeGame scores = Robolectric.buildActivity(ScoresOfSnakeGame.class).setup().get();
        assertEquals("4", ((TextView) scores.findViewById(R.id.sc1)).getText().toString());
    }
}
