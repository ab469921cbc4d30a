/*
 * Lists the devices a user is logged in on and lets each one be logged out separately. Each row
 * shows a 1-based number, the device model name and a logout action with alternating background
 * colors. Confirming the dialog posts the user ID and GCM ID, encrypted, to a single-device logout
 * endpoint. On success the matching row is removed from the shared list, and the hosting
 * LogoutFromAllDeviceActivity is notified.
 */
package com.app.selmeren.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.LogoutFromAllDeviceActivity;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.LogoutFromAllDeviceModel;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceList> {

    private List<LogoutFromAllDeviceModel> lstlogoutFromAllDeviceModels;
    private Context context;

    public DeviceListAdapter(Context context, List<LogoutFromAllDeviceModel> lstlogoutFromAllDeviceModels) {
        this.context = context;
        this.lstlogoutFromAllDeviceModels = lstlogoutFromAllDeviceModels;
    }

    @NonNull
    @Override
    public DeviceList onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.device_list_for_logout,parent,false);

        return new DeviceList(view);
    }

    @Override
    public void onBindViewHolder( @NonNull DeviceList holder, final int position) {
        final LogoutFromAllDeviceModel logoutFromAllDeviceModel = lstlogoutFromAllDeviceModels.get(position);

        holder.device_List.setText(logoutFromAllDeviceModel.getStrModelName());
        // Rows are numbered from 1, e.g. position 0 shows "1".
        holder.device_count.setText(String.valueOf(position + 1));

        // Even positions get the light gray background, so the rows numbered 1, 3 and 5 are gray
        // and the rest are white.
        if (position % 2 == 0) {
            holder.deviceListRow.setBackgroundColor(context.getResources().getColor(R.color.gray_light));
        }else{
            holder.deviceListRow.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        holder.txtLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The GCM ID and user ID are captured before the dialog, so the request targets
                // the device that was tapped even if the row is rebound later.
                final String strGcm = logoutFromAllDeviceModel.getStrGcmId();
                final long myUserId = logoutFromAllDeviceModel.getStrUserId();

                AlertDialogUtils.showAlertDialogWithTwoButtons(context, context.getString(R.string.warning_do_you_want_to_logout_from_single_device) + " " + logoutFromAllDeviceModel.getStrModelName() + "?", context.getString(R.string.yes), context.getString(R.string.cancel_no), new AlertDialogUtils.Listener() {
                    @Override
                    public void onPositiveButtonClick(DialogInterface dialog) {
                        try {
                            performLogout(strGcm, position, myUserId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.setErrorMessage(e.toString());
                        }
                    }

                    @Override
                    public void onNegativeButtonClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    /**
     * Builds a one-element list holding a map with "userID" and "gcm", converts it to JSON,
     * encrypts it and posts it as key-value form data. Only a success reply changes the list.
     */
    private void performLogout(String strGcm, final int position, long myUserId) {
        List<HashMap<String, String>> data = new ArrayList<>();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("userID", String.valueOf(myUserId));
        hashMap.put("gcm", strGcm);

        data.add(hashMap);

        String strJson = CommonUtils.getJsonData(data);
        String msg = null;
        try {
            msg = Encryption.encrypt(strJson);
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, "https://backend.example:8443/snais/user/singleDeviceLogout", Encryption.getDataInKeyValuPair(msg), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {

                try {
                    int index = -1;
                    // The row is found again by user ID and GCM ID rather than by position,
                    // because rows may have moved since the dialog opened. Two null GCM IDs count
                    // as a match.
                    for (int i = 0; i < lstlogoutFromAllDeviceModels.size(); i++) {
                        LogoutFromAllDeviceModel model = lstlogoutFromAllDeviceModels.get(i);
                        if (model.getStrUserId() == myUserId && (strGcm == null ? model.getStrGcmId() == null : strGcm.equals(model.getStrGcmId()))) {
                            index = i;
                            break;
                        }
                    }
                    // If the device is no longer in the list, nothing is removed or notified.
                    if (index < 0) {
                        return;
                    }
                    lstlogoutFromAllDeviceModels.remove(index);
                    notifyItemRemoved(index);
                    // Rebinds the rows after the removed one so their numbers and alternating
                    // colors follow their new positions. For example, removing index 1 of 4
                    // renumbers the former rows 3 and 4 as 2 and 3.
                    notifyItemRangeChanged(index,lstlogoutFromAllDeviceModels.size());

                    // Lets the hosting activity refresh its logged-in devices view; other hosts
                    // are not told.
                    if (context instanceof LogoutFromAllDeviceActivity) {
                        ((LogoutFromAllDeviceActivity) context).llogedinDevices(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }

            @Override
            public void onFailResponseError(JSONObject response) {

            }

            @Override
            public void onVolleyError(VolleyError error) {

            }

            @Override
            public void onNetworkError(String strError) {

            }

        });
    }

    @Override
    public int getItemCount() {
        return lstlogoutFromAllDeviceModels.size();
    }

    class DeviceList extends RecyclerView.ViewHolder {

        TextView device_List;
        LinearLayout deviceListRow;
        TextView device_count;
        TextView txtLogout;

        public DeviceList(@NonNull View itemView) {
            super(itemView);
            device_List = itemView.findViewById(R.id.devicelist);
            device_count = itemView.findViewById(R.id.device_count);
            // The row layout must use a LinearLayout with this ID, or the cast fails when the
            // holder is created.
            deviceListRow= (LinearLayout) itemView.findViewById(R.id.device_list_layout);
            txtLogout = itemView.findViewById(R.id.txtLogout);
        }
    }
}
