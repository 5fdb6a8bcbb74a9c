/*
 * Gives the account tests a small set of steps for driving screens. These read the oauth_token
 * preferences that hold the session, set EditText text, find a view by its exact text, and follow
 * a started intent into the next built activity. issuedCode reads the code the backend stored for
 * a phone, so a test can type it in as a user would. openLogin clears the session first, so
 * MainActivity starts as a guest.
 */
package com.example.qwanapp.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.qwanapp.AppTestCase;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.server.AccountRoutes;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Helpers for the account screens' tests: prefs, typing, finding views, the next screen. */
public abstract class AccountTestCase extends AppTestCase
{
	static SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
	}

	static void type(Activity a, int id, String text)
	{
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The view under root that shows exactly this text. */
	static View withText(View root, String text)
	{
		// The search is depth-first in child order. The first match wins, and null means no view
		// under root shows this text.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
		{
			return root;
		}
		if (root instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
			{
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
				{
					return v;
				}
			}
		}
		return null;
	}

	String issuedCode(String phone)
	{
		// Takes the first code stored for the phone. get(0) throws on an empty result, so callers
		// must wait until the code has been issued.
		return server.store().where(AccountRoutes.CODES, "account", phone).get(0).optString("code");
	}

	static <T extends Activity> T next(Activity from, Class<T> type)
	{
		// Takes the next intent from the shadow's queue of started activities and fails if it
		// targets another class. The activity is then built from that same intent, so its extras
		// reach it.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(type, it).setup().get();
	}

	/** MainActivity as a guest, its 登录/注册 entry, the login screen. */
	static LoginActivity openLogin()
	{
		// With the preferences cleared, MainActivity starts as a guest and shows the login entry.
		prefs().edit().clear().commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_login).performClick();
		return next(main, LoginActivity.class);
	}

	static void awaitToast(String text) throws InterruptedException
	{
		// Only the most recent toast is compared. If it already has this text, for example from an
		// earlier step, the wait ends at once.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
