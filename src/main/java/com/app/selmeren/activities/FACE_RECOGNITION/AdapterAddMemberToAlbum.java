/*
 * A RecyclerView adapter that shows one row per UserLocal, with the user's name and picture. It
 * reports the position of a tapped row back through ClickListner. Selection state belongs to the
 * caller: the holder looks up imgIsChecked, but the adapter never changes it. The list is kept as
 * the reference the caller passed in, so the caller must notify the adapter after it changes the
 * list.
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
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.model.UserLocal;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterAddMemberToAlbum extends RecyclerView.Adapter<AdapterAddMemberToAlbum.MyViewHolder> {

    private Context context;
    /**
     * Read again on every getItemCount and bind, so edits made by the caller show up only after a
     * notify call.
     */
    private List<UserLocal> listOfMembersToAdd;
    private ClickListner clickListner;

    public AdapterAddMemberToAlbum(Context context, List<UserLocal> listOfMembersToAdd, ClickListner clickListner) {
        this.listOfMembersToAdd = listOfMembersToAdd;
        this.context = context;
        this.clickListner = clickListner;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_broadcast_selmeren_contacts_selection, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            holder.txtContactName.setText(listOfMembersToAdd.get(position).getName());
            // Bound before the picture, whose load throws for an empty path.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured at bind time, which matches the list only
                    // until items are inserted or removed without a rebind.
                    clickListner.getSelctedPosition(position);
                }
            });
            // Picasso loads the image asynchronously into the circular view, and any exception it
            // throws is caught below.
            Picasso.get().load(listOfMembersToAdd.get(position).getPic()).into(holder.circularImageView);
        } catch (Exception e) {
            // A failure is only logged, so the row can stay partly bound while the app keeps
            // running.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return listOfMembersToAdd.size();
    }

    /**
     * Looks up each row's views once so that recycled rows skip findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CircularImageView circularImageView;
        private ImageView imgIsChecked;
        private TextView txtContactName;

        public MyViewHolder(View view) {
            super(view);
            circularImageView = (CircularImageView) view.findViewById(R.id.circularImageView);
            imgIsChecked = (ImageView) view.findViewById(R.id.imgIsChecked);
            txtContactName = (TextView) view.findViewById(R.id.txtContactName);
        }
    }

    /**
     * Implemented by the screen that owns the adapter, which receives the index of the tapped row
     * in listOfMembersToAdd.
     */
    public interface ClickListner {
        public void getSelctedPosition(int position);
    }
}
