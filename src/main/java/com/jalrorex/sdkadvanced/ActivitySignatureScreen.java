/*
 * Shows a screen where the cardholder draws a signature under the sale total, then either saves it
 * and opens the email receipt screen, or sends a receipt request and returns. The views are built
 * only when the launching intent carries the expected value under the key " "; otherwise the
 * activity finishes at once. initialTasks creates helpers, layouts, parent children and sticker
 * children in that order and calls setContentView last. The shared click listener drives the
 * result. OK needs a drawn signature, and the email receipt flag chooses between
 * ActivityEmailReceipt and EmailReceiptRequest; both paths end by returning RESULT_OK with action
 * "approvedSale".
 */
package com.jalrorex.sdkadvanced;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

//-------------------------------------------------------------------------------------------
//                       ActivitySignatureScreen shows Signature screen
//-------------------------------------------------------------------------------------------
public final class ActivitySignatureScreen extends Activity {

	/**
	 * Root layout; it holds the OK button, the sticker and the signature view as direct children.
	 */
	private RelativeLayout mParentLayoutRl = null; // parent layout
	/**
	 * Full-width sticker holding the amount, labels, lines and clear button; its background is set
	 * in onResume, not at build time.
	 */
	private RelativeLayout mStickerRl = null; // Sticker Layout

	private Paint textPaint = null; // Paint

	/**
	 * The listener reads its mCanvas, mBitmap and isSign, and isSign gates the OK button.
	 */
	private SignatureView mSignatureView = null; // Signature view class

	private SharedViewsUtils mViewsUtilInstance = null;

	private CustomizeSDKAdvanced mCustomizeInstance = null;

	private APIBSharedPreferences mPreferenceInstance = null;

	private SharedAppUtils mAppUtilsInstance = null;

	/**
	 * Parsed from the "savedposition" extra and passed to saveSignature and EmailReceiptRequest.
	 */
	private int mDataSavedPosition = 0; // for signature class

