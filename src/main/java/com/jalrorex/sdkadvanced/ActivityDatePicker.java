package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ActivityDatePicker class is consists of DatePicker view
 * 
 */

public final class ActivityDatePicker extends Activity {

	/* UI declaration */
	private RelativeLayout mParentLayoutRl;
	/* Instances */
	private SharedViewsUtils mViewsUtilInstance;
	private CustomizeSDKAdvanced mCustomizeInstance;
	private DatePicker mDatePicker;
	/* Variable declarations */
	private int mWhichMode;

	{
		mParentLayoutRl = null;
		mViewsUtilInstance = null;
		mCustomizeInstance = null;
		mDatePicker = null;
		mWhichMode = Configuration.ORIENTATION_UNDEFINED;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The screen is built only when the " " extra equals this value, ignoring case. Otherwise
		// the activity finishes with no content and no result.
		if (getIntent().getStringExtra(" ") != null) {

			if (getIntent().getStringExtra(" ").equalsIgnoreCase("bancard@apia@na")) {

				initializeInstances();

				// PORTRAIT locks portrait and LANDSCAPE or USER lock landscape. Any other value
				// leaves orientation to the device.
				if (mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else if (mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER
						|| mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

				// mWhichMode is 1 for portrait and 2 otherwise. It chooses both the background
				// drawable and the title bar variant.
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					mWhichMode = Configuration.ORIENTATION_PORTRAIT;
				else
					mWhichMode = Configuration.ORIENTATION_LANDSCAPE;
				/** Call add layout views */
				addViewsToParentLayout();
				setContentView(mParentLayoutRl);
			} else
				finish();
		} else
			finish();
		return;
	}

	/**
	 * To initialize all the classes instances
	 */
	private void initializeInstances() {

		mViewsUtilInstance = SharedViewsUtils.getInstance(this);
		mCustomizeInstance = CustomizeSDKAdvanced.getInstance(this);
		return;
	}

	/**
	 * To add all the views to parent layout
	 */

	private void addViewsToParentLayout() {

		RelativeLayout.LayoutParams mLayoutParams = null;
		// Parent relative layout
		mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mParentLayoutRl = new RelativeLayout(this);
		mParentLayoutRl.setLayoutParams(mLayoutParams);
		// A drawable is used only when colour is disabled and the portrait drawable exists. Only
		// the portrait drawable is null-checked, yet mode 2 uses the landscape one.
		if (!mCustomizeInstance.getBackgroundColorEnabled() && mCustomizeInstance.getPortraitBackgroundDrawable() != null) {
			if (mWhichMode == Configuration.ORIENTATION_PORTRAIT)
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getPortraitBackgroundDrawable());
			else
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getLandscapeBackgroundDrawable());
		} else if (mCustomizeInstance.getBackgroundColorEnabled())
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
		else
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
		// Date picker
		mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.BELOW, APIBR.id.history_sub_title_rl);
		mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mLayoutParams.topMargin = 50;
		mDatePicker = new DatePicker(this);
		mDatePicker.setLayoutParams(mLayoutParams);
		// Title layout

		RelativeLayout mTitleLayout = mViewsUtilInstance.getHistorySubTitleLayout("DATE PICKER", 2);
		// The back button cancels and the save button confirms.
		mTitleLayout.findViewById(APIBR.id.history_sub_title_back_iv).setOnClickListener(clickListener);
		mTitleLayout.findViewById(APIBR.id.save_button_right_side_top).setOnClickListener(clickListener);

