/*
 * Builds the account settings screen from a preference XML, gives each entry an icon, and wires
 * click handlers that mostly open a dedicated activity. The logout entry first asks for
 * confirmation in a two-button dialog. Only after that does it post an encrypted {"userID": id}
 * payload to the server, and on success it shows a progress dialog and queues
 * PerformLogoutJobService. The request builders depend on context and myUserId, which are set at
 * the start of onCreate, so none of them can run before onCreate. onResume and onPause keep a
 * static flag in Constants true only while the fragment is resumed.
 */
package com.app.selmeren.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.BlockedUsersActivity;
import com.app.selmeren.activities.CHANGE_NUMBER.ChangeNumberInfo;
import com.app.selmeren.activities.ChatBackup.ChatBackupPage;
import com.app.selmeren.activities.DeleteAccount;
import com.app.selmeren.activities.LogoutFromAllDeviceActivity;
import com.app.selmeren.activities.PrivacyActivity;
import com.app.selmeren.activities.SettingsActivity;
import com.app.selmeren.activities.TwoStepEnableVerficationActivity;
import com.app.selmeren.background.PerformLogoutJobService;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.custom.CustomProgressDialog;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SettingsAccountFragment extends PreferenceFragment {

    protected static final String TAG = SettingsAccountFragment.class.getSimpleName();
    /**
     * The hosting activity, captured in onCreate; dialogs, intents and every server request below
     * use it, so none of them work before onCreate has run.
     */
    private Context context;
    private DatabaseHandler databaseHandler;
    /**
     * Set only when a logout request succeeds, holding the dialog shown while the local logout
     * work is queued.
     */
    private ProgressDialog progressDialog;
    /**
     * Signed-in user's id from the "user_details" preferences, or -1 when "pref_user_id" was never
     * stored. It is sent as text, so 42 becomes "42" and the default becomes "-1".
     */
    private long myUserId;
    private SharedPreferences userPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception in this block is printed and passed to CommonUtils.setErrorMessage, for
        // example a null Preference when a key in the XML does not match its string resource.
        // Setup stops at that point, so later entries get no icon or listener.
        try {

            context = getActivity();
            databaseHandler = DatabaseHandler.getInstance(context);
            userPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
            myUserId = userPreferences.getLong("pref_user_id", -1);

            // The XML must be loaded before the lookups below; otherwise findPreference finds
            // nothing and the first setIcon call throws.
            addPreferencesFromResource(R.xml.settings_account_preference_fragment);
            Preference logout = getPreferenceManager().findPreference(getString(R.string.pref_logout_from_all_device));
            Preference blockUser = getPreferenceManager().findPreference(getString(R.string.pref_blocked_users));
            Preference pref_logout = getPreferenceManager().findPreference(getString(R.string.pref_logout));
            Preference pref_delete_account = getPreferenceManager().findPreference(getString(R.string.pref_delete_account));
            Preference pref_change_number = getPreferenceManager().findPreference(getString(R.string.pref_change_number));
            Preference pref_private = getPreferenceManager().findPreference(getString(R.string.pref_privacy_users));
            Preference pref_two_step_verification = getPreferenceManager().findPreference(getString(R.string.pref_two_step_varification));



            blockUser.setIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_person_vector_black, null));
            pref_logout.setIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_delete_vector_black, null));
            logout.setIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_delete_vector_black, null));
            pref_delete_account.setIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_delete_vector_black, null));
            pref_change_number.setIcon(VectorDrawableCompat.create(getResources(), R.drawable.change_number_new, null));
            pref_private.setIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_lock_black_72_72, null));
            pref_two_step_verification.setIcon(VectorDrawableCompat.create(getResources(), R.drawable.two_step_main, null));

            // Each listener returns false, which tells the preference framework the click was not
            // consumed, so its default handling still runs after the activity is started.
            logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Intent intent=new Intent(getActivity(), LogoutFromAllDeviceActivity.class);
                    startActivity(intent);
                    // Passing 0 for both animations shows LogoutFromAllDeviceActivity without a
                    // transition.
                    getActivity().overridePendingTransition(0,0);
                    return false;
                }
            });


            pref_two_step_verification.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Intent intent=new Intent(getActivity(), TwoStepEnableVerficationActivity.class);
                    startActivity(intent);

                    return false;


                }
            });

           pref_private.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
               @Override
               public boolean onPreferenceClick(Preference preference) {
                  Intent intent=new Intent(getActivity(), PrivacyActivity.class);
                  startActivity(intent);
                   return false;
               }
           });

          pref_change_number.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
              @Override
              public boolean onPreferenceClick(Preference preference) {

                  Intent intent=new Intent(getActivity(), ChangeNumberInfo.class);
                  startActivity(intent);
                  return false;

              }
          });

           pref_delete_account.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
               @Override
               public boolean onPreferenceClick(Preference preference) {

                    Intent intent=new Intent(getActivity(),DeleteAccount.class);
                     startActivity(intent);

                   return false;
               }
           });


            // Posts the logged-in-devices request every time the fragment is created; true goes
            // into the same argument slot that performLogout fills with true.
            llogedinDevices(true);


            pref_logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Nothing is sent until the user confirms. Only the positive button reaches
                    // performLogout, and any exception it throws is reported instead of escaping
                    // the dialog callback.
                    AlertDialogUtils.showAlertDialogWithTwoButtons(context,
                            getString(R.string.warning_do_you_want_to_delete_account),
                            getString(R.string.yes),
                            getString(R.string.cancel_no),
                            new AlertDialogUtils.Listener() {
                                @Override
                                public void onPositiveButtonClick(DialogInterface dialog) {
                                    try {
                                        performLogout();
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
                    return false;
                }
            });

            blockUser.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(context, BlockedUsersActivity.class);
                    // The admin flag is worked out from the stored user preferences at click time,
                    // so it reflects their contents when the click happens.
                    intent.putExtra(Constants.IS_ADMIN, CommonUtils.amISuperAdmin(userPreferences));
                    startActivity(intent);

                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }


        // Runs after the try block, so the Drive backup entry is set up even when setup above
        // stopped early; an exception thrown here is not caught in this method.
        Preference googleDriveBackupPref = getPreferenceManager().findPreference(getString(R.string.googleDriveSettingsTitle));
        googleDriveBackupPref.setIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_drive_backup_black_24dp, null));

        googleDriveBackupPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // ChatBackupPage receives its mode through the "isBackupOrRestoreActivity" extra,
                // set here to "driveBackupActivity".
                startActivity(new Intent(context, ChatBackupPage.class).putExtra("isBackupOrRestoreActivity","driveBackupActivity"));
                return false;
            }
        });


    }


    /**
     * Sends the request for a confirmed logout. One map {"userID": id} is turned into JSON by
     * CommonUtils.getJsonData, then encrypted, wrapped as key-value form data and posted. Only
     * onSuccessResponse acts: it shows the progress dialog and then queues the local logout job.
     */
    private void performLogout() {

        List<HashMap<String, String>> listOfData = new ArrayList<>();

        HashMap<String, String> object = new HashMap<>();
        object.put("userID", String.valueOf(myUserId));


        listOfData.add(object);
        String jsonObjectString = CommonUtils.getJsonData(listOfData);

        String encryptedString = null;

        //Encrypting the data and preparing request body
        try {
            encryptedString = Encryption.encrypt(jsonObjectString);
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, "https://server.example:8443/snais/user/deleteAccount", Encryption.getDataInKeyValuPair(encryptedString), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                try {
                    // The dialog appears only once the server has answered successfully, just
                    // before the background job is queued.
                    progressDialog = CustomProgressDialog.showProgressDialog(context);
                    performLogoutLocal();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }

            @Override
            public void onFailResponseError(JSONObject jsonObject) {

            }

            @Override
            public void onNetworkError(String error) {

            }

            @Override
            public void onVolleyError(VolleyError error) {

            }


        });

    }
    private void performDelete() {

        List<HashMap<String, String>> listOfData = new ArrayList<>();

        HashMap<String, String> object = new HashMap<>();
        object.put("userID", String.valueOf(myUserId));


        listOfData.add(object);
        String jsonObjectString = CommonUtils.getJsonData(listOfData);

        String encryptedString = null;

        //Encrypting the data and preparing request body
        try {
            encryptedString = Encryption.encrypt(jsonObjectString);
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, "https://server.example:8443/snais/user/deleteUserAccount", Encryption.getDataInKeyValuPair(encryptedString), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                try {
                    progressDialog = CustomProgressDialog.showProgressDialog(context);
                    performLogoutLocal();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }

            @Override
            public void onFailResponseError(JSONObject jsonObject) {

            }

            @Override
            public void onNetworkError(String error) {

            }

            @Override
            public void onVolleyError(VolleyError error) {

            }


        });

    }

    private void logoutFromAllDevice() {

        List<HashMap<String, String>> listOfData = new ArrayList<>();

        HashMap<String, String> object = new HashMap<>();
        object.put("userID", String.valueOf(myUserId));


        listOfData.add(object);
        String jsonObjectString = CommonUtils.getJsonData(listOfData);

        String encryptedString = null;

        //Encrypting the data and preparing request body
        try {
            encryptedString = Encryption.encrypt(jsonObjectString);
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, "https://server.example:8443/snais/user/deleteUserAccount", Encryption.getDataInKeyValuPair(encryptedString), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {

                llogedinDevices(false);

            }

            @Override
            public void onFailResponseError(JSONObject jsonObject) {
                Log.i("check","");

            }

            @Override
            public void onVolleyError(VolleyError error) {

                Log.i("check","");
            }

            @Override
            public void onNetworkError(String error) {
                Log.i("check","");
            }


        });

    }

    /**
     * Fetches the devices logged in for myUserId, using the same encrypted {"userID": id} payload
     * as the other requests. status is passed straight to WebServices.callPostAPI as its fourth
     * argument.
     */
    private void llogedinDevices(boolean status) {


        List<HashMap<String, String>> listOfData = new ArrayList<>();

        HashMap<String, String> object = new HashMap<>();
        object.put("userID", String.valueOf(myUserId));


        listOfData.add(object);
        String jsonObjectString = CommonUtils.getJsonData(listOfData);

        String encryptedString = null;

        //Encrypting the data and preparing request body
        try {
            encryptedString = Encryption.encrypt(jsonObjectString);
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, "https://server.example:8443/snais/listofLoginDevice", Encryption.getDataInKeyValuPair(encryptedString), status, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {

                try {

                    List<String> devicenames = new ArrayList<>();


                    // A missing "data" key throws JSONException, which the catch below prints; an
                    // empty array leaves the list empty.
                    for (int i = 0; i < jsonObject.getJSONArray("data").length(); i++) {

                        devicenames.add(jsonObject.getJSONArray("data").getString(i));

                    }

                }catch (Exception e){
                    e.printStackTrace();

                }


            }

            @Override
            public void onFailResponseError(JSONObject jsonObject) {
                Log.i("check","");

            }

            @Override
            public void onVolleyError(VolleyError error) {

                Log.i("check","");
            }

            @Override
            public void onNetworkError(String error) {
                Log.i("check","");
            }
        });
    }




    /**
     * Hands the local logout work to PerformLogoutJobService through its static enqueueWork, using
     * a plain intent with no extras.
     */
    private void performLogoutLocal() {

        Intent intentService = new Intent(context, PerformLogoutJobService.class);
        PerformLogoutJobService.enqueueWork(context, intentService);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume, reports this screen to analytics under TAG through the tracker held
        // statically by SettingsActivity.
        CommonUtils.sendDataToAnalytics(SettingsActivity.mTracker, TAG);
        // Static flag that stays true only between this fragment's onResume and onPause.
        Constants.SETTINGS_ACCOUNT_FRAGMENT = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        Constants.SETTINGS_ACCOUNT_FRAGMENT = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // PreferenceFragment keeps its entries in a ListView with id android.R.id.list; the null
        // check skips styling when that view is absent.
        ListView list = (ListView) view.findViewById(android.R.id.list);

        if (list != null) {
            try {
                list.setDivider(new ColorDrawable(getResources().getColor(R.color.colorPrimary))); // set color
                // Divider height is in pixels, so it is 2 px regardless of screen density.
                list.setDividerHeight(2);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }
    }
}
