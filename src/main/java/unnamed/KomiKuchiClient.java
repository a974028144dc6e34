/*
 * Implements KomiKuchiApi by sending HTTPS requests to one REST service through HttpRequester and
 * passing back string maps keyed by statutcode and, when the reply body is read, body. Every
 * operation except registerKomi and registerKuchi makes two requests in order: first an
 * authentication call, then the action itself. Komi operations authenticate through
 * authenticateKomi with the encrypted, wrapped Komi id, and Kuchi operations through
 * authenticateKuchi with encrypted Komi and Kuchi credentials. The token returned is hashed with
 * SHA-1 behind the HTTP method and resource path, and the hash becomes the last URL segment. When
 * authentication fails, only its statutcode is returned.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Identity is not held in fields but travels in each call's map, and every call authenticates
 * anew, so one client can serve different Komi ids in turn.
 */
public class KomiKuchiClient implements KomiKuchiApi {

	/**
	 * Built once from the constructor's Context; the methods here read its results by the keys
	 * statutcode and body.
	 */
	private HttpRequester requester;
	/**
	 * A single cipher instance, keyed from AppConfig at construction, is shared by
	 * authenticateKomi, authenticateKuchi and registerKomi.
	 */
	private final CbcAesCipher cipher;
	/**
	 * getClass() is resolved at run time, so a subclass logs under its own simple name.
	 */
	private final String logTag = getClass().getSimpleName();
	
	/**
	 * The Context goes only to HttpRequester; both cipher keys come from AppConfig getters.
	 */
	public KomiKuchiClient(Context c){
		this.requester = new HttpRequester(c);
		
		cipher = new CbcAesCipher(AppConfig.getFirstKey(), AppConfig.getThirdKey());
	}
	
	/**
	 * Perform Komi authentication
	 * 
	 * @param p_idKomi komi id
	 * @return HashMap containing statutcode and, on success, authenticateToken
	 */
	private HashMap<String, String>	authenticateKomi(final String p_idKomi) {
		Log.d(logTag, "authenticateKomi with komi id : "+p_idKomi);
		// The id is wrapped by MessageFormatter before it is encrypted, so the server receives the
		// encrypted wrapped text, not the bare id, under KK_id.
		String wrapped_komiId = MessageFormatter.wrap(p_idKomi);
		HashMap<String, String> responseMap = new HashMap<String, String>();
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		
		// encrypt komi id
		cipher.encrypt(wrapped_komiId);
		// The ciphertext is read back from the shared cipher after encrypt, so nothing else may
		// use it between these two calls.
		String KK_id = cipher.getEncrypted();
		
		paramsMap.put("KK_id", KK_id);
		// readBody is true because the token is parsed out of the reply body; the encrypted id,
		// sent as a form parameter, is the only payload.
		HashMap<String, String> aMap = requester.post("https://www.service.example/web/rest/authenticate", paramsMap, null, true);
		// String.valueOf turns a missing code into the text null, so the comparison below fails
		// instead of throwing; a reply of 401, for example, yields a map holding only statutcode
		// 401.
		String statutcode = String.valueOf(aMap.get("statutcode"));
		responseMap.put("statutcode", statutcode);

		if (statutcode.equalsIgnoreCase("200")) {
			// The token is put only on a 200, so callers must check the code before reading
			// authenticateToken.
			responseMap.put("authenticateToken", KomiJsonParser.getKomiToken(aMap.get("body")));
		}
		
		return responseMap;
	}
	
