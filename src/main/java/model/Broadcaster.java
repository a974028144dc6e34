package model;

import com.pelrenia.citykomi.common.database.entities.Kuchi;

/** A group entry of a subscription list: one kuchi. */
public class Broadcaster {
    public Kuchi kuchi;

    public Broadcaster(Kuchi kuchi) {
        this.kuchi = kuchi;
    }
}
