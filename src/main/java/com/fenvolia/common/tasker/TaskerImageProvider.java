/*
 * Saves bitmaps as PNG files in the app's external files directory and reads them back as Base64.
 * getImageId builds each file name from the image name, a check code and an optional suffix, so
 * addImage, getImagePath and imageAlreadyPersisted resolve the same path for the same arguments.
 * An existing file is kept unless forceWrite is set.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TaskerImageProvider {
	public static String addImage(Context context, String name, Drawable image, int checkCode, boolean forceWrite, String newImageSuffix) {
		// Only a BitmapDrawable is accepted; any other drawable makes this cast throw to the
		// caller.
		Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
		return addImage(context, name, checkCode, forceWrite, bitmap, newImageSuffix);
	}

	public static String addImage(Context context, String name, int checkCode, boolean forceWrite, Bitmap bitmap, String newImageSuffix) {
		if (bitmap == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			byte[] bitmapdata = bos.toByteArray();
			// Returns the absolute file path, or null when writing fails.
			return createExternalStoragePrivateFile(context, getImageId(name, checkCode, newImageSuffix), bitmapdata, forceWrite);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassCastException e){
			e.printStackTrace();
		}
		return null;
	}

	public static String getImagePath(Context context, String name, int checkCode, String newImageSuffix) {
		File file = new File(context.getExternalFilesDir(null), getImageId(name, checkCode, newImageSuffix));
		return file.getAbsolutePath();
	}

	public static String getImageBase64(Context context, String uri) {
		uri = uri.replace("file://", "");
		byte[] input = null;
		try {
			input = getExternalStoragePrivateFile(context, uri);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A read failure gives null rather than an exception.
		if (input != null) {
			return Base64.encodeToString(input, Base64.DEFAULT);
		}
		return null;
	}

	private static String createExternalStoragePrivateFile(Context context, String fileName, byte[] content, boolean forceWrite) throws IOException {
		// Create a path where we will place our private file on external
		// storage.
		File file = new File(context.getExternalFilesDir(null), fileName);

		// When the file exists and forceWrite is false, nothing is written and the existing path
		// is returned.
		if (!file.exists() || forceWrite) {
			OutputStream os = new FileOutputStream(file);
			try {
				os.write(content);
				os.flush();
			} finally {
				os.close();
			}
		} else {
			return file.getAbsolutePath();
		}
		return file.getAbsolutePath();
	}

	private static byte[] getExternalStoragePrivateFile(Context context, String path) throws IOException {
		// The string is used directly as the file path; context is not consulted here.
		File file = new File(path);
		InputStream inputStream = new FileInputStream(file);
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = inputStream.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			return baos.toByteArray();
		} finally {
			inputStream.close();
		}
	}

	public static boolean imageAlreadyPersisted(Context context, String image, int checkCode, String newImageSuffix) {
		File file = new File(context.getExternalFilesDir(null), getImageId(image, checkCode, newImageSuffix));
		return file.exists();
	}

	private static String getImageId(String image, int checkCode, String newImageSuffix) {
		// Example: name "icon", check code 5 and suffix "dark" give "icon__5_dark"; an empty
		// suffix gives "icon__5".
		return image + "__" + checkCode + (com.fenvolia.common.Util.isEmpty(newImageSuffix) ? "" : "_" + newImageSuffix);
	}
}
