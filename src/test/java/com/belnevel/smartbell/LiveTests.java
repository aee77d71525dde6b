package com.belnevel.smartbell;

import static com.belnevel.smartbell.Steps.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belnevel.smartbell.db.OptionsDBHelper;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the doorbell list, live view and ring tests. */
final class LiveTests {

	/**
	 * Both uids are 20 characters, as are the other uids these tests use.
	 */
	static final String UID1 = "AAAAAAAAAAAAAAAAAAA1";
	static final String UID2 = "BBBBBBBBBBBBBBBBBBB2";

	/** The doorbell's row in the app's database, as adding it leaves it. */
	static void addToDb(Context context, String uid, String password) {
		OptionsDBHelper db = new OptionsDBHelper(context);
		db.open();
		// The name "Front" and user "admin" match the MyCamera and DeviceInfo that the tests build
		// for the same uid.
		db.addDevice("Front", uid, "", "", "admin", password, 0);
		db.close();
	}

	/** Asks the doorbell through the camera and returns its reply of replyType. */
	static byte[] ask(Camera camera, int type, byte[] request, final int replyType) {
		// A one-slot array lets the anonymous listener set the reply that this method returns.
		final byte[][] reply = new byte[1][];
		IRegisterIOTCListener probe = new IRegisterIOTCListener() {
			public void receiveFrameData(Camera c, int ch, Bitmap bmp) {}
			public void receiveFrameInfo(Camera c, int ch, long rate, int fps, int online, int frames, int lost) {}
			public void receiveSessionInfo(Camera c, int code) {}
			public void receiveChannelInfo(Camera c, int ch, int code) {}
			public void receiveIOCtrlData(Camera c, int ch, int t, byte[] data) {
				// Frames and replies of other types are ignored. A later reply of the same type
				// overwrites an earlier one until the wait ends.
				if (t == replyType)
					reply[0] = data;
			}
		};
		camera.registerIOTCListener(probe);
		camera.sendIOCtrl(0, type, request);
		await("reply " + replyType, () -> reply[0] != null);
		camera.unregisterIOTCListener(probe);
		return reply[0];
	}

	/** A finger put down at (x, y) of the view, moved by (dx, dy) in steps, and lifted. */
	static void drag(View view, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four moves spread the drag evenly. With dx = 1000 they land 250, 500, 750 and 1000 past
		// x.
		for (int i = 1; i <= 4; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// Runs what the touches posted to the main looper before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone's media store, which the live view tells of each picture and recording it saves. */
	static class MediaStoreProvider extends ContentProvider {
		final List<ContentValues> inserted = new ArrayList<ContentValues>();

		public Uri insert(Uri uri, ContentValues values) {
			inserted.add(values);
			// Each insert returns the uri with the insert count appended, so ids start at 1 and
			// never repeat within one provider.
			return ContentUris.withAppendedId(uri, inserted.size());
		}

		public boolean onCreate() { return true; }
		/**
		 * Only inserts are recorded; every other operation returns null or 0.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}
}
