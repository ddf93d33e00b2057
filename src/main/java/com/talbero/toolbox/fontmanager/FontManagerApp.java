/*
 * Application class that keeps the font manager's settings in one private SharedPreferences file.
 * Every getter opens the file and reads one key with a fixed default. Every setter writes one key
 * and commits it synchronously, so values persist across restarts and a getter sees a setter's
 * value at once. No values are cached in fields.
 */
package com.talbero.toolbox.fontmanager;

import android.app.Activity;
import android.content.SharedPreferences;

import cn.solratra.base.ApplicationAppContext;

public class FontManagerApp extends ApplicationAppContext {
	
	/**
	 * Name of the preferences file; renaming it orphans every value already saved.
	 */
	public static final String APP_PREFER_FILE = "FontManager";
	/**
	 * These constants are the stored keys, so their string values must stay as they are for saved
	 * data to be read back.
	 */
	public static final String IS_FIRST_START = "isFirstStart";
	
	public static final String IS_NEW_FIRST_START = "isNewFirstStart";
	public static final String LAST_FONT_USING = "lastfont";
	public static final String CUR_FONT_USING = "currentfont";
	
	public static final String IS_SUPORT_ZH = "issuportzh";
	public static final String IS_SUPORT_TW = "issuporttw";
	public static final String IS_SUPORT_EN = "issuporten";
	public static final String CURNOTIFYVERSION = "curnatifyversion";
	
    /**
     * Defaults to true, so a fresh install counts as a first start until saveIsFirstStart(false)
     * is called.
     */
    public boolean isFirstStart() {
    	SharedPreferences appSharedPrefs = getSharedPreferences(APP_PREFER_FILE, Activity.MODE_PRIVATE);
        return appSharedPrefs.getBoolean(IS_FIRST_START, true);
    }
    public void saveIsFirstStart(boolean isFirstStart) {
        SharedPreferences appSharedPrefs = getSharedPreferences(APP_PREFER_FILE, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        prefsEditor.putBoolean(IS_FIRST_START, isFirstStart);
        // commit writes to disk before returning; its success result is ignored.
        prefsEditor.commit();
    }
    
    /**
     * Separate flag from isFirstStart with the same true default, so the two can be cleared
     * independently.
     */
    public boolean isNewFirstStart() {
    	SharedPreferences appSharedPrefs = getSharedPreferences(APP_PREFER_FILE, Activity.MODE_PRIVATE);
        return appSharedPrefs.getBoolean(IS_NEW_FIRST_START, true);
    }
    public void saveIsNewFirstStart(boolean isNewFirstStart) {
        SharedPreferences appSharedPrefs = getSharedPreferences(APP_PREFER_FILE, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        prefsEditor.putBoolean(IS_NEW_FIRST_START, isNewFirstStart);
        prefsEditor.commit();
    }
    
	public String getCurrentFontName() {
		SharedPreferences appSharedPrefs = getSharedPreferences(APP_PREFER_FILE, Activity.MODE_PRIVATE);
		// Returns the string "nothing", not null, when no font has been saved.
		return appSharedPrefs.getString(CUR_FONT_USING, "nothing");
	}
	
	public void saveCurrentFontName(String fontName) {
		SharedPreferences appSharedPrefs = getSharedPreferences(APP_PREFER_FILE, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        prefsEditor.putString(CUR_FONT_USING, fontName);
        prefsEditor.commit();
	}
	
	/**
	 * Stored under its own key, so saving the last font never touches the current one; a caller
	 * switching fonts has to save both.
	 */
	public void saveLastFontName(String fontName) {
		SharedPreferences appSharedPrefs = getSharedPreferences(APP_PREFER_FILE, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        prefsEditor.putString(LAST_FONT_USING, fontName);
        prefsEditor.commit();
	}
	
	/**
	 * Same "nothing" default as getCurrentFontName.
	 */
	public String getLastFontName() {
		SharedPreferences appSharedPrefs = getSharedPreferences(APP_PREFER_FILE, Activity.MODE_PRIVATE);
		return appSharedPrefs.getString(LAST_FONT_USING, "nothing");
	}
	
	/**
	 * Language support flags default to false until saved.
	 */
	public boolean isSuportZH() {
		SharedPreferences appSharedPrefs = getSharedPreferences(APP_PREFER_FILE, Activity.MODE_PRIVATE);
		return appSharedPrefs.getBoolean(IS_SUPORT_ZH, false);
	}
	
	/**
	 * Each language flag has its own key, so ZH, TW and EN are set independently.
	 */
	public void saveIsSuportZH(boolean issuport) {
		SharedPreferences appSharedPrefs = getSharedPreferences(APP_PREFER_FILE, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        prefsEditor.putBoolean(IS_SUPORT_ZH, issuport);
        prefsEditor.commit();
	}
	
	public boolean isSuportTW() {
		SharedPreferences appSharedPrefs = getSharedPreferences(APP_PREFER_FILE, Activity.MODE_PRIVATE);
		return appSharedPrefs.getBoolean(IS_SUPORT_TW, false);
	}
	
	public void saveIsSuportTW(boolean issuport) {
		SharedPreferences appSharedPrefs = getSharedPreferences(APP_PREFER_FILE, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        prefsEditor.putBoolean(IS_SUPORT_TW, issuport);
        prefsEditor.commit();
	}
	
	public boolean isSuportEN() {
		SharedPreferences appSharedPrefs = getSharedPreferences(APP_PREFER_FILE, Activity.MODE_PRIVATE);
		return appSharedPrefs.getBoolean(IS_SUPORT_EN, false);
	}
	
	public void saveIsSuportEN(boolean issuport) {
		SharedPreferences appSharedPrefs = getSharedPreferences(APP_PREFER_FILE, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        prefsEditor.putBoolean(IS_SUPORT_EN, issuport);
        prefsEditor.commit();
	}
	
	/**
	 * Returns -1 when no version has been saved, which stays below any saved non-negative version.
	 */
	public int getNotifyVersion() {
		SharedPreferences appSharedPrefs = getSharedPreferences(APP_PREFER_FILE, Activity.MODE_PRIVATE);
		return appSharedPrefs.getInt(CURNOTIFYVERSION, -1);
	}
	
	public void saveNotifyVersion(int curVersion) {
		SharedPreferences appSharedPrefs = getSharedPreferences(APP_PREFER_FILE, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        prefsEditor.putInt(CURNOTIFYVERSION, curVersion);
        prefsEditor.commit();
	}
}
