package mobi.valremex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import mobi.valremex.main.Main;
import mobi.valremex.support.AppHarness;

/**
 * Starts the app as its users do (README: "Start the app"): the backend replacement on 127.0.0.1,
 * Main under Robolectric, then prints the visible texts of the screen Main opens and saves it as
 * target/start-screen.png. Not one of the tests (surefire runs *Test classes).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {

	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(Main.class).setup();
		Intent next = waitForAnyStart();
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, next).setup().get();
		waitUntil("the screen's first answers", () -> true);

		System.out.println("Screen: " + type.getName());
		for (String text : visibleTexts(screen)) {
			System.out.println("  " + text);
		}
		try {
			View root = screen.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 1080, 1920);
			Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/start-screen.png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + file.getAbsolutePath());
		} catch (Throwable e) {
			System.out.println("No screenshot on this machine: " + e);
		}
	}
}
