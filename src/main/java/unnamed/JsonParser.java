/*
 * Turns a JSON text from the server into change notifications or into an in-memory group. parse()
 * builds the root object once, then walks kuchi groups, kuchis and kuchikomis in that order. For
 * each element of each added, updated or deleted array, it calls the matching Listener method with
 * an action code and the element's fields, using 0, an empty string or false for any missing key.
 * parseKuchis() instead reads a single KUCHIS array and builds a KuchiGroup of PhotoKuchi objects
 * without calling the listener. The json field is shared state: each entry point rebuilds it from
 * jsonText before the private readers use it.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance parses one text, and its results go either to the listener or to the returned
 * group, depending on which entry point is called.
 */
public class JsonParser
{
	private final Context  context;
	private final Listener listener;

	/**
	 * Receives one call per parsed element, in array order; t_type carries the action code of the
	 * section the element came from.
	 */
	public interface Listener
	{
		/**
		 * t_photoPath receives the group's logos value as a raw string.
		 */
		void onKuchiGroup(
			int t_type,
			long t_id,
			String t_name,
			String t_photoPath,
			boolean t_isSubscribed
		);

		/**
		 * t_address arrives already joined from the parts of the nested address object by
		 * parseKuchiArray.
		 */
		void onKuchi(
			int t_type,
			long t_id,
			long t_kuchiGroupId,
			String t_name,
			String t_photoPath,
			String t_logoPath,
			String t_address,
			String t_mailAddress,
			String t_phoneNumber,
			String t_details,
			String t_webSite
		);

		/**
		 * Time values arrive as the raw longs read from the JSON, without conversion.
		 */
		void onKuchikomi(
			int t_type,
			long t_id,
			long t_kuchiId,
			String t_title,
			long t_beginTime,
			long t_endTime,
			String t_details,
			String t_photoPath,
			int t_thanks,
			boolean t_isThanking,
			long t_lastUpdate
		);
	}

	/**
	 * Root object, reassigned by parse() and parseKuchis(); the private readers assume one of them
	 * has already set it.
	 */
	private JSONObject json;
	/**
	 * Raw text given to the constructor, kept so that either entry point can parse it again.
	 */
	private String     jsonText;
 
	// #Keys
	private final String addedKuchisKey   = "ADDED_KUCHIS";
	/**
	 * Top-level array names for the three kuchi sections; a missing one only skips that section.
	 */
	private final String updatedKuchisKey = "UPDATED_KUCHIS";
	private final String deletedKuchisKey = "DELETED_KUCHIS";

	/**
	 * Per-kuchi field names; id, name and details share their spellings with the group and
	 * kuchikomi keys because each is read from its own object.
	 */
	private final String kuchiIdKey      = "id";
	private final String kuchiGroupIdKey = "kuchi_group_id";
	private final String nameKey         = "name";
	private final String photoKey        = "photo";
	private final String logoKey         = "logo";
	private final String addressKey      = "address";
	/**
	 * These five keys are read inside the nested address object, not from the kuchi itself.
	 */
	private final String address1Key     = "address1";
	private final String address2Key     = "address2";
	private final String address3Key     = "address3";
	private final String postalCodeKey   = "postal_code";
	private final String cityKey         = "city";
	private final String mailAddressKey  = "mail_address";
	private final String phoneNumberKey  = "phone_number";
	private final String detailsKey      = "details";
	private final String webSiteKey      = "web_site";

	/**
	 * Read only by readKuchis, for elements of the KUCHIS array.
	 */
	private final String kuchiGroupNameKey      = "kuchi_group_name";

	/**
	 * Top-level array names for the three group sections.
	 */
	private final String addedKuchisGroupKey   = "ADDED_KUCHIS_GROUP";
	private final String updatedKuchisGroupKey = "UPDATED_KUCHIS_GROUP";
	private final String deletedKuchisGroupKey = "DELETED_KUCHIS_GROUP";

	private final String groupIdKey       = "id";
	private final String groupNameKey     = "name";
	/**
	 * Its string value is forwarded to the listener as the group's photo path.
	 */
	private final String logosKey         = "logos";
	private final String isSubscribedKey  = "is_subscribed";

	private final String addedKuchikomisKey   = "ADDED_KUCHIKOMIS";
	private final String updatedKuchikomisKey = "UPDATED_KUCHIKOMIS";
	private final String deletedKuchikomisKey = "DELETED_KUCHIKOMIS";

	private final String kuchikomiIdKey      = "id";
	private final String kuchikomiKuchiIdKey = "kuchi_id";
	private final String titleKey        = "title";
	/**
	 * Kuchikomi time keys hold longs that are passed through unchanged.
	 */
	private final String timestampBeginKey = "timestamp_begin_ms";
	private final String timestampEndKey = "timestamp_end_ms";
	private final String timestampLastUpdatedKey = "timestamp_last_updated_ms";
	private final String kuchikomiDetailsKey = "details";
	private final String kuchikomiPhotoKey = "photo";

