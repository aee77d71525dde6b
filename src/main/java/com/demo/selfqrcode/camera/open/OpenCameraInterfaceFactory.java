package com.demo.selfqrcode.camera.open;

/**
 * The way in from outside this package: DefaultOpenCameraInterface is package-private.
 */
public final class OpenCameraInterfaceFactory {

	/**
	 * Not instantiable; only build is used.
	 */
	private OpenCameraInterfaceFactory() {
	}

	/** The opener of the default (first back-facing) camera. */
	public static OpenCameraInterface build() {
		// A new opener on every call.
		return new DefaultOpenCameraInterface();
	}
}
