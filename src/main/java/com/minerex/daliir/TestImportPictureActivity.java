/*
 * Imports the images in the DaLiIR "test" folder on external storage into the library named by
 * libName, working on a background thread. ImportThread picks each file whose name is not yet in
 * the library's original folder, copies it into the original and edit folders, and reads its
 * header through DlvJni. From that header it writes the CCD bytes to the ccd folder and builds an
 * XML description in the data folder. After each file it sends a Message holding the count done
 * and the path; the main-thread handler updates the progress views and, when the count reaches the
 * bar's maximum, opens PictureLibActivity and finishes. The buttons clear importFlag, and the
 * thread checks it after each file.
 */
package com.minerex.daliir;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldatec.jni.dlv.DlvJni;
import com.im.imlib.IMLib;
import com.mt.mtlib.MTlibActivity;
import com.minerex.daliir.beans.InstrumentInfoBean;
import com.minerex.daliir.jni.DALIFileContent;
import com.minerex.daliir.jni.TagDLIMAGEFILEHEADER;
import com.minerex.daliir.utils.FileUtils;
import com.minerex.daliir.utils.TimerTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestImportPictureActivity extends Activity {

	private TextView filePathTextView  = null;
	private TextView progressTextView  = null;
	private ProgressBar progressBar1 = null;
	private ProgressBar progressBar2 = null;
	private Button cancelButton      = null;
	
	/**
	 * The buttons write this on the main thread and ImportThread reads it at the end of each pass;
	 * volatile makes the write visible to that read.
	 */
	private volatile boolean importFlag = true;
	private String libName = null;
	private String operation = null;
	private InstrumentInfoBean iib = null;
	
	/**
	 * Created with the activity on the main thread, so it runs there and may touch views;
	 * ImportThread only reaches the UI through this handler.
	 */
	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        progressBar2.setProgress(msg.arg1);
	        // msg.arg1 is the count of files finished, so the third of five files shows "3/5".
	        progressTextView.setText(msg.arg1+"/"+progressBar2.getMax());
	        filePathTextView.setText(msg.obj.toString());
	        // The last file's message matches the maximum set in run(), e.g. 5 of 5, and that
	        // alone opens the library screen.
	        if(msg.arg1 == progressBar2.getMax()){
	        	Intent it = new Intent();
	        	it.setClass(TestImportPictureActivity.this, PictureLibActivity.class);
	        	startActivity(it);
	        	finish();
	        }
	    }
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_picture);
        NavigationBar navigationBar = (NavigationBar)findViewById(R.id.navigationBar);
        navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving stops the import after the file in hand, as the cancel button does.
                importFlag = false;
                finish();
            }
        });

        filePathTextView = (TextView) findViewById(R.id.file_path_textview);
        progressTextView = (TextView) findViewById(R.id.progress_textview);
        progressBar1 = (ProgressBar) findViewById(R.id.import_progress);
        progressBar2 = (ProgressBar) findViewById(R.id.import_progress2);
        
        cancelButton = (Button) findViewById(R.id.stop_import_button);
        cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				importFlag = false;
			}
		});
        
        // With this value the thread's folders become DaLiIR/original/test, DaLiIR/edit/test,
        // DaLiIR/data/test and DaLiIR/ccd/test.
        libName = "test";
        operation = getIntent().getStringExtra("Operation");
        iib = (InstrumentInfoBean) getIntent().getSerializableExtra("Object");
        
        // Started only after libName, operation and iib are set, so the thread sees them filled
        // in.
        new ImportThread().start();
    }

	private class ImportThread extends Thread{

		@Override
		public void run() {
			
			if (libName != null && libName.length() !=0) {

				String path = Environment.getExternalStorageDirectory()+File.separator+"DaLiIR";
				// 创建各种类型的文件夹
				File rawDir = new File(path + File.separator + "original" + File.separator + libName);
				File editDir = new File(path + File.separator + "edit" + File.separator + libName);
				File dataDir = new File(path + File.separator + "data" + File.separator + libName);
				File ccdDir = new File(path + File.separator + "ccd" + File.separator + libName);
				// mkdirs also creates missing parents such as DaLiIR itself, so rawDir exists
				// before it is listed below.
				if (!rawDir.exists()) rawDir.mkdirs();
				if (!editDir.exists()) editDir.mkdirs();
				if (!dataDir.exists()) dataDir.mkdirs();
				if (!ccdDir.exists()) ccdDir.mkdirs();
				
				// 查找需要导入的图像（原始文件夹中尚未存在的同名文件）

				ArrayList<File> list = new ArrayList<File>();
				File[] originalFileArray = rawDir.listFiles();
				
				File testDir = new File(path + File.separator + "test");	
				File[] testFileArray = testDir.listFiles();
				// A missing test folder imports nothing, as an empty one does.
				if (testFileArray == null) testFileArray = new File[0];
				// Only names are compared, not contents: with a.jpg and b.jpg in test and a.jpg
				// already in original, only b.jpg is queued.
				for (int i = 0; i < testFileArray.length; i++) {
					// Takes the text after the last separator, e.g. ".../DaLiIR/test/b.jpg" gives
					// "b.jpg".
					String testFileName = testFileArray[i].getAbsolutePath().substring(
							testFileArray[i].getAbsolutePath().lastIndexOf(File.separator) + 1);
					boolean dup = false;
					for (int j = 0; j < originalFileArray.length; j++) {
						String originalFileName = originalFileArray[j].getAbsolutePath().substring(
								originalFileArray[j].getAbsolutePath().lastIndexOf(File.separator) + 1);
						if (testFileName.equals(originalFileName)) {
							dup = true;
							break;
						}
					}
					if (!dup) {
						list.add(testFileArray[i]);
					}
				}

				final int fileNum = list.size();
				// Posted to the same queue as the later progress messages and ahead of them, so
				// the bar's maximum is set before the first message compares against it.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// progressBar1 is hidden and progressBar2 shown, with its maximum at the
						// number of files queued.
						progressBar1.setVisibility(View.INVISIBLE);
						progressBar2.setMax(fileNum);
						progressBar2.setVisibility(View.VISIBLE);
					}
				});
				
				// With no files queued the loop sends no message, so the handler never reaches its
				// maximum and the screen stays until it is left.
				for (int i = 0; i < fileNum; i++) {
					
					File file = list.get(i);
					String filePath = file.getAbsolutePath();
					String fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
					
					// 复制到原始文件夹
					FileUtils.copyFile(filePath, rawDir + File.separator + fileName);
					// 复制到编辑文件夹
					FileUtils.copyFile(filePath, editDir + File.separator + fileName);
					
					// The XML takes the name up to the last dot, e.g. "a.b.jpg" gives "a.b.xml", or the
					// whole name when it has no dot.
					String xmlName = FileUtils.getFilePathWithoutSuffix(fileName); // XML的名字
					
					// 实时更新UI线程
					Message msg = new Message();
					// Sent once the file's CCD and XML are written, or once it is copied when its
					// header can't be parsed, so that file still counts toward the total that ends the
					// import and the library opens only on finished files.
					msg.arg1 = i+1;
					msg.obj = filePath;
					
					// 获取图像信息
					DALIFileContent dfc = DlvJni.getIRHeader(rawDir + File.separator + fileName);
					if(dfc == null) {
						handler.sendMessage(msg);
						continue;
					}
					
					// 生成相应的XML文件
					File xmlFile = new File(dataDir.getAbsoluteFile() + File.separator + xmlName + ".xml");
					
					// 生成CCD文件
					FileUtils.writeDataToFile(dfc.getCcd(), dfc.getCcd().length, ccdDir + File.separator + fileName);
					
					// 以下是生成XML文件的操作
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = null;
					try {
						builder = factory.newDocumentBuilder();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// An XML that already exists is deleted, and a new one is built in its place.
					if (xmlFile.exists()) { // 删除原来的xml文件
						xmlFile.delete();
					}
					// Runs once the old XML is deleted or when there was none.
					if (!xmlFile.exists()) {
						File img = new File(rawDir + File.separator + fileName);
						try {
							// The file is created empty first; the transform below fills it.
							xmlFile.createNewFile();
							Document document = builder.newDocument();
        					Element root = document.createElement("Root");
        					
        					// Both dates come from the raw copy's last-modified time.
        					root.setAttribute("CreateDate", TimerTool.formatTimeStamp(img.lastModified())); // 创建日期
        					root.setAttribute("FileName", img.getName());					                 // 文件名
        					root.setAttribute("FileSize", String.valueOf(img.length())); 	                 // 文件大小
        					root.setAttribute("ModifyDate", TimerTool.formatTimeStamp(img.lastModified())); // 修改时间
        					
        					if(dfc == null){
        						
        						root.setAttribute("IsDaLiImage", "false"); // 是否为DL图像
        					}else{
        						root.setAttribute("IsDaLiImage", "true");  // 是否为DL图像

        						TagDLIMAGEFILEHEADER dlifh = dfc.getHeader();
        						root.setAttribute("DeviceID", dlifh.getDeviceID());     	    	    // 采集时设备ID DeviceID
								root.setAttribute("DeviceType", dlifh.getDeviceType());             // 采集时设备类型 DeviceType
								root.setAttribute("HandoverH", dlifh.getnImageHeight()+"");         // 拆分的图像高度，默认为图像高度 HandoverH
								root.setAttribute("HandoverW", dlifh.getnImageWidth()+"");     	    // 拆分图像宽度，默认为图像宽度 HandoverW
								root.setAttribute("HandoverX", "0");   	         					// 拆分图像起始X坐标 HandoverX
								root.setAttribute("HandoverY", "0");     	         				// 拆分图像起始Y坐标 HandoverY
								root.setAttribute("HandoverShow", "false");         	 			// 是否执行红外拆分 HandoverShow
								root.setAttribute("FirstShow", "true"); 	        				// 第一次打开该图像 FirstShow
								// HasMTD is "true" whenever the header reports measurement data of
								// nonzero length.
								if(dfc.getMtdLength() != 0)
									root.setAttribute("HasMTD", "true");          		    		// 图像中是否包含测温数据：即上次测温温度等参数 HasMTD
								else
									root.setAttribute("HasMTD", "false"); 		            		// 图像中是否包含测温数据：即上次测温温度等参数 HasMTD
								root.setAttribute("ImageHeight",dlifh.getnImageHeight()+""); 		// 原始图像高度 ImageHeight
								root.setAttribute("ImageSize", dlifh.getnImageWidth()+"x"+dlifh.getnImageHeight());   // 图像参数 ImageWidth,ImageHeight ImageSize
								root.setAttribute("ImageWidth",dlifh.getnImageWidth()+""); 			// 原始图像宽度 ImageWidth

								// The Last* and Origin* attributes are read from the same
								// measurement data, so the two sets start out equal for a new
								// import.
								root.setAttribute("LastAmbientTemp", ""+MTlibActivity.MT_GetAmbientTemp(dfc.getMtd()));            // 上次测温环境温度 LastAmbientTemp
								root.setAttribute("LastBackgroundTemp", ""+MTlibActivity.MT_GetBackgroundTemp(dfc.getMtd()));      // 上次测温背景温度 LastBackgroundTemp
								root.setAttribute("LastDistant", ""+MTlibActivity.MT_GetDistant(dfc.getMtd()));              	    // 上次测温距离 LastDistant
								root.setAttribute("LastEmissivity", ""+MTlibActivity.MT_GetEmissivity(dfc.getMtd()));          	// 上次测温发射率 LastEmissivity
								root.setAttribute("LastHumidity", ""+MTlibActivity.MT_GetHumidity(dfc.getMtd())); 	           		// 上次测温湿度 LastHumidity

								root.setAttribute("OriginAmbientTemp", ""+MTlibActivity.MT_GetAmbientTemp(dfc.getMtd()));          // 所保存图像环境温度  OriginAmbientTemp
								root.setAttribute("OriginBackgroundTemp", ""+MTlibActivity.MT_GetBackgroundTemp(dfc.getMtd())); 	// 所保存图像背景温度 OriginBackgroundTemp
								root.setAttribute("OriginDistant", ""+MTlibActivity.MT_GetDistant(dfc.getMtd()));   				// 所保存图像距离 OriginDistant
								root.setAttribute("OriginEmissivity", ""+MTlibActivity.MT_GetEmissivity(dfc.getMtd()));  		    // 所保存图像发射率 OriginEmissivity
								root.setAttribute("OriginHumidity", ""+MTlibActivity.MT_GetHumidity(dfc.getMtd())); 	            // 所保存图像湿度 OriginHumidity

								root.setAttribute("SystemCreateTime", dlifh.getSystemCreateTime());  // 创建在哪个版本产品中 SystemCreateTime
								root.setAttribute("SystemVersion", dlifh.getSystemVersion()); 	    // 创建在哪个软件版本中 SystemVersion

								root.setAttribute("nAperLeast", dlifh.getnAperLeast()+"");   		// 红外镜头最小光圈 nAperLeast
								root.setAttribute("nAperMost", dlifh.getnAperMost()+"");    		// 红外镜头最大光圈  nAperMost

								// The type is written as a number here and as a localized label
								// below: 1, 2 and 3 get their own strings, and any other value
								// gets the type0 string.
								root.setAttribute("nExternLenType", (int) dlifh.getnExternLenType()+"");          // 调光片类型 nExternLenType
								if (dlifh.getnExternLenType() == 1) {
									root.setAttribute("nExternLenTypeStr", getResources().getString(R.string.text_extend_type1));
								} else if (dlifh.getnExternLenType() == 2) {
									root.setAttribute("nExternLenTypeStr", getResources().getString(R.string.text_extend_type2));
								} else if (dlifh.getnExternLenType() == 3) {
									root.setAttribute("nExternLenTypeStr", getResources().getString(R.string.text_extend_type3));
								} else {
									root.setAttribute("nExternLenTypeStr", getResources().getString(R.string.text_extend_type0));
								}

								root.setAttribute("RulerIndex", "1");        					// 标尺 RulerIndex
								root.setAttribute("RotationAngle", "-90");   					// 旋转角度 RotationAngle

								short width = dfc.getHeader().getnImageWidth();
								short height = dfc.getHeader().getnImageHeight();
								// Runs a histogram over the IR image to find the lowest and
								// highest gray levels, which MT_GrayToTemp then turns into
								// temperatures for the palette range.
								IMLib.IM_Init();
								long pImHandle = IMLib.IM_AllocResource();
								IMLib.IM_SetImageResolution(pImHandle, width,height);
								IMLib.IM_SetFilterMode(pImHandle, 0);
								IMLib.IM_SetAGCStatus(pImHandle, 2);
								IMLib.IM_DoHistogramProcess(pImHandle,dfc.getIrImage());
								int minPixel = IMLib.IM_GetHistogramMinGray(pImHandle);
								int maxPixel = IMLib.IM_GetHistogramMaxGray(pImHandle);
								
								// One-element arrays serve as output parameters for MT_GrayToTemp.
								float[] minTemp = new float[1];
								float[] maxTemp = new float[1];
								MTlibActivity.MT_GrayToTemp(dfc.getMtd(),minPixel, minTemp);
								MTlibActivity.MT_GrayToTemp(dfc.getMtd(),maxPixel, maxTemp);
								// The handle is freed once both gray levels are read; the
								// temperature conversion does not use it.
								IMLib.IM_FreeResource(pImHandle);
								
								float maxTem = maxTemp[0];
								float minTem = minTemp[0];

								// A temperature of exactly 0 falls back to 30 for the maximum and
								// 20 for the minimum; e.g. a maximum of 35.5 is written as "35.5",
								// a maximum of 0 as "30".
								if(maxTem==0){
									root.setAttribute("PaletteMaxTemp","30"); 							// 读模式时：最大值所对应的温度（以改变），写模式时：最大值所对应的温度（可改变） PaletteMaxTemp
									root.setAttribute("PaletteOriMaxTemp","30");     					// 原始数据（不变） PaletteOriMaxTemp
								}else{
									root.setAttribute("PaletteMaxTemp",""+maxTem); // 读模式时：最大值所对应的温度（以改变），写模式时：最大值所对应的温度（可改变） PaletteMaxTemp
									root.setAttribute("PaletteOriMaxTemp",""+maxTem);     				// 原始数据（不变） PaletteOriMaxTemp
								}
								if(minTem==0){
									root.setAttribute("PaletteMinTemp","20"); 	      					// 读模式时：最小值所对应的温度（以改变），写模式时：最小值所对应的温度（可改变） PaletteMinTemp
									root.setAttribute("PaletteOriMinTemp","20");							// 原始数据，不变 PaletteOriMinTemp
								}else{
									root.setAttribute("PaletteMinTemp",minTem+""); 	      				// 读模式时：最小值所对应的温度（以改变），写模式时：最小值所对应的温度（可改变） PaletteMinTemp
									root.setAttribute("PaletteOriMinTemp",minTem+"");					// 原始数据，不变 PaletteOriMinTemp
								}
								root.setAttribute("isMinTempLock","false");	// 是否锁定测温模式-锁定初始温度
								root.setAttribute("isMaxTempLock","false");	// 是否锁定测温模式-锁定最大温度
								
								// 生成点线面的标签
								Element pointInsert = document.createElement("PointInsert");
								Element recInsert = document.createElement("RecInsert");
								Element lineInsert = document.createElement("LineInsert");
								// Builds ten point items and ten rectangle items, indexed 0 to 9,
								// but only two line items (k < 2), all with isInsert "false".
								for(int k=0;k<10;k++){
									Element point = document.createElement("Item");
									Element rec = document.createElement("Item");
									point.setAttribute("index", k+"");
									rec.setAttribute("index", k + "");
									point.setAttribute("isInsert", "false");
									rec.setAttribute("isInsert", "false");
									if(k<2){
										Element line = document.createElement("Item");
										line.setAttribute("index", k+"");
										line.setAttribute("isInsert", "false");
										lineInsert.appendChild(line);
									}

									pointInsert.appendChild(point);
									recInsert.appendChild(rec);
								}
								
								root.appendChild(pointInsert);
								root.appendChild(lineInsert);
								root.appendChild(recInsert);
								
								// The three lists are added empty.
								Element pointList = document.createElement("PointList");
								Element lineList = document.createElement("LineList");
								Element recList= document.createElement("RecList");
								root.appendChild(pointList);
								root.appendChild(lineList);
								root.appendChild(recList);
        					}
        					// Appended after all attributes and children are set, so the whole
        					// tree is written in one transform.
        					document.appendChild(root);
        					// A failure while writing removes the XML file, and the loop moves on
        					// to the next file.
        					try {
        						Transformer transformer = TransformerFactory.newInstance().newTransformer();
        						// The output declares "utf8" as its encoding.
        						transformer.setOutputProperty(OutputKeys.ENCODING,"utf8");
        						transformer.transform(new DOMSource(document), new StreamResult(xmlFile)); 
        					} catch (Exception e) {
        						e.printStackTrace();
        						xmlFile.delete();
        					}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Sent for every written file, so the count keeps climbing toward the maximum
					// even when the XML step failed.
					handler.sendMessage(msg);

					// A stop request takes effect only here: with five files and a cancel during
					// the third, message 3 is sent, finish is posted and files 4 and 5 are
					// skipped; as they never reached the original folder, the next run queues them
					// again.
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
			}
		}
	}
}
