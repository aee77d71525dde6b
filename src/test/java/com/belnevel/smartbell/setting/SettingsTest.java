/*
 * Checks each settings screen of the doorbell that SettingTests.selectDoorbell saves, selects and
 * connects before every test, by acting on the screen's views and then checking what reached the
 * doorbell or storage. setUp also starts a StandInServer, gives its port to the app through
 * Utils.setServer, and registers the system ringtone with ShadowMediaPlayer; tearDown stops the
 * server and clears StandInDoorbell. Most tests change a value, then open a fresh instance of the
 * same screen and wait for it to show the new value, so the value must have come back from the
 * doorbell rather than from the first screen's own fields. Replies that come in later are waited
 * for with await. Timeouts and countdowns are run by idling the main Looper for a set time.
 */
package com.belnevel.smartbell.setting;

import static com.belnevel.smartbell.Steps.await;
import static com.belnevel.smartbell.Steps.click;
import static com.belnevel.smartbell.setting.SettingTests.NAME;
import static com.belnevel.smartbell.setting.SettingTests.PWD;
import static com.belnevel.smartbell.setting.SettingTests.UID;
import static com.belnevel.smartbell.setting.SettingTests.open;
import static com.belnevel.smartbell.setting.SettingTests.openNext;
import static com.belnevel.smartbell.setting.SettingTests.rowText;
import static com.belnevel.smartbell.setting.SettingTests.shown;
import static com.belnevel.smartbell.setting.SettingTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belnevel.smartbell.BMTimesettingsActivity;
import com.belnevel.smartbell.CameraListActivity;
import com.belnevel.smartbell.NightVisionActivity;
import com.belnevel.smartbell.NightVisionSensitivity;
import com.belnevel.smartbell.PhotoViewerActivity;
import com.belnevel.smartbell.R;
import com.belnevel.smartbell.SmartBellApplication;
import com.belnevel.smartbell.db.OptionsDBHelper;
import com.belnevel.smartbell.utils.Utils;
import com.belnevel.smartbell.xiangling.SampleActivity;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.StandInDoorbell;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

