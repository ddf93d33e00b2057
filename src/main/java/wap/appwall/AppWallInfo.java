/*
 * Holds one gated feature's id, coin cost, message text and dialog title. It is Serializable so
 * AppWall can put it in an Intent extra for WallActivity.
 */
package wap.appwall;

import java.io.Serializable;

public class AppWallInfo implements Serializable {
	private int wallFunctionId;
	/**
	 * wall compares this cost with the balance, and relieveFunction deducts it on unlock.
	 */
	private int needScore;
	private String word;
	private String title;
	
	public AppWallInfo(int wallFunctionId, int needScore, String word, String title) {
		this.wallFunctionId = wallFunctionId;
		this.needScore = needScore;
		this.word = word;
		this.title = title;
	}
	
	
	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public int getWallFunctionId() {
		return wallFunctionId;
	}
	public void setWallFunctionId(int wallFunctionId) {
		this.wallFunctionId = wallFunctionId;
	}
	public int getNeedScore() {
		return needScore;
	}
	public void setNeedScore(int needScore) {
		this.needScore = needScore;
	}
	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}
	
}
