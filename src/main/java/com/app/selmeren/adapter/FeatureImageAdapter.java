package com.app.selmeren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Pages of FeatureActivity's slider: one full-size image per drawable id, in the given order. A
 * tap on a page reports its position to ClickToGetPosition.
 */
public class FeatureImageAdapter extends PagerAdapter {

    private Context context;
    private int[] imageIds;
    private ClickToGetPosition clickToGetPosition;

    public FeatureImageAdapter(Context context, int[] imageIds, ClickToGetPosition clickToGetPosition) {
        this.context = context;
        this.imageIds = imageIds;
        this.clickToGetPosition = clickToGetPosition;
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(imageIds[position]);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickToGetPosition.sendPos(position);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key.
        return view == object;
    }

    /**
     * Told the position of the page that was tapped.
     */
    public interface ClickToGetPosition {
        void sendPos(int pos);
    }
}
