/*
 * Hosts the onboarding layout and is the finish listener its fragment calls. Finishing records
 * that the tutorial should not show again, then either starts the main screen or just closes,
 * depending on the sender extra read at creation.
 */
package com.pelrenia.citykomi.ui.onboarding;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrenia.citykomi.MainActivity;
import com.pelrenia.citykomi.R;

import utils.PreferencesManager;

public class OnboardingActivity extends AppCompatActivity implements OnboardingFragment.OnboardingFinishListener {

	public int sender;

	@Override
	public void onFinished() {
		SharedPreferences.Editor preferencesEditor = PreferencesManager.instance.preferences.edit();
		preferencesEditor.putBoolean("KEY_SHOW_TUTO", false);
		preferencesEditor.apply();
		// When sender is 1, finishing only closes this activity; any other value, including the
		// default 0, starts the main activity first.
		if (sender != 1) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		this.finish();
	}

	// Lifecycle
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_onboarding);
		this.sender = this.getIntent().getIntExtra("EXTRA_SENDER", 0);
	}
}
