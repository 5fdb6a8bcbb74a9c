/*
 * Drives the collected-locals list on MainActivity and a local's IndigeneDetailActivity, from what
 * the local published to the booking screens each item opens. Tests seed locals, follows, orders
 * and reviews straight into the store or through the BrowseTestCase helpers. They then build each
 * screen with Robolectric from the previous screen's started intent and return result intents by
 * hand. Because follow and review act for the logged-in user, the buyer signs up after the local's
 * offers are published.
 */
package com.example.qwanapp.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.activity.reserve.CalendarTeseActivity;
import com.example.qwanapp.activity.reserve.ReserveRentAActivity;
import com.example.qwanapp.activity.reserve.ReserveSelectionCActivity;
import com.example.qwanapp.activity.reserve.ReserveSpecialAActivity;
import com.example.qwanapp.protocol.LOCALSELECTION;
import com.example.qwanapp.server.AccountRoutes;
import com.external.maxwin.view.XListView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 3: the collected locals, two a row, and a local's page opened from there. */
public class LocalTest extends BrowseTestCase
{
	@Test
	public void collectedLocalsShowTwoARowAndPageToTheTotal() throws Exception
	{
		MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
		guest.findViewById(R.id.main_collect).performClick();
		// A guest who taps the collect tab gets only the 请先登录 toast.
		await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

		String me = signUp("13900000009");
		// Eleven locals are added straight to the store, and the user who signed up last follows
		// each one.
		for (int i = 0; i < 11; i++)
		{
			JSONObject u = AccountRoutes.newUser(server.store(), "1380000000" + i, "x");
			server.store().addUser(u.put("userType", "L").put("nickname", "当地人" + i));
			follow(u.getString("userId"));
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_collect).performClick();
		XListView list = (XListView) main.findViewById(R.id.main_list);
		// Two locals a row and ten on the first page: eleven follows give five rows, with the
		// newest follow, 当地人10, first.
		await(() -> HomeTest.rows(main).getCount() == 5);
		List<String> first = HomeTest.rowTexts(main, 0);
		assertTrue(first.toString(), first.contains("当地人10") && first.contains("当地人9"));
		// The footer is the last item of the XListView's own adapter, past the wrapped rows.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		withText(footer, "加载更多").performClick();
		// 加载更多 fetches the eleventh local into a sixth row, and the footer then reads 没有更多了
		// because the total has been reached.
		await(() -> HomeTest.rows(main).getCount() == 6);
		assertEquals("当地人0", HomeTest.rowTexts(main, 5).get(0));
		assertEquals("[没有更多了]", texts(footer).toString());
	}

	@Test
	public void aLocalsPageListsWhatTheLocalPublished() throws Exception
	{
		String localId = local("13900000001", "小杭", "330100");
		publishService("景点讲解", "50");
		publishSpecial("龙井问茶", "88", "330106");
		applyLine("tpl1", "300", "3", CallsTest.day(2) + "," + CallsTest.day(4));
		// A paid order takes day(4).
		server.store().table("orders").add(new JSONObject().put("orderId", "o1").put("payStatus", "1").put("localOrderStatus", "1")
				.put("serviceId", server.store().table("lineServices").get(0).optString("serviceId")).put("bookingDate", CallsTest.day(4)));
		// The buyer signs up after the local has published, so the follow and the review below act
		// as the buyer.
		String me = signUp("13900000002");
		server.store().user(me).put("nickname", "游客甲");
		review(me, localId, "1", "热情周到");
		follow(localId);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_collect).performClick();
		await(() -> HomeTest.rows(main).getCount() == 1);
		View cell = HomeTest.rows(main).getView(0, null, (XListView) main.findViewById(R.id.main_list));
		// Tapping the first local's head in the collect row opens that local's page.
		cell.findViewById(R.id.tj_item_one).findViewById(R.id.home_tj_head).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(localId, intent.getStringExtra("localId"));
		IndigeneDetailActivity page = Robolectric.buildActivity(IndigeneDetailActivity.class, intent).setup().get();
		View root = page.getWindow().getDecorView();
		// Reviews, specials and lines load separately, so each is awaited; prices show with two
		// decimals, for example 88 as ¥88.00.
		await(() -> texts(root).contains("游客甲：热情周到"));
		await(() -> texts(root).contains("龙井问茶  ¥88.00") && texts(root).contains("西湖一日游  ¥300.00"));
		assertTrue(texts(root).contains("小杭"));

