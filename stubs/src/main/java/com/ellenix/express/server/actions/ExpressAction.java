/* Stand-in for the missing framework class com.ellenix.express.server.actions.ExpressAction: the base of the
   action classes run by the Express host (ExpressServlet), written from its subclasses. */
package com.ellenix.express.server.actions;

import com.ellenix.express.util.LocaleHelper;
import com.itplus.common.server.user.SessionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jspeed.base.jdbc.CacheResultSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An action reads its input map (request parameters and session values, see ExpressServlet) and
 * returns an output map. Rows go to the output under DATA (genOutputHash), single values under
 * PARAM (genParamHash).
 */
public abstract class ExpressAction {

	/** Output key of the rows. */
	public static final String DATA = "DATA";
	/** Output key of the single values (MESSAGE and others). */
	public static final String PARAM = "PARAM";
	/** Input key of the grid rows: a JSON array of objects, or a List of maps. */
	public static final String GRID_DATA = "GRID_DATA";

	private HttpServletRequest request;

	public abstract HashMap execute(HashMap input) throws Exception;

	/** Called by the host before execute. */
	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	protected HttpServletRequest getRequest() {
		return request;
	}

	protected HttpSession getSession() {
		return request == null ? null : request.getSession();
	}

	protected SessionHelper getSessionHelper() {
		return new SessionHelper(getSession());
	}

	/** Language code of the request ("ko-KR" style). */
	protected String getLangCD() {
		return LocaleHelper.getLangCD(request == null ? null : request.getLocale());
	}

	/** The grid rows of the input: a List of HashMap with String values, each with the session values (SESS_*) of the input. */
	protected List getGridData(HashMap input) {
		Object grid = input.get(GRID_DATA);
		List rows = new ArrayList();
		if (grid == null) {
			return rows;
		}
		if (grid instanceof List) {
			for (Iterator it = ((List) grid).iterator(); it.hasNext();) {
				rows.add(sess(input, toStringMap((Map) it.next())));
			}
			return rows;
		}
		String text = String.valueOf(grid).trim();
		if (text.length() == 0) {
			return rows;
		}
		JSONArray array = new JSONArray(text);
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			HashMap row = new HashMap();
			for (Iterator it = obj.keys(); it.hasNext();) {
				String key = (String) it.next();
				Object value = obj.get(key);
				row.put(key, JSONObject.NULL.equals(value) ? null : String.valueOf(value));
			}
			rows.add(sess(input, row));
		}
		return rows;
	}

	private static HashMap sess(HashMap input, HashMap row) {
		for (Iterator it = input.keySet().iterator(); it.hasNext();) {
			Object key = it.next();
			if (String.valueOf(key).startsWith("SESS_")) row.put(key, input.get(key));
		}
		return row;
	}

	private static HashMap toStringMap(Map map) {
		HashMap row = new HashMap();
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			row.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
		}
		return row;
	}

	protected void genOutputHash(HashMap output, List list) {
		output.put(DATA, list == null ? new ArrayList() : new ArrayList(list));
	}

	protected void genOutputHash(HashMap output, HashMap[] maps) {
		List rows = new ArrayList();
		if (maps != null) {
			for (int i = 0; i < maps.length; i++) {
				rows.add(maps[i]);
			}
		}
		output.put(DATA, rows);
	}

	protected void genOutputHash(HashMap output, CacheResultSet rs) throws Exception {
		List rows = new ArrayList();
		if (rs != null) {
			while (rs.next()) {
				rows.add(rs.getMap());
			}
		}
		output.put(DATA, rows);
	}

	protected void genOutputHash(HashMap output, HashMap map) {
		List rows = new ArrayList();
		if (map != null) {
			rows.add(map);
		}
		output.put(DATA, rows);
	}

	protected void genParamHash(HashMap output, HashMap param) {
		HashMap old = (HashMap) output.get(PARAM);
		if (old == null) {
			old = new HashMap();
			output.put(PARAM, old);
		}
		if (param != null) {
			old.putAll(param);
		}
	}
}
