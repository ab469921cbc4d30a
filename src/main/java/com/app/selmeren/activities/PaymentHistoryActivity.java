/*
 * Fetches the signed-in user's payment transactions from the server and lists them. onCreate reads
 * the user id from the "user_details" preferences, sets up the toolbar and a one-column list, then
 * posts an encrypted {"userID": id} body to the transaction history endpoint. A response with a
 * non-empty "data" array is converted by Gson into History_Model objects and given to a new
 * History_Adapter. Missing or empty data opens a dialog whose OK button closes the screen. Server,
 * Volley and network errors each show an error dialog.
 */
package com.app.selmeren.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.adapter.History_Adapter;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.History_Model;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class PaymentHistoryActivity extends AppCompatActivity {
private Context context;
private SharedPreferences userPreferences;
private long myUserId;
private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private History_Adapter recyclerViewAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);
        context = this;
        userPreferences = getSharedPreferences("user_details", AppCompatActivity.MODE_PRIVATE);
        // If no user id was stored, -1 is used and is sent to the server unchanged.
        myUserId = userPreferences.getLong("pref_user_id", -1);
        setToolBar();
        recyclerView = findViewById(R.id.Paymenthistory);
        // A grid with a span count of 1 lays items out as a single vertical column.
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);
        showTransactionHistory();


    }
    private void showTransactionHistory() {
        String encryptedData = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userID", myUserId);
            // If building or encrypting the body throws, encryptedData stays null and the request
            // below is still sent.
            encryptedData = Encryption.encrypt(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, Constants.PAYTM_TRANSACTION_HISTORY_API, Encryption.getDataInKeyValuPair(encryptedData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    // The checks run in order: null first, then has("data"), then the array
                    // length. This way getJSONArray is reached only when the key exists, since it
                    // throws on a missing key.
                    if (response != null && response.has("data") && response.getJSONArray("data").length() > 0) {
                        parseData(response);
                    } else {
                        // Passing true makes the dialog's OK button finish this activity, because
                        // there is nothing to show.
                        ShowAlertDialogForTransaction(context, getString(R.string.app_name), "No Transactions Found", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponseError(JSONObject postresponse) {
                try {
                    // If the error body has no "reason" key, getString throws, the exception is
                    // caught, and no dialog appears.
                    CommonUtils.showErrorAlertDialog(context, postresponse.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                volleyError.printStackTrace();
                CommonUtils.showErrorAlertDialog(context, "Unable to load payment history. Please try again.");
            }

            @Override
            public void onNetworkError(String error) {
                CommonUtils.showErrorAlertDialog(context, error);
            }
        });
    }


    private void parseData(JSONObject response) {
        try {
    // The array is serialised back to a string so Gson can parse it as a typed list.
    String MovieArr = response.getJSONArray("data").toString();
            // An anonymous TypeToken subclass keeps the List<History_Model> element type, which
            // erasure would otherwise drop, so Gson builds History_Model objects.
            Type listType = new TypeToken<List<History_Model>>() {
            }.getType();

           List<History_Model> moviesResult = GsonUtils.getInstance().fromJson(MovieArr, listType);
          // Each successful load builds a new adapter with the parsed list and replaces any
          // adapter already set.
          recyclerViewAdapter = new  History_Adapter(context, moviesResult);
          recyclerView.setAdapter(recyclerViewAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void setToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Payment History");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
onBackPressed();

            }
        });
    }
    private void ShowAlertDialogForTransaction(Context context, String statusMsg, String msg, boolean fromHistory) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(statusMsg);
        // The dialog cannot be dismissed by back or by tapping outside, so OK is the only way out.
        // With fromHistory true, OK also finishes the activity.
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (fromHistory) {
                            ((Activity) context).finish();
                        }
                    }
                });
        builder.show();
    }


}
