/*
 * Runs a scrolling space game on a SurfaceView. The thread started by resume() repeats update(),
 * draw() and a short sleep while playing stays true. update() moves the player, 120 stars, the
 * enemy array and one friend sprite at the player's speed, and counts enemies that get past the
 * player. The game ends after 30 misses or when the player touches the friend, and the best score
 * is then stored in shared preferences under "Score1". Touches on the UI thread set boosting and
 * the player's height, and a tap after game over restarts SpaceWarActivity. pause() stops the loop
 * and joins the thread.
 */
package com.app.selmeren.spacewar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.app.selmeren.R;

import java.util.ArrayList;

public class GameView extends SurfaceView implements Runnable {

    private final Context context;
    /**
     * Always level + 1 and always equal to the length of enemies; every loop over enemies uses it
     * as the bound, so the two must change together.
     */
    private int enemyCount;

    private boolean isGameOver;
    private ArrayList<Star> starArrayList = new ArrayList<>();
    private Player savior;
    private Enemy[] enemies;

    /**
     * Explosion sprite. Each update parks it off-screen at (-screenX, -screenY) and moves it to a
     * collision point only when a hit happens, so it shows for the frame of that hit.
     */
    private Boom boom;

    private Friend friend;
    private Thread gamethread = null;

    private SurfaceHolder surfaceHolder;
    private Paint paint;
    /**
     * Written by the UI thread in pause and resume and by the game thread on game over, and read
     * by the loop in run; volatile makes each write visible to the other thread.
     */
    volatile boolean playing;
    int screenX;
    int screenY;
    private int score;
    private int level;
    int countMisses;

    SharedPreferences sharedPreferences;
    /**
     * Single slot holding the best stored score, loaded in the constructor and raised on game
     * over.
     */
    int[] highScore = new int[1];

    private Canvas canvas;
    /**
     * One flag shared by all enemies: it is set when any enemy's x equals screenX exactly, and
     * cleared only when a miss is counted.
     */
    boolean flag;

    public GameView(Context context, int screenX, int screenY) {
        super(context);
        this.context = context;
        this.savior = new Player(context, screenX, screenY);
        this.surfaceHolder = getHolder();
        this.paint = new Paint();
        for (int i = 0; i < 120; i++) {
            starArrayList.add(new Star(screenX, screenY));
        }
        this.score = 0;
        this.level = 1;
        // Level 1 starts with 2 enemies.
        enemyCount = level + 1;

        this.enemies = new Enemy[enemyCount];
        for (int i = 0; i < enemyCount; i++) {
            enemies[i] = new Enemy(context, screenX, screenY);
        }

        this.boom = new Boom(context);

        friend = new Friend(context, screenX, screenY);

        this.screenX = screenX;
        this.screenY = screenY;
        countMisses = 0;
        isGameOver = false;

        SharedPreferences sp = context.getSharedPreferences("SPACE_WAR_SCORE_DATA", Context.MODE_PRIVATE);
        sharedPreferences = sp;

        // With no saved key this reads 0, so any positive score in the first game becomes the new
        // best.
        highScore[0] = sharedPreferences.getInt("Score1", 0);
    }

    public void run() {
        while (playing) {
            synchronized (surfaceHolder) {
                update();
                draw();
                // Screens wider than 1280 and taller than 768 sleep 15 ms per frame and others
                // sleep 35 ms. Sprites move a fixed step per frame, so play runs faster on the
                // larger screens.
                if (screenX > 1280 && screenY > 768) {
                    controls();
                } else {
                    control();
                }
            }
        }
    }

    public void update() {
        // The score counts frames, one point per update, so 1000 frames reach the first level
        // change.
        score++;

        savior.update();

        // Parking the explosion here hides the previous hit unless a new one occurs later in this
        // update.
        boom.setX(-screenX);
        boom.setY(-screenY);

        for (Star star : starArrayList) {
            star.update(savior.getSpeed());
        }

        for (int i = 0; i < enemyCount; i++) {
            if (enemies[i].getX() == screenX) {
                flag = true;
            }

            enemies[i].update(savior.getSpeed());

            // On a hit the enemy is moved to -2 * screenX, far off the left edge, and no miss is
            // counted for it.
            if (Rect.intersects(savior.getDetectCollision(), enemies[i].getDetectCollision())) {
                boom.setX(enemies[i].getX());
                boom.setY(enemies[i].getY());
                enemies[i].setX(-(screenX * 2));
            } else {
                if (flag) {
                    // A miss counts once the player's centre is at least one player bitmap width
                    // to the right of the enemy's centre. For example, with a width of 100 and an
                    // enemy centre at 300, the miss counts when the player's centre reaches 400.
                    if (savior.getDetectCollision().exactCenterX() >= enemies[i].getDetectCollision()
                            .exactCenterX() + savior.getBitmap().getWidth()) {
                        countMisses++;
                        flag = false;
                        // Exactly the thirtieth miss stops the loop. The flag resets after each
                        // miss, so each missed enemy adds one.
                        if (countMisses == 30) {
                            playing = false;
                            isGameOver = true;

                            // The stored value is written back even when the current score did not
                            // beat it; apply saves asynchronously.
                            if (highScore[0] < score) {
                                highScore[0] = score;
                            }
                            SharedPreferences.Editor e = sharedPreferences.edit();
                            e.putInt("Score1", highScore[0]);
                            e.apply();
                        }
                    }
                }

                // An enemy that hits the friend moves the friend off-screen, so the friend cannot
                // also hit the player in that frame.
                if (Rect.intersects(friend.getDetectCollision(), enemies[i].getDetectCollision())) {
                    friend.setX(-(screenX * 2));
                }
            }
        }
        friend.update(savior.getSpeed());

        // Touching the friend ends the game at once, whatever the miss count.
        if (Rect.intersects(savior.getDetectCollision(), friend.getDetectCollision())) {
            boom.setX(friend.getX());
            boom.setY(friend.getY());
            playing = false;
            isGameOver = true;
            friend.setX(-(screenX * 2));
            if (highScore[0] < score) {
                highScore[0] = score;
            }
            SharedPreferences.Editor ed = sharedPreferences.edit();
            ed.putInt("Score1", highScore[0]);
            ed.apply();
        }
        // Because the score rises by exactly one per frame, each case runs once: at 1000, 2000,
        // 3000, 4000 and 5000 the level rises and the array is rebuilt with level + 1 new enemies,
        // which drops the current enemies. After 5000 the game stays at level 6 with 7 enemies.
        switch (score) {
            case 1000:
                level++;
                enemyCount = level + 1;
                enemies = new Enemy[enemyCount];
                for (int i = 0; i < enemyCount; i++) {
                    enemies[i] = new Enemy(context, screenX, screenY);
                }
                break;
            case 2000:
                level++;
                enemyCount = level + 1;
                enemies = new Enemy[enemyCount];
                for (int i = 0; i < enemyCount; i++) {
                    enemies[i] = new Enemy(context, screenX, screenY);
                }
                break;
            case 3000:
                level++;
                enemyCount = level + 1;
                enemies = new Enemy[enemyCount];
                for (int i = 0; i < enemyCount; i++) {
                    enemies[i] = new Enemy(context, screenX, screenY);
                }
                break;
            case 4000:
                level++;
                enemyCount = level + 1;
                enemies = new Enemy[enemyCount];
                for (int i = 0; i < enemyCount; i++) {
                    enemies[i] = new Enemy(context, screenX, screenY);
                }
                break;
            case 5000:
                level++;
                enemyCount = level + 1;
                enemies = new Enemy[enemyCount];
                for (int i = 0; i < enemyCount; i++) {
                    enemies[i] = new Enemy(context, screenX, screenY);
                }
                break;
        }
    }

