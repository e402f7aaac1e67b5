package com.jalrorex.sdkadvanced;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.math.BigInteger;
import java.util.ArrayList;

/**
 * This is main API class for customizing the Advanced SDK. Callers obtain it via
 * getInstance(Context context, SDKAdvancedCallbacks callBackInstance).
 * Activities inside the package use getInstance(Context context), which returns
 * the same instance initialised with the callbacks.
 */

public final class CustomizeSDKAdvanced {
	
	/**
	 * Single shared instance, created by either getInstance and cleared only by releaseInstance.
	 */
	private static CustomizeSDKAdvanced mInstance = null;
	private SDKAdvancedCallbacks mCallBackInstance = null;
	private Context mContext = null;
	/**
	 * These are set only through setters that ignore null, apart from the two background
	 * drawables. That leaves releaseInstance as the other way to null them.
	 */
	private Drawable mPortraitBackgroundDrawable = null, mLandscapeBackgroundDrawable = null, 
					mBackButtonDrawable = null, mEnterCardButtonDrawable = null,
					mChargeButtonDrawable = null, 
					mOkButtonDrawable = null, mStickerDrawable = null,
					mNoThanksPortraitDrawable = null, mEmailReceiptPortraitDrawable = null,
					mNoThanksLandscapeDrawable = null, mEmailReceiptLandscapeDrawable = null;
	
	private Drawable mVoidDrawable = null, mRefundDrawable = null;
	
	private Drawable mApprovedDrawable = null, mSwipeCardNowDrawable = null, mDeclinedDrawable = null, mProcessingDrawable = null;
	
	private Drawable mMerchantLogoPortraitDrawable = null, mMerchantLogoLandscapeDrawable = null;
	/**
	 * Background, active and inactive text colors are overwritten by setDefaultSettings. Sticker,
	 * title text and title background stay 0, which is Color.TRANSPARENT, until their setters are
	 * called.
	 */
	private int mBackgroundColor = 0, mStickerBackgroundColor = 0,
			mActiveTextColor = 0, mInactiveTextColor = 0, mTitleTextColor = 0,
			mTitleBackgroundColor = 0;
	/**
	 * Starts unspecified and can only be changed to the three values setScreenOrientation accepts.
	 */
	private int mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	/**
	 * mPrice always holds the two-decimal form produced by getAmount, never the raw caller text.
	 */
	private String mPrice = "", mInvoice = "", mApplicationName = "";
	private String mUserName = "", mPassword = "", mLoginId = "", 
					mMerchantId = "", mTitleText = "", mCustomerName = "";
	private boolean isBackgroundColorEnabled = true, isStickerBackgroundColorEnabled = false,
			isTitleBackgroundColorEnabled = false, isEmailReceiptEnabled = true, 
			isSignatureScreenEnabled = true, isSignatureScreenEnabledForTransactionGreaterThan25 = true;
	/**
	 * Package-visible and shared by all instances. It is reassigned by each public getInstance
	 * call.
	 */
	static Intent headsetServiceIntent = null;

	private CustomizeSDKAdvanced(Context context, 
			SDKAdvancedCallbacks callBackInstance) {
		mContext = context;
		mCallBackInstance = callBackInstance;
		setDefaultSettings(context);
	}

	private CustomizeSDKAdvanced(Context context) {
		mContext = context;
		setDefaultSettings(context);
	}

	/**
	 * This static method returns the SDK instance (created with default settings
	 * and the given callbacks if none exists yet), starts the headset service and
	 * cleans up stored authorizations and transactions.
	 * 
	 * @param context
	 *            The context of the calling Activity.
	 * @param callBackInstance
	 *            The SDKAdvancedCallbacks instance used by SDK to callBack.
	 * 
	 * @return The CustomizeSDKAdvanced instance.
	 * 
	 * @throws NullPointerException if both context and callBackInstance are null.
	 */
	public static CustomizeSDKAdvanced getInstance(Context context,
			SDKAdvancedCallbacks callBackInstance) throws NullPointerException {

		if(context == null && callBackInstance == null) {
			throw new NullPointerException();
		}
		
		// Once an instance exists it is returned as is, and the context and callbacks given here
		// are not stored. A new callback takes effect only after releaseInstance.
		if (mInstance == null) {
			mInstance = new CustomizeSDKAdvanced(context, callBackInstance);
		}
		
		/********************************************************************
		 * Intent for start service 
		 ********************************************************************/
		headsetServiceIntent = new Intent(context, HeadsetService.class);
		// The service start and both cleanups run on every call, not only when the instance is
		// first created. headsetServiceIntent is replaced each time, so stopHeadSetService stops
		// the service for the latest intent.
		context.startService(headsetServiceIntent);

		/******************************************************************
		 * Clean up stored authorizations
		 *****************************************************************/
		DatabaseTransactions.getInstance().deleteAuthBelow7Days(context);

		/******************************************************************
		 * Clean up stored transaction records
		 *****************************************************************/
		DatabaseTransactions.getInstance().deleteTransBelow60Days(context);
		
		return mInstance;
	}
	
