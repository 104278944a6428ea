/*
 * Reassigns workflow work items from one participant to another, running each database step as SQL
 * looked up by query key through QueryService with parameters bound from a HashMap by DBAssistant.
 * changeParticipant walks parallel WORK_IDS and INST_IDS arrays on one QueryHelper, runs three
 * count checks per item, and calls updatePaticipant and commits only when all three pass. Per-item
 * refusals and update errors go into a result map keyed by INST_ID instead of being thrown.
 * updateParticipants deletes, then inserts one row per id in a comma-separated list. A
 * SQLException with vendor error code 1 is turned into a delete or a success count rather than an
 * error.
 */
package com.ellenix.cfclient.admin;

import com.ellenix.cf.util.DBHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import jspeed.base.dao.BaseModelException;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;
import jspeed.base.query.QueryService;
import jspeed.base.util.StringHelper;

public class SiteAdmin {
    /**
     * Returns the row count of the delete statement; any failure, SQL or not, is wrapped in
     * BaseModelException.
     */
    public int deletePaticipant(QueryHelper qHelper, Object obj) throws Exception {
		HashMap inputHash = (HashMap)obj;
		try {
			String queryKey = "com.ellenix.cfclient.admin.SiteAdmin.deletePaticipant";
			String sql = QueryService.getInstance().getSQL(queryKey);
			Object[] param = DBAssistant.createParam(queryKey, inputHash);
			return qHelper.executeUpdate(sql, param);
		}catch (Exception e) {
			throw new BaseModelException(e);
		}
    }

    /**
     * Returns 0 without touching the database when CHANGE_PARTICIPANT_ID is absent. Otherwise the
     * count returned is the number of split entries, empty ones included: "A,,B" gives
     * ["A","","B"], inserts A and B, and returns 3.
     */
    public int updateParticipants(QueryHelper qHelper, Object obj) throws Exception {
		HashMap inputHash = (HashMap)obj;
		try {
			String CHANGE_PARTICIPANT_ID = (String)inputHash.get("CHANGE_PARTICIPANT_ID");
			if(CHANGE_PARTICIPANT_ID == null){
				return 0;
			}
			String CHANGE_PARTICIPANT_IDs[] = CHANGE_PARTICIPANT_ID.split(",");

			String iS_DELETES = StringHelper.evl(inputHash.get("IS_DELETE"),"");
			// The delete runs unless IS_DELETE is exactly "N"; a missing value falls back to ""
			// and so still deletes.
			if(CHANGE_PARTICIPANT_IDs != null && !"N".equals(iS_DELETES))
			{
				deletePaticipant(qHelper, inputHash);
			}
			
			for(int k = 0 ; k < CHANGE_PARTICIPANT_IDs.length; k++ )
			{
				if(!"".equals(CHANGE_PARTICIPANT_IDs[k]))
				{
					// A fresh map per id carries only WORK_ID, INST_ID and PARTICIPANT_ID, so the
					// insert query can bind only these keys.
					HashMap map = new HashMap();
					map.put("WORK_ID",inputHash.get("WORK_ID"));
					map.put("INST_ID",inputHash.get("INST_ID"));
					map.put("PARTICIPANT_ID",CHANGE_PARTICIPANT_IDs[k]);
					insertParticipant(qHelper,map);
				}
			}
			
			return CHANGE_PARTICIPANT_IDs.length;
		}catch (SQLException e) {
			// On vendor error code 1, the result becomes the row count of a delete with the
			// original input map.
			if(e.getErrorCode() == 1){
				return deletePaticipant(qHelper, obj);
			}
			throw new BaseModelException(e);
		}catch (Exception e) {
			throw new BaseModelException(e);
		}
    }
	
