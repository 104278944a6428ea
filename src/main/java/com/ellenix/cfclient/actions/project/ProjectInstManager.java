/*
 * Moves project instances through their steps and keeps each instance's developer list, by running
 * named update and select statements through MCommonDAO. Methods that receive a DBAssistant or an
 * MCommonDAO work on the caller's connection and issue no begin, commit, rollback or close, so
 * they join whatever transaction the caller holds. The other methods open their own MCommonDAO,
 * and those that write wrap their statements in begin/commit, roll back and rethrow on any
 * exception, and close the DAO in finally. The input HashMap doubles as the statement parameter
 * map, so keys added here, such as STEP or INST_ID, stay visible to the caller afterwards.
 */
package com.ellenix.cfclient.actions.project;

import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.ValidationHelper;
import com.ellenix.express.server.dao.MCommonDAO;
import com.itplus.wf.inst.ProcessInstService;

import java.util.HashMap;
import java.util.List;

import jspeed.base.log.LogService;
import jspeed.base.log.Logger;
import jspeed.base.query.DBAssistant;

public class ProjectInstManager {

	protected final Logger log = LogService.getInstance().getLogger("cf.user.log");
	
	/**
	 * Sets STEP to DEV in inHash and passes that map to both the deploy-id keyed instance update
	 * and the developer update, so both statements see the same step value.
	 */
	public void enableDevStep(DBAssistant dba, HashMap inHash) throws Exception {

		MCommonDAO dao = new MCommonDAO(dba.getQueryHelper().getConnection());
		
		inHash.put("STEP", "DEV");
		
		String key = "com.ellenix.cfclient.actions.project.inst.updateProjectInstByDeployId";
		dao.executeUpdate(key, inHash);
		
		key = "com.ellenix.cfclient.actions.project.inst.updateUserDevsForDevelop";
		dao.executeUpdate(key, inHash);
		
	}	
	
	/**
	 * Runs the same two updates as enableDevStep, keyed by instance id, in a transaction of its
	 * own: if the second update fails, the first is rolled back as well.
	 */
	public void enableDevStepByInstId(HashMap inHash) throws Exception {

		MCommonDAO dao = new MCommonDAO();
		
		try {
			dao.begin();

			
			inHash.put("STEP", "DEV");
			
			String key = "com.ellenix.cfclient.actions.project.inst.updateProjectInstByInstId";
			dao.executeUpdate(key, inHash);
			
			key = "com.ellenix.cfclient.actions.project.inst.updateUserDevsForDevelopByInstId";
			dao.executeUpdate(key, inHash);
			
			dao.commit();
		}
		catch(Exception e) {
			dao.rollback();
			throw e;
		}
		finally {
			dao.close();
		}
		
	}	
	
	public HashMap insertUpdateProject(HashMap inHash) throws Exception {

		MCommonDAO dao = new MCommonDAO();
		
		try {

			
			// When no INST_ID is supplied, a new one is drawn from the process-instance sequence
			// and stored as a String before the transaction starts. The map is returned so the
			// caller learns the generated id.
			if (inHash.get("INST_ID") == null) {
				inHash.put("INST_ID", String.valueOf(ProcessInstService.getInstance().getProcInstSeq() ) );
			}
			
			dao.begin();

			/******************* Project 정보 입력 *****************/
			String key = "com.ellenix.cfclient.actions.project.inst.insertUpdateProjectInst";
			dao.executeUpdate(key, inHash);
			
			/******************* 개발자 정보 삭제 *****************/
			key = "com.ellenix.cfclient.actions.project.inst.deleteUserDevs";
			// Existing developer rows are deleted before reinsertion, so the contents of
			// DEV_USER_LIST replace the stored developers rather than adding to them.
			dao.executeUpdate(key, inHash);
			
			//개발자 정보 입력
			key = "com.ellenix.cfclient.actions.project.inst.insertUserDevs";
			
			// DEV_USER_LIST must be present as a String[], because its length drives the loop.
			String[] devUserList = (String[])inHash.get("DEV_USER_LIST");
			
			// One parameter map is reused for every row: INST_ID and STEP_TYPE stay fixed and only
			// WRITER changes. For example, {"A","B"} yields two inserts that differ only in
			// WRITER.
			HashMap map = new HashMap();
			
			map.put("INST_ID", inHash.get("INST_ID"));
			// STEP_TYPE comes from the caller's STEP entry, which this method does not set.
			map.put("STEP_TYPE", inHash.get("STEP"));

			for (int i=0; i<devUserList.length; i++) {
				String devId = devUserList[i];	
				
				map.put("WRITER", devId);
				
				dao.executeUpdate(key, map);
			}
			
			dao.commit();
			
			return inHash;
		}
		catch(Exception e) {
			dao.rollback();
			throw e;
		}
		finally {
			dao.close();
		}
		
	}	
	
