/*
 * Holds one row of subscriber statistics together with the kuchikomi count, the total thanks and a
 * growth percentage. One constructor builds the object from given counts and derives the
 * percentage. The other loads the stored row through KuchiStatsDao, inserting the defaults when
 * none exists, and takes the totals from KuchikomiAdminDao. refresh re-reads these totals and the
 * best-kuchikomi list, while save and update write the two subscriber counts inside a database
 * transaction.
 */
package unnamed;

import android.content.Context;

public class KuchiStats
{
	// FIELDS
	private Context						context;

	// DATA
	private long						id;
	private int 						subscriberCount;
	private int							subscriberLastMonth;
	private int							kuchikomiCount;
	private int							thanksCount; 
	/**
	 * Whole-number growth stored as a float; it is never written to the table and is derived again
	 * each time a row is read.
	 */
	private float						percent;

	// MANAGERS
	private final KuchiStatsDao			statsDao;
	private final KuchikomiAdminDao		kuchikomiDao;
	private final KuchikomiList		bestKuchikomis;
	
	/**
	 * Build kuchi stats from the given subscriber counts
	 * @param context
	 * @param subscriberCount
	 * @param subscriberLastMonth
	 */
	public KuchiStats(Context context, int subscriberCount, int subscriberLastMonth)
	{
		// init context etc.
		init(context);
		
		// init some stuff
		this.statsDao		= (KuchiStatsDao) DaoFactory.createDao(this.context, DaoFactory.DaoType.KuchiStats);
		this.kuchikomiDao 	= (KuchikomiAdminDao) DaoFactory.createDao(this.context, DaoFactory.DaoType.KuchikomiAdmin);
		this.bestKuchikomis	= new KuchikomiList(this.context, true);
		
		// kuchi stats
		this.id					= 1;
		// The division below is integer division, so the fraction is dropped: 110 now and 30 last
		// month give 8000/30 = 266.
		this.subscriberCount 	= subscriberCount;
		this.subscriberLastMonth = subscriberLastMonth;
		
		// The growth since last month in whole percent: 150 now and 100 last month give
		// 50*100/100 = 50. No growth or negative growth gives 0.
		if(this.subscriberCount == 0)
			this.percent = 0;
		else
		if(this.subscriberCount - this.subscriberLastMonth > 0 && this.subscriberLastMonth > 0)		// to avoid division by 0
			this.percent = ((this.subscriberCount - this.subscriberLastMonth) * 100) / this.subscriberLastMonth;
		else
			this.percent = 0;
	}

	/**
	 * Build kuchi stats using database
	 * @param context 
	 */
	public KuchiStats(Context context)
	{
		// init context etc.
		init(context);
		
		// init some stuff
		this.statsDao		= (KuchiStatsDao) DaoFactory.createDao(context, DaoFactory.DaoType.KuchiStats);
		this.kuchikomiDao 	= (KuchikomiAdminDao) DaoFactory.createDao(context, DaoFactory.DaoType.KuchikomiAdmin);
		this.bestKuchikomis	= new KuchikomiList(context, true);
		// The totals are read before the stored row is looked up, so they are set even when no row
		// exists and save() runs.
		this.kuchikomiCount = this.kuchikomiDao.getAll().size();
		this.thanksCount	= this.kuchikomiDao.getTotalThanks();
		
		// kuchi stats
		KuchiStats stats = this.statsDao.getStats();
		// The loaded object comes from the counts constructor, so its percent was already derived
		// from the two stored counts.
		if(stats != null)
		{
			this.id 				= stats.getId();
			this.subscriberCount 	= stats.getSubscriberCount();
			this.subscriberLastMonth = stats.getSubscriberLastMonth();
			this.percent			= stats.getPercent();
			this.kuchikomiCount		= this.kuchikomiDao.getAll().size();
			this.thanksCount		= this.kuchikomiDao.getTotalThanks();
		}
		else
		{
			// With no stored row, the init defaults of 0 and 0 are inserted and id becomes the new
			// row id.
			save();
		}
	}
	
	/**
	 * Sets the starting values both constructors share; kuchikomiCount and thanksCount are not
	 * touched, so the counts constructor leaves them at 0.
	 */
	private void init(Context context)
	{
		this.context = context;
		
		// values
		this.id					= 1;
		this.subscriberCount	= 0;
		this.subscriberLastMonth = 0;
		this.percent			= 0;
	}
	
	/**
	 * Re-reads percent from the stored row and recounts kuchikomis and thanks; the subscriber
	 * counts held here stay as they are.
	 */
	public void refresh()
	{
		KuchiStats stats = this.statsDao.getStats();
		
		// Refresh kuchi sync list
		this.bestKuchikomis.refresh();
		
		// Refresh stats
		this.percent			= stats.getPercent();
		this.kuchikomiCount		= this.kuchikomiDao.getAll().size();
		this.thanksCount		= this.kuchikomiDao.getTotalThanks();
	}

	public long save()
	{
		this.statsDao.getHelper().getDatabase().beginTransaction();
		try {
			// id becomes the value that insert returns.
			this.id = this.statsDao.insert(this);
			this.statsDao.getHelper().getDatabase().setTransactionSuccessful();
		} catch(Exception e) {
			e.printStackTrace();
		}
		// If insert throws, the transaction was never marked successful, so endTransaction rolls
		// it back and id keeps its earlier value.
		this.statsDao.getHelper().getDatabase().endTransaction();
		
		return this.id;
	}
	
	public long update()
	{
		this.statsDao.getHelper().getDatabase().beginTransaction();
		try {
			this.id = this.statsDao.update(this);
			this.statsDao.getHelper().getDatabase().setTransactionSuccessful();
		} catch(Exception e) {
			e.printStackTrace();
		}
		this.statsDao.getHelper().getDatabase().endTransaction();

		return this.id;
	}

	public long getId() {
		return id;
	}

	public int getSubscriberCount() {
		return subscriberCount;
	}

	public int getSubscriberLastMonth() {
		return subscriberLastMonth;
	}

	public float getPercent() {
		return percent;
	}

	public int getKuchikomiCount() {
		return kuchikomiCount;
	}

	public int getThanksCount() {
		return thanksCount;
	}

	public KuchikomiList getBestKuchikomis() {
		return bestKuchikomis;
	}

	/**
	 * Setters change only this object; the counts reach the table through update(), and percent is
	 * not recomputed.
	 */
	public void setSubscriberCount(int subscriberCount) {
		this.subscriberCount = subscriberCount;
	}

	public void setSubscriberLastMonth(int subscriberLastMonth) {
		this.subscriberLastMonth = subscriberLastMonth;
	}
}
