/*
 * Sends a search query, with at most one SEARCH row waiting in the buffer. A successful reply body
 * is split into KomiSync rows that share one random sync id. That id is then sent with
 * ACTION_KOMI_SEARCH_DONE.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.pelrenia.citykomi.module.komi.controller.KomiBaseActivityBR;

import java.util.HashMap;
import java.util.List;

public class SearchRequest extends BaseRequest {

    public SearchRequest(Context aContext, String aKomiId, String aSearchParam) {
        super(aContext, RequestType.SEARCH);
        this.params.put("KK_id", aKomiId);
        this.params.put("search", aSearchParam);
    }

    public SearchRequest(Context aContext, long aId, HashMap<String, String> aParams) {
        super(aContext, aId, RequestType.SEARCH, aParams);
    }

    @Override
    public HashMap<String, String> performRestActions() {
        Log.d(this.logTag, "performRestActions");
        this.response = this.restClient.searchKomi(this.params);

        return this.response;
    }

    /**
     * A new request is dropped when any SEARCH row is already buffered, whatever its query. The
     * return is then -1, the same value super.save gives on a database error.
     */
    @Override
    public long save() {
        long result = -1;
        boolean isSaved = false;

        if (id == -1) {
            List<BaseRequest> sameBuffers = this.database.getBuffersByType(this.action);
            Log.i("DATABUFFER",sameBuffers.toString());
            if (sameBuffers.size() >= 1) {
                Log.i(logTag, "Déjà dans la file d'attente");
                isSaved = true;
            }
        }

        if (!isSaved) {
            result = super.save();
        }

        return result;
    }

    @Override
    public void onSuccess() {
        Log.i(logTag, "Succès de la recherche !");

        try {
            String body = this.response.get("body");

            // Math.random() is below 1, so the value runs from 1 to 1,000,000,000 and fits in an
            // int.
            int syncId = (int) (Math.random() * 1000000000 + 1);
            int bufferSize = body.length();
            // The body is stored in chunks of 2,000,000 characters
            int range = bufferSize / 2000000 + 1;

            // Example: a body of 4,500,000 characters gives range 3, and the loop stores [0,
            // 2,000,000), [2,000,000, 4,000,000) and [4,000,000, 4,500,000).
            for (int i = 0; i < range; i++) {
                String subBody;
                // The last chunk runs to the end of the body instead of taking a full 2,000,000
                // characters.
                if (range == 1 || i+1 == range) {
                    subBody = body.substring(i * 2000000, bufferSize);
                } else {
                    subBody = body.substring(i*2000000,i*2000000 + 2000000);
                }

                KomiSync komiSync = new KomiSync(this.context, syncId, i, subBody);
                komiSync.save();
            }

            KomiBaseActivityBR.sendAction(this.context, KomiBaseActivityBR.Action.ACTION_KOMI_SEARCH_DONE, String.valueOf(syncId));

        } catch (Exception e) {
            e.printStackTrace();
            KomiBaseActivityBR.sendAction(this.context, KomiBaseActivityBR.Action.ACTION_KOMI_SEARCH_FAILED, "");
        }

        // Runs after either outcome, so the row is removed whether or not the chunks were stored.
        this.delete();
    }

    /**
     * Every failure reports the search as failed and removes the row. The shared table is not
     * used, so timeouts are not kept for another attempt.
     */
    @Override
    public void handleFailure() {
        Log.w(logTag, "onFailed");
        KomiBaseActivityBR.sendAction(this.context, KomiBaseActivityBR.Action.ACTION_KOMI_SEARCH_FAILED, "");
        delete();
    }

}
