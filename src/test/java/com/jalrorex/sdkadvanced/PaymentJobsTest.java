/*
 * End-to-end Robolectric tests of sale, decline, zip mismatch, duplicate, pre-auth capture, void,
 * partial refund and receipt e-mail, run against a local gateway started before each test. Screens
 * are driven by clicking their views and following started intents with next(). returnResult
 * carries results back down the stack, innermost first, so each screen's onActivityResult runs in
 * device order. awaitOutcome waits for a screen's mRequestTask and drains the main looper;
 * outcome() then reads the middle image's tag. Assertions check the recorded callbacks and the
 * rows DatabaseTransactions holds afterwards.
 */
package com.jalrorex.sdkadvanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The payment jobs end to end, against the gateway and receipts stand-in. */
public class PaymentJobsTest extends SdkTestCase {

	@Before
	public void gateway() throws Exception {
		startGateway();
	}

	/**
	 * Kept after chargeTypedCard so a test can hand results back to the charge and card entry
	 * screens.
	 */
	private ActivityCharge charge;
	private ActivityEnterCardNumber enter;

	/** Opens the charge screen as the merchant app does, types a card and waits for the gateway. */
	private ActivityProcessing chargeTypedCard(String card) {
		// The amount, and any invoice, must be set on sdk first; the charge button here opens
		// manual card entry.
		sdk.showChargeScreen();
		charge = next(merchant, ActivityCharge.class);
		charge.findViewById(APIBR.id.charge_screen_charge_or_enter_card_manually_iv).performClick();
		enter = next(charge, ActivityEnterCardNumber.class);
		((TextView) enter.findViewById(APIBR.id.enter_card_screen_card_no_et)).setText(card);
		((TextView) enter.findViewById(APIBR.id.enter_card_screen_expiration_et)).setText("12/39");
		enter.findViewById(APIBR.id.enter_card_screen_charge_iv).performClick();
		ActivityProcessing processing = next(enter, ActivityProcessing.class);
		awaitOutcome(processing);
		return processing;
	}

	/** "approved" or "declined", as the screen's middle image shows it. */
	private static Object outcome(Object screen) {
		// Null until the screen has shown an outcome, which voidOrRefund polls on.
		return ((View) field(screen, "mMiddleImage")).getTag();
	}

	/** Waits until the screen's request to the gateway has come back and been handled. */
	private static void awaitOutcome(final Object screen) {
		// Polls until the AsyncTask reports FINISHED, then idles the main looper so its result
		// handling and any dialog run before the assertions.
		waitFor(() -> ((AsyncTask<?, ?, ?>) field(screen, "mRequestTask")).getStatus() == AsyncTask.Status.FINISHED);
		shadowOf(Looper.getMainLooper()).idle();
	}


	@Test
	public void typedSaleIsApprovedSignedAndReceiptEmailed() {
		sdk.setAmount("12.34");
		sdk.setInvoice("INV-1");
		// The number is typed with dashes as on the keypad; the gateway approves it, and the saved
		// row later shows card type Visa.
		ActivityProcessing processing = chargeTypedCard("4111-1111-1111-1111");
		assertEquals("approved", outcome(processing));

		((View) field(processing, "mOkBigIv")).performClick();
		ActivitySignatureScreen signature = next(processing, ActivitySignatureScreen.class);
		sign(signature);
		signature.findViewById(APIBR.id.signature_screen_ok_button).performClick();
		ActivityEmailReceipt receipt = next(signature, ActivityEmailReceipt.class);
		((TextView) receipt.findViewById(APIBR.id.email_screen_name_et)).setText("Jane Doe");
		((TextView) receipt.findViewById(APIBR.id.email_screen_email_et)).setText("jane@shop.example");
		receipt.findViewById(APIBR.id.email_receipt_screen_email_receipt_iv).performClick();
		// The e-mail is sent in the background, and the success dialog shows it finished.
		waitFor(() -> latestDialog() != null && latestDialogMessage().equals("Email sent successfully"));
		press(DialogInterface.BUTTON_POSITIVE);

		// Results go back innermost first, from the receipt screen down to the charge screen, so
		// each screen's result handling runs in device order.
		returnResult(signature, receipt);
		returnResult(processing, signature);
		returnResult(enter, processing);
		returnResult(charge, enter);

		// Type 1, the recent list, must hold exactly this sale.
		ArrayList<HashMap<String, String>> rows = DatabaseTransactions.getInstance().getDatabaseDataForRecent(merchant, 1);
		assertEquals(1, rows.size());
		HashMap<String, String> row = rows.get(0);
		// The callback carries the stored PNRef, the type, the invoice and the card type.
		assertEquals("[approved Approved " + row.get("pn_ref") + " Sale INV-1 Visa]", callbacks.toString());
		assertEquals("Sale", row.get("for_most_recent"));
		assertEquals("$12.34", row.get("amount"));
		int id = Integer.parseInt(row.get("transaction_unique_id"));
		// The receipt id stored for the row is one the gateway has on file for the typed address.
		assertEquals("jane@shop.example", gateway.getReceiptEmail(DatabaseTransactions.getInstance().getReceiptId(merchant, id)));
		assertNotNull(DatabaseTransactions.getInstance().getSignature(merchant, id));
	}

