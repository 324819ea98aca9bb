package com.zenrania.qyservice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenrania.qyservice.activity.login.LoginAty;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.StubBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stub backend, which one JVM starts once on the port
 * that the build gives (Constants.IP points there). AsyncTasks run on the calling thread; their
 * results are delivered by {@link #idle()}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	public static final String USER = "13800138000";
	public static final String OTHER_USER = "13900139000";
	public static final String PASSWORD = "123456";

	private final List<ActivityController<?>> started = new ArrayList<>();

	static {
		try {
			new StubBackend(Integer.getInteger("stub.port"), new File("stubs/backend/seed.json")).start();
		} catch (BindException alreadyRunning) {
			// an earlier sandbox of this JVM started it
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Before
	public void runTasksInline() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void destroyActivities() {
		for (ActivityController<?> c : started) {
			c.pause().stop().destroy();
		}
		ImageLoader.getInstance().destroy();
	}

	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(0, c);
		idle();
		return c.get();
	}

	protected <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, null);
	}

	/** Logs in through the real login screen. */
	protected void login(String username) {
		LoginAty aty = launch(LoginAty.class);
		type(aty, R.id.login_username, username);
		type(aty, R.id.login_password, PASSWORD);
		click(aty, R.id.login_submit);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	protected static void type(Activity a, int id, String text) {
		View v = a.findViewById(id);
		TextView field = v instanceof TextInputLayout ? ((TextInputLayout) v).getEditText() : (TextView) v;
		field.setText(text);
		idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * The text of the Snackbar showing in the activity, or null. The clock first moves on by half
	 * a second: a Snackbar waits until the one before it (SnackbarManager outlives a test) has
	 * animated out, and the short duration is 1.5 s.
	 */
	protected static String snackbar(Activity a) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View v = a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** What the code under test prints to standard output (the stub backend's log). */
	protected static String captureOutput(Runnable action) {
		PrintStream old = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(new TeeStream(old, buffer), true));
		try {
			action.run();
		} finally {
			System.setOut(old);
		}
		return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Asks the stub backend directly, as another client would. */
	protected static String backend(String method, String path, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("qyservice.server") + path).openConnection();
			c.setRequestMethod(method);
			if (body != null) {
				c.setDoOutput(true);
				c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
			}
			if (c.getResponseCode() != 200) {
				return "HTTP " + c.getResponseCode();
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (String line; (line = in.readLine()) != null; ) {
				sb.append(line);
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static class TeeStream extends OutputStream {
		private final OutputStream a, b;

		TeeStream(OutputStream a, OutputStream b) {
			this.a = a;
			this.b = b;
		}

		@Override
		public void write(int c) throws java.io.IOException {
			a.write(c);
			b.write(c);
		}
	}
}
