/*
 * Runs the report feature end to end under Robolectric. A @Before step starts MainActivity so that
 * its first run imports the sample pictures into library test. Each test then fills the creation
 * form through form(), presses Create through create() and reads the files that appear in the
 * report folder with the PDF library's reader and text extractor. The path helpers root(), edit()
 * and data() fix one folder layout on the shadow external storage, which the app must share. Later
 * steps reopen a report in the list, operate, viewer and snapshot screens, or break a file first
 * to reach the failure paths.
 */
package com.minerex.daliir;

import static com.minerex.daliir.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdflib.MuPDFActivity;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.PopupWindow;

import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.minerex.daliir.pdf.PdfManager;
import com.minerex.daliir.pdf.PreviewPDFActivity;
import com.minerex.daliir.utils.ActivityUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** Reports: create from pictures, list and open, operate, settings, the other PDF parts. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * Base folder of the app's files on the shadow external storage; every other path in this
     * class is built on it.
     */
    static File root() {
        return new File(Environment.getExternalStorageDirectory(), "DaLiIR");
    }

    /**
     * Edited JPEG of a sample picture, for example edit("IR_0001") gives
     * DaLiIR/edit/test/100IR/IR_0001.jpg; form() passes these absolute paths to the report screen.
     */
    static File edit(String name) {
        return new File(root(), "edit/test/100IR/" + name + ".jpg");
    }

    /**
     * Data XML beside each edited picture, holding the measurements that the report prints; the
     * settings test rewrites one of these files and the failure test deletes one.
     */
    static File data(String name) {
        return new File(root(), "data/test/100IR/" + name + ".xml");
    }

    /** Idles the main looper up to 10 s until the condition holds. */
    /** The app's first start imports the sample pictures into library test, with data XMLs. */
    @Before
    public void importSamples() throws Exception {
        // Storage must read as mounted before MainActivity starts, since the import writes under
        // the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setup() takes the activity through create, start and resume, which is what begins the
        // import on a first start.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The check covers both ends of the import: all three data XMLs written, and the source
        // folder test/100IR under the root gone.
        waitFor(() -> data("IR_0001").exists() && data("IR_0002").exists() && data("IR_0003").exists()
                && !new File(root(), "test/100IR").exists());
    }

    /** CreateReportActivity as PictureOperateActivity starts it, with the form filled in. */
    static ActivityController<CreateReportActivity> form(String... names) {
        // Paths are made absolute because the activity reads them as file paths from the
        // PicFilePath string-list extra.
        ArrayList<String> paths = new ArrayList<String>();
        for (String name : names)
            paths.add(edit(name).getAbsolutePath());
        Intent intent = new Intent().putStringArrayListExtra("PicFilePath", paths).putExtra("OnePic", 2);
        ActivityController<CreateReportActivity> controller =
                Robolectric.buildActivity(CreateReportActivity.class, intent).setup();
        // Fields are filled only after setup(), once the views exist; the note's ampersand is
        // later looked for intact in the PDF text.
        Activity a = controller.get();
        ((EditText) a.findViewById(R.id.report_title_edittext)).setText("Roof survey");
        ((EditText) a.findViewById(R.id.report_note_edittext)).setText("Wet & cold");
        ((EditText) a.findViewById(R.id.report_address_edittext)).setText("12 Hill Road");
        ((EditText) a.findViewById(R.id.report_inspector_edittext)).setText("Ann Lee");
        ((EditText) a.findViewById(R.id.time_edittext)).setText("2026-12-17");
        // The controller is returned rather than the activity so that a caller could still drive
        // the lifecycle; the tests here only call get().
        return controller;
    }

    /** Clicks Create and waits for the progress dialog to close. */
    static void create(Activity a) throws Exception {
        ((NavigationBar) a.findViewById(R.id.navigationBar)).getBtn_right().performClick();
        // The progress dialog must already be showing right after the click, so creation has not
        // finished inside the click; waitFor then idles the main looper until the dialog is
        // dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        waitFor(() -> !dialog.isShowing());
    }

    static File[] reports(String ext) {
        // Lists report files by name ending, such as ".pdf" or ".dali"; listFiles gives null when
        // the folder is missing or not a directory, and the empty array keeps callers' length
        // checks working.
        File[] files = new File(root(), "report").listFiles((d, n) -> n.endsWith(ext));
        return files == null ? new File[0] : files;
    }

    static String text(PdfReader reader) throws Exception {
        StringBuilder text = new StringBuilder();
        // Reader pages are numbered from 1, so the loop runs to getNumberOfPages() inclusive and
        // puts a newline after each page's text.
        for (int i = 1; i <= reader.getNumberOfPages(); i++)
            text.append(PdfTextExtractor.getTextFromPage(reader, i)).append('\n');
        return text.toString();
    }

    /** The widths of the pictures on a page, in the order they are drawn. */
    static ArrayList<Integer> imageWidths(PdfReader reader, int page) throws Exception {
        ArrayList<Integer> widths = new ArrayList<Integer>();
        // The listener records only image events; the text block and text callbacks are left
        // empty, so text on the page does not affect the list.
        new PdfReaderContentParser(reader).processContent(page, new RenderListener() {
            public void renderImage(ImageRenderInfo info) {
                try {
                    // The width comes from the image's own dictionary, so it is the pixel width of
                    // the embedded picture, not the size it is drawn at; getImage can throw
                    // IOException, which the interface does not allow, so it is rethrown unchecked
                    // and fails the test.
                    widths.add(info.getImage().getDictionary().getAsNumber(PdfName.WIDTH).intValue());
                } catch (java.io.IOException e) {
                    throw new RuntimeException(e);
                }
            }
            public void beginTextBlock() {}
            public void endTextBlock() {}
            public void renderText(TextRenderInfo info) {}
        });
        return widths;
    }

    @Test
    public void createWritesPdfAndThumbnailThenListOpensIt() throws Exception {
        // Two pictures give three pages here, against two pages for one picture in the other
        // tests.
        CreateReportActivity a = form("IR_0001", "IR_0002").get();
        create(a);
        assertEquals(1, reports(".pdf").length);
        File pdf = reports(".pdf")[0];
        // The thumbnail has the PDF's name with the .dali ending and lies in the same folder.
        assertTrue(new File(pdf.getPath().replace(".pdf", ".dali")).isFile());
        PdfReader reader = new PdfReader(pdf.getPath());
        String text = text(reader);
        // The extracted text is printed so that a run shows what the report contains.
        System.out.println(text);
        assertEquals(3, reader.getNumberOfPages());
        assertEquals(Arrays.asList(64), imageWidths(reader, 1)); // the default emblem
        assertEquals(Arrays.asList(160), imageWidths(reader, 2)); // the picture
        for (String s : new String[] { "Roof survey", "Wet & cold", "12 Hill Road", "Ann Lee", "2026-12-17",
                "IR_0001.jpg", "IR_0002.jpg", "Max: ", "Min: " })
            assertTrue(s, text.contains(s));

        // After creating, the form starts the report list and finishes itself.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ReportPreviewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The list is built from the very intent the form sent, as the system would start it.
        Activity list = Robolectric.buildActivity(ReportPreviewActivity.class, next).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.report_gridview);
        assertEquals(1, grid.getAdapter().getCount());
        // Tapping the first and only tile starts the PDF viewer on that report.
        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), open.getComponent().getClassName());
        Activity viewer = Robolectric.buildActivity(MuPDFActivity.class, open).setup().get();
        StartTest.print("viewer", viewer.getWindow().getDecorView());
        // The viewer's first content view holds the file name as its first child and a page list
        // as its second, with one row per PDF page, three here.
        ViewGroup screen = (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(pdf.getName(), ((TextView) screen.getChildAt(0)).getText().toString());
        assertEquals(3, ((ListView) screen.getChildAt(1)).getAdapter().getCount());
    }

    /** Header, footer and a custom emblem picked through ChooseFileActivity reach the report. */
    @Test
    public void settingsGiveHeaderFooterAndCustomEmblemInUnitOfChoice() throws Exception {
        // Header and footer are typed here; the right navigation button below closes the screen,
        // and the next report carries both texts on each of its pages.
        Activity setting = Robolectric.buildActivity(ReportSettingActivity.class).setup().get();
        ((EditText) setting.findViewById(R.id.header_edittext)).setText("ACME Thermography");
        ((EditText) setting.findViewById(R.id.footer_edittext)).setText("Page footer text");
        setting.findViewById(R.id.browse_btn).performClick();
        assertNull(shadowOf(setting).getNextStartedActivity()); // browsing needs the custom switch on
        setting.findViewById(R.id.use_custom_emblem_togbtn).performClick();
        setting.findViewById(R.id.browse_btn).performClick();
        // The chooser is asked for pictures through the FileType extra.
        Intent browse = shadowOf(setting).getNextStartedActivity();
        assertEquals(ChooseFileActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals("Picture", browse.getStringExtra("FileType"));

        // Up from its start to the root, then down the emblem's path by tapping the rows
        Activity choose = Robolectric.buildActivity(ChooseFileActivity.class, browse).setup().get();
        // textView1 shows the chooser's current folder and button3 goes up one level, so the loop
        // stops once the folder reads "/".
        TextView current = (TextView) choose.findViewById(R.id.textView1);
        while (!current.getText().toString().equals("/"))
            choose.findViewById(R.id.button3).performClick();
        ListView list = (ListView) choose.findViewById(R.id.listView1);
        File emblem = edit("IR_0003");
        // Each part of the emblem's path after the leading slash is found by name among the rows
        // and tapped, which enters that folder or, for the last part, picks the JPEG.
        for (String name : emblem.getAbsolutePath().substring(1).split("/")) {
            int row = 0;
            while (!((File) list.getAdapter().getItem(row)).getName().equals(name))
                row++;
            list.performItemClick(null, row, row);
        }
        // button1 confirms the pick; its result intent is then handed to the settings screen as
        // the system would deliver it.
        choose.findViewById(R.id.button1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        shadowOf(setting).receiveResult(browse, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        ((NavigationBar) setting.findViewById(R.id.navigationBar)).getBtn_right().performClick();
        assertTrue(setting.isFinishing());

        // A point and a line as the edit screen saves them, shown in Fahrenheit
        ActivityUtil.savePreferenceInt(setting, "temperature_unit_index", 1);
        // A Point and a Line element are appended to the existing PointList and LineList of
        // IR_0001's XML, and the file is written back in place before the report is created.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data("IR_0001"));
        Element point = doc.createElement("Point");
        point.setAttribute("temp", "25.0");
        point.setAttribute("index", "1");
        doc.getElementsByTagName("PointList").item(0).appendChild(point);
        Element line = doc.createElement("Line");
        for (String[] kv : new String[][] { { "minTemp", "0.0" }, { "maxTemp", "100.0" }, { "avgTemp", "50.0" },
                { "index", "2" }, { "isMinShow", "true" }, { "isMaxShow", "true" }, { "isAvgShow", "false" } })
            line.setAttribute(kv[0], kv[1]);
        doc.getElementsByTagName("LineList").item(0).appendChild(line);
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(data("IR_0001")));

        // With Fahrenheit chosen, 25.0 becomes 25 x 9 / 5 + 32 = 77.0°F, 100.0 becomes 212.0°F and
        // 0.0 becomes 32.0°F; isAvgShow false keeps the average out of the text.
        create(form("IR_0001").get());
        PdfReader reader = new PdfReader(reports(".pdf")[0].getPath());
        // One picture gives two pages, and both must carry the header and the footer.
        assertEquals(2, reader.getNumberOfPages());
        for (int i = 1; i <= 2; i++) {
            String page = PdfTextExtractor.getTextFromPage(reader, i);
            assertTrue(page.contains("ACME Thermography") && page.contains("Page footer text"));
        }
        String text = text(reader);
        for (String s : new String[] { "Point 1: 77.0°F", "Line 2", "Max: 212.0°F", "Min: 32.0°F" })
            assertTrue(s, text.contains(s));
        assertFalse(text.contains("Average"));
        // The first page's picture is the chosen emblem (160 x 120), not the default one (64 x 64)
        assertEquals(Arrays.asList(160), imageWidths(reader, 1));
    }

    /** A missing data XML, a template that cannot be read, and a deleted template: each toasts. */
    @Test
    public void failuresToastAndKeepTheForm() throws Exception {
        // Without IR_0002's XML, creation stops with the data-file toast and the form stays open
        // for another try.
        assertTrue(data("IR_0002").delete());
        CreateReportActivity a = form("IR_0001", "IR_0002").get();
        create(a);
        assertEquals(a.getString(R.string.text_can_not_found_data_file_for_report), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // Deleting the default body template makes PDF writing fail, and no PDF is left in the
        // report folder.
        File body = new File(root(), "template/template_default_body.html");
        assertTrue(body.delete());
        a = form("IR_0001").get();
        create(a);
        assertEquals(a.getString(R.string.text_pdf_create_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, reports(".pdf").length);

        // Long-pressing the only template and confirming deletes it; then Create asks for one
        Gallery gallery = (Gallery) a.findViewById(R.id.report_template_gallery);
        // The listener is called directly with a null view at position 0, the only template in the
        // gallery.
        gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, 0, 0);
        // The confirmation is a PopupWindow, not a dialog, so it is found through the
        // application's shadow.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.confirm_btn).performClick();
        // Idling runs what the confirm click posted to the main looper before the gallery count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, gallery.getAdapter().getCount());
        // Deleting the template also removes its title file from the template folder, not only the
        // gallery entry.
        assertFalse(new File(root(), "template/template_default_title.html").exists());
        ((NavigationBar) a.findViewById(R.id.navigationBar)).getBtn_right().performClick();
        assertEquals(a.getString(R.string.text_select_template_first), ShadowToast.getTextOfLatestToast());
    }
    /** The list's operate screen saves a report to DCIM/Camera, shares it, deletes it with its thumbnail. */
    @Test
    public void operateSavesSharesAndDeletes() throws Exception {
        create(form("IR_0001").get());
        File pdf = reports(".pdf")[0];
        // The list is started without extras and reads the report folder itself.
        Activity list = Robolectric.buildActivity(ReportPreviewActivity.class).setup().get();
        ((NavigationBar) list.findViewById(R.id.navigationBar)).getBtn_right().performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ReportOperateActivity.class.getName(), next.getComponent().getClassName());
        Activity operate = Robolectric.buildActivity(ReportOperateActivity.class, next).setup().get();
        GridView grid = (GridView) operate.findViewById(R.id.report_gridview);
        // Delete stays disabled until a report is selected by tapping its tile.
        assertFalse(operate.findViewById(R.id.delete_imageview).isEnabled());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(operate.findViewById(R.id.delete_imageview).isEnabled());

        // Send, once confirmed, copies the PDF into DCIM/Camera under the same name; the copy is
        // read back to check that it is a whole two-page report.
        operate.findViewById(R.id.send_imageview).performClick();
        confirm();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + pdf.getName());
        PdfReader reader = new PdfReader(saved.getPath());
        assertEquals(2, reader.getNumberOfPages());
        assertTrue(text(reader).contains("Roof survey"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(operate.getString(R.string.text_save_to)));

        // The email button wraps an ACTION_SEND intent in a chooser, and its stream URI points at
        // the PDF in the report folder, not at the copy.
        operate.findViewById(R.id.email_imageview).performClick();
        Intent chooser = shadowOf(operate).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(pdf.getPath(), ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        // Delete, once confirmed, removes both the PDF and its .dali thumbnail and empties the
        // grid.
        operate.findViewById(R.id.delete_imageview).performClick();
        confirm();
        assertEquals(operate.getString(R.string.text_delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, reports(".pdf").length + reports(".dali").length);
        assertEquals(0, grid.getAdapter().getCount());
    }

    /**
     * Taps confirm on the latest popup, then idles the main looper so that the confirmed action's
     * posted work, such as its toast, is done before the caller asserts.
     */
    static void confirm() {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** PreviewPDFActivity saves a snapshot of each report; PdfManager merges and splits reports. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void snapshotsMergeAndSplit() throws Exception {
        // NATIVE graphics mode draws real pixels, so the saved snapshot has the size of the page
        // view.
        create(form("IR_0001", "IR_0002").get());
        String pdf = reports(".pdf")[0].getPath();
        Activity preview = Robolectric.buildActivity(PreviewPDFActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PreviewPDFActivity.class)).setup().get();
        // The snapshot screen finishes itself once its snapshots are written, which waitFor waits
        // for.
        waitFor(preview::isFinishing);
        // The first report's snapshot is pdf_0.jpg at the top of external storage; its size must
        // match the first page view in the screen's content.
        Bitmap snapshot = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "pdf_0.jpg").getPath());
        View page = ((ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(page.getWidth(), snapshot.getWidth());
        assertEquals(page.getHeight(), snapshot.getHeight());

        String merged = new File(Environment.getExternalStorageDirectory(), "merged.pdf").getPath();
        // Merging the same three-page report twice gives 6 pages, and page 4 begins the second
        // copy, so its first text line is the title.
        PdfManager.mergePdfFiles(new ArrayList<String>(Arrays.asList(pdf, pdf)), merged);
        PdfReader reader = new PdfReader(merged);
        assertEquals(6, reader.getNumberOfPages());
        assertEquals("Roof survey", PdfTextExtractor.getTextFromPage(reader, 4).trim().split("\n")[0]);
        // With argument 2 the 6 pages come out as merged01.pdf and merged02.pdf beside the input,
        // each of 3 pages and each starting with the report's title page.
        PdfManager.partitionPdfFile(merged, 2);
        for (String part : new String[] { "merged01.pdf", "merged02.pdf" }) {
            reader = new PdfReader(new File(Environment.getExternalStorageDirectory(), part).getPath());
            assertEquals(3, reader.getNumberOfPages());
            assertTrue(PdfTextExtractor.getTextFromPage(reader, 1).contains("Roof survey"));
        }
    }
    /** A report folder that cannot be listed (here a file in its place): the list and the snapshots open empty. */
    @Test
    public void unlistableReportFolderGivesEmptyList() throws Exception {
        File report = new File(root(), "report");
        // The report folder is deleted and a plain file made at its path, so listing it fails;
        // both screens must then open with nothing in them.
        assertTrue(report.delete() && report.createNewFile());
        Activity list = Robolectric.buildActivity(ReportPreviewActivity.class).setup().get();
        assertEquals(0, ((GridView) list.findViewById(R.id.report_gridview)).getAdapter().getCount());
        Activity preview = Robolectric.buildActivity(PreviewPDFActivity.class).setup().get();
        // The snapshot screen's content holds one child per report it shows, zero here.
        assertEquals(0, ((ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0)).getChildCount());
    }

    /** A PDF the viewer cannot open, beside a good report, gets no snapshot; the good one does. */
    @Test
    public void snapshotsSkipPdfThatCannotBeOpened() throws Exception {
        create(form("IR_0001").get());
        // A short text file under a .pdf name cannot be parsed as a PDF.
        java.nio.file.Files.write(new File(root(), "report/broken.pdf").toPath(), "half written".getBytes());
        Activity preview = Robolectric.buildActivity(PreviewPDFActivity.class).setup().get();
        waitFor(preview::isFinishing);
        // One snapshot view and pdf_0.jpg come from the good report only, so the unreadable file
        // is skipped rather than stopping the run.
        assertEquals(1, ((ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0)).getChildCount());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "pdf_0.jpg").isFile());
    }

    /** On a Chinese phone the report's texts and header are written in a Chinese font. */
    @Test
    @Config(qualifiers = "zh")
    public void chineseTextsAreKept() throws Exception {
        // The header is stored straight in the report_header_content preference, and the title is
        // typed in Chinese over form()'s text; under the zh qualifier both must come back out of
        // the PDF.
        ActivityUtil.savePreference(RuntimeEnvironment.getApplication(), "report_header_content", "红外检测");
        CreateReportActivity a = form("IR_0001").get();
        ((EditText) a.findViewById(R.id.report_title_edittext)).setText("屋顶检测报告");
        create(a);
        String text = text(new PdfReader(reports(".pdf")[0].getPath()));
        assertTrue(text, text.contains("屋顶检测报告") && text.contains("红外检测"));
    }
}
