/* Stand-in for the missing framework class jspeed.base.query.QueryService: named SQL loaded from the classpath files query/*.xml, written from its callers. */
package jspeed.base.query;

import java.io.File;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the named SQL of every classpath file query/*.xml:
 * <pre>
 * &lt;queries&gt;
 *   &lt;query id="some.key"&gt;&lt;![CDATA[ SELECT ... WHERE A = :A ${CONDITION} ]]&gt;&lt;/query&gt;
 * &lt;/queries&gt;
 * </pre>
 * ":NAME" (outside '...' literals) is a value bound as a JDBC parameter; "${NAME}" is a raw SQL
 * fragment given by the caller. getSQL turns each :NAME into "?" and puts the fragments in;
 * getParamNames lists the :NAME names in the order of their "?" marks.
 */
public class QueryService {

	public static final String FOLDER = "query";

	private static QueryService instance;

	/** key -> Parsed */
	private final HashMap queries = new HashMap();

	/** A query cut into pieces: plain SQL text, "?" marks and ${} fragment names. */
	static class Parsed {
		final String source;
		/** String (plain SQL) or Fragment */
		final ArrayList pieces = new ArrayList();
		final ArrayList params = new ArrayList();

		Parsed(String source) {
			this.source = source;
		}
	}

	static class Fragment {
		final String name;

		Fragment(String name) {
			this.name = name;
		}
	}

	private QueryService() {
		load();
	}

	public static synchronized QueryService getInstance() {
		if (instance == null) instance = new QueryService();
		return instance;
	}

	/** Reads every query file again. */
	public synchronized void reload() {
		queries.clear();
		load();
	}

	private ClassLoader loader() {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		return cl != null ? cl : QueryService.class.getClassLoader();
	}

	private void load() {
		List files = new ArrayList();
		try {
			Enumeration urls = loader().getResources(FOLDER);
			while (urls.hasMoreElements()) {
				URL url = (URL) urls.nextElement();
				if ("file".equals(url.getProtocol())) {
					File dir = new File(URLDecoder.decode(url.getPath(), "UTF-8"));
					File[] list = dir.listFiles();
					if (list == null) continue;
					ArrayList names = new ArrayList();
					for (int i = 0; i < list.length; i++) {
						if (list[i].isFile() && list[i].getName().endsWith(".xml")) names.add(list[i].getName());
					}
					Collections.sort(names);
					for (int i = 0; i < names.size(); i++) files.add(FOLDER + "/" + names.get(i));
				} else if ("jar".equals(url.getProtocol())) {
					JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
					ArrayList names = new ArrayList();
					for (Enumeration e = jar.entries(); e.hasMoreElements();) {
						String n = ((JarEntry) e.nextElement()).getName();
						if (n.startsWith(FOLDER + "/") && n.endsWith(".xml") && n.indexOf('/', FOLDER.length() + 1) < 0) names.add(n);
					}
					Collections.sort(names);
					files.addAll(names);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("cannot list the query files: " + e, e);
		}
		for (int i = 0; i < files.size(); i++) {
			String f = (String) files.get(i);
			if (!files.subList(0, i).contains(f)) loadFile(f);
		}
	}

	private void loadFile(String resource) {
		InputStream in = loader().getResourceAsStream(resource);
		if (in == null) return;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setCoalescing(true);
			DocumentBuilder b = f.newDocumentBuilder();
			Document doc = b.parse(in);
			NodeList list = doc.getElementsByTagName("query");
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				String id = e.getAttribute("id");
				if (id == null || id.length() == 0) continue;
				if (queries.containsKey(id)) {
					System.err.println("[QueryService] query " + id + " in " + resource + " repeats an earlier one; the later one is used");
				}
				queries.put(id, parse(e.getTextContent().trim()));
			}
		} catch (Exception e) {
			throw new RuntimeException("cannot read " + resource + ": " + e, e);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	/** Cuts the SQL into plain text, "?" for each :NAME (outside '...' and comments) and ${NAME} fragments. */
	static Parsed parse(String sql) {
		Parsed p = new Parsed(sql);
		StringBuilder sb = new StringBuilder();
		int n = sql.length();
		boolean inQuote = false;
		int i = 0;
		while (i < n) {
			char c = sql.charAt(i);
			if (c == '$' && i + 1 < n && sql.charAt(i + 1) == '{') {
				int end = sql.indexOf('}', i + 2);
				if (end > 0) {
					if (sb.length() > 0) {
						p.pieces.add(sb.toString());
						sb.setLength(0);
					}
					p.pieces.add(new Fragment(sql.substring(i + 2, end).trim()));
					i = end + 1;
					continue;
				}
			}
			if (inQuote) {
				sb.append(c);
				if (c == '\'') inQuote = false;
				i++;
				continue;
			}
			if (c == '\'') {
				inQuote = true;
				sb.append(c);
				i++;
				continue;
			}
			if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
				int end = sql.indexOf('\n', i);
				if (end < 0) end = n;
				sb.append(sql, i, end);
				i = end;
				continue;
			}
			if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
				int end = sql.indexOf("*/", i + 2);
				end = end < 0 ? n : end + 2;
				sb.append(sql, i, end);
				i = end;
				continue;
			}
			if (c == ':' && i + 1 < n && isNameStart(sql.charAt(i + 1)) && (i == 0 || !isNamePart(sql.charAt(i - 1)) && sql.charAt(i - 1) != ':')) {
				int j = i + 1;
				while (j < n && isNamePart(sql.charAt(j))) j++;
				p.params.add(sql.substring(i + 1, j));
				sb.append('?');
				i = j;
				continue;
			}
			sb.append(c);
			i++;
		}
		if (sb.length() > 0) p.pieces.add(sb.toString());
		return p;
	}

	private static boolean isNameStart(char c) {
		return Character.isLetter(c) || c == '_';
	}

	private static boolean isNamePart(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}

	private Parsed get(String key) {
		Parsed p = (Parsed) queries.get(key);
		if (p == null) throw new IllegalArgumentException("no query with the key " + key + " in " + FOLDER + "/*.xml");
		return p;
	}

	/** The SQL with "?" for each :NAME and no fragments. */
	public String getSQL(String key) {
		return getSQL(key, null);
	}

	/** The SQL with "?" for each :NAME and each ${NAME} replaced by the map's text (empty when absent). */
	public String getSQL(String key, Map fragments) {
		Parsed p = get(key);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < p.pieces.size(); i++) {
			Object o = p.pieces.get(i);
			if (o instanceof Fragment) {
				Object v = fragments == null ? null : lookup(fragments, ((Fragment) o).name);
				if (v != null) sb.append(v.toString());
			} else {
				sb.append((String) o);
			}
		}
		return sb.toString();
	}

	/** The :NAME names of the query in the order of their "?" marks. */
	public String[] getParamNames(String key) {
		Parsed p = get(key);
		return (String[]) p.params.toArray(new String[p.params.size()]);
	}

	/** The query as written in its file. */
	public String getSource(String key) {
		return get(key).source;
	}

	/** The map's value for the name (exact name first, then upper case). */
	static Object lookup(Map map, String name) {
		if (map.containsKey(name)) return map.get(name);
		String u = name.toUpperCase();
		if (map.containsKey(u)) return map.get(u);
		return null;
	}
}
