/*
 * Shows one product's detail page, loaded by the "productId" int extra. getProduceDetail requests
 * the data through Action, and GetProduceDetailActionCallBack passes a successful response to
 * fillContent. fillContent stores it in produceInfo and fills each section of the page. The click
 * handlers check produceInfo before use, so taps made before the data arrives do nothing. A touch
 * listener shows the pinned price bar once the page scrolls past the inline one. A Baidu location
 * client, started only when merchant info exists, takes one location fix to show the distance to
 * the merchant.
 */
package com.prinozo.bs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.prinozo.bs.R;
import com.prinozo.bs.app.BSApplication;
import com.prinozo.bs.bean.BusinessImag;
import com.prinozo.bs.bean.ProduceInfo;
import com.prinozo.bs.bean.ProducePhoto;
import com.prinozo.bs.bean.Result;
import com.prinozo.bs.bean.SearchResultResponse;
import com.prinozo.bs.bean.ShortMerchantInfo;
import com.prinozo.bs.bean.ShortProduceInfo;
import com.prinozo.bs.competence.Competence;
import com.prinozo.bs.competence.DialCompetence;
import com.prinozo.bs.competence.ShareCompetence;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.controller.ResultHandler;
import com.prinozo.bs.db.DBHandler;
import com.prinozo.bs.http.RequestEntity;
import com.prinozo.bs.lang.ImageLoader;
import com.prinozo.bs.util.AppUtils;
import com.prinozo.bs.util.Toast;
import com.prinozo.bs.util.UserInfoStore;
import com.prinozo.bs.view.MyScrollView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProduceDetailActivity extends BaseActivity {

	// 惠购信息收起时的行数
	private static final int Buy_Info_MaxLines = 3;

	// 产品介绍收起时的行数
	private static final int Produce_Detail_MaxLines = 2;

	/**
	 * 传给图片浏览页的商户数据 Bundle key
	 */
	public static final String BUNDLE_DATA = "DetailFragment_bundle_data";

	// 其它产品默认显示
	private final static int Other_Product_Show_Count = 3;

	/**
	 * -1 means no id was passed; getProduceDetail then sends no request, and the collect/share
	 * handlers use this value as the favorite key and share id.
	 */
	private int productId = -1;

	/**
	 * Stays null until fillContent runs on a successful response, so every handler that reads it
	 * checks for null first.
	 */
	private ProduceInfo produceInfo = null;

	// 商户搜索结果
	private SearchResultResponse mSearchResultResponse = null;

	/**
	 * Shared loader taken from the application object in onCreate; used for the main thumbnail and
	 * each other-product thumbnail.
	 */
	private ImageLoader imageloader = null;
	private LayoutInflater inflater = null;

	private Button activity_detail_topbar_btn_back = null;

	private Button topbar_btn_collect = null;

	private Button topbar_btn_share = null;

	private MyScrollView produce_scrollview = null;

	private LinearLayout title_price_layout = null;

	private LinearLayout price_layout = null;

	private TextView produce_detail_text = null;

	private ImageView produce_photo_image = null;

	private LinearLayout produce_detail_more_layout = null;

	private ImageView produce_detail_more_icon = null;

	/**
	 * True while the product description shows all its lines; flipped by the
	 * produce_detail_more_layout click.
	 */
	private boolean isproduceDetailExpands = false;

	private TextView buy_info_text = null;

	private LinearLayout buy_more_layout = null;

	private ImageView buy_more_icon = null;

	private boolean isBuyInfoExpands = false;

	private LinearLayout product_list_layout = null;

	private LinearLayout product_more_layout = null;

	private ImageView product_more_icon = null;

	// 其它产品是否展开
	private boolean isOtherProduceListExpands = false;

	private ImageView call_image = null;

	private FrameLayout produce_photo_layout = null;

	/**
	 * Built by initPhotos only when the product has at least one image; while null, taps on the
	 * photo area are ignored.
	 */
	private ArrayList<BusinessImag> imgs = null;

	private LinearLayout buy_it_now_layout = null;

	private LinearLayout title_buy_it_now_layout = null;

	private LinearLayout price_detail_layout = null;

	private LinearLayout title_price_detail_layout = null;

	private LinearLayout order_layout = null;

	private LinearLayout title_order_layout = null;

	private LinearLayout merchant_info_layout = null;

	private LinearLayout merchant_address_layout = null;

	private TextView produce_detail_check_text = null;

	private TextView buy_more_check_text = null;

	private TextView product_check_all_text = null;

	private TextView click_show_photos_text = null;

	private TextView merchant_name_text = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_produce_detail);

		inflater = LayoutInflater.from(this);

		imageloader = ((BSApplication) getApplicationContext()).getImageLoader();

		activity_detail_topbar_btn_back = (Button) this.findViewById(R.id.activity_detail_topbar_btn_back);

		topbar_btn_collect = (Button) this.findViewById(R.id.topbar_btn_collect);

		topbar_btn_share = (Button) this.findViewById(R.id.topbar_btn_share);

		produce_scrollview = (MyScrollView) this.findViewById(R.id.produce_scrollview);

		title_price_layout = (LinearLayout) this.findViewById(R.id.title_price_layout);

		price_layout = (LinearLayout) this.findViewById(R.id.price_layout);

		produce_photo_image = (ImageView) this.findViewById(R.id.produce_photo_image);

		produce_detail_text = (TextView) this.findViewById(R.id.produce_detail_text);

		produce_detail_more_layout = (LinearLayout) this.findViewById(R.id.produce_detail_more_layout);

		produce_detail_more_icon = (ImageView) this.findViewById(R.id.produce_detail_more_icon);

		call_image = (ImageView) this.findViewById(R.id.call_image);

		buy_info_text = (TextView) this.findViewById(R.id.buy_info_text);

		buy_more_layout = (LinearLayout) this.findViewById(R.id.buy_more_layout);

		buy_more_icon = (ImageView) this.findViewById(R.id.buy_more_icon);

		product_list_layout = (LinearLayout) this.findViewById(R.id.product_list_layout);

		product_more_layout = (LinearLayout) this.findViewById(R.id.product_more_layout);

		product_more_icon = (ImageView) this.findViewById(R.id.product_more_icon);

		produce_photo_layout = (FrameLayout) this.findViewById(R.id.produce_photo_layout);

		buy_it_now_layout = (LinearLayout) this.findViewById(R.id.buy_it_now_layout);

		title_buy_it_now_layout = (LinearLayout) this.findViewById(R.id.title_buy_it_now_layout);

		price_detail_layout = (LinearLayout) this.findViewById(R.id.price_detail_layout);

		title_price_detail_layout = (LinearLayout) this.findViewById(R.id.title_price_detail_layout);

		order_layout = (LinearLayout) this.findViewById(R.id.order_layout);

		title_order_layout = (LinearLayout) this.findViewById(R.id.title_order_layout);

		produce_detail_check_text = (TextView) this.findViewById(R.id.produce_detail_check_text);

		buy_more_check_text = (TextView) this.findViewById(R.id.buy_more_check_text);

		product_check_all_text = (TextView) this.findViewById(R.id.product_check_all_text);

		click_show_photos_text = (TextView) this.findViewById(R.id.click_show_photos_text);

		merchant_info_layout = (LinearLayout) this.findViewById(R.id.merchant_info_layout);

		merchant_address_layout = (LinearLayout) this.findViewById(R.id.merchant_address_layout);

		merchant_name_text = (TextView) this.findViewById(R.id.merchant_name_text);

		// Listeners are attached after every view is looked up, and getProduceDetail runs last
		// because it may change topbar_btn_collect's background.
		produce_scrollview.setOnTouchListener(new ProduceScrollviewOnTouchListener());

		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();

		activity_detail_topbar_btn_back.setOnClickListener(btnOnClickListener);

		topbar_btn_collect.setOnClickListener(btnOnClickListener);

		topbar_btn_share.setOnClickListener(btnOnClickListener);

		produce_detail_more_layout.setOnClickListener(btnOnClickListener);

		call_image.setOnClickListener(btnOnClickListener);

		buy_more_layout.setOnClickListener(btnOnClickListener);

		product_more_layout.setOnClickListener(btnOnClickListener);

		produce_photo_layout.setOnClickListener(btnOnClickListener);

		buy_it_now_layout.setOnClickListener(btnOnClickListener);

		title_buy_it_now_layout.setOnClickListener(btnOnClickListener);

		order_layout.setOnClickListener(btnOnClickListener);

		title_order_layout.setOnClickListener(btnOnClickListener);

		merchant_name_text.setOnClickListener(btnOnClickListener);

		merchant_address_layout.setOnClickListener(btnOnClickListener);

		getProduceDetail();

	}

	// 滚动超过价格栏时显示顶部的价格栏
	private class ProduceScrollviewOnTouchListener implements View.OnTouchListener {

		/**
		 * Polls the scroll position after the finger lifts, so the pinned price bar stays correct
		 * while a fling keeps scrolling. msg.what carries the scrollY value seen when the message
		 * was posted.
		 */
		private Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// If the position moved in the last 50 ms, poll again with the new value. Example:
				// lift at Y=400, Y=520 after 50 ms, so it posts 520; if Y is still 520 at the next
				// check, no message is posted and polling stops.
				if (produce_scrollview.getScrollY() != msg.what) {

					handler.sendEmptyMessageDelayed(produce_scrollview.getScrollY(), 50);
				}

				checkScroll();
			}
		};

		/**
		 * ACTION_MOVE updates the bar straight away; UP and CANCEL start the delayed polling,
		 * because the view can keep scrolling after the touch ends.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:

				checkScroll();

				break;
			case MotionEvent.ACTION_CANCEL:

			case MotionEvent.ACTION_UP:

				handler.sendEmptyMessageDelayed(produce_scrollview.getScrollY(), 50);

				break;
			}
			// Returns false so the scroll view still handles the touch and scrolls normally.
			return false;
		}

		private void checkScroll() {

			// The bar shows only when scrollY is strictly past the inline price row's top.
			// Example: top 300, scrollY 300 keeps it hidden, and 301 shows it.
			if (produce_scrollview.getScrollY() > price_layout.getTop()) {

				title_price_layout.setVisibility(View.VISIBLE);

			} else {

				title_price_layout.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * One listener serves every clickable view set up in onCreate and picks the action by view id.
	 */
	private class BtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.activity_detail_topbar_btn_back:

				ProduceDetailActivity.this.finish();

				break;
			case R.id.product_more_layout:

				// Only the rows after the first Other_Product_Show_Count are hidden or shown; the
				// first three stay visible.
				if (isOtherProduceListExpands) {

					setOtherProducesVisible(View.GONE);

					product_more_icon.setImageResource(R.drawable.icon_detail_info_more);

					// Only the word is swapped, so the count suffix set in initOtherProduces
					// survives. Example: the expend text plus " (5)" becomes the fold text plus "
					// (5)".
					product_check_all_text.setText(product_check_all_text.getText().toString()
							.replace(getString(R.string.fold), getString(R.string.expend)));

				} else {

					setOtherProducesVisible(View.VISIBLE);

					product_more_icon.setImageResource(R.drawable.icon_detail_info_less);

					product_check_all_text.setText(product_check_all_text.getText().toString()
							.replace(getString(R.string.expend), getString(R.string.fold)));
				}

				// The flag flips after the views change, so it always describes what is now on
				// screen.
				isOtherProduceListExpands = !isOtherProduceListExpands;

				break;

			case R.id.merchant_name_text:

				// Opens the merchant page only when the product has merchant info with a non-empty
				// enter id.
				if (produceInfo != null && produceInfo.getBusinessInfo() != null) {

					String businessid = produceInfo.getBusinessInfo().getVarBusinessEnterId();

					if (!TextUtils.isEmpty(businessid)) {

						Intent intent = new Intent(ProduceDetailActivity.this, MerchantDetailActivity.class);

						intent.putExtra("varBusinessEnterId", businessid);

						startActivity(intent);
					}
				}
				break;
			case R.id.topbar_btn_collect:

				if (produceInfo != null) {

					// Favorites are keyed by the product id as a string, and the whole ProduceInfo
					// is stored as JSON; a second tap only shows the already-collected toast.
					DBHandler dbHandler = new DBHandler(ProduceDetailActivity.this);

					if (dbHandler.isInFavorite(String.valueOf(productId))) {

						Toast.shortToast(ProduceDetailActivity.this, getString(R.string.already_collect));

					} else {

						dbHandler.insertFavorite(String.valueOf(productId), produceInfo.toJSON());

						topbar_btn_collect.setBackgroundResource(R.drawable.btn_collect_hl);

						Toast.shortToast(ProduceDetailActivity.this, getString(R.string.collect_success));
					}
				}

				break;
			case R.id.topbar_btn_share:

				if (produceInfo != null) {

					// The configured share template uses "{1}" for the product name and "{2}" for
					// the product id. Example: "{1} id={2}" becomes "Tea id=42".
					String sharestring = AppUtils.getConfigInfo(ProduceDetailActivity.this).getProductShare();

					sharestring = sharestring.replace("{1}", produceInfo.getProductName());
					sharestring = sharestring.replace("{2}", String.valueOf(produceInfo.getProductId()));

					Competence sc = new ShareCompetence(ProduceDetailActivity.this);

					Bundle bundle = new Bundle();

					bundle.putString("ShareCompetence_bundle_content", sharestring);

					sc.execute(bundle);
				}

				break;
			case R.id.produce_photo_layout:

				// Opens the image browser at the first image and also passes merchant data built
				// by CreateSearchResult.
				if (imgs != null) {

					Intent intent = new Intent(ProduceDetailActivity.this, ImageBrowseActivity.class);

					intent.putExtra("ImageBrowseActivity_image_data", imgs);

					intent.putExtra("ImageBrowseActivity_image_index", 0);

					intent.putExtra(BUNDLE_DATA, CreateSearchResult());

					startActivity(intent);
				}

				break;
			case R.id.buy_it_now_layout:
			case R.id.title_buy_it_now_layout:

				if (produceInfo != null) {

					// Goes to order submission with the full product when logged in; otherwise it
					// opens the login screen and does not return here by itself.
					if (UserInfoStore.isLogin(ProduceDetailActivity.this)) {

						Intent suborderIntent = new Intent(ProduceDetailActivity.this, SubmitOrdersActivity.class);

						suborderIntent.putExtra("produceInfo", produceInfo);

						startActivity(suborderIntent);

					} else {

						startLoginActivity();
					}

				}

				break;

			case R.id.order_layout:
			case R.id.title_order_layout:

				// The order screen needs the merchant's enter id, so this path also requires
				// merchant info.
				if (produceInfo != null && produceInfo.getBusinessInfo() != null) {

					if (UserInfoStore.isLogin(ProduceDetailActivity.this)) {

						Intent orderintent = new Intent(ProduceDetailActivity.this, OrderActivity.class);

						orderintent.putExtra("varBusinessEnterId", produceInfo.getBusinessInfo().getVarBusinessEnterId());

						startActivity(orderintent);

					} else {

						startLoginActivity();
					}

				}

				break;

			case R.id.produce_detail_more_layout:

				// Collapsed shows Produce_Detail_MaxLines lines; expanded uses Integer.MAX_VALUE,
				// so no line limit applies.
				if (isproduceDetailExpands) {

					produce_detail_text.setMaxLines(Produce_Detail_MaxLines);

					produce_detail_more_icon.setImageResource(R.drawable.icon_detail_info_more);

					produce_detail_check_text.setText(R.string.expend);

				} else {

					produce_detail_text.setMaxLines(Integer.MAX_VALUE);

					produce_detail_more_icon.setImageResource(R.drawable.icon_detail_info_less);

					produce_detail_check_text.setText(R.string.fold);
				}

				isproduceDetailExpands = !isproduceDetailExpands;

				break;
			case R.id.call_image:

				if (produceInfo != null) {

					Competence c = new DialCompetence(ProduceDetailActivity.this);

					Bundle bundle = new Bundle();

					bundle.putString("DialCompetence_bundle_number", produceInfo.getBusinessInfo().getVarBusinessPhone());

					c.execute(bundle);
				}

				break;
			case R.id.merchant_address_layout:

				if (produceInfo != null) {

					ShortMerchantInfo merchantInfo = produceInfo.getBusinessInfo();

					if (merchantInfo != null) {

						// Passes the merchant name, the "longitude,latitude" string and the
						// address to the map screen, which slides in from the bottom.
						Intent mapintent = new Intent(ProduceDetailActivity.this, MapActivity.class);

						mapintent.putExtra("varBusinessName", merchantInfo.getVarBusinessName());

						mapintent.putExtra("varBusinessLongLat", merchantInfo.getVarBusinessLongLat());

						mapintent.putExtra("varBusinessAddress", merchantInfo.getVarBusinessAddress());

						startActivity(mapintent);

						overridePendingTransition(R.anim.activity_slide_in_bottom, R.anim.activity_alpha_out);
					}
				}

				break;
			case R.id.buy_more_layout:

				// Same toggle as the description, but the buy info collapses to Buy_Info_MaxLines
				// lines.
				if (isBuyInfoExpands) {

					buy_info_text.setMaxLines(Buy_Info_MaxLines);

					buy_more_icon.setImageResource(R.drawable.icon_detail_info_more);

					buy_more_check_text.setText(R.string.expend);

				} else {

					buy_info_text.setMaxLines(Integer.MAX_VALUE);

					buy_more_icon.setImageResource(R.drawable.icon_detail_info_less);

					buy_more_check_text.setText(R.string.fold);
				}

				isBuyInfoExpands = !isBuyInfoExpands;

				break;
			}
		}

	}

	/**
	 * 由商户信息生成搜索结果，供图片浏览页使用
	 */
	private SearchResultResponse CreateSearchResult() {

		// Built once and cached; later photo taps reuse the same object. Reached only after
		// initPhotos has run, so produceInfo is set by then.
		if (mSearchResultResponse == null) {

			ShortMerchantInfo businfo = produceInfo.getBusinessInfo();

			mSearchResultResponse = new SearchResultResponse();

			mSearchResultResponse.setVarBusinessName(businfo.getVarBusinessName());
			mSearchResultResponse.setVarBusinessAddress(businfo.getVarBusinessAddress());
			mSearchResultResponse.setVarBusinessPhone(businfo.getVarBusinessPhone());
			mSearchResultResponse.setVarBusinessEnterId(businfo.getVarBusinessEnterId());
			// Both enter-id setters get the same id, so readers of either field see the same
			// value.
			mSearchResultResponse.setVarBussinessEnterId(businfo.getVarBusinessEnterId());
			mSearchResultResponse.setVarBusinessLongLat(businfo.getVarBusinessLongLat());
		}
		return mSearchResultResponse;
	}

	/**
	 * Each other-product row gets its own listener holding that row's id.
	 */
	private class OtherProduceOnClickListener implements View.OnClickListener {

		private int productId;

		OtherProduceOnClickListener(int productId) {

			this.productId = productId;
		}

		@Override
		public void onClick(View v) {

			// Opens a new copy of this activity for the other product, on top of the current one.
			Intent intent = new Intent(ProduceDetailActivity.this, ProduceDetailActivity.class);

			intent.putExtra("productId", productId);

			startActivity(intent);
		}

	}

	/**
	 * The super call runs first in each override, then this class adds its own handling.
	 */
	private class GetProduceDetailActionCallBack extends ResultHandler.DefaultResultHandlerCallback {

		public GetProduceDetailActionCallBack(Context context) {
			super(context);
		}

		@Override
		public void rc2000(RequestEntity entity, Result result) {
			super.rc2000(entity, result);

			// Content is filled only when both the result and the parsed ProduceInfo are non-null;
			// a null parse leaves the page unfilled and shows no toast.
			if (result != null) {

				ProduceInfo produceInfo = result.getResponse(ProduceInfo.class);

				if (produceInfo != null) {

					fillContent(produceInfo);
				}

			} else {

				Toast.shortToast(ProduceDetailActivity.this, "没有数据");
			}
		}

		/**
		 * This response code shows the same "no data" toast as a null result.
		 */
		@Override
		public void rc2002(RequestEntity entity, Result result) {
			super.rc2002(entity, result);

			Toast.shortToast(ProduceDetailActivity.this, "没有数据");

		}

		/**
		 * This response code shows a "failed to get details" toast.
		 */
		@Override
		public void rc999(RequestEntity entity, Result result) {
			super.rc999(entity, result);

			Toast.shortToast(ProduceDetailActivity.this, "获取详情失败");

		}
	}

	/**
	 * Stores the product first so the click handlers can use it, then fills each section. The
	 * merchant section is skipped when there is no merchant info, and then no location client is
	 * started.
	 */
	private void fillContent(ProduceInfo produceInfo) {

		this.produceInfo = produceInfo;

		initMaininfo(produceInfo); // 初始化主要信息

		initProduceinfo(produceInfo); // 初始化产品介绍

		initRatingbar(produceInfo); // 初始化评分

		if (produceInfo.getBusinessInfo() != null) {
			initMerchantInfo(produceInfo); // 初始化商户信息
		}

		initBuyInfo(produceInfo); // 初始化惠购

		initOtherProduces(produceInfo); // 初始化其它产品

		initPhotos(produceInfo); // 初始化产品图片

	}

	private void initPhotos(ProduceInfo produceInfo) {

		List<ProducePhoto> proimages = produceInfo.getProductImgs();

		// With no images, imgs stays null and the "tap to view photos" hint keeps its layout
		// default.
		if (proimages != null && proimages.size() > 0) {

			click_show_photos_text.setVisibility(View.VISIBLE);

			// Copies each product photo's name and url into a BusinessImag, the type the image
			// browser takes.
			imgs = new ArrayList<BusinessImag>();

			for (int i = 0; i < proimages.size(); i++) {

				ProducePhoto photo = proimages.get(i);

				BusinessImag bImag = new BusinessImag();

				bImag.setVarExpandImgName(photo.getImgName());
				bImag.setVarExpandImgUrl(photo.getImgUrl());

				imgs.add(bImag);
			}

		}
	}

	/**
	 * Does nothing for a null or empty list, so the section keeps its layout default.
	 */
	private void initOtherProduces(ProduceInfo produceInfo) {

		List<ShortProduceInfo> otherproduces = produceInfo.getOtherProducts();

		if (otherproduces != null && otherproduces.size() > 0) {

			((LinearLayout) findViewById(R.id.prduct_layout)).setVisibility(View.VISIBLE);

			TextView product_count_text = (TextView) findViewById(R.id.product_count_text);

			// Example: five other products give "(5)" here and the expend text plus " (5)" on the
			// toggle text.
			product_count_text.setText("(" + otherproduces.size() + ")");

			product_check_all_text = (TextView) findViewById(R.id.product_check_all_text);

			product_check_all_text.setText(getString(R.string.expend) + " (" + otherproduces.size() + ")");

			for (int i = 0; i < otherproduces.size(); i++) {

				ShortProduceInfo produce = otherproduces.get(i);

				View view = inflater.inflate(R.layout.merchant_produce_item, null);

				ImageView photo_image = (ImageView) view.findViewById(R.id.photo_image);

				TextView title_text = (TextView) view.findViewById(R.id.title_text);

				TextView price_text = (TextView) view.findViewById(R.id.price_text);

				TextView detail_text = (TextView) view.findViewById(R.id.detail_text);

				TextView price_unit_text = (TextView) view.findViewById(R.id.price_unit_text);

				imageloader.load(produce.getProductThumb(), photo_image);

				title_text.setText(produce.getProductName());

				// Prices show only for type 0, the same type that shows the main price in
				// initMaininfo; for other types the price views keep their layout defaults.
				if (produce.getProductType() == 0) {

					price_text.setText(AppUtils.formatPriceText(produce.getProductPrice()));

					price_text.setVisibility(View.VISIBLE);

					price_unit_text.setVisibility(View.VISIBLE);
				}

				detail_text.setText(produce.getProductDescription());

				// Each inflated row is clickable through its own listener.
				view.setFocusable(false);

				view.setOnClickListener(new OtherProduceOnClickListener(produce.getProductId()));

				product_list_layout.addView(view);

				// Rows at index 3 and above (i >= Other_Product_Show_Count) start hidden. Example:
				// with five products, rows 0–2 show and rows 3–4 stay hidden until expanded.
				if (i >= Other_Product_Show_Count) {

					view.setVisibility(View.GONE);
				}

			}
		}
	}

	private void initBuyInfo(ProduceInfo produceInfo) {

		((LinearLayout) findViewById(R.id.buy_info_layout)).setVisibility(View.VISIBLE);

		// Called for every product, so the buy info section is made visible even when the message
		// is empty.
		buy_info_text.setText(produceInfo.getProductBuyMsg());

	}

	/**
	 * Callers make sure getBusinessInfo() is non-null before calling. Besides filling name and
	 * address, this starts the location client used for the distance.
	 */
	private void initMerchantInfo(ProduceInfo produceInfo) {

		merchant_info_layout.setVisibility(View.VISIBLE);

		merchant_name_text.setText(produceInfo.getBusinessInfo().getVarBusinessName());

		TextView merchant_address_text = (TextView) findViewById(R.id.merchant_address_text);

		merchant_address_text.setText(produceInfo.getBusinessInfo().getVarBusinessAddress());

		// mLocClient is created only here, so it stays null for products without merchant info;
		// onPause checks for that.
		mLocClient = new LocationClient(this);

		mLocClient.registerLocationListener(new MyLocationListenner());

		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true);

		option.setCoorType("bd09ll");

		// Asks for a fix every 5000 ms, but the listener stops the client after the first non-null
		// fix.
		option.setScanSpan(5000);

		mLocClient.setLocOption(option);

		mLocClient.start();

	}

	private void initRatingbar(ProduceInfo produceInfo) {

		((LinearLayout) findViewById(R.id.ratingbar_layout)).setVisibility(View.VISIBLE);

		RatingBar ratingbar = (RatingBar) findViewById(R.id.ratingbar);

		// getProductScore() is set straight on the bar; the range and step come from the RatingBar
		// layout.
		ratingbar.setRating(produceInfo.getProductScore());
	}

	private void initProduceinfo(ProduceInfo produceInfo) {

		((LinearLayout) findViewById(R.id.produce_info_layout)).setVisibility(View.VISIBLE);

		TextView produce_name_text = (TextView) findViewById(R.id.produce_name_text);

		produce_name_text.setText(produceInfo.getProductName());

		produce_detail_text.setText(produceInfo.getProductDescription());

	}

	/**
	 * Type 0 shows the price and the buy-it-now buttons and hides ordering. Type 1 hides the price
	 * with INVISIBLE, so its space stays, and shows ordering instead. Any other type leaves all
	 * these views as the layout set them.
	 */
	private void initMaininfo(ProduceInfo produceInfo) {

		imageloader.load(produceInfo.getProductThumb(), produce_photo_image);

		if (produceInfo.getProductType() == 0) {

			price_detail_layout.setVisibility(View.VISIBLE);
			title_price_detail_layout.setVisibility(View.VISIBLE);

			buy_it_now_layout.setVisibility(View.VISIBLE);
			order_layout.setVisibility(View.GONE);
			title_buy_it_now_layout.setVisibility(View.VISIBLE);
			title_order_layout.setVisibility(View.GONE);

			TextView title_price_text = (TextView) findViewById(R.id.title_price_text);

			// The same formatted price fills both the pinned top bar and the inline price row.
			title_price_text.setText(AppUtils.formatPriceText(produceInfo.getProductPrice()));

			TextView price_text_view = (TextView) findViewById(R.id.price_text);

			price_text_view.setText(AppUtils.formatPriceText(produceInfo.getProductPrice()));

		} else if (1 == produceInfo.getProductType()) {

			price_detail_layout.setVisibility(View.INVISIBLE);

			title_price_detail_layout.setVisibility(View.INVISIBLE);

			buy_it_now_layout.setVisibility(View.GONE);
			order_layout.setVisibility(View.VISIBLE);
			title_buy_it_now_layout.setVisibility(View.GONE);
			title_order_layout.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * 获取产品详情
	 */
	private void getProduceDetail() {

		// Defaults to -1, so an intent without the extra skips the lookup and request, and the
		// page stays empty.
		productId = getIntent().getIntExtra("productId", -1);

		if (productId != -1) {

			DBHandler dbHandler = new DBHandler(this);

			// Highlights the collect button from the local favorites before the network data
			// arrives.
			if (dbHandler.isInFavorite(String.valueOf(productId))) {

				topbar_btn_collect.setBackgroundResource(R.drawable.btn_collect_hl);
			}

			Action action = ActionImpl.newInstance(this);

			// The result comes back through the callback; this method only starts the request.
			action.getProduceDetail(productId, new GetProduceDetailActionCallBack(this));
		}

	}

	private void setOtherProducesVisible(int visible) {

		// Starts at index Other_Product_Show_Count, so children 0–2 keep their visibility. With
		// three or fewer children the loop does not run.
		for (int i = Other_Product_Show_Count; i < product_list_layout.getChildCount(); i++) {

			product_list_layout.getChildAt(i).setVisibility(visible);
		}

	}

	/**
	 * Created in initMerchantInfo, and stopped by the listener after the first fix or in onPause.
	 */
	private LocationClient mLocClient;

	/**
	 * 实现定位回调监听
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are ignored and the client keeps running. The first non-null fix sets the
			// distance once, then unregisters this listener and stops the client.
			if (location != null) {

				CalculateDistance(location);

				mLocClient.unRegisterLocationListener(this);

				mLocClient.stop();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * The stored merchant position is "longitude,latitude": index 0 is read as longitude and index
	 * 1 as latitude, then passed to getDistance in latitude, longitude order.
	 */
	private void CalculateDistance(BDLocation location) {

		String longLat_Falg = ",";

		String longLat = produceInfo.getBusinessInfo().getVarBusinessLongLat();

		if (!TextUtils.isEmpty(longLat)) {

			String[] longLatArr = longLat.split(longLat_Falg);

			Double longitude = Double.valueOf(longLatArr[0]);

			Double latitude = Double.valueOf(longLatArr[1]);

			float distance = (float) AppUtils.getDistance(location.getLatitude(), location.getLongitude(), latitude, longitude);

			TextView merchant_distance_text = (TextView) findViewById(R.id.merchant_distance_text);

			String format_pattern = "0.0";

			DecimalFormat nf = new DecimalFormat(format_pattern);

			// The distance is divided by 1000 and shown with one decimal plus "km". Example: 1234
			// gives 1.234, shown as "1.2km".
			merchant_distance_text.setText(nf.format(distance / 1000) + "km");
		}

	}

	@Override
	protected void onPause() {

		super.onPause();

		// Stops the location client if it is still running when the activity leaves the
		// foreground.
		if (mLocClient != null && mLocClient.isStarted()) {

			mLocClient.stop();
		}

	}

}
