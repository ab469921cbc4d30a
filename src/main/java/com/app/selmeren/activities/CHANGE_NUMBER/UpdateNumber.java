/*
 * Lets a user replace the mobile number saved in the "user_details" preferences, in three stages.
 * First, the next menu item checks the typed fields against the saved number. It then posts the
 * new number, encrypted, to an existence-check endpoint and, on a "success" status, opens
 * NumberEnter for a result under RC_ACCOUNT_KIT_NEW. When that returns with a verified number,
 * onActivityResult asks for confirmation, and the Change button posts the encrypted change and
 * then rewrites the saved mobile, and sometimes the saved email. The typed values sit in fields
 * that are kept across recreation through the instance-state bundle, so the later stages can still
 * read them.
 */
package com.app.selmeren.activities.CHANGE_NUMBER;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.NumberEnter;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNumber extends AppCompatActivity {

    private Context context;
    private EditText etOldCountryCode, etNewCountryCode, etOldNumber, etNewNumber;
    private SharedPreferences userPreferences;
    /**
     * Filled from the EditTexts when next is pressed and read again after NumberEnter returns;
     * they are package-private, not private.
     */
    String oldCountryCode, newCountryCode, oldNumber, newNumber;
    /**
     * Request code that ties the startActivityForResult call in checkMobileNumberExistOrNot to the
     * branch in onActivityResult.
     */
    private int RC_ACCOUNT_KIT_NEW = 9009;
    /**
     * One builder is shared by the confirmation and success dialogs, so whatever the first dialog
     * set stays on it unless it is overwritten.
     */
    private AlertDialog.Builder aBuilder;
    private Toolbar toolbar;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_number);
        try {
            context = this;
            mTracker = CommonUtils.obtainTrackerObject(context);
            toolbar = findViewById(R.id.toolbar);
            setUpToolbar(toolbar);

            // Holds the user's id, mobile and email under the "pref_user_*" keys that the
            // validation and the final update read and write.
            userPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
            aBuilder = new AlertDialog.Builder(context);
            initializeFindViews();
            // Restoring the fields matters when the activity is recreated while NumberEnter is
            // open, because onActivityResult then compares against oldNumber.
            if (savedInstanceState != null) {
                oldCountryCode = savedInstanceState.getString("oldCountryCode");
                newCountryCode = savedInstanceState.getString("newCountryCode");
                oldNumber = savedInstanceState.getString("oldNumber");
                newNumber = savedInstanceState.getString("newNumber");
            }
        } catch (Exception e) {
            CommonUtils.setErrorMessage(e.getLocalizedMessage());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("oldCountryCode", oldCountryCode);
        outState.putString("newCountryCode", newCountryCode);
        outState.putString("oldNumber", oldNumber);
        outState.putString("newNumber", newNumber);
    }

    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle("Change Number");
            toolbar.setBackgroundResource(R.color.colorPrimary);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    private void initializeFindViews() {
        etOldCountryCode =  findViewById(R.id.etOldCountryCode);
        etNewCountryCode =  findViewById(R.id.etNewCountryCode);
        etOldNumber =  findViewById(R.id.etOldNumber);
        etNewNumber =  findViewById(R.id.etNewNumber);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_change_number, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_next_icon:
            case R.id.item_next_text:
                try {
                    oldCountryCode = etOldCountryCode.getText().toString();
                    newCountryCode = etNewCountryCode.getText().toString();
                    oldNumber = etOldNumber.getText().toString();
                    newNumber = etNewNumber.getText().toString();

                    String fixedOldCountryCode = "+" + oldCountryCode + " " + oldNumber;

                    // The old country code is not checked for emptiness here; it only takes part
                    // in the stored-number match below.
                    if (newCountryCode.length() > 0 && oldNumber.length() > 0 && newNumber.length() > 0) {
                        // Only the numbers are compared, not the country codes, so 5551234 under
                        // +1 changed to 5551234 under +44 is still rejected.
                        if (oldNumber.equals(newNumber)) {
                            showErrorDialogToUser(getString(R.string.sameNumberCantBeChanged));
                        } else {
                            // The stored mobile must equal "+" + code + " " + number exactly; for
                            // example, code 1 and number 5551234 must match "+1 5551234". A
                            // missing preference falls back to "" and so never matches.
                            if (fixedOldCountryCode.equals(userPreferences.getString("pref_user_mobile",""))) {
                                checkMobileNumberExistOrNot();
                            } else {
                                showErrorDialogToUser(getString(R.string.enterVaildMobileNumber));
                            }
                        }
                    } else {
                        showErrorDialogToUser(getString(R.string.enterYourPhoneNum));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this screen's request is handled, and only when it returns RESULT_OK with data; a
        // cancelled verification changes nothing.
        if (requestCode == RC_ACCOUNT_KIT_NEW) {
            if (resultCode == RESULT_OK && data != null) {
                try {
                    // A result without extras throws here and is caught below.
                    String newVerifiedCountryCode = data.getExtras().getString("countryCode");
                    String newVerifiedNumber = data.getExtras().getString("mobileNumber");
                    // Compares the old number with the verified new number exactly.
                    if (oldNumber.equals(newVerifiedNumber)) {
                        showErrorDialogToUser(getString(R.string.sameNumberCantBeChanged));
                    } else {
                        numberChangeConfirmation(newVerifiedCountryCode,newVerifiedNumber);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    CommonUtils.setErrorMessage(ex.toString());
                }
            }
        }
    }

    private void checkMobileNumberExistOrNot() {
        String url = Constants.CHANGE_MOBILE_NUMBER_EXIST_OR_NOT;

        List<HashMap<String, String>> requestBody = new ArrayList<>();

        HashMap<String, String> hashMapValue = new HashMap<>();
        // If no user id is saved, -1 is sent; the id goes as a string inside a one-element list.
        hashMapValue.put("userID", String.valueOf(userPreferences.getLong("pref_user_id", -1)));
        // The candidate number is formatted like the stored one, for example "+44 5559876".
        hashMapValue.put("mobileNumber", "+" + newCountryCode + " " + newNumber);

        requestBody.add(hashMapValue);
        String dataObject = CommonUtils.getJsonData(requestBody);

        String encryptedData = null;
        try {
            // If encryption throws, encryptedData stays null and is still handed to
            // getDataInKeyValuPair.
            encryptedData = Encryption.encrypt(dataObject);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        JSONObject params = Encryption.getDataInKeyValuPair(encryptedData);

        WebServices.callPostAPI(this, url, params, true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    if (response.has("status")) {
                        // Only a status equal to "success" moves on; any other status value ends
                        // the flow silently.
                        if (response.get("status").equals("success")) {
                            // The new number and code are passed to NumberEnter, whose result must
                            // carry "countryCode" and "mobileNumber" extras for onActivityResult.
                            Intent intent = new Intent(context, NumberEnter.class);
                            intent.putExtra("ChangeNumber", newNumber);
                            intent.putExtra("Change_Country_code", newCountryCode);
                            startActivityForResult(intent, RC_ACCOUNT_KIT_NEW);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(UpdateNumber.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailResponseError(JSONObject response) {
                try {
                    // A fail response without a "reason" key throws and is reported as a toast
                    // instead.
                    CommonUtils.showErrorAlertDialog(UpdateNumber.this, response.getString("reason"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(UpdateNumber.this, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                volleyError.printStackTrace();
                Toast.makeText(UpdateNumber.this, "" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(String errorMessage) {
                CommonUtils.showErrorAlertDialog(UpdateNumber.this, errorMessage);
            }
        });
    }

    private void numberChangeConfirmation(String newVerifiedCountryCode,String newVerifiedNumber){
        // The old number gets a "+" added, but the verified code is inserted as returned, giving
        // for example "... +1 5551234 to +44 5559876" only if the returned code already contains
        // "+".
        String message = getString(R.string.changeNumberConfirmation) + " "
                + "+" + oldCountryCode + " " + oldNumber + " to " + newVerifiedCountryCode + " " + newVerifiedNumber;
        // Not cancelable, so the user must choose Change or Cancel.
        aBuilder.setTitle("Change number")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Change", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The request runs asynchronously, so the dialog is dismissed at once
                            // while the call is still in flight.
                            callApiToChangeNumber(newVerifiedCountryCode,newVerifiedNumber);
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        aBuilder.show();
    }

    private void callApiToChangeNumber(String newVerifiedCountryCode,String newVerifiedNumber) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Unlike the existence check, the id is sent as a number and the body is a single
            // object rather than a list.
            jsonObject.put("userID", userPreferences.getLong("pref_user_id", -1));
            // The phone is joined with one space and no "+" added, and this same string is what
            // gets saved below.
            jsonObject.put("phone", newVerifiedCountryCode + " " + newVerifiedNumber);
            jsonObject.put("email", userPreferences.getString("pref_user_email", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encryptedData = null;
        try {
            encryptedData = Encryption.encrypt(jsonObject.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        JSONObject params = Encryption.getDataInKeyValuPair(encryptedData);
        WebServices.callPostAPI(context, Constants.CHANGE_NUMBER, params, true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                Log.i("callApiToChangeNumber", response.toString());
                try {
                    // contains() is used, so any status holding "fail" is treated as failure; that
                    // test runs before the success test.
                    if (response.getString("status").contains("fail")) {
                        showErrorDialogToUser(response.getString("reason"));
                    } else if (response.getString("status").contains("success")) {
                        String oldEmail=userPreferences.getString("pref_user_email", "");
                        SharedPreferences.Editor editor = userPreferences.edit();
                        editor.putString("pref_user_mobile",
                                newVerifiedCountryCode + " " + newVerifiedNumber);
                        // If the saved email contains the old number, each occurrence is replaced;
                        // for example, an email holding 5551234 gets 5559876 in its place.
                        if(oldEmail.contains(oldNumber)){
                            editor.putString("pref_user_email",
                                    oldEmail.replace(oldNumber,newVerifiedNumber));
                        }
                        // apply() writes asynchronously, so the preferences are updated before the
                        // success dialog appears.
                        editor.apply();

                        // An empty "message" falls back to the string resource; a missing
                        // "message" throws JSONException after the preferences are already saved,
                        // so no dialog is shown.
                        String successMessage = response.getString("message").equals("") ?
                                getString(R.string.numberChangedSuccessfully) :
                                    response.getString("message");

                        // Clearing the negative button removes the Cancel button left on the
                        // shared builder by the confirmation dialog.
                        aBuilder.setTitle("Success")
                                .setMessage(successMessage)
                                .setCancelable(false)
                                .setNegativeButton(null, null)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // OK leaves this screen through onBackPressed once the
                                        // change is saved.
                                        onBackPressed();
                                    }
                                });
                        aBuilder.show();
                    } else {
                        showErrorDialogToUser("Please try again later");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponseError(JSONObject response) {
                try {
                    CommonUtils.showErrorAlertDialog(context, response.getString("reason"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                // Volley errors are logged and the user is asked to try again.
                volleyError.printStackTrace();
                // The user gets the same generic retry dialog as for an unknown status.
                showErrorDialogToUser("Please try again later");
            }

            @Override
            public void onNetworkError(String errorMessage) {
                try {
                    CommonUtils.showErrorAlertDialog(context, errorMessage);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * A fresh, cancelable builder is used each time so error dialogs never inherit the shared
     * aBuilder's title or buttons.
     */
    private void showErrorDialogToUser(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.show();
    }

    @Override
    protected void onResume() {
        // The screen name sent is "UpdateNumber", reported before super.onResume.
        CommonUtils.sendDataToAnalytics(mTracker,context.getClass().getSimpleName());
        super.onResume();
    }
}
