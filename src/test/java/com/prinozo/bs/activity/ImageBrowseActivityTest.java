/*
 * Opens the image browser from a backend merchant's photo strip and checks paging, SMS share and
 * download; a second test points the browser at a port with no server and waits for the failure
 * toast. The page label reads current/total, and the download toast carries the saved path, which
 * the first test cuts out and compares byte for byte with the source PNG.
 */
package com.prinozo.bs.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.TestSupport;

import com.prinozo.bs.bean.BusinessImag;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The image browser (J24), opened from a merchant's photo: swipe, share, download. */
@RunWith(RobolectricTestRunner.class)
public class ImageBrowseActivityTest {

	@Test
	public void swipesSharesAndDownloads() throws Exception {
		TestSupport.startBackend();
		MerchantDetailActivity detail = Robolectric.buildActivity(MerchantDetailActivity.class,
				new Intent().putExtra("varBusinessEnterId", "m1001")).setup().get();
		ViewGroup photos = (ViewGroup) detail.findViewById(R.id.detail_photos_layout);
		// The merchant has two photos; tapping the first opens the browser at 1/2.
		TestSupport.waitFor(() -> photos.getChildCount() == 2);
		photos.getChildAt(0).performClick();
		ImageBrowseActivity a = Robolectric.buildActivity(ImageBrowseActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		TextView page = (TextView) a.findViewById(R.id.tv_page);
		assertEquals("1/2", page.getText().toString());

		ViewPager pager = (ViewPager) a.findViewById(R.id.activity_image_browse_viewPager);
		// A fake drag goes through the pager's own touch handling, so its page listener updates
		// the label as a real swipe would; 250 px to the left has to settle on the next page.
		pager.beginFakeDrag(); // a swipe to the left, through the pager's own drag handling
		pager.fakeDragBy(-250);
		pager.endFakeDrag();
		// The page may settle asynchronously, so the label is polled.
		TestSupport.waitFor(() -> page.getText().toString().equals("2/2"));
		assertEquals("m1001-2.png", ((TextView) a.findViewById(R.id.description)).getText().toString());

		a.findViewById(R.id.activity_image_browse_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_sms).performClick();
		String text = shadowOf(a).getNextStartedActivity().getStringExtra("sms_body");
		// The SMS text is the merchant name, then any text, then the image's URL under /img/.
		assertTrue(text, text.matches("老王家政服务中心 .* http://.*/img/m1001-2.png"));

		a.findViewById(R.id.activity_image_browse_download).performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		String saved = ShadowToast.getTextOfLatestToast();
		// The file lands under BestSearch/download with the image's own name.
		assertTrue(saved, saved.matches("图片已保存到：.*/BestSearch/download/m1001-2.png"));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/blank.png")),
				Files.readAllBytes(new File(saved.substring(saved.indexOf('：') + 1)).toPath()));
	}

	@Test
	public void failedDownloadSaysSo() throws Exception {
		BusinessImag img = new BusinessImag();
		img.setVarExpandImgName("gone.png");
		img.setVarExpandImgUrl("http://localhost:1/img/gone.png"); // nothing listens there
		// The browser takes its image list straight from this extra, so no backend is needed here.
		Intent intent = new Intent().putExtra("ImageBrowseActivity_image_data", new ArrayList<BusinessImag>(Arrays.asList(img)));
		ImageBrowseActivity a = Robolectric.buildActivity(ImageBrowseActivity.class, intent).setup().get();
		a.findViewById(R.id.activity_image_browse_download).performClick();
		TestSupport.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
