/*
 * Each request under /web/rest/ is read in handle, its path split on "/" and dispatched by route
 * while holding the lock on the shared ServiceData, so calls run one at a time against it. A
 * ServiceData.Fail becomes its status code, and any other exception becomes a 500; both come back
 * with an empty JSON object as the body. Authentication decrypts the posted KK_id, splits it on
 * "%%" and issues a random 128-bit hex token. Tokens are kept per komi id, or per komi id plus "/"
 * plus kuchi id, and only the newest 16 for each key are held. A signed call passes when its last
 * path segment equals the SHA-1 of its signed string followed by any of those tokens.
 */
package servicestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppConfig;
import unnamed.CbcAesCipher;
import unnamed.Sha1Hasher;

/**
 * Stands in for the remote REST service that the app calls (the
 * https://www.service.example/web/rest/... URLs of unnamed.KomiKuchiClient), which can't be had: a
 * small HTTP server on this machine's loopback address that keeps its data in memory (ServiceData,
 * loaded from stubs/data/service-data.json) and answers each call with the status codes and JSON
 * bodies that the app's requests and parsers read. The app's setting service_base_url
 * (res/values/service.xml) points the code's URLs here.
 * The ids the app encrypts are read with the app's own cipher classes. An authentication answers a
 * token; each signed call must end with the SHA-1 of "METHOD /rest/resource" and that token.
 * Start alone: main() (port: first argument, or -Dservice.port; default 8980; data: -Dservice.data).
 */
public class ServiceServer {

	public static final int DEFAULT_PORT = 8980;
	public static final String DATA_FILE = "stubs/data/service-data.json";
	private static final String PREFIX = "/web/rest/";

	private final HttpServer http;
	private final ServiceData data;
	private final CbcAesCipher cipher;
	private final Map<String, Deque<String>> tokens = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private boolean verbose;

