/*
 * Runs one loopback HTTP server whose single handler passes every request to route, turns any
 * exception into a 500 plain-text reply and always closes the exchange. start builds the instance
 * only once, reading config.json from the data folder for SdkApi and sharing the Accounts file;
 * stop ends the server and its thread pool and clears it for a later start. route reads the whole
 * body and merges query and url-encoded fields into one map, with body values replacing query
 * ones. It then takes the first matching branch, so GET /themes/7.zip reaches themeZip, not the
 * plain file branch.
 */
package stubs.http;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's HTTP servers, on 127.0.0.1 only (default port 8088; the app reaches it
 * through qeon.http.host and the SDK's endpoint resources). It serves:
 * <ul>
 * <li>/1.2/... the login SDK's account API (SdkApi), accounts in the shared accounts file
 * (Accounts);</li>
 * <li>picture uploads (multipart media, relog_key, target_id, roomjid or group_id) on the app's
 * upload paths, answered {code:200,data:{url_original,url_thumb}} with the file and a thumbnail
 * served back under /media/;</li>
 * <li>themes: POST /themes/version (version, themes_id) lists the zip of a newer theme package,
 * GET /themes/ID.zip zips the package's folder (data/http/themes/NAME, theme.json naming its id,
 * name and version) as theme_NAME/...;</li>
 * <li>push: the GCM stand-in service and the app's notification server (PushService);</li>
 * <li>/qpon_preview/description (desc, code, exp) as an HTML page, /ID/picture (a social profile
 * picture) as the placeholder avatar, and GET /files/... and
 * /themes/NAME/... straight from the data folder (stubs/server/data/http, or the system property
 * stubs.http.data).</li>
 * </ul>
 * Uploads go to the folder named by stubs.http.uploads, else to a new temporary folder.
 */
public final class HttpStubServer {
	static final int DEFAULT_PORT = 8088;
	static final List<String> UPLOAD_PATHS = Arrays.asList("/users/picture", "/chat/upload/group/picture",
			"/qpocket/upload/group/profile", "/upload/group/profile", "/upload/group/picture");
	private static final Gson GSON = new Gson();
	private static HttpStubServer running;

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final File data;
	private final File uploads;
	private final SdkApi sdk;
	private final PushService push = new PushService();

