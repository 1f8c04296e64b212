/*
 * Loads bitmaps for views by trying a memory cache, then a disk cache, then HTTP, and finally
 * BitmapUtils.resizeBitmapByFileName on the uri itself. Every outcome goes to one shared
 * LoadCallback. create checks Params and builds a byte-array disk cache and a bitmap memory cache,
 * both keyed by the MD5 of the uri. load keeps one LoadEntity per view, which holds only a weak
 * link to its latest InnerTask. A new uri for the same view cancels the older task, and a task no
 * longer attached drops its result. stop and start pause and resume background tasks through
 * lockObject.
 */
package com.prinozo.bs.lang;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.prinozo.bs.cache.DiskCache;
import com.prinozo.bs.cache.MemoryCache;
import com.prinozo.bs.config.AppConfiger;
import com.prinozo.bs.http.HttpExecuter;
import com.prinozo.bs.http.HttpExecuterInterface;
import com.prinozo.bs.util.BitmapUtils;
import com.prinozo.bs.util.FileUtils;
import com.prinozo.bs.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * ImageLoader，方便加载图片时，相关参数设置<br>
 * 
 */
public class ImageLoader {
	/**
	 * 创建 ImageLoader <br>
	 * 
	 * @param context
	 * @param params
	 * @return ImageLoader
	 * @throws Exception
	 */
	public static ImageLoader create(Context context, Params params)
			throws Exception {
		// Stays null and is returned as null when context or params is null.
		ImageLoader loader = null;
		if (context != null && params != null) {
			// 创建文件
			File cacheFile = FileUtils.createFile(params.DISKCACHE_PATH, false);
			// 文件不存在
			if (cacheFile == null) {
				throw new FileNotFoundException(params.DISKCACHE_PATH);
			}
			// 文件所在空间不足以满足设置的最大空间
			else if (FileUtils.getFileMaxAvaliableSapce(cacheFile) <= params.MAX_DISKCACHE_SIZE) {
				throw new IllegalArgumentException(
						"no more space to be used");
			}

			// delete
			cacheFile.delete();
			if (params.MAX_MEMRCACHE_SIZE < 0)
				throw new IllegalArgumentException(
						"params.MAX_MEMRCACHE_SIZE < 0");
			if (params.MAX_DISKCACHE_LIFE < 0)
				throw new IllegalArgumentException(
						"params.MAX_DISKCACHE_LIFE < 0");

			// 磁盘缓存
			DiskCache<String, byte[]> diskCache = new DiskCache<String, byte[]>(
					params.DISKCACHE_PATH, params.VERSION, params.PERENTRY,
					params.MAX_DISKCACHE_SIZE, params.MAX_DISKCACHE_LIFE) {

				@Override
				protected String getFileName(String key) {
					// Disk entries are named by the MD5 of the uri, so any uri maps to a
					// fixed-length file name.
					return StringUtils.md5(key);
				}

				@Override
				protected byte[] toValue(byte[] data) {
					// Entries are stored and returned as raw bytes; decoding and scaling happen in
					// InnerTask.
					return data;
				}

				@Override
				protected byte[] toByteArray(byte[] cacheEntity) {
					return cacheEntity;
				}
			};

			// 内存缓存
			if (params.MAX_MEMRCACHE_SIZE < 0)
				throw new IllegalArgumentException(
						"params.MAX_MEMRCACHE_SIZE < 0");
			MemoryCache<String, Bitmap> memCache = new MemoryCache<String, Bitmap>(
					params.MAX_MEMRCACHE_SIZE) {
				@Override
				public int sizeOf(Bitmap bitmap) {
					// Counts the bytes of the pixel rows; for example 100 rows of 400 bytes cost
					// 40000 against MAX_MEMRCACHE_SIZE.
					return bitmap.getHeight() * bitmap.getRowBytes();
				}

				@Override
				protected Object getCacheKey(String key) {
					return StringUtils.md5(key);
				}

			};

			loader = new ImageLoader(context, memCache, diskCache,
					new HttpExecuter());
		}

		return loader;
	}

