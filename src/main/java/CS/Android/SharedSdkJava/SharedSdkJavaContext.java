/*
 * Wraps an Android Context to report device and environment facts: free and total memory in
 * megabytes, the app's files and cache directory paths, a user-agent string, OS name and
 * architecture, the default proxy and the API level. The Context passed at construction is the
 * only shared state, and each getter queries the system again rather than caching.
 */
package CS.Android.SharedSdkJava;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.os.Build;
import android.webkit.WebSettings;

public class SharedSdkJavaContext 
{
	private Context m_context;
	
	public SharedSdkJavaContext(Context context) { m_context = context; }

	/**
	 * Fills a new MemoryInfo from the ActivityManager, so both memory getters get a current
	 * reading.
	 */
	private MemoryInfo getMemoryInfo()
	{
		MemoryInfo m = new MemoryInfo();
		
		((ActivityManager)m_context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(m);
		
		return m;
	}
	
	public long getFreeMemoryMb()
	{
		MemoryInfo m = getMemoryInfo();
				
		// Integer division by 1048576 truncates; 1,610,612,735 bytes gives 1535 MB.
		return m.availMem / 1048576L;
	}
	
	public long getTotalMemoryMb()
	{
		MemoryInfo m = getMemoryInfo();
		
		return m.totalMem / 1048576L;
	}	
	
	/**
	 * Any exception is printed and turned into an empty string, so callers must treat "" as
	 * failure.
	 */
	public String GetFilesDirAbsolutePath()
	{
		try 
		{
			return m_context.getFilesDir().getAbsolutePath();
		} 
		catch(Exception ex) 
		{
			ex.printStackTrace();
		}
		
		return "";
	}
	
	public String GetCacheDirAbsolutePath()
	{
		try 
		{
			return m_context.getCacheDir().getAbsolutePath();
		} 
		catch(Exception ex) 
		{
			ex.printStackTrace();
		}
		
		return "";
	}
		
	/**
	 * Prefers WebView's default user agent; if that throws or returns null, it falls back to the
	 * http.agent property, which may also be null.
	 */
	private String getUserAgent()
	{
		String res = null;
		
		try
		{
			res = WebSettings.getDefaultUserAgent(m_context);
		}
		catch(Exception ex)
		{
			res = null;
		}
		
		if(res != null)
			return res;
		
		try
		{
			res = System.getProperty("http.agent");
		}
		catch(Exception ex)
		{
			res = null;
		}
		
		return res;
	}
	
	public String GetUserAgent()
	{
		String res = getUserAgent();
		
		// If both sources give null or empty, the fixed embedded-engine string is returned.
		if(res == null || res.isEmpty())
			res = "Embedded V8 (Android)";
		
		return res;
	}
	
	public String GetPlatform()
	{
		String osName = System.getProperty("os.name");
		String osArch = System.getProperty("os.arch");
		
		String res = "Android";
		
		// Both properties are needed; "Linux" and "aarch64" give "Linux aarch64", otherwise
		// "Android".
		if(osName != null && osArch != null)
			res = osName + " " + osArch;
		
		return res;
	}
	
	public String getProxyInfo()
	{
		ConnectivityManager cm = (ConnectivityManager)m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		String res = "";
		
		// getDefaultProxy needs API 23, so on older devices, or with no proxy set, the result is
		// ""; otherwise it is "host:port".
		if (Build.VERSION.SDK_INT >= 23)
		{
			ProxyInfo pi = cm.getDefaultProxy();
			
			if(pi != null)
				res = String.format("%s:%d", pi.getHost(), pi.getPort());
		}
		
		return res;
	}
	
	public int GetApiLevel()
	{
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * Returns the same API level widened to long.
	 */
	public long GetApiLevel2()
	{
		return android.os.Build.VERSION.SDK_INT;
	}
	
	public String GetKeyValueFromAccountStorage(String key, String def)
	{
		return def;
	}
	
	public void SetKeyValueToAccountStorage(String key, String val)
	{
	}
	
	public void SetNotificationEnabledMode(boolean mode) { }	
	public void showAlert(String text) { }	
	
	public void hideInput() { }	
	public void showInput(int keyboardEnum) { }	
	
	public void requestDebugConfig(String sserver) { }
	
	public void postMessage(String eventName) { }
	public void openUrl(String url) { }
	public void openWebView(String url, String transparency) { }	
	public void closeWebView() { }
	public void ShowAppExitDialog() { }
	
	public void reload() { }	
	
	public void keepAwake() { }
	public void allowSleep() { }	
	
	public void Vibrate(int duration) { }	
}
