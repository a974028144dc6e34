package model;

import com.pelrenia.citykomi.common.database.entities.Flag;

/** A report (flag) as the feed lists it, above the messages. */
public class Feed extends Flag {
}
