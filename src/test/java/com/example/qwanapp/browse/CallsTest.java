/*
 * Checks specials, scenic spots, reviews and a line's choice of locals against the test server's
 * store. Each test seeds locals, offers and reviews with the BrowseTestCase helpers. It then
 * either calls a model and waits on its responsePublic, or builds activities with Robolectric and
 * carries each started or result intent to the next screen by hand.
 */
package com.example.qwanapp.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.activity.reserve.CalendarTeseActivity;
import com.example.qwanapp.activity.reserve.ReserveSelectionCActivity;
import com.example.qwanapp.activity.reserve.ReserveSpecialAActivity;
import com.example.qwanapp.activity.selection.SelectionDetailActivity;
import com.example.qwanapp.model.EstimateModel;
import com.example.qwanapp.model.IndigeneModel;
import com.example.qwanapp.pb.DateUtils;
import com.example.qwanapp.protocol.CHOOSELOCALDETAIL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 and 6: specials, scenic spots, reviews and choosing the locals of a line. */
public class CallsTest extends BrowseTestCase
{
	/**
	 * Formats now plus the given number of days with DateUtils.dateToString. days*24*3600 is still
	 * an int and only the final multiply by 1000L is long: day(5) is 432,000 s, times 1000 gives
	 * 432,000,000 ms.
	 */
	static String day(int days)
	{
		return DateUtils.dateToString(new Date(System.currentTimeMillis() + days * 24 * 3600 * 1000L));
	}

	@Test
	public void specialsFilterByCityAndTag() throws Exception
	{
		// Each local call switches the logged-in user, so each special belongs to the local just
		// signed up; publishSpecial tags both of them t1.
		local("13900000001", "小杭", "330100");
		publishSpecial("龙井问茶", "88", "330106");
		local("13900000002", "小蓉", "510100");
		publishSpecial("川菜课", "99", "510104");
		IndigeneModel m = new IndigeneModel(ctx());
		m.responsePublic.res_code = ""; // the model starts from the cache of an earlier reply
		m.getTags();
		ok(m.responsePublic);
		assertEquals("美食", m.tags.get(0).tagName);
		// Filtering by city 510100 alone leaves only 小蓉's special, since 小杭's was published in
		// 330100.
		m.dataTeseListServer("510100", "", "");
		ok(m.responsePublic);
		assertEquals(1, m.tesedetails.size());
		assertEquals("川菜课", m.tesedetails.get(0).serviceContent);
		// Filtering by tag t1 alone matches both specials, so totalResult_tese is the string "2";
		// 川菜课, published last, comes first.
		m.dataTeseListServer("", "t1", "");
		ok(m.responsePublic);
		assertEquals("2", m.totalResult_tese);
		assertEquals("川菜课", m.tesedetails.get(0).serviceContent);
		m.dataTeseListServer("", "t2", "");
		ok(m.responsePublic);
		assertEquals(0, m.tesedetails.size());
	}

	/** The spots main_list shows under its filter row. */
	static String spots(MainActivity main)
	{
		// Starts at 1 to skip row 0, the filter row, and joins each spot row's texts into strings
		// such as "[西湖, 灵隐寺]".
		List<String> out = new ArrayList<String>();
		for (int i = 1; i < HomeTest.rows(main).getCount(); i++)
		{
			out.addAll(HomeTest.rowTexts(main, i));
		}
		return out.toString();
	}

	@Test
	public void scenicSpotsOfTheCityAndTheirLocals() throws Exception
	{
		String localId = local("13900000001", "小杭", "330100");
		// Stored before MainActivity is built, so the screen starts with 330100 as its city and
		// the spots below are that city's.
		ctx().getSharedPreferences("quwanCity", Context.MODE_PRIVATE).edit().putString("areaId", "330100").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_scenic).performClick();
		await(() -> spots(main).equals("[西湖, 灵隐寺]"));
		View filter = HomeTest.rows(main).getView(0, null, null);
		assertEquals("[自然风光, 人文古迹, 免费, 摄影, 寺庙, 搜索]", texts(filter).toString());
		// The 寺庙 tag toggles: the first click narrows the spots to 灵隐寺, and the second clears it
		// so both return.
		withText(filter, "寺庙").performClick();
		await(() -> spots(main).equals("[灵隐寺]"));
		withText(filter, "寺庙").performClick();
		await(() -> spots(main).equals("[西湖, 灵隐寺]"));
		((EditText) filter.findViewById(R.id.scenic_keyword)).setText("湖光");
		// The keyword 湖光 is not in either name, yet it matches 西湖; the dialog below shows it in
		// that spot's description.
		filter.findViewById(R.id.scenic_search).performClick();
		await(() -> spots(main).equals("[西湖]"));

