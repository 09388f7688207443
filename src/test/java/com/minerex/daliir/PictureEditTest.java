/*
 * Exercises the picture edit screen in Robolectric with native graphics, on the sample pictures
 * that the app's first start imports into library "test". Before each test the samples are
 * imported, and open() reaches PictureEditActivity through PictureViewActivity the way a tap does.
 * Expected temperatures come from frameTemp, which reads the original .dali's IR frame through
 * DlvJni and turns one pixel into a temperature with MTlibActivity. The stored state is set up and
 * checked by editing the data .xml in place (xml, setXml, attr). touch, strip and frame feed
 * gestures and drawing to the views, and pause leaves 650 ms between gesture sequences.
 */
package com.minerex.daliir;

import static com.minerex.daliir.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minerex.daliir.beans.TemperatureInfoBean;
import com.minerex.daliir.jni.DALIFileContent;
import com.minerex.daliir.utils.ActivityUtil;
import com.mt.mtlib.MTlibActivity;
import com.taldatec.jni.dlv.DlvJni;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Editing a sample picture of the library: open, measure, palette, parameters, save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureEditTest {

    /**
     * Set by importSamples before every test; all static helpers build their paths from it.
     */
    static File root;

    /** The first start of the app imports its sample pictures into library "test". */
    @Before
    public void importSamples() {
        // The library lives under getExternalStorageDirectory(), so storage is reported mounted
        // first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = new File(Environment.getExternalStorageDirectory(), "DaLiIR");
        // The import counts as finished once IR_0003's data file exists and the "test" folder is
        // empty again.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> new File(root, "data/test/100IR/IR_0003.xml").exists()
                && new File(root, "test").list().length == 0);
    }

    /**
     * edit gives .jpg, data gives .xml, and any other kind (original, ccd) gives .dali; for
     * example, file("data", "IR_0001") is DaLiIR/data/test/100IR/IR_0001.xml.
     */
    static File file(String kind, String name) {
        return new File(root, kind + "/test/100IR/" + name + (kind.equals("edit") ? ".jpg" : kind.equals("data") ? ".xml" : ".dali"));
    }

    /** Opens the edit screen as the viewer does when its picture is tapped, and waits until it is drawn (or closed). */
    static PictureEditActivity open(String name) {
        // "From" 0 and the edit picture as "ClickFile" are what the viewer gets when a library
        // picture is opened.
        Intent view = new Intent().putExtra("From", 0).putExtra("ClickFile", file("edit", name));
        Activity viewer = Robolectric.buildActivity(PictureViewActivity.class, view).setup().get();
        viewer.findViewById(R.id.picture_imageview).performClick();
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        PictureEditActivity a = Robolectric.buildActivity(PictureEditActivity.class, intent).setup().get();
        // && binds tighter than ||: the screen is ready when it closed, or when it has more than
        // three layers and a max label.
        waitFor(() -> a.isFinishing() || ((FrameLayout) a.findViewById(R.id.image_container)).getChildCount() > 3
                && ((TextView) a.findViewById(R.id.max_temperature)).getText().length() > 0);
        return a;
    }

    /** The measurement list as shown: each shape's title, then its values. */
    static List<String> rows(Activity a) {
        // Flattens the list into one row per group text plus one row per child's toString(), so
        // indexes into rows() count both kinds.
        ExpandableListAdapter adapter = ((ExpandableListView) a.findViewById(R.id.expandablelistview)).getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            rows.add(((TemperatureInfoBean) adapter.getGroup(g)).getGroupText());
            for (int c = 0; c < adapter.getChildrenCount(g); c++) rows.add(adapter.getChild(g, c).toString());
        }
        return rows;
    }

    static FrameLayout overlay(Activity a) {
        FrameLayout c = a.findViewById(R.id.image_container);
        // The top (last) child of the image container is the layer that holds the drag shapes.
        return (FrameLayout) c.getChildAt(c.getChildCount() - 1);
    }

    /** Draws the screen once, as the display does after every change (the shapes take their places when drawn). */
    static void frame(Activity a) {
        // Runs 20 ms of main-looper work, then draws the whole window into an offscreen bitmap
        // that is thrown away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        View v = a.getWindow().getDecorView();
        v.draw(new android.graphics.Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static void touch(View v, int action, float x, float y) {
        // A frame is drawn first so the shapes are placed before the touch is hit-tested; the
        // looper is idled afterwards so posted work has run before the next step.
        frame((Activity) v.getContext());
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Temperature of the frame's pixel (x, y), from the original picture's IR data and parameters. */
    static float frameTemp(String name, int x, int y) {
        return frameTemp(name, x, y, 0.95f, 100);
    }

    static float frameTemp(String name, int x, int y, float emissivity, int distanceCm) {
        // Emissivity and distance in cm go into the header's Mtd before converting; the defaults
        // 0.95 and 100 match the picture's stored values "0.95" and "1.00m".
        DALIFileContent c = DlvJni.getIRHeader(file("original", name).getPath());
        MTlibActivity.MT_SetEmissivity(c.getMtd(), emissivity);
        MTlibActivity.MT_SetDistantEx(c.getMtd(), distanceCm);
        int w = c.getHeader().getnImageWidth();
        byte[] ir = c.getIrImage();
        // Each pixel is two bytes, low byte first; with w=160, pixel (30,30) reads bytes 9660 and
        // 9661.
        int gray = (ir[2 * (y * w + x)] & 0xff) | (ir[2 * (y * w + x) + 1] & 0xff) << 8;
        float[] t = new float[1];
        MTlibActivity.MT_GrayToTemp(c.getMtd(), gray, t);
        return t[0];
    }

    static String xml(String name) throws Exception {
        return new String(Files.readAllBytes(file("data", name).toPath()), StandardCharsets.UTF_8);
    }

    static void setXml(String name, String from, String to) throws Exception {
        String s = xml(name);
        // Fails at once if the text to replace isn't in the file, so a setup that doesn't match
        // the XML can't pass unnoticed.
        assertTrue(from, s.contains(from));
        Files.write(file("data", name).toPath(), s.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    static int count(String s, String part) {
        // Limit -1 keeps trailing empty pieces, so n occurrences always give n+1 pieces, even at
        // the end of the text; the part is a regex, and the parts used contain no special
        // characters.
        return s.split(part, -1).length - 1;
    }

    static String attr(String xml, String name) {
        // The leading space and the =" make the match exact: asking for "Emissivity" can't hit
        // "LastEmissivity", and for "HandoverW" the value starts 12 characters after the match.
        int i = xml.indexOf(" " + name + "=\"") + name.length() + 3;
        return xml.substring(i, xml.indexOf('"', i));
    }

    /** Colour of palette index i of raw ruler nruler<ruler>: 54 bytes of header, then B,G,R triples. */
    static int rulerColour(int ruler, int i) throws Exception {
        // 54 header bytes plus 256 palette entries of 3 bytes each; entry 255 lies at bytes 819 to
        // 821.
        byte[] b = new byte[54 + 768];
        int[] ids = {R.raw.nruler1, R.raw.nruler2, R.raw.nruler3, R.raw.nruler4, R.raw.nruler5, R.raw.nruler6};
        RuntimeEnvironment.getApplication().getResources().openRawResource(ids[ruler]).read(b);
        return Color.rgb(b[54 + 3 * i + 2] & 0xff, b[54 + 3 * i + 1] & 0xff, b[54 + 3 * i] & 0xff);
    }

    static void back(Activity a) {
        // Delivered straight to onKeyDown, and the looper is idled so any dialog or finish has
        // taken effect.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openRestoresSavedRangePaletteLocksShapesInChosenUnit() throws Exception {
        // Unit index 1 shows Fahrenheit: the stored 60 and 30 °C read 140 and 86 °F.
        ActivityUtil.savePreferenceInt(RuntimeEnvironment.getApplication(), "temperature_unit_index", 1);
        setXml("IR_0001", "PaletteMaxTemp=\"" + attr(xml("IR_0001"), "PaletteMaxTemp"), "PaletteMaxTemp=\"60");
        setXml("IR_0001", "PaletteMinTemp=\"" + attr(xml("IR_0001"), "PaletteMinTemp"), "PaletteMinTemp=\"30");
        setXml("IR_0001", "RulerIndex=\"0\"", "RulerIndex=\"3\"");
        setXml("IR_0001", "isMaxTempLock=\"false\"", "isMaxTempLock=\"true\"");
        // A 60 px square point at the overlay's top left, centre (30,30); the Item index 0
        // isInsert flag is turned on with it.
        setXml("IR_0001", "<PointList/>", "<PointList><Point bottom=\"60\" index=\"1\" left=\"0\" right=\"60\" temp=\"0\" top=\"0\"/></PointList>");
        setXml("IR_0001", "<Item index=\"0\" isInsert=\"false\"/>", "<Item index=\"0\" isInsert=\"true\"/>");
        PictureEditActivity a = open("IR_0001");

        TextView max = a.findViewById(R.id.max_temperature), min = a.findViewById(R.id.min_temperature);
        assertEquals("140°F", max.getText().toString());
        assertEquals("86°F", min.getText().toString());
        assertEquals(Color.WHITE, max.getCurrentTextColor());
        assertEquals(Color.BLUE, min.getCurrentTextColor());
        // RulerIndex 3 is the fourth raw ruler, nruler4, which is ids[3] in rulerColour.
        assertEquals(3, ((PaletteLinearLayout) a.findViewById(R.id.shadeguide)).getRulerIndex());
        // The point at (30,30) of the overlay is recomputed from the frame.
        int w = overlay(a).getWidth(), h = overlay(a).getHeight();
        // Overlay pixels are scaled to the 160x120 frame; at an overlay width of 320, x=30 maps to
        // frame column 15.
        float c = frameTemp("IR_0001", Math.round(30f * 160 / w), Math.round(30f * 120 / h));
        assertEquals(String.format("Point 1: %.1f", c * 9 / 5 + 32), rows(a).get(0));
        // False colour of ruler 4 under the range 30..60 C: the cold corner is the ruler's first colour.
        Bitmap ir = ((DrawIrImageView) a.findViewById(R.id.draw_ir_imageview)).getBitmap();
        assertEquals(rulerColour(3, 0), ir.getPixel(w - 5, h - 5));

        // Nothing changed: back leaves at once.
        back(a);
        // The file still holds the range the test wrote, so leaving without changes didn't rewrite
        // it.
        assertTrue(a.isFinishing());
        assertTrue(xml("IR_0001").contains("PaletteMaxTemp=\"60\""));
    }

    @Test
    public void missingOrUnreadablePictureToastsAndCloses() throws Exception {
        // With the data file gone the screen closes with text_can_not_found_data_file; with the
        // original overwritten by text, it closes with text_no_support_this_type_picture.
        assertTrue(file("data", "IR_0002").delete());
        assertTrue(open("IR_0002").isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_can_not_found_data_file), ShadowToast.getTextOfLatestToast());
        Files.write(file("original", "IR_0003").toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        assertTrue(open("IR_0003").isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_no_support_this_type_picture), ShadowToast.getTextOfLatestToast());
        // A data file without the IR window can't be restored either: the screen closes with a message.
        ShadowToast.reset();
        setXml("IR_0001", "HandoverX=\"0\"", "");
        assertTrue(open("IR_0001").isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_no_support_this_type_picture), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void boxAtTheBottomEdgeMeasuresTheLastRow() throws Exception {
        PictureEditActivity a = open("IR_0001");
        // The first open is only to learn the overlay's size; it is closed before the XML is
        // edited.
        int w = overlay(a).getWidth(), h = overlay(a).getHeight();
        back(a);
        // The box spans h to h+60, below the overlay's bottom edge, yet it must measure the
        // frame's last row, 119.
        setXml("IR_0001", "<RecList/>", "<RecList><Rec avgTemp=\"0\" bottom=\"" + (h + 60) + "\" index=\"1\" isAvgShow=\"true\" isMaxShow=\"true\""
                + " isMinShow=\"true\" left=\"0\" maxTemp=\"0\" minTemp=\"0\" right=\"60\" top=\"" + h + "\"/></RecList>");
        setXml("IR_0001", "<Item index=\"0\" isInsert=\"false\"/>", "<Item index=\"0\" isInsert=\"true\"/>");
        a = open("IR_0001");
        float max = -1000;
        // The box's 60 px width in frame columns; at an overlay width of 320 that is columns 0 to
        // 29.
        for (int x = 0; x < 60 * 160 / w; x++) max = Math.max(max, frameTemp("IR_0001", x, 119));
        assertEquals(String.format("Max: %.1f", max), rows(a).get(1));
    }

    @Test
    public void spotsLinesBoxesMeasureDragDeleteAndTurn() {
        PictureEditActivity a = open("IR_0001");
        FrameLayout overlay = overlay(a);
        int w = overlay.getWidth(), h = overlay.getHeight();
        // Eleven presses of add point leave ten rows.
        for (int i = 0; i < 11; i++) a.findViewById(R.id.add_point_imageview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = rows(a);
        assertEquals(10, rows.size());
        // The first spot is a 60 px square at 5/12 of the overlay; its centre is measured.
        int cx = w * 5 / 12 + 30, cy = h * 5 / 12 + 30;
        assertEquals(String.format("Point 1: %.1f", frameTemp("IR_0001", Math.round(cx * 160f / w), Math.round(cy * 120f / h))), rows.get(0));

        // Dragging spot 1 by (+40, -20) measures at its new centre.
        DragPointView p1 = null;
        for (int i = 0; i < overlay.getChildCount(); i++)
            if (overlay.getChildAt(i) instanceof DragPointView && ((DragPointView) overlay.getChildAt(i)).getPointIndex() == 1)
                p1 = (DragPointView) overlay.getChildAt(i);
        // Moving by (+40, -20) in the view's coordinates shifts the stored centre by the same
        // amount, within 1 px.
        touch(p1, MotionEvent.ACTION_DOWN, 100, 100);
        touch(p1, MotionEvent.ACTION_MOVE, 140, 80);
        touch(p1, MotionEvent.ACTION_UP, 140, 80);
        float x = (p1.getOriLeft() + p1.getOriRight()) / 2f, y = (p1.getOriTop() + p1.getOriBottom()) / 2f;
        assertEquals(cx + 40, x, 1);
        assertEquals(cy - 20, y, 1);
        assertEquals(String.format("Point 1: %.1f", frameTemp("IR_0001", Math.round(x * 160 / w), Math.round(y * 120 / h))), rows(a).get(0));

        // A long press offers delete.
        touch(p1, MotionEvent.ACTION_DOWN, 140, 80);
        // Holding for 1100 ms of looper time makes it a long press, which shows the popup with the
        // delete button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pw.getContentView().findViewById(R.id.delete_button).performClick();
        touch(p1, MotionEvent.ACTION_UP, 140, 80);
        // Point 1 is gone, so nine rows remain; the next add point reuses index 1.
        assertEquals(9, rows(a).size());
        assertFalse(rows(a).get(0).startsWith("Point 1:"));
        a.findViewById(R.id.add_point_imageview).performClick();
        assertTrue(rows(a).get(0).startsWith("Point 1:"));

        // A box shows max, min and average of its area; a long press turns the average off.
        a.findViewById(R.id.add_box_imageview).performClick();
        rows = rows(a);
        // Rows 0 to 9 are the ten points, so the box's title is row 10 and its values follow.
        assertEquals("Box 1", rows.get(10));
        // The value rows have 5-character prefixes for max and min and a 9-character prefix for
        // the average.
        float max = Float.parseFloat(rows.get(11).substring(5)), min = Float.parseFloat(rows.get(12).substring(5)),
                avg = Float.parseFloat(rows.get(13).substring(9));
        assertTrue(max > avg && avg > min);
        DragRectangleView box = (DragRectangleView) overlay.getChildAt(overlay.getChildCount() - 1);
        touch(box, MotionEvent.ACTION_DOWN, 50, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.avg_temper_imageview).performClick();
        touch(box, MotionEvent.ACTION_UP, 50, 50);
        // Ten point rows plus title, max and min give 13, since the average row is gone.
        assertEquals(13, rows(a).size());

        // Two lines at most; a double tap turns a horizontal line upright through its centre.
        for (int i = 0; i < 3; i++) a.findViewById(R.id.add_line_imageview).performClick();
        assertEquals(2, count(String.join("|", rows(a)), "Line "));
        DragLineView line = null;
        for (int i = 0; i < overlay.getChildCount(); i++)
            if (overlay.getChildAt(i) instanceof DragLineView && ((DragLineView) overlay.getChildAt(i)).getLineIndex() == 1)
                line = (DragLineView) overlay.getChildAt(i);
        assertEquals(h / 3, line.getStartY(), 0);
        // A single tap a while before does not spoil the double tap.
        touch(line, MotionEvent.ACTION_DOWN, w / 2f, h / 3f);
        touch(line, MotionEvent.ACTION_UP, w / 2f, h / 3f);
        // 650 ms separate the single tap from the following pair, which is then read as a double
        // tap.
        pause();
        touch(line, MotionEvent.ACTION_DOWN, w / 2f, h / 3f);
        touch(line, MotionEvent.ACTION_UP, w / 2f, h / 3f);
        touch(line, MotionEvent.ACTION_DOWN, w / 2f, h / 3f);
        touch(line, MotionEvent.ACTION_UP, w / 2f, h / 3f);
        assertEquals(w / 2, line.getStartX(), 0);
        assertEquals(w / 2, line.getStopX(), 0);
        // Upright through its centre: both ends at x = w/2, spanning the overlay's whole height h.
        assertEquals(h, line.getStopY() - line.getStartY(), 0);
    }

    static String label(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A pixel 5 px in from the IR bitmap's bottom right corner.
     */
    static int corner(Activity a) {
        Bitmap b = ((DrawIrImageView) a.findViewById(R.id.draw_ir_imageview)).getBitmap();
        return b.getPixel(b.getWidth() - 5, b.getHeight() - 5);
    }

    /** Types value into GetInputValueActivity opened by a long press on a range label, and hands its answer back. */
    static void typeBound(PictureEditActivity a, int label, String bad, String value, String title) {
        // A long press on a range label opens GetInputValueActivity; its title must match the
        // label pressed.
        a.findViewById(label).performLongClick();
        Intent request = shadowOf(a).getNextStartedActivity();
        Activity input = Robolectric.buildActivity(GetInputValueActivity.class, request).setup().get();
        assertEquals(title, label(input, R.id.title_textview));
        ((TextView) input.findViewById(R.id.input_edittext)).setText(bad);
        input.findViewById(R.id.positive_btn).performClick();
        // The bad entry is refused with a toast and the input screen stays open until a valid
        // value is given.
        assertEquals(input.getString(R.string.text_input_value_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());
        ((TextView) input.findViewById(R.id.input_edittext)).setText(value);
        input.findViewById(R.id.positive_btn).performClick();
        assertTrue(input.isFinishing());
        // The input's result code and intent are handed back to the edit screen as its activity
        // result.
        shadowOf(a).receiveResult(request, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void strip(View v, int action, float y0, float y1) {
        // A two-pointer event: ids 0 and 1, both at x 0, at heights y0 and y1; the test uses it
        // for the pinch.
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pp[1].id = 1;
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        pc[0].y = y0;
        pc[1].y = y1;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pause() {
        // A wall-clock wait of 650 ms that separates one gesture sequence from the next.
        try { Thread.sleep(650); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    @Test
    public void paletteRangeByInputChoiceGesturesAndReset() throws Exception {
        PictureEditActivity a = open("IR_0001");
        // "hot" and an empty text are refused before 60 and 40 are accepted.
        typeBound(a, R.id.max_temp_container, "hot", "60", a.getString(R.string.text_input_max_temp));
        typeBound(a, R.id.min_temp_container, "", "40", a.getString(R.string.text_input_min_temp));
        assertEquals("60°C", label(a, R.id.max_temperature));
        assertEquals("40°C", label(a, R.id.min_temperature));
        // The cold corner lies below 40 C: the first colour of the ruler.
        assertEquals(rulerColour(0, 0), corner(a));

        a.findViewById(R.id.palette_imageview).performClick();
        Intent request = shadowOf(a).getNextStartedActivity();
        Activity select = Robolectric.buildActivity(PaletteSelectActivity.class, request).setup().get();
        android.widget.ListView list = select.findViewById(R.id.palette_listview);
        // Eleven palettes are offered; picking row 5 sets ruler index 5, whose first colour then
        // fills the cold corner.
        assertEquals(11, list.getAdapter().getCount());
        View item = list.getAdapter().getView(5, null, list);
        assertTrue(((android.widget.ImageView) item.findViewById(R.id.palette_name)).getDrawable().getIntrinsicWidth() > 0);
        list.performItemClick(item, 5, 5);
        shadowOf(a).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, ((PaletteLinearLayout) a.findViewById(R.id.shadeguide)).getRulerIndex());
        assertEquals(rulerColour(5, 0), corner(a));

        // A long press on the strip reverses the palette.
        View strip = a.findViewById(R.id.shadeguide);
        touch(strip, MotionEvent.ACTION_DOWN, 10, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        touch(strip, MotionEvent.ACTION_UP, 10, 100);
        // Reversed, the cold corner takes the ruler's last colour, entry 255.
        assertEquals(rulerColour(5, 255), corner(a));
        pause();
        // Dragging down by a tenth of 256 px lowers the range by a tenth of its width.
        touch(strip, MotionEvent.ACTION_DOWN, 10, 100);
        touch(strip, MotionEvent.ACTION_MOVE, 10, 125.6f);
        touch(strip, MotionEvent.ACTION_UP, 10, 125.6f);
        // 25.6 px is a tenth of 256, and a tenth of the 20 degree width is 2, so 60..40 becomes
        // 58..38.
        assertEquals("58°C", label(a, R.id.max_temperature));
        assertEquals("38°C", label(a, R.id.min_temperature));
        pause();
        // Pinching wider widens it at both ends.
        touch(strip, MotionEvent.ACTION_DOWN, 10, 100);
        // Pointer 1 goes down at y 100 while pointer 0 is at 200, then moves to 74.4: the spread
        // grows from 100 to 125.6 px.
        strip(strip, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 200);
        strip(strip, MotionEvent.ACTION_MOVE, 74.4f, 200);
        strip(strip, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 74.4f, 200);
        touch(strip, MotionEvent.ACTION_UP, 10, 74.4f);
        // Each end moves out by a tenth of the width: 58..38 becomes 60..36.
        assertEquals("60°C", label(a, R.id.max_temperature));
        assertEquals("36°C", label(a, R.id.min_temperature));
        pause();
        // With max picked, a drag up moves only max.
        a.findViewById(R.id.max_temp_container).performClick();
        // Clicking the max container picks max, which turns its label blue.
        assertEquals(Color.BLUE, ((TextView) a.findViewById(R.id.max_temperature)).getCurrentTextColor());
        touch(strip, MotionEvent.ACTION_DOWN, 10, 100);
        touch(strip, MotionEvent.ACTION_MOVE, 10, 68);
        touch(strip, MotionEvent.ACTION_UP, 10, 68);
        // 32 px up is an eighth of 256, and an eighth of the 24 degree width is 3: max goes from
        // 60 to 63 while min stays at 36.
        assertEquals("63°C", label(a, R.id.max_temperature));
        assertEquals("36°C", label(a, R.id.min_temperature));
        pause();
        // A double tap, even a while after a single tap, restores the range the picture came with.
        touch(strip, MotionEvent.ACTION_DOWN, 10, 100);
        touch(strip, MotionEvent.ACTION_UP, 10, 100);
        pause();
        touch(strip, MotionEvent.ACTION_DOWN, 10, 100);
        touch(strip, MotionEvent.ACTION_UP, 10, 100);
        touch(strip, MotionEvent.ACTION_DOWN, 10, 100);
        touch(strip, MotionEvent.ACTION_UP, 10, 100);
        // The values stored as PaletteOriMaxTemp and PaletteOriMinTemp, shown rounded to whole
        // degrees.
        assertEquals(String.format("%.0f°C", Float.parseFloat(attr(xml("IR_0001"), "PaletteOriMaxTemp"))), label(a, R.id.max_temperature));
        assertEquals(String.format("%.0f°C", Float.parseFloat(attr(xml("IR_0001"), "PaletteOriMinTemp"))), label(a, R.id.min_temperature));
    }

    @Test
    public void stripShowsWholeRulerHotToCold() throws Exception {
        Bitmap strip = drawn(open("IR_0001").findViewById(R.id.shadeguide));
        // Top row: the ruler's hottest entry (255); bottom row: its coldest (0).
        assertEquals(rulerColour(0, 255), strip.getPixel(2, 0));
        assertEquals(rulerColour(0, 0), strip.getPixel(2, strip.getHeight() - 1));
    }

    @Test
    public void unchangedParametersChangeNothing() {
        PictureEditActivity a = open("IR_0001");
        String max = label(a, R.id.max_temperature);
        a.findViewById(R.id.argument_control_imageview).performClick();
        Intent request = shadowOf(a).getNextStartedActivity();
        Activity arg = Robolectric.buildActivity(ArgControlActivity.class, request).setup().get();
        back(arg);
        // Backing out of the parameters gives RESULT_CANCELED; the range stays as it was and the
        // edit screen still has nothing to save.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(arg).getResultCode());
        shadowOf(a).receiveResult(request, shadowOf(arg).getResultCode(), shadowOf(arg).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(max, label(a, R.id.max_temperature));
        back(a);
        assertTrue(a.isFinishing());
    }

    static android.widget.ListView info(Activity arg, int section) {
        // Child section of info_container (0 file rows, 1 parameter rows), and the list inside it.
        return ((ViewGroup) ((ViewGroup) arg.findViewById(R.id.info_container)).getChildAt(section)).findViewById(R.id.info_listview);
    }

    static String value(android.widget.ListView list, int row) {
        // Each adapter item is a map whose "Value" entry is the text shown in the row.
        return (String) ((java.util.Map<?, ?>) list.getAdapter().getItem(row)).get("Value");
    }

    static void edit(android.widget.ListView list, int row, String text) {
        // Clicking a row opens an AlertDialog whose view is the text field; the text is typed
        // there and confirmed with the positive button.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) shadowOf(d).getView()).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void parametersShowEditRestoreAndRecompute() throws Exception {
        PictureEditActivity a = open("IR_0001");
        a.findViewById(R.id.add_point_imageview).performClick();
        String before = rows(a).get(0), max = label(a, R.id.max_temperature);
        a.findViewById(R.id.argument_control_imageview).performClick();
        Intent request = shadowOf(a).getNextStartedActivity();
        Activity arg = Robolectric.buildActivity(ArgControlActivity.class, request).setup().get();
        android.widget.ListView files = info(arg, 0), params = info(arg, 1);
        // File rows 0, 4 and 6 hold the name, the size 160x120 and the extend type; parameter rows
        // 0 to 3 start at 0.95, 25.0°C, 1.00m and 50%.
        assertEquals("IR_0001.dali", value(files, 0));
        assertEquals("160x120", value(files, 4));
        assertEquals(arg.getString(R.string.text_extend_type0), value(files, 6));
        assertEquals("0.95", value(params, 0));
        assertEquals("25.0°C", value(params, 1));
        assertEquals("1.00m", value(params, 2));
        assertEquals("50%", value(params, 3));

        // Out-of-range input is clamped: emissivity 2 becomes 1.00, distance 0 becomes 0.01m with
        // a toast, and 120% becomes 99%.
        edit(params, 0, "2");
        assertEquals("1.00", value(params, 0));
        // "." is refused with a toast and leaves the value unchanged.
        edit(params, 0, ".");
        assertEquals(arg.getString(R.string.text_input_value_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals("1.00", value(params, 0));
        edit(params, 2, "0");
        assertEquals(arg.getString(R.string.text_distance_min, "0.01m"), ShadowToast.getTextOfLatestToast());
        assertEquals("0.01m", value(params, 2));
        edit(params, 3, "120");
        assertEquals("99%", value(params, 3));
        ((NavigationBar) arg.findViewById(R.id.navigationBar)).getBtn_right().performClick();
        // The right navigation button brings back the values the picture came with.
        assertEquals("0.95", value(params, 0));
        assertEquals("1.00m", value(params, 2));
        assertEquals("50%", value(params, 3));

        edit(params, 0, "0.5");
        edit(params, 2, "3");
        ((NavigationBar) arg.findViewById(R.id.navigationBar)).getBtn_left().performClick();
        assertTrue(arg.isFinishing());
        shadowOf(a).receiveResult(request, shadowOf(arg).getResultCode(), shadowOf(arg).getResultIntent());
        waitFor(() -> !rows(a).get(0).equals(before));
        int w = overlay(a).getWidth(), h = overlay(a).getHeight();
        int cx = w * 5 / 12 + 30, cy = h * 5 / 12 + 30;
        // 3 m is passed as 300 cm; the point's centre is the same as where add point first placed
        // it.
        assertEquals(String.format("Point 1: %.1f", frameTemp("IR_0001", Math.round(cx * 160f / w), Math.round(cy * 120f / h), 0.5f, 300)), rows(a).get(0));
        assertNotEquals(max, label(a, R.id.max_temperature));
    }

    @Test
    public void parameterRowsWithoutEmissivityEditTheRowTapped() throws Exception {
        // Without LastEmissivity the parameter list shrinks to three rows, and tapping row 2 must
        // still edit the row shown there.
        setXml("IR_0001", " LastEmissivity=\"" + attr(xml("IR_0001"), "LastEmissivity") + "\"", "");
        PictureEditActivity a = open("IR_0001");
        a.findViewById(R.id.argument_control_imageview).performClick();
        Activity arg = Robolectric.buildActivity(ArgControlActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        android.widget.ListView params = info(arg, 1);
        assertEquals(3, params.getAdapter().getCount());
        edit(params, 2, "40");
        assertEquals("1.00m", value(params, 1));
        assertEquals("40%", value(params, 2));
    }

    @Test
    public void failedSaveSaysSoAndKeepsTheChanges() throws Exception {
        PictureEditActivity a = open("IR_0002");
        a.findViewById(R.id.add_point_imageview).performClick();
        File temp = new File(root, "temp");
        // Deleting the temp folder makes the save fail: a toast, the screen stays open and the XML
        // gets no point.
        for (File f : temp.listFiles()) assertTrue(f.delete());
        assertTrue(temp.delete());
        ((NavigationBar) a.findViewById(R.id.navigationBar)).getBtn_right().performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.text_save_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(0, count(xml("IR_0002"), "<Point "));
        // Once the folder is back, saving again works.
        assertTrue(temp.mkdir());
        ((NavigationBar) a.findViewById(R.id.navigationBar)).getBtn_right().performClick();
        waitFor(a::isFinishing);
        assertEquals(1, count(xml("IR_0002"), "<Point "));
    }

    static Bitmap drawn(View v) {
        // Draws the view alone into a bitmap of its own size, for reading pixels.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        return b;
    }

    @Test
    public void irWindowShowsMovesHidesAndIsSaved() throws Exception {
        PictureEditActivity a = open("IR_0001");
        FrameLayout overlay = overlay(a);
        int w = overlay.getWidth(), h = overlay.getHeight();
        View ir = a.findViewById(R.id.draw_ir_imageview);
        // Before the cover, the IR view has an opaque pixel near the right edge at mid-height.
        assertNotEquals(0, Color.alpha(drawn(ir).getPixel(w - 5, h / 2)));
        a.findViewById(R.id.switch_control_imageview).performClick();
        // Switch control adds a CoverRectangleView as the top overlay layer; pressing it again
        // removes it.
        View cover = overlay.getChildAt(overlay.getChildCount() - 1);
        assertTrue(cover instanceof CoverRectangleView);
        // Dragging its right edge 50 px to the left leaves the visible picture bare there.
        touch(cover, MotionEvent.ACTION_DOWN, w - 5, h / 2f);
        touch(cover, MotionEvent.ACTION_MOVE, w - 55, h / 2f);
        touch(cover, MotionEvent.ACTION_UP, w - 55, h / 2f);
        // After the drag, x = w-5 is outside the window and transparent, while w-60 is still
        // inside and opaque.
        assertEquals(0, Color.alpha(drawn(ir).getPixel(w - 5, h / 2)));
        assertNotEquals(0, Color.alpha(drawn(ir).getPixel(w - 60, h / 2)));
        a.findViewById(R.id.switch_control_imageview).performClick();
        assertFalse(overlay.getChildAt(overlay.getChildCount() - 1) instanceof CoverRectangleView);
        ((NavigationBar) a.findViewById(R.id.navigationBar)).getBtn_right().performClick();
        waitFor(a::isFinishing);
        // Saving writes the window's width, w-50, and FirstShow="false".
        assertEquals(String.valueOf(w - 50), attr(xml("IR_0001"), "HandoverW"));
        assertEquals("false", attr(xml("IR_0001"), "FirstShow"));
    }

    @Test
    public void saveWritesShapesAndPictureAndLeavingAsks() throws Exception {
        PictureEditActivity a = open("IR_0002");
        a.findViewById(R.id.add_point_imageview).performClick();
        back(a);
        // Back after a change asks first; the negative button leaves without saving, so no point
        // is written.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(0, count(xml("IR_0002"), "<Point "));

        a = open("IR_0002");
        for (int id : new int[] {R.id.add_point_imageview, R.id.add_point_imageview, R.id.add_line_imageview, R.id.add_box_imageview})
            a.findViewById(id).performClick();
        List<String> shown = rows(a);
        // Max is typed as 60, and then the min container is clicked before saving.
        typeBound(a, R.id.max_temp_container, "", "60", a.getString(R.string.text_input_max_temp));
        a.findViewById(R.id.min_temp_container).performClick();
        ((NavigationBar) a.findViewById(R.id.navigationBar)).getBtn_right().performClick();
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.text_save_success), ShadowToast.getTextOfLatestToast());
        String x = xml("IR_0002");
        assertEquals(2, count(x, "<Point "));
        assertEquals(1, count(x, "<Line "));
        assertEquals(1, count(x, "<Rec "));
        assertEquals("60.0", attr(x, "PaletteMaxTemp"));
        assertEquals("true", attr(x, "isMaxTempLock"));
        // Two inserted points give Items 0 and 1 true and Item 2 false.
        assertTrue(x.contains("<PointInsert><Item index=\"0\" isInsert=\"true\"/><Item index=\"1\" isInsert=\"true\"/><Item index=\"2\" isInsert=\"false\"/>"));
        // The edit picture is now the screen's composite: IR over the visible picture, shapes, ruler.
        Bitmap saved = BitmapFactory.decodeFile(file("edit", "IR_0002").getPath());
        // The saved edit picture is as wide as the overlay.
        assertEquals(overlay(a).getWidth(), saved.getWidth());

        // Opened again, everything is back; a change and leaving with "save" writes each shape once.
        a = open("IR_0002");
        // Reopening restores exactly the rows shown before saving.
        assertEquals(shown, rows(a));
        a.findViewById(R.id.add_box_imageview).performClick();
        back(a);
        // The positive button saves on leaving: the points and line are still written once each,
        // and the new box makes two Rec.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);
        x = xml("IR_0002");
        assertEquals(2, count(x, "<Point "));
        assertEquals(1, count(x, "<Line "));
        assertEquals(2, count(x, "<Rec "));
    }
}
