/*
 * Tests the personal screens reached from the home panel for OTHER_USER. It covers changing the
 * display name in PeopleActivity, editing details through ModifyUserinfo started for a result from
 * PersonalDetailAty, refusing a short phone number, and setting the avatar from the gallery or
 * dropping the camera. Outcomes are checked against the server record that serverUser reads and
 * against shared preferences. Intents handed over in memory skip parcelling, so delivered sends
 * request and result intents through a Parcel first. Results reach the details screen through
 * receiveResult.
 */
package com.zenrania.qyservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;

import com.zenrania.qyservice.activity.MainActivity;
import com.zenrania.qyservice.activity.personal.ModifyUserinfo;
import com.zenrania.qyservice.activity.personal.PeopleActivity;
import com.zenrania.qyservice.activity.personal.PersonalDetailAty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 display name, J7 personal details, J8 avatar from the gallery on the details screen. */
public class PersonalTest extends AppTestCase {

	private static String serverUser() {
		// Logs in on the server as OTHER_USER and returns the raw JSON, so tests can search it for
		// saved fields.
		return backend("GET", "/ws/userLogin?username=" + OTHER_USER + "&password=e14fcd72fc01736928c70c08a0328de5", null);
	}

	private <T extends Activity> T open(Activity from, Class<T> cls) {
		// Takes the next started intent, checks its target class, and launches that class with the
		// same intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return launch(cls, intent);
	}

	/** The intent as the started activity gets it: its extras go through a Parcel. */
	private static Intent delivered(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// The read position must return to 0 after writing, or createFromParcel would read from
		// the end; the parcel goes back to the pool once copied.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** Picks a picture from the gallery on the details screen and crops it; answers its address. */
	private static String uploadFromGallery(PersonalDetailAty detail) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(detail, R.id.personal_detail_imagell);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.view_camero_rl_selectphoto).performClick();

