/*
 * Covers the merchant detail screen and its news articles against the test backend. Each test
 * opens MerchantDetailActivity with a varBusinessEnterId extra and waits for the title, which
 * fills in asynchronously. It then taps parts of the screen and checks the intent each tap starts,
 * through TestSupport.next or through share and dial, which go through the share and dial dialogs.
 * An unknown merchant id and an unknown news id check the no-data cases.
 */
package com.prinozo.bs.activity;

import static com.prinozo.bs.TestSupport.next;
import static com.prinozo.bs.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.prinozo.bs.R;
import com.prinozo.bs.TestSupport;
import com.prinozo.bs.bean.BusinessImag;
import com.prinozo.bs.bean.SearchResultResponse;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Merchant detail (J9) and its news articles (J10), with dial and share (J38). */
@RunWith(RobolectricTestRunner.class)
public class MerchantDetailActivityTest {

	@Before
	public void startBackend() throws Exception {
		// Each test starts with a fresh backend.
		TestSupport.startBackend();
	}

	/**
	 * The merchant id is the only extra the screen is given.
	 */
	private static MerchantDetailActivity open(String enterId) {
		Intent intent = new Intent().putExtra("varBusinessEnterId", enterId);
		return Robolectric.buildActivity(MerchantDetailActivity.class, intent).setup().get();
	}

	/** Taps "SMS" in the share dialog and returns the text it would send. */
	private static String share(Activity a, int button) {
		a.findViewById(button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_sms).performClick();
		return shadowOf(a).getNextStartedActivity().getStringExtra("sms_body");
	}

	/** Taps the phone and "call" in the dial dialog and returns the number called. */
	private static String dial(Activity a, int button) {
		a.findViewById(button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_dail_btn_sure).performClick();
		return shadowOf(a).getNextStartedActivity().getDataString();
	}

	@Test
	public void detailShowsTheMerchantAndOpensEachPart() throws Exception {
		MerchantDetailActivity a = open("m1002");
		TestSupport.waitFor(() -> text(a, R.id.activity_detail_title_text).equals("川味小馆"));
		assertEquals("人民路 66 号", text(a, R.id.detail_address_text));
		assertEquals("0571-86001002", text(a, R.id.detail_number_text));
		assertEquals("正宗川菜，麻辣鲜香，可预订包间。", text(a, R.id.detail_info_text));
		assertEquals(4.0f, ((RatingBar) a.findViewById(R.id.ratingbar)).getRating(), 0);
		assertEquals("(1)", text(a, R.id.photos_count_text));
		ViewGroup products = (ViewGroup) a.findViewById(R.id.product_list_layout);
		assertEquals(4, products.getChildCount());
		assertEquals(View.GONE, products.getChildAt(3).getVisibility()); // 3 shown until expanded
		a.findViewById(R.id.product_more_layout).performClick();
		assertEquals(View.VISIBLE, products.getChildAt(3).getVisibility());

		((ViewGroup) a.findViewById(R.id.detail_photos_layout)).getChildAt(0).performClick();
		Intent browse = next(a, ImageBrowseActivity.class);
		ArrayList<?> imgs = (ArrayList<?>) browse.getSerializableExtra("ImageBrowseActivity_image_data");
		assertEquals("m1002-1.png", ((BusinessImag) imgs.get(0)).getVarExpandImgName());
		products.getChildAt(0).performClick();
		// The first product row opens product 2001, and the second news row opens news id 2.
		assertEquals(2001, next(a, ProduceDetailActivity.class).getIntExtra("productId", 0));
		((ViewGroup) a.findViewById(R.id.news_content_layout)).getChildAt(1).performClick();
		assertEquals(2, next(a, MerchantNewsDetailActivity.class).getIntExtra("newsId", 0));
		assertEquals("tel:0571-86001002", dial(a, R.id.fragment_detail_dail));
		a.findViewById(R.id.fragment_detail_position).performClick();
		// The map gets the merchant's point as a string, longitude first.
		assertEquals("120.1602,30.2785", next(a, MapActivity.class).getStringExtra("varBusinessLongLat"));
		// The shared text ends with a link whose cid is the merchant id.
		assertTrue(share(a, R.id.fragment_detail_share).matches("我正在使用城市生活手机客户端，查看：川味小馆 http://.*cid=m1002"));
		a.findViewById(R.id.activity_detail_topbar_btn_edit).performClick();
		// The editor receives the whole merchant as a SearchResultResponse.
		SearchResultResponse edit = (SearchResultResponse) next(a, EditActivity.class).getSerializableExtra("EditActivity_intent_data");
		assertEquals("m1002", edit.getVarBusinessEnterId());
		assertEquals("人民路 66 号", edit.getVarBusinessAddress());
	}

