/*
 * Callback that ConfigService posts once per getConfig call, with the Configer it was given.
 */
package cn.solratra.config;

public interface GetConfigCallBack {

	/**
	 * 在主线程回调。result 为 1 时 configer 已解码；-1 未取到应答，0 应答无法解码。
	 */
	void doAfterGetConfig(Configer configer, int result);
}
