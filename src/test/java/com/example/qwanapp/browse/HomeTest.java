/*
 * Drives MainActivity's home screen, the city picker and the models behind them against the test
 * server. rows and rowTexts reach past the XListView's header and footer to the wrapped adapter,
 * so index 0 is the first data row; the other test classes in this package reuse them. Tests seed
 * locals and line offers, build activities with Robolectric, and poll with await because replies
 * arrive asynchronously.
 */
package com.example.qwanapp.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.UrlWebActivity;
import com.example.qwanapp.activity.home.QuwanCityActivity;
import com.example.qwanapp.activity.selection.SelectionDetailActivity;
import com.example.qwanapp.model.IndigeneModel;
import com.example.qwanapp.model.MineCollectModel;
import com.example.qwanapp.model.SelectionModel;
import com.external.maxwin.view.XListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1 and 2: the city chosen, and the home lines and banners MainActivity shows from the start. */
public class HomeTest extends BrowseTestCase
{
	static ListAdapter rows(MainActivity main)
	{
		// XListView wraps its adapter in a HeaderViewListAdapter; unwrapping it keeps the header
		// and footer views out of the count and the indexes.
		return ((HeaderViewListAdapter) ((XListView) main.findViewById(R.id.main_list)).getAdapter()).getWrappedAdapter();
	}

	static List<String> rowTexts(MainActivity main, int i)
	{
		// Each call inflates a fresh row with the list as its parent, so no recycled view carries
		// texts over from another row.
		return texts(rows(main).getView(i, null, (XListView) main.findViewById(R.id.main_list)));
	}

	@Test
	public void theCityChosenDecidesTheLinesAndLocalsShown() throws Exception
	{
		// 小杭 in 330100 offers tpl1 and 小蓉 in 510100 offers tpl3; before a city is chosen, the home
		// list has four lines and the first shows one local.
		String hangzhou = local("13900000001", "小杭", "330100");
		applyLine("tpl1", "300", "1", "");
		String chengdu = local("13900000002", "小蓉", "510100");
		applyLine("tpl3", "200", "1", "");

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		await(() -> rows(main).getCount() == 4 && rowTexts(main, 0).contains("1位当地人为您服务"));

		main.findViewById(R.id.main_city).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(QuwanCityActivity.class.getName(), intent.getComponent().getClassName());
		QuwanCityActivity city = Robolectric.buildActivity(QuwanCityActivity.class, intent).setup().get();
		GridView grid = (GridView) city.findViewById(R.id.city_gridview);
		// The city grid fills asynchronously; two cities are expected, and cell 1 is 成都市.
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		View chengduCell = grid.getAdapter().getView(1, null, grid);
		assertEquals("成都市", texts(chengduCell).get(0));
		// Picking a city finishes the picker and stores its areaId, 510100, in the quwanCity
		// preferences.
		chengduCell.performClick();
		assertTrue(city.isFinishing());
		assertEquals("510100", main.getSharedPreferences("quwanCity", Context.MODE_PRIVATE).getString("areaId", ""));

		// Pausing and resuming MainActivity, as returning from the picker would, makes it reload,
		// and only the Chengdu line 成都慢生活 remains.
		controller.pause().resume();
		await(() -> rows(main).getCount() == 1);
		assertEquals("成都慢生活", rowTexts(main, 0).get(0));

		IndigeneModel locals = new IndigeneModel(main);
		locals.responsePublic.res_code = ""; // the model starts from the cache of an earlier reply
		// With both filters empty, the local list follows the stored city and returns only 小蓉.
		locals.dataListServer("", "");
		await(() -> "1".equals(locals.responsePublic.res_code));
		assertEquals(1, locals.localList.size());
		assertEquals(chengdu, locals.localList.get(0).localId);
	}

