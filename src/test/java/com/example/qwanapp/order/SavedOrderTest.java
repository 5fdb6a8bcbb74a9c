/*
 * Covers unpaid orders that are re-opened from 待付款 with their fields filled back in, then paid
 * from a charged balance. One is saved by leaving a special's second booking screen; the other is
 * an hourly order created through CreateOrderModel. Both tests check that paying reuses the stored
 * order instead of adding another. The last test seeds twelve orders straight into the store and
 * checks that paging fetches the second page once and then stops.
 */
package com.example.qwanapp.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.message.PaySuccessActivity;
import com.example.qwanapp.activity.reserve.ReserveRentAActivity;
import com.example.qwanapp.activity.reserve.ReserveSpecialBActivity;
import com.example.qwanapp.model.CreateOrderModel;

import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Unpaid orders re-opened from 我的订单's 待付款 tab and paid from the balance, without a second order. */
public class SavedOrderTest extends OrderCase
{
	@Test
	public void savedThenPaidFromTheBalance() throws Exception
	{
		local("13800000007");
		JSONObject special = special("t", "120");
		buyer("13900000007");
		charge("500");

		// Building the intent by hand skips the first booking screen and gives three dates with cr
		// set to 3.
		Intent intent = new Intent(app(), ReserveSpecialBActivity.class);
		intent.putExtra("from", "localdetail");
		intent.putExtra("serviceId", special.optString("serviceId"));
		intent.putExtra("serviceName", special.optString("serviceContent"));
		intent.putExtra("localId", localId);
		intent.putExtra("localName", "小杭");
		intent.putExtra("servicePrice", "120");
		intent.putExtra("serviceCity", "330100");
		intent.putExtra("serviceCityDesc", "杭州市");
		intent.putExtra("serviceDuration", "3");
		intent.putExtra("chargeLogo", "t");
		intent.putExtra("startTime", "19:00");
		intent.putExtra("cr", 3);
		intent.putExtra("bookDate", "2030-06-01,2030-06-02,2030-06-03");
		ReserveSpecialBActivity b = start(ReserveSpecialBActivity.class, intent);
		// "t": 120 per day, whatever the number of people.
		assertEquals("¥360.00", text(b, R.id.reserve_allmoney));
		type(b, R.id.reserve_linkname, "赵六");
		meetAt(b, "西湖区", "孤山路");
		type(b, R.id.reserve_remark, "三天");
		// Leaving with the back button, not 购买, is what brings up the save prompt.
		b.findViewById(R.id.top_view_back).performClick();
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("是否保存订单信息"));
		tap(dialog().getWindow().getDecorView(), "保存");
		await(() -> b.isFinishing());
		// The saved row keeps payStatus 0, the total of 120 × 3 days, and the street typed on the
		// address screen.
		JSONObject order = last("orders");
		assertEquals("0", order.optString("payStatus"));
		assertEquals("360.00", order.optString("totalPrice"));
		assertEquals("孤山路", order.optString("address"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		orderTab(main, "待付款", 1);
		tapOrder(main, 0);
		ReserveSpecialBActivity again = next(main, ReserveSpecialBActivity.class);
		assertEquals("赵六", text(again, R.id.reserve_linkname));
		// The address line shows city and district, not the street.
		assertEquals("杭州市 西湖区", text(again, R.id.reserve_address));
		assertEquals("三天", text(again, R.id.reserve_remark));
		assertEquals("成人3 儿童0", text(again, R.id.reserve_people));
		again.findViewById(R.id.reserve_meettime).performClick();
		// Hour 19 and minute 0 set the meet time that the order then stores as 19:00.
		pick(19, 0);
		buy(again).findViewById(R.id.zhifu_balance).performClick();
		PaySuccessActivity success = waitFor(again, PaySuccessActivity.class);
		assertTrue(text(success, R.id.pay_info).contains(order.optString("orderNo")));
		// There is still one order row, so paying the re-opened order used the saved one, and the
		// success screen names its orderNo.
		assertEquals(1, server.store().table("orders").size());
		assertEquals("1", order.optString("localOrderStatus"));
		assertEquals("19:00", order.optString("startTime"));
		// 500 charged − 360 paid = 140.
		assertEquals(140.0, balance(), 0.001);
	}

	@Test
	public void hourlyReopenedAndPaid() throws Exception
	{
		local("13800000017");
		String serviceId = hourly("80").optString("serviceId");
		buyer("13900000017");
		charge("300");
		// Created with the start time, 3 hours, and 240.00 already set, so the re-opened screen
		// has everything it needs to pay.
		CreateOrderModel saved = new CreateOrderModel(app());
		saved.createOrder("", localId, serviceId, "13900000017", "2030-01-02", "14:30", "3", "", "330106", "讲解灵隐寺", "240.00",
				"灵隐路1号", "王五");
		await(() -> !"".equals(saved.orderdetail.orderId));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		orderTab(main, "待付款", 1);
		tapOrder(main, 0);
		ReserveRentAActivity rent = next(main, ReserveRentAActivity.class);
		assertEquals("2030-01-02", text(rent, R.id.reserve_day));
		// The re-opened time shows the stored 14:30 as it is, without the 下午 form that a picked
		// time gets.
		assertEquals("14:30，3小时", text(rent, R.id.reserve_time));
		assertEquals("王五", text(rent, R.id.reserve_linkname));
		assertEquals("杭州市 西湖区", text(rent, R.id.reserve_address));
		assertEquals("¥240.00", text(rent, R.id.reserve_allmoney));
		buy(rent).findViewById(R.id.zhifu_balance).performClick();
		PaySuccessActivity success = waitFor(rent, PaySuccessActivity.class);
		assertTrue(text(success, R.id.pay_info).contains(saved.orderdetail.orderNo));
		assertEquals(1, server.store().table("orders").size());
		assertEquals("1", order(saved.orderdetail.orderId).optString("payStatus"));
		// 300 charged − 240 paid = 60.
		assertEquals(60.0, balance(), 0.001);
	}

	@Test
	public void aSecondPageLoadsOnceThenTheListEnds() throws Exception
	{
		// No local or service is needed: the rows go straight into the store for this buyer,
		// unpaid, each with a distinct name.
		buyer("13900000027");
		for (int i = 0; i < 12; i++)
		{
			server.store().table("orders").add(new JSONObject().put("orderId", "o" + i).put("userId", buyerId).put("payStatus", "0")
					.put("serviceContent", "订单" + i));
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first page stops at ten of the twelve.
		orderTab(main, "全部", 10);
		ListView list = (ListView) main.findViewById(R.id.main_list);
		// The last list position is the footer; tapping its label asks for the next page.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("[加载更多]", texts(footer).toString());
		tap(footer, "加载更多");
		// The count is 12 orders plus the header at position 0 and the footer at the end.
		await(() -> list.getAdapter().getCount() == 12 + 2);
		assertEquals("[没有更多了]", texts(footer).toString());
		// Scrolling to the end once more asks for nothing.
		main.onLoadMore(0);
		long settled = System.currentTimeMillis() + 500;
		await(() -> System.currentTimeMillis() > settled);
		HashSet<String> orders = new HashSet<String>();
		// The loop skips the header and footer. A set of the 订单 names catches any row loaded
		// twice, because a duplicate would leave fewer than 12 names.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++)
		{
			List<String> row = texts(list.getAdapter().getView(i, null, list));
			orders.add(row.stream().filter(t -> t.startsWith("订单")).findFirst().get());
		}
		assertEquals(12, orders.size());
		assertEquals(12 + 2, list.getAdapter().getCount());
	}
}
