package unnamed;

import java.util.HashMap;

/**
 * Operations on Komi and Kuchi accounts, subscriptions, kuchikomi and sync. Every method takes a
 * map of string parameters and returns a map of strings. The keys each method reads are listed in
 * its doc and must match exactly in case and spelling, for example subscribtionType,
 * unsubscribeOoption and the lowercase regid. KomiKuchiClient also reads password for every Kuchi
 * operation, even where the doc does not list it. In KomiKuchiClient, a result map from a request
 * carries statutcode and the server body under body. A result can be empty when no request was
 * sent.
 */
public interface KomiKuchiApi {

	/**
	 * Register a Komi
	 * 
	 * @param aHashMap HashMap containing KK_id and KK_regId
	 * @return HashMap
	 */
	public HashMap<String, String> registerKomi(final HashMap<String, String> aHashMap);
	
	/**
	 * unregister Komi
	 * 
	 * @param aHashMap HashMap containing KK_id
	 * @return HashMap
	 */
	public HashMap<String, String> unregisterKomi(final HashMap<String, String> aHashMap);
	
	/**
	 * Update Komi registration id
	 * 
	 * @param aHashMap HashMap containing regid and KK_id
	 * @return HashMap
	 */
	public HashMap<String, String> updateKomiRegId(final HashMap<String, String> aHashMap);
	
	/**
	 * Update Komi app version
	 * 
	 * @param aHashMap HashMap containing version and KK_id
	 * @return HashMap
	 */
	public HashMap<String, String> updateKomiAppVersion(final HashMap<String, String> aHashMap);
	
	/**
	 * Subscribe to a kuchi
	 * 
	 * @param aHashMap HashMap containing kuchiId, KK_id and subscribtionType
	 * @return HashMap
	 */
	public HashMap<String, String> subscribeKuchi(final HashMap<String, String> aHashMap);
	
	/**
	 * Unsubscribe a kuchi
	 * 
	 * @param aHashMap HashMap containing kuchiId and KK_id
	 * @return HashMap
	 */
	public HashMap<String, String> unsubscribeKuchi(final HashMap<String, String> aHashMap);
	
	/**
	 * Subscribe to kuchi group
	 * 
	 * @param aHashMap HashMap containing kuchiGroupId, KK_id and subscribtionType
	 * @return HashMap
	 */
	public HashMap<String, String> subscribeKuchiGroup(final HashMap<String, String> aHashMap);
	
	/**
	 * unsubscribe a kuchi group
	 * 
	 * @param aHashMap HashMap containing kuchiGroupId, KK_id and unsubscribeOoption
	 * @return HashMap
	 */
	public HashMap<String, String> unsubscribeKuchiGroup(final HashMap<String, String> aHashMap);

	/**
	 * Send a thank to another Komi
	 * 
	 * @param aHashMap HashMap containing kuchikomiId and KK_id
	 * @return HashMap
	 */
	public HashMap<String, String> sendThanks(final HashMap<String, String> aHashMap);
	
	/**
	 * Search a KuchiKomi/Kuchi/GeoArea
	 * 
	 * @param aHashMap HashMap containing KK_id and search keywords
	 * @return HashMap
	 */
	public HashMap<String, String> searchKomi(final HashMap<String, String> aHashMap);
	
	/**
	 * Retrieve Komi info from backend
	 * 
	 * @param aHashMap HashMap containing KK_id
	 * @return HashMap
	 */
	public HashMap<String, String> getSyncKomi(final HashMap<String, String> aHashMap);
	
	/**
	 * Acknowledge data sync komi
	 * 
	 * @param aHashMap HashMap containing KK_id
	 * @return HashMap
	 */
	public HashMap<String, String> postSyncKomiAck(final HashMap<String, String> aHashMap);
	
	
	
	/**
	 * Register a Kuchi
	 * 
	 * @param aHashMap HashMap containing KK_id, kuchiId and kuchi password
	 * @return HashMap
	 */
	public HashMap<String, String> registerKuchi(final HashMap<String, String> aHashMap);
	
	/**
	 * Send kuchikomi
	 * 
	 * @param aHashMap HashMap containing KK_id, kuchiId and json_data
	 * @return HashMap
	 */
	public HashMap<String, String> sendKuchikomi(final HashMap<String, String> aHashMap);
	
	/**
	 * Update kuchikomi
	 * 
	 * @param aHashMap HashMap containing KK_id, kuchiId, kuchikomiId and json_data
	 * @return HashMap
	 */
	public HashMap<String, String> updateKuchikomi(final HashMap<String, String> aHashMap);
	
	/**
	 * Delete kuchikomi
	 * 
	 * @param aHashMap HashMap containing KK_id, kuchiId and kuchikomiId
	 * @return HashMap
	 */
	public HashMap<String, String> deleteKuchikomi(final HashMap<String, String> aHashMap);
	
	/**
	 * Retrieve Kuchi info from backend
	 * 
	 * @param aHashMap HashMap containing KK_id and kuchiId
	 * @return HashMap
	 */
	public HashMap<String, String> getSyncKuchi(final HashMap<String, String> aHashMap);
	
	/**
	 * Acknowledge data sync kuchikomi
	 * 
	 * @param aHashMap HashMap containing KK_id and kuchiId
	 * @return HashMap
	 */
	public HashMap<String, String> postSyncKuchiAck(final HashMap<String, String> aHashMap);
	
	
	/**
	 * delete Kuchi sync RAZ
	 * 
	 * @param aHashMap HashMap containing KK_id and kuchiId
	 * @return HashMap
	 */
	public HashMap<String, String> deleteSyncKuchiRAZ(final HashMap<String, String> aHashMap);
	
}
