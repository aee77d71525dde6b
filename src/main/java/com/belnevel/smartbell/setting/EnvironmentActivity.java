/*
 * Lets the user choose the doorbell's environment mode (indoor 50Hz, indoor 60Hz or outdoor),
 * marking the choice with one visible check image. onCreate registers for device replies and asks
 * for the current mode. Every reply is forwarded by receiveIOCtrlData to the handler, which shows
 * the matching image for a get reply and a toast for a set reply. Tapping an option shows its
 * image at once and sends the set request.
 */
package com.belnevel.smartbell.setting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.belnevel.smartbell.R;
import com.belnevel.smartbell.SmartBellApplication;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

public class EnvironmentActivity extends Activity implements IRegisterIOTCListener{

	private ImageView Indoor50Hz;
	private ImageView Indoor60Hz;
	private ImageView Outdoor;
	
	private SmartBellApplication app;
	
	/**
	 * Runs on the main thread: the get reply moves the marker, and the set reply shows the tips58
	 * toast.
	 */
	private Handler handler =  new Handler(){
		public void handleMessage(android.os.Message msg) {
			byte[] data = msg.getData().getByteArray("data");
			switch (msg.what) {
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETENVIRONMENT_RESP:
				// The mode is the byte at offset 4: 0, 1 and 2 select the three images, and any
				// other value leaves the display unchanged.
				int mode = data[4];
				if (mode == 0) {// 室内50Hz
					visibleImg(Indoor50Hz);
				}else if (mode == 1) {// 室内60Hz
					visibleImg(Indoor60Hz);
				}else if (mode == 2) {//户外
					visibleImg(Outdoor);
				}
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETENVIRONMENT_RESP:
				Toast.makeText(EnvironmentActivity.this, 
						getResources().getString(R.string.tips58), Toast.LENGTH_SHORT).show();
				
				break;

			default:
				break;
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enveriment);
		app = (SmartBellApplication) getApplication();
		Indoor50Hz = (ImageView) findViewById(R.id.indoor_img);
		Indoor60Hz = (ImageView) findViewById(R.id.indoor1_img);
		Outdoor = (ImageView) findViewById(R.id.outdoor_img);
		app.selectCamera.registerIOTCListener(this);
		
		app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex,
				AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETENVIRONMENT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentReq
						.parseContent(app.selectDevice.channelIndex));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.selectCamera.unregisterIOTCListener(this);
	}
	
	public void back(View view) {
		finish();
	}
	
	/**
	 * Hides all three markers and then shows the given one, so exactly one is visible afterwards.
	 */
	public void visibleImg(ImageView img) {
		Indoor50Hz.setVisibility(View.INVISIBLE);
		Indoor60Hz.setVisibility(View.INVISIBLE);
		Outdoor.setVisibility(View.INVISIBLE);

		img.setVisibility(View.VISIBLE);
	}

	/**
	 * The bytes 0, 1 and 2 sent here match the values the get reply is decoded with, so the marker
	 * agrees after the screen is reopened.
	 */
	public void Indoor(View view) {
		visibleImg(Indoor50Hz);
		setEnvironmentMode((byte) 0);
	}

	public void Indoor1(View view) {
		visibleImg(Indoor60Hz);
		setEnvironmentMode((byte) 1);
	}

	public void Outdoor(View view) {
		visibleImg(Outdoor);
		setEnvironmentMode((byte) 2);
	}
	
	
	/**
	 * The selected device's channel index is used both for sending and inside the payload.
	 */
	private void setEnvironmentMode(byte value){
		app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex, 
				AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETENVIRONMENT_REQ, 
				AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentReq.parseContent(app.selectDevice.channelIndex, value));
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

	/**
	 * Replies from every camera are forwarded without filtering; the message type becomes msg.what
	 * and the raw bytes travel under "data".
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
		Message message = new Message();
		message.what=avIOCtrlMsgType;
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", data);
		message.setData(bundle);
		handler.sendMessage(message);
	}
}
