/*
 * Abstraction over how a Camera is obtained, so implementations can pick the device.
 */
package com.demo.selfqrcode.camera.open;

import android.hardware.Camera;

public interface OpenCameraInterface {


	public Camera open();

}
