/*
 * Robolectric tests that drive the app's picture library against emulated external storage mounted
 * before each test, with every path resolved under a DaLiIR folder. Most tests begin with
 * firstStart, which builds the main menu and waits until its first-run import has filled data/test
 * and emptied the test staging folder, so the edit, original, data and ccd trees hold companion
 * files for each picture. Helpers fake taps and swipes on list rows, read visible rows back as
 * "name|count" strings, pass intents through a Parcel, and fetch popup buttons and chooser
 * targets. Follow-on screens are built from the intents the shadows recorded, and results are
 * handed back with receiveResult to check that the calling screen refreshes.
 */
package com.minerex.daliir;

import static com.minerex.daliir.StartTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.im.imlib.IMLib;
import com.minerex.daliir.jni.DALIFileContent;
import com.minerex.daliir.utils.FileUtils;
import com.mt.mtlib.MTlibActivity;
import com.taldatec.jni.dlv.DlvJni;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/** The first-run sample import, the picture library and its album, picture and info screens. */
@RunWith(RobolectricTestRunner.class)
public class PictureLibTest {

    /**
     * Folder under external storage that the file helper resolves every relative path against; it
     * is set again by mount before each test.
     */
    private File root;

    @Before
    public void mount() {
        // Storage must read as mounted before root is resolved and before any activity looks for
        // files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = new File(Environment.getExternalStorageDirectory(), "DaLiIR");
    }

    /**
     * Resolves a path relative to root, e.g. "data/test" becomes the DaLiIR/data/test folder on
     * external storage.
     */
    File file(String path) {
        return new File(root, path);
    }

    /**
     * Parses the whole file and returns its root element so attributes such as LastEmissivity can
     * be read; a file that is missing or not yet fully written makes parse throw.
     */
    static Element xml(File file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
    }

    /** Starts the main menu, waits for its first-run import of three pictures and returns it. */
    Activity firstStart() throws Exception {
        // setup runs the activity through create, start and resume, which is what sets off the
        // first-run import.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both conditions must hold: three entries in data/test and an empty staging folder test.
        waitFor(() -> FileUtils.getListFiles(file("data/test")).size() == 3
                && FileUtils.getListFiles(file("test")).isEmpty());
        // The import's dialog must be closed before a test touches the screen behind it.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return main;
    }

    /** Puts a sample picture where the first start looks for pictures to import. */
    void stage(String sample, String path) throws Exception {
        // The staging path keeps its subfolders, e.g. "DCIM/100IR/IR_0001.jpg" becomes
        // root/test/DCIM/100IR/IR_0001.jpg.
        File dst = file("test/" + path);
        // The copy needs the target's parent folders to exist first.
        dst.getParentFile().mkdirs();
        // Every sample is read from the bundled assets under picture/DCIM/100IR, whatever staging
        // path it is given.
        FileUtils.copyRawFile(RuntimeEnvironment.getApplication().getAssets()
                .open("picture/DCIM/100IR/" + sample), dst.getAbsolutePath());
    }

    /**
     * Fakes a gesture on a row: equal fromX and toX make a tap, while fromX 200 and toX 100 make a
     * 100-pixel swipe to the left.
     */
    static void touch(ListView list, int row, float fromX, float toX) {
        // Draining the main looper first applies pending layout, so row children and their
        // positions are current.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only on-screen children, so the adapter position is shifted by the
        // first visible one; an off-screen row gives null.
        View child = list.getChildAt(row - list.getFirstVisiblePosition());
        // Both events hit the vertical centre of the row.
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP share the down time and lie 100 ms apart, with no MOVE events between them.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
        // Draining again runs the click or swipe handling the events posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns one "name|count" string per visible row, e.g. "test|3 >"; the Back row reads "..|"
     * because its count text is empty.
     */
    static List<String> rows(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        // Only children currently laid out are read, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            names.add(((TextView) row.findViewById(R.id.catalogue_name_textview)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.pic_num_textview)).getText());
        }
        return names;
    }

    /** An intent as another activity receives it: through a parcel, so its lists are copies. */
    static Intent parcel(Intent intent) {
        // A pooled parcel receives the intent's flattened form.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start; without this, reading would begin at the end of the written data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The copy is already built, so the parcel goes back to the pool.
        parcel.recycle();
        return copy;
    }

