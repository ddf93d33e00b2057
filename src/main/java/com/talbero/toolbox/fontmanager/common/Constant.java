/*
 * Shared constants: handler message codes, task codes, progress-dialog ids, screen and caller
 * flags, phone types and ad keys.
 */
package com.talbero.toolbox.fontmanager.common;

/**
 * 常量类
 *
 *
 */
public class Constant {
    public static final String ADKEYOFFONTSET = "fdsafsa";
    public static final String ADKEYOFNATIVE = "fdsafsa";
    public static final int ADKEYONLINE = 10001;
    public static final int ADKEYNATIVE = 10002;

	/**
	 * Values are unique only within one group. PROGRESS_APPLY, MY_INTENT_NATIVE_PREVIEW and
	 * FLAG_PREVIEW_ACTIVITY all equal 1, so compare a value only against its own group.
	 */
	public static final int PROGRESS_LOADING = 0;// 正在加载progressdialog
	public static final int TASK_GETNEWFONT = 1001;
	/**
	 * TASK_NOTIFYFONT is the handler message that FontManagerService uses to start the version
	 * check.
	 */
	public static final int TASK_NOTIFYFONT = 1002;

	public static final int MY_INTENT_ONLINE_PREVIEW = 0;//在线字体预览页面
	public static final int MY_INTENT_NATIVE_PREVIEW = 1;//本地字体预览页面
	public static final int PROGRESS_APPLY = 1;// 应用字体progressdialog

	/**
	 * The MSG_ codes cover 9 to 25 with no repeats, including MSG_BACKUP_SUCCESS = 9 below. A new
	 * code must avoid all of these.
	 */
	public static final int MSG_BACKUP_FONT = 10;// 备份字体
	public static final int MSG_REBACK_OK = 11;// 恢复字体成功
	public static final int MSG_APPLY_OK = 12;// 应用字体成功
	public static final int MSG_DIDNOT_BACKUP = 13;// 恢复失败，您可能未备份字体
	public static final int MSG_STORAGE_FULL = 14;// 存储空间不足
	public static final int MSG_SDCARD_NOT_EIXT = 15;// 没有内存卡
	public static final int MSG_BACKUP_FAILED = 16;// 备份失败
	public static final int MSG_BACKUP_SUCCESS = 9;// 备份成功

	/**
	 * FLAG_FONTLIST_ADAPTER and FLAG_PREVIEW_ACTIVITY choose where an async loader delivers its
	 * result. FLAG_NATIVE and FLAG_ONLINE choose the row source of FontListAdapter.
	 */
	public static final int FLAG_FONTLIST_ADAPTER = 0;// adapter内应用在线字体
	public static final int FLAG_PREVIEW_ACTIVITY = 1;// 在线预览
	public static final int FLAG_NATIVE = 2;// 本地管理
	public static final int FLAG_ONLINE = 3;// 在线管理
	public static final int FLAG_UNINSTALL = 4;

	public static final int PHONETYPE_DEFAULT = 101;
	public static final int PHONETYPE_MIUI = 102;

	public static final int MSG_SHOW_OK = 18;
	public static final int MSG_NOT_ROOT = 17;
    public static final int MSG_LOADING_OK = 19;
    public static final int MSG_CONNECT_FAILED = 20;
    public static final int MSG_START_ACTIVITY_ERROR = 21;
    public static final int MSG_UNINSTALL_OK = 22;
    public static final int MSG_UNINSTALL_ING = 23;
	public static final int MSG_DOWNLOAD_OK = 24;
	public static final int MSG_DELETE_OK = 25;
}
