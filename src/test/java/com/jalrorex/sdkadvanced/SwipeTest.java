/*
 * Drives the headset reader flow by calling the stub controller's listener directly, as a
 * plugged-in reader would. It checks that the charge screen's swipe overlay follows plug events
 * and that the reader state follows the service. It also runs one swipe through the preauth screen
 * and the local gateway to the approved callback.
 */
package com.jalrorex.sdkadvanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bbpos.swiper.SwiperController;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The headset reader, played through the stand-in that HeadsetService drives. */
public class SwipeTest extends SdkTestCase {

	private ServiceController<HeadsetService> service;
	private SwiperController reader;

	@Before
	public void startReaderService() {
		// getInstance started the service; the host creates it as the platform would.
		Intent started = shadowOf(merchant.getApplication()).getNextStartedService();
		// The ServiceController is kept so the test can destroy the service later. startCommand is
		// given flags 0 and start id 1.
		service = Robolectric.buildService(HeadsetService.class, started).create().startCommand(0, 1);
		// The controller is taken from inside the service, so events played through its listener
		// reach the service's own handling.
		reader = field(service.get(), "swiperController");
	}

	@Test
	public void pluggingTheReaderShowsTheSwipeOverlayAndStoppingReleasesIt() {
		sdk.setAmount("5");
		sdk.showChargeScreen();
		ActivityCharge charge = next(merchant, ActivityCharge.class);
		View overlay = field(charge, "mMiddleImage");
		// Before any plug event, the overlay is not attached to the screen.
		assertNull(overlay.getParent());

		reader.listener.onDevicePlugged();
		// Idling the main looper lets any work queued by the event run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(overlay.getParent());
		assertEquals(SwiperController.SwiperControllerState.STATE_WAITING_FOR_SWIPE, reader.getSwiperState());

		reader.listener.onDeviceUnplugged();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(overlay.getParent());

		// stopHeadSetService must stop the service with the SDK's static intent, as the next
		// assertion compares.
		sdk.stopHeadSetService();
		assertEquals(CustomizeSDKAdvanced.headsetServiceIntent, shadowOf(merchant.getApplication()).getNextStoppedService());
		// A plug event after the stop is still played. Destroying the service must then leave the
		// reader idle.
		reader.listener.onDevicePlugged();
		service.destroy();
		assertEquals(SwiperController.SwiperControllerState.STATE_IDLE, reader.getSwiperState());
	}

	@Test
	public void swipedCardIsChargedOnThePreauthScreen() throws Exception {
		// Points the SDK at the local gateway, which approves the preauth and numbers its first
		// PNRef 1001.
		startGateway();
		sdk.setAmount("20.00");
		sdk.setInvoice("INV-9");
		sdk.showNewPreauthScreen();
		ActivityCharge charge = next(merchant, ActivityCharge.class);

		// The track holds card 4111111111111111 and expiry 3912, which is YYMM and is shown below
		// as 12/39.
		String track = "%B4111111111111111^DOE/JOHN^3912101000000000?";
		// The reader reports the track Base64-encoded from ISO-8859-1 bytes, along with the KSN
		// "FFFF0001", format "1", a masked PAN and a padded holder name.
		reader.listener.onDecodeCompleted(Base64.encodeToString(track.getBytes("ISO-8859-1"), Base64.NO_WRAP), "FFFF0001",
				"1", "411111XXXXXX1111", " DOE/JOHN^ ", "3912", "");
		shadowOf(Looper.getMainLooper()).idle();

		View toast = ShadowToast.getLatestToast().getView();
		// The masked PAN is shown with only its last four digits. The padded " DOE/JOHN^ " is
		// shown as "JOHN DOE", while the intent carries it trimmed as "DOE/JOHN".
		assertEquals("Card Number : XXXXXXXXXXXX1111\n\nHolder Name: JOHN DOE\nExpDate: 12/39",
				((TextView) toast.findViewById(APIBR.id.toast_message_tv)).getText().toString());
		assertEquals(Gravity.CENTER_VERTICAL, ((TextView) toast.findViewById(APIBR.id.toast_title_bar_tv)).getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
		Intent processingIntent = shadowOf(charge).peekNextStartedActivity();
		assertEquals("411111XXXXXX1111", processingIntent.getStringExtra("card_number"));
		assertEquals("3912", processingIntent.getStringExtra("expiry_date"));
		assertEquals("DOE/JOHN", processingIntent.getStringExtra("card_holder_name"));
		assertEquals("Auth", processingIntent.getStringExtra("transaction_type"));
		// mag_data is format, encoding, KSN and track joined by @ after the NAB2 prefix. This is
		// the five-part layout the gateway splits on @.
		assertEquals("NAB2@1@BASE64@FFFF0001@" + Base64.encodeToString(track.getBytes("ISO-8859-1"), Base64.NO_WRAP),
				processingIntent.getStringExtra("mag_data"));

		ActivityProcessing processing = next(charge, ActivityProcessing.class);
		// The processing screen finishes on a background call, so this polls the looper for up to
		// 20 seconds until it tags its image.
		waitFor(() -> ((View) field(processing, "mMiddleImage")).getTag() != null);
		assertEquals("approved", ((View) field(processing, "mMiddleImage")).getTag());
		((View) field(processing, "mOkBigIv")).performClick();
		// The OK press must have finished the processing screen; its result is then handed back to
		// the charge screen.
		returnResult(charge, processing);
		assertEquals("JOHN DOE", CustomizeSDKAdvanced.getInstance(merchant).getCustomerName());
		assertEquals("Auth", DatabaseTransactions.getInstance().getDatabaseDataForRecent(merchant, 4).get(0).get("for_most_recent"));
		// 1001 is the PNRef the gateway gave, because its counter starts at 1000 and is increased
		// before use.
		assertEquals("[approved Approved 1001 Auth INV-9 Visa]", callbacks.toString());
	}
}
