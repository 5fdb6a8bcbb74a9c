/*
 * Tests sign-up from the login screen's register mode and the onboarding screens that follow it.
 * The first test registers through the UI and checks the session preferences, the stored account
 * and its chatRegistered flag. The second walks through the refusals for an empty phone, a taken
 * phone and a wrong code. The third starts from signUp and fills in the service tags, the local
 * tags and the profile. It checks each result in the backend store and finally in MainActivity's
 * header.
 */
package com.example.qwanapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.login.InterestLocalsActivity;
import com.example.qwanapp.activity.login.InterestServicesActivity;
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.activity.login.RegisterInActivity;
import com.example.qwanapp.model.CodeModel;
import com.example.qwanapp.server.AccountRoutes;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Register with an SMS code from the login screen, then the onboarding chain. */
public class RegisterTest extends AccountTestCase
{
	@Test
	public void registerWithSmsCodeStoresSessionAndStartsOnboarding() throws Exception
	{
		LoginActivity login = openLogin();
		login.findViewById(R.id.login_register).performClick();
		assertEquals("注册", ((TextView) login.findViewById(R.id.top_view_title)).getText().toString());
		type(login, R.id.login_phone, "13800000001");
		TextView getcode = login.findViewById(R.id.login_getcode);
		getcode.performClick();
		await(() -> getcode.getText().toString().endsWith("秒"));
		// While the countdown runs, the button is not clickable.
		assertFalse(getcode.isClickable());
		// The model's phone_code stays empty, so the test reads the code from the backend store
		// instead.
		assertEquals("", ((CodeModel) ReflectionHelpers.getField(login, "codeModel")).phone_code);
		type(login, R.id.login_code, issuedCode("13800000001"));
		type(login, R.id.login_pwd, "secret1");
		login.findViewById(R.id.login_submit).performClick();
		await(login::isFinishing);
		// Registration must lead to the service tag screen first.
		next(login, InterestServicesActivity.class);
		String userId = server.store().userByAccount("13800000001").optString("userId");
		assertEquals(userId, prefs().getString("userId", ""));
		assertEquals("13800000001", prefs().getString("account", ""));
		assertEquals("U", prefs().getString("userType", ""));
		// The backend must have set chatRegistered to "1" for the new account.
		assertEquals("1", server.store().user(userId).optString("chatRegistered"));
	}

	@Test
	public void registerRefusesEmptyPhoneTakenPhoneAndWrongCode() throws Exception
	{
		signUp("13800000002");
		LoginActivity login = openLogin();
		login.findViewById(R.id.login_register).performClick();
		// This click happens while the phone field is still empty.
		login.findViewById(R.id.login_getcode).performClick();
		awaitToast("请输入手机号");
		type(login, R.id.login_phone, "13800000002");
		login.findViewById(R.id.login_getcode).performClick();
		awaitToast("该手机号已注册");
		type(login, R.id.login_phone, "13800000003");
		login.findViewById(R.id.login_getcode).performClick();
		await(() -> !server.store().where(AccountRoutes.CODES, "account", "13800000003").isEmpty());
		int code = Integer.parseInt(issuedCode("13800000003"));
		// The issued code plus one, wrapped to six digits, is always a wrong code.
		type(login, R.id.login_code, String.format("%06d", (code + 1) % 1000000));
		type(login, R.id.login_pwd, "secret1");
		login.findViewById(R.id.login_submit).performClick();
		awaitToast("验证码错误");
		assertFalse(login.isFinishing());
		// There is no next screen, no session and no stored account, which shows the wrong code
		// stopped registration.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", prefs().getString("userId", ""));
		assertNull(server.store().userByAccount("13800000003"));
	}

	@Test
	public void onboardingSavesTagsAndProfile() throws Exception
	{
		String userId = signUp("13800000004");
		InterestServicesActivity services = Robolectric.buildActivity(InterestServicesActivity.class).setup().get();
		GridView grid = services.findViewById(R.id.interest_gridview);
		// The grid must show four tag cells before any are clicked.
		await(() -> grid.getChildCount() == 4);
		services.findViewById(R.id.interest_next).performClick();
		// Submitting with no tag selected shows this toast. It is checked at once, without
		// waiting.
		assertEquals("请选择服务标签后提交", ShadowToast.getTextOfLatestToast());
		withText(grid, "摄影").performClick();
		withText(grid, "美食").performClick();
		// A second click on 美食 toggles it off again, so only 摄影 is saved.
		withText(grid, "美食").performClick();
		services.findViewById(R.id.interest_next).performClick();
		await(services::isFinishing);
		InterestLocalsActivity locals = next(services, InterestLocalsActivity.class);
		GridView grid2 = locals.findViewById(R.id.interest_gridview);
		await(() -> grid2.getChildCount() == 4);
		withText(grid2, "幽默风趣").performClick();
		locals.findViewById(R.id.interest_next).performClick();
		await(locals::isFinishing);
		JSONObject hobby = server.store().user(userId).getJSONObject("hobbyTags");
		// Tags are stored by group key, each group a JSON array of names: the service tag under
		// "3" and the local tag under "1".
		assertEquals("[\"摄影\"]", hobby.getJSONArray("3").toString());
		assertEquals("[\"幽默风趣\"]", hobby.getJSONArray("1").toString());

		RegisterInActivity profile = next(locals, RegisterInActivity.class);
		type(profile, R.id.reg_nickname, "小明");
		profile.findViewById(R.id.reg_sex).performClick();
		// Confirming the sex dialog without changing it gives "M", as the assertions below expect.
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		profile.findViewById(R.id.reg_date).performClick();
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		// The shown date is read back so the stored birthday can be compared with it.
		String date = ((TextView) profile.findViewById(R.id.reg_date)).getText().toString();
		profile.findViewById(R.id.finish).performClick();
		await(profile::isFinishing);
		JSONObject user = server.store().user(userId);
		assertEquals("小明", user.optString("nickname"));
		assertEquals("M", user.optString("sex"));
		// The stored birthday is the shown date with 年, 月 and 日 removed, so 1990年01月02日 becomes
		// 19900102. It must be exactly eight digits.
		assertEquals(date.replaceAll("[年月日]", ""), user.optString("birthday"));
		assertTrue(user.optString("birthday").matches("\\d{8}"));
		// The nickname is also saved in the preferences under nickName.
		assertEquals("小明", prefs().getString("nickName", ""));
		// A MainActivity created now must show the new nickname in its header.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("小明（" + userId + "）", ((TextView) main.findViewById(R.id.main_user)).getText().toString());
	}
}