/** Each settings screen of the selected doorbell: what it reads on open, what it changes, and its checks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	/**
	 * The application that selectDoorbell returns; the screens read its selectCamera and
	 * selectDevice.
	 */
	private SmartBellApplication app;
	/**
	 * A new server for each test; tearDown stops it.
	 */
	private StandInServer server;

	@Before
	public void setUp() {
		// Must come first: it clears and fills StandInDoorbell and waits until channel 0 is
		// connected, so every screen opened in a test starts with a connected camera.
		app = SettingTests.selectDoorbell();
		// Started with port 0; the app is given the port that getPort reports, so its server
		// address matches the socket actually opened.
		server = StandInServer.start(0);
		Utils.setServer(app, "127.0.0.1:" + server.getPort());
		// the system ringtone, which the ring screen plays while none is chosen
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/**
	 * Without stopping here, each test's server would stay running after the test.
	 */
	@After
	public void tearDown() {
		server.stop();
		StandInDoorbell.clear();
	}

	@Test
	public void menuRowsOpenTheirScreens() {
		// open runs the full create-start-resume lifecycle through setup(), so the menu's rows are
		// laid out and clickable.
		CameraSettingActivity menu = open(CameraSettingActivity.class);
		// Each entry pairs the string resource of a menu row, which click finds the row by, with
		// the activity class that row must start.
		Object[][] rows = { { R.string.set_wifi, WifiSetActivity.class }, { R.string.set_wait_time, WaitTimeSettingActivity.class },
				{ R.string.visit_log, VisitLogActivity.class }, { R.string.set_video, VideoSettingActivity.class },
				{ R.string.change_password, PwdSettingActivity.class }, { R.string.set_change_name, NameSettingActivity.class },
				{ R.string.tips67, RingCustomActivity.class }, { R.string.firmware_upgrade, BMUpgradeActivity.class },
				{ R.string.time_settings, BMTimesettingsActivity.class }, { R.string.set_reboot, ResetActivity.class } };
		// getNextStartedActivity takes each start off the shadow's queue, so each pass checks only
		// the start caused by its own click.
		for (Object[] row : rows) {
			click(menu, (Integer) row[0]);
			assertEquals(((Class<?>) row[1]).getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void motionAndQualityReadBackAfterChange() {
		CameraSettingActivity first = open(CameraSettingActivity.class);
		await("settings", () -> text(first, R.id.version).equals("1.0.0.10") && ((RadioButton) first.findViewById(R.id.mid)).isChecked());
		assertTrue(((ToggleButton) first.findViewById(R.id.motionsb)).isChecked());
		first.findViewById(R.id.motionsb).performClick();
		first.findViewById(R.id.low).performClick();

		// A second instance can only show low and motion off if the first screen's clicks were
		// sent to the doorbell and stored there.
		CameraSettingActivity again = open(CameraSettingActivity.class);
		await("settings", () -> text(again, R.id.version).length() > 0 && ((RadioButton) again.findViewById(R.id.low)).isChecked());
		assertFalse(((ToggleButton) again.findViewById(R.id.motionsb)).isChecked());
	}

	@Test
	public void wifiListJoinsTheChosenNetwork() throws Exception {
		WifiSetActivity first = open(WifiSetActivity.class);
		ListView list = (ListView) first.findViewById(R.id.wifi_list);
		// The searching text is hidden once the scan reply has filled the list.
		await("access points", () -> !shown(first, R.id.searching_wifi));
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Connected", rowText(list, 0, R.id.text_wifiMode));
		assertEquals("Neighbour", rowText(list, 1, R.id.text_wifiName));
		assertEquals("Not Connect", rowText(list, 1, R.id.text_wifiMode));

		// Position 1 is the "Neighbour" row; the click opens a popup for that network's password,
		// which the application's shadow records as its latest popup window.
		list.performItemClick(null, 1, 1);
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.wifi_pwd)).setText("neighbour1");
		popup.findViewById(R.id.btnOK).performClick();
		// Joining only shows on the doorbell side: its record in StandInDoorbell takes the new
		// SSID.
		await("joined", () -> "Neighbour".equals(StandInDoorbell.find(SettingTests.UID).getWifiSsid()));

		WifiSetActivity again = open(WifiSetActivity.class);
		ListView list2 = (ListView) again.findViewById(R.id.wifi_list);
		await("access points", () -> !shown(again, R.id.searching_wifi));
		// After the join the marks swap: row 1 is now connected and row 0 is not.
		assertEquals("Connected", rowText(list2, 1, R.id.text_wifiMode));
		assertEquals("Not Connect", rowText(list2, 0, R.id.text_wifiMode));

		// a scan reply on the camera's thread changes the list only on the UI thread
		byte[] oneAp = new byte[4 + AVIOCTRLDEFs.SWifiAp.getTotalSize()];
		// The buffer has room for a 4-byte head and one SWifiAp entry; byte 0 is set to 1, and the
		// name "Solo" is written at offset 4, where that entry begins.
		oneAp[0] = 1;
		System.arraycopy("Solo".getBytes(), 0, oneAp, 4, 4);
		// receiveIOCtrlData is called from a thread other than the main one, as the camera would
		// call it, and join waits for the call to return.
		Thread camera = new Thread(() -> again.receiveIOCtrlData(app.selectCamera, 0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP, oneAp));
		camera.start();
		camera.join();
		// Right after join the adapter still has the old 3 rows, so the reply must not change the
		// list on the calling thread; the await below sees it change to 1 row afterwards.
		assertEquals(3, list2.getAdapter().getCount());
		await("new scan", () -> list2.getAdapter().getCount() == 1);
		assertEquals("Solo", rowText(list2, 0, R.id.text_wifiName));
	}

	@Test
	public void wifiSearchTimesOutWithoutAnswer() {
		// With the camera disconnected no scan reply can come, so only the screen's own timeout
		// can change the searching text.
		app.selectCamera.disconnect();
		WifiSetActivity wifi = open(WifiSetActivity.class);
		// Moves the main Looper's clock 10 seconds ahead, running any delayed timeout task in that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("Search Timeout", text(wifi, R.id.searching_wifi));
	}

	@Test
	public void waitTimeReadsBackAfterChange() {
		WaitTimeSettingActivity first = open(WaitTimeSettingActivity.class);
		// The 30 s mark shows once the doorbell's current wait time has been read.
		await("30 s marked", () -> shown(first, R.id.thirty));
		first.findViewById(R.id.fiftyLayout).performClick();
		// The tap moves the mark at once, before any reply.
		assertFalse(shown(first, R.id.thirty));

		WaitTimeSettingActivity again = open(WaitTimeSettingActivity.class);
		// The fresh screen marks 50 s only if the doorbell stored the choice.
		await("50 s marked", () -> shown(again, R.id.fifty));
		assertFalse(shown(again, R.id.thirty));
	}

	@Test
	public void videoScreensReadBackAfterChange() {
		// row of the video settings, screen, mark shown on open, mark tapped
		Object[][] screens = {
				{ R.id.videomodlelayout, VideoModeActivity.class, R.id.video_modle_normal_img, R.id.video_modle_mirror_img },
				{ R.id.nightvisionlayout, NightVisionActivity.class, R.id.auto_img, R.id.on_img },
				{ R.id.enverimentlayout, EnvironmentActivity.class, R.id.indoor_img, R.id.outdoor_img },
				{ R.id.irledlayout, NightVisionSensitivity.class, R.id.middle_img, R.id.high_img } };
		// Each screen is reached through its row on this menu, checked by openNext, and then
		// reopened directly for the read-back.
		VideoSettingActivity menu = open(VideoSettingActivity.class);
		for (Object[] s : screens) {
			// The cast from Object cannot be checked at run time, hence the suppression.
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) s[1];
			// initial is the mark the doorbell's current value shows on open; chosen is the mark
			// the test taps.
			int initial = (Integer) s[2], chosen = (Integer) s[3];
			menu.findViewById((Integer) s[0]).performClick();
			Activity first = openNext(menu, type);
			await(type.getSimpleName() + " read", () -> shown(first, initial));
			((View) first.findViewById(chosen).getParent()).performClick();
			assertFalse(shown(first, initial));

			Activity again = open(type);
			await(type.getSimpleName() + " read back", () -> shown(again, chosen));
			assertFalse(shown(again, initial));
		}
	}

	@Test
	public void timeIsSetToThePhones() throws Exception {
		// The phone's zone is saved and restored in finally, so the Tokyo default does not leak
		// into later tests in the same JVM.
		TimeZone phone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			BMTimesettingsActivity first = open(BMTimesettingsActivity.class);
			// the stand-in doorbell keeps UTC and its clock starts an hour ahead
			assertEquals(3600, secondsAhead(first, "UTC (GMT+00:00)"), 60);
			// Syncing sends the phone's time and zone to the doorbell; the reopened screen must
			// then show Tokyo and no offset.
			first.findViewById(R.id.sync_time).performClick();
			BMTimesettingsActivity again = open(BMTimesettingsActivity.class);
			// The 60-second delta absorbs the time between the doorbell's reply and the parse in
			// secondsAhead.
			assertEquals(0, secondsAhead(again, "Asia/Tokyo (GMT+09:00)"), 60);
			// a long zone stays right of its label
			assertTrue(again.findViewById(R.id.device_timezone).getLeft() >= again.findViewById(R.id.device_timezone_label).getRight());
		} finally {
			TimeZone.setDefault(phone);
		}
	}

	/** How far the doorbell time shown is ahead of now, once the screen shows it in zone. */
	private static long secondsAhead(Activity screen, String zone) throws Exception {
		// Both views are waited for, since the zone and the time may be filled in by separate
		// updates.
		await("time in " + zone, () -> text(screen, R.id.device_timezone).equals(zone) && text(screen, R.id.device_time).length() > 0);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		// The zone id is cut from inside the parentheses: for "Asia/Tokyo (GMT+09:00)" the range
		// runs from after '(' to before the last character, giving "GMT+09:00".
		format.setTimeZone(TimeZone.getTimeZone(zone.substring(zone.indexOf('(') + 1, zone.length() - 1)));
		// The shown time, read in that zone, minus now, in whole seconds; integer division drops
		// any part second, so a time shown 3600.7 s ahead gives 3600.
		return (format.parse(text(screen, R.id.device_time)).getTime() - System.currentTimeMillis()) / 1000;
	}

	private static void enter(PwdSettingActivity screen, String oldPwd, String newPwd) {
		((EditText) screen.findViewById(R.id.oldpwd)).setText(oldPwd);
		((EditText) screen.findViewById(R.id.newpwd)).setText(newPwd);
		// Save is found by its string resource, as on the menu.
		click(screen, R.string.set_save);
	}

	@Test
	public void passwordChecksOldAndNewThenChangesOnTheDoorbell() {
		PwdSettingActivity screen = open(PwdSettingActivity.class);
		// An old password that does not match the doorbell's must stop at a toast, before anything
		// is sent.
		enter(screen, "wrong1", "new123");
		assertEquals(app.getString(R.string.tips60), ShadowToast.getTextOfLatestToast());
		// A new password equal to the old one gives a different toast, also without a change.
		enter(screen, PWD, PWD);
		assertEquals(app.getString(R.string.tips59), ShadowToast.getTextOfLatestToast());
		enter(screen, PWD, "new123");
		// The success toast comes only after the doorbell answers, so it is waited for rather than
		// read at once.
		await("changed", () -> app.getString(R.string.tips61).equals(ShadowToast.getTextOfLatestToast()));
		// The new password must be both on the doorbell and in the options database, where the app
		// keeps it for the next connection.
		assertEquals("new123", StandInDoorbell.find(UID).getPassword());
		OptionsDBHelper db = new OptionsDBHelper(app);
		db.open();
		assertEquals("new123", db.getDoorbell(UID).password);
		db.close();
	}

	@Test
	public void renamedDoorbellShowsItsNameInTheList() {
		NameSettingActivity screen = open(NameSettingActivity.class);
		// The name field is filled on open with the saved name.
		assertEquals(NAME, text(screen, R.id.name_dev));
		((EditText) screen.findViewById(R.id.name_dev)).setText("Back door");
		click(screen, R.string.set_save);
		// Saving closes the screen at once.
		assertTrue(screen.isFinishing());

		// the app starting again: the list is built from the database
		app.cameraList.clear();
		app.deviceList.clear();
		app.currentLoginEmail = "a@b.c";
		CameraListActivity list = open(CameraListActivity.class);
		assertEquals("Back door", rowText((ListView) list.findViewById(R.id.camera_list), 0, R.id.item_name));
	}

	@Test
	public void chosenRingIsMarkedAndRings() {
		RingCustomActivity first = open(RingCustomActivity.class);
		ListView rows = (ListView) first.findViewById(R.id.listViewRing);
		// Clicks the view the adapter draws for row 2, as a tap on that row would; the chosen path
		// is stored at once.
		rows.getAdapter().getView(2, null, rows).performClick();
		assertEquals("/sdcard/ring2.mp3", Utils.getRing(app));

		RingCustomActivity again = open(RingCustomActivity.class);
		ListView rows2 = (ListView) again.findViewById(R.id.listViewRing);
		// Five rows are checked, and only row 2's radio button may be checked.
		for (int i = 0; i < 5; i++) {
			View row = rows2.getAdapter().getView(i, null, rows2);
			assertEquals("row " + i, i == 2, ((RadioButton) row.findViewById(R.id.ring_choice)).isChecked());
		}

		// ShadowMediaPlayer needs media info registered for each data source it is given; 1500 is
		// the length it reports in milliseconds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/ring2.mp3"), new ShadowMediaPlayer.MediaInfo(1500, 0));
		// A one-element array, so the create listener's lambda can hand back the shadow of the
		// player that the ring screen creates.
		final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		ActivityController<SampleActivity> ring = ring();
		await("ringing", () -> player[0].getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(DataSource.toDataSource("/sdcard/ring2.mp3"), player[0].getDataSource());
		// Destroying the ring screen ends the controller's lifecycle after the check.
		ring.destroy();
	}

	/** The ring screen of a press, once it shows the doorbell's snapshot. */
	private ActivityController<SampleActivity> ring() {
		// The ring screen is told which doorbell rang through the "uid" extra.
		Intent intent = new Intent(app, SampleActivity.class).putExtra("uid", UID);
		ActivityController<SampleActivity> ring = Robolectric.buildActivity(SampleActivity.class, intent).setup();
		// The wait view is hidden once the snapshot has arrived, so the returned screen has
		// finished loading.
		await("snapshot", () -> ring.get().findViewById(R.id.wait).getVisibility() == View.GONE);
		return ring;
	}

	@Test
	public void upgradeOffersTheLatestFirmwareAndSendsIt() {
		// The two values are set on the server before the screen opens, so its query for the
		// latest version gets them.
		server.setFirmware("12", "11");
		BMUpgradeActivity first = open(BMUpgradeActivity.class);
		// Current "10" comes from the doorbell and latest "12" from the server.
		await("versions", () -> text(first, R.id.cur_version).equals("10") && text(first, R.id.latest_version).equals("12"));
		first.findViewById(R.id.btn_upgrade).performClick();
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.tips53), shadowOf(offer).getMessage().toString());
		// Here the negative button is the one that goes ahead: after it, the reopened screen shows
		// 12 as current.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs work the click posted to the main Looper before the screen is reopened.
		shadowOf(Looper.getMainLooper()).idle();

		BMUpgradeActivity again = open(BMUpgradeActivity.class);
		await("upgraded", () -> text(again, R.id.cur_version).equals("12") && text(again, R.id.latest_version).equals("12"));
		again.findViewById(R.id.btn_upgrade).performClick();
		// With current equal to latest, the button only toasts tips52 and offers nothing.
		assertEquals(app.getString(R.string.tips52), ShadowToast.getTextOfLatestToast());
	}

	/** Confirms the action of the button showing res; the countdown dialog, once it shows, says tips. */
	private static void countdown(ResetActivity screen, int res, int message, int tips) {
		// The button is found by its string resource res.
		click(screen, res);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(message), shadowOf(confirm).getMessage().toString());
		// As with the upgrade, the negative button confirms.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The countdown dialog is told from the confirm dialog by its timeTV view; it shows once
		// the doorbell has replied.
		await("countdown", () -> ShadowDialog.getLatestDialog().findViewById(R.id.timeTV) != null);
		TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tips);
		assertEquals(screen.getString(tips), text.getText().toString());
		// 61 seconds of main-Looper time runs the whole countdown, after which the screen must be
		// finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void rebootThenFactoryResetCountDownAndRestoreTheDoorbell() throws Exception {
		// The controller is kept so this screen can be paused, stopped and destroyed before the
		// reset screen opens.
		ActivityController<ResetActivity> reboot = Robolectric.buildActivity(ResetActivity.class).setup();
		countdown(reboot.get(), R.string.set_restart, R.string.tips63, R.string.tips66);
		reboot.pause().stop().destroy();

		countdown(open(ResetActivity.class), R.string.set_reset, R.string.tips62, R.string.tips65);
		// After the factory reset, the doorbell's password is "sumpple".
		assertEquals("sumpple", StandInDoorbell.find(UID).getPassword());

		// the reply reaches a paused screen: no countdown dialog, but it still closes
		ActivityController<ResetActivity> paused = Robolectric.buildActivity(ResetActivity.class).setup().pause();
		click(paused.get(), R.string.set_restart);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Real time, so that the reply can arrive while the screen is paused before the Looper is
		// idled.
		Thread.sleep(500);
		// The same 61 seconds as in countdown; the screen must finish although it showed no
		// countdown dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(paused.get().isFinishing());
	}

	@Test
	public void closedScreensStopListeningToTheDoorbell() {
		Class<?>[] screens = { CameraSettingActivity.class, WifiSetActivity.class, WaitTimeSettingActivity.class, VideoModeActivity.class,
				EnvironmentActivity.class, BMUpgradeActivity.class, ResetActivity.class, NightVisionActivity.class };
		for (Class<?> type : screens) {
			@SuppressWarnings("unchecked")
			ActivityController<? extends Activity> screen = Robolectric.buildActivity((Class<? extends Activity>) type).setup();
			screen.pause().stop().destroy();
			// A false return means the screen was no longer registered on the selected camera.
			assertFalse(type.getSimpleName(), app.selectCamera.unregisterIOTCListener((IRegisterIOTCListener) screen.get()));
		}
	}

	@Test
	public void visitLogListsRingSnapshotsNewestFirst() throws Exception {
		// Each ring screen stores the doorbell's snapshot in the folder read below.
		ring().destroy();
		Thread.sleep(1100); // the times shown differ
		ring().destroy();
		File folder = new File(Environment.getExternalStorageDirectory(), "SnapshotFromSmartBell");
		String[] names = folder.list();
		// The file names are millisecond times followed by ".jpg", so sorting them as strings puts
		// the older first.
		Arrays.sort(names);
		assertEquals(2, names.length);

		VisitLogActivity log = open(VisitLogActivity.class);
		ListView rows = (ListView) log.findViewById(R.id.visit_list);
		// One row per stored snapshot.
		assertEquals(2, rows.getAdapter().getCount());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		for (int i = 0; i < 2; i++) {
			// Row i is paired with names[1 - i], so row 0 must show the newer snapshot's time,
			// formatted in the default locale as the list draws it.
			long time = Long.parseLong(names[1 - i].replace(".jpg", ""));
			assertEquals(format.format(new Date(time)), rowText(rows, i, R.id.visit_time));
		}
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		PhotoViewerActivity photo = openNext(log, PhotoViewerActivity.class);
		// Opening row 0 shows the first of the two photos.
		assertEquals("1/2", text(photo, R.id.page_text));
	}
}
