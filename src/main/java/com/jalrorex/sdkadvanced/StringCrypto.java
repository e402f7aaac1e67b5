package com.jalrorex.sdkadvanced;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts what the SDK stores (card numbers, credentials, PNRefs, e-mails, the signature and the
 * preferences) with AES-GCM. The nonce is an HMAC of the plain bytes, so equal text always gives
 * equal stored text: ActivitySearch finds rows by encrypting what was typed. null gives null, and
 * anything that is not this class's output fails the GCM tag and gives null.
 */
final class StringCrypto {

	private static final int NONCE_LENGTH = 12;

	private StringCrypto() {
	}

	static String getEncryptedString(String text) {
		if (text == null) {
			return null;
		}
		try {
			return Base64.encodeToString(encryptBytes(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			APIBLogs.e("StringCrypto", e.toString());
			return null;
		}
	}

	static String getUncryptedString(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new String(decryptBytes(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			// Plain text, such as a preference's default value, is not our output.
			return null;
		}
	}

	static byte[] encryptByteArray(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			return encryptBytes(bytes);
		} catch (Exception e) {
			APIBLogs.e("StringCrypto", e.toString());
			return null;
		}
	}

	static byte[] decryptByteArray(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			return decryptBytes(bytes);
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] encryptBytes(byte[] plain) throws Exception {
		byte[] key = getKey();
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		byte[] nonce = Arrays.copyOf(mac.doFinal(plain), NONCE_LENGTH);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new GCMParameterSpec(128, nonce));
		byte[] sealed = cipher.doFinal(plain);
		byte[] result = Arrays.copyOf(nonce, NONCE_LENGTH + sealed.length);
		System.arraycopy(sealed, 0, result, NONCE_LENGTH, sealed.length);
		return result;
	}

	private static byte[] decryptBytes(byte[] stored) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(getKey(), 0, 16, "AES"),
				new GCMParameterSpec(128, stored, 0, NONCE_LENGTH));
		return cipher.doFinal(stored, NONCE_LENGTH, stored.length - NONCE_LENGTH);
	}

	private static byte[] getKey() throws Exception {
		return MessageDigest.getInstance("SHA-256").digest("com.jalrorex.sdkadvanced.StringCrypto".getBytes("UTF-8"));
	}
}
