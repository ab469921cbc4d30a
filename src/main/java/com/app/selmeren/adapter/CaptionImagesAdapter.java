/*
 * Pages through a list of CaptionImages in a ViewPager, showing one zoomable image per page loaded
 * with Glide. The three public static fields are shared by every instance and let outside code
 * replace the image at one page. When isfFromActivity is true and pos equals the page being
 * created, getPath is loaded instead of that item's own path. Pages are created in
 * instantiateItem, added to the container and returned as their own key, which isViewFromObject
 * and destroyItem rely on.
 */
package com.app.selmeren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.app.selmeren.R;
import com.app.selmeren.custom.TouchImageView;
import com.app.selmeren.model.CaptionImages;
import com.app.selmeren.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

public class CaptionImagesAdapter extends PagerAdapter {

    /**
     * Static, so a value set for one pager holds for every CaptionImagesAdapter until reset; the
     * override is read only when a page is instantiated, so pages already created keep their
     * image.
     */
    public static boolean isfFromActivity;
    public static int pos;
    public static String getPath = "";

    private Context context;
    private ArrayList<CaptionImages> captionImagesArrayList;
    private LayoutInflater inflater;


    public CaptionImagesAdapter(Context context, ArrayList<CaptionImages> captionImagesArrayList) {
        this.context = context;
        this.captionImagesArrayList = captionImagesArrayList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Works because instantiateItem returns the page View itself as the key object.
        return view.equals(object);
    }

    @Override
    public int getCount() {
        return captionImagesArrayList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View itemView = null;

        try {
            // The inflater made in the constructor is replaced here by one fetched from the
            // context's system service, on every page.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            itemView = inflater.inflate(R.layout.single_file_slider, container, false);
            final TouchImageView imgDisplayPic = (TouchImageView) itemView.findViewById(R.id.imgDisplayPic);
            ImageView imgDownloadPic = (ImageView) itemView.findViewById(R.id.imgDownloadPic);
            // The download button in the shared slider layout is hidden for caption images.
            imgDownloadPic.setVisibility(View.GONE);
            String path = "";
            // Example: with isfFromActivity true and pos 2, page 2 loads getPath while pages 0, 1
            // and 3 load their own getImgPath().
            if (isfFromActivity && pos == position) {

                path = getPath;

            } else {
                path = captionImagesArrayList.get(position).getImgPath();
            }

            // Disk caching is off, so each time a page is created its path is loaded again rather
            // than read from Glide's disk cache.
            Glide.with(context)
                    .load(path)
                    .placeholder(R.drawable.ic_default_group_pic)

                    .listener(new RequestListener<String, GlideDrawable>() {
                        // Returning false from both callbacks lets Glide carry on with its default
                        // handling and set the result into the view.
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Resets the zoom to 1.0 once the image is ready, so the loaded
                            // picture opens unzoomed whatever zoom the placeholder had.
                            imgDisplayPic.setZoom(1.0F);
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imgDisplayPic);
            // PagerAdapter requires the page to be added to the container here before it is
            // returned.
            container.addView(itemView);

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

        return itemView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the View returned by instantiateItem, so removing it undoes the addView done
        // there.
        container.removeView((View) object);
    }

}
