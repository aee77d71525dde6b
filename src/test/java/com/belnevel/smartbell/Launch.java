package com.belnevel.smartbell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.belnevel.smartbell.utils.Utils;
import com.tutk.IOTC.StandInDoorbell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInServer;

/**
 * Starts the app on its host here, Robolectric: the stand-in server and doorbells, then the
 * launcher activity as the launcher intent would, saving a picture of each screen it reaches in
 * target/screens/. Run by the README's start command; surefire's default patterns skip it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		// Port 0 lets the system pick a free port unless -Dsmartbell.port is set. The port
		// actually bound is read back with getPort below.
		StandInServer server = StandInServer.start(Integer.getInteger("smartbell.port", 0));
		StandInDoorbell.find(""); // puts the doorbells of -Dsmartbell.doorbells on the network
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.belnevel.smartbell", WelcomeActivity.class.getName());
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
		// The server address is set after setup but before the looper is advanced, so the screen
		// started next uses this server.
		Utils.setServer(welcome, "127.0.0.1:" + server.getPort());
		save(welcome, "welcome");
		// The main looper's clock is advanced by 3 s. If the welcome screen has started no
		// activity by then, next is null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		save(Robolectric.buildActivity(MainActivity.class, next).setup().get(), "guide");
		server.stop();
	}

	private static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The size comes from the laid-out decor view. createBitmap throws on a zero width or
		// height, so save needs an activity that has been through setup.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
