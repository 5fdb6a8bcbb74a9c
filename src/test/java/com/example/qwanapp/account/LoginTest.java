/*
 * Exercises the login screen's three modes against the test backend: password login, SMS code
 * login after the mode switch, and password reset from the forget entry. Each test signs a user
 * up, clears or replaces the session, types into the screen's fields and clicks submit. It then
 * checks both the oauth_token preferences and the backend store. openLogin is used where the route
 * from MainActivity is not itself under test.
 */
package com.example.qwanapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Log in with a password or an SMS code, and reset a forgotten password, on the login screen. */
public class LoginTest extends AccountTestCase
{
	@Test
	public void loginWithPasswordStoresSessionAndMainShowsUser() throws Exception
	{
		String userId = signUp("13800000021");
		server.store().user(userId).put("nickname", "阿明");
		// After this the account exists on the server, but the app is back to being a guest.
		prefs().edit().clear().commit();
		// The controller is kept so MainActivity can later be paused and resumed.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.main_login).performClick();
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.login_phone, "13800000021");
		type(login, R.id.login_pwd, "secret1");
		login.findViewById(R.id.login_submit).performClick();
		// Finishing the login screen is the success signal, so the preferences are checked only
		// after it.
		await(login::isFinishing);
		assertEquals(userId, prefs().getString("userId", ""));
		assertEquals("13800000021", prefs().getString("account", ""));
		assertEquals("U", prefs().getString("userType", ""));
		// The token saved in the preferences must equal the one the backend holds for this user.
		assertEquals(server.store().user(userId).optString("oauth_token"), prefs().getString("oauth_token", ""));
		// The header is checked after a pause and resume cycle, which is how MainActivity regains
		// focus when the login screen closes.
		controller.pause().resume();
		// The header shows the nickname followed by the userId in full-width parentheses, for
		// example 阿明（id）.
		assertEquals("阿明（" + userId + "）", ((TextView) main.findViewById(R.id.main_user)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.main_login).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_set).getVisibility());
	}

	@Test
	public void wrongPasswordIsRefusedWithServersMessage() throws Exception
	{
		signUp("13800000022");
		LoginActivity login = openLogin();
		type(login, R.id.login_phone, "13800000022");
		type(login, R.id.login_pwd, "wrong");
		login.findViewById(R.id.login_submit).performClick();
		// The toast carries the server's error text for a wrong password.
		awaitToast("账号或密码错误");
		// An empty password gets a different prompt, one that asks for either a password or a
		// code.
		type(login, R.id.login_pwd, "");
		login.findViewById(R.id.login_submit).performClick();
		awaitToast("请输入密码或验证码");
		assertFalse(login.isFinishing());
		assertEquals("", prefs().getString("userId", ""));
	}

	@Test
	public void loginWithSmsCode() throws Exception
	{
		String userId = signUp("13800000023");
		LoginActivity login = openLogin();
		// The switch hides the password field; the code field is used instead.
		login.findViewById(R.id.login_switch).performClick();
		assertEquals(View.GONE, login.findViewById(R.id.login_pwd).getVisibility());
		type(login, R.id.login_phone, "13800000023");
		TextView getcode = login.findViewById(R.id.login_getcode);
		getcode.performClick();
		// The get-code button turning into a seconds countdown shows the code request was
		// accepted.
		await(() -> getcode.getText().toString().endsWith("秒"));
		type(login, R.id.login_code, issuedCode("13800000023"));
		login.findViewById(R.id.login_submit).performClick();
		await(login::isFinishing);
		assertEquals(userId, prefs().getString("userId", ""));
	}

	@Test
	public void resetPasswordWithSmsCodeThenLogInWithIt() throws Exception
	{
		String userId = signUp("13800000024");
		LoginActivity login = openLogin();
		login.findViewById(R.id.login_forget).performClick();
		assertEquals("找回密码", ((TextView) login.findViewById(R.id.top_view_title)).getText().toString());
		type(login, R.id.login_phone, "13800000024");
		login.findViewById(R.id.login_getcode).performClick();
		// Waits until the backend has stored a code for this phone, so issuedCode can read it.
		await(() -> !server.store().where("securityCodes", "account", "13800000024").isEmpty());
		String code = issuedCode("13800000024");
		// Builds a code that is certainly wrong: the issued code plus one, wrapped to six digits.
		// For example, 999999 becomes 000000.
		type(login, R.id.login_code, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		type(login, R.id.login_pwd, "newpass1");
		login.findViewById(R.id.login_submit).performClick();
		awaitToast("验证码错误");
		type(login, R.id.login_code, code);
		login.findViewById(R.id.login_submit).performClick();
		// A successful reset returns the screen to login mode with the phone still filled in, so
		// only the new password is typed next.
		awaitToast("密码已重置，请登录");
		assertEquals("登录", ((TextView) login.findViewById(R.id.top_view_title)).getText().toString());
		// The store must now hold the new password for this user.
		assertEquals("newpass1", server.store().user(userId).optString("password"));
		type(login, R.id.login_pwd, "newpass1");
		login.findViewById(R.id.login_submit).performClick();
		await(login::isFinishing);
		assertTrue(prefs().getString("userId", "").equals(userId));
	}
}
