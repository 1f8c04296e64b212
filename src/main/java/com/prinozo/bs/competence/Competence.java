/*
 * Base for device actions such as dialing and sharing. Each subclass implements execute, takes its
 * inputs from a Bundle, and builds dialogs in the shared style.
 */
package com.prinozo.bs.competence;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prinozo.bs.R;

/**
 * 系统能力（拨号、分享等）的基类
 */
public abstract class Competence {

	protected Context context;

	public Competence(Context context) {
		this.context = context;
	}

	public abstract void execute(Bundle bundle);

	/** 以 DialogStyle_1 样式创建对话框 */
	protected Dialog createDialog(int layoutResId) {
		Dialog dialog = new Dialog(context, R.style.DialogStyle_1);
		dialog.setContentView(layoutResId);
		return dialog;
	}

	protected void startActivity(Intent intent) {
		// A context that is not an Activity, such as the application, needs FLAG_ACTIVITY_NEW_TASK
		// to start an activity, so the flag is added only in that case.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
