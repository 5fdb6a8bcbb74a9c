/*
 * Part of the stand-in backend for the app's HTTP API (stubs/server).
 * Social paths: travel dynamics (publish, feeds, detail, comments, delete), a person's page,
 * follow, not interested, reports, messages on my dynamics, notifications and the area tree.
 */
package com.example.qwanapp.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialRoutes
{
	/** Travel dynamics in the FINDDATA/TRAVELDYNAMIC reply shape plus userId (the author). */
	public static final String DYNAMICS = "dynamics";
	/** {commentId, travelDynamicId, userId, nickname, icon, commentContent, commentTime}. */
	public static final String COMMENTS = "comments";
	/** {userId (the follower), localId (the followed)}. */
	public static final String FOLLOWS = "follows";
	/** {userId, travelDynamicId}: dynamics a user marked not interesting. */
	public static final String UNINTERESTS = "uninterests";
	/** {accusationId, userId, targetId, accusationType, accusationReason, accusationDesc, createTime}. */
	public static final String ACCUSATIONS = "accusations";
	/** {notifyId, userId (the receiver), type, title, content, relatedId, createTime}. */
	public static final String NOTIFICATIONS = "notifications";

	public static void register(Server server)
	{
		server.route("appIndex/releaseDynamic", SocialRoutes::releaseDynamic);
		server.route("appIndex/getTravelDynamicList", SocialRoutes::getTravelDynamicList);
		server.route("appIndex/getTravelDynamicDetail", SocialRoutes::getTravelDynamicDetail);
		server.route("appIndex/comment", SocialRoutes::comment);
		server.route("appIndex/getTravelDynamicPage", SocialRoutes::getTravelDynamicPage);
		server.route("appIndex/deleteDynamic", SocialRoutes::deleteDynamic);
		server.route("appIndex/getAboutLocal", SocialRoutes::getAboutLocal);
		server.route("appIndex/focus", SocialRoutes::focus);
		server.route("appIndex/uninterestDynamic", SocialRoutes::uninterestDynamic);
		server.route("app/accusation/accusation", SocialRoutes::accusation);
		server.route("appIndex/getCommentAndClickAdmireList", SocialRoutes::getCommentAndClickAdmireList);
		server.route("app/notify/getNotify", SocialRoutes::getNotify);
		server.route("appIndex/getLevelArea", SocialRoutes::getLevelArea);
	}

	/**
	 * userId, travelDynamicId ("" = new), travelTime (yyyyMMdd), travelContent, travelTags (comma
	 * names), areaId (a district), images (files), deleteUrls (comma URLs dropped when editing).
	 */
	static JSONObject releaseDynamic(Request req) throws JSONException
	{
		JSONObject user = req.loginUser();
		String id = req.trimmed("travelDynamicId");
		JSONObject d;
		if (id.isEmpty())
		{
			d = new JSONObject();
			d.put("travelDynamicId", req.store.nextId());
			d.put("userId", user.optString("userId"));
			d.put("imageList", new JSONArray());
			d.put("pageView", "0");
			d.put("commentCount", "0");
		}
		else
		{
			d = ownDynamic(req, user, id);
		}
		String time = req.required("travelTime", "请选择旅行时间");
		String content = req.required("travelContent", "说说你的想法吧");
		List<String> tags = req.list("travelTags");
		if (tags.isEmpty())
		{
			throw new Fail("请选择旅行标签");
		}
		String areaId = req.trimmed("areaId");
		if (req.store.area(areaId) == null)
		{
			throw new Fail("请选择所在位置");
		}
		List<String> drop = req.list("deleteUrls");
		JSONArray images = new JSONArray();
		JSONArray old = d.getJSONArray("imageList");
		for (int i = 0; i < old.length(); i++)
		{
			if (!drop.contains(old.getString(i)))
			{
				images.put(old.getString(i));
			}
		}
		for (String url : req.fileUrls("images"))
		{
			images.put(url);
		}
		if (images.length() == 0)
		{
			throw new Fail("请上传至少一张图片");
		}
		if (images.length() > 9)
		{
			throw new Fail("最多只能选择9张");
		}
		String place = "";
		for (JSONObject a : req.store.areaPath(areaId))
		{
			place += (place.isEmpty() ? "" : " ") + a.optString("name");
		}
		d.put("travelTime", time.matches("\\d{8}")
				? time.substring(0, 4) + "年" + time.substring(4, 6) + "月" + time.substring(6, 8) + "日" : time);
		d.put("content", content);
		d.put("travelTags", new JSONArray(tags));
		d.put("areaId", areaId);
		d.put("areaName", place);
		d.put("location", place);
		d.put("imageList", images);
		d.put("imgList", images);
		d.put("releaseTime", Store.now("yyyy-MM-dd HH:mm"));
		if (id.isEmpty())
		{
			req.store.table(DYNAMICS).add(d);
		}
		return Server.ok(id.isEmpty() ? "发布成功" : "修改成功");
	}

	/**
	 * userId (the viewer, may be ""), recommendOrFocus ("0" all, "1" by the people followed),
	 * currentPage, showCount. Hides the viewer's not-interested dynamics and blocked authors.
	 */
	static JSONObject getTravelDynamicList(Request req) throws JSONException
	{
		String viewer = req.trimmed("userId");
		boolean focus = "1".equals(req.trimmed("recommendOrFocus"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject d : Request.newestFirst(req.store.table(DYNAMICS)))
		{
			String author = d.optString("userId");
			if (focus ? follows(req.store, viewer, author)
					: !hasRow(req.store, UNINTERESTS, "userId", viewer, "travelDynamicId", d.optString("travelDynamicId"))
					&& !hasRow(req.store, "blocks", "userId", viewer, "blockUserId", author))
			{
				rows.add(shaped(req.store, d));
			}
		}
		JSONObject out = Server.ok("获取成功");
		req.page(rows, out, focus ? "travelDynamicFocusList" : "travelDynamicList", "totalResult");
		out.put("travelTagList", req.store.catalogue("travelTags"));
		return out;
	}

	/**
	 * userId (viewer), travelDynamicId, targetUserId (sent by the first call only: that call
	 * counts a view), currentPage, showCount (of the comments, oldest first).
	 */
	static JSONObject getTravelDynamicDetail(Request req) throws JSONException
	{
		JSONObject d = dynamic(req, req.trimmed("travelDynamicId"));
		if (!req.trimmed("targetUserId").isEmpty())
		{
			d.put("pageView", String.valueOf(d.optInt("pageView") + 1));
		}
		JSONObject out = Server.ok("获取成功");
		out.put("travelDynamic", shaped(req.store, d));
		out.put("clickStatus", follows(req.store, req.trimmed("userId"), d.optString("userId")) ? "1" : "0");
		out.put("admireStatus", "0");
		req.page(req.store.where(COMMENTS, "travelDynamicId", d.optString("travelDynamicId")), out, "commentList", null);
		return out;
	}

	/**
	 * userId, travelDynamicId, commentContent.
	 */
	static JSONObject comment(Request req) throws JSONException
	{
		JSONObject user = req.loginUser();
		JSONObject d = dynamic(req, req.trimmed("travelDynamicId"));
		String content = req.required("commentContent", "请输入评论内容");
		JSONObject c = new JSONObject();
		c.put("commentId", req.store.nextId());
		c.put("travelDynamicId", d.optString("travelDynamicId"));
		c.put("userId", user.optString("userId"));
		c.put("nickname", user.optString("nickname"));
		c.put("icon", user.optString("icon"));
		c.put("commentContent", content);
		c.put("commentTime", Store.now("yyyy-MM-dd HH:mm"));
		req.store.table(COMMENTS).add(c);
		d.put("commentCount", String.valueOf(req.store.where(COMMENTS, "travelDynamicId", d.optString("travelDynamicId")).size()));
		JSONObject out = Server.ok("评论成功");
		out.put("commentStatus", "1");
		return out;
	}

	/**
	 * The dynamics of one person, newest first: localId (a person's page) or else userId (my
	 * dynamics); currentPage, showCount.
	 */
	static JSONObject getTravelDynamicPage(Request req) throws JSONException
	{
		String owner = req.trimmed("localId").isEmpty() ? req.trimmed("userId") : req.trimmed("localId");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject d : Request.newestFirst(req.store.where(DYNAMICS, "userId", owner)))
		{
			rows.add(shaped(req.store, d));
		}
		JSONObject out = Server.ok("获取成功");
		req.page(rows, out, "travelDynamicList", "totalResult");
		out.put("travelTagList", req.store.catalogue("travelTags"));
		return out;
	}

	/**
	 * userId, travelDynamicId (one of the user's own).
	 */
	static JSONObject deleteDynamic(Request req) throws JSONException
	{
		JSONObject d = ownDynamic(req, req.loginUser(), req.trimmed("travelDynamicId"));
		req.store.table(DYNAMICS).remove(d);
		req.store.delete(COMMENTS, "travelDynamicId", d.optString("travelDynamicId"));
		return Server.ok("删除成功");
	}

	/**
	 * localId (the person shown), userId (the viewer, may be "").
	 */
	static JSONObject getAboutLocal(Request req) throws JSONException
	{
		JSONObject u = req.user("localId");
		if (u == null)
		{
			throw new Fail("用户不存在");
		}
		String localId = u.optString("userId");
		JSONArray photos = new JSONArray();
		for (JSONObject p : req.store.where("photos", "userId", localId))
		{
			photos.put(new JSONObject().put("url", p.optString("url")));
		}
		JSONObject about = new JSONObject();
		for (String k : new String[] {"userType", "nickname", "icon", "background", "sex", "birthday", "number",
				"occupation", "hometown", "language"})
		{
			about.put(k, u.optString(k));
		}
		about.put("focusCount", String.valueOf(req.store.where(FOLLOWS, "localId", localId).size()));
		about.put("photoList", photos);
		JSONObject out = Server.ok("获取成功");
		out.put("clickStatus", follows(req.store, req.trimmed("userId"), localId) ? "1" : "0");
		out.put("photoList", photos);
		out.put("aboutLocal", about);
		return out;
	}

	/**
	 * userId, type ("1" a person), clickStatus ("1" follow, "0" unfollow), travelDynamicId (the
	 * dynamic it was done from, or ""), localId (the person).
	 */
	static JSONObject focus(Request req) throws JSONException
	{
		JSONObject user = req.loginUser();
		JSONObject target = req.user("localId");
		if (target == null)
		{
			throw new Fail("用户不存在");
		}
		String userId = user.optString("userId");
		String localId = target.optString("userId");
		if (userId.equals(localId))
		{
			throw new Fail("不能关注自己");
		}
		boolean on = "1".equals(req.trimmed("clickStatus"));
		for (JSONObject f : req.store.where(FOLLOWS, "userId", userId))
		{
			if (f.optString("localId").equals(localId))
			{
				req.store.table(FOLLOWS).remove(f);
			}
		}
		if (on)
		{
			JSONObject f = new JSONObject();
			f.put("userId", userId);
			f.put("localId", localId);
			f.put("createTime", Store.now());
			req.store.table(FOLLOWS).add(f);
			String name = user.optString("nickname").isEmpty() ? user.optString("account") : user.optString("nickname");
			notify(req.store, localId, "1", "新的关注", name + "关注了你", userId);
		}
		JSONObject out = Server.ok(on ? "关注成功" : "已取消关注");
		out.put("clickStatus", on ? "1" : "0");
		return out;
	}

	/**
	 * userId, dynamicId.
	 */
	static JSONObject uninterestDynamic(Request req) throws JSONException
	{
		JSONObject user = req.loginUser();
		JSONObject d = dynamic(req, req.trimmed("dynamicId"));
		if (!hasRow(req.store, UNINTERESTS, "userId", user.optString("userId"), "travelDynamicId", d.optString("travelDynamicId")))
		{
			JSONObject row = new JSONObject();
			row.put("userId", user.optString("userId"));
			row.put("travelDynamicId", d.optString("travelDynamicId"));
			req.store.table(UNINTERESTS).add(row);
		}
		return Server.ok("将减少此类动态的推荐");
	}

	/**
	 * userId, targetId, accusationType ("2" a person, "1" a dynamic), accusationReason,
	 * accusationDesc.
	 */
	static JSONObject accusation(Request req) throws JSONException
	{
		JSONObject user = req.loginUser();
		String targetId = req.required("targetId", "举报对象不存在");
		String type = req.trimmed("accusationType");
		if ("2".equals(type) ? req.store.user(targetId) == null : req.store.find(DYNAMICS, "travelDynamicId", targetId) == null)
		{
			throw new Fail("举报对象不存在");
		}
		JSONObject a = new JSONObject();
		a.put("accusationId", req.store.nextId());
		a.put("userId", user.optString("userId"));
		a.put("targetId", targetId);
		a.put("accusationType", type);
		a.put("accusationReason", req.required("accusationReason", "请选择举报原因"));
		a.put("accusationDesc", req.trimmed("accusationDesc"));
		a.put("createTime", Store.now());
		req.store.table(ACCUSATIONS).add(a);
		notify(req.store, user.optString("userId"), "2", "举报已受理", "您的举报（" + a.optString("accusationReason") + "）已提交，我们会尽快处理", a.optString("accusationId"));
		return Server.ok("举报成功");
	}

	/**
	 * userId, currentPage, showCount: the comments other people made on the user's dynamics,
	 * newest first.
	 */
	static JSONObject getCommentAndClickAdmireList(Request req) throws JSONException
	{
		String userId = req.loginUser().optString("userId");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : Request.newestFirst(req.store.table(COMMENTS)))
		{
			JSONObject d = req.store.find(DYNAMICS, "travelDynamicId", c.optString("travelDynamicId"));
			if (d != null && userId.equals(d.optString("userId")) && !userId.equals(c.optString("userId")))
			{
				JSONObject m = new JSONObject(c.toString());
				m.put("type", "1");
				m.put("createTime", c.optString("commentTime"));
				m.put("content", d.optString("content"));
				JSONArray images = d.optJSONArray("imageList");
				m.put("image", images == null || images.length() == 0 ? "" : images.optString(0));
				rows.add(m);
			}
		}
		JSONObject out = Server.ok("获取成功");
		req.page(rows, out, "commentAndClickAdmireList", "totalResult");
		return out;
	}

	/**
	 * userId, currentPage, showCount: the user's notifications, newest first.
	 */
	static JSONObject getNotify(Request req) throws JSONException
	{
		String userId = req.loginUser().optString("userId");
		JSONObject data = new JSONObject();
		req.page(Request.newestFirst(req.store.where(NOTIFICATIONS, "userId", userId)), data, "notifyList", "totalCount");
		JSONObject out = Server.ok("获取成功");
		out.put("data", data);
		return out;
	}

	/**
	 * level ("0" provinces, "1" cities, "2" districts, "3" streets), areaId (the parent; "" for
	 * provinces). A place without children lists itself.
	 */
	static JSONObject getLevelArea(Request req) throws JSONException
	{
		String[] keys = {"provinceList", "cityList", "areaList", "streetList"};
		int level = req.intParam("level", -1);
		if (level < 0 || level > 3)
		{
			throw new Fail("地区级别错误");
		}
		JSONArray nodes;
		if (level == 0)
		{
			nodes = req.store.catalogue("areas");
		}
		else
		{
			JSONObject parent = req.store.area(req.trimmed("areaId"));
			if (parent == null || req.store.areaLevel(parent.optString("areaId")) > level - 1)
			{
				throw new Fail("地区不存在");
			}
			nodes = parent.optJSONArray("children");
			if (nodes == null || nodes.length() == 0)
			{
				nodes = new JSONArray().put(parent);
			}
		}
		JSONArray list = new JSONArray();
		for (int i = 0; i < nodes.length(); i++)
		{
			JSONObject n = nodes.getJSONObject(i);
			list.put(new JSONObject().put("areaId", n.optString("areaId")).put("name", n.optString("name")));
		}
		JSONObject out = Server.ok("获取成功");
		out.put(keys[level], list);
		return out;
	}

	// ---- shared

	/**
	 * Whether userId follows localId.
	 */
	public static boolean follows(Store store, String userId, String localId)
	{
		return !userId.isEmpty() && hasRow(store, FOLLOWS, "userId", userId, "localId", localId);
	}

	/**
	 * A notification for a user (other routes may add theirs).
	 */
	public static void notify(Store store, String userId, String type, String title, String content, String relatedId) throws JSONException
	{
		JSONObject n = new JSONObject();
		n.put("notifyId", store.nextId());
		n.put("userId", userId);
		n.put("type", type);
		n.put("title", title);
		n.put("content", content);
		n.put("relatedId", relatedId);
		n.put("createTime", Store.now());
		store.table(NOTIFICATIONS).add(n);
	}

	/**
	 * A stored dynamic as replied: its author's current name, avatar, sex, birthday and type.
	 */
	public static JSONObject shaped(Store store, JSONObject d) throws JSONException
	{
		JSONObject o = new JSONObject(d.toString());
		JSONObject author = store.user(d.optString("userId"));
		for (String k : new String[] {"icon", "nickname", "sex", "birthday"})
		{
			o.put(k, author == null ? "" : author.optString(k));
		}
		o.put("targetUserId", d.optString("userId"));
		o.put("targetUserType", author == null ? "" : author.optString("userType"));
		return o;
	}

	private static JSONObject dynamic(Request req, String id)
	{
		JSONObject d = id.isEmpty() ? null : req.store.find(DYNAMICS, "travelDynamicId", id);
		if (d == null)
		{
			throw new Fail("动态不存在");
		}
		return d;
	}

	private static JSONObject ownDynamic(Request req, JSONObject user, String id)
	{
		JSONObject d = dynamic(req, id);
		if (!d.optString("userId").equals(user.optString("userId")))
		{
			throw new Fail("无权操作此动态");
		}
		return d;
	}

	private static boolean hasRow(Store store, String table, String k1, String v1, String k2, String v2)
	{
		for (JSONObject row : store.where(table, k1, v1))
		{
			if (row.optString(k2).equals(v2))
			{
				return true;
			}
		}
		return false;
	}
}