		ViewGroup specials = (ViewGroup) page.findViewById(R.id.indigene_specials);
		// The special opens ReserveSpecialAActivity carrying its price, the chargeLogo "p" given
		// to publish, the local's id and the local's city name.
		specials.getChildAt(0).performClick();
		await(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent special = shadowOf(page).getNextStartedActivity();
		assertEquals(ReserveSpecialAActivity.class.getName(), special.getComponent().getClassName());
		assertEquals("88.00", special.getStringExtra("servicePrice"));
		assertEquals("p", special.getStringExtra("chargeLogo"));
		assertEquals(localId, special.getStringExtra("localId"));
		assertEquals("杭州市", special.getStringExtra("serviceCityDesc"));

		// The line's dates and party first: the calendar offers only the line's bookable day(2).
		((ViewGroup) page.findViewById(R.id.indigene_lines)).getChildAt(0).performClick();
		await(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent ask = shadowOf(page).getNextStartedActivity();
		ReserveSpecialAActivity party = Robolectric.buildActivity(ReserveSpecialAActivity.class, ask).setup().get();
		party.findViewById(R.id.reserve_day_layout).performClick();
		Intent pick = shadowOf(party).getNextStartedActivity();
		CalendarTeseActivity calendar = Robolectric.buildActivity(CalendarTeseActivity.class, pick).setup().get();
		// The line was offered on day(2) and day(4), but the paid order holds day(4), so only one
		// day is offered; its text starts with that date.
		View days = calendar.findViewById(R.id.calendar_days);
		List<String> offered = texts(days);
		assertEquals(1, offered.size());
		assertTrue(offered.get(0).startsWith(CallsTest.day(2)));
		withText(days, offered.get(0)).performClick();
		calendar.findViewById(R.id.top_view_true).performClick();
		shadowOf(party).receiveResult(pick, 2, shadowOf(calendar).getResultIntent());
		// One adult plus click gives cr 1, which reaches the order screen along with the date.
		party.findViewById(R.id.chengren_jia).performClick();
		party.findViewById(R.id.top_view_true).performClick();
		shadowOf(page).receiveResult(ask, 2, shadowOf(party).getResultIntent());
		Intent line = shadowOf(page).getNextStartedActivity();
		assertEquals(ReserveSelectionCActivity.class.getName(), line.getComponent().getClassName());
		assertEquals("localdetail", line.getStringExtra("from"));
		// LOCALSELECTION pairs the local's id with the buyer's phone, 13900000002.
		LOCALSELECTION chosen = (LOCALSELECTION) line.getSerializableExtra("localselection");
		assertEquals(localId, chosen.localUserId);
		assertEquals("13900000002", chosen.userMobile);
		assertEquals(1, line.getIntExtra("cr", 0));
		assertEquals(CallsTest.day(2), line.getStringExtra("bookDate"));

		// Both the rule dialog and the services dialog open from the page; the first service row
		// starts ReserveRentAActivity with the service's name and the local's city.
		page.findViewById(R.id.indigene_rule).performClick();
		assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("服务开始后不可取消"));
		page.findViewById(R.id.indigene_fuwu).performClick();
		AlertDialog services = ShadowAlertDialog.getLatestAlertDialog();
		((ViewGroup) services.getWindow().findViewById(R.id.dialog_layout_xmfw)).getChildAt(0).performClick();
		Intent rent = shadowOf(page).getNextStartedActivity();
		assertEquals(ReserveRentAActivity.class.getName(), rent.getComponent().getClassName());
		assertEquals("景点讲解", rent.getStringExtra("serviceName"));
		assertEquals("330100", rent.getStringExtra("serviceCity"));
	}

	@Test
	public void aRuleOfTwoSentencesShowsTwoRows() throws Exception
	{
		String localId = local("13900000001", "小杭", "330100");
		publishService("景点讲解", "50");
		// The rule is written straight into the store after publishing and before the page loads
		// it.
		server.store().table("services").get(0).put("ruleContent", "服务开始前取消，全额退款。服务开始后不可取消。");
		IndigeneDetailActivity page = Robolectric.buildActivity(IndigeneDetailActivity.class,
				new Intent(ctx(), IndigeneDetailActivity.class).putExtra("localId", localId)).setup().get();
		// The rule view turns visible only once the page's service data arrives.
		await(() -> page.findViewById(R.id.indigene_rule).getVisibility() == View.VISIBLE);
		page.findViewById(R.id.indigene_rule).performClick();
		// The rule is split at each 。 into rows without it, so two sentences give two rows between
		// the title and the 我知道了 button.
		assertEquals("[退订政策, 服务开始前取消，全额退款, 服务开始后不可取消, 我知道了]",
				texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).toString());
	}
}
