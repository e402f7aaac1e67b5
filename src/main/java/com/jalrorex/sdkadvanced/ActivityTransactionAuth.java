/*
 * Sends a transaction of type "Force" that references a stored PNRef and shows the outcome as an
 * overlay on a read-only detail screen. onCreate continues only when a fixed launch extra matches.
 * initialTasks then builds every view in code, reads the stored transaction list from the intent
 * and starts RequestTask. RequestTask posts form fields through request() on a worker thread and
 * sorts the parsed XML reply in onPostExecute: approvals are written back by saveTransaction, and
 * the other outcomes go through the Handler to change the overlay and open dialogs. The OK button
 * reads the tag left on the middle image to pick the next screen or the result to return.
 */
package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.lang.StringUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 
 *The processing screen class where the web service is getting invoked and result are handled.
 *In processing screen, it calls Async Task for web service request and response.
 *<p>
 * user can view the details of transaction process, amount, time, card number.
 */
public final class ActivityTransactionAuth extends Activity {

	/**
	 * Root view passed to setContentView; the title bar, sub-title, detail list, dimming overlay,
	 * middle image and OK button are all added to it.
	 */
	private RelativeLayout mParentLayoutRl = null;
	private View mTitleBarV = null;
	private SharedViewsUtils mViewsUtilInstance = null;
	private CustomizeSDKAdvanced mCustomizeInstance = null;
	private SharedAppUtils mAppUtilsInstance = null;
	
	/**
	 * The five value views of the detail list, in the same order as the header labels; their ids
	 * run consecutively, starting at the customer-name id.
	 */
	private TextView[] mAllTextViews = null;
	private ImageView mSignatureIv = null;
	
	private View mBlurView = null;
	/**
	 * Holds the status drawable and the progress bar; its tag, "approved" or "declined", is what
	 * the OK button reads to decide where to go next.
	 */
	private RelativeLayout mMiddleImage = null;
	private ProgressBar mProgressbar = null;
	private ImageView mOkBigIv = null;
	
	private final HttpClient client = new HttpClient();
	
	/**
	 * Written by request() on the worker thread and returned from it; the INVALIDCARD dialog also
	 * reads its message list.
	 */
	private ParsedExampleDataSet myParsedExampleDataSet;  
	
	private String mGlobalUserName = "";
   	private String mGlobalPassword = "";
	private String mTransType = "Sale";
	private String mExtraData = "";
	/**
	 * Reply of the last request, assigned in doInBackground and read on the UI thread by
	 * onPostExecute, saveTransaction and the OK button; it is null when request() returned null.
	 */
	private ParsedExampleDataSet data;
	
	/**
	 * Stored transaction fields passed under "fromMostRecent". Index 7 is sent as PNRef, index 8
	 * is the saved position, and index 4 is shown as the card number; indexes 4, 10 and 11 are
	 * also forwarded to the receipt and signature screens.
	 */
	ArrayList<String> al = null;	
	private static final int REQUEST_FAILED = 8;
	
	/**
	 * Current orientation mode; it picks the title bar, the background drawable, the list width
	 * and where the middle image is placed.
	 */
	private int mWhichMode = Configuration.ORIENTATION_UNDEFINED ;
	
