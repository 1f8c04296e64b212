/*
 * Bitmap helpers: center-crop thumbnails, memory-saving decodes that choose a power-of-two sample
 * size from the image bounds before decoding pixels, and compressing a bitmap into a file.
 */
package com.prinozo.bs.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {

	/**
	 * 按宽高居中裁剪缩放
	 */
	public static Bitmap getThumbnail(Bitmap bitmap, int width, int height) {
		return ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}

	/**
	 * 按目标宽高缩小采样读取本地图片
	 * 
	 * @return 不是本地文件或无法解码时返回null
	 */
	public static Bitmap resizeBitmapByFileName(String path, int width, int height) {
		if (!new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only outWidth and outHeight without allocating pixels; the second
		// decodes at the chosen sample size.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = getSampleSize(opts, width, height);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static Bitmap resizeBitmapByByteArray(byte[] data, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		opts.inSampleSize = getSampleSize(opts, width, height);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	private static int getSampleSize(BitmapFactory.Options opts, int width, int height) {
		int sampleSize = 1;
		// Doubles while half the current size still covers the target: 4000x3000 for 800x600 goes
		// 1, 2, 4 and stops, decoding about 1000x750.
		while (opts.outWidth / (sampleSize * 2) >= width && opts.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/**
	 * 压缩图片保存到文件
	 * 
	 * @return 是否保存成功
	 */
	public static boolean copyToFile(Bitmap bitmap, File file, int quality, Bitmap.CompressFormat format) {
		if (bitmap == null || file == null) {
			return false;
		}
		OutputStream os = null;
		try {
			// Creates or truncates the file; a FileNotFoundException is an IOException and yields
			// false.
			os = new FileOutputStream(file);
			return bitmap.compress(format, quality, os);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closing happens on every path, including a false result from compress.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
