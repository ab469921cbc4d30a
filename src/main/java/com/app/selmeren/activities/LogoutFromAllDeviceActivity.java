/*
 * Lists the devices the stored user is logged in on and lets them log out of all of them at once.
 * onCreate reads the user id from the "user_details" preferences, wires a one-column RecyclerView
 * to a DeviceListAdapter over a shared list, and fetches the devices with a progress indicator.
 * Both server calls send the same encrypted one-entry payload keyed "userID". A successful logout
 * re-runs the fetch without a progress indicator, and each fetch clears and refills the shared
 * list in place so the adapter keeps working on the same instance.
 */
package com.app.selmeren.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.adapter.DeviceListAdapter;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class LogoutFromAllDeviceActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, never replaced,
     * so notifyDataSetChanged sees the new rows.
     */
    List<LogoutFromAllDeviceModel> lstlogoutFromAllDeviceModels;
    DeviceListAdapter recyclerViewAdapter;
    Button button;
    TextView tvLogoutFromAllDevicesEmptyMsg;
    private Context context;
    private SharedPreferences userPreferences;
    private long myUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout_from_all_device);
        context = this;
        userPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        // Falls back to -1 when no id has been stored, and that value is then sent as the userID
        // in both requests.
        myUserId = userPreferences.getLong("pref_user_id", -1);
        setToolBar();
        recyclerView = findViewById(R.id.deviceRecyclerview);
        tvLogoutFromAllDevicesEmptyMsg = findViewById(R.id.tvLogoutFromAllDevicesEmptyMsg);
        // A span count of 1 makes the grid behave as a single vertical column.
        layoutManager = new GridLayoutManager(context, 1);
        lstlogoutFromAllDeviceModels = new ArrayList<>();
        recyclerViewAdapter = new DeviceListAdapter(this, lstlogoutFromAllDeviceModels);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerViewAdapter);
        // The first load passes true to show the progress indicator; the reload after a logout
        // passes false.
        llogedinDevices(true);
        button = findViewById(R.id.logout_from_all);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout runs only from the positive button; any exception it throws is printed
                // and handed to CommonUtils.setErrorMessage instead of escaping the click handler.
                AlertDialogUtils.showAlertDialogWithTwoButtons(context, getString(R.string.warning_do_you_want_to_delete_account),
                        getString(R.string.yes), getString(R.string.cancel_no), new AlertDialogUtils.Listener() {
                            @Override
                            public void onPositiveButtonClick(DialogInterface dialog) {
                                try {
                                    logoutFromAllDevice();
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
     * Posts the user id to the logout-from-all endpoint; only the success callback does anything
     * further.
     */
    private void logoutFromAllDevice() {
        // The body is a list holding one map, so user id 42 becomes a single-entry list with
        // userID "42", turned into JSON by CommonUtils.getJsonData before encryption.
        List<HashMap<String, String>> data = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("userID", (String.valueOf(myUserId)));
        data.add(map);
        String request = CommonUtils.getJsonData(data);
        String encryptedUserData = null;
        // If encryption throws IOException, encryptedUserData stays null and is still passed to
        // getDataInKeyValuPair.
        try {
            encryptedUserData = Encryption.encrypt(request);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, "https://server.example:8443/snais/logoutFromAllDevices",
                Encryption.getDataInKeyValuPair(encryptedUserData), true, new WebServiceResponseListener() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        // reload the device list after logging out everywhere
                        llogedinDevices(false);
                    }

                    @Override
                    public void onFailResponseError(JSONObject errorJson) {
                        // Server, Volley and network failures only log an empty message under the
                        // "check" tag; the list and the button stay as they were.
                        Log.i("check", "");
                    }

                    @Override
                    public void onVolleyError(VolleyError error) {
                        Log.i("check", "");
                    }

                    @Override
                    public void onNetworkError(String message) {
                        Log.i("check", "");
                    }
                });
    }

    /**
     * Fetches the logged-in devices and rebuilds the list; showProgress is handed straight to
     * callPostAPI.
     */
    public void llogedinDevices(boolean showProgress) {
        List<HashMap<String, String>> data = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("userID", (String.valueOf(myUserId)));
        data.add(map);
        String request = CommonUtils.getJsonData(data);
        String encryptedUserData = null;
        try {
            encryptedUserData = Encryption.encrypt(request);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, "https://server.example:8443/snais/listofLoginDevice",
                Encryption.getDataInKeyValuPair(encryptedUserData), showProgress, new WebServiceResponseListener() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        try {
                            List<LogoutFromAllDeviceModel> listApicallDetails = new ArrayList<>();
                            // An empty "data" array hides the logout button and shows the empty
                            // message, while any entry reverses that. A response without "data"
                            // throws JSONException, caught below, and leaves the views unchanged.
                            if (response.getJSONArray("data").length() == 0) {
                                button.setVisibility(View.GONE);
                                tvLogoutFromAllDevicesEmptyMsg.setVisibility(View.VISIBLE);
                            }
                            else {
                                button.setVisibility(View.VISIBLE);
                                tvLogoutFromAllDevicesEmptyMsg.setVisibility(View.GONE);
                            }

                            JSONArray jsonArrayHome = response.getJSONArray("data");
                            // Clearing happens only after the array has been read, so a response
                            // without "data" keeps the previous rows.
                            lstlogoutFromAllDeviceModels.clear();
                            for (int i = 0; i < jsonArrayHome.length(); i++) {
                                JSONObject obj = jsonArrayHome.getJSONObject(i);
                                // Each entry must carry "gcm" and "modelname"; each row pairs them
                                // with the current user id, so two entries give two rows.
                                final String deviceToken = obj.getString("gcm");
                                final String deviceModelName = obj.getString("modelname");
                                lstlogoutFromAllDeviceModels.add(new LogoutFromAllDeviceModel(deviceToken, deviceModelName,myUserId));
                            }
                            // One full refresh after the loop; an exception inside the loop skips
                            // it.
                            recyclerViewAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onFailResponseError(JSONObject errorJson) {
                        Log.i("check", "");
                    }

                    @Override
                    public void onVolleyError(VolleyError error) {
                        Log.i("check", "");
                    }

                    @Override
                    public void onNetworkError(String message) {
                        Log.i("check", "");
                    }
                });
    }

    /**
     * Installs the toolbar as the action bar with a white title and a back arrow. The arrow calls
     * onBackPressed, so it acts like the system back button.
     */
    private void setToolBar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("Login Device List");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
