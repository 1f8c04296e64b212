/*
 * Notification whose custom content view comes from the progress_dialog layout; setProgress fills
 * a 0–100 bar, a percent label and a size label.
 */
package com.prinozo.bs.view;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

import com.prinozo.bs.R;

/**
 * 下载新版本时显示进度的通知
 */
public class ProgressNotify extends Notification {

	public ProgressNotify(Context context) {
		contentView = new RemoteViews(context.getPackageName(), R.layout.progress_dialog);
	}

	/**
	 * @param percent 百分比
	 * @param loaded 已下载字节数
	 * @param total 总字节数
	 */
	public void setProgress(int percent, int loaded, int total) {
		contentView.setProgressBar(R.id.app_update_progressbar, 100, percent, false);
		contentView.setTextViewText(R.id.app_update_progress, percent + "%");
		// Integer division to kilobytes: 1536000 of 3072000 bytes shows "1500K/3000K".
		contentView.setTextViewText(R.id.app_update_loaded_size, loaded / 1024 + "K/" + total / 1024 + "K");
	}
}
