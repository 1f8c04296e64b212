/*
 * Checks the older merchant detail screen built from a SearchResultResponse passed as an intent
 * extra, with no backend call. The shown fields are checked first, then each action is tapped and
 * the intent it starts is read back from the shadow. Dial and SMS share open a dialog, so the
 * dialog's confirm view is tapped before the started intent is read.
 */
package com.prinozo.bs.activity;

import static com.prinozo.bs.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.prinozo.bs.R;
import com.prinozo.bs.bean.SearchResultResponse;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The legacy merchant detail, started with a SearchResultResponse: shows it, dials, shares, map, editor. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	@Test
	public void showsTheMerchantAndOpensItsActions() {
		SearchResultResponse m = new SearchResultResponse();
		m.setVarBusinessName("洁净洗衣坊");
		m.setVarBusinessAddress("庆春路 12 号");
		m.setVarBusinessPhone("0571-86001004");
		m.setVarBusinessSummary("干洗、水洗、皮具护理。");
		// The images field is a JSON array string; its single entry gives the photo count (1) and
		// a one-element list for the image browser.
		m.setVarBusinessImages("[{\"varExpandImgName\":\"a.png\"}]");
		DetailActivity a = Robolectric.buildActivity(DetailActivity.class,
				new Intent().putExtra(DetailActivity.INTENT_DATA, m)).setup().get();
		assertEquals("洁净洗衣坊", text(a, R.id.activity_detail_title_text));
		assertEquals("庆春路 12 号", text(a, R.id.fragment_detail__address));
		// The summary is shown with four leading spaces, which the expected text includes.
		assertEquals("    干洗、水洗、皮具护理。", text(a, R.id.fragment_detail_introduce_text));
		assertEquals("(1)", text(a, R.id.fragment_detail_photo_num));

		GridView photos = (GridView) a.findViewById(R.id.fragment_detail_photo_grid);
		shadowOf(photos).performItemClick(0);
		Intent browse = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageBrowseActivity.class.getName(), browse.getComponent().getClassName());
		assertEquals(1, ((ArrayList<?>) browse.getSerializableExtra("ImageBrowseActivity_image_data")).size());

		a.findViewById(R.id.fragment_detail_dail).performClick();
		// getLatestDialog returns the dial dialog just opened; its confirm button starts the tel:
		// intent checked next.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_dail_btn_sure).performClick();
		assertEquals("tel:0571-86001004", shadowOf(a).getNextStartedActivity().getDataString());
		a.findViewById(R.id.fragment_detail_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_sms).performClick();
		// Only the start of the SMS body is checked: the name and the address joined by one space.
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("sms_body").startsWith("洁净洗衣坊 庆春路 12 号"));
		a.findViewById(R.id.fragment_detail_position).performClick();
		// The map receives the whole merchant object, not just its coordinates.
		assertEquals("洁净洗衣坊", ((SearchResultResponse) shadowOf(a).getNextStartedActivity()
				.getSerializableExtra(MapActivity.INTENT_DATA)).getVarBusinessName());
		// The add-introduction button and the top bar's edit button both open EditActivity with
		// the same merchant, so one loop checks both.
		for (int button : new int[] { R.id.fragment_detail_introduce_add, R.id.activity_detail_topbar_btn_edit }) {
			a.findViewById(button).performClick();
			Intent edit = shadowOf(a).getNextStartedActivity();
			assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
			assertEquals("洁净洗衣坊", ((SearchResultResponse) edit.getSerializableExtra(EditActivity.INTENT_DATA)).getVarBusinessName());
		}
	}
}
