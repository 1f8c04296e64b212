/*
 * Dialog built with a caller-chosen theme whose content is inflated from the dialog_1 layout at
 * construction.
 */
package com.prinozo.bs.view;

import android.app.Dialog;
import android.content.Context;

import com.prinozo.bs.R;

/**
 * 读取图片时的等待提示框
 */
public class Dialog_1 extends Dialog {

	public Dialog_1(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_1);
	}
}
