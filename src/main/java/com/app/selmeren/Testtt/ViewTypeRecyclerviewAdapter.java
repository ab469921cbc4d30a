/*
 * Shows a mixed list in which each entry's type string picks a layout. Text entries show their url
 * field as text, image entries load the url with Glide, and video entries play it in a VideoView.
 * getItemViewType maps the type to a layout resource id, onCreateViewHolder inflates that layout
 * and wraps it in the matching holder, and onBindViewHolder fills the holder according to its
 * class. Unknown types fall back to the text layout at each of these steps.
 */
package com.app.selmeren.Testtt;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class ViewTypeRecyclerviewAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ViewTypeRecyclerviewModel> lstviewTypeRecyclerviewModel;


    /**
     * Types are compared case-sensitively, so a type of Image or TEXT falls to the text fallback.
     * These are compile-time constants, which the switch in getItemViewType needs for its case
     * labels.
     */
    public static final String strTextType = "text";
    public static final String  strImageType = "image";
    public static final String  strVideoType = "video";


    public ViewTypeRecyclerviewAdapter(Context context, List<ViewTypeRecyclerviewModel> lstviewTypeRecyclerviewModel) {
        this.context = context;
        this.lstviewTypeRecyclerviewModel = lstviewTypeRecyclerviewModel;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // viewType is a layout id returned by getItemViewType, so these branches mirror its
        // switch.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == R.layout.view_type_text) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_type_text, parent, false);
            viewHolder = new TextViewHolder(view);

        } else if (viewType == R.layout.view_type_image) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_type_image, parent, false);
            viewHolder = new ImageViewHolder(view);

        } else if (viewType == R.layout.view_type_video) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_type_video, parent, false);
            viewHolder = new VideoViewHolder(view);

        } else {
            // getItemViewType returns only the three layouts, so ids from it never reach this
            // branch. It guarantees that a holder is always returned.
            View view = LayoutInflater.from(context).inflate(R.layout.view_type_text, parent, false);
            viewHolder = new TextViewHolder(view);

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ViewTypeRecyclerviewModel viewTypeRecyclerviewModel = lstviewTypeRecyclerviewModel.get(position);


        // The branch is chosen by holder class rather than by the entry's type. Each holder
        // matches its position because the view type decided which holder was created.
        if (holder instanceof TextViewHolder)
        {
            TextViewHolder  textViewHolder = (TextViewHolder)holder;
            // Text holders also serve unrecognised types, which are shown empty.
            // The url field is the text shown.
            if (viewTypeRecyclerviewModel.getStrType().equals(strTextType))
            {
                textViewHolder.tvName.setText(viewTypeRecyclerviewModel.getStrUrl());
            }
            else
            {
                textViewHolder.tvName.setText("");
            }
        }else if (holder instanceof ImageViewHolder)
        {
            ImageViewHolder imageViewHolder = (ImageViewHolder)holder;
            String strUrl = viewTypeRecyclerviewModel.getStrUrl();
            // Each bind starts a new load into the reused ImageView.
            Glide.with(context).load(strUrl).into(imageViewHolder.ivViewTypeImage);
        }else if (holder instanceof VideoViewHolder)
        {
            VideoViewHolder videoViewHolder = (VideoViewHolder)holder;
            String strUrl = viewTypeRecyclerviewModel.getStrUrl();
            videoViewHolder.simpleVideoView.setVideoURI(Uri.parse(strUrl));
            // Playback starts as soon as the row is bound, so every video row that scrolls into
            // view begins playing.
            videoViewHolder.simpleVideoView.start();
        }
    }

    @Override
    public int getItemCount() {
        return lstviewTypeRecyclerviewModel.size();
    }

    @Override
    public int getItemViewType(int position) {
        int layoutRes;

        // The layout resource id doubles as the view type
        switch (lstviewTypeRecyclerviewModel.get(position).getStrType()) {

            case strTextType:
                layoutRes = R.layout.view_type_text;
                break;

            case strImageType:
                layoutRes = R.layout.view_type_image;
                break;

            case strVideoType:
                layoutRes = R.layout.view_type_video;
                break;

            default:
                // Example: a type of audio gets view_type_text here, then a TextViewHolder in
                // onCreateViewHolder, then empty text in onBindViewHolder.
                layoutRes = R.layout.view_type_text;
                break;
        }
        return layoutRes;
    }




    public class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;

        public TextViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvTextViewType);
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivViewTypeImage;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            ivViewTypeImage = (ImageView) itemView.findViewById(R.id.ivViewTypeImage);
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        private VideoView simpleVideoView;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            simpleVideoView = (VideoView) itemView.findViewById(R.id.simpleVideoView);
        }
    }


}
