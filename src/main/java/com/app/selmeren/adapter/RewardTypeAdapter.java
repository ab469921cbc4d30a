/*
 * Shows reward types as tiles, each with a picture loaded by Glide and a title broken across two
 * lines after its first word. Tapping a tile reports its position to the ClickListner. Binding
 * runs in two guarded steps. If splitting the title fails, the raw title is shown and binding goes
 * on to the image. If that fallback also fails, or the image step throws, the bind ends quietly.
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
import com.app.selmeren.model.ReferAndEarnDetailsModel;
import com.bumptech.glide.Glide;

import java.util.List;

public class RewardTypeAdapter extends RecyclerView.Adapter<RewardTypeAdapter.MyViewHolder> {


    private Context context;
    private List<ReferAndEarnDetailsModel.ShowRewardType> showRewardType;
    private ClickListner clickListner;

    public RewardTypeAdapter(Context context, List<ReferAndEarnDetailsModel.ShowRewardType> showRewardType, ClickListner clickListner) {
        this.context = context;
        this.showRewardType = showRewardType;
        this.clickListner = clickListner;
    }

    @NonNull
    @Override
    public RewardTypeAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_reward_type, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final RewardTypeAdapter.MyViewHolder holder, final int pos) {

        try {

            //set break in the line
            String rewardTypeTitle = showRewardType.get(pos).getRewardTypeTitle();
            // The title is broken after its first word: "Gold Reward Plan" shows as "Gold" over
            // "Reward Plan". Only the first space breaks the line; the rest of the title is kept
            // whole on the second line. A title with no space shows once, on one line.
            String[] splitRewardTitle = rewardTypeTitle.split(" ", 2);
            String firstWord = splitRewardTitle[0];
            // Reuses the variable for the text after the first space, or an empty string when
            // there is no space.
            rewardTypeTitle = splitRewardTitle.length > 1 ? splitRewardTitle[1] : "";
            holder.txtRewardTypeName.setText(splitRewardTitle.length > 1 ? firstWord + "\n" + rewardTypeTitle : firstWord);


        } catch (Exception e) {
            // Falls back to the unsplit title; if even that throws, the method returns, so the row
            // gets no image and no click handler.
            try {

                holder.txtRewardTypeName.setText(showRewardType.get(pos).getRewardTypeTitle());
                e.printStackTrace();
            } catch (Exception e1) {
                return;
            }
        }
        try {
            // Image and click setup share one guard: if the load call throws, the listener is
            // never attached.
            Glide.with(context).load(showRewardType.get(pos).getPic()).into(holder.imgReqrdTypePic);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position captured at bind time, which goes stale if items move
                    // without this row being bound again.
                    clickListner.getPositionClicked(pos);
                }
            });

        } catch (Exception e1) {
            return;
        }

    }

    @Override
    public int getItemCount() {
        return showRewardType.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgReqrdTypePic;
        private TextView txtRewardTypeName;


        public MyViewHolder(View view) {
            super(view);

            imgReqrdTypePic = (ImageView) view.findViewById(R.id.imgReqrdTypePic);
            txtRewardTypeName = (TextView) view.findViewById(R.id.txtRewardTypeName);


        }
    }

    /**
     * Only the index is passed, not the model, so the receiver must look it up in the same list
     * the adapter shows.
     */
    public interface ClickListner {
        public void getPositionClicked(int position);

    }
}
