/*
 * Drives the home panel of MainActivity under Robolectric. It covers what the panel shows for a
 * logged-in and a logged-out user, and the unread-order badge fed from the "message" preferences
 * and a broadcast. It also covers logout behind a confirm dialog, avatar capture through camera
 * then crop with the upload checked on the server, and the way to the credit screen. Each test
 * launches its own MainActivity, so steps connect only through shared preferences, the backend and
 * the shadow activity's queue of started intents.
 */
package com.zenrania.qyservice;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.zenrania.qyservice.activity.MainActivity;
import com.zenrania.qyservice.activity.home.CreditAty;
import com.zenrania.qyservice.activity.login.LoginAty;
import com.zenrania.qyservice.activity.order.UngetAty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 home panel, J5 logout, J8 avatar from the home panel, J16 credit screen. */
public class HomeFragmentTest extends AppTestCase {

	@Test
	public void showsStoredUserAndKeepsBadge() {
		// Logging in before the launch lets the panel's first bind already see the stored user.
		login(USER);
		MainActivity main = launch(MainActivity.class);
		assertEquals("小李", text(main, R.id.home_price_value));
		assertEquals("12", text(main, R.id.home_times));
		assertEquals("260", text(main, R.id.home_score));
		assertEquals("98%", text(main, R.id.home_goodrate));
		assertEquals("退出登录", text(main, R.id.home_exit));

		// The badge count lives in the "message" preferences under ordercount; commit() writes it
		// synchronously before the broadcast, and idle() runs the receiver before the asserts.
		main.getSharedPreferences("message", Context.MODE_PRIVATE).edit().putInt("ordercount", 2).commit();
		main.sendBroadcast(new Intent("refreshOrderNotice"));
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_order_count).getVisibility());
		assertEquals("2", text(main, R.id.home_order_count));

		// Tapping the order item opens UngetAty and clears the badge: it becomes INVISIBLE and
		// ordercount becomes 0, where the -1 default makes a missing key fail instead of pass.
		click(main, R.id.home_order);
		assertEquals(UngetAty.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.home_order_count).getVisibility());
		assertEquals(0, main.getSharedPreferences("message", Context.MODE_PRIVATE).getInt("ordercount", -1));
	}

	@Test
	public void loggedOutPanelGuardsItsItems() {
		// There is no login call here, so the panel starts logged out.
		MainActivity main = launch(MainActivity.class);
		assertEquals("登录或注册", text(main, R.id.home_price_value));
		assertEquals("登录", text(main, R.id.home_exit));
		// Each guarded item must show the login prompt and start nothing; checking for null after
		// every click ties any started activity to the item that caused it.
		for (int id : new int[]{R.id.home_people, R.id.home_hos, R.id.home_order, R.id.home_serverorder, R.id.home_image}) {
			click(main, id);
			assertEquals("请先登录", snackbar(main));
			assertNull(shadowOf(main).getNextStartedActivity());
		}
		// The name field is the one item still live when logged out, and it leads to LoginAty.
		click(main, R.id.home_price_value);
		assertEquals(LoginAty.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutAfterConfirmClearsUser() {
		login(USER);
		MainActivity main = launch(MainActivity.class);
		// The exit tap only shows an AlertDialog; the user is cleared once the positive button is
		// clicked and the looper has idled.
		click(main, R.id.home_exit);
		AlertDialog dialog = (AlertDialog) latestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// An empty userkey means the user is gone; the panel falls back to the logged-out texts
		// with an order count of "0", and its items are guarded again.
		assertEquals("", main.getSharedPreferences("user", Context.MODE_PRIVATE).getString("userkey", ""));
		assertEquals("登录或注册", text(main, R.id.home_price_value));
		assertEquals("0", text(main, R.id.home_times));
		assertEquals("登录", text(main, R.id.home_exit));
		click(main, R.id.home_people);
		assertEquals("请先登录", snackbar(main));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void avatarFromCameraIsCroppedUploadedAndSaved() {
		// Storage is marked mounted and MediaScanner is registered under the MediaStore authority
		// before launch, since the capture flow asks the media provider to scan its output file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		login(USER);
		MainActivity main = launch(MainActivity.class);
		ShadowActivity shadow = shadowOf(main);
		// A canceled camera result must not lead to any crop request.
		shadow.receiveResult(openCamera(main), Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivityForResult());

		Intent camera = openCamera(main);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera's result intent is null, so the crop step cannot rely on extras from the
		// camera.
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		// The cropped picture comes back as a Bitmap in the "data" extra, and a 40×40 one is
		// enough to drive the upload.
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		idle();

		// After the upload the app keeps the image address under imgUrl; it must sit under
		// /upload/ on the server named by the qyservice.server property, fetch non-empty, and
		// match the server's user record.
		String url = main.getSharedPreferences("user", Context.MODE_PRIVATE).getString("imgUrl", "");
		String prefix = "http://" + System.getProperty("qyservice.server");
		assertTrue(url, url.startsWith(prefix + "/upload/"));
		assertTrue(backend("GET", url.substring(prefix.length()), null).length() > 0);
		String user = backend("GET", "/ws/userLogin?username=" + USER + "&password=e14fcd72fc01736928c70c08a0328de5", null);
		assertTrue(user, user.contains("\"imgUrl\":\"" + url + "\""));
	}

	/**
	 * Opens the avatar popup from the home image, taps its take-photo row and returns the intent
	 * started for a result, taking it off the queue so later reads see only newer starts.
	 */
	private static Intent openCamera(MainActivity main) {
		click(main, R.id.home_image);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.view_camero_rl_takephoto).performClick();
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	/** The device's media provider, which the framework asks to scan the camera's output file. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every call, whatever its method, gets a bundle with one fixed image Uri under
			// EXTRA_STREAM; the other operations do nothing and return null or 0.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports a successful start, so the provider can be attached.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void creditScreenOpensWithFieldsAndBackCloses() {
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.home_credit);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CreditAty.class.getName(), intent.getComponent().getClassName());
		// Launching with the captured intent gives CreditAty the same extras the tap produced.
		CreditAty credit = launch(CreditAty.class, intent);
		for (int id : new int[]{R.id.credit_realname, R.id.credit_idcard, R.id.credit_photo, R.id.credit_apply}) {
			assertEquals(View.VISIBLE, credit.findViewById(id).getVisibility());
		}
		// Apply with nothing entered keeps the screen open; only the back control finishes it.
		click(credit, R.id.credit_apply);
		assertTrue(!credit.isFinishing());
		click(credit, R.id.credit_back);
		assertTrue(credit.isFinishing());
	}
}
