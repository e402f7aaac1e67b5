/*
 * Runs the payment charge screen, with every view built in code. onCreate goes on only when the
 * launch intent carries the expected token under the blank-named extra. It then builds the layout,
 * shows the amount and registers a broadcast receiver. The receiver and the rotation handler show
 * or hide a dimming overlay with a swipe image, depending on whether the reader reports plugged or
 * unplugged. A swipe hands card data to ActivityProcessing, and the manual button opens
 * ActivityEnterCardNumber. Both return through onActivityResult, which finishes the screen, fires
 * the approved or declined callback with values read from shared preferences, and clears those
 * values.
 */
package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 
 * Charge screen of the SDK <br />
 * Showing TextViews for amount and buttons to go back or to enter the card number manually <br />
 * The card number can also be swiped from the 3in1 device
 *
 */
public final class ActivityCharge extends Activity {

	private ImageView mBackIv = null;
	private ImageView mChargeOrEnterCardManuallyIv = null;
	
	private TextView mPriceTv = null;
	private TextView mTotalTextTv = null;
	
	private RelativeLayout mParentLayoutRl = null;
	private RelativeLayout mStickerRl = null;
	
	/**
	 * Dimming overlay and swipe-card image start null. showCardSwipe creates them on first use and
	 * reuses them after that, including across rotations.
	 */
	private View mBlurView = null;
	private ImageView mMiddleImage = null;
	
	private SharedViewsUtils mViewsUtilInstance = null;
	private CustomizeSDKAdvanced mCustomizeInstance = null;
	private APIBSharedPreferences mPreferenceInstance = null;
	
	/**
	 * Every sizing branch tests only for portrait, so any other stored value is laid out as
	 * landscape.
	 */
	private int mWhichMode = Configuration.ORIENTATION_UNDEFINED;
	
	/**
	 * Set only after registerReceiver has run, so onDestroy skips unregistering when a rejected
	 * launch finished early.
	 */
	private boolean mReceiverRegistered = false;
	
	/**
	 * register receiver
	 * adding views to this activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		// Without the expected token the activity finishes before any view or receiver is created,
		// and the receiver flag stays false.
		if (getIntent().getStringExtra(" ") != null) {
			if (getIntent().getStringExtra(" ").equalsIgnoreCase("bancard@apia@na")) {
				initialTasks();
				functionality();
			
				APIBLogs.i("ActivityMain", "registerReceiver service");
			
				registerReceiver(mIntentReceiver, new IntentFilter(""));
				mReceiverRegistered = true;
			
				// The starting overlay state follows the reader state that HeadsetService tracks.
				if (HeadsetService.isDeviceConnected) {
					showCardSwipe(true, 0);
				} else {
					showCardSwipe(false, 0);
					// Arms the one-shot reader prompt. displayConnectCardReader shows its dialog
					// only while this flag reads true, and tapping OK resets it to false.
					APIBSharedPreferences.getInstance(this).savePreference("connect_reader_popup", "true");
					// The amount string is parsed as a float, and a non-numeric value makes
					// parseFloat throw here. For zero or negative amounts the prompt is skipped,
					// and the invalid-amount alert from onResume appears instead.
					if (Float.parseFloat(mCustomizeInstance.getAmount()) > 0) {
						displayConnectCardReader();
					}
				}
			} else {
				finish();
			}
		} else {
			finish();
		}
	}
	
	/**
	 * this method will be called when the screen will rotate
	 * if the orientation is portrait then change orientation of views to portrait
	 * if the orientation is landscape then change orientation of views to landscape
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mWhichMode = Configuration.ORIENTATION_PORTRAIT;
			// Passing 2 keeps the parent's existing params and skips re-adding the invoice label.
			// It also clears the parent before adding its children again.
			addViewsToParentLayout(2);
			mStickerRl.setBackgroundDrawable(SharedAppUtils.getInstance().getDrawable(ActivityCharge.this, "sticker_manual_entry_small.png"));
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mWhichMode = Configuration.ORIENTATION_LANDSCAPE;
			addViewsToParentLayout(2);
			mStickerRl.setBackgroundDrawable(SharedAppUtils.getInstance().getDrawable(ActivityCharge.this, "sticker_smalll.png"));
		}
		
		// Rebuilding removed the overlay views from the parent, so they are attached again here if
		// the reader is connected.
		if (HeadsetService.isDeviceConnected) {
			showCardSwipe(true, 0);
		} else {
			showCardSwipe(false, 0);
		}
		
		// showCardSwipe with 0 reuses the old swipe image at its old size, so the image is resized
		// here for the new orientation.
		changeMiddleImageParams();
	}

	/**
	 * A visible swipe image becomes 256x256 and centred in portrait, or 210x210, centred
	 * horizontally with a 10 px top margin, otherwise. A missing or hidden image is left alone.
	 */
	private void changeMiddleImageParams() {
		if (mMiddleImage != null) {
			if (mMiddleImage.getVisibility() == View.VISIBLE) {
				RelativeLayout.LayoutParams mLayoutParams = null;
				if (mWhichMode == Configuration.ORIENTATION_PORTRAIT) {
					mLayoutParams = new RelativeLayout.LayoutParams(256, 256);
					mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					mMiddleImage.setMaxWidth(256);
					mMiddleImage.setMaxHeight(256);
				} else {
					mLayoutParams = new RelativeLayout.LayoutParams(210, 210);
					mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					mLayoutParams.topMargin = 10;
					mMiddleImage.setMaxWidth(210);
					mMiddleImage.setMaxHeight(210);
				}
				mMiddleImage.setLayoutParams(mLayoutParams);
			}
		}
	}

