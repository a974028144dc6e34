/*
 * Base activity for the komi screens: it builds a shared progress dialog, NFC foreground dispatch,
 * a local broadcast receiver and a custom action bar title. Scans arrive three ways: NFC tags
 * through onNewIntent, QR text from the camera activity through onActivityResult with request code
 * 0, and gallery pictures decoded here with ZXing. Each becomes an AuthResponse that
 * handleScanResult routes by role: admin ids go to handleKuchiConnect, while kuchi and kuchi group
 * ids become subscribe calls on the network manager. Subclasses own currentScreen, which this
 * class only reads to choose menu entries and intent handling, and implement onSyncStateChanged,
 * which beginSync and endSync call.
 */
package com.pelrenia.citykomi.module.komi.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.appcontroller.ApplicationController;
import com.pelrenia.citykomi.module.komi.preferences.KomiPreferencesActivity;
import com.pelrenia.citykomi.module.kuchi.controller.KuchiActivity;
import com.pelrenia.citykomi.module.kuchi.password.controller.KuchiPasswordActivity;

import java.io.IOException;
import java.math.BigInteger;

import com.google.zxing.BinaryBitmap;
import unnamed.ByteArrayLuminanceSource;
import unnamed.CallbackList;
import unnamed.CameraHolder;
import unnamed.CameraInterface;
import unnamed.CguDialogFragment;
import unnamed.ConnectionStatus;
import unnamed.DaoFactory;
import unnamed.FontCache;
import com.google.zxing.common.HybridBinarizer;
import unnamed.IntentRecordParser;
import unnamed.AuthResponse;
import unnamed.KomiInitializer;
import unnamed.Kuchi;
import unnamed.Kuchikomi;
import unnamed.KuchiGroup;
import unnamed.KuchiResetDialog;
import unnamed.KuchiStatsDao;
import unnamed.KuchikomiAdminDao;
import unnamed.PrefsHelper;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.Result;
import unnamed.Utils;

/**
 * City Komi Android Application
 */
public abstract class KomiBaseActivity extends FragmentActivity implements CguDialogFragment.DialogListener, KuchiResetDialog.KuchiResetListener {
	
	/**
	 * One dialog per activity: showProgress opens it, and hideProgress closes it, including on
	 * every pause.
	 */
	protected ProgressDialog progressDialog;
	private CguDialogFragment contentTagErrorDialog;
	private CguDialogFragment internetWaitDialog;
	private View actionBarView;
	private KomiBaseActivityBR receiver;

	/**
	 * Read only by hideProgressIfNeeded, which dismisses the dialog just when this is true.
	 */
	protected boolean progressVisible;
	/**
	 * Set by beginSync and endSync just before onSyncStateChanged, so the subclass sees the new
	 * state inside that callback.
	 */
	protected boolean isSyncing;

	protected ApplicationController appController;
	private ConnectionStatus networkStatus;

	/**
	 * Simple name of the runtime subclass, so log lines name the concrete screen rather than this
	 * base class.
	 */
	private String logTag = getClass().getSimpleName();

	/**
	 * Screen values drive onCreateOptionsMenu; CAMERA_QR also skips launch-intent handling in
	 * onCreate and KUCHIKOMI_FIRST_USE makes onNewIntent ignore intents.
	 */
	public enum Screen {
		KUCHIKOMI_FIRST_USE, KUCHIKOMI_LIST, KUCHI_LIST, KUCHI_DETAILS, CAMERA_QR
	}
	protected Screen currentScreen;

	protected CallbackList fragments;

	@SuppressLint("InflateParams") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	Utils.freeMemory();

		super.onCreate(savedInstanceState);

		// Horizontal style with null number and percent formats plus indeterminate mode gives a
		// bare animated bar with no counts.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgressNumberFormat(null);
		progressDialog.setProgressPercentFormat(null);
		progressDialog.setIndeterminate(true);
		// Not cancelable, so the back key can't close it; only hideProgress dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setTitle(R.string.komi_loading_in_progress);

