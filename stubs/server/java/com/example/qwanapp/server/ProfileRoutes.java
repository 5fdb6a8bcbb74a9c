/*
 * Part of the stand-in backend for the app's HTTP API (stubs/server).
 * Profile paths: the profile and its edit, personal tags, life photos, certificates, hometown
 * cities, the home page and its background, real-name verification and the application to become
 * a local.
 *
 * Becoming a local (there is no reviewer here): the long form of editUserInfo (sent with localId,
 * from PersonalDetailsBActivity) is the application. It is approved at once when the profile is
 * complete: nickname, birthday, at least 5 life photos, sex, occupation, hometown, tags, language
 * and description. Then userType becomes "L" and localCheckStatus "2"; an incomplete application
 * gets localCheckStatus "3" and the first missing item as opinion. completeData reports these
 * fields: completionStatus "1"/"0" (the profile is complete or not), localCheckStatus ""
 * (never applied), "2" (approved) or "3" (refused), opinion, submitTime, checkTime.
 * Real-name verification turns userType "U" into "C"; a local stays "L".
 */
package com.example.qwanapp.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileRoutes
{
	/** Life photos: {photoId, userId, url, createTime}. */
	public static final String PHOTOS = "photos";
	/** Travel dynamics (SocialRoutes' table): TRAVELDYNAMIC rows with userId. */
	public static final String DYNAMICS = "dynamics";
	public static final String FOLLOWS = "follows";
	private static final String[] CARDS = {"guideCard", "drivingCard", "otherCard"};

	public static void register(Server server)
	{
		server.route("appIndex/getUserIndexPage", ProfileRoutes::getUserIndexPage);
		server.route("appIndex/editUserInfo", ProfileRoutes::editUserInfo);
		server.route("appIndex/addUserContent", ProfileRoutes::addUserContent);
		server.route("appIndex/deleteUserContent", ProfileRoutes::deleteUserContent);
		server.route("appIndex/uploadPhoto", ProfileRoutes::uploadPhoto);
		server.route("appIndex/getPhotoListPage", ProfileRoutes::getPhotoListPage);
		server.route("appIndex/batchDeletePhoto", ProfileRoutes::batchDeletePhoto);
		server.route("appIndex/uploadCertificate", ProfileRoutes::uploadCertificate);
		server.route("appIndex/deleteCertificate", ProfileRoutes::deleteCertificate);
		server.route("appIndex/getCity", ProfileRoutes::getCity);
		server.route("appIndex/getUserIndex", ProfileRoutes::getUserIndex);
		server.route("appIndex/changeBackground", ProfileRoutes::changeBackground);
		server.route("appIndex/completeData", ProfileRoutes::completeData);
		server.route("app/certify/authenticate", ProfileRoutes::authenticate);
	}

	/**
	 * userId or localId (both the caller). The profile goes under user and local alike, with the
	 * certificate lists and typeCount.
	 */
	static JSONObject getUserIndexPage(Request req) throws JSONException
	{
		JSONObject u = req.has("localId") ? req.loginUser("localId") : req.loginUser();
		JSONObject profile = profile(req.store, u);
		JSONObject out = Server.ok("获取成功");
		out.put("user", profile);
		out.put("local", profile);
		int typeCount = 0;
		for (String card : CARDS)
		{
			JSONArray list = list(u, card + "List");
			out.put(card + "List", list);
			typeCount += list.length() > 0 ? 1 : 0;
		}
		out.put("typeCount", String.valueOf(typeCount));
		return out;
	}

	/**
	 * Short form: userId, icon (file), nickname, birthday, sex, occupation, areaId (hometown), tags
	 * (ids). Long form: localId instead of userId, plus serviceCity, language and description; it
	 * is the application to become a local.
	 */
	static JSONObject editUserInfo(Request req) throws JSONException
	{
		boolean local = req.has("localId");
		JSONObject u = local ? req.loginUser("localId") : req.loginUser();
		String nickname = req.required("nickname", "昵称不能为空");
		String birthday = req.trimmed("birthday");
		if (!birthday.isEmpty() && !birthday.matches("\\d{8}"))
		{
			throw new Fail("出生日期格式不正确");
		}
		String sex = req.trimmed("sex");
		if (!sex.isEmpty() && !sex.equals("M") && !sex.equals("F"))
		{
			throw new Fail("性别不正确");
		}
		String areaId = req.trimmed("areaId");
		if (!areaId.isEmpty() && req.store.area(areaId) == null)
		{
			throw new Fail("故乡不存在");
		}
		JSONArray tags = new JSONArray();
		for (String id : req.list("tags"))
		{
			JSONObject tag = findTag(req.store, u, id);
			if (tag != null)
			{
				tags.put(tag(tag.optString("userTagId"), tag.optString("userTagName")));
			}
		}
		if (tags.length() > 9)
		{
			throw new Fail("最多可选9个标签");
		}
		String icon = req.fileUrl("icon");
		if (!icon.isEmpty())
		{
			u.put("icon", icon);
		}
		u.put("nickname", nickname);
		u.put("birthday", birthday);
		u.put("sex", sex);
		u.put("occupation", req.trimmed("occupation"));
		u.put("areaId", areaId);
		u.put("hometown", req.store.areaName(areaId));
		u.put("tags", tags);
		if (!local)
		{
			return Server.ok("保存成功");
		}
		if (!req.trimmed("serviceCity").isEmpty())
		{
			u.put("serviceCity", req.trimmed("serviceCity"));
			u.put("serviceCityDesc", req.store.areaName(req.trimmed("serviceCity")));
		}
		u.put("language", req.trimmed("language"));
		u.put("description", req.trimmed("description"));
		if ("L".equals(u.optString("userType")))
		{
			return Server.ok("保存成功");
		}
		String missing = missing(req.store, u);
		u.put("submitTime", Store.now());
		u.put("checkTime", Store.now());
		u.put("opinion", missing);
		if (!missing.isEmpty())
		{
			u.put("localCheckStatus", "3");
			return Server.ok("保存成功，资料未完善：" + missing);
		}
		u.put("localCheckStatus", "2");
		u.put("userType", "L");
		return Server.ok("提交成功，您已成为本地人");
	}

	/**
	 * userId, type "1", userContentName. Replies contentId, the new custom tag's id.
	 */
	static JSONObject addUserContent(Request req) throws JSONException
	{
		JSONObject u = req.loginUser();
		String name = req.required("userContentName", "请输入自定义内容");
		if (name.length() > 20)
		{
			throw new Fail("标签最多20个字");
		}
		JSONArray custom = list(u, "userTags");
		if (custom.length() >= 20)
		{
			throw new Fail("自定义标签最多20个");
		}
		String id = req.store.nextId();
		custom.put(tag(id, name));
		u.put("userTags", custom);
		JSONObject out = Server.ok("添加成功");
		out.put("contentId", id);
		return out;
	}

	/**
	 * userId, type, userContentIds (comma list). The tags are also unselected.
	 */
	static JSONObject deleteUserContent(Request req) throws JSONException
	{
		JSONObject u = req.loginUser();
		List<String> ids = req.list("userContentIds");
		if (ids.isEmpty())
		{
			throw new Fail("请选择要删除的标签");
		}
		u.put("userTags", without(list(u, "userTags"), ids));
		u.put("tags", without(list(u, "tags"), ids));
		return Server.ok("删除成功");
	}

	/**
	 * userId and the picked files (any field name). At most 100 photos in all.
	 */
	static JSONObject uploadPhoto(Request req) throws JSONException
	{
		JSONObject u = req.loginUser();
		List<String> urls = req.allFileUrls();
		if (urls.isEmpty())
		{
			throw new Fail("请选择照片");
		}
		String userId = u.optString("userId");
		if (req.store.where(PHOTOS, "userId", userId).size() + urls.size() > 100)
		{
			throw new Fail("可上传图片数最多100张");
		}
		for (String url : urls)
		{
			JSONObject row = new JSONObject();
			row.put("photoId", req.store.nextId());
			row.put("userId", userId);
			row.put("url", url);
			row.put("createTime", Store.now());
			req.store.table(PHOTOS).add(row);
		}
		return Server.ok("上传成功");
	}

	/**
	 * userId, currentPage, showCount. Replies photoList [{photoId, url}] newest first, photoCount
	 * and albumCount (both the number of photos).
	 */
	static JSONObject getPhotoListPage(Request req) throws JSONException
	{
		JSONObject u = req.loginUser();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : Request.newestFirst(req.store.where(PHOTOS, "userId", u.optString("userId"))))
		{
			rows.add(photo(row));
		}
		JSONObject out = Server.ok("获取成功");
		req.page(rows, out, "photoList", "photoCount");
		out.put("albumCount", String.valueOf(rows.size()));
		return out;
	}

	/**
	 * userId, photoIds (comma list); only the caller's photos go.
	 */
	static JSONObject batchDeletePhoto(Request req) throws JSONException
	{
		JSONObject u = req.loginUser();
		List<String> ids = req.list("photoIds");
		if (ids.isEmpty())
		{
			throw new Fail("请选择要删除的照片");
		}
		List<JSONObject> rows = req.store.table(PHOTOS);
		for (JSONObject row : req.store.where(PHOTOS, "userId", u.optString("userId")))
		{
			if (ids.contains(row.optString("photoId")))
			{
				rows.remove(row);
			}
		}
		return Server.ok("删除成功");
	}

	/**
	 * localId, guideCard, drivingCard, otherCard (files). Replies the three full lists.
	 */
	static JSONObject uploadCertificate(Request req) throws JSONException
	{
		JSONObject u = req.loginUser("localId");
		if (req.allFileUrls().isEmpty())
		{
			throw new Fail("请选择证件照");
		}
		for (String card : CARDS)
		{
			JSONArray list = list(u, card + "List");
			for (String url : req.fileUrls(card))
			{
				list.put(url);
			}
			u.put(card + "List", list);
		}
		return cards(u, "上传成功");
	}

	/**
	 * localId, imageUrl. Replies the three full lists.
	 */
	static JSONObject deleteCertificate(Request req) throws JSONException
	{
		JSONObject u = req.loginUser("localId");
		String url = req.required("imageUrl");
		boolean found = false;
		for (String card : CARDS)
		{
			JSONArray list = list(u, card + "List");
			JSONArray kept = new JSONArray();
			for (int i = 0; i < list.length(); i++)
			{
				if (url.equals(list.optString(i)))
				{
					found = true;
				}
				else
				{
					kept.put(list.optString(i));
				}
			}
			u.put(card + "List", kept);
		}
		if (!found)
		{
			throw new Fail("证件照不存在");
		}
		return cards(u, "删除成功");
	}

	/**
	 * The cities (second level of the area tree) as cityList [{areaId, name}], for the hometown.
	 */
	static JSONObject getCity(Request req) throws JSONException
	{
		JSONArray cities = new JSONArray();
		JSONArray provinces = req.store.catalogue("areas");
		for (int i = 0; i < provinces.length(); i++)
		{
			JSONArray children = provinces.getJSONObject(i).optJSONArray("children");
			for (int j = 0; children != null && j < children.length(); j++)
			{
				JSONObject city = new JSONObject();
				city.put("areaId", children.getJSONObject(j).optString("areaId"));
				city.put("name", children.getJSONObject(j).optString("name"));
				cities.put(city);
			}
		}
		JSONObject out = Server.ok("获取成功");
		out.put("cityList", cities);
		return out;
	}

	/**
	 * userId, currentPage, showCount: the caller's home page (userInfo) and their travel dynamics.
	 */
	static JSONObject getUserIndex(Request req) throws JSONException
	{
		JSONObject u = req.loginUser();
		String userId = u.optString("userId");
		JSONObject info = new JSONObject();
		for (String key : new String[] {"userType", "nickname", "icon", "background", "sex", "birthday", "number", "occupation", "hometown", "language"})
		{
			info.put(key, u.optString(key));
		}
		info.put("focusCount", String.valueOf(req.store.where(FOLLOWS, "userId", userId).size()));
		JSONArray photos = new JSONArray();
		for (JSONObject row : Request.newestFirst(req.store.where(PHOTOS, "userId", userId)))
		{
			photos.put(photo(row));
		}
		info.put("photoList", photos);
		JSONObject out = Server.ok("获取成功");
		out.put("userInfo", info);
		req.page(Request.newestFirst(req.store.where(DYNAMICS, "userId", userId)), out, "travelDynamicList", "totalResult");
		return out;
	}

	/**
	 * userId, background (file). Replies imageUrl.
	 */
	static JSONObject changeBackground(Request req) throws JSONException
	{
		JSONObject u = req.loginUser();
		String url = req.fileUrl("background");
		if (url.isEmpty())
		{
			throw new Fail("请选择背景图");
		}
		u.put("background", url);
		JSONObject out = Server.ok("更换成功");
		out.put("imageUrl", url);
		return out;
	}

	/**
	 * userId: the state of the application to become a local, at the top level.
	 */
	static JSONObject completeData(Request req) throws JSONException
	{
		JSONObject u = req.loginUser();
		JSONObject out = Server.ok("获取成功");
		out.put("completionStatus", missing(req.store, u).isEmpty() ? "1" : "0");
		out.put("localCheckStatus", u.optString("localCheckStatus"));
		out.put("opinion", u.optString("opinion"));
		out.put("submitTime", u.optString("submitTime"));
		out.put("checkTime", u.optString("checkTime"));
		return out;
	}

	/**
	 * userId, realName, idcard (18 characters with a valid check digit, not used by another user).
	 * Replies success "true" and data {realName, idcard (masked), userType}.
	 */
	static JSONObject authenticate(Request req) throws JSONException
	{
		JSONObject u = req.loginUser();
		String realName = req.required("realName", "请输入真实姓名");
		String idcard = req.required("idcard", "请输入身份证号").toUpperCase();
		if (!validIdcard(idcard))
		{
			throw new Fail("身份证号不正确");
		}
		for (JSONObject other : req.store.users())
		{
			if (other != u && idcard.equals(other.optString("idcard")))
			{
				throw new Fail("该身份证号已被认证");
			}
		}
		u.put("realName", realName);
		u.put("idcard", idcard);
		if ("U".equals(u.optString("userType")))
		{
			u.put("userType", "C");
		}
		JSONObject data = new JSONObject();
		data.put("realName", realName);
		data.put("idcard", idcard.substring(0, 3) + "***********" + idcard.substring(14));
		data.put("userType", u.optString("userType"));
		JSONObject out = Server.ok("认证成功");
		out.put("success", "true");
		out.put("data", data);
		return out;
	}

	// ---- helpers

	/** The USER reply object: the profile, photoCount and the tag lists. */
	private static JSONObject profile(Store store, JSONObject u) throws JSONException
	{
		JSONObject p = new JSONObject();
		for (String key : new String[] {"userType", "icon", "nickname", "serviceCity", "serviceCityDesc", "birthday", "sex", "occupation", "hometown", "areaId", "language", "description"})
		{
			p.put(key, u.optString(key));
		}
		p.put("photoCount", String.valueOf(store.where(PHOTOS, "userId", u.optString("userId")).size()));
		JSONArray system = new JSONArray();
		JSONArray catalogue = store.catalogue("systemTags");
		for (int i = 0; i < catalogue.length(); i++)
		{
			system.put(tag(catalogue.getJSONObject(i).optString("userTagId"), catalogue.getJSONObject(i).optString("userTagName")));
		}
		p.put("systemTags", system);
		p.put("userTags", list(u, "userTags"));
		p.put("tags", list(u, "tags"));
		return p;
	}

	/** The first thing a local's profile lacks, as the app words it; "" when complete. */
	private static String missing(Store store, JSONObject u)
	{
		if (u.optString("nickname").isEmpty())
		{
			return "昵称不能为空";
		}
		if (u.optString("birthday").isEmpty())
		{
			return "请填写星座年龄";
		}
		if (store.where(PHOTOS, "userId", u.optString("userId")).size() < 5)
		{
			return "请上传至少5张生活照";
		}
		if (u.optString("sex").isEmpty())
		{
			return "请选择性别";
		}
		if (u.optString("occupation").isEmpty())
		{
			return "请填写您的职业";
		}
		if (u.optString("areaId").isEmpty())
		{
			return "请选择故乡";
		}
		if (list(u, "tags").length() == 0)
		{
			return "请选择个人特色";
		}
		if (u.optString("language").isEmpty())
		{
			return "请选择语言种类";
		}
		if (u.optString("description").isEmpty())
		{
			return "请填写关于您的个人介绍";
		}
		return "";
	}

	private static JSONObject findTag(Store store, JSONObject u, String id) throws JSONException
	{
		JSONObject system = store.catalogueItem("systemTags", "userTagId", id);
		if (system != null)
		{
			return system;
		}
		JSONArray custom = list(u, "userTags");
		for (int i = 0; i < custom.length(); i++)
		{
			if (id.equals(custom.getJSONObject(i).optString("userTagId")))
			{
				return custom.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject tag(String id, String name) throws JSONException
	{
		JSONObject t = new JSONObject();
		t.put("userTagId", id);
		t.put("userTagName", name);
		t.put("state", "0");
		return t;
	}

	private static JSONArray without(JSONArray tags, List<String> ids) throws JSONException
	{
		JSONArray kept = new JSONArray();
		for (int i = 0; i < tags.length(); i++)
		{
			if (!ids.contains(tags.getJSONObject(i).optString("userTagId")))
			{
				kept.put(tags.getJSONObject(i));
			}
		}
		return kept;
	}

	private static JSONObject photo(JSONObject row) throws JSONException
	{
		JSONObject p = new JSONObject();
		p.put("photoId", row.optString("photoId"));
		p.put("url", row.optString("url"));
		return p;
	}

	private static JSONObject cards(JSONObject u, String msg) throws JSONException
	{
		JSONObject out = Server.ok(msg);
		for (String card : CARDS)
		{
			out.put(card + "List", list(u, card + "List"));
		}
		return out;
	}

	/** A JSONArray field of the user, empty when absent. */
	private static JSONArray list(JSONObject u, String key)
	{
		JSONArray a = u.optJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	private static boolean validIdcard(String id)
	{
		if (!id.matches("\\d{17}[0-9X]"))
		{
			return false;
		}
		int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++)
		{
			sum += (id.charAt(i) - '0') * weights[i];
		}
		return "10X98765432".charAt(sum % 11) == id.charAt(17);
	}
}
