// Stand-in for the SlidingMenu library's SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), which no registry
// serves. Written from CameraListActivity's calls only: a menu layout kept behind the activity's content, which
// slides right to show it. Only the left menu is supported, and only opening from code (showMenu/toggle); a tap
// on the content still visible beside an open menu closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** Menu on the left of the content. */
	public static final int LEFT = 0;
	/** attachToActivity style: slide the activity's content view (not the whole window). */
	public static final int SLIDING_CONTENT = 1;

	private static final int ANIMATION_MS = 250;

	private final FrameLayout behind;
	private final FrameLayout above;
	private int shadowWidth;
	private Drawable shadow;
	private float fadeDegree;
	private int behindOffset;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		above = new FrameLayout(context) {
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				// While the menu is open, the content beside it only closes the menu.
				return menuShowing;
			}

			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				if (menuShowing && ev.getAction() == MotionEvent.ACTION_UP)
					showContent();
				return menuShowing || super.onTouchEvent(ev);
			}
		};
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	public void setMode(int mode) {
		// The library also accepts RIGHT and LEFT_RIGHT, but this stub throws for them.
		if (mode != LEFT)
			throw new IllegalArgumentException("this stand-in has only the left menu");
	}

	/** 2 (none): the content cannot be swiped to open the menu; the only mode this stand-in has. */
	public void setTouchModeAbove(int touchMode) {
		if (touchMode != 2)
			throw new IllegalArgumentException("this stand-in opens the menu from code only");
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
		behind.requestLayout();
	}

	/**
	 * Moves the activity's content view into this menu's sliding part and puts the menu in its place, so
	 * the menu layout lies behind the content.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored. Even SLIDING_WINDOW, which in the library slides the whole
		// window, slides only the content view here.
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		if (content != null) {
			contentParent.removeView(content);
			above.addView(content);
		}
		contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		if (menuShowing)
			return;
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		slideTo(Math.max(0, getWidth() - behindOffset));
	}

	public void toggle() {
		if (menuShowing)
			showContent();
		else
			showMenu();
	}

	private void showContent() {
		menuShowing = false;
		slideTo(0);
	}

	private void slideTo(final float x) {
		above.animate().cancel();
		above.animate().translationX(x).setDuration(ANIMATION_MS).setUpdateListener(
				new android.animation.ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(android.animation.ValueAnimator animation) {
						invalidate();
					}
				}).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!menuShowing)
					behind.setVisibility(View.INVISIBLE);
				invalidate();
			}
		}).start();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float x = above.getTranslationX();
		if (x <= 0)
			return;
		// The part of the menu still covered fades by fadeDegree; the shadow lies along the content's edge.
		float open = getWidth() > behindOffset ? x / (getWidth() - behindOffset) : 1f;
		int alpha = (int) (255 * fadeDegree * (1f - Math.min(1f, open)));
		if (alpha > 0) {
			canvas.save();
			canvas.clipRect(0, 0, x, getHeight());
			canvas.drawColor(Color.argb(alpha, 0, 0, 0));
			canvas.restore();
		}
		if (shadow != null && shadowWidth > 0) {
			shadow.setBounds((int) x - shadowWidth, 0, (int) x, getHeight());
			shadow.draw(canvas);
		}
	}
}