		// Created up front so the isAdded() checks in onNewIntent and handleScanResult always have
		// an instance; a fresh one replaces it before each show.
		this.contentTagErrorDialog = CguDialogFragment.newInstance(CguDialogFragment.CguType.CONTENT_TAG_ERROR);

		this.internetWaitDialog = CguDialogFragment.newInstance(CguDialogFragment.CguType.KOMI_IS_WAITING_INTERNET_CONNEXION);

		//nfc init
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// Targets the runtime subclass with CLEAR_TOP and SINGLE_TOP, so a tag scanned while this
		// screen is in front reaches the existing instance through onNewIntent.
		nfcPendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		// Requires the application class to be ApplicationController, or this cast throws.
		appController = (ApplicationController) getApplication();

		networkStatus = new ConnectionStatus(this);

		receiver = new KomiBaseActivityBR(appController, this);

		fragments = new CallbackList();

		KomiInitializer.initialize(this);
		KomiInitializer.start(this);

		// The launch intent goes through onNewIntent so an activity started by a tag scan still
		// handles that tag; the camera screen skips this.
		if (currentScreen != Screen.CAMERA_QR) {
			onNewIntent(getIntent());
		}

		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.background_top_komi));
		getActionBar().setStackedBackgroundDrawable(getResources().getDrawable(R.color.background_top_komi));
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);

		// Inflated with no parent view, which is why the InflateParams lint warning is suppressed.
		actionBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_title_view, null);
		((TextView)actionBarView.findViewById(R.id.title)).setText(getTitle());
		((TextView)actionBarView.findViewById(R.id.title)).setTypeface(FontCache.getTypeface(FontCache.FontType.Comfortaa_Regular));

		getActionBar().setCustomView(actionBarView);

	}

	@Override
	protected void onResume() {
    	Utils.freeMemory();
		super.onResume();

		// Marks the app as having an active screen; onPause sets the count back to 0.
		appController.setActiveCount(1);

		if (appController.getSyncManager().isRunning()) {
			appController.getSyncManager().restart();
		}

		// Null filters and tech lists make this activity receive any tag while resumed. When NFC
		// is on, dispatch is enabled again with a pending intent that carries only SINGLE_TOP.
		if (nfcAdapter != null) {

			nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);

			if (!nfcAdapter.isEnabled()) {
				Log.e(logTag, "NFC is not enabled");
			} else {
				PendingIntent pending = PendingIntent.getActivity(this, 0,
						new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

				nfcAdapter.enableForegroundDispatch(this, pending, null, null);
			}
		} else {
			Log.e(logTag, "NFC is not found");
		}

		// The action string must match what the sender broadcasts; registration lasts only until
		// onPause unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.pelrenia.kuchikomi.module.komi.controller.KOMI_ACTIVITY_BROADCAST_RECEIVER"));
	}

	@Override
	public void onPause() {
		super.onPause();

		appController.setActiveCount(0);

		// Must stay paired with registerReceiver in onResume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

		hideProgress();
	}

	private NfcAdapter nfcAdapter;
	private PendingIntent nfcPendingIntent;
	protected Tag nfcTag;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String result = null;

		Result qrDecode = null;

		// Request code 0 is the camera activity started from the subscribe menu entry; its text
		// comes back under qrcode_value, the key sendQrResultBack writes.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) { // subscribe from QR code
				Log.d(logTag, "SUBSCRIBE_FROM_QRCODE");
				result = data.getStringExtra("qrcode_value");
				if (result != null) {
					handleScanResult(new AuthResponse(result, false, null), false);
				}

			} else if (requestCode == 456 && resultCode == Activity.RESULT_OK) { // image picked from the gallery
				Uri selectedImageUri = data.getData();
				Log.d(logTag, "File Uri: " + selectedImageUri.toString());
				Bitmap bmp = null;
				try {
					bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A picture that can't be read is dropped like one without a code: no scan result.
				if (bmp == null) {
					return;
				}
				int width = bmp.getWidth();
				int height = bmp.getHeight();
				// Two buffers of width*height entries: a 1000x1000 picture takes 4 MB of ints plus
				// 1 MB of luma bytes.
				int[] pixels = new int[width * height];
				byte[] luma = new byte[width * height];
				bmp.getPixels(pixels, 0, width, 0, 0, width, height); //convert the Bitmap to pixels
				byte[] yuv = convertToLuma(pixels, luma, width, height); //put octets in a table  	

				ByteArrayLuminanceSource luminanceSource =
						new ByteArrayLuminanceSource(yuv, width, height);
				// HybridBinarizer turns the luma plane into black and white for QRCodeReader; any
				// failure to find or decode a code lands in the empty catch, so the user sees no
				// error dialog.
				BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(luminanceSource));

				try {
					qrDecode = new QRCodeReader().decode(binaryBitmap);
					if (qrDecode != null){
						Log.d("RESULT" , qrDecode.getText());
						handleScanResult(new AuthResponse(qrDecode.getText(), false, null), false);
					}
				} catch(Exception e) {

				}

			}
		}
	}

	
	@Override
	public void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		// No tags or notification clicks are handled before the first-use setup finishes.
		if (intent == null || currentScreen == Screen.KUCHIKOMI_FIRST_USE) {
			return;
		}

		// Tag is scanned
		if (intent.getParcelableExtra(NfcAdapter.EXTRA_TAG) != null) {
			nfcTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

			// A tag delivered with any other action, such as TAG_DISCOVERED, shows the content
			// error dialog; the isAdded check keeps a second copy from stacking on one already
			// shown.
			if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) &&
					!NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {

				if (!contentTagErrorDialog.isAdded()) {
					this.contentTagErrorDialog = CguDialogFragment.newInstance(CguDialogFragment.CguType.CONTENT_TAG_ERROR);
					this.contentTagErrorDialog.show(getFragmentManager(), "CONTENT_TAG_ERROR");
				}
			} else {
				Vibrator vibe = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
				vibe.vibrate(200);

				// Hex UID with two digits per byte and zero padding, so leading zero bytes
				// survive: id bytes 04 A1 give width 4, BigInteger 1185, and "04A1". The signum 1
				// keeps bytes with the high bit set positive.
				String nfcTagUid = String.format("%0" + (nfcTag.getId().length * 2) + "X", new BigInteger(1, nfcTag.getId()));
				IntentRecordParser recordParser = new IntentRecordParser(this, intent);
				// The parsed record value is the scanned content and the UID is passed along; true
				// routes kuchi subscriptions to the NFC server calls.
				handleScanResult(new AuthResponse(recordParser.getParsedValue(), true, nfcTagUid), true);
			}
		}
		// check if notification is clicked
		else if (intent.getIntExtra("BUNDLE_INTENT_TYPE_KEY", -1) == 1) {
			appController.getNotificationManager().cancelAll();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//Inflate the menu on the action bar
		getMenuInflater().inflate(R.menu.komi_menu, menu);

		MenuItem unsubscribeMenuEntry = menu.findItem(R.id.komi_menu_unsubscribe_kuchi);
		MenuItem myKuchiMenuEntry = menu.findItem(R.id.komi_menu_my_kuchi);
		MenuItem researchMenuEntry = menu.findItem(R.id.komi_research);
		MenuItem subscribeMenuEntry = menu.findItem(R.id.komi_menu_to_subscribe);
		MenuItem preferenceMenuEntry = menu.findItem(R.id.komi_menu_preferences_activity);

		// A switch on a null enum throws, so the subclass must set currentScreen before the menu
		// is built.
		switch (currentScreen) {
		case KUCHIKOMI_LIST:
			// My kuchi is offered only when the network manager holds at least one group.
			if (appController.getNetworkManager().getGroups().groupCount() == 0) {
				myKuchiMenuEntry.setVisible(false); 
			} else {
				myKuchiMenuEntry.setVisible(true);
			}
			subscribeMenuEntry.setVisible(true);
			researchMenuEntry.setVisible(true);
			unsubscribeMenuEntry.setVisible(false);
			preferenceMenuEntry.setVisible(true);
			break;

		case KUCHI_LIST:
			myKuchiMenuEntry.setVisible(false);
			unsubscribeMenuEntry.setVisible(false);
			preferenceMenuEntry.setVisible(false);

			researchMenuEntry.setVisible(true);
			subscribeMenuEntry.setVisible(true);
			break;

		case KUCHI_DETAILS:
			unsubscribeMenuEntry.setVisible(true);
			myKuchiMenuEntry.setVisible(false);

			researchMenuEntry.setVisible(false);
			subscribeMenuEntry.setVisible(false);
			preferenceMenuEntry.setVisible(false);
			break;
		case CAMERA_QR:
			myKuchiMenuEntry.setVisible(false);
			subscribeMenuEntry.setVisible(false);
			unsubscribeMenuEntry.setVisible(false);
			researchMenuEntry.setVisible(false);
			preferenceMenuEntry.setVisible(false);
			break;

		case KUCHIKOMI_FIRST_USE:
			subscribeMenuEntry.setVisible(false);
			myKuchiMenuEntry.setVisible(false);
			unsubscribeMenuEntry.setVisible(false);
			researchMenuEntry.setVisible(false);
			preferenceMenuEntry.setVisible(true);
			break;
		default:

		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent = null;

		switch (item.getItemId()) {

		case android.R.id.home:
			Intent upIntent = new Intent(this, KuchiListActivity.class);
			// When the list screen isn't below this one in the task, a new back stack is built and
			// this activity finishes; otherwise the app navigates up to the existing list.
			if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
				TaskStackBuilder.create(getApplicationContext())
				.addNextIntent(upIntent)
				.startActivities();
				finish();
			} else {
				NavUtils.navigateUpTo(this, upIntent);
			}
			return true;

		case R.id.komi_menu_my_kuchi:
			intent = new Intent(this, KuchiListActivity.class);
			break;

		//RESEARCH BTN
		case R.id.komi_research:
			// CALL FOR A NEW SEARCH
			onSearchRequested();

			break;

		// The camera activity class comes from CameraHolder; request code 0 routes its answer to
		// the QR branch of onActivityResult.
		case R.id.komi_menu_to_subscribe:
			CameraInterface camera = CameraHolder.getCamera();
			Intent qrIntent = new Intent(this, camera.getClass());
			startActivityForResult(qrIntent, 0);
			break;

		case R.id.komi_menu_preferences_activity :
			intent = new Intent(this, KomiPreferencesActivity.class);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		// Only entries that set intent start an activity here; search and subscribe have already
		// acted in their cases.
		if (intent != null) {
			startActivity(intent);
		}

		return true;
	}

	/**
	 * With a null undertitle only the title of the current view changes. A non-null one inflates
	 * the two-line layout, which then stays as actionBarView, so later calls with null keep the
	 * old undertitle text.
	 */
	public void setActionBarTitle(String title, String undertitle) {

		if (undertitle != null) {
			actionBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_title_with_undertitle_view, null);
			((TextView)actionBarView.findViewById(R.id.undertitle)).setText(undertitle);
			((TextView)actionBarView.findViewById(R.id.title)).setTypeface(FontCache.getTypeface(FontCache.FontType.Comfortaa_Regular));
			((TextView)actionBarView.findViewById(R.id.undertitle)).setTypeface(FontCache.getTypeface(FontCache.FontType.Comfortaa_Regular));
		}

		((TextView)actionBarView.findViewById(R.id.title)).setText(title);
		getActionBar().setCustomView(actionBarView);
	}

	public abstract void onSyncStateChanged();

	/**
	 * Called by a blocking error dialog: the screen can't go on.
	 */
	@Override
	public void closeScreen() {
		finish();
	}

	/**
	 * Synchronized with endSync so the flag and the callback run as one step.
	 */
	public synchronized void beginSync() {
		isSyncing = true;

		onSyncStateChanged();
	}

	public synchronized void endSync() {
		isSyncing = false;

		onSyncStateChanged();
	}

	public synchronized void showProgress() {
		progressDialog.show();
	}

	/**
	 * The null and isShowing checks let pause and other callers invoke it when no dialog is open.
	 */
	public synchronized void hideProgress() {
		Log.d("Le stop progress","OK");
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Closes the progress dialog, then asks the network manager to sync.
	 */
	public synchronized void onRegisterOk() {		
		Log.i(logTag, "onRegisterOk - get sync komi");

		hideProgress();
		appController.getNetworkManager().sync(); 
	}

	public void hideProgressIfNeeded() {
		if (progressVisible) {
			hideProgress();
		}
	}

	public synchronized void showKomiUpdatedMessage() {
		Toast.makeText(getApplicationContext(), getString(R.string.confirm_updated_komi), Toast.LENGTH_LONG).show();
	}

	private void handleScanResult(AuthResponse result, boolean isNfcTag) {
		// Invalid content shows an error: for NFC the reused tag dialog, for QR a new
		// non-cancelable dialog each time.
		if (result.isValid()) {
			if (result.getRole() == AuthResponse.AuthRole.ADMIN) {
				handleKuchiConnect(result.getId()); //Launch the kuchi or the kuchi password activities
			} else if (result.getRole() == AuthResponse.AuthRole.KUCHI_ID) {
				// The wait dialog only informs the user; the subscribe call below is still made
				// when the device is offline.
				if (!networkStatus.isConnected() && (internetWaitDialog == null || !internetWaitDialog.isAdded())) { //Wait for the internet connexion 
					internetWaitDialog.show(getFragmentManager(), "KOMI_IS_WAITING_INTERNET_CONNEXION");
				}

				if (isNfcTag) {
					appController.getNetworkManager().subscribeKuchiFromNfc(PrefsHelper.getKomiId(getApplicationContext()), result.getId()); // CALL TO SERVER TO REGISTER KUCHI FROM NFC TAG
				} else {
					appController.getNetworkManager().subscribeKuchiFromQr(PrefsHelper.getKomiId(getApplicationContext()), result.getId()); // CALL TO SERVER TO REGISTER KUCHI
				}

			}else if (result.getRole() == AuthResponse.AuthRole.KUCHI_GROUP_ID) {
				// Same offline handling as the kuchi branch, for group subscriptions.
				if (!networkStatus.isConnected() && (internetWaitDialog == null || !internetWaitDialog.isAdded())) { //Wait for the internet connexion 
					internetWaitDialog.show(getFragmentManager(), "KOMI_IS_WAITING_INTERNET_CONNEXION");
				}

				if (isNfcTag) {
					appController.getNetworkManager().subscribeKuchiGroupFromNfc(PrefsHelper.getKomiId(getApplicationContext()), result.getId());
				} else {
					appController.getNetworkManager().subscribeKuchiGroupFromQr(PrefsHelper.getKomiId(getApplicationContext()), result.getId());
				}
			}

		} else {
			if (isNfcTag) {
				if (!contentTagErrorDialog.isAdded()) {
					this.contentTagErrorDialog = CguDialogFragment.newInstance(CguDialogFragment.CguType.CONTENT_TAG_ERROR);
					this.contentTagErrorDialog.show(getFragmentManager(), "CONTENT_TAG_ERROR");
				}
			} else {
				CguDialogFragment cguDialog = CguDialogFragment.newInstance(CguDialogFragment.CguType.CONTENT_QR_ERROR);
				cguDialog.setCancelable(false);
				cguDialog.show(getFragmentManager(), "CONTENT_QR_ERROR");
			}
		}
	}

	private void handleKuchiConnect(String kuchiId) {

		Intent intent = null;
		// "NONE" marks that no kuchi password is stored; onKuchiCardReset writes it back.
		String passwordKuchi = PrefsHelper.getKuchiPassword(getApplicationContext());

		// First card scan: storage is initialised and the password screen opens with the card id.
		// NO_HISTORY keeps that screen out of the back stack.
		if (passwordKuchi.equals("NONE")) { //If KuchiCard is scanned and the password kuchi doesn't exists
			Log.i(logTag, "handleKuchiConnect - First launch");

			appController.initStorage();

			intent = new Intent(this, KuchiPasswordActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("KEY_KUCHI_ID", kuchiId);

		} else if (PrefsHelper.getKuchiId(getApplicationContext()).equals(kuchiId)) { //If KuchiCard is scanned and the password is stored
			if (PrefsHelper.isKuchiPasswordRetains(getApplicationContext())) {
				Log.i(logTag, "handleKuchiConnect - password is retains by user -> launch kuchi activity without prompt password");

				appController.initStorage();
				
				//GO TO KUCHI ACTIVITY
				intent = new Intent(this, KuchiActivity.class);

			} else { // ASK USER TO INPUT HIS KUCHI PASSWORD
				Log.i(logTag, "handleKuchiConnect - password not retains -> launch password activity to get kuchi password");

				appController.initStorage();

				intent = new Intent(this, KuchiPasswordActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.putExtra("KEY_KUCHI_ID", kuchiId);
			}
		} else { //Card Kuchi is not for this Kuchi ? Must reset or not

			// A card other than the stored one asks whether to reset; a confirm comes back through
			// onKuchiCardReset.
			KuchiResetDialog kuchiRst = KuchiResetDialog.newInstance(kuchiId);
			kuchiRst.setCancelable(false);
			kuchiRst.show(getFragmentManager(), "DialogResetKuchiCard");
		}

		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * Clears the stored id, password and retains flag and deletes all admin and stats rows. The
	 * call to handleKuchiConnect then takes the "NONE" branch and opens the password screen for
	 * the new card.
	 */
	@Override
	public void onKuchiCardReset(String kuchiId) {
		PrefsHelper.setKuchiId(this, "-1");
		PrefsHelper.setKuchiPassword(this, "NONE");
		PrefsHelper.setKuchiPasswordRetains(this, false);

		KuchikomiAdminDao kuchikomiAdminDao = (KuchikomiAdminDao) DaoFactory.createDao(this, DaoFactory.DaoType.KuchikomiAdmin);
		KuchiStatsDao kuchiStatsDao = (KuchiStatsDao)DaoFactory.createDao(this, DaoFactory.DaoType.KuchiStats);

		kuchikomiAdminDao.deleteAll();
		kuchiStatsDao.deleteAll();

		handleKuchiConnect(kuchiId);
	}

	/**
	 * Only sets the result and vibrates; the caller must finish the activity for the result to
	 * reach onActivityResult.
	 */
	public void sendQrResultBack(String result) {

		Vibrator vibe = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		vibe.vibrate(200);

		Intent intent = new Intent();
		intent.putExtra("qrcode_value", result);
		intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK  |  Intent.FLAG_ACTIVITY_CLEAR_TASK );

		// Inside a parent activity the result is set on the parent, which is the one that returns
		// it.
		if (getParent() == null) {
			setResult(Activity.RESULT_OK, intent);
		} else {
			getParent().setResult(Activity.RESULT_OK, intent);
		}
	}

	public void shareKomi(Kuchikomi kuchikomi, Kuchi kuchi) {

		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		// The share text names the kuchi and its group, so a missing group for this kuchi's group
		// id would fail here.
		KuchiGroup kuchiGroup = appController.getNetworkManager().getGroups().findGroup(kuchi.getKuchiGroupId());
		String shareBody = getString(R.string.kuchi_komi_share_message) + " " + kuchi.getName() + " - " + kuchiGroup.getName() + "\n \n" + kuchikomi.getTitle() + "\n \n" + kuchikomi.getDetails();
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, kuchikomi.getTitle());
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, getString(R.string.kuchi_komi_share_hint)));
	}

	/**
	 * Convert pixels table to luminance octets
	 * @param pixels 
	 * @param luma
	 * @param width
	 * @param height
	 * @return Return a table of octets 
	 */
	byte[] convertToLuma(int[] pixels, byte[] luma, int width, int height) {    
		// Limited-range BT.601 luma, Y = 0.257R + 0.504G + 0.098B + 16. White gives 65.5 + 128.5 +
		// 25.0 + 16 = 235 and black gives 16. Both arrays must hold at least width*height entries,
		// and the same luma array is returned.
		for(int i = 0; i < width * height; i++) {
			luma[i] = (byte) ((int) (((pixels[i] >> 16) & 255) * 0.257F + ((pixels[i] >> 8) & 255) * 0.504F + 0.098F * (pixels[i] & 255) + 16.0F) & 255);
		}
		return luma;
	}
}
