/*
 * Wraps a list of kuchis as a Runnable that installs it in the admin list adapter, for posting to
 * that adapter's main-thread handler.
 */
package adminlist;

import com.pelrenia.citykomi.common.database.entities.Kuchi;

import java.util.List;

/** Puts a new list of the admin's kuchis into the adapter. */
public class KuchiListUpdater implements Runnable {
    private final AdminKuchiListAdapter adapter;
    private final List<Kuchi> kuchis;

    public KuchiListUpdater(AdminKuchiListAdapter adapter, List<Kuchi> kuchis) {
        this.adapter = adapter;
        this.kuchis = kuchis;
    }

    @Override
    public void run() {
        adapter.setKuchis(kuchis);
    }
}
