package com.minerex.daliir;

import static com.minerex.daliir.StartTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minerex.daliir.beans.InstrumentInfoBean;
import com.minerex.daliir.stubs.InstrumentStandIn;
import com.minerex.daliir.utils.ActivityUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Instrument search and picture import against the stand-in instrument on this machine. */
@RunWith(RobolectricTestRunner.class)
public class InstrumentImportTest {

    /**
     * Port of the HTTP server; reply() also writes it into the UDP answers, so the listed
     * instrument points at this same port.
     */
    private static final int HTTP_PORT = 28080;
    /**
     * setUp copies each name as a .jpg from the app's assets, and imported() counts the library
     * against this same list.
     */
    private static final String[] SAMPLES = {"IR_0001", "IR_0002", "IR_0003"};

    /**
     * A fresh folder per test, so deletions and Cut imports on the camera side never carry over
     * into the next test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Root of what the instrument offers; tests add, overwrite or delete files here to shape the
     * import.
     */
    private File camera;
    /**
     * Null marks a server that a test has already stopped itself, which tearDown then skips.
     */
    private InstrumentStandIn instrument;

    @Before
    public void setUp() throws Exception {
        // The library paths checked below hang off getExternalStorageDirectory(), so storage is
        // reported mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Loopback makes the search probe reach the local server;
        // probeThatCannotBeSentWaitsBeforeTheNextTry overwrites this with a name that doesn't
        // resolve.
        ActivityUtil.savePreference(RuntimeEnvironment.getApplication(), "search_address", "127.0.0.1");
        camera = tmp.newFolder("camera");
        File dcim = new File(camera, "DCIM/100IR");
        dcim.mkdirs();
        for (String name : SAMPLES) {
            // The path is relative, so it resolves against the working directory and needs the
            // tests to run from the module root.
            Files.copy(new File("src/main/assets/picture/DCIM/100IR/" + name + ".jpg").toPath(),
                    new File(dcim, name + ".jpg").toPath());
        }
        // Serial "SN2718" is what choose() expects as the only list row, and it is also the
        // library folder that lib() reads.
        instrument = new InstrumentStandIn(camera, "127.0.0.1", HTTP_PORT, "SN2718", "IR");
        instrument.start();
    }

    @After
    public void tearDown() throws Exception {
        // Skipped when a test stopped the server and set the field to null, so stop() is never
        // called twice on the same server.
        if (instrument != null) instrument.stop();
    }

