/*
 * Shows the account settings screen and handles its three buttons. One opens
 * ChangeAccountActivity. One signs out by clearing the app's databases, turning off automatic
 * login and opening RegisterOrLoginActivity. One closes the screen. The activity registers itself
 * with the application object on creation, and it pairs the home-key and screen-off receivers with
 * onResume and onPause.
 */
package com.belnevel.smartbell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belnevel.smartbell.utils.DataCleanManager;
import com.belnevel.smartbell.utils.Utils;

/**
 * 
 * @function:AccountSettingActivity for displaying the user settings the page
 * 
 */
public class AccountSettingActivity extends Activity {

	private SmartBellApplication app;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_setting_activity);
        app = (SmartBellApplication) getApplication();
        app.addActivity(this);
    }
    
    public void changePW(View v){
    	Intent i = new Intent(this, ChangeAccountActivity.class);
		startActivity(i);
    }
    
    public void loginOut(View v){
    	DataCleanManager.cleanDatabases(AccountSettingActivity.this);
		//Auto login flag bit is set to 0
		Utils.setIsAuto(getApplicationContext(), false);
		Intent intent = new Intent(AccountSettingActivity.this, RegisterOrLoginActivity.class);
		// The boolean "logout" extra goes to RegisterOrLoginActivity, and finish removes this
		// screen from the back stack so Back does not return to it.
		intent.putExtra("logout", true);
		startActivity(intent);
		finish();
    }
    
    public void back(View v){
    	finish();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Home Key Receiver
    	HomeWatcherReceive.registerHomeKeyReceiver(this);
    	// Registering in onResume and removing in onPause keeps both receivers active only while
    	// this screen is in front.
    	BatteryWatcherReceive.registerScreenOffReceiver(this);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	HomeWatcherReceive.unregisterHomeKeyReceiver(this);
    	BatteryWatcherReceive.unregisterScreenOffReceiver(this);
    }

}
