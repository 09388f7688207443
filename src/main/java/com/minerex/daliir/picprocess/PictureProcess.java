/*
 * Turns the raw infrared bytes of a DALIFileContent into per-pixel gray values, then turns those
 * gray values into temperatures for the whole image, one point, a rectangle or a line.
 * getGrayArray is the first step, and the int array it returns is the orignData that every other
 * public method takes. hasValidSize checks that the header's width times height fits inside that
 * array. The measuring methods collect gray values and keep the maximum, minimum and sum in gray
 * units. They call MTlibActivity.MT_GrayToTemp with the file's Mtd bytes only to turn the final
 * figures into temperatures, which go into a new DLDictionary.
 */
package com.minerex.daliir.picprocess;

import com.mt.mtlib.MTlibActivity;
import com.minerex.daliir.jni.DALIFileContent;
import com.minerex.daliir.jni.DLDictionary;
import com.minerex.daliir.jni.TagDLIMAGEFILEHEADER;
import com.minerex.daliir.utils.DataTypeTransform;

/**
 * 图像处理
 */
public class PictureProcess {

	/**
	 * 提取图像数据
	 * 
	 * @param content
	 *            获取DaliFileContent对象
	 * @return int[] 图片数据int数组 （注：Mtd和Header数据需要自己加上）
	 */
	public static int[] getGrayArray(DALIFileContent content) {
		// Stays null when content, its header or its IR bytes are missing, or when the image size
		// does not fit the bytes.
		int[] intIrImage = null;
		if (content != null) {
			TagDLIMAGEFILEHEADER header = content.getHeader();
			byte[] tmpIr = content.getIrImage();
			// The width times height product is computed as a long, so a very large header size
			// cannot overflow int and slip past the check against tmpIr.length.
			if (header != null && tmpIr != null
					&& header.getnImageHeight() > 0
					&& header.getnImageWidth() > 0
					&& (long) header.getnImageHeight()
							* header.getnImageWidth() <= tmpIr.length) {
				int pixelCount = header.getnImageHeight()
						* header.getnImageWidth();
				int length = header.getnImageLength();
				// nstep is the number of bytes per pixel, found by integer division; for example,
				// 320x240 with an image length of 153600 gives 2. Any value other than 1, 2 or 3,
				// including 0 when the length is below the pixel count, leaves the returned array
				// all zeros.
				int nstep = length / pixelCount;
				intIrImage = new int[pixelCount];
				// limit is the smallest of the reported IR length, the real byte count and
				// pixelCount*nstep, so the loops below never read past tmpIr or write past
				// intIrImage.
				int limit = Math.min(
						Math.min(content.getIrImageLength(), tmpIr.length),
						pixelCount * nstep);
				if (nstep == 1) {
					for (int i = 0; i < limit; i++) {
						// Masking with 0xff turns the signed byte into an unsigned gray value from
						// 0 to 255.
						intIrImage[i] = tmpIr[i] & 0xff;
					}
				} else if (nstep == 2) {
					byte[] pix = new byte[2];
					// The test i + 1 < limit makes sure both bytes of a pixel exist. The pixel
					// index is i/2, so bytes 6 and 7 give pixel 3. The byte order is whatever
					// DataTypeTransform.byteToShort uses.
					for (int i = 0; i + 1 < limit; i += 2) {
						pix[0] = tmpIr[i];
						pix[1] = tmpIr[i + 1];
						intIrImage[i / 2] = DataTypeTransform.byteToShort(pix);
					}
				} else if (nstep == 3) {
					// Three bytes are padded with a zero fourth byte so byte2int can read a 4-byte
					// buffer. Bytes 9 to 11 give pixel 9/3 = 3.
					byte[] pix = new byte[4];
					for (int i = 0; i + 2 < limit; i += 3) {
						pix[0] = tmpIr[i];
						pix[1] = tmpIr[i + 1];
						pix[2] = tmpIr[i + 2];
						pix[3] = 0x00;
						intIrImage[i / 3] = DataTypeTransform.byte2int(pix);
					}
				}
			}

		}
		return intIrImage;
	}

