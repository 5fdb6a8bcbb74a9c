package com.example.qwanapp.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.adapter.MineWalletAdapter;
import com.example.qwanapp.model.ChargeModel;
import com.example.qwanapp.model.MineWalletModel;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 7: a WeChat charge credited once paid, the ledger on MainActivity, a bank card and a withdrawal. */
public class WalletTest extends OrderCase
{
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
		return texts(adapter.getView(0, null, list));
	}

	@Test
	public void chargeThenWithdraw() throws Exception
	{
		buyer("13900000006");
		ChargeModel charge = new ChargeModel(app());
		charge.wechatCharge("100");
		await(() -> !"".equals(charge.wechatDetail.outTradeNo));
		charge.payStatus("1", charge.wechatDetail.outTradeNo);
		await(() -> "NOTPAY".equals(charge.payStatus.trade_state));
		assertEquals(0, server.store().where("ledger", "userId", buyerId).size());
		markPaid(charge.wechatDetail.outTradeNo);
		charge.payStatus("1", charge.wechatDetail.outTradeNo);
		await(() -> "SUCCESS".equals(charge.payStatus.trade_state));
		charge.payStatus("1", charge.wechatDetail.outTradeNo);
		await(() -> !charge.responsePublic.res_code.isEmpty());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		List<String> row = walletRow(main, "全部", 1);
		assertTrue(row.toString(), row.contains("微信充值") && row.contains("+100.00") && row.contains("充值成功"));

		MineWalletModel wallet = new MineWalletModel(app());
		wallet.withdraw("30", "", "");
		await(() -> "请先绑定银行卡".equals(toast()));
		wallet.bandBank("6222 0202 0011 2233 445");
		await(() -> "银行卡绑定成功".equals(toast()));
		wallet.withdraw("300", "", "");
		await(() -> "余额不足".equals(toast()));
		wallet.withdraw("30", "", "");
		await(() -> !"".equals(wallet.draw.outTradeNo));
		wallet.withdrawStatus(wallet.draw.outTradeNo);
		await(() -> "processing".equals(wallet.drawStatus.resultCode));
		wallet.getAccountInfo();
		await(() -> "70.00".equals(wallet.account.balance));
		assertEquals("6222020200112233445", wallet.account.bankCard);

		row = walletRow(main, "提现", 1);
		assertTrue(row.toString(), row.contains("银行卡提现") && row.contains("-30.00") && row.contains("处理中"));
	}
}
