/*
 * Shows each schedule choice as a radio row, taking the label from getTimeSlot and the check from
 * isSelected. The adapter holds no selection state of its own: a tap only forwards the row's
 * current position through ClickListner. The owner must update the models and notify the adapter
 * for the check to move.
 */
package com.app.selmeren.activities.ChatBackup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;

import java.util.List;

/**
 * Lists the backup schedule choices of ChatBackupPage's dialog as radio rows, the selected one
 * checked. A tap reports the row's position; the page marks the selection and refreshes the list.
 */
public class BAckupScheduleAdapter extends RecyclerView.Adapter<BAckupScheduleAdapter.ScheduleViewHolder> {

    private final Context context;
    /**
     * Kept by reference, so the caller's changes to these models show on the next bind; an empty
     * list shows no rows.
     */
    private final List<ModelAvailableTimimgForBackupSchedule> timingList;
    private final ClickListner clickListner;

    public BAckupScheduleAdapter(Context context, List<ModelAvailableTimimgForBackupSchedule> timingList, ClickListner clickListner) {
        this.context = context;
        this.timingList = timingList;
        this.clickListner = clickListner;
    }

    @NonNull
    @Override
    public ScheduleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_row_backup_schedule_timing, parent, false);
        return new ScheduleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ScheduleViewHolder holder, int position) {
        ModelAvailableTimimgForBackupSchedule timing = timingList.get(position);
        holder.radioBackupScheduleTiming.setText(timing.getTimeSlot());
        // Set on every bind because rows are recycled; otherwise a reused row could keep another
        // choice's check.
        holder.radioBackupScheduleTiming.setChecked(timing.isSelected());
        // The listener is replaced on each bind. The position is read at click time with
        // getAdapterPosition, because the bind-time position can go stale; it is NO_POSITION (-1)
        // while a row is being removed.
        holder.radioBackupScheduleTiming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListner.sendClickedPositon(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return timingList.size();
    }

    /**
     * Told which row was tapped.
     */
    public interface ClickListner {
        /**
         * Receives the adapter position of the tapped row.
         */
        void sendClickedPositon(int clickedPoisiton);
    }

    static class ScheduleViewHolder extends RecyclerView.ViewHolder {
        private final RadioButton radioBackupScheduleTiming;

        ScheduleViewHolder(View itemView) {
            super(itemView);
            radioBackupScheduleTiming = itemView.findViewById(R.id.radioBackupScheduleTiming);
        }
    }
}
