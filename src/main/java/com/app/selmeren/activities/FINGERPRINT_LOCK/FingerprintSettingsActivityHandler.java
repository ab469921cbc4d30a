/*
 * Runs the fingerprint check started from the fingerprint settings flow and records the outcome in
 * the "finger" preference. startAuth keeps its CancellationSignal so stopAuth can cancel
 * listening. Every callback writes a message into the activity's errorText view. A failed match
 * stores false. A successful match stores true, opens FingerprintEnableActivity and finishes the
 * current activity. FingerprintEnableActivity then shows the switch on if "switch" is also true.
 */
package com.app.selmeren.activities.FINGERPRINT_LOCK;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.selmeren.R;

@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintSettingsActivityHandler extends FingerprintManager.AuthenticationCallback {
	private Context context;
	private boolean strFingure = false;
	/**
	 * Set by startAuth and read by stopAuth. It stays null until startAuth has run.
	 */
	private CancellationSignal cancellationSignal;

	// Constructor
	public FingerprintSettingsActivityHandler(Context context) {
		this.context = context;
	}

	/** Stops listening for a finger, as when the screen that started it is destroyed. */
	public void stopAuth() {
		// Does nothing if startAuth was never called.
		if (cancellationSignal != null) {
			cancellationSignal.cancel();
		}
	}

	public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
		// The signal is stored before the permission check, so stopAuth can still be called after
		// an early return.
		cancellationSignal = new CancellationSignal();
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
	}

	/**
	 * Errors and help messages only update the text; they leave the "finger" preference unchanged.
	 */
	@Override
	public void onAuthenticationError(int errMsgId, CharSequence errString) {
		this.update("Fingerprint Authentication error\n" + errString, false);
	}


	@Override
	public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
		this.update("Fingerprint Authentication help\n" + helpString, false);
	}

	@Override
	public void onAuthenticationFailed() {
		this.update("Fingerprint Authentication failed.", false);
		final SharedPreferences sharedPref = context.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor myEdit = sharedPref.edit();

		// Boolean value //
		strFingure = false;
		// Each failed match records false, so the enable screen will not show the lock as on.
		myEdit.putBoolean("finger", strFingure);
		myEdit.commit();
	}

	@Override
	public void onAuthenticationSucceeded(
			FingerprintManager.AuthenticationResult result) {
		this.update("Fingerprint Authentication succeeded.", true);

		final SharedPreferences sharedPref = context.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor myEdit = sharedPref.edit();

		// Boolean value //
		strFingure = true;
		myEdit.putBoolean("finger", strFingure);
		// commit writes synchronously, so the value is stored before FingerprintEnableActivity
		// reads it in set().
		myEdit.commit();





		// Returns to the enable screen, whose onCreate and onStart re-read the flags and update
		// the switch.
		Intent intent = new Intent(context, FingerprintEnableActivity.class);
		 context.startActivity(intent);
		((Activity) context).finish();
	}


	/**
	 * Recolours the message only on success, so failure messages keep the view's current colour.
	 */
	public void update(String e, Boolean success) {
		TextView textView = (TextView) ((Activity) context).findViewById(R.id.errorText);
		textView.setText(e);
		if (success) {
			textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
		}
	}
}
