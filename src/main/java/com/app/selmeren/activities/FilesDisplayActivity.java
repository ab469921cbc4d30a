/*
 * Shows a swipeable pager of chat images, opened on the image whose URL was passed. The launching
 * intent carries the whole image list as JSON plus the URL to open at, and the screen closes if
 * either is missing. Each page loads its image into a zoomable view, and tapping it toggles the
 * toolbar. Pages whose URL contains a fixed storage prefix also show a download button that starts
 * a download of that image. While the screen is resumed, a local broadcast of a finished download
 * makes the activity relaunch itself on the current page, so every page is built again.
 */
package com.app.selmeren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.selmeren.R;
import com.app.selmeren.awsmanager.DownloadFileFromAWS;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.custom.TouchImageView;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

@SuppressWarnings("ConstantConditions")
public class FilesDisplayActivity extends AppCompatActivity
{
    private Tracker mTracker;
    private Context context;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private List<ChatListItems> chatListItemsList;
    /**
     * chatImages is the raw JSON string, kept so restartCurrentActivity can pass it on unchanged;
     * chatImage is the URL to open at.
     */
    private String chatImages, chatImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files_display);

        try
        {
            //context object
            context=FilesDisplayActivity.this;

            //get the Tracker.
            mTracker = CommonUtils.obtainTrackerObject(context);

            toolbar=findViewById(R.id.toolbar);
            setUpToolbar(toolbar);

            /*get data from intent*/
            chatImage=getIntent().getStringExtra(Constants.CHAT_IMAGE);
            chatImages=getIntent().getStringExtra(Constants.CHAT_IMAGES);
            // Parsed before the null check; when either extra is missing the list is never read,
            // because only the else branch uses it.
            chatListItemsList=GsonUtils.getInstance().fromJson(chatImages,GsonUtils.getChatListItemsListType());

            if(chatImages==null || chatImage==null)
            {
                // finish only schedules the close; setup stops here because the rest of it sits in
                // the else branch.
                finish();
            }
            else
            {
                /*ui tasks*/
                viewPager=findViewById(R.id.viewPager);

                /*setAdapter adapter*/
                FilesAdapter cardsAdapter=new FilesAdapter(context,chatListItemsList);

                viewPager.setAdapter(cardsAdapter);

                // Falls back to the first page when no item's URL equals the passed one. For
                // example, with three items whose second URL matches, the loop stops at i=1 and
                // the pager opens there.
                int indexToSet=0;

                for(int i=0;i<chatListItemsList.size();i++)
                {
                    String url=chatListItemsList.get(i).getChatData().getChatImage().getImageUrl();

                    if(url.equals(chatImage))
                    {
                        indexToSet=i;
                        break;
                    }
                }

                viewPager.setCurrentItem(indexToSet);
            }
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

    /**
     * Pager adapter that builds one page per chat item on demand. The page view itself is the key
     * returned by instantiateItem, which is why isViewFromObject compares by equality and
     * destroyItem removes that same view.
     */
    private class FilesAdapter extends PagerAdapter implements View.OnClickListener
    {
        private Context context;
        private LayoutInflater inflater;
        private List<ChatListItems> chatListItemsList;
        FilesAdapter(Context context, List<ChatListItems> chatListItemsList)
        {
            this.context=context;
            this.chatListItemsList=chatListItemsList;
            inflater=LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public int getCount()
        {
            return chatListItemsList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Inflated without attaching; it is added to the container only after every step below
            // succeeds, and if one of them throws, the returned view is never added.
            View mCurrentView=inflater.inflate(R.layout.single_file_slider,container,false);

            try
            {
                //view initialization
                final TouchImageView imgDisplayPic=mCurrentView.findViewById(R.id.imgDisplayPic);
                ImageView imgDownloadPic=mCurrentView.findViewById(R.id.imgDownloadPic);

                //listener
                imgDisplayPic.setOnClickListener(this);
                imgDownloadPic.setOnClickListener(this);

                String imageSource=chatListItemsList.get(position).getChatData().getChatImage().getImageUrl();

                // The placeholder shows while loading and the launcher icon shows on failure, and
                // nothing is written to the disk cache. Both listener methods return false, so
                // Glide still sets the result into the view itself.
                Glide
                        .with(context)
                        .load(imageSource)
                        .error(R.mipmap.ic_launcher)
                        .placeholder(R.drawable.ic_default_group_pic)
                        .listener(new RequestListener<String, GlideDrawable>()
                        {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource)
                            {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
                            {
                                // Resets the zoom to 1 so each loaded image starts at its unzoomed
                                // scale.
                                imgDisplayPic.setZoom(1f);

                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imgDisplayPic);

                // The download button appears only for URLs containing a fixed storage prefix;
                // every other page hides it.
                if(imageSource.contains("https://s3.ap-south-1.amazonaws.com/"))
                {
                    imgDownloadPic.setVisibility(View.VISIBLE);
                }
                else
                {
                    imgDownloadPic.setVisibility(View.GONE);
                }

                container.addView(mCurrentView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }

            return mCurrentView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view.equals(object);
        }

        @Override
        public void onClick(View v)
        {
            // Both views on every page share this listener and are told apart by id. The toolbar
            // belongs to the activity, so hiding or showing it affects all pages.
            switch (v.getId())
            {
                case R.id.imgDisplayPic:
                    if(toolbar.getVisibility()==View.VISIBLE)
                    {
                        toolbar.setVisibility(View.GONE);
                    }
                    else
                    {
                        toolbar.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.imgDownloadPic:
                    try
                    {
                        // Takes the item at the pager's current position, not from the tapped
                        // view.
                        ChatListItems chatListItem=chatListItemsList.get(viewPager.getCurrentItem());
                        String chatImage=chatListItem.getChatData().getChatImage().getImageUrl();

                        // Swaps the _pre_download token for _normal before downloading, so
                        // img_pre_download.jpg becomes img_normal.jpg; a URL without the token is
                        // passed unchanged.
                        chatImage=chatImage.replace("_pre_download","_normal");

                        startFileDownloadService(chatListItem.getChatId(),chatListItem.getChatMyGroupId(), chatImage);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }
                    break;
            }
        }
    }

    /**
     * this method gets three parameters and starts the file download from AWS
     */
    private void startFileDownloadService(long chatId, long chatMyGroupId,String chatImage)
    {
        try
        {
            /*start file downloading from aws*/
            DownloadFileFromAWS downloadFileFromAWS=new DownloadFileFromAWS();
            // Downloads the given URL along with the item's chat id and group id, passing -1 as
            // the last argument; a failure is logged and reported through CommonUtils rather than
            // thrown to the click handler.
            downloadFileFromAWS.downloadFileFromAWS(context,chatImage,chatId,chatMyGroupId,-1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Pairs with the registration in onStart, so the receiver only listens while the screen is
        // started.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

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
    protected void onStart()
    {
        super.onStart();

        try
        {
            IntentFilter intentFilter=new IntentFilter(Constants.FILE_DOWNLOADED);
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, intentFilter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // This static flag is true only between onResume and onPause, and the receiver acts only
        // while it is set, so a download that finishes while the screen is started but not resumed
        // is ignored.
        Constants.FILES_DISPLAY_ACTIVITY_STATUS=true;

        try
        {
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

    @Override
    protected void onPause()
    {
        super.onPause();
        Constants.FILES_DISPLAY_ACTIVITY_STATUS=false;
    }

    // Restarts the activity on the current image when a file download finishes.
    private BroadcastReceiver mMessageReceiver=new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(Constants.FILES_DISPLAY_ACTIVITY_STATUS)
            {
                try
                {
                    // The position is read when the broadcast arrives, so a page the user swiped
                    // to in the meantime is the one reopened.
                    int currentItem=viewPager.getCurrentItem();

                    String newChatImage=chatListItemsList.get(currentItem).getChatData().getChatImage().getImageUrl();

                    restartCurrentActivity(newChatImage);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }
        }
    };

    /**
     * Finishes this instance, then starts a new one with the same JSON list and the current URL.
     * The zero transitions hide the swap, and the new instance rebuilds every page from the list.
     */
    private void restartCurrentActivity(String newChatImage)
    {
        /*Restart Current Activity*/
        FilesDisplayActivity.this.finish();

        FilesDisplayActivity.this.overridePendingTransition(0, 0);

        Intent intent = new Intent(context,FilesDisplayActivity.class);
        intent.putExtra(Constants.CHAT_IMAGES,chatImages);
        intent.putExtra(Constants.CHAT_IMAGE,newChatImage);

        context.startActivity(intent);
        FilesDisplayActivity.this.overridePendingTransition(0,0);
    }
}
