/*
 * Shows one kuchi, chosen by the id and fragment ordinal in the launching intent, as either its
 * detail fragment or its kuchikomi list fragment in a single frame. Both fragments call back
 * through the delegate and listener interfaces: getKuchi supplies the model, addFragment and
 * removeFragment keep them in the shared fragments collection, and onSyncStateChanged redispatches
 * to every registered one. Fragment and card actions become outgoing intents (dial, mail, map,
 * web, full-screen photo or QR code) or network manager calls (thanks, mute, unsubscribe). The
 * kuchi is resolved once in onCreate, while the contact actions look it up again by kuchiId.
 */
package com.pelrenia.citykomi.module.komi.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.widget.Toast;

import com.pelrenia.citykomi.R;

import unnamed.CguDialogFragment;
import unnamed.Refreshable;
import unnamed.FragmentListManagerException;
import unnamed.Kuchi;
import unnamed.KuchiCard;
import unnamed.KuchiDetailFragment;
import unnamed.KuchiGroup;
import unnamed.KuchiListFragment;
import unnamed.Kuchikomi;
import unnamed.PrefsHelper;

public class KuchiDetailsActivity extends KomiBaseActivity implements KuchiDetailFragment.KuchiDelegate,
		KuchiDetailFragment.KuchiListener, KuchiListFragment.KuchiDelegate, KuchiListFragment.KuchiListener,
		KuchiCard.KuchiCardListener {

	private KuchiDetailFragment detailsFragment;
	private KuchiListFragment kuchikomiFragment;
	/**
	 * Decoded from the intent in onCreate and used only to pick which fragment to attach.
	 */
	private FragmentType fragmentType;
	private Kuchi kuchi;
	/**
	 * Kept alongside kuchi so the contact actions and showQrCode can resolve or forward the kuchi
	 * by id.
	 */
	private long kuchiId;

	/**
	 * Travels between activities as its ordinal, so the constant order is part of the intent
	 * contract: 0 means details, 1 means the kuchikomi list.
	 */
	public static enum FragmentType {
		KUCHI_DETAILS, KUCHI_KUCHIKOMI_LIST
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* Set the content view */
		setContentView(R.layout.komi_kuchi_details_container);

		currentScreen = Screen.KUCHI_DETAILS;

		/* Set action bar */
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// getExtras returns null for an intent without extras, so every launcher must put at least
		// one extra or the next line throws.
		Bundle b = getIntent().getExtras();

		// A missing key yields 0L, which then goes to findKuchi.
		kuchiId = b.getLong("BUNDLE_KEY_KUCHI_ID");

		// Indexes values() by the sent ordinal, e.g. FRAGMENT_TYPE 1 gives KUCHI_KUCHIKOMI_LIST; a
		// missing key gives 0 and so KUCHI_DETAILS, and an ordinal outside 0..1 throws
		// ArrayIndexOutOfBoundsException.
		fragmentType = FragmentType.values()[b.getInt("FRAGMENT_TYPE")];

    	// kuchi must resolve for kuchiId, because the title, the unsubscribe menu, setMuted and
    	// getKuchi all dereference it.
    	kuchi = appController.getNetworkManager().getGroups().findKuchi(kuchiId);
    	// The kuchi's group must resolve too, because its name goes straight into the title.
    	KuchiGroup group = appController.getNetworkManager().getGroups().findGroup(kuchi.getKuchiGroupId());
    	setActionBarTitle(kuchi.getName(), group.getName());        
        
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// Only one of detailsFragment and kuchikomiFragment is created per activity instance; the
		// other field stays null.
		switch (fragmentType) {
		case KUCHI_DETAILS:
			detailsFragment = new KuchiDetailFragment();

			transaction.replace(R.id.komi_kuchi_details_frame, detailsFragment).commit();
			break;
		case KUCHI_KUCHIKOMI_LIST:
			kuchikomiFragment = new KuchiListFragment();

			transaction.replace(R.id.komi_kuchi_details_frame, kuchikomiFragment).commit();

			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true so the handled items report consumption; only the default branch asks the
		// base class.
		boolean consumed = true;

		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.komi_menu_unsubscribe_kuchi:

			confirmUnsubscribe(kuchi);

			break;

		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}

		return consumed;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Makes the system rebuild the options menu after a fragment reports that its list changed.
	 */
	@Override
	public void notifyListChanged() {
		invalidateOptionsMenu();
	}

	@Override
	public void addFragment(Fragment f) throws FragmentListManagerException {
		// A fragment that does not implement Refreshable fails the cast; that failure, like any
		// other, is rethrown as FragmentListManagerException("EXCEPTION_ADD") without the original
		// cause.
		try {
			fragments.addCallback((Refreshable) f);
		} catch (Exception e) {
			throw new FragmentListManagerException("EXCEPTION_ADD");
		}
	}

	@Override
	public void removeFragment(Fragment f) throws FragmentListManagerException {
		try {
			fragments.remove(f);
		} catch (Exception e) {
			throw new FragmentListManagerException("EXCEPTION_REMOVE");
		}
	}

	@Override
	public void onSyncStateChanged() {
		// Pushes the sync change to every fragment registered through addFragment.
		fragments.dispatchAll();
	}

	@Override
	public Kuchi getKuchi() {

		return kuchi;
		
	}

	/**
	 * Non-cancelable, so the dialog closes only through a button; No has no listener and just
	 * dismisses. Yes unsubscribes using the komi id from preferences and the kuchi id as a string
	 * (id 42 becomes "42"), then restarts KuchikomiListActivity in a fresh task.
	 */
	public void confirmUnsubscribe(final Kuchi k) {
		((new AlertDialog.Builder(this))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.confirmation_title))
				.setMessage(getText(R.string.confirm_unsubscribe_kuchi) + " " + k.getName() + " ?")
				.setCancelable(false)
				.setNegativeButton(
						getApplicationContext().getString(R.string.generic_no),
						null)
				.setPositiveButton(
						getApplicationContext().getString(R.string.generic_yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								appController.getNetworkManager()
										.unsubscribeKuchi(PrefsHelper
												.getKomiId(getApplicationContext()),
												String.valueOf(k.getId()));

								Intent i = new Intent(
										KuchiDetailsActivity.this,
										KuchikomiListActivity.class);

								// Cleaning the activity stack
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								// FLAG_ACTIVITY_CLEAR_TASK works only together with NEW_TASK; the
								// pair drops this activity and the rest of the old task.
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								startActivity(i);
							}
						})).create().show();
	}

	@Override
	public void onLogoClick(Kuchi k) {

		// Opens a new instance of this activity in details mode on top of the current one.
		Intent i = new Intent(this, KuchiDetailsActivity.class);
		i.putExtra("BUNDLE_KEY_KUCHI_ID", k.getId());
		i.putExtra("FRAGMENT_TYPE", FragmentType.KUCHI_DETAILS.ordinal());
		startActivity(i);

	}

	@Override
	public void onDetailsClick(Kuchikomi k, boolean visible) {}

	@Override
	public void onShareClick(Kuchikomi k, Kuchi kuchi) {
		shareKomi(k, kuchi);
	}

	@Override
	public void onThanksClick(Kuchikomi k) {
		appController.getNetworkManager().sendThanks(k);
	}

	@Override
	public void onPhotoClick(String photoPath) {
		Intent i = new Intent(this, FullScreenActivity.class);
		// target 0 goes with path_photo; showQrCode sends target 1 with kuchi_id instead.
		i.putExtra("target", 0);
		i.putExtra("path_photo", photoPath);
		startActivity(i);
	}

	@Override
	public void setMuted(boolean muted) {

		// The muted flag is stored as-is through setVisible, then update is called on the kuchi.
		kuchi.setVisible(muted);
		kuchi.update();

		appController.getNetworkManager().refreshLists();
		// Raises the synced flag that KuchikomiListActivity.isReloadNeeded reads and clears, so
		// its list reloads once.
		appController.getNetworkManager().setSynced(true);
		
	}

	@Override
	public void showQrCode() {

		Intent in = new Intent(this, FullScreenActivity.class);
		in.putExtra("target", 1);
		in.putExtra("kuchi_id", kuchiId);
		startActivity(in);
		
	}

	@Override
	public void callNumber() {
		// Devices without telephony get a non-cancelable dialog showing the number instead of the
		// dialer.
		if (getBaseContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)){
		    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+appController.getNetworkManager().getGroups().findKuchi(kuchiId).getPhoneNumber()));
			startActivity(intent);
		}
		else {
			CguDialogFragment noTelephonyFragment = CguDialogFragment.newInstance(CguDialogFragment.CguType.NO_FEATURE_TELEPHONY, appController.getNetworkManager().getGroups().findKuchi(kuchiId).getPhoneNumber());
			noTelephonyFragment.setCancelable(false);
			noTelephonyFragment.show(getFragmentManager(), "NO_FEATURE_TELEPHONY");
		}
	}

	@Override
	public void sendEmail() {
		String mailAddress = appController.getNetworkManager().getGroups().findKuchi(kuchiId).getMailAddress();
		Intent i = new Intent(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_EMAIL  , new String[]{mailAddress});

		
		// The message/rfc822 type limits the chooser and the query below to apps that handle mail.
		i.setType("message/rfc822");
		
		
		// With no matching app, a long toast shows the address instead of opening a chooser.
		if (getApplicationContext().getPackageManager().queryIntentActivities(i, 0).size() == 0){
			Toast.makeText(getApplicationContext(), getString(R.string.komi_kuchi_details_dialog_choose_mail_text) + " " + mailAddress, Toast.LENGTH_LONG).show();
		}
		else {
			
			// Title of the dialog to choose the mail app
		    startActivity(Intent.createChooser(i, getString(R.string.komi_kuchi_details_dialog_choose_mail_app)));
		    
		}
		
	}

	@Override
	public void openMap() {
		// A geo URI centred at 0,0 with q= makes the map app search for the kuchi's address.
		Uri gmmIntentUri = Uri.parse("geo:0,0?q="+appController.getNetworkManager().getGroups().findKuchi(kuchiId).getAddress());
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		// startActivity throws ActivityNotFoundException when nothing handles the geo URI; the
		// catch shows a non-cancelable dialog with the address.
		try {
			startActivity(mapIntent);
		}
		catch (Exception e){
			CguDialogFragment noGoogleMapFragment = CguDialogFragment.newInstance(CguDialogFragment.CguType.NO_GOOGLE_MAP, appController.getNetworkManager().getGroups().findKuchi(kuchiId).getAddress());
			noGoogleMapFragment.setCancelable(false);
			noGoogleMapFragment.show(getFragmentManager(), "NO_GOOGLE_MAP");
			e.printStackTrace();
		}
		
	}

	@Override
	public void closeScreen() {
	}

	@Override
	public void openWebsite(String url){
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

}
