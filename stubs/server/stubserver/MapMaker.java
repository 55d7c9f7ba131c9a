// Test helper: builds the gzip .dat map files (read by AllRoadSects, ParseBata, PioBata) from stubs/server/data/maps/<tag>.txt.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class MapMaker {
	/** Folder of the description files; the system property stub.maps overrides it. */
	static File dir() {
		return new File(System.getProperty("stub.maps", "stubs/server/data/maps"));
	}

	/** All map tags, e.g. "10", "20", "755", "7551". */
	public static List<String> tags() {
		List<String> tags = new ArrayList<String>();
		String[] files = dir().list();
		if (files != null) {
			for (String f : files) {
				if (f.endsWith(".txt")) {
					tags.add(f.substring(0, f.length() - 4));
				}
			}
		}
		Collections.sort(tags);
		return tags;
	}

	/** The map's name (city name; highway name), or null when no such map. */
	public static String name(String tag) {
		for (String[] line : lines(tag)) {
			if (line[0].equals("name")) {
				return line[1];
			}
		}
		return null;
	}

	/** Road section ids of that map, in file order (empty when no such map). */
	public static List<Integer> sectionIds(String tag) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String[] line : lines(tag)) {
			if (line[0].equals("section")) {
				ids.add(Integer.parseInt(line[1]));
			}
		}
		return ids;
	}

	/** The gzip .dat bytes, or null when no such map. */
	public static byte[] map(String tag) {
		List<String[]> lines = lines(tag);
		if (lines.isEmpty()) {
			return null;
		}
		try {
			String name = "", lng = "0", lat = "0";
			int sizeX = 0, sizeY = 0, nSect = 0;
			Out sects = new Out();
			Map<Integer, Out> pois = new LinkedHashMap<Integer, Out>();
			Map<Integer, Out> roads = new LinkedHashMap<Integer, Out>();
			Map<Integer, Out> areas = new LinkedHashMap<Integer, Out>();
			for (String[] l : lines) {
				if (l[0].equals("name")) {
					name = l[1];
				} else if (l[0].equals("origin")) {
					lng = l[1];
					lat = l[2];
				} else if (l[0].equals("size")) {
					sizeX = Integer.parseInt(l[1]);
					sizeY = Integer.parseInt(l[2]);
				} else if (l[0].equals("section")) {
					// id road begin end level | points
					sects.writeInt(Integer.parseInt(l[1]));
					sects.name(l[2]);
					sects.name(l[3]);
					sects.name(l[4]);
					sects.writeByte(Integer.parseInt(l[5]));
					sects.points(l);
					nSect++;
				} else if (l[0].equals("poi")) {
					// group name poiType | x,y
					Out g = group(pois, Integer.parseInt(l[1]));
					g.name(l[2]);
					g.writeByte(Integer.parseInt(l[3]));
					String[] p = l[Arrays.asList(l).indexOf("|") + 1].split(",");
					g.writeInt(Integer.parseInt(p[0]));
					g.writeInt(Integer.parseInt(p[1]));
					g.count++;
				} else if (l[0].equals("road")) {
					// lineAreaType name | points
					Out g = group(roads, Integer.parseInt(l[1]));
					g.name(l[2]);
					g.points(l);
					g.count++;
				} else if (l[0].equals("area")) {
					// group subtype | points
					Out g = group(areas, Integer.parseInt(l[1]));
					g.writeByte(Integer.parseInt(l[2]));
					g.points(l);
					g.count++;
				}
			}
			Out file = new Out();
			file.name(name);
			file.writeInt(Integer.parseInt(tag));
			file.writeInt(1);
			file.name(lng);
			file.name(lat);
			file.writeInt(sizeX);
			file.writeInt(sizeY);
			int chunks = (nSect > 0 ? 1 : 0) + (pois.isEmpty() ? 0 : 1) + (roads.isEmpty() ? 0 : 1) + (areas.isEmpty() ? 0 : 1);
			file.writeInt(chunks);
			if (nSect > 0) {
				Out c = new Out();
				c.writeInt(nSect);
				c.write(sects.toByteArray());
				file.chunk(1, c);
			}
			if (!pois.isEmpty()) {
				file.chunk(2, groups(pois));
			}
			if (!roads.isEmpty()) {
				file.chunk(3, groups(roads));
			}
			if (!areas.isEmpty()) {
				file.chunk(4, groups(areas));
			}
			ByteArrayOutputStream gz = new ByteArrayOutputStream();
			GZIPOutputStream z = new GZIPOutputStream(gz);
			z.write(file.toByteArray());
			z.close();
			return gz.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The description lines of a map split at blanks; '#' starts a comment line. */
	private static List<String[]> lines(String tag) {
		List<String[]> result = new ArrayList<String[]>();
		File f = new File(dir(), tag + ".txt");
		if (!f.isFile()) {
			return result;
		}
		try {
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (!line.isEmpty() && !line.startsWith("#")) {
					result.add(line.split("\\s+"));
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return result;
	}

	private static Out group(Map<Integer, Out> groups, int type) {
		Out g = groups.get(type);
		if (g == null) {
			g = new Out();
			groups.put(type, g);
		}
		return g;
	}

	/** int groups x {u8 type; int glen; int n; the n items}. */
	private static Out groups(Map<Integer, Out> groups) throws IOException {
		Out c = new Out();
		c.writeInt(groups.size());
		for (Map.Entry<Integer, Out> e : groups.entrySet()) {
			byte[] items = e.getValue().toByteArray();
			c.writeByte(e.getKey());
			c.writeInt(4 + items.length);
			c.writeInt(e.getValue().count);
			c.write(items);
		}
		return c;
	}

	/** Big-endian writer with the map file's name, point list and chunk layouts. */
	private static class Out extends DataOutputStream {
		static final Charset GBK = Charset.forName("GBK");
		int count;

		Out() {
			super(new ByteArrayOutputStream());
		}

		byte[] toByteArray() {
			return ((ByteArrayOutputStream) out).toByteArray();
		}

		/** u8 length + GBK bytes, so at most 255. */
		void name(String s) throws IOException {
			byte[] b = s.getBytes(GBK);
			if (b.length > 255) {
				throw new IOException("name too long: " + s);
			}
			writeByte(b.length);
			write(b);
		}

		/** int n x (int x, int y), from the "x,y" words of l after the "|". */
		void points(String[] l) throws IOException {
			int from = Arrays.asList(l).indexOf("|") + 1;
			writeInt(l.length - from);
			for (int i = from; i < l.length; i++) {
				String[] p = l[i].split(",");
				writeInt(Integer.parseInt(p[0]));
				writeInt(Integer.parseInt(p[1]));
			}
		}

		/** u8 type, int len, payload. */
		void chunk(int type, Out payload) throws IOException {
			byte[] b = payload.toByteArray();
			writeByte(type);
			writeInt(b.length);
			write(b);
		}
	}
}
