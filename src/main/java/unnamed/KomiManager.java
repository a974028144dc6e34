/*
 * Coordinates a device's komi state: it forwards subscription, search, thanks and registration
 * requests to a RequestApi, and keeps an in-memory tree of groups, kuchis and kuchikomis, held by
 * a KuchiGroupManager, in step with the local DAOs. A server sync runs in SyncTask, which hands
 * the token and syncListener to JsonParser in the background. syncListener turns each created,
 * deleted or updated record into changes to both the database and the tree. kuchikomis is a flat,
 * date-sorted view of visible messages that refreshLists rebuilds after changes. pendingKuchis
 * collects kuchis whose message lists grew, so that refreshLists can re-sort them.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.pelrenia.citykomi.module.komi.controller.KomiBaseActivityBR;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class KomiManager {
	
	/**
	 * Called first in reset, before the device is unregistered and the stored preferences are
	 * replaced.
	 */
	public static interface LogoutListener {
		public void onLogout();
	}

	/**
	 * Remote endpoint for every server request; set once by the constructor.
	 */
	private final RequestApi komiApi;
	private KuchiGroupManager groups;
	/**
	 * Visible kuchikomis of visible kuchis across all groups, sorted by date. refreshLists
	 * rebuilds it in place and dismissKuchikomi trims it, so callers holding the reference from
	 * getKuchikomis see both changes.
	 */
	private List<Kuchikomi> kuchikomis;
	/**
	 * Kuchis that received new kuchikomis during a sync. Each is listed at most once, and
	 * refreshLists sorts their message lists and then empties this list.
	 */
	private List<Kuchi> pendingKuchis;
	private Context context;
	private KuchikomiDao kuchikomiDao;
	private KuchiDao kuchiDao;
	private LogoutListener logoutListener;
	
	/**
	 * Becomes true only when a SyncTask finishes with a true result, or through setSynced.
	 */
	private boolean synced = false;

	
	/**
	 * Builds the group tree from the database through KuchiGroupManager, then fills kuchikomis
	 * from it. refreshLists must run after pendingKuchis is created, because it reads that list's
	 * size.
	 */
	public KomiManager(Context context, LogoutListener listener, RequestApi api ) {
		this.context = context;
		this.logoutListener = listener;
		this.komiApi = api;
		
		groups = new KuchiGroupManager(this.context);
		kuchikomis = new ArrayList<Kuchikomi>();
		pendingKuchis = new ArrayList<Kuchi>();
		
		// syncListener uses these DAOs to check for existing records before it creates or deletes
		// them.
		this.kuchikomiDao = (KuchikomiDao)DaoFactory.createDao(context, DaoFactory.DaoType.Kuchikomi);
		this.kuchiDao = (KuchiDao)DaoFactory.createDao(context, DaoFactory.DaoType.Kuchi);
		
		refreshLists();
	}
	
	/***************************************************************************************
	 * 							SOCKET methods
	 ***************************************************************************************/
	
	public void registerKomi(String komiId, String regId) {
		komiApi.registerKomi(komiId, regId);
	}
	
	public void unregisterDevice(String komiId) {
		komiApi.unregisterKomi(komiId);
	}
	
	
	public void updateRegistrationId() {
		// Sends the komi id stored in preferences, not one supplied by the caller.
		komiApi.updateKomiRegId(PrefsHelper.getKomiId(context));
	}
	
	public void sync() {
		komiApi.syncKomiData();
	}
	
	public void subscribeKuchiFromNfc(String komiId, String transmitterId) {
		komiApi.subscribeKuchi(komiId, transmitterId);
	}
	
	public void subscribeKuchiFromQr(String komiId, String transmitterId) {
		komiApi.subscribeKuchiFromQr(komiId, transmitterId);
	}
	
	
	public void subscribeToKuchi(String komiId, String transmitterId) {
		komiApi.subscribeKuchiSearch(komiId, transmitterId);
	}
	
	
	/**
	 * Sends the unsubscribe request, then removes the kuchi locally without waiting for the
	 * server: its record is deleted, its messages cleared and it is dropped from its group. A
	 * group left empty is removed and deleted as well. Views are asked to refresh even when the
	 * kuchi is not found.
	 */
	public void unsubscribeKuchi(String komiId, String transmitterId) {
		
		
		komiApi.unsubscribeKuchi(komiId, transmitterId);
		
		// transmitterId must parse as a long; a non-numeric string makes Long.valueOf throw
		// NumberFormatException.
		Kuchi mKuchiToRemove = groups.findKuchi(Long.valueOf(transmitterId));
		if(mKuchiToRemove != null) {
			mKuchiToRemove.delete();
			// Clearing the in-memory messages keeps them out of the flat list that refreshLists
			// rebuilds below.
			mKuchiToRemove.getKuchikomis().clear();
			KuchiGroup mKGroup = groups.findGroup(mKuchiToRemove.getKuchiGroupId());
			if(mKGroup != null) {
				mKGroup.removeKuchi(mKuchiToRemove.getId());
				// Example: a group holding one kuchi drops to zero here. If it is unsubscribed, it
				// is only removed and deleted. If it is subscribed, the server is first told to
				// unsubscribe the group, with a final argument of 0.
				if (mKGroup.getKuchiCount() == 0 && mKGroup.isSubscribed() == false) {
					groups.removeGroup(mKGroup);
					mKGroup.delete();
				} else if(mKGroup.getKuchiCount() == 0 && mKGroup.isSubscribed() == true) {
					
					komiApi.unsubscribeKuchiGroup(komiId, String.valueOf(mKuchiToRemove.getKuchiGroupId()), 0);
					groups.removeGroup(mKGroup);
					mKGroup.delete();
				} else {
					KuchiGroup mTempGroup = groups.findGroup(mKGroup.getId());
					mTempGroup.removeKuchi(Long.valueOf(transmitterId));
				}
			}
			// Rebuilds the flat list so that the removed kuchi's messages disappear from it.
			refreshLists();
		}
		KomiBaseActivityBR.sendAction(this.context, KomiBaseActivityBR.Action.ACTION_REFRESH_VIEWS, "");
	}
	
	
	public void subscribeKuchiGroupFromNfc(String komiId, String groupId) {
		komiApi.subscribeKuchiGroup(komiId, groupId);
		
	}
	public void subscribeKuchiGroupFromQr(String komiId, String kuchiGroupId) {
		komiApi.subscribeKuchiGroupFromQr(komiId, kuchiGroupId);
	}
	
	public void searchKuchis(String komiId, String searchKey) {
		komiApi.searchKomi(komiId, searchKey);
	}
	
	
	/**
	 * Sends the thanks, then records it locally without waiting for a reply, and asks the views to
	 * refresh.
	 */
	public void sendThanks(Kuchikomi kuchikomi) {
		komiApi.sendThanks(kuchikomi.getId());
		
		// update all
		if(kuchikomi != null) {
			// Each thanks adds one to the count. The thanked flag and the count are stored through
			// update.
			kuchikomi.setThanked(true);
			kuchikomi.setThanksCount(kuchikomi.getThanksCount() + 1);
			kuchikomi.update();
			
			KomiBaseActivityBR.sendAction(context, KomiBaseActivityBR.Action.ACTION_REFRESH_VIEWS, "ACTION_REFRESH_VIEWS");
		}
	}
	
	
	
	/***************************************************************************************
	 * 							UTIL methods
	 ***************************************************************************************/
	
	public void saveSyncData(String token) {
		// Parsing and record changes happen in SyncTask; results arrive through syncListener and
		// onPostExecute.
		new SyncTask(token).execute();
	}
	
	public List<Kuchikomi> getKuchikomis() {
		return kuchikomis;
	}
	
	public KuchiGroupManager getGroups() {
		return groups;
	}
	
	/**
	 * Stores the new visibility, then drops the message from the flat list whatever the flag is.
	 * With isVisible false, later refreshLists calls also leave it out, because
	 * getActiveKuchikomis skips hidden messages.
	 */
	public void dismissKuchikomi(Kuchikomi kuchikomi, boolean isVisible) {
		kuchikomi.setVisible(isVisible);
		kuchikomi.update();
		kuchikomis.remove(kuchikomi);
	}
	
	public boolean isSynced() {
		return synced;
	}
	
	public void setSynced(boolean synced) {
		this.synced = synced;
	}
	
	
	
	
	/**
	 * One-shot task that carries the sync token. Arguments passed to execute are ignored;
	 * doInBackground uses the token from the constructor.
	 */
	public final class SyncTask extends AsyncTask<String, Integer, Boolean> {
		
		
		private String token = null;
		public SyncTask(String token) {
			this.token = token;
		}
		

		@Override
		protected Boolean doInBackground(String... params) {
			// Hands the token and syncListener to JsonParser; the Boolean it returns decides
			// whether onPostExecute marks the sync as done.
			return new JsonParser(token, context, syncListener).parse();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A false result leaves synced unchanged, sends no acknowledgement and triggers no
			// refresh.
			if(result == true) {
				// manage response here
				synced = true;
				// sync message local state
				syncPending();
				KomiBaseActivityBR.sendAction(context, KomiBaseActivityBR.Action.ACTION_REFRESH_VIEWS, "ACTION_REFRESH_VIEWS");
			}
		}
		
	}
	
	/**
	 * Acknowledges the completed sync to the server.
	 */
	private void syncPending() {
		komiApi.syncKomiAck();
	}



	/**
	 * Notifies the listener, unregisters the device, replaces the stored ids with marker strings
	 * and marks the app inactive. Records are then removed table by table through the DAOs, and
	 * again object by object through getGroups().deleteAll(). That second pass also deletes
	 * kuchikomi photos and group logos through their delete methods. The in-memory groups and the
	 * flat list end up empty.
	 */
	public void reset() {
		logoutListener.onLogout();
		// Must run before the komi id is overwritten below, because it reads the stored id.
		unregisterDevice(PrefsHelper.getKomiId(context));
		PrefsHelper.setKomiId(context, "komi_id_none");
		PrefsHelper.setRegId(context, "reg_id_none");
		PrefsHelper.setAppActivated(context, false);
		
		
		KuchiGroupDao groupDao = (KuchiGroupDao) DaoFactory.createDao(context, DaoFactory.DaoType.KuchiGroup);
		KuchiDao kuchiDao = (KuchiDao) DaoFactory.createDao(context, DaoFactory.DaoType.Kuchi);
		KuchikomiDao kuchikomiDao = (KuchikomiDao) DaoFactory.createDao(context, DaoFactory.DaoType.Kuchikomi);
		
		// clean groups
		groupDao.deleteAll("KUCHI_GROUP");
		kuchiDao.deleteAll("KUCHI");
		kuchikomiDao.deleteAll("KUCHIKOMI");
		getGroups().deleteAll();
		this.groups.getGroups().clear();
		this.kuchikomis.clear();
	}



	/**
	 * Rebuilds kuchikomis from the group tree, then sorts the message list of each pending kuchi
	 * by date and empties pendingKuchis.
	 */
	public void refreshLists() {
		// update related komis list
		if(kuchikomis != null) {
			kuchikomis.clear();
			kuchikomis.addAll(groups.getActiveKuchikomis());
		}
		
		// update pending kuchiskomis positions
		if(pendingKuchis.size() > 0) {
			for(int i=0; i<pendingKuchis.size(); i++) {
				Kuchi k = pendingKuchis.get(i);
				// Precondition: each pending kuchi's group, and the kuchi inside it, must still be
				// in the tree, or this lookup chain throws NullPointerException.
				Collections.sort(groups.findGroup(k.getKuchiGroupId()).findKuchi(k.getId()).getKuchikomis(), Utils.dateComparator);
			}
			pendingKuchis.clear();
		}
	}
	
	
	/**
	 * Applies each parsed record to the database and the tree. For every record type,
	 * operationHint 1 creates, 2 deletes and 3 updates; any other value changes nothing.
	 */
	private final JsonParser.Listener syncListener = new JsonParser.Listener() {
		
		@Override
		public void onKuchi(int operationHint, final long kuchiId,
				final long groupId, final String name, final String photo,
				final String logo, final String address,
				final String mailAddress, final String phone, final String details, final String website) {
			
			// Image file names come from the kind and the kuchi id, so a given kuchi's logo and
			// photo always map to the same names.
			String mGenLogo = ImageUtils.buildImageFileName(ImageUtils.ImageKind.TRANSMITTER_LOGO, kuchiId);
			String mGenPhoto = ImageUtils.buildImageFileName(ImageUtils.ImageKind.TRANSMITTER_PHOTO, kuchiId);
			
			switch(operationHint) {
			case 1:// create
				Kuchi mKuchi = new Kuchi(context, kuchiId, groupId, name, ImageUtils.saveBase64Image(context, logo, mGenLogo), ImageUtils.saveBase64Image(context, photo, mGenPhoto), address, mailAddress, phone, true, details, website);
				
				Kuchi mKuchiDbTest = kuchiDao.findById(kuchiId);
				// Only unknown ids are saved and added; a duplicate create is ignored, although
				// its images were already written while the arguments above were built. The target
				// group must already be in the tree.
				if(mKuchiDbTest == null) {
					mKuchi.save();
					groups.findGroup(groupId).getKuchis().add(mKuchi);
				}
				break;
				
			case 2:// delete
				// Deletion requires the kuchi to be in the database; it is then removed from the
				// group named in the record and its record is deleted.
				Kuchi storedKuchi = kuchiDao.findById(kuchiId);
				if(storedKuchi != null) {
					Kuchi deletedKuchi = groups.findKuchi(kuchiId);
					groups.findGroup(groupId).removeKuchi(kuchiId);
					deletedKuchi.delete();
				}
			
				break;
				
			case 3:// update
				// Only a kuchi already in the tree is updated. groupId is not read here, so an
				// update never moves a kuchi to another group.
				Kuchi kuchi = groups.findKuchi(kuchiId);
				if(kuchi != null) {
					kuchi.setName(name);
					kuchi.setLogoPath(ImageUtils.saveBase64Image(context, photo, mGenPhoto));
					kuchi.setPhotoPath(ImageUtils.saveBase64Image(context, logo, mGenLogo));
					kuchi.setAddress(address);
					kuchi.setMailAddress(mailAddress);
					kuchi.setPhoneNumber(phone);
					kuchi.setWebSite(website);
					kuchi.setDetails(details);
					kuchi.update();
				}
				break;
			}
		}
		
		@Override
		public void onKuchikomi(int operationHint,
				final long kuchikomiId, final long transmitterId,
				final String title, final long beginTime, final long endTime,
				final String details, final String photo, final int thanksCount,
				final boolean thanked, final long creationDate) {

			String mGeneratedPhotoName = ImageUtils.buildImageFileName(ImageUtils.ImageKind.MESSAGE_PHOTO, kuchikomiId);

			switch (operationHint) {
			case 1:// create
				// Times arrive in seconds and are scaled to milliseconds; for example, a beginTime
				// of 120 becomes new Date(120000).
				Kuchikomi newKuchikomi = new Kuchikomi(context, kuchikomiId,
						transmitterId, title, new Date(1000 * beginTime), new Date(1000 * endTime), details, ImageUtils.saveBase64Image(context, photo, mGeneratedPhotoName), thanksCount, thanked, new Date(1000 * creationDate), true);

				// The message is saved only if it is not stored yet and its parent kuchi is in the
				// tree; otherwise the record is dropped. The parent is queued once in
				// pendingKuchis so that refreshLists re-sorts its messages.
				if (kuchikomiDao.exists(newKuchikomi) == false) {
					Kuchi mParentKuchi = groups.findKuchi(transmitterId);
					if (mParentKuchi != null) {
						newKuchikomi.save();
						mParentKuchi.getKuchikomis().add(newKuchikomi);

						if (pendingKuchis.contains(mParentKuchi) == false) {
							pendingKuchis.add(mParentKuchi);
						}
					}
				}
				break;
			case 2:// delete
				Kuchikomi foundKuchikomi = kuchikomiDao.findById(kuchikomiId);
				if(foundKuchikomi != null) {
					// Removal requires the message to be in both the database and the tree; it is
					// then deleted and taken out of the kuchi named by transmitterId.
					Kuchikomi currentKuchiKoWithTransmitterId = groups.findKuchikomi(kuchikomiId);
					if(currentKuchiKoWithTransmitterId != null) {
						foundKuchikomi.delete();
						groups.findKuchi(transmitterId).removeKuchikomi(kuchikomiId);
					}
				}
				
				break;
			case 3:// update
				// find kuchikomi
				Kuchikomi mFoundKuchikomi = groups.findKuchikomi(kuchikomiId);
				// The photo is written before any match is checked, so it is saved even when no
				// message is found.
				String filename = ImageUtils.saveBase64Image(context, photo, mGeneratedPhotoName);
				
				if(mFoundKuchikomi != null) {
					mFoundKuchikomi.setTitle(title);
					mFoundKuchikomi.setBeginTime(new Date(1000 * beginTime));
					mFoundKuchikomi.setEndTime(new Date(1000 * endTime));
					mFoundKuchikomi.setDetails(details);
					mFoundKuchikomi.setPhotoPath(filename);
					mFoundKuchikomi.setThanksCount(thanksCount);
					mFoundKuchikomi.setThanked(thanked);
					mFoundKuchikomi.setCreationDate(new Date(1000 * creationDate));
					mFoundKuchikomi.update();
				}
				
				// When the parent kuchi holds the message, that object receives the same values;
				// no update call is made for it here.
				Kuchi mFoundKuchi = groups.findKuchi(transmitterId);
				if(mFoundKuchi != null) {
					Kuchikomi kk = mFoundKuchi.findKuchikomi(kuchikomiId);
					if(kk != null) {
						kk.setTitle(title);
						kk.setBeginTime(new Date(1000 * beginTime));
						kk.setEndTime(new Date(1000 * endTime));
						kk.setDetails(details);
						kk.setPhotoPath(filename);
						kk.setThanksCount(thanksCount);
						kk.setThanked(thanked);
						kk.setCreationDate(new Date(1000 * creationDate));
					}
				}
				
				
				break;
			}
			
			// Runs after every kuchikomi record, whatever the hint, to rebuild the flat list and
			// re-sort queued kuchis.
			refreshLists();
		}
		
		@Override
		public void onKuchiGroup(int operationHint, final long groupId, final String name, final String logo,
				final boolean subscribed) {
			String groupLogoName = ImageUtils.buildImageFileName(ImageUtils.ImageKind.TRANSMITTER_GROUP_LOGO, groupId);
			switch (operationHint) {

			// Create works as an upsert: for a group id that is already known, the subscription,
			// name and logo are replaced and stored instead.
			case 1:
				KuchiGroup mNewGroup = new KuchiGroup(context, groupId, name, ImageUtils.saveBase64Image(context, logo, groupLogoName),
						subscribed);
				if (groups.findGroup(groupId) == null) {
					mNewGroup.save();
					groups.addGroup(mNewGroup);
				} else {
					KuchiGroup mGroup = groups.findGroup(groupId);
					if (mNewGroup != null) {
						mGroup.setSubscribed(subscribed);
						mGroup.setName(name);
						mGroup.setLogoPath(ImageUtils.saveBase64Image(context, logo, groupLogoName));
						mGroup.update();
					}
				}
				
				break;
			case 2:
				// only do if group exists yet
				KuchiGroup mToDeleteGroup = groups.findGroup(groupId);
				if(mToDeleteGroup != null) {
					// Deletes the group record, its logo and, through KuchiGroup.delete, its
					// kuchis, then drops the group from the tree.
					mToDeleteGroup.delete();
					groups.removeGroupById(groupId);
				}
				break;
			case 3:
				KuchiGroup mGroup = groups.findGroup(groupId);
				if (mGroup != null) {
					mGroup.setSubscribed(subscribed);
					mGroup.setName(name);
					mGroup.setLogoPath(ImageUtils.saveBase64Image(context, logo, groupLogoName));
					mGroup.update();
				}
				break;
			}
			
			// Groups are re-sorted by name after every group record.
			groups.sortGroups();
		}
	};

	
}
