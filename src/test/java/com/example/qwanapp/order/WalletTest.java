/*
 * Drives the wallet area of MainActivity in Robolectric against the test backend, checking its
 * labels, toasts and stored rows. walletRow is the step the tests share: it moves the wallet tab
 * to the wanted filter, waits for the ledger adapter to hold an expected number of rows and
 * returns the texts of the first row. Each test creates its buyer before building the activity, so
 * the account is there when the screen loads it.
 */
package com.example.qwanapp.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.adapter.MineWalletAdapter;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 钱包 on MainActivity: the balance and card, binding a card, a withdrawal, a top-up, and the ledger. */
public class WalletTest extends OrderCase
{
	/**
	 * Clicks the wallet tab until its label reads 钱包： followed by the wanted filter, with no limit
	 * on the number of clicks. It then unwraps the header wrapper to reach MineWalletAdapter and
	 * waits for exactly rows entries. It returns the texts of row 0, or null when rows is 0
	 * because there is no row to render.
	 */
	private List<String> walletRow(MainActivity main, String tab, int rows) throws Exception
	{
		do
		{
			main.findViewById(R.id.main_wallet).performClick();
		}
		while (!text(main, R.id.main_wallet).equals("钱包：" + tab));
		ListView list = (ListView) main.findViewById(R.id.main_list);
		MineWalletAdapter adapter = (MineWalletAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		await(() -> adapter.getCount() == rows);
		return rows == 0 ? null : texts(adapter.getView(0, null, list));
	}

	@Test
	public void cardThenWithdrawal() throws Exception
	{
		buyer("13900000006");
		charge("100");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The 全部 filter must show exactly one row, left by the 100 top-up, before the account
		// label is compared.
		walletRow(main, "全部", 1);
		await(() -> text(main, R.id.main_account).equals("余额：¥100.00元  银行卡："));

		// With no card bound, a withdrawal is refused. A card number as short as 6222 0202 is
		// refused as malformed, and a 19-digit number is bound and appears after 银行卡： in the
		// account label.
		type(main, R.id.main_amount, "30");
		main.findViewById(R.id.main_withdraw).performClick();
		await(() -> "请先绑定银行卡".equals(toast()));
		type(main, R.id.main_card, "6222 0202");
		main.findViewById(R.id.main_bindcard).performClick();
		await(() -> "银行卡号格式不正确".equals(toast()));
		type(main, R.id.main_card, "6222020200112233445");
		main.findViewById(R.id.main_bindcard).performClick();
		await(() -> text(main, R.id.main_account).equals("余额：¥100.00元  银行卡：6222020200112233445"));
		// 300 is more than the 100.00 balance and gets 余额不足. 30 then goes through, and once the
		// reply arrives the label drops to 100 − 30 = 70.00.
		type(main, R.id.main_amount, "300");
		main.findViewById(R.id.main_withdraw).performClick();
		await(() -> "余额不足".equals(toast()));
		type(main, R.id.main_amount, "30");
		main.findViewById(R.id.main_withdraw).performClick();
		await(() -> "提现处理中".equals(toast()));
		await(() -> text(main, R.id.main_account).startsWith("余额：¥70.00元"));

		// The 提现 filter must leave one row, the pending -30.00 withdrawal, and balance() must
		// agree with the label's 70.
		List<String> row = walletRow(main, "提现", 1);
		assertTrue(row.toString(), row.contains("银行卡提现") && row.contains("-30.00") && row.contains("处理中"));
		assertEquals(70.0, balance(), 0.001);
	}

	@Test
	public void topUpStaysUnpaid() throws Exception
	{
		buyer("13900000016");
		MainActivity main = start(MainActivity.class, new Intent(app(), MainActivity.class));
		// A new buyer has no ledger rows, so walletRow waits for an empty list and returns null.
		walletRow(main, "全部", 0);
		type(main, R.id.main_amount, "100");
		main.findViewById(R.id.main_charge).performClick();
		// The app goes to WeChat once it has the reply, when the request's ProgressDialog closes.
		Dialog paying = dialog();
		await(() -> !paying.isShowing());
		// The payments row already exists once the top-up request returns, and its amount is
		// formatted to two decimals.
		assertEquals("100.00", last("payments").optString("amount"));

		// Back from WeChat with success, but WeChat Pay says the payment is not paid.
		wechatReturns(0);
		comeBack(main);
		await(() -> "充值未完成".equals(toast()));
		// With the payment NOTPAY nothing is credited: the label stays at 0.00 and the backend
		// holds no ledger row for this buyer.
		await(() -> text(main, R.id.main_account).equals("余额：¥0.00元  银行卡："));
		assertEquals("NOTPAY", last("payments").optString("trade_state"));
		assertEquals(0, server.store().where("ledger", "userId", buyerId).size());
	}

	@Test
	public void aWithdrawalAnsweredAfterLeavingTheWallet() throws Exception
	{
		buyer("13900000026");
		charge("100");
		// The card is written straight into the backend's user row, which skips the binding steps
		// that cardThenWithdrawal walks through.
		server.store().user(buyerId).put("bankCard", "6222020200112233445");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		walletRow(main, "全部", 1);
		await(() -> text(main, R.id.main_account).endsWith("6222020200112233445"));
		type(main, R.id.main_amount, "30");
		main.findViewById(R.id.main_withdraw).performClick();
		// Tapping 我的订单 right after 提现 leaves the wallet before the withdrawal's reply comes in.
		// The toast and the 70.00 balance must still arrive, and the label must stay on the orders
		// tab.
		main.findViewById(R.id.main_orders).performClick();
		await(() -> "提现处理中".equals(toast()));
		await(() -> text(main, R.id.main_account).startsWith("余额：¥70.00元"));
		assertEquals("我的订单：全部", text(main, R.id.main_orders));
		assertEquals(70.0, balance(), 0.001);
	}
}
