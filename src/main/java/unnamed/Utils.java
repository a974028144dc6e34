/*
 * Shared helpers: two-digit formatting, an inclusive random range used by ThrottledTask,
 * comparators for sorting model lists, and a background garbage collection started by
 * BaseRequest.delete.
 */
package unnamed;

import android.util.Log;

import java.util.Comparator;
import java.util.Random;

public class Utils {

    /**
     * Values below 10 get a "0" prefix, so 7 gives "07" and 12 gives "12". Negative values also
     * take the prefix.
     */
    public static String formatTwoDigits(int index) {
        String sIndex = "";

        if (index < 10) {
            sIndex += "" + "0";
        }

        sIndex += index;

        return sIndex;
    }

    /**
     * Both bounds are inclusive: for 1 and 360, nextInt(360) gives 0 to 359, shifted to 1 to 360.
     * max must be at least min, or nextInt throws IllegalArgumentException.
     */
    public static int randomInRange(int min, int max){
        Random r = new Random();
        return r.nextInt(max - min + 1) + min;
    }


    /**
     * Case-insensitive alphabetical order by group name.
     */
    public static Comparator<KuchiGroup> nameComparator = new Comparator() {
        @Override
        public int compare(Object o, Object o1) {
            return compareByName((KuchiGroup) o, (KuchiGroup) o1);
        }

        public int compareByName(KuchiGroup first, KuchiGroup second) {
            return first.getName().compareToIgnoreCase(second.getName());
        }
    };

    /**
     * Orders by id, larger first. For ids 5 and 9, compare gives Long(9).compareTo(5) = 1, so 9
     * sorts first.
     */
    public static Comparator<Kuchikomi> dateComparator = new Comparator() {
        @Override
        public int compare(Object o, Object o1) {
            return compareById((Kuchikomi) o, (Kuchikomi) o1);
        }

        public int compareById(Kuchikomi first, Kuchikomi second) {
            Long l = first.getId();
            return Long.valueOf(second.getId()).compareTo(l);
        }
    };

    /**
     * Orders by row id, larger first, using the same swapped comparison as dateComparator.
     */
    public static Comparator<AdminKuchikomi> timestampComparator = new Comparator() {
        @Override
        public int compare(Object o, Object o1) {
            return compareByRowId((AdminKuchikomi) o, (AdminKuchikomi) o1);
        }

        public int compareByRowId(AdminKuchikomi first, AdminKuchikomi second) {
            Long l = first.getRowId();
            return Long.valueOf(second.getRowId()).compareTo(l);
        }
    };

    /**
     * Orders by thanks count in descending order, so the most thanked come first.
     */
    public static Comparator<AdminKuchikomi> thanksComparator = new Comparator() {
        @Override
        public int compare(Object o, Object o1) {
            return compareByThanks((AdminKuchikomi) o, (AdminKuchikomi) o1);
        }

        public int compareByThanks(AdminKuchikomi first, AdminKuchikomi second) {
            Integer i = first.getThanksCount();
            return Integer.valueOf(second.getThanksCount()).compareTo(i);
        }
    };

    /**
     * Runs the collection on a new thread so the caller is not blocked. An Error while starting
     * the thread is only logged.
     */
    public static void freeMemory(){
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runGarbageCollection();
                }
            }).start();
        } catch( Error e ) {
            Log.d("Utils", "freeMemory: " + e.getMessage());
        }

    }

    /**
     * Runs pending finalizers, then requests collection twice. These calls only ask the VM to
     * collect and do not force it.
     */
    public static void runGarbageCollection() {
        try {
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        } catch( Exception e ) {
            e.printStackTrace();
            Log.d("KomiBaseActivity", String.valueOf(e.getMessage()));
            Log.d("KomiBaseActivity", String.valueOf(e.getStackTrace()));
        }
    }
}
