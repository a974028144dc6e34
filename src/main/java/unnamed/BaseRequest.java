/*
 * Models one server request that waits in a database buffer. Each subclass fills params, and
 * performRestActions calls the REST client and stores its reply in response. The caller then runs
 * onSuccess or handleFailure, which usually remove the row. save and delete store and remove the
 * request through DataBufferDao, with id -1 meaning not stored. handleFailure must run after
 * performRestActions, because the two-argument constructor leaves response null.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.pelrenia.citykomi.module.komi.controller.KomiBaseActivityBR;
import com.pelrenia.citykomi.module.kuchi.controller.KuchiActivityBR;

import java.util.HashMap;

public abstract class BaseRequest {

    public enum RequestType {
        NONE,
        REGISTER_KOMI,
        UNREGISTER_KOMI,
        UPDATE_KOMI_REGID,
        UPDATE_APP_VERSION,
        SUBSCRIBE_ON_KUCHI,
        SUBSCRIBE_ON_KUCHI_SEARCH,
        UNSUBSCRIBE_ON_KUCHI,
        SUBSCRIBE_ON_KUCHI_GROUP,
        UNSUBSCRIBE_ON_KUCHI_GROUP,
        SEND_THANKS,
        SYNC_KOMI_DATA,
        SYNC_KOMI_ACK,
        SEARCH,
        REGISTER_KUCHI,
        SEND_KUCHIKOMI,
        UPDATE_KUCHIKOMI,
        DELETE_KUCHIKOMI,
        SYNC_KUCHI_DATA,
        SYNC_KUCHI_ACK,
        SYNC_KUCHI_RAZ
    };


    /**
     * Per-subclass tag, for example "SearchRequest", used by every log call in the hierarchy.
     */
    protected final String logTag = this.getClass().getSimpleName();

    protected Context context;
    /**
     * Buffer row id. -1 means the request is not stored, and save, delete and the deduplicating
     * subclass saves all branch on it.
     */
    protected long id;
    protected DataBufferDao database;
    protected KomiKuchiApi restClient;
    protected RequestType action;
    /**
     * Result of the last performRestActions. handleFailure scans its values, not its keys, for
     * status strings such as "500".
     */
    protected HashMap<String, String> response;
    protected HashMap<String, String> params;


    /**
     * Takes a stored id and params. init runs first, so these assignments replace its defaults.
     */
    public BaseRequest(Context aContext, long aId, RequestType aAction, HashMap<String, String> aParams) {
        this.init(aContext);
        this.id = aId;
        this.params = aParams;
        this.action = aAction;
        this.response = new HashMap<>();
    }

    /**
     * For a new request: id stays -1 and params is the empty map from init, which subclass
     * constructors then fill.
     */
    public BaseRequest(Context aContext, RequestType aAction) {
        this.init(aContext);
        this.action = aAction;
    }

    /**
     * Sets the defaults shared by both constructors and builds a separate REST client and buffer
     * DAO for each request.
     */
    private void init(Context aContext) {
        this.context = aContext;
        this.restClient = new KomiKuchiClient(aContext);
        this.id = -1;
        this.action = RequestType.NONE;
        this.params = new HashMap<>();
        this.database = (DataBufferDao) DaoFactory.createDao(this.context, DaoFactory.DaoType.DataBuffer);
    }

    abstract public void onSuccess();
    abstract public HashMap<String, String> performRestActions();

    /**
     * Inserts when id is -1 and stores the new id, otherwise updates the existing row. Any
     * exception resets id to -1, so the return is the row id, or -1 on failure.
     */
    public long save() {
        this.database.getHelper().getWritableDatabase().beginTransaction();

        try {
            if (this.id == -1) {
                this.id = this.database.insert(this);
            } else {
                this.database.update(this);
            }
            this.database.getHelper().getWritableDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(logTag, ".save : BDD error");
            e.printStackTrace();
            this.id = -1;
        }
        // endTransaction commits only if setTransactionSuccessful was reached, so after an
        // exception the write is rolled back.
        this.database.getHelper().getWritableDatabase().endTransaction();

        return this.id;
    }

    /**
     * Ends the transaction and resets id even if the deletion throws, then starts a background
     * garbage collection. The return is always -1.
     */
    public long delete() {
        this.database.getHelper().getWritableDatabase().beginTransaction();

        try {
            this.database.delete(this.id);
            this.database.getHelper().getWritableDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.database.getHelper().getWritableDatabase().endTransaction();
        this.id = -1;

        Utils.freeMemory();

        return this.id;
    }

    public byte[] serializeParams() {
        return SerializationUtil.serialize(this.params);
    }

    public RequestType getAction() {
        return this.action;
    }

    /**
     * The first matching value in the order shown wins, so a reply holding both "500" and "501" is
     * treated as "500". Only "404" and the timeout exceptions keep the row for a later attempt.
     * Every other case deletes it, and unmatched replies are also logged.
     */
    public void handleFailure() {
        if (this.response.containsValue("404")) {
            // 404: the request stays in the buffer
        } else if (this.response.containsValue("500")) {
            delete();
        } else if (this.response.containsValue("ConnectTimeoutException") || this.response.containsValue("SocketTimeoutException") || this.response.containsValue("HttpHostConnectException")) {
            // The row is kept here, so the request stays buffered while the user sees the timeout
            // notice.
            KomiBaseActivityBR.sendAction(this.context, KomiBaseActivityBR.Action.ACTION_DISPLAY_TIMEOUT, "");
        } else if (this.response.containsValue("501")) {
            KomiBaseActivityBR.sendAction(this.context, KomiBaseActivityBR.Action.ACTION_DISPLAY_ERROR_KOMI_UNKNOWN, "");
            delete();
        } else if (this.response.containsValue("502")) {
            KomiBaseActivityBR.sendAction(this.context, KomiBaseActivityBR.Action.ACTION_DISPLAY_ERROR_KUCHI_UNKNOWN, "");
            delete();
        } else if (this.response.containsValue("506")) {
            KomiBaseActivityBR.sendAction(this.context, KomiBaseActivityBR.Action.ACTION_DISPLAY_ERROR_KUCHI_GROUP_ID_UNKNOWN, "");
            delete();
        } else if (this.response.containsValue("504")) {
            KuchiActivityBR.sendAction(this.context, KuchiActivityBR.Action.ACTION_DISPLAY_ERROR_ACCOUNT_UNKNOWN, "");
            delete();
        } else if (this.response.containsValue("503")) {
            delete();
        } else if (this.response.containsValue("510")) {
            delete();
        } else {
            delete();
            Log.e(logTag, "-----------------------------------------------------");
            Log.e(logTag, "Erreur non traitée correctement : " + this.response.toString());
            Log.e(logTag, "-----------------------------------------------------");
        }
    }

    public long getId() {
        return this.id;
    }
}
