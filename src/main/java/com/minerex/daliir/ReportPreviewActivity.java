/*
 * Builds the report list from the DaLiIR/report folder on shared storage, giving each entry a
 * downscaled thumbnail decoded from its companion picture, and shows it in a grid. Tapping an item
 * opens the PDF in MuPDFActivity. The right navigation button opens ReportOperateActivity, which
 * works on this same static list, and onResume refreshes the grid so changes made there appear on
 * return. The thumbnails are recycled in onDestroy.
 */
package com.minerex.daliir;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.artifex.mupdflib.MuPDFActivity;
import com.artifex.mupdflib.PreviewReaderView;
import com.minerex.daliir.beans.GridItem;
import com.minerex.daliir.beans.PdfFileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ReportPreviewActivity extends Activity {
    
    private ProgressDialog dialog;
    private GridView mGridView;
    private FrameLayout readerContainer;
    /**
     * Public and static so ReportOperateActivity can work on the same list; each run of onCreate
     * replaces it with a new list.
     */
    public static ArrayList<PdfFileItem> pdfFileItems;
    private GridAdapter mGridAdapter;
    private Handler mHandler;
    private ArrayList<PreviewReaderView> previewReaderViews = new ArrayList<PreviewReaderView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_preview);
        
        mHandler = new Handler();
        
        readerContainer = (FrameLayout) findViewById(R.id.reader_container);
        // Created before the storage check, so the list is never null. It is empty when storage is
        // unmounted or the folder is absent or cannot be listed.
        pdfFileItems = new ArrayList<PdfFileItem>();
        if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
	        File folder = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "DaLiIR" + File.separator + "report");
			if (folder.exists()) {
				File[] pdfArray = folder.listFiles();
				PdfFileItem pdfFileItem;
				BitmapFactory.Options option;
				int inSampleSize;
				// The null check covers a folder that cannot be listed; any name ending in "pdf"
				// is taken, with or without a dot.
				for (int i = 0; pdfArray != null && i < pdfArray.length; i++) {
					if (pdfArray[i].getAbsolutePath().endsWith("pdf")) {
						pdfFileItem = new PdfFileItem();
						pdfFileItem.setFilePath(pdfArray[i]
								.getAbsolutePath());
						// The companion picture path replaces every "pdf" in the path with "dali",
						// e.g. .../report/a.pdf gives .../report/a.dali.
						pdfFileItem.setPicPath(pdfArray[i].getAbsolutePath().replace("pdf", "dali"));
						pdfFileItem.setLastModifyTime(pdfArray[i].lastModified());
						
						option = new BitmapFactory.Options();
						// This first pass reads only the picture's size without allocating pixels.
						option.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(pdfFileItem.getPicPath(), option);
						// A 1000 px wide picture gives 10, so the thumbnail is about 100 px wide;
						// a width under 100, or a failed read, gives 0, which the decoder treats
						// as 1 (full size).
						inSampleSize = option.outWidth / 100;

						// Bitmap compression processing
						option = new BitmapFactory.Options();
						// If the picture is missing, decoding returns null and the item is still
						// added with no thumbnail.
						option.inSampleSize = inSampleSize;
						Bitmap bitmap = BitmapFactory.decodeFile(
								pdfFileItem.getPicPath(), option);
						pdfFileItem.setBitmap(bitmap);
						pdfFileItems.add(pdfFileItem);
					}
				}
			}
        }
        NavigationBar navBar = (NavigationBar) findViewById(R.id.navigationBar);
        navBar.getBtn_left().setOnClickListener(new OnClickListener(){
            public void onClick(View view){
                finish();
            }
        });
        navBar.getBtn_right().setOnClickListener(new OnClickListener(){
            public void onClick(View view){
                // The operate screen opens only when at least one report exists, so it never
                // starts with an empty list.
                if(pdfFileItems.size() != 0){
                    Intent intent = new Intent();
                    intent.setClass(ReportPreviewActivity.this, ReportOperateActivity.class);
                    startActivity(intent);
                }
            }
        });
        //sort pdf item
        Collections.sort(pdfFileItems);
    	mGridView = (GridView) findViewById(R.id.report_gridview);
    	mGridView.setOnItemClickListener(new ReportItemClickListener());
		
		mGridAdapter = new GridAdapter(this);
		mGridView.setAdapter(mGridAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the grid on return, since ReportOperateActivity may have re-sorted or removed
        // items in the shared list.
        mGridAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the thumbnails this list owns; recycled bitmaps must not be drawn again.
        for(int i = 0; i<pdfFileItems.size(); i++){
        	Bitmap thumbnail = pdfFileItems.get(i).getBitmap();
        	if(thumbnail != null){
        		thumbnail.recycle();
        	}
        }
    }
    
    private class ReportItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Guards against a position past the end of the list.
			if (position < pdfFileItems.size()) {
                PdfFileItem item = pdfFileItems.get(position);
                if(item != null){
                	String reportPath = item.getFilePath();
					if (reportPath != null && reportPath.length() != 0) {
						
						// The plain path goes both into the intent data as a parsed Uri and into
						// the "PDFFilePath" extra.
						Uri pdfUri = Uri.parse(item.getFilePath());

			            Intent intent = new Intent(ReportPreviewActivity.this,
			                    MuPDFActivity.class);
			            intent.setAction(Intent.ACTION_VIEW);
			            intent.setData(pdfUri);
			            intent.putExtra("PDFFilePath", item.getFilePath());
			            startActivity(intent);
			        }
                }
            }
		}
	}
    
    private class GridAdapter extends BaseAdapter {

		private Context mContext;
		public GridAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return pdfFileItems.size();
		}

		@Override
		public Object getItem(int position) {
			return pdfFileItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridItem gridItem;
			if (convertView == null) {
				gridItem = new GridItem(mContext);
				gridItem.setLayoutParams(new GridView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			} else {
				gridItem = (GridItem) convertView;
			}
			
			PdfFileItem item = (PdfFileItem)getItem(position);
			if(item != null){
				gridItem.setImgBitmap(item.getBitmap());
				String filePath = item.getFilePath();
				// Shows the name after the last separator, e.g. "/x/report/a.pdf" gives "a.pdf".
				String fileName = filePath.substring(filePath.lastIndexOf(File.separator)+1);
				gridItem.setText(fileName);
			}
			return gridItem;
		}

	}
}
