/*
 * Asks for the current six-digit two-step PIN and keeps Next greyed and disabled until exactly six
 * characters are typed. On click it takes the user id from the "user_details" preferences, puts it
 * with the PIN into one map, encrypts the result and posts it to the two-step verification
 * endpoint. If the reply's status is "success", ChangEnterOldPinTwoStepFragment swaps itself for
 * ChangeNewPinTwoStepFragment in the change-PIN frame and keeps itself on the back stack. A
 * failure reply reveals an error label instead. context is set in onCreateView, so
 * showSoftKeyboard and the response callbacks need onCreateView to have run first.
 */
package com.app.selmeren.activities.TwoStepVerification;

import android.content.Context;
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
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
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

public class ChangEnterOldPinTwoStepFragment extends Fragment {
    private Button btnNextChangEnterPinTwoStepFragment;
    private EditText etPinChangEnterPinTwoStepFragment;
    /**
     * Set in onCreateView and read by showSoftKeyboard and by every response callback.
     */
    private Context context;
    /**
     * Comes from the one-argument constructor, or from getActivity in onCreateView when it is
     * still null; the text watcher asks it for the input method service, and it is handed on to
     * the next fragment.
     */
    private AppCompatActivity activity;
    /**
     * Error label made visible on a failure reply; nothing in this class hides it again.
     */
    private TextView tvPINChangEnterPinTwoStepFragment;

    /**
     * Reloaded from "user_details" on each verify call.
     */
    private SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_chang_enter_pin_two_step, container, false);
        context = getActivity();
        // Fills activity only when no activity came through the constructor, so a value passed in
        // is kept.
        if (activity == null) {
            activity = (AppCompatActivity) getActivity();
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etPinChangEnterPinTwoStepFragment = (EditText) view.findViewById(R.id.etPinChangEnterPinTwoStepFragment);
        btnNextChangEnterPinTwoStepFragment = (Button) view.findViewById(R.id.btnNextChangEnterPinTwoStepFragment);
        tvPINChangEnterPinTwoStepFragment = (TextView) view.findViewById(R.id.tvPINChangEnterPinTwoStepFragment);
        // Greyed and disabled from the start so no request can go out before six characters are
        // in.
        btnNextChangEnterPinTwoStepFragment.setBackgroundColor(getResources().getColor(R.color.gray_white_background));
        btnNextChangEnterPinTwoStepFragment.setEnabled(false);
        etPinChangEnterPinTwoStepFragment.requestFocus();
        // Runs after onCreateView has set context, which showSoftKeyboard needs.
        showSoftKeyboard();

        etPinChangEnterPinTwoStepFragment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length exactly 6 enables Next, with no digit check: "12345" leaves it disabled,
                // "123456" enables it and hides the keyboard, and deleting one character disables
                // it again.
                if (etPinChangEnterPinTwoStepFragment.getText().toString().length() == 6) {
                    btnNextChangEnterPinTwoStepFragment.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    btnNextChangEnterPinTwoStepFragment.setEnabled(true);
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etPinChangEnterPinTwoStepFragment.getWindowToken(), 0);
                } else {
                    btnNextChangEnterPinTwoStepFragment.setBackgroundColor(getResources().getColor(R.color.gray_white_background));
                    btnNextChangEnterPinTwoStepFragment.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnNextChangEnterPinTwoStepFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text sent is always six characters long, because the button is enabled only
                // at that length.
                varifyEmail(etPinChangEnterPinTwoStepFragment.getText().toString());
            }
        });
    }

    /**
     * Stores the activity here so that onCreateView leaves it unchanged.
     */
    public ChangEnterOldPinTwoStepFragment(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Public no-argument constructor, which Android uses when it re-creates the fragment; activity
     * is then taken from getActivity in onCreateView.
     */
    public ChangEnterOldPinTwoStepFragment() {
    }

    public void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput switches the keyboard's state, so it opens the keyboard only when the
        // keyboard is currently hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Sends the request and returns at once; the outcome arrives later through exactly one of the
     * listener's four callbacks.
     */
    private void varifyEmail(String pin) {
        String VERIFY_PIN_URL = Constants.VERIFY_TWO_STEP_VERIFICATION;
        sharedPreferences = getActivity().getSharedPreferences("user_details", 0);
        // Sends -1 as the user id when no id has been stored.
        long user_id = sharedPreferences.getLong("pref_user_id", -1);
        List<HashMap<String, String>> parameters = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("userID", String.valueOf(user_id));
        map.put("verificationPin", String.valueOf(pin));
        // The payload is a list holding a single map, which CommonUtils.getJsonData turns into the
        // string that gets encrypted.
        parameters.add(map);
        String data = CommonUtils.getJsonData(parameters);
        String param = null;
        try {
            // If encryption throws IOException, the trace is printed and param is still null when
            // the request body is built.
            param = Encryption.encrypt(data);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, VERIFY_PIN_URL, Encryption.getDataInKeyValuPair(param), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject serverResponse) {
                try {
                    if (serverResponse.has("status")) {
                        // get returns an Object that is compared with "success"; any other status,
                        // or a reply with no status key, leaves the user on this screen with no
                        // message.
                        if (serverResponse.get("status").equals("success")) {
                            ChangeNewPinTwoStepFragment changeNewPinTwoStepFragment = new ChangeNewPinTwoStepFragment(activity);
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.frameChangeTwoStepVerificationPinActivity, changeNewPinTwoStepFragment);
                            // With addToBackStack, Back returns to the old-PIN screen from the
                            // new-PIN step.
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while handling the reply, for example from getFragmentManager,
                    // is shown as a toast.
                    Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailResponseError(JSONObject serverResponse) {
                try {
                    // Only reveals the label; nothing from the failure body is read.
                    tvPINChangEnterPinTwoStepFragment.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                volleyError.printStackTrace();
                Toast.makeText(context, "" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(String errorMessage) {
                CommonUtils.showErrorAlertDialog(context, errorMessage);
            }
        });
    }
}
