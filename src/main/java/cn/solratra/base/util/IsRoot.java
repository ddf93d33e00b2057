package cn.solratra.base.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class IsRoot {  

	public static boolean isRoot()  
	{  
		boolean bool = false;  
		try  
		{  
			String cmdResult = execCMD("which su");
			// A null result means the command failed. Any output path containing /bin/su or
			// /xbin/su counts as rooted.
			if (cmdResult == null || !(cmdResult.contains("/bin/su") || cmdResult.contains("/xbin/su")))  
			{  
				bool = false;  
			}
			else
			{
				bool = true;
			}
		}  
		catch (Exception e)  
		{ 
			LogUtils.d("command",""+e.toString());
			bool = false;  
		}  
		// Falls back to two fixed paths when the command failed or found no su.
		if (!bool)  
		{  
			File suFile= new File("/system/bin/su");
			File xsuFile= new File("/system/xbin/su");
			bool = suFile.exists() || xsuFile.exists();
		}

		return bool;  
	}  

	private static String execCMD(String paramString)  
	{  
		try  
		{  
			Process localProcess = Runtime.getRuntime().exec(paramString);
			BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader( localProcess.getInputStream()));  
			char[] arrayOfChar = new char[4096];  
			StringBuffer localStringBuffer = new StringBuffer();  
			while (true)  
			{  
				int i = localBufferedReader.read(arrayOfChar);  
				// read returns -1 at end of stream. A zero count also ends the loop.
				if (i <= 0)
					break;  
				localStringBuffer.append(arrayOfChar,0,i);  
			}  
			localBufferedReader.close();  
			// Waits for exit only after all output is read. Any exception makes this return null.
			localProcess.waitFor();  
			return localStringBuffer.toString(); 
		}  
		catch (Exception localException)  
		{  
			localException.printStackTrace();
			return null;
		}  
	}  

}
