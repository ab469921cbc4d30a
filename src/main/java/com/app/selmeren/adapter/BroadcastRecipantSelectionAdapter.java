/*
 * Binds a list of UserLocal to selection rows, each showing a name, a picture and a check image.
 * onCreateViewHolder inflates the row layout and wraps it in a holder that finds its three views
 * and starts a fade on the new view. onBindViewHolder fills in the name, loads or clears the
 * picture with Picasso, and sets a new click listener that reports the row's position. Any
 * exception while binding is printed and passed to CommonUtils.setErrorMessage, so one bad row
 * does not stop the list from drawing.
 */
package com.app.selmeren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows selectable recipients by name and picture; taps are passed to the listener as positions in
 * selmerenContactsSelecton.
 */
public class BroadcastRecipantSelectionAdapter extends RecyclerView.Adapter<BroadcastRecipantSelectionAdapter.MyViewHolder> {

    /**
     * Used only by setAnimation, to load the fade animation.
     */
    private Context mCtx;
    private List<UserLocal> selmerenContactsSelecton;
    private AdapterListner adapterListner;

    /**
     * pos is the index into selmerenContactsSelecton that the tapped row was bound with.
     */
    public interface  AdapterListner{
        public void sendPositionOfClick(int pos);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtContactName;
        private CircularImageView circularImageView;
        private ImageView imgIsChecked;


        public MyViewHolder(View view) {
            super(view);

            txtContactName = (TextView) view.findViewById(R.id.txtContactName);
            circularImageView = (CircularImageView) view.findViewById(R.id.circularImageView);
            imgIsChecked = (ImageView) view.findViewById(R.id.imgIsChecked);
            // Runs once per holder creation, so the fade plays when a row view is first made, not
            // each time it is rebound.
            setAnimation(view);
        }
    }


    /**
     * mCtx must be usable before the first holder is built, because each holder's constructor
     * loads its animation from it.
     */
    public BroadcastRecipantSelectionAdapter(Context mCtx, List<UserLocal> selmerenContactsSelecton, AdapterListner adapterListner) {
        this.mCtx = mCtx;
        this.selmerenContactsSelecton = selmerenContactsSelecton;
        this.adapterListner= adapterListner;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_broadcast_selmeren_contacts_selection, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {


        // An index past the end of the list, for example after the caller shrinks it, throws
        // inside this block and leaves the row partly bound.
        try {
            holder.txtContactName.setText(selmerenContactsSelecton.get(position).getName());

            // A picture is loaded only for a non-null, non-empty path; otherwise the picture is
            // cleared.
            if(selmerenContactsSelecton.get(position).getPic()!=null && selmerenContactsSelecton.get(position).getPic().length()>0){
                Picasso.get().load(selmerenContactsSelecton.get(position).getPic()).into(holder.circularImageView);
            } else {
                // Stops a pending load started by an earlier bind of this recycled view, so that
                // an old picture cannot appear after this one is cleared.
                Picasso.get().cancelRequest(holder.circularImageView);
                holder.circularImageView.setImageDrawable(null);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the position this row was bound with; the listener is replaced on
                    // every bind.
                    adapterListner.sendPositionOfClick(position);
                }
            });


        }catch (Exception e){
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public int getItemCount() {
        // The caller's list sets the row count, and a null list throws here, outside any catch.
        return selmerenContactsSelecton.size();
    }



    //Custom Animation
    private void setAnimation(View viewToAnimate) {
        // The platform fade_in animation is loaded again for each holder, so holders never share
        // one animation object.
        Animation animation = AnimationUtils.loadAnimation(mCtx,android.R.anim.fade_in);
        viewToAnimate.startAnimation(animation);
    }
}
