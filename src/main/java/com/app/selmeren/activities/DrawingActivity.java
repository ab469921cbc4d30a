/*
 * onCreate links the analytics tracker, the toolbar's clear and send labels, and the MyDrawView.
 * It turns on the view's drawing cache and seeds white background, black paint and stroke 10. The
 * icon buttons open color or stroke dialogs, and each dialog callback writes its choice to a field
 * and to the view, so the next dialog opens on the current value. Send reads the view's drawing
 * cache, and storeImage writes it to a file whose path becomes the result. onResume and onStop
 * report foreground and background changes through CommonUtils.
 */
package com.app.selmeren.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.app.selmeren.R;
import com.app.selmeren.custom.StrokeSelectorDialog;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.MyDrawView;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xdty.preference.colorpicker.ColorPickerDialog;
import org.xdty.preference.colorpicker.ColorPickerSwatch;

/**
 * Drawing screen: the user paints on a MyDrawView, changes the background, paint color and stroke
 * width, and can undo and redo. The picture goes back to the caller as a PNG path in the
 * "myDrawImg" extra, with RESULT_OK.
 */
public class DrawingActivity extends AppCompatActivity {

    MyDrawView paintView;
    DisplayMetrics metrics;
    RelativeLayout parent;

    ImageView main_fill_iv;
    ImageView main_color_iv;
    ImageView main_stroke_iv;
    ImageView main_undo_iv;
    ImageView main_redo_iv;
    MyDrawView myDrawView;
    /**
     * These three fields hold the current background, paint and stroke values. They are seeded in
     * initDrawingView, changed only by dialog callbacks, and passed back to the dialogs as their
     * preselected values.
     */
    private int mCurrentBackgroundColor;
    private int mCurrentColor;
    private int mCurrentStroke;
    /**
     * Upper bound handed to StrokeSelectorDialog; the starting stroke of 10 lies within it.
     */
    private static final int MAX_STROKE_WIDTH = 50;
    private Toolbar toolbar;
    private Context context;
    /**
     * The {@link Tracker} used to record screen views.
     */
    private Tracker mTracker;
    TextView toolbarClear;
    TextView toolbarSend;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawn);
        // All setup shares one try block. If any step throws, the listeners after it are never
        // attached and the error text goes to CommonUtils.setErrorMessage.
        try{
            context = this;

            /**
             * Initialize the Tracker for analytics
             */
            mTracker = CommonUtils.obtainTrackerObject(context);

            toolbar = (Toolbar)findViewById(R.id.toolbar);
            setUpToolbar(toolbar);

            paintView = (MyDrawView) findViewById(R.id.signImageParent);
            main_fill_iv = (ImageView) findViewById(R.id.main_fill_iv);
            main_color_iv = (ImageView) findViewById(R.id.main_color_iv);
            main_stroke_iv = (ImageView) findViewById(R.id.main_stroke_iv);
            main_undo_iv = (ImageView) findViewById(R.id.main_undo_iv);
            main_redo_iv = (ImageView) findViewById(R.id.main_redo_iv);

            // The drawing cache must be on before Send can read the painted view as a bitmap. The
            // getDrawingCache call below builds it now and discards the result.
            paintView.setDrawingCacheEnabled(true);

            this.initDrawingView();
            paintView.getDrawingCache();

            main_fill_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        startFillBackgroundDialog();
                    }catch(Exception e){
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }
                }
            });

            main_color_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        startColorPickerDialog();
                    }catch(Exception e){
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }
                }
            });

            main_stroke_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        startStrokeSelectorDialog();
                    }catch(Exception e){
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }
                }
            });

            main_undo_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        paintView.undo();
                    }catch(Exception e){
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }
                }
            });

            main_redo_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        paintView.redo();
                    }catch(Exception e){
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    private void startStrokeSelectorDialog() {
        // Opens on the current stroke with 50 as the maximum. A selection updates both
        // mCurrentStroke and the view, so the two stay in step.
        StrokeSelectorDialog dialog = StrokeSelectorDialog.newInstance(mCurrentStroke, MAX_STROKE_WIDTH);
        dialog.setOnStrokeSelectedListener(new StrokeSelectorDialog.OnStrokeSelectedListener() {
            @Override
            public void onStrokeSelected(int stroke) {
                mCurrentStroke = stroke;
                paintView.setPaintStrokeWidth(mCurrentStroke);
            }
        });
        dialog.show(getSupportFragmentManager(), "StrokeSelectorDialog");
    }

    private void startColorPickerDialog() {
        // Uses the palette array from resources and opens on mCurrentColor. The dialog is shown
        // through the framework fragment manager, not the support one used for the stroke dialog.
        ColorPickerDialog dialog = ColorPickerDialog.newInstance(R.string.color_picker_default_title,
                getResources().getIntArray(R.array.palette), mCurrentColor, 5, 2);

        dialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                mCurrentColor = color;
                paintView.setPaintColor(mCurrentColor);
            }
        });
        dialog.show(getFragmentManager(), "ColorPickerDialog");
    }

    /**
     * Sets the defaults for a new drawing: white background, black paint and stroke 10. Each value
     * is stored in a field and applied to paintView, so the fields match what is on screen.
     */
    private void initDrawingView() {
        mCurrentBackgroundColor = ContextCompat.getColor(this, android.R.color.white);
        mCurrentColor = ContextCompat.getColor(this, android.R.color.black);
        mCurrentStroke = 10;
        paintView.setBackgroundColor(mCurrentBackgroundColor);
        paintView.setPaintColor(mCurrentColor);
        paintView.setPaintStrokeWidth(mCurrentStroke);

    }

    /**
     * The action-bar title is hidden. Clear and send are text views inside the toolbar layout,
     * found through the toolbar, not through the activity.
     */
    private void setUpToolbar(Toolbar toolbar) {
        toolbarClear = (TextView) toolbar.findViewById(R.id.toolbarClear);
        toolbarSend = (TextView) toolbar.findViewById(R.id.toolbarSend);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbarClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearDrawing();
            }
        });

        toolbarSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // getDrawingCache can return null, for example before the view has a size.
                    // Then the tap does nothing, and a null path from storeImage likewise leaves
                    // the activity open with no result.
                    Bitmap b = paintView.getDrawingCache();
                    if(b != null){
                        String myDrawing = storeImage(b);
                        if (myDrawing == null) {
                            return;
                        }
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("myDrawImg",myDrawing);
                        // The result is set before finish, so the caller receives RESULT_OK
                        // together with the file path.
                        setResult(RESULT_OK,returnIntent);
                        finish();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }
        });
    }

    public void clearDrawing() {
        try{
            // Turning the cache off discards the cached bitmap, and turning it back on lets it be
            // rebuilt from the cleared canvas, so a later Send does not save the old strokes.
            paintView.setDrawingCacheEnabled(false);
            paintView.clearCanvas();
            paintView.setDrawingCacheEnabled(true);
        }catch(Exception e){
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Writes the bitmap as Image.png in the internal storage directory, replacing any earlier
     * drawing, and returns its path. PNG is lossless, so the quality 100 has no effect. On a file
     * error, null is returned in place of a path.
     */
    public String storeImage(Bitmap bitmap) {
        try {
            // The target folders are created first. The file name is fixed, so each Send
            // overwrites the previous drawing.
            CommonUtils.createSelmerenFoldersIfNotExist(this);
            String myImage = CommonUtils.getInternalStorageDirectory()+"/";
            String imgPath = myImage+"Image.png";

            FileOutputStream fOut = new FileOutputStream(imgPath);
            BufferedOutputStream bos = new BufferedOutputStream(fOut);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
            } finally {
                // Closing in finally releases the file even when compress or flush throws; that
                // IOException then reaches the catch below, which returns null.
                bos.close();
            }

            return imgPath;
        } catch (FileNotFoundException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
            return null;
        } catch (IOException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
            return null;
        }
    }

    /**
     * Works like the paint color picker but opens on the current background color, and its choice
     * changes only mCurrentBackgroundColor and the view's background.
     */
    private void startFillBackgroundDialog() {
        ColorPickerDialog dialog = ColorPickerDialog.newInstance(R.string.color_picker_default_title,
                getResources().getIntArray(R.array.palette), mCurrentBackgroundColor, 5, 2);

        dialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                mCurrentBackgroundColor = color;
                paintView.setBackgroundColor(mCurrentBackgroundColor);
            }
        });
        dialog.show(getFragmentManager(), "ColorPickerDialog");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try{
            // When the whole app has gone to the background, CommonUtils.closeAppapi is called;
            // any failure is only printed, so stopping is never interrupted.
            if ( CommonUtils.isAppIsInBackground(this) ) {
                CommonUtils.closeAppapi(this);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a screen view named by the class's simple name, "DrawingActivity", then calls
        // CommonUtils.openAppapi while the app is in the foreground.
        CommonUtils.sendDataToAnalytics(mTracker,context.getClass().getSimpleName());
        try{
            if ( !CommonUtils.isAppIsInBackground(this) ) {
                CommonUtils.openAppapi(this);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
