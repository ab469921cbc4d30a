package com.app.selmeren.activities.TwoStepVerification;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.VerifyTwoStepActivity;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * This class displays PIN fields and changes the two step verification PIN
 */
public class ChangePinActivity extends AppCompatActivity {
    //region widgets
    private Toolbar toolbar;
    private EditText etPinChangePinActivity,etConfirmPinChangePinActivity;
    private Button btnSubmitPinChangePinActivity;
    //endregion widgets

    //region preferences
    private SharedPreferences sharedPreferences;
    //endregion preferences

    //region override methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The PIN screen opens on top of this one, and finish() below removes it, so Back from
        // there does not return here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pin);

        //regions widgets
        toolbar = findViewById(R.id.toolbar);
        etPinChangePinActivity = findViewById(R.id.etPinChangePinActivity);
        etConfirmPinChangePinActivity = findViewById(R.id.etConfirmPinChangePinActivity);
        btnSubmitPinChangePinActivity = findViewById(R.id.btnSubmitPinChangePinActivity);
        //endregion widgets

        setUpToolbar(toolbar);

        btnSubmitPinChangePinActivity.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The checks run in order: empty PIN, empty confirmation, then mismatch. Only one
                // toast shows per tap, and the request is sent only when all three pass. Any
                // non-empty matching value is accepted; this screen has no six-character rule.
                if (etPinChangePinActivity.getText().toString().equals("")){
                    //if not enter pin show toast
                    Toast.makeText(ChangePinActivity.this,"Please enter PIN",Toast.LENGTH_SHORT).show();
                }else if(etConfirmPinChangePinActivity.getText().toString().equals("")){
                    //if not enter Confirm pin show toast
                    Toast.makeText(ChangePinActivity.this,"Please enter Confirm PIN",Toast.LENGTH_SHORT).show();
                }else if(!(etPinChangePinActivity.getText().toString().equals(etConfirmPinChangePinActivity.getText().toString()))){
                    //if PIN not match show toast
                    Toast.makeText(ChangePinActivity.this,"PIN not match",Toast.LENGTH_SHORT).show();
                }else {
                    //call method for change verification two step
                    changeVerificationTwoStep(etConfirmPinChangePinActivity.getText().toString());
                }
            }
        });
    }
    //endregion override methods

    //region change Verification Two Step in activity
    /**
     * This method call web service for change two step verification PIN and
     * finish current activity and open VerifyTwoStepActivity
     */
    private void changeVerificationTwoStep (String confirmPin){
        //API Url
        String url = Constants.CHANGE_PIN_TWO_STEP_VERIFICATION;
        //get from user details
        sharedPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
        // When no "pref_user_id" is stored, -1 is used and sent as "userID".
        long userId = sharedPreferences.getLong("pref_user_id",
                -1);
        //create Encrypted Map for web service call
        List<HashMap<String, String>> list = new ArrayList<>();
        // A single map wrapped in a one-element list, which is the shape CommonUtils.getJsonData
        // takes.
        HashMap<String, String> map = new HashMap<>();
        map.put("userID", String.valueOf(userId));
        map.put("verificationPin", String.valueOf(confirmPin));
        list.add(map);

        //call web service
        String jsonData = CommonUtils.getJsonData(list);
        // This is assigned only when Encryption.encrypt returns normally. The POST below runs
        // either way.
        String encryptedData = null;
        try {
            encryptedData = Encryption.encrypt(jsonData);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(this, url, Encryption.getDataInKeyValuPair(encryptedData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    // Only a "status" value equal to the string "success" leads anywhere. A
                    // missing key or any other value, including a non-String one, shows nothing.
                    if (response.has("status")){
                        if (response.get("status").equals("success")){
                            //finish current activity and open VerifyTwoStepActivity
                            Intent intent = new Intent(ChangePinActivity.this, VerifyTwoStepActivity.class);
                            startActivity(intent);
                            // finish() follows startActivity so the PIN screen replaces this one
                            // on the back stack.
                            finish();
                            //toast message for PIN reset
                            Toast.makeText(ChangePinActivity.this,"Two-step verification PIn reset",Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The "" + prefix turns a null message into the text "null" instead of passing
                    // null.
                    Toast.makeText(ChangePinActivity.this,""+e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailResponseError(JSONObject errorResponse) {
                try {
                    //Show error message in AlertDialog
                    CommonUtils.showErrorAlertDialog(ChangePinActivity.this, errorResponse.getString("reason"));

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ChangePinActivity.this, ""+e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(ChangePinActivity.this,""+error.getMessage(),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(String networkError) {
                //Show error message in AlertDialog
                CommonUtils.showErrorAlertDialog(ChangePinActivity.this, networkError);
            }
        });
    }
    //endregion change Verification Two Step in activity

    //region Set Up Toolbar
    private void setUpToolbar(Toolbar toolbar) {
        // With no toolbar in the layout, setup is skipped. Any failure inside is logged through
        // CommonUtils.setErrorMessage rather than ending the screen.
        if (toolbar != null) {
            try {
                toolbar.setTitleTextColor(Color.WHITE);
                toolbar.setTitle("Change verification PIN");
                toolbar.setBackgroundResource(R.color.colorPrimary);
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
                setSupportActionBar(toolbar);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The back arrow behaves the same as the system Back key.
                        onBackPressed();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }
    }
    //endregion Set Up Toolbar

}
