/*
 * Wraps a SwiperController so that each decoded card swipe is sent as an app-local broadcast
 * carrying the holder name, masked number, expiry and an "@"-joined magnetic data string, and
 * reader plug or unplug events are sent as a "deviceStatus" broadcast. onCreate builds the
 * controller with a listener and turns on device-change detection. Most listener callbacks re-arm
 * the reader through restartSwiperAgain while the static stop flag is false. Every callback ends
 * in killSwiper, which does nothing until onUnbind or onDestroy sets that flag and then disables
 * detection, stops and deletes the controller. The static fields let connection state and the last
 * error outlive this instance.
 */
package com.jalrorex.sdkadvanced;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.bbpos.swiper.SwiperController;

/**
 * Service that listens to the headset card swiper and broadcasts swiped card
 * data and device plug state.
 * 
 */

public class HeadsetService extends Service {

	/**
	 * Assigned in onCreate; checked for null before each use in the other methods.
	 */
	private SwiperController swiperController = null;
	/**
	 * Set true in onDevicePlugged and false in onDeviceUnplugged; static, so the value outlives
	 * the service instance.
	 */
	static boolean isDeviceConnected = false;
	/**
	 * Holds the message from the last onError; reset to empty in onCreate, onStart and onDestroy.
	 */
	static String isError = "";
	/**
	 * Once onUnbind or onDestroy sets this, callbacks stop calling restartSwiperAgain and
	 * killSwiper tears the controller down; onCreate resets it to false after building the
	 * controller.
	 */
	static boolean toCheckWhetherServiceStopped = false;

	@Override
	public IBinder onBind(Intent intent) {
		APIBLogs.i("HeadsetService", "onBind");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		APIBLogs.i("HeadsetService", "onCreate");
		isError = "";

		swiperController = new SwiperController(this,
				new SwiperController.SwiperStateChangedListener() {

					@Override
					public void onDecodeCompleted(String encTrack, String ksn,
							String formatID, String maskedPAN, String cardHolderName,
							String expDate, String partialTrack) {

						// Format "1" trims the name and cuts it at the first '^', so "DOE/JOHN^X"
						// becomes "DOE/JOHN"; formats "3" and "7" use partialTrack instead, and
						// any other format keeps the name as given.
						if (formatID.equalsIgnoreCase("1")) {
							cardHolderName = cardHolderName.toString().trim();
							if (cardHolderName.indexOf('^') != -1) {
								cardHolderName = cardHolderName.substring(0,
										(cardHolderName.indexOf('^')));
							}
						} else if (formatID.equalsIgnoreCase("3")
								|| formatID.equalsIgnoreCase("7")) {
							cardHolderName = partialTrack;
						}

						String magData = "";

						// Example: formatID "1" gives "NAB2@1@BASE64@<ksn>@<encTrack>", while any
						// other format, such as "3", gives "NAB2@3@HEX@<ksn>@<encTrack>".
						if (formatID.equalsIgnoreCase("1")) {
							magData = "NAB2@" + formatID + "@" + "BASE64" + "@"
									+ ksn + "@" + encTrack;
						} else {
							magData = "NAB2@" + formatID + "@" + "HEX" + "@" + ksn
									+ "@" + encTrack;
						}
						Intent intent = new Intent("");
						intent.putExtra("card_holder_name", cardHolderName);
						intent.putExtra("card_number", maskedPAN);
						intent.putExtra("expiry_date", expDate);
						intent.putExtra("mag_data", magData);
						intent.putExtra("deviceStatus", "swpieSuccess");
						// Limits delivery to receivers inside this app's own package.
						intent.setPackage(getPackageName());
						sendBroadcast(intent);

						// Re-arms the reader so the next swipe is decoded, unless the service is
						// stopped.
						if (!toCheckWhetherServiceStopped) {
							restartSwiperAgain();
						}
						// Does nothing while the stop flag is false, so after a normal swipe the
						// reader stays armed.
						killSwiper();
					}

					@Override
					public void onError(String message) {
						APIBLogs.i("HeadsetService", "onError");

						isError = message;

						// Compared case-insensitively with this exact text; this one error shows a
						// toast and does not re-arm the reader.
						if (message.equalsIgnoreCase("SD card is not available.")) {
							Toast.makeText(HeadsetService.this,
									"SD card is not available.",
									Toast.LENGTH_LONG).show();
						} else {
							if (!toCheckWhetherServiceStopped) {
								restartSwiperAgain();
							}
						}

						killSwiper();
					}

					@Override
					public void onWaitingForDevice() {
						APIBLogs.i("HeadsetService", "onWaitingForDevice");

						// This callback, like the next three, only logs and calls killSwiper, so
						// it changes nothing until the service is stopping.
						killSwiper();

					}

					@Override
					public void onWaitingForCardSwipe() {
						APIBLogs.i("HeadsetService", "onWaitingForCardSwipe");

						killSwiper();

					}

					@Override
					public void onNoDeviceDetected() {
						APIBLogs.i("HeadsetService", "onNoDeviceDetected");

						killSwiper();

					}

					@Override
					public void onDecodingStart() {
						APIBLogs.i("HeadsetService", "onDecodingStart");

						killSwiper();

					}

					@Override
					public void onInterrupted() {
						APIBLogs.i("HeadsetService", "onInterrupted");

						if (!toCheckWhetherServiceStopped) {
							restartSwiperAgain();
						}
						killSwiper();

					}

					@Override
					public void onTimeout() {
						APIBLogs.i("HeadsetService", "onTimeout");

						if (!toCheckWhetherServiceStopped) {
							restartSwiperAgain();
						}

						killSwiper();

					}

					@Override
					public void onDecodeError(SwiperController.DecodeResult decodeResult) {
						APIBLogs.i("HeadsetService", "onDecodeError");

						if (decodeResult != SwiperController.DecodeResult.DECODE_SWIPE_FAIL
								&& decodeResult != SwiperController.DecodeResult.DECODE_CRC_ERROR) {
							SwiperController.DecodeResult result = SwiperController.DecodeResult.DECODE_COMM_ERROR;
						}

						if (!toCheckWhetherServiceStopped) {
							restartSwiperAgain();
						}
						killSwiper();

					}

					@Override
					public void onDevicePlugged() {
						Intent intent = new Intent("");
						intent.putExtra("deviceStatus", "plugged");
						intent.setPackage(getPackageName());
						sendBroadcast(intent);
						Toast.makeText(HeadsetService.this,
								"The device is connected.", 2000).show();
						APIBLogs.i("HeadsetService", "onDevicePlugged");
						isDeviceConnected = true;

						if (!toCheckWhetherServiceStopped) {
							restartSwiperAgain();
						}
						killSwiper();
					}

					@Override
					public void onDeviceUnplugged() {

						// Runs first, so a stopping service deletes the controller before the
						// unplug broadcast is sent.
						killSwiper();

						Intent intent = new Intent("");
						intent.putExtra("deviceStatus", "unplugged");
						intent.setPackage(getPackageName());
						sendBroadcast(intent);
						Toast.makeText(HeadsetService.this,
								"The device is disconnected.", 2000).show();
						APIBLogs.i("HeadsetService", "onDeviceUnplugged");

						// Stops a reader that is still active, so it is not left listening without
						// a device; unplugging never re-arms.
						if (swiperController != null) {
							if (swiperController.getSwiperState() != SwiperController.SwiperControllerState.STATE_IDLE) {
								swiperController.stopSwiper();
							}
						}
						isDeviceConnected = false;

					}

				});
		// Turns on the plug and unplug callbacks; onUnbind and killSwiper turn them off again.
		swiperController.setDetectDeviceChange(true);
		toCheckWhetherServiceStopped = false;

	}