	/**
	 * Requires a positive width and height whose product, computed as a long, is no larger than
	 * orignData. Then any index row*width+col inside the image is a valid array index.
	 */
	private static boolean hasValidSize(TagDLIMAGEFILEHEADER header,
			int[] orignData) {
		return header != null && orignData != null
				&& header.getnImageWidth() > 0
				&& header.getnImageHeight() > 0
				&& (long) header.getnImageWidth() * header.getnImageHeight() <= orignData.length;
	}

	/**
	 * 提取图像温度数据
	 * 
	 * @param content
	 *            获取DaliFileContent对象
	 * @param orignData
	 *            DaliFileContent对象中获取的灰度数据 （PictureProcess.getGrayArray获得）
	 * @return float[] 图片温度数据float数组 （注：Mtd和Header数据需要自己加上）
	 */
	public static float[] getTemperatureArray(DALIFileContent content,
			int[] orignData) {
		float[] temperature = null;
		if (content != null) {
			// One temperature per gray value, in the same order as orignData.
			temperature = new float[orignData.length];
			byte[] mtd = content.getMtd();
			// A one-element out-parameter that MT_GrayToTemp fills, reused on every pass.
			float[] value = new float[1];
			for (int i = 0; i < orignData.length; i++) {
				// 由原始灰度值计算温度，结果写入value[0]
				MTlibActivity.MT_GrayToTemp(mtd, orignData[i], value);
				// Adds the header's fRepairTemp100 divided by 100 as an offset; a stored 250 adds
				// 2.5.
				temperature[i] = value[0]
						+ (float) content.getHeader().getfRepairTemp100() / 100;
			}
		}
		return temperature;
	}

	/**
	 * 获取点温
	 * 
	 * @param x
	 *            点的x坐标
	 * @param y
	 *            点的y坐标
	 * @param content
	 *            DaliFileContent对象
	 * @param orignData
	 *            DaliFileContent对象中获取的灰度数据
	 * @return 温度(取非法值-1000.0f)
	 */
	public static float getTemperatureAtPoint(float x, float y,
			DALIFileContent content, int[] orignData) {
		// This value is returned when content is null or hasValidSize rejects the header and data.
		float temperature = -1000.0f;
		if (content != null) {
			TagDLIMAGEFILEHEADER header = content.getHeader();// 获取文件头信息；
			if (hasValidSize(header, orignData)) {
				int pixelCount = header.getnImageHeight()
						* header.getnImageWidth(); // 图像像素个数
				int length = header.getnImageLength(); // 图像数据长度
				int nstep = length / pixelCount; // 每个像素字节个数
				// x坐标位置取整
				x = (int) (x + 0.5);
				// y坐标位置取整
				y = (int) (y + 0.5);

				// x,y边界处理
				x = x < 0 ? 0 : (x >= header.getnImageWidth() ? (header
						.getnImageWidth() - 1) : x);
				y = y < 0 ? 0 : (y >= header.getnImageHeight() ? (header
						.getnImageHeight() - 1) : y);

				// Coordinates were rounded half up and clamped into the image, then turned into a
				// row-major index. With width 320, x=12.6 and y=3.2 become column 13 and row 3,
				// which gives index 320*3+13 = 973.
				int temptPos = header.getnImageWidth() * (int) y + (int) x; // 像素下标重新处理

				// 像素为（0，0）时，取值为（1，1）点的像素
				if (temptPos == 0
						&& 1 + header.getnImageWidth() < orignData.length) {
					// Index 0 is replaced by pixel (1,1), that is width+1 (321 for width 320),
					// when the array holds it.
					temptPos = 1 + header.getnImageWidth();
				}
				int grayValue = orignData[temptPos]; // 取出灰度值

				// 计算温度
				float[] value = new float[1];

				// Unlike getTemperatureArray, no fRepairTemp100 offset is added to this result.
				MTlibActivity.MT_GrayToTemp(content.getMtd(), grayValue, value);
				temperature = value[0];
			}
		}
		return temperature;
	}