		ShadowActivity shadow = shadowOf(detail);
		Intent gallery = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The picked Uri must reach the crop request as its data, and the crop result then carries
		// a bitmap in "data".
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals(picked, crop.getData());
		shadow.receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
		idle();
		// After idling lets the upload finish, the new address is read from imgUrl in the "user"
		// preferences.
		return detail.getSharedPreferences("user", Context.MODE_PRIVATE).getString("imgUrl", "");
	}

	/** Logs in and opens the details screen from the home panel. */
	private PersonalDetailAty openDetails() {
		login(OTHER_USER);
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.home_people);
		return open(main, PersonalDetailAty.class);
	}

	@Test
	public void displayNameIsSavedOnServerAndShown() {
		login(OTHER_USER);
		MainActivity main = launch(MainActivity.class);
		assertEquals("张伟", text(main, R.id.home_price_value));
		// Tapping the name opens PeopleActivity with the current name filled in.
		click(main, R.id.home_price_value);
		PeopleActivity people = open(main, PeopleActivity.class);
		assertEquals("张伟", text(people, R.id.home_et_name));

		type(people, R.id.home_et_name, "张大伟");
		click(people, R.id.home_name_save);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(people.isFinishing());
		assertTrue(serverUser(), serverUser().contains("\"nickname\":\"张大伟\""));
		// The saved name must appear both on the server and under nickName in a preferences file
		// named after the user key.
		String userkey = main.getSharedPreferences("user", Context.MODE_PRIVATE).getString("userkey", "");
		assertEquals("张大伟", main.getSharedPreferences(userkey, Context.MODE_PRIVATE).getString("nickName", ""));
	}

	@Test
	public void nameRefusedByServerIsNotTakenAsSaved() {
		login(OTHER_USER);
		SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
		// Only the key inside the stored loginResponse is altered and userkey stays; the refusal
		// shown means the save request takes its key from loginResponse.
		user.edit().putString("loginResponse", user.getString("loginResponse", "").replace("uk-", "uk-gone-")).commit();
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.home_price_value);
		PeopleActivity people = open(main, PeopleActivity.class);
		type(people, R.id.home_et_name, "张大伟");
		click(people, R.id.home_name_save);
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(people.isFinishing());
		// Nothing may be written under nickName when the server refuses.
		assertEquals("", main.getSharedPreferences(user.getString("userkey", ""), Context.MODE_PRIVATE).getString("nickName", ""));
	}

	@Test
	public void detailFieldIsEditedThroughModifyScreen() {
		PersonalDetailAty detail = openDetails();
		assertEquals("张伟", text(detail, R.id.personal_detail_realname));
		assertEquals(OTHER_USER, text(detail, R.id.personal_detail_phone));

		click(detail, R.id.personal_detail_realnamell);
		// Peeking reads the request without taking it off the queue; it is kept so its reply can
		// be fed back later.
		Intent request = shadowOf(detail).peekNextStartedActivityForResult().intent;
		ModifyUserinfo modify = launch(ModifyUserinfo.class, delivered(request));
		assertEquals("真实姓名", text(modify, R.id.modify_userinfo_item));
		assertEquals("张伟", text(modify, R.id.modify_userinfo_edittext));
		type(modify, R.id.modify_userinfo_edittext, "张伟强");
		click(modify, R.id.modify_userinfo_save);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(modify.isFinishing());
		assertTrue(serverUser(), serverUser().contains("\"name\":\"张伟强\""));

		ShadowActivity shadowModify = shadowOf(modify);
		// The finished editor's result code and parcelled result intent go back to the details
		// screen as the answer to the original request, updating the shown real name.
		shadowOf(detail).receiveResult(request, shadowModify.getResultCode(), delivered(shadowModify.getResultIntent()));
		assertEquals("张伟强", text(detail, R.id.personal_detail_realname));

		click(detail, R.id.personal_detail_genderll);
		request = shadowOf(detail).getNextStartedActivityForResult().intent;
		modify = launch(ModifyUserinfo.class, delivered(request));
		// Gender uses a second input layout with choice buttons in place of the text field.
		assertEquals(View.VISIBLE, modify.findViewById(R.id.modify_userinfo_type2).getVisibility());
		click(modify, R.id.mu_woman);
		click(modify, R.id.modify_userinfo_save);
		assertTrue(serverUser(), serverUser().contains("\"gender\":\"female\""));
		shadowModify = shadowOf(modify);
		shadowOf(detail).receiveResult(request, shadowModify.getResultCode(), delivered(shadowModify.getResultIntent()));

		uploadFromGallery(detail);
		// The avatar upload must leave the earlier edits alone: the server record still holds the
		// new name, the phone and the new gender together.
		assertTrue(serverUser(), serverUser().contains("\"name\":\"张伟强\",\"phone\":\"" + OTHER_USER + "\",\"gender\":\"female\""));
	}

	@Test
	public void phoneShorterThanElevenDigitsIsRefused() {
		PersonalDetailAty detail = openDetails();
		click(detail, R.id.personal_detail_phonell);
		ModifyUserinfo modify = launch(ModifyUserinfo.class, shadowOf(detail).getNextStartedActivityForResult().intent);
		// Seven digits are refused with a length message, and the server's phone stays unchanged.
		type(modify, R.id.modify_userinfo_edittext, "1390013");
		click(modify, R.id.modify_userinfo_save);
		assertEquals("电话号码必须为11位", ShadowToast.getTextOfLatestToast());
		assertTrue(serverUser().contains("\"phone\":\"" + OTHER_USER + "\""));
	}

	@Test
	public void avatarFromGalleryIsUploaded() {
		String url = uploadFromGallery(openDetails());
		// The address must lie under /fushou/upload/ and equal the imgUrl in the server record.
		assertTrue(url, url.contains("/fushou/upload/"));
		assertTrue(serverUser(), serverUser().contains("\"imgUrl\":\"" + url + "\""));
	}

	@Test
	public void canceledCameraStartsNoCrop() {
		// This uses the same storage and media provider setup as the home panel's camera test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(HomeFragmentTest.MediaScanner.class, MediaStore.AUTHORITY);
		PersonalDetailAty detail = openDetails();
		click(detail, R.id.personal_detail_imagell);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.view_camero_rl_takephoto).performClick();
		ShadowActivity shadow = shadowOf(detail);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
		// After a canceled camera result, either nothing more is started or at least not a crop.
		assertTrue(next == null || !"com.android.camera.action.CROP".equals(next.intent.getAction()));
	}
}
