package com.minerex.daliir.utils;

import android.content.Context;

public class SystemUtils {

	/**
	 * The language code of the current configuration, such as "zh" or "en".
	 */
	public static String getSystemLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}
}
