/*
 * Stand-in for the MuPDF viewer library's page adapter: one item a page of a MuPDFCore, each
 * shown as a white page view holding the page's number, size and text.
 */
package com.artifex.mupdflib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class MuPDFPageAdapter extends BaseAdapter {
	private final Context context;
	private final MuPDFCore core;

	public MuPDFPageAdapter(Context context, MuPDFCore core) {
		this.context = context;
		this.core = core;
	}

	@Override
	public int getCount() {
		return core == null ? 0 : core.countPages();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView page = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		PointF size = core.getPageSize(position);
		page.setBackgroundColor(Color.WHITE);
		page.setTextColor(Color.BLACK);
		page.setText((position + 1) + " / " + getCount() + " (" + (int) size.x + " x " + (int) size.y + ")\n"
				+ core.getPageText(position));
		return page;
	}
}