	public int insertParticipant(QueryHelper qHelper, Object obj) throws Exception {
		HashMap inputHash = (HashMap)obj;
		try {
			String queryKey = "com.ellenix.cfclient.admin.SiteAdmin.insertParticipant";
			String sql = QueryService.getInstance().getSQL(queryKey);
			Object[] param = DBAssistant.createParam(queryKey, inputHash);
			return qHelper.executeUpdate(sql, param);
		}catch (SQLException e) {
			if(e.getErrorCode() == 1){
				// Vendor error code 1 is reported as one row inserted, so the caller's loop goes
				// on to the next id.
				return 1; //exception ignore
			}
			throw new BaseModelException(e);
		}catch (Exception e) {
			throw new BaseModelException(e);
		}
	}    
	
    public int updatePaticipant(QueryHelper qHelper, Object obj) throws Exception {
		HashMap inputHash = (HashMap)obj;
		try {
			String queryKey = "com.ellenix.cfclient.admin.SiteAdmin.updatePaticipant";
			String sql = QueryService.getInstance().getSQL(queryKey);
			Object[] param = DBAssistant.createParam(queryKey, inputHash);
			return qHelper.executeUpdate(sql, param);
		}catch (SQLException e) {
			if(e.getErrorCode() == 1){
				// On vendor error code 1, the same map is used to delete instead, and that
				// delete's row count is returned.
				return deletePaticipant(qHelper, obj);
			}
			throw new BaseModelException(e);
		}catch (Exception e) {
			throw new BaseModelException(e);
		}
    }

	/**
	 * Runs updatePaticipant with its own QueryHelper, released afterwards.
	 * @param obj
	 * @return
	 * @throws Exception
	 */
	public int updatePaticipant(Object obj) throws Exception {
		QueryHelper qHelper = new QueryHelper();
		try{
			return updatePaticipant(qHelper, obj);
		}finally{ 
			DBHelper.release(qHelper);
		}
	}  	
	
	/**
	 * PERFORMER_ID 			CURRENT USER_ID
	 * PARTICIPANT_ID 			CURRENT USER_ID by PARAM
	 * INST_START_ID 			CURRENT USER_ID
	 * CHANGE_PARTICIPANT_ID 	USER_ID
     * 
     * @param   inHash
     * @return  HashMap of INST_ID to error message
     */
	@SuppressWarnings("unchecked")
	public HashMap changeParticipant(HashMap inHash) throws Exception {
		// One QueryHelper serves every check and update in the loop and is released in finally,
		// whether the method returns or throws.
		QueryHelper qHelper = new QueryHelper();
		
		HashMap resultMap = new HashMap();
		
		try {
			String userId = (String)inHash.get( "PARTICIPANT_ID" );
			String changeUserId = (String)inHash.get( "CHANGE_PARTICIPANT_ID" );
			String[] workIds = (String[])inHash.get( "WORK_IDS" );
			String[] instIds = (String[])inHash.get( "INST_IDS" );
			
			// The loop length comes from WORK_IDS, so INST_IDS must be at least as long, index for
			// index.
			int loopSize = workIds.length;
			boolean updateYN = false;
			// innerHash is reused: the user keys are set once, and WORK_ID and INST_ID are
			// overwritten on each pass. PARTICIPANT_ID is the same value in three keys.
			HashMap innerHash = new HashMap();
			innerHash.put("PERFORMER_ID", userId);
			innerHash.put("PARTICIPANT_ID", userId);
			innerHash.put("INST_START_ID", userId);
			innerHash.put("CHANGE_PARTICIPANT_ID", changeUserId);
			
			
			for (int i = 0; i < loopSize; i++ ) {
				updateYN = false;
				innerHash.put( "WORK_ID", workIds[i] );
				innerHash.put( "INST_ID", instIds[i] );
								
				// 조건 1 X_WORKITEM 의 해당 work가 미완료, 완료 여부
				int workHistoryCnt = checkWorkHistory( qHelper, innerHash );				
	
				// Any history count above zero refuses the item before the other checks run.
				if ( workHistoryCnt == 0 ) {
					updateYN = true;
					// 조건 2 해당 INST_ID를 하나라도 child로 계속 가지고 있는지의 여부
					int subInstIdCnt = checkSubInstId( qHelper, innerHash );
					
					if ( subInstIdCnt == 0 ) {
						updateYN = true;
						
						// 조건 3 workStatus가 이체 가능 상태인지 여부
						int workStatusCnt = checkWorkStatus( qHelper, innerHash );
						
						// The status check passes only on a positive count; zero records "WORK_ID
						// IS FINISHED".
						if ( workStatusCnt > 0 ) {
							updateYN = true;					
						} else {
							// 조건 3
							updateYN = false;
							resultMap.put( instIds[i], "WORK_ID IS FINISHED" );
						}
						
						if ( updateYN ) {
							// Each item commits on its own, and an update failure is recorded but
							// does not stop the loop. Check queries are outside this try: if items
							// 0 and 1 commit and the check for item 2 throws, the method throws
							// with 0 and 1 already committed.
							try {
								updatePaticipant( qHelper, innerHash );
								qHelper.commit();
							} catch (Exception e) {
								resultMap.put(  instIds[i], "WORK_ID HAS ERROR" );
							}
						}					
						
					} else {
						// 조건 2
						resultMap.put( instIds[i], "SUB PROCESS EXIST" );
					}							
				} else {
					// 조건 1
					resultMap.put( instIds[i], "HISTORY EXIST" );
				}
			}
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		} finally{
			DBHelper.release(qHelper);	
		}
		
		// An empty map means that every item passed the checks and updated without error.
		return resultMap;
	}
		
