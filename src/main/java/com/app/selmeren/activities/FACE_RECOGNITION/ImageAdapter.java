/*
 * Pager adapter that shows the photos of an album full-size, one per page, in zoomable
 * TouchImageView pages loaded with Glide. Each page is built when the pager asks for it and
 * removed when it is destroyed.
 */
package com.app.selmeren.activities.FACE_RECOGNITION;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.app.selmeren.R;
import com.app.selmeren.custom.TouchImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class ImageAdapter extends PagerAdapter {
    private Context context;
    private List<PhotosInAlbumModel.Data> listOfPhotos;

    /**
     * The list is held by reference, so the page count follows its current size.
     */
    ImageAdapter(Context context, List<PhotosInAlbumModel.Data> listOfPhotos){
        this.context=context;
        this.listOfPhotos=listOfPhotos;
    }

    @Override
    public int getCount() {
        return listOfPhotos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        TouchImageView imageView = new TouchImageView(context);
        int padding = 5;
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Loads the original-size URL, with a placeholder until it arrives. DiskCacheStrategy.ALL
        // keeps both the source and the resized image on disk.
        Glide.with(context).load(listOfPhotos.get(position).getOriginalUrl()).placeholder(R.drawable.ic_login_selmeren).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object is the view itself, so it can be removed directly. isViewFromObject
        // relies on this same identity.
        container.removeView((ImageView) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
