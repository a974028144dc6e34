/*
 * Declares the callback through which a tapped related kuchi reaches whoever shows the list.
 */
package related;

import model.Subscription;

/** The choice of a related kuchi. */
public class KuchiListener {
    public interface Callback {
        /** A related kuchi was tapped (subscription.kuchi). */
        void onKuchiSelected(Subscription subscription);
    }
}