    /**
     * Index of the first visible row whose name matches exactly; the "|" suffix stops "IR" from
     * matching "IR_0002.jpg". touch treats the result as an adapter position, which agrees only
     * while the list is scrolled to the top.
     */
    static int row(ListView list, String name) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).startsWith(name + "|")) return i;
        // The failure message lists the rows that were present.
        throw new AssertionError(name + " not in " + rows);
    }

    /**
     * Takes the most recently shown popup in the whole app, so it must be called right after the
     * click that opened it.
     */
    static View popupButton(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    /**
     * Share and open actions are wrapped in a chooser; this asserts the wrapper and returns the
     * intent inside it. getNextStartedActivity consumes the queued intent, so each call reads the
     * next start.
     */
    static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void firstStartImportsSamplesOnce() throws Exception {
        // Every imported picture gets a .dali original, a .jpg edit and a .dali ccd copy under the
        // same relative folder.
        firstStart();
        for (String name : new String[] {"IR_0001", "IR_0002", "IR_0003"}) {
            assertTrue(file("original/test/100IR/" + name + ".dali").isFile());
            assertTrue(file("edit/test/100IR/" + name + ".jpg").isFile());
            assertTrue(file("ccd/test/100IR/" + name + ".dali").isFile());
        }
        // The data XML records the source file name and the default settings applied on import.
        Element data = xml(file("data/test/100IR/IR_0001.xml"));
        assertEquals("IR_0001.dali", data.getAttribute("FileName"));
        assertEquals("0.95", data.getAttribute("LastEmissivity"));
        assertEquals("25.0", data.getAttribute("LastAmbientTemp"));
        assertEquals("0", data.getAttribute("nExternLenType"));
        // The palette range is the frame's own gray range turned into temperatures.
        DALIFileContent picture = DlvJni.getIRHeader(file("original/test/100IR/IR_0001.dali").getPath());
        // Runs the histogram on the stored frame at the header's width and height; the palette
        // temperatures saved in the XML, mapped back to gray through the picture's mtd data, must
        // fall within 1 of the histogram's max and min gray.
        long handle = IMLib.IM_AllocResource();
        IMLib.IM_SetImageResolution(handle, picture.getHeader().getnImageWidth(), picture.getHeader().getnImageHeight());
        IMLib.IM_SetAGCStatus(handle, 2);
        IMLib.IM_DoHistogramProcess(handle, picture.getIrImage());
        // A one-element array receives the gray value written by MT_TempToGray.
        int[] gray = new int[1];
        MTlibActivity.MT_TempToGray(picture.getMtd(), Float.parseFloat(data.getAttribute("PaletteMaxTemp")), gray);
        // The delta of 1 allows for rounding between temperature and gray.
        assertEquals(IMLib.IM_GetHistogramMaxGray(handle), gray[0], 1);
        MTlibActivity.MT_TempToGray(picture.getMtd(), Float.parseFloat(data.getAttribute("PaletteMinTemp")), gray);
        assertEquals(IMLib.IM_GetHistogramMinGray(handle), gray[0], 1);

        // A picture the user removed does not come back on the next start.
        file("edit/test/100IR/IR_0001.jpg").delete();
        // Only the edit and original copies are removed; the data and ccd files stay in place.
        file("original/test/100IR/IR_0001.dali").delete();
        // A second start of the main menu must not restore the removed picture.
        Robolectric.buildActivity(MainActivity.class).setup();
        // A fixed one-second wait followed by draining the main looper gives the second start time
        // to run, since firstStart's wait conditions are not used here.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file("edit/test/100IR/IR_0001.jpg").exists());
        // The staging folder stays empty, so there was nothing to import again.
        assertTrue(FileUtils.getListFiles(file("test")).isEmpty());
    }

    @Test
    public void libraryListsFoldersAndOpensAlbums() throws Exception {
        Activity main = firstStart();
        // The click only records the start intent; the library is then built from that intent.
        main.findViewById(R.id.picture_lib_btn).performClick();
        ActivityController<PictureLibActivity> screen = Robolectric.buildActivity(PictureLibActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Activity lib = screen.get();
        ListView list = lib.findViewById(R.id.picture_catalogue_listview);
        // The top level lists the "All pictures" row first, then one row per folder, each with its
        // picture count.
        assertEquals(List.of("All pictures|3 >", "test|3 >"), rows(list));

        // A tap on row 0 opens the preview with every picture.
        touch(list, 0, 100, 100);
        Intent all = shadowOf(lib).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("All pictures", all.getStringExtra("CatalogueName"));
        assertEquals(3, ((List<?>) all.getSerializableExtra("PictureData")).size());

        // A tap on a folder descends into it: a Back row comes first, then its subfolders.
        touch(list, 1, 100, 100);
        assertEquals(List.of("..|", "100IR|3 >"), rows(list));
        touch(list, 1, 100, 100);
        Intent album = shadowOf(lib).getNextStartedActivity();
        // The album name is the folder's path under the edit tree, with a leading slash.
        assertEquals("/test/100IR", album.getStringExtra("CatalogueName"));
        assertEquals(3, ((List<?>) album.getSerializableExtra("PictureData")).size());
        // Row 0 is now the Back row, which returns to the top level.
        touch(list, 0, 100, 100);
        assertEquals(List.of("All pictures|3 >", "test|3 >"), rows(list));

        // A folder removed while another screen was on top keeps its Back row on return.
        touch(list, 1, 100, 100);
        // The folder on screen is deleted from outside the app, and pause then resume stands for
        // returning from another screen.
        FileUtils.delFolder(file("edit/test").getPath());
        screen.pause().resume();
        // Only the Back row is left, and the top level then counts zero pictures.
        assertEquals(List.of("..|"), rows(list));
        touch(list, 0, 100, 100);
        assertEquals(List.of("All pictures|0 >"), rows(list));
    }

    @Test
    public void swipeDeletesPictureFolderAndAll() throws Exception {
        // Three pictures are staged at different depths, plus a file that is not a picture.
        stage("IR_0001.jpg", "DCIM/100IR/IR_0001.jpg");
        stage("IR_0002.jpg", "DCIM/IR_0002.jpg");
        stage("IR_0003.jpg", "DCIM/200IR/IR_0003.jpg");
        Files.write(file("test/DCIM/notes.txt").toPath(), "not a picture".getBytes());
        firstStart();
        // The text file is not imported into any tree.
        assertFalse(file("original/test/notes.dali").exists());
        assertFalse(file("edit/test/notes.jpg").exists());
        // The library is built without an intent, starting at the top level.
        Activity lib = Robolectric.buildActivity(PictureLibActivity.class).setup().get();
        ListView list = lib.findViewById(R.id.picture_catalogue_listview);
        // Opening test lists four rows: Back, the loose IR_0002.jpg and the folders 100IR and
        // 200IR; row looks each one up by name because the order isn't fixed.
        touch(list, 1, 100, 100);
        assertEquals(4, rows(list).size());

        // Swiping left shows the row's delete button; the picture goes with its companions.
        int row = row(list, "IR_0002.jpg");
        // A left swipe reveals that row's delete button.
        touch(list, row, 200, 100);
        View delete = list.getChildAt(row).findViewById(R.id.delete_catalogue_btn);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Deleting a picture removes its companion in each of the four trees, each with its own
        // extension.
        for (String gone : new String[] {"edit/test/IR_0002.jpg", "original/test/IR_0002.dali",
                "data/test/IR_0002.xml", "ccd/test/IR_0002.dali"})
            assertFalse(gone, file(gone).exists());
        assertEquals(3, rows(list).size());

        // Deleting a folder removes it from all four trees, while the sibling 200IR stays.
        row = row(list, "100IR");
        touch(list, row, 200, 100);
        list.getChildAt(row).findViewById(R.id.delete_catalogue_btn).performClick();
        for (String gone : new String[] {"edit/test/100IR", "original/test/100IR", "data/test/100IR", "ccd/test/100IR"})
            assertFalse(gone, file(gone).exists());
        assertTrue(file("edit/test/200IR/IR_0003.jpg").exists());
        assertEquals(2, rows(list).size());

        // Row 0 is Back, which leads to the top level; the swipe then deletes through the "All
        // pictures" row, leaving each tree root present but empty.
        touch(list, 0, 100, 100);
        touch(list, 0, 200, 100);
        list.getChildAt(0).findViewById(R.id.delete_catalogue_btn).performClick();
        for (String tree : new String[] {"edit", "original", "data", "ccd"})
            assertEquals(tree, 0, file(tree).list().length);
        assertEquals(List.of("All pictures|0 >"), rows(list));
    }

    @Test
    public void pictureViewShowsInfoSavesOpensSharesAndDeletes() throws Exception {
        firstStart();
        // Natural sort makes album.get(0) IR_0001.jpg, which the later assertions depend on.
        ArrayList<File> album = FileUtils.getFolderFiles(file("edit/test/100IR"));
        album.sort(null);
        // The preview is built with the extras the library sends for an album.
        Activity preview = Robolectric.buildActivity(PicturePreviewActivity.class, new Intent()
                .putExtra("PictureData", album).putExtra("CatalogueName", "/test/100IR")).setup().get();
        AdapterView<?> grid = preview.findViewById(R.id.picture_gridview);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The start intent goes through a parcel, so the view screen receives copies, as it would
        // on a real launch.
        Intent open = parcel(shadowOf(preview).getNextStartedActivity());
        assertEquals(1, open.getIntExtra("From", -1));
        Activity view = Robolectric.buildActivity(PictureViewActivity.class, open).setup().get();
        TextView name = view.findViewById(R.id.picture_name_textview);
        // The title shows the picture's path under the edit tree.
        assertEquals("/test/100IR/IR_0001.jpg", name.getText().toString());
        // A key other than Back leaves the picture open.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(view.isFinishing());

        // The info button starts ArgControlActivity, whose text is collected below.
        view.findViewById(R.id.picture_info_imageview).performClick();
        Activity info = Robolectric.buildActivity(ArgControlActivity.class,
                shadowOf(view).getNextStartedActivity()).setup().get();
        StringBuilder shown = new StringBuilder();
        collect(info.findViewById(R.id.info_container), shown);
        for (String expected : new String[] {"IR_0001.dali", "Standard lens", "0.95", "25.0"})
            assertTrue(shown + " lacks " + expected, shown.toString().contains(expected));

        // In the send popup, button1 saves a byte-identical copy into the public DCIM/Camera
        // folder.
        view.findViewById(R.id.send_imageview).performClick();
        popupButton(R.id.button1).performClick();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/IR_0001.jpg");
        assertArrayEquals(Files.readAllBytes(album.get(0).toPath()), Files.readAllBytes(saved.toPath()));
        view.findViewById(R.id.send_imageview).performClick();
        // button2 offers the picture to a viewer through a chooser, using a file Uri.
        popupButton(R.id.button2).performClick();
        Intent viewer = chosen(view);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(album.get(0)), viewer.getData());
        // Email attaches a list holding the single picture.
        view.findViewById(R.id.email_imageview).performClick();
        assertEquals(List.of(Uri.fromFile(album.get(0))), chosen(view).getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // The report gets a one-element path list and OnePic set to 1.
        view.findViewById(R.id.report_imageview).performClick();
        Intent report = shadowOf(view).getNextStartedActivity();
        assertEquals(CreateReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(List.of(album.get(0).getPath()), report.getStringArrayListExtra("PicFilePath"));
        assertEquals(1, report.getIntExtra("OnePic", 0));

        view.findViewById(R.id.delete_imageview).performClick();
        // After confirming, all four companions are gone, the title moves to IR_0002.jpg and a
        // success toast is shown.
        popupButton(R.id.confirm_btn).performClick();
        for (String gone : new String[] {"edit/test/100IR/IR_0001.jpg", "original/test/100IR/IR_0001.dali",
                "data/test/100IR/IR_0001.xml", "ccd/test/100IR/IR_0001.dali"})
            assertFalse(gone, file(gone).exists());
        assertEquals("IR_0002.jpg", name.getText().toString());
        assertEquals(view.getString(R.string.text_delete_success), ShadowToast.getTextOfLatestToast());
        ((NavigationBar) view.findViewById(R.id.navigationBar)).getBtn_left().performClick();
        // The parcelled result is handed back to the preview, as on return, and its grid drops to
        // 2.
        shadowOf(preview).receiveResult(open, Activity.RESULT_OK, parcel(shadowOf(view).getResultIntent()));
        assertEquals(2, grid.getAdapter().getCount());
    }

    /**
     * Appends the text of every TextView under view, depth first and one per line.
     */
    static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
    }

    @Test
    public void operateSelectsSavesSharesReportsAndDeletes() throws Exception {
        firstStart();
        ArrayList<File> album = FileUtils.getFolderFiles(file("edit/test/100IR"));
        album.sort(null);
        Activity preview = Robolectric.buildActivity(PicturePreviewActivity.class, new Intent()
                .putExtra("PictureData", album).putExtra("CatalogueName", "/test/100IR")).setup().get();
        ((NavigationBar) preview.findViewById(R.id.navigationBar)).getBtn_right().performClick();
        // The start intent is kept for receiveResult later and is parcelled for the operate
        // screen.
        Intent operateIntent = parcel(shadowOf(preview).getNextStartedActivity());
        Activity operate = Robolectric.buildActivity(PictureOperateActivity.class, operateIntent).setup().get();
        AdapterView<?> grid = operate.findViewById(R.id.picture_gridview);
        View delete = operate.findViewById(R.id.delete_imageview);
        // Delete stays disabled until a picture is selected.
        assertFalse(delete.isEnabled());
        operate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(operate.isFinishing());
        // Clicking position 1 twice toggles it on and then off, which leaves 0 and 2, IR_0001 and
        // IR_0003, selected.
        for (int position : new int[] {0, 2, 1, 1})
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        assertTrue(delete.isEnabled());

        operate.findViewById(R.id.send_imageview).performClick();
        popupButton(R.id.confirm_btn).performClick();
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // File.list has no fixed order, so the names are sorted before comparing.
        assertEquals(List.of("IR_0001.jpg", "IR_0003.jpg"), List.of(camera.list()).stream().sorted().toList());

        operate.findViewById(R.id.email_imageview).performClick();
        assertEquals(2, chosen(operate).getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        operate.findViewById(R.id.report_imageview).performClick();
        Intent report = shadowOf(operate).getNextStartedActivity();
        assertEquals(CreateReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(2, report.getStringArrayListExtra("PicFilePath").size());
        // With two pictures selected, OnePic is 2.
        assertEquals(2, report.getIntExtra("OnePic", 0));

        // Both selected pictures are deleted; the grid keeps only the unselected IR_0002.
        delete.performClick();
        popupButton(R.id.confirm_btn).performClick();
        for (String gone : new String[] {"edit/test/100IR/IR_0003.jpg", "original/test/100IR/IR_0003.dali",
                "data/test/100IR/IR_0003.xml", "ccd/test/100IR/IR_0003.dali"})
            assertFalse(gone, file(gone).exists());
        assertTrue(file("edit/test/100IR/IR_0002.jpg").exists());
        assertEquals(1, grid.getAdapter().getCount());
        // The selection is cleared, so delete is disabled again.
        assertFalse(delete.isEnabled());
        ((NavigationBar) operate.findViewById(R.id.navigationBar)).getBtn_left().performClick();
        // Returning the result makes the preview drop to one picture.
        shadowOf(preview).receiveResult(operateIntent, Activity.RESULT_OK, parcel(shadowOf(operate).getResultIntent()));
        assertEquals(1, ((AdapterView<?>) preview.findViewById(R.id.picture_gridview)).getAdapter().getCount());
    }

    @Test
    public void importScreenImportsStagedPictures() throws Exception {
        // The picture is staged directly under test, with no subfolder.
        stage("IR_0002.jpg", "IR_0002.jpg");
        // An explicit component intent launches the import screen.
        Activity screen = Robolectric.buildActivity(TestImportPictureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TestImportPictureActivity.class)).setup().get();
        // The screen finishes itself once a non-empty data XML exists.
        waitFor(() -> screen.isFinishing() && file("data/test/IR_0002.xml").length() > 0);
        // When it finishes, it opens the library.
        assertEquals(PictureLibActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Here the original and ccd copies keep the .jpg name.
        for (String copy : new String[] {"original/test/IR_0002.jpg", "edit/test/IR_0002.jpg", "ccd/test/IR_0002.jpg"})
            assertTrue(copy, file(copy).isFile());
        // The XML is polled until it parses and shows nExternLenType "0"; the catch treats a file
        // that is not yet fully written as not ready.
        waitFor(() -> {
            try {
                return "0".equals(xml(file("data/test/IR_0002.xml")).getAttribute("nExternLenType"));
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("0.95", xml(file("data/test/IR_0002.xml")).getAttribute("LastEmissivity"));
    }
}