	/**
	 * 获取区域温度
	 * 
	 * @param x
	 *            矩形区域的x坐标
	 * @param y
	 *            矩形区域的y坐标
	 * @param width
	 *            矩形区域的宽度
	 * @param height
	 *            矩形区域的高度
	 * @param content
	 *            DaliFileContent对象
	 * @param orignData
	 *            DaliFileContent对象中获取的灰度数据
	 * @return 控制类中的DLDictionary；
	 */
	public static DLDictionary getTemperatureAtRect(float x, float y,
			float width, float height, DALIFileContent content, int[] orignData) {
		// Stays null when content is null or the size check fails.
		DLDictionary temperature = null;
		if (content != null) {
			TagDLIMAGEFILEHEADER header = content.getHeader(); // 获取文件头信息；
			if (hasValidSize(header, orignData)) {
				// x坐标位置取整
				int minX = (int) (x + 0.5);
				// y坐标位置取整
				int minY = (int) (y + 0.5);
				// x坐标位置取整
				int maxX = (int) (x + width + 0.5);
				// y坐标位置取整
				int maxY = (int) (y + height + 0.5);

				// x,y边界处理
				minX = minX < 0 ? 0 : (minX >= header.getnImageWidth() ? header
						.getnImageWidth() - 1 : minX);
				minY = minY < 0 ? 0 : (minY >= header.getnImageHeight() ? header
						.getnImageHeight() - 1 : minY);
				// The upper bounds are exclusive and are capped at the width and height. The lower
				// bounds were clamped to the last valid index. For example, x=10.2 with width 5.6
				// gives minX 10 and maxX (int)16.3 = 16, so columns 10 to 15 are read.
				maxX = maxX > header.getnImageWidth() ? header.getnImageWidth()
						: maxX;
				maxY = maxY > header.getnImageHeight() ? header
						.getnImageHeight() : maxY;

				float sum = 0;// 灰度和
				int temptPos;// 像素下标
				float grayValue;// 灰度值
				float maxTemp; // 最大温度
				float minTemp; // 最小温度

				// 像素坐标（0，0）
				if (minX == 0 && minY == 0) {
					// Pixel (0,0) is skipped in the scan, so when the rectangle starts there the
					// max and min start from index 1, which is pixel (1,0).
					maxTemp = orignData[1];
					minTemp = orignData[1];
				} else {
					maxTemp = orignData[header.getnImageWidth() * minY + minX];
					minTemp = orignData[header.getnImageWidth() * minY + minX];
				}
				// 遍历所有像素点获得最小值、最大值
				for (int i = minY; i < maxY; i++) {
					for (int j = minX; j < maxX; j++) {
						// 像素坐标（0，0）
						if (i != 0 || j != 0) {
							temptPos = header.getnImageWidth() * i + j;// 下标计算
							grayValue = orignData[temptPos];
							sum = sum + grayValue;

							// 获取最高温和最低温
							if (grayValue > maxTemp) {
								maxTemp = grayValue;
							}
							if (grayValue < minTemp) {
								minTemp = grayValue;
							}
						}
					}
				}

				// 计算温度
				float[] value = new float[1];
				temperature = new DLDictionary();
				// Only the three gray results are converted to temperature, each with a separate
				// MT_GrayToTemp call that reuses value.
				MTlibActivity.MT_GrayToTemp(content.getMtd(), (int) maxTemp,
						value);
				temperature.setMax(value[0]);
				MTlibActivity.MT_GrayToTemp(content.getMtd(), (int) minTemp,
						value);
				temperature.setMin(value[0]);
				// The divisor is the full rectangle area, for example 4 rows by 6 columns gives
				// 24. The float quotient is cut to an int gray value before conversion.
				MTlibActivity.MT_GrayToTemp(content.getMtd(), (int) (sum
						/ ((maxY - minY) * (maxX - minX) * 1.0f)), value);
				temperature.setAvg(value[0]);
				// A rectangle result carries no per-pixel values, only max, min and average.
				temperature.setValues(null);
				temperature.setValueLen(0);
			}

		}
		return temperature;
	}

