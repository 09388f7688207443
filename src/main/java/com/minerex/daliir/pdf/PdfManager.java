package com.minerex.daliir.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PdfManager {

	/**
	 * Appends all pages of files, in list order, into newFile. With fewer than two files nothing
	 * is written. Errors only print a trace.
	 */
	public static void mergePdfFiles(ArrayList<String> files, String newFile) {
		int n;
		try {
			if (files.size() < 2)
				return;
			PdfReader reader = new PdfReader(files.get(0));
			// The first page of the first file sets the initial page size of the document.
			Document document = new Document(reader.getPageSize(1));
			reader.close(); // the loop opens the first file again
			// step 2: we create a writer that listens to the document
			PdfCopy copy = new PdfCopy(document, new FileOutputStream(newFile));
			// step 3: we open the document
			document.open();

			int i;
			for (i = 0; i < files.size(); i++) {
				reader = new PdfReader(files.get(i));
				n = reader.getNumberOfPages();

				// step 4: we add content
				PdfImportedPage page;
				for (int j = 1; j <= n; j++) {
					document.newPage();
					page = copy.getImportedPage(reader, j);
					copy.addPage(page);
				}
				reader.close();
			}
			// step 5: we close the document
			document.close();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits pdf into number parts written beside it, named with a two-digit suffix: a\rep.pdf in
	 * 3 parts gives rep01.pdf to rep03.pdf. The path is split at the last backslash and its last
	 * four characters are dropped as the extension. number must be positive; 0 throws
	 * ArithmeticException.
	 */
	public static void partitionPdfFile(String pdf, int number) {
		int count;
		try {
			PdfReader reader = new PdfReader(pdf);
			int n = reader.getNumberOfPages();
			if (n < number) {
				System.out.println("The document does not have " + number
						+ "pages to partition !");
				reader.close();
				return;
			}
			// The first number-1 parts get count pages each and the last part takes the rest: 10
			// pages in 3 parts gives pages 1-3, 4-6 and 7-10.
			count = n / number;

			int i;
			int f = 0, t = count;

			String dir = pdf.substring(0, pdf.lastIndexOf("\\") + 1);
			ArrayList<String> files = new ArrayList<String>();
			for(int j=1;j<=number;j++){
				if(j<10)
					files.add(dir + pdf.substring(pdf.lastIndexOf("\\") + 1, pdf.length()-4) + "0"+j + ".pdf");
				else
					files.add(dir + pdf.substring(pdf.lastIndexOf("\\") + 1, pdf.length()-4) + j + ".pdf");	
			}
			
			Document document;
			PdfCopy copy;
			// f is the last page of the previous part and t the last page of the current one;
			// after the loop i is number-1.
			for (i = 0; i < number-1; i++, f = t, t += count) {
				document = new Document(reader.getPageSize(1));
				// step 2: we create a writer that listens to the document
				copy = new PdfCopy(document, new FileOutputStream(files.get(i)));
				// step 3: we open the document
				document.open();

				PdfImportedPage page;
				for (int j = f + 1; j <= t; j++) {
					document.newPage();
					page = copy.getImportedPage(reader, j);
					copy.addPage(page);
				}

				// step 5: we close the document
				document.close();
			}
			// The last part also takes the remaining pages
			document = new Document(reader.getPageSize(1));
			// step 2: we create a writer that listens to the document
			copy = new PdfCopy(document, new FileOutputStream(files.get(i)));
			// step 3: we open the document
			document.open();
			
			PdfImportedPage page;
			for (int j = f + 1; j <= n; j++) {
				document.newPage();
				page = copy.getImportedPage(reader, j);
				copy.addPage(page);
			}
			document.close();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}
}
