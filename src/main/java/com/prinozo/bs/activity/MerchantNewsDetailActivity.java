/*
 * Shows one merchant news item. onCreate wires the dial, map, share and back controls, rebuilds a
 * MerchantInfo from intent extras, then asks ActionImpl for the news detail using the merchant id
 * and the "newsId" extra. The callback fills the title, date and content views and keeps the
 * loaded detail in a field. Sharing depends on that field, while dialing and the map use only the
 * merchant data taken from the intent.
 */
package com.prinozo.bs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.bean.MerchantInfo;
import com.prinozo.bs.bean.MerchantNewsDetail;
import com.prinozo.bs.bean.Result;
import com.prinozo.bs.competence.Competence;
import com.prinozo.bs.competence.DialCompetence;
import com.prinozo.bs.competence.ShareCompetence;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.controller.ResultHandler;
import com.prinozo.bs.http.RequestEntity;
import com.prinozo.bs.util.AppUtils;
import com.prinozo.bs.util.Toast;

//商家资讯详情页面
public class MerchantNewsDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView title_text;
	private TextView time_text;
	private TextView content_text;

	private Button activity_detail_topbar_btn_back = null;

	private LinearLayout fragment_detail_dail = null;
	private LinearLayout fragment_detail_position = null;
	private LinearLayout fragment_detail_share = null;

	/**
	 * Copied from merchantInfo in getMerchantNewsDetail and sent as the merchant id of the detail
	 * request.
	 */
	private String varBusinessEnterId = null;
	private MerchantInfo merchantInfo = null;
	/**
	 * Stays null until rc2000 delivers a parsed detail, so a share tap before the load finishes
	 * does nothing.
	 */
	private MerchantNewsDetail merchantNewsDetail = null;

	/**
	 * Read from the "newsId" extra, which defaults to 0 when absent; it is sent in the request and
	 * reused to fill {2} in the share text.
	 */
	private int newsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.merchant_news_detail);

		title_text = (TextView) findViewById(R.id.title);
		time_text = (TextView) findViewById(R.id.time);
		content_text = (TextView) findViewById(R.id.content);

		fragment_detail_dail = (LinearLayout) findViewById(R.id.fragment_detail_dail);
		fragment_detail_position = (LinearLayout) findViewById(R.id.fragment_detail_position);
		fragment_detail_share = (LinearLayout) findViewById(R.id.fragment_detail_share);
		activity_detail_topbar_btn_back = (Button) findViewById(R.id.activity_detail_topbar_btn_back);

		fragment_detail_dail.setOnClickListener(this);
		fragment_detail_position.setOnClickListener(this);
		fragment_detail_share.setOnClickListener(this);
		activity_detail_topbar_btn_back.setOnClickListener(this);
		// Must run before getMerchantNewsDetail, which reads the merchant id from this object.
		merchantInfo = getIntentMerchantInfo();

		getMerchantNewsDetail();

	}

	/**
	 * Builds a new MerchantInfo from six string extras; an absent extra leaves that field null,
	 * but the returned object itself is never null, so the merchantInfo checks in onClick pass
	 * whenever onCreate has run.
	 */
	private MerchantInfo getIntentMerchantInfo() {

		MerchantInfo mInfo = new MerchantInfo();
		mInfo.setVarBusinessEnterId(getIntent().getStringExtra(
				"varBusinessEnterId"));
		mInfo.setVarBusinessPhone(getIntent().getStringExtra(
				"varBusinessPhone"));
		mInfo.setVarBusinessLongLat(getIntent().getStringExtra(
				"varBusinessLongLat"));
		mInfo.setVarBusinessName(getIntent().getStringExtra(
				"varBusinessName"));
		mInfo.setVarBusinessAddress(getIntent().getStringExtra(
				"varBusinessAddress"));
		mInfo.setVarBusinessThumb(getIntent().getStringExtra(
				"varBusinessThumb"));
		return mInfo;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_detail_topbar_btn_back:
			finish();
			break;
		case R.id.fragment_detail_dail: // 拨打电话
			// The phone number goes to DialCompetence under the bundle key it reads.
			if (merchantInfo != null) {
				Competence competence = new DialCompetence(this);
				Bundle bundle = new Bundle();
				bundle.putString("DialCompetence_bundle_number",
						merchantInfo.getVarBusinessPhone());
				competence.execute(bundle);
			}
			break;

		case R.id.fragment_detail_position: // 位置信息
			if (merchantInfo != null) {

				// Forwards name, coordinates and address from the intent data to the map screen.
				Intent mapintent = new Intent(this, MapActivity.class);
				mapintent.putExtra(
						"varBusinessName",
						merchantInfo
								.getVarBusinessName());
				mapintent.putExtra(
						"varBusinessLongLat",
						merchantInfo
								.getVarBusinessLongLat());
				mapintent.putExtra(
						"varBusinessAddress",
						merchantInfo
								.getVarBusinessAddress());
				startActivity(mapintent);
				this.overridePendingTransition(R.anim.activity_slide_in_bottom,
						R.anim.activity_alpha_out);
			}
			break;
		case R.id.fragment_detail_share: // 点击分享
			if (merchantNewsDetail != null && merchantInfo != null) {
				// The share template comes from the app config. String.replace substitutes every
				// occurrence, so with newsId 15 each "{2}" becomes "15".
				String sharestring = AppUtils.getConfigInfo(this)
						.getNewsShare();
				//{1}新闻标题{2}新闻序号{3}商家序号
				sharestring = sharestring.replace("{1}",
						merchantNewsDetail.getNewsTitle());
				sharestring = sharestring.replace("{2}", newsId + "");
				sharestring = sharestring.replace("{3}",
						merchantInfo.getVarBusinessEnterId());
				// The finished text is handed to ShareCompetence under its content key.
				Competence shareCompetence = new ShareCompetence(this);
				Bundle bundle = new Bundle();
				bundle.putString("ShareCompetence_bundle_content", sharestring);
				shareCompetence.execute(bundle);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Starts the request and returns at once; the result arrives later in
	 * GetMerchantNewsDetailActionCallback.
	 */
	private void getMerchantNewsDetail() {
		varBusinessEnterId = merchantInfo
				.getVarBusinessEnterId();
		newsId = getIntent().getIntExtra("newsId",
				0);
		Action action = ActionImpl.newInstance(MerchantNewsDetailActivity.this);
		action.getMerchantNewsDetail(varBusinessEnterId, newsId,
				new GetMerchantNewsDetailActionCallback(
						MerchantNewsDetailActivity.this));

	}

	/**
	 * Each override calls the base handler first and then updates this activity's views, which it
	 * reaches through the outer instance.
	 */
	private class GetMerchantNewsDetailActionCallback extends
			ResultHandler.DefaultResultHandlerCallback {

		public GetMerchantNewsDetailActionCallback(Context context) {
			super(context);
		}

		@Override
		public void rc2000(RequestEntity requestEntity, Result result) {
			super.rc2000(requestEntity, result);

			// A null result shows a toast; a result whose response parses to null changes nothing,
			// so the detail field stays null.
			if (result != null) {
				MerchantNewsDetail merchantNewsDetail = result
						.getResponse(MerchantNewsDetail.class);
				if (merchantNewsDetail != null) {
					MerchantNewsDetailActivity.this.merchantNewsDetail = merchantNewsDetail;
					title_text.setText(merchantNewsDetail.getNewsTitle());
					time_text.setText(merchantNewsDetail.getNewsDate());
					content_text.setText(merchantNewsDetail.getNewsContent());
				}

			} else {
				Toast.shortToast(MerchantNewsDetailActivity.this, "没有数据2000");
			}

		}

		@Override
		public void rc2002(RequestEntity requestEntity, Result result) {
			super.rc2002(requestEntity, result);
			// With a 2002 reply, the title view shows a no-data message and the other views stay
			// empty.
			title_text.setText("没有数据");
		}

		@Override
		public void rc999(RequestEntity requestEntity, Result result) {
			super.rc999(requestEntity, result);
			// With a 999 reply, a failure toast is shown and the views stay unchanged.
			Toast.shortToast(MerchantNewsDetailActivity.this, "获取详情失败");
		}
	}
}
