/*
 * Lets the user set night vision to on, off or auto on the selected camera, marking the choice
 * with one visible image. Each resume sends a SMsgAVIoctrlNigthVisionGetReq, and a click sends a
 * SMsgAVIoctrlNightVisionSetReq after marking the choice at once. Replies arrive through the IOTC
 * listener: type 61488 moves the marker and type 61490 shows a toast. The listener is added in
 * onCreate and removed in onDestroy, so app.selectCamera and app.selectDevice must already be set
 * when the screen opens.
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

public class NightVisionActivity extends Activity implements View.OnClickListener,IRegisterIOTCListener {

	private RelativeLayout on,off,auto;
	private ImageView onImg,offImg,autoImg;
	private SmartBellApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_night_vision);
		app = (SmartBellApplication) getApplication();
		app.selectCamera.registerIOTCListener(this);
		initview();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Queried on every resume so the marker matches the camera after returning to this screen.
		app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex, 61481, AVIOCTRLDEFs.SMsgAVIoctrlNigthVisionGetReq.parseContent());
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
		// Removed only here, so replies still arrive while paused; the views still exist then.
		app.selectCamera.unregisterIOTCListener(this);
	}
	
	
	public void initview(){
		onImg = (ImageView) findViewById(R.id.on_img);
		offImg = (ImageView) findViewById(R.id.off_img);
		autoImg = (ImageView) findViewById(R.id.auto_img);
		on = (RelativeLayout) findViewById(R.id.on_layout);
		off = (RelativeLayout) findViewById(R.id.off_layout);
		auto = (RelativeLayout) findViewById(R.id.auto_layout);
		on.setOnClickListener(this);
		off.setOnClickListener(this);
		auto.setOnClickListener(this);
	}
	
	
	public void back(View v){
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.off_layout:
			setvisiblity(offImg);
			// The cases pair the arguments as follows: first 0 means auto, otherwise the second
			// argument picks off (0) or on (1).
			app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex, 61489, AVIOCTRLDEFs.SMsgAVIoctrlNightVisionSetReq.parseContent(1,0));		
			break;
		case R.id.on_layout:
			setvisiblity(onImg);
			app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex, 61489, AVIOCTRLDEFs.SMsgAVIoctrlNightVisionSetReq.parseContent(1,1));			
			break;
		case R.id.auto_layout:
			setvisiblity(autoImg);
			app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex, 61489, AVIOCTRLDEFs.SMsgAVIoctrlNightVisionSetReq.parseContent(0,0));
			break;
		}
	}
	
	/**
	 * Hides all three markers and then shows one, so exactly one choice is marked.
	 */
	public void setvisiblity(ImageView img){
		onImg.setVisibility(View.INVISIBLE);
		offImg.setVisibility(View.INVISIBLE);
		autoImg.setVisibility(View.INVISIBLE);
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
		// Views are touched here only through post or runOnUiThread, so this callback may run off
		// the main thread.
		switch (avIOCtrlMsgType) {
		case 61488:
			// A zero first byte means auto; otherwise byte 4 gives off (0) or on (1), matching the
			// set request's argument pairs. Other values leave the marker as it was, and a reply
			// shorter than five bytes with a nonzero first byte would throw.
			if (data[0]==0) {
				postVisiblity(autoImg);
			}else if(data[4]==0){
				postVisiblity(offImg);
			}else if (data[4]==1) {
				postVisiblity(onImg);
			}
			break;
		case 61490:
			this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(NightVisionActivity.this, "Set Successfully", Toast.LENGTH_SHORT).show();
				}
			});
			break;
		}
	}
	
	public void postVisiblity(final ImageView img){
		// Posting through a view queues the change onto the main thread.
		onImg.post(new Runnable() {
	        public void run() {
	        	setvisiblity(img);
	        }
	    });
	}

}
