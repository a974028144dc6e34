package com.pelrenia.citykomi.common.database.entities;

import androidx.room.Entity;

/** Room table KuchiFlag: a kuchi that accepts reports (Flag); same columns as Kuchi. */
@Entity
public class KuchiFlag extends Kuchi {
}
