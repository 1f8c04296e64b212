/*
 * Builds share text from the bundle and shows a dialog of targets. SMS and email open those apps
 * with the text prefilled. The sina and weixin buttons both open the system share chooser with
 * plain text. The cancel button only closes the dialog, because the listener's switch matches none
 * of its cases.
 */
package com.prinozo.bs.competence;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.prinozo.bs.R;

/**
 * 分享：内容取 ShareCompetence_bundle_content，没有时由标题、地址、图片拼成；
 * 可选短信、邮件，微博和微信没有 SDK，交给系统分享
 */
public class ShareCompetence extends Competence {

	public ShareCompetence(Context context) {
		super(context);
	}

	@Override
	public void execute(Bundle bundle) {
		String text = bundle.getString("ShareCompetence_bundle_content");
		// When there is no ready-made content, the _title, _add and _img values are joined in that
		// order with spaces, and missing ones are skipped. For example, title "Shop" and image "u"
		// give "Shop u".
		if (text == null) {
			text = "";
			for (String key : new String[] { "ShareCompetence_bundle_title", "ShareCompetence_bundle_add", "ShareCompetence_bundle_img" }) {
				if (bundle.getString(key) != null) {
					text += bundle.getString(key) + " ";
				}
			}
		}
		// Trimming removes the trailing space left by the join; a bundle with none of these keys
		// yields empty text.
		final String content = text.trim();
		final Dialog dialog = createDialog(R.layout.dialog_share);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				switch (v.getId()) {
				case R.id.dialog_share_sms:
					Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
					sms.putExtra("sms_body", content);
					startActivity(sms);
					break;
				case R.id.dialog_share_email:
					Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
					mail.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
					mail.putExtra(Intent.EXTRA_TEXT, content);
					startActivity(mail);
					break;
				case R.id.dialog_share_sina:
				case R.id.dialog_share_weixin:
					Intent send = new Intent(Intent.ACTION_SEND);
					send.setType("text/plain");
					send.putExtra(Intent.EXTRA_TEXT, content);
					startActivity(Intent.createChooser(send, context.getString(R.string.share_way)));
					break;
				}
			}
		};
		for (int id : new int[] { R.id.dialog_share_sms, R.id.dialog_share_email, R.id.dialog_share_sina, R.id.dialog_share_weixin, R.id.dialog_share_cancle }) {
			dialog.findViewById(id).setOnClickListener(listener);
		}
		dialog.show();
	}
}
