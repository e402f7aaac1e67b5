package com.jalrorex.sdkadvanced;

import android.widget.TextView;

/**
 * The texts of one ListLayoutForRecent row, kept in the row's tag by ListAdapter.
 */
class ViewHolderForRecent {
	TextView mCardTypeTv;
	TextView mDateTv;
	TextView mCardNumberTv;
	TextView mAmountTv;
}
