/*
 * Runs the admin screen of a Kuchi: a ViewPager of fragments in which page 1 is the form that
 * creates or edits kuchikomi. onCreate builds the pager and starts loading the Kuchi's items from
 * storage. KuchiActivityBR, registered in onResume and unregistered in onPause, ends that loading
 * through stopLoading. updateMenuTitle then dispatches to every registered Refreshable fragment.
 * Fragments share state through the delegate methods: the current photo, the draft being edited,
 * and KuchikomiHolder, which carries form content and a photo across pauses. Photos come from the
 * gallery or the camera and replace the camera placeholder. Pausing without an external launch
 * ends the activity.
 */
package com.pelrenia.citykomi.module.kuchi.controller;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.appcontroller.ApplicationController;
import com.pelrenia.citykomi.module.komi.controller.FullScreenActivity;
import com.pelrenia.citykomi.module.kuchi.preferences.KuchiPreferencesActivity;

import java.io.File;
import java.util.Date;

import unnamed.CallbackList;
import unnamed.CguDialogFragment;
import unnamed.ConnectionStatus;
import unnamed.DeleteKuchikomiDialogFragment;
import unnamed.ExitDialogFragment;
import unnamed.FontCache;
import unnamed.ImageUtils;
import unnamed.Kuchikomi;
import unnamed.AdminKuchikomi;
import unnamed.KuchikomiAdapter;
import unnamed.KuchikomiController;
import unnamed.KuchikomiHolder;
import unnamed.KuchikomiPagerAdapter;
import unnamed.KuchiCreateFragment;
import unnamed.KuchiKuchikomiListFragment;
import unnamed.KuchiStatsFragment;
import unnamed.PhotoChoiceDialog;
import unnamed.PrefsHelper;
import unnamed.Refreshable;
import unnamed.FragmentListManagerException;

