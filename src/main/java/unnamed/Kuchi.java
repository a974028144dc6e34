/*
 * Holds one kuchi's contact and display fields together with its list of Kuchikomi objects, and
 * persists itself through a KuchiDao. Every constructor calls initialize first, which sets
 * placeholder texts, id -1, the two DAOs and an empty list. The value constructor then loads
 * kuchikomis for the given id, while the id constructor copies all fields and the list from the
 * row the DAO returns. save, update and delete each run their DAO call inside a transaction and do
 * nothing while id is -1.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Kuchi entity with its kuchikomis, backed by the database.
 */
public class Kuchi
{
	private Context   		context;

	private KuchiDao  		kuchiDao;
	private KuchikomiDao 	kuchikomiDao;

	private long  		id;
	private long 		kuchiGroupId;
	private String    	name;
	private String    	photoPath;
	private String    	logoPath;
	private String    	address;
	private String		mailAddress;
	private String		phoneNumber;
	private boolean   	visible;
	private String 		details;
	private String 		webSite;

	private List<Kuchikomi> kuchikomis;

	public Kuchi(Context t_context, long t_id, long t_kuchiGroupId, String t_name, String t_photoPath, String t_logoPath, String t_address, String t_mailAddress, String t_phoneNumber, boolean t_visible, String t_details, String t_webSite)
	{
		initialize(t_context);

		id       	 = t_id;
		kuchiGroupId = t_kuchiGroupId;
		name     	 = t_name;
		photoPath 	 = t_photoPath;
		logoPath	 = t_logoPath;
		address  	 = t_address;
		mailAddress  = t_mailAddress;
		phoneNumber  = t_phoneNumber;
		visible  	 = t_visible;
		details		 = t_details;
		webSite		 = t_webSite;

		// Runs after the id is assigned, because loading is keyed on it; an id of -1 leaves the
		// list empty.
		loadKuchikomis();
	}

	/**
	 * When no row matches t_id, the object keeps the initialize defaults, including id -1, so the
	 * persistence methods return without touching the database.
	 */
	public Kuchi(Context t_context, long t_id)
	{
		initialize(t_context);

		Kuchi dbKuchi = kuchiDao.findById(t_id);

		if(dbKuchi != null)
		{
			id       	 = dbKuchi.getId();
			kuchiGroupId = dbKuchi.getKuchiGroupId();
			name     	 = dbKuchi.getName();
			photoPath 	 = dbKuchi.getPhotoPath();
			logoPath	 = dbKuchi.getLogoPath();
			address  	 = dbKuchi.getAddress();
			mailAddress  = dbKuchi.getMailAddress();
			phoneNumber  = dbKuchi.getPhoneNumber();
			visible  	 = dbKuchi.isVisible();
			details		 = dbKuchi.getDetails();
			webSite		 = dbKuchi.getWebSite();

			// Takes the loaded object's list itself rather than a copy.
			kuchikomis   = dbKuchi.getKuchikomis();
		}
	}

	/**
	 * Must run before anything else, because every other method uses the DAOs and the list it
	 * creates.
	 */
	private void initialize(Context t_context)
	{
		context  = t_context;

		id       = -1;
		kuchiGroupId = -1;
		name     = "";
		photoPath = "";
		logoPath = "";
		address  = "";
		// Placeholder texts mark contact fields and details that were never supplied.
		mailAddress = "MAIL_UNKNOWN";
		phoneNumber = "PHONE_NUMBER_UNKNOWN";
		details	 = "TEXT_DETAILS_UNKNOWN";
		webSite = "WEB_SITE_UNKNOWN";

		visible  = true;

		kuchiDao    = (KuchiDao)      DaoFactory.createDao(context, DaoFactory.DaoType.Kuchi);
		kuchikomiDao = (KuchikomiDao) DaoFactory.createDao(context, DaoFactory.DaoType.Kuchikomi);

		kuchikomis = new ArrayList<>();
	}

	private void loadKuchikomis()
	{
		kuchikomis.clear();

		kuchikomiDao.getHelper().getDatabase().beginTransaction();
		{
			if(id != -1)
			{
				List<Long> kuchikomiIds = kuchikomiDao.findIdsByKuchiId(id);

				for(int i = 0; i < kuchikomiIds.size(); i++)
				{
					// Each kuchikomi is built from its id alone.
					kuchikomis.add(new Kuchikomi(context, kuchikomiIds.get(i)));
				}
				// Reorders the kuchikomis with Utils.dateComparator, replacing the descending-id
				// order the DAO returned.
				Collections.sort(kuchikomis, Utils.dateComparator);
			}
		}
		kuchikomiDao.getHelper().getDatabase().setTransactionSuccessful();
		kuchikomiDao.getHelper().getDatabase().endTransaction();
	}




