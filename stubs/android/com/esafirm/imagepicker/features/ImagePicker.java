/* Stand-in for com.esafirm.android:image-picker (not served by any registry): the builder opens the
 * stand-in ImagePickerActivity, which lists the device's images (MediaStore) and returns the chosen
 * ones, read back with getImages. */
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of the picker screen; start opens it for a result.
 */
public class ImagePicker {

    static final int RC_IMAGE_PICKER = 553;

    static final String EXTRA_FOLDER_MODE = "imagepicker.folderMode";
    static final String EXTRA_FOLDER_TITLE = "imagepicker.folderTitle";
    static final String EXTRA_IMAGE_TITLE = "imagepicker.imageTitle";
    static final String EXTRA_ARROW_COLOR = "imagepicker.arrowColor";
    static final String EXTRA_LIMIT = "imagepicker.limit";
    static final String EXTRA_RESULT_PATHS = "imagepicker.result.paths";

    private final Activity activity;
    private boolean folderMode;
    private String folderTitle = "Folder";
    private String imageTitle = "Tap to select images";
    private int arrowColor = Color.BLACK;
    private int limit = Integer.MAX_VALUE;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    /**
     * Whether a camera tile is offered. This stand-in lists stored images only, so a camera
     * cannot be asked for.
     */
    public ImagePicker showCamera(boolean show) {
        if (show) {
            throw new UnsupportedOperationException("The image picker stand-in has no camera");
        }
        return this;
    }

    /** True: images are shown by folder, a folder list first. */
    public ImagePicker folderMode(boolean folderMode) {
        this.folderMode = folderMode;
        return this;
    }

    public ImagePicker toolbarFolderTitle(String title) {
        this.folderTitle = title;
        return this;
    }

    public ImagePicker toolbarImageTitle(String title) {
        this.imageTitle = title;
        return this;
    }

    public ImagePicker toolbarArrowColor(int color) {
        this.arrowColor = color;
        return this;
    }

    /** Most images that can be chosen. */
    public ImagePicker limit(int limit) {
        this.limit = limit;
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(EXTRA_FOLDER_MODE, folderMode);
        intent.putExtra(EXTRA_FOLDER_TITLE, folderTitle);
        intent.putExtra(EXTRA_IMAGE_TITLE, imageTitle);
        intent.putExtra(EXTRA_ARROW_COLOR, arrowColor);
        intent.putExtra(EXTRA_LIMIT, limit);
        activity.startActivityForResult(intent, RC_IMAGE_PICKER);
    }

    /** True for a picker result with images in it. */
    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null;
    }

    /** The chosen images, in the order they were chosen. */
    public static List<Image> getImages(Intent data) {
        ArrayList<Image> images = new ArrayList<>();
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(EXTRA_RESULT_PATHS);
        if (paths != null) {
            for (String path : paths) {
                images.add(new Image(path));
            }
        }
        return images;
    }
}
