/*
 * Stand-in for the app's backend, which cannot be had here: the task, account, invite, withdrawal,
 * SMS-code, notice, feedback and version service at https://www.taskapp.example, and the hosts that
 * serve task images and apks (www.app-site.example, www.download-host.example). It listens on
 * 127.0.0.1, port 443 for the service (TLS, with the self-made certificate in tls.p12 that the
 * test JVM trusts) and port 80 for the files (the hosts file beside it points those names here),
 * reads the form parameters the app posts and answers JSON in the shapes of the app's entity
 * classes. State is kept in memory, seeded from stubs/backend/seed.json; the placeholder files come
 * from stubs/backend/files. Paths are relative to the project base dir, Maven's working directory.
 */
package com.zenririo.sixnineke.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class TaskBackend {

	static final Path DIR = Paths.get("stubs/backend").toAbsolutePath().normalize();
	static final Path FILES = DIR.resolve("files");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
	private static TaskBackend instance;

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private Seed seed;
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final List<String[]> feedback = new ArrayList<>();
	private String version;

	/** Starts the stand-in on 127.0.0.1:443 and :80, once per JVM; later calls return the running one. */
	public static synchronized TaskBackend start() throws IOException {
		if (instance == null) {
			TaskBackend backend = new TaskBackend();
			backend.reset();
			HttpsServer service = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			service.setHttpsConfigurator(new HttpsConfigurator(tls()));
			HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			for (HttpServer server : List.of(service, files)) {
				server.createContext("/", ex -> backend.handle(ex, server == service));
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "task-backend");
					t.setDaemon(true);
					return t;
				}));
				server.start();
			}
			instance = backend;
		}
		return instance;
	}

	private static SSLContext tls() throws IOException {
		char[] password = "standin".toCharArray();
		try (InputStream in = Files.newInputStream(DIR.resolve("tls.p12"))) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Puts the state back to the seed: no accounts, codes or feedback; the manifest's version. */
	public synchronized void reset() throws IOException {
		seed = gson.fromJson(Files.readString(DIR.resolve("seed.json")), Seed.class);
		accounts.clear();
		codes.clear();
		feedback.clear();
		Path manifest = DIR.resolve("../../src/main/AndroidManifest.xml").normalize();
		Matcher m = Pattern.compile("android:versionName=\"([^\"]+)\"")
				.matcher(Files.exists(manifest) ? Files.readString(manifest) : "");
		version = m.find() ? m.group(1) : "1.0";
	}

	/** The last SMS code sent to that phone and not used yet, or null. */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/** The feedback kept so far, each as {qq, content}. */
	public synchronized List<String[]> feedback() {
		return new ArrayList<>(feedback);
	}

	/** The latest version that /ForApp/GetVersion reports. */
	public synchronized void setVersion(String version) {
		this.version = version;
	}

	// ---- HTTP ----

	/** Files are served on either port; the service's forms are taken over TLS only. */
	private void handle(HttpExchange ex, boolean secure) throws IOException {
		try {
			if (!"POST".equals(ex.getRequestMethod())) {
				serveFile(ex);
				return;
			}
			if (!secure) {
				send(ex, 403, "text/plain", "https only".getBytes(UTF_8));
				return;
			}
			Object reply = answer(ex.getRequestURI().getPath(), form(ex));
			if (reply == null) {
				send(ex, 404, "text/plain", "no such path".getBytes(UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		Map<String, String> params = new HashMap<>();
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			if (!pair.isEmpty()) {
				int i = pair.indexOf('=');
				params.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8),
						i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
			}
		}
		return params;
	}

	/** Serves a file under stubs/backend/files with its length, honouring "Range: bytes=N-[M]". */
	private static void serveFile(HttpExchange ex) throws IOException {
		Path file = FILES.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
		if (!file.startsWith(FILES) || !Files.isRegularFile(file)) {
			send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
			return;
		}
		byte[] bytes = Files.readAllBytes(file);
		int from = 0, to = bytes.length - 1, status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = RANGE.matcher(range == null ? "" : range.trim());
		if (m.matches()) {
			from = (int) Math.min(Long.parseLong(m.group(1)), bytes.length);
			if (!m.group(2).isEmpty()) {
				to = (int) Math.min(Long.parseLong(m.group(2)), to);
			}
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
		}
		String name = file.getFileName().toString();
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".apk")
				? "application/vnd.android.package-archive" : name.endsWith(".html")
				? "text/html; charset=utf-8" : "application/octet-stream";
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		send(ex, status, type, Arrays.copyOfRange(bytes, from, to + 1));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Cache-Control", "no-cache");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	// ---- the service's rules ----

	synchronized Object answer(String path, Map<String, String> p) {
		String user = p.getOrDefault("userName", "");
		Account account = accounts.get(user);
		// an account it does not know reads as an empty one that is not kept
		Account view = account != null ? account : new Account(user, null);
		String known = account != null ? "1" : "-10";
		switch (path) {
		case "/ForApp/Login":
			if (account == null) {
				return reply("-10", "账号不存在", null);
			}
			if (!account.password.equals(p.getOrDefault("password", ""))) {
				return reply("-2", "密码错误", null);
			}
			return reply("1", "登录成功", Map.of("complateTask", count(account, "99")));
		case "/ForApp/RegisterByIdfa":
			if (user.isEmpty()) {
				return reply("-2", "设备号为空", null);
			}
			if (account != null) {
				return reply("-3", "该设备已注册", null);
			}
			accounts.put(user, new Account(user, ""));
			return reply("1", "注册成功", null);
		case "/ForApp/Register":
			return register(user, account, p);
		case "/Home/getMessage":
			String phone = p.getOrDefault("phoneNumber", "");
			if (phone.isEmpty()) {
				return reply("-2", "手机号为空", null);
			}
			String code = String.format("%06d", random.nextInt(1_000_000));
			codes.put(phone, code);
			System.out.println("SMS " + phone + " " + code);
			return reply("1", "验证码已发送", null);
		case "/ForApp/ForgetPassword":
			String password = p.getOrDefault("password", "");
			if (account == null) {
				return reply("-10", "账号不存在", null);
			}
			if (password.isEmpty() || !password.equals(p.get("confirmPassword"))) {
				return reply("-2", "两次输入的密码不一致", null);
			}
			if (!codeMatches(user, p.get("verifyString"))) {
				return reply("-1", "验证码错误", null);
			}
			codes.remove(user);
			account.password = password;
			return reply("1", "密码已重置", null);
		case "/External/GetItems":
			return reply("1", null, items(view, p.getOrDefault("itemStatus", "")));
		case "/External/UpdateItemsStatus":
			for (String id : p.getOrDefault("taskIds", "").split(",")) {
				Task task = task(id.trim());
				if (task != null && "0".equals(status(view, task))) {
					view.status.put(task.taskId, "100");
				}
			}
			return reply("1", null, items(view, "0,1,99"));
		case "/External/GetTaskDetail":
			return detail(view, task(p.get("taskId")));
		case "/External/DonloadOrOpen":
			return account == null ? reply("-10", "账号不存在", null)
					: updateTask(account, task(p.get("taskId")), p.get("subTaskId"), p.get("status"));
		case "/ForApp/AccountCenter":
			return reply(known, null, Map.of("money", money(view.balance), "todayMoney",
					money(earned(view, LocalDate.now())), "totalMoney", money(earned(view, null))));
		case "/ForApp/ActiveCashs":
			return reply(known, null, Map.of("withdrawsCash", String.valueOf(view.balance / 100)));
		case "/ForApp/GetCash":
			return cashOut(account, p);
		case "/ForApp/CashDetails":
			return reply(known, null, records(view.records));
		case "/ForApp/WithdrawDetails":
			return reply(known, null, records(view.withdrawals));
		case "/ForApp/Friends":
			return reply(known, null, Map.of("friends", String.valueOf(friends(user).size()),
					"byFriendsMoney", money(view.byFriends), "myCode", account != null ? account.code : ""));
		case "/ForApp/FriendsRanking":
			List<Map<String, Object>> friendRows = new ArrayList<>();
			for (Account f : byTotalMoney(friends(user))) {
				friendRows.add(Map.of("userName", f.name, "complateTask", count(f, "99"),
						"incompleteTask", count(f, "1"), "totalMoney", money(earned(f, null))));
			}
			return reply(known, null, friendRows);
		case "/TaskCenter/GetUserMoneyRank":
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Account a : byTotalMoney(new ArrayList<>(accounts.values()))) {
				rows.add(Map.of("userId", a.name, "totalMoney", money(earned(a, null))));
			}
			return reply("1", null, rows);
		case "/ForApp/News":
			return reply("1", null, seed.notices);
		case "/ForApp/ContactUs":
			String content = p.getOrDefault("content", "").trim();
			if (content.isEmpty()) {
				return reply("-2", "反馈内容为空", null);
			}
			feedback.add(new String[] {p.getOrDefault("qq", ""), content});
			return reply("1", "感谢您的反馈", null);
		case "/ForApp/GetVersion":
			Map<String, Object> v = new LinkedHashMap<>();
			v.put("returnCode", "1");
			v.put("version", version);
			return v;
		default:
			return null;
		}
	}

	private Object register(String user, Account account, Map<String, String> p) {
		String password = p.getOrDefault("password", "");
		if (user.isEmpty() || password.isEmpty() || !password.equals(p.get("confirmPassword"))) {
			return reply("-2", "账号或密码有误", null);
		}
		if (account != null) {
			return reply("-1", "此账号已被注册", null);
		}
		String invite = p.getOrDefault("inviteId", "").trim();
		if (invite.equalsIgnoreCase(inviteCode(user))) {
			return reply("-7", "邀请码不能填自己的", null);
		}
		Account created = new Account(user, password);
		for (Account owner : accounts.values()) {
			if (owner.code.equalsIgnoreCase(invite)) {
				created.inviter = owner.name;
			}
		}
		accounts.put(user, created);
		return reply("1", "注册成功", null);
	}

	/** "1" takes the task; "2" means the step's app was used long enough: the step is paid. */
	private Object updateTask(Account account, Task task, String subTaskId, String status) {
		if (task == null) {
			return reply("-4", "任务不存在", null);
		}
		String current = status(account, task);
		if ("1".equals(status)) {
			if ("0".equals(current)) {
				account.status.put(task.taskId, "1");
			} else if (!"1".equals(current)) {
				return reply("-5", "该任务不能领取", null);
			}
			return reply("1", "已领取任务", null);
		}
		if (!"2".equals(status)) {
			return reply("-2", "状态有误", null);
		}
		if (!"1".equals(current)) {
			return reply("-5", "任务未领取或已结束", null);
		}
		if (!currentStep(account, task).equals(subTaskId)) {
			return reply("-6", "不是当前的任务步骤", null);
		}
		Set<Integer> done = done(account, task);
		int step = "-1".equals(subTaskId) ? 1 : Integer.parseInt(subTaskId);
		done.add(step);
		Step s = task.steps.get(step - 1);
		long earned = cents(s.money);
		credit(account, task.name + "：" + s.text, earned);
		boolean finished = done.size() == task.steps.size();
		if (finished) {
			account.status.put(task.taskId, "99");
		}
		Account inviter = account.inviter == null ? null : accounts.get(account.inviter);
		if (inviter != null) {
			reward(inviter, "好友" + mask(account.name) + "任务提成", earned / 10);
			if (finished && task.BigType == 1) {
				reward(inviter, "好友" + mask(account.name) + "完成新手任务奖励", 200);
			}
		}
		return reply("1", finished ? "任务已完成" : "步骤已完成", null);
	}

	private Object cashOut(Account account, Map<String, String> p) {
		if (account == null) {
			return reply("-10", "账号不存在", null);
		}
		if (!codeMatches(account.name, p.get("verifyString"))) {
			return reply("-1", "验证码错误", null);
		}
		String cash = p.getOrDefault("cash", "").trim();
		long yuan = cash.matches("\\d{1,9}") ? Long.parseLong(cash) : -1;
		if (yuan < 10 || yuan * 100 > account.balance) {
			return reply("-3", "提现金额须为10元以上、不超过余额的整数", null);
		}
		codes.remove(account.name);
		long amount = yuan * 100;
		account.balance -= amount;
		LocalDateTime now = LocalDateTime.now();
		account.withdrawals.add(new Rec("提现到" + p.getOrDefault("payAccount", "") + "（"
				+ p.getOrDefault("realName", "") + "）", -amount, now));
		account.records.add(new Rec("提现", -amount, now));
		return reply("1", "提现申请已提交", null);
	}

	private Object detail(Account view, Task task) {
		if (task == null) {
			return reply("-4", "任务不存在", null);
		}
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("name", task.name);
		d.put("subTaskId", currentStep(view, task));
		d.put("taskId", task.taskId);
		d.put("appSize", task.appSize);
		d.put("context", task.context);
		d.put("info", task.info);
		d.put("descColor", task.descColor);
		d.put("imageUrl", task.imageUrl);
		d.put("url", task.url);
		d.put("urlScheme", task.urlScheme);
		d.put("usingTime", task.usingTime);
		Set<Integer> done = done(view, task);
		for (int i = 1; i <= task.steps.size(); i++) {
			d.put("taskDetail" + i, task.steps.get(i - 1).text);
			d.put("money" + i, money(cents(task.steps.get(i - 1).money)));
			d.put("status" + i, done.contains(i) ? "99" : status(view, task));
		}
		return reply("1", null, d);
	}

	private List<Map<String, Object>> items(Account view, String itemStatus) {
		Set<String> wanted = new HashSet<>(Arrays.asList(itemStatus.split(",")));
		List<Map<String, Object>> list = new ArrayList<>();
		for (Task task : seed.tasks) {
			String status = status(view, task);
			if (itemStatus.isBlank() || wanted.contains(status)) {
				long total = 0;
				for (Step s : task.steps) {
					total += cents(s.money);
				}
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("money", money(total));
				item.put("urlScheme", task.urlScheme);
				item.put("taskId", task.taskId);
				item.put("userId", view.name);
				item.put("subTaskId", currentStep(view, task));
				item.put("name", task.name);
				item.put("status", status);
				item.put("BigType", task.BigType);
				item.put("SmallType", task.SmallType);
				list.add(item);
			}
		}
		return list;
	}

	// ---- helpers ----

	private Task task(String id) {
		for (Task t : seed.tasks) {
			if (t.taskId.equals(id)) {
				return t;
			}
		}
		return null;
	}

	private static String status(Account a, Task t) {
		return a.status.getOrDefault(t.taskId, "0");
	}

	private static Set<Integer> done(Account a, Task t) {
		return a.done.computeIfAbsent(t.taskId, k -> new HashSet<>());
	}

	/** The step to do next, "-1" for a one-step task; the last step once all are done. */
	private static String currentStep(Account a, Task t) {
		if (t.steps.size() == 1) {
			return "-1";
		}
		Set<Integer> done = done(a, t);
		int step = 1;
		while (step < t.steps.size() && done.contains(step)) {
			step++;
		}
		return String.valueOf(step);
	}

	private static int count(Account a, String status) {
		return Collections.frequency(a.status.values(), status);
	}

	private boolean codeMatches(String phone, String code) {
		String sent = codes.get(phone);
		return sent != null && code != null && sent.equals(code.trim());
	}

	private List<Account> friends(String user) {
		List<Account> list = new ArrayList<>();
		for (Account a : accounts.values()) {
			if (user.equals(a.inviter)) {
				list.add(a);
			}
		}
		return list;
	}

	private static List<Account> byTotalMoney(List<Account> list) {
		list.sort(Comparator.comparingLong((Account a) -> earned(a, null)).reversed());
		return list;
	}

	private static void credit(Account a, String remark, long amount) {
		a.balance += amount;
		a.records.add(new Rec(remark, amount, LocalDateTime.now()));
	}

	private static void reward(Account inviter, String remark, long amount) {
		if (amount > 0) {
			credit(inviter, remark, amount);
			inviter.byFriends += amount;
		}
	}

	/** What the account earned on that day, or in all (day null); withdrawals do not count. */
	private static long earned(Account a, LocalDate day) {
		long sum = 0;
		for (Rec r : a.records) {
			if (r.cents > 0 && (day == null || day.equals(r.time.toLocalDate()))) {
				sum += r.cents;
			}
		}
		return sum;
	}

	private static List<Map<String, String>> records(List<Rec> recs) {
		List<Map<String, String>> list = new ArrayList<>();
		for (int i = recs.size() - 1; i >= 0; i--) {
			Rec r = recs.get(i);
			list.add(Map.of("remark", r.remark, "budget", (r.cents > 0 ? "+" : "") + money(r.cents),
					"time", TIME.format(r.time)));
		}
		return list;
	}

	private static Map<String, Object> reply(String code, String result, Object data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("returnCode", code);
		if (result != null) {
			m.put("result", result);
		}
		if (data != null) {
			m.put("data", data);
		}
		return m;
	}

	static long cents(String yuan) {
		return new BigDecimal(yuan).movePointRight(2).longValueExact();
	}

	static String money(long cents) {
		return (cents < 0 ? "-" : "") + Math.abs(cents) / 100 + String.format(".%02d", Math.abs(cents) % 100);
	}

	/** 138****0001: a friend's name in the inviter's records, with its middle hidden. */
	static String mask(String name) {
		return name.length() < 8 ? name : name.substring(0, 3) + "****" + name.substring(name.length() - 4);
	}

	/** An account's invite code follows from its name, one to one for phone numbers. */
	static String inviteCode(String name) {
		long range = 2821109907456L; // 36^8
		long n = name.matches("\\d{1,18}") ? Long.parseLong(name) : name.hashCode() & 0xffffffffL;
		return Long.toString(Math.floorMod(n % range * 1234577L + 7, range), 36).toUpperCase();
	}

	static class Account {
		final String name;
		final String code;
		String password;
		String inviter;
		long balance;
		long byFriends;
		final List<Rec> records = new ArrayList<>();
		final List<Rec> withdrawals = new ArrayList<>();
		final Map<String, String> status = new HashMap<>();
		final Map<String, Set<Integer>> done = new HashMap<>();

		Account(String name, String password) {
			this.name = name;
			this.password = password;
			this.code = inviteCode(name);
		}
	}

	record Rec(String remark, long cents, LocalDateTime time) {
	}

	static class Seed {
		List<Task> tasks;
		List<Map<String, String>> notices;
	}

	static class Task {
		String taskId, name, urlScheme, appSize, context, info, descColor, imageUrl, url, usingTime;
		int BigType, SmallType;
		List<Step> steps;
	}

	static class Step {
		String text, money;
	}
}
