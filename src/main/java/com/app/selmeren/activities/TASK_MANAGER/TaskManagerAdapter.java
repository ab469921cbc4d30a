/*
 * Supplies the pager's fragments by position: 0 is MyTaskFragment, 1 is PendingTaskFragment and 2
 * is AllTaskFragment. getCount returns the tab count given to the constructor. Because
 * FragmentPagerAdapter keeps the fragments it has created in the FragmentManager, getItem only
 * runs for positions whose fragment doesn't exist yet.
 */
package com.app.selmeren.activities.TASK_MANAGER;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TaskManagerAdapter extends FragmentPagerAdapter {

    private Context mContext;
    /**
     * TaskManagerAllActivity passes 3, which matches the three positions getItem handles.
     */
    int totalTabs;

    public TaskManagerAdapter(Context context, FragmentManager fm, int totalTabs) {
        super(fm);
        mContext = context;
        this.totalTabs = totalTabs;
    }

    // This determines the fragment for each tab
    @Override
    @NonNull
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new MyTaskFragment();
            case 1:
                return new PendingTaskFragment();
            case 2:
                return new AllTaskFragment();
            default:
                return null;
        }
    }

    // This determines the number of tabs
    @Override
    public int getCount() {
        return totalTabs;
    }
}
