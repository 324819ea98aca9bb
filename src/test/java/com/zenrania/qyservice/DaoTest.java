/*
 * Robolectric tests of the SQLite helper and of each DAO, run against the app's database. They
 * check table creation, the order and flags of the local hospital list, lookups of order states
 * and start times by sn, and the pushed-order and hospital tables. Each test builds its DAOs from
 * the application context and checks the results through the DAO's own query methods.
 */
package com.zenrania.qyservice;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenrania.qyservice.bean.StartTimeBean;
import com.zenrania.qyservice.bean.hospital.HosLoalBean;
import com.zenrania.qyservice.bean.hospital.HospitalBean;
import com.zenrania.qyservice.bean.order.OrderStateBean;
import com.zenrania.qyservice.bean.order.UngetOrderBean;
import com.zenrania.qyservice.db.HospitalDaoImpl;
import com.zenrania.qyservice.db.LocalHosDao;
import com.zenrania.qyservice.db.LocalHosDaoImpl;
import com.zenrania.qyservice.db.MySqliteOpenHelper;
import com.zenrania.qyservice.db.OrderStateDao;
import com.zenrania.qyservice.db.OrderStateDaoImpl;
import com.zenrania.qyservice.db.StarttimeDao;
import com.zenrania.qyservice.db.StarttimeDaoImpl;
import com.zenrania.qyservice.db.UngetDao;
import com.zenrania.qyservice.db.UngetDaoImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J17: the local store's tables and the calls the jobs make. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds a local hospital bean, with the flag as text ("true" or "false").
	 */
	private static HosLoalBean hospital(String id, String name, String flag) {
		HosLoalBean bean = new HosLoalBean();
		bean.setId(id);
		bean.setName(name);
		bean.setFlag(flag);
		return bean;
	}

	@Test
	public void createsAllTables() {
		SQLiteDatabase db = new MySqliteOpenHelper(app).getReadableDatabase();
		// sqlite_master lists every table the open helper created.
		Cursor c = db.rawQuery("select name from sqlite_master where type = 'table'", null);
		List<String> tables = new ArrayList<>();
		while (c.moveToNext()) {
			tables.add(c.getString(0));
		}
		c.close();
		db.close();
		// containsAll lets extra tables pass, such as SQLite's or Android's own; the message shows
		// the names that were found.
		assertTrue(tables.toString(), tables.containsAll(Arrays.asList(MySqliteOpenHelper.T_HOSPITAL,
				MySqliteOpenHelper.T_HOSLOCAL, MySqliteOpenHelper.T_UNGET_ORDER, MySqliteOpenHelper.T_STARTTIME,
				MySqliteOpenHelper.T_ORDER_STATE)));
	}

	@Test
	public void localHospitalsKeepTheUsersChoice() {
		LocalHosDao dao = new LocalHosDaoImpl(app);
		dao.insert(hospital("2", "市中医院", "true"));
		dao.insert(hospital("1", "市第一人民医院", "false"));
		// Id "1" comes first even though it was inserted second, so the query's order does not
		// follow insertion.
		assertEquals("1", dao.query().get(0).getId());

		// After updateAll and then update("2"), the asserts expect id "1" to be "false" and id "2"
		// to be "true".
		dao.updateAll();
		dao.update("2");
		assertEquals("false", dao.query().get(0).getFlag());
		assertEquals("true", dao.query().get(1).getFlag());
		// The bean overload updates the row with the matching id, here renaming hospital "1".
		dao.update(hospital("1", "第一医院", "true"));
		assertEquals("第一医院", dao.query().get(0).getName());
		// This delete takes the id as an int, while the other DAOs delete by sn string.
		dao.delete(1);
		assertEquals(1, dao.query().size());
		dao.deleteAll();
		assertEquals(0, dao.query().size());
	}

	@Test
	public void orderStatesAndStartTimesBySn() {
		OrderStateDao states = new OrderStateDaoImpl(app);
		OrderStateBean state = new OrderStateBean();
		state.setSn("S1");
		state.setState("unStart");
		states.insert(state);
		state.setState("confirmStart");
		states.update(state);
		assertEquals("confirmStart", states.findBySn("S1").getState());
		// An unknown sn gives an empty bean with a null state, not null itself.
		assertNull(states.findBySn("S2").getState());
		// Only S1 was inserted, so it is the only sn listed.
		assertEquals(Arrays.asList("S1"), states.findOrderSn());

		StarttimeDao times = new StarttimeDaoImpl(app);
		StartTimeBean time = new StartTimeBean();
		time.setSn("S1");
		time.setConfirmTime("2026-12-17 08:00:00");
		times.insert(time);
		StartTimeBean other = new StartTimeBean();
		other.setSn("S2");
		other.setConfirmTime("2026-12-17 09:00:00");
		times.insert(other);
		other.setConfirmTime("2026-12-17 09:30:00");
		// The update is matched by sn, so S2 changes while S1 keeps 08:00, as the next two asserts
		// check.
		times.update(other);
		assertEquals("2026-12-17 09:30:00", times.findBySn("S2").getConfirmTime());
		assertEquals("2026-12-17 08:00:00", times.findBySn("S1").getConfirmTime());
		times.delete("S1");
		// After deletion, findBySn again returns an empty bean, whose sn is null.
		assertNull(times.findBySn("S1").getSn());
	}

	@Test
	public void pushedOrdersAndHospitals() {
		UngetDao orders = new UngetDaoImpl(app);
		for (String sn : new String[]{"A1", "A2"}) {
			UngetOrderBean bean = new UngetOrderBean();
			bean.setSn(sn);
			bean.setMemo("memo " + sn);
			orders.insert(bean);
		}
		// Only A1 is removed; A2 stays with its memo intact.
		orders.delete("A1");
		assertEquals(1, orders.query().size());
		assertEquals("memo A2", orders.query().get(0).getMemo());
		orders.deleteAll();
		assertEquals(0, orders.query().size());

		HospitalDaoImpl hospitals = new HospitalDaoImpl(app);
		HospitalBean bean = new HospitalBean();
		bean.setId("3");
		bean.setName("省儿童医院");
		bean.setPhone("0571");
		hospitals.insert(bean);
		// The address is null on insert and is filled in through update, matched by id "3".
		bean.setAddress("湖滨路8号");
		hospitals.update(bean);
		assertEquals("湖滨路8号", hospitals.query().get(0).getAddress());
		// Deleting id 3 leaves the table empty, since it held only this one row.
		hospitals.delete(3);
		assertEquals(0, hospitals.query().size());
	}
}
