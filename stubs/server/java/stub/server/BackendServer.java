/*
 * Stand-in for the app's backend server (http://api.example/, the upload host, the image hosts
 * and the update host), which is not available. One HTTP server on 127.0.0.1 answers for every
 * host: the app reaches it through the JVM's proxy setting (http.proxyHost/http.proxyPort), so
 * the request line carries the absolute URL and the server dispatches on its path.
 * State is kept in memory; the catalogue comes from /seed.json on the class path.
 * It sends no SMS (the code is printed on the console) and never confirms a third-party
 * payment by itself: only a test's call (markOrderPaid, markRechargePaid) does.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import stub.server.Http.Part;
import stub.server.Http.Req;
import stub.server.Model.*;

public class BackendServer {

	/** An endpoint of envelope A: returns its "data", or throws Fail for another public_status. */
	private interface Api {
		Object call(Req r) throws Exception;
	}

	private static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Fail(int status, String info) {
			super(info);
			this.status = status;
		}
	}

	/** The service desk's id in the chat (the app's receiverId "1"). */
	public static final String ADVISER_ID = "1";
	private static final String IMAGE_HOST = "images.example/";
	private static final long SMS_VALID_MS = 10 * 60 * 1000L, SMS_RESEND_MS = 60 * 1000L, PAY_WINDOW_MS = 30 * 60 * 1000L;
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private final HttpServer server;
	private final JsonObject seed;
	private JsonObject latestVersion;
	private JsonArray seedArticles;
	private final Map<String, Api> api = new HashMap<>();
	private final Map<String, JsonElement> nextData = new HashMap<>();
	private final Random random = new Random();

	private final Map<String, Device> devices = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Sms> sms = new HashMap<>();
	private final Map<String, Order> orders = new LinkedHashMap<>();
	private final Map<Integer, Recharge> recharges = new LinkedHashMap<>();
	private final List<ConsumeRecord> records = new ArrayList<>();
	private final Map<Integer, Voucher> vouchers = new LinkedHashMap<>();
	private final List<UserMessage> messages = new ArrayList<>();
	private final List<Feedback> feedbacks = new ArrayList<>();
	private final List<Inquiry> inquiries = new ArrayList<>();
	private final List<ChatLog> chats = new ArrayList<>();
	private final Map<String, UploadedFile> files = new HashMap<>();
	private int nextUser = 10001, nextOrder = 1, nextRecharge = 1001, nextVoucher = 101, nextMessage = 1, nextFeedback = 1,
			nextInquiry = 1, nextChat = 1, nextFile = 1;

	/** Starts the stand-in on 127.0.0.1 at the given port (0 = a free port). */
	public BackendServer(int port) throws IOException {
		seed = JsonParser.parseReader(new InputStreamReader(BackendServer.class.getResourceAsStream("/seed.json"),
				StandardCharsets.UTF_8)).getAsJsonObject();
		latestVersion = seed.getAsJsonObject("latestVersion").deepCopy();
		routes();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Starts the stand-in alone: {@code java stub.server.BackendServer [port]} (default 8080, 0 = free port). */
	public static void main(String[] args) throws IOException {
		BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend stand-in listening on 127.0.0.1:" + s.getPort()
				+ " (use it as HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getPort() + ")");
	}

	// ---------------------------------------------------------------- dispatch

	private void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req(ex);
			synchronized (this) {
				Api a = api.get(r.path);
				final JsonElement once = nextData.remove(r.path);
				if (a != null && once != null) a = x -> once;
				if (a != null) {
					Map<String, Object> env = new LinkedHashMap<>();
					try {
						Object data = a.call(r);
						env.put("public_status", 100);
						env.put("data", data);
						env.put("info", "成功");
					} catch (Fail f) {
						env.put("public_status", f.status);
						env.put("data", null);
						env.put("info", f.getMessage());
					}
					log(r, env.get("public_status"));
					Http.sendJson(ex, GSON.toJson(env));
				} else if (r.path.equals("index.php/picture/upload") || r.path.equals("index.php/picture/fileupload")) {
					log(r, "upload");
					Http.sendJson(ex, GSON.toJson(upload(r, r.path.endsWith("fileupload"))));
				} else if (r.path.startsWith("api.php/update")) {
					log(r, "update");
					Http.sendJson(ex, GSON.toJson(map("data", map("android", latestVersion))));
				} else if (r.host.equals("api.example") || !r.method.equals("GET")) {
					log(r, 404);
					Http.send(ex, 404, "text/plain; charset=UTF-8", ("no such endpoint: " + r.path).getBytes(StandardCharsets.UTF_8));
				} else {
					UploadedFile f = files.get(r.path);
					if (f != null) {
						Http.send(ex, 200, Http.contentType(r.path), f.bytes);
					} else {
						Http.send(ex, 200, "image/png", Http.png(r.host + "/" + r.path, 48));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Http.send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void log(Req r, Object result) {
		System.out.println("[backend] " + r.method + " " + r.host + "/" + r.path + " -> " + result);
	}

	private void routes() {
		// A. device, login, registration
		api.put("system/getToken", this::getToken);
		api.put("system/login", this::login);
		api.put("system/thirdLogin", this::thirdLogin);
		api.put("system/thirdRegist", this::thirdRegist);
		api.put("system/sendSms", this::sendSms);
		api.put("system/validateSms", this::validateSms);
		api.put("system/regist", this::regist);
		api.put("system/validateUser", this::validateUser);
		api.put("system/retrievePassword", this::retrievePassword);
		api.put("system/changePassword", this::changePassword);
		// B. profile
		api.put("system/getUserById", this::getUserById);
		api.put("system/updateUser", this::updateUser);
		// C. catalogue
		api.put("system/mainPage", this::mainPage);
		api.put("knowledge/getKnowledgeList", this::knowledgeList);
		api.put("knowledge/getKnowledgeById", this::knowledgeById);
		api.put("system/share", this::share);
		api.put("shop/shopDetails", this::shopDetails);
		api.put("goodsBasic/serviceTypes", r -> seed.get("serviceItems"));
		api.put("carModelCarSeries/findAllCarBrand", this::carBrands);
		api.put("carModelCarSeries/findCarSeriesByBrandId", this::carSeries);
		api.put("carModelCarSeries/findTypeBycategoryId", this::carModels);
		// D. orders and payment
		api.put("order/fastCreateOrder", this::fastCreateOrder);
		api.put("order/completeOrderParams", this::completeOrder);
		api.put("order/pay", this::thirdPayData);
		api.put("order/cancelOrder", this::cancelOrder);
		api.put("order/getOrderList", this::orderList);
		api.put("order/getUserInvitationAmountByOrderAmount", this::invitationAmountOf);
		api.put("order/accountRechargeOrder", this::rechargeOrder);
		// E. balance and trade password
		api.put("system/accountAmount", this::accountAmount);
		api.put("system/getUserConsumeRecord", this::consumeRecords);
		api.put("system/isSetPayPwd", this::isSetPayPwd);
		api.put("system/validatePayPassword", this::validatePayPassword);
		api.put("system/setUserPayPwd", this::setPayPwd);
		api.put("system/modPayPwd", this::modPayPwd);
		// F. vouchers and invitation
		api.put("vouchers/getUserInvitation", this::userInvitation);
		api.put("vouchers/bindInvitation", this::bindInvitation);
		api.put("vouchers/getUserVouchers", this::userVouchers);
		api.put("vouchers/getCanUseVouchers", this::usableVouchers);
		api.put("vouchers/deleteVouchersById", this::deleteVouchers);
		// G. messages, feedback, inquiries, chat
		api.put("system/getUserMessage", this::userMessages);
		api.put("system/deleteUserMessagesByIds", this::deleteUserMessages);
		api.put("feedBack/getAllFeedback", this::feedbackList);
		api.put("feedBack/addFeedBack", this::addFeedback);
		api.put("message/messageList", this::inquiryList);
		api.put("message/messageDetail", this::inquiryDetail);
		api.put("message/submitMessage", this::submitInquiry);
		api.put("pushmessage/messageList", this::chatList);
		api.put("pushmessage/addChatLog", this::addChatLog);
	}

	// ---------------------------------------------------------------- A. device, login, registration

	private Object getToken(Req r) {
		String uuid = r.s("uuid");
		if (uuid == null) throw new Fail(102, "缺少设备标识");
		Device d = devices.get(uuid);
		if (d == null) {
			d = new Device();
			d.uuid = uuid;
			d.token = newToken();
			devices.put(uuid, d);
		}
		d.appVersion = r.s("appVersion");
		return map("tokenid", d.token);
	}

	private Object login(Req r) {
		String key = r.s("loginKey"), pwd = r.s("password");
		if (key == null || pwd == null) return result(1101, "用户名和密码不能为空", "user", null, "token", null);
		User u = userByName(key);
		if (u == null) return result(1102, "用户不存在", "user", null, "token", null);
		if (u.pwdMd5 == null || !(u.pwdMd5.equals(md5(pwd)) || u.pwdMd5.equalsIgnoreCase(pwd)))
			return result(1103, "密码错误", "user", null, "token", null);
		return result(1100, "登录成功", "user", u, "token", newSession(u));
	}

	private Object thirdLogin(Req r) {
		String key = r.s("loginKey", "tokenkey"), source = r.s("source");
		if (key == null || source == null) return result(1101, "参数不完整", "user", null);
		for (User u : users.values()) {
			if (key.equals(u.thirdAccounts.get(source))) return result(1100, "登录成功", "user", u, "token", newSession(u));
		}
		return result(1102, "用户不存在", "user", null);
	}

	private Object thirdRegist(Req r) {
		String key = r.s("tokenkey", "loginKey"), source = r.s("source"), mobile = r.s("mobile", "phoneNum");
		if (key == null || source == null) return result(1101, "参数不完整");
		if (!isMobile(mobile)) return result(1202, "手机号码错误");
		for (User u : users.values()) {
			if (key.equals(u.thirdAccounts.get(source))) return result(1208, "该第三方账号已经被绑定");
		}
		Sms s = sms.get(mobile);
		if (s == null || !s.validated) return result(1202, "手机号码未验证");
		User u = userByName(mobile);
		if (u != null && u.thirdAccounts.containsKey(source)) return result(1201, "该手机已绑定该三方平台的其他账户");
		if (u == null) {
			u = newUser(mobile, null);
			u.nickname = r.s("nickname") == null ? "" : r.s("nickname");
			String head = r.s("headUrl");
			if (head != null) u.headimg = head.replaceFirst("^https?://", "");
		}
		u.thirdAccounts.put(source, key);
		sms.remove(mobile);
		return result(1200, "绑定成功");
	}

	private Object sendSms(Req r) {
		String phone = r.s("phoneNum", "mobile", "mobileNum");
		if (!isMobile(phone)) return result(1601, "手机号码不正确");
		Sms s = sms.get(phone);
		long now = System.currentTimeMillis();
		if (s != null && now - s.sentAt < SMS_RESEND_MS) return result(1601, "验证码已发送，请60秒后再试");
		s = new Sms();
		s.phone = phone;
		s.code = String.format("%06d", random.nextInt(1000000));
		s.sentAt = now;
		sms.put(phone, s);
		System.out.println("[backend] SMS to " + phone + ": verification code " + s.code);
		return result(1600, "验证码已发送");
	}

	private Object validateSms(Req r) {
		Sms s = sms.get(r.s("phoneNum", "mobile", "mobileNum"));
		boolean ok = s != null && s.code.equals(r.s("code")) && System.currentTimeMillis() - s.sentAt < SMS_VALID_MS;
		if (ok) s.validated = true;
		return map("code", ok ? 1 : 0);
	}

	private Object regist(Req r) {
		String phone = r.s("phoneNum", "mobile", "mobileNum"), pwd = r.s("password");
		if (!isMobile(phone)) return result(2602, "手机号码不正确");
		if (userByName(phone) != null) return result(2603, "该手机号已注册");
		Sms s = sms.get(phone);
		if (s == null || !s.validated) return result(2601, "请先验证手机号");
		if (pwd == null || pwd.length() < 6 || pwd.length() > 16) return result(2601, "密码应为6-16位");
		newUser(phone, pwd);
		sms.remove(phone);
		return result(2600, "注册成功");
	}

	private Object validateUser(Req r) {
		String phone = r.s("phoneNum", "mobile", "mobileNum");
		if (phone == null) return result(1401, "手机号不能为空");
		if (!isMobile(phone)) return result(1402, "手机号码不正确");
		return userByName(phone) != null ? result(1407, "手机号已注册") : result(1405, "用户不存在");
	}

	private Object retrievePassword(Req r) {
		String phone = r.s("mobileNum", "phoneNum", "mobile"), pwd = r.s("newPassword");
		if (!isMobile(phone)) return result(1701, "手机号码不正确");
		User u = userByName(phone);
		if (u == null) return result(1700, "手机号不存在");
		Sms s = sms.get(phone);
		if (s == null || !s.code.equals(r.s("code")) || System.currentTimeMillis() - s.sentAt >= SMS_VALID_MS)
			return result(1501, "验证码错误");
		if (pwd == null) return result(1401, "新密码不能为空");
		u.pwdMd5 = md5(pwd);
		sms.remove(phone);
		return result(1302, "密码已重置");
	}

	private Object changePassword(Req r) {
		User u = needUser(r);
		String old = r.s("oldPassword"), pwd = r.s("newPassword");
		if (old == null || pwd == null) throw new Fail(102, "参数不完整");
		if (u.pwdMd5 == null || !u.pwdMd5.equals(md5(old))) return result(1301, "原密码错误");
		if (old.equals(pwd)) return result(1300, "新密码与原密码相同");
		u.pwdMd5 = md5(pwd);
		sessions.values().removeIf(u.id::equals);
		return result(1302, "修改成功");
	}

	// ---------------------------------------------------------------- B. profile

	private Object getUserById(Req r) {
		User me = needUser(r);
		User u = users.get(r.s("id", "userId"));
		return u == null ? me : u;
	}

	private Object updateUser(Req r) {
		User u = needUser(r);
		String nickname = r.s("nickname");
		if (nickname != null) {
			for (User o : users.values()) {
				if (o != u && nickname.equals(o.nickname)) return result(1406, "昵称已被使用");
			}
			u.nickname = nickname;
		}
		String img = r.s("img_id");
		if (img != null) u.headimg = IMAGE_HOST + img.split(",")[0];
		JsonObject[] found = findModel(r.i("carTypeId", -1));
		if (found != null) {
			u.carTypeId = found[2].get("id").getAsString();
			u.carType = found[2].get("seryname").getAsString();
			u.carBrandId = found[0].get("brandid").getAsString();
			u.carBrand = found[0].get("brandname").getAsString();
		}
		JsonObject brand = brand(r.i("carBrandId", -1));
		if (brand != null) {
			u.carBrandId = brand.get("brandid").getAsString();
			u.carBrand = brand.get("brandname").getAsString();
		}
		u.driveAge = r.i("driveAge", u.driveAge);
		return result(1400, "修改成功");
	}

	// ---------------------------------------------------------------- C. catalogue

	private Object mainPage(Req r) {
		JsonArray kl = new JsonArray();
		JsonArray all = seed.getAsJsonArray("knowledge");
		for (int i = 0; i < all.size() && i < seed.get("homeKnowledgeCount").getAsInt(); i++) kl.add(knowledgeItem(all.get(i).getAsJsonObject()));
		return map("ad", seed.get("banners"), "kl", kl);
	}

	private Object knowledgeList(Req r) {
		List<Object> items = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray("knowledge")) items.add(knowledgeItem(e.getAsJsonObject()));
		int size = Math.max(1, r.i("size", r.i("pageSize", 20))), page = Math.max(1, r.i("currentPage", 1));
		return map("currentPage", page, "pageSize", size, "total", items.size(), "totalPage", pages(items.size(), size),
				"contend", page(items, page, size));
	}

	private static JsonObject knowledgeItem(JsonObject k) {
		JsonObject o = new JsonObject();
		for (String key : new String[] { "id", "title", "summary", "pictureUrl" }) o.add(key, k.get(key));
		return o;
	}

	private Object knowledgeById(Req r) {
		JsonObject k = byId(seed.getAsJsonArray("knowledge"), "id", r.s("id"));
		if (k == null) throw new Fail(500, "文章不存在");
		return k;
	}

	private Object share(Req r) {
		String type = r.s("type"), id = r.s("id") == null ? "" : r.s("id");
		JsonObject tpl = type == null ? null : seed.getAsJsonObject("share").getAsJsonObject(type);
		if (tpl == null) throw new Fail(500, "分享类型不存在");
		JsonObject source = "1".equals(type) ? byId(seed.getAsJsonArray("knowledge"), "id", id)
				: "4".equals(type) ? byId(seed.getAsJsonArray("stores"), "id", id) : null;
		if (("1".equals(type) || "4".equals(type)) && source == null) throw new Fail(500, "分享内容不存在");
		Map<String, Object> out = new LinkedHashMap<>();
		for (Map.Entry<String, JsonElement> e : tpl.entrySet()) {
			String text = e.getValue().getAsString().replace("{id}", id);
			if (source != null) {
				for (Map.Entry<String, JsonElement> f : source.entrySet()) text = text.replace("{" + f.getKey() + "}", f.getValue().getAsString());
			}
			out.put(e.getKey(), text);
		}
		return out;
	}

	private Object shopDetails(Req r) {
		JsonObject s = byId(seed.getAsJsonArray("stores"), "id", r.s("shopId", "id"));
		if (s == null) throw new Fail(500, "门店不存在");
		return s;
	}

	private Object carBrands(Req r) {
		JsonArray out = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("brands")) {
			JsonObject b = e.getAsJsonObject().deepCopy();
			b.remove("series");
			out.add(b);
		}
		return out;
	}

	private Object carSeries(Req r) {
		JsonObject b = brand(r.i("carBrandId", r.i("brandId", -1)));
		if (b == null) throw new Fail(500, "品牌不存在");
		Map<String, JsonArray> groups = new LinkedHashMap<>();
		for (JsonElement e : b.getAsJsonArray("series")) {
			JsonObject s = e.getAsJsonObject(), c = new JsonObject();
			c.add("categoryId", s.get("categoryId"));
			c.add("categoryName", s.get("categoryName"));
			groups.computeIfAbsent(s.get("group").getAsString(), k -> new JsonArray()).add(c);
		}
		List<Object> out = new ArrayList<>();
		for (Map.Entry<String, JsonArray> g : groups.entrySet()) out.add(map("brandName", g.getKey(), "data", g.getValue()));
		return out;
	}

	private Object carModels(Req r) {
		int id = r.i("categoryId", -1);
		for (JsonElement b : seed.getAsJsonArray("brands")) {
			for (JsonElement e : b.getAsJsonObject().getAsJsonArray("series")) {
				if (e.getAsJsonObject().get("categoryId").getAsInt() != id) continue;
				Map<String, JsonArray> groups = new LinkedHashMap<>();
				for (JsonElement m : e.getAsJsonObject().getAsJsonArray("models")) {
					JsonObject o = m.getAsJsonObject(), c = new JsonObject();
					c.add("id", o.get("id"));
					c.add("seryname", o.get("seryname"));
					groups.computeIfAbsent(o.get("year").getAsString(), k -> new JsonArray()).add(c);
				}
				List<Object> out = new ArrayList<>();
				for (Map.Entry<String, JsonArray> g : groups.entrySet()) out.add(map("name", g.getKey(), "data", g.getValue()));
				return out;
			}
		}
		throw new Fail(500, "车系不存在");
	}

	// ---------------------------------------------------------------- D. orders and payment

	private Object fastCreateOrder(Req r) {
		User u = needUser(r);
		expireOrders();
		if (!isMobile(r.s("usermobile", "mobile"))) return map("state", -1);
		JsonArray goods;
		try {
			goods = JsonParser.parseString(r.s("goods")).getAsJsonArray();
		} catch (RuntimeException e) {
			throw new Fail(102, "请选择服务项目");
		}
		if (goods.size() == 0) throw new Fail(102, "请选择服务项目");
		Order o = new Order();
		o.userId = u.id;
		o.orderServiceType = r.i("goodsType", 1);
		for (JsonElement e : goods) {
			JsonObject g = e.getAsJsonObject();
			Good good = new Good();
			good.goodsid = g.get("goodsid").getAsInt();
			good.amount = g.has("amount") ? Math.max(1, g.get("amount").getAsInt()) : 1;
			JsonObject item = byId(seed.getAsJsonArray("serviceItems"), "id", String.valueOf(good.goodsid));
			good.goodsname = item != null ? item.get("name").getAsString() : g.get("goodsname").getAsString();
			double price = item != null ? item.get("marketPrice").getAsDouble() : g.get("orinal_amount").getAsDouble();
			good.orinalAmount = r2(price * good.amount);
			o.goods.add(good);
			o.orinalAmount = r2(o.orinalAmount + good.orinalAmount);
		}
		o.name = r.s("name");
		o.usermobile = r.s("usermobile", "mobile");
		o.expDate = r.s("exp_date");
		o.userRemark = r.s("user_remark") == null ? "" : r.s("user_remark");
		o.ownerRemark = r.s("owner_remark") == null ? "" : r.s("owner_remark");
		Object answer = settle(o, u, r);
		if (answer != null) return answer;
		o.orderno = newOrderNo(o.orderServiceType);
		o.createdAt = System.currentTimeMillis();
		o.changedate = fmt(o.createdAt);
		o.cancelEndTime = fmt(o.createdAt + PAY_WINDOW_MS);
		orders.put(o.orderno, o);
		commit(o, u);
		return map("state", 1, "orderno", o.orderno, "payType", r.i("pay_way", -1), "payAmount", o.thirdAmount);
	}

	private Object completeOrder(Req r) {
		User u = needUser(r);
		expireOrders();
		Order o = orders.get(r.s("orderno", "orderNo"));
		if (o == null || !o.userId.equals(u.id)) throw new Fail(500, "订单不存在");
		if (o.orderstatus != 1) throw new Fail(500, "订单状态不允许修改");
		Order before = new Order();
		copyTerms(o, before);
		giveBack(o, u);
		Object answer = settle(o, u, r);
		if (answer != null) {
			copyTerms(before, o);
			take(o, u);
			return answer;
		}
		commit(o, u);
		return map("state", 1, "orderno", o.orderno, "payType", r.i("pay_way", -1), "payAmount", o.thirdAmount);
	}

	private static void copyTerms(Order from, Order to) {
		to.voucherNo = from.voucherNo;
		to.invitationAmount = from.invitationAmount;
		to.saleAmount = from.saleAmount;
		to.payAmount = from.payAmount;
		to.balancePaid = from.balancePaid;
		to.thirdAmount = from.thirdAmount;
		to.isBalancePay = from.isBalancePay;
		to.payWay = from.payWay;
	}

	/**
	 * Works out voucher, invitation amount, balance part and pay way of an order and sets them on
	 * it; returns the failure answer instead (leaving the order as it was), or null when the order
	 * can be taken. The user's state is not touched except the trade password's failure count.
	 */
	private Object settle(Order o, User u, Req r) {
		double total = o.orinalAmount;
		int voucherNo = r.i("vouchers_no", 0);
		double voucherAmount = 0;
		if (voucherNo != 0) {
			Voucher v = vouchers.get(voucherNo);
			if (v == null || v.deleted || v.status != 1 || !u.id.equals(v.userId) || !inDate(v)) return map("state", -7);
			if (v.denomination > total) return map("state", -9);
			voucherAmount = v.denomination;
		}
		int invitation = (int) Math.min(invitationBonus(u), Math.floor(total - voucherAmount));
		double rest = r2(total - voucherAmount - invitation);
		boolean useBalance = "1".equals(r.s("isBalancePay"));
		double balancePart = 0;
		if (useBalance) {
			if (u.tradePwdMd5 == null || u.frozen || u.tradePwdFails >= 6) return map("state", -5);
			String pwd = r.s("payPwd");
			if (pwd == null || !u.tradePwdMd5.equals(md5(pwd))) {
				u.tradePwdFails++;
				return map("state", -4);
			}
			u.tradePwdFails = 0;
			balancePart = Math.min(u.ableBalance, rest);
			if (r.s("balancePayAmount") != null) balancePart = Math.min(balancePart, r.d("balancePayAmount", 0));
			balancePart = r2(Math.max(0, balancePart));
		}
		double third = r2(rest - balancePart);
		int payWay = r.i("pay_way", -1);
		if (third > 0 && (payWay < 1 || payWay > 3)) return map("state", -5);
		o.voucherNo = voucherNo;
		o.invitationAmount = invitation;
		o.saleAmount = rest;
		o.payAmount = rest;
		o.balancePaid = balancePart;
		o.thirdAmount = third;
		o.isBalancePay = useBalance ? 1 : 0;
		o.payWay = payWay >= 1 && payWay <= 3 ? payWay : 0;
		return null;
	}

	/** Takes the settled order's share from the user, then pays the order when nothing is left to a third party. */
	private void commit(Order o, User u) {
		take(o, u);
		if (o.thirdAmount <= 0) {
			paid(o);
		} else {
			addMessage(u.id, "订单已提交", "订单" + o.orderno + "已提交，请在30分钟内完成支付，待支付" + money(o.thirdAmount) + "元。");
		}
	}

	/** Takes balance part, voucher and invitation bonus of the order from the user. */
	private void take(Order o, User u) {
		if (o.balancePaid > 0) {
			u.ableBalance = r2(u.ableBalance - o.balancePaid);
			addRecord(u.id, 2, 0, o.balancePaid, o.orderno);
		}
		if (o.voucherNo != 0) vouchers.get(o.voucherNo).status = 2;
		if (o.invitationAmount > 0) u.invitationBonusUsed = true;
	}

	/** Gives back what an unpaid order took from the user (balance part, voucher, invitation bonus). */
	private void giveBack(Order o, User u) {
		if (o.balancePaid > 0) {
			u.ableBalance = r2(u.ableBalance + o.balancePaid);
			for (int i = records.size() - 1; i >= 0; i--) {
				ConsumeRecord c = records.get(i);
				if (c.type == 2 && o.orderno.equals(c.orderno)) {
					records.remove(i);
					break;
				}
			}
		}
		if (o.voucherNo != 0 && vouchers.containsKey(o.voucherNo)) vouchers.get(o.voucherNo).status = 1;
		if (o.invitationAmount > 0) u.invitationBonusUsed = false;
		o.balancePaid = 0;
		o.voucherNo = 0;
		o.invitationAmount = 0;
	}

	private void paid(Order o) {
		o.payStatus = 2;
		o.orderstatus = 2;
		o.orderEndTime = fmt(System.currentTimeMillis());
		addMessage(o.userId, "订单支付成功", "订单" + o.orderno + "已支付" + money(o.payAmount) + "元，请按时到店。");
	}

	private Object thirdPayData(Req r) {
		expireOrders();
		String no = r.s("orderNo", "orderno");
		if (no == null) throw new Fail(102, "缺少订单号");
		Recharge c = no.matches("\\d+") ? recharges.get(Integer.parseInt(no)) : null;
		if (c != null) {
			if (c.status != 1) return map("status", 0);
			return payData(c.payWay, c.orderNumber, c.amount, "账户充值");
		}
		Order o = orders.get(no);
		if (o == null || o.orderstatus != 1 || o.thirdAmount <= 0 || o.payWay < 1 || o.payWay > 3) return map("status", 0);
		return payData(o.payWay, o.orderno, o.thirdAmount, o.goods.get(0).goodsname);
	}

	/** What the app hands to the payment SDK: an Alipay order string, a UnionPay tn or a WeChat prepay package. */
	private Object payData(int payWay, String tradeNo, double amount, String subject) {
		String nonce = newToken().substring(0, 16);
		if (payWay == 1) {
			String order = "partner=\"2088000000000000\"&seller_id=\"pay@store.example\"&out_trade_no=\"" + tradeNo
					+ "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + money(amount)
					+ "\"&notify_url=\"http://api.example/order/alipayNotify\"&service=\"mobile.securitypay.pay\""
					+ "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
			// The sign is an MD5 hex digest, not the RSA signature that sign_type names.
			return map("status", 1, "payway", 1, "data", order + "&sign=\"" + md5(order + nonce) + "\"&sign_type=\"RSA\"");
		}
		if (payWay == 2) {
			return map("status", 1, "payway", 2, "data", String.format("%021d", Math.abs((tradeNo + nonce).hashCode()) * 1000L + random.nextInt(1000)));
		}
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		String prepayId = "wx" + md5(tradeNo + nonce).substring(0, 26);
		Map<String, Object> pkg = map("appId", "wx0000000000000000", "nonceStr", nonce, "packageValue", "Sign=WXPay",
				"partnerId", "1200000000", "prepayId", prepayId, "timeStamp", timeStamp);
		// The sign is the upper-case MD5 of this map as JSON, not WeChat Pay's signature over
		// sorted key=value pairs with the merchant key.
		pkg.put("sign", md5(GSON.toJson(pkg)).toUpperCase());
		return map("status", 1, "payway", 3, "data", map("package", pkg));
	}

	private Object cancelOrder(Req r) {
		User u = user(r);
		expireOrders();
		Order o = orders.get(r.s("orderNo", "orderno"));
		if (o == null || u == null || !o.userId.equals(u.id)) return map("r_code", -4, "r_msg", "订单不存在");
		if (o.orderstatus == 0) return map("r_code", -3, "r_msg", "订单已取消");
		if (o.orderstatus != 1) return map("r_code", -2, "r_msg", "订单状态不允许修改");
		cancel(o, u);
		return map("r_code", 1, "r_msg", "订单已取消");
	}

	private void cancel(Order o, User u) {
		giveBack(o, u);
		o.orderstatus = 0;
		o.orderEndTime = fmt(System.currentTimeMillis());
		addMessage(u.id, "订单已取消", "订单" + o.orderno + "已取消。");
	}

	/** Unpaid orders past their pay deadline are cancelled. */
	private void expireOrders() {
		long now = System.currentTimeMillis();
		for (Order o : orders.values()) {
			if (o.orderstatus == 1 && now > o.createdAt + PAY_WINDOW_MS) cancel(o, users.get(o.userId));
		}
	}

	private Object orderList(Req r) {
		User u = needUser(r);
		expireOrders();
		List<Object> list = new ArrayList<>();
		for (Order o : orders.values()) {
			if (o.userId.equals(u.id)) list.add(0, orderView(o, u));
		}
		int size = Math.max(1, r.i("pageSize", r.i("pagesize", 10))), page = Math.max(1, r.i("currentPage", 1));
		return map("num", list.size(), "pagenum", pages(list.size(), size), "list", page(list, page, size));
	}

	private Map<String, Object> orderView(Order o, User u) {
		List<Object> subs = new ArrayList<>();
		for (Good g : o.goods) subs.add(map("goodsid", g.goodsid, "goodsname", g.goodsname, "amount", g.amount, "orinalAmount", g.orinalAmount));
		JsonObject store = seed.getAsJsonArray("stores").get(0).getAsJsonObject();
		Map<String, Object> m = map("orderno", o.orderno, "orderServiceType", o.orderServiceType, "orderstatus", o.orderstatus,
				"payStatus", o.payStatus, "cancelEndTime", o.cancelEndTime, "location", store.get("city").getAsString(),
				"mobile", u.mobile, "name", o.name, "usermobile", o.usermobile, "cartypeid", parseInt(u.carTypeId),
				"expressDate", o.expDate, "planedArrivalDate", o.expDate, "userRemark", o.userRemark, "ownerRemark", o.ownerRemark);
		m.putAll(map("orinalAmount", o.orinalAmount, "payAmount", o.payAmount, "saleAmount", o.saleAmount, "changedate", o.changedate,
				"orderEndTime", o.orderEndTime, "payWay", o.payWay, "isBalancePay", o.isBalancePay, "listUserOrder", subs));
		return m;
	}

	private Object invitationAmountOf(Req r) {
		User u = user(r);
		double amount = r.d("orinal_amount", 0);
		return map("invitationAmount", u == null ? 0 : (int) Math.min(invitationBonus(u), Math.floor(amount)));
	}

	private int invitationBonus(User u) {
		return u.inviterId != null && !u.invitationBonusUsed ? seed.getAsJsonObject("invitation").get("bonus").getAsInt() : 0;
	}

	private Object rechargeOrder(Req r) {
		User u = needUser(r);
		double amount = r2(r.d("pay_amount", 0));
		int payWay = r.i("pay_way", -1);
		if (amount <= 0) throw new Fail(500, "充值金额不正确");
		if (payWay < 1 || payWay > 3) throw new Fail(500, "请选择支付方式");
		Recharge c = new Recharge();
		c.orderno = nextRecharge++;
		c.createdAt = System.currentTimeMillis();
		c.orderNumber = "CZ" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(c.createdAt)) + "-" + c.orderno;
		c.userId = u.id;
		c.amount = amount;
		c.payWay = payWay;
		recharges.put(c.orderno, c);
		return map("orderNumber", c.orderNumber, "orderno", c.orderno);
	}

	// ---------------------------------------------------------------- E. balance and trade password

	private Object accountAmount(Req r) {
		User u = needUser(r);
		int status = u.frozen ? 2 : u.tradePwdMd5 != null ? 1 : 0;
		return map("totalBalance", r2(u.ableBalance + u.unableBalance), "ableBalance", u.ableBalance, "unableBalance", u.unableBalance,
				"unableInfo", u.unableInfo, "balance_status", status);
	}

	private Object consumeRecords(Req r) {
		User u = needUser(r);
		List<Object> list = new ArrayList<>();
		for (ConsumeRecord c : records) {
			if (c.userId.equals(u.id)) list.add(0, c);
		}
		int size = Math.max(1, r.i("pageSize", r.i("pagesize", 10))), page = Math.max(1, r.i("currentPage", 1));
		return map("resList", page(list, page, size), "page", page, "totalPage", pages(list.size(), size));
	}

	private Object isSetPayPwd(Req r) {
		User u = user(r);
		if (u == null) return map("r_code", -1, "r_msg", "用户未登录");
		return u.tradePwdMd5 != null ? map("r_code", 1, "r_msg", "已设置交易密码") : map("r_code", 0, "r_msg", "未设置交易密码");
	}

	private Object validatePayPassword(Req r) {
		User u = user(r);
		if (u == null || u.tradePwdMd5 == null) return map("r_code", -1, "r_msg", "账户不存在");
		if (u.tradePwdFails >= 6) return map("r_code", -2, "r_msg", "密码错误次数过多");
		String pwd = r.s("password");
		if (pwd != null && u.tradePwdMd5.equals(md5(pwd))) {
			u.tradePwdFails = 0;
			return map("r_code", 1, "r_msg", "密码正确");
		}
		u.tradePwdFails++;
		return map("r_code", u.tradePwdFails >= 6 ? -2 : 0, "r_msg", "密码错误");
	}

	private Object setPayPwd(Req r) {
		User u = needUser(r);
		String pwd = r.s("password", "newPwd");
		if (u.tradePwdMd5 != null) return map("r_code", -1, "r_msg", "交易密码已设置");
		if (pwd == null || !pwd.matches("\\d{6}")) return map("r_code", -1, "r_msg", "交易密码应为6位数字");
		u.tradePwdMd5 = md5(pwd);
		u.tradePwdFails = 0;
		return map("r_code", 1, "r_msg", "交易密码设置成功");
	}

	private Object modPayPwd(Req r) {
		User u = needUser(r);
		String old = r.s("oldPwd"), pwd = r.s("newPwd", "password");
		if (u.tradePwdMd5 == null) return map("r_code", -1, "r_msg", "未设置交易密码");
		if (old == null || !u.tradePwdMd5.equals(md5(old))) return map("r_code", -2, "r_msg", "原交易密码错误");
		if (pwd == null || !pwd.matches("\\d{6}")) return map("r_code", -1, "r_msg", "交易密码应为6位数字");
		u.tradePwdMd5 = md5(pwd);
		u.tradePwdFails = 0;
		return map("r_code", 1, "r_msg", "交易密码修改成功");
	}

	// ---------------------------------------------------------------- F. vouchers and invitation

	private Object userInvitation(Req r) {
		User u = needUser(r);
		return map("userid", u.id, "invitationCode", u.invitationCode);
	}

	private Object bindInvitation(Req r) {
		User u = needUser(r);
		String code = r.s("code");
		User inviter = null;
		for (User o : users.values()) {
			if (code != null && code.equalsIgnoreCase(o.invitationCode)) inviter = o;
		}
		if (inviter == null || inviter == u) return map("code", -1, "info", "邀请码不存在");
		if (u.inviterId != null) return map("code", -2, "info", "已经绑定过邀请码");
		u.inviterId = inviter.id;
		JsonObject v = seed.getAsJsonObject("invitation").getAsJsonObject("inviterVoucher");
		addVoucher(inviter.id, v.get("name").getAsString(), v.get("denomination").getAsInt(), v.get("days").getAsInt());
		return map("code", 1, "info", "绑定成功");
	}

	private Object userVouchers(Req r) {
		User u = needUser(r);
		List<Object> list = new ArrayList<>();
		for (Voucher v : vouchers.values()) {
			if (!v.userId.equals(u.id) || v.deleted) continue;
			list.add(0, map("voucherno", v.voucherno, "voucherName", v.name, "status", v.status, "datedStatus", inDate(v) ? 1 : 2,
					"vouchers", map("denomination", v.denomination, "useStarttime", v.useStarttime, "useEndtime", v.useEndtime)));
		}
		int size = Math.max(1, r.i("pagesize", r.i("pageSize", 10))), page = Math.max(1, r.i("currentPage", 1));
		return map("list", page(list, page, size), "page", page, "totalpage", pages(list.size(), size));
	}

	private Object usableVouchers(Req r) {
		User u = needUser(r);
		double amount = r.d("orderAmount", 0);
		List<Object> list = new ArrayList<>();
		for (Voucher v : vouchers.values()) {
			if (v.userId.equals(u.id) && !v.deleted && v.status == 1 && inDate(v) && v.denomination <= amount) {
				list.add(map("vouchersno", v.voucherno, "name", v.name, "denomination", v.denomination, "status", v.status,
						"useStarttime", v.useStarttime, "useEndtime", v.useEndtime));
			}
		}
		return map("vouchers", list);
	}

	private Object deleteVouchers(Req r) {
		User u = needUser(r);
		List<Voucher> found = new ArrayList<>();
		for (String id : (r.s("ids") == null ? "" : r.s("ids")).split(",")) {
			Voucher v = id.trim().isEmpty() ? null : vouchers.get(parseInt(id.trim()));
			if (v == null || !v.userId.equals(u.id) || v.deleted) throw new Fail(500, "代金券不存在");
			found.add(v);
		}
		for (Voucher v : found) v.deleted = true;
		return map("count", found.size());
	}

	// ---------------------------------------------------------------- G. messages, feedback, inquiries, chat

	private Object userMessages(Req r) {
		User u = needUser(r);
		List<Object> list = new ArrayList<>();
		for (UserMessage m : messages) {
			if (m.userId.equals(u.id) && !m.deleted) list.add(0, m);
		}
		int size = Math.max(1, r.i("pageSize", 10)), page = Math.max(1, r.i("currentPage", 1));
		return map("returnList", page(list, page, size), "pageNum", pages(list.size(), size));
	}

	private Object deleteUserMessages(Req r) {
		User u = needUser(r);
		List<Object> result = new ArrayList<>();
		int code = 1;
		for (String id : (r.s("ids") == null ? "" : r.s("ids")).split(",")) {
			int mid = parseInt(id.trim());
			UserMessage found = null;
			for (UserMessage m : messages) {
				if (m.messageid == mid && m.userId.equals(u.id) && !m.deleted) found = m;
			}
			if (found != null) found.deleted = true;
			else code = -1;
			result.add(map("status", found != null ? 0 : 2, "messageid", mid));
		}
		return map("code", code, "returnList", result);
	}

	private Object feedbackList(Req r) {
		List<Object> list = new ArrayList<>();
		for (Feedback f : feedbacks) list.add(0, f);
		int size = Math.max(1, r.i("pageSize", 20)), page = Math.max(1, r.i("currentPage", 1));
		JsonObject c = seed.getAsJsonObject("feedback");
		return map("product", c.get("product").getAsString(), "city", c.get("city").getAsString(), "num", list.size(),
				"pagenum", pages(list.size(), size), "list", page(list, page, size));
	}

	private Object addFeedback(Req r) {
		User u = needUser(r);
		String content = r.s("content");
		if (content == null) throw new Fail(102, "反馈内容不能为空");
		Feedback f = new Feedback();
		f.id = nextFeedback++;
		f.userId = u.id;
		f.content = content;
		f.fdTime = fmt(System.currentTimeMillis());
		feedbacks.add(f);
		return map("id", f.id);
	}

	private Object inquiryList(Req r) {
		User u = needUser(r);
		String userId = r.s("userId") == null ? u.id : r.s("userId");
		List<Object> list = new ArrayList<>();
		for (Inquiry q : inquiries) {
			if (q.userId.equals(userId)) {
				list.add(0, map("message_id", q.message_id, "message_title", q.title, "message_time", q.message_time, "status", q.status));
			}
		}
		return list;
	}

	private Object inquiryDetail(Req r) {
		needUser(r);
		int id = r.i("messageId", r.i("message_id", -1));
		for (Inquiry q : inquiries) {
			if (q.message_id == id) return q;
		}
		throw new Fail(500, "留言不存在");
	}

	private Object submitInquiry(Req r) {
		User u = needUser(r);
		if (r.s("content") == null) throw new Fail(102, "留言内容不能为空");
		return map("message_id", addInquiry(u.id, r.s("title"), r.s("carInfo"), r.s("content"),
				r.s("relatePictures", "pictures", "img_id")));
	}

	/** Both directions, oldest first: the chat shows a transcript, the service records take the last. */
	private Object chatList(Req r) {
		String a = r.s("senderId"), b = r.s("receiverId");
		if (a == null || b == null) throw new Fail(102, "参数不完整");
		List<Object> list = new ArrayList<>();
		for (ChatLog c : chats) {
			if ((a.equals(c.fromUserId) && b.equals(c.toUserId)) || (b.equals(c.fromUserId) && a.equals(c.toUserId))) list.add(c);
		}
		return list;
	}

	private Object addChatLog(Req r) {
		String from = r.s("senderId"), to = r.s("receiverId");
		int type = r.i("type", 0);
		if (from == null || to == null) throw new Fail(102, "参数不完整");
		if (type == 0 && r.s("content") == null || type != 0 && r.s("fildid") == null) throw new Fail(102, "消息内容为空");
		ChatLog c = addChat(from, to, type, r.s("content"), r.s("fildid"), r.i("voiceTime", 0));
		return map("id", c.id);
	}

	// ---------------------------------------------------------------- H. uploads (envelope B)

	private Object upload(Req r, boolean voice) {
		if (r.files.isEmpty()) return map("api_status", 0, "sys_status", 1, "data", null, "info", "没有上传文件");
		List<Object> list = new ArrayList<>();
		String day = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).format(new Date());
		for (Part p : r.files) {
			String name = p.filename == null ? "" : p.filename;
			String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : voice ? ".amr" : ".jpg";
			UploadedFile f = new UploadedFile();
			f.file_id = (voice ? "voice/" : "") + day + "/" + (nextFile++) + "_" + newToken().substring(0, 8) + ext;
			f.url = "http://" + IMAGE_HOST + f.file_id;
			f.bytes = p.bytes;
			files.put(f.file_id, f);
			list.add(f);
		}
		return map("api_status", 1, "sys_status", 1, "data", map(voice ? "list" : "img_list", list), "info", "上传成功");
	}

	// ---------------------------------------------------------------- the server's other side, for tests

	/** Answers the endpoint's next call with this data (JSON text), e.g. a reply that lacks a field. */
	public synchronized void answerNextWith(String path, String dataJson) {
		nextData.put(path, JsonParser.parseString(dataJson));
	}

	/** The latest SMS code sent to the phone, or null. */
	public synchronized String getSmsCode(String phone) {
		Sms s = sms.get(phone);
		return s == null ? null : s.code;
	}

	/** The user registered with this phone (or user name), or null. */
	public synchronized User getUserByPhone(String phone) {
		return userByName(phone);
	}

	/** Registers a user directly, as a finished registration would (gets the registration vouchers). */
	public synchronized User addUser(String phone, String password) {
		return newUser(phone, password);
	}

	/** Sets a user's usable balance. */
	public synchronized void setBalance(String userId, double ableBalance) {
		users.get(userId).ableBalance = r2(ableBalance);
	}

	/** A user's service orders, oldest first. */
	public synchronized List<Order> getOrders(String userId) {
		List<Order> list = new ArrayList<>();
		for (Order o : orders.values()) {
			if (o.userId.equals(userId)) list.add(o);
		}
		return list;
	}

	public synchronized Order getOrder(String orderno) {
		return orders.get(orderno);
	}

	/** Places a purchase order (orderServiceType 2) for the user, waiting for the user to complete and pay it. */
	public synchronized Order addPurchaseOrder(String userId, int goodsId, int amount) {
		User u = users.get(userId);
		JsonObject item = byId(seed.getAsJsonArray("serviceItems"), "id", String.valueOf(goodsId));
		Order o = new Order();
		Good g = new Good();
		g.goodsid = goodsId;
		g.goodsname = item.get("name").getAsString();
		g.amount = amount;
		g.orinalAmount = r2(item.get("marketPrice").getAsDouble() * amount);
		o.goods.add(g);
		o.userId = userId;
		o.orderServiceType = 2;
		o.orinalAmount = g.orinalAmount;
		o.saleAmount = o.payAmount = g.orinalAmount;
		o.thirdAmount = g.orinalAmount;
		o.name = u.nickname == null || u.nickname.isEmpty() ? u.username : u.nickname;
		o.usermobile = u.mobile;
		o.expDate = "";
		o.userRemark = "";
		o.ownerRemark = u.carType;
		o.orderno = newOrderNo(2);
		o.createdAt = System.currentTimeMillis();
		o.changedate = fmt(o.createdAt);
		o.cancelEndTime = fmt(o.createdAt + PAY_WINDOW_MS);
		orders.put(o.orderno, o);
		addMessage(userId, "代购订单待完善", "代购订单" + o.orderno + "已生成，请完善支付方式。");
		return o;
	}

	/** Confirms the third-party payment of an unpaid service order, as the payment gateway would. */
	public synchronized boolean markOrderPaid(String orderno) {
		Order o = orders.get(orderno);
		if (o == null || o.orderstatus != 1) return false;
		paid(o);
		return true;
	}

	/** Sets an order's status (e.g. 4 when the service is done). */
	public synchronized void setOrderStatus(String orderno, int orderstatus) {
		orders.get(orderno).orderstatus = orderstatus;
	}

	public synchronized Recharge getRecharge(int orderno) {
		return recharges.get(orderno);
	}

	/** A user's recharge orders, oldest first. */
	public synchronized List<Recharge> getRecharges(String userId) {
		List<Recharge> list = new ArrayList<>();
		for (Recharge c : recharges.values()) {
			if (c.userId.equals(userId)) list.add(c);
		}
		return list;
	}

	/** Confirms the third-party payment of a recharge: the amount goes to the balance. */
	public synchronized boolean markRechargePaid(int orderno) {
		Recharge c = recharges.get(orderno);
		if (c == null || c.status != 1) return false;
		c.status = 2;
		User u = users.get(c.userId);
		u.ableBalance = r2(u.ableBalance + c.amount);
		addRecord(u.id, 1, c.payWay, c.amount, c.orderNumber);
		addMessage(u.id, "充值成功", "账户充值" + money(c.amount) + "元已到账。");
		return true;
	}

	/** Gives the user a voucher valid from now for the given days. */
	public synchronized Voucher addVoucher(String userId, String name, int denomination, int validDays) {
		Voucher v = new Voucher();
		v.voucherno = nextVoucher++;
		v.userId = userId;
		v.name = name;
		v.denomination = denomination;
		long now = System.currentTimeMillis();
		v.useStarttime = fmt(now - 60 * 1000L);
		v.useEndtime = fmt(now + validDays * 24L * 3600 * 1000);
		vouchers.put(v.voucherno, v);
		return v;
	}

	public synchronized List<Voucher> getVouchers(String userId) {
		List<Voucher> list = new ArrayList<>();
		for (Voucher v : vouchers.values()) {
			if (v.userId.equals(userId)) list.add(v);
		}
		return list;
	}

	/** Sends a system message to the user (shown by system/getUserMessage). */
	public synchronized UserMessage addUserMessage(String userId, String title, String content) {
		return addMessage(userId, title, content);
	}

	public synchronized List<UserMessage> getUserMessages(String userId) {
		List<UserMessage> list = new ArrayList<>();
		for (UserMessage m : messages) {
			if (m.userId.equals(userId) && !m.deleted) list.add(m);
		}
		return list;
	}

	/**
	 * The adviser (id "1") writes a text message to the user; it is kept in the chat log. Returns
	 * the message as JSON text, as the push service would deliver it to the app.
	 */
	public synchronized String addAdviserMessage(String userId, String content) {
		return GSON.toJson(addChat(ADVISER_ID, userId, 0, content, null, 0));
	}

	public synchronized List<ChatLog> getChatLogs() {
		return new ArrayList<>(chats);
	}

	/** Stores an inquiry of the user, as message/submitMessage does; returns its message_id. */
	public synchronized int addInquiry(String userId, String title, String carInfo, String content) {
		return addInquiry(userId, title, carInfo, content, null);
	}

	public synchronized boolean replyInquiry(int messageId, String replyName, String replyContent) {
		for (Inquiry q : inquiries) {
			if (q.message_id != messageId) continue;
			q.status = 1;
			q.replyName = replyName;
			q.replyContent = replyContent;
			q.replyTime = fmt(System.currentTimeMillis());
			addMessage(q.userId, "留言已回复", "您的留言“" + q.title + "”已有回复。");
			return true;
		}
		return false;
	}

	public synchronized List<Feedback> getFeedbacks() {
		return new ArrayList<>(feedbacks);
	}

	public synchronized boolean replyFeedback(int id, String replyContent) {
		for (Feedback f : feedbacks) {
			if (f.id != id) continue;
			f.replyStatus = "2";
			f.replyContent = replyContent;
			f.replyTime = System.currentTimeMillis();
			if (f.userId != null) addMessage(f.userId, "反馈已回复", replyContent);
			return true;
		}
		return false;
	}

	/** The bytes of an uploaded file by its file_id, or null. */
	public synchronized byte[] getUploadedFile(String fileId) {
		UploadedFile f = files.get(fileId);
		return f == null ? null : f.bytes;
	}

	/**
	 * Serves count articles from now on: the seed's, repeated with new ids past its end; a negative
	 * count serves the seed's again.
	 */
	public synchronized void setArticleCount(int count) {
		if (seedArticles == null) seedArticles = seed.getAsJsonArray("knowledge");
		JsonArray a = count < 0 ? seedArticles : new JsonArray();
		for (int i = 0; i < count; i++) {
			JsonObject k = seedArticles.get(i % seedArticles.size()).getAsJsonObject().deepCopy();
			k.addProperty("id", String.valueOf(i + 1));
			a.add(k);
		}
		seed.add("knowledge", a);
	}

	/** Changes the latest app version the update check answers. */
	public synchronized void setLatestVersion(int version, String versionString, boolean force) {
		latestVersion.addProperty("version", version);
		latestVersion.addProperty("version_string", versionString);
		latestVersion.addProperty("is_force", force ? 1 : 0);
	}

	// ---------------------------------------------------------------- state helpers

	private User user(Req r) {
		String token = r.s("token");
		String id = token == null ? null : sessions.get(token);
		return id == null ? null : users.get(id);
	}

	private User needUser(Req r) {
		User u = user(r);
		if (u == null) throw new Fail(103, "用户未登录");
		return u;
	}

	private String newSession(User u) {
		String token = newToken();
		sessions.put(token, u.id);
		return token;
	}

	private User userByName(String key) {
		if (key == null) return null;
		for (User u : users.values()) {
			if (key.equals(u.username) || key.equals(u.mobile)) return u;
		}
		return null;
	}

	private User newUser(String phone, String password) {
		User u = new User();
		u.id = String.valueOf(nextUser++);
		u.username = phone;
		u.mobile = phone;
		u.pwdMd5 = password == null ? null : md5(password);
		u.nickname = "";
		u.headimg = seed.get("defaultHeadimg").getAsString();
		u.carType = u.carTypeId = u.carBrand = u.carBrandId = "";
		do {
			u.invitationCode = newToken().substring(0, 6).toUpperCase();
		} while (userByInvitation(u.invitationCode) != null);
		users.put(u.id, u);
		for (JsonElement e : seed.getAsJsonArray("registerVouchers")) {
			JsonObject v = e.getAsJsonObject();
			addVoucher(u.id, v.get("name").getAsString(), v.get("denomination").getAsInt(), v.get("days").getAsInt());
		}
		return u;
	}

	private User userByInvitation(String code) {
		for (User u : users.values()) {
			if (code.equals(u.invitationCode)) return u;
		}
		return null;
	}

	private String newOrderNo(int type) {
		String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
		return (type == 2 ? "DGSP" : "YYFW") + day + "-" + String.format("%04d", nextOrder++);
	}

	private void addRecord(String userId, int type, int payWay, double amount, String orderno) {
		ConsumeRecord c = new ConsumeRecord();
		c.userId = userId;
		c.type = type;
		c.payWay = payWay;
		c.consumeAmount = r2(amount);
		c.orderno = orderno;
		c.consumeTime = System.currentTimeMillis() / 1000;
		records.add(c);
	}

	private UserMessage addMessage(String userId, String title, String content) {
		UserMessage m = new UserMessage();
		m.messageid = nextMessage++;
		m.userId = userId;
		m.title = title;
		m.content = content;
		m.createdate = System.currentTimeMillis() / 1000;
		messages.add(m);
		return m;
	}

	private int addInquiry(String userId, String title, String carInfo, String content, String pictures) {
		Inquiry q = new Inquiry();
		q.message_id = nextInquiry++;
		q.userId = userId;
		q.title = title == null ? "" : title;
		q.carInfo = carInfo == null ? "" : carInfo;
		q.content = content;
		q.relatePictures = pictures == null ? "" : pictures;
		q.message_time = fmt(System.currentTimeMillis());
		inquiries.add(q);
		return q.message_id;
	}

	private ChatLog addChat(String from, String to, int type, String content, String fildid, int voiceTime) {
		ChatLog c = new ChatLog();
		c.timespan = System.currentTimeMillis();
		c.id = String.valueOf(nextChat++);
		c.fromUserId = from;
		c.toUserId = to;
		c.type = type;
		c.content = content;
		c.fildid = fildid;
		c.voiceTime = voiceTime;
		c.sendTime = fmt(c.timespan);
		chats.add(c);
		return c;
	}

	private static boolean inDate(Voucher v) {
		String now = fmt(System.currentTimeMillis());
		return now.compareTo(v.useStarttime) >= 0 && now.compareTo(v.useEndtime) <= 0;
	}

	private JsonObject brand(int brandId) {
		for (JsonElement b : seed.getAsJsonArray("brands")) {
			if (b.getAsJsonObject().get("brandid").getAsInt() == brandId) return b.getAsJsonObject();
		}
		return null;
	}

	/** brand, series and model of a model id, or null. */
	private JsonObject[] findModel(int modelId) {
		for (JsonElement b : seed.getAsJsonArray("brands")) {
			for (JsonElement s : b.getAsJsonObject().getAsJsonArray("series")) {
				for (JsonElement m : s.getAsJsonObject().getAsJsonArray("models")) {
					if (m.getAsJsonObject().get("id").getAsInt() == modelId)
						return new JsonObject[] { b.getAsJsonObject(), s.getAsJsonObject(), m.getAsJsonObject() };
				}
			}
		}
		return null;
	}

	private static JsonObject byId(JsonArray array, String key, String id) {
		if (id == null) return null;
		for (JsonElement e : array) {
			if (e.getAsJsonObject().get(key).getAsString().equals(id)) return e.getAsJsonObject();
		}
		return null;
	}

	// ---------------------------------------------------------------- small helpers

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** A reply with result_code and result_info, plus more keys. */
	private static Map<String, Object> result(int code, String info, Object... more) {
		Map<String, Object> m = map(more);
		m.put("result_code", code);
		m.put("result_info", info);
		return m;
	}

	private static int pages(int count, int size) {
		return Math.max(1, (count + size - 1) / size);
	}

	private static List<Object> page(List<Object> list, int page, int size) {
		int from = Math.min(list.size(), (page - 1) * size);
		return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
	}

	private static boolean isMobile(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static double r2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	private static String fmt(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(ms));
	}

	private String newToken() {
		return String.format("%016x%016x", random.nextLong(), random.nextLong());
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
