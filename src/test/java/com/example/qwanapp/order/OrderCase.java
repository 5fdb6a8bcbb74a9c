package com.example.qwanapp.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.qwanapp.AppTestCase;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.reserve.ReserveAddressActivity;
import com.example.qwanapp.adapter.IndigeneOrderAdapter;
import com.example.qwanapp.adapter.JOrderAdapter;
import com.example.qwanapp.model.ChargeModel;
import com.example.qwanapp.model.CreateOrderModel;
import com.example.qwanapp.model.MinePublishModel;
import com.example.qwanapp.model.PublishTeseModel;
import com.example.qwanapp.model.SelectionGosModel;
import com.example.qwanapp.server.OrderRoutes;
import com.example.qwanapp.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A local, a buyer, published services, and steps on the screens. */
public abstract class OrderCase extends AppTestCase
{
	private final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();
	protected String localId;
	protected String buyerId;

	protected static Context app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** Sign up a local (Hangzhou) or the buyer; the account is then the one in prefs. */
	protected String local(String phone) throws Exception
	{
		localId = signUp(phone);
		JSONObject u = server.store().user(localId);
		u.put("userType", "L").put("nickname", "小杭").put("serviceCity", "330100");
		return localId;
	}

	protected String buyer(String phone) throws Exception
	{
		buyerId = signUp(phone);
		server.store().user(buyerId).put("nickname", "游客甲");
		return buyerId;
	}

	protected static void as(String userId)
	{
		app().getSharedPreferences("oauth_token", Context.MODE_PRIVATE).edit().putString("userId", userId).commit();
	}

	/** The local publishes through the app's models; each gives the record. */
	protected JSONObject special(String chargeLogo, String price) throws Exception
	{
		ArrayList<File> files = new ArrayList<File>();
		files.add(Files.write(File.createTempFile("cover", ".png").toPath(), new byte[] { 1, 2 }).toFile());
		PublishTeseModel model = new PublishTeseModel(app());
		model.publish("", "西湖夜游", "夜游西湖", chargeLogo, price, "", "19:00", "22:00", "3", "u1", "330106", "",
				files, "", "", "", "");
		await(() -> !"".equals(model.responsePublic.res_code));
		return last("specials");
	}

	protected JSONObject line(String chargeLogo, String price) throws Exception
	{
		SelectionGosModel model = new SelectionGosModel(app());
		model.applyLine("tpl1", "", "", "", price, "1", "", "", chargeLogo);
		await(() -> !"".equals(model.responsePublic.res_code));
		return last("lineServices");
	}

	protected JSONObject hourly(String price) throws Exception
	{
		MinePublishModel model = new MinePublishModel(app());
		model.publishServer("导游讲解", price, "09:00", "18:00", "r1");
		await(() -> !"".equals(model.responsePublic.res_code));
		return last("services");
	}

	protected JSONObject last(String table)
	{
		List<JSONObject> rows = server.store().table(table);
		return rows.get(rows.size() - 1);
	}

	protected JSONObject order(String orderId)
	{
		return server.store().find("orders", "orderId", orderId);
	}

	/** An order booked and paid by WeChat (marked paid) through the models; gives its id. */
	protected String paidOrder(String serviceId, String target) throws Exception
	{
		CreateOrderModel model = new CreateOrderModel(app());
		model.createOrder("", localId, serviceId, "13900000000", "2030-01-02", "09:00", "3", target, "330106",
				"你好", "", "断桥", "张三");
		await(() -> !"".equals(model.orderdetail.orderId));
		model.wechatPay(model.orderdetail.orderId, model.orderdetail.orderNo, "");
		await(() -> !"".equals(model.wechatDetail.outTradeNo));
		markPaid(model.wechatDetail.outTradeNo);
		model.payStatus("1", model.wechatDetail.outTradeNo);
		await(() -> "SUCCESS".equals(model.payStatus.trade_state));
		return model.orderdetail.orderId;
	}

	/** Charges the signed-in account by WeChat, marked paid. */
	protected void charge(String amount) throws Exception
	{
		ChargeModel model = new ChargeModel(app());
		model.wechatCharge(amount);
		await(() -> !"".equals(model.wechatDetail.outTradeNo));
		markPaid(model.wechatDetail.outTradeNo);
		model.payStatus("1", model.wechatDetail.outTradeNo);
		await(() -> "SUCCESS".equals(model.payStatus.trade_state));
	}

	/** What only a test may do: the WeChat Pay stand-in's record of the payment turns paid. */
	protected void markPaid(String outTradeNo) throws Exception
	{
		server.store().find("payments", "outTradeNo", outTradeNo).put("trade_state", "SUCCESS");
	}

