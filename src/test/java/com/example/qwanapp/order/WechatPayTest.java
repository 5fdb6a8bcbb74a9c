/*
 * Takes a buyer through booking a local's line, from the local's page to the confirm screen, and
 * paying by WeChat, while the backend first reports the payment as unpaid. The same order is then
 * reopened from the 待付款 tab of 我的订单 and paid again after markPaid flags the newest payment.
 * Finally it appears in the local's 待确认 tab. Screens are chained with next, waitFor and back, so
 * each one is built from the intent its predecessor started, and its result is handed back before
 * the next step reads it.
 */
package com.example.qwanapp.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.activity.message.PayFailureActivity;
import com.example.qwanapp.activity.message.PaySuccessActivity;
import com.example.qwanapp.activity.reserve.CalendarTeseActivity;
import com.example.qwanapp.activity.reserve.ReserveSelectionCActivity;
import com.example.qwanapp.activity.reserve.ReserveSpecialAActivity;
import com.example.qwanapp.adapter.IndigeneOrderAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 2, 4, 5: a line paid by WeChat stays unpaid until marked paid; re-opened from 我的订单. */
public class WechatPayTest extends OrderCase
{
	@Test
	public void lineStaysUnpaidUntilMarkedPaidThenWaitsForTheLocal() throws Exception
	{
		// The local and a line priced 200 are created first, so the local's page lists exactly one
		// line.
		local("13800000002");
		line("p", "200");
		buyer("13900000002");

		// Booking starts on the local's page, from the line's row: a date, then 2 adults and a child.
		IndigeneDetailActivity page = start(IndigeneDetailActivity.class,
				new Intent(app(), IndigeneDetailActivity.class).putExtra("localId", localId));
		ViewGroup lines = (ViewGroup) page.findViewById(R.id.indigene_lines);
		await(() -> lines.getChildCount() == 1);
		lines.getChildAt(0).performClick();
		ReserveSpecialAActivity party = waitFor(page, ReserveSpecialAActivity.class);
		party.findViewById(R.id.reserve_day_layout).performClick();
		// Index 2 of calendar_days taps the third day cell shown; the test does not check which
		// date that is.
		CalendarTeseActivity calendar = next(party, CalendarTeseActivity.class);
		((ViewGroup) calendar.findViewById(R.id.calendar_days)).getChildAt(2).performClick();
		calendar.findViewById(R.id.top_view_true).performClick();
		back(party, calendar);
		party.findViewById(R.id.chengren_jia).performClick();
		party.findViewById(R.id.chengren_jia).performClick();
		party.findViewById(R.id.ertong_jia).performClick();
		party.findViewById(R.id.top_view_true).performClick();
		// back returns the party screen's result to the local's page, which then opens the confirm
		// screen. The confirm screen must show ¥600.00 for the line priced 200 with the party
		// chosen.
		back(page, party);
		ReserveSelectionCActivity c = next(page, ReserveSelectionCActivity.class);
		assertEquals("¥600.00", text(c, R.id.reserve_allmoney));
		type(c, R.id.reserve_linkname, "李四");
		type(c, R.id.reserve_phone, "13900000002");
		c.findViewById(R.id.reserve_meettime).performClick();
		// pick(8, 30) answers the meet-time picker; the reopened order later shows it as 8:30,
		// without a leading zero.
		pick(8, 30);
		meetAt(c, "上城区", "湖滨路1号");
		type(c, R.id.reserve_remark, "早上接");
		Dialog sheet = buy(c);
		sheet.findViewById(R.id.zhifu_weixin).performClick();
		// The app goes to WeChat once it has the reply, when the request's ProgressDialog closes.
		Dialog paying = dialog();
		await(() -> !paying.isShowing());
		assertEquals(1, server.store().table("payments").size());
		// This same JSON object is read again after the second payment, where payStatus is
		// expected to have turned from 0 to 1.
		JSONObject order = last("orders");
		assertEquals("600.00", order.optString("totalPrice"));

		// Back from WeChat with success, but WeChat Pay says the payment is not paid.
		wechatReturns(0);
		comeBack(c);
		PayFailureActivity failure = waitFor(c, PayFailureActivity.class);
		assertEquals("支付未完成", text(failure, R.id.pay_state));
		// Returning from WeChat with success is not enough: the order's payStatus is still 0.
		assertEquals("0", order.optString("payStatus"));

		// 我的订单 re-opens the unpaid order on the confirm screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		orderTab(main, "待付款", 1);
		tapOrder(main, 0);
		ReserveSelectionCActivity again = next(main, ReserveSelectionCActivity.class);
		// The confirm screen is refilled from the stored order: contact name, meet time, and the
		// address as city and district, 杭州市 上城区, without the street typed in meetAt.
		assertEquals("¥600.00", text(again, R.id.reserve_allmoney));
		assertEquals("李四", text(again, R.id.reserve_linkname));
		assertEquals("8:30", text(again, R.id.reserve_meettime));
		assertEquals("杭州市 上城区", text(again, R.id.reserve_address));
		sheet = buy(again);
		sheet.findViewById(R.id.zhifu_weixin).performClick();
		Dialog payingAgain = dialog();
		await(() -> !payingAgain.isShowing());
		// Paying again adds a second payments row, and markPaid flags only that newest row, by its
		// outTradeNo.
		assertEquals(2, server.store().table("payments").size());
		markPaid(last("payments").optString("outTradeNo"));
		wechatReturns(0);
		comeBack(again);
		PaySuccessActivity success = waitFor(again, PaySuccessActivity.class);
		assertEquals("支付成功", text(success, R.id.pay_state));
		// The retry pays the existing order, so there is still a single orders row.
		assertEquals(1, server.store().table("orders").size());
		assertEquals("1", order.optString("payStatus"));

		// The local sees it under 待确认.
		as(localId);
		MainActivity localMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The order must be listed in the local's tab. Only the leading 23: of its countdown text
		// is checked, so the minutes that pass during the run don't matter.
		IndigeneOrderAdapter adapter = localTab(localMain, "待确认", 1);
		assertEquals(order.optString("orderId"), adapter.datasource.get(0).orderId);
		assertTrue(adapter.datasource.get(0).countDownTime.startsWith("23:"));
	}
}
