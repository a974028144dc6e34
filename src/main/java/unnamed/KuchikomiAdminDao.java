package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO for ADMIN_KUCHIKOMI. Dates are stored as epoch milliseconds in INTEGER columns.
 */
public class KuchikomiAdminDao extends DatabaseDao
{
	@Override
	public ContentValues toContentValues(Object object)
	{
		return toValues((AdminKuchikomi)object);
	}
	
	@Override
	public Object fromCursor(Cursor cursor) {
		return cursorToKuchikomi(cursor);
	}

	public KuchikomiAdminDao(Context context) {
		super(context);
		// This order must match the indexes 0 to 8 that cursorToKuchikomi reads.
		columns = new String[] {"ID", 
								"KUCHI_ID", 
								"TITLE", 
								"DATE_BEGIN", 
								"DATE_END", 
								"DETAILS", 
								"PHOTO_PATH",
								"NB_THANKS",
								"DATE_LAST_UPDATE"};
	}

	/*
	 * TABLE 
	 */

	// Kuchikomis table CREATION
	public static void createTable(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE ADMIN_KUCHIKOMI ("
				+ "ID INTEGER PRIMARY KEY, " 									// 0 rowID
				+ "KUCHI_ID INTEGER, " 											// 1 id of the kuchi owning the komi
				+ "TITLE TEXT, " 												// 2 title of the komi
				+ "DATE_BEGIN INTEGER, " 										// 3 date of beginning of the komi (complete date)
				+ "DATE_END INTEGER, " 											// 4 date of the end of the komi
				+ "DETAILS TEXT, " 												// 5 the komi's details
				+ "PHOTO_PATH TEXT, " 											// 6 path of the image
				+ "NB_THANKS INTEGER," 											// 7 the number of thanks given to the komi 
				+ "DATE_LAST_UPDATE INTEGER" 									// 8 last time komi has been updated
				+");");

		Log.i("KuchikomiAdminDao", "Table created");
	}

	/*
	 * CRUD
	 */

	public List<AdminKuchikomi> getAll()
	{
		return super.queryAll("ADMIN_KUCHIKOMI");
	}

	public AdminKuchikomi getById(long id)
	{
		return (AdminKuchikomi) super.findById(id, "ADMIN_KUCHIKOMI");
	}

	public long insert(AdminKuchikomi kuchikomi)
	{
		return super.insert(kuchikomi, "ADMIN_KUCHIKOMI");
	}

	public long update(AdminKuchikomi kuchikomi)
	{
		return super.update(kuchikomi, kuchikomi.getRowId(), "ADMIN_KUCHIKOMI");
	}

	public int deleteById(long id) {
		return super.deleteById(id, "ADMIN_KUCHIKOMI");
	}
	
	public long deleteAll()
	{
		return super.deleteAll("ADMIN_KUCHIKOMI");
	}
	
	/*
	 * QUERY
	 */
	
	public List<Long> getIdsByKuchi(long kuchiID, boolean limit)
	{
		List<Long> ids = new ArrayList<Long>();
		
		// Only limited queries are sorted by thanks. Without a limit the row order is whatever
		// SQLite returns.
		String orderBy 	= (limit) ? "NB_THANKS DESC" : null;
		Cursor cursor	= database.getDatabase().query(	"ADMIN_KUCHIKOMI", 
											columns,
											"KUCHI_ID=?",
											new String[] { String.valueOf( kuchiID ) },
											null,
											null,
											orderBy);

		// When nothing matches, an empty list is returned, never null.
		if(cursor.getCount() > 0)
		{
			// With limit set, at most the two most-thanked ids come back. For example, thanks of
			// 3, 9, 1 and 7 return the ids with 9 and 7.
			int maxCount = (limit) ? 2 : cursor.getCount();		// Do we want to limit the query?
			int count = 0;
			while (cursor.moveToNext() && count != maxCount)
			{
				ids.add(cursor.getLong(0));
				count++;
			}
		}
		cursor.close();
		
		return ids;
	}
	
	/**
	 * Get total number of thanks
	 * @return Total thanks count
	 */
	public int getTotalThanks()
	{
		String query 	= "SELECT SUM(NB_THANKS) FROM ADMIN_KUCHIKOMI";
		Cursor cursor 	= database.getDatabase().rawQuery(query, null);
		// SUM with no GROUP BY always yields one row, even for an empty table. The 0 fallback
		// covers only a missing row.
		int total 		= (cursor.moveToFirst()) ? cursor.getInt(0) : 0;
		cursor.close();
		
		return total;
	}
	
	/*
	 * MAPPER
	 */

	public AdminKuchikomi cursorToKuchikomi(Cursor cursor)
	{
		// Each Date is rebuilt from milliseconds. Index 8 is passed last as the update date.
		return (new AdminKuchikomi(	this.context,
				cursor.getLong(0),
				cursor.getLong(1),
				cursor.getString(2),
				new Date(cursor.getLong(3)),	// complete date
				new Date(cursor.getLong(4)),
				cursor.getString(5),
				cursor.getString(6),
				cursor.getInt(7),
				new Date(cursor.getLong(8))));	// complete date
	}

	public ContentValues toValues(AdminKuchikomi kuchikomi)
	{	
		ContentValues komiValues = new ContentValues();
		// ID is written explicitly, so the row keeps the object's row id instead of a new one.
		komiValues.put("ID", kuchikomi.getRowId());
		komiValues.put("KUCHI_ID", kuchikomi.getKuchiId());
		komiValues.put("TITLE", kuchikomi.getTitle());
		komiValues.put("DATE_BEGIN", kuchikomi.getStartDate().getTime());	// complete date
		komiValues.put("DATE_END", kuchikomi.getEndDate().getTime());
		komiValues.put("DETAILS", kuchikomi.getDetails());
		komiValues.put("PHOTO_PATH", kuchikomi.getPhotoPath());
		komiValues.put("NB_THANKS", kuchikomi.getThanksCount());
		komiValues.put("DATE_LAST_UPDATE", kuchikomi.getCreationDate().getTime());

		return komiValues;
	}
}
