/*
 * Decides, from an instance's worklist ordered by WORK_ID, whether the work item to be rejected
 * sits in the first work item's lane and is followed by a row in another lane. One query joins
 * WF_WORKLIST with WF_ACT to get each item's lane, and the result set and QueryHelper are closed
 * in finally.
 */
package com.ellenix.wfapplication.util;

import java.sql.ResultSet;

import jspeed.base.jdbc.QueryHelper;

public class RejectUtil {
	
	/**
	 * 반려 대상 작업이 첫 레인에 포함되어 있고, 이후 다른 레인의 작업이 존재하는지 확인한다.
	 * @param instId
	 * @param rejectWorkId
	 * @return
	 * @throws Exception
	 */
	public static boolean checkUpdateDevDepIdYN(int instId, int rejectWorkId) throws Exception {
		QueryHelper qHelper = new QueryHelper();
		ResultSet rs = null;
		boolean result = false;
		try {
			String query = 
				"SELECT A.WORK_ID, A.ACT_ID, B.LANE_ID \n" +
				" FROM WF_WORKLIST A, WF_ACT B \n" +
				" WHERE A.INST_ID=? AND A.ACT_ID=B.ACT_ID \n" +
				" ORDER BY WORK_ID";
			Object[] params = {new Integer(instId)};
			rs = qHelper.executeQuery(query, params);
			// preLaneId is fixed to the first row's lane and never changes. Only rows in that lane
			// can set the flag, and any later row in another lane, once the flag is set, returns
			// true. Example: lanes 1,1,2 with the reject work in row two give true; in row three,
			// false. No rows gives false.
			int curLaneId = -1;
			int preLaneId = -1;
			boolean includeRejectWorkId = false;
			while(rs.next()) {
				if(preLaneId == -1) preLaneId = rs.getInt("LANE_ID");
				curLaneId = rs.getInt("LANE_ID");
				if(preLaneId == curLaneId && rs.getInt("WORK_ID")==rejectWorkId) {
					includeRejectWorkId = true;
				}
				if(preLaneId == curLaneId) continue;
				if(includeRejectWorkId) {
					result = true;
					break;
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ignore) {}
				rs = null;
			}
			if (qHelper != null) {
				try {
					qHelper.close();
				} catch (Exception ignore) {}
				qHelper = null;
			}
		}
		
		return result;
	}	
}
