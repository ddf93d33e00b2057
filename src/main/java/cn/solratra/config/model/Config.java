/*
 * Reads the two ad switches from an object response; optInt gives 0 for a missing or non-numeric
 * key, so an absent switch reads as off.
 */
package cn.solratra.config.model;

import cn.solratra.config.Configer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告开关配置：{"adBannerSwitch":1,"adListSwitch":1}，1 为打开，缺省为 0
 */
public class Config implements Configer {

	private int adBannerSwitch;
	private int adListSwitch;

	public void decodeFromJSON(JSONObject jsonObject) throws JSONException {
		adBannerSwitch = jsonObject.optInt("adBannerSwitch");
		adListSwitch = jsonObject.optInt("adListSwitch");
	}

	/**
	 * An array response changes nothing here, and ConfigService still reports it as 1.
	 */
	public void decodeFromJSON(JSONArray jsonArray) throws JSONException {
	}

	public int getAdBannerSwitch() {
		return adBannerSwitch;
	}

	public int getAdListSwitch() {
		return adListSwitch;
	}
}
