/*
 * Opens another user's page from the discovery feed, through the dynamic's detail screen and its
 * author avatar, then exercises following, reporting, messaging, the services link and the guest
 * redirect to login. wangPosts seeds the author with an account, one dynamic and two photo rows
 * written straight to the store, and keeps the author's id in the field for later checks. Each
 * test then signs in a second account, or blanks the signed-in id, before open walks the screens,
 * so every action comes from a viewer rather than the author.
 */
package com.example.qwanapp.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.find.FindDetailActivity;
import com.example.qwanapp.activity.local.AboutMeActivity;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.activity.message.ChatActivity;
import com.example.qwanapp.activity.other.AccusationActivity;
import com.example.qwanapp.find.SocialCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 4: a person's page, reached from a dynamic's author. */
public class AboutMeTest extends SocialCase
{
	/**
	 * The author's user id, set by wangPosts and compared against report targets and chat extras.
	 */
	private String wang;

	/** 小王 has a dynamic and two photos; the viewer opens his page from the feed. */
	private AboutMeActivity open(MainActivity main) throws Exception
	{
		// The author's dynamic is the only one, so feed row 0 is it; tapping the row opens the
		// detail screen.
		feed(main, R.id.main_find).getView(0, null, null).performClick();
		FindDetailActivity detail = next(main, FindDetailActivity.class);
		// Waits for the detail's author to load before the avatar is tapped.
		await(() -> !((TextView) detail.findViewById(R.id.finddetail_username)).getText().toString().isEmpty());
		detail.findViewById(R.id.finddetail_img).performClick();
		AboutMeActivity about = next(detail, AboutMeActivity.class);
		await(() -> "小王".equals(((TextView) about.findViewById(R.id.top_view_title)).getText().toString()));
		return about;
	}

	private void wangPosts() throws Exception
	{
		wang = user("13800000001", "小王");
		publish("西湖边走走", 1);
		for (String url : new String[] {"http://127.0.0.1/files/a.png", "http://127.0.0.1/files/b.png"})
		{
			// Photo rows go straight into the store, each using its URL as its id.
			server.store().table("photos").add(new JSONObject().put("photoId", url).put("userId", wang).put("url", url));
		}
	}

	@Test
	public void followingPutsTheDynamicInTheFollowedFeed() throws Exception
	{
		wangPosts();
		user("13800000002", "小李");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// No follows exist yet, so the followed feed starts empty.
		assertEquals(0, feed(main, R.id.main_focus).getCount());
		AboutMeActivity about = open(main);
		ListView list = (ListView) about.findViewById(R.id.aboutme_listview);
		await(() -> inner(list) != null && inner(list).getCount() == 1);
		// The view count reads 1 because the detail screen was opened on the way here.
		assertTrue(rows(list).containsAll(java.util.Arrays.asList("小王", "西湖边走走", "浙江省 杭州市 西湖区", "浏览数(1)")));
		assertEquals(android.view.View.GONE, about.findViewById(R.id.aboutme_shenghuozhao2).getVisibility());

		TextView follow = (TextView) about.findViewById(R.id.aboutme_guanzhu);
		assertEquals("加关注", follow.getText().toString());
		follow.performClick();
		await(() -> "已关注".equals(follow.getText().toString()));
		// feed taps the entry again each time, so the followed list is reloaded and reflects the
		// follow.
		assertEquals("[西湖边走走]", contents(feed(main, R.id.main_focus).mDataList).toString());
		follow.performClick();
		await(() -> "加关注".equals(follow.getText().toString()));
		// Unfollowing empties the followed feed again.
		assertEquals(0, feed(main, R.id.main_focus).getCount());
	}

	@Test
	public void reportMessageAndServices() throws Exception
	{
		wangPosts();
		// Set in the store before the page is opened, so the page loads the author with this user
		// type.
		server.store().user(wang).put("userType", "L");
		user("13800000002", "小李");
		AboutMeActivity about = open(Robolectric.buildActivity(MainActivity.class).setup().get());

		about.findViewById(R.id.aboutme_share).performClick();
		// The share button's dialog holds the report option.
		ShadowDialog.getLatestDialog().findViewById(R.id.accusation).performClick();
		AccusationActivity report = next(about, AccusationActivity.class);
		report.findViewById(R.id.top_view_true).performClick();
		// Submitting with no reason chosen is refused with this toast.
		await(() -> "请选择举报原因".equals(ShadowToast.getTextOfLatestToast()));
		report.findViewById(R.id.accusation_reason2).performClick();
		report.findViewById(R.id.top_view_true).performClick();
		await(report::isFinishing);
		JSONObject row = server.store().table("accusations").get(0);
		// The three report fields are joined so one assertion checks target, type and reason
		// together; reason 2 is stored as type 2 with its text.
		assertEquals(wang + "/2/广告骚扰", row.getString("targetId") + "/" + row.getString("accusationType") + "/" + row.getString("accusationReason"));

		about.findViewById(R.id.aboutme_sendmessage).performClick();
		Intent chat = started(about);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(wang + " 小王", chat.getStringExtra("userId") + " " + chat.getStringExtra("nickname"));

		about.findViewById(R.id.aboutme_seeservice).performClick();
		Intent services = started(about);
		assertEquals(IndigeneDetailActivity.class.getName(), services.getComponent().getClassName());
		assertEquals(wang, services.getStringExtra("localId"));
	}

	@Test
	public void aGuestIsSentToLogin() throws Exception
	{
		wangPosts();
		// Blanks the stored user id, so the page is viewed with no signed-in account.
		as("");
		AboutMeActivity about = open(Robolectric.buildActivity(MainActivity.class).setup().get());
		about.findViewById(R.id.aboutme_sendmessage).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// started consumes each launch, so the second check sees the login started by the follow
		// tap.
		assertEquals(LoginActivity.class.getName(), started(about).getComponent().getClassName());
		about.findViewById(R.id.aboutme_guanzhu).performClick();
		assertEquals(LoginActivity.class.getName(), started(about).getComponent().getClassName());
		// The guest's follow tap must not reach the backend.
		assertTrue(server.store().table("follows").isEmpty());
	}
}