	private final String nbThanksKey = "nb_thanks";
	private final String isThanksKey = "is_thanks";

	//  #Constructor
    public JsonParser(String t_jsonText, Context t_context, Listener t_listener)
	{
		// Parsing is deferred; nothing is read until parse() or parseKuchis() runs.
		jsonText = t_jsonText;
		context = t_context;
        listener = t_listener;
    }

    //  #Method(s) (Public)

	//{{{ parse

    public boolean parse()
	{
		boolean success = true;

		try
		{
			// Only a text that is not a valid JSON object makes parse() return false, because each
			// section method catches its own JSONException, so missing arrays or bad fields are
			// logged and skipped there.
			json = new JSONObject(jsonText); 

			// Groups go first, then kuchis, then kuchikomis, so the listener sees each group
			// before kuchis carrying a kuchi_group_id, and kuchis before kuchikomis carrying a
			// kuchi_id.
			parseKuchiGroupChanges();
			parseKuchiChanges();
			parseKuchikomiChanges();
		}
		catch (JSONException e)
		{
			Log.d("ContentValues", "mainParsing: " + e.getMessage());
			success = false;
		}

		return success;
	}

	//}}} ~ parse

    //  #Method(s) (Private)

	//{{{ parseKuchiChanges

	// Actions passed to the listener: 1 = added, 3 = updated, 2 = deleted
	private void parseKuchiChanges()
	{
		// Each section has its own try, so a missing ADDED_KUCHIS array does not stop the updated
		// or deleted arrays from being read. An exception part-way through an array stops that
		// array, after its earlier elements have already reached the listener.
		try
		{
			JSONArray addedKuchis = json.getJSONArray(addedKuchisKey);
			parseKuchiArray(addedKuchis, 1);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			JSONArray updatedKuchis = json.getJSONArray(updatedKuchisKey);
			parseKuchiArray(updatedKuchis, 3);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			JSONArray deletedKuchis = json.getJSONArray(deletedKuchisKey);
			parseKuchiArray(deletedKuchis, 2);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	//}}} ~ parseKuchiChanges

	//{{{ parseKuchis

	public KuchiGroup parseKuchis()
	{
		// Stays null if the text is invalid, if KUCHIS is absent or if any element fails, because
		// the assignment happens only after readKuchis returns.
		KuchiGroup kuchiGroup = null;

		try
		{
			// Overwrites json, so this can be called on its own without parse().
			json = new JSONObject(jsonText);
			JSONArray addedKuchis = json.getJSONArray("KUCHIS");
			kuchiGroup = readKuchis(addedKuchis, 1);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return kuchiGroup;
	}

	//}}} ~ parseKuchis

	//{{{ parseKuchiArray

	private void parseKuchiArray(JSONArray t_array, final int t_action) throws JSONException
	{
		for (int i = 0; i < t_array.length(); i++)
		{
			final JSONObject kuchi = t_array.getJSONObject(i);

			if(kuchi != null)
			{
				// Defaults used when a key is absent: 0 for ids and empty strings for text.
				long    id    = 0;
				long    kuchiGroupId = 0;
				String  name         = "";
				String  photoPath    = "";
				String  logoPath     = "";
				String  address      = "";
				String  address1     = "";
				String  address2     = "";
				String  address3     = "";
				String  postalCode   = "";
				String  city         = "";
				String  mailAddress  = "";
				String  phoneNumber  = "";
				String  details      = "";
				String  webSite      = "";

				if (kuchi.has(kuchiIdKey)) {
					id = kuchi.getLong(kuchiIdKey);
				}

				if (kuchi.has(nameKey)) {
					name = kuchi.getString(nameKey);
				}

				// An address value that is not an object makes getJSONObject throw, which ends the
				// loop for this array.
				if (kuchi.has(addressKey)) {
					JSONObject addressObject = kuchi.getJSONObject(addressKey);

					if (addressObject.has(address1Key)) {
						address1 = addressObject.getString(address1Key);
					}

					if (addressObject.has(address2Key)) {
						address2 = addressObject.getString(address2Key);
					}

					if (addressObject.has(address3Key)) {
						address3 = addressObject.getString(address3Key);
					}

					if (addressObject.has(postalCodeKey)) {
						postalCode = addressObject.getString(postalCodeKey);
					}

					if (addressObject.has(cityKey)) {
						city = addressObject.getString(cityKey);
					}
				}

				if (kuchi.has(mailAddressKey)) {
					mailAddress = kuchi.getString(mailAddressKey);
				}

				if (kuchi.has(phoneNumberKey)) {
					phoneNumber = kuchi.getString(phoneNumberKey);
				}

				if (kuchi.has(kuchiGroupIdKey)) {
					kuchiGroupId = kuchi.getLong(kuchiGroupIdKey);
				}

				if (kuchi.has(photoKey)) {
					photoPath = kuchi.getString(photoKey);
				}

				if (kuchi.has(logoKey)) {
					logoPath = kuchi.getString(logoKey);
				}

				if (kuchi.has(detailsKey)) {
					details = kuchi.getString(detailsKey);
				}

				if (kuchi.has(webSiteKey)) {
					webSite = kuchi.getString(webSiteKey);
				}

				// Concat all data of address in one string
				if (!address2.isEmpty()) {
					// Example: address1 "1 Main St", address2 empty, address3 "Bldg B", postal
					// code "75001" and city "Paris" give "1 Main St", a line separator, "Bldg B",
					// then "\n75001 Paris". Empty address2 and address3 are left out.
					address = address1 + System.getProperty("line.separator") + address2;
				} else {
					address = address1;
				}

				if (!address3.isEmpty()) {
					address += System.getProperty("line.separator") + address3;
				}

				// The postal line is always appended with a newline and a single space, so with no
				// address object at all the result is "\n ".
				address += "\n" + postalCode + " " + city;

				// Called once per element, right after its fields are read, so the listener
				// receives elements in array order.
				listener.onKuchi(
						t_action,
						id,
						kuchiGroupId,
						name,
						photoPath,
						logoPath,
						address,
						mailAddress,
						phoneNumber,
						details,
						webSite
				);
			}
		}
	}

	//}}} ~ parseKuchiArray

	//{{{ readKuchis
	private KuchiGroup readKuchis(JSONArray t_array, final int t_action) throws JSONException
	{
		// Collects every object of the KUCHIS array into a fresh group.
		KuchiGroup kuchis = new KuchiGroup();

		for (int i = 0; i < t_array.length(); i++)
		{
			final JSONObject kuchi = t_array.getJSONObject(i);

			if(kuchi != null)
			{
				long    id    = 0;
				long    kuchiGroupId = 0;
				String  name         = "";
				String 	kuchiGroupName		 = "";
				String  logoPath     = "";
				String  details      = "";

				if (kuchi.has(kuchiIdKey)) {
					id = kuchi.getLong(kuchiIdKey);
				}

				if (kuchi.has(kuchiGroupNameKey)) {
					kuchiGroupName = kuchi.getString(kuchiGroupNameKey);
				}

				if (kuchi.has(nameKey)) {
					name = kuchi.getString(nameKey);
				}

				if (kuchi.has(kuchiGroupIdKey)) {
					kuchiGroupId = kuchi.getLong(kuchiGroupIdKey);
				}

				if (kuchi.has(logoKey)) {
					logoPath = kuchi.getString(logoKey);
				}

				if (kuchi.has(detailsKey)) {
					details = kuchi.getString(detailsKey);
				}

				// The logo arrives as Base64 encoded image data
				byte[] photoBytes = Base64.decode(logoPath, Base64.DEFAULT);

				// The remaining constructor arguments are fixed nulls, empty strings and false
				// rather than JSON values; the group name and the decoded logo are set afterwards.
				PhotoKuchi photoKuchi = new PhotoKuchi(
						context,
						id,
						kuchiGroupId,
						name,
						null,
						null,
						"",
						"",
						"",
						false,
						details,
						""
				);
				photoKuchi.setGroupName(kuchiGroupName);
				photoKuchi.setLogoBytes(photoBytes);
				kuchis.addKuchi(photoKuchi);
			}
		}

		return kuchis;
	}
	//}}}

	//{{{ parseKuchiGroupChanges

	private void parseKuchiGroupChanges()
	{
		// Uses the same per-array isolation as the kuchi section, but failures are also written to
		// the warning log.
		try
		{
			JSONArray addedKuchisGroup = json.getJSONArray(addedKuchisGroupKey);
			parseKuchiGroupArray(addedKuchisGroup, 1);
		}
		catch (JSONException e)
		{
			Log.w("ContentValues", "kuchiGroupParsing: " + e.getMessage());
			e.printStackTrace();
		}

		try
		{
			JSONArray updatedKuchisGroup = json.getJSONArray(updatedKuchisGroupKey);
			parseKuchiGroupArray(updatedKuchisGroup, 3);
		}
		catch (JSONException e)
		{
			Log.w("ContentValues", "kuchiGroupParsing: " + e.getMessage());
			e.printStackTrace();
		}

		try
		{
		JSONArray deletedKuchisGroup = json.getJSONArray(deletedKuchisGroupKey);
		parseKuchiGroupArray(deletedKuchisGroup, 2);
		}
		catch (JSONException e)
		{
			Log.w("ContentValues", "kuchiGroupParsing: " + e.getMessage());
			e.printStackTrace();
		}
	}

	//}}} ~ parseKuchiGroupChanges

	//{{{ parseKuchiGroupArray

	private void parseKuchiGroupArray(JSONArray t_array, final int t_action) throws JSONException
	{
		for (int i = 0; i < t_array.length(); i++)
		{
			final JSONObject kuchiGroup = t_array.getJSONObject(i);

			if(kuchiGroup != null)
			{
				// Missing keys fall back to id 0, an empty name, empty logos and not subscribed.
				long    id    = 0;
				String  name      = "";
				String  logos 	  = "";
				boolean isSubscribed = false;

				if (kuchiGroup.has(groupIdKey)) {
					id = kuchiGroup.getLong(groupIdKey);
				}

				if (kuchiGroup.has(groupNameKey)) {
					name = kuchiGroup.getString(groupNameKey);
				}

				if (kuchiGroup.has(logosKey)) {
					logos = kuchiGroup.getString(logosKey);
				}

				if (kuchiGroup.has(isSubscribedKey)) {
					// getBoolean throws if the value is neither a boolean nor a true/false string,
					// which ends the loop for this array.
					isSubscribed = kuchiGroup.getBoolean(isSubscribedKey);
				}

				listener.onKuchiGroup(
					t_action,
					id,
					name,
					logos,
					isSubscribed
				);
			}
		}
	}

	//}}} ~ parseKuchiGroupArray

	//{{{ parseKuchikomiChanges

	private void parseKuchikomiChanges()
	{
		// Kuchikomi arrays are handled like kuchi arrays, with one isolated try per section and
		// failures only printed.
		try
		{
			JSONArray addedKuchikomis = json.getJSONArray(addedKuchikomisKey);
			parseKuchikomiArray(addedKuchikomis, 1);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			JSONArray updatedKuchikomis = json.getJSONArray(updatedKuchikomisKey);
			parseKuchikomiArray(updatedKuchikomis, 3);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
		JSONArray deletedKuchikomis = json.getJSONArray(deletedKuchikomisKey);
			parseKuchikomiArray(deletedKuchikomis, 2);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	//}}} ~ parseKuchikomiChanges

	//{{{ parseKuchikomiArray

	private void parseKuchikomiArray(JSONArray t_array, final int t_action) throws JSONException
	{
		for (int i = 0; i < t_array.length(); i++)
		{
			final JSONObject kuchikomi = t_array.getJSONObject(i);

			if(kuchikomi != null)
			{
				// Defaults: 0 for ids, times and the thanks count, empty text, and not thanking.
				long    id    = 0;
			  long    kuchiId   = 0;
				String  title     = "";
				long 		timestampBegin = 0;
				long 		timestampEnd   = 0;
				long		timestampLastUpdated = 0;
				String  details   = "";
				String  photo   	= "";
				int 		nbThanks  = 0;
				boolean isThanking = false;

				if (kuchikomi.has(kuchikomiIdKey)) {
					id = kuchikomi.getLong(kuchikomiIdKey);
				}

				if (kuchikomi.has(kuchikomiKuchiIdKey)) {
					kuchiId = kuchikomi.getLong(kuchikomiKuchiIdKey);
				}

				if (kuchikomi.has(titleKey)) {
					title = kuchikomi.getString(titleKey);
				}

				if (kuchikomi.has(timestampBeginKey)) {
					timestampBegin = kuchikomi.getLong(timestampBeginKey);
				}

				if (kuchikomi.has(timestampEndKey)) {
					timestampEnd = kuchikomi.getLong(timestampEndKey);
				}

				if (kuchikomi.has(timestampLastUpdatedKey)) {
					timestampLastUpdated = kuchikomi.getLong(timestampLastUpdatedKey);
				}

				if (kuchikomi.has(kuchikomiDetailsKey)) {
					details = kuchikomi.getString(kuchikomiDetailsKey);
				}

				if (kuchikomi.has(kuchikomiPhotoKey)) {
					photo = kuchikomi.getString(kuchikomiPhotoKey);
				}

				if (kuchikomi.has(nbThanksKey)) {
					nbThanks = kuchikomi.getInt(nbThanksKey);
				}

				if (kuchikomi.has(isThanksKey)) {
					isThanking = kuchikomi.getBoolean(isThanksKey);
				}

				// The last-update time is read before details but passed as the final argument,
				// after the thanking flag.
				listener.onKuchikomi(
					t_action,
					id,
					kuchiId,
					title,
					timestampBegin,
					timestampEnd,
					details,
					photo,
					nbThanks,
					isThanking,
					timestampLastUpdated
				);
			}
		}
	}

	//}}} ~ parseKuchikomiArray
}