		// Add all views to parent
		mParentLayoutRl.addView(mViewsUtilInstance.getTitleBar(mWhichMode));
		mParentLayoutRl.addView(mTitleLayout);
		mParentLayoutRl.addView(mDatePicker);
		return;
	}

	/**
	 * Click event listener to get for all clickable view.
	 */

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case APIBR.id.save_button_right_side_top:
				// Fetch current selected date from datepicker

				String mTempStartDate = getIntent().getStringExtra("startDate");
				String mTempEndDate = getIntent().getStringExtra("endDate");
				// The day and month are not zero-padded, and getMonth is zero-based. Day 5 with
				// month index 2 gives "5/3/" followed by the year.
				String currentSelectedDate = new StringBuilder(Integer.toString(mDatePicker.getDayOfMonth())).
						append("/").append(Integer.toString(mDatePicker.getMonth() + 1)).
						append("/").append(Integer.toString(mDatePicker.getYear())).toString();

				// Fetch current date

				SimpleDateFormat searchDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
				String current_date = searchDateFormat.format(new Date(System.currentTimeMillis()));
				current_date = current_date.replace("GMT", "");

				// Condition to check current selected date is after current date ?

				String temp = dateComparison(currentSelectedDate, current_date);
				// Equal dates compare as "endDateGreater", so today is accepted. An empty result
				// from a parse failure does not block here either.
				if (temp.equalsIgnoreCase("startDateGreater")) {
					showAlertDialog("Please select a date less than current date");
					return;
				}
				// Both extras must be present. An empty string means that bound is absent.
				if (mTempStartDate.length() == 0 && mTempEndDate.length() == 0)
					goBack();
				else {
					// If startDate is available
					if (mTempStartDate.length() > 0) {
						// check current selected date is startDate ?
						// Yes means set current selectedDate as result and
						// finish
						if (mTempStartDate.equalsIgnoreCase(currentSelectedDate))
							goBack();
						else {
							// Check start date is lessthan Current selected
							// date ?
							String returnFlag = dateComparison(mTempStartDate, currentSelectedDate);
							// An empty flag from a parse failure falls to the alert.
							if (returnFlag.equalsIgnoreCase("endDateGreater"))
								goBack();
							else
								showAlertDialog("Please select a date greater than start date");
						}

					} else if (mTempEndDate.length() > 0) {
						// check current selected date is endDate ?
						// Yes means set current selectedDate as result and
						// finish
						if (mTempEndDate.equalsIgnoreCase(currentSelectedDate))
							goBack();
						else {
							// Check current selected date is lessthan end
							// date ?
							String returnFlag = dateComparison(currentSelectedDate, mTempEndDate);

							if (returnFlag.equalsIgnoreCase("endDateGreater"))
								goBack();
							else
								showAlertDialog("Please select a date less than end date");
						}
					} else
						goBack();

				}
				break;

			case APIBR.id.history_sub_title_back_iv:
				finish();
				break;
			}

		}
	};

	/**
	 * Methode to show an alertdialog. this is common one for all popup's.
	 * 
	 * @param mAlertDialogMessage
	 */
	public void showAlertDialog(String mAlertDialogMessage) {

		new AlertDialog.Builder(this).setIcon(SharedAppUtils.getInstance().getDrawable(this, "ps_icon.png"))
				.setTitle(mCustomizeInstance.getApplicationName()).setMessage(mAlertDialogMessage)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					// Dismissing only closes the dialog. The picker stays open for another choice.
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();

		return;
	}

	/**
	 * to set current selected date as result and return to the parent activity.
	 */
	private void goBack() {

		Intent i = new Intent();
		// All three values are returned as strings, with the month 1-based.
		i.putExtra("year", Integer.toString(mDatePicker.getYear()));
		i.putExtra("month", Integer.toString(mDatePicker.getMonth() + 1));
		i.putExtra("day", Integer.toString(mDatePicker.getDayOfMonth()));
		setResult(RESULT_OK, i);
		finish();
		return;
	}

	/**
	 * Methode to compare two dates to restrict user if he selected invalid
	 * date's
	 * @param startDate
	 * @param endDate
	 * @return String
	 */
	private String dateComparison(String startDate, String endDate) {

		String isCheck = "";
		// This uses the default locale, unlike the Locale.US formatter used for today. Default
		// lenient parsing also accepts the single-digit day and month built above.
		SimpleDateFormat mFormat = new SimpleDateFormat("dd/MM/yyyy");

		try {
			// Format the start date and end date
			Date mStartDateTxt = mFormat.parse(startDate);
			Date mEndDateTxt = mFormat.parse(endDate);
			// Check start date is less than end date set in date picker

			if (mStartDateTxt.compareTo(mEndDateTxt) > 0)
				isCheck = "startDateGreater";
			else
				isCheck = "endDateGreater";

		} catch (ParseException e) {
			// On failure isCheck stays "", which matches neither flag at the call sites.
			e.printStackTrace();
		}

		APIBLogs.i("ActivityDatePicker", "isCheck = " + isCheck);

		// return the condition flag
		return isCheck;
	}

	/**
	 * Activity results from another view come here
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Key down event here
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Activity on pause here
	 */

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Activity on resume here
	 */

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Activity on destroy here
	 */

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
