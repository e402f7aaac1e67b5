/*
 * Builds one row for the recent-transactions list in code, with no XML: a white 60-pixel-high
 * panel holding four positioned TextViews and a right-hand arrow image. The TextView ids are the
 * static constants that ListAdapter uses to find and fill each view. Text is placed by fixed left
 * and top margins, not by rules that relate one view to another.
 */
package com.jalrorex.sdkadvanced;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ListLayoutForRecent extends RelativeLayout{
	
	/**
	 * The ids repeat in ListLayoutForVoid; lookups stay unambiguous because each search runs
	 * only inside one row's view tree.
	 */
	final static int CARD_TYPE_ID 		= APIBR.id.history_sub_card_type_tv;
	final static int DATE_ID 			= APIBR.id.history_sub_date_tv;
	final static int CARD_NUMBER_ID 	= APIBR.id.history_sub_card_number_tv;
	final static int AMOUNT_ID 			= APIBR.id.history_sub_amount_tv;
	final static int ARROWIMAGE_ID 		= APIBR.id.history_sub_arrow_iv;
	
	ListLayoutForRecent(Context context){
		super(context);
		
		RelativeLayout.LayoutParams mLayoutParams = null;
        
        	// RelativeLayout.LayoutParams sizes are in pixels, so the row is 60 px tall at any
        	// screen density.
        	mLayoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, 
                    60);
        	
        RelativeLayout rl = new RelativeLayout(context);
        rl.setBackgroundColor(Color.WHITE);
        rl.setLayoutParams(mLayoutParams);
        
        // Margins are left, top, right, bottom in pixels: card type at x=8 and date at x=140 on
        // the top line, card number at (8,35) in size 15, and amount at (230,20) in size 17.
        rl.addView(getTextViewNormal(context,CARD_TYPE_ID,
                new int[] {8,0,0,0}));
        
        rl.addView(getTextViewNormal(context,DATE_ID,
        	        new int[] {140,0,0,0}));
        
        rl.addView(getTextView(context,CARD_NUMBER_ID,
        	    new int[] {8,35,0,0},15));

        rl.addView(getTextView(context,AMOUNT_ID,
        		new int[] {230,20,0,0},17));
        
        mLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, 
                LayoutParams.WRAP_CONTENT);
        // The arrow is pinned to the right edge, centred vertically, with a 15 px right margin;
        // its image is loaded from assets through SharedAppUtils.
        mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mLayoutParams.rightMargin = 15;
        
        ImageView mArrowIv = new ImageView(context);
        mArrowIv.setId(ARROWIMAGE_ID);
        mArrowIv.setBackgroundDrawable(SharedAppUtils.getInstance().getDrawable(context, "arrow.png"));
        mArrowIv.setLayoutParams(mLayoutParams);
        rl.addView(mArrowIv);
        
        addView(rl);
	}
	
	
	/**
	 * Bold black text at the caller's size in sp; margins must hold at least four values, read as
	 * left, top, right and bottom.
	 */
	private TextView getTextView(Context context,int id,
    		int[] margins,int size){
    	RelativeLayout.LayoutParams mLayoutParams =
            new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, 
                    LayoutParams.WRAP_CONTENT);
    	
    	mLayoutParams.setMargins(
                   margins[0],
                   margins[1],
                   margins[2],
                   margins[3]);
    	
    	TextView mTempTv = new TextView(context);
    	mTempTv.setId(id);
		mTempTv.setTypeface(Typeface.DEFAULT_BOLD);
		mTempTv.setTextSize(size);
		mTempTv.setTextColor(Color.BLACK);
		mTempTv.setLayoutParams(mLayoutParams);
        
        return mTempTv;
    	
    } 
	
	/**
	 * Plain 13 sp text in a fixed opaque grey for the secondary details.
	 */
	private TextView getTextViewNormal(Context context,int id,
    		int[] margins){
    	RelativeLayout.LayoutParams mLayoutParams =
            new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, 
                    LayoutParams.WRAP_CONTENT);
    	
    	mLayoutParams.setMargins(
                   margins[0],
                   margins[1],
                   margins[2],
                   margins[3]);
    	
    	TextView mTempTv = new TextView(context);
    	mTempTv.setId(id);
		mTempTv.setTextSize(13);
		mTempTv.setTextColor(0xff808384);
		mTempTv.setLayoutParams(mLayoutParams);
        
        return mTempTv;
    	
    } 

}
