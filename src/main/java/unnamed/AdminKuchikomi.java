/*
 * Holds one kuchikomi record in memory and moves it to and from the admin database through a DAO
 * built per instance. Every constructor first resets all fields to placeholders and then copies in
 * what it was given, either arguments or a row loaded by ID. insert(), update() and delete() each
 * wrap a single DAO call in a transaction on the DAO helper's database, and they act only when
 * rowId is not -1. getDateRangeText() formats the two dates for display through a string resource.
 */
package unnamed;

import android.content.Context;

import com.pelrenia.citykomi.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A kuchikomi stored in the admin database
 */
public class AdminKuchikomi implements Cloneable {

    /**
     * Default start and end date of a kuchikomi
     */
    public static final Date DEFAULT_DATE = new Date();

    /**
     * Each instance builds its own DAO from the factory. The cast assumes the factory returns a
     * KuchikomiAdminDao for this type and throws ClassCastException otherwise.
     */
    private final Context  context;
    private final KuchikomiAdminDao dao;

    /* fields of the object */
    private long rowId; // database row ID
    /**
     * ID of the kuchi the kuchikomi belongs to. It stays -1 unless the full-value or by-ID
     * constructor sets it, because no setter exists for it.
     */
    private long kuchiId;
    private String title;
    private Date startDate;
    private Date endDate;
    private String details;
    private String photoPath;
    /**
     * Starts at 0 and changes only through the setter or a constructor; nothing in this class
     * increments it.
     */
    private int thanksCount;
    private Date creationDate;

    /**
     * Constructor for a Kuchikomi
     * @param ctx the context
     */
    public AdminKuchikomi(Context ctx) {
        context = ctx;
        dao = (KuchikomiAdminDao) DaoFactory.createDao(context, DaoFactory.DaoType.KuchikomiAdmin);
        // Defaults are set before anything else, so every field the arguments do not cover holds a
        // placeholder instead of null.
        setDefaults();
    }

    /**
     * Constructor for a Kuchikomi
     * @param ctx the context
     * @param title String. Title of the kuchikomi
     * @param startDate Date. Start date of the kuchikomi
     * @param endDate Date. End date of the kuchikomi
     * @param content String. Content of the kuchikomi
     */
    public AdminKuchikomi(Context ctx, String title, Date startDate, Date endDate, String content) {
        context = ctx;
        dao = (KuchikomiAdminDao) DaoFactory.createDao(context, DaoFactory.DaoType.KuchikomiAdmin);
        // This must run before the assignments below, or the defaults would overwrite the values
        // passed in.
        setDefaults();
        this.title = title;
        this.startDate = startDate;
        this.endDate = endDate;
        this.details = content;
    }

    /**
     * Constructor for a Kuchikomi when a rowId is given ie. Kuchikomi already loaded into database
     * @param ctx the context
     * @param rowId of the kuchikomi in the database
     */
    public AdminKuchikomi(Context ctx, long rowId) {
        context = ctx;
        dao = (KuchikomiAdminDao) DaoFactory.createDao(context, DaoFactory.DaoType.KuchikomiAdmin);
        setDefaults();

        // If no row matches, every field keeps its default and rowId stays -1, so update() and
        // delete() do nothing for this object.
        AdminKuchikomi kuchikomi = dao.getById(rowId);
        // The loaded object is a second instance with its own DAO; only its field values are kept
        // here, and its Date references are shared rather than copied.
        if (kuchikomi != null) {
            this.rowId = kuchikomi.getRowId();
            kuchiId = kuchikomi.getKuchiId();
            title = kuchikomi.getTitle();
            startDate = kuchikomi.getStartDate();
            endDate = kuchikomi.getEndDate();
            details = kuchikomi.getDetails();
            photoPath = kuchikomi.getPhotoPath();
            thanksCount = kuchikomi.getThanksCount();
            creationDate = kuchikomi.getCreationDate();
        }
    }

    /**
     * Constructor for a Kuchikomi with all its values
     * @param ctx the context
     * @param rowId of the kuchikomi in the database
     * @param kuchiId id of the kuchi owning the kuchikomi
     * @param title String. Title of kuchikomi
     * @param startDate Date. Start date of the kuchikomi
     * @param endDate Date. End date of the kuchikomi
     * @param details String. Text of the kuchikomi
     * @param photoPath String. Path to the photo of the kuchikomi
     * @param thanksCount Int, number of thanks given to the kuchikomi
     * @param creationDate When the kuchikomi was created
     */
    public AdminKuchikomi(Context ctx, long rowId, long kuchiId, String title, Date startDate, Date endDate, String details, String photoPath, int thanksCount, Date creationDate) {
        context = ctx;
        dao = (KuchikomiAdminDao) DaoFactory.createDao(context, DaoFactory.DaoType.KuchikomiAdmin);
        setDefaults();
        // Values are taken as given with no checks, so null strings or dates, or an end date
        // before the start date, are stored as they are.
        this.rowId = rowId;
        this.kuchiId = kuchiId;
        this.title = title;
        this.startDate = startDate;
        this.endDate = endDate;
        this.details = details;
        this.photoPath = photoPath;
        this.thanksCount = thanksCount;
        this.creationDate = creationDate;
    }

