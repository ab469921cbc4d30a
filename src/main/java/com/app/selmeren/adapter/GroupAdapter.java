/*
 * Shows a list of groups with name, unique name, member count and picture, each with a button that
 * reports the row's position to a ClickListner supplied by the caller. The adapter only displays
 * the list it is given and forwards button taps.
 */
package com.app.selmeren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.model.GroupListItems;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupAdapterView> {

    private Context mcontext;
    private List<GroupListItems> mdata;
    /**
     * Receives the position of each button tap, through sendPositin.
     */
    private GroupAdapter.ClickListner clickListner;

    public GroupAdapter(Context mcontext, List<GroupListItems> mdata, ClickListner clickListner) {
        this.mcontext = mcontext;
        this.mdata = mdata;
        this.clickListner = clickListner;
    }

    @NonNull
    @Override
    public GroupAdapterView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mcontext).inflate(R.layout.single_row_trending_group_block_, parent, false);
        return new GroupAdapterView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupAdapterView holder, final int position) {
        holder.txtGroupName.setText(mdata.get(position).getGroupName());
        holder.txtUniqueName.setText(mdata.get(position).getGroupUniqueName());
        holder.txtTotalMembers.setText(String.valueOf(mdata.get(position).getGroupTotalMembers()));
        String imgLink = mdata.get(position).getGroupPic();

        // A missing or empty picture link is replaced by a fixed default image address before
        // Picasso loads it.
        if (imgLink == null || imgLink.isEmpty()) {
            imgLink = "https://static.example/default/ic_default_group_pic.png";
        }
        Picasso.get().load(imgLink).placeholder(R.drawable.ic_default_group_pic).into(holder.imgGroupImage);

        holder.btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured when the row was bound, not a position looked up at
                // click time.
                clickListner.sendPositin(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mdata.size();
    }

    public class GroupAdapterView extends RecyclerView.ViewHolder {

        TextView txtUniqueName;
        TextView txtGroupName;
        TextView txtTotalMembers;
        CircularImageView imgGroupImage;
        Button btnSubscribe;

        public GroupAdapterView(@NonNull View itemView) {
            super(itemView);

            txtUniqueName = itemView.findViewById(R.id.txtUniqueName);
            txtGroupName = itemView.findViewById(R.id.txtGroupName);
            txtTotalMembers = itemView.findViewById(R.id.txtTotalMembers);
            imgGroupImage = itemView.findViewById(R.id.imgGroupImage);
            btnSubscribe = itemView.findViewById(R.id.btnSubscribe);
            // Sets the button text in code, overriding the label given in the layout.
            btnSubscribe.setText("Feature");
        }
    }

    /**
     * Callback the host implements to learn which row's button was pressed.
     */
    public interface ClickListner {
        public void sendPositin(int pos);
    }
}
