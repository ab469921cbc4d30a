/*
 * Binds leaderboard entries to rows of a single layout. onCreateViewHolder inflates each row,
 * MyViewHolder looks up its four views once, and onBindViewHolder fills name and points from the
 * entry at that position. The rank number and the background colour come from the position alone,
 * not from the entry.
 */
package com.app.selmeren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.model.LeadersBookRewardFragmentModel;

import java.util.List;

/**
 * Leaderboard rows showing rank, name and points, with alternating row colours.
 */
public class LeadersBookRewardFragmentAdapter extends RecyclerView.Adapter<LeadersBookRewardFragmentAdapter.MyViewHolder> {

    /**
     * Held as passed by the caller and never null-checked, so a null list fails as soon as
     * getItemCount calls size().
     */
    private List<LeadersBookRewardFragmentModel> lstleadersBookRewardFragmentModel ;
    private Context context;

    /**
     * The context is kept for inflating rows and for resolving the row colours during binding.
     */
    public LeadersBookRewardFragmentAdapter(Context context,List<LeadersBookRewardFragmentModel> lstleadersBookRewardFragmentModel) {
        this.context = context;
        this.lstleadersBookRewardFragmentModel = lstleadersBookRewardFragmentModel;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per holder and reused on every bind, so these IDs must exist in
         * leaders_book_recyclerview or the setText calls fail.
         */
        private TextView tvNameLeadsbookRecyclerview, tvPointsLeadsbookRecyclerview, tvSrNoLeadsbookRecyclerview;
        private LinearLayout linLeadsbookRecyclerview;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            tvNameLeadsbookRecyclerview = itemView.findViewById(R.id.tvNameLeadsbookRecyclerview);
            tvPointsLeadsbookRecyclerview = itemView.findViewById(R.id.tvPointsLeadsbookRecyclerview);
            tvSrNoLeadsbookRecyclerview = itemView.findViewById(R.id.tvSrNoLeadsbookRecyclerview);
            linLeadsbookRecyclerview = itemView.findViewById(R.id.linLeadsbookRecyclerview);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // The parent only supplies layout parameters. attachToRoot is false because RecyclerView
        // adds the row itself.
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.leaders_book_recyclerview, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, int i) {

        // Name and points are shown exactly as the model returns them, with no formatting or
        // fallback.
        final LeadersBookRewardFragmentModel myList = lstleadersBookRewardFragmentModel.get(i);
        myViewHolder.tvNameLeadsbookRecyclerview.setText(myList.getStrName());
        myViewHolder.tvPointsLeadsbookRecyclerview.setText(myList.getStrPoints());
        // Ranks are 1-based, so position 0 shows "1".
        myViewHolder.tvSrNoLeadsbookRecyclerview.setText(String.valueOf(i+1));
        // Even positions (ranks 1, 3, 5…) are light gray and odd ones white. Both branches set a
        // colour so recycled rows don't keep the old one.
        if (i%2==0){
            // The colour is resolved from resources on every bind rather than cached.
            myViewHolder.linLeadsbookRecyclerview.setBackgroundColor(context.getResources().getColor(R.color.gray_light));
        }else {
            myViewHolder.linLeadsbookRecyclerview.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

    }

    @Override
    public int getItemCount() {
        // Ranks follow list order, so the list must already be in leaderboard order.
        return lstleadersBookRewardFragmentModel.size();
    }
}
