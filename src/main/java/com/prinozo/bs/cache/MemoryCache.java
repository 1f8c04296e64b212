/*
 * In-memory LRU cache that delegates to the support-library LruCache. Subclasses supply each
 * value's size and the key actually stored, so different K objects that map to equal cache keys
 * share one slot. putValue returns the value it replaced, or null.
 */
package com.prinozo.bs.cache;

import android.support.v4.util.LruCache;

/**
 * 内存缓存，按sizeOf的总和限制大小，超出时移除最久未使用的
 */
public abstract class MemoryCache<K, V> {

	private final LruCache<Object, V> cache;

	/**
	 * @param maxSize 最大容量（sizeOf的单位）
	 */
	public MemoryCache(int maxSize) {
		cache = new LruCache<Object, V>(maxSize) {
			@Override
			protected int sizeOf(Object key, V value) {
				return MemoryCache.this.sizeOf(value);
			}
		};
	}

	/** 缓存项的大小 */
	public abstract int sizeOf(V value);

	/** 缓存项的键 */
	protected abstract Object getCacheKey(K key);

	public V getValue(K key) {
		return cache.get(getCacheKey(key));
	}

	public V putValue(K key, V value) {
		return cache.put(getCacheKey(key), value);
	}

}