    /**
     * Private method to set default values for a kuchikomi
     */
    private void setDefaults() {
        // -1 means "no database row". insert(), update() and delete() all check for this value.
        rowId = -1;
        kuchiId = -1;
        // Placeholder strings rather than null, so a freshly built object returns non-null text
        // from its getters.
        title = "default_title";
        // Every default-dated object shares this one Date, captured when the class loads. Changing
        // it through a getter changes all of them.
        startDate = DEFAULT_DATE;
        endDate = DEFAULT_DATE;
        details = "default_details";
        photoPath = "default_photo_path";
        thanksCount = 0;
        // Unlike the start and end dates, the creation date is a fresh Date for each object.
        creationDate = new Date();
    }

    /**
     * Insert new Kuchikomi into the database
     * @return the RowId
     */
    public long insert() {
        if (rowId != -1) {
            // If the DAO call throws, setTransactionSuccessful is skipped, so endTransaction rolls
            // the work back. The exception is only printed.
            dao.getHelper().getDatabase().beginTransaction();
            try {
                // rowId is replaced by whatever insert returns.
                rowId = dao.insert(this);
                dao.getHelper().getDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This call is outside the try, so it runs after both a success and a caught
            // exception.
            dao.getHelper().getDatabase().endTransaction();
        }
        // When rowId is -1 nothing runs and -1 is returned unchanged.
        return rowId;
    }

    /**
     * Updates the kuchikomi in the database
     * @return the rowId returned by the update
     */
    public long update() {
        // Same guard and transaction pattern as insert(). If update throws, the assignment never
        // completes, so rowId keeps its earlier value.
        if (rowId != -1) {
            dao.getHelper().getDatabase().beginTransaction();
            try {
                // rowId is replaced by whatever update returns.
                rowId = dao.update(this);
                dao.getHelper().getDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dao.getHelper().getDatabase().endTransaction();
        }
        return rowId;
    }

    /**
     * Deletes the kuchikomi and its photo file
     * @return result of the deletion, -1 if nothing was deleted.
     */
    public long delete() {
        // This local shadows the field. It stays -1 when there is no row or when deleteById
        // throws.
        long rowId = -1;
        if (this.rowId != -1) {
            dao.getHelper().getDatabase().beginTransaction();
            try {
                // On success the local holds deleteById's return value; the rowId field is left as
                // it was, so the object still names the old row.
                rowId = dao.deleteById(this.rowId);
                // Removing the file is not part of the database transaction, so a rollback does
                // not bring the file back.
                ImageUtils.deleteFileQuietly(context, photoPath);
                dao.getHelper().getDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dao.getHelper().getDatabase().endTransaction();
        }
        // Returns -1 when the object had no row or deleteById threw.
        return rowId;
    }

    /* GETTER */

    public long getRowId() {
        // Reflects the constructor value or the last insert() or update() return, or -1 for an
        // unsaved object.
        return rowId; // return RowId
    }

    public long getKuchiId() {
        return kuchiId;
    }

    public String getTitle() {
        return title;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getDetails() {
        return details;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getDateRangeText() {
        // Fixed day/month pattern. For example, 5 March 14:30 becomes "05/03 14:30". The resource
        // string receives the begin and end text as its first and second arguments.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM HH:mm", Locale.FRANCE);
        // Formatting fails if either date is null.
        String dateBegin = dateFormat.format(startDate);
        String dateEnd = dateFormat.format(endDate);
        // Example: with 09:00 and 18:00 on 5 March, the two arguments are "05/03 09:00" and "05/03
        // 18:00".
        String dateString = String.format(context.getString(R.string.komi_kuchikomi_list_date), dateBegin, dateEnd);
        return dateString;
    }

    public int getThanksCount() {
        return thanksCount;
    }

    /* SETTER */

    public void setTitle(String title) {
        // No validation; a null title is stored and returned as it is.
        this.title = title;
    }

    public void setStartDate(Date startDate) {
        // Stores the caller's Date reference, so later changes the caller makes to that Date show
        // through this object.
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setPhotoPath(String photoPath) {
        // Only the path is stored; delete() later removes the file at whatever path this holds at
        // that time.
        this.photoPath = photoPath;
    }

    public void setThanksCount(int thanksCount) {
        this.thanksCount = thanksCount;
    }

    /**
     * The object's construction time unless loading by ID, the full constructor or the setter
     * replaced it.
     */
    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    /* METHODS */

    @Override
    public Object clone() {
        Object theClone = null;
        try {
            // The copy is shallow: it shares the context, the DAO and the Date objects with the
            // original. Null is returned only if the catch runs.
            theClone = super.clone();
        } catch (CloneNotSupportedException e) {
            // Because the class implements Cloneable, Object.clone does not throw here, so this
            // catch never runs.
            e.printStackTrace(System.err);
        }
        return theClone;
    }
}
