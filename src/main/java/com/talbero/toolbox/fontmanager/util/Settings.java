/*
 * Reads and writes app settings in SharedPreferences, saving each value with a synchronous commit.
 * The three font keys are ints in a SharedPreferences object the caller passes in, and read back
 * as -1 when absent. Default size and color live in a private file named ".ttf" that is obtained
 * from the Context. The notify flag is read from a file named "FontManager" and defaults to true.
 */
package com.talbero.toolbox.fontmanager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 用于设置，获取默认值，SharedPreferences
 */
public class Settings {

    public static final String DROIDSANSFALLBACK = "DroidSansFallback";
    public static final String DROIDSANS_BOLD = "DroidSans_Bold";
    public static final String DROIDSANS = "DroidSans";
    public static final String DEFAULTSIZE = "defaultsize";
    public static final String DEFAULTCOLOR = "defaultcolor";
    public static final String IS_NOTIFY = "isnotify";

	/**
	 * The stored int is read back by getDroidSansFallback. The boolean result of commit is
	 * ignored.
	 */
	public static void saveDroidSansFallback(SharedPreferences pref, int size) {
		Editor editor = pref.edit();
		editor.putInt(DROIDSANSFALLBACK, size);
		editor.commit();
	}

	/**
	 * -1代表尚未设置
	 */
	public static int getDroidSansFallback(SharedPreferences pref) {
		return pref.getInt(DROIDSANSFALLBACK, -1);
	}

	public static void saveDroidSans_Bold(SharedPreferences pref, int size) {

		Editor editor = pref.edit();
		editor.putInt(DROIDSANS_BOLD, size);
		editor.commit();
	}

	/**
	 * -1代表尚未设置
	 */
	public static int getDroidSans_Bold(SharedPreferences pref) {
		return pref.getInt(DROIDSANS_BOLD, -1);
	}

	public static void saveDroidSans(SharedPreferences pref, int size) {
		Editor editor = pref.edit();
		editor.putInt(DROIDSANS, size);
		editor.commit();
	}

	/**
	 * -1代表尚未设置
	 */
	public static int getDroidSans(SharedPreferences pref) {
		return pref.getInt(DROIDSANS, -1);
	}

	public static void saveDefaultSize(Context context,float defaultSize) {
		SharedPreferences sp = context.getSharedPreferences(".ttf", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putFloat(DEFAULTSIZE, defaultSize);
		editor.commit();
	}

	/**
	 * Returns 1 when no size has been saved.
	 */
	public static float getDefaultSiez(Context context) {
		SharedPreferences sp = context.getSharedPreferences(".ttf", Context.MODE_PRIVATE);
		return sp.getFloat(DEFAULTSIZE, 1);
	}

	public static void saveDefaultColor(Context context,int defaultColor) {
		SharedPreferences sp = context.getSharedPreferences(".ttf", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(DEFAULTCOLOR, defaultColor);
		editor.commit();
	}

	public static int getDefaultColor(Context context) {
		SharedPreferences sp = context.getSharedPreferences(".ttf", Context.MODE_PRIVATE);
		// Returns -1 when no color has been saved.
		return sp.getInt(DEFAULTCOLOR, -1);
	}
	/**
	 * Writes to whichever SharedPreferences the caller passes. isNotify reads only the
	 * "FontManager" file, so the saved value is seen there only if the caller passed that file.
	 */
	public static void saveIsNotity(boolean isNotify, SharedPreferences prefernces) {
		Editor edit = prefernces.edit();
		edit.putBoolean(IS_NOTIFY, isNotify);
		edit.commit();
	}
	
	

	public static boolean isNotify(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("FontManager", Context.MODE_PRIVATE);
		return sp.getBoolean(IS_NOTIFY, true);
	}

}
