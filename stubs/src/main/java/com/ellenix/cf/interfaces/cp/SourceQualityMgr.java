/* Stand-in for the missing framework class com.ellenix.cf.interfaces.cp.SourceQualityMgr: source-quality rules and findings (tables CF_SRC_QUALITY_RULE, CF_SRC_QUALITY_RESULT), written from its callers. */
package com.ellenix.cf.interfaces.cp;

import java.util.HashMap;
import java.util.List;

import com.ellenix.cf.util.DBHelper;

public class SourceQualityMgr {

	/** The rule RULE_ID (RULE_ID, RULE_NAME, RULE_DESC, RULE_PRIORITY, NECESSARY_YN), or null. */
	public HashMap findCodePrismRule(HashMap inHash) throws Exception {
		return DBHelper.cacheResultSet2HashMap(DBHelper.findObjs("cf.interfaces.cp.SourceQualityMgr.findCodePrismRule", inHash));
	}

	/**
	 * The findings of rule RULE_ID on resource SRC_ID of instance INST_ID (and user USER_ID when
	 * given): the page VIEW_PAGE of ROW_COUNT rows, in the order of the ORDER_BY fragment.
	 */
	public List getSourceQualityDetail(HashMap inHash) throws Exception {
		HashMap result = DBHelper.findObjs("cf.interfaces.cp.SourceQualityMgr.getSourceQualityDetail", inHash, new Object[0]);
		return (List) result.get("RETURN_LIST");
	}
}
