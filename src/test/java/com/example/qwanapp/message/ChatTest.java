/*
 * Opens ChatActivity directly with an intent holding the partner's id and nickname, and checks how
 * it leaves: back as the only activity in its task, the back key, and a disconnect reported to the
 * connection listener it registered on EMClient. The listener list is read through reflection on
 * EMClient's private connectionListeners field, and the newest entries are taken as those the chat
 * added. Two further tests check that EaseModel loads nicknames for a list of ids and where
 * opening a chat writes the partner's nickname.
 */
package com.example.qwanapp.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.message.ChatActivity;
import com.example.qwanapp.find.SocialCase;
import com.example.qwanapp.model.EaseModel;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 5: the chat screen through the Hyphenate and EaseUI stand-ins. */
public class ChatTest extends SocialCase
{
	private ChatActivity chat(String userId, String nickname)
	{
		// The chat reads the partner's id and nickname from these two extras.
		Intent intent = new Intent(app(), ChatActivity.class).putExtra("userId", userId).putExtra("nickname", nickname);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	@Test
	public void backFromALoneChatGoesToMain() throws Exception
	{
		String wang = user("13800000001", "小王");
		user("13800000002", "小李");
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// A task with a single activity tells the chat it is alone, so back must start
		// MainActivity instead of just closing.
		task.numActivities = 1;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		ChatActivity chat = chat(wang, "小王");
		// The partner's nickname is shown in the chat's window.
		assertTrue(texts(chat.getWindow().getDecorView()).contains("小王"));
		chat.onBackPressed();
		assertTrue(chat.isFinishing());
		assertEquals(MainActivity.class.getName(), started(chat).getComponent().getClassName());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void loggedInElsewhereSignsOutToMain() throws Exception
	{
		String wang = user("13800000001", "小王");
		user("13800000002", "小李");
		ChatActivity chat = chat(wang, "小王");
		// connectionListeners is private, so reflection is the only way to reach the registered
		// listeners.
		Field f = EMClient.class.getDeclaredField("connectionListeners");
		f.setAccessible(true);
		List<EMConnectionListener> listeners = (List<EMConnectionListener>) f.get(EMClient.getInstance());
		// The chat was built last, so the last listener in the list is the one it registered.
		listeners.get(listeners.size() - 1).onDisconnected(206);
		await(chat::isFinishing);
		Intent main = started(chat);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Exact equality also rules out any extra flag beyond these three.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
		// An emptied userId in prefs is how the sign-out is checked.
		assertEquals("", app().getSharedPreferences("oauth_token", Context.MODE_PRIVATE).getString("userId", ""));
	}

	@Test
	public void theBackKeyLeavesTheChat() throws Exception
	{
		String wang = user("13800000001", "小王");
		user("13800000002", "小李");
		ChatActivity chat = chat(wang, "小王");
		// Both the down and the up event are sent, as a real key press would.
		chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(chat.isFinishing());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aClosedChatNoLongerHearsTheConnection() throws Exception
	{
		String wang = user("13800000001", "小王");
		user("13800000002", "小李");
		Field f = EMClient.class.getDeclaredField("connectionListeners");
		f.setAccessible(true);
		List<EMConnectionListener> listeners = (List<EMConnectionListener>) f.get(EMClient.getInstance());
		// The size before the chat is built marks where its own listeners start in the list.
		int before = listeners.size();
		Intent intent = new Intent(app(), ChatActivity.class).putExtra("userId", wang).putExtra("nickname", "小王");
		// The full lifecycle up to destroy runs before any event is fired.
		ChatActivity closed = Robolectric.buildActivity(ChatActivity.class, intent).setup().pause().stop().destroy().get();
		// The sublist is copied, so the loop does not depend on the list changing while listeners
		// are called.
		for (EMConnectionListener l : new ArrayList<EMConnectionListener>(listeners.subList(before, listeners.size())))
		{
			l.onDisconnected(206);
		}
		// Running the main looper's pending work makes any posted launch show before the
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(closed).getNextStartedActivity());
	}

	@Test
	public void chatUsersComeWithTheirNames() throws Exception
	{
		String wang = user("13800000001", "小王");
		String li = user("13800000002", "小李");
		EaseModel model = new EaseModel(app());
		model.dataServer(Arrays.asList(li, wang));
		await(() -> model.easeusers.size() == 2);
		// The nicknames come back in the order the ids were requested.
		assertEquals(Arrays.asList("小李", "小王"), Arrays.asList(model.easeusers.get(0).nickName, model.easeusers.get(1).nickName));
	}

	@Test
	public void openingAChatKeepsOnesOwnNameAndIcon() throws Exception
	{
		String wang = user("13800000001", "小王");
		user("13800000002", "小李");
		chat(wang, "小王");
		// The partner's nickname is written to a preferences file named after the partner's id,
		// while the signed-in account's oauth_token file gets no nickName.
		await(() -> "小王".equals(app().getSharedPreferences(wang, Context.MODE_PRIVATE).getString("nickname", "")));
		assertEquals("", app().getSharedPreferences("oauth_token", Context.MODE_PRIVATE).getString("nickName", ""));
	}
}
