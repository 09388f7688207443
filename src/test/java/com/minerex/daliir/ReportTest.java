package com.minerex.daliir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** Reports: create from pictures, list and open, operate, settings, the other PDF parts. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    static File root() {
        return new File(Environment.getExternalStorageDirectory(), "DaLiIR");
    }

    static File edit(String name) {
        return new File(root(), "edit/test/100IR/" + name + ".jpg");
    }

    static File data(String name) {
        return new File(root(), "data/test/100IR/" + name + ".xml");
    }

    /** Idles the main looper up to 10 s until the condition holds. */
    static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    /** The app's first start imports the sample pictures into library test, with data XMLs. */
    @Before
    public void importSamples() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> data("IR_0001").exists() && data("IR_0002").exists() && data("IR_0003").exists()
                && !new File(root(), "test/100IR").exists()));
    }

    /** CreateReportActivity as PictureOperateActivity starts it, with the form filled in. */
    static ActivityController<CreateReportActivity> form(String... names) {
        ArrayList<String> paths = new ArrayList<String>();
        for (String name : names)
            paths.add(edit(name).getAbsolutePath());
        Intent intent = new Intent().putStringArrayListExtra("PicFilePath", paths).putExtra("OnePic", 2);
        ActivityController<CreateReportActivity> controller =
                Robolectric.buildActivity(CreateReportActivity.class, intent).setup();
        Activity a = controller.get();
        ((EditText) a.findViewById(R.id.report_title_edittext)).setText("Roof survey");
        ((EditText) a.findViewById(R.id.report_note_edittext)).setText("Wet & cold");
        ((EditText) a.findViewById(R.id.report_address_edittext)).setText("12 Hill Road");
        ((EditText) a.findViewById(R.id.report_inspector_edittext)).setText("Ann Lee");
        ((EditText) a.findViewById(R.id.time_edittext)).setText("2026-12-17");
        return controller;
    }

    /** Clicks Create and waits for the progress dialog to close. */
    static void create(Activity a) throws Exception {
        ((NavigationBar) a.findViewById(R.id.navigationBar)).getBtn_right().performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(waitFor(() -> !dialog.isShowing()));
    }

    static File[] reports(String ext) {
        File[] files = new File(root(), "report").listFiles((d, n) -> n.endsWith(ext));
        return files == null ? new File[0] : files;
    }

    static String text(PdfReader reader) throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= reader.getNumberOfPages(); i++)
            text.append(PdfTextExtractor.getTextFromPage(reader, i)).append('\n');
        return text.toString();
    }

    @Test
    public void createWritesPdfAndThumbnailThenListOpensIt() throws Exception {
        CreateReportActivity a = form("IR_0001", "IR_0002").get();
        create(a);
        assertEquals(1, reports(".pdf").length);
        File pdf = reports(".pdf")[0];
        assertTrue(new File(pdf.getPath().replace(".pdf", ".dali")).isFile());
        PdfReader reader = new PdfReader(pdf.getPath());
        String text = text(reader);
        System.out.println(text);
        assertEquals(3, reader.getNumberOfPages());
        for (String s : new String[] { "Roof survey", "Wet & cold", "12 Hill Road", "Ann Lee", "2026-12-17",
                "IR_0001.jpg", "IR_0002.jpg", "Max: ", "Min: " })
            assertTrue(s, text.contains(s));

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ReportPreviewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        Activity list = Robolectric.buildActivity(ReportPreviewActivity.class, next).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.report_gridview);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), open.getComponent().getClassName());
        Activity viewer = Robolectric.buildActivity(MuPDFActivity.class, open).setup().get();
        StartTest.print("viewer", viewer.getWindow().getDecorView());
    }
}
