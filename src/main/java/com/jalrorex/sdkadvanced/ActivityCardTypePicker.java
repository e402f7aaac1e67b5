package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Card Type Picker screen. Lets the user check or uncheck card types
 * and returns their states to the caller activity.
 *
 */
public final class ActivityCardTypePicker extends Activity {

	/**
	 * The five rows are in fixed order: Visa, MasterCard, Discover, Amex, All. Index i matches
	 * position i in mCheckPositions and the row's tag.
	 */
	private RelativeLayout[] 				mAllCardTypes				= new RelativeLayout[5];
	
	// ArrayList to store states of mAllCardTypes, It will contain either true or false
	ArrayList<String> 						mCheckPositions				= new ArrayList<String>();
	
	private RelativeLayout 					mParentLayoutRl				= null;
	
	private SharedViewsUtils 				mViewsUtilInstance			= null;
	
	private CustomizeSDKAdvanced 			mCustomizeInstance			= null;
	
	/**
	 * 1 means portrait and 2 means landscape, set in initialTasks. The value stays 0 until then.
	 */
	private int 							mWhichMode					= Configuration.ORIENTATION_UNDEFINED;
	
	// Finishes at once unless the caller passes the expected check extra
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//	getIntent().getStringExtra(" ") is a check, to authenticate, that caller activity has called the activity, don't remove it
		if(getIntent().getStringExtra(" ") != null) {
			if(getIntent().getStringExtra(" ").equalsIgnoreCase("bancard@apia@na")) {
				initialTasks();
			} else {
				// When the activity finishes here, nothing is built and no result is set, so the
				// caller receives RESULT_CANCELED with no data.
				finish();
			}
		} else {
			finish();
		}
		
	}

	/**
	 * This method initializes/creates main layout mParentLayoutRl by calling relative method and then adds all the child layouts
	 */
	private void initialTasks() {
		initializeInstances();
		
		// PORTRAIT locks portrait, while USER and LANDSCAPE both lock landscape. Any other value
		// leaves the orientation unrequested.
		if(mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) { // only portrait mode
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if(mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER || mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) { // only landscape mode or both portrait and landscape mode
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		// mWhichMode follows the orientation the configuration reports at this moment. It then
		// decides the background drawable and the list width.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // portrait
			mWhichMode = Configuration.ORIENTATION_PORTRAIT;
			APIBLogs.i("ActivityRecentVoidRefund", "whichMode = " + mWhichMode);
		} else { // landscape
			mWhichMode = Configuration.ORIENTATION_LANDSCAPE;
			APIBLogs.i("ActivityRecentVoidRefund", "whichMode = " + mWhichMode);
		}
		
		addViewsToParentLayout();
		setContentView(mParentLayoutRl);
	}

	// Gets references of all the utility/Instance classes
	private void initializeInstances() {
		mViewsUtilInstance = SharedViewsUtils.getInstance(this);
		mCustomizeInstance = CustomizeSDKAdvanced.getInstance(this);
		
		// Get a list of which card type should be enabled/disabled at start, it will have either true or false
		mCheckPositions = getIntent().getStringArrayListExtra("cardTypes");
		
		// Print it on logs
		APIBLogs.i("", "mCheckPositions = " + mCheckPositions);
	}

	// Get child layouts and add all these layouts to parent layout
	private void addViewsToParentLayout() {
		RelativeLayout.LayoutParams mLayoutParams = null;
		
		// This is just temporary to hold a reference of ScrollView
		ScrollView sv = null;
		
		// Create parent layout
		mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mParentLayoutRl = new RelativeLayout(this);
		mParentLayoutRl.setLayoutParams(mLayoutParams);
		// Drawables are used only when the background colour is disabled and a portrait drawable
		// exists. Otherwise the colour is applied.
		if(!mCustomizeInstance.getBackgroundColorEnabled() && mCustomizeInstance.getPortraitBackgroundDrawable() != null) {
			if(mWhichMode == Configuration.ORIENTATION_PORTRAIT) {
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getPortraitBackgroundDrawable());
			} else {
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getLandscapeBackgroundDrawable());
			}
		} else {
			if(mCustomizeInstance.getBackgroundColorEnabled()) {
				mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
			} else {
				mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
			}
		}
		
		// Create child layouts one by one 
		
		// Add all 5 types as mentioned below string
		mAllCardTypes[0] = getSingleRow("Visa", APIBR.id.card_type_picker_visa_rl, 0);
		mAllCardTypes[1] = getSingleRow("MasterCard", APIBR.id.card_type_picker_master_card_rl, 1);
		mAllCardTypes[2] = getSingleRow("Discover", APIBR.id.card_type_picker_discover_rl, 2);
		mAllCardTypes[3] = getSingleRow("Amex", APIBR.id.card_type_picker_amex_rl, 3);
		mAllCardTypes[4] = getSingleRow("All", APIBR.id.card_type_picker_all_rl, 4);
		
		// Add all above 5 layouts to the LinearLayout
		mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout tempLl = new LinearLayout(this);
		tempLl.setOrientation(LinearLayout.VERTICAL);
		tempLl.setLayoutParams(mLayoutParams);
		tempLl.addView(mAllCardTypes[0]);
		tempLl.addView(mAllCardTypes[1]);
		tempLl.addView(mAllCardTypes[2]);
		tempLl.addView(mAllCardTypes[3]);
		tempLl.addView(mAllCardTypes[4]);
		
		// Add LinearLayout as a child to ScrollView
		if(mWhichMode == Configuration.ORIENTATION_PORTRAIT) {
			mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		} else {
			// In landscape the list is 320 pixels wide instead of full width.
			mLayoutParams = new RelativeLayout.LayoutParams(320, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		// The list sits below the sub-title by id, so that layout must carry history_sub_title_rl.
		mLayoutParams.addRule(RelativeLayout.BELOW, APIBR.id.history_sub_title_rl);
		sv = new ScrollView(this);
		sv.setId(APIBR.id.search_screen_sv);
		sv.addView(tempLl);
		sv.setLayoutParams(mLayoutParams);
		
		RelativeLayout rl = mViewsUtilInstance.getHistorySubTitleLayout("CARD TYPE", 0);
		// The back icon shares clickListener. Its id routes it to the branch that returns the
		// result.
		rl.findViewById(APIBR.id.history_sub_title_back_iv).setOnClickListener(clickListener);
		
		// The order of addView sets the layering: title bar, then sub-title, then list.
		mParentLayoutRl.addView(mViewsUtilInstance.getTitleBar(mWhichMode));
		mParentLayoutRl.addView(rl);
		mParentLayoutRl.addView(sv);
	}

	// This method is used to construct layout for each row 
	private RelativeLayout getSingleRow(String textStatic, int layoutId, int i) {

		RelativeLayout.LayoutParams mLayoutParams = null;
		
		// Create main layout
		mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 50);
		RelativeLayout rl = new RelativeLayout(this);
		// The tag is the row index. The click handler casts it to Integer to index mCheckPositions
		// and mAllCardTypes.
		rl.setTag(i);
		rl.setBackgroundColor(Color.WHITE);
		rl.setId(layoutId);
		rl.setOnClickListener(clickListener);
		rl.setLayoutParams(mLayoutParams);
		
		mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mLayoutParams.leftMargin = 15;
		
		// Add TextView with text as textStatic
		TextView tempSTaticTv = new TextView(this);
		tempSTaticTv.setText(textStatic);
		tempSTaticTv.setTextSize(13);
		tempSTaticTv.setTextColor(Color.BLACK);
		tempSTaticTv.setLayoutParams(mLayoutParams);
		
		mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mLayoutParams.rightMargin = 20;
		
		// Add ImageView with image as check.png
		ImageView arrowIv = new ImageView(this);
		arrowIv.setId(APIBR.id.card_type_picker_check_iv);
		arrowIv.setBackgroundDrawable(SharedAppUtils.getInstance().getDrawable(this, "check.png"));
		arrowIv.setLayoutParams(mLayoutParams);
		
		mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Add another layout which will act like a line
		View lineView = new View(this);
		// A translucent grey, 1-pixel-high line along the bottom of the row.
		lineView.setBackgroundColor(0x44999999);
		lineView.setLayoutParams(mLayoutParams);
		
		rl.addView(tempSTaticTv);
		rl.addView(arrowIv);
		rl.addView(lineView);
		
		// If state of position i should be false, then hide check icon (arrowIv)
		if(mCheckPositions.get(i).equalsIgnoreCase("false")) {
			arrowIv.setVisibility(View.INVISIBLE);
		}
		
		return rl;
	}
	
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// return states/data at back key pressed, to make it simple, here APIBR.id.history_sub_title_back_iv is used
			if(v.getId() == APIBR.id.history_sub_title_back_iv) {
				
				// This is just to add information to intent, so that caller activity can extract and work on this data
				Intent i = new Intent();
				// Returns the list received as "cardTypes", with its values changed in place.
				i.putStringArrayListExtra("cardTypes", mCheckPositions);
				
				setResult(RESULT_OK, i);
				finish();
				
			} else {
				
				// If user clicks on "All" option, then check status of all option and if it is true, make all other states false and viceversa 
				if((Integer)v.getTag() == 4) {
					
					// If All is checked, all five rows become "false". Otherwise all five become
					// "true".
					if(mCheckPositions.get(4).equalsIgnoreCase("true")) {
						
						for(int i = 0; i < 5; i++) {
							mCheckPositions.set(i, "false");
							mAllCardTypes[i].findViewById(APIBR.id.card_type_picker_check_iv).setVisibility(View.INVISIBLE);
						}
						
					} else {
						
						for(int i = 0; i < 5; i++) {
							mCheckPositions.set(i, "true");
							mAllCardTypes[i].findViewById(APIBR.id.card_type_picker_check_iv).setVisibility(View.VISIBLE);
						}
						
					}
					
				} else {
					// Unchecking any of visa, master_card, discover, amex also unchecks "All"
					if(mCheckPositions.get((Integer)v.getTag()).equalsIgnoreCase("true")) {
						
						mAllCardTypes[4].findViewById(APIBR.id.card_type_picker_check_iv).setVisibility(View.INVISIBLE);
						mCheckPositions.set(4, "false");
						
						v.findViewById(APIBR.id.card_type_picker_check_iv).setVisibility(View.INVISIBLE);
						mCheckPositions.set((Integer)v.getTag(), "false");
						
					} else {
						
						v.findViewById(APIBR.id.card_type_picker_check_iv).setVisibility(View.VISIBLE);
						mCheckPositions.set((Integer)v.getTag(), "true");

					}
				}
				
				APIBLogs.i("", "mCheckPositions = " + mCheckPositions);
			}
		}
	};
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// This method is called at back key press
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key returns the same result as the back icon. super.onKeyDown still runs after
		// finish().
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// This is just to add information to intent, so that caller activity can extract and work on this data
			Intent i = new Intent();
			i.putStringArrayListExtra("cardTypes", mCheckPositions);
			
			setResult(RESULT_OK, i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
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
