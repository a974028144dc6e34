package unnamed;

import android.accounts.NetworkErrorException;
import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Requester class used by the KomiKuchiClient class
 */
public class HttpRequester {

	public HttpTransport transport;
	
	/**
	 * constructor
	 * 
	 * @param c Context
	 */
	public HttpRequester(Context c) {
		transport = new HttpTransport(c, 20000, 20000, true, 443);
	}

	/**
	 * post function
	 * 
	 * @param urlString URL string
	 * @param params params HashMap
	 * @param jsonData JSON body data
	 * @return HashMap containing HTTP code and server response body
	 */
	public HashMap<String,String> post(String urlString, HashMap<String, String> params, JSONObject jsonData, boolean readBody){

		HashMap<String,String> map = null;

		try {
			// The flag only selects the last argument passed to transport.post. URL, params and
			// body are forwarded unchanged.
			if (readBody) {
				map = this.transport.post(urlString, params, jsonData, HttpTransport.AcceptType.ACCEPT_JSON, true);
			} else {
				map = this.transport.post(urlString, params, jsonData, HttpTransport.AcceptType.ACCEPT_JSON, false);
			}
			
		} catch (NetworkErrorException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The map stays null when the transport throws NetworkErrorException or IOException, so
		// callers receive null rather than an empty map.
		return map;
	}
	
	/**
	 * put function
	 * 
	 * @param urlString URL string
	 * @param params params HashMap
	 * @param jsonData JSON body data
	 * @return HashMap containing HTTP code and server response body
	 */
	public HashMap<String,String> put(String urlString, HashMap<String, String> params, JSONObject jsonData, boolean readBody){

		HashMap<String,String> map = null;
		
		try {
			map = this.transport.put(urlString, params, jsonData, HttpTransport.AcceptType.ACCEPT_JSON, false);
		} catch (NetworkErrorException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return map;

	}

	/**
	 * delete function
	 * 
	 * @param urlString URL string
	 * @return HashMap containing HTTP code and server response body
	 */
	public HashMap<String,String> delete(String urlString){

		HashMap<String,String> map = null;
		
		try {
			map = this.transport.delete(urlString, HttpTransport.AcceptType.ACCEPT_JSON);
		} catch (NetworkErrorException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return map;

	}
	
	/**
	 * get function
	 * 
	 * @param urlstring URL string
	 * @return HashMap containing HTTP code and server response body
	 */
	public HashMap<String,String> get(String urlstring){
		
		HashMap<String,String> map = null;
		
		try {
			// Returns null if the transport throws NetworkErrorException.
			map = this.transport.get(urlstring, HttpTransport.AcceptType.ACCEPT_JSON);
		} catch (NetworkErrorException e) {
			e.printStackTrace();
		}
		
		return map;
		
	}
	
}
