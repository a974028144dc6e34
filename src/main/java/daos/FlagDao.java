package daos;

import androidx.room.Dao;

/** Reports (Flag); its queries come with the screens that read them. */
@Dao
public interface FlagDao {
}
