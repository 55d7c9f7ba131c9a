/*
 * Runs the launcher and keeps starting whatever activity the current screen starts, until a screen
 * starts nothing, then draws that screen to a PNG.
 */
package com.ralvovio.driverbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralvovio.driverbook.webviewdemo.HtmlWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * Starts the app as its users do: the stub server on the manifest's port, then the launcher under
 * Robolectric, following the screens it opens; leaves target/start.png. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Port 18090 is fixed so the app reaches the server at the address it is configured with.
		StubServer server = StubServer.start(18090);
		try {
			Activity screen = Robolectric.buildActivity(HtmlWebView.class).setup().get();
			Intent next;
			// The loop ends only when a screen starts no further activity.
			while ((next = shadowOf(screen).getNextStartedActivity()) != null)
				screen = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			View v = screen.getWindow().getDecorView();
			// Native graphics give the decor view a real laid-out size, so the bitmap matches the
			// screen.
			Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(b));
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Reached " + screen.getClass().getName() + "; screenshot target/start.png");
		} finally {
			// The server stops even if a screen fails to start.
			server.stop();
		}
	}
}
