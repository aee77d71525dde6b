/*
 * Start screen that sends the user either to email login or to registration. The "logout" extra
 * decides whether pressing back also calls app.finishActivity, and onDestroy passes the
 * application context to GCMRegistrar.onDestroy.
 */
package com.belnevel.smartbell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;

public class RegisterOrLoginActivity extends Activity{
	private SmartBellApplication app;
	/**
	 * Stays false when the intent has no extras.
	 */
	private boolean isLogout = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app=(SmartBellApplication)getApplication();
		app.addActivity(this);
		
		setContentView(R.layout.register_login_activity);
		if(getIntent()!=null && getIntent().getExtras()!=null){
			isLogout = getIntent().getExtras().getBoolean("logout");
		}
	}

	public void jumpToLogin(View v){
		Intent it = new Intent(this, EmailLoginActivity.class);
		startActivity(it);
		// Login closes this screen, but registration below does not, so back from registration
		// lands here again.
		finish();
	}
	
	public void jumpToRegister(View v){
		Intent it = new Intent(this, EmailRegisterActivity.class);
		startActivity(it);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		GCMRegistrar.onDestroy(this.getApplicationContext());
	}
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed(), so this screen is already finishing when
		// app.finishActivity is called.
		if(isLogout)
			app.finishActivity();
	}
	@Override
	protected void onResume() {
		super.onResume();
		HomeWatcherReceive.registerHomeKeyReceiver(this);
		BatteryWatcherReceive.registerScreenOffReceiver(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		HomeWatcherReceive.unregisterHomeKeyReceiver(this);
		BatteryWatcherReceive.unregisterScreenOffReceiver(this);
	}
}
