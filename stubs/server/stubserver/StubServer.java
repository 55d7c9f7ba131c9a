// Stub backend on 127.0.0.1 for the app's binary (serverURL) and JSON (communityServerURL) requests; replaces the real map, traffic and community servers.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubCodec.Bin;
import stubserver.StubData.Business;
import stubserver.StubData.City;
import stubserver.StubData.Comment;
import stubserver.StubData.Layer;
import stubserver.StubData.MapInfo;
import stubserver.StubData.Msg;
import stubserver.StubData.Poi;
import stubserver.StubData.Post;
import stubserver.StubData.User;

public class StubServer implements HttpHandler {
	private static final Pattern EMOJI = Pattern.compile("\\[([^\\[\\]<>&]{1,10})\\]");
	private static final Pattern TOPIC = Pattern.compile("#([^#]{1,20})#");
	private static final int CHUNK = 128;
	private static final Pattern CALLER = Pattern.compile("^(-?\\d+)-");

	private final StubData data;
	private HttpServer server;
	private ExecutorService pool;
	private volatile int sendDelay;

	private StubServer(StubData data) {
		this.data = data;
	}

	/** Loads the seed data (stubs/server/data, or the system property stub.data) and serves on 127.0.0.1:port (0: any free port). */
	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(new StubData(new File(System.getProperty("stub.data", "stubs/server/data"))));
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", s);
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		s.server.setExecutor(s.pool);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** "http://127.0.0.1:<port>", the base of serverURL and communityServerURL. */
	public String url() {
		return "http://127.0.0.1:" + port();
	}

	/** Sets one section's status (1 jam, 2 slow, 3 free, 4 unknown) on a map; the map's status version goes up. */
	public void setRoadStatus(String tag, int sectId, int pro, int con) {
		synchronized (data) {
			MapInfo m = data.maps.get(tag);
			m.status.put(sectId >= 10000 ? sectId - 10000 : sectId, new int[] { pro, con });
			m.statusVersion++;
		}
	}

	public int statusVersion(String tag) {
		synchronized (data) {
			MapInfo m = data.maps.get(tag);
			return m == null ? 0 : m.statusVersion;
		}
	}

	public int mapVersion(String tag) {
		synchronized (data) {
			return data.maps.get(tag).version;
		}
	}

	public void setMapVersion(String tag, int version) {
		synchronized (data) {
			data.maps.get(tag).version = version;
		}
	}

	/** Milliseconds to wait after each 128 bytes of a map download (0, the default: no wait). */
	public void setSendDelay(int ms) {
		sendDelay = ms;
	}

	/** The city a user last chose (changeCity.do or login.do), or null. */
	public String cityOf(int uid) {
		synchronized (data) {
			return data.callerCity.get(uid);
		}
	}