	/**
	 * Writes only the project-instance row, generating INST_ID the same way as
	 * insertUpdateProject, and leaves developer rows untouched.
	 */
	public HashMap insertProject(HashMap inHash) throws Exception {

		MCommonDAO dao = new MCommonDAO();
		
		try {

			
			if (inHash.get("INST_ID") == null) {
				inHash.put("INST_ID", String.valueOf(ProcessInstService.getInstance().getProcInstSeq() ) );
			}
			
			dao.begin();

			/******************* Project 정보 입력 *****************/
			String key = "com.ellenix.cfclient.actions.project.inst.insertUpdateProjectInst";
			dao.executeUpdate(key, inHash);
			
			dao.commit();
			
			return inHash;
		}
		catch(Exception e) {
			dao.rollback();
			throw e;
		}
		finally {
			dao.close();
		}
		
	}	
	
	public HashMap insertDevs(HashMap inHash) throws Exception {

		MCommonDAO dao = new MCommonDAO();
		
		try {

	
			// INST_ID is required here because the delete and inserts below are keyed by it.
			// Unlike the insert methods above, no id is generated.
			ValidationHelper.validNull(inHash.get("INST_ID"), "INST_ID CAN'T NULL");
			
			dao.begin();

			/******************* 개발자 정보 삭제 *****************/
			String key = "com.ellenix.cfclient.actions.project.inst.deleteUserDevs";
			dao.executeUpdate(key, inHash);
			
			//개발자 정보 입력
			key = "com.ellenix.cfclient.actions.project.inst.insertUserDevs";
			
			String[] devUserList = (String[])inHash.get("DEV_USER_LIST");
			
			HashMap map = new HashMap();
			
			map.put("INST_ID", inHash.get("INST_ID"));
			map.put("STEP_TYPE", inHash.get("STEP"));

			for (int i=0; i<devUserList.length; i++) {
				String devId = devUserList[i];	
				
				map.put("WRITER", devId);
				
				dao.executeUpdate(key, map);
			}
			
			dao.commit();
			
			return inHash;
		}
		catch(Exception e) {
			dao.rollback();
			throw e;
		}
		finally {
			dao.close();
		}
		
	}	
	
	/**
	 * Runs the select with inHash as its parameters and converts the cached result set to a
	 * HashMap through DBHelper.
	 */
	public HashMap getProjectInfo(HashMap inHash) throws Exception {
		MCommonDAO dao = null;
		try {
			dao 		= new MCommonDAO();
			String key 	= "com.ellenix.cfclient.actions.project.inst.selectProjectInfo";
			return DBHelper.cacheResultSet2HashMap(dao.executeQuery(key, inHash));
		} catch (Exception e) {
			throw e;
		} finally {
			dao.close();
		}
	}
		
	/**
	 * Marks the requesting developer as checked in, then re-reads the developer rows and advances
	 * the instance to DEVDONE only if every row has STATUS CHK_IN. An empty result also advances,
	 * since the loop then never returns early. All writes use reqMap.
	 */
	public void approveChkInReq(DBAssistant dba, HashMap inHash, HashMap reqMap) throws Exception {

		MCommonDAO dao = new MCommonDAO(dba.getQueryHelper().getConnection());
		
		reqMap.put("DEV_STATUS", "CHK_IN");
		
		String key = "com.ellenix.cfclient.actions.project.inst.updateUserDevs";
		dao.executeUpdate(key, reqMap);
		
		key = "com.ellenix.cfclient.actions.project.inst.selectUserDevs";
		
		List devUserList = DBHelper.cacheResultSet2List(dao.executeQuery(key, reqMap));
		
		// the project moves on only once every developer has checked in
		for (int i=0; i<devUserList.size(); i++) {
			HashMap map = (HashMap)devUserList.get(i);
			
			// Comparing from the constant means a null STATUS counts as not checked in instead of
			// throwing.
			if (!"CHK_IN".equals((String)map.get("STATUS"))) {
				return;
			}
		}
		
		reqMap.put("STEP", "DEVDONE");
		key = "com.ellenix.cfclient.actions.project.inst.updateProjectInst";
		dao.executeUpdate(key, reqMap);
		
	}

	/**
	 * Runs the developer update with the caller's map as given; unlike approveChkInReq, no
	 * DEV_STATUS value is set here.
	 */
	public void requestChkInReq(DBAssistant dba, HashMap inHash) throws Exception {

		MCommonDAO dao = new MCommonDAO(dba.getQueryHelper().getConnection());
		
		String key = "com.ellenix.cfclient.actions.project.inst.updateUserDevs";
		dao.executeUpdate(key, inHash);
		
	}
	
	/**
	 * Uses a statement key from the work-request namespace, run on the caller's DAO.
	 */
	public void deleteProjectStatus(MCommonDAO dao, HashMap inHash) throws Exception {

		String key = "com.ellenix.wfclient.work.deleteRequest";
		dao.executeUpdate(key, inHash);
		
	}
	
	/**
	 * Runs the status update on the caller's DAO, so commit and close stay with the caller.
	 */
	public void updateProjectStatus(MCommonDAO dao, HashMap inHash) throws Exception {

		String key = "com.ellenix.cfclient.actions.project.inst.updateProjectStatus";
		dao.executeUpdate(key, inHash);
		
	}
}
