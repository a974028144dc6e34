/*
 * Contract for adding fragments to and removing them from a list; both methods may throw
 * FragmentListManagerException.
 */
package unnamed;

import android.support.v4.app.Fragment;

public interface FragmentListOperations {

    public void removeFragment(Fragment fragment) throws FragmentListManagerException;

    public void addFragment(Fragment fragment) throws FragmentListManagerException;

}
