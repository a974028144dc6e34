package it.gmariotti.cardslib.library.internal;

import android.content.Context;

/**
 * Stand-in for cardslib's CardHeader (it.gmariotti.cardslib, not served by any registry): the
 * header part of a Card. The app adds one with no title or buttons, so it shows nothing.
 */
public class CardHeader {

    protected Context mContext;

    public CardHeader(Context context) {
        mContext = context;
    }
}