	@Test
	public void aRecycledLineRowShowsOnlyItsOwnTagsAndLocals() throws Exception
	{
		local("13900000001", "小杭", "330100");
		applyLine("tpl1", "300", "1", "");
		// Clears tpl2's topicTags in the catalogue so that the recycled row has to drop tpl1's
		// tags.
		server.store().catalogueItem("lineTemplates", "id", "tpl2").put("topicTags", "");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> rows(main).getCount() == 4 && rowTexts(main, 0).contains("1位当地人为您服务"));

		// Scrolling hands the row that showed 西湖一日游 to 杭州美食之旅, which has no tags and no locals.
		XListView list = (XListView) main.findViewById(R.id.main_list);
		// Row 0's view is passed as convertView for position 1, as a scrolling list would pass it;
		// the row must then show tpl2's texts, hide tpl1's local heads and hold no tags.
		View row = rows(main).getView(1, rows(main).getView(0, null, list), list);
		assertEquals("[杭州美食之旅, 0位当地人为您服务]", texts(row).toString());
		assertEquals(View.GONE, row.findViewById(R.id.home_linetj_heads1).getVisibility());
		ListAdapter tags = ((GridView) row.findViewById(R.id.home_linetj_bq)).getAdapter();
		assertTrue(tags == null || tags.isEmpty());
	}

	@Test
	public void bannersAndLinesOpenTheirPages() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager banner = (ViewPager) main.findViewById(R.id.main_banner);
		// The banner gets its adapter and turns visible only after the banner data arrives.
		await(() -> banner.getAdapter() != null && banner.getVisibility() == View.VISIBLE);
		assertEquals(2, banner.getAdapter().getCount());

		// The first banner has no link; the second opens its page.
		((View) banner.getAdapter().instantiateItem(banner, 0)).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		((View) banner.getAdapter().instantiateItem(banner, 1)).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(UrlWebActivity.class.getName(), web.getComponent().getClassName());
		// The web page's URL is the server's base URL plus the second banner's file path.
		assertEquals(server.baseUrl() + "files/banner_2.png", web.getStringExtra("weburl"));
		UrlWebActivity page = Robolectric.buildActivity(UrlWebActivity.class, web).setup().get();
		assertTrue(texts(page.getWindow().getDecorView()).contains("详情"));

		await(() -> rows(main).getCount() == 4);
		// Row 0 opens SelectionDetailActivity with the line id tpl1; no local offers it in this
		// test, hence 0位当地人为您服务.
		rows(main).getView(0, null, (XListView) main.findViewById(R.id.main_list)).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectionDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("tpl1", detail.getStringExtra("id"));
		SelectionDetailActivity line = Robolectric.buildActivity(SelectionDetailActivity.class, detail).setup().get();
		await(() -> texts(line.getWindow().getDecorView()).contains("西湖一日游"));
		assertTrue(texts(line.getWindow().getDecorView()).contains("0位当地人为您服务"));
	}

	@Test
	public void collectedLinesLeaveTheHomeLinesCacheAlone() throws Exception
	{
		signUp("13800000009");
		// Loads the home lines, then the collected lines. A SelectionModel built afterwards starts
		// from the cached home lines, so an equal count shows that collecting did not replace
		// them.
		SelectionModel home = new SelectionModel(RuntimeEnvironment.getApplication());
		home.dataListServer();
		await(() -> home.selections.size() > 0);
		MineCollectModel collect = new MineCollectModel(RuntimeEnvironment.getApplication());
		collect.collectLineData();
		await(() -> "1".equals(collect.responsePublic.res_code));
		assertEquals(home.selections.size(), new SelectionModel(RuntimeEnvironment.getApplication()).selections.size());
	}

	@Test
	public void theCityScreenLeavesVolumeKeysToTheSystem() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_city).performClick();
		QuwanCityActivity city = Robolectric.buildActivity(QuwanCityActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Volume keys are not consumed and leave the picker open; back is consumed and finishes
		// it.
		assertFalse(city.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(city.isFinishing());
		assertTrue(city.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(city.isFinishing());
	}
}
