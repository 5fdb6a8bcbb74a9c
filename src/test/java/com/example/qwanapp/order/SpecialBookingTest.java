/*
 * Books a per-person special from the local's page across two screens: dates and people on
 * ReserveSpecialAActivity, then contact, meet time and meet place on ReserveSpecialBActivity. Each
 * missing-field toast is checked in the order the screens report it. Opening the pay sheet already
 * stores the unpaid order. Paying from an empty balance must then leave the order unpaid, start no
 * screen and write no ledger row. A second test checks the first screen's key handling.
 */
package com.example.qwanapp.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.reserve.CalendarTeseActivity;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.activity.reserve.ReserveSpecialAActivity;
import com.example.qwanapp.activity.reserve.ReserveSpecialBActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: a special booked on its two screens, then the pay sheet; balance pay with no balance. */
public class SpecialBookingTest extends OrderCase
{
	@Test
	public void twoDatesTwoPeoplePerPersonThenBalanceRefused() throws Exception
	{
		local("13800000001");
		JSONObject special = special("p", "150");
		// The buyer is never charged, so the sheet must show a zero balance.
		buyer("13900000001");

		// Booking starts on the local's page, from the special's row.
		IndigeneDetailActivity page = start(IndigeneDetailActivity.class,
				new Intent(app(), IndigeneDetailActivity.class).putExtra("localId", special.optString("localId")));
		ViewGroup specials = (ViewGroup) page.findViewById(R.id.indigene_specials);
		await(() -> specials.getChildCount() == 1);
		// Tapping the special's row starts ReserveSpecialAActivity, and the started intent is used
		// as it is, so the screen gets exactly the extras the page sends.
		specials.getChildAt(0).performClick();
		await(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent intent = shadowOf(page).getNextStartedActivity();
		ReserveSpecialAActivity a = start(ReserveSpecialAActivity.class, intent);

		a.findViewById(R.id.top_view_true).performClick();
		assertEquals("请选择服务日期", toast());
		a.findViewById(R.id.reserve_day_layout).performClick();
		CalendarTeseActivity calendar = next(a, CalendarTeseActivity.class);
		ViewGroup days = (ViewGroup) calendar.findViewById(R.id.calendar_days);
		// The first ten characters of each day cell are kept to compare later with the chosen
		// dates, joined by a comma.
		String first = text(days.getChildAt(3)).substring(0, 10), second = text(days.getChildAt(4)).substring(0, 10);
		days.getChildAt(3).performClick();
		days.getChildAt(4).performClick();
		calendar.findViewById(R.id.top_view_true).performClick();
		back(a, calendar);
		assertEquals(first + "," + second, text(a, R.id.reserve_day));

		a.findViewById(R.id.top_view_true).performClick();
		assertEquals("请选择服务人数", toast());
		// Both counts start at zero, so one tap each gives 成人1 儿童1.
		a.findViewById(R.id.chengren_jia).performClick();
		a.findViewById(R.id.ertong_jia).performClick();
		a.findViewById(R.id.top_view_true).performClick();

		ReserveSpecialBActivity b = next(a, ReserveSpecialBActivity.class);
		assertEquals("成人1 儿童1", text(b, R.id.reserve_people));
		// "p": 150 per person and day, 2 people, 2 days.
		assertEquals("¥600.00", text(b, R.id.reserve_servicemoney));
		assertEquals("13900000001", text(b, R.id.reserve_phone));

		// The checks run contact name, then meet time, then meet place, and each one stops the
		// purchase with its own toast.
		b.findViewById(R.id.reserve_buy).performClick();
		assertEquals("请输入联系人姓名", toast());
		type(b, R.id.reserve_linkname, "张三");
		b.findViewById(R.id.reserve_buy).performClick();
		assertEquals("请选择集合时间", toast());
		b.findViewById(R.id.reserve_meettime).performClick();
		// Hour 18 and minute 30 show as 18:30.
		pick(18, 30);
		assertEquals("18:30", text(b, R.id.reserve_meettime));
		b.findViewById(R.id.reserve_buy).performClick();
		assertEquals("请选择集合地点", toast());
		meetAt(b, "西湖区", "北山街84号");
		assertEquals("杭州市 西湖区", text(b, R.id.reserve_address));
		type(b, R.id.reserve_remark, "两位，一大一小");

		Dialog sheet = buy(b);
		// The order row already exists once the sheet shows, before any way of paying is picked.
		JSONObject order = last("orders");
		assertEquals("600.00", order.optString("totalPrice"));
		assertEquals("2", order.optString("serviceType"));
		assertEquals(first + "," + second, order.optString("bookingDate"));
		assertEquals("西湖区", order.optString("districtName"));
		assertEquals("0", order.optString("payStatus"));
		assertEquals("¥600.00", text(sheet.findViewById(R.id.zhifu_money)));
		assertEquals("(余额0.00元)", text(sheet.findViewById(R.id.zhifu_usermoney)));

		// A balance of 0.00 is short of the 600.00 due.
		sheet.findViewById(R.id.zhifu_balance).performClick();
		await(() -> toast().startsWith("余额不足"));
		assertEquals("0", order.optString("payStatus"));
		// A refused balance payment starts no success screen and writes no ledger entry.
		assertNull(shadowOf(b).getNextStartedActivity());
		assertEquals(0, server.store().where("ledger", "userId", buyerId).size());
	}

	@Test
	public void volumeKeysAreLeftToTheSystem() throws Exception
	{
		// The screen is built with an empty intent, since only key handling is tested here.
		ReserveSpecialAActivity a = start(ReserveSpecialAActivity.class, new Intent(app(), ReserveSpecialAActivity.class));
		// A false result means the screen did not consume volume up, so the key goes on to the
		// system.
		assertFalse(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}
}
