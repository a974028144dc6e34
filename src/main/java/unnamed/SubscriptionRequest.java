/*
 * Abstract layer between BaseRequest and the kuchi subscription requests that only passes both
 * constructors through unchanged.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;

abstract public class SubscriptionRequest extends BaseRequest {


    public SubscriptionRequest(Context aContext, long aId, RequestType aAction, HashMap<String, String> aParams) {
        super(aContext, aId, aAction, aParams);
    }

    public SubscriptionRequest(Context aContext, RequestType aAction) {
        super(aContext, aAction);
    }

}
