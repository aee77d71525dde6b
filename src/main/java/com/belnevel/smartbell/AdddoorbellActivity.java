/*
 * Lets the user name a newly joined camera and give it a new password, then records it. On
 * creation it opens a setup session to the camera with the default credentials and registers
 * itself as the session's listener. The next button checks the input and sends a set-password
 * request while a progress dialog is shown. When the camera's response carries 0, the session is
 * closed; the camera is stored in the database, added to the application's lists and bound on the
 * servers; then CameraListActivity opens. Any other result shows an error toast.
 */
package com.belnevel.smartbell;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevel.smartbell.bean.DeviceInfo;
import com.belnevel.smartbell.bean.MyCamera;
import com.belnevel.smartbell.db.OptionsDBHelper;
import com.belnevel.smartbell.utils.ELSClient;
import com.belnevel.smartbell.utils.ServerUtilities;
import com.belnevel.smartbell.utils.Utils;
import com.google.android.gcm.GCMRegistrar;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

public class AdddoorbellActivity extends Activity implements IRegisterIOTCListener{
	private OptionsDBHelper mOptionsDBHelper;
	private EditText mNameET,mPasswordET,mComfirmPd;
	private String uid,name,password,comfirm;
	private Button nextnext;
	private ProgressDialog dialog;
	private SmartBellApplication app;
	private MyCamera myCamera;
	private ImageView left;
	private TextView center;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddoorbell);
		app = (SmartBellApplication) getApplication();
		app.addActivity(this);
		uid = getIntent().getStringExtra("uid");
		// The session logs in with the default admin credentials; the set-password request later
		// passes the default as the old password and the user's entry as the new one.
		myCamera = new MyCamera("sumpple", uid, "admin", "sumpple",this,"belong");
		myCamera.registerIOTCListener(this);
		myCamera.connect(uid);
		myCamera.start(0, "admin", "sumpple");
		initview();

	}
	
	/**
	 * Reads and trims the three inputs into the name, password and comfirm fields, which the
	 * success path later passes to addCameraToList. Returns true only when UID, name and password
	 * are non-empty, the UID is exactly 20 characters and the confirmation equals the password. An
	 * empty UID, name or password returns false with no toast.
	 */
	public boolean infoIsOK(){
		boolean isOk = false;
		name = mNameET.getText().toString().trim();
		password = mPasswordET.getText().toString().trim();
		comfirm = mComfirmPd.getText().toString().trim(); 			
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
			
		}else{
			// A UID of any other length, for example 19 characters, shows the tips28 toast and
			// returns false.
			if(uid.length() != 20){
				Toast.makeText(AdddoorbellActivity.this, getResources().getString(R.string.tips28), Toast.LENGTH_LONG).show();
			}else{
				if (TextUtils.isEmpty(comfirm) || !comfirm.equals(password)) {
					Toast.makeText(AdddoorbellActivity.this, getResources().getString(R.string.tips29), Toast.LENGTH_LONG).show();
				}else{
					isOk = true;
				}
			}

		}
		return isOk;
	}
	public void initview(){
		left = (ImageView) findViewById(R.id.title1_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		center = (TextView) findViewById(R.id.title1_center);
		center.setVisibility(View.VISIBLE);
		center.setText("Set SmartBell Info");
		mComfirmPd = (EditText)findViewById(R.id.password1);
		mNameET = (EditText) findViewById(R.id.UID1);
		// The view ids do not match the field names: the name comes from UID1 and the password
		// from username1.
		mPasswordET = (EditText) findViewById(R.id.username1);
		nextnext = (Button) findViewById(R.id.nextnext);
		mOptionsDBHelper = new OptionsDBHelper(AdddoorbellActivity.this);
		// The helper stays open until addCameraToList closes it after a successful add, or until
		// onDestroy.
		mOptionsDBHelper.open();
		nextnext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 if(infoIsOK()){
					// The dialog blocks input until the camera answers the set-password request.
					dialog = new ProgressDialog(AdddoorbellActivity.this);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setMessage(getResources().getString(R.string.tips68));
					dialog.show();
					// The dialog is closed only in receiveIOCtrlData, when the set-password
					// response arrives.
					myCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent("sumpple", password));
				 }
			}
		});
	}
	/**
	 * Adds the camera unless one with the same UID, compared ignoring case, is already listed. A
	 * duplicate only produces a toast, posted through runOnUiThread so it shows on the main
	 * thread.
	 */
	private void addCameraToList(final String uid, final String name, final String password) {
		boolean duplicated = false;
		for (MyCamera camera : app.cameraList) {
			if (uid.equalsIgnoreCase(camera.mUID)) {
				duplicated = true;
				break;
			}
		}
		if (duplicated) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(AdddoorbellActivity.this, getResources().getString(R.string.tips27), Toast.LENGTH_LONG).show();
				}
			});
		}else{
			if (!mOptionsDBHelper.isAddToSQLite(uid)) {
			mOptionsDBHelper.addDevice(name, uid, "", "", "admin", password, 0);	
			}
			// This closes the helper opened in initview; onDestroy calls close on it again.
			mOptionsDBHelper.close();
			final MyCamera camera = new MyCamera(name, uid, "admin", password,getApplicationContext(),"belongto");
			// The index is the deviceList size read before the add, so with two devices listed the
			// new entry gets 2, its position in the list.
			final DeviceInfo dev = new DeviceInfo(0, camera.mUID, name, uid, "admin", password, app.deviceList.size(), null);
			camera.channelIndex = app.deviceList.size();
			app.deviceList.add(dev);
			app.cameraList.add(camera);
			new Thread(
					new Runnable() {
						public void run() {
							ServerUtilities.bindCamera(AdddoorbellActivity.this, GCMRegistrar.getRegistrationId(AdddoorbellActivity.this), uid);
							// Without a cached login email the account binding is skipped, while
							// the push-server binding above still runs.
							if (app.currentLoginEmail != null) {
								ELSClient.bindUidOnUser(app.currentLoginEmail, uid, 
										password, name, "801");	
							}
						}
					}
			).start();		
		}
	}
	
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate,
			int onlineNm, int frameCount, int incompleteFrameCount) {
		
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		
	}

	@Override
	public void receiveChannelInfo(final Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Only the set-password response is handled, and every other message type is ignored. The
		// result code is read from data with Packet.byteArrayToInt_Little, and 0 takes the success
		// path.
		if (avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP) {
			int resault = Packet.byteArrayToInt_Little(data);
			if(resault == 0 ){
				dialog.cancel();
				if (myCamera != null) {
					// Disconnecting and then nulling myCamera before leaving means onDestroy,
					// which checks for null, does not disconnect it again.
					myCamera.disconnect();
				}
				myCamera = null;
				addCameraToList(uid, name, password);
			    // The flag is stored through Utils before CameraListActivity starts.
			    Utils.setFromAddDoorbell(AdddoorbellActivity.this, true);
				Intent intent = new Intent(AdddoorbellActivity.this, CameraListActivity.class);
				startActivity(intent);
				finish();
			}else{
				// On any nonzero result the dialog closes and the user stays on this screen, so
				// the request can be sent again with the same fields.
				dialog.cancel();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(AdddoorbellActivity.this, getResources().getString(R.string.tips30), Toast.LENGTH_LONG).show();					
					}
				});
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper may already have been closed by addCameraToList on the success path.
		mOptionsDBHelper.close();
		// left before the password was set: the setup session ends here
		if (myCamera != null) {
			myCamera.unregisterIOTCListener(this);
			myCamera.disconnect();
		}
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
