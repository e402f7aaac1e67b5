/*
 * Distinct int codes, implicitly public static final as interface fields, that code implementing
 * or referencing the interface compares to tell screens apart; each value must stay unique.
 */
package com.jalrorex.sdkadvanced;

interface APIBRequestCodes {

	int ENTER_CARD_MANUALLY_SCREEN = 1;
	int PROCESSING_SCREEN = 2;
	int SIGNATURE_SCREEN = 3;
	int EMAIL_RECEIPT_SCREEN = 4;
	int EDITABLE_AMOUNT_SCREEN = 5;
	int SEARCH_SCREEN = 6;
	int DETAIL_SCREEN = 7;
	int TRANSACTION_DETAIL_PAGE = 8;
	int CONTACTS_CONTRACT_EMAIL_SCREEN = 9;
	
	/**
	 * The values continue without gaps, so a new code takes 20.
	 */
	int SEARCH_DATE_RANGE = 10;
	int SEARCH_AMOUNT_RANGE = 11;
	int SEARCH_AUTH_NUMBER_EDITABLE_AMOUNT_SCREEN = 12;
	int SEARCH_CARD_TYPE_SCREEN = 13;
	int SEARCH_LAST_4_DIGITS_EDITABLE_AMOUNT_SCREEN = 14;
	
	int SELECT_RANGE_START_DATE_PICKER_SCREEN = 15;
	int SELECT_RANGE_END_DATE_PICKER_SCREEN = 16;
	int SELECT_RANGE_MIN_AMOUNT_EDITABLE_AMOUNT_SCREEN = 17;
	int SELECT_RANGE_MAX_AMOUNT_EDITABLE_AMOUNT_SCREEN = 18;
	int RECENT_SCREEN_VIA_SEARCH_SCREEN = 19;
}
