/*
 * Seeds the transactions database directly and back-dates rows by rewriting search_date. It then
 * opens each list through the sdk fixture and compares the rows shown. listed() reads the
 * activity's mTransactionsAl and checks it against the adapter count, so each check covers both
 * the query and the ListView. The tests cover which types each list keeps, the row handed to
 * ActivityDetail, searches started from the void list, and the deletion of old rows when the SDK
 * starts.
 */
package com.jalrorex.sdkadvanced;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.junit.Test;

/** The recent, void, refund and pre-auth lists, and the search of stored transactions. */
public class ListsTest extends SdkTestCase {

	/** Saves a row as ActivityProcessing saves an approved transaction. */
	private int save(String type, String card, String amount, String cardType) {
		// Sets only what a processed charge stores; invoice, auth code and PNRef are built from
		// the card from index 12 on, so 4111111111111111 gives INV-1111, A1111 and P1111.
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("global_username", "merchant");
		row.put("global_password", "secret");
		row.put("transaction_type", type);
		row.put("card_number", card);
		row.put("amount", amount);
		row.put("invoice_number", "INV-" + card.substring(12));
		row.put("card_type", cardType);
		row.put("auth_code", "A" + card.substring(12));
		row.put("pn_ref", "P" + card.substring(12));
		// The returned id is what age() and the detail checks use.
		return DatabaseTransactions.getInstance().saveInitialData(merchant, row);
	}

	private void age(int id, int days) {
		// Opens the same database file by name and moves search_date back with SQLite's
		// date('now', ?); for example, days 40 binds "-40 days".
		new Database(merchant, "transactionsdata.db", null, 1).getWritableDatabase().execSQL(
				"UPDATE transactionsdata SET search_date = date('now', ?) WHERE transaction_unique_id = ?",
				new Object[] { "-" + days + " days", id });
	}

	private static String[] listed(ActivityRecentVoidRefund list) {
		ArrayList<HashMap<String, String>> rows = field(list, "mTransactionsAl");
		ListView listView = field(list, "mListView");
		// The counts must agree, so the adapter holds exactly the loaded rows.
		assertEquals(rows.size(), listView.getAdapter().getCount());
		String[] shown = new String[rows.size()];
		for (int i = 0; i < shown.length; i++) {
			// Each row reads as type and last four digits, such as "Sale 1111".
			shown[i] = rows.get(i).get("for_most_recent") + " " + rows.get(i).get("last4digits");
		}
		return shown;
	}

	private void saveOneOfEach() {
		save("Sale", "4111111111111111", "10.00", "Visa");
		save("Auth", "5555555555554444", "20.00", "MasterCard");
		// This Discover sale is 40 days old: it still shows on the recent list but on neither the
		// void nor the refund list.
		age(save("Sale", "6011111111111117", "30.00", "Discover"), 40);
		save("Refund", "378282246310005", "5.00", "Amex");
	}

	@Test
	public void eachListShowsItsRows() {
		saveOneOfEach();
		sdk.showRecentTransactionsScreen();
		// Newest first: recent leaves out the auth, void keeps the newer sale and the auth, refund
		// keeps only that sale, and pre-auths only the auth.
		assertArrayEquals(new String[] { "Refund 0005", "Sale 1117", "Sale 1111" }, listed(next(merchant, ActivityRecentVoidRefund.class)));
		sdk.showVoidScreen();
		assertArrayEquals(new String[] { "Auth 4444", "Sale 1111" }, listed(next(merchant, ActivityRecentVoidRefund.class)));
		sdk.showRefundScreen();
		assertArrayEquals(new String[] { "Sale 1111" }, listed(next(merchant, ActivityRecentVoidRefund.class)));
		sdk.showCurrentPreauthScreen();
		assertArrayEquals(new String[] { "Auth 4444" }, listed(next(merchant, ActivityRecentVoidRefund.class)));
	}