	public ServiceServer(int port, String dataFile) throws IOException, JSONException {
		data = new ServiceData(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		AppConfig.getInstance();
		cipher = new CbcAesCipher(AppConfig.getFirstKey(), AppConfig.getThirdKey());
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext(PREFIX, this::handle);
	}

	/** Starts a server on the port with the data file (-Dservice.data, default stubs/data/service-data.json). */
	public static ServiceServer start(int port) throws IOException, JSONException {
		ServiceServer s = new ServiceServer(port, System.getProperty("service.data", DATA_FILE));
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	public ServiceData data() {
		return data;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws Exception {
		ServiceServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("service.port", DEFAULT_PORT));
		s.verbose = true;
		System.out.println("Service stand-in on http://" + s.http.getAddress().getHostString() + ":" + s.port() + PREFIX);
		Thread.currentThread().join();
	}

	private void handle(HttpExchange x) throws IOException {
		int code = 200;
		JSONObject body;
		try {
			String in = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String[] s = x.getRequestURI().getRawPath().substring(PREFIX.length()).split("/");
			synchronized (data) {
				body = route(x.getRequestMethod(), s, in);
			}
		} catch (ServiceData.Fail e) {
			code = e.code;
			body = new JSONObject();
		} catch (Exception e) {
			code = 500;
			body = new JSONObject();
			e.printStackTrace();
		}
		if (verbose) System.out.println(x.getRequestMethod() + " " + x.getRequestURI().getPath() + " -> " + code);
		byte[] out = body.toString().getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		x.sendResponseHeaders(code, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	private JSONObject route(String method, String[] s, String in) throws Exception {
		JSONObject ok = new JSONObject();
		if (s[0].matches("admin|flag")) return appCall(method, s, in);
		if (s.length == 1) {
			Map<String, String> form = form(in);
			switch (method + " " + s[0]) {
				case "POST authenticate": return authenticate(form);
				case "POST authenticatekuchi": return authenticateKuchi(form);
				case "POST komi": return registerKomi(form);
				default: throw new ServiceData.Fail(404);
			}
		}
		// the 3.8.4 calls, unsigned: kuchikomis/{kuchiId}/{KK_id}, photo/{kuchikomiId}, log/{KK_id}
		switch (method + " " + s[0]) {
			case "GET kuchikomis": return data.kuchikomis(data.komi(s[2], true), s[1]);
			case "GET photo": return data.photo(s[1]);
			case "POST log": data.log(data.komi(s[1], false), new JSONObject(in)); return ok;
			default: break;
		}
		// signed calls: /resource[/sub]/args.../token, signed as "METHOD /rest/resource[/sub]"
		boolean sub = s[0].equals("komi") && s[1].matches("regid|version|sync") || s[0].equals("kuchi") && s[1].equals("sync");
		String resource = sub ? s[0] + "/" + s[1] : s[0];
		String[] a = Arrays.copyOfRange(s, sub ? 2 : 1, s.length - 1);
		String signed = method + " /rest/" + resource, token = s[s.length - 1];
		switch (method + " " + resource) {
			case "DELETE komi": data.unregister(komi(a[0], signed, token)); return ok;
			case "PUT komi/regid": komi(a[0], signed, token).regId = form(in).get("regid"); return ok;
			case "PUT komi/version": komi(a[0], signed, token).version = form(in).get("version"); return ok;
			case "GET komi/sync": return data.komiSync(komi(a[0], signed, token));
			case "POST komi/sync": data.ack(komi(a[0], signed, token).id); return ok;
			case "POST subscription": data.subscribeKuchi(komi(a[1], signed, token), a[0]); return ok;
			case "DELETE subscription": data.unsubscribeKuchi(komi(a[1], signed, token), a[0]); return ok;
			case "POST subscriptions": data.subscribeGroup(komi(a[1], signed, token), a[0]); return ok;
			case "DELETE subscriptions": data.unsubscribeGroup(komi(a[1], signed, token), a[0]); return ok;
			case "POST thanks": data.thank(komi(a[0], signed, token), a[1]); return ok;
			case "POST search": return data.search(komi(a[0], signed, token), new JSONObject(in).optString("search"));
			case "POST kuchikomi":
				kuchi(a, signed, token);
				return ok.put("kuchikomi", new JSONObject().put("id", data.post(a[1], new JSONObject(in))));
			case "PUT kuchikomi": data.update(kuchi(a, signed, token), a[2], new JSONObject(in)); return ok;
			case "DELETE kuchikomi": data.delete(kuchi(a, signed, token), a[2]); return ok;
			case "GET kuchi/sync": kuchi(a, signed, token); return data.kuchiSync(a[0], a[1]);
			case "POST kuchi/sync": kuchi(a, signed, token); data.ack(a[0] + "/" + a[1]); return ok;
			case "DELETE kuchi/sync": kuchi(a, signed, token); data.reset(a[0] + "/" + a[1]); return ok;
			default: throw new ServiceData.Fail(404);
		}
	}

	/**
	 * The 3.8.4 calls of the admin space and the reports, unsigned: the admin session (POST
	 * admin/login, GET admin/kuchis/{token}, DELETE admin/{token}) and reports (GET
	 * flag/kuchis/{appId}, POST flag/{appId}).
	 */
	private JSONObject appCall(String method, String[] s, String in) throws Exception {
		String last = s[s.length - 1];
		switch (method + " " + String.join("/", Arrays.copyOf(s, s.length - 1))) {
			case "POST admin":
				if (!last.equals("login")) break;
				Map<String, String> form = form(in);
				String token = new BigInteger(128, random).toString(16);
				data.adminLogin(form.get("username"), form.get("password"), token);
				return new JSONObject().put("admin", new JSONObject().put("token", token).put("username", form.get("username")));
			case "GET admin/kuchis": return data.adminKuchis(last);
			case "DELETE admin": data.adminLogout(last); return new JSONObject();
			case "GET flag/kuchis": return data.flagKuchis(data.komi(last, true));
			case "POST flag": data.addFlag(data.komi(last, true), new JSONObject(in).getJSONObject("flag")); return new JSONObject();
			default: break;
		}
		throw new ServiceData.Fail(404);
	}

	/* ---- authentication ---- */

	/** KK_id = the encrypted komi id (%%version%%id%%version%%): answers {"komi":{"token"}}. */
	private JSONObject authenticate(Map<String, String> form) throws Exception {
		String[] p = open(form.get("KK_id"));
		ServiceData.Komi k = data.komi(p.length == 4 ? p[2] : "", true);
		return new JSONObject().put("komi", new JSONObject().put("token", issue(k.id)));
	}

	/** KK_id = the encrypted komi id, kuchi id and password: answers {"kuchiAccount":{"token", ...}}. */
	private JSONObject authenticateKuchi(Map<String, String> form) throws Exception {
		String[] p = open(form.get("KK_id"));
		if (p.length < 8 || !p[3].equals("ID_KUCHI") || !p[5].equals("ID_PWD")) throw new ServiceData.Fail(501);
		ServiceData.Komi k = data.komi(p[2], true);
		JSONObject kuchi = data.account(p[4], String.join("%%", Arrays.copyOfRange(p, 6, p.length - 1)));
		JSONObject account = new JSONObject().put("token", issue(k.id + "/" + p[4])).put("id", kuchi.get("id")).put("name", kuchi.opt("name"));
		if ("true".equals(form.get("kuchiInfos"))) account.put("kuchi", kuchi);
		return new JSONObject().put("kuchiAccount", account);
	}

	/** KK_id = the encrypted %%version%%0%%ID%%id%%version%%, KK_regId = the push registration id. */
	private JSONObject registerKomi(Map<String, String> form) throws Exception {
		String[] p = open(form.get("KK_id"));
		if (p.length != 6 || !p[3].equals("ID")) throw new ServiceData.Fail(501);
		data.register(p[4], form.get("KK_regId"));
		return new JSONObject();
	}

	/** The fields of an id the app encrypted, read with the app's cipher; 501 when it reads none. */
	private String[] open(String encrypted) throws ServiceData.Fail {
		String plain = encrypted == null ? null : cipher.decrypt(encrypted);
		if (plain == null || !plain.startsWith("%%")) throw new ServiceData.Fail(501);
		return plain.split("%%");
	}

	private String issue(String key) {
		String token = new BigInteger(128, random).toString(16);
		Deque<String> recent = tokens.computeIfAbsent(key, k -> new ArrayDeque<>());
		recent.addFirst(token);
		if (recent.size() > 16) recent.removeLast();
		return token;
	}

	/** Checks the signed token against the tokens issued to key; 403 when none matches. */
	private void check(String key, String signed, String token) throws ServiceData.Fail {
		for (String t : tokens.getOrDefault(key, new ArrayDeque<>())) {
			if (token.equals(Sha1Hasher.sha1(signed + t))) return;
		}
		throw new ServiceData.Fail(403);
	}

	private ServiceData.Komi komi(String komiId, String signed, String token) throws ServiceData.Fail {
		ServiceData.Komi k = data.komi(komiId, true);
		check(komiId, signed, token);
		return k;
	}

	/** Checks a kuchi admin call (args KK_id, kuchiId, ...) and answers the kuchi id. */
	private String kuchi(String[] a, String signed, String token) throws ServiceData.Fail {
		data.komi(a[0], true);
		check(a[0] + "/" + a[1], signed, token);
		return a[1];
	}

	private static Map<String, String> form(String in) {
		Map<String, String> form = new HashMap<>();
		for (String pair : in.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
