/*
 * Maps Kuchikomi objects to rows of the KUCHIKOMI table through the shared DatabaseDao helpers.
 * The columns array, the CREATE TABLE statement, the cursor indexes in readEntity and
 * toContentValues must keep the same eleven columns in the same order. Dates are stored as epoch
 * milliseconds and booleans as 1 or 0.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KuchikomiDao extends DatabaseDao
{
	/**
	 * Untyped adapters for the base class; they cast to Kuchikomi or delegate to the typed helpers
	 * below.
	 */
	@Override
	public ContentValues toContentValues(Object o)
	{
		return toContentValues((Kuchikomi) o);
	}

	@Override
	public Object fromCursor(Cursor c)
	{
		return readEntity(c);
	}

	public KuchikomiDao(Context t_context)
	{
		super(t_context);

		// Order matters, because readEntity reads by position: index 0 is ID and index 10 is
		// IS_VISIBLE.
		columns = new String[]{
			"ID", "KUCHI_ID", "TITLE",
			"DATE_BEGIN", "DATE_END", "DETAILS",
			"PHOTO_PATH", "NB_THANKS", "IS_THANKING",
			"LAST_UPDATE_DATE", "IS_VISIBLE"
		};
	}

	public static void createTable(SQLiteDatabase t_sqLiteDatabase)
	{
		t_sqLiteDatabase.execSQL(
			"CREATE TABLE KUCHIKOMI (" +
				"ID INTEGER PRIMARY KEY, " +
				"KUCHI_ID INTEGER, " +
				"TITLE TEXT, " +
				"DATE_BEGIN INTEGER, " +
				"DATE_END INTEGER, " +
				"DETAILS TEXT, " +
				"PHOTO_PATH TEXT, " +
				"NB_THANKS INTEGER, " +
				"IS_THANKING INTEGER," +
				"LAST_UPDATE_DATE INTEGER, " +
				"IS_VISIBLE INTEGER" +
				");"
		);

		Log.i("KuchikomiDao", "Table created");
	}

	public List<Kuchikomi> findAll()
	{
		return super.queryAll("KUCHIKOMI");
	}

	public boolean exists(Kuchikomi t_kuchikomi)
	{
		return findById(t_kuchikomi.getId()) != null;
	}

	public Kuchikomi findById(long t_id)
	{
		return (Kuchikomi) super.findById(t_id, "KUCHIKOMI");
	}

	public long insert(Kuchikomi t_kuchikomi)
	{
		return  super.insert(t_kuchikomi, "KUCHIKOMI");
	}

	public long update(Kuchikomi t_kuchikomi)
	{
		return super.update(t_kuchikomi, t_kuchikomi.getId(), "KUCHIKOMI");
	}

	public int delete(long t_id)
	{
		return super.deleteById(t_id, "KUCHIKOMI");
	}

	/**
	 * Counts every row in the table, whatever its visibility or kuchi.
	 */
	public long count()
	{
		return DatabaseUtils.queryNumEntries(database.getDatabase(), "KUCHIKOMI");
	}

	/**
	 * Selects the rows of one kuchi ordered by ID descending and keeps only column 0, the ID;
	 * returns an empty list when none match.
	 */
	public List<Long> findIdsByKuchiId(long t_kuchiId)
	{
		List<Long> ids = new ArrayList<>();
		SQLiteDatabase db = database.getDatabase();

		Cursor cursor = db.query(
			"KUCHIKOMI",
			columns,
			"KUCHI_ID=?",
			new String[]{String.valueOf(t_kuchiId)},
			null,
			null,
			"ID DESC"
		);

		if(cursor.moveToFirst() == true)
		{
			do
			{
				ids.add(cursor.getLong(0));
			}
			while(cursor.moveToNext() == true);
		}
		cursor.close();

		return ids;
	}

	// #Helper(s)
	public Kuchikomi readEntity(Cursor t_cursor) {
		// Flags are true only when stored as exactly 1; any other integer reads as false.
		return new Kuchikomi(
			context,
			t_cursor.getLong(0),
			t_cursor.getLong(1),
			t_cursor.getString(2),
			new Date(t_cursor.getLong(3)),
			new Date(t_cursor.getLong(4)),
			t_cursor.getString(5),
			t_cursor.getString(6),
			t_cursor.getInt(7),
			t_cursor.getInt(8) == 1,
			new Date(t_cursor.getLong(9)),
			t_cursor.getInt(10) == 1
		);
	}

	public ContentValues toContentValues(Kuchikomi t_kuchikomi)
	{
		ContentValues values = new ContentValues();
		// ID is written explicitly, so a stored row keeps the id the entity already has.
		values.put("ID", t_kuchikomi.getId());
		values.put("KUCHI_ID", t_kuchikomi.getKuchiId());
		values.put("TITLE", t_kuchikomi.getTitle());
		// Date objects are stored through getTime() as milliseconds since the epoch.
		values.put("DATE_BEGIN", t_kuchikomi.getBeginTime().getTime());
		values.put("DATE_END", t_kuchikomi.getEndTime().getTime());
		values.put("DETAILS", t_kuchikomi.getDetails());
		values.put("PHOTO_PATH", t_kuchikomi.getPhotoPath());
		values.put("NB_THANKS", t_kuchikomi.getThanksCount());
		values.put("IS_THANKING", t_kuchikomi.isThanked() == true? 1 : 0);
		// The LAST_UPDATE_DATE column is filled from the creation-date getter.
		values.put("LAST_UPDATE_DATE", t_kuchikomi.getCreationDate().getTime());
		values.put("IS_VISIBLE", t_kuchikomi.isVisible() == true? 1 : 0);
		return values;
	}
}
