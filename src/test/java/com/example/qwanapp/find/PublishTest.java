/*
 * Publishes a travel dynamic through the full PublishActivity form, reached from MainActivity's
 * release entry, and follows it into the discovery feed, the image server and the own-dynamics
 * list. A second test checks that an empty text is refused before anything is stored. open
 * captures the launch intent, checks the tag list the entry passes and confirms the date dialog,
 * so each test starts with a date set. hasValue searches a dialog's view tree for a NumberPicker
 * offering a given value, used to wait until the area lists are loaded.
 */
package com.example.qwanapp.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.find.MineFeedActivity;
import com.example.qwanapp.activity.find.PublishActivity;
import com.example.qwanapp.adapter.FindAdapter;
import com.example.qwanapp.adapter.MineFeedAdapter;
import com.example.qwanapp.photo.PickerActivity;
import com.example.qwanapp.protocol.FINDDATA;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 1: publishing a travel dynamic from MainActivity's 发布动态. */
public class PublishTest extends SocialCase
{
	private PublishActivity open(MainActivity main) throws Exception
	{
		main.findViewById(R.id.main_release).performClick();
		Intent intent = started(main);
		// The tag list is passed through the launch intent, in this order; 美食 below is picked from
		// it.
		assertEquals(Arrays.asList("美食", "摄影", "徒步", "亲子", "古镇"), intent.getStringArrayListExtra("travelTagList"));
		PublishActivity p = Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
		// Confirms the date dialog's preset value, so the date field is filled before each test's
		// own steps.
		p.findViewById(R.id.publish_date_layout).performClick();
		clickInDialog("确定");
		return p;
	}

	@Test
	public void twoPicturesShowInTheFeedAndInMyDynamics() throws Exception
	{
		user("13800000001", "小王");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PublishActivity p = open(main);
		((EditText) p.findViewById(R.id.publish_context)).setText("西湖边走走");
		// One tag is chosen and confirmed; the published row must then carry that tag alone.
		p.findViewById(R.id.publish_bq_layout).performClick();
		clickInDialog("美食");
		clickInDialog("确定");
		// Until the area lists are in, one of their chain of ProgressDialogs shows, not necessarily the latest dialog.
		await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		p.findViewById(R.id.publish_address_layout).performClick();
		// The districts arrive asynchronously, so the wait holds until a picker in the address
		// dialog offers this one.
		await(() -> hasValue(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "西湖区"));
		clickInDialog("确定");
		// Province, city and district are joined with single spaces.
		assertEquals("浙江省 杭州市 西湖区", ((TextView) p.findViewById(R.id.publish_address)).getText().toString());

		shadowOf(p.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		GridView grid = (GridView) p.findViewById(R.id.publish_gv_img);
		// With no pictures yet, the grid holds only the add tile, at position 0.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.child_iv).performClick();
		clickInDialog("相册");
		ShadowActivity.IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(PickerActivity.class.getName(), pick.intent.getComponent().getClassName());
		ArrayList<Uri> picked = new ArrayList<Uri>(Arrays.asList(Uri.fromFile(png()), Uri.fromFile(png())));
		shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(PickerActivity.EXTRA_RESULT, picked));
		// Two picks plus the add tile make three grid entries.
		assertEquals(3, grid.getAdapter().getCount());

		p.findViewById(R.id.top_view_true).performClick();
		await(p::isFinishing);
		assertEquals("发布动态成功", ShadowToast.getTextOfLatestToast());

		FindAdapter feed = feed(main, R.id.main_find);
		// The dynamic is the only one stored, so it is row 0; nobody has viewed or commented on it
		// yet, hence both counts of zero.
		assertTrue(texts(feed.getView(0, null, null)).containsAll(Arrays.asList("小王", "西湖边走走", "浙江省 杭州市 西湖区", "浏览数(0)", "评论(0)")));
		FINDDATA row = feed.mDataList.get(0);
		assertEquals(Arrays.asList("美食"), row.travelTags);
		assertEquals(2, row.imageList.size());
		for (String url : row.imageList)
		{
			// A 200 response for each URL shows the uploaded files are reachable where the feed
			// says they are.
			assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
		}

		main.findViewById(R.id.main_minefeed).performClick();
		MineFeedActivity mine = next(main, MineFeedActivity.class);
		ListView mineList = (ListView) mine.findViewById(R.id.minefeed_list);
		// Polling the adapter's content list avoids building row views on every poll; rows are
		// built once afterwards.
		await(() -> inner(mineList) != null && contents(((MineFeedAdapter) inner(mineList)).mFeedList).contains("西湖边走走"));
		assertTrue(rows(mineList).containsAll(Arrays.asList("小王", "西湖边走走", "浏览数(0)", "评论(0)")));
	}

	@Test
	public void anEmptyTextIsRefused() throws Exception
	{
		user("13800000001", "小王");
		PublishActivity p = open(Robolectric.buildActivity(MainActivity.class).setup().get());
		// Only the text is left empty; open has already set the date.
		p.findViewById(R.id.top_view_true).performClick();
		assertEquals("说说你的想法吧", ShadowToast.getTextOfLatestToast());
		// The refusal happens before any request reaches the backend.
		assertTrue(server.store().table("dynamics").isEmpty());
	}

	/**
	 * Depth first; a NumberPicker without displayed values is still a ViewGroup, so its children
	 * are searched too.
	 */
	private static boolean hasValue(View v, String value)
	{
		if (v instanceof NumberPicker && ((NumberPicker) v).getDisplayedValues() != null)
		{
			return Arrays.asList(((NumberPicker) v).getDisplayedValues()).contains(value);
		}
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				if (hasValue(((ViewGroup) v).getChildAt(i), value))
				{
					return true;
				}
			}
		}
		return false;
	}
}
