/*
 * Pairs a section title with a list of GroupListItems. The list is stored and returned by
 * reference, so callers share it, and it stays null until set.
 */
package com.app.selmeren.model;

import java.util.List;

public class TrendingSection {

    String sectionTitle;

    List<GroupListItems> groupListItemsList;

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public List<GroupListItems> getGroupListItemsList() {
        return groupListItemsList;
    }

    public void setGroupListItemsList(List<GroupListItems> groupListItemsList) {
        this.groupListItemsList = groupListItemsList;
    }
}
