/*
 * Robolectric tests of the charge screen, the message dialog screen and logging. Each test opens
 * its screen through the sdk and merchant fixtures it inherits from SdkTestCase. The checks cover
 * what the views show, whether the screen is finishing, and what the callback recorder holds.
 */
package com.jalrorex.sdkadvanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class ChargeScreenTest extends SdkTestCase {

	@Test
	public void chargeScreenShowsNormalisedAmountAndInvoice() {
		// Leading zeros go and the amount is cut, not rounded, to two places: 0012.3456 shows as
		// 12.34.
		sdk.setAmount("0012.3456");
		sdk.setInvoice("INV-7");
		sdk.showChargeScreen();
		ActivityCharge charge = next(merchant, ActivityCharge.class);

		assertEquals("12.34", ((TextView) charge.findViewById(APIBR.id.charge_screen_price_iv)).getText().toString());
		// The invoice text is the sticker layout's first child, prefixed "Invoice: #".
		TextView invoice = (TextView) ((ViewGroup) charge.findViewById(APIBR.id.sticker_rl)).getChildAt(0);
		assertEquals("Invoice: #INV-7", invoice.getText().toString());
	}

	@Test
	public void backReachesCancelled() {
		sdk.setAmount("5");
		sdk.showChargeScreen();
		ActivityCharge charge = next(merchant, ActivityCharge.class);
		charge.findViewById(APIBR.id.back_iv).performClick();
		assertTrue(charge.isFinishing());
		assertEquals("[cancelled]", callbacks.toString());
	}

	@Test
	public void zeroAmountAsksForValidAmountAndOkCancels() {
		// No amount is set, so the screen opens with the invalid-amount dialog, and its OK ends
		// the job as cancelled.
		sdk.showChargeScreen();
		ActivityCharge charge = next(merchant, ActivityCharge.class);
		assertEquals("Please enter a valid amount", latestDialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(charge.isFinishing());
		assertEquals("[cancelled]", callbacks.toString());
	}

	@Test
	public void messageDialogShowsApplicationNameAndTextAndOkCloses() {
		sdk.setApplicationName("Corner Shop");
		Intent intent = new Intent(merchant, ActivityDialog.class).putExtra("data", "Card reader disconnected");
		ActivityDialog dialog = Robolectric.buildActivity(ActivityDialog.class, intent).setup().get();
		// The dialog's title and message are found by the plain ids 1 and 2, and the OK button is
		// their parent's third child.
		assertEquals("Corner Shop", ((TextView) dialog.findViewById(1)).getText().toString());
		assertEquals("Card reader disconnected", ((TextView) dialog.findViewById(2)).getText().toString());
		ViewGroup parent = (ViewGroup) dialog.findViewById(2).getParent();
		parent.getChildAt(2).performClick();
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void logsGoToTheSdkTagOnlyWhenEnabled() {
		sdk.setAmount("5");
		sdk.showChargeScreen();
		next(merchant, ActivityCharge.class);
		// With logging off nothing reaches the SDKAdvanced tag; once enabled, the first entry
		// logged is the receiver registration.
		assertTrue(ShadowLog.getLogsForTag("SDKAdvanced").isEmpty());

		APIBLogs.setEnableLogs(true);
		sdk.showChargeScreen();
		next(merchant, ActivityCharge.class);
		assertEquals("ActivityMain ----- registerReceiver service", ShadowLog.getLogsForTag("SDKAdvanced").get(0).msg);
	}
}
