/*
 * Reads an image file fully into memory and decodes a downsampled bitmap whose sides fit within
 * 300 pixels. getThumbnail loads the bytes and hands them to getBitmapByBytes, which first reads
 * only the dimensions and then decodes at a power-of-two sample size.
 */
package com.bridevel.photo.selector.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BrideVelThumbnailHelper {

	// 获取缩略图  
	public static Bitmap getThumbnail(Context context, String path) {
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {// 加载
			File file = new File(path);
			fis = new FileInputStream(file);
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);

			bitmap = getBitmapByBytes(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}

	public static Bitmap getBitmapByBytes(byte[] b) {
		int IMAGE_MAX_WIDTH = 300;
		int IMAGE_MAX_HEIGHT = 300;

		int be = 1;
		BitmapFactory.Options op = new BitmapFactory.Options();
		// First pass fills only op.outWidth and op.outHeight; no pixel memory is allocated.
		op.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length, op);
		int wo = op.outWidth, ho = op.outHeight;
		// be doubles until both sides fit; e.g. 1200x900 stops at be = 4, giving 300x225.
		while (wo / be > IMAGE_MAX_WIDTH || ho / be > IMAGE_MAX_HEIGHT) {
			be *= 2;
		}
		op.inJustDecodeBounds = false;
		op.inSampleSize = be;
		bitmap = BitmapFactory.decodeByteArray(b, 0, b.length, op);
		return bitmap;
	}
}
