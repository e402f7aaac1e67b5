/*
 * Adapts a list of string maps to list rows, one row per map, in one of two layouts picked by a
 * mode number fixed at construction. Mode 1 uses ListLayoutForRecent and modes 2 to 4 use
 * ListLayoutForVoid. getView builds a row only when none is recycled, caches its TextViews in a
 * holder stored as the row's tag, and on each call fills them from the map at that position.
 */
package com.jalrorex.sdkadvanced;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

class ListAdapter extends BaseAdapter{
	private Context mContext = null;
	
	/**
	 * Copied from al.size() in the constructor, so entries added to the list later are not shown;
	 * a null list throws here.
	 */
	private int mCount = 0;
	private ArrayList<HashMap<String, String>> mArrayList = null;
	
	/**
	 * Selects the row layout; with any value other than 1 to 4, getView returns convertView
	 * untouched.
	 */
	private int fromWhichClick = 0;
	
	ViewHolderForRecent mHolderRecent;
	ViewHolderForVoid mHolderVoid;
	
	
	ListAdapter(Context context, ArrayList<HashMap<String, String>> al, int fromWhichClick){
		mContext = context;
		mArrayList = al;
		mCount = al.size();
		this.fromWhichClick = fromWhichClick;
		
		if(fromWhichClick == 1){
			mHolderRecent = new ViewHolderForRecent();
		}else if(fromWhichClick == 2 || fromWhichClick == 3 || fromWhichClick == 4){
			mHolderVoid = new ViewHolderForVoid();
		}
	}
	
	public int getCount() {
        return mCount;
    }

    /**
     * Returns the position itself, not the map at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView,
            ViewGroup parent) {
    	if(fromWhichClick == 1){
    		// A new row has its TextViews looked up once and cached in the tag; a recycled row
    		// reuses that holder, and every row shares this adapter's mode, so the cast on getTag
    		// matches.
    		if(convertView == null){
        		convertView = new ListLayoutForRecent(mContext);
        		
        		mHolderRecent = new ViewHolderForRecent();
        		mHolderRecent.mCardTypeTv = (TextView)convertView.findViewById(ListLayoutForRecent.CARD_TYPE_ID);
            	mHolderRecent.mDateTv = (TextView)convertView.findViewById(ListLayoutForRecent.DATE_ID);
            	mHolderRecent.mCardNumberTv = (TextView)convertView.findViewById(ListLayoutForRecent.CARD_NUMBER_ID);
            	mHolderRecent.mAmountTv = (TextView)convertView.findViewById(ListLayoutForRecent.AMOUNT_ID);
        		
        		convertView.setTag(mHolderRecent);
        	}else{
        		mHolderRecent = (ViewHolderForRecent) convertView.getTag();
        	}
    		
    		if(mArrayList != null){
    			// Joins two keys with a space and the date and time as "<date> @ <time>"; a
    			// missing key yields the text "null" in these joined strings.
    			mHolderRecent.mCardTypeTv.setText((mArrayList.get(position).get("transactionType") + " " + mArrayList.get(position).get("for_most_recent")));
            	mHolderRecent.mDateTv.setText((mArrayList.get(position).get("date") + " @ " + mArrayList.get(position).get("time")));
            	mHolderRecent.mCardNumberTv.setText((mArrayList.get(position).get("cardNumber")));
            	mHolderRecent.mAmountTv.setText((mArrayList.get(position).get("amount")));
    		}
    	}else if(fromWhichClick == 2 || fromWhichClick == 3 || fromWhichClick == 4){
    		if(convertView == null){
        		convertView = new ListLayoutForVoid(mContext);
        		
        		mHolderVoid = new ViewHolderForVoid();
        		mHolderVoid.mCardTypeTv = (TextView)convertView.findViewById(ListLayoutForVoid.CARD_TYPE_ID);
        		mHolderVoid.mLast4DigitsTv = (TextView)convertView.findViewById(ListLayoutForVoid.LAST4DIGITS_ID);
        		mHolderVoid.mAmountTv = (TextView)convertView.findViewById(ListLayoutForVoid.AMOUNT_ID);
        		mHolderVoid.mDateTv = (TextView)convertView.findViewById(ListLayoutForVoid.DATE_ID);
        		mHolderVoid.mTimeTv = (TextView)convertView.findViewById(ListLayoutForVoid.TIME_ID);
        		
        		convertView.setTag(mHolderVoid);
        	}else{
        		mHolderVoid = (ViewHolderForVoid) convertView.getTag();
        	}
    		
    		if(mArrayList != null){
    			// Copies five keys into the five data views; the two header labels set by
    			// ListLayoutForVoid keep their text.
    			mHolderVoid.mCardTypeTv.setText((mArrayList.get(position).get("transactionType")));
        		mHolderVoid.mLast4DigitsTv.setText((mArrayList.get(position).get("last4digits")));
        		mHolderVoid.mAmountTv.setText((mArrayList.get(position).get("amount")));
        		mHolderVoid.mDateTv.setText((mArrayList.get(position).get("date")));
        		mHolderVoid.mTimeTv.setText((mArrayList.get(position).get("time")));
    		}
    	}
    	
    	return convertView;
    }
    
    
}
