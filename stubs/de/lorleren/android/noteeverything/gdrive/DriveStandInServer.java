// Stand-in for Google Drive's REST API (v3), which can't be reached here: a small HTTP server on
// 127.0.0.1 that keeps files in memory and answers the calls GDriveService makes (files list with
// q on name, parents, trashed and appProperties; create; resumable upload in chunks; get size;
// download; delete). Point the app at it with the setting gdrive_root_url = getRootUrl().
package de.lorleren.android.noteeverything.gdrive;

import com.google.api.client.util.DateTime;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Requests run one at a time through the synchronized handle, which routes by path and method over
 * the files map: upload paths go to upload; a bare files path lists or creates; an id path
 * deletes, downloads with alt=media or returns metadata. modifiedTime stays at the creation time,
 * unlike Drive's, which moves when content is uploaded.
 */
public class DriveStandInServer
{
	public static class StoredFile
	{
		public final String id;
		public final JSONObject meta;
		public final ByteArrayOutputStream content = new ByteArrayOutputStream();

		StoredFile(String id, JSONObject meta)
		{
			this.id = id;
			this.meta = meta;
		}

		public String name()
		{
			return meta.optString("name");
		}
	}

	private static final Pattern APP_PROPERTY = Pattern.compile("appProperties has \\{ *key='([^']*)' and value='([^']*)' *\\}");
	private static final Pattern NAME = Pattern.compile("name='((?:[^'\\\\]|\\\\.)*)'");
	private static final Pattern PARENT = Pattern.compile("'([^']*)' in parents");

	/** Files by id, in the order they were made. */
	public final Map<String, StoredFile> files = new LinkedHashMap<>();
	/** How many chunk PUTs each file got. */
	public final Map<String, Integer> chunkPuts = new LinkedHashMap<>();
	/** The most bytes one PUT stores; the rest is left for the next chunk, as Drive may do. */
	public int maxBytesPerPut = Integer.MAX_VALUE;
	private final HttpServer server;
	private int nextId = 1;
	private long lastCreated;

