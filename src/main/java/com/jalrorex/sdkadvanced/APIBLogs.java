package com.jalrorex.sdkadvanced;

import android.util.Log;

/**
 * @description This class will be used to print logs at various levels
 *
 */
public class APIBLogs {

	/**
	 * Every message goes out under this one tag. The caller's class name goes into the message
	 * text instead.
	 */
	private static final String			tag = "SDKAdvanced";
	
	/**
	 * Logging is off by default, so nothing reaches logcat until setEnableLogs(true) is called.
	 * The flag is static, so it applies to every caller in the process.
	 */
	private static boolean				isLogEnabled = false;
	
	private APIBLogs() {
		
	}
	
	// Turns logging on or off for the whole SDK
	public static void setEnableLogs(boolean flag){
		isLogEnabled = flag; 
	}
	
	/**
	 * This method should be used for debugging which a
	 * developer might want to silence in released versions. 
	 * @param className
	 * @param data
	 */
	static void v(String className, String data){
		if(isLogEnabled){
			// Message format: className, then " ----- ", then data.
			Log.v(tag, className + " ----- " + data);
		}
	}
	
	/**
	 * This log level should be used for specific information that is highly valuable to developers.
	 * @param className
	 * @param data
	 */
	static void d(String className, String data){
		if(isLogEnabled){
			Log.d(tag, className + " ----- " + data);
		}
	}
	
	/**
	 * This log level should be used for general informational messages.
	 * @param className
	 * @param data
	 */
	static void i(String className, String data){
		if(isLogEnabled){
			Log.i(tag, className + " ----- " + data);
		}
	}
	
	/**
	 * This log level should be used for anything that could potentially cause an application 
	 * oddity but from which the app can recover appropriately.
	 * @param className
	 * @param data
	 */
	static void w(String className, String data){
		if(isLogEnabled){
			Log.w(tag, className + " ----- " + data);
		}
	}
	
	/**
	 * This log level represents a major error within an application 
	 * it could indicate an application is about to crash or there is 
	 * a serious misbehavior within your application - for example, 
	 * a needed file can't be found. 
	 * @param className
	 * @param data
	 */
	static void e(String className, String data){
		if(isLogEnabled){
			Log.e(tag, className + " ----- " + data);
		}
	}
	
}
