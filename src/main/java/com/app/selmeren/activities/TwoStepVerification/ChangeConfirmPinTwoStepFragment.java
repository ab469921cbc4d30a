/*
 * Last step of the PIN change: the user retypes the new PIN, which arrives under the "PIN"
 * argument. Next is enabled, and the error label hidden, only while the entry is six characters
 * and equals that argument; any other text shows the label. On click, the user id from
 * "user_details" and the PIN are encrypted and posted to the change-PIN endpoint. A "success"
 * status starts TwoStepEnableVerficationActivity and finishes the host activity. A failure reply
 * shows its "reason" in a dialog. context comes from onCreateView and is used by the keyboard
 * code.
 */
package com.app.selmeren.activities.TwoStepVerification;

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
import android.widget.TextView;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChangeConfirmPinTwoStepFragment extends Fragment {
    private EditText etPinChangeConfirmPinTwoStepFragment;
    private Button btnNextChangeConfirmPinTwoStepFragment;
    private TextView tvErrorChangeConfirmPinTwoStepFragment;
    /**
     * Set in onCreateView; showSoftKeyboard and the text watcher use it for the input method
     * service.
     */
    Context context;
    /**
     * Final, so it is fixed at construction; the no-argument constructor stores null.
     */
    private final AppCompatActivity activity;
    private SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_change_confirm_pin_two_step, container, false);
        context = getActivity();
        return view;
    }

    public ChangeConfirmPinTwoStepFragment() {
        // No-argument constructor used when Android re-creates the fragment; activity stays null
        // in that case.
        this.activity = null;
    }

    public ChangeConfirmPinTwoStepFragment(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etPinChangeConfirmPinTwoStepFragment = (EditText) view.findViewById(R.id.etPinChangeConfirmPinTwoStepFragment);
        btnNextChangeConfirmPinTwoStepFragment = (Button) view.findViewById(R.id.btnNextChangeConfirmPinTwoStepFragment);
        tvErrorChangeConfirmPinTwoStepFragment = (TextView) view.findViewById(R.id.tvErrorChangeConfirmPinTwoStepFragment);

        // Expects an arguments Bundle holding "PIN"; if no arguments were set, getArguments
        // returns null and this line throws.
        String strPin = getArguments().getString("PIN");
        btnNextChangeConfirmPinTwoStepFragment.setBackgroundColor(getResources().getColor(R.color.gray_white_background));
        btnNextChangeConfirmPinTwoStepFragment.setEnabled(false);
        etPinChangeConfirmPinTwoStepFragment.requestFocus();
        showSoftKeyboard();

        etPinChangeConfirmPinTwoStepFragment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With strPin "123456": "12345" keeps Next disabled and shows the error, "123456"
                // enables Next, hides the error and the keyboard, and "123457" disables it again.
                // The label is shown from the first keystroke until the entry matches.
                if (etPinChangeConfirmPinTwoStepFragment.getText().toString().length() == 6 && etPinChangeConfirmPinTwoStepFragment.getText().toString().equals(strPin)) {
                    btnNextChangeConfirmPinTwoStepFragment.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    btnNextChangeConfirmPinTwoStepFragment.setEnabled(true);
                    tvErrorChangeConfirmPinTwoStepFragment.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etPinChangeConfirmPinTwoStepFragment.getWindowToken(), 0);
                } else {
                    btnNextChangeConfirmPinTwoStepFragment.setBackgroundColor(getResources().getColor(R.color.gray_white_background));
                    btnNextChangeConfirmPinTwoStepFragment.setEnabled(false);
                    tvErrorChangeConfirmPinTwoStepFragment.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnNextChangeConfirmPinTwoStepFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Equal to strPin here, because the button is enabled only on a full match.
                changeVerificationTwoStep(etPinChangeConfirmPinTwoStepFragment.getText().toString());

            }
        });
    }

    public void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Builds the same payload as the old-PIN check, with userID and verificationPin, but carrying
     * the new PIN and posting it to the change endpoint.
     */
    private void changeVerificationTwoStep(String pin) {
        String CHANGE_TWO_STEP_VERIFICATION = Constants.CHANGE_PIN_TWO_STEP_VERIFICATION;
        sharedPreferences = getContext().getSharedPreferences("user_details", 0);
        // The user id is -1 if none is stored.
        long user_id = sharedPreferences.getLong("pref_user_id", -1);
        List<HashMap<String, String>> parameters = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("userID", String.valueOf(user_id));
        map.put("verificationPin", String.valueOf(pin));
        parameters.add(map);
        String data = CommonUtils.getJsonData(parameters);
        String param = null;
        try {
            // On IOException only the trace is printed, and param remains null for the request
            // below.
            param = Encryption.encrypt(data);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // Passes getActivity as the context rather than the context field.
        WebServices.callPostAPI(getActivity(), CHANGE_TWO_STEP_VERIFICATION, Encryption.getDataInKeyValuPair(param), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject serverResponse) {
                try {
                    if (serverResponse.has("status")) {
                        // Any status other than "success", or a missing status key, does nothing.
                        if (serverResponse.get("status").equals("success")) {
                            Intent twoStepEnableVerficationActivity = new Intent(getContext(), TwoStepEnableVerficationActivity.class);
                            startActivity(twoStepEnableVerficationActivity);
                            // Finishing the host activity ends the change-PIN flow, including the
                            // fragments on its back stack.
                            getActivity().finish();
                            // Uses the fragment's context, which is still attached here.
                            Toast.makeText(getContext(), "Two-step verification PIN changed.", Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailResponseError(JSONObject serverResponse) {
                try {
                    // Shows the server's "reason"; if that key is absent, getString throws
                    // JSONException and the catch shows its message as a toast.
                    CommonUtils.showErrorAlertDialog(getActivity(), serverResponse.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                volleyError.printStackTrace();
                // Transport errors from Volley are printed and shown as a toast.
                Toast.makeText(getActivity(), "" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(String errorMessage) {
                // Connectivity problems reported by WebServices appear in an alert dialog.
                CommonUtils.showErrorAlertDialog(getActivity(), errorMessage);
            }
        });
    }
}
