/*
 * Stands in for the app's backend server: the client API (app_api.php, app_api/*), the IM user and token
 * service (users/get, token/get), the web pages (auto.php, wechat.php) with their head bars, the pay hosts,
 * the image upload and the image hosts. The app reaches every one of those host names through the JVM's HTTP
 * proxy setting; this server answers them all by path, computed from the request and server/data.json.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.cc.android.util.DES3;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class AppServer implements HttpHandler {

	private static final String JSON_TYPE = "application/json; charset=utf-8";
	private static final String HTML_TYPE = "text/html; charset=utf-8";

	private final HttpServer httpServer;
	private final JSONObject data;
	// phone -> last code sent to it
	private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	// picture ticket -> uploaded bytes
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
	private final Random random = new Random();

	private AppServer(HttpServer httpServer, JSONObject data) {
		this.httpServer = httpServer;
		this.data = data;
	}

	private static AppServer start() throws IOException {
		JSONObject data;
		try (InputStream in = AppServer.class.getResourceAsStream("/server/data.json")) {
			data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
		}
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		AppServer server = new AppServer(http, data);
		http.createContext("/", server);
		http.start();
		return server;
	}

	/** Starts on a free loopback port and points the JVM's HTTP proxy properties at it. */
	public static AppServer startWithProxy() {
		try {
			AppServer server = start();
			System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return httpServer.getAddress().getPort();
	}

	public void stop() {
		httpServer.stop(0);
		if (String.valueOf(getPort()).equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** The live data every request reads: change it to change the answers. */
	public JSONObject data() {
		return data;
	}

	/** The last verification code "sent" to that phone, or null. */
	public String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> q = parseForm(uri.getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				q.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
			}
			if (path.startsWith("/pic/") || path.endsWith(".jpg") || path.endsWith(".png")) {
				image(ex, path);
			} else if (path.equals(URI.create(data.getJSONObject("version").getString("url")).getPath())) {
				send(ex, 200, "application/vnd.android.package-archive", apk());
			} else if (path.equals("/app_api.php")) {
				json(ex, api(q.get("input")));
			} else if (path.equals("/app_api/update_android_new.php")) {
				json(ex, data.getJSONObject("version"));
			} else if (path.equals("/app_api/app_config.php")) {
				String config = JSON.toJSONString(data.getJSONObject("share_config"));
				send(ex, 200, "text/plain; charset=utf-8", URLEncoder.encode(DES3.encode(config), "UTF-8")
						.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/app_api/adv.php")) {
				JSONArray ads = data.getJSONObject("ads").getJSONArray(q.get("site_id"));
				json(ex, ads == null ? new JSONArray() : ads);
			} else if (path.equals("/users/get")) {
				json(ex, userInfo(q.get("uid")));
			} else if (path.equals("/token/get")) {
				JSONObject user = find(data.getJSONArray("users"), "uid", q.get("uid"));
				json(ex, new JSONObject().fluentPut("token", user == null ? null : user.get("uid") + ":"
						+ hash("SHA-1", "token|" + user.get("uid") + "|" + secret()).substring(0, 24)));
			} else if (path.equals("/auto.php")) {
				page(ex, "goto=" + q.get("goto"), q);
			} else if (path.equals("/wechat.php")) {
				page(ex, "m=" + q.get("m"), q);
			} else if (path.equals("/share_data.php")) {
				JSONObject[] found = findArticle(q.get("id"));
				if (found == null) {
					json(ex, result(1, "文章不存在", null));
				} else {
					found[1].put("share_num", found[1].getIntValue("share_num") + 1);
					json(ex, result(0, "", null));
				}
			} else if (path.equals("/pay.php")) {
				json(ex, pay(q.get("order"), q.get("m")));
			} else if (path.equals("/upload.php")) {
				json(ex, upload(type, body));
			} else {
				send(ex, 404, HTML_TYPE, "<html><body>404 Not Found</body></html>".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	// ---- app_api.php: the DES3-encrypted JSON requests

	private JSONObject api(String input) {
		JSONObject req;
		try {
			// URL decoding may have turned the Base64 '+' into spaces
			req = JSON.parseObject(DES3.decode(input.replace(' ', '+')));
		} catch (Exception e) {
			return result(1, "请求参数错误", null);
		}
		switch (String.valueOf(req.getString("m"))) {
			case "mobile_code_reg": return sendCode("reg", req.getString("mobile"));
			case "mobile_code_forget": return sendCode("forget", req.getString("mobile"));
			case "reg": return register(req);
			case "forget": return forget(req);
			case "login": return login(req);
			case "home": return home();
			case "home_article_more": return articles(req.getIntValue("tid"), req.getIntValue("page"));
			default: return result(1, "未知的请求", null);
		}
	}

	private JSONObject sendCode(String purpose, String mobile) {
		if (mobile == null || mobile.isEmpty()) return result(1, "请输入手机号码", null);
		if (purpose.equals("forget") && user(mobile) == null) return result(2, "该手机号未注册", null);
		String code = String.format("%04d", random.nextInt(10000));
		smsCodes.put(mobile, code);
		// No SMS is sent: the code only goes to standard output and to smsCode, where a test can
		// read it.
		System.out.println("SMS to " + mobile + ": 您的验证码是 " + code);
		return result(0, "验证码已发送", null).fluentPut("decode", decodeToken(purpose, mobile, code));
	}

	// the token that ties a code to the phone it was sent to
	private String decodeToken(String purpose, String mobile, String code) {
		return hash("SHA-1", purpose + "|" + mobile + "|" + code + "|" + secret());
	}

	private boolean checkCode(String purpose, String mobile, String code, String decode) {
		return mobile != null && code != null && code.equals(smsCodes.get(mobile))
				&& decodeToken(purpose, mobile, code).equals(decode);
	}

	private JSONObject register(JSONObject req) {
		String phone = req.getString("username");
		JSONObject invite = find(data.getJSONArray("invite_codes"), "code", req.getString("invcode"));
		if (invite == null) return result(3, "邀请码无效", null);
		if (!checkCode("reg", phone, req.getString("code"), req.getString("decode"))) return result(4, "验证码错误", null);
		if (user(phone) != null) return result(5, "该手机号已注册", null);
		smsCodes.remove(phone);
		JSONArray users = data.getJSONArray("users");
		int uid = 1000;
		for (int i = 0; i < users.size(); i++) {
			uid = Math.max(uid, users.getJSONObject(i).getIntValue("uid"));
		}
		JSONObject user = new JSONObject(true).fluentPut("uid", uid + 1).fluentPut("username", phone)
				.fluentPut("password", req.getString("password")).fluentPut("avatar", "")
				.fluentPut("site_id", invite.getString("site_id"));
		users.add(user);
		return loggedIn(user, "注册成功");
	}

	private JSONObject forget(JSONObject req) {
		String phone = req.getString("mobile");
		JSONObject user = user(phone);
		if (user == null) return result(2, "用户不存在", null);
		if (!checkCode("forget", phone, req.getString("code"), req.getString("decode"))) {
			return result(4, "验证码错误", null);
		}
		smsCodes.remove(phone);
		user.put("password", req.getString("password"));
		return loggedIn(user, "密码修改成功");
	}

	private JSONObject login(JSONObject req) {
		JSONObject user = user(req.getString("username"));
		if (user == null) return result(2, "用户不存在", null);
		if (!user.getString("password").equals(req.getString("password"))) return result(1, "密码错误", null);
		return loggedIn(user, "登录成功");
	}

	private JSONObject loggedIn(JSONObject user, String message) {
		JSONObject cookie = new JSONObject(true).fluentPut("bus_auth", auth(user))
				.fluentPut("bus_loginuser", user.getString("uid"));
		JSONObject u = new JSONObject(true).fluentPut("uid", user.getIntValue("uid"))
				.fluentPut("site_id", user.getString("site_id"));
		return result(0, message, null).fluentPut("cookie", cookie).fluentPut("user", u);
	}

	// the login cookie's check value: changes with the password
	private String auth(JSONObject user) {
		return hash("SHA-1", "auth|" + user.get("uid") + "|" + user.getString("password") + "|" + secret());
	}

	private JSONObject home() {
		JSONArray catalogs = new JSONArray();
		for (Object o : data.getJSONArray("catalogs")) {
			JSONObject catalog = (JSONObject) o;
			catalogs.add(new JSONObject(true).fluentPut("id", catalog.getIntValue("id"))
					.fluentPut("title", catalog.getString("title")));
		}
		return result(0, "", null).fluentPut("adv_list", data.getJSONArray("banners"))
				.fluentPut("note_list", data.getJSONArray("notes")).fluentPut("menu_list", data.getJSONArray("menus"))
				.fluentPut("catalog_list", catalogs);
	}

	private JSONObject articles(int tid, int page) {
		JSONObject catalog = find(data.getJSONArray("catalogs"), "id", String.valueOf(tid));
		JSONArray all = catalog == null ? new JSONArray() : catalog.getJSONArray("articles");
		int size = data.getIntValue("page_size");
		JSONArray list = new JSONArray();
		for (int i = Math.max(0, (page - 1) * size); i < Math.min(page * size, all.size()); i++) {
			list.add(article(catalog, all.getJSONObject(i)));
		}
		// past the last page the list is an empty string, which IndexInFragment takes as the end
		return result(0, "", null).fluentPut("article_list", list.isEmpty() && page > 1 ? "" : list);
	}

	private JSONObject article(JSONObject catalog, JSONObject a) {
		return new JSONObject(true).fluentPut("title", a.getString("title")).fluentPut("intro", a.getString("intro"))
				.fluentPut("read_num", a.getIntValue("read_num")).fluentPut("share_num", a.getIntValue("share_num"))
				.fluentPut("like_num", a.getIntValue("like_num"))
				.fluentPut("pic_url", data.getString("img_host") + "/pic/article/" + a.get("id") + ".jpg")
				.fluentPut("icon_url", data.getString("img_host") + "/pic/icon/" + catalog.get("id") + ".png")
				.fluentPut("url", data.getString("web_host") + "/wechat.php?siteid="
						+ data.getJSONObject("site").getString("site_id") + "&m=article&id=" + a.get("id"));
	}

	// {catalog, article} of that article id, or null
	private JSONObject[] findArticle(String id) {
		for (Object o : data.getJSONArray("catalogs")) {
			JSONObject article = find(((JSONObject) o).getJSONArray("articles"), "id", id);
			if (article != null) return new JSONObject[] { (JSONObject) o, article };
		}
		return null;
	}

	// ---- users/get, pay, upload

	private JSONObject userInfo(String uid) {
		JSONObject user = find(data.getJSONArray("users"), "uid", uid);
		JSONObject site = data.getJSONObject("site");
		JSONObject value = new JSONObject(true).fluentPut("username", user == null ? null : user.getString("username"))
				.fluentPut("avatar", user == null ? "" : user.getString("avatar"))
				.fluentPut("site_name", site.getString("site_name"))
				.fluentPut("site_id", user == null ? site.getString("site_id") : user.getString("site_id"));
		return new JSONObject(true).fluentPut("value", value);
	}

	private JSONObject pay(String orderId, String m) throws IOException {
		JSONObject order = find(data.getJSONArray("orders"), "order", orderId);
		if (order == null) return result(1, "订单不存在", null);
		String returnUrl = data.getString("web_host") + "/wechat.php?siteid="
				+ data.getJSONObject("site").getString("site_id") + "&m=order&order=" + orderId;
		if ("2".equals(m)) {
			JSONObject alipay = data.getJSONObject("alipay");
			String info = "partner=\"" + alipay.getString("partner") + "\"&seller_id=\"" + alipay.getString("seller_id")
					+ "\"&out_trade_no=\"" + orderId + "\"&subject=\"" + order.getString("subject") + "\"&body=\""
					+ order.getString("subject") + "\"&total_fee=\"" + order.getString("total_fee") + "\"&notify_url=\""
					+ alipay.getString("notify_url") + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
					+ "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
			// The sign is Base64 of a SHA-256 hex digest over the order string and the secret,
			// even though sign_type says RSA. Alipay's real sign is an RSA signature made with the
			// partner's private key.
			String sign = Base64.getEncoder().encodeToString(hash("SHA-256", info + secret()).getBytes(StandardCharsets.UTF_8));
			return result(0, "", info + "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&sign_type=\"RSA\"")
					.fluentPut("return_url", returnUrl);
		} else if ("4".equals(m)) {
			JSONObject wxpay = data.getJSONObject("wxpay");
			String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
			JSONObject req = new JSONObject(true);
			req.put("appid", wxpay.getString("appid"));
			req.put("noncestr", hash("MD5", orderId + random.nextLong()));
			req.put("package", "Sign=WXPay");
			req.put("partnerid", wxpay.getString("partnerid"));
			// The prepay id is made up from the order id and the current time. In the real WeChat
			// pay flow it comes from WeChat's unified order call.
			req.put("prepayid", "wx" + timestamp + hash("MD5", orderId + timestamp).substring(0, 18));
			req.put("timestamp", timestamp);
			StringBuilder signed = new StringBuilder();
			for (Map.Entry<String, Object> e : req.entrySet()) {
				signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
			req.put("sign", hash("MD5", signed + "key=" + wxpay.getString("key")).toUpperCase());
			return result(0, "", req).fluentPut("return_url", returnUrl);
		}
		return result(2, "不支持的支付方式", null);
	}

	private JSONObject upload(String contentType, byte[] body) {
		String boundary = contentType == null || !contentType.contains("boundary=") ? null
				: contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		// ISO-8859-1 maps every byte to one char, so the part can be cut out as text and turned back into bytes
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String[] parts = boundary == null ? new String[0] : text.split("\r\n--" + Pattern.quote(boundary));
		for (String part : parts) {
			int split = part.indexOf("\r\n\r\n");
			String headers = split < 0 ? "" : part.substring(0, split);
			if (!headers.matches("(?is).*content-disposition:[^\r\n]*[; ]name=\"file\".*")) {
				continue;
			}
			byte[] file = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
			if (file.length == 0) {
				break;
			}
			String ticket = hash("SHA-1", new String(file, StandardCharsets.ISO_8859_1)).substring(0, 16);
			String ext = headers.toLowerCase().contains("image/png") ? "png" : "jpg";
			uploads.put(ticket + "." + ext, file);
			System.out.println("Upload: " + file.length + " bytes, ticket " + ticket);
			return result(0, "上传成功", null).fluentPut("pictureTicket", ticket)
					.fluentPut("src", data.getString("img_host") + "/pic/upload/" + ticket + "." + ext);
		}
		return result(1, "没有收到图片", null).fluentPut("pictureTicket", "").fluentPut("src", "");
	}

	// ---- the web pages with their head bars

	private void page(HttpExchange ex, String key, Map<String, String> q) throws IOException {
		JSONObject page = null;
		for (Object o : data.getJSONArray("pages")) {
			if (((JSONObject) o).getJSONArray("keys").contains(key)) {
				page = (JSONObject) o;
			}
		}
		JSONObject[] article = key.equals("m=article") ? findArticle(q.get("id")) : null;
		JSONObject order = key.equals("m=order") ? find(data.getJSONArray("orders"), "order", q.get("order")) : null;
		if (page == null || (key.equals("m=article") && article == null) || (key.equals("m=order") && order == null)) {
			send(ex, 404, HTML_TYPE, "<html><body>页面不存在</body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		// a=logout: the page as seen logged out (the app clears its own cookies)
		JSONObject user = "logout".equals(q.get("a")) ? null : cookieUser(ex.getRequestHeaders().getFirst("Cookie"));
		String title = page.getString("title");
		String intro = "";
		JSONArray links = new JSONArray();
		links.addAll(page.getJSONArray("links"));
		JSONObject bar = new JSONObject(true);
		bar.putAll(page.getJSONObject("head_bar"));
		if (article != null) {
			JSONObject shown = article(article[0], article[1]);
			title = shown.getString("title");
			intro = shown.getString("intro");
			JSONObject share = new JSONObject(true).fluentPut("share_title", title).fluentPut("share_content", intro)
					.fluentPut("share_text", title + " " + shown.getString("url")).fluentPut("share_url", shown.getString("url"))
					.fluentPut("share_img", shown.getString("pic_url")).fluentPut("share_data_url", data.getString("web_host")
							+ "/share_data.php?id=" + article[1].get("id") + "&platform=");
			share.putAll(bar.getJSONObject("t_right_share"));
			bar.put("t_right_share", share);
		}
		if (order != null) {
			title = order.getString("subject");
			intro = "订单 " + order.getString("order") + "，金额 " + order.getString("total_fee") + " 元";
			links.add(new JSONObject().fluentPut("text", "支付宝支付")
					.fluentPut("href", data.getString("pay_host") + "/pay.php?order=" + order.getString("order") + "&m=2"));
			links.add(new JSONObject().fluentPut("text", "微信支付")
					.fluentPut("href", data.getString("pay_host") + "/pay.php?order=" + order.getString("order") + "&m=4"));
		}
		if (bar.containsKey("t_user")) {
			bar.put("t_user", new JSONObject(true).fluentPut("user_name", user == null ? "" : user.getString("username"))
					.fluentPut("pic_url", user == null ? "" : avatar(user)).toJSONString());
		}
		if (bar.get("t_right_share") instanceof JSONObject) {
			bar.put("t_right_share", bar.getJSONObject("t_right_share").toJSONString());
		}
		bar.put("t_center_title", title);
		StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">\n");
		html.append("<meta id=\"head_bar\" content=\"")
				.append(Base64.getEncoder().encodeToString(bar.toJSONString().getBytes(StandardCharsets.UTF_8)))
				.append("\">\n<title>").append(esc(title)).append("</title></head>\n<body>\n<h1>").append(esc(title))
				.append("</h1>\n");
		if (!intro.isEmpty()) {
			html.append("<p>").append(esc(intro)).append("</p>\n");
		}
		html.append("<p class=\"user\">").append(user == null ? "未登录" : esc(user.getString("username")))
				.append("</p>\n<ul>\n");
		for (Object o : links) {
			JSONObject link = (JSONObject) o;
			String href = link.containsKey("myzke") ? "myzke://" + Base64.getEncoder().encodeToString(
					link.getJSONObject("myzke").toJSONString().getBytes(StandardCharsets.UTF_8)) : link.getString("href");
			html.append("<li><a href=\"").append(esc(href)).append("\">").append(esc(link.getString("text")))
					.append("</a></li>\n");
		}
		html.append("</ul>\n</body></html>\n");
		send(ex, 200, HTML_TYPE, html.toString().getBytes(StandardCharsets.UTF_8));
	}

	// the user whose login cookie bus_auth the request carries (the app's WebView keeps that part), or null
	private JSONObject cookieUser(String cookieHeader) {
		Map<String, String> cookies = new HashMap<String, String>();
		for (String c : cookieHeader == null ? new String[0] : cookieHeader.split(";")) {
			int eq = c.indexOf('=');
			if (eq > 0) {
				cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
			}
		}
		for (Object o : data.getJSONArray("users")) {
			if (auth((JSONObject) o).equals(cookies.get("bus_auth"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private String avatar(JSONObject user) {
		String avatar = user.getString("avatar");
		return avatar == null || avatar.isEmpty() ? data.getString("img_host") + "/pic/0.jpg" : avatar;
	}

	// ---- images and the APK

	private void image(HttpExchange ex, String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] uploaded = path.startsWith("/pic/upload/") ? uploads.get(name) : null;
		if (uploaded != null) {
			send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", uploaded);
			return;
		}
		// one solid colour per path
		int rgb = hash("MD5", path).hashCode() & 0xffffff;
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		send(ex, 200, "image/png", out.toByteArray());
	}

	// a zip standing for the new version's package
	private byte[] apk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			zip.write(("Manifest-Version: 1.0\r\nVersion-Code: " + data.getJSONObject("version").getString("verison_new")
					+ "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	// ---- helpers

	private String secret() {
		return data.getString("secret");
	}

	private JSONObject user(String phone) {
		return find(data.getJSONArray("users"), "username", phone);
	}

	private static JSONObject find(JSONArray array, String key, String value) {
		for (int i = 0; value != null && array != null && i < array.size(); i++) {
			if (value.equals(array.getJSONObject(i).getString(key))) return array.getJSONObject(i);
		}
		return null;
	}

	private static JSONObject result(int status, String message, Object data) {
		JSONObject r = new JSONObject(true).fluentPut("status", status).fluentPut("message", message);
		return data == null ? r : r.fluentPut("data", data);
	}

	private static String hash(String algorithm, String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Map<String, String> parseForm(String raw) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			map.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	private static void json(HttpExchange ex, Object o) throws IOException {
		send(ex, 200, JSON_TYPE, JSON.toJSONString(o, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}
}
