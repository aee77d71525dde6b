/*
 * Shows the failure page after a camera could not be added and offers a retry through
 * SetCameraWifiActivity, passing on the UID it was given.
 */
package com.belnevel.smartbell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 
 * @function:The camera to join the failure page
 *
 */
public class AddCameraFailedActivity extends Activity {
    private String uid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_camera_failed_activity);
		// The starting intent must carry extras with a "uid" string; with no extras at all this
		// line throws a NullPointerException.
		uid = getIntent().getExtras().getString("uid");
	}
	
	public void jumpToSetWiFi(View v){
		Intent i = new Intent(AddCameraFailedActivity.this, SetCameraWifiActivity.class);
		// The key changes case here: the value read as "uid" is sent on as "UID".
		i.putExtra("UID", uid);
		startActivity(i);
		finish();
	}
	
	@Override
    protected void onResume() {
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
