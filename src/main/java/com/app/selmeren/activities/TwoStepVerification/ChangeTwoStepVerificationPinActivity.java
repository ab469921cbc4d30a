/*
 * Hosts the screen for changing the two-step verification PIN: it inflates its layout, styles the
 * toolbar so its back arrow acts like the system back button, and puts
 * ChangEnterOldPinTwoStepFragment, built with this activity, into the frame container as the first
 * step.
 */
package com.app.selmeren.activities.TwoStepVerification;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.app.selmeren.R;
import com.app.selmeren.utils.CommonUtils;

public class ChangeTwoStepVerificationPinActivity extends AppCompatActivity {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_two_step_verification_pin);
        //regions widgets
        toolbar = findViewById(R.id.toolbar);
        //endregion widgets

        setUpToolbar(toolbar);

        //code display first fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment gets this activity through its constructor. replace leaves only this
        // fragment in the frame, and the transaction is not added to the back stack, so back from
        // this first step leaves the activity.
        Fragment fragment = new ChangEnterOldPinTwoStepFragment(this);
        transaction.replace(R.id.frameChangeTwoStepVerificationPinActivity, fragment);
        transaction.commit();
    }

    //region Set Up Toolbar
    private void setUpToolbar(Toolbar toolbar) {
        // A layout without a toolbar skips all styling. Any exception thrown while styling is
        // printed and passed to CommonUtils.setErrorMessage, so onCreate carries on.
        if (toolbar != null) {
            try {
                toolbar.setTitleTextColor(Color.WHITE);
                toolbar.setTitle("Two-step verification");
                toolbar.setBackgroundResource(R.color.colorPrimary);
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
                setSupportActionBar(toolbar);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
