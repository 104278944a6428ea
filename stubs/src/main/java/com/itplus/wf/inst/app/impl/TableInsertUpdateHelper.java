/* Plain stand-in for the workflow engine's table write helper (com.itplus.wf.inst.app.impl.TableInsertUpdateHelper): the fields an activity enters, by table. */
package com.itplus.wf.inst.app.impl;

import com.itplus.wf.def.table.WfField;

import java.math.BigDecimal;
import java.util.ArrayList;

public class TableInsertUpdateHelper {
	private ArrayList fields;

	public TableInsertUpdateHelper(ArrayList fields) {
		this.fields = fields == null ? new ArrayList() : fields;
	}

	/** The field that stands for the (child) table on the form: the one named after the table; null when none. */
	public WfField getField(String tableName) {
		for (int i = 0; i < fields.size(); i++) {
			WfField field = (WfField) fields.get(i);
			if (tableName != null && tableName.equalsIgnoreCase(field.getDbFieldName())) return field;
		}
		return null;
	}

	/** The column fields of the table (not the ones standing for a repeated child table). */
	public ArrayList getFields(BigDecimal tableId) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < fields.size(); i++) {
			WfField field = (WfField) fields.get(i);
			if (field.getTableid() != null && field.getTableid().compareTo(tableId) == 0 && !field.getFieldinstpcd().startsWith("multi")) list.add(field);
		}
		return list;
	}
}
