/*
 * Edits the report header text, the footer text and an optional custom emblem picture, all stored
 * as preferences through ActivityUtil. onCreate loads the stored values into the views. Changes
 * stay in fields until the right navigation button writes all four keys and closes the screen; the
 * left button closes without saving. The emblem picture is picked in ChooseFileActivity, and its
 * result arrives in onActivityResult.
 */
package com.minerex.daliir;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minerex.daliir.utils.ActivityUtil;

public class ReportSettingActivity extends Activity {
	
	private EditText headerEditText;
	private EditText footerEditText;
	private ImageView useCustom;
	private ImageView emblemImageView;
	private LinearLayout browseButton;
	private Button saveButton;
	/**
	 * Kept while the custom emblem is switched off, so switching it back on shows the same picture
	 * again.
	 */
	private String customEmblemPath = null;
	
	/**
	 * Mirrors the toggle image; saved under "use_custom_emblem" when the save button is pressed.
	 */
	boolean useCustomFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_setting);
		
		NavigationBar navBar = (NavigationBar) findViewById(R.id.navigationBar);
		navBar.getBtn_left().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Nothing is stored until this button is pressed.
		saveButton = navBar.getBtn_right();
		saveButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				ActivityUtil.savePreference(ReportSettingActivity.this, "report_header_content", headerEditText.getText().toString());
				ActivityUtil.savePreference(ReportSettingActivity.this, "report_footer_content", footerEditText.getText().toString());
				ActivityUtil.savePreferenceBoolean(ReportSettingActivity.this, "use_custom_emblem", useCustomFlag);
				// Written regardless of the flag: the stored path, or the picture picked.
				ActivityUtil.savePreference(ReportSettingActivity.this, "custom_emblem_path", customEmblemPath);
				
				ReportSettingActivity.this.finish();
			}
			
		});

		headerEditText = (EditText) findViewById(R.id.header_edittext);
		footerEditText = (EditText) findViewById(R.id.footer_edittext);
		useCustom = (ImageView) findViewById(R.id.use_custom_emblem_togbtn);
		emblemImageView = (ImageView) findViewById(R.id.emblem_imageview);
		browseButton = (LinearLayout) findViewById(R.id.browse_btn);
		
		// An empty string is the default when a key has never been saved.
		String headerEdit = ActivityUtil.getPreference(this, "report_header_content", "");
		String footerEdit = ActivityUtil.getPreference(this, "report_footer_content", "");
		useCustomFlag = ActivityUtil.getPreferenceBoolean(this, "use_custom_emblem", false);
		
		headerEditText.setText(headerEdit);
		footerEditText.setText(footerEdit);
		if(useCustomFlag){
			useCustom.setImageResource(R.drawable.emblem_checkon);
		}else{
			useCustom.setImageResource(R.drawable.emblem_checkoff);
		}
		// The stored path is read even while the custom emblem is off; it is shown while it is on.
		customEmblemPath = ActivityUtil.getPreference(this, "custom_emblem_path", "");
		if(useCustomFlag){
			setEmblemImage(customEmblemPath);
		}
		
		useCustom.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Only the on-screen state changes here; the preference is written on save.
				useCustomFlag = !useCustomFlag;
				if(useCustomFlag){
					setEmblemImage(customEmblemPath);
					useCustom.setImageResource(R.drawable.emblem_checkon);
				}else{
					// Switching off brings back the built-in dali_emblem picture.
					emblemImageView.setImageResource(R.drawable.dali_emblem);
					useCustom.setImageResource(R.drawable.emblem_checkoff);
				}
			}
			
		});
		
		browseButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(useCustomFlag){//只有启用自定义按钮时才能点击浏览图片，否则不能点击
					Intent intent = new Intent();
					intent.setClass(ReportSettingActivity.this, ChooseFileActivity.class);
					intent.putExtra("FileType", "Picture");
					// The picked path comes back through onActivityResult with request code
					// GET_PICTURE.
					startActivityForResult(intent, GET_PICTURE);
				}
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a completed pick replaces the path; a cancelled pick keeps the previous one.
		if(requestCode == GET_PICTURE && resultCode == RESULT_OK){
			customEmblemPath = data.getStringExtra("FilePath");
			setEmblemImage(customEmblemPath);
		}
	}

	private static final int GET_PICTURE = 1;
	
	/**
	 * Decodes the picture scaled down to roughly 100 px wide and shows it; a null or empty path
	 * leaves the current image as it is.
	 */
	private void setEmblemImage(String filePath){
		if(filePath == null || filePath.length() == 0){
			return;
		}
		
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, option);
		// An 800 px wide picture gives 8; a width under 100, or a failed read, gives 0, which
		// decodes at full size.
		int inSampleSize = option.outWidth/100;
		option = new BitmapFactory.Options();
		option.inSampleSize = inSampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, option);
		emblemImageView.setImageBitmap(bitmap);
	}
}
