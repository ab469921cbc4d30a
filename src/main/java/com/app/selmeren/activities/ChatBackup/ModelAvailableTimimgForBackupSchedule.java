package com.app.selmeren.activities.ChatBackup;

/**
 * One choice of the backup schedule dialog: its label (for example "Daily") and whether it is the
 * selected one.
 */
public class ModelAvailableTimimgForBackupSchedule {
    private String timeSlot;
    private boolean isSelected;

    public String getTimeSlot() {
        return timeSlot;
    }

    public void setTimeSlot(String timeSlot) {
        this.timeSlot = timeSlot;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
