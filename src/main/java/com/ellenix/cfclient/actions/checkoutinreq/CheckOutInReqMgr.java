/*
 * Handles check-out and check-in requests for resources of a project instance. Each request gets a
 * generated REQ_ID, one request row and one mapping row per resource; cancel, reject or approve
 * later settles it and updates the resource mapping rows and the instance's DEV_STATUS through
 * ProjectInstManager. The query methods and the two SELECT_LIST helpers open and close their own
 * CheckOutInReqDAO, and the helpers also begin, commit or roll back. The request-lifecycle methods
 * use the caller's DAO and DBAssistant and never commit, so the caller owns the transaction. A
 * request is pending while STATUS is empty and becomes CANCEL, RETURN or ACCEPT; settling a
 * request whose STATUS is already set throws.
 */
package com.ellenix.cfclient.actions.checkoutinreq;

import com.ellenix.cf.rt.resources.run.ResourceRunner;
import com.ellenix.cf.util.ValidationHelper;
import com.ellenix.cf.web.CFAppInit;
import com.ellenix.cfclient.actions.project.ProjectInstManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jspeed.base.log.LogService;
import jspeed.base.log.Logger;
import jspeed.base.query.DBAssistant;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

public class CheckOutInReqMgr {

	protected final Logger log = LogService.getInstance().getLogger("cf.user.log");

	/**
	 * Reads the per-resource detail rows of a request through a short-lived DAO; a failure is
	 * logged and rethrown unchanged, and the DAO is closed on both paths.
	 */
	public List findChkOutInReqListDeatil(HashMap inHash) throws Exception{

		CheckOutInReqDAO dao = null;
		List list = null;
        try {
            dao = new CheckOutInReqDAO();
            list = dao.selectChkOutInReqListDeatil(inHash);
        } catch (Exception e) {
        	e.printStackTrace();
            log.print(1, e.getMessage());
            throw e;
        } finally {
            dao.close();
        }
        return list;
	}

	/**
	 * Same open, query, close pattern as the detail lookup, using the DAO query of the same name.
	 */
	public List findConfResourceListByInstIdNWriter(HashMap inHash) throws Exception{

		CheckOutInReqDAO dao = null;
		List list = null;
        try {
            dao = new CheckOutInReqDAO();
            list = dao.findConfResourceListByInstIdNWriter(inHash);
        } catch (Exception e) {
        	e.printStackTrace();
            log.print(1, e.getMessage());
            throw e;
        } finally {
            dao.close();
        }
        return list;
	}



	/**
	 * Requires INST_ID, REQ_TYPE and a String[] CHECK_RES_ID in inHash, and writes the request row
	 * before any mapping row. For CHECK_RES_ID {"R1","R2"} it makes two insertReqMap calls, each
	 * followed by updateReqTypeInResourceCRMapReq for that resource.
	 */
	public void requestCheckOut(CheckOutInReqDAO dao, HashMap inHash) throws Exception {

	    String instId = (String) inHash.get("INST_ID");
	    String reqType = (String) inHash.get("REQ_TYPE");
	    if(StringHelper.isNull(instId)) {
	        throw new Exception("INST_ID is null");
	    }
	    if(StringHelper.isNull(reqType)) {
            throw new Exception("REQ_TYPE is null");
        }

	    if(inHash.get("CHECK_RES_ID") == null) {
	        throw new Exception("CHECK_RES_ID is null");
	    }

	    // The approver stored on the request comes from RESOURCE_APPROVAL_USER_ID; an
	    // APPROVAL_USER_ID already in inHash is overwritten.
	    inHash.put("APPROVAL_USER_ID", inHash.get("RESOURCE_APPROVAL_USER_ID"));
	    inHash.put("REQ_DT", DateHelper.currentTime("yyyyMMddHHmmss"));
	    // An empty STATUS marks the request as pending, which is the state that cancel, reject and
	    // approve require.
	    inHash.put("STATUS", "");


	    // 1. requsest create
	    String reqId = StringHelper.evl(dao.makeReqId(), "");
	    // The id must exist before insertReq because every mapping row written below refers to it.
	    if(StringHelper.isNull(reqId)) throw new Exception("Fail to get REQ_ID");
	    inHash.put("REQ_ID", reqId);
	    dao.insertReq(inHash);

	    // 2. insert mapping
	    int insertCount = 0;
	    // A null value was already rejected above, so the else branch at the end fires only for an
	    // empty array.
	    String [] resIds = (String [])inHash.get("CHECK_RES_ID");

        if(resIds != null && resIds.length != 0) {
            for(int i=0; i<resIds.length; i++)
            {
                HashMap resMap = new HashMap();
                resMap.put("REQ_ID", reqId);
                resMap.put("RES_ID", resIds[i]);
                dao.insertReqMap(resMap);

                // 3. update to request type
                resMap.put("INST_ID", inHash.get("INST_ID"));
                resMap.put("USER_ID", inHash.get("REQ_USER_ID"));
                resMap.put("REQ_TYPE", reqType);
                dao.updateReqTypeInResourceCRMapReq(resMap);
            }
        } else {
            throw new Exception("CHECK_RES_ID is null");
        }
	}

