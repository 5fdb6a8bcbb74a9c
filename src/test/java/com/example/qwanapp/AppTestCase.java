package com.example.qwanapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.qwanapp.model.CodeModel;
import com.example.qwanapp.model.RegisterModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.server.AccountRoutes;
import com.example.qwanapp.server.Server;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs each test against a fresh backend that the app's HTTP stand-in is pointed at, with no cache left by another test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase
{
	protected Server server;

	@Before
	public void startServer() throws Exception
	{
		delete(new File(ProtocolConst.FILEPATH));
		server = Server.start(0);
		System.setProperty("qwan.server", server.baseUrl());
	}

	private static void delete(File f)
	{
		File[] children = f.listFiles();
		if (children != null)
		{
			for (File c : children)
			{
				delete(c);
			}
		}
		f.delete();
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	/** Registers an account through the app's models and keeps it in prefs oauth_token; gives its userId. */
	public String signUp(String phone) throws InterruptedException
	{
		Context context = RuntimeEnvironment.getApplication();
		CodeModel code = new CodeModel(context);
		code.getRegisterCode(phone);
		await(() -> "1".equals(code.responsePublic.res_code));
		RegisterModel register = new RegisterModel(context);
		register.register(phone, "secret1", server.store().where(AccountRoutes.CODES, "account", phone).get(0).optString("code"));
		await(() -> !"".equals(register.userId));
		context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE).edit()
				.putString("userId", register.userId).putString("account", phone).putString("userType", "U").commit();
		return register.userId;
	}

	/** Lets the main looper run the replies that come back until the condition holds. */
	public static void await(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
			{
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** The texts of the visible TextViews under the view, in order. */
	public static List<String> texts(View v)
	{
		List<String> out = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE)
		{
			return out;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
		{
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
