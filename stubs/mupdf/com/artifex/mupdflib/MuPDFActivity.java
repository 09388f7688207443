/*
 * Stand-in for the MuPDF viewer library's document activity: opens the PDF it is given (the
 * intent's data path, or the extra PDFFilePath) and lists its name and pages.
 */
package com.artifex.mupdflib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class MuPDFActivity extends Activity {
	MuPDFCore core;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getData() != null ? getIntent().getData().getPath()
				: getIntent().getStringExtra("PDFFilePath");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView name = new TextView(this);
		layout.addView(name);
		try {
			core = new MuPDFCore(this, path);
			name.setText(core.getFileName());
			ListView pages = new ListView(this);
			pages.setAdapter(new MuPDFPageAdapter(this, core));
			layout.addView(pages);
		} catch (Exception e) {
			name.setText("Cannot open " + path);
		}
		setContentView(layout);
	}

	@Override
	protected void onDestroy() {
		if (core != null)
			core.onDestroy();
		super.onDestroy();
	}
}
