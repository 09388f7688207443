package com.minerex.daliir.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in one preferences file for the whole app, so a key saved by one screen is read
 * by the others. Each get returns defValue until the key is saved.
 */
public class ActivityUtil {

	private static final String PREFERENCE_NAME = "com.minerex.daliir";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static String getPreference(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void savePreference(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static boolean getPreferenceBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void savePreferenceBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static int getPreferenceInt(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public static void savePreferenceInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}
}
