/*
 * Part of the stand-in backend for the app's HTTP API (stubs/server).
 * Browsing paths: open cities, the home index (banners), line templates and line services, locals
 * and a local's detail, specials, scenic spots, reviews, collections and choosing locals for a
 * line (QuwanCityModel, IndexModel, SelectionModel, IndigeneModel, TeseListModel, ScenicSpotModel,
 * EstimateModel, MineCollectModel, ChooseLocalModel).
 *
 * Reads: users; "follows" {userId, localId}; "collects" {userId, collectType ("special",
 * "lineService" or "lineTemplate"), targetId}; "photos" {photoId, userId, url}; "cars",
 * "lineServices", "services", "specials" (records in the reply shape plus "localId");
 * "evaluations" {orderId, userId (author), content, score, createTime} of "orders" {orderId, userId
 * (buyer), localId, serviceId}: a review is the buyer's, and belongs to the order's local and service;
 * and the catalogue (openCities, banners, lineTemplates, scenicSpots, topicTags, rules). Rows whose
 * checkStatus is "2" (未通过) and hidden specials (showStatus "0") are not shown.
 */
package com.example.qwanapp.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the browsing requests of the HTTP API: register maps each path to a handler, and each
 * handler reads its parameters, filters rows of the shared Store and its catalogue, and returns
 * JSON. Reply records come from shared shape helpers that copy a stored row and overlay the
 * current template, local, car, rule and area names onto it. Many listings drop rows through
 * visible (showStatus "0" or checkStatus "2"). A review counts only when its author is the order's
 * buyer. Lists are often ordered newest first, then handed to req.page along with the reply's list
 * and count keys. Most replies wrap their body under "data", but localDetail, localEvaluations,
 * scenicSpots, scenicSpotDetail and collectedLocals return their object bare.
 */
public class BrowseRoutes
{
	public static void register(Server server)
	{
		server.route("app/area/v1.2/getOpenCityList", BrowseRoutes::openCities);
		server.route("appIndex/v1.2/getIndex", BrowseRoutes::index);
		server.route("app/line/getLineTemplateList", BrowseRoutes::lineTemplates);
		server.route("app/line/getLineTemplateDetail", BrowseRoutes::lineTemplateDetail);
		server.route("app/line/getLocalIndexLineServiceList", BrowseRoutes::localLineServices);
		server.route("app/line/getLineServiceDetail", BrowseRoutes::lineServiceDetail);
		server.route("app/line/getChoiceLocalList", BrowseRoutes::choiceLocals);
		server.route("app/line/getBookDates", BrowseRoutes::bookDates);
		server.route("app/local/v1.2/getLocalList", BrowseRoutes::locals);
		server.route("appIndex/getLocalDetail", BrowseRoutes::localDetail);
		server.route("app/special/getIndexSpecialServicePageList", BrowseRoutes::indexSpecials);
		server.route("app/special/getLocalSpecialServicePageList", BrowseRoutes::localSpecials);
		server.route("app/special/getSpecialServiceDetail", BrowseRoutes::specialDetail);
		server.route("app/special/getSpecialServiceEvaluationPageList", BrowseRoutes::specialEvaluations);
		server.route("appIndex/getWarmEvaluationList", BrowseRoutes::warmEvaluations);
		server.route("appIndex/getSlideLocalEvaluation", BrowseRoutes::localEvaluations);
		server.route("appIndex/getScenicSpotList", BrowseRoutes::scenicSpots);
		server.route("appIndex/getScenicSpotDetail", BrowseRoutes::scenicSpotDetail);
		server.route("appIndex/getUserCollectionPage", BrowseRoutes::collectedLocals);
		server.route("app/focus/getUserCollectSpecials", BrowseRoutes::collectedSpecials);
		server.route("app/focus/getUserCollectLineServiceList", BrowseRoutes::collectedLineServices);
		server.route("app/focus/getUserCollectLineTemplateList", BrowseRoutes::collectedLineTemplates);
	}

