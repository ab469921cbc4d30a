/*
 * Lists reward winners as numbered rows in a table-like layout. Each row shows the winner's name
 * and points earned. The title block appears only above the first entry, and row backgrounds
 * alternate between light grey and white. The top section, credited date and coupon code from the
 * shared row layout are blanked out here.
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
import com.app.selmeren.model.RewardPointsModel;
import com.app.selmeren.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class WinnerTypeRewardAdapter extends RecyclerView.Adapter<WinnerTypeRewardAdapter.MyViewHolder> {

    private Context context;
    private List<RewardPointsModel> rewardPointsModel_list;
    private int calculatePoints = 0;
    private boolean isExpieryPointsActivity;
    private String pointsExpiring;
    private long userId;

    public WinnerTypeRewardAdapter(Context context, List<RewardPointsModel> rewardPointsModel_list,boolean isExpieryPointsActivity,String pointsExpiring,long userId){
        this.context = context;
        this.rewardPointsModel_list = rewardPointsModel_list;
        this.isExpieryPointsActivity = isExpieryPointsActivity;
        this.pointsExpiring = pointsExpiring;
        this.userId = userId;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_reward_details,parent,false);
        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            // The row layout carries its own title block. Showing it only at position 0 makes it
            // appear once as the table heading, and the else branch hides it again in recycled
            // holders.
            if (position == 0) {
                holder.layoutTitle.setVisibility(View.VISIBLE);
            }   else {
                holder.layoutTitle.setVisibility(View.GONE);
            }

            holder.layoutTop.setVisibility(View.GONE);

            // Even positions are light grey and odd ones white. For example, position 0 shows
            // serial "1" on grey, and position 1 shows "2" on white.
            if (position % 2 == 0) {
                holder.layoutRow.setBackgroundColor(context.getResources().getColor(R.color.gray_light));
            } else {
                holder.layoutRow.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            holder.txtName.setText(rewardPointsModel_list.get(position).getName());
            // Serial numbers are one-based and derived from the position, not stored in the model.
            holder.txtSrNo.setText(String.valueOf(position + 1));
            // INVISIBLE rather than GONE keeps the column's space, so the other columns keep their
            // positions.
            holder.txtCreditedOn.setVisibility(View.INVISIBLE);
            holder.txtCreditedPoints.setText(String.valueOf( rewardPointsModel_list.get(position).getPointsEarned()));
            // Cleared on every bind, so no coupon text appears in this list, even in recycled
            // rows.
            holder.txtCouponCode.setText("");

        } catch (Exception e) {
            // Failures are printed and reported through CommonUtils.setErrorMessage, and the row
            // may be left partly bound.
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

    }

    /**
     * Formats epoch milliseconds as day/month/year, using the default locale and time zone.
     */
    private String convertMiliSecondToDate(long mlisecond){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mlisecond);
        String compareDate = String.valueOf(simpleDateFormat.format(calendar.getTime()));
        return compareDate;
    }

    @Override
    public int getItemCount() {
        return rewardPointsModel_list.size();
    }

    /**
     * Looks up the reward row's views once per holder, so binding only has to set values.
     */
    public class MyViewHolder extends  RecyclerView.ViewHolder{

        private LinearLayout layoutTop, layoutRow, layoutTitle ;
        private TextView txtSrNo, txtName, txtCreditedOn, txtCreditedPoints,txtPointsExpiringInNext_10Days,txtCouponCode;


        public MyViewHolder(View itemView) {
        super(itemView);

        layoutTop = (LinearLayout) itemView.findViewById(R.id.layoutTop);
        layoutRow = (LinearLayout) itemView.findViewById(R.id.layoutRow);
        layoutTitle = (LinearLayout) itemView.findViewById(R.id.layoutTitle);

        txtSrNo = (TextView) itemView.findViewById(R.id.txtSrNo);
        txtName = (TextView) itemView.findViewById(R.id.txtName);
        txtCreditedOn = (TextView) itemView.findViewById(R.id.txtCreditedOn);
         txtCreditedPoints = (TextView) itemView.findViewById(R.id.txtCreditedPoints);
             txtPointsExpiringInNext_10Days = (TextView) itemView.findViewById(R.id.txtPointsExpiringInNext_10Days);
             txtCouponCode = (TextView) itemView.findViewById(R.id.txtCouponCode);
    }
}
}
