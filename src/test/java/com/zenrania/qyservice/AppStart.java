/*
 * Launch runner that drives the app's start under Robolectric. main runs the single JUnit method
 * through JUnitCore, prints any failure traces, and exits with 0 on success or 1 on failure. start
 * brings up the stub backend on the port given by the stub.port system property and resolves the
 * launcher activity through the package manager. It then sets that activity up, drains the main
 * looper, prints every visible non-empty text in the window tree, and renders the decor view into
 * a PNG.
 */
package com.zenrania.qyservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stub.StubBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (not a test): starts the stub backend, launches the activity of the launcher
 * intent under Robolectric, prints the visible texts of its window and saves a picture of it to
 * target/start.png. Run by {@code mvn -q -Pstart test} (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		// The exit code lets a build script tell success from failure.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		StubBackend backend = new StubBackend(Integer.getInteger("stub.port"), new File("stubs/backend/seed.json")).start();
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the manifest's launcher entry, so a different launcher activity
		// needs no change here.
		Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start, resume and becoming visible, so its
		// views are laid out.
		Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
		// Runs work that the activity posted during startup, such as delivering network results,
		// before the window is read.
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		System.out.println("== " + cls.getName());
		printTexts(root);
		// The decor view has a real size only after layout; NATIVE graphics mode makes draw
		// produce actual pixels.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== window " + root.getWidth() + "x" + root.getHeight() + " saved to " + png);
		// Stopped only after the picture has been written.
		backend.stop();
	}

	private static void printTexts(View v) {
		// An invisible or gone view returns before its children, so the texts of a hidden subtree
		// are never printed.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their labels and contents are printed as
		// well.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
