/*
 * Owns the in-memory list of every KuchiGroup, loaded from the database once at construction, and
 * answers lookups across the group, kuchi and kuchikomi levels. Lookups walk the tree in list
 * order. getActiveKuchikomis flattens the visible messages of visible kuchis into a new,
 * date-sorted list. deleteAll deletes every object from the bottom up before clearing the list.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KuchiGroupManager {
	private Context context;
	private List<KuchiGroup> groups;
	private KuchiGroupDao groupDao;
	
	public KuchiGroupManager(Context context) {
		this.context = context;
		groupDao = (KuchiGroupDao)DaoFactory.createDao(this.context, DaoFactory.DaoType.KuchiGroup);
		
		groups = new ArrayList<KuchiGroup>();
		
		loadGroups();
	}

	/*
	 * Load groups from data source
	 */
	private void loadGroups() {
		// Reloads from scratch; each group's constructor also loads its kuchis inside this
		// transaction. On an exception, the groups read so far stay in the list.
		groups.clear();
		groupDao.getHelper().getDatabase().beginTransaction();		
		try {
			List<Long> groupsIds = groupDao.findIds();
			for(int i=0; i<groupsIds.size(); i++) {
				groups.add(new KuchiGroup(context, groupsIds.get(i)));
			}
			groupDao.getHelper().getDatabase().setTransactionSuccessful();
		} catch(Exception e) {
			e.printStackTrace();
		}
		groupDao.getHelper().getDatabase().endTransaction();
		
	}

	/*********************************************************************************
	 * Group related methods
	 *********************************************************************************/
	public void addGroup(KuchiGroup group) {
		groups.add(group);
	}
	
	public void removeGroup(KuchiGroup group) {
		groups.remove(group);
	}
	
	public void removeGroupById(final long groupId) {
		// A missing id passes null to remove, which leaves the list unchanged.
		groups.remove(findGroup(groupId));
	}
	
	public int groupCount() {
		return groups.size();
	}
	
	public void sortGroups() {
		// Sorts in place, so callers holding the list from getGroups see the new order.
		Collections.sort(groups, Utils.nameComparator);
	}
	
	public List<KuchiGroup> getGroups() {
		return groups;
	}
	
	/*********************************************************************************
	 * 										FIND METHODS
	 *********************************************************************************/
	
	public KuchiGroup findGroup(long id) {
		KuchiGroup mReturn = null;
		
		for(KuchiGroup g : groups) {
			if(g.getId() == id) {
				mReturn = g;
				break;
			}
		}
		
		return mReturn;
	}
	
	public Kuchi findKuchi(long id) {
		Kuchi mReturn = null;
		
		// The scan does not stop at a match, so if an id occurs in two groups, the last one in
		// list order is returned.
		for(KuchiGroup group : groups) {
			for(Kuchi kuchi : group.getKuchis()) {
				if (kuchi.getId() == id) {
					mReturn = kuchi;
				}
			}
		}
		
		return mReturn;
	}
	
	public Kuchikomi findKuchikomi(long id) {
		Kuchikomi mReturn = null;
		
		for(KuchiGroup group : groups) {
			for(Kuchi kuchi : group.getKuchis()) {
				for(Kuchikomi kuchikomi : kuchi.getKuchikomis()) {
					if(kuchikomi.getId() == id) {
						mReturn = kuchikomi;
					}
				}
			}
		}
		
		return mReturn;
	}
	
	/**
	 * Returns a new list on each call, so sorting or clearing it leaves the tree untouched. A
	 * hidden kuchi hides all of its messages, whatever their own flag.
	 */
	public List<Kuchikomi> getActiveKuchikomis(){
		List<Kuchikomi> results = new ArrayList<Kuchikomi>();
		
		for(KuchiGroup g : groups) {
			for(Kuchi k : g.getKuchis()) {
				if(k.isVisible()) {
					for(Kuchikomi kk : k.getKuchikomis() ) {
						if(kk.isVisible()) results.add(kk);
					}
				}
			}
		}
		
		Collections.sort(results, Utils.dateComparator);
		
		return results;
	}
	
	
	public void deleteAll() {
		// Deletes the messages first, then their kuchi, then the group, before the list itself is
		// cleared.
		for(KuchiGroup g : groups) {
			for (Kuchi k : g.getKuchis()) {
				for(Kuchikomi kk : k.getKuchikomis()) {
					kk.delete();
				}
				k.delete();
			}
			g.delete();
		}
		this.groups.clear();
		
	}

}