	@Test
	public void declinedCardReachesDeclined() {
		sdk.setAmount("12.34");
		// The gateway declines this number, unlike 4111-1111-1111-1111.
		ActivityProcessing processing = chargeTypedCard("4111-1111-1111-1112");
		assertEquals("declined", outcome(processing));
		((View) field(processing, "mOkBigIv")).performClick();
		returnResult(enter, processing);
		returnResult(charge, enter);
		assertEquals("[declined Declined Declined]", callbacks.toString());
		// No recent row is stored for a declined sale.
		assertEquals(0, DatabaseTransactions.getInstance().getDatabaseDataForRecent(merchant, 1).size());
	}

	/** Opens ActivityProcessing as the card entry screen does, and waits for the gateway. */
	private ActivityProcessing process(String type, String card, String amount, String invoice, String zip) {
		// Signature and receipt screens are off, so process() needs no further screens after the
		// outcome.
		sdk.setSignatureScreenEnabled(false);
		sdk.setEmailReceiptEnabled(false);
		sdk.setAmount(amount);
		// The extras mirror what the card entry screen sends, marker extra included, with expiry
		// as MMYY.
		Intent intent = new Intent(merchant, ActivityProcessing.class).putExtra(" ", "bancard@apia@na")
				.putExtra("fromEnterCardManually", "true").putExtra("transaction_type", type).putExtra("card_number", card)
				.putExtra("expiry_date", "1239").putExtra("invoice", invoice).putExtra("zip_code", zip)
				.putExtra("bill_street", "1 Main St").putExtra("cvv_cvc_number", "");
		ActivityProcessing processing = Robolectric.buildActivity(ActivityProcessing.class, intent).setup().get();
		awaitOutcome(processing);
		return processing;
	}

