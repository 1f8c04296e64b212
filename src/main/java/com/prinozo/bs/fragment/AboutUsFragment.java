/*
 * Shows the about-us text from the app's config info, with a back button that pops the fragment
 * back stack. getInstance creates one shared fragment on first call and returns it afterwards.
 */
package com.prinozo.bs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.util.AppUtils;

/**
 * 关于我们
 */
public class AboutUsFragment extends BaseFragment {

	private static AboutUsFragment instance = null;

	public static AboutUsFragment getInstance() {
		if (instance == null) {
			instance = new AboutUsFragment();
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the layout root's layout_ attributes are not applied.
		View view = inflater.inflate(R.layout.frm_about_us, null);
		TextView about_us_text = (TextView) view.findViewById(R.id.about_us_text);
		// The text is read from the config each time the view is created, so updated config shows
		// once the view is rebuilt.
		about_us_text.setText(AppUtils.getConfigInfo(getActivity()).getAboutUs());
		view.findViewById(R.id.activity_detail_topbar_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		return view;
	}
}
