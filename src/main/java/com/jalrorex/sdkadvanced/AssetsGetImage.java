/*
 * Loads images from the app's assets as Drawables and keeps them in the shared map
 * AssetsStoringImages.myDrawables, keyed by file name. Three sticker names are always reread from
 * assets and overwrite their cache entry. Any other name is served from the cache when present and
 * loaded and stored otherwise. An IOException, such as a missing asset, is printed and yields
 * null, and nothing is cached for it.
 */
package com.jalrorex.sdkadvanced;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

//------------------------------------------------------------------
//
//	This class is used for getting assets from Assets folder
//
//------------------------------------------------------------------
class AssetsGetImage {
	
	// ------------------------------------------------------------------------------
	// Method for getting image if it exists
	// ------------------------------------------------------------------------------
		Drawable getDrawableImage(Context context, String file_name) {

			Drawable drawable = null;

			try {
				// The sticker names match ignoring case, but cache keys keep the name's exact
				// case, so "A.png" and "a.png" are separate entries.
				if (file_name.equalsIgnoreCase("sticker_manual_entry.png")||
						file_name.equalsIgnoreCase("sticker_manual_entry_small.png")||
						file_name.equalsIgnoreCase("sticker_smalll.png")) {
					InputStream is = context.getAssets().open(file_name);
					drawable = Drawable.createFromStream(is, "image");
					is.close();
					AssetsStoringImages.myDrawables.put(file_name, drawable);
				} else {
					if (AssetsStoringImages.myDrawables.containsKey(
							new String(file_name)))
						drawable = AssetsStoringImages.myDrawables.get(file_name);
					else {
						InputStream is = context.getAssets().open(file_name);
						drawable = Drawable.createFromStream(is, "image");
						is.close();
						AssetsStoringImages.myDrawables.put(file_name, drawable);
					}
				}
				return drawable;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

		}
		
}
