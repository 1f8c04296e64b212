/*
 * Grid of images chosen on the edit page; all its behaviour comes from GradeGridAdapter, and only
 * the constructor is added.
 */
package com.prinozo.bs.adapter;

import android.content.Context;

import com.prinozo.bs.lang.ImageLoader;

/**
 * 编辑页已选图片的网格适配器：与评价页相同，"default" 项是添加按钮（这里放在最后）
 */
public class EditGridAdapter extends GradeGridAdapter {

	public EditGridAdapter(Context context, ImageLoader loader, ImageLoader.Options options) {
		super(context, loader, options);
	}
}
