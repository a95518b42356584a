/*
 * Stand-in for the NewsRecommender server, which cannot be had here: a small working replacement
 * written from what the app's tasks send and parse. It serves the servlets by the last part of the
 * path (whatever host a URL names, since the app reaches it as its HTTP proxy), and every other
 * path as a file under the data folder's www/ (the news pages and their images). The catalogue,
 * pages and extraction rules live in the data folder (stubs/data); the state is kept in memory.
 */
package newsrecommender;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class NewsRecommenderStub {

	/** One story of the catalogue with the comments and headlines readers gave it. */
	public static class Story {
		public final int articleID;
		public final String contentID, extrVersion, src, pubDate;
		public final List<String> keywords;
		public final List<Entry> comments = new ArrayList<>();
		public final List<Entry> usertitles = new ArrayList<>();

		Story(String[] f) {
			articleID = Integer.parseInt(f[0]);
			contentID = f[1];
			extrVersion = f[2];
			src = f[3];
			pubDate = f[4];
			keywords = List.of(f[5].split(","));
		}
	}

	/** A comment (with its word position) or a proposed headline. */
	public static class Entry {
		public final int id, position;
		public final String text, device, username, date;
		public int rating, numberratings;
		final Set<String> voters = new HashSet<>();

		Entry(int id, String text, int position, String device, String username) {
			this.id = id;
			this.text = text;
			this.position = position;
			this.device = device;
			this.username = username;
			this.date = formatDate(new Date());
		}
	}

	private final Path data;
	private final Map<Integer, Story> catalogue = new LinkedHashMap<>();
	private final Map<String, String> usernames = new HashMap<>();
	private final Map<String, Set<Integer>> served = new HashMap<>();
	private final Map<String, List<Map<String, String>>> reports = new HashMap<>();
	private final Random random = new Random();
	private int nextEntryId = 1;
	private HttpServer server;

	public NewsRecommenderStub(Path data) throws IOException {
		this.data = data;
		for (String line : Files.readAllLines(data.resolve("catalogue.tsv"))) {
			if (!line.isBlank() && !line.startsWith("#")) {
				Story s = new Story(line.split("\t"));
				catalogue.put(s.articleID, s);
			}
		}
	}

	/** Starts on 127.0.0.1 at a free port and makes it the JVM's HTTP proxy. */
	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized String username(String device) {
		return usernames.get(device);
	}

	public synchronized List<Map<String, String>> reports(String device) {
		return new ArrayList<>(reports.getOrDefault(device, List.of()));
	}

	public synchronized Story story(int articleID) {
		return catalogue.get(articleID);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
		q.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String servlet = path.substring(path.lastIndexOf('/') + 1);
		String device = q.getOrDefault("phoneIDNr", "");
		String xml;
		synchronized (this) {
			switch (servlet) {
			case "GetRecommendation": xml = getRecommendation(device, q); break;
			case "GetTagRecommendations": xml = getTagRecommendations(device, q); break;
			case "GetSocialData": xml = getSocialData(device, q); break;
			case "GetUsername": xml = user(usernames.getOrDefault(device, "")); break;
			case "UpdateUsername": xml = updateUsername(device, q.getOrDefault("username", "")); break;
			case "PostComment": xml = post(device, q, "comment", "Comment", "commentID"); break;
			case "PostUsertitle": xml = post(device, q, "usertitle", "Usertitle", "usertitleID"); break;
			case "RateComment": xml = rate(device, q, "commentID", "Comment", true); break;
			case "RateUsertitle": xml = rate(device, q, "usertitleID", "Usertitle", false); break;
			case "FetchExtrRules":
				Path rules = data.resolve("rules").resolve(q.get("contentID") + "_" + q.get("extrVersion") + ".xml");
				reply(ex, Files.exists(rules) ? 200 : 404, Files.exists(rules) ? Files.readAllBytes(rules) : new byte[0], "text/xml");
				return;
			default:
				Path file = data.resolve("www").resolve(path.substring(1)).normalize();
				boolean found = file.startsWith(data.resolve("www")) && Files.isRegularFile(file);
				reply(ex, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0],
						path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8");
				return;
			}
		}
		reply(ex, 200, ("<?xml version=\"1.0\" ?>" + xml).getBytes(StandardCharsets.UTF_8), "text/xml");
	}

	private static void reply(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> m = new HashMap<>();
		if (query == null || query.isEmpty()) return m;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	/** Keeps the reading report of the story just read, when there is one. */
	private void record(String device, Map<String, String> q) {
		if (!"-1".equals(q.getOrDefault("articleID", "-1"))) {
			Map<String, String> report = new HashMap<>();
			for (String k : new String[] { "articleID", "time", "rating2", "ratingmethod", "algorithm" })
				report.put(k, q.get(k));
			report.put("randomselected", q.getOrDefault("randomselected", "false"));
			reports.computeIfAbsent(device, d -> new ArrayList<>()).add(report);
		}
	}

	/**
	 * Algorithm 1 gives the newest unread stories; once the device has reported reading times,
	 * algorithm 2 ranks them by keywords shared with the story it read longest.
	 */
	private String getRecommendation(String device, Map<String, String> q) {
		record(device, q);
		StringBuilder sb = new StringBuilder("<Recommendations>");
		if ("true".equals(q.get("recommend"))) {
			Set<Integer> seen = served.computeIfAbsent(device, d -> new HashSet<>());
			List<Story> unread = new ArrayList<>();
			for (Story s : catalogue.values())
				if (!seen.contains(s.articleID)) unread.add(s);
			Story liked = null;
			int longest = -1;
			for (Map<String, String> r : reports.getOrDefault(device, List.of())) {
				int time = Integer.parseInt(r.get("time"));
				if (time > longest && catalogue.containsKey(Integer.parseInt(r.get("articleID")))) {
					longest = time;
					liked = catalogue.get(Integer.parseInt(r.get("articleID")));
				}
			}
			int algorithm = liked == null ? 1 : 2;
			unread.sort(Comparator.comparing((Story s) -> s.pubDate, NewsRecommenderStub::byDate).reversed());
			if (liked != null) {
				Story l = liked;
				unread.sort(Comparator.comparingInt((Story s) -> -shared(s, l)));
			}
			int number = Integer.parseInt(q.getOrDefault("number", "1"));
			for (Story s : unread.subList(0, Math.min(number, unread.size()))) {
				seen.add(s.articleID);
				sb.append(story(s, device, "algorithm=\"" + algorithm + "\"", true));
			}
		}
		return sb.append("</Recommendations>").toString();
	}

	/**
	 * The stories sharing most keywords with the one just read (the newest when none) and as many
	 * picked at random. A keyword weighs 0 to 2 by how many other stories share it.
	 */
	private String getTagRecommendations(String device, Map<String, String> q) {
		record(device, q);
		StringBuilder sb = new StringBuilder("<Recommendations>");
		if ("true".equals(q.get("recommend"))) {
			List<Story> all = new ArrayList<>(catalogue.values());
			all.sort(Comparator.comparing((Story s) -> s.pubDate, NewsRecommenderStub::byDate).reversed());
			Story read = catalogue.getOrDefault(Integer.parseInt(q.get("articleID")), all.get(0));
			all.remove(read);
			all.sort(Comparator.comparingInt((Story s) -> -shared(s, read)));
			int number = Integer.parseInt(q.getOrDefault("number", "1"));
			List<Story> ranked = new ArrayList<>(all.subList(0, Math.min(number, all.size())));
			List<Story> others = new ArrayList<>(all.subList(ranked.size(), all.size()));
			Collections.shuffle(others, random);
			for (Story s : ranked) sb.append(tagStory(s, device, false));
			for (Story s : others.subList(0, Math.min(number, others.size()))) sb.append(tagStory(s, device, true));
		}
		return sb.append("</Recommendations>").toString();
	}

	private String tagStory(Story s, String device, boolean israndom) {
		StringBuilder attrs = new StringBuilder("algorithm=\"1\" israndom=\"" + israndom + "\"");
		for (int k = 0; k < 3; k++) {
			int others = -1;
			for (Story o : catalogue.values())
				if (o.keywords.contains(s.keywords.get(k))) others++;
			attrs.append(" keyword" + (k + 1) + "=\"" + esc(s.keywords.get(k)) + "\" weight" + (k + 1) + "=\"" + Math.min(2, others) + "\"");
		}
		return story(s, device, attrs.toString(), true);
	}

	private String getSocialData(String device, Map<String, String> q) {
		Story s = catalogue.get(Integer.parseInt(q.getOrDefault("articleID", "-1")));
		return "<SocialData>" + (s == null ? "" : story(s, device, "", false)) + "</SocialData>";
	}

	private static int shared(Story a, Story b) {
		int n = 0;
		for (String k : a.keywords)
			if (b.keywords.contains(k)) n++;
		return n;
	}

	private String story(Story s, String device, String attrs, boolean full) {
		StringBuilder sb = new StringBuilder("<story articleID=\"" + s.articleID + "\"");
		if (full) sb.append(" contentID=\"" + esc(s.contentID) + "\" extrVersion=\"" + esc(s.extrVersion) + "\" src=\""
				+ esc(s.src) + "\" pubDate=\"" + esc(s.pubDate) + "\" " + attrs);
		sb.append("><Comments>");
		for (Entry c : s.comments) sb.append(entry("comment", "commentID", c, device, " position=\"" + c.position + "\""));
		sb.append("</Comments><Usertitles>");
		for (Entry u : s.usertitles) sb.append(entry("usertitle", "usertitleID", u, device, ""));
		return sb.append("</Usertitles></story>").toString();
	}

	private static String entry(String tag, String idName, Entry e, String device, String extra) {
		boolean own = e.device.equals(device);
		return "<" + tag + " " + idName + "=\"" + e.id + "\" text=\"" + esc(e.text) + "\" rating=\"" + e.rating
				+ "\" numberratings=\"" + e.numberratings + "\" fromthisuser=\"" + own + "\" rateable=\""
				+ (!own && !e.voters.contains(device)) + "\" username=\"" + esc(e.username) + "\" date=\"" + e.date + "\"" + extra + "/>";
	}

	private static String user(String name) {
		return "<User username=\"" + esc(name) + "\"/>";
	}

	/** A name another device holds already is refused: the device keeps its old one. */
	private String updateUsername(String device, String name) {
		for (Map.Entry<String, String> u : usernames.entrySet())
			if (u.getValue().equals(name) && !u.getKey().equals(device)) return user(usernames.getOrDefault(device, ""));
		usernames.put(device, name);
		return user(name);
	}

	private String post(String device, Map<String, String> q, String field, String root, String idName) {
		Story s = catalogue.get(Integer.parseInt(q.getOrDefault("articleID", "-1")));
		if (s == null) return "<Error reason=\"unknown article\"/>";
		Entry e = new Entry(nextEntryId++, q.get(field), Integer.parseInt(q.getOrDefault("position", "0")), device,
				usernames.getOrDefault(device, ""));
		(field.equals("comment") ? s.comments : s.usertitles).add(e);
		return "<" + root + " " + idName + "=\"" + e.id + "\" date=\"" + e.date + "\" username=\"" + esc(e.username) + "\"/>";
	}

	/** Rating 1 counts +1, 0 counts -1; id -1 answers an unknown id, one's own entry or a second vote. */
	private String rate(String device, Map<String, String> q, String idName, String root, boolean comment) {
		int id = Integer.parseInt(q.getOrDefault(idName, "-1"));
		Entry found = null;
		for (Story s : catalogue.values())
			for (Entry e : comment ? s.comments : s.usertitles)
				if (e.id == id) found = e;
		if (found == null || found.device.equals(device) || !found.voters.add(device)) id = -1;
		else {
			found.rating += "1".equals(q.get("rating")) ? 1 : -1;
			found.numberratings++;
		}
		return "<" + root + " " + idName + "=\"" + id + "\"/>";
	}

	private static SimpleDateFormat dateFormat() {
		return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.UK);
	}

	static String formatDate(Date d) {
		return dateFormat().format(d);
	}

	private static int byDate(String a, String b) {
		try {
			return dateFormat().parse(a).compareTo(dateFormat().parse(b));
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;").replace("\n", "&#10;");
	}

}
