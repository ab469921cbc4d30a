package com.app.selmeren.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.activities.WebViewActivity;
import com.app.selmeren.login.Screens;
import com.app.selmeren.snakegame.ScoresOfSnakeGame;
import com.app.selmeren.snakegame.SnakeActivity;
import com.app.selmeren.snakegame.SnakeGameMainActivity;
import com.app.selmeren.snakegame.SnakeView;
import com.app.selmeren.spacewar.GameView;
import com.app.selmeren.spacewar.ScoresOfSpaceWar;
import com.app.selmeren.spacewar.SpaceWarActivity;
import com.app.selmeren.spacewar.SpaceWarMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Games tab of the home screen, as a player uses it: each game is opened from the tab and its
 * menu, runs on its own loop thread, is steered by touches until it ends, shows its score, and
 * keeps its best score through a restart; the web games page opens with the user's id.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = {GameScreen.class, TestHost.RecordingJobScheduler.class})
public class GamesTabTest {

    private Context context;
    private SignedInUser user;
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        TestHost.newProcess();
        context = RuntimeEnvironment.getApplication();
        user = SignedInUser.create(context, "Gita Games");
        home = SignedInUser.openHome();
    }

    /** Opens the Games tab and taps one of its entries. */
    private void clickInGamesTab(int id) {
        MainActivity main = home.get();
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.tab_layout);
        tabs.getTabAt(MainActivity.GAMES_TAB_ID).select();
        TestHost.idleUntil(() -> main.findViewById(id) != null && main.findViewById(id).isShown(), 5000);
        Screens.tap(main.findViewById(id));
    }

    private static <T extends SurfaceView> T gameView(Activity activity, Class<T> type) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return type.cast(content.getChildAt(0));
    }

    private static void touch(SurfaceView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Lets {@code millis} of the app's time pass, a few milliseconds at a time, with some real time
     * for the game's thread at each step: under Robolectric the app's clock moves only when the
     * host moves it (the snake paces its frames by it).
     */
    private static void play(long millis) {
        for (long passed = 0; passed < millis; passed += 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            LockSupport.parkNanos(1000000L);
        }
    }

    /** Plays on until a frame shows the text; fails after {@code millis} of the game's time. */
    private static GameScreen.Frame waitForFrame(SurfaceView view, String text, long millis) {
        for (long passed = 0; passed <= millis; passed += 5) {
            GameScreen.Frame frame = GameScreen.lastFrame(view);
            if (frame != null && frame.text(text) != null) {
                return frame;
            }
            play(5);
        }
        throw new AssertionError("no frame showed \"" + text + "\" in " + millis + " ms");
    }

    /**
     * Plays until the view has drawn {@code count} more frames (Space War's loop waits real time
     * between its frames, the snake's the app's time).
     */
    private static void playFrames(SurfaceView view, int count) {
        int target = GameScreen.frameCount(view) + count;
        for (int step = 0; GameScreen.frameCount(view) < target; step++) {
            assertTrue("no new frames", step < 5000);
            play(5);
        }
    }

    // ---- Snake ----

    private static int field(SnakeView view, String name) {
        return (Integer) ReflectionHelpers.getField(view, name);
    }

    private static int head(SnakeView view, String axis) {
        return ((int[]) ReflectionHelpers.getField(view, "snake" + axis))[0];
    }

    private static int direction(SnakeView view) {
        return ((SnakeView.Direction) ReflectionHelpers.getField(view, "snakeDirection")).ordinal();
    }

    private static String describe(SnakeView view) {
        return "head " + head(view, "X") + "," + head(view, "Y") + " heading " + ReflectionHelpers.getField(view, "snakeDirection")
                + " length " + field(view, "m_SnakeLength") + " mouse " + field(view, "mouseX") + "," + field(view, "mouseY")
                + " over " + ReflectionHelpers.getField(view, "isGameOver") + " frames " + GameScreen.frameCount(view);
    }

    /** Taps until the snake heads the given way (each tap turns it clockwise). */
    private static void turnTo(SnakeView view, SnakeView.Direction wanted) {
        int taps = (wanted.ordinal() - direction(view) + 4) % 4;
        for (int i = 0; i < taps; i++) {
            touch(view, MotionEvent.ACTION_DOWN, 200, 200);
            touch(view, MotionEvent.ACTION_UP, 200, 200);
        }
        assertEquals(wanted.ordinal(), direction(view));
    }

    /**
     * Plays until the snake's next move (4 a second of the app's time; drawing a frame of the
     * board takes the host far longer in real time).
     */
    private static void nextMove(SnakeView view) {
        int x = head(view, "X");
        int y = head(view, "Y");
        for (int step = 0; head(view, "X") == x && head(view, "Y") == y
                && !(Boolean) ReflectionHelpers.getField(view, "isGameOver"); step++) {
            assertTrue("the snake stopped: " + describe(view), step < 5000);
            play(5);
        }
    }

    /** Steers the snake, one move at a time, onto the mouse shown on the board. */
    private static void eatTheMouse(SnakeView view) {
        int score = field(view, "m_Score");
        for (int moves = 0; field(view, "m_Score") == score; moves++) {
            assertTrue("the mouse was never reached: " + describe(view), moves < 100);
            int dx = field(view, "mouseX") - head(view, "X");
            int dy = field(view, "mouseY") - head(view, "Y");
            if (dx != 0) {
                turnTo(view, dx > 0 ? SnakeView.Direction.RIGHT : SnakeView.Direction.LEFT);
            } else if (dy != 0) {
                turnTo(view, dy > 0 ? SnakeView.Direction.DOWN : SnakeView.Direction.UP);
            } else {
                // on the mouse: it is eaten on the next move, which goes on from here, so toward
                // the middle of the board rather than into a wall beside the mouse
                turnTo(view, head(view, "X") > 11 ? SnakeView.Direction.LEFT : SnakeView.Direction.RIGHT);
            }
            nextMove(view);
        }
    }

    @Test
    public void snakeFromTheGamesTab() {
        clickInGamesTab(R.id.snake);
        ActivityController<SnakeGameMainActivity> menu = SignedInUser.follow(home.get(), SnakeGameMainActivity.class);
        Screens.tap(menu.get().findViewById(R.id.iv));
        ActivityController<SnakeActivity> game = SignedInUser.follow(menu.get(), SnakeActivity.class);
        SnakeView view = gameView(game.get(), SnakeView.class);

        // it runs: frames come at 4 a second with the score on them
        assertEquals("Score :0", waitForFrame(view, "Score", 10000).text("Score"));
        playFrames(view, 2);

        // taps steer it onto a mouse, then up into the top wall (away from the portal columns)
        eatTheMouse(view);
        int headX = head(view, "X");
        if (headX >= 9 && headX <= 13) {
            turnTo(view, SnakeView.Direction.LEFT);
            for (int moves = 0; head(view, "X") > 7; moves++) {
                assertTrue(describe(view), moves < 10);
                nextMove(view);
            }
        }
        turnTo(view, SnakeView.Direction.UP);
        GameScreen.Frame over = waitForFrame(view, "Game Over", 60000);
        int score = field(view, "m_Score");
        assertTrue(score >= 1);
        assertEquals("Score :" + score, over.text("Score"));
        assertNotNull(over.text("Try Again"));

        // a tap after the end starts a new game; the best score stays
        touch(view, MotionEvent.ACTION_DOWN, 200, 200);
        Intent again = SignedInUser.started(game.get(), SnakeActivity.class);
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        game.pause().stop().destroy();
        ActivityController<SnakeActivity> second = org.robolectric.Robolectric.buildActivity(SnakeActivity.class, again).setup();
        SnakeView secondView = gameView(second.get(), SnakeView.class);
        assertEquals("Score :0", waitForFrame(secondView, "Score", 10000).text("Score"));
        assertNull(GameScreen.lastFrame(secondView).text("Game Over"));
        second.pause().stop().destroy();

        clickInGamesTab(R.id.snake);
        menu = SignedInUser.follow(home.get(), SnakeGameMainActivity.class);
        Screens.tap(menu.get().findViewById(R.id.iv2));
        ScoresOfSnakeGame scores = SignedInUser.follow(menu.get(), ScoresOfSnakeGame.class).get();
        assertEquals(String.valueOf(score), ((TextView) scores.findViewById(R.id.sc1)).getText().toString());
    }

    // ---- Space War ----

    @Test
    public void spaceWarFromTheGamesTab() {
        clickInGamesTab(R.id.sp);
        ActivityController<SpaceWarMainActivity> menu = SignedInUser.follow(home.get(), SpaceWarMainActivity.class);
        Screens.tap(menu.get().findViewById(R.id.buttonPlay));
        ActivityController<SpaceWarActivity> game = SignedInUser.follow(menu.get(), SpaceWarActivity.class);
        GameView view = gameView(game.get(), GameView.class);

        GameScreen.Frame frame = waitForFrame(view, "Score", 10000);
        assertNotNull(frame.text("Level : 1"));

        // a finger on the screen: the ship (the first picture) goes where it is dragged
        touch(view, MotionEvent.ACTION_DOWN, 100, 40);
        touch(view, MotionEvent.ACTION_MOVE, 100, 40);
        playFrames(view, 2);
        Rect ship = GameScreen.lastFrame(view).pictures().get(0);
        assertTrue("ship at " + ship, ship.top < 120);

        // then it follows the friend (the last picture) until they collide
        GameScreen.Frame last;
        for (int step = 0; (last = GameScreen.lastFrame(view)).text("Game Over") == null; step++) {
            assertTrue("the game never ended", step < 6000);
            List<Rect> pictures = last.pictures();
            Rect friend = pictures.get(pictures.size() - 1);
            touch(view, MotionEvent.ACTION_MOVE, 100, friend.centerY());
            play(10);
        }
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        String score = last.text("Score : ").substring("Score : ".length());
        assertNotEquals("0", score);
        assertNotNull(last.text("Try Again"));

        // a tap starts it again; the best score holds
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        Intent again = SignedInUser.started(game.get(), SpaceWarActivity.class);
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        game.pause().stop().destroy();
        ActivityController<SpaceWarActivity> second = org.robolectric.Robolectric.buildActivity(SpaceWarActivity.class, again).setup();
        GameView secondView = gameView(second.get(), GameView.class);
        waitForFrame(secondView, "Level : 1", 10000);
        assertNull(GameScreen.lastFrame(secondView).text("Game Over"));
        second.pause().stop().destroy();

        clickInGamesTab(R.id.sp);
        menu = SignedInUser.follow(home.get(), SpaceWarMainActivity.class);
        Screens.tap(menu.get().findViewById(R.id.buttonScore));
        ScoresOfSpaceWar scores = SignedInUser.follow(menu.get(), ScoresOfSpaceWar.class).get();
        assertEquals(score, ((TextView) scores.findViewById(R.id.textView)).getText().toString());
    }

    // ---- Web games ----

    @Test
    public void moreGamesOpensTheWebPageWithTheUsersId() throws Exception {
        clickInGamesTab(R.id.moreGames);
        ActivityController<WebViewActivity> page = SignedInUser.follow(home.get(), WebViewActivity.class);
        WebView web = page.get().findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("web.gamesportal.example", Uri.parse(url).getHost());

        // id = Base64 of the encrypted id: AES/CBC with the app's key as key and IV over Base64(id)
        String param = url.substring(url.indexOf("?id=") + 4);
        String encrypted = new String(Base64.decode(param, Base64.DEFAULT), StandardCharsets.UTF_8);
        byte[] key = System.getenv("SELMEREN_KEY").getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
        String id = new String(Base64.decode(new String(plain, StandardCharsets.UTF_8), Base64.DEFAULT), StandardCharsets.UTF_8);
        assertEquals(String.valueOf(user.id()), id);
    }
}
