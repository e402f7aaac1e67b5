package com.jalrorex.sdkadvanced;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * SharedViewsUtils gives common views backgrounds, titlebar, Select icon etc..
 * create and implement base layout through this.
 *
 */
class SharedViewsUtils {

	/**
	 * Created by the first getInstance call and never reset afterwards.
	 */
	private static SharedViewsUtils instance = null;

	/** Holds the context of the calling Activity */
	private Context context = null;

	private SharedAppUtils mAppUtilsInstance = null;

	private SharedViewsUtils(Context context) {
		this.context = context;
		mAppUtilsInstance = SharedAppUtils.getInstance();

	}

	/**
	 * Only the first call's context is kept: later calls return the same instance and ignore their
	 * argument, so every view is built with the first caller's context.
	 */
	static SharedViewsUtils getInstance(Context context) {
		if (instance == null) {
			instance = new SharedViewsUtils(context);
		}

		return instance;
	}

	/**
	 * Returns a horizontal divider bar view which contains logo
	 * Drawable
	 * 
	 * @param whichMode
	 *            Configuration.ORIENTATION_PORTRAIT for portrait, anything else for landscape
	 * @return TitleBar horizontal Divider bar view.
	 * 
	 */
	View getTitleBar(final int whichMode) {
		// Sizes in LayoutParams are raw pixels: full width and 29 pixels high.
		RelativeLayout.LayoutParams mTopBarParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 29);
		mTopBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		View mTopBarV = new View(context);
		// Its id is the anchor that getStickerLayout and getHistorySubTitleLayout place their views
		// BELOW, so changing it detaches them from this bar.
		mTopBarV.setId(APIBR.id.title_bar_tv);
		mTopBarV.setLayoutParams(mTopBarParams);

		// if passed mode is portrait
		if (whichMode == Configuration.ORIENTATION_PORTRAIT) {
			mTopBarV
					.setBackgroundDrawable(CustomizeSDKAdvanced.getInstance(
							context).getMerchantLogoPortraitDrawable());
		}
		// if passed mode is landscape
		else {
			mTopBarV
					.setBackgroundDrawable(CustomizeSDKAdvanced.getInstance(
							context).getMerchantLogoLandscapeDrawable());
		}

		return mTopBarV;
	}

	/**
	 * Returns a {@link RelativeLayout} for Credit card details,
	 * manual headlines.
	 * 
	 * @return {@link RelativeLayout} for main interface
	 */
	RelativeLayout getStickerLayout(int width, int height) {
		RelativeLayout.LayoutParams mTopBarParams = new RelativeLayout.LayoutParams(
				width, height);
		mTopBarParams.leftMargin = 4;
		mTopBarParams.rightMargin = 4;
		mTopBarParams.addRule(RelativeLayout.BELOW, APIBR.id.title_bar_tv);

		RelativeLayout mStickerRl = new RelativeLayout(context);
		mStickerRl.setId(APIBR.id.sticker_rl);
		mStickerRl.setLayoutParams(mTopBarParams);

		// Exactly 61 selects the small sticker image and any other height the full-size one, so
		// callers must pass 61 to get the small art.
		if(height==61){
			// Setting up background in StickerRl
			mStickerRl.setBackgroundDrawable(mAppUtilsInstance.getDrawable(
					context, "sticker_manual_entry_small.png"));
		} else{
			// Setting up background in StickerRl
			mStickerRl.setBackgroundDrawable(SharedAppUtils.getInstance()
					.getDrawable(context, "sticker_manual_entry.png"));

		}
		return mStickerRl;
	}

	/**
	 * Returns a {@link RelativeLayout} to be used as the top title
	 * bar for Search, History And Reader screen
	 * @param text Title to be shown on the title bar
	 * @param rightSideButton
	 *            [0-none,1-Search,2-save button]
	 * @return {@link RelativeLayout} which contains the subTitle
	 */
	RelativeLayout getHistorySubTitleLayout(String text,int rightSideButton) {

		RelativeLayout.LayoutParams mLayoutParams = null;

		// Setting up main subTitle pane layout
		mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 35);  //TODO magic number
		mLayoutParams.addRule(RelativeLayout.BELOW, APIBR.id.title_bar_tv);

		RelativeLayout mHistorySubTitleRl = new RelativeLayout(context);
		mHistorySubTitleRl.setId(APIBR.id.history_sub_title_rl);
		mHistorySubTitleRl.setBackgroundDrawable(mAppUtilsInstance.getDrawable(
				context, "titlebar.png"));
		mHistorySubTitleRl.setLayoutParams(mLayoutParams);

		// Setting up mSubTitleTv

		mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		TextView tv = new TextView(context);
		tv.setId(APIBR.id.history_sub_title_text_tv);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setText(text);
		tv.setTextSize(14);
		tv.setTextColor(Color.WHITE);
		tv.setLayoutParams(mLayoutParams);

		mHistorySubTitleRl.addView(tv);

		// Setting up Back button in SubTitlePane RL
		mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// With no horizontal rule the back button sits at the left edge, 5 pixels in.
		mLayoutParams.leftMargin = 5;
		mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageView mBackIv = new ImageView(context);
		mBackIv.setBackgroundDrawable(mAppUtilsInstance.getSelectorDrawable(
				mAppUtilsInstance.getDrawable(context, "back_menu.png"),
				mAppUtilsInstance.getDrawable(context, "back_menu_hover.png")));
		mBackIv.setId(APIBR.id.history_sub_title_back_iv);
		mBackIv.setLayoutParams(mLayoutParams);

		mHistorySubTitleRl.addView(mBackIv);
		
		// 1 adds the search button and 2 the save button, both right-aligned and
		// vertically centred; any other value leaves the right side empty.
		if(rightSideButton == 1){
			// Setting up search button
			mLayoutParams = new RelativeLayout.LayoutParams(48, 30);
			mLayoutParams.rightMargin = 10;
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			ImageView mSearchIv = new ImageView(context);
			mSearchIv.setBackgroundDrawable(mAppUtilsInstance
					.getSelectorDrawable(mAppUtilsInstance.getDrawable(context,
							"search_small.png"), mAppUtilsInstance.getDrawable(
							context, "search_small_hover.png")));
			mSearchIv.setId(APIBR.id.history_sub_title_search_iv);
			mSearchIv.setLayoutParams(mLayoutParams);
			mHistorySubTitleRl.addView(mSearchIv);
		}else if(rightSideButton == 2){
			// Setting up save button
			mLayoutParams = new RelativeLayout.LayoutParams(73, 30);
			mLayoutParams.rightMargin = 5;
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			ImageView mSaveIv = new ImageView(context);
			mSaveIv.setBackgroundDrawable(mAppUtilsInstance
					.getSelectorDrawable(mAppUtilsInstance.getDrawable(context,
							"save.png"), mAppUtilsInstance.getDrawable(
							context, "save_hover.png")));
			mSaveIv.setId(APIBR.id.save_button_right_side_top);
			mSaveIv.setLayoutParams(mLayoutParams);
			mHistorySubTitleRl.addView(mSaveIv);
		}

		return mHistorySubTitleRl;
	}

}
