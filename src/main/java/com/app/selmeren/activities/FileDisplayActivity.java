/*
 * Shows one chat attachment full screen: an animated GIF in a plain image view when a GIF URL is
 * passed, otherwise a still image in a zoomable view. For a still image, the first instance loads
 * the bitmap once, then finishes and relaunches itself without animation, passing the cleaned URL
 * and a flag. The second instance displays the image and does not relaunch again. Tapping the
 * still image shows or hides the toolbar, and the resume and stop callbacks report the screen view
 * and app open or close events.
 */
package com.app.selmeren.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.selmeren.R;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.custom.TouchImageView;
import com.app.selmeren.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.analytics.Tracker;

@SuppressWarnings("ConstantConditions")
public class FileDisplayActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Intent extra key that marks an instance started by restartCurrentActivity; when it is absent
     * the value reads as false, meaning a first launch.
     */
    private static String IS_AGAIN="is_again";
    private Tracker mTracker;
    private Context context;
    private TouchImageView imgDisplayPic;
    private ImageView imgDisplayGif;
    private Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_display);
        try
        {
            //context object
            context=FileDisplayActivity.this;

            //get the Tracker.
            mTracker = CommonUtils.obtainTrackerObject(context);

            toolbar=findViewById(R.id.toolbar);
            setUpToolbar(toolbar);

            imgDisplayPic=findViewById(R.id.imgDisplayPic);
            imgDisplayGif=findViewById(R.id.imgDisplayGif);
            String chatImage=getIntent().getStringExtra(Constants.CHAT_IMAGE);
            String chatGif=getIntent().getStringExtra(Constants.CHAT_GIF);
            final boolean isAgain=getIntent().getBooleanExtra(IS_AGAIN,false);

            imgDisplayPic.setOnClickListener(this);

            // The GIF extra takes priority, so when both extras are present the still-image URL is
            // ignored. A relaunched instance never carries this extra, so it always takes the
            // still-image branch.
            if(chatGif!=null)
            {
                imgDisplayGif.setVisibility(View.VISIBLE);
                imgDisplayPic.setVisibility(View.GONE);

                // Decoded as a GIF so it animates; nothing is written to the disk cache, and the
                // launcher icon is shown if loading fails.
                Glide
                        .with(context)
                        .load(chatGif)
                        .asGif()
                        .error(R.mipmap.ic_launcher)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imgDisplayGif);
            }
            else
            {
                imgDisplayPic.setVisibility(View.VISIBLE);
                imgDisplayGif.setVisibility(View.GONE);

                // Only a query containing ?t= is cut, and the cut happens at the last question
                // mark, so pic.jpg?t=42 becomes pic.jpg while pic.jpg?x=1 is kept whole. If
                // neither image extra was passed, chatImage is null here and the exception falls
                // to the catch below.
                if(chatImage.contains("?t="))
                {
                    chatImage=chatImage.substring(0,chatImage.lastIndexOf("?"));
                }

                // Final copy so the anonymous target below can pass the cleaned URL on to the
                // relaunch.
                final String newChtImage=chatImage;

                Glide
                        .with(context)
                        .load(chatImage)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new SimpleTarget<Bitmap>()
                        {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
                            {
                                imgDisplayPic.setImageBitmap(resource);

                                // Relaunches only after the first load; the new instance carries
                                // the flag, so the cycle stops after one restart.
                                if(!isAgain)
                                {
                                    restartCurrentActivity(newChtImage);
                                }
                            }
                        });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Finishing first and then starting a fresh instance with the same URL replaces this screen in
     * place, and both transitions are set to zero so the swap shows no animation. Only the
     * still-image extra is passed on, never a GIF URL.
     */
    private void restartCurrentActivity(String chatImage)
    {
        try
        {
            /*Restart Current Activity*/
            FileDisplayActivity.this.finish();

            FileDisplayActivity.this.overridePendingTransition(0, 0);

            Intent intent = new Intent(context,FileDisplayActivity.class);
            intent.putExtra(Constants.CHAT_IMAGE,chatImage);
            intent.putExtra(IS_AGAIN,true);

            this.startActivity(intent);
            this.overridePendingTransition(0,0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * method to handle toolbar
     */
    private void setUpToolbar(Toolbar toolbar)
    {
        if(toolbar!=null)
        {
            toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
            toolbar.setTitle("");
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the zoomable still image registers this listener; each tap flips the toolbar
        // between visible and gone.
        switch (v.getId())
        {
            case R.id.imgDisplayPic:
                try
                {
                    if(toolbar.getVisibility()== View.VISIBLE)
                    {
                        toolbar.setVisibility(View.GONE);
                    }
                    else
                    {
                        toolbar.setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        /*event sending*/
        try
        {
            /*Close event sending*/
            if(CommonUtils.isAppIsInBackground(context))
            {
                CommonUtils.closeAppapi(context);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        try
        {
            // The screen name reported is the activity's simple class name; the open event is sent
            // only when the app is not reported as in the background.
            CommonUtils.sendDataToAnalytics(mTracker,context.getClass().getSimpleName());

            /*Open event sending*/
            if(!CommonUtils.isAppIsInBackground(context))
            {
                CommonUtils.openAppapi(context);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
