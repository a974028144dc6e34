package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Gives the image request manager (Glide) of a context, such as the one KomiSearchActivity hands
 * to KuchiListAdapter.
 */
public class ImageRequests {

    public static RequestManager getInstance(Context context) {
        return Glide.with(context);
    }
}
