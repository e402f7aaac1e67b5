package com.bbpos.swiper;

import android.content.Context;

/**
 * Stand-in for the headset card reader's SDK, which no registry serves. It reads no audio: it only
 * follows start and stop, and keeps the listener it was given, so that a test can play a real
 * reader's events (plugged, unplugged, a decoded swipe) through it.
 */
public class SwiperController {

	public enum SwiperControllerState {
		STATE_IDLE, STATE_WAITING_FOR_SWIPE
	}

	public enum DecodeResult {
		DECODE_SWIPE_FAIL, DECODE_CRC_ERROR, DECODE_COMM_ERROR
	}

	public interface SwiperStateChangedListener {
		void onDecodeCompleted(String encTrack, String ksn, String formatID, String maskedPAN,
				String cardHolderName, String expDate, String partialTrack);

		void onError(String message);

		void onWaitingForDevice();

		void onWaitingForCardSwipe();

		void onNoDeviceDetected();

		void onDecodingStart();

		void onInterrupted();

		void onTimeout();

		void onDecodeError(DecodeResult decodeResult);

		void onDevicePlugged();

		void onDeviceUnplugged();
	}

	/** The listener the reader's events go to. */
	public final SwiperStateChangedListener listener;

	private SwiperControllerState state = SwiperControllerState.STATE_IDLE;

	public SwiperController(Context context, SwiperStateChangedListener listener) {
		this.listener = listener;
	}

	public void setDetectDeviceChange(boolean detect) {
		// Plug events come only from whoever plays them through the listener.
	}

	public SwiperControllerState getSwiperState() {
		return state;
	}

	public void startSwiper() {
		state = SwiperControllerState.STATE_WAITING_FOR_SWIPE;
	}

	public void stopSwiper() {
		state = SwiperControllerState.STATE_IDLE;
	}

	public void deleteSwiper() {
		state = SwiperControllerState.STATE_IDLE;
	}
}
