package com.minerex.daliir;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.taldatec.jni.dlv.DlvJni;
import com.im.imlib.IMLib;
import com.mt.mtlib.MTLibJNI;
import com.mt.mtlib.MTlibActivity;
import com.minerex.daliir.jni.CCDCutState;
import com.minerex.daliir.jni.DALIFileContent;
import com.minerex.daliir.jni.JNIInterface;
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

public class MainActivity extends Activity {

	private Handler handler;
	private ProgressDialog dialog;

	private Button picLibButton;
	private Button instrumentButton;
	private Button reportButton;
	private Button settingButton;

	public static void start(Context pContext) {
		Intent aIntent = new Intent();
		aIntent.setClass(pContext, MainActivity.class);
		pContext.startActivity(aIntent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		this.init();
		new ImportTestPicThread().start();
	}

	private void init() {
		handler = new Handler();
		JNIInterface.init();
		MTLibJNI.init();
		initView();
		initFile();
	}

	private void initFile() {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			String miLiRoot = Environment.getExternalStorageDirectory()
					+ File.separator + "DaLiIR";

			File originalRoot = new File(miLiRoot + File.separator + "original");
			File editRoot = new File(miLiRoot + File.separator + "edit");
			File dataRoot = new File(miLiRoot + File.separator + "data");
			File templateRoot = new File(miLiRoot + File.separator + "template");
			File reportRoot = new File(miLiRoot + File.separator + "report");
			File tempRoot = new File(miLiRoot + File.separator + "temp");
			File ccdRoot = new File(miLiRoot + File.separator + "ccd");
			File sampleRoot = new File(miLiRoot + File.separator + "test");

			if (!originalRoot.exists()) {
				originalRoot.mkdirs();
			}
			if (!editRoot.exists()) {
				editRoot.mkdirs();
			}
			if (!dataRoot.exists()) {
				dataRoot.mkdirs();
			}
			if (!templateRoot.exists()) {
				templateRoot.mkdirs();
			}
			if (!reportRoot.exists()) {
				reportRoot.mkdirs();
			}
			if (!tempRoot.exists()) {
				tempRoot.mkdirs();
			}
			if (!ccdRoot.exists()) {
				ccdRoot.mkdirs();
			}
			if (!sampleRoot.exists()) {
				sampleRoot.mkdirs();
			}
		}

	}

