/*
 * Splits a link into its address and four named query values, each left null when absent. The
 * whole string is URL-decoded before splitting, so an encoded '&', '=' or '?' inside a value acts
 * as a separator.
 */
package wap.appwall;

import cn.solratra.base.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UrlParameter {
	private String addr;
	private String appName;
	private String adId;
	private String score;
	private String pkgName;
	
	public UrlParameter(String url) {
		parseUrl(url);
	}
	
	private void parseUrl(String url) {
		String url_decode = null;
		try {
			 url_decode = URLDecoder.decode(url,"utf-8");
		} catch (UnsupportedEncodingException e) {
			LogUtils.e("Wall",e.toString());
		}
		String[] strs = null;
		if(url_decode == null) {
			strs = url.split("\\?");
		}else {
			strs = url_decode.split("\\?");
		}
	addr = strs[0];
	
	// If the URL does not hold exactly one '?', strs keeps the '?'-separated pieces and the loop
	// scans those.
	if (strs.length == 2)
	strs = strs[1].split("\\&");
		
		for (int j=0; j<strs.length; j++) {
			// Keys are matched by prefix, so "adidx=1" also sets adId, and a later match
			// overwrites an earlier one.
			if (strs[j].startsWith("appname")) {
				// The value is the text after the first '=' up to any second one. "appname=" or
				// "appname" alone gives an empty value.
				appName = (strs[j] + "=").split("\\=", -1)[1];
			}else if (strs[j].startsWith("adid")) {
				adId = (strs[j] + "=").split("\\=", -1)[1];
			}else if (strs[j].startsWith("fenshu")) {
				score = (strs[j] + "=").split("\\=", -1)[1];
			}else if (strs[j].startsWith("bao")) {
				pkgName = (strs[j] + "=").split("\\=", -1)[1];
			}
		}
	}
	
	public String getAddr() {
		return addr;
	}

	public String getAppName() {
		return appName;
	}

	public String getAdId() {
		return adId;
	}

	public String getScore() {
		return score;
	}
	
	public String getPkgName(){
		return pkgName;
	}

	@Override
	public String toString() {
		return "UrlParameter [addr=" + addr + ", appName=" + appName + ", adId=" + adId + ", score=" + score + ", pkgName=" + pkgName + "]";
	}
	
}
