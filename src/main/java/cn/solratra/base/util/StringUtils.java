/*
 * Small string helpers: blank checks, and splitting a URL into host and path for requests through
 * the cmwap proxy.
 */
package cn.solratra.base.util;

public class StringUtils {

	/**
	 * null、空串或只含空白字符时为 true
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * 拆分 url 供 cmwap 代理使用：{主机(含端口), 路径(含查询串)}，
	 * 如 http://a.com:8080/b/c?d=1 得 {"a.com:8080", "/b/c?d=1"}
	 */
	public static String[] parseUrlForCmwap(String url) {
		// Without "://" the whole string is treated as host plus path.
		int start = url.indexOf("://");
		String rest = start < 0 ? url : url.substring(start + 3);
		int slash = rest.indexOf('/');
		int question = rest.indexOf('?');
		// The path starts at whichever of '/' or '?' comes first: "a.com?x=/y" is cut at the '?'
		// (index 5), "a.com/b?c=1" at the '/'.
		int end = slash < 0 || (question >= 0 && question < slash) ? question : slash;
		if (end < 0) {
			return new String[] { rest, "/" };
		}
		String path = rest.substring(end);
		// A query with no path, as in "a.com?x=1", becomes "/?x=1", so the path always begins with
		// '/'.
		if (path.startsWith("?")) {
			path = "/" + path;
		}
		return new String[] { rest.substring(0, end), path };
	}
}