	/**
	 * Builds a check-in request from the resources the resource manager lists for INST_ID with
	 * ONLY_MY "Y" and USER_ID set in inHash. Each listed row must have COMPLETE_TYPE UPLOAD or
	 * COMPLETE; one other row aborts the call after insertReq has already run, so the caller's
	 * rollback decides whether that row stays.
	 */
	public void requestCheckIn(CheckOutInReqDAO dao, DBAssistant dba, HashMap inHash) throws Exception {

	    String instId = (String) inHash.get("INST_ID");
	    String reqType = "CHK_IN_REQ";
	    String userId = (String) inHash.get("REQ_USER_ID");
	    if(StringHelper.isNull(instId)) {
            throw new Exception("INST_ID is null");
        }

        // Keeps a REQ_DT supplied by the caller and stamps the current time only when none is
        // given.
        inHash.put("REQ_DT", StringHelper.evl(inHash.get("REQ_DT"), DateHelper.currentTime("yyyyMMddHHmmss")));
	    inHash.put("STATUS", "");
	    inHash.put("REQ_TYPE", reqType);
	    inHash.put("USER_ID", userId);
	    // These keys are set before the lookup below because it receives the whole inHash.
	    inHash.put("ONLY_MY", "Y");

        // 1. request create
        String reqId = StringHelper.evl(dao.makeReqId(), "");
        if(StringHelper.isNull(reqId)) throw new Exception("Fail to get REQ_ID");
        inHash.put("REQ_ID", reqId);
        dao.insertReq(inHash);

        // 2. get resources
        List dataList = CFAppInit.getResourceManager().findResourceListByInstIdForGrid(inHash);
        if(dataList == null) dataList = new ArrayList();
        int dataSize = dataList.size();
        String[] resIds = new String[dataSize];
        int index = 0;
        HashMap map;
        for (int i=0;i<dataSize;i++)
        {
            map = (HashMap) dataList.get(i);
            if (!"UPLOAD".equals((String)map.get("COMPLETE_TYPE"))
            		&&  !"COMPLETE".equals((String)map.get("COMPLETE_TYPE")))
            throw new Exception("There are not upload sources in your resource list.");
            // index always equals i here, because each row either throws or fills the next slot.
            resIds[index] = map.get("RES_ID").toString();
            index++;
        }

        // 3. insert mapping
        if(resIds != null && resIds.length != 0) {
            for(int i=0; i<resIds.length; i++)
            {
                HashMap resMap = new HashMap();
                resMap.put("REQ_ID", reqId);
                resMap.put("RES_ID", resIds[i]);
                dao.insertReqMap(resMap);
            }
            // map resource to instance
            dao.mappingSelectedResourceToConfInstance(inHash, resIds);
        } else {
            throw new Exception("CHECK_RES_ID is null");
        }

	    // Only the exact value "Y" skips the instance status update; an absent or other value sets
	    // DEV_STATUS to CHK_IN_REQ.
	    if(!"Y".equals((String)inHash.get("FROM_CF_WORKFLOW"))) {
	    	inHash.put("DEV_STATUS", reqType);
	    	new ProjectInstManager().requestChkInReq(dba, inHash);
    	}
	}


