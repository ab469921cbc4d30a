/*
 * Shows the photos of an album in a RecyclerView. Each row inflates one layout that holds both a
 * grid cell and a list row, and the adapter picks one by checking whether the attached
 * RecyclerView uses a GridLayoutManager. A selection mode, read from the first photo's flag, shows
 * checkboxes. Taps and long presses go to the ClickListner supplied by the caller. The adapter
 * only reports the checked state the user asks for. The caller must update the model and rebind
 * for the checkbox to change.
 */
package com.app.selmeren.activities.FACE_RECOGNITION;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.utils.CommonUtils;
import com.bumptech.glide.Glide;

import java.util.List;

public class ShowAlbumPhotosAdapter extends RecyclerView.Adapter<ShowAlbumPhotosAdapter.MyAlbumViewHolder> {

    private Context context;
    /**
     * Set in onAttachedToRecyclerView. Binding and the click handlers read its layout manager, so
     * the adapter must be attached before any row is bound.
     */
    private RecyclerView recyclerView;

    private List<PhotosInAlbumModel.Data> listOfPhotos;


    /**
     * In checkedPhotoPosition and onLongClickphotoPosition, isChecked is the inverse of the
     * checkbox's current state, which is the state the user is asking for, not the state already
     * shown.
     */
    public interface ClickListner
    {
        void checkedPhotoPosition(int position,boolean isChecked);
        void openPhotoFullScreen(int position);
        void onLongClickphotoPosition(int position,boolean isChecked);
    }

    private ClickListner clickListner;

    public ShowAlbumPhotosAdapter(Context context, List<PhotosInAlbumModel.Data> list,ClickListner clickListner) {
        this.context = context;
        this.listOfPhotos = list;
        this.clickListner = clickListner;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public MyAlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_my_album_grid, parent, false);
        return new MyAlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyAlbumViewHolder holder, int position) {
        try {
            // A GridLayoutManager counts as grid mode, and any other manager counts as list mode.
            // In list mode, the name and creation time are also filled in.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {

                holder.layoutLinearView.setVisibility(View.GONE);
                holder.layoutGridView.setVisibility(View.VISIBLE);

                Glide.with(context)
                        .load(listOfPhotos.get(position).getOriginalUrl())
                        .placeholder(R.drawable.ic_default_profile_pic)
                        .centerCrop()
                        .into(holder.imgAlbumGridViewPic);

            } else {

                holder.layoutLinearView.setVisibility(View.VISIBLE);
                holder.layoutGridView.setVisibility(View.GONE);

                Glide.with(context)
                        .load(listOfPhotos.get(position).getOriginalUrl())
                        .placeholder(R.drawable.ic_default_profile_pic)
                        .centerCrop()
                        .into(holder.imgAlbumPic);

                // Capitalises the stored name for display, so "beach" is shown as "Beach".
                StringBuilder stringBuilder = new StringBuilder(listOfPhotos.get(position).getName());
                // Only the first character is upper-cased. An empty name is left as it is.
                if (stringBuilder.length() > 0)
                    stringBuilder.setCharAt(0,Character.toUpperCase(stringBuilder.charAt(0)));

                holder.txtAlbumName.setText(stringBuilder.toString());
                holder.txtAlbumDesc.setText(CommonUtils.convertMiliSecondToDateAndTime(listOfPhotos.get(position).getCreateTime()));
            }

            // The selection flag is read only from element 0, so it acts as one mode for the whole
            // list. Binding never happens when getItemCount is 0, so get(0) is reached only for a
            // non-empty list.
            if(listOfPhotos.get(0).isPhotoSelectionActive)
            {
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {

                    holder.checkboxGrid.setVisibility(View.VISIBLE);
                    holder.checkboxGrid.setChecked(listOfPhotos.get(position).isSelected);

                }
                else
                {
                    holder.checkboxList.setVisibility(View.VISIBLE);
                    holder.checkboxList.setChecked(listOfPhotos.get(position).isSelected);
                }
            }
            else
            {
                // Outside selection mode both checkboxes are hidden, whichever layout is showing.
                holder.checkboxGrid.setVisibility(View.GONE);
                holder.checkboxList.setVisibility(View.GONE);
            }


            // The position is captured at bind time. In selection mode a tap asks for the opposite
            // of the visible checkbox's state; otherwise it opens the photo full screen.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(listOfPhotos.get(0).isPhotoSelectionActive)
                    {
                        if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
                            sendClick(position,!holder.checkboxGrid.isChecked());
                        else
                            sendClick(position,!holder.checkboxList.isChecked());
                    }
                    else
                    {
                        clickListner.openPhotoFullScreen(position);
                    }

                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long press always reports the inverse of the checkbox for the current
                    // layout, whether or not selection mode is on.
                    clickListner.onLongClickphotoPosition(position,!(recyclerView.getLayoutManager() instanceof GridLayoutManager ? holder.checkboxGrid : holder.checkboxList).isChecked());


                    // Returning true consumes the long press, so no normal click follows when the
                    // finger lifts.
                    return true;
                }
            });
        }
        catch(Exception ex)
        {
            // An exception while binding is only printed, which can leave the row partly bound.
            ex.printStackTrace();
        }

    }

    /**
     * Forwards a selection request to the caller and logs the position and requested state.
     */
    private void sendClick(int position,boolean isChecked) {
        clickListner.checkedPhotoPosition(position,isChecked);
        Log.i("sendClick",position+" "+isChecked);

    }

    @Override
    public int getItemCount() {
        return listOfPhotos.size();
    }

    /**
     * Looks up the views of both the grid and the list layout once. onBindViewHolder then shows
     * one layout and hides the other.
     */
    public class MyAlbumViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layoutLinearView, layoutGridView;
        private ImageView imgAlbumPic, imgAlbumGridViewPic;
        private TextView txtAlbumName, txtAlbumDesc;
        private CheckBox checkboxGrid, checkboxList;

        public MyAlbumViewHolder(View itemView) {
            super(itemView);

            layoutLinearView = itemView.findViewById(R.id.layoutLinearView);
            layoutGridView = itemView.findViewById(R.id.layoutGridView);

            imgAlbumPic = itemView.findViewById(R.id.imgAlbumPic);
            imgAlbumGridViewPic = itemView.findViewById(R.id.imgAlbumGridViewPic);

            txtAlbumName = itemView.findViewById(R.id.txtAlbumName);
            txtAlbumDesc = itemView.findViewById(R.id.txtAlbumDesc);

            checkboxGrid = itemView.findViewById(R.id.checkboxGrid);
            checkboxList = itemView.findViewById(R.id.checkboxList);
        }
    }
}