	/**
	 * Package-internal lookup for the SDK activities. An instance created here has no callbacks,
	 * so the callBack methods need the public getInstance to have run first with a non-null
	 * callback.
	 */
	static CustomizeSDKAdvanced getInstance(Context context) throws NullPointerException {
		if(context !=null) {
			if (mInstance == null) {
				mInstance = new CustomizeSDKAdvanced(context);
			}
			return mInstance;
		} else {
			throw new NullPointerException();
		}
	}

	/**
	 * Defaults go through the public setters, so the same null rules apply. A drawable that
	 * SharedAppUtils fails to load leaves its field null at construction.
	 */
	private void setDefaultSettings(Context context) {

		setBackButtonDrawable(
				SharedAppUtils.getInstance().getDrawable(context, "back.png"),
				SharedAppUtils.getInstance().getDrawable(context,
						"back_hover.png"));
		setBackgroundColorEnabled(true);
		setBackgroundColor(Color.BLACK);
		setChargeButtonDrawable(
				SharedAppUtils.getInstance().getDrawable(context, "charge.png"),
				SharedAppUtils.getInstance().getDrawable(context,
						"charge_hover.png"));
		setEnterCardButtonDrawable(
				SharedAppUtils.getInstance().getDrawable(context,
						"entermanually.png"),
				SharedAppUtils.getInstance().getDrawable(context,
						"entermanually_hover.png"));
		setOkButtonDrawable(
				SharedAppUtils.getInstance().getDrawable(context, "ok_long.png"),
				SharedAppUtils.getInstance().getDrawable(context,
						"ok_long_hover.png"));
		setInactiveTextColor(Color.BLACK);
		setActiveTextColor(Color.parseColor("#F79726"));
		setStickerBackgroundColorEnabled(false);
		setMerchantLogoPortraitDrawable(
				SharedAppUtils.getInstance().getDrawable(context,
						"merchant_logo.png"));
		setMerchantLogoLandscapeDrawable(
				SharedAppUtils.getInstance().getDrawable(context,
						"merchant_logo.png"));
		// Only a normal drawable is given, so no selector is built for No Thanks.
		setNoThanksPortraitDrawable(
				SharedAppUtils.getInstance().getDrawable(context, "nothanks.png"), null);
		setEmailReceiptPortraitDrawable(
				SharedAppUtils.getInstance().getDrawable(context,
						"emailreceipt.png"),
				SharedAppUtils.getInstance().getDrawable(context,
						"emailreceipt_hover.png"));
		setNoThanksLandscapeDrawable(
				SharedAppUtils.getInstance().getDrawable(context, "nothanks.png"), null);
		setEmailReceiptLandscapeDrawable(
				SharedAppUtils.getInstance().getDrawable(context,
						"emailreceipt.png"),
				SharedAppUtils.getInstance().getDrawable(context,
						"emailreceipt_hover.png"));
		setEmailReceiptEnabled(true);
		setSignatureScreenEnabled(true);
		setSignatureScreenEnabledForTransactionGreaterThan25(true);
		// "0.00" passes through getAmount unchanged.
		setAmount("0.00");
		setInvoice("");
		setApplicationName("Test Library");
		setVoidDrawable(
				SharedAppUtils.getInstance().getDrawable(context, "voidlong.png"),
				null);
		setRefundDrawable(
				SharedAppUtils.getInstance().getDrawable(context, "refund.png"),
				null);
		setOverlayDrawables(
				SharedAppUtils.getInstance().getDrawable(context,
						"card_swipe_now.png"),
				SharedAppUtils.getInstance().getDrawable(context, "processing.png"),
				SharedAppUtils.getInstance().getDrawable(context, "approved.png"),
				SharedAppUtils.getInstance().getDrawable(context, "declined.png"));
		setUsername("");
		setPassword("");
		setLoginId("");
		setMerchantId("");
		// UNSPECIFIED is not one of the accepted values, so this call changes nothing. The default
		// comes from the field initializer.
		setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * This method sets the background color of the SDK screens.
	 * 
	 * @param color
	 *            The color to be set for background of the SDK screens.
	 *            Sending new color each time you call sets new values, If you
	 *            want to set only once, keep color outside of onResume() or
	 *            onPause() methods.
	 */
	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	int getBackgroundColor() {
		return mBackgroundColor;
	}

	/**
	 * This method sets the entire background drawable for PORTRAIT mode. Sending
	 * new drawable each time you call this method sets new drawable. If you
	 * want to set only once, keep drawable outside of onResume() or onPause()
	 * methods.
	 * 
	 * @param drawable
	 *            The drawable to be set as background for PORTRAIT mode. Passing null
	 *            clears it.
	 */
	public void setPortraitBackgroundDrawable(Drawable drawable) {
		// Unlike the button and logo setters, null is stored here and clears the background.
		mPortraitBackgroundDrawable = drawable;
	}

	Drawable getPortraitBackgroundDrawable() {
		return mPortraitBackgroundDrawable;
	}

	public void setLandscapeBackgroundDrawable(Drawable drawable) {
		// Null is stored here as well and clears the background.
		mLandscapeBackgroundDrawable = drawable;
	}

	Drawable getLandscapeBackgroundDrawable() {
		return mLandscapeBackgroundDrawable;
	}
	
	/**
	 * This method sets the drawable for all the Back buttons in the SDK.  
	 * Sending new drawable each time you call this method sets new drawable. 
	 * If you want to set only once, keep drawable outside of onResume() or 
	 * onPause() methods
	 * 
	 * @param normalDrawable The drawable (normal state) to be set as background for 
	 * 	               Back buttons.
	 * @param hoverDrawable The drawable (pressed state) to be set as pressed 
	 * state background for Back buttons.
	 *                 If both are null nothing is set.
	 */
	public void setBackButtonDrawable(Drawable normalDrawable, Drawable hoverDrawable) {
		
		// A null result leaves the previous drawable in place, so a set drawable can't be cleared
		// through this setter. The other two-drawable setters follow the same rule.
		normalDrawable = checkForDrawables(normalDrawable, hoverDrawable);
		
		if (normalDrawable != null) {
			mBackButtonDrawable = normalDrawable;
		}
	}

	Drawable getBackButtonDrawable() {
		return mBackButtonDrawable;
	}

	/**
	 * This method sets the drawable for the Enter Manually Card buttons.
	 * 
	 * @param normalDrawable The drawable (normal state) to be set as background for 
	 * 	               Enter Manually Card buttons.
	 * @param hoverDrawable The drawable (pressed state) to be set as pressed 
	 * state background for Enter Manually Card buttons.
	 *                 If both are null nothing is set.
	 */
	public void setEnterCardButtonDrawable(Drawable normalDrawable, Drawable hoverDrawable) {
		
		normalDrawable = checkForDrawables(normalDrawable, hoverDrawable);

		if (normalDrawable != null) {
			mEnterCardButtonDrawable = normalDrawable;
		}
	}

	Drawable getEnterCardButtonDrawable() {
		return mEnterCardButtonDrawable;
	}

	/**
	 * This method sets the drawable for charge buttons. Sending
	 * new drawable each time you call set new drawable. If you want to set only
	 * once, keep drawable outside of onResume() or onPause() methods.
	 * 
	 * @param normalDrawable The drawable (normal state) to be set as background for 
	 * 	               charge buttons.
	 * @param hoverDrawable The drawable (pressed state) to be set as pressed 
	 * state background for charge buttons.
	 *                 If both are null nothing is set.
	 */
	public void setChargeButtonDrawable(Drawable normalDrawable, Drawable hoverDrawable) {
		
		normalDrawable = checkForDrawables(normalDrawable, hoverDrawable);

		if (normalDrawable != null) {
			mChargeButtonDrawable = normalDrawable;
		}
	}

	Drawable getChargeButtonDrawable() {
		return mChargeButtonDrawable;
	}

	/**
	 * This method sets the drawable for OK buttons. Sending
	 * new drawable each time you call set new drawable. If you want to set only
	 * once, keep drawable outside of onResume() or onPause() methods.
	 * 
	 * @param normalDrawable The drawable (normal state) to be set as background for OK buttons.
	 * @param hoverDrawable The drawable (pressed state) to be set as pressed state background 
	 *                        for OK buttons.
	 *                 If both are null nothing is set.
	 */
	public void setOkButtonDrawable(Drawable normalDrawable, Drawable hoverDrawable) {

		normalDrawable = checkForDrawables(normalDrawable, hoverDrawable);

		if (normalDrawable != null) {
			mOkButtonDrawable = normalDrawable;
		}
	}

	Drawable getOkButtonDrawable() {
		return mOkButtonDrawable;
	}

	void setStickerBackgroundColor(int color) {
		mStickerBackgroundColor = color;
	}

	int getStickerBackgroundColor() {
		return mStickerBackgroundColor;
	}

	/**
	 * This method sets the text color for texts present in the enter fields
	 * of the SDK screens.
	 * 
	 * @param color
	 *            The color to be set for Active text color.
	 *            Sending new color each time you call sets new values, If you
	 *            want to set only once, keep color outside of onResume() or
	 *            onPause() methods
	 */
	public void setActiveTextColor(int color) {
		mActiveTextColor = color;
	}

	int getActiveTextColor() {
		return mActiveTextColor;
	}

	/**
	 * This method sets the text color for texts present without any enter field
	 * in the SDK screens.
	 * 
	 * @param color
	 *            The color to be set for Inactive text color.
	 *            Sending new color each time you call sets new values, If you
	 *            want to set only once, keep color outside of onResume() or
	 *            onPause() methods.
	 */
	public void setInactiveTextColor(int color) {
		mInactiveTextColor = color;
	}

	int getInactiveTextColor() {
		return mInactiveTextColor;
	}

	void setTitleTextColor(int color) {
		mTitleTextColor = color;
	}

	int getTitleTextColor() {
		return mTitleTextColor;
	}

	/**
	 * This method sets the Merchant Logo for PORTRAIT mode.
	 * 
	 * @param drawable
	 *            The drawable to be set as Merchant logo.
	 *            If null is passed the previous drawable is kept.
	 */
	public void setMerchantLogoPortraitDrawable(Drawable drawable) {
		if (drawable != null) {
			mMerchantLogoPortraitDrawable = drawable;
		}
	}

	Drawable getMerchantLogoPortraitDrawable() {
		return mMerchantLogoPortraitDrawable;
	}

	/**
	 * This method sets the Merchant Logo for LANDSCAPE mode.
	 * 
	 * @param drawable
	 *            The drawable to be set as Merchant logo.
	 *            If null is passed the previous drawable is kept.
	 */
	public void setMerchantLogoLandscapeDrawable(Drawable drawable) {
		if (drawable != null) {
			mMerchantLogoLandscapeDrawable = drawable;
		}
	}

	Drawable getMerchantLogoLandscapeDrawable() {
		return mMerchantLogoLandscapeDrawable;
	}

	/**
	 * This method sets the background color of title that will be in sticker if 
	 * sticker background color enabled.
	 * 
	 * @param color
	 *            The color to be set for background of title in the sticker.
	 */
	void setTitleBackgroundColor(int color) {
		mTitleBackgroundColor = color;
	}

	int getTitleBackgroundColor() {
		return mTitleBackgroundColor;
	}

	/**
	 * This method sets the drawable for No-Thanks button in PORTRAIT mode.
	 * If you want to set margins, set the drawable with margins. 
	 * 
	 * @param normalDrawable The drawable (normal state) to be set as background for 
	 * 	               No Thanks buttons.
	 * @param hoverDrawable The drawable (pressed state) to be set as pressed 
	 * state background for No Thanks buttons.
	 *                 If both are null nothing is set.
	 */
	public void setNoThanksPortraitDrawable(Drawable normalDrawable, Drawable hoverDrawable) {
		
		normalDrawable = checkForDrawables(normalDrawable, hoverDrawable);
		
		if (normalDrawable != null) {
			mNoThanksPortraitDrawable = normalDrawable;
		}
	}
	
	Drawable getNoThanksPortraitDrawable() {
		return mNoThanksPortraitDrawable;
	}
	
	
	/**
	 * This method sets the drawable for No-Thanks button in LANDSCAPE mode.
	 * If you want to set margins, set the drawable with margins. 
	 * 
	 * @param normalDrawable The drawable (normal state) to be set as background for 
	 * 	               No Thanks buttons.
	 * @param hoverDrawable The drawable (pressed state) to be set as pressed 
	 * state background for No Thanks buttons.
	 *                 If both are null nothing is set.
	 */
	public void setNoThanksLandscapeDrawable(Drawable normalDrawable, Drawable hoverDrawable) {
		
		normalDrawable = checkForDrawables(normalDrawable, hoverDrawable);
		
		if (normalDrawable != null) {
			mNoThanksLandscapeDrawable = normalDrawable;
		}
	}
	
	Drawable getNoThanksLandscapeDrawable() {
		return mNoThanksLandscapeDrawable;
	}
	
	
	/**
	 * This method sets the drawable for Email Receipt button in PORTRAIT mode.
	 * If you want to set margins, set the drawable with margins.
	 * 
	 * @param normalDrawable The drawable (normal state) to be set as background for 
	 * 	               Email Receipt buttons.
	 * @param hoverDrawable The drawable (pressed state) to be set as pressed 
	 * state background for Email Receipt buttons.
	 *                 If both are null nothing is set.
	 */
	public void setEmailReceiptPortraitDrawable(Drawable normalDrawable, Drawable hoverDrawable) {
		
		normalDrawable = checkForDrawables(normalDrawable, hoverDrawable);

		if (normalDrawable != null) {
			mEmailReceiptPortraitDrawable = normalDrawable;
		}
	}

	Drawable getEmailReceiptPortraitDrawable() {
		return mEmailReceiptPortraitDrawable;
	}

	/**
	 * This method sets the drawable for Email Receipt button in LANDSCAPE mode.
	 * If you want to set margins, set the drawable with margins.
	 * 
	 * @param normalDrawable The drawable (normal state) to be set as background for 
	 * 	               Email Receipt buttons.
	 * @param hoverDrawable The drawable (pressed state) to be set as pressed 
	 * state background for Email Receipt buttons.
	 *                 If both are null nothing is set.
	 */
	public void setEmailReceiptLandscapeDrawable(Drawable normalDrawable, Drawable hoverDrawable) {
		
		normalDrawable = checkForDrawables(normalDrawable, hoverDrawable);

		if (normalDrawable != null) {
			mEmailReceiptLandscapeDrawable = normalDrawable;
		}
	}

	Drawable getEmailReceiptLandscapeDrawable() {
		return mEmailReceiptLandscapeDrawable;
	}

	/**
	 * This method enables the background colors for the SDK screens.
	 * To set the background color use @see {@link #setBackgroundColor(int)} .
	 * 
	 * @param flag
	 *            Set true(default) if you want to enable the background color
	 *            false other wise. Sending new flag each time you call sets new values, If you
	 *            want to set only once, keep flag outside of onResume() or
	 *            onPause() methods.
	 */
	public void setBackgroundColorEnabled(boolean flag) {
		isBackgroundColorEnabled = flag;
	}
	
	boolean getBackgroundColorEnabled() {
		return isBackgroundColorEnabled;
	}
	
	void setStickerBackgroundColorEnabled(boolean flag) {
		isStickerBackgroundColorEnabled = flag;
	}
	
	boolean getStickerBackgroundColorEnabled() {
		return isStickerBackgroundColorEnabled;
	}
	
	void setTitleBackgroundColorEnabled(boolean flag) {
		isTitleBackgroundColorEnabled = flag;
	}
	
	boolean getTitleBackgroundColorEnabled() {
		return isTitleBackgroundColorEnabled;
	}
	
	/**
	 * This method enables the emailing receipt functionality.
	 * If set to false, it will disable the emailing of receipt to customer.
	 * 
	 * @param flag
	 * 	          Set true(default) if you want to enable the emailing of receipt 
	 *            functionality false other wise. 
	 */
	public void setEmailReceiptEnabled(boolean flag) {
		isEmailReceiptEnabled = flag;
	}
	
	boolean getEmailReceiptEnable() {
		return isEmailReceiptEnabled;
	}
	
	/**
	 * This method enables the screens for capturing customer signature.
	 * If set to false, it will disable the capturing of customer signature.
	 * 
	 * @param flag
	 * 	          Set true(default) if you want to enable the 
	 *            customer signature capturing while making payment false other wise. 
	 */
	public void setSignatureScreenEnabled(boolean flag) {
		isSignatureScreenEnabled = flag;
	}
	
	boolean getSignatureScreenEnabled() {
		return isSignatureScreenEnabled;
	}
	
	public void setSignatureScreenEnabledForTransactionGreaterThan25(boolean flag) {
		isSignatureScreenEnabledForTransactionGreaterThan25 = flag;
	}
	
	boolean getSignatureScreenEnabledForTransactionGreaterThan25() {
		return isSignatureScreenEnabledForTransactionGreaterThan25;
	}
	
	/**
	 * This method sets the initial amount to be shown while starting payment.
	 * The value is reduced to its leading digits and first decimal point and
	 * formatted with two decimals (extra decimals are cut, not rounded).
	 * 
	 * @param amount
	 *            The amount to be set in the Initial page while Pay Screen opens.
	 *            Passing null will set nothing.
	 */
	public void setAmount(String amount) {
		// A non-null value is always normalized. For example "0012.3456" is stored as "12.34".
		if(amount != null) {
			mPrice = getAmount(amount);
		}
	}
	
	String getAmount() {
		return mPrice;
	}
	
	/**
	 * This method sets the invoice to be used for the payment.
	 * 
	 * @param invoice
	 *            The invoice to be set. Passing null will set nothing.
	 */
	public void setInvoice(String invoice) {
		if(invoice != null) {
			mInvoice = invoice;
		}
	}
	
	String getInvoice() {
		return mInvoice;
	}
	
	/**
	 * This method sets the application name to be shown in the SDK screens.
	 * 
	 * @param name
	 *            The application name. Passing null will set nothing.
	 *            Default name is "Test Library"
	 */
	public void setApplicationName(String name) {
		if(name != null) {
			mApplicationName = name;
		}
	}
	
	String getApplicationName() {
		return mApplicationName;
	}

	/**
	 * This method sets the drawable for Void buttons.
	 * If you want to set margins, set the drawable with margins.
	 * 
	 * @param normalDrawable The drawable (normal state) to be set as background for 
	 * 	               Void buttons.
	 * @param hoverDrawable The drawable (pressed state) to be set as pressed 
	 * state background for Void buttons.
	 *                 If both are null nothing is set.
	 */
	public void setVoidDrawable(Drawable normalDrawable, Drawable hoverDrawable) {
		
		normalDrawable = checkForDrawables(normalDrawable, hoverDrawable);

		if (normalDrawable != null) {
			mVoidDrawable = normalDrawable;
		}
	}
	
	Drawable getVoidDrawable() {
		return mVoidDrawable;
	}

	
	/**
	 * This method sets the drawable for Refund buttons.
	 * 
	 * @param normalDrawable The drawable (normal state) to be set as background for 
	 * 	               Refund buttons.
	 * @param hoverDrawable The drawable (pressed state) to be set as pressed 
	 * state background for Refund buttons.
	 *                 If both are null nothing is set.
	 */
	public void setRefundDrawable(Drawable normalDrawable, Drawable hoverDrawable) {
		
		normalDrawable = checkForDrawables(normalDrawable, hoverDrawable);

		if (normalDrawable != null) {
			mRefundDrawable = normalDrawable;
		}
	}
	
	Drawable getRefundDrawable() {
		return mRefundDrawable;
	}
	
	
	/**
	 * This method sets the drawables for overlays shown during payment.
	 * 
	 * @param swipeCardNowDrawable The drawable to be set as swipe card now overlay
	 *                              Passing null will set nothing.
	 * @param processingDrawable The drawable to be set as processing overlay
	 *                              Passing null will set nothing.
	 * @param approvedDrawable The drawable to be set as approved overlay
	 *                              Passing null will set nothing. 
	 * @param declinedDrawable The drawable to be set as declined overlay
	 *                              Passing null will set nothing. 
	 */
	public void setOverlayDrawables(Drawable swipeCardNowDrawable, Drawable processingDrawable,
										Drawable approvedDrawable, Drawable declinedDrawable) {
		
		if(swipeCardNowDrawable != null) {
			mSwipeCardNowDrawable = swipeCardNowDrawable;
		}
		
		if(processingDrawable != null) {
			mProcessingDrawable = processingDrawable;
		}
		
		if(approvedDrawable != null) {
			mApprovedDrawable = approvedDrawable;
		}
		
		if(declinedDrawable != null) {
			mDeclinedDrawable = declinedDrawable;
		}		
	}
	
	Drawable getApprovedDrawable() {
		return mApprovedDrawable;
	}
	
	Drawable getSwipeCardNowDrawable() {
		return mSwipeCardNowDrawable;
	}
	
	Drawable getDeclinedDrawable() {
		return mDeclinedDrawable;
	}
	
	Drawable getProcessingDrawable() {
		return mProcessingDrawable;
	}
	

	/**
	 * This method sets the user name used for login.
	 * 
	 * @param name
	 *        The user name. Passing null will set nothing.
	 */
	public void setUsername(String name) {
		if(name != null) {
			mUserName = name;
		}
	}
	
	String getUserName() {
		return mUserName;
	}
	
	/**
	 * This method sets the password used for login.
	 * 
	 * @param password
	 *        The password. Passing null will set nothing.
	 */
	public void setPassword(String password) {
		if(password != null) {
			mPassword = password;
		}
	}
	
	String getPassword() {
		return mPassword;
	}
	
	/**
	 * This method sets the login id.
	 *  
	 * @param loginId
	 *        The loginId. Passing null will set nothing.
	 */
	public void setLoginId(String loginId) {
		if(loginId != null) {
			mLoginId = loginId;
		}
	}
	
	String getLoginId() {
		return mLoginId;
	}
	
	/**
	 * This method sets the merchant id.
	 * 
	 * @param merchantId
	 *        The merchantId. Passing null will set nothing.
	 */
	public void setMerchantId(String merchantId) {
		if(merchantId != null) {
			mMerchantId = merchantId;
		}
	}
	
	String getMerchantId() {
		return mMerchantId;
	}
	
	void setTitleText(String text) {
		if(text != null) {
			mTitleText = text;
		}
	}
	
	String getTitleText() {
		return mTitleText;
	}
	
	/**
	 * This method sets the orientation for the SDK screens. By default, value is set
	 * to screen orientation unspecified. Other values are ignored.
	 * 
	 * @param orientation
	 *        The orientation to be used.  
	 *        Accepted values are ActivityInfo.SCREEN_ORIENTATION_PORTRAIT/
	 *        ActivityInfo.SCREEN_ORIENTATION_USER/ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
	 */
	public void setScreenOrientation(int orientation) {
		// Only PORTRAIT, USER and LANDSCAPE are stored. Any other value, UNSPECIFIED included, is
		// ignored, so once set the orientation can't go back to unspecified through this method.
		if(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == 
				ActivityInfo.SCREEN_ORIENTATION_USER || orientation == 
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			mScreenOrientation = orientation;
		}
	}
	int getScreenOrientation() {
		return mScreenOrientation;
	}
	
	/**
	 * This method sets the customer name.
	 *  
	 * @param customerName
	 *        The customer name to be used.
	 */
	void setCustomerName(String customerName) {
		// Unlike the public string setters, null is stored as is, so getCustomerName can return
		// null.
		mCustomerName = customerName;
	}
	
	String getCustomerName() {
		return mCustomerName;
	}
	
	/**
	 * Merges a normal and a pressed drawable into one. With both given it builds a selector from
	 * them, with one it returns that one unchanged (a lone hover drawable becomes the plain
	 * drawable), and with neither it returns null.
	 */
	private Drawable checkForDrawables(Drawable normalDrawable, Drawable hoverDrawable) {
		
		Drawable drawableToReturn = null;
		
		if(normalDrawable != null && hoverDrawable != null) {
			drawableToReturn = 
					SharedAppUtils.getInstance().getSelectorDrawable(
							normalDrawable, hoverDrawable);
		} else if(normalDrawable != null) {
			drawableToReturn = normalDrawable;
		} else if(hoverDrawable != null) {
			drawableToReturn = hoverDrawable;
		}
		
		return drawableToReturn;
	}

	
	/**
	 * Reduces free text to a plain amount string with two decimals. Scanning stops at the first
	 * character that is not a digit or a point, so "$5" and "-5" both give "" and end as "0.00",
	 * and "1,234.50" keeps only "1" and ends as "1.00".
	 */
	private String getAmount(String amount) {

		// Holds the one-character strings "0" to "9" and ".", so each input character is tested by
		// string membership.
		ArrayList<String> checkForNumbers = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			checkForNumbers.add("" + i);
		}
		checkForNumbers.add(".");

		String mAmountToSend = "";

		// Keep leading digits and at most one decimal point
		for (char ch : amount.toCharArray()) {
			if ((checkForNumbers.contains("" + ch))) {
				if (("" + ch).equalsIgnoreCase(".")
						&& mAmountToSend.contains(".")) {
					// A second point ends the scan, so "12.5.7" is kept as "12.5". The result
					// holds digits and at most one point.
					break;
				} else {
					mAmountToSend += ch;
				}
			} else {
				break;
			}
		}

		// Strip leading zeros of the integer part
		if (mAmountToSend.contains(".")) {
			// Leading zeros go through a whole number and back: "0012" parses to 12 and prints
			// as "12", so "0012.3456" becomes "12.3456". With no digits before the point (".5"
			// or ".") parsing "" throws, the error is only logged and the text goes on unchanged
			// for getFormattedAmount to pad.
			try {
				String temp = mAmountToSend.substring(0, mAmountToSend
						.indexOf("."));
				String decimalPart = mAmountToSend.substring(mAmountToSend
						.indexOf("."), mAmountToSend.length());
				BigInteger f = new BigInteger(temp);
				temp = f.toString();
				mAmountToSend = temp + decimalPart;
			} catch (NumberFormatException nfe) {
				APIBLogs.i("CustomizeSDKAdvanced", nfe.getMessage());
			}
		}

		// The input here is digits with at most one point, as getAmount builds it. The result
		// always has exactly two decimals.
		mAmountToSend = getFormattedAmount(mAmountToSend);

		return mAmountToSend;
	}

