/*
 * Builds a message screen entirely in code and shows it full screen. The app name from
 * CustomizeSDKAdvanced is a bold white title, the intent's "data" extra sits beneath it, and an OK
 * button below that closes the activity. The views are stacked with RelativeLayout BELOW rules
 * keyed on the ids set here, and the activity also closes itself whenever it is paused.
 */
package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * This ActivityDialog is to show the messages for user.
 *
 */
public class ActivityDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView; dropping the
		// title bar leaves the custom title view as the only heading.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/* Variable declarations. */
		RelativeLayout.LayoutParams mLayoutParams = null;

		/**
		 * ill create whole UI dynamically in this activity.
		 *
		 * Parent layout relative layout
		 */
		RelativeLayout mParentLayout = new RelativeLayout(this);
		/**
		 * To add application name as title.
		 *
		 */
		mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.setMargins(0, 20, 0, 20);
		TextView mTitleTv = new TextView(this);
		mTitleTv.setText(CustomizeSDKAdvanced.getInstance(this).getApplicationName());
		mTitleTv.setGravity(Gravity.CENTER_HORIZONTAL);
		mTitleTv.setTextSize(22);
		mTitleTv.setTypeface(Typeface.DEFAULT_BOLD);
		mTitleTv.setTextColor(Color.WHITE);
		// Ids 1 and 2 exist so the BELOW rules can place the message under the title and the
		// button under the message; they must stay distinct within this layout.
		mTitleTv.setId(1);
		mTitleTv.setLayoutParams(mLayoutParams);
		/**
		 * To add message textview.
		 */
		mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		mLayoutParams.addRule(RelativeLayout.BELOW, mTitleTv.getId());
		mLayoutParams.setMargins(0, 0, 0, 15);
		TextView mDataTv = new TextView(this);
		mDataTv.setText(getIntent().getStringExtra("data"));
		mDataTv.setGravity(Gravity.CENTER_HORIZONTAL);
		mDataTv.setTextSize(18);
		mDataTv.setId(2);
		mDataTv.setLayoutParams(mLayoutParams);
		/**
		 * To add ok button.
		 */
		mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.BELOW, mDataTv.getId());
		Button mOkB = new Button(this);
		mOkB.setText("OK");
		mOkB.setTextSize(18);
		mOkB.setGravity(Gravity.CENTER_HORIZONTAL);
		mOkB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mOkB.setLayoutParams(mLayoutParams);
		/**
		 * Add all views to the parent layout.
		 */
		mParentLayout.addView(mTitleTv);
		mParentLayout.addView(mDataTv);
		mParentLayout.addView(mOkB);
		/**
		 * set this parent layout as view.
		 */
		setContentView(mParentLayout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on every pause means the message is shown once: if the user leaves the screen,
		// returning does not bring it back.
		finish();
	}
}
