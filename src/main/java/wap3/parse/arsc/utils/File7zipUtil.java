/*
 * Native LZMA compression and decompression between two file paths, using the 7zip library loaded
 * when the class loads.
 */
package wap3.parse.arsc.utils;

public class File7zipUtil {
	
	static{
		System.loadLibrary("7zip");
	}
	
	public static native int lzmaCompress(String srcFile,String destFile);
	public static native int lzmaUncompress(String srcFile,String destFile);
}
