/*
 * Shows the details of one search result that the caller passes in as a serializable intent extra,
 * and hosts a DetailFragment that receives the same object. The top bar's back button closes the
 * screen with a slide animation. The edit button opens EditActivity with the current result.
 * DetailFragment's callbacks route the map, share and edit actions to MapActivity, a
 * ShareCompetence and EditActivity.
 */
package com.prinozo.bs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.bean.SearchResultResponse;
import com.prinozo.bs.competence.Competence;
import com.prinozo.bs.competence.ShareCompetence;
import com.prinozo.bs.fragment.DetailFragment;
import com.prinozo.bs.util.Toast;

public class DetailActivity extends BaseActivity implements
		View.OnClickListener, DetailFragment.DetailFragmentListener {

	/**
	 * Extra key under which callers put the SearchResultResponse; initialParams reads it back.
	 */
	public static final String INTENT_DATA = "DetailActivity_intent_data";

	/**
	 * Null when the extra is missing; the edit button then passes null on to EditActivity, which
	 * opens its empty-form path.
	 */
	private SearchResultResponse mSearchResultResponse;

	private Button mBackButton = null;

	private Button mEditButton = null;

	private TextView mTitleTextView = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		// Views must be looked up first, because initialParams writes the title into
		// mTitleTextView.
		initialViews();
		initialParams();
	}

	private void initialViews() {
		mBackButton = (Button) this
				.findViewById(R.id.activity_detail_topbar_btn_back);
		mTitleTextView = (TextView) this
				.findViewById(R.id.activity_detail_title_text);
		mEditButton = (Button) this
				.findViewById(R.id.activity_detail_topbar_btn_edit);
		mEditButton.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
	}

	private void initialParams() {
		mSearchResultResponse = (SearchResultResponse) getIntent()
				.getSerializableExtra(INTENT_DATA);
		// A missing extra only shows a toast; the activity stays open with an empty fragment
		// container.
		if (mSearchResultResponse == null) {
			Toast.shortToast(this, "无效的内容");
		} else {
			mTitleTextView.setText(mSearchResultResponse.getVarBusinessName());
			addDetailFragment(mSearchResultResponse);
		}
	}

	private void addDetailFragment(SearchResultResponse response) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		DetailFragment detailFragment = new DetailFragment();
		Bundle bundle = new Bundle();
		// The fragment receives the response in its arguments under this key.
		bundle.putSerializable("DetailFragment_bundle_data", response);
		detailFragment.setArguments(bundle);
		// replace rather than add, so the container holds a single DetailFragment.
		fragmentTransaction.replace(
				R.id.activity_detail_fragment_container, detailFragment);
		fragmentTransaction.commit();
	}

	private void toEditActivity(SearchResultResponse response) {
		Intent intent = new Intent(this, EditActivity.class);
		intent.putExtra(EditActivity.INTENT_DATA, response);
		startActivity(intent);
		// 底部划上界面
		overridePendingTransition(R.anim.activity_slide_in_bottom,
				R.anim.activity_alpha_out);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_detail_topbar_btn_back:
			back();
			break;
		// 编辑 edit 信息
		case R.id.activity_detail_topbar_btn_edit:
			toEditActivity(mSearchResultResponse);
			break;
		}
	}

	private void back() {
		finish();
		// The transition override is placed after finish so that it applies to this close.
		overridePendingTransition(R.anim.activity_slide_in_left,
				R.anim.activity_slide_out_right);
	}

	@Override
	public void onMapClick(SearchResultResponse searchResultResponse) {
		Intent intent = new Intent(this, MapActivity.class);
		intent.putExtra("MapActivity_intent_data", mSearchResultResponse);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_slide_in_bottom,
				R.anim.activity_alpha_out);
	}

	@Override
	public void onShareClick(SearchResultResponse searchResultResponse) {
		// The bundle carries the address, images and name strings under ShareCompetence keys, and
		// execute receives all three together.
		Competence sc =  new ShareCompetence(this);
		Bundle bundle = new Bundle();
		bundle.putString("ShareCompetence_bundle_add", searchResultResponse.getVarBusinessAddress());
		bundle.putString("ShareCompetence_bundle_img", searchResultResponse.getVarBusinessImages());
		bundle.putString("ShareCompetence_bundle_title", searchResultResponse.getVarBusinessName());
		sc.execute(bundle);
	}

	@Override
	public void onEditInfo(SearchResultResponse searchResultResponse) {
		// Fragment-initiated edits follow the same path as the top-bar edit button.
		toEditActivity(searchResultResponse);
	}
}
