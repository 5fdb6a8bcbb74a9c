/*
 * Drives the signed-in user's own-dynamics screen end to end: dynamics are seeded through publish,
 * the screen is opened from MainActivity's entry, and the list adapter is polled until the backend
 * rows arrive. One test edits a dynamic through PublishActivity and then deletes it, checking both
 * the shown list and the backend store. Another loads a second page through the list footer. The
 * third checks which album picks stay selected after grid pictures are removed. The private
 * helpers build the picker's result intent and replay the add tile, then 相册, tap sequence.
 */
package com.example.qwanapp.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.find.MineFeedActivity;
import com.example.qwanapp.activity.find.PublishActivity;
import com.example.qwanapp.adapter.MineFeedAdapter;
import com.example.qwanapp.photo.PickerActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 3: my dynamics, edited through PublishActivity and deleted. */
public class MineFeedTest extends SocialCase
{
	@Test
	public void editAndDeleteMyDynamic() throws Exception
	{
		// The account signed up here becomes the signed-in one, so both publishes below belong to
		// it.
		user("13800000001", "小王");
		// Two pictures let the edit below delete one and keep one; the id is kept to find this row
		// in the store afterwards.
		String id = publish("西湖边走走", 2);
		publish("灵隐寺", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_minefeed).performClick();
		// The intent is taken from what MainActivity started, so the screen gets exactly the
		// extras the entry sends.
		Intent intent = started(main);
		ActivityController<MineFeedActivity> controller = Robolectric.buildActivity(MineFeedActivity.class, intent).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.minefeed_list);
		// The list loads asynchronously and inner stays null until an adapter is set, hence the
		// null check before the count.
		await(() -> inner(list) != null && ((MineFeedAdapter) inner(list)).getCount() == 2);
		assertTrue(rows(list).containsAll(java.util.Arrays.asList("西湖边走走", "灵隐寺")));

		// The row at this position is the two-picture dynamic, as the image check after the edit
		// shows; feed_delete opens a dialog whose change option is taken next.
		list.getAdapter().getView(1, null, list).findViewById(R.id.feed_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_feed_change).performClick();
		intent = started(controller.get());
		// The extras carry the stored dynamic back into the form: the tags come back as the
		// comma-joined string publish sent, and the date comes back in a reformatted shape.
		assertEquals("MineFeedActivity", intent.getStringExtra("from"));
		assertEquals("美食,摄影", intent.getStringExtra("travelTags"));
		assertEquals("2026年06月01日", intent.getStringExtra("ddString"));
		PublishActivity edit = Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.publish_context)).setText("西湖边再走走");
		GridView grid = (GridView) edit.findViewById(R.id.publish_gv_img);
		// Grid position 0 is deleted next, so the picture at index 1 of the passed list is the one
		// that must survive.
		String kept = intent.getStringArrayListExtra("imageList").get(1);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.child_delete).performClick();
		edit.findViewById(R.id.top_view_true).performClick();
		await(edit::isFinishing);
		assertEquals("发布动态成功", ShadowToast.getTextOfLatestToast());
		JSONObject stored = server.store().find("dynamics", "travelDynamicId", id);
		// JSONArray.toString escapes each slash as \/, so the kept URL is escaped the same way;
		// the array must hold exactly that one entry.
		assertEquals("[\"" + kept.replace("/", "\\/") + "\"]", stored.getJSONArray("imageList").toString());

		// The pause and resume cycle is what the following await relies on to show the edited text
		// without reopening the screen.
		controller.pause().resume();
		await(() -> contents(((MineFeedAdapter) inner(list)).mFeedList).contains("西湖边再走走"));
		list.getAdapter().getView(1, null, list).findViewById(R.id.feed_delete).performClick();
		// Same dialog as before, this time answering with the delete option.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_feed_delete).performClick();
		await(() -> ((MineFeedAdapter) inner(list)).getCount() == 1);
		assertEquals("[灵隐寺]", contents(((MineFeedAdapter) inner(list)).mFeedList).toString());
		// The row read before the deletion must be gone from the dynamics table, not just from the
		// list.
		assertFalse(server.store().table("dynamics").contains(stored));
	}

	@Test
	public void aSecondPageOfMyDynamicsLoads() throws Exception
	{
		user("13800000001", "小王");
		// Eleven dynamics are one more than the first page of ten awaited below, so the second
		// page holds exactly one.
		for (int i = 0; i < 11; i++)
		{
			publish("动态" + i, 1);
		}
		MineFeedActivity feed = Robolectric.buildActivity(MineFeedActivity.class).setup().get();
		ListView list = (ListView) feed.findViewById(R.id.minefeed_list);
		await(() -> inner(list) != null && inner(list).getCount() == 10);
		// The last position of the wrapping adapter is the footer, which is searched for its
		// load-more text.
		withText(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), "加载更多").performClick();
		// A count of 11 means page two was appended to the ten rows already shown.
		await(() -> inner(list).getCount() == 11);
	}

	@Test
	public void deletedPicturesLeaveTheAlbumsPicksRight() throws Exception
	{
		user("13800000001", "小王");
		// With one server picture, the edit grid starts as that picture at position 0 followed by
		// the add tile.
		publish("西湖边走走", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_minefeed).performClick();
		MineFeedActivity mine = Robolectric.buildActivity(MineFeedActivity.class, started(main)).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.minefeed_list);
		await(() -> inner(list) != null && inner(list).getCount() == 1);
		inner(list).getView(0, null, list).findViewById(R.id.feed_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_feed_change).performClick();
		PublishActivity edit = Robolectric.buildActivity(PublishActivity.class, started(mine)).setup().get();
		// Granted before the album is opened, since that path asks for storage access.
		shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		GridView grid = (GridView) edit.findViewById(R.id.publish_gv_img);
		Uri pic = Uri.fromFile(png());

		// The pick after the server picture, deleted, is no longer selected in the album.
		shadowOf(edit).receiveResult(album(edit, grid).intent, Activity.RESULT_OK, picked(pic));
		// After the pick the grid is server picture, pick, add tile; position 1 removes the pick,
		// so the next album request must preselect nothing.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.child_delete).performClick();
		ShadowActivity.IntentForResult pick = album(edit, grid);
		assertEquals(0, pick.intent.getParcelableArrayListExtra(PickerActivity.EXTRA_SELECTED).size());

		// The server picture deleted leaves the pick selected.
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, picked(pic));
		// The grid is again server picture, pick, add tile; removing position 0 must shift the
		// pick's bookkeeping so it is still passed as selected.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.child_delete).performClick();
		assertEquals(Arrays.asList(pic), album(edit, grid).intent.getParcelableArrayListExtra(PickerActivity.EXTRA_SELECTED));
	}

	/** The album picker's result: this one picture, in a list of its own. */
	private static Intent picked(Uri pic)
	{
		return new Intent().putParcelableArrayListExtra(PickerActivity.EXTRA_RESULT, new ArrayList<Uri>(Arrays.asList(pic)));
	}

	/** Taps the grid's add tile, then 相册; gives the album picker's request. */
	private static ShadowActivity.IntentForResult album(PublishActivity p, GridView grid)
	{
		// The add tile is always the grid's last position, whatever the picture count; its image
		// view opens the source dialog.
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.child_iv).performClick();
		clickInDialog("相册");
		// Taking the request consumes it, so each call of album needs its own fresh tap.
		return shadowOf(p).getNextStartedActivityForResult();
	}
}
