/*
 * Sends a factory-reset or reboot command to the selected camera after the user confirms, then
 * shows a countdown dialog that cannot be cancelled and closes the screen when the count reaches
 * zero. reset and restart open a confirmation dialog; confirming it shows the progress dialog and
 * sends the command. A reply of type 61607 or 61605 in receiveIOCtrlData becomes handler message 1
 * or 2. That message hides the progress dialog, opens the matching countdown dialog and starts
 * message 113 or 114 ticking once a second, until message 4 or 5 finishes the activity.
 */
package com.belnevel.smartbell.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.belnevel.smartbell.BatteryWatcherReceive;
import com.belnevel.smartbell.HomeWatcherReceive;
import com.belnevel.smartbell.R;
import com.belnevel.smartbell.SmartBellApplication;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

//恢复出厂设置界面直接有监听事件
public class ResetActivity extends Activity implements IRegisterIOTCListener{
	private SmartBellApplication app;
	private ProgressDialog progressDialog;
	private AlertDialog resetDialog,rebootDialog;
	private TextView timeTV,timeTV1,tips,tips1;
	/**
	 * Seconds left on the countdown. It is set back to 60 whenever a reply arrives and is shared
	 * by both countdowns.
	 */
	private int time=60;
	/**
	 * True between onResume and onPause; it decides whether a countdown dialog is built.
	 */
	private boolean isActivityRunning = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset);
		app=(SmartBellApplication) getApplication();
		app.selectCamera.registerIOTCListener(this);
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("Setting...");
		progressDialog.setCanceledOnTouchOutside(false);
	}
	
	public void back(View view){
		finish();
	}
	
	public void reset(View v){
		dialog(getResources().getString(R.string.tips62), true);
	}
	
	public void restart(View v){
		dialog(getResources().getString(R.string.tips63), false);
	}
	
	public void dialog(String mes,final boolean isReset){
		AlertDialog.Builder builder=new AlertDialog.Builder(this).setMessage(mes);
		// This button's handler is empty, so it only closes the dialog, which AlertDialog buttons
		// do by default, and sends nothing.
		builder.setPositiveButton(getResources().getString(R.string.tips55), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		// The negative button is the one that carries out the action; isReset picks which command
		// is sent.
		builder.setNegativeButton(getResources().getString(R.string.tips64), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The progress dialog stays up until a reply reaches handler case 1 or 2.
				progressDialog.show();
				if(isReset){
					executeReset();
				}else{
					executeRestart();
				}
			}
		});
		builder.create().show();
	}
	
	//恢复出厂设置指令
	private void executeReset(){
		app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex, 61606, 
				AVIOCTRLDEFs.SMsgAVIoctrlSetOneKeyFactorySettingReq.parseContent(0));
	}
	
	//重启设备指令
	private void executeRestart(){
		app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex, 61604, 
				AVIOCTRLDEFs.SMsgAVIoctrlSetOneKeyRebootReq.parseContent(0));
	}
	/**
	 * Runs on the main thread, where the activity was created, so every case may touch dialogs and
	 * views.
	 */
	private Handler handler=new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				// If the activity was paused, showResetDlg does nothing; the countdown still runs
				// and finishes the activity, with no dialog to update.
				showResetDlg();
				time=60;
				handler.sendEmptyMessage(113);
				break;
			case 2:
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				showRebootDlg();
				time=60;
				handler.sendEmptyMessage(114);
				break;
			case 4:
				finish();
				break;
			case 5:
				finish();
				break;
			case 113:
				// Trace: starting from 60, the view shows 60, 59 and so on down to 1, one number
				// per second. The 61st message finds 0, dismisses the dialog and finishes the
				// activity, so the screen closes about 60 seconds after the reply.
				if(time>0){
					if(timeTV!=null){
						timeTV.setText(""+time);
					}
					--time;
					handler.sendEmptyMessageDelayed(113, 1000);
				}else{
					if(resetDialog!=null){
						resetDialog.dismiss();
					}
					handler.sendEmptyMessage(4);
				}
				break;
			case 114:
				// Same countdown as case 113, but it updates the reboot dialog's text view.
				if(time>0){
					if(timeTV1!=null){
						timeTV1.setText(""+time);
					}
					--time;
					handler.sendEmptyMessageDelayed(114, 1000);
				}else{
					if(rebootDialog!=null){
						rebootDialog.dismiss();
					}
					handler.sendEmptyMessage(5);
				}
				break;	
			}
		};
	};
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
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		
	}
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		switch (avIOCtrlMsgType) {
		case 61607:
			// A zero delay makes this the same as an immediate send; both cases hand the work to
			// the main-thread handler.
			handler.sendEmptyMessageDelayed(1, 0);
			break;
		case 61605:
			handler.sendEmptyMessage(2);
			break;
		}
	}
	private void showResetDlg()
	{
		if(isActivityRunning){
			// Each call builds a new dialog from the time_dialog layout and keeps its count view
			// in timeTV, which case 113 updates.
			resetDialog=new AlertDialog.Builder(new ContextThemeWrapper(ResetActivity.this, R.style.HoloAlertDialog)).create();
			resetDialog.setCancelable(false);
			View view1=resetDialog.getLayoutInflater().inflate(R.layout.time_dialog,null);
			resetDialog.setView(view1);
			timeTV=(TextView) view1.findViewById(R.id.timeTV);
			tips=(TextView) view1.findViewById(R.id.tips);
			tips.setText(getResources().getString(R.string.tips65));
			resetDialog.show();
		}	
	}
	
	private void showRebootDlg()
	{
		if(isActivityRunning){
			// Mirror of showResetDlg for the reboot case, with its own dialog, count view and
			// tips66 message.
			rebootDialog=new AlertDialog.Builder(new ContextThemeWrapper(ResetActivity.this, R.style.HoloAlertDialog)).create();
			rebootDialog.setCancelable(false);
			View view1=rebootDialog.getLayoutInflater().inflate(R.layout.time_dialog,null);
			rebootDialog.setView(view1);
			timeTV1=(TextView) view1.findViewById(R.id.timeTV);
			tips1=(TextView) view1.findViewById(R.id.tips);
			tips1.setText(getResources().getString(R.string.tips66));
			rebootDialog.show();
		}	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.selectCamera.unregisterIOTCListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The home-key and screen-off receivers are registered only while the screen is in the
		// foreground and are removed again in onPause.
		HomeWatcherReceive.registerHomeKeyReceiver(ResetActivity.this);
		BatteryWatcherReceive.registerScreenOffReceiver(ResetActivity.this);
		isActivityRunning=true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		HomeWatcherReceive.unregisterHomeKeyReceiver(ResetActivity.this);
		BatteryWatcherReceive.unregisterScreenOffReceiver(ResetActivity.this);
		isActivityRunning=false;
	}
}
