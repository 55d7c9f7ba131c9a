// Stub server state: cities, users, posts, topics, layers, POIs, businesses, traffic messages and maps, seeded from stubs/server/data (replaces the real server's database).
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StubData {
	static class City {
		int id;
		String name;
	}

	static class User {
		int uid;
		String username, phone, password, nickname, gender, province, city, validate, intro;
		int colour;
		List<Integer> follows = new ArrayList<Integer>();
	}

	static class Post {
		int tid, uid, fwdOf, rootTid, replys, forwards;
		String dateline, content, from = "Android";
		Double lat, lng; // null: no position
		byte[] photo; // the decoded image of a post sent with one
	}

	static class Comment {
		int tid, uid;
		String dateline, content;
	}

	static class Layer {
		int type, colour;
		String name;
		byte[] icon;
	}

	static class Poi {
		int id, type, city;
		String name, address;
		double lat, lng;
	}

	static class Business {
		int id, city;
		String name, address, phone, poiType;
		double lat, lng;
	}

	static class Msg {
		int id;
		String tag, time, text;
	}

	static class MapInfo {
		String tag, name;
		int version, statusVersion;
		byte[] bytes;
		/** Base section id -> {pro, con}, in map order. */
		Map<Integer, int[]> status = new LinkedHashMap<Integer, int[]>();
	}

	final List<City> cities = new ArrayList<City>();
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final List<Post> posts = new ArrayList<Post>();
	final List<Comment> comments = new ArrayList<Comment>();
	final List<String[]> topics = new ArrayList<String[]>(); // id, name, status
	final Map<String, Integer> topicIds = new HashMap<String, Integer>();
	final List<Layer> layers = new ArrayList<Layer>();
	final List<Poi> pois = new ArrayList<Poi>();
	final List<Business> businesses = new ArrayList<Business>();
	final List<Msg> msgs = new ArrayList<Msg>();
	final Map<String, MapInfo> maps = new LinkedHashMap<String, MapInfo>();
	final Map<String, Integer> sessions = new HashMap<String, Integer>();
	final Map<Integer, String> callerCity = new HashMap<Integer, String>();

	StubData(File dir) throws IOException {
		for (String[] f : read(dir, "cities.txt")) {
			City c = new City();
			c.id = Integer.parseInt(f[0]);
			c.name = f[1];
			cities.add(c);
		}
		for (String[] f : read(dir, "users.txt")) {
			User u = new User();
			u.uid = Integer.parseInt(f[0]);
			u.username = f[1];
			u.phone = f[2];
			u.password = f[3];
			u.nickname = f[4];
			u.gender = f[5];
			u.province = f[6];
			u.city = f[7];
			u.validate = f[8];
			u.colour = colour(f[9]);
			u.intro = f[10];
			users.put(u.uid, u);
		}
		for (String[] f : read(dir, "follows.txt")) {
			User u = users.get(Integer.parseInt(f[0]));
			for (String id : f[1].split(","))
				u.follows.add(Integer.parseInt(id.trim()));
		}
		for (String[] f : read(dir, "posts.txt")) {
			Post p = new Post();
			p.tid = Integer.parseInt(f[0]);
			p.uid = Integer.parseInt(f[1]);
			p.dateline = f[2];
			if (!f[3].equals("-")) {
				p.lat = Double.valueOf(f[3]);
				p.lng = Double.valueOf(f[4]);
			}
			p.fwdOf = Integer.parseInt(f[5]);
			p.content = f[6];
			if (p.fwdOf != 0) {
				Post target = post(p.fwdOf);
				p.rootTid = target.rootTid != 0 ? target.rootTid : target.tid;
				target.forwards++;
				if (p.rootTid != target.tid)
					post(p.rootTid).forwards++;
			}
			posts.add(p);
		}
		for (String[] f : read(dir, "comments.txt")) {
			Comment c = new Comment();
			c.tid = Integer.parseInt(f[0]);
			c.uid = Integer.parseInt(f[1]);
			c.dateline = f[2];
			c.content = f[3];
			comments.add(c);
			post(c.tid).replys++;
		}
		for (String[] f : read(dir, "topics.txt")) {
			topics.add(new String[] { f[0], f[1], f[2] });
			topicIds.put(f[1], Integer.parseInt(f[0]));
		}
		for (String[] f : read(dir, "layers.txt")) {
			Layer l = new Layer();
			l.type = Integer.parseInt(f[0]);
			l.name = f[1];
			l.colour = colour(f[2]);
			l.icon = StubCodec.png(l.colour, 24);
			layers.add(l);
		}
		for (String[] f : read(dir, "pois.txt")) {
			Poi p = new Poi();
			p.id = Integer.parseInt(f[0]);
			p.type = Integer.parseInt(f[1]);
			p.city = Integer.parseInt(f[2]);
			p.name = f[3];
			p.address = f[4];
			p.lat = Double.parseDouble(f[5]);
			p.lng = Double.parseDouble(f[6]);
			pois.add(p);
		}
		for (String[] f : read(dir, "businesses.txt")) {
			Business b = new Business();
			b.id = Integer.parseInt(f[0]);
			b.city = Integer.parseInt(f[1]);
			b.name = f[2];
			b.address = f[3];
			b.phone = f[4];
			b.poiType = f[5];
			b.lat = Double.parseDouble(f[6]);
			b.lng = Double.parseDouble(f[7]);
			businesses.add(b);
		}
		for (String[] f : read(dir, "traffic.txt")) {
			Msg m = new Msg();
			m.id = Integer.parseInt(f[0]);
			m.tag = f[1];
			m.time = f[2];
			m.text = f[3];
			msgs.add(m);
		}
		Map<String, String[]> mapRows = new HashMap<String, String[]>();
		for (String[] f : read(dir, "maps.txt"))
			mapRows.put(f[0], f);
		for (String tag : MapMaker.tags()) {
			MapInfo m = new MapInfo();
			m.tag = tag;
			m.name = MapMaker.name(tag);
			m.bytes = MapMaker.map(tag);
			String[] row = mapRows.get(tag);
			m.version = row == null ? 1 : Integer.parseInt(row[1]);
			m.statusVersion = row == null ? 1 : Integer.parseInt(row[2]);
			String pattern = row == null ? "3" : row[3];
			int k = 0;
			for (int id : MapMaker.sectionIds(tag)) {
				int base = id >= 10000 ? id - 10000 : id;
				if (!m.status.containsKey(base)) {
					m.status.put(base, new int[] { pattern.charAt(k % pattern.length()) - '0',
							pattern.charAt((k + 1) % pattern.length()) - '0' });
					k += 2;
				}
			}
			maps.put(tag, m);
		}
	}

	Post post(int tid) {
		for (Post p : posts)
			if (p.tid == tid)
				return p;
		return null;
	}

	City city(int id) {
		for (City c : cities)
			if (c.id == id)
				return c;
		return null;
	}

	Layer layer(int type) {
		for (Layer l : layers)
			if (l.type == type)
				return l;
		return null;
	}

	private static int colour(String s) {
		return Integer.parseInt(s.trim().substring(1), 16);
	}

	/** The TAB-split records of a data file, without comment and empty lines. */
	private static List<String[]> read(File dir, String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			rows.add(line.split("\t", -1));
		}
		return rows;
	}
}
