/*
 * Covers adding a doorbell: the setup guides, the Wi-Fi step, configuration, naming and password,
 * duplicate refusal, LAN search and the store button. Each test starts with StandInDoorbell
 * cleared, a fresh StandInServer, an account registered on it, and app.currentLoginEmail set as if
 * that account had logged in. Screens are built from the intent the previous one started, and next
 * only peeks at that intent, so a test can wait on it and still take it afterwards. Native
 * graphics mode lets centre draw a view into a bitmap, so the guide test can tell from pixels that
 * the animation changed.
 */
package com.belnevel.smartbell;

import static com.belnevel.smartbell.Steps.await;
import static com.belnevel.smartbell.Steps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevel.smartbell.bean.DeviceInfo;
import com.belnevel.smartbell.bean.MyCamera;
import com.belnevel.smartbell.db.Doorbell;
import com.belnevel.smartbell.db.OptionsDBHelper;
import com.belnevel.smartbell.utils.ELSClient;
import com.belnevel.smartbell.utils.Utils;
import com.demo.selfqrcode.CaptureActivity;
import com.tutk.IOTC.StandInDoorbell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddDoorbellTest {
	/**
	 * Twenty characters long; the short-UID case drops the first one, leaving 19.
	 */
	private static final String UID = "SBAD0000000000000001";
	private static final String EMAIL = "owner@example.com";
	private StandInServer server;
	private SmartBellApplication app;

	@Before
	public void setUp() {
		StandInDoorbell.clear();
		server = StandInServer.start(0);
		app = (SmartBellApplication) RuntimeEnvironment.getApplication();
		Utils.setServer(app, "127.0.0.1:" + server.getPort());
		// The account has to exist, because adding a doorbell binds it to this email on the
		// server.
		assertEquals(200, ELSClient.register(EMAIL, "secret1"));
		// Setting the email directly stands in for logging in, so the add screens act for this
		// account.
		app.currentLoginEmail = EMAIL;
	}

	@After
	public void tearDown() {
		StandInDoorbell.clear();
		server.stop();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// A null intent is passed for screens that need no extras.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String next(Activity activity) {
		// Peeking leaves the intent in place, and null means nothing has been started yet.
		Intent intent = shadowOf(activity).peekNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static int centre(View view) {
		// The view must already have been laid out with a non-zero size, or createBitmap throws;
		// for a 200 by 100 view the pixel read is the one at (100, 50).
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}

	private static void fill(Activity a, String name, String password, String confirm) {
		((EditText) a.findViewById(R.id.UID1)).setText(name);
		((EditText) a.findViewById(R.id.username1)).setText(password);
		((EditText) a.findViewById(R.id.password1)).setText(confirm);
		// The ids are used as they stand: UID1 takes the name, username1 the password and
		// password1 its confirmation, and the click on nextnext submits them.
		a.findViewById(R.id.nextnext).performClick();
	}

	@Test
	public void guideStepsGoForwardAndBackThenTheScanLeadsToTheWifiStep() {
		AddCameraActivity add = start(AddCameraActivity.class, null);
		click(add, R.string.add_new_bell);
		SetupGuideActivity guide = start(SetupGuideActivity.class, shadowOf(add).getNextStartedActivity());
		TextView step = (TextView) guide.findViewById(R.id.step);
		View back = guide.findViewById(R.id.back);
		View gif = guide.findViewById(R.id.setup);
		// The middle pixel of the step-one animation is kept so the test can see it change and
		// then come back.
		int first = centre(gif);

		click(guide, R.string.add_next);
		assertEquals(guide.getString(R.string.step2), step.getText().toString());
		assertEquals(View.VISIBLE, back.getVisibility());
		// Going to step 2 shows back and changes the picture; back returns to step 1, hides back
		// again and restores the same pixel.
		assertNotEquals(first, centre(gif));
		back.performClick();
		assertEquals(guide.getString(R.string.step1), step.getText().toString());
		assertEquals(View.GONE, back.getVisibility());
		assertEquals(first, centre(gif));

		click(guide, R.string.add_next);
		// Two clicks are needed, from step 1 to step 2 and from step 2 to step 3.
		click(guide, R.string.add_next);
		assertEquals(guide.getString(R.string.step3), step.getText().toString());
		click(guide, R.string.add_next);
		// Next on step 3 opens the scanner for a result, with isOnekey set to true.
		ShadowActivity.IntentForResult scan = shadowOf(guide).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertTrue(scan.intent.getBooleanExtra("isOnekey", false));

		// Handing the scanner result to the guide with SCAN_RESULT set to the UID makes it open
		// the Wi-Fi step, carrying the UID as an extra.
		shadowOf(guide).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", UID));
		Intent wifi = shadowOf(guide).getNextStartedActivity();
		assertEquals(SetCameraWifiActivity.class.getName(), wifi.getComponent().getClassName());
		assertEquals(UID, wifi.getStringExtra("UID"));
	}

	@Test
	public void wifiStepMakesTheDoorbellJoinAndTheSuccessPageFollows() throws Exception {
		// The doorbell starts without a network, so its SSID afterwards shows what the
		// configuration sent.
		StandInDoorbell bell = StandInDoorbell.addUnconfigured(UID);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		// The shadow WifiManager reports HomeNet as the current network, which the Wi-Fi step has
		// to copy into its SSID field.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

		SetCameraWifiActivity wifi = start(SetCameraWifiActivity.class, new Intent().putExtra("UID", UID));
		assertEquals("HomeNet", ((EditText) wifi.findViewById(R.id.wifissid)).getText().toString());
		((EditText) wifi.findViewById(R.id.wifipwd)).setText("wifi-secret");
		click(wifi, R.string.add_next);

		ActivityController<ConfigCameraActivity> config = Robolectric.buildActivity(ConfigCameraActivity.class,
				shadowOf(wifi).getNextStartedActivity()).setup();
		final ConfigCameraActivity configActivity = config.get();
		await("success page", () -> next(configActivity) != null);
		Intent success = shadowOf(configActivity).getNextStartedActivity();
		// The activity is taken through pause, stop and destroy after its next screen is captured,
		// so it does not outlive the test.
		config.pause().stop().destroy();
		assertEquals(AddCameraSuccessActivity.class.getName(), success.getComponent().getClassName());
		assertEquals(UID, success.getStringExtra("uid"));
		// The doorbell now reports the phone's network name.
		assertEquals("HomeNet", bell.getWifiSsid());
	}

	/** The Wi-Fi step for a new doorbell, up to its configuration screen. */
	private ActivityController<ConfigCameraActivity> configure(String uid) {
		StandInDoorbell.addUnconfigured(uid);
		SetCameraWifiActivity wifi = start(SetCameraWifiActivity.class, new Intent().putExtra("UID", uid));
		((EditText) wifi.findViewById(R.id.wifissid)).setText("HomeNet");
		click(wifi, R.string.add_next);
		// Only the SSID is typed and the password field is left as it is; the controller is
		// returned already set up, so each caller decides when to pause it or leave.
		return Robolectric.buildActivity(ConfigCameraActivity.class, shadowOf(wifi).getNextStartedActivity()).setup();
	}

	@Test
	public void configurationGoesOnWithTheScreenOffAndStopsWhenLeft() throws Exception {
		ActivityController<ConfigCameraActivity> config = configure(UID);
		// Sending SCREEN_OFF and idling the main looper delivers the broadcast before the activity
		// is paused and stopped.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		config.pause().stop();
		// The success page still opens after the stop, so configuration keeps running while the
		// screen is off and the page is hidden.
		await("success page", () -> next(config.get()) != null);
		assertEquals(AddCameraSuccessActivity.class.getName(), shadowOf(config.get()).getNextStartedActivity().getComponent().getClassName());

		// A second UID is used, so this doorbell is separate from the one configured above.
		ConfigCameraActivity left = configure("SBAD0000000000000003").get();
		Thread.sleep(2500); // its UID has come; the page waits 5 s before it opens the success page
		// back is called with a null view: the activity has to finish and, checked right away, no
		// success page has been started.
		left.back(null);
		assertTrue(left.isFinishing());
		assertNull(next(left));
	}

	@Test
	public void nameAndPasswordAddTheDoorbellEverywhereAndSetItsPassword() throws Exception {
		// The doorbell starts with password sumpple, which the form below replaces.
		StandInDoorbell bell = StandInDoorbell.add(UID, "sumpple");
		AddCameraSuccessActivity success = start(AddCameraSuccessActivity.class, new Intent().putExtra("uid", UID));
		click(success, R.string.add_set_info);
		AdddoorbellActivity add = start(AdddoorbellActivity.class, shadowOf(success).getNextStartedActivity());
		fill(add, "Front door", "door-pass", "door-pass");
		await("password set", () -> add.isFinishing());
		// Once the password is set the screen finishes and goes to the list.
		assertEquals(CameraListActivity.class.getName(), next(add));

		// The new doorbell is the last one in cameraList, holding the password typed in the form.
		MyCamera camera = app.cameraList.get(app.cameraList.size() - 1);
		assertEquals(UID, camera.mUID);
		assertEquals("door-pass", camera.mPwd);
		OptionsDBHelper db = new OptionsDBHelper(app);
		db.open();
		Doorbell row = db.getDoorbell(UID);
		db.close();
		assertEquals("Front door", row.name);
		assertEquals("door-pass", row.password);
		// The server binding is awaited, and the doorbell itself reports the new password.
		await("bound on the server", () -> server.doorbellsOf(EMAIL).contains(UID));
		assertEquals("door-pass", bell.getPassword());
	}

	@Test
	public void skipWithAUidAlreadyListedShowsTheDuplicateText() {
		// The listed UID is in lower case, so the duplicate check has to ignore case.
		app.cameraList.add(new MyCamera("Old", UID.toLowerCase(), "admin", "pw", app, "belongto"));
		AddCameraSuccessActivity success = start(AddCameraSuccessActivity.class, new Intent().putExtra("uid", UID));
		click(success, R.string.add_skip);
		assertEquals(success.getString(R.string.tips27), ShadowToast.getTextOfLatestToast());
		// Skip shows tips27 and adds nothing, leaving the single entry.
		assertEquals(1, app.cameraList.size());
	}

	@Test
	public void shortUidAndMismatchedConfirmationShowTheirTextsAndLeavingEndsTheSession() {
		AdddoorbellActivity shortUid = start(AdddoorbellActivity.class, new Intent().putExtra("uid", UID.substring(1)));
		fill(shortUid, "Door", "door-pass", "door-pass");
		// With 19 characters the UID is refused with tips28, shown at once.
		assertEquals(shortUid.getString(R.string.tips28), ShadowToast.getTextOfLatestToast());

		AdddoorbellActivity mismatch = start(AdddoorbellActivity.class, new Intent().putExtra("uid", UID));
		fill(mismatch, "Door", "door-pass", "door-pas");
		// The confirmation lacks one letter, so tips29 appears and the form stays open.
		assertEquals(mismatch.getString(R.string.tips29), ShadowToast.getTextOfLatestToast());
		assertFalse(mismatch.isFinishing());

		StandInDoorbell.add(UID, "sumpple");
		ActivityController<AdddoorbellActivity> left = Robolectric.buildActivity(AdddoorbellActivity.class, new Intent().putExtra("uid", UID)).setup();
		// The form's camera object is read through reflection, so the test can watch its session
		// connect on open and disconnect when the screen is destroyed.
		MyCamera session = ReflectionHelpers.getField(left.get(), "myCamera");
		await("setup session", () -> session.isSessionConnected());
		left.pause().stop().destroy();
		assertFalse(session.isSessionConnected());
	}

	@Test
	public void demoGuideAddsTheScannedDoorbellAtOnce() throws Exception {
		StandInDoorbell.add(UID, "sumpple");
		AddCameraActivity add = start(AddCameraActivity.class, null);
		click(add, R.string.add_demo);
		SetupGuideActivity1 guide = start(SetupGuideActivity1.class, shadowOf(add).getNextStartedActivity());
		click(guide, R.string.add_next);
		click(guide, R.string.add_next);
		ShadowActivity.IntentForResult scan = shadowOf(guide).getNextStartedActivityForResult();
		// A default of true is used, so the check only passes if the demo guide really sets
		// isOnekey to false.
		assertFalse(scan.intent.getBooleanExtra("isOnekey", true));

		shadowOf(guide).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", UID));
		// The scan result alone adds the doorbell, with no form: it goes to the list with the
		// doorbell's own password, is stored in the database and is bound on the server.
		assertEquals(CameraListActivity.class.getName(), next(guide));
		MyCamera camera = app.cameraList.get(0);
		assertEquals(UID, camera.mUID);
		assertEquals("sumpple", camera.mPwd);
		OptionsDBHelper db = new OptionsDBHelper(app);
		db.open();
		assertTrue(db.isAddToSQLite(UID));
		db.close();
		await("bound on the server", () -> server.doorbellsOf(EMAIL).contains(UID));
	}

	@Test
	public void lanSearchFromTheAddScreenMarksTheAddedDoorbellAndRefusesItAgain() throws Exception {
		String other = "SBAD0000000000000002";
		StandInDoorbell.add(UID, "sumpple");
		StandInDoorbell.add(other, "sumpple");
		// The second doorbell is already in cameraList and deviceList, so the search must mark it
		// as added.
		app.cameraList.add(new MyCamera("Back door", other, "admin", "sumpple", app, "belongto"));
		app.deviceList.add(new DeviceInfo(0, "u", "Back door", other, "admin", "sumpple", 0, null));

		AddCameraActivity add = start(AddCameraActivity.class, null);
		click(add, R.string.add_search);
		// a search that takes 3 s leaves the screen free meanwhile
		CountDownLatch searching = new CountDownLatch(1);
		// Holding the StandInDoorbell class lock for 3 s makes the search wait; the latch ensures
		// the lock is taken before the search screen is opened.
		Thread lan = new Thread(() -> {
			synchronized (StandInDoorbell.class) {
				searching.countDown();
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					// ended
				}
			}
		});
		lan.start();
		searching.await();
		long opened = System.nanoTime();
		SearchCamActivity search = start(SearchCamActivity.class, shadowOf(add).getNextStartedActivity());
		// The screen opens in under 2 s while the lock is held, so the search does not block its
		// creation.
		assertTrue(System.nanoTime() - opened < 2_000_000_000L);
		ListView list = (ListView) search.findViewById(R.id.caream_list);
		await("search result", () -> list.getAdapter().getCount() == 2);
		int otherRow = -1;
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			String uid = ((TextView) row.findViewById(R.id.search_uid)).getText().toString();
			// Only the row of the doorbell already added shows search_added; the other row has it
			// GONE.
			assertEquals(uid.equals(other) ? View.VISIBLE : View.GONE, row.findViewById(R.id.search_added).getVisibility());
			if (uid.equals(other))
				otherRow = i;
		}
		// Picking the already added doorbell and submitting the form has to show tips27, return to
		// the list and keep one camera.
		shadowOf(list).performItemClick(otherRow);
		AdddoorbellActivity again = start(AdddoorbellActivity.class, shadowOf(search).getNextStartedActivity());
		fill(again, "Back door", "door-pass", "door-pass");
		await("back to the list", () -> again.isFinishing());
		assertEquals(again.getString(R.string.tips27), ShadowToast.getTextOfLatestToast());
		assertEquals(CameraListActivity.class.getName(), next(again));
		assertEquals(1, app.cameraList.size());
	}

	@Test
	public void buyOpensTheStore() {
		AddCameraActivity add = start(AddCameraActivity.class, null);
		click(add, R.string.add_store);
		// The store button starts an ACTION_VIEW intent on the store address.
		Intent store = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://www.store.example", store.getDataString());
	}
}
