/*
 * Settings screen: it loads the temperature and distance unit indexes from preferences and shows
 * their labels, and each tap on a label cycles to the next unit and saves it at once. Other
 * entries open the About and report settings screens. Delete-all asks for confirmation in a bottom
 * popup, then deleteAllFile builds a catalogue of the edit folders and empties the original, edit,
 * data and ccd folders under DaLiIR on external storage. It reports success only when all four
 * deletions return true.
 */
package com.minerex.daliir;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.minerex.daliir.beans.PictureCatalogueBean;
import com.minerex.daliir.utils.ActivityUtil;
import com.minerex.daliir.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class SettingActivity extends Activity {

	private Button backButton;
	private TextView aboutTextView;
	private TextView temperatureTextView;
	/**
	 * 0, 1 and 2 select the centigrade, fahrenheit and kelvin labels; stored under
	 * "temperature_unit_index".
	 */
	private int temperatureUnitIndex = 0;
	private TextView distanceTextView;
	/**
	 * 0 selects the meter label and 1 the foot label; stored under "distance_unit_index".
	 */
	private int distanceUnitIndex = 0;
	private TextView reportTextView;
	private Button deleteAllButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		init();
	}

	private void init() {
		// Both indexes default to 0 before anything is saved.
		temperatureUnitIndex = ActivityUtil.getPreferenceInt(SettingActivity.this, "temperature_unit_index", 0);
		distanceUnitIndex = ActivityUtil.getPreferenceInt(SettingActivity.this, "distance_unit_index", 0);
		initViews();
	}

	private void initViews() {
		backButton = ((NavigationBar)findViewById(R.id.navigationBar)).getBtn_left();
		aboutTextView = (TextView) findViewById(R.id.about_textview);
		temperatureTextView = (TextView) findViewById(R.id.temperature_textView);
		distanceTextView = (TextView) findViewById(R.id.distance_textView);
		reportTextView = (TextView) findViewById(R.id.report_textView);
		deleteAllButton = (Button) findViewById(R.id.delete_all_picture);
		// A stored index outside 0–2 sets no text, leaving the layout's own text.
		if (temperatureUnitIndex == 0) {
			temperatureTextView.setText(getString(R.string.text_centigrade));
		}else if (temperatureUnitIndex == 1) {
			temperatureTextView.setText(getString(R.string.text_fahrenheit));
		}else if (temperatureUnitIndex == 2) {
			temperatureTextView.setText(getString(R.string.text_kelvin));
		}
		temperatureTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTempUnit();
			}
		});
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});
		aboutTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});
		if (distanceUnitIndex == 0) {
			distanceTextView.setText(getString(R.string.text_meter));
		}else if (distanceUnitIndex ==1){
			distanceTextView.setText(getString(R.string.text_foot));
		}
		distanceTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switchDistanceUnit();
			}
		});
		reportTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, ReportSettingActivity.class);
				startActivity(intent);
			}
		});
		deleteAllButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteAllPopupWindow();
			}
		});
	}

	private void switchTempUnit() {
		// Cycles 0 → 1 → 2 → 0: from 2 the increment gives 3, which wraps to 0.
		temperatureUnitIndex++;
		if (temperatureUnitIndex > 2) {
			temperatureUnitIndex = 0;
		}
		if (temperatureUnitIndex == 0) {
			temperatureTextView.setText(getString(R.string.text_centigrade));
		}else if (temperatureUnitIndex == 1) {
			temperatureTextView.setText(getString(R.string.text_fahrenheit));
		}else if (temperatureUnitIndex == 2) {
			temperatureTextView.setText(getString(R.string.text_kelvin));
		}
		// Saved on every tap, so init reads the latest choice the next time this screen opens.
		ActivityUtil.savePreferenceInt(SettingActivity.this, "temperature_unit_index", temperatureUnitIndex);
	}
	private void switchDistanceUnit() {
		// With two units this toggles: 1 becomes 2, which wraps to 0.
		distanceUnitIndex++;
		if (distanceUnitIndex > 1) {
			distanceUnitIndex = 0;
		}
		if (distanceUnitIndex == 0) {
			distanceTextView.setText(getString(R.string.text_meter));
		}else if (distanceUnitIndex ==1){
			distanceTextView.setText(getString(R.string.text_foot));
		}
		ActivityUtil.savePreferenceInt(SettingActivity.this, "distance_unit_index", distanceUnitIndex);
	}
	private void showDeleteAllPopupWindow(){
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.two_btn_popupwindow, null);
		// Focusable, so the popup takes key input while it asks for confirmation.
		final PopupWindow popupWindow = new PopupWindow(view,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.showAtLocation((View) findViewById(R.id.delete_all_picture_parent), Gravity.BOTTOM, 0, 0);
		Button confirmButton = (Button) view.findViewById(R.id.confirm_btn);
		Button cancelButton = (Button) view.findViewById(R.id.cancel_btn);
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
				// Deletion runs on the UI thread, so the screen waits until every folder has been
				// processed.
				deleteAllFile();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
	}

	private void deleteAllFile() {
		String externalStorageStateString = Environment.getExternalStorageState();
		ArrayList<PictureCatalogueBean> list = new ArrayList<PictureCatalogueBean>();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageStateString)){  // 有sd卡
			String editPathString = Environment.getExternalStorageDirectory() + File.separator + "DaLiIR" + File.separator + "edit";
			File editFolder = new File(editPathString);
			if (editFolder.exists()) {
				PictureCatalogueBean allPictureBean = new PictureCatalogueBean();
				// Each subfolder's entry count is added to num and the newest subfolder time is
				// kept: folders with 3 and 2 entries give an "all" bean with 5, placed at index 0
				// ahead of both.
				File[] files = editFolder.listFiles();
				long last = 0;
				int num = 0;
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						PictureCatalogueBean pictureCatalogueBean = new PictureCatalogueBean();
						pictureCatalogueBean.setCatalogName(files[i].getName());
						pictureCatalogueBean.setCatalogPath(files[i].getAbsolutePath());
						pictureCatalogueBean.setLastModifyTiem(files[i].lastModified());
						pictureCatalogueBean.setPictureNum(files[i].listFiles().length);
						if (files[i].lastModified() > last) {
							last = files[i].lastModified();
						}
						num += files[i].listFiles().length;
						list.add(pictureCatalogueBean);
					}
				}
				allPictureBean.setCatalogName(getString(R.string.text_all_picture));
				allPictureBean.setCatalogPath(editPathString);
				allPictureBean.setLastModifyTiem(last);
				allPictureBean.setPictureNum(num);
				list.add(0, allPictureBean);
			}
		}

		// Built whether or not storage is mounted, so deletion is attempted even when the
		// catalogue step was skipped.
		String mainDirPathString = Environment.getExternalStorageDirectory() + 
				File.separator + "DaLiIR";
		String baseFilePath = mainDirPathString + File.separator + "original";
		String editDirPathString = mainDirPathString + File.separator + "edit";
		String dataDirPathString = mainDirPathString + File.separator + "data";
		String ccdDirPathString = mainDirPathString + File.separator + "ccd";
		boolean originalDeleted = false;
		boolean editDeleted = false;
		boolean dataDeleted = false;
		boolean ccdDeleted = false;
		
		
		// Each folder is deleted on its own, so a failure in one does not stop the others.
		if (baseFilePath != null && baseFilePath.length() != 0) {
			originalDeleted = FileUtils.delAllFile(baseFilePath);
		}
		if (editDirPathString != null && editDirPathString.length() != 0) {
			editDeleted = FileUtils.delAllFile(editDirPathString);
		}
		if (dataDirPathString != null && dataDirPathString.length() != 0) {
			dataDeleted = FileUtils.delAllFile(dataDirPathString);
		}
		
		if (ccdDirPathString != null && ccdDirPathString.length() != 0) {
			ccdDeleted = FileUtils.delAllFile(ccdDirPathString);
		}
		
		// Succeeds only when all four folders report deletion; one false shows the failure toast.
		if (originalDeleted && editDeleted && dataDeleted && ccdDeleted) {
			// Index 0 holds the aggregate bean, which is reset to zero pictures and the current
			// time and becomes the only entry.
			PictureCatalogueBean pictureCatalogueBean = list.get(0);
			pictureCatalogueBean.setPictureNum(0);
			pictureCatalogueBean.setLastModifyTiem(System.currentTimeMillis());
			list.clear();
			list.add(pictureCatalogueBean);
			Toast.makeText(this, getString(R.string.text_remove_all_picture_success), Toast.LENGTH_LONG).show();
		}else {
			Toast.makeText(this, getString(R.string.text_remove_all_picture_failed), Toast.LENGTH_LONG).show();
		}
	}
}
