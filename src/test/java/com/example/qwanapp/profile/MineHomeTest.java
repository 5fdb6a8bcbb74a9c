/*
 * Checks the user's own home page, filled with profile fields, life photos and travel dynamics
 * seeded straight into the backend. It also covers the full-screen photo viewer, sharing,
 * replacing the header background, the title bar's switch on scrolling, and volume keys.
 * seedDynamics writes rows directly into the dynamics table, so the page loads them through its
 * normal requests.
 */
package com.example.qwanapp.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.mine.MineHomeActivity;
import com.example.qwanapp.activity.other.VPActivity;
import com.example.qwanapp.adapter.TravelDynamicAdapter;
import com.example.qwanapp.server.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Jobs 6 and 7: my home page, and its photos full screen. */
public class MineHomeTest extends ProfileTestCase
{
	@Test
	public void homePageShowsProfilePhotosAndDynamics() throws Exception
	{
		String userId = signUp("13800000031");
		user(userId).put("nickname", "小游").put("occupation", "教师").put("birthday", "19900215");
		seedPhotos(userId, 5);
		seedDynamics(userId, 6);

		MineHomeActivity home = next(tapMain(R.id.main_minehome), MineHomeActivity.class);
		await(() -> "小游".equals(text(home, R.id.top_view_title)));
		assertEquals("共5张", text(home, R.id.minehome_shz_number));
		assertEquals("教师", text(home, R.id.minehome_zhiye));
		// 水瓶座 is the zodiac sign for the seeded birthday, 19900215, which is 15 February.
		assertEquals("水瓶座", text(home, R.id.minehome_xingzuo));
		ListView list = (ListView) home.findViewById(R.id.minehome_listview);
		TravelDynamicAdapter rows = (TravelDynamicAdapter) adapter(list);
		// Six dynamics are seeded, but the first page holds 5 with the last seeded row, 动态6,
		// first. onLoadMore(1) fetches the sixth.
		assertEquals(5, rows.getCount());
		assertEquals("动态6", rows.list.get(0).content);
		home.onLoadMore(1);
		await(() -> rows.list.size() == 6);

		click(home, R.id.minehome_shz_2);
		VPActivity viewer = next(home, VPActivity.class);
		// minehome_shz_2 opens the viewer at zero-based position 1 over all 5 URLs, which the
		// viewer shows one-based as 2/5.
		assertEquals(1, started.getIntExtra("position", -1));
		assertEquals(5, started.getStringArrayListExtra("mUrlList").size());
		assertEquals("2/5", text(viewer, R.id.vp_index));

		click(home, R.id.top_view_share);
		dialogView(R.id.share_qq).performClick();
		// Sharing to QQ ends with 分享失败 in this test environment.
		await(() -> "分享失败".equals(toast()));

		click(home, R.id.minehome_headimg);
		galleryAndCrop(home);
		// The header tap goes through the gallery and the crop, and the uploaded file's URL
		// becomes the user's background.
		await(() -> user(userId).optString("background").startsWith("http://"));
		await(() -> "更换成功".equals(toast()));
	}

	@Test
	public void aRowAtTheTopBringsTheWhiteTitleBar() throws Exception
	{
		seedDynamics(signUp("13800000032"), 6);
		MineHomeActivity home = next(tapMain(R.id.main_minehome), MineHomeActivity.class);
		ListView list = (ListView) home.findViewById(R.id.minehome_listview);
		await(() -> list.getCount() > 6);
		// The header is taller than the list, and one scroll moves less than the list's height.
		int header = list.getChildAt(0).getHeight();
		// Scrolling half the header and then the rest plus 10 pixels moves the list 10 pixels past
		// the header's end. For a 600-pixel header that is 300, then 310.
		list.scrollListBy(header / 2);
		list.scrollListBy(header - header / 2 + 10);
		assertEquals(View.VISIBLE, home.findViewById(R.id.top_white).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.top_touming).getVisibility());
	}

	@Test
	public void volumeKeysAreLeftToTheSystem() throws Exception
	{
		signUp("13800000033");
		MineHomeActivity home = next(tapMain(R.id.main_minehome), MineHomeActivity.class);
		// false means MineHomeActivity did not consume the volume key.
		assertFalse(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	/**
	 * Adds n rows with content 动态1 to 动态n in that order, ids from the store's nextId, and counters
	 * as the string 0.
	 */
	private void seedDynamics(String userId, int n) throws Exception
	{
		for (int i = 1; i <= n; i++)
		{
			JSONObject row = new JSONObject().put("travelDynamicId", server.store().nextId()).put("userId", userId)
					.put("content", "动态" + i).put("releaseTime", Store.now()).put("imgList", new JSONArray())
					.put("location", "杭州市").put("pageView", "0").put("commentCount", "0");
			server.store().table("dynamics").add(row);
		}
	}
}
