/*
 * Base search record. The type is fixed at construction and has no setter. arg1 holds the
 * argument, and getName maps type 1, 2 or 3 to a Chinese display label.
 */
package com.prinozo.bs.bean;

public class SearchRequest extends Response {

	private static final long serialVersionUID = 2498895719506277670L;

	public static final int KEY_WORDS = 1;

	public static final int HOT_LABEL = 2;

	public static final int CON_SERVICE = 3;

	private int type;

	private String arg1;

	public SearchRequest(int type) {
		this.type = type;
	}

	public String getArg1() {
		return arg1;
	}

	public void setArg1(String arg1) {
		this.arg1 = arg1;
	}

	public String getName() {
		String name = "";
		switch (type) {
		case KEY_WORDS:
			name = "关键字搜索";
			break;
		case HOT_LABEL:
			name = "热门搜索";
			break;
		case CON_SERVICE:
			name = "便民服务";
			break;
		// Any other type yields the empty string, never null.
		default:
			break;
		}
		return name;
	}

	public int getType() {
		return type;
	}

}
