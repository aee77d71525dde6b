/*
 * Two-step setup guide that ends in a QR scan and adds the scanned doorbell straight to the app.
 * After a successful scan, the UID, password and name are checked against app.cameraList for
 * duplicates. A new device is saved through OptionsDBHelper and added to app.deviceList and
 * app.cameraList, then bound on the servers from a worker thread while CameraListActivity opens.
 * The password and name default to "sumpple" when the scanner gives none.
 */
package com.belnevel.smartbell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevel.smartbell.bean.DeviceInfo;
import com.belnevel.smartbell.bean.MyCamera;
import com.belnevel.smartbell.custom.view.GifView;
import com.belnevel.smartbell.db.OptionsDBHelper;
import com.belnevel.smartbell.utils.ELSClient;
import com.belnevel.smartbell.utils.ServerUtilities;
import com.belnevel.smartbell.utils.Utils;
import com.demo.selfqrcode.CaptureActivity;
import com.google.android.gcm.GCMRegistrar;

public class SetupGuideActivity1 extends Activity {

	private GifView setup;
	private TextView step, tips;
	private Button back;
	private int index = 0;
	private final int SCAN_CODE = 1;
	private SmartBellApplication app;
	/**
	 * The value matched in onActivityResult; other request codes and non-OK results are ignored
	 * there.
	 */
	private final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_guide_activity1);

		app = (SmartBellApplication) getApplication();
		setup = (GifView) findViewById(R.id.setup);
		tips = (TextView) findViewById(R.id.tips);
		step = (TextView) findViewById(R.id.step);
		back = (Button) findViewById(R.id.back);
		setup.setMovieResource(R.drawable.setup4);
		setup.setPaused(false);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Only step 1 goes back, so from the first step this button does nothing.
				if (index == 1) {
					index--;
					setup.setPaused(true);
					setup.setMovieResource(R.drawable.setup4);
					setup.setPaused(false);
					tips.setText(getResources().getString(R.string.tips1));
					back.setVisibility(View.GONE);
					step.setText(getResources().getString(R.string.step1));
				}
			}
		});
	}

	public void changeGifView(View v) {
		if (index == 0) {
			setup.setPaused(true);
			setup.setMovieResource(R.drawable.setup3);
			setup.setPaused(false);
			index++;
			tips.setText(getResources().getString(R.string.tips2));
			back.setVisibility(View.VISIBLE);
			step.setText(getResources().getString(R.string.step2));
		} else if (index == 1) {
			setup.setPaused(true);
			Intent intent = new Intent(this, CaptureActivity.class);
			// Passes false, whereas SetupGuideActivity passes true for the same extra.
			intent.putExtra("isOnekey", false);
			startActivityForResult(intent, REQUEST_CODE_GETUID_BY_SCAN_BARCODE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_GETUID_BY_SCAN_BARCODE:
			if (resultCode == RESULT_OK) {
				final String uid = data.getStringExtra("SCAN_RESULT");
				final String devicePassword;
				if (data.getStringExtra("password")==null) {
					devicePassword="sumpple";
				}else{
					devicePassword = data.getStringExtra("password");
				}
				final String deviceName;
				if (data.getStringExtra("name")==null) {
					deviceName ="sumpple";
				}else{
					deviceName = data.getStringExtra("name");
				}
				boolean duplicated = false;
				// UIDs are matched without regard to case, so "abc" and "ABC" count as the same
				// camera.
				for (MyCamera cam : app.cameraList) {
					if (uid.equalsIgnoreCase(cam.mUID)) {
						duplicated = true;
						break;
					}
				}

				// A duplicate shows the tips27 toast and returns, so nothing is saved and this
				// screen stays open.
				if (duplicated) {
					Toast.makeText(
							this,
							getResources().getString(R.string.tips27),
							Toast.LENGTH_LONG).show();
					return;
				} else {
					OptionsDBHelper mOptionsDBHelper = new OptionsDBHelper(this);
					mOptionsDBHelper.open();
					// A row already in the database is not written again, but the in-memory lists
					// below are still extended.
					if (!mOptionsDBHelper.isAddToSQLite(uid)) {
						mOptionsDBHelper.addDevice(deviceName, uid, "", "", "admin",
								devicePassword, 0);
					}
					mOptionsDBHelper.close();
				}
				MyCamera camera = new MyCamera(deviceName, uid, "admin",
						devicePassword, getApplicationContext(),"belongto");
				DeviceInfo dev = new DeviceInfo(0, camera.mUID, deviceName,
						uid, "admin", devicePassword, app.deviceList.size(),
						null);
				// The channel index is set to the list size before the add, so it points at the
				// device's own entry. Example: with 2 devices already present, the new one gets 2
				// and becomes deviceList.get(2).
				camera.channelIndex = app.deviceList.size();
				app.deviceList.add(dev);
				app.cameraList.add(camera);

				// The network binds run on a worker thread, and the activity finishes without
				// waiting for them or checking their results.
				new Thread(new Runnable() {
					@Override
					public void run() {
						ServerUtilities.bindCamera(
								SetupGuideActivity1.this,
								GCMRegistrar
										.getRegistrationId(SetupGuideActivity1.this),
								uid);
						// If no login email is in memory, the last account stored in the database
						// is used and then kept in app.currentLoginEmail.
						if (app.currentLoginEmail == null) {
							OptionsDBHelper mOptionsDBHelper = new OptionsDBHelper(
									SetupGuideActivity1.this);
							mOptionsDBHelper.open();
							OptionsDBHelper.UserAccount user = mOptionsDBHelper
									.queryLastAcc();
							mOptionsDBHelper.close();
							app.currentLoginEmail = user.getUserName();
						}
						ELSClient.bindUidOnUser(app.currentLoginEmail, uid,
								devicePassword, deviceName, "801");
					}
				}).start();
				Utils.setFromAddDoorbell(this, true);
				// Starting CameraListActivity and finishing here removes this guide from the back
				// stack.
				Intent it = new Intent(this, CameraListActivity.class);
				startActivity(it);
				finish();
			}
		}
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
