/*
 * Runs a grid-based snake game on a SurfaceView, driven by its own loop thread. The constructor
 * sizes a 23-column grid from the screen width, loads the stored best score and calls startGame.
 * resume then starts a thread whose run loop, at most four times a second, calls updateGame (eat,
 * move, collision) and then drawGame. The outer ring of cells is wall except for portal gaps in
 * the middle of each side, which detectDeath turns into wrap-around. Segments live in two parallel
 * coordinate arrays that moveSnake shifts each frame; taps rotate the heading clockwise or, once a
 * round has ended, restart the activity.
 */
package com.app.selmeren.snakegame;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.app.selmeren.R;

import java.util.Random;

public class SnakeView extends SurfaceView implements Runnable {


    private Context context;
    /**
     * Frame rate of the logic loop; with MILLIS_IN_A_SECOND it gives a 1000 / 4 = 250 ms gap
     * between updates, so the snake moves one cell every quarter second.
     */
    private final long FPS = 4;
    private final long MILLIS_IN_A_SECOND = 1000;
    /**
     * Wall-clock time in milliseconds at or after which the next update and draw are due; written
     * by startGame and checkForUpdate.
     */
    private long m_NextFrameTime;
    /**
     * Headings the snake can move in; the order UP, RIGHT, DOWN, LEFT is the clockwise order that
     * each tap in onTouchEvent steps through.
     */
    public enum Direction {UP, RIGHT, DOWN, LEFT}
    //initial snake direction
    private Direction snakeDirection = Direction.RIGHT;
    //using canvas rather than sprite
    private Canvas canvas;
    private Bitmap background;
    private Rect rect;
    private int screenWidth;
    private int screenHeight;
    //screen width split into 23 blocks
    private final int numOfBlockInWidth = 23;
    /**
     * Rows in the grid, derived in the constructor from the screen height and the square block
     * size; the last row, numOfBlockInHeight - 1, is the bottom wall.
     */
    private int numOfBlockInHeight;
    //this number is used to correct the width of the snake / mouse
    private int blockSize;
    /**
     * Result of the latest detectDeath call, reset to false at the start of each check.
     */
    boolean dead;
    //snake arrays
    private int []snakeX;
    private int []snakeY;
    //variable to track and save the length of the snake
    private int m_SnakeLength;
    /**
     * Capacity of the segment arrays; when the snake length reaches this value, moveSnake ends the
     * round as won.
     */
    int maxLength;
    private int mouseX;
    private int mouseY;
    /**
     * Best score, loaded from preferences at construction and rewritten by eatMouse whenever the
     * current score passes it.
     */
    int [] highScore = new int[1];
    SharedPreferences sharedPreferences;
    //game over or not
    private boolean isGameOver;
    //game scores
    private int m_Score;
    /**
     * Loop thread, created anew by every resume and joined by pause.
     */
    private Thread m_Thread = null;
    //to drive the game
    private volatile boolean PlayingStatus;
    private SurfaceHolder holder;
    //what to draw with
    private Paint m_Paint;
    /**
     * Set when the snake reaches maxLength segments; like isGameOver it stops the loop, shows an
     * end message and makes the next tap or resume restart the activity.
     */
    private boolean isGameBeaten;



