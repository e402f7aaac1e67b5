/*
 * Shows the stored details of one card transaction, runs a void or a refund of it through
 * TransactionVoidAndRefund, and then handles the customer receipt. onCreate checks a fixed intent
 * extra and builds the screen from a string list passed in the intent. It then starts the request
 * on a background thread, which stores the auth code, reference or failure text in fields and
 * posts a string code to the handler on the main thread. The handler updates DatabaseTransactions
 * and preferences and switches the middle image to approved or declined with an OK button. That
 * button either ends the activity with a result action or opens the receipt dialogs, which send
 * receipt requests and, on success, a follow-up email task. The list is read by index, entries 0
 * to 11, and entry 8 must parse as an int.
 */
package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Lives for one void or refund; its state sits in instance fields that the UI thread and the
 * request threads both read and write.
 */
public final class ActivityTransactionDetailPage extends Activity {

	/* Parent layout */
	private RelativeLayout mParentLayoutRl = null;

	/* TitleBar View */
	private View mTitleBarV = null;

	/* ViewsUtility class Instance */
	private SharedViewsUtils mViewsUtilInstance = null;

	/* CustomizeSDKAdvanced class Instance */
	private CustomizeSDKAdvanced mCustomizeInstance = null;

	/* SharedPreferences */
	private APIBSharedPreferences mPreferenceInstance = null;

	/* ApplicationUtility class Instance */
	private SharedAppUtils mAppUtilsInstance = null;

	/* Toast functionality */
	private APIBToast mToastInstance = null;

	/* ArrayList<String> contains values to show in textViews */
	ArrayList<String> al = null;

	/* inputtedName */
	private String customerName = "";

	/* inputtedEmail */
	private String customerEmail = "";

	/* All Text views */
	private TextView[] mAllTextViews = null;

	/* ImageView for holding customersignature */
	private ImageView mSignatureIv = null;

	/* view for implementing blur screen */
	private View mBlurView = null;

	/* Middle image to show Approved status */
	private RelativeLayout mMiddleImage = null;

	/* Progressbar shown on processing */
	private ProgressBar mProgressbar = null;

	/* Ok imageView shown once the result is known */
	private ImageView mOkBigIv = null;

	/* Holds failed message on VoidOrRefund action */
	private String mFailedMsg = "";

	/* auth code for void transaction */
	private String mVoidAuthCode = "";

	/* pnRef for void transaction */
	private String mVoidPNRef = "";

	/* auth code for refund transaction */
	private String mRefundAuthCode = "";

	/* pnRef for refund transaction */
	private String mRefundPNRef = "";

	/* contains dbRow value of clicked transaction */
	private String mWhichPosition = "";

	/* for orientation set */
	private int mWhichMode = Configuration.ORIENTATION_UNDEFINED;

	/**
	 * Setup runs only when the intent extra keyed by a single space matches the fixed string,
	 * ignoring case; a missing or different value finishes the activity before any view is built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which initialTasks calls, or requestWindowFeature
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (this.getIntent().getStringExtra(" ") != null) {
			if (this.getIntent().getStringExtra(" ").equalsIgnoreCase("bancard@apia@na")) {
				initialTasks();
				// Read after initialTasks because the list is loaded inside initializeVariables;
				// entry 8 is the transaction's database row key, kept as text and parsed to an int
				// for receipt requests.
				mWhichPosition = al.get(8);
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/*
	 * Called by system when the device configuration changes while your
	 * activity is running
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Other orientation values, such as undefined, keep the previous mode and layout.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mWhichMode = Configuration.ORIENTATION_PORTRAIT;
			// Moves the middle image and re-fetches the title bar for the new mode; the scroll
			// view width and background chosen in addViewsToParentLayout are not redone here.
			viewsToChangeForOrientation();
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mWhichMode = Configuration.ORIENTATION_LANDSCAPE;
			viewsToChangeForOrientation();
		}
	}

	/**
	 * Getting utility instances, building the screen and starting the void or
	 * refund request
	 */
	private void initialTasks() {
		// Instances come first because every later step reads the customize and utility
		// singletons.
		initializeInstances();
		/* setting Screen orientation of this Activity window */
		if (mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER
				|| mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			// USER and LANDSCAPE both request landscape; any other configured value leaves the
			// requested orientation unchanged.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		/* checking whether phone is in portrait or Landscape */
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mWhichMode = Configuration.ORIENTATION_PORTRAIT;
			APIBLogs.i("ActivityRecentVoidRefund", "whichMode = " + mWhichMode);
		} else {
			// Any configuration other than portrait, including undefined, is treated as landscape.
			mWhichMode = Configuration.ORIENTATION_LANDSCAPE;
			APIBLogs.i("ActivityRecentVoidRefund", "whichMode = " + mWhichMode);
		}
		// Order matters: initializeVariables loads the list and creates the text views and title
		// bar that addViewsToParentLayout inserts.
		initializeVariables();
		addViewsToParentLayout();
		// Added after the content, so the dim overlay and OK button sit above the detail list;
		// starts in the processing state with the spinner shown and OK hidden.
		setProcessingViews("processing.png", true, false);
		// Runs after the overlay is added so the title bar and middle image are re-added last and
		// draw above the dimming.
		viewsToChangeForOrientation();
		this.setContentView(mParentLayoutRl);
		// Without network no request is sent, and the message dialog's OK leads straight to the
		// receipt question.
		if (mAppUtilsInstance.checkNetworkStatus(this)) {
			// actionIv 2 means void and 3 means refund of editedAmount; any other value sends
			// nothing and the screen stays in processing.
			if (getIntent().getIntExtra("actionIv", 0) == 2)
				voidTransaction();
			else if (getIntent().getIntExtra("actionIv", 0) == 3)
				refundTransaction(getIntent().getStringExtra("editedAmount"));
		} else
			showAlertDialog("No Network Available.");
	}

