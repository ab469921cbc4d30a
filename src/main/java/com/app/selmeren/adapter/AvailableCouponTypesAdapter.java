/*
 * Lists coupon types as rows, each with a radio button, the vendor name, the cost in points, the
 * vendor website and the price. Selection lives in each AvailableCouponTypes item: the radio
 * button is checked when the item is selected, and the redeem button shows only when the item is
 * selected and not disabled. Taps on a row or its radio button, and taps on redeem, are passed by
 * position to the ClickListnerForCouponSelection given to the constructor. The adapter changes no
 * state when a row is tapped. The items must be updated and the adapter notified before a new
 * selection appears on screen.
 */
package com.app.selmeren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.model.AvailableCouponTypes;
import com.app.selmeren.utils.CommonUtils;

import java.util.List;

public class AvailableCouponTypesAdapter extends RecyclerView.Adapter<AvailableCouponTypesAdapter.MyViewHolderForAvailableCoupons> {
    private Context context;
    private List<AvailableCouponTypes> availableCouponTypesModel;
    private ClickListnerForCouponSelection clickListnerForCouponSelection;
    private int totalPointsAvailable;


    public AvailableCouponTypesAdapter(Context context, List<AvailableCouponTypes> availableCouponTypesModel, int totalPointsAvailable,
                                       ClickListnerForCouponSelection clickListnerForCouponSelection) {
        this.context = context;
        this.availableCouponTypesModel = availableCouponTypesModel;
        this.totalPointsAvailable = totalPointsAvailable;
        this.clickListnerForCouponSelection = clickListnerForCouponSelection;

    }

    @NonNull
    @Override
    public MyViewHolderForAvailableCoupons onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_available_coupon_types, viewGroup, false);
        MyViewHolderForAvailableCoupons holder = new MyViewHolderForAvailableCoupons(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolderForAvailableCoupons myViewHolder, final int position) {
        try {
            myViewHolder.getAdapterPosition();
            // Covers three cases: selected and enabled shows a checked radio button and the redeem
            // button; selected but disabled shows a checked radio button with redeem hidden; not
            // selected hides redeem and unchecks the radio button. Every branch sets both views
            // because row views are recycled and may still hold the previous row's state.
            if (availableCouponTypesModel.get(position).isSelected()) {
                myViewHolder.btnRedeem.setVisibility(View.VISIBLE);
                myViewHolder.radioBtnSelection.setChecked(true);
                if (availableCouponTypesModel.get(position).isDisable()) {
                    myViewHolder.btnRedeem.setVisibility(View.GONE);
                } else {
                    myViewHolder.btnRedeem.setVisibility(View.VISIBLE);
                }
            } else {
                myViewHolder.btnRedeem.setVisibility(View.GONE);
                myViewHolder.radioBtnSelection.setChecked(false);
            }
            myViewHolder.txtVendorName.setText(availableCouponTypesModel.get(position).getVendorName());
            // Shows the worth as a number followed by " points"; for example, 500 becomes "500
            // points".
            myViewHolder.txtWorthPoints.setText(String.valueOf(availableCouponTypesModel.get(position).getWorthPoints())
                    + " points");
            myViewHolder.txtVendorsite.setText("Website : " + availableCouponTypesModel.get(position).getVendorSite());
            // Shows the price after Constants.RUPEE_SYMBOL.
            myViewHolder.txtCouponPrice.setText(Constants.RUPEE_SYMBOL + String.valueOf(availableCouponTypesModel.get(position).getCouponPrice()));


            // Listeners are set again on every bind and capture the position bound at that time. A
            // tap on the row and a tap on the radio button report the same selection event.
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListnerForCouponSelection.sendSelectionPosition(position);
                }
            });

            myViewHolder.radioBtnSelection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListnerForCouponSelection.sendSelectionPosition(position);
                }
            });

            // Redeem uses its own callback, so the listener can tell a redeem request apart from a
            // change of selection.
            myViewHolder.btnRedeem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListnerForCouponSelection.sendReddemClicked(position);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            CommonUtils.setErrorMessage(ex.toString());
        }


    }

    @Override
    public int getItemCount() {
        return availableCouponTypesModel.size();
    }

    public class MyViewHolderForAvailableCoupons extends RecyclerView.ViewHolder {
        private RadioButton radioBtnSelection;
        private TextView txtVendorName, txtWorthPoints, txtVendorsite, txtCouponPrice;
        private Button btnRedeem;

        public MyViewHolderForAvailableCoupons(View itemView) {
            super(itemView);
            radioBtnSelection = itemView.findViewById(R.id.radioBtnSelection);
            txtVendorName = itemView.findViewById(R.id.txtVendorName);
            txtWorthPoints = itemView.findViewById(R.id.txtWorthPoints);
            txtVendorsite = itemView.findViewById(R.id.txtVendorsite);
            txtCouponPrice = itemView.findViewById(R.id.txtCouponPrice);
            btnRedeem = itemView.findViewById(R.id.btnRedeem);
        }
    }

    /**
     * Callback interface for the list's owner: one method reports a selection by position and the
     * other reports a redeem tap by position.
     */
    public interface ClickListnerForCouponSelection {
        void sendSelectionPosition(int position);

        void sendReddemClicked(int pos);
    }
}
