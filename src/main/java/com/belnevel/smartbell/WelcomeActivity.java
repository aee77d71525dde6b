/*
 * Launch screen that shows welcome_activity, then starts MainActivity and finishes itself after a
 * delay. onCreate posts the runnable next, and onDestroy removes it again.
 */
package com.belnevel.smartbell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * Launcher: shows the welcome screen for a moment, then the intro guide.
 */
public class WelcomeActivity extends Activity {

	/**
	 * The delay is in milliseconds, so the screen stays for 2 seconds.
	 */
	private static final int WELCOME_TIME = 2000;
	private Handler handler = new Handler();
	private Runnable next = new Runnable() {
		@Override
		public void run() {
			startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
			// Finishing keeps the welcome screen out of the back stack.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);
		handler.postDelayed(next, WELCOME_TIME);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When the screen is left before the delay ends, removing the callback stops MainActivity
		// from opening afterwards.
		handler.removeCallbacks(next);
	}
}
