package com.belnevel.smartbell;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/** Steps that the tests of every screen take: waiting for the stand-ins, and tapping what a screen shows. */
public final class Steps {

	/** Runs the main looper until cond holds, for at most 20 s (the stand-ins answer on worker threads). */
	public static void await(String what, BooleanSupplier cond) {
		// 1000 rounds with a 20 ms sleep give the 20 s limit. Time spent idling the looper is not
		// counted, so a real wait can run longer.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is checked after each idle, so results posted from worker threads are
			// applied first.
			if (cond.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a test failure.
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Clicks the button or row that shows the string res, as a person taps it. */
	public static void click(Activity activity, int res) {
		View view = withText(activity.getWindow().getDecorView(), activity.getString(res));
		if (view == null)
			fail("nothing to tap shows " + activity.getString(res));
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View withText(View view, String text) {
		// Only clickable TextViews whose text is exactly equal match. The search is depth first in
		// child order, so the first such view wins.
		if (view instanceof TextView && view.isClickable() && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
