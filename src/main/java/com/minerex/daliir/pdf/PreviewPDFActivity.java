/*
 * Opens each PDF in the DaLiIR/report folder on external storage with MuPDF and stacks one
 * invisible preview view per file in a RelativeLayout. After about two seconds, it saves each view
 * as pdf_<i>.jpg in the storage root and then finishes itself. The index i follows the order of
 * previewReaderViews, which is the listFiles order minus skipped files, not the file names. The
 * MuPDF cores stay in cores until onDestroy frees them.
 */
package com.minerex.daliir.pdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.artifex.mupdflib.MuPDFCore;
import com.artifex.mupdflib.MuPDFPageAdapter;
import com.artifex.mupdflib.PreviewReaderView;
import com.minerex.daliir.beans.PdfFileItem;
import com.minerex.daliir.utils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;

public class PreviewPDFActivity extends Activity {
	/* The core rendering instance */
	private MuPDFCore core;
	private String mFileName;
	private ViewSwitcher mTopBarSwitcher;
	private ImageButton mSearchBack;
	private ImageButton mSearchFwd;
	private EditText mSearchText;
	private SeekBar mPageSlider;
	private TextView mPageNumberView;
	private TextView mFilenameView;
	private ImageButton mCancelButton;
	private AlertDialog.Builder mAlertBuilder;
	private boolean mTopBarIsSearch;
	private Handler mHandler;
	private boolean mButtonsVisible;
	private EditText mPasswordView;
	private View mButtonsView;
	private final int TAP_PAGE_MARGIN = 5;

	private static final int SEARCH_PROGRESS_DELAY = 200;
	
    private enum LinkState {DEFAULT, HIGHLIGHT, INHIBIT};
	private LinkState      mLinkState = LinkState.DEFAULT;
	
	/**
	 * Filled in onCreate in step with cores; a view's position here becomes the number in its
	 * saved jpg name.
	 */
	ArrayList<PreviewReaderView> previewReaderViews= new ArrayList<PreviewReaderView>();
	ArrayList<MuPDFCore> cores= new ArrayList<MuPDFCore>(); // one a file, freed at destroy
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created on the main thread, so the runnable the worker posts draws the views and runs
		// finish() there.
		mHandler = new Handler();
		
		RelativeLayout layout=new RelativeLayout(this);
		PreviewReaderView pdfReaderView;
		// Without mounted external storage or an existing report folder, the layout stays empty,
		// no jpg is written, and the activity still finishes after the delay.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{					
			String path = Environment.getExternalStorageDirectory() +File.separator
					+ "DaLiIR"+File.separator+"report";
			File file=new File(path);
			if(file.exists())
			{
				 File[] files=file.listFiles();
				 for(int i=0;files!=null && i<files.length;i++)
				 {
					if(!files[i].getAbsolutePath().endsWith("pdf")) continue; // the .dali thumbnails beside the reports are no PDFs
					PdfFileItem item= new PdfFileItem();
					item.setFilePath(files[i].getAbsolutePath());
					item.setLastModifyTime(files[i].lastModified());
					MuPDFCore core = null;
						try {
							core = new MuPDFCore(this, files[i].getAbsolutePath());
						} catch (Exception e) {
							e.printStackTrace();
							continue; // a file the renderer cannot open gets no preview
						}
					cores.add(core);
					
					pdfReaderView = new PreviewReaderView(this);
					pdfReaderView.setAdapter(new MuPDFPageAdapter(this, core));
					// Each view opens at its first page, so the image captured later shows page
					// one.
					pdfReaderView.setDisplayedViewIndex(0);					
					getWindowManager().getDefaultDisplay().getWidth();
					getWindowManager().getDefaultDisplay().getHeight();
					core.getPageSize(0);
					// INVISIBLE, unlike GONE, keeps the view measured and laid out while hiding it
					// from the screen; all views overlap at the layout's origin.
					pdfReaderView.setVisibility(View.INVISIBLE);

					layout.addView(pdfReaderView);
					previewReaderViews.add(pdfReaderView);
				 }
			}
		}	
		setContentView(layout);	
		
		// Renders each preview to a jpg after a delay, then closes the activity
		new Thread(){
			@Override
			public void run(){
				try{
				// The wait happens on a worker thread, so the UI thread stays free to lay out and
				// render pages before capture; an interruption only shortens it.
				Thread.sleep(2000);
				}catch(Exception e){
					
				}
				 mHandler.post(new Runnable() {					 
					  @Override
					  public void run() { 
						  // The views are drawn here, on the UI thread that lays them out.
						  String storageRoot = Environment.getExternalStorageDirectory().toString();
						  for(int i=0;i<previewReaderViews.size();i++){
							  Bitmap source=BitmapUtils.convertViewToBitmap(previewReaderViews.get(i));
							  BitmapUtils.saveMyBitmap(source, storageRoot +File.separator+"pdf_"+i+".jpg");
						  }
						  // Called only after every image is written; finishing leads to
						  // onDestroy, which frees the cores.
						  finish();
						  }
					  });
			}
		}.start();
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Frees each per-file core, then the single core field if it is set, before the superclass
	 * call.
	 */
	@Override
	public void onDestroy() {
		for (MuPDFCore c : cores)
			c.onDestroy();
		if (core != null)
			core.onDestroy();
		core = null;
		super.onDestroy();
	}

}
