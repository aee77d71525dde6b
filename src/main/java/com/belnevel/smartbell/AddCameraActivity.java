package com.belnevel.smartbell;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * 
 *@Description:The camera to join page
 *
 */
public class AddCameraActivity extends Activity {
	
	//declare the application for obtaining global
	private SmartBellApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_camera_activity);
		// Registering with the application lets it track this page together with the other open
		// pages.
		app = (SmartBellApplication) getApplication();	
        app.addActivity(this);	
	}
	
	/**add SmartBell button events**/
	public void addBell(View view){
		// Opens the setup guide that walks through adding a new SmartBell.
		Intent intent = new Intent(AddCameraActivity.this,SetupGuideActivity.class);
		startActivity(intent);
	}
	
	/**back button events**/
	public void back(View view){
		finish();
	}
	
	/**demo button events **/
	public void viewDemo(View v){
		// The demo button opens a separate guide page, not the same one as addBell.
		Intent i = new Intent(AddCameraActivity.this, SetupGuideActivity1.class);
		startActivity(i);
	}
	
	/**LAN search button events**/
	public void searchLan(View v){
		Intent i = new Intent(AddCameraActivity.this, SearchCamActivity.class);
		startActivity(i);
	}
	
	/**Access Store button events**/
	public void accessStore(View v){
		// Opens the store address in whatever browser handles ACTION_VIEW.
		Uri uri = Uri.parse("http://www.store.example");
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
	}
	@Override
    protected void onResume() {
    	// The receivers are registered here and unregistered in onPause, so each resume adds
    	// exactly one pair.
    	super.onResume();
    	// Home Key Receiver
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