	/**
	 * Restarts to decode card data continuously.
	 * 
	 */

	private void restartSwiperAgain() {
		// If the reader is idle it is started; otherwise it is stopped and started again only if
		// stopSwiper has already left it idle, so a reader that is still busy is not started on
		// this call.
		if (swiperController != null) {
			if (swiperController.getSwiperState() == SwiperController.SwiperControllerState.STATE_IDLE) {
				APIBLogs.i("HeadsetService", "startSwiper");
				swiperController.startSwiper();
			} else {
				APIBLogs.i("HeadsetService", "stopSwiper");
				swiperController.stopSwiper();
				if (swiperController.getSwiperState() == SwiperController.SwiperControllerState.STATE_IDLE) {
					APIBLogs.i("HeadsetService", "startSwiper");
					swiperController.startSwiper();
				}
			}
		}
	}

	/**
	 * Kills the decoding of card data once the service has been stopped.
	 * 
	 */

	private void killSwiper() {
		// A no-op while the service runs; after the flag is set it disables detection, stops a
		// non-idle reader, then deletes the controller.
		if (toCheckWhetherServiceStopped) {
			if (swiperController != null) {
				swiperController.setDetectDeviceChange(false);
				if (swiperController.getSwiperState() != SwiperController.SwiperControllerState.STATE_IDLE) {
					swiperController.stopSwiper();
				}
				swiperController.deleteSwiper();
			}
		}

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		APIBLogs.i("HeadsetService", "onStart");
		// Clears any error left by an earlier session when the service is started again.
		isError = "";
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Disables detection and sets the stop flag without deleting the controller; deletion
		// happens in the next callback's killSwiper or in onDestroy.
		if (swiperController != null) {
			swiperController.setDetectDeviceChange(false);
		}
		toCheckWhetherServiceStopped = true;

		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		APIBLogs.i("HeadsetService", "onDestroy");
		// Set before teardown so that any later callback skips restartSwiperAgain.
		toCheckWhetherServiceStopped = true;

		if (swiperController != null) {
			if (swiperController.getSwiperState() != SwiperController.SwiperControllerState.STATE_IDLE) {
				swiperController.stopSwiper();
			}
			swiperController.deleteSwiper();
		}
		isError = "";

	}

}
