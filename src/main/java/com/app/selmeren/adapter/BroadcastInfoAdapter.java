/*
 * Shows a list of UserLocal contacts as rows of name, phone and optional picture, and reports row
 * taps to the caller. The caller supplies the list and an AdapterListner. onBindViewHolder fills
 * each recycled holder from the list entry at its position. A tap sends the holder's current
 * adapter position back through sendPositionOfClick, so the caller looks the contact up in its own
 * list. The list is stored by reference, so changes the caller makes reach the rows once the
 * adapter is notified.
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

public class BroadcastInfoAdapter extends  RecyclerView.Adapter<BroadcastInfoAdapter.MyViewHolder> {

    private Context mCtx;
    private List<UserLocal> selmerenContacts;
    private AdapterListner adapterListner;

    /**
     * Callback for row taps; pos is an adapter position, or RecyclerView.NO_POSITION (-1) if the
     * row was removed before the tap was handled.
     */
    public interface  AdapterListner{
        public void sendPositionOfClick(int pos);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CheckedTextView checkedTextView;
        private TextView txtNumber;
        private CircularImageView circularImageView;


        public MyViewHolder(View view) {
            super(view);

            checkedTextView = (CheckedTextView)view.findViewById(R.id.checkedTextView);
            txtNumber = (TextView)view.findViewById(R.id.txtNumber);
            circularImageView = (CircularImageView)view.findViewById(R.id.circularImageView);

        }
    }


    public BroadcastInfoAdapter(Context mCtx, List<UserLocal> selmerenContacts, AdapterListner adapterListner) {
        this.mCtx = mCtx;
        this.selmerenContacts = selmerenContacts;
        this.adapterListner= adapterListner;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_broadcast_selmeren_contacts, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        try {
            holder.checkedTextView.setText(selmerenContacts.get(position).getName());
            // The CheckedTextView is used only for its text here; clearing the checked state and
            // the check mark drawable on every bind stops a recycled row from showing a state set
            // for another contact.
            holder.checkedTextView.setChecked(false);
            holder.checkedTextView.setCheckMarkDrawable(null);
            holder.txtNumber.setText(selmerenContacts.get(position).getPhone());
            // An empty pic string means the contact has no picture.
            if(selmerenContacts.get(position).getPic().length()>0){
                Picasso.get().load(selmerenContacts.get(position).getPic()).into(holder.circularImageView);
            }else{
                // Cancelling first keeps a Picasso load still running for this recycled view's
                // earlier contact from filling it after it is cleared.
                Picasso.get().cancelRequest(holder.circularImageView);
                holder.circularImageView.setImageDrawable(null);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than captured at bind time, so it
                    // stays right after items are inserted or removed above this row.
                    adapterListner.sendPositionOfClick(holder.getAdapterPosition());
                }
            });

        }catch (Exception e){
            // Binding errors are printed and handed to CommonUtils.setErrorMessage instead of
            // crashing; the row keeps whatever was set before the failure.
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public int getItemCount() {
        return selmerenContacts.size();
    }




}
