package com.jalrorex.sdkadvanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gatewaystub.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the SDK as a merchant app does, records the callbacks it makes, and walks the screens it
 * opens. The SDK's singletons outlive a test, so each test starts them anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

	protected final List<String> callbacks = new ArrayList<String>();
	protected Activity merchant;
	protected CustomizeSDKAdvanced sdk;
	protected GatewayServer gateway;

	protected final SDKAdvancedCallbacks recorder = new SDKAdvancedCallbacks() {
		public void cancelledTransaction() {
			callbacks.add("cancelled");
		}

		public void declinedTransaction(String merchantID, String amount) {
			callbacks.add("declined " + merchantID + " " + amount);
		}

		public void approvedTransaction(String name, String type, String last4Digits, String date, String tID) {
			callbacks.add("approved " + name + " " + type + " " + last4Digits + " " + date + " " + tID);
		}

		public void mostRecentEmailTransaction(String requestResponse) {
			callbacks.add("recent " + requestResponse);
		}
	};

	@Before
	public void startSdk() throws Exception {
		for (String[] field : new String[][] { { "SharedViewsUtils", "instance" },
				{ "APIBSharedPreferences", "instance" }, { "APIBToast", "toast" } }) {
			Field f = Class.forName("com.jalrorex.sdkadvanced." + field[0]).getDeclaredField(field[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		AssetsStoringImages.myDrawables.clear();
		APIBLogs.setEnableLogs(false);
		HeadsetService.isDeviceConnected = false;
		merchant = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = CustomizeSDKAdvanced.getInstance(merchant, recorder);
	}

	@After
	public void releaseSdk() {
		sdk.releaseInstance();
		if (gateway != null) {
			gateway.stop();
		}
	}

	/** Points the SDK at a gateway and receipts service of its own on this machine. */
	protected void startGateway() throws IOException {
		gateway = new GatewayServer(0, "merchant", "secret");
		System.setProperty("sdkadvanced.gateway", "http://127.0.0.1:" + gateway.getPort());
		System.setProperty("sdkadvanced.receipts", "http://127.0.0.1:" + gateway.getPort());
		sdk.setUsername("merchant");
		sdk.setPassword("secret");
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Builds the screen that from started last, as the platform would. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	protected void returnResult(Activity parent, Activity child) {
		assertEquals(true, child.isFinishing());
		Intent started = shadowOf(parent).getNextStartedActivity();
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Draws one stroke on the signature pad with a finger. */
	protected static void sign(ActivitySignatureScreen signature) {
		SignatureView pad = field(signature, "mSignatureView");
		long now = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200, 80, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 60, 0));
	}

	protected static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected static String latestDialogMessage() {
		return shadowOf(latestDialog()).getMessage().toString();
	}

	/** Presses a button of the dialog shown last and lets its click run. */
	protected static void press(int whichButton) {
		latestDialog().getButton(whichButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run, with the background work of the SDK, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out");
	}
}
