/*
 * Turns a JSON array of ad entries into OtherAd objects held in the static list, replacing its
 * previous contents on every array decode. Each array element maps key by key onto one OtherAd,
 * and a key that is missing or JSON null leaves that field at its default; the object-form decode
 * just defers to Config.
 */
package com.talbero.toolbox.fontmanager.entity;

import cn.solratra.base.util.LogUtils;
import cn.solratra.config.model.Config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherAds extends Config {
	
	/**
	 * Static, so every OtherAds instance and every reader share this one list, and each array
	 * decode overwrites it.
	 */
	public static ArrayList<OtherAd> list = new ArrayList<OtherAd>();

	@Override
	public void decodeFromJSON(JSONArray jsonArray) throws JSONException {
		LogUtils.d("config", "jsonArray size = " + jsonArray.length());
		// Cleared before parsing; if an element is not a JSON object, getJSONObject throws and the
		// list keeps only the entries added before that element.
		list.clear();
		for (int i = 0; i < jsonArray.length(); ++i) {
			OtherAd otherAd = new OtherAd();
			// A null element still yields an empty OtherAd, added below, so list positions match
			// array positions.
			if (!jsonArray.isNull(i)) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (!jsonObject.isNull("id")) {
					otherAd.setId(jsonObject.getString("id"));
				}
				if (!jsonObject.isNull("key")) {
					otherAd.setKey(jsonObject.getString("key"));
				}
				if (!jsonObject.isNull("img_url")) {
					otherAd.setImgUrl(jsonObject.getString("img_url"));
				}
				if (!jsonObject.isNull("icon_url")) {
					otherAd.setIconUrl(jsonObject.getString("icon_url"));
				}
				if (!jsonObject.isNull("icon_word")) {
					otherAd.setIconWord(jsonObject.getString("icon_word"));
				}
				if (!jsonObject.isNull("logo1_url")) {
					otherAd.setLogo1Url(jsonObject.getString("logo1_url"));
				}
				if (!jsonObject.isNull("logo_word")) {
					otherAd.setLogoWord(jsonObject.getString("logo_word"));
				}
				if (!jsonObject.isNull("logo2_url")) {
					otherAd.setLogo2Url(jsonObject.getString("logo2_url"));
				}
				if (!jsonObject.isNull("word")) {
					otherAd.setWord(jsonObject.getString("word"));
				}
				if (!jsonObject.isNull("bg_type")) {
					otherAd.setBgType(jsonObject.getString("bg_type"));
				}
				if (!jsonObject.isNull("bg_color")) {
					otherAd.setBgColor(jsonObject.getString("bg_color"));
				}
				if (!jsonObject.isNull("bg_img_url")) {
					otherAd.setBgImgUrl(jsonObject.getString("bg_img_url"));
				}
				if (!jsonObject.isNull("to_url")) {
					otherAd.setToUrl(jsonObject.getString("to_url"));
				}
			}
			list.add(otherAd);
		}
	}
	@Override
	public void decodeFromJSON(JSONObject jsonObject) throws JSONException {
		super.decodeFromJSON(jsonObject);
	}
	
}
