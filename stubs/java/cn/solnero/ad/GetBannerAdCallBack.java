// Stand-in for the ad network's banner callback (SDK not available).
package cn.solnero.ad;

public interface GetBannerAdCallBack {

	void getBannerAdFinished();
}
