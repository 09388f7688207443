/*
 * Shows one photo passed in by intent and lets the user edit, inspect, share, email, report on or
 * delete it. onCreate reads the "From", "ClickFile" and "FileList" extras, decodes the image at
 * full size and attaches the click listeners. Every listener reads the shared clickFile field when
 * it is clicked, so after a delete moves clickFile to another entry of fileList, the actions apply
 * to the newly shown photo. When "From" was 1, leaving by the back key or the left navigation
 * button hands the possibly shortened list back as "ModifyedFileList" with RESULT_OK.
 * onActivityResult decodes the current file again after the edit screen returns, so edits become
 * visible.
 */
package com.minerex.daliir;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.minerex.daliir.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

//查看照片界面
public class PictureViewActivity extends Activity {

	private ImageView picImageView;//图片
	private ImageView infoImageView;//信息
	private ImageView sendImageView;//分享
	private ImageView emailImageView;//邮件发送
	private ImageView reportImageView;//生成报告
	private ImageView deleteImageView;//删除
	
	private TextView picNameTextView;
	
	/**
	 * Written only by deletion: first the position of the deleted file in fileList, then the
	 * position of the photo shown next, or -1 once the list is empty.
	 */
	private int clickIndex = -1;//点击的Item在列表中的位置
	/**
	 * The photo on screen; deletion replaces it with another entry of fileList.
	 */
	private File clickFile = null;//点击的文件
	
	private Handler handler;
	
	/**
	 * Value of the "From" extra, -1 when absent; only the value 1 makes this screen return
	 * fileList to its caller.
	 */
	private int fromActivity = -1;//从哪个页面过来
	
	/**
	 * Deletion calls indexOf and remove on this list, so it must be non-null and contain clickFile
	 * whenever a delete is confirmed.
	 */
	private ArrayList<File> fileList = null;//点击照片所在照片列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_view);
		
		handler = new Handler();
		
		NavigationBar navBar = (NavigationBar)findViewById(R.id.navigationBar);
		
		Button btn_left = navBar.getBtn_left();
		
		Button btn_right = navBar.getBtn_right();
		
