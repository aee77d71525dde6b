/*
 * Lets the user pick one of four video modes for the selected camera and marks the chosen one with
 * an image. Each click handler sends a set command carrying a mode byte from 0 to 3 and remembers
 * the choice in tempMode. onResume asks the camera for its current mode. Camera replies arrive in
 * receiveIOCtrlData and are posted to handler. Handler then updates mode and the markers. The
 * camera listener is registered in onCreate and removed in onDestroy, while the home-key and
 * screen-off receivers live only between onResume and onPause.
 */
package com.belnevel.smartbell.setting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.belnevel.smartbell.BatteryWatcherReceive;
import com.belnevel.smartbell.HomeWatcherReceive;
import com.belnevel.smartbell.R;
import com.belnevel.smartbell.SmartBellApplication;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

public class VideoModeActivity extends Activity implements IRegisterIOTCListener{
	private SmartBellApplication app;
	private ImageView normal;
	private ImageView flip;
	private ImageView mirror;
	private ImageView flipMirror;
	/**
	 * Mode last picked by the user; it becomes mode only when a reply of type 881 carries 0 at
	 * byte 4.
	 */
	private int tempMode;
	/**
	 * Mode currently in effect, set either from tempMode on a 881 reply or straight from a 883
	 * reply.
	 */
	private int mode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bm_avideomodle_activity1);
		app=(SmartBellApplication) this.getApplication();
		app.selectCamera.registerIOTCListener(this);
		normal=(ImageView) this.findViewById(R.id.video_modle_normal_img);
		flip=(ImageView) this.findViewById(R.id.video_modle_flip_img);
		mirror=(ImageView) this.findViewById(R.id.video_modle_mirror_img);
		flipMirror=(ImageView) this.findViewById(R.id.video_modle_flip_mirror_img);
	}
	public void back(View v){
		this.finish();
	}
	/**
	 * The marker moves before any reply arrives, and tempMode is stored after the send. That order
	 * still works because handler runs on the main thread and cannot handle the reply until this
	 * click method has returned.
	 */
	public void normal(View v){
		setVideoMode((byte) 0);
		visibleImg(normal);
		tempMode = 0;
	}
	public void flip(View v){
		setVideoMode((byte) 1);
		visibleImg(flip);
		tempMode = 1;
	}
	public void mirror(View v){
		setVideoMode((byte) 2);
		visibleImg(mirror);
		tempMode = 2;
	}
	public void flipMirror(View v){
		setVideoMode((byte) 3);
		visibleImg(flipMirror);
		tempMode = 3;
	}
	/**
	 * Hides all four markers, then shows the given one, so after each call only that one is
	 * visible.
	 */
	public void visibleImg(ImageView img){
		normal.setVisibility(View.INVISIBLE);
		flip.setVisibility(View.INVISIBLE);
		mirror.setVisibility(View.INVISIBLE);
		flipMirror.setVisibility(View.INVISIBLE);
		img.setVisibility(View.VISIBLE);
	}
	private void setVideoMode(byte mode){
		// Goes out on the selected device's channel as type 880; the payload is built by
		// parseContent from 0 and the mode byte.
		app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex,880,AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(0, mode));
	}
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {		
			byte[] status = msg.getData().getByteArray("data");
			int result=0;
			switch (msg.what) {
				case 881:
					// byte 4 of the response carries the result / mode value
					result=status[4];
					// A nonzero result keeps the old mode, but the toast below is shown either
					// way.
					if(result==0){
						Log.i("mb", tempMode+"");
						mode=tempMode;
					}
					Toast.makeText(VideoModeActivity.this,
							getResources().getString(R.string.tips58),
									Toast.LENGTH_SHORT).show();
					break;
				case 883:
					// A reported mode of, say, 2 shows the mirror marker, while a value outside 0
					// to 3 leaves the markers as they were.
					mode=status[4];
					switch (mode) {
					case 0:
						visibleImg(normal);
						break;
					case 1:
						visibleImg(flip);
						break;
					case 2:
						visibleImg(mirror);
						break;
					case 3:
						visibleImg(flipMirror);
						break;
					}
					break;
			}
		};
	};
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
		// Each message type is forwarded without checking which camera sent it; handler acts only
		// on 881 and 883 and drops the rest. Passing the bytes through a Message moves the work
		// onto the main thread, where the views may be touched.
		Message msg = new Message();
		msg.what = avIOCtrlMsgType;
		Bundle b = new Bundle();
		b.putByteArray("data", data);
		msg.setData(b);
		handler.sendMessage(msg);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Querying on each resume refreshes the markers from the device whenever the screen
		// returns to the front.
		app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex,882, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(0));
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
		// Unregistering stops the camera from posting replies to this activity once it is gone.
		app.selectCamera.unregisterIOTCListener(this);
	}
}
