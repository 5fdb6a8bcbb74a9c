/*
 * Part of the stand-in backend for the app's HTTP API (stubs/server).
 * Account paths: security codes, registration and login (CodeModel, RegisterModel, the login
 * screen); onboarding tags, chat users, password reset and change, feedback, the app version and
 * the black list (InterestModel, EaseModel, FindPwdModel, DownloadModel, RBUModel.black,
 * BlackListModel).
 */
package com.example.qwanapp.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountRoutes
{
	/** Table of blocks: {userId (who blocks), blockUserId, blockTime}. */
	public static final String BLOCKS = "blocks";
	/** Table of feedback: {userId, content, contact, createTime}. */
	public static final String OPINIONS = "opinions";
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
		server.route("appUser/completeRegister", AccountRoutes::completeRegister);
		server.route("appUser/resetPassword", AccountRoutes::resetPassword);
		server.route("eas/users/createUsers", AccountRoutes::createUsers);
		server.route("eas/users/getUser", AccountRoutes::getUser);
		server.route("eas/users/getUsers", AccountRoutes::getUsers);
		server.route("app/hobby/v1.2/findTags", AccountRoutes::findTags);
		server.route("app/hobby/v1.2/saveHobbyTags", AccountRoutes::saveHobbyTags);
		server.route("appIndex/modifyPassword", AccountRoutes::modifyPassword);
		server.route("appIndex/getUserOpinion", AccountRoutes::userOpinion);
		server.route("app/version/getAppMaxVersion", AccountRoutes::appMaxVersion);
		server.route("app/block/block", AccountRoutes::block);
		server.route("app/block/getBlockList", AccountRoutes::blockList);
	}

	/**
	 * account = phone. The code goes to the phone alone: with no SMS here, the server prints it.
	 */
	static JSONObject getRegisterSecurityCode(Request req) throws JSONException
	{
		String account = phone(req);
		if (req.store.userByAccount(account) != null)
		{
			throw new Fail("该手机号已注册");
		}
		issueCode(req.store, account, "register");
		return Server.ok("验证码已发送");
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
		issueCode(req.store, account, "login");
		return Server.ok("验证码已发送");
	}

	/**
	 * account, password, securityCode (from getRegisterSecurityCode). Replies userId and userType (LoginActivity keeps it).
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
		return out;
	}

	/**
	 * account plus either password or securityCode (from getLoginSecurityCode). Replies the
	 * fields the app keeps in its "oauth_token" prefs under data.
	 * A wrong account or password gets code "0" (ErrorCodeConst.usernameorpassworderror).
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
				JSONObject out = Server.ok("账号或密码错误");
				out.put("code", "0");
				return out;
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
		out.put("data", data);
		return out;
	}

	/**
	 * userId, icon (file, optional), nickname, sex (M/F, optional), birthday (yyyyMMdd or "").
	 */
	static JSONObject completeRegister(Request req) throws JSONException
	{
		JSONObject user = req.loginUser();
		String icon = req.fileUrl("icon");
		if (!icon.isEmpty())
		{
			user.put("icon", icon);
		}
		user.put("nickname", req.trimmed("nickname"));
		if (req.has("sex"))
		{
			user.put("sex", req.trimmed("sex"));
		}
		String birthday = req.trimmed("birthday");
		if (!birthday.isEmpty() && !birthday.matches("\\d{8}"))
		{
			throw new Fail("生日格式不正确");
		}
		user.put("birthday", birthday);
		return Server.ok("资料已保存");
	}

	/**
	 * account, securityCode (from getLoginSecurityCode), nPassword.
	 */
	static JSONObject resetPassword(Request req) throws JSONException
	{
		String account = phone(req);
		String code = req.required("securityCode", "请输入验证码");
		String password = req.required("nPassword", "请输入新密码");
		JSONObject user = req.store.userByAccount(account);
		if (user == null)
		{
			throw new Fail("该手机号未注册");
		}
		useCode(req.store, account, code, "login");
		user.put("password", password);
		return Server.ok("密码已重置，请登录");
	}

	/**
	 * userId: marks the chat account as created (idempotent).
	 */
	static JSONObject createUsers(Request req) throws JSONException
	{
		req.loginUser().put("chatRegistered", "1");
		return Server.ok("操作成功");
	}

	/**
	 * userId. Replies data = EASEUSER {userId, icon, nickName}.
	 */
	static JSONObject getUser(Request req) throws JSONException
	{
		JSONObject user = req.user();
		if (user == null)
		{
			throw new Fail("用户不存在");
		}
		JSONObject out = Server.ok("操作成功");
		out.put("data", easeUser(user));
		return out;
	}

	/**
	 * userIds = "a,b,c". Replies data = [EASEUSER] in that order, unknown ids skipped.
	 */
	static JSONObject getUsers(Request req) throws JSONException
	{
		JSONArray data = new JSONArray();
		for (String id : req.list("userIds"))
		{
			JSONObject user = req.store.user(id);
			if (user != null)
			{
				data.put(easeUser(user));
			}
		}
		JSONObject out = Server.ok("操作成功");
		out.put("data", data);
		return out;
	}

	/**
	 * tagType ("3" service tags, "1" local tags). Replies data = [FINDTAG {tagId, tagName}] from
	 * the catalogue's hobbyTags.
	 */
	static JSONObject findTags(Request req) throws JSONException
	{
		JSONObject tags = req.store.catalogue().optJSONObject("hobbyTags");
		JSONArray list = tags == null ? null : tags.optJSONArray(req.trimmed("tagType"));
		JSONObject out = Server.ok("操作成功");
		out.put("data", list == null ? new JSONArray() : new JSONArray(list.toString()));
		return out;
	}

	/**
	 * userId, tagType, tagNames = "a,b". Replaces the user's hobby tags of that type.
	 */
	static JSONObject saveHobbyTags(Request req) throws JSONException
	{
		JSONObject user = req.loginUser();
		String type = req.required("tagType");
		List<String> names = req.list("tagNames");
		if (names.isEmpty())
		{
			throw new Fail("请选择标签");
		}
		JSONObject hobby = user.optJSONObject("hobbyTags");
		if (hobby == null)
		{
			hobby = new JSONObject();
			user.put("hobbyTags", hobby);
		}
		hobby.put(type, new JSONArray(names));
		return Server.ok("提交成功");
	}

	/**
	 * userId, oPassword, nPassword, confirmPassword.
	 */
	static JSONObject modifyPassword(Request req) throws JSONException
	{
		JSONObject user = req.loginUser();
		String old = req.required("oPassword", "请输入原密码");
		String password = req.required("nPassword", "请输入新密码");
		if (!password.equals(req.trimmed("confirmPassword")))
		{
			throw new Fail("两次输入的新密码不一致");
		}
		if (!old.equals(user.optString("password")))
		{
			throw new Fail("原密码错误");
		}
		user.put("password", password);
		return Server.ok("密码修改成功");
	}

	/**
	 * userId, content, contact: stores a feedback.
	 */
	static JSONObject userOpinion(Request req) throws JSONException
	{
		JSONObject user = req.loginUser();
		JSONObject row = new JSONObject();
		row.put("userId", user.optString("userId"));
		row.put("content", req.required("content", "请输入反馈内容"));
		row.put("contact", req.trimmed("contact"));
		row.put("createTime", Store.now());
		req.store.table(OPINIONS).add(row);
		return Server.ok("提交成功，感谢您的反馈");
	}

	/**
	 * Replies data = VERSION {versionCode, versionName, downloadUrl, description, forceUpdate}
	 * from the catalogue's appVersion.
	 */
	static JSONObject appMaxVersion(Request req) throws JSONException
	{
		JSONObject out = Server.ok("操作成功");
		out.put("data", new JSONObject(req.store.catalogue().optJSONObject("appVersion").toString()));
		return out;
	}

	/**
	 * userId, blockUserId, flag ("1" block, "0" unblock).
	 */
	static JSONObject block(Request req) throws JSONException
	{
		JSONObject user = req.loginUser();
		String userId = user.optString("userId");
		String blockUserId = req.required("blockUserId");
		if (req.store.user(blockUserId) == null)
		{
			throw new Fail("用户不存在");
		}
		if (blockUserId.equals(userId))
		{
			throw new Fail("不能拉黑自己");
		}
		JSONObject row = null;
		for (JSONObject r : req.store.where(BLOCKS, "userId", userId))
		{
			if (r.optString("blockUserId").equals(blockUserId))
			{
				row = r;
			}
		}
		if ("0".equals(req.trimmed("flag")))
		{
			req.store.table(BLOCKS).remove(row);
			return Server.ok("已取消拉黑");
		}
		if (row == null)
		{
			row = new JSONObject();
			row.put("userId", userId);
			row.put("blockUserId", blockUserId);
			row.put("blockTime", Store.now());
			req.store.table(BLOCKS).add(row);
		}
		return Server.ok("已拉黑");
	}

	/**
	 * userId, currentPage, showCount. Replies data = BLACKLIST {blackList: [BLACK {blockUserId,
	 * nickname, icon, blockTime}], totalCount}, newest first.
	 */
	static JSONObject blockList(Request req) throws JSONException
	{
		JSONObject user = req.loginUser();
		List<JSONObject> blacks = new ArrayList<JSONObject>();
		for (JSONObject r : Request.newestFirst(req.store.where(BLOCKS, "userId", user.optString("userId"))))
		{
			JSONObject blocked = req.store.user(r.optString("blockUserId"));
			JSONObject b = new JSONObject();
			b.put("blockUserId", r.optString("blockUserId"));
			b.put("nickname", blocked == null ? "" : blocked.optString("nickname"));
			b.put("icon", blocked == null ? "" : blocked.optString("icon"));
			b.put("blockTime", r.optString("blockTime"));
			blacks.add(b);
		}
		JSONObject data = new JSONObject();
		req.page(blacks, data, "blackList", "totalCount");
		JSONObject out = Server.ok("操作成功");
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

	private static void issueCode(Store store, String account, String purpose) throws JSONException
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
		System.out.println("SMS to " + account + ": " + code);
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

	private static JSONObject easeUser(JSONObject user) throws JSONException
	{
		JSONObject o = new JSONObject();
		o.put("userId", user.optString("userId"));
		o.put("icon", user.optString("icon"));
		o.put("nickName", user.optString("nickname"));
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
