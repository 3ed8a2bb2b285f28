// Stand-in for the router's LAN photo service (TCP 43434): one JSON request line in, one JSON line out, from the router disk folder.
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.*;
import javax.imageio.ImageIO;

public class RouterStub {
	static final Path DISK = Paths.get(System.getenv().getOrDefault("ROUTER_DISK", "/tmp/routerphoto/disk")).toAbsolutePath().normalize();
	static final Set<String> hidden = ConcurrentHashMap.newKeySet();
	static final DateTimeFormatter OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), EXIF = DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ss");

	record Photo(String path, LocalDateTime date) {}

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		ServerSocket server = new ServerSocket(43434, 50, InetAddress.getByName("127.0.0.1"));
		while (true) {
			Socket s = server.accept();
			new Thread(() -> {
				try (s) {
					s.setSoTimeout(5000);
					String req = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
					if (req == null) return;
					System.out.println("> " + req);
					s.getOutputStream().write((answer(req) + "\n").getBytes(StandardCharsets.UTF_8));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}).start();
		}
	}

	static String answer(String req) throws IOException {
		String r = val(req, "request");
		if ("GetDesPathFromServer".equals(r)) return val(req, "model") + "_" + val(req, "serial");
		if ("SetFilterDirs".equals(r)) {
			hidden.clear();
			String[] d = val(req, "data").split("\"");
			for (int i = 1; i < d.length; i += 2) hidden.add(d[i]);
			return "{\"status\":0}";
		}
		if ("GetFilterDirs".equals(r)) {
			try (Stream<Path> dirs = Files.list(DISK)) {
				return "{\"status\":0,\"data\":[" + dirs.filter(Files::isDirectory).map(p -> p.getFileName().toString()).filter(n -> !n.startsWith(".")).sorted()
						.map(n -> "{\"dir\":\"" + esc(n) + "\",\"hide\":" + (hidden.contains(n) ? 1 : 0) + "}").collect(Collectors.joining(",")) + "]}";
			}
		}
		List<Photo> all = photos();
		List<Photo> page;
		String extra = "";
		if ("GetImgListByDay".equals(r)) {
			page = all.subList(Math.min(num(req, "nStartPos", 0), all.size()), all.size());
			page = page.subList(0, Math.min(num(req, "nNum", 0), page.size()));
		} else if ("GetImgListByPath".equals(r)) {
			String path = val(req, "strFilePath");
			int start = IntStream.range(0, all.size()).filter(i -> all.get(i).path.equals(path)).findFirst().orElse(-1);
			if (start < 0) return "{\"status\":1,\"errormsg\":\"no such photo\"}";
			page = all.subList(start, Math.min(start + num(req, "nNum", 0), all.size()));
			extra = ",\"startPos\":" + start;
		} else if ("GetImgListByMonth".equals(r)) {
			Map<String, List<Photo>> months = all.stream().collect(Collectors.groupingBy(p -> p.date.toString().substring(0, 7), LinkedHashMap::new, Collectors.toList()));
			page = months.values().stream().skip(num(req, "nStartPos", 0)).limit(num(req, "nNum", 0))
					.flatMap(m -> m.stream().limit(num(req, "nItemCountPerMonth", 48))).collect(Collectors.toList());
		} else {
			return "{\"status\":1,\"errormsg\":\"unknown request\"}";
		}
		StringBuilder sb = new StringBuilder("{\"status\":0,\"data\":[");
		for (Photo p : page) {
			if (sb.charAt(sb.length() - 1) == '}') sb.append(',');
			sb.append("{\"filePath\":\"").append(esc(p.path)).append("\",\"thumbnailPath\":\"").append(esc(thumb(p.path)))
					.append("\",\"date\":\"").append(OUT.format(p.date)).append("\",\"city\":\"\"}");
		}
		return sb.append("]").append(extra).append(",\"deviceId\":\"router-0001\"}").toString();
	}

	/** The value of "key" in a one-level JSON object: a string, a number, or the inside of an array. */
	static String val(String json, String key) {
		int i = json.indexOf("\"" + key + "\"");
		if (i < 0) return null;
		i = json.indexOf(':', i + key.length() + 2) + 1;
		while (json.charAt(i) == ' ') i++;
		char c = json.charAt(i);
		if (c == '"' || c == '[') return json.substring(i + 1, json.indexOf(c == '"' ? '"' : ']', i + 1));
		int j = i;
		while (j < json.length() && ",} ".indexOf(json.charAt(j)) < 0) j++;
		return json.substring(i, j);
	}

	static int num(String json, String key, int dflt) {
		String v = val(json, key);
		return v == null ? dflt : Integer.parseInt(v);
	}

	static String esc(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/** Image files under the disk, outside hidden folders, newest first. */
	static List<Photo> photos() throws IOException {
		try (Stream<Path> walk = Files.walk(DISK)) {
			return walk.filter(Files::isRegularFile).map(p -> DISK.relativize(p)).filter(p -> p.getNameCount() > 0 && p.toString().toLowerCase().matches(".*\\.(jpe?g|png)")
					&& !hidden.contains(p.getName(0).toString()) && StreamSupport.stream(p.spliterator(), false).noneMatch(n -> n.toString().startsWith(".")))
					.map(p -> new Photo("/" + p.toString().replace(File.separatorChar, '/'), taken(DISK.resolve(p))))
					.sorted(Comparator.comparing(Photo::date).reversed().thenComparing(Photo::path)).collect(Collectors.toList());
		}
	}

	/** EXIF DateTimeOriginal of a JPEG, else the file's mtime. */
	static LocalDateTime taken(Path f) {
		try (InputStream in = Files.newInputStream(f)) {
			byte[] b = in.readNBytes(65536);
			String s = new String(b, StandardCharsets.ISO_8859_1);
			int t = s.indexOf("Exif\0\0") + 6;
			boolean le = t >= 6 && b[t] == 'I';
			int e = t < 6 ? -1 : s.indexOf(le ? "\3\u0090\2\0\24\0\0\0" : "\u0090\3\0\2\0\0\0\24", t);
			if (e > 0) {
				int o = t + ByteBuffer.wrap(b, e + 8, 4).order(le ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN).getInt();
				return LocalDateTime.parse(s.substring(o, o + 19), EXIF);
			}
		} catch (Exception ignored) {
		}
		try {
			return LocalDateTime.ofInstant(Files.getLastModifiedTime(f).toInstant(), ZoneId.systemDefault()).withNano(0);
		} catch (IOException x) {
			return LocalDateTime.of(1970, 1, 1, 0, 0);
		}
	}

	/** Makes the ~200px thumbnail of a photo under /.thumbs if missing; returns its share path. */
	static String thumb(String path) {
		String t = "/.thumbs" + path;
		File out = DISK.resolve(t.substring(1)).toFile();
		if (out.exists()) return t;
		try {
			BufferedImage img = ImageIO.read(DISK.resolve(path.substring(1)).toFile());
			String fmt = path.toLowerCase().endsWith(".png") ? "png" : "jpg";
			double k = Math.min(1, 200.0 / Math.max(img.getWidth(), img.getHeight()));
			int w = Math.max(1, (int) (img.getWidth() * k)), h = Math.max(1, (int) (img.getHeight() * k));
			BufferedImage small = new BufferedImage(w, h, fmt.equals("png") ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
			small.createGraphics().drawImage(img.getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
			File tmp = new File(out + ".tmp");
			tmp.getParentFile().mkdirs();
			ImageIO.write(small, fmt, tmp);
			tmp.renameTo(out);
		} catch (Exception e) {
			System.out.println("no thumbnail for " + path + ": " + e);
		}
		return t;
	}
}
