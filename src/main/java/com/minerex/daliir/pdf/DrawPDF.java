/*
 * Static helpers that draw onto a PdfContentByte at absolute positions: text boxes, empty boxes,
 * images, grids of strings, and lines or rectangle outlines. The text, box, image and grid helpers
 * each wrap their content in a one-column PdfPTable of the given total width with a fixed-height
 * cell. They write it with writeSelectedRows, so (posX, posY) is the table's top-left corner and
 * content extends downward. The text and grid helpers use the STSongStd-Light font with
 * UniGB-UCS2-H encoding when chinese is true and the default base font otherwise.
 */
package com.minerex.daliir.pdf;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.minerex.daliir.utils.FileUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class DrawPDF {

	/**
	 * Draws text in a box of the given width and fixed height; align 1 aligns left and any other
	 * value centers. If the font cannot be created, the trace is printed and nothing is drawn.
	 */
	public static void addText(PdfContentByte pcb, int width, int height,
			int posX, int posY, int align, String pdfText, boolean chinese,int textSize) {
		Font font;
		try {
			if (chinese) {
				BaseFont baseFont = BaseFont.createFont("STSongStd-Light",
						"UniGB-UCS2-H", false);
				font = new Font(baseFont, 30, Font.BOLD);
			} else {
				BaseFont baseFont = BaseFont.createFont();
				font = new Font(baseFont, 30, Font.BOLD);
			}
		} catch (DocumentException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// The font size follows the box height unless textSize is nonzero: height 30 gives 25,
		// height 50 gives 45, and height 51 gives 46, which is capped to 40; a nonzero textSize is
		// used as given.
		int fontSize = height-5;
		if(textSize==0){
			if(fontSize>45) fontSize = 40;
		}else{
			fontSize = textSize;
		}
		// The 30-point font built above only supplies the base font; it is rebuilt here at the
		// computed size.
		font = new Font(font.getBaseFont(), fontSize, Font.BOLD);
		PdfPTable pt = new PdfPTable(1);
		pt.setTotalWidth(width);
		Paragraph paragraph = new Paragraph(pdfText, font);
		if (align == 1) {
			paragraph.setAlignment(Paragraph.ALIGN_LEFT);
		} else {
			paragraph.setAlignment(Paragraph.ALIGN_CENTER);
		}
		PdfPCell cell = new PdfPCell();
		// Empty text is drawn as a bordered box
		if (pdfText != null && pdfText.trim().length() != 0) {
			cell.setBorderWidth(0);
		} else {
			cell.setBorderWidth(1);
		}
		cell.addElement(paragraph);
		cell.setUseAscender(true); // Sets the line height
		cell.setUseDescender(false); // Sets the line height
		cell.setFixedHeight(height);
		pt.addCell(cell);
		// Rows 0 to -1 means every row, written straight onto the content byte at (posX, posY)
		// outside the document's page flow.
		pt.writeSelectedRows(0, -1, posX, posY, pcb);
	}

	/**
	 * Draws an empty box with a 1-point border, width by height, with its top-left corner at
	 * (posX, posY), using the same one-cell layout as addText.
	 */
	public static void addRec(PdfContentByte pcb, int width, int height,
			int posX, int posY) {
		PdfPTable pt = new PdfPTable(1);
		pt.setTotalWidth(width);
		PdfPCell cell = new PdfPCell();
		cell.setBorderWidth(1);
		cell.setUseAscender(true); // Sets the line height
		cell.setUseDescender(false); // Sets the line height
		cell.setFixedHeight(height);
		pt.addCell(cell);
		pt.writeSelectedRows(0, -1, posX, posY, pcb);
	}
	
	public static void addIRImg(PdfContentByte pcb, String filePath, int width,
			int height, int posX, int posY) {
		// A .dali file is copied to a temporary .jpg so it can be loaded as an image
		String imgFilePath="";
		// Only a trailing "dali" is replaced with "jpg" for the copy target; if the copy reports
		// failure, the original path is passed to Image.getInstance instead.
		if(filePath.endsWith("dali")){
			if(FileUtils.copyFile(filePath, filePath.replaceAll("dali$", "jpg")))
				imgFilePath=filePath.replaceAll("dali$", "jpg");
			else
				imgFilePath=filePath;
		}else{
			imgFilePath=filePath;
		}
		Image imgIR = null;
		try {
			imgIR = Image.getInstance(imgFilePath);
		} catch (BadElementException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If the image could not be loaded, the trace has been printed and nothing is drawn.
		if(imgIR==null) return;
		// Lets the image scale down to fit the cell's fixed height instead of overflowing it.
		imgIR.setScaleToFitHeight(true);// 自适应

		System.out.println(imgIR.getWidth());
		System.out.println(imgIR.getHeight());
		PdfPTable pt = new PdfPTable(1);
		pt.setTotalWidth(width);
		PdfPCell cellImg = new PdfPCell();
		cellImg.setBorderWidth(0);
		cellImg.setUseAscender(true); // Sets the line height
		cellImg.setUseDescender(false); // Sets the line height
		cellImg.setFixedHeight(height);
		cellImg.addElement(imgIR);
		pt.addCell(cellImg);
		pt.writeSelectedRows(0, -1, posX, posY, pcb);
		// The temporary jpg is removed only after the table has been written, since the Image was
		// loaded from it.
		if(filePath.endsWith("dali")){
			FileUtils.deleteFile(filePath.replaceAll("dali$", "jpg"));
		}
	}

	/**
	 * Lays out list as a grid of bordered cells, each height/row tall, nested in one outer cell of
	 * the full height. Cells are filled row by row in list order, and row must be nonzero since it
	 * divides the height. For example, height 100 with row 4 gives cells 25 high and a 20-point
	 * font.
	 */
	public static void addTable(PdfContentByte pcb, int width, int height,
			int posX, int posY, int row, int column, ArrayList<String> list,
			boolean chinese) {
		PdfPTable gridTable = null;
		Font font;
		try {
			if (chinese) {
				BaseFont baseFont = BaseFont.createFont("STSongStd-Light",
						"UniGB-UCS2-H", false);
				font = new Font(baseFont, 30, Font.NORMAL);
			} else {
				BaseFont baseFont = BaseFont.createFont();
				font = new Font(baseFont, 30, Font.NORMAL);
			}
		} catch (DocumentException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		int cellH = height / row;
		int fontSize = cellH-5;
		if(fontSize>45) fontSize = 40;
		font = new Font(font.getBaseFont(), fontSize, Font.NORMAL);

		gridTable = new PdfPTable(column);
		// The inner grid is 10 units narrower than the outer one-cell table that holds it.
		gridTable.setTotalWidth(width-10);
		PdfPCell cell;
		for (int i = 0; i < list.size(); i++) {

			cell = new PdfPCell();
			cell.addElement(new Paragraph(list.get(i), font));
			cell.setBorderWidth(1);
			cell.setUseAscender(true); // Sets the line height
			cell.setUseDescender(false); // Sets the line height
			cell.setFixedHeight(cellH);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			gridTable.addCell(cell);
		}
		PdfPTable pt = new PdfPTable(1);
		pt.setTotalWidth(width);
		cell = new PdfPCell(gridTable);
		cell.setFixedHeight(height);
		pt.addCell(cell);
		pt.writeSelectedRows(0, -1, posX, posY, pcb);		
	}

	/**
	 * With returnIndex 3, strokes one 1-point segment from (locationX, locationY) to
	 * (locationX+width, locationY+high), skipping it when both are zero. Any other value strokes a
	 * closed rectangle outline going right, then down, so high extends below locationY. For
	 * example, width 100 and high 50 at (10,200) passes (110,200), (110,150) and (10,150), then
	 * returns to (10,200).
	 */
	public static void addLine(PdfContentByte cb, int width, int high,
			int locationX, int locationY, int returnIndex) {
		if (returnIndex == 3) {
			if (width == 0 && high == 0) {
				return;
			} else {
				cb.setLineWidth(1f); 
				cb.moveTo(locationX, locationY);
				cb.lineTo(locationX + width, locationY + high);
				cb.stroke(); 
			}
		} else {
			cb.setLineWidth(1f); 
			cb.moveTo(locationX, locationY); 
			cb.lineTo(locationX + width, locationY); 
			cb.lineTo(locationX + width, locationY - high); 
			cb.lineTo(locationX, locationY - high); 
			cb.lineTo(locationX, locationY); 
			cb.stroke(); 
		}
	}
	
}
