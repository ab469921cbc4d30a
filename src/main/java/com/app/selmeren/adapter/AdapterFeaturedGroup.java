/*
 * Binds a list of GroupListItems to featured group cards in a RecyclerView, showing each group's
 * picture, name and subscriber count. On each bind it asks DatabaseHandler whether the group is
 * held locally, and hides the subscribe icon if it is. Taps on the icon or the card are passed
 * back as list positions through ClickEventsSubscribe, and the owner of the adapter acts on them.
 */
package com.app.selmeren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.model.GroupListItems;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Adapter for showing the list items
 */
public class AdapterFeaturedGroup extends RecyclerView.Adapter<AdapterFeaturedGroup.MyViewHolder> {

    private Context context;
    /**
     * The list is held by reference. getItemCount and onBindViewHolder read it directly, so the
     * owner must call the notify methods after changing it.
     */
    private List<GroupListItems> trendingGroupList;
    private ClickEventsSubscribe clickEventsSubscribe;
    /**
     * It is queried once per bound row to decide whether the subscribe icon is visible. This
     * adapter never writes to it.
     */
    private DatabaseHandler databaseHandler;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CircularImageView picTrendingGroup;
        private TextView txtTrendingGroupName;
        private ImageView imgsubscribeGroup;
        private TextView txtTotalMembers;
        private CardView rootLayout;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            picTrendingGroup = itemView.findViewById(R.id.picTrendingGroup);
            txtTrendingGroupName = itemView.findViewById(R.id.txtTrendingGroupName);
            txtTotalMembers = itemView.findViewById(R.id.txtTotalMembers);
            imgsubscribeGroup = itemView.findViewById(R.id.imgsubscribeGroup);
        }
    }

    /**
     * Creates the adapter for the featured groups.
     */
    public AdapterFeaturedGroup(Context context, DatabaseHandler databaseHandler, List<GroupListItems> trendingGroupList, ClickEventsSubscribe clickEventsSubscribe) {
        this.context = context;
        this.databaseHandler = databaseHandler;
        this.trendingGroupList = trendingGroupList;
        this.clickEventsSubscribe = clickEventsSubscribe;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_featured_group, parent, false);
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Any exception while binding is printed and swallowed, which can leave the row partly
        // filled.
        try {
            Glide
                    .with(context)
                    .load(trendingGroupList.get(position).getGroupPic())
                    .centerCrop()
                    .into(holder.picTrendingGroup);
            holder.txtTrendingGroupName.setText(trendingGroupList.get(position).getGroupName());
            // R.string.number_subscribers is used as a format string, with the group's total
            // member count substituted into it.
            holder.txtTotalMembers.setText(String.format(context.getString(R.string.number_subscribers), trendingGroupList.get(position).getGroupTotalMembers()));

            // A non-null result means the group already exists in the local database, which is
            // taken to mean the user is subscribed, so the icon is hidden.
            if (databaseHandler.getGroupFromGroupId(trendingGroupList.get(position).getGroupId()) != null) {
                holder.imgsubscribeGroup.setVisibility(View.GONE);
            } else {
                holder.imgsubscribeGroup.setVisibility(View.VISIBLE);
            }

            // Both listeners capture the position from the most recent bind of this row. The
            // position reported is therefore the one at bind time, not looked up again at the
            // moment of the tap.
            holder.imgsubscribeGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickEventsSubscribe.subscribeTogroup(position);
                }
            });
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickEventsSubscribe.openGroup(position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return trendingGroupList.size();
    }

    /**
     * Interface for Click events from featured group
     */
    public interface ClickEventsSubscribe {
        /**
         * The position is an index into the list passed to the constructor, taken at bind time.
         */
        void subscribeTogroup(int position);

        /**
         * It is called when the card itself is tapped, with the same bind-time position.
         */
        void openGroup(int position);
    }
}
