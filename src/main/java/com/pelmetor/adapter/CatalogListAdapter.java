/*
 * Expandable adapter for the question filter. Each group is one level of a CatalogModel, and its
 * children are that level's entries. A group row shows its title and the name of the entry chosen
 * in it. The chosen child is drawn in a different colour from the rest.
 */
package com.pelmetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pelmetor.model.CatalogModel;
import com.pelmetor.pelmetor.R;

/**
 * The question filter's four levels (grade, subject, chapter, knowledge point) as groups, their
 * entries as children; a group shows its chosen entry, and that entry is coloured.
 */
public class CatalogListAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final String[] mTitles;
    /**
     * Starts as an empty model so the list can draw before setCatalogModel is called.
     */
    private CatalogModel mModel = new CatalogModel();

    public CatalogListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The titles are indexed by group position, so the array must have at least as many
        // entries as the model has groups.
        mTitles = context.getResources().getStringArray(R.array.catalog_group_titles);
    }

    public void setCatalogModel(CatalogModel model) {
        mModel = model;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mModel.getGroupCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mModel.getGroup(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mModel.getGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mModel.getGroup(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // The ids are plain positions and change whenever the model does, so they are not reported
        // as stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : mInflater.inflate(R.layout.catalog_group_item, parent, false);
        ((TextView) v.findViewById(R.id.catalog_group_title)).setText(mTitles[groupPosition]);
        // A chosen position outside the group's entries, such as -1 for nothing chosen, shows "".
        int selected = mModel.getSelectedPos(groupPosition);
        ((TextView) v.findViewById(R.id.catalog_group_selected)).setText(
                selected >= 0 && selected < getChildrenCount(groupPosition)
                        ? mModel.getGroup(groupPosition).get(selected).name : "");
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        TextView v = (TextView) (convertView != null ? convertView
                : mInflater.inflate(R.layout.catalog_child_item, parent, false));
        v.setText(mModel.getGroup(groupPosition).get(childPosition).name);
        // A child is coloured txt_error_status only when its position equals the group's chosen
        // position; all others get txt_status.
        v.setTextColor(mContext.getResources().getColor(mModel.getSelectedPos(groupPosition) == childPosition
                ? R.color.txt_error_status : R.color.txt_status));
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver child clicks, which is how an entry gets chosen.
        return true;
    }
}