    /**
     * Follows the same steps as requestCheckIn, except that REQ_DT is always the current time and
     * the instance status update is never skipped.
     */
    public void requestCheckInByInstId(CheckOutInReqDAO dao, DBAssistant dba, HashMap inHash) throws Exception {

        String instId = (String) inHash.get("INST_ID");
        String reqType = "CHK_IN_REQ";
        String userId = (String) inHash.get("REQ_USER_ID");
        if(StringHelper.isNull(instId)) {
            throw new Exception("INST_ID is null");
        }

        inHash.put("REQ_DT", DateHelper.currentTime("yyyyMMddHHmmss"));
        inHash.put("STATUS", "");
        inHash.put("REQ_TYPE", reqType);
        inHash.put("USER_ID", userId);
        inHash.put("ONLY_MY", "Y");

        // 1. request create
        String reqId = StringHelper.evl(dao.makeReqId(), "");
        if(StringHelper.isNull(reqId)) throw new Exception("Fail to get REQ_ID");
        inHash.put("REQ_ID", reqId);
        dao.insertReq(inHash);

        // 2. get resources
        List dataList = CFAppInit.getResourceManager().findResourceListByInstIdForGrid(inHash);
        if(dataList == null) dataList = new ArrayList();
        int dataSize = dataList.size();
        String[] resIds = new String[dataSize];
        int index = 0;
        HashMap map;
        for (int i=0;i<dataSize;i++)
        {
            map = (HashMap) dataList.get(i);
            if (!"UPLOAD".equals((String)map.get("COMPLETE_TYPE"))
                    &&  !"COMPLETE".equals((String)map.get("COMPLETE_TYPE")))
            throw new Exception("There are not upload sources in your resource list.");
            resIds[index] = map.get("RES_ID").toString();
            index++;
        }

        // 3. insert mapping
        if(resIds != null && resIds.length != 0) {
            for(int i=0; i<resIds.length; i++)
            {
                HashMap resMap = new HashMap();
                resMap.put("REQ_ID", reqId);
                resMap.put("RES_ID", resIds[i]);
                dao.insertReqMap(resMap);
            }
            // map resource to instance
            dao.mappingSelectedResourceToConfInstance(inHash, resIds);
        } else {
            throw new Exception("CHECK_RES_ID is null");
        }

        inHash.put("DEV_STATUS", reqType);
        new ProjectInstManager().requestChkInReq(dba, inHash);
    }


	/**
	 * Unlike the list lookups, it rethrows without logging.
	 */
	public HashMap findReq(HashMap inHash) throws Exception {
		CheckOutInReqDAO dao = null;
		HashMap map = null;
        try {
        	dao = new CheckOutInReqDAO();
            map = dao.getReq(inHash);
        } catch (Exception e) {
            throw e;
        } finally {
            dao.close();
        }
        return map;
	}


	/**
	 * Cancels a pending request. The requesting user becomes the session user and END_DT is
	 * cleared. Mapping rows return to READY for a check-out request and are deleted for a check-in
	 * request, and the instance DEV_STATUS is reset to empty.
	 */
	public void requestCancel(CheckOutInReqDAO dao, DBAssistant dba, HashMap inHash) throws Exception {

	    String reqId = (String) inHash.get("REQ_ID");
	    ValidationHelper.validNull((String) inHash.get("REQ_ID"), "REQ_ID CAN\'T NOT NULL");

	    inHash.put("REQ_ID", reqId);
	    inHash.put("STATUS", "CANCEL");
	    inHash.put("END_DT", ""); // warnning: override
	    inHash.put("REQ_USER_ID", inHash.get("SESS_USER_ID")); // warnning: override
	    inHash.put("OPINION", inHash.get("OPINION")); // warnning: override

	    // 1. get request
	    HashMap map = dao.getReq(inHash);

	    // 2. validate
	    if(!StringHelper.isNull((String)map.get("STATUS"))) {
	        throw new Exception("REQ_ID["+reqId+"] is aready finished.");
	    }
	    // Carries the stored approver into the update parameters.
	    inHash.put("APPROVAL_USER_ID", map.get("APPROVAL_USER_ID"));
	    // 4. update req
	    dao.updateReq(inHash);

	    List mapList = dao.getReqMapList(inHash);
	    for(int i=0; i<mapList.size(); i++) {
	        HashMap resMap = (HashMap) mapList.get(i);
	        resMap.put("REQ_TYPE", "READY");
	        // Branches on the stored REQ_TYPE; mapping rows of any other type are left as they
	        // are.
	        if("CHK_OUT_REQ".equals((String)map.get("REQ_TYPE"))) {
	            dao.updateReqCRMap(resMap);
	        } else if("CHK_IN_REQ".equals((String)map.get("REQ_TYPE"))) {
	            dao.deleteReqCRMap(resMap);
	        }
	    }
	    inHash.put("DEV_STATUS", "");
	    // INST_ID comes from the stored request, so the caller only has to supply REQ_ID.
	    inHash.put("INST_ID", map.get("INST_ID"));
	    new ProjectInstManager().requestChkInReq(dba, inHash);
	}

