/*
 * Drives PersonalDetailsActivity from the main screen: a full edit saved and reopened, an empty
 * nickname refused, the tag screen's selection limit and deletion, and the prompt before leaving
 * unsaved edits. Child screens such as the age, hometown and tag pickers run for real. Their
 * request intent is kept from started, and their result is handed back with giveBack before the
 * editor's text is read. Saved values are checked both in the backend's user row and by reopening
 * the editor.
 */
package com.example.qwanapp.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.edit.HometownActivity;
import com.example.qwanapp.activity.edit.PersonalAgeActivity;
import com.example.qwanapp.activity.edit.PersonalDetailsActivity;
import com.example.qwanapp.activity.edit.PersonalLabelActivity;

import org.json.JSONArray;
import org.junit.Test;

/** Jobs 1 and 2: editing my profile, and my personal tags. */
public class ProfileTest extends ProfileTestCase
{
	@Test
	public void profileEditedAndSavedIsReadBack() throws Exception
	{
		String userId = signUp("13800000001");
		MainActivity main = tapMain(R.id.main_profile);
		PersonalDetailsActivity details = next(main, PersonalDetailsActivity.class);
		// A new user has no hometown, so the field shows the 请选择 placeholder.
		assertEquals("请选择", text(details, R.id.psesonal_hometown));

		click(details, R.id.psesonal_headimg);
		galleryAndCrop(details);
		type(details, R.id.psesonal_nickname, "小明");
		type(details, R.id.psesonal_job, "摄影师");
		click(details, R.id.psesonal_layout_sex);
		// Accepting the sex picker's default gives M in the backend and 男 on screen.
		clickDialogText("确定");

		click(details, R.id.psesonal_layout_age);
		PersonalAgeActivity age = next(details, PersonalAgeActivity.class);
		Intent ageRequest = started;
		click(age, R.id.psesonalage_layout);
		clickDialogText("确定");
		click(age, R.id.top_view_true);
		giveBack(details, ageRequest, age);
		// The birthday is taken from the age screen's own result, so the checks below follow
		// whatever date its picker proposed.
		String birthday = shadowOf(age).getResultIntent().getStringExtra("da");

		click(details, R.id.psesonal_layout_hometown);
		HometownActivity hometown = next(details, HometownActivity.class);
		Intent hometownRequest = started;
		await(() -> texts(hometown.findViewById(R.id.hometown_list)).contains("成都市"));
		android.widget.ListView cities = (android.widget.ListView) hometown.findViewById(R.id.hometown_list);
		int chengdu = texts(cities).indexOf("成都市");
		cities.performItemClick(cities.getChildAt(chengdu), chengdu, chengdu);
		giveBack(details, hometownRequest, hometown);
		assertEquals("成都市", text(details, R.id.psesonal_hometown));

		click(details, R.id.top_view_true);
		await(details::isFinishing);
		assertEquals("保存成功", toast());
		// Saving closes the editor with 保存成功, and because the cropped head image was uploaded,
		// icon is an http URL.
		assertEquals("M", user(userId).optString("sex"));
		assertTrue(user(userId).optString("icon").startsWith("http://"));

		PersonalDetailsActivity again = next(tapMain(R.id.main_profile), PersonalDetailsActivity.class);
		assertEquals("小明", text(again, R.id.psesonal_nickname));
		assertEquals("摄影师", text(again, R.id.psesonal_job));
		assertEquals("男", text(again, R.id.psesonal_sex));
		assertEquals("成都市", text(again, R.id.psesonal_hometown));
		assertEquals(birthday, user(userId).optString("birthday"));
		// The age text must end with 岁, a space and the sign for the birthday's month and day. For
		// 19900215, substring(4, 6) is 02 and substring(6, 8) is 15.
		assertTrue(text(again, R.id.psesonal_age).endsWith("岁 " + com.example.qwanapp.pb.VerifyUtil.getAstro(birthday.substring(4, 6), birthday.substring(6, 8))));
	}

