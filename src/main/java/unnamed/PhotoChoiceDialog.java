/*
 * Shows a dialog listing three photo options, in order: camera, gallery and delete. The tapped
 * index is forwarded to the host activity's PhotoChoiceListener, and the negative button only
 * closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;

import com.pelrenia.citykomi.R;

public class PhotoChoiceDialog extends DialogFragment {

    private PhotoChoiceListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A failed cast is only printed, leaving listener null.
            listener = (PhotoChoiceListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] choices = { getString(R.string.kuchi_create_photo_dialog_camera),
                getString(R.string.kuchi_create_photo_dialog_gallery),
                getString(R.string.kuchi_create_photo_dialog_delete) };

        return new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_menu_camera)
                .setTitle(getString(R.string.kuchi_create_photo_dialog_title))
                .setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, choices), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // The indexes follow the order of the choices array, so the two must be
                        // changed together.
                        switch (item) {
                            case 0:
                                listener.takePhoto();
                                break;
                            case 1:
                                listener.pickFromGallery();
                                break;
                            case 2:
                                listener.deletePhoto();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.generic_cancel), null)
                .create();
    }

    /**
     * Must be implemented by the host activity, not by the fragment that opens the dialog.
     */
    public interface PhotoChoiceListener {
        void takePhoto();

        void pickFromGallery();

        void deletePhoto();
    }

}
