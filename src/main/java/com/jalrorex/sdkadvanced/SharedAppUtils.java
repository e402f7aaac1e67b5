/*
 * Provides one shared helper object for drawing and environment checks. It offers asset-backed
 * drawables and two-state selectors built from them, the screen size of an Activity, network and
 * external-storage status, and XML escaping of text. The row layouts reach it through getInstance
 * to load their arrow image.
 */
package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.Display;

class SharedAppUtils {
	
	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance.
	 */
	private static SharedAppUtils mInstance = new SharedAppUtils();
	
	private AssetsGetImage mGetImageFromAssets = new AssetsGetImage();
	
	static SharedAppUtils getInstance(){
		return mInstance;
	}
	
	private SharedAppUtils(){
		
	}
	
	/**
	 * StateListDrawable uses the first state set that matches, so the empty catch-all set must be
	 * added last; pressed and focused both show the pressed image.
	 */
	StateListDrawable getSelectorDrawable(Context context,String normal,String pressed){
		StateListDrawable states = new StateListDrawable();
		   states.addState(new int[]{android.R.attr.state_pressed},
				   getDrawable(context,pressed));
		   states.addState(new int[]{android.R.attr.state_focused},
				   getDrawable(context,pressed));
		   states.addState(new int[]{},
				   getDrawable(context,normal));
		   return states;
		
	}
	
	StateListDrawable getSelectorDrawable(Drawable normal,Drawable pressed){
		StateListDrawable states = new StateListDrawable();
		   states.addState(new int[]{android.R.attr.state_pressed},
				   pressed);
		   states.addState(new int[]{android.R.attr.state_focused},
				   pressed);
		   states.addState(new int[]{},
				   normal);
		   return states;
		
	}
	
	/**
	 * Recreates the asset loader if the field is ever null, then delegates to it.
	 */
	Drawable getDrawable(Context context, String name){
		if(mGetImageFromAssets != null)
			return mGetImageFromAssets.getDrawableImage(context, name);
		
		mGetImageFromAssets = new AssetsGetImage();
		return mGetImageFromAssets.getDrawableImage(context, name);
	}
	
	int[] getScreenResolution(Context context){
		// The context must be an Activity, or the cast throws ClassCastException; the result is
		// {width, height} in pixels.
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay(); 
		return new int[]{display.getWidth(),display.getHeight()}; 
	}
	
	boolean checkNetworkStatus(Context context){
		boolean status = false;
		ConnectivityManager connectivityManager =
		        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		    // No active network yields false rather than an exception.
		    if (networkInfo != null)
		    	status = networkInfo.isConnected();
		    return status;
	}

	boolean isSDCARDMounted(){
		String status = Environment.getExternalStorageState();

		  // Only MEDIA_MOUNTED counts; a read-only mount returns false.
		  if (status.equals(Environment.MEDIA_MOUNTED)){
		    return true;
		  }
		  return false;	
		}
	
	/**
	 * str must be non-null. Escapes the five XML special characters, e.g. a<b & "c" becomes a&lt;b
	 * &amp; &quot;c&quot;.
	 */
	String getXMLString(String str){
		// "&" first so the other entities are not escaped twice
		if(str.contains("&")){
			str = str.replace("&", "&amp;");
		}
		if(str.contains("<")){
			str = str.replace("<", "&lt;");
		}
		if(str.contains(">")){
			str = str.replace(">", "&gt;");
		}
		if(str.contains("\'")){
			str = str.replace("\'", "&apos;");
		}
		if(str.contains("\"")){
			str = str.replace("\"", "&quot;");
		}
		
		return str;
	}

}
