package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelrenia.citykomi.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * Card for one kuchikomi of a kuchi. User actions are forwarded to the hosting activity through
 * KuchiCardListener.
 */
public class KuchiCard extends Card {

    // Callback to handle possible actions when the user interact with the card
    private KuchiCardListener listener;

    private Kuchi kuchi;
    private Kuchikomi kuchikomi;
    private boolean expandable;

    // Store the views to get them easily
    private TextView title;
    private TextView validity;
    private TextView text;
    private TextView thanksCount;
    private ImageView photo;
    private ImageView logo;
    private Button actionButton;
    private LinearLayout photoLayout;
    private LinearLayout layout;
    private ImageView thanksArrow;
    private TextView shareButton;

    private RequestOptions imageOptions;

    /**
     * Constructor.
     * @param context App context to initialize the card
     */
    public KuchiCard(FragmentActivity context, Kuchi kuchi, Kuchikomi kuchikomi, boolean expandable) {
        this(context, R.layout.komi_kuchikomi_list_item);
        // If the context does not implement KuchiCardListener, the stack trace is printed and
        // listener stays null. Every click handler below then throws NullPointerException.
        try{
            this.listener = (KuchiCardListener) context;
        } catch (Exception e){
            e.printStackTrace();
        }
        this.kuchi = kuchi;
        this.kuchikomi = kuchikomi;
        this.expandable = expandable;
        // The same options object is applied to every image load in loadImage.
        imageOptions = new RequestOptions();
        imageOptions.centerCrop();
        imageOptions.dontAnimate();
        imageOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    /**
     * Constructor.
     * @param context the context to load the card
     * @param layout the layout used to initialize the card
     */
    public KuchiCard(Context context, int layout){
        super(context, layout);
    }

    /**
     * Must be called after construction. The two card callbacks report onDetailsClick with
     * visible false and true respectively.
     */
    public void setupActions(){
        addCardHeader(new CardHeader(mContext));
        //Set the swipe actions
        setOnSwipeListener(new Card.OnSwipeListener() {
            @Override
            public void onSwipe(Card card) {
                listener.onDetailsClick(kuchikomi, false);
            }
        });
        setOnUndoSwipeListListener(new Card.OnUndoSwipeListListener() {
            @Override
            public void onUndoSwipe(Card card) {
                listener.onDetailsClick(kuchikomi, true);
            }
        });
        setSwipeable(expandable);
    }

    /**
     * Populate the view elements and set their fonts and actions.
     * @param parent The ViewGroup that contains the card.
     * @param view The view to populate with the Kuchi's data.
     */
    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        if (view != null) {
            // Find card views and store them for better performances
            layout = (LinearLayout) parent.findViewById(R.id.kuchikomi_list_item_layout);
            photoLayout = (LinearLayout) parent.findViewById(R.id.kuchikomi_list_item_photo_layout);
            title = (TextView) parent.findViewById(R.id.kuchikomi_list_item_title);
            logo = (ImageView) parent.findViewById(R.id.kuchikomi_list_kuchi_item_logo);
            validity = (TextView) parent.findViewById(R.id.kuchikomi_list_item_validity);
            thanksCount = (TextView) parent.findViewById(R.id.kuchikomi_list_item_nb_thanks);
            photo = (ImageView) parent.findViewById(R.id.kuchikomi_list_item_photo);
            text = (TextView) parent.findViewById(R.id.kuchikomi_list_item_text);
            actionButton = (Button) parent.findViewById(R.id.kuchikomi_list_item_button_actions);
            thanksArrow = (ImageView) parent.findViewById(R.id.kuchikomi_thanks_arrow);
            shareButton = (TextView) parent.findViewById(R.id.kuchikomi_list_item_share);

            // Load the current logo to check if we need to update the image
            String logoKuchiPath = kuchi.getPhotoPath();
            Uri kuchiLogoUri= Uri.fromFile(mContext.getFileStreamPath(logoKuchiPath));
            String currentKuchikomiPhotoPath = kuchikomi.getPhotoPath();
            boolean isPicturesLoaded = false;
            // Check for a tag containing the ID of the current Kuchikomi to avoid reloading the pictures
            if(view.getTag()!=null){
                isPicturesLoaded = view.getTag().equals(kuchikomi.getId());
                view.setTag(kuchikomi.getId());
            } else {
                view.setTag(kuchikomi.getId());
            }

            if(!isPicturesLoaded){
                // The size is used as both width and height: 150 for the logo here and 400 for the
                // photo.
                loadImage(view, logo, mContext, kuchiLogoUri, kuchikomi.getId(), 150);
            }

            if(currentKuchikomiPhotoPath != null && !currentKuchikomiPhotoPath.equals("")) {
                try {
                    Uri kuchikomiPhotoUri= Uri.fromFile(mContext.getFileStreamPath(currentKuchikomiPhotoPath));

                    photoLayout.setVisibility(View.VISIBLE);
                    if(!isPicturesLoaded){
                        loadImage(view, photo, mContext, kuchikomiPhotoUri, kuchikomi.getId(), 400);
                    }
                } catch (Error e){
                    e.printStackTrace();
                    // The photo was unavailable, hide the layout
                    photoLayout.setVisibility(View.GONE);
                }
            } else {
                photoLayout.setVisibility(View.GONE);
                Glide.with(mContext).clear(photo);
            }

            // Set the text values in their corresponding TextViews
            title.setText(kuchikomi.getTitle());
            validity.setText(kuchikomi.getDateRangeText());
            text.setText(kuchikomi.getDetails());
            String thanksText;
            // Below 1000 the count is shown as is. Otherwise integer division by 100 truncates to
            // hundreds, then dividing by 10 gives thousands: 1234 becomes 12, then 1.2, shown as
            // "1,2K" because Locale.FRANCE uses a decimal comma. 1999 shows "1,9K", since it
            // truncates rather than rounds. 2000 becomes 2.0 and shows "2K".
            if (kuchikomi.getThanksCount() < 1000) {
                thanksText = String.valueOf(kuchikomi.getThanksCount());
            } else {
                double thanksValueInK = ((double) (kuchikomi.getThanksCount() / 100) / 10);
                if (thanksValueInK > Math.floor(thanksValueInK)) {
                    // The double value has a decimal part
                    thanksText = String.format(Locale.FRANCE, "%.1fK", thanksValueInK);
                } else {
                    // The double value is a whole number
                    thanksText = String.format(Locale.FRANCE, "%.0fK", thanksValueInK);
                }
            }
            thanksCount.setText(thanksText);
            // Both branches set the text and the enabled state so a recycled view never keeps
            // another kuchikomi's button state.
            if(kuchikomi.isThanked()) {
                actionButton.setText(R.string.komi_kuchikomi_list_already_thanks);
                actionButton.setEnabled(false);
            } else {
                actionButton.setText(R.string.komi_kuchikomi_list_thanks);
                actionButton.setEnabled(true);
            }

            // Dim the card if the Kuchikomi is outdated
            if (kuchikomi.getEndTime().before(new Date())) {
                layout.setBackgroundResource(R.color.kuchikomi_expired_background);
                logo.setAlpha(0.5f);
                photo.setAlpha(0.5f);
                title.setAlpha(0.5f);
                actionButton.setAlpha(0.5f);
                validity.setAlpha(0.5f);
                thanksCount.setAlpha(0.5f);
                thanksArrow.setAlpha(0.5f);
                text.setAlpha(0.5f);
            } else {
                layout.setBackgroundResource(R.color.kuchikomi_valid_background);
                logo.setAlpha(1.0f);
                photo.setAlpha(1.0f);
                title.setAlpha(1.0f);
                actionButton.setAlpha(1.0f);
                validity.setAlpha(1.0f);
                thanksCount.setAlpha(1.0f);
                thanksArrow.setAlpha(1.0f);
                text.setAlpha(1.0f);
            }


            // Set the fonts
            title.setTypeface(FontCache.getTypeface(FontCache.FontType.terminal_dosis_bold));
            validity.setTypeface(FontCache.getTypeface(FontCache.FontType.arial_regular));
            text.setTypeface(FontCache.getTypeface(FontCache.FontType.arial_regular));
            thanksCount.setTypeface(FontCache.getTypeface(FontCache.FontType.terminal_dosis_semi_bold));
            actionButton.setTypeface(FontCache.getTypeface(FontCache.FontType.arial_regular));
            shareButton.setTypeface(FontCache.getTypeface(FontCache.FontType.arial_regular));


            // Bind an action to the photo click
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPhotoClick(kuchikomi.getPhotoPath());
                }
            });
            // Bind an action to the logo click
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLogoClick(kuchi);
                }
            });

            // Bind an action to the actionButton click
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onThanksClick(kuchikomi);
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onShareClick(kuchikomi, kuchi);
                }
            });
        }
    }

    /**
     * Hides the view, then decodes the image on an AsyncTask worker. The blocking get() runs
     * there, off the UI thread. The bitmap is posted to the main looper and shown only if the
     * view's tag still equals id. On interruption or a failed load the view stays GONE.
     */
    public void loadImage(final View view, final ImageView imageView, Context context, final Uri uri, final long id, final int size){
        imageView.setVisibility(View.GONE);

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = Glide.with(KuchiCard.this.getContext()).asBitmap().load(uri).apply(imageOptions).submit(size,size).get();
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The view may have been rebound while loading. A different tag means
                            // this bitmap belongs to a previous kuchikomi and is discarded.
                            if(view.getTag().equals(id)) {
                                imageView.setImageBitmap(bitmap);
                                imageView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Interface used to run methods on the activity displaying the cards.
     */
    public interface KuchiCardListener {
        /**
         * Called when the photo is clicked on
         */
        void onPhotoClick(String photoPath);

        /**
         * Called when the logo is clicked on
         */
        void onLogoClick(Kuchi kuchi);
        /**
         * Called when the thanks button is clicked on
         */
        void onThanksClick(Kuchikomi kuchikomi);
        /**
         * Called when the card is swiped off (visible false) or put back by undo (visible true)
         */
        void onDetailsClick(Kuchikomi kuchikomi, boolean visible);
        /**
         * Called when the share button is clicked on
         */
        void onShareClick(Kuchikomi kuchikomi, Kuchi kuchi);
    }
}
