/*
 * Fetches and lists every form that belongs to one group. The group id comes from the launching
 * intent. onCreate builds the toolbar and list and then sends one encrypted POST request. The
 * server's "data" array is turned into AllFormDetails objects, and those are handed to
 * AllFormsAdapter. If the array is empty, a dialog closes the screen. Each time the screen
 * resumes, its class name is reported to the analytics tracker.
 */
package com.app.selmeren.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.adapter.AllFormsAdapter;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.AllFormDetails;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowAllFormsActivity extends AppCompatActivity {

    private Context context;
    private Toolbar toolbar;
    private RecyclerView recyclerForAllForms;
    private AllFormsAdapter adapter;
    private Tracker mTracker;
    /**
     * Comes from the intent extra Constants.GROUP_ID, and it is the only parameter of the list
     * request. Bundle.getLong returns 0 when the key is absent.
     */
    long groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_all_forms);
        // initViews runs inside a catch-all. If it fails, for example with a NullPointerException
        // when the intent has no extras, the failure is logged and passed to
        // CommonUtils.setErrorMessage, and the list is never requested.
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    private void initViews() {
        // Must be set first, because the tracker, the dialog callbacks and onResume all read
        // context.
        context = this;
        mTracker = CommonUtils.obtainTrackerObject(context);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setUpToolbar(toolbar);
        recyclerForAllForms = (RecyclerView) findViewById(R.id.recyclerForAllForms);
        recyclerForAllForms.setHasFixedSize(true);
        // The RecyclerView shows nothing without a layout manager, so this must be set before
        // parseData attaches the adapter.
        recyclerForAllForms.setLayoutManager(new LinearLayoutManager(ShowAllFormsActivity.this));
        // getExtras() returns null when the intent carries no extras, and that null ends initViews
        // through the catch in onCreate.
        groupId = getIntent().getExtras().getLong(Constants.GROUP_ID);
        // Called last so the RecyclerView is fully set up before any response can reach parseData.
        requestToViewAllForms();

    }

    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(getString(R.string.view_all_form));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            // The navigation arrow behaves exactly like the system back action.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private void requestToViewAllForms() {
        // The request body is a list holding a single map, for example [{groupID: "42"}].
        // CommonUtils.getJsonData turns it into JSON, Encryption.encrypt encrypts it, and
        // getDataInKeyValuPair wraps it as POST parameters.
        List<HashMap<String, String>> paramsLinkedList = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("groupID", String.valueOf(groupId));
        paramsLinkedList.add(params);
        String json = CommonUtils.getJsonData(paramsLinkedList);
        String encryptedJPosString = null;
        try {
            encryptedJPosString = Encryption.encrypt(json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(ShowAllFormsActivity.this, Constants.VIEW_ALL_FORM, Encryption.getDataInKeyValuPair(encryptedJPosString), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject responseObj) {
                try {
                    // The "data" array is read before the status is checked. A response without it
                    // throws, the catch below logs it, and nothing is shown.
                    JSONArray data = responseObj.getJSONArray("data");
                    // Only a "success" status (case ignored) does anything. Any other status
                    // leaves the screen empty without a message.
                    if (responseObj.getString("status").equalsIgnoreCase("success")) {
                        if (data.length() > 0) {
                            parseData(data);

                        } else {
                            // Both buttons close the activity, because an empty list has nothing
                            // to display.
                            AlertDialogUtils.showAlertDialogUsingTwoButtondialogCancel(context, "No response to show", context.getString(R.string.okay), context.getString(R.string.cancel), new AlertDialogUtils.Listener() {
                                @Override
                                public void onPositiveButtonClick(DialogInterface alertdialog) {
                                    finish();
                                }

                                @Override
                                public void onNegativeButtonClick(DialogInterface alertdialog) {
                                    finish();
                                }
                            });
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponseError(JSONObject responseObj) {

            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                volleyError.printStackTrace();
            }

            @Override
            public void onNetworkError(String message) {

            }
        });
    }

    private void parseData(JSONArray data) {
        // Gson maps the JSON array straight to AllFormDetails[]. Arrays.asList gives a fixed-size
        // list backed by that array, so the adapter cannot add or remove items from it.
        List<AllFormDetails> allFormDetails = Arrays.asList(GsonUtils.getInstance().fromJson(data.toString(), AllFormDetails[].class));
        adapter = new AllFormsAdapter(this, allFormDetails);
        recyclerForAllForms.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        // The screen name is sent on every resume, before the superclass call, so returning to
        // this screen counts again.
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
        super.onResume();
    }
}
