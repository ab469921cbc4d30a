/*
 * Lists nearby places in a RecyclerView, showing each one's name and address beside the same
 * location thumbnail. A tap reports the row's position to the AdapterListner passed in at
 * construction, and the caller then resolves that position in its own list.
 */
package com.app.selmeren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.model.PlacesNearBy;
import com.bumptech.glide.Glide;

import java.util.List;

public class CustomMapAdapter extends RecyclerView.Adapter<CustomMapAdapter.MyViewHolder> {
    private Context context;
    private List<PlacesNearBy> placesNearByList;
    private AdapterListner adapterListner;

    public CustomMapAdapter(Context context, List<PlacesNearBy> placesNearByList, AdapterListner adapterListner) {
        this.context = context;
        this.placesNearByList = placesNearByList;
        this.adapterListner = adapterListner;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_nearby_places, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        try {
            holder.txtPlaceName.setText(placesNearByList.get(position).getPlaceName());
            holder.txtPlaceAddress.setText(placesNearByList.get(position).getPlaceAddress());
            // Every row shows the same bundled drawable; nothing is loaded from the place itself.
            Glide.with(context).load(R.drawable.location_thumb).into(holder.placeImg);

            // The listener is replaced on every bind and captures the bound position, which is
            // what sendPositionOfClick receives.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adapterListner.sendPositionOfClick(position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return placesNearByList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CircularImageView placeImg;
        TextView txtPlaceName, txtPlaceAddress;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            placeImg = itemView.findViewById(R.id.placeImg);
            txtPlaceName = itemView.findViewById(R.id.txtPlaceName);
            txtPlaceAddress = itemView.findViewById(R.id.txtPlaceAddress);
        }
    }

    /**
     * Implemented by the screen that owns the list to react when a place row is tapped.
     */
    public interface AdapterListner {
        public void sendPositionOfClick(int position);
    }
}
