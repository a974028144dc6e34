/*
 * A cardslib CardArrayAdapter over a list of cards. It adds a single switch that turns the
 * library's undo bar on or off.
 */
package unnamed;

import android.support.v4.app.FragmentActivity;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.ArrayList;

/**
 * The kuchikomi cards of KuchikomiListFragment and KuchiListFragment. A swipeable card swiped off
 * the list is dismissed; with the animation enabled, the undo bar then offers it back.
 */
public class KuchikomiCardAdapter extends CardArrayAdapter {

    public KuchikomiCardAdapter(FragmentActivity context, ArrayList<Card> cards) {
        super(context, cards);
    }

    /**
     * Only forwards to setEnableUndo; any other animation the name suggests is not touched here.
     */
    public void setAnimationEnabled(boolean enabled) {
        setEnableUndo(enabled);
    }
}
