/*
 * RecyclerView adapter that shows each album of a list as a card: cover picture, public badge,
 * name, creation date, description, photo count and role label. Taps and long presses are passed
 * to the host through ClickLitsner using the bound position, so the host decides what opening an
 * album or showing its menu does.
 */
package com.app.selmeren.activities.FACE_RECOGNITION;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.utils.CommonUtils;
import com.bumptech.glide.Glide;

import java.util.List;

public class MyAlbumListAdapter extends RecyclerView.Adapter<MyAlbumListAdapter.MyAlbumViewHolder> {

    /**
     * Held by reference, so getItemCount follows changes to the caller's list.
     */
    private List<MyAlbumListModel.Data> myAlbumListModel;
    private Context context;
    /**
     * Receives the clicks; it must not be null, or any tap on a row would throw.
     */
    private ClickLitsner clickListner;

    public MyAlbumListAdapter(Context context, List<MyAlbumListModel.Data> myAlbumListModel, ClickLitsner clickListner) {
        this.context = context;
        this.myAlbumListModel = myAlbumListModel;
        this.clickListner = clickListner;
    }

    @NonNull
    @Override
    public MyAlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MyAlbumViewHolder viewHolder;
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_my_album_view, parent, false);
        viewHolder = new MyAlbumViewHolder(v1);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyAlbumViewHolder holder, final int position) {
        try {
            // If the picture fails to load, the default group picture is shown.
            Glide.with(context).load(myAlbumListModel.get(position).getAlbumPic()).error(R.drawable.ic_default_group_pic).into(holder.imgAlbumPic);
            if (myAlbumListModel.get(position).isPublic) {
                holder.imgIsPublicAlbumIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, not GONE, keeps the badge's space so the layout does not shift
                // between public and private rows.
                holder.imgIsPublicAlbumIcon.setVisibility(View.INVISIBLE);
            }
            // Uppercases the first letter of the album name. An empty or missing name is shown
            // as empty text.
            String albumName = myAlbumListModel.get(position).getAlbumName();
            StringBuilder stringBuilder = new StringBuilder(albumName == null ? "" : albumName);
            if (stringBuilder.length() > 0) {
                stringBuilder.setCharAt(0, Character.toUpperCase(stringBuilder.charAt(0)));
            }

            holder.txtAlbumName.setText(stringBuilder.toString());

            // The creation time goes through CommonUtils.getDDMMYYYY and fills the albumCreatedOn
            // format string.
            holder.txtAlbumCreatedOn.setText(String.format(context.getString(R.string.albumCreatedOn), CommonUtils.getDDMMYYYY(myAlbumListModel.get(position).getCreateTime())));
            holder.txtAlbumDesc.setText(myAlbumListModel.get(position).getDescription());

            // The count is joined directly to the photo string resource, so any spacing has to
            // come from that resource.
            holder.txtAlbumPhotoCount.setText(String.valueOf(myAlbumListModel.get(position).getAlbumPhotosCount()) + context.getString(R.string.photo));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position captured when the row was bound is passed on, not a position
                    // looked up at click time.
                    clickListner.openAlbum(position);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    clickListner.showPopupOnParticularAlbumItem(position, view);
                    // Returning true reports the long press as consumed.
                    return true;
                }
            });

            /*Show the role label only when the user type is 1*/
            holder.myRoleInAlbum.setVisibility(myAlbumListModel.get(position).getUserType() == 1 ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            // A failure while binding is only logged, so the row can show partly filled or
            // recycled content.
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return myAlbumListModel.size();
    }

    public class MyAlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgAlbumPic, imgIsPublicAlbumIcon;
        private TextView txtAlbumName, txtAlbumCreatedOn, txtAlbumDesc, txtAlbumPhotoCount, myRoleInAlbum, txtParentAlbumName;

        public MyAlbumViewHolder(View itemView) {
            super(itemView);
            imgAlbumPic = itemView.findViewById(R.id.imgAlbumPic);
            imgIsPublicAlbumIcon = itemView.findViewById(R.id.imgIsPublicAlbumIcon);
            txtAlbumName = itemView.findViewById(R.id.txtAlbumName);
            txtAlbumCreatedOn = itemView.findViewById(R.id.txtAlbumCreatedOn);
            txtAlbumDesc = itemView.findViewById(R.id.txtAlbumDesc);
            txtAlbumPhotoCount = itemView.findViewById(R.id.txtAlbumPhotoCount);
            myRoleInAlbum = itemView.findViewById(R.id.myRoleInAlbum);
            txtParentAlbumName = itemView.findViewById(R.id.txtParentAlbumName);
        }
    }

    /**
     * Callbacks the host implements; both receive the adapter position, and the long press also
     * receives the pressed view, for example to place a popup.
     */
    public interface ClickLitsner {
        void openAlbum(int position);

        void showPopupOnParticularAlbumItem(int position, View v);
    }
}