	@Test
	public void zipThatDoesNotMatchAsksBeforeAccepting() {
		// The gateway holds this card with zip 10001, so the first sale matches and the second,
		// with 99999, does not.
		gateway.addCardholder("4111111111111111", "10001", "1 Main St");
		process("Sale", "4111111111111111", "12.34", "INV-6", "10001");
		assertEquals(1, DatabaseTransactions.getInstance().getDatabaseDataForRecent(merchant, 1).size());

		process("Sale", "4111111111111111", "12.35", "INV-7", "99999");
		assertEquals("The zip code entered does not match the zip code on file. Do you still want to accept the transaction?",
				latestDialogMessage());
		// The mismatched sale is not stored until the question is answered; yes stores it, making
		// two rows.
		assertEquals(1, DatabaseTransactions.getInstance().getDatabaseDataForRecent(merchant, 1).size());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, DatabaseTransactions.getInstance().getDatabaseDataForRecent(merchant, 1).size());
	}

	/**
	 * Charges a card through ActivityProcessing with no signature or receipt screen, as the SDK
	 * does when those are turned off, and returns the saved row.
	 */
	private int chargeCard(String type, String card, String amount, String invoice) {
		ActivityProcessing processing = process(type, card, amount, invoice, "");
		((View) field(processing, "mOkBigIv")).performClick();
		// mDataSavedPosition is the id of the row this charge saved.
		final int id = field(processing, "mDataSavedPosition");
		// For a sale the helper waits until a receipt id is stored; an auth returns at once.
		if (type.equals("Sale")) {
			waitFor(() -> DatabaseTransactions.getInstance().getReceiptId(merchant, id) != null);
		}
		return id;
	}

	@Test
	public void duplicateAsksAndYesForcesIt() {
		chargeCard("Sale", "4111111111111111", "12.34", "INV-1");
		// Same card, amount 12.34 left on sdk by process(), and invoice as the first sale, so the
		// gateway reports a duplicate.
		sdk.setInvoice("INV-1");
		ActivityProcessing processing = chargeTypedCard("4111-1111-1111-1111");
		assertEquals("Duplicate Transaction. Proceed?", latestDialogMessage());
		// In this dialog the negative button goes ahead: the request is sent again and approved,
		// giving two rows.
		press(DialogInterface.BUTTON_NEGATIVE);
		awaitOutcome(processing);
		assertEquals("approved", outcome(processing));
		assertEquals(2, DatabaseTransactions.getInstance().getDatabaseDataForRecent(merchant, 1).size());
	}

	/** Opens a list, taps its first row, and presses the detail screen's action. */
	private ActivityDetail openFirstRow(ActivityRecentVoidRefund list) {
		((ListView) field(list, "mListView")).performItemClick(null, 0, 0);
		return next(list, ActivityDetail.class);
	}

	@Test
	public void preauthIsCapturedFromTheCurrentPreauths() {
		int auth = chargeCard("Auth", "5555555555554444", "20.00", "INV-2");
		sdk.showCurrentPreauthScreen();
		ActivityRecentVoidRefund list = next(merchant, ActivityRecentVoidRefund.class);
		ActivityDetail detail = openFirstRow(list);
		detail.findViewById(APIBR.id.detail_screen_action_iv).performClick();
		ActivityTransactionAuth capture = next(detail, ActivityTransactionAuth.class);
		awaitOutcome(capture);
		assertEquals("approved", outcome(capture));
		((View) field(capture, "mOkBigIv")).performClick();
		returnResult(detail, capture);
		returnResult(list, detail);

		// After capture the refund list, type 3, holds one sale and the pre-auth list, type 4, is
		// empty.
		ArrayList<HashMap<String, String>> sales = DatabaseTransactions.getInstance().getDatabaseDataForRecent(merchant, 3);
		assertEquals(1, sales.size());
		assertEquals(0, DatabaseTransactions.getInstance().getDatabaseDataForRecent(merchant, 4).size());
		// Reported as a Sale with empty invoice and card type, matching the approvedAuth branch of
		// ActivityRecentVoidRefund.
		assertEquals("[approved Approved " + sales.get(0).get("pn_ref") + " Sale  ]", callbacks.toString());
		// The captured sale is a new row, not the auth's id.
		assertNotEquals(auth + "", sales.get(0).get("transaction_unique_id"));
	}

	/** Runs ActivityTransactionDetailPage's void or refund and hands its outcome back. */
	private void voidOrRefund(ActivityRecentVoidRefund list, ActivityDetail detail) {
		detail.findViewById(APIBR.id.detail_screen_action_iv).performClick();
		ActivityTransactionDetailPage page = next(detail, ActivityTransactionDetailPage.class);
		// Polls the middle image's tag until an outcome shows.
		waitFor(() -> outcome(page) != null);
		assertEquals("approved", outcome(page));
		((View) field(page, "mOkBigIv")).performClick();
		// The page's result goes to the detail screen first, then the detail's result to the list,
		// which makes the callback.
		returnResult(detail, page);
		returnResult(list, detail);
	}

	@Test
	public void saleIsVoidedFromTheVoidList() {
		chargeCard("Sale", "4111111111111111", "12.34", "INV-3");
		sdk.showVoidScreen();
		ActivityRecentVoidRefund list = next(merchant, ActivityRecentVoidRefund.class);
		voidOrRefund(list, openFirstRow(list));

		HashMap<String, String> row = DatabaseTransactions.getInstance().getDatabaseDataForRecent(merchant, 1).get(0);
		// The voided sale now reads Void on the recent list and no longer shows on the void list.
		assertEquals("Void", row.get("for_most_recent"));
		assertEquals("[approved Approved " + row.get("pn_ref") + " Void  ]", callbacks.toString());
		assertEquals(0, DatabaseTransactions.getInstance().getDatabaseDataForRecent(merchant, 2).size());
	}

	@Test
	public void partialRefundKeepsTheRemainingAmount() {
		chargeCard("Sale", "4111111111111111", "20.00", "INV-4");
		sdk.showRefundScreen();
		ActivityRecentVoidRefund list = next(merchant, ActivityRecentVoidRefund.class);
		ActivityDetail detail = openFirstRow(list);
		detail.findViewById(APIBR.id.detail_editable_rl).performClick();
		// The editable amount row opens the amount editor; $7.50 is saved back to the detail
		// screen before the refund runs.
		ActivityEditableAmount amount = next(detail, ActivityEditableAmount.class);
		((TextView) field(amount, "mAmountTv")).setText("$7.50");
		amount.findViewById(APIBR.id.save_button_right_side_top).performClick();
		returnResult(detail, amount);
		voidOrRefund(list, detail);

		ArrayList<HashMap<String, String>> rows = DatabaseTransactions.getInstance().getDatabaseDataForRecent(merchant, 1);
		// Worked numbers: a 20.00 sale less a 7.50 refund leaves the sale at 12.50, and the newer
		// refund is listed first.
		assertEquals("Refund $7.50", rows.get(0).get("for_most_recent") + " " + rows.get(0).get("amount"));
		assertEquals("Sale $12.50", rows.get(1).get("for_most_recent") + " " + rows.get(1).get("amount"));
		assertEquals("[approved Approved " + rows.get(0).get("pn_ref") + " Refund  ]", callbacks.toString());
	}

	/** Asks for a recent transaction's receipt to go to an address typed on the detail screen. */
	private ActivityDetail emailRecentReceipt(ActivityRecentVoidRefund list) {
		ActivityDetail detail = openFirstRow(list);
		// On the recent list the action asks for a name and address; the negative button sends.
		detail.findViewById(APIBR.id.detail_screen_action_iv).performClick();
		((TextView) field(detail, "inputName")).setText("Jane Doe");
		((TextView) field(detail, "inputEmail")).setText("jane@shop.example");
		press(DialogInterface.BUTTON_NEGATIVE);
		return detail;
	}

	@Test
	public void recentReceiptIsEmailed() {
		int id = chargeCard("Sale", "4111111111111111", "12.34", "INV-5");
		sdk.setEmailReceiptEnabled(true);
		sdk.showRecentTransactionsScreen();
		ActivityRecentVoidRefund list = next(merchant, ActivityRecentVoidRefund.class);
		ActivityDetail detail = emailRecentReceipt(list);
		waitFor(() -> latestDialog() != null && latestDialogMessage().equals("Email sent successfully"));
		press(DialogInterface.BUTTON_POSITIVE);
		returnResult(list, detail);

		assertEquals("jane@shop.example", gateway.getReceiptEmail(DatabaseTransactions.getInstance().getReceiptId(merchant, id)));
		// A recent-list e-mail reports through callBackRecent as Approved.
		assertEquals("[recent Approved]", callbacks.toString());
	}

	@Test
	public void receiptUploadTheServiceRefusesIsReportedAsFailed() {
		int id = chargeCard("Sale", "4111111111111111", "12.34", "INV-9");
		DatabaseTransactions.getInstance().saveCustomerDetails(merchant, "Jane Doe", "jane@shop.example", id);
		// No receipt on file, as a partial refund leaves it, so a new one is uploaded first.
		DatabaseTransactions.getInstance().saveEmailReceiptId(merchant, "", id, "0.0", "0.0");
		// Points the receipts address at an unknown path on the local server through a system
		// property, so the upload is refused.
		System.setProperty("sdkadvanced.receipts", "http://127.0.0.1:" + gateway.getPort() + "/moved");
		sdk.setEmailReceiptEnabled(true);
		sdk.showRecentTransactionsScreen();
		openFirstRow(next(merchant, ActivityRecentVoidRefund.class)).findViewById(APIBR.id.detail_screen_action_iv).performClick();
		waitFor(() -> latestDialog() != null && latestDialogMessage().equals("No Network Available."));
		// The refused upload is shown as no network, and the receipt id stays empty.
		assertEquals("", DatabaseTransactions.getInstance().getReceiptId(merchant, id));
	}

	@Test
	public void receiptTheServiceDoesNotKnowReportsTheError() {
		int id = chargeCard("Sale", "4111111111111111", "12.34", "INV-8");
		// A receipt id the service does not know makes the send fail with the retry message, which
		// the recent callback also carries.
		DatabaseTransactions.getInstance().saveEmailReceiptId(merchant, "999999", id, "0.0", "0.0");
		sdk.setEmailReceiptEnabled(true);
		sdk.showRecentTransactionsScreen();
		ActivityRecentVoidRefund list = next(merchant, ActivityRecentVoidRefund.class);
		ActivityDetail detail = emailRecentReceipt(list);
		waitFor(() -> latestDialog() != null && latestDialogMessage().equals("E-mail was unable to send. Try again."));
		press(DialogInterface.BUTTON_POSITIVE);
		returnResult(list, detail);
		assertEquals("[recent E-mail was unable to send. Try again.]", callbacks.toString());
	}
}
