// Stand-in for the app's AQuery variant. ajax() POSTs the callback's params to the server named by
// the system property "qwan.server" plus the relative url, on a background thread: form-encoded, or
// multipart/form-data when a value is a File or a List of Files (one part per file, same key).
// Null values are left out. The reply is parsed as a JSONObject and handed to the callback on the
// main thread with the relative url; on a transport or parse failure it gets a null object.
package com.external.androidquery;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.external.androidquery.callback.AjaxCallback;
import com.external.androidquery.callback.AjaxStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends every request as a POST to the host named by the system property "qwan.server" plus the
 * callback's url. AQuery instead takes the url as given and sends a GET when no params are set.
 */
public class AQuery
{
	private static final String TAG = "AQuery";
	private static final String BOUNDARY = "----qwanFormBoundary7d4a6d158c9";

	private Dialog progress;

	public AQuery(Context context)
	{
	}

	// The dialog is shown by the next ajax call and dismissed when its reply comes.
	public AQuery progress(Dialog dialog)
	{
		progress = dialog;
		return this;
	}

	public <T> AQuery ajax(final AjaxCallback<T> cb)
	{
		final Dialog dialog = progress;
		progress = null;
		if (dialog != null)
		{
			dialog.show();
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final String url = cb.getUrl();
				final AjaxStatus status;
				final JSONObject jo;
				try
				{
					String base = System.getProperty("qwan.server", "http://localhost:8080/");
					HttpURLConnection conn = (HttpURLConnection) new URL(base + url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					if (hasFiles(cb.getParams()))
					{
						conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
						OutputStream out = conn.getOutputStream();
						writeMultipart(out, cb.getParams());
						out.close();
					}
					else
					{
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(formEncode(cb.getParams()).getBytes("UTF-8"));
						out.close();
					}
					int code = conn.getResponseCode();
					status = new AjaxStatus();
					InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
					if (in == null)
					{
						throw new IOException("HTTP " + code + " with no body");
					}
					String body = new String(readAll(in), "UTF-8");
					in.close();
					conn.disconnect();
					jo = new JSONObject(body);
				}
				catch (IOException | JSONException e)
				{
					Log.e(TAG, "request " + url + " failed", e);
					main.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (dialog != null)
							{
								dialog.dismiss();
							}
							// On failure this status carries no code or message, unlike AQuery,
							// whose status reports the HTTP or network error.
							cb.callback(url, null, new AjaxStatus());
						}
					});
					return;
				}
				// The reply is always parsed as a JSONObject and cast to the callback's type.
				// AQuery instead converts the reply to the requested type, such as String,
				// JSONArray or byte[].
				final T object = cb.getType().cast(jo);
				main.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (dialog != null)
						{
							dialog.dismiss();
						}
						cb.callback(url, object, status);
					}
				});
			}
		}).start();
		return this;
	}

	private static boolean hasFiles(Map<String, ?> params)
	{
		for (Object value : params.values())
		{
			if (value instanceof File)
			{
				return true;
			}
			if (value instanceof List)
			{
				for (Object item : (List<?>) value)
				{
					if (item instanceof File)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	private static String formEncode(Map<String, ?> params) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> entry : params.entrySet())
		{
			Object value = entry.getValue();
			if (value == null)
			{
				continue;
			}
			if (value instanceof List)
			{
				for (Object item : (List<?>) value)
				{
					appendPair(sb, entry.getKey(), item);
				}
			}
			else
			{
				appendPair(sb, entry.getKey(), value);
			}
		}
		return sb.toString();
	}

	private static void appendPair(StringBuilder sb, String key, Object value) throws IOException
	{
		if (sb.length() > 0)
		{
			sb.append('&');
		}
		sb.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
	}

	private static void writeMultipart(OutputStream out, Map<String, ?> params) throws IOException
	{
		for (Map.Entry<String, ?> entry : params.entrySet())
		{
			Object value = entry.getValue();
			if (value == null)
			{
				continue;
			}
			if (value instanceof List)
			{
				for (Object item : (List<?>) value)
				{
					writePart(out, entry.getKey(), item);
				}
			}
			else
			{
				writePart(out, entry.getKey(), value);
			}
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
	}

	private static void writePart(OutputStream out, String key, Object value) throws IOException
	{
		StringBuilder head = new StringBuilder();
		head.append("--").append(BOUNDARY).append("\r\n");
		head.append("Content-Disposition: form-data; name=\"").append(key).append('"');
		if (value instanceof File)
		{
			File file = (File) value;
			head.append("; filename=\"").append(file.getName()).append("\"\r\n");
			head.append("Content-Type: application/octet-stream\r\n\r\n");
			out.write(head.toString().getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			out.write(readAll(in));
			in.close();
		}
		else
		{
			head.append("\r\n\r\n").append(String.valueOf(value));
			out.write(head.toString().getBytes("UTF-8"));
		}
		out.write("\r\n".getBytes("UTF-8"));
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		while ((n = in.read(chunk)) != -1)
		{
			buf.write(chunk, 0, n);
		}
		return buf.toByteArray();
	}
}
