/*
 * Checked exception for fragment add or remove failures; each construction also logs a fixed error
 * line.
 */
package unnamed;

import android.util.Log;

public class FragmentListManagerException extends Exception {

    public FragmentListManagerException(String error) {
        super(error);
        Log.e("FragmentListManagerExc", "Error during perform add or remove Fragment in List");
    }
}