	// ---------------------------------------------------
	// On Created
	// ---------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A missing extra and a non-matching value both finish the activity without building any
		// views; the comparison ignores case.
		if (getIntent().getStringExtra(" ") != null) {
			if (getIntent().getStringExtra(" ").equalsIgnoreCase(
					"bancard@apia@na"))
				initialTasks();
			else
				finish();
		} else
			finish();
	}

	// ---------------------------------------------------
	// Inital Tasks
	// ---------------------------------------------------
	private void initialTasks() {
		// Order matters: getStickerLayout needs mViewsUtilInstance, addViewsToParentLayout adds
		// mStickerRl, so it must already exist, and sticker children come after that.
		initializeInstances();
		initializeVariables();
		addViewsToParentLayout();
		setIdsForViews();
		addViewsToStickerLayout();
		setContentView(mParentLayoutRl);
	}

	// ---------------------------------------------------
	// Initialize Instances
	// ---------------------------------------------------
	private void initializeInstances() {
		mViewsUtilInstance = SharedViewsUtils.getInstance(this);
		mCustomizeInstance = CustomizeSDKAdvanced.getInstance(this);
		mPreferenceInstance = APIBSharedPreferences.getInstance(this);
		mAppUtilsInstance = SharedAppUtils.getInstance();

		// parseInt throws NumberFormatException if "savedposition" is missing or not a decimal
		// string, so every caller must supply it.
		mDataSavedPosition = Integer.parseInt(getIntent().getStringExtra(
				"savedposition"));
	}

	// ---------------------------------------------------
	// Initialize Variables
	// ---------------------------------------------------
	private void initializeVariables() {
		mParentLayoutRl = new RelativeLayout(this);

		// The sticker spans the parent's width and is requested at height 240.
		mStickerRl = mViewsUtilInstance.getStickerLayout(
				LayoutParams.FILL_PARENT, 240);

		textPaint = new TextPaint();
		textPaint.setColor(Color.GRAY); // text color
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setAntiAlias(true); // for smoothness
		textPaint.setTextSize(25); // signature text size
	}

	// ---------------------------------------------------
	// Set Ids For Views
	// ---------------------------------------------------
	private void setIdsForViews() {
		mParentLayoutRl.setId(APIBR.id.parent_layout_rl);
	}

	// ---------------------------------------------------
	// Add Views to Relative Layout
	// ---------------------------------------------------

	@SuppressWarnings("deprecation")
	private void addViewsToParentLayout() {
		LayoutParams mLayoutParams = null;
		mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		mParentLayoutRl.setLayoutParams(mLayoutParams);

		// A background drawable is used only when the color is disabled and a portrait drawable
		// exists, and the landscape drawable is what gets applied. Both other branches set the
		// background color.
		if (!mCustomizeInstance.getBackgroundColorEnabled()
				&& mCustomizeInstance.getPortraitBackgroundDrawable() != null)
			mParentLayoutRl.setBackgroundDrawable(mCustomizeInstance
					.getLandscapeBackgroundDrawable());
		else if (mCustomizeInstance.getBackgroundColorEnabled())
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance
					.getBackgroundColor());
		else
			mParentLayoutRl.setBackgroundColor(mCustomizeInstance
					.getBackgroundColor());

		// Ok button
		mLayoutParams = new LayoutParams(312, 56);
		// The OK button is fixed at 312x56 and centered at the bottom of the parent.
		mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		ImageView mOkSmallIv = new ImageView(this);
		mOkSmallIv.setId(APIBR.id.signature_screen_ok_button);
		mOkSmallIv.setMaxWidth(312);
		mOkSmallIv.setMaxHeight(56);

		mOkSmallIv.setBackgroundDrawable(mCustomizeInstance
				.getOkButtonDrawable());
		// One listener serves both buttons and tells them apart by view id.
		mOkSmallIv.setOnClickListener(clickListener);
		mOkSmallIv.setLayoutParams(mLayoutParams);
		mParentLayoutRl.addView(mOkSmallIv);

		// adding sticker layout
		mParentLayoutRl.addView(mStickerRl);
	}

	// ---------------------------------------------------
	// Add Views to Sticker Layout
	// ---------------------------------------------------

	@SuppressWarnings("deprecation")
	private void addViewsToStickerLayout() {
		LayoutParams mLayoutParams = null;

		// Amount text view
		mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mLayoutParams.setMargins(0, 4, 15, 0);
		TextView priceTv = new TextView(this);
		// An edited amount from the caller takes priority over the stored "priceAmount"
		// preference, which falls back to "0.00".
		if (getIntent().getStringExtra("editedAmountForAuth") != null) // When
																		// Edited
																		// amount
																		// came
			priceTv.setText(getIntent().getStringExtra("editedAmountForAuth"));
		else
			priceTv.setText(mPreferenceInstance.getPreference("priceAmount",
					"0.00")); // sale View - ITotal Amount
		priceTv.setTextColor(Color.BLACK);
		priceTv.setTextSize(25);
		priceTv.setTypeface(Typeface.DEFAULT_BOLD);
		priceTv.setLayoutParams(mLayoutParams);
		mStickerRl.addView(priceTv);

		// Textview total
		mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The label is placed by an absolute left margin of 270, not relative to the price view,
		// so its spot depends on the sticker's width.
		mLayoutParams.setMargins(270, 12, 0, 0);
		TextView totalTv = new TextView(this);
		totalTv.setText("TOTAL $");
		totalTv.setTextColor(Color.rgb(128, 131, 132));
		totalTv.setTextSize(10);
		totalTv.setTypeface(Typeface.DEFAULT_BOLD);
		totalTv.setLayoutParams(mLayoutParams);
		mStickerRl.addView(totalTv);

		// Horizontal line-1
		mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, 2);
		// The first divider sits 44 from the top and separates the amount row from the signing
		// area.
		mLayoutParams.setMargins(15, 44, 15, 0);
		View tempView = new View(this);
		tempView.setBackgroundColor(0x44999999);
		tempView.setLayoutParams(mLayoutParams);
		mStickerRl.addView(tempView);

		// SIGN textview
		mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mLayoutParams.setMargins(15, 52, 15, 0);
		TextView pleaseSignSmallTv = new TextView(this);
		pleaseSignSmallTv.setText("PLEASE SIGN:");
		pleaseSignSmallTv.setTextColor(Color.rgb(128, 131, 132));
		pleaseSignSmallTv.setTextSize(10);
		pleaseSignSmallTv.setTypeface(Typeface.DEFAULT_BOLD);
		pleaseSignSmallTv.setLayoutParams(mLayoutParams);
		mStickerRl.addView(pleaseSignSmallTv);

		// Clear canvas
		mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The clear button is right-aligned 40 from the top, just under the first divider.
		mLayoutParams.setMargins(0, 40, 8, 0);
		ImageView clearIv = new ImageView(this);
		clearIv.setId(APIBR.id.signature_screen_clear_canvas_iv);
		clearIv.setOnClickListener(clickListener);
		clearIv.setBackgroundDrawable(mAppUtilsInstance.getDrawable(this,
				"clear_canvas.png"));
		clearIv.setLayoutParams(mLayoutParams);
		mStickerRl.addView(clearIv);

		// Horizontal line-2
		mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, 2);
		// The second divider sits at 190 and marks the bottom of the signing area.
		mLayoutParams.setMargins(15, 190, 15, 0);
		View mView = new View(this);
		mView.setBackgroundColor(0x44999999);
		mView.setLayoutParams(mLayoutParams);
		mStickerRl.addView(mView);

		// Bottom Textview
		mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mLayoutParams.bottomMargin = 14;

		TextView termsTv = new TextView(this);
		termsTv.setText("CARDHOLDER WILL PAY CARD ISSUER ABOVE AMOUNT PURSUANT TO THE CARDHOLDER AGREEMENT");
		termsTv.setTextColor(Color.rgb(128, 131, 132));
		termsTv.setTextSize(9);
		termsTv.setTypeface(Typeface.DEFAULT);
		termsTv.setLayoutParams(mLayoutParams);
		mStickerRl.addView(termsTv);

		// Adding Signature view
		mLayoutParams = new LayoutParams(450, 108);
		// The view is 450x108 with a top margin of 77, so it spans y 77 to 185, between the
		// dividers at 44 and 190. It is added to the parent rather than the sticker, so it lines
		// up with them only while the sticker stays at the parent's top.
		mLayoutParams.setMargins(0, 77, 0, 0);
		mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mSignatureView = new SignatureView(
				this,
				((BitmapDrawable) mAppUtilsInstance.getDrawable(this,
						"signature_bg.png")).getBitmap());
		mSignatureView.setLayoutParams(mLayoutParams);
		mParentLayoutRl.addView(mSignatureView);
		mSignatureView.invalidate();
	}

	// ---------------------------------------------------
	// Listener for views in this class
	// ---------------------------------------------------
	OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case APIBR.id.signature_screen_clear_canvas_iv:
				// Clearing repaints the background bitmap over the drawing at 0,0 instead of
				// erasing it. Resetting isSign makes OK refuse again until the user draws.
				mSignatureView.mCanvas.drawBitmap(
						((BitmapDrawable) mAppUtilsInstance.getDrawable(
								ActivitySignatureScreen.this,
								"signature_bg.png")).getBitmap(), 0, 0,
						null);
				mSignatureView.invalidate();
				mSignatureView.isSign = false;
				break;
			case APIBR.id.signature_screen_ok_button:
				// Without a signature the user only sees a "Please Sign" toast and stays on this
				// screen.
				if (mSignatureView.isSign) {
					if (mCustomizeInstance.getEmailReceiptEnable()) {

						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						// PNG is lossless and ignores the quality argument, so 0 does not degrade
						// the image. The bytes are copied out before the stream is closed.
						mSignatureView.mBitmap.compress(
								Bitmap.CompressFormat.PNG, 0, bos);

						byte[] baf = bos.toByteArray();

						try {
							bos.flush();
							bos.close();
						} catch (IOException e) {
						}

						// The signature PNG is stored under the saved position before the receipt
						// screen opens.
						DatabaseTransactions.getInstance().saveSignature(
								ActivitySignatureScreen.this, baf,
								mDataSavedPosition);

						Intent intent = new Intent(
								ActivitySignatureScreen.this,
								ActivityEmailReceipt.class);
						// Forwards the position, the optional edited amount, the receipt list and
						// the same " " value that onCreate here checks.
						intent.putExtra("savedposition", getIntent()
								.getStringExtra("savedposition"));
						if (getIntent().getStringExtra("editedAmountForAuth") != null)
							intent.putExtra("editedAmountForAuth", getIntent()
									.getStringExtra("editedAmountForAuth"));
						intent.putStringArrayListExtra("forReceiptRequest",
								getIntent().getStringArrayListExtra(
										"forReceiptRequest"));
						intent.putExtra(" ", "bancard@apia@na");
						// The outcome comes back through onActivityResult under
						// EMAIL_RECEIPT_SCREEN.
						startActivityForResult(intent, APIBRequestCodes.EMAIL_RECEIPT_SCREEN);
					} else {
						// The list must hold at least 7 entries: indices 1 to 6 are passed and
						// index 0 is skipped. A shorter list throws IndexOutOfBoundsException. No
						// signature is saved on this path.
						ArrayList<String> temp = getIntent()
								.getStringArrayListExtra("forReceiptRequest");
						EmailReceiptRequest task = new EmailReceiptRequest(
								ActivitySignatureScreen.this, mDataSavedPosition,
								temp.get(1), temp.get(2), temp.get(3),
								temp.get(4), temp.get(5), temp.get(6), "");
						// The activity finishes right after execute returns and does not wait for
						// the request's result.
						task.execute(new Void[0]);

						Intent i = new Intent();
						i.setAction("approvedSale");
						setResult(Activity.RESULT_OK, i);
						finish();
					}

				} else
					APIBToast.getInstance().makeText(
							ActivitySignatureScreen.this, "Please Sign");
				break;
			}
		}
	};

	// ---------------------------------------------------
	// On Activity Result Method
	// ---------------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled; any other result leaves this screen open. Both "approvedSale"
		// and "declined" (matched ignoring case) report RESULT_OK with action "approvedSale" to
		// the caller.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == APIBRequestCodes.EMAIL_RECEIPT_SCREEN
					&& data.getAction().equalsIgnoreCase("approvedSale")) {
				Intent i = new Intent();
				i.setAction("approvedSale");
				setResult(Activity.RESULT_OK, i);
				finish();
			} else if (requestCode == APIBRequestCodes.EMAIL_RECEIPT_SCREEN
					&& data.getAction().equalsIgnoreCase("declined")) {

				Intent i = new Intent();
				i.setAction("approvedSale");
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		}
	}

	// ---------------------------------------------------
	// On Key Down
	// ---------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back never reaches super here, so the default back handling that would close the screen
		// does not start. The user must leave through OK.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// ---------------------------------------------------
	// On Pause
	// ---------------------------------------------------
	@Override
	protected void onPause() {
		super.onPause();

	}

	// ---------------------------------------------------
	// On Resume
	// ---------------------------------------------------
	@Override
	protected void onResume() {
		super.onResume();
		// The sticker background is fetched again on every resume.
		mStickerRl.setBackgroundDrawable(mAppUtilsInstance.getDrawable(this,
				"sticker_manual_entry.png"));
	}

	// ---------------------------------------------------
	// On Destroy
	// ---------------------------------------------------
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
