/*
 * Stores string values in one private preferences file, encrypting each value on write and
 * decrypting it on read.
 */
package com.jalrorex.sdkadvanced;

import android.content.Context;

/**
 * This class is used to store/get data to/from shared preferences
 *
 */
class APIBSharedPreferences {

	private Context 				mContext						= null;
	
	private String 					mPreferenceName					= "SDKAdvancedSP";
	private int 					mPreferenceMode					= Context.MODE_PRIVATE;
	
	private static APIBSharedPreferences			instance	= null;
	
	private APIBSharedPreferences(Context context) {
		mContext = context;
	}
	
	/**
	 * This is a lazy singleton, so only the first caller's context is kept and later contexts are
	 * ignored.
	 */
	static APIBSharedPreferences getInstance(Context context) {
		if(instance == null) {
			instance = new APIBSharedPreferences(context);
			return instance;
		} else {
			return instance;
		}
	}
	
	void savePreference(String key, String value) {
		// commit() writes synchronously before returning.
		mContext.getSharedPreferences(mPreferenceName, mPreferenceMode).edit().putString(key, StringCrypto.getEncryptedString(value)).commit();
	}
	
	String getPreference(String key, String defaultValue) {
		// The caller's default also passes through decryption, and a null result comes back as "".
		String toReturn = StringCrypto.getUncryptedString(mContext.getSharedPreferences(mPreferenceName, mPreferenceMode).getString(key, defaultValue));
		if(toReturn == null) {
			toReturn = "";
		}
		return toReturn;
	}
}
