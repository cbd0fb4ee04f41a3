/*
 * Stand-in for the game's community server (ranks, friends, posts, messages, profile) on port 8091.
 * It is not that server: a small com.sun.net.httpserver program that keeps everything in memory.
 * A device logs in (/account/login) and gets a user ("player_N", a uid and a session id); what is
 * posted, liked, favourited, commented, forwarded, followed, messaged or uploaded is what the lists
 * and counts later show. A request with an unknown session id is answered {"result":"INVALID"}.
 * It reads form-urlencoded and multipart bodies (and query strings), serves the images it holds
 * under /img/ (with "Range: bytes=N-") and a plain PNG for a game icon or a post without image, and
 * the latest posts as "title|text" lines under /notice/list.
 * The code's host names reach it through stubs/server/hosts (-Djdk.net.hosts.file).
 * Run it alone with main(); tests call start(), which serves once per JVM.
 */
package com.game.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class CommunityServer implements HttpHandler {
	public static final int PORT = 8091;
	private static final String BASE = "http://server.example:" + PORT;
	private static final String PLACEHOLDER = BASE + "/img/placeholder.png";
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static HttpServer server;

	static class User {
		String uid, nickname, avatar = "";
		int[] score = new int[2]; // best integral (type 0) and wave (type 1)
		Set<String> games = new LinkedHashSet<>(), follows = new LinkedHashSet<>();
	}

	static class Post {
		String tid, uid, content, img;
		long time = System.currentTimeMillis();
		Post origin; // the forwarded post
	}

	/** A like, favourite or comment (text) of a user on a post. */
	static class Mark {
		String uid, tid, text;
		long time = System.currentTimeMillis();
	}

	static class Msg {
		String from, to, text;
		long time = System.currentTimeMillis();
		boolean read;
	}

	private final Map<String, User> users = new LinkedHashMap<>(), devices = new HashMap<>(), sessions = new HashMap<>();
	private final Map<String, Post> posts = new LinkedHashMap<>();
	private final List<Mark> likes = new ArrayList<>(), favs = new ArrayList<>(), comments = new ArrayList<>();
	private final List<Msg> msgs = new ArrayList<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private int next = 1;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("community server on port " + PORT);
	}

	/** Under Robolectric each sandbox has its own copy of this class: the system class loader's one serves. */
	public static synchronized void start() throws Exception {
		if (CommunityServer.class.getClassLoader() != ClassLoader.getSystemClassLoader()) {
			systemCopy().getMethod("start").invoke(null);
		} else if (server == null) {
			server = HttpServer.create(new InetSocketAddress(PORT), 0);
			server.createContext("/", new CommunityServer());
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
	}

	/** Stops serving and forgets everything. */
	public static synchronized void stop() throws Exception {
		if (CommunityServer.class.getClassLoader() != ClassLoader.getSystemClassLoader()) {
			systemCopy().getMethod("stop").invoke(null);
		} else if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static Class<?> systemCopy() throws ClassNotFoundException {
		return Class.forName(CommunityServer.class.getName(), true, ClassLoader.getSystemClassLoader());
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = new HashMap<>();
		byte[] file;
		Object answer;
		try {
			file = read(ex, p);
			synchronized (this) {
				answer = path.startsWith("/img/") || path.equals("/notice/list") ? null : answer(path, p, file);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (answer != null) {
			reply(ex, 200, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/notice/list")) {
			reply(ex, 200, "text/plain; charset=utf-8", notices().getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/img/") && image(path.substring(5)) != null) {
			byte[] img = image(path.substring(5));
			String range = ex.getRequestHeaders().getFirst("Range");
			int from = range == null ? 0 : Math.min(img.length, Integer.parseInt(range.replaceAll("\\D", "")));
			byte[] part = java.util.Arrays.copyOfRange(img, from, img.length);
			reply(ex, range == null ? 200 : 206, "image/png", part);
		} else {
			reply(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Puts the query's and the body's parameters into p; returns the file part of a multipart body, if any. */
	private static byte[] read(HttpExchange ex, Map<String, String> p) throws IOException {
		form(ex.getRequestURI().getRawQuery(), p);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			in.transferTo(bytes);
		}
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (!type.startsWith("multipart/form-data")) {
			form(bytes.toString(StandardCharsets.UTF_8), p);
			return null;
		}
		byte[] file = null;
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		for (String part : bytes.toString(StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = NAME.matcher(head < 0 ? "" : part.substring(0, head));
			if (!name.find())
				continue;
			byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, head).contains("filename="))
				file = value;
			else
				p.put(name.group(1), new String(value, StandardCharsets.UTF_8));
		}
		return file;
	}

	private static void form(String text, Map<String, String> p) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private Object answer(String path, Map<String, String> p, byte[] file) {
		if (path.equals("/account/login"))
			return login(p);
		User me = sessions.get(p.get("sid"));
		if (me == null)
			return result("INVALID");
		String uid = p.getOrDefault("uid", "");
		User who = uid.isEmpty() ? me : users.get(uid); // whose lists: the uid given, else mine
		Post post = posts.get(p.get("tid"));
		if (who == null || (path.startsWith("/post/") && p.containsKey("tid") && post == null))
			return result("FAIL");
		switch (path) {
		case "/integral/upload": {
			int type = num(p.get("type"), 1) == 0 ? 0 : 1;
			me.score[type] = Math.max(me.score[type], num(p.get("score"), 0));
			return result("SUCCESS");
		}
		case "/integral/list": {
			int type = num(p.get("type"), 1) == 0 ? 0 : 1;
			List<User> ranked = new ArrayList<>(users.values());
			ranked.sort(Comparator.comparingInt((User u) -> -u.score[type]));
			Map<String, Object> r = result("SUCCESS");
			r.put("info", map("name", gameName(p.get("gid")), "icon", PLACEHOLDER, "avatar", me.avatar, "rank", ranked.indexOf(me) + 1,
					"count", ranked.size(), "integral", me.score[0], "wave", me.score[1]));
			List<Object> data = new ArrayList<>();
			for (User u : page(ranked, p))
				data.add(map("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar, "integral", u.score[0], "wave", u.score[1]));
			r.put("data", data);
			return r;
		}
		case "/account/userinfo":
			return user(who, me);
		case "/account/updateinfo":
			if (p.getOrDefault("nickname", "").trim().isEmpty())
				return result("FAIL");
			me.nickname = p.get("nickname").trim();
			return user(me, me);
		case "/account/update_avatar":
			if (file == null)
				return result("FAIL");
			me.avatar = keep(file);
			return result("SUCCESS");
		case "/account/usercount":
			return with(result("SUCCESS"), "userCount", users.size());
		case "/account/games": {
			List<Object> games = new ArrayList<>();
			for (String gid : who.games)
				games.add(map("name", gameName(gid), "icon", PLACEHOLDER, "download", ""));
			return with(result("SUCCESS"), "games", games);
		}
		case "/account/followers": {
			List<Object> data = new ArrayList<>(), recommend = new ArrayList<>();
			for (String id : page(new ArrayList<>(me.follows), p))
				data.add(friend(users.get(id)));
			for (User u : users.values())
				if (u != me && !me.follows.contains(u.uid) && recommend.size() < 8)
					recommend.add(friend(u));
			return with(with(result("SUCCESS"), "data", data), "recommend", recommend);
		}
		case "/account/follow":
			if (p.containsKey("destid"))
				me.follows.remove(p.get("destid"));
			else if (users.containsKey(uid) && who != me)
				me.follows.add(uid);
			else
				return result("FAIL");
			return with(result("SUCCESS"), "relation", me.follows.contains(p.getOrDefault("destid", uid)) ? 1 : 0);
		case "/post/send": {
			String content = p.getOrDefault("content", "").trim();
			if (content.isEmpty())
				return result("FAIL");
			Post sent = new Post();
			sent.tid = "t" + next++;
			sent.uid = me.uid;
			sent.content = content;
			sent.img = file == null ? "" : keep(file);
			posts.put(sent.tid, sent);
			return result("SUCCESS");
		}
		case "/post/repost": {
			Post sent = new Post();
			sent.tid = "t" + next++;
			sent.uid = me.uid;
			sent.content = p.getOrDefault("status", "");
			sent.img = "";
			sent.origin = post.origin != null ? post.origin : post;
			posts.put(sent.tid, sent);
			return result("SUCCESS");
		}
		case "/post/like":
		case "/post/fav": {
			List<Mark> marks = path.equals("/post/like") ? likes : favs;
			if (count(marks, m -> m.uid.equals(me.uid) && m.tid.equals(post.tid)) > 0)
				return result("FAIL"); // already liked / favourited
			marks.add(mark(me, post, null));
			return result("SUCCESS");
		}
		case "/post/comment":
			if (p.getOrDefault("comment", "").trim().isEmpty())
				return result("FAIL");
			comments.add(mark(me, post, p.get("comment").trim()));
			return result("SUCCESS");
		case "/post/query":
			return with(post(post), "result", "SUCCESS");
		case "/post/list": {
			List<Post> all = newest(posts.values());
			long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
			Map<String, Object> r = posts(page(all, p), (int) all.stream().filter(x -> x.time >= today).count());
			return with(r, "pageCount", (all.size() + size(p) - 1) / size(p));
		}
		case "/post/commentlist":
		case "/post/postLikes":
		case "/post/post_repostlist": {
			List<Object> data = new ArrayList<>();
			if (path.equals("/post/post_repostlist")) {
				for (Post x : page(newest(posts.values()).stream().filter(x -> x.origin == post).toList(), p))
					data.add(map("nickname", users.get(x.uid).nickname, "avatar", users.get(x.uid).avatar, "content", x.content, "updated", x.time));
			} else {
				List<Mark> marks = new ArrayList<>(path.equals("/post/commentlist") ? comments : likes);
				Collections.reverse(marks);
				for (Mark m : page(marks.stream().filter(m -> m.tid.equals(post.tid)).toList(), p))
					data.add(map("nickname", users.get(m.uid).nickname, "avatar", users.get(m.uid).avatar, "content", m.text, "updated", m.time));
			}
			return with(result("SUCCESS"), "data", data);
		}
		case "/post/favList":
		case "/post/likeList": {
			List<Mark> marks = new ArrayList<>(path.equals("/post/favList") ? favs : likes);
			Collections.reverse(marks);
			List<Post> mine = new ArrayList<>();
			for (Mark m : marks)
				if (m.uid.equals(who.uid))
					mine.add(posts.get(m.tid));
			return posts(page(mine, p), mine.size());
		}
		case "/post/postList": {
			List<Mark> mine = new ArrayList<>(comments.stream().filter(m -> m.uid.equals(who.uid)).toList());
			Collections.reverse(mine);
			List<Object> data = new ArrayList<>();
			for (Mark m : page(mine, p))
				data.add(map("nickname", who.nickname, "avatar", who.avatar, "comment", m.text, "content", posts.get(m.tid).content, "updated", m.time));
			return with(with(result("SUCCESS"), "data", data), "total", mine.size());
		}
		case "/post/photoList": {
			List<Post> photos = newest(posts.values()).stream().filter(x -> x.uid.equals(who.uid) && !x.img.isEmpty()).toList();
			List<Object> data = new ArrayList<>();
			for (Post x : page(photos, p))
				data.add(map("img", x.img, "simg", x.img));
			return with(with(result("SUCCESS"), "data", data), "total", photos.size());
		}
		case "/post/sendmsg": {
			if (who == me || p.getOrDefault("text", "").trim().isEmpty())
				return result("FAIL");
			Msg m = new Msg();
			m.from = me.uid;
			m.to = who.uid;
			m.text = p.get("text").trim();
			msgs.add(m);
			return result("SUCCESS");
		}
		case "/post/msgCount":
			return with(result("SUCCESS"), "count", count(msgs, m -> m.to.equals(me.uid) && !m.read));
		case "/post/pmsglist": {
			Map<String, Msg> last = new LinkedHashMap<>(); // partner -> latest message, latest first
			for (int i = msgs.size() - 1; i >= 0; i--) {
				Msg m = msgs.get(i);
				if (m.from.equals(me.uid) || m.to.equals(me.uid))
					last.putIfAbsent(m.from.equals(me.uid) ? m.to : m.from, m);
			}
			List<Object> data = new ArrayList<>();
			for (String partner : page(new ArrayList<>(last.keySet()), p)) {
				User u = users.get(partner);
				Msg m = last.get(partner);
				data.add(map("id", u.uid, "nickname", u.nickname, "avatar", u.avatar, "msg", m.text, "updated", m.time, "count",
						count(msgs, x -> x.from.equals(partner) && x.to.equals(me.uid) && !x.read)));
			}
			return with(with(result("SUCCESS"), "data", data), "total", last.size());
		}
		case "/post/pmsgDialogue": {
			List<Msg> dialogue = new ArrayList<>();
			for (int i = msgs.size() - 1; i >= 0; i--) {
				Msg m = msgs.get(i);
				if (m.from.equals(me.uid) && m.to.equals(who.uid) || m.from.equals(who.uid) && m.to.equals(me.uid)) {
					dialogue.add(m);
					m.read |= m.to.equals(me.uid);
				}
			}
			List<Object> data = new ArrayList<>();
			for (Msg m : page(dialogue, p))
				data.add(0, map("id", who.uid, "sender", who.nickname, "type", m.from.equals(me.uid) ? 0 : 1, "msg", m.text, "time", m.time));
			return with(with(result("SUCCESS"), "data", data), "pageCount", (dialogue.size() + size(p) - 1) / size(p));
		}
		case "/ginfo/recommend": {
			List<Post> best = newest(posts.values());
			best.sort(Comparator.comparingInt((Post x) -> -(count(likes, m -> m.tid.equals(x.tid)) + count(comments, m -> m.tid.equals(x.tid)))));
			List<Object> ads = new ArrayList<>(), contents = new ArrayList<>();
			for (Post x : best.subList(0, Math.min(5, best.size())))
				ads.add(map("tid", x.tid, "img", x.img.isEmpty() ? PLACEHOLDER : x.img, "commentCount", count(comments, m -> m.tid.equals(x.tid)),
						"likeCount", count(likes, m -> m.tid.equals(x.tid))));
			for (Post x : page(best, p))
				contents.add(post(x));
			return with(with(result("SUCCESS"), "ads", ads), "contents", contents);
		}
		default:
			return null;
		}
	}

	private Map<String, Object> login(Map<String, String> p) {
		String device = p.get("imei") + "/" + p.get("mac") + "/" + p.get("device");
		User u = devices.get(device);
		if (u == null) {
			u = new User();
			u.uid = "u" + next++;
			u.nickname = "player_" + u.uid.substring(1);
			users.put(u.uid, u);
			devices.put(device, u);
		}
		u.games.add(p.getOrDefault("gid", ""));
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, u);
		return with(user(u, u), "sid", sid);
	}

	private Map<String, Object> user(User u, User me) {
		return map("result", "SUCCESS", "uid", u.uid, "nickname", u.nickname, "avatar", u.avatar,
				"photoCount", posts.values().stream().filter(x -> x.uid.equals(u.uid) && !x.img.isEmpty()).count(),
				"favoriteCount", count(favs, m -> m.uid.equals(u.uid)), "commentCount", count(comments, m -> m.uid.equals(u.uid)),
				"likeCount", count(likes, m -> m.uid.equals(u.uid)), "relation", me.follows.contains(u.uid) ? 1 : 0);
	}

	private static Map<String, Object> friend(User u) {
		return map("id", u.uid, "nickname", u.nickname, "avatar", u.avatar);
	}

	private Map<String, Object> post(Post x) {
		User u = users.get(x.uid);
		return map("tid", x.tid, "uid", x.uid, "nickname", u.nickname, "avatar", u.avatar, "content", x.content, "img", x.img, "simg", x.img,
				"updated", x.time, "likeCount", count(likes, m -> m.tid.equals(x.tid)), "commentCount", count(comments, m -> m.tid.equals(x.tid)),
				"repostCount", posts.values().stream().filter(y -> y.origin == x).count(), "post", x.origin == null ? null : post(x.origin));
	}

	private Map<String, Object> posts(List<Post> list, int total) {
		List<Object> data = new ArrayList<>();
		for (Post x : list)
			data.add(post(x));
		return with(with(result("SUCCESS"), "data", data), "total", total);
	}

	private static Mark mark(User u, Post x, String text) {
		Mark m = new Mark();
		m.uid = u.uid;
		m.tid = x.tid;
		m.text = text;
		return m;
	}

	/** Keeps an uploaded image and answers its url. */
	private String keep(byte[] file) {
		String name = "i" + next++ + ".png";
		images.put(name, file);
		return BASE + "/img/" + name;
	}

	private synchronized byte[] image(String name) {
		if (images.containsKey(name) || !name.equals("placeholder.png"))
			return images.get(name);
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(new Color(0x6f8fa8));
		g.fillRect(0, 0, 96, 96);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", png);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		images.put(name, png.toByteArray());
		return images.get(name);
	}

	/** The ten latest posts as "nickname|content" lines. */
	private synchronized String notices() {
		StringBuilder text = new StringBuilder();
		for (Post x : newest(posts.values()).subList(0, Math.min(10, posts.size())))
			text.append(users.get(x.uid).nickname).append('|').append(x.content).append('\n');
		return text.toString();
	}

	private static String gameName(String gid) {
		return "游戏" + gid;
	}

	private static List<Post> newest(java.util.Collection<Post> all) {
		List<Post> list = new ArrayList<>(all);
		Collections.reverse(list);
		return list;
	}

	private static int size(Map<String, String> p) {
		return Math.max(1, num(p.get("pageSize"), 10));
	}

	/** The page pageNum (from 1) of pageSize items. */
	private static <T> List<T> page(List<T> all, Map<String, String> p) {
		int from = (Math.max(1, num(p.get("pageNum"), 1)) - 1) * size(p);
		return all.subList(Math.min(from, all.size()), Math.min(from + size(p), all.size()));
	}

	private static <T> int count(List<T> list, Predicate<T> test) {
		return (int) list.stream().filter(test).count();
	}

	private static int num(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static Map<String, Object> result(String result) {
		return map("result", result);
	}

	private static Map<String, Object> with(Map<String, Object> map, String key, Object value) {
		map.put(key, value);
		return map;
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}
}
