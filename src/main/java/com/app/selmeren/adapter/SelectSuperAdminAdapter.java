/*
 * Lists admins with photo and name, marking with a radio button each entry whose getChecked flag
 * is set. It uses the same row layout as RemoveAdminsFromGroupAdapter. A tap only reports the
 * row's position to the ClickListner. The adapter never changes the flag itself, so the mark moves
 * only after the models are updated and the rows are bound again.
 */
package com.app.selmeren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SelectSuperAdminAdapter extends RecyclerView.Adapter<SelectSuperAdminAdapter.MyViewHolder> {


    private Context context;
    private List<UserLocal> adminArrayList;
    private ClickListner clickListner;


    public SelectSuperAdminAdapter(Context context, List<UserLocal> adminArrayList, ClickListner clickListner) {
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
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int pos) {
        try {

            // Header on row 0 only, hidden explicitly on other rows because holders are recycled.
            if (pos == 0) {
                holder.txtHeader.setVisibility(View.VISIBLE);
            } else {
                holder.txtHeader.setVisibility(View.GONE);
            }
            // The flag drives the button's visibility, not its checked state: a flagged row shows
            // the button and every other row hides it.
            if (adminArrayList.get(pos).getChecked()){holder.radioBtnAdminSelection.setVisibility(View.VISIBLE);}
            else{holder.radioBtnAdminSelection.setVisibility(View.GONE);}
            holder.txtAdminName.setText(adminArrayList.get(pos).getName());
            Picasso.get().load(adminArrayList.get(pos).getPic()).into(holder.circularImageView);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the position captured at bind time; the listener must map it back into
                    // the list passed to this adapter.
                    clickListner.sendPosition(pos);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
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

        /**
         * Unlike the removal list, this holder leaves the header text and the check box as the
         * layout defines them.
         */
        public MyViewHolder(View view) {
            super(view);
            circularImageView = view.findViewById(R.id.circularImageView);
            txtAdminName = view.findViewById(R.id.txtAdminName);
            txtHeader = view.findViewById(R.id.txtHeader);
            radioBtnAdminSelection = view.findViewById(R.id.radioBtnAdminSelection);

        }
    }

    public interface ClickListner {
        public void sendPosition(int position);

    }
}