	// ---- cities and the index

	/** The catalogue's open cities, plus the cities locals serve. */
	static JSONObject openCities(Request req) throws JSONException
	{
		JSONArray cities = new JSONArray();
		Set<String> ids = new LinkedHashSet<String>();
		JSONArray open = req.store.catalogue("openCities");
		for (int i = 0; i < open.length(); i++)
		{
			cities.put(open.getJSONObject(i));
			ids.add(open.getJSONObject(i).optString("areaId"));
		}
		for (JSONObject u : locals(req.store))
		{
			JSONObject city = req.store.areaAtLevel(u.optString("serviceCity"), 1);
			if (city != null && ids.add(city.optString("areaId")))
			{
				cities.put(new JSONObject().put("areaId", city.optString("areaId")).put("name", city.optString("name")).put("image", ""));
			}
		}
		return data(new JSONObject().put("cityList", cities));
	}

	static JSONObject index(Request req) throws JSONException
	{
		return data(new JSONObject().put("bannerList", req.store.catalogue("banners")));
	}

	// ---- line templates and line services

	/** The templates of the city (all when areaId is ""), each with the locals serving it. */
	static JSONObject lineTemplates(Request req) throws JSONException
	{
		String areaId = req.trimmed("areaId");
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray all = req.store.catalogue("lineTemplates");
		for (int i = 0; i < all.length(); i++)
		{
			JSONObject t = all.getJSONObject(i);
			if (areaId.isEmpty() || req.store.areaIn(t.optString("areaId"), areaId))
			{
				out.add(template(req.store, t));
			}
		}
		JSONObject data = new JSONObject();
		req.page(out, data, "lineTemplateList", "totalCount");
		return data(data);
	}

	static JSONObject lineTemplateDetail(Request req) throws JSONException
	{
		JSONObject t = req.store.catalogueItem("lineTemplates", "id", req.required("lineId"));
		if (t == null)
		{
			throw new Fail("线路不存在");
		}
		return data(template(req.store, t));
	}

