/* Stand-in for the missing framework class com.ellenix.cf.auth.ProjectAuthHandler: a cache of the authority codes per step type (CF_STEP_AUTH) and per project instance (CF_PROJECT_AUTH), written from its callers. */
package com.ellenix.cf.auth;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;

import com.ellenix.cf.util.DBHelper;

import jspeed.base.jdbc.CacheResultSet;

public class ProjectAuthHandler {

	private static ProjectAuthHandler instance;

	private HashMap byStepType;
	private HashMap byInstId;

	public static synchronized ProjectAuthHandler getInstance() throws Exception {
		if (instance == null) {
			ProjectAuthHandler h = new ProjectAuthHandler();
			h.reload();
			instance = h;
		}
		return instance;
	}

	/** Reads both tables again (called after a project's authority codes are saved). */
	public synchronized void reload() throws Exception {
		HashMap steps = new HashMap();
		HashMap insts = new HashMap();
		AuthDAO dao = new AuthDAO();
		try {
			CacheResultSet rs = dao.findStepAuth();
			while (rs.next()) add(steps, rs.getString("STEP_TYPE"), rs.getString("AUTH_CODE"));
			rs = dao.findProjectAuth();
			while (rs.next()) add(insts, new BigDecimal(rs.getString("INST_ID")).toBigInteger().toString(), rs.getString("AUTH_CODE"));
		} finally {
			DBHelper.release(dao);
		}
		byStepType = steps;
		byInstId = insts;
	}

	private static void add(HashMap map, String key, String code) {
		if (key == null || code == null) return;
		HashSet set = (HashSet) map.get(key);
		if (set == null) {
			set = new HashSet();
			map.put(key, set);
		}
		set.add(code.trim());
	}

	/** The authority codes of a step type (a copy), or null when the step type has none. */
	public synchronized HashSet getAuthInfoByStepType(String stepType) {
		HashSet set = stepType == null ? null : (HashSet) byStepType.get(stepType);
		return set == null ? null : new HashSet(set);
	}

	/** The authority codes granted to a project instance (a copy), or null when it has none. */
	public synchronized HashSet getAuthInfoByInstId(BigDecimal instId) {
		HashSet set = instId == null ? null : (HashSet) byInstId.get(instId.toBigInteger().toString());
		return set == null ? null : new HashSet(set);
	}
}
