/*
 * Acts as the settings hub for the selected doorbell: a motion-detection switch, a video-quality
 * radio group, the firmware version text, and buttons that open the other settings screens.
 * onCreate registers for device replies, wires the controls and shows a waiting dialog. Each
 * resume sends three requests: motion detection, stream quality, and version (61617).
 * receiveIOCtrlData packs each reply from the selected camera into a message for myHandler. The
 * handler dismisses the waiting dialog and then updates the matching control by response type.
 */
package com.belnevel.smartbell.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belnevel.smartbell.BMTimesettingsActivity;
import com.belnevel.smartbell.R;
import com.belnevel.smartbell.SmartBellApplication;
import com.belnevel.smartbell.bean.MyCamera;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

public class CameraSettingActivity extends Activity implements IRegisterIOTCListener {
	
	private SmartBellApplication app;
	private RadioGroup mRadioGroup;
	/**
	 * Mirrors the last known motion-detection state; it is set from the device reply before the
	 * switch is checked, so the change listener sees a match and sends nothing back.
	 */
	private boolean isOpenMotion;
	
	private ToggleButton motionSB;
	private RadioButton mLowRadioBt;
	private RadioButton mMidRadioBt;
	private RadioButton mMaxRadioBt;
	private ProgressDialog progressDialog;
	private TextView textversion;
	private String version;

