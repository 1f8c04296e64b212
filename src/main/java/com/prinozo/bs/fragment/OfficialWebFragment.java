/*
 * Loads the site114 address from the app's config info into a WebView inside the fragment, with a
 * back button that pops the back stack. getInstance creates one shared fragment on first call and
 * reuses it.
 */
package com.prinozo.bs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prinozo.bs.R;
import com.prinozo.bs.util.AppUtils;

/**
 * 官方网站
 */
public class OfficialWebFragment extends BaseFragment {

	private static OfficialWebFragment instance = null;

	public static OfficialWebFragment getInstance() {
		if (instance == null) {
			instance = new OfficialWebFragment();
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frm_official_web, null);
		WebView web_view = (WebView) view.findViewById(R.id.web_view);
		// 在本页内打开链接
		web_view.setWebViewClient(new WebViewClient());
		// The page reloads every time the view is created.
		web_view.loadUrl(AppUtils.getConfigInfo(getActivity()).getSite114());
		view.findViewById(R.id.activity_detail_topbar_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		return view;
	}
}
