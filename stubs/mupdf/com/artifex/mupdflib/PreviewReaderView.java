/*
 * Stand-in for the MuPDF viewer library's page reader view: shows the adapter's view of the
 * displayed page.
 */
package com.artifex.mupdflib;

import android.content.Context;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class PreviewReaderView extends FrameLayout {
	private Adapter adapter;
	private int current;

	public PreviewReaderView(Context context) {
		super(context);
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		setDisplayedViewIndex(current);
	}

	/** Shows the page at index i, or the last page where there are fewer. */
	public void setDisplayedViewIndex(int i) {
		current = i;
		removeAllViews();
		if (adapter != null && adapter.getCount() > 0)
			addView(adapter.getView(Math.min(i, adapter.getCount() - 1), null, this));
	}
}
