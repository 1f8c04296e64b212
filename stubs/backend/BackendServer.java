/*
 * Stand-in for the BestSearch backend server (the API behind the app's server_url), which cannot be had here.
 * 后端服务器的替身: 状态保存在内存中, 目录数据 (商家、商品、新闻、便民服务、热门标签、配置、最新版本) 来自 seed.json.
 *
 * Build and start it from the project folder (the port defaults to 8086, the one server_url names):
 *   java -cp ~/.m2/repository/com/alibaba/fastjson/1.2.83/fastjson-1.2.83.jar stubs/backend/BackendServer.java [port]
 * Settings (system properties): backend.tokenTtl = lifetime of a token in seconds (default 86400);
 *   backend.dir = folder of seed.json, blank.png and the APK (default stubs/backend).
 *
 * Protocol: GET or POST <server_url>api/<call> with form (or multipart) parameters and the token in the header
 * "token"; every reply is the envelope of bean/Result.
 * Tokens: a request without one is a guest. The catalogue and the account calls (login, register, SMS code)
 * serve anyone and do not look at the token, so the home screen still loads with a stale one; the start-up
 * update check (updateApp) and the calls in TOKEN_CALLS answer an unknown or expired token with 1002, and the
 * app then calls getToken, which renews the token it is sent with (for the same user) or issues a guest token.
 * Calls about a user's account, bookings and orders need a valid token of that user.
 * SMS codes are "sent" by writing them to the log (logger "backend"). The payment notification (Alipay's
 * notify_url) is POST api/pay/notify out_trade_no=<orderSNo>&trade_status=TRADE_SUCCESS, answered "success".
 * Every image URL handed out (img/...) serves blank.png, a plain picture of one colour, or the uploaded one;
 * apk/<file> serves the APK.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer implements HttpHandler {

	private static final Logger LOG = Logger.getLogger("backend");

	private static final Charset UTF8 = Charset.forName("UTF-8"), LATIN1 = Charset.forName("ISO-8859-1");

	/** 检查 Token 的调用: 版本检查、上传商家和用户自己的账号、预订、订单 */
	private static final List<String> TOKEN_CALLS = Arrays.asList("app/update", "business/upload", "user/update",
			"merchant/orderfields", "book", "book/list", "book/delete", "order/submit", "order/list", "order",
			"order/grade");

	private static final String[] USER_FIELDS = { "userName", "userPhone", "userAddress", "userEmail", "userSex",
			"userBirthday", "userQQ", "userWeixin" };

	private static final String[] ORDER_FIELDS = { "orderId", "orderSNo", "orderPhone", "orderTime", "orderUseCode",
			"orderUseCodeQRImg", "orderUseCodeStatus", "orderUseCodeExpire", "orderStatus", "orderScore", "orderTotal",
			"orderCount", "alipayAccount", "notifyUrl" };

	private final JSONObject seed;
	private final byte[] blank, apk;
	private final String apkSignature;
	private final List<JSONObject> merchants, products, users;
	private final List<JSONObject> bookings = new ArrayList<JSONObject>(), orders = new ArrayList<JSONObject>(),
			submissions = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
	private final Random random = new Random();
	private int seq = 100;
	/** 本次请求的服务器地址, 用于生成图片等地址 */
	private String base;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
		start(port);
		LOG.info("BestSearch backend stand-in on http://localhost:" + port + "/");
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", new BackendServer(System.getProperty("backend.dir", "stubs/backend") + "/"));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	private BackendServer(String dir) throws IOException {
		seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dir + "seed.json")), UTF8));
		blank = Files.readAllBytes(Paths.get(dir + "blank.png"));
		apk = Files.readAllBytes(Paths.get(dir + seed.getJSONObject("app").getString("apk")));
		try {
			apkSignature = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
		} catch (Exception e) {
			throw new IOException(e);
		}
		merchants = list(seed.getJSONArray("merchants"));
		products = list(seed.getJSONArray("products"));
		users = list(seed.getJSONArray("users"));
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("/img/")) {
				byte[] data = uploads.get(path.substring(5));
				reply(ex, data == null ? blank : data, "image/png");
			} else if (path.equals("/apk/" + seed.getJSONObject("app").getString("apk"))) {
				reply(ex, apk, "application/vnd.android.package-archive");
			} else if (path.startsWith("/api/")) {
				String out;
				try {
					Map<String, String> p = new HashMap<String, String>();
					List<byte[]> files = new ArrayList<byte[]>();
					parseForm(ex.getRequestURI().getRawQuery(), p);
					String type = ex.getRequestHeaders().getFirst("Content-Type");
					if (type != null && type.startsWith("multipart/form-data")) {
						parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), p, files);
					} else {
						parseForm(new String(body, UTF8), p);
					}
					synchronized (this) {
						base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
						out = api(path.substring(5), p, files, ex.getRequestHeaders().getFirst("token"));
					}
				} catch (RuntimeException e) {
					LOG.log(Level.WARNING, "bad request " + ex.getRequestURI(), e);
					out = result(999, null).toJSONString();
				}
				reply(ex, out.getBytes(UTF8), out.startsWith("{") ? "application/json; charset=UTF-8" : "text/plain");
			} else {
				ex.sendResponseHeaders(404, -1);
			}
		} finally {
			ex.close();
		}
	}

	private String api(String call, Map<String, String> p, List<byte[]> files, String token) {
		JSONObject tok = empty(token) ? null : tokens.get(token);
		boolean valid = tok != null && tok.getLongValue("expires") >= System.currentTimeMillis();
		if (!empty(token) && !valid && TOKEN_CALLS.contains(call)) {
			return result(1002, null).toJSONString(); // Token失效
		}
		if (call.equals("pay/notify")) {
			return payNotify(p);
		}
		String uid = valid ? tok.getString("userId") : null;
		return api(call, p, files, token, uid).toJSONString();
	}

	private JSONObject api(String call, Map<String, String> p, List<byte[]> files, String token, String uid) {
		boolean owner = uid != null && uid.equals(p.get("userId"));
		switch (call) {
		case "token": {
			JSONObject old = empty(token) ? null : tokens.remove(token);
			return result(2000, newToken(old == null ? null : old.getString("userId")));
		}
		case "sms/code": {
			if (empty(p.get("phone"))) {
				return result(4001, null);
			}
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(p.get("phone"), code);
			LOG.info("短信验证码 " + p.get("phone") + ": " + code + " (operType " + p.get("operType") + ")");
			return result(2000, null);
		}
		case "user/register": {
			String phone = p.get("phone");
			if (!codeMatches(phone, p.get("checkCode"))) {
				return result(3003, null);
			}
			if (findUser(phone) != null || findUser(p.get("userName")) != null) {
				return result(3004, null);
			}
			if (empty(p.get("password"))) {
				return result(4001, null);
			}
			smsCodes.remove(phone);
			users.add(new JSONObject().fluentPut("userId", String.valueOf(10001 + users.size()))
					.fluentPut("userName", empty(p.get("userName")) ? phone : p.get("userName"))
					.fluentPut("userPhone", phone).fluentPut("password", p.get("password")).fluentPut("userSex", 1));
			return result(4000, null);
		}
		case "user/password": {
			String phone = p.get("phone");
			if (!codeMatches(phone, p.get("checkCode"))) {
				return result(3003, null);
			}
			JSONObject user = findUser(phone);
			if (user == null || empty(p.get("password"))) {
				return result(4003, null);
			}
			smsCodes.remove(phone);
			user.put("password", p.get("password"));
			return result(4002, null);
		}
		case "user/login": {
			JSONObject user = findUser(p.get("userName"));
			if (user == null) {
				return result(3002, null);
			}
			if (!user.getString("password").equals(p.get("password"))) {
				return result(3001, null);
			}
			JSONObject t = newToken(user.getString("userId"));
			return result(3000, userInfo(user).fluentPut("userToken", t.get("token")).fluentPut("userTokenExpired",
					t.get("expiresIn")));
		}
		case "user/update": {
			JSONObject info = parseObject(p.get("userInfo"));
			JSONObject user = uid == null ? null : findById(users, "userId", uid);
			JSONObject other = info == null ? null : findUser(info.getString("userPhone"));
			if (user == null || info == null || !uid.equals(info.getString("userId"))
					|| empty(info.getString("userPhone")) || other != null && other != user) {
				return result(4003, null); // 不是自己的账号, 或手机号已被别人使用
			}
			for (String key : USER_FIELDS) {
				user.put(key, info.get(key));
			}
			if (!files.isEmpty()) {
				user.put("userThumb", upload(files.get(0)));
			}
			return result(4002, null);
		}
		case "app/update": {
			JSONObject app = seed.getJSONObject("app");
			boolean update = compareVersion(p.get("versionName"), app.getString("versionName")) < 0;
			return result(2000, new JSONObject().fluentPut("isUpdate", update)
					.fluentPut("updateMessage", update ? app.getString("updateMessage") : "已是最新版本")
					.fluentPut("updateSignature", apkSignature).fluentPut("updateUrl", base + "apk/" + app.getString("apk")));
		}
		case "config":
			return result(2000, seed.getJSONObject("config"));
		case "hotlabels":
			return result(2000, seed.getJSONArray("hotLabels"));
		case "cons": {
			JSONArray cons = new JSONArray();
			for (Object c : seed.getJSONArray("cons")) {
				JSONObject con = ((JSONObject) c).clone();
				cons.add(con.fluentPut("varConesIcon", img(con.getString("varConesIcon"))));
			}
			return result(2000, cons);
		}
		case "products": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject product : products) {
				if (product.getBooleanValue("onShelf") && (p.get("keyWords") == null
						|| product.getString("productName").contains(p.get("keyWords")))) {
					list.add(shortProduct(product));
				}
			}
			return page(list, p);
		}
		case "merchants":
		case "search/keywords":
		case "search/cons":
		case "search/hotlabel": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject merchant : merchants) {
				if (matches(call, merchant, p)) {
					list.add(searchResult(merchant));
				}
			}
			return page(list, p);
		}
		case "merchant": {
			JSONObject m = findById(merchants, "varBusinessEnterId", p.get("varBusinessEnterId"));
			if (m == null) {
				return result(2002, null);
			}
			JSONArray news = new JSONArray();
			for (Object n : m.getJSONArray("news")) {
				news.add(new JSONObject().fluentPut("newsId", ((JSONObject) n).get("newsId"))
						.fluentPut("newsName", ((JSONObject) n).get("newsTitle")));
			}
			return result(2000, searchResult(m).fluentPut("intBusinessScore", m.get("intBusinessScore"))
					.fluentPut("varBusinessImages", photos(m)).fluentPut("news", news)
					.fluentPut("products", productsOf(m, -1, null)));
		}
		case "merchant/news": {
			JSONObject m = findById(merchants, "varBusinessEnterId", p.get("varBusinessEnterId"));
			JSONObject news = m == null ? null : findById(list(m.getJSONArray("news")), "newsId", p.get("newsId"));
			return news == null ? result(2002, null) : result(2000, pick(news, "newsTitle", "newsDate", "newsContent"));
		}
		case "product": {
			JSONObject product = findById(products, "productId", p.get("productId"));
			if (product == null) {
				return result(2002, null);
			}
			JSONObject m = findById(merchants, "varBusinessEnterId", product.getString("enterId"));
			return result(2000, shortProduct(product).fluentPut("productScore", product.get("productScore"))
					.fluentPut("productBuyMsg", product.get("productBuyMsg")).fluentPut("productImgs", photos(product))
					.fluentPut("businessInfo", shortMerchant(m)).fluentPut("otherProducts", productsOf(m, -1, product)));
		}
		case "merchant/orderfields": {
			JSONObject m = findById(merchants, "varBusinessEnterId", p.get("varBusinessEnterId"));
			if (!owner) {
				return result(999, null);
			}
			return m == null ? result(2002, null) : result(2000, new JSONObject()
					.fluentPut("user", userInfo(findById(users, "userId", uid))).fluentPut("products", productsOf(m, 1, null))
					.fluentPut("extFields", m.get("extFields")).fluentPut("business", shortMerchant(m)));
		}
		case "book": {
			JSONObject m = findById(merchants, "varBusinessEnterId", p.get("varBusinessEnterId"));
			JSONObject product = findById(products, "productId", p.get("productId"));
			if (!owner || m == null || product == null || !m.get("varBusinessEnterId").equals(product.get("enterId"))
					|| product.getIntValue("productType") != 1) {
				return result(4001, null);
			}
			if (!product.getBooleanValue("onShelf")) {
				return result(4006, null); // 商品已下架
			}
			JSONArray fields = parseArray(p.get("extFields"));
			if (num(p.get("count")) <= 0 || fields == null || !requiredFilled(m, fields)) {
				return result(4001, null);
			}
			bookings.add(new JSONObject().fluentPut("bookId", ++seq).fluentPut("userId", uid)
					.fluentPut("productId", product.get("productId")).fluentPut("count", num(p.get("count")))
					.fluentPut("extFields", fields).fluentPut("bookDate", format(new Date(), "yyyy-MM-dd HH:mm")));
			return result(4000, null);
		}
		case "book/list": {
			if (!owner) {
				return result(999, null);
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject b : bookings) {
				if (uid.equals(b.getString("userId"))) {
					list.add(pick(b, "bookId", "bookDate")
							.fluentPut("product", shortProduct(findById(products, "productId", b.getString("productId")))));
				}
			}
			return list.isEmpty() ? result(2002, null) : result(2000, list);
		}
		case "book/delete": {
			JSONObject b = findById(bookings, "bookId", p.get("bookId"));
			if (!owner || b == null || !uid.equals(b.getString("userId"))) {
				return result(4005, null);
			}
			bookings.remove(b);
			return result(4004, null);
		}
		case "order/submit": {
			JSONObject product = findById(products, "productId", p.get("productId"));
			int count = num(p.get("count"));
			if (!owner || product == null || product.getIntValue("productType") != 0) {
				return result(4001, null);
			}
			if (!product.getBooleanValue("onShelf")) {
				return result(4006, null); // 商品已下架
			}
			if (count <= 0) {
				return result(4001, null);
			}
			Date now = new Date();
			JSONObject order = new JSONObject().fluentPut("orderId", ++seq)
					.fluentPut("orderSNo", "BS" + format(now, "yyyyMMddHHmmss") + seq)
					.fluentPut("orderPhone", findById(users, "userId", uid).get("userPhone"))
					.fluentPut("orderTime", format(now, "yyyy-MM-dd HH:mm:ss")).fluentPut("orderUseCodeStatus", 0)
					.fluentPut("orderStatus", 0).fluentPut("orderScore", 0)
					.fluentPut("orderTotal", Math.round(product.getDoubleValue("productPrice") * count * 100) / 100.0)
					.fluentPut("orderCount", count).fluentPut("alipayAccount", seed.get("alipayAccount"))
					.fluentPut("notifyUrl", base + "api/pay/notify").fluentPut("userId", uid)
					.fluentPut("productId", product.get("productId"));
			orders.add(order);
			return result(2000, orderDetail(order));
		}
		case "order/list": {
			if (!owner) {
				return result(999, null);
			}
			int status = num(p.get("orderStatus"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject o : orders) {
				int orderStatus = o.getIntValue("orderStatus");
				if (uid.equals(o.getString("userId")) && (status == 0 && orderStatus == 0 || status == 1
						&& orderStatus == 1 || status == 2 && orderStatus == 1 && o.getIntValue("orderUseCodeStatus") == 0)) {
					list.add(orderDetail(o));
				}
			}
			return list.isEmpty() ? result(2002, null) : result(2000, list);
		}
		case "order": {
			JSONObject o = findById(orders, "orderId", p.get("orderId"));
			if (uid == null) {
				return result(999, null);
			}
			return o == null || !uid.equals(o.getString("userId")) ? result(2002, null) : result(2000, orderDetail(o));
		}
		case "order/grade": {
			JSONObject o = findById(orders, "orderId", p.get("orderId"));
			int score = num(p.get("score"));
			if (uid == null || o == null || !uid.equals(o.getString("userId")) || o.getIntValue("orderStatus") != 1
					|| o.getIntValue("orderScore") != 0 || score < 1 || score > 5 || empty(p.get("content"))) {
				return result(4001, null); // 未付款、已评价或内容不全
			}
			JSONArray images = new JSONArray();
			for (byte[] file : files) {
				images.add(upload(file));
			}
			o.fluentPut("orderScore", score).fluentPut("gradeContent", p.get("content"))
					.fluentPut("gradeAnonymous", Boolean.parseBoolean(p.get("anonymous"))).fluentPut("gradeImages", images);
			return result(4000, null);
		}
		case "business/upload": {
			String enterId = p.get("varBusinessEnterId");
			if (empty(p.get("name"))) {
				return result(1000, null);
			}
			if (!empty(enterId) && findById(merchants, "varBusinessEnterId", enterId) == null) {
				return result(2002, null);
			}
			JSONArray images = new JSONArray();
			for (byte[] file : files) {
				images.add(upload(file));
			}
			JSONObject submission = new JSONObject().fluentPut("images", images);
			for (String key : Arrays.asList("name", "varBusinessEnterId", "address", "longLat", "phone", "description")) {
				submission.put(key, p.get(key));
			}
			submissions.add(submission);
			LOG.info("商家信息提交 " + submission);
			return result(2000, null);
		}
		default:
			return result(999, null);
		}
	}

	/** 支付宝的支付通知: 订单改为已付款, 生成消费码 */
	private String payNotify(Map<String, String> p) {
		JSONObject order = findById(orders, "orderSNo", p.get("out_trade_no"));
		String status = p.get("trade_status");
		if (order == null || !"TRADE_SUCCESS".equals(status) && !"TRADE_FINISHED".equals(status)) {
			return "fail";
		}
		if (order.getIntValue("orderStatus") == 0) {
			String code = String.format("%08d", random.nextInt(100000000));
			Calendar expire = Calendar.getInstance();
			expire.add(Calendar.DAY_OF_MONTH, 30);
			order.fluentPut("orderStatus", 1).fluentPut("orderUseCode", code)
					.fluentPut("orderUseCodeExpire", format(expire.getTime(), "yyyy-MM-dd"))
					.fluentPut("orderUseCodeQRImg", img("qr-" + code + ".png"));
			LOG.info("订单 " + order.get("orderSNo") + " 已付款, 消费码 " + code);
		}
		return "success";
	}

	private JSONObject newToken(String userId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		long ttl = Long.getLong("backend.tokenTtl", 86400L);
		tokens.put(token, new JSONObject().fluentPut("userId", userId)
				.fluentPut("expires", System.currentTimeMillis() + ttl * 1000));
		return new JSONObject().fluentPut("token", token).fluentPut("expiresIn", String.valueOf(ttl));
	}

	private boolean codeMatches(String phone, String code) {
		return code != null && code.equals(smsCodes.get(phone));
	}

	/** 按手机号或用户名找用户 */
	private JSONObject findUser(String name) {
		for (JSONObject user : users) {
			if (name != null && (name.equals(user.getString("userPhone")) || name.equals(user.getString("userName")))) {
				return user;
			}
		}
		return null;
	}

	private static JSONObject findById(List<JSONObject> list, String key, String id) {
		for (JSONObject o : list) {
			if (id != null && id.equals(o.getString(key))) {
				return o;
			}
		}
		return null;
	}

	private static List<JSONObject> list(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : array) {
			list.add((JSONObject) o);
		}
		return list;
	}

	private static boolean matches(String call, JSONObject m, Map<String, String> p) {
		String keyWords = p.get("keyWords");
		switch (call) {
		case "search/keywords":
			return !empty(keyWords) && (m.getString("varBusinessName").contains(keyWords)
					|| m.getString("varBusinessSummary").contains(keyWords)
					|| m.getString("varBusinessAddress").contains(keyWords));
		case "search/cons":
			return m.getJSONArray("cons").contains(p.get("consId"));
		case "search/hotlabel":
			return m.getJSONArray("labels").contains(p.get("labelId"));
		default:
			return true;
		}
	}

	private static boolean requiredFilled(JSONObject merchant, JSONArray values) {
		for (Object f : merchant.getJSONArray("extFields")) {
			JSONObject field = (JSONObject) f;
			JSONObject value = findById(list(values), "fieldId", field.getString("fieldId"));
			if (field.getIntValue("fieldRequired") == 1 && (value == null || empty(value.getString("fieldValue")))) {
				return false;
			}
		}
		return true;
	}

	private String upload(byte[] data) {
		String name = "upload-" + (++seq) + ".jpg";
		uploads.put(name, data);
		return img(name);
	}

	private String img(String name) {
		return base + "img/" + name;
	}

	private JSONArray photos(JSONObject src) {
		JSONArray photos = new JSONArray();
		for (Object name : src.getJSONArray("images")) {
			photos.add(new JSONObject().fluentPut("imgName", name).fluentPut("imgUrl", img((String) name)));
		}
		return photos;
	}

	private JSONObject shortProduct(JSONObject product) {
		return pick(product, "productId", "productName", "productDescription", "productType", "productPrice")
				.fluentPut("productThumb", img(product.getString("productThumb")));
	}

	/** 商家的在架商品; type -1 为全部, except 除外; 预订商品 (type 1, 预订表单) 连已下架的也列出, 预订时答 4006 */
	private List<JSONObject> productsOf(JSONObject merchant, int type, JSONObject except) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject product : products) {
			if ((product.getBooleanValue("onShelf") || type == 1) && product != except
					&& merchant.get("varBusinessEnterId").equals(product.get("enterId"))
					&& (type == -1 || product.getIntValue("productType") == type)) {
				list.add(shortProduct(product));
			}
		}
		return list;
	}

	private static JSONObject shortMerchant(JSONObject m) {
		return pick(m, "varBusinessEnterId", "varBusinessName", "varBusinessAddress", "varBusinessPhone",
				"varBusinessLongLat");
	}

	private JSONObject searchResult(JSONObject m) {
		return shortMerchant(m).fluentPut("varBussinessEnterId", m.get("varBusinessEnterId"))
				.fluentPut("intBusinessId", m.getString("intBusinessId"))
				.fluentPut("varBusinessSummary", m.get("varBusinessSummary"))
				.fluentPut("varBusinessThumb", img(m.getString("varBusinessThumb")));
	}

	private static JSONObject userInfo(JSONObject user) {
		JSONObject info = user.clone();
		info.remove("password");
		return info;
	}

	private JSONObject orderDetail(JSONObject order) {
		return pick(order, ORDER_FIELDS)
				.fluentPut("product", shortProduct(findById(products, "productId", order.getString("productId"))));
	}

	private static JSONObject pick(JSONObject src, String... keys) {
		JSONObject o = new JSONObject();
		for (String key : keys) {
			o.put(key, src.get(key));
		}
		return o;
	}

	/** 分页: startIndex 从1开始, count 为每页条数; 返回的 count 为总数 */
	private static JSONObject page(List<JSONObject> all, Map<String, String> p) {
		int count = num(p.get("count")), start = num(p.get("startIndex"));
		List<JSONObject> sub = count > 0 && start > 0 && start <= all.size()
				? all.subList(start - 1, Math.min(all.size(), start - 1 + count)) : new ArrayList<JSONObject>();
		return result(sub.isEmpty() ? 2002 : 2000, sub.isEmpty() ? null : sub)
				.fluentPut("count", String.valueOf(all.size())).fluentPut("startIndex", String.valueOf(start))
				.fluentPut("nextIndex", String.valueOf(start + sub.size()));
	}

	private static JSONObject result(int status, Object response) {
		return new JSONObject().fluentPut("status", String.valueOf(status)).fluentPut("response", response);
	}

	private static int compareVersion(String a, String b) {
		String[] x = (a == null ? "" : a).split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = num(i < x.length ? x[i] : "0") - num(i < y.length ? y[i] : "0");
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	private static JSONObject parseObject(String json) {
		try {
			return JSON.parseObject(json);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static JSONArray parseArray(String json) {
		try {
			return JSON.parseArray(json);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static void parseForm(String s, Map<String, String> p) throws IOException {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** multipart/form-data: 文本参数放入 p, 文件内容按顺序放入 files */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, List<byte[]> files) {
		for (String part : new String(body, LATIN1).split("--" + Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			byte[] data = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(LATIN1);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (head.contains("filename=")) {
				files.add(data);
			} else if (name.find()) {
				p.put(name.group(1), new String(data, UTF8));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, byte[] data, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, data.length);
		ex.getResponseBody().write(data);
	}
}