	private HttpStubServer(int port) throws IOException {
		data = new File(System.getProperty("stubs.http.data", "stubs/server/data/http"));
		String up = System.getProperty("stubs.http.uploads");
		uploads = up != null ? new File(up) : Files.createTempDirectory("stubs-http-uploads").toFile();
		uploads.mkdirs();
		SdkApi.Config config = GSON.fromJson(new String(Files.readAllBytes(new File(data, "config.json").toPath()),
				StandardCharsets.UTF_8), SdkApi.Config.class);
		sdk = new SdkApi(new Accounts(Accounts.defaultFile()), config);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					route(ex);
				} catch (Exception e) {
					log("error on " + ex.getRequestURI() + ": " + e);
					send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				} finally {
					ex.close();
				}
			}
		});
		server.setExecutor(executor);
		server.start();
		log("listening on http://127.0.0.1:" + server.getAddress().getPort() + "/ (data " + data + ", uploads "
				+ uploads + ")");
	}

	/** Starts the server on the loopback port (0 picks a free one); one server at a time. */
	public static synchronized int start(int port) throws IOException {
		if (running == null)
			running = new HttpStubServer(port);
		return running.server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (running != null) {
			running.server.stop(0);
			running.executor.shutdownNow();
			running = null;
		}
	}

	/** Usage: HttpStubServer [port]; runs until killed. */
	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
	}

	static void log(String line) {
		System.out.println("[http-stub] " + line);
	}

	private void route(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		String method = ex.getRequestMethod();
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
		Map<String, Part> parts = new HashMap<String, Part>();
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
		else if (type != null && type.startsWith("multipart/form-data"))
			parts = multipart(body, type);

		if (path.startsWith("/1.2/")) {
			Map<String, Object> reply = sdk.handle(path.substring(5), method, form,
					ex.getRequestHeaders().getFirst("tokenAccess"));
			if (reply == null)
				json(ex, 404, SdkApi.reply("503", "API not found", null));
			else
				json(ex, 200, reply);
		} else if (method.equals("POST") && UPLOAD_PATHS.contains(path)) {
			upload(ex, parts);
		} else if (method.equals("POST") && path.equals("/themes/version")) {
			themeVersion(ex, text(parts, "themes_id"), text(parts, "version"));
		} else if (method.equals("GET") && path.matches("/themes/[^/]+\\.zip")) {
			themeZip(ex, path.substring(8, path.length() - 4));
		} else if (method.equals("POST") && path.equals("/gcm/register")) {
			json(ex, 200, push.register(form));
		} else if (method.equals("POST") && path.equals("/gcm/send")) {
			if (push.send(form))
				json(ex, 200, code(200, "queued", null));
			else
				json(ex, 404, notRegistered(form));
		} else if (method.equals("GET") && path.equals("/gcm/poll")) {
			List<Map<String, String>> pushes = push.poll(form.get("registration_id"));
			if (pushes == null)
				json(ex, 404, notRegistered(form));
			else
				json(ex, 200, pushes);
		} else if (method.equals("POST") && path.matches("/v1/notif/send/(un)?register")) {
			boolean ok = push.appRegister(form.get("regId"), path.endsWith("/register"));
			json(ex, ok ? 200 : 404, code(ok ? 200 : 404, ok ? "OK" : "Unknown regId", null));
		} else if (method.equals("GET") && path.equals("/qpon_preview/description")) {
			qponPreview(ex, form);
		} else if (method.equals("GET") && path.matches("/[^/]+/picture")) {
			file(ex, new File(data, "files/images/avatar.png"), data); // a social profile's picture
		} else if (method.equals("GET") && path.startsWith("/media/")) {
			file(ex, new File(uploads, path.substring(7)), uploads);
		} else if (method.equals("GET") && (path.startsWith("/files/") || path.startsWith("/themes/"))) {
			file(ex, new File(data, path.substring(1)), data);
		} else {
			send(ex, 404, "text/plain", ("No " + method + " " + path).getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---- uploads

	private void upload(HttpExchange ex, Map<String, Part> parts) throws IOException {
		Part media = parts.get("media");
		String relogKey = text(parts, "relog_key");
		String room = text(parts, "roomjid") != null ? text(parts, "roomjid") : text(parts, "group_id");
		if (media == null || relogKey == null || relogKey.isEmpty()) {
			json(ex, 200, code(400, "media and relog_key are required", null));
			return;
		}
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(media.bytes));
		if (image == null) {
			json(ex, 200, code(415, "media is not an image", null));
			return;
		}
		String name = UUID.randomUUID().toString();
		String ext = media.filename != null && media.filename.matches(".*\\.[A-Za-z0-9]{1,5}")
				? media.filename.substring(media.filename.lastIndexOf('.')).toLowerCase() : ".jpg";
		Files.write(new File(uploads, name + ext).toPath(), media.bytes);
		double scale = Math.min(1.0, 200.0 / Math.max(image.getWidth(), image.getHeight()));
		int w = Math.max(1, (int) (image.getWidth() * scale)), h = Math.max(1, (int) (image.getHeight() * scale));
		BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = thumb.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, w, h, java.awt.Color.WHITE, null);
		g.dispose();
		ImageIO.write(thumb, "jpg", new File(uploads, name + "_thumb.jpg"));
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/media/";
		log("upload " + ex.getRequestURI().getPath() + " for " + room + " (target " + text(parts, "target_id") + "): "
				+ name + ext);
		Map<String, Object> urls = new LinkedHashMap<String, Object>();
		urls.put("url_original", base + name + ext);
		urls.put("url_thumb", base + name + "_thumb.jpg");
		json(ex, 200, code(200, "OK", urls));
	}

	// ---- themes

	/** The theme package folder whose theme.json has this theme_id, with that file's content. */
	private Map.Entry<File, Map<String, String>> theme(String themeId) throws IOException {
		File[] dirs = new File(data, "themes").listFiles();
		for (File dir : dirs == null ? new File[0] : dirs) {
			File info = new File(dir, "theme.json");
			if (!info.isFile())
				continue;
			@SuppressWarnings("unchecked")
			Map<String, String> m = GSON.fromJson(new String(Files.readAllBytes(info.toPath()), StandardCharsets.UTF_8), Map.class);
			if (String.valueOf(themeId).equals(m.get("theme_id")))
				return new java.util.AbstractMap.SimpleEntry<File, Map<String, String>>(dir, m);
		}
		return null;
	}

	private void themeVersion(HttpExchange ex, String themeId, String version) throws IOException {
		Map.Entry<File, Map<String, String>> theme = theme(themeId);
		if (theme == null) {
			json(ex, 200, code(404, "Unknown theme " + themeId, null));
			return;
		}
		List<Object> files = new java.util.ArrayList<Object>();
		if (number(theme.getValue().get("theme_version")) > number(version)) {
			String zip = "http://" + ex.getRequestHeaders().getFirst("Host") + "/themes/" + themeId + ".zip";
			Map<String, Object> url = new LinkedHashMap<String, Object>();
			for (String density : new String[] { "mdpi", "hdpi", "xhdpi" })
				url.put(density, zip);
			Map<String, Object> entry = new HashMap<String, Object>();
			entry.put("url", url);
			files.add(entry);
		}
		json(ex, 200, code(200, "OK", files));
	}

	private void themeZip(HttpExchange ex, String themeId) throws IOException {
		Map.Entry<File, Map<String, String>> theme = theme(themeId);
		if (theme == null) {
			send(ex, 404, "text/plain", ("Unknown theme " + themeId).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String folder = "theme_" + theme.getValue().get("theme_name").toLowerCase() + "/";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(folder));
		File[] files = theme.getKey().listFiles();
		Arrays.sort(files);
		for (File f : files) {
			if (!f.isFile())
				continue;
			zip.putNextEntry(new ZipEntry(folder + f.getName()));
			zip.write(Files.readAllBytes(f.toPath()));
			zip.closeEntry();
		}
		zip.close();
		send(ex, 200, "application/zip", bytes.toByteArray());
	}

	private static long number(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	// ---- pages and files

	private void qponPreview(HttpExchange ex, Map<String, String> q) throws IOException {
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"></head><body style=\"font-family:sans-serif\">");
		html.append("<p>").append(escape(q.get("desc"))).append("</p>");
		if (q.get("code") != null && !q.get("code").isEmpty())
			html.append("<p style=\"font-size:1.4em;font-weight:bold;letter-spacing:2px\">").append(escape(q.get("code")))
					.append("</p>");
		if (q.get("exp") != null && !q.get("exp").isEmpty())
			html.append("<p>Valid until ").append(escape(q.get("exp"))).append("</p>");
		html.append("</body></html>");
		send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void file(HttpExchange ex, File f, File root) throws IOException {
		if (!f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) || !f.isFile()) {
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = Files.probeContentType(f.toPath());
		String name = f.getName().toLowerCase();
		if (type == null)
			type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
					: name.endsWith(".html") ? "text/html; charset=utf-8" : name.endsWith(".json") ? "application/json"
							: "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	// ---- HTTP helpers

	private static Map<String, Object> code(int code, String message, Object data) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("code", code);
		r.put("message", message);
		if (data != null)
			r.put("data", data);
		return r;
	}

	private static void json(HttpExchange ex, int status, Object body) throws IOException {
		send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) != -1;)
			out.write(b, 0, n);
		return out.toByteArray();
	}

	static Map<String, String> parseForm(String raw) throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw == null || raw.isEmpty())
			return m;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return m;
	}

	static final class Part {
		String filename;
		byte[] bytes;
	}

	private static String text(Map<String, Part> parts, String name) {
		Part p = parts.get(name);
		return p == null ? null : new String(p.bytes, StandardCharsets.UTF_8);
	}

	/** The parts of a multipart/form-data body by field name. */
	static Map<String, Part> multipart(byte[] body, String contentType) {
		Map<String, Part> parts = new HashMap<String, Part>();
		int b = contentType.indexOf("boundary=");
		if (b < 0)
			return parts;
		String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			if (next < 0)
				break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd > next)
				break;
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			Part part = new Part();
			part.bytes = Arrays.copyOfRange(body, headerEnd + 4, next - 2); // less the CRLF before the delimiter
			String name = null;
			for (String line : headers.split("\r\n")) {
				if (!line.toLowerCase().startsWith("content-disposition"))
					continue;
				name = attribute(line, "name");
				part.filename = attribute(line, "filename");
			}
			if (name != null)
				parts.put(name, part);
			pos = next;
		}
		return parts;
	}

	private static String attribute(String header, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(header);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static Map<String, Object> notRegistered(Map<String, String> form) {
		return code(404, "NotRegistered: " + form.get("registration_id"), null);
	}
}
