/* Stand-in for com.esafirm.android:image-picker (not served by any registry): the picker screen,
 * built in code (the stand-in has no resources). It lists the device's images from MediaStore (by
 * folder in folder mode), lets the user tick up to the limit and returns their paths. Must be
 * declared in the app manifest. */
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The picker screen opened by ImagePicker.start.
 */
public class ImagePickerActivity extends Activity {

    private boolean folderMode;
    private String folderTitle;
    private String imageTitle;
    private int limit;

    private TextView txtTitle;
    private TextView txtEmpty;
    private Button btnDone;
    private ListView listView;

    /** Image paths by folder name, newest first; null until loaded. */
    private Map<String, List<String>> folders;
    /** The folder shown, or null for the folder list (folder mode) / all images. */
    private String openFolder;
    /** Paths of the images shown. */
    private final List<String> shown = new ArrayList<>();
    /** Chosen paths, in the order chosen. */
    private final LinkedHashSet<String> chosen = new LinkedHashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        folderMode = intent.getBooleanExtra(ImagePicker.EXTRA_FOLDER_MODE, false);
        folderTitle = intent.getStringExtra(ImagePicker.EXTRA_FOLDER_TITLE);
        imageTitle = intent.getStringExtra(ImagePicker.EXTRA_IMAGE_TITLE);
        limit = intent.getIntExtra(ImagePicker.EXTRA_LIMIT, Integer.MAX_VALUE);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(dp(8), dp(8), dp(8), dp(8));
        TextView btnBack = new TextView(this);
        btnBack.setText("\u2190");
        btnBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        btnBack.setTextColor(intent.getIntExtra(ImagePicker.EXTRA_ARROW_COLOR, 0xFF000000));
        btnBack.setPadding(dp(8), 0, dp(16), 0);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bar.addView(btnBack);
        txtTitle = new TextView(this);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        bar.addView(txtTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        btnDone = new Button(this);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        bar.addView(btnDone);
        root.addView(bar);
        txtEmpty = new TextView(this);
        txtEmpty.setGravity(Gravity.CENTER);
        txtEmpty.setPadding(dp(16), dp(16), dp(16), dp(16));
        txtEmpty.setText("Loading images...");
        root.addView(txtEmpty);
        listView = new ListView(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(position);
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        setResult(RESULT_CANCELED);
        updateDone();
        loadImages();
    }

    /**
     * Reads the image list from MediaStore off the main thread, then shows it.
     */
    private void loadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, List<String>> found = new LinkedHashMap<>();
                String error = null;
                try {
                    queryImages(found);
                } catch (SecurityException e) {
                    error = "No permission to read the images on this device.";
                }
                final String message = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        folders = found;
                        txtEmpty.setText(message != null ? message : "No images found.");
                        showList();
                    }
                });
            }
        }).start();
    }

    private void queryImages(Map<String, List<String>> found) {
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                String folder = cursor.getString(1);
                if (folder == null) {
                    folder = new File(path).getParentFile().getName();
                }
                List<String> paths = found.get(folder);
                if (paths == null) {
                    paths = new ArrayList<>();
                    found.put(folder, paths);
                }
                paths.add(path);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Shows the folder list (folder mode, no folder open) or the images to tick.
     */
    private void showList() {
        shown.clear();
        if (folderMode && openFolder == null) {
            txtTitle.setText(folderTitle);
            List<String> rows = new ArrayList<>();
            for (Map.Entry<String, List<String>> e : folders.entrySet()) {
                rows.add(e.getKey() + " (" + e.getValue().size() + ")");
            }
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        } else {
            txtTitle.setText(imageTitle);
            if (openFolder != null) {
                shown.addAll(folders.get(openFolder));
            } else {
                for (List<String> paths : folders.values()) {
                    shown.addAll(paths);
                }
            }
            List<String> rows = new ArrayList<>();
            for (String path : shown) {
                rows.add(new File(path).getName());
            }
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // Rows here are plain file names in a multiple-choice list, while the library shows
            // image thumbnails in a grid.
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
            for (int i = 0; i < shown.size(); i++) {
                listView.setItemChecked(i, chosen.contains(shown.get(i)));
            }
        }
        boolean empty = listView.getAdapter().getCount() == 0;
        txtEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private void onRowClick(int position) {
        if (folderMode && openFolder == null) {
            openFolder = new ArrayList<>(folders.keySet()).get(position);
            showList();
            return;
        }
        String path = shown.get(position);
        if (chosen.contains(path)) {
            chosen.remove(path);
        } else if (chosen.size() >= limit) {
            listView.setItemChecked(position, false);
            Toast.makeText(this, "You can choose up to " + limit + " images", Toast.LENGTH_SHORT).show();
        } else {
            chosen.add(path);
        }
        updateDone();
    }

    private void updateDone() {
        btnDone.setText(limit == Integer.MAX_VALUE ? "Done (" + chosen.size() + ")"
                : "Done (" + chosen.size() + "/" + limit + ")");
        btnDone.setEnabled(!chosen.isEmpty());
    }

    /** Returns the chosen images. */
    private void done() {
        Intent data = new Intent();
        // This stub returns only the chosen path strings, while the library's picker returns
        // parcelable Image objects.
        data.putStringArrayListExtra(ImagePicker.EXTRA_RESULT_PATHS, new ArrayList<>(chosen));
        setResult(RESULT_OK, data);
        finish();
    }

    /** From an open folder back to the folder list; otherwise leaves without a choice. */
    @Override
    public void onBackPressed() {
        if (folderMode && openFolder != null) {
            openFolder = null;
            showList();
        } else {
            super.onBackPressed();
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
