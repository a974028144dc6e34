/*
 * Shows a form for entering a kuchikomi's name, photo, start and end date and time, and details.
 * The host activity acts as both listener (create, update, draft and photo callbacks plus
 * add/remove in a fragment list) and delegate (which kuchikomi to prefill, and which bitmap to
 * show). onCreateView binds the views and hooks a menu item to submit. It then resets the form and
 * calls refresh, which may overwrite the fields from an edit or draft kuchikomi. The startDate and
 * endDate fields are shared state: the pickers change them in place, and submit and onPause read
 * them. onResume registers the fragment and refreshes; onPause pushes the current values through
 * updateKuchikomi and then unregisters.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelrenia.citykomi.R;

import java.util.Calendar;
import java.util.Date;

public class KuchiCreateFragment extends Fragment implements View.OnClickListener, Refreshable {
    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    private final String logTag = getClass().getSimpleName();

    private KuchiCreateListener listener;
    private KuchiCreateDelegate delegate;

    private EditText nameInput;
    private ImageView photoView;
    private Button startDateButton;
    private Button startTimeButton;
    private Button endDateButton;
    private Button endTimeButton;
    private EditText detailsInput;
    private Button cancelButton;

    /**
     * Set by initDefaultDates and replaced by refresh. The picker callbacks change these Date
     * objects in place through setTime rather than assigning new ones.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Set by refresh whenever the delegate holds a draft, and cleared by resetForm. While it is
     * non-null, the cancel button also calls discardDraft.
     */
    private AdminKuchikomi draft;


    public KuchiCreateFragment() {
    }

    public static Fragment newInstance() {
        return new KuchiCreateFragment();
    }

    public interface KuchiCreateListener extends FragmentListOperations {
        void setMenuClickListener(MenuItem.OnMenuItemClickListener listener);

        /**
         * Called only from submit, after its name and date checks pass.
         */
        void createKuchikomi(String name, Date startDate, Date endDate, String details);

        /**
         * Called from every onPause with the raw field values, whether or not the form was
         * submitted or is complete.
         */
        void updateKuchikomi(String name, Date startDate, Date endDate, String details);

        /**
         * Called at the end of refresh only when the delegate's edit kuchikomi was loaded into the
         * form.
         */
        void onDraftLoaded();

        void discardDraft();

        /**
         * Called from refresh after the photo is swapped in photo-only mode.
         */
        void onPhotoUpdated();
    }

    public interface KuchiCreateDelegate {
        AdminKuchikomi getDraftKuchikomi();

        AdminKuchikomi getEditKuchikomi();

        /**
         * When true, refresh replaces only the photo and leaves the text and date fields as they
         * are.
         */
        boolean isPhotoOnly();

        Bitmap getPhotoBitmap();
    }

    /**
     * The activity must implement both interfaces; any failure in either cast is rethrown as a
     * ClassCastException. setRetainInstance keeps this instance, with its dates and draft, across
     * configuration changes.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(getActivity());
        try {
            listener = (KuchiCreateListener) activity;
            delegate = (KuchiCreateDelegate) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() + " must implement KuchiCreateKuchikomiFListenerI or KuchiCreateKuchikomiFDelegateI");
        }
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.kuchi_create_kuchikomi, container, false);
        nameInput = (EditText) rootView.findViewById(R.id.kuchi_create_kuchikomi_name);
        photoView = (ImageView) rootView.findViewById(R.id.kuchi_create_kuchikomi_photo);
        startDateButton = (Button) rootView.findViewById(R.id.kuchi_create_kuchikomi_date_start);
        startTimeButton = (Button) rootView.findViewById(R.id.kuchi_create_kuchikomi_time_start);
        endDateButton = (Button) rootView.findViewById(R.id.kuchi_create_kuchikomi_date_end);
        endTimeButton = (Button) rootView.findViewById(R.id.kuchi_create_kuchikomi_time_end);
        detailsInput = (EditText) rootView.findViewById(R.id.kuchi_create_kuchikomi_details);
        cancelButton = (Button) rootView.findViewById(R.id.kuchi_create_kuchikomi_cancel);

        photoView.setOnClickListener(this);
        // Camera icon placeholder until refresh sets a bitmap.
        photoView.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_camera));
        startDateButton.setOnClickListener(this);
        startTimeButton.setOnClickListener(this);
        endDateButton.setOnClickListener(this);
        endTimeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The menu item runs submit and returns true to mark the click as handled.
        listener.setMenuClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                submit();
                return true;
            }
        });

        // resetForm writes to the views, so it must run after they are bound. refresh runs last so
        // that an edit or draft kuchikomi from the delegate overrides the default values.
        resetForm();
        initDefaultDates();
        refresh();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Both calendars are rebuilt on every click, so each picker opens on the dates currently
        // held.
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTime(startDate);
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(endDate);

        switch (v.getId()) {
            case R.id.kuchi_create_kuchikomi_date_start:
                // DatePickerDialog takes a month counted from 0, the same as Calendar.MONTH, so no
                // adjustment is needed.
                new DatePickerDialog(getActivity(), startDateListener, calendarStart.get(Calendar.YEAR), calendarStart.get(Calendar.MONTH), calendarStart.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.kuchi_create_kuchikomi_time_start:
                // When no start date is held, the incomplete-form alert is shown instead of a time
                // picker.
                if (startDate == null) {
                    showAlert(getString(R.string.kuchi_create_kuchikomi_incompleted));
                } else {
                    // The final true selects the 24-hour view.
                    new TimePickerDialog(getActivity(), startTimeListener, calendarStart.get(Calendar.HOUR_OF_DAY), calendarStart.get(Calendar.MINUTE), true).show();
                }
                break;
            case R.id.kuchi_create_kuchikomi_date_end:
                new DatePickerDialog(getActivity(), endDateListener, calendarEnd.get(Calendar.YEAR), calendarEnd.get(Calendar.MONTH), calendarEnd.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.kuchi_create_kuchikomi_time_end:
                if (endDate == null) {
                    showAlert(getString(R.string.kuchi_create_kuchikomi_incompleted));
                } else {
                    new TimePickerDialog(getActivity(), endTimeListener, calendarEnd.get(Calendar.HOUR_OF_DAY), calendarEnd.get(Calendar.MINUTE), true).show();
                }
                break;
            case R.id.kuchi_create_kuchikomi_photo:
                // The dialog reports the chosen option to the activity through
                // PhotoChoiceListener, not to this fragment.
                new PhotoChoiceDialog().show(getFragmentManager(), "ChoicePictureDialog");
                break;
            case R.id.kuchi_create_kuchikomi_cancel:
                // discardDraft is called only when refresh loaded a draft; the form is reset in
                // both cases.
                if (draft != null) {
                    listener.discardDraft();
                }
                resetForm();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the soft keyboard hidden each time the form comes back.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Any exception from addFragment or refresh is only logged. Registration happens before
        // refresh.
        try {
            listener.addFragment(this);
            refresh();
        } catch (Exception ex) {
            Log.e(logTag, "EXCEPTION_ADD exception error msg : " + ex.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The values are read as they are, possibly empty, and handed on without validation.
        String name = nameInput.getText().toString();
        String details = detailsInput.getText().toString();
        listener.updateKuchikomi(name, startDate, endDate, details);

        try {
            // Only FragmentListManagerException is caught here; other exceptions propagate out of
            // onPause.
            listener.removeFragment(this);
        } catch (FragmentListManagerException ex) {
            Log.e(logTag, "EXCEPTION_REMOVE exception error msg : " + ex.getMessage());
        }
    }

    @Override
    public void refresh() {

        // Three cases: in photo-only mode, only the photo changes; with no draft and no edit
        // kuchikomi, only the delegate's bitmap is shown; otherwise every field is filled from a
        // kuchikomi.
        if (delegate.isPhotoOnly()) {
            Log.d(logTag, "refresh view: only udpate kuchikomi photo");
            photoView.setImageBitmap(delegate.getPhotoBitmap());
            listener.onPhotoUpdated();
        } else if (delegate.getDraftKuchikomi() == null && delegate.getEditKuchikomi() == null) {
            Log.d(logTag, "refresh view: with new kuchikomi to create");
            photoView.setImageBitmap(delegate.getPhotoBitmap());
        } else {
            // When both exist, the edit kuchikomi takes precedence over the draft.
            boolean isEdited = (delegate.getEditKuchikomi() != null);
            AdminKuchikomi kuchikomi = (isEdited) ? delegate.getEditKuchikomi() : delegate.getDraftKuchikomi();

            Log.d(logTag, "refresh view: with kuchikomi to edit");
            // draft is set whenever the delegate holds a draft, even if the kuchikomi shown is the
            // edit one. In that case a later cancel still calls discardDraft.
            if (delegate.getDraftKuchikomi() != null) {
                draft = kuchikomi;
            }

            this.nameInput.setText(kuchikomi.getTitle());
            detailsInput.setText(kuchikomi.getDetails());
            // A photo is loaded from internal storage only for a draft whose path is non-null,
            // non-empty and not "default_photo_path". An edit kuchikomi always shows the
            // delegate's bitmap.
            if (!isEdited && kuchikomi.getPhotoPath() != null && !kuchikomi.getPhotoPath().equals("") && !kuchikomi.getPhotoPath().equals("default_photo_path")) {
                Log.d(logTag, "image not null from edited object");
                photoView.setImageBitmap(ImageUtils.loadBitmapFromInternal(getActivity(), kuchikomi.getPhotoPath()));
            } else {
                if (isEdited) {
                    Log.d(logTag, "image not null from draft object (not sure)");
                } else {
                    Log.d(logTag, "no image from edited object");
                }

                photoView.setImageBitmap(delegate.getPhotoBitmap());
            }


            ////// DATES
            startDate = kuchikomi.getStartDate();
            endDate = kuchikomi.getEndDate();

            Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTime(startDate);
            // Calendar.MONTH counts from 0, hence the +1: month index 2 is shown as month 3.
            startDateButton.setText(Utils.formatTwoDigits(calendarStart.get(Calendar.DAY_OF_MONTH)) + "/" +
                    Utils.formatTwoDigits(calendarStart.get(Calendar.MONTH) + 1) + "/" +
                    Utils.formatTwoDigits(calendarStart.get(Calendar.YEAR)));
            startTimeButton.setText(Utils.formatTwoDigits(calendarStart.get(Calendar.HOUR_OF_DAY)) + ":" +
                    Utils.formatTwoDigits(calendarStart.get(Calendar.MINUTE)));

            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTime(endDate);
            endDateButton.setText(Utils.formatTwoDigits(calendarEnd.get(Calendar.DAY_OF_MONTH)) + "/" +
                    Utils.formatTwoDigits(calendarEnd.get(Calendar.MONTH) + 1) + "/" +
                    Utils.formatTwoDigits(calendarEnd.get(Calendar.YEAR)));
            endTimeButton.setText(Utils.formatTwoDigits(calendarEnd.get(Calendar.HOUR_OF_DAY)) + ":" +
                    Utils.formatTwoDigits(calendarEnd.get(Calendar.MINUTE)));

            // onDraftLoaded fires only in the edit case, not when only a draft was loaded.
            if (isEdited) {
                listener.onDraftLoaded();
            }
        }
    }

    /**
     * Replaces the year, month and day of startDate while keeping its hour and minute. Seconds are
     * set to 0; calendar.set leaves milliseconds untouched.
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int yearP, int monthOfYear, int dayOfMonth) {
            startDateButton.setText(Utils.formatTwoDigits(dayOfMonth) + "/" +
                    Utils.formatTwoDigits(monthOfYear + 1) + "/" +
                    Utils.formatTwoDigits(yearP));

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            calendar.set(yearP, monthOfYear, dayOfMonth, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), 0);

            // Changes the existing Date object instead of assigning a new one to the field.
            startDate.setTime(calendar.getTimeInMillis());
        }
    };

    /**
     * Replaces the hour and minute of startDate and keeps its day; seconds are set to 0.
     */
    private TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            startTimeButton.setText(Utils.formatTwoDigits(hourOfDay) + ":" +
                    Utils.formatTwoDigits(minute));

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute, 0);
            startDate.setTime(calendar.getTimeInMillis());
        }
    };

    /**
     * Same as the start date callback, applied to endDate and its button.
     */
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int yearP, int monthOfYear, int dayOfMonth) {
            endDateButton.setText(Utils.formatTwoDigits(dayOfMonth) + "/" +
                    Utils.formatTwoDigits(monthOfYear + 1) + "/" +
                    Utils.formatTwoDigits(yearP));

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(endDate);
            calendar.set(yearP, monthOfYear, dayOfMonth, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), 0);

            endDate.setTime(calendar.getTimeInMillis());
        }
    };

    /**
     * Same as the start time callback, applied to endDate and its button.
     */
    private TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            endTimeButton.setText(Utils.formatTwoDigits(hourOfDay) + ":" +
                    Utils.formatTwoDigits(minute));

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(endDate);
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute, 0);
            endDate.setTime(calendar.getTimeInMillis());
        }
    };

    /**
     * Start is now and end is exactly one day later. Adding to DAY_OF_MONTH rolls into the next
     * month, so the 31st at 10:00 becomes the 1st at 10:00.
     */
    private void initDefaultDates() {
        startDate = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        endDate = calendar.getTime();
    }

    private void submit() {
        String name = nameInput.getText().toString();
        String details = detailsInput.getText().toString();

        // Rejects an empty name, a missing date, or a start after the end. Equal start and end
        // pass.
        if (name.equals("") || name.equals(null) || startDate == null || endDate == null || startDate.after(endDate)) {
            showAlert(getString(R.string.kuchi_create_kuchikomi_incompleted));
        } else {
            listener.createKuchikomi(name, startDate, endDate, details);
            ConnectionStatus conn = new ConnectionStatus(getActivity());
            // The toast appears only when online; the form is reset either way.
            if (conn.isConnected()) {
                Toast.makeText(getActivity(), getString(R.string.kuchi_create_kuchikomi_sent), Toast.LENGTH_LONG).show();
            }
            resetForm();
        }
    }

    /**
     * Fresh default dates are created on every call. The start date button shows a "today" string
     * rather than the date, and both time buttons show the current hour and minute.
     */
    private void resetForm() {
        initDefaultDates();

        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(endDate);

        nameInput.setText("");
        detailsInput.setText("");
        endDateButton.setText(Utils.formatTwoDigits(calendarEnd.get(Calendar.DAY_OF_MONTH)) + "/" +
                Utils.formatTwoDigits(calendarEnd.get(Calendar.MONTH) + 1) + "/" +
                Utils.formatTwoDigits(calendarEnd.get(Calendar.YEAR)));
        startDateButton.setText(R.string.kuchi_create_kuchikomi_today);
        startTimeButton.setText(Utils.formatTwoDigits(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) + ":" + Utils.formatTwoDigits(Calendar.getInstance().get(Calendar.MINUTE)));
        endTimeButton.setText(Utils.formatTwoDigits(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) + ":" + Utils.formatTwoDigits(Calendar.getInstance().get(Calendar.MINUTE)));
        // Only the image view is reset; nothing is asked of the delegate's bitmap here.
        photoView.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_camera));

        // With draft cleared, a following cancel no longer calls discardDraft.
        draft = null;
    }

    private void showAlert(String message) {

        // The OK button has no listener, so it only closes the alert.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.generic_ok, null);

        alertBuilder.show();
    }


}
