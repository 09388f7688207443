/*
 * Stand-in for the MuPDF viewer library's document core (native PDF renderer, not available
 * here). It opens the PDF with iText's PdfReader and answers the page count, page sizes and
 * page text; it renders no pixels.
 */
package com.artifex.mupdflib;

import android.content.Context;
import android.graphics.PointF;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

public class MuPDFCore {
	private PdfReader reader;
	private final String path;

	public MuPDFCore(Context context, String filename) throws Exception {
		path = filename;
		reader = new PdfReader(filename);
	}

	public int countPages() {
		return reader.getNumberOfPages();
	}

	/** Size of a page, counted from 0 like MuPDF; past the last page, the last one's. */
	public PointF getPageSize(int page) {
		Rectangle size = reader.getPageSizeWithRotation(Math.min(page, countPages() - 1) + 1);
		return new PointF(size.getWidth(), size.getHeight());
	}

	public String getPageText(int page) {
		try {
			return PdfTextExtractor.getTextFromPage(reader, page + 1);
		} catch (Exception e) {
			return "";
		}
	}

	public String getFileName() {
		return new java.io.File(path).getName();
	}

	public void onDestroy() {
		if (reader != null)
			reader.close();
		reader = null;
	}
}
