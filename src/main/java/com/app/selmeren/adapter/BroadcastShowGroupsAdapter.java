/*
 * Binds each broadcast group to a row showing its name and a member line, and routes three kinds
 * of touch back to one callback. The caller passes the groups list, the contacts list and an
 * AdapterListner, and rows are counted and indexed by the groups list alone. A row tap, a long
 * press and a tap on the info icon each call sendPositionOfClick with the same position but a
 * different pair of flags. The caller tells the gestures apart only by those flags.
 */
package com.app.selmeren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.model.GetBroadcastGroups;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.CommonUtils;

import java.util.List;

/**
 * Lists broadcast groups with their member names; selmerenContacts is used only to turn each group's
 * broadcast_to_id into names.
 */
public class BroadcastShowGroupsAdapter extends  RecyclerView.Adapter<BroadcastShowGroupsAdapter.MyViewHolder> {

    private Context mCtx;
    private List<GetBroadcastGroups> broadcastGroupsList;
    private List<UserLocal> selmerenContacts;
    private AdapterListner adapterListner;

    /**
     * The flags encode the gesture: (false, false) for a plain row tap, (true, true) for a long
     * press, and (true, false) for the info icon. isLongPress is therefore also true for the info
     * icon, so a caller that must separate the two has to check isOptionsRequested.
     */
    public interface  AdapterListner{
        public void sendPositionOfClick(int pos, boolean isLongPress, boolean isOptionsRequested);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtBroadcastGroupName;
        private TextView txtBroadcastGroupmember;
        private CircularImageView circularImageView;
        private ImageView imgBroadcastGroupInfo;
        public MyViewHolder(View view) {
            super(view);

            txtBroadcastGroupName = (TextView) view.findViewById(R.id.txtBroadcastGroupName);
            txtBroadcastGroupmember = (TextView) view.findViewById(R.id.txtBroadcastGroupmember);
            circularImageView = (CircularImageView) view.findViewById(R.id.circularImageView);
            imgBroadcastGroupInfo = (ImageView) view.findViewById(R.id.imgBroadcastGroupInfo);

        }
    }


    /**
     * The constructor stores references to both lists and the listener; the adapter itself never
     * changes either list.
     */
    public BroadcastShowGroupsAdapter(Context mCtx, List<GetBroadcastGroups> broadcastGroupsList, List<UserLocal> selmerenContacts, AdapterListner adapterListner) {
        this.mCtx = mCtx;
        this.broadcastGroupsList = broadcastGroupsList;
        this.selmerenContacts= selmerenContacts;
        this.adapterListner= adapterListner;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_broadcast_show_groups, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {


        try {
            holder.txtBroadcastGroupName.setText(broadcastGroupsList.get(position).getBroadcast_group_name());

            // The member line is built by CommonUtils from the group's broadcast_to_id and the
            // selmerenContacts list.
            holder.txtBroadcastGroupmember.setText(CommonUtils.getUsersNameOfBroadcastUsers(broadcastGroupsList.get(position).getBroadcast_to_id(), selmerenContacts));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured when this row was bound; all three listeners
                    // are replaced each time the row is rebound.
                    adapterListner.sendPositionOfClick(position, false, false);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    adapterListner.sendPositionOfClick(position, true, true);
                    // Returning true consumes the long press, so the plain click listener does not
                    // also fire for the same gesture.
                    return true;
                }
            });
            // The info icon has its own listener, so a tap on it reaches this one instead of the
            // row's click listener.
            holder.imgBroadcastGroupInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    adapterListner.sendPositionOfClick(position, true, false);
                }
            });


        }catch (Exception e){
            // Any failure while binding is printed and reported through
            // CommonUtils.setErrorMessage; text and listeners set before the failure stay in
            // place.
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public int getItemCount() {
        // Row count follows the groups list only; selmerenContacts may be any size.
        return broadcastGroupsList.size();
    }




}
