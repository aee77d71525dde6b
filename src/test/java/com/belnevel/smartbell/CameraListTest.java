/*
 * Covers the doorbell list screen: the connection statuses, correcting a wrong password through a
 * dialog, and swipe delete, including a late reply and a delete during slow server calls. Before
 * each test two StandInDoorbell entries are created with their passwords, and an account is
 * registered on a fresh StandInServer. openList binds doorbells to the account, logs in through
 * ELSClient and builds CameraListActivity, returning its SwipeListView. Row texts are read from
 * the list's child views, so they exist only once rows are laid out.
 */
package com.belnevel.smartbell;

import static com.belnevel.smartbell.LiveTests.UID1;
import static com.belnevel.smartbell.LiveTests.UID2;
import static com.belnevel.smartbell.Steps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belnevel.smartbell.bean.MyCamera;
import com.belnevel.smartbell.custom.view.SwipeListView;
import com.belnevel.smartbell.db.OptionsDBHelper;
import com.belnevel.smartbell.utils.ELSClient;
import com.belnevel.smartbell.utils.Utils;
import com.tutk.IOTC.AVIOCTRLDEFs;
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

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/** The doorbell list: statuses, the wrong-password dialog and swipe delete, with the stand-in doorbells and server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraListTest {

	private static final String EMAIL = "a@b.c";
	private StandInServer server;
	private SmartBellApplication app;

	@Before
	public void setUp() {
		StandInDoorbell.clear();
		StandInDoorbell.add(UID1, "pw1");
		StandInDoorbell.add(UID2, "pw2");
		server = StandInServer.start(0);
		app = (SmartBellApplication) RuntimeEnvironment.getApplication();
		Utils.setServer(app, "127.0.0.1:" + server.getPort());
		ELSClient.register(EMAIL, "secret1");
	}

	@After
	public void tearDown() {
		server.stop();
		StandInDoorbell.clear();
	}

	/** Logs in to the account holding these doorbells (uid, password, name, ...) and opens the list. */
	private SwipeListView openList(String... doorbells) {
		// Arguments come in triples of uid, password and name: six arguments bind two doorbells,
		// and a length that is not a multiple of 3 throws.
		for (int i = 0; i < doorbells.length; i += 3)
			ELSClient.bindUidOnUser(EMAIL, doorbells[i], doorbells[i + 1], doorbells[i + 2], "801");
		assertEquals(200, ELSClient.login(app, EMAIL, "secret1", ""));
		app.currentLoginEmail = EMAIL;
		return (SwipeListView) Robolectric.buildActivity(CameraListActivity.class).setup().get().findViewById(R.id.camera_list);
	}

	private static String text(SwipeListView list, int row, int id) {
		View child = list.getChildAt(row);
		// The row index counts visible children, and null means the row has not been laid out yet,
		// which lets await keep polling.
		return child == null ? null : ((TextView) child.findViewById(id)).getText().toString();
	}

	private boolean inDb(String uid) {
		// The database is opened and closed on each call, so inDb can be polled inside await.
		OptionsDBHelper db = new OptionsDBHelper(app);
		db.open();
		try {
			return db.isAddToSQLite(uid);
		} finally {
			db.close();
		}
	}

	@Test
	public void statusesShownAndNewPasswordConnectsTheWrongOne() {
		// UID2 is bound with password old while the doorbell's own password is pw2, so its row
		// must show the wrong-password status.
		SwipeListView list = openList(UID1, "pw1", "Front", UID2, "old", "Back");
		String connected = app.getString(R.string.connstus_connected);
		await("statuses", () -> connected.equals(text(list, 0, R.id.item_status))
				&& app.getString(R.string.connstus_wrong_password).equals(text(list, 1, R.id.item_status)));
		assertEquals("Front", text(list, 0, R.id.item_name));
		assertEquals("Back", text(list, 1, R.id.item_name));

		// Clicking that row opens a dialog; entering pw2 and confirming reconnects the doorbell
		// and saves pw2 in the database.
		list.performItemClick(list.getChildAt(1), 1, 1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input_pwd)).setText("pw2");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await("reconnected", () -> connected.equals(text(list, 1, R.id.item_status)));
		OptionsDBHelper db = new OptionsDBHelper(app);
		db.open();
		assertEquals("pw2", db.getDoorbell(UID2).password);
		db.close();
	}

	@Test
	public void swipeDeleteRemovesDoorbellEverywhere() {
		SwipeListView list = openList(UID1, "pw1", "Front", UID2, "pw2", "Back");
		await("rows", () -> list.getChildCount() == 2);
		View row = list.getChildAt(0);
		// Dragging left by half the list's width, starting near its right edge, scrolls the row by
		// exactly the width of its hidden delete view.
		LiveTests.drag(list, list.getWidth() - 10, row.getTop() + row.getHeight() / 2, -list.getWidth() / 2, 0);
		assertEquals(list.getRightViewWidth(), row.getScrollX());

		// A reference is kept so a reply for this doorbell can still be delivered after it is
		// deleted.
		MyCamera deleted = app.cameraList.get(0);
		row.findViewById(R.id.item_right_txt).performClick();
		await("unbound", () -> server.doorbellsOf(EMAIL).equals(Arrays.asList(UID2)) && !inDb(UID1));
		// its device info answer comes late
		((CameraListActivity) list.getContext()).receiveIOCtrlData(deleted, 0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP, new byte[140]);
		shadowOf(Looper.getMainLooper()).idle();
		// After the late reply the deleted doorbell stays gone: one device, one row named Back,
		// and the row's scroll back at 0.
		assertTrue(inDb(UID2));
		assertEquals(1, app.deviceList.size());
		assertEquals(UID2, app.cameraList.get(0).mUID);
		assertEquals(1, list.getChildCount());
		assertEquals("Back", text(list, 0, R.id.item_name));
		assertEquals(0, list.getChildAt(0).getScrollX());
	}

	@Test
	public void deleteWhileTheListStillConnectsLeavesTheOthersConnecting() throws Exception {
		// This server accepts connections but never answers them; the accepted sockets are kept
		// open, so requests sent to it wait.
		ServerSocket slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		List<Socket> held = new CopyOnWriteArrayList<Socket>();
		new Thread(() -> {
			try {
				while (true)
					held.add(slow.accept());
			} catch (IOException e) {
				// closed
			}
		}).start();
		ELSClient.bindUidOnUser(EMAIL, UID1, "pw1", "Front", "801");
		ELSClient.bindUidOnUser(EMAIL, UID2, "pw2", "Back", "801");
		assertEquals(200, ELSClient.login(app, EMAIL, "secret1", ""));
		app.currentLoginEmail = EMAIL;
		// The slow server is switched in only after login, so only the list's own calls go to it.
		Utils.setServer(app, "127.0.0.1:" + slow.getLocalPort());
		SwipeListView list = (SwipeListView) Robolectric.buildActivity(CameraListActivity.class).setup().get().findViewById(R.id.camera_list);
		// the UID list and the first doorbell's push binding wait on the server
		await("server calls", () -> held.size() == 2 && list.getChildCount() == 2);
		View row = list.getChildAt(0);
		LiveTests.drag(list, list.getWidth() - 10, row.getTop() + row.getHeight() / 2, -list.getWidth() / 2, 0);
		row.findViewById(R.id.item_right_txt).performClick();
		// The delete is made while both calls still wait, and it removes the camera at once.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, app.cameraList.size());

		Utils.setServer(app, "127.0.0.1:" + server.getPort());
		// Closing the slow server and its open connections ends the waiting calls, and with the
		// working server back the remaining doorbell has to connect.
		slow.close();
		for (Socket socket : held)
			socket.close();
		await("the other doorbell connected", () -> app.getString(R.string.connstus_connected).equals(text(list, 0, R.id.item_status)));
	}

	@Test
	public void listOpensWithoutAnyAccount() {
		app.currentLoginEmail = null;
		Robolectric.buildActivity(CameraListActivity.class).setup();
		// The list opens without an account and leaves currentLoginEmail null.
		assertNull(app.currentLoginEmail);
	}
}