	/**
	 * Register a Komi
	 * 
	 * @param registerKomiHashMap HashMap containing KK_id and KK_regId
	 * @return HashMap
	 */
	@Override
	public HashMap<String, String> registerKomi(final HashMap<String, String> registerKomiHashMap) {
		Log.d(logTag, "registerKomi");
		HashMap<String, String> response = new HashMap<String, String>();

		// Both keys must be present; otherwise no request is made and the empty map is returned.
		if (registerKomiHashMap.containsKey("KK_id") && registerKomiHashMap.containsKey("KK_regId")) {

			// This uses wrapId rather than the wrap used by authenticateKomi; a null result skips
			// the request and leaves the map empty.
			String idKomi = MessageFormatter.wrapId(registerKomiHashMap.get("KK_id"));

			if (null != idKomi) {
				// encrypt KK_id
				cipher.encrypt(idKomi);
				String encKomiId = cipher.getEncrypted();

				HashMap<String, String> aMap = new HashMap<String, String>();

				aMap.put("KK_id", encKomiId); // KomiId
				aMap.put("KK_regId", registerKomiHashMap.get("KK_regId")); // regId
				try {
					// Posted without reading the response body. The response then also carries the
					// plain, unencrypted KK_id.
					response = requester.post("https://www.service.example/web/rest/komi", aMap, null, false);
					// make sure reponse hashmap contains KK_id
					response.put("KK_id", registerKomiHashMap.get("KK_id"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return response;
	}
	
	/**
	 * unregister Komi
	 * 
	 * @param unregisterKomiHashMap HashMap containing KK_id
	 * @return HashMap
	 */
	@Override
	public HashMap<String, String> unregisterKomi(final HashMap<String, String> unregisterKomiHashMap) {
		Log.d(logTag, "unregisterKomi");
		HashMap<String, String> response = new HashMap<String, String>();

		// A non-null KK_id is required; otherwise the empty map comes back without any request.
		if (unregisterKomiHashMap.containsKey("KK_id") && null != unregisterKomiHashMap.get("KK_id")) {
			
			// authenticateKomi encrypts the id itself, so the plain id is passed here and is also
			// used as a plain URL segment below.
			HashMap<String, String> authenticateHashMap = this.authenticateKomi(unregisterKomiHashMap.get("KK_id"));
			
			// containsValue scans every value of the map, so this passes when some value equals
			// 200; authenticateKomi stores the code under statutcode.
			if (authenticateHashMap.containsValue("200")) {

				// The request hash covers the method and resource path followed by the session
				// token: with token abc, the text hashed is DELETE /rest/komiabc. The hashed path
				// leaves out the /web prefix and the id segments that the URL carries.
				String token = Sha1Hasher.sha1("DELETE /rest/komi"+authenticateHashMap.get("authenticateToken"));
				
				// A null hash sends nothing and returns the empty map, without even a statutcode.
				if ( null != token) {
					response = requester.delete("https://www.service.example/web/rest/komi/" + unregisterKomiHashMap.get("KK_id") + "/" + token);
				}
				
			} else {
				// On failed authentication, only the authentication's code is passed back.
				response.put("statutcode", authenticateHashMap.get("statutcode"));
			}
		}

		return response;
	}
	
	/**
	 * Update Komi registration id
	 * 
	 * @param aHashMap HashMap containing regid and KK_id
	 * @return HashMap
	 */
	@Override
	public HashMap<String, String> updateKomiRegId(final HashMap<String, String> aHashMap) {
		Log.d(logTag, "updateKomiRegId");
		// Only regid goes into the form parameters; KK_id travels in the URL instead.
		HashMap<String, String> registerIdMap = new HashMap<String, String>();
		registerIdMap.put("regid", aHashMap.get("regid"));
		
		HashMap<String, String> responseMap = new HashMap<String, String>();
		
		// Unlike unregisterKomi, no presence check on KK_id is made before authenticating.
		HashMap<String, String> authenticateHashMap = this.authenticateKomi(aHashMap.get("KK_id"));
		
		if (authenticateHashMap.containsValue("200")) {
			// Same hashing scheme as unregisterKomi, with PUT /rest/komi/regid as the prefix.
			String token = Sha1Hasher.sha1("PUT /rest/komi/regid"+authenticateHashMap.get("authenticateToken"));

			if (token != null) {
				String url = "https://www.service.example/web/rest/komi/regid/"+aHashMap.get("KK_id") + "/" + token;
				Log.d(logTag, "url to get sync : "+url);
				
				responseMap = requester.put(url, registerIdMap, null, false);
			}
		} else {
			responseMap.put("statutcode", authenticateHashMap.get("statutcode"));
		}
		
		return responseMap;
	}
	
	/**
	 * Update Komi app version
	 * 
	 * @param aHashMap HashMap containing version and KK_id
	 * @return HashMap
	 */
	@Override
	public HashMap<String, String> updateKomiAppVersion(final HashMap<String, String> aHashMap) {
		Log.d(logTag, "updateKomiAppVersion");
		HashMap<String, String> appVersionMap = new HashMap<String, String>();
		// Only version is sent as a form parameter.
		appVersionMap.put("version", aHashMap.get("version"));
		
		HashMap<String, String> responseMap = new HashMap<String, String>();
		
		HashMap<String, String> authenticateHashMap = this.authenticateKomi(aHashMap.get("KK_id"));
		
		if (authenticateHashMap.containsValue("200")) {
			// The hash prefix PUT /rest/komi/version must match the resource, or the token will
			// not correspond to this request.
			String token = Sha1Hasher.sha1("PUT /rest/komi/version"+authenticateHashMap.get("authenticateToken"));

			if (token != null) {
				String url = "https://www.service.example/web/rest/komi/version/"+aHashMap.get("KK_id") + "/" + token;
				Log.d(logTag, "url to get sync : "+url);
				
				responseMap = requester.put(url, appVersionMap, null, false);
			}
		} else {
			responseMap.put("statutcode", authenticateHashMap.get("statutcode"));
		}

		return responseMap;
	}
	
	/**
	 * Subscribe to a kuchi
	 * 
	 * @param aHashMap HashMap containing kuchiId, KK_id and subscribtionType
	 * @return HashMap
	 */
	@Override
	public HashMap<String, String> subscribeKuchi(final HashMap<String, String> aHashMap) {
		Log.d(logTag, "subscribeKuchi");
		HashMap<String, String> responseMap = new HashMap<String, String>();
		
		HashMap<String, String> authenticateHashMap = this.authenticateKomi(aHashMap.get("KK_id"));
		
		if (authenticateHashMap.containsValue("200")) {
			String token = Sha1Hasher.sha1("POST /rest/subscription"+authenticateHashMap.get("authenticateToken"));

			if (token != null) {
				// The path segments are kuchiId, KK_id, subscribtionType and the hash, in that
				// order; string concatenation renders a missing key as the text null in the URL.
				String url = "https://www.service.example/web/rest/subscription/"+aHashMap.get("kuchiId") + "/" + aHashMap.get("KK_id") + "/" + aHashMap.get("subscribtionType") + "/" + token;
				Log.d(logTag, url);
				
				// No parameters and no body are sent, because everything the server needs is in
				// the URL.
				responseMap = requester.post(url, null, null, false);
			}
		} else {
			responseMap.put("statutcode", authenticateHashMap.get("statutcode"));
		}
		
		return responseMap;
	}
	
	/**
	 * Unsubscribe a kuchi
	 * 
	 * @param aHashMap HashMap containing kuchiId and KK_id
	 * @return HashMap
	 */
	@Override
	public HashMap<String, String> unsubscribeKuchi(final HashMap<String, String> aHashMap) {
		Log.d(logTag, "unsubscribeKuchi");
		HashMap<String, String> responseMap = new HashMap<String, String>();
		
		HashMap<String, String> authenticateHashMap = this.authenticateKomi(aHashMap.get("KK_id"));
		
		if (authenticateHashMap.containsValue("200")) {
			// The singular subscription path marks a single kuchi subscription, both in the hash
			// prefix and in the URL.
			String token = Sha1Hasher.sha1("DELETE /rest/subscription"+authenticateHashMap.get("authenticateToken"));

			if (token != null) {
				String url = "https://www.service.example/web/rest/subscription/"+aHashMap.get("kuchiId") + "/" + aHashMap.get("KK_id") + "/" + token;
				Log.d(logTag, url);
				
				responseMap = requester.delete(url);
			}
		} else {
			responseMap.put("statutcode", authenticateHashMap.get("statutcode"));
		}

		return responseMap;
	}
	
	/**
	 * Subscribe to kuchi group
	 * 
	 * @param aHashMap HashMap containing kuchiGroupId, KK_id and subscribtionType
	 * @return HashMap
	 */
	@Override
	public HashMap<String, String> subscribeKuchiGroup(final HashMap<String, String> aHashMap) {
		Log.d(logTag, "subscribeKuchiGroup");
		HashMap<String, String> responseMap = new HashMap<String, String>();
		
		HashMap<String, String> authenticateHashMap = this.authenticateKomi(aHashMap.get("KK_id"));
		
		if (authenticateHashMap.containsValue("200")) {
			// The plural subscriptions path marks group subscriptions, both in the hash prefix and
			// in the URL.
			String token = Sha1Hasher.sha1("POST /rest/subscriptions"+authenticateHashMap.get("authenticateToken"));

			if (token != null) {
				String url = "https://www.service.example/web/rest/subscriptions/"+aHashMap.get("kuchiGroupId") + "/" + aHashMap.get("KK_id") + "/" + aHashMap.get("subscribtionType") + "/" + token;
				Log.d(logTag, url);
				
				responseMap = requester.post(url, null, null, false);
			}
		} else {
			responseMap.put("statutcode", authenticateHashMap.get("statutcode"));
		}
		
		return responseMap;
	}
	
	/**
	 * unsubscribe a kuchi group
	 * 
	 * @param aHashMap HashMap containing kuchiGroupId, KK_id and unsubscribeOoption
	 * @return HashMap
	 */
	@Override
	public HashMap<String, String> unsubscribeKuchiGroup(final HashMap<String, String> aHashMap) {
		Log.d(logTag, "unsubscribeKuchiGroup");
		HashMap<String, String> responseMap = new HashMap<String, String>();
		
		HashMap<String, String> authenticateHashMap = this.authenticateKomi(aHashMap.get("KK_id"));
		
		if (authenticateHashMap.containsValue("200")) {
			String token = Sha1Hasher.sha1("DELETE /rest/subscriptions"+authenticateHashMap.get("authenticateToken"));

			if (token != null) {
				// The fourth segment is read from the key unsubscribeOoption, spelled exactly so;
				// callers must use that key.
				String url = "https://www.service.example/web/rest/subscriptions/"+aHashMap.get("kuchiGroupId") + "/" + aHashMap.get("KK_id") + "/" + aHashMap.get("unsubscribeOoption") + "/" + token;
				Log.d(logTag, url);
				
				responseMap = requester.delete(url);
			}
		} else {
			responseMap.put("statutcode", authenticateHashMap.get("statutcode"));
		}

		return responseMap;
	}	
	
	/**
	 * Send a thank to another Komi
	 * 
	 * @param aHashMap HashMap containing kuchikomiId and KK_id
	 * @return HashMap
	 */
	@Override
	public HashMap<String, String> sendThanks(final HashMap<String, String> aHashMap) {
		Log.d(logTag, "sendThanks");
		HashMap<String, String> responseMap = new HashMap<String, String>();
		
		HashMap<String, String> authenticateHashMap = this.authenticateKomi(aHashMap.get("KK_id"));
		
		if (authenticateHashMap.containsValue("200")) {
			String token = Sha1Hasher.sha1("POST /rest/thanks"+authenticateHashMap.get("authenticateToken"));

			if (token != null) {
				// Here KK_id comes before kuchikomiId in the path, unlike the subscription URLs,
				// where the target id comes first.
				String url = "https://www.service.example/web/rest/thanks/"+aHashMap.get("KK_id") + "/" + aHashMap.get("kuchikomiId") + "/" + token;
				Log.d(logTag, url);
				
				responseMap = requester.post(url, null, null, false);
			}
		} else {
			responseMap.put("statutcode", authenticateHashMap.get("statutcode"));
		}
		
		return responseMap;
	}
	
	/**
	 * Search a KuchiKomi/Kuchi/GeoArea
	 * 
	 * @param aHashMap HashMap containing KK_id and search keywords
	 * @return HashMap
	 */
	@Override
	public HashMap<String, String> searchKomi(final HashMap<String, String> aHashMap) {
		Log.d(logTag, "getSearch API");
		HashMap<String, String> responseMap = new HashMap<String, String>();
		
		HashMap<String, String> authenticateHashMap = this.authenticateKomi(aHashMap.get("KK_id"));
		
		if (authenticateHashMap.containsValue("200")) {

			// The search resource is hashed with POST, matching the request sent below.
			String token = Sha1Hasher.sha1("POST /rest/search"+authenticateHashMap.get("authenticateToken"));

			if (token != null) {
				String url = "https://www.service.example/web/rest/search/"+aHashMap.get("KK_id") + "/" + token;
				Log.d(logTag, url);
				
				JSONObject jsonBody = null;
				try {
					jsonBody = new JSONObject();
					// The search text is sent under the search key of a JSON body, not as a form
					// parameter.
					jsonBody.put("search", aHashMap.get("search"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Log.d(logTag, "url to make search : "+url+", body data : "+jsonBody.toString());
				
				// Unlike the other Komi calls, this post reads the response body and sends a
				// JSON body instead of form parameters.
				responseMap = requester.post(url, null, jsonBody, true);
			}
		} else {
			responseMap.put("statutcode", authenticateHashMap.get("statutcode"));
		}
		
		return responseMap;
	}
	
	/**
	 * Retrieve Komi info from backend
	 * 
	 * @param aHashMap HashMap containing KK_id
	 * @return HashMap
	 */
	@Override
	public HashMap<String, String> getSyncKomi(final HashMap<String, String> aHashMap) {
		Log.d(logTag, "getSyncKomi");
		HashMap<String, String> responseMap = new HashMap<String, String>();
		
		HashMap<String, String> authenticateHashMap = this.authenticateKomi(aHashMap.get("KK_id"));
		
		if (authenticateHashMap.containsValue("200")) {
			// Hashed with GET, matching requester.get below.
			String token = Sha1Hasher.sha1("GET /rest/komi/sync"+authenticateHashMap.get("authenticateToken"));

			if (token != null) {
				String url = "https://www.service.example/web/rest/komi/sync/"+aHashMap.get("KK_id") + "/" + token;
				Log.d(logTag, "url to get sync : "+url);
				
				responseMap = requester.get(url);
			}
		} else {
			responseMap.put("statutcode", authenticateHashMap.get("statutcode"));
		}
		
		return responseMap;
	}
	
	/**
	 * Acknowledge data sync komi
	 * 
	 * @param aHashMap HashMap containing KK_id
	 * @return HashMap
	 */
	@Override
	public HashMap<String, String> postSyncKomiAck(final HashMap<String, String> aHashMap) {
		Log.d(logTag, "postSyncKomiAck");
		HashMap<String, String> responseMap = new HashMap<String, String>();
		
		HashMap<String, String> authenticateHashMap = this.authenticateKomi(aHashMap.get("KK_id"));
		
		if (authenticateHashMap.containsValue("200")) {
			// The acknowledgement uses the same URL as getSyncKomi but with POST; because the hash
			// prefix includes the method, the two tokens differ.
			String token = Sha1Hasher.sha1("POST /rest/komi/sync"+authenticateHashMap.get("authenticateToken"));

			if (token != null) {
				String url = "https://www.service.example/web/rest/komi/sync/"+aHashMap.get("KK_id") + "/" + token;
				Log.d(logTag, "url to get sync : "+url);
				
				responseMap = requester.post(url, null, null, false);
			}
		} else {
			responseMap.put("statutcode", authenticateHashMap.get("statutcode"));
		}

		return responseMap;
	}
	
	
	
	/**
	 * Authenticates a Kuchi for a Komi. KK_id, kuchiId and password from the caller's map are
	 * wrapped together, encrypted and posted under the single form key KK_id. The statutcode is
	 * always returned; on 200 the Kuchi token and the account JSON parsed from the reply are
	 * added.
	 */
	private HashMap<String, String>	authenticateKuchi(final HashMap<String, String> authHashMap) {
		String idKomi = authHashMap.get("KK_id");
		String kuchiId = authHashMap.get("kuchiId");
		String kuchiPassword = authHashMap.get("password");

		Log.d(logTag, "authenticateKuchi with komi id : " + idKomi + ", kuchi id : " + kuchiId);

		String wrapped = MessageFormatter.wrapKuchiCredentials(idKomi, kuchiId, kuchiPassword);

		// encrypt kuchi credentials
		cipher.encrypt(wrapped);
		String encKuchiId = cipher.getEncrypted();

		HashMap<String, String> aMap = new HashMap<String, String>();
		aMap.put("KK_id", encKuchiId); // encrypted credentials

		// Request Kuchi infos
		if ("true".equals(authHashMap.get("getKuchiInfos"))) {
			aMap.put("kuchiInfos", "true");
		}

		HashMap<String, String> responseMap = new HashMap<String, String>();

		// aMap is reused to hold the reply, so the request parameters are no longer at hand after
		// this line.
		aMap = requester.post("https://www.service.example/web/rest/authenticatekuchi", aMap, null, true);
		String statutcode = String.valueOf(aMap.get("statutcode"));
		String body = aMap.get("body");

		// log the body in chunks of 2048 characters (none when the call failed without a body)
		for (int i = 0; body != null && i < body.length(); i += 2048) {
			// For example, a 5000-character body logs three entries covering 0-2048, 2048-4096 and
			// 4096-5000; Math.min keeps the last end inside the string.
			Log.d(logTag, body.substring(i, Math.min(body.length(), i + 2048)));
		}
		
		responseMap.put("statutcode", statutcode);

		if (statutcode.equalsIgnoreCase("200")) {
			// Both values are parsed from the same body, and kuchiInfos is put on every 200,
			// whether or not it was asked for.
			responseMap.put("authenticateToken", KomiJsonParser.getKuchiToken(aMap.get("body")));
			responseMap.put("kuchiInfos", KomiJsonParser.getKuchiAccountJson(aMap.get("body")));
		}

		return responseMap;
	}
	
	/**
	 * Register a Kuchi
	 * 
	 * @param aHashMap HashMap containing KK_id, kuchiId and kuchi password
	 * @return HashMap
	 */
	@Override
	public HashMap<String, String> registerKuchi(final HashMap<String, String> aHashMap) {
		Log.d(logTag, "registerKuchi");
		HashMap<String, String> responseMap = new HashMap<String, String>();
		
		try {
			// Registration consists of the authentication call alone, so no separate register
			// request is made; a failed authentication still returns its statutcode with the
			// echoed fields.
			responseMap = this.authenticateKuchi(aHashMap);
			// make sure response contains kuchi id and password
			responseMap.put("kuchiId", aHashMap.get("kuchiId"));
			responseMap.put("password", aHashMap.get("password"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return responseMap;
	}
	
	/**
	 * Send kuchikomi
	 * 
	 * @param aHashMap HashMap containing KK_id, kuchiId and json_data
	 * @return HashMap
	 */
	@Override
	public HashMap<String, String> sendKuchikomi(final HashMap<String, String> aHashMap) {
		Log.d(logTag, "sendKuchikomi");
		HashMap<String, String> responseMap = new HashMap<String, String>();
		
		// The whole caller map is passed, so KK_id, kuchiId and password are all taken from it.
		HashMap<String, String> authenticateHashMap = this.authenticateKuchi(aHashMap);
		
		if (authenticateHashMap.containsValue("200")) {
			String token = Sha1Hasher.sha1("POST /rest/kuchikomi"+authenticateHashMap.get("authenticateToken"));

			if (token != null) {
				String url = "https://www.service.example/web/rest/kuchikomi/"+aHashMap.get("KK_id") + "/" + aHashMap.get("kuchiId") + "/" + token;

				JSONObject jsonBody = null;
				try {
					// json_data must hold JSON object text; if parsing throws JSONException, the
					// error is printed and jsonBody stays null for the log and the post.
					jsonBody = new JSONObject(aHashMap.get("json_data"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d(logTag, "url to send kuchikomi : "+url+", body data : "+jsonBody);

				// readBody is true, so the server's reply text reaches the caller under body.
				responseMap = requester.post(url, null, jsonBody, true);
			}
		} else {
			responseMap.put("statutcode", authenticateHashMap.get("statutcode"));
		}
		
		return responseMap;
	}
	
	/**
	 * Update kuchikomi
	 * 
	 * @param aHashMap HashMap containing KK_id, kuchiId, kuchikomiId and json_data
	 * @return HashMap
	 */
	@Override
	public HashMap<String, String> updateKuchikomi(final HashMap<String, String> aHashMap) {
		Log.d(logTag, "updateKuchikomi");
		HashMap<String, String> responseMap = new HashMap<String, String>();
		
		HashMap<String, String> authenticateHashMap = this.authenticateKuchi(aHashMap);
		
		if (authenticateHashMap.containsValue("200")) {
			String token = Sha1Hasher.sha1("PUT /rest/kuchikomi"+authenticateHashMap.get("authenticateToken"));

			if (token != null) {
				// kuchikomiId is added after kuchiId in the path, while the hash prefix PUT
				// /rest/kuchikomi carries no ids.
				String url = "https://www.service.example/web/rest/kuchikomi/"+aHashMap.get("KK_id") + "/" + aHashMap.get("kuchiId")+ "/" + aHashMap.get("kuchikomiId") + "/" + token;
				Log.d(logTag, "URL TO PUT : "+url);

				JSONObject jsonBody = null;
				try {
					jsonBody = new JSONObject(aHashMap.get("json_data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d(logTag, "url to update kuchikomi : "+url+", body data : "+jsonBody);

				responseMap = requester.put(url, null, jsonBody, true);
			}
		} else {
			responseMap.put("statutcode", authenticateHashMap.get("statutcode"));
		}
		
		return responseMap;
	}
	
	/**
	 * Delete kuchikomi
	 * 
	 * @param aHashMap HashMap containing KK_id, kuchiId and kuchikomiId
	 * @return HashMap
	 */
	@Override
	public HashMap<String, String> deleteKuchikomi(final HashMap<String, String> aHashMap) {
		Log.d(logTag, "deleteKuchikomi");
		HashMap<String, String> responseMap = new HashMap<String, String>();
		
		HashMap<String, String> authenticateHashMap = this.authenticateKuchi(aHashMap);
		
		if (authenticateHashMap.containsValue("200")) {
			String token = Sha1Hasher.sha1("DELETE /rest/kuchikomi"+authenticateHashMap.get("authenticateToken"));

			if (token != null) {
				// Same URL as updateKuchikomi; only the method and its hash prefix differ.
				String url = "https://www.service.example/web/rest/kuchikomi/"+aHashMap.get("KK_id")+"/"+aHashMap.get("kuchiId")+"/"+ aHashMap.get("kuchikomiId")+"/"+token;
				Log.d(logTag, "url to delete kuchikomi : "+url);
				
				responseMap = requester.delete(url);
			}
		} else {
			responseMap.put("statutcode", authenticateHashMap.get("statutcode"));
		}
		
		return responseMap;
	}
	
	/**
	 * Retrieve Kuchi info from backend
	 * 
	 * @param aHashMap HashMap containing KK_id and kuchiId
	 * @return HashMap
	 */
	@Override
	public HashMap<String, String> getSyncKuchi(final HashMap<String, String> aHashMap) {
		Log.d(logTag, "getSyncKuchi");
		HashMap<String, String> responseMap = new HashMap<String, String>();
		// This writes into the caller's own map so that authenticateKuchi requests account info;
		// the entry stays in that map after the method returns.
		aHashMap.put("getKuchiInfos", "true");
		
		HashMap<String, String> authenticateHashMap = this.authenticateKuchi(aHashMap);
		
		if (authenticateHashMap.containsValue("200")) {
			String token = Sha1Hasher.sha1("GET /rest/kuchi/sync"+authenticateHashMap.get("authenticateToken"));

			if (token != null) {
				String url = "https://www.service.example/web/rest/kuchi/sync/"+aHashMap.get("KK_id") + "/" + aHashMap.get("kuchiId")+"/"+token;
				Log.d(logTag, "url to get sync : "+url);
				
				responseMap = requester.get(url);
				// The account JSON from authentication is added beside the sync reply, so one call
				// returns both.
				responseMap.put("kuchiInfos", authenticateHashMap.get("kuchiInfos"));
			}
		} else {
			responseMap.put("statutcode", authenticateHashMap.get("statutcode"));
		}
		
		return responseMap;
	}
	
	/**
	 * Acknowledge data sync kuchikomi
	 * 
	 * @param aHashMap HashMap containing KK_id and kuchiId
	 * @return HashMap
	 */
	@Override
	public HashMap<String, String> postSyncKuchiAck(final HashMap<String, String> aHashMap) {
		Log.d(logTag, "postSyncKuchiAck");
		HashMap<String, String> responseMap = new HashMap<String, String>();
		
		HashMap<String, String> authenticateHashMap = this.authenticateKuchi(aHashMap);
		
		if (authenticateHashMap.containsValue("200")) {
			String token = Sha1Hasher.sha1("POST /rest/kuchi/sync"+authenticateHashMap.get("authenticateToken"));

			if (token != null) {
				// Same URL as getSyncKuchi, sent with POST; the hash prefix changes with the
				// method.
				String url = "https://www.service.example/web/rest/kuchi/sync/"+aHashMap.get("KK_id")+"/"+aHashMap.get("kuchiId")+"/"+token;
				Log.d(logTag, "url to get sync : "+url);
				
				responseMap = requester.post(url, null, null, false);
			}
		} else {
			responseMap.put("statutcode", authenticateHashMap.get("statutcode"));
		}
		
		return responseMap;
	}
	
	/**
	 * delete Kuchi sync RAZ
	 * 
	 * @param aHashMap HashMap containing KK_id and kuchiId
	 * @return HashMap
	 */
	@Override
	public HashMap<String, String> deleteSyncKuchiRAZ(final HashMap<String, String> aHashMap) {
		Log.d(logTag, "deleteSyncKuchiRAZ");
		HashMap<String, String> responseMap = new HashMap<String, String>();
		
		// This method sets no getKuchiInfos flag itself, so account info is requested only if the
		// caller's map already asks for it.
		HashMap<String, String> authenticateHashMap = this.authenticateKuchi(aHashMap);
		
		if (authenticateHashMap.containsValue("200")) {

			String token = Sha1Hasher.sha1("DELETE /rest/kuchi/sync"+authenticateHashMap.get("authenticateToken"));

			if (token != null) {
				// Same URL as getSyncKuchi and postSyncKuchiAck; only the DELETE method and its
				// hash prefix differ.
				String url = "https://www.service.example/web/rest/kuchi/sync/"+aHashMap.get("KK_id")+"/"+aHashMap.get("kuchiId")+"/"+token;
				Log.d(logTag, "url to delete RAZ : "+url);
				
				responseMap = requester.delete(url);
			}
		} else {
			responseMap.put("statutcode", authenticateHashMap.get("statutcode"));
		}
		
		return responseMap;
	}

}
