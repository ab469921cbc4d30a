/*
 * Shows the device's images, newest first, in a three-column grid and lets the user check some of
 * them. It then either returns the checked file paths to the calling activity or shares them with
 * another app. onCreate reads the "From_Activity" extra, sets up the toolbar and tries to fill the
 * grid. If storage permission is not yet granted, the grid is filled later from
 * onRequestPermissionsResult. The adapter's checked list is the shared state: updateList swaps the
 * toolbar title for a count and rebuilds the menu, and the menu's Send item appears only while
 * something is checked. onResume and onStop switch CommonUtils' open and close hooks according to
 * whether the app is in the foreground.
 */
package com.app.selmeren.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.adapter.GalleryAdapter;
import com.app.selmeren.custom.ItemOffsetDecoration;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity {
    /**
     * Request code that links the requestPermissions calls to onRequestPermissionsResult; both
     * sides only need to use the same value.
     */
    private static final int REQUEST_FOR_STORAGE_PERMISSION = 123;
    /**
     * Assigned only in initializeRecyclerView, so it stays null until the images are loaded;
     * onPrepareOptionsMenu checks for that.
     */
    private GalleryAdapter imageAdapter;
    /**
     * The exact value "ShowPhotosInAlbum" switches the menu title and the confirmation text from
     * send to upload wording.
     */
    private String fromActivity;
    ImageView sharePhoto;
    TextView toolbarTitle, toolbarSlectCount, toolbarSend;
    private Tracker mTracker;
    private Context context;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        try {
            context = this;
            mTracker = CommonUtils.obtainTrackerObject(context);

            toolbar = findViewById(R.id.toolbar);

            fromActivity = getIntent().getExtras().getString("From_Activity");

            setUpToolbar(toolbar);

            // Can return without loading anything while the permission request is pending; the
            // grid is then filled from onRequestPermissionsResult.
            populateImagesFromGallery();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_gallery_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // set the available actions
        MenuItem item = menu.findItem(R.id.menu_send);

        if (item != null) {
            // For example, opened from "ShowPhotosInAlbum" the item reads "Upload"; from any other
            // caller it uses the send string resource.
            if (fromActivity.equals("ShowPhotosInAlbum")) {
                item.setTitle("Upload");
            } else
                item.setTitle(getString(R.string.send));
            // Hidden until at least one image is checked; updateList invalidates the menu on each
            // selection change, so this method runs again.
            item.setVisible(imageAdapter != null && imageAdapter.getCheckedItems().size() > 0);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_send) {
            try {
                // Choosing yes hands the selection back through btnChoosePhotosClick; choosing no
                // only closes the dialog.
                AlertDialogUtils.showAlertDialogWithTwoButtons(GalleryActivity.this, "Do you want to " + getSndOrUpld(), getString(R.string.yes), getString(R.string.no), new AlertDialogUtils.Listener() {
                    @Override
                    public void onPositiveButtonClick(DialogInterface dialog) {
                        btnChoosePhotosClick();
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeButtonClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
            // Reports the item as handled even if showing the dialog threw.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private String getSndOrUpld() {
        // With three images checked in upload mode this builds "upload these Images ?", which the
        // dialog shows after "Do you want to ".
        String imageCount = imageAdapter.getCheckedItems().size() > 1 ? "these Images ?" : "this Image ?";
        return fromActivity.equals("ShowPhotosInAlbum") ? "upload " + imageCount : "send " + imageCount;
    }

    /**
     * The View parameter fits the signature of a click handler; the view itself is not read.
     */
    public void imgChosePhotoShare(View view) {
        try {
            ArrayList<String> selectedItems = imageAdapter.getCheckedItems();

            // More than ten checked shows a toast and shares nothing; none checked does nothing.
            if (selectedItems.size() > 10) {
                Toast.makeText(this, "You can select only 10 images at a time", Toast.LENGTH_SHORT).show();
            } else if (selectedItems != null && selectedItems.size() > 0) {

                ArrayList<Uri> imageUris = new ArrayList<Uri>();
                for (String filePath : selectedItems) {
                    // Each file path becomes a content URI through the FileProvider authority
                    // "com.app.selmeren.fileprovider". A path outside that provider's configured
                    // roots makes getUriForFile throw, and the catch below handles it.
                    imageUris.add(FileProvider.getUriForFile(this, "com.app.selmeren.fileprovider", new File(filePath)));
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                shareIntent.setType("image/*");
                // Lets the receiving app read the content URIs for this share.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(shareIntent);

            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Applies the same ten-image cap, then returns the checked paths to the caller.
     */
    private void btnChoosePhotosClick() {
        try {
            ArrayList<String> selectedItems = imageAdapter.getCheckedItems();

            if (selectedItems.size() > 10) {
                Toast.makeText(this, "You can select only 10 images at a time", Toast.LENGTH_SHORT).show();
            } else if (selectedItems != null && selectedItems.size() > 0) {
                Log.d(GalleryActivity.class.getSimpleName(), "Selected Items: " + selectedItems.toString());

                Intent _intent = new Intent();
                // The caller receives RESULT_OK and reads the path list under the "myResult" key.
                _intent.putStringArrayListExtra("myResult", selectedItems);
                setResult(RESULT_OK, _intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    private void populateImagesFromGallery() {
        if (!mayRequestGalleryImages()) {
            return;
        }
        try {
            ArrayList<String> allPath = loadPhotosFromNativeGallery();
            initializeRecyclerView(allPath);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Returns true when images can be read now: below API 23 permissions are granted at install,
     * otherwise the runtime grant is checked. False means a request or a rationale is now in
     * progress.
     */
    private boolean mayRequestGalleryImages() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        // After an earlier denial, the snackbar's OK button asks again; otherwise the system
        // dialog is shown at once. Either way the answer arrives in onRequestPermissionsResult.
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showPermissionRationaleSnackBar();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_FOR_STORAGE_PERMISSION);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            if (requestCode == REQUEST_FOR_STORAGE_PERMISSION) {
                // An empty result array means the request was cancelled, and nothing happens.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        populateImagesFromGallery();
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        showPermissionRationaleSnackBar();
                    } else {
                        Toast.makeText(this, "Go to settings and enable permission", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Returns the absolute file path from the DATA column of each image row, sorted by date taken
     * descending so the newest comes first. Index i of the list matches cursor position i, which
     * the log line relies on.
     */
    private ArrayList<String> loadPhotosFromNativeGallery() {

        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        // managedQuery lets the activity manage the cursor's lifecycle, which is why it is not
        // closed here.
        Cursor imagecursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, "datetaken DESC");
        //SortOrder in decending order.

        ArrayList<String> images = new ArrayList<String>();

        for (int i = 0; i < imagecursor.getCount(); i++) {
            imagecursor.moveToPosition(i);
            int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
            images.add(imagecursor.getString(dataColumnIndex));

            System.out.println("=====> Array path => " + images.get(i));
        }

        return images;
    }

    private void initializeRecyclerView(ArrayList<String> images) {

        // The adapter keeps the path list and tracks which paths are checked; getCheckedItems is
        // read throughout this activity.
        imageAdapter = new GalleryAdapter(this, (ArrayList<String>) images);

        // Three items per row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Spacing between cells comes from the item_offset dimension resource.
        recyclerView.addItemDecoration(new ItemOffsetDecoration(this, R.dimen.item_offset));

        recyclerView.setAdapter(imageAdapter);
    }

    private void showPermissionRationaleSnackBar() {
        // Anchored to the toolbar title view; the indefinite bar stays until OK is pressed.
        Snackbar.make(findViewById(R.id.toolbarTitle), getString(R.string.permission_rationale),
                Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request Storage permission
                ActivityCompat.requestPermissions(GalleryActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_FOR_STORAGE_PERMISSION);
            }
        }).show();
    }

    /**
     * Public so that selection changes can refresh the toolbar. With two items checked, the
     * number_photo_selected string is formatted with 2 and replaces the title.
     */
    public void updateList() {
        try {
            ArrayList<String> selectedItems = imageAdapter.getCheckedItems();
            // The Send item shows only with a selection: the menu is prepared again on each change.
            invalidateOptionsMenu();

            // An empty selection restores the plain title and hides the count.
            if (selectedItems.size() == 0) {
                toolbarTitle.setVisibility(View.VISIBLE);
                toolbarSlectCount.setVisibility(View.GONE);
            }

            if (selectedItems.size() > 0) {

                toolbarTitle.setVisibility(View.GONE);
                toolbarSlectCount.setVisibility(View.VISIBLE);

                String text = String.format(getString(R.string.number_photo_selected), selectedItems.size());

                toolbarSlectCount.setText(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    private void setUpToolbar(Toolbar toolbar) {

        toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);

        toolbarSlectCount = toolbar.findViewById(R.id.toolbarSlectCount);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The default action-bar title is hidden because the layout's own toolbarTitle view
            // shows the title.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow behaves like the system back key.
                onBackPressed();
            }
        });
    }


    @Override
    protected void onStop() {
        super.onStop();
        try {
            // The close hook fires only when the whole app leaves the foreground, not when moving
            // between its own activities.
            if (CommonUtils.isAppIsInBackground(this)) {
                CommonUtils.closeAppapi(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Logs this screen's class name to the analytics tracker on each resume.
            CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());

            if (!CommonUtils.isAppIsInBackground(this)) {
                CommonUtils.openAppapi(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
