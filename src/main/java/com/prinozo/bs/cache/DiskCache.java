/*
 * File-per-entry disk cache. Subclasses map a key to a file name and convert values to and from
 * bytes. This class keeps an access-ordered map from names to sizes plus a running byte total,
 * which the constructor rebuilds from the directory. Reads drop entries that are expired or
 * unreadable. Writes go to a dot-prefixed temporary file, which is then renamed into place, and
 * the oldest entries are trimmed until the total fits. getValue and putValue synchronize on the
 * instance.
 */
package com.prinozo.bs.cache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 磁盘缓存，每项一个文件<br>
 * 总大小超出时移除最久未使用的，超过生命周期的项视为不存在并删除；<br>
 * 版本或每项值的个数变化时清空原有缓存
 */
public abstract class DiskCache<K, V> {

	/** 缓存目录 */
	private final File directory;

	private final long maxSize;

	private final long maxLife;

	/** 当前总大小 */
	private long size;

	/** 文件名 -> 大小，按访问顺序（最久未用的在前） */
	private final LinkedHashMap<String, Long> entries = new LinkedHashMap<String, Long>(16, 0.75f, true);

	/**
	 * @param dir 缓存目录
	 * @param appVersion 缓存文件版本
	 * @param valueCount 每项值的个数
	 * @param maxSize 最大空间(字节)
	 * @param maxLifeMillis 生命周期(毫秒)
	 * @throws IOException 无法创建缓存目录
	 */
	public DiskCache(String dir, int appVersion, int valueCount, long maxSize, long maxLifeMillis)
			throws IOException {
		this.directory = new File(dir);
		this.maxSize = maxSize;
		this.maxLife = maxLifeMillis;
		// 版本标记文件，不存在时清空目录
		File stamp = new File(directory, ".v" + appVersion + "_" + valueCount);
		// A change in version or value count gives a different stamp name, for example ".v3_1"
		// instead of ".v2_1". All old files are then deleted and the stamp is created fresh.
		if (!stamp.exists()) {
			deleteContents();
			directory.mkdirs();
			if (!stamp.createNewFile()) {
				throw new IOException("can not create " + stamp);
			}
		}
		// Sorted by modification time so the map starts with the oldest files, and trimming
		// removes those first.
		File[] files = directory.listFiles();
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
			}
		});
		for (File file : files) {
			// Names starting with a dot are temporary files left by interrupted writes, and they
			// are deleted. The current stamp also starts with a dot, but it is kept and never
			// counted in the size.
			if (file.getName().startsWith(".")) {
				// 未写完的临时文件
				if (!file.equals(stamp)) {
					file.delete();
				}
			} else {
				entries.put(file.getName(), file.length());
				size += file.length();
			}
		}
		trimToSize();
	}

	/** 缓存项对应的文件名 */
	protected abstract String getFileName(K key);

	/** 文件内容转为缓存项 */
	protected abstract V toValue(byte[] data);

	/** 缓存项转为文件内容 */
	protected abstract byte[] toByteArray(V cacheEntity);

	/**
	 * @return 不存在或已过期时返回null
	 */
	public synchronized V getValue(K key) {
		String name = getFileName(key);
		// entries.get also marks the name as most recently used, which moves it last in line for
		// the next trim.
		if (entries.get(name) == null) {
			return null;
		}
		File file = new File(directory, name);
		// Age is measured from the file's modification time. Only a write sets that time, so an
		// entry expires maxLife after its last write even if it is read often.
		if (System.currentTimeMillis() - file.lastModified() > maxLife) {
			remove(name);
			return null;
		}
		try {
			return toValue(read(file));
		} catch (IOException e) {
			e.printStackTrace();
			remove(name);
			return null;
		}
	}

	public synchronized void putValue(K key, V value) {
		String name = getFileName(key);
		byte[] data = toByteArray(value);
		// 先写临时文件，完成后改名
		File temp = new File(directory, "." + name);
		try {
			directory.mkdirs();
			write(temp, data);
		} catch (IOException e) {
			e.printStackTrace();
			temp.delete();
			return;
		}
		// The old entry is removed only after the new data is fully written, so a failed write
		// leaves the previous value in place.
		remove(name);
		// If the rename fails, the old entry is already gone, so the key becomes absent.
		if (temp.renameTo(new File(directory, name))) {
			entries.put(name, (long) data.length);
			size += data.length;
			trimToSize();
		} else {
			temp.delete();
		}
	}

	private void remove(String name) {
		Long length = entries.remove(name);
		if (length != null) {
			size -= length;
		}
		new File(directory, name).delete();
	}

	private void trimToSize() {
		Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
		// Walks from the least recently used end. For example, with maxSize 100, size 130 and
		// oldest entries of 20 and 15 bytes, both are deleted and the size drops to 95.
		while (size > maxSize && it.hasNext()) {
			Map.Entry<String, Long> eldest = it.next();
			it.remove();
			size -= eldest.getValue();
			new File(directory, eldest.getKey()).delete();
		}
	}

	private void deleteContents() {
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private static byte[] read(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return bos.toByteArray();
		} finally {
			is.close();
		}
	}

	private static void write(File file, byte[] data) throws IOException {
		OutputStream os = new FileOutputStream(file);
		try {
			os.write(data);
		} finally {
			os.close();
		}
	}

}
