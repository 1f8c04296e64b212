/*
 * ImageFile for a remote path. getType reports ImageFileType.Http so callers can branch on where
 * the image comes from.
 */
package com.prinozo.bs.bean;

public class HttpImageFile extends ImageFile {

	private static final long serialVersionUID = 1697251791825124003L;

	public HttpImageFile(String path) {
		super(path);
	}

	@Override
	public ImageFileType getType() {
		return ImageFileType.Http;
	}

}