	/**
	 * Pads or cuts the decimal part to two places without rounding. Worked cases: "" and "." give
	 * "0.00", ".5" gives "0.50", ".256" gives "0.25", "12." gives "12.00", "12.5" gives "12.50",
	 * "12.256" gives "12.25" and "12" gives "12.00".
	 */
	private String getFormattedAmount(String amount) {

		String finalString = "";

		if (amount.contains(".")) {
			// temp is the point and everything after it, so its length is the number of decimals
			// plus one.
			String temp = amount.substring(amount.indexOf("."), amount
					.length());
			// Only a lone point has length 1 here, since amount contains ".".
			if (amount.length() == 1) {
				finalString = "0.00";
			} else if (amount.substring(0, 1).equalsIgnoreCase(".")) {
				if (temp.length() == 2) {
					finalString = "0" + amount + "0";
				} else if (temp.length() == 3) {
					finalString = "0" + amount;
				} else {
					finalString = "0"
							+ amount.substring(0, amount.indexOf(".") + 3);
				}
			} else if (temp.equalsIgnoreCase(".")) {
				finalString = amount + "00";
			} else if (temp.length() == 2) {
				finalString = amount + "0";
			} else if (temp.length() == 3) {
				finalString = amount;
			} else {
				finalString = amount.substring(0, amount.indexOf(".") + 3);
			}
		} else {
			if (amount.length() == 0) {
				finalString = "0.00";
			} else {
				finalString = amount + ".00";
			}
		}

		return finalString;
	}