	/**
	 * Kept so onDestroy can cancel a request that is still running; the duplicate dialog replaces
	 * it when it resends.
	 */
	RequestTask mRequestTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to run before setContentView, which is called later inside
		// initialTasks.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		 // The extra keyed by a single space must equal a fixed value, ignoring case; when it
		 // differs or is missing, the activity finishes without building any views.
		 if(getIntent().getStringExtra(" ") != null ) {
			 if(getIntent().getStringExtra(" ").equalsIgnoreCase("bancard@apia@na")) {				
				 initialTasks();
			 }else{
				finish();
			 }
		 } else {
			 finish();
		 }		
	}
	
	/**
	 * When an orientation change is delivered here, only the title bar and the middle image are
	 * laid out again; the detail list keeps the width it was given at creation.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		 super.onConfigurationChanged(newConfig);
		
		 if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			 mWhichMode = Configuration.ORIENTATION_PORTRAIT ;
		 
			 viewsToChangeForOrientation();
	
		 }else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			 mWhichMode = Configuration.ORIENTATION_LANDSCAPE ;
		
			 viewsToChangeForOrientation();
		}
	}

	private void initialTasks() {
	
		// The shared instances must exist first, because every later step reads the customization
		// settings.
		initializeInstances() ;		
		
		// A portrait setting locks portrait; both USER and LANDSCAPE lock landscape; any other
		// value leaves the orientation unlocked.
		if ( mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if ( mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER || mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		// The mode comes from the configuration as it is right now, so it may still show the
		// orientation from before the request above takes effect.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT )	{
			mWhichMode = Configuration.ORIENTATION_PORTRAIT;
			APIBLogs.i("ActivityRecentVoidRefund","whichMode = " + mWhichMode );
		}else{ 			
			mWhichMode = Configuration.ORIENTATION_LANDSCAPE;
			APIBLogs.i("ActivityRecentVoidRefund","whichMode = " + mWhichMode );
		}
		
		initializeVariables() ;		
		addViewsToParentLayout();		
		// Called after the list is added so the overlay draws on top of it, starting with the
		// processing drawable, a visible spinner and a hidden OK button.
		setProcessingViews( "processing.png" , true , false );		
		viewsToChangeForOrientation();		
		setContentView(mParentLayoutRl);		
		// Must run before the task starts, because request() reads the amount, the PNRef and the
		// preauth flag set here.
		initializeRequiredFields() ;
		
		// Without a network the NO_NETWORK dialog opens instead, and its OK button finishes the
		// activity.
		if(mAppUtilsInstance.checkNetworkStatus(this)) {
			mRequestTask = new RequestTask();
			mRequestTask.execute();
			}else {
				showDialog(NO_NETWORK);
		}
	}

	/**
	 * Reads the request inputs from the intent and the customization. al.get(7) and al.get(8) fail
	 * if the list has fewer than nine entries or the extra is missing, and parseInt throws if
	 * entry 8 is not an integer.
	 */
	private void initializeRequiredFields() {		
		
		Intent intent = getIntent();		
		ArrayList<String> al = getIntent().getStringArrayListExtra("fromMostRecent");
		
		mGlobalUserName = mCustomizeInstance.getUserName();
		mGlobalPassword = mCustomizeInstance.getPassword();
		// The type sent to the gateway is fixed here and replaces the "Sale" default of the field.
		mTransType = "Force";
		mAmount = intent.getStringExtra("editedAmount");
		mExtraData = "";		
		mPnrRef = al.get(7);			
		mDataSavedPosition = Integer.parseInt( al.get(8) ) ;
		preauth = true;	
		
	}

	private void initializeInstances() {		
		mViewsUtilInstance = SharedViewsUtils.getInstance( this );
		mCustomizeInstance = CustomizeSDKAdvanced.getInstance( this );
		mAppUtilsInstance = SharedAppUtils.getInstance();
	}

	private void initializeVariables() {		
		mParentLayoutRl = new RelativeLayout(this);		
		mMiddleImage = new RelativeLayout(this);
		
		al = getIntent().getStringArrayListExtra("fromMostRecent");
			
		int tempId = APIBR.id.detail_screen_customer_name_tv ;		
		mAllTextViews = new TextView[5]; 	
		for(int i = 0 ; i < 5 ; i++) {		
			
			ViewGroup.LayoutParams mLayoutParams = null ;
			
			// Only the amount view, slot 2, gets the larger top margin of 23; the other slots use
			// 2.
			if(i == 2) {
				
				mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ); 
				( (MarginLayoutParams) mLayoutParams ).setMargins(8, 23, 0, 0);	
			}else{
				
				mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ); 
				( (MarginLayoutParams) mLayoutParams ).setMargins(8, 2 , 0, 0 );				
			}
			
			mAllTextViews[i] = new TextView(this);			
			mAllTextViews[i].setId( tempId ) ;			
			mAllTextViews[i].setTypeface(Typeface.DEFAULT_BOLD);
			// For example, an editedAmount of "12.50" is shown as "  $12.50"; the other four slots
			// show al entries 0, 1, 3 and 4 unchanged.
			if(i == 2) {				
				mAllTextViews[i].setText("  $" + getIntent().getStringExtra("editedAmount"))  ;		
			}else{
				mAllTextViews[i].setText( al.get(i) );
			}
			mAllTextViews[i].setTextSize(17);	
			mAllTextViews[i].setTextColor(Color.BLACK);
			mAllTextViews[i].setLayoutParams(mLayoutParams);
			
			tempId++ ;
		}
		
		mSignatureIv = new ImageView(this);
		mSignatureIv.setId( APIBR.id.detail_screen_signature_iv );
	
		mTitleBarV = mViewsUtilInstance.getTitleBar( mWhichMode );
		
	}

	private void addViewsToParentLayout() {
		
		RelativeLayout.LayoutParams mLayoutParams = null ;
		mLayoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT );
		mParentLayoutRl.setLayoutParams( mLayoutParams );
		
		// A background drawable is used only when color mode is off and a portrait drawable
		// exists, picking the drawable for the current mode; in every other case the configured
		// color is used.
		if(! mCustomizeInstance.getBackgroundColorEnabled() && mCustomizeInstance.getPortraitBackgroundDrawable()!= null ){

			if ( mWhichMode == Configuration.ORIENTATION_PORTRAIT ) { 
				
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getPortraitBackgroundDrawable());
			}else{
				
				mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance.getLandscapeBackgroundDrawable());
			}
			
		}else if( mCustomizeInstance.getBackgroundColorEnabled() ) {
			
			mParentLayoutRl.setBackgroundColor( mCustomizeInstance.getBackgroundColor() );
			
		}else { 
			
			mParentLayoutRl.setBackgroundColor( mCustomizeInstance.getBackgroundColor() );
		}

		mLayoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT );
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(Color.WHITE);
		ll.setLayoutParams(mLayoutParams);
				
		// Header labels, matched by index to mAllTextViews; each row is added as a header, then
		// its value, then a one-pixel divider.
		String[] strArray = { "CUSTOMER NAME", "TRANSACTION TYPE",
				"TOTAL AMOUNT", "DATE AND TIME", "CARD NUMBER" };
		
		for (int i = 0; i < 5; i++) {
		
			ll.addView(getTextView(strArray[i]));
			ll.addView(mAllTextViews[i]);	
			ll.addView(getViewsForLines());
		}
	
		if( mWhichMode == Configuration.ORIENTATION_PORTRAIT ) {
			
			mLayoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		}else{
			
			// In landscape the list gets a fixed width of 320 instead of the full width.
			mLayoutParams = new RelativeLayout.LayoutParams( 320 , RelativeLayout.LayoutParams.WRAP_CONTENT );
		}		
		mLayoutParams.addRule( RelativeLayout.BELOW, APIBR.id.history_sub_title_rl);

		ScrollView sl = new ScrollView(this);
		sl.setFadingEdgeLength(0);
		sl.setId( APIBR.id.detail_screen_scroll_view );
		sl.addView(ll);
		sl.setLayoutParams(mLayoutParams);
		
		RelativeLayout rl = mViewsUtilInstance.getHistorySubTitleLayout("DETAIL", 0);
		rl.findViewById(APIBR.id.history_sub_title_back_iv).setOnClickListener(clickListener);
		// Children are added in this order, so the list sits under the title bars; the overlay
		// views added later draw above all of them.
		mParentLayoutRl.addView(mTitleBarV);
		mParentLayoutRl.addView(rl);		
		mParentLayoutRl.addView(sl);
	}

	
	private TextView getTextView(String text) {
		
		LinearLayout.LayoutParams mLayoutParams = null ;

			mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ); 
			(  mLayoutParams ).setMargins(8, 5, 0, 0);

			TextView mTempTv = new TextView(this);
			mTempTv.setText(text);
			mTempTv.setTextSize(13);
			// Headers are grey at size 13, while values are black bold at size 17.
			mTempTv.setTextColor(0xff808384);
			mTempTv.setLayoutParams(mLayoutParams);
		
		return mTempTv;
	}

	
	private View getViewsForLines() {
		
		// Full-width divider one pixel high, filled with translucent grey.
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, 1 );
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);		
		
		View tempView = new View(this);
		tempView.setBackgroundColor(0x44999999);
		tempView.setLayoutParams(rllp);
		return tempView;
	}

	/**
	 * Places the 256 by 256 middle image: centered on the screen in portrait, and centered across
	 * the top with a top margin of -2 in landscape.
	 */
	private void viewsToChangeForOrientation() {
		
		RelativeLayout.LayoutParams mLayoutParams = null ;
		
				mLayoutParams = new RelativeLayout.LayoutParams( 256, 256 );

				if ( mWhichMode == Configuration.ORIENTATION_PORTRAIT ) {					
					mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);				
				}else{				
					mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					mLayoutParams.topMargin = -2;
				}		
			
		mMiddleImage.setLayoutParams(mLayoutParams);
		
		mTitleBarV = mViewsUtilInstance.getTitleBar( mWhichMode );				
		// Removing each view before adding it again avoids adding a child that already has a
		// parent. Adding them last puts them above the other children.
		mParentLayoutRl.removeView(mTitleBarV);		
		mParentLayoutRl.removeView(mMiddleImage);		
		mParentLayoutRl.addView(mTitleBarV);	
		mParentLayoutRl.addView(mMiddleImage);		
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			switch( v.getId() ) {
			default:
				break;
				
			}			
		}
	};
	
	/**
	 *This method sets the views to be visible depending upon the all different messages to be shown to user.
	 */
	private void setProcessingViews( String middleImage , boolean isProgressBarVisible , boolean setOkButtonVisibility ) {
		
		RelativeLayout.LayoutParams mLayoutParams = null ;
		
		// Each overlay view is created only on the first call, so later calls change only
		// visibility and the middle drawable and never add the views twice.
		if( mBlurView == null ) {
		
			mLayoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT );
			mBlurView = new View(this);
			// Translucent black covering the whole screen, dimming the detail list underneath.
			mBlurView.setBackgroundColor(0x60000000);
			mBlurView.setLayoutParams(mLayoutParams);
			mParentLayoutRl.addView(mBlurView);
		}
		
		if ( mProgressbar == null ) {
						
				mLayoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
				mLayoutParams.addRule( RelativeLayout.CENTER_HORIZONTAL );
				mLayoutParams.topMargin = 28; 				
			
			// The small spinner lives inside the middle image, so it moves when the middle image
			// is placed again.
			mProgressbar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmallTitle);
			mProgressbar.setLayoutParams(mLayoutParams);			
			mMiddleImage.addView(mProgressbar);
			
		}

		if( mOkBigIv == null ) {
			
		
				mLayoutParams = new RelativeLayout.LayoutParams( 312, 56);
				mLayoutParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
				mLayoutParams.addRule( RelativeLayout.CENTER_HORIZONTAL );		
		
			mOkBigIv = new ImageView(this);
			mOkBigIv.setMaxWidth(312);
			mOkBigIv.setMaxHeight(56);
			mOkBigIv.setBackgroundDrawable(mCustomizeInstance.getOkButtonDrawable());
			mOkBigIv.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {									
					
					APIBLogs.i("","clicked" );
					
					// The tag is joined with "" so a null tag becomes "null"; that fails the match
					// and leads to the declined branch.
					if((mMiddleImage.getTag() + "").equalsIgnoreCase("approved")) {
						
						APIBLogs.i("","approved matched" );
						
						// Eight values forwarded to the next screen: position, al entries 4, 10
						// and 11, auth code, amount, "Sale" and an empty string.
						ArrayList<String> tempToSend = new ArrayList<String>();
						tempToSend.add(mDataSavedPosition+"");
						tempToSend.add(al.get(4));
						tempToSend.add(al.get(10));
						tempToSend.add(al.get(11));
						tempToSend.add( data.getExtractedAuthCodeArrayList().get(0).toString() );
						tempToSend.add(mAmount);
						tempToSend.add("Sale");						
						tempToSend.add( "" );
					
					Intent intent = null;
					
						// Signature is skipped only when it is disabled and not required by the
						// over-25 rule. Example: signature disabled, configured amount "30",
						// over-25 flag on gives 30 > 25 and the flag set, so the negation is false
						// and the signature screen opens; with "10" the receipt path is taken.
						if( !mCustomizeInstance.getSignatureScreenEnabled() && 
						          !(Float.parseFloat( mCustomizeInstance.getAmount()) > 25f 
						          && mCustomizeInstance.getSignatureScreenEnabledForTransactionGreaterThan25() ) ) {
						          
						          if(mCustomizeInstance.getEmailReceiptEnable()) {
						          
						          intent  = new	Intent( ActivityTransactionAuth.this , ActivityEmailReceipt.class);						                  	
						          intent.putExtra("savedposition", mDataSavedPosition + "");
						          intent.putExtra("editedAmountForAuth", mAmount + "");
						          intent.putStringArrayListExtra("forReceiptRequest", tempToSend);
						          intent.putExtra(" ", "bancard@apia@na" );
						    	  startActivityForResult( intent, APIBRequestCodes.EMAIL_RECEIPT_SCREEN);
						          
						          }else{
						 
						        	  // When the email receipt screen is off, the receipt request
						        	  // runs in the background and the activity returns
						        	  // "approvedAuth" at once.
						        	  EmailReceiptRequest task = new EmailReceiptRequest(ActivityTransactionAuth.this,
										    					  mDataSavedPosition,
										    					  	al.get(4),
										    					  	al.get(10),
										    					  	al.get(11),
										    					  	data.getExtractedAuthCodeArrayList().get(0).toString(),
										    					  	mAmount,"Sale" ,
										    					  	 "");
						        	  task.execute();
						        	  intent = new Intent();
						    		  intent.setAction("approvedAuth");
						    		  setResult(Activity.RESULT_OK, intent);
						        	  finish(); 
						          }
						                  	
						} else {
													
							intent = new Intent( ActivityTransactionAuth.this , ActivitySignatureScreen.class );
							intent.putExtra("savedposition", mDataSavedPosition + "");
							intent.putExtra("editedAmountForAuth", mAmount + "");
							intent.putStringArrayListExtra("forReceiptRequest", tempToSend);
							intent.putExtra(" ", "bancard@apia@na" );					
							startActivityForResult( intent, APIBRequestCodes.SIGNATURE_SCREEN);							
						  }
					
						// The PNRef is saved in every approved path, after startActivityForResult
						// or finish(), because neither of those returns from this method early.
						APIBSharedPreferences.getInstance(ActivityTransactionAuth.this).savePreference("pnr", data.getExtractedPnrRefArrayList().get(0).toString() + "");
					}else {
						
						APIBLogs.i("ActivityTransactionAuth","declined matched" );
						
						// Any tag other than "approved" returns RESULT_OK with the action
						// "declined".
						Intent i = new Intent();
	           			 i.setAction("declined");
	           			 setResult(Activity.RESULT_OK, i);
	            		 finish();
					}
					
				}
			}	);
			mOkBigIv.setLayoutParams(mLayoutParams);
			mParentLayoutRl.addView(mOkBigIv);			
		}
		
		if( isProgressBarVisible ) {
			mProgressbar.setVisibility( View.VISIBLE );	
		}else{
			mProgressbar.setVisibility( View.INVISIBLE );	
		}		
		if( setOkButtonVisibility ) {
			mOkBigIv.setVisibility( View.VISIBLE );
		}else {
			mOkBigIv.setVisibility( View.INVISIBLE );
		}
		
		// Only the declined and approved names set a tag; any other name shows the processing
		// drawable and leaves the previous tag in place.
		if( middleImage.equalsIgnoreCase("declined.png") ) {
			
			mMiddleImage.setTag("declined");		
			mMiddleImage.setBackgroundDrawable(mCustomizeInstance.getDeclinedDrawable());			
			APIBLogs.i("ActivityTransactionAuth","declined");
			
		}else if( middleImage.equalsIgnoreCase("preauthapproved.png") ) {
						
			mMiddleImage.setTag("approved");	
			mMiddleImage.setBackgroundDrawable(mCustomizeInstance.getApprovedDrawable());	
			APIBLogs.i("ActivityTransactionAuth","approved");
			
		} else {
			
			mMiddleImage.setBackgroundDrawable(mCustomizeInstance.getProcessingDrawable());
		}		
	}

	 private class RequestTask extends AsyncTask<Void, Void, Integer> {
	    
		 protected void onPreExecute() {

		 }

		 /**
		  * Any exception escaping request() becomes 1. A null returned by request() still yields 0
		  * and is handled later as data == null.
		  */
		 protected Integer doInBackground(Void... param) {			
			 try {	                
	                  data = new ParsedExampleDataSet(); 
	                  data = request() ;
	                 
	            } catch (Exception e) {
	            	APIBLogs.e("ActivityProcessing", "Error in request "+e.toString());
	                return 1;
	            }
	            return 0;
	        }

	        protected void onPostExecute(Integer result) {
	            // Runs on the UI thread, so approvals update the views directly; the other
	            // outcomes go through the handler.
	            if (result == 1) {	            	
	            	Message myMessage = new Message();
					myMessage.obj = "REQUEST_FAILED";
					handler.sendMessage(myMessage);
					
	            } else if (result == 0) {
	            	
	            	if(data != null){
	            		if(responseCode == RESPONSE_OK) {
	            			APIBLogs.e("ActivityProcessing", "responseCode == RESPONSE_OK=====");  	
	            			// Approval needs both the message "Approved" and the result "0".
	            			if(data.getExtractedResMsgArrayList().get(0).toString().equals("Approved")&& 
					        		  data.getExtractedResultArrayList().get(0).toString().equals("0")){
					        	  
					        	  APIBLogs.e("ActivityProcessing", "Approved=====");
					        	  
					        	  // For the other callers the AVS code decides. W, Y or Z is
					        	  // accepted and saved, any other code goes to the zip-code
					        	  // dialog, and a missing code is accepted.
					        	  if( callfrom.equalsIgnoreCase("SummaryScreen") || callfrom.equalsIgnoreCase("VoiceAuthEntry")) {					        		  		
					        		  saveTransaction();	 
						        	  setProcessingViews( "preauthapproved.png" , false , true );
						        	  mOkBigIv.setTag("approved");
					        	  }else{
					        		  
						        	  if( GetAVSResult != null ) {
					        				 	        		  
						        		  APIBLogs.e("ActivityProcessing", "GetAVSResult====Approved====="+GetAVSResult);
						        		  
					        		  if( GetAVSResult.equalsIgnoreCase("W") || GetAVSResult.equalsIgnoreCase("Y") || GetAVSResult.equalsIgnoreCase("Z")){					        			
					        			  					        			
					        			  saveTransaction();	
						        		  setProcessingViews( "preauthapproved.png" , false , true );
						        		  mOkBigIv.setTag("approved");
						        		  
					        		  }else{
					        			  
					        			  Message myMessage = new Message();
					        			  myMessage.obj = "ZIPCODE";
					        			  handler.sendMessage(myMessage);
					        		
					        		  }
					        		  
					        	  } else {
					        		  
					        		  saveTransaction();	
						        	  setProcessingViews( "preauthapproved.png" , false , true );
						        	  mOkBigIv.setTag("approved");
					        		  
					        	  }
					        	  } 					        	  
					        	  
	            			}else if(data.getExtractedResMsgArrayList().get(0).toString().equals("Duplicate Transaction")&&
	            					 data.getExtractedResultArrayList().get(0).toString().equals("110"))
	            			{
	            				// Needs both the message "Duplicate Transaction" and the result
	            				// "110". The flag makes the next request() send the second body,
	            				// which carries ExtData.
	            				isduplicate = true;
	            				Message myMessage = new Message();
	       					 	myMessage.obj = "DUPLICATE";
	       					 	handler.sendMessage(myMessage);
	            					
	            			}else if(data.getExtractedResMsgArrayList().get(0).toString().equals("Declined")||
	            					 data.getExtractedResultArrayList().get(0).toString().equals("12"))
	            			{
	            			
	            				Message myMessage = new Message();
	            				myMessage.obj = "declined";
	            				handler.sendMessage(myMessage);
	            					
	            			}else{
	            				Message myMessage = new Message();
           					 	myMessage.obj = "INVALID";
           					 	handler.sendMessage(myMessage);
	            			}
					        
	            			}else if(responseCode == RESPONSE_FAILED){
	            			Message myMessage = new Message();
        					myMessage.obj = "REQUEST_FAILED";
        					handler.sendMessage(myMessage);
	            		}
					}else{
	        	 		Message myMessage = new Message();
    					myMessage.obj = "REQUEST_FAILED";
    					handler.sendMessage(myMessage);
	            }     
	           			
	        }
	    }
	 }
	
	/**
	 * Builds the form body, posts it, and parses the XML reply into the data set. It returns null
	 * when the status is not 200 or reading or parsing fails.
	 */
	public ParsedExampleDataSet request() throws IOException {
		
	  APIBLogs.e("ActivityProcessing", "trans_type====="+mTransType);

	  // The base address can be overridden with the system property "sdkadvanced.gateway"; the
	  // operation path is appended to it.
	  PostMethod post = new PostMethod(System.getProperty("sdkadvanced.gateway", "https://secure.dataxchange.biz") + "/ws/transact.asmx/ProcessCreditCard");
	  
	  APIBLogs.e("ActivityProcessing", "isduplicat=="+"value===" +isduplicate);	
	  // The first attempt sends an empty ExtData and sets a body only when preauth is true. After
	  // a duplicate reply, the flag is cleared here and the resend carries the Force and
	  // CardPresent ExtData.
	  if(!isduplicate) {	
		  
		  APIBLogs.e("ActivityProcessing", "isduplicate == false==="+isduplicate);
		  
		  if( preauth) {
			
			  NameValuePair[] params = {
			  	nvp("GlobalUserName", mGlobalUserName),
			    nvp("GlobalPassword", mGlobalPassword),
			    nvp("TransType", mTransType),
			    nvp("CardNum",""),
			    nvp("ExpDate", ""),
			    nvp("MagData", ""),
			    nvp("NameOnCard",""),
			    nvp("Amount",mAmount),
			    nvp("InvNum",""),
			    nvp("PNRef",mPnrRef),
			    nvp("Zip", ""),
			    nvp("Street", ""),
			    nvp("CVNum",""),
			    nvp("ExtData", "")
			    };			  
			  post.setRequestBody(params);  
		  } 
	  }else {
		  
		  if(isduplicate) {
			  isduplicate = false;
			  mExtraData = "<Force>T</Force><Presentation><CardPresent>True</CardPresent></Presentation>";
			  // For the VoiceAuthEntry caller, the ExtData holds the stored auth code wrapped in a
			  // CDATA section after the Force element.
			  if(callfrom.equalsIgnoreCase("VoiceAuthEntry")) { 
				   String tempAuthCode = "<AuthCode>"+auth_code +"</AuthCode>";
				   mExtraData = "<Force>T</Force>"+"<![CDATA"+"["+tempAuthCode+"]]>";
			  }
			  
			  APIBLogs.e("ActivityProcessing", "isduplicate == true==="+isduplicate);			  
			  
			  NameValuePair[] params = {
			  	nvp("GlobalUserName", mGlobalUserName),
			    nvp("GlobalPassword", mGlobalPassword),
			    nvp("TransType", mTransType),
			    nvp("CardNum",""),
			    nvp("ExpDate", ""),
			    nvp("MagData", ""),
			    nvp("NameOnCard",""),
			    nvp("Amount",mAmount),
			    nvp("InvNum",""),
			    nvp("PNRef",mPnrRef),
			    nvp("Zip", ""),
			    nvp("Street", ""),
			    nvp("CVNum",""),
			    nvp("ExtData", mExtraData)
			    };
			  
			  
			  post.setRequestBody(params);	  
		 }
	}	  
		  ByteArrayOutputStream requestBytes = new ByteArrayOutputStream();
		  try {
		    	post.getRequestEntity().writeRequest(requestBytes);
		  } catch (IOException e) {
		    // encoding problems are ignored here
		  } finally {
		    		requestBytes.close();
		  }

		  try {
		    	// Blocking call that returns the HTTP status; onPostExecute later compares it with
		    	// RESPONSE_OK and RESPONSE_FAILED.
		    	responseCode = client.executeMethod(post);
           APIBLogs.e("ActivityProcessing", ":responseCode::"+responseCode);
          if ( responseCode == 200) {
            //get response description and data
               String charset = post.getResponseCharSet();
               byte[] body = post.getResponseBody();
               InputStream inputStream = new ByteArrayInputStream(body);
               APIBLogs.e("ActivityProcessing", "charset data is::: "+charset.toString());	   
			  APIBLogs.e("ActivityProcessing", "input Stream data is:::"+inputStream.toString());
             
			// let's get a SAXParser
			SAXParserFactory saxParserFactory  = SAXParserFactory.newInstance();
			try {
				
					SAXParser saxParser = saxParserFactory.newSAXParser();
					xr = saxParser.getXMLReader();
					// external entities in the response are never resolved
					try {
						// External entities are turned off before parsing; a parser that lacks
						// these features throws, and that is ignored.
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException e) {
						// parser does not support these features
					}
				
					// Instantiate the ExampleHandler
					ExampleHandler xmlhandler = new ExampleHandler();

					// Set our ExampleHandler as the handler on the XMLReader
					xr.setContentHandler(xmlhandler);	               
					int bytes_read=0; 
					 StringBuilder  responseBuilder = new StringBuilder();
					 byte[] buffer = new byte[512];
					 bytes_read=0;
					 ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
					 // The whole reply is decoded at once, in the charset it came with.
					 while ((bytes_read = inputStream.read(buffer, 0, buffer.length)) > 0) {
					    responseBytes.write(buffer, 0, bytes_read);
					  }
					 responseBuilder.append(responseBytes.toString(charset));
					 
					 APIBLogs.i("ActivityProcessing", "response  data is:::"+responseBuilder.toString());	
					 // The decoded text is encoded again as UTF-8 bytes before it reaches the
					 // parser.
					 xr.parse(new InputSource(new ByteArrayInputStream(responseBuilder.toString().getBytes("UTF-8"))));				
					 myParsedExampleDataSet = xmlhandler.getParsedData();
					 
					 // An empty Result list makes get(0) throw; the catch below logs it and the
					 // method returns null.
					 if(myParsedExampleDataSet.getExtractedResultArrayList().get(0).toString().equals("0")) {
						 
						 // The AVS code is captured only for result "0" and only when present, so
						 // an older value stays otherwise.
						 if( myParsedExampleDataSet.getGetAVSResultArrayList().size() != 0 ) {
								
							 GetAVSResult = myParsedExampleDataSet.getGetAVSResultArrayList().get(0).toString();	
							 APIBLogs.e("ActivityProcessing", "parseddata:::::::GetAVSResult========="+GetAVSResult);
						 }
					 
					 }else {
						 
						 APIBLogs.e("ActivityProcessing", "parseddata::::::name========="+myParsedExampleDataSet.getExtractedResultArrayList().get(0).toString());
						 APIBLogs.e("ActivityProcessing", "parseddata::::::::status========="+myParsedExampleDataSet.getExtractedResMsgArrayList().get(0).toString());
							
					 }
		            return myParsedExampleDataSet;
		            
			}catch(Exception e) {
					APIBLogs.e("ActivityProcessing", ":Error in getting the data::"+e.toString());	
					e.printStackTrace();
		          }         
              
            }else{ 
            	APIBLogs.e("ActivityProcessing", ":responseCode is failed::");	            	    		
            }
         }
		  catch(IOException ioe) {
			  APIBLogs.e("ActivityProcessing", ":Error in getting the data::"+ioe.toString());	
		  }
		  finally{
            // Releases the connection on every path, including the null returns.
            post.releaseConnection();
         }
	  return null ;
	 }

		/**
		 * Writes the approved reply back to the stored transaction. The update returns the new
		 * key, which replaces al entry 8 and mDataSavedPosition, so later screens get the updated
		 * position.
		 */
		private void saveTransaction() {
			
			ArrayList<String> tempData = new ArrayList<String>() ;
			tempData.add("Sale");
			tempData.add(mAmount);
			tempData.add(data.getExtractedAuthCodeArrayList().get(0).toString());
			tempData.add(data.getExtractedPnrRefArrayList().get(0).toString());		
	
			String newWhere = DatabaseTransactions.getInstance().updateAuthTransaction( this , tempData , mDataSavedPosition + "" );
			 al.set( 8 , newWhere ) ;
			mDataSavedPosition = Integer.parseInt( al.get(8) ) ;	
			
		}

	
		/**
		 * Created on the UI thread with the activity, so the messages sent from onPostExecute are
		 * handled there, in the order they were sent.
		 */
		private Handler handler = new Handler() {

				 @Override
				 public void handleMessage(Message msg) {
					 
					 String message = (String) msg.obj;
					 
					 if(message.equals("ZIPCODE")) {
						 
						 // Zip-code mismatch and duplicate show the declined drawable with OK
						 // hidden, so only the dialog buttons decide what happens next.
						 setProcessingViews( "declined.png" , false , false );
						 showDialog(ZIPCODE_VALID) ;
						 
					}else if(message.equals("DUPLICATE")) {
						 
						setProcessingViews( "declined.png" , false , false );
						showDialog(DUPLICATE) ;
						
					 }else if(message.equals("INVALID")) {
						 
						 // INVALID and declined show OK, which then returns the "declined" result.
						 setProcessingViews( "declined.png" , false , true );
						 
					}else if(message.equals("declined")) {
						 
						setProcessingViews( "declined.png" , false , true );
					}
					else if(message.equals("REQUEST_FAILED")) {
					 
					// A failed request only opens the dialog; the overlay stays in the processing
					// state until OK finishes the activity.
					showDialog(REQUEST_FAILED) ;
					}
					 
				 	}
				 
			 };
			 	
			private NameValuePair nvp( String name, String value) 
		 {
		 		// trimToEmpty turns a null value into "" and trims whitespace, so no form field is
		 		// ever sent as null.
		 		NameValuePair nvps = new NameValuePair(name, StringUtils.trimToEmpty(value));
		 		return nvps;
		 }
		 
		/**
		 * Ids passed to showDialog; onCreateDialog builds the matching dialog for each one.
		 */
		private static final int DUPLICATE = 1;
		private static final int ZIPCODE_VALID = 2;
		private static final int INVALIDCARD= 3;
		
		private static final int NO_NETWORK = 5;
		
		/**
		 * HTTP statuses compared with responseCode in onPostExecute.
		 */
		private static final int RESPONSE_OK = 200;
		private static final int RESPONSE_FAILED = 500;

		/**
		 * Written on the worker thread by request() and read after it on the UI thread in
		 * onPostExecute.
		 */
		private int responseCode = 0;
		/**
		 * Set to true in initializeRequiredFields; the first-attempt body is built only when it is
		 * true.
		 */
		private boolean preauth = false;
		private String mAmount = "";
		private String mPnrRef = "";
		private String callfrom = "";
		private String auth_code = "";
		private int mDataSavedPosition = 0 ;
		
		private XMLReader xr = null;
		
		/**
		 * Null until an approved reply carries an AVS code; it keeps the last value it was given.
		 */
		private String GetAVSResult = null;
		
