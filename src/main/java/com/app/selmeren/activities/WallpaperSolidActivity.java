/*
 * Loads a list of solid colors from the server and shows them in a vertical list. onCreate creates
 * an empty list and hands it to the adapter, then starts the request. The success callback fills
 * that same list in place and notifies the adapter. The request sends no payload and shows no
 * progress indicator.
 */
package com.app.selmeren.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.adapter.WallpaperAdapter;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.WallpaperModel;
import com.app.selmeren.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallpaperSolidActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView rvWallpaperSolidActivity;
    private WallpaperAdapter wallpaperAdapter;
    /**
     * Shared with wallpaperAdapter; items are added to this instance, so it must not be replaced
     * after the adapter is built.
     */
    private List<WallpaperModel> lstwallpaperModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_solid);
        rvWallpaperSolidActivity = findViewById(R.id.rvWallpaperSolidActivity);
        toolbar = findViewById(R.id.toolbar);
        rvWallpaperSolidActivity.setLayoutManager(new LinearLayoutManager(this));
        lstwallpaperModel = new ArrayList<>();
        // The adapter gets the still-empty list; rows appear only after the request fills it and
        // notifies.
        wallpaperAdapter = new WallpaperAdapter(this, lstwallpaperModel);
        rvWallpaperSolidActivity.setAdapter(wallpaperAdapter);
        setUpToolbar(toolbar);
        // Called after the adapter is attached so the callback always has a list and adapter to
        // fill.
        wallpaperSolidColor();
    }

    private void setUpToolbar(final Toolbar toolbar) {
        if (toolbar != null) {
            try {
                toolbar.setTitleTextColor(Color.WHITE);
                toolbar.setTitle("Solid color");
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

    private void wallpaperSolidColor() {
        String API_URL = Constants.WALLPAPER_SOLID_COLOR;
        // The request carries no data and runs with the progress flag off.
        WebServices.callPostAPI(this, API_URL, Encryption.getDataInKeyValuPair(null), false, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject object) {
                try {
                    // Items are added only when "status" equals the string "success"; any other
                    // status leaves the list empty without a message.
                    if (object.has("status") && object.get("status").equals("success")) {
                        if (object.has("data")) {
                            JSONArray jsonArray = object.getJSONArray("data");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String wallpaperName = jsonObject.getString("colorName");
                                    // Each item pairs "colorName" with "colorCode"; the code, not
                                    // an image address, goes into the model's second field.
                                    String wallpaperImgUrl = jsonObject.getString("colorCode");
                                    lstwallpaperModel.add(new WallpaperModel(wallpaperName, wallpaperImgUrl));
                                }
                                // One notify after the loop redraws all new rows at once; an empty
                                // array skips it.
                                wallpaperAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailResponseError(JSONObject object) {
                try {
                    String reason = object.getString("reason");
                    CommonUtils.showErrorAlertDialog(WallpaperSolidActivity.this, reason);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The "" prefix makes a null message print as "null" rather than throwing.
                    Toast.makeText(WallpaperSolidActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                volleyError.printStackTrace();
                Toast.makeText(WallpaperSolidActivity.this, "" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(final String msg) {
                // Network errors are shown in a dialog with the given message.
                CommonUtils.showErrorAlertDialog(WallpaperSolidActivity.this, msg);
            }
        });
    }
}
