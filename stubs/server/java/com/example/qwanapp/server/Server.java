/*
 * Part of the stand-in backend for the app's HTTP API (stubs/server).
 * The HTTP frame: binds 127.0.0.1, parses form-urlencoded and multipart requests, routes a path
 * to its handler, saves uploads and serves them back under /files/, and wraps every reply in the
 * {"code","msg"} envelope.
 */
package com.example.qwanapp.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class Server
{
	/**
	 * One path's work. Returns the reply object; "code" defaults to "1" and "msg" to "操作成功"
	 * when the handler leaves them out. Throw Fail for a code "2" reply.
	 */
	public interface Handler
	{
		JSONObject handle(Request req) throws Exception;
	}

	private final HttpServer http;
	private final ExecutorService executor;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final File uploadDir;
	private final File seedFilesDir;
	private final Store store;

	/**
	 * Every route class adds its paths here, one line each.
	 */
	private void registerRoutes()
	{
		AccountRoutes.register(this);
		BrowseRoutes.register(this);
		OrderRoutes.register(this);
		PublishRoutes.register(this);
		SocialRoutes.register(this);
		ProfileRoutes.register(this);
	}

	/**
	 * Starts a server with fresh state on 127.0.0.1; port 0 takes any free port.
	 */
	public static Server start(int port) throws IOException
	{
		return new Server(port);
	}

	private Server(int port) throws IOException
	{
		File dataFile = new File(System.getProperty("qwan.data", "stubs/server/data.json"));
		seedFilesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
		uploadDir = Files.createTempDirectory("qwan-files").toFile();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		store = new Store(dataFile, baseUrlFor(http.getAddress().getPort()));
		registerRoutes();
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		http.createContext("/", this::exchange);
		http.start();
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Server server = start(port);
		System.out.println("Serving " + server.baseUrl());
	}

	public int port()
	{
		return http.getAddress().getPort();
	}

	public String baseUrl()
	{
		return baseUrlFor(port());
	}

	private static String baseUrlFor(int port)
	{
		return "http://127.0.0.1:" + port + "/";
	}

	public Store store()
	{
		return store;
	}

	public void stop()
	{
		http.stop(0);
		executor.shutdownNow();
		File[] files = uploadDir.listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				f.delete();
			}
		}
		uploadDir.delete();
	}

	/**
	 * Adds a path (relative, no leading "/", e.g. "appUser/login").
	 */
	public void route(String path, Handler handler)
	{
		if (routes.containsKey(path))
		{
			throw new IllegalStateException("path registered twice: " + path);
		}
		routes.put(path, handler);
	}

	/**
	 * The http URL at which a stored file (an upload or a seed image) is served.
	 */
	public String fileUrl(String name)
	{
		return baseUrl() + "files/" + name;
	}

	/**
	 * Saves an uploaded file under a new unique name and returns that name.
	 */
	String saveUpload(String originalName, byte[] data) throws IOException
	{
		String ext = "";
		int dot = originalName == null ? -1 : originalName.lastIndexOf('.');
		if (dot >= 0 && originalName.length() - dot <= 6)
		{
			ext = originalName.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
		}
		String name = "u" + store.nextId() + ext;
		Files.write(new File(uploadDir, name).toPath(), data);
		return name;
	}

	/**
	 * A JSON success reply with the given msg, for handlers that build on it.
	 */
	public static JSONObject ok(String msg)
	{
		JSONObject o = new JSONObject();
		try
		{
			o.put("code", "1");
			o.put("msg", msg);
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		return o;
	}

	private static JSONObject failure(String msg)
	{
		JSONObject o = ok(msg);
		try
		{
			o.put("code", "2");
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		return o;
	}

	private void exchange(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			while (path.startsWith("/"))
			{
				path = path.substring(1);
			}
			if (path.startsWith("files/") && "GET".equals(ex.getRequestMethod()))
			{
				serveFile(ex, path.substring("files/".length()));
				return;
			}
			byte[] body = readAll(ex.getRequestBody());
			JSONObject reply;
			Handler handler = routes.get(path);
			if (handler == null)
			{
				reply = failure("接口不存在：" + path);
			}
			else
			{
				reply = call(handler, ex, path, body);
			}
			send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			send(ex, 200, "application/json;charset=UTF-8", failure("服务器错误").toString().getBytes(StandardCharsets.UTF_8));
		}
		finally
		{
			ex.close();
		}
	}

	private JSONObject call(Handler handler, HttpExchange ex, String path, byte[] body) throws Exception
	{
		Request req = new Request(this, path, ex.getRequestURI().getRawQuery(),
				ex.getRequestHeaders().getFirst("Content-Type"), body);
		JSONObject reply;
		// One request at a time touches the state.
		synchronized (store)
		{
			try
			{
				reply = handler.handle(req);
			}
			catch (Fail f)
			{
				return failure(f.getMessage());
			}
		}
		if (reply == null)
		{
			reply = new JSONObject();
		}
		if (!reply.has("code"))
		{
			reply.put("code", "1");
		}
		if (!reply.has("msg"))
		{
			reply.put("msg", "1".equals(reply.optString("code")) ? "操作成功" : "操作失败");
		}
		return reply;
	}

	private void serveFile(HttpExchange ex, String name) throws IOException
	{
		File f = null;
		if (!name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.startsWith("."))
		{
			f = new File(uploadDir, name);
			if (!f.isFile())
			{
				f = new File(seedFilesDir, name);
			}
		}
		if (f == null || !f.isFile())
		{
			send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = Files.probeContentType(f.toPath());
		send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
		{
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
