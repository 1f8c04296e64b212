/*
 * Builds the app's storage paths. A context registered at start-up decides the cache location. The
 * update, camera and download paths always sit under a fixed folder on external storage.
 */
package com.prinozo.bs.config;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用的存储目录
 */
public class AppConfiger {

	private static final String APP_DIR = "BestSearch";

	/**
	 * Held statically, so the registered context stays referenced for the life of the process.
	 */
	private static Context context;

	public static void registContext(Context cxt) {
		context = cxt;
	}

	/**
	 * @return 外部存储上本应用的子目录，以分隔符结尾
	 */
	private static String getExternalDir(String name) {
		return new File(Environment.getExternalStorageDirectory(), APP_DIR + File.separator + name).getPath()
				+ File.separator;
	}

	/**
	 * 缓存目录：有外部存储时用外部缓存目录，否则用内部缓存目录<br>
	 * 在registContext之前调用（如静态初始化）时用外部存储上的目录
	 */
	public static String getDiskCacheDir(String uniqueName) {
		File cacheDir = null;
		if (context != null) {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				cacheDir = context.getExternalCacheDir();
			}
			if (cacheDir == null) {
				cacheDir = context.getCacheDir();
			}
		}
		// For example, "images" with a mounted card gives the external cache dir followed by
		// "/images". Unlike getExternalDir, no trailing separator is added.
		return cacheDir == null ? getExternalDir("cache") + uniqueName : new File(cacheDir, uniqueName).getPath();
	}

	/** 下载的安装包存放目录 */
	public static String getAppUpdateDir() {
		return getExternalDir("update");
	}

	/** 上传前压缩图片的临时目录 */
	public static String getTempFileDir() {
		// Adds the trailing separator that getDiskCacheDir leaves off.
		return getDiskCacheDir("temp") + File.separator;
	}

	/** 相机拍照存放目录（相机应用要能写入） */
	public static String getCameraStoreFileDir() {
		return getExternalDir("camera");
	}

	/**
	 * @return 保存下载图片的完整路径
	 */
	public static String getDiskDownloadDir(String fileName) {
		return getExternalDir("download") + fileName;
	}

}
