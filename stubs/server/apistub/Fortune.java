/*
 * Stand-in for the fortune-telling part of the app's backend (API.md §2.9-2.11): readings,
 * purchases of readings, ten-year periods, articles, quizzes, dreams and the SMAPI chart. Nothing here
 * is an astrology or calendar engine: the text is composed from the request and the small seed pools
 * in /seed/ (stubs/server/seed), so that the input visibly shapes the reply.
 */
package apistub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fortune {

	static final String STEM = "甲乙丙丁戊己庚辛壬癸";
	static final String BRANCH = "子丑寅卯辰巳午未申酉戌亥";
	static final String[] GONE = { "命宫", "父母宫", "福德宫", "田宅宫", "官禄宫", "交友宫", "迁移宫", "疾厄宫" };
	static final String[] GONG = { "命宫", "兄弟", "夫妻", "子女", "财帛", "疾厄", "迁移", "交友", "官禄", "田宅", "福德", "父母" };
	static final String[] MINGZHU = { "贪狼", "巨门", "禄存", "文曲", "廉贞", "武曲", "破军", "武曲", "廉贞", "文曲", "禄存", "巨门" };
	static final String[] SHENGZHU = { "火星", "天相", "天梁", "天同", "文昌", "天机" };
	static final String[] JU = { "木三局", "火六局", "土五局", "金四局", "水二局" };
	static final int[] JU_NUM = { 3, 6, 5, 4, 2 };
	static final String CN = "〇一二三四五六七八九十";
	static final String MONTHS = "正二三四五六七八九十冬腊";
	static final String SEED_TIME = "1704038400"; // 2024-01-01 00:00 UTC+8, the date of the seed entries
	static final String MORE = "……（购买后查看完整内容）";
	static final List<String> SKIP = Arrays.asList("realname", "realname1", "person", "product_type", "FTE_ID");
	static final TimeZone TZ = TimeZone.getTimeZone("GMT+08:00");
	static final Map<String, List<String[]>> SEED = new HashMap<String, List<String[]>>();

	static {
		for (String f : new String[] { "products.txt", "signs.txt", "animals.txt", "readings.txt", "quizzes.txt", "dreams.txt", "chart.txt" }) {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(Fortune.class.getResourceAsStream("/seed/" + f), "UTF-8"))) {
				String line;
				while ((line = r.readLine()) != null) {
					line = line.trim();
					if (line.isEmpty() || line.startsWith("#")) {
						continue;
					}
					String[] p = line.split("\\|", -1);
					if (!SEED.containsKey(p[0])) {
						SEED.put(p[0], new ArrayList<String[]>());
					}
					SEED.get(p[0]).add(Arrays.copyOfRange(p, 1, p.length));
				}
			} catch (IOException e) {
				throw new IllegalStateException("seed " + f, e);
			}
		}
	}

	private final ApiServer server;

	public Fortune(ApiServer server) {
		this.server = server;
	}

	// ---- products (API.md §1) ----

	public static String productName(String sn) {
		String[] p = row("product", sn);
		return p == null ? "测算" : p[1];
	}

	public static String price(String sn) {
		String[] p = row("product", sn);
		return p == null ? "6" : p[2];
	}

	public static List<String[]> paidProducts() {
		List<String[]> l = new ArrayList<String[]>();
		for (String[] p : seed("product")) {
			if (!"0".equals(p[2])) {
				l.add(new String[] { p[0], p[1] });
			}
		}
		return l;
	}

	// ---- endpoints ----

	public JSONObject handle(String file, String act, Map<String, String> params, ApiServer.User user) {
		String a = act == null ? "" : act;
		Map<String, String> q = params == null ? new HashMap<String, String>() : params;
		if (a.isEmpty()) {
			return obj("result", "1", "msg", "未知接口", "data", "");
		}
		if ("telling_free.php".equals(file)) {
			return free(a, q, user, a);
		}
		if ("telling_pay.php".equals(file)) {
			if (user == null) {
				return err("请先登录");
			}
			Map<String, String> r = user.lastRequests.containsKey(a) ? user.lastRequests.get(a) : profile(user);
			if (r == null) {
				return err("请先测算");
			}
			return pay(user, a, r, server.vipPrice(new BigDecimal(price(a)), user), "1", reading(a, r, true), true);
		}
		if ("telling_vip.php".equals(file)) {
			if (user == null) {
				return err("请先登录");
			}
			if (!user.isVip()) {
				return err("您还不是蓝钻会员");
			}
			user.lastRequests.put(a, new HashMap<String, String>(q));
			return ok(result(a, q, true));
		}
		if ("product_free.php".equals(file) && "free_telling".equals(a)) {
			return free(snOf(v(q, "product")), q, user, "product");
		}
		if ("product_free.php".equals(file) && "free_sndy".equals(a)) {
			Person p = new Person(q, "");
			if (!p.known()) {
				return err("出生日期有误");
			}
			if (user != null) {
				user.lastRequests.put("sndy", new HashMap<String, String>(q));
			}
			JSONArray ja = new JSONArray();
			int cur = current(p);
			for (int i = 0; i < 8; i++) {
				String[] pr = period(p, i);
				ja.put(obj("id", String.valueOf(i + 1), "mingcheng", pr[0], "nianlin", pr[1], "riqi", pr[2], "gone", pr[3], "daxian", i == cur ? "1" : "0"));
			}
			return ok(obj("content", ja, "cur_dayun", obj("name", period(p, cur)[0]), "price", price("6")));
		}
		if ("product_free.php".equals(file) && "free_telling_sndy".equals(a)) {
			if (user == null) {
				return err("请先登录");
			}
			Map<String, String> base = user.lastRequests.containsKey("sndy") ? user.lastRequests.get("sndy") : profile(user);
			if (base == null || !new Person(base, "").known() || Arrays.asList(GONE).indexOf(v(q, "gong_name")) < 0) {
				return err("请先测算");
			}
			Map<String, String> r = new HashMap<String, String>(base);
			r.put("gong_name", v(q, "gong_name"));
			user.lastRequests.put("gong_name", r);
			boolean bought = server.findOrder(user, "6", fingerprint(r)) != null;
			return ok(obj("price", price("6"), "content", tenYears(r, bought)));
		}
		if ("product_pay.php".equals(file) && "pay_telling".equals(a)) {
			if (user == null) {
				return err("请先登录");
			}
			if ("6".equals(v(q, "product_id"))) {
				Map<String, String> r = user.lastRequests.get("gong_name");
				if (r == null) {
					return err("请先测算");
				}
				return pay(user, "6", r, server.vipPrice(new BigDecimal(price("6")), user), "1", tenYears(r, true), true);
			}
			Map<String, String> r = user.lastRequests.get("product");
			if (r == null) {
				return err("请先测算");
			}
			String sn = snOf(v(r, "product"));
			return pay(user, sn, r, server.vipPrice(new BigDecimal(price(sn)), user), "1", reading(sn, r, true), true);
		}
		if ("product_pay.php".equals(file) && "pro_telling".equals(a)) {
			if (user == null) {
				return err("请先登录");
			}
			if (v(q, "question").isEmpty()) {
				return err("请输入亲算问题");
			}
			return pay(user, "999", q, new BigDecimal(price("999")), "2", new JSONArray(), false);
		}
		if ("constellation.php".equals(file) && "get".equals(a)) {
			return ok(page(signArticles(v(q, "cid"), v(q, "xingzuo")), q));
		}
		if ("zodiac.php".equals(file) && "get".equals(a)) {
			return ok(page(animalArticles(v(q, "cid"), v(q, "shengxiao")), q));
		}
		if ("psycho.php".equals(file) && "get".equals(a)) {
			return ok(page(quizzes(v(q, "cid")), q));
		}
		if ("zhougong.php".equals(file) && "get_cats".equals(a)) {
			JSONArray ja = new JSONArray();
			for (String[] c : seed("dreamcat")) {
				ja.put(obj("cid", c[0], "name", c[1], "create_time", SEED_TIME));
			}
			return ok(ja);
		}
		if ("zhougong.php".equals(file) && "get".equals(a)) {
			String cid = v(q, "cid");
			if (row("dreamcat", cid) == null) {
				return err("分类不存在");
			}
			JSONArray ja = new JSONArray();
			for (String[] d : seed("dream")) {
				if (d[0].equals(cid)) {
					ja.put(obj("cid", cid, "title", d[1], "content", d[2], "img_url", "", "create_time", SEED_TIME));
				}
			}
			return ok(page(ja, q));
		}
		return obj("result", "1", "msg", "未知接口", "data", "");
	}

	/** A free reading: stored as the user's last request under key; the full text once paid for. */
	private JSONObject free(String sn, Map<String, String> q, ApiServer.User user, String key) {
		if (user != null) {
			user.lastRequests.put(key, new HashMap<String, String>(q));
		}
		boolean full = "0".equals(price(sn)) || (user != null && server.findOrder(user, sn, fingerprint(q)) != null);
		return ok(result(sn, q, full));
	}

	/** Buys product id for request q once: a second purchase of the same input returns the first order. */
	private JSONObject pay(ApiServer.User u, String id, Map<String, String> q, BigDecimal price, String type, JSONArray content, boolean withContent) {
		String fp = fingerprint(q);
		ApiServer.Order o = server.findOrder(u, id, fp);
		if (o == null) {
			o = new ApiServer.Order();
			o.productId = id;
			o.productName = productName(id);
			o.orderType = type;
			o.content = content;
			o.fingerprint = fp;
			o.question = v(q, "question");
			for (Map.Entry<String, String> e : q.entrySet()) {
				if (!e.getKey().startsWith("realname")) {
					o.request.put(e.getKey(), e.getValue());
				}
			}
			String e = server.charge(u, price, o);
			if (e != null) {
				return err(e);
			}
		}
		JSONObject d = obj("user_money", ApiServer.money(u.money));
		if (withContent) {
			put(d, "content", o.content);
		}
		return ok(d);
	}

	/** The result object of API.md §2.9. */
	static JSONObject result(String sn, Map<String, String> q, boolean full) {
		Person a = new Person(q, "");
		String birthday = a.known() && a.m > 0 && a.d > 0 ? String.format("%04d-%02d-%02d", a.y, a.m, a.d) : "";
		return obj("realname", v(q, "realname"), "sex", v(q, "sex"), "birthday", birthday, "calendar", v(q, "calendar"),
				"is_leapmonth", v(q, "is_leapmonth"), "need_pay", full ? "0" : "1", "price", price(sn), "product_sn", sn,
				"content", reading(sn, q, full));
	}

	// ---- readings ----

	static JSONArray reading(String sn, Map<String, String> q, boolean full) {
		String[] p = row("product", sn);
		String cat = p == null || p[3].isEmpty() ? "destiny" : p[3];
		if (row("title", cat) != null) {
			Person a = new Person(q, ""), b = new Person(q, "1");
			List<String[]> secs = new ArrayList<String[]>();
			secs.add(new String[] { "命主信息", a.facts("您") + (b.known() ? "\n" + b.facts("对方") : "") });
			if (b.known()) {
				secs.add(new String[] { "双方契合", pair(a, b, fingerprint(q)) });
			}
			secs.addAll(pick(sn, cat, fingerprint(q), a, b, new String[0]));
			return sections(secs, full ? secs.size() : 2, 1);
		}
		return sections(special(cat, q), 99, 1);
	}

	/** One section per title of the category, each text picked from its pool by hash of (sn, section, input). */
	static List<String[]> pick(String sn, String cat, String fp, Person a, Person b, String[] ex) {
		String[] titles = row("title", cat);
		List<String[]> pool = new ArrayList<String[]>();
		for (String[] t : seed("text")) {
			if (t[0].equals(cat)) {
				pool.add(t);
			}
		}
		boolean[] used = new boolean[pool.size()];
		List<String[]> secs = new ArrayList<String[]>();
		for (int k = 1; k < titles.length; k++) {
			int i = hash(sn + "|" + k + "|" + fp) % pool.size();
			while (used[i]) {
				i = (i + 1) % pool.size();
			}
			used[i] = true;
			secs.add(new String[] { titles[k], fill(pool.get(i)[1], a, b, sn, ex) });
		}
		return secs;
	}

	static String fill(String t, Person a, Person b, String sn, String[] ex) {
		t = t.replace("{sign}", a.signText()).replace("{animal}", a.animal()).replace("{sir}", a.sir())
				.replace("{year}", String.valueOf(thisYear())).replace("{product}", "「" + productName(sn) + "」")
				.replace("{partner}", b.known() ? b.brief() : "对方").replace("{trait}", a.trait())
				.replace("{age}", String.valueOf(Math.max(thisYear() - a.y, 1)))
				.replace("{hour}", a.h >= 0 ? BRANCH.charAt(a.h) + "时" : "吉时").replace("{ganzhi}", ganzhi(a.gz()));
		for (int i = 0; i + 1 < ex.length; i += 2) {
			t = t.replace(ex[i], ex[i + 1]);
		}
		return t;
	}

	static String pair(Person a, Person b, String fp) {
		int score = 60 + hash("pair|" + fp) % 40;
		String[] w = relword(seed("rel").get(a.gz() % 12)[0].charAt(b.gz() % 12));
		return "您（" + a.brief() + "）与对方（" + b.brief() + "）的契合度为" + score + "分。两人生肖" + a.animal() + "与" + b.animal()
				+ "为" + w[1] + "，" + w[2] + "。";
	}

	/** The free products of API.md §2.9: star chart, pairs, blood types, numbers and moles. */
	static List<String[]> special(String cat, Map<String, String> q) {
		List<String[]> s = new ArrayList<String[]>();
		String fp = fingerprint(q);
		if ("planets".equals(cat)) {
			for (String[] p : seed("planet")) {
				int i = signIndex(v(q, p[0]));
				if (i >= 0) {
					String[] g = seed("sign").get(i);
					s.add(new String[] { p[1] + " · " + g[1] + "座", p[1] + "落在" + g[1] + "座，" + p[2] + "。" + g[1] + "座属" + g[4] + "象，守护星为"
							+ g[5] + "，为这一面带来" + g[6] + "的色彩。" + phrase("char", "这一面的您", p[0] + fp, 0) });
				}
			}
			if (s.isEmpty()) {
				s.add(new String[] { "星盘解析", "没有收到行星的落座。" });
			}
		} else if ("starpair".equals(cat)) {
			String[] m = seed("sign").get(Math.max(signIndex(v(q, "xingzuo")), 0)), f = seed("sign").get(Math.max(signIndex(v(q, "xingzuo1")), 0));
			s.add(new String[] { "男方星座", signFacts("男方", m) });
			s.add(new String[] { "女方星座", signFacts("女方", f) });
			String e = m[4].equals(f[4]) ? "same" : ("火风".contains(m[4]) && "火风".contains(f[4])) || ("土水".contains(m[4]) && "土水".contains(f[4])) ? "good" : "other";
			s.add(new String[] { "配对指数", m[1] + "座与" + f[1] + "座的配对指数为" + (60 + hash("pair|" + fp) % 40) + "分。" + row("elem", e)[1].replace("{e}", m[4]) + "。" });
			s.add(new String[] { "相处之道", phrase("love", "你们", fp, 0) });
		} else if ("animalpair".equals(cat)) {
			int a = animalIndex(v(q, "shengxiao")), b = animalIndex(v(q, "shengxiao1"));
			String[] w = relword(seed("rel").get(a)[0].charAt(b));
			s.add(new String[] { "您的生肖", "您属" + animal(a) + "，天性" + seed("animal").get(a)[2] + "。" });
			s.add(new String[] { "对方生肖", "对方属" + animal(b) + "，天性" + seed("animal").get(b)[2] + "。" });
			s.add(new String[] { "配对结果", "属" + animal(a) + "与属" + animal(b) + "的契合度为" + (60 + hash("pair|" + fp) % 40) + "分，两者为" + w[1] + "，" + w[2] + "。" });
			s.add(new String[] { "相处之道", phrase("love", "你们", fp, 0) });
		} else if ("blood".equals(cat)) {
			String[] b = blood(v(q, "xuexing"));
			s.add(new String[] { "血型概述", "您是" + b[0] + "型血，" + b[2] + "。" });
			s.add(new String[] { "爱情观", b[0] + "型血的人" + b[3] + "。" });
			s.add(new String[] { "事业观", b[0] + "型血的人" + b[4] + "。" });
			s.add(new String[] { "开运建议", advice("blood", fp) });
		} else if ("child".equals(cat)) {
			String[] m = blood(v(q, "xuexing")), f = blood(v(q, "xuexing1"));
			List<String> yes = new ArrayList<String>(), no = new ArrayList<String>();
			StringBuilder traits = new StringBuilder();
			for (String[] t : seed("blood")) {
				if (child(m[1], f[1]).contains("," + t[0] + ",")) {
					yes.add(t[0] + "型");
					traits.append(traits.length() > 0 ? "\n" : "").append(t[0]).append("型：").append(t[2]).append("。");
				} else {
					no.add(t[0] + "型");
				}
			}
			s.add(new String[] { "父母血型", "母亲" + m[0] + "型，父亲" + f[0] + "型。" });
			s.add(new String[] { "孩子可能的血型", "按ABO血型遗传规律，孩子可能是" + join(yes) + (no.isEmpty() ? "" : "，不可能是" + join(no)) + "。" });
			s.add(new String[] { "孩子性格", traits.toString() });
			s.add(new String[] { "养育建议", advice("child", fp) });
		} else if ("animalblood".equals(cat)) {
			int a = animalIndex(v(q, "shengxiao"));
			String[] b = blood(v(q, "xuexing"));
			s.add(new String[] { "生肖特质", "您属" + animal(a) + "，天性" + seed("animal").get(a)[2] + "。" });
			s.add(new String[] { "血型特质", "您是" + b[0] + "型血，" + b[2] + "。" });
			s.add(new String[] { "综合性格", phrase("char", "属" + animal(a) + "的" + b[0] + "型血人", fp, 0) });
			s.add(new String[] { "开运建议", advice("blood", fp) });
		} else if ("number".equals(cat)) {
			String n = q.containsKey("mobile") ? v(q, "mobile") : v(q, "carnum");
			String digits = n.replaceAll("\\D", "");
			String last = digits.length() > 4 ? digits.substring(digits.length() - 4) : digits;
			int i = (last.isEmpty() ? 0 : Integer.parseInt(last)) % 80;
			String verdict = String.valueOf(seed("table").get(0)[0].charAt(i));
			List<String> pool = pool("verdict", verdict);
			s.add(new String[] { "号码信息", "您查询的" + (q.containsKey("mobile") ? "手机号" : "车牌号") + "为「" + n + "」，取尾四位" + (last.isEmpty() ? "0" : last) + "，除以80余" + i + "。" });
			s.add(new String[] { "吉凶判定", "第" + i + "数：" + verdict + "。" });
			s.add(new String[] { "数理详解", pool.get(hash(n) % pool.size()) });
			s.add(new String[] { "开运建议", advice("number", fp) });
		} else if ("mole".equals(cat)) {
			String m = v(q, "mole");
			String meaning = null;
			for (String[] r : seed("mole")) {
				if (meaning == null && m.contains(r[0])) {
					meaning = r[1];
				}
			}
			if (meaning == null) {
				meaning = seed("molex").get(hash(m) % seed("molex").size())[0];
			}
			s.add(new String[] { "痣相位置", "您选择的痣相位置为「" + m + "」。" });
			s.add(new String[] { "痣相含义", meaning });
			s.add(new String[] { "运势提示", advice("mole", fp) });
		}
		return s;
	}

	static JSONArray sections(List<String[]> secs, int shown, int firstId) {
		JSONArray ja = new JSONArray();
		for (int i = 0; i < secs.size(); i++) {
			String t = secs.get(i)[1];
			boolean show = i < shown;
			ja.put(obj("id", String.valueOf(firstId + i), "show", show ? "1" : "0", "title", secs.get(i)[0], "content", show ? t : preview(t)));
		}
		return ja;
	}

	static String preview(String t) {
		for (int i = 0; i < t.length(); i++) {
			if ("。！？\n".indexOf(t.charAt(i)) >= 0) {
				return t.substring(0, i) + MORE;
			}
		}
		return t + MORE;
	}

	// ---- ten-year periods (十年大运) ----

	static int start(Person p) {
		return Math.floorMod(p.m, 9) + 1;
	}

	static int current(Person p) {
		int age = thisYear() - p.y;
		return age < start(p) ? 0 : Math.min(7, (age - start(p)) / 10);
	}

	/** Period i as {mingcheng, nianlin, riqi, gone}. */
	static String[] period(Person p, int i) {
		int a = start(p) + 10 * i;
		return new String[] { ganzhi(Math.floorMod(p.gz() + i + 1, 60)) + "运", a + "-" + (a + 9) + "岁", (p.y + a) + "-" + (p.y + a + 9), GONE[i] };
	}

	/** The detail of the period named by gong_name in r: name, one-line summary, then the sections from id "2". */
	static JSONArray tenYears(Map<String, String> r, boolean full) {
		Person p = new Person(r, "");
		String[] pr = period(p, Arrays.asList(GONE).indexOf(v(r, "gong_name")));
		String fp = fingerprint(r);
		List<String[]> line = seed("sndyline");
		JSONArray ja = new JSONArray();
		ja.put(obj("id", "0", "content", pr[0]));
		ja.put(obj("id", "1", "content", pr[3] + "，" + pr[1] + "（" + pr[2] + "年），" + line.get(hash("line|" + fp) % line.size())[0]));
		List<String[]> secs = pick("6", "sndy", fp, p, new Person(r, "1"), new String[] { "{period}", pr[0], "{ages}", pr[1], "{years}", pr[2], "{gone}", pr[3] });
		JSONArray s = sections(secs, full ? secs.size() : 0, 2);
		for (int i = 0; i < s.length(); i++) {
			ja.put(s.opt(i));
		}
		return ja;
	}

	// ---- articles, quizzes (API.md §2.10) ----

	static JSONArray signArticles(String cid, String only) {
		Calendar c = now();
		int y = c.get(Calendar.YEAR), mo = c.get(Calendar.MONTH) + 1;
		String monthStart = String.valueOf(start(y, mo)), yearStart = String.valueOf(start(y, 1));
		final List<String[]> signs = seed("sign");
		JSONArray ja = new JSONArray();
		if ("406".equals(cid)) {
			String[] topics = { "爱情运", "财运", "事业运", "健康运" };
			for (int t = 0; t < topics.length; t++) {
				final String key = topics[t] + "|" + y + "-" + mo + "|";
				Integer[] order = new Integer[12];
				for (int i = 0; i < 12; i++) {
					order[i] = i;
				}
				Arrays.sort(order, new Comparator<Integer>() {
					@Override
					public int compare(Integer a, Integer b) {
						return hash(key + signs.get(b)[0]) - hash(key + signs.get(a)[0]);
					}
				});
				StringBuilder b = new StringBuilder();
				for (int k = 0; k < 12; k++) {
					b.append(k == 0 ? "" : "\n").append("第").append(k + 1).append("名 ").append(signs.get(order[k])[1]).append("座 ")
							.append("★★★★★".substring(0, 5 - k * 5 / 12));
				}
				ja.put(obj("cid", cid, "id", cid + (t + 1), "tid", "", "title", "本月" + topics[t] + "排行", "create_time", monthStart, "img_url", "", "content", b.toString()));
			}
			return ja;
		}
		if (!"402".equals(cid) && !"403".equals(cid) && !"404".equals(cid)) {
			return ja;
		}
		for (int i = 0; i < 12; i++) {
			String[] g = signs.get(i);
			if (!only.isEmpty() && signIndex(only) != i) {
				continue;
			}
			String who = g[1] + "座";
			String title = "402".equals(cid) ? who + mo + "月运势" : "403".equals(cid) ? who + y + "年运势" : who + "性格解析";
			String key = g[0] + "|" + ("402".equals(cid) ? y + "-" + mo : "403".equals(cid) ? String.valueOf(y) : "性格");
			StringBuilder b = new StringBuilder(who + "（" + date(g[2]) + "-" + date(g[3]) + "），" + g[4] + "象星座，守护星为" + g[5] + "，天性" + g[6] + "。");
			if ("404".equals(cid)) {
				b.append(character(who, key));
			} else {
				b.append(topics(who, key));
			}
			ja.put(obj("cid", cid, "id", cid + g[0], "tid", g[0], "title", title, "create_time", "402".equals(cid) ? monthStart : yearStart, "img_url", "", "content", b.toString()));
		}
		return ja;
	}

	static JSONArray animalArticles(String cid, String only) {
		int y = thisYear(), yb = Math.floorMod(y - 4, 12);
		JSONArray ja = new JSONArray();
		if (!"501".equals(cid) && !"502".equals(cid)) {
			return ja;
		}
		for (int i = 0; i < 12; i++) {
			if (!only.isEmpty() && animalIndex(only) != i) {
				continue;
			}
			String who = "属" + animal(i) + "的人";
			StringBuilder b = new StringBuilder(who + "天性" + seed("animal").get(i)[2] + "。");
			String title;
			if ("501".equals(cid)) {
				title = "属" + animal(i) + y + "年运势";
				b.append("\n").append(y).append("年是").append(ganzhi(Math.floorMod(y - 4, 60))).append("年（").append(animal(yb)).append("年），对")
						.append(who).append("而言是").append(relword(seed("rel").get(i)[0].charAt(yb))[3]).append("。").append(topics(who, i + "|" + y));
			} else {
				title = "属" + animal(i) + "的性格";
				b.append(character(who, String.valueOf(i)));
			}
			ja.put(obj("cid", cid, "id", cid + (i + 1), "tid", String.valueOf(i + 1), "title", title, "create_time", String.valueOf(start(y, 1)), "img_url", "", "content", b.toString()));
		}
		return ja;
	}

	static String topics(String who, String key) {
		return "\n爱情运：" + phrase("love", who, key, 0) + "\n事业运：" + phrase("work", who, key, 0) + "\n财运：" + phrase("money", who, key, 0) + "\n健康运：" + phrase("health", who, key, 0);
	}

	static String character(String who, String key) {
		return "\n性格特点：" + phrase("char", who, key, 0) + "\n内心世界：" + phrase("char", who, key, 1);
	}

	static JSONArray quizzes(String cid) {
		JSONArray ja = new JSONArray();
		String[] cat = row("quizcat", cid);
		for (String[] z : seed("quiz")) {
			if (cat != null && z[0].equals(cid)) {
				String id = cid + z[1];
				JSONArray detail = new JSONArray();
				for (String[] a : seed("answer")) {
					if (a[0].equals(cid) && a[1].equals(z[1])) {
						detail.put(obj("pid", id, "gid", a[2], "gval", a[3], "content", a[4]));
					}
				}
				ja.put(obj("id", id, "cid", cid, "title", cat[1] + "测试：" + z[2], "question", z[3], "img_url", "", "create_time", SEED_TIME, "detail", detail));
			}
		}
		return ja;
	}

	static JSONArray page(JSONArray all, Map<String, String> q) {
		int size = num(v(q, q.containsKey("page_size") ? "page_size" : "page_num"));
		int p = num(v(q, "page"));
		size = size > 0 ? size : 10;
		p = p > 0 ? p : 1;
		JSONArray ja = new JSONArray();
		for (int i = (p - 1) * size; i < all.length() && i < p * size; i++) {
			ja.put(all.opt(i));
		}
		return ja;
	}

	// ---- the chart: GET SMAPI.ashx (API.md §2.11) ----

	public String smapi(Map<String, String> query) {
		String sr = v(query, "sr");
		int n = sr.length();
		int h = n < 11 ? -1 : num(sr.substring(8, n - 2));
		if (n < 11 || !sr.substring(0, 8).matches("\\d{8}") || h < 0) {
			return obj("Success", "01", "Msg", "出生日期有误", "SMData", "").toString();
		}
		int y = Integer.parseInt(sr.substring(0, 4)), m = Integer.parseInt(sr.substring(4, 6)), d = Integer.parseInt(sr.substring(6, 8));
		if (y < 1 || m < 1 || m > 12 || d < 1 || d > 31) {
			return obj("Success", "01", "Msg", "出生日期有误", "SMData", "").toString();
		}
		h %= 12;
		boolean leap = sr.charAt(n - 1) == '1';
		int s = Math.floorMod(y - 4, 10), b = Math.floorMod(y - 4, 12);
		int ming = Math.floorMod(1 + m - h, 12), shen = Math.floorMod(1 + m + h, 12);
		int ju = JU_NUM[s / 2], age = thisYear() - y, yin = (s % 5) * 2 + 2;
		int p = (d + m) % 12;
		Map<String, Integer> base = new HashMap<String, Integer>();
		base.put("p", p);
		base.put("f", Math.floorMod(4 - p, 12));
		base.put("h", h);
		base.put("-h", -h);
		int da = Math.floorMod(ming + (age < ju ? 0 : Math.min(11, (age - ju) / 10)), 12);
		JSONArray gong = new JSONArray();
		for (int i = 0; i < 12; i++) {
			JSONArray stars = new JSONArray();
			for (String[] x : seed("star")) {
				if (Math.floorMod(base.get(x[2]) + Integer.parseInt(x[3]), 12) == i) {
					stars.put(obj("MingZi", x[0], "HouZhui", "", "XXType", x[1]));
				}
			}
			int lo = ju + 10 * Math.floorMod(i - ming, 12);
			gong.put(obj("ID", String.valueOf(i), "TianGan", String.valueOf(STEM.charAt((yin + Math.floorMod(i - 2, 12)) % 10)),
					"DiZhi", String.valueOf(BRANCH.charAt(i)), "GongName", GONG[Math.floorMod(ming - i, 12)], "IsDaXian", flag(i == da),
					"IsXiaoXian", flag(i == Math.floorMod(age, 12)), "IsLiuNian", flag(i == Math.floorMod(thisYear() - 4, 12)),
					"IsLiuYue", flag(i == (now().get(Calendar.MONTH) + 1) % 12), "ShiNianLin", lo + "-" + (lo + 9), "SF11", "", "SF12", "",
					"NianLinData", (i + 1) + " " + (i + 13) + " " + (i + 25) + " " + (i + 37) + " " + (i + 49) + " " + (i + 61), "XingXiuData", stars));
		}
		JSONObject data = obj("XingMing", v(query, "xm"), "XingBie", "2".equals(v(query, "xb")) ? "女" : "男", "IsYan", s % 2 == 0 ? "阳" : "阴",
				"WuXing", JU[s / 2], "ShengXiao", animal(b), "YangShengRi", y + "年" + m + "月" + d + "日",
				"YinShengRi", ganzhi(Math.floorMod(y - 4, 60)) + "年" + (leap ? "闰" : "") + MONTHS.charAt(m - 1) + "月" + lunarDay(d),
				"ShiCheng", String.valueOf(BRANCH.charAt(h)), "MingGong", String.valueOf(BRANCH.charAt(ming)), "MingZhu", MINGZHU[ming],
				"ShengGong", String.valueOf(BRANCH.charAt(shen)), "ShengZhu", SHENGZHU[b % 6], "GongData", gong);
		return obj("Success", "00", "Msg", "", "SMData", data).toString();
	}

	static String flag(boolean b) {
		return b ? "1" : "0";
	}

	static String lunarDay(int d) {
		if (d <= 10) {
			return "初" + CN.charAt(d);
		}
		if (d < 20) {
			return "十" + CN.charAt(d - 10);
		}
		if (d == 20 || d == 30) {
			return CN.charAt(d / 10) + "十";
		}
		return (d < 30 ? "廿" : "三十") + CN.charAt(d % 10);
	}

	// ---- the facts of one person's birth data (no calendar conversion) ----

	static class Person {
		boolean male, lunar, leap;
		int y, m, d, h, sign = -1;

		Person(Map<String, String> q, String s) {
			String sex = v(q, "sex" + s), cal = v(q, "calendar" + s);
			male = !("2".equals(sex) || sex.contains("女"));
			lunar = "0".equals(cal) || cal.contains("阴") || cal.contains("农");
			leap = lunar && ("1".equals(v(q, "is_leapmonth" + s)) || v(q, "is_leapmonth" + s).contains("闰"));
			y = num(v(q, "bir_year" + s));
			m = num(v(q, "bir_month" + s));
			d = num(v(q, "bir_day" + s));
			h = num(v(q, "bir_time" + s));
			h = h < 0 ? -1 : h % 12;
			if (!lunar && m >= 1 && m <= 12 && d >= 1 && d <= 31) {
				int md = m * 100 + d, best = -1;
				for (int i = 0; i < 12; i++) {
					int from = Integer.parseInt(seed("sign").get(i)[2]);
					if (from <= md && (best < 0 || from > Integer.parseInt(seed("sign").get(best)[2]))) {
						best = i;
					}
				}
				sign = best < 0 ? 9 : best; // before 01-20: 摩羯
			}
		}

		boolean known() {
			return y > 0;
		}

		int gz() {
			return Math.floorMod(y - 4, 60);
		}

		String animal() {
			return Fortune.animal(gz() % 12);
		}

		String sir() {
			return male ? "先生" : "女士";
		}

		String signText() {
			return sign >= 0 ? seed("sign").get(sign)[1] + "座" : "属" + animal();
		}

		String trait() {
			return sign >= 0 ? seed("sign").get(sign)[6] : seed("animal").get(gz() % 12)[2];
		}

		String brief() {
			return "属" + animal() + "的" + (sign >= 0 ? seed("sign").get(sign)[1] + "座" : "") + (male ? "男士" : "女士");
		}

		/** "您是1990年5月12日出生的金牛座男士，属马，午时生。…" */
		String facts(String who) {
			if (!known()) {
				return who + "的出生信息不详。";
			}
			StringBuilder b = new StringBuilder(who).append("是").append(lunar ? "农历" : "").append(y).append("年");
			if (m > 0 && d > 0) {
				b.append(leap ? "闰" : "").append(m).append("月").append(d).append("日");
			}
			b.append("出生的").append(sign >= 0 ? seed("sign").get(sign)[1] + "座" : "").append(male ? "男士" : "女士").append("，属").append(animal());
			if (h >= 0) {
				b.append("，").append(BRANCH.charAt(h)).append("时生");
			}
			return b.append("。生年干支为").append(ganzhi(gz())).append("，").append(thisYear()).append("年").append(thisYear() - y).append("岁。").toString();
		}
	}

	// ---- small helpers ----

	static List<String[]> seed(String kind) {
		List<String[]> l = SEED.get(kind);
		return l == null ? Collections.<String[]> emptyList() : l;
	}

	/** The seed row of kind whose first field is key, or null. */
	static String[] row(String kind, String key) {
		for (String[] r : seed(kind)) {
			if (r[0].equals(key)) {
				return r;
			}
		}
		return null;
	}

	static String snOf(String productKey) {
		String[] k = row("key", productKey);
		return k == null ? productKey : k[1];
	}

	static String animal(int i) {
		return seed("animal").get(i)[1];
	}

	static String ganzhi(int i) {
		return "" + STEM.charAt(i % 10) + BRANCH.charAt(i % 12);
	}

	static String[] relword(char mark) {
		return row("relword", String.valueOf(mark));
	}

	/** A code "21"…"32" or a name containing the sign's name; -1 if none. */
	static int signIndex(String x) {
		for (int i = 0; i < 12; i++) {
			String[] g = seed("sign").get(i);
			if (!x.isEmpty() && (x.equals(g[0]) || x.contains(g[1]))) {
				return i;
			}
		}
		return -1;
	}

	/** A code "1"…"12" or a name containing the animal; 鼠 when neither. */
	static int animalIndex(String x) {
		for (int i = 0; i < 12; i++) {
			String[] a = seed("animal").get(i);
			if (!x.isEmpty() && (x.equals(a[0]) || x.contains(a[1]))) {
				return i;
			}
		}
		return 0;
	}

	static String[] blood(String x) {
		String u = x.toUpperCase();
		return row("blood", u.contains("AB") ? "AB" : u.contains("A") ? "A" : u.contains("B") ? "B" : "O");
	}

	/** The child's possible types by ABO rules, as ",A,B,AB,O,". */
	static String child(String mother, String father) {
		StringBuilder s = new StringBuilder(",");
		for (String g1 : mother.split(" ")) {
			for (String g2 : father.split(" ")) {
				for (char x : g1.toCharArray()) {
					for (char z : g2.toCharArray()) {
						String t = "" + x + z;
						t = t.contains("A") && t.contains("B") ? "AB" : t.contains("A") ? "A" : t.contains("B") ? "B" : "O";
						if (s.indexOf("," + t + ",") < 0) {
							s.append(t).append(",");
						}
					}
				}
			}
		}
		return s.toString();
	}

	static String signFacts(String who, String[] g) {
		return who + "是" + g[1] + "座（" + date(g[2]) + "-" + date(g[3]) + "），" + g[4] + "象星座，守护星为" + g[5] + "，天性" + g[6] + "。";
	}

	/** The texts of seed rows kind|topic|text. */
	static List<String> pool(String kind, String topic) {
		List<String> l = new ArrayList<String>();
		for (String[] r : seed(kind)) {
			if (r[0].equals(topic)) {
				l.add(r[1]);
			}
		}
		return l;
	}

	/** The phrase of the topic picked by hash of key, shifted by offset so that two picks of one key differ. */
	static String phrase(String topic, String who, String key, int offset) {
		List<String> l = pool("phrase", topic);
		return l.get((hash(topic + "|" + key) % l.size() + offset) % l.size()).replace("{who}", who);
	}

	static String advice(String kind, String key) {
		List<String> l = pool("advice", kind);
		return l.get(hash(kind + "|" + key) % l.size());
	}

	static String join(List<String> l) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.size(); i++) {
			b.append(i == 0 ? "" : i == l.size() - 1 ? "或" : "、").append(l.get(i));
		}
		return b.toString();
	}

	static String date(String mmdd) {
		return Integer.parseInt(mmdd.substring(0, 2)) + "月" + Integer.parseInt(mmdd.substring(2)) + "日";
	}

	/** The normalised input: every key but the placeholders, values trimmed, leading zeros of numbers dropped. */
	static String fingerprint(Map<String, String> q) {
		TreeMap<String, String> t = new TreeMap<String, String>();
		for (Map.Entry<String, String> e : q.entrySet()) {
			if (!SKIP.contains(e.getKey())) {
				t.put(e.getKey(), v(q, e.getKey()).replaceFirst("^0+(?=\\d+$)", ""));
			}
		}
		return t.toString();
	}

	static Map<String, String> profile(ApiServer.User u) {
		if (u.birYear == null || u.birYear.trim().isEmpty()) {
			return null;
		}
		Map<String, String> q = new HashMap<String, String>();
		q.put("sex", u.sex);
		q.put("bir_year", u.birYear);
		q.put("bir_month", u.birMonth);
		q.put("bir_day", u.birDay);
		q.put("bir_time", u.birTime);
		q.put("calendar", u.calendar);
		q.put("is_leapmonth", u.isLeapmonth);
		return q;
	}

	static int hash(String s) {
		int h = s.hashCode();
		h ^= h >>> 16;
		h *= 0x45d9f3b;
		h ^= h >>> 16;
		return h & 0x7fffffff;
	}

	static String v(Map<String, String> q, String k) {
		String s = q.get(k);
		return s == null ? "" : s.trim();
	}

	/** The integer of the digits in s (at most 9), or -1 when there are none. */
	static int num(String s) {
		String d = s == null ? "" : s.replaceAll("\\D", "");
		return d.isEmpty() ? -1 : Integer.parseInt(d.length() > 9 ? d.substring(d.length() - 9) : d);
	}

	static Calendar now() {
		return Calendar.getInstance(TZ);
	}

	static int thisYear() {
		return now().get(Calendar.YEAR);
	}

	/** Unix seconds of the first day of month mo of year y, 00:00 UTC+8. */
	static long start(int y, int mo) {
		Calendar c = Calendar.getInstance(TZ);
		c.clear();
		c.set(y, mo - 1, 1);
		return c.getTimeInMillis() / 1000;
	}

	static JSONObject ok(Object data) {
		return obj("result", "0", "msg", "", "data", data);
	}

	static JSONObject err(String msg) {
		return obj("result", "1", "msg", msg, "data", "");
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			put(o, (String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static void put(JSONObject o, String k, Object v) {
		try {
			o.put(k, v);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
