/*
 * Shows the details of one transaction, passed in as a string list by the calling screen, and
 * offers one action button whose job depends on where the screen was opened from: email a receipt,
 * void, refund or charge an auth. onCreate checks a marker extra and then calls initialTasks. That
 * fixes the orientation, reads "fromWhich" into mEditable and actionIv, builds every view in code
 * and sets the root layout as content. Clicks open the amount editor, the void, refund or auth
 * screens, or start email tasks whose outcome arrives on mResponseHandler. Approved or declined
 * results from child screens are passed back to the caller, and the edited amount and the open
 * email dialog survive recreation through the saved bundle and shared preferences.
 */
package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * ActivityDetail
 *
 * This Class is for showing the Transaction Details for All Recent Transactions.
 *
 */
public final class ActivityDetail extends Activity {

	/**
	 * Root layout, created in initializeVariables and filled in addViewsToParentLayout; it is the
	 * content view, so the whole screen is built in code.
	 */
	private RelativeLayout mParentLayoutRl = null;
	private SharedViewsUtils mViewsUtilInstance = null;	
	private SharedAppUtils mAppsUtilsInstance = null;
	private CustomizeSDKAdvanced mCustomizeInstance = null;
	private APIBSharedPreferences mPreferenceInstance = null;
	private APIBToast mToastInstance = null;

	/**
	 * Value views in header order: 0 customer name, 1 transaction type, 2 total amount, 3 date and
	 * time, 4 card number. Index 2 holds the current, possibly edited, amount, and code that sends
	 * it drops its first character with substring(1).
	 */
	private TextView[] mAllTextViews = null;
	private ImageView mSignatureIv = null;

	/**
	 * Cleared for "recent" and "void"; decides whether the "(EDITABLE)" label and arrow appear and
	 * whether tapping the amount row opens the editor.
	 */
	private boolean mEditable = true;
	/**
	 * The amount as first shown, before any edit. Comparing it with the current text of
	 * mAllTextViews[2] detects a partial amount.
	 */
	private String mActualAmount = "";
	/**
	 * Transaction fields from the calling screen. Indices 0 to 4 fill the value views. The click
	 * code also reads index 8 as an integer transaction id, index 9 in the place of an email
	 * address, and indices 10 and 11.
	 */
	private ArrayList<String> mFromMostRecent = null;
	/**
	 * 0 none, 1 recent (email receipt), 2 void, 3 refund, 4 auth. It picks the button's drawable,
	 * its size and what a click does.
	 */
	private int actionIv = 0;
	
	/** 1 = portrait, 2 = landscape **/
	private int mWhichMode = Configuration.ORIENTATION_UNDEFINED;
	
	/**
	 * The activity closes at once unless the extra stored under a one-space key equals a fixed
	 * marker string, compared ignoring case; child screens are started with the same extra.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		/** request window Title **/
		super.onCreate(savedInstanceState);
		// Must come before setContentView in initialTasks, because the platform rejects window
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	

