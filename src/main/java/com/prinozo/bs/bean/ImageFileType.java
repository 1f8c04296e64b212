/*
 * The two kinds of image source: a web address or a local file.
 */
package com.prinozo.bs.bean;

public enum ImageFileType {
	Http, Local
}
