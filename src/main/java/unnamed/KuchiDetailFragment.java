/*
 * Shows one Kuchi's details, taken from the host activity through KuchiDelegate, and sends user
 * actions back through KuchiListener. Both are the attached activity, cast in onAttach, so
 * onAttach must run before onCreateView reads from them. onCreateView binds every field and text,
 * loads the two images from internal storage, wires the mute switch to a yes/no dialog and hides
 * each contact row whose value is null or empty. The checkEnabled flag is shared by the switch
 * listener and the dialog's No button, so reverting the switch does not open a second dialog.
 * onResume and onPause add and remove the fragment in the host's fragment list.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.common.graphic.SwitchButton;

/**
 * Fragment displaying a Kuchi details
 */
public class KuchiDetailFragment extends Fragment implements Refreshable {

    /**
     * Tag for the two log lines written when the host's fragment list rejects an add or a remove.
     */
    private final String logTag = this.getClass().getSimpleName();

    /**
     * The attached activity, seen as the receiver of switch, contact and QR code actions; it is
     * set only in onAttach.
     */
    private KuchiListener listener;

    /**
     * The same activity, seen as the source of the Kuchi; onCreateView calls getKuchi() again for
     * each value it shows rather than keeping the object.
     */
    private KuchiDelegate delegate;

    private TextView name;
    private TextView description;
    private TextView switchTitle;
    private SwitchButton muteSwitch;
    private TextView address;
    private TextView tel;
    private TextView email;
    private TextView showWebsite;

    private LinearLayout callLayout;
    private LinearLayout mapLayout;
    private LinearLayout mailLayout;
    private LinearLayout websiteLayout;
    private LinearLayout qrcodeLayout;

    // State variable for the mute switch to avoid choice event recursively
    private boolean checkEnabled;

    private ImageView photo;
    private ImageView logo;
    private TextView showQrcode;

