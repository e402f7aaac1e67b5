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
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.lang.StringUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * This class is responsible for showing the Response after reading the card data 
 * from the magnetic card reader or entering the card data manually, for Sale and Auth.
 * This Activity will be launched when the communication with the payment gateway takes place. 
 * Checks for the status of the response i.e Approved or Declined. 
 * It processes the transaction and shows a tick icon for Approved and Cross icon for Declined, if the 
 * status is Approved, moves to the next activity i.e ActivityEmailReceipt to Email Receipt 
 * (if Email Receipt is enabled).
 * When the Transaction is a duplicate transaction shows a Dialog with a message 
 * Duplicate Transaction. Proceed?, and waits for the User Action (YES/NO), the Transaction Response will 
 * be Approved/Declined, based on the User Action.
 *   
 */
public final class ActivityProcessing extends Activity{
	
	private TextView mPriceTv = null;
	private RelativeLayout mParentLayoutRl = null;
	private RelativeLayout mStickerRl = null;
	private View mTitleBarV = null;
	private View mBlurView = null;
	private RelativeLayout mMiddleImage = null;
	
	private  ProgressBar mProgressbar = null;
	private  ImageView mOkBigIv = null;
	
	private  TextView mTotalTextTv = null;
	
	private  SharedViewsUtils mViewsUtilInstance = null;
	private  CustomizeSDKAdvanced mCustomizeInstance = null;
	private  APIBSharedPreferences mPreferenceInstance = null;
	private  SharedAppUtils mAppUtilsInstance = null;
	private  APIBToast mToastInstance = null;
	private int mDataSavedPosition = 0;
	
	private final HttpClient client = new HttpClient();
	private int responseCode = 0;
	private XMLReader xr = null;
	private ParsedExampleDataSet myParsedExampleDataSet;
	
	private String mGlobalUserName = "";
	private String mGlobalPassword = "";
	private String mTransType = "Sale";
	private String mNameonCard = "";
	private String mCardnumber = "";
	private String mExpirydate = "";
	private String mCvvno = "";
	private String mZipCode = "";
	private String mBillStreet = "";
	private String mInvoicenum = "";
	private String mAmount = "";
	private String GetAVSResult = null;
	private boolean isduplicate = false;
	private String mMagData = "";
	private String auth_code = "";
	private String callfrom = "";
	private String mExtraData = "";
	private ParsedExampleDataSet data ;
	private boolean preauth = false;
	private String cardtype = "";
	RequestTask mRequestTask = null;
	
	/* Ids for the Dialog to be displayed on the screen. */
	private static final int DUPLICATE = 1;
	private static final int ZIPCODE_VALID = 2;
	private static final int INVALIDCARD = 3;
	private static final int REQUEST_FAILED = 8;
	
	private static final int NO_NETWORK = 5;
	private static final int RESPONSE_OK = 200;
	private static final int RESPONSE_FAILED = 500;
	
	/* Variable to store Orientation Mode. */
	private int mWhichMode = Configuration.ORIENTATION_UNDEFINED;
	
