package daos;

import androidx.room.Dao;

/** Log entries; its queries come with the screens that read them. */
@Dao
public interface LogDao {
}
