/*
 * Holds memory caches for list rows, keyed by position: downloaded preview bitmaps and loaded
 * typefaces, shared between an adapter and its async loaders.
 */
package com.talbero.toolbox.fontmanager.common;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class Cache {
	//按位置缓存bitmap对象, 加快在线查询速度
	public Map<Integer,Bitmap> cacheImage;

	//按位置缓存Typeface对象
	public Map<Integer,Typeface> cacheTypeface;
	
	public Cache(){
		cacheImage = new HashMap<Integer, Bitmap>();
		cacheTypeface = new HashMap<Integer, Typeface>();
	}
}