	/**
	 * SharedAppUtils and APIBToast are fetched without a context, the other three with this
	 * activity.
	 */
	private void initializeInstances() {
		mViewsUtilInstance = SharedViewsUtils.getInstance(this);
		mCustomizeInstance = CustomizeSDKAdvanced.getInstance(this);
		mAppUtilsInstance = SharedAppUtils.getInstance();
		mPreferenceInstance = APIBSharedPreferences.getInstance(this);
		mToastInstance = APIBToast.getInstance();
	}

	/**
	 * Initializing all variables and instances
	 */
	private void initializeVariables() {
		mParentLayoutRl = new RelativeLayout(this);
		mMiddleImage = new RelativeLayout(this);

		/*
		 * Contains all the values to show in textviews for this particular tran
		 */
		al = this.getIntent().getStringArrayListExtra("fromMostRecent");
		ViewGroup.MarginLayoutParams mLayoutParams;
		// IDs count up from the customer-name ID, so the five value views get that ID plus 0 to 4
		// in the order name, type, amount, date, card.
		int tempId = APIBR.id.detail_screen_customer_name_tv;
		mAllTextViews = new TextView[5];
		for (int i = 0; i < 5; i++) {
			mLayoutParams = null;
			// Index 2, the amount, gets a top margin of 23 pixels against 2 for the others, and
			// its params are RelativeLayout ones.
			if (i == 2) {
				mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				mLayoutParams.setMargins(8, 23, 0, 0);
			} else {
				mLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				mLayoutParams.setMargins(8, 2, 0, 0);
			}

			mAllTextViews[i] = new TextView(this);
			mAllTextViews[i].setId(tempId);
			mAllTextViews[i].setTypeface(Typeface.DEFAULT_BOLD);
			// The amount shows the intent's editedAmount rather than list entry 2; for example
			// editedAmount 12.50 displays as two spaces then $12.50. The other views show list
			// entries 0, 1, 3 and 4.
			if (i == 2)
				mAllTextViews[i].setText("  $" + this.getIntent().getStringExtra("editedAmount"));
			else
				mAllTextViews[i].setText(al.get(i));
			mAllTextViews[i].setTextSize(17);
			mAllTextViews[i].setTextColor(Color.BLACK);
			mAllTextViews[i].setLayoutParams(mLayoutParams);
			tempId++;
		}

		/* signature imageview */
		mSignatureIv = new ImageView(this);
		mSignatureIv.setId(APIBR.id.detail_screen_signature_iv);
		/* Titlebar obtained here once by any one of the Utility Instances */
		mTitleBarV = mViewsUtilInstance.getTitleBar(mWhichMode);
	}

