package com.example.qwanapp.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.localorder.InRefundDetailActivity;
import com.example.qwanapp.adapter.IndigeneOrderAdapter;
import com.example.qwanapp.model.CreateOrderModel;
import com.example.qwanapp.model.JOrderModel;
import com.example.qwanapp.model.RefundModel;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 5: the buyer's five order tabs, and a refund with a certificate that moves the money back. */
public class RefundTest extends OrderCase
{
	@Test
	public void tabsAndRefundBackToTheLedger() throws Exception
	{
		local("13800000005");
		String serviceId = special("p", "100").optString("serviceId");
		buyer("13900000005");
		String paid = paidOrder(serviceId, "成人2 儿童0");
		CreateOrderModel saved = new CreateOrderModel(app());
		saved.createOrder("", localId, serviceId, "", "", "", "", "", "", "", "", "", "");
		await(() -> !"".equals(saved.orderdetail.orderId));

		JOrderModel tabs = new JOrderModel(app(), 0);
		int[] replies = { 0 };
		tabs.addResponseListener((url, jo, status) -> replies[0]++);
		for (int i = 0; i < 5; i++)
		{
			tabs.dataServer(i + "");
		}
		await(() -> replies[0] == 5);
		assertEquals("2 1 1 0 0", tabs.totalResult1 + " " + tabs.totalResult2 + " " + tabs.totalResult3 + " "
				+ tabs.totalResult4 + " " + tabs.totalResult5);
		assertEquals(saved.orderdetail.orderId, tabs.orders2.get(0).orderId);

		ArrayList<File> certificates = new ArrayList<File>();
		certificates.add(java.nio.file.Files.write(File.createTempFile("proof", ".jpg").toPath(), new byte[] { 1 }).toFile());
		RefundModel refund = new RefundModel(app());
		refund.refund(paid, "300", "行程有变", "临时有事", certificates, "");
		await(() -> "退款金额不正确".equals(toast()));
		refund.refund(paid, "150", "行程有变", "临时有事", certificates, "");
		await(() -> toast().startsWith("退款成功"));
		assertEquals("8", order(paid).optString("localOrderStatus"));
		assertEquals(1, order(paid).optJSONArray("certificates").length());
		assertEquals(150.0, balance(), 0.001);
		tabs.dataServer("4");
		await(() -> tabs.orders5.size() == 1);

		as(localId);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		IndigeneOrderAdapter adapter = localTab(main, "退款", 1);
		adapter.getView(0, null, (ListView) main.findViewById(R.id.main_list)).findViewById(R.id.inorder_item_intdetail).performClick();
		InRefundDetailActivity detail = next(main, InRefundDetailActivity.class);
		await(() -> text(detail, R.id.inorder_detail_info).startsWith("退款成功"));
		assertTrue(text(detail, R.id.inorder_detail_info).contains("退款金额：¥150.00元"));
		assertTrue(text(detail, R.id.inorder_detail_info).contains("退款原因：行程有变"));
	}
}
