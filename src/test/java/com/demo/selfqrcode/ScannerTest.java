/*
 * Tests the QR scanner screens CaptureActivity and Capture, in a way that needs no camera hardware
 * or photo. startScanner builds the screen and calls its preview surface's surfaceCreated
 * callbacks, after which its camera is previewing; each test then gives it a QR code of UID,
 * either as an NV21 preview frame sent through the shadow camera's preview callback or as a PNG
 * file returned from the album pick. CaptureActivity must finish with RESULT_OK and UID under
 * "SCAN_RESULT". Capture shows UID in a toast, stays open, and leaves with RESULT_CANCELED when
 * its back button is tapped.
 */
package com.demo.selfqrcode;

import static com.belnevel.smartbell.Steps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Native graphics mode makes the Bitmap pixels and the PNG compress below real, so the decoder
 * reads an actual image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerTest {
	private static final String UID = "ABCD1234EFGH5678JKLM";

	private static BitMatrix qr(int size) throws Exception {
		// QRCodeWriter builds a size × size matrix with the code's modules scaled up and the
		// writer's quiet-zone margin around them.
		return new QRCodeWriter().encode(UID, BarcodeFormat.QR_CODE, size, size);
	}

	/** Starts the scanner and lets its preview surface come up, as the platform would. */
	private static <T extends CaptureActivity> T startScanner(Class<T> type) {
		T activity = Robolectric.buildActivity(type).setup().get();
		SurfaceView preview = (SurfaceView) activity.findViewById(R.id.mo_scanner_preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// The callbacks are copied to an array first, so a callback that adds or removes callbacks
		// cannot disturb the loop.
		for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			callback.surfaceCreated(holder);
		}
		return activity;
	}

	/** A preview frame (NV21) of the camera's preview size: the QR code, dark on light grey. */
	private static byte[] frame(Camera camera) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds a full-size luma plane followed by chroma at half that size, so width ×
		// height × 3/2 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// 128 throughout gives neutral chroma and a mid-grey luma background.
		Arrays.fill(nv21, (byte) 128);
		// 40 pixels smaller than the short side leaves room on every side; for a 640 × 480 preview
		// the matrix is 440 square.
		BitMatrix m = qr(Math.min(size.width, size.height) - 40);
		// Centred: for 640 × 480 and 440 this gives left 100 and top 20.
		int left = (size.width - m.getWidth()) / 2, top = (size.height - m.getHeight()) / 2;
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				nv21[(top + y) * size.width + left + x] = (byte) (m.get(x, y) ? 16 : 224);
		return nv21;
	}

	@Test
	public void previewFrameWithQrCodeComesBackAsScanResult() throws Exception {
		final CaptureActivity activity = startScanner(CaptureActivity.class);
		// The preview must be running, or the preview callback below would have no scan to feed.
		assertTrue(shadowOf(activity.camera).isPreviewing());
		shadowOf(activity.camera).invokePreviewCallback(frame(activity.camera));
		// The frame is decoded away from the test's thread, so the result is waited for.
		await("scan result", () -> activity.isFinishing());
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(UID, shadow.getResultIntent().getStringExtra("SCAN_RESULT"));
	}

	@Test
	public void pictureFromAlbumComesBackAsScanResult() throws Exception {
		final CaptureActivity activity = startScanner(CaptureActivity.class);
		activity.findViewById(R.id.mo_scanner_photo).performClick();
		// The album button starts a pick for a result, which the shadow records so the reply can
		// be sent back to it.
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

		BitMatrix m = qr(400);
		Bitmap bitmap = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				bitmap.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
		File file = File.createTempFile("qrcode", ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// The chosen file's Uri is returned as if the user had picked it, through the same request
		// the album button started.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		await("scan result", () -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(UID, shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT"));
	}

	@Test
	public void captureShowsTheTextAndBackLeavesWithoutResult() throws Exception {
		final Capture activity = startScanner(Capture.class);
		shadowOf(activity.camera).invokePreviewCallback(frame(activity.camera));
		// Capture reports the text in a toast rather than a result.
		await("scanned text", () -> UID.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(UID, ShadowToast.getTextOfLatestToast());
		// Unlike CaptureActivity, Capture stays open after a scan.
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.mo_scanner_back).performClick();
		assertTrue(activity.isFinishing());
		// Back leaves without any scan result.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
