/*
 * Fills a SmartBell folder in external storage before each test, then drives
 * MediaManagersActivity, PhotoViewerActivity and VideoPlayer through Robolectric, building each
 * next screen from the intent the previous one started. The grid is filled by a scan on a worker
 * thread, so each test waits with waitForCells before reading the adapter or tapping cells. listed
 * reads names through the adapter, while tapCell taps laid-out child views, so taps need the cells
 * to be children of the grid.
 */
package com.belnevel.smartbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

import com.belnevel.smartbell.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The media manager, photo viewer and video player over a SmartBell/ folder holding three
 * pictures, one recording and one .jpg that is not a picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {

	/**
	 * Expected listings such as NEW, MID, OLD are the reverse of the names' order; the recording's
	 * name falls between MID and NEW.
	 */
	static final String OLD = "20240101_090000_000.jpg", MID = "20240102_090000_000.jpg",
			NEW = "20240103_090000_000.jpg", VIDEO = "20240102_100000_000.mp4";
	private File folder;

	@Before
	public void createFiles() throws Exception {
		folder = new File(Environment.getExternalStorageDirectory(), "SmartBell");
		folder.mkdirs();
		// mkdirs runs first so listFiles is not null; clearing removes whatever an earlier test
		// deleted or kept, so every test starts from the same five files.
		for (File f : folder.listFiles())
			f.delete();
		int[] colours = { Color.RED, Color.GREEN, Color.BLUE };
		String[] names = { OLD, MID, NEW };
		for (int i = 0; i < 3; i++) {
			// Each picture is a 64x48 solid colour saved as JPEG at quality 90, so it decodes as a
			// real image, unlike the broken file.
			Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			b.eraseColor(colours[i]);
			FileOutputStream out = new FileOutputStream(new File(folder, names[i]));
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		// The .mp4 holds plain text; the tests only check its listing and the path given to the
		// player.
		write(new File(folder, VIDEO), "not decoded");
		// sorts first once reversed, and must be left out as it is no picture
		write(new File(folder, "zz_broken.jpg"), "not a picture");
	}

	static void write(File file, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	static MediaManagersActivity openManager(String tag) {
		// The "tag" extra chooses the starting tab; the tests pass "photo" or "video".
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("tag", tag);
		return Robolectric.buildActivity(MediaManagersActivity.class, intent).setup().get();
	}

	static List<String> listed(Activity manager) {
		GridView grid = (GridView) manager.findViewById(R.id.gridview);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names.add((String) grid.getAdapter().getItem(i));
		return names;
	}

	/** Waits until the grid shows n cells (the tab switch scans on a worker thread). */
	static void waitForCells(Activity manager, int n) {
		GridView grid = (GridView) manager.findViewById(R.id.gridview);
		// Both counts are checked because the adapter can hold n items before the grid has laid
		// out n children, and tapCell needs those children.
		Steps.await(n + " cells", () -> grid.getChildCount() == n && grid.getAdapter().getCount() == n);
	}

	static void tapCell(Activity manager, int position) {
		GridView grid = (GridView) manager.findViewById(R.id.gridview);
		// The position must be among the laid-out children; the id passed equals the position.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	@Test
	public void photoTabListsPicturesNewestFirstAndVideoTabTheRecording() throws Exception {
		MediaManagersActivity manager = openManager("photo");
		waitForCells(manager, 3);
		assertEquals(Arrays.asList(NEW, MID, OLD), listed(manager));

		// Each tab switch rescans, so each one waits again; returning to photos shows the photo
		// list is rebuilt rather than left on the recording.
		manager.findViewById(R.id.video).performClick();
		waitForCells(manager, 1);
		assertEquals(Arrays.asList(VIDEO), listed(manager));

		manager.findViewById(R.id.photo).performClick();
		waitForCells(manager, 3);
		assertEquals(Arrays.asList(NEW, MID, OLD), listed(manager));
	}

	@Test
	public void slidingMenuMediaItemOpensThePhotoTab() throws Exception {
		StandInServer server = StandInServer.start(0);
		try {
			// The list screen is built only after the server address and login email are set on
			// the application.
			Utils.setServer(RuntimeEnvironment.getApplication(), "127.0.0.1:" + server.getPort());
			((SmartBellApplication) RuntimeEnvironment.getApplication()).currentLoginEmail = "user@example.com";
			CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class).setup().get();
			list.findViewById(R.id.managercamera).performClick();
			// The intent the menu item starts is used unchanged to build the manager, so whatever
			// it carries must select the photo tab.
			Intent opened = shadowOf(list).getNextStartedActivity();
			assertEquals(MediaManagersActivity.class.getName(), opened.getComponent().getClassName());

			MediaManagersActivity manager = Robolectric.buildActivity(MediaManagersActivity.class, opened).setup().get();
			waitForCells(manager, 3);
			assertTrue(((RadioButton) manager.findViewById(R.id.photo)).isChecked());
			assertEquals(Arrays.asList(NEW, MID, OLD), listed(manager));
		} finally {
			server.stop();
		}
	}

	@Test
	public void selectTwoAndDeleteRemovesExactlyThose() throws Exception {
		MediaManagersActivity manager = openManager("photo");
		waitForCells(manager, 3);
		manager.findViewById(R.id.edit).performClick();
		TextView editLabel = (TextView) manager.findViewById(R.id.edittv);
		assertEquals(manager.getString(R.string.cancel), editLabel.getText().toString());
		View bar = manager.findViewById(R.id.editcloudui);
		assertEquals(View.VISIBLE, bar.getVisibility());

		// In edit mode taps toggle selection instead of opening the viewer: cells 0 and 2 (NEW and
		// OLD) end selected, cell 1 is selected then cleared, so the count is 2.
		tapCell(manager, 0);
		tapCell(manager, 1);
		tapCell(manager, 1); // off again
		tapCell(manager, 2);
		assertTrue(shadowOf(manager).getNextStartedActivity() == null);
		TextView count = (TextView) manager.findViewById(R.id.checkNumber);
		assertEquals("Select the 2 picture", count.getText().toString());

		((ViewGroup) bar).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Only the two selected pictures are gone; MID and the recording remain, and the grid now
		// lists just MID.
		assertFalse(new File(folder, NEW).exists());
		assertFalse(new File(folder, OLD).exists());
		assertTrue(new File(folder, MID).exists());
		assertTrue(new File(folder, VIDEO).exists());
		assertEquals(Arrays.asList(MID), listed(manager));
		// After the delete, edit mode ends: the label shows the edit string again and the bar is
		// hidden.
		assertEquals(manager.getString(R.string.edit), editLabel.getText().toString());
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void viewerOpensOnTheTappedPictureAndMovesOnASwipe() throws Exception {
		MediaManagersActivity manager = openManager("photo");
		waitForCells(manager, 3);
		// Cell 1 is MID in the newest-first grid, hence page "2/3".
		tapCell(manager, 1);
		Intent opened = shadowOf(manager).getNextStartedActivity();
		assertEquals(PhotoViewerActivity.class.getName(), opened.getComponent().getClassName());

		PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, opened).setup().get();
		TextView page = (TextView) viewer.findViewById(R.id.page_text);
		assertEquals("2/3", page.getText().toString());

		ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
		swipeLeft(pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("3/3", page.getText().toString());

		// a tap on the picture shows the bar; share sends the picture now shown
		View bar = viewer.findViewById(R.id.deleteAndsend);
		assertEquals(View.GONE, bar.getVisibility());
		View shown = null;
		// The pager keeps neighbouring pages as children; the shown one starts at current item
		// times pager width, e.g. item 2 at width w has its left edge at 2w.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth())
				shown = pager.getChildAt(i);
		shown.findViewById(R.id.zoom_image_view).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		viewer.findViewById(R.id.upload).performClick();
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		// Sharing starts a chooser whose EXTRA_INTENT holds the send intent; its stream is the
		// file on the shown page, OLD.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(new File(folder, OLD)), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** A finger drag from the right edge to the left edge, then the settle animation. */
	private static void swipeLeft(ViewPager pager) {
		long t = SystemClock.uptimeMillis();
		// The drag starts 10 px in from the right edge and ends 10 px from the left, covering
		// width minus 20 pixels.
		float y = pager.getHeight() / 2f, from = pager.getWidth() - 10, to = 10;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		// Ten moves 20 ms apart, each a tenth of the distance, with the up event at 220 ms, give
		// the pager a velocity to page with.
		for (int i = 1; i <= 10; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
					from + (to - from) * i / 10, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, to, y, 0));
		// Two seconds of looper time let the settle animation finish, so getCurrentItem and the
		// page label are final.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
	}

	@Test
	public void playerOpensTheTappedRecordingAndGoesBack() throws Exception {
		MediaManagersActivity manager = openManager("video");
		waitForCells(manager, 1);
		tapCell(manager, 0);
		Intent opened = shadowOf(manager).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), opened.getComponent().getClassName());

		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, opened).setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.video_player_view);
		// The player gets the tapped file's absolute path, read back from the VideoView's shadow.
		assertEquals(new File(folder, VIDEO).getAbsolutePath(), shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());
		ViewGroup root = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		// Index 1 of the root layout is taken as the back arrow, so this lookup depends on the
		// player's layout order.
		root.getChildAt(1).performClick(); // the back arrow
		assertTrue(player.isFinishing());
	}
}
