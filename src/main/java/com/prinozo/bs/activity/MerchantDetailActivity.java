/*
 * Shows one merchant's detail screen. onCreate binds the views and one shared click listener, then
 * asks an Action for the merchant identified by the "varBusinessEnterId" intent extra. On success,
 * GetMerchantDetailActionCallback hands a MerchantInfo to fillContent, which fills the header,
 * news, products, rating, summary and photo sections. The merchantInfo field stays null until that
 * happens, so most buttons check it first and do nothing before data arrives. News and product
 * rows past a fixed count are added hidden and toggled by their "more" rows, the summary toggles
 * its line limit, and three boolean flags remember each expanded state.
 */
package com.prinozo.bs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.app.BSApplication;
import com.prinozo.bs.bean.BusinessImag;
import com.prinozo.bs.bean.MerchantInfo;
import com.prinozo.bs.bean.MerchantNew;
import com.prinozo.bs.bean.MerchantPhoto;
import com.prinozo.bs.bean.Result;
import com.prinozo.bs.bean.SearchResultResponse;
import com.prinozo.bs.bean.ShortProduceInfo;
import com.prinozo.bs.competence.Competence;
import com.prinozo.bs.competence.DialCompetence;
import com.prinozo.bs.competence.ShareCompetence;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.controller.ResultHandler;
import com.prinozo.bs.http.RequestEntity;
import com.prinozo.bs.lang.ImageLoader;
import com.prinozo.bs.util.AppUtils;
import com.prinozo.bs.util.Toast;
import com.prinozo.bs.util.UserInfoStore;

import java.util.ArrayList;
import java.util.List;

public class MerchantDetailActivity extends BaseActivity {
	/**
	 * Intent extra key under which a SearchResultResponse built from the merchant is sent to
	 * ImageBrowseActivity.
	 */
	public static  final  String BUNDLE_DATA="DetailFragment_bundle_data";
	/**
	 * Number of news rows visible while collapsed. With 5 news items, rows 0 and 1 show and rows 2
	 * to 4 start GONE.
	 */
	private final static  int News_Show_Count=2;
	/**
	 * Number of product rows visible while collapsed; rows from index 3 onward start GONE.
	 */
	private final static  int Product_Show_Count=3;
	/**
	 * Line limit put back on the summary text when it is folded again.
	 */
	private final static  int Detail_Max_Lines=3;
	/**
	 * Read from the launching intent in getMerchantDetail and reused as-is for the order screen.
	 */
	private String varBusinessEnterId=null;
	private ImageLoader imageloader=null;
	private LayoutInflater inflater=null;
	/**
	 * Set only by fillContent. Null means no successful response yet, which is why the click
	 * handlers test it before using it.
	 */
	private MerchantInfo merchantInfo=null;
	/**
	 * Built lazily by CreateSearchResult and then reused for the edit and image-browse screens.
	 */
	private SearchResultResponse mSearchResultResponse=null;
	
	
	private Button activity_detail_topbar_btn_back=null;
	private Button activity_detail_topbar_btn_edit=null;
	private LinearLayout fragment_detail_dail=null;
	private LinearLayout fragment_detail_position=null;
	private LinearLayout fragment_detail_share=null;
	private LinearLayout fragment_detail_order=null;
	private ImageView order_icon=null;
	
	private LinearLayout news_content_layout=null;
	private LinearLayout news_more_layout=null;
	private ImageView news_more_icon=null;
	/**
	 * False means collapsed. Flipped after every click on the news "more" row, so it must start in
	 * step with the rows added GONE.
	 */
	private boolean isNewsExpands=false;
	
	private LinearLayout product_list_layout=null;
	private LinearLayout product_more_layout=null;
	private ImageView product_more_icon=null;
	/**
	 * Collapsed/expanded state of the product list, flipped on each product "more" click.
	 */
	private boolean isproductExpands=false;
	
	private TextView detail_info_text=null;
	private LinearLayout detail_more_layout=null;
	private ImageView detail_more_icon=null;
	private TextView check_all_text=null;
	private TextView news_check_all_text=null;
	private TextView product_check_all_text=null;
	/**
	 * Collapsed/expanded state of the summary text, flipped on each summary "more" click.
	 */
	private boolean isdetailExpands=false;
	
