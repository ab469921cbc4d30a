/*
 * Feeds a list of CountryDetails to a spinner, with two layouts. The closed spinner shows only the
 * country name. Each dropdown row shows the name together with its dialing code prefixed by "+".
 * Both views are inflated fresh for each call and read the item at the given position from the
 * list given to the constructor.
 */
package com.app.selmeren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.selmeren.R;
import com.app.selmeren.model.CountryDetails;
import com.app.selmeren.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

//  Custom spinner adapter class to used, showing customize type of view in spinner.
public class CustomSpinnerAdapter extends ArrayAdapter<CountryDetails> {
    Context context;
    LayoutInflater inflater;
    /**
     * Holds the list passed to the constructor, which replaces this initial empty list; getCount
     * and both view builders read it.
     */
    private List<CountryDetails> countryNameCodeArrayList = new ArrayList<>();

    public CustomSpinnerAdapter(Context applicationContext, int textViewId, List<CountryDetails> objects) {
        super(applicationContext, textViewId, objects);
        this.context = applicationContext;
        countryNameCodeArrayList = objects;
        inflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getDropDownViewLayout(position, convertView, parent);
    }

    @Override
    public int getCount() {
        // The count comes from the stored list rather than from ArrayAdapter's own copy.
        return countryNameCodeArrayList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getNormalViewLayout(position, convertView, parent);
    }

    public View getDropDownViewLayout(int position, View convertView, ViewGroup parent) {
        View view = null;

        try {
            view = inflater.inflate(R.layout.spinner_country_name_code, parent, false);
            CountryDetails countryNameCode = countryNameCodeArrayList.get(position);

            TextView countryName = (TextView) view.findViewById(R.id.countryName);
            TextView countryCode = (TextView) view.findViewById(R.id.countryCode);

            countryName.setText(countryNameCode.getCountryName());
            // The STD code is shown with a leading plus, e.g. 91 becomes "+91".
            countryCode.setText("+" + countryNameCode.getCountryStdCode());
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

        return view;
    }

    public View getNormalViewLayout(int position, View convertView, ViewGroup parent) {
        // This layout fills the closed spinner, so only the country name is set here.
        View customView = inflater.inflate(R.layout.spinner_country_code, parent, false);

        CountryDetails countryNameCode = countryNameCodeArrayList.get(position);

        TextView textView = (TextView) customView.findViewById(R.id.txtCountryCode);
        textView.setText(countryNameCode.getCountryName());

        return customView;
    }

}
