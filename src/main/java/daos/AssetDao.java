package daos;

import androidx.room.Dao;

/** Message assets (images, files); its queries come with the screens that read them. */
@Dao
public interface AssetDao {
}