	public DriveStandInServer() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String getRootUrl()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop()
	{
		server.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			String method = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
			if (method == null) method = ex.getRequestMethod();
			byte[] body = readBody(ex);
			if (path.startsWith("/upload/drive/v3/files/"))
			{
				upload(ex, path.substring("/upload/drive/v3/files/".length()), query, method, body);
				return;
			}
			String id = path.startsWith("/drive/v3/files/") ? path.substring("/drive/v3/files/".length()) : null;
			StoredFile file = id == null ? null : files.get(id);
			if (id == null && method.equals("GET"))
			{
				JSONArray list = new JSONArray();
				for (StoredFile f : files.values())
					if (matches(f, query.get("q"))) list.put(f.meta);
				send(ex, 200, new JSONObject().put("files", list));
			}
			else if (id == null && method.equals("POST"))
			{
				JSONObject meta = new JSONObject(new String(body, StandardCharsets.UTF_8));
				StoredFile f = new StoredFile("f" + nextId++, meta);
				lastCreated = Math.max(System.currentTimeMillis(), lastCreated + 1);
				meta.put("id", f.id).put("size", "0").put("trashed", false)
						.put("createdTime", new DateTime(lastCreated).toStringRfc3339())
						.put("modifiedTime", new DateTime(lastCreated).toStringRfc3339());
				files.put(f.id, f);
				send(ex, 200, meta);
			}
			else if (file == null)
				sendError(ex, 404, "File not found: " + id);
			else if (method.equals("DELETE"))
			{
				files.remove(id);
				ex.sendResponseHeaders(204, -1);
			}
			else if ("media".equals(query.get("alt")))
			{
				byte[] data = file.content.toByteArray();
				ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
				if (data.length > 0) ex.getResponseBody().write(data);
			}
			else
				send(ex, 200, file.meta);
		}
		catch (Exception e)
		{
			sendError(ex, 500, String.valueOf(e));
		}
		finally
		{
			ex.close();
		}
	}

	/** POST starts a session for the file and answers its URI; PUT stores one chunk or tells the stored count. */
	private void upload(HttpExchange ex, String id, Map<String, String> query, String method, byte[] body) throws Exception
	{
		StoredFile file = files.get(id);
		if (file == null)
		{
			sendError(ex, 404, "File not found: " + id);
			return;
		}
		if (method.equals("PATCH") || method.equals("POST"))
		{
			file.content.reset();
			// Starting a session empties the stored content at once, where Drive keeps the old
			// content until the upload completes; the session id is the file id itself.
			ex.getResponseHeaders().set("Location", getRootUrl() + "upload/drive/v3/files/" + id + "?uploadType=resumable&upload_id=" + id);
			ex.sendResponseHeaders(200, -1);
			return;
		}
		// Content-Range: "bytes a-b/total" with a chunk, "bytes */total" to ask what is stored
		String range = ex.getRequestHeaders().getFirst("Content-Range");
		long total = Long.parseLong(range.substring(range.indexOf('/') + 1));
		if (!range.contains("*"))
		{
			chunkPuts.merge(id, 1, Integer::sum);
			long start = Long.parseLong(range.substring(6, range.indexOf('-')));
			int skip = (int) (file.content.size() - start);
			int length = Math.min(body.length - skip, maxBytesPerPut);
			if (skip >= 0 && length > 0) file.content.write(body, skip, length);
		}
		long stored = file.content.size();
		if (stored >= total)
		{
			file.meta.put("size", String.valueOf(stored));
			send(ex, 200, file.meta);
			return;
		}
		if (stored > 0) ex.getResponseHeaders().set("Range", "bytes=0-" + (stored - 1));
		ex.sendResponseHeaders(308, -1);
	}

	private static boolean matches(StoredFile f, String q)
	{
		if (q == null) return true;
		if (q.contains("trashed=false") && f.meta.optBoolean("trashed")) return false;
		JSONObject props = f.meta.optJSONObject("appProperties");
		for (Matcher m = APP_PROPERTY.matcher(q); m.find(); )
			if (props == null || !m.group(2).equals(props.optString(m.group(1), null))) return false;
		Matcher name = NAME.matcher(q);
		// Only the first name clause and the first parents clause count, and all clauses act as
		// joined by and, while Drive parses the whole query, including or and not.
		if (name.find() && !name.group(1).replaceAll("\\\\(.)", "$1").equals(f.name())) return false;
		Matcher parent = PARENT.matcher(q);
		if (parent.find())
		{
			JSONArray parents = f.meta.optJSONArray("parents");
			if (parents == null || !parents.toString().contains("\"" + parent.group(1) + "\"")) return false;
		}
		return true;
	}

	/** The files whose name ends with the given text, in the order they were made. */
	public synchronized List<StoredFile> filesNamed(String suffix)
	{
		List<StoredFile> out = new ArrayList<>();
		for (StoredFile f : files.values())
			if (f.name().endsWith(suffix)) out.add(f);
		return out;
	}

	private static Map<String, String> query(String raw)
	{
		Map<String, String> out = new LinkedHashMap<>();
		if (raw == null) return out;
		for (String part : raw.split("&"))
		{
			int eq = part.indexOf('=');
			if (eq > 0) out.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return out;
	}

	private static byte[] readBody(HttpExchange ex) throws IOException
	{
		InputStream in = ex.getRequestBody();
		if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
		return in.readAllBytes();
	}

	private static void sendError(HttpExchange ex, int status, String message) throws IOException
	{
		send(ex, status, "{\"error\": {\"code\": " + status + ", \"message\": " + JSONObject.quote(message) + "}}");
	}

	private static void send(HttpExchange ex, int status, Object json) throws IOException
	{
		byte[] data = json.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, data.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(data);
		}
	}
}
