/*
 * A view component the host can tell to reload what it shows.
 */
package unnamed;

/**
 * A screen part that reloads what it shows when its host asks (CallbackList.dispatchAll).
 */
public interface Refreshable {

    public void refresh();

}
