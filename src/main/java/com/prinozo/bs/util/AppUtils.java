/*
 * Static helpers for price and date text, the server config cached as JSON in preferences, map
 * distance, the app's version name, and checking a downloaded update package against its expected
 * MD5.
 */
package com.prinozo.bs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;

import com.alibaba.fastjson.JSON;
import com.prinozo.bs.bean.ConfigInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

	private static final String CONFIG_SPF = "app_config_info";
	private static final String CONFIG_KEY = "config_info";

	/**
	 * 价格保留两位小数，如 12.50
	 */
	public static String formatPriceText(double price) {
		// Locale.US fixes the decimal point regardless of device language; 3.456 becomes "3.46".
		return String.format(Locale.US, "%.2f", price);
	}

	public static String FormatDate(Date date, String pattern) {
		// SimpleDateFormat instances keep mutable state, so one is created per call rather than
		// shared.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * @return 格式不符时返回null
	 */
	public static Date FormatString(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return 服务器下发的配置，没有时返回默认配置
	 */
	public static ConfigInfo getConfigInfo(Context context) {
		String json = context.getSharedPreferences(CONFIG_SPF, Context.MODE_PRIVATE).getString(CONFIG_KEY, null);
		ConfigInfo configInfo = JSON.parseObject(json, ConfigInfo.class);
		return configInfo == null ? new ConfigInfo() : configInfo;
	}

	public static void setConfigInfo(Context context, ConfigInfo configInfo) {
		SharedPreferences.Editor editor = context.getSharedPreferences(CONFIG_SPF, Context.MODE_PRIVATE).edit();
		editor.putString(CONFIG_KEY, configInfo.toJSON());
		// commit writes synchronously, so the config is on disk before this returns.
		editor.commit();
	}

	/**
	 * @return 两点间的距离(米)
	 */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		float[] results = new float[1];
		// A one-element array receives only the distance; longer arrays would also receive
		// bearings.
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		return results[0];
	}

	/**
	 * @return versionName
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 校验下载的安装包: MD5与检查更新时保存的签名(updateSignature)不一致时删除它
	 * @return 校验通过时返回path, 否则(包括path为null)返回null
	 */
	public static String checkUpdateFile(String path, String signature) {
		if (path == null) {
			return null;
		}
		File file = new File(path);
		// try-with-resources closes the stream whether hashing succeeds or throws.
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[4096];
			// read returns -1 at end of file; each chunk of up to 4096 bytes is fed to the digest.
			for (int len; (len = in.read(buffer)) > -1;) {
				digest.update(buffer, 0, len);
			}
			// %032x left-pads with zeros, so a digest with leading zero bytes still yields 32 hex
			// digits; the compare ignores case.
			if (String.format("%032x", new BigInteger(1, digest.digest())).equalsIgnoreCase(signature)) {
				return path;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on a mismatch or any failure, including a missing file, so a bad package is
		// removed.
		file.delete();
		return null;
	}

}