public class KuchiActivity extends FragmentActivity implements
		ActionBar.TabListener, CguDialogFragment.DialogListener,
		ExitDialogFragment.AppDialogFragmentExitKuchiAdminListener,
		DeleteKuchikomiDialogFragment.DeleteKuchikomiListener,
		KuchiCreateFragment.KuchiCreateDelegate, KuchiCreateFragment.KuchiCreateListener,
		KuchiKuchikomiListFragment.KuchiListDelegate, KuchiKuchikomiListFragment.KuchiListListener,
		KuchiStatsFragment.KuchiStatsDelegate, KuchiStatsFragment.KuchiStatsListener,
		KuchikomiAdapter.KuchikomiItemListener, PhotoChoiceDialog.PhotoChoiceListener {

	/**
	 * Log tag, taken from the runtime class name.
	 */
	private final String logTag = getClass().getSimpleName();
	private ViewPager viewPager;

	private PagerTabStrip tabStrip;
	private KuchikomiPagerAdapter pagerAdapter;

	/**
	 * Set just before another screen is started so that the next onPause keeps this activity
	 * alive; onPause resets it to false.
	 */
	private boolean launchingExternal;
	/**
	 * Set only through startLoading and stopLoading, and reported to fragments by isSyncing.
	 */
	private boolean loading;
	/**
	 * True only while photo holds a real image rather than the camera placeholder; createKuchikomi
	 * encodes the photo only in that case.
	 */
	private boolean hasPhoto = false;
	/**
	 * Set whenever the photo changes, exposed through isPhotoOnly and cleared by onPhotoUpdated.
	 */
	private boolean refreshRequired = false;

	private ConnectionStatus networkHelper;
	/**
	 * Starts as the placeholder camera icon, and returns to it after a publish, a discard or a
	 * delete.
	 */
	private Bitmap photo;
	/**
	 * Draft being edited, always stored as a clone. When it is non-null, the form edits an
	 * existing item and the publish item shows the edit title.
	 */
	private AdminKuchikomi kuchikomi;

	private KuchiActivityBR receiver;
	private ApplicationController appController;
	private CallbackList fragments;

	private MenuItem publishItem;
	private MenuItem preferencesItem;

	/**
	 * Supplied by the form fragment through setMenuClickListener. It is attached when the menu is
	 * built, so the publish item gets whatever value is held at that moment, null included.
	 */
	private MenuItem.OnMenuItemClickListener menuClickListener;

	/**
	 * File URI of the camera output or the picked image; saved in onSaveInstanceState so the
	 * camera result can still be read after the activity is recreated.
	 */
	private Uri photoUri;

	// Set after a photo result so that onResume keeps the new photo
	private boolean photoResultPending = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kuchi_container);
		// The camera's file survives the process being killed while the camera app is open.
		if (savedInstanceState != null) {
			// Restores the camera file URI written by onSaveInstanceState.
			photoUri = savedInstanceState.getParcelable("photoUri");
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getString(R.string.actionbar_admin));

		appController = (ApplicationController) getApplication();
		fragments = new CallbackList();

		receiver = new KuchiActivityBR(appController, this);
		networkHelper = new ConnectionStatus(this);

		// KuchikomiPagerAdapter
		pagerAdapter = new KuchikomiPagerAdapter(this,
				getSupportFragmentManager());

		// PagerTabStrip
		tabStrip = (PagerTabStrip) findViewById(R.id.kuchi_container_pager_tab_stripe);
		tabStrip.setDrawFullUnderline(false);

		// Only the TextView children present at this moment receive the font; tab labels added
		// later keep the default typeface.
		for (int i = 0; i < tabStrip.getChildCount(); ++i) {
			View mNextChild = tabStrip.getChildAt(i);
			if (mNextChild instanceof TextView) {
				TextView mTextViewToChange = ((TextView) mNextChild);
				mTextViewToChange.setTypeface(FontCache
						.getTypeface(FontCache.FontType.arial_regular));
			}
		}

		viewPager = (ViewPager) findViewById(R.id.kuchi_container_viewpager);
		viewPager.setAdapter(pagerAdapter);

		viewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {

						// Hides the soft keyboard left open by the form whenever the user swipes
						// to another page.
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(
								viewPager.getWindowToken(), 0);

						// The publish item is shown only on page 1, the form. Every other page
						// shows preferences instead. A page restored before the menu exists gets
						// its items from onCreateOptionsMenu.
						if (publishItem == null) {
							return;
						}
						if (position == 1) {
							preferencesItem.setVisible(false);
							publishItem.setVisible(true);
						} else {
							publishItem.setVisible(false);
							preferencesItem.setVisible(true);
						}

					}
				});

		// Placeholder shown by the form until a real photo is chosen; hasPhoto stays false.
		this.photo = BitmapFactory.decodeResource(getResources(),
				android.R.drawable.ic_menu_camera);

		// Loading starts before the fetch so isSyncing is already true; it stays true until an
		// ACTION_REFRESH broadcast calls stopLoading.
		this.startLoading();
		this.appController.getStorage().fetchItem(
				PrefsHelper.getKuchiId(getApplicationContext()));
	}

	/**
	 * 4 Cases : 1. no kuchikomi & no photo or photo, 2. kuchikomi no photo, 3.
	 * kuchikomi & photo, 4. kuchikomi & no photo
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Restores form content kept in KuchikomiHolder from an earlier pause, as long as it has
		// not been cleared.
		if (!KuchikomiHolder.isCleared()) {
			KuchikomiHolder kuchikomiHolder = KuchikomiHolder
					.getInstance(getApplicationContext());
			// onActivityResult runs before onResume, so without the pending flag the holder's
			// older bitmap would overwrite a photo chosen just now.
			if (kuchikomiHolder.getBitmap() != null && !photoResultPending) {
				this.photo = kuchikomiHolder.getBitmap();
				hasPhoto = true;
			}
			if (kuchikomiHolder.isEnabled()) {
				// A clone goes into the draft so that edits on it leave the holder's object
				// unchanged; an enabled holder puts the pager back into edit mode.
				this.kuchikomi = (AdminKuchikomi) kuchikomiHolder.getKuchikomi().clone();
				pagerAdapter.setEditMode(true);
			}
		}
		// The flag protects only the one onResume that follows a photo result.
		if (photoResultPending) {
			photoResultPending = false;
		}

		// Set to 1 here and back to 0 in onPause, so the count is 1 only while this screen is in
		// the foreground.
		appController.setActiveCount(1);
		if (this.appController.getSyncManager().isRunning()) {
			this.appController.getSyncManager().restart();
		}
		// The action string must equal the one used by KuchiActivityBR.sendAction, or no broadcast
		// reaches this receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				this.receiver,
				new IntentFilter(
						"com.pelrenia.kuchikomi.module.kuchi.controller.KUCHI_ACTIVITY_BROADCAST_RECEIVER"));

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the camera branch of onActivityResult find its file after the process was killed
		// while the camera app was open.
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	protected void onPause() {
		super.onPause();
		appController.setActiveCount(0);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

		// Any pause without an external launch, such as the Home button, calls the inherited back
		// handling directly; this skips the exit dialog and ends the activity.
		if (!launchingExternal) {
			super.onBackPressed();
		} else {
			launchingExternal = false;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.kuchi_menu, menu);
		this.preferencesItem = menu
				.findItem(R.id.kuchi_menu_preferences_activity);
		this.publishItem = menu.findItem(R.id.kuchi_menu_publish);
		// Same rule as the page listener: only page 1 shows publish, every other page shows
		// preferences.
		this.publishItem.setVisible(viewPager.getCurrentItem() == 1);
		this.preferencesItem.setVisible(viewPager.getCurrentItem() != 1);
		this.publishItem.setOnMenuItemClickListener(menuClickListener);
		this.updateMenuTitle();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;
		switch (item.getItemId()) {
		// Up behaves like Back, so it opens the exit confirmation instead of navigating.
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;
		case R.id.kuchi_menu_preferences_activity:
			// Marks the launch as external so that the pause it causes does not end this activity.
			launchingExternal = true;
			Intent intent = new Intent(KuchiActivity.this,
					KuchiPreferencesActivity.class);
			if (intent != null) {
				startActivity(intent);
			}
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// Back only asks for confirmation; onExitConfirmed performs the real back action.
		DialogFragment dialogFragment = new ExitDialogFragment();
		dialogFragment.show(getFragmentManager(), "DialogExitKuchiAdmin");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results change nothing, not even refreshRequired.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Gallery result, request code 1 from pickFromGallery: the content URI from data is
			// resolved to a file path, cropped square, rotated by EXIF with flag true, then
			// scaled.
			case 1:
				photoUri = data.getData();
				String realPathFromURI = ImageUtils.getRealPathFromUri(
						getApplicationContext(), photoUri);

				Bitmap rawPhoto = ImageUtils.loadSquareBitmap(realPathFromURI);
				Bitmap rotatedPhoto = rawPhoto;

				// Rotation
				if (rawPhoto != null) {
					if (ImageUtils.hasExifOrientation(
							getApplicationContext(), photoUri, true)) {
						rotatedPhoto = ImageUtils.applyExifRotation(
								getApplicationContext(), photoUri, true, rawPhoto);
					} else {
						// Without EXIF orientation the photo is kept unrotated and the user is
						// only warned.
						Toast.makeText(getApplicationContext(),
								getString(R.string.kuchi_create_photo_error_orientation),
								Toast.LENGTH_SHORT).show();
					}
				}
				// Scaling
				if (rotatedPhoto != null) {
					// Scales to 640, the same value the camera branch uses.
					rotatedPhoto = ImageUtils.scaleBitmap(rotatedPhoto, 640);
				}
				if (rotatedPhoto != null) {
					photo = rotatedPhoto;
					this.hasPhoto = true;

				} else {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.kuchi_create_photo_error_importation),
							Toast.LENGTH_SHORT).show();
				}
				// Clean up the tmp file that been copied into the sdcard root
				ImageUtils.deleteFileQuietly(this, photoUri.getPath());

				// Keeps the next onResume from replacing this photo with the holder's bitmap.
				photoResultPending = true;

				break;
			// Camera result, request code 2 from takePhoto: data is not read here; the file comes
			// from photoUri, and it is scaled before it is rotated, with flag false.
			case 2:
				Bitmap rawBitmap = ImageUtils.loadSquareBitmap(photoUri
						.getPath());
				if (rawBitmap != null) {
					rawBitmap = ImageUtils.scaleBitmap(rawBitmap, 640);
				}
				if (rawBitmap != null) {
					if (ImageUtils.hasExifOrientation(
							getApplicationContext(), photoUri, false)) {
						rawBitmap = ImageUtils.applyExifRotation(
								getApplicationContext(), photoUri, false,
								rawBitmap);
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.kuchi_create_photo_error_orientation),
								Toast.LENGTH_SHORT).show();
					}
				}
				if (rawBitmap != null) {
					photo = rawBitmap;
					this.hasPhoto = true;
				} else {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.kuchi_create_photo_error_taking),
							Toast.LENGTH_SHORT).show();
				}
				// Clean up the tmp file that been copied into the sdcard root
				ImageUtils.deleteFileQuietly(this, photoUri.getPath());
				// Same protection of the new photo as in the gallery branch.
				photoResultPending = true;

				break;
			default:
				break;
			}
			// Any successful result, unknown request codes included, marks the photo for refresh
			// and redispatches to the fragments.
			refreshRequired = true;
			updateMenuTitle();
		}
	}

	/**
	 * synchronized on the activity, like stopLoading, so loading and the refresh that follows are
	 * not interleaved between these two methods.
	 */
	public synchronized void startLoading() {
		this.loading = true;
		this.updateUi();
	}

	public synchronized void stopLoading() {
		this.loading = false;
		this.updateUi();
	}

	public void updateUi() {
		this.updateMenuTitle();
	}

	/**
	 * Besides the title, it is the general refresh: every call ends by dispatching to all
	 * registered fragments, even before the menu exists.
	 */
	private void updateMenuTitle() {
		if (this.publishItem != null) {
			if (kuchikomi != null) {
				this.publishItem.setTitle(R.string.kuchi_kuchikomilist_edit);
			} else {
				this.publishItem
						.setTitle(R.string.kuchi_create_kuchikomi_post);
			}
		}
		fragments.dispatchAll();
	}

	@Override
	public boolean isSyncing() {
		return this.loading;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Keeps the pager on the page of the tab that was selected.
		this.viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void addFragment(Fragment fragment) throws FragmentListManagerException {
		try {
			// A fragment that is not Refreshable fails the cast, and the cause is dropped when
			// FragmentListManagerException is thrown.
			this.fragments.addCallback((Refreshable) fragment);
		} catch (Exception e) {
			throw new FragmentListManagerException("EXCEPTION_ADD");
		}
	}

	@Override
	public void removeFragment(Fragment fragment) throws FragmentListManagerException {
		try {
			this.fragments.remove(fragment);
		} catch (Exception e) {
			throw new FragmentListManagerException("EXCEPTION_REMOVE");
		}
	}

	@Override
	public Bitmap getPhotoBitmap() {
		return this.photo;
	}

	/**
	 * Open the image browser from using the GALLERY
	 */
	@Override
	public void pickFromGallery() {
		// Request code 1 selects the gallery branch of onActivityResult.
		launchingExternal = true;
		Intent intentPhotoPicker = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intentPhotoPicker.setType("image/*");
		startActivityForResult(Intent.createChooser(intentPhotoPicker,
				"Complete action using"), 1);
	}

	/**
	 * Open the CAMERA app to take a photo
	 */
	@Override
	public void takePhoto() {
		launchingExternal = true;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The current time in milliseconds makes the file name unique per shot; photoUri is
		// assigned before the launch because the result branch reads only this field.
		photoUri = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(),
				"tmp_avatar_"
						+ String.valueOf(System.currentTimeMillis()) + ".jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		try {
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 2);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			// When no camera app handles the intent, the flag is reset so the next pause ends the
			// activity as usual.
			launchingExternal = false;
			Toast.makeText(getApplicationContext(),
					getString(R.string.kuchi_create_photo_error_taking),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reset the photo to the placeholder bitmap
	 */
	@Override
	public void deletePhoto() {
		if (kuchikomi != null) {
			// An empty path is one of the values onEditClick treats as having no photo.
			kuchikomi.setPhotoPath("");
		}
		this.photo = BitmapFactory.decodeResource(getResources(),
				android.R.drawable.ic_menu_camera);
		this.hasPhoto = false;
		refreshRequired = true;
		updateMenuTitle();
	}

	@Override
	public void createKuchikomi(final String title, final Date beginTime,
			final Date endTime, final String description) {

		// Offline, a waiting dialog is shown, but the send below still goes ahead.
		if (networkHelper.isConnected() == false) {
			DialogFragment dialogWaitingConnexion = CguDialogFragment
					.newInstance(CguDialogFragment.CguType.KOMI_IS_WAITING_INTERNET_CONNEXION);

			dialogWaitingConnexion.show(getFragmentManager(),
					"KOMI_IS_WAITING_INTERNET_CONNEXION");
		}

		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);

		// Kuchikomi Adding
		String photoUrl;
		if (this.hasPhoto) {
			// Only a real photo is encoded; the placeholder is never sent, and the URL is empty
			// instead.
			photoUrl = ImageUtils.encodeJpegBase64(this.photo);
		} else {
			photoUrl = "";
		}
		// no draft is present
		if (kuchikomi == null) {
			Log.d(logTag, "onPostKuchikomi NEW");

			// -1L is the row id of a new item; the Kuchi id is parsed with Long.valueOf, which
			// throws NumberFormatException if the stored id is not numeric.
			Kuchikomi kuchikomiToAdd = new Kuchikomi(
					getApplicationContext(),
					-1L,
					Long.valueOf(PrefsHelper
							.getKuchiId(getApplicationContext())).longValue(), title,
					beginTime, endTime, description,
					"", 0, false, new Date(), false);
			kuchikomiToAdd.setPhotoUrl(photoUrl);

			appController.getStorage().sendKuchikomi(kuchikomiToAdd);
		}

		// a draft is present
		else {
			Log.d(logTag, "onPostKuchikomi UPDATE !");
			// The update is built from the draft's row id alone, and only title, dates, details
			// and photo URL are set on it.
			Kuchikomi komiDraft = new Kuchikomi(getApplicationContext(),
					kuchikomi.getRowId());
			komiDraft.setTitle(title);
			komiDraft.setBeginTime(beginTime);
			komiDraft.setEndTime(endTime);
			komiDraft.setDetails(description);
			komiDraft.setPhotoUrl(photoUrl);
			appController.getStorage().updateKuchikomi(komiDraft);

			// delete draft
			kuchikomi = null;
			// Leaving edit mode and notifying the adapter rebuilds the pages without the draft.
			pagerAdapter.setEditMode(false);
			pagerAdapter.notifyDataSetChanged();
		}

		// After either branch, the holder is cleared and the photo reset, so the next onResume
		// does not refill the form.
		KuchikomiHolder.clear();
		this.photo = BitmapFactory.decodeResource(getResources(),
				android.R.drawable.ic_menu_camera);
		this.hasPhoto = false;
		this.updateMenuTitle();
	}

	@Override
	public void updateKuchikomi(String title, Date beginTime, Date endTime,
			String description) {
		AdminKuchikomi updateKuchikomi;
		KuchikomiHolder kuchikomiHolder = KuchikomiHolder
				.getInstance(getApplicationContext());

		// With no draft the holder is disabled, so onResume will not switch to edit mode; with a
		// draft it is enabled and the edited copy is restored on return.
		if (kuchikomi == null) {
			updateKuchikomi = new AdminKuchikomi(getApplicationContext(), title,
					beginTime, endTime, description);
			kuchikomiHolder.setEnabled(false);
		} else {
			updateKuchikomi = (AdminKuchikomi) kuchikomi.clone();
			updateKuchikomi.setTitle(title);
			updateKuchikomi.setStartDate(beginTime);
			updateKuchikomi.setEndDate(endTime);
			updateKuchikomi.setDetails(description);
			kuchikomiHolder.setEnabled(true);
		}

		kuchikomiHolder.setKuchikomi(updateKuchikomi);

		// A placeholder is never stored, and any bitmap already in the holder is left as it is.
		if (this.hasPhoto) {
			kuchikomiHolder.setBitmap(this.photo);
		}
	}

	@Override
	public void onDraftLoaded() {
		// The fragment has taken the holder's content, so it is cleared to stop it being applied
		// again.
		KuchikomiHolder.clear();
	}

	@Override
	public AdminKuchikomi getEditKuchikomi() {
		// Null once the holder is cleared, so the form then has nothing to restore.
		if (KuchikomiHolder.isCleared()) {
			return null;
		}
		KuchikomiHolder kuchikomiHolder = KuchikomiHolder
				.getInstance(getApplicationContext());
		return kuchikomiHolder.getKuchikomi();
	}

	@Override
	public AdminKuchikomi getDraftKuchikomi() {
		return kuchikomi;
	}

	@Override
	public void discardDraft() {
		// Resets the same state as a successful publish of a draft, but sends nothing to storage.
		this.photo = BitmapFactory.decodeResource(getResources(),
				android.R.drawable.ic_menu_camera);
		this.hasPhoto = false;
		kuchikomi = null;
		pagerAdapter.setEditMode(false);
		pagerAdapter.notifyDataSetChanged();
		this.updateMenuTitle();
	}

	@Override
	public void onDeleteClick(AdminKuchikomi kuchikomi) {

		// Deletion waits for confirmation; onDeleteConfirmed does the deletion.
		DialogFragment confirmDeleteKuchikomi = DeleteKuchikomiDialogFragment
				.newInstance(kuchikomi);
		confirmDeleteKuchikomi.show(getFragmentManager(),
				"CONFIRM_DELETE_KUCHIKOMI");
	}

	@Override
	public void onEditClick(AdminKuchikomi kuchikomi) {
		pagerAdapter.setEditMode(true);
		// Edit mode is set before the draft so the pager shows the edit form; the clone keeps form
		// edits off the list item.
		this.kuchikomi = (AdminKuchikomi) kuchikomi.clone();
		
		// null, an empty string and the literal "default_photo_path" all mean the item has no
		// photo.
		if (this.kuchikomi.getPhotoPath() == null || this.kuchikomi.getPhotoPath().equals("") || this.kuchikomi.getPhotoPath().equals("default_photo_path")) {
			this.hasPhoto = false;
			this.photo =  BitmapFactory.decodeResource(getResources(),
					android.R.drawable.ic_menu_camera);

		} else {
			this.hasPhoto = true;
			this.photo = ImageUtils.loadBitmapFromInternal(
					getApplicationContext(), this.kuchikomi.getPhotoPath());
		}
		this.updateMenuTitle();
		// Jumps to the form page, which also switches the menu to the publish item.
		viewPager.setCurrentItem(1);
	}

	/**
	 * Implementation of KuchiStatsDelegate
	 */
	@Override
	public KuchikomiController getKuchiData() {
		// the storage has listeners over here
		return appController.getStorage();
	}

	@Override
	public void closeScreen() {
		// Called back by dialogs such as CguDialogFragment to end this screen.
		KuchiActivity.this.finish();
	}

	@Override
	public void onDeleteConfirmed(AdminKuchikomi kuchikomi) {
		appController.getStorage().deleteKuchikomi(kuchikomi);
	}

	@Override
	public void onPhotoClick(AdminKuchikomi kuchikomi) {
		// Keeps this activity alive across the pause caused by the full screen viewer.
		launchingExternal = true;
		// The path comes from the stored list, looked up by row id, and not from the object passed
		// in.
		String imageUrl = appController.getStorage().getList()
				.findByRowId(kuchikomi.getRowId()).getPhotoPath();
		Intent intent = new Intent(KuchiActivity.this,
				FullScreenActivity.class);
		// "target" 0 and "path_photo" are the extras passed to FullScreenActivity.
		intent.putExtra("target", 0);
		intent.putExtra("path_photo", imageUrl);
		startActivity(intent);
	}

	@Override
	public void onExitConfirmed() {
		// Calls the inherited back handling directly, since this class's own onBackPressed would
		// only show the exit dialog again.
		super.onBackPressed();
	}

	@Override
	public boolean isPhotoOnly() {
		// Reports whether the photo has changed since the form last called onPhotoUpdated.
		return this.refreshRequired;
	}

	@Override
	public void onPhotoUpdated() {
		this.refreshRequired = false;
	}

	/**
	 * Listener for the publish menu item
	 */
	@Override
	public void setMenuClickListener(MenuItem.OnMenuItemClickListener listener) {
		// Takes effect at the next onCreateOptionsMenu, which attaches it to the publish item.
		this.menuClickListener = listener;
	}
}
