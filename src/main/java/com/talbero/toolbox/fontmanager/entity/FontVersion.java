/*
 * Config subclass for a font push notice that replaces the object decode, so the inherited ad
 * switches are never read and stay 0.
 */
package com.talbero.toolbox.fontmanager.entity;

import cn.solratra.config.model.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新字体推送版本：{"versionCode":"3","txt":"通知文字"}
 */
public class FontVersion extends Config {

	private String versionCode;
	private String txt;

	@Override
	public void decodeFromJSON(JSONObject jsonObject) throws JSONException {
		// getString throws when the key is missing, which ConfigService reports as result 0.
		versionCode = jsonObject.getString("versionCode");
		txt = jsonObject.optString("txt");
	}

	public String getVersionCode() {
		return versionCode;
	}

	public String getTxt() {
		return txt;
	}
}
