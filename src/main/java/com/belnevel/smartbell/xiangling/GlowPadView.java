package com.belnevel.smartbell.xiangling;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The incoming-ring control: a handle in the centre of a ring of targets. Dragging the handle onto
 * a target and letting go triggers it. Targets are numbered counter-clockwise from the right:
 * 0 (right, green) answers and 2 (left, red) declines; slots 1 and 3 are empty. While nobody holds
 * the handle, ping() sends a wave out from it.
 */
public class GlowPadView extends View {

	/** Callbacks of the pad; handle is 1 while the centre handle is held and 0 when it is not. */
	public interface OnTriggerListener {
		void onGrabbed(View v, int handle);

		void onReleased(View v, int handle);

		void onTrigger(View v, int target);

		void onGrabbedStateChange(View v, int handle);

		void onFinishFinalAnimation();
	}

	private static final int NO_HANDLE = 0;
	private static final int CENTER_HANDLE = 1;
	/** Colour of each target slot; 0 marks an empty slot. */
	private static final int[] TARGET_COLORS = { 0xFF2E9E44, 0, 0xFFD83A34, 0 };
	private static final int SHOW_TARGETS_MS = 200;
	private static final int RETURN_MS = 300;
	private static final int WAVE_MS = 500;
	private static final int DEFAULT_SIZE_DP = 280;
	private static final int HANDLE_RADIUS_DP = 30;
	private static final int TARGET_RADIUS_DP = 30;

	/** Starts fast and slows down. */
	private static final TimeInterpolator EASE_OUT = new TimeInterpolator() {
		@Override
		public float getInterpolation(float input) {
			return 1f - (1f - input) * (1f - input);
		}
	};

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private final float handleRadius;
	private final float targetRadius;
	private float ringRadius;
	private OnTriggerListener listener;

	private boolean grabbed;
	/** The handle's offset from the centre. */
	private float handleX, handleY;
	private int activeTarget = -1;
	private boolean targetsShown;
	private long targetsShownAt;
	private long waveStart = -1;
	private long returnStart = -1;
	private float returnFromX, returnFromY;

	private final Runnable finishReturn = new Runnable() {
		@Override
		public void run() {
			returnStart = -1;
			invalidate();
			if (listener != null)
				listener.onFinishFinalAnimation();
		}
	};

	public GlowPadView(Context context) {
		this(context, null);
	}

