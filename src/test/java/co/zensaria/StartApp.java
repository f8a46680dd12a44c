package co.zensaria;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the manifest's launcher activity started through ZensariaApplication, as
 * the host does. Prints the screen's name and visible texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// This has to run before any activity is built, so that the bind intents, server settings
		// and package signature are already in place.
		Host.bindStore();
		System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("co.zensaria");
		// setup drives the activity through create, start, resume and visible, as a real launch
		// would.
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// A screen that hands on at once (finish and start another) is followed to the one shown.
		while (activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() != null) {
			// getNextStartedActivity consumes the intent, whereas peek only looks, so the loop
			// stops once no started intent is left.
			Intent next = shadowOf(activity).getNextStartedActivity();
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		// Runs the work posted during startup, such as answers from the server, before the screen
		// is read.
		ShadowLooper.idleMainLooper();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// Relies on the decor view having been laid out: createBitmap throws for a width or height
		// of zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("buildDir", "target"), "screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// isShown is false when this view or any of its ancestors is not visible, so a hidden
		// branch is skipped whole.
		if (!view.isShown()) {
			return;
		}
		// Buttons and other TextView subclasses are printed too; texts of length zero are left
		// out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