	/**
	 * <uL>
	 * <li> initialize instances 
	 * <li> set requested orientation as per development configuration
	 * <li> get this current mode of orientation
	 * <li> initialize views and variables
	 * <li> give id's to parent and child of the parent
	 * <li> add all views to parent layout
	 * <li> set parent to content view
	 * </uL>
	 */
	private void initialTasks() {
		initializeInstances();

		// USER and LANDSCAPE settings both lock landscape. Any other value leaves the requested
		// orientation unchanged.
		if (mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER || mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
			
		// mWhichMode must be set before any view is built, because every layout branch reads it.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mWhichMode = Configuration.ORIENTATION_PORTRAIT;
    	} else {
    		mWhichMode = Configuration.ORIENTATION_LANDSCAPE;
    	}
        
        // Views must exist before ids are assigned. Ids must be assigned before layout, because
        // the RIGHT_OF and ABOVE rules read mBackIv's id.
        initializeVariables();
        setIdsForViews();
        addViewsToParentLayout(1);
        
        setContentView(mParentLayoutRl);
	}

	/**
	 * 
	 * alert to connect card reader
	 */
	private void displayConnectCardReader() {
		// The dialog is built on every call but shown only while the connect_reader_popup
		// preference reads "true". Tapping OK stores "false", so the prompt stays hidden until
		// onCreate arms it again.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(mCustomizeInstance.getApplicationName());
		alertDialog.setMessage("Connect your card reader to your device");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				APIBSharedPreferences.getInstance(ActivityCharge.this).savePreference("connect_reader_popup", "false");
			}
		});
		if (APIBSharedPreferences.getInstance(this).getPreference("connect_reader_popup", "false").equalsIgnoreCase("true")) { 
			alertDialog.show();
		}
	}

	/**
	 * <ul>
	 * <li>get instance of shared views util
	 * <li>get instance of customization
	 * <li>get instance of preference
	 * </ul>
	 */
	private void initializeInstances() {
		// Later layout and callback code uses these three helpers, so initialTasks runs this step
		// first.
		mViewsUtilInstance = SharedViewsUtils.getInstance(this); 
		mCustomizeInstance = CustomizeSDKAdvanced.getInstance(this);
		mPreferenceInstance = APIBSharedPreferences.getInstance(this);
	}
	
	/**
	 * <ul>
	 * <li>create parent, sticker, text and button views
	 * <li>give events to buttons
	 * </ul>
	 */
	private void initializeVariables() {
		mParentLayoutRl = new RelativeLayout(this);
		// Full-width sticker, 61 px tall, obtained from the shared views utility. An invoice label
		// may be added to it later.
		mStickerRl = mViewsUtilInstance.getStickerLayout(LayoutParams.MATCH_PARENT, 61);
		
		mPriceTv = new TextView(this);
		mTotalTextTv = new TextView(this);
		mBackIv = new ImageView(this);
		mChargeOrEnterCardManuallyIv = new ImageView(this);
		
		// Both buttons share one listener that switches on view id, so each one needs its own id
		// from setIdsForViews.
		mBackIv.setOnClickListener(clickListener);
		mChargeOrEnterCardManuallyIv.setOnClickListener(clickListener);
	}
	
	/**
	 * 
	 *set id's for views as per the unique number
	 */
	private void setIdsForViews() {
		// clickListener switches on these ids, and the layout rules use them as anchors.
		mParentLayoutRl.setId(APIBR.id.parent_layout_rl);
		mBackIv.setId(APIBR.id.back_iv);
		mChargeOrEnterCardManuallyIv.setId(APIBR.id.charge_screen_charge_or_enter_card_manually_iv);
		mPriceTv.setId(APIBR.id.charge_screen_price_iv);
	}
	
	/**
	 * <ul>
	 * <li>set parameter to parent
	 * <li>set background, buttons, price and total texts and invoice
	 * <li>add all views to parent
	 * </ul>
	 * @param callFrom may be 1 or 2
	 */
	private void addViewsToParentLayout(int callFrom) {
		// callFrom 1 is the first build from initialTasks and gives the parent fill-parent params.
		// Any other value marks a rebuild after rotation.
		boolean appearsFrom = false;
		android.widget.RelativeLayout.LayoutParams mLayoutParams = null;
		if (callFrom == 1) {
			mLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			mParentLayoutRl.setLayoutParams(mLayoutParams);
		} else {
			appearsFrom = true;
		}
		
		// A background drawable is used only when colour is disabled and a portrait drawable is
		// present. Orientation then decides which drawable is applied; otherwise the configured
		// colour is set.
		if (!mCustomizeInstance.getBackgroundColorEnabled() && mCustomizeInstance.getPortraitBackgroundDrawable() != null) {
			if (mWhichMode == Configuration.ORIENTATION_PORTRAIT) {
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getPortraitBackgroundDrawable());
			} else {
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getLandscapeBackgroundDrawable());
			}
		} else if (mCustomizeInstance.getBackgroundColorEnabled()) {
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
        } else {
        	mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
        }
		
		
		mLayoutParams = new RelativeLayout.LayoutParams(101, 58);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		if (mWhichMode != Configuration.ORIENTATION_PORTRAIT) {
			int[] mScreenResolutionIa = SharedAppUtils.getInstance().getScreenResolution(this);
			// In landscape the back button moves toward the centre. If the first entry of the
			// resolution array is 1280, the left margin is 640 - 180 = 460 px.
			mLayoutParams.leftMargin = (mScreenResolutionIa[0] / 2) - 180;
		}
		mBackIv.setMaxWidth(101);
		mBackIv.setMaxHeight(58);
		mBackIv.setBackgroundDrawable(mCustomizeInstance.getBackButtonDrawable());
		mBackIv.setLayoutParams(mLayoutParams);
		
		mLayoutParams = new RelativeLayout.LayoutParams(208, 58);
		// In portrait the charge button sits at the right edge. In landscape it sits 60 px right
		// of the back button, at the bottom in both cases.
		if (mWhichMode == Configuration.ORIENTATION_PORTRAIT) {
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			mLayoutParams.addRule(RelativeLayout.RIGHT_OF, mBackIv.getId()); 
			mLayoutParams.leftMargin = 60;
		}
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mChargeOrEnterCardManuallyIv.setMaxWidth(208);
		mChargeOrEnterCardManuallyIv.setMaxHeight(58);
		mChargeOrEnterCardManuallyIv.setBackgroundDrawable(mCustomizeInstance.getEnterCardButtonDrawable());
		mChargeOrEnterCardManuallyIv.setLayoutParams(mLayoutParams);
		
		mLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The price and label hang below the title bar, which is added last. RelativeLayout
		// resolves rules by sibling id, whatever the order in which views were added.
		mLayoutParams.addRule(RelativeLayout.BELOW, APIBR.id.title_bar_tv);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		if (mWhichMode == Configuration.ORIENTATION_PORTRAIT) {
			mLayoutParams.topMargin = -10;
			mLayoutParams.rightMargin = 10;
		} else {
			mLayoutParams.topMargin = -8;
			mLayoutParams.rightMargin = 80;
		}
		
		mPriceTv.setTypeface(Typeface.DEFAULT_BOLD);
		mPriceTv.setTextSize(40);
		mPriceTv.setTextColor(Color.BLACK);
		mPriceTv.setLayoutParams(mLayoutParams);
		
		mLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.BELOW, APIBR.id.title_bar_tv);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		if (mWhichMode == Configuration.ORIENTATION_PORTRAIT) {
			mLayoutParams.leftMargin = 20;
			mLayoutParams.topMargin = 1;
		} else {
			mLayoutParams.leftMargin = 100;
			mLayoutParams.topMargin = 3;
		}
		
		mTotalTextTv.setTypeface(Typeface.DEFAULT_BOLD);
		mTotalTextTv.setText("TOTAL\nAMOUNT \n$");
		mTotalTextTv.setTextSize(11);
		mTotalTextTv.setTextColor(Color.rgb(128, 131, 132));
		mTotalTextTv.setLayoutParams(mLayoutParams);
		
		// The sticker keeps its invoice label when the screen rotates, so it is added only once.
		if (mCustomizeInstance.getInvoice().length() > 0 && !appearsFrom) {
			mLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mLayoutParams.bottomMargin = 5;
			
			TextView mInvoiceTv = new TextView(this);
			mInvoiceTv.setTypeface(Typeface.DEFAULT_BOLD);
			// Long invoices are shortened. A 20-character invoice shows its first 12 characters
			// plus "...", while one of up to 14 characters is shown whole.
			if (mCustomizeInstance.getInvoice().length() > 14) {
				mInvoiceTv.setText("Invoice: #" + mCustomizeInstance.getInvoice().substring(0, 12) + "...");
			} else {
				mInvoiceTv.setText("Invoice: #" + mCustomizeInstance.getInvoice());
			}
			mInvoiceTv.setTextSize(14);
			mInvoiceTv.setTextColor(Color.BLACK);
			mInvoiceTv.setLayoutParams(mLayoutParams);
			mStickerRl.addView(mInvoiceTv);
		}
		
		// The parent is cleared before a rebuild, because adding a view that already has a parent
		// throws IllegalStateException. Clearing also drops the overlay views.
		if (appearsFrom) {
			mParentLayoutRl.removeAllViews();
			addAllViewsToParent();
		} else {
			addAllViewsToParent();
		}
		
	}
	/**
	 * 
	 * set back button parameters only
	 */
	private void setBackButtonParams(){
		// Repeats the back-button sizing from addViewsToParentLayout, so onResume can recompute
		// the landscape margin from the current screen width.
		android.widget.RelativeLayout.LayoutParams mLayoutParams;
		mLayoutParams = new RelativeLayout.LayoutParams(101, 58);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		if (mWhichMode != Configuration.ORIENTATION_PORTRAIT) {
			int[] mScreenResolutionIa = SharedAppUtils.getInstance().getScreenResolution(this);
			mLayoutParams.leftMargin = (mScreenResolutionIa[0] / 2) - 180;
		}
		mBackIv.setMaxWidth(101);
		mBackIv.setMaxHeight(58);
		mBackIv.setBackgroundDrawable(mCustomizeInstance.getBackButtonDrawable());
		mBackIv.setLayoutParams(mLayoutParams);
	}
	
	/**
	 * add all views to parent
	 * 
	 */
	private void addAllViewsToParent() {
		// Add order sets drawing order. showCardSwipe appends its overlay after these views, so
		// the overlay draws over them.
		mParentLayoutRl.addView(mStickerRl);
		mParentLayoutRl.addView(mChargeOrEnterCardManuallyIv);
		mParentLayoutRl.addView(mBackIv);
		mParentLayoutRl.addView(mPriceTv);
		mParentLayoutRl.addView(mTotalTextTv);
		mParentLayoutRl.addView(mViewsUtilInstance.getTitleBar(mWhichMode));
	}

	/**
	 * if visibility is true then add Blur and SwipeNow
	 * if visibility is false then remove Blur and SwipeNow
	 * 
	 * @param visibility - may be true or false
	 * @param appearFrom - 1 recreates the Blur and SwipeNow views
	 */
	private void showCardSwipe(boolean visibility, int appearFrom) {
		android.widget.RelativeLayout.LayoutParams mLayoutParams = null;
		// Passing 1 forces fresh overlay views, while 0 reuses the existing ones. The dim layer
		// fills the parent above the back button, so the bottom buttons stay undimmed.
		if (mBlurView == null || appearFrom == 1) {
			mLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			mLayoutParams.addRule(RelativeLayout.ABOVE, mBackIv.getId());
			mBlurView = new View(this);
			// An ARGB value with alpha 0x60 and black colour, which is about 38% opaque.
			mBlurView.setBackgroundColor(0x60000000);
			mBlurView.setLayoutParams(mLayoutParams);
		}
		
		if (mMiddleImage == null || appearFrom == 1) {
			mMiddleImage = new ImageView(this);

			if (mWhichMode == Configuration.ORIENTATION_PORTRAIT) {
				mLayoutParams = new RelativeLayout.LayoutParams(256, 256);
				mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				mMiddleImage.setMaxWidth(256);
				mMiddleImage.setMaxHeight(256);
			} else {
				// The landscape image starts at 200x200. changeMiddleImageParams later sets
				// 210x210 after a rotation.
				mLayoutParams = new RelativeLayout.LayoutParams(200, 200);
				mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				mLayoutParams.topMargin = 10;
				mMiddleImage.setMaxWidth(200);
				mMiddleImage.setMaxHeight(200);
			}
			mMiddleImage.setBackgroundDrawable(mCustomizeInstance.getSwipeCardNowDrawable());
			mMiddleImage.setLayoutParams(mLayoutParams);
		}
		
		// Removing before adding keeps repeated true calls from adding duplicates and puts the
		// overlay over any newer children. Calling removeView on a view that is not a child does
		// nothing.
		if (visibility) {
			mParentLayoutRl.removeView(mBlurView);
			mParentLayoutRl.removeView(mMiddleImage);
			
			mParentLayoutRl.addView(mBlurView);
			mParentLayoutRl.addView(mMiddleImage);	
		} else {
			mParentLayoutRl.removeView(mBlurView);
			mParentLayoutRl.removeView(mMiddleImage);
		}
	}

	
	/**
	 * set amount to amount textview
	 */
	private void functionality() {
		// Stores the raw amount string under priceAmount and shows the same string, unformatted,
		// as the price.
		mPreferenceInstance.savePreference("priceAmount", mCustomizeInstance.getAmount());
		mPriceTv.setText(mCustomizeInstance.getAmount());
    }
    
	/**
	 * check if amount is valid or not
	 * if amount is not valid then show alert and make callback declined
	 */
	private void validationOfAmount() {
    	// The negated comparison also treats NaN as invalid: parseFloat("NaN") gives NaN, and NaN
    	// > 0 is false.
    	if (!(Float.parseFloat(mCustomizeInstance.getAmount()) > 0)) {
    		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    		alertDialog.setTitle(mCustomizeInstance.getApplicationName());
    		alertDialog.setMessage("Please enter a valid amount");
    		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
    		   public void onClick(DialogInterface dialog, int which) {
    			   mCustomizeInstance.callBackNormalDeclined();
    			   finish();
    		   }
    		});
    		// The dialog cannot be cancelled, so OK is the only way out, and OK reports declined
    		// and finishes.
    		alertDialog.setCancelable(false);
    		alertDialog.show();
    	}
    }
    
	/**
	 * events for buttons
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v != null) {
				switch (v.getId()) {
				case APIBR.id.back_iv:
					// The host is told the charge was declined before the screen closes.
					mCustomizeInstance.callBackNormalDeclined();
					finish();
					break;
				case APIBR.id.charge_screen_charge_or_enter_card_manually_iv:
					Intent in = new Intent(ActivityCharge.this, ActivityEnterCardNumber.class);
					in.putExtra(" ", "bancard@apia@na");
					// A fromWhichClick of "charge", in any letter case, gives Sale; any other
					// value gives Auth.
					if (getIntent().getStringExtra("fromWhichClick").equalsIgnoreCase("charge")) {
						in.putExtra("transaction_type", "Sale");
					} else {
						in.putExtra("transaction_type", "Auth");
					}
					startActivityForResult(in, APIBRequestCodes.ENTER_CARD_MANUALLY_SCREEN);
					break;
				}
			}
		}
	};
	
	/**
	 * called when the card reader is connected or disconnected
	 * and when a card has been swiped; a swiped card is passed on for processing
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// deviceStatus selects the branch. Values other than the three handled ones are logged
			// and otherwise ignored.
			String deviceStatus = intent.getStringExtra("deviceStatus");
			APIBLogs.i("ActivityMain", "mIntentReceiver - " + deviceStatus);
			
			if (deviceStatus.equalsIgnoreCase("plugged")) {		// 3in1 device is connected to device
				showCardSwipe(true, 0);
			} else if (deviceStatus.equalsIgnoreCase("unplugged")) {	// 3in1 device is disconnected from device
				showCardSwipe(false, 0);
			} else if (deviceStatus.equalsIgnoreCase("swpieSuccess")) {
				// A name such as "LAST/FIRST^rest" is cut at the first caret to "LAST/FIRST",
				// split on the slash and reordered to "FIRST LAST". Leftover slashes become spaces
				// and carets are dropped.
				String str = intent.getStringExtra("card_holder_name");
				if(str.indexOf('^')!=-1){
					str = str.substring(0,str.indexOf('^'));
				}
				String[] strGivenName = str.trim().split("/");
				if(strGivenName.length>1){
					str=strGivenName[1]+" "+strGivenName[0];
				}
				str=str.replace("/", " ");
				str=str.replace("^", "");
				str=str.trim();
				mCustomizeInstance.setCustomerName(str);
				String cardNumber = intent.getStringExtra("card_number");
				// The toast keeps only the last four digits, after twelve X's. A number of four or
				// fewer characters is appended whole.
				if (cardNumber.length() > 4) {
					cardNumber = "Card Number : XXXXXXXXXXXX" + cardNumber.substring(cardNumber.length() - 4) + "\n";
				} else {
					cardNumber = "Card Number : XXXXXXXXXXXX" + cardNumber + "\n";
				}
				// getExpireDateString swaps the digit pairs, so "2512" becomes "1225" and is shown
				// as "12/25".
				String displayExpireDate=getExpireDateString(intent.getStringExtra("expiry_date")).substring(0, 2)+"/"+getExpireDateString(intent.getStringExtra("expiry_date")).substring(2);
				APIBToast.getInstance().makeText(ActivityCharge.this,cardNumber + "\nHolder Name: "+str+"\nExpDate: "+ displayExpireDate);
				// The processing screen gets the unmasked card number and expiry exactly as
				// broadcast. CVV, zip and street are empty, and a flag marks the entry as a swipe.
				Intent in = new Intent(ActivityCharge.this, ActivityProcessing.class);
				in.putExtra("card_number", intent.getStringExtra("card_number"));
				in.putExtra("expiry_date", intent.getStringExtra("expiry_date"));
				in.putExtra("cvv_cvc_number", "");
				in.putExtra("zip_code", "");
				in.putExtra("bill_street", "");
				in.putExtra("invoice", mCustomizeInstance.getInvoice());
				in.putExtra("fromEnterCardManually", "false");

				in.putExtra("mag_data", intent.getStringExtra("mag_data"));
				in.putExtra("card_holder_name", intent.getStringExtra("card_holder_name"));
				in.putExtra(" ", "bancard@apia@na");
				if (getIntent().getStringExtra("fromWhichClick").equalsIgnoreCase("charge")) {
					in.putExtra("transaction_type", "Sale");
				} else {
					in.putExtra("transaction_type", "Auth");
				}
					
				APIBLogs.i("ActivityMain", "starting activity");
				startActivityForResult(in, APIBRequestCodes.PROCESSING_SCREEN);
			}	
		}
	};
	/**
	 * swaps the last two digit pairs of the expiry date
	 */
	private String getExpireDateString(String expireDate){
		// Reads only the last four characters, so any longer prefix is dropped. An input shorter
		// than four characters throws StringIndexOutOfBoundsException.
		StringBuffer sbf_expDate=new StringBuffer(); 
		int exlen = expireDate.length();
		sbf_expDate.append(expireDate.charAt(exlen-2));
		sbf_expDate.append(expireDate.charAt(exlen-1));
		sbf_expDate.append(expireDate.charAt(exlen-4));
		sbf_expDate.append(expireDate.charAt(exlen-3));
		return sbf_expDate.toString();
	}

	/**
	 * 
	 * called when a started activity has been completed
	 * if the result is Approved then the approved callback is made
	 * if the result is Declined then the declined callback is made
	 * 
	 * @param requestCode - may be 1 or 2
	 * @param resultCode - only Activity.RESULT_OK is handled
	 * @param data - result of the finished activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK, such as backing out of a child screen, are ignored and
		// leave this screen open.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == APIBRequestCodes.ENTER_CARD_MANUALLY_SCREEN || requestCode == APIBRequestCodes.PROCESSING_SCREEN) {
				// The outcome arrives as the result intent's action string. pnr, invoice and
				// card_type are read from preferences for the callback and then cleared, so the
				// next transaction starts empty.
				if (data.getAction().equalsIgnoreCase("approvedSale")) {
					// finish only marks the activity to close, so the callback below still runs
					// during this call.
					finish();
					mCustomizeInstance.callBackApproved("Approved", mPreferenceInstance.getPreference("pnr", ""), "Sale", mPreferenceInstance.getPreference("invoice", ""), mPreferenceInstance.getPreference("card_type", ""));
			
					mPreferenceInstance.savePreference("pnr", "");
					mPreferenceInstance.savePreference("invoice", "");
					mPreferenceInstance.savePreference("card_type", "");
				} else if (data.getAction().equalsIgnoreCase("approvedAuth")) {
					finish();
					mCustomizeInstance.callBackApproved("Approved", mPreferenceInstance.getPreference("pnr", ""), "Auth", mPreferenceInstance.getPreference("invoice", ""), mPreferenceInstance.getPreference("card_type", ""));
				
					mPreferenceInstance.savePreference("pnr", "");
					mPreferenceInstance.savePreference("invoice", "");
					mPreferenceInstance.savePreference("card_type", "");
				} else if (data.getAction().equalsIgnoreCase("declined")) {
					finish();
					mCustomizeInstance.callBackDeclined("Declined", mPreferenceInstance.getPreference("declinedReason", ""));
				
					// The declined reason is cleared after it is reported, like the approval
					// fields above.
					mPreferenceInstance.savePreference("declinedReason", "");
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports a declined callback, then passes the key on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mCustomizeInstance.callBackNormalDeclined();
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * 
	 * validate amount
	 * set back button parameters
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including a return from a child screen, so the amount check
		// repeats each time.
		validationOfAmount();
		// Recomputes the back button's landscape margin from the current screen width.
		setBackButtonParams();
	}
	
	/**
	 * 
	 * unregister receiver
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		APIBLogs.i("ActivityMain", "unregisterReceiver service");
		
		// The guard avoids unregistering a receiver that was never registered after a rejected
		// launch.
		if (mReceiverRegistered) {
			unregisterReceiver(mIntentReceiver);
		}
	}
}
