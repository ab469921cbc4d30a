/*
 * Reads device contacts in the background, uploads them encrypted to the server, saves the
 * server's matches in the local database and preferences, and then passes the local contact list
 * to a listener. onPreExecute shows a blocking spinner, and doInBackground reads contacts via
 * PhoneUtils.getAllDirtyContactsFromDevice. onPostExecute then reports missing permission, stops
 * on an empty list, or posts the list. A successful response starts updateSelmerenUsersToDB, whose
 * completion reads the database after 50 ms and dismisses the spinner.
 * MainActivity.isSyncIconClicked is cleared at the start and set back to true on the finishing and
 * error paths.
 */
package com.app.selmeren.utils;

import selmeren.models.Contacts;
import selmeren.models.UserContacts;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.UniqueDeviceContacts;
import com.app.selmeren.model.UserLocal;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fetchContactsAndDisplay extends AsyncTask<Void, Void, List<UserContacts>> {

    private List<UserContacts> deviceContactsListNewModel;
    private List<UserLocal> deviceContactsList;
    private Context context;
    private DatabaseHandler databaseHandler;
    private List<UserLocal> contactArrayList = new ArrayList<>();
    private Dialog progressDialog;
    private SharedPreferences userPreferences;
    private long myUserId;
    private String mobileNo;
    /**
     * Maps each formatted "+CC national" number to its contact name. It is replaced by the
     * reader's map and is used to name the server's matches.
     */
    private LinkedHashMap<String,String> localcontats;
    private SharedPreferences.Editor editor;
    private ProgressDialog progressDialog_;
    private ContactsFetcherListener_ mContactsFetcherListener;

    /**
     * Reads the user id (default 0) and the own mobile number from the "user_details" preferences.
     * The context must be able to host a dialog, such as an activity.
     */
    public fetchContactsAndDisplay(Context context, ContactsFetcherListener_ mContactsFetcherListener) {
        this.context = context;
        this.mContactsFetcherListener = mContactsFetcherListener;
        this.databaseHandler = DatabaseHandler.getInstance(context);
        this.userPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        this.myUserId = userPreferences.getLong("pref_user_id", 0);
        this.mobileNo = userPreferences.getString("pref_user_mobile", "");
        this.localcontats = new LinkedHashMap<String, String>();
        this.editor = userPreferences.edit();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        MainActivity.isSyncIconClicked = false;
        progressDialog_ = new ProgressDialog(context);
        progressDialog_.setMessage("Contacts syncing please wait...");
        progressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The spinner cannot be cancelled, so it closes only when the callbacks below dismiss it.
        progressDialog_.setCancelable(false);
        progressDialog_.show();
    }

    @Override
    protected List<UserContacts>  doInBackground(Void... params) {
        try {
            // Without READ_CONTACTS the result is null, and onPostExecute treats null as a request
            // for permission.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                UniqueDeviceContacts deviceContacts = PhoneUtils.getAllDirtyContactsFromDevice(context, mobileNo, myUserId);
                deviceContactsList = deviceContacts.getDeviceContactsArrayList();
                deviceContactsListNewModel = deviceContacts.getUserContactsNewModel();
                localcontats = deviceContacts.getLocalcontats();
            } else {
                deviceContactsListNewModel = null;
            }
        }catch (Exception e){
            // The field is null until assigned, so a failure before assignment is also reported as
            // permission required.
            MainActivity.isSyncIconClicked = true;
            e.printStackTrace();
        }
        return deviceContactsListNewModel;
    }

    @Override
    protected void onPostExecute(List<UserContacts>  aVoid) {
        super.onPostExecute(aVoid);
        if(aVoid == null){
            MainActivity.isSyncIconClicked = true;
            mContactsFetcherListener.permissionRequired();
            progressDialog_.dismiss();
        }else{
            // An empty list means nothing is uploaded and the spinner is closed without a message.
            if(aVoid.size() > 0) {
                syncContactsWithServer(aVoid);
            }else{
                MainActivity.isSyncIconClicked = true;
                progressDialog_.dismiss();
            }
        }
    }

    /**
     * The cast holds because PhoneUtils builds this list as an ArrayList. The new-registration
     * flag is set only when the preferences mark the user as new.
     */
    private void syncContactsWithServer(List<UserContacts> deviceContactsList){
        Contacts contacts = new Contacts();
        String contactsEncryptedData = null;
        try {
            contacts.setPhoneNumbers(new ArrayList<String>());
            contacts.setUserContacts((ArrayList<UserContacts>) deviceContactsList);
            contacts.setUserID(myUserId);
            if(userPreferences.getBoolean(Constants.IS_NEW_USER_STR, false)){
                contacts.setNewRegistration(true);
            }
            String data = GsonUtils.getInstance().toJson(contacts);
            contactsEncryptedData = Encryption.encrypt(data);
        }catch (IOException e){
            MainActivity.isSyncIconClicked = true;
            // An encryption failure ends the sync with no alert, because the message is empty.
            showErrorDialogAndDismissProgressDialog("");
            e.printStackTrace();
            return;
        }
        JSONObject params = Encryption.getDataInKeyValuPair(contactsEncryptedData);
        // A success hands the "data" array to updateSelmerenUsersToDB. A server failure shows its
        // "reason" text. Volley and network errors close the spinner, and only a non-empty network
        // message is shown.
        WebServices.callPostAPI(context, "https://server.messenger.example:8443/snais/user/getContacts", params, false, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                try{
                    // If "data" is missing, the JSONException is caught and the spinner closes
                    // with no message.
                    new updateSelmerenUsersToDB().execute(jsonObject.getJSONArray("data"));
                }catch (Exception ex){
                    showErrorDialogAndDismissProgressDialog("");
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailResponseError(JSONObject jsonObject) {
                try {
                    showErrorDialogAndDismissProgressDialog(jsonObject.getString("reason"));
                } catch (JSONException e) {
                    showErrorDialogAndDismissProgressDialog("");
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                showErrorDialogAndDismissProgressDialog("");
                error.printStackTrace();
            }

            @Override
            public void onNetworkError(String message) {
                showErrorDialogAndDismissProgressDialog(message);
            }
        });
    }


    /**
     * Runs the database update from the server's array off the main thread. It then saves a
     * userID-to-contact-name map as JSON under "pref_offline_contact".
     */
    private class updateSelmerenUsersToDB extends AsyncTask<JSONArray, Void, Void> {
        @Override
        protected Void doInBackground(JSONArray... jsonArrays) {
            databaseHandler.updateSelmerenContacts(jsonArrays[0]);
            Map<Long,String> selmerenContacts = new HashMap<>();
            for(int i =0; i < jsonArrays[0].length(); i++){
                try {
                    // Only entries with a userID of 0 or more are kept. The name is looked up by
                    // "phone", so it is found only when the server returns the same "+CC national"
                    // text the reader produced; otherwise it is null. A repeated userID overwrites
                    // the earlier one.
                    if(Long.parseLong(jsonArrays[0].getJSONObject(i).getString("userID")) >= 0 ){
                        selmerenContacts.put(Long.parseLong(jsonArrays[0].getJSONObject(i).getString("userID")),localcontats.get(jsonArrays[0].getJSONObject(i).getString("phone")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The TypeToken keeps the generic map type for Gson, and the Long keys are written as
            // JSON property names.
            Type listType = new TypeToken<HashMap<Long, String>>(){}.getType();
            editor.putString("pref_offline_contact", GsonUtils.getInstance().toJson(selmerenContacts, listType));
            editor.apply();
            // This empties the map returned by the reader; nothing later in this task reads it.
            localcontats.clear();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A Handler created here uses the main looper, so the database read below runs on the
            // main thread 50 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contactArrayList = databaseHandler.getAllContacts(false);
                    // Sync flags are written and the listener is called only when the local
                    // database holds at least one contact. In every case the empty-message call
                    // below just closes the spinner.
                    if(contactArrayList.size() > 0){
                        MainActivity.isSyncIconClicked = true;
                        editor.putBoolean(Constants.IS_NEW_USER_STR, false);
                        editor.putBoolean("first_time", false);
                        editor.putBoolean("isContactSynced", true);
                        editor.apply();
                        mContactsFetcherListener.getContacts(contactArrayList);
                        CommonUtils.showToast(context,context.getString(R.string.contacts_updated));



                    }
                    showErrorDialogAndDismissProgressDialog("");
                }
            }, 50);



        }
    }

    /**
     * Sets the flag, closes the spinner, and shows an alert only for a non-empty message, so ""
     * means close silently. The catch closes the spinner again in case the alert fails.
     */
    private void showErrorDialogAndDismissProgressDialog(String errorMsg){
        try {
            MainActivity.isSyncIconClicked = true;
            progressDialog_.dismiss();
            if(!TextUtils.isEmpty(errorMsg)) {
                CommonUtils.showErrorAlertDialog(context, errorMsg);
            }
        }catch (Exception e){
            progressDialog_.dismiss();
            MainActivity.isSyncIconClicked = true;
            e.printStackTrace();
        }
    }

    /**
     * getContacts receives the local database list after a successful sync; permissionRequired is
     * called when the background step returned null.
     */
    public interface ContactsFetcherListener_{
        void getContacts(List<UserLocal> contacts);
        void permissionRequired();
    }

}
