/*
 * Drives the buyer's order list on MainActivity and the refund flow end to end against the
 * server's store, using the sign-up, publishing and screen helpers of OrderCase. One test sets up
 * a paid special and an unpaid line order, checks each tab's rows, and re-opens the unpaid one on
 * its booking screen. The other refunds part of a paid order with an attached image. It then
 * checks the buyer's 退款 tab and wallet ledger, switches the prefs account to the local, and reads
 * the same refund on the local's side. Each test signs up its own phone numbers so its accounts
 * stay apart.
 */
package com.example.qwanapp.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.localorder.InRefundDetailActivity;
import com.example.qwanapp.activity.localorder.RefundActivity;
import com.example.qwanapp.activity.reserve.ReserveSelectionCActivity;
import com.example.qwanapp.adapter.IndigeneOrderAdapter;
import com.example.qwanapp.model.CreateOrderModel;
import com.example.qwanapp.photo.PickerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 我的订单's tabs, and a refund with a certificate that moves the money back. */
public class RefundTest extends OrderCase
{
	@Test
	public void tabsListTheOrdersInTheirStates() throws Exception
	{
		// Sign-up order matters: local() and then buyer() each make the new account the signed-in
		// one, so publishing runs as the local and the orders and MainActivity below run as the
		// buyer.
		local("13800000005");
		String special = special("p", "100").optString("serviceId");
		String line = line("p", "200").optString("serviceId");
		buyer("13900000005");
		// Price type "p" at 100 for 成人2 儿童0 on one date gives the 200.00 total that the second row
		// shows.
		paidOrder(special, "成人2 儿童0");
		CreateOrderModel saved = new CreateOrderModel(app());
		// Created after the paid order and never paid, so it heads 全部 and is the only row of 待付款.
		saved.createOrder("", localId, line, "", "2030-05-01", "", "", "成人1 儿童0", "", "", "", "", "");
		await(() -> !"".equals(saved.orderdetail.orderId));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each row comes back as its texts in view order: name, status, service, people, date,
		// total.
		List<List<String>> all = orderTab(main, "全部", 2);
		assertEquals(Arrays.asList("小杭", "待付款", "西湖一日游", "游客人数：成人1 儿童0", "服务时间：2030-05-01", "合计：¥200.00元"), all.get(0));
		assertEquals(Arrays.asList("小杭", "待确认", "西湖夜游", "游客人数：成人2 儿童0", "服务时间：2030-01-02", "合计：¥200.00元"), all.get(1));
		// Each tab must hold only the orders of its state: the unpaid line in 待付款, the paid
		// special in 进行中, and none in 退款.
		assertEquals("待付款", orderTab(main, "待付款", 1).get(0).get(1));
		assertEquals("待确认", orderTab(main, "进行中", 1).get(0).get(1));
		orderTab(main, "退款", 0);

		// The unpaid line re-opens to pay, without a row for other fees it has none of.
		orderTab(main, "全部", 2);
		// Row 0 is the unpaid line, so the tap opens its booking screen to pay instead of a refund
		// screen.
		tapOrder(main, 0);
		ReserveSelectionCActivity c = next(main, ReserveSelectionCActivity.class);
		assertEquals("¥200.00", text(c, R.id.reserve_allmoney));
		assertEquals(View.GONE, c.findViewById(R.id.reserve_other_layout).getVisibility());
	}

	@Test
	public void refundShowsOnBothSidesAndInTheLedger() throws Exception
	{
		local("13800000015");
		String serviceId = special("p", "100").optString("serviceId");
		buyer("13900000015");
		String paid = paidOrder(serviceId, "成人2 儿童0");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		orderTab(main, "全部", 1);
		tapOrder(main, 0);
		RefundActivity refund = next(main, RefundActivity.class);
		// The refund field starts at the amount paid: 100 per person × 2 people = 200.00.
		assertEquals("200.00", text(refund, R.id.refund_money));
		// 300 is above the 200.00 paid, so submitting must be refused with a toast.
		type(refund, R.id.refund_money, "300");
		type(refund, R.id.refund_reason, "行程有变");
		type(refund, R.id.refund_description, "临时有事");
		refund.findViewById(R.id.top_view_true).performClick();
		await(() -> "退款金额不正确".equals(toast()));
		type(refund, R.id.refund_money, "150");
		// Tapping only records the picker's start intent; the test writes a small PNG to the cache
		// dir and answers that intent with its Uri, as PickerActivity would return it.
		refund.findViewById(R.id.refund_images).performClick();
		File proof = new File(app().getCacheDir(), "proof.png");
		try (FileOutputStream out = new FileOutputStream(proof))
		{
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent asked = shadowOf(refund).getNextStartedActivity();
		assertEquals(PickerActivity.class.getName(), asked.getComponent().getClassName());
		shadowOf(refund).receiveResult(asked, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(PickerActivity.EXTRA_RESULT,
				new ArrayList<Uri>(Arrays.asList(Uri.fromFile(proof)))));
		refund.findViewById(R.id.top_view_true).performClick();
		// Waiting for the screen to finish lets the submit complete before the toast and the
		// stored order are checked.
		await(refund::isFinishing);
		assertTrue(toast().startsWith("退款成功"));
		// The picked image is kept with the order as its only certificate.
		assertEquals(1, order(paid).optJSONArray("certificates").length());
		assertEquals("退款成功", orderTab(main, "退款", 1).get(0).get(1));
		main.findViewById(R.id.main_wallet).performClick();
		ListView list = (ListView) main.findViewById(R.id.main_list);
		ListAdapter ledger = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Two ledger rows are awaited; position 0 must be the refund, credited at the 150.00
		// entered rather than the 200.00 paid.
		await(() -> ledger.getCount() == 2);
		List<String> row = texts(ledger.getView(0, null, list));
		assertTrue(row.toString(), row.contains("余额退款") && row.contains("+150.00"));

		// With prefs switched to the local, a fresh MainActivity loads the local's orders, where
		// the same refund sits under the 退款 tab of 本地人订单.
		as(localId);
		MainActivity localMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		IndigeneOrderAdapter adapter = localTab(localMain, "退款", 1);
		adapter.getView(0, null, (ListView) localMain.findViewById(R.id.main_list)).findViewById(R.id.inorder_item_intdetail).performClick();
		InRefundDetailActivity detail = next(localMain, InRefundDetailActivity.class);
		// The detail text arrives asynchronously, so it is awaited before the buyer's amount and
		// reason are checked in it.
		await(() -> text(detail, R.id.inorder_detail_info).startsWith("退款成功"));
		assertTrue(text(detail, R.id.inorder_detail_info).contains("退款金额：¥150.00元"));
		assertTrue(text(detail, R.id.inorder_detail_info).contains("退款原因：行程有变"));
	}
}
