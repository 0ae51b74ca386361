/*
 * Reads a single entry from a zip archive or from the app's assets as a stream, a decoded bitmap
 * or a string. Each method returns null instead of throwing when the entry is missing or cannot be
 * read, and the bitmap and string readers close the stream they opened.
 */
package com.admixer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {
	/**
	 * Returns null if the entry does not exist or opening it fails; the caller owns any stream
	 * returned and must close it.
	 */
	public static InputStream extractInputStream(ZipFile zipFile, String path) {
		InputStream is = null;
		ZipEntry entry = zipFile.getEntry(path);
		if (entry != null) {
			try {
				is = zipFile.getInputStream(entry);
			} catch (Throwable e) {
				
			}
		}
		return is;
	}
	
	public static Bitmap extractBitmap(ZipFile zipFile, String path) {
		InputStream is = extractInputStream(zipFile, path);
		if (is == null) {
			return null;
		} else {
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Copies the entry in 1024-byte chunks and decodes the bytes with the platform's default
	 * charset; a read error returns null.
	 */
	public static String extractScriptFile(ZipFile zipFile, String path) {
		InputStream is = extractInputStream(zipFile, path);
		if (is == null) {
			return null;
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int len;
			try {
				while((len = is.read(b)) > 0) {
					baos.write(b, 0, len);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			return baos.toString();
		}
	}

	public static String extractScriptFile(Context context, String path){
		AssetManager assetManager = context.getResources().getAssets();

		String jsData = null;
		try {
			// A missing asset makes open throw, and the outer catch turns that into a null result,
			// as it does a failure to close.
			InputStream is = assetManager.open(path);
			if (is == null) {
				return null;
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				int len;
				try {
					while((len = is.read(b)) > 0) {
						baos.write(b, 0, len);
					}
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				} finally {
					is.close();
				}
				jsData = baos.toString();
			}
		} catch (IOException e) {

		}
		return jsData;
	}
}
