package servicestub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The data of the replacement service (see ServiceServer), kept in memory: the groups, kuchis and
 * kuchikomis of stubs/data/service-data.json, and the komis, subscriptions, thanks, searches and
 * sync states that the calls add. Times are in seconds, as the app sends and reads them. A sync
 * answers what changed since the state its komi (or kuchi admin) last acknowledged.
 */
public class ServiceData {

	/** A refused call: its HTTP status code, which the app's requests branch on. */
	public static class Fail extends Exception {
		public final int code;

		Fail(int code) {
			super("status " + code);
			this.code = code;
		}
	}

	static class Komi {
		final String id;
		String regId, version;
		boolean off;
		final Map<Long, Long> kuchis = new TreeMap<>(); // subscribed kuchi id -> since (ms)
		final Set<Long> groups = new TreeSet<>(); // subscribed groups

		Komi(String id) {
			this.id = id;
		}
	}

	private static final String[] KUCHI_KEYS = {"id", "kuchi_group_id", "name", "photo", "logo", "address",
			"mail_address", "phone_number", "details", "web_site"};
	private static final String[] MESSAGE_KEYS = {"id", "kuchi_id", "title", "details", "timestamp_begin_ms",
			"timestamp_end_ms", "timestamp_last_updated_ms", "photo"};
	private static final long MONTH_MS = 30L * 24 * 3600 * 1000;

	final Map<Long, JSONObject> groups = new TreeMap<>(), kuchis = new TreeMap<>(), kuchikomis = new TreeMap<>();
	final Map<Long, JSONObject> categories = new TreeMap<>(); // report categories
	final Map<String, JSONObject> admins = new HashMap<>(); // by username: password, kuchis
	final Map<String, String> adminSessions = new HashMap<>(); // token -> username
	final Map<String, JSONObject> flags = new LinkedHashMap<>(); // reports by id
	final Map<String, Komi> komis = new HashMap<>();
	final Map<Long, Set<String>> thanks = new HashMap<>();
	final List<String> searches = new ArrayList<>();
	final Set<String> postedIds = new HashSet<>(); // random_id of the kuchikomis posted
	final List<JSONObject> logs = new ArrayList<>();
	final Map<String, Map<String, JSONObject>> sent = new HashMap<>(), acked = new HashMap<>();
	private long nextId = 1;

	public ServiceData(String json) throws JSONException {
		JSONObject d = new JSONObject(json);
		load(groups, d.getJSONArray("groups"));
		load(kuchis, d.getJSONArray("kuchis"));
		load(kuchikomis, d.optJSONArray("kuchikomis"));
		load(categories, d.optJSONArray("categories"));
		JSONArray a = d.optJSONArray("admins");
		for (int i = 0; a != null && i < a.length(); i++) {
			admins.put(a.getJSONObject(i).getString("username"), a.getJSONObject(i));
		}
	}

