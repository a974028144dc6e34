package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.pelrenia.citykomi.module.kuchi.controller.KuchiActivityBR;

import java.util.Date;

/**
 * Manager for the admin kuchikomi: server requests, the Kuchi List and its stats
 */
public class KuchikomiController {

    private final Context context;
    private final KuchikomiAdminDao dao;  // DAO for kuchikomi entries in db
    private final RequestApi api;
    private final KuchiStats store;
    private final KuchikomiList list;

    public KuchikomiController(Context context, RequestApi api){
        this.context     = context;
        this.dao = (KuchikomiAdminDao) DaoFactory.createDao(this.context, DaoFactory.DaoType.KuchikomiAdmin);
        this.api = api;
        this.store        = new KuchiStats(this.context);
        // Built in row id order (false). onParsed reloads it with the same order.
        this.list = new KuchikomiList(this.context, false);
    }

    /**
     * Sends the kuchi registration request to the Server Api
     */
    public void registerKuchi(String kuchiId, String password) {
        api.registerKuchi(kuchiId, password);
    }

    /**
     * Sends the kuchikomi to the API.
     * @param kuchikomi the kuchikomi to send
     */
    public void sendKuchikomi(Kuchikomi kuchikomi) {
        api.sendKuchikomi(kuchikomi);
    }

    public void updateKuchikomi(Kuchikomi kuchikomi) {
        api.updateKuchikomi(kuchikomi);
    }

    public void deleteKuchikomi(AdminKuchikomi pressedKuchikomi) {
        // The server request is sent first. Local removal follows whether or not the request
        // succeeds.
        api.deleteKuchikomi(pressedKuchikomi.getRowId());

        //delete the kuchikomi in memory if it exists
        AdminKuchikomi kuchikomi = list.findByRowId(pressedKuchikomi.getRowId());

        // Only a kuchikomi present in the in-memory list is deleted from the database here.
        if (kuchikomi != null) {
            kuchikomi.delete(); // delete kuchi in db
            list.remove(kuchikomi); //delete kuchi in list
        }

        // The sync manager is refreshed only when it holds this row.
        if (store.getBestKuchikomis().findByRowId(pressedKuchikomi.getRowId()) != null) {
            store.getBestKuchikomis().refresh();
        }

        // The screen is told to refresh in every case, even when nothing was found locally.
        KuchiActivityBR.sendAction(context, KuchiActivityBR.Action.ACTION_REFRESH, "");
    }

    /**
     * Requests the data of a kuchi from the server.
     * @param kuchi_id id of the kuchi
     */
    public void fetchItem(String kuchi_id) {
        api.syncKuchiData(kuchi_id);
    }

    private void fetchAll() {
        api.syncKuchiAck();
    }

    public void markRead(String kuchi_id) {
        api.syncKuchiRaz(kuchi_id);
    }

    /**
     * Runs the sync parser in the background and refreshes the screen when something changed
     * @param type the key given to the sync parser
     */
    public void syncWithServer(String type) {
        new RemoteSyncTask(type).execute();
    }

    /**
     * Resets the stored kuchi card and deletes its local data
     */
    public void reset() {
        String type = PrefsHelper.getKuchiId(context);

        // "-1" marks "no kuchi registered", and then reset does nothing. The read mark goes out
        // with the old id before the preferences are cleared.
        if (!type.equals("-1")) {
            markRead(type);
            PrefsHelper.setKuchiId(context, "-1");
            PrefsHelper.setKuchiPassword(context, "NONE");
            PrefsHelper.setKuchiPasswordRetains(context, false);
            KuchikomiAdminDao kuchikomiDao = (KuchikomiAdminDao) DaoFactory.createDao(context, DaoFactory.DaoType.KuchikomiAdmin);
            KuchiStatsDao kuchiStatsDao = (KuchiStatsDao) DaoFactory.createDao(context, DaoFactory.DaoType.KuchiStats);
            kuchikomiDao.deleteAll();
            kuchiStatsDao.deleteAll();
        }
    }

