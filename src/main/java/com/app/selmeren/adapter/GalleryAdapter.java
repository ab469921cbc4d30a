/*
 * Shows a grid of local image paths with checkboxes and tracks which positions are checked. A
 * SparseBooleanArray keyed by adapter position holds the selection, and getCheckedItems turns it
 * back into paths. A row tap enforces a limit of ten selections and then tells GalleryActivity to
 * refresh. When Glide fails to load an image, its entry is removed and the selection keys are
 * shifted to match. The context must be a GalleryActivity.
 */
package com.app.selmeren.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.activities.GalleryActivity;
import com.app.selmeren.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {
    private ArrayList<String> mImagesList = new ArrayList<>();
    /**
     * Keys are list positions; a position never stored reads as false, so only positions ticked at
     * some point have entries.
     */
    private SparseBooleanArray mSparseBooleanArray;
    private Context context;
    private GalleryActivity galleryActivity;

    public GalleryAdapter(Context context, ArrayList<String> mImagesList) {
        this.context = context;
        mSparseBooleanArray = new SparseBooleanArray();
        this.mImagesList = new ArrayList<String>();
        this.mImagesList = mImagesList;
        this.galleryActivity = (GalleryActivity) context;
    }

    /**
     * Walks every position and collects the paths whose stored flag is true, in list order; its
     * size is the current selection count.
     */
    public ArrayList<String> getCheckedItems() {
        ArrayList<String> mTempArry = new ArrayList<String>();
        for (int i = 0; i < mImagesList.size(); i++) {
            if (mSparseBooleanArray.get(i)) {
                mTempArry.add(mImagesList.get(i));
            }
        }
        return mTempArry;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public RelativeLayout relative;
        public ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.checkBox1);
            relative =  view.findViewById(R.id.relative);
            imageView = view.findViewById(R.id.imageView1);
            relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    } else {
                        // The limit is checked before ticking: with 9 selected, a tenth is
                        // allowed; with 10, the toast is shown instead.
                        if (getCheckedItems().size() < 10) {
                            checkBox.setChecked(true);
                        } else {
                            Toast.makeText(context,"You can select 10 images only",Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The activity is notified after every row tap, including when the limit
                    // blocked the change.
                    galleryActivity.updateList();
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_gallery_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        try {
            String file = mImagesList.get(position);
            // Paths ending in ".gif" are not loaded; any pending request for the view is cleared
            // and the image is left blank.
            if (!file.endsWith(".gif")) {
                Glide.with(context).load(Uri.fromFile(new File(mImagesList.get(position))))
                        .centerCrop()
                        .placeholder(R.mipmap.ic_launcher)
                        .listener(new RequestListener<Uri, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                                if (e != null) {
                                    Log.e("Error loading : ", e.getMessage());
                                } else {
                                    Log.e("Error loading Uri ", model.getPath());
                                }
                                // An image that fails to load is dropped from the list along with
                                // its selection entry.
                                removeViewAt(holder.getAdapterPosition());
                                // Returning false lets Glide carry on with its own failure
                                // handling for the target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(holder.imageView);

            } else {
                Glide.clear(holder.imageView);
                holder.imageView.setImageDrawable(null);
            }
            // The tag is set before setChecked so that the shared listener, still attached from an
            // earlier bind, writes to this row's position.
            holder.checkBox.setTag(position);
            holder.checkBox.setChecked(mSparseBooleanArray.get(position));
            holder.checkBox.setOnCheckedChangeListener(mCheckedChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // One listener serves every checkbox and finds its row only through the position
            // stored in the tag.
            mSparseBooleanArray.put((Integer) buttonView.getTag(), isChecked);
        }
    };

    @Override
    public int getItemCount() {
        return mImagesList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void removeViewAt(int adapterPosition) {
        // Skips the removal when the holder no longer has an adapter position.
        if (adapterPosition > -1) {
            mImagesList.remove(adapterPosition);
            SparseBooleanArray shifted = new SparseBooleanArray();
            // Keys below the removed position stay, keys above move down by one, and the removed
            // key is dropped. Checked {1, 4} after removing 2 becomes {1, 3}.
            for (int i = 0; i < mSparseBooleanArray.size(); i++) {
                int key = mSparseBooleanArray.keyAt(i);
                if (key < adapterPosition) {
                    shifted.put(key, mSparseBooleanArray.valueAt(i));
                } else if (key > adapterPosition) {
                    shifted.put(key - 1, mSparseBooleanArray.valueAt(i));
                }
            }
            mSparseBooleanArray = shifted;
            // A full refresh rebinds every row so that checkbox tags match the shifted positions.
            notifyDataSetChanged();
        }
    }



}
