/*
 * Shows the file and measurement details stored in an XML data file that sits beside an image, and
 * lets the user edit the emissivity, distance and humidity values before handing them back to the
 * activity that started it. onCreate takes five starting values from the launching intent, fills
 * any missing one from the file's Last* attributes, and keeps each in both an ori_ baseline field
 * and an m_ working field. Row taps open input dialogs that change only the working fields and the
 * shown row text, while the right navigation button resets them to the file's Origin* attributes.
 * Leaving by the left button or the back key compares working fields with baselines and returns
 * RESULT_OK with the new values when any differs, else RESULT_CANCELED.
 */
package com.minerex.daliir;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.minerex.daliir.beans.Convertor;
import com.minerex.daliir.utils.ActivityUtil;
import com.minerex.daliir.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ArgControlActivity extends Activity {
	/**
	 * Sentinel for a parameter with no value: intent extras default to it, and every step that
	 * sets a field skips it. No dialog stores it, since each one clamps, floors or rejects its
	 * input.
	 */
	private final float INVALID = -1000000.0F;

	/**
	 * Host for the two info sections; its children are replaced only after the data file has been
	 * parsed.
	 */
	private LinearLayout container;

	/**
	 * Baseline values: those that came in through the intent, or else those loaded from the data
	 * file. The change check compares the current values with them.
	 */
	private float ori_emissivity = INVALID;
	private float ori_ambient = INVALID;
	private float ori_distant = INVALID;
	private float ori_background = INVALID;
	private float ori_humidity = INVALID;

	/**
	 * Working values changed by the dialogs and the reset button. Ambient is in Celsius and
	 * distance is in metres times 100; both are converted only for display.
	 */
	private float m_emissivity = INVALID;
	private float m_ambient = INVALID;
	private float m_distant = INVALID;
	private float m_background = INVALID;
	private float m_humidity = INVALID;

	/**
	 * Parsed data file. It stays null when no path came in, the file is missing or parsing failed,
	 * and the right button does nothing while it is null.
	 */
	private Document document = null;
	/**
	 * Rows for the file section, each a map whose Title and Value keys the adapter binds to the
	 * item layout.
	 */
	private ArrayList<Map<String, Object>> fileInfoList;
	/**
	 * Rows for the parameter section; the dialogs and row() edit these maps in place and then
	 * notify pictureInfoAdapter.
	 */
	private ArrayList<Map<String, Object>> pictureInfoList;
	private SimpleAdapter fileInfoAdapter;
	/**
	 * Created in the same block of onCreate that keeps document non-null, so it exists whenever
	 * document does.
	 */
	private SimpleAdapter pictureInfoAdapter;
	private File dataFile = null;

	/**
	 * The launching intent, reused as the result intent, so the caller gets its own extras back
	 * plus the lowercase result keys.
	 */
	private Intent intent = null;

	/**
	 * Preference-backed unit choices: for distance, 1 means feet and anything else metres; for
	 * temperature, 1 is Fahrenheit, 2 is Kelvin and anything else is Celsius.
	 */
	private int distanceUnitIndex = -1;
	private int temperatureUnitIndex = -1;
	/**
	 * Unit texts appended after formatted numbers in rows and toasts.
	 */
	private String distanceUnitStr = null;
	private String temperatureUnitStr = null;

	/**
	 * The back key ends the screen with the same change check as the left button. A value counts
	 * as changed only when it differs from its baseline as a float, so typing the emissivity it
	 * already had returns RESULT_CANCELED. Result keys are lowercase, unlike the capitalised keys
	 * read in onCreate.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ori_ambient != m_ambient || ori_background != m_background
					|| ori_distant != m_distant || ori_emissivity != m_emissivity
					|| ori_humidity != m_humidity) {
				intent.putExtra("emissivity", m_emissivity);
				intent.putExtra("ambient", m_ambient);
				intent.putExtra("distant", m_distant);
				intent.putExtra("background", m_background);
				intent.putExtra("humidity", m_humidity);
				ArgControlActivity.this.setResult(Activity.RESULT_OK, intent);
				ArgControlActivity.this.finish();
			} else {
				ArgControlActivity.this.setResult(Activity.RESULT_CANCELED,
						intent);
				ArgControlActivity.this.finish();
			}
		}
		// False is returned for every key, the back key included, after finish has already been
		// called for it.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arg_control);

		intent = getIntent();
		// Each value starts as both baseline and working value. A missing extra leaves both at
		// INVALID, so the data file can fill them later.
		m_emissivity = ori_emissivity = intent.getFloatExtra("Emissivity", INVALID);
		m_ambient = ori_ambient = intent.getFloatExtra("Ambient", INVALID);
		Log.e("arg", "ambient:" + m_ambient);
		m_distant = ori_distant = intent.getFloatExtra("Distant", INVALID);
		m_background = ori_background = intent.getFloatExtra("Background", INVALID);
		Log.e("arg", "m_background:" + m_background);
		m_humidity = ori_humidity = intent.getFloatExtra("Humidity", INVALID);

		// With no stored preference, index 0 applies, which means metres and Celsius.
		distanceUnitIndex = ActivityUtil.getPreferenceInt(this,
				"distance_unit_index", 0);
		distanceUnitStr = getString(R.string.text_unit_meter);
		if (distanceUnitIndex == 1) {
			distanceUnitStr = getString(R.string.text_unit_feet);
		}
		temperatureUnitIndex = ActivityUtil.getPreferenceInt(this,
				"temperature_unit_index", 0);
		temperatureUnitStr = getString(R.string.text_unit_celsius);
		if (temperatureUnitIndex == 1) {
			temperatureUnitStr = getString(R.string.text_unit_fahrenheit);
		} else if (temperatureUnitIndex == 2) {
			temperatureUnitStr = getString(R.string.text_unit_kelvin);
		}

		NavigationBar nb = (NavigationBar) findViewById(R.id.navigationBar);
		View btn_left = nb.getBtn_left();

		// Same exit logic as the back key: RESULT_OK with the five lowercase extras if any working
		// value differs from its baseline, else RESULT_CANCELED.
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ori_ambient != m_ambient
						|| ori_background != m_background
						|| ori_distant != m_distant
						|| ori_emissivity != m_emissivity
						|| ori_humidity != m_humidity) {
					intent.putExtra("emissivity", m_emissivity);
					intent.putExtra("ambient", m_ambient);
					intent.putExtra("distant", m_distant);
					intent.putExtra("background", m_background);
					intent.putExtra("humidity", m_humidity);
					ArgControlActivity.this.setResult(Activity.RESULT_OK, intent);
					ArgControlActivity.this.finish();
				} else {
					ArgControlActivity.this.setResult(Activity.RESULT_CANCELED,
							intent);
					ArgControlActivity.this.finish();
				}
			}

		});

		View btn_right = nb.getBtn_right();
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the working values to the file's Origin* attributes but leaves the
				// baselines as they are, so a reset that differs from the starting values still
				// exits with RESULT_OK. The document check also ensures pictureInfoAdapter exists.
				if (document != null) {
					Element root = document.getDocumentElement();
					String originAmbientTemp = root
							.getAttribute("OriginAmbientTemp");
					Log.e("Arg", "originAmbientTemp:" + originAmbientTemp);
					String originBackgroundTemp = root
							.getAttribute("OriginBackgroundTemp");
					Log.e("Arg", "originBackgroundTemp:" + originBackgroundTemp);
					String originDistant = root
							.getAttribute("OriginDistant");
					Log.e("Arg", "originDistant:" + originDistant);
					String originEmissivity = root
							.getAttribute("OriginEmissivity");
					Log.e("Arg", "originEmissivity:" + originEmissivity);
					String originHumidity = root
							.getAttribute("OriginHumidity");
					Log.e("Arg", "originHumidity:" + originHumidity);
					// One try covers all five parses, so an unparsable attribute stops the rest.
					// For example, with OriginDistant unparsable, ambient and background are
					// already reset, but emissivity and humidity keep their values and no row is
					// refreshed. An empty attribute or the INVALID value leaves its field
					// unchanged.
					try {
						if (!TextUtils.isEmpty(originAmbientTemp)) {
							float value = Float.parseFloat(originAmbientTemp);
							if (value != INVALID) {
								m_ambient = value;
							}
						}
						if (!TextUtils.isEmpty(originBackgroundTemp)) {
							float value = Float
									.parseFloat(originBackgroundTemp);
							if (value != INVALID) {
								m_background = value;
							}
						}
						if (!TextUtils.isEmpty(originDistant)) {
							float value = Float.parseFloat(originDistant);
							if (value != INVALID) {
								m_distant = value;
							}
						}
						if (!TextUtils.isEmpty(originEmissivity)) {
							float value = Float.parseFloat(originEmissivity);
							if (value != INVALID) {
								m_emissivity = value;
								Log.e("rightButton=======", m_emissivity + "");
							}
						}
						if (!TextUtils.isEmpty(originHumidity)) {
							float value = Float.parseFloat(originHumidity);
							if (value != INVALID) {
								m_humidity = value;
							}
						}
						// Each row is found by its title, as a row is left out when the data file
						// lacks its value.
						Map<String, Object> map = row(R.string.text_emissivity);
						// Background is reset above but has no row, so it is carried only in the
						// result.
						map.put("Value", String.format("%.2f", m_emissivity));
						map = row(R.string.text_ambient_temp);
						// Ambient stays in Celsius in m_ambient; only the shown text is converted,
						// to one decimal place.
						if (temperatureUnitIndex == 1) {
							map.put(
									"Value",
									String.format(
											"%.1f" + temperatureUnitStr,
											Convertor
													.CelsiusToFahrenheit(m_ambient)));
						} else if (temperatureUnitIndex == 2) {
							map.put(
									"Value",
									String.format(
											"%.1f" + temperatureUnitStr,
											Convertor
													.CelsiusToKelvin(m_ambient)));
						} else {
							map.put("Value", String.format(
									"%.1f" + temperatureUnitStr, m_ambient));
						}
						map = row(R.string.text_distant);
						// m_distant holds metres times 100, so 250 shows as 2.50 with the metre
						// unit, or is converted to feet first.
						if (distanceUnitIndex == 1) {
							map.put(
									"Value",
									String.format(
											"%.2f" + distanceUnitStr,
											Convertor
													.MeterToFeet(m_distant / 100.0F)));
						} else {
							map.put("Value", String.format("%.2f"
									+ distanceUnitStr, m_distant / 100.0F));
						}
						map = row(R.string.text_humidity);
						// Humidity shows as a whole percentage, for example 45.6 shows as 46%.
						map.put("Value", String.format("%.0f", m_humidity)
								+ "%");
						pictureInfoAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		container = (LinearLayout) findViewById(R.id.info_container);

		View fileInfoLayout = getLayoutInflater().inflate(
				R.layout.info_listview_layout, null);
		TextView fileInfoTitle = (TextView) fileInfoLayout
				.findViewById(R.id.info_title_textview);
		ListView fileInfoListView = (ListView) fileInfoLayout.findViewById(R.id.info_listview);
		fileInfoTitle.setText(getString(R.string.text_file_info));
		// The file section is inflated before this check, but with no FilePath extra onCreate
		// returns here, and the container keeps what the layout put in it.
		String imagePath = getIntent().getStringExtra("FilePath");
		if (imagePath == null || imagePath.length() == 0)
			return;
		// Every "edit" becomes "data" and every "jpg" becomes "xml" anywhere in the path, for
		// example /x/edit/a.jpg becomes /x/data/a.xml.
		String filePath = imagePath.replace("edit", "data").replace("jpg", "xml");
		dataFile = new File(filePath);
		DocumentBuilder builder = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止解析外部实体
		try {
			// A factory that does not support a feature throws here; the error is only printed,
			// and setup goes on.
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			builder = factory.newDocumentBuilder();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With no data file nothing else is built: no section, no row click handler, and the right
		// button does nothing.
		if (dataFile.exists()) {
			try {
				// A malformed file leaves document null, with the same effect as a missing file.
				document = builder.parse(dataFile);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (document != null) {
				// 得到根元素
				Element root = document.getDocumentElement();
				String attriStr = null;

				// 文件大小
				String fileSizeStr = root.getAttribute("FileSize");
				String fileSize = "";
				String createDate = root.getAttribute("CreateDate");
				String modifyDate = root.getAttribute("ModifyDate");
				attriStr = root.getAttribute("FileName");
				String fileName = attriStr;
				attriStr = root.getAttribute("IsDaLiImage");
				String isDaLiImage = attriStr;
				attriStr = root.getAttribute("ImageSize");
				String imageSize = attriStr;
				attriStr = root.getAttribute("ImageWidth");
				String imageWidth = attriStr;
				attriStr = root.getAttribute("ImageHeight");
				String imageHeight = attriStr;
				attriStr = root.getAttribute("LastAmbientTemp");
				String lastAmbientTemp = attriStr;
				attriStr = root.getAttribute("LastBackgroundTemp");
				String lastBackgroundTemp = attriStr;
				attriStr = root.getAttribute("LastEmissivity");
				String lastEmissivity = attriStr;
				attriStr = root.getAttribute("LastHumidity");
				String lastHumidity = attriStr;
				attriStr = root.getAttribute("LastDistant");
				String lastObjectDistance = attriStr;
				String deviceId = root.getAttribute("DeviceID");
				attriStr = root.getAttribute("DeviceType");
				String deviceType = attriStr;
				attriStr = root.getAttribute("SystemCreateTime");
				String systemCreateTime = attriStr;
				attriStr = root.getAttribute("SystemVersion");
				String systemVersion = attriStr;
				attriStr = root.getAttribute("nAperLeast");
				String aperStart = attriStr;
				attriStr = root.getAttribute("nAperMost");
				String aperEnd = attriStr;
				attriStr = root.getAttribute("nExternLenType");
				String externLenType = "";
				// Codes 0 to 3 pick a lens text. Any other value, an empty attribute included,
				// falls back to the type 0 text.
				if ("0".equals(attriStr)) {
					externLenType = getString(R.string.text_extend_type0);
				} else if ("1".equals(attriStr)) {
					externLenType = getString(R.string.text_extend_type1);
				} else if ("2".equals(attriStr)) {
					externLenType = getString(R.string.text_extend_type2);
				} else if ("3".equals(attriStr)) {
					externLenType = getString(R.string.text_extend_type3);
				} else {
					externLenType = getString(R.string.text_extend_type0);
				}

				attriStr = root.getAttribute("HasMTD");
				String hasMTD = attriStr;
				attriStr = root.getAttribute("HandoverX");
				String handoverX = attriStr;
				attriStr = root.getAttribute("HandoverY");
				String handoverY = attriStr;
				attriStr = root.getAttribute("HandoverW");
				String handoverW = attriStr;
				attriStr = root.getAttribute("HandoverH");
				String handoverH = attriStr;

				// File rows appear only for non-empty attributes, in this order: name, size,
				// created, modified, image size, device, lens.
				fileInfoList = new ArrayList<Map<String, Object>>();
				if (fileName != null && fileName.length() != 0) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("Title", getString(R.string.text_file_name));
					map.put("Value", fileName);
					fileInfoList.add(map);
				}
				if (fileSizeStr != null && fileSizeStr.length() != 0) {
					float size = 0.0F;
					// Units step up only past a strict greater-than, so 1024 bytes shows as
					// 1024.00B, 1536 as 1.50KB and 3145728 as 3.00MB.
					int fileSizeBytes = Integer.parseInt(fileSizeStr);
					if (fileSizeBytes > (1024 * 1024 * 1024)) {
						size = (float) fileSizeBytes / (float) (1024 * 1024 * 1024);
						fileSize = String.format("%.2f", size) + "GB";
					} else if (fileSizeBytes > (1024 * 1024)) {
						size = (float) fileSizeBytes / (float) (1024 * 1024);
						fileSize = String.format("%.2f", size) + "MB";
					} else if (fileSizeBytes > 1024) {
						size = (float) fileSizeBytes / (float) 1024;
						fileSize = String.format("%.2f", size) + "KB";
					} else {
						size = fileSizeBytes;
						fileSize = String.format("%.2f", size) + "B";
					}
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("Title", getString(R.string.text_file_size));
					map.put("Value", fileSize);
					fileInfoList.add(map);
				}
				if (createDate != null && createDate.length() != 0) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("Title", getString(R.string.text_create_date));
					map.put("Value", createDate);
					fileInfoList.add(map);
				}
				if (modifyDate != null && modifyDate.length() != 0) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("Title", getString(R.string.text_modify_date));
					map.put("Value", modifyDate);
					fileInfoList.add(map);
				}
				if (imageSize != null && imageSize.length() != 0) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("Title", getString(R.string.text_image_size));
					map.put("Value", imageSize);
					fileInfoList.add(map);
				}
				if (deviceId != null && deviceId.length() != 0) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("Title", getString(R.string.text_thermal_imager));
					map.put("Value", deviceId);
					fileInfoList.add(map);
				}
				if (externLenType != null && externLenType.length() != 0) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("Title", getString(R.string.text_shot));
					map.put("Value", externLenType);
					fileInfoList.add(map);
				}
				// Binds each map's Title and Value to the two text views of the item layout.
				fileInfoAdapter = new SimpleAdapter(
						this,
						fileInfoList,
						R.layout.info_list_item,
						new String[] { "Title", "Value" },
						new int[] { R.id.title_textview, R.id.value_textview });
				fileInfoListView.setAdapter(fileInfoAdapter);

				// The parameter section uses the same list layout and item layout as the file
				// section.
				View pictureInfoLayout = getLayoutInflater().inflate(
						R.layout.info_listview_layout, null);
				TextView pictureInfoTitle = (TextView) pictureInfoLayout
						.findViewById(R.id.info_title_textview);
				final ListView pictureInfoListView = (ListView) pictureInfoLayout
						.findViewById(R.id.info_listview);
				pictureInfoTitle.setText(getString(R.string.text_picture_info));
				pictureInfoList = new ArrayList<Map<String, Object>>();
				// Rows are added in the order emissivity, ambient, distance, humidity; a value the
				// file lacks has no row, and the updates find each row by its title.
				if (lastEmissivity != null && lastEmissivity.length() != 0) {

					// An intent value wins over the file. The file's Last* value is used, and also
					// becomes the baseline, only while the field is still INVALID. A parse failure
					// is ignored and leaves the field INVALID, so no row is added.
					if (m_emissivity == INVALID) {
						try {
							m_emissivity = Float.parseFloat(lastEmissivity);
							ori_emissivity = m_emissivity;
						} catch (Exception e) {

						}
					}
					Log.e("ori m_emissivity", m_emissivity + "");
					if (m_emissivity != INVALID) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("Title", getString(R.string.text_emissivity));
						map.put("Value", String.format("%.2f", m_emissivity));
						pictureInfoList.add(map);
					}
				}
				if (lastAmbientTemp != null && lastAmbientTemp.length() != 0) {
					// Same precedence as emissivity: an intent value wins over the file, and the
					// file value also becomes the baseline.
					if (m_ambient == INVALID) {
						try {
							m_ambient = Float.parseFloat(lastAmbientTemp);
							ori_ambient = m_ambient;
						} catch (Exception e) {

						}
					}
					Log.e("ori m_ambient", m_ambient + "");
					if (m_ambient != INVALID) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("Title", getString(R.string.text_ambient_temp));
						// Formatted the same way as in the reset handler, so a reset and the first
						// load show identical text.
						if (temperatureUnitIndex == 1) {
							map.put(
									"Value",
									String.format(
											"%.1f" + temperatureUnitStr,
											Convertor
													.CelsiusToFahrenheit(m_ambient)));
						} else if (temperatureUnitIndex == 2) {
							map.put(
									"Value",
									String.format(
											"%.1f" + temperatureUnitStr,
											Convertor
													.CelsiusToKelvin(m_ambient)));
						} else {
							map.put("Value", String.format(
									"%.1f" + temperatureUnitStr, m_ambient));
						}
						pictureInfoList.add(map);
					}
				}
				if (lastObjectDistance != null
						&& lastObjectDistance.length() != 0) {

					// The file value is taken as metres times 100, like the intent value, since
					// the row divides it by 100.
					if (m_distant == INVALID) {
						try {
							m_distant = Float.parseFloat(lastObjectDistance);
							ori_distant = m_distant;
						} catch (Exception e) {

						}
					}
					Log.e("ori m_distant", m_distant + "");
					if (m_distant != INVALID) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("Title", getString(R.string.text_distant));
						if (distanceUnitIndex == 1) {
							map.put(
									"Value",
									String.format(
											"%.2f" + distanceUnitStr,
											Convertor
													.MeterToFeet(m_distant / 100.0F)));
						} else {
							map.put("Value", String.format("%.2f"
									+ distanceUnitStr, m_distant / 100.0F));
						}
						pictureInfoList.add(map);
					}
				}
				if (lastHumidity != null && lastHumidity.length() != 0) {

					// Same precedence as emissivity; the row is added only if a value was found.
					if (m_humidity == INVALID) {
						try {
							m_humidity = Float.parseFloat(lastHumidity);
							ori_humidity = m_humidity;
						} catch (Exception e) {

						}
					}
					Log.e("ori m_humidity", m_humidity + "");
					if (m_humidity != INVALID) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("Title", getString(R.string.text_humidity));
						map.put("Value", String.format("%.0f", m_humidity)
								+ "%");
						pictureInfoList.add(map);
					}
				}
				pictureInfoAdapter = new SimpleAdapter(
						this,
						pictureInfoList,
						R.layout.info_list_item,
						new String[] { "Title", "Value" },
						new int[] { R.id.title_textview, R.id.value_textview });
				pictureInfoListView.setAdapter(pictureInfoAdapter);

				// Each dialog writes into pictureInfoList.get(position), the same map the tap
				// matched by its title.
				pictureInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Only the emissivity, distance and humidity rows are editable, each found by
						// its title, as a row is left out when the data file lacks its value. Ambient
						// temperature opens no dialog.
						Object title = pictureInfoList.get(position).get("Title");
						if (getString(R.string.text_emissivity).equals(title)) {// 修改发射率
							final EditText editText = new EditText(
									ArgControlActivity.this);
							// DigitsKeyListener(false, true) accepts digits and a decimal point
							// but no sign, so negatives cannot be typed. Empty input still fails
							// to parse.
							editText.setKeyListener(new DigitsKeyListener(
									false, true));
							AlertDialog.Builder builder = new AlertDialog.Builder(
									ArgControlActivity.this);
							@SuppressWarnings("deprecation")
							AlertDialog alertDialog = builder
									.setTitle(
											getString(R.string.text_input_emissivity))
									.setView(editText)
									.setPositiveButton(
											getString(R.string.text_ok),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													String value = editText
															.getText()
															.toString();
													float result = INVALID;
													// Unparsable text shows a toast, clears the field
													// and returns, leaving m_emissivity as it was; the
													// dialog still closes, as its positive button
													// dismisses it.
													try {
														result = Float
																.parseFloat(value);
													} catch (Exception e) {
														e.printStackTrace();
														Toast.makeText(
																ArgControlActivity.this,
																getString(R.string.text_input_value_invalid),
																Toast.LENGTH_LONG)
																.show();
														editText.setText("");
														return;
													}
													// Clamped to 0.01–1.0, so 1.5 is stored as 1.00 and
													// 0 as 0.01.
													if (result < 0.01F) {
														result = 0.01F;
													}
													if (result > 1.0F) {
														result = 1.0F;
													}
													if (result != INVALID) {
														m_emissivity = result;
														Log.e(
																"change value=======",
																m_emissivity
																		+ "");
														Map<String, Object> map = pictureInfoList
																.get(position);
														map.put("Value",
																String.format(
																		"%.2f",
																		result));
													}
													pictureInfoAdapter
															.notifyDataSetChanged();
												}
											})
									.setNegativeButton(
											getString(R.string.text_cancel),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.cancel();
												}
											}).create();
							// create() is used rather than show() on the builder, so the window
							// flags can be changed before the dialog appears.
							Window window = alertDialog.getWindow();

							window.clearFlags(
									WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
											| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);// 让对话框中的输入框可以获得焦点并弹出软键盘

							window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);// 显示软键盘

							alertDialog.show();
						} else if (getString(R.string.text_distant).equals(title)) {// 修改距离
							final EditText editText = new EditText(
									ArgControlActivity.this);
							editText.setKeyListener(new DigitsKeyListener(
									false, true));
							AlertDialog.Builder builder = new AlertDialog.Builder(
									ArgControlActivity.this);
							@SuppressWarnings("deprecation")
							AlertDialog alertDialog = builder
									.setTitle(
											getString(R.string.text_input_distant))
									.setView(editText)
									.setPositiveButton(
											getString(R.string.text_ok),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													String value = editText
															.getText()
															.toString();
													// distance ends as the figure shown in the current
													// unit, and result as the stored value in metres
													// times 100.
													float result = INVALID;
													// 以当前单位显示的距离
													float distance = 0.01F;
													try {
														result = Float
																.parseFloat(value);
														// In feet, the floor is 0.01 m expressed in feet. A
														// smaller entry shows a toast, and the floor is used
														// instead of the entry being rejected. The feet
														// figure is then turned back into metres and scaled
														// by 100.
														if (distanceUnitIndex == 1) {
															distance = Convertor
																	.MeterToFeet(0.01F);
															if (result < distance) {
																Toast.makeText(
																		ArgControlActivity.this,
																		getString(
																				R.string.text_distance_min,
																				String.format(
																						"%.2f"
																								+ distanceUnitStr,
																						distance)),
																		Toast.LENGTH_SHORT)
																		.show();
															} else {
																distance = result;
															}
															result = Convertor
																	.FeetToMeter(distance) * 100.0F;
														} else {
															// In metres, entering 2.5 stores 250 and shows 2.50;
															// entering 0.004 shows the minimum toast, stores 1.0
															// and shows 0.01.
															if (result < 0.01F) {
																Toast.makeText(
																		ArgControlActivity.this,
																		getString(
																				R.string.text_distance_min,
																				String.format(
																						"%.2f"
																								+ distanceUnitStr,
																						0.01F)),
																		Toast.LENGTH_SHORT)
																		.show();
															} else {
																distance = result;
															}
															result = 100.0F * distance;
														}

													} catch (Exception e) {
														e.printStackTrace();
														Toast.makeText(
																ArgControlActivity.this,
																getString(R.string.text_input_value_invalid),
																Toast.LENGTH_LONG)
																.show();
														editText.setText("");
														// A parse failure marks the result INVALID, so the
														// store step below is skipped while the adapter is
														// still notified.
														result = INVALID;
													}
													if (result != INVALID) {
														m_distant = result;
														Map<String, Object> map = pictureInfoList
																.get(position);
														map.put(
																"Value",
																String.format(
																		"%.2f"
																				+ distanceUnitStr,
																		distance));
													}
													pictureInfoAdapter
															.notifyDataSetChanged();
												}
											})
									.setNegativeButton(
											R.string.text_cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.cancel();
												}
											}).create();
							Window window = alertDialog.getWindow();

							window.clearFlags(
									WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
											| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);// 让对话框中的输入框可以获得焦点并弹出软键盘

							window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);// 显示软键盘

							alertDialog.show();
						} else if (getString(R.string.text_humidity).equals(title)) {// 修改湿度
							final EditText editText = new EditText(
									ArgControlActivity.this);
							editText.setKeyListener(new DigitsKeyListener(
									false, true));
							AlertDialog.Builder builder = new AlertDialog.Builder(
									ArgControlActivity.this);

							@SuppressWarnings("deprecation")
							AlertDialog alertDialog = builder
									.setTitle(
											getString(R.string.text_input_humidity))
									.setView(editText)
									.setPositiveButton(
											getString(R.string.text_ok),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													String value = editText
															.getText()
															.toString();
													float result = INVALID;
													try {
														result = Float
																.parseFloat(value);
													} catch (Exception e) {
														e.printStackTrace();
														Toast.makeText(
																ArgControlActivity.this,
																getString(R.string.text_input_value_invalid),
																Toast.LENGTH_LONG)
																.show();
														editText.setText("");
														return;
													}
													// Clamped to 1–99, so 0 is stored as 1% and 150 as
													// 99%.
													if (result < 1.0F) {
														result = 1.0F;
													}
													if (result > 99.0F) {
														result = 99.0F;
													}
													if (result != INVALID) {
														m_humidity = result;
														Map<String, Object> map = pictureInfoList
																.get(position);
														map.put(
																"Value",
																String.format(
																		"%.0f",
																		result)
																		+ "%");
													}
													pictureInfoAdapter
															.notifyDataSetChanged();
												}
											})
									.setNegativeButton(
											R.string.text_cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.cancel();
												}
											}).create();

							Window window = alertDialog.getWindow();

							window.clearFlags(
									WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
											| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);// 让对话框中的输入框可以获得焦点并弹出软键盘

							window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);// 显示软键盘

							alertDialog.show();
						}
					}
				});
				Utility.setListViewHeightBasedOnChildren(fileInfoListView);
				Utility.setListViewHeightBasedOnChildren(pictureInfoListView);
				// Whatever the layout put in the container is replaced by the file section, then
				// the parameter section.
				container.removeAllViews();
				container.addView(fileInfoLayout);
				container.addView(pictureInfoLayout);

			}
		}

	}

	/**
	 * The parameter row with this title. A row the list lacks gets a stand-alone map, so its value
	 * is kept but not shown.
	 */
	private Map<String, Object> row(int title) {
		// Matches on the same localised title strings used when the rows were built, returning the
		// first row with that title.
		for (Map<String, Object> map : pictureInfoList) {
			if (getString(title).equals(map.get("Title"))) {
				return map;
			}
		}
		return new HashMap<String, Object>();
	}

	/**
	 * Only delegates. The back key and the left button both set the result before calling it.
	 */
	public void finish() {
		super.finish();
	}

	/**
	 * Only delegates to the base class; no parameter state is saved when the screen stops.
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}
}