	/**
	 * 热分布线
	 * 
	 * @param fromX
	 *            起点x坐标
	 * @param fromY
	 *            起点y坐标
	 * @param toX
	 *            终点x坐标
	 * @param toY
	 *            终点y坐标
	 * @param slope
	 *            斜率
	 * @param content
	 *            DaliFileContent对象
	 * @param orignData
	 *            DaliFileContent对象中获取的灰度数据
	 * @return dictionary 热分布线中所有点的温度值数组
	 */
	public static DLDictionary getDiagonalTemperature(float fromX, float fromY,
			float toX, float toY, float slope, DALIFileContent content,
			int[] orignData) {
		// Stays null when content is null or the size check fails. Equal x values choose the
		// vertical branch. Otherwise, equal y values or a zero slope choose the horizontal branch.
		// A slope up to 1, negative ones included, steps along x, and any larger slope steps along
		// y.
		DLDictionary temperature = null; // 热分布线
		if (content != null) {
			TagDLIMAGEFILEHEADER header = content.getHeader();// 获取文件头信息
			if (hasValidSize(header, orignData)) {
				int pixelCount = header.getnImageHeight()
						* header.getnImageWidth();// 图像像素个数
				int length = header.getnImageLength();// 图像数据长度
				int nstep = length / pixelCount;// 每个像素字节个数
				float sum = 0;// 灰度和
				float minTemp;// 最小温度
				float maxTemp; // 最大温度
				// 判断斜率
				if (fromX == toX) {// 竖线
					int minY = (int) (fromY + 0.5);
					int maxY = (int) (toY + 0.5);
					int minX = (int) (toX + 0.5);
					// The rounded endpoints are ordered so the walk runs downward. minY is then
					// clamped to the last valid row and maxY, which is exclusive, is capped at the
					// height.
					if (minY > maxY) {
						int tempY = minY;
						minY = maxY;
						maxY = tempY;
					}

					// x,y值边界处理
					minY = minY < 0 ? 0
							: (minY >= header.getnImageHeight() ? header
									.getnImageHeight() - 1 : minY);
					maxY = maxY <= 0 ? 0 : (maxY > header.getnImageHeight() ? header
							.getnImageHeight() : maxY);
					minX = minX < 0 ? 0 : (minX >= header.getnImageWidth() ? (header
							.getnImageWidth() - 1) : minX);
					// 像素数组
					float valueArray[] = new float[maxY - minY];
					int index = 0;
					if (minX == 0 && minY == 0) {// 像素点（0，0）像素重新处理
						maxTemp = orignData[1];
						minTemp = orignData[1];
					} else {
						maxTemp = orignData[header.getnImageWidth() * minY
								+ minX];
						minTemp = orignData[header.getnImageWidth() * minY
								+ minX];
					}
					for (; minY < maxY; minY++) {
						if (minX != 0 || minY != 0) {
							int temptPos = header.getnImageWidth() * minY
									+ minX; // 下标计算
							float grayValue = orignData[temptPos];
							// When pixel (0,0) is skipped, index falls one short, so the last slot
							// of valueArray stays 0.
							valueArray[index++] = grayValue;
							sum = sum + grayValue;
							// 获取最高温和最低温
							if (grayValue > maxTemp) {
								maxTemp = grayValue;
							}
							if (grayValue < minTemp) {
								minTemp = grayValue;
							}
						}
					}
					// 数据层处理
					temperature = new DLDictionary();
					temperature.setValues(valueArray);
					// 计算最高温最高温、平均温度
					int[] grayValue = new int[1]; // 灰度值
					float[] value = new float[1]; // 温度值
					grayValue[0] = (int) maxTemp;
					MTlibActivity.MT_GrayToTemp(content.getMtd(), grayValue[0],
							value);
					temperature.setMax(value[0]);
					grayValue[0] = (int) minTemp;
					MTlibActivity.MT_GrayToTemp(content.getMtd(), grayValue[0],
							value);
					temperature.setMin(value[0]);
					// If both endpoints round to the same row, the length is 0 and 0f/0 gives NaN,
					// which the int cast turns into 0.
					grayValue[0] = (int) (sum / (valueArray.length));
					MTlibActivity.MT_GrayToTemp(content.getMtd(), grayValue[0],
							value);
					temperature.setAvg(value[0]); // 平均温度
					temperature.setValueLen(valueArray.length);// 长度

				} else if (fromY == toY || slope == 0) { // 横线
					// Horizontal line, also taken when slope is 0 even if fromY and toY differ.
					// The row comes from toY.
					int minX = (int) (fromX + 0.5);
					int maxX = (int) (toX + 0.5);
					int minY = (int) (toY + 0.5);
					if (minX > maxX) {
						int tempX = minX;
						minX = maxX;
						maxX = tempX;
					}
					// x,y值边界处理
					minX = minX < 0 ? 0
							: (minX >= header.getnImageWidth() ? (header
									.getnImageWidth() - 1) : minX);
					maxX = maxX < 0 ? 0 : (maxX > header.getnImageWidth() ? header
							.getnImageWidth() : maxX);
					minY = minY < 0 ? 0
							: (minY >= header.getnImageHeight() ? header
									.getnImageHeight() - 1 : minY);
					// 像素数组
					float valueArray[] = new float[maxX - minX];
					int index = 0;
					// 重新处理像素下标
					if (minX == 0 && minY == 0) {
						maxTemp = orignData[1];
						minTemp = orignData[1];
					} else {
						maxTemp = orignData[header.getnImageWidth() * minY
								+ minX];
						minTemp = orignData[header.getnImageWidth() * minY
								+ minX];
					}
					for (; minX < maxX; minX++) {
						if (minX != 0 || minY != 0) {
							int temptPos = header.getnImageWidth() * minY + minX;
							float grayValue = orignData[temptPos];
							valueArray[index++] = grayValue;
							sum = sum + grayValue;
							// 获取最高温和最低温
							if (grayValue > maxTemp) {
								maxTemp = grayValue;
							}
							if (grayValue < minTemp) {
								minTemp = grayValue;
							}
						}
					}
					// 数据层处理
					temperature = new DLDictionary();
					temperature.setValues(valueArray);
					// 计算最高温最高温、平均温度
					int[] grayValue = new int[1]; // 灰度值
					float[] value = new float[1]; // 温度值
					grayValue[0] = (int) maxTemp;
					MTlibActivity.MT_GrayToTemp(content.getMtd(), grayValue[0],
							value);
					temperature.setMax(value[0]);
					grayValue[0] = (int) minTemp;
					MTlibActivity.MT_GrayToTemp(content.getMtd(), grayValue[0],
							value);
					temperature.setMin(value[0]);
					grayValue[0] = (int) (sum / (valueArray.length));
					MTlibActivity.MT_GrayToTemp(content.getMtd(), grayValue[0],
							value);
					temperature.setAvg(value[0]);
					temperature.setValueLen(valueArray.length);
				} else { // 斜线
					// 1、当 slope<=1 时 将x坐标作为自变量
					// 2、否则将y坐标作为自变量
					if (slope <= 1) { // 斜率小于等于1
						// 根据起始点坐标进行处理，从左到右y = KLine*x+b
						if (fromX > toX) {
							// For slope <= 1, x is the stepping axis, and the endpoints are
							// swapped as pairs so the walk runs left to right. The branch follows
							// the passed slope, not the slope of the points.
							float temp1 = fromX;
							fromX = toX;
							toX = temp1;
							temp1 = fromY;
							fromY = toY;
							toY = temp1;
						}

						// x,y边界处理
						fromX = fromX < 0 ? 0 : fromX;
						// The start point only has its x floored at 0 and its y kept between 0 and
						// the height. The end point has its x capped at the width and its y kept
						// between 0 and the height.
						fromY = fromY < 0 ? 0
								: (fromY > header.getnImageHeight() ? header
										.getnImageHeight() : fromY);
						toX = toX > header.getnImageWidth() ? header
								.getnImageWidth() : toX;
						toY = toY < 0 ? 0
								: (toY > header.getnImageHeight() ? header
										.getnImageHeight() : toY);

						// 根据斜率和x坐标求出所有点的坐标，再在图像数据中取出那一点的值
						int minx = (int) (fromX + 0.5);
						minx = minx < 0 ? 0 : (minx >= header.getnImageWidth() ? header
								.getnImageWidth() - 1 : minx);
						int maxx = (int) (toX + 0.5);
						maxx = maxx < 0 ? 0
								: (maxx > header.getnImageWidth() ? header
										.getnImageWidth() : maxx);
						// 斜率inverse
						float inverse = (toY - fromY) / (toX - fromX); // k

						// temp is the rounded, clamped starting row, used only to seed max and
						// min.
						int temp = (int) (fromY + 0.5);
						temp = temp < 0 ? 0
								: (temp >= header.getnImageHeight() ? header.getnImageHeight() - 1
										: temp);
						// 数据层处理
						temperature = new DLDictionary();
						// inverse is dy/dx between the clamped endpoints. For offset x from minx,
						// the row is fromY + x*inverse rounded. From (10,20) to (30,30), inverse
						// is 0.5, and offset 4 reads column 14 at row (int)22.5 = 22.
						float[] valueArray = new float[maxx - minx];
						int index = 0;
						// 重新处理像素下标
						if (minx == 0 && temp == 0) {
							maxTemp = orignData[1];
							minTemp = orignData[1];
						} else {
							maxTemp = orignData[header.getnImageWidth() * temp
									+ minx];
							minTemp = orignData[header.getnImageWidth() * temp
									+ minx];
						}
						// 遍历x坐标
						for (int x = 0; x < maxx - minx; x++) {
							// Each computed row is clamped into the image, so a line leaving the
							// top or bottom edge repeats the edge row.
							int y = (int) (x * inverse + fromY + 0.5);
							y = y < 0 ? 0
									: (y >= header.getnImageHeight() ? header
											.getnImageHeight() - 1 : y);
							// Pixel (0,0) is skipped here as in the other branches.
							if (y != 0 || (x + minx) != 0) {
								int temptPos = header.getnImageWidth() * y
										+ x + minx; // 下标计算
								float grayValue = orignData[temptPos];
								valueArray[index++] = grayValue;
								sum = sum + grayValue;
								// 获取最高温和最低温
								if (grayValue > maxTemp) {
									maxTemp = grayValue;
								}
								if (grayValue < minTemp) {
									minTemp = grayValue;
								}
							}
						}

						temperature.setValues(valueArray);
						// 计算最高温最高温、平均温度
						int[] grayValue = new int[1]; // 灰度值
						float[] value = new float[1]; // 温度值
						grayValue[0] = (int) maxTemp;
						MTlibActivity.MT_GrayToTemp(content.getMtd(),
								grayValue[0], value);
						temperature.setMax(value[0]);
						grayValue[0] = (int) minTemp;
						MTlibActivity.MT_GrayToTemp(content.getMtd(),
								grayValue[0], value);
						temperature.setMin(value[0]);
						// The average divides by the full array length, including any slot left at
						// 0.
						grayValue[0] = (int) (sum / (valueArray.length));
						MTlibActivity.MT_GrayToTemp(content.getMtd(),
								grayValue[0], value);
						temperature.setAvg(value[0]);
						temperature.setValueLen(valueArray.length);
					} else { // 当 slope>1 时,遍历所有y坐标，求出x坐标

						// 根据起始点坐标进行处理，从上到下x = KLine*y+b
						if (fromY > toY) {
							// For slope > 1, y is the stepping axis, and the endpoints are
							// swapped as pairs so the walk runs top to bottom.
							float temp1 = fromX;
							fromX = toX;
							toX = temp1;
							temp1 = fromY;
							fromY = toY;
							toY = temp1;
						}
						// 处理起始、终点坐标
						fromX = fromX < 0 ? 0
								: (fromX > header.getnImageWidth() ? header
										.getnImageWidth() : fromX);
						fromY = fromY < 0 ? 0
								: (fromY > header.getnImageHeight() ? header
										.getnImageHeight() : fromY);
						toX = toX < 0 ? 0 : (toX > header.getnImageWidth() ? header
								.getnImageWidth() : toX);
						toY = toY < 0 ? 0 : (toY > header.getnImageHeight() ? header
								.getnImageHeight() : toY);
						// 根据斜率和y坐标求出所有点的坐标,再在图像数据中取出那一点的值
						int miny = (int) (fromY + 0.5);
						miny = miny < 0 ? 0
								: (miny >= header.getnImageHeight() ? header
										.getnImageHeight() - 1 : miny);
						int maxy = (int) (toY + 0.5);
						maxy = maxy < 0 ? 0
								: (maxy > header.getnImageHeight() ? header
										.getnImageHeight() : maxy);
						// 斜率inverse
						float inverse = (toX - fromX) / (toY - fromY); // k
						// inverse is dx/dy here, and temp is the rounded, clamped starting column
						// used to seed max and min. From (5,10) to (15,50), inverse is 0.25, and y
						// offset 8 reads row 18 at column (int)(2+5+0.5) = 7.
						int temp = (int) (fromX + 0.5);
						temp = temp < 0 ? 0
								: (temp >= header.getnImageWidth() ? header
										.getnImageWidth() - 1 : temp);

						// 数据层处理
						temperature = new DLDictionary();
						float[] valueArray = new float[maxy - miny];
						int index = 0;
						// 重新处理像素下标
						if (miny == 0 && temp == 0) {
							maxTemp = orignData[1];
							minTemp = orignData[1];
						} else {
							maxTemp = orignData[header.getnImageWidth() * miny
									+ temp];
							minTemp = orignData[header.getnImageWidth() * miny
									+ temp];
						}
						// 遍历y坐标
						for (int y = 0; y < maxy - miny; y++) {
							int x = (int) (y * inverse + fromX + 0.5);
							x = x < 0 ? 0
									: (x >= header.getnImageWidth() ? header
											.getnImageWidth() - 1 : x);
							// A sample at pixel (0,0) is skipped, leaving its slot at 0.
							if (x != 0 || (y + miny) != 0) {
								int temptPos = header.getnImageWidth()
										* (y + miny) + x; // 下标计算
								float grayValue = orignData[temptPos];
								valueArray[index++] = grayValue;
								sum = sum + grayValue;
								// 获取最高温和最低温
								if (grayValue > maxTemp) {
									maxTemp = grayValue;
								}
								if (grayValue < minTemp) {
									minTemp = grayValue;
								}
							}
						}
						temperature.setValues(valueArray);
						// 计算最高温最高温、平均温度
						int[] grayValue = new int[1]; // 灰度值
						float[] value = new float[1]; // 温度值
						grayValue[0] = (int) maxTemp;
						MTlibActivity.MT_GrayToTemp(content.getMtd(),
								grayValue[0], value);
						temperature.setMax(value[0]);
						grayValue[0] = (int) minTemp;
						MTlibActivity.MT_GrayToTemp(content.getMtd(),
								grayValue[0], value);
						temperature.setMin(value[0]);
						// As in the other branches, the average is the gray sum over the array
						// length, cut to an int before conversion.
						grayValue[0] = (int) (sum / (valueArray.length));
						MTlibActivity.MT_GrayToTemp(content.getMtd(),
								grayValue[0], value);
						temperature.setAvg(value[0]);
						temperature.setValueLen(valueArray.length);
					}
				}
			}

		}
		// Holds null, or a DLDictionary with values, length, maximum, minimum and average from the
		// chosen branch.
		return temperature;
	}

}
