/*
 * Connects a MyCamera to a StandInDoorbell in setUp and adds it with its device to the
 * application's cameraList and deviceList. The camera subclass records each sent IOCtrl type with
 * its payload's first byte in sent before passing it on, so tests can check what the app told the
 * doorbell. Presses and alarms start on the doorbell side. The ring screen intent is taken from
 * the application's shadow and used to build SampleActivity, where drags on its widget answer or
 * decline.
 */
package com.belnevel.smartbell;

import static com.belnevel.smartbell.LiveTests.UID1;
import static com.belnevel.smartbell.Steps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.belnevel.smartbell.bean.DeviceInfo;
import com.belnevel.smartbell.bean.MyCamera;
import com.belnevel.smartbell.utils.Utils;
import com.belnevel.smartbell.xiangling.SampleActivity;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A ring opens the ring screen (or reaches an open live view), answer and decline, and alarm notifications. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RingTest {

	private SmartBellApplication app;
	private StandInDoorbell doorbell;
	/** The IOCtrl types the app sends to the doorbell, each with its payload's first byte. */
	private final List<int[]> sent = new ArrayList<int[]>();

	@Before
	public void setUp() {
		StandInDoorbell.clear();
		doorbell = StandInDoorbell.add(UID1, "pw1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = (SmartBellApplication) RuntimeEnvironment.getApplication();
		// the system ringtone, which the ring screen plays when none is chosen
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		LiveTests.addToDb(app, UID1, "pw1");
		MyCamera camera = new MyCamera("Front", UID1, "admin", "pw1", app, "belongto") {
			@Override
			public void sendIOCtrl(int channel, int type, byte[] data) {
				// data[0] is read before the call, so every IOCtrl this camera sends must carry at
				// least one byte.
				sent.add(new int[] { type, data[0] });
				super.sendIOCtrl(channel, type, data);
			}
		};
		app.cameraList.add(camera);
		app.deviceList.add(new DeviceInfo(0, "", "Front", UID1, "admin", "pw1", 0, null));
		// The wait for isChannelConnected keeps each test from pressing before channel 0's session
		// is up.
		camera.connect(UID1);
		camera.start(0, "admin", "pw1");
		await("connected", () -> camera.isChannelConnected(0));
	}

	@After
	public void tearDown() {
		StandInDoorbell.clear();
	}

	/** Presses the button and opens the ring screen that the press starts, with the doorbell's picture. */
	private SampleActivity ring() {
		doorbell.press();
		// The press arrives on a worker thread, so the wait peeks without consuming the intent,
		// and getNextStartedActivity then takes it.
		await("ring screen started", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(SampleActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(UID1, intent.getStringExtra("uid"));
		SampleActivity ring = Robolectric.buildActivity(SampleActivity.class, intent).setup().get();
		// The wait view hides once the doorbell's picture has loaded.
		await("doorbell picture", () -> ring.findViewById(R.id.wait).getVisibility() == View.GONE);
		return ring;
	}

	/** Drags the ring screen's handle far to one side; it stops on the target there. */
	private static void dragHandle(SampleActivity ring, int direction) {
		View pad = ring.findViewById(R.id.incomingCallWidget);
		// Starts at the widget's centre and drags 1000 px: direction +1 goes right to answer, -1
		// goes left to decline, and either finishes the screen.
		LiveTests.drag(pad, pad.getWidth() / 2f, pad.getHeight() / 2f, direction * 1000, 0);
		assertTrue(ring.isFinishing());
	}

	@Test
	public void answerOpensTheLiveView() {
		SampleActivity ring = ring();
		dragHandle(ring, 1);
		Intent next = shadowOf(ring).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), next.getComponent().getClassName());
		// The answer path sets the int extra "flag" to 1; reading 0 here would mean the extra is
		// absent.
		assertEquals(1, next.getIntExtra("flag", 0));
		VideoViewActivity live = Robolectric.buildActivity(VideoViewActivity.class, next).setup().get();
		await("frames", () -> ((TextView) live.findViewById(R.id.kb)).getText().toString().endsWith("KB/S"));
	}

	@Test
	public void declineSendsAnswerStatus2() {
		dragHandle(ring(), -1);
		int[] last = sent.get(sent.size() - 1);
		// After a decline, the last IOCtrl sent has type 61696 and payload first byte 2.
		assertEquals(61696, last[0]);
		assertEquals(2, last[1]);
	}

	@Test
	public void ringDuringLiveViewGoesThroughItsBroadcast() {
		// Opening the live view on the ringing camera makes the press go through that screen,
		// which finishes itself and starts the ring screen.
		app.selectCamera = app.cameraList.get(0);
		app.selectDevice = app.deviceList.get(0);
		VideoViewActivity live = Robolectric.buildActivity(VideoViewActivity.class).setup().get();
		doorbell.press();
		await("live view closed", () -> live.isFinishing());
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(SampleActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(UID1, intent.getStringExtra("uid"));
	}

	@Test
	public void closedRingScreenLetsThePhoneLockAndSleep() {
		ActivityController<SampleActivity> ring = Robolectric.buildActivity(SampleActivity.class,
				new Intent(app, SampleActivity.class).putExtra("uid", UID1)).setup();
		// kl is a private field of SampleActivity, read by reflection; while the screen is up, its
		// keyguard lock is disabled.
		KeyguardManager.KeyguardLock keyguard = ReflectionHelpers.getField(ring.get(), "kl");
		assertFalse(shadowOf(keyguard).isEnabled());
		// Tearing down without either drag must still release the wake lock and re-enable the
		// keyguard.
		ring.pause().stop().destroy(); // left with back, no target triggered
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(keyguard).isEnabled());
	}

	@Test
	public void ringWithoutDoorbellOrReadableRingtoneStartsNothing() {
		// A UID with no camera in the lists makes the screen finish during setup; it is then
		// destroyed to run its teardown.
		Intent unknown = new Intent(app, SampleActivity.class).putExtra("uid", "UNKNOWNUNKNOWNUNKNOW");
		ActivityController<SampleActivity> closed = Robolectric.buildActivity(SampleActivity.class, unknown).setup();
		assertTrue(closed.get().isFinishing());
		closed.pause().stop().destroy();

		Utils.setRing(app, "/sdcard/gone.mp3");
		// The chosen ring path throws IOException on load, and ASSERT makes any call in an invalid
		// player state fail the test.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/gone.mp3"), new IOException("unreadable"));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
			players.add(shadow);
		});
		SampleActivity ring = ring();
		// The single player ends released (END) after the failed load, and the screen still
		// accepts a decline.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		dragHandle(ring, -1);
	}

	@Test
	public void motionAlarmPostsNotification() {
		doorbell.alarm(1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The alarm arrives on a worker thread, so the check polls until one notification is
		// posted.
		await("notification", () -> shadowOf(manager).size() == 1);
		Notification n = shadowOf(manager).getAllNotifications().get(0);
		// The custom content view is inflated to read its text, which must name the motion event
		// and the UID; its content intent opens WelcomeActivity.
		String text = ((TextView) n.contentView.apply(app, null).findViewById(R.id.text)).getText().toString();
		assertTrue(text, text.contains("Motion Detection") && text.contains(UID1));
		assertEquals(WelcomeActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