    /**
     * x and y are the drawable width and height in pixels. Example: x = 1080 gives blockSize 1080
     * / 23 = 46, and y = 1920 then gives 1920 / 46 = 41 rows; integer division leaves a strip of
     * pixels on the right and bottom that the 1058 by 1886 grid does not cover.
     */
    public SnakeView(Context context, int x, int y) {
        super(context);
        this.context = context;
        this.screenWidth = x;
        this.screenHeight = y;
        //snake can grow up to 600 parts
        maxLength = 600;
        //this number is used to correct the width of the snake / mouse
        blockSize = screenWidth / numOfBlockInWidth;
        //how many block in height as in width
        numOfBlockInHeight = screenHeight / blockSize;
        // Holder used by drawGame to check, lock and post the surface.
        holder = getHolder();
        //what to draw with
        m_Paint = new Paint();
        //array for snake
        snakeX = new int[maxLength];
        snakeY = new int[maxLength];

        //game over or not
        isGameOver = false;
        isGameBeaten = false;

        //game score
        m_Score = 0;

        dead = false;

        // Private preference file that keeps the best score across launches under the key Score1,
        // with 0 on first run.
        sharedPreferences = context.getSharedPreferences("SNAKE_GAME_SCORES", Context.MODE_PRIVATE);
        highScore[0] = this.sharedPreferences.getInt("Score1",0);
        //load the background
        background = BitmapFactory.decodeResource(getResources(),R.drawable.snaketile);

        //rect to draw background
        rect = new Rect(0,0,blockSize * numOfBlockInWidth, blockSize * numOfBlockInHeight);
        // Places the snake and mouse now; the loop thread itself only starts when resume is
        // called.
        startGame();

    }

    //method to perform action on call
    @Override
    public void run() {
        // Spins continuously, but checkForUpdate lets an update and draw through only when the
        // frame is due; the loop ends after the iteration in which updateGame clears
        // PlayingStatus, so the final frame with the end message is still drawn.
        while (PlayingStatus) {


            //helper method to call update and draw method
            if (checkForUpdate()) {
                updateGame();
                drawGame();
            }
        }
    }


    //method to check for updates
    public boolean checkForUpdate() {

        // The next due time is set from the current clock, not from the old due time, so a late
        // check delays later frames instead of running extra ones to catch up.
        if(m_NextFrameTime <= System.currentTimeMillis()){

            //Update Frame NextFrameTime
            m_NextFrameTime = System.currentTimeMillis()+ MILLIS_IN_A_SECOND / FPS;

            return true;
        }

        return false;

    }

