/*
 * Saves and lists the approval-line rows (group, role, activity) for a business item, or for a
 * report author when REPORT_USER_ID is given. save parses three delimited strings and applies
 * deletes, then inserts, then the all-activity "-1" rows, all inside one begin/commit. Any failure
 * rolls the whole save back.
 */
package com.ellenix.wfapplication.dao.biz;

import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.ValidationHelper;

import java.util.HashMap;
import java.util.List;

import jspeed.base.dao.CommonDAO;
import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;

public class BizGroupDAO extends CommonDAO {

	/************************************************************
	 * BizGroupDAO 생성자
	 ***********************************************************/
	public BizGroupDAO() throws Exception{
	}

	public QueryHelper getQueryHelper() throws Exception {
		return dba.getQueryHelperBySqlId("cf.collect.CollectDAO.findObj");
	}

	public BizGroupDAO(DBAssistant dba) throws Exception{
		super(dba);
	}

	/*************************************************************
	 *  프로세스 아이디에 해당하는 그룹 롤 정보를 조회
	 * @param inHashMap : 조회를 위한 HashMap
	 * @return List
	 * @exception Exception
	 **********************************************************/
	public List findByProcId(HashMap inHashMap) throws Exception {
		CacheResultSet crset = null;
		try {
			// Returns every matching row as a List, and the DAO is released afterwards.
			String queryKey="com.ellenix.cfclient.user.bizgroup.findByProcId";
			crset = executeQuery(queryKey,inHashMap);
			return DBHelper.cacheResultSet2List( crset );

        } catch (Exception e) {
        	throw e;

        } finally {
			DBHelper.release(crset);
			DBHelper.release(this);
        }
	}