	/**
	 * Every message, whatever its type, first dismisses the waiting dialog, so the first reply of
	 * any kind ends the wait.
	 */
	private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
        	Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("data");
            if(progressDialog != null && progressDialog.isShowing()){
            	progressDialog.dismiss();
            }
            switch (msg.what) {
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP:
               // The quality is the byte at offset 4 of the reply; a value other than the three
               // constants leaves the radio group unchanged.
               int quality = data[4];
               Log.i("gl", "videoQuality = " + quality);
               if (quality == AVIOCTRLDEFs.AVIOCTRL_QUALITY_MAX) {
        		   //高清
            	   mMaxRadioBt.setChecked(true);
               } else if (quality == AVIOCTRLDEFs.AVIOCTRL_QUALITY_MIDDLE) {
        		   //标清
            	   mMidRadioBt.setChecked(true);
               } else if (quality == AVIOCTRLDEFs.AVIOCTRL_QUALITY_MIN) {
        		   //流畅
            	   mLowRadioBt.setChecked(true);                   
               }
               break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_MOTIONDETECT_RESP:
            	// Reads a little-endian int at offset 4: zero unchecks the switch, and any other
            	// value sets isOpenMotion and checks it.
            	int isOpen = Packet.byteArrayToInt_Little(data, 4);
            	if(isOpen == 0){
            		motionSB.setChecked(false);
            	}else{
            		isOpenMotion = true;
            		motionSB.setChecked(true);
            	}
            	break;
            case 61618:
            	// The first 32 bytes are trimmed and shown whole, while BMUpgradeActivity shows
            	// only the fourth dotted part of the same reply.
            	textversion.post(new Runnable() {
					
					@Override
					public void run() {
						System.out.println("mingzi="+new String(data,0,32).trim());
						textversion.setText(new String(data,0,32).trim());
					}
				});
            	
            	break;
            }
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_setting_activity);

		app = (SmartBellApplication) this.getApplication();
		app.selectCamera.registerIOTCListener(this);
		inittitleview();
		textversion = (TextView)findViewById(R.id.version);
		motionSB = (ToggleButton) findViewById(R.id.motionsb);
		// Turning the switch on sends sensitivity 50 and turning it off sends 0. isOpenMotion is
		// updated first so later programmatic changes compare against the new state.
		motionSB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// the state read from the doorbell (isOpenMotion set first) is shown, not sent back
				if (isChecked == isOpenMotion) {
					return;
				}
				if (isChecked) {
					isOpenMotion = true;
					byte sen = 50;
					app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_MOTIONDETECT_REQ,
							AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(
									app.selectDevice.channelIndex, sen));
				} else {
					isOpenMotion = false;
					app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_MOTIONDETECT_REQ,
							AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(
									app.selectDevice.channelIndex, 0));
				}
			}
		});
		mRadioGroup = (RadioGroup)findViewById(R.id.radiogroup);
		mLowRadioBt = (RadioButton)findViewById(R.id.low);
		mMidRadioBt = (RadioButton)findViewById(R.id.mid);
		mMaxRadioBt = (RadioButton)findViewById(R.id.max);		
		// setChecked in the quality reply also fires this listener, so restoring the device's
		// quality sends that same value back as a set request.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// If the id matches none of the three buttons (for example -1 after
					// clearCheck), 0 is sent.
					int newValue = 0x00;
					if (checkedId == mLowRadioBt.getId()) {
						newValue = AVIOCTRLDEFs.AVIOCTRL_QUALITY_MIN;
					} else if (checkedId == mMidRadioBt.getId()) {
						newValue = AVIOCTRLDEFs.AVIOCTRL_QUALITY_MIDDLE;
					} else if (checkedId == mMaxRadioBt.getId()) {
						newValue = AVIOCTRLDEFs.AVIOCTRL_QUALITY_MAX;
					}
					// Only the quality byte varies; the payload's first argument and last byte are
					// always 0.
					app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex,AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, 
							AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(0, (byte) newValue, (byte) 0 ));
				}
			});
		// Stays up until the first reply reaches myHandler, or until onDestroy dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.waitting));
		progressDialog.show();
	}
	
	public void inittitleview() {
		ImageView left = (ImageView) findViewById(R.id.title1_left);
		TextView center = (TextView) findViewById(R.id.title1_center);
		center.setText(getResources().getString(R.string.settings));
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		center.setVisibility(View.VISIBLE);

	}


	@Override
	protected void onResume() {
		super.onResume();
		
		// All three requests are resent on every resume, so values refresh after returning from a
		// sub-screen.
		app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex,
				AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_MOTIONDETECT_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0));
		
		app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex,
				AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(0));
		
		app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex,
				61617,
				AVIOCTRLDEFs.SMsgAVIoctrGetVersionReq.parseContent());
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so a dialog still waiting for a reply does not outlive the activity.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		app.selectCamera.unregisterIOTCListener(this);
	}

	/**
	 * Each of these navigation methods takes the clicked View and only starts its screen with a
	 * plain intent and no extras.
	 */
	public void wifi(View view) {// wifi设置
		Intent intent = new Intent(this, WifiSetActivity.class);
		startActivity(intent);
	}

	public void waitTime(View view) {// 等待时间设置
		Intent intent = new Intent(this, WaitTimeSettingActivity.class);
		startActivity(intent);
	}

	public void visitLog(View view) { // 来访记录
		Intent intent = new Intent(this, VisitLogActivity.class);
		startActivity(intent);
	}

	public void videoSettings(View view) { // 录像设置
		Intent intent = new Intent(this, VideoSettingActivity.class);
		startActivity(intent);
	}

	public void changePW(View view) { // 修改密码
		Intent intent = new Intent(this, PwdSettingActivity.class);
		startActivity(intent);
	}

	public void changeName(View view) { // 修改设备名
		Intent intent = new Intent(this, NameSettingActivity.class);
		startActivity(intent);
	}

	public void changeRing(View view) { // 自定义铃声
		Intent intent = new Intent(this, RingCustomActivity.class);
		startActivity(intent);
	}

	public void updateversion(View view) { // 固件升级
		Intent intent = new Intent(this, BMUpgradeActivity.class);
		startActivity(intent);
	}

	public void timeSettings(View view) { // 时间同步
		 Intent intent = new Intent(this,
		 BMTimesettingsActivity.class);
		 startActivity(intent);
	}
	
	public void reboot(View view){	
		Intent intent = new Intent(this, ResetActivity.class);
		startActivity(intent);
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount ) {
		
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int channelIndex, int responseType, byte[] data) {
		// Replies from other cameras are ignored, and the selected camera is cast to MyCamera to
		// read its UID. UID and channel go into the bundle, but the handler reads only "data".
		if(camera == app.selectCamera){
			Bundle bundle = new Bundle();
		    bundle.putString("requestDevice", ((MyCamera) camera).mUID);
		    bundle.putInt("sessionChannel", channelIndex);
		    bundle.putByteArray("data", data);
		    // The response type becomes msg.what, which is the value the handler switches on;
		    // myHandler was created with the activity, so the message is handled on the main
		    // thread.
		    Message msg = myHandler.obtainMessage();
		    msg.what = responseType;
		    msg.setData(bundle);
		    myHandler.sendMessage(msg);
		}
	    	
	}
}
