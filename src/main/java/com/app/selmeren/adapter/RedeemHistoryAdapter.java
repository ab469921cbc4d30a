/*
 * Fills a table of past coupon redemptions from a JSONArray, one row per object, reusing a
 * reward-details layout with its top and title sections hidden. Each row shows a 1-based serial
 * number, the couponType, the createTime in milliseconds as a day/month/year date, and the status
 * text coloured by its content. A missing or wrongly typed key throws JSONException, which is
 * printed and reported, leaving that row only partly filled.
 */
package com.app.selmeren.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedeemHistoryAdapter extends RecyclerView.Adapter<RedeemHistoryAdapter.MyViewHolder> {

    private Context context;
    private JSONArray arrayResponse;

    public RedeemHistoryAdapter(Context context, JSONArray arrayResponse) {
        this.context = context;
        this.arrayResponse = arrayResponse;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_reward_details, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            JSONObject object = arrayResponse.getJSONObject(position);
            // Hidden on every bind; only the row section of the shared layout is used in this
            // list.
            holder.layoutTop.setVisibility(View.GONE);
            holder.layoutTitle.setVisibility(View.GONE);

            // Alternating background: even positions (0, 2, ...) are light gray and odd ones
            // white, so the first row is gray.
            if (position % 2 == 0) {
                holder.layoutRow.setBackgroundColor(context.getResources().getColor(R.color.gray_light));
            } else {
                holder.layoutRow.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            // Serial numbers are 1-based, so position 0 shows 1.
            holder.txtSrNo.setText(String.valueOf(position + 1));
            holder.txtName.setText(object.getString("couponType"));

            holder.txtCreditedOn.setText("Redeemed on " + convertMiliSecondToDate(object.getLong("createTime")));
            // Checked in order as case-insensitive substrings: "Approved" lowercases to "approved"
            // and turns green. A status containing both "rejected" and "pending" turns red because
            // rejected is tested first. Any other status, including an empty one, is black.
            if (object.getString("status").toLowerCase().contains("rejected")) {
                holder.txtCreditedPoints.setTextColor(context.getResources().getColor(R.color.red));
            } else if (object.getString("status").toLowerCase().contains("pending")) {
                holder.txtCreditedPoints.setTextColor(context.getResources().getColor(R.color.banana));
            } else if (object.getString("status").toLowerCase().contains("approved")) {
                holder.txtCreditedPoints.setTextColor(context.getResources().getColor(R.color.green));
            } else {
                holder.txtCreditedPoints.setTextColor(context.getResources().getColor(R.color.black));
            }


            holder.txtCreditedPoints.setText(object.getString("status"));
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String convertMiliSecondToDate(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return String.valueOf(formatter.format(calendar.getTime()));
    }

    @Override
    public int getItemCount() {
        // Row count equals the array length; no header row is added.
        return arrayResponse.length();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layoutTop;
        private LinearLayout layoutTitle;
        private LinearLayout layoutRow;
        private TextView txtSrNo;
        private TextView txtName;
        private TextView txtCreditedOn;
        private TextView txtCreditedPoints;
        private TextView txtPointsExpiringInNext_10Days;
        private TextView txtCouponCode;

        public MyViewHolder(View view) {
            super(view);

            layoutTop = view.findViewById(R.id.layoutTop);
            layoutTitle = view.findViewById(R.id.layoutTitle);
            layoutRow = view.findViewById(R.id.layoutRow);
            txtSrNo = view.findViewById(R.id.txtSrNo);
            txtName = view.findViewById(R.id.txtName);
            txtCreditedOn = view.findViewById(R.id.txtCreditedOn);
            txtCreditedPoints = view.findViewById(R.id.txtCreditedPoints);
            txtPointsExpiringInNext_10Days = view.findViewById(R.id.txtPointsExpiringInNext_10Days);
            txtCouponCode = view.findViewById(R.id.txtCouponCode);
        }
    }
}