    public void control() {
        try {
            // An interrupt only prints the trace, and the loop goes on to the next frame.
            gamethread.sleep(35);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void controls() {
        try {
            gamethread.sleep(15);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * After game over this starts SpaceWarActivity with CLEAR_TOP first. It then clears playing
     * and blocks the caller until the game thread's current frame ends.
     */
    public void pause() {
        if(isGameOver) {
            getContext().startActivity(new Intent(getContext(), SpaceWarActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        playing = false;
        try {
            gamethread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void resume() {
        playing = true;
        // A new Thread is made on each resume because a finished Thread cannot be started again.
        gamethread = new Thread(this);
        gamethread.start();
    }

    public void draw() {
        // When the surface is not valid the frame is not drawn, but update has already advanced
        // the state.
        if (surfaceHolder.getSurface().isValid()) {
            canvas = surfaceHolder.lockCanvas();
            canvas.drawColor(Color.BLACK);
            for (Star star : starArrayList) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(20);
                paint.setStrokeWidth(star.getWidthOfStar());
                canvas.drawPoint(star.getX(), star.getY(), paint);
            }
            canvas.drawBitmap(savior.getBitmap(), savior.getX(), savior.getY(), null);
            for (int i = 0; i < enemyCount; i++) {

                canvas.drawBitmap(enemies[i].getBitmap(), enemies[i].getX(), enemies[i].getY(), null);
            }
            canvas.drawBitmap(boom.getBitmap(), boom.getX(), boom.getY(), null);
            canvas.drawBitmap(friend.getBitmap(), friend.getX(), friend.getY(), null);

            paint.setAntiAlias(true);
            // The HUD text size comes from a dimension resource, so it scales with screen density.
            int size = this.getResources().getDimensionPixelSize(R.dimen.myFontSize);
            paint.setTextSize(size);

            paint.setColor(Color.WHITE);
            canvas.drawText("Score : " + score, 20, 50, paint);
            paint.setColor(Color.RED);
            // The level label is placed one player bitmap width from the right edge.
            canvas.drawText("Level : " + level, screenX - savior.getBitmap().getWidth(), 50, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText("Missed Enemies : " + countMisses, screenX / 3, 50, paint);

            if (isGameOver) {
                paint.setColor(Color.WHITE);
                int textSize = this.getResources().getDimensionPixelSize(R.dimen.textSize);
                paint.setTextSize(textSize);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                paint.setShadowLayer(10, 2, 2, Color.BLACK);
                paint.setTextAlign(Paint.Align.CENTER);
                // ascent is negative, so subtracting half of descent + ascent moves the baseline
                // down by half the text height, which centres "Game Over" on the line at one third
                // of the height. For a height of 900 the text is centred at y 300.
                int yPos = (int) ((canvas.getHeight() / 3) - ((paint.descent() + paint.ascent()) / 2));
                canvas.drawText("Game Over", canvas.getWidth() / 2, yPos, paint);
                paint.setColor(Color.CYAN);
                int space = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
                canvas.drawText("Try Again", canvas.getWidth() / 2, space, paint);
            }

            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // ACTION_MASK removes the pointer index bits, so these cases also match for a touch with
        // more than one finger.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savior.setBoosting();
                break;
            case MotionEvent.ACTION_UP:
                savior.stopBoosting();
                break;
            case MotionEvent.ACTION_MOVE:
                // The player's top follows the finger's y while dragging.
                savior.setY((int) (motionEvent.getY()));
        }
        if (isGameOver) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                getContext().startActivity(new Intent(getContext(), SpaceWarActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
        invalidate();
        // Returning true consumes the gesture, so the view goes on getting the MOVE and UP events
        // after DOWN.
        return true;
    }
}
