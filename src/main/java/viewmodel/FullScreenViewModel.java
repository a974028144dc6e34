/*
 * Feeds the full screen view through LiveData. loadQrCode draws a QR code of a share link on the
 * calling thread. loadImage, run off the main thread, first posts the stored thumbnail and then
 * the downloaded full image. loading starts true and is set false when either load ends.
 * saveVisible turns true only once a full image has decoded.
 */
package viewmodel;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.pelrenia.citykomi.R;

import feed.ServiceManager;
import links.ShareLinkBuilder;
import model.KuchikomiContent;
import unnamed.QrCodeWriter;

/**
 * The full screen view: a message's image (its stored thumbnail, then the full image downloaded)
 * or a QR code of a link (type 1: a kuchi, 4: the user's ADN).
 */
public class FullScreenViewModel extends AndroidViewModel {
    public final MutableLiveData<Bitmap> thumbnail = new MutableLiveData<>();
    public final MutableLiveData<Bitmap> image = new MutableLiveData<>();
    /**
     * Starts true so the view shows progress before any load has run.
     */
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>(true);
    public final MutableLiveData<Boolean> saveVisible = new MutableLiveData<>(false);

    public FullScreenViewModel(@NonNull Application application) {
        super(application);
    }

    public void loadQrCode(int type, String value) {
        // ShareLinkBuilder gets the type and value; when it returns null, no image is set and only
        // loading ends.
        String link = new ShareLinkBuilder(type, value, getApplication().getString(R.string.premium_download_url)).build();
        if (link != null) {
            try {
                // setValue needs the main thread, unlike loadImage's postValue. The code is drawn
                // at 512 by 512 pixels.
                image.setValue(new QrCodeWriter(link, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 512).generate());
            } catch (WriterException e) {
                // A failed encoding publishes null so an older image is not kept.
                image.setValue(null);
            }
        }
        loading.setValue(false);
    }

    /** Runs off the main thread: the stored image first, then the full one from the service. */
    public void loadImage(long id) {
        Application app = getApplication();
        // decodeFile returns null when no stored file exists, and that null is posted as the
        // thumbnail.
        thumbnail.postValue(BitmapFactory.decodeFile(app.getFileStreamPath(new KuchikomiContent(2, id, null).getImageFileName()).getPath()));
        byte[] full = ServiceManager.getInstance().downloadPhoto(app, id);
        Bitmap bitmap = full == null ? null : BitmapFactory.decodeByteArray(full, 0, full.length);
        // A failed download or a body that does not decode leaves image and saveVisible as they
        // were, so the thumbnail stays shown.
        if (bitmap != null) {
            image.postValue(bitmap);
            saveVisible.postValue(true);
        }
        loading.postValue(false);
    }
}
