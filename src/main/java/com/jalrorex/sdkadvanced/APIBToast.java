package com.jalrorex.sdkadvanced;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows a custom toast with the application name as title and the given text as message.
 *
 */
class APIBToast {
	
	private static APIBToast	instance	= null;
	
	/**
	 * One Toast is shared by every call. Its custom view is built once, and after that only its
	 * texts change.
	 */
	private static Toast		toast		= null;
	
	private APIBToast() {
		// private constructor
	}
	
	static APIBToast getInstance() {
		if(instance == null) {
			instance = new APIBToast();
		}
		return instance;
	}
	
	void makeText(Context context, String data) {
		
		// This is just to cancel previous toast, we can ignore this
		if (toast != null) {
			// Cancelling first hides a toast that is still showing before the same object is shown
			// again with new text.
			toast.cancel();
		}
		
		if(toast == null) {
			toast = Toast.makeText(context, "", 2000);
			// The custom view reuses the background of the default toast view. Apps that target
			// 30 or more get no default view, and their custom view goes without it.
			toast.setView(getCustomToastView(context, toast.getView() == null ? null : toast.getView()
					.getBackground()));
		}

		// Gravity is set again on every call because the view is reused. Messages that contain a
		// masked card number get vertical centring on the title, and all others get horizontal
		// centring.
		if(data.contains("Card Number : XXXXXXXXXXXX")) {
			((TextView)toast.getView().findViewById(APIBR.id.toast_title_bar_tv)).setGravity(Gravity.CENTER_VERTICAL);
		} else {
			((TextView)toast.getView().findViewById(APIBR.id.toast_title_bar_tv)).setGravity(Gravity.CENTER_HORIZONTAL);
		}
		
		((TextView)toast.getView().findViewById(APIBR.id.toast_message_tv)).setText(data);
		((TextView)toast.getView().findViewById(APIBR.id.toast_title_bar_tv)).setText(CustomizeSDKAdvanced.getInstance(context).getApplicationName());
		toast.show();
		context = null;
	}
	
	View getCustomToastView(Context context, Drawable background_drawable) {

		// The width is the first value from getScreenResolution minus 130. For example, 480 gives
		// 350. The container and both texts use this width.
		int w = SharedAppUtils.getInstance().getScreenResolution(context)[0] - 130;
		
		LayoutParams rllp = new LayoutParams(w, LayoutParams.WRAP_CONTENT);
		RelativeLayout rl = new RelativeLayout(context);
		rl.setBackgroundDrawable(background_drawable);
		rl.setLayoutParams(rllp);
		
		rllp = new LayoutParams(w, LayoutParams.WRAP_CONTENT);
		TextView tv = new TextView(context);
		tv.setId(APIBR.id.toast_title_bar_tv);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(14);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setLayoutParams(rllp);
		
		rllp = new LayoutParams(w, LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.BELOW, tv.getId());
		rllp.topMargin = 10;

		TextView tv1 = new TextView(context);
		tv1.setId(APIBR.id.toast_message_tv);
		tv1.setTextColor(Color.WHITE);
		tv1.setTextSize(14);
		tv1.setLayoutParams(rllp);

		rl.addView(tv);
		rl.addView(tv1);

		return rl;
	}
	
}
