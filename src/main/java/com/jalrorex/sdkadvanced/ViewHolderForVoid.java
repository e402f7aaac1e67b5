package com.jalrorex.sdkadvanced;

import android.widget.TextView;

/**
 * The texts of one ListLayoutForVoid row, kept in the row's tag by ListAdapter.
 */
class ViewHolderForVoid {
	TextView mCardTypeTv;
	TextView mLast4DigitsTv;
	TextView mAmountTv;
	TextView mDateTv;
	TextView mTimeTv;
}
