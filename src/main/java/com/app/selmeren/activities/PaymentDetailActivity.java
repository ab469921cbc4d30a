/*
 * Shows what a "feature in top" purchase costs, with the rank and the price picked by the
 * transactionType Intent extra. The user id from the "user_details" preferences and the groupID
 * extra are read into fields. Only the three text views are filled, and the pay button's click
 * handler is empty.
 */
package com.app.selmeren.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.selmeren.R;

public class PaymentDetailActivity extends AppCompatActivity {
SharedPreferences userPreferences;
long myUserId , groupID;
private int transactionType;
private String amount;
private Context context;
Button button ;
TextView feature_in, amt , date,Text1,Text2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_top);
        context = this;
        userPreferences = getSharedPreferences("user_details", AppCompatActivity.MODE_PRIVATE);
        myUserId = userPreferences.getLong("pref_user_id", -1);
        groupID = getIntent().getLongExtra("groupID", 0L);
        transactionType = getIntent().getIntExtra("transactionType", 0);
        initializeViews();
        String days = "";
        // Type 1 gives top 10 for 250, type 2 gives top 20 for 150, and type 3 gives top 50 for
        // 100. Any other value, including the default 0, leaves days empty and amount null, so the
        // labels read "Feature in top " and "null Rupees".
        if (transactionType == 1) {
            days = "10";
            amount="250";
        }
        if (transactionType == 2) {
            days = "20";
            amount="150";
        }
        if (transactionType == 3) {
            days = "50";
            amount="100";
        }
        feature_in.setText("Feature in top "+days);
        amt.setText(amount+" Rupees");
        date.setText("Date");
        button = (Button) findViewById(R.id.PayButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }
    private void initializeViews() {
        feature_in =  findViewById(R.id.feature_in);
        amt =  findViewById(R.id.amt);
        date =  findViewById(R.id.date);
    }



}