	public GlowPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		handleRadius = HANDLE_RADIUS_DP * density;
		targetRadius = TARGET_RADIUS_DP * density;
	}

	public void setOnTriggerListener(OnTriggerListener listener) {
		this.listener = listener;
	}

	/** Shows the targets, fading them in when animate is true. */
	public void showTargets(boolean animate) {
		targetsShown = true;
		targetsShownAt = animate ? SystemClock.uptimeMillis() : 0;
		nextFrame();
	}

	/** Sends one wave out from the handle, unless the handle is held. */
	public void ping() {
		if (grabbed)
			return;
		waveStart = SystemClock.uptimeMillis();
		nextFrame();
	}

	/**
	 * Back to the resting state: handle released and centred (sliding back when animate is true),
	 * targets hidden, no wave. No callbacks are made.
	 */
	public void reset(boolean animate) {
		removeCallbacks(finishReturn);
		if (animate && (handleX != 0 || handleY != 0)) {
			returnFromX = handleX;
			returnFromY = handleY;
			returnStart = SystemClock.uptimeMillis();
		} else {
			returnStart = -1;
		}
		grabbed = false;
		handleX = handleY = 0;
		activeTarget = -1;
		targetsShown = false;
		waveStart = -1;
		nextFrame();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (DEFAULT_SIZE_DP * density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int inner = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
		ringRadius = Math.max(handleRadius, inner / 2f - targetRadius);
	}

	private float centerX() {
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
	}

	private float centerY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	private float targetX(int slot) {
		return (float) (ringRadius * Math.cos(slot * Math.PI / 2));
	}

	private float targetY(int slot) {
		return (float) (-ringRadius * Math.sin(slot * Math.PI / 2));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX() - centerX();
		float y = event.getY() - centerY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (Math.hypot(x, y) > handleRadius * 1.5f)
				return false;
			removeCallbacks(finishReturn);
			returnStart = -1;
			waveStart = -1;
			grabbed = true;
			if (!targetsShown)
				showTargets(true);
			moveHandle(x, y);
			if (listener != null) {
				listener.onGrabbed(this, CENTER_HANDLE);
				listener.onGrabbedStateChange(this, CENTER_HANDLE);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!grabbed)
				return false;
			moveHandle(x, y);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!grabbed)
				return false;
			if (event.getActionMasked() == MotionEvent.ACTION_UP)
				moveHandle(x, y);
			release(event.getActionMasked() == MotionEvent.ACTION_UP ? activeTarget : -1);
			return true;
		}
		return false;
	}

	/** Moves the handle to the touch, kept inside the ring, and finds the target it is on. */
	private void moveHandle(float x, float y) {
		float distance = (float) Math.hypot(x, y);
		if (distance > ringRadius) {
			x = x * ringRadius / distance;
			y = y * ringRadius / distance;
		}
		handleX = x;
		handleY = y;
		activeTarget = -1;
		for (int slot = 0; slot < TARGET_COLORS.length; slot++) {
			if (TARGET_COLORS[slot] != 0 && Math.hypot(x - targetX(slot), y - targetY(slot)) <= targetRadius)
				activeTarget = slot;
		}
		nextFrame();
	}

	private void release(int target) {
		grabbed = false;
		activeTarget = -1;
		returnFromX = handleX;
		returnFromY = handleY;
		handleX = handleY = 0;
		returnStart = SystemClock.uptimeMillis();
		postDelayed(finishReturn, RETURN_MS);
		nextFrame();
		if (listener != null) {
			listener.onReleased(this, CENTER_HANDLE);
			listener.onGrabbedStateChange(this, NO_HANDLE);
			if (target != -1)
				listener.onTrigger(this, target);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long now = SystemClock.uptimeMillis();
		boolean animating = false;
		float cx = centerX();
		float cy = centerY();

		float shown = 0f;
		if (targetsShown) {
			float t = targetsShownAt == 0 ? 1f : Math.min(1f, (now - targetsShownAt) / (float) SHOW_TARGETS_MS);
			shown = EASE_OUT.getInterpolation(t);
			animating |= t < 1f;
		}
		if (shown > 0f) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2 * density);
			paint.setColor(0xFFFFFFFF);
			paint.setAlpha((int) (90 * shown));
			canvas.drawCircle(cx, cy, ringRadius, paint);
			paint.setStyle(Paint.Style.FILL);
			for (int slot = 0; slot < TARGET_COLORS.length; slot++) {
				if (TARGET_COLORS[slot] == 0)
					continue;
				paint.setColor(TARGET_COLORS[slot]);
				paint.setAlpha((int) ((slot == activeTarget ? 255 : 170) * shown));
				canvas.drawCircle(cx + targetX(slot), cy + targetY(slot),
						slot == activeTarget ? targetRadius * 1.2f : targetRadius, paint);
			}
		}

		if (waveStart >= 0) {
			float t = (now - waveStart) / (float) WAVE_MS;
			if (t < 1f) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(3 * density);
				paint.setColor(0xFFFFFFFF);
				paint.setAlpha((int) (160 * (1f - t)));
				canvas.drawCircle(cx, cy, handleRadius + (ringRadius - handleRadius) * EASE_OUT.getInterpolation(t), paint);
				animating = true;
			} else {
				waveStart = -1;
			}
		}

		float hx = handleX, hy = handleY;
		if (returnStart >= 0) {
			float t = Math.min(1f, (now - returnStart) / (float) RETURN_MS);
			float left = 1f - EASE_OUT.getInterpolation(t);
			hx = returnFromX * left;
			hy = returnFromY * left;
			animating |= t < 1f;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(grabbed ? 0xFFE0E0E0 : 0xFFFFFFFF);
		canvas.drawCircle(cx + hx, cy + hy, handleRadius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * density);
		paint.setColor(0xFF808080);
		canvas.drawCircle(cx + hx, cy + hy, handleRadius, paint);

		if (animating)
			nextFrame();
	}

	private void nextFrame() {
		if (Const.IS_JB)
			postInvalidateOnAnimation();
		else
			invalidate();
	}
}
