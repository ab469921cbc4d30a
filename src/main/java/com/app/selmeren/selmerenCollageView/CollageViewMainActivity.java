/*
 * Lets the user pick up to ten gallery images, decodes each one at a reduced size, and lays them
 * out in a collage view whose background color can be changed. A floating menu drives everything
 * through onClick. Picking launches an image picker, whose result comes back through
 * onActivityResult to gettingImages. That method sorts the decoded bitmaps into a selected list
 * and a skipped list by size, then hands them to createCollage and to the skipped-images dialog.
 * Saving captures the collage's drawing cache, watermarks it, writes a JPEG to external storage,
 * and can return the file path to the calling activity as its result.
 */
package com.app.selmeren.selmerenCollageView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.app.selmeren.R;
import com.app.selmeren.selmerenCollageView.collageviewlib.CollageView;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.MediaScannerUtils;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

public class CollageViewMainActivity extends Activity implements View.OnClickListener {
    /**
     * listBitmap collects bitmaps from the current pick that are wider or taller than 300 px, and
     * skippedBitmap collects the rest. The methods that consume them clear them, so each pick
     * starts from empty lists.
     */
    private List listBitmap, skippedBitmap;
    /**
     * Holds only the most recently decoded image; each loop pass in gettingImages overwrites it
     * after adding it to one of the lists.
     */
    private Bitmap bitmap;
    private CollageView collage;
    private RelativeLayout relativeLayout;
    private FloatingActionMenu menuitems;
    private FloatingActionButton selectpics, capture, clear, colorp;
    /**
     * Starting color for the color dialog; it is replaced each time the dialog is confirmed.
     */
    private int choosen = Color.RED;
    /**
     * The activity itself, used for the analytics tracker, folder creation, watermarking and the
     * screen name sent in onResume.
     */
    private Context context;
    private Tracker mTracker;

