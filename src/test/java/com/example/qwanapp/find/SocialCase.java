package com.example.qwanapp.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qwanapp.AppTestCase;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.adapter.FindAdapter;
import com.example.qwanapp.model.PersonalDetailsModel;
import com.example.qwanapp.protocol.FINDDATA;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Helpers for the travel dynamics and people tests. */
public abstract class SocialCase extends AppTestCase
{
	protected static Context app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** Signs up and makes the account the one in prefs; the nickname is set on the backend. */
	protected String user(String phone, String nickname) throws Exception
	{
		String id = signUp(phone);
		server.store().user(id).put("nickname", nickname);
		return id;
	}

	/** Makes another signed-up account the one in prefs. */
	protected static void as(String userId)
	{
		app().getSharedPreferences("oauth_token", Context.MODE_PRIVATE).edit().putString("userId", userId).commit();
	}

	/** Taps a feed entry of MainActivity (发现 or 关注动态) and gives the feed's adapter once shown. */
	protected static FindAdapter feed(MainActivity main, int entry) throws Exception
	{
		ListView list = (ListView) main.findViewById(R.id.main_list);
		ListAdapter before = list.getAdapter();
		main.findViewById(entry).performClick();
		await(() -> list.getAdapter() != before && list.getAdapter() instanceof HeaderViewListAdapter);
		return (FindAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Publishes a dynamic as the signed-in user through the app's model; gives its id. */
	protected String publish(String content, int pictures) throws Exception
	{
		ArrayList<File> files = new ArrayList<File>();
		for (int i = 0; i < pictures; i++)
		{
			files.add(png());
		}
		PersonalDetailsModel model = new PersonalDetailsModel(app());
		model.publishServer("", "20260601", content, "美食,摄影", "330106", files, "");
		await(() -> !"".equals(model.responsePublic.res_code));
		assertEquals("1", model.responsePublic.res_code);
		List<org.json.JSONObject> rows = server.store().table("dynamics");
		return rows.get(rows.size() - 1).optString("travelDynamicId");
	}

	protected static File png() throws Exception
	{
		File f = File.createTempFile("pic", ".png");
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f))
		{
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** The activity the given one started, built from that intent. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits until the activity starts another one, and gives its intent. */
	protected static Intent started(Activity from) throws Exception
	{
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** The texts of every row of a list, built through its adapter. */
	protected static List<String> rows(ListView list)
	{
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
		{
			out.addAll(texts(adapter.getView(i, null, list)));
		}
		return out;
	}

	/** The list's own adapter, without its header and footer. */
	protected static ListAdapter inner(ListView list)
	{
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The texts of the dynamics a list holds, cheap enough to poll. */
	protected static List<String> contents(List<FINDDATA> rows)
	{
		List<String> out = new ArrayList<String>();
		for (FINDDATA d : rows)
		{
			out.add(d.content);
		}
		return out;
	}

	/** Clicks the view showing this text in the dialog on top. */
	protected static void clickInDialog(String text)
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		View v = withText(dialog.getWindow().getDecorView(), text);
		assertNotNull("no " + text, v);
		v.performClick();
	}

	protected static View withText(View v, String text)
	{
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
		{
			return v;
		}
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}
}
