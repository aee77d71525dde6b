/*
 * Waits for a camera that is being set up to announce itself, and shows a progress percentage
 * meanwhile. A Datagram thread listens on UDP port 8888 and compares part of each packet with the
 * "uid" extra; on a match it waits five seconds and opens AddCameraSuccessActivity. A MyThread
 * ticker raises value once a second and posts message 1; the handler shows the percentage and, at
 * 101, opens AddCameraFailedActivity. Every exit path closes the shared socket ds before joining
 * the listener, so its blocking receive ends.
 */
package com.belnevel.smartbell;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevel.smartbell.db.OptionsDBHelper;
import com.mediatek.elian.ElianNative;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class ConfigCameraActivity extends Activity {
	private DatagramSocket ds = null;
	private DatagramPacket dp = null;
	private Datagram thread = null;
	private boolean isRunning = true;
	private boolean isReciveUID = true;
	private Animation rotateAnimation;
	private ImageView waitIV;
	private TextView timeTV;
	private String uid;
	private int value;
	private MyThread updateUI;
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// value counts ticks, so the text runs from 0% to 100% over about 100 seconds, and
				// the tick that reads exactly 101 is the time-out; later values do nothing here.
				if(value<=100){
					timeTV.setText(value +"%");
				}else if(value == 101){
					if (ds != null)
						ds.close();
					stopThread();
					Intent intent = new Intent(ConfigCameraActivity.this,
							AddCameraFailedActivity.class);
					intent.putExtra("uid", uid);
					startActivity(intent);
					ConfigCameraActivity.this.finish();
				}
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private LinearInterpolator lin;
	private OptionsDBHelper mOptionsDBHelper;
	private SmartBellApplication app;
	private boolean isClickPowerButton;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_camera_activity);
		app = (SmartBellApplication)getApplication();
		app.addActivity(this);
		// Precondition: the starting intent must carry a "uid" extra, which is the id this screen
		// waits for.
		uid = getIntent().getExtras().getString("uid");
		waitIV = (ImageView) findViewById(R.id.imageView1);
        timeTV = (TextView) findViewById(R.id.time);
        mOptionsDBHelper = new OptionsDBHelper(this);
        rotateAnimation = AnimationUtils
				.loadAnimation(this, R.anim.rotate_anim);
		lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		waitIV.startAnimation(rotateAnimation);
		// Screen-off and screen-on broadcasts set isClickPowerButton, which onStop reads so that
		// turning the display off does not abort pairing.
		IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		screen.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(mScreenReceiver, screen);
		updateUI = new MyThread();
		updateUI.start();
		thread = new Datagram();
		thread.start();
	}
	
	private void  addSuccess(String uid){
		Intent intent = new Intent(ConfigCameraActivity.this,
				AddCameraSuccessActivity.class);
		intent.putExtra("uid", uid);
		startActivity(intent);
		ConfigCameraActivity.this.finish();
	}
	
	/**
	 * Interrupts and joins the listener. Callers close ds first because a thread blocked in
	 * DatagramSocket.receive is not freed by interrupt, while a closed socket makes receive throw
	 * and run return.
	 */
	private void stopThread() {
		if (thread != null) {
			try {
				thread.interrupt();
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			thread = null;
		}
	}
	
	protected void onStop() {
		super.onStop();
		// When the stop comes from the display turning off, the socket, the smart connection and
		// both threads are left running; otherwise all of them are shut down.
		if (!isClickPowerButton) {
			if (ds != null)
				ds.close();
			ElianNative.StopSmartConnection();
			isRunning = false;
			stopThread();
		}
	}
	
	protected void onResume() {
		super.onResume();
		HomeWatcherReceive.registerHomeKeyReceiver(this);
		BatteryWatcherReceive.registerScreenOffReceiver(this);
	}

	protected void onPause() {
		super.onPause();
		HomeWatcherReceive.unregisterHomeKeyReceiver(this);
		BatteryWatcherReceive.unregisterScreenOffReceiver(this);
	}
	
	private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				isClickPowerButton = true;
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				isClickPowerButton = false;
			}
		}
	};
	
	protected void onDestroy() {
		super.onDestroy();
		if (mScreenReceiver != null) {
			try {
				unregisterReceiver(mScreenReceiver);
			} catch (Exception e) {
			}
		}
	}
	
	/** Counts the progress value up once per second. */
	public class MyThread extends Thread
	{
		@Override
		public void run() {
			while (isRunning) {
				try {
					Thread.sleep(1000);
					Message message=new Message();
					message.what=1;
					handler.sendMessage(message);
				} catch (Exception e) {
				}
				// This still runs when the sleep throws, because the catch swallows every
				// exception.
				value++;
			}
		}
	}
	
	public  void back(View view) {
		if (ds != null)
			ds.close();
		ElianNative.StopSmartConnection();
		isRunning = false;
		stopThread();
		finish();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Does the same shutdown as back once per press (repeat count 0), then lets super handle
		// the key, which finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				if (ds != null)
					ds.close();
				ElianNative.StopSmartConnection();
				isRunning = false;
				stopThread();
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Waits for the camera to announce its UID over UDP. */
	private class Datagram extends Thread {
		public void run() {
			super.run();
			int port = 8888;
			// Each packet lands in a 26-byte buffer and each byte is widened to a char. Characters
			// 5 through 24, 20 in all, are taken as the announced id, and packets carrying any
			// other id keep the loop waiting.
			byte data[] = new byte[26];
			String UID = null;
			StringBuffer sbuf = new StringBuffer();
			try {
				ds = new DatagramSocket(port);
				dp = new DatagramPacket(data, data.length);
				while (isReciveUID) {
					ds.receive(dp);
					sbuf.setLength(0);
					for (int i = 0; i < data.length; i++) {
						char c = (char) data[i];
						sbuf.append(c);
					}
					UID = new String(sbuf);
					UID = UID.substring(5, 25);
					Log.i("Recive uid is ",UID);
					Log.i("uid be add is",uid);
					if (UID.equals(uid)) {
						// Closing here ends the loop normally. A close from the UI thread instead
						// makes receive throw SocketException, which is caught below and skips
						// addSuccess.
						ds.close();
						isReciveUID = false;
					}
				}
				ElianNative.StopSmartConnection();
				try {
					Thread.sleep(5 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return; // stopped: left, or timed out
				}
				// Runs on this listener thread, not on the main thread.
				addSuccess(UID);
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
}