		btn_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Callers that did not pass From=1 get the default result with no list.
				if (fromActivity == 1) {
					Intent intent = new Intent();
					intent.putExtra("ModifyedFileList", fileList);
					setResult(RESULT_OK, intent);
				}
				finish();
			}
		});
		
		btn_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//编辑照片
				if (clickFile != null) {
					Intent intent = new Intent();
					intent.setClass(PictureViewActivity.this, PictureEditActivity.class);
					intent.putExtra("ClickFile", clickFile);
					// Request code 1; onActivityResult ignores both the code and the result and
					// reloads clickFile whenever clickFile is set.
					startActivityForResult(intent, 1);
				}

			}
		});
		
		picNameTextView = (TextView)findViewById(R.id.picture_name_textview);
		picImageView = (ImageView)findViewById(R.id.picture_imageview);
		infoImageView = (ImageView)findViewById(R.id.picture_info_imageview);
		sendImageView = (ImageView)findViewById(R.id.send_imageview);
		emailImageView = (ImageView)findViewById(R.id.email_imageview);
		reportImageView = (ImageView)findViewById(R.id.report_imageview);
		deleteImageView = (ImageView)findViewById(R.id.delete_imageview);
		
		Intent intent = getIntent();
		
		fromActivity = intent.getIntExtra("From", -1);
		
		clickFile = (File)intent.getSerializableExtra("ClickFile");
		
		fileList = (ArrayList<File>)intent.getSerializableExtra("FileList");//照片所在的相册
		
		// Without a "ClickFile" extra no image is loaded and none of the picture or action
		// listeners below are attached.
		if (clickFile != null) {
			
			String filePath = clickFile.getAbsolutePath();//照片文件路径
			
			// The shown name is everything after the first "edit" in the absolute path, so
			// "/a/edit/p.jpg" gives "/p.jpg" with its leading separator; later refreshes show only
			// the last path segment, "p.jpg". With no "edit" in the path the name is left unset.
			int editIndex = filePath.indexOf("edit");
			
			if (editIndex != -1) {
				String picName = filePath.substring(editIndex+4);
				picNameTextView.setText(picName);
			}
			
			//加载图片显示----------------------------------------------------
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 1 decodes the full-resolution bitmap; if decoding fails decodeFile
			// returns null and the view is cleared.
			options.inSampleSize = 1;
			Bitmap picBitmap = BitmapFactory.decodeFile(filePath, options);
			
			picImageView.setImageBitmap(picBitmap);
			
			//点击图片后出现编辑照片界面
			picImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(PictureViewActivity.this, PictureEditActivity.class);
					intent.putExtra("ClickFile", clickFile);
					startActivityForResult(intent, 1);
				}
			});
			//----------------------------------------------------
			
			//查看照片信息
			infoImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (clickFile == null) {
						return;
					}

					Intent intent = new Intent();
					intent.setClass(PictureViewActivity.this, ArgControlActivity.class);
					intent.putExtra("FilePath", clickFile.getAbsolutePath());
					startActivity(intent);

				}
			});
			
			//分享照片
			sendImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (clickFile == null) {
						return;
					}

					// The generic three-button popup is reused: button1 becomes "save to camera",
					// button2 "open with", and button3 only closes the popup.
					View view = getLayoutInflater().inflate(R.layout.three_btn_popupwindow, null);

					final PopupWindow popupWindow = new PopupWindow(view,
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

					popupWindow.showAtLocation((View) findViewById(R.id.picture_operate_container),
							Gravity.BOTTOM, 0, 0);

					Button saveBtn = (Button) view.findViewById(R.id.button1);
					Button openBtn = (Button) view.findViewById(R.id.button2);
					Button cancelBtn = (Button) view.findViewById(R.id.button3);
					
					saveBtn.setText(getString(R.string.text_save_to_camera));
					openBtn.setText(getString(R.string.text_open_type));

					saveBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
							
							//保存到系统相册
							if ("mounted".equals(Environment.getExternalStorageState())) {
								File cameraDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera");
								
								Log.e("DICI Path", cameraDirectory.getAbsolutePath());
								if (!cameraDirectory.exists()) {
									cameraDirectory.mkdirs();
								}
								
								String filePath = clickFile.getAbsolutePath();
								// The copy goes into DCIM/Camera under the name from
								// FileUtils.getFileName with ".jpg" appended.
								String fileName = FileUtils.getFileName(filePath) + ".jpg";
								boolean copyResult = FileUtils.copyFile(filePath, cameraDirectory.getAbsolutePath() + File.separator + fileName);
								
								if (copyResult) {
									Toast.makeText(PictureViewActivity.this, getString(R.string.text_save_to) + cameraDirectory.getAbsolutePath(), Toast.LENGTH_LONG).show();
									// Scanning the new copy makes it visible to gallery apps
									// through the media store.
									MediaScannerConnection.scanFile(PictureViewActivity.this, new String[] {cameraDirectory.getAbsolutePath() + File.separator + fileName}, null, null);
								} else {
									Toast.makeText(PictureViewActivity.this, getString(R.string.text_save_to_camera_failed), Toast.LENGTH_LONG).show();
								}
							}
						}

					});

					openBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
							
							File file = new File(clickFile.getAbsolutePath());
							Intent shareIntent = new Intent(Intent.ACTION_VIEW);

							shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
							shareIntent.setDataAndType(Uri.fromFile(file), "image/*");
							
			                startActivity(Intent.createChooser(shareIntent,
			                        getString(R.string.text_choose_share_app)));
						}

					});

					cancelBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
						}

					});
				}
			});
			
			//邮件发送照片
			emailImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (clickFile == null) {
						return;
					}

					// ACTION_SEND_MULTIPLE with a one-element URI list, again through a chooser.
					Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
					ArrayList<Uri> uriList = new ArrayList<Uri>();
					uriList.add(Uri.fromFile(clickFile));
					
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
					shareIntent.setType("image/*");
					
	                startActivity(Intent.createChooser(shareIntent, 
	                        getString(R.string.text_choose_share_app)));
				}
			});
			
			//生成报告
			reportImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (clickFile == null) {
						return;
					}
					
					Intent intent = new Intent();
					intent.setClass(PictureViewActivity.this, CreateReportActivity.class);
					
					String filePath = clickFile.getAbsolutePath();
					
					ArrayList<String> filePathList = new ArrayList<String>();
					
					filePathList.add(filePath);
					
					// The report screen gets a one-path list plus OnePic=1 to mark a single-photo
					// report.
					intent.putStringArrayListExtra("PicFilePath", filePathList);
					
					intent.putExtra("OnePic", 1);
					
					startActivity(intent);

				}
			});
			//----------------------------------------------------------------------------------
			//删除
			deleteImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (clickFile == null) {
						return;
					}

					View popupView = getLayoutInflater().inflate(R.layout.two_btn_popupwindow, null);
					
					final PopupWindow popupWindow = new PopupWindow(popupView,
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
					
					popupWindow.showAtLocation((View) findViewById(R.id.picture_operate_container),
							Gravity.BOTTOM, 0, 0);
					
					Button confirmBtn = (Button)popupView.findViewById(R.id.confirm_btn);
					Button cancelBtn = (Button)popupView.findViewById(R.id.cancel_btn);
					
					confirmBtn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
							
							String filePath = clickFile.getAbsolutePath();
							
							// Companion files are found by replacing the first "/edit/" folder and
							// every "jpg" in the path. For example, "/a/edit/p.jpg" gives
							// "/a/original/p.dali", "/a/data/p.xml" and "/a/ccd/p.dali".
							String originalFilePath = filePath.replaceFirst("/edit/", "/original/").replace("jpg", "dali");
							
							String dataFilePath = filePath.replaceFirst("/edit/", "/data/").replace("jpg", "xml");
							
							String ccdFilePath = filePath.replaceFirst("/edit/", "/ccd/").replace("jpg", "dali");
							
							//照片文件不存在时视为已删除
							boolean picResult = true;
							
							File picFile = new File(filePath);
							File originalFile = new File(originalFilePath);
							File dataFile = new File(dataFilePath);
							File ccdFile = new File(ccdFilePath);
							
							// Only the photo's own deletion result decides success; the results of
							// deleting the original, data and ccd companions are ignored.
							if (picFile.exists()) {
								picResult = FileUtils.deleteFile(filePath);
							}
							
							if (originalFile.exists()) {
								FileUtils.deleteFile(originalFilePath);
							}
							if (dataFile.exists()) {
								FileUtils.deleteFile(dataFilePath);
							}
							if (ccdFile.exists()) {
								FileUtils.deleteFile(ccdFilePath);
							}

							if (picResult) {
								// indexOf finds the deleted file by File equality, which compares
								// paths, and the entry is then removed by position.
								clickIndex = fileList.indexOf(clickFile);
								fileList.remove(clickIndex);

								if (fileList.size() == 0) {
									picNameTextView.setText("");
									picImageView.setImageBitmap(null);
									clickIndex = -1;
									
									// With nothing left to show, the share, email, report and
									// delete buttons are disabled.
									sendImageView.setEnabled(false);
									emailImageView.setEnabled(false);
									reportImageView.setEnabled(false);
									deleteImageView.setEnabled(false);
								} else {
									// After removal the same index points at the photo that
									// followed; if the last one was deleted, it wraps to the
									// first. For example, deleting index 2 of three leaves size 2,
									// so 2 >= 2 resets clickIndex to 0.
									if (clickIndex >= fileList.size())
										clickIndex = 0;
									
									clickFile = fileList.get(clickIndex);
									BitmapFactory.Options options = new BitmapFactory.Options();
									options.inSampleSize = 1;
									String newFilePath = clickFile.getAbsolutePath();
									Bitmap picBitmap = BitmapFactory.decodeFile(newFilePath, options);
									// Here the name is the last path segment, not the text after
									// "edit" used in onCreate.
									String picName = newFilePath.substring(newFilePath.lastIndexOf(File.separator) + 1);
									picNameTextView.setText(picName);
									picImageView.setImageBitmap(picBitmap);
								}
								
								Toast.makeText(PictureViewActivity.this, getString(R.string.text_delete_success), Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(PictureViewActivity.this, getString(R.string.text_delete_failed), Toast.LENGTH_LONG).show();
							}

						}
					});
					
					cancelBtn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
						}
					});
				}
			});
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key works like the left navigation button, except that the result data is put
		// on the launching intent itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fromActivity == 1) {
				getIntent().putExtra("ModifyedFileList", fileList);
				setResult(RESULT_OK, getIntent());
			}
			finish();
		}
		
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		//编辑照片完成之后回到当前界面刷新图片显示与Item显示
		if (clickFile != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			String filePath = clickFile.getAbsolutePath();
			Bitmap newBitmap = BitmapFactory.decodeFile(filePath, options);
			
			picNameTextView.setText(filePath.substring(filePath.lastIndexOf(File.separator) + 1));
			picImageView.setImageBitmap(newBitmap);
		}
	}
	
	@Override
	protected void onResume() {
	
		// No extra work on resume; the picture is refreshed only in onActivityResult and after
		// deletions.
		super.onResume();
		
	
		
	}
}
