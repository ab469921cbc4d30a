/*
 * Shows a screen that comes before the number change. It sets up a toolbar whose back arrow calls
 * onBackPressed and inflates the change-number menu. Either of the two "next" menu items opens
 * UpdateNumber. onResume reports the screen to analytics.
 */
package com.app.selmeren.activities.CHANGE_NUMBER;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.selmeren.R;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;

public class ChangeNumberInfo extends AppCompatActivity {

    private Context context;
    private Toolbar toolbar;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_number_info);
        // Setup errors are printed and passed to CommonUtils.setErrorMessage instead of crashing
        // the activity; setContentView stays outside the try, so a layout failure is not caught
        // here.
        try {
            context = this;
            // The tracker is stored for onResume, which the framework always runs after onCreate,
            // so mTracker is set by then unless this setup threw.
            mTracker = CommonUtils.obtainTrackerObject(context);
            toolbar = findViewById(R.id.toolbar);

            setUpToolbar(toolbar);
            initializeFindViews();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    private void initializeFindViews() {}

    private void setUpToolbar(Toolbar toolbar) {
        // If the layout has no toolbar view, setup is skipped and the activity gets no support
        // action bar.
        if (toolbar != null) {
            try {
                toolbar.setTitleTextColor(Color.WHITE);
                toolbar.setTitle("Change Number");
                toolbar.setBackgroundResource(R.color.colorPrimary);
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
                // Installing the toolbar as the support action bar is what makes the menu inflated
                // in onCreateOptionsMenu appear in it.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_change_number, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The icon item and the text item share one branch, so both lead to the same screen.
        switch (item.getItemId()) {
            case R.id.item_next_icon:
            case R.id.item_next_text:
                try {
                    Intent intent = new Intent(context, UpdateNumber.class);
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    CommonUtils.setErrorMessage(ex.toString());
                }
                break;
        }
        // True is returned for every item, including ids not matched above, so the superclass
        // handler never runs from here.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // Because context is this activity, the screen name reported is "ChangeNumberInfo"; it is
        // sent before super.onResume.
        CommonUtils.sendDataToAnalytics(mTracker,context.getClass().getSimpleName());
        super.onResume();
    }
}
