/*
 * Part of the stand-in backend for the app's HTTP API (stubs/server).
 * The server's in-memory state: users, generic tables of JSON rows for every other entity, the id
 * counter, and the read-only catalogue loaded from data.json (areas, tags, rules, templates ...).
 * The server runs one request at a time under this object's lock.
 */
package com.example.qwanapp.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store
{
	private final JSONObject catalogue;
	private final Map<String, JSONObject> areas = new HashMap<String, JSONObject>();
	private final Map<String, String> areaParents = new HashMap<String, String>();
	private final Map<String, JSONObject> usersById = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> usersByAccount = new HashMap<String, JSONObject>();
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private long lastId = 0;

	/**
	 * Loads the catalogue. String values in it that are "files/NAME" (alone or in a comma list)
	 * become http URLs on this server.
	 */
	Store(File dataFile, String baseUrl) throws IOException
	{
		try
		{
			String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
			catalogue = (JSONObject) resolveFiles(new JSONObject(text), baseUrl);
			indexAreas(catalogue.optJSONArray("areas"), null);
		}
		catch (JSONException e)
		{
			throw new IOException("bad " + dataFile + ": " + e.getMessage(), e);
		}
	}

	// ---- ids and time

	/**
	 * A new id, unique across the whole server: "1", "2", ...
	 */
	public synchronized String nextId()
	{
		lastId++;
		return String.valueOf(lastId);
	}

	/**
	 * The current time as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String now()
	{
		return now("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * The current time in a SimpleDateFormat pattern, e.g. "yyyyMMdd".
	 */
	public static String now(String pattern)
	{
		return new SimpleDateFormat(pattern).format(new Date());
	}

	// ---- users

	/**
	 * The user with this id, or null ("" and unknown ids give null).
	 */
	public synchronized JSONObject user(String userId)
	{
		return userId == null ? null : usersById.get(userId);
	}

	public synchronized JSONObject userByAccount(String account)
	{
		return account == null ? null : usersByAccount.get(account);
	}

	/**
	 * Adds a user; it must have "userId" and "account".
	 */
	public synchronized void addUser(JSONObject user)
	{
		usersById.put(user.optString("userId"), user);
		usersByAccount.put(user.optString("account"), user);
	}

	/**
	 * All users in the order they registered (a copy of the list; the objects are live).
	 */
	public synchronized List<JSONObject> users()
	{
		return new ArrayList<JSONObject>(usersById.values());
	}

	// ---- tables

	/**
	 * The live list of rows of an entity, oldest first, created empty on first use.
	 */
	public synchronized List<JSONObject> table(String name)
	{
		List<JSONObject> rows = tables.get(name);
		if (rows == null)
		{
			rows = new ArrayList<JSONObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/**
	 * The first row of a table whose key equals value (as strings), or null.
	 */
	public synchronized JSONObject find(String table, String key, String value)
	{
		for (JSONObject row : table(table))
		{
			if (row.optString(key).equals(value))
			{
				return row;
			}
		}
		return null;
	}

	/**
	 * The rows of a table whose key equals value, oldest first (a new list; rows are live).
	 */
	public synchronized List<JSONObject> where(String table, String key, String value)
	{
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : table(table))
		{
			if (row.optString(key).equals(value))
			{
				out.add(row);
			}
		}
		return out;
	}

	/**
	 * Removes the rows of a table whose key equals value; returns how many.
	 */
	public synchronized int delete(String table, String key, String value)
	{
		int n = 0;
		Iterator<JSONObject> it = table(table).iterator();
		while (it.hasNext())
		{
			if (it.next().optString(key).equals(value))
			{
				it.remove();
				n++;
			}
		}
		return n;
	}

	// ---- catalogue

	/**
	 * The whole catalogue (data.json). Treat it as read-only.
	 */
	public JSONObject catalogue()
	{
		return catalogue;
	}

	/**
	 * A top-level catalogue list, e.g. "carLevels"; empty if absent.
	 */
	public JSONArray catalogue(String key)
	{
		JSONArray a = catalogue.optJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	/**
	 * The first object of a catalogue list whose key equals value, or null.
	 */
	public JSONObject catalogueItem(String list, String key, String value)
	{
		JSONArray a = catalogue(list);
		for (int i = 0; i < a.length(); i++)
		{
			JSONObject o = a.optJSONObject(i);
			if (o != null && o.optString(key).equals(value))
			{
				return o;
			}
		}
		return null;
	}

	/**
	 * The area node {areaId, name, children?} with this id at any level, or null.
	 */
	public JSONObject area(String areaId)
	{
		return areaId == null ? null : areas.get(areaId);
	}

	/**
	 * The area's name, or "" when unknown.
	 */
	public String areaName(String areaId)
	{
		JSONObject a = area(areaId);
		return a == null ? "" : a.optString("name");
	}

	/**
	 * The parent's id ("" for a province or an unknown id).
	 */
	public String areaParent(String areaId)
	{
		String p = areaId == null ? null : areaParents.get(areaId);
		return p == null ? "" : p;
	}

	/**
	 * 0 = province, 1 = city, 2 = district, 3 = street; -1 when unknown.
	 */
	public int areaLevel(String areaId)
	{
		if (area(areaId) == null)
		{
			return -1;
		}
		int level = 0;
		for (String p = areaParent(areaId); !p.isEmpty(); p = areaParent(p))
		{
			level++;
		}
		return level;
	}

	/**
	 * The area and its ancestors, from the province down to it (empty when unknown).
	 */
	public List<JSONObject> areaPath(String areaId)
	{
		List<JSONObject> path = new ArrayList<JSONObject>();
		for (String id = areaId; area(id) != null; id = areaParent(id))
		{
			path.add(0, area(id));
		}
		return path;
	}

	/**
	 * Whether areaId is ancestorId itself or lies under it.
	 */
	public boolean areaIn(String areaId, String ancestorId)
	{
		for (String id = areaId; area(id) != null; id = areaParent(id))
		{
			if (id.equals(ancestorId))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The area's ancestor (or itself) at a level (1 = its city), or null.
	 */
	public JSONObject areaAtLevel(String areaId, int level)
	{
		List<JSONObject> path = areaPath(areaId);
		return level >= 0 && level < path.size() ? path.get(level) : null;
	}

	private void indexAreas(JSONArray nodes, String parentId)
	{
		if (nodes == null)
		{
			return;
		}
		for (int i = 0; i < nodes.length(); i++)
		{
			JSONObject node = nodes.optJSONObject(i);
			if (node == null)
			{
				continue;
			}
			String id = node.optString("areaId");
			areas.put(id, node);
			if (parentId != null)
			{
				areaParents.put(id, parentId);
			}
			indexAreas(node.optJSONArray("children"), id);
		}
	}

	private static Object resolveFiles(Object value, String baseUrl) throws JSONException
	{
		if (value instanceof JSONObject)
		{
			JSONObject o = (JSONObject) value;
			JSONObject out = new JSONObject();
			Iterator<String> keys = o.keys();
			while (keys.hasNext())
			{
				String k = keys.next();
				out.put(k, resolveFiles(o.get(k), baseUrl));
			}
			return out;
		}
		if (value instanceof JSONArray)
		{
			JSONArray a = (JSONArray) value;
			JSONArray out = new JSONArray();
			for (int i = 0; i < a.length(); i++)
			{
				out.put(resolveFiles(a.get(i), baseUrl));
			}
			return out;
		}
		if (value instanceof String && ((String) value).startsWith("files/"))
		{
			StringBuilder sb = new StringBuilder();
			for (String item : ((String) value).split(","))
			{
				if (sb.length() > 0)
				{
					sb.append(",");
				}
				sb.append(item.startsWith("files/") ? baseUrl + item : item);
			}
			return sb.toString();
		}
		return value;
	}
}
