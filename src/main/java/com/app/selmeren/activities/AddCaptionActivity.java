package com.app.selmeren.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.selmeren.R;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.custom.TouchImageView;
import com.app.selmeren.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.Tracker;

import java.io.File;

/**
 * Shows one picked image (path in the CHAT_IMAGE extra) with a caption field. Send hands the same
 * path back under CHAT_IMAGE and the typed caption under CHAT_TEXT.
 */
public class AddCaptionActivity extends AppCompatActivity {

    private Context context;
    private Tracker mTracker;
    private EditText edtCaption;
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_caption);
        context = this;
        mTracker = CommonUtils.obtainTrackerObject(context);

        setUpToolbar((Toolbar) findViewById(R.id.toolbar));

        imagePath = getIntent().getStringExtra(Constants.CHAT_IMAGE);
        // Without an image there is nothing to caption: the caller gets RESULT_CANCELED.
        if (TextUtils.isEmpty(imagePath)) {
            finish();
            return;
        }

        TouchImageView imgCaptionImage = findViewById(R.id.imgCaptionImage);
        edtCaption = findViewById(R.id.edtCaption);
        Button btnSendCaption = findViewById(R.id.btnSendCaption);

        // The camera rewrites the same file for every picture, so nothing is cached on disk.
        Glide.with(context)
                .load(new File(imagePath))
                .placeholder(R.drawable.placeholder_image)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imgCaptionImage);

        btnSendCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult();
            }
        });
    }

    /**
     * Returns the image path and the trimmed caption (empty when none was typed).
     */
    private void sendResult() {
        Intent data = new Intent();
        data.putExtra(Constants.CHAT_IMAGE, imagePath);
        data.putExtra(Constants.CHAT_TEXT, edtCaption.getText().toString().trim());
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
    protected void onResume() {
        super.onResume();
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
    }
}
