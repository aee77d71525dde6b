/*
 * Checks three info screens under Robolectric. Each test builds the activity through its full
 * lifecycle, reads texts by view id or by position in the layout, then clicks the title bar's left
 * view and expects the activity to be finishing. The helper body relies on the layout's shape: the
 * scroll container is the root's second child, and the text is that container's first child.
 */
package com.belnevel.smartbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** App info, FAQ and technical support: each opens with its texts and its back arrow closes it. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	/**
	 * The cast is unchecked, so an id that names a view other than a TextView fails with
	 * ClassCastException rather than an assertion.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void assertBackCloses(Activity activity) {
		// performClick runs the listener at once, so isFinishing can be checked right after
		// without idling the looper.
		activity.findViewById(R.id.title1_left).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void appInfoShowsManifestVersionAndStandInApiVersions() {
		Activity info = Robolectric.setupActivity(AppInfoActivity.class);
		assertEquals("Version", text(info, R.id.title1_center));
		assertEquals("SmartBell", text(info, R.id.bm_app_name));
		assertEquals("Version:1.0.0", text(info, R.id.bm_version));
		// the stand-in reports 0x01000000: the top byte comes first
		assertEquals("IOTCAPIs:1.0.0.0", text(info, R.id.bm_iotcapis));
		assertEquals("AVAPIs:1.0.0.0", text(info, R.id.bm_avapis));
		assertBackCloses(info);
	}

	@Test
	public void faqAndSupportOpenAndGoBack() {
		Activity faq = Robolectric.setupActivity(FAQActivity.class);
		assertEquals("FAQ", text(faq, R.id.title1_center));
		String answers = body(faq);
		assertTrue(answers.contains("Wrong password"));
		assertTrue(answers.contains("SmartBell") && answers.contains("SnapshotFromSmartBell"));
		assertBackCloses(faq);

		Activity support = Robolectric.setupActivity(TechnicalSupportActivity.class);
		assertEquals("Technical support", text(support, R.id.title1_center));
		assertTrue(body(support).contains("UID"));
		assertBackCloses(support);
	}

	/** The one text below the title bar. */
	private static String body(Activity activity) {
		// android.R.id.content holds the inflated layout as its first child; index 1 of that root
		// skips the title bar at index 0.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup scroll = (ViewGroup) root.getChildAt(1);
		return ((TextView) scroll.getChildAt(0)).getText().toString();
	}
}
