/*
 * Shows and sets the selected doorbell's IR LED sensitivity. onCreate registers this activity as
 * an IOTC listener, and each resume asks the doorbell for the current level. A tap on a row moves
 * the mark at once and sends the new level. Replies arrive on the IOTC callback thread: a get
 * reply moves the mark through postVisiblity, and a set reply shows a toast through runOnUiThread.
 * The listener is unregistered in onDestroy.
 */
package com.belnevel.smartbell;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

/**
 * Shows and sets the selected doorbell's IR LED sensitivity (low, middle or high), with a mark on
 * the current one.
 */
public class NightVisionSensitivity extends Activity implements View.OnClickListener,IRegisterIOTCListener {

	private RelativeLayout low,middle,high;
	private ImageView lowImg,middleImg,highImg;
	private SmartBellApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_night_vision_sensitivity);
		app = (SmartBellApplication) getApplication();
		// Registering in onCreate, before the first request goes out in onResume, means the first
		// reply cannot be missed.
		app.selectCamera.registerIOTCListener(this);
		initview();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Asks for the current level on every resume; the reply's first byte is the level.
		app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_IRLED_SENSITIVITY_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlGetIRLedSensitivityReq.parseContent());
		// Paired with the unregister calls in onPause, so each receiver is registered only while
		// the screen is in front.
		HomeWatcherReceive.registerHomeKeyReceiver(this);
		BatteryWatcherReceive.registerScreenOffReceiver(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		HomeWatcherReceive.unregisterHomeKeyReceiver(this);
		BatteryWatcherReceive.unregisterScreenOffReceiver(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops callbacks from reaching this activity's views after it is destroyed.
		app.selectCamera.unregisterIOTCListener(this);
	}

	public void initview(){
		lowImg = (ImageView) findViewById(R.id.low_img);
		middleImg = (ImageView) findViewById(R.id.middle_img);
		highImg = (ImageView) findViewById(R.id.high_img);
		low = (RelativeLayout) findViewById(R.id.low_layout);
		middle = (RelativeLayout) findViewById(R.id.middle_layout);
		high = (RelativeLayout) findViewById(R.id.high_layout);
		// All three rows share this activity's onClick, which tells them apart by view id.
		low.setOnClickListener(this);
		middle.setOnClickListener(this);
		high.setOnClickListener(this);
	}

	public void back(View v){
		finish();
	}

	@Override
	public void onClick(View v) {
		// The mark moves before the reply arrives; levels are 0 low, 1 middle, 2 high.
		switch (v.getId()) {
		case R.id.low_layout:
			setvisiblity(lowImg);
			setSensitivity(0);
			break;
		case R.id.middle_layout:
			setvisiblity(middleImg);
			setSensitivity(1);
			break;
		case R.id.high_layout:
			setvisiblity(highImg);
			setSensitivity(2);
			break;
		}
	}

	/**
	 * The level goes out unchanged; the doorbell answers with a SET_IRLED_SENSITIVITY_RESP.
	 */
	private void setSensitivity(int level) {
		app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_IRLED_SENSITIVITY_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlSetIRLedSensitivityReq.parseContent(level));
	}

	/**
	 * All three marks are hidden first, so exactly one mark is visible afterwards; it must run on
	 * the UI thread.
	 */
	public void setvisiblity(ImageView img){
		lowImg.setVisibility(View.INVISIBLE);
		middleImg.setVisibility(View.INVISIBLE);
		highImg.setVisibility(View.INVISIBLE);
		img.setVisibility(View.VISIBLE);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		// Replies from any camera other than the selected one are ignored.
		if (camera != app.selectCamera) {
			return;
		}
		switch (avIOCtrlMsgType) {
		// data[0] is the level; other values leave the mark unchanged.
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_IRLED_SENSITIVITY_RESP:
			if (data[0] == 0) {
				postVisiblity(lowImg);
			} else if (data[0] == 1) {
				postVisiblity(middleImg);
			} else if (data[0] == 2) {
				postVisiblity(highImg);
			}
			break;
		// data[0] is 0 when the doorbell took the new level.
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_IRLED_SENSITIVITY_RESP:
			// ok is computed on the callback thread and declared final so that the Runnable can
			// read it.
			final boolean ok = data[0] == 0;
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(NightVisionSensitivity.this, ok ? R.string.tips58 : R.string.set_failed, Toast.LENGTH_SHORT).show();
				}
			});
			break;
		}
	}

	/**
	 * Posting through lowImg runs setvisiblity on the UI thread.
	 */
	public void postVisiblity(final ImageView img){
		lowImg.post(new Runnable() {
			public void run() {
				setvisiblity(img);
			}
		});
	}
}
