/*
 * Checks the error branch of the request path. It points an Action at a local port with nothing
 * listening and expects result code 999.
 */
package com.prinozo.bs.controller;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.prinozo.bs.R;
import com.prinozo.bs.TestSupport;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request path's error branch: the jobs' replies through the stand-in are tested from their screens. */
@RunWith(RobolectricTestRunner.class)
public class ActionImplTest {

	@Test
	public void aRefusedConnectionIsAnsweredRc999() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		int port;
		// Binding port 0 gets a free port. Closing the socket at once leaves that port with no
		// listener, so a connection to it is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Resources res = context.getResources();
		// Only server_url is overridden, and every other string comes from the real resources.
		Resources deadServer = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.server_url ? "http://localhost:" + port + "/" : super.getString(id);
			}
		};
		// The ContextWrapper hands these resources to ActionImpl, so its requests go to the dead
		// port.
		Action refused = ActionImpl.newInstance(new ContextWrapper(context) {
			@Override
			public Resources getResources() {
				return deadServer;
			}
		});
		TestSupport.call(cb -> refused.GetConfigInfo(cb));
		assertEquals(999, TestSupport.rc);
	}
}
