package com.jalrorex.sdkadvanced;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * The image cache of AssetsGetImage, keyed by the asset's file name.
 */
class AssetsStoringImages {

	static HashMap<String, Drawable> myDrawables = new HashMap<String, Drawable>();
}
