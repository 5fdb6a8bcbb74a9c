/*
 * Walks a new user through becoming a local from the completed-profile screen, then through
 * real-name verification, and checks the prompt about unsaved changes. Submit is tapped after each
 * partly filled stage, and the toast names the first field still missing. That fixes the order in
 * which the screen checks its fields: age, at least five life photos, language, then the personal
 * introduction. Child screens either run for real and hand back their result through giveBack, or
 * are answered directly with receiveResult and result code 2. Success is read from the backend's
 * user row and from the oauth_token preferences.
 */
package com.example.qwanapp.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.edit.IdenPhotoActivity;
import com.example.qwanapp.activity.edit.LanguageActivity;
import com.example.qwanapp.activity.edit.LifePhotoActivity;
import com.example.qwanapp.activity.edit.PersonalDetailsBActivity;
import com.example.qwanapp.activity.edit.RealNameBActivity;
import com.example.qwanapp.activity.mine.AboutMineActivity;
import com.example.qwanapp.protocol.USERTAGS;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 4 and 5: becoming a local through the completed profile, and real-name verification. */
public class LocalTest extends ProfileTestCase
{
	@Test
	public void aCompleteProfileMakesALocal() throws Exception
	{
		String userId = signUp("13800000021");
		PersonalDetailsBActivity b = next(tapMain(R.id.main_locale), PersonalDetailsBActivity.class);
		// Opened with from set to LocaleActivity, the editor shows the title 完善资料 and a 提交 button.
		assertEquals("LocaleActivity", started.getStringExtra("from"));
		assertEquals("完善资料", text(b, R.id.top_view_title));
		assertEquals("提交", text(b, R.id.top_view_true));
		type(b, R.id.psesonal_nickname, "阿杭");
		type(b, R.id.psesonal_job, "导游");
		click(b, R.id.top_view_true);
		assertEquals("请填写星座年龄", toast());
		click(b, R.id.psesonal_layout_age);
		// The age screen is not run: its result is delivered directly with code 2 and a da of
		// 19900215.
		shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivity(), 2, new Intent().putExtra("da", "19900215"));
		click(b, R.id.top_view_true);
		assertEquals("请上传至少5张生活照", toast());

		// The photos are seeded before the life-photo screen opens, so it loads 5 and the editor
		// then shows 5/100.
		seedPhotos(userId, 5);
		click(b, R.id.psesonal_layout_imgs);
		LifePhotoActivity photos = next(b, LifePhotoActivity.class);
		Intent request = started;
		assertTrue(photos.findViewById(R.id.lifephone_hint).isShown());
		await(() -> "5".equals(lifeCount(photos)));
		click(photos, R.id.top_view_back);
		giveBack(b, request, photos);
		assertEquals("5/100", text(b, R.id.psesonal_img_number));

