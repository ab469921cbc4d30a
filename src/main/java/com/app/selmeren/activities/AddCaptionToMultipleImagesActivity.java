/*
 * Lets the user caption several images before sending them. The list is parsed from JSON (from the
 * saved state after recreation, otherwise from the launching intent) and shown one page at a time
 * in a ViewPager. A single EditText edits the caption of whichever page is current.
 * currentPosition links the page listener, the text watcher and showCaptionOfCurrentPage, so each
 * edit lands in the right item. onSaveInstanceState keeps the list and position as JSON, so typed
 * captions survive recreation, and sendResult cleans every caption before returning the list.
 */
package com.app.selmeren.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.app.selmeren.R;
import com.app.selmeren.adapter.CaptionImagesAdapter;
import com.app.selmeren.model.CaptionImages;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Pages through the picked images (JSON list of CaptionImages in the "ImagesForCaption" extra)
 * with one caption field that edits the caption of the page shown. Send hands the whole list back
 * as JSON under "capTionImageList", in the order received.
 */
public class AddCaptionToMultipleImagesActivity extends AppCompatActivity {

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_IMAGES = "state_images";
    private static final String STATE_POSITION = "state_position";

    private Context context;
    private Tracker mTracker;
    private ViewPager viewPagerCaptionImages;
    private EditText edtCaption;
    private TextView txtImageCount;
    /**
     * Stays null until parsed. The text watcher edits its items in place, and the list is
     * serialized on save and on send.
     */
    private ArrayList<CaptionImages> captionImagesArrayList;
    /**
     * Index of the page shown; it is 0 on first launch and picks the item for the watcher and for
     * showCaptionOfCurrentPage.
     */
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_caption_to_multiple_images);
        context = this;
        mTracker = CommonUtils.obtainTrackerObject(context);

        setUpToolbar((Toolbar) findViewById(R.id.toolbar));

        // After recreation the saved list keeps the captions typed so far.
        String jsonImages = savedInstanceState != null
                ? savedInstanceState.getString(STATE_IMAGES)
                : getIntent().getStringExtra("ImagesForCaption");
        try {
            // Gson needs the TypeToken to keep CaptionImages as the element type. A malformed
            // string is caught here and leaves the list null, and Gson returns null for a null
            // string, so the check below ends the activity in both cases.
            Type type = new TypeToken<ArrayList<CaptionImages>>() {
            }.getType();
            captionImagesArrayList = new Gson().fromJson(jsonImages, type);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(String.valueOf(e));
        }
        // Without images there is nothing to caption: the caller gets RESULT_CANCELED.
        if (captionImagesArrayList == null || captionImagesArrayList.isEmpty()) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            // The saved index is clamped to the last item so get() cannot go out of range; a saved
            // 4 with a 3-image list becomes 2.
            currentPosition = Math.min(savedInstanceState.getInt(STATE_POSITION, 0), captionImagesArrayList.size() - 1);
        }

        viewPagerCaptionImages = findViewById(R.id.viewPagerCaptionImages);
        edtCaption = findViewById(R.id.edtCaption);
        txtImageCount = findViewById(R.id.txtImageCount);
        Button btnSendCaption = findViewById(R.id.btnSendCaption);

        viewPagerCaptionImages.setAdapter(new CaptionImagesAdapter(context, captionImagesArrayList));
        viewPagerCaptionImages.setCurrentItem(currentPosition);
        // The page listener is only registered below, so the first caption is shown by this direct
        // call.
        showCaptionOfCurrentPage();

        // Every edit goes straight into the caption of the page shown.
        edtCaption.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also fires when showCaptionOfCurrentPage calls setText on a page change, which
                // stores the shown text; a null caption is thereby stored as "".
                captionImagesArrayList.get(currentPosition).setImgCaption(s.toString());
            }
        });

        viewPagerCaptionImages.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                showCaptionOfCurrentPage();
            }
        });

        btnSendCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult();
            }
        });
    }

    /**
     * Puts the caption of the current page into the field and updates the "n / total" line.
     * currentPosition is set first, so the text watcher writes the same caption back.
     */
    private void showCaptionOfCurrentPage() {
        String caption = captionImagesArrayList.get(currentPosition).getImgCaption();
        edtCaption.setText(caption == null ? "" : caption);
        // Moves the cursor to the end so typing continues the existing caption.
        edtCaption.setSelection(edtCaption.getText().length());
        // The count is 1-based: on the third of five pages currentPosition is 2, so the string
        // gets 3 and 5.
        txtImageCount.setText(getString(R.string.caption_image_count, currentPosition + 1, captionImagesArrayList.size()));
    }

    /**
     * Returns every image with its trimmed caption.
     */
    private void sendResult() {
        for (CaptionImages captionImages : captionImagesArrayList) {
            String caption = captionImages.getImgCaption();
            // A null caption becomes "" so the receiver never sees null, and other captions lose
            // surrounding spaces; "  sunset " becomes "sunset".
            captionImages.setImgCaption(caption == null ? "" : caption.trim());
        }
        Intent data = new Intent();
        data.putExtra("capTionImageList", new Gson().toJson(captionImagesArrayList));
        setResult(RESULT_OK, data);
        finish();
    }

    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
            toolbar.setTitle(R.string.add_a_caption);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is null when onCreate finished early, and then nothing is saved.
        if (captionImagesArrayList != null) {
            outState.putString(STATE_IMAGES, new Gson().toJson(captionImagesArrayList));
            outState.putInt(STATE_POSITION, currentPosition);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
    }
}
