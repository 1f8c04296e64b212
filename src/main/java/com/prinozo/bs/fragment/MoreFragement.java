/*
 * Presents the "more" menu and routes each row tap. Version, about and website taps swap in the
 * matching singleton fragment through a back-stacked replace of the content area. Share and
 * customer-service taps pass the app's configured share text or service number to a share or dial
 * handler. The message row is hidden when the view is created.
 */
package com.prinozo.bs.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prinozo.bs.R;
import com.prinozo.bs.competence.Competence;
import com.prinozo.bs.competence.DialCompetence;
import com.prinozo.bs.competence.ShareCompetence;
import com.prinozo.bs.util.AppUtils;

public class MoreFragement extends Fragment implements View.OnClickListener{
	private static MoreFragement instance = null;
	private LinearLayout version_layout = null;
	private LinearLayout share_layout = null;
	private LinearLayout service_layout = null;
	private LinearLayout message_layout = null;
	private LinearLayout about_layout = null;	
	private LinearLayout web_layout = null;	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Returns the one shared instance, creating it on first call.
	 */
	public static MoreFragement getInstance(){
		if(instance==null){
			instance = new MoreFragement();
		}
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.frm_more, null);
		version_layout = (LinearLayout)view.findViewById(R.id.version_layout);
		share_layout = (LinearLayout)view.findViewById(R.id.share_layout);
		service_layout = (LinearLayout)view.findViewById(R.id.service_layout);
		message_layout = (LinearLayout)view.findViewById(R.id.message_layout);
		about_layout = (LinearLayout)view.findViewById(R.id.about_layout);
		web_layout = (LinearLayout)view.findViewById(R.id.web_layout);
		version_layout.setOnClickListener(this);
		share_layout.setOnClickListener(this);
		service_layout.setOnClickListener(this);
		message_layout.setOnClickListener(this);
		about_layout.setOnClickListener(this);
		web_layout.setOnClickListener(this);
		// The message row keeps its listener but is hidden on every view creation.
		message_layout.setVisibility(View.GONE);
		return view;
	}
	
	
	/**
	 * 开始fragement
	 * @param fragment
	 */
	private void startFragement(Fragment fragment){
		// Replaces whatever sits in R.id.content_layout of the host, so the host layout must
		// contain that container; the back-stack entry lets Back return to this menu.
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.addToBackStack(null);
		transaction.replace(R.id.content_layout, fragment);
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.version_layout:
			startFragement(VersionUpdateFragment.getInstance());
			break;
		case R.id.share_layout:
			// The share text comes from the app configuration and goes to the share handler under
			// the bundle key it reads.
			Competence c = new ShareCompetence(getActivity());
			Bundle bundle = new Bundle();
			bundle.putString("ShareCompetence_bundle_content",
					AppUtils.getConfigInfo(getActivity()).getAppShare());
			c.execute(bundle);
			break;
		case R.id.service_layout:
			// The customer-service number from the configuration is handed to the dial handler in
			// a bundle.
			Competence competence = new DialCompetence(getActivity());
			Bundle bundle2 = new Bundle();
			bundle2.putString("DialCompetence_bundle_number", AppUtils.getConfigInfo(getActivity()).getService114());
			competence.execute(bundle2);
			break;
		case R.id.about_layout:
			startFragement(AboutUsFragment.getInstance());
			break;
		case R.id.web_layout:
			startFragement(OfficialWebFragment.getInstance());
			break;
		}
	}
}
