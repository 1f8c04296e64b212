/*
 * ImageFile for an on-device path, reporting ImageFileType.Local. It adds a free-form tag object,
 * null until set, and a picked flag that is false until setPicked(true).
 */
package com.prinozo.bs.bean;

public class LocalImageFile extends ImageFile {

	private static final long serialVersionUID = -1543405908020312409L;
	
	private Object tag;
	
	private boolean picked;
	
	public LocalImageFile(String path) {
		super(path);
	}
	
	@Override
	public ImageFileType getType() {
		return ImageFileType.Local;
	}
	
	public void setTag(Object obj) {
		tag = obj;
	}
	
	public Object getTag() {
		return tag;
	}

	public boolean isPicked() {
		return picked;
	}

	public void setPicked(boolean picked) {
		this.picked = picked;
	}

}
