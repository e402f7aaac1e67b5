package com.jalrorex.sdkadvanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

/** The payment jobs end to end, against the gateway and receipts stand-in. */
public class PaymentJobsTest extends SdkTestCase {

	@Before
	public void gateway() throws Exception {
		startGateway();
	}

	private ActivityEnterCardNumber typeCard(ActivityCharge charge, String card, String expiry) {
		charge.findViewById(APIBR.id.charge_screen_charge_or_enter_card_manually_iv).performClick();
		ActivityEnterCardNumber enter = next(charge, ActivityEnterCardNumber.class);
		((TextView) enter.findViewById(APIBR.id.enter_card_screen_card_no_et)).setText(card);
		((TextView) enter.findViewById(APIBR.id.enter_card_screen_expiration_et)).setText(expiry);
		enter.findViewById(APIBR.id.enter_card_screen_charge_iv).performClick();
		return enter;
	}

	/** Waits until the screen's request to the gateway has come back and been handled. */
	private static void awaitOutcome(final Object screen) {
		waitFor(() -> ((AsyncTask<?, ?, ?>) field(screen, "mRequestTask")).getStatus() == AsyncTask.Status.FINISHED);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void sign(ActivitySignatureScreen signature) {
		SignatureView pad = field(signature, "mSignatureView");
		long now = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200, 80, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 60, 0));
	}

	@Test
	public void typedSaleIsApprovedSignedAndReceiptEmailed() {
		sdk.setAmount("12.34");
		sdk.setInvoice("INV-1");
		sdk.showChargeScreen();
		ActivityCharge charge = next(merchant, ActivityCharge.class);
		ActivityEnterCardNumber enter = typeCard(charge, "4111-1111-1111-1111", "12/39");
		ActivityProcessing processing = next(enter, ActivityProcessing.class);
		awaitOutcome(processing);
		assertEquals("approved", ((View) field(processing, "mMiddleImage")).getTag());

		((View) field(processing, "mOkBigIv")).performClick();
		ActivitySignatureScreen signature = next(processing, ActivitySignatureScreen.class);
		sign(signature);
		signature.findViewById(APIBR.id.signature_screen_ok_button).performClick();
		ActivityEmailReceipt receipt = next(signature, ActivityEmailReceipt.class);
		((TextView) receipt.findViewById(APIBR.id.email_screen_name_et)).setText("Jane Doe");
		((TextView) receipt.findViewById(APIBR.id.email_screen_email_et)).setText("jane@shop.example");
		receipt.findViewById(APIBR.id.email_receipt_screen_email_receipt_iv).performClick();
		waitFor(() -> latestDialog() != null && latestDialogMessage().equals("Email sent successfully"));
		press(DialogInterface.BUTTON_POSITIVE);

		returnResult(signature, receipt);
		returnResult(processing, signature);
		returnResult(enter, processing);
		returnResult(charge, enter);

		ArrayList<HashMap<String, String>> rows = DatabaseTransactions.getInstance().getDatabaseDataForRecent(merchant, 1);
		assertEquals(1, rows.size());
		HashMap<String, String> row = rows.get(0);
		assertEquals("[approved Approved " + row.get("pn_ref") + " Sale INV-1 Visa]", callbacks.toString());
		assertEquals("Sale", row.get("for_most_recent"));
		assertEquals("$12.34", row.get("amount"));
		int id = Integer.parseInt(row.get("transaction_unique_id"));
		assertEquals("jane@shop.example", gateway.getReceiptEmail(DatabaseTransactions.getInstance().getReceiptId(merchant, id)));
		assertNotNull(DatabaseTransactions.getInstance().getSignature(merchant, id));
	}
}