	private void initView() {
		settingButton = ((NavigationBar) findViewById(R.id.navigationBar))
				.getBtn_right();
		picLibButton = (Button) findViewById(R.id.picture_lib_btn);
		instrumentButton = (Button) findViewById(R.id.instrument_btn);
		reportButton = (Button) findViewById(R.id.report_btn);

		settingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});

		picLibButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, PictureLibActivity.class);
				startActivity(intent);
			}
		});
		instrumentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,
						SearchInstrumentActivity.class);
				startActivity(intent);

			}
		});

		reportButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ReportPreviewActivity.class);
				startActivity(intent);
			}
		});

	}

	private void importTestPic() {
		String miLiRoot = Environment.getExternalStorageDirectory()
				+ File.separator + "DaLiIR";

		// 复制模板
		String language = getResources().getConfiguration().locale
				.getLanguage();
		Log.e("language", language);
		if ("zh".equals(language)) {
			FileUtils.copyFilesFassets(MainActivity.this, "template"
					+ File.separator + "zh", miLiRoot + File.separator
					+ "template");
		} else {
			FileUtils.copyFilesFassets(MainActivity.this, "template"
					+ File.separator + "en", miLiRoot + File.separator
					+ "template");
		}

		// 生成导入文件夹
		File originalSampleRoot = new File(miLiRoot + File.separator
				+ "original" + File.separator + "test");
		File editSampleRoot = new File(miLiRoot + File.separator + "edit"
				+ File.separator + "test");
		File dataSampleRoot = new File(miLiRoot + File.separator + "data"
				+ File.separator + "test");
		File ccdSampleRoot = new File(miLiRoot + File.separator + "ccd"
				+ File.separator + "test");

		if (!originalSampleRoot.exists()) {
			originalSampleRoot.mkdirs();
		}
		if (!editSampleRoot.exists()) {
			editSampleRoot.mkdirs();
		}
		if (!dataSampleRoot.exists()) {
			dataSampleRoot.mkdirs();
		}
		if (!ccdSampleRoot.exists()) {
			ccdSampleRoot.mkdirs();
		}

		// 将测试图片放到sd卡中
		if (FileUtils.getListFiles(
				new File(miLiRoot + File.separator + "test")).size() == 0) {
			FileUtils.copyFilesFassets(MainActivity.this, "picture", miLiRoot
					+ File.separator + "test");
		}

		ArrayList<String> newNameList = new ArrayList<String>();
		ArrayList<String> pathList = new ArrayList<String>();
		// 导入默认图片
		ArrayList<File> importedFileList = FileUtils
				.getListFiles(originalSampleRoot);
		ArrayList<File> testFileList = FileUtils.getListFiles(new File(miLiRoot
				+ File.separator + "test"));

		for (int i = 0; i < testFileList.size(); i++) {
			boolean isContains = false;
			String testFileName = null;
			String absolutePath = testFileList.get(i).getAbsolutePath();
			// 获得DCIM之后的相对文件名（不含后缀）
			int index = absolutePath.indexOf("DCIM");
			if (index != -1) {
				testFileName = FileUtils.getFilePathWithoutSuffix(absolutePath
						.substring(index + 4));
			}

			for (int j = 0; j < importedFileList.size(); j++) {
				String otherPath = importedFileList.get(j).getAbsolutePath();
				index = otherPath.indexOf("test");
				String otherFileName = "";
				if (index != -1) {
					otherFileName = FileUtils.getFilePathWithoutSuffix(otherPath
							.substring(index + 4));
				}
				if (testFileName != null
						&& testFileName.equals(otherFileName)) {
					isContains = true;
					break;
				}
			}
			if (!isContains) {
				newNameList.add(testFileName);
				pathList.add(absolutePath);
			}
		}

		for (int i = 0; i < newNameList.size(); i++) {
			FileUtils.copyFile(pathList.get(i),
					originalSampleRoot + newNameList.get(i) + ".dali");
			File originalFile = new File(originalSampleRoot
					+ newNameList.get(i) + ".dali");
			String newName = newNameList.get(i);
			DALIFileContent fileContent = DlvJni
					.getIRHeader(originalSampleRoot + newNameList.get(i)
							+ ".dali");

			if (fileContent == null) {
				if (originalFile.exists()) {
					originalFile.delete();
				}
				continue;
			} else if (fileContent.getFileVersion() < 3) {
				if (originalFile.exists()) {
					originalFile.delete();
				}
				continue;
			}

			// 复制jpg文件
			FileUtils.copyFile(pathList.get(i), editSampleRoot
					+ newNameList.get(i) + ".jpg");

			if (fileContent.getCcdLength() > 0) {
				// 将CCD数据保存为文件
				CCDCutState ccdCutState = fileContent.getCcdCutState();
				if ((ccdCutState.getW() != 0 || ccdCutState.getH() != 0)
						&& ccdCutState.getW() <= fileContent.getHeader()
								.getnImageWidth()
						&& ccdCutState.getH() <= fileContent.getHeader()
								.getnImageHeight()) {
					FileUtils.writeDataToFile(fileContent.getCcd(),
							fileContent.getCcd().length, ccdSampleRoot + newNameList.get(i) + ".dali");
				}

			}

			// 生成XML文件
			writePictureXml(new File(dataSampleRoot.getAbsoluteFile() + newName
					+ ".xml"), new File(originalSampleRoot + newNameList.get(i)
					+ ".dali"), fileContent);

		}

		// 删除test文件夹中所有文件
		FileUtils.delAllFile(miLiRoot + File.separator + "test"
				+ File.separator);
	}

	/**
	 * 用DOM生成图片的XML描述文件
	 * 
	 * @param saveXmlFile
	 */

	private void writePictureXml(File saveXmlFile, File sourceFile,
			DALIFileContent fileContent) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;

		try {
			db = dbf.newDocumentBuilder();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (saveXmlFile.exists()) {
			saveXmlFile.delete();
		}

		try {
			saveXmlFile.getParentFile().mkdirs();
			saveXmlFile.createNewFile();

			// 另存文件
			Document doc = db.newDocument();

			Element root = doc.createElement("Root");
			root.setAttribute("CreateDate",
					TimerTool.formatTimeStamp(sourceFile.lastModified()));
			root.setAttribute("FileName", sourceFile.getName());
			root.setAttribute("FileSize",
					String.valueOf(sourceFile.length()));
			root.setAttribute("ModifyDate",
					TimerTool.formatTimeStamp(sourceFile.lastModified()));

			if (fileContent == null) {
				root.setAttribute("IsDaLiImage", "false");
			} else {
				// 为root节点添加属性
				root.setAttribute("IsDaLiImage", "true");

				TagDLIMAGEFILEHEADER tagDLIMAGEFILEHEADER = fileContent
						.getHeader();
				root.setAttribute("DeviceID", tagDLIMAGEFILEHEADER.getDeviceID());
				root.setAttribute("DeviceType",
						tagDLIMAGEFILEHEADER.getDeviceType());
				root.setAttribute("HandoverH", ""
						+ (int) tagDLIMAGEFILEHEADER.getnImageHeight());
				root.setAttribute("HandoverW", ""
						+ (int) tagDLIMAGEFILEHEADER.getnImageWidth());
				root.setAttribute("HandoverX", "0");
				root.setAttribute("HandoverY", "0");
				root.setAttribute("HandoverShow", "false");
				root.setAttribute("FirstShow", "true");

				if (fileContent.getMtdLength() != 0) {
					root.setAttribute("HasMTD", "true");
				} else {
					root.setAttribute("HasMTD", "false");
				}

				root.setAttribute("ImageHeight", ""
						+ (int) tagDLIMAGEFILEHEADER.getnImageHeight());
				root.setAttribute("ImageSize",
						(int) tagDLIMAGEFILEHEADER.getnImageWidth() + "x"
								+ (int) tagDLIMAGEFILEHEADER.getnImageHeight());
				root.setAttribute("ImageWidth", ""
						+ (int) tagDLIMAGEFILEHEADER.getnImageWidth());

				byte[] mtdData = fileContent.getMtd();

				root.setAttribute("LastAmbientTemp", ""
						+ (tagDLIMAGEFILEHEADER.getnAmbientTemp100() / 100f));

				root.setAttribute("LastBackgroundTemp", ""
						+ MTlibActivity.MT_GetBackgroundTemp(mtdData));

				root.setAttribute("LastDistant", ""
						+ (int) tagDLIMAGEFILEHEADER.getnDistance());

				root.setAttribute("LastEmissivity", ""
						+ (tagDLIMAGEFILEHEADER.getfEmissivity100() / 100f));

				root.setAttribute("LastHumidity", ""
						+ (int) tagDLIMAGEFILEHEADER.getnHum100());

				root.setAttribute("OriginAmbientTemp", ""
						+ (tagDLIMAGEFILEHEADER.getnAmbientTemp100() / 100f));

				root.setAttribute("OriginBackgroundTemp", ""
						+ MTlibActivity.MT_GetBackgroundTemp(mtdData));

				root.setAttribute("OriginDistant", ""
						+ (int) tagDLIMAGEFILEHEADER.getnDistance());

				root.setAttribute("OriginEmissivity", ""
						+ (tagDLIMAGEFILEHEADER.getfEmissivity100() / 100f));

				root.setAttribute("OriginHumidity", ""
						+ (int) tagDLIMAGEFILEHEADER.getnHum100());

				root.setAttribute("SystemCreateTime",
						tagDLIMAGEFILEHEADER.getSystemCreateTime());

				root.setAttribute("SystemVersion",
						tagDLIMAGEFILEHEADER.getSystemVersion());

				root.setAttribute("nAperLeast",
						tagDLIMAGEFILEHEADER.getnAperLeast() + "");
				root.setAttribute("nAperMost",
						tagDLIMAGEFILEHEADER.getnAperMost() + "");
				root.setAttribute("nExternLenType",
						(int) tagDLIMAGEFILEHEADER.getnExternLenType() + "");

				if (tagDLIMAGEFILEHEADER.getnExternLenType() == '\u0001') {
					root.setAttribute("nExternLenTypeStr",
							getResources().getString(R.string.text_extend_type1));
				} else if (tagDLIMAGEFILEHEADER.getnExternLenType() == '\u0002') {
					root.setAttribute("nExternLenTypeStr",
							getResources().getString(R.string.text_extend_type2));
				} else if (tagDLIMAGEFILEHEADER.getnExternLenType() == '\u0003') {
					root.setAttribute("nExternLenTypeStr",
							getResources().getString(R.string.text_extend_type3));
				} else {
					root.setAttribute("nExternLenTypeStr",
							getResources().getString(R.string.text_extend_type0));
				}

				root.setAttribute("RulerIndex",
						(int) tagDLIMAGEFILEHEADER.getnColorID() + "");

				root.setAttribute("RotationAngle", "-90");

				short w = fileContent.getHeader().getnImageWidth();
				short h = fileContent.getHeader().getnImageHeight();

				// 通过直方图计算调色板的温度范围
				IMLib.IM_Init();
				long IMHandle = IMLib.IM_AllocResource();
				IMLib.IM_SetImageResolution(IMHandle, w, h);
				IMLib.IM_SetFilterMode(IMHandle, 0);
				IMLib.IM_SetAGCStatus(IMHandle, 2);
				IMLib.IM_DoHistogramProcess(IMHandle, fileContent.getIrImage());
				int minGry = IMLib.IM_GetHistogramMinGray(IMHandle);
				int maxGry = IMLib.IM_GetHistogramMaxGray(IMHandle);
				float[] tmpMax = new float[1];
				float[] tmpMin = new float[1];
				MTlibActivity.MT_GrayToTemp(fileContent.getMtd(), minGry, tmpMin);
				MTlibActivity.MT_GrayToTemp(fileContent.getMtd(), maxGry, tmpMax);
				IMLib.IM_FreeResource(IMHandle);

				if (tmpMax[0] == 0) {
					root.setAttribute("PaletteMaxTemp", "30");
					root.setAttribute("PaletteOriMaxTemp", "30");
				} else {
					root.setAttribute("PaletteMaxTemp", "" + tmpMax[0]);
					root.setAttribute("PaletteOriMaxTemp", "" + tmpMax[0]);
				}
				if (tmpMin[0] == 0) {
					root.setAttribute("PaletteMinTemp", "20");
					root.setAttribute("PaletteOriMinTemp", "20");
				} else {
					root.setAttribute("PaletteMinTemp", "" + tmpMin[0]);
					root.setAttribute("PaletteOriMinTemp", "" + tmpMin[0]);
				}

				root.setAttribute("isMinTempLock", "false");
				root.setAttribute("isMaxTempLock", "false");

				// 创建子节点
				Element pointInsert = doc.createElement("PointInsert");
				Element lineInsert = doc.createElement("LineInsert");
				Element recInsert = doc.createElement("RecInsert");

				// 为point、rec、line添加子节点
				for (int i = 0; i < 10; i++) {
					Element pointTmpInsert = doc.createElement("Item");
					Element recTmpInsert = doc.createElement("Item");
					pointTmpInsert.setAttribute("index", "" + i);
					recTmpInsert.setAttribute("index", "" + i);

					pointTmpInsert.setAttribute("isInsert", "false");
					recTmpInsert.setAttribute("isInsert", "false");

					if (i < 2) {
						Element lineTmpInsert = doc.createElement("Item");
						lineTmpInsert.setAttribute("index", "" + i);
						lineTmpInsert.setAttribute("isInsert", "false");
						lineInsert.appendChild(lineTmpInsert);
					}

					pointInsert.appendChild(pointTmpInsert);
					recInsert.appendChild(recTmpInsert);
				}

				// 把子节点添加到上级节点
				root.appendChild(pointInsert);
				root.appendChild(lineInsert);
				root.appendChild(recInsert);

				// 为root添加PointList、LineList、RecList节点
				Element pointList = doc.createElement("PointList");
				Element lineList = doc.createElement("LineList");
				Element recList = doc.createElement("RecList");

				root.appendChild(pointList);
				root.appendChild(lineList);
				root.appendChild(recList);
			}
			// 添加root节点到document
			doc.appendChild(root);

			try {
				// 先存至临时文件，再复制到目标文件
				File tempFile = new File(Environment
						.getExternalStorageDirectory()
						+ File.separator
						+ "DaLiIR"
						+ File.separator
						+ "temp"
						+ File.separator + "temp.xml");
				// 存盘
				TransformerFactory tf = TransformerFactory.newInstance();
				Transformer ts = tf.newTransformer();
				ts.setOutputProperty(OutputKeys.ENCODING, "utf8");
				ts.transform(new DOMSource(doc), new StreamResult(tempFile));

				if (FileUtils.copyFile(tempFile.getAbsolutePath(),
						saveXmlFile.getAbsolutePath())) {
					tempFile.delete();
				} else {
					saveXmlFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
				saveXmlFile.delete();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private class ImportTestPicThread extends Thread {

		@Override
		public void run() {
			SharedPreferences sp = MainActivity.this.getPreferences(MODE_PRIVATE);
			if (sp.getBoolean("FirstRun", true)) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						dialog = ProgressDialog.show(MainActivity.this, "",
								MainActivity.this
										.getString(R.string.text_importing_test_pic));
					}

				});

				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("FirstRun", false);
				editor.commit();
				importTestPic();
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (dialog != null) {
							dialog.dismiss();
						}
					}

				});
			}
		}

	}
}
