/*
 * Lets the user pick a country from a spinner loaded from the country_codes.txt asset, and shows
 * that country's dialing code. It then saves the full number in the "user_details" preferences and
 * opens EditProfileActivity. The first selection comes from the SIM's country ISO code, with a
 * fixed fallback position. onItemSelected keeps txtCountryCode in step with the spinner, and
 * onClick reads the code back from that text. Exceptions in onCreate and onClick are logged and
 * passed to CommonUtils.setErrorMessage.
 */
package com.app.selmeren.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.app.selmeren.R;
import com.app.selmeren.adapter.CustomSpinnerAdapter;
import com.app.selmeren.model.CountryDetails;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class NumberVerificationActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    private Spinner spinnerCountryCodes;
    private TextView txtCountryCode;
    private EditText edtTxtNumber;
    private Button btnVerify;
    private CustomSpinnerAdapter adapter;
    /**
     * Index order matches spinner positions, because onItemSelected reads this list by the
     * selected position.
     */
    private ArrayList<CountryDetails> countryNameCodeList;
    private Context context;
    private Tracker mTracker;
    private SharedPreferences userPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_verification);
        try {
            context = NumberVerificationActivity.this;
            mTracker = CommonUtils.obtainTrackerObject(context);
            userPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
            spinnerCountryCodes = findViewById(R.id.spinnerCountryCodes);
            txtCountryCode = findViewById(R.id.txtCountryCode);
            edtTxtNumber = findViewById(R.id.edtTxtNumber);
            btnVerify = findViewById(R.id.btnVerify);
            countryNameCodeList = readTxtFile();
            adapter = new CustomSpinnerAdapter(this, R.layout.spinner_country_code, countryNameCodeList);

            adapter.setDropDownViewResource(R.layout.spinner_country_name_code);
            spinnerCountryCodes.setAdapter(adapter);
            spinnerCountryCodes.setOnItemSelectedListener(this);
            // Returns a name code from the list when the SIM country matches one, otherwise "".
            String countryCode = getDeviceCountryCode(countryNameCodeList);
            if (countryCode == null || countryCode.equals("")) {
                spinnerCountryCodes.setSelection(94);
            } else {
                // A non-empty code always comes from the list, so this loop finds its position.
                for (int i = 0; i < countryNameCodeList.size(); i++) {
                    if (countryCode.equals(countryNameCodeList.get(i).getCountryNameCode())) {
                        spinnerCountryCodes.setSelection(i);
                        break;
                    }
                }
            }
            btnVerify.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

    }

    private String getDeviceCountryCode(ArrayList<CountryDetails> countryCodeList) {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The ISO code is uppercased for the comparison, so a lowercase value such as "gb" matches
        // an entry "GB".
        String countryCodeValue = tm.getSimCountryIso();
        for (CountryDetails countryDetails : countryCodeList) {
            if (countryCodeValue.toUpperCase().equals(countryDetails.getCountryNameCode())) {
                return countryDetails.getCountryNameCode();
            }
        }
        return "";
    }

    // Each line of the asset reads: country name code, STD code, country name
    private ArrayList<CountryDetails> readTxtFile() {
        BufferedReader reader = null;
        ArrayList<CountryDetails> list = new ArrayList<>();
        String line = "";
        try {
            reader = new BufferedReader(
                    new InputStreamReader(getAssets().open("country_codes.txt"), "UTF-8"));

            // A line such as "GB,44,United Kingdom" becomes a CountryDetails with std code 44. An
            // IOException ends reading and keeps the rows already read. A bad number or missing
            // field throws, and that is caught by onCreate's handler instead.
            while ((line = reader.readLine()) != null) {
                String[] str = line.split(",");
                String countryCode = str[0];
                int stdCode = Integer.parseInt(str[1]);
                String countryName = str[2];
                CountryDetails countryDetails = new CountryDetails(countryCode, countryName, stdCode);
                list.add(countryDetails);
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return list;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Shows "+" and the STD code, e.g. 44 becomes "+44"; onClick later prepends this text to
        // the number.
        txtCountryCode.setText("+" + countryNameCodeList.get(position).getCountryStdCode());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnVerify:
                    String strMobileNumber = (edtTxtNumber.getText()).toString().trim();
                    // Only trimmed numbers of 8 to 12 characters are accepted. Anything else
                    // returns silently with no message.
                    if (strMobileNumber.length() < 8 || strMobileNumber.length() > 12) {
                        return;
                    } else {
                        // Joins the code and number with no separator, e.g. "+44" + "7700900123"
                        // gives "+447700900123".
                        String mobileNumber = txtCountryCode.getText() + strMobileNumber;
                        SharedPreferences.Editor editor = userPreferences.edit();
                        editor.putString("pref_user_mobile", mobileNumber);
                        editor.apply();

                        // Finishing removes this screen from the back stack once the number is
                        // saved.
                        startActivity(new Intent(NumberVerificationActivity.this, EditProfileActivity.class));
                        finish();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    protected void onResume() {
        // Reports this screen's class name to analytics on each resume.
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
        super.onResume();
    }
}