	/**
	 * This method shows the Charge Screen directly after taking details from CustomizeSDKAdvanced object.
	 * Opens charge screen with fields autofilled with values from CustomizeSDKAdvanced object.  
	 */
	public void showChargeScreen() throws NullPointerException {
		// mContext is the context from the call that created the instance. After releaseInstance
		// it is null and every show method throws NullPointerException.
		if (mContext != null) {
			// The same activity serves several screens. The "fromWhichClick" value picks one:
			// "charge" and "new_preauth" go to ActivityCharge, while "current_preauth", "recent",
			// "void" and "refund" go to ActivityRecentVoidRefund.
			Intent i = new Intent(mContext, ActivityCharge.class);
			i.putExtra("fromWhichClick", "charge");
			i.putExtra(" ", "bancard@apia@na");
			mContext.startActivity(i);
		} else {
			throw new NullPointerException();
		}
	}
	
	/**
	 * This method shows New preauth screen directly after taking details from CustomizeSDKAdvanced object.
	 * Opens New preauth screen with fields autofilled with values from CustomizeSDKAdvanced object.  
	 */
	public void showNewPreauthScreen() throws NullPointerException {
		if (mContext != null) {
			Intent i = new Intent(mContext, ActivityCharge.class);
			i.putExtra(" ", "bancard@apia@na");
			i.putExtra("fromWhichClick", "new_preauth");
			mContext.startActivity(i);
		} else {
			throw new NullPointerException();
		}
	}
	
