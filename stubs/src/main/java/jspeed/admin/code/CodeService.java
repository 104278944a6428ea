/* Stand-in for the missing framework class jspeed.admin.code.CodeService: the common codes of the tables CF_CODE_GROUP and CF_COMMON_CODE, cached per group, written from its callers. */
package jspeed.admin.code;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;
import jspeed.base.util.DateHelper;

/**
 * Reads the code groups (CF_CODE_GROUP) and their codes (CF_COMMON_CODE, rows with DELETE_YN
 * 'Y' left out, in SORT_ORDER then code order) and keeps each group in memory once it has been
 * read. refreshCodeGroupModel drops the cached group, so the next look-up reads it again from
 * the tables (callers change the tables and refresh). The SQL is in query/jspeed.xml.
 */
public class CodeService {

	private static final String Q = "jspeed.admin.code.CodeService.";

	private static CodeService instance;

	/** group code -> CommonCodeGroupModel */
	private final HashMap groups = new HashMap();

	public static synchronized CodeService getInstance() {
		if (instance == null) instance = new CodeService();
		return instance;
	}

	private static HashMap param(String k1, Object v1) {
		HashMap m = new HashMap();
		m.put(k1, v1);
		return m;
	}

	private static CacheResultSet query(String key, HashMap map) {
		DBAssistant dba = new DBAssistant();
		try {
			return dba.executeQuery(key, map);
		} catch (Exception e) {
			throw new RuntimeException("code query " + key + " failed: " + e.getMessage(), e);
		} finally {
			try {
				dba.close();
			} catch (Exception e) {
			}
		}
	}

	private static int update(String[] keys, HashMap map) {
		DBAssistant dba = new DBAssistant();
		try {
			dba.begin();
			int n = 0;
			for (int i = 0; i < keys.length; i++) n = dba.executeUpdate(keys[i], map);
			dba.commit();
			return n;
		} catch (Exception e) {
			try {
				dba.rollback();
			} catch (Exception e2) {
			}
			throw new RuntimeException("code update " + keys[keys.length - 1] + " failed: " + e.getMessage(), e);
		} finally {
			try {
				dba.close();
			} catch (Exception e) {
			}
		}
	}

	/** Reads the group and its codes from the tables; null when the group has neither a row nor codes. */
	private CommonCodeGroupModel load(String groupCode) {
		try {
			CacheResultSet g = query(Q + "findGroup", param("GROUP_CODE", groupCode));
			CacheResultSet c = query(Q + "findCodes", param("GROUP_CODE", groupCode));
			CommonCodeGroupModel model;
			if (g.next()) {
				model = new CommonCodeGroupModel(g.getString("GROUP_CODE"), g.getString("GROUP_NAME"), g.getString("GROUP_DESC"),
						g.getString("CRE_ID"), g.getString("CRE_DT"), g.getString("UPD_ID"), g.getString("UPD_DT"));
			} else if (c.getRowCount() > 0) {
				// codes whose group has no row of its own still form a group
				model = new CommonCodeGroupModel(groupCode, null, null, null, null, null, null);
			} else {
				return null;
			}
			while (c.next()) {
				CommonCodeModel code = new CommonCodeModel(c.getString("GROUP_CODE"), c.getString("COMMON_CODE"), c.getString("COMMON_NAME"),
						c.getString("COMMON_DESC"), c.getString("CRE_ID"), c.getString("CRE_DT"), c.getString("UPD_ID"), c.getString("UPD_DT"));
				BigDecimal so = c.getBigDecimal("SORT_ORDER");
				if (so != null) code.setSortOrder(so.intValue());
				model.addCommonCode(code);
			}
			return model;
		} catch (java.sql.SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** The group with its codes (the cached model itself), or null when the group has neither a row nor codes. */
	public synchronized CommonCodeGroupModel getCodeGroupModel(String groupCode) {
		if (groupCode == null) return null;
		CommonCodeGroupModel m = (CommonCodeGroupModel) groups.get(groupCode);
		if (m == null) {
			m = load(groupCode);
			if (m != null) groups.put(groupCode, m);
		}
		return m;
	}

	/** Inserts the group row (its codes, if the model carries any, too). */
	public synchronized void createCodeGroupModel(CommonCodeGroupModel model) {
		String now = DateHelper.currentTime("yyyyMMddHHmmss");
		HashMap map = new HashMap();
		map.put("GROUP_CODE", model.getGroupCode());
		map.put("GROUP_NAME", model.getGroupName());
		map.put("GROUP_DESC", model.getGroupDesc());
		map.put("CRE_ID", model.getCreId());
		map.put("CRE_DT", empty(model.getCreDt()) ? now : model.getCreDt());
		update(new String[] { Q + "insertGroup" }, map);
		ArrayList codes = model.getCommonCodeList();
		for (int i = 0; i < codes.size(); i++) {
			CommonCodeModel c = (CommonCodeModel) codes.get(i);
			HashMap cm = new HashMap();
			cm.put("GROUP_CODE", model.getGroupCode());
			cm.put("COMMON_CODE", c.getCommonCode());
			cm.put("COMMON_NAME", c.getCommonName());
			cm.put("COMMON_DESC", c.getCommonDesc());
			cm.put("SORT_ORDER", new BigDecimal(c.getSortOrder()));
			cm.put("CRE_ID", c.getCreId());
			cm.put("CRE_DT", empty(c.getCreDt()) ? now : c.getCreDt());
			update(new String[] { Q + "insertCode" }, cm);
		}
		groups.remove(model.getGroupCode());
	}

	/** Drops the cached group; the next look-up reads it again from the tables. */
	public synchronized void refreshCodeGroupModel(CommonCodeGroupModel model) {
		if (model != null) groups.remove(model.getGroupCode());
	}

	/** Deletes the group row and its codes, and drops the cached group. */
	public synchronized void removeCodeGroupModel(CommonCodeGroupModel model) {
		update(new String[] { Q + "deleteCodes", Q + "deleteGroup" }, param("GROUP_CODE", model.getGroupCode()));
		groups.remove(model.getGroupCode());
	}

	/** Forgets every cached group. */
	public synchronized void reload() {
		groups.clear();
	}

	/** The codes of the group in a new list (CommonCodeModel), or null when there is no such group. */
	public LinkedList getCodeList(String groupCode) {
		CommonCodeGroupModel m = getCodeGroupModel(groupCode);
		return m == null ? null : new LinkedList(m.getCommonCodeList());
	}

	/** The codes of the group in a new list (CommonCodeModel); empty when there is no such group. */
	public ArrayList getCodeListByGroupCode(String groupCode) {
		CommonCodeGroupModel m = getCodeGroupModel(groupCode);
		return m == null ? new ArrayList() : new ArrayList(m.getCommonCodeList());
	}

	/** The code, or null. */
	public CommonCodeModel getCodeModel(String groupCode, String code) {
		CommonCodeGroupModel m = getCodeGroupModel(groupCode);
		return m == null ? null : m.getCommonCode(code);
	}

	/** The name (the value) of the code, or null when the group or code doesn't exist. */
	public String getCodeName(String groupCode, String code) {
		CommonCodeModel c = getCodeModel(groupCode, code);
		return c == null ? null : c.getCommonName();
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}
}
