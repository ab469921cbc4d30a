/*
 * Shows a list of selectable "about" texts and keeps the chosen one marked both on screen and in
 * SharedPreferences. Each row shows its text, plus a check icon when is_already_checked is set.
 * Tapping a row shows a loader for one second and hands the text to ProfileAboutActivity when that
 * is the context. It then rewrites the stored "profile_about_list" JSON so only the tapped strId
 * is checked, refills the list and redraws all rows. The list passed to the constructor is cleared
 * and refilled in place, so the caller's list object changes too.
 */
package com.app.selmeren.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.activities.ProfileAboutActivity;
import com.app.selmeren.model.ProfileAbout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileAboutAdapter extends RecyclerView.Adapter<ProfileAboutAdapter.MyViewHolder> {

    int selectedPosition=-1;
    private Context context;
    private List<ProfileAbout> lstprofileAbout;
    private SharedPreferences userPreferences;



    public ProfileAboutAdapter(Context context, List<ProfileAbout> lstprofileAbout) {
        this.context = context;
        this.lstprofileAbout = lstprofileAbout;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.profile_about_recyclerview,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView")  int position) {

        // Assigned here because updateValuesInSharedPreference reads userPreferences and only runs
        // from a click on a bound row; the field is null until the first bind.
        userPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);

        ProfileAbout profileAbout = lstprofileAbout.get(position);

        // One ProgressDialog is created per bind and is reused only by that row's click handler.
        ProgressDialog progressDialog= new ProgressDialog(context);

         holder.tvAboutText.setText(profileAbout.getStrAbout());
         if(profileAbout.isIs_already_checked()==true){
             holder.ivSelect.setVisibility(View.VISIBLE);
         }
         else{
             holder.ivSelect.setVisibility(View.GONE);
         }

         holder.itemView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // position is the value from bind time; notifyDataSetChanged below rebinds every
                 // row, so each handler is refreshed after a tap.
                 selectedPosition=position;

                 //Please wait
                 progressDialog.setTitle("Please wait");
                 progressDialog.setMessage("Loading");
                 progressDialog.setCancelable(false);
                 progressDialog.show();

                 if (context instanceof ProfileAboutActivity) {
                     ((ProfileAboutActivity) context).setAbout(profileAbout.getStrAbout());
                 }

                 //Dismiss the loader after a second
                 Handler handler = new Handler();
                 handler.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         progressDialog.dismiss();
                     }
                 }, 1000);
                 //Mark the selected item in SharedPreferences
                 updateValuesInSharedPreference(profileAbout);

                 notifyDataSetChanged();

             }
         });
    }

    /**
     * Reads the stored JSON array, defaulting to "[]" when absent. It sets is_already_checked true
     * only on the object whose strId equals the tapped item's and false on all others, saves the
     * array with apply, and rebuilds the adapter list from the same objects. With stored ids a, b,
     * c and tapped id b, the flags become false, true, false. Any JSON error, such as a missing
     * key, is swallowed; if it happens inside the loop, neither the preference nor the list is
     * changed.
     */
    private void updateValuesInSharedPreference(ProfileAbout updatedAboutItem) {
        List<ProfileAbout> updatedList = new ArrayList<>();
        String savedListJson = userPreferences.getString("profile_about_list", "[]");

        try {
            // Convert existing JSON string to JSONArray
            JSONArray existingItems = new JSONArray(savedListJson);

            // Iterate through the existingItems JSONArray
            for (int i = 0; i < existingItems.length(); i++) {
                JSONObject jsonObject = existingItems.getJSONObject(i);

                String strId = jsonObject.getString("strId");
                String strAbout = jsonObject.getString("strAbout");
                boolean isAlreadyChecked = jsonObject.getBoolean("is_already_checked");
                boolean isFinalChecked = jsonObject.getBoolean("is_final_checked");


                if (strId.equals(updatedAboutItem.getStrId())) {
                    // If the strId matches the updatedAboutItem, set is_already_checked to true
                    jsonObject.put("is_already_checked", true);
                } else {
                    // If the strId doesn't match, set is_already_checked to false
                    jsonObject.put("is_already_checked", false);
                }
                // Read again after the put so the rebuilt ProfileAbout carries the new flag, not
                // the stored one.
                isAlreadyChecked = jsonObject.getBoolean("is_already_checked"); // Update after modification

                // Add the modified item to the updated list
                updatedList.add(new ProfileAbout(strId, strAbout, isAlreadyChecked, isFinalChecked));
            }

            // Now save the updated list back to SharedPreferences
            SharedPreferences.Editor editor = userPreferences.edit();
            // The modified JSONArray is saved, not updatedList, so keys other than the four read
            // above are kept.
            editor.putString("profile_about_list", existingItems.toString()); // Save as JSON
            editor.apply();

            // Refresh the adapter's list
            lstprofileAbout.clear();
            lstprofileAbout.addAll(updatedList);

        } catch (Exception e) {
        }
    }


    @Override
        public int getItemCount() {
            return lstprofileAbout.size();
        }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvAboutText;
        private ImageView ivSelect;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvAboutText=itemView.findViewById(R.id.tvAboutText);
            ivSelect=itemView.findViewById(R.id.ivSelect);
        }

    }
}