	/**
     * onCreate() method. Removes the title bar and calls initialTasks() 
     * if the intent carries the expected token, otherwise finishes.
     *
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(getIntent().getStringExtra(" ") != null)
		{
			if(getIntent().getStringExtra(" ").equalsIgnoreCase("bancard@apia@na"))
			{
				initialTasks();
			}
			else
			{
				finish();
			}
		}
		else
		{
			finish();
		}
	}
	/**
     * Called from onCreate(). Sets the screen according to the
     * orientation value and calls initializeRequiredFields().
     *
     * initializeInstances() is called to initialize the object of
     * only one class.
     *
     * initializeVariables() is called to initialize the views and
     * object of only one class.
     *
     * setIdsForViews() is called to set the id for all views.
     * addViewsToParentLayout() is called to add views to the parent layout.
     * viewsToChangeForOrientation() is called to change layout params of all views based on orientation.
     * setContentView(mParentLayoutRl) is called to add views to screen.
     * initializeRequiredFields() is called to initialize the required fields. 
     * Calls make payment if network is reachable.
     * 
     */
	private void initialTasks() {
		initializeInstances();
		if(mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	    else if(mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER || (mCustomizeInstance.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE))
	        {
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			mWhichMode = Configuration.ORIENTATION_PORTRAIT;
			APIBLogs.i("ActivityProcessing","whichMode = "+ mWhichMode);
		}
		else
		{
			mWhichMode = Configuration.ORIENTATION_LANDSCAPE;
			APIBLogs.i("ActivityProcessing","whichMode = "+ mWhichMode);
		}
		
		initializeVariables();
		setIdsForViews();
		addViewsToParentLayout();
		setProcessingViews("processing.png", true, false);
		viewsToChangeForOrientation();
		setContentView(mParentLayoutRl);
		initializeRequiredFields();
		if(mAppUtilsInstance.checkNetworkStatus(ActivityProcessing.this))
		{
			mRequestTask = new RequestTask();
			mRequestTask.execute();
		}
		else
		{
			showDialog(NO_NETWORK);
		}
	}

	/**
     * onConfigurationChanged(Configuration newConfig) method.
     * 
     * Called when screen orientation is
     * changed so views will also be changed according to the new orientation.
     * Views are added to the view tree earlier only, to change the orientation
     * calls viewsToChangeForOrientation(). Sets the sticker background according to
     * new orientation.
     *
     */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mWhichMode = Configuration.ORIENTATION_PORTRAIT;
			viewsToChangeForOrientation();
			mStickerRl.setBackgroundDrawable(mAppUtilsInstance.getDrawable(this,"sticker_manual_entry_small.png"));
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mWhichMode = Configuration.ORIENTATION_LANDSCAPE;
			viewsToChangeForOrientation();
			mStickerRl.setBackgroundDrawable(mAppUtilsInstance.getDrawable(this,"sticker_smalll.png"));
		}
	}
	
	/**
     * initializeRequiredFields() method of this class. Initializes the required
     * fields for making request. Depending on whether the transaction was from
     * Card Swipe or Manual entry, the field mMagData is initialized accordingly
     *
     */
	private void initializeRequiredFields() {
		
		Intent intent = getIntent();
		if(intent.getStringExtra("fromEnterCardManually").equalsIgnoreCase("true"))
		{
			mGlobalUserName = mCustomizeInstance.getUserName();
			mGlobalPassword = mCustomizeInstance.getPassword();
			mTransType = intent.getStringExtra("transaction_type");
			mCardnumber = intent.getStringExtra("card_number");
			mExpirydate = intent.getStringExtra("expiry_date");
			mMagData = "";
			mNameonCard = "";
			mAmount = mCustomizeInstance.getAmount();
			mInvoicenum =intent.getStringExtra("invoice");
			mZipCode =intent.getStringExtra("zip_code");
			mBillStreet = intent.getStringExtra("bill_street");
			mCvvno = intent.getStringExtra("cvv_cvc_number");
			mExtraData = "";
			
		}
		else
		{
			mGlobalUserName = mCustomizeInstance.getUserName();
			mGlobalPassword = mCustomizeInstance.getPassword();
			mTransType = intent.getStringExtra("transaction_type");
			mCardnumber = intent.getStringExtra("card_number");
			mExpirydate = intent.getStringExtra("expiry_date");
			mMagData = intent.getStringExtra("mag_data");
			mNameonCard = intent.getStringExtra("card_holder_name");
			mAmount = mCustomizeInstance.getAmount();
			mInvoicenum = intent.getStringExtra("invoice");
			mZipCode = intent.getStringExtra("zip_code");
			mBillStreet = intent.getStringExtra("bill_street");
			mCvvno = intent.getStringExtra("cvv_cvc_number");
			mExtraData = "";
		}
	}

	/**
     * initializeInstances() method of this class. Gets the shared instances of the helper classes.
     *
     */
	private void initializeInstances() {
		
		mViewsUtilInstance = SharedViewsUtils.getInstance(this);
		mCustomizeInstance = CustomizeSDKAdvanced.getInstance(this);
		mPreferenceInstance = APIBSharedPreferences.getInstance(this);
		mAppUtilsInstance = SharedAppUtils.getInstance();
		mToastInstance = APIBToast.getInstance();
	}

	/**
     * initializeVariables() method of this class. To initialize the views and layout.
     *
     */
	private void initializeVariables() {
		
		mParentLayoutRl = new RelativeLayout(this);
		mStickerRl = mViewsUtilInstance.getStickerLayout(Color.WHITE, 61);
		mPriceTv = new TextView(this);
		mTotalTextTv = new TextView(this);
		
		mMiddleImage = new RelativeLayout(this);
		/* Handling Processing, Approved and Declined Stuff. */
		mTitleBarV = mViewsUtilInstance.getTitleBar(mWhichMode);
	}

	/**
     * method setProcessingViews(String middleImage, boolean isProgressBarVisible, boolean setOkButtonVisibility).
     *
     * It method will set image in middle of screen according to the response.
     *
     * @param middleImage,String object to use in the setting the image of the middle of the screen.
     * @param isProgressBarVisible,boolean object to use to make the visibility of progress bar depending on true or false.
     * @param setOkButtonVisibility,boolean object to use to make the visibility of ok button depending on true or false.
     *
     */
	private void setProcessingViews(String middleImage, boolean isProgressBarVisible, boolean setOkButtonVisibility) {
		
		RelativeLayout.LayoutParams mLayoutParams = null;
		if(mBlurView == null)
		{
			mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			mBlurView = new View(this);
			mBlurView.setBackgroundColor(0x60000000);
			mBlurView.setLayoutParams(mLayoutParams);
			mParentLayoutRl.addView(mBlurView);
			
		}
		if(mProgressbar == null)
		{
			mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mLayoutParams.topMargin = 28;
			mProgressbar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmallTitle);
			mProgressbar.setLayoutParams(mLayoutParams);
			mMiddleImage.addView(mProgressbar);
		}
		if(mOkBigIv == null)
		{
			mLayoutParams = new RelativeLayout.LayoutParams(312,56);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			mOkBigIv = new ImageView(this);
			mOkBigIv.setMaxWidth(312);
			mOkBigIv.setMaxHeight(56);
			mOkBigIv.setBackgroundDrawable(mCustomizeInstance.getOkButtonDrawable());
			
		
			mOkBigIv.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) 
				{
					if((mMiddleImage.getTag()+"").equalsIgnoreCase("approved"))
					{
						Intent intent = null;
						if(mTransType.equalsIgnoreCase("Auth"))
						{
							intent = new Intent();
							intent.setAction("approvedAuth");
							ActivityProcessing.this.setResult(RESULT_OK,intent);
							ActivityProcessing.this.finish();
						}
						else
						{
							ArrayList<String> tempToSend = new ArrayList<String>();
							tempToSend.add(mDataSavedPosition+"");
							tempToSend.add(mCardnumber);
							tempToSend.add(mInvoicenum);
							tempToSend.add(cardtype);
							tempToSend.add(auth_code);
							tempToSend.add(mAmount);
							tempToSend.add(mTransType);
							tempToSend.add("");
							if((!mCustomizeInstance.getSignatureScreenEnabled()) && 
									(!(Float.parseFloat(mCustomizeInstance.getAmount()) > 25) || !mCustomizeInstance.getSignatureScreenEnabledForTransactionGreaterThan25()))
							{
								if(mCustomizeInstance.getEmailReceiptEnable())
								{
									intent = new Intent(ActivityProcessing.this,ActivityEmailReceipt.class);
									intent.putExtra("savedposition",mDataSavedPosition+"");
									intent.putStringArrayListExtra("forReceiptRequest",tempToSend);
									intent.putExtra(" ", "bancard@apia@na");
									ActivityProcessing.this.startActivityForResult(intent,APIBRequestCodes.EMAIL_RECEIPT_SCREEN);
								}
								else
								{
									intent = new Intent();
									intent.setAction("approvedSale");
									ActivityProcessing.this.setResult(RESULT_OK,intent);
									ActivityProcessing.this.finish();
									if(mTransType.equalsIgnoreCase("Sale"))
									{
										EmailReceiptRequest task = new EmailReceiptRequest(ActivityProcessing.this,
												mDataSavedPosition,
												mCardnumber,
												mInvoicenum,
												cardtype,
												auth_code,
												mAmount,
												mTransType, "");
						    			task.execute();
									}
								}
							}
							else
							{
								intent = new Intent(ActivityProcessing.this,ActivitySignatureScreen.class);
								intent.putExtra("savedposition",mDataSavedPosition+"");
								intent.putStringArrayListExtra("forReceiptRequest",tempToSend);
								intent.putExtra(" ", "bancard@apia@na");
								ActivityProcessing.this.startActivityForResult(intent,APIBRequestCodes.SIGNATURE_SCREEN);
							}
						}
						
						mPreferenceInstance.savePreference("pnr",data.getExtractedPnrRefArrayList().get(0).toString()+"");
						
					}
					else
					{
						Intent i = new Intent();
						i.setAction("declined");
						ActivityProcessing.this.setResult(RESULT_OK,i);
						ActivityProcessing.this.finish();
					}
					
				}
			});
			
			mOkBigIv.setLayoutParams(mLayoutParams);
			mParentLayoutRl.addView(mOkBigIv);
		}
		
		if(isProgressBarVisible)
		{
			mProgressbar.setVisibility(View.VISIBLE);
		}
		else
		{
			mProgressbar.setVisibility(View.INVISIBLE);
		}
		
		if(setOkButtonVisibility)
		{
			mOkBigIv.setVisibility(View.VISIBLE);
		}
		else
		{
			mOkBigIv.setVisibility(View.INVISIBLE);
		}
		
        if (middleImage.equalsIgnoreCase("declined.png"))
        {
        	if(!(myParsedExampleDataSet.getExtractedMessageArrayList().size() <=0))
            {
            	String temp = myParsedExampleDataSet.getExtractedMessageArrayList().get(0).toString();
            	if(temp.equalsIgnoreCase("Invalid Login Information") || temp.equalsIgnoreCase("General Exception") || 
            			temp.equalsIgnoreCase("INVLD AMOUNT"))
    			{
            		mPreferenceInstance.savePreference("declinedReason",temp);
    				mToastInstance.makeText(this, temp);
    			}
            }
        	else if(!(myParsedExampleDataSet.getExtractedResMsgArrayList().size() <=0))
            {
        		String temp = myParsedExampleDataSet.getExtractedResMsgArrayList().get(0).toString();
            	if(temp.equalsIgnoreCase("Invalid Login Information") || 
            			temp.equalsIgnoreCase("General Exception"))
    			{
            		mPreferenceInstance.savePreference("declinedReason",temp);
    				mToastInstance.makeText(this, temp);
    			}
            }
        	
        	mMiddleImage.setTag("declined");
        	
        	mMiddleImage.setBackgroundDrawable(mCustomizeInstance.getDeclinedDrawable());
        }
        
        else if(middleImage.equalsIgnoreCase("approved.png"))
        {
        	mMiddleImage.setTag("approved");
        	mMiddleImage.setBackgroundDrawable(mCustomizeInstance.getApprovedDrawable());
        }
        else 
        {
        	mMiddleImage.setBackgroundDrawable(mCustomizeInstance.getProcessingDrawable());
        }
	}

	/**
     * setIdsForViews() method of this class. Ids for all views are set dynamically.
     *
     */
	private void setIdsForViews() {
		
		mParentLayoutRl.setId(APIBR.id.parent_layout_rl);
		mPriceTv.setId(APIBR.id.processing_screen_price_iv);
	}

	/**
     * addViewsToParentLayout() method of this class. Adds all views to layout to display on the screen.
     *
     * Depending on background color enabled or not it will set the background image or color to the 
     * parent layout and sets the Invoice TextView.
     *
     */
	private void addViewsToParentLayout() {
		
		RelativeLayout.LayoutParams mLayoutParams = null;
		
		mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		mParentLayoutRl.setLayoutParams(mLayoutParams);
		if(!mCustomizeInstance.getBackgroundColorEnabled() && mCustomizeInstance.getPortraitBackgroundDrawable() != null)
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
		else
		{
			if(mCustomizeInstance.getBackgroundColorEnabled())
			{
				mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
			}
			else
			{
				mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
			}
		}
		
		if(mCustomizeInstance.getInvoice().length() > 0)
		{
			mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mLayoutParams.bottomMargin = 5;
			
			TextView mInvoiceTv = new TextView(this);
			mInvoiceTv.setTypeface(Typeface.DEFAULT_BOLD);
			if(mCustomizeInstance.getInvoice().length() > 14)
			{
				mInvoiceTv.setText("Invoice: #"+mCustomizeInstance.getInvoice().substring(0, 12)+"...");
			}
			else
			{
				mInvoiceTv.setText("Invoice: #"+mCustomizeInstance.getInvoice()+"");
			}
			
			mInvoiceTv.setTextSize(14);
			mInvoiceTv.setTextColor(Color.BLACK);
			mInvoiceTv.setLayoutParams(mLayoutParams);
			mStickerRl.addView(mInvoiceTv);
		}
		mParentLayoutRl.addView(mStickerRl);
		mParentLayoutRl.addView(mTitleBarV);
	}
	
	/**
     * viewsToChangeForOrientation() method of this class. Lays out the price, total text,
     * middle image and title bar for the current orientation.
     *
     * Sets the background according orientation to the parent layout.
     *
     */
	private void viewsToChangeForOrientation() {
		
		if(!mCustomizeInstance.getBackgroundColorEnabled() && mCustomizeInstance.getPortraitBackgroundDrawable() != null)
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
		else
		{
			if(mCustomizeInstance.getBackgroundColorEnabled())
			{
				mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
			}
			else
			{
				mParentLayoutRl.setBackgroundColor(mCustomizeInstance.getBackgroundColor());
			}
		}
		
		RelativeLayout.LayoutParams mLayoutParams = null;
		mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		mLayoutParams.addRule(RelativeLayout.BELOW, APIBR.id.title_bar_tv);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		if(mWhichMode == Configuration.ORIENTATION_PORTRAIT)
		{
			mLayoutParams.topMargin = -10;
			mLayoutParams.rightMargin = 10;
		}
		else
		{
			mLayoutParams.topMargin = -8;
			mLayoutParams.rightMargin = 80;
		}
		mPriceTv.setTypeface(Typeface.DEFAULT_BOLD);
		mPriceTv.setTextSize(40);
		mPriceTv.setTextColor(Color.BLACK);
		mPriceTv.setLayoutParams(mLayoutParams);
		mPriceTv.setText(mPreferenceInstance.getPreference("priceAmount", "0.00"));
		
		mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.BELOW, APIBR.id.title_bar_tv);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		if(mWhichMode == Configuration.ORIENTATION_PORTRAIT)
		{
			mLayoutParams.leftMargin = 20;
			mLayoutParams.topMargin = 1;
		}
		else
		{
			mLayoutParams.leftMargin = 100;
			mLayoutParams.topMargin = 3;
		}
		mTotalTextTv.setTypeface(Typeface.DEFAULT_BOLD);
		mTotalTextTv.setText("TOTAL\nAMOUNT \n$");
		mTotalTextTv.setTextSize(11);
		mTotalTextTv.setTextColor(0xff808384);
		mTotalTextTv.setLayoutParams(mLayoutParams);
		
		mLayoutParams = new RelativeLayout.LayoutParams(256, 256);
		if(mWhichMode == Configuration.ORIENTATION_PORTRAIT)
		{
			mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		else
		{
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mLayoutParams.topMargin = -2;
		}
		mMiddleImage.setLayoutParams(mLayoutParams);
		
		
		/* Handling Processing, Approved and Declined Stuff. */
		mTitleBarV = mViewsUtilInstance.getTitleBar(mWhichMode);
		mParentLayoutRl.removeView(mTitleBarV);
		mParentLayoutRl.removeView(mPriceTv);
		mParentLayoutRl.removeView(mTotalTextTv);
		mParentLayoutRl.removeView(mMiddleImage);
		mParentLayoutRl.addView(mTitleBarV);
		mParentLayoutRl.addView(mPriceTv);
		mParentLayoutRl.addView(mTotalTextTv);
		mParentLayoutRl.addView(mMiddleImage);
	}

	/**
     * class RequestTask that extends AsyncTask<Void, Void, Integer>.
     *
     */
	private class RequestTask  extends AsyncTask<Void, Void, Integer> {
		 
		/**
	     * Method preExecute. Not Implemented
	     *
	     */
	    protected void onPreExecute() {
	     }

	    
	    /**
	     * Method doInBackground.
	     *
	     * Makes the HTTP request and gets the response data using the method request.
	     *
	     * @param voids,Void array to be passed. 
	     *
	     * @return Integer object.
	     *
	     */
		@Override
		protected Integer doInBackground(Void... voids) {
			// Make the HTTP request
           try {
        	   data = new ParsedExampleDataSet();
                data = request();
                APIBLogs.e("ActivityProcessing", "data ====thread====="+""+data);
            } catch (Exception e) {
            	APIBLogs.e("ActivityProcessing", "Error in request "+""+e.toString());
                return 1; 
            }
			return 0;
		}

		/**
	     * Method onPostExecute.
	     *
	     * Checks the response status. If response code is RESPONSE_OK
	     * Checks for the gateway status.
	     *
	     * If Gateway status is Approved then checks the AVS result and, if it is
	     * W, Y or Z (or absent), saves the transaction and shows it as approved,
	     * otherwise calls the handler to handle different responses.
	     *
	     * If response code is RESPONSE_FAILED then displays failed response to the user.
	     * 
	     * @param integer object.
	     *
	     */
		@Override
	    protected void onPostExecute(Integer result) {
	    	// The request threw an exception.
	    	 if(result == 1)
	    	 {
	    		 Message myMessage = new Message();
	    		 myMessage.obj = "REQUEST_FAILED";
	    		 handler.sendMessage(myMessage);
	    	 }
	    	 else if(result == 0)
		    {
	    		if(data != null)
	    		{
	    				// Got the response data.
		     			if (responseCode == RESPONSE_OK) 
		     			{
		     				APIBLogs.e("ActivityProcessing", "responseCode == RESPONSE_OK=====");
		     				
		     				// Checking the response according to message and result values.
		     				if(data.getExtractedResMsgArrayList().get(0).toString().equals("Approved") && 
		    						data.getExtractedResultArrayList().get(0).toString().equals("0"))
		     				{
		     					APIBLogs.e("ActivityProcessing", "Approved=====");
		     					
		     					if(callfrom.equalsIgnoreCase("SummaryScreen") || callfrom.equalsIgnoreCase("VoiceAuthEntry")){
		     						saveTransaction();
		     						setProcessingViews("approved.png", false, true);
		     						mOkBigIv.setTag("approved");
		     					
		     					}
		     					else{
		     						
		     						// Checking the response for Street Validation.
		     						if(GetAVSResult != null)
		     						{
		     							APIBLogs.e("ActivityProcessing", "GetAVSResult====Approved====="+GetAVSResult);
		     							if(GetAVSResult.equalsIgnoreCase("W") ||GetAVSResult.equalsIgnoreCase("Y") || GetAVSResult.equalsIgnoreCase("Z") )
		     							{
		     								saveTransaction();
		     								setProcessingViews("approved.png", false, true);
		     								mOkBigIv.setTag("approved");
		     							}
		     							else
		     							{
		        						    Message myMessage = new Message();
		        						    myMessage.obj = "ZIPCODE";
		        						    handler.sendMessage(myMessage);
		     								
		     							}
		     						}
		     						else
		     						{
		     							saveTransaction();
		     							setProcessingViews("approved.png", false, true);
		     							mOkBigIv.setTag("approved");
		     						}
		     						}
		        					
		     				}
		     				else if(data.getExtractedResMsgArrayList().get(0).toString().equals("Duplicate Transaction") && 
		     						data.getExtractedResultArrayList().get(0).toString().equals("110"))
		     				{
		     					isduplicate = true;
		     					Message myMessage = new Message();
	        					myMessage.obj = "DUPLICATE";
	        					handler.sendMessage(myMessage);

		     				}
		     				
		     				else if(data.getExtractedResMsgArrayList().get(0).toString().equals("Declined") || 
		     						data.getExtractedResultArrayList().get(0).toString().equals("12"))
		     				{
		     					Message myMessage = new Message();
	        					myMessage.obj = "declined";
	        					handler.sendMessage(myMessage);
		     				}
		     				else
		     				{
		     					Message myMessage = new Message();
	        					myMessage.obj = "INVALID";
	        					handler.sendMessage(myMessage);
		     				}
		     				
		     			}
		     			else if(responseCode == RESPONSE_FAILED)
		     			{
		     			 Message myMessage = new Message();
    					 myMessage.obj = "REQUEST_FAILED";
    					 handler.sendMessage(myMessage);
		     			}
	     			}
	    		else
	    		{
	    			 Message myMessage = new Message();
   					 myMessage.obj = "REQUEST_FAILED";
   					 handler.sendMessage(myMessage);
	    		}
	    	}
	        
	    } 
	} 
	 
	/**
     * request() method. This Method makes the request to the Payment gateway.
     *
     * Builds the request parameters; for a repeated duplicate transaction the
     * ExtData field forces the transaction.
     *
     * Making the request requires Post Method and parameters, response handling requires
     * Http Client.
     *
     * The response body is parsed with a SAX parser into myParsedExampleDataSet, 
     * and the decline reason and AVS result are stored.
     * 
     * Returns null if the request or the parsing fails.
     */
	public ParsedExampleDataSet request() throws IOException 
	{
    	APIBLogs.e("ActivityProcessing", "trans_type====="+mTransType);
        PostMethod post = new PostMethod(System.getProperty("sdkadvanced.gateway", "https://payments.example") + "/ws/transact.asmx/ProcessCreditCard");
        APIBLogs.e("ActivityProcessing", "isduplicat==value==="+isduplicate);
        // Making the request according to whether it is duplicate or not.
        if(!isduplicate)
        {
        	APIBLogs.e("ActivityProcessing", "isduplicate == false==="+isduplicate);
        	
        	if(preauth)
        	{
        		NameValuePair[] params = {
                		nvp("GlobalUserName", mGlobalUserName),
                		nvp("GlobalPassword", mGlobalPassword),
                		nvp("TransType", mTransType),
                		nvp("CardNum",mCardnumber),
                		nvp("ExpDate",mExpirydate),
                		nvp("MagData", mMagData),
                		nvp("NameOnCard",mNameonCard),
                		nvp("Amount",mAmount),
                		nvp("InvNum",mInvoicenum),
                		nvp("PNRef",""),
                		nvp("Zip",mZipCode),
                		nvp("Street",mBillStreet),
                		nvp("CVNum",mCvvno),
                		nvp("ExtData",""),
                };
        		post.setRequestBody(params);
        	}
        	else
        	{
        		NameValuePair[] params = {
                		nvp("GlobalUserName", mGlobalUserName),
                		nvp("GlobalPassword", mGlobalPassword),
                		nvp("TransType", mTransType),
                		nvp("CardNum",mCardnumber),
                		nvp("ExpDate",mExpirydate),
                		nvp("MagData", mMagData),
                		nvp("NameOnCard",mNameonCard),
                		nvp("Amount",mAmount),
                		nvp("InvNum",mInvoicenum),
                		nvp("PNRef",""),
                		nvp("Zip",mZipCode),
                		nvp("Street",mBillStreet),
                		nvp("CVNum",mCvvno),
                		nvp("ExtData",mExtraData),
                };
        		post.setRequestBody(params);
        	}
        }
        else if(isduplicate)
        {
        	isduplicate = false;
        	mExtraData = "<Force>T</Force><Presentation><CardPresent>True</CardPresent></Presentation>";
        	if(callfrom.equalsIgnoreCase("VoiceAuthEntry"))
        	{
        	    mExtraData = "<Force>T</Force><![CDATA[<AuthCode>"+auth_code+"</AuthCode>]]>";
        	}
        	APIBLogs.e("ActivityProcessing", "isduplicate == true==="+isduplicate);
        	NameValuePair[] params = {
            		nvp("GlobalUserName", mGlobalUserName),
            		nvp("GlobalPassword", mGlobalPassword),
            		nvp("TransType", mTransType),
            		nvp("CardNum",mCardnumber),
            		nvp("ExpDate",mExpirydate),
            		nvp("MagData", mMagData),
            		nvp("NameOnCard",mNameonCard),
            		nvp("Amount",mAmount),
            		nvp("InvNum",mInvoicenum),
            		nvp("PNRef",""),
            		nvp("Zip",mZipCode),
            		nvp("Street",mBillStreet),
            		nvp("CVNum",mCvvno),
            		nvp("ExtData",mExtraData),
            };
    		post.setRequestBody(params);
        }
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try 
        {
            post.getRequestEntity().writeRequest(baos);
        }  
        catch (IOException ioe) 
        {
        }
        finally 
        {
            baos.close();
        }
        try 
        {
        	// Handle the response data.
            responseCode = client.executeMethod(post);
            APIBLogs.e("ActivityProcessing", ":responseCode::"+""+responseCode);
            //If responseCode is OK.
            if(responseCode == RESPONSE_OK)
            {
            	String charset = post.getResponseCharSet();
            	byte[] body = post.getResponseBody();

            	// An Input Stream is represented by the byte array
            	InputStream is = new ByteArrayInputStream(body);
            	APIBLogs.e("ActivityProcessing", "charset data is::: "+""+charset.toString());
            	APIBLogs.e("ActivityProcessing", "input Stream data is:::"+""+is.toString());
            	// Parsing the response data using SAX Parser.
            	SAXParserFactory spf = SAXParserFactory.newInstance();
            	// Keep the parser from resolving external entities where the feature is supported.
            	try
            	{
            		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            	}
            	catch (Exception e)
            	{
            	}
            	try 
            	{
            		//For parsing the XML.
            		SAXParser sp = spf.newSAXParser();
            		xr = sp.getXMLReader();
            		//Parsing Handler.
            		ExampleHandler xmlhandler = new ExampleHandler();
            		xr.setContentHandler(xmlhandler);
    				
            		StringBuilder sb = new StringBuilder();
        			int bytes_read = 0;
        			byte[] buffer = new byte[512];
        			ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
        			
        			// The whole reply is decoded at once, in the charset it came with.
        			while ((bytes_read = is.read(buffer,0, buffer.length)) > 0) 
        			{
        				responseBytes.write(buffer, 0, bytes_read);
        			}
        			sb.append(responseBytes.toString(charset));
        			APIBLogs.i("ActivityProcessing", "response  data is:::"+""+sb.toString());
    				
    				// Input Stream object is set up to parse the XML data from the array. 
    				//And parse() method calls the event handler with the parsed document data
            		xr.parse(new InputSource(new ByteArrayInputStream(sb.toString().getBytes("UTF-8"))));
    				
    				// Get handler object
    				myParsedExampleDataSet = xmlhandler.getParsedData();
    				
    				if(myParsedExampleDataSet.getExtractedResultArrayList().get(0).toString().equals("0"))
    				{
    					mPreferenceInstance.savePreference("declinedReason", myParsedExampleDataSet.getExtractedResMsgArrayList().get(0).toString());
    					if(myParsedExampleDataSet.getGetAVSResultArrayList().size() != 0)
    					{
    						GetAVSResult = myParsedExampleDataSet.getGetAVSResultArrayList().get(0).toString();
    						APIBLogs.e("ActivityProcessing", "parseddata:::::::GetAVSResult========="+""+GetAVSResult);
    					}
    				}
    				else
    				{
    					mPreferenceInstance.savePreference("declinedReason", myParsedExampleDataSet.getExtractedResMsgArrayList().get(0).toString());
    				}
    				
    			} 
    			catch (Exception e) 
    			{
    				APIBLogs.e("ActivityProcessing", ":Error in getting the data::"+""+e.toString());
    				e.printStackTrace();
    				return null;
    			}
            }
            else
            {
            	APIBLogs.e("ActivityProcessing", ":responseCode is failed::");
            	return null;
            }
        } 
        catch (IOException ioe) 
        {
        	APIBLogs.e("ActivityProcessing", ":Error in getting the data::"+""+ioe.toString());
            return null;
        }
        finally {
            // Always release the connection.
            post.releaseConnection();
        }
        return myParsedExampleDataSet;
    }

	/**
     * saveTransaction() method of this class. It creates a HashMap of strings called tempHsToSend.
     *
     * TempHsToSend stores all the required information of current transaction like card number, invoice number,
     * card type,amount, auth code, transaction type.
     *
     * DatabaseTransactions method getInstance of Data Base Transactions class object is used to save initial data
     * of transaction by passing the HashMap. This returns the position from the Data Base.
     *
     */
	private void saveTransaction()
	{
		HashMap<String, String> tempHsToSend = new HashMap<String, String>();
		
		tempHsToSend.put("global_username", mGlobalUserName);
		tempHsToSend.put("global_password",mGlobalPassword);
		tempHsToSend.put("transaction_type", mTransType);
		tempHsToSend.put("card_number",mCardnumber);
		tempHsToSend.put("name_on_card",mNameonCard);
		tempHsToSend.put("amount",mAmount);
		tempHsToSend.put("invoice_number",mInvoicenum);
		tempHsToSend.put("zip_code",mZipCode);
		tempHsToSend.put("bill_street",mBillStreet);
		tempHsToSend.put("extra_data",mExtraData);
		
		
		/* Retrieve value from ExtData Node. */
		String s = myParsedExampleDataSet.getExtractedExtDataArrayList().get(0).toString();
	    if(s.toString().contains("BatchNum"))
	    {
	        cardtype = s.substring(s.indexOf("CardType")+9, s.indexOf("BatchNum")-1);
	        tempHsToSend.put("card_type",cardtype);
	    }
	    else if(!s.toString().contains("BatchNum"))
	    {
	    	cardtype = s.substring(s.indexOf("CardType")+9, s.indexOf("ReceiptData")-1);
	        tempHsToSend.put("card_type",cardtype);
	    }
	    
	    mPreferenceInstance.savePreference("invoice",mInvoicenum);
	    mPreferenceInstance.savePreference("card_type",cardtype);
		/* Retrieve value from AuthCode Node. */
		auth_code = data.getExtractedAuthCodeArrayList().get(0).toString();
		tempHsToSend.put("auth_code", data.getExtractedAuthCodeArrayList().get(0).toString());
		
		/* Retrieve value from PNRef Node. */
		tempHsToSend.put("pn_ref",data.getExtractedPnrRefArrayList().get(0).toString());
		mDataSavedPosition = DatabaseTransactions.getInstance().saveInitialData(this, tempHsToSend);
	}
	
	/**
     * Handles different responses. Checks for the strings then whenever the event
     * occurs, sets the proper message on the screen.
     *
     * Depending on the mesage passed to this handler, it displays the proper outcome.
     * 
     */
	private Handler handler = new Handler()
	{
		
		public void handleMessage(Message msg) 
		{
	        String message = (String) msg.obj;
	        
	        if(message.equals("ZIPCODE"))
	        {
	        	setProcessingViews("declined.png", false, true);
	        	showDialog(ZIPCODE_VALID);
	        }
	        else if(message.equals("DUPLICATE"))
	        {
	        	setProcessingViews("declined.png", false, true);
	        	showDialog(DUPLICATE);
	        }
	        else if(message.equals("INVALID"))
	        {
	        	setProcessingViews("declined.png", false, true);
	        }
	        else if(message.equals("declined"))
	        {
	        	setProcessingViews("declined.png", false, true);
	        }
	        else if(message.equals("REQUEST_FAILED"))
	        {
	        	showDialog(REQUEST_FAILED);
	        }
		}
	};
	 
	/**
     * nvp(String name, String value) method of this class.
     *
     * This method extracts the data of name and value and its represented by the NameValuePair.
     * It basically makes one field of the name/value pair in the request.
     *
     * @param name, String object containing the name of the field.
     * @param value, String object containing the value for that field.
     *
     * @return NameValuePair object
     *
     */
	private NameValuePair nvp(String name, String value) 
	{
		NameValuePair nvps = new NameValuePair(name, 
												StringUtils.trimToEmpty(value));
		return nvps;
	}
	
	/**
     * onCreateDialog(int id) method of this class.
     *
     * According to id, initializes builder and creates an
     * alert Dialog according to given responses.
     *
     * @param int id, integer containing the id of alert.
     *
     * @return Dialog object
     *
     */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
	    Dialog dialog = null;
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);

	    switch(id) 
	    {
	        case DUPLICATE:
	        	dialog = builder.setTitle(mCustomizeInstance.getApplicationName())
					.setMessage("Duplicate Transaction. Proceed?")
					.setNegativeButton("YES", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton) {
							mProgressbar.setVisibility(View.VISIBLE);
							if(mAppUtilsInstance.checkNetworkStatus(ActivityProcessing.this))
							{
								mRequestTask = null;
								mRequestTask = new RequestTask();
								mRequestTask.execute();
								setProcessingViews("processing.png", true, false);
							}
							else
							{
								showDialog(NO_NETWORK);
							}
						}
					}).setPositiveButton("NO", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton) {
							
							mPreferenceInstance.savePreference("declinedReason","Duplicate Transaction");
							Intent i = new Intent();
							i.setAction("declined");
							ActivityProcessing.this.setResult(RESULT_OK,i);
							ActivityProcessing.this.finish();
						}
					})
					.setCancelable(false)
					.create();
				break;
	        case ZIPCODE_VALID:
	        	
	        	dialog = builder.setTitle(mCustomizeInstance.getApplicationName())
					.setMessage("The zip code entered does not match the zip code on file. Do you still want to accept the transaction?")
					.setPositiveButton("YES", new DialogInterface.OnClickListener() 
					{
	
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							setProcessingViews("approved.png", false, true);
							saveTransaction();
						}
					})
					.setNegativeButton("NO", new DialogInterface.OnClickListener() {
	
						public void onClick(DialogInterface dialog, int whichButton) {
	
							voidTransaction();
							ActivityProcessing.this.finish();
						}
					})
					.setCancelable(false)
					.create();
				break;
				
	        case INVALIDCARD:
	        	String Message = myParsedExampleDataSet.getExtractedResMsgArrayList().toString().trim();
	        	dialog = builder.setTitle(mCustomizeInstance.getApplicationName())
				.setMessage(" "+Message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{

					public void onClick(DialogInterface dialog, int whichButton) {
						
						mPreferenceInstance.savePreference("declinedReason","Invalid Card");
						Intent i = new Intent();
						i.setAction("declined");
						ActivityProcessing.this.setResult(RESULT_OK,i);
						ActivityProcessing.this.finish();
					}
				})
				.setCancelable(false)
				.create();
			break;
	        
	        case NO_NETWORK:
	        	dialog = builder.setTitle(mCustomizeInstance.getApplicationName())
					.setMessage("No network connection")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() 
					{

						public void onClick(DialogInterface dialog, int whichButton) {
							
							mPreferenceInstance.savePreference("declinedReason","No network connection");
							Intent i = new Intent();
							i.setAction("declined");
							ActivityProcessing.this.setResult(RESULT_OK,i);
							ActivityProcessing.this.finish();
						}
					})
					.setCancelable(false)
					.create();
				break;
				
	        case REQUEST_FAILED:
	        	dialog = builder.setTitle(mCustomizeInstance.getApplicationName())
					.setMessage("Unable to connect to server or Network not available.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() 
					{

						public void onClick(DialogInterface dialog, int whichButton) {
							
							mPreferenceInstance.savePreference("declinedReason","Unable to connect to server or Network not available");
							Intent i = new Intent();
							i.setAction("declined");
							ActivityProcessing.this.setResult(RESULT_OK,i);
							ActivityProcessing.this.finish();
						}
					})
					.setCancelable(false)
					.create();
				break;
	    }
	    return dialog;
	}
	
	
	private String mFailedMsg = "";
	
	/* Calling the void Transaction. */
	private void voidTransaction(){
		
		new Thread(new Runnable() 
		{

			public void run()
			{
				ParsedExampleDataSet parsedExampleDataSet = null;
				TransactionVoidAndRefund mVoidAndRefund = new TransactionVoidAndRefund();
				try 
				{
					parsedExampleDataSet = new ParsedExampleDataSet();
					parsedExampleDataSet = mVoidAndRefund.voidTransaction(mCustomizeInstance.getUserName(),mCustomizeInstance.getPassword(),
							myParsedExampleDataSet.getExtractedPnrRefArrayList().get(0).toString());
				} catch (IOException e) {
					APIBLogs.i("ActivityProcessing", "Error to void due to "+ e.toString() + " while voiding the transaction as user pressed no for zipcode invalid");
					parsedExampleDataSet = null;
				}
				if(parsedExampleDataSet != null)
				{
					APIBLogs.e("ActivityRecentVoidRefund", "parsedExampleDataSet.getExtractedResultArrayList().get(0).toString()--"+parsedExampleDataSet.getExtractedResultArrayList().get(0).toString());
					if(parsedExampleDataSet.getExtractedResultArrayList().get(0).toString().equals("0"))
					{
						String mVoidAuthCode = parsedExampleDataSet.getExtractedAuthCodeArrayList().get(0).toString();
						String mVoidPNRef = parsedExampleDataSet.getExtractedPnrRefArrayList().get(0).toString();
						
						APIBLogs.i("ActivityProcessing", "Voided as user pressed no for zipcode invalid - mVoidAuthCode = "+mVoidAuthCode+" mVoidPNRef = "+mVoidPNRef);
					}
					else
					{
						if(parsedExampleDataSet.getExtractedMessageArrayList()!= null)
						{
							if(parsedExampleDataSet.getExtractedMessageArrayList().size()!= 0)
							{
								mFailedMsg = parsedExampleDataSet.getExtractedResMsgArrayList().get(0).toString().trim() + " : "+ parsedExampleDataSet.getExtractedMessageArrayList().get(0).toString().trim();
							}
							else
							{
								mFailedMsg = parsedExampleDataSet.getExtractedResMsgArrayList().get(0).toString().trim();
							}
						}
						else
						{
							mFailedMsg = parsedExampleDataSet.getExtractedResMsgArrayList().get(0).toString().trim();
						}
						
						APIBLogs.i("ActivityProcessing", "Failed to void due to "+ mFailedMsg + " while voiding the transaction as user pressed no for zipcode invalid");
					}
				}
				else
				{
					APIBLogs.i("ActivityProcessing", "Failed to void due to "+ mFailedMsg + " while voiding the transaction as user pressed no for zipcode invalid");
				}
				
			}
		}).start();
		
	}

	/**
	 * onActivityResult(int requestCode, int resultCode, Intent data).
	 * 
	 * Passes the approved or declined result of the signature or email receipt screen back to the caller.
	 * 
	 * @param data
	 *            , Intent object
	 * @param requestCode
	 *            , integer object to take request code from the caller
	 * @param resultCode
	 *            , integer object to take result code from the caller
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK)
		{
			if(requestCode == APIBRequestCodes.SIGNATURE_SCREEN || requestCode == APIBRequestCodes.EMAIL_RECEIPT_SCREEN)
			{
				if(data.getAction().equalsIgnoreCase("approvedSale"))
				{
					Intent i = new Intent();
					i.setAction("approvedSale");
					ActivityProcessing.this.setResult(RESULT_OK,i);
					ActivityProcessing.this.finish();
				}
				else if(data.getAction().equalsIgnoreCase("declined"))
				{
					Intent i = new Intent();
					i.setAction("declined");
					ActivityProcessing.this.setResult(RESULT_OK,i);
					ActivityProcessing.this.finish();
				}
			}
		}
	}
	
	/**
	 * onKeyDown(int keyCode, KeyEvent event).
	 * 
	 * Called when a key is pressed down and not handled by any of the views
	 * inside the activity.
	 * 
	 * Disables the back key.
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * onPause().
	 *
	 * Called when the activity is going into the background.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	/**
	 * onResume().
	 * 
	 * Called when the activity comes to the foreground.
	 * 
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	/**
	 * onDestroy().
	 * 
	 * Called when activity is destroyed; cancels a running request.
	 * 
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if(mRequestTask != null)
		{
			if(mRequestTask.getStatus() != AsyncTask.Status.FINISHED)
			{
				mRequestTask.cancel(true);
			}
		}
		mRequestTask = null;
	}
}
