/*
 * Menu screen whose four rows each open another settings screen: video mode, night vision,
 * environment and night vision sensitivity. One shared click listener is attached to every row and
 * picks the activity to start from the clicked view's id. The IOTC callbacks are all empty. No
 * camera listener is registered here, so this screen reacts to no camera data. The home-key and
 * screen-off receivers are registered in onResume and removed in onPause, so they are active only
 * while the screen is in front.
 */
package com.belnevel.smartbell.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.belnevel.smartbell.BatteryWatcherReceive;
import com.belnevel.smartbell.HomeWatcherReceive;
import com.belnevel.smartbell.NightVisionActivity;
import com.belnevel.smartbell.NightVisionSensitivity;
import com.belnevel.smartbell.R;
import com.belnevel.smartbell.SmartBellApplication;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

public class VideoSettingActivity extends Activity implements IRegisterIOTCListener{
	private RelativeLayout flipLayout;//视频模式
	private RelativeLayout nightvision;//夜视
	private RelativeLayout enverimentlayout;//环境
	private RelativeLayout IRLEDLayout;//夜视灵敏度
	private SmartBellApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_setting_activity);
		app = (SmartBellApplication) this.getApplication();
		flipLayout = (RelativeLayout) this.findViewById(R.id.videomodlelayout);
		enverimentlayout = (RelativeLayout) this.findViewById(R.id.enverimentlayout);
		nightvision = (RelativeLayout) this.findViewById(R.id.nightvisionlayout);
		IRLEDLayout = (RelativeLayout) this.findViewById(R.id.irledlayout);
		// Listener is a field initialised when the activity is constructed, before onCreate runs,
		// so it is already non-null when attached here.
		nightvision.setOnClickListener(Listener);
		flipLayout.setOnClickListener(Listener);
		enverimentlayout.setOnClickListener(Listener);
		IRLEDLayout.setOnClickListener(Listener);
	}
	public void back(View v){
		this.finish();
	}
	/**
	 * 监听home键,电池广播
	 */
	@Override
	protected void onResume() {
		super.onResume();
		HomeWatcherReceive.registerHomeKeyReceiver(this);
		BatteryWatcherReceive
				.registerScreenOffReceiver(this);
	}	

	/**
	 * Undoes exactly what onResume registered, keeping each register paired with one unregister
	 * across repeated pause and resume cycles.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		HomeWatcherReceive.unregisterHomeKeyReceiver(this);
		BatteryWatcherReceive
				.unregisterScreenOffReceiver(this);
	}
	
	/**
	 * Each case builds an explicit Intent for one target screen; this activity stays on the back
	 * stack, so finishing the target returns here.
	 */
	private View.OnClickListener Listener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.videomodlelayout:
				Intent intent=new Intent();
				intent.setClass(VideoSettingActivity.this, VideoModeActivity.class);
				startActivity(intent);
				break;
			case R.id.nightvisionlayout:
				Intent intent1=new Intent();
				intent1.setClass(VideoSettingActivity.this, NightVisionActivity.class);
				startActivity(intent1);
				break;
			case R.id.enverimentlayout:
				Intent intent2=new Intent();
				intent2.setClass(VideoSettingActivity.this, EnvironmentActivity.class);
				startActivity(intent2);
				break;
			case R.id.irledlayout:
				Intent intent3=new Intent();
				intent3.setClass(VideoSettingActivity.this, NightVisionSensitivity.class);
				startActivity(intent3);
				break;
			// Any other id starts nothing.
			default:
				break;
			}
		}
	};

	/**
	 * These empty bodies only satisfy the interface; nothing in this class is done with frames,
	 * sessions, channels or control data.
	 */
	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel,
			long bitrate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel,
			int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
	}

	

}
