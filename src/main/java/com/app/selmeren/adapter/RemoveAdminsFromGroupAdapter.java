/*
 * Lists admins as rows with photo, name and a check box, and keeps a list of the user IDs ticked
 * for removal. Tapping a row flips its check box and adds or removes that admin's ID in the
 * adapter's own list. It then hands that same list to the ClickListner on every tap, so the caller
 * sees the current selection. Ticks survive scrolling because each bind restores the check box
 * from the list, not from the recycled view.
 */
package com.app.selmeren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RemoveAdminsFromGroupAdapter extends RecyclerView.Adapter<RemoveAdminsFromGroupAdapter.MyViewHolder> {


    private Context context;
    private List<UserLocal> adminArrayList;
    private ClickListner clickListner;
    /**
     * IDs picked for removal, kept boxed as Long so contains and remove compare by value; only
     * taps add or remove entries, and nothing here clears it.
     */
    private ArrayList<Long> adminsToBeRemoved = new ArrayList<>();


    public RemoveAdminsFromGroupAdapter(Context context, List<UserLocal> adminArrayList, ClickListner clickListner) {
        this.context = context;
        this.adminArrayList = adminArrayList;
        this.clickListner = clickListner;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_show_selection_for_superadmin, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder,  int pos) {
        try {

            // Only the first row shows the header; the else branch is needed because a recycled
            // holder may still have it visible.
            if (pos == 0) {
                holder.txtHeader.setVisibility(View.VISIBLE);
            } else {
                holder.txtHeader.setVisibility(View.GONE);
            }
            final UserLocal adminUser = adminArrayList.get(holder.getAdapterPosition());

            holder.txtAdminName.setText(adminUser.getName());
            // Restores the tick from the ID list, since a reused holder still carries the previous
            // row's check state.
            holder.selectedAdmin.setChecked(adminsToBeRemoved.contains(Long.valueOf(adminUser.getUserID())));
            Picasso.get().load(adminUser.getPic()).into(holder.circularImageView);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    long userID =adminUser.getUserID();
                    // toggle this admin in the list of admins to remove

                    if (holder.selectedAdmin.isChecked()){
                        holder.selectedAdmin.setChecked(false);
                        // Boxing to Long selects remove(Object), which deletes the ID by value
                        // rather than treating the number as an index.
                        adminsToBeRemoved.remove(Long.valueOf(userID));
                    }else {
                        holder.selectedAdmin.setChecked(true);
                        adminsToBeRemoved.add(userID);
                    }

                    // Passes the adapter's own list rather than a copy, so what the listener holds
                    // keeps changing with later taps.
                    clickListner.sendAdminsToRemove(adminsToBeRemoved);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // A failure while binding is printed and reported through CommonUtils, and the row
            // stays only as far as it was bound.
            CommonUtils.setErrorMessage(e.toString());
        }
    }


    @Override
    public int getItemCount() {
        return adminArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CircularImageView circularImageView;
        private TextView txtAdminName;
        private TextView txtHeader;
        private RadioButton radioBtnAdminSelection;
        private CheckBox selectedAdmin;

        /**
         * Inflates the same layout as SelectSuperAdminAdapter, but here the radio button is hidden
         * and the check box shown, so several rows can be ticked at once.
         */
        public MyViewHolder(View view) {
            super(view);
            circularImageView = view.findViewById(R.id.circularImageView);
            txtAdminName = view.findViewById(R.id.txtAdminName);
            txtHeader = view.findViewById(R.id.txtHeader);
            radioBtnAdminSelection = view.findViewById(R.id.radioBtnAdminSelection);
            radioBtnAdminSelection = view.findViewById(R.id.radioBtnAdminSelection);
            selectedAdmin = view.findViewById(R.id.checkAdminSelected);
            //visible check box instead of radiobutton
            txtHeader.setText("Select Admins to remove from group");
            radioBtnAdminSelection.setVisibility(View.GONE);
            selectedAdmin.setVisibility(View.VISIBLE);
        }
    }

    public interface ClickListner {
        public void sendAdminsToRemove(ArrayList<Long> adminsRemoved);
    }
}