/**
 * Set when a duplicate reply arrives, and cleared by request() as soon as it sends the forced
 * resend.
 */
private boolean isduplicate = false;


/**
 * Managed dialogs: each id is built once here and then reused by later showDialog calls.
 */
@Override
protected Dialog onCreateDialog(int id) {
	
		AlertDialog dialog;
	    switch(id) {
	    
	    case DUPLICATE:
	    	
	    	dialog = new AlertDialog.Builder(this)
	    	.setTitle(mCustomizeInstance.getApplicationName())
	    	.setMessage("Duplicate Transaction. Proceed?")
	    	.setPositiveButton("YES", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
	    	// YES sends the request again, this time with the duplicate flag set, and puts the
	    	// overlay back into its processing state.
	    	mProgressbar.setVisibility(View.VISIBLE);
	    	 if(mAppUtilsInstance.checkNetworkStatus(ActivityTransactionAuth.this)) {
	 			  mRequestTask = null;
	 			 mRequestTask = new RequestTask();
	 			 mRequestTask.execute();
	 			setProcessingViews( "processing.png" , true , false );
	 		}else {
	 			showDialog(NO_NETWORK);
	 		}}

	    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {

	    finish();                   
	    }
	    }).setCancelable(false)
	    .create();
	    return  dialog;
	    