	/**
	 * Adding views to parent Layout
	 */
	private void addViewsToParentLayout() {
		LayoutParams mLayoutParams = null;
		mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mParentLayoutRl.setLayoutParams(mLayoutParams);
		// A background drawable is used only when color is disabled and a portrait drawable
		// exists, with the landscape drawable taken in landscape; both other branches set the
		// configured color.
		if (!mCustomizeInstance.getBackgroundColorEnabled()
				&& mCustomizeInstance.getPortraitBackgroundDrawable() != null) {
			if (mWhichMode == Configuration.ORIENTATION_PORTRAIT)
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getPortraitBackgroundDrawable());
			else
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getLandscapeBackgroundDrawable());
		} else if (mCustomizeInstance.getBackgroundColorEnabled()) {
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
		} else {
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
		}

		mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		// The detail panel is opaque white whatever background is set behind it.
		ll.setBackgroundColor(0xffffffff);
		ll.setLayoutParams(mLayoutParams);

		// Label order must match the value views built in initializeVariables, since index i pairs
		// each label with mAllTextViews[i].
		String[] strArray = { "CUSTOMER NAME", "TRANSACTION TYPE", "TOTAL AMOUNT", "DATE AND TIME", "CARD NUMBER" };
		for (int i = 0; i < 5; i++) {
			ll.addView(getTextView(strArray[i]));
			ll.addView(mAllTextViews[i]);
			// Each label and value pair is followed by a thin divider.
			ll.addView(getViewsForLines());
		}

		// In portrait the list spans the full width; in landscape it is fixed at 320 pixels wide.
		if (mWhichMode == Configuration.ORIENTATION_PORTRAIT)
			mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		else
			mLayoutParams = new LayoutParams(320, LayoutParams.WRAP_CONTENT);
		// history_sub_title_rl is not set in this class. The scroll view is placed below whichever
		// view in mParentLayoutRl carries it.
		mLayoutParams.addRule(RelativeLayout.BELOW, APIBR.id.history_sub_title_rl);
		ScrollView sl = new ScrollView(this);
		sl.setFadingEdgeLength(0);
		sl.setId(APIBR.id.detail_screen_scroll_view);
		sl.addView(ll);
		sl.setLayoutParams(mLayoutParams);
		
		RelativeLayout rl = mViewsUtilInstance.getHistorySubTitleLayout("DETAIL", 0);
		// The subtitle layout must contain the back button, or this throws. clickListener has no
		// cases, so a click on it does nothing.
		rl.findViewById(APIBR.id.history_sub_title_back_iv).setOnClickListener(clickListener);
		// Title bar, subtitle and list are added in this order, and in a RelativeLayout later
		// children draw on top.
		mParentLayoutRl.addView(mTitleBarV);
		mParentLayoutRl.addView(rl);
		mParentLayoutRl.addView(sl);
	}

	/**
	 * Builds a grey caption label for one field, 13sp, with an 8-pixel left and 5-pixel top
	 * margin.
	 */
	private TextView getTextView(String text) {
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mLayoutParams.setMargins(8, 5, 0, 0);
		TextView mTempTv = new TextView(this);
		mTempTv.setText(text);
		mTempTv.setTextSize(13);
		mTempTv.setTextColor(0xff808384);
		mTempTv.setLayoutParams(mLayoutParams);
		return mTempTv;
	}

	/**
	 * Returns a new one-pixel, full-width divider in translucent grey; each call makes a new view
	 * because a view can have only one parent.
	 */
	private View getViewsForLines() {
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		View tempView = new View(this);
		tempView.setBackgroundColor(0x44999999);
		tempView.setLayoutParams(rllp);
		return tempView;
	}

	/**
	 * Views that need to change according to orientation
	 */
	private void viewsToChangeForOrientation() {
		LayoutParams mLayoutParams = null;
		// The status image is 256 by 256 pixels: centered in portrait, and in landscape centered
		// across the top with a top margin of -2.
		mLayoutParams = new LayoutParams(256, 256);
		if (mWhichMode == Configuration.ORIENTATION_PORTRAIT)
			mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		else {
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mLayoutParams.topMargin = -2;
		}
		mMiddleImage.setLayoutParams(mLayoutParams);

		// When getTitleBar returns the view already attached, removing first moves it to the top
		// instead of adding it twice, which would throw; the same holds for mMiddleImage, so this
		// can run on every rotation.
		mTitleBarV = mViewsUtilInstance.getTitleBar(mWhichMode);
		mParentLayoutRl.removeView(mTitleBarV);
		mParentLayoutRl.removeView(mMiddleImage);
		mParentLayoutRl.addView(mTitleBarV);
		mParentLayoutRl.addView(mMiddleImage);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}
	};

	/* Setting middle Imapgeview values for all cases involved */
	private void setProcessingViews(String middleImage, boolean isProgressBarVisible, boolean setOkButtonVisibility) {
		LayoutParams mLayoutParams = null;

		// Blur, progress bar and OK button are each created on the first call only and reused, so
		// later calls change only visibility and the middle image.
		if (mBlurView == null) {
			mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			mBlurView = new View(this);
			// Translucent black over the whole screen, dimming everything behind the status image.
			mBlurView.setBackgroundColor(0x60000000);
			mBlurView.setLayoutParams(mLayoutParams);
			mParentLayoutRl.addView(mBlurView);
		}

		/* Setting ProgressBar Views Once */
		if (mProgressbar == null) {
			mLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mLayoutParams.topMargin = 28;
			// The spinner lives inside the middle image, 28 pixels below its top.
			mProgressbar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmallTitle);
			mProgressbar.setLayoutParams(mLayoutParams);
			mMiddleImage.addView(mProgressbar);
		}

		/* Setting OK imageView Once */
		if (mOkBigIv == null) {
			// The OK button is 312 by 56 pixels at the bottom center of the screen and uses the
			// customized OK drawable.
			mLayoutParams = new RelativeLayout.LayoutParams(312, 56);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mOkBigIv = new ImageView(this);
			mOkBigIv.setMaxWidth(312);
			mOkBigIv.setMaxHeight(56);
			mOkBigIv.setBackgroundDrawable(mCustomizeInstance.getOkButtonDrawable());
			mOkBigIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The tag is read through String.valueOf, so a missing tag gives the text null
					// and counts as declined; only approved leads to the receipt flow.
					if (String.valueOf(mMiddleImage.getTag()).equalsIgnoreCase("approved")) {
						Intent intent = null;
						String authCodeText = "";
						if (mCustomizeInstance.getEmailReceiptEnable()) {
							// Hides spinner and OK while the receipt question is open; the empty
							// image name shows the processing drawable but leaves the approved tag
							// in place.
							setProcessingViews("", false, false);
							showAlertDialog();
						} else {
							// A non-empty refund auth code means this screen ran a refund;
							// otherwise the void auth code is sent. No handler is set on this
							// request, so its outcome is not shown here.
							if (mRefundAuthCode.length() > 0) {
								authCodeText = mRefundAuthCode;
								// List entries 4, 10 and 11, with entry 0 as the name, feed the
								// receipt request; mWhichPosition must parse as an int or this
								// throws NumberFormatException.
								EmailReceiptRequest task = new EmailReceiptRequest(ActivityTransactionDetailPage.this,
										Integer.parseInt(mWhichPosition), al.get(4), al.get(10), al.get(11),
										authCodeText, getIntent().getStringExtra("editedAmount"), "Refund", al.get(0));
								task.execute();
							} else {
								authCodeText = mVoidAuthCode;
								EmailReceiptRequest task = new EmailReceiptRequest(ActivityTransactionDetailPage.this,
										Integer.parseInt(mWhichPosition), al.get(4), al.get(10), al.get(11),
										authCodeText, getIntent().getStringExtra("editedAmount"), "Void", al.get(0));
								task.execute();
							}
							// The caller gets RESULT_OK with action approvedVoidOrRefund; the
							// receipt task was started just before finishing.
							intent = new Intent();
							intent.setAction("approvedVoidOrRefund");
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					} else {
						// A decline also returns RESULT_OK; the outcome is carried only in the
						// action string.
						Intent i = new Intent();
						i.setAction("declined");
						setResult(Activity.RESULT_OK, i);
						finish();
					}
				}
			});
			mOkBigIv.setLayoutParams(mLayoutParams);
			mParentLayoutRl.addView(mOkBigIv);
		}
		/* setting visibilities */
		if (isProgressBarVisible)
			mProgressbar.setVisibility(View.VISIBLE);
		else
			mProgressbar.setVisibility(View.INVISIBLE);
		if (setOkButtonVisibility)
			mOkBigIv.setVisibility(View.VISIBLE);
		else
			mOkBigIv.setVisibility(View.INVISIBLE);

		/* setting middleImageResource */
		if (middleImage.equalsIgnoreCase("declined.png")) {
			// Only declined.png and approved.png set a tag; any other name shows the processing
			// drawable and keeps the earlier tag, which the OK button reads later.
			mMiddleImage.setTag("declined");
			mMiddleImage.setBackgroundDrawable(mCustomizeInstance.getDeclinedDrawable());
		} else if (middleImage.equalsIgnoreCase("approved.png")) {
			mMiddleImage.setTag("approved");
			mMiddleImage.setBackgroundDrawable(mCustomizeInstance.getApprovedDrawable());
		} else
			mMiddleImage.setBackgroundDrawable(mCustomizeInstance.getProcessingDrawable());
	}

	/**
	 * Getting the name and emailId from the user and sending receipt to this
	 * email address in background process
	 * 
	 */
	private void inputEmailDialog(String name, String email) {
		// On invalid input the dialog shows a toast and opens a fresh copy of itself with what was
		// typed, so it repeats until input passes or the user declines.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Please Enter Email Address");
		final EditText inputName = new EditText(this);
		inputName.setHint("Name");
		inputName.setText(name);
		final EditText inputEmail = new EditText(this);
		inputEmail.setHint("Email address");
		inputEmail.setText(email);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.removeView(inputName);
		ll.removeView(inputEmail);
		ll.addView(inputName);
		ll.addView(inputEmail);

		alert.setView(ll);
		// The accepting action is on the negative button labelled OK, and declining is on the
		// positive one labelled No Thanks.
		alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(inputName.getWindowToken(), 0);
				((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(inputEmail.getWindowToken(), 0);
				// The name must be non-blank after trimming.
				if (inputName.getText().toString().trim().length() == 0) {
					mToastInstance.makeText(ActivityTransactionDetailPage.this, "Enter proper name");
					inputEmailDialog(inputName.getText().toString(), inputEmail.getText().toString());
				} else if (inputEmail.getText().toString().length() > 5
						&& inputEmail.getText().toString().contains("@") && inputEmail.getText().toString().contains(".")
						&& !inputEmail.getText().toString().trim().contains(" ")) {

					customerName = inputName.getText().toString().trim();
					customerEmail = inputEmail.getText().toString().trim();
					if (mAppUtilsInstance.checkNetworkStatus(ActivityTransactionDetailPage.this)) {
						// Mode 2 sends the receipt under the typed name instead of the card's
						// stored name.
						emailRequestAndSend(2);
					} else
						showAlertDialog("No Network Available.");
				} else {
					mToastInstance.makeText(ActivityTransactionDetailPage.this, "Enter valid Email id");
					inputEmailDialog(inputName.getText().toString(), inputEmail.getText().toString());
				}
			}
		});

		alert.setPositiveButton("No Thanks", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(inputName.getWindowToken(), 0);
				((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(inputEmail.getWindowToken(), 0);
				// Declining still sends a receipt request without a handler and closes with the
				// approved result, like the No answer in showAlertDialog.
				String authCodeText = "";
				if (mRefundAuthCode.length() > 0) {
					authCodeText = mRefundAuthCode;
					EmailReceiptRequest task = new EmailReceiptRequest(ActivityTransactionDetailPage.this,
							Integer.parseInt(mWhichPosition), al.get(4), al.get(10), al.get(11), authCodeText,
							getIntent().getStringExtra("editedAmount"), "Refund", al.get(0));
					task.execute();
				} else {
					authCodeText = mVoidAuthCode;
					EmailReceiptRequest task = new EmailReceiptRequest(ActivityTransactionDetailPage.this,
							Integer.parseInt(mWhichPosition), al.get(4), al.get(10), al.get(11), authCodeText,
							getIntent().getStringExtra("editedAmount"), "Void", al.get(0));
					task.execute();
				}
				Intent i = new Intent();
				i.setAction("approvedVoidOrRefund");
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		});

		// Cancelling the dialog, for example with the back key, ends the same way as No Thanks.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(inputName.getWindowToken(), 0);
				((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(inputEmail.getWindowToken(), 0);
				String authCodeText = "";
				if (mRefundAuthCode.length() > 0) {
					authCodeText = mRefundAuthCode;
					EmailReceiptRequest task = new EmailReceiptRequest(ActivityTransactionDetailPage.this,
							Integer.parseInt(mWhichPosition), al.get(4), al.get(10), al.get(11), authCodeText,
							getIntent().getStringExtra("editedAmount"), "Refund", al.get(0));
					task.execute();
				} else {
					authCodeText = mVoidAuthCode;
					EmailReceiptRequest task = new EmailReceiptRequest(ActivityTransactionDetailPage.this,
							Integer.parseInt(mWhichPosition), al.get(4), al.get(10), al.get(11), authCodeText,
							getIntent().getStringExtra("editedAmount"), "Void", al.get(0));
					task.execute();
				}
				Intent intent = new Intent();
				intent.setAction("approvedVoidOrRefund");
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		alert.show();
	}

	/**
	 * Showing dialog and asking the user whether he needs receipt
	 */
	public void showAlertDialog() {
		// The dialog cannot be cancelled, so the user must answer Yes or No; Yes is on the
		// negative button.
		new AlertDialog.Builder(this).setIcon(mAppUtilsInstance.getDrawable(this, "ps_icon.png"))
				.setTitle(mCustomizeInstance.getApplicationName()).setMessage("Do you need a receipt for this transaction?")
				.setNegativeButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Entry 9 is taken as the card's stored email when longer than two
						// characters after trimming; otherwise the user is asked for one.
						if (al.get(9).trim().length() > 2) {
							if (mAppUtilsInstance.checkNetworkStatus(ActivityTransactionDetailPage.this)) {
								// Mode 1 uses the stored name at list entry 0.
								emailRequestAndSend(1);
							} else
								showAlertDialog("No Network Available.");
						} else {
							/*
							 * if emailid is not available for this card asking
							 * the user to enter email address
							 */
							inputEmailDialog("", "");
						}
					}
				}).setPositiveButton("No", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// No sends the receipt request without waiting for its result, then closes
						// with the approved result.
						String authCodeText = "";
						if (mRefundAuthCode.length() > 0) {
							authCodeText = mRefundAuthCode;
							EmailReceiptRequest task = new EmailReceiptRequest(ActivityTransactionDetailPage.this,
									Integer.parseInt(mWhichPosition), al.get(4), al.get(10), al.get(11), authCodeText,
									getIntent().getStringExtra("editedAmount"), "Refund", al.get(0));
							task.execute();
						} else {
							authCodeText = mVoidAuthCode;
							EmailReceiptRequest task = new EmailReceiptRequest(ActivityTransactionDetailPage.this,
									Integer.parseInt(mWhichPosition), al.get(4), al.get(10), al.get(11), authCodeText,
									getIntent().getStringExtra("editedAmount"), "Void", al.get(0));
							task.execute();
						}
						Intent i = new Intent();
						i.setAction("approvedVoidOrRefund");
						setResult(Activity.RESULT_OK, i);
						finish();
					}

				}).setCancelable(false).create().show();
	}

	/**
	 * Shows a message; its OK button leads to the receipt question
	 * 
	 * @param mAlertDialogMessage
	 */
	public void showAlertDialog(String mAlertDialogMessage) {
		// This local builder named al hides the list field of the same name inside this method.
		AlertDialog.Builder al = new AlertDialog.Builder(this);
		al.setIcon(mAppUtilsInstance.getDrawable(this, "ps_icon.png"));
		al.setTitle(mCustomizeInstance.getApplicationName());
		al.setMessage(mAlertDialogMessage);
		al.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				showAlertDialog();
			}
		});
		al.create();
		al.show();
	}

	/** Object to to display progress dialog UI */
	private ProgressDialog mProgress = null;

	/**
	 * Sending Receipt to Customers Email address
	 */
	private void emailRequestAndSend(int i) {
		// Shows a non-cancelable wait dialog that mResponseHandler dismisses when the receipt
		// request reports back.
		String authCodeText = "";
		mProgress = ProgressDialog.show(this, mCustomizeInstance.getApplicationName(), "Please wait...", true);
		mProgress.setCancelable(false);
		mProgress.show();
		// Mode 1 names the receipt after list entry 0, any other mode after customerName from the
		// email dialog; in both, a refund is assumed when mRefundAuthCode is non-empty.
		if (i == 1) {

			if (mRefundAuthCode.length() > 0) {
				authCodeText = mRefundAuthCode;
				EmailReceiptRequest task = new EmailReceiptRequest(ActivityTransactionDetailPage.this,
						Integer.parseInt(mWhichPosition), al.get(4), al.get(10), al.get(11), authCodeText,
						getIntent().getStringExtra("editedAmount"), "Refund", al.get(0));
				// Only the requests sent from this method get a handler, so only they can lead to
				// the follow-up email.
				task.setHandler(mResponseHandler);
				task.execute();
			} else {
				authCodeText = mVoidAuthCode;
				EmailReceiptRequest task = new EmailReceiptRequest(ActivityTransactionDetailPage.this,
						Integer.parseInt(mWhichPosition), al.get(4), al.get(10), al.get(11), authCodeText,
						getIntent().getStringExtra("editedAmount"), "Void", al.get(0));
				task.setHandler(mResponseHandler);
				task.execute();
			}
		} else {
			if (mRefundAuthCode.length() > 0) {
				authCodeText = mRefundAuthCode;
				EmailReceiptRequest task = new EmailReceiptRequest(ActivityTransactionDetailPage.this,
						Integer.parseInt(mWhichPosition), al.get(4), al.get(10), al.get(11), authCodeText,
						getIntent().getStringExtra("editedAmount"), "Refund", customerName);
				task.setHandler(mResponseHandler);
				task.execute();
			} else {
				authCodeText = mVoidAuthCode;
				EmailReceiptRequest task = new EmailReceiptRequest(ActivityTransactionDetailPage.this,
						Integer.parseInt(mWhichPosition), al.get(4), al.get(10), al.get(11), authCodeText,
						getIntent().getStringExtra("editedAmount"), "Void", customerName);
				task.setHandler(mResponseHandler);
				task.execute();
			}
		}
	}

	private final Handler mResponseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String result = (String) msg.obj;
			// The wait dialog is dismissed for every message before the result is examined.
			if (null != mProgress)
				mProgress.dismiss();
			// Only what 1 is handled: Successful starts the email step and Failed shows the
			// network message, whose OK returns to the receipt question; other texts do nothing
			// more.
			switch (msg.what) {
			case 1:

				if (result.equalsIgnoreCase("Successful")) {
					// A non-empty customerName means the user typed details in the email dialog;
					// otherwise the card's stored name and email at list entries 0 and 9 are used.
					if (customerName.length() > 0) {
						EmailUsingReceiptId task = new EmailUsingReceiptId(ActivityTransactionDetailPage.this,
								Integer.parseInt(mWhichPosition), customerName.trim(), customerEmail.trim(), 3);
						task.execute();
					} else {
						EmailUsingReceiptId task = new EmailUsingReceiptId(ActivityTransactionDetailPage.this,
								Integer.parseInt(mWhichPosition), al.get(0).trim(), al.get(9).trim(), 3);
						task.execute();
					}
				} else if (result.equalsIgnoreCase("Failed")) {
					showAlertDialog("No Network Available.");
					APIBLogs.i("ActivityTransactionDetailPage", "receipt request failed");
				}
				break;
			default:
				break;
			}
		}
	};

	/* ***************** VOID REFUND PART ************** */

	/**
	 * Creating a new Thread for Void Transaction
	 * */
	private void voidTransaction() {
		// The network call runs off the main thread; results return through handler because views
		// may only be changed on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ParsedExampleDataSet parsedExampleDataSet = null;
				TransactionVoidAndRefund mVoidAndRefund = null;

				/** Creation of object to call Void transaction method */
				mVoidAndRefund = new TransactionVoidAndRefund();
				try {
					parsedExampleDataSet = new ParsedExampleDataSet();
					// A null result, or a call that throws, sends REQUEST_FAILED.
					parsedExampleDataSet = mVoidAndRefund.voidTransaction(al.get(5), al.get(6), al.get(7));
				} catch (IOException e) {
					APIBLogs.e("ActivityRecentVoidRefund", "Error in -VoidTrans-" + e.toString());
					parsedExampleDataSet = null;
				}
				Message myMessage;

				if (parsedExampleDataSet != null) {
					APIBLogs.e("ActivityRecentVoidRefund", "parsedExampleDataSet.getExtractedResultArrayList().get(0).toString()--"
							+ parsedExampleDataSet.getExtractedResultArrayList().get(0).toString());
					// A first result entry of 0 counts as approved; any other value is a decline.
					if (parsedExampleDataSet.getExtractedResultArrayList().get(0).toString().equals("0")) {
						// Auth code and reference are stored before the message is sent, since the
						// handler reads these fields when it runs.
						mVoidAuthCode = parsedExampleDataSet.getExtractedAuthCodeArrayList().get(0).toString();
						mVoidPNRef = parsedExampleDataSet.getExtractedPnrRefArrayList().get(0).toString();
						myMessage = new Message();
						myMessage.obj = "RESULT_VOID";
						handler.sendMessage(myMessage);
					} else {
						// The failure text is the response message alone, or response message,
						// colon, then detail message when a detail exists; for example Declined
						// and Expired give Declined : Expired.
						if (parsedExampleDataSet.getExtractedMessageArrayList() != null) {
							if (parsedExampleDataSet.getExtractedMessageArrayList().size() != 0) {
								mFailedMsg = parsedExampleDataSet.getExtractedResMsgArrayList().get(0).toString().trim()
										+ " : "
										+ parsedExampleDataSet.getExtractedMessageArrayList().get(0).toString().trim();
							} else {
								mFailedMsg = parsedExampleDataSet.getExtractedResMsgArrayList().get(0).toString().trim();
							}
						} else {
							mFailedMsg = parsedExampleDataSet.getExtractedResMsgArrayList().get(0).toString().trim();
						}
						myMessage = new Message();
						myMessage.obj = "VOID_FAILED";
						handler.sendMessage(myMessage);
					}
				} else {
					myMessage = new Message();
					myMessage.obj = "REQUEST_FAILED";
					handler.sendMessage(myMessage);
				}
			}
		}).start();
	}

	/**
	 * Creating a new Thread for Refund Transaction
	 * 
	 * */
	private void refundTransaction(final String amount) {
		// Same flow as voidTransaction but calls returnTransaction with the amount and reports
		// RESULT_REFUND or REFUND_FAILED; the mRefundAuthCode set here later tells the receipt
		// code that a refund was made.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ParsedExampleDataSet parsedExampleDataSet = null;
				TransactionVoidAndRefund mVoidAndRefund = null;

				/** Creation of object to call Return transaction method */
				mVoidAndRefund = new TransactionVoidAndRefund();
				try {
					parsedExampleDataSet = new ParsedExampleDataSet();
					parsedExampleDataSet = mVoidAndRefund.returnTransaction(al.get(5), al.get(6), al.get(7), amount);
				} catch (IOException e) {
					APIBLogs.e("ActivityRecentVoidRefund", "Error in RefundTrans--" + e.toString());
					parsedExampleDataSet = null;
				}

				Message myMessage;

				if (parsedExampleDataSet != null) {
					APIBLogs.e("ActivityRecentVoidRefund", "parsedExampleDataSet.getExtractedResultArrayList().get(0).toString()--"
							+ parsedExampleDataSet.getExtractedResultArrayList().get(0).toString());
					// The refund amount is passed through as text; the result is read the same way
					// as for a void, with 0 meaning approved.
					if (parsedExampleDataSet.getExtractedResultArrayList().get(0).toString().equals("0")) {
						mRefundAuthCode = parsedExampleDataSet.getExtractedAuthCodeArrayList().get(0).toString();
						mRefundPNRef = parsedExampleDataSet.getExtractedPnrRefArrayList().get(0).toString();
						myMessage = new Message();
						myMessage.obj = "RESULT_REFUND";
						handler.sendMessage(myMessage);
					} else {
						if (parsedExampleDataSet.getExtractedMessageArrayList() != null) {
							if (parsedExampleDataSet.getExtractedMessageArrayList().size() != 0) {
								mFailedMsg = parsedExampleDataSet.getExtractedResMsgArrayList().get(0).toString().trim()
										+ " : "
										+ parsedExampleDataSet.getExtractedMessageArrayList().get(0).toString().trim();
							} else {
								mFailedMsg = parsedExampleDataSet.getExtractedResMsgArrayList().get(0).toString().trim();
							}
						} else {
							mFailedMsg = parsedExampleDataSet.getExtractedResMsgArrayList().get(0).toString().trim();
						}
						myMessage = new Message();
						myMessage.obj = "REFUND_FAILED";
						handler.sendMessage(myMessage);
					}
				} else {
					myMessage = new Message();
					myMessage.obj = "REQUEST_FAILED";
					handler.sendMessage(myMessage);
				}
			}
		}).start();
	}

	/** Handler for results from VoidOrRefund Transaction method */
	private Handler handler = new Handler() {
		// Created as a field initializer with no looper argument, so it binds to the looper of the
		// thread that builds the activity, the main thread, and the worker threads' messages run
		// there.
		@Override
		public void handleMessage(Message msg) {
			String message = (String) msg.obj;
			APIBLogs.i("ActivityRecentVoidRefund",
					"ActivityTransactionDetailPage ----- mFailedMsg=" + mFailedMsg + "\n" + "mVoidAuthCode=" + mVoidAuthCode
							+ "\nmVoidPNRef" + mVoidPNRef + "\nmRefundAuthCode=" + mRefundAuthCode + "\nmRefundPNRef="
							+ mRefundPNRef + "\nmessage" + message);

			/* to set the middleImageView depending on the action performed */
			if (message.equals("RESULT_VOID")) {
				// Shows approved with OK; the tag set here decides what the OK tap does.
				setProcessingViews("approved.png", false, true);
				/* db transaction type changed to "Void" */
				String newWhere = DatabaseTransactions.getInstance().changeTransactionType(ActivityTransactionDetailPage.this,
						"Void", al.get(8), null, mVoidAuthCode, mVoidPNRef, true);
				// changeTransactionType returns the row key to use from now on; storing it in
				// entry 8 and mWhichPosition makes later receipt requests use that row.
				al.set(8, newWhere);
				mWhichPosition = al.get(8);
				/* saving the void status and its pnRef */
				mPreferenceInstance.savePreference("voidOrRefund", "Void");
				// Records the kind of the last void or refund and its reference; this class writes
				// these keys but does not read them.
				mPreferenceInstance.savePreference("voidOrRefundPnr", mVoidPNRef);
			} else if (message.equals("VOID_FAILED")) {
				/* saving the failed message */
				mPreferenceInstance.savePreference("declinedReasonForRecentOrVoid", mFailedMsg);
				// The failure reason is saved before the declined state is shown.
				setProcessingViews("declined.png", false, true);
			} else if (message.equals("REFUND_FAILED")) {
				/* saving the failed message */
				mPreferenceInstance.savePreference("declinedReasonForRecentOrVoid", mFailedMsg);
				setProcessingViews("declined.png", false, true);
			} else if (message.equals("RESULT_REFUND")) {
				setProcessingViews("approved.png", false, true);
				/* db transaction type changed to "Refund" */
				if (getIntent().getStringExtra("partialRefund") != null) {
					// A partial refund copies the row, marks the copy as a Refund of editedAmount,
					// sets the original row's amount to remainingAmount, then points entry 8 and
					// mWhichPosition at the copy.
					int where = DatabaseTransactions.getInstance().duplicateATransaction(ActivityTransactionDetailPage.this, al.get(8));
					DatabaseTransactions.getInstance().changeTransactionType(ActivityTransactionDetailPage.this, "Refund",
							where + "", getIntent().getStringExtra("editedAmount"), mRefundAuthCode, mRefundPNRef, false);
					DatabaseTransactions.getInstance().changeTransactionAmount(ActivityTransactionDetailPage.this, al.get(8),
							getIntent().getStringExtra("remainingAmount"));
					al.set(8, where + "");
					mWhichPosition = al.get(8);
				} else {
					// A full refund changes the existing row's type in place with editedAmount and
					// takes the returned key.
					String newWhere = DatabaseTransactions.getInstance().changeTransactionType(ActivityTransactionDetailPage.this,
							"Refund", al.get(8), getIntent().getStringExtra("editedAmount"), mRefundAuthCode, mRefundPNRef,
							true);
					al.set(8, newWhere);
					mWhichPosition = al.get(8);
				}
				/* saving the refund status and its pnRef */
				mPreferenceInstance.savePreference("voidOrRefund", "Refund");
				mPreferenceInstance.savePreference("voidOrRefundPnr", mRefundPNRef);

			} else if (message.equals("REQUEST_FAILED")) {
				/* saving the failed message */
				mPreferenceInstance.savePreference("declinedReasonForRecentOrVoid", mFailedMsg);
				// A request with no parsed result also ends in the declined state with OK shown.
				setProcessingViews("declined.png", false, true);
			}

		}
	};

	/**
	 * When the activity which is invoked from here in incoming closes, in this
	 * lifecycle method, we will get the results sent from the incoming activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/** Showing the amount returned by the called activity */
		if (resultCode == RESULT_OK && requestCode == APIBRequestCodes.EDITABLE_AMOUNT_SCREEN) {
			// Writes the returned action string into the amount view as is, without the two-space
			// dollar prefix used in initializeVariables.
			mAllTextViews[2].setText(data.getAction());
		}
	}

	/**
	 * We are by default not allowing backkey to function
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Skipping super.onKeyDown for back means the back key does not close the activity; the OK
		// button and the receipt dialogs finish it instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * These lifecycle methods only call through to the framework; no state is saved or released.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
