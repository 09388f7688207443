/*
 * Checks the general settings screen under Robolectric: tapping a unit text steps it to the next
 * unit and stores that unit's index in preferences, and a new instance of the screen reads the
 * stored index back. The delete-all action, once confirmed through its popup, must empty the
 * picture library folders while keeping the folders for each kind of file.
 */
package com.minerex.daliir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minerex.daliir.utils.ActivityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** The phone that the app runs on has its external storage mounted. */
    @Before
    public void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void unitsCycleAndAreKept() {
        // Temperature steps Centigrade, Fahrenheit, Kelvin as indices 0, 1, 2, so two taps from
        // the default 0 store 2.
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView temperature = setting.findViewById(R.id.temperature_textView);
        TextView distance = setting.findViewById(R.id.distance_textView);
        assertEquals(setting.getString(R.string.text_centigrade), temperature.getText().toString());
        temperature.performClick();
        assertEquals(setting.getString(R.string.text_fahrenheit), temperature.getText().toString());
        temperature.performClick();
        assertEquals(setting.getString(R.string.text_kelvin), temperature.getText().toString());
        assertEquals(2, ActivityUtil.getPreferenceInt(setting, "temperature_unit_index", 0));
        // Distance has two units; one tap moves meter, index 0, to foot, index 1.
        distance.performClick();
        assertEquals(setting.getString(R.string.text_foot), distance.getText().toString());
        assertEquals(1, ActivityUtil.getPreferenceInt(setting, "distance_unit_index", 0));

        // A second instance shows the stored Kelvin, and one more tap wraps it to Centigrade;
        // distance likewise wraps from foot back to meter.
        Activity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(setting.getString(R.string.text_kelvin),
                ((TextView) again.findViewById(R.id.temperature_textView)).getText().toString());
        ((TextView) again.findViewById(R.id.temperature_textView)).performClick();
        assertEquals(setting.getString(R.string.text_centigrade),
                ((TextView) again.findViewById(R.id.temperature_textView)).getText().toString());
        again.findViewById(R.id.distance_textView).performClick();
        assertEquals(setting.getString(R.string.text_meter),
                ((TextView) again.findViewById(R.id.distance_textView)).getText().toString());
    }

    @Test
    public void deleteAllPicturesEmptiesTheLibrary() throws Exception {
        String root = Environment.getExternalStorageDirectory() + "/DaLiIR/";
        // One empty file is made in library test under each of four kinds of folder, original,
        // edit, data and ccd.
        String[] files = {"original/test/a.dali", "edit/test/a.jpg", "data/test/a.xml", "ccd/test/a.dali"};
        for (String f : files) {
            new File(root + f).getParentFile().mkdirs();
            new File(root + f).createNewFile();
        }
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.delete_all_picture).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.confirm_btn).performClick();
        // Each kind of folder must be left with no entries, so library test itself is removed,
        // while the kind folder such as edit is kept.
        for (String f : files)
            assertEquals(0, new File(root + f).getParentFile().getParentFile().list().length);
        assertTrue(new File(root + "edit").isDirectory());
        assertEquals(setting.getString(R.string.text_remove_all_picture_success), ShadowToast.getTextOfLatestToast());
    }
}
