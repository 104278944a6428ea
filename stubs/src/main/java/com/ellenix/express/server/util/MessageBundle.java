/* Stand-in for the missing framework class com.ellenix.express.server.util.MessageBundle: texts by key and
   language from the message files on the class path (messages_<lang>_<country>.properties,
   messages_<lang>.properties, messages.properties; the program ships messages.properties). */
package com.ellenix.express.server.util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class MessageBundle {

	private static final String BASE = "messages";

	private static MessageBundle instance = new MessageBundle();

	/** File name -> its texts (empty when the file is not there). */
	private final HashMap files = new HashMap();

	public static MessageBundle getInstance() {
		return instance;
	}

	/** The text of key in the language langCd ("ko-KR", "en" ...), or defaultMessage when there is none. */
	public String getMessage(String key, String langCd, String defaultMessage) {
		String text = find(key, langCd);
		return text == null ? defaultMessage : text;
	}

	/** The text of key in the language langCd, null when no message file has it. */
	public String find(String key, String langCd) {
		if (key == null) {
			return null;
		}
		String[] names = candidates(langCd);
		for (int i = 0; i < names.length; i++) {
			String text = load(names[i]).getProperty(key);
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	private static String[] candidates(String langCd) {
		if (langCd == null || langCd.trim().length() == 0) {
			return new String[] { BASE };
		}
		String[] parts = langCd.trim().replace('_', '-').split("-");
		if (parts.length > 1) {
			return new String[] { BASE + "_" + parts[0].toLowerCase() + "_" + parts[1].toUpperCase(),
					BASE + "_" + parts[0].toLowerCase(), BASE };
		}
		return new String[] { BASE + "_" + parts[0].toLowerCase(), BASE };
	}

	private synchronized Properties load(String name) {
		Properties props = (Properties) files.get(name);
		if (props == null) {
			props = new Properties();
			InputStream in = MessageBundle.class.getClassLoader().getResourceAsStream(name + ".properties");
			if (in != null) {
				try {
					props.load(in);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
			files.put(name, props);
		}
		return props;
	}
}
