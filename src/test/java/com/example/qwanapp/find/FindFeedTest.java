/*
 * Drives the find feed through MainActivity with the SocialCase helpers: users are created, the
 * last one stays logged in, and dynamics are published as the current user. Tests open a dynamic's
 * detail, comment on it, mark it uninteresting or unblock its author, then fetch the feed again to
 * see the change.
 */
package com.example.qwanapp.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.edit.SetActivity;
import com.example.qwanapp.activity.find.FindDetailActivity;
import com.example.qwanapp.activity.other.BlackListActivity;
import com.example.qwanapp.adapter.FindAdapter;
import com.example.qwanapp.server.AccountRoutes;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 2: the find feed on MainActivity, a dynamic's detail and its comments; unblocking an author. */
public class FindFeedTest extends SocialCase
{
	@Test
	public void aCommentRaisesTheCount() throws Exception
	{
		// 小王 publishes and 小李 signs up last, so 小李 is both the viewer and the commenter.
		user("13800000001", "小王");
		publish("西湖边走走", 1);
		user("13800000002", "小李");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FindAdapter feed = feed(main, R.id.main_find);
		feed.getView(0, null, null).performClick();
		FindDetailActivity detail = next(main, FindDetailActivity.class);
		ListView list = (ListView) detail.findViewById(R.id.finddetail_list);
		TextView count = (TextView) detail.findViewById(R.id.finddetail_comment);
		await(() -> "评论(0)".equals(count.getText().toString()));
		// Opening the detail shows the author, the content, the tags and a view count of one.
		assertTrue(rows(list).containsAll(java.util.Arrays.asList("小王", "西湖边走走", "美食 摄影", "浏览数(1)")));

		((EditText) detail.findViewById(R.id.finddetail_edit)).setText("好美");
		// Sending adds the row 小李：好美, raises the count and empties the input; the feed fetched
		// again shows the new count too.
		detail.findViewById(R.id.finddetail_send).performClick();
		await(() -> "评论(1)".equals(count.getText().toString()));
		assertTrue(rows(list).contains("小李：好美"));
		assertEquals("", ((EditText) detail.findViewById(R.id.finddetail_edit)).getText().toString());
		assertTrue(texts(feed(main, R.id.main_find).getView(0, null, null)).contains("评论(1)"));
	}

	@Test
	public void notInterestedTakesTheDynamicOffMyFeed() throws Exception
	{
		user("13800000001", "小王");
		publish("西湖边走走", 1);
		publish("灵隐寺", 1);
		user("13800000002", "小李");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FindAdapter feed = feed(main, R.id.main_find);
		assertEquals(2, feed.getCount());
		// Index 1 is 西湖边走走, the older dynamic, since once it is hidden only 灵隐寺 remains at index
		// 0.
		feed.getView(1, null, null).performClick();
		FindDetailActivity detail = next(main, FindDetailActivity.class);
		detail.findViewById(R.id.top_view_share).performClick();
		// 不感兴趣 sits in the share dialog; the store gains an uninterests row, and a freshly fetched
		// feed leaves the dynamic out.
		ShadowDialog.getLatestDialog().findViewById(R.id.uninterested).performClick();
		await(() -> !server.store().table("uninterests").isEmpty());
		feed = feed(main, R.id.main_find);
		assertEquals(1, feed.getCount());
		assertEquals("灵隐寺", feed.mDataList.get(0).content);
	}

	@Test
	public void unblockingFromTheBlackListBringsTheirDynamicsBack() throws Exception
	{
		String wang = user("13800000001", "小王");
		publish("西湖边走走", 1);
		String li = user("13800000002", "小李");
		// 小李 blocks 小王 straight in the store, so 小王's dynamic is missing from 小李's feed.
		server.store().table(AccountRoutes.BLOCKS).add(new JSONObject().put("userId", li).put("blockUserId", wang).put("blockTime", "2026-06-01 10:00:00"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(0, feed(main, R.id.main_find).getCount());
		main.findViewById(R.id.main_set).performClick();
		SetActivity set = next(main, SetActivity.class);
		set.findViewById(R.id.set_black).performClick();
		ListView list = (ListView) next(set, BlackListActivity.class).findViewById(R.id.black_listview);
		await(() -> inner(list).getCount() == 1);
		// Removing the row unblocks 小王; the black list empties and the feed shows the dynamic
		// again.
		inner(list).getView(0, null, list).findViewById(R.id.black_remove).performClick();
		await(() -> inner(list).getCount() == 0);
		assertEquals(Arrays.asList("西湖边走走"), contents(feed(main, R.id.main_find).mDataList));
	}
}
