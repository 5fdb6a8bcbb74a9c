/*
 * Checks MainActivity's 消息 and 通知 entries. Comments and a follow are made through FindModel and
 * OnclickModel as the app itself would make them, then as switches the signed-in id back to the
 * author, so each list is read from the receiver's side. only opens a fresh MainActivity on the
 * given entry and returns the single row its list shows.
 */
package com.example.qwanapp.message;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.find.FindDetailActivity;
import com.example.qwanapp.find.SocialCase;
import com.example.qwanapp.model.FindModel;
import com.example.qwanapp.model.OnclickModel;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 6: 消息 (others' comments on my dynamics) and 通知 (my notifications) on MainActivity. */
public class MessagesTest extends SocialCase
{
	@Test
	public void othersCommentShowsInMessagesAndOpensTheDynamic() throws Exception
	{
		String wang = user("13800000001", "小王");
		String id = publish("西湖边走走", 1);
		// The author's own comment must not appear among the messages; only insists on exactly one
		// row.
		comment("我自己的评论", id);
		user("13800000002", "小李");
		comment("好美", id);

		as(wang);
		View row = only(R.id.main_message);
		// The first two texts of the row are the commenter and the comment; index 3 holds the
		// dynamic's text.
		assertEquals(Arrays.asList("小李", "好美"), texts(row).subList(0, 2));
		assertEquals("西湖边走走", texts(row).get(3));
		row.performClick();
		// The row was built with only's MainActivity as its context, which is the activity that
		// starts the detail.
		FindDetailActivity detail = next((MainActivity) row.getContext(), FindDetailActivity.class);
		ListView list = (ListView) detail.findViewById(R.id.finddetail_list);
		// In the detail list a comment shows as the name and text joined by a full-width colon.
		await(() -> rows(list).containsAll(Arrays.asList("小王", "西湖边走走", "小李：好美")));
	}

	@Test
	public void newFollowerShowsInNotifications() throws Exception
	{
		String wang = user("13800000001", "小王");
		user("13800000002", "小李");
		OnclickModel focus = new OnclickModel(app());
		// The follow is made while the second account is signed in, before switching back to the
		// followed one.
		focus.focus("1", "1", "", wang);
		await(() -> !"".equals(focus.responsePublic.res_code));

		as(wang);
		assertEquals(Arrays.asList("新的关注", "小李关注了你"), texts(only(R.id.main_notify)).subList(0, 2));
	}

	/** Taps the entry on a new MainActivity and gives the one row its list shows. */
	private View only(int entry) throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(entry).performClick();
		ListView list = (ListView) main.findViewById(R.id.main_list);
		// Waiting for exactly one row also fails if unexpected rows appear.
		await(() -> inner(list).getCount() == 1);
		return inner(list).getView(0, null, list);
	}

	private void comment(String text, String id) throws Exception
	{
		FindModel model = new FindModel(app());
		model.userComment(text, id);
		// commentStatus turning "1" marks the comment as accepted.
		await(() -> "1".equals(model.commentStatus));
	}
}