    /**
     * Chooses a decode downscale factor from bounds read without decoding pixels. Only images at
     * least 1280 wide and 768 tall get a factor above 1, and the first matching range wins. For
     * example, 1920x1080 has its width in 1280–2500, giving 2. For 3000x2000 the width misses the
     * first range and 2000 misses 768–1400, but 3000 falls in 2500–4100, giving 3. A 1000x2000
     * image stays at 1 because its width is under 1280.
     */
    public static int calculateInSampleSize(

            BitmapFactory.Options options) {
        int inSampleSize = 1;

        if (options.outWidth >= 1280 && options.outHeight >= 768) {
            if ((options.outWidth > 1280 && options.outWidth < 2500)
                    || (options.outHeight > 768 && options.outHeight < 1400))
                inSampleSize = 2;
            else if ((options.outWidth > 2500 && options.outWidth < 4100)
                    || (options.outHeight > 1400 && options.outHeight < 2200))
                inSampleSize = 3;
            else if (options.outWidth > 4100 || options.outHeight > 2200)
                inSampleSize = 4;
        }
        return inSampleSize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_view_main);
        context = CollageViewMainActivity.this;
        mTracker = CommonUtils.obtainTrackerObject(context);
        relativeLayout = (RelativeLayout) findViewById(R.id.rlayout);
        menuitems = (FloatingActionMenu) findViewById(R.id.menuitems);
        menuitems.getMenuIconView().setImageDrawable(VectorDrawableCompat
                .create(getResources(), R.drawable.ic_apps_black_24dp, null));
        capture = (FloatingActionButton) findViewById(R.id.capture);
        capture.setImageDrawable(VectorDrawableCompat
                .create(getResources(), R.drawable.ic_save_black_24dp, null));
        selectpics = (FloatingActionButton) findViewById(R.id.selectpics);
        selectpics.setImageDrawable(VectorDrawableCompat
                .create(getResources(), R.drawable.ic_photo_size_select_actual_black_24dp, null));
        clear = (FloatingActionButton) findViewById(R.id.cleararea);
        clear.setImageDrawable(VectorDrawableCompat
                .create(getResources(), R.drawable.ic_clear_all_black_24dp, null));
        colorp = (FloatingActionButton) findViewById(R.id.colorp);
        colorp.setImageDrawable(VectorDrawableCompat
                        .create(getResources(), R.drawable.ic_color_lens_black_24dp, null)
        );
        // clear replaces this view with a new instance, so later code must always reach the
        // collage through this field rather than a cached reference.
        collage = (CollageView) findViewById(R.id.collage);
        try {
            // Expands the menu at launch so the four actions are visible straight away.
            menuitems.open(true);
            listBitmap = new ArrayList<>(); // list for selection
            skippedBitmap = new ArrayList<>();/// List for the non-processed images
            selectpics.setOnClickListener(this);
            capture.setOnClickListener(this);
            clear.setOnClickListener(this);
            colorp.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectpics:
                try {
                    // The collage is capped at ten child views, so the picker limit is ten minus
                    // the current count. For example, seven children give a limit of 3. A count of
                    // zero falls to the default of ten.
                    if (collage.getChildCount() != 10) {
                        ImagePicker pick = ImagePicker.create(CollageViewMainActivity.this)
                                .showCamera(false)
                                .folderMode(true)
                                .toolbarFolderTitle("Choose Images")
                                .toolbarImageTitle("Tap to select")
                                .toolbarArrowColor(Color.WHITE);
                        switch (collage.getChildCount()) {
                            case 9:
                                pick.limit(1);
                                break;
                            case 8:
                                pick.limit(2);
                                break;
                            case 7:
                                pick.limit(3);
                                break;
                            case 6:
                                pick.limit(4);
                                break;
                            case 5:
                                pick.limit(5);
                                break;
                            case 4:
                                pick.limit(6);
                                break;
                            case 3:
                                pick.limit(7);
                                break;
                            case 2:
                                pick.limit(8);
                                break;
                            case 1:
                                pick.limit(9);
                                break;
                            default:
                                pick.limit(10);
                        }
                        // The picker result arrives later through onActivityResult, not here.
                        pick.start();
                        Toast.makeText(this, "Smaller Images are not allowed", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(this, "Delete Some Photos First", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
            case R.id.capture:
                try {
                    // Saving requires at least two images in the collage.
                    if (collage.getChildCount() >= 2)
                        takeScreenshot(collage);
                    else
                        Toast.makeText(this, "Select at least two \"IMAGES\" ", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }


                break;
            case R.id.cleararea:
                // Empties the container, including the collage inflated from the layout, and adds
                // a fresh CollageView that fills the parent. The new view gets no background
                // color, while choosen keeps the last pick, so the color dialog reopens at that
                // value.
                relativeLayout.removeAllViews();
                collage = new CollageView(CollageViewMainActivity.this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                collage.setLayoutParams(params);
                relativeLayout.addView(collage);
                break;
            case R.id.colorp:
                // OK applies the color to whichever collage is current and stores it in choosen.
                // Cancel leaves both unchanged.
                AmbilWarnaDialog dialog = new AmbilWarnaDialog(CollageViewMainActivity.this, choosen, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        collage.setBackgroundColor(color);
                        choosen = color;
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                });
                dialog.show();
                break;
        }
        // Collapses the menu after any of the four buttons is used, but only if it is open.
        if (v == capture || v == selectpics || v == clear || v == colorp) {
            if (menuitems.isOpened())
                menuitems.close(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results the image picker recognises as its own are processed.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            gettingImages(data);
        }
    }

    private void gettingImages(Intent data) {
        // The cast assumes the picker returns an ArrayList.
        ArrayList<Image> images = (ArrayList<Image>) ImagePicker.getImages(data);
        for (int i = 0; i < images.size(); i++) {
            // The path is wrapped in a file Uri and read back with getPath, so decodeFile receives
            // the plain file path.
            Uri uri = Uri.fromFile(new File(images.get(i).getPath()));
            BitmapFactory.Options opts = new BitmapFactory.Options(); //creating an options Objects to reduce image size and memory usage
            // Two-pass decode: the first pass only fills outWidth and outHeight, which
            // calculateInSampleSize needs before the real decode.
            opts.inJustDecodeBounds = true; // set if true it returns null on decoding. but still contains image info in outwdith and outheight fields
            BitmapFactory.decodeFile(uri.getPath(), opts); // at this step we get our dimensions
            // Size test on the original dimensions. 400x200 is wider than 300 and goes to the
            // collage, while 250x250 goes to the skipped list. Both branches decode the same way
            // and differ only in the target list and log tag.
            if ((opts.outWidth > 300 || opts.outHeight > 300)) {
                opts.inSampleSize = calculateInSampleSize(opts);
                opts.inJustDecodeBounds = false;
                this.bitmap = BitmapFactory.decodeFile(uri.getPath(), opts);
                listBitmap.add(bitmap);
                Log.v("Selected_Images_LOG", "Selected Image_size : " + "Width:" + opts.outWidth + " Height:" + opts.outHeight);
            } else {
                opts.inSampleSize = calculateInSampleSize(opts);
                opts.inJustDecodeBounds = false;
                this.bitmap = BitmapFactory.decodeFile(uri.getPath(), opts);
                skippedBitmap.add(bitmap);
                Log.v("Skipped_Images_LOG", "Skipped Image_size : " + "Width:" + opts.outWidth + " Height:" + opts.outHeight);
            }
        }
        Log.v("Selected_Images_List", "Selected Images : " + listBitmap.size());
        Log.v("Skipped_Images_List", "Skipped Images : " + skippedBitmap.size());
        // The collage is built before the skipped dialog is shown, so accepted images appear even
        // when some were rejected.
        createCollage(listBitmap);
        alertShowingSkippedBitmaps(skippedBitmap);
    }


    /**
     * Passes the accepted bitmaps to the collage, then clears the shared list so the next pick
     * does not add them again.
     */
    private void createCollage(List list) {
        collage.createCollageBitmaps(list);
        list.clear();
        Log.v("LOG_LIST_COUNT", "ListRes Count : " + list.size());
        Toast.makeText(this, "For Deletion : Double tap on Image.\nContinue By Moving it around.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing for an empty list. Otherwise it shows each skipped bitmap in an ImageView with
     * 5 px padding inside the dialog's skipped_images container.
     */
    private void alertShowingSkippedBitmaps(List list) {
        if (!list.isEmpty()) {
            Dialog dialog = new Dialog(CollageViewMainActivity.this);
            // The Android framework requires window features to be requested before
            // setContentView.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_layout_for_collageview);
            LinearLayout llba = (LinearLayout) dialog.findViewById(R.id.skipped_images);
            for (int i = 0; i < list.size(); i++) {
                ImageView imageView = new ImageView(getApplicationContext());
                imageView.setPadding(5, 5, 5, 5);
                imageView.setImageBitmap((Bitmap) list.get(i));
                llba.addView(imageView);
            }
            // Cleared after the ImageViews are built. The views still show the bitmaps, and the
            // next pick starts empty.
            list.clear();
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    private void takeScreenshot(final View v) {
        // The timestamp makes the file name unique to the second, so two saves within the same
        // second write the same path.
        String dateTimeString = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss").format(new Date());

        try {
            // create bitmap screen capture
            CommonUtils.createSelmerenFoldersIfNotExist(context);
            String mPath = Environment.getExternalStorageDirectory().toString() + "/SelmeRen/Collage_" + dateTimeString + ".jpg";
            FileOutputStream outputStream = null;
            // The drawing cache is enabled only long enough to capture the collage's current
            // rendering into a bitmap.
            v.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);
            Bitmap bitmapWatermark = CommonUtils.mark(context, bitmap, "Powered by Mi selmeren App", 160, true);
            File imageFile = new File(mPath);
            // If opening the stream fails, the outer catch reports it and no toast or dialog about
            // success appears.
            outputStream = new FileOutputStream(imageFile);
            try {
                // The watermarked bitmap is written at maximum JPEG quality. The finally block
                // closes the stream even if compress or flush throws.
                bitmapWatermark.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
            Toast.makeText(this, "Image Saved in Selmeren Folder.", Toast.LENGTH_SHORT).show();
            // Hands the new file's path to the media scanner helper.
            MediaScannerUtils.scannner(this, new String[]{imageFile.toString()});
            // Both bitmaps are recycled once the file is written; the guard requires both to be
            // non-null.
            if (bitmap != null && bitmapWatermark != null) {
                bitmap.recycle();
                bitmap = null;
                bitmapWatermark.recycle();
                bitmapWatermark = null;
            }
            Log.v("Bitmap_Logers", "bitmap is cleared or not: " + (bitmapWatermark != null) + "  tempbitmap is cleared or not: " + (bitmap != null));
            AlertDialog.Builder builder = new AlertDialog.Builder(CollageViewMainActivity.this,
                    R.style.Theme_AppCompat_DayNight_Dialog_Alert);
            // The dialog cannot be dismissed by tapping outside. Yes returns the saved file to the
            // caller and closes the activity, while No keeps editing open.
            builder.setMessage("Do you want to share this Image?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            shareCollageImage(imageFile);

                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Throwable e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
            Toast.makeText(this, "Image could not be saved.", Toast.LENGTH_SHORT).show();
        }
        Log.v("LOG_TAG_NEW", "ChildView Count : " + collage.getChildCount());
    }

    /**
     * Puts the file path under the "myCollage" extra with RESULT_OK and finishes, so the starting
     * activity receives it in its own onActivityResult.
     */
    public void shareCollageImage(File file) {
        Uri fileUri = Uri.fromFile(file);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("myCollage", fileUri.getPath());
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onResume() {
        // Reports this screen's class name to analytics each time the activity resumes.
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back requires confirmation. Yes finishes without calling setResult, so the caller
        // receives the default canceled result.
        AlertDialog.Builder builder = new AlertDialog.Builder(CollageViewMainActivity.this,
                R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        builder.setMessage("Are you sure you want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
