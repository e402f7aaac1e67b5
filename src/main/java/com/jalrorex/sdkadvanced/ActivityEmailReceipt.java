/*
 * Shows a receipt e-mail screen built entirely in code, sized for portrait or landscape, that
 * collects a customer name and e-mail over a sticker card showing the sale amount. onCreate opens
 * the screen only when the intent carries the expected key; initialTasks then builds the views in
 * a fixed order, because later steps read the sticker layout and the EditTexts created by earlier
 * ones. The Email Receipt button validates input, checks the network, locks orientation and runs
 * EmailReceiptRequest; its handler starts EmailUsingReceiptId when the result is "Successful". The
 * No Thanks button opens a dialog whose "No Thanks" choice sends the receipt request without an
 * e-mail and finishes with an "approvedSale" result. Open alerts are stored in preferences so they
 * are shown again after the activity is recreated.
 */
package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class ActivityEmailReceipt extends Activity {
	private RelativeLayout mParentLayoutRl = null;
	private SharedViewsUtils mViewsUtilInstance = null;
	private CustomizeSDKAdvanced mCustomizeInstance = null;
	private APIBSharedPreferences mPreferenceInstance = null;
	private SharedAppUtils mAppUtilsInstance = null;
	/**
	 * mDataSavedPosition comes from the "savedposition" extra and is passed to both request tasks;
	 * mWhichMode is set in initialTasks and decides every portrait or landscape layout choice.
	 */
	private int mDataSavedPosition = 0, mWhichMode;
	/**
	 * Both fields stay null until addViewsToStickerLayout runs, so anything that reads them must
	 * run after initialTasks.
	 */
	private EditText mNameEt = null, mEmailEt = null;
	/**
	 * Card holding the amount, labels, dividers, input fields and contact picker icon.
	 */
	private RelativeLayout mStickerRl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mWhichMode = Configuration.ORIENTATION_UNDEFINED;
		// The extra under the key " " must equal a fixed value, ignoring case; otherwise the
		// activity finishes without building any views.
		if (getIntent().getStringExtra(" ") != null) {
			if (getIntent().getStringExtra(" ").equalsIgnoreCase(
					"bancard@apia@na")) {
				initialTasks(savedInstanceState);
				// Only on a fresh start is the name prefilled; on recreation initialTasks has
				// already restored the typed text, which this would overwrite.
				if (savedInstanceState == null)
					mNameEt.setText(mCustomizeInstance.getCustomerName());
				// showAlertDialog sets this flag and stores the message, and OK clears it, so a
				// dialog still open when the activity was destroyed comes back with the same text.
				if (mPreferenceInstance.getPreference("receiptScreenAlerts",
						"false").equalsIgnoreCase("true"))
					showAlertDialog(mPreferenceInstance.getPreference(
							"receiptScreenAlertsText", ""));
			} else
				finish();
		} else
			finish();
	}

	// Initial Tasks
	private void initialTasks(Bundle savedInstanceState) {
		// The singletons must exist before the orientation check below reads the configured
		// orientation.
		initializeInstances();
		// PORTRAIT means portrait, LANDSCAPE and USER landscape; any other value leaves the
		// orientation free.
		if (mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER
				|| mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Reads the actual current configuration, so any value other than portrait, including
		// undefined, is treated as landscape.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mWhichMode = Configuration.ORIENTATION_PORTRAIT;
			APIBLogs.i("ActivityEmailReceipt", "whichMode = " + mWhichMode);
		} else {
			mWhichMode = Configuration.ORIENTATION_LANDSCAPE;
			APIBLogs.i("ActivityEmailReceipt", "whichMode = " + mWhichMode);
		}
		// The order matters: the sticker is created here, placed by addViewsToParentLayout and
		// filled by addViewsToStickerLayout, which also creates the EditTexts restored below.
		initializeVariables();
		addViewsToParentLayout();
		setIdsForViews();
		addViewsToStickerLayout();
		// Restores the text saved in onSaveInstanceState, which only works once the EditTexts
		// exist.
		if (savedInstanceState != null) {
			mNameEt.setText(savedInstanceState.getString("mNameEt"));
			mEmailEt.setText(savedInstanceState.getString("mEmailEt"));
		}
		setContentView(mParentLayoutRl);
	}

	// Initializing Classes
	private void initializeInstances() {
		mViewsUtilInstance = SharedViewsUtils.getInstance(this);
		mCustomizeInstance = CustomizeSDKAdvanced.getInstance(this);
		mPreferenceInstance = APIBSharedPreferences.getInstance(this);
		mAppUtilsInstance = SharedAppUtils.getInstance();
	}

	// Initializing Variables
	private void initializeVariables() {
		mParentLayoutRl = new RelativeLayout(this);
		// Portrait gives a full-width sticker 309 high; landscape gives one 320 wide and full
		// height, leaving room for the buttons to its right.
		if (mWhichMode == Configuration.ORIENTATION_PORTRAIT)
			mStickerRl = mViewsUtilInstance.getStickerLayout(
					LayoutParams.MATCH_PARENT, 309);
		else
			mStickerRl = mViewsUtilInstance.getStickerLayout(320,
					LayoutParams.MATCH_PARENT);
		// parseInt throws NumberFormatException when the extra is missing or not a decimal number,
		// so callers must always supply it.
		mDataSavedPosition = Integer.parseInt(getIntent().getStringExtra(
				"savedposition"));
	}

	// Setting ID for Views
	private void setIdsForViews() {
		mParentLayoutRl.setId(APIBR.id.parent_layout_rl);
	}

	// Adding Views To Main Parent Layout
	private void addViewsToParentLayout() {
		RelativeLayout.LayoutParams mLayoutParams = null;
		mLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mParentLayoutRl.setLayoutParams(mLayoutParams);
		// The portrait drawable being non-null decides for both orientations; when the color flag
		// is off and that drawable is null, the background color is used anyway.
		if (!mCustomizeInstance.getBackgroundColorEnabled()
				&& mCustomizeInstance.getPortraitBackgroundDrawable() != null) {
			if (mWhichMode == Configuration.ORIENTATION_PORTRAIT)
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance
						.getPortraitBackgroundDrawable());
			else
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance
						.getLandscapeBackgroundDrawable());
		} else if (mCustomizeInstance.getBackgroundColorEnabled())
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance
					.getBackgroundColor());
		else
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance
					.getBackgroundColor());
		// Children are added in order of drawing, so the title bar added last is drawn on top of
		// the sticker and buttons.
		mParentLayoutRl.addView(mStickerRl);
		setButtons();
		mParentLayoutRl.addView(mViewsUtilInstance.getTitleBar(mWhichMode));
	}

	// Setting Buttons
	private void setButtons() {
		RelativeLayout.LayoutParams mLayoutParams = null;
		// Portrait puts No Thanks at the bottom center; the Email Receipt button is then stacked
		// directly above it.
		if (mWhichMode == Configuration.ORIENTATION_PORTRAIT) {
			mLayoutParams = new RelativeLayout.LayoutParams(318, 62);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
					RelativeLayout.TRUE);
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
					RelativeLayout.TRUE);
		} else {
			// Landscape places the button against the right edge, right of the sticker, 3 px from
			// the edge.
			mLayoutParams = new RelativeLayout.LayoutParams(318, 62);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
					RelativeLayout.TRUE);
			mLayoutParams.addRule(RelativeLayout.RIGHT_OF, mStickerRl.getId());
			mLayoutParams.rightMargin = 3;
			int mResolution[] = mAppUtilsInstance
					.getScreenResolution(ActivityEmailReceipt.this);
			// The vertical offset is half the second value returned by getScreenResolution; for a
			// value of 480 the top margin is 240.
			mLayoutParams.topMargin = mResolution[1] / 2;
		}
		final ImageView mNoThanks = new ImageView(this);
		mNoThanks.setId(APIBR.id.email_receipt_screen_no_thanks_iv);
		// The drawable follows the current configuration, which matches mWhichMode because
		// mWhichMode was derived from it.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mNoThanks.setMaxWidth(318);
			mNoThanks.setMaxHeight(62);
			mNoThanks.setBackgroundDrawable(mCustomizeInstance
					.getNoThanksPortraitDrawable());
		} else
			mNoThanks.setBackgroundDrawable(mCustomizeInstance
					.getNoThanksLandscapeDrawable());
		// One shared listener handles all clickable views by switching on their ids, so each id
		// must be set before it is clicked.
		mNoThanks.setOnClickListener(clickListener);
		mNoThanks.setLayoutParams(mLayoutParams);
		mParentLayoutRl.addView(mNoThanks);

		if (mWhichMode == Configuration.ORIENTATION_PORTRAIT) {
			mLayoutParams = new RelativeLayout.LayoutParams(318, 62);
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
					RelativeLayout.TRUE);
			// ABOVE needs the No Thanks id, set before this rule.
			mLayoutParams.addRule(RelativeLayout.ABOVE, mNoThanks.getId());
		} else {
			mLayoutParams = new RelativeLayout.LayoutParams(318, 62);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
					RelativeLayout.TRUE);
			mLayoutParams.addRule(RelativeLayout.RIGHT_OF, mStickerRl.getId());
			mLayoutParams.rightMargin = 3;
			int mResolution[] = mAppUtilsInstance
					.getScreenResolution(ActivityEmailReceipt.this);
			// The Email Receipt button sits 59 px higher than No Thanks; for a value of 480 its
			// top margin is 240 - 59 = 181.
			mLayoutParams.topMargin = (mResolution[1] / 2) - 59;
		}
		final ImageView mEmailReceipt = new ImageView(this);
		mEmailReceipt.setId(APIBR.id.email_receipt_screen_email_receipt_iv);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mEmailReceipt.setMaxWidth(318);
			mEmailReceipt.setMaxHeight(62);
			mEmailReceipt.setBackgroundDrawable(mCustomizeInstance
					.getEmailReceiptPortraitDrawable());
		} else
			mEmailReceipt.setBackgroundDrawable(mCustomizeInstance
					.getEmailReceiptLandscapeDrawable());
		mEmailReceipt.setOnClickListener(clickListener);
		mEmailReceipt.setLayoutParams(mLayoutParams);
		mParentLayoutRl.addView(mEmailReceipt);
	}

	// Adding Views to Sticker Layout
	private void addViewsToStickerLayout() {
		// Fourteen top margins, one per child added below in the same order; landscape moves each
		// up by 70, so 100 becomes 30 and 223 becomes 153.
		int mTopMarginParams[] = { 100, 100, 105, 124, 154, 159, 187, 192,
				221, 226, 255, 186, 220, 223 };
		if (mWhichMode != Configuration.ORIENTATION_PORTRAIT) {
			for (int h = 0; h < mTopMarginParams.length; h++) {
				mTopMarginParams[h] -= 70;
			}
		}
		RelativeLayout.LayoutParams rllp = null;
		// A 150 x 2 divider on the right above the amount, drawn in translucent grey.
		rllp = new RelativeLayout.LayoutParams(150, 2);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rllp.setMargins(0, mTopMarginParams[0], 12, 0);
		View tempView = new View(this);
		tempView.setBackgroundColor(0x44999999);
		tempView.setLayoutParams(rllp);
		mStickerRl.addView(tempView);

		rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rllp.setMargins(0, mTopMarginParams[1], 12, 0);
		TextView priceTv = new TextView(this);
		// An amount passed as "editedAmountForAuth" takes precedence over the stored
		// "priceAmount", which falls back to "0.00".
		if (getIntent().getStringExtra("editedAmountForAuth") != null)
			priceTv.setText(getIntent().getStringExtra("editedAmountForAuth"));
		else
			priceTv.setText(mPreferenceInstance.getPreference("priceAmount",
					"0.00"));
		priceTv.setTextColor(Color.BLACK);
		priceTv.setTextSize(38);
		priceTv.setTypeface(Typeface.DEFAULT_BOLD);
		priceTv.setLayoutParams(rllp);
		mStickerRl.addView(priceTv);

		rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rllp.setMargins(12, mTopMarginParams[2], 0, 0);
		TextView totalAmountLabelTv = new TextView(this);
		totalAmountLabelTv.setText("TOTAL\nAMOUNT");
		totalAmountLabelTv.setTextColor(0xff808384);
		totalAmountLabelTv.setTextSize(10);
		totalAmountLabelTv.setTypeface(Typeface.DEFAULT_BOLD);
		totalAmountLabelTv.setLayoutParams(rllp);
		mStickerRl.addView(totalAmountLabelTv);

		rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rllp.setMargins(12, mTopMarginParams[3], 0, 0);
		TextView dollarSignTv = new TextView(this);
		dollarSignTv.setText("$");
		dollarSignTv.setTextColor(0xff808384);
		dollarSignTv.setTextSize(20);
		dollarSignTv.setTypeface(Typeface.DEFAULT_BOLD);
		dollarSignTv.setLayoutParams(rllp);
		mStickerRl.addView(dollarSignTv);

		rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
		rllp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		rllp.setMargins(12, mTopMarginParams[4], 12, 0);
		View tempView1 = new View(this);
		tempView1.setBackgroundColor(0x44999999);
		tempView1.setLayoutParams(rllp);
		mStickerRl.addView(tempView1);

		rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rllp.setMargins(0, mTopMarginParams[5], 0, 0);
		rllp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		TextView clientProfileTv = new TextView(this);
		clientProfileTv.setText("CLIENT PROFILE");
		clientProfileTv.setTextColor(0xff808384);
		clientProfileTv.setTextSize(16);
		clientProfileTv.setTypeface(Typeface.DEFAULT_BOLD);
		clientProfileTv.setLayoutParams(rllp);
		mStickerRl.addView(clientProfileTv);

		rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
		rllp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		rllp.setMargins(12, mTopMarginParams[6], 12, 0);
		View tempView2 = new View(this);
		tempView2.setBackgroundColor(0x44999999);
		tempView2.setLayoutParams(rllp);
		mStickerRl.addView(tempView2);

		rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rllp.setMargins(12, mTopMarginParams[7], 0, 0);
		TextView customerNameLabelTv = new TextView(this);
		customerNameLabelTv.setText("CUSTOMER \nNAME");
		customerNameLabelTv.setTextColor(0xff808384);
		customerNameLabelTv.setTextSize(11);
		customerNameLabelTv.setTypeface(Typeface.DEFAULT_BOLD);
		customerNameLabelTv.setLayoutParams(rllp);
		mStickerRl.addView(customerNameLabelTv);

		rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		rllp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		rllp.setMargins(12, mTopMarginParams[8], 12, 0);
		View tempView3 = new View(this);
		tempView3.setBackgroundColor(0x44999999);
		tempView3.setLayoutParams(rllp);
		mStickerRl.addView(tempView3);

		rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rllp.setMargins(12, mTopMarginParams[9], 0, 0);
		TextView customerEmailLabelTv = new TextView(this);
		customerEmailLabelTv.setText("CUSTOMER \nE-MAIL");
		customerEmailLabelTv.setTextColor(0xff808384);
		customerEmailLabelTv.setTextSize(11);
		customerEmailLabelTv.setTypeface(Typeface.DEFAULT_BOLD);
		customerEmailLabelTv.setLayoutParams(rllp);
		mStickerRl.addView(customerEmailLabelTv);

		rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		rllp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		rllp.setMargins(12, mTopMarginParams[10], 12, 0);
		View tempView4 = new View(this);
		tempView4.setBackgroundColor(0x44999999);
		tempView4.setLayoutParams(rllp);
		mStickerRl.addView(tempView4);

		// The input fields start 80 px from the left, to the right of the two-line labels placed
		// at 12 px.
		rllp = new RelativeLayout.LayoutParams(180,
				LayoutParams.WRAP_CONTENT);
		rllp.setMargins(80, mTopMarginParams[11], 0, 0);
		mNameEt = new EditText(this);
		mNameEt.setBackgroundDrawable(null);
		mNameEt.setHint("Customer name");
		mNameEt.setId(APIBR.id.email_screen_name_et);
		mNameEt.setHintTextColor(0xff808384);
		// The name field starts in the active color and the e-mail field in the inactive one,
		// marking name as the first field to fill.
		mNameEt.setTextColor(mCustomizeInstance.getActiveTextColor());
		mNameEt.setTextSize(18);
		mNameEt.setMaxLines(1);
		mNameEt.setSingleLine();
		mNameEt.setTypeface(Typeface.DEFAULT);
		mNameEt.setOnTouchListener(touchListener);
		mNameEt.setOnFocusChangeListener(focusChangeListener);
		mNameEt.setLayoutParams(rllp);
		mStickerRl.addView(mNameEt);

		rllp = new RelativeLayout.LayoutParams(180,
				LayoutParams.WRAP_CONTENT);
		rllp.setMargins(80, mTopMarginParams[12], 0, 0);
		mEmailEt = new EditText(this);
		mEmailEt.setBackgroundDrawable(null);
		mEmailEt.setHint("Customer e-mail");
		mEmailEt.setId(APIBR.id.email_screen_email_et);
		mEmailEt.setHintTextColor(0xff808384);
		mEmailEt.setTextColor(mCustomizeInstance.getInactiveTextColor());
		mEmailEt.setTextSize(18);
		mEmailEt.setMaxLines(1);
		mEmailEt.setSingleLine();
		mEmailEt.setTypeface(Typeface.DEFAULT);
		mEmailEt.setOnTouchListener(touchListener);
		mEmailEt.setOnFocusChangeListener(focusChangeListener);
		mEmailEt.setLayoutParams(rllp);
		mStickerRl.addView(mEmailEt);

		// Tapping this plus icon opens the contact picker; the chosen contact's e-mail fills
		// mEmailEt in onActivityResult.
		rllp = new RelativeLayout.LayoutParams(33, 32);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rllp.setMargins(0, mTopMarginParams[13], 15, 0);
		ImageView mEmailIv = new ImageView(this);
		mEmailIv.setBackgroundDrawable(mAppUtilsInstance.getDrawable(
				ActivityEmailReceipt.this, "plus.png"));
		mEmailIv.setId(APIBR.id.email_receipt_screen_add_email_iv);
		mEmailIv.setOnClickListener(clickListener);
		mEmailIv.setLayoutParams(rllp);
		mStickerRl.addView(mEmailIv);
	}

	/**
	 * On gaining focus the focused field turns active and the other inactive; on losing focus the
	 * colors swap the other way, so one field is always highlighted.
	 */
	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				if (v.getId() == mNameEt.getId()) {
					mNameEt.setTextColor(mCustomizeInstance
							.getActiveTextColor());
					mEmailEt.setTextColor(mCustomizeInstance
							.getInactiveTextColor());
				} else if (v.getId() == mEmailEt.getId()) {
					mNameEt.setTextColor(mCustomizeInstance
							.getInactiveTextColor());
					mEmailEt.setTextColor(mCustomizeInstance
							.getActiveTextColor());
				}
			} else {
				if (v.getId() == mNameEt.getId()) {
					mNameEt.setTextColor(mCustomizeInstance
							.getInactiveTextColor());
					mEmailEt.setTextColor(mCustomizeInstance
							.getActiveTextColor());
				} else if (v.getId() == mEmailEt.getId()) {
					mNameEt.setTextColor(mCustomizeInstance
							.getActiveTextColor());
					mEmailEt.setTextColor(mCustomizeInstance
							.getInactiveTextColor());
				}
			}
		}
	};

	/**
	 * Sets the same colors as gaining focus, so a touch recolors the fields at once rather than
	 * waiting for the focus change.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			// Switching on these ids requires APIBR.id values to be compile-time constants.
			case APIBR.id.email_screen_name_et:
				mNameEt.setTextColor(mCustomizeInstance.getActiveTextColor());
				mEmailEt.setTextColor(mCustomizeInstance
						.getInactiveTextColor());
				break;

			case APIBR.id.email_screen_email_et:
				mNameEt.setTextColor(mCustomizeInstance.getInactiveTextColor());
				mEmailEt.setTextColor(mCustomizeInstance.getActiveTextColor());
				break;
			}
			// Returning false lets the EditText still handle the touch, so it gains focus and
			// shows the cursor.
			return false;
		}
	};

	/**
	 * Shared with mResponseHandler, which dismisses it when the request reports back.
	 */
	private ProgressDialog mProgress = null;
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case APIBR.id.email_receipt_screen_add_email_iv:
				Intent i = new Intent();
				i.setAction(Intent.ACTION_PICK);
				i.setData(ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(i, APIBRequestCodes.CONTACTS_CONTRACT_EMAIL_SCREEN);
				break;

			case APIBR.id.email_receipt_screen_email_receipt_iv:
				if (mNameEt.getText().toString().trim().length() <= 0)
					showAlertDialog("Please enter a name");
				else if (mEmailEt.getText().toString().length() <= 5
						|| !mEmailEt.getText().toString().contains("@")
						|| !mEmailEt.getText().toString().contains(".")
						|| mEmailEt.getText().toString().trim().contains(" "))
					showAlertDialog("Please enter a valid e-mail address.");
				else {
					// The request is skipped entirely offline, so no dialog or orientation lock is
					// left behind.
					if (mAppUtilsInstance
							.checkNetworkStatus(ActivityEmailReceipt.this)) {
						mProgress = ProgressDialog.show(
								ActivityEmailReceipt.this,
								mCustomizeInstance.getApplicationName(),
								"Please wait...", true);
						mProgress.setCancelable(false);
						mProgress.show();
						// Locks the current orientation so a rotation does not recreate the
						// activity while the progress dialog is showing.
						screenOrientationChange(1);
						// The "forReceiptRequest" extra must hold at least seven entries; entries
						// 1 to 6 are passed on and entry 0 is not read here.
						ArrayList<String> temp = getIntent()
								.getStringArrayListExtra("forReceiptRequest");
						EmailReceiptRequest task = new EmailReceiptRequest(
								ActivityEmailReceipt.this, mDataSavedPosition,
								temp.get(1), temp.get(2), temp.get(3),
								temp.get(4), temp.get(5), temp.get(6), mNameEt
										.getText().toString().trim());
						// The handler links the task's result back to this screen, where a
						// "Successful" result starts the e-mail send.
						task.setHandler(mResponseHandler);
						task.execute();
					} else
						showAlertDialog("No network available.");
				}
				break;

			// No Thanks does not skip directly; it shows the recommendation dialog, whose "No
			// Thanks" button does the actual skip.
			case APIBR.id.email_receipt_screen_no_thanks_iv:
				showAlertDialog("We recommend you enter an e-mail address in case of refunds or voids.");
				break;
			}
		}
	};

	// Changing Screen Orientation
	private void screenOrientationChange(int which) {
		// which 1 locks the current orientation unless a fixed one (PORTRAIT, USER or LANDSCAPE)
		// is configured; which 2 restores the configured one, or USER when none is.
		if (which == 1) {
			// A configured portrait, user or landscape orientation is already enforced, so nothing
			// is changed.
			if (mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					|| mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER
					|| mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

			} else {
				// Any other setting is locked to whatever orientation the device shows right now.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					ActivityEmailReceipt.this
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else
					ActivityEmailReceipt.this
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else if (which == 2) {
			// Mirrors initialTasks, except that with no fixed orientation configured it returns
			// control to the user setting.
			if (mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				ActivityEmailReceipt.this
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else if (mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER
					|| mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				ActivityEmailReceipt.this
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				ActivityEmailReceipt.this
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
	}

	// Receives the result of the receipt request and sends the e-mail on success
	private final Handler mResponseHandler = new Handler() {
		public void handleMessage(Message msg) {
			final String mResult = (String) msg.obj;
			// Dismissed before the result is checked, so the dialog closes whatever the outcome.
			if (mProgress != null)
				mProgress.dismiss();
			switch (msg.what) {
			case 1:
				// Only a what of 1 is handled; a "Successful" result keeps the orientation locked
				// and sends the receipt to the entered address, with 1 as the last argument.
				if (mResult.equalsIgnoreCase("Successful")) {
					screenOrientationChange(1);
					new EmailUsingReceiptId(ActivityEmailReceipt.this,
							mDataSavedPosition, mNameEt.getText().toString()
									.trim(), mEmailEt.getText().toString()
									.trim(), 1).execute();
				} else if (mResult.equalsIgnoreCase("Failed")) {
					// The message shown for a "Failed" result is the same no-network text used
					// before the request.
					showAlertDialog("No Network Available.");
					APIBLogs.i("ActivityEmailReceipt",
							"receipt request failed");
				}
				break;
			}
		}
	};

	// Showing the Alert
	public void showAlertDialog(final String mAlertDialogMessage) {
		// The OK button restores orientation and clears the stored alert flag; the optional No
		// Thanks button ends the screen.
		AlertDialog.Builder al = new AlertDialog.Builder(this);
		al.setIcon(mAppUtilsInstance.getDrawable(ActivityEmailReceipt.this,
				"ps_icon.png"));
		al.setTitle(mCustomizeInstance.getApplicationName());
		al.setMessage(mAlertDialogMessage);
		al.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				screenOrientationChange(2);
				mPreferenceInstance.savePreference("receiptScreenAlerts",
						"false");
			}
		});
		// The second button is added only for the recommendation message from the No Thanks click.
		if (mAlertDialogMessage.contains("We recommend you enter")) {
			al.setPositiveButton("No Thanks",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Sends the receipt request without a handler, so its result is not
							// shown here, then finishes with RESULT_OK and action "approvedSale".
							if (mAlertDialogMessage
									.contains("We recommend you enter")) {
								screenOrientationChange(1);
								ArrayList<String> temp = getIntent()
										.getStringArrayListExtra(
												"forReceiptRequest");
								new EmailReceiptRequest(
										ActivityEmailReceipt.this,
										mDataSavedPosition, temp.get(1), temp
												.get(2), temp.get(3),
										temp.get(4), temp.get(5), temp.get(6),
										mNameEt.getText().toString().trim())
										.execute();
								Intent i = new Intent();
								i.setAction("approvedSale");
								setResult(RESULT_OK, i);
								finish();
							}
							mPreferenceInstance.savePreference(
									"receiptScreenAlerts", "false");
						}
					});
		}
		// Not cancelable, so the user must press a button, which is where the stored alert flag
		// gets cleared.
		al.setCancelable(false);
		al.create();
		al.show();
		// Stored after show so a recreated activity repeats this dialog through the check in
		// onCreate.
		mPreferenceInstance
				.savePreference("receiptScreenAlerts", "true");
		mPreferenceInstance.savePreference("receiptScreenAlertsText",
				mAlertDialogMessage);
	}

	/**
	 * Fills mEmailEt with an e-mail of the given contact id, or clears the field when none is
	 * found.
	 */
	private void getEmailAddress(String value) {
		String email = null;
		Cursor emailCur = getContentResolver().query(
				ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
				new String[] { value }, null);
		// Each row overwrites the previous one, so the last e-mail row returned for the contact
		// wins.
		while (emailCur.moveToNext()) {
			email = emailCur
					.getString(emailCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
		}
		emailCur.close();
		if (email != null) {
			// A value without "@" clears the field instead of inserting it; a valid one places the
			// cursor at its end.
			if (email.contains("@")) {
				mEmailEt.setText(email);
				mEmailEt.setSelection(email.length());
			} else
				mEmailEt.setText("");
		} else
			mEmailEt.setText("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick from the contact picker started by the plus icon is handled.
		if (resultCode == RESULT_OK && requestCode == APIBRequestCodes.CONTACTS_CONTRACT_EMAIL_SCREEN) {
			// The contact id is the last path segment of the returned data string; a string ending
			// in "/42" gives "42".
			String value = data.getDataString().substring(
					data.getDataString().lastIndexOf("/") + 1);
			getEmailAddress(value);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same keys that initialTasks reads back on recreation.
		outState.putString("mNameEt", mNameEt.getText().toString() + "");
		outState.putString("mEmailEt", mEmailEt.getText().toString() + "");
	}

	/**
	 * The back key is not passed to the superclass, so it does not close the screen; only the
	 * dialog buttons or a sent receipt move on.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		else
			return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		// Sets the sticker's background image every time the activity resumes, so it is present
		// whenever the screen is shown.
		mStickerRl.setBackgroundDrawable(mAppUtilsInstance.getDrawable(
				ActivityEmailReceipt.this, "sticker_manual_entry.png"));
	}

	protected void onDestroy() {
		super.onDestroy();
	}
}