		/** check intent value **/
		if(getIntent().getStringExtra(" ") != null ) {		
			// The same marker is put on the intents for ActivityEditableAmount,
			// ActivityTransactionDetailPage and ActivityTransactionAuth.
			if(getIntent().getStringExtra(" ").equalsIgnoreCase("bancard@apia@na")) {

				/** initial tasks **/
				initialTasks();

				/** initializing variable **/		
				mActualAmount = mAllTextViews[2].getText().toString();

				/** restore data on orientation change **/
				if(savedInstanceState != null) {		            	
					// Runs after mActualAmount has taken the original list value, so the edited
					// amount comes back on screen while the original stays the reference for
					// partial-amount checks.
					mAllTextViews[2].setText(savedInstanceState.getString("restoreAmountText"));		            	
				}

				/** if Alerts had been shown earlier, again show alerts with previous data **/
				if(mPreferenceInstance.getPreference("detailScreenAlerts", "false").equalsIgnoreCase("true")) {
					// The "detailScreenAlerts" flag is true only while the email dialog is open.
					// Seeing it true here means the activity was recreated with the dialog
					// showing, so the dialog is reopened with the texts saved in
					// onSaveInstanceState.
					inputEmailDialog(mPreferenceInstance.getPreference("detailScreenAlertsText1", ""), mPreferenceInstance.getPreference("detailScreenAlertsText2", ""));
				}
			}
			else {
				// A wrong marker closes the screen without building any views.
				finish();
			}
		}
		else {
			// A missing marker extra also closes the screen without building views.
			finish();
		}
	}


	/**
	 * initialTasks Activity handling Initial tasks
	 */
	private void initialTasks() {
		// Must run first, since the orientation check below and all later setup read these helper
		// fields.
		initializeInstances();

		// Configured PORTRAIT forces portrait, and USER or LANDSCAPE force landscape. Any other
		// value leaves the orientation free.
		if (mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Orientation: Portrait
		} else if (mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER ||
				mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //Orientation: Landscape
		}

		/** setting the which mode **/
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Taken from the current configuration, not the requested one. Any value other than
			// portrait, undefined included, counts as landscape. It chooses the background
			// drawable, the scroll width and where the button sits.
			mWhichMode = Configuration.ORIENTATION_PORTRAIT;
			APIBLogs.i("ActivityDetail", "whichMode = " + mWhichMode);
		}
		else { //Orientation: Landscape
			mWhichMode = Configuration.ORIENTATION_LANDSCAPE;
			APIBLogs.i("ActivityDetail", "whichMode = " + mWhichMode);
		}

		/** getting From Which values **/
		Intent i = getIntent();
		// Matched ignoring case. A missing or unknown value leaves mEditable true and actionIv 0;
		// the button is then added with no drawable and clicks on it do nothing.
		String fromWhich = i.getStringExtra("fromWhich");

		if(fromWhich != null) {			
			if(fromWhich.equalsIgnoreCase("recent")) {
				// Recent transactions are read-only and the button emails a receipt.
				mEditable = false;
				actionIv = 1;
			}
			else if(fromWhich.equalsIgnoreCase("void")) {
				mEditable = false;
				actionIv = 2;
			}
			else if(fromWhich.equalsIgnoreCase("refund")) {
				// Refund and auth keep the amount editable, so a smaller amount can be sent.
				actionIv = 3;
			}
			else if(fromWhich.equalsIgnoreCase("auth")) {
				actionIv = 4;
			}
		}
		
		/** instantiating **/
		initializeVariables();

		/** add Views to Parent layout **/
		addViewsToParentLayout();

		/** setContentView **/
		setContentView(mParentLayoutRl);
	}
	
	
	/**
	 * Each helper is fetched through its getInstance method and kept in a field for the rest of
	 * the activity.
	 */
	private void initializeInstances() {
		mViewsUtilInstance = SharedViewsUtils.getInstance(this);
		mAppsUtilsInstance = SharedAppUtils.getInstance();
		mCustomizeInstance = CustomizeSDKAdvanced.getInstance(this);
		mPreferenceInstance = APIBSharedPreferences.getInstance(this);
		mToastInstance = APIBToast.getInstance();
	}

	/**
	 * initializeVariables Activity for initializing variables
	 */
	private void initializeVariables() {
		/** instantiating **/
		mParentLayoutRl = new RelativeLayout(this);	

		/** getting all transactions values from MostRecent Screen **/
		mFromMostRecent = getIntent().getStringArrayListExtra("fromMostRecent");

		// The five text views take the five ids from detail_screen_customer_name_tv on.
		int tempId = APIBR.id.detail_screen_customer_name_tv;
		// The length 5 must match both loops and the five headers in addViewsToParentLayout.
		mAllTextViews = new TextView[5];

		for(int i = 0; i < 5; i ++){
			ViewGroup.LayoutParams mLayoutParams = null;
			// Index 2 goes inside the RelativeLayout row built by addRelativeLayout, so it needs
			// RelativeLayout params. Its top margin of 23 puts it under the "TOTAL AMOUNT" label;
			// the other views sit directly in the vertical LinearLayout.
			if(i == 2) {
				mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				((RelativeLayout.LayoutParams) mLayoutParams).setMargins(8, 23, 0, 0);
			}
			else {
				mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				((LinearLayout.LayoutParams) mLayoutParams).setMargins(8, 2, 0, 0);
			}

			mAllTextViews[i] = new TextView(this);
			// Ids run one after another from tempId, increased at the end of each pass.
			mAllTextViews[i].setId(tempId);
			mAllTextViews[i].setTypeface(Typeface.DEFAULT_BOLD);
			/** for customer name **/
			if(i == 0) {
				// Example: "LAST/FIRST^X" is cut at '^' to "LAST/FIRST", split on '/' into
				// ["LAST", "FIRST"] and shown as "FIRST LAST". With more parts, such as "A/B/C",
				// only the first two are kept, giving "B A".
				String customer_name = mFromMostRecent.get(i);

				if(customer_name != null) {
					if(customer_name.indexOf('^') != -1) {
						customer_name = customer_name.substring(0, customer_name.indexOf('^'));
					}

					String[] ss = customer_name.trim().split("/");
					if(ss.length > 1) {
						customer_name = ss[1] + " " + ss[0];
					}

					// Cleans what the swap leaves. For "ABC/" the split drops the trailing empty
					// part, leaving one element, so no swap happens; the slash becomes a space and
					// trim gives "ABC".
					customer_name = customer_name.replace("/", " ");
					customer_name = customer_name.replace("^", "");
					customer_name = customer_name.trim();
				}
				else {
					// A null name shows a single space.
					customer_name = " ";
				}

				mAllTextViews[i].setText(customer_name);				
			}
			else {
				// The other fields are shown exactly as received.
				mAllTextViews[i].setText(mFromMostRecent.get(i));
			}

			mAllTextViews[i].setTextSize(17);
			mAllTextViews[i].setTextColor(Color.BLACK);
			mAllTextViews[i].setLayoutParams(mLayoutParams);

			tempId ++;
		}

		mSignatureIv = new ImageView(this);
		mSignatureIv.setId(APIBR.id.detail_screen_signature_iv);
		// The "signature" bytes are decoded as an image. Without them the image view stays empty
		// but keeps its 50 px row.
		if(getIntent().getByteArrayExtra("signature") != null) {
			mSignatureIv.setImageBitmap(BitmapFactory.decodeByteArray(getIntent().getByteArrayExtra("signature"), 0, getIntent().getByteArrayExtra("signature").length));
		}
	}

	/**
	 * addViewsToParentLayout for adding Views to ParentLayout
	 */
	private void addViewsToParentLayout() {
		RelativeLayout.LayoutParams mLayoutParams = null;
		// FILL_PARENT is the older name of MATCH_PARENT.
		mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		mParentLayoutRl.setLayoutParams(mLayoutParams);

		/** background color **/
		if(!mCustomizeInstance.getBackgroundColorEnabled() && mCustomizeInstance.getPortraitBackgroundDrawable() != null) {
			// The drawable is used only when the colour is switched off and a portrait drawable
			// exists; otherwise the configured colour fills the root.
			if(mWhichMode == Configuration.ORIENTATION_PORTRAIT) {
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getPortraitBackgroundDrawable());				
			}
			else {
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getLandscapeBackgroundDrawable());				
			}
		}
		else if(mCustomizeInstance.getBackgroundColorEnabled()){
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
		}
		else {
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
		}

		/** adding Views **/
		mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// A white vertical list holding headers, values and divider lines; it is wrapped in the
		// scroll view below.
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(Color.WHITE);
		ll.setLayoutParams(mLayoutParams);

		/** headers **/
		String[] strArray = {"CUSTOMER NAME", "TRANSACTION TYPE", "TOTAL AMOUNT", "DATE AND TIME", "CARD NUMBER"};
		// Index 2 is replaced by the amount row; that row writes its own label, so strArray[2] is
		// not used.
		for(int i = 0; i < 5; i ++){
			if(i == 2) {
				addRelativeLayout(ll);
			}
			else {
				ll.addView(getTextView(strArray[i]));
				ll.addView(mAllTextViews[i]);
				ll.addView(getViewsForLines());
			}
		}

		/** signature **/
		ll.addView(getTextView("SIGNATURE"));
		// The signature row has a fixed height of 50 px.
		mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 50);
		mSignatureIv.setPadding(10, 5, 10, 10);
		mSignatureIv.setLayoutParams(mLayoutParams);
		ll.addView(mSignatureIv);

		/** scroll layout **/
		if(mWhichMode == Configuration.ORIENTATION_PORTRAIT) {
			mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		else {
			// In landscape the list is 320 px wide, leaving space on its right for the action
			// button.
			mLayoutParams = new RelativeLayout.LayoutParams(320, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Places the list below the sub-title bar, which must carry history_sub_title_rl for this
		// rule to resolve.
		mLayoutParams.addRule(RelativeLayout.BELOW, APIBR.id.history_sub_title_rl);
		ScrollView sl = new ScrollView(this);
		sl.setFadingEdgeLength(0);
		// The id is needed so the button can be placed RIGHT_OF the scroll view in landscape.
		sl.setId(APIBR.id.detail_screen_scroll_view);
		sl.addView(ll);
		sl.setLayoutParams(mLayoutParams);

		/** Email Button -- Enable Function **/
		mLayoutParams = new RelativeLayout.LayoutParams(311, 59);
		// Portrait puts the button at the bottom centre; landscape puts it right of the list,
		// centred vertically.
		if(mWhichMode == Configuration.ORIENTATION_PORTRAIT) {
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		else {
			mLayoutParams.addRule(RelativeLayout.RIGHT_OF, sl.getId());
			mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		ImageView iv = new ImageView(this);
		iv.setMaxWidth(311);
		iv.setMaxHeight(59);
		if(actionIv == 1) {
			iv.setBackgroundDrawable(mCustomizeInstance.getEmailReceiptPortraitDrawable());
		}
		else if(actionIv == 2) {
			iv.setBackgroundDrawable(mCustomizeInstance.getVoidDrawable());		
		}
		else if(actionIv == 3) {
			iv.setBackgroundDrawable(mCustomizeInstance.getRefundDrawable());
		}
		else if(actionIv == 4) {
			// Auth swaps in smaller 206 x 56 params with the same placement rules.
			mLayoutParams = new RelativeLayout.LayoutParams(206, 56);
			if(mWhichMode == Configuration.ORIENTATION_PORTRAIT) {
				mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
			else {
				mLayoutParams.addRule(RelativeLayout.RIGHT_OF, sl.getId());
				mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			}
			iv.setMaxWidth(206);
			iv.setMaxHeight(56);

			iv.setBackgroundDrawable(mCustomizeInstance.getChargeButtonDrawable());
		}

		// This id sends clicks to the detail_screen_action_iv branch of clickListener.
		iv.setId(APIBR.id.detail_screen_action_iv);
		iv.setOnClickListener(clickListener);
		iv.setLayoutParams(mLayoutParams);

		/** top bars **/
		RelativeLayout rl = mViewsUtilInstance.getHistorySubTitleLayout("DETAIL", 0);
		// The back button of the sub-title layout closes this screen.
		rl.findViewById(APIBR.id.history_sub_title_back_iv).setOnClickListener(clickListener);			

		/** adding all Views to ParentLayout **/
		mParentLayoutRl.addView(mViewsUtilInstance.getTitleBar(mWhichMode));
		// Children are added in order: title bar, sub-title bar, scroll view and then the button,
		// which draws on top.
		mParentLayoutRl.addView(rl);
		mParentLayoutRl.addView(sl);
		// For recent transactions the button appears only when email receipts are enabled; every
		// other mode always adds it.
		if(actionIv != 1 || mCustomizeInstance.getEmailReceiptEnable()) {
			mParentLayoutRl.addView(iv);
		}
	}

	/**
	 * addRelativeLayout for adding Sepcialized Header - Total Amount
	 */
	private void addRelativeLayout(LinearLayout ll) {
		// The row is 48 px high and clickable. The listener opens the editor only when mEditable
		// is true.
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 48);
		RelativeLayout tempRl = new RelativeLayout(this);
		tempRl.setId(APIBR.id.detail_editable_rl);
		tempRl.setBackgroundColor(Color.WHITE);
		tempRl.setOnClickListener(clickListener);
		tempRl.setLayoutParams(mLayoutParams);

		/** Text **/
		mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayoutParams.setMargins(8, 4, 0, 0);
		TextView mTempTv = new TextView(this);
		mTempTv.setText("TOTAL AMOUNT");
		mTempTv.setTextSize(12);
		mTempTv.setTextColor(0xFF808384);
		mTempTv.setLayoutParams(mLayoutParams);

		/** if Editable, Show Editable Icon **/
		if(mEditable) {
			/** editable **/
			mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The 115 px left margin places "(EDITABLE)" after the "TOTAL AMOUNT" label on the
			// same line.
			mLayoutParams.setMargins(115, 4, 0, 0);
			TextView mTempTv1 = new TextView(this);
			mTempTv1.setText("(EDITABLE)");
			mTempTv1.setTextSize(12);
			mTempTv1.setTextColor(0xFF808384);
			mTempTv1.setLayoutParams(mLayoutParams);
			tempRl.addView(mTempTv1);

			/** arrow **/
			mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mLayoutParams.setMargins(0, 0, 10, 0);
			mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ImageView mIv = new ImageView(this);
			mIv.setBackgroundDrawable(SharedAppUtils.getInstance().getDrawable(this, "arrow.png"));
			mIv.setLayoutParams(mLayoutParams);
			tempRl.addView(mIv);
		}

		/** amount text **/
		tempRl.addView(mTempTv);
		tempRl.addView(mAllTextViews[2]);

		// ALIGN_PARENT_BOTTOM takes effect only inside this RelativeLayout. In the LinearLayout
		// the rule is ignored and lines stack in order.
		tempRl.addView(getViewsForLines());

		ll.addView(tempRl);
	}

	/**
	 * getTextView for getting TextView
	 */
	private TextView getTextView(String text) {
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayoutParams.setMargins(8, 5, 0, 0);
		TextView mTempTv = new TextView(this);
		mTempTv.setText(text);
		mTempTv.setTextSize(13);
		mTempTv.setTextColor(0xFF808384);
		mTempTv.setLayoutParams(mLayoutParams);
		return mTempTv;
	}

	/**
	 * getViewsForLines for getting view lines
	 */
	private View getViewsForLines() {
		// A one-pixel-high, see-through grey divider.
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		View tempView = new View(this);
		tempView.setBackgroundColor(0x44999999);
		tempView.setLayoutParams(rllp);

		return tempView;
	}

	/**
	 * clickListener for handling clicks
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Dispatches on view ids: the back button, the amount row and the action button.
			switch (v.getId()) {
			case APIBR.id.history_sub_title_back_iv :
				finish();
				break;
			case APIBR.id.detail_editable_rl :
				if(mEditable) {
					/** calling Editable Amount Screen **/
					Intent i = new Intent(ActivityDetail.this, ActivityEditableAmount.class);
					// Sends the original amount, not the edited text.
					i.putExtra("amount", mActualAmount);
					i.putExtra(" ", "bancard@apia@na");
					// The editor's result comes back in onActivityResult, with the new amount in
					// the result intent's action.
					startActivityForResult(i, APIBRequestCodes.EDITABLE_AMOUNT_SCREEN);
				}
				break;
			case APIBR.id.detail_screen_action_iv :
				if(actionIv == 1) {
					// A value longer than two characters at index 9 counts as a stored email;
					// otherwise the dialog asks for a name and an address.
					if(mFromMostRecent.get(9).trim().length() > 2) {						
						if(mAppsUtilsInstance.checkNetworkStatus(ActivityDetail.this)) {
							// A null or empty receipt id means a receipt must be requested first,
							// behind a progress dialog. A non-empty id sends the email straight
							// away.
							String mReceiptId = DatabaseTransactions.getInstance().getReceiptId(ActivityDetail.this, Integer.parseInt(mFromMostRecent.get(8)));
							if(mReceiptId == null) {
								mProgress = ProgressDialog.show(ActivityDetail.this, mCustomizeInstance.getApplicationName(), "Please wait...", true);
								mProgress.setCancelable(false);
								mProgress.show();
								// Holds the current orientation while the request runs. Mode 2,
								// called from the OK buttons of showAlertDialog, releases it.
								screenOrientationChange(1);
								
								// The amount passed is the screen text without its first
								// character, and the type is always "Sale".
								EmailReceiptRequest task = new EmailReceiptRequest(ActivityDetail.this,
										Integer.parseInt(mFromMostRecent.get(8)), 
										mFromMostRecent.get(4),
										mFromMostRecent.get(10),
										mFromMostRecent.get(11),										
										DatabaseTransactions.getInstance().getAuthCode(ActivityDetail.this, Integer.parseInt(mFromMostRecent.get(8))),
										mAllTextViews[2].getText().toString().substring(1),
										"Sale",
										mFromMostRecent.get(0));
								// The outcome comes back to mResponseHandler with what equal to 1.
								task.setHandler(mResponseHandler);
								task.execute();
							}
							else {
								if(mReceiptId.length() > 0) {
									screenOrientationChange(1);
									EmailUsingReceiptId task = new EmailUsingReceiptId(ActivityDetail.this,
											Integer.parseInt(mFromMostRecent.get(8)),
											mFromMostRecent.get(0).trim(),
											mFromMostRecent.get(9).trim(),
											2);			
									task.execute();
								}
								else {
									mProgress = ProgressDialog.show(ActivityDetail.this, mCustomizeInstance.getApplicationName(), "Please wait...", true);
									mProgress.setCancelable(false);
									mProgress.show();
									screenOrientationChange(1);
									
									EmailReceiptRequest task = new EmailReceiptRequest(ActivityDetail.this,
											Integer.parseInt(mFromMostRecent.get(8)), 
											mFromMostRecent.get(4),
											mFromMostRecent.get(10),
											mFromMostRecent.get(11),
											DatabaseTransactions.getInstance().getAuthCode(ActivityDetail.this, Integer.parseInt(mFromMostRecent.get(8))),
											mAllTextViews[2].getText().toString().substring(1),
											"Sale",
											mFromMostRecent.get(0));
									task.setHandler(mResponseHandler);
									task.execute();
								}
							}
						}
						else {
							showAlertDialog("No Network Available.");
						}
					} else { //no access to email receipt
						// No stored email, so the user types a name and an address in a dialog.
						inputEmailDialog("", "");
					}
				}
				else if(actionIv == 2 || actionIv == 3) {
					Intent i = new Intent(ActivityDetail.this, ActivityTransactionDetailPage.class);
					// A differing amount marks a partial amount. For "$50.00" edited to "$20.00",
					// 50.0 - 20.0 gives 30.0, sent as the string "30.0".
					if(!mActualAmount.equalsIgnoreCase(mAllTextViews[2].getText().toString())) {
						i.putExtra("partialRefund", "yes");
						float remainingAmount = Float.parseFloat(mActualAmount.replace("$", "")) - Float.parseFloat(mAllTextViews[2].getText().toString().replace("$", ""));
						i.putExtra("remainingAmount", remainingAmount + "");
					}
					i.putExtra("actionIv", actionIv);
					// The leading character is dropped, so "$20.00" is sent as "20.00".
					i.putExtra("editedAmount", mAllTextViews[2].getText().toString().substring(1));
					// Sends the list exactly as received in this activity's intent.
					i.putStringArrayListExtra("fromMostRecent", getIntent().getStringArrayListExtra("fromMostRecent"));
					i.putExtra(" ", "bancard@apia@na");
					startActivityForResult(i, APIBRequestCodes.TRANSACTION_DETAIL_PAGE);
				}
				else if(actionIv == 4) {
					Intent i = new Intent(ActivityDetail.this, ActivityTransactionAuth.class);
					i.putExtra("editedAmount", mAllTextViews[2].getText().toString().substring(1));
					i.putStringArrayListExtra("fromMostRecent", getIntent().getStringArrayListExtra("fromMostRecent"));
					i.putExtra(" ", "bancard@apia@na");
					// Auth reuses the TRANSACTION_DETAIL_PAGE request code, so its result is
					// handled in the same branch of onActivityResult.
					startActivityForResult(i, APIBRequestCodes.TRANSACTION_DETAIL_PAGE);
				}
				break;
			default :
				break;
			}
		}
	};

	/**
	 * screenOrientationChange for screen orientation change
	 */
	private void screenOrientationChange(int which) {
		// Mode 1 locks the screen only when the configured orientation is not already fixed, since
		// PORTRAIT, USER and LANDSCAPE are fixed by initialTasks. Mode 2 restores the configured
		// orientation, or the user's preference when none is set.
		if(which == 1) {
			/** lock the current screen orientation **/
			if (mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			} else if (mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER ||
					mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			} else {
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					// Mode 1 locks to whatever orientation is showing now.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Orientation: Portrait
				}
				else { //Orientation: Landscape
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //Orientation: Landscape
				}
			}

		}
		else if(which == 2) {
			if(mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Orientation: Portrait
			}
			else if(mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER ||
					mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //Orientation: Landscape
			}
			else {
				// With no fixed configuration, the user's own orientation preference applies
				// again.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER); //user preference
			}
		}
	}

	/**
	 * Shown while a receipt is requested; mResponseHandler dismisses it.
	 */
	private ProgressDialog mProgress = null;
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread and may touch views.
	 */
	private final Handler mResponseHandler = new Handler() {

		public void handleMessage(Message msg) {
			// The result text is expected to be "Successful" or "Failed"; any other text only
			// dismisses the progress dialog.
			String result = (String) msg.obj;
			if(mProgress != null) mProgress.dismiss();

			switch (msg.what) {
			case 1 : 
				if(result.equalsIgnoreCase("Successful")) {
					// Now that the receipt exists, the email goes to the name and address at
					// indices 0 and 9.
					screenOrientationChange(1);
					EmailUsingReceiptId task = new EmailUsingReceiptId(ActivityDetail.this,
							Integer.parseInt(mFromMostRecent.get(8)),
							mFromMostRecent.get(0).trim(),
							mFromMostRecent.get(9).trim(),
							2);			
					task.execute();

				}
				else if(result.equalsIgnoreCase("Failed")) {
					// A failed receipt request shows the same text as a missing network.
					showAlertDialog("No Network Available.");
					APIBLogs.i("ActivityDetail","receipt request failed");
				}
				break;
			default: 
				break;
			}
		}
	};
	
	/**
	 * showAlertDialog for showing AlertDialogs
	 */
	public void showAlertDialog(String mAlertDialogMessage){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(mAppsUtilsInstance.getDrawable(this, "ps_icon.png"));
		builder.setTitle(mCustomizeInstance.getApplicationName());
		builder.setMessage(mAlertDialogMessage);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Pressing OK gives back the orientation lock taken by mode 1.
				screenOrientationChange(2);
			}
		});

		// The "No Thanks" button is added only for messages that contain this phrase.
		if(mAlertDialogMessage.contains("We recommend you enter")) {
			builder.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					screenOrientationChange(2);
				}
			});
		}

		builder.create();
		builder.show();
	}

	/** for email receipt **/
	private EditText inputName = null;
	private EditText inputEmail = null;
	
	/**
	 * inputEmailDialog : Show Dialog for Email
	 */
	private void inputEmailDialog(String name, String email) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Please Enter Email Address");

		inputName = new EditText(this);
		inputName.setHint("Name");
		inputName.setText(name);
		inputEmail = new EditText(this);
		inputEmail.setHint("Email address");
		inputEmail.setText(email);

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);

		ll.removeView(inputName);
		ll.removeView(inputEmail);
		ll.addView(inputName);
		ll.addView(inputEmail);

		alert.setView(ll);

		// The negative button, labelled "OK", does the sending; the positive one, labelled "No
		// Thanks", only dismisses.
		alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog,int whichButton) {
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputName.getWindowToken(), 0);
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEmail.getWindowToken(), 0);				
				// The flag is cleared before validation. Reopening the dialog below sets it to
				// true again.
				mPreferenceInstance.savePreference("detailScreenAlerts", "false");

				if(inputName.getText().toString().trim().length() == 0) {
					mToastInstance.makeText(ActivityDetail.this, "Enter proper name");
					// The dialog closes on any button press, so invalid input is answered by
					// reopening it with the typed texts.
					inputEmailDialog(inputName.getText().toString(), inputEmail.getText().toString());
				}
				else if(inputEmail.getText().toString().length() > 5 && inputEmail.getText().toString().contains("@") && 
						inputEmail.getText().toString().contains(".") && !inputEmail.getText().toString().trim().contains(" ")) {

					if(mAppsUtilsInstance.checkNetworkStatus(ActivityDetail.this)) {

						/** send the email data **/
						screenOrientationChange(1);
						// Sends to the typed name and address for the transaction id at index 8.
						EmailUsingReceiptId task = new EmailUsingReceiptId(ActivityDetail.this,
								Integer.parseInt(mFromMostRecent.get(8)),
								inputName.getText().toString().trim(),
								inputEmail.getText().toString().trim(),
								2);			
						task.execute();
					}
					else {
						showAlertDialog("No Network Available.");
					}

				}
				else {
					//prompt user again..
					mToastInstance.makeText(ActivityDetail.this, "Enter valid Email id");
					inputEmailDialog(inputName.getText().toString(), inputEmail.getText().toString());
				}
			}
		});

		alert.setPositiveButton("No Thanks", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputName.getWindowToken(), 0);
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEmail.getWindowToken(), 0);				
				mPreferenceInstance.savePreference("detailScreenAlerts", "false");
			}
		});				

		// Dismissing with back or an outside touch also clears the flag and hides the keyboard.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputName.getWindowToken(), 0);
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEmail.getWindowToken(), 0);			
				mPreferenceInstance.savePreference("detailScreenAlerts", "false");
			}
		});
		alert.show();
		// Set after show(), so a recreation while the dialog is open reopens it in onCreate.
		mPreferenceInstance.savePreference("detailScreenAlerts", "true");
	}

	/**
	 * onActivityResult for getting output from child Screen
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored.
		if(resultCode == RESULT_OK) {
			if(requestCode == APIBRequestCodes.EDITABLE_AMOUNT_SCREEN) {
				// The amount editor returns the new amount text as the intent's action.
				mAllTextViews[2].setText(data.getAction());
			}
			else if(requestCode == APIBRequestCodes.TRANSACTION_DETAIL_PAGE) { 					
				// Each of the three outcomes is passed to this screen's caller under the same
				// action, and this screen closes. Any other action leaves it open.
				if(data.getAction().equalsIgnoreCase("approvedVoidOrRefund")) {
					Intent i = new Intent();
					i.setAction("approvedVoidOrRefund");
					setResult(RESULT_OK, i);
					finish();
				}
				else if(data.getAction().equalsIgnoreCase("declined")) {
					Intent i = new Intent();
					i.setAction("declined");
					setResult(RESULT_OK, i);
					finish();
				}
				else if(data.getAction().equalsIgnoreCase("approvedAuth")) {
					Intent i = new Intent();
					i.setAction("approvedAuth");
					setResult(RESULT_OK, i);
					finish();
				}
			}
		}
	}
	
	/**
	 * onSaveInstanceState to persist the values
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate after recreation.
		outState.putString("restoreAmountText", mAllTextViews[2].getText().toString());
		
		/** if Alerts had been shown earlier, again prompting alerts with previous data **/ 
		if(mPreferenceInstance.getPreference("detailScreenAlerts", "false").equalsIgnoreCase("true")) {
			// Saves the typed texts only while the dialog is flagged open; onCreate passes them to
			// inputEmailDialog.
			mPreferenceInstance.savePreference("detailScreenAlertsText1", inputName.getText().toString());
			mPreferenceInstance.savePreference("detailScreenAlertsText2", inputEmail.getText().toString());
		}
	}

	/**
	 * onKeyDown for keydown
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Default handling: the back key closes the screen with no result set, so the caller
		// receives RESULT_CANCELED.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {		
		// Only calls the platform implementation.
		super.onPause();
	}	

	@Override
	protected void onResume() {
		// Only calls the platform implementation.
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Only calls the platform implementation.
		super.onDestroy();
	}
}
