/* Plain stand-in part of the workflow engine (com.itplus.wf): table and field definitions of the process documents (WF_TABLE, WF_FIELD). */
package com.itplus.wf.def.table;

import com.itplus.wf.internal.WfDB;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.util.StringHelper;

public class WftableDef {

	public WftableModel getTable(BigDecimal tableId) throws Exception {
		CacheResultSet rs = WfDB.query(null, "SELECT TABLE_ID, PROC_ID, TABLE_NAME, DB_TABLE_NAME, PAR_TABLE_ID, PK_FIELDS FROM WF_TABLE WHERE TABLE_ID = ?",
				new Object[] { tableId });
		if (!rs.next()) return null;
		WftableModel table = new WftableModel();
		table.setTableid(rs.getBigDecimal("TABLE_ID"));
		table.setProcid(rs.getBigDecimal("PROC_ID"));
		table.setTablename(rs.getString("TABLE_NAME"));
		table.setDbTablename(rs.getString("DB_TABLE_NAME"));
		table.setParTableid(rs.getBigDecimal("PAR_TABLE_ID"));
		String pks = rs.getString("PK_FIELDS");
		if (pks != null && pks.trim().length() > 0) table.setPKFieldNameList(StringHelper.split(pks));
		CacheResultSet children = WfDB.query(null, "SELECT TABLE_ID FROM WF_TABLE WHERE PAR_TABLE_ID = ? ORDER BY TABLE_ID", new Object[] { tableId });
		while (children.next()) {
			table.getChildTable().add(children.getBigDecimal("TABLE_ID"));
		}
		return table;
	}

	/** Fields of the process's tables that the activity (ACT_ID) enters; PROC_ID or else ACT_ID picks the process. */
	public ArrayList getAllFieldByActivity(HashMap input) throws Exception {
		BigDecimal actId = WfDB.dec(input.get("ACT_ID"));
		BigDecimal procId = WfDB.dec(input.get("PROC_ID"));
		if (procId == null && actId != null) {
			CacheResultSet rs = WfDB.query(null, "SELECT PROC_ID FROM WF_ACT WHERE ACT_ID = ?", new Object[] { actId });
			if (rs.next()) procId = rs.getBigDecimal("PROC_ID");
		}
		return getFields(procId, actId);
	}

	public ArrayList getFields(BigDecimal procId, BigDecimal actId) throws Exception {
		CacheResultSet rs = WfDB.query(null,
				"SELECT F.FIELD_ID, F.TABLE_ID, F.ACT_ID, F.DB_FIELD_NAME, F.FIELD_TITLE, F.FIELD_INST_PCD, F.HIDDEN_YN, F.NOT_NULL_YN, F.FIELD_ATTR"
						+ " FROM WF_FIELD F, WF_TABLE T WHERE F.TABLE_ID = T.TABLE_ID AND T.PROC_ID = ? AND (F.ACT_ID IS NULL OR F.ACT_ID = ?)"
						+ " ORDER BY F.TABLE_ID, F.FIELD_ORDER, F.FIELD_ID",
				new Object[] { procId, actId });
		ArrayList list = new ArrayList();
		while (rs.next()) {
			WfField field = new WfField();
			field.setFieldid(rs.getBigDecimal("FIELD_ID"));
			field.setTableid(rs.getBigDecimal("TABLE_ID"));
			field.setActid(rs.getBigDecimal("ACT_ID"));
			field.setDbFieldName(rs.getString("DB_FIELD_NAME"));
			field.setFieldTitle(rs.getString("FIELD_TITLE"));
			field.setFieldinstpcd(rs.getString("FIELD_INST_PCD"));
			field.setHiddenYn(rs.getString("HIDDEN_YN"));
			field.setNotNullYn(rs.getString("NOT_NULL_YN"));
			field.setFieldattr(rs.getString("FIELD_ATTR"));
			list.add(field);
		}
		return list;
	}
}
