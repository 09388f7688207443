package com.minerex.daliir.pdf;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorkerFontProvider;
import com.itextpdf.tool.xml.XMLWorkerHelper;
import com.minerex.daliir.CreateReportActivity;
import com.minerex.daliir.R;
import com.minerex.daliir.beans.Convertor;
import com.minerex.daliir.beans.CreateReportBean;
import com.minerex.daliir.utils.ActivityUtil;
import com.minerex.daliir.utils.FileUtils;
import com.minerex.daliir.utils.SystemUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Makes a report from a CreateReportBean: fills the chosen template's title HTML once and its body
 * HTML once for each picture, turns them into the pages of DaLiIR/report/<time>.pdf with iText's
 * XML worker, with the header and footer of the report settings, and writes beside it
 * <time>.dali, a JPEG thumbnail (the first picture). Runs on the caller's thread.
 */
public class ReportGenerator {

	public static final int RESULT_OK = 0;
	public static final int RESULT_FAILED = 1;
	public static final int RESULT_NO_DATA_FILE = 2;

	public static int create(Context context, CreateReportBean bean) {
		String reportRoot = Environment.getExternalStorageDirectory() + File.separator
				+ "DaLiIR" + File.separator + "report";
		String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		File pdfFile = new File(reportRoot + File.separator + name + ".pdf");
		try {
			// Each picture's data file, as the edit screen names it
			for (String picPath : bean.getReportPic()) {
				if (!new File(picPath.replace("edit", "data").replace("jpg", "xml")).exists()) {
					return RESULT_NO_DATA_FILE;
				}
			}
			boolean isChinese = "zh".equals(SystemUtils.getSystemLanguage(context));
			String emblemPath = ActivityUtil.getPreference(context, "custom_emblem_path", "");
			if (!ActivityUtil.getPreferenceBoolean(context, "use_custom_emblem", false)
					|| emblemPath == null || !new File(emblemPath).isFile()) {
				emblemPath = Environment.getExternalStorageDirectory() + File.separator + "DaLiIR"
						+ File.separator + "temp" + File.separator + "emblem.png";
				FileUtils.copyRawFile(context.getResources().openRawResource(R.drawable.dali_emblem), emblemPath);
			}

			pdfFile.getParentFile().mkdirs();
			Document document = new Document(PageSize.A4, 36, 36, 72, 72);
			PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
			writer.setPageEvent(new HeaderFoot(
					ActivityUtil.getPreference(context, "report_header_content", ""),
					ActivityUtil.getPreference(context, "report_footer_content", ""), isChinese));
			document.open();

			String title = readFile(bean.getTemplateBean().getTitlePath())
					.replace("${Emblem}", emblemPath)
					.replace("${Title}", TextUtils.htmlEncode(bean.getReportTitle()))
					.replace("${Note}", TextUtils.htmlEncode(bean.getReportConment()))
					.replace("${Address}", TextUtils.htmlEncode(bean.getReportAddress()))
					.replace("${Inspector}", TextUtils.htmlEncode(bean.getReportMonitor()))
					.replace("${Time}", TextUtils.htmlEncode(bean.getReportTime()));
			parse(writer, document, title, isChinese);

			String body = readFile(bean.getTemplateBean().getBodyPath());
			for (String picPath : bean.getReportPic()) {
				document.newPage();
				parse(writer, document, body
						.replace("${PictureName}", TextUtils.htmlEncode(new File(picPath).getName()))
						.replace("${Picture}", picPath)
						.replace("${Results}", results(context,
								picPath.replace("edit", "data").replace("jpg", "xml"))), isChinese);
			}
			document.close();

			if (bean.getReportPic().size() > 0) {
				FileUtils.copyFile(bean.getReportPic().get(0), reportRoot + File.separator + name + ".dali");
			}
			return RESULT_OK;
		} catch (Exception e) {
			e.printStackTrace();
			pdfFile.delete();
			return RESULT_FAILED;
		}
	}

	private static String readFile(String path) throws Exception {
		Scanner scanner = new Scanner(new FileInputStream(path), "UTF-8").useDelimiter("\\A");
		String text = scanner.hasNext() ? scanner.next() : "";
		scanner.close();
		return text;
	}