	/** 上下文环境 */
	private Context context;

	/** 内存缓存 */
	private MemoryCache<String, Bitmap> memCache;

	/** 磁盘缓存 */
	private DiskCache<String, byte[]> diskCache;

	/** HTTP执行者 */
	private HttpExecuterInterface httpExecuter;

	/**
	 * @param context
	 * @param memCache
	 * @param diskCache
	 * @param httpExecuter
	 */
	private ImageLoader(Context context, MemoryCache<String, Bitmap> memCache,
			DiskCache<String, byte[]> diskCache,
			HttpExecuterInterface httpExecuter) {
		this.context = context;
		this.memCache = memCache;
		this.diskCache = diskCache;
		this.httpExecuter = httpExecuter;
	}

	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}

	/** 加载回调 */
	private LoadCallback loadCallback;

	/** 加载实体（对应视图） */
	private WeakHashMap<View, LoadEntity> loadEntities = new WeakHashMap<View, LoadEntity>();

	/** 暂停加载标记 */
	private boolean paused = false;

	/** 锁对象 */
	private Object lockObject = new Object();

	/**
	 * 加载图片<br>
	 * 
	 * @param uri
	 * @param view
	 */
	public void load(String uri, View view) {
		// Default Options turn on every source and cache and target 100 × 100.
		load(uri, view, new Options());
	}

	/**
	 * 加载图片 <br>
	 * 
	 * @param uri
	 * @param view
	 * @param opts
	 */
	public void load(String uri, View view, Options opts) {
		// 判空
		if (view != null) {
			LoadEntity loadEntity;
			// Each view keeps one LoadEntity across calls, and the weak-keyed map lets it go once
			// the view is unreferenced elsewhere.
			if (!loadEntities.containsKey(view)) {
				loadEntity = new LoadEntity();
				loadEntity.setView(view);
				loadEntities.put(view, loadEntity);
			} else {
				loadEntity = loadEntities.get(view);
			}

			// url为空，返回失败
			if (uri == null) {
				// 失败
				if (loadCallback != null) {
					// A null uri reports failure at once without touching any attached task.
					loadCallback.onFailure(uri, view);
				}
			}
			// url不为空，加载图片
			else {
				// 图片
				Bitmap bitmap = null;
				// 默认配置
				if (opts == null) {
					opts = new Options();
				}

				// 内存加载
				if (opts.fromMemoryLoad && memCache != null) {
					// A memory hit is delivered synchronously, and no task is created or cancelled
					// for it.
					bitmap = memCache.getValue(uri);
				}
				// 内存加载成功, 回调
				if (bitmap != null) {
					// 成功
					if (loadCallback != null) {
						loadCallback.onSuccess(uri, view, bitmap);
					}
				}
				// 从磁盘、网络加载
				else {
					// 判定正在进行加载
					if (cancelPotentialTask(uri, loadEntity)) {
						// 磁盘加载、网络加载
						if (opts.fromDiskLoad || opts.fromHttpLoad) {
							// 开始
							if (loadCallback != null) {
								// With BitmapLoadCallback this shows the placeholder while the
								// task runs.
								loadCallback.onStart(uri, view);
							}

							// 任务
							InnerTask task = new InnerTask(loadEntity, opts);
							task.uri = uri;

							// 加载实体
							AsyncLoadEntity asyncLoadEntity = new AsyncLoadEntity(
									task);
							// Attaching makes this the task that getAttachedLoadEntity accepts;
							// any older task for a different uri was cancelled just above.
							loadEntity.setAsyncLoadEntity(asyncLoadEntity);

							// 启动
							task.execute(uri);
						}
						// 成功(无加载，不计算内存)
						else if (loadCallback != null) {
							// 成功
							loadCallback.onSuccess(uri, view, bitmap);
						}
					}
					// 已经在进行加载
					else if (loadCallback != null) {
						// The same uri is already loading for this view, so no second task starts
						// and only a null bitmap is reported.
						loadCallback.onSuccess(uri, view, bitmap);
					}
				}
			}
		}
	}

	/** 暂停 */
	public void stop() {
		synchronized (lockObject) {
			// Only raises the flag; tasks check it at the start of doInBackground, so a task
			// already past that wait keeps running.
			paused = true;
		}
	}

	/** 开始 */
	public void start() {
		synchronized (lockObject) {
			paused = false;
			// Wakes every task waiting in doInBackground so each rechecks the paused flag.
			lockObject.notifyAll();
		}
	}

	/**
	 * 是否其它地址正在加载<br>
	 * true: 未加载, false: 进行中 <br>
	 * @param uri
	 * 
	 * @param loadEntity
	 * 
	 * @return true: 未加载, false: 进行中
	 */
	public boolean cancelPotentialTask(String uri, LoadEntity loadEntity) {
		// Returns true when no task is attached, the weak link was cleared, or the attached task
		// had another uri. For example, a running a.png task meeting a b.png request is cancelled
		// and true comes back. A repeat of a.png returns false.
		boolean enable = true;
		// 任务
		final InnerTask task = getAttachInnerTask(loadEntity);
		// 任务非空
		if (task != null) {
			String tUri = task.uri;
			// 任务地址非空，且为相同地址，阻止加载
			if (tUri != null && tUri.equals(uri)) {
				enable = false;
			} else {
				// The true argument interrupts the worker thread, which also breaks a pause wait
				// in doInBackground.
				task.cancel(true);
			}
		}

		return enable;
	}

	/**
	 * 获取 加载任务 <br>
	 * @param loadEntity 
	 * 
	 * @return task
	 */
	private ImageLoader.InnerTask getAttachInnerTask(LoadEntity loadEntity) {
		if (loadEntity != null) {
			AsyncLoadEntity asyncLoadEntity = loadEntity.getAsyncLoadEntity();
			if (asyncLoadEntity != null) {
				// May be null once the task object has been collected.
				return asyncLoadEntity.getTask();
			}
		}
		return null;
	}

	/**
	 * 设置 回调 <br>
	 * 
	 * @param loadCallback
	 */
	public void setLoadCallback(LoadCallback loadCallback) {
		this.loadCallback = loadCallback;
	}

	/**
	 * 加载实体，对应View <br>
	 * 
	 */
	private static class LoadEntity implements Serializable {

		private static final long serialVersionUID = 5197670805838959436L;

		/**
		 * Weak, so the map value never keeps its own key view alive.
		 */
		public WeakReference<View> view;

		private AsyncLoadEntity asyncLoadEntity;

		/**
		 * @return the view
		 */
		public View getView() {
			// Returns null after the view has been collected.
			return view.get();
		}

		/**
		 * @param view
		 *            the view to set
		 */
		public void setView(View view) {
			this.view = new WeakReference<View>(view);
		}

		/**
		 * @return the asyncLoadEntity
		 */
		public AsyncLoadEntity getAsyncLoadEntity() {
			return asyncLoadEntity;
		}

		/**
		 * @param asyncLoadEntity
		 *            the asyncLoadEntity to set
		 */
		public void setAsyncLoadEntity(AsyncLoadEntity asyncLoadEntity) {
			this.asyncLoadEntity = asyncLoadEntity;
		}
	}

	/**
	 * 加载 异步实体 <br>
	 * 
	 */
	private static class AsyncLoadEntity {
		private final WeakReference<InnerTask> taskWeakReference;

		public AsyncLoadEntity(InnerTask task) {
			// Weak, so a finished task can be collected even while the entity stays in the map.
			taskWeakReference = new WeakReference<InnerTask>(task);
		}

		/**
		 * 获取 加载任务 <br>
		 * 
		 * @return LoadTask
		 */
		public InnerTask getTask() {
			return taskWeakReference.get();
		}
	}

	// 参数配置
	/**
	 * Options，加载图片过程中需要的一些参数配置<br>
	 * 
	 */
	public static class Options {
		/** 是否从内存加载 */
		public boolean fromMemoryLoad = true;
		/** 是否从磁盘加载 */
		public boolean fromDiskLoad = true;
		/** 是否从网络加载 */
		public boolean fromHttpLoad = true;
		/** 是否缓存到内存中 */
		public boolean toMemory = true;
		/** 是否缓存到磁盘 */
		public boolean toDisk = true;
		/** 是否缓存到http */
		public boolean toHttp = true;
		/** 导向缩放宽 */
		public int width = 100;
		/** 导向缩放高 */
		public int height = 100;
		/** 适配器 */
		public AsyncBitmapAdapter adapter = null;
	}

	// 加载回调
	/**
	 * LoadCallback，图片加载回调，方便加载图片被成功或失败时处理<br>
	 * 
	 */
	public static interface LoadCallback {

		/**
		 * 开始
		 * 
		 * @param uri
		 * @param view
		 */
		public void onStart(String uri, View view);

		/**
		 * 加载成功的时候回调
		 * 
		 * @param uri
		 * @param view
		 * @param bitmap
		 *            获得的Bitmap
		 */
		public void onSuccess(String uri, View view, Bitmap bitmap);

		/**
		 * 加载失败的时候回调
		 * 
		 * @param uri
		 * @param view
		 */
		public void onFailure(String uri, View view);
	}

	/**
	 * 异步加载 <br>
	 * 
	 */
	private class InnerTask extends AsyncTask<String, Void, Bitmap> {
		/** view 对应UI的弱引用 */
		private final WeakReference<LoadEntity> loadEntityReference;
		/** 资源地址 */
		private String uri;
		/** 配置 */
		private Options opts;

		/**
		 * 构造函数 <br>
		 * 
		 * @param loadEntity
		 *            加载实体
		 * @param config
		 *            配置
		 */
		public InnerTask(LoadEntity loadEntity, Options config) {
			// Weak, so a running task does not keep the entity alive.
			loadEntityReference = new WeakReference<LoadEntity>(loadEntity);
			this.opts = config;
		}

		/**
		 * 执行加载 <br>
		 * 
		 * @param args
		 * @return bitmap
		 */
		@Override
		protected Bitmap doInBackground(String... args) {
			// Same value as the uri field set before execute; reassigned from the task arguments.
			uri = args[0];

			// 数据
			byte[] data = null;

			synchronized (lockObject) {
				// 等待继续加载
				while (paused && !isCancelled()) {
					try {
						// Waits while paused; the loop rechecks after every wake-up or interrupt
						// and leaves once the task is cancelled.
						lockObject.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// 磁盘加载
			if (opts.fromDiskLoad && diskCache != null && !isCancelled()
					&& getAttachedLoadEntity() != null) {
				// Skipped once a newer task is attached to the entity, so superseded tasks stop
				// doing work early.
				data = diskCache.getValue(uri);
			}

			// 网络加载
			if (data == null && opts.fromHttpLoad && !isCancelled()
					&& getAttachedLoadEntity() != null && httpExecuter != null) {
				// HTTP is used only after a disk miss.
				data = httpExecuter.img(uri);
			}

			// 图片
			Bitmap bitmap = null;

			// 网络加载不为空
			if (data != null) {
				// 缓存
				if (opts.toDisk && diskCache != null)
					diskCache.putValue(uri, data);

				// Bytes are written to disk before decoding, so they are cached even if the decode
				// below returns null.
				bitmap = BitmapUtils.resizeBitmapByByteArray(data, opts.width, opts.height);
			}

			// 本地加载
			if (bitmap == null) {
				// Runs whenever no bitmap came from bytes, whatever the source flags say, and
				// treats the uri as a file name.
				bitmap = BitmapUtils.resizeBitmapByFileName(uri,
						opts.width, opts.height);
			}

			// 图片放到缓存
			if (bitmap != null) {
				// The adapter runs before memory caching, so the cache holds the adapted bitmap.
				if (opts.adapter != null)
					bitmap = opts.adapter.getBitmap(bitmap);
				if (opts.toMemory && memCache != null)
					memCache.putValue(uri, bitmap);
			} else {
				bitmap = null;
			}

			return bitmap;
		}

		/**
		 * 加载完成时，将图片交付于the view <br>
		 * 
		 * @param result
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			// 取消加载，不返回数据
			if (isCancelled()) {
				result = null;
			}
			// Results reach the callback only while this task is still the one attached to its
			// entity; a superseded task's result is dropped.
			LoadEntity loadEntity = getAttachedLoadEntity();
			if (loadCallback != null && loadEntity != null
					) {

				if (result == null) {
					// The view passed on may be null if it was collected during the load.
					loadCallback.onFailure(uri, loadEntity.getView());
				} else {
					loadCallback.onSuccess(uri,
						 loadEntity.getView(), result);
				}
			}
		}

		/**
		 * 取消 <br>
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			synchronized (lockObject) {
				// Wakes tasks waiting on lockObject so they recheck the pause and cancel flags.
				lockObject.notifyAll();
			}
		}

		/**
		 * 获得 关联的 加载实体 <br>
		 * 
		 * @return LoadEntity
		 */
		private LoadEntity getAttachedLoadEntity() {
			final LoadEntity loadEntity = loadEntityReference.get();
			final InnerTask task = getAttachInnerTask(loadEntity);
			// Identity check: the entity must still point at this very task object, not just a
			// task for the same uri.
			if (this == task) {
				return loadEntity;
			}
			return null;
		}
	}

	/**
	 * Params，初始化需要的参数配置<br>
	 * 
	 */
	public static class Params {
		/** 默认磁盘缓存文件路径 */
		private static final String DEFAULT_DISKCACHE_PATH = AppConfiger
				.getDiskCacheDir("Img");
		/** 默认最大内存缓存空间 */
		private static final int DEFAULT_MAX_MEMRCACHE_SIZE = 5 * 1024 * 1024;
		/** 默认最大磁盘缓存空间 */
		private static final int DEFAULT_MAX_DISKCACHE_SIZE = 10 * 1024 * 1024;
		/** 默认磁盘缓存生命周期 */
		private static final long DEFAULT_MAX_DISKCACHE_LIFE = 1 * 24 * 60 * 60 * 1000;

		/** 磁盘缓存路径 */
		public String DISKCACHE_PATH = DEFAULT_DISKCACHE_PATH;
		/** 磁盘缓存文件版本 */
		public int VERSION = 1;
		/** 磁盘缓存索引单位 */
		public int PERENTRY = 1;

		/** 最大内存缓存空间 */
		public int MAX_MEMRCACHE_SIZE = DEFAULT_MAX_MEMRCACHE_SIZE;
		/** 最大磁盘缓存空间 */
		public long MAX_DISKCACHE_SIZE = DEFAULT_MAX_DISKCACHE_SIZE;
		/** 磁盘缓存生命周期(单位:毫秒) */
		public long MAX_DISKCACHE_LIFE = DEFAULT_MAX_DISKCACHE_LIFE;
	}

	// 图片适配器
	/**
	 * BitmapAdapter，图片适配接口<br>
	 * 
	 */
	public static interface AsyncBitmapAdapter {
		/**
		 * 获得Bitmap
		 * 
		 * @param originBitmap
		 * @return Bitmap
		 */
		public Bitmap getBitmap(Bitmap originBitmap);
	}
}
