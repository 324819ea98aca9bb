/*
 * Checks the hospital picker HosListAty for a logged-in user. The adapter lists three hospitals
 * and marks those already chosen, and LocalHosDaoImpl mirrors each one locally with a "true" or
 * "false" flag. Saving sends the choice to the server, toasts and closes, and a fresh launch must
 * show the saved set.
 */
package com.zenrania.qyservice;

import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenrania.qyservice.activity.home.HosListAty;
import com.zenrania.qyservice.adapter.HosAdapter;
import com.zenrania.qyservice.bean.hospital.HosLoalBean;
import com.zenrania.qyservice.db.LocalHosDaoImpl;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: open hospitals and the user's own, kept in the local DB, the choice saved on the server. */
public class HosListTest extends AppTestCase {

	@Test
	public void hospitalsAreMarkedStoredAndSaved() {
		login(USER);
		HosListAty aty = launch(HosListAty.class);
		ListView list = aty.findViewById(R.id.hos_lv);
		HosAdapter adapter = (HosAdapter) list.getAdapter();
		// getSelectIdList holds the chosen ids: "1" and "3" start chosen, and row 0's icon is
		// checked through the resource id its drawable was made from.
		assertEquals(3, adapter.getCount());
		assertEquals(new HashSet<>(Arrays.asList("1", "3")), adapter.getSelectIdList());
		assertEquals("市中医院", text(adapter.getView(1, null, list), R.id.hos_list_item_hos));
		ImageView icon = adapter.getView(0, null, list).findViewById(R.id.hos_list_item_iv);
		int selected = shadowOf(icon.getDrawable()).getCreatedFromResId();
		assertEquals(R.mipmap.hos_selected, selected);
		List<HosLoalBean> stored = new LocalHosDaoImpl(aty).query();
		assertEquals(3, stored.size());
		// The unchosen row 1 is stored with the flag "false".
		assertEquals("false", stored.get(1).getFlag());

		// Tapping row 1's icon selects it; after saving, every stored row is flagged "true" and
		// the server favorites include id 2.
		adapter.getView(1, null, list).findViewById(R.id.hos_list_item_iv).performClick();
		click(aty, R.id.hos_save);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(aty.isFinishing());
		for (HosLoalBean bean : new LocalHosDaoImpl(aty).query()) {
			assertEquals(bean.getName(), "true", bean.getFlag());
		}
		String favorites = backend("POST", "/ws/user/favoriteList", "userkey=uk-13800138000");
		assertTrue(favorites, favorites.contains("\"id\":\"2\""));

		ListAdapter again = ((ListView) launch(HosListAty.class).findViewById(R.id.hos_lv)).getAdapter();
		assertEquals(new HashSet<>(Arrays.asList("1", "2", "3")), ((HosAdapter) again).getSelectIdList());
	}
}
