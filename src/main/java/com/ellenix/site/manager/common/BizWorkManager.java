/*
 * Fills an instance-management id into the caller's map in three parts: a prefix chosen from the
 * record's BIZ_ID, the current year, and a value read by getMaxInstMgmtId. The map itself is the
 * output; nothing is returned.
 */
package com.ellenix.site.manager.common;

import com.ellenix.express.server.helper.DBHelper;
import com.ellenix.site.dao.common.BizDAO;

import java.util.Date;
import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.util.DateHelper;

public class BizWorkManager {

	public void getBizByInstMgmtId(HashMap input) throws Exception {
		CacheResultSet rs = null;
		BizDAO dao = new BizDAO();
		
		try {
			int a = 0;
			int year = DateHelper.getYear(new Date());
			
			rs = dao.getBizByInstMgmtId(input);
			
			if(rs.next()) {
				a = rs.getInt("BIZ_ID");
			}
			
			DBHelper.release(rs);
			
			input.put("INST_MGMT_ID2", String.valueOf(year));
			
			// With no row, a stays 0 and falls to the default: BIZ_ID 428 gives project, while 0
			// gives biz.
			switch(a) {
			case 8: //이포스트(과거 이포스트 업무의 BIZ_ID는 8)
				input.put("INST_MGMT_ID1", "epost");
				break;
			case 10://우편(과거 포스트넷 업무의 BIZ_ID는 10)
				input.put("INST_MGMT_ID1", "postnet");
				break;
			case 428://프로젝트
				input.put("INST_MGMT_ID1", "project");
				break;
			default :
				input.put("INST_MGMT_ID1", "biz");
				break;
			}
			
			// Runs after ID1 and ID2 are put into input, so this query receives both.
			rs = dao.getMaxInstMgmtId(input);
			if(rs.next()) {
				input.put("INST_MGMT_ID3", rs.getString("TEMP"));
			}
		} catch(Exception e) {
			throw e;
		} finally {
			if(rs != null) DBHelper.release(rs);
			if(dao != null) DBHelper.release(dao);
		}
		
	}
}
