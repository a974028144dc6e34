/*
 * Holds one search record built from a context: an id, begin and end dates, and a data string,
 * plus a search-buffer DAO obtained from DaoFactory. The constructor runs reset first and then
 * overwrites all four values, so the reset defaults never remain.
 */
package unnamed;

import android.content.Context;

//{{{ KomiSearch

public class KomiSearch
{

	private Context context;
	private KomiSearchBufferDao    searchBuffer;

	private long   id;
	private long   dateBegin;
	private long   dateEnd;
	private String data;

	//{{{ Constructor [1]

	public KomiSearch(Context t_context, long t_id, long t_dateBegin, long t_dateEnd, String t_data)
	{
		context = t_context;
		searchBuffer    = (KomiSearchBufferDao) DaoFactory.createDao(context, DaoFactory.DaoType.KomiSearchBuffer);

		reset();

		id    = t_id;
		data  = t_data;

		dateBegin = t_dateBegin;
		dateEnd   = t_dateEnd;
	}

	//}}} ~ Constructor

	// #Getter(s)
	public long getDateBegin()
	{
		return dateBegin;
	}
	public long getDateEnd()
	{
		return dateEnd;
	}
	public String getData()
	{
		return data;
	}

	// #Helper(s)
	private void reset()
	{
		id    = -1;
		dateBegin = -1;
		dateEnd   = -1;

		data = "default_data";
	}
}

//}}} ~ KomiSearch
