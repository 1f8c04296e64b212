/*
 * File path of an image whose subclass reports, through getType, whether the image is remote or
 * local.
 */
package com.prinozo.bs.bean;

import java.io.File;

/**
 * 图片文件，网络图片或本地图片
 */
public abstract class ImageFile extends File {

	private static final long serialVersionUID = 131873438573617888L;

	public ImageFile(String path) {
		super(path);
	}

	public abstract ImageFileType getType();

}
