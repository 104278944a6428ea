/* Stand-in for the missing class com.ellenix.cf.rt.tag.TagManager: the keyword tags of a resource (table CF_SRC_TAG),
   written from its callers. */
package com.ellenix.cf.rt.tag;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.rt.common.RepoDB;

public class TagManager {

	/** replaces the tags of a resource by the words of the text (separated by commas, semicolons or blanks) */
	public void makeTagByResId(CFCommonDAO dao, String tags, String userId, Object srcId) throws Exception {
		Object id = RepoDB.num(srcId);
		RepoDB.update(dao.getQueryHelper(), "DELETE FROM CF_SRC_TAG WHERE SRC_ID = ?", RepoDB.p(id));
		if (tags == null) return;
		String[] words = tags.split("[,;\\s]+");
		java.util.List seen = new java.util.ArrayList();
		for (int i = 0; i < words.length; i++) {
			String w = words[i].trim();
			if (w.length() == 0 || seen.contains(w)) continue;
			seen.add(w);
			RepoDB.update(dao.getQueryHelper(), "INSERT INTO CF_SRC_TAG (SRC_ID, TAG_NAME, UPD_ID, UPD_DT) VALUES (?, ?, ?, ?)",
					RepoDB.p(id, w, userId, RepoDB.now()));
		}
	}
}
