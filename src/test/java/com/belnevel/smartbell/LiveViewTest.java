/*
 * Drives VideoViewActivity against one StandInDoorbell registered under UID1 with password pw1.
 * setUp registers the doorbell, mounts external storage, installs a recording media provider under
 * the "media" authority and stores the device row. It also sets the application's selectCamera and
 * selectDevice before building the activity, then waits until frames flow. Tests read the
 * doorbell's state back by sending IOCtrl requests through the same camera with ask, so assertions
 * check the device and not only the screen.
 */
package com.belnevel.smartbell;

import static com.belnevel.smartbell.LiveTests.UID1;
import static com.belnevel.smartbell.LiveTests.ask;
import static com.belnevel.smartbell.Steps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevel.smartbell.bean.DeviceInfo;
import com.belnevel.smartbell.bean.MyCamera;
import com.belnevel.smartbell.db.OptionsDBHelper;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.StandInDoorbell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The live view: frames, snapshot, recording, motion detection and resolution, against a stand-in doorbell. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {

	private SmartBellApplication app;
	private LiveTests.MediaStoreProvider media;
	private VideoViewActivity live;

	@Before
	public void setUp() {
		// The doorbell registry is reached through static methods and outlives each test, so it is
		// cleared before adding.
		StandInDoorbell.clear();
		StandInDoorbell.add(UID1, "pw1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = (SmartBellApplication) RuntimeEnvironment.getApplication();
		// Inserts the activity makes land in media.inserted, where a snapshot's path is read back
		// from the "_data" key.
		media = Robolectric.setupContentProvider(LiveTests.MediaStoreProvider.class, "media");
		LiveTests.addToDb(app, UID1, "pw1");
		app.selectCamera = new MyCamera("Front", UID1, "admin", "pw1", app, "belongto");
		app.selectDevice = new DeviceInfo(0, "", "Front", UID1, "admin", "pw1", 0, null);
		live = Robolectric.buildActivity(VideoViewActivity.class).setup().get();
		// The rate label ending in "KB/S" shows frame info arrived, and a non-null Snapshot(0)
		// shows a decoded frame exists, which the snapshot step needs.
		await("frames", () -> text(R.id.kb).endsWith("KB/S") && app.selectCamera.Snapshot(0) != null);
	}

	@After
	public void tearDown() {
		StandInDoorbell.clear();
	}

	private String text(int id) {
		return ((TextView) live.findViewById(id)).getText().toString();
	}

	/** The first non-empty file in SmartBell/ whose name ends so. */
	private static File saved(String suffix) {
		// listFiles gives null for a missing folder, which the loop guard handles; empty files are
		// skipped, so a recording not yet written doesn't count.
		File[] files = new File(Environment.getExternalStorageDirectory(), "SmartBell").listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			if (files[i].getName().endsWith(suffix) && files[i].length() > 0)
				return files[i];
		return null;
	}

	private void chooseResolution(int position) {
		live.findViewById(R.id.resolution).performClick();
		// performItemClick needs a row view, so the adapter builds one for the position; idling
		// then runs whatever the listener posted.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int quality() {
		// Sends a stream-control get request and returns byte 4 of the reply; the request payload
		// is built by the device-info request's parseContent.
		return ask(app.selectCamera, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent(),
				AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP)[4];
	}

	@Test
	public void snapshotAndRecordingAreSavedAndBackKeepsThePicture() {
		live.findViewById(R.id.live_snapshot).performClick();
		File jpg = saved(".jpg");
		assertNotNull("snapshot .jpg in SmartBell/", jpg);
		assertEquals(app.getString(R.string.tips47), ShadowToast.getTextOfLatestToast());
		assertEquals(jpg.getAbsolutePath(), media.inserted.get(0).getAsString("_data"));

		live.findViewById(R.id.record).performClick();
		await("recording", () -> saved(".mp4") != null);
		// Quality is read before and after the refused choice to show the doorbell itself is
		// unchanged, not only that a toast appeared.
		int before = quality();
		chooseResolution(0); // refused while recording
		assertEquals(app.getString(R.string.tips51), ShadowToast.getTextOfLatestToast());
		assertEquals(before, quality());
		live.findViewById(R.id.record).performClick();
		assertEquals(app.getString(R.string.tips50), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved(".mp4").getAbsolutePath()));

		live.findViewById(R.id.live_back).performClick();
		assertTrue(live.isFinishing());
		OptionsDBHelper db = new OptionsDBHelper(app);
		db.open();
		assertNotNull(db.getSnapshot(UID1));
		db.close();
	}

	@Test
	public void motionDetectionAndResolutionReachTheDoorbell() {
		String on = app.getString(R.string.detection_on);
		// The alarm button toggles from the state the screen shows, so the test waits for the "on"
		// label before the first click.
		await("motion state", () -> on.equals(text(R.id.motion)));
		byte[] get = AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0);
		live.findViewById(R.id.alarm).performClick();
		// Reads a little-endian int at offset 4 of the type 807 reply to a type 806 request: 0
		// after the first click, 50 after the second.
		assertEquals(0, Packet.byteArrayToInt_Little(ask(app.selectCamera, 806, get, 807), 4));
		live.findViewById(R.id.alarm).performClick();
		assertEquals(50, Packet.byteArrayToInt_Little(ask(app.selectCamera, 806, get, 807), 4));

		chooseResolution(0);
		assertEquals(app.getString(R.string.HD), text(R.id.resolution));
		// Position 0 of the list shows HD on screen and sets AVIOCTRL_QUALITY_MAX at the doorbell.
		assertEquals(AVIOCTRLDEFs.AVIOCTRL_QUALITY_MAX, quality());
	}
}
