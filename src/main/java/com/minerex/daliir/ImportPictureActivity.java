/*
 * Imports picture files from a networked instrument into a local picture library on a worker
 * thread, while the screen shows progress. onCreate reads the library name, the operation and the
 * instrument bean from the launching Intent, then starts ImportThread. The thread creates four
 * per-library folders and asks the instrument for its file count and list. It drops files already
 * present locally, then transfers each remaining file, copies it to the edit folder, writes any
 * CCD block and builds an XML metadata document for it. The worker and the main thread share the
 * importFlag field, which the cancel button clears, and the handler, which moves the progress bar
 * and opens PictureLibActivity once progress reaches its maximum.
 */
package com.minerex.daliir;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.jni.dlv.DlvJni;
import com.im.imlib.IMLib;
import com.mt.mtlib.MTlibActivity;
import com.minerex.daliir.beans.InstrumentInfoBean;
import com.minerex.daliir.jni.DALIFileContent;
import com.minerex.daliir.jni.TagDLIMAGEFILEHEADER;
import com.minerex.daliir.network.HttpMethod;
import com.minerex.daliir.network.PicFileInfo;
import com.minerex.daliir.utils.FileUtils;
import com.minerex.daliir.utils.TimerTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ImportPictureActivity extends Activity {

	private TextView filePathTextView;
	private TextView progressTextView;
	private ProgressBar progressBar1;
	private ProgressBar progressBar2;
	private Button cancelButton;
	/**
	 * Written on the main thread by the cancel button and read by the worker after each file, so
	 * it is volatile; cancelling takes effect only between files, never in the middle of a
	 * transfer.
	 */
	private volatile boolean importFlag = true;
	/**
	 * Library folder name from the "Name" extra; when it is null or empty the worker returns at
	 * once and the screen gets no progress updates.
	 */
	private String libName = null;
	//操作类型，Cut(移动)或Copy(复制)
	private String operation = null;
	/**
	 * Instrument bean from the "Object" extra; its IP and its port, cast to int and turned into a
	 * string (port 8080 gives "8080"), address every HttpMethod call the worker makes.
	 */
	private InstrumentInfoBean iib = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_picture);
		/* 使用自定义导航栏的代码 */
		NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
		// The left navigation button only closes the screen; the worker thread is not told and
		// keeps running.
		navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		filePathTextView = (TextView) findViewById(R.id.file_path_textview);
		progressTextView = (TextView) findViewById(R.id.progress_textview);
		progressBar1 = (ProgressBar) findViewById(R.id.import_progress);
		progressBar2 = (ProgressBar) findViewById(R.id.import_progress2);
		cancelButton = (Button) findViewById(R.id.stop_import_button);
		
		// Clicking only clears importFlag; the worker notices it after the current file, posts
		// finish and leaves its loop.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				importFlag = false;				
			}
		});
		
		// The extras are read before the thread starts, so the worker sees them; a new
		// ImportThread starts each time the activity is created.
		libName = getIntent().getStringExtra("Name");
		operation = getIntent().getStringExtra("Operation");
		iib = (InstrumentInfoBean) getIntent().getSerializableExtra("Object");
		
		new ImportThread().start();
	}
	
	/**
	 * Runs the whole import off the main thread, since the network calls and file copies would
	 * block the UI; every UI change goes back through handler.
	 */
	private class ImportThread extends Thread{

		@Override
		public void run() {
			if (libName==null||libName.length()==0) {
				return;
			}
			// Root folder under external storage; with libName "Lib1" the four folders are
			// DaLiIR/original/Lib1, DaLiIR/edit/Lib1, DaLiIR/data/Lib1 and DaLiIR/ccd/Lib1.
			String path = Environment.getExternalStorageDirectory()+File.separator+"DaLiIR";
			File originalFile = new File(path+File.separator+"original"+File.separator+libName);
			File editFile = new File(path+File.separator+"edit"+File.separator+libName);
			File xmlFile = new File(path+File.separator+"data"+File.separator+libName);
			File ccdDataFile = new File(path+File.separator+"ccd"+File.separator+libName);
			if (!originalFile.exists()) {
				originalFile.mkdirs();
			}
			if (!editFile.exists()) {
				editFile.mkdirs();
			}
			if (!xmlFile.exists()) {
				xmlFile.mkdirs();
			}
			if (!ccdDataFile.exists()) {
				ccdDataFile.mkdirs();
			}
			
			// A count of zero means the instrument has no pictures; the toast and finish are
			// posted to the main thread, and the return skips the LogOut call at the end.
			int fileNum = HttpMethod.CheckPictureNum(iib.getIp(), (int) iib.getPort()+"");
			Log.e("fileNum", "fileNum:"+fileNum);
			if (fileNum==0) {//设备无图片文件
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(ImportPictureActivity.this, getString(R.string.text_no_pic_file), Toast.LENGTH_LONG).show();
						finish();
					}
				});
				return;
			}
			// The count just read is passed back so the list request asks for that many entries.
			ArrayList<PicFileInfo> list = HttpMethod.getFileInfo(iib.getIp(), (int) iib.getPort()+"", fileNum);
			
			ArrayList<PicFileInfo> importList = new ArrayList<PicFileInfo>();
			
			boolean isImported;
			
			// Duplicate test: the device path after "DCIM" (without "DCIM", its last segment, the
			// name it is imported under) is compared with the local path after libName. Both go
			// through the same suffix-stripping helper, so differing extensions do not block a match.
			ArrayList<File> files = FileUtils.getListFiles(originalFile);
			for (int i = 0; i < list.size(); i++) {
				String deviceFileName = list.get(i).getFileName();
				int dcimIndex = deviceFileName.indexOf("DCIM");
				// Default key when the device path has no "DCIM": only the last segment with a
				// separator in front, so "/sd/pics/IMG1.jpg" becomes "/IMG1".
				String devicePath = FileUtils.getFilePathWithoutSuffix(File.separator+deviceFileName.substring(deviceFileName.lastIndexOf(File.separator)+1));
				// With "DCIM" the key is everything after those four letters, so
				// "/mnt/DCIM/100/IMG1.jpg" becomes "/100/IMG1", keeping subfolders in the
				// comparison.
				if (dcimIndex!=-1) {
					dcimIndex = dcimIndex+4;
					devicePath = deviceFileName.substring(dcimIndex);
					devicePath = FileUtils.getFilePathWithoutSuffix(devicePath);
				}
				
				isImported = false;
				for (int j = 0; j < files.size(); j++) {
					String localFilePath = files.get(j).getAbsolutePath();
					// The search starts where libName ends the original folder path, so a library
					// name that also occurs earlier in the path is not matched;
					// ".../original/Lib1/100/IMG1.dali" gives "/100/IMG1".
					int libIndex = localFilePath.indexOf(libName, originalFile.getAbsolutePath().length()-libName.length());
					String localPath = null;
					if (libIndex!=-1) {
						localPath = localFilePath.substring(libIndex+libName.length());
						localPath = FileUtils.getFilePathWithoutSuffix(localPath);
					}
					// devicePath is never null here, so a local file whose path lacks libName
					// (localPath null) counts as no match.
					if (devicePath.equals(localPath)) {//本地已存在该图片
						isImported = true;
						break;
					}
				}
				
				if (!isImported) {
					importList.add(list.get(i));
				}
			}
			
			// Final so the posted Runnable can read it; it is also the progress maximum the
			// handler compares against.
			final int count = importList.size();
			if (count==0) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(ImportPictureActivity.this, getString(R.string.text_no_import_pic_file), Toast.LENGTH_LONG).show();
						finish();
					}
				});
				return;
			}
			// Posted before any progress message is sent, and the handler runs posts and messages
			// in the order they were queued, so setMax(count) is in place before the first
			// comparison with the maximum.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					progressBar1.setVisibility(View.INVISIBLE);
					progressBar2.setMax(count);
					progressBar2.setVisibility(View.VISIBLE);
				}
			});
			// Counts files skipped for a rejected path or a failed transfer; files dropped later
			// for a null header or a missing version are not counted.
			int errorCount = 0;
			for (int i = 0; i < importList.size(); i++) {
				String deviceFileName = importList.get(i).getFileName();
				// Local name for the import: without "DCIM" the last segment keeps its extension;
				// with it, the part after "DCIM/" gets ".dali", so "/mnt/DCIM/100/IMG1.jpg"
				// becomes "100/IMG1.dali".
				String newPicFileName = deviceFileName.substring(deviceFileName.lastIndexOf(File.separator)+1);
				int dcimIndex = deviceFileName.indexOf("DCIM");
				if (dcimIndex!=-1) {
					dcimIndex = dcimIndex+4;
					newPicFileName = deviceFileName.substring(dcimIndex+1);
					newPicFileName = FileUtils.getFilePathWithoutSuffix(newPicFileName)+".dali";
				}
				Log.e("import", "path:"+deviceFileName);
				
				File tempOriFile = new File(originalFile+File.separator+newPicFileName);
				File tempEditFile = new File(editFile+File.separator+newPicFileName);
				// Device-supplied names can hold ".." segments; a name whose canonical path leaves
				// the original or edit folder is counted as an error and never written.
				if (!isInsideDir(originalFile, tempOriFile) || !isInsideDir(editFile, tempEditFile)) {
					errorCount = errorCount+1;
					continue;
				}
				
				// Only the exact string "Cut" selects CutFile; any other value, null included,
				// goes to the CopyFile branch.
				if ("Cut".equals(operation)) {
					// On a failed transfer any partial local file is deleted, so the duplicate
					// test of a later import does not treat it as already present.
					if (!HttpMethod.CutFile(iib.getIp(), (int) iib.getPort()+"", importList.get(i).getFileName(), originalFile+File.separator+newPicFileName)) {
						errorCount = errorCount+1;
						if (tempOriFile.exists()) {
							tempOriFile.delete();
						}
						continue;
					}else {
						Log.e("import picture", "init eng:"+originalFile+File.separator+newPicFileName);
						// Parses the transferred local file; a null result skips the file without
						// counting an error and leaves it in the original folder.
						DALIFileContent dfc = DlvJni.getIRHeader(originalFile+File.separator+newPicFileName);
						if (dfc==null) {
							continue;
						}else {
							String version = dfc.getHeader().getSystemVersion();
							Log.e("Version", String.valueOf(version));
							// A header without a system version is treated as not importable: the
							// local file is deleted and the file skipped.
							if (version==null) {//判断版本号是否为空
								if (tempOriFile.exists()) {
									tempOriFile.delete();
								}
								Log.e("", "version continue");
								continue;
							}else {
								// The edit copy takes the same relative name with "dali" replaced
								// by "jpg", so "100/IMG1.dali" becomes "100/IMG1.jpg" in the edit
								// folder.
								FileUtils.copyFile(originalFile+File.separator+newPicFileName, editFile+File.separator+newPicFileName.replace("dali", "jpg"));
								// The XML name is the local name up to its last dot plus ".xml",
								// so "100/IMG1.dali" gives data/Lib1/100/IMG1.xml.
								String xmlPath = newPicFileName.substring(0, newPicFileName.lastIndexOf("."))+".xml";
								File targetXmlFile = new File(xmlFile.getAbsoluteFile()+File.separator+xmlPath);
								// CCD data is written only when the file holds some, under the
								// same relative name as the .dali file in the ccd folder.
								if (dfc.getCcdLength()>0) {
									FileUtils.writeDataToFile(dfc.getCcd(), dfc.getCcd().length, ccdDataFile+File.separator+newPicFileName);
								}
								
								DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
								DocumentBuilder documentBuilder = null;
								try {
									documentBuilder = documentBuilderFactory.newDocumentBuilder();
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								File iriFile = new File(originalFile+File.separator+newPicFileName);
								try {
									// The relative name can include subfolders such as "100/", so
									// the parent folders are created before the file.
									targetXmlFile.getParentFile().mkdirs();
									targetXmlFile.createNewFile();
									Document doc = documentBuilder.newDocument();
									Element root = doc.createElement("Root");
									// CreateDate and ModifyDate both come from the local file's
									// last-modified time, so they start out equal.
									root.setAttribute("CreateDate", TimerTool.formatTimeStamp(iriFile.lastModified()));
									root.setAttribute("FileName", iriFile.getName());
									root.setAttribute("FileSize", String.valueOf(iriFile.length()));
									root.setAttribute("ModifyDate", TimerTool.formatTimeStamp(iriFile.lastModified()));
									
									// dfc was checked for null above, so this block runs for every
									// file that reaches here.
									if (dfc!=null) {
										root.setAttribute("IsDaLiImage", "true");
										TagDLIMAGEFILEHEADER tdh = dfc.getHeader();
										root.setAttribute("DeviceID", tdh.getDeviceID());
										root.setAttribute("DeviceType", tdh.getDeviceType());
										// The handover region starts as the whole image at origin
										// 0,0 and hidden.
										root.setAttribute("HandoverH", tdh.getnImageHeight()+"");
										root.setAttribute("HandoverW", (int) tdh.getnImageWidth()+"");
										root.setAttribute("HandoverX", "0");
										root.setAttribute("HandoverY", "0");
										root.setAttribute("HandoverShow", "false");
										root.setAttribute("FirstShow", "true");
										// HasMTD reflects whether the file carries measurement
										// data; the temperature calls below read that data either
										// way.
										if (dfc.getMtdLength()==0) {
											root.setAttribute("HasMTD", "false");
										}else{
											root.setAttribute("HasMTD", "true");
										}
										root.setAttribute("ImageHeight", tdh.getnImageHeight()+"");
										root.setAttribute("ImageSize", (int) tdh.getnImageWidth()+"x"+(int) tdh.getnImageHeight());
										root.setAttribute("ImageWidth", (int) tdh.getnImageWidth()+"");
										// The header stores hundredths and the code divides by
										// 100f, so an ambient value of 2350 is written as "23.5";
										// emissivity is scaled the same way, while humidity is
										// only cast to int.
										root.setAttribute("LastAmbientTemp", tdh.getnAmbientTemp100()/100f+"");
										// Background temperature is read from the measurement data
										// once and written as both the Last and the Origin value.
										float fbg = MTlibActivity.MT_GetBackgroundTemp(dfc.getMtd());
										root.setAttribute("LastAmbientTemp", tdh.getnAmbientTemp100()/100f+"");
										root.setAttribute("LastBackgroundTemp", fbg+"");
										root.setAttribute("LastDistant", (int) tdh.getnDistance()+"");
										root.setAttribute("LastEmissivity", tdh.getfEmissivity100()/100f+"");
										root.setAttribute("LastHumidity", (int) tdh.getnHum100()+"");
										root.setAttribute("OriginBackgroundTemp", fbg+"");
										// At import the Origin values equal the Last values; this
										// pairing is the starting state the metadata records.
										root.setAttribute("OriginAmbientTemp", tdh.getnAmbientTemp100()/100f+"");
										root.setAttribute("OriginDistant", (int) tdh.getnDistance()+"");
										root.setAttribute("OriginEmissivity", tdh.getfEmissivity100()/100f+"");
										root.setAttribute("OriginHumidity", (int) tdh.getnHum100()+"");
										root.setAttribute("SystemCreateTime", tdh.getSystemCreateTime());
										root.setAttribute("SystemVersion", tdh.getSystemVersion());
										root.setAttribute("nAperLeast", tdh.getnAperLeast()+"");
										root.setAttribute("nAperMost", tdh.getnAperMost()+"");
										root.setAttribute("nExternLenType", (int) tdh.getnExternLenType()+"");
										// Lens types 1, 2 and 3 get their own label string; any
										// other value, 0 included, gets the type0 label.
										if (tdh.getnExternLenType()==1) {
											root.setAttribute("nExternLenTypeStr", ImportPictureActivity.this.getResources().getString(R.string.text_extend_type1));
										}else if (tdh.getnExternLenType()==2) {
											root.setAttribute("nExternLenTypeStr", ImportPictureActivity.this.getResources().getString(R.string.text_extend_type2));
										}else if (tdh.getnExternLenType()==3) {
											root.setAttribute("nExternLenTypeStr", ImportPictureActivity.this.getResources().getString(R.string.text_extend_type3));
										}else {
											root.setAttribute("nExternLenTypeStr", ImportPictureActivity.this.getResources().getString(R.string.text_extend_type0));
										}
										root.setAttribute("RulerIndex", "0");
										root.setAttribute("RotationAngle", "-90");
										//提取palette中的最大值和最小值
										short w = dfc.getHeader().getnImageWidth();
										short h = dfc.getHeader().getnImageHeight();
										IMLib.IM_Init();
										long imHandle = IMLib.IM_AllocResource();
										IMLib.IM_SetImageResolution(imHandle, w, h);
										IMLib.IM_SetFilterMode(imHandle, 0);
										IMLib.IM_SetAGCStatus(imHandle, 2);
										IMLib.IM_DoHistogramProcess(imHandle, dfc.getIrImage());
										int mingray = IMLib.IM_GetHistogramMinGray(imHandle);
										int maxgray = IMLib.IM_GetHistogramMaxGray(imHandle);
										// One-element arrays serve as out parameters that
										// MT_GrayToTemp fills.
										float[] mintemp = new float[1];
										float[] maxtemp = new float[1];
										MTlibActivity.MT_GrayToTemp(dfc.getMtd(), mingray, mintemp);
										MTlibActivity.MT_GrayToTemp(dfc.getMtd(), maxgray, maxtemp);
										IMLib.IM_FreeResource(imHandle);
										float max = maxtemp[0];
										float min = mintemp[0];
										// A result of exactly zero falls back to 30 for the
										// maximum and 20 for the minimum, each bound on its own; a
										// min of 0 with a max of 35.2 gives 20 and 35.2.
										if (max==0) {
											root.setAttribute("PaletteMaxTemp", "30");
											root.setAttribute("PaletteOriMaxTemp", "30");
										}else {
											root.setAttribute("PaletteMaxTemp", max+"");
											root.setAttribute("PaletteOriMaxTemp", max+"");
										}
										if (min==0) {
											root.setAttribute("PaletteMinTemp", "20");
											root.setAttribute("PaletteOriMinTemp", "20");
										}else {
											root.setAttribute("PaletteMinTemp", min+"");
											root.setAttribute("PaletteOriMinTemp", min+"");
										}
										root.setAttribute("isMinTempLock", "false");
										root.setAttribute("isMaxTempLock", "false");
										
										Element pointInsert = doc.createElement("PointInsert");
										Element recInsert = doc.createElement("RecInsert");
										Element lineInsert = doc.createElement("LineInsert");
										// Creates empty slots: ten point items and ten rectangle
										// items indexed 0 to 9, and two line items indexed 0 and
										// 1, all with isInsert false.
										for (int j = 0; j < 10; j++) {
											Element pointItem = doc.createElement("Item");
											Element recItem = doc.createElement("Item");
											pointItem.setAttribute("index", j+"");
											recItem.setAttribute("index", j+"");
											pointItem.setAttribute("isInsert", "false");
											recItem.setAttribute("isInsert", "false");
											if (j<2) {
												Element lineItem = doc.createElement("Item");
												lineItem.setAttribute("index", j+"");
												lineItem.setAttribute("isInsert", "false");
												lineInsert.appendChild(lineItem);
											}
											pointInsert.appendChild(pointItem);
											recInsert.appendChild(recItem);
										}
										// Children are appended in this order: PointInsert,
										// LineInsert, RecInsert, then the empty PointList,
										// LineList and RecList.
										root.appendChild(pointInsert);
										root.appendChild(lineInsert);
										root.appendChild(recInsert);
										Element pointList = doc.createElement("PointList");
										Element lineList = doc.createElement("LineList");
										Element recList = doc.createElement("RecList");
										root.appendChild(pointList);
										root.appendChild(lineList);
										root.appendChild(recList);
									}
									
									
									doc.appendChild(root);
									// The XML is written to one shared temp file and then copied
									// to its place. The temp file is removed only when the copy
									// succeeds; when it fails, the XML created above is removed.
									File tempXmlFile = new File(Environment.getExternalStorageDirectory()+File.separator+"DaLiIR"+File.separator+"temp"+File.separator+"temp.xml");
									try {
										TransformerFactory tf = TransformerFactory.newInstance();
										Transformer t = tf.newTransformer();
										// Sets the output encoding property to "utf8" on the
										// transformer that writes the temp file.
										t.setOutputProperty("encoding", "utf8");
										
										t.transform(new DOMSource(doc), new StreamResult(tempXmlFile));
										if(FileUtils.copyFile(tempXmlFile.getAbsolutePath(), targetXmlFile.getAbsolutePath())){
											tempXmlFile.delete();
										}else {
											targetXmlFile.delete();
										}
									} catch (Exception e) {
										e.printStackTrace();
										targetXmlFile.delete();
									}
									
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							
						}
					}
					
				}else{
					// This branch repeats the Cut branch step for step and only the transfer call
					// differs, so any change to the XML layout or the file handling must be made
					// in both.
					if (!HttpMethod.CopyFile(iib.getIp(), (int) iib.getPort()+"", importList.get(i).getFileName(), originalFile+File.separator+newPicFileName)) {
						errorCount = errorCount+1;
						if (tempOriFile.exists()) {
							tempOriFile.delete();
						}
						continue;
					}else {
						Log.e("import picture", "init eng:"+originalFile+File.separator+newPicFileName);
						// Same rule as in the Cut branch: a null result skips the file without
						// counting it as an error.
						DALIFileContent dfc = DlvJni.getIRHeader(originalFile+File.separator+newPicFileName);
						if (dfc==null) {
							continue;
						}else {
							String version = dfc.getHeader().getSystemVersion();
							Log.e("Version", String.valueOf(version));
							if (version==null) {//判断版本号是否为空
								if (tempOriFile.exists()) {
									tempOriFile.delete();
								}
								Log.e("", "version continue");
								continue;
							}else {
								// Same "dali" to "jpg" renaming as in the Cut branch, so the edit
								// copies of both branches get matching names.
								FileUtils.copyFile(originalFile+File.separator+newPicFileName, editFile+File.separator+newPicFileName.replace("dali", "jpg"));
								String xmlPath = newPicFileName.substring(0, newPicFileName.lastIndexOf("."))+".xml";
								File targetXmlFile = new File(xmlFile.getAbsoluteFile()+File.separator+xmlPath);
								if (dfc.getCcdLength()>0) {
									FileUtils.writeDataToFile(dfc.getCcd(), dfc.getCcd().length, ccdDataFile+File.separator+newPicFileName);
								}
								
								DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
								DocumentBuilder documentBuilder = null;
								try {
									documentBuilder = documentBuilderFactory.newDocumentBuilder();
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								File iriFile = new File(originalFile+File.separator+newPicFileName);
								try {
									targetXmlFile.getParentFile().mkdirs();
									targetXmlFile.createNewFile();
									Document doc = documentBuilder.newDocument();
									Element root = doc.createElement("Root");
									root.setAttribute("CreateDate", TimerTool.formatTimeStamp(iriFile.lastModified()));
									root.setAttribute("FileName", iriFile.getName());
									root.setAttribute("FileSize", String.valueOf(iriFile.length()));
									root.setAttribute("ModifyDate", TimerTool.formatTimeStamp(iriFile.lastModified()));
									
									if (dfc!=null) {
										root.setAttribute("IsDaLiImage", "true");
										TagDLIMAGEFILEHEADER tdh = dfc.getHeader();
										root.setAttribute("DeviceID", tdh.getDeviceID());
										root.setAttribute("DeviceType", tdh.getDeviceType());
										root.setAttribute("HandoverH", tdh.getnImageHeight()+"");
										root.setAttribute("HandoverW", (int) tdh.getnImageWidth()+"");
										root.setAttribute("HandoverX", "0");
										root.setAttribute("HandoverY", "0");
										root.setAttribute("HandoverShow", "false");
										root.setAttribute("FirstShow", "true");
										if (dfc.getMtdLength()==0) {
											root.setAttribute("HasMTD", "false");
										}else{
											root.setAttribute("HasMTD", "true");
										}
										root.setAttribute("ImageHeight", tdh.getnImageHeight()+"");
										root.setAttribute("ImageSize", (int) tdh.getnImageWidth()+"x"+(int) tdh.getnImageHeight());
										root.setAttribute("ImageWidth", (int) tdh.getnImageWidth()+"");
										root.setAttribute("LastAmbientTemp", tdh.getnAmbientTemp100()/100f+"");
										// Read once and used for both LastBackgroundTemp and
										// OriginBackgroundTemp, as in the Cut branch.
										float fbg = MTlibActivity.MT_GetBackgroundTemp(dfc.getMtd());
										root.setAttribute("LastAmbientTemp", tdh.getnAmbientTemp100()/100f+"");
										root.setAttribute("LastBackgroundTemp", fbg+"");
										root.setAttribute("LastDistant", (int) tdh.getnDistance()+"");
										root.setAttribute("LastEmissivity", tdh.getfEmissivity100()/100f+"");
										root.setAttribute("LastHumidity", (int) tdh.getnHum100()+"");
										root.setAttribute("OriginBackgroundTemp", fbg+"");
										root.setAttribute("OriginAmbientTemp", tdh.getnAmbientTemp100()/100f+"");
										root.setAttribute("OriginDistant", (int) tdh.getnDistance()+"");
										root.setAttribute("OriginEmissivity", tdh.getfEmissivity100()/100f+"");
										root.setAttribute("OriginHumidity", (int) tdh.getnHum100()+"");
										root.setAttribute("SystemCreateTime", tdh.getSystemCreateTime());
										root.setAttribute("SystemVersion", tdh.getSystemVersion());
										root.setAttribute("nAperLeast", tdh.getnAperLeast()+"");
										root.setAttribute("nAperMost", tdh.getnAperMost()+"");
										root.setAttribute("nExternLenType", (int) tdh.getnExternLenType()+"");
										if (tdh.getnExternLenType()==1) {
											root.setAttribute("nExternLenTypeStr", ImportPictureActivity.this.getResources().getString(R.string.text_extend_type1));
										}else if (tdh.getnExternLenType()==2) {
											root.setAttribute("nExternLenTypeStr", ImportPictureActivity.this.getResources().getString(R.string.text_extend_type2));
										}else if (tdh.getnExternLenType()==3) {
											root.setAttribute("nExternLenTypeStr", ImportPictureActivity.this.getResources().getString(R.string.text_extend_type3));
										}else {
											root.setAttribute("nExternLenTypeStr", ImportPictureActivity.this.getResources().getString(R.string.text_extend_type0));
										}
										root.setAttribute("RulerIndex", "0");
										root.setAttribute("RotationAngle", "-90");
										//提取palette中的最大值和最小值
										short w = dfc.getHeader().getnImageWidth();
										short h = dfc.getHeader().getnImageHeight();
										IMLib.IM_Init();
										long imHandle = IMLib.IM_AllocResource();
										IMLib.IM_SetImageResolution(imHandle, w, h);
										IMLib.IM_SetFilterMode(imHandle, 0);
										IMLib.IM_SetAGCStatus(imHandle, 2);
										IMLib.IM_DoHistogramProcess(imHandle, dfc.getIrImage());
										int mingray = IMLib.IM_GetHistogramMinGray(imHandle);
										int maxgray = IMLib.IM_GetHistogramMaxGray(imHandle);
										float[] mintemp = new float[1];
										float[] maxtemp = new float[1];
										MTlibActivity.MT_GrayToTemp(dfc.getMtd(), mingray, mintemp);
										MTlibActivity.MT_GrayToTemp(dfc.getMtd(), maxgray, maxtemp);
										IMLib.IM_FreeResource(imHandle);
										float max = maxtemp[0];
										float min = mintemp[0];
										// Same zero fallbacks of 30 and 20 as in the Cut branch.
										if (max==0) {
											root.setAttribute("PaletteMaxTemp", "30");
											root.setAttribute("PaletteOriMaxTemp", "30");
										}else {
											root.setAttribute("PaletteMaxTemp", max+"");
											root.setAttribute("PaletteOriMaxTemp", max+"");
										}
										if (min==0) {
											root.setAttribute("PaletteMinTemp", "20");
											root.setAttribute("PaletteOriMinTemp", "20");
										}else {
											root.setAttribute("PaletteMinTemp", min+"");
											root.setAttribute("PaletteOriMinTemp", min+"");
										}
										root.setAttribute("isMinTempLock", "false");
										root.setAttribute("isMaxTempLock", "false");
										
										Element pointInsert = doc.createElement("PointInsert");
										Element recInsert = doc.createElement("RecInsert");
										Element lineInsert = doc.createElement("LineInsert");
										for (int j = 0; j < 10; j++) {
											Element pointItem = doc.createElement("Item");
											Element recItem = doc.createElement("Item");
											pointItem.setAttribute("index", j+"");
											recItem.setAttribute("index", j+"");
											pointItem.setAttribute("isInsert", "false");
											recItem.setAttribute("isInsert", "false");
											if (j<2) {
												Element lineItem = doc.createElement("Item");
												lineItem.setAttribute("index", j+"");
												lineItem.setAttribute("isInsert", "false");
												lineInsert.appendChild(lineItem);
											}
											pointInsert.appendChild(pointItem);
											recInsert.appendChild(recItem);
										}
										root.appendChild(pointInsert);
										root.appendChild(lineInsert);
										root.appendChild(recInsert);
										Element pointList = doc.createElement("PointList");
										Element lineList = doc.createElement("LineList");
										Element recList = doc.createElement("RecList");
										root.appendChild(pointList);
										root.appendChild(lineList);
										root.appendChild(recList);
									}
									
									
									doc.appendChild(root);
									// Both branches write through this same temp path before
									// copying to the XML folder.
									File tempXmlFile = new File(Environment.getExternalStorageDirectory()+File.separator+"DaLiIR"+File.separator+"temp"+File.separator+"temp.xml");
									try {
										TransformerFactory tf = TransformerFactory.newInstance();
										Transformer t = tf.newTransformer();
										t.setOutputProperty("encoding", "utf8");
										
										t.transform(new DOMSource(doc), new StreamResult(tempXmlFile));
										if(FileUtils.copyFile(tempXmlFile.getAbsolutePath(), targetXmlFile.getAbsolutePath())){
											tempXmlFile.delete();
										}else {
											targetXmlFile.delete();
										}
									} catch (Exception e) {
										e.printStackTrace();
										targetXmlFile.delete();
									}
									
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							
						}
					}
				
				}
				
				// Sent only for files that got past the transfer check, and not for the last one:
				// the final message below reports it, so the library opens once. Each message
				// carries the 1-based position and the device path.
				Message progressMessage = new Message();
				progressMessage.arg1 = i+1;
				progressMessage.obj = deviceFileName;
				if (i+1<count) {
					handler.sendMessage(progressMessage);
				}
				// On cancel, finish is posted and the loop ends, but the final message below is
				// still sent with arg1 equal to count, so the handler still opens
				// PictureLibActivity.
				if (!importFlag) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							finish();
						}
					});
					break;
				}
			}
			// The final message always carries count and an empty path, so the path text is
			// cleared and the handler sees the maximum; with count 5, loop messages 1 to 4 are
			// followed by this 5 of 5.
			Message progressMessage = new Message();
			progressMessage.arg1 = count;
			progressMessage.obj = "";
			handler.sendMessage(progressMessage);
			// The toast text is the number followed by the failure string, so two failures show
			// "2" in front of it.
			if (errorCount>0) {
				final int finalErrorCount = errorCount;
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(ImportPictureActivity.this, finalErrorCount+getString(R.string.text_import_failed), Toast.LENGTH_LONG).show();
					}
				});
				
			}
			
			// Closes the instrument session only on this path; the early returns above for no
			// pictures or nothing new do not reach it.
			HttpMethod.LogOut(iib.getIp(), (int) iib.getPort()+"");
		}	
	}
	
	/**
	 * Compares canonical paths, so ".." segments and links are resolved first; appending the
	 * separator keeps "/x/Lib1" from matching "/x/Lib10/a", and the folder itself does not count
	 * as inside it. An IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File target) {
		try {
			String dirPath = dir.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.startsWith(dirPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Created when the activity is constructed on the main thread and bound to that thread's
	 * looper, so handleMessage and the Runnables the worker posts all run on the UI thread.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Shows progress as position over maximum, e.g. "3/5", with the device path of the
			// latest file.
			progressBar2.setProgress(msg.arg1);
			progressTextView.setText(msg.arg1+"/"+progressBar2.getMax());
			filePathTextView.setText(msg.obj.toString());
			// Reaching the maximum, from the last progress message or the final one, opens the
			// picture library and closes this screen.
			if (msg.arg1==progressBar2.getMax()) {
				Intent intent = new Intent();
				intent.setClass(ImportPictureActivity.this, PictureLibActivity.class);
				startActivity(intent);
				finish();
			}
			
		}
		
	};
}
