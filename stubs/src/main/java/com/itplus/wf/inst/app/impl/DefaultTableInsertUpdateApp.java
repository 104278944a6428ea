/*
 * Plain stand-in for the workflow engine's document write application
 * (com.itplus.wf.inst.app.impl.DefaultTableInsertUpdateApp): writes the fields the activity enters (WF_FIELD) from
 * the request into the database tables of the process's document (WF_TABLE.DB_TABLE_NAME): the main table's row of
 * the instance is updated or inserted, a child table gets one row for each value of its repeated fields.
 */
package com.itplus.wf.inst.app.impl;

import com.itplus.wf.def.ProcessDefService;
import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.def.proc.WfprocModel;
import com.itplus.wf.def.table.WfField;
import com.itplus.wf.def.table.WftableModel;
import com.itplus.wf.inst.ProcessInstService;
import com.itplus.wf.inst.app.IApplication;
import com.itplus.wf.work.WorkParam;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;
import jspeed.websvc.WSParam;

public class DefaultTableInsertUpdateApp implements IApplication {
	public static final String NOT_NULL_CHECK_SKIP = WorkParam.PREFIX + "NOT_NULL_CHECK_SKIP";

	public String execute(DBAssistant dba, WSParam params, WfactModel model) throws Exception {
		WorkParam wp = new WorkParam(params);
		WfprocModel proc = ProcessInstService.getInstance().getProc(wp.getProcId());
		if (proc == null) throw new Exception("PROC_ID " + wp.getProcId() + " is not found");
		if (proc.getTableid() != null) {
			HashMap input = new HashMap();
			input.put("PROC_ID", proc.getProcid());
			input.put("ACT_ID", model.getActid());
			TableInsertUpdateHelper helper = new TableInsertUpdateHelper(ProcessDefService.getInstance().getTableDef().getAllFieldByActivity(input));
			write(dba.getQueryHelper(), ProcessDefService.getInstance().getTableDef().getTable(proc.getTableid()), helper, params);
		}
		wp.setAppReturnValue("success");
		return "success";
	}

	private int write(QueryHelper qHelper, WftableModel table, TableInsertUpdateHelper helper, WSParam params) throws Exception {
		if (table == null) return 0;
		int rows = insertUpdate(qHelper, table, helper, params);
		ArrayList children = table.getChildTable();
		for (int i = 0; i < children.size(); i++) {
			rows += write(qHelper, ProcessDefService.getInstance().getTableDef().getTable((BigDecimal) children.get(i)), helper, params);
		}
		return rows;
	}

	/** Save and reject store partial documents: the not-null fields are not checked for this request. */
	protected void setNotNullCheckSkip(WSParam params) {
		params.setAttribute(NOT_NULL_CHECK_SKIP, "Y");
	}

	/** Writes one table's fields; returns the number of rows written. */
	protected int insertUpdate(QueryHelper qHelper, WftableModel table, TableInsertUpdateHelper helper, WSParam params) throws Exception {
		String dbTable = table.getDbTablename();
		if (dbTable == null || dbTable.trim().length() == 0) return 0;
		ArrayList fields = helper.getFields(table.getTableid());
		boolean check = !"Y".equals(params.getAttribute(NOT_NULL_CHECK_SKIP));
		ArrayList columns = new ArrayList();
		ArrayList values = new ArrayList();
		int rowCount = 0;
		for (int i = 0; i < fields.size(); i++) {
			WfField field = (WfField) fields.get(i);
			String[] value = params.getParameterValues(field.getDbFieldName());
			if (check && "Y".equals(field.getNotNullYn()) && (value == null || value.length == 0 || value[0] == null || value[0].trim().length() == 0)) {
				throw new Exception(field.getFieldTitle(null) + " (" + field.getDbFieldName() + ") is required");
			}
			if (value == null) continue;
			columns.add(field.getDbFieldName());
			values.add(value);
			rowCount = Math.max(rowCount, value.length);
		}
		if (columns.isEmpty()) return 0;
		Object instId = params.getParameter("INST_ID");
		if (table.isMainTable()) {
			StringBuffer set = new StringBuffer();
			Object[] args = new Object[columns.size() + 1];
			for (int i = 0; i < columns.size(); i++) {
				if (i > 0) set.append(", ");
				set.append(columns.get(i)).append(" = ?");
				args[i] = ((String[]) values.get(i)).length > 0 ? ((String[]) values.get(i))[0] : null;
			}
			args[columns.size()] = instId;
			int n = qHelper.executeUpdate("UPDATE " + dbTable + " SET " + set + " WHERE INST_ID = ?", args);
			if (n > 0) return n;
			rowCount = 1;
		}
		StringBuffer cols = new StringBuffer("INST_ID");
		StringBuffer marks = new StringBuffer("?");
		for (int i = 0; i < columns.size(); i++) {
			cols.append(", ").append(columns.get(i));
			marks.append(", ?");
		}
		String sql = "INSERT INTO " + dbTable + " (" + cols + ") VALUES (" + marks + ")";
		int written = 0;
		for (int r = 0; r < rowCount; r++) {
			Object[] args = new Object[columns.size() + 1];
			args[0] = instId;
			for (int i = 0; i < columns.size(); i++) {
				String[] v = (String[]) values.get(i);
				args[i + 1] = r < v.length ? v[r] : null;
			}
			written += qHelper.executeUpdate(sql, args);
		}
		return written;
	}
}
