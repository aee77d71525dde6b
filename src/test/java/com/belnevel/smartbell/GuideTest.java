/*
 * Checks the first-run path: the welcome screen opens the guide after 3 seconds of main-looper
 * time, and the guide's skip control, hidden on the first page and shown on the second, leads to
 * the register-or-login screen.
 */
package com.belnevel.smartbell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	@Test
	public void welcomeLeadsToGuideWhoseSecondPageSkipsToLogin() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// idleFor moves the paused main looper's clock forward 3 s and runs the delayed posts due
		// by then, so the welcome delay passes without real waiting.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		Intent guide = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), guide.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, guide).setup().get();
		View skip = main.findViewById(R.id.skip);
		assertEquals(View.GONE, skip.getVisibility());
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
		assertEquals(View.VISIBLE, skip.getVisibility());
		skip.performClick();
		assertEquals(RegisterOrLoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