	/**
	 * Photo names and URLs in row order, so a photo row's index is also its index in this list for
	 * the image browser.
	 */
	private ArrayList<BusinessImag> imgs=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_merchant_detail);
		// Reused for every news, product and photo row inflated later.
		inflater=LayoutInflater.from(this);
		imageloader=((BSApplication)getApplicationContext()).getImageLoader();
		activity_detail_topbar_btn_back=(Button) findViewById(R.id.activity_detail_topbar_btn_back);
		activity_detail_topbar_btn_edit=(Button) findViewById(R.id.activity_detail_topbar_btn_edit);
		fragment_detail_dail=(LinearLayout) findViewById(R.id.fragment_detail_dail);
		fragment_detail_position=(LinearLayout) findViewById(R.id.fragment_detail_position);
		fragment_detail_share=(LinearLayout) findViewById(R.id.fragment_detail_share);
		fragment_detail_order=(LinearLayout) findViewById(R.id.fragment_detail_order);
		order_icon=(ImageView) findViewById(R.id.order_icon);
		
		news_content_layout=(LinearLayout) findViewById(R.id.news_content_layout);
		news_more_layout=(LinearLayout) findViewById(R.id.news_more_layout);
		news_more_icon=(ImageView) findViewById(R.id.news_more_icon);
		
		product_list_layout=(LinearLayout) findViewById(R.id.product_list_layout);
		product_more_layout=(LinearLayout) findViewById(R.id.product_more_layout);
		product_more_icon=(ImageView) findViewById(R.id.product_more_icon);
		
		detail_info_text=(TextView) findViewById(R.id.detail_info_text);
		detail_more_icon=(ImageView) findViewById(R.id.detail_more_icon);
		check_all_text=(TextView) findViewById(R.id.check_all_text);
		detail_more_layout=(LinearLayout) findViewById(R.id.detail_more_layout);
		
		news_check_all_text=(TextView) findViewById(R.id.news_check_all_text);
		
		product_check_all_text=(TextView) findViewById(R.id.product_check_all_text);
		
		
		// One listener instance serves all these views and dispatches on the clicked view's id.
		BtnOnclickListener btnOnclickListener=new BtnOnclickListener();
		activity_detail_topbar_btn_back.setOnClickListener(btnOnclickListener);
		activity_detail_topbar_btn_edit.setOnClickListener(btnOnclickListener);
		fragment_detail_dail.setOnClickListener(btnOnclickListener);
		fragment_detail_position.setOnClickListener(btnOnclickListener);
		fragment_detail_share.setOnClickListener(btnOnclickListener);
		fragment_detail_order.setOnClickListener(btnOnclickListener);
		
		news_more_layout.setOnClickListener(btnOnclickListener);
		product_more_layout.setOnClickListener(btnOnclickListener);
		detail_more_layout.setOnClickListener(btnOnclickListener);
		// The request starts only after every view and listener is bound, because its callback
		// writes into those views.
		getMerchantDetail();
	}
	
	private void getMerchantDetail(){
		// If the extra is missing, the id is null and is passed on unchanged.
		varBusinessEnterId=getIntent().getStringExtra("varBusinessEnterId");
		Action action=ActionImpl.newInstance(this);
		// Returns before the data arrives; the result comes back later through
		// GetMerchantDetailActionCallback.
		action.getMerchantDetail(varBusinessEnterId,new GetMerchantDetailActionCallback(this));
	}
	
	/**
	 * Stores the merchant first, so the click handlers and CreateSearchResult can use it. It then
	 * fills each section; the section methods append rows rather than replace them.
	 */
	private void fillContent(MerchantInfo merchantInfo){
		this.merchantInfo=merchantInfo;
		initMaininfo( merchantInfo);
		initNews(merchantInfo);
		initProduces( merchantInfo);
		initRatingbar( merchantInfo);
		initDetailInfo(merchantInfo);
		initPhotos(merchantInfo);
	}
	
	
	/**
	 * Shows the photo section only when the list is non-empty. The first row uses
	 * merchant_photos_item1 and every later row uses merchant_photos_item2. The section header
	 * shows the count as "(n)".
	 */
	private void initPhotos(MerchantInfo merchantInfo){
		List<MerchantPhoto> photos=merchantInfo.getVarBusinessImages();
		if(photos!=null&&photos.size()>0){
			LinearLayout photos_layout=(LinearLayout)findViewById(R.id.photos_layout);
			photos_layout.setVisibility(View.VISIBLE);
			LinearLayout detail_photos_layout=(LinearLayout) findViewById(R.id.detail_photos_layout);
			View view=null;
			// Rebuilt here so the entries line up one-to-one with the rows added below.
			imgs=new ArrayList<BusinessImag>();
			for(int i=0;i<photos.size();i++){
				if(i==0){
					view=inflater.inflate(R.layout.merchant_photos_item1, null);
				}else{
					view=inflater.inflate(R.layout.merchant_photos_item2, null);
				}
				MerchantPhoto photo=photos.get(i);
				ImageView photos_image=(ImageView) view.findViewById(R.id.photos_image);
				imageloader.load(photo.getImgUrl(), photos_image);
				BusinessImag bImag =new BusinessImag();
				bImag.setVarExpandImgName(photo.getImgName());
				bImag.setVarExpandImgUrl(photo.getImgUrl());
				imgs.add(bImag);
				// The row index is captured so the browser opens at the tapped photo, for example
				// index 2 for the third photo.
				view.setOnClickListener(new PhotoOnClickListener(i));
				detail_photos_layout.addView(view);
			}
			TextView photos_count_text=(TextView) findViewById(R.id.photos_count_text);
			photos_count_text.setText("("+photos.size()+")");
		}
	}
	
	/**
	 * Opens ImageBrowseActivity with the whole imgs list, the tapped index and the merchant
	 * summary object.
	 */
	private class PhotoOnClickListener implements OnClickListener{

		private int prosition=0;
		PhotoOnClickListener(int prosition){
			this.prosition=prosition;
		}
		
		@Override
		public void onClick(View v) {
			
			Intent intent=new Intent(MerchantDetailActivity.this,ImageBrowseActivity.class);
			intent.putExtra("ImageBrowseActivity_image_data", imgs);
			intent.putExtra("ImageBrowseActivity_image_index", prosition);
			// merchantInfo is set here because photo rows exist only after fillContent has run.
			SearchResultResponse searchResultResponse=CreateSearchResult();
			intent.putExtra(BUNDLE_DATA, searchResultResponse);
			startActivity(intent);
		}
	}
	
	
	/**
	 * The first call copies fields from merchantInfo, which must be non-null. Later calls return
	 * the same object even if merchantInfo changed. The integer business id becomes text through
	 * concatenation, so 42 turns into "42".
	 */
	private SearchResultResponse CreateSearchResult(){
		if(mSearchResultResponse==null){
			mSearchResultResponse=new SearchResultResponse();
			mSearchResultResponse.setIntBusinessId(merchantInfo.getIntBusinessId()+"");
			mSearchResultResponse.setVarBusinessName(merchantInfo.getVarBusinessName());
			mSearchResultResponse.setVarBusinessThumb(merchantInfo.getVarBusinessThumb());
			mSearchResultResponse.setVarBusinessAddress(merchantInfo.getVarBusinessAddress());
			mSearchResultResponse.setVarBusinessPhone(merchantInfo.getVarBusinessPhone());
			mSearchResultResponse.setVarBusinessSummary(merchantInfo.getVarBusinessSummary());
			mSearchResultResponse.setVarBusinessEnterId(merchantInfo.getVarBusinessEnterId());
			// The enter id is written through both setters, so the object carries it under either
			// property.
			mSearchResultResponse.setVarBussinessEnterId(merchantInfo.getVarBusinessEnterId());
			mSearchResultResponse.setVarBusinessLongLat(merchantInfo.getVarBusinessLongLat());
		}
		return mSearchResultResponse;
	}
	
	private void initDetailInfo(MerchantInfo merchantInfo){
		// Checks only for null, so an empty summary still makes the section visible.
		if(merchantInfo.getVarBusinessSummary()!=null){
			LinearLayout detail_info_layout=(LinearLayout) findViewById(R.id.detail_info_layout);
			detail_info_layout.setVisibility(View.VISIBLE);
			detail_info_text.setText(merchantInfo.getVarBusinessSummary());
		}
	}
	
	/**
	 * The rating section is always shown, unlike the other optional sections. The integer score is
	 * widened to the float that setRating takes.
	 */
	private void initRatingbar(MerchantInfo merchantInfo){
		LinearLayout ratingbar_layout=(LinearLayout) findViewById(R.id.ratingbar_layout);
		ratingbar_layout.setVisibility(View.VISIBLE);
		RatingBar ratingbar=(RatingBar) findViewById(R.id.ratingbar);
		ratingbar.setRating(merchantInfo.getIntBusinessScore());
		
	}
	
	/**
	 * Runs only when the product list is non-empty. It switches the order button's icon to btn_yd,
	 * shows the product section and adds one clickable row per product.
	 */
	private void initProduces(MerchantInfo merchantInfo){
		List<ShortProduceInfo> produces=merchantInfo.getProducts();
		if(produces!=null&&produces.size()>0){
			order_icon.setBackgroundResource(R.drawable.btn_yd);
			LinearLayout prduct_layout=(LinearLayout) findViewById(R.id.prduct_layout);
			prduct_layout.setVisibility(View.VISIBLE);
			View view=null;
			for(int i=0;i<produces.size();i++){
				ShortProduceInfo produce=produces.get(i);
				view=inflater.inflate(R.layout.merchant_produce_item, null);
				ImageView photo_image=(ImageView) view.findViewById(R.id.photo_image);
				TextView title_text=(TextView) view.findViewById(R.id.title_text);
				TextView price_text=(TextView) view.findViewById(R.id.price_text);
				TextView detail_text=(TextView) view.findViewById(R.id.detail_text);
				TextView price_unit_text=(TextView) view.findViewById(R.id.price_unit_text);
				imageloader.load(produce.getProductThumb(), photo_image);
				title_text.setText(produce.getProductName());
				detail_text.setText(produce.getProductDescription());
				// Price and unit are shown only for product type 0; other types keep whatever
				// visibility the row layout gives them.
				if(produce.getProductType()==0){
					price_text.setText(AppUtils.formatPriceText(produce.getProductPrice()));
					price_text.setVisibility(View.VISIBLE);
					price_unit_text.setVisibility(View.VISIBLE);
				}
				
				view.setFocusable(false);
				view.setOnClickListener(new ProduceOnClickListener(produce.getProductId()));
				product_list_layout.addView(view);
				// The row is added first and then hidden. With 5 products, rows 0 to 2 stay
				// visible and rows 3 and 4 wait for expansion.
				if(i>=Product_Show_Count){
					view.setVisibility(View.GONE);
				}
			}
			// The label is the "expend" string plus " (n)". The toggle later swaps that word for
			// "fold" inside this text, so the word must stay in the label.
			product_check_all_text.setText(getString(R.string.expend)+" ("+produces.size()+")");
			TextView product_count_text=(TextView) findViewById(R.id.product_count_text);
			product_count_text.setText("("+produces.size()+")");
		}
	}
	
	/**
	 * Opens the product detail screen for the product id captured when its row was built.
	 */
	private class ProduceOnClickListener implements OnClickListener{

		private int productId;
		ProduceOnClickListener(int productId){
			this.productId=productId;
		}
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(MerchantDetailActivity.this,ProduceDetailActivity.class);
			intent.putExtra("productId", productId);
			startActivity(intent);
		}
		
	}
	
	/**
	 * Changes only rows past the first Product_Show_Count, so the first three always stay visible.
	 * With three rows or fewer, the loop does nothing.
	 */
	private void setProducesVisible(int visible){
		
		for(int i=Product_Show_Count;i<product_list_layout.getChildCount();i++){
			product_list_layout.getChildAt(i).setVisibility(visible);
		}
	}
	
	/**
	 * Same as setProducesVisible, but for news rows past the first News_Show_Count.
	 */
	private void setNewsVisible(int visible){

		for(int i=News_Show_Count;i<news_content_layout.getChildCount();i++){
			news_content_layout.getChildAt(i).setVisibility(visible);
		}
	}
	
	
	/**
	 * Shows the news section only when there are items. Each row stores its MerchantNew as the
	 * view tag, so the click handler reads the tapped item's newsId from the view it gets.
	 */
	private void initNews(MerchantInfo merchantInfo){
		List<MerchantNew> news=merchantInfo.getNews();
		if(news!=null&&news.size()>0){
			LinearLayout news_layout=(LinearLayout) findViewById(R.id.news_layout);
			news_layout.setVisibility(View.VISIBLE);
			
			View view=null;
			for(int i=0;i<news.size();i++){
				view=inflater.inflate(R.layout.merchant_news_item, null);
				TextView newsText=(TextView) view.findViewById(R.id.news_text);
				newsText.setText(news.get(i).getNewsName());
				news_content_layout.addView(view);
				view.setTag(news.get(i));
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(MerchantDetailActivity.this,MerchantNewsDetailActivity.class);
						// merchantInfo here is the method parameter, captured by the anonymous
						// listener; fillContent passes the same object it stores in the field.
						intent.putExtra("varBusinessName", merchantInfo.getVarBusinessName());
						intent.putExtra("varBusinessThumb", merchantInfo.getVarBusinessThumb());
						intent.putExtra("varBusinessPhone", merchantInfo.getVarBusinessPhone());
						intent.putExtra("varBusinessAddress", merchantInfo.getVarBusinessAddress());
						intent.putExtra("varBusinessLongLat", merchantInfo.getVarBusinessLongLat());
						intent.putExtra("varBusinessEnterId", merchantInfo.getVarBusinessEnterId());
						intent.putExtra("newsId", ((MerchantNew)v.getTag()).getNewsId());
						startActivity(intent);
					}
				});
				// Rows at index News_Show_Count and beyond are hidden right after being added;
				// with 3 items only the third is hidden.
				if(i>=News_Show_Count){
					view.setVisibility(View.GONE);
				}
			}
			// Same label format as the product list: the "expend" word plus " (n)", later swapped
			// in place by the toggle.
			news_check_all_text.setText(getString(R.string.expend)+" ("+news.size()+")");
		}
	}
	
	/**
	 * Writes name, address, phone and thumbnail straight from MerchantInfo without null checks.
	 */
	private void initMaininfo(MerchantInfo merchantInfo){
		TextView titleText=(TextView) findViewById(R.id.activity_detail_title_text);
		titleText.setText(merchantInfo.getVarBusinessName());

		TextView addressText=(TextView) findViewById(R.id.detail_address_text);
		addressText.setText(merchantInfo.getVarBusinessAddress());

		TextView phoneText=(TextView) findViewById(R.id.detail_number_text);
		phoneText.setText(merchantInfo.getVarBusinessPhone());

		ImageView photoImage=(ImageView) findViewById(R.id.photo_image);
		imageloader.load(merchantInfo.getVarBusinessThumb(), photoImage);
	}
	
	/**
	 * Handles the response codes: rc2000 fills the screen, rc2002 shows a no-data toast and rc999
	 * shows a failure toast. Each override calls the default handler first.
	 */
	private class GetMerchantDetailActionCallback extends ResultHandler.DefaultResultHandlerCallback{

		public GetMerchantDetailActionCallback(Context context) {
			super(context);
		}
		
		@Override
		public void rc2000(RequestEntity entity, Result result) {
			super.rc2000(entity, result);
			// A null result shows the no-data toast. A non-null result whose parsed MerchantInfo
			// is null leaves the screen unfilled with no message.
			if(result!=null){
				MerchantInfo merchantInfo=result.getResponse(MerchantInfo.class);
				if(merchantInfo!=null){
					fillContent(merchantInfo);
				}
			}else{
				Toast.shortToast(MerchantDetailActivity.this, "没有数据");
			}
		}
		
		@Override
		public void rc2002(RequestEntity entity, Result result) {
			super.rc2002(entity, result);
			Toast.shortToast(MerchantDetailActivity.this, "没有数据");
		}
		
		@Override
		public void rc999(RequestEntity entity, Result result) {
			super.rc999(entity, result);
			Toast.shortToast(MerchantDetailActivity.this, "获取详情失败");
		}
		
	}
	
	/**
	 * Routes every click on the screen by view id. The data-dependent actions do nothing until
	 * merchantInfo is set.
	 */
	private class BtnOnclickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.activity_detail_topbar_btn_back:
				finish();
				break;
			case R.id.activity_detail_topbar_btn_edit:
				// The edit screen receives the cached SearchResultResponse and slides in from the
				// bottom.
				if(merchantInfo!=null){
					Intent editintent=new Intent(MerchantDetailActivity.this,EditActivity.class);
					SearchResultResponse searchResultResponse=CreateSearchResult();
					editintent.putExtra("EditActivity_intent_data", searchResultResponse);
					startActivity(editintent);
					overridePendingTransition(R.anim.activity_slide_in_bottom,R.anim.activity_alpha_out);
				}
				break;
			case R.id.fragment_detail_dail:
				if(merchantInfo!=null){
					Competence c=new DialCompetence(MerchantDetailActivity.this);
					Bundle bundle=new Bundle();
					// The merchant phone number goes to DialCompetence in a Bundle under its
					// expected key.
					bundle.putString("DialCompetence_bundle_number" ,merchantInfo.getVarBusinessPhone());
					c.execute(bundle);
				}
				break;
			case R.id.fragment_detail_position:
				if(merchantInfo!=null){
					Intent mapintent=new Intent(MerchantDetailActivity.this,MapActivity.class);
					mapintent.putExtra("varBusinessName", merchantInfo.getVarBusinessName());
					mapintent.putExtra("varBusinessLongLat", merchantInfo.getVarBusinessLongLat());
					mapintent.putExtra("varBusinessAddress", merchantInfo.getVarBusinessAddress());
					startActivity(mapintent);
					overridePendingTransition(R.anim.activity_slide_in_bottom,R.anim.activity_alpha_out);
				}
				break;
			case R.id.fragment_detail_share:
				if(merchantInfo!=null){
					// Takes the share template from the app config and fills "{1}" with the
					// merchant name and "{2}" with the enter id. For example, the template
					// "{1}:{2}" with name "Shop" and id "7" becomes "Shop:7".
					String sharestring=AppUtils.getConfigInfo(MerchantDetailActivity.this).getBusinessShare();
					sharestring=sharestring.replace("{1}", merchantInfo.getVarBusinessName());
					sharestring=sharestring.replace("{2}", merchantInfo.getVarBusinessEnterId());
					Competence sc=new ShareCompetence(MerchantDetailActivity.this);
					Bundle bundle=new Bundle();
					bundle.putString("ShareCompetence_bundle_content", sharestring);
					sc.execute(bundle);
				}
				break;
			case R.id.fragment_detail_order:
				if(merchantInfo!=null){
					// Ordering needs at least one product. A logged-out user is sent to login
					// instead of the order screen.
					List<ShortProduceInfo> produces=merchantInfo.getProducts();
					if(produces!=null&&produces.size()>0){
						if(UserInfoStore.isLogin(MerchantDetailActivity.this)){
							Intent orderintent=new Intent(MerchantDetailActivity.this,OrderActivity.class);
							// Passes the id taken from the launching intent, not the one from
							// merchantInfo.
							orderintent.putExtra("varBusinessEnterId", varBusinessEnterId);
							startActivity(orderintent);
						}else{
							startLoginActivity();
						}
					}
				}
				break;
			case R.id.news_more_layout:
				// Collapsing hides the extra rows and expanding shows them. The icon and the
				// expend/fold word in the label switch with them, and the count suffix stays
				// unchanged.
				if(isNewsExpands){
					setNewsVisible(View.GONE);
					news_more_icon.setImageResource(R.drawable.icon_detail_info_more);
					news_check_all_text.setText(news_check_all_text.getText().toString().replace(getString(R.string.fold), getString(R.string.expend)));
				}else{
					setNewsVisible(View.VISIBLE);
					news_more_icon.setImageResource(R.drawable.icon_detail_info_less);
					news_check_all_text.setText(news_check_all_text.getText().toString().replace(getString(R.string.expend), getString(R.string.fold)));
				}
				// Flipped after the branch so the next click takes the other path.
				isNewsExpands=!isNewsExpands;
				break;
			case R.id.product_more_layout:
				// Same toggle as the news list, applied to product rows past the first three.
				if(isproductExpands){
					setProducesVisible(View.GONE);
					product_more_icon.setImageResource(R.drawable.icon_detail_info_more);
					product_check_all_text.setText(product_check_all_text.getText().toString().replace(getString(R.string.fold), getString(R.string.expend)));
				}else{
					setProducesVisible(View.VISIBLE);
					product_more_icon.setImageResource(R.drawable.icon_detail_info_less);
					product_check_all_text.setText(product_check_all_text.getText().toString().replace(getString(R.string.expend), getString(R.string.fold)));
				}
				isproductExpands=!isproductExpands;
				break;	
			case R.id.detail_more_layout:
				if(isdetailExpands){
					// Folding puts back the 3-line limit. Unfolding lifts it by using
					// Integer.MAX_VALUE as the limit.
					detail_info_text.setMaxLines(Detail_Max_Lines);
					detail_more_icon.setImageResource(R.drawable.icon_detail_info_more);
					check_all_text.setText(R.string.expend);
				}else{
					detail_info_text.setMaxLines(Integer.MAX_VALUE);
					detail_more_icon.setImageResource(R.drawable.icon_detail_info_less);
					check_all_text.setText(R.string.fold);
				}
				isdetailExpands=!isdetailExpands;
				break;	
			}
		}
	}
}