		click(b, R.id.psesonal_layout_sex);
		// 确定 accepts whatever the sex picker shows first.
		clickDialogText("确定");
		click(b, R.id.psesonal_layout_hometown);
		// Sex, hometown and tags are filled here, and the next submit goes on to ask for the
		// language, not for any of them.
		shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivity(), 2, new Intent().putExtra("cityCode", "330100").putExtra("curCity", "杭州市"));
		USERTAGS tag = new USERTAGS();
		tag.setUserTagId("s1");
		tag.setUserTagName("吃货");
		ArrayList<USERTAGS> tags = new ArrayList<USERTAGS>();
		tags.add(tag);
		click(b, R.id.psesonal_layout_feature);
		shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivity(), 2,
				new Intent().putExtra("tags", tags).putExtra("userTags", new ArrayList<USERTAGS>()).putExtra("systemTags", tags));
		click(b, R.id.top_view_true);
		assertEquals("请选择语言种类", toast());

		click(b, R.id.psesonal_layout_language);
		LanguageActivity language = next(b, LanguageActivity.class);
		// request is reassigned because next has overwritten started with the language screen's
		// intent.
		request = started;
		ListView languages = (ListView) language.findViewById(R.id.language_list);
		// Checking the first two rows gives 中文,English, joined by a comma without a space.
		languages.setItemChecked(0, true);
		languages.setItemChecked(1, true);
		click(language, R.id.top_view_true);
		giveBack(b, request, language);
		assertEquals("中文,English", text(b, R.id.psesonal_language));
		click(b, R.id.top_view_true);
		assertEquals("请填写关于您的个人介绍", toast());

		click(b, R.id.psesonal_layout_abme);
		AboutMineActivity about = next(b, AboutMineActivity.class);
		request = started;
		type(about, R.id.aboutmine_content, "土生土长的杭州人");
		click(about, R.id.top_view_true);
		giveBack(b, request, about);

		// One guide-card image is added. The count 1/3 and the user's one-element guideCardList
		// show it was uploaded before the final submit.
		click(b, R.id.psesonal_layout_paperimgs);
		IdenPhotoActivity iden = next(b, IdenPhotoActivity.class);
		request = started;
		click(iden, R.id.iden_guide_add);
		shadowOf(iden).receiveResult(shadowOf(iden).getNextStartedActivity(), Activity.RESULT_OK, picked("guide.jpg"));
		await(() -> ((android.view.ViewGroup) iden.findViewById(R.id.iden_guide_imgs)).getChildCount() == 1);
		click(iden, R.id.top_view_back);
		giveBack(b, request, iden);
		assertEquals("1/3", text(b, R.id.psesonal_paperimg_number));
		assertEquals(1, user(userId).optJSONArray("guideCardList").length());

		// The last submit closes the screen and sets userType to L, both in the backend and in the
		// oauth_token preferences. A second tap on main_locale is then refused with 您已是本地人.
		click(b, R.id.top_view_true);
		await(b::isFinishing);
		assertEquals("提交成功，您已成为本地人", toast());
		assertEquals("L", user(userId).optString("userType"));
		assertEquals("土生土长的杭州人", user(userId).optString("description"));
		await(() -> "L".equals(RuntimeEnvironment.getApplication().getSharedPreferences("oauth_token", Context.MODE_PRIVATE).getString("userType", "")));

		tapMain(R.id.main_locale);
		await(() -> "您已是本地人".equals(toast()));
	}

	/**
	 * Returns the list's row count as text, or an empty string while no adapter is set, so the
	 * await lambda can compare before the list has loaded.
	 */
	private static String lifeCount(LifePhotoActivity photos)
	{
		ListView list = (ListView) photos.findViewById(R.id.lifephone_listview);
		return adapter(list) == null ? "" : String.valueOf(adapter(list).getCount());
	}

	@Test
	public void realNameMakesACertifiedUser() throws Exception
	{
		String userId = signUp("13800000022");
		MainActivity main = tapMain(R.id.main_realname);
		// The dialog opened by main_realname is answered with its no button, which leads to
		// RealNameBActivity started with userType U.
		dialogView(R.id.no).performClick();
		RealNameBActivity realName = next(main, RealNameBActivity.class);
		assertEquals("U", started.getStringExtra("userType"));
		type(realName, R.id.realname_name, "张三");
		click(realName, R.id.realname_submit);
		assertEquals("请输入身份证号", toast());
		// A missing ID number is refused at once. The first 18-character number is refused only
		// after the test waits for the toast, and the screen stays open. The number that differs
		// only by its last character, X, is accepted.
		type(realName, R.id.realname_idcard, "110105194912310021");
		click(realName, R.id.realname_submit);
		await(() -> "身份证号不正确".equals(toast()));
		assertFalse(realName.isFinishing());
		type(realName, R.id.realname_idcard, "11010519491231002X");
		click(realName, R.id.realname_submit);
		await(realName::isFinishing);
		// Acceptance makes the user C in the backend and in the oauth_token preferences, which
		// also keep the real name.
		assertEquals("C", user(userId).optString("userType"));
		assertEquals("C", RuntimeEnvironment.getApplication().getSharedPreferences("oauth_token", Context.MODE_PRIVATE).getString("userType", ""));
		assertEquals("张三", RuntimeEnvironment.getApplication().getSharedPreferences("oauth_token", Context.MODE_PRIVATE).getString("realName", ""));
	}

	@Test
	public void anEditedNicknameOrJobAsksBeforeLeaving() throws Exception
	{
		signUp("13800000023");
		PersonalDetailsBActivity b = next(tapMain(R.id.main_locale), PersonalDetailsBActivity.class);
		type(b, R.id.psesonal_nickname, "阿杭");
		// Either edit alone is enough to stop the screen closing. A changed nickname makes the
		// back key show the prompt. After no keeps the screen, a changed job with an emptied
		// nickname stops top_view_back from finishing it.
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(b.isFinishing());
		assertEquals("退出将不保存修改信息，请问是否退出?", ((android.widget.TextView) dialogView(R.id.dialog_message)).getText().toString());
		dialogView(R.id.no).performClick();
		type(b, R.id.psesonal_nickname, "");
		type(b, R.id.psesonal_job, "导游");
		click(b, R.id.top_view_back);
		assertFalse(b.isFinishing());
	}
}
