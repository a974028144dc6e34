/*
 * Holds one group of kuchis in memory and persists its own row through KuchiGroupDao. A group is
 * built from explicit fields, loaded from the database by id together with each member kuchi, or
 * created empty to hold search results. save, update and delete each run inside a database
 * transaction and do nothing while id is still -1. delete also removes the logo file and every
 * member kuchi.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class KuchiGroup {
	private Context context;
	/**
	 * -1 marks a group without an id; save, update and delete skip such groups.
	 */
	private long id;
	private String name;
	private String logoPath;
	private boolean subscribed;
	private KuchiDao kuchiDao;
	private KuchiGroupDao groupDao;
	private List<Kuchi> kuchis;
	
	public KuchiGroup(Context context, long id, String name, String logoPath, boolean subscribed) {
		initialize(context);
		this.id = id;
		this.name = name;
		this.logoPath = logoPath;
		this.subscribed = subscribed;
	}
	
	/**
	 * If no row matches, the fields keep the defaults from initialize, but kuchis are still loaded
	 * for the given id.
	 */
	public KuchiGroup(Context context, final long id) {
		initialize(context);
		
		// load group data from data source
		KuchiGroup mTempKuchiGroup = groupDao.findById(id);
		if(mTempKuchiGroup != null) {
			this.id = mTempKuchiGroup.getId();
			this.name = mTempKuchiGroup.getName();
			this.logoPath = mTempKuchiGroup.getLogoPath();
			this.subscribed = mTempKuchiGroup.isSubscribed();
		}
		
		// get all kuchis with this group
		List<Long> idsList = kuchiDao.findIdsByGroup(id);
		
		for(int i=0; i<idsList.size(); i++) {
			kuchis.add(new Kuchi(context, idsList.get(i)));
		}
	}
	
	/**
	 * Constructor use as "wrap all results" for searches
	 */
	public KuchiGroup() {
		name = "Résultats de la recherche";
		kuchis = new ArrayList<Kuchi>();
	}

	public void addKuchi(Kuchi kuchi) {
		kuchis.add(kuchi);
	}
	
	/**
	 * Sets the defaults that the constructors then overwrite; the kuchi list must exist before the
	 * loading constructor fills it.
	 */
	private void initialize(Context context) {
		this.context = context;
		groupDao = (KuchiGroupDao)DaoFactory.createDao(this.context, DaoFactory.DaoType.KuchiGroup);
		kuchiDao = (KuchiDao)DaoFactory.createDao(this.context, DaoFactory.DaoType.Kuchi);
		
		id = -1L;
		name = "default_name";
		logoPath = "default_logo_path";
		kuchis = new ArrayList<Kuchi>();
	}
	
	/**
	 * 
	 * Save KuchiGroup method
	 * Insert in db, only when the group has an id
	 * 
	 * @return the group id
	 * 
	 */
	public long save() {
		if (id != -1L) {
			groupDao.getHelper().getDatabase().beginTransaction();		
			try {
				id = groupDao.insert(this);
				groupDao.getHelper().getDatabase().setTransactionSuccessful();
			} catch(Exception e) {
				e.printStackTrace();
			}
			// Runs after a failure too; without setTransactionSuccessful the insert is rolled
			// back, and the id keeps its previous value.
			groupDao.getHelper().getDatabase().endTransaction();
		}
		
		return id;
	}
	
	/**
	 * 
	 * Update KuchiGroup method
	 * Update in db
	 * 
	 * @return the group id
	 * 
	 */
	public long update() {
		if(id != -1L) {
			groupDao.getHelper().getDatabase().beginTransaction();		
			try {
				id = groupDao.update(this);
				groupDao.getHelper().getDatabase().setTransactionSuccessful();
			} catch(Exception e) {
				e.printStackTrace();
			}
			groupDao.getHelper().getDatabase().endTransaction();
		}
		
		return id;
	}
	
	/**
	 * 
	 * Delete KuchiGroup method
	 * Delete from db
	 * 
	 * @return result of the deletion, -1 on failure or nothing to do
	 * 
	 */
	public long delete() {
		long response = -1L;
		
		if(id != -1L) {
			groupDao.getHelper().getDatabase().beginTransaction();		
			try {
				response = groupDao.delete(id);
				ImageUtils.deleteFileQuietly(context, logoPath);
				
				// recursively delete all transmitters and kuchikomis
				for(Kuchi kuchi : kuchis) kuchi.delete();

				groupDao.getHelper().getDatabase().setTransactionSuccessful();
			} catch(Exception e) {
				// The deletion is rolled back.
				response = -1L;
				e.printStackTrace();
			}
			groupDao.getHelper().getDatabase().endTransaction();
		}
		
		return response;
	}
	
	
	
	/***************************************************************************************************
	 * 									UTILITY		METHODS
	 ***************************************************************************************************/
	

	public Kuchi findKuchi(long id) {
		Kuchi mReturn = null;
		
		boolean found = false;
		int index = 0;
		int size = kuchis.size();
		
		// Linear scan that stops at the first kuchi with the id; returns null if there is none.
		while(found == false && index<size) {
			Kuchi mCurrentK = kuchis.get(index);
			if(mCurrentK.getId() == id) {
				found = true;
				mReturn = mCurrentK;
			}
			++index;
		}
		
		return mReturn;
	}
	
	public List<Kuchi> getKuchis() {
		return kuchis;
	}
	
	public void removeKuchi(final long id) {
		// A missing id passes null to remove, which leaves the list unchanged.
		kuchis.remove(findKuchi(id));
	}
	
	/*
	 *  Kuchi count method
	 */
	public int getKuchiCount() {
		return kuchis.size();
	}
	
	
	/***************************************************************************************************
	 * 										GETTERS AND SETTERS
	 ***************************************************************************************************/
	
	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	public String getLogoPath() {
		return logoPath;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed=subscribed;
	}

	public void setLogoPath(String path) {
		logoPath = path;		
	}
	
}