		// Index 1 is the first spot, 西湖, because index 0 is the filter row; the click opens a
		// dialog, awaited until its scenic_locals view exists.
		HomeTest.rows(main).getView(1, null, null).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.scenic_locals) != null);
		AlertDialog spot = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(texts(spot.getWindow().getDecorView()).containsAll(Arrays.asList("西湖", "杭州西湖，湖光山色。", "小杭")));
		spot.findViewById(R.id.tj_item_one).findViewById(R.id.home_tj_head).performClick();
		// Tapping the local's head starts IndigeneDetailActivity; the page built from that intent
		// is awaited until it shows the local's name, and the intent must carry the local's id.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(IndigeneDetailActivity.class.getName(), intent.getComponent().getClassName());
		IndigeneDetailActivity page = Robolectric.buildActivity(IndigeneDetailActivity.class, intent).setup().get();
		await(() -> localId.equals(intent.getStringExtra("localId")) && "小杭".equals(((TextView) page.findViewById(R.id.indigene_name)).getText().toString()));
	}

	@Test
	public void reviewsOfTheCityTheLocalAndTheSpecial() throws Exception
	{
		// Two locals in different cities and a buyer, 游客甲, who reviews each; review writes the
		// order and evaluation rows straight into the store.
		String hz = local("13900000001", "小杭", "330100");
		String cd = local("13900000002", "小蓉", "510100");
		String me = signUp("13900000003");
		server.store().user(me).put("nickname", "游客甲");
		review(me, hz, "s1", "西湖很美");
		review(me, cd, "s2", "火锅很辣");
		// With 510100 as the stored city, esServer returns only the Chengdu local's review.
		ctx().getSharedPreferences("quwanCity", Context.MODE_PRIVATE).edit().putString("areaId", "510100").commit();
		EstimateModel m = new EstimateModel(ctx());
		m.responsePublic.res_code = ""; // the model starts from the cache of an earlier reply
		m.esServer();
		ok(m.responsePublic);
		assertEquals(1, m.home_es_list.size());
		assertEquals("火锅很辣", m.home_es_list.get(0).content);
		m.userEstimateListServer(hz);
		ok(m.responsePublic);
		assertEquals("游客甲", m.userEstimates.get(0).nickname);
		m.teseEstimateListServer("s2");
		ok(m.responsePublic);
		assertEquals("1", m.totalResult);
		assertEquals("火锅很辣", m.evaluationList.get(0).content);
	}

	@Test
	public void aLineBooksOneOfTheLocalsFreeOnTheDate() throws Exception
	{
		// 小杭 offers tpl1 every day at 300, and 小西 only on day(5) at 260; the buyer signs up last
		// and so is the logged-in user.
		String everyDay = local("13900000001", "小杭", "330100");
		applyLine("tpl1", "300", "1", "");
		local("13900000002", "小西", "330100");
		applyLine("tpl1", "260", "3", day(5));
		String me = signUp("13900000003");

		// From the home lines to the line's page, where 选择当地人 first asks for the dates and the party.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> HomeTest.rows(main).getCount() == 4);
		HomeTest.rows(main).getView(0, null, null).performClick();
		SelectionDetailActivity page = Robolectric.buildActivity(SelectionDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		await(() -> texts(page.getWindow().getDecorView()).contains("2位当地人为您服务"));
		// 选择当地人 first starts ReserveSpecialAActivity for the dates and the party; confirming
		// before a date is picked only raises a toast.
		page.findViewById(R.id.selection_choose).performClick();
		Intent ask = shadowOf(page).getNextStartedActivity();
		ReserveSpecialAActivity party = Robolectric.buildActivity(ReserveSpecialAActivity.class, ask).setup().get();
		party.findViewById(R.id.top_view_true).performClick();
		assertEquals("请选择服务日期", ShadowToast.getTextOfLatestToast());
		party.findViewById(R.id.reserve_day_layout).performClick();
		Intent pick = shadowOf(party).getNextStartedActivity();
		CalendarTeseActivity calendar = Robolectric.buildActivity(CalendarTeseActivity.class, pick).setup().get();
		ViewGroup days = (ViewGroup) calendar.findViewById(R.id.calendar_days);
		// Calendar children 4 and 5 are picked; the order page later shows them as day(4),day(5),
		// so the span covers both days.
		days.getChildAt(4).performClick();
		days.getChildAt(5).performClick();
		calendar.findViewById(R.id.top_view_true).performClick();
		// The calendar's result intent is handed to party by hand under request code 2, since
		// separately built Robolectric activities don't pass results on their own.
		shadowOf(party).receiveResult(pick, 2, shadowOf(calendar).getResultIntent());
		party.findViewById(R.id.top_view_true).performClick();
		assertEquals("请选择服务人数", ShadowToast.getTextOfLatestToast());
		for (int id : new int[] { R.id.chengren_jia, R.id.chengren_jia, R.id.ertong_jia, R.id.top_view_true })
		{
			party.findViewById(id).performClick();
		}
		shadowOf(page).receiveResult(ask, 2, shadowOf(party).getResultIntent());

		// 小西 serves on day(5) only, so only 小杭 is offered.
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.selection_locals);
		await(() -> rows.getChildCount() == 1);
		// The row shows the nickname and the price 300 formatted with two decimals, as "小杭
		// ¥300.00".
		assertEquals("小杭  ¥300.00", texts(rows).get(0));
		rows.getChildAt(0).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(ReserveSelectionCActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("localchoose", next.getStringExtra("from"));
		ReserveSelectionCActivity order = Robolectric.buildActivity(ReserveSelectionCActivity.class, next).setup().get();
		assertTrue(texts(order.getWindow().getDecorView()).containsAll(Arrays.asList(day(4) + "," + day(5), "成人2 儿童1")));
		// The serialized CHOOSELOCALDETAIL carries the every-day local's id together with the
		// buyer's phone, not the local's.
		CHOOSELOCALDETAIL local = (CHOOSELOCALDETAIL) next.getSerializableExtra("chooselocaldetail");
		assertEquals(everyDay, local.userId);
		assertEquals("13900000003", local.userMobile);
	}
}