	/**
	 * This method shows Current Preauths screen directly after taking details from CustomizeSDKAdvanced object.
	 * Opens Current Preauths screen with fields autofilled with values from CustomizeSDKAdvanced object.  
	 */
	public void showCurrentPreauthScreen() throws NullPointerException {
		if (mContext != null) {
			Intent i = new Intent(mContext, ActivityRecentVoidRefund.class);
			i.putExtra(" ", "bancard@apia@na");
			i.putExtra("fromWhichClick", "current_preauth");
			mContext.startActivity(i);
		} else {
			throw new NullPointerException();
		}
	}
	
	/**
	 * This method shows Most recent transactions screen directly after taking details from CustomizeSDKAdvanced object.
	 * Opens Most recent transactions screen with fields autofilled with values from CustomizeSDKAdvanced object.  
	 */
	public void showRecentTransactionsScreen() throws NullPointerException {
		if (mContext != null) {
			Intent i = new Intent(mContext, ActivityRecentVoidRefund.class);
			i.putExtra(" ", "bancard@apia@na");
			i.putExtra("fromWhichClick", "recent");
			mContext.startActivity(i);
		} else {
			throw new NullPointerException();
		}
	}
	
	/**
	 * This method shows void screen directly after taking details from CustomizeSDKAdvanced object.
	 * Opens void screen with fields autofilled with values from CustomizeSDKAdvanced object.  
	 */
	public void showVoidScreen() throws NullPointerException {
		if (mContext != null) {
			Intent i = new Intent(mContext, ActivityRecentVoidRefund.class);
			i.putExtra(" ", "bancard@apia@na");
			i.putExtra("fromWhichClick", "void");
			mContext.startActivity(i);
		} else {
			throw new NullPointerException();
		}
	}
	