	/*************************************************************
	 * 비즈 그룹별 관리 결재선 리스트 저장.
	 * @param inHashMap : HashMap
	 * @exception Exception
	 **********************************************************/
	public void save(HashMap inHashMap) throws Exception {
		try {
			//resource
			ValidationHelper.validNull(inHashMap.get("BIZ_ID"),"Can't find Business ID");
			// BIZ_ID is required even when REPORT_USER_ID is set, although the rows are then keyed
			// by REPORT_USER_ID only. DEL_GROUP_ROLE_IDS, NEW_GROUP_ROLE_IDS and
			// ALL_ACT_GROUP_ROLE_IDS must be non-null, because length() is called on each of them.
			String BIZ_ID					= (String)inHashMap.get("BIZ_ID");
			String REPORT_USER_ID 			= (String)inHashMap.get("REPORT_USER_ID");			//보고서 작성자 계정
			String DEL_IDS 					= (String)inHashMap.get("DEL_GROUP_ROLE_IDS");
			String NEW_IDS 					= (String)inHashMap.get("NEW_GROUP_ROLE_IDS");
			String ALL_ACT_GROUP_ROLE_IDS 	= (String)inHashMap.get("ALL_ACT_GROUP_ROLE_IDS");
			String deleteKey				= "";
			String insertKey				= "";
			// A non-empty REPORT_USER_ID switches both queries to the Delete1/Insert1 variants.
			if(REPORT_USER_ID != null && !"".equals(REPORT_USER_ID)) {
				deleteKey = "com.ellenix.cfclient.user.bizgroup.Delete1";
				insertKey = "com.ellenix.cfclient.user.bizgroup.Insert1";
			} else {
				deleteKey = "com.ellenix.cfclient.user.bizgroup.Delete";
				insertKey = "com.ellenix.cfclient.user.bizgroup.Insert";
			}
			String midStr = ",";
			// Entries are separated by exactly "; " (semicolon plus space), and fields within an
			// entry by ",".
			String endStr = "; ";

			// All of the following updates share one transaction, which commits only after the
			// last section succeeds.
			begin();
			//delete
			if(DEL_IDS.length()> 0) {
				// Example: "G1,R1,A1; G2,R2,A2" splits into two entries of three fields each. An
				// entry with any other field count is silently skipped.
				String[] tempArr1 = DEL_IDS.split(endStr); //DEL_IDS를 그룹단위(그룹id,롤id,actId; 그룹하나+롤하나+ActId하나)로 자른다.
				// The key map holds either REPORT_USER_ID or BIZ_ID, never both, matching the
				// query variant chosen above.
				HashMap transHash = new HashMap();
				if(REPORT_USER_ID != null && !"".equals(REPORT_USER_ID)) {
					transHash.put("REPORT_USER_ID", REPORT_USER_ID);
				} else {
					transHash.put("BIZ_ID",BIZ_ID);
				}

				//BIZ_ID 또는 REPORT_USER_ID가 -1인 행도 함께 삭제하기 위한 조건
				HashMap transDelHash = new HashMap();
				if(REPORT_USER_ID != null && !"".equals(REPORT_USER_ID)) {
					transDelHash.put("REPORT_USER_ID", "-1");
				} else {
					transDelHash.put("BIZ_ID", "-1");
				}

				for(int i = 0 ; i < tempArr1.length ; i++) {
					String[] tempArr2 = tempArr1[i].split(midStr);
					if(tempArr2.length == 3) { //그룹아이디,롤아이디,ActId를 ,로 자르면 세개 나옴.
						transHash.put("GROUP_ID",tempArr2[0]);
						transHash.put("ROLE_ID",tempArr2[1]);
						transHash.put("ACT_ID",tempArr2[2]);

						// The map is reused from one entry to the next. The three overwritten
						// fields are its only changing values.
						executeRepeatUpdate(deleteKey, transHash);

						transDelHash.put("GROUP_ID", tempArr2[0]);
						transDelHash.put("ROLE_ID", tempArr2[1]);
						transDelHash.put("ACT_ID", tempArr2[2]);
						// The same group/role/activity triple is deleted a second time under the
						// "-1" key. Removing a line for one item therefore also removes its
						// all-activity row.
						executeRepeatUpdate(deleteKey, transDelHash);	//-1 행 삭제
					}
				}
			}

			//insert
			if(NEW_IDS.length()> 0) {
				// Inserts run after all deletes. A triple that appears in both the delete list and
				// the new list ends up present.
				String[] tempArr1 = NEW_IDS.split(endStr);
				HashMap transHash = new HashMap();
				if(REPORT_USER_ID != null && !"".equals(REPORT_USER_ID)) {
					transHash.put("REPORT_USER_ID", REPORT_USER_ID);
				} else {
					transHash.put("BIZ_ID",BIZ_ID);
				}
				for(int i = 0 ; i < tempArr1.length ; i++) {
					String[] tempArr2 = tempArr1[i].split(midStr);
					if(tempArr2.length == 3) {
						transHash.put("GROUP_ID",tempArr2[0]);
						transHash.put("ROLE_ID",tempArr2[1]);
						transHash.put("ACT_ID",tempArr2[2]);
						executeRepeatUpdate(insertKey, transHash);
					}
				}
			}

			//전체 act 그룹 롤: -1 행을 지우고, 네번째 값이 true이면 다시 등록
			if(ALL_ACT_GROUP_ROLE_IDS.length()> 0) {
				// Entries here need four fields, and the fourth is a flag.
				String[] tempArr1 = ALL_ACT_GROUP_ROLE_IDS.split(endStr);
				HashMap transHash = new HashMap();
				if(REPORT_USER_ID != null && !"".equals(REPORT_USER_ID)) {
					transHash.put("REPORT_USER_ID", "-1");
				} else {
					transHash.put("BIZ_ID", "-1");
				}
				for(int i = 0 ; i < tempArr1.length ; i++) {
					String[] tempArr2 = tempArr1[i].split(midStr);
					if(tempArr2.length == 4) {
						transHash.put("GROUP_ID",tempArr2[0]);
						transHash.put("ROLE_ID",tempArr2[1]);
						transHash.put("ACT_ID",tempArr2[2]);
						// Boolean.valueOf accepts "true" in any letter case, and every other value
						// counts as false. When true, the "-1" row is deleted and then inserted
						// again. When false, it is only deleted.
						if(Boolean.valueOf(tempArr2[3]).booleanValue()) {
							executeRepeatUpdate(deleteKey, transHash);
							executeRepeatUpdate(insertKey, transHash);
						} else {
							executeRepeatUpdate(deleteKey, transHash);
						}
					}
				}
			}

			commit();
			return ;

        } catch (Exception e) {
        	try {
				// A failed rollback throws its own exception instead of the original one, and the
				// log line is then skipped.
				rollback();
			} catch (Exception ex) {
				throw ex;
			}
            log.println(128 , "BizGroupDAO : "+ e.toString());
            throw e;

        } finally {
	  		// The DAO is released on every exit path, including success, failure and a failed
	  		// rollback.
	  		DBHelper.release(this);
        }
	}
}
