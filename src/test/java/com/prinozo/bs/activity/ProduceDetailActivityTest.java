/*
 * Exercises the product detail screen with a fixed location given through system properties. setUp
 * writes these properties and clearLocation removes them after each test. open waits until the
 * merchant name is shown, taken as the sign that the product has loaded, and TestSupport.next
 * reads and checks the intent that each tap starts. One test covers display, favourite, share,
 * dial and navigation for product 2001. The other covers the login gate on buying, the reserve
 * path and an unknown product id.
 */
package com.prinozo.bs.activity;

import static com.prinozo.bs.TestSupport.next;
import static com.prinozo.bs.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.TestSupport;
import com.prinozo.bs.bean.ProduceInfo;
import com.prinozo.bs.db.DBHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Product detail (J11): the product, distance, favourite, share, dial, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class ProduceDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		// The expected distance text further down depends on these coordinates.
		System.setProperty("bs.location.latitude", "30.2741");
		System.setProperty("bs.location.longitude", "120.1551");
	}

	@After
	public void clearLocation() {
		System.clearProperty("bs.location.latitude");
		System.clearProperty("bs.location.longitude");
	}

	private static ProduceDetailActivity open(int productId) throws Exception {
		Intent intent = new Intent().putExtra("productId", productId);
		ProduceDetailActivity a = Robolectric.buildActivity(ProduceDetailActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> text(a, R.id.merchant_name_text).length() > 0);
		return a;
	}

	@Test
	public void productShowsAndKeepsFavouriteSharesDialsOpens() throws Exception {
		ProduceDetailActivity a = open(2001);
		assertEquals("招牌回锅肉套餐", text(a, R.id.produce_name_text));
		assertEquals("38.00", text(a, R.id.price_text));
		assertEquals("川味小馆", text(a, R.id.merchant_name_text));
		assertEquals("(3)", text(a, R.id.product_count_text));
		// The distance can arrive after the rest of the product, so it is awaited on its own.
		TestSupport.waitFor(() -> text(a, R.id.merchant_distance_text).equals("0.7km"));

		a.findViewById(R.id.topbar_btn_collect).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// A second tap adds no duplicate: the toast changes, and the favourite query below still
		// finds a single row.
		a.findViewById(R.id.topbar_btn_collect).performClick();
		assertEquals("您已收藏过该商品", ShadowToast.getTextOfLatestToast());
		// The query selects the favourites with content_type 1, and key_value holds the product id
		// as text.
		ArrayList<HashMap<String, String>> favs = new DBHandler(a).queryFavorite("content_type=?", new String[] { "1" });
		assertEquals(1, favs.size());
		assertEquals("2001", favs.get(0).get("key_value"));
		assertTrue(favs.get(0).get("content_value").contains("招牌回锅肉套餐"));

		a.findViewById(R.id.topbar_btn_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_sms).performClick();
		// The SMS body must end with the product name and a link carrying id=2001.
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("sms_body").matches(".*：招牌回锅肉套餐 http://.*id=2001"));
		a.findViewById(R.id.call_image).performClick();
		assertEquals("0571-86001002", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_dail_text_number)).getText().toString());

		a.findViewById(R.id.produce_photo_layout).performClick();
		// This product passes two images to the image browser.
		assertEquals(2, ((ArrayList<?>) next(a, ImageBrowseActivity.class).getSerializableExtra("ImageBrowseActivity_image_data")).size());
		a.findViewById(R.id.merchant_name_text).performClick();
		assertEquals("m1002", next(a, MerchantDetailActivity.class).getStringExtra("varBusinessEnterId"));
		a.findViewById(R.id.merchant_address_layout).performClick();
		assertEquals("人民路 66 号", next(a, MapActivity.class).getStringExtra("varBusinessAddress"));
		((ViewGroup) a.findViewById(R.id.product_list_layout)).getChildAt(0).performClick();
		// The first child of the related-product list opens product 2002.
		assertEquals(2002, next(a, ProduceDetailActivity.class).getIntExtra("productId", 0));
	}

	@Test
	public void buyNowAndReserveNeedLogin() throws Exception {
		ProduceDetailActivity buy = open(2001);
		// Before login, buying opens LoginActivity. After login, the same tap passes the product
		// to SubmitOrdersActivity.
		buy.findViewById(R.id.buy_it_now_layout).performClick();
		next(buy, LoginActivity.class);
		TestSupport.login("13800000000", "123456");
		buy.findViewById(R.id.buy_it_now_layout).performClick();
		assertEquals(2001, ((ProduceInfo) next(buy, SubmitOrdersActivity.class).getSerializableExtra("produceInfo")).getProductId());

		ProduceDetailActivity reserve = open(2004);
		// Reserving passes the id of the product's merchant to OrderActivity.
		reserve.findViewById(R.id.order_layout).performClick();
		assertEquals("m1002", next(reserve, OrderActivity.class).getStringExtra("varBusinessEnterId"));

		// Product 9999 is unknown to the backend, and the screen reports the empty reply with a
		// toast.
		Robolectric.buildActivity(ProduceDetailActivity.class, new Intent().putExtra("productId", 9999)).setup();
		TestSupport.waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
	}
}