	// ---------------------------------------------------------------- dispatch

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = new HashMap<String, String>();
			StubCodec.form(ex.getRequestURI().getRawQuery(), p);
			StubCodec.form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
			String path = ex.getRequestURI().getPath();
			String[] seg = path.split("/");
			String last = seg.length > 0 ? seg[seg.length - 1] : "";
			String dir = seg.length > 1 ? seg[seg.length - 2] : "";
			if (last.equals("getCityData.jsp")) {
				cityData(ex, p);
				return;
			}
			synchronized (data) {
				if (dir.equals("face")) {
					image(ex, last);
				} else if (last.endsWith(".jsp")) {
					// a logged-in client is known by its session cookie
					Matcher sid = SESSION.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
					if (sid.find() && data.sessions.containsKey(sid.group(1)))
						p.put("p1", "" + data.sessions.get(sid.group(1)));
					byte[] body = binary(last, p);
					if (body == null)
						send(ex, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
					else
						send(ex, 200, "application/octet-stream", reply(0, body));
				} else if (last.endsWith(".do")) {
					String who = ex.getRequestHeaders().getFirst("T-Requested-With");
					Object reply = community(last.substring(0, last.length() - 3), caller(who), visitorCity(who), p);
					if (reply == null)
						send(ex, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
					else
						send(ex, 200, "application/json;charset=UTF-8",
								StubCodec.json(reply).getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static final Pattern SESSION = Pattern.compile("JSESSIONID=([^;\\s]+)");

	/** The user id from T-Requested-With: <userId>-<cityId>-<visitorCity>; 0 (the guest) when absent or unknown. */
	private int caller(String who) {
		Matcher m = CALLER.matcher(who == null ? "" : who);
		return m.find() ? user(m.group(1)).uid : 0;
	}

	/** The visitorCity part of T-Requested-With, or null. */
	private static String visitorCity(String who) {
		return who == null || who.lastIndexOf('-') < 0 ? null : who.substring(who.lastIndexOf('-') + 1).trim();
	}

	private User user(String id) {
		User u = null;
		try {
			u = data.users.get(Integer.parseInt(id.trim()));
		} catch (Exception e) {
		}
		return u == null ? data.users.get(0) : u;
	}

	// ---------------------------------------------------------------- binary replies (serverURL)

	/** Every binary reply: int total length, int backFlag, body. */
	private static byte[] reply(int backFlag, byte[] body) {
		Bin b = new Bin().i(8 + body.length).i(backFlag);
		b.write(body, 0, body.length);
		return b.toByteArray();
	}

	private byte[] binary(String page, Map<String, String> p) {
		if (page.equals("getCityDataList.jsp"))
			return cityDataList();
		if (page.equals("getStatus.jsp"))
			return status(p, false);
		if (page.equals("getHighStatus.jsp"))
			return status(p, true);
		if (page.equals("getLayerPoiList.jsp"))
			return layerPois(p);
		return null;
	}

	/** Flag 18: int n, n x {int cityID; str name; str size "<KB>KB"}, then the same for highway maps. */
	private byte[] cityDataList() {
		Bin b = new Bin();
		for (String suffix : new String[] { "", "1" }) {
			List<City> rows = new ArrayList<City>();
			for (City c : data.cities) {
				MapInfo m = data.maps.get(c.id + suffix);
				if (m != null && m.bytes != null)
					rows.add(c);
			}
			b.i(rows.size());
			for (City c : rows) {
				MapInfo m = data.maps.get(c.id + suffix);
				b.i(c.id).str(m.name != null ? m.name : c.name).str((m.bytes.length + 1023) / 1024 + "KB");
			}
		}
		return b.toByteArray();
	}

	/**
	 * Flags 45 / 46: int status version; str nickname; str intro; messages; int len + gzip road-status
	 * data; int 0 (no city data); the layer list.
	 */
	private byte[] status(Map<String, String> p, boolean high) {
		String city = p.getOrDefault("p3", "");
		String tag = high ? city + "1" : city;
		MapInfo m = data.maps.get(tag);
		User u = user(p.getOrDefault("p1", "0"));
		Bin b = new Bin();
		b.i(m == null ? 0 : m.statusVersion).str(u.nickname).str(u.intro);
		List<Msg> msgs = new ArrayList<Msg>();
		for (Msg msg : data.msgs)
			if (msg.tag.equals(tag))
				msgs.add(msg);
		b.i(msgs.size());
		for (Msg msg : msgs)
			b.i(msg.id).str(msg.text).str(msg.time);
		Bin seg = new Bin();
		seg.i(m == null ? 0 : m.status.size());
		if (m != null)
			for (Map.Entry<Integer, int[]> e : m.status.entrySet())
				seg.i(e.getKey()).u8(e.getValue()[0]).u8(e.getValue()[1]);
		b.bytes(StubCodec.gzip(seg.toByteArray()));
		b.i(0);
		b.i(data.layers.size());
		for (Layer l : data.layers)
			b.i(l.type).str(l.name).bytes(l.icon).i(l.type);
		return b.toByteArray();
	}

	/**
	 * Flag 16: int POI count; int layers; per layer of p4 in its order {int type; int n; n x {int poiId;
	 * str name; img icon; str address; str "lat|lng"; str url; int moduleFlag}}. POIs of city p3 within p6
	 * metres of p5 "lat|lng".
	 */
	private byte[] layerPois(Map<String, String> p) {
		String[] pos = p.getOrDefault("p5", "").split("[|a,]");
		double lat = Double.NaN, lng = Double.NaN, radius = 0;
		try {
			lat = Double.parseDouble(pos[0]);
			lng = Double.parseDouble(pos[1]);
			radius = Double.parseDouble(p.getOrDefault("p6", "0"));
		} catch (Exception e) {
		}
		int city = num(p.get("p3"), 0);
		Bin body = new Bin();
		int total = 0, layers = 0;
		for (String id : p.getOrDefault("p4", "").split("[|a,]")) {
			if (!id.trim().matches("\\d+"))
				continue;
			int type = Integer.parseInt(id.trim());
			Layer l = data.layer(type);
			List<Poi> hits = new ArrayList<Poi>();
			for (Poi poi : data.pois)
				if (poi.type == type && poi.city == city
						&& (radius <= 0 || Double.isNaN(lat) || distance(lat, lng, poi.lat, poi.lng) <= radius))
					hits.add(poi);
			body.i(type).i(hits.size());
			for (Poi poi : hits)
				body.i(poi.id).str(poi.name).bytes(l == null ? new byte[0] : l.icon).str(poi.address)
						.str(poi.lat + "|" + poi.lng).str("").i(0);
			total += hits.size();
			layers++;
		}
		Bin b = new Bin().i(total).i(layers);
		byte[] rest = body.toByteArray();
		b.write(rest, 0, rest.length);
		return b.toByteArray();
	}

	/**
	 * Map file: int length of what follows the head, int 0, int map version, int offset, then the file
	 * from p7 (from 0 when 0 < p4 < version). Unknown map: int, int -1, str message.
	 */
	private void cityData(HttpExchange ex, Map<String, String> p) throws IOException {
		String tag = p.getOrDefault("p3", "") + ("2".equals(p.get("p6")) ? "1" : "");
		byte[] file;
		int version;
		synchronized (data) {
			MapInfo m = data.maps.get(tag);
			file = m == null ? null : m.bytes;
			version = m == null ? 0 : m.version;
		}
		if (file == null) {
			byte[] msg = new Bin().str("没有地图 " + tag).toByteArray();
			send(ex, 200, "application/octet-stream", reply(-1, msg));
			return;
		}
		int off = Math.max(0, Math.min(file.length, num(p.get("p7"), 0)));
		int local = num(p.get("p4"), 0);
		if (local != 0 && local < version)
			off = 0;
		int delay = sendDelay;
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(200, 16 + file.length - off);
		OutputStream out = ex.getResponseBody();
		try {
			Bin head = new Bin().i(file.length - off).i(0).i(version).i(off);
			int n = delay > 0 ? Math.min(CHUNK, file.length - off) : file.length - off;
			head.write(file, off, n);
			out.write(head.toByteArray()); // the 16-byte head and the first part in one write
			out.flush();
			for (int at = off + n; at < file.length; at += CHUNK) {
				Thread.sleep(delay);
				out.write(file, at, Math.min(CHUNK, file.length - at));
				out.flush();
			}
			out.close();
		} catch (IOException e) {
			// the client paused or went away
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// ---------------------------------------------------------------- JSON replies (communityServerURL)

	private Object community(String page, int uid, String visitor, Map<String, String> p) {
		switch (page) {
		case "getCityList": {
			List<Object> rows = new ArrayList<Object>();
			for (City c : data.cities)
				rows.add(StubCodec.obj("cityId", "" + c.id, "cityName", c.name));
			return StubCodec.obj("cityList", rows);
		}
		case "changeCity": {
			City c = data.city(num(p.get("cityId"), -1));
			if (c == null)
				return StubCodec.obj("success", false, "msg", "没有这个城市");
			data.callerCity.put(uid, "" + c.id);
			return StubCodec.obj("success", true, "cityId", "" + c.id, "cityName", c.name);
		}
		case "login":
			return login(p);
		case "friendsTimeline":
		case "getSequareInfo": {
			Set<Integer> who = null;
			if (page.equals("friendsTimeline")) {
				who = new LinkedHashSet<Integer>(data.users.get(uid).follows);
				who.add(uid);
			}
			List<Post> list = new ArrayList<Post>();
			for (Post post : newestFirst())
				if (who == null || who.contains(post.uid))
					list.add(post);
			List<Object> rows = new ArrayList<Object>();
			for (Post post : page(list, p))
				rows.add(feedRow(post));
			return StubCodec.obj("rows", rows);
		}
		case "getAtList": {
			List<User> list = new ArrayList<User>();
			for (int id : data.users.get(uid).follows)
				if (data.users.containsKey(id))
					list.add(data.users.get(id));
			List<Object> rows = new ArrayList<Object>();
			for (User u : page(list, p))
				rows.add(StubCodec.obj("uid", "" + u.uid, "username", u.username, "nickname", u.nickname, "face",
						url() + "/face/" + u.uid + ".png", "gender", u.gender, "province", u.province, "city", u.city,
						"validate", u.validate, "follow_count", "" + u.follows.size(), "fans_count", "" + fans(u.uid)));
			return StubCodec.obj("rows", rows);
		}
		case "getTopicList": {
			List<String[]> list = new ArrayList<String[]>(data.topics);
			Set<String> names = new LinkedHashSet<String>();
			for (String[] t : list)
				names.add(t[1]);
			for (Post post : newestFirst()) {
				Matcher m = TOPIC.matcher(post.content);
				while (m.find()) {
					String name = m.group(1).trim();
					if (name.isEmpty() || !names.add(name))
						continue;
					Integer id = data.topicIds.get(name);
					if (id == null) {
						id = data.topicIds.size() + 1;
						while (data.topicIds.containsValue(id))
							id++;
						data.topicIds.put(name, id);
					}
					list.add(new String[] { "" + id, name, "1" });
				}
			}
			List<Object> rows = new ArrayList<Object>();
			for (String[] t : page(list, p))
				rows.add(StubCodec.obj("id", t[0], "name", t[1], "status", t[2]));
			return StubCodec.obj("rows", rows);
		}
		case "speak":
		case "transmit":
		case "comment":
			return post(page, uid, p);
		case "business":
			return business(visitor, p);
		case "mySide":
			return mySide(p);
		}
		return null;
	}

	/** isMobile 1: username is the phone number. */
	private Object login(Map<String, String> p) {
		String name = p.getOrDefault("username", "");
		boolean mobile = "1".equals(p.get("isMobile"));
		for (User u : data.users.values()) {
			if (u.uid == 0 || name.isEmpty() || !name.equals(mobile ? u.phone : u.username))
				continue;
			if (!u.password.equals(p.get("password")))
				break;
			String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			data.sessions.put(sid, u.uid);
			if (data.city(num(p.get("cityId"), -1)) != null)
				data.callerCity.put(u.uid, p.get("cityId"));
			return StubCodec.obj("success", true, "result",
					StubCodec.obj("sessionId", sid, "userId", "" + u.uid, "nickname", u.nickname));
		}
		return StubCodec.obj("success", false, "msg", "用户名或密码错误");
	}

	/** speak (content, image, position), transmit (tid, content, image, isSynch, position), comment (tid, content, image, isForward, position). */
	private Object post(String page, int uid, Map<String, String> p) {
		String content = p.getOrDefault("content", "");
		int len = content.codePointCount(0, content.length());
		if (len < 2)
			return StubCodec.obj("code", "2", "msg", "消息文字至少要2个字。");
		if (len > 140)
			return StubCodec.obj("code", "2", "msg", "消息文字不可以超过140个字。");
		String image = p.getOrDefault("image", "");
		byte[] photo = null;
		if (!image.isEmpty()) {
			int comma = image.indexOf(',');
			try {
				if (!image.startsWith("data:image/") || comma < 0 || !image.substring(0, comma).endsWith(";base64"))
					throw new IllegalArgumentException();
				photo = Base64.getMimeDecoder().decode(image.substring(comma + 1));
			} catch (IllegalArgumentException e) {
				return StubCodec.obj("code", "5", "msg", "图片格式不正确");
			}
		}
		Double[] pos = position(p.get("position"));
		String from = p.getOrDefault("from", "");
		Post target = null;
		if (!page.equals("speak")) {
			target = data.post(num(p.get("tid"), -1));
			if (target == null)
				return StubCodec.obj("code", "3", "msg", "原微博不存在");
		}
		if (page.equals("comment")) {
			comment(target, uid, content);
			if ("1".equals(p.get("isForward")))
				newPost(uid, content, photo, pos, from, target);
			return StubCodec.obj("code", "1", "msg", "评论成功");
		}
		Post post = newPost(uid, content, photo, pos, from, target);
		if (target != null && "1".equals(p.get("isSynch")))
			comment(target, uid, content);
		return StubCodec.obj("code", "1", "msg", "发送成功", "tid", "" + post.tid);
	}

	private Post newPost(int uid, String content, byte[] photo, Double[] pos, String from, Post target) {
		Post post = new Post();
		for (Post o : data.posts)
			post.tid = Math.max(post.tid, o.tid);
		post.tid++;
		post.uid = uid;
		post.dateline = now();
		post.content = content;
		post.photo = photo;
		post.lat = pos[0];
		post.lng = pos[1];
		if (!from.isEmpty())
			post.from = from;
		if (target != null) {
			post.fwdOf = target.tid;
			post.rootTid = target.rootTid != 0 ? target.rootTid : target.tid;
			target.forwards++;
			if (post.rootTid != target.tid)
				data.post(post.rootTid).forwards++;
		}
		data.posts.add(post);
		return post;
	}

	private void comment(Post target, int uid, String content) {
		Comment c = new Comment();
		c.tid = target.tid;
		c.uid = uid;
		c.dateline = now();
		c.content = content;
		data.comments.add(c);
		target.replys++;
	}

	/** Businesses whose name contains poiStr inside minLng..maxLng, minLat..maxLat (without bounds: in the caller's visitor city), nearest to the centre first. */
	private Object business(String city, Map<String, String> p) {
		String q = p.getOrDefault("poiStr", "").trim();
		double minLng = dbl(p.get("minLng")), minLat = dbl(p.get("minLat"));
		double maxLng = dbl(p.get("maxLng")), maxLat = dbl(p.get("maxLat"));
		boolean bounds = !Double.isNaN(minLng) && !Double.isNaN(minLat) && !Double.isNaN(maxLng) && !Double.isNaN(maxLat);
		final double cLat = (minLat + maxLat) / 2, cLng = (minLng + maxLng) / 2;
		List<Business> list = new ArrayList<Business>();
		for (Business b : data.businesses) {
			if (!b.name.contains(q))
				continue;
			if (bounds ? b.lng >= Math.min(minLng, maxLng) && b.lng <= Math.max(minLng, maxLng)
					&& b.lat >= Math.min(minLat, maxLat) && b.lat <= Math.max(minLat, maxLat)
					: city == null || city.equals("" + b.city))
				list.add(b);
		}
		if (bounds)
			Collections.sort(list, Comparator.comparingDouble(b -> distance(cLat, cLng, b.lat, b.lng)));
		List<Object> rows = new ArrayList<Object>();
		for (Business b : list) {
			Map<String, Object> row = StubCodec.obj("businessId", "" + b.id, "businessName", b.name,
					"businessAddress", b.address, "poi", b.lat + "," + b.lng, "phoneNumber", b.phone, "poiType",
					b.poiType, "businessLogoPath", url() + "/logo/" + b.id + ".png");
			if (bounds)
				row.put("distance", "" + Math.round(distance(cLat, cLng, b.lat, b.lng)));
			rows.add(row);
		}
		return StubCodec.obj("rows", rows);
	}

	/** Posts with a position within 3 km of lat, lng, newest first. */
	private Object mySide(Map<String, String> p) {
		double lat = dbl(p.get("lat")), lng = dbl(p.get("lng"));
		List<Object> rows = new ArrayList<Object>();
		if (Double.isNaN(lat) || Double.isNaN(lng))
			return StubCodec.obj("rows", rows);
		for (Post post : newestFirst()) {
			if (post.lat == null || distance(lat, lng, post.lat, post.lng) > 3000)
				continue;
			User u = data.users.get(post.uid);
			rows.add(StubCodec.obj("tid", "" + post.tid, "uid", "" + u.uid, "nickname", u.nickname, "face",
					url() + "/face/" + u.uid + ".png", "poi", post.lat + "," + post.lng, "content", post.content,
					"dateline", post.dateline));
		}
		return StubCodec.obj("rows", rows);
	}

	/** A feed row; content is HTML with [name] emoji as <E>name</E>; a forward carries its original as subContent. */
	private Map<String, Object> feedRow(Post post) {
		User u = data.users.get(post.uid);
		Post root = post.rootTid != 0 ? data.post(post.rootTid) : null;
		Object sub = false;
		if (root != null) {
			User ru = data.users.get(root.uid);
			Map<String, Object> s = StubCodec.obj("nickname", ru.nickname, "content", html(root.content), "tid",
					"" + root.tid, "validate", ru.validate, "replys", "" + root.replys, "forwards", "" + root.forwards);
			if (root.photo != null) {
				s.put("imageid", "" + root.tid);
				s.put("photo", url() + "/photo/" + root.tid + ".jpg");
			}
			if (root.lat != null) {
				s.put("lat", "" + root.lat);
				s.put("lng", "" + root.lng);
			}
			sub = s;
		}
		Map<String, Object> row = StubCodec.obj("tid", "" + post.tid, "uid", "" + post.uid, "nickname", u.nickname,
				"face", url() + "/face/" + u.uid + ".png", "dateline", post.dateline, "content", html(post.content),
				"from", post.from, "validate", u.validate, "subContent", sub, "roottid", "" + post.rootTid, "replys",
				"" + post.replys, "forwards", "" + post.forwards, "type", root == null ? "1" : "2");
		if (post.lat != null) {
			row.put("lat", "" + post.lat);
			row.put("lng", "" + post.lng);
		}
		if (post.photo != null)
			row.put("photo", url() + "/photo/" + post.tid + ".jpg");
		return row;
	}

	private List<Post> newestFirst() {
		List<Post> list = new ArrayList<Post>(data.posts);
		Collections.sort(list, (a, b) -> {
			int c = b.dateline.compareTo(a.dateline);
			return c != 0 ? c : b.tid - a.tid;
		});
		return list;
	}

	private int fans(int uid) {
		int n = 0;
		for (User u : data.users.values())
			if (u.follows.contains(uid))
				n++;
		return n;
	}

	/** Page currentPage (from 1) of pageSize (default 20). */
	private static <T> List<T> page(List<T> list, Map<String, String> p) {
		int size = Math.max(1, Math.min(100, num(p.get("pageSize"), 20)));
		int page = Math.max(1, num(p.get("currentPage"), 1));
		int from = Math.min(list.size(), (page - 1) * size);
		return list.subList(from, Math.min(list.size(), from + size));
	}

	private static String html(String text) {
		String s = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return EMOJI.matcher(s).replaceAll("<E>$1</E>");
	}

	// ---------------------------------------------------------------- images

	private void image(HttpExchange ex, String file) throws IOException {
		int id = num(file.replaceAll("\\..*$", ""), -1);
		if (!data.users.containsKey(id))
			send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, "image/png", StubCodec.png(data.users.get(id).colour, 48));
	}

	// ---------------------------------------------------------------- helpers

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1)
			out.write(b, 0, n);
		return out.toByteArray();
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static double dbl(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	/** "lat,lng" as sent by the app; {null, null} when missing or not a real position (190 = no fix). */
	private static Double[] position(String s) {
		String[] f = s == null ? new String[0] : s.split(",");
		if (f.length == 2) {
			double lat = dbl(f[0]), lng = dbl(f[1]);
			if (Math.abs(lat) <= 90 && Math.abs(lng) <= 180)
				return new Double[] { lat, lng };
		}
		return new Double[] { null, null };
	}

	/** Metres between two points (haversine). */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
