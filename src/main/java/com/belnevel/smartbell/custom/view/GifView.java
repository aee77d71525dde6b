package com.belnevel.smartbell.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF resource with android.graphics.Movie, scaled to fit and centred. Where
 * the platform gives no Movie for the GIF, the GIF's first frame is shown still instead.
 */
public class GifView extends View {
	private Movie movie;
	/** The first frame, used only when no Movie could be decoded. */
	private Bitmap frame;
	private boolean paused;
	/** Uptime at which the movie's time 0 lies while it plays. */
	private long movieStart;
	/** Position in the movie, in milliseconds. */
	private int movieTime;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie draws only on a software canvas.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	/** Shows the GIF resId from its start. */
	public void setMovieResource(int resId) {
		movie = null;
		frame = null;
		InputStream in = getResources().openRawResource(resId);
		try {
			movie = Movie.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		if (movie == null) {
			frame = BitmapFactory.decodeResource(getResources(), resId);
		}
		movieTime = 0;
		movieStart = SystemClock.uptimeMillis();
		requestLayout();
		invalidate();
	}

	/** Stops the animation where it is (true) or plays it on from there (false). */
	public void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused) {
			movieStart = SystemClock.uptimeMillis() - movieTime;
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0, height = 0;
		if (movie != null) {
			width = movie.width();
			height = movie.height();
		} else if (frame != null) {
			width = frame.getWidth();
			height = frame.getHeight();
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width, height;
		if (movie != null) {
			width = movie.width();
			height = movie.height();
		} else if (frame != null) {
			width = frame.getWidth();
			height = frame.getHeight();
		} else {
			return;
		}
		if (width <= 0 || height <= 0) {
			return;
		}
		float scale = Math.min((float) getWidth() / width, (float) getHeight() / height);
		canvas.save();
		canvas.translate((getWidth() - width * scale) / 2, (getHeight() - height * scale) / 2);
		canvas.scale(scale, scale);
		if (movie != null) {
			if (!paused) {
				int duration = movie.duration();
				movieTime = duration > 0 ? (int) ((SystemClock.uptimeMillis() - movieStart) % duration) : 0;
			}
			movie.setTime(movieTime);
			movie.draw(canvas, 0, 0);
		} else {
			canvas.drawBitmap(frame, 0, 0, null);
		}
		canvas.restore();
		if (movie != null && !paused) {
			invalidate();
		}
	}
}
