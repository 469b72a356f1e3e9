/*
 * Splash screen that shows the app's version name and, after SPLASH_TIME_OUT milliseconds, opens
 * the main screen with CLEAR_TOP unless back was pressed first. When the delay ends, the delayed
 * runnable finishes this activity whether or not back was pressed.
 */
package com.quabero.productreport;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.nullwire.trace.ExceptionHandler;

public class WellcomeActivity extends Activity {
	
	// Splash screen timer
	static final int SPLASH_TIME_OUT = 1000;
	/**
	 * Set by onBackPressed and read by the delayed runnable, so pressing back before the timeout
	 * stops the main screen from opening.
	 */
	boolean mIsBackButtonPressed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wellcome);
		// Add the exception handler
		ExceptionHandler.register(this, MainActivity.TAG_ERROR_SERVER_URL);
		
		//Splash Screen
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// For example, if back is pressed after 500 ms, the flag is already true at 1000
				// ms, so only finish runs.
				if (!mIsBackButtonPressed) {
					// Start Main activity
					Intent i = new Intent(WellcomeActivity.this, MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
				// close this activity
				finish();
			}
		}, SPLASH_TIME_OUT);

		// Show app version
		PackageInfo pInfo = null;
		try {
			// Flags of 0 ask only for the basic package info, which holds versionName.
			pInfo = getPackageManager().getPackageInfo(getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String name = pInfo.versionName;
		TextView text = (TextView) findViewById(R.id.textViewVrersion);
		text.setText(name);
		
	}
	
	@Override
	public void onBackPressed() {
		//Cancel splash screen on click back
	       mIsBackButtonPressed = true;
	       super.onBackPressed();
	   }

}