	private static void parse(PdfWriter writer, Document document, String html, final boolean isChinese) throws Exception {
		XMLWorkerHelper.getInstance().parseXHtml(writer, document,
				new ByteArrayInputStream(html.getBytes("UTF-8")), Charset.forName("UTF-8"),
				new XMLWorkerFontProvider(XMLWorkerFontProvider.DONTLOOKFORFONTS) {
					@Override
					public Font getFont(String fontname, String encoding, boolean embedded, float size, int style, BaseColor color) {
						if (!isChinese) {
							return super.getFont(fontname, encoding, embedded, size, style, color);
						}
						try {
							return new Font(BaseFont.createFont("STSongStd-Light", "UniGB-UCS2-H", false), size, style, color);
						} catch (Exception e) {
							return super.getFont(fontname, encoding, embedded, size, style, color);
						}
					}
				});
	}

	/**
	 * Table rows of the picture's results from its data XML: the palette's range, then each point,
	 * line and box with the values it shows, in the user's temperature unit.
	 */
	private static String results(Context context, String xmlPath) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(xmlPath)).getDocumentElement();
		int unitIndex = ActivityUtil.getPreferenceInt(context, "temperature_unit_index", 0);
		String unit = context.getString(R.string.text_unit_celsius_html);
		if (unitIndex == 1) {
			unit = context.getString(R.string.text_unit_fahrenheit_html);
		} else if (unitIndex == 2) {
			unit = context.getString(R.string.text_unit_kelvin_html);
		}
		StringBuilder rows = new StringBuilder();
		rows.append("<tr><td>").append(format(context, R.string.text_max_temperature_info,
				root.getAttribute("PaletteMaxTemp"), unitIndex, unit))
				.append(CreateReportActivity.SPACE_STR).append(format(context,
						R.string.text_min_temperature_info, root.getAttribute("PaletteMinTemp"), unitIndex, unit))
				.append("</td></tr>");
		NodeList points = root.getElementsByTagName("Point");
		for (int i = 0; i < points.getLength(); i++) {
			Element point = (Element) points.item(i);
			rows.append("<tr><td>").append(String.format(context.getString(R.string.text_point_temperature_info),
					Integer.parseInt(point.getAttribute("index")),
					convert(Float.parseFloat(point.getAttribute("temp")), unitIndex))).append(unit).append("</td></tr>");
		}
		String[] tags = { "Line", "Rec" };
		int[] titles = { R.string.text_line_title, R.string.text_rec_title };
		for (int t = 0; t < tags.length; t++) {
			NodeList shapes = root.getElementsByTagName(tags[t]);
			for (int i = 0; i < shapes.getLength(); i++) {
				Element shape = (Element) shapes.item(i);
				rows.append("<tr><td>").append(String.format(context.getString(titles[t]),
						Integer.parseInt(shape.getAttribute("index"))));
				if (Boolean.parseBoolean(shape.getAttribute("isMaxShow"))) {
					rows.append(CreateReportActivity.SPACE_STR).append(format(context,
							R.string.text_max_temperature_info, shape.getAttribute("maxTemp"), unitIndex, unit));
				}
				if (Boolean.parseBoolean(shape.getAttribute("isMinShow"))) {
					rows.append(CreateReportActivity.SPACE_STR).append(format(context,
							R.string.text_min_temperature_info, shape.getAttribute("minTemp"), unitIndex, unit));
				}
				if (Boolean.parseBoolean(shape.getAttribute("isAvgShow"))) {
					rows.append(CreateReportActivity.SPACE_STR).append(format(context,
							R.string.text_avg_temperature_info, shape.getAttribute("avgTemp"), unitIndex, unit));
				}
				rows.append("</td></tr>");
			}
		}
		return rows.toString();
	}

	private static String format(Context context, int resId, String celsius, int unitIndex, String unit) {
		return String.format(context.getString(resId), convert(Float.parseFloat(celsius), unitIndex)) + unit;
	}

	private static float convert(float celsius, int unitIndex) {
		if (unitIndex == 1) {
			return Convertor.CelsiusToFahrenheit(celsius);
		} else if (unitIndex == 2) {
			return Convertor.CelsiusToKelvin(celsius);
		}
		return celsius;
	}
}
