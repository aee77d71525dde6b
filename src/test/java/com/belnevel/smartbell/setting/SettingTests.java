package com.belnevel.smartbell.setting;

import static com.belnevel.smartbell.Steps.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevel.smartbell.SmartBellApplication;
import com.belnevel.smartbell.bean.DeviceInfo;
import com.belnevel.smartbell.bean.MyCamera;
import com.belnevel.smartbell.db.OptionsDBHelper;
import com.tutk.IOTC.StandInDoorbell;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Shared steps of the settings tests: the selected doorbell, opening and finding views. */
final class SettingTests {

	static final String UID = "SETTINGSSETTINGS0001";
	static final String PWD = "door12";
	static final String NAME = "Front door";

	/** A doorbell on the network, saved and listed, selected and connected as the doorbell list does it. */
	static SmartBellApplication selectDoorbell() {
		// StandInDoorbell keeps its doorbells in static state, so it is cleared first; only this
		// UID and password then answer.
		StandInDoorbell.clear();
		StandInDoorbell.add(UID, PWD);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SmartBellApplication app = (SmartBellApplication) RuntimeEnvironment.getApplication();
		OptionsDBHelper db = new OptionsDBHelper(app);
		db.open();
		// The doorbell is saved in the database as well, because some screens, and the doorbell
		// list after a restart, read it from there.
		db.addDevice(NAME, UID, "", "", "admin", PWD, 0);
		db.close();
		MyCamera camera = new MyCamera(NAME, UID, "admin", PWD, app, "belongto");
		DeviceInfo device = new DeviceInfo(0, camera.mUUID.toString(), NAME, UID, "admin", PWD, 0, null);
		app.cameraList.add(camera);
		app.deviceList.add(device);
		app.selectCamera = camera;
		app.selectDevice = device;
		camera.connect(UID);
		camera.start(0, "admin", PWD);
		// Settings screens opened before channel 0 is up would get no replies, so every test
		// starts connected.
		await("connected", () -> camera.isChannelConnected(0));
		return app;
	}

	static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Opens the activity that from started last, which must be of this type. */
	static <T extends Activity> T openNext(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// If nothing was started, the next started activity is null and this line throws instead
		// of asserting.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static String text(Activity activity, int id) {
		// Trimmed so that padding spaces around a label's text do not affect comparisons.
		return ((TextView) activity.findViewById(id)).getText().toString().trim();
	}

	/** The text of view id in a row of the list, as its adapter draws it. */
	static String rowText(ListView list, int position, int id) {
		// A null convertView makes the adapter inflate a fresh row, so this works before the list
		// is ever laid out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
