/*
 * Lists contacts for a broadcast, each showing a name beside a check mark, a phone number and a
 * picture. Whether a row is checked comes from its UserLocal's getChecked value. A tap reports the
 * row's position and the opposite of its current check state to the AdapterListner. The adapter
 * never changes the checked state itself, so a row changes only after its item is updated and the
 * row is bound again.
 */
package com.app.selmeren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BroadcastSelmerenContactsAdapter extends RecyclerView.Adapter<BroadcastSelmerenContactsAdapter.MyViewHolder> {

    private Context mCtx;
    private List<UserLocal> selmerenContacts;
    private AdapterListner adapterListner;

    public BroadcastSelmerenContactsAdapter(Context mCtx, List<UserLocal> selmerenContacts, AdapterListner adapterListner) {
        this.mCtx = mCtx;
        this.selmerenContacts = selmerenContacts;
        this.adapterListner = adapterListner;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_broadcast_selmeren_contacts, viewGroup, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, final int position) {
        try {
            myViewHolder.checkedTextView.setText(selmerenContacts.get(position).getName());
            myViewHolder.txtNumber.setText(selmerenContacts.get(position).getPhone());
            // An image is loaded only for a non-null, non-empty pic; otherwise the image is cleared.
            String pic = selmerenContacts.get(position).getPic();
            if (pic != null && pic.length() > 0) {
                Picasso.get().load(pic).into(myViewHolder.circularImageView);
            } else {
                // Cancels any load still running for this recycled view, so a previous row's
                // picture cannot arrive and fill the cleared image.
                Picasso.get().cancelRequest(myViewHolder.circularImageView);
                myViewHolder.circularImageView.setImageDrawable(null);
            }
            // Both branches set the check state because a recycled view may still be checked from
            // an earlier row.
            if (selmerenContacts.get(position).getChecked()) {
                myViewHolder.checkedTextView.setChecked(true);
            } else {
                myViewHolder.checkedTextView.setChecked(false);
            }

            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the state the row should switch to; for example, a tap on an unchecked
                    // row at position 2 calls sendPositionOfClick(2, true).
                    adapterListner.sendPositionOfClick(position, !myViewHolder.checkedTextView.isChecked());
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            CommonUtils.setErrorMessage(ex.toString());
        }
    }


    @Override
    public int getItemCount() {
        return selmerenContacts.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CheckedTextView checkedTextView;
        private TextView txtNumber;
        private CircularImageView circularImageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            checkedTextView = itemView.findViewById(R.id.checkedTextView);
            txtNumber = itemView.findViewById(R.id.txtNumber);
            circularImageView = itemView.findViewById(R.id.circularImageView);
        }
    }

    /**
     * Callback that receives the tapped position and whether that contact should now be selected.
     */
    public interface AdapterListner {
        void sendPositionOfClick(int pos, boolean shouldSelect);
    }
}
