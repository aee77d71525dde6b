/*
 * Stand-in for TUTK's Monitor, the SDK's video view (a native renderer, not served): a View that
 * shows the latest frame of the attached camera's channel, scaled to fit. Zoom and the recording
 * mark are not part of the stand-in, so setMaxZoom, startRecord and stopRecord do nothing.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class Monitor extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Camera camera;
	private int channel;
	private volatile Bitmap frame;

	private final IRegisterIOTCListener listener = new IRegisterIOTCListener() {
		public void receiveFrameData(Camera c, int avChannel, Bitmap bmp) {
			if (c == camera && avChannel == channel) {
				frame = bmp;
				postInvalidate();
			}
		}

		public void receiveFrameInfo(Camera c, int avChannel, long bitRate, int frameRate, int onlineNm,
				int frameCount, int incompleteFrameCount) {
		}

		public void receiveSessionInfo(Camera c, int resultCode) {
		}

		public void receiveChannelInfo(Camera c, int avChannel, int resultCode) {
		}

		public void receiveIOCtrlData(Camera c, int avChannel, int avIOCtrlMsgType, byte[] data) {
		}
	};

	public Monitor(Context context) {
		super(context);
	}

	public Monitor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void attachCamera(Camera camera, int avChannel) {
		deattachCamera();
		this.camera = camera;
		this.channel = avChannel;
		frame = camera.Snapshot(avChannel);
		camera.registerIOTCListener(listener);
		postInvalidate();
	}

	public void deattachCamera() {
		if (camera != null)
			camera.unregisterIOTCListener(listener);
		camera = null;
		frame = null;
		postInvalidate();
	}

	public void setMaxZoom(float maxZoom) {
	}

	public void startRecord() {
	}

	public void stopRecord() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		Bitmap bmp = frame;
		if (bmp != null) {
			float scale = Math.min(getWidth() / (float) bmp.getWidth(), getHeight() / (float) bmp.getHeight());
			int w = (int) (bmp.getWidth() * scale), h = (int) (bmp.getHeight() * scale);
			int left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
			canvas.drawBitmap(bmp, null, new Rect(left, top, left + w, top + h), paint);
		}
	}
}
