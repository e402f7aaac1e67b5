/*
 * Card-entry screen that builds its whole layout in code: six display-only fields (card number,
 * expiry, CVV/CVC, ZIP, billing street, invoice) sit on a sticker panel, with a custom numeric
 * keypad that slides up from the bottom. Touching a transparent overlay above a field, or pressing
 * the keypad's return key, moves focus through switchFocusViews, which recolors labels and records
 * mWhichTextToHighLight. Digit and delete keys then edit whichever view is in
 * mCurrentTextViewFocused, with rules picked by that view's id. The charge button checks card
 * length and expiry against the current month and year, starts ActivityProcessing with the digits,
 * and passes the processing outcome back to the caller. Portrait and landscape use different
 * positions, sizes and images, chosen from mWhichMode, and field texts, expiry cursor, focus and
 * keyboard visibility survive recreation through the saved Bundle.
 */
package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class ActivityEnterCardNumber extends Activity{

	/**
	 * Back and charge buttons along the bottom of the root layout; clickListener tells them apart
	 * by the ids set in setIdsForViews.
	 */
	private ImageView mBackIv = null,
	mChargeIv = null;
	/**
	 * Root view passed to setContentView, the slide-up keypad container, and the panel holding
	 * field labels, values, divider lines and touch overlays.
	 */
	private RelativeLayout mParentLayoutRl = null,
	mParentKeyBoardRl = null,
	mStickerRl = null;

	/**
	 * Shared helpers obtained once in initializeInstances; nearly every later step dereferences
	 * them.
	 */
	private SharedViewsUtils mViewsUtilInstance = null;
	private CustomizeSDKAdvanced mCustomizeInstance = null;
	private SharedAppUtils mAppUtilsInstance = null;

	/**
	 * Ten digit keys stored at the index of their digit, plus delete and return keys;
	 * keyPadClickListener maps a clicked key back to that index.
	 */
	private View[] mKeyPadViews = null;
	private View mKeyPadDeleteView = null,
	mKeyPadReturnView = null;
	/**
	 * Index (0-5) of the focused field, written only by switchFocusViews and read by the
	 * return-key logic and onSaveInstanceState.
	 */
	int mWhichTextToHighLight = 0;
	/**
	 * Values and labels share indexes in portrait; in landscape value 3 sits under label 4 and
	 * value 4 under label 3.
	 */
	private TextView[] mAllTextViews = null,
	mAllTitleTextViews = null;
	/**
	 * Transparent overlays above each field that catch touches; their ids 10 to 15 encode the
	 * field index.
	 */
	private View[] 	mAllTouchSensitiveViews = null;

	/**
	 * After each switchFocusViews call the previous and current pairs point at the same views; the
	 * previous pair lets the old field be dimmed before the new one is taken.
	 */
	private TextView mPrevFocusedTextView = null,
	mPrevFocusedTitleTextView = null,
	mCurrentTextViewFocused = null,
	mCurrentFocusedTitleTextView = null;

	/**
	 * Position of the last digit typed into the expiry mask: -1 means none, then 0, 1, 3 and 4,
	 * skipping index 2 where the slash sits.
	 */
	private int mCountForExpiration = -1;
	/**
	 * Template that removeNumber copies placeholder letters back from when a digit is deleted.
	 */
	private String mStaticString = "MM/YY";
	/**
	 * Live expiry text edited in place one character at a time, so it always stays five characters
	 * long.
	 */
	private StringBuffer mSbForExpiration = new StringBuffer("MM/YY");

	/**
	 * Set once in initialTasks from the current configuration; every size, position and image
	 * choice reads it.
	 */
	private int mWhichMode = Configuration.ORIENTATION_UNDEFINED;

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The screen builds itself only when the launching intent carries the expected value under
		// the extra keyed by a single space; otherwise, including when that extra is missing, it
		// closes at once.
		if(getIntent().getStringExtra(" ") != null)
		{
			if(getIntent().getStringExtra(" ").equalsIgnoreCase("bancard@apia@na"))
			{
				initialTasks(savedInstanceState);

				// Restoring runs after initialTasks, so all six fields, the focus trackers and the
				// keyboard container already exist.
				if(savedInstanceState != null)
				{
					ArrayList<String> al = savedInstanceState.getStringArrayList("editTextStates");
					for(int i=0;i<6;i++)
					{
						mAllTextViews[i].setText(al.get(i));
					}
					// Invoice font size depends on its length, so it is reapplied to the restored
					// invoice text.
					changeInvoiceTextSize(al.get(5).length());
					
					mCountForExpiration = savedInstanceState.getInt("mCountForExpiration");
					// Restoring the mask text together with its counter keeps the next typed or
					// deleted digit at the right position.
					mSbForExpiration = new StringBuffer(savedInstanceState.getString("mSbForExpiration"));
					// The focus index is stored as a string by onSaveInstanceState, hence the
					// parse.
					switchFocusViews(Integer.parseInt(savedInstanceState.getString("mWhichTextToHighLight")));

					// switchFocusViews above always shows the keyboard, so this call is what hides
					// it again when it was hidden at save time (value 2).
					displayOrHideKeyboard(savedInstanceState.getInt("savedKeyboardState"));
				}
			}
			else
				finish();
		}
		else
			finish();
	}

	/**
	 * Builds the screen in a fixed order: shared helpers, requested orientation and mode, then
	 * views, ids, layout params, the view tree, overlays and keypad, and finally the root set as
	 * content.
	 */
	private void initialTasks(Bundle savedInstanceState)
	{
		initializeInstances();

		// Clears the customer name on the shared customization object each time this screen is
		// built.
		mCustomizeInstance.setCustomerName("");
		// PORTRAIT requests portrait, and USER or LANDSCAPE request landscape. Any other value
		// leaves the orientation unchanged.
		if(mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else if(mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER
				|| mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// Mode follows the configuration in effect now; any orientation that is not portrait,
		// including undefined, is treated as landscape.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			mWhichMode = Configuration.ORIENTATION_PORTRAIT;
			APIBLogs.i("ActivityEnterCardNumber", "whichMode = "+mWhichMode);
		}
		else
		{
			mWhichMode = Configuration.ORIENTATION_LANDSCAPE;
			APIBLogs.i("ActivityEnterCardNumber", "whichMode = "+mWhichMode);
		}

		initializeVariables();

		// Visibility is set directly here, without animation; 1 means the keyboard was showing
		// when state was saved.
		if(savedInstanceState != null)
		{
			if(savedInstanceState.getInt("savedKeyboardState") == 1)
			{
				mParentKeyBoardRl.setVisibility(View.VISIBLE);
			}
			else
			{
				mParentKeyBoardRl.setVisibility(View.GONE);
			}
		}

		setIdsForViews();

		setLayoutParams();

		addViewsToParentLayout();

		addViewsToStickerLayout();

		// Overlays are added after the value views, so they lie on top of them and receive the
		// touches.
		addTouchSensitiveViews();

		addKeyboardViews();

		setContentView(mParentLayoutRl);

	}

	/**
	 * Fetches the shared helpers through their getInstance methods; this has to run before
	 * anything that reads mViewsUtilInstance, mCustomizeInstance or mAppUtilsInstance.
	 */
	private void initializeInstances()
	{
		mViewsUtilInstance = SharedViewsUtils.getInstance(this);
		mCustomizeInstance = CustomizeSDKAdvanced.getInstance(this);
		mAppUtilsInstance = SharedAppUtils.getInstance();

	}


	private void initializeVariables()
	{
		mParentLayoutRl = new RelativeLayout(this);

		// The sticker panel is 140 high in portrait, where the fields take three rows, and 90 in
		// landscape, where they take two.
		if(mWhichMode == Configuration.ORIENTATION_PORTRAIT)
			mStickerRl = mViewsUtilInstance.getStickerLayout(RelativeLayout.LayoutParams.FILL_PARENT, 140);
		else
			mStickerRl = mViewsUtilInstance.getStickerLayout(RelativeLayout.LayoutParams.FILL_PARENT, 90);

		mParentKeyBoardRl = new RelativeLayout(this);

		mBackIv = new ImageView(this);
		mChargeIv = new ImageView(this);

		mKeyPadViews = new View[10];
		mKeyPadDeleteView = new View(this);
		mKeyPadReturnView = new View(this);
		mAllTouchSensitiveViews = new TextView[6];

		mAllTitleTextViews = new TextView[6];
		mAllTextViews = new TextView[6];

		int temp = APIBR.id.enter_card_screen_card_no_et;

		// Margins are {left, top, right, bottom} inside the sticker panel; portrait rows are card
		// / expiry, CVV, ZIP / street, invoice, and landscape rows are card, expiry, CVV / street,
		// ZIP, invoice.
		if(mWhichMode == Configuration.ORIENTATION_PORTRAIT)
		{
			mAllTextViews[0] = getTextViewsForData(new int[]{7,13,5,0}, 300);
			mAllTextViews[1] = getTextViewsForData(new int[]{7,59,5,0}, 100);
			mAllTextViews[2] = getTextViewsForData(new int[]{118,59,5,0}, 80);
			mAllTextViews[3] = getTextViewsForData(new int[]{208,59,5,0}, 100);

			mAllTextViews[4] = getTextViewsForData(new int[]{7,106,5,0}, 160);
			mAllTextViews[5] = getTextViewsForData(new int[]{196,106,5,0}, 100);

		}
		else
		{
			mAllTextViews[0] = getTextViewsForData(new int[]{7,13,5,0}, 210);
			mAllTextViews[1] = getTextViewsForData(new int[]{250,13,5,0}, 100);
			mAllTextViews[2] = getTextViewsForData(new int[]{350,13,5,0}, 80);

			mAllTextViews[3] = getTextViewsForData(new int[]{210,58,5,0}, 100);
			mAllTextViews[4] = getTextViewsForData(new int[]{7,58,5,0}, 100);

			mAllTextViews[5] = getTextViewsForData(new int[]{320,58,5,0}, 100);
		}
		
		// Data fields 0 to 4 get the ids from enter_card_screen_card_no_et on, and field 5 the
		// invoice id below. addNumber and removeNumber pick their input rules by these ids.
		for(int i=0;i<5;i++)
		{
			mAllTextViews[i].setId(temp++);
		}

		// Matches the initial mSbForExpiration, so the mask shows before any digit is typed.
		mAllTextViews[1].setText("MM/YY");

		// Field 0 starts focused, in step with mCurrentTextViewFocused and the label highlight set
		// in addViewsToStickerLayout.
		mAllTextViews[0].setTextColor(mCustomizeInstance.getActiveTextColor());

		mPrevFocusedTextView = mAllTextViews[0];

		mBackIv.setOnClickListener(clickListener);
		mChargeIv.setOnClickListener(clickListener);

		// A supplied invoice is shown as fixed text, and addTouchSensitiveViews gives its overlay
		// no listener, so it can't be focused by touch.
		if(mCustomizeInstance.getInvoice().length() > 0)
		{
			// The invoice field gets its id whether or not an invoice was supplied.
			mAllTextViews[5].setId(temp);
			mAllTextViews[5].setText(mCustomizeInstance.getInvoice());
		}
		else
		{
			mAllTextViews[5].setId(temp);
		}
	}

	/**
	 * Assigns the ids used for layout anchors and click dispatch, and gives each key a selector
	 * background built from a normal and a hover image, using the _ls images in landscape.
	 */
	private void setIdsForViews()
	{
		mParentLayoutRl.setId(APIBR.id.parent_layout_rl);
		mBackIv.setId(APIBR.id.back_iv);
		mChargeIv.setId(APIBR.id.enter_card_screen_charge_iv);

		String tempString = "",
		tempString1 = "";
		int temp = APIBR.id.enter_card_screen_keypad_0_iv;

		// Digit keys get consecutive ids in digit order. keyPadClickListener recovers the digit
		// from the array index, not from the id value.
		for(int i=0;i<mKeyPadViews.length;i++)
		{
			// Keys are created here rather than in initializeVariables, so addKeyboardViews, which
			// reads their ids as anchors, has to run after this.
			mKeyPadViews[i] = new View(this);
			mKeyPadViews[i].setId(temp++);
			mKeyPadViews[i].setOnClickListener(keyPadClickListener);
			tempString = "";
			tempString1 = "";
			if(mWhichMode == Configuration.ORIENTATION_PORTRAIT)
			{
				tempString = "keypad_"+i+".png";
				tempString1 = "keypad_"+i+"_hover.png";
			}
			else
			{
				tempString = "keypad_"+i+"_ls.png";
				tempString1 = "keypad_"+i+"_ls_hover.png";
			}
			mKeyPadViews[i].setBackgroundDrawable(
					mAppUtilsInstance.getSelectorDrawable(this, tempString, tempString1));
		}

		mKeyPadDeleteView.setId(APIBR.id.enter_card_screen_keypad_delete_iv);
		mKeyPadDeleteView.setOnClickListener(keyPadClickListener);
		if(mWhichMode == Configuration.ORIENTATION_PORTRAIT)
			mKeyPadDeleteView.setBackgroundDrawable(
					mAppUtilsInstance.getSelectorDrawable(this, "keypad_delete.png", "keypad_delete_hover.png"));
		else
			mKeyPadDeleteView.setBackgroundDrawable(
					mAppUtilsInstance.getSelectorDrawable(this, "keypad_delete_ls.png", "keypad_delete_hover_ls.png"));

		mKeyPadReturnView.setId(APIBR.id.enter_card_screen_keypad_abc_iv);
		mKeyPadReturnView.setOnClickListener(keyPadClickListener);
		if(mWhichMode == Configuration.ORIENTATION_PORTRAIT)
			mKeyPadReturnView.setBackgroundDrawable(
					mAppUtilsInstance.getSelectorDrawable(this, "keypad_return.png", "keypad_return_hover.png"));
		else
			mKeyPadReturnView.setBackgroundDrawable(
					mAppUtilsInstance.getSelectorDrawable(this, "keypad_return_ls.png", "keypad_return_hover_ls.png"));
	}

	/**
	 * Sizes and anchors the root, the keyboard container and the two bottom buttons, and picks the
	 * root background.
	 */
	private void setLayoutParams()
	{
		//mParentLayoutRl
		LayoutParams mLayoutParams = null;
		mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		mParentLayoutRl.setLayoutParams(mLayoutParams);

		// A background drawable is used only when color mode is off and a portrait drawable
		// exists; landscape then takes the landscape drawable. Every other case paints the
		// configured color.
		if(!mCustomizeInstance.getBackgroundColorEnabled() 
				&& mCustomizeInstance.getPortraitBackgroundDrawable() != null)
		{
			if(mWhichMode == Configuration.ORIENTATION_PORTRAIT)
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
		{
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
		}


		//mParentKeyBoardRl

		mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		// The keyboard pins to the bottom, over the back and charge buttons, because it is added
		// to the root after them.
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mParentKeyBoardRl.setBackgroundColor(0xff404040);
		mParentKeyBoardRl.setLayoutParams(mLayoutParams);

		//mBackIv
		mLayoutParams = new LayoutParams(101,56);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		if(mWhichMode != Configuration.ORIENTATION_PORTRAIT)
		{
			int screenWidth = mAppUtilsInstance.getScreenResolution(this)[0];
			// Back (101) plus the 38 gap plus charge (207) is 346 wide, so starting 172 left of
			// centre centres the pair: on a 480-wide screen the back button starts at 68 and the
			// charge button ends at 414.
			mLayoutParams.leftMargin = screenWidth/2 - 172;
		}

		mBackIv.setMaxWidth(101);
		mBackIv.setMaxHeight(56);
		mBackIv.setBackgroundDrawable(mCustomizeInstance.getBackButtonDrawable());
		mBackIv.setLayoutParams(mLayoutParams);

		//mChargeIv
		mLayoutParams = new LayoutParams(207,56);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		if(mWhichMode == Configuration.ORIENTATION_PORTRAIT)
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		else
		{
			// RIGHT_OF uses the back button's id from setIdsForViews, so that method must run
			// before this one.
			mLayoutParams.addRule(RelativeLayout.RIGHT_OF, mBackIv.getId());
			mLayoutParams.leftMargin = (34+4);
		}

		mChargeIv.setMaxWidth(207);
		mChargeIv.setMaxHeight(56);
		mChargeIv.setBackgroundDrawable(mCustomizeInstance.getChargeButtonDrawable());
		mChargeIv.setLayoutParams(mLayoutParams);
	}

	/**
	 * Child order sets drawing order, so the keyboard container, added last, draws over the
	 * buttons and title bar when it slides up.
	 */
	private void addViewsToParentLayout()
	{
		mParentLayoutRl.addView(mStickerRl);
		mParentLayoutRl.addView(mBackIv);
		mParentLayoutRl.addView(mChargeIv);
		mParentLayoutRl.addView(mViewsUtilInstance.getTitleBar(mWhichMode));
		mParentLayoutRl.addView(mParentKeyBoardRl);
	}

	/**
	 * Adds the field labels and divider lines for the current mode, then the value views, and
	 * takes field 0 as the starting focus for the label trackers.
	 */
	private void addViewsToStickerLayout()
	{
		if(mWhichMode == Configuration.ORIENTATION_PORTRAIT)
		{

			mAllTitleTextViews[0] = getTextViewsForStatic(new int[]{7,0,0,0}, "CARD NO.",300);
			mAllTitleTextViews[1] = getTextViewsForStatic(new int[]{7,45,7,0}, "EXPIRATION",100);
			mAllTitleTextViews[2] = getTextViewsForStatic(new int[]{120,45,7,0}, "CVV / CVC",80);
			mAllTitleTextViews[3] = getTextViewsForStatic(new int[]{210,45,7,0}, "ZIP CODE",100);
			mAllTitleTextViews[4] = getTextViewsForStatic(new int[]{7,92,7,0}, "BILLING STREET (FIRST 5 CHAR.)",RelativeLayout.LayoutParams.WRAP_CONTENT);
			mAllTitleTextViews[5] = getTextViewsForStatic(new int[]{198,92,7,0}, "INVOICE #",100);

			for(int i=0;i<mAllTitleTextViews.length;i++)
				mStickerRl.addView(mAllTitleTextViews[i]);

			// Dividers sit under the first and second rows in portrait; landscape has one divider
			// between its two rows.
			mStickerRl.addView(getViewsForLines(new int[]{7,42,7,0}));
			mStickerRl.addView(getViewsForLines(new int[]{7,87,7,0}));
		}
		else
		{

			mAllTitleTextViews[0] = getTextViewsForStatic(new int[]{7,0,0,0}, "CARD NO.",210);
			mAllTitleTextViews[1] = getTextViewsForStatic(new int[]{250,0,0,0}, "EXPIRATION",100);
			mAllTitleTextViews[2] = getTextViewsForStatic(new int[]{350,0,0,0}, "CVV / CVC",80);

			mAllTitleTextViews[3] = getTextViewsForStatic(new int[]{7,45,0,0}, "BILLING STREET (FIRST 5 CHAR.)",RelativeLayout.LayoutParams.WRAP_CONTENT);

			mAllTitleTextViews[4] = getTextViewsForStatic(new int[]{210,45,0,0}, "ZIP CODE",100);

			mAllTitleTextViews[5] = getTextViewsForStatic(new int[]{320,45,0,0}, "INVOICE #",100);

			for(int i=0;i<mAllTitleTextViews.length;i++)
				mStickerRl.addView(mAllTitleTextViews[i]);

			mStickerRl.addView(getViewsForLines(new int[]{7,42,7,0}));
		}

		// Value views are added after the labels; their positions come from initializeVariables.
		for(int i=0;i<mAllTextViews.length;i++)
			mStickerRl.addView(mAllTextViews[i]);

		mCurrentTextViewFocused = mAllTextViews[0];
		mAllTitleTextViews[0].setTextColor(mCustomizeInstance.getActiveTextColor());

		mPrevFocusedTitleTextView = mAllTitleTextViews[0];
		mCurrentFocusedTitleTextView = mAllTitleTextViews[0];

	}

	/**
	 * Each overlay is 40 high and starts at its label's top, so it covers the label and the value
	 * beneath it.
	 */
	private void addTouchSensitiveViews()
	{

		if(mWhichMode == Configuration.ORIENTATION_PORTRAIT)
		{

			mAllTouchSensitiveViews[0] = getViewsForTouch(new int[]{7,0,0,0},250);
			mAllTouchSensitiveViews[1] = getViewsForTouch(new int[]{7,45,7,0},100);
			mAllTouchSensitiveViews[2] = getViewsForTouch(new int[]{120,45,7,0},80);
			mAllTouchSensitiveViews[3] = getViewsForTouch(new int[]{210,45,7,0},100);
			mAllTouchSensitiveViews[4] = getViewsForTouch(new int[]{7,92,7,0},170);

			// When an invoice is supplied the invoice overlay gets no touch listener.
			if(mCustomizeInstance.getInvoice().length() > 0)
			{
				mAllTouchSensitiveViews[5] = getViewsForTouch(new int[]{198,92,7,0},110,true);
			}
			else
			{
				mAllTouchSensitiveViews[5] = getViewsForTouch(new int[]{198,92,7,0},110);
			}

			// Ids 10 to 15 are what touchListenerFunctionality expects; it strips the first digit
			// to get the field index, so an id with a different digit count would map to the wrong
			// field.
			int id = 10;

			for(int i=0;i<mAllTouchSensitiveViews.length;i++)
			{
				mAllTouchSensitiveViews[i].setId(id++);
				mStickerRl.addView(mAllTouchSensitiveViews[i]);
			}
		}
		//-----------------Landscape Mode---------------------
		else
		{
			mAllTouchSensitiveViews[0] = getViewsForTouch(new int[]{7,0,0,0},210);
			mAllTouchSensitiveViews[1] = getViewsForTouch(new int[]{250,0,0,0},75);
			mAllTouchSensitiveViews[2] = getViewsForTouch(new int[]{350,0,0,0},75);
			// In landscape overlay 3 covers the street area and overlay 4 the ZIP area.
			mAllTouchSensitiveViews[3] = getViewsForTouch(new int[]{7,45,0,0},190);
			mAllTouchSensitiveViews[4] = getViewsForTouch(new int[]{210,45,0,0},100);

			if(mCustomizeInstance.getInvoice().length() > 0)
			{
				mAllTouchSensitiveViews[5] = getViewsForTouch(new int[]{320,45,0,0},100,true);
			}
			else
			{
				mAllTouchSensitiveViews[5] = getViewsForTouch(new int[]{320,45,0,0},100);
			}

			int id = 10;

			for(int i=0;i<mAllTouchSensitiveViews.length;i++)
			{
				mAllTouchSensitiveViews[i].setId(id++);
				mStickerRl.addView(mAllTouchSensitiveViews[i]);
			}
		}
	}

	/**
	 * Builds an empty 40-high overlay with the given {left, top, right, bottom} margins and the
	 * shared touch listener.
	 */
	private View getViewsForTouch(int[] margins, int width)
	{
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(width,40);
		rllp.setMargins(margins[0], margins[1], margins[2], margins[3]);
		View tempV = new TextView(this);
		tempV.setOnTouchListener(touchListener);
		tempV.setLayoutParams(rllp);
		return tempV;
	}

	/**
	 * Same overlay without any touch listener; the boolean only selects this overload.
	 */
	private View getViewsForTouch(int[] margins, int width, boolean noTouch)
	{
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(width,40);
		rllp.setMargins(margins[0], margins[1], margins[2], margins[3]);
		View tempV = new TextView(this);
		tempV.setLayoutParams(rllp);
		return tempV;
	}


	/**
	 * Label views are grey 0xFF808384 bold at size 10; switchFocusViews uses the same grey for
	 * labels that lose focus.
	 */
	private TextView getTextViewsForStatic(int[] margins, String text, int width)
	{
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(width,LayoutParams.WRAP_CONTENT);
		rllp.setMargins(margins[0], margins[1], margins[2], margins[3]);
		TextView tempTv = new TextView(this);
		tempTv.setText(text);	
		tempTv.setTextColor(0xFF808384);
		tempTv.setTextSize(10.0f);
		tempTv.setTypeface(Typeface.DEFAULT_BOLD);
		tempTv.setLayoutParams(rllp);
		return tempTv;
	}

	/**
	 * Value views are single-line bold at size 15 in the inactive color; changeInvoiceTextSize
	 * returns to 15 for short invoices.
	 */
	private TextView getTextViewsForData(int[] margins, int width)
	{
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(width,LayoutParams.WRAP_CONTENT);
		rllp.setMargins(margins[0], margins[1], margins[2], margins[3]);
		TextView tempEt = new TextView(this);
		tempEt.setSingleLine();
		tempEt.setLines(1);
		tempEt.setTextColor(mCustomizeInstance.getInactiveTextColor());
		tempEt.setTextSize(15.0f);
		tempEt.setTypeface(Typeface.DEFAULT_BOLD);
		tempEt.setLayoutParams(rllp);
		return tempEt;
	}

	/**
	 * One-pixel-high, full-width divider in translucent grey.
	 */
	private View getViewsForLines(int[] margins)
	{
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,1);
		rllp.setMargins(margins[0], margins[1], margins[2], margins[3]);
		View tempView = new View(this);
		tempView.setBackgroundColor(0x44999999);
		tempView.setLayoutParams(rllp);
		return tempView;
	}


	/**
	 * Lays out a 4x3 grid in phone order: rows 1-2-3, 4-5-6, 7-8-9 and return-0-delete. Each key
	 * is anchored right of its left neighbour and below the first key of the row above; a 0 in an
	 * anchor slot leaves that rule unset, so each row starts at the left edge and the first row
	 * sits at the top.
	 */
	private void addKeyboardViews()
	{
		setKeypad(new int[]{0, 0, 0, 0}, mKeyPadViews[1]);
		setKeypad(new int[]{0, mKeyPadViews[1].getId(), 0, 0}, mKeyPadViews[2]);
		setKeypad(new int[]{0, mKeyPadViews[2].getId(), 0, 0}, mKeyPadViews[3]);
		setKeypad(new int[]{0, 0, mKeyPadViews[1].getId(), 0}, mKeyPadViews[4]);
		setKeypad(new int[]{0, mKeyPadViews[4].getId(), mKeyPadViews[1].getId(), 0}, mKeyPadViews[5]);
		setKeypad(new int[]{0, mKeyPadViews[5].getId(), mKeyPadViews[1].getId(), 0}, mKeyPadViews[6]);
		setKeypad(new int[]{0, 0, mKeyPadViews[4].getId(), 0}, mKeyPadViews[7]);
		setKeypad(new int[]{0, mKeyPadViews[7].getId(), mKeyPadViews[4].getId(), 0}, mKeyPadViews[8]);
		setKeypad(new int[]{0, mKeyPadViews[8].getId(), mKeyPadViews[4].getId(), 0}, mKeyPadViews[9]);
		setKeypad(new int[]{0, 0, mKeyPadViews[7].getId(), 0}, mKeyPadReturnView);
		setKeypad(new int[]{0, mKeyPadReturnView.getId(), mKeyPadViews[7].getId(), 0}, mKeyPadViews[0]);
		setKeypad(new int[]{0, mKeyPadViews[0].getId(), mKeyPadViews[7].getId(), 0}, mKeyPadDeleteView);
	}

	/**
	 * A value of 1 shows the keyboard and any other value hides it; each branch acts, with a 500
	 * ms slide, only when visibility actually changes, so repeated calls have no effect.
	 */
	private void displayOrHideKeyboard(int which)
	{
		TranslateAnimation ta = null;

		if(which == 1)
		{
			if(mParentKeyBoardRl.getVisibility() == View.GONE)
			{
				mParentKeyBoardRl.setVisibility(View.VISIBLE);
				ta = new TranslateAnimation(0.0f, 0.0f, mParentKeyBoardRl.getHeight(), 0);
				ta.setDuration(500);
				mParentKeyBoardRl.startAnimation(ta);
			}
		}
		else
		{
			if(mParentKeyBoardRl.getVisibility() == View.VISIBLE)
			{
				mParentKeyBoardRl.setVisibility(View.GONE);
				ta = new TranslateAnimation(0.0f, 0.0f, 0, mParentKeyBoardRl.getHeight());
				ta.setDuration(500);
				mParentKeyBoardRl.startAnimation(ta);
			}
		}
	}

	/**
	 * relativeTo holds anchor ids in the order LEFT_OF, RIGHT_OF, BELOW, ABOVE. Keys are 105x59 in
	 * portrait, and in landscape 177x30, or 160x30 when the first value from getScreenResolution
	 * is 320 or less.
	 */
	private void setKeypad(int[] relativeTo, View v)
	{
		RelativeLayout.LayoutParams rllp = null;
		if(mWhichMode == Configuration.ORIENTATION_PORTRAIT)
			rllp = new RelativeLayout.LayoutParams(105, 59);
		else 
		{
			int[] screenResolution = mAppUtilsInstance.getScreenResolution(this);
			if(screenResolution[0] > 320)
				rllp = new RelativeLayout.LayoutParams(177, 30);
			else
				rllp = new RelativeLayout.LayoutParams(160, 30);
		}

		rllp.setMargins(1, 1, 1, 1);
		rllp.addRule(RelativeLayout.LEFT_OF,relativeTo[0]);
		rllp.addRule(RelativeLayout.RIGHT_OF,relativeTo[1]);
		rllp.addRule(RelativeLayout.BELOW,relativeTo[2]);
		rllp.addRule(RelativeLayout.ABOVE,relativeTo[3]);
		v.setLayoutParams(rllp );
		mParentKeyBoardRl.addView(v);
	}


	/**
	 * Handles the back and charge buttons; charge validates the card number and expiry and shows
	 * an alert at the first rule that fails.
	 */
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v != null)
			{

				switch (v.getId()) {
				case APIBR.id.back_iv:
					finish();
					break;

				case APIBR.id.enter_card_screen_charge_iv:
					// Current month and year are taken from today's date as plain numbers (month 1
					// to 12, two-digit year); they stay 0 if parsing fails.
					int monthNumber = 0,
					yearNumber = 0;

					SimpleDateFormat sdf = null;
					try
					{
						sdf = new SimpleDateFormat("yy");
						yearNumber = Integer.parseInt(sdf.format(new Date()));

						sdf = new SimpleDateFormat("MM");
						monthNumber =  Integer.parseInt(sdf.format(new Date()));


					}catch (NumberFormatException e) {
						e.printStackTrace();
					}

					String expiryText = mAllTextViews[1].getText().toString();

					if(mAllTextViews[0].getText().toString().length() > 0)
					{
						// A leading 3 selects the 4-6-5 grouping built by addNumber; at least 16
						// characters means 14 or 15 digits, since four digits, a dash, six digits,
						// a dash and four digits make 16.
						if(new StringBuilder(String.valueOf(mAllTextViews[0].getText().toString().charAt(0))).toString().equalsIgnoreCase("3"))
						{
							if(mAllTextViews[0].getText().toString().length() < 16)
							{
								showAlertDialog("Enter 14- or 15-digit card number");
							}
							else
							{
								// The mask must be fully typed, with no M or Y left, and both
								// month (indexes 0-1) and year (indexes 3-4) must be nonzero.
								if(!expiryText.contains("M")
										&& !expiryText.contains("Y")
										&& Integer.parseInt(expiryText.substring(0, 2)) > 0
										&& Integer.parseInt(expiryText.substring(3)) > 0)
								{
									// Expired when the month is before the current one in this or
									// an earlier year, the month is over 12, or the year is before
									// this one; with current month 7, month 6 of this year is
									// expired while month 7 of this year and month 6 of next year
									// pass.
									if((Integer.parseInt(expiryText.substring(0, 2)) < monthNumber && Integer.parseInt(expiryText.substring(3)) <= yearNumber)
											|| Integer.parseInt(expiryText.substring(0, 2)) > 12 || Integer.parseInt(expiryText.substring(3)) < yearNumber)
									{
										showAlertDialog("Credit card is expired");
									}
									else
									{
										Intent intent = new Intent(ActivityEnterCardNumber.this, ActivityProcessing.class);
										// Dashes inserted by addNumber are stripped, so
										// 4111-1111-1111-1111 is sent as 4111111111111111.
										String[] temps = mAllTextViews[0].getText().toString().split("-");
										String toSend = "";
										for(String s :temps)
											toSend+=s;
										intent.putExtra("card_number",toSend);
										// Expiry is sent as month and year digits without the
										// slash, so 12/34 becomes 1234.
										intent.putExtra("expiry_date", mAllTextViews[1].getText().toString().substring(0, 2)+""+mAllTextViews[1].getText().toString().substring(3, 5));
										intent.putExtra("cvv_cvc_number", mAllTextViews[2].getText().toString());
										intent.putExtra("zip_code", mAllTextViews[3].getText().toString());
										intent.putExtra("bill_street", mAllTextViews[4].getText().toString());
										intent.putExtra("invoice", mAllTextViews[5].getText().toString());
										// The transaction type is forwarded unchanged from the
										// intent that opened this screen, and the same extra this
										// screen required on launch is attached.
										intent.putExtra("transaction_type", getIntent().getStringExtra("transaction_type"));
										intent.putExtra(" ", "bancard@apia@na");
										intent.putExtra("fromEnterCardManually", "true");
										// The outcome comes back in onActivityResult under
										// PROCESSING_SCREEN.
										ActivityEnterCardNumber.this.startActivityForResult(intent, APIBRequestCodes.PROCESSING_SCREEN);
									}
								}
								else
								{
									showAlertDialog("Enter proper Expiry date\n(MM/YY)");
								}
							}
						}
						else
						{
							// Other leading digits need exactly 19 characters: four groups of four
							// digits and three dashes.
							if(mAllTextViews[0].getText().toString().length() != 19)
							{
								showAlertDialog("Enter 16-digit card number");
							}
							else
							{
								// Same expiry rules and the same processing intent as in the
								// leading-3 branch above.
								if(!expiryText.contains("M")
										&& !expiryText.contains("Y")
										&& Integer.parseInt(expiryText.substring(0, 2)) > 0
										&& Integer.parseInt(expiryText.substring(3)) > 0)
								{
									if((Integer.parseInt(expiryText.substring(0, 2)) < monthNumber && Integer.parseInt(expiryText.substring(3)) <= yearNumber)
											|| Integer.parseInt(expiryText.substring(0, 2)) > 12 || Integer.parseInt(expiryText.substring(3)) < yearNumber)
									{
										showAlertDialog("Credit card is expired");
									}
									else
									{
										Intent intent = new Intent(ActivityEnterCardNumber.this, ActivityProcessing.class);
										String[] temps = mAllTextViews[0].getText().toString().split("-");
										String toSend = "";
										for(String s :temps)
											toSend+=s;
										intent.putExtra("card_number",toSend);
										intent.putExtra("expiry_date", mAllTextViews[1].getText().toString().substring(0, 2)+""+mAllTextViews[1].getText().toString().substring(3, 5));
										intent.putExtra("cvv_cvc_number", mAllTextViews[2].getText().toString());
										intent.putExtra("zip_code", mAllTextViews[3].getText().toString());
										intent.putExtra("bill_street", mAllTextViews[4].getText().toString());
										intent.putExtra("invoice", mAllTextViews[5].getText().toString());
										intent.putExtra("transaction_type", getIntent().getStringExtra("transaction_type"));
										intent.putExtra(" ", "bancard@apia@na");
										intent.putExtra("fromEnterCardManually", "true");
										ActivityEnterCardNumber.this.startActivityForResult(intent, APIBRequestCodes.PROCESSING_SCREEN);
									}
								}
								else
								{
									showAlertDialog("Enter proper Expiry date\n(MM/YY)");
								}
							}
						}
					}
					else
					{
						// An empty card number shows the 16-digit prompt whatever card type is
						// meant.
						showAlertDialog("Enter 16-digit card number");
					}
					break;

				default:
					break;
				}
			}
		}
	};

	/**
	 * Acts on ACTION_DOWN only and always returns true, consuming every touch on an overlay so the
	 * views beneath never receive it.
	 */
	OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if(event.getAction() == MotionEvent.ACTION_DOWN)
				touchListenerFunctionality(v.getId());

			return true;
		}
	};

	private void touchListenerFunctionality(int viewsId)
	{
		// touch view ids run 10-15; dropping the leading digit gives the field index
		viewsId = Integer.parseInt((viewsId+"").substring(1));
		// For example overlay id 13 gives 3, which focuses field 3 in portrait and field 4 in
		// landscape.
		if(mWhichMode == Configuration.ORIENTATION_PORTRAIT)
		{
			switchFocusViews(viewsId);
		}
		else
		{
			// in landscape the street and zip fields swap places
			if(viewsId == 3)
			{
				switchFocusViews(4);
			}
			else if(viewsId == 4)
			{
				switchFocusViews(3);
			}
			else
			{
				switchFocusViews(viewsId);
			}
		}
	}

	/**
	 * Moves focus to field i (0-5): records the index, shows the keyboard, dims the old field and
	 * label, then highlights the new ones.
	 */
	private void switchFocusViews(int i)
	{

		mWhichTextToHighLight = i;
		displayOrHideKeyboard(1);

		if(mPrevFocusedTextView != null)
		{
			if(mPrevFocusedTextView.getId() == i)
			{
				mPrevFocusedTitleTextView.setTextColor(mCustomizeInstance.getActiveTextColor());
				mPrevFocusedTextView.setTextColor(mCustomizeInstance.getActiveTextColor());
			}
			else
			{
				mPrevFocusedTitleTextView.setTextColor(0xFF808384);
				mPrevFocusedTextView.setTextColor(mCustomizeInstance.getInactiveTextColor());
			}
		}

		// From here the previous trackers refer to the new field, so the old field's color was
		// settled by the block above.
		mPrevFocusedTextView = mAllTextViews[i];
		mPrevFocusedTitleTextView = mAllTitleTextViews[i];

		// The live configuration, not mWhichMode, decides whether labels 3 and 4 are swapped for
		// the new field.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			mPrevFocusedTitleTextView = mAllTitleTextViews[i];
			mCurrentFocusedTitleTextView = mAllTitleTextViews[i];
		}
		else
		{
			if(i == 3)
			{
				mPrevFocusedTitleTextView = mAllTitleTextViews[4];
				mCurrentFocusedTitleTextView = mAllTitleTextViews[4];
			}
			else if(i == 4)
			{
				mPrevFocusedTitleTextView = mAllTitleTextViews[3];
				mCurrentFocusedTitleTextView = mAllTitleTextViews[3];
			}
			else
			{
				mPrevFocusedTitleTextView = mAllTitleTextViews[i];
				mCurrentFocusedTitleTextView = mAllTitleTextViews[i];
			}
		}


		mCurrentTextViewFocused = mAllTextViews[i];

		
		// Field 4 gets a visible cursor and a text input type; for any other field the input
		// method manager is asked to hide a soft keyboard, leaving only the in-app keypad.
		if(i == 4)
		{
			mAllTextViews[i].setCursorVisible(true);
			mAllTextViews[i].setInputType(InputType.TYPE_CLASS_TEXT);
		}
		else
		{
			InputMethodManager imm = (InputMethodManager)getSystemService(
			  Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mAllTextViews[i].getWindowToken(), 0);	
		}

		// The previous trackers now point at the new field and label, so this dimming is
		// overwritten by the next two lines.
		mPrevFocusedTitleTextView.setTextColor(0xFF808384);
		mPrevFocusedTextView.setTextColor(mCustomizeInstance.getInactiveTextColor());

		mCurrentFocusedTitleTextView.setTextColor(mCustomizeInstance.getActiveTextColor());
		mCurrentTextViewFocused.setTextColor(mCustomizeInstance.getActiveTextColor());

	}

	/**
	 * Digit keys are found by scanning mKeyPadViews, so the matching index is the digit passed to
	 * addNumber.
	 */
	OnClickListener keyPadClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v != null)
			{
				int viewId = v.getId(); 
				boolean found = false;
				int size = mKeyPadViews.length;
				for(int i=0;i<size;i++)
				{
					if(viewId == mKeyPadViews[i].getId())
					{
						addNumber(i+"");
						found = true;
						break;
					}
				}

				if(!found)
				{
					if(viewId == mKeyPadReturnView.getId())
					{
						// With an invoice supplied, its field is skipped: return on the last
						// editable field (4 in portrait, 3 in landscape) goes back to the card
						// field and hides the keyboard, as returnKeyFunctionality does from field
						// 5.
						if(mCustomizeInstance.getInvoice().length() > 0)
						{
							if(mWhichMode == Configuration.ORIENTATION_PORTRAIT && mWhichTextToHighLight == 4)
							{
								switchFocusViews(0);	
								displayOrHideKeyboard(2);
							}
							else if(mWhichMode == Configuration.ORIENTATION_LANDSCAPE && mWhichTextToHighLight == 3)
							{
								switchFocusViews(0);	
								displayOrHideKeyboard(2);
							}
							else
							{
								returnKeyFunctionality();
							}
						}
						else
						{
							returnKeyFunctionality();
						}
					}
					else if(viewId == mKeyPadDeleteView.getId())
					{
						removeNumber();
					}
				}
			}
		}
	};

	/**
	 * Advances focus in on-screen reading order: portrait 0, 1, 2, 3, 4, 5 and landscape 0, 1, 2,
	 * 4, 3, 5, since the street value (4) sits left of the ZIP value (3) there. From field 5 it
	 * wraps to 0 and hides the keyboard.
	 */
	private void returnKeyFunctionality()
	{
		switch(mWhichTextToHighLight)
		{
		case 0:
			switchFocusViews(1);
			break;

		case 1:
			switchFocusViews(2);
			break;

		case 2:
			if(mWhichMode == Configuration.ORIENTATION_PORTRAIT)
				switchFocusViews(3);
			else
				switchFocusViews(4);
			break;

		case 3:
			if(mWhichMode == Configuration.ORIENTATION_PORTRAIT)
				switchFocusViews(4);
			else
				switchFocusViews(5);
			break;

		case 4:
			if(mWhichMode == Configuration.ORIENTATION_PORTRAIT)
				switchFocusViews(5);
			else
				switchFocusViews(3);
			break;

		case 5:
			switchFocusViews(0);	
			displayOrHideKeyboard(2);
			break;
		}
	}

	/**
	 * Appends one digit to the focused field, with a cap chosen by the field's id; reaching a cap
	 * shows an alert and leaves the text unchanged, while the expiry field simply ignores digits
	 * once full.
	 */
	private void addNumber(String number)
	{

		final int id = mCurrentTextViewFocused.getId();
		String presentStr = mCurrentTextViewFocused.getText().toString(); 

		switch (id) {
		case APIBR.id.enter_card_screen_card_no_et:
			if(presentStr.length() == 0)
			{
				mCurrentTextViewFocused.setText(number);
			}
			else
			{
				// Numbers starting with 3 are grouped 4-6-5: a dash goes in before the digit typed
				// at length 4 or 11, so 3782 plus 8 becomes 3782-8. At 17 characters (15 digits)
				// further digits are refused.
				if(new StringBuilder(String.valueOf(presentStr.charAt(0))).toString().equalsIgnoreCase("3"))
				{
					if(presentStr.length() == 4 || presentStr.length() == 11)
					{
						presentStr = presentStr+"-"+number;
						mCurrentTextViewFocused.setText(presentStr);
					}
					else if(presentStr.length() == 17)
					{
						showAlertDialog("Enter 14- or 15-digit card number");
					}
					else
					{
						presentStr = presentStr+number;
						mCurrentTextViewFocused.setText(presentStr);
					}
				}
				else 
				{
					// Other numbers are grouped 4-4-4-4, with a dash before the digit typed at
					// length 4, 9 or 14; at 19 characters (16 digits) further digits are refused.
					if(presentStr.length() == 4 || presentStr.length() == 9 || presentStr.length() == 14)
					{
						presentStr = presentStr+"-"+number;	
						mCurrentTextViewFocused.setText(presentStr);
					}
					else if(presentStr.length() == 19)
					{
						showAlertDialog("Enter 16-digit card number");
					}
					else
					{
						presentStr = presentStr+number;	
						mCurrentTextViewFocused.setText(presentStr);
					}
				}
			}
			break;

		// The counter walks -1, 0, 1, 3, 4, so the slash at index 2 is never overwritten: typing
		// 1, 2, 3, 4 on MM/YY gives 1M/YY, 12/YY, 12/3Y and 12/34.
		case APIBR.id.enter_card_screen_expiration_et:	
			if(mCountForExpiration < 4)
			{

				mCountForExpiration++;
				if(mCountForExpiration == 2)
					mCountForExpiration++;
				mSbForExpiration.replace(mCountForExpiration, mCountForExpiration+1, number);
				mCurrentTextViewFocused.setText(mSbForExpiration.toString());
			}

			break;

		// CVV/CVC takes at most 4 digits.
		case APIBR.id.enter_card_screen_cvv_cvc_et:
			if(presentStr.length() == 4)
			{
				showAlertDialog("Enter 3- or 4-digit CVV/CVC number");
			}
			else
				mCurrentTextViewFocused.setText(presentStr+number);
			break;

		// ZIP takes at most 5 digits.
		case APIBR.id.enter_card_screen_zip_code_et:
			if(presentStr.length() == 5)
			{
				showAlertDialog("Enter 5-digit ZIP code");
			}
			else
				mCurrentTextViewFocused.setText(presentStr+number);
			break;

		// The street field takes at most 5 characters here.
		case APIBR.id.enter_card_screen_billing_street_et:
			if(presentStr.length() == 5)
			{
				showAlertDialog("Enter proper street number");
			}
			else
				mCurrentTextViewFocused.setText(presentStr+number);
			break;

		// Invoice takes at most 16 digits, and its font shrinks as it grows.
		case APIBR.id.enter_card_screen_invoice_et:
			if(presentStr.length() == 16)
			{
				showAlertDialog("Enter proper invoice number");
			}
			else
				mCurrentTextViewFocused.setText(presentStr+number);
			changeInvoiceTextSize(mCurrentTextViewFocused.getText().toString().length());
			break;

		}
	}

	/**
	 * Deletes the last character of the focused field; a field holding one character is simply
	 * cleared.
	 */
	private void removeNumber()
	{
		String presentStr = mCurrentTextViewFocused.getText().toString(); 

		if(presentStr.length() != 0)
		{
			if(presentStr.length() == 1)
			{
				mCurrentTextViewFocused.setText("");
			}
			else
			{

				if(mCurrentTextViewFocused.getId() == APIBR.id.enter_card_screen_card_no_et)
				{

					// A dash left at the end is removed too, so one press deletes a digit and its
					// separator: 4111-1 becomes 4111.
					presentStr = presentStr.substring(0,presentStr.length()-1);
					if(presentStr.substring(presentStr.length()-1,presentStr.length()).equalsIgnoreCase("-"))
					{
						presentStr = presentStr.substring(0,presentStr.length()-1);		
					}

					mCurrentTextViewFocused.setText(presentStr);

				}
				else if(mCurrentTextViewFocused.getId() == APIBR.id.enter_card_screen_expiration_et)
				{
					// Walks the counter back through 4, 3, 1, 0, -1, restoring the placeholder
					// from mStaticString each time: 12/34 becomes 12/3Y, 12/YY, 1M/YY and MM/YY.
					// At -1 a press does nothing. The expiry text is always five characters long,
					// so it never takes the one-character branch above.
					if(mCountForExpiration != -1)
					{
						mSbForExpiration.replace(mCountForExpiration, mCountForExpiration+1, mStaticString.charAt(mCountForExpiration)+"");

						mCurrentTextViewFocused.setText(mSbForExpiration.toString());

						mCountForExpiration--;

						if(mCountForExpiration == 2)
							mCountForExpiration--;

						mCurrentTextViewFocused.setText(mSbForExpiration.toString());
					}
				}
				else
				{
					presentStr = presentStr.substring(0,presentStr.length()-1);		
					mCurrentTextViewFocused.setText(presentStr);

				}
			}
		}
		// Runs even when nothing was deleted, keeping the invoice font in step with its length.
		if(mCurrentTextViewFocused.getId() == APIBR.id.enter_card_screen_invoice_et)
		{
			changeInvoiceTextSize(mCurrentTextViewFocused.getText().toString().length());
		}
	}

	/**
	 * Shrinks the invoice font as it fills: 15 up to 12 characters, then 13.5, 13 and 11.5, and 11
	 * at 16. A length of zero or over 16 leaves the size as it is.
	 */
	private void changeInvoiceTextSize(int length)
	{
		if(length != 0)
		{
			if(length <= 12)
				mAllTextViews[5].setTextSize(15.0f);
			else if(length == 13)
				mAllTextViews[5].setTextSize(13.5f);
			else if(length == 14)
				mAllTextViews[5].setTextSize(13.0f);
			else if(length == 15)
				mAllTextViews[5].setTextSize(11.5f);
			else if(length == 16)
				mAllTextViews[5].setTextSize(11.0f);
		}
	}

	/**
	 * Shows a one-button message titled with the configured application name; OK only dismisses
	 * it.
	 */
	public void showAlertDialog(String mAlertDialogMessage)
	{

		new AlertDialog.Builder(this)
		.setIcon(mAppUtilsInstance.getDrawable(this,"ps_icon.png"))
		.setTitle(mCustomizeInstance.getApplicationName())
		.setMessage(mAlertDialogMessage)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.create()
		.show();

	}

	/**
	 * Passes the processing screen's outcome to this screen's caller: for approvedSale,
	 * approvedAuth or declined it returns RESULT_OK with the same action and closes. Any other
	 * action or result code keeps this screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK)
		{
			if(requestCode == APIBRequestCodes.PROCESSING_SCREEN)
			{
				if(data.getAction().equalsIgnoreCase("approvedSale"))
				{
					Intent i = new Intent();
					i.setAction("approvedSale");
					setResult(Activity.RESULT_OK,i);
					finish();
				}
				else if(data.getAction().equalsIgnoreCase("approvedAuth"))
				{
					Intent i = new Intent();
					i.setAction("approvedAuth");
					setResult(Activity.RESULT_OK,i);
					finish();
				}
				else if(data.getAction().equalsIgnoreCase("declined"))
				{
					Intent i = new Intent();
					i.setAction("declined");
					setResult(Activity.RESULT_OK,i);
					finish();
				}
			}
			else if(requestCode == APIBRequestCodes.PROCESSING_SCREEN)
			{
				if(data.getAction().equalsIgnoreCase("declined"))
				{
					Intent i = new Intent();
					i.setAction("declined");
					setResult(Activity.RESULT_OK,i);
					finish();
				}
			}
		}



	}

	/**
	 * Back first hides the keypad if it is showing and returns without the default handling; only
	 * a back press with the keypad hidden reaches the default handling.
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(mParentKeyBoardRl.getVisibility() == View.VISIBLE)
			{
				displayOrHideKeyboard(2);
			}
			else
			{
				return super.onKeyDown(keyCode, event);
			}
			return false;

		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Saves the six field texts, the expiry counter and text, the focused index and keyboard
	 * visibility (1 shown, 2 hidden) under the keys that onCreate and initialTasks read back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ArrayList<String> al = new ArrayList<String>();
		for(int i=0;i<6;i++)
		{
			al.add(mAllTextViews[i].getText().toString());
		}
		outState.putStringArrayList("editTextStates", al);
		outState.putInt("mCountForExpiration", mCountForExpiration);
		outState.putString("mSbForExpiration", mSbForExpiration.toString());
		outState.putString("mWhichTextToHighLight", mWhichTextToHighLight+"");
		if(mParentKeyBoardRl.getVisibility() == View.VISIBLE)
		{
			outState.putInt("savedKeyboardState",1);
		}
		else
		{
			outState.putInt("savedKeyboardState",2);
		}
	}

	/**
	 * The sticker background is set on every resume, from a portrait or a landscape image
	 * depending on mWhichMode.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(mWhichMode == Configuration.ORIENTATION_PORTRAIT)
			mStickerRl.setBackgroundDrawable(mAppUtilsInstance.getDrawable(this, "sticker_manual_entry.png"));
		else
			mStickerRl.setBackgroundDrawable(mAppUtilsInstance.getDrawable(this, "sticker_sma.png"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
