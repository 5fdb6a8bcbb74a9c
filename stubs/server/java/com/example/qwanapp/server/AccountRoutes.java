/*
 * Part of the stand-in backend for the app's HTTP API (stubs/server).
 * Account paths: security codes, registration and login (CodeModel, RegisterModel, the login
 * screen).
 */
package com.example.qwanapp.server;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountRoutes
{
	/** Table of issued codes: {account, code, purpose ("register" or "login"), createdAt (ms)}. */
	public static final String CODES = "securityCodes";
	private static final long CODE_LIFETIME_MS = 10 * 60 * 1000;
	private static final SecureRandom RANDOM = new SecureRandom();

	public static void register(Server server)
	{
		server.route("appUser/getRegisterSecurityCode", AccountRoutes::getRegisterSecurityCode);
		server.route("appUser/getLoginSecurityCode", AccountRoutes::getLoginSecurityCode);
		server.route("appUser/register", AccountRoutes::register);
		server.route("appUser/login", AccountRoutes::login);
	}

	/**
	 * account = phone. There is no SMS: the code comes back as securityCode.
	 */
	static JSONObject getRegisterSecurityCode(Request req) throws JSONException
	{
		String account = phone(req);
		if (req.store.userByAccount(account) != null)
		{
			throw new Fail("该手机号已注册");
		}
		JSONObject out = Server.ok("验证码已发送");
		out.put("securityCode", issueCode(req.store, account, "register"));
		return out;
	}

	/**
	 * account = phone of an existing user; switch = a mode flag of the login screen (not used).
	 * The code serves code login and password reset.
	 */
	static JSONObject getLoginSecurityCode(Request req) throws JSONException
	{
		String account = phone(req);
		if (req.store.userByAccount(account) == null)
		{
			throw new Fail("该手机号未注册");
		}
		JSONObject out = Server.ok("验证码已发送");
		out.put("securityCode", issueCode(req.store, account, "login"));
		return out;
	}

	/**
	 * account, password, securityCode (from getRegisterSecurityCode). Replies userId.
	 */
	static JSONObject register(Request req) throws JSONException
	{
		String account = phone(req);
		String password = req.param("password");
		if (password.isEmpty())
		{
			throw new Fail("请输入密码");
		}
		String code = req.required("securityCode", "请输入验证码");
		if (req.store.userByAccount(account) != null)
		{
			throw new Fail("该手机号已注册");
		}
		useCode(req.store, account, code, "register");
		JSONObject user = newUser(req.store, account, password);
		req.store.addUser(user);
		JSONObject out = Server.ok("注册成功");
		out.put("userId", user.getString("userId"));
		out.put("userType", user.getString("userType"));
		out.put("number", user.getString("number"));
		return out;
	}

	/**
	 * account plus either password or securityCode (from getLoginSecurityCode). Replies the
	 * fields the app keeps in its "oauth_token" prefs, at the top level and again under data.
	 */
	static JSONObject login(Request req) throws JSONException
	{
		String account = req.required("account", "请输入手机号");
		String password = req.param("password");
		String code = req.trimmed("securityCode");
		JSONObject user = req.store.userByAccount(account);
		if (!password.isEmpty())
		{
			if (user == null || !password.equals(user.optString("password")))
			{
				throw new Fail("账号或密码错误");
			}
		}
		else if (!code.isEmpty())
		{
			if (user == null)
			{
				throw new Fail("该手机号未注册");
			}
			useCode(req.store, account, code, "login");
		}
		else
		{
			throw new Fail("请输入密码或验证码");
		}
		user.put("oauth_token", randomHex(16));
		user.put("lastLoginTime", Store.now());
		JSONObject data = loginFields(req.store, user);
		JSONObject out = Server.ok("登录成功");
		Iterator<String> keys = data.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			out.put(key, data.get(key));
		}
		out.put("data", data);
		return out;
	}

	// ---- shared with other account paths

	/**
	 * A new user record with every profile field present. Other routes add their own fields.
	 */
	public static JSONObject newUser(Store store, String account, String password) throws JSONException
	{
		JSONObject u = new JSONObject();
		u.put("userId", store.nextId());
		u.put("account", account);
		u.put("password", password);
		u.put("userType", "U");
		u.put("number", String.valueOf(100001 + store.users().size()));
		u.put("nickname", "");
		u.put("icon", "");
		u.put("sex", "");
		u.put("birthday", "");
		u.put("occupation", "");
		u.put("areaId", "");
		u.put("hometown", "");
		u.put("language", "");
		u.put("description", "");
		u.put("serviceCity", "");
		u.put("serviceCityDesc", "");
		u.put("background", "");
		u.put("realName", "");
		u.put("idcard", "");
		u.put("chatRegistered", "0");
		u.put("tags", new JSONArray());
		u.put("registerTime", Store.now());
		return u;
	}

	/**
	 * Checks a code issued to the account for the purpose and uses it up. A "login" code also
	 * serves a password reset. Fails with a msg when it is wrong or older than 10 minutes.
	 */
	public static void useCode(Store store, String account, String code, String purpose)
	{
		JSONObject issued = null;
		for (JSONObject row : store.where(CODES, "account", account))
		{
			if (row.optString("purpose").equals(purpose))
			{
				issued = row;
			}
		}
		if (issued == null || !issued.optString("code").equals(code))
		{
			throw new Fail("验证码错误");
		}
		store.table(CODES).remove(issued);
		if (System.currentTimeMillis() - issued.optLong("createdAt") > CODE_LIFETIME_MS)
		{
			throw new Fail("验证码已过期，请重新获取");
		}
	}

	private static String issueCode(Store store, String account, String purpose) throws JSONException
	{
		List<JSONObject> rows = store.table(CODES);
		for (JSONObject row : store.where(CODES, "account", account))
		{
			if (row.optString("purpose").equals(purpose))
			{
				rows.remove(row);
			}
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		JSONObject row = new JSONObject();
		row.put("account", account);
		row.put("code", code);
		row.put("purpose", purpose);
		row.put("createdAt", System.currentTimeMillis());
		rows.add(row);
		return code;
	}

	private static String phone(Request req)
	{
		String account = req.required("account", "请输入手机号");
		if (!account.matches("1\\d{10}"))
		{
			throw new Fail("手机号格式不正确");
		}
		return account;
	}

	private static JSONObject loginFields(Store store, JSONObject user) throws JSONException
	{
		JSONObject o = new JSONObject();
		o.put("userId", user.optString("userId"));
		o.put("account", user.optString("account"));
		o.put("oauth_token", user.optString("oauth_token"));
		o.put("userType", user.optString("userType"));
		o.put("realName", user.optString("realName"));
		o.put("icon", user.optString("icon"));
		o.put("nickname", user.optString("nickname"));
		o.put("nickName", user.optString("nickname"));
		o.put("sex", user.optString("sex"));
		o.put("birthday", user.optString("birthday"));
		o.put("number", user.optString("number"));
		o.put("serviceCity", user.optString("serviceCity"));
		o.put("serviceCityDesc", store.areaName(user.optString("serviceCity")));
		return o;
	}

	private static String randomHex(int bytes)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++)
		{
			sb.append(String.format("%02x", RANDOM.nextInt(256)));
		}
		return sb.toString();
	}
}
