package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KuchikomiList {
    private final Context context;
    private final List<AdminKuchikomi> items;
    private final KuchikomiAdminDao dao;

    public KuchikomiList(Context context, boolean mostThanked) {
        this.context = context;
        items = new ArrayList<AdminKuchikomi>();
        dao =  (KuchikomiAdminDao) DaoFactory.createDao(this.context, DaoFactory.DaoType.KuchikomiAdmin);
        // Constructing the list immediately loads it from the database.
        reload(mostThanked);
    }

    public void reload(boolean mostThanked) {
        items.clear();
        //get the list of the kuchikomi
        List<Long> rowIds = dao.getIdsByKuchi(Long.valueOf(PrefsHelper.getKuchiId(context)), mostThanked);

        //create a list of kuchikomi from the Ids
        for(int i = 0; i < rowIds.size(); ++i) {
            // Each id triggers its own getById through the AdminKuchikomi constructor. An id that is
            // no longer found yields a default object whose rowId is -1.
            items.add(new AdminKuchikomi(context, rowIds.get(i)));
        }

        // The list is sorted in memory after loading, whatever order the DAO returned.
        if (mostThanked) {
            sortByThanks();
        } else {
            sortByRowId();
        }
    }

    public void refresh() {
        items.clear();
        // This always reloads the most thanked, regardless of the flag the list was built with.
        // reload() clears the items again anyway.
        reload(true);
    }

    public AdminKuchikomi getItem(int location) {
        return items.get(location);
    }

    public AdminKuchikomi findByRowId(long rowId) {
        AdminKuchikomi pressedKuchikomi = null;
        for (AdminKuchikomi kuchikomi : items) {
            // The whole list is scanned, so with duplicate row ids the last match wins. Returns
            // null when nothing matches.
            pressedKuchikomi = (kuchikomi.getRowId() == rowId ? kuchikomi : pressedKuchikomi);
        }
        return pressedKuchikomi;
    }

    public void remove(AdminKuchikomi pressedKuchikomi) {
        items.remove(pressedKuchikomi);
    }

    public int size() {
        return items.size();
    }

    /**
     * Sorts the List of Kuchikomi by row id, highest first
     */
    private void sortByRowId() {
        Collections.sort(items, Utils.timestampComparator);
    }

    /**
     * Sorts the List of kuchikomi by thanks count, highest first
     */
    private void sortByThanks() {
        Collections.sort(items, Utils.thanksComparator);
    }
}