	/**
	 * This method shows Refund screen directly after taking details from CustomizeSDKAdvanced object.
	 * Opens Refund screen with fields autofilled with values from CustomizeSDKAdvanced object.
	 */
	public void showRefundScreen() throws NullPointerException {
		if (mContext != null) {
			Intent i = new Intent(mContext, ActivityRecentVoidRefund.class);
			i.putExtra(" ", "bancard@apia@na");
			i.putExtra("fromWhichClick", "refund");
			mContext.startActivity(i);
		} else {
			throw new NullPointerException();
		}
	}
	
	
	/**
	 * The callBack methods dereference mCallBackInstance without a check. They throw
	 * NullPointerException if the instance came from getInstance(Context) or after
	 * releaseInstance.
	 */
	void callBackApproved(String message, String pnr, String transaction_type, 
			String invoice, String card_type) {
		mCallBackInstance.approvedTransaction(message, pnr, transaction_type, invoice, card_type);
	}
	
	void callBackDeclined(String message, String reason) {
		mCallBackInstance.declinedTransaction(message, reason);
	}
	
	void callBackRecent(String message) {
		mCallBackInstance.mostRecentEmailTransaction(message);
	}
	
	void callBackNormalDeclined() {
		mCallBackInstance.cancelledTransaction();
	}
    /*******************************************************************************
	 * @Name: stopHeadSetService
	 * 
	 * @Description: The stopHeadSetService() method stop the Headset Service
	 *******************************************************************************/
	public void stopHeadSetService() {
		// Stops the service started with the last intent from getInstance. It must run before
		// releaseInstance, because that nulls mContext.
		mContext.stopService(headsetServiceIntent);
		
	}
	
