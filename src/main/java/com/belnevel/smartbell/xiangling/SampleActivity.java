/*
 * Shows the incoming-ring screen for the doorbell named by the "uid" extra. It picks the matching
 * camera and device in the application state, or rebuilds them from the database, and starts a
 * snapshot file transfer. It then rings and vibrates until a GlowPad target is triggered, keeping
 * the screen awake and shown over the lock screen. Camera callbacks arrive through
 * IRegisterIOTCListener and are forwarded to myHandler as Messages; message 12 loads the
 * transferred snapshot into the background. Target 0 opens VideoViewActivity and target 2 sends an
 * answer-status control and closes; onDestroy stops the ring, vibration, listener, wake lock and
 * keyguard change.
 */
package com.belnevel.smartbell.xiangling;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belnevel.smartbell.R;
import com.belnevel.smartbell.SmartBellApplication;
import com.belnevel.smartbell.VideoViewActivity;
import com.belnevel.smartbell.bean.DeviceInfo;
import com.belnevel.smartbell.bean.MyCamera;
import com.belnevel.smartbell.db.Doorbell;
import com.belnevel.smartbell.db.OptionsDBHelper;
import com.belnevel.smartbell.utils.Utils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SampleActivity extends Activity implements IRegisterIOTCListener {

	private GlowPadView glowPad;
	private MediaPlayer mp;
	private Vibrator vibrator;
	/**
	 * Both loop flags are volatile because the worker threads started in setview read them while
	 * the UI thread clears them.
	 */
	private volatile boolean isvibrator = false;
	private volatile boolean isping = false;
	private PowerManager.WakeLock wake_lock;
	private KeyguardManager.KeyguardLock kl;
	private String uid;
	private RelativeLayout snapshot;
	private byte[] bitmap = null;
	/**
	 * Path of the snapshot file being transferred; it is set in onCreate or on the connect thread,
	 * and read by myHandler when message 12 arrives.
	 */
	private String url = null;
	private SmartBellApplication app;
	/**
	 * Set to 1 when the doorbell was already in app.cameraList and to 2 when it was rebuilt from
	 * the database; passed on to VideoViewActivity as the "flag" extra.
	 */
	private int flag;
	private ProgressBar wait;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_xiangling);
		uid = getIntent().getStringExtra("uid");
		app = (SmartBellApplication) getApplication();
		app.addActivity(this);
		OptionsDBHelper dbHelper = new OptionsDBHelper(this);// 从本地数据库中获取数据
		dbHelper.open();
		Doorbell doorbell = dbHelper.getDoorbell(uid);
		dbHelper.close();
		boolean isContains = false;
		// There is no break, so if several entries share the uid, the last one becomes the
		// selection.
		for (MyCamera camera : app.cameraList) {
			if (uid.equals(camera.mUID)) {
				app.selectCamera = camera;
				isContains = true;
			}
		}
		for (DeviceInfo device : app.deviceList) {
			if (uid.equals(device.UID)) {
				app.selectDevice = device;
			}
		}
		// 摄像头不在列表中
		if (!isContains) {
			// A doorbell missing from the in-memory lists is rebuilt from the local database row; a
			// ring from a doorbell that has no row either is not shown.
			if (doorbell == null) {
				finish();
				return;
			}
			MyCamera.init();
			app.selectCamera = new MyCamera(doorbell.name, doorbell.uid,
					"admin", doorbell.password, getApplicationContext(),
					"belongto");
			app.selectDevice = new DeviceInfo(0, doorbell.uid, doorbell.name,
					uid, "admin", doorbell.password, 0, null);
			connect();
			flag=2;
		} else {
			// A listed camera gets no connect call here; only the channel is started, and the
			// snapshot request and transfer run on the UI thread.
			flag = 1;
			app.selectCamera.start(app.selectDevice.channelIndex,
					app.selectDevice.view_Account, app.selectDevice.view_Password);
			app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex,
					61748,
					AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
			// The file name is the current time in milliseconds, for example 123.jpg inside the
			// SnapshotFromSmartBell folder, so each ring writes a new file.
			url = creatFile(System.currentTimeMillis() + ".jpg");
			app.selectCamera.startFileTransfer(app.selectDevice.channelIndex, url,
					1);
		}
		if (app.selectCamera != null) {
			app.selectCamera.registerIOTCListener(this);
		}
		initview();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on for the ring; the lock is released when a target
		// is triggered, or in onDestroy.
		wake_lock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.FULL_WAKE_LOCK, "Sample");
		wake_lock.acquire();
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		kl = km.newKeyguardLock("unLock");
		// The keyguard is disabled while this screen shows; onDestroy enables it again.
		kl.disableKeyguard();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Runs on a new thread so the camera calls stay off the UI thread. It disconnects, connects by
	 * UID, starts the channel, sends four control requests and then starts the snapshot transfer
	 * into a new file.
	 */
	public void connect() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				System.out.println("开始连接");
				app.selectCamera.disconnect();
				app.selectCamera.connect(app.selectDevice.UID);
				app.selectCamera.start(app.selectDevice.channelIndex,
						app.selectDevice.view_Account,
						app.selectDevice.view_Password);
				app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
				app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex,
						808,
						AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq
								.parseContent());
				app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex,
						810,
						AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq
								.parseContent());
				app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex,
						61748,
						AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq
								.parseContent());
				url = creatFile(System.currentTimeMillis() + ".jpg");
				app.selectCamera.startFileTransfer(app.selectDevice.channelIndex,
						url, 1);

			}
		}).start();

	}

	/**
	 * Builds an absolute path under the external storage root and creates the
	 * SnapshotFromSmartBell folder if it is absent. A failed mkdir is ignored and the path is
	 * returned anyway; only the folder is created, never the file.
	 */
	private String creatFile(String filename) {
		String sdcardPath = "";
		String path;
		// 获取目录
		sdcardPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		File rootFolder = new File(sdcardPath + "/SnapshotFromSmartBell/");
		if (!rootFolder.exists()) {
			try {
				rootFolder.mkdir();
			} catch (SecurityException e) {

			}
		}

		// 图片文件路径
		path = rootFolder.getAbsolutePath() + "/" + filename;
		System.out.println("path = " + path);
		return path;
	}

	/**
	 * Sets both loop flags to true before setview starts the threads that test them, then attaches
	 * the trigger listener.
	 */
	public void initview() {
		// 初始化引用
		glowPad = (GlowPadView) findViewById(R.id.incomingCallWidget);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		snapshot = (RelativeLayout) findViewById(R.id.snapshot);
		wait=(ProgressBar) findViewById(R.id.wait);
		// 设置起始和结束标志
		isvibrator = true;
		isping = true;
		mp = new MediaPlayer(); // 创建对象

		// 设置数据等等
		setview();
		openOrCloseDoor();
	}

	public void openOrCloseDoor() {

		glowPad.setOnTriggerListener(new GlowPadView.OnTriggerListener() {

			@Override
			public void onGrabbed(View v, int handle) {

			}

			@Override
			public void onReleased(View v, int handle) {

			}

			// Any trigger stops the ring and vibration and resets the pad. Only targets 0 and 2
			// also leave the screen; other targets keep it open and silent.
			@Override
			public void onTrigger(View v, int target) {
				isping = false;
				isvibrator = false;
				if (vibrator != null) {
					vibrator.cancel();
				}
				glowPad.reset(true);
				if (mp != null) {
					mp.stop();
					mp.release();
					mp = null;
				}

				if (target == 2) {
					app.selectCamera.sendIOCtrl(app.selectDevice.channelIndex,
							61696,
							AVIOCTRLDEFs.SMsgAVIoctrAnswerStatus
									.parseContent((byte) 2));
					// Each target releases the wake lock exactly once because finish follows;
					// onDestroy releases it only while it is still held.
					wake_lock.release();
					finish();
				} else if (target == 0) {
					Intent intent = new Intent(SampleActivity.this,
							VideoViewActivity.class);
					// Tells VideoViewActivity whether the camera came from the list (1) or was
					// rebuilt (2).
					intent.putExtra("flag", flag);
					startActivity(intent);
					wake_lock.release();
					finish();
				}

			}

			@Override
			public void onGrabbedStateChange(View v, int handle) {

			}

			@Override
			public void onFinishFinalAnimation() {

			}
		});
	}

	/**
	 * If the custom ring cannot be loaded, the player is released and none is started.
	 */
	public void setview() {
		try {
			// A non-null custom ring is used as a data source path; otherwise the system default
			// ringtone URI is played.
			if (Utils.getRing(this) != null) {
				mp.setDataSource(Utils.getRing(this));
			} else {
				mp.setDataSource(this,
						RingtoneManager
								.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			}
			// Looping keeps the ring going until onTrigger or onDestroy stops it, and prepare runs
			// synchronously on this thread.
			mp.setLooping(true);
			mp.prepare();
		} catch (Exception e) {
			System.out.println("音乐有问题");
			mp.release();
			mp = null;
		}

		// The first UI post shows the targets and starts playback. After that the pad pings every
		// 500 ms until isping is cleared, so one more ping can follow a trigger.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 第一次显示闪动矩形
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						glowPad.showTargets(true);
						// mp is null here when loading failed or when a trigger has already
						// released it.
						if (mp != null) {
							mp.start(); // 开始播放
						}

					}
				});

				try {
					while (isping) {
						Thread.sleep(500);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								glowPad.ping();
							}
						});

					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

		// Each 500 ms vibration follows a 600 ms sleep, so pulses repeat every 600 ms with about
		// 100 ms of stillness. Clearing isvibrator ends the loop after the current sleep.
		new Thread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				while (isvibrator) {
					try {
						Thread.sleep(600);
						vibrateIfPossible();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	public void vibrateIfPossible() {
		// Devices without vibration hardware get no vibrate call at all.
		if (vibrator.hasVibrator()) {
			vibrator.vibrate(500);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (glowPad == null) {
			return; // closed in onCreate, before anything was started
		}
		isping = false;
		isvibrator = false;
		if (vibrator != null) {
			vibrator.cancel();
		}
		glowPad.reset(true);
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}

		// Pairs with the registration in onCreate, so this activity gets no more callbacks once it
		// is gone.
		app.selectCamera.unregisterIOTCListener(this);
		if (wake_lock.isHeld()) {
			wake_lock.release();
		}
		// Undoes the disableKeyguard call made in onCreate.
		kl.reenableKeyguard();
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

	}

	/**
	 * The session result code becomes the message's what, so handleMessage logs codes 2 to 6. The
	 * work is posted to myHandler rather than done in this callback.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		System.out.println("resultCode = " + resultCode);
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).mUID);
		Message msg = myHandler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		myHandler.sendMessage(msg);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	/**
	 * IOCtrl message types share the same what field and switch as session result codes; the
	 * payload travels under "data".
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", data);
		Message message = myHandler.obtainMessage();
		message.what = avIOCtrlMsgType;
		message.setData(bundle);
		myHandler.sendMessage(message);
	}

	/**
	 * Created along with the activity on the UI thread, so handleMessage can touch the views
	 * directly.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			bundle.getByteArray("data");
			Bitmap bm;
			FileInputStream f;
			switch (msg.what) {
			case 2:
				System.out
						.println("CONNECTION_STATE_CONNECTED mmmmmmmmmmmmmmmmmmmmmm");
				break;
			case 3:
				System.out
						.println("CONNECTION_STATE_DISCONNECTED mmmmmmmmmmmmmmmmmmmmmm");
				break;
			case 4:
				System.out
						.println("CONNECTION_STATE_UNKNOWN_DEVICE mmmmmmmmmmmmmmmmmmmmmm");
				break;
			case 5:
				System.out
						.println("CONNECTION_STATE_WRONG_PASSWORD mmmmmmmmmmmmmmmmmmmmmm");
				break;
			case 6:
				System.out
						.println("CONNECTION_STATE_TIMEOUT mmmmmmmmmmmmmmmmmmmmmm");
				break;
			case 12:
				try {
					// Reads the file written by the transfer started in onCreate or connect, hides
					// the spinner and shows the image as the snapshot background.
					f = new FileInputStream(url);
					BitmapFactory.Options options = new BitmapFactory.Options();
					bm = BitmapFactory.decodeStream(new BufferedInputStream(f),
							null, options);
					f.close();
					wait.setVisibility(View.GONE);
					snapshot.setBackgroundDrawable(new BitmapDrawable(bm));
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The transfer is stopped after the attempt, even when reading the file threw.
				app.selectCamera.stopFileTransfer(app.selectDevice.channelIndex,
						1);
				break;
			}
		}
	};
}
