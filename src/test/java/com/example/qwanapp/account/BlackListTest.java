/*
 * Covers blocking a user from the share sheet and reading blocked users back in the black list
 * reached through settings. Where the UI path is not under test, users and block rows are written
 * straight into the backend store. openBlackList walks from MainActivity to SetActivity to
 * BlackListActivity by following each started intent. The guest test checks that a block is
 * refused and leads to the login screen.
 */
package com.example.qwanapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.local.AboutMeActivity;
import com.example.qwanapp.activity.edit.SetActivity;
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.activity.other.BlackListActivity;
import com.example.qwanapp.model.RBUModel;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.server.AccountRoutes;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Blocking a user from the share sheet (拉黑), and the black list the settings open. */
public class BlackListTest extends AccountTestCase
{
	BlackListActivity openBlackList(MainActivity main)
	{
		main.findViewById(R.id.main_set).performClick();
		SetActivity set = next(main, SetActivity.class);
		set.findViewById(R.id.set_black).performClick();
		return next(set, BlackListActivity.class);
	}

	@Test
	public void blockedUserShowsInBlackList() throws Exception
	{
		String other = signUp("13800000041");
		// The nickname is set directly in the store, so the black list has a known text to look
		// for.
		server.store().user(other).put("nickname", "小黑");
		// signUp overwrites the session preferences. The second user is therefore the viewer, and
		// the first is the one blocked.
		signUp("13800000042");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intent = new Intent(main, AboutMeActivity.class).putExtra("localId", other);
		AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class, intent).setup().get();
		about.findViewById(R.id.aboutme_share).performClick();
		// The share sheet is a dialog, so its block entry is looked up on the latest dialog rather
		// than on the activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.pullblack).performClick();
		awaitToast("已拉黑");
		BlackListActivity black = openBlackList(main);
		await(() -> texts(black.findViewById(R.id.black_listview)).contains("小黑"));
	}

	@Test
	public void guestIsSentToLogin() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		new ShareDialog(main).shareDialog(new RBUModel(main), "1", "1");
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(R.id.pullblack).performClick();
		awaitToast("请先登录");
		next(main, LoginActivity.class);
		// The backend's block table must stay empty, which shows the refused block was never
		// stored.
		assertTrue(server.store().table(AccountRoutes.BLOCKS).isEmpty());
	}

	@Test
	public void blackListLoadsTenThenTheRest() throws Exception
	{
		String me = signUp("13800000043");
		// Twelve blocked users are created with blockTime seconds 00 to 11, so their order is
		// known.
		for (int i = 0; i < 12; i++)
		{
			// The %08d padding gives phones 13900000000 through 13900000011.
			JSONObject u = AccountRoutes.newUser(server.store(), String.format("139%08d", i), "x");
			u.put("nickname", "用户" + i);
			server.store().addUser(u);
			server.store().table(AccountRoutes.BLOCKS).add(new JSONObject().put("userId", me)
					.put("blockUserId", u.getString("userId")).put("blockTime", String.format("2024-01-01 00:00:%02d", i)));
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		BlackListActivity black = openBlackList(main);
		ListView list = black.findViewById(R.id.black_listview);
		// The first page holds ten users, and the adapter counts one extra row, hence 10 + 1.
		await(() -> list.getAdapter().getCount() == 10 + 1);
		// 用户11 has the latest blockTime (second 11), so it must be listed first.
		assertEquals("用户11", texts(list).get(0));
		// This calls the load-more handler directly, without scrolling. The remaining two users
		// bring the count to 12 + 1.
		black.onLoadMore(0);
		await(() -> list.getAdapter().getCount() == 12 + 1);
	}
}
