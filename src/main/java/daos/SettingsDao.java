package daos;

import androidx.room.Dao;

/** Settings rows; its queries come with the screens that read them. */
@Dao
public interface SettingsDao {
}
