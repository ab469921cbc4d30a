/*
 * Shows a numbered history of reward point entries, each with a label, a status-plus-date line and
 * a signed point amount. A flag passed to the constructor switches between a plain history and an
 * expiring-points view. In both views only the first row shows the title block, and the expiring
 * view also shows the top section with the expiring-in text passed in. Rows are striped by
 * position, and the amount's sign and colour depend on whether the entry's status text equals the
 * credited_on string resource.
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

public class RewardPointsAdapter extends RecyclerView.Adapter<RewardPointsAdapter.MyViewHolder> {


    private Context context;
    private List<RewardPointsModel> rewardPointsModel_list;
    private String pointsExpiring;
    private int calculatePoints = 0;
    private long userId;
    /**
     * Set once in the constructor; it decides whether row 0 also shows the top section filled with
     * pointsExpiring.
     */
    private boolean isExpieryPointsActivity;

    public RewardPointsAdapter(Context context, List<RewardPointsModel> rewardpoints_list, boolean expiryActivityStatus, String expiringInDays, long uniqueElementId) {
        this.context = context;
        this.rewardPointsModel_list = rewardpoints_list;
        this.isExpieryPointsActivity = expiryActivityStatus;
        this.pointsExpiring = expiringInDays;
        this.userId = uniqueElementId;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_reward_details, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int pos) {
        try {


            //in case of expiring points
            if (isExpieryPointsActivity) {
                // Adds each bound row's points to a running total held in a field across binds; a
                // points string that is not a plain integer makes parseInt throw, and the catch
                // below then stops binding that row.
                calculatePoints += Integer.parseInt(rewardPointsModel_list.get(pos).getPointsEarned());
                // Visibility is set in both branches because holders are reused; row 0 shows title
                // and top section, every other row hides both.
                if (pos == 0) {
                    holder.layoutTitle.setVisibility(View.VISIBLE);
                    holder.layoutTop.setVisibility(View.VISIBLE);
                    holder.txtPointsExpiringInNext_10Days.setText(pointsExpiring);
                } else {
                    holder.layoutTitle.setVisibility(View.GONE);
                    holder.layoutTop.setVisibility(View.GONE);
                }
            } else {
                // In the plain history the title appears on row 0 only, and the top section stays
                // hidden on every row.
                if (pos == 0) {
                    holder.layoutTitle.setVisibility(View.VISIBLE);
                    holder.layoutTop.setVisibility(View.GONE);
                } else {
                    holder.layoutTitle.setVisibility(View.GONE);
                    holder.layoutTop.setVisibility(View.GONE);
                }
            }

            // Even positions get gray_light and odd ones white, so positions 0, 1, 2 come out
            // gray, white, gray.
            if (pos % 2 == 0) {
                holder.layoutRow.setBackgroundColor(context.getResources().getColor(R.color.gray_light));
            } else {
                holder.layoutRow.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            // Remarks containing the referral marker are replaced by REFERAL DONE BY followed by
            // the entry's name; other remarks are shown as they are.
            if (rewardPointsModel_list.get(pos).getRemarks().contains("REFERAL DONE")) {
                holder.txtName.setText("REFERAL DONE BY " + rewardPointsModel_list.get(pos).getName());
            } else {
                holder.txtName.setText(rewardPointsModel_list.get(pos).getRemarks());
            }

            // Serial numbers are one-based: position 0 shows 1.
            holder.txtSrNo.setText(String.valueOf(pos + 1));
            holder.txtCreditedOn.setText(rewardPointsModel_list.get(pos).getPointsObtainedStatus() + convertMiliSecondToDate(rewardPointsModel_list.get(pos).getCreateTime()));
            // Only an exact match with the credited_on resource shows a plus sign in basil; any
            // other status, even a near match, shows a minus sign in red_light.
            if (rewardPointsModel_list.get(pos).getPointsObtainedStatus().equals(context.getString(R.string.credited_on))) {
                holder.txtCreditedPoints.setText(" + " + rewardPointsModel_list.get(pos).getPointsEarned());
                holder.txtCreditedPoints.setTextColor(context.getResources().getColor(R.color.basil));
            } else {
                holder.txtCreditedPoints.setText(" - " + rewardPointsModel_list.get(pos).getPointsEarned());
                holder.txtCreditedPoints.setTextColor(context.getResources().getColor(R.color.red_light));
            }


            // Cleared on every bind so a reused holder never shows an earlier code.
            holder.txtCouponCode.setText("");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }


    /**
     * Formats epoch milliseconds as day/month/year in the device's default time zone, so 0 gives
     * 01/01/1970 under UTC but 31/12/1969 in zones west of it.
     */
    private String convertMiliSecondToDate(long milliSeconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return String.valueOf(formatter.format(calendar.getTime()));
    }


    @Override
    public int getItemCount() {
        return rewardPointsModel_list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutTitle;
        private LinearLayout layoutTop;
        private LinearLayout layoutRow;
        private TextView txtSrNo;
        private TextView txtName;
        private TextView txtCreditedOn;
        private TextView txtCreditedPoints;
        private TextView txtPointsExpiringInNext_10Days;
        private TextView txtCouponCode;

        public MyViewHolder(View view) {
            super(view);
            layoutTitle = (LinearLayout) view.findViewById(R.id.layoutTitle);
            layoutTop = (LinearLayout) view.findViewById(R.id.layoutTop);
            layoutRow = (LinearLayout) view.findViewById(R.id.layoutRow);
            txtSrNo = view.findViewById(R.id.txtSrNo);
            txtName = view.findViewById(R.id.txtName);
            txtCreditedOn = view.findViewById(R.id.txtCreditedOn);
            txtCreditedPoints = view.findViewById(R.id.txtCreditedPoints);
            txtPointsExpiringInNext_10Days = view.findViewById(R.id.txtPointsExpiringInNext_10Days);
            txtCouponCode = view.findViewById(R.id.txtCouponCode);
        }
    }
}
