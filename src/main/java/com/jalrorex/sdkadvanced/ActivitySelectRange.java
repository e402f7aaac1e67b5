/*
 * Shows a two-row range picker for either dates or amounts, chosen by the fromWhich extra, and
 * returns the chosen range to the caller as the action string of the result intent. onCreate
 * checks a marker extra, then builds the whole view tree in code and prefills the rows by parsing
 * the incoming data extra. Tapping a row opens a date picker or an amount editor for a result, and
 * onActivityResult writes the returned value into mFirstTv or mSecondTv. The subtitle back button
 * and the hardware back key both call sendBackAmount, which joins the two rows into one phrase
 * that initialTasks can parse again.
 */
package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

/**
 * Lets the user pick a range through two rows: a start and end date,
 * or a minimum and maximum amount.
 */
public final class ActivitySelectRange extends Activity
{
	/**
	 * Shows the start date or minimum amount; empty text means that bound is unset.
	 */
	private TextView mFirstTv = null ;
	private TextView mSecondTv = null ;
	/**
	 * Expected to be date_range or amount_range, copied from the launching intent; it picks the
	 * labels and the wording of the result.
	 */
	private String mFromWhich = "" ;
	private RelativeLayout mParentLayoutRl = null ;
	private SharedViewsUtils mViewsUtilInstance = null ;
	private CustomizeSDKAdvanced mCustomizeInstance = null ;
	/**
	 * Holds the screen title, then the first and second row labels; it is filled in initialTasks
	 * before addViewsToParentLayout reads all three entries.
	 */
	private String[] tempText = null ;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE) ;
		// Only start when launched from inside the SDK with the expected marker extra
		if(getIntent().getStringExtra(" ") != null)
		{
			if(getIntent().getStringExtra(" ").equalsIgnoreCase("bancard@apia@na"))
			{
				initialTasks() ;
				// Restoring after initialTasks lets the saved row text replace whatever the data
				// extra prefilled.
				if(savedInstanceState != null)
				{
					mFirstTv.setText(savedInstanceState.getString("mFirstTv")) ;
					mSecondTv.setText(savedInstanceState.getString("mSecondTv")) ;
				}
			}
			else{finish() ;}	
		}
		else{finish() ;}
	}
	private void initialTasks()
	{
		initializeInstances() ;
		// PORTRAIT forces portrait, and LANDSCAPE or USER forces landscape. Any other value leaves
		// the orientation unchanged.
		if(mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else if(mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER || mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		Intent i = getIntent() ;
		mFromWhich = i.getStringExtra("fromWhich") ;
		// tempText must be set here, before the layout is built, because addViewsToParentLayout
		// indexes it directly.
		if(mFromWhich.equalsIgnoreCase("date_range"))
		{
			tempText = new String[]{"DATE RANGE","START DATE","END DATE"} ;
		}
		else if(mFromWhich.equalsIgnoreCase("amount_range"))
		{
			tempText = new String[]{"AMOUNT RANGE","MINIMUM AMOUNT","MAXIMUM AMOUNT"} ;
		}
		addViewsToParentLayout() ;
		// Parses the phrases built by sendBackAmount. A dash means both bounds are given.
		// Otherwise each substring index equals the length of its prefix: "at least " is 9
		// characters, so substring(9) keeps only the amount, and "on or before " is 13.
		if(i.getStringExtra("data").length() > 0)
		{
			if(i.getStringExtra("data").contains("-"))
			{
				// For "a - b", splitting on the dash gives "a " and " b", and trim strips the
				// spaces; " - " yields two empty rows.
				mFirstTv.setText(i.getStringExtra("data").split("-")[0].trim()) ;
				mSecondTv.setText(i.getStringExtra("data").split("-")[1].trim()) ;
			}
			else if(i.getStringExtra("data").contains("least"))
			{
				mFirstTv.setText(i.getStringExtra("data").substring(9)) ;
			}
			else if(i.getStringExtra("data").contains("most"))
			{
				mSecondTv.setText(i.getStringExtra("data").substring(8)) ;
			}
			else if(i.getStringExtra("data").contains("after"))
			{
				mFirstTv.setText(i.getStringExtra("data").substring(12)) ;
			}
			else if(i.getStringExtra("data").contains("before"))
			{
				mSecondTv.setText(i.getStringExtra("data").substring(13)) ;
			}
		}
		// The content view is set last, once the full tree exists and the rows hold their
		// prefilled text.
		setContentView(mParentLayoutRl) ;
	}
	private void initializeInstances() 
	{
		mViewsUtilInstance = SharedViewsUtils.getInstance(this) ;
		mCustomizeInstance = CustomizeSDKAdvanced.getInstance(this) ;
	}
	private void addViewsToParentLayout()
	{
		LayoutParams mLayoutParams = null;
		mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT , LayoutParams.FILL_PARENT) ;
		mParentLayoutRl = new RelativeLayout(this) ;
		mParentLayoutRl.setLayoutParams(mLayoutParams);
		// A drawable is used only when color mode is off and a portrait drawable exists, with the
		// drawable chosen by the current orientation; every other case uses the configured color.
		if(mCustomizeInstance.getBackgroundColorEnabled() == false && mCustomizeInstance.getPortraitBackgroundDrawable() != null)
		{
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getPortraitBackgroundDrawable());
			}
			else
			{
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getLandscapeBackgroundDrawable());
			}
		}
		else if(mCustomizeInstance.getBackgroundColorEnabled())
		{ 
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor()); 
		}
		else
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());

		// The row ids and the back button's id must match the cases in clickListener.
		mFirstTv = getDataTextView(APIBR.id.select_range_screen_first_tv);
		mSecondTv = getDataTextView(APIBR.id.select_range_screen_second_tv);
		mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The rows sit below whichever view carries history_sub_title_rl, so the subtitle layout
		// must use that id.
		mLayoutParams.addRule(RelativeLayout.BELOW,APIBR.id.history_sub_title_rl);
		LinearLayout tempLl = new LinearLayout(this);
		tempLl.setOrientation(LinearLayout.VERTICAL);
		tempLl.setLayoutParams(mLayoutParams);
		tempLl.addView(getSingleRow(tempText[1],mFirstTv,APIBR.id.select_range_screen_first_rl));
		tempLl.addView(getSingleRow(tempText[2],mSecondTv,APIBR.id.select_range_screen_second_rl));
		RelativeLayout rl = mViewsUtilInstance.getHistorySubTitleLayout(tempText[0], 0) ;
		// Tapping the back button in the subtitle bar returns the current selection.
		rl.findViewById(APIBR.id.history_sub_title_back_iv).setOnClickListener(clickListener);
		// Children are added in this order: title bar, then subtitle bar, then the rows.
		mParentLayoutRl.addView(mViewsUtilInstance.getTitleBar(getResources().getConfiguration().orientation));
		mParentLayoutRl.addView(rl);
		mParentLayoutRl.addView(tempLl); 
	}
	private TextView getDataTextView(int textViewId)
	{
		LayoutParams mLayoutParams = new  RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// These margins are raw pixels, as setMargins takes them.
		mLayoutParams.setMargins(8, 22, 0, 0);
		TextView tv = new TextView(this);
		tv.setId(textViewId);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setTextSize(16f);
		tv.setTextColor(Color.BLACK);
		tv.setLayoutParams(mLayoutParams);
		return tv;
	}
	private RelativeLayout getSingleRow(String textStatic , TextView tv , int layoutId)
	{
		LayoutParams mLayoutParams = null ;
		// Each row is 50 pixels tall and is itself the click target, identified by layoutId.
		mLayoutParams = new LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 50) ;
		RelativeLayout rl = new RelativeLayout(this) ;
		rl.setBackgroundColor(Color.WHITE);
		rl.setId(layoutId);
		rl.setOnClickListener(clickListener);
		rl.setLayoutParams(mLayoutParams);
		mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams.setMargins(8, 2, 0, 0) ;
		TextView tempSTaticTv = new TextView(this) ;
		tempSTaticTv.setText(textStatic) ;
		tempSTaticTv.setTextSize(13f) ;
		tempSTaticTv.setTextColor(Color.rgb(128,131,132)) ;
		tempSTaticTv.setLayoutParams(mLayoutParams) ;
		mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mLayoutParams.setMargins(0,0,20,0);
		ImageView arrowIv = new ImageView(this) ;
		arrowIv.setBackgroundDrawable(SharedAppUtils.getInstance().getDrawable(this, "arrow.png"));
		arrowIv.setLayoutParams(mLayoutParams) ;
		// A one-pixel divider pinned to the row's bottom edge.
		mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, 1);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		View lineView = new View(this) ; 
		lineView.setBackgroundColor(0x44999999) ; 
		lineView.setLayoutParams(mLayoutParams) ;
		rl.addView(tempSTaticTv); 
		rl.addView(tv); 
		rl.addView(arrowIv) ;
		rl.addView(lineView);
		return rl ;
	}
	OnClickListener clickListener = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			Intent i = null;
			switch (v.getId()) 
			{
			case APIBR.id.history_sub_title_back_iv:
				sendBackAmount() ;
				break ;

			// First row: for dates, opens the picker with an empty start and the current end date;
			// for amounts, opens the editor with minimum 0 and the current maximum. Row text of
			// two characters or fewer counts as unset.
			case APIBR.id.select_range_screen_first_rl:
				if(tempText[0].equalsIgnoreCase("DATE RANGE"))
				{
					i = new Intent(ActivitySelectRange.this , ActivityDatePicker.class) ;
					i.putExtra("startDate", "") ;
					if(mSecondTv.getText().toString().length() > 2)
					{
						// The row shows month/day/year, so swapping the first two parts sends
						// day/month/year, e.g. m/d/y becomes d/m/y.
						String toSend[]  = mSecondTv.getText().toString().split("/");
						i.putExtra("endDate", toSend[1]+ "/" + toSend[0]+ "/" + toSend[2]) ;
					}
					else{i.putExtra("endDate", "" ) ;}
					i.putExtra(" ", "bancard@apia@na");
					startActivityForResult(i, APIBRequestCodes.SELECT_RANGE_START_DATE_PICKER_SCREEN) ;
				}
				else
				{
					i = new Intent(ActivitySelectRange.this , ActivityEditableAmount.class) ;
					i.putExtra("fromWhich", "amount");
					i.putExtra("minAmt", "0");
					// substring(1) drops the first character of the shown amount, the same
					// character onActivityResult skips when parsing.
					if(mSecondTv.getText().toString().length() > 2){i.putExtra("maxAmt", mSecondTv.getText().toString().substring(1));}
					else{i.putExtra("maxAmt", "0");}
					i.putExtra(" ", "bancard@apia@na");
					startActivityForResult(i, APIBRequestCodes.SELECT_RANGE_MIN_AMOUNT_EDITABLE_AMOUNT_SCREEN) ;
				}
				break ;

			// Second row mirrors the first: it passes the current start date or minimum amount and
			// leaves the other bound empty or 0.
			case APIBR.id.select_range_screen_second_rl:
				if(tempText[0].equalsIgnoreCase("DATE RANGE"))
				{
					i = new Intent(ActivitySelectRange.this , ActivityDatePicker.class) ;
					if(mFirstTv.getText().toString().length() > 2)
					{
						String toSend[]  = mFirstTv.getText().toString().split("/");
						i.putExtra("startDate",  toSend[1]+ "/" + toSend[0]+ "/" + toSend[2]) ;
					}
					else{i.putExtra("startDate", "" ) ;}

					i.putExtra("endDate", "") ;
					i.putExtra(" ", "bancard@apia@na");
					startActivityForResult(i, APIBRequestCodes.SELECT_RANGE_END_DATE_PICKER_SCREEN) ;
				}
				else
				{
					i = new Intent(ActivitySelectRange.this , ActivityEditableAmount.class) ;
					i.putExtra("fromWhich", "amount");
					if(mFirstTv.getText().toString().length() > 2){i.putExtra("minAmt", mFirstTv.getText().toString().substring(1));}
					else{i.putExtra("minAmt", "0");}
					i.putExtra("maxAmt", "0");
					i.putExtra(" ", "bancard@apia@na");
					startActivityForResult(i, APIBRequestCodes.SELECT_RANGE_MAX_AMOUNT_EDITABLE_AMOUNT_SCREEN) ;
				}
				break ;

			default:
				break ;
			}
		}
	} ;
	/**
	 * Both branches differ only in wording. One filled row gives a one-sided phrase; both filled
	 * or both empty give "first - second", so two empty rows return " - ", which initialTasks
	 * reads back as two empty rows.
	 */
	private void sendBackAmount()
	{
		if(mFromWhich.equalsIgnoreCase("amount_range"))
		{
			Intent i = new Intent();
			if((mFirstTv.getText().toString().length() > 0) && (mSecondTv.getText().toString().length() <= 0))
			{
				i.setAction("at least " + mFirstTv.getText().toString()) ;
			}
			else
				if((mSecondTv.getText().toString().length() > 0) && (mFirstTv.getText().toString().length() <= 0))
				{
					i.setAction("at most " + mSecondTv.getText().toString()) ;
				}
				else
				{
					i.setAction(mFirstTv.getText().toString() + " - " + mSecondTv.getText().toString()) ;
				}
			// The phrase travels in the intent action rather than in an extra.
			setResult(RESULT_OK, i);
			finish() ;
		}
		else
		{
			Intent i = new Intent();
			if((mFirstTv.getText().toString().length() > 0) && (mSecondTv.getText().toString().length() <= 0))
			{
				i.setAction("on or after " + mFirstTv.getText().toString()) ;
			}
			else
				if((mSecondTv.getText().toString().length() > 0) && (mFirstTv.getText().toString().length() <= 0))
				{
					i.setAction("on or before " + mSecondTv.getText().toString()) ;
				}
				else
				{
					i.setAction(mFirstTv.getText().toString() + " - " + mSecondTv.getText().toString()) ;
				}
			setResult(RESULT_OK, i);
			finish() ;
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate.
		outState.putString("mFirstTv", mFirstTv.getText().toString()) ;
		outState.putString("mSecondTv", mSecondTv.getText().toString()) ;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK)
		{
			if(requestCode == APIBRequestCodes.SELECT_RANGE_MIN_AMOUNT_EDITABLE_AMOUNT_SCREEN)
			{
				// The editor's action is parsed after its first character; a value of zero or less
				// clears the row, so a 0 bound means unset. A remainder that is not a number makes
				// parseFloat throw NumberFormatException.
				if(Float.parseFloat(data.getAction().toString().substring(1)) > 0)
				{
					mFirstTv.setText(data.getAction().toString()) ;
				}
				else{mFirstTv.setText("") ;}
			}
			else if(requestCode == APIBRequestCodes.SELECT_RANGE_MAX_AMOUNT_EDITABLE_AMOUNT_SCREEN)
			{
				if(Float.parseFloat(data.getAction().toString().substring(1)) > 0)
				{
					mSecondTv.setText(data.getAction().toString()) ;
				}
				else{mSecondTv.setText("") ;}
			}
			else if(requestCode == APIBRequestCodes.SELECT_RANGE_START_DATE_PICKER_SCREEN)
			{
				// Stored as month/day/year from the picker's extras; the row handlers reorder it
				// to day/month/year when opening the picker again.
				mFirstTv.setText(data.getStringExtra("month") + "/" + data.getStringExtra("day") + "/" + data.getStringExtra("year")) ;
			}
			else if(requestCode == APIBRequestCodes.SELECT_RANGE_END_DATE_PICKER_SCREEN)
			{
				mSecondTv.setText(data.getStringExtra("month") + "/" + data.getStringExtra("day") + "/" + data.getStringExtra("year"));
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// sendBackAmount sets the result and finishes before the superclass handles the key, so
		// pressing back still returns the current selection.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			sendBackAmount();
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * onPause, onResume and onDestroy only call through to Activity.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
}
