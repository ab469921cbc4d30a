/*
 * Feeds an ExpandableListView from a header list and a map from each header to its child list.
 * Group positions index listDataHeader, and child lookups go through the map keyed by that header
 * object. Each row shows the item's menuName and a drawable found at runtime from its imagePath
 * string. Group rows also show an up or down indicator, but only when the model's hasChildren flag
 * is set. Views are inflated once and then reused through convertView, so every bind resets each
 * field it sets.
 */
package com.app.selmeren.activities.MI;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.selmeren.R;
import com.app.selmeren.model.DrawerListViewMenuModel;

import java.util.HashMap;
import java.util.List;

public class ExpandableDrawerMenuAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate row layouts and to resolve drawable names against the app's package.
     */
    private Context context;
    /**
     * Position n in this list is group n. Its element is also the key into listDataChild.
     */
    private List<DrawerListViewMenuModel> listDataHeader;
    /**
     * Looked up with HashMap.get using the header object from listDataHeader, so each key must
     * match that object under its equals and hashCode. A null value means the group has no
     * children.
     */
    private HashMap<DrawerListViewMenuModel, List<DrawerListViewMenuModel>> listDataChild;


    /**
     * The list and map are stored as given, not copied, so later changes by the caller are seen by
     * the adapter's next calls.
     */
    public ExpandableDrawerMenuAdapter(Context context, List<DrawerListViewMenuModel> listDataHeader,
                                       HashMap<DrawerListViewMenuModel, List<DrawerListViewMenuModel>> listChildData) {

        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listChildData;
    }

    /**
     * Get images resource Id from imageName dynamically.
     *
     * @param context              - Activity Context.
     * @param imagePath            - Image name to load
     * @param imageDirectoryPath   - Directory images path
     * @param contextResourcesPath - Package name of the resources
     * @return - Resource id of the image
     */
    public static int getResourseId(Context context, String imagePath, String imageDirectoryPath, String contextResourcesPath) throws RuntimeException {
        // getIdentifier returns 0 when no resource has that name, rather than throwing. Any
        // exception that does occur is rethrown wrapped in a RuntimeException.
        try {
            return context.getResources().getIdentifier(imagePath, imageDirectoryPath, contextResourcesPath);
        } catch (Exception e) {
            throw new RuntimeException("Error getting Resource ID.", e);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true makes every child clickable, which the list view needs before it will
        // deliver child clicks to an OnChildClickListener.
        return true;
    }

    @Override
    public DrawerListViewMenuModel getChild(int groupPosition, int childPosititon) {
        // This only works for groups whose map entry is a non-null list. The list view calls it
        // only for positions below getChildrenCount, which is 0 for such groups.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition)).get(childPosititon);

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions. They are not kept across data changes, which matches
        // hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // The child is fetched here for its text and fetched again below for its image path.
        final String childText = getChild(groupPosition, childPosition).menuName;

        // A view is inflated only when no recycled view is passed in. Otherwise the recycled one
        // is rebound.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_child_drawer_title, null);
        }

        ImageView groupChildIcon = (ImageView) convertView.findViewById(R.id.childIcon);
        // The imagePath string is resolved as a "drawable" in this app's own package. For example,
        // "mi_icon_show_profile" resolves to that drawable's id.
        groupChildIcon.setImageResource(getResourseId(context,getChild(groupPosition, childPosition).imagePath,
                "drawable", context.getPackageName()));

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.lblListItem);

        txtListChild.setText(childText);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // HashMap.get also returns null for a header that was never added, so both a missing key
        // and a null value give 0.
        if (listDataChild.get(listDataHeader.get(groupPosition)) == null)
            return 0;
        else
            return this.listDataChild.get(this.listDataHeader.get(groupPosition)).size();
    }

    @Override
    public DrawerListViewMenuModel getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final String headerTitle = getGroup(groupPosition).menuName;

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group_drawer_header, null);
        }


        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        // The bold typeface is set on every bind because a recycled view may come from any group.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        ImageView ivGroupLogo = (ImageView) convertView.findViewById(R.id.imgGroupTitleLogo);
        ivGroupLogo.setImageResource(getResourseId(context, getGroup(groupPosition).imagePath, "drawable",
                context.getPackageName()));

        ImageView indicatorStatus = (ImageView) convertView.findViewById(R.id.ivGroupIndicator);
        // Visibility is set in both branches because a recycled view may carry the previous
        // group's state.
        if (getGroup(groupPosition).hasChildren) {
            indicatorStatus.setVisibility(View.VISIBLE);
        } else {
            indicatorStatus.setVisibility(View.GONE);
        }

        // The icon follows the expansion state the list view passes in, so it flips each time the
        // group is toggled and rebound.
        if (isExpanded) {
            indicatorStatus.setImageResource(R.drawable.icon_up_group_indicator);
        } else {
            indicatorStatus.setImageResource(R.drawable.icon_down_group_indicator);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False tells the list view not to rely on ids staying tied to the same items when the
        // data changes.
        return false;
    }
}
