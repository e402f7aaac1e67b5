/*
 * Shows a full-screen entry screen where the user types a value, either on a custom numeric keypad
 * or, for an authorization number, on the soft keyboard. It returns the value to the caller as the
 * action string of a RESULT_OK Intent. onCreate checks a caller extra and then runs initialTasks,
 * which builds the views in a fixed order: keypad views first, then the parent layout and entry
 * field, then the keypad rows. The "fromWhich" extra picks the mode, and that mode steers layout,
 * key handling and save validation alike. mTempAmount holds typed amount digits between key
 * presses and across recreation.
 */
package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class ActivityEditableAmount extends Activity {

	private RelativeLayout mParentLayoutRl = null;
	private RelativeLayout mParentKeyBoardRl = null;

	private SharedViewsUtils mViewsUtilInstance = null;
	private CustomizeSDKAdvanced mCustomizeInstance = null;
	private SharedAppUtils mAppUtilsInstance = null;

	/**
	 * Only one of these two is ever created: mAmountEt in "authorization_number" mode, mAmountTv
	 * otherwise. Both get the same view id, so the sub-title layout and keypad rules never need to
	 * know which one exists.
	 */
	private TextView mAmountTv = null;
	private TextView mAmountEt = null;

	/**
	 * Indexed by digit, so mKeyPadViews[7] is the "7" key; the delete key is kept apart because
	 * its clicks shorten the entry instead of adding to it.
	 */
	private View[] mKeyPadViews = null;
	private View mKeyPadDeleteView = null;

	/**
	 * Mode selector read from the "fromWhich" extra. When it is null, the screen behaves like the
	 * partial-amount branch under a "PICKER" title.
	 */
	private String mFromWhich = "";
	/**
	 * Raw typed digits with no separator, where the last two digits are cents; updateAmount
	 * formats them into the visible text.
	 */
	private String mTempAmount = "";

	/**
	 * Set once in initialTasks and read by every layout method to choose between portrait and
	 * landscape images and sizes.
	 */
	private int mWhichMode = Configuration.ORIENTATION_UNDEFINED;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Only start when launched with the expected caller key
		if (getIntent().getStringExtra(" ") != null) {
			// The extra is compared ignoring case; any other value closes the screen before any
			// view is built.
			if (!getIntent().getStringExtra(" ").equalsIgnoreCase("bancard@apia@na")) {
				finish();
				return;
			}
					
			initialTasks();

			// Restoring must come after initialTasks, because the views are created there and
			// their initial "$0.00" or passed-in text is overwritten here.
			if (savedInstanceState != null) {

				if (null != mAmountEt) {
					mAmountEt.setText(savedInstanceState.getString("mAmountEt"));
				} else if (null != mAmountTv) {
					mAmountTv.setText(savedInstanceState.getString("mAmountTv"));
					mTempAmount = savedInstanceState.getString("mTempAmount");
				}

			} 
		} else {
			finish();
			return;
		}
	}

	private void initialTasks() {
		initializeInstances();

		// Both USER and LANDSCAPE lock the screen to landscape; any other configured value leaves
		// the requested orientation unchanged.
		if (mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER || mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Any configuration that is not portrait is treated as landscape for images and key sizes.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mWhichMode = Configuration.ORIENTATION_PORTRAIT;
			APIBLogs.i("ActivityEditableAmount", "whichMode = " + mWhichMode);
		} else {
			mWhichMode = Configuration.ORIENTATION_LANDSCAPE;
			APIBLogs.i("ActivityEditableAmount", "whichMode = " + mWhichMode);
		}

		// May be null, and every later branch checks for null before comparing.
		mFromWhich = getIntent().getStringExtra("fromWhich");

		initializeVariables();
		addViewsToParentLayout();

		// The keypad is added for every mode except "authorization_number", which relies on the
		// soft keyboard of its EditText instead.
		if (null == mFromWhich) {
			mAmountTv.setText("$0.00");
			addKeyboardViews();
		} else {
			if (mFromWhich.equalsIgnoreCase("authorization_number"))
				mAmountEt.setText(getIntent().getStringExtra("data"));
			else if (mFromWhich.equalsIgnoreCase("last_4_digits"))
				mAmountTv.setText(getIntent().getStringExtra("data"));
			// Amount entry, and a partial amount under any other name, start at "$0.00".
			else
				mAmountTv.setText("$0.00");
			
			if (!mFromWhich.equalsIgnoreCase("authorization_number"))
				addKeyboardViews();

		}

		setContentView(mParentLayoutRl);
	}

	private void initializeInstances() {
		mViewsUtilInstance = SharedViewsUtils.getInstance(this);
		mCustomizeInstance = CustomizeSDKAdvanced.getInstance(this);
		mAppUtilsInstance = SharedAppUtils.getInstance();
	}

	private void initializeVariables() {
		// Digit i gets the id enter_card_screen_keypad_0_iv + i. The tag holds the digit, which is
		// appended on click.
		mKeyPadViews = new View[10];
		// These must exist before addViewsToParentLayout, which adds mParentKeyBoardRl to the
		// parent, and before addKeyboardViews places the keys.
		mKeyPadDeleteView = new View(this);
		mParentKeyBoardRl = new RelativeLayout(this);

		int temp = APIBR.id.enter_card_screen_keypad_0_iv;
		for (int i = 0; i < mKeyPadViews.length; i++) {
			mKeyPadViews[i] = new View(this);
			mKeyPadViews[i].setTag((i));
			mKeyPadViews[i].setId(temp);
			mKeyPadViews[i].setOnClickListener(keyPadClickListener);

			String tempString = "";
			String tempString1 = "";
			if (mWhichMode == Configuration.ORIENTATION_PORTRAIT) {
				tempString = "keypad_"+i+".png";
				tempString1 = "keypad_"+i+"_hover.png";
			}
			else {
				tempString = "keypad_"+i+"_ls.png";
				tempString1 = "keypad_"+i+"_ls_hover.png";
			}

			// Each key gets a pressed-state selector built from a normal image and a hover image;
			// landscape uses the "_ls" variants.
			mKeyPadViews[i].setBackgroundDrawable(mAppUtilsInstance.getSelectorDrawable(this, tempString, tempString1));
			temp += 1;
		}

		mKeyPadDeleteView.setId(APIBR.id.enter_card_screen_keypad_delete_iv);
		mKeyPadDeleteView.setOnClickListener(keyPadClickListener);
		if (mWhichMode == Configuration.ORIENTATION_PORTRAIT)
			mKeyPadDeleteView.setBackgroundDrawable(mAppUtilsInstance.getSelectorDrawable(this,"keypad_delete.png","keypad_delete_hover.png"));
		else
			mKeyPadDeleteView.setBackgroundDrawable(mAppUtilsInstance.getSelectorDrawable(this,"keypad_delete_ls.png","keypad_delete_hover_ls.png"));
	}

	private void addViewsToParentLayout() {

		RelativeLayout.LayoutParams mLayoutParams = null;

		mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		mParentLayoutRl = new RelativeLayout(this);
		mParentLayoutRl.setLayoutParams(mLayoutParams);
		// A background image is used only when color is disabled and a portrait image exists; in
		// every other case the configured color is applied.
		if (!mCustomizeInstance.getBackgroundColorEnabled()&& mCustomizeInstance.getPortraitBackgroundDrawable() != null) {
			if (mWhichMode == Configuration.ORIENTATION_PORTRAIT)
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getPortraitBackgroundDrawable());
			else
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getLandscapeBackgroundDrawable());
		} else if (mCustomizeInstance.getBackgroundColorEnabled()) 
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
		else
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());

		mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// The keypad panel is pinned to the bottom of the screen with a fixed dark gray behind the
		// keys.
		mParentKeyBoardRl.setBackgroundColor(Color.parseColor("#404040"));
		mParentKeyBoardRl.setLayoutParams(mLayoutParams);

		mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Places the entry field under the sub-title layout, which must exist among the views added
		// to mParentLayoutRl.
		mLayoutParams.addRule(RelativeLayout.BELOW, APIBR.id.history_sub_title_rl);
		if (mWhichMode == Configuration.ORIENTATION_PORTRAIT)
			mLayoutParams.topMargin = 20;
		else
			mLayoutParams.topMargin = 10;

		// The field is an editable EditText only for "authorization_number"; all other modes use a
		// TextView that only the keypad can change.
		if (null != mFromWhich) {
			if (mFromWhich.equalsIgnoreCase("authorization_number")) {
				mAmountEt = new EditText(this);
				mAmountEt.setHintTextColor(Color.GRAY);
				mAmountEt.setHint("Authorization Number");
				mAmountEt.setId(APIBR.id.editable_amount_screen_tv);
				mAmountEt.setGravity(Gravity.CENTER_VERTICAL);
				mAmountEt.setPadding(15, 0, 0, 0);
				mAmountEt.setTextColor(Color.BLACK);
				mAmountEt.setTextSize(15f);
				mAmountEt.setBackgroundDrawable(SharedAppUtils.getInstance().getDrawable(this, "edittext_bg.png"));
				mAmountEt.setLayoutParams(mLayoutParams);
				mParentLayoutRl.addView(mAmountEt);
				mAmountEt.requestFocus();
				// Keeps the soft keyboard open, because this mode has no on-screen keypad.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			} else {
				mAmountTv = new TextView(this);
				mAmountTv.setId(APIBR.id.editable_amount_screen_tv);
				mAmountTv.setGravity(Gravity.CENTER_VERTICAL);
				mAmountTv.setPadding(15, 0, 0, 0);
				mAmountTv.setTextColor(Color.BLACK);
				mAmountTv.setTextSize(15f);
				mAmountTv.setBackgroundDrawable(SharedAppUtils.getInstance().getDrawable(this, "edittext_bg.png"));
				mAmountTv.setLayoutParams(mLayoutParams);
				mParentLayoutRl.addView(mAmountTv);
			}
		} else {
			mAmountTv = new TextView(this);
			mAmountTv.setId(APIBR.id.editable_amount_screen_tv);
			mAmountTv.setGravity(Gravity.CENTER_VERTICAL);
			mAmountTv.setPadding(15, 0, 0, 0);
			mAmountTv.setTextColor(Color.BLACK);
			mAmountTv.setTextSize(15f);
			mAmountTv.setBackgroundDrawable(SharedAppUtils.getInstance().getDrawable(this, "edittext_bg.png"));
			mAmountTv.setLayoutParams(mLayoutParams);
			mParentLayoutRl.addView(mAmountTv);
		}

		RelativeLayout rl = null;

		if (null != mFromWhich) {
			if (mFromWhich.equalsIgnoreCase("amount")) {
				// The sub-title layout must contain the back and save buttons. findViewById would
				// otherwise return null here.
				rl = mViewsUtilInstance.getHistorySubTitleLayout("ENTER AMOUNT", 2);
				rl.findViewById(APIBR.id.history_sub_title_back_iv).setOnClickListener(clickListener);
				rl.findViewById(APIBR.id.save_button_right_side_top).setOnClickListener(clickListener);
			} else if (mFromWhich.equalsIgnoreCase("last_4_digits")) {
				rl = mViewsUtilInstance.getHistorySubTitleLayout("LAST 4 DIGITS", 2);
				rl.findViewById(APIBR.id.history_sub_title_back_iv).setOnClickListener(clickListener);
				rl.findViewById(APIBR.id.save_button_right_side_top).setOnClickListener(clickListener);
			} else {
				rl = mViewsUtilInstance.getHistorySubTitleLayout("PICKER", 2);
				rl.findViewById(APIBR.id.history_sub_title_back_iv).setOnClickListener(clickListener);
				rl.findViewById(APIBR.id.save_button_right_side_top).setOnClickListener(clickListener);
			}
		} else {
			rl = mViewsUtilInstance.getHistorySubTitleLayout("PICKER", 2);
			rl.findViewById(APIBR.id.history_sub_title_back_iv).setOnClickListener(clickListener);
			rl.findViewById(APIBR.id.save_button_right_side_top).setOnClickListener(clickListener);
		}

		// RelativeLayout resolves BELOW and ALIGN_PARENT_BOTTOM by id, so the entry field can be
		// added before the sub-title layout it is placed under.
		mParentLayoutRl.addView(mViewsUtilInstance.getTitleBar(mWhichMode));
		mParentLayoutRl.addView(rl);
		mParentLayoutRl.addView(mParentKeyBoardRl);
	}

	// Each entry is { leftOf, rightOf, below, above }; 0 means no anchor
	private void addKeyboardViews() {
		// An all-zero array puts key 1 at the top-left corner of the keypad panel.
		setKeypad(new int[4], mKeyPadViews[1]);
		setKeypad(new int[] { 0, mKeyPadViews[1].getId(), 0, 0 }, mKeyPadViews[2]);
		setKeypad(new int[] { 0, mKeyPadViews[2].getId(), 0, 0 }, mKeyPadViews[3]);

		setKeypad(new int[] { 0, 0, mKeyPadViews[1].getId(), 0 }, mKeyPadViews[4]);
		setKeypad(new int[] { 0, mKeyPadViews[4].getId(), mKeyPadViews[1].getId(), 0 }, mKeyPadViews[5]);
		setKeypad(new int[] { 0, mKeyPadViews[5].getId(), mKeyPadViews[1].getId(), 0 }, mKeyPadViews[6]);

		setKeypad(new int[] { 0, 0, mKeyPadViews[4].getId(), 0 }, mKeyPadViews[7]);
		setKeypad(new int[] { 0, mKeyPadViews[7].getId(), mKeyPadViews[4].getId(), 0 }, mKeyPadViews[8]);
		setKeypad(new int[] { 0, mKeyPadViews[8].getId(), mKeyPadViews[4].getId(), 0 }, mKeyPadViews[9]);

		// Key 0 sits right of and below key 7, which places it under 8; delete then sits under 9.
		// The first column of the bottom row stays empty.
		setKeypad(new int[] { 0, mKeyPadViews[7].getId(), mKeyPadViews[7].getId(), 0 }, mKeyPadViews[0]);
		setKeypad(new int[] { 0, mKeyPadViews[0].getId(), mKeyPadViews[7].getId(), 0 }, mKeyPadDeleteView);
	}

	/**
	 * Sizes are in pixels. Landscape keys are wider when the first value from getScreenResolution
	 * exceeds 320 (177 instead of 160), and portrait keys are 105 by 59.
	 */
	private void setKeypad(int[] relativeTo, View v) {
		RelativeLayout.LayoutParams rllp = null;

		if (mWhichMode == Configuration.ORIENTATION_PORTRAIT)
			rllp = new RelativeLayout.LayoutParams(105, 59);
		else {
			if (mAppUtilsInstance.getScreenResolution(this)[0] > 320)
				rllp = new RelativeLayout.LayoutParams(177, 30);
			else
				rllp = new RelativeLayout.LayoutParams(160, 30);
		}
		rllp.setMargins(1, 1, 1, 1);
		rllp.addRule(RelativeLayout.LEFT_OF, relativeTo[0]);
		rllp.addRule(RelativeLayout.RIGHT_OF, relativeTo[1]);
		rllp.addRule(RelativeLayout.BELOW, relativeTo[2]);
		rllp.addRule(RelativeLayout.ABOVE, relativeTo[3]);
		v.setLayoutParams(rllp);

		mParentKeyBoardRl.addView(v);
	}

	// Click Listener
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Both ids come from the sub-title layout built in addViewsToParentLayout; clicks from
			// any other view fall through without effect.
			switch (v.getId()) {
			// Back closes the screen without setting a result. Save validates the entry and
			// returns it.
			case APIBR.id.history_sub_title_back_iv: {
				// No result is set, so the caller gets the Activity default of RESULT_CANCELED.
				finish();
			}
				break;
			case APIBR.id.save_button_right_side_top: {

				if (null != mFromWhich) {
					if (mFromWhich.equalsIgnoreCase("amount"))
						checkForMinAndMaxAmount();
					else if (mFromWhich.equalsIgnoreCase("authorization_number")) {
						Intent intent = new Intent();
						// The typed text travels as the Intent action, not as an extra, so the
						// caller has to read it with getAction.
						intent.setAction(mAmountEt.getText().toString());
						setResult(RESULT_OK, intent);
						finish();
					} else if (mFromWhich.equalsIgnoreCase("last_4_digits")) {
						// The keypad does not cap length, so this check accepts either an empty
						// entry (clearing the value) or exactly four digits, and alerts on
						// anything else.
						if (mAmountTv.getText().toString().length() == 0)
							callBackWithAmountText();
						else if (mAmountTv.getText().toString().length() >= 4 && mAmountTv.getText().toString().length() <= 4)
							callBackWithAmountText();
						else
							showAlertDialog("Please enter valid 4 digits");
					} else {
						// The "amount" extra must be present with a one-character prefix, which
						// substring(1) drops. For example, with "$25.00" and an entry of "$30.00",
						// 30.0 > 25.0 shows the alert; "$0.00" hits the <= 0 alert; "$12.50" is
						// returned.
						float actual = Float.parseFloat(getIntent().getStringExtra("amount").substring(1));
						if (Float.parseFloat(mAmountTv.getText().toString().substring(1)) > actual)
							showAlertDialog("Cannot be greater than actual amount - " + getIntent().getStringExtra("amount"));
						else if (Float.parseFloat(mAmountTv.getText().toString().substring(1)) <= 0)
							showAlertDialog("Please enter a valid amount");
						else
							callBackWithAmountText();
					}
				} else {
					float actual = Float.parseFloat(getIntent().getStringExtra("amount").substring(1));
					if (Float.parseFloat(mAmountTv.getText().toString().substring(1)) > actual)
						showAlertDialog("Cannot be greater than actual amount - " + getIntent().getStringExtra("amount"));
					else if (Float.parseFloat(mAmountTv.getText().toString().substring(1)) <= 0)
						showAlertDialog("Please enter a valid amount");
					else
						callBackWithAmountText();
				}
			}
				break;
			}
		}
	};

	/**
	 * The bound whose extra is 0 is the one being entered, and it is checked against the other
	 * bound. Example: minAmt "0", maxAmt "100"; an entry of "$150.00" gives 150 >= 100 and an
	 * alert, "$50.00" is returned, and "$0.00" is returned as well. When both extras are 0, the
	 * entry is returned unchecked.
	 */
	private void checkForMinAndMaxAmount() {
		float minAmt = Float.parseFloat(getIntent().getStringExtra("minAmt"));
		float maxAmt = Float.parseFloat(getIntent().getStringExtra("maxAmt"));

		if (minAmt == 0) {
			if (maxAmt > 0) {
				minAmt = Float.parseFloat(mAmountTv.getText().toString().substring(1));
				if (minAmt <= 0)
					callBackWithAmountText();
				else if (minAmt >= maxAmt)
					showAlertDialog("The minimum amount must be less than $" + getIntent().getStringExtra("maxAmt"));
				else
					callBackWithAmountText();
			} else {
				callBackWithAmountText();
			}
		} else if (maxAmt == 0) {
			if (minAmt > 0) {
				maxAmt = Float.parseFloat(mAmountTv.getText().toString().substring(1));
				if (maxAmt <= 0)
					callBackWithAmountText();
				else if (maxAmt <= minAmt)
					showAlertDialog("The maximum amount must be greater than $" + getIntent().getStringExtra("minAmt"));
				else
					callBackWithAmountText();
			} else {
				callBackWithAmountText();
			}
		}
	}

	/**
	 * Reads mAmountTv, so it serves every mode except "authorization_number", which builds its
	 * result from mAmountEt.
	 */
	private void callBackWithAmountText() {
		Intent intent = new Intent();
		intent.setAction(mAmountTv.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * The OK button only dismisses the dialog; the screen stays open so the entry can be corrected
	 * and saved again.
	 */
	public void showAlertDialog(String mAlertDialogMessage) {
		new AlertDialog.Builder(this).setIcon(mAppUtilsInstance.getDrawable(this, "ps_icon.png")).setTitle(mCustomizeInstance.getApplicationName())
				.setMessage(mAlertDialogMessage).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();
	}

	View.OnClickListener keyPadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// "last_4_digits" appends raw digits straight to the visible text. The amount modes
			// instead edit mTempAmount and reformat through updateAmount, so the shown text always
			// keeps the "$x.yy" form.
			if (null != v) {
				if (null != mFromWhich) {
					if (mFromWhich.equalsIgnoreCase("last_4_digits")) {
						String currentStr = mAmountTv.getText().toString();
						if (v.getId() == mKeyPadDeleteView.getId()) {
							if (currentStr.length() > 0)
								mAmountTv.setText(currentStr.substring(0, currentStr.length() - 1));
						} else
							mAmountTv.setText(currentStr + v.getTag());
					} else if (mFromWhich.equalsIgnoreCase("authorization_number")) {
						String currentStr = mAmountTv.getText().toString();
						if (v.getId() == mKeyPadDeleteView.getId()) {
							if (currentStr.length() > 0)
								mAmountTv.setText(currentStr.substring(0, currentStr.length() - 1));
						} else
							mAmountTv.setText(currentStr + v.getTag());
					} else {
						if (v.getId() == mKeyPadDeleteView.getId()) {
							if (mTempAmount.length() > 0)
								mTempAmount = mTempAmount.substring(0, mTempAmount.length() - 1);
							updateAmount();
						} else {
							// A leading zero is ignored
							if (("" + v.getTag()).equalsIgnoreCase("0")) {
								if (mTempAmount.length() != 0) {
									// The tag is the Integer digit set in initializeVariables, so
									// string concatenation appends its decimal form.
									mTempAmount += v.getTag();
									updateAmount();
								}
							} else {
								mTempAmount += v.getTag();
								updateAmount();
							}
						}
					}
				} else {
					if (v.getId() == mKeyPadDeleteView.getId()) {
						if (mTempAmount.length() > 0)
							mTempAmount = mTempAmount.substring(0, mTempAmount.length() - 1);
						updateAmount();
					} else {
						// A leading zero is ignored
						if (("" + v.getTag()).equalsIgnoreCase("0")) {
							if (mTempAmount.length() != 0) {
								mTempAmount += v.getTag();
								updateAmount();
							}
						} else {
							mTempAmount += v.getTag();
							updateAmount();
						}
					}
				}

			}

		}
	};

	/**
	 * Treats mTempAmount as cents. For example, "5" gives "$0.05", "45" gives "$0.45", and "1234"
	 * splits into "12" and "34" to give "$12.34".
	 */
	public void updateAmount() {
		int length = mTempAmount.length();
		if (length == 0)
			mAmountTv.setText("$0.00");
		else if (length == 1)
			mAmountTv.setText("$0.0" + mTempAmount);
		else if (length == 2)
			mAmountTv.setText("$0." + mTempAmount);
		else if (length > 2)
			mAmountTv.setText("$" + mTempAmount.substring(0, length - 2) + "." + mTempAmount.substring(length - 2));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only one of the two views exists, so only its text is saved, under its own key, with
		// the typed digits that the keypad goes on from.
		if (null != mAmountEt) {
			outState.putString("mAmountEt", mAmountEt.getText().toString());
		} else if (null != mAmountTv) {
			outState.putString("mAmountTv", mAmountTv.getText().toString());
			outState.putString("mTempAmount", mTempAmount);
		}
	}

	/**
	 * These overrides only forward to the superclass and add no behavior of their own.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		return super.onKeyDown(keyCode, e);
	}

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
