// Stand-in for the cloud (HTTPS 443 and HTTP 80: gallery.example, api.example, photo-server.example, the api.map.baidu.com geocoder) and its relay (TCP 8808), fronting the router disk folder.
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.*;
import javax.net.ssl.*;

public class CloudStub extends RouterStub {
	static final Set<String> cloudTokens = ConcurrentHashMap.newKeySet(), imageTokens = ConcurrentHashMap.newKeySet();
	static Path stubs;

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		stubs = Paths.get(args.length > 0 ? args[0] : "stubs");
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 50);
		http.createContext("/", CloudStub::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		https.createContext("/", CloudStub::handle);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
		ServerSocket relay = new ServerSocket(8808, 50, lo);
		while (true) {
			Socket s = relay.accept();
			new Thread(() -> relay(s)).start();
		}
	}

	/** TLS with the key stubs/start made for the cloud's host names (stubs/cloud.p12, the tests' trust store too). */
	static SSLContext tls() throws IOException {
		try {
			char[] pass = "routerphoto".toCharArray();
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(KeyStore.getInstance(stubs.resolve("cloud.p12").toFile(), pass), pass);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keys.getKeyManagers(), null, null);
			return tls;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	static void handle(HttpExchange x) throws IOException {
		try {
			Map<String, String> f = form(x.getRequestURI().getRawQuery());
			f.putAll(form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String path = x.getRequestURI().getPath(), token = f.getOrDefault("token", "");
			System.out.println(x.getRequestMethod() + " " + path);
			String refused = "{\"status\":-10001,\"msg\":\"invalid token\"}";
			// Sign-in, tokens, photo lists and thumbnails carry credentials: HTTPS only. Plain HTTP keeps the update files and the geocoder.
			if (!(x instanceof HttpsExchange) && (path.startsWith("/user/") || path.startsWith("/router/"))) {
				send(x, 403, "text/plain", "https only");
				return;
			}
			switch (path) {
			case "/user/appLogin" -> {
				Properties accounts = new Properties();
				try (Reader r = Files.newBufferedReader(stubs.resolve("accounts.properties"))) {
					accounts.load(r);
				}
				String nick = accounts.getProperty(f.getOrDefault("access_token", ""));
				String t = UUID.randomUUID().toString();
				if (nick != null) cloudTokens.add(t);
				send(x, 200, "application/json", nick == null ? "{\"status\":-10001,\"msg\":\"invalid access token\"}"
						: "{\"status\":0,\"msg\":\"\",\"token\":\"" + t + "\",\"nickname\":\"" + esc(nick) + "\",\"devices\":[{\"device_id\":\"router-0001\",\"name\":\"MyRouter\"}]}");
			}
			case "/user/getImageToken" -> {
				String t = UUID.randomUUID().toString();
				if (cloudTokens.contains(token)) imageTokens.add(t);
				send(x, 200, "application/json", cloudTokens.contains(token) ? "{\"status\":0,\"msg\":\"\",\"token\":\"" + t + "\",\"expire_in\":3600}" : refused);
			}
			case "/router/photosByDate", "/router/photosByMonth", "/router/photosByPath" -> send(x, 200, "application/json", cloudTokens.contains(token) ? list(path, f) : refused);
			case "/router/thumb" -> {
				Path t = inDisk(f.getOrDefault("path", ""));
				if (t != null && t.startsWith(DISK.resolve(".thumbs"))) thumb("/" + DISK.resolve(".thumbs").relativize(t).toString().replace(File.separatorChar, '/'));
				if (!imageTokens.contains(token)) send(x, 403, "text/plain", "auth_failed");
				else if (t == null || !Files.isRegularFile(t)) send(x, 404, "text/plain", "not found");
				else send(x, 200, "image/" + (t.toString().toLowerCase().endsWith(".png") ? "png" : "jpeg"), Files.readAllBytes(t));
			}
			case "/app/update.xml" -> send(x, 200, "text/xml", Files.readAllBytes(stubs.resolve("update.xml")));
			case "/app/RouterPhoto.apk" -> send(x, 200, "application/vnd.android.package-archive", Files.readAllBytes(stubs.resolve("RouterPhoto.apk")));
			case "/geocoder/v2/" -> {
				String[] loc = f.getOrDefault("location", "").split(",");
				double lat = Double.parseDouble(loc[0]), lon = Double.parseDouble(loc[1]);
				String city = Files.readAllLines(stubs.resolve("cities.txt")).stream().filter(l -> !l.isBlank() && !l.startsWith("#")).map(l -> l.trim().split("\\s+"))
						.min(Comparator.comparingDouble(c -> Math.pow(Double.parseDouble(c[1]) - lat, 2) + Math.pow((Double.parseDouble(c[2]) - lon) * Math.cos(Math.toRadians(lat)), 2)))
						.map(c -> c[0]).orElse("");
				// The reply carries only the city of the nearest entry in cities.txt, and the
				// request's other parameters are ignored. The public Baidu reverse geocoder
				// requires an ak key and returns more fields, such as formatted_address and other
				// address components.
				send(x, 200, "application/json", "{\"status\":0,\"result\":{\"addressComponent\":{\"city\":\"" + esc(city) + "\"}}}");
			}
			default -> send(x, 404, "text/plain", "not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain", e.toString());
		} finally {
			x.close();
		}
	}

	/** The photo list replies: offset/limit count photos by date, months by month (48 photos each at most); by path starts at that photo. */
	static String list(String api, Map<String, String> f) throws IOException {
		List<Photo> all = photos();
		int offset = Integer.parseInt(f.getOrDefault("offset", "0")), limit = Integer.parseInt(f.getOrDefault("limit", "0"));
		List<Photo> page;
		String extra = "";
		if (api.endsWith("ByPath")) {
			String path = f.getOrDefault("path", "");
			int start = IntStream.range(0, all.size()).filter(i -> all.get(i).path().equals(path)).findFirst().orElse(-1);
			if (start < 0) return "{\"status\":-10003,\"msg\":\"no such photo\"}";
			page = all.subList(start, Math.min(start + limit, all.size()));
			extra = ",\"startPos\":" + start;
		} else if (api.endsWith("ByMonth")) {
			page = all.stream().collect(Collectors.groupingBy(p -> OUT.format(p.date()).substring(0, 7), LinkedHashMap::new, Collectors.toList()))
					.values().stream().skip(offset).limit(limit).flatMap(m -> m.stream().limit(48)).collect(Collectors.toList());
		} else {
			page = all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()));
		}
		StringBuilder sb = new StringBuilder("{\"status\":0,\"msg\":\"\",\"data\":[");
		for (Photo p : page) {
			if (sb.charAt(sb.length() - 1) == '}') sb.append(',');
			String t = thumb(p.path());
			sb.append("{\"filePath\":\"").append(esc(p.path())).append("\",\"thumbnailPath\":\"").append(esc(t)).append("\",\"date\":\"").append(OUT.format(p.date()))
					.append("\",\"city\":\"\",\"thumbUrl\":\"https://gallery.example/router/thumb?path=").append(URLEncoder.encode(t, StandardCharsets.UTF_8)).append("\"}");
		}
		return sb.append("]").append(extra).append("}").toString();
	}

	/** The relay: one line "source=app&deviceId=..&token=<image token>&command=viewPhoto&path=<path>", answered with a 512-byte header and the file. */
	static void relay(Socket s) {
		try (s) {
			s.setSoTimeout(20000);
			String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
			if (line == null) return;
			System.out.println("relay " + line.replaceAll("token=[^&]*", "token=..."));
			Map<String, String> p = new HashMap<>();
			for (String kv : line.split("&")) p.put(kv.substring(0, Math.max(0, kv.indexOf('='))), kv.substring(kv.indexOf('=') + 1));
			OutputStream out = s.getOutputStream();
			String raw = p.getOrDefault("path", "");
			Path f = inDisk(raw);
			if (f == null || !Files.isRegularFile(f)) f = inDisk(URLDecoder.decode(raw, StandardCharsets.UTF_8));
			if (!imageTokens.contains(p.get("token"))) out.write("status=-1&msg=auth_failed".getBytes(StandardCharsets.UTF_8));
			else if (f == null || !Files.isRegularFile(f)) out.write("status=-2&msg=file_not_found".getBytes(StandardCharsets.UTF_8));
			else {
				String head = "fileSize=" + Files.size(f) + "&pad=";
				out.write((head + " ".repeat(512 - head.length())).getBytes(StandardCharsets.UTF_8));
				Files.copy(f, out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	static void send(HttpExchange x, int code, String type, String body) throws IOException {
		send(x, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length);
		x.getResponseBody().write(body);
	}

	/** A share path ("/a/b.jpg") as a file inside the disk folder, or null if it points outside. */
	static Path inDisk(String sharePath) {
		Path p = DISK.resolve(sharePath.replaceFirst("^/+", "")).normalize();
		return p.startsWith(DISK) ? p : null;
	}
}
