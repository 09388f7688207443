/*
 * Page event that writes a header and a footer, centered horizontally, onto each page as it ends.
 * It uses the STSongStd-Light Asian font when isChinese is set and the default base font
 * otherwise.
 */
package com.minerex.daliir.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

public class HeaderFoot extends PdfPageEventHelper {
	private String header;
	private String footer;
	private boolean isChinese = false;

	public HeaderFoot(String header, String footer, boolean isChinese) {
		this.header = header;
		this.footer = footer;
		this.isChinese = isChinese;
	}

	@Override
	public void onEndPage(PdfWriter writer, Document document) {
		try {
			BaseFont baseFont;
			if (isChinese)
				baseFont = BaseFont.createFont("STSongStd-Light",
						"UniGB-UCS2-H", false);
			else
				baseFont = BaseFont.createFont();
			// Both lines are centered at half the page's right edge and placed 36 units inside its
			// top and bottom; the font keeps its default size. Any failure is printed, and that
			// page is left without them.
			float x = document.getPageSize().getRight() / 2;
			float hy = document.getPageSize().getTop() - 36;
			float fy = document.getPageSize().getBottom() + 36;
			Phrase hPhrase = new Phrase(header, new Font(baseFont));
			Phrase fPhrase = new Phrase(footer, new Font(baseFont));
			ColumnText.showTextAligned(writer.getDirectContent(),
					Element.ALIGN_CENTER, hPhrase, x, hy, 0);
			ColumnText.showTextAligned(writer.getDirectContent(),
					Element.ALIGN_CENTER, fPhrase, x, fy, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
