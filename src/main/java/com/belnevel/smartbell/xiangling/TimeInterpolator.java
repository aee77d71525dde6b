/*
 * An Interpolator type that restates getInterpolation and adds no members.
 */
package com.belnevel.smartbell.xiangling;

import android.view.animation.Interpolator;

public interface TimeInterpolator extends Interpolator {
	@Override
	float getInterpolation(float input);
}
