/*
 * Shows the success page after a camera joins and lets the user either go on to
 * AdddoorbellActivity to name it and set a password, or skip that step. Skipping registers the UID
 * with default credentials. It is written to the local database if absent, added to the
 * application's device and camera lists, and bound on the push server and the user account from a
 * background thread. CameraListActivity then opens.
 */
package com.belnevel.smartbell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.belnevel.smartbell.bean.DeviceInfo;
import com.belnevel.smartbell.bean.MyCamera;
import com.belnevel.smartbell.db.OptionsDBHelper;
import com.belnevel.smartbell.utils.ELSClient;
import com.belnevel.smartbell.utils.ServerUtilities;
import com.belnevel.smartbell.utils.Utils;
import com.google.android.gcm.GCMRegistrar;

/**
 * 
 *  Function:Add Cameras to the page page success
 *
 */
public class AddCameraSuccessActivity extends Activity {
    /**uid The UID string from the previous page**/
	private String uid;
	private SmartBellApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.success);
		uid = getIntent().getExtras().getString("uid");
		app = (SmartBellApplication) this.getApplication();
	}
	
	public void next(View v){
		Intent intent = new Intent(AddCameraSuccessActivity.this,AdddoorbellActivity.class);
		intent.putExtra("uid", uid);
		startActivity(intent);
		finish();
	}
	public void skip(View v){
		// addCamera runs first so the new camera is already in app.cameraList when the list screen
		// starts.
		addCamera();
		Utils.setFromAddDoorbell(AddCameraSuccessActivity.this, true);
		Intent intent = new Intent(AddCameraSuccessActivity.this, CameraListActivity.class);
		startActivity(intent);
		finish();
	}
	
	//Add To List
	private void addCamera(){
		boolean duplicated = false;
		// The UID match ignores case, so a UID differing only in letter case counts as already
		// added and only a toast is shown.
		for (MyCamera camera : app.cameraList) {
			if (uid.equalsIgnoreCase(camera.mUID)) {
				duplicated = true;
				break;
			}
		}
		if (duplicated) {
			Toast.makeText(AddCameraSuccessActivity.this, getResources().getString(R.string.tips27), Toast.LENGTH_LONG).show();
		}else{
			OptionsDBHelper mOptionsDBHelper = new OptionsDBHelper(AddCameraSuccessActivity.this);
			mOptionsDBHelper.open();
			// The row is written only if missing, so a UID already stored in SQLite is not stored
			// twice while the in-memory lists still get the new entry.
			if (!mOptionsDBHelper.isAddToSQLite(uid)) {
				mOptionsDBHelper.addDevice("sumpple", uid, "", "", "admin", "sumpple", 0);
			}
			mOptionsDBHelper.close();
			final MyCamera camera = new MyCamera("sumpple", uid, "admin", "sumpple",getApplicationContext(),"belongto");
			// Both the DeviceInfo index and channelIndex read the deviceList size before the add,
			// so with three devices listed the new one gets index 3, its position in the list.
			final DeviceInfo dev = new DeviceInfo(0, camera.mUID, "sumpple", uid, "admin", "sumpple", app.deviceList.size(), null);
			camera.channelIndex = app.deviceList.size();
			app.deviceList.add(dev);
			app.cameraList.add(camera);
			new Thread(
					new Runnable() {
						public void run() {
							ServerUtilities.bindCamera(AddCameraSuccessActivity.this, GCMRegistrar.getRegistrationId(AddCameraSuccessActivity.this), uid);
							
							if (app.currentLoginEmail == null) {
								// app.currentLoginEmail may not exist when this time, so here we need query from database directly
								OptionsDBHelper mOptionsDBHelper = new OptionsDBHelper(AddCameraSuccessActivity.this);
								mOptionsDBHelper.open();
								OptionsDBHelper.UserAccount userAccount = mOptionsDBHelper.queryLastAcc();
								mOptionsDBHelper.close();
								app.currentLoginEmail = userAccount.getUserName();
							}
							ELSClient.bindUidOnUser(app.currentLoginEmail, uid, 
									"sumpple", "sumpple", "801");
						}
					}
			).start();	
		}
	}

	
	

}