	@Test
	public void shareOffersSmsMailAndOthersAndDialCanBeCancelled() throws Exception {
		MerchantDetailActivity a = open("m1003");
		TestSupport.waitFor(() -> text(a, R.id.activity_detail_title_text).equals("安心代驾"));
		a.findViewById(R.id.fragment_detail_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_email).performClick();
		Intent mail = shadowOf(a).getNextStartedActivity();
		// Mail uses an empty mailto: address, with the link text in EXTRA_TEXT.
		assertEquals("mailto:", mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("cid=m1003"));
		a.findViewById(R.id.fragment_detail_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_weixin).performClick();
		// The other-apps option starts a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("cid=m1003"));
		a.findViewById(R.id.fragment_detail_dail).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_dail_btn_cancle).performClick();
		// Cancel closes the dialog and starts nothing.
		assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void orderNeedsLoginAndUnknownMerchantHasNoData() throws Exception {
		MerchantDetailActivity a = open("m1002");
		TestSupport.waitFor(() -> text(a, R.id.activity_detail_title_text).equals("川味小馆"));
		// Without a login, ordering opens LoginActivity; after TestSupport.login the same tap
		// opens OrderActivity for this merchant.
		a.findViewById(R.id.fragment_detail_order).performClick();
		next(a, LoginActivity.class);
		TestSupport.login("13800000000", "123456");
		a.findViewById(R.id.fragment_detail_order).performClick();
		assertEquals("m1002", next(a, OrderActivity.class).getStringExtra("varBusinessEnterId"));

		// An id the backend does not know ends in the 没有数据 toast.
		open("m9999");
		TestSupport.waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void newsArticleShowsAndDialsMapsShares() throws Exception {
		MerchantDetailActivity detail = open("m1002");
		// Two news rows are expected; the first is the article whose link carries nid=1.
		TestSupport.waitFor(() -> ((ViewGroup) detail.findViewById(R.id.news_content_layout)).getChildCount() == 2);
		((ViewGroup) detail.findViewById(R.id.news_content_layout)).getChildAt(0).performClick();
		Activity a = Robolectric.buildActivity(MerchantNewsDetailActivity.class,
				next(detail, MerchantNewsDetailActivity.class)).setup().get();
		TestSupport.waitFor(() -> text(a, R.id.title).equals("新店开业"));
		assertEquals("2014-02-10", text(a, R.id.time));
		assertEquals("川味小馆人民路店开业，全场菜品九折。", text(a, R.id.content));
		assertEquals("tel:0571-86001002", dial(a, R.id.fragment_detail_dail));
		a.findViewById(R.id.fragment_detail_position).performClick();
		assertEquals("川味小馆", next(a, MapActivity.class).getStringExtra("varBusinessName"));
		// An article's shared link carries both its nid and the merchant's cid.
		assertTrue(share(a, R.id.fragment_detail_share).matches(".*：新店开业 http://.*nid=1&cid=m1002"));

		// News id 99 does not exist for m1002; the article screen shows 没有数据 in its title rather
		// than as a toast.
		Intent gone = new Intent().putExtra("varBusinessEnterId", "m1002").putExtra("newsId", 99);
		Activity none = Robolectric.buildActivity(MerchantNewsDetailActivity.class, gone).setup().get();
		TestSupport.waitFor(() -> text(none, R.id.title).equals("没有数据"));
	}
}