	static JSONObject localLineServices(Request req) throws JSONException
	{
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : Request.newestFirst(shown(req.store, "lineServices", "localId", req.required("localUserId"))))
		{
			out.add(lineService(req.store, row, req.user()));
		}
		JSONObject data = new JSONObject();
		req.page(out, data, "lineList", "totalCount");
		return data(data);
	}

	static JSONObject lineServiceDetail(Request req) throws JSONException
	{
		JSONObject row = req.store.find("lineServices", "serviceId", req.required("serviceId"));
		if (row == null)
		{
			throw new Fail("服务不存在");
		}
		return data(lineService(req.store, row, req.user()));
	}

	/** The line services of lineId whose local can serve on every date of bookDate, the booker's own left out. */
	static JSONObject choiceLocals(Request req) throws JSONException
	{
		String lineId = req.required("lineId");
		List<String> dates = req.list("bookDate");
		if (dates.isEmpty())
		{
			throw new Fail("请选择服务日期");
		}
		JSONObject booker = req.user();
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : Request.newestFirst(shown(req.store, "lineServices", "lineId", lineId)))
		{
			if (booker != null && booker.optString("userId").equals(row.optString("localId")))
			{
				continue;
			}
			if (bookable(req.store, row, row.optString("serviceDateType")).containsAll(dates))
			{
				out.add(lineService(req.store, row, booker));
			}
		}
		JSONObject data = new JSONObject();
		req.page(out, data, "localList", "totalCount");
		return data(data);
	}

	/** data: the comma-joined dates the line service can be booked on. */
	static JSONObject bookDates(Request req) throws JSONException
	{
		JSONObject row = req.store.find("lineServices", "serviceId", req.required("serviceId"));
		if (row == null)
		{
			throw new Fail("服务不存在");
		}
		String type = req.trimmed("serviceDateType");
		return new JSONObject().put("data", String.join(",", bookable(req.store, row, type.isEmpty() ? row.optString("serviceDateType") : type)));
	}

	/**
	 * serviceDateType "3" (自定义): its custom dates from today on; else (1 全程, 2 时间段) the next 30
	 * days; less the dates of the service's paid orders that are not refused or refunded.
	 */
	private static List<String> bookable(Store store, JSONObject row, String serviceDateType)
	{
		String today = Store.now("yyyy-MM-dd");
		List<String> out = new ArrayList<String>();
		String custom = row.optString("customDate").trim();
		if ("3".equals(serviceDateType))
		{
			for (String d : custom.split(","))
			{
				if (!d.trim().isEmpty() && d.trim().compareTo(today) >= 0)
				{
					out.add(d.trim());
				}
			}
		}
		else
		{
			Calendar c = Calendar.getInstance();
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			for (int i = 0; i < 30; i++)
			{
				out.add(f.format(c.getTime()));
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		for (JSONObject order : store.where("orders", "serviceId", row.optString("serviceId")))
		{
			if ("1".equals(order.optString("payStatus")) && !"2".equals(order.optString("localOrderStatus"))
					&& !"8".equals(order.optString("localOrderStatus")))
			{
				out.removeAll(Arrays.asList(order.optString("bookingDate").split(",")));
			}
		}
		return out;
	}

	// ---- locals

	/** Locals serving the city (all when areaId is ""), filtered by sex ("" = all), newest first. */
	static JSONObject locals(Request req) throws JSONException
	{
		String areaId = req.trimmed("areaId");
		String sex = req.trimmed("sex");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject u : Request.newestFirst(locals(req.store)))
		{
			if ((areaId.isEmpty() || req.store.areaIn(u.optString("serviceCity"), areaId))
					&& (sex.isEmpty() || sex.equals(u.optString("sex"))))
			{
				out.add(meili(u).put("sex", u.optString("sex")));
			}
		}
		JSONObject data = new JSONObject();
		req.page(out, data, "localList", "totalCount");
		return data(data);
	}

	static JSONObject localDetail(Request req) throws JSONException
	{
		String localId = req.required("localId");
		JSONObject local = req.store.user(localId);
		if (local == null)
		{
			throw new Fail("用户不存在");
		}
		JSONObject viewer = req.user();
		JSONObject out = new JSONObject();
		out.put("clickStatus", viewer != null && follows(req.store, viewer.optString("userId"), localId) ? "1" : "0");
		JSONArray services = new JSONArray();
		for (JSONObject s : shown(req.store, "services", "localId", localId))
		{
			services.put(service(req.store, s));
		}
		out.put("serviceList", services);
		JSONArray photos = new JSONArray();
		for (JSONObject p : req.store.where("photos", "userId", localId))
		{
			photos.put(new JSONObject().put("url", p.optString("url")));
		}
		out.put("photoList", photos);
		JSONArray specials = new JSONArray();
		for (JSONObject s : Request.newestFirst(shown(req.store, "specials", "localId", localId)))
		{
			specials.put(special(req.store, s));
		}
		out.put("specialList", specials);
		JSONArray lines = new JSONArray();
		for (JSONObject row : Request.newestFirst(shown(req.store, "lineServices", "localId", localId)))
		{
			lines.put(lineService(req.store, row, viewer));
		}
		out.put("lineServiceList", lines);
		out.put("localDetail", indigene(req.store, local));
		JSONArray evaluations = new JSONArray();
		for (JSONObject e : Request.newestFirst(reviews(req.store, "localId", localId)))
		{
			evaluations.put(evaluation(req.store, e));
		}
		out.put("evaluationList", evaluations);
		return out;
	}

	// ---- specials

	/** Visible specials, filtered by city (cityId) and topic tag (tagId); "" = all. */
	static JSONObject indexSpecials(Request req) throws JSONException
	{
		String cityId = req.trimmed("cityId");
		String tagId = req.trimmed("tagId");
		JSONObject tag = req.store.catalogueItem("topicTags", "tagId", tagId);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject s : Request.newestFirst(req.store.table("specials")))
		{
			JSONObject d = special(req.store, s);
			List<String> tags = items(d.optString("topicTags"));
			if (visible(s) && (cityId.isEmpty() || req.store.areaIn(d.optString("serviceCity"), cityId))
					&& (tagId.isEmpty() || tags.contains(tagId) || tag != null && tags.contains(tag.optString("tagName"))))
			{
				out.add(d);
			}
		}
		JSONObject data = new JSONObject();
		req.page(out, data, "tesedetails", "totalCount");
		return data(data);
	}

	static JSONObject localSpecials(Request req) throws JSONException
	{
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject s : Request.newestFirst(shown(req.store, "specials", "localId", req.required("localUserId"))))
		{
			out.add(special(req.store, s));
		}
		JSONObject data = new JSONObject();
		req.page(out, data, "tesedetails", "totalCount");
		return data(data);
	}

	/** data: the special; clickStatus: whether currentUserId collected it. */
	static JSONObject specialDetail(Request req) throws JSONException
	{
		JSONObject s = req.store.find("specials", "serviceId", req.required("serviceId"));
		if (s == null || !visible(s))
		{
			throw new Fail("服务不存在");
		}
		JSONObject d = special(req.store, s);
		d.put("clickStatus", collected(req.store, req.trimmed("currentUserId"), "special").contains(s.optString("serviceId")) ? "1" : "0");
		return data(d);
	}

	// ---- reviews

	static JSONObject specialEvaluations(Request req) throws JSONException
	{
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject e : Request.newestFirst(reviews(req.store, "serviceId", req.required("serviceId"))))
		{
			out.add(evaluation(req.store, e));
		}
		JSONObject data = new JSONObject();
		req.page(out, data, "esdetails", "totalCount");
		return data(data);
	}

	/** Reviews of the locals serving the city (all when areaId is ""). */
	static JSONObject warmEvaluations(Request req) throws JSONException
	{
		String areaId = req.trimmed("areaId");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject e : Request.newestFirst(reviews(req.store, "localId", null)))
		{
			JSONObject local = req.store.user(e.optString("localId"));
			if (areaId.isEmpty() || local != null && req.store.areaIn(local.optString("serviceCity"), areaId))
			{
				out.add(evaluation(req.store, e));
			}
		}
		JSONObject data = new JSONObject();
		req.page(out, data, "esdetails", "totalCount");
		return data(data);
	}

	static JSONObject localEvaluations(Request req) throws JSONException
	{
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject e : Request.newestFirst(reviews(req.store, "localId", req.required("localId"))))
		{
			out.add(evaluation(req.store, e));
		}
		JSONObject reply = new JSONObject();
		req.page(out, reply, "evaluationList", "totalCount");
		return reply;
	}

	// ---- scenic spots

	/** Spots of the city filtered by type, tag and keyword ("" = no filter), with the filter options of the city. */
	static JSONObject scenicSpots(Request req) throws JSONException
	{
		String areaId = req.trimmed("areaId");
		String type = req.trimmed("type");
		String tag = req.trimmed("tag");
		String keyword = req.trimmed("keyword");
		Set<String> types = new LinkedHashSet<String>();
		Set<String> tags = new LinkedHashSet<String>();
		Set<String> names = new LinkedHashSet<String>();
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray all = req.store.catalogue("scenicSpots");
		for (int i = 0; i < all.length(); i++)
		{
			JSONObject s = all.getJSONObject(i);
			if (!areaId.isEmpty() && !req.store.areaIn(s.optString("areaId"), areaId))
			{
				continue;
			}
			types.add(s.optString("type"));
			tags.addAll(items(s.optString("tags")));
			names.add(s.optString("name"));
			if ((type.isEmpty() || type.equals(s.optString("type"))) && (tag.isEmpty() || items(s.optString("tags")).contains(tag))
					&& (keyword.isEmpty() || s.optString("name").contains(keyword) || s.optString("description").contains(keyword)))
			{
				out.add(s);
			}
		}
		JSONObject reply = new JSONObject();
		req.page(out, reply, "senicSpotList", "totalResult");
		reply.put("types", new JSONArray(types)).put("tags", new JSONArray(tags)).put("names", new JSONArray(names));
		return reply;
	}

	/** The spot and the locals serving its city. */
	static JSONObject scenicSpotDetail(Request req) throws JSONException
	{
		JSONObject s = req.store.catalogueItem("scenicSpots", "scenicSpotId", req.required("scenicSpotId"));
		if (s == null)
		{
			throw new Fail("景点不存在");
		}
		JSONObject city = req.store.areaAtLevel(s.optString("areaId"), 1);
		JSONArray locals = new JSONArray();
		for (JSONObject u : locals(req.store))
		{
			if (city != null && req.store.areaIn(u.optString("serviceCity"), city.optString("areaId")))
			{
				locals.put(meili(u));
			}
		}
		return new JSONObject().put("scenicSpot", s).put("localList", locals);
	}

	// ---- collections

	/** The locals the caller follows, newest first. */
	static JSONObject collectedLocals(Request req) throws JSONException
	{
		String userId = req.loginUser().optString("userId");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject f : Request.newestFirst(req.store.where("follows", "userId", userId)))
		{
			JSONObject u = req.store.user(f.optString("localId"));
			if (u != null)
			{
				out.add(meili(u));
			}
		}
		JSONObject reply = new JSONObject();
		req.page(out, reply, "collectionList", "totalResult");
		return reply;
	}

	static JSONObject collectedSpecials(Request req) throws JSONException
	{
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (String id : collected(req.store, req.loginUser().optString("userId"), "special"))
		{
			JSONObject s = req.store.find("specials", "serviceId", id);
			if (s != null && visible(s))
			{
				out.add(special(req.store, s));
			}
		}
		JSONObject data = new JSONObject();
		req.page(out, data, "tesedetails", "totalCount");
		return data(data);
	}

	static JSONObject collectedLineServices(Request req) throws JSONException
	{
		JSONObject user = req.loginUser();
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (String id : collected(req.store, user.optString("userId"), "lineService"))
		{
			JSONObject row = req.store.find("lineServices", "serviceId", id);
			if (row != null)
			{
				out.add(lineService(req.store, row, user));
			}
		}
		JSONObject data = new JSONObject();
		req.page(out, data, "lineServiceList", "totalCount");
		return data(data);
	}

	static JSONObject collectedLineTemplates(Request req) throws JSONException
	{
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (String id : collected(req.store, req.loginUser().optString("userId"), "lineTemplate"))
		{
			JSONObject t = req.store.catalogueItem("lineTemplates", "id", id);
			if (t != null)
			{
				out.add(template(req.store, t));
			}
		}
		JSONObject data = new JSONObject();
		req.page(out, data, "lineTemplateList", "totalCount");
		return data(data);
	}

	// ---- shapes

	private static JSONObject data(JSONObject data) throws JSONException
	{
		return new JSONObject().put("data", data);
	}

	private static List<String> items(String comma)
	{
		List<String> out = new ArrayList<String>();
		for (String s : comma.split(","))
		{
			if (!s.trim().isEmpty())
			{
				out.add(s.trim());
			}
		}
		return out;
	}

	private static List<JSONObject> locals(Store store)
	{
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject u : store.users())
		{
			if ("L".equals(u.optString("userType")))
			{
				out.add(u);
			}
		}
		return out;
	}

	private static boolean follows(Store store, String userId, String localId)
	{
		for (JSONObject f : store.where("follows", "userId", userId))
		{
			if (f.optString("localId").equals(localId))
			{
				return true;
			}
		}
		return false;
	}

	/** The ids the user collected of one type, newest first. */
	private static List<String> collected(Store store, String userId, String type)
	{
		List<String> out = new ArrayList<String>();
		for (JSONObject c : Request.newestFirst(store.where("collects", "userId", userId)))
		{
			if (type.equals(c.optString("collectType")))
			{
				out.add(c.optString("targetId"));
			}
		}
		return out;
	}

	/** The shown rows of a published table whose key equals value. */
	private static List<JSONObject> shown(Store store, String table, String key, String value)
	{
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : store.where(table, key, value))
		{
			if (visible(row))
			{
				out.add(row);
			}
		}
		return out;
	}

	/** Hidden or rejected rows are not shown to travellers. */
	private static boolean visible(JSONObject row)
	{
		return !"0".equals(row.optString("showStatus")) && !"2".equals(row.optString("checkStatus"));
	}

	/** A local's card (HOMEMEILI). */
	private static JSONObject meili(JSONObject u) throws JSONException
	{
		JSONArray tags = new JSONArray();
		JSONArray own = u.optJSONArray("tags");
		for (int i = 0; own != null && i < own.length(); i++)
		{
			JSONObject t = own.optJSONObject(i);
			tags.put(t == null ? own.optString(i) : t.optString("userTagName", t.optString("tagName")));
		}
		return new JSONObject().put("localId", u.optString("userId")).put("icon", u.optString("icon"))
				.put("nickname", u.optString("nickname")).put("specialTag", u.optString("specialTag"))
				.put("tags", tags).put("grade", u.optString("grade", "0"));
	}

	/** A user's profile (INDIGENEDETAIL). */
	private static JSONObject indigene(Store store, JSONObject u) throws JSONException
	{
		JSONObject o = new JSONObject();
		for (String k : new String[] { "userType", "nickname", "icon", "background", "sex", "birthday", "number", "occupation", "language", "serviceCity" })
		{
			o.put(k, u.optString(k));
		}
		o.put("hometown", store.areaName(u.optString("areaId")));
		o.put("serviceCityDesc", store.areaName(u.optString("serviceCity")));
		return o;
	}

	/** A line template (SELECTION) with the locals whose line services use it. */
	private static JSONObject template(Store store, JSONObject t) throws JSONException
	{
		JSONObject o = new JSONObject(t.toString());
		JSONArray locals = new JSONArray();
		Set<String> seen = new LinkedHashSet<String>();
		for (JSONObject row : shown(store, "lineServices", "lineId", t.optString("id")))
		{
			JSONObject u = store.user(row.optString("localId"));
			if (u != null && seen.add(u.optString("userId")))
			{
				locals.put(meili(u));
			}
		}
		o.put("localList", locals);
		o.put("areaName", store.areaName(t.optString("areaId")));
		return o;
	}

	/**
	 * A line service (LOCALSELECTION, also CHOOSELOCALDETAIL and COLLECTSELECTION): the stored
	 * record, its template, its car and its local as they are now; userName and userMobile are the
	 * viewer's contact data.
	 */
	private static JSONObject lineService(Store store, JSONObject row, JSONObject viewer) throws JSONException
	{
		JSONObject o = new JSONObject(row.toString());
		JSONObject t = store.catalogueItem("lineTemplates", "id", row.optString("lineId"));
		if (t != null)
		{
			o.put("name", t.optString("name")).put("covers", t.optString("covers")).put("duration", t.optString("duration"))
					.put("startTime", t.optString("startTime")).put("topicTags", t.optString("topicTags"));
		}
		JSONObject u = store.user(row.optString("localId"));
		if (u != null)
		{
			o.put("localUserId", u.optString("userId")).put("userId", u.optString("userId")).put("nickName", u.optString("nickname"))
					.put("icon", u.optString("icon"));
			if (o.optString("serviceCity").isEmpty())
			{
				o.put("serviceCity", u.optString("serviceCity"));
			}
		}
		o.put("serviceCityDesc", store.areaName(o.optString("serviceCity")));
		JSONObject car = store.find("cars", "id", row.optString("carId"));
		if (car != null)
		{
			JSONObject space = store.catalogueItem("luggageSpaces", "code", car.optString("luggageSpace"));
			o.put("carModel", car.optString("carModel")).put("carLevel", car.optString("carLevel")).put("carLoad", car.optString("carLoad"))
					.put("luggageSpace", car.has("luggageSpaceName") ? car.optString("luggageSpaceName") : space == null ? car.optString("luggageSpace") : space.optString("name"));
		}
		else if (!o.has("carModel"))
		{
			o.put("carModel", "");
		}
		if (!o.has("otherPrice"))
		{
			o.put("otherPrice", "0");
		}
		o.put("userName", viewer == null ? "" : viewer.optString("realName").isEmpty() ? viewer.optString("nickname") : viewer.optString("realName"));
		o.put("userMobile", viewer == null ? "" : viewer.optString("account"));
		return o;
	}

	/** A special (TESEDETAIL) with its local's current fields and its first image as cover. */
	private static JSONObject special(Store store, JSONObject s) throws JSONException
	{
		JSONObject o = new JSONObject(s.toString());
		JSONObject u = store.user(s.optString("localId"));
		if (u != null)
		{
			o.put("localUserId", u.optString("userId")).put("nickName", u.optString("nickname")).put("icon", u.optString("icon"));
			if (o.optString("serviceCity").isEmpty())
			{
				o.put("serviceCity", u.optString("serviceCity"));
			}
		}
		o.put("serviceCityDesc", store.areaName(o.optString("serviceCity")));
		List<String> covers = items(o.optString("covers"));
		if (o.optString("cover").isEmpty())
		{
			o.put("cover", covers.isEmpty() ? "" : covers.get(0));
		}
		if (o.optString("ruleContent").isEmpty())
		{
			JSONObject rule = store.catalogueItem("specialRules", "ruleId", o.optString("unSubRuleId"));
			o.put("ruleContent", rule == null ? "" : rule.optString("ruleContent"));
		}
		return o;
	}

	/** An hourly service as the local's page lists it (SERVICELIST). */
	private static JSONObject service(Store store, JSONObject s) throws JSONException
	{
		String content = s.optString("serviceContent");
		JSONArray contents = s.optJSONArray("serviceContentList");
		if (contents != null)
		{
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < contents.length(); i++)
			{
				names.add(contents.getJSONObject(i).optString("contentName"));
			}
			content = String.join("、", names);
		}
		String rule = s.optString("ruleContent");
		if (rule.isEmpty())
		{
			JSONObject r = store.catalogueItem("unsubscribeRules", "unsubscribeRuleId", s.optString("unsubscribeRuleId"));
			rule = r == null ? "" : r.optString("ruleContent");
		}
		return new JSONObject().put("serviceId", s.optString("serviceId")).put("serviceContent", content).put("price", s.optString("price"))
				.put("serviceSchedule", s.optString("startTime") + "-" + s.optString("endTime")).put("ruleContent", rule);
	}

	/** The buyers' reviews whose order's key equals value (all when value is null), with localId and serviceId. */
	private static List<JSONObject> reviews(Store store, String key, String value) throws JSONException
	{
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject e : store.table("evaluations"))
		{
			JSONObject order = store.find("orders", "orderId", e.optString("orderId"));
			if (order != null && order.optString("userId").equals(e.optString("userId"))
					&& (value == null || value.equals(order.optString(key))))
			{
				out.add(new JSONObject(e.toString()).put("localId", order.optString("localId")).put("serviceId", order.optString("serviceId")));
			}
		}
		return out;
	}

	/** A review with its author. */
	private static JSONObject evaluation(Store store, JSONObject e) throws JSONException
	{
		JSONObject o = new JSONObject(e.toString());
		JSONObject author = store.user(e.optString("userId"));
		o.put("nickname", author == null ? "" : author.optString("nickname")).put("icon", author == null ? "" : author.optString("icon"));
		return o;
	}
}
