/*
 * Opens a camera through Camera.open(), which returns the first back-facing camera, or null if
 * there is none.
 */
package com.demo.selfqrcode.camera.open;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {
	@Override
	public Camera open() {
		return Camera.open();
	}
}