    /**
     * Both casts must succeed; any failure is rethrown as a ClassCastException naming the
     * activity, so a host lacking either interface fails at attach time and not on its first
     * click. setRetainInstance(true) keeps this instance when the activity is recreated, so
     * onAttach runs again on the new activity and both references are reassigned.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(getActivity());
        try {
            listener = (KuchiListener) activity;
            delegate = (KuchiDelegate) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() + " must implement KuchiDetailListenerI or KuchiDetailDelegateI");
        }

        // Keep fragment
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned root itself.
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.komi_kuchi_details, container, false);

        this.photo = (ImageView) rootView.findViewById(R.id.komi_kuchi_details_photo);
        this.logo = (ImageView) rootView.findViewById(R.id.komi_kuchi_details_logo);
        this.name = (TextView)rootView.findViewById(R.id.komi_kuchi_details_name);
        this.description = (TextView)rootView.findViewById(R.id.komi_kuchi_details_description);
        this.muteSwitch = (SwitchButton) rootView.findViewById(R.id.komi_kuchi_details_switch_mute);
        this.switchTitle = (TextView)rootView.findViewById(R.id.switch_title);
        this.showQrcode = (TextView)rootView.findViewById(R.id.komi_kuchi_details_show_qrcode);
        this.callLayout = (LinearLayout) rootView.findViewById(R.id.komi_kuchi_details_call);
        this.mapLayout = (LinearLayout) rootView.findViewById(R.id.komi_kuchi_details_map);
        this.mailLayout = (LinearLayout) rootView.findViewById(R.id.komi_kuchi_details_mail);
        this.websiteLayout = (LinearLayout) rootView.findViewById(R.id.komi_kuchi_details_website);
        this.qrcodeLayout = (LinearLayout) rootView.findViewById(R.id.komi_kuchi_details_qrcode);
        this.address = (TextView) rootView.findViewById(R.id.komi_kuchi_details_address);
        this.tel = (TextView) rootView.findViewById(R.id.komi_kuchi_details_tel);
        this.email = (TextView) rootView.findViewById(R.id.komi_kuchi_details_email);
        this.showWebsite = (TextView) rootView.findViewById(R.id.komi_kuchi_details_show_website);

        // Set fonts
        name.setTypeface(FontCache.getTypeface(FontCache.FontType.Comfortaa_Regular));
        description.setTypeface(FontCache.getTypeface(FontCache.FontType.Comfortaa_Regular));
        switchTitle.setTypeface(FontCache.getTypeface(FontCache.FontType.arial_regular));
        showQrcode.setTypeface(FontCache.getTypeface(FontCache.FontType.arial_regular));
        address.setTypeface(FontCache.getTypeface(FontCache.FontType.arial_regular));
        tel.setTypeface(FontCache.getTypeface(FontCache.FontType.arial_regular));
        email.setTypeface(FontCache.getTypeface(FontCache.FontType.arial_regular));
        showWebsite.setTypeface(FontCache.getTypeface(FontCache.FontType.arial_regular));

        name.setText(delegate.getKuchi().getName());
        description.setText(delegate.getKuchi().getDetails());
        address.setText(delegate.getKuchi().getAddress());
        tel.setText(delegate.getKuchi().getPhoneNumber());
        email.setText(delegate.getKuchi().getMailAddress());
        showWebsite.setText(delegate.getKuchi().getWebSite());

        // Checked means the Kuchi is visible, that is, not muted. The value is set before the
        // change listener is attached below, so this first state opens no dialog.
        muteSwitch.setChecked(delegate.getKuchi().isVisible());
        // Armed so that the first user toggle opens the confirmation dialog.
        checkEnabled = true;
        // Load the kuchi photo and logo from internal storage and display them
        String kuchiLogoPath = delegate.getKuchi().getPhotoPath();
        // An image is loaded only for a non-empty path; otherwise the view keeps what the layout
        // gives it.
        if (kuchiLogoPath != null && !kuchiLogoPath.equals("")) {
            logo.setImageBitmap(ImageUtils.loadBitmapFromInternal(getActivity().getApplicationContext(), kuchiLogoPath));
        }
        String kuchiPhotoPath = delegate.getKuchi().getLogoPath();
        if (kuchiPhotoPath != null && !kuchiPhotoPath.equals("")) {
            photo.setImageBitmap(ImageUtils.loadBitmapFromInternal(getActivity().getApplicationContext(), kuchiPhotoPath));
        }

        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchButton, final boolean isChecked) {
                // With checkEnabled true the change came from the user, and a dialog asks for
                // confirmation. Example: the user turns the switch off, isChecked is false, so the
                // mute message is shown and Yes calls setMuted(false).
                if (checkEnabled) {
                    // Display confirmation dialog
                    String confirmationMsg;
                    if (!isChecked) {
                        confirmationMsg = getActivity().getApplicationContext().getString(R.string.confirm_mute_kuchi_group_kuchis);
                    } else {
                        confirmationMsg = getActivity().getApplicationContext().getString(R.string.confirm_loud_kuchi_group_kuchis);
                    }
                    // The dialog cannot be cancelled, so it ends only through Yes or No. A
                    // dismissal without either would leave the switch moved, with neither setMuted
                    // called nor the switch reverted.
                    new AlertDialog.Builder(getActivity())
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getActivity().getApplicationContext().getString(R.string.confirmation_title))
                            .setMessage(confirmationMsg + " " + delegate.getKuchi().getName() + " ?")
                            .setCancelable(false)
                            .setNegativeButton(getActivity().getApplicationContext().getString(R.string.generic_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Disarm before reverting: setChecked(!isChecked) fires this
                                    // listener again, which then takes the else branch, skips the
                                    // dialog and re-arms the flag.
                                    checkEnabled = false;
                                    muteSwitch.setChecked(!isChecked);
                                }
                            })
                            .setPositiveButton(getActivity().getApplicationContext().getString(R.string.generic_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only a Yes reaches the host; the switch already shows the
                                    // new state, so nothing here changes it.
                                    listener.setMuted(isChecked);
                                }
                            })
                            .create()
                            .show();
                } else {
                    // Reached only by the programmatic revert from No; re-arming lets the next
                    // user toggle ask again.
                    checkEnabled = true;
                }
            }
        });

        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.callNumber();
            }
        });
        mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openMap();
            }
        });
        mailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.sendEmail();
            }
        });
        qrcodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showQrCode();
            }
        });
        websiteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read from the Kuchi at click time, not from the text view.
                listener.openWebsite(delegate.getKuchi().getWebSite());
            }
        });

        // Hide links if not set
        if (delegate.getKuchi().getWebSite() == null || delegate.getKuchi().getWebSite().length() == 0) {
            // Each contact row is hidden when its value is null or empty, so its click handler
            // above cannot be reached with nothing to act on.
            websiteLayout.setVisibility(View.GONE);
        }
        if (delegate.getKuchi().getAddress() == null || delegate.getKuchi().getAddress().length() == 0) {
            mapLayout.setVisibility(View.GONE);
        }
        if (delegate.getKuchi().getPhoneNumber() == null || delegate.getKuchi().getPhoneNumber().length() == 0) {
            callLayout.setVisibility(View.GONE);
        }
        if (delegate.getKuchi().getMailAddress() == null || delegate.getKuchi().getMailAddress().length() == 0) {
            mailLayout.setVisibility(View.GONE);
        }

        refresh();

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Registers with the host's fragment list each time the fragment resumes; any exception from
     * the host is logged and does not stop the resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
        try
        {
            listener.addFragment(this);
        }catch (Exception e)
        {
            Log.e(logTag, "EXCEPTION_ADD excpetion error msg : " + e.getMessage());
        }
    }

    /**
     * Paired with onResume, so each add is matched by a remove. Only FragmentListManagerException
     * is caught here; any other exception from removeFragment propagates.
     */
    @Override
    public void onPause() {
        super.onPause();
        try
        {
            listener.removeFragment(this);
        } catch (FragmentListManagerException exception)
        {
            Log.e(logTag, "EXCEPTION_REMOVE excpetion error msg : " + exception.getMessage());
        }
    }

    /**
     * Interface used to receive Kuchi objects from the parent activity
     */
    public interface KuchiDelegate{
        Kuchi getKuchi();
    }

    /**
     * Interface used for the communication with the parent activity
     */
    public interface KuchiListener extends FragmentListOperations {
        /**
         * Called when the user confirms a change of the switch
         * @param muted the new checked state of the switch, false when the Kuchi is muted
         */
        void setMuted(boolean muted);

        /**
         * Called when the user clicks the show qrcode button
         */
        void showQrCode();

        /**
         * Contact actions; each is wired to a row that onCreateView hides when the matching Kuchi
         * value is null or empty.
         */
        void callNumber();
        void openWebsite(String url);
        void sendEmail();
        void openMap();
    }

    /**
     * Refreshable hook called from onCreateView and onResume; it changes nothing here, since all
     * values are bound once in onCreateView.
     */
    @Override
    public void refresh() {}
}
