/*
 * Models one message from a kuchi and persists it through KuchikomiDao. A message is built from
 * explicit values or reloaded by id from the database. save, update and delete each wrap a single
 * DAO call in a transaction and skip a message whose id is still -1. toJson builds the outgoing
 * JSON with times in seconds, and getDateRangeText formats the begin and end times for display.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.pelrenia.citykomi.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Kuchikomi {

    private Context context;
    private KuchikomiDao kuchikomiDao;
    /**
     * Created once when the class loads, and shared by every instance as its default begin and end
     * time.
     */
    public final static Date defaultDate = new Date();
    private final String TAG = getClass().getSimpleName();

    private long id;
    private long kuchiId;
    private String title; // "title"
    private Date beginTime; // "timestampBegin"
    private Date endTime; // "timestampEnd"
    private String details; // "details"
    private String photoPath;
    /**
     * Set only through setPhotoUrl and read only by toJson; it is never loaded from the database,
     * so it stays null unless set.
     */
    private String photoUrl; // "photo"
    private int thanksCount;
    private boolean thanked;
    private Date creationDate;
    /**
     * Read by getActiveKuchikomis; a hidden message stays stored but is left out of the flat list.
     */
    private boolean visible;

    /**
     * If no row exists for the id, the defaults from resetDefaults remain and only the id is kept.
     */
    public Kuchikomi(Context context, long id) {
        this.context = context;
        this.kuchikomiDao = (KuchikomiDao) DaoFactory.createDao(this.context, DaoFactory.DaoType.Kuchikomi);

        resetDefaults();
        this.id = id;
        Kuchikomi mKomi = kuchikomiDao.findById(this.id);
        if (mKomi != null) {
            this.id = mKomi.getId();
            this.kuchiId = mKomi.getKuchiId();
            this.title = mKomi.getTitle();
            this.beginTime = mKomi.getBeginTime();
            this.endTime = mKomi.getEndTime();
            this.details = mKomi.getDetails();
            this.photoPath = mKomi.getPhotoPath();
            this.thanksCount = mKomi.getThanksCount();
            this.thanked = mKomi.isThanked();
            this.creationDate = mKomi.getCreationDate();
            this.visible = mKomi.isVisible();
        }
    }

    public Kuchikomi(Context context, long id, long kuchiId, String title, Date beginTime, Date endTime, String details,
                     String photoPath, int thanksCount, boolean thanked, Date creationDate, boolean isVisible) {

        this.context = context;
        this.kuchikomiDao = (KuchikomiDao) DaoFactory.createDao(this.context, DaoFactory.DaoType.Kuchikomi);

        resetDefaults();
        this.id = id;
        this.kuchiId = kuchiId;
        this.title = title;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.details = details;
        this.photoPath = photoPath;
        this.thanksCount = thanksCount;
        this.thanked = thanked;
        this.creationDate = creationDate;
        this.visible = isVisible;
    }

    /**
     * Each constructor calls this first, so that fields not given by the arguments or the stored
     * row still have values; id -1 marks an unsaved message.
     */
    private void resetDefaults() {
        this.id = -1L;
        this.kuchiId = -1L;
        this.title = "";
        this.beginTime = defaultDate;
        this.endTime = defaultDate;
        this.details = "";
        this.photoPath = "";
        this.thanksCount = 0;
        this.thanked = false;
        // Each instance gets its own creation Date, unlike the shared defaultDate.
        this.creationDate = new Date();
        this.visible = true;
    }

    /**
     * Save Kuchikomi method Insert in db, only when the kuchikomi has an id
     *
     * @return the kuchikomi id
     */
    public long save() {
        if (this.id != -1L) {
            kuchikomiDao.getHelper().getDatabase().beginTransaction();
            try {
                this.id = kuchikomiDao.insert(this);
                kuchikomiDao.getHelper().getDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after an exception too; without setTransactionSuccessful the insert is
            // rolled back and the id stays as it was.
            kuchikomiDao.getHelper().getDatabase().endTransaction();
        }

        return this.id;
    }

    /**
     * Update Kuchikomi method Update in db
     *
     * @return the kuchikomi id
     */
    public long update() {
        if (this.id != -1L) {
            kuchikomiDao.getHelper().getDatabase().beginTransaction();
            try {
                this.id = kuchikomiDao.update(this);
                kuchikomiDao.getHelper().getDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // As in save, a failed update is rolled back here, and the id keeps its previous
            // value.
            kuchikomiDao.getHelper().getDatabase().endTransaction();
        }

        return this.id;
    }

    /**
     * Delete Kuchikomi method Delete from db
     *
     * @return -1 success, 0 failure or nothing to do
     */
    public long delete() {
        long response;

        if (this.id != -1L) {
            kuchikomiDao.getHelper().getDatabase().beginTransaction();
            try {
                // The row is deleted before the photo file, inside the try; an exception from
                // either leaves the transaction unmarked, so the row deletion is rolled back.
                kuchikomiDao.delete(this.id);
                // delete corresponding message photo
                ImageUtils.deleteFileQuietly(context, photoPath);

                kuchikomiDao.getHelper().getDatabase().setTransactionSuccessful();
                response = -1;
            } catch (Exception e) {
                response = 0l;
                e.printStackTrace();
            }
            kuchikomiDao.getHelper().getDatabase().endTransaction();
        } else {
            response = 0;
        }

        return response;
    }

    /**
     * Wraps the message fields in an object under the key kuchikomi, with a fresh random_id from
     * PrefsHelper on each call, so two calls give different output. A JSONException is printed,
     * and whatever was built so far is returned.
     */
    public String toJson() {
        final JSONObject mKMain = new JSONObject();
        final JSONObject mMessage = new JSONObject();
        String mEncodedTitle = null;
        String mEncodedDetails = null;
        try {
            // title and details must not be null: getBytes is called on them, and only
            // UnsupportedEncodingException is caught.
            mEncodedTitle = new String(this.title.getBytes(), "UTF-8");
            mEncodedDetails = new String(this.details.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            mMessage.put("random_id", PrefsHelper.generateRandomHex());
            mMessage.put("title", mEncodedTitle);
            // Milliseconds are divided by 1000 and sent as strings; for example, a beginTime of
            // 120000 ms is sent as "120".
            mMessage.put("timestampBegin", String.valueOf(beginTime.getTime() / 1000));
            mMessage.put("timestampEnd", String.valueOf(endTime.getTime() / 1000));
            mMessage.put("details", mEncodedDetails);
            // When photoUrl is null, JSONObject.put removes the key, so the photo field is left
            // out.
            mMessage.put("photo", photoUrl);
            mKMain.put("kuchikomi", mMessage);
            Log.d(TAG, "main json : " + mKMain.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mKMain.toString();
    }

    /***************************************************************************************************
     * GETTERS AND SETTERS
     ***************************************************************************************************/

    public long getId() {
        return id;
    }

    public long getKuchiId() {
        return kuchiId;
    }

    public String getTitle() {
        return title;
    }

    public Date getBeginTime() {
        return this.beginTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public String getDetails() {
        return details;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public int getThanksCount() {
        return thanksCount;
    }

    public String getDateRangeText() {
        // Formats both times with the pattern dd/MM HH:mm in the French locale, then fills them
        // into the komi_kuchikomi_list_date string resource; context must be set, as it is by both
        // constructors.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("dd/MM HH:mm", Locale.FRANCE);
        String mStart = mDateFormat.format(beginTime);
        String mEnd = mDateFormat.format(endTime);
        return String.format(context.getString(R.string.komi_kuchikomi_list_date), mStart, mEnd);
    }

    public boolean isThanked() {
        return thanked;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThanksCount(int thanksCount) {
        this.thanksCount = thanksCount;
    }

    public void setThanked(boolean thanked) {
        this.thanked = thanked;
    }

    public void setBeginTime(Date begin) {
        beginTime = begin;
    }

    public void setEndTime(Date end) {
        endTime = end;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setPhotoPath(String path) {
        photoPath = path;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date date) {
        this.creationDate = date;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    @Override
    public String toString() {
        return "Kuchikomi [mId=" + id + ", mKuchiId=" + kuchiId
                + ", mTitle=" + title + "]";
    }

}
