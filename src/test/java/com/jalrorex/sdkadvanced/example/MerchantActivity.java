/*
 * Acts as a merchant app. It starts the SDK with itself as the callback receiver, sets
 * credentials, amount and invoice, and opens the charge screen. Each callback prints its arguments
 * to standard output.
 */
package com.jalrorex.sdkadvanced.example;

import android.app.Activity;
import android.os.Bundle;

import com.jalrorex.sdkadvanced.CustomizeSDKAdvanced;
import com.jalrorex.sdkadvanced.SDKAdvancedCallbacks;

/**
 * The merchant app's part: it starts the SDK with its settings, opens the charge screen and prints
 * each outcome the SDK reports.
 */
public class MerchantActivity extends Activity implements SDKAdvancedCallbacks {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing this activity as the callbacks is what sends the outcomes to the four methods
		// below.
		CustomizeSDKAdvanced sdk = CustomizeSDKAdvanced.getInstance(this, this);
		sdk.setUsername("merchant");
		sdk.setPassword("secret");
		sdk.setAmount("12.34");
		sdk.setInvoice("INV-1001");
		sdk.showChargeScreen();
	}

	public void cancelledTransaction() {
		System.out.println("callback: cancelledTransaction");
	}

	public void declinedTransaction(String merchantID, String amount) {
		System.out.println("callback: declinedTransaction " + merchantID + " " + amount);
	}

	public void approvedTransaction(String name, String type, String last4Digits, String date, String tID) {
		System.out.println("callback: approvedTransaction " + name + " " + type + " " + last4Digits + " " + date + " " + tID);
	}

	public void mostRecentEmailTransaction(String requestResponse) {
		System.out.println("callback: mostRecentEmailTransaction " + requestResponse);
	}
}