case ZIPCODE_VALID:
	
	dialog = new AlertDialog.Builder(this)
	.setTitle(mCustomizeInstance.getApplicationName())
	.setMessage("The zip code entered does not match the zip code on file. Do you still want to accept the transaction?")
	.setPositiveButton("YES", new DialogInterface.OnClickListener() {
public void onClick(DialogInterface dialog, int whichButton) {   
	// Accepting the zip mismatch shows the approved state and then saves the transaction, as the
	// W, Y or Z path does.
	setProcessingViews( "preauthapproved.png" , false , true );
	saveTransaction();
}

}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
public void onClick(DialogInterface dialog, int whichButton) {

finish();                   
}
}).setCancelable(false)
.create();
return  dialog;
 	        
case  INVALIDCARD:

	// The whole message list is turned into a string, so the text shows in list form.
	String Message = myParsedExampleDataSet.getExtractedResMsgArrayList().toString().trim();
					
	dialog = new AlertDialog.Builder(this)
	.setTitle(mCustomizeInstance.getApplicationName())
	.setMessage(" " + Message )
	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int whichButton) {
		finish();
		}
		}).setCancelable(false)
		.create();
		return  dialog;            
		
		case NO_NETWORK:
			
			dialog = new AlertDialog.Builder(this)
			.setTitle(mCustomizeInstance.getApplicationName())
			.setMessage("No network connection")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			finish();                 
			}
			}).setCancelable(false)
			.create();
			return dialog;
			
			case REQUEST_FAILED:
			
			dialog = new AlertDialog.Builder(this)
			.setTitle(mCustomizeInstance.getApplicationName())
			.setMessage("Unable to connect to server or Network not available.")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			finish();                   
			}
			}).setCancelable(false)
			.create();
			return dialog;
	    }
	    return null;
	}  
		

@Override
protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
	
	super.onActivityResult(requestCode, resultCode, data);
	 
 	// Only RESULT_OK from the signature or email receipt screen ends this activity with
 	// "approvedAuth"; any other result keeps it open.
 	if( resultCode == RESULT_OK ) {
    	
    	if( ( requestCode == APIBRequestCodes.SIGNATURE_SCREEN ) || ( requestCode == APIBRequestCodes.EMAIL_RECEIPT_SCREEN ) ){
    	
			 Intent intent = new Intent();
  		     intent.setAction("approvedAuth");
  		     setResult(Activity.RESULT_OK, intent);
  		      finish();  
    	}    	
	}	
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {

	if (keyCode == KeyEvent.KEYCODE_BACK) {
		
		// Back is reported as not handled and super is not called, so the default back handling
		// does not run from here.
		return false;
	} else {
		
		return super.onKeyDown(keyCode, event);
	}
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
	// cancel(true) interrupts a request that is still running, and a cancelled task does not run
	// onPostExecute, so it cannot touch the destroyed views.
	if( ( mRequestTask != null ) && ( mRequestTask.getStatus() != AsyncTask.Status.FINISHED ) ) {
		mRequestTask.cancel( true );				
	}	
	mRequestTask = null ;	
}
}
