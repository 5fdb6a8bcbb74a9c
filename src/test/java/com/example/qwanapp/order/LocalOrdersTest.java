/*
 * Runs a local's order tabs on MainActivity: one buyer pays for two orders on one service, the
 * local accepts one and refuses the other with a reason, then opens the detail screen and the
 * evaluation tab. Orders are seeded through the base class's helpers, and the signed-in id is
 * switched to the local before MainActivity is built. Each step checks both the list and the
 * stored order status.
 */
package com.example.qwanapp.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.localorder.InOrderDetailActivity;
import com.example.qwanapp.adapter.IndigeneOrderAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 6: the local's orders on MainActivity: accept, reject with a reason, detail, evaluation. */
public class LocalOrdersTest extends OrderCase
{
	/**
	 * Built in the test and kept so row can use its list as the parent of built views.
	 */
	private MainActivity main;

	private View row(IndigeneOrderAdapter adapter, int position)
	{
		return adapter.getView(position, null, (ListView) main.findViewById(R.id.main_list));
	}

	@Test
	public void acceptRejectAndOpen() throws Exception
	{
		local("13800000004");
		String serviceId = special("t", "300").optString("serviceId");
		buyer("13900000004");
		String first = paidOrder(serviceId, "成人2 儿童0");
		// The later order is for one adult; it is the one accepted below, the two-adult order the
		// one refused.
		String second = paidOrder(serviceId, "成人1 儿童0");
		as(localId);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();

		IndigeneOrderAdapter waiting = localTab(main, "待确认", 2);
		View top = row(waiting, 0);
		// The later order sits at position 0 of the waiting tab.
		assertEquals(second, waiting.datasource.get(0).orderId);
		assertTrue(texts(top).contains("待确认"));
		assertTrue(texts(top).contains("合计：¥300.00元"));
		top.findViewById(R.id.inorder_item_red).performClick();
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("是否确认接单？"));
		tap(dialog().getWindow().getDecorView(), "确认");
		await(() -> waiting.getCount() == 1);
		// Accepting moves the order out of the waiting tab and stores status "3".
		assertEquals("3", order(second).optString("localOrderStatus"));

		row(waiting, 0).findViewById(R.id.inorder_item_gray).performClick();
		View refuse = dialog().getWindow().getDecorView();
		tap(refuse, "提交");
		// Submitting with an empty reason is refused before anything is sent.
		assertEquals("请填写拒绝理由", toast());
		((EditText) refuse.findViewById(R.id.refuse_reason)).setText("当天已有安排");
		tap(refuse, "提交");
		await(() -> waiting.getCount() == 0);
		// The refusal stores status "2" together with the typed reason.
		assertEquals("2", order(first).optString("localOrderStatus"));
		assertEquals("当天已有安排", order(first).optString("refuseReason"));
		// The buyer's money comes back to the balance.
		assertEquals(300.0, balance(), 0.001);

		// The accepted order now appears in the 进行中 tab.
		IndigeneOrderAdapter going = localTab(main, "进行中", 1);
		row(going, 0).findViewById(R.id.inorder_item_intdetail).performClick();
		InOrderDetailActivity detail = next(main, InOrderDetailActivity.class);
		await(() -> text(detail, R.id.inorder_detail_info).startsWith("进行中"));
		// The detail lists the tourist with the one-adult count from the accepted order.
		assertTrue(text(detail, R.id.inorder_detail_info).contains("游客：游客甲（成人1 儿童0）"));

		// Done (confirmCompleteOrder is outside these jobs): the evaluation.
		order(second).put("localOrderStatus", "4");
		IndigeneOrderAdapter evaluate = localTab(main, "待评价", 1);
		row(evaluate, 0).findViewById(R.id.inorder_item_red).performClick();
		// With no evaluation yet, the tap only shows the tourist's name with a no-evaluation
		// toast.
		await(() -> "游客甲：暂无评价".equals(toast()));
	}
}
