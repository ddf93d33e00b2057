// Stand-in for the push/suggest SDK's manager (SDK not available): only logs what it is asked.
package cn.yeahx.ps;

import android.content.Context;
import android.util.Log;

public class SuggestManager {

	private static final SuggestManager manager = new SuggestManager();

	public static SuggestManager getManager() {
		return manager;
	}

	public void init(Context context, int id) {
		Log.d("stub", "SuggestManager.init " + id);
	}
}
