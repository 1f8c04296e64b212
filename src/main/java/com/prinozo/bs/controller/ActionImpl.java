/*
 * Each public method packs its arguments into RequestParams and passes them to send. send reads
 * the current token header, runs the HTTP call on a shared thread pool, reads the body as UTF-8
 * text and gives it to a new ResultHandler. A null body (network or read failure) still goes to
 * ResultHandler, so a failed request reaches the callback as rc999. TokenProcessHandler calls the
 * package-level send(url, params, opts, cb) to resend a request after a token refresh.
 */
package com.prinozo.bs.controller;

import android.content.Context;

import com.prinozo.bs.R;
import com.prinozo.bs.bean.UserInfo;
import com.prinozo.bs.controller.ResultHandler.ResultHandlerCallback;
import com.prinozo.bs.http.HttpExecuter;
import com.prinozo.bs.http.HttpExecuterInterface;
import com.prinozo.bs.http.RequestEntity;
import com.prinozo.bs.http.RequestParams;
import com.prinozo.bs.session.Session;
import com.prinozo.bs.session.User;
import com.prinozo.bs.util.AppUtils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Action 的实现: 在后台线程用 HTTP 请求服务器 (地址为资源 server_url),
 * 结果交给 ResultHandler 在主线程回调. 每个请求都带上 Session 中的 Token (消息头 token).
 * 
 */
public class ActionImpl implements Action {

	private static final int GET = HttpExecuterInterface.GET;
	private static final int POST = HttpExecuterInterface.POST;

	/**
	 * This pool is shared by all instances. A cached pool starts threads as needed and reuses idle
	 * ones, so concurrent requests do not queue behind each other.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	/**
	 * One executor serves all instances; HttpExecuter in turn uses one static pooled client.
	 */
	private static final HttpExecuterInterface HTTP = new HttpExecuter();

	private Context context;

	private String serverUrl;

	private ActionImpl(Context context) {
		// Holds the application context, not an activity, so a pending background request does not
		// keep a closed activity alive.
		this.context = context.getApplicationContext();
		// Paths such as "user/login" are appended directly, so server_url must end with a slash
		// for the result to be a valid address.
		this.serverUrl = context.getString(R.string.server_url) + "api/";
	}

	/**
	 * Each call builds a new instance. Its only state is the context and the base URL; the pool
	 * and HTTP client are static.
	 */
	public static ActionImpl newInstance(Context context) {
		return new ActionImpl(context);
	}

	public void Login(String userName, String password, ResultHandlerCallback cb) {
		send(POST, "user/login", cb, "userName", userName, "password", password);
	}

	public void getToken(ResultHandlerCallback cb) {
		send(POST, "token", cb);
	}

	public void updateApp(boolean isRefresh, ResultHandlerCallback cb) {
		// The installed version name is the only parameter sent.
		send(GET, "app/update", cb, "versionName", AppUtils.getVersion(context));
	}

	public void GetConfigInfo(ResultHandlerCallback cb) {
		send(GET, "config", cb);
	}

	public void getProducesList(String keyWords, int count, int startIndex, boolean isRefresh, ResultHandlerCallback cb) {
		// keyWords may be null. RequestParams.put drops null values, so the parameter is then left
		// out of the query.
		send(GET, "products", cb, "keyWords", keyWords, "count", count, "startIndex", startIndex);
	}

	public void getConSearchService(boolean isRefresh, ResultHandlerCallback cb) {
		send(GET, "cons", cb);
	}

	public void getHotSearchLabel(boolean isRefresh, ResultHandlerCallback cb) {
		send(GET, "hotlabels", cb);
	}

	public void searchByKeyWords(String keyWords, int count, int startIndex, boolean isRefresh, ResultHandlerCallback cb) {
		send(GET, "search/keywords", cb, "keyWords", keyWords, "count", count, "startIndex", startIndex);
	}

	public void searchByCons(String consId, int count, int startIndex, boolean isRefresh, ResultHandlerCallback cb) {
		send(GET, "search/cons", cb, "consId", consId, "count", count, "startIndex", startIndex);
	}

	public void searchByHotLabel(String labelId, int count, int startIndex, boolean isRefresh, ResultHandlerCallback cb) {
		send(GET, "search/hotlabel", cb, "labelId", labelId, "count", count, "startIndex", startIndex);
	}

	public void getMerchantList(int count, int startIndex, boolean isRefresh, ResultHandlerCallback cb) {
		send(GET, "merchants", cb, "count", count, "startIndex", startIndex);
	}

	public void getMerchantDetail(String varBusinessEnterId, ResultHandlerCallback cb) {
		send(GET, "merchant", cb, "varBusinessEnterId", varBusinessEnterId);
	}

	public void getMerchantNewsDetail(String varBusinessEnterId, int newsId, ResultHandlerCallback cb) {
		send(GET, "merchant/news", cb, "varBusinessEnterId", varBusinessEnterId, "newsId", newsId);
	}

	public void getProduceDetail(int productId, ResultHandlerCallback cb) {
		send(GET, "product", cb, "productId", productId);
	}

	public void getMerchantOrderFields(String varBusinessEnterId, String userId, ResultHandlerCallback cb) {
		send(GET, "merchant/orderfields", cb, "varBusinessEnterId", varBusinessEnterId, "userId", userId);
	}

	public void BusinessesBook(String userId, String varBusinessEnterId, int productId, int count, String extFields,
			ResultHandlerCallback cb) {
		send(POST, "book", cb, "userId", userId, "varBusinessEnterId", varBusinessEnterId, "productId", productId,
				"count", count, "extFields", extFields);
	}

