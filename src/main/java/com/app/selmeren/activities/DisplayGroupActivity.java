/*
 * Hosts either ProfileFragment or GroupFragment in frame3, chosen by the "Key" string extra
 * ("profile" or "group"), under a toolbar whose back arrow acts like the system back key. With no
 * extras, or any other key, no fragment is added and frame3 shows only what the layout gives it.
 */
package com.app.selmeren.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.app.selmeren.R;
import com.app.selmeren.fragments.GroupFragment;
import com.app.selmeren.fragments.ProfileFragment;

public class DisplayGroupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_group);
        setToolBar();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {

                String key = bundle.getString("Key");
                switch (key) {
                    case "profile":
                        // Because this first replace is added to the back stack, one back press
                        // pops the fragment and leaves the empty frame; a second press closes the
                        // activity.
                        transaction.replace(R.id.frame3, new ProfileFragment());
                        transaction.addToBackStack(null);

                        // Commit the transaction
                        transaction.commit();
                        break;
                    case "group":
                        transaction.replace(R.id.frame3, new GroupFragment());
                        transaction.addToBackStack(null);

                        // Commit the transaction
                        transaction.commit();
                        break;
                }
        }
    }

    /**
     * The toolbar is styled here but never passed to setSupportActionBar, and no title is set on
     * it.
     */
    private void setToolBar() {
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        tb.setTitleTextColor(Color.WHITE);
        tb.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
