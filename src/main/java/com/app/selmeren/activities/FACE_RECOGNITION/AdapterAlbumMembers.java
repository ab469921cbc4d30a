/*
 * A RecyclerView adapter that lists album members with a picture, a name and an optional group
 * header. The header text comes from userType: 1 gives "Admins", 2 gives "Editors", 3 gives
 * "Subscribers". The header shows only when that item's matching isShowTitleFor flag is set. The
 * adapter does not work out which row starts a group, so the caller must set those flags on the
 * data before binding. A tap passes the row's position and its view to ClickListner.
 */
package com.app.selmeren.activities.FACE_RECOGNITION;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.customviews.CircularImageView;
import com.bumptech.glide.Glide;

import java.util.List;

public class AdapterAlbumMembers extends RecyclerView.Adapter<AdapterAlbumMembers.MyViewHolder> {

    private Context context;
    private List<ModelAlbumMembers.Data> albumMemberList;
    private ClickListner clickListner;

    public AdapterAlbumMembers(Context context, List<ModelAlbumMembers.Data> albumMemberList, ClickListner clickListner) {
        this.context = context;
        this.albumMemberList = albumMemberList;
        this.clickListner = clickListner;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_show_album_members, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            // Glide scales the picture to fit and falls back to the default profile drawable when
            // the load fails.
            Glide.with(context)
                    .load(albumMemberList.get(position).getPic())
                    .fitCenter()
                    .error(R.drawable.ic_default_profile_pic)
                    .into(holder.imgUserPic);
            // String.valueOf turns a null name into the visible text "null" instead of throwing.
            holder.txtUserName.setText(String.valueOf(albumMemberList.get(position).getName()));

            // Every branch sets visibility explicitly because holders are recycled: a reused row
            // that once showed a header would otherwise keep it. For example, type 2 with
            // isShowTitleForEditor true shows "Editors", and the same type with the flag false
            // hides the header.
            if (albumMemberList.get(position).getUserType() == 1) {/*If Admin*/
                if (albumMemberList.get(position).isShowTitleForAdmin()) {
                    holder.txtSubTitle.setText("Admins");
                    holder.txtSubTitle.setVisibility(View.VISIBLE);
                } else {
                    holder.txtSubTitle.setVisibility(View.GONE);
                }
            } else if (albumMemberList.get(position).getUserType() == 2) {/*If Editor*/
                if (albumMemberList.get(position).isShowTitleForEditor()) {
                    holder.txtSubTitle.setText("Editors");
                    holder.txtSubTitle.setVisibility(View.VISIBLE);
                } else {
                    holder.txtSubTitle.setVisibility(View.GONE);
                }
            } else if (albumMemberList.get(position).getUserType() == 3) {/*If Subscriber*/
                if (albumMemberList.get(position).isShowTitleForSubscriber()) {
                    holder.txtSubTitle.setText("Subscribers");
                    holder.txtSubTitle.setVisibility(View.VISIBLE);
                } else {
                    holder.txtSubTitle.setVisibility(View.GONE);
                }
            } else {
                // Any userType other than 1, 2 or 3 never gets a header.
                holder.txtSubTitle.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured at bind time together with this row's view, so
                    // the listener can act on the view itself.
                    clickListner.getClickedPosition(position, holder.itemView);
                }
            });

        } catch (Exception e) {
            // Any exception during binding is only logged, which can leave the row showing stale
            // content from its previous item.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Holds the caller's list by reference, so changes to it need a notify call before they
        // appear.
        return albumMemberList.size();
    }

    /**
     * Caches the header, picture and name views once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtSubTitle;
        private CircularImageView imgUserPic;
        private TextView txtUserName;

        public MyViewHolder(@NonNull View view) {
            super(view);
            txtSubTitle = (TextView) view.findViewById(R.id.txtSubTitle);
            imgUserPic = (CircularImageView) view.findViewById(R.id.imgUserPic);
            txtUserName = (TextView) view.findViewById(R.id.txtUserName);
        }
    }

    /**
     * Implemented by the owning screen, which receives the clicked index into albumMemberList and
     * the row view.
     */
    public interface ClickListner {
        public void getClickedPosition(int position, View view);
    }
}
