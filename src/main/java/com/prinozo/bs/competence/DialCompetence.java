/*
 * Shows a confirmation dialog with the number taken from the bundle. It places a call to that
 * number only when the confirm button is pressed; cancel only closes the dialog.
 */
package com.prinozo.bs.competence;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prinozo.bs.R;

/**
 * 拨号：确认后拨打 DialCompetence_bundle_number
 */
public class DialCompetence extends Competence {

	public DialCompetence(Context context) {
		super(context);
	}

	@Override
	public void execute(Bundle bundle) {
		final String number = bundle.getString("DialCompetence_bundle_number");
		final Dialog dialog = createDialog(R.layout.dialog_dail);
		((TextView) dialog.findViewById(R.id.dialog_dail_text_number)).setText(number);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (v.getId() == R.id.dialog_dail_btn_sure) {
					// ACTION_CALL dials directly rather than opening the dialer, and it needs the
					// CALL_PHONE permission in the manifest.
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
				}
			}
		};
		dialog.findViewById(R.id.dialog_dail_btn_sure).setOnClickListener(listener);
		dialog.findViewById(R.id.dialog_dail_btn_cancle).setOnClickListener(listener);
		dialog.show();
	}
}
