package com.prinozo.bs.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.prinozo.bs.R;
import com.prinozo.bs.TestSupport;
import com.prinozo.bs.bean.OrderDetail;
import com.prinozo.bs.bean.Result;
import com.prinozo.bs.bean.ShortProduceInfo;
import com.prinozo.bs.bean.UpBusinessExtField;
import com.prinozo.bs.bean.UserInfo;
import com.prinozo.bs.controller.ResultHandler.ResultHandlerCallback;
import com.prinozo.bs.http.HttpExecuter;
import com.prinozo.bs.http.RequestEntity;
import com.prinozo.bs.http.RequestParams;
import com.prinozo.bs.session.Session;
import com.prinozo.bs.session.Token;
import com.prinozo.bs.session.User;
import com.prinozo.bs.util.GsonUtils;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request path (ActionImpl, ResultHandler, TokenProcessHandler) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActionImplTest {

	private Context context;
	private Action action;
	private Result last;

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		context = RuntimeEnvironment.getApplication();
		action = ActionImpl.newInstance(context);
	}

	/** Sends a call and returns the status it was dispatched to (its Result in last). */
	private int call(Consumer<ResultHandlerCallback> request) throws InterruptedException {
		String[] rc = { null };
		request.accept((ResultHandlerCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ResultHandlerCallback.class }, (proxy, method, args) -> {
					rc[0] = method.getName();
					last = (Result) args[1];
					return null;
				}));
		TestSupport.waitFor(() -> rc[0] != null);
		return Integer.parseInt(rc[0].substring(2));
	}

	/** Logs in and keeps the token in the Session, as LoginActivity does; returns the userId. */
	private String login(String phone, String password) throws InterruptedException {
		assertEquals(3000, call(cb -> action.Login(phone, password, cb)));
		UserInfo info = last.getResponse(UserInfo.class);
		Token token = new Token();
		token.setToken(info.getUserToken());
		token.setExpiresIn(info.getUserTokenExpired());
		User user = new User();
		user.setToken(token);
		Session.getSession(context).setCurrentUser(user);
		Session.getSession(context).commit(true);
		return info.getUserId();
	}

	@Test
	public void statusesPagingAndARefusedConnection() throws Exception {
		assertEquals(2000, call(cb -> action.getProducesList(null, 10, 1, true, cb)));
		assertEquals("11", last.getCount()); // on-shelf products of the seed
		assertEquals(10, last.getResponseList(ShortProduceInfo.class).size());
		assertEquals(2000, call(cb -> action.getProducesList(null, 10, 11, true, cb)));
		assertEquals(1, last.getResponseList(ShortProduceInfo.class).size());
		assertEquals(2002, call(cb -> action.getProducesList(null, 10, 21, true, cb)));
		assertEquals(2000, call(cb -> action.searchByKeyWords("幸福路", 10, 1, true, cb)));
		assertEquals("2", last.getCount());
		assertEquals(2002, call(cb -> action.getMerchantDetail("m9999", cb)));

		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Resources res = context.getResources();
		Resources deadServer = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.server_url ? "http://localhost:" + port + "/" : super.getString(id);
			}
		};
		Action refused = ActionImpl.newInstance(new ContextWrapper(context) {
			@Override
			public Resources getResources() {
				return deadServer;
			}
		});
		assertEquals(999, call(cb -> refused.GetConfigInfo(cb)));
	}

	@Test
	public void expiredTokenIsRenewedAndTheRequestSentAgain() throws Exception {
		System.setProperty("backend.tokenTtl", "1");
		String userId;
		try {
			userId = login("13800000000", "123456");
		} finally {
			System.clearProperty("backend.tokenTtl");
		}
		String expired = Session.getSession(context).getCurrentUser().getToken().getToken();
		Thread.sleep(1100);
		int[] refreshed = { 0 };
		String[] update = { null };
		action.updateApp(false, new ResultHandler.DefaultResultHandlerCallback(context) {
			@Override
			public void rc2000(RequestEntity entity, Result result) {
				update[0] = result.getResponse();
			}

			@Override
			public void rc1002(RequestEntity preEntity, Result result) { // as HomeActivity does
				refreshed[0]++;
				ActionImpl.newInstance(getContext()).getToken(new TokenProcessHandler(getContext(), preEntity,
						preEntity.getOpts(), preEntity.getProcessCallback()));
			}
		});
		TestSupport.waitFor(() -> update[0] != null);
		assertEquals(1, refreshed[0]);
		assertTrue(update[0].contains("\"isUpdate\":true"));
		assertNotEquals(expired, Session.getSession(context).getCurrentUser().getToken().getToken());
		// the renewed token still belongs to the user
		assertEquals(2000, call(cb -> action.getMerchantOrderFields("m1001", userId, cb)));
	}

	@Test
	public void smsCodeAndPasswordRules() throws Exception {
		List<String> log = new CopyOnWriteArrayList<>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				log.add(record.getMessage());
			}

			@Override
			public void flush() {}

			@Override
			public void close() {}
		};
		Logger.getLogger("backend").addHandler(handler);
		String phone = "13912340001";
		String[] code = { null };
		try {
			action.getSMSCheckCode(phone, 0, null); // the app passes no callback
			TestSupport.waitFor(() -> {
				for (String line : log) {
					Matcher m = Pattern.compile(phone + ": (\\d+)").matcher(line);
					if (m.find()) {
						code[0] = m.group(1);
					}
				}
				return code[0] != null;
			});
		} finally {
			Logger.getLogger("backend").removeHandler(handler);
		}
		assertEquals(3003, call(cb -> action.register(phone, phone, "secret", "wrong", cb)));
		assertEquals(4000, call(cb -> action.register(phone, phone, "secret", code[0], cb)));
		assertEquals(3001, call(cb -> action.Login(phone, "not-secret", cb)));
		login(phone, "secret");
	}

	@Test
	public void offShelfBookingAndAPaidOrderMovingLists() throws Exception {
		String userId = login("13800000000", "123456");
		String fields = GsonUtils.toJson(new UpBusinessExtField[] { new UpBusinessExtField(1, "幸福路 8 号") });
		assertEquals(4006, call(cb -> action.BusinessesBook(userId, "m1004", 2012, 1, fields, cb)));

		assertEquals(2000, call(cb -> action.submitOrder(userId, 2001, 2, cb)));
		OrderDetail order = last.getResponse(OrderDetail.class);
		assertEquals(0, order.getOrderStatus());
		assertTrue(listed(userId, 0, order.getOrderId()));
		assertFalse(listed(userId, 2, order.getOrderId()));

		RequestParams notify = new RequestParams(); // what Alipay posts to the order's notify URL
		notify.put("out_trade_no", order.getOrderSNo());
		notify.put("trade_status", "TRADE_SUCCESS");
		assertEquals("success", EntityUtils.toString(new HttpExecuter().post(order.getNotifyUrl(), notify).getEntity()));
		assertFalse(listed(userId, 0, order.getOrderId()));
		assertTrue(listed(userId, 2, order.getOrderId()));
	}

	private boolean listed(String userId, int orderStatus, int orderId) throws InterruptedException {
		if (call(cb -> action.getOrderList(userId, orderStatus, true, cb)) != 2000) {
			return false;
		}
		for (OrderDetail o : last.getResponseList(OrderDetail.class)) {
			if (o.getOrderId() == orderId) {
				return true;
			}
		}
		return false;
	}
}
