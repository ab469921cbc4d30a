/*
 * Shows local image files from a list of paths as a grid of thumbnails inside FilePickerActivity,
 * and returns the chosen path as the activity result. Glide loads each file, and a load failure
 * removes that path from the list so broken files drop out of view. A tap shows a send/cancel
 * dialog naming the file and the activity's groupName. Confirming sets RESULT_OK with
 * PICKED_FILE_PATH and finishes the activity.
 */
package com.app.selmeren.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.activities.FilePickerActivity;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.CustomViewHolder> {

    private List<String> imagesList = new ArrayList<>();
    private Context context;
    private FilePickerActivity filePickerActivity;

    public ImageListAdapter(Context context, List<String> imagesList) {
        this.context = context;
        this.imagesList = imagesList;
        // The context must be a FilePickerActivity, or this cast throws; its groupName is used in
        // the send dialog.
        filePickerActivity = (FilePickerActivity) context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.single_row_image_list, parent, false);
        return new CustomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        try {
            String imagePath = imagesList.get(position);
            File imgFile = new File(imagePath);
            // The match is case-sensitive, so ".GIF" files take the plain branch. GIFs are decoded
            // as a bitmap, so only a still frame shows.
            if (imgFile.getPath().endsWith(".gif")) {
                Glide.with(context)
                        .load(Uri.fromFile(imgFile))
                        .asBitmap()
                        .error(R.mipmap.ic_launcher)
                        .centerCrop()
                        .placeholder(R.mipmap.ic_launcher)
                        .listener(new RequestListener<Uri, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, Uri model, Target<Bitmap> target, boolean isFirstResource) {
                                // model is only read when Glide passes no exception; the holder's
                                // position is read now, not at bind time, because items may have
                                // moved since.
                                if(e != null)
                                    Log.e("Error loading : ", e.getMessage());
                                else
                                    Log.e("Error loading Uri ", model.getPath());
                                removeViewAt(holder.getAdapterPosition());
                                // Returning false lets Glide go on to show the error or
                                // placeholder drawable in the view.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Uri model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(holder.imgImagePic);
            } else {
                Glide.with(context).load(Uri.fromFile(imgFile))
                        .centerCrop()
                        .placeholder(R.mipmap.ic_launcher)
                        .listener(new RequestListener<Uri, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                                if(e != null)
                                    Log.e("Error loading : ", e.getMessage());
                                else
                                    Log.e("Error loading Uri ", model.getPath());
                                removeViewAt(holder.getAdapterPosition());
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(holder.imgImagePic);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    /**
     * Negative indexes (NO_POSITION is -1) are ignored. Removal changes the caller's own list, and
     * notifyDataSetChanged rebinds every row, so each removal reloads all visible images.
     */
    private void removeViewAt(int index) {
        if(index > -1) {
            imagesList.remove(index);
            notifyDataSetChanged();
        }
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView imgImagePic;

        CustomViewHolder(View itemView) {
            super(itemView);
            imgImagePic = (ImageView) itemView.findViewById(R.id.imgImagePic);

            imgImagePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int selectedPosition = getAdapterPosition();
                    // A row being removed or not yet laid out has no position, so the tap is
                    // dropped.
                    if (selectedPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    final String imgPath = imagesList.get(selectedPosition);
                    final File imgFile = new File(imgPath);
                    final String fileMessage = String.format(context.getString(R.string.send_file_file_name), imgFile.getName(), filePickerActivity.groupName);
                    // The message is built from the file name and the activity's groupName; Cancel
                    // does nothing in this listener.
                    AlertDialogUtils.showAlertDialogWithTwoButtons(context, fileMessage, context.getString(R.string.send), context.getString(R.string.cancel), new AlertDialogUtils.Listener() {
                        @Override
                        public void onPositiveButtonClick(DialogInterface dialog) {
                            // The caller receives the absolute path that was in the list under
                            // PICKED_FILE_PATH.
                            Intent intent = new Intent();
                            intent.putExtra(Constants.PICKED_FILE_PATH, imgPath);
                            ((Activity) context).setResult(Activity.RESULT_OK, intent);
                            ((Activity) context).finish();
                        }

                        @Override
                        public void onNegativeButtonClick(DialogInterface dialog) {

                        }
                    });
                }
            });
        }
    }
}
