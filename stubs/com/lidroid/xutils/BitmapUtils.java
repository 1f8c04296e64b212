// Stand-in for xUtils 2.x BitmapUtils (com.lidroid.xutils): a small working image loader. display() reads a local
// file path, or fetches an http(s) URL, on a worker thread, decodes it subsampled by powers of two until it fits
// the config's max size, with the config's Bitmap.Config, and sets it on the ImageView on the main thread, unless
// the view has been given another uri meanwhile. A failed load leaves the view as it is. Decoded bitmaps are kept
// in a memory cache keyed by uri (on by default, as in xUtils) up to 1/8 of the heap; there is no disk cache.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private static final ExecutorService LOADERS = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String uri, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};
	private final BitmapSize screenSize;
	private volatile boolean memoryCacheEnabled = true;

	public BitmapUtils(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenSize = new BitmapSize(metrics.widthPixels, metrics.heightPixels);
	}

	public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
		return this;
	}

	public void clearMemoryCache() {
		memoryCache.evictAll();
	}

	public void display(ImageView view, String uri) {
		display(view, uri, new BitmapDisplayConfig());
	}

	public void display(final ImageView view, final String uri, BitmapDisplayConfig config) {
		wanted.put(view, uri);
		if (TextUtils.isEmpty(uri)) {
			return;
		}
		Bitmap cached = memoryCacheEnabled ? memoryCache.get(uri) : null;
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		final BitmapSize max = config.getBitmapMaxSize() != null ? config.getBitmapMaxSize() : screenSize;
		final Bitmap.Config bitmapConfig = config.getBitmapConfig();
		LOADERS.execute(() -> {
			final Bitmap bitmap = decode(uri, max, bitmapConfig);
			if (bitmap == null) {
				return;
			}
			if (memoryCacheEnabled) {
				memoryCache.put(uri, bitmap);
			}
			handler.post(() -> {
				if (uri.equals(wanted.get(view))) {
					view.setImageBitmap(bitmap);
				}
			});
		});
	}

	private static Bitmap decode(String uri, BitmapSize max, Bitmap.Config config) {
		byte[] data;
		try {
			data = read(uri.startsWith("http://") || uri.startsWith("https://") ? new URL(uri).openStream() : new FileInputStream(uri));
		} catch (IOException e) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		while (options.outWidth / sample > max.getWidth() || options.outHeight / sample > max.getHeight()) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inPreferredConfig = config;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
