/*
 * Part of the stand-in backend for the app's HTTP API (stubs/server).
 * A local's publishing: cars (CarModel, PublishSelectionModel), line services (PublishSelectionModel,
 * SelectionGosModel), hourly services (MinePublishModel) and specials (PublishTeseModel).
 *
 * Tables written here (read by the browsing and booking routes):
 *   "cars"         CARDETAIL fields + localId, carLevelCode, luggageSpace (code), carLicenseFront/Back
 *   "lineServices" LOCALSELECTION fields + localId, lineId, carId, recievePerson, serviceDateType,
 *                  customDate, localNotice, checkStatus
 *   "services"     SERVICE fields + serviceId, localId, serviceContent, serviceSchedule,
 *                  unsubscribeRuleId, ruleName, ruleContent, serviceNumber (also the SERVICELIST keys)
 *   "specials"     TESEDETAIL fields + localId, showStatus ("1" shown, "0" hidden)
 * checkStatus: "1" 审核中 (every new or edited row), "2" 未通过. There is no reviewer in the
 * stand-in, so the browsing lists show every row whose checkStatus is not "2" (and, for specials,
 * whose showStatus is "1").
 */
package com.example.qwanapp.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishRoutes
{
	public static final String CARS = "cars";
	public static final String LINE_SERVICES = "lineServices";
	public static final String SERVICES = "services";
	public static final String SPECIALS = "specials";

	public static void register(Server server)
	{
		server.route("app/car/getCarLevelList", PublishRoutes::carLevels);
		server.route("app/car/uploadLicense", PublishRoutes::uploadLicense);
		server.route("app/car/addCar", PublishRoutes::addCar);
		server.route("app/car/getLocalCarList", PublishRoutes::carList);
		server.route("app/car/deleteCar", PublishRoutes::deleteCar);
		server.route("app/line/getUnapplyLineTemplateList", PublishRoutes::unappliedTemplates);
		server.route("app/line/getLocalLineServiceList", PublishRoutes::lineServiceList);
		server.route("app/line/deleteLineService", PublishRoutes::deleteLineService);
		server.route("app/line/getApplyLineServicePage", PublishRoutes::applyLinePage);
		server.route("app/line/applyLineService", PublishRoutes::applyLine);
		server.route("appIndex/getReleaseServicePage", PublishRoutes::releaseServicePage);
		server.route("appIndex/releaseService", PublishRoutes::releaseService);
		server.route("appIndex/editService", PublishRoutes::releaseService);
		server.route("appIndex/getLocalServiceList", PublishRoutes::serviceList);
		server.route("appIndex/deleteService", PublishRoutes::deleteService);
		server.route("app/special/getTopicTags", PublishRoutes::topicTags);
		server.route("app/special/getUnSubRules", PublishRoutes::specialRules);
		server.route("app/special/releaseSpecial", PublishRoutes::releaseSpecial);
		server.route("app/special/getLocalIndexSpecialServicePageList", PublishRoutes::specialList);
		server.route("app/special/delSpecialService", PublishRoutes::deleteSpecial);
	}

	// ---- cars

	static JSONObject carLevels(Request req) throws JSONException
	{
		JSONObject out = new JSONObject();
		out.put("data", req.store.catalogue("carLevels"));
		return out;
	}

	/**
	 * carLicenseFront, carLicenseBack = files; carId "" for a new car. Replies data =
	 * [{type "front", url}, {type "back", url}].
	 */
	static JSONObject uploadLicense(Request req) throws JSONException
	{
		JSONObject user = req.loginUser();
		String front = req.fileUrl("carLicenseFront");
		String back = req.fileUrl("carLicenseBack");
		if (front.isEmpty() || back.isEmpty())
		{
			throw new Fail("请上传行驶证正反面照片");
		}
		String carId = req.trimmed("carId");
		if (!carId.isEmpty())
		{
			JSONObject car = ownCar(req, user, carId);
			car.put("carLicenseFront", front);
			car.put("carLicenseBack", back);
		}
		JSONArray data = new JSONArray();
		data.put(new JSONObject().put("type", "front").put("url", front));
		data.put(new JSONObject().put("type", "back").put("url", back));
		JSONObject out = Server.ok("上传成功");
		out.put("data", data);
		return out;
	}

	/**
	 * carId "" adds a car, else edits it. Photos = old - deleteUrls + carPhotos (at least 3).
	 */
	static JSONObject addCar(Request req) throws JSONException
	{
		JSONObject user = local(req, "userId");
		String carId = req.trimmed("carId");
		JSONObject car = carId.isEmpty() ? null : ownCar(req, user, carId);
		String front = req.trimmed("carLicenseFront");
		String back = req.trimmed("carLicenseBack");
		if (car != null)
		{
			front = front.isEmpty() ? car.optString("carLicenseFront") : front;
			back = back.isEmpty() ? car.optString("carLicenseBack") : back;
		}
		if (front.isEmpty() || back.isEmpty())
		{
			throw new Fail("请上传行驶证正反面照片");
		}
		String plate = req.required("plateNumber", "请输入车牌号");
		String owner = req.required("carOwner", "请输入车辆所有人");
		String model = req.required("carModel", "请输入车辆型号");
		JSONObject level = req.store.catalogueItem("carLevels", "code", req.trimmed("carLevel"));
		if (level == null)
		{
			throw new Fail("请选择车辆级别");
		}
		String load = req.required("carLoad", "请选择载客人数");
		JSONObject space = req.store.catalogueItem("luggageSpaces", "code", req.trimmed("luggageSpace"));
		if (space == null)
		{
			throw new Fail("请选择行李空间");
		}
		List<String> photos = new ArrayList<String>();
		if (car != null)
		{
			List<String> deleted = req.list("deleteUrls");
			for (String url : car.optString("carPhotos").split(","))
			{
				if (!url.isEmpty() && !deleted.contains(url))
				{
					photos.add(url);
				}
			}
		}
		photos.addAll(req.fileUrls("carPhotos"));
		if (photos.size() < 3)
		{
			throw new Fail("请上传至少3张车辆照片");
		}
		String checkPhoto = req.fileUrl("carCheckPhoto");
		if (checkPhoto.isEmpty() && car != null)
		{
			checkPhoto = car.optString("carCheckPhoto");
		}
		if (checkPhoto.isEmpty())
		{
			throw new Fail("请上传年检照片");
		}
		if (car == null)
		{
			car = new JSONObject();
			car.put("id", req.store.nextId());
			car.put("localId", user.optString("userId"));
			car.put("createTime", Store.now());
			req.store.table(CARS).add(car);
		}
		car.put("carLicenseFront", front);
		car.put("carLicenseBack", back);
		car.put("plateNumber", plate);
		car.put("carOwner", owner);
		car.put("carModel", model);
		car.put("carLevelCode", level.optString("code"));
		car.put("carLevel", level.optString("desc"));
		car.put("carLoad", load);
		car.put("luggageSpace", space.optString("code"));
		car.put("luggageSpaceName", space.optString("name"));
		car.put("carCheckPhoto", checkPhoto);
		car.put("carPhotos", String.join(",", photos));
		car.put("checkStatus", "1");
		return Server.ok(carId.isEmpty() ? "添加成功" : "修改成功");
	}

	/**
	 * data = array of CARDETAIL, newest first.
	 */
	static JSONObject carList(Request req) throws JSONException
	{
		JSONObject user = req.loginUser();
		JSONObject out = new JSONObject();
		req.page(Request.newestFirst(req.store.where(CARS, "localId", user.optString("userId"))), out, "data", null);
		return out;
	}

	static JSONObject deleteCar(Request req) throws JSONException
	{
		JSONObject user = req.loginUser();
		JSONObject car = ownCar(req, user, req.required("carId"));
		req.store.table(CARS).remove(car);
		return Server.ok("删除成功");
	}

	// ---- line services

	/**
	 * Templates of areaId ("" = all) that userId has not applied for: data{lineTemplateList, totalCount}.
	 */
	static JSONObject unappliedTemplates(Request req) throws JSONException
	{
		JSONObject user = req.loginUser();
		String areaId = req.trimmed("areaId");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray templates = req.store.catalogue("lineTemplates");
		for (int i = 0; i < templates.length(); i++)
		{
			JSONObject t = templates.getJSONObject(i);
			if ((areaId.isEmpty() || req.store.areaIn(t.optString("areaId"), areaId))
					&& lineServiceOf(req.store, user.optString("userId"), t.optString("id")) == null)
			{
				rows.add(selection(req.store, t));
			}
		}
		JSONObject data = new JSONObject();
		req.page(rows, data, "lineTemplateList", "totalCount");
		JSONObject out = new JSONObject();
		out.put("data", data);
		return out;
	}

	/**
	 * userId's line services, newest first: data{lineServiceList[LOCALSELECTION], totalCount}.
	 */
	static JSONObject lineServiceList(Request req) throws JSONException
	{
		JSONObject user = req.loginUser();
		JSONObject data = new JSONObject();
		req.page(Request.newestFirst(req.store.where(LINE_SERVICES, "localId", user.optString("userId"))), data,
				"lineServiceList", "totalCount");
		JSONObject out = new JSONObject();
		out.put("data", data);
		return out;
	}

	static JSONObject deleteLineService(Request req) throws JSONException
	{
		JSONObject user = req.loginUser();
		JSONObject row = lineServiceOf(req.store, user.optString("userId"), req.required("lineId"));
		if (row == null)
		{
			throw new Fail("线路服务不存在");
		}
		req.store.table(LINE_SERVICES).remove(row);
		return Server.ok("删除成功");
	}

	/**
	 * The apply form: data{APPLYLINE} = the template, the user's cars, and the values of the
	 * existing service (by serviceId, else by the user's application for lineId).
	 */
	static JSONObject applyLinePage(Request req) throws JSONException
	{
		JSONObject user = req.loginUser();
		String userId = user.optString("userId");
		JSONObject t = template(req, req.required("lineId"));
		JSONObject data = new JSONObject();
		data.put("lineId", t.optString("id"));
		data.put("name", t.optString("name"));
		data.put("covers", t.optString("covers"));
		data.put("duration", t.optString("duration"));
		data.put("startTime", t.optString("startTime"));
		data.put("serviceCity", t.optString("areaId"));
		data.put("serviceCityDesc", req.store.areaName(t.optString("areaId")));
		data.put("carList", new JSONArray(Request.newestFirst(req.store.where(CARS, "localId", userId))));
		JSONObject s = req.store.find(LINE_SERVICES, "serviceId", req.trimmed("serviceId"));
		if (s == null || !s.optString("localId").equals(userId))
		{
			s = lineServiceOf(req.store, userId, t.optString("id"));
		}
		String[] keys = { "serviceId", "carId", "recievePerson", "price", "serviceDateType", "customDate", "localNotice",
				"chargeLogo" };
		for (String k : keys)
		{
			data.put(k, s == null ? "" : s.optString(k));
		}
		JSONObject out = new JSONObject();
		out.put("data", data);
		return out;
	}

	/**
	 * Creates or updates userId's line service for lineId; checkStatus "1".
	 */
	static JSONObject applyLine(Request req) throws JSONException
	{
		JSONObject user = local(req, "userId");
		String userId = user.optString("userId");
		JSONObject t = template(req, req.required("lineId"));
		String price = money(req, "price", "请输入服务价格");
		String dateType = req.trimmed("serviceDateType");
		if (!dateType.matches("[123]"))
		{
			throw new Fail("请选择服务时间");
		}
		if ("3".equals(dateType) && req.list("customDate").isEmpty())
		{
			throw new Fail("请选择自定义日期");
		}
		String chargeLogo = req.trimmed("chargeLogo");
		if (!chargeLogo.matches("[tp]"))
		{
			throw new Fail("请选择收费方式");
		}
		String carId = req.trimmed("carId");
		JSONObject car = carId.isEmpty() ? null : ownCar(req, user, carId);
		JSONObject row = lineServiceOf(req.store, userId, t.optString("id"));
		if (row == null)
		{
			row = new JSONObject();
			row.put("serviceId", req.store.nextId());
			row.put("lineId", t.optString("id"));
			row.put("localId", userId);
			row.put("localUserId", userId);
			row.put("createTime", Store.now());
			req.store.table(LINE_SERVICES).add(row);
		}
		row.put("name", t.optString("name"));
		row.put("nickName", user.optString("nickname"));
		row.put("icon", user.optString("icon"));
		row.put("covers", t.optString("covers"));
		row.put("serviceCity", t.optString("areaId"));
		row.put("serviceCityDesc", req.store.areaName(t.optString("areaId")));
		row.put("duration", t.optString("duration"));
		row.put("startTime", t.optString("startTime"));
		row.put("chargeLogo", chargeLogo);
		row.put("price", price);
		row.put("otherPrice", "0");
		row.put("otherPriceDesc", "");
		row.put("carId", carId);
		row.put("carModel", car == null ? "" : car.optString("carModel"));
		row.put("carLevel", car == null ? "" : car.optString("carLevel"));
		row.put("carLoad", car == null ? "" : car.optString("carLoad"));
		row.put("luggageSpace", car == null ? "" : car.optString("luggageSpaceName"));
		row.put("recievePerson", req.trimmed("recievePerson").isEmpty() ? userId : req.trimmed("recievePerson"));
		row.put("serviceDateType", dateType);
		row.put("customDate", "3".equals(dateType) ? String.join(",", req.list("customDate")) : "");
		row.put("localNotice", req.trimmed("localNotice"));
		row.put("checkStatus", "1");
		return Server.ok("申请成功，等待审核");
	}

	// ---- hourly services (MinePublishModel sends the caller as localId)

	static JSONObject releaseServicePage(Request req) throws JSONException
	{
		JSONObject user = req.loginUser("localId");
		JSONArray system = req.store.catalogue("systemServiceContents");
		List<String> known = new ArrayList<String>();
		for (int i = 0; i < system.length(); i++)
		{
			known.add(system.getJSONObject(i).optString("contentName"));
		}
		JSONArray own = new JSONArray();
		for (JSONObject s : req.store.where(SERVICES, "localId", user.optString("userId")))
		{
			for (String name : s.optString("serviceContent").split(","))
			{
				if (!name.isEmpty() && !known.contains(name))
				{
					known.add(name);
					own.put(new JSONObject().put("contentName", name));
				}
			}
		}
		JSONObject out = new JSONObject();
		out.put("systemServiceContentList", system);
		out.put("userServiceContentList", own);
		out.put("unsubscribeRuleList", req.store.catalogue("unsubscribeRules"));
		return out;
	}

	/**
	 * releaseService (new) and editService (serviceId set): serviceContent = comma names, price,
	 * startTime/endTime "HH:mm", unsubscribeRuleId.
	 */
	static JSONObject releaseService(Request req) throws JSONException
	{
		JSONObject user = local(req, "localId");
		boolean edit = req.path.endsWith("editService");
		JSONObject row = null;
		if (edit)
		{
			row = req.store.find(SERVICES, "serviceId", req.required("serviceId"));
			if (row == null || !row.optString("localId").equals(user.optString("userId")))
			{
				throw new Fail("服务不存在");
			}
		}
		List<String> contents = req.list("serviceContent");
		if (contents.isEmpty())
		{
			throw new Fail("请选择服务内容");
		}
		String price = money(req, "price", "请输入服务价格");
		String start = req.trimmed("startTime");
		String end = req.trimmed("endTime");
		if (!start.matches("\\d{2}:\\d{2}") || !end.matches("\\d{2}:\\d{2}"))
		{
			throw new Fail("请选择服务档期");
		}
		if (end.compareTo(start) <= 0)
		{
			throw new Fail("结束时间需大于开始时间");
		}
		JSONObject rule = req.store.catalogueItem("unsubscribeRules", "unsubscribeRuleId", req.trimmed("unsubscribeRuleId"));
		if (rule == null)
		{
			throw new Fail("请选择退订规则");
		}
		String time = Store.now();
		if (row == null)
		{
			row = new JSONObject();
			row.put("serviceId", req.store.nextId());
			row.put("localId", user.optString("userId"));
			row.put("serviceNumber", Store.now("yyyyMMdd") + row.getString("serviceId"));
			row.put("createTime", time);
			req.store.table(SERVICES).add(row);
		}
		JSONArray list = new JSONArray();
		for (String name : contents)
		{
			list.put(new JSONObject().put("contentName", name));
		}
		row.put("serviceContent", String.join(",", contents));
		row.put("serviceContentList", list);
		row.put("price", price);
		row.put("startTime", start);
		row.put("endTime", end);
		row.put("serviceSchedule", start + "-" + end);
		row.put("unsubscribeRuleId", rule.optString("unsubscribeRuleId"));
		row.put("ruleName", rule.optString("ruleName"));
		row.put("ruleContent", rule.optString("ruleContent"));
		row.put("checkStatus", "1");
		row.put("modifyTime", time);
		JSONObject out = Server.ok(edit ? "修改成功，等待审核" : "发布成功，等待审核");
		out.put("serviceId", row.getString("serviceId"));
		out.put("checkStatus", row.getString("checkStatus"));
		out.put("errorContentList", "");
		out.put("serviceNumber", row.getString("serviceNumber"));
		out.put(edit ? "modifyTime" : "createTime", time);
		return out;
	}

	static JSONObject serviceList(Request req) throws JSONException
	{
		JSONObject user = req.loginUser("localId");
		JSONObject out = new JSONObject();
		out.put("serviceList", new JSONArray(Request.newestFirst(req.store.where(SERVICES, "localId", user.optString("userId")))));
		return out;
	}

	static JSONObject deleteService(Request req) throws JSONException
	{
		JSONObject user = req.loginUser("localId");
		JSONObject row = req.store.find(SERVICES, "serviceId", req.required("serviceId"));
		if (row == null || !row.optString("localId").equals(user.optString("userId")))
		{
			throw new Fail("服务不存在");
		}
		req.store.table(SERVICES).remove(row);
		return Server.ok("删除成功");
	}

	// ---- specials

	static JSONObject topicTags(Request req) throws JSONException
	{
		JSONObject out = new JSONObject();
		out.put("data", req.store.catalogue("topicTags"));
		return out;
	}

	static JSONObject specialRules(Request req) throws JSONException
	{
		JSONObject out = new JSONObject();
		out.put("data", req.store.catalogue("specialRules"));
		return out;
	}

	/**
	 * serviceId "" publishes, else edits. Pictures = old - deleteUrls + imageFiles (at least 1).
	 * serviceArea = a district id; topicTags = tag ids.
	 */
	static JSONObject releaseSpecial(Request req) throws JSONException
	{
		JSONObject user = local(req, "userId");
		String serviceId = req.trimmed("serviceId");
		JSONObject row = null;
		if (!serviceId.isEmpty())
		{
			row = req.store.find(SPECIALS, "serviceId", serviceId);
			if (row == null || !row.optString("localId").equals(user.optString("userId")))
			{
				throw new Fail("特色服务不存在");
			}
		}
		String content = req.required("serviceContent", "请输入服务名称");
		String chargeLogo = req.trimmed("chargeLogo");
		if (!chargeLogo.matches("[tp]"))
		{
			throw new Fail("请选择收费方式");
		}
		String price = money(req, "price", "请输入服务价格");
		JSONObject rule = req.store.catalogueItem("specialRules", "ruleId", req.trimmed("unSubRuleId"));
		if (rule == null)
		{
			throw new Fail("请选择退订规则");
		}
		String area = req.trimmed("serviceArea");
		if (req.store.areaLevel(area) < 1)
		{
			throw new Fail("请选择服务区域");
		}
		List<String> tagIds = new ArrayList<String>();
		List<String> tagNames = new ArrayList<String>();
		for (String id : req.list("topicTags"))
		{
			JSONObject tag = req.store.catalogueItem("topicTags", "tagId", id);
			if (tag != null)
			{
				tagIds.add(id);
				tagNames.add(tag.optString("tagName"));
			}
		}
		List<String> images = new ArrayList<String>();
		if (row != null)
		{
			List<String> deleted = req.list("deleteUrls");
			for (String url : row.optString("covers").split(","))
			{
				if (!url.isEmpty() && !deleted.contains(url))
				{
					images.add(url);
				}
			}
		}
		images.addAll(req.fileUrls("imageFiles"));
		if (images.isEmpty())
		{
			throw new Fail("请上传至少一张图片");
		}
		if (row == null)
		{
			row = new JSONObject();
			row.put("serviceId", req.store.nextId());
			row.put("localId", user.optString("userId"));
			row.put("localUserId", user.optString("userId"));
			row.put("showStatus", "1");
			row.put("createTime", Store.now());
			req.store.table(SPECIALS).add(row);
		}
		JSONObject city = req.store.areaAtLevel(area, 1);
		row.put("nickName", user.optString("nickname"));
		row.put("icon", user.optString("icon"));
		row.put("serviceContent", content);
		row.put("serviceName", content);
		row.put("serviceDescription", req.trimmed("serviceDescription"));
		row.put("serviceSpecial", req.trimmed("serviceSpecial"));
		row.put("chargeLogo", chargeLogo);
		row.put("price", price);
		row.put("recievePerson", req.trimmed("recievePerson"));
		row.put("startTime", req.trimmed("startTime"));
		row.put("endTime", req.trimmed("endTime"));
		row.put("serviceDuration", req.trimmed("serviceDuration"));
		row.put("unSubRuleId", rule.optString("ruleId"));
		row.put("ruleName", rule.optString("ruleName"));
		row.put("ruleContent", rule.optString("ruleContent"));
		row.put("serviceArea", area);
		row.put("serviceAreaName", req.store.areaName(area));
		row.put("serviceCity", city.optString("areaId"));
		row.put("serviceCityDesc", city.optString("name"));
		row.put("topicTags", String.join(",", tagIds));
		row.put("topicTagNames", String.join(",", tagNames));
		row.put("covers", String.join(",", images));
		row.put("cover", images.get(0));
		row.put("timeoutPrice", req.trimmed("timeoutPrice"));
		row.put("localNotice", req.trimmed("localNotice"));
		row.put("checkStatus", "1");
		row.put("modifyTime", Store.now());
		return Server.ok("发布成功，等待审核");
	}

	/**
	 * All specials of localUserId, hidden ones too: data{tesedetails, totalCount}.
	 */
	static JSONObject specialList(Request req) throws JSONException
	{
		JSONObject user = req.loginUser("localUserId");
		JSONObject data = new JSONObject();
		req.page(Request.newestFirst(req.store.where(SPECIALS, "localId", user.optString("userId"))), data, "tesedetails",
				"totalCount");
		JSONObject out = new JSONObject();
		out.put("data", data);
		return out;
	}

	/**
	 * sign "delete", "hide" or "show".
	 */
	static JSONObject deleteSpecial(Request req) throws JSONException
	{
		JSONObject user = req.loginUser();
		JSONObject row = req.store.find(SPECIALS, "serviceId", req.required("serviceId"));
		if (row == null || !row.optString("localId").equals(user.optString("userId")))
		{
			throw new Fail("特色服务不存在");
		}
		String sign = req.trimmed("sign");
		if ("delete".equals(sign))
		{
			req.store.table(SPECIALS).remove(row);
		}
		else if ("hide".equals(sign) || "show".equals(sign))
		{
			row.put("showStatus", "hide".equals(sign) ? "0" : "1");
		}
		else
		{
			throw new Fail("操作类型错误");
		}
		return Server.ok("操作成功");
	}

	// ---- shared

	/**
	 * A line template as SELECTION, with localList = the locals serving it (HOMEMEILI).
	 */
	public static JSONObject selection(Store store, JSONObject t) throws JSONException
	{
		JSONObject o = new JSONObject();
		o.put("id", t.optString("id"));
		o.put("name", t.optString("name"));
		o.put("indexCover", t.optString("indexCover"));
		o.put("topicTags", t.optString("topicTags"));
		o.put("duration", t.optString("duration"));
		o.put("serviceCity", t.optString("areaId"));
		o.put("serviceCityDesc", store.areaName(t.optString("areaId")));
		JSONArray locals = new JSONArray();
		for (JSONObject s : store.where(LINE_SERVICES, "lineId", t.optString("id")))
		{
			if ("2".equals(s.optString("checkStatus")))
			{
				continue;
			}
			JSONObject u = store.user(s.optString("localId"));
			JSONObject m = new JSONObject();
			m.put("localId", s.optString("localId"));
			m.put("icon", u == null ? "" : u.optString("icon"));
			m.put("nickname", u == null ? "" : u.optString("nickname"));
			m.put("specialTag", "");
			m.put("tags", new JSONArray());
			m.put("grade", "");
			locals.put(m);
		}
		o.put("localList", locals);
		return o;
	}

	/**
	 * userId's line service on a template, or null.
	 */
	public static JSONObject lineServiceOf(Store store, String userId, String lineId)
	{
		for (JSONObject row : store.where(LINE_SERVICES, "localId", userId))
		{
			if (row.optString("lineId").equals(lineId))
			{
				return row;
			}
		}
		return null;
	}

	private static JSONObject template(Request req, String lineId)
	{
		JSONObject t = req.store.catalogueItem("lineTemplates", "id", lineId);
		if (t == null)
		{
			throw new Fail("线路不存在");
		}
		return t;
	}

	private static JSONObject ownCar(Request req, JSONObject user, String carId)
	{
		JSONObject car = req.store.find(CARS, "id", carId);
		if (car == null || !car.optString("localId").equals(user.optString("userId")))
		{
			throw new Fail("车辆不存在");
		}
		return car;
	}

	/**
	 * The caller named by the key, who must be a local (userType "L").
	 */
	private static JSONObject local(Request req, String key)
	{
		JSONObject user = req.loginUser(key);
		if (!"L".equals(user.optString("userType")))
		{
			throw new Fail("请先成为当地人");
		}
		return user;
	}

	/**
	 * A positive amount, given back with two decimals.
	 */
	private static String money(Request req, String name, String msg)
	{
		String v = req.required(name, msg);
		double d;
		try
		{
			d = Double.parseDouble(v);
		}
		catch (NumberFormatException e)
		{
			throw new Fail("价格格式不正确");
		}
		if (d <= 0)
		{
			throw new Fail("价格需大于0");
		}
		return String.format("%.2f", d);
	}
}
