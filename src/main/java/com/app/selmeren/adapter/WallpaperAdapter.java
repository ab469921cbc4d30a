/*
 * Shows solid-colour wallpaper swatches, each painted from its model's hex colour. Tapping a
 * swatch asks for confirmation, naming the colour. On yes, the hex string is saved under
 * "pref_wall_papaer_hex_color" in the "user_details" preferences and the host activity is closed;
 * on no, the dialog is dismissed.
 */
package com.app.selmeren.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.activities.WallpaperSolidActivity;
import com.app.selmeren.model.WallpaperModel;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;

import java.util.List;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.MyViewHolder> {

    private Context context;
    /**
     * Kept by reference; getItemCount and binding read it directly.
     */
    private List<WallpaperModel> lstwallpaperModel;
    private SharedPreferences sharedPreferences;

    public WallpaperAdapter(Context context , List<WallpaperModel> lstwallpaperModel){
        this.context = context;
        this.lstwallpaperModel = lstwallpaperModel;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.recyclerview_wallpaper,parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        final WallpaperModel wallpaperModel = lstwallpaperModel.get(position);

        // Preferences are fetched on every bind. The click listener reads this field later, after
        // at least one bind has set it.
        sharedPreferences=  context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        // The hex string must be in a form Color.parseColor accepts, such as "#RRGGBB". Otherwise
        // it throws, and since this call is outside any catch, the bind stops.
        holder.linColor.setBackgroundColor(Color.parseColor(wallpaperModel.getStrHexColor()));
        holder.linColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strColorName = wallpaperModel.getStrColorName();
                final String strHexCode =  wallpaperModel.getStrHexColor();
                // The prompt appends the colour name and the literal " wallpaper?" to the
                // localised question.
                AlertDialogUtils.showAlertDialogWithTwoButtons(context,
                        context.getString(R.string.do_you_want_to_set_wallpaper)+
                                " "+strColorName+" wallpaper?",
                        context.getString(R.string.yes), context.getString(R.string.cancel_no),
                        new AlertDialogUtils.Listener() {
                            @Override
                            public void onPositiveButtonClick(DialogInterface dialog) {
                                try {
                                    // apply makes the value readable in memory at once and writes
                                    // to disk in the background. The cast that follows requires
                                    // the adapter to be built with a WallpaperSolidActivity as its
                                    // context; any other context throws, and the error is reported
                                    // through CommonUtils.setErrorMessage.
                                    SharedPreferences.Editor editor=sharedPreferences.edit();
                                    editor.putString("pref_wall_papaer_hex_color", strHexCode);
                                    editor.apply();

                                    ((WallpaperSolidActivity)(context)).finish();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    CommonUtils.setErrorMessage(e.toString());
                                }
                            }

                            @Override
                            public void onNegativeButtonClick(DialogInterface dialog) {

                                dialog.dismiss();
                            }
                        });
            }
        });

    }

    @Override
    public int getItemCount() {
        return lstwallpaperModel.size();
    }

    public class MyViewHolder extends  RecyclerView.ViewHolder{

        private LinearLayout linColor;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            linColor = itemView.findViewById(R.id.linColor);

        }
    }
}