	@Test
	public void tappedRowOpensDetailAndBackCancels() {
		int id = save("Sale", "4111111111111111", "10.00", "Visa");
		// Customer details are saved so that the name and e-mail slots of the handed row are
		// filled.
		DatabaseTransactions.getInstance().saveCustomerDetails(merchant, "Jane Doe", "jane@shop.example", id);
		sdk.showRefundScreen();
		ActivityRecentVoidRefund list = next(merchant, ActivityRecentVoidRefund.class);
		ListView listView = field(list, "mListView");
		listView.performItemClick(null, 0, 0);

		Intent detail = shadowOf(list).peekNextStartedActivity();
		assertEquals(ActivityDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("refund", detail.getStringExtra("fromWhich"));
		ArrayList<String> row = detail.getStringArrayListExtra("fromMostRecent");
		// Index 3, date and time, is skipped because it follows the clock; the card number arrives
		// masked down to its last four digits.
		assertEquals(Arrays.asList("Jane Doe", "Sale", "$10.00"), row.subList(0, 3));
		assertEquals(Arrays.asList("xxxxxxxxxxxx1111", "merchant", "secret", "P1111", id + "", "jane@shop.example", "INV-1111", "Visa"),
				row.subList(4, 12));
		ActivityDetail screen = next(list, ActivityDetail.class);
		assertEquals("$10.00", ((TextView) screen.findViewById(APIBR.id.detail_screen_total_amount_tv)).getText().toString());

		// Back on a list that is not search results reports the job as cancelled to the merchant
		// callback.
		list.findViewById(APIBR.id.history_sub_title_back_iv).performClick();
		assertTrue(list.isFinishing());
		assertEquals("[cancelled]", callbacks.toString());
	}

	/**
	 * Opens search from the void list, types one field, runs it, and returns what the result list
	 * shows.
	 */
	private String[] search(ActivityRecentVoidRefund voidList, int fieldId, String value) {
		voidList.findViewById(APIBR.id.history_sub_title_search_iv).performClick();
		ActivitySearch search = next(voidList, ActivitySearch.class);
		((TextView) search.findViewById(fieldId)).setText(value);
		search.findViewById(APIBR.id.search_screen_search_iv).performClick();
		String[] found = listed(next(search, ActivityRecentVoidRefund.class));
		shadowOf(voidList).getNextStartedActivity();
		return found;
	}

	@Test
	public void searchFromTheVoidListFindsOnlyMatchingRows() {
		saveOneOfEach();
		save("Sale", "5105105105105100", "15.00", "MasterCard");
		sdk.showVoidScreen();
		ActivityRecentVoidRefund voidList = next(merchant, ActivityRecentVoidRefund.class);
		// Card type matches both MasterCard rows, newest first, while last four digits 1111 match
		// only the newer Visa sale.
		assertArrayEquals(new String[] { "Sale 5100", "Auth 4444" }, search(voidList, APIBR.id.search_screen_card_type_tv, "MasterCard"));
		assertArrayEquals(new String[] { "Sale 1111" }, search(voidList, APIBR.id.search_screen_last_4_digits_tv, "1111"));
		// The range screen writes a date as month/day/year.
		String tenDaysAgo = new SimpleDateFormat("M/d/yyyy", Locale.US).format(new Date(System.currentTimeMillis() - 10 * 86400000L));
		// A start date ten days back drops the 40-day-old Discover sale; the refund is left out as
		// on the void list.
		assertArrayEquals(new String[] { "Sale 5100", "Auth 4444", "Sale 1111" },
				search(voidList, APIBR.id.search_screen_date_range_tv, "on or after " + tenDaysAgo));
	}

	@Test
	public void startingTheSdkDeletesOldAuthsAndTransactions() {
		// Auths aged 8 and 6 days and sales aged 61 and 59 days straddle the cut-offs, so only the
		// 6-day auth and the 59-day sale remain.
		age(save("Auth", "5555555555554444", "20.00", "MasterCard"), 8);
		age(save("Auth", "5105105105105100", "20.00", "MasterCard"), 6);
		age(save("Sale", "4111111111111111", "10.00", "Visa"), 61);
		age(save("Sale", "6011111111111117", "10.00", "Discover"), 59);
		// Getting the instance with the recorder starts the SDK, which is what removes the old
		// rows checked below.
		CustomizeSDKAdvanced.getInstance(merchant, recorder);
		sdk.showRecentTransactionsScreen();
		assertArrayEquals(new String[] { "Sale 1117" }, listed(next(merchant, ActivityRecentVoidRefund.class)));
		sdk.showCurrentPreauthScreen();
		assertArrayEquals(new String[] { "Auth 5100" }, listed(next(merchant, ActivityRecentVoidRefund.class)));
	}
}