	public long save()
	{
		if(id != -1)
		{
			kuchiDao.getHelper().getDatabase().beginTransaction();
			{
				try
				{
					id = kuchiDao.insert(this);
					kuchiDao.getHelper().getDatabase().setTransactionSuccessful();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			kuchiDao.getHelper().getDatabase().endTransaction();
		}

		return id;
	}

	public long update()
	{
		if(id != -1)
		{
			kuchiDao.getHelper().getDatabase().beginTransaction();
			{
				try
				{
					id = kuchiDao.update(this);
					kuchiDao.getHelper().getDatabase().setTransactionSuccessful();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			kuchiDao.getHelper().getDatabase().endTransaction();
		}

		return id;
	}

	/**
	 * Deletes the row, its photo and logo files and every loaded kuchikomi within one transaction
	 * on the kuchi database; returns 0 if id is -1 or if any step throws.
	 */
	public long delete()
	{
		long result = 0;

		if(id != -1)
		{
			kuchiDao.getHelper().getDatabase().beginTransaction();
			{
				try
				{
					result = kuchiDao.delete(id);

					ImageUtils.deleteFileQuietly(context, photoPath);
					ImageUtils.deleteFileQuietly(context, logoPath);

					for(Kuchikomi kuchikomi : kuchikomis)
					{
						kuchikomi.delete();
					}

					kuchiDao.getHelper().getDatabase().setTransactionSuccessful();
					result = -1;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			kuchiDao.getHelper().getDatabase().endTransaction();
		}

		return result;
	}

	/**
	 * Linear search of the loaded list; returns the first kuchikomi with that id, or null when
	 * none matches.
	 */
	public Kuchikomi findKuchikomi(long t_id)
	{
		Kuchikomi kuchikomi = null;

		int  size  = kuchikomis.size();
		int  i 	  = 0;
		boolean found = false;

		while(found == false && i < size)
		{
			Kuchikomi newKuchikomi = kuchikomis.get(i);

			if(newKuchikomi.getId() == t_id)
			{
				kuchikomi = newKuchikomi;
				found 	  = true;
			}

			i++;
		}

		return kuchikomi;
	}


	/**
	 * Returns the live list, so changes made by the caller affect this kuchi.
	 */
	public List<Kuchikomi> getKuchikomis()
	{
		return kuchikomis;
	}

	/**
	 * Changes only the in-memory list. An unknown id yields remove(null), which removes nothing
	 * unless the list holds a null.
	 */
	public void removeKuchikomi(long t_id)
	{
		kuchikomis.remove(findKuchikomi(t_id));
	}

	public long getId()
	{
		return id;
	}
	public long getKuchiGroupId()
	{
		return kuchiGroupId;
	}
	public String getName()
	{
		return name;
	}
	public String getPhotoPath()
	{
		return photoPath;
	}
	public String getLogoPath()
	{
		return logoPath;
	}
	public String getAddress()
	{
		return address;
	}
	public String getMailAddress()
	{
		return mailAddress;
	}
	public String getPhoneNumber()
	{
		return phoneNumber;
	}
	public boolean isVisible()
	{
		return visible;
	}
	public void setName(String t_name)
	{
		name = t_name;
	}
	public void setPhotoPath(String t_photoPath)
	{
		photoPath = t_photoPath;
	}
	public void setLogoPath(String t_logoPath)
	{
		logoPath = t_logoPath;
	}
	public void setAddress(String t_address)
	{
		address = t_address;
	}
	public void setMailAddress(String t_mailAddress)
	{
		mailAddress = t_mailAddress;
	}
	public void setPhoneNumber(String t_phoneNumber)
	{
		phoneNumber = t_phoneNumber;
	}
	public void setVisible(boolean t_visible)
	{
		visible = t_visible;
	}
	public String getDetails()
	{
		return details;
	}
	public void setDetails(String t_details)
	{
		details = t_details;
	}
	public String getWebSite()
	{
		return webSite;
	}
	public void setWebSite(String t_webSite)
	{
		webSite = t_webSite;
	}
}