    //method to terminate thread
    public void pause() {
        // Clearing the flag lets run leave its loop, so the join below returns once the current
        // iteration finishes.
        PlayingStatus = false;
        try {
            //waits for the game thread to finish
            m_Thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    //method to create and start new thread
    public void resume() {
        // If the game has ended, the activity is restarted instead of resuming the finished round.
        // No new loop thread is started for the finished round.
        if(isGameOver || isGameBeaten) {
            getContext().startActivity(new Intent(getContext(), SnakeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            return;
        }
        // Each resume creates a fresh Thread because a Java thread that has finished cannot be
        // started again.
        PlayingStatus = true;//game play run
        m_Thread = new Thread(this);
        m_Thread.start();
    }


    /**
     * Resets the snake to a single head segment in the grid centre, places a mouse, zeroes the
     * score and makes the first frame due at once; the heading and the end flags keep their
     * values.
     */
    public void startGame(){
        PlayingStatus=true;
        //counter for snake length
        m_SnakeLength=1;
        //initial position of snake
        snakeX[0]= numOfBlockInWidth/2;
        // Example: with 23 columns and 41 rows the head starts at column 11, row 20.
        snakeY[0]= numOfBlockInHeight /2;
        //generating mouse at random
        spawnMouse();
        //reset score
        m_Score=0;
        //setup next frame time
        m_NextFrameTime= System.currentTimeMillis();
    }

    //to spawn mouse
    public void spawnMouse(){
        //create new instance to get random positions
        Random random = new Random();
        // nextInt(numOfBlockInWidth - 2) yields 0 to 20 for 23 columns, and adding 1 gives 1 to
        // 21, the columns inside the side walls; the row is chosen the same way between the top
        // and bottom walls.
        mouseX = random.nextInt(numOfBlockInWidth - 2) + 1;
        mouseY = random.nextInt(numOfBlockInHeight - 2) + 1;
    }

    /**
     * Grows the snake by one; the new segment appears on the next moveSnake, which shifts one more
     * slot and so keeps the old tail position. Every meal also raises the score and saves the best
     * score with apply, which writes to disk asynchronously.
     */
    private void eatMouse() {
        m_SnakeLength ++;
        spawnMouse();
        m_Score = m_Score + 1;
        if (highScore[0] < m_Score) {
            highScore[0] = m_Score;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Score1", highScore[0]);
        editor.apply();
    }
    //method to move the snake
    private void moveSnake(){
        //shift every body segment into the place of the one ahead of it
        for(int i= m_SnakeLength; i>0; i--){
            // Normal case: each segment takes the old position of the one ahead, working from the
            // tail forward so no position is overwritten before it is copied. Example: length 3
            // copies index 2 into 3, 1 into 2, then 0 into 1, and the head then moves below.
            if(i < maxLength) {
                snakeX[i] = snakeX[i - 1];
                snakeY[i] = snakeY[i - 1];
            }else {
                // Reached only for i at or above maxLength, which happens on the first iteration
                // once the length has reached it. The heading is adjusted by the mouse position:
                // in each inner corner cell (index 1 or the second-to-last on each axis) the two
                // headings pointing into the adjacent walls are turned along the open side.
                if(mouseX == 1){
                    if(mouseY == 1){
                        switch (snakeDirection) {
                            case UP:
                                snakeDirection = Direction.RIGHT;
                                break;
                            case LEFT:
                                snakeDirection = Direction.DOWN;
                                break;
                        }
                    }else{
                        if(mouseY == numOfBlockInHeight - 2) {
                            switch (snakeDirection) {
                                case LEFT:
                                    snakeDirection = Direction.UP;
                                    break;
                                case DOWN:
                                    snakeDirection = Direction.RIGHT;
                                    break;
                            }

                        }
                    }
                }else{
                    if(mouseX == numOfBlockInWidth - 2){
                        if(mouseY == 1) {
                            switch (snakeDirection) {
                                case UP:
                                    snakeDirection = Direction.LEFT;
                                    break;
                                case RIGHT:
                                    snakeDirection = Direction.DOWN;
                                    break;
                            }
                        }else{
                            if(mouseY == numOfBlockInHeight - 2){
                                switch (snakeDirection) {
                                    case DOWN:
                                        snakeDirection = Direction.LEFT;
                                        break;
                                    case RIGHT:
                                        snakeDirection = Direction.UP;
                                        break;
                                }
                            }
                        }
                    }
                }
                // Mouse on the top or bottom inner row away from the corners: at the top, LEFT and
                // RIGHT become DOWN and UP becomes RIGHT; at the bottom, LEFT and RIGHT become UP
                // and DOWN becomes RIGHT.
                if(mouseX > 1 && mouseX < numOfBlockInWidth - 2){
                    if(mouseY == 1){
                        switch (snakeDirection) {
                            case LEFT:
                                snakeDirection = Direction.DOWN;
                                break;
                            case UP:
                                snakeDirection = Direction.RIGHT;
                                break;
                            case RIGHT:
                                snakeDirection = Direction.DOWN;
                                break;
                        }
                    }else{
                        if(mouseY == numOfBlockInHeight - 2){
                            switch (snakeDirection) {
                                case LEFT:
                                    snakeDirection = Direction.UP;
                                    break;
                                case DOWN:
                                    snakeDirection = Direction.RIGHT;
                                    break;
                                case RIGHT:
                                    snakeDirection = Direction.UP;
                                    break;
                            }

                        }
                    }
                }
                // Mouse on the left or right inner column away from the corners: at the left, LEFT
                // becomes DOWN and UP and DOWN become RIGHT; at the right, RIGHT becomes DOWN and
                // UP and DOWN become LEFT.
                if(mouseY > 1 && mouseY < numOfBlockInHeight - 2){
                    if(mouseX == 1){
                        switch (snakeDirection) {
                            case LEFT:
                                snakeDirection = Direction.DOWN;
                                break;
                            case DOWN:
                                snakeDirection = Direction.RIGHT;
                                break;
                            case UP:
                                snakeDirection = Direction.RIGHT;
                                break;
                        }

                    }else{
                        if(mouseX == numOfBlockInWidth - 2){
                            switch (snakeDirection) {
                                case RIGHT:
                                    snakeDirection = Direction.DOWN;
                                    break;
                                case UP:
                                    snakeDirection = Direction.LEFT;
                                    break;
                                case DOWN:
                                    snakeDirection = Direction.LEFT;
                                    break;
                            }

                        }
                    }
                }
                // Whatever the heading, reaching maxLength stops the loop and marks the round won;
                // the head still moves one step below, and drawGame shows the win message on that
                // last frame.
                PlayingStatus = false;
                isGameBeaten = true;
            }
        }

        // Only the head moves here; row 0 is the top, so UP decrements y.
        switch (snakeDirection){
            case UP:
                snakeY[0]--;
                break;
            case DOWN:
                snakeY[0]++;
                break;
            case LEFT:
                snakeX[0]--;
                break;
            case RIGHT:
                snakeX[0]++;
                break;
        }
    }
    //Check to see if the snake has been in a death location
    private boolean detectDeath() {
        // Has the snake died?
        dead = false;

        // Side portals are the two middle rows, h / 2 and h / 2 + 1 (20 and 21 for 41 rows). A
        // head entering the right wall column in one of them reappears at column 1, one entering
        // column 0 reappears at column w - 2; any other wall cell is fatal.
        if (snakeX[0] == numOfBlockInWidth - 1){
            if (snakeY[0] == numOfBlockInHeight / 2 || snakeY[0] == numOfBlockInHeight / 2 + 1){
                snakeX[0] = 1;
            } else {
                dead = true;
            }}
        else if (snakeX[0] == 0 ){
            if (snakeY[0] == numOfBlockInHeight / 2 || snakeY[0] == numOfBlockInHeight / 2 + 1){
                snakeX[0] = numOfBlockInWidth - 2;
            } else {
                dead = true;}}

        // Top and bottom portals are three columns wide, w / 2 - 1 to w / 2 + 1 (10, 11, 12 for 23
        // columns), matching the gaps drawn in drawGame; passing through puts the head on the
        // first or last inner row. This runs after the side check, so an already wrapped x is the
        // one tested.
        if (snakeY[0] == numOfBlockInHeight -1){
            if (snakeX[0] == numOfBlockInWidth / 2 || snakeX[0] == numOfBlockInWidth / 2 + 1 || snakeX[0] == numOfBlockInWidth / 2 - 1){
                snakeY[0] = 1;
            } else {
                dead = true;}}
        else if (snakeY[0] == 0) {
            if (snakeX[0] == numOfBlockInWidth / 2 || snakeX[0] == numOfBlockInWidth / 2 + 1 || snakeX[0] == numOfBlockInWidth / 2 - 1){
                snakeY[0] = numOfBlockInHeight - 2;
            } else {
                dead = true;}}

        //Check if the head has hit any part of the body
        for (int i = m_SnakeLength - 1; i > 0; i--) {
            // Have any of the sections collided with the head?
            if (i >= 4 && (snakeX[0] == snakeX[i]) && (snakeY[0] == snakeY[i])) {
                // Segments 1 to 3 are never compared, so only segments from index 4 on can kill
                // the head; the position checked is the head after any portal wrap.
                dead = true;
            }
        }
        return dead;
    }


    //controlling the game
    public void updateGame(){
        // The eat test runs before moving, so it catches a head that landed on the mouse in the
        // previous frame, and the growth takes effect in this frame's move.
        if(snakeX[0]== mouseX && snakeY[0]==mouseY){
            eatMouse();
        }
        // Death is tested after the move, so portal wrapping and collisions apply to the new head
        // cell.
        moveSnake();
        //end the game on death
        if(detectDeath()){
            PlayingStatus = false;
            isGameOver = true;
        }
 }





    //drawing the game
    public void drawGame(){
        // Skips drawing while no surface exists, for example before it is created or after it is
        // destroyed.
        if(holder.getSurface().isValid()){//to see if there is a valid surface to draw on
            canvas = holder.lockCanvas();
            //to use the background
            canvas.drawBitmap(background, null, rect, null);

            //to draw the top and bottom walls
            for (int i=0;i<numOfBlockInWidth;i++){
                // Wall cells along the top and bottom rows, leaving out the three middle columns
                // that form the portals; each bitmap is decoded from resources again on every
                // frame.
                if (i != numOfBlockInWidth / 2 && i != numOfBlockInWidth / 2 + 1 && i != numOfBlockInWidth / 2 - 1){
                    canvas.drawBitmap(BitmapFactory.decodeResource(getContext().getResources(),R.drawable.wall6), blockSize * i, 0, null);
                    canvas.drawBitmap(BitmapFactory.decodeResource(getContext().getResources(),R.drawable.wall6), blockSize * i, numOfBlockInHeight * blockSize - blockSize, null);}
            }
            //to draw the left and right walls
            for (int i=0;i<numOfBlockInHeight;i++){
                // Left and right walls leave out rows h / 2 and h / 2 + 1, the rows detectDeath
                // treats as side portals; numOfBlockInWidth * blockSize - blockSize is the left
                // edge of the last column.
                if (i != numOfBlockInHeight / 2 && i != numOfBlockInHeight / 2 + 1){
                    canvas.drawBitmap(BitmapFactory.decodeResource(getContext().getResources(),R.drawable.wall6), 0, blockSize * i, null);
                    canvas.drawBitmap(BitmapFactory.decodeResource(getContext().getResources(),R.drawable.wall6), numOfBlockInWidth * blockSize - blockSize, blockSize * i, null);}
            }
            //to draw the top and bottom portals
            for (int i=0;i<numOfBlockInWidth;i++){
                // Portal sprites fill exactly the gaps the two wall loops above leave open.
                if (i == numOfBlockInWidth / 2 || i == numOfBlockInWidth / 2 + 1 || i == numOfBlockInWidth / 2 - 1){
                    canvas.drawBitmap(BitmapFactory.decodeResource(getContext().getResources(),R.drawable.portal3), blockSize * i, 0, null);
                    canvas.drawBitmap(BitmapFactory.decodeResource(getContext().getResources(),R.drawable.portal3), blockSize * i, numOfBlockInHeight * blockSize - blockSize, null);}
            }
            //to draw the left and right portals
            for (int i=0;i<numOfBlockInHeight;i++){
                if (i == numOfBlockInHeight / 2 || i == numOfBlockInHeight / 2 + 1){
                    canvas.drawBitmap(BitmapFactory.decodeResource(getContext().getResources(),R.drawable.portal3), 0, blockSize * i, null);
                    canvas.drawBitmap(BitmapFactory.decodeResource(getContext().getResources(),R.drawable.portal3), numOfBlockInWidth * blockSize - blockSize, blockSize * i, null);

                }
            }
            //draw mouse
            canvas.drawBitmap(BitmapFactory.decodeResource(getContext().getResources(),R.drawable.mouse2), blockSize * mouseX, blockSize * mouseY, null);
            //draw snake head
            switch (snakeDirection){
                // Head sprite follows the current heading.
                case UP:
                    canvas.drawBitmap(BitmapFactory.decodeResource(getContext().getResources(),R.drawable.snakeup4), blockSize * snakeX[0], blockSize * snakeY[0], null);
                    break;
                case LEFT:
                    canvas.drawBitmap(BitmapFactory.decodeResource(getContext().getResources(),R.drawable.snakeleft4), blockSize * snakeX[0], blockSize * snakeY[0], null);
                    break;
                case DOWN:
                    canvas.drawBitmap(BitmapFactory.decodeResource(getContext().getResources(),R.drawable.snakedown4), blockSize * snakeX[0], blockSize * snakeY[0], null);
                    break;
                case RIGHT:
                    canvas.drawBitmap(BitmapFactory.decodeResource(getContext().getResources(),R.drawable.snakeright4), blockSize * snakeX[0], blockSize * snakeY[0], null);
                    break;
            }
            //draw snake existing bodies left after head
            for (int i = 1;i < m_SnakeLength;i++){
                // Every body segment uses the sprite for the head's current heading, not the
                // direction that segment itself last moved.
                switch (snakeDirection){
                    case UP:
                        canvas.drawBitmap(BitmapFactory.decodeResource(getContext().getResources(),R.drawable.bodyup6), blockSize * snakeX[i], blockSize * snakeY[i], null);
                        break;
                    case LEFT:
                        canvas.drawBitmap(BitmapFactory.decodeResource(getContext().getResources(),R.drawable.bodyleft6), blockSize * snakeX[i], blockSize * snakeY[i], null);
                        break;
                    case DOWN:
                        canvas.drawBitmap(BitmapFactory.decodeResource(getContext().getResources(),R.drawable.bodydown6), blockSize * snakeX[i], blockSize * snakeY[i], null);
                        break;
                    case RIGHT:
                        canvas.drawBitmap(BitmapFactory.decodeResource(getContext().getResources(),R.drawable.bodyright6), blockSize * snakeX[i], blockSize * snakeY[i], null);
                        break;
                }
            }

            // Retrieve text size from dimens and convert to integer
            int textSize = getResources().getDimensionPixelSize(R.dimen.myFontSize);
            //to show the score on the the screen
            m_Paint.setColor(Color.WHITE);
            m_Paint.setStyle(Paint.Style.FILL_AND_STROKE);
            m_Paint.setShadowLayer(7, 2, 2, 0xff444444);
            m_Paint.setAntiAlias(true);
            m_Paint.setTextSize(textSize);
            m_Paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
            // Score is drawn one block in from the top-left corner, inside the walls; the baseline
            // is offset by the text size so the glyphs sit below the top wall.
            canvas.drawText("Score :" + m_Score, blockSize + 5, textSize + blockSize, m_Paint);
            //to display the game over header
            if(isGameOver){
                // Retrieve text size from dimens and convert to integer
                textSize = getResources().getDimensionPixelSize(R.dimen.textSize);
                m_Paint.setColor(Color.RED);
                m_Paint.setTextSize(textSize);
                m_Paint.setTextAlign(Paint.Align.CENTER);
                //counts for the text center
                int yPos= (int)((canvas.getHeight()/3)-((m_Paint.descent()+m_Paint.ascent())/2));
                // yPos subtracts half of descent plus ascent (ascent is negative) from a third of
                // the height, which puts the text's vertical middle on that line.
                canvas.drawText("Game Over",canvas.getWidth()/2,yPos,m_Paint);

                m_Paint.setColor(Color.CYAN);
                yPos= (int)(canvas.getHeight()/2-((m_Paint.descent()+m_Paint.ascent())/2));
                canvas.drawText("Try Again",canvas.getWidth()/2,yPos,m_Paint);
            }

            if(isGameBeaten){
                // Retrieve text size from dimens and convert to integer
                textSize = getResources().getDimensionPixelSize(R.dimen.textSize);
                m_Paint.setColor(Color.CYAN);
                m_Paint.setTextSize(textSize);
                int yPos= (int)(canvas.getHeight()/2-((m_Paint.descent()+m_Paint.ascent())/2));
                // x is a third of the canvas width; the vertical centring works as for the game
                // over lines.
                canvas.drawText("You Won!",canvas.getWidth() /3,yPos,m_Paint);
            }
            // Posting the canvas releases the lock taken above and shows the frame.
            holder.unlockCanvasAndPost(canvas);
        }
    }

    //method to handle touch
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Any touch-down turns the snake a quarter turn clockwise; the loop thread reads the new
        // heading on its next move.
        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                switch (snakeDirection){
                    case UP:
                        snakeDirection=Direction.RIGHT;
                        break;
                    case LEFT:
                        snakeDirection=Direction.UP;
                        break;
                    case DOWN:
                        snakeDirection=Direction.LEFT;
                        break;
                    case RIGHT:
                        snakeDirection=Direction.DOWN;
                        break;
                }
                break;
        }
        // After a loss or win the same tap also restarts the activity; FLAG_ACTIVITY_CLEAR_TOP
        // brings an existing SnakeActivity to the top, clearing activities above it.
        if ((isGameOver || isGameBeaten) && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // restart the game after it has ended
            getContext().startActivity(new Intent(
                    getContext(), SnakeActivity.class).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        // Returning true claims the whole gesture, so its later events still arrive here.
        return true;
    }


}
