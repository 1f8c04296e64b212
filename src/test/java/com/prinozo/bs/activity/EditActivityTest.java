/*
 * Walks the merchant edit form from MerchantDetailActivity through to submission against the test
 * backend. The commit button's checks are tried one at a time, the address is filled from
 * MapActivity's result, a picture is added through the picker's result, and the request body the
 * server logged is parsed to check every field. Results from child activities are fed back by hand
 * with receiveResult, since Robolectric does not run a started activity by itself.
 */
package com.prinozo.bs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prinozo.bs.R;
import com.prinozo.bs.TestSupport;
import com.prinozo.bs.config.AppConfiger;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J26: reporting a merchant's details (name, address from the map, phone, description, a picture). */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

	/**
	 * The form fields, read once the editor is laid out and then used by commitRefused.
	 */
	private EditText name, address, phone, describe;

	/**
	 * Resetting first keeps a toast from an earlier step from satisfying the assertion.
	 */
	private void commitRefused(String toast) {
		ShadowToast.reset();
		name.getRootView().findViewById(R.id.fragment_edit_commit).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void merchantEditRefusesBadInputThenUploads() throws Exception {
		TestSupport.startBackend();
		MerchantDetailActivity merchant = Robolectric.buildActivity(MerchantDetailActivity.class,
				new Intent().putExtra("varBusinessEnterId", "m1001")).setup().get();
		TextView title = (TextView) merchant.findViewById(R.id.activity_detail_title_text);
		// The edit button is tapped only after the backend's merchant is shown.
		TestSupport.waitFor(() -> "老王家政服务中心".equals(title.getText().toString()));
		merchant.findViewById(R.id.activity_detail_topbar_btn_edit).performClick();
		EditActivity edit = Robolectric.buildActivity(EditActivity.class, shadowOf(merchant).getNextStartedActivity())
				.setup().get();
		// Runs work the editor posted while starting, before its fields are read.
		shadowOf(Looper.getMainLooper()).idle();
		name = (EditText) edit.findViewById(R.id.fragment_edit_name);
		address = (EditText) edit.findViewById(R.id.fragment_edit_address);
		phone = (EditText) edit.findViewById(R.id.fragment_edit_number);
		describe = (EditText) edit.findViewById(R.id.fragment_edit_introduce);
		assertEquals("老王家政服务中心", name.getText().toString());
		assertEquals("0571-86001001", phone.getText().toString());

		// Each case breaks one field and the previous one is corrected first, so each toast comes
		// from a single failing check: a malformed number, a blank number (a single space counts
		// as missing), an empty name, then an empty description.
		phone.setText("12345");
		commitRefused("电话号码格式错误");
		phone.setText(" ");
		commitRefused("请输入电话");
		phone.setText("13912345678");
		name.setText("");
		commitRefused("请输入名称");
		name.setText("老王家政");
		describe.setText("");
		commitRefused("请输入介绍");
		describe.setText("上门保洁");

		// the address from the map: the user leaves the map at the merchant's point
		edit.findViewById(R.id.fragment_edit_address_img).performClick();
		Intent toMap = shadowOf(edit).getNextStartedActivity();
		MapActivity map = Robolectric.buildActivity(MapActivity.class, toMap).setup().get();
		// Finishing the map without a tap returns the merchant's own point, whose address is
		// expected in the form.
		map.finish();
		shadowOf(edit).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertEquals("幸福路 12 号", address.getText().toString());

		// a picture picked (as NewImagePickActivity returns it)
		GridView grid = (GridView) edit.findViewById(R.id.fragment_edit_gridview);
		// The last grid cell is the add-picture cell; tapping it starts NewImagePickActivity.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		Intent toPick = shadowOf(edit).getNextStartedActivity();
		assertEquals(NewImagePickActivity.class.getName(), toPick.getComponent().getClassName());
		File picture = new File(edit.getCacheDir(), "shop.png");
		// A real PNG is copied into the cache so the upload has a readable file.
		Files.copy(new File("stubs/backend/blank.png").toPath(), picture.toPath());
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(picture.getPath());
		// Result code 88 with the EditActivity_localimgs list is what the editor accepts from the
		// picker; the grid then holds the picture plus the add cell, 2 items.
		shadowOf(edit).receiveResult(toPick, 88, new Intent().putStringArrayListExtra("EditActivity_localimgs", picked));
		assertEquals(2, grid.getAdapter().getCount());

		// TestSupport.logged runs the commit click and returns the regex group from the backend's
		// submission log line, starting at its first brace.
		String stored = TestSupport.logged("^商家信息提交 .*?(\\{.*)", () -> edit.findViewById(R.id.fragment_edit_commit).performClick());
		TestSupport.waitFor(edit::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// The uploaded picture is written to the temp directory under an index-prefixed name,
		// 0_shop.png for the first.
		assertTrue(new File(AppConfiger.getTempFileDir(), "0_shop.png").isFile());
		JSONObject sent = JSON.parseObject(stored); // what the server stored
		assertEquals("老王家政", sent.getString("name"));
		assertEquals("m1001", sent.getString("varBusinessEnterId"));
		assertEquals("幸福路 12 号", sent.getString("address"));
		// longLat is longitude first, then latitude, matching the merchant's own point.
		assertEquals("120.1551,30.2741", sent.getString("longLat"));
		assertEquals("13912345678", sent.getString("phone"));
		assertEquals("上门保洁", sent.getString("description"));
		assertEquals(1, sent.getJSONArray("images").size());
	}
}
