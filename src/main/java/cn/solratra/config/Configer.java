/*
 * Decoding contract for ConfigService: the overload called depends on the type code passed to
 * getConfig, and a JSONException from either one turns into result 0.
 */
package cn.solratra.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可由服务端 JSON 解码的配置。应答为对象时调用前者，为数组时调用后者。
 */
public interface Configer {

	void decodeFromJSON(JSONObject jsonObject) throws JSONException;

	void decodeFromJSON(JSONArray jsonArray) throws JSONException;
}
