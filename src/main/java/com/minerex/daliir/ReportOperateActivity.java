/*
 * Lets the user select reports in a grid and then copy them to the camera folder, share them, or
 * delete them. pdfList is the same list object the preview screen filled, so sorting and deletions
 * made here show up there when it resumes. Taps update mSelectMap, keyed by grid position, and
 * checkCount, and together these decide whether the three action buttons are enabled. Each action
 * walks mSelectMap for true entries and maps each key back into pdfList, so positions must keep
 * matching pdfList's order until the selection is cleared. Save and delete first ask for
 * confirmation in a popup at the bottom of the screen.
 */
package com.minerex.daliir;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.minerex.daliir.beans.GridItem;
import com.minerex.daliir.beans.PdfFileItem;
import com.minerex.daliir.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ReportOperateActivity extends Activity {
	
	private ImageView sendImageView;
    private ImageView emailImageView;
    private ImageView deleteImageView;
    /**
     * Assigned from ReportPreviewActivity.pdfFileItems in onCreate, so both screens work on one
     * list object.
     */
    private ArrayList<PdfFileItem> pdfList;

    private GridView mGridView;
    private GridAdapter mGridAdapter;

	/**
	 * Number of entries currently true in mSelectMap; the action buttons are enabled only while it
	 * is above zero.
	 */
	private int checkCount = 0;
	/**
	 * Grid position to selected state. A position never tapped has no entry, and one tapped twice
	 * holds false, so every reader treats null and false alike.
	 */
	private Map<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_operate);
        
        getIntent();
        // The preview screen creates this list in its onCreate and opens this screen only when the
        // list is not empty.
        pdfList = ReportPreviewActivity.pdfFileItems;

        
        NavigationBar navBar = (NavigationBar) findViewById(R.id.navigationBar);
        navBar.getBtn_left().setOnClickListener(new OnClickListener(){
            public void onClick(View view){
                finish();
            }
        });
        
        mGridView = (GridView) findViewById(R.id.report_gridview);
        //sort pdf item
        Collections.sort(pdfList);
		mGridAdapter = new GridAdapter(this);
		mGridView.setAdapter(mGridAdapter);
		mGridView.setOnItemClickListener(new ReportItemClickListener());
		// Returning false leaves the long press unconsumed, so it has no effect of its own.
		mGridView.setOnItemLongClickListener(new OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return false;
			}
		});

        sendImageView = (ImageView) findViewById(R.id.send_imageview);
        emailImageView = (ImageView) findViewById(R.id.email_imageview);
        deleteImageView = (ImageView) findViewById(R.id.delete_imageview);
		
		// Nothing is selected yet. ReportItemClickListener enables these once checkCount goes above
		// zero.
		sendImageView.setEnabled(false);
		emailImageView.setEnabled(false);
		deleteImageView.setEnabled(false);
        
        sendImageView.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
            	// The popup is focusable (last constructor argument true) and is shown at the
            	// bottom of the container; confirm saves, cancel only dismisses.
            	View contentView = getLayoutInflater().inflate(R.layout.two_btn_popupwindow, null);
            	final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);  
            	popupWindow.showAtLocation((View) findViewById(R.id.picture_operate_container),Gravity.BOTTOM, 0, 0);
            	Button confirmBtn = (Button) contentView.findViewById(R.id.confirm_btn);
            	Button cancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);
            	confirmBtn.setText(getString(R.string.text_save_to_camera));
            	confirmBtn.setTextColor(Color.BLACK);
            	cancelBtn.setText(getString(R.string.text_cancel));
            	cancelBtn.setTextColor(Color.WHITE);
            	confirmBtn.setBackgroundColor(getResources().getColor(R.color.white));
            	cancelBtn.setBackgroundColor(getResources().getColor(R.color.black));
            	confirmBtn.setOnClickListener(new OnClickListener(){
            		@Override
            		public void onClick(View v) {
            			popupWindow.dismiss();
            			// Copies each selected report into DCIM/Camera on shared storage and asks
            			// the media scanner to index each copy.
            			Iterator<Entry<Integer, Boolean>> it = mSelectMap.entrySet().iterator();
                    	Boolean isSaveSuccessed = false;
            			// When shared storage is not mounted the whole block is skipped: nothing
            			// is copied and no toast is shown.
            			if (Environment.MEDIA_MOUNTED.equals(Environment
        						.getExternalStorageState())) {
        					
        					File targetPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera");
        					Log.e("DICI Path", targetPath.getAbsolutePath());
        					if (!targetPath.exists()) {
        						targetPath.mkdirs();
        					}
        					if (!targetPath.exists()) {
        						targetPath.mkdirs();
        					}
        				
        					// The loop stops at the first failed copy, so isSaveSuccessed ends
        					// true only when every copy attempted succeeded.
        					while(it.hasNext()){
                            	Map.Entry<Integer, Boolean> entry = it.next();
                            	if(entry.getValue() == true){
                            		PdfFileItem item = pdfList.get(entry.getKey());
                            		String pdfFilePath = item.getFilePath();
                            		// The name keeps its leading separator, e.g.
                            		// /sdcard/DaLiIR/report/a.pdf gives "/a.pdf".
                            		String fileName = pdfFilePath.substring(pdfFilePath.lastIndexOf(File.separator));
                            		isSaveSuccessed = FileUtils.copyFile(item.getFilePath(), targetPath.getAbsolutePath() + File.separator + fileName);
                            		// The scan request is issued whatever copyFile returned,
                            		// before the result is checked.
                            		MediaScannerConnection.scanFile(ReportOperateActivity.this, new String[] {targetPath.getAbsolutePath() + File.separator + fileName}, null, null);
                            		
                            		if(!isSaveSuccessed){
                            			break;
                            		}
                            	}
                            }
                    		
    	                    // On success the toast names the target folder; otherwise one generic
    	                    // failure message is shown.
    	                    if(isSaveSuccessed){
    	                    	Toast.makeText(ReportOperateActivity.this, ReportOperateActivity.this.getString(R.string.text_save_to)+targetPath.getAbsolutePath(), Toast.LENGTH_LONG).show();
    	                    }else{
    	                    	Toast.makeText(ReportOperateActivity.this, ReportOperateActivity.this.getString(R.string.text_save_to_camera_failed), Toast.LENGTH_LONG).show();
    	                    }
    	                }
        			}
            	});
            	cancelBtn.setOnClickListener(new OnClickListener(){
            		@Override
            		public void onClick(View v) {
            			popupWindow.dismiss();
            		}
            	});
            }
        });
        
        emailImageView.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
            	Iterator<Entry<Integer, Boolean>> it = mSelectMap.entrySet().iterator();
            	ArrayList<Uri> uriArray = new ArrayList<Uri>();
            	while(it.hasNext()){
                	Map.Entry<Integer, Boolean> entry = it.next();
                	if(entry.getValue() == true){
                		PdfFileItem item = pdfList.get(entry.getKey());
                		String pdfFilePath = item.getFilePath();
                        File pdfFile = new File(pdfFilePath);
                        uriArray.add(Uri.fromFile(pdfFile));
                	}
                }
            	// A single file goes out with ACTION_SEND and one EXTRA_STREAM Uri; two or more
            	// use ACTION_SEND_MULTIPLE with the whole list. The chooser lets the user pick the
            	// receiving app.
            	if(uriArray.size() == 1){
            		Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uriArray.get(0));
                    intent.setType("application/pdf");
                    startActivity(Intent.createChooser(intent, getString(R.string.text_choose_share_app)));
            	}else{
            		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArray);
                    intent.setType("application/pdf");
                    startActivity(Intent.createChooser(intent, getString(R.string.text_choose_share_app)));
            	}
            }
        });
        
        deleteImageView.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                View contentView = getLayoutInflater().inflate(R.layout.two_btn_popupwindow, null);
            	final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);  
            	popupWindow.showAtLocation((View) findViewById(R.id.picture_operate_container),Gravity.BOTTOM, 0, 0);
            	Button confirmBtn = (Button) contentView.findViewById(R.id.confirm_btn);
            	Button cancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);
            	confirmBtn.setOnClickListener(new OnClickListener(){
            		@Override
            		public void onClick(View v) {
            			popupWindow.dismiss();
            			// Deletes each selected PDF and its companion picture, stopping at the
            			// first PDF that cannot be deleted; only keys whose PDF was deleted are
            			// collected.
            			Iterator<Entry<Integer, Boolean>> it = mSelectMap.entrySet().iterator();
            			ArrayList<Integer> selectedIndex = new ArrayList<Integer>();
            			Boolean isDeleteSuccessed = false;
                    	while(it.hasNext()){
                        	Map.Entry<Integer, Boolean> entry = it.next();
                        	if(entry.getValue() == true){
                        		PdfFileItem item = pdfList.get(entry.getKey());
                        		String pdfFilePath = item.getFilePath();
                        		//Delete file
                        		isDeleteSuccessed = FileUtils.deleteFile(item.getFilePath());
                        		// Every "pdf" in the path becomes "dali", e.g. .../report/a.pdf
                        		// gives .../report/a.dali, the same mapping the preview screen
                        		// uses to load thumbnails. The result of deleting this picture is
                        		// not checked.
                        		File picFile = new File(pdfFilePath.replace("pdf", "dali"));
                        		if(picFile.exists()){
                        			picFile.delete();
                        		}
                        		
                        		if(isDeleteSuccessed){
                        			selectedIndex.add(entry.getKey());
                        		}else{
                        			break;
                        		}
                        	}
                        }
                        
                        // The list, selection and buttons are updated for the files deleted, also
                        // when a later delete failed; the toast tells whether every one succeeded.
                        if(!selectedIndex.isEmpty()){
                            // The whole selection is reset, including entries the loop never
                            // reached, because removing items shifts the positions the keys point
                            // to.
                            checkCount = 0;
                            mSelectMap.clear();
                            // Items are gathered first and removed with removeAll, since removing
                            // by index one at a time would shift the indexes still to come. Their
                            // thumbnails are recycled here because the preview screen's onDestroy
                            // recycles only those still in the list.
                            ArrayList<PdfFileItem> deleteItems = new ArrayList<PdfFileItem>();
                            for(int i = 0; i<selectedIndex.size(); i++){
                        		int index = selectedIndex.get(i);
                        		PdfFileItem item = pdfList.get(index);
                        		Bitmap thumbnail = item.getBitmap();
                        		if(thumbnail != null){
									thumbnail.recycle();
								}
                        		deleteItems.add(item);
                        	}
                            pdfList.removeAll(deleteItems);
                            // Re-sorted so positions match the preview screen's order again before
                            // the grid redraws.
                            Collections.sort(pdfList);
                            mGridAdapter.notifyDataSetChanged();
                            sendImageView.setEnabled(false);
                    		emailImageView.setEnabled(false);
                    		deleteImageView.setEnabled(false);
                            // isDeleteSuccessed holds the last delete result, which is false only
                            // when the loop stopped at a failure.
                            Toast.makeText(ReportOperateActivity.this, ReportOperateActivity.this.getString(isDeleteSuccessed ? R.string.text_delete_success : R.string.text_delete_failed), Toast.LENGTH_LONG).show();
                        }else{
                        	Toast.makeText(ReportOperateActivity.this, ReportOperateActivity.this.getString(R.string.text_delete_failed), Toast.LENGTH_LONG).show();
                        }
            		}
            	});
            	cancelBtn.setOnClickListener(new OnClickListener(){
            		@Override
            		public void onClick(View v) {
            			popupWindow.dismiss();
            		}
            	});
            }
        });
	}
	
	/**
	 * Presents pdfList in the grid; an item's id is its position.
	 */
	private class GridAdapter extends BaseAdapter {

		private Context mContext;
		public GridAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return pdfList.size();
		}

		@Override
		public Object getItem(int position) {
			return pdfList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridItem gridItem;
			// A recycled view is cast to GridItem because this adapter creates only GridItem
			// views.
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
				// Shows the name without its folder, e.g. "/x/report/a.pdf" gives "a.pdf".
				String fileName = filePath.substring(filePath.lastIndexOf(File.separator)+1);
				gridItem.setText(fileName);
			}
			
			// The check mark is restored from mSelectMap on every bind, so a recycled view does
			// not keep another position's mark.
			gridItem.setChecked((mSelectMap.get(position) == null)?false:mSelectMap.get(position));
			return gridItem;
		}

	}
	
	/**
	 * Toggles the tapped position in mSelectMap and checkCount, and enables the action buttons
	 * while anything is selected.
	 */
	private class ReportItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// No entry (first tap) selects, true deselects, false selects again. Only the tapped
			// view's select icon changes. Tapping A, then B, then A moves checkCount through 1, 2
			// and 1, so the buttons stay enabled.
			Boolean check = mSelectMap.get(position);
            if (check != null) {
                if (check){
                    mSelectMap.put(position, false);
                    checkCount--;
                    ((ImageView) view.findViewById(R.id.select)).setVisibility(View.INVISIBLE);
                }else {
                    mSelectMap.put(position, true);
                    checkCount++;
                    ((ImageView) view.findViewById(R.id.select)).setVisibility(View.VISIBLE);
                }
            } else {
                mSelectMap.put(position, true);
                checkCount++;
                ((ImageView) view.findViewById(R.id.select)).setVisibility(View.VISIBLE);
            }
            
            // All three buttons switch together, so they are never partly enabled.
            if(checkCount<=0){
            	sendImageView.setEnabled(false);
        		emailImageView.setEnabled(false);
        		deleteImageView.setEnabled(false);
            }else{
            	sendImageView.setEnabled(true);
        		emailImageView.setEnabled(true);
        		deleteImageView.setEnabled(true);
            }
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only SEND_EMAIL is handled: RESULT_OK shows the success toast, and any other result,
		// cancel included, shows the failure toast.
		if(requestCode == SEND_EMAIL){
			if(resultCode == RESULT_OK){
				Toast.makeText(this, getString(R.string.text_email_send_success), Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this, getString(R.string.text_email_send_failed), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Request code matched in onActivityResult.
	 */
	private static final int SEND_EMAIL = 1;
}