	@Test
	public void emptyNicknameIsRefused() throws Exception
	{
		String userId = signUp("13800000002");
		PersonalDetailsActivity details = next(tapMain(R.id.main_profile), PersonalDetailsActivity.class);
		// Two spaces count as empty: the save is refused, the editor stays open, and nickname in
		// the backend stays empty.
		type(details, R.id.psesonal_nickname, "  ");
		click(details, R.id.top_view_true);
		assertEquals("昵称不能为空", toast());
		assertFalse(details.isFinishing());
		assertEquals("", user(userId).optString("nickname"));
	}

	@Test
	public void tagsAreAddedSelectedAtMostNineAndDeleted() throws Exception
	{
		String userId = signUp("13800000003");
		PersonalDetailsActivity details = next(tapMain(R.id.main_profile), PersonalDetailsActivity.class);
		click(details, R.id.psesonal_layout_feature);
		PersonalLabelActivity label = next(details, PersonalLabelActivity.class);
		Intent labelRequest = started;
		GridView mine = (GridView) label.findViewById(R.id.pslable_mygv);
		GridView hot = (GridView) label.findViewById(R.id.pslable_hotgv);
		// A hot tag adds a custom copy of it; then typed tags up to ten.
		hot.getAdapter().getView(0, null, hot).performClick();
		await(() -> mine.getAdapter().getCount() == 1);
		// Together with the copy of hot tag 0, the loop's 标签2 to 标签10 make ten tags.
		for (int i = 2; i <= 10; i++)
		{
			type(label, R.id.pslable_enter, "标签" + i);
			click(label, R.id.pslable_add);
			int n = i;
			await(() -> mine.getAdapter().getCount() == n);
		}
		// Only the first nine tags are selected. Tapping the tenth, 标签10, is refused with the
		// limit toast, and the count stays at 9/9.
		assertEquals("当前已选9/9", text(label, R.id.pslable_number));
		mine.getAdapter().getView(9, null, mine).performClick();
		assertEquals("最多可选9个标签", toast());
		assertEquals("当前已选9/9", text(label, R.id.pslable_number));

		// Unselect the first, then delete the second in delete mode.
		mine.getAdapter().getView(0, null, mine).performClick();
		mine.getAdapter().getView(0, null, mine);
		// Unselecting the first tag drops the count to 8/9. Deleting 标签2 in delete mode then
		// leaves 9 tags, which are saved as userTags.
		assertEquals("当前已选8/9", text(label, R.id.pslable_number));
		click(label, R.id.pslable_delete);
		mine.getAdapter().getView(1, null, mine).findViewById(R.id.biaoqian_delete).performClick();
		await(() -> mine.getAdapter().getCount() == 9);
		assertEquals(9, user(userId).optJSONArray("userTags").length());

		click(label, R.id.top_view_back);
		giveBack(details, labelRequest, label);
		// The selected tags are now 标签3 to 标签9: nine, minus the unselected first tag and the
		// deleted 标签2, gives the 7 saved tags. The summary shows the first two, then ....
		assertEquals("标签3,标签4...", text(details, R.id.psesonal_feature));
		type(details, R.id.psesonal_nickname, "小红");
		click(details, R.id.top_view_true);
		await(details::isFinishing);
		JSONArray saved = user(userId).optJSONArray("tags");
		assertEquals(7, saved.length());
		assertEquals("标签3", saved.getJSONObject(0).optString("userTagName"));
	}

	@Test
	public void anEditedNicknameOrJobAsksBeforeLeaving() throws Exception
	{
		String userId = signUp("13800000004");
		user(userId).put("icon", server.fileUrl("banner_1.png"));
		PersonalDetailsActivity details = next(tapMain(R.id.main_profile), PersonalDetailsActivity.class);
		type(details, R.id.psesonal_job, "摄影师");
		// Editing the job alone makes the back key show the prompt. After no, clearing the job and
		// editing the nickname likewise keeps top_view_back from finishing the editor.
		details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(details.isFinishing());
		assertEquals("退出将不保存修改信息，请问是否退出?", ((android.widget.TextView) dialogView(R.id.dialog_message)).getText().toString());
		dialogView(R.id.no).performClick();
		type(details, R.id.psesonal_job, "");
		type(details, R.id.psesonal_nickname, "小明");
		click(details, R.id.top_view_back);
		assertFalse(details.isFinishing());
	}
}