	/**
	 * Rejects a pending request with STATUS RETURN and END_DT set to now. Unlike cancel, the
	 * requesting user is kept from the stored row rather than taken from the session. The mapping
	 * rows and DEV_STATUS are then handled as in cancel.
	 */
	public void requestReject(CheckOutInReqDAO dao, DBAssistant dba, HashMap inHash) throws Exception {

	    String reqId = (String) inHash.get("REQ_ID");
	    ValidationHelper.validNull((String) inHash.get("REQ_ID"), "REQ_ID CAN\'T NOT NULL");

	    inHash.put("REQ_ID", reqId);
	    inHash.put("STATUS", "RETURN");
	    inHash.put("END_DT", DateHelper.currentTime("yyyyMMddHHmmss")); // warnning: override
	    inHash.put("OPINION", inHash.get("OPINION")); // warnning: override

	    // 1. get request
	    HashMap map = dao.getReq(inHash);

	    // 2. validate
	    if(!StringHelper.isNull((String)map.get("STATUS"))) {
	        throw new Exception("REQ_ID["+reqId+"] is aready canceled.");
	    }
	    // 4. update req
	    inHash.put("REQ_USER_ID", map.get("REQ_USER_ID")); // warnning: override
	    inHash.put("APPROVAL_USER_ID", map.get("APPROVAL_USER_ID"));
	    dao.updateReq(inHash);

	    List mapList = dao.getReqMapList(inHash);
	    for(int i=0; i<mapList.size(); i++) {
	        HashMap resMap = (HashMap) mapList.get(i);
	        resMap.put("REQ_TYPE", "READY");
	        if("CHK_OUT_REQ".equals((String)map.get("REQ_TYPE"))) {
	            dao.updateReqCRMap(resMap);
	        } else if("CHK_IN_REQ".equals((String)map.get("REQ_TYPE"))) {
	            dao.deleteReqCRMap(resMap);
	        }
	    }
	    inHash.put("DEV_STATUS", "");
        inHash.put("INST_ID", map.get("INST_ID"));
		new ProjectInstManager().requestChkInReq(dba, inHash);
	}

	/**
	 * Maps the String[] SELECT_LIST to the instance in its own transaction, rolling back and
	 * rethrowing on any failure.
	 */
	public void mappingSelectedResourceToInstanceIntoConfMap(HashMap inHash) throws Exception {

		CheckOutInReqDAO dao = new CheckOutInReqDAO();
		try {
			dao.begin();
			String[] selectList = (String[]) inHash.get("SELECT_LIST");
			dao.mappingSelectedResourceToConfInstance(inHash, selectList);
			dao.commit();
		}  catch (Exception e) {
			dao.rollback();
			throw e;
        } finally {
            dao.close();
        }
	}

	/**
	 * Mirror of the mapping helper that removes the SELECT_LIST rows, with the same commit and
	 * rollback handling.
	 */
	public void deleteSelectedResourceToInstanceIntoConfMap(HashMap inHash) throws Exception {

		CheckOutInReqDAO dao = new CheckOutInReqDAO();
		try {
			dao.begin();
			String[] selectList = (String[]) inHash.get("SELECT_LIST");
			dao.deleteSelectedResourceToConfInstance(inHash, selectList);
			dao.commit();
		} catch (Exception e) {
			dao.rollback();
			throw e;
		} finally {
            dao.close();
        }
	}

