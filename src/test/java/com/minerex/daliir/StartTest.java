/*
 * Covers the start from the launcher: WelcomeActivity shows the agreement dialog until it has been
 * accepted, stores read_protocol on acceptance and opens the main menu. A later start skips the
 * dialog and moves on after about one second. The static helpers next(), asset(), waitFor() and
 * print() are also used by other test classes. waitFor() lets a test wait for work on background
 * threads by idling the paused main looper between checks.
 */
package com.minerex.daliir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minerex.daliir.utils.ActivityUtil;
import com.mt.mtlib.MTlibActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;

/** The app's start from its launcher: agreement, main menu, agreement text, about screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The phone that the app runs on has its external storage mounted. */
    @Before
    public void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static String next(Activity activity) {
        // Robolectric hands out each started intent once, so repeated calls see successive starts,
        // and null means nothing was started since the last call.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static String asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // asset as one token; an empty asset makes next() throw.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Runs the main looper while a job runs on other threads, until it is done (10 s at most). */
    static void waitFor(java.util.function.BooleanSupplier done) {
        // At most 500 rounds of idling plus a 20 ms sleep give the 10 s bound; the condition is
        // checked before each round, so one already true ends the loop at once.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle delivers what the job posted to the main thread as it ended; then the
        // condition must hold or the test fails.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Prints every text on the screen, so that a run of this test shows what the app shows. */
    static void print(String title, View view) {
        // Empty texts are skipped, and children are visited depth first, so lines come out in view
        // order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(title + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(title, ((ViewGroup) view).getChildAt(i));
    }

    @Test
    public void launcherShowsAgreementAndAgreeOpensMainMenu() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.minerex.daliir");
        // The launcher's own intent from the package manager is passed, so the welcome screen
        // starts as it would from the home screen.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is a TextView whose text carries a clickable span at fixed offsets for
        // the English text; clicking it starts ProtocolActivity.
        TextView text = (TextView) shadowOf(dialog).getView();
        print("agreement", text);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan link = spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0];
        assertEquals(383, spanned.getSpanStart(link));
        assertEquals(416, spanned.getSpanEnd(link));
        link.onClick(text);
        assertEquals(ProtocolActivity.class.getName(), next(welcome));

        // Agreeing stores read_protocol as true, starts MainActivity and finishes the welcome
        // screen; idling runs what the click posted.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ActivityUtil.getPreferenceBoolean(welcome, "read_protocol", false));
        assertEquals(MainActivity.class.getName(), next(welcome));
        assertTrue(welcome.isFinishing());

        // Each main menu button opens its screen, and the right navigation button opens the
        // settings.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        print("main menu", main.getWindow().getDecorView());
        main.findViewById(R.id.picture_lib_btn).performClick();
        assertEquals(PictureLibActivity.class.getName(), next(main));
        main.findViewById(R.id.instrument_btn).performClick();
        assertEquals(SearchInstrumentActivity.class.getName(), next(main));
        main.findViewById(R.id.report_btn).performClick();
        assertEquals(ReportPreviewActivity.class.getName(), next(main));
        ((NavigationBar) main.findViewById(R.id.navigationBar)).getBtn_right().performClick();
        assertEquals(SettingActivity.class.getName(), next(main));
    }

    @Test
    public void disagreeClosesWithoutSaving() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Disagreeing finishes the welcome screen without starting anything and leaves
        // read_protocol unset.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(welcome.isFinishing());
        assertNull(next(welcome));
        assertFalse(ActivityUtil.getPreferenceBoolean(welcome, "read_protocol", false));
    }

    @Test
    public void laterStartGoesToMainMenuAfterOneSecond() {
        // With the agreement already accepted no dialog appears, and the main menu starts after
        // 900 ms but within 1100 ms of looper time.
        ActivityUtil.savePreferenceBoolean(RuntimeEnvironment.getApplication(), "read_protocol", true);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(next(welcome));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), next(welcome));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void protocolShowsEnglishAgreement() throws Exception {
        Activity protocol = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        TextView text = protocol.findViewById(R.id.tv_protocol_content);
        assertEquals(asset("Software_en.txt").trim(), text.getText().toString().trim());
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseAgreementLinkAndText() throws Exception {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Spanned spanned = (Spanned) ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText();
        ClickableSpan link = spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0];
        // In Chinese the span sits at other fixed offsets, and the protocol screen shows the
        // Chinese asset.
        assertEquals(104, spanned.getSpanStart(link));
        assertEquals(114, spanned.getSpanEnd(link));
        Activity protocol = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        TextView text = protocol.findViewById(R.id.tv_protocol_content);
        assertEquals(asset("Software_cn.txt").trim(), text.getText().toString().trim());
    }

    @Test
    public void aboutShowsVersions() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The app version line fills text_version with 1.0, and the second line shows the native
        // library's version number.
        assertEquals(about.getString(R.string.text_version, "1.0"),
                ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        assertEquals(String.valueOf(MTlibActivity.MT_GetVersion()),
                ((TextView) about.findViewById(R.id.tv_mt_version)).getText().toString());
        about.findViewById(R.id.tv_protocol).performClick();
        assertEquals(ProtocolActivity.class.getName(), next(about));
    }
}
