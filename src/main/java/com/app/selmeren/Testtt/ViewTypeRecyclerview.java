/*
 * Loads a list of typed entries, each holding a type and a url, from a fixed endpoint and shows
 * them through ViewTypeRecyclerviewAdapter. onCreate sets up the RecyclerView over an empty list
 * shared with the adapter and fires one request. The success callback appends every entry and
 * refreshes the adapter, while the error callbacks show a dialog or a toast. No paging or retry is
 * done.
 */
package com.app.selmeren.Testtt;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewTypeRecyclerview extends AppCompatActivity {

    private RecyclerView recyclerView;
    private List<ViewTypeRecyclerviewModel> lstviewTypeRecyclerviewModels;
    private ViewTypeRecyclerviewAdapter viewTypeRecyclerviewAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_type_recyclerview);

        recyclerView = (RecyclerView) findViewById(R.id.rvViewType);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        lstviewTypeRecyclerviewModels = new ArrayList<>();
        // The adapter holds this very list, so the success callback only has to append to it and
        // notify.
        viewTypeRecyclerviewAdapter = new ViewTypeRecyclerviewAdapter(this,lstviewTypeRecyclerviewModels);
        recyclerView.setAdapter(viewTypeRecyclerviewAdapter);

        getLBImage();
    }

    private void getLBImage() {
        String strUrl = "https://test.app.example/snais/devuser";
        // The request body comes from getDataInKeyValuPair given null. The fourth argument is a
        // fixed false, unlike Pagination, which passes the negated isPaginationInProgress.
        WebServices.callPostAPI(ViewTypeRecyclerview.this, strUrl, Encryption.getDataInKeyValuPair(null), false, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject objJSONObject) {
                try {

                    if (objJSONObject.has("status") && objJSONObject.get("status").equals("success")) {
                        // Entries are read from the devuser key. getJSONArray throws if that key
                        // is missing or is not an array, and the empty catch below swallows this
                        // without any message.
                        JSONArray jsonArrayData = objJSONObject.getJSONArray("devuser");

                        for (int iIndex = 0 ; iIndex<jsonArrayData.length() ;iIndex++)
                        {
                            JSONObject jsonObject = jsonArrayData.getJSONObject(iIndex);

                            // A missing type or url also throws here and stops the loop. Entries
                            // already added stay in the list, but the adapter is not notified.
                            String type = jsonObject.getString("type");
                            String url = jsonObject.getString("url");

                            lstviewTypeRecyclerviewModels.add(new ViewTypeRecyclerviewModel(type,url));
                        }
                        viewTypeRecyclerviewAdapter.notifyDataSetChanged();

                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailResponseError(JSONObject objJSONObject) {
                try {
                    CommonUtils.showErrorAlertDialog(ViewTypeRecyclerview.this, objJSONObject.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                    // The empty-string prefix turns a null message into the text "null", so null
                    // is never passed to makeText.
                    Toast.makeText(ViewTypeRecyclerview.this, ""+e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
                // The error is logged and then shown as a short toast, with no retry.
                Toast.makeText(ViewTypeRecyclerview.this, ""+error.getMessage(),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(String strDataAsString) {
                CommonUtils.showErrorAlertDialog(ViewTypeRecyclerview.this, strDataAsString);

            }
        });
    }
}
