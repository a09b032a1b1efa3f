package com.zendetix.listfate.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The image picker's shared state: drr holds the picked image paths, bmp the bitmaps decoded
 * from them so far, and max the index in drr of the next path to decode.
 */
public class Bimp {

	public static List<String> drr = new ArrayList<String>();
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static int max = 0;

	/**
	 * Decodes the image at path, scaled down by a power of two until neither side exceeds 1000
	 * pixels. Null when the file cannot be decoded.
	 */
	public static Bitmap revitionImageSize(Context context, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int i = 0;
		while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000) {
			i++;
		}
		options.inSampleSize = 1 << i;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
