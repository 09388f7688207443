/*
 * Shows TemperatureInfoBean entries as an expandable list: each bean is one group, labelled by its
 * group text, and its child strings are the rows beneath it. Group and child rows both inflate
 * list_header and write into list_header_title. At most one group is highlighted, tracked by
 * selectedIndex. Callers fill the list with addGroup and empty it with clearData. Neither call
 * refreshes the view, so changes appear only after notifyDataSetChanged runs, which setSelectGroup
 * does.
 */
package com.minerex.daliir;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.minerex.daliir.beans.TemperatureInfoBean;

import java.util.ArrayList;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * -1 matches no group position, so nothing is highlighted until setSelectGroup is called.
	 */
	private int selectedIndex = -1;
	private Context context;
	private ArrayList<TemperatureInfoBean> temperatureInfoList;

	public ExpandableListAdapter(Context context) {
		this.context = context;
		temperatureInfoList = new ArrayList<TemperatureInfoBean>();
	}

	public void addGroup(TemperatureInfoBean temperatureInfoBean) {
		temperatureInfoList.add(temperatureInfoBean);
	}

	public void clearData() {
		if (temperatureInfoList != null) {
			temperatureInfoList.clear();
		}
	}

	/**
	 * Storing the index alone would not repaint; notifyDataSetChanged reruns getGroupView so the
	 * highlight moves. Passing -1 clears it.
	 */
	public void setSelectGroup(int index) {
		selectedIndex = index;
		notifyDataSetChanged();
	}

	public Object getChild(int groupPosition, int childPosition) {

		if (temperatureInfoList != null) {
			// An out-of-range group or child position throws from ArrayList.get rather than
			// returning null.
			return temperatureInfoList.get(groupPosition).getChildStrings().get(
					childPosition);
		}
		return null;
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions; because hasStableIds returns false, the list does not rely on
		// them surviving data changes.
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v;
		// Recycled rows skip inflation; a fresh row is inflated without a parent.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			v = inflater.inflate(R.layout.list_header, null);
		} else {
			v = convertView;
		}
		TextView text = (TextView) v.findViewById(R.id.list_header_title);
		// The row text is the child object's toString, which for the child strings is the string
		// itself.
		text.setText(getChild(groupPosition, childPosition).toString());
		return v;
	}

	public int getChildrenCount(int groupPosition) {
		return temperatureInfoList.get(groupPosition).getChildStrings().size();
	}

	public Object getGroup(int groupPosition) {
		return temperatureInfoList.get(groupPosition);
	}

	public int getGroupCount() {
		return temperatureInfoList.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		View v;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			v = inflater.inflate(R.layout.list_header, null);
		} else {
			v = convertView;
		}
		TextView text = (TextView) v.findViewById(R.id.list_header_title);
		text.setText(((TemperatureInfoBean) getGroup(groupPosition))
				.getGroupText());
		if (groupPosition == selectedIndex) {
			text.setBackgroundColor(Color.YELLOW);
			text.setTextColor(Color.BLACK);
		} else {
			text.setBackgroundColor(Color.TRANSPARENT);
			text.setTextColor(Color.WHITE);
		}
		return v;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
