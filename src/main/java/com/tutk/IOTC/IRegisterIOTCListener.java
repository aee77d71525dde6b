package com.tutk.IOTC;

import android.graphics.Bitmap;

/**
 * Receives a camera's events. The camera calls these on its own worker thread, never on the UI
 * thread, so an implementer hands UI work to a Handler.
 */
public interface IRegisterIOTCListener {

	/** A decoded video frame of the channel. */
	void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);

	/** Stream statistics of the channel; bitRate is in kbit/s. */
	void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount);

	/** A session state: 1 connecting, 2 connected, 3 disconnected, 4 unknown device, 5 wrong password, 6 timeout, 8 connect failed. */
	void receiveSessionInfo(Camera camera, int resultCode);

	/** A channel state, with the same codes as receiveSessionInfo. */
	void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

	/** A message from the device: a reply to sendIOCtrl or an event it pushes (such as 61635). */
	void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);
}
