/*
 * Reports whether the su binary is reachable. It asks the shell with which and looks for output
 * containing /bin/su or /xbin/su. If that fails or finds nothing, it checks the two standard
 * system paths directly.
 */
package cn.solratra.base.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class IsRoot {  

	public static boolean isRoot()  
	{  
		boolean rooted = false;  
		try  
		{  
			String cmdResult = execCMD("which su");
			if (cmdResult == null || !(cmdResult.contains("/bin/su") || cmdResult.contains("/xbin/su")))  
			{  
				rooted = false;  
			}
			else
			{
				rooted = true;
			}
		}  
		catch (Exception e)  
		{ 
			LogUtils.d("command",""+e.toString());
			rooted = false;  
		}  
		if (!rooted)  
		{  
			File suFile= new File("/system/bin/su");
			File xsuFile= new File("/system/xbin/su");
			rooted = suFile.exists() || xsuFile.exists();
		}

		return rooted;  
	}  

	private static String execCMD(String command)  
	{  
		try  
		{  
			Process process = Runtime.getRuntime().exec(command);
			BufferedReader reader = new BufferedReader(new InputStreamReader( process.getInputStream()));  
			char[] buffer = new char[4096];  
			StringBuffer output = new StringBuffer();  
			while (true)  
			{  
				// Output is drained to end of stream before waitFor, so the child cannot block on
				// a full pipe. Any failure returns null, which isRoot treats as not found.
				int count = reader.read(buffer);  
				if (count <= 0)
					break;  
				output.append(buffer,0,count);  
			}  
			reader.close();  
			process.waitFor();  
			return output.toString(); 
		}  
		catch (Exception e)  
		{  
			e.printStackTrace();
			return null;
		}  
	}  

}