	/**
	 * Clears the shared instance, so the next getInstance builds a new one with default settings.
	 * This object keeps its strings, colors and flags but loses its context and callbacks.
	 */
	public void releaseInstance() {
		// Clears the static instance and drops all held references
		if(mInstance != null) {
			mInstance = null;
		}
		
		if(mCallBackInstance != null) {
			mCallBackInstance = null;
		}
		
		if(mContext != null) {
			mContext = null;
		}
		
		if(mPortraitBackgroundDrawable != null) {
			mPortraitBackgroundDrawable = null;
		}
		
		if(mNoThanksPortraitDrawable != null) {
			mNoThanksPortraitDrawable = null;
		}
		
		if(mMerchantLogoPortraitDrawable != null) {
			mMerchantLogoPortraitDrawable = null;
		}
		
		if(mStickerDrawable != null) {
			mStickerDrawable = null;
		}
		
		if(mOkButtonDrawable != null) {
			mOkButtonDrawable = null;
		}
		
		if(mChargeButtonDrawable != null) {
			mChargeButtonDrawable = null;
		}
		if(mEnterCardButtonDrawable != null) {
			mEnterCardButtonDrawable = null;
		}
		
		if(mBackButtonDrawable != null) {
			mBackButtonDrawable = null;
		}
		
		if(mRefundDrawable != null) {
			mRefundDrawable = null;
		}
		
		if(mVoidDrawable != null) {
			mVoidDrawable = null;
		}
		
		if(mEmailReceiptPortraitDrawable != null) {
			mEmailReceiptPortraitDrawable = null;
		}
		
		if(mLandscapeBackgroundDrawable != null) {
			mLandscapeBackgroundDrawable = null;
		}
		
		if(mApprovedDrawable != null) {
			mApprovedDrawable = null;
		}
		
		if(mSwipeCardNowDrawable != null) {
			mSwipeCardNowDrawable = null;
		}
		
		if(mDeclinedDrawable != null) {
			mDeclinedDrawable = null;
		}
		
		if(mProcessingDrawable != null) {
			mProcessingDrawable = null;
		}
		
		if(mMerchantLogoLandscapeDrawable != null) {
			mMerchantLogoLandscapeDrawable = null;
		}
		
		if(mNoThanksLandscapeDrawable != null) {
			mNoThanksLandscapeDrawable = null;
		}
		
		if(mEmailReceiptLandscapeDrawable != null) {
			mEmailReceiptLandscapeDrawable = null;
		}

	}

}
