package com.app.selmeren.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.app.selmeren.R;

/**
 * A screen of its own, with a toolbar and back arrow, for one of the app's page fragments that
 * the home screen opens from its menus (the album list, the rewards program). The fragment is
 * told once that it is shown to the user, as the home screen's pager tells its pages, since some
 * load their data only then.
 */
public class FragmentHostActivity extends AppCompatActivity {

    private static final String EXTRA_FRAGMENT = "fragmentClass";
    private static final String EXTRA_TITLE = "title";

    private Fragment fragment;
    private boolean isShownToUser = false;

    /**
     * Opens a new screen showing a new instance of {@code fragmentClass} under {@code title}.
     */
    public static void start(Context context, Class<? extends Fragment> fragmentClass, String title) {
        context.startActivity(new Intent(context, FragmentHostActivity.class)
                .putExtra(EXTRA_FRAGMENT, fragmentClass.getName())
                .putExtra(EXTRA_TITLE, title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // After a recreation the fragment manager has put the fragment back itself.
        fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentHostContainer);
        if (fragment == null) {
            fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), getIntent().getStringExtra(EXTRA_FRAGMENT));
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentHostContainer, fragment).commitNow();
        }
    }

    /**
     * The fragment's views exist once the activity has started, so this is where it is told that
     * it is shown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!isShownToUser) {
            isShownToUser = true;
            fragment.setUserVisibleHint(true);
        }
    }
}
