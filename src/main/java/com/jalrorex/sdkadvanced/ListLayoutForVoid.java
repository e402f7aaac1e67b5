/*
 * Builds one row for the void-style lists in code: a white 70-pixel panel with three lines of
 * fixed-position text and a right-hand arrow. The top line holds two grey header labels, "LAST 4
 * DIGITS" and "AMOUNT". The middle line holds bold card type, last four digits and amount, and the
 * bottom line holds grey date and time. ListAdapter finds the five data views by the static ids
 * and replaces their starting text for each row.
 */
package com.jalrorex.sdkadvanced;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ListLayoutForVoid extends RelativeLayout{
	
	/**
	 * CARD_TYPE_ID, DATE_ID, AMOUNT_ID and ARROWIMAGE_ID share their values with
	 * ListLayoutForRecent; TIME_ID and the last-four id are used only here.
	 */
	final static int CARD_TYPE_ID 		= APIBR.id.history_sub_card_type_tv;
	final static int DATE_ID 			= APIBR.id.history_sub_date_tv;
	final static int TIME_ID 			= APIBR.id.history_sub_time_tv;
	final static int AMOUNT_ID 			= APIBR.id.history_sub_amount_tv;
	final static int ARROWIMAGE_ID 		= APIBR.id.history_sub_arrow_iv;
	
	final static int LAST4DIGITS_ID		= APIBR.id.history_sub_last_4_digits_tv;
	/**
	 * The two header ids are only assigned to views here; ListAdapter never looks them up.
	 */
	final static int LAST4DIGITS_STATIC	= APIBR.id.history_sub_last_4_digits_static;
	final static int AMOUNT_STATIC 		= APIBR.id.history_sub_amount_static;
	
	ListLayoutForVoid(Context context){
		super(context);
		
		RelativeLayout.LayoutParams mLayoutParams = null;
        
        	// Pixel height of 70, ten more than the recent row, to fit the third line.
        	mLayoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, 
                    70);
        	
        RelativeLayout rl = new RelativeLayout(context);
        rl.setBackgroundColor(Color.WHITE);
        rl.setLayoutParams(mLayoutParams);
        
        // Columns are set by left margins: last four at x=130, amount header at x=228 and amount
        // value at x=232, card type and date at x=5; the three lines sit at y=2, 25 and 52.
        rl.addView(getTextViewNormal(context,LAST4DIGITS_STATIC,
        		new int[] {130,2,0,0},"LAST 4 DIGITS"));
        
        rl.addView(getTextViewNormal(context,AMOUNT_STATIC,
        	    new int[] {228,2,0,0},"AMOUNT"));
        
        
        rl.addView(getTextView(context,CARD_TYPE_ID,
        		new int[] {5,25,0,0},"Master Card"));
        
        rl.addView(getTextView(context,LAST4DIGITS_ID,
        	    new int[] {130,25,0,0},"6781"));

        rl.addView(getTextView(context,AMOUNT_ID,
        		new int[] {232,25,0,0},"$0.01"));
        
        

        rl.addView(getTextViewNormal(context,DATE_ID,
            	    new int[] {5,52,0,0},"24-Oct-2011"));
        
        rl.addView(getTextViewNormal(context,TIME_ID,
        	        new int[] {130,52,0,0},"10:28 PM"));
        
        
        mLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, 
                LayoutParams.WRAP_CONTENT);
        // Pinned to the right edge and centred vertically with a 15 px margin, as in the recent
        // row.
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
	 * Unlike the recent row's helper, this takes the starting text instead of a size and always
	 * uses bold black 16 sp.
	 */
	private TextView getTextView(Context context,int id,
    		int[] margins,String str){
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
    	
    	mTempTv.setText(str);
    	mTempTv.setId(id);
		mTempTv.setTypeface(Typeface.DEFAULT_BOLD);
		mTempTv.setTextSize(16);
		mTempTv.setTextColor(Color.BLACK);
		mTempTv.setLayoutParams(mLayoutParams);
        
        return mTempTv;
    	
    } 
	
	/**
	 * Header and date or time text: plain 13 sp in a fixed opaque grey, with the given starting
	 * text.
	 */
	private TextView getTextViewNormal(Context context,int id,
    		int[] margins,String str){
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
    	
    	mTempTv.setText(str);
    	mTempTv.setId(id);
		mTempTv.setTextSize(13);
		mTempTv.setTextColor(0xff808384);
		mTempTv.setLayoutParams(mLayoutParams);
        
        return mTempTv;
    	
    } 

}
