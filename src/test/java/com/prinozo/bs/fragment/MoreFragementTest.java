/*
 * Tests the app-update flow and the More tab of HomeActivity against the test backend. The first
 * test makes login issue an expired token through a system property. It then checks that starting
 * home renews the token, that an update left uninstalled is offered again at the next start, and
 * that accepting it downloads the package and starts the installer. The second test walks the More
 * tab's rows: the version page with its update button in three states, SMS sharing, the service
 * number dialog, the about page and the web page. progressShown reads the download percentage from
 * the notification's custom view.
 */
package com.prinozo.bs.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.TestSupport;
import com.prinozo.bs.activity.HomeActivity;
import com.prinozo.bs.session.Session;
import com.prinozo.bs.util.AppUtils;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J30 version update, J31 config and J37 the More tab. */
@RunWith(RobolectricTestRunner.class)
public class MoreFragementTest {

	@After
	public void closeHome() {
		TestSupport.closeHome();
	}

	/** The percentage the download notification (ProgressNotify) shows. */
	private static String progressShown(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The percentage exists only in the notification's RemoteViews, so they are inflated
		// against the context and the text is read from the resulting view. The notification is
		// looked up under id 0x120.
		View view = shadowOf(nm).getNotification(0x120).contentView.apply(context, null);
		return ((TextView) view.findViewById(R.id.app_update_progress)).getText().toString();
	}

	@Test
	public void startUpCheckRenewsAnExpiredTokenThenDownloadsAndInstalls() throws Exception {
		TestSupport.startBackend();
		// Set only around the login, so only the token that login issues gets this TTL. The
		// finally block clears the property even if login throws, so later backend calls in any
		// test are unaffected.
		System.setProperty("backend.tokenTtl", "-1");
		try {
			TestSupport.login("13800000000", "123456");
		} finally {
			System.clearProperty("backend.tokenTtl");
		}
		Context app = RuntimeEnvironment.getApplication();
		String expired = Session.getSession(app).getCurrentUser().getToken().getToken();
		HomeActivity home = TestSupport.startHome(null).get();
		// A different token proves the start-up check replaced the expired one.
		assertNotEquals(expired, Session.getSession(app).getCurrentUser().getToken().getToken());
		TestSupport.failedUpdate(home);

		// Starting home again must bring back the offer, since the previous one ended through
		// failedUpdate without an install.
		home = TestSupport.startHome(null).get(); // asked again at the next start
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1.1 版本：\n1. 新增立即购买\n2. 修复若干问题", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The activity finishing marks the end of the download. The install intent is read only
		// after that.
		TestSupport.waitFor(home::isFinishing);
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Compares lengths: the downloaded file must be as long as the stub package the backend
		// serves.
		assertEquals(new File("stubs/backend/BestSearch.apk").length(), new File(install.getData().getPath()).length());
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("下载完成", shadowOf(nm).getNotification(0x120).tickerText);
		assertEquals("100%", progressShown(home));
	}

	@Test
	public void moreTabVersionPageShareServiceAboutAndSite() throws Exception {
		TestSupport.startBackend();
		HomeActivity home = TestSupport.startHome(null).get();
		TestSupport.tab(home, 3);

		home.findViewById(R.id.version_layout).performClick();
		// Idles the main looper so the fragment transaction from the click has run before the
		// version views are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(" V1.0", ((TextView) home.findViewById(R.id.version_text)).getText().toString());
		home.findViewById(R.id.btn_update).performClick();
		// Waits on the count of shown dialogs, not on the latest dialog. Each update check adds
		// one more, so 2 and then 3 tell the two offers apart.
		TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
		TestSupport.failedUpdate(home);
		home.findViewById(R.id.btn_update).performClick();
		TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().size() == 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive", shadowOf(home).getNextStartedActivity().getType());
		assertEquals("100%", progressShown(home));
		// Setting the installed versionName to the offered 1.1 makes the next check answer that
		// the app is already up to date.
		shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName()).versionName = "1.1";
		home.findViewById(R.id.btn_update).performClick();
		TestSupport.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		home.findViewById(R.id.activity_detail_topbar_btn_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		home.findViewById(R.id.share_layout).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.dialog_share_sms).performClick();
		Intent sms = shadowOf(home).getNextStartedActivity();
		// The SMS body is exactly the share text from the config the backend served.
		assertEquals(AppUtils.getConfigInfo(home).getAppShare(), sms.getStringExtra("sms_body"));
		assertTrue(sms.getStringExtra("sms_body").contains("localhost"));

		home.findViewById(R.id.service_layout).performClick();
		Dialog dial = ShadowDialog.getLatestDialog();
		// The service number shown in the dial dialog is 114, and confirming it dials tel:114.
		assertEquals("114", ((TextView) dial.findViewById(R.id.dialog_dail_text_number)).getText().toString());
		dial.findViewById(R.id.dialog_dail_btn_sure).performClick();
		assertEquals("tel:114", shadowOf(home).getNextStartedActivity().getDataString());

		home.findViewById(R.id.about_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The about page shows the aboutUs text from the same served config.
		assertEquals(AppUtils.getConfigInfo(home).getAboutUs(), ((TextView) home.findViewById(R.id.about_us_text)).getText().toString());
		home.findViewById(R.id.activity_detail_topbar_btn_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		home.findViewById(R.id.web_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The web page row loads the site page from the local backend on port 8086.
		assertEquals("http://localhost:8086/html/114.html", shadowOf((WebView) home.findViewById(R.id.web_view)).getLastLoadedUrl());
	}
}