    public KuchiStats getStore() {
        return this.store;
    }

    public KuchikomiList getList() {
        return this.list;
    }

    /**
     * Callbacks of the sync parser
     */
    private final KuchiSyncParser.ParseListener syncListener = new KuchiSyncParser.ParseListener() {
        /**
         * Inserts (1), deletes (2) or updates (3) the kuchikomi depending on status
         */
        @Override
        public void onKuchikomi(int status, long kFin_date, String kText, long kuchiId, long kDeb_date, long kMsg_id, String kTitle, String kPhoto, int nbThanks, long kInit_date) {
            // The file name comes from the message id, so an insert and a later update of the same
            // message write the same file.
            String imageFilename = ImageUtils.buildImageFileName(ImageUtils.ImageKind.ADMIN_MESSAGE_PHOTO, kMsg_id);

            switch (status) {
                case 1: {
                    // The server id becomes the local rowId. Server times are in seconds and Date
                    // needs milliseconds, e.g. 1500000000 becomes 1500000000000. nbThanks is
                    // stored as the thanks count.
                    AdminKuchikomi kuchikomi = new AdminKuchikomi(context, kMsg_id, kuchiId,
                                                          kTitle,
                                                          new Date(kDeb_date * 1000),
                                                          new Date(kFin_date * 1000),
                                                          kText,
                                                          ImageUtils.saveBase64Image(context, kPhoto, imageFilename),
                                                          nbThanks,
                                                          new Date(kInit_date * 1000));
                    kuchikomi.insert();
                    break;
                }
                case 2: {
                    // Deletion happens only when the row exists in the database. The row is read
                    // from there: one added earlier in this sync is not in the list yet.
                    if (dao.getById(kMsg_id) != null) {
                        AdminKuchikomi kuchikomi = new AdminKuchikomi(context, kMsg_id);
                        kuchikomi.delete();
                    }
                    break;
                }
                case 3: {
                    // An update applies only to kuchikomi already in the in-memory list.
                    AdminKuchikomi kuchikomi = list.findByRowId(kMsg_id);
                    if (kuchikomi != null) {
                        kuchikomi.setTitle(kTitle);
                        kuchikomi.setStartDate(new Date(kDeb_date * 1000));
                        kuchikomi.setEndDate(new Date(kFin_date * 1000));
                        kuchikomi.setDetails(kText);
                        // The photo is decoded and saved again on every update.
                        kuchikomi.setPhotoPath(ImageUtils.saveBase64Image(context, kPhoto, imageFilename));
                        kuchikomi.setThanksCount(nbThanks);
                        kuchikomi.setCreationDate(new Date(kInit_date * 1000));
                        kuchikomi.update();
                    }
                    break;
                }
            }
        }

        @Override
        public void onStats(int kuchiNbr, int kuchiCurrentMonth) {
            store.setSubscriberCount(kuchiNbr);
            store.setSubscriberLastMonth(kuchiCurrentMonth);
            store.refresh();
            store.update();
        }

        @Override
        public void onParsed() {
            //updates the list in memory
            list.reload(false);
            store.refresh();
        }
    };

    /**
     * Asynchronous task running the sync parser
     */
    final class RemoteSyncTask extends AsyncTask<String, Void, Boolean> {

        private String key = null;

        public RemoteSyncTask(String key) {
            this.key = key;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... names) {
            // The parser receives syncListener here, on the worker thread.
            return new KuchiSyncParser(key, context, syncListener).parse();
        }

        @Override
        protected void onPostExecute(Boolean doRefresh) {
            if (doRefresh) {
                // onPostExecute runs on the main thread. The acknowledgement and refresh happen
                // only when the parser reports a change.
                fetchAll();
                KuchiActivityBR.sendAction(context, KuchiActivityBR.Action.ACTION_REFRESH, "");
            }
        }
    }
}
