/*
 * Sends GET, POST, PUT and DELETE requests with Apache HttpClient and reports each outcome as
 * string entries in one map. Every call checks connectivity through ConnectionStatus, rewrites the
 * URL's placeholder prefix to the configured base and builds a fresh client with the stored
 * timeouts. It then records under "statutcode" either the HTTP status, with the body if asked, or
 * the simple name of the caught exception. The map is a single field that each call clears and
 * returns, so a result is only valid until the next call on the same instance.
 */
package unnamed;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.pelrenia.citykomi.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpTransport {

	/**
	 * Used to read the base URL resource and to check connectivity before each request.
	 */
	private final Context context;
	
	/**
	 * Passed straight to HttpConnectionParams, so these are milliseconds, and 0 means no timeout.
	 */
	private final int connectTimeout;
	private final int socketTimeout;
	
	/**
	 * Shared result map: get, post, put and delete all clear and return this same instance, so a
	 * caller that keeps a reference sees it overwritten by the next request, and concurrent calls
	 * on one transport write into it together.
	 */
	private final HashMap<String, String> result;

    /**
     * Chooses the Accept header: JSON and XML send application/json and application/xml, and
     * ACCEPT_NONE matches no switch case, so no Accept header is sent.
     */
    public enum AcceptType {
        ACCEPT_JSON,
        ACCEPT_XML,
        ACCEPT_NONE,
    }

    private final String jsonFormat = "json";
    private final String xmlFormat = "xml";
	
	private String authHeader;

    private final int defaultConnectTimeout = 3000;
    private final int defaultSocketTimeout = 3000;

    /**
     * Port for the https scheme registered in createHttpClient; ignored when useSsl is false.
     */
    private final int sslPort;

    private boolean pingEnabled = false;

    private boolean useSsl = false;

	// the setting service_base_url, which stands for the https://www.service.example/ of the code's URLs
	private final String serviceUrl;
	
	/**
	 * Timeouts and port are stored as given with no range checks, and the base URL is read only
	 * once, here.
	 */
	public HttpTransport(Context context, int connectionTimeout, int socketTimeout, boolean ssl, int sslPort) {
		this.context = context;
		
		this.connectTimeout = connectionTimeout;
		this.socketTimeout = socketTimeout;

        this.serviceUrl = context.getString(R.string.service_base_url);
        // SSL is used only if it was requested and the base URL uses https; otherwise the plain
        // client is built even when ssl is true.
        this.useSsl = ssl && serviceUrl.startsWith("https:");
        this.sslPort = sslPort;
		
		result = new HashMap<String, String>();
	}
	
	/**
	 * A new client, and on the SSL path a new connection manager, is built for every request, so
	 * no connections are reused between calls.
	 */
	public DefaultHttpClient createHttpClient() {
		DefaultHttpClient client = null;

		HttpParams params = new BasicHttpParams();
		
	    HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
	    HttpConnectionParams.setSoTimeout(params, socketTimeout);

        if (useSsl) { // SSL connection
            try {
                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

                // Limits the pool to one connection in total and per route, and turns off Expect:
                // 100-continue so request bodies go out without waiting for an interim reply.
                params.setParameter("http.conn-manager.max-total", Integer.valueOf(1));
                params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(1));
                params.setParameter("http.protocol.expect-continue", Boolean.valueOf(false));

                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

                SchemeRegistry registry = new SchemeRegistry();
                // Only the https scheme is registered, on the given port, with the default SSL
                // socket factory.
                registry.register(new Scheme("https", sf, sslPort));

                ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, registry);

                client = new DefaultHttpClient(conMgr, params);

            } catch (Exception e) {
                e.printStackTrace();

            }

        } else { // Unsecured connection
            // Plain client with only the two timeouts set.
            client = new DefaultHttpClient(params);

        }
	    
	    return client;
	}

    // GET
	public HashMap<String, String> get(String url, AcceptType acceptType) throws NetworkErrorException {
        result.clear();
		
		// NetworkError is written before the throw, so a caller still holding the map from an
		// earlier call sees it there.
		if (!isNetworkAvailable()) {
			result.put("statutcode", "NetworkError");
			throw new NetworkErrorException("GET failed : no internet connection");
		}

		
		HttpEntity resEntity;

		try {
			// An invalid URL makes HttpGet throw IllegalArgumentException, which none of the
			// catches below handle, so it reaches the caller.
			HttpGet httpget = new HttpGet(target(url));

            if (authHeader != null) {
                httpget.setHeader("Authorization", "Basic " + authHeader);
            }

            switch (acceptType) {
                case ACCEPT_JSON:
                    httpget.setHeader("Accept", "application/json");
                    break;
                case ACCEPT_XML:
                    httpget.setHeader("Accept", "application/xml");
                    break;
            }

            long t0 = 0;
            if (pingEnabled) t0 = System.currentTimeMillis();

			HttpResponse response = createHttpClient().execute(httpget);

            if (pingEnabled) {
                long current = System.currentTimeMillis();
                result.put("PING", String.valueOf(current - t0));
            }

			resEntity = response.getEntity();
			
			// Any status, 4xx and 5xx included, is stored as its number in text, for example
			// "404", and the body is read in full as UTF-8.
			result.put("statutcode", String.valueOf(response.getStatusLine().getStatusCode()));
			// If reading the body throws, the status just written is replaced by the exception
			// name and no body key is added.
			result.put("body", EntityUtils.toString(resEntity, HTTP.UTF_8));

		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			
			result.put("statutcode", "HttpHostConnectException");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
			result.put("statutcode", "UnsupportedEncodingException");
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			
			result.put("statutcode", "ClientProtocolException");
			
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			
			result.put("statutcode", "ConnectTimeoutException");
			
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			
			result.put("statutcode", "SocketTimeoutException");
			
		} catch (IOException e) {
			e.printStackTrace();
			
			result.put("statutcode", "IOException");
		}
		
		return result;
	}

    // POST JSON & Form
	public HashMap<String, String> post(String url, Map<String, String> parameters, JSONObject body, AcceptType acceptType, boolean readBody) throws NetworkErrorException, IOException {
		result.clear();
		
		if (!isNetworkAvailable()) {
			result.put("statutcode", "NetworkError");
			throw new NetworkErrorException("POST failed : no internet connection");
		}
		
		HttpEntity resEntity;

		try {
			HttpPost httpPost = new HttpPost(target(url));

            if (authHeader != null) {
                httpPost.setHeader("Authorization", "Basic " + authHeader);
            }

            switch (acceptType) {
                case ACCEPT_JSON:
                    httpPost.setHeader("Accept", "application/json");
                    break;
                case ACCEPT_XML:
                    httpPost.setHeader("Accept", "application/xml");
                    break;
            }

			// Form parameters take precedence: when both parameters and body are given, the JSON
			// body is not sent.
			if (parameters != null) { // Sending form parameters

                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");

                Iterator<Map.Entry<String, String>> it = parameters.entrySet().iterator();
                // Each map entry becomes one name/value pair, in the map's iteration order,
                // encoded as UTF-8 form data.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(parameters.size());

                while (it.hasNext()) {
                    Map.Entry<String, String> pairs = it.next();
                    nameValuePairs.add(new BasicNameValuePair(pairs.getKey(), pairs.getValue()));
                }

                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			} else if (body != null) { // Sending JSONObject parameters
                // The JSON text is sent as a UTF-8 string entity; this path sets no Content-Type
                // header of its own.
                HttpEntity bodyEntity = new StringEntity(body.toString(), HTTP.UTF_8);

                httpPost.setEntity(bodyEntity);

            }

            long t0 = 0;
            if (pingEnabled) t0 = System.currentTimeMillis();

			HttpResponse httpResponse = createHttpClient().execute(httpPost);

            if (pingEnabled) {
                long current = System.currentTimeMillis();
                result.put("PING", String.valueOf(current - t0));
            }

			result.put("statutcode", String.valueOf(httpResponse.getStatusLine().getStatusCode()));

            // With readBody false only the status is recorded and no body key is present.
            if (readBody) {
                resEntity = httpResponse.getEntity();
                result.put("body", EntityUtils.toString(resEntity, HTTP.UTF_8));
            }
			
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			
			result.put("statutcode", "HttpHostConnectException");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
			result.put("statutcode", "UnsupportedEncodingException");
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			
			result.put("statutcode", "ClientProtocolException");
			
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			
			result.put("statutcode", "ConnectTimeoutException");
			
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			
			result.put("statutcode", "SocketTimeoutException");
			
		} catch (IOException e) {
			e.printStackTrace();
			
			result.put("statutcode", "IOException");
		}

		return result;
	}

    // PUT JSON & Form
	public HashMap<String, String> put(String url, Map<String, String> parameters, JSONObject body, AcceptType acceptType, boolean readBody) throws NetworkErrorException, IOException {
		result.clear();
		
		if (!isNetworkAvailable()) {
			result.put("statutcode", "NetworkError");
			throw new NetworkErrorException("PUT failed : no internet connection");
		}
		
		HttpEntity resEntity;

		try {
			HttpPut httpput = new HttpPut(target(url));

            if (authHeader != null) {
                httpput.setHeader("Authorization", "Basic " + authHeader);
            }

            switch (acceptType) {
                case ACCEPT_JSON:
                    httpput.setHeader("Accept", "application/json");
                    break;
                case ACCEPT_XML:
                    httpput.setHeader("Accept", "application/xml");
                    break;
            }

            // Unlike POST, the form Content-Type header is set on every PUT, also when the body is
            // JSON or absent.
            httpput.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

			if (parameters != null) { // Sending form parameters

                Iterator<Map.Entry<String, String>> it = parameters.entrySet().iterator();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(parameters.size());

                while (it.hasNext()) {
                    Map.Entry<String, String> pairs = it.next();
                    nameValuePairs.add(new BasicNameValuePair(pairs.getKey(), pairs.getValue()));
                }

                httpput.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			} else if (body != null) { // Sending JSONObject parameters

                HttpEntity bodyEntity = new StringEntity(body.toString(), HTTP.UTF_8);

                httpput.setEntity(bodyEntity);

            }

			HttpResponse httpResponse = createHttpClient().execute(httpput);

			result.put("statutcode", String.valueOf(httpResponse.getStatusLine().getStatusCode()));

			if (readBody) {
                resEntity = httpResponse.getEntity();
                result.put("body", EntityUtils.toString(resEntity, HTTP.UTF_8));
            }
			
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			
			result.put("statutcode", "HttpHostConnectException");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
			result.put("statutcode", "UnsupportedEncodingException");
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			
			result.put("statutcode", "ClientProtocolException");
			
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			
			result.put("statutcode", "ConnectTimeoutException");
			
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			
			result.put("statutcode", "SocketTimeoutException");
			
		} catch (IOException e) {
			e.printStackTrace();
			
			result.put("statutcode", "IOException");
		}

		return result;
	}

    // DELETE
	public HashMap<String, String> delete(String url, AcceptType acceptType) throws NetworkErrorException, IOException {
		
		result.clear();
		
		if (!isNetworkAvailable()) {
			result.put("statutcode", "NetworkError");
			throw new NetworkErrorException("DELETE failed : no internet connection");
		}
		
		try {
			HttpDelete httpdelete = new HttpDelete(target(url));

            if (authHeader != null) {
                httpdelete.setHeader("Authorization", "Basic " + authHeader);
            }

            switch (acceptType) {
                case ACCEPT_JSON:
                    httpdelete.setHeader("Accept", "application/json");
                    break;
                case ACCEPT_XML:
                    httpdelete.setHeader("Accept", "application/xml");
                    break;
            }

            // DELETE sends no entity and never reads a body, so only the status key is set on
            // success.
            httpdelete.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

			HttpResponse httpResponse = createHttpClient().execute(httpdelete);
			
			result.put("statutcode", String.valueOf(httpResponse.getStatusLine().getStatusCode()));
			
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			
			result.put("statutcode", "HttpHostConnectException");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
			result.put("statutcode", "UnsupportedEncodingException");
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			
			result.put("statutcode", "ClientProtocolException");
			
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			
			result.put("statutcode", "ConnectTimeoutException");
			
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			
			result.put("statutcode", "SocketTimeoutException");
			
		} catch (IOException e) {
			e.printStackTrace();
			
			result.put("statutcode", "IOException");

		}

		return result;
	}

	private String target(String url) {
		// Swaps the placeholder base for the configured one and keeps the rest, so a path such as
		// "kuchi/3" follows the new base unchanged; a URL without the placeholder is sent as
		// given.
		return url.replace("https://www.service.example/", serviceUrl);
	}

	public boolean isNetworkAvailable() {
	    // A new ConnectionStatus for each check, so the answer reflects the network at call time.
	    ConnectionStatus status = new ConnectionStatus(context);
	    
	    return status.isOnline();
	}
}
