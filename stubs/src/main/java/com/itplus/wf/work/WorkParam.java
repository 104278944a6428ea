/*
 * Plain stand-in for the workflow engine's work parameter view (com.itplus.wf.work.WorkParam): what the engine
 * knows about the work being submitted (its activity, the next activity and its participants), kept in
 * request attributes so that every WSParam over the same request, and a page forwarded to, sees it.
 */
package com.itplus.wf.work;

import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.internal.WfDB;

import java.math.BigDecimal;
import java.util.ArrayList;

import jspeed.websvc.WSParam;

public class WorkParam {
	public static final String PREFIX = "wf.work.WFEngine.";
	public static final String ACT_MODEL = PREFIX + "ACT_MODEL";
	public static final String NEXT_ACT_MODEL = PREFIX + "NEXT_ACT_MODEL";
	public static final String NEXT_PARTICIPANTS = PREFIX + "NEXT_PARTICIPANTS";
	public static final String NEXT_WORK_IDS = PREFIX + "NEXT_WORK_IDS";
	public static final String APP_RETURN_VALUE = PREFIX + "APP_RETURN_VALUE";
	public static final String INST_CLASS_CD = PREFIX + "INST_CLASS_CD";
	public static final String PROC_ID = PREFIX + "PROC_ID";
	public static final String INST_ID = PREFIX + "INST_ID";
	public static final String WORK_ID = PREFIX + "WORK_ID";
	public static final String USER_ID = PREFIX + "USER_ID";
	/** Request parameter a reject fills with the participants of the activity returned to. */
	public static final String LANE_PARTICIPANT_PARAM = "com_itplus_wf_def_lane_NEXT_PARTICIPANT_ID";

	private WSParam params;

	public WorkParam(WSParam params) {
		this.params = params;
	}

	public WfactModel getActModel() {
		WfactModel model = (WfactModel) params.getAttribute(ACT_MODEL);
		if (model == null) {
			String actId = params.getParameter("ACT_ID");
			if (actId != null && actId.trim().length() > 0) {
				try {
					model = WfDB.loadAct(Integer.parseInt(actId.trim()));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		return model;
	}

	/** The activity the instance moves to (null when the submit does not move it). */
	public WfactModel getNextActModel() {
		return (WfactModel) params.getAttribute(NEXT_ACT_MODEL);
	}

	/**
	 * The user ids (BigDecimal) the next activity is given to: the ones the engine assigned once it has moved the
	 * instance, before that the ones the request names (the lane parameter of a reject, a NEXT_USER_ID attribute,
	 * the NEXT_USER_ID parameter, or NEXT_USER_ID_<next act id>).
	 */
	public ArrayList getNextParticipants() {
		ArrayList assigned = (ArrayList) params.getAttribute(NEXT_PARTICIPANTS);
		if (assigned != null) return assigned;
		ArrayList list = new ArrayList();
		String[] values = params.getParameterValues(LANE_PARTICIPANT_PARAM);
		if (isEmpty(values) && params.getAttribute("NEXT_USER_ID") instanceof String) {
			values = new String[] { (String) params.getAttribute("NEXT_USER_ID") };
		}
		if (isEmpty(values)) values = params.getParameterValues("NEXT_USER_ID");
		if (isEmpty(values) && getNextActModel() != null) {
			values = params.getParameterValues("NEXT_USER_ID_" + getNextActModel().getActid());
		}
		addIds(list, values);
		return list;
	}

	static boolean isEmpty(String[] values) {
		if (values == null) return true;
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null && values[i].trim().length() > 0) return false;
		}
		return true;
	}

	static void addIds(ArrayList list, String[] values) {
		if (values == null) return;
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null) continue;
			String[] parts = values[i].split(",");
			for (int j = 0; j < parts.length; j++) {
				String id = parts[j].trim();
				if (id.length() == 0) continue;
				BigDecimal value = new BigDecimal(id);
				if (!list.contains(value)) list.add(value);
			}
		}
	}

	public int getProcId() {
		return intValue(PROC_ID, "PROC_ID");
	}

	public int getInstId() {
		return intValue(INST_ID, "INST_ID");
	}

	public int getWorkId() {
		return intValue(WORK_ID, "WORK_ID");
	}

	/** The user who submits (the session user the engine runs for). */
	public BigDecimal getUserId() {
		Object value = params.getAttribute(USER_ID);
		if (value == null) value = params.getParameter("SESS_USER_ID");
		return WfDB.dec(value);
	}

	public String getAppReturnValue() {
		return (String) params.getAttribute(APP_RETURN_VALUE);
	}

	public void setAppReturnValue(String value) {
		params.setAttribute(APP_RETURN_VALUE, value);
	}

	/** CREATE (a new document), INST_WORK (a work of a running instance) or INST_VIEW (read only). */
	public String getInstClassCd() {
		Object value = params.getAttribute(INST_CLASS_CD);
		return value != null ? value.toString() : params.getParameter("INST_CLASS_CD");
	}

	public void setInstClassCd(String value) {
		params.setAttribute(INST_CLASS_CD, value);
		params.setParameter("INST_CLASS_CD", value);
		if (params.getRequest() instanceof WorkRequest) ((WorkRequest) params.getRequest()).setParameter("INST_CLASS_CD", value);
	}

	private int intValue(String attribute, String parameter) {
		Object value = params.getAttribute(attribute);
		if (value == null) value = params.getParameter(parameter);
		BigDecimal dec = WfDB.dec(value);
		return dec == null ? 0 : dec.intValue();
	}
}
