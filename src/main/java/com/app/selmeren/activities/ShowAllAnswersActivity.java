/*
 * Lists one user's form answers, read from the static AllUserFormAdapter.singleUserFormResponse,
 * in a RecyclerView with a multi-view adapter. That static field must be set before this screen
 * opens. onCreate calls initViews, which sets up the toolbar and the list and then calls getValues
 * to attach the adapter. A screen view is sent to analytics on each resume.
 */
package com.app.selmeren.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.adapter.AllUserFormAdapter;
import com.app.selmeren.adapter.MultiviewAllAnswersAdapter;
import com.app.selmeren.model.QuestionFormat;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

    public class ShowAllAnswersActivity extends AppCompatActivity {
        private Context context;
        private Tracker mTracker;
        private RecyclerView recyclerAllAnswer;
        private Toolbar toolbar;
        private MultiviewAllAnswersAdapter adapter;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_show_all_answers);
            try {
                context = this;
                mTracker = CommonUtils.obtainTrackerObject(context);
                // A failure during setup, for example an unset singleUserFormResponse, is caught
                // here and reported through CommonUtils.setErrorMessage, leaving an empty list on
                // screen.
                initViews();
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }

        private void initViews() {
            toolbar = findViewById(R.id.toolbar);
            setUpToolbar(toolbar);
            context = this;

            recyclerAllAnswer = findViewById(R.id.recyclerAllAnswer);
            recyclerAllAnswer.setHasFixedSize(true);
            recyclerAllAnswer.setLayoutManager(new LinearLayoutManager(this));

            getValues();
        }

        private void setUpToolbar(Toolbar toolbar) {
            if (toolbar != null) {
                toolbar.setTitleTextColor(Color.WHITE);
                toolbar.setTitle(getString(R.string.view_all_form));
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
                // The toolbar is not installed as the support action bar here, so the back arrow
                // works through this listener on the view itself.
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }

        private void getValues() {
            // Reads shared static state instead of intent extras, so the answers shown are
            // whatever response was stored there last.
            List<QuestionFormat> allAnswersCollection = AllUserFormAdapter.singleUserFormResponse.getResponseJson();
            adapter = new MultiviewAllAnswersAdapter(this,allAnswersCollection);
            recyclerAllAnswer.setAdapter(adapter);
        }

        @Override
        protected void onResume() {
            // Sends the screen name to analytics on every resume, before the superclass call.
            CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
            super.onResume();
        }
    }
