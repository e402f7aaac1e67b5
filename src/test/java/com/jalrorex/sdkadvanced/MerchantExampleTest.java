/*
 * Builds the example MerchantActivity and takes the intent it starts, then builds the charge
 * screen from that intent. It prints the amount and invoice and checks the amount. It then presses
 * back and releases the SDK instance.
 */
package com.jalrorex.sdkadvanced;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrorex.sdkadvanced.example.MerchantActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example merchant app: it opens the charge screen, and the person at the till goes back.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantExampleTest {

	@Test
	public void runExample() {
		MerchantActivity merchant = Robolectric.buildActivity(MerchantActivity.class).setup().get();
		// The merchant app starts the charge screen during its own setup, so its first started
		// intent is the one to build.
		Intent started = shadowOf(merchant).getNextStartedActivity();
		ActivityCharge charge = Robolectric.buildActivity(ActivityCharge.class, started).setup().get();

		String amount = ((TextView) charge.findViewById(APIBR.id.charge_screen_price_iv)).getText().toString();
		String invoice = ((TextView) ((ViewGroup) charge.findViewById(APIBR.id.sticker_rl)).getChildAt(0)).getText().toString();
		System.out.println("charge screen: amount " + amount + ", " + invoice);
		// The example app's amount comes out as 12.34 on screen.
		assertEquals("12.34", amount);

		charge.findViewById(APIBR.id.back_iv).performClick();
		// Releasing the instance at the end keeps the SDK singleton from carrying into later
		// tests.
		CustomizeSDKAdvanced.getInstance(merchant).releaseInstance();
	}
}
