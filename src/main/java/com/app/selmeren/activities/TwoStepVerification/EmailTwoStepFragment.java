/*
 * Final step of the PIN-setup flow: collects an email, and enables Next only when the trimmed text
 * fits a simple address pattern. On Next it encrypts the user id, the PIN from the "PIN" argument,
 * the email and an enabled flag, and posts them to the enable-two-step endpoint. On success the
 * returned "data" object is parsed into User, its two-step flag is stored in the "user_details"
 * preferences, TwoStepEnableVerficationActivity is started and the host activity is finished.
 * Server, Volley and network errors are shown as dialogs or toasts. enableVerificationTwoStep sets
 * the sharedPreferences field, and the success callback reads it again.
 */
package com.app.selmeren.activities.TwoStepVerification;

import selmeren.models.User;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.TwoStepEnableVerficationActivity;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * This class display email EditText fields and enable two step verification
 */
public class EmailTwoStepFragment extends Fragment {
    //region widgets
    private EditText etEmailEmailTwoStepFragment;
    private Button btnNextEmailTwoStepFragment;
    //endregion widgets

    //region preferences
    private long myUserId;
    //endregion preferences

    //region global variables
    private SharedPreferences sharedPreferences;
    /**
     * Set in onCreateView from getActivity(). showSoftKeyboard uses it, and so does the keyboard
     * lookup after success when activity is null.
     */
    private Context context;
    //endregion global variables

    //region Constructor
    private final AppCompatActivity activity;
    /**
     * activity is final, so it is fixed here; it is used only to hide the keyboard after success.
     */
    public EmailTwoStepFragment(AppCompatActivity activity){
        this.activity = activity;
    }

    /**
     * The framework re-creation path leaves activity null, which is why the keyboard lookup after
     * success falls back to context.
     */
    public EmailTwoStepFragment(){
        this.activity = null;
    }
    //endregion Constructor

    //region override methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_email_two_step, container, false);
        // Must run before onViewCreated, because showSoftKeyboard reads context.
        context = getActivity();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //get pin from bundle
        String strPin = getArguments().getString("PIN");

        //regions widgets
        btnNextEmailTwoStepFragment = view.findViewById(R.id.btnNextEmailTwoStepFragment);
        etEmailEmailTwoStepFragment = view.findViewById(R.id.etEmailEmailTwoStepFragment);

        //endregion widgets

        etEmailEmailTwoStepFragment.requestFocus();
        showSoftKeyboard();
        btnNextEmailTwoStepFragment.setBackgroundColor(getResources().getColor(R.color.gray_white_background));
        // Next stays disabled until the pattern check in afterTextChanged passes.
        btnNextEmailTwoStepFragment.setEnabled(false);

        etEmailEmailTwoStepFragment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //check email is valid
                if (etEmailEmailTwoStepFragment.getText().toString().trim().matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+") && editable.length() > 0) {
                    btnNextEmailTwoStepFragment.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    btnNextEmailTwoStepFragment.setEnabled(true);
                }else {
                    btnNextEmailTwoStepFragment.setBackgroundColor(getResources().getColor(R.color.gray_white_background));
                    btnNextEmailTwoStepFragment.setEnabled(false);
                }
            }
        });

        // strPin is captured once, when the view is created, and sent unchanged on every click, so
        // a Bundle holding "PIN" must be set before the fragment is shown.
        btnNextEmailTwoStepFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enableVerificationTwoStep(strPin);
            }
        });
    }
    //endregion override methods

    //region enable Verification Two Step in activity
    /**
     * This method call web service for verification two step
     * finish current activity and open TwoStepEnableVerficationActivity
     */
    private void enableVerificationTwoStep (String myPin){
        //API Url
        String url = Constants.ENABLE_TWO_STEP_VERIFICATION;
        //get from user details
        sharedPreferences =getContext().getSharedPreferences("user_details", Context.MODE_PRIVATE);
        // If no user id is stored, the default -1 is used and sent as "-1".
        myUserId = sharedPreferences.getLong("pref_user_id",
                -1);
        //create Encrypted Map for web service call
        List<HashMap<String, String>> list = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("userID", String.valueOf(myUserId));
        // String.valueOf(true) sends the text "true", so this request always asks for the feature
        // to be turned on.
        map.put("verificationStatus", String.valueOf(true));
        map.put("verificationPin", String.valueOf(myPin));
        // The field text is sent trimmed, matching the text that the pattern check validated.
        map.put("email", etEmailEmailTwoStepFragment.getText().toString().trim());
        list.add(map);


        //call web service
        String jsonData = CommonUtils.getJsonData(list);
        String encryptedData = null;
        try {
            encryptedData = Encryption.encrypt(jsonData);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(getActivity(), url, Encryption.getDataInKeyValuPair(encryptedData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                // A missing "data" key or a failed parse is caught here and its message shown as a
                // toast, and then no activity is started.
                try {
                    //get data
                    JSONObject jsonObject = response.getJSONObject("data");
                    //convert data to User model
                    User user = GsonUtils.getInstance().fromJson(jsonObject.toString(), User.class);
                    // user is two setp verification
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    // Stores the flag the server returned rather than assuming true, so the
                    // preference matches the server's User record. apply() writes in the
                    // background.
                    edit.putBoolean("pref_user_is_two_setp_verification", user.isIs2StepVerificationEnabled());
                    edit.apply();
                    //finish current activity and open TwoStepEnableVerficationActivity
                    Intent intent = new Intent(getContext(), TwoStepEnableVerficationActivity.class);
                    startActivity(intent);
                    // The new activity is started before the host finishes, so back from the new
                    // screen does not reopen this flow's host activity.
                    getActivity().finish();

                    //close keyboard
                    InputMethodManager imm = (InputMethodManager) (activity != null ? activity : context).getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etEmailEmailTwoStepFragment.getWindowToken(), 0);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),""+e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailResponseError(JSONObject errorResponse) {
                // A server error should carry a "reason" string. If it has none, the JSONException
                // is caught and its message shown as a toast instead.
                try {
                    //Show error message in AlertDialog
                    CommonUtils.showErrorAlertDialog(getActivity(), errorResponse.getString("reason"));

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), ""+e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                // If the message is null, "" + null gives the text "null", so the toast is still
                // shown.
                error.printStackTrace();
                Toast.makeText(getActivity(),""+error.getMessage(),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(String networkError) {
                //Show error message in AlertDialog
                CommonUtils.showErrorAlertDialog(getActivity(), networkError);
            }
        });
    }
    //endregion enable Verification Two Step in activity

    //region showSoftKeyboard
    public void showSoftKeyboard() {
        // Same forced toggle as the PIN steps: the keyboard opens for the focused email field and
        // stays open until it is hidden after success.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
    //endregion showSoftKeyboard
}
