/*
 * Pairs a kuchi with its group's name for a choice list.
 */
package model;

import com.pelrenia.citykomi.common.database.entities.Kuchi;

/** A kuchi offered for a choice (the kuchi a report goes to), with its group's name. */
public class Broadcaster {
    public Kuchi kuchi;
    public String groupName;

    public Broadcaster(Kuchi kuchi, String groupName) {
        this.kuchi = kuchi;
        this.groupName = groupName;
    }
}
