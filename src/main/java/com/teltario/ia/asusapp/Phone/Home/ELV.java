/*
 * Draws the drawer's expandable list, styling each row as a plain TextView from its map. Group
 * rows come from group, and the children of group i come from child at index i. setNewView swaps
 * both lists together and redraws. getGroupView and getChildView both go through row and differ
 * only in left indent: 16dp for groups, 40dp for children.
 */
package com.teltario.ia.asusapp.Phone.Home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the old navigation drawer. Each row is a map: "name" is its text, "istitle" "1" marks a
 * section header (not selectable), "isSelect" "1" the highlighted row. child holds one list of
 * such rows per group row.
 */
public class ELV extends BaseExpandableListAdapter {
	private final Context context;
	private ArrayList<HashMap<String, String>> group;
	/**
	 * Indexed in step with group. It may be shorter than group; a group with no matching entry
	 * counts as having no children.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> child;

	public ELV(Context context, ArrayList<HashMap<String, String>> group, ArrayList<ArrayList<HashMap<String, String>>> child) {
		this.context = context;
		this.group = group;
		this.child = child;
	}

	/** Takes the rebuilt lists (after a login or logout) and redraws. */
	public void setNewView(ArrayList<HashMap<String, String>> group, ArrayList<ArrayList<HashMap<String, String>>> child) {
		// The new group and child lists must keep the same index pairing as the old ones, since
		// both are read by position.
		this.group = group;
		this.child = child;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// This guard lets child be shorter than group. For example, with 3 groups and 2 child
		// lists, group 2 reports 0 children instead of throwing IndexOutOfBoundsException.
		return groupPosition < child.size() ? child.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions. Because hasStableIds returns false, the list does not rely on
		// them across data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Only the child's position is used, so child ids repeat across groups.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return row(group.get(groupPosition), 16, convertView);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return row(child.get(groupPosition).get(childPosition), 40, convertView);
	}

	private View row(HashMap<String, String> item, int indentDp, View convertView) {
		// A recycled view is reused only when it is a TextView; anything else is replaced by a new
		// TextView.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// Converts dp to pixels. At density 2.0, the child indent of 40dp becomes 80px and the
		// 12dp vertical padding becomes 24px; the int cast truncates fractions.
		float d = context.getResources().getDisplayMetrics().density;
		boolean title = "1".equals(item.get("istitle"));
		tv.setPadding((int) (indentDp * d), (int) (12 * d), (int) (16 * d), (int) (12 * d));
		tv.setText(item.get("name"));
		// Typeface, colour and background are set on every call, because a recycled view may still
		// carry a title row's bold grey style.
		tv.setTypeface(null, title ? Typeface.BOLD : Typeface.NORMAL);
		tv.setTextColor(title ? Color.DKGRAY : Color.BLACK);
		// The title check comes first. A row with both istitle "1" and isSelect "1" gets the light
		// grey title background, not the blue highlight.
		tv.setBackgroundColor(title ? Color.LTGRAY : "1".equals(item.get("isSelect")) ? Color.rgb(0xB3, 0xD4, 0xFC) : Color.WHITE);
		return tv;
	}
}