	public void getOrderList(String userId, int orderStatus, boolean isRefresh, ResultHandlerCallback cb) {
		send(GET, "order/list", cb, "userId", userId, "orderStatus", orderStatus);
	}

	public void getMyOrderList(String userId, boolean isRefresh, ResultHandlerCallback cb) {
		send(GET, "book/list", cb, "userId", userId);
	}

	public void getOrderDetail(int orderId, boolean isRefresh, ResultHandlerCallback cb) {
		send(GET, "order", cb, "orderId", orderId);
	}

	public void deleteOrder(int bookId, String userId, ResultHandlerCallback cb) {
		send(POST, "book/delete", cb, "bookId", bookId, "userId", userId);
	}

	public void gradeOrder(int orderId, int score, String content, boolean anonymous, List<String> imagePaths,
			ResultHandlerCallback cb) {
		// The text fields are built first. Each image is then added under the same key "images",
		// and having any file makes RequestParams build a multipart body.
		RequestParams params = params("orderId", orderId, "score", score, "content", content, "anonymous", anonymous);
		// A null list means no images, so the body stays form-encoded.
		if (imagePaths != null) {
			for (String path : imagePaths) {
				params.put("images", new File(path));
			}
		}
		// Uses the full-URL send because the params were assembled here, not from key-value pairs.
		send(serverUrl + "order/grade", params, POST, cb);
	}

	public void getSMSCheckCode(String phone, int operType, ResultHandlerCallback cb) {
		send(POST, "sms/code", cb, "phone", phone, "operType", operType);
	}

	public void register(String phone, String userName, String password, String checkCode, ResultHandlerCallback cb) {
		send(POST, "user/register", cb, "phone", phone, "userName", userName, "password", password, "checkCode",
				checkCode);
	}

	public void modifyPassWord(String phone, String password, String checkCode, ResultHandlerCallback cb) {
		send(POST, "user/password", cb, "phone", phone, "password", password, "checkCode", checkCode);
	}

	public void updateUserInfo(UserInfo userInfo, boolean needUpdatePhoto, ResultHandlerCallback cb) {
		// The whole user object goes as one JSON string field.
		RequestParams params = params("userInfo", userInfo.toJSON());
		if (needUpdatePhoto) {
			// userThumb must hold a local file path here. The file is read only when the body is
			// built on the background thread.
			params.put("photo", new File(userInfo.getUserThumb()));
		}
		send(serverUrl + "user/update", params, POST, cb);
	}

	public void uploadBussiness(String name, String varBusinessEnterId, String address, String longLat, String phone,
			String description, List<File> images, ResultHandlerCallback cb) {
		RequestParams params = params("name", name, "varBusinessEnterId", varBusinessEnterId, "address", address,
				"longLat", longLat, "phone", phone, "description", description);
		// Unlike in gradeOrder, images is not checked for null, so callers must pass a list. An
		// empty list gives a form-encoded body.
		for (File image : images) {
			params.put("images", image);
		}
		send(serverUrl + "business/upload", params, POST, cb);
	}

	public void submitOrder(String userId, int productId, int count, ResultHandlerCallback cb) {
		send(POST, "order/submit", cb, "userId", userId, "productId", productId, "count", count);
	}

	/**
	 * Shortcut form: method first, then a path relative to serverUrl, then alternating keys and
	 * values.
	 */
	private void send(int opts, String path, ResultHandlerCallback cb, Object... keyValues) {
		send(serverUrl + path, params(keyValues), opts, cb);
	}

	private static RequestParams params(Object... keyValues) {
		RequestParams params = new RequestParams();
		// keyValues must alternate a String key and its value. An odd count throws
		// ArrayIndexOutOfBoundsException on the last key, and a non-String key throws
		// ClassCastException. For example, ("count", 10, "startIndex", 1) gives count=10 and
		// startIndex=1.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put((String) keyValues[i], keyValues[i + 1]);
		}
		return params;
	}

	/**
	 * 发送请求 (TokenProcessHandler 用它重发失败的请求)
	 * 
	 * @param opts
	 *            请求方式 HttpExecuterInterface.GET / POST
	 */
	void send(final String url, final RequestParams params, final int opts, ResultHandlerCallback cb) {
		// The entity keeps the request so that ResultHandler can hand it to the callback. This is
		// how TokenProcessHandler knows what to resend.
		final RequestEntity entity = new RequestEntity(url, params, opts, cb);
		// The token is read on the calling thread at send time, so a resend made after a refresh
		// picks up the newly stored token.
		User user = Session.getSession(context).getCurrentUser();
		// With no user or no token, no headers are sent; otherwise there is a single "token"
		// header.
		final Header[] headers = user == null || user.getToken() == null ? null
				: new Header[] { new BasicHeader("token", user.getToken().getToken()) };
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Only POST is checked; any other opts value is sent as GET.
				HttpResponse response = opts == POST ? HTTP.post(url, params, headers) : HTTP.get(url, params, headers);
				String json = null;
				try {
					if (response != null) {
						// HttpExecuter returns null on IO failure, which leaves json null.
						json = EntityUtils.toString(response.getEntity(), "UTF-8");
					}
				} catch (Exception e) {
					// A failed body read also leaves json null and is treated like a network
					// failure.
					e.printStackTrace();
				}
				// Parsing happens here on the worker thread; ResultHandler then moves the callback
				// to the main thread.
				new ResultHandler(entity).sendResult(json);
			}
		});
	}
}
