/*
 * A selectable grid cell that inflates a layout holding a content container and a selection mark.
 * Its checked state lives in mChecked and is mirrored on the mark by setChecked, which toggle also
 * calls.
 */
package com.minerex.daliir.beans;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minerex.daliir.R;

public class PDFGridItem extends FrameLayout implements Checkable {
	private LinearLayout readerContainer = null;
	private ImageView mSelectView = null;
	private boolean mChecked;
	private Context mContext;

	public PDFGridItem(Context context) {
		this(context, null);
	}

	public PDFGridItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The other two constructors funnel here, so the layout is inflated once and both child views
	 * are looked up right after.
	 */
	public PDFGridItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.pdf_grid_item, this);
		readerContainer = (LinearLayout) findViewById(R.id.reader_container);
		mSelectView = (ImageView) findViewById(R.id.select);
	}

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;
		// GONE takes the mark out of layout, so an unchecked cell reserves no room for it.
		mSelectView.setVisibility(checked ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}
}
