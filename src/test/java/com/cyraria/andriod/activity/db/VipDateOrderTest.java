/*
 * Checks, under Robolectric, that the bit, merchant and info card helpers return merchant cards
 * newest first when loaded with sort "1". It also checks that the info helper returns cards
 * nearest first, with a formatted distance, under sort "3". Each test clears DBHelper.db and
 * creates a MyVipDBHelper named "uservipDBHelper", whose name every loadAllDate receives. It then
 * saves cards and loads them into lists of maps keyed by column name. Finally it checks how many
 * rows came back and which "vid" comes first.
 */
package com.cyraria.andriod.activity.db;

import static org.junit.Assert.assertEquals;

import com.cyraria.andriod.activity.db.helper.DBHelper;
import com.cyraria.andriod.activity.db.helper.MerchantVipBitDBHelper;
import com.cyraria.andriod.activity.db.helper.MerchantVipDBHelper;
import com.cyraria.andriod.activity.db.helper.MyVipDBHelper;
import com.cyraria.andriod.activity.db.helper.VipInfoDBHelper;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.Vip;

import java.util.ArrayList;
import java.util.WeakHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Merchant cards listed by date (sort "1"), newest first, as the card gallery loads them, and by
 * distance (sort "3").
 */
@RunWith(RobolectricTestRunner.class)
public class VipDateOrderTest {

	/**
	 * Builds a Vip whose vid and mcid are the same number, with aid 0, bar code type 1 and vway 0.
	 * Its time is parsed from the text by date_formate5, and parse can throw, which is why the
	 * method declares Exception.
	 */
	private static Vip card(int vid, String date) throws Exception {
		Vip vip = new Vip();
		vip.setVid(vid);
		vip.setMcid(vid);
		vip.setAid(0);
		vip.setBarCodeType(1);
		vip.setVway(0);
		vip.setTime(SystemUtil.date_formate5.parse(date));
		return vip;
	}

	@Test
	public void newerCardComesFirst() throws Exception {
		DBHelper.db = null;
		// The instance is discarded, but it is created before any save or load, and its name is
		// passed to each loadAllDate below.
		new MyVipDBHelper(RuntimeEnvironment.getApplication(), "uservipDBHelper", null, DWConstants.SQLite_VERSION);
		// 2026-03-04 is a Wednesday and 2026-03-05 a Thursday: as weekday text the older one sorts last
		String[] dates = { "2026-03-04", "2026-03-05" };
		// Card 1 gets the 4th and card 2 gets the 5th. Each card goes to all three helpers, so
		// every list should hold the same two cards.
		for (int vid = 1; vid <= dates.length; vid++) {
			new MerchantVipBitDBHelper(RuntimeEnvironment.getApplication(), "merchantVipBitDBHelper", null,
					DWConstants.SQLite_VERSION).save(card(vid, dates[vid - 1]));
			new MerchantVipDBHelper(RuntimeEnvironment.getApplication(), "merchantsVipDBHelper", null,
					DWConstants.SQLite_VERSION).save(card(vid, dates[vid - 1]));
			info().save(card(vid, dates[vid - 1]));
		}
		// Each row comes back as a map, and "vid" is compared as the string "2", not the integer
		// 2.
		ArrayList<WeakHashMap<String, Object>> bit = new ArrayList<WeakHashMap<String, Object>>();
		new MerchantVipBitDBHelper(RuntimeEnvironment.getApplication(), "merchantVipBitDBHelper", null,
				DWConstants.SQLite_VERSION).loadAllDate(bit, "uservipDBHelper", "1", "alice");
		ArrayList<WeakHashMap<String, Object>> vips = new ArrayList<WeakHashMap<String, Object>>();
		new MerchantVipDBHelper(RuntimeEnvironment.getApplication(), "merchantsVipDBHelper", null,
				DWConstants.SQLite_VERSION).loadAllDate(vips, 0, "uservipDBHelper", "1", "alice");
		ArrayList<WeakHashMap<String, Object>> infos = new ArrayList<WeakHashMap<String, Object>>();
		info().loadAllDate(infos, 0, "uservipDBHelper", "1", "alice");

		assertEquals(2, bit.size());
		// Card 2, dated one day later, must lead every list, so the order follows the actual date.
		assertEquals("2", bit.get(0).get("vid"));
		assertEquals(2, vips.size());
		assertEquals("2", vips.get(0).get("vid"));
		assertEquals(2, infos.size());
		assertEquals("2", infos.get(0).get("vid"));
	}

	/**
	 * Each call returns a new VipInfoDBHelper. The tests expect that a row saved through one
	 * instance can be read through another.
	 */
	private static VipInfoDBHelper info() {
		return new VipInfoDBHelper(RuntimeEnvironment.getApplication(), "vipInfoDBHelper", null, DWConstants.SQLite_VERSION);
	}

	/** Cards listed by distance (sort "3"), nearest first, with the distance that was stored. */
	@Test
	public void nearerCardComesFirst() throws Exception {
		DBHelper.db = null;
		new MyVipDBHelper(RuntimeEnvironment.getApplication(), "uservipDBHelper", null, DWConstants.SQLite_VERSION);
		// Both cards share one date, so only the stored distance can decide the order.
		info().save(card(1, "2026-03-04"));
		info().save(card(2, "2026-03-04"));
		// Card 1 gets 900 and card 2 gets 300. Under sort "3", card 2 must come first, and its
		// distance reads back as the number followed by 米.
		info().updateDistance("1", 900);
		info().updateDistance("2", 300);
		ArrayList<WeakHashMap<String, Object>> infos = new ArrayList<WeakHashMap<String, Object>>();
		info().loadAllDate(infos, 0, "uservipDBHelper", "3", "alice");
		assertEquals(2, infos.size());
		assertEquals("2", infos.get(0).get("vid"));
		assertEquals("300米", infos.get(0).get("distance"));
	}
}
