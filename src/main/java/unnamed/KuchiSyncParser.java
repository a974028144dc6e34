/*
 * Turns one sync JSON response into a series of listener calls. parse builds the root object,
 * walks the added, updated and deleted arrays, reads the STATS object and then signals completion.
 * Each private parse step reads the shared parsed field, so it must run after parse has set it.
 * Every listener call is skipped when the listener is null.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a sync JSON response. It reports each kuchikomi and then the subscriber stats through
 * ParseListener.
 */
public class KuchiSyncParser
{
	private final Context					context;
	
	// JSON
	private final String 					kuchiKey = "kuchi";
	/**
	 * NB_SUB and NB_SUB_1MONTH sit inside the STATS object, the three kuchikomi arrays at the top
	 * level, and the remaining keys inside each array element.
	 */
	private final String 					subKey = "NB_SUB";
	private final String 					subMonthKey = "NB_SUB_1MONTH";
	private final String 					addedKey = "ADDED_KUCHIKOMIS";
	private final String 					updatedKey = "UPDATED_KUCHIKOMIS";
	private final String 					deletedKey = "DELETED_KUCHIKOMIS";
	private final String 					endTimeKey = "timestamp_end_ms";
	private final String 					detailsKey = "details";
	private final String 					kuchiIdKey = "kuchi_id";
	private final String 					beginTimeKey = "timestamp_begin_ms";
	private final String 					lastUpdatedKey = "timestamp_last_updated_ms";
	private final String 					idKey = "id";
	private final String 					titleKey = "title";
	private final String 					photoKey = "photo";
	private final String 					thanksKey = "nb_thanks";
	private final String 					statsKey = "STATS";
	
	// FIELDS
	private final String 					json;
	private JSONObject 						parsed;
	
	private final ParseListener				listener;
	
	public interface ParseListener
	{
		public void onParsed();
		
		public void onStats(final int subCount, final int subMonthCount);
		
		/**
		 * type is 1 for added, 3 for updated and 2 for deleted kuchikomis.
		 */
		public void onKuchikomi(int type, 
								long endTime, 
								String details,
								long kuchiId,
								long beginTime,
								long id,
								String title,
								String photo, 
								int nbThanks,
								long lastUpdated);
	}
	
	public KuchiSyncParser(String json, Context context, ParseListener listener)
	{
		this.json = json;
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Returns false only when the root JSON cannot be parsed; a missing or malformed array or
	 * STATS object is logged in its own method, and parse still calls onParsed and returns true.
	 */
	public boolean parse()
	{
		boolean success = true;
		try 
		{
			parsed = new JSONObject(this.json);									// Create JSON object
			// Order matters to listeners: all kuchikomis first, then onStats, then onParsed last.
			parseKuchikomis();													// Parse kuchikomis from JSON
			parseStats();														// Parse stats from JSON
			reset();
			if(this.listener != null) this.listener.onParsed();
		} 
		catch (JSONException e)
		{
			success = false;
			e.printStackTrace();
		}
		
		return success;
	}
	
	private void reset()
	{
	}
	
	/**
	 * If STATS or either count is missing, the JSONException is logged and onStats is not called.
	 */
	private void parseStats()
	{
		// Parse STATS
		try
		{
			JSONObject jsonObject = parsed.getJSONObject(statsKey);
			// org.json getInt also accepts a numeric string such as "12".
			int subCount 		= jsonObject.getInt(subKey);
			int subMonthCount 	= jsonObject.getInt(subMonthKey);
			
			if(this.listener != null) {
				this.listener.onStats(subCount, subMonthCount);
			}
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * All three arrays share one try block, so a missing ADDED array also skips UPDATED and
	 * DELETED, while a missing DELETED array leaves the earlier ones already reported.
	 */
	private void parseKuchikomis()
	{
		try
		{
			JSONArray jsonArray;
			
			// Parse ADDED KUCHIKOMIS
			jsonArray = parsed.getJSONArray(addedKey);
			parseKuchikomiArray(jsonArray, 1);
			
			// Parse UPDATED KUCHIKOMIS
			jsonArray = parsed.getJSONArray(updatedKey);
			parseKuchikomiArray(jsonArray, 3);
			
			// Parse DELETED KUCHIKOMIS
			jsonArray = parsed.getJSONArray(deletedKey);
			parseKuchikomiArray(jsonArray, 2);
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * An element that is not an object throws here, which ends this array and any later ones
	 * through the catch in parseKuchikomis.
	 */
	private void parseKuchikomiArray(JSONArray array, int type) throws JSONException
	{
		JSONObject jsonObject;
		
		// Parse KUCHIKOMIS
		for (int i = 0; i < array.length(); i++)
		{
			// Absent keys keep these defaults of 0 or an empty string, so an entry carrying only
			// an id still reaches the listener.
			long endTime = 0, kuchiId = 0, beginTime = 0, id = 0, lastUpdated = 0;
			String details = "", title = "", photo = "";
			int nbThanks = 0;
			
			// Build kuchikomi from JSON attributes
			jsonObject = array.getJSONObject(i);
			if(jsonObject != null)
			{
				if(jsonObject.has(endTimeKey))		endTime		= jsonObject.getLong(endTimeKey);
				if(jsonObject.has(detailsKey)) 		details 	= jsonObject.getString(detailsKey);
				if(jsonObject.has(kuchiIdKey)) 		kuchiId 	= jsonObject.getLong(kuchiIdKey);
				if(jsonObject.has(beginTimeKey)) 	beginTime 	= jsonObject.getLong(beginTimeKey);
				if(jsonObject.has(lastUpdatedKey)) 	lastUpdated = jsonObject.getLong(lastUpdatedKey);
				if(jsonObject.has(idKey)) 			id 			= jsonObject.getLong(idKey);
				if(jsonObject.has(titleKey)) 		title 	= jsonObject.getString(titleKey);
				if(jsonObject.has(photoKey)) 		photo 	= jsonObject.getString(photoKey);
				if(jsonObject.has(thanksKey)) 		nbThanks 	= jsonObject.getInt(thanksKey);
				if(this.listener != null) {
					this.listener.onKuchikomi(	type, 
												endTime, 
												details, 
												kuchiId, 
												beginTime,
												id,
												title,
												photo,
												nbThanks,
												lastUpdated);
				}
			}
		}
	}
}
