/*
 * Reads the Wi-Fi name and password the camera should join, starts the ElianNative smart
 * connection with them, and then moves to ConfigCameraActivity. onCreate turns Wi-Fi on through
 * WifiAdmin and fills the SSID field from the current network via Utils.getSSID. The camera UID
 * comes from the "UID" extra and is passed on as "uid".
 */
package com.belnevel.smartbell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belnevel.smartbell.utils.Utils;
import com.belnevel.smartbell.utils.WifiAdmin;
import com.mediatek.elian.ElianNative;

public class SetCameraWifiActivity extends Activity {
	private EditText wifissidET,wifipwdET;
	private String uid;
	private SmartBellApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_camera_wifi_activity);
		
		WifiAdmin wifi = new WifiAdmin(this);
		wifi.openWifi();
		wifissidET = (EditText) findViewById(R.id.wifissid);
		wifipwdET = (EditText) findViewById(R.id.wifipwd);
		wifissidET.setText(Utils.getSSID(wifi.getSSID()));
		
		app=(SmartBellApplication)getApplication();
		app.addActivity(this);
		
		// getExtras() must not be null here, so the intent that starts this screen has to carry a
		// "UID" extra.
		uid = this.getIntent().getExtras().getString("UID");
	}

	public void back(View v){
		finish();
	}
	
	public void nextStep(View v){
		// A failed load only shows a toast; the native calls below are not made.
		boolean ok = ElianNative.LoadLib();
		// If the native library fails to load, only a toast is shown and the user stays on this
		// screen.
		if(!ok){
			Toast.makeText(this, "Your device not supports this \"Add Feature\"", Toast.LENGTH_LONG).show();
			return;
		}
		
		// Initialisation runs before the start call, and both input fields are trimmed before they
		// are sent.
		ElianNative.InitSmartConnection(null, 0, 1);			
		ElianNative.StartSmartConnection(wifissidET.getText().toString().trim(), wifipwdET.getText().toString().trim(), "", (byte)0);
		
		Intent it = new Intent(this, ConfigCameraActivity.class);
		// Passed on under the lowercase key "uid", unlike the "UID" key read in onCreate.
		it.putExtra("uid", uid);
		startActivity(it);
		finish();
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