	/**
	 * Returns CNT from the first row, or 0 when there is no row. Only the result set is released
	 * here; the QueryHelper stays open for the caller's next step.
	 */
	public int checkWorkHistory(QueryHelper qHelper, Object obj) throws Exception {
		HashMap inputHash = (HashMap)obj;
		ResultSet rs = null;		
		try {
			String queryKey = "com.ellenix.cfclient.admin.SiteAdmin.checkWorkHistory";
			String sql = QueryService.getInstance().getSQL(queryKey);
			Object[] param = DBAssistant.createParam(queryKey, inputHash);
			rs = qHelper.executeQuery(sql, param);
			
			if (rs.next()) {				
				return rs.getInt("CNT");
			} else{
				return 0;  
			}
		}catch (SQLException e) {
			throw e;
		}catch (Exception e) {
			throw e;
		}finally{
			DBHelper.release(rs);
		}
	}

	/**
	 * Same pattern as checkWorkHistory; a count above zero makes changeParticipant refuse with
	 * "SUB PROCESS EXIST".
	 */
	public int checkSubInstId(QueryHelper qHelper, Object obj) throws Exception {
		HashMap inputHash = (HashMap)obj;
		ResultSet rs = null;
		
		try {
			String queryKey = "com.ellenix.cfclient.admin.SiteAdmin.checkSubInstId";
			String sql = QueryService.getInstance().getSQL(queryKey);
			Object[] param = DBAssistant.createParam(queryKey, inputHash);
			rs = qHelper.executeQuery(sql, param);
			
			if (rs.next()) {
				return rs.getInt("CNT");
			} else {
				return 0;  
			}
		}catch (SQLException e) {
			throw e;
		}catch (Exception e) {
			throw e;
		}finally{
			DBHelper.release(rs);
		}
	}

	/**
	 * Same pattern; here a count above zero is what allows the update.
	 */
	public int checkWorkStatus(QueryHelper qHelper, Object obj) throws Exception {
		HashMap inputHash = (HashMap)obj;
		ResultSet rs = null;
		
		try {
			String queryKey = "com.ellenix.cfclient.admin.SiteAdmin.checkWorkStatus";
			String sql = QueryService.getInstance().getSQL(queryKey);
			Object[] param = DBAssistant.createParam(queryKey, inputHash);
			rs = qHelper.executeQuery(sql, param);
			
			if (rs.next()) {
				return rs.getInt("CNT");
			} else {
				return 0;  
			}
		}catch (SQLException e) {
			throw e;
		}catch (Exception e) {
			throw e;
		}finally{
			DBHelper.release(rs);
		}
	}	
}
