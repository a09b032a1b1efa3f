package com.zendetix.listfate.photo;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The image picker's copies of picked images, kept in the app's folder on external storage
 * (<external storage>/listfate/photo/).
 */
public class FileUtils {

	private static File dir() {
		return new File(Environment.getExternalStorageDirectory(), "listfate/photo");
	}

	/** Saves bm as a JPEG named name + ".jpg" in the folder. */
	public static void saveBitmap(Bitmap bm, String name) {
		File dir = dir();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name + ".jpg"));
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Deletes the files saved by saveBitmap, and their folder. */
	public static void deleteDir() {
		File dir = dir();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		dir.delete();
	}
}
