/*
 * Books an hourly service as the buyer, starting from the local's page, and pays for it from a
 * balance charged beforehand. The test checks the validation toasts in order, first the date and
 * then the duration, before the calendar and duration screens fill those fields in. Each child
 * screen's result is handed back with back(). The stored order and the remaining balance confirm
 * the price of 80 per hour for 3 hours.
 */
package com.example.qwanapp.order;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.activity.message.PaySuccessActivity;
import com.example.qwanapp.activity.reserve.CalendarTeseActivity;
import com.example.qwanapp.activity.reserve.LongTimeActivity;
import com.example.qwanapp.activity.reserve.ReserveRentAActivity;

import org.json.JSONObject;
import org.junit.Test;

/** Job 3: an hourly service from the service sheet: date, start and hours, then paid from the balance. */
public class RentBookingTest extends OrderCase
{
	@Test
	public void threeHoursPaidFromTheBalance() throws Exception
	{
		local("13800000003");
		hourly("80");
		buyer("13900000003");
		// 300 is charged so that the 240.00 booking leaves 60.00.
		charge("300");

		// Booking starts on the local's page, from 预约服务's sheet.
		IndigeneDetailActivity page = start(IndigeneDetailActivity.class,
				new Intent(app(), IndigeneDetailActivity.class).putExtra("localId", localId));
		await(() -> "小杭".equals(text(page, R.id.indigene_name)));
		page.findViewById(R.id.indigene_fuwu).performClick();
		// The sheet opened by 预约服务 lists the published hourly service by its content text.
		tap(dialog().getWindow().getDecorView(), "导游讲解");
		ReserveRentAActivity rent = next(page, ReserveRentAActivity.class);
		assertEquals("*服务档期：09:00-18:00", text(rent, R.id.reserve_schedule));

		rent.findViewById(R.id.reserve_buy).performClick();
		assertEquals("请选择服务日期", toast());
		rent.findViewById(R.id.reserve_day_layout).performClick();
		CalendarTeseActivity calendar = next(rent, CalendarTeseActivity.class);
		((ViewGroup) calendar.findViewById(R.id.calendar_days)).getChildAt(2).performClick();
		calendar.findViewById(R.id.top_view_true).performClick();
		back(rent, calendar);
		rent.findViewById(R.id.reserve_buy).performClick();
		assertEquals("请选择租期时长", toast());

		rent.findViewById(R.id.reserve_time_layout).performClick();
		LongTimeActivity time = next(rent, LongTimeActivity.class);
		assertEquals("*服务档期：09:00-18:00", text(time, R.id.longtime_schedule));
		time.findViewById(R.id.timestart_layout).performClick();
		// Three wheels for the start time; these positions show as 下午 2:30 on the booking screen
		// and are stored as 14:30.
		pick(1, 1, 30);
		time.findViewById(R.id.longtime_layout).performClick();
		// Two wheels for the length; 3 and 0 give 3 hours, so 80 × 3 = ¥240.00.
		pick(3, 0);
		time.findViewById(R.id.top_view_true).performClick();
		back(rent, time);
		assertEquals("下午 2:30，3小时", text(rent, R.id.reserve_time));
		assertEquals("¥240.00", text(rent, R.id.reserve_allmoney));

		type(rent, R.id.reserve_linkname, "王五");
		meetAt(rent, "西湖区", "灵隐路1号");
		type(rent, R.id.reserve_remark, "讲解灵隐寺");
		Dialog sheet = buy(rent);
		assertEquals("(余额300.00元)", text(sheet.findViewById(R.id.zhifu_usermoney)));
		// Paying from the balance needs no WeChat round trip, so the success screen is the next
		// one started.
		sheet.findViewById(R.id.zhifu_balance).performClick();
		PaySuccessActivity success = waitFor(rent, PaySuccessActivity.class);
		assertEquals("支付成功", text(success, R.id.pay_state));

		JSONObject order = last("orders");
		assertEquals("1", order.optString("serviceType"));
		assertEquals("14:30", order.optString("startTime"));
		assertEquals("3", order.optString("duration"));
		assertEquals("240.00", order.optString("totalPrice"));
		assertEquals("1", order.optString("localOrderStatus"));
		// 300 charged − 240 paid = 60.
		assertEquals(60.0, balance(), 0.001);
	}
}