	/** WeChat hands its pay response to the app's callback activity, as the WeChat app would. */
	protected static void wechatReturns(int errCode)
	{
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID", wx = "com.tencent.mm";
		Intent intent = new Intent(app(), WXPayEntryActivity.class).putExtras(bundle)
				.putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
				.putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", wx)
				.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, wx))
				.putExtra("_wxapi_command_type", resp.getType());
		Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
	}


	/** Builds what the screen started last, of that class. */
	protected <T extends Activity> T next(Activity from, Class<T> cls)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** Builds a screen from an intent, as its caller would start it. */
	protected <T extends Activity> T start(Class<T> cls, Intent intent)
	{
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** next() once the screen has started something. */
	protected <T extends Activity> T waitFor(Activity from, Class<T> cls) throws Exception
	{
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, cls);
	}

	/** The user leaves the screen (e.g. for the WeChat app) and comes back to it. */
	protected void comeBack(Activity a)
	{
		controllers.get(a).pause().resume();
	}

	/** Hands the finished child's result back to the screen that started it. */
	protected static void back(Activity from, Activity child)
	{
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	protected static void type(Activity a, int id, String text)
	{
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id)
	{
		return text(a.findViewById(id));
	}

	protected static String text(View v)
	{
		return ((TextView) v).getText().toString();
	}

	protected static String toast()
	{
		return ShadowToast.getTextOfLatestToast();
	}

	/** The TextView showing exactly this text under the view. */
	protected static View find(View root, String text)
	{
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
		{
			return root;
		}
		if (root instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
			{
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
				{
					return v;
				}
			}
		}
		return null;
	}

	protected static void tap(View root, String text)
	{
		View v = find(root, text);
		// A label inside a row: the row takes the tap.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View)
		{
			v = (View) v.getParent();
		}
		v.performClick();
	}

	protected static Dialog dialog()
	{
		return ShadowDialog.getLatestDialog();
	}

	/** Turns the open picker's wheels to these positions and confirms. */
	protected static void pick(int... values)
	{
		View root = dialog().getWindow().getDecorView();
		List<NumberPicker> wheels = new ArrayList<NumberPicker>();
		collect(root, wheels);
		for (int i = 0; i < values.length; i++)
		{
			NumberPicker wheel = wheels.get(i);
			int old = wheel.getValue();
			wheel.setValue(values[i]);
			shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, values[i]);
		}
		tap(root, "确定");
	}

	private static void collect(View v, List<NumberPicker> out)
	{
		if (v instanceof NumberPicker)
		{
			out.add((NumberPicker) v);
		}
		else if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** On a booking screen: 集合地点 → ReserveAddressActivity, a district and a street, 确定. */
	protected void meetAt(Activity booking, String district, String street) throws Exception
	{
		booking.findViewById(R.id.reserve_address_layout).performClick();
		ReserveAddressActivity address = next(booking, ReserveAddressActivity.class);
		View areas = address.findViewById(R.id.reserve_address_areas);
		await(() -> find(areas, district) != null);
		tap(areas, district);
		type(address, R.id.reserve_address_detail, street);
		address.findViewById(R.id.top_view_true).performClick();
		back(booking, address);
	}

	/** Taps 本地人订单 on MainActivity until the tab shows; gives its rows once there are so many. */
	protected static IndigeneOrderAdapter localTab(MainActivity main, String name, int rows) throws Exception
	{
		do
		{
			main.findViewById(R.id.main_localorder).performClick();
		}
		while (!text(main, R.id.main_localorder).equals("本地人订单：" + name));
		ListView list = (ListView) main.findViewById(R.id.main_list);
		IndigeneOrderAdapter adapter = (IndigeneOrderAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		await(() -> adapter.getCount() == rows);
		return adapter;
	}

	/** Taps 我的订单 on MainActivity until the tab shows; gives its rows' texts once there are so many. */
	protected static List<List<String>> orderTab(MainActivity main, String name, int rows) throws Exception
	{
		do
		{
			main.findViewById(R.id.main_orders).performClick();
		}
		while (!text(main, R.id.main_orders).equals("我的订单：" + name));
		ListView list = (ListView) main.findViewById(R.id.main_list);
		JOrderAdapter adapter = (JOrderAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		await(() -> adapter.getCount() == rows);
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < rows; i++)
		{
			out.add(texts(adapter.getView(i, null, list)));
		}
		return out;
	}

	/** Taps the order's row in the tab 我的订单 shows. */
	protected static void tapOrder(MainActivity main, int row)
	{
		ListView list = (ListView) main.findViewById(R.id.main_list);
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(row, null, list)
				.findViewById(R.id.inorder_item_intdetail).performClick();
	}

	protected double balance()
	{
		return OrderRoutes.balance(server.store(), buyerId);
	}

	/** Taps 购买 and waits for the pay sheet. */
	protected static Dialog buy(Activity booking) throws Exception
	{
		Dialog before = dialog();
		booking.findViewById(R.id.reserve_buy).performClick();
		await(() -> dialog() != before && dialog().isShowing() && dialog().findViewById(R.id.zhifu_money) != null);
		return dialog();
	}
}
