/* Stand-in for the missing framework class jspeed.base.property.PropertyService: settings from cf.properties on the classpath, written from its callers. */
package jspeed.base.property;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Reads cf.properties from the classpath once. getProperty(group, key) returns the value of
 * "group.key"; a Java system property of the same name wins over the file.
 */
public class PropertyService {

	public static final String FILE = "cf.properties";

	private static PropertyService instance;

	private final Properties props = new Properties();

	private PropertyService() {
		load();
	}

	public static synchronized PropertyService getInstance() {
		if (instance == null) instance = new PropertyService();
		return instance;
	}

	private void load() {
		InputStream in = null;
		try {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			if (cl == null) cl = PropertyService.class.getClassLoader();
			in = cl.getResourceAsStream(FILE);
			if (in == null) in = PropertyService.class.getClassLoader().getResourceAsStream(FILE);
			if (in != null) {
				// The file is read as UTF-8 so that names in the property tables keep their letters.
				props.load(new java.io.InputStreamReader(in, "UTF-8"));
			}
		} catch (Exception e) {
			System.err.println("[PropertyService] cannot read " + FILE + ": " + e);
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}
	}

	/** Reads the file again (system properties are always read live). */
	public synchronized void reload() {
		props.clear();
		load();
	}

	/** The value of "group.key" (system property first, then the file), or null. */
	public String getProperty(String group, String key) {
		String name = (group == null || group.length() == 0) ? key : group + "." + key;
		return getProperty(name);
	}

	/** The value of the full name (system property first, then the file), or null. */
	public String getProperty(String name) {
		if (name == null) return null;
		String v = System.getProperty(name);
		if (v != null) return v;
		v = props.getProperty(name);
		return v == null ? null : v.trim();
	}

	public String getProperty(String group, String key, String def) {
		String v = getProperty(group, key);
		return v == null ? def : v;
	}

	/** The keys of the group (the part after "group."), sorted. */
	private TreeSet groupKeys(String group) {
		TreeSet keys = new TreeSet();
		String prefix = group + ".";
		for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
			String n = (String) e.nextElement();
			if (n.startsWith(prefix) && n.length() > prefix.length()) keys.add(n.substring(prefix.length()));
		}
		for (Iterator it = System.getProperties().keySet().iterator(); it.hasNext();) {
			Object o = it.next();
			if (!(o instanceof String)) continue;
			String n = (String) o;
			if (n.startsWith(prefix) && n.length() > prefix.length()) keys.add(n.substring(prefix.length()));
		}
		return keys;
	}

	/** Every key -> value of the group; null when the group has no entries. */
	public Hashtable getPropertyTable(String group) {
		TreeSet keys = groupKeys(group);
		if (keys.isEmpty()) return null;
		Hashtable table = new Hashtable();
		for (Iterator it = keys.iterator(); it.hasNext();) {
			String k = (String) it.next();
			table.put(k, getProperty(group, k));
		}
		return table;
	}

	/** Every {key, value} pair of the group, sorted by key; null when the group has no entries. */
	public String[][] getPropertyList(String group) {
		TreeSet keys = groupKeys(group);
		if (keys.isEmpty()) return null;
		String[][] list = new String[keys.size()][];
		int i = 0;
		for (Iterator it = keys.iterator(); it.hasNext(); i++) {
			String k = (String) it.next();
			list[i] = new String[] { k, getProperty(group, k) };
		}
		return list;
	}
}
