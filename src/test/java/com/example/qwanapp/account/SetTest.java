/*
 * Tests the settings screen. Every test starts through openSet, with a user just signed up on
 * MainActivity. Log out is checked on the session preferences, on two cache files under FILEPATH
 * and the package name, and on a task-clearing restart as a guest. The other tests cover password
 * change checks, stored feedback, the about texts, and an update check against the version in the
 * backend's catalogue.
 */
package com.example.qwanapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.edit.AboutQWActivity;
import com.example.qwanapp.activity.edit.ChangePwdActivity;
import com.example.qwanapp.activity.edit.IdeaActivity;
import com.example.qwanapp.activity.edit.SetActivity;
import com.example.qwanapp.pb.ProtocolConst;

import java.io.File;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen and what it opens: update check, password change, feedback, about, log out. */
public class SetTest extends AccountTestCase
{
	/** A signed-up user on MainActivity, then its 设置 entry. */
	SetActivity openSet() throws Exception
	{
		signUp("13800000031");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_set).performClick();
		return next(main, SetActivity.class);
	}

	@Test
	public void logoutEmptiesPrefsRemovesCacheAndReturnsAsGuest() throws Exception
	{
		SetActivity set = openSet();
		// The cache directory is FILEPATH plus the package name. AppTestCase deleted FILEPATH
		// before the test, so it is created here.
		File dir = new File(ProtocolConst.FILEPATH + "/" + RuntimeEnvironment.getApplication().getPackageName());
		dir.mkdirs();
		File notify = new File(dir, "notifyData.dat");
		File mine = new File(dir, "mineUserData.dat");
		// Both files must be newly created, so their absence afterwards is due to the log out.
		assertTrue(notify.createNewFile() && mine.createNewFile());
		set.findViewById(R.id.logoff).performClick();
		// The four session keys stay present but empty. Copying them into a TreeMap sorts the
		// keys, so the string comparison does not depend on map order.
		assertEquals("{account=, oauth_token=, userId=, userType=}", new TreeMap<String, Object>(prefs().getAll()).toString());
		assertFalse(notify.exists());
		assertFalse(mine.exists());
		assertTrue(set.isFinishing());
		Intent it = shadowOf(set).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), it.getComponent().getClassName());
		// The restart intent must carry FLAG_ACTIVITY_CLEAR_TASK, which clears the existing task
		// before MainActivity starts.
		assertTrue((it.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, it).setup().get();
		assertEquals("游客", ((TextView) main.findViewById(R.id.main_user)).getText().toString());
	}

	@Test
	public void changePasswordChecksOldAndConfirmation() throws Exception
	{
		SetActivity set = openSet();
		set.findViewById(R.id.set_changepwd).performClick();
		ChangePwdActivity change = next(set, ChangePwdActivity.class);
		type(change, R.id.changepwd_old, "wrong");
		type(change, R.id.changepwd_new, "newpass1");
		type(change, R.id.changepwd_confirm, "newpass1");
		change.findViewById(R.id.changepwd_submit).performClick();
		// The wrong old password is reported even though the new password and its confirmation
		// match.
		awaitToast("原密码错误");
		type(change, R.id.changepwd_old, "secret1");
		// The old password is now correct, but the confirmation no longer matches.
		type(change, R.id.changepwd_confirm, "newpass2");
		change.findViewById(R.id.changepwd_submit).performClick();
		awaitToast("两次输入的新密码不一致");
		assertFalse(change.isFinishing());
		type(change, R.id.changepwd_confirm, "newpass1");
		change.findViewById(R.id.changepwd_submit).performClick();
		await(change::isFinishing);
		assertEquals("newpass1", server.store().userByAccount("13800000031").optString("password"));
	}

	@Test
	public void feedbackIsStored() throws Exception
	{
		SetActivity set = openSet();
		set.findViewById(R.id.set_feedback).performClick();
		IdeaActivity idea = next(set, IdeaActivity.class);
		// Submitting with no content shows this prompt; the single row asserted below shows
		// nothing was stored.
		idea.findViewById(R.id.idea_submit).performClick();
		awaitToast("请输入反馈内容");
		type(idea, R.id.idea_content, "希望多开几个城市");
		type(idea, R.id.idea_contact, "qq 12345");
		idea.findViewById(R.id.idea_submit).performClick();
		await(idea::isFinishing);
		List<JSONObject> rows = server.store().table("opinions");
		assertEquals(1, rows.size());
		assertEquals("希望多开几个城市", rows.get(0).optString("content"));
		assertEquals("qq 12345", rows.get(0).optString("contact"));
		// The feedback row carries the userId of the signed-in user from the preferences.
		assertEquals(prefs().getString("userId", ""), rows.get(0).optString("userId"));
	}

	@Test
	public void aboutShowsNameAndVersion() throws Exception
	{
		SetActivity set = openSet();
		set.findViewById(R.id.set_aboutqw).performClick();
		AboutQWActivity about = next(set, AboutQWActivity.class);
		List<String> texts = texts(about.getWindow().getDecorView());
		assertTrue(texts.contains(about.getString(R.string.app_name)));
		// The about screen must show the version as 版本 1.0.
		assertTrue(texts.contains("版本 1.0"));
	}

	@Test
	public void updateCheckTellsWhetherANewerVersionExists() throws Exception
	{
		SetActivity set = openSet();
		set.findViewById(R.id.set_update).performClick();
		// With the catalogue unchanged, the app counts as up to date.
		awaitToast("已是最新版本");
		// Raising the catalogue's versionCode to 2 makes the next check find a newer version, and
		// versionName 1.1 appears in the dialog title.
		server.store().catalogue().getJSONObject("appVersion").put("versionCode", "2").put("versionName", "1.1");
		set.findViewById(R.id.set_update).performClick();
		// Waits until an alert dialog is showing, because the reply arrives through the looper.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle().toString());
	}
}
