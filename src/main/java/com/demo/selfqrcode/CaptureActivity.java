package com.demo.selfqrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.demo.selfqrcode.camera.open.OpenCameraInterfaceFactory;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * The QR scanner: decodes camera preview frames, or a picture picked from the album, with zxing on
 * a worker thread and hands the first result to doResult. By default the text goes back to the
 * caller as "SCAN_RESULT" with RESULT_OK; back leaves with no result.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
	/**
	 * Request code of the album picker, matched in onActivityResult.
	 */
	private static final int PICK_PICTURE = 1;
	/** Pictures from the album are scaled down until both sides are at most this many pixels. */
	private static final int MAX_PICTURE_SIDE = 1024;

	/** The open camera while the screen is resumed and its surface exists, else null. */
	Camera camera;
	/**
	 * Read after the parameters are applied; each frame carries these as arg1 and arg2 so the
	 * decoder knows the buffer's shape.
	 */
	private int previewWidth, previewHeight;
	private boolean hasSurface;
	private boolean torchOn;
	/** Set by the first result; later frames and pictures are ignored. */
	private boolean resultHandled;

	private SurfaceView previewView;
	private ImageView lightIV;

	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/**
	 * Only the decode thread calls decode, so one reader serves frames and pictures in turn.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private final Map<DecodeHintType, Object> pictureHints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	/** Receives the decode thread's answers on the UI thread. */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.decode_succeeded:
				handleDecode((Result) msg.obj);
				break;
			// A miss asks for exactly one more frame, so at most one frame is in flight at a time.
			case R.id.decode_failed:
				requestPreviewFrame();
				break;
			default:
				break;
			}
		}
	};

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera cam) {
			// A one-shot callback hands over a fresh array, so the decode thread may keep it.
			if (data != null && decodeHandler != null) {
				decodeHandler.obtainMessage(R.id.decode, previewWidth, previewHeight, data).sendToTarget();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mo_scanner_main);
		previewView = (SurfaceView) findViewById(R.id.mo_scanner_preview_view);
		lightIV = (ImageView) findViewById(R.id.mo_scanner_light);
		pictureHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

		findViewById(R.id.mo_scanner_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.mo_scanner_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_PICTURE);
			}
		});
		lightIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTorch(!torchOn);
			}
		});

		// The decode thread lives as long as the screen, so a picture that comes back from the
		// album before onResume can be decoded at once.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					// The default NV21 preview buffer starts with a width*height luminance plane,
					// so the whole frame is used as the crop and the colour bytes after it are
					// ignored.
					Result result = decode(new PlanarYUVLuminanceSource((byte[]) msg.obj, msg.arg1, msg.arg2,
							0, 0, msg.arg1, msg.arg2, false), null);
					if (result != null) {
						handler.obtainMessage(R.id.decode_succeeded, result).sendToTarget();
					} else {
						handler.sendEmptyMessage(R.id.decode_failed);
					}
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = previewView.getHolder();
		// hasSurface outlives a pause; when the surface still exists, surfaceCreated will not come
		// again, so the camera is opened here.
		if (hasSurface) {
			initCamera(holder);
		} else {
			// The camera opens once the preview surface exists.
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		// The callback is dropped only while still waiting, so the next onResume does not register
		// it twice; with a live surface it stays, so surfaceDestroyed can clear hasSurface.
		if (!hasSurface) {
			previewView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cleared before the looper quits, so onPreviewFrame and onActivityResult stop posting to
		// a dead thread.
		decodeHandler = null;
		decodeThread.quit();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against a second surfaceCreated opening the camera again.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void initCamera(SurfaceHolder holder) {
		// Both onResume and surfaceCreated can get here; the open camera is kept.
		if (camera != null) {
			return;
		}
		try {
			camera = OpenCameraInterfaceFactory.build().open();
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			closeCamera();
		} catch (RuntimeException e) {
			// No camera, or another app holds it.
			closeCamera();
		}
		// If open threw, camera is still null; if setPreviewDisplay threw, closeCamera released it
		// and set it to null.
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		if (parameters.getSupportedFocusModes() != null
				&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		// Read back after setParameters, so the size is the one the camera actually uses.
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		camera.setDisplayOrientation(displayOrientation());
		camera.startPreview();
		requestPreviewFrame();
	}

	/** The turn that shows the back camera's picture upright on this screen. */
	private int displayOrientation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				int degrees = 0;
				switch (getWindowManager().getDefaultDisplay().getRotation()) {
				case Surface.ROTATION_90:
					degrees = 90;
					break;
				case Surface.ROTATION_180:
					degrees = 180;
					break;
				case Surface.ROTATION_270:
					degrees = 270;
					break;
				default:
					break;
				}
				// Example: a back sensor mounted at 90 gives 90 on an upright screen (rotation 0),
				// 0 at rotation 90 and (90 - 270 + 360) % 360 = 180 at rotation 270. Only the
				// shown preview turns; the frame bytes keep the sensor's orientation.
				return (info.orientation - degrees + 360) % 360;
			}
		}
		// No back-facing camera found.
		return 0;
	}

	private void requestPreviewFrame() {
		// After the first result no more frames are requested.
		if (camera != null && !resultHandled) {
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The torch goes off while the camera still exists, and the icon is reset.
			setTorch(false);
			// A pending one-shot request is cleared before the preview stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void setTorch(boolean on) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			// Without torch support torchOn keeps its value, so the icon keeps matching it.
			if (parameters.getSupportedFlashModes() != null
					&& parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
				torchOn = on;
			}
		} else {
			torchOn = false;
		}
		lightIV.setImageResource(torchOn ? R.drawable.mo_scanner_light_light : R.drawable.mo_scanner_light);
	}

	/** Runs on the decode thread; null when no code is found. */
	private Result decode(LuminanceSource source, Map<DecodeHintType, Object> hints) {
		try {
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
		} catch (ReaderException e) {
			return null;
		} finally {
			// Reset in finally, so a decode that fails leaves no state for the next one.
			reader.reset();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// decodeHandler is null once onDestroy has run.
		if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null
				&& decodeHandler != null) {
			final Uri uri = data.getData();
			decodeHandler.post(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = loadPicture(uri);
					Result result = null;
					if (bitmap != null) {
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						// After loadPicture both sides are at most 1024, so this is at most
						// 1,048,576 ints (4 MB).
						int[] pixels = new int[width * height];
						bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
						bitmap.recycle();
						result = decode(new RGBLuminanceSource(width, height, pixels), pictureHints);
					}
					if (result != null) {
						// Goes through handleDecode, which drops it if a frame already won.
						handler.obtainMessage(R.id.decode_succeeded, result).sendToTarget();
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(CaptureActivity.this, R.string.scan_text1, Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			});
		}
	}

	/** Reads the picked picture, scaled down by a power of two to at most MAX_PICTURE_SIDE. */
	private Bitmap loadPicture(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size, not the pixels.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			try {
				BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
			int sample = 1;
			// Example: 4000x3000 gives sample 4 (1000x750). If the first pass could not read a
			// size, outWidth is -1 and sample stays 1.
			while (options.outWidth / sample > MAX_PICTURE_SIDE || options.outHeight / sample > MAX_PICTURE_SIDE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			try {
				// Null when the content is not a readable picture, which ends in the toast.
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} catch (SecurityException e) {
			return null;
		}
	}

	private void handleDecode(Result rawResult) {
		// A frame and a picture can both report a result; only the first one counts.
		if (resultHandled) {
			return;
		}
		resultHandled = true;
		playBeep();
		doResult(rawResult);
	}

	private void playBeep() {
		// MediaPlayer.create returns null when the sound cannot be played; the scan goes on silent.
		MediaPlayer player = MediaPlayer.create(this, R.raw.mo_scanner_beep);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Each beep gets its own player, freed once the sound ends.
					mp.release();
				}
			});
			player.start();
		}
	}

	/** Gives the scanned text back to the caller as "SCAN_RESULT". */
	public void doResult(Result rawResult) {
		Intent intent = new Intent();
		intent.putExtra("SCAN_RESULT", rawResult.getText());
		setResult(RESULT_OK, intent);
		finish();
	}
}
