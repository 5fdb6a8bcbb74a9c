/*
 * Part of the stand-in backend for the app's HTTP API (stubs/server).
 * One parsed request: text params (query string, form-urlencoded or multipart), uploaded files
 * (already saved and turned into URLs), and the helpers every route uses: required params, the
 * caller, paging.
 */
package com.example.qwanapp.server;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request
{
	public final Server server;
	public final Store store;
	public final String path;
	private final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
	private final Map<String, List<String>> files = new LinkedHashMap<String, List<String>>();

	Request(Server server, String path, String rawQuery, String contentType, byte[] body) throws IOException
	{
		this.server = server;
		this.store = server.store();
		this.path = path;
		parseUrlEncoded(rawQuery);
		String type = contentType == null ? "" : contentType.toLowerCase();
		if (type.startsWith("multipart/"))
		{
			parseMultipart(boundaryOf(contentType), body);
		}
		else if (body.length > 0)
		{
			parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
		}
	}

	// ---- text params

	/**
	 * The first value of a param, or "" when it is missing (the app leaves out null values).
	 */
	public String param(String name)
	{
		List<String> values = params.get(name);
		return values == null || values.isEmpty() ? "" : values.get(0);
	}

	/**
	 * The value trimmed; "" when missing.
	 */
	public String trimmed(String name)
	{
		return param(name).trim();
	}

	public boolean has(String name)
	{
		return params.containsKey(name);
	}

	/**
	 * A comma-joined param split into its non-empty trimmed items.
	 */
	public List<String> list(String name)
	{
		List<String> out = new ArrayList<String>();
		for (String s : param(name).split(","))
		{
			if (!s.trim().isEmpty())
			{
				out.add(s.trim());
			}
		}
		return out;
	}

	/**
	 * The trimmed value, or Fail "缺少参数：name" when it is missing or blank.
	 */
	public String required(String name)
	{
		return required(name, "缺少参数：" + name);
	}

	/**
	 * The trimmed value, or Fail with the given msg when it is missing or blank.
	 */
	public String required(String name, String msg)
	{
		String v = trimmed(name);
		if (v.isEmpty())
		{
			throw new Fail(msg);
		}
		return v;
	}

	/**
	 * An integer param, or the default when missing or not a number.
	 */
	public int intParam(String name, int def)
	{
		try
		{
			return Integer.parseInt(trimmed(name));
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	// ---- the caller

	/**
	 * The user named by the userId param, or null for an anonymous viewer ("" or unknown).
	 */
	public JSONObject user()
	{
		return user("userId");
	}

	/**
	 * The user named by the given param (e.g. "localId"), or null.
	 */
	public JSONObject user(String key)
	{
		return store.user(trimmed(key));
	}

	/**
	 * The caller from userId; Fail "请先登录" when anonymous. For writes.
	 */
	public JSONObject loginUser()
	{
		return loginUser("userId");
	}

	/**
	 * The caller from the given param; Fail "请先登录" when anonymous.
	 */
	public JSONObject loginUser(String key)
	{
		JSONObject u = user(key);
		if (u == null)
		{
			throw new Fail("请先登录");
		}
		return u;
	}

	// ---- uploads

	/**
	 * The URLs of the files uploaded under a name (also "name[]"), in order. A field that came as
	 * text instead of a file counts as no files.
	 */
	public List<String> fileUrls(String name)
	{
		List<String> out = new ArrayList<String>();
		for (String key : Arrays.asList(name, name + "[]"))
		{
			List<String> names = files.get(key);
			if (names != null)
			{
				for (String n : names)
				{
					out.add(server.fileUrl(n));
				}
			}
		}
		return out;
	}

	/**
	 * The URL of the first file uploaded under a name, or "" when none came.
	 */
	public String fileUrl(String name)
	{
		List<String> urls = fileUrls(name);
		return urls.isEmpty() ? "" : urls.get(0);
	}

	/**
	 * The URLs of every uploaded file, whatever its field name.
	 */
	public List<String> allFileUrls()
	{
		List<String> out = new ArrayList<String>();
		for (List<String> names : files.values())
		{
			for (String n : names)
			{
				out.add(server.fileUrl(n));
			}
		}
		return out;
	}

	// ---- paging

	/**
	 * Puts one page of items (JSONObjects or strings, already in display order) into the reply
	 * under listKey, and the number of ALL items under totalKey (skipped when totalKey is null),
	 * as a string. currentPage is 1-based; a missing or bad showCount means everything. A page
	 * past the end is empty. Returns the page, so it can also be put under a second key.
	 */
	public JSONArray page(List<?> all, JSONObject into, String listKey, String totalKey) throws JSONException
	{
		int size = all.size();
		int current = Math.max(1, intParam("currentPage", 1));
		int count = intParam("showCount", 0);
		if (count <= 0)
		{
			count = Math.max(1, size);
		}
		long from = (long) (current - 1) * count;
		long to = Math.min(size, from + count);
		JSONArray page = new JSONArray();
		for (long i = from; i < to; i++)
		{
			page.put(all.get((int) i));
		}
		into.put(listKey, page);
		if (totalKey != null)
		{
			into.put(totalKey, String.valueOf(size));
		}
		return page;
	}

	/**
	 * A copy of a list newest first, for paging rows that were appended in time order.
	 */
	public static <T> List<T> newestFirst(List<T> rows)
	{
		List<T> out = new ArrayList<T>(rows);
		Collections.reverse(out);
		return out;
	}

	// ---- parsing

	private void add(Map<String, List<String>> map, String key, String value)
	{
		List<String> values = map.get(key);
		if (values == null)
		{
			values = new ArrayList<String>();
			map.put(key, values);
		}
		values.add(value);
	}

	private void parseUrlEncoded(String s) throws UnsupportedEncodingException
	{
		if (s == null || s.isEmpty())
		{
			return;
		}
		for (String pair : s.split("&"))
		{
			if (pair.isEmpty())
			{
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			add(params, URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private static String boundaryOf(String contentType)
	{
		for (String part : contentType.split(";"))
		{
			String p = part.trim();
			if (p.toLowerCase().startsWith("boundary="))
			{
				String b = p.substring("boundary=".length());
				if (b.length() >= 2 && b.startsWith("\"") && b.endsWith("\""))
				{
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		return "";
	}

	private void parseMultipart(String boundary, byte[] body) throws IOException
	{
		if (boundary.isEmpty())
		{
			return;
		}
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		// A leading CRLF makes the first delimiter look like the others.
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		int pos = indexOf(data, delimiter, 0);
		while (pos >= 0)
		{
			int start = pos + delimiter.length;
			if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-')
			{
				break;
			}
			int next = indexOf(data, delimiter, start);
			if (next < 0)
			{
				break;
			}
			// Skip the CRLF after the delimiter line.
			int eol = indexOf(data, "\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (eol >= 0 && eol < next)
			{
				part(data, eol + 2, next);
			}
			pos = next;
		}
	}

	private void part(byte[] data, int from, int to) throws IOException
	{
		int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
		if (headerEnd < 0 || headerEnd > to)
		{
			return;
		}
		String headers = new String(data, from, headerEnd - from, StandardCharsets.UTF_8);
		byte[] content = Arrays.copyOfRange(data, headerEnd + 4, to);
		String name = null;
		String fileName = null;
		for (String line : headers.split("\r\n"))
		{
			if (line.toLowerCase().startsWith("content-disposition:"))
			{
				name = attribute(line, "name");
				fileName = attribute(line, "filename");
			}
		}
		if (name == null)
		{
			return;
		}
		if (fileName == null)
		{
			add(params, name, new String(content, StandardCharsets.UTF_8));
		}
		else if (content.length > 0)
		{
			add(files, name, server.saveUpload(fileName, content));
		}
	}

	private static String attribute(String line, String attr)
	{
		for (String piece : line.split(";"))
		{
			String p = piece.trim();
			if (p.startsWith(attr + "="))
			{
				String v = p.substring(attr.length() + 1).trim();
				if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\""))
				{
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from)
	{
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++)
		{
			for (int j = 0; j < pattern.length; j++)
			{
				if (data[i + j] != pattern[j])
				{
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