	/**
	 * Both reads run before the status checks, so the detail list is fetched even for a request
	 * that is then refused. A CHK_OUT_REQ maps the resources to the requester and a CHK_IN_REQ is
	 * handed to ProjectInstManager. Any other type skips that step but is still marked ACCEPT.
	 */
	public void approveChkOutInReq(CheckOutInReqDAO dao, DBAssistant dba, HashMap inHash) throws Exception {

	    HashMap reqMap = dao.getReq(inHash);
	    List reqResList = dao.selectChkOutInReqListDeatil(inHash);

	    // A cancelled request, or any other request whose STATUS is already non-empty, is refused here.
	    if("CANCEL".equals((String)reqMap.get("STATUS"))){
	        throw new Exception("A REQUEST IS CANCELED by REQUEST USER.");
	    }
	    if(!StringHelper.isNull((String)reqMap.get("STATUS"))) {
	        throw new Exception("REQ_ID["+reqMap.get("REQ_ID")+"] is aready finished.");
	    }

	    String reqType = (String) reqMap.get("REQ_TYPE");
	    if("CHK_OUT_REQ".equals(reqType)) {
	        approveChkOutReq(inHash, dba, reqMap, reqResList);
	    } else if("CHK_IN_REQ".equals(reqType)) {
	        ProjectInstManager mgr = new ProjectInstManager();
	        mgr.approveChkInReq(dba, inHash, reqMap);
	    }

	    // The approver is taken from USER_ID; this update runs only after the type-specific step,
	    // so a failure there leaves STATUS empty.
	    reqMap.put("APPROVAL_USER_ID", inHash.get("USER_ID"));
	    reqMap.put("END_DT", DateHelper.currentTime("yyyyMMddHHmmss"));
	    reqMap.put("STATUS", "ACCEPT");  // warnning: override
	    reqMap.put("OPINION", inHash.get("OPINION")); // warning: override
	    reqMap.put("ORG_APPROVAL_USER_ID", inHash.get("ORG_APPROVAL_USER_ID")); // warnning: override
	    dao.updateReq(reqMap);

	    // Removes each resource's request mapping row, adding the stored instance and requester to
	    // every row first.
	    for(int i=0; i<reqResList.size(); i++) {
	        HashMap resMap = (HashMap) reqResList.get(i);
	        resMap.put("INST_ID", reqMap.get("INST_ID"));
	        resMap.put("REQ_USER_ID", reqMap.get("REQ_USER_ID"));
	        dao.deleteReqCRMap(resMap);
	    }
	}

	/**
	 * Refuses the whole approval if any requested resource already appears in the instance's
	 * resource list. For example, with requested {"R1","R2"} and R2 already listed, it throws
	 * naming R2 and maps nothing; otherwise all ids go to mappingCR in one call.
	 */
	public void approveChkOutReq(HashMap inHash, DBAssistant dba, HashMap reqMap, List reqResList) throws Exception {

        int listSize = reqResList.size();
        HashMap map;
        String[] resIds = new String[listSize];
        for (int i=0;i<listSize;i++) {
            map = (HashMap) reqResList.get(i);
             resIds[i] = map.get("RES_ID").toString();
        }

        // try to mapping resources
        inHash.put("INST_ID", reqMap.get("INST_ID"));
        // The language code is copied to SESS_LANG_TYPE before the lookup, which receives the
        // whole inHash.
        inHash.put("SESS_LANG_TYPE", inHash.get("LANG_CD"));

        List dataList = CFAppInit.getResourceManager().findResourceListByInstIdForGrid(inHash);
        List arrResId = new ArrayList(Arrays.asList(resIds));
        int dataSize = dataList.size();
        for(int i=0; i<dataSize; i++) {
            map = (HashMap) dataList.get(i);
            // Ids are compared as strings, because the requested ids were built with toString().
            if(arrResId.contains(map.get("RES_ID").toString())){
                throw new Exception("A resource ID ["+map.get("RES_ID")+"] is already selected by another user in same project.");
            }
        }

        // map the requested resources to the requesting user's instance
        ResourceRunner runner = new ResourceRunner();
        String mappingMode = "M";
        // The instance and user come from the stored request, so resources go to the requester
        // rather than to the approving user.
        runner.mappingCR(dba, reqMap.get("INST_ID"), "", reqMap.get("REQ_USER_ID"), (String)inHash.get("LANG_CD"), mappingMode, resIds, null, false);
	}
}
