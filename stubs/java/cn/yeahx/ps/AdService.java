// Stand-in for the push/suggest SDK's service (SDK not available): only its log tag is used.
package cn.yeahx.ps;

public class AdService {

	public static final String tag = "AdService";
}
