package com.zenrania.qyservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.zenrania.qyservice.activity.MainActivity;
import com.zenrania.qyservice.activity.personal.ModifyUserinfo;
import com.zenrania.qyservice.activity.personal.PeopleActivity;
import com.zenrania.qyservice.activity.personal.PersonalDetailAty;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 display name, J7 personal details, J8 avatar from the gallery on the details screen. */
public class PersonalTest extends AppTestCase {

	private static String serverUser() {
		return backend("GET", "/ws/userLogin?username=" + OTHER_USER + "&password=e10adc3949ba59abbe56e057f20f883e", null);
	}

	private <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return launch(cls, intent);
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
		click(main, R.id.home_price_value);
		PeopleActivity people = open(main, PeopleActivity.class);
		assertEquals("张伟", text(people, R.id.home_et_name));

		type(people, R.id.home_et_name, "张大伟");
		click(people, R.id.home_name_save);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(people.isFinishing());
		assertTrue(serverUser(), serverUser().contains("\"nickname\":\"张大伟\""));
		String userkey = main.getSharedPreferences("user", Context.MODE_PRIVATE).getString("userkey", "");
		assertEquals("张大伟", main.getSharedPreferences(userkey, Context.MODE_PRIVATE).getString("nickName", ""));
	}

	@Test
	public void detailFieldIsEditedThroughModifyScreen() {
		PersonalDetailAty detail = openDetails();
		assertEquals("张伟", text(detail, R.id.personal_detail_realname));
		assertEquals(OTHER_USER, text(detail, R.id.personal_detail_phone));

		click(detail, R.id.personal_detail_realnamell);
		Intent request = shadowOf(detail).peekNextStartedActivityForResult().intent;
		ModifyUserinfo modify = launch(ModifyUserinfo.class, request);
		assertEquals("真实姓名", text(modify, R.id.modify_userinfo_item));
		assertEquals("张伟", text(modify, R.id.modify_userinfo_edittext));
		type(modify, R.id.modify_userinfo_edittext, "张伟强");
		click(modify, R.id.modify_userinfo_save);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(modify.isFinishing());
		assertTrue(serverUser(), serverUser().contains("\"name\":\"张伟强\""));

		ShadowActivity shadowModify = shadowOf(modify);
		shadowOf(detail).receiveResult(request, shadowModify.getResultCode(), shadowModify.getResultIntent());
		assertEquals("张伟强", text(detail, R.id.personal_detail_realname));
	}

	@Test
	public void phoneShorterThanElevenDigitsIsRefused() {
		PersonalDetailAty detail = openDetails();
		click(detail, R.id.personal_detail_phonell);
		ModifyUserinfo modify = launch(ModifyUserinfo.class, shadowOf(detail).getNextStartedActivityForResult().intent);
		type(modify, R.id.modify_userinfo_edittext, "1390013");
		click(modify, R.id.modify_userinfo_save);
		assertEquals("电话号码必须为11位", ShadowToast.getTextOfLatestToast());
		assertTrue(serverUser().contains("\"phone\":\"" + OTHER_USER + "\""));
	}

	@Test
	public void avatarFromGalleryIsUploaded() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PersonalDetailAty detail = openDetails();
		click(detail, R.id.personal_detail_imagell);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.view_camero_rl_selectphoto).performClick();

		ShadowActivity shadow = shadowOf(detail);
		Intent gallery = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals(picked, crop.getData());
		shadow.receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
		idle();

		String url = detail.getSharedPreferences("user", Context.MODE_PRIVATE).getString("imgUrl", "");
		assertTrue(url, url.contains("/fushou/upload/"));
		assertTrue(serverUser(), serverUser().contains("\"imgUrl\":\"" + url + "\""));
	}
}