	private void load(Map<Long, JSONObject> to, JSONArray a) throws JSONException {
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			to.put(o.getLong("id"), o);
			nextId = Math.max(nextId, o.getLong("id") + 1);
		}
	}

	/* ---- for tests and callers in the same JVM ---- */

	/** Adds a kuchikomi to a kuchi, as its sender would; it reaches the subscribers' next sync. */
	public synchronized long addKuchikomi(long kuchiId, String title, String details, long beginSec, long endSec,
			String photoBase64) throws JSONException {
		JSONObject m = new JSONObject().put("id", nextId++).put("kuchi_id", kuchiId).put("title", title)
				.put("details", details).put("timestamp_begin_ms", beginSec).put("timestamp_end_ms", endSec)
				.put("timestamp_last_updated_ms", now()).put("photo", photoBase64 == null ? "" : photoBase64);
		kuchikomis.put(m.getLong("id"), m);
		return m.getLong("id");
	}

	public synchronized JSONObject kuchikomi(long id) {
		return kuchikomis.get(id);
	}

	/** A komi as the service knows it (id, regid, version, off, kuchis, groups), or null. */
	public synchronized JSONObject komi(String id) throws JSONException {
		Komi k = komis.get(id);
		return k == null ? null : new JSONObject().put("id", k.id).put("regid", k.regId).put("version", k.version)
				.put("off", k.off).put("kuchis", new JSONArray(k.kuchis.keySet())).put("groups", new JSONArray(k.groups));
	}

	public synchronized int thanksCount(long kuchikomiId) {
		return thanks.getOrDefault(kuchikomiId, Collections.emptySet()).size();
	}

	public synchronized List<String> searches() {
		return new ArrayList<>(searches);
	}

	/** A report as sent (with komi_id, status, answer_text, answer_date), or null. */
	public synchronized JSONObject flag(String id) {
		return flags.get(id);
	}

	/** Answers a report, as its kuchi would (status 2); the komi reads it at its next sync. */
	public synchronized void answerFlag(String id, String text) throws JSONException {
		flags.get(id).put("status", 2).put("answer_text", text).put("answer_date", now());
	}

	/** How many admin sessions are open. */
	public synchronized int adminSessions() {
		return adminSessions.size();
	}

	/* ---- komi (subscriber) side ---- */

	/** The registered komi: 501 when unknown, 508 when unregistered (if it must be active). */
	Komi komi(String id, boolean active) throws Fail {
		Komi k = komis.get(id);
		if (k == null) throw new Fail(501);
		if (active && k.off) throw new Fail(508);
		return k;
	}

	void register(String id, String regId) throws Fail {
		Komi k = komis.get(id);
		if (k != null && !k.off) throw new Fail(511);
		if (k == null) komis.put(id, k = new Komi(id));
		k.off = false;
		k.regId = regId;
	}

	void unregister(Komi k) {
		k.off = true;
		k.kuchis.clear();
		k.groups.clear();
	}

	void subscribeKuchi(Komi k, String kuchiId) throws Fail {
		JSONObject kuchi = kuchis.get(number(kuchiId));
		if (kuchi == null) throw new Fail(502);
		if (kuchi.optBoolean("off")) throw new Fail(508);
		if (k.kuchis.containsKey(number(kuchiId))) throw new Fail(511);
		k.kuchis.put(number(kuchiId), System.currentTimeMillis());
	}

	void unsubscribeKuchi(Komi k, String kuchiId) throws Fail {
		if (k.kuchis.remove(number(kuchiId)) == null) throw new Fail(508);
	}

	void subscribeGroup(Komi k, String groupId) throws Fail {
		long gid = number(groupId);
		JSONObject group = groups.get(gid);
		if (group == null) throw new Fail(506);
		if (group.optBoolean("off")) throw new Fail(508);
		if (!k.groups.add(gid)) throw new Fail(511);
		for (JSONObject kuchi : kuchis.values()) {
			if (kuchi.optLong("kuchi_group_id") == gid && !kuchi.optBoolean("off")) {
				k.kuchis.putIfAbsent(kuchi.optLong("id"), System.currentTimeMillis());
			}
		}
	}

	void unsubscribeGroup(Komi k, String groupId) throws Fail {
		long gid = number(groupId);
		if (!k.groups.remove(gid)) throw new Fail(508);
		for (JSONObject kuchi : kuchis.values()) {
			if (kuchi.optLong("kuchi_group_id") == gid) k.kuchis.remove(kuchi.optLong("id"));
		}
	}

	void thank(Komi k, String kuchikomiId) throws Fail {
		long id = number(kuchikomiId);
		if (!kuchikomis.containsKey(id)) throw new Fail(510);
		if (!thanks.computeIfAbsent(id, x -> new HashSet<>()).add(k.id)) throw new Fail(511);
	}

	/** The kuchis whose name, details, group or city hold the text, as KomiSearch results. */
	JSONObject search(Komi k, String text) throws JSONException {
		searches.add(text);
		String t = text.toLowerCase();
		JSONArray found = new JSONArray();
		for (JSONObject kuchi : kuchis.values()) {
			JSONObject group = groups.get(kuchi.optLong("kuchi_group_id"));
			String groupName = group == null ? "" : group.optString("name");
			JSONObject address = kuchi.optJSONObject("address");
			String where = kuchi.optString("name") + " " + kuchi.optString("details") + " " + groupName + " "
					+ (address == null ? "" : address.optString("city"));
			if (!kuchi.optBoolean("off") && where.toLowerCase().contains(t)) {
				found.put(new JSONObject(kuchi, new String[] {"id", "kuchi_group_id", "name", "logo", "details", "lat", "lng"})
						.put("kuchi_group_name", groupName));
			}
		}
		return new JSONObject().put("KUCHIS", found);
	}

	/** The changes of the komi's groups, kuchis and kuchikomis since its last acknowledged sync. */
	JSONObject komiSync(Komi k) throws JSONException {
		Map<String, JSONObject> view = new LinkedHashMap<>();
		for (long gid : k.groups) putGroup(view, k, gid);
		for (long id : k.kuchis.keySet()) {
			JSONObject kuchi = kuchis.get(id);
			if (kuchi != null) {
				putGroup(view, k, kuchi.optLong("kuchi_group_id"));
				view.put("K" + id, new JSONObject(kuchi, KUCHI_KEYS));
			}
		}
		for (JSONObject m : kuchikomis.values()) {
			if (k.kuchis.containsKey(m.optLong("kuchi_id"))) {
				view.put("M" + m.optLong("id"), message(m).put("is_thanks",
						thanks.getOrDefault(m.optLong("id"), Collections.emptySet()).contains(k.id)));
			}
		}
		JSONArray reports = new JSONArray();
		for (JSONObject f : flags.values()) {
			if (f.optString("komi_id").equals(k.id)) {
				reports.put(new JSONObject(f, new String[] {"id", "status", "answer_text", "answer_date"}));
			}
		}
		return diff(k.id, view, "G", "KUCHIS_GROUP", "K", "KUCHIS", "M", "KUCHIKOMIS").put("FLAGS", reports);
	}

	/* ---- 3.8.4: admin session, reports ---- */

	/** 502 unknown user, 503 wrong password. */
	void adminLogin(String username, String password, String token) throws Fail {
		JSONObject admin = username == null ? null : admins.get(username);
		if (admin == null) throw new Fail(502);
		if (!admin.optString("password").equals(password)) throw new Fail(503);
		adminSessions.put(token, username);
	}

	/** The kuchis of the session's admin; 403 without a session. */
	JSONObject adminKuchis(String token) throws Fail, JSONException {
		String username = adminSessions.get(token);
		if (username == null) throw new Fail(403);
		JSONArray ids = admins.get(username).getJSONArray("kuchis"), found = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject kuchi = kuchis.get(ids.getLong(i));
			if (kuchi != null) found.put(new JSONObject(kuchi, KUCHI_KEYS));
		}
		return new JSONObject().put("KUCHIS", found);
	}

	void adminLogout(String token) throws Fail {
		if (adminSessions.remove(token) == null) throw new Fail(403);
	}

	/** The kuchis that accept reports (flag_categories), with their categories. */
	JSONObject flagKuchis(Komi k) throws JSONException {
		JSONArray found = new JSONArray();
		for (JSONObject kuchi : kuchis.values()) {
			JSONArray ids = kuchi.optJSONArray("flag_categories");
			if (ids == null || kuchi.optBoolean("off")) continue;
			JSONArray accepted = new JSONArray();
			for (int i = 0; i < ids.length(); i++) {
				if (categories.containsKey(ids.getLong(i))) accepted.put(categories.get(ids.getLong(i)));
			}
			JSONObject group = groups.get(kuchi.optLong("kuchi_group_id"));
			found.put(new JSONObject(kuchi, new String[] {"id", "kuchi_group_id", "name", "address"}).put("categories", accepted)
					.put("kuchi_group_name", group == null ? "" : group.optString("name")));
		}
		return new JSONObject().put("KUCHIS", found);
	}

	/** Stores a report: 502 when its kuchi takes no reports, 511 when its id was sent already. */
	void addFlag(Komi k, JSONObject flag) throws Fail, JSONException {
		JSONObject kuchi = kuchis.get(flag.optLong("kuchi_id"));
		if (kuchi == null || !kuchi.has("flag_categories")) throw new Fail(502);
		String id = flag.getString("id");
		if (flags.containsKey(id)) throw new Fail(511);
		flags.put(id, flag.put("komi_id", k.id).put("status", 0).put("created", now()));
	}

	private void putGroup(Map<String, JSONObject> view, Komi k, long gid) throws JSONException {
		JSONObject g = groups.get(gid);
		if (g != null) {
			view.put("G" + gid, new JSONObject(g, new String[] {"id", "name", "logos"}).put("is_subscribed", k.groups.contains(gid)));
		}
	}

	/** One kuchi's kuchikomis in the sync's form: all of them added, no group or kuchi change. */
	JSONObject kuchikomis(Komi k, String kuchiId) throws JSONException {
		JSONArray found = new JSONArray();
		for (JSONObject m : kuchikomis.values()) {
			if (m.optLong("kuchi_id") == number(kuchiId)) {
				found.put(message(m).put("is_thanks", thanks.getOrDefault(m.optLong("id"), Collections.emptySet()).contains(k.id)));
			}
		}
		JSONObject out = new JSONObject();
		for (String kind : new String[] {"KUCHIS_GROUP", "KUCHIS", "KUCHIKOMIS"}) {
			out.put("ADDED_" + kind, kind.equals("KUCHIKOMIS") ? found : new JSONArray())
					.put("UPDATED_" + kind, new JSONArray()).put("DELETED_" + kind, new JSONArray());
		}
		return out;
	}

	/** The full image of a kuchikomi ({"photo": base64}); 510 when it has none. */
	JSONObject photo(String id) throws Fail, JSONException {
		JSONObject m = kuchikomis.get(number(id));
		if (m == null || m.optString("photo").isEmpty()) throw new Fail(510);
		return new JSONObject().put("photo", m.optString("photo"));
	}

	/** Keeps a log entry ({type, payload, timestamp}) of a komi. */
	void log(Komi k, JSONObject entry) throws JSONException {
		logs.add(new JSONObject(entry.toString()).put("komi", k.id));
	}

	/** The log entries received, oldest first. */
	public synchronized List<JSONObject> logs() {
		return new ArrayList<>(logs);
	}

	/* ---- kuchi (sender admin) side ---- */

	/** The kuchi of an admin card: 502 unknown, 504 without admin account, 508 off, 503 wrong password. */
	JSONObject account(String kuchiId, String password) throws Fail, JSONException {
		JSONObject kuchi = kuchis.get(number(kuchiId));
		if (kuchi == null) throw new Fail(502);
		if (!kuchi.has("password")) throw new Fail(504);
		if (kuchi.optBoolean("off")) throw new Fail(508);
		if (!kuchi.optString("password").equals(password)) throw new Fail(503);
		return new JSONObject(kuchi, KUCHI_KEYS);
	}

	/** Stores a posted kuchikomi ({"kuchikomi":{random_id, title, timestampBegin, ...}}); 511 when already posted. */
	long post(String kuchiId, JSONObject body) throws Fail, JSONException {
		JSONObject in = body.getJSONObject("kuchikomi");
		if (in.has("random_id") && !postedIds.add(in.getString("random_id"))) throw new Fail(511);
		JSONObject m = new JSONObject().put("id", nextId++).put("kuchi_id", number(kuchiId));
		kuchikomis.put(m.getLong("id"), write(m, in));
		return m.getLong("id");
	}

	void update(String kuchiId, String id, JSONObject body) throws Fail, JSONException {
		write(own(kuchiId, id), body.getJSONObject("kuchikomi"));
	}

	void delete(String kuchiId, String id) throws Fail {
		kuchikomis.remove(own(kuchiId, id).optLong("id"));
	}

	/** The kuchi's own kuchikomi; 510 when there is none of that id. */
	private JSONObject own(String kuchiId, String id) throws Fail {
		JSONObject m = kuchikomis.get(number(id));
		if (m == null || m.optLong("kuchi_id") != number(kuchiId)) throw new Fail(510);
		return m;
	}

	private JSONObject write(JSONObject m, JSONObject in) throws JSONException {
		m.put("title", in.optString("title", m.optString("title")));
		m.put("details", in.optString("details", m.optString("details")));
		m.put("timestamp_begin_ms", in.optLong("timestampBegin", m.optLong("timestamp_begin_ms")));
		m.put("timestamp_end_ms", in.optLong("timestampEnd", m.optLong("timestamp_end_ms")));
		m.put("photo", in.optString("photo", m.optString("photo")));
		return m.put("timestamp_last_updated_ms", now());
	}

	/** The changes of the kuchi's own kuchikomis since the admin's last acknowledged sync, and its stats. */
	JSONObject kuchiSync(String komiId, String kuchiId) throws JSONException {
		long kid = number(kuchiId);
		Map<String, JSONObject> view = new LinkedHashMap<>();
		for (JSONObject m : kuchikomis.values()) {
			if (m.optLong("kuchi_id") == kid) view.put("M" + m.optLong("id"), message(m));
		}
		int subscribers = 0, lastMonth = 0;
		for (Komi k : komis.values()) {
			Long since = k.kuchis.get(kid);
			if (since != null && !k.off) {
				subscribers++;
				if (since <= System.currentTimeMillis() - MONTH_MS) lastMonth++;
			}
		}
		return diff(komiId + "/" + kuchiId, view, "M", "KUCHIKOMIS")
				.put("STATS", new JSONObject().put("NB_SUB", subscribers).put("NB_SUB_1MONTH", lastMonth));
	}

	/* ---- sync states ---- */

	void ack(String key) {
		if (sent.containsKey(key)) acked.put(key, sent.get(key));
	}

	/** Forgets what an admin received (RAZ): the next sync sends everything again. */
	void reset(String key) {
		sent.remove(key);
		acked.remove(key);
	}

	/** ADDED_, UPDATED_ and DELETED_ arrays for each kind (key prefix, then array suffix). */
	private JSONObject diff(String key, Map<String, JSONObject> view, String... kinds) throws JSONException {
		Map<String, JSONObject> old = acked.getOrDefault(key, Collections.emptyMap());
		JSONObject out = new JSONObject();
		for (int i = 0; i < kinds.length; i += 2) {
			JSONArray added = new JSONArray(), updated = new JSONArray(), deleted = new JSONArray();
			for (Map.Entry<String, JSONObject> e : view.entrySet()) {
				if (!e.getKey().startsWith(kinds[i])) continue;
				JSONObject was = old.get(e.getKey());
				if (was == null) added.put(e.getValue());
				else if (!was.toString().equals(e.getValue().toString())) updated.put(e.getValue());
			}
			for (Map.Entry<String, JSONObject> e : old.entrySet()) {
				if (e.getKey().startsWith(kinds[i]) && !view.containsKey(e.getKey())) deleted.put(e.getValue());
			}
			out.put("ADDED_" + kinds[i + 1], added).put("UPDATED_" + kinds[i + 1], updated).put("DELETED_" + kinds[i + 1], deleted);
		}
		sent.put(key, view);
		return out;
	}

	private JSONObject message(JSONObject m) throws JSONException {
		return new JSONObject(m, MESSAGE_KEYS).put("nb_thanks", thanks.getOrDefault(m.optLong("id"), Collections.emptySet()).size());
	}

	/** The id of a URL or body, or -1 (which nothing has) when it is not a number. */
	private static long number(String id) {
		try {
			return Long.parseLong(id);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
