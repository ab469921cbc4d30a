/*
 * Asks the server whether the signed-in user is a super admin and stores the answer as the boolean
 * "pref_am_i_super_admin" in the "user_details" preferences. Work is queued through enqueueWork
 * under a fixed job id. onHandleWork sets the context and preferences fields, then calls
 * checkAmISuperAdmin, which builds an encrypted request and posts it. Only the success callback
 * writes the flag.
 */
package com.app.selmeren.background;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import androidx.core.app.JobIntentService;

import androidx.annotation.Nullable;

import com.android.volley.VolleyError;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CheckSuperAdminJobService extends JobIntentService {

    /**
     * Unique job ID for this service.
     */
    static final int JOB_ID = 1003;

    private Context context;
    private SharedPreferences userPreferences;
    String email;

    /**
     * Any failure while queuing is printed and swallowed, so the caller gets no sign that the
     * check was not scheduled.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            enqueueWork(context, CheckSuperAdminJobService.class, JOB_ID, work);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleWork(@Nullable Intent intent) {
        try {
            if (intent != null) {
                context = getApplicationContext();
                userPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
                // The email extra only decides whether the check runs; the request itself sends
                // the email stored in preferences.
                email = intent.getStringExtra(Constants.USER_EMAIL);
                if (email != null) {
                    checkAmISuperAdmin();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * check whether current user is a super admin
     */
    private void checkAmISuperAdmin() {
        // This local hides the field: the value sent is the stored "pref_user_email", and a null
        // here skips the call below.
        String email = userPreferences.getString("pref_user_email", null);

        List<HashMap<String, String>> requestList = new ArrayList<>();
        HashMap<String, String> requestHashMap = new HashMap<>();
        // The request is a one-element list holding a single "email" entry, converted to JSON and
        // then encrypted.
        requestHashMap.put("email", email);
        requestList.add(requestHashMap);

        String requestString = null;
        String jsonData = CommonUtils.getJsonData(requestList);
        try {
            // If encryption throws IOException, the trace is printed and requestString remains
            // null.
            requestString = Encryption.encrypt(jsonData);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (email != null) {
            WebServices.callPostAPI(context, Constants.AM_I_SUPER_ADMIN, Encryption.getDataInKeyValuPair(requestString), false, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    try {
                        // The "data" field is read as text; Boolean.parseBoolean returns true only
                        // for "true" in any letter case, so any other text stores false.
                        String amISuperadmin = response.getString("data");
                        boolean isSuperAdmin = Boolean.parseBoolean(amISuperadmin);
                        // The answer is written either way, so revoked rights are cleared; a
                        // failure callback leaves the stored flag unchanged.
                        SharedPreferences.Editor editor = userPreferences.edit();
                        editor.putBoolean("pref_am_i_super_admin", isSuperAdmin);
                        editor.apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }
                }

                // The three failure callbacks neither log nor retry.
                @Override
                public void onFailResponseError(JSONObject object) {

                }

                @Override
                public void onVolleyError(VolleyError error) {

                }

                @Override
                public void onNetworkError(String message) {

                }
            });
        }
    }
}