    /** The main menu's instrument button, once the first-run sample import has ended. */
    static ActivityController<SearchInstrumentActivity> search() throws Exception {
        // setup() drives MainActivity through create, start and resume, which also starts the
        // first-run import of the samples into library "test".
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File root = new File(Environment.getExternalStorageDirectory(), "DaLiIR");
        // That import counts as done once IR_0003's data file exists and the "test" folder is
        // empty again; the instrument button is pressed only after that.
        waitFor(() -> new File(root, "data/test/100IR/IR_0003.xml").exists()
                && new File(root, "test").list().length == 0);
        main.findViewById(R.id.instrument_btn).performClick();
        // getNextStartedActivity() hands over (and removes) the intent the button started, and the
        // search screen is built from exactly that intent.
        return Robolectric.buildActivity(SearchInstrumentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
    }

    /**
     * Waits until a popup exists and is actually showing, then returns that latest popup.
     */
    static PopupWindow popup() throws Exception {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Search, choose the first instrument listed, press Copy (button1) or Cut (button2). */
    static Intent choose(String serial, int button) throws Exception {
        // The controller is kept so the search screen can be taken down properly once it has
        // started the import.
        ActivityController<SearchInstrumentActivity> controller = search();
        SearchInstrumentActivity search = controller.get();
        ListView list = search.findViewById(R.id.instrument_listview);
        // The list must settle at exactly one row, the single instrument the local server
        // announces.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The adapter's item is the serial string itself, not a bean.
        assertEquals(serial, list.getAdapter().getItem(0));
        // Clicking the row logs in to the instrument; the Copy/Cut popup only appears once that
        // succeeds (see loginWithoutAnswerSaysLoginFailed).
        list.performItemClick(null, 0, 0);
        popup().getContentView().findViewById(button).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(ImportPictureActivity.class.getName(), intent.getComponent().getClassName());
        // After starting the import, the search screen finishes itself.
        assertTrue(search.isFinishing());
        // The search screen is paused, stopped and destroyed before the import screen is built
        // from the returned intent.
        controller.pause().stop().destroy();
        return intent;
    }

    /**
     * Blocks until the import screen finishes by itself, whether the import succeeded, had nothing
     * to do or was stopped.
     */
    static Activity runImport(Intent intent) throws Exception {
        Activity importing = Robolectric.buildActivity(ImportPictureActivity.class, intent).setup().get();
        waitFor(importing::isFinishing);
        return importing;
    }

    /**
     * tree picks the library area: original and ccd hold .dali files, edit holds .jpg, data holds
     * .xml.
     */
    static File lib(String tree, String name) {
        return new File(Environment.getExternalStorageDirectory(), "DaLiIR/" + tree + "/SN2718/100IR/" + name);
    }

    /** Pictures of the library SN2718 that came over from the instrument. */
    static int imported() {
        // Only the original .dali files count; for example, stopEndsImportAfterTheFileInHand
        // expects 1 and a full Copy expects 3.
        int n = 0;
        for (String name : SAMPLES) {
            if (lib("original", name + ".dali").exists()) n++;
        }
        return n;
    }

    /**
     * Each getNextStartedActivity() call pops one started intent, so the second call returning
     * null proves the library screen was started exactly once.
     */
    static void assertLibraryOpenedOnce(Activity importing) {
        assertEquals(PictureLibActivity.class.getName(),
                shadowOf(importing).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(importing).getNextStartedActivity());
    }

    @Test
    public void searchListsInstrumentAndCopyImportsItsPictures() throws Exception {
        Intent intent = choose("SN2718", R.id.button1);
        assertEquals("Copy", intent.getStringExtra("Operation"));
        Activity importing = runImport(intent);

        // The label reads done/total; three new pictures give "3/3".
        assertEquals("3/3", ((TextView) importing.findViewById(R.id.progress_textview)).getText().toString());
        assertLibraryOpenedOnce(importing);
        for (String name : SAMPLES) {
            // The camera file is the reference: the original .dali and the edit .jpg must match it
            // byte for byte, while the ccd file only needs content.
            byte[] sent = Files.readAllBytes(new File(camera, "DCIM/100IR/" + name + ".jpg").toPath());
            assertArrayEquals(sent, Files.readAllBytes(lib("original", name + ".dali").toPath()));
            assertArrayEquals(sent, Files.readAllBytes(lib("edit", name + ".jpg").toPath()));
            assertTrue(lib("ccd", name + ".dali").length() > 0);
            String xml = new String(Files.readAllBytes(lib("data", name + ".xml").toPath()), StandardCharsets.UTF_8);
            assertTrue(xml, xml.contains("FileName=\"" + name + ".dali\""));
        }
        // Copy leaves all three pictures on the instrument.
        assertEquals(3, new File(camera, "DCIM/100IR").list().length);
    }

    @Test
    public void laterCopyImportsOnlyWhatTheLibraryLacksThenNothing() throws Exception {
        assertLibraryOpenedOnce(runImport(choose("SN2718", R.id.button1)));
        // Removing one original makes the library lack exactly IR_0002, so the next Copy has one
        // picture to fetch ("1/1").
        assertTrue(lib("original", "IR_0002.dali").delete());

        Activity again = runImport(choose("SN2718", R.id.button1));
        assertEquals("1/1", ((TextView) again.findViewById(R.id.progress_textview)).getText().toString());
        assertLibraryOpenedOnce(again);
        assertEquals(3, imported());

        // With the library complete, a third Copy only toasts and opens no library.
        Activity third = runImport(choose("SN2718", R.id.button1));
        assertEquals(third.getString(R.string.text_no_import_pic_file), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(third).getNextStartedActivity());
    }

    /** A picture that the instrument keeps outside DCIM comes into a library that has pictures, once. */
    @Test
    public void pictureOutsideDcimImportsOnceBesideEarlierOnes() throws Exception {
        assertLibraryOpenedOnce(runImport(choose("SN2718", R.id.button1)));
        // The copy sits at the camera root, not under DCIM/100IR.
        Files.copy(new File(camera, "DCIM/100IR/IR_0001.jpg").toPath(), new File(camera, "IR_0009.jpg").toPath());
        Activity again = runImport(choose("SN2718", R.id.button1));
        assertEquals("1/1", ((TextView) again.findViewById(R.id.progress_textview)).getText().toString());
        // Such a picture lands directly in original/SN2718 and keeps its .jpg name, with no 100IR
        // folder and no .dali name.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DaLiIR/original/SN2718/IR_0009.jpg").isFile());
        Activity third = runImport(choose("SN2718", R.id.button1));
        assertEquals(third.getString(R.string.text_no_import_pic_file), ShadowToast.getTextOfLatestToast());
    }

    /** A picture that can't be written into the library (a folder of its name is in the way) counts as failed. */
    @Test
    public void pictureThatCannotBeWrittenCountsAsFailed() throws Exception {
        // A directory with a child at the .dali path blocks writing a file there; the toast is the
        // failed count "1" followed by the failure text.
        assertTrue(new File(lib("original", "IR_0002.dali"), "x").mkdirs());
        Activity importing = runImport(choose("SN2718", R.id.button1));
        // Waited for, since the failure toast may come after the import screen reports finishing.
        waitFor(() -> ("1" + importing.getString(R.string.text_import_failed)).equals(ShadowToast.getTextOfLatestToast()));
        assertLibraryOpenedOnce(importing);
    }

    @Test
    public void cutImportsAndInstrumentNoLongerHoldsThem() throws Exception {
        Intent intent = choose("SN2718", R.id.button2);
        assertEquals("Cut", intent.getStringExtra("Operation"));
        assertLibraryOpenedOnce(runImport(intent));
        assertEquals(3, imported());
        assertTrue(lib("edit", "IR_0003.jpg").exists());
        // After Cut the instrument's DCIM/100IR folder is empty.
        assertEquals(0, new File(camera, "DCIM/100IR").list().length);
    }

    @Test
    public void instrumentWithoutPicturesToastsAndCloses() throws Exception {
        // Nothing left to offer, so the import toasts text_no_pic_file and opens no library.
        for (File f : new File(camera, "DCIM/100IR").listFiles()) f.delete();
        Activity importing = runImport(choose("SN2718", R.id.button1));
        assertEquals(importing.getString(R.string.text_no_pic_file), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(importing).getNextStartedActivity());
    }

    @Test
    public void stopEndsImportAfterTheFileInHand() throws Exception {
        Intent intent = choose("SN2718", R.id.button1);
        Activity importing;
        // The instrument serves one request at a time: holding it keeps the import at its first
        // request until stop has been pressed.
        synchronized (instrument) {
            // Built inside the lock, so stop is pressed before the first picture request can be
            // answered.
            importing = Robolectric.buildActivity(ImportPictureActivity.class, intent).setup().get();
            importing.findViewById(R.id.stop_import_button).performClick();
        }
        waitFor(importing::isFinishing);
        assertLibraryOpenedOnce(importing);
        // Only IR_0001, the file being fetched when stop was pressed, reaches the library.
        assertEquals(1, imported());
        assertTrue(lib("original", "IR_0001.dali").exists());
    }

    @Test
    public void unreadablePictureIsKeptWithoutEditCopyAndLibraryStillOpens() throws Exception {
        // The import still keeps the raw original, but it makes no edit picture and no data file
        // for it, and the other pictures go on normally.
        Files.write(new File(camera, "DCIM/100IR/IR_0001.jpg").toPath(), "not a picture".getBytes());
        Activity importing = runImport(choose("SN2718", R.id.button1));
        assertLibraryOpenedOnce(importing);
        assertEquals(3, imported());
        assertFalse(lib("edit", "IR_0001.jpg").exists());
        assertFalse(lib("data", "IR_0001.xml").exists());
        assertTrue(lib("edit", "IR_0002.jpg").exists());
    }

    /**
     * A reply without a name gets no row, and a reply changes the rows on the UI thread only (the
     * list shows what it was told of until then), so the rows stay on their own instruments.
     */
    @Test
    public void replyWithoutNameDoesNotShiftRows() throws Exception {
        // With the server gone, only the test's socket answers on InstrumentStandIn.UDP_PORT, so
        // the test decides every reply.
        instrument.stop();
        instrument = null;
        try (DatagramSocket fake = new DatagramSocket(InstrumentStandIn.UDP_PORT)) {
            ActivityController<SearchInstrumentActivity> controller = search();
            SearchInstrumentActivity search = controller.get();
            // Only the sender address of the probe is used, to send the replies back, so 64 bytes
            // is enough.
            DatagramPacket probe = new DatagramPacket(new byte[64], 64);
            // A 10 s timeout makes a probe that never comes fail the test instead of hanging it.
            fake.setSoTimeout(10000);
            fake.receive(probe);
            // The first reply carries an empty name, and the second is the real instrument;
            // exactly one row must result.
            fake.send(new DatagramPacket(reply("127.0.0.2", ""), 78, probe.getSocketAddress()));
            fake.send(new DatagramPacket(reply("127.0.0.1", "SN2718&IR"), 78, probe.getSocketAddress()));
            ListView list = search.findViewById(R.id.instrument_listview);
            waitFor(() -> list.getAdapter().getCount() == 1);
            // After half a second the third reply still hasn't added a row; the row only appears
            // in the later waitFor.
            fake.send(new DatagramPacket(reply("127.0.0.3", "SN3&IR"), 78, probe.getSocketAddress()));
            Thread.sleep(500);
            assertEquals(1, list.getAdapter().getCount());
            waitFor(() -> list.getAdapter().getCount() == 2);
            // The socket is closed before the server starts again, so the port is free for it.
            fake.close();
            // The instrument answers the login.
            instrument = new InstrumentStandIn(camera, "127.0.0.1", HTTP_PORT, "SN2718", "IR");
            instrument.start();
            list.performItemClick(null, 0, 0);
            popup().getContentView().findViewById(R.id.button1).performClick();
            Intent intent = shadowOf(search).getNextStartedActivity();
            assertEquals("SN2718", intent.getStringExtra("Name"));
            assertEquals("127.0.0.1", ((InstrumentInfoBean) intent.getSerializableExtra("Object")).getIp());
            controller.pause().stop().destroy();
        }
    }

    /** An instrument that doesn't answer its login is not offered for import: the login failed. */
    @Test
    public void loginWithoutAnswerSaysLoginFailed() throws Exception {
        ActivityController<SearchInstrumentActivity> controller = search();
        ListView list = controller.get().findViewById(R.id.instrument_listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The instrument stops after being listed, so the row click gets no login answer: a toast
        // and no popup.
        instrument.stop();
        instrument = null;
        list.performItemClick(null, 0, 0);
        waitFor(() -> controller.get().getString(R.string.text_login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        controller.pause().stop().destroy();
    }

    /** A probe that can't be sent (a search address that doesn't resolve) is tried again after a pause. */
    @Test
    public void probeThatCannotBeSentWaitsBeforeTheNextTry() throws Exception {
        // A name under .invalid never resolves, so every send of the probe fails.
        ActivityUtil.savePreference(RuntimeEnvironment.getApplication(), "search_address", "instrument.invalid");
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // Each failed try prints a stack trace with a SearchingThread.run frame to stderr;
        // capturing stderr lets the test count the tries.
        System.setErr(new PrintStream(err, true));
        try {
            ActivityController<SearchInstrumentActivity> controller = search();
            waitFor(() -> err.toString().contains("SearchingThread.run"));
            Thread.sleep(500);
            controller.pause().stop().destroy();
        } finally {
            // Restored in finally so a failure doesn't leave stderr captured for the other tests.
            System.setErr(stderr);
        }
        // split gives one more piece than there are occurrences, so 4 traces would give 5 pieces
        // and fail; fewer than 4 tries fit in about half a second.
        assertTrue(err.toString().split("SearchingThread.run").length < 5);
    }

    /**
     * Builds the 78-byte UDP answer: the ASCII IP from byte 0, the port little-endian at 16 and
     * 17, and "name&type" from byte 38, with zeros elsewhere.
     */
    private static byte[] reply(String ip, String nameAndType) {
        byte[] reply = new byte[78];
        System.arraycopy(ip.getBytes(), 0, reply, 0, ip.length());
        // 28080 is 0x6DB0, so byte 16 gets 0xB0 and byte 17 gets 0x6D.
        reply[16] = (byte) HTTP_PORT;
        reply[17] = (byte) (HTTP_PORT >> 8);
        System.arraycopy(nameAndType.getBytes(), 0, reply, 38, nameAndType.length());
        return reply;
    }
}
