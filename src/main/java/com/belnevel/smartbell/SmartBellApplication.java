package com.belnevel.smartbell;

import android.app.Activity;
import android.app.Application;

import com.belnevel.smartbell.bean.CameraInfo;
import com.belnevel.smartbell.bean.DeviceInfo;
import com.belnevel.smartbell.bean.MyCamera;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the doorbells, the selected one, the logged-in account and the open activities.
 */
public class SmartBellApplication extends Application {

	/** The running application, for the server clients that are called without a context. */
	public static SmartBellApplication instance;

	/** Iterated on worker threads while the UI thread adds and deletes, so each loop walks a snapshot. */
	public List<MyCamera> cameraList = new CopyOnWriteArrayList<MyCamera>();
	public List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
	public List<CameraInfo> camerainfo = new ArrayList<CameraInfo>();
	/**
	 * These must be set before a device screen opens. Those screens use them without checking for
	 * null.
	 */
	public MyCamera selectCamera;
	public DeviceInfo selectDevice;
	public String currentLoginEmail;
	/** Read on the IOTC callback thread. */
	public volatile boolean isRegisterActivity;

	private final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any activity is created, so the server clients always find it.
		instance = this;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** Finishes every activity given to addActivity, which closes the app. */
	public void finishActivity() {
		for (Activity activity : activities) {
			if (!activity.isFinishing())
				activity.finish();
		}
		activities.clear();
	}
}
