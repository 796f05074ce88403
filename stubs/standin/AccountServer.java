/*
 * A plain stand-in for the game's account server, for tests and the start; not the real server.
 * A JDK HttpServer on 127.0.0.1 (a free port) answers GET /index.php, dispatching on c and then t
 * (mt for c=regist), from an in-memory store fed only by what the requests send: accounts (by user
 * name, phone as sent in p = area code + number, email, guest uuid), md5 passwords, sessions,
 * verification codes, bindings, real-name state, feedback questions and replies, balances and
 * orders. Sign is not checked. Replies are JSON with every value a string; failures are
 * status "1" with an errorcode: 10001 wrong password, 10002 unknown account, 10003 wrong code,
 * 10004 unknown session, 10005 phone or email bound elsewhere, 10006 account exists,
 * 10007 missing or bad parameter. GET /home and /bbs answer the small pages that c=game points at;
 * GET /payment/bank/purchase.php gives the UnionPay transaction number (tn) of an unpaid order.
 *
 * API:
 *   static AccountServer start()   starts the server
 *   String hostPort()              "127.0.0.1:<port>", the value for PropertiesInfo Mod
 *   void stop()
 *   String code(String to)         the last text sent to a phone (as sent in p) or email: a
 *                                  verification code, or after a password reset the new password;
 *                                  null if none
 *   void setBalance(String user, double money)   the only way money gets into an account; every
 *                                  balance starts at 0, so a balance payment answers unpaid
 *   List<Map<String, String>> requests()   the queries of /index.php received so far, in order
 *   boolean telforce               set by a test: login replies to an account without a phone
 *                                  ask for a forced phone binding (telforce, guesttelforce "1")
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AccountServer {

	private static final String GAME_NAME = "测试游戏";
	private static final String[][] AREA_CODES = { { "中国", "86" }, { "香港", "852" },
			{ "澳门", "853" }, { "台湾", "886" }, { "美国", "1" } };
	private static final String[][] FEEDBACK_TYPES = { { "1", "充值问题" }, { "2", "账号问题" },
			{ "3", "游戏问题" }, { "4", "其他问题" } };

	private static class Account {
		String uin, name, pwd, tel, ac, email, guestUuid;
		String mt; // "1" guest, "2" has a password, "3" no password yet
		boolean realname;
	}

	private static class Question {
		String id, user, title, note, status, created;
		List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
	}

	private static class Order {
		String user;
		double om;
		boolean paid;
	}

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final List<Account> accounts = new ArrayList<Account>();
	private final Map<String, Account> sessions = new HashMap<String, Account>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Double> balances = new HashMap<String, Double>();
	private final List<Question> questions = new ArrayList<Question>();
	private final Map<String, Order> orders = new HashMap<String, Order>();
	private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
	public volatile boolean telforce;

	private AccountServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
	}

	public static AccountServer start() {
		try {
			AccountServer s = new AccountServer();
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String hostPort() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized String code(String to) {
		return codes.get(to);
	}

	public synchronized void setBalance(String user, double money) {
		balances.put(user, money);
	}

	public synchronized List<Map<String, String>> requests() {
		return new ArrayList<Map<String, String>>(requests);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String type = "application/json; charset=utf-8";
		String body;
		try {
			if (!"GET".equals(ex.getRequestMethod())) {
				status = 405;
				body = "";
			} else if (path.equals("/index.php")) {
				body = answer(query(ex.getRequestURI().getRawQuery()));
			} else if (path.equals("/payment/bank/purchase.php")) {
				body = bankTn(query(ex.getRequestURI().getRawQuery()));
			} else if (path.equals("/home") || path.equals("/bbs")) {
				type = "text/html; charset=utf-8";
				body = "<html><body><h1>" + GAME_NAME + (path.equals("/home") ? " 官网" : " 论坛")
						+ "</h1></body></html>";
			} else {
				status = 404;
				body = "";
			}
		} catch (RuntimeException e) {
			status = 500;
			body = "";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private synchronized String answer(Map<String, String> q) {
		requests.add(q);
		String c = String.valueOf(q.get("c"));
		if (c.equals("config")) {
			List<Object> list = new ArrayList<Object>();
			for (String[] area : AREA_CODES) {
				list.add(List.of(area[0], area[1]));
			}
			return json(list);
		}
		Object reply;
		switch (c) {
		case "login":
			reply = login(q);
			break;
		case "regist":
			reply = regist(q);
			break;
		case "login2":
			reply = login2(q);
			break;
		case "member":
			reply = member(q);
			break;
		case "game":
			reply = map("gameinfo", map("AppId", q.get("AppId"), "name", GAME_NAME,
					"homeurl", "http://" + hostPort() + "/home", "bbs", "http://" + hostPort() + "/bbs"));
			break;
		case "comment":
			reply = comment(q);
			break;
		case "order":
			reply = order(q);
			break;
		case "payment":
			reply = payment(q);
			break;
		default:
			reply = error("10007");
		}
		return json(reply);
	}

	// c=login: t=1 user name (or phone or email) and plain password, t=2 session check with balance.
	private Map<String, Object> login(Map<String, String> q) {
		String t = String.valueOf(q.get("t"));
		if (t.equals("1")) {
			Account a = find(q.get("u"));
			if (a == null) {
				return error("10002");
			}
			if (q.get("p") == null || !md5(q.get("p")).equals(a.pwd)) {
				return error("10001");
			}
			return loginReply(a, newSession(a));
		}
		if (t.equals("2")) {
			Account a = session(q);
			if (a == null) {
				return error("10004");
			}
			Map<String, Object> m = loginReply(a, q.get("s"));
			m.put("money", String.format(Locale.US, "%.2f", balance(a.name)));
			return m;
		}
		return error("10007");
	}

	// c=regist: mt=1 suggests a free user name, mt=2 registers a user name with a plain password.
	private Map<String, Object> regist(Map<String, String> q) {
		String mt = String.valueOf(q.get("mt"));
		if (mt.equals("1")) {
			int n = accounts.size() + 1;
			while (byName("user" + n) != null) {
				n++;
			}
			return map("status", "0", "loginname", "user" + n);
		}
		if (!mt.equals("2") || empty(q.get("u")) || empty(q.get("p"))) {
			return error("10007");
		}
		if (find(q.get("u")) != null) {
			return error("10006");
		}
		Account a = newAccount("2");
		a.name = q.get("u");
		a.pwd = md5(q.get("p"));
		Map<String, Object> m = loginReply(a, newSession(a));
		return m;
	}

	// c=login2: pwd, op and np arrive as md5 hex; p is area code + number.
	private Map<String, Object> login2(Map<String, String> q) {
		String p = q.get("p"), e = q.get("e"), code = q.get("code");
		Account a;
		switch (String.valueOf(q.get("t"))) {
		case "1": // guest login: one guest account per device uuid
			if (empty(q.get("uuid"))) {
				return error("10007");
			}
			a = null;
			for (Account x : accounts) {
				if (q.get("uuid").equals(x.guestUuid)) {
					a = x;
				}
			}
			if (a == null) {
				a = newAccount("1");
				a.guestUuid = q.get("uuid");
			}
			return loginReply(a, newSession(a));
		case "2": // session login
			a = session(q);
			return a == null ? error("10004") : loginReply(a, q.get("s"));
		case "3": // cancel session
			return sessions.remove(String.valueOf(q.get("s"))) == null ? error("10004") : ok();
		case "4": // change or set password
			a = session(q);
			if (a == null) {
				return error("10004");
			}
			if (empty(q.get("np"))) {
				return error("10007");
			}
			if (a.pwd != null && !a.pwd.equals(q.get("op"))) {
				return error("10001");
			}
			a.pwd = q.get("np");
			a.mt = "2";
			return ok();
		case "6": // send a code to a phone
			if (empty(p)) {
				return error("10007");
			}
			a = byTel(p);
			if (a == null && "3".equals(q.get("st"))) {
				return error("10002");
			}
			send(p, newCode());
			return map("status", "0", "need_create", a == null ? "1" : "0");
		case "7": // phone + code login
			if (!useCode(p, code)) {
				return error("10003");
			}
			a = byTel(p);
			return a == null ? error("10002") : loginReply(a, newSession(a));
		case "8": // phone + password login
			a = byTel(p);
			if (a == null) {
				return error("10002");
			}
			return a.pwd == null || !a.pwd.equals(q.get("pwd")) ? error("10001")
					: loginReply(a, newSession(a));
		case "9": // phone register with code
			if (!useCode(p, code)) {
				return error("10003");
			}
			if (byTel(p) != null) {
				return error("10006");
			}
			a = newAccount("3");
			a.tel = p;
			a.ac = q.get("ac");
			return loginReply(a, newSession(a));
		case "10": // email + password login
			a = byEmail(e);
			if (a == null) {
				return error("10002");
			}
			return a.pwd == null || !a.pwd.equals(q.get("pwd")) ? error("10001")
					: loginReply(a, newSession(a));
		case "11": // send a code to an email
			if (empty(e)) {
				return error("10007");
			}
			a = byEmail(e);
			if (a == null && "3".equals(q.get("st"))) {
				return error("10002");
			}
			send(e, newCode());
			return map("status", "0", "email_exist", a == null ? "0" : "1");
		case "12": // email register with code and password
			if (!useCode(e, code)) {
				return error("10003");
			}
			if (byEmail(e) != null) {
				return error("10006");
			}
			if (empty(q.get("pwd"))) {
				return error("10007");
			}
			a = newAccount("2");
			a.email = e;
			a.pwd = q.get("pwd");
			return loginReply(a, newSession(a));
		case "13": // bind phone
		case "14": // bind email
			boolean phone = q.get("t").equals("13");
			String to = phone ? p : e;
			a = session(q);
			if (a == null) {
				return error("10004");
			}
			if (!useCode(to, code)) {
				return error("10003");
			}
			Account other = phone ? byTel(to) : byEmail(to);
			if (other != null && other != a) {
				return error("10005");
			}
			if (phone) {
				a.tel = to;
				a.ac = q.get("ac");
			} else {
				a.email = to;
			}
			if (a.guestUuid != null) {
				a.guestUuid = null;
				a.mt = a.pwd == null ? "3" : "2";
			}
			return loginReply(a, q.get("s"));
		case "15": // reset password by phone code
		case "16": // reset password by email code
			to = q.get("t").equals("15") ? p : e;
			if (!useCode(to, code)) {
				return error("10003");
			}
			a = q.get("t").equals("15") ? byTel(to) : byEmail(to);
			if (a == null) {
				return error("10002");
			}
			resetPassword(a, to);
			return ok();
		case "17": // email registered?
			return map("status", "0", "email_exist", byEmail(e) == null ? "0" : "1");
		case "18": // phone registered?
			return map("status", "0", "tel_exist", byTel(p) == null ? "0" : "1");
		default:
			return error("10007");
		}
	}

	// c=member: the older account management API.
	private Map<String, Object> member(Map<String, String> q) {
		String t = String.valueOf(q.get("t"));
		Account a;
		if (t.equals("5") || t.equals("6")) { // forget password: user name + its email or phone
			a = byName(q.get("u"));
			String to = a == null ? null : t.equals("5") ? a.email : a.tel;
			String given = t.equals("5") ? q.get("e") : q.get("p");
			if (to == null || given == null
					|| !(to.equalsIgnoreCase(given) || to.equals(a.ac + given))) {
				return error("10002");
			}
			resetPassword(a, to);
			return ok();
		}
		a = session(q);
		if (a == null) {
			return error("10004");
		}
		switch (t) {
		case "7": // unbind email
			a.email = null;
			return ok();
		case "8": // unbind phone
			a.tel = null;
			return ok();
		case "9": // code for unbinding the email
		case "10": // code for unbinding the phone
			String to = t.equals("9") ? a.email : a.tel;
			if (to == null) {
				return error("10007");
			}
			send(to, newCode());
			return ok();
		case "11": // unbind the email with its code
		case "12": // unbind the phone with its code
			to = t.equals("11") ? a.email : a.tel;
			if (to == null) {
				return error("10007");
			}
			if (!useCode(to, q.get("code"))) {
				return error("10003");
			}
			if (t.equals("11")) {
				a.email = null;
			} else {
				a.tel = null;
			}
			return ok();
		case "13": // real-name verification; the callers read these codes from status
			if (a.realname) {
				return map("status", "30023");
			}
			if (empty(q.get("realname")) || !idcardValid(q.get("idcard"))) {
				return map("status", "30034");
			}
			a.realname = true;
			return ok();
		case "14": // skip real-name verification
			return ok();
		default:
			return error("10007");
		}
	}

	// c=comment: t=1 types, 2 new question, 3 my questions, 4 detail, 5 reply, 6 close.
	private Map<String, Object> comment(Map<String, String> q) {
		String t = String.valueOf(q.get("t"));
		if (t.equals("1")) {
			List<Object> types = new ArrayList<Object>();
			for (String[] type : FEEDBACK_TYPES) {
				types.add(map("comment_type_id", type[0], "name", type[1]));
			}
			return map("status", "0", "data", types);
		}
		Account a = session(q);
		if (a == null) {
			return error("10004");
		}
		if (t.equals("2")) {
			if (empty(q.get("title")) || empty(q.get("nt"))) {
				return error("10007");
			}
			Question x = new Question();
			x.id = String.valueOf(questions.size() + 1);
			x.user = a.name;
			x.title = q.get("title");
			x.note = q.get("nt");
			x.status = "1";
			x.created = now();
			questions.add(x);
			return ok();
		}
		if (t.equals("3")) {
			List<Object> list = new ArrayList<Object>();
			for (int i = questions.size() - 1; i >= 0; i--) {
				Question x = questions.get(i);
				if (x.user.equals(a.name)) {
					list.add(map("comment_id", x.id, "title", x.title, "note", x.note,
							"status", x.status, "created", x.created));
				}
			}
			int ps = number(q.get("ps"), 10), pn = number(q.get("pn"), 1);
			int from = Math.min(list.size(), Math.max(0, (pn - 1) * ps));
			return map("status", "0", "data", list.subList(from, Math.min(list.size(), from + ps)));
		}
		Question x = null;
		for (Question y : questions) {
			if (y.id.equals(q.get("cid")) && y.user.equals(a.name)) {
				x = y;
			}
		}
		if (x == null) {
			return error("10007");
		}
		switch (t) {
		case "4":
			return map("status", "0", "data", map("comment_id", x.id, "created", x.created,
					"note", x.note, "status", x.status, "title", x.title), "redata", x.replies);
		case "5":
			if (empty(q.get("rec")) || x.status.equals("3")) {
				return error("10007");
			}
			x.replies.add(map("created", now(), "note", q.get("rec"), "types", "1"));
			return ok();
		case "6":
			x.status = "3";
			return ok();
		default:
			return error("10007");
		}
	}

	// c=order t=1: a new unpaid order for om.
	private Map<String, Object> order(Map<String, String> q) {
		Account a = session(q);
		if (a == null) {
			return error("10004");
		}
		Order o = new Order();
		o.user = a.name;
		try {
			o.om = Double.parseDouble(String.valueOf(q.get("om")));
		} catch (NumberFormatException e) {
			return error("10007");
		}
		String no = String.format(Locale.US, "%d%04d", System.currentTimeMillis(), orders.size() + 1);
		orders.put(no, o);
		return map("status", "0", "data", map("order_no", no));
	}

	// The bank's transaction number for an unpaid order (UnionPay); none for an unknown order.
	private synchronized String bankTn(Map<String, String> q) {
		Order o = orders.get(q.get("order_no"));
		return o == null || o.paid ? "" : json(map("tn", "tn" + q.get("order_no")));
	}

	// c=payment: pays order o from the balance; without enough money it answers status "1".
	private Map<String, Object> payment(Map<String, String> q) {
		Account a = session(q);
		if (a == null) {
			return error("10004");
		}
		Order o = orders.get(q.get("o"));
		if (o == null || o.paid || !o.user.equals(a.name)) {
			return error("10007");
		}
		if (balance(a.name) < o.om) {
			return map("status", "1");
		}
		balances.put(a.name, balance(a.name) - o.om);
		o.paid = true;
		return ok();
	}

	private Map<String, Object> loginReply(Account a, String session) {
		return map("status", "0", "sessionid", session, "user_name", a.name, "uin", a.uin,
				"tel", a.tel, "email", a.email,
				"tel_status", a.tel == null ? "1" : "2", "email_status", a.email == null ? "1" : "2",
				"mt", a.mt, "verify_realname", a.realname ? "1" : "0",
				"rnclose", "1", "telclose", "1", "guesttelclose", "1",
				"telforce", telforce && a.tel == null ? "1" : "0",
				"guesttelforce", telforce && a.tel == null ? "1" : "0", "show_switch", "1",
				"area_code", a.ac == null ? "86" : a.ac, "area_code_ver", "1");
	}

	private Account newAccount(String mt) {
		Account a = new Account();
		a.uin = String.valueOf(100001 + accounts.size());
		a.name = "u" + a.uin;
		a.mt = mt;
		accounts.add(a);
		return a;
	}

	private String newSession(Account a) {
		String s = newCode() + newCode() + newCode();
		sessions.put(s, a);
		return s;
	}

	// The account of session s, if it belongs to user u (or u is not sent).
	private Account session(Map<String, String> q) {
		Account a = sessions.get(String.valueOf(q.get("s")));
		return a != null && (q.get("u") == null || a.name.equals(q.get("u"))) ? a : null;
	}

	private Account byName(String u) {
		for (Account a : accounts) {
			if (a.name.equals(u)) {
				return a;
			}
		}
		return null;
	}

	private Account byTel(String p) {
		for (Account a : accounts) {
			if (a.tel != null && a.tel.equals(p)) {
				return a;
			}
		}
		return null;
	}

	private Account byEmail(String e) {
		for (Account a : accounts) {
			if (a.email != null && a.email.equalsIgnoreCase(e)) {
				return a;
			}
		}
		return null;
	}

	private Account find(String u) {
		Account a = byName(u);
		if (a == null) {
			a = byTel(u);
		}
		return a != null ? a : byEmail(u);
	}

	private double balance(String user) {
		Double money = balances.get(user);
		return money == null ? 0 : money;
	}

	private String newCode() {
		return String.format("%06d", random.nextInt(1000000));
	}

	// Stands for an SMS or mail: the text is kept for code(to).
	private void send(String to, String text) {
		codes.put(to, text);
	}

	// A code is good once.
	private boolean useCode(String to, String code) {
		if (to == null || code == null || !code.equals(codes.get(to))) {
			return false;
		}
		codes.remove(to);
		return true;
	}

	private void resetPassword(Account a, String to) {
		String pwd = newCode();
		a.pwd = md5(pwd);
		a.mt = "2";
		send(to, pwd);
	}

	// 18-character resident ID number with its ISO 7064 check character.
	private static boolean idcardValid(String id) {
		if (id == null || !id.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * weights[i];
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static int number(String s, int otherwise) {
		try {
			return Math.max(1, Integer.parseInt(s));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static Map<String, Object> ok() {
		return map("status", "0");
	}

	private static Map<String, Object> error(String errorcode) {
		return map("status", "1", "errorcode", errorcode);
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	// Maps become objects, lists arrays, anything else a string (null as "").
	private static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':')
						.append(json(e.getValue()));
			}
			return sb.append('}').toString();
		}
		if (v instanceof List) {
			sb.append('[');
			for (Object o : (List<?>) v) {
				sb.append(sb.length() > 1 ? "," : "").append(json(o));
			}
			return sb.append(']').toString();
		}
		sb.append('"');
		for (char ch : String.valueOf(v == null ? "" : v).toCharArray()) {
			if (ch == '"' || ch == '\\') {
				sb.append('\\').append(ch);
			} else if (ch < 0x20) {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.append('"').toString();
	}
}
