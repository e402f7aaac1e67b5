/*
 * Fixed integer view ids that the SDK's screens assign with setId, then look up again with
 * findViewById or use as anchors for RelativeLayout rules such as BELOW. Every value lives in the
 * nested id class; the string class holds nothing.
 */
package com.jalrorex.sdkadvanced;

final class APIBR {
	static final class string {}
	/**
	 * Values run from 1 to 82 with no repeats and all positive, as Android view ids are meant to
	 * be. A new id should take the next free number, 83: if two views in one tree share an id,
	 * findViewById returns whichever it reaches first, and relative rules may anchor to the wrong
	 * view.
	 */
	static final class id {
		public static final int parent_layout_rl				= 1;
		public static final int title_bar_tv					= 2;
		public static final int back_iv						= 3;
		public static final int sticker_rl			    		= 4;
		public static final int charge_screen_charge_or_enter_card_manually_iv	= 5;
		public static final int charge_screen_price_iv	    	= 6;
		public static final int enter_card_screen_charge_iv	= 7;
		public static final int enter_card_screen_keypad_0_iv	= 8;
		public static final int enter_card_screen_keypad_1_iv	= 9;
		public static final int enter_card_screen_keypad_2_iv	= 10;
		public static final int enter_card_screen_keypad_3_iv	= 11;
		public static final int enter_card_screen_keypad_4_iv	= 12;
		public static final int enter_card_screen_keypad_5_iv	= 13;
		public static final int enter_card_screen_keypad_6_iv	= 14;
		public static final int enter_card_screen_keypad_7_iv	= 15;
		public static final int enter_card_screen_keypad_8_iv	= 16;
		public static final int enter_card_screen_keypad_9_iv	= 17;
		public static final int enter_card_screen_keypad_delete_iv	= 18;
		public static final int processing_screen_sticker_rl	= 19;
		public static final int processing_screen_price_iv	    = 20;
		public static final int enter_card_screen_keypad_abc_iv	= 21;
		public static final int email_receipt_screen_email_receipt_iv = 22;
		public static final int email_receipt_screen_no_thanks_iv = 23;
		public static final int signature_screen_clear_canvas_iv = 24;
		public static final int signature_screen_ok_button = 25;
		public static final int enter_card_screen_card_no_et = 26;
		public static final int enter_card_screen_expiration_et = 27;
		public static final int enter_card_screen_cvv_cvc_et = 28;
		public static final int enter_card_screen_zip_code_et = 29;
		public static final int enter_card_screen_billing_street_et = 30;
		public static final int enter_card_screen_invoice_et = 31;
		/**
		 * The card type picker lays out its ScrollView BELOW this id, so the subtitle layout above
		 * it must carry exactly this value for that rule to resolve.
		 */
		public static final int history_sub_title_rl = 32;
		public static final int history_sub_title_back_iv = 33;
		public static final int history_sub_title_search_iv = 34;
		public static final int history_sub_title_text_tv = 35;
		public static final int history_sub_card_type_tv = 36;
		public static final int history_sub_date_tv = 37;
		public static final int history_sub_time_tv = 38;
		public static final int history_sub_card_number_tv = 39;
		public static final int history_sub_amount_tv = 40;
		public static final int history_sub_arrow_iv = 41;
		public static final int detail_screen_customer_name_tv = 42;
		public static final int detail_screen_transaction_type_tv = 43;
		public static final int detail_screen_total_amount_tv = 44;
		public static final int detail_screen_date_and_time_tv = 45;
		public static final int detail_screen_card_number_tv = 46;
		public static final int detail_screen_signature_iv = 47;
		public static final int detail_screen_scroll_view = 48;
		public static final int history_sub_last_4_digits_tv = 49;
		public static final int history_sub_last_4_digits_static = 50;
		public static final int history_sub_amount_static = 51;
		public static final int detail_editable_rl = 52;
		public static final int save_button_right_side_top = 53;
		public static final int search_screen_date_range_rl = 54;
		public static final int search_screen_amount_range_rl = 55;
		public static final int search_screen_authorization_code_rl = 56;
		public static final int search_screen_card_type_rl = 57;
		public static final int search_screen_last_4_digits_rl = 58;
		public static final int search_screen_date_range_tv = 59;
		public static final int search_screen_amount_range_tv = 60;
		public static final int search_screen_authorization_code_tv = 61;
		public static final int search_screen_card_type_tv = 62;
		public static final int search_screen_last_4_digits_tv = 63;
		public static final int search_screen_sv = 64;
		public static final int search_screen_search_iv = 65;
		public static final int select_range_screen_first_rl = 66;
		public static final int select_range_screen_second_rl = 67;
		public static final int select_range_screen_first_tv = 68;
		public static final int select_range_screen_second_tv = 69;
		public static final int editable_amount_screen_tv = 70;
		public static final int detail_screen_action_iv = 71;
		/**
		 * The toast's message TextView is placed BELOW the view holding toast_title_bar_tv. Both
		 * texts are later filled by looking up these two ids in the toast's view.
		 */
		public static final int toast_title_bar_tv = 72;
		public static final int toast_message_tv = 73;
		public static final int email_receipt_screen_add_email_iv = 74;
		/**
		 * These are the five row ids used by the card type picker. Each row's position, 0 to 4,
		 * travels separately as its view tag, so these ids need not be consecutive or match that
		 * index.
		 */
		public static final int card_type_picker_visa_rl = 75;
		public static final int card_type_picker_master_card_rl = 76;
		public static final int card_type_picker_discover_rl = 77;
		public static final int card_type_picker_amex_rl = 78;
		public static final int card_type_picker_all_rl = 79;
		/**
		 * The check icon in every picker row shares this one id. Each lookup is made on the row
		 * itself, not on the whole screen, so the shared id only works while lookups stay scoped
		 * to a single row.
		 */
		public static final int card_type_picker_check_iv = 80;
		
		public static final int email_screen_name_et = 81;
		public static final int email_screen_email_et = 82;
	}
}
