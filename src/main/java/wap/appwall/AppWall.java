/*
 * Gates features behind a coin balance kept in the private preferences file "aw". Each feature's
 * unlock flag is a boolean keyed by its function id as a string, and the balance is an int under
 * SCORE. wall runs the callback at once for an unlocked feature and otherwise shows a dialog. With
 * enough coins, its left button unlocks the feature and deducts the cost. Without enough, its left
 * button opens WallActivity carrying the AppWallInfo.
 */
package wap.appwall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

public class AppWall {
	
	/**
	 * Intent extra key that carries the needed score to WallActivity.
	 */
	static final String NEEDSCORE = "needsc";
	
	static final String FIRSTTIMEUSEWALLDOWNLOAD = "firstTimeUseWallDownload";
	/**
	 * Intent extra key that carries the serialized AppWallInfo to WallActivity.
	 */
	static final String APPWALLINFO = "AppWallInfo";
	static final String SCORE = "952725111";
	static final String SHAREDPREFERENCES = "aw";
	
	public static void wall(final Context context, String url, final AppWallInfo appWallInfo,
			WallRelieve onWallRelieve) {
		final int functionId = appWallInfo.getWallFunctionId();
		final int scoreNeed = appWallInfo.getNeedScore();
		
		// A null or empty url leaves WallActivity's URL as it was.
		if (url != null && !url.equals("")) {
			WallActivity.setURL(url);
		}
		
		// The style is resolved by name at run time. getIdentifier returns 0 when the host app
		// defines no AlertDialogCustom style.
		int style_AlertDialogCustom = context.getApplicationContext().getResources().getIdentifier("AlertDialogCustom", "style", context.getApplicationContext().getPackageName());
		
		if (isFunctionRelieve(context, functionId)) {
			//解锁功能
			onWallRelieve.onWallRelieve();
		} else {
			int score = getScore(context);
			//计算积分
			if (score >= scoreNeed) {
				final ScoreEnoughDialog dialog = new ScoreEnoughDialog(context, style_AlertDialogCustom);
				dialog.setTitle(appWallInfo.getTitle());
				
				String msg = appWallInfo.getWord() + "\n您当前有" + score + "个金币，可立即免费兑换";
				// index1 splits the message so the feature text is red and the balance line is
				// black.
				int index1 = msg.indexOf("\n您当前有");
				
				SpannableStringBuilder style=new SpannableStringBuilder(msg); 
				style.setSpan(new ForegroundColorSpan(Color.RED),0,index1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				SpannableStringBuilder style1=new SpannableStringBuilder(style); 
				style1.setSpan(new ForegroundColorSpan(Color.BLACK),index1,msg.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				
				dialog.setContent(style1);
				
				dialog.setOnClickLeft(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The callback is not invoked here; the caller has to call wall again to
						// reach onWallRelieve.
						relieveFunction(context, functionId, scoreNeed);
						Toast.makeText(context, "此功能已经解锁", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				});
				dialog.setOnClickRight(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setOnClickCenter(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, WallActivity.class);
						intent.putExtra(NEEDSCORE, scoreNeed);
						context.startActivity(intent);
						dialog.dismiss();
					}
				});
				dialog.show();
			} else {
				final ScoreNotEnoughDialog dialog = new ScoreNotEnoughDialog(context, style_AlertDialogCustom);
				dialog.setTitle(appWallInfo.getTitle());
				
				String msg = appWallInfo.getWord() + "\n您当前有" + score + "个金币，暂时无法使用\n\n\n请点击下方获取免费金币";
				int index1 = msg.indexOf("\n您当前有");
				// index2 starts the prompt, giving three colored ranges: the word, the balance
				// line, and the prompt to get coins.
				int index2  	=	msg.indexOf("\n\n\n请点击");
				SpannableStringBuilder style=new SpannableStringBuilder(msg); 
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#FFdf0f0f")),0,index1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				SpannableStringBuilder style1=new SpannableStringBuilder(style); 
				style1.setSpan(new ForegroundColorSpan(Color.BLACK),index1,index2,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				SpannableStringBuilder style2=new SpannableStringBuilder(style1); 
				style2.setSpan(new ForegroundColorSpan(Color.parseColor("#FFec8f0c")),index2,msg.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				
				dialog.setContent(style2);
				
				dialog.setOnClickLeft(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, WallActivity.class);
						intent.putExtra(APPWALLINFO, appWallInfo);
						context.startActivity(intent);
						dialog.dismiss();
				}
				});
				dialog.setOnClickRight(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
				}
				});
				dialog.show();
			}
		}
	}
	
	/**
	 * Deducts the cost only if the feature is still locked, so repeated calls charge once. For
	 * example, a balance of 80 and a cost of 50 store 30 and set the flag in one commit.
	 */
	static void relieveFunction(Context context, int functionId, int scoreNeed) {
		SharedPreferences preferences = context.getSharedPreferences(SHAREDPREFERENCES, Context.MODE_PRIVATE);
		boolean isFunctionRelieve = preferences.getBoolean(functionId + "", false);
		if (!isFunctionRelieve) {
			int score = preferences.getInt(SCORE, 0);
			Editor editor = preferences.edit();
			editor.putInt(SCORE, score - scoreNeed);
			editor.putBoolean(functionId + "", true);
			editor.commit();
		}
	}
	
	static int getScore(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(SHAREDPREFERENCES, Context.MODE_PRIVATE);
		return preferences.getInt(SCORE, 0);
	}
	
	/**
	 * Adds scoreGain to the stored balance, which starts at 0 when absent.
	 */
	static void gainScore(Context context, int scoreGain) {
		SharedPreferences preferences = context.getSharedPreferences(SHAREDPREFERENCES, Context.MODE_PRIVATE);
		int score = preferences.getInt(SCORE, 0);
		Editor editor = preferences.edit();
		editor.putInt(SCORE, score + scoreGain);
		editor.commit();
	}
	
	private static boolean isFunctionRelieve(Context context, int functionId) {
		SharedPreferences preferences = context.getSharedPreferences(SHAREDPREFERENCES, Context.MODE_PRIVATE);
		return preferences.getBoolean(functionId + "", false);
	}
	
	/**
	 * Returns true until setUseWallDownloadNotFirstTime stores false.
	 */
	static boolean isUseWallDownloadFirstTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(SHAREDPREFERENCES, Context.MODE_PRIVATE);
		return preferences.getBoolean(FIRSTTIMEUSEWALLDOWNLOAD, true);
	}
	
	static void setUseWallDownloadNotFirstTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(SHAREDPREFERENCES, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(FIRSTTIMEUSEWALLDOWNLOAD, false);
		editor.commit();
	}
	
	/**
	 * Called by wall when the feature is already unlocked.
	 */
	public interface WallRelieve {
		public void onWallRelieve();
	}
	
}
