/*
 * Serves artifact work-list requests: execute routes on CALL_TYPE to one handler. Each mutating
 * handler (selection cancel, delete ready, delete cancel) fills INST_ID, the session user's
 * USER_ID and CHECK_RES_ID into the shared input map, calls ArtifactManager and copies its outcome
 * into param. It then calls getArtifactWorkList with the same maps, so the response carries the
 * refreshed list. The output and param maps are created once in execute and passed through every
 * call, with lists going out via genOutputHash and messages via genParamHash. Handler exceptions
 * propagate back to execute, which reports them as MESSAGE.
 */
package com.ellenix.site.actions.artifact;

import com.ellenix.cfclient.artifact.ArtifactManager;
import com.ellenix.express.server.actions.ExpressAction;
import com.itplus.common.server.user.SessionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jspeed.base.util.StringHelper;

/**
 * Artifact List Action
 */
public class ArtifactAction extends ExpressAction {    

	/**
	 * An unmatched or missing CALL_TYPE runs no handler and returns the empty output map without
	 * any param block.
	 */
	public HashMap execute(HashMap input) throws Exception {
		HashMap output = new HashMap();
		HashMap param = new HashMap();
		try{
			String callType = StringHelper.evl(input.get("CALL_TYPE"), "");
			if("ARTIFACT_WORK_LIST".equals(callType)) {
				// 작업 List
				getArtifactWorkList(input, output, param);
			} else if("ARTIFACT_WORK_LIST_VIEW".equals(callType)) {
				// 작업 List
				getArtifactWorkListView(input, output, param);
			} else if("SELECT_CANCEL_FROM_WORK_LIST".equals(callType)) {
				// 선택사항 해제
				selectCancelFromWorkList(input, output, param);
			} else if("DELETE_READY".equals(callType)) {
				// 삭제 준비
				deleteReady(input, output, param);
			} else if("DELETE_CANCEL".equals(callType)) {
				// 삭제 준비 취소
				deleteCancel(input, output, param);
			} else if("ARTIFACT_WORK_LIST_VIEW1".equals(callType)) {
				// 작업 List
				getArtifactWorkListView1(input, output, param);
			} 
			
		}catch(Exception e){
			// When a mutating handler failed, param already holds its ERROR_MESSAGE, so the client
			// receives both keys with the same exception text.
			param.put("MESSAGE", e.getMessage());
            genParamHash(output, param);
			e.printStackTrace();
		}
		return output;
	}
	
	// 선택사항 해제
	@SuppressWarnings("unchecked")
	private void selectCancelFromWorkList (HashMap input, HashMap output, HashMap param) throws Exception {
        try {
            SessionHelper sessionHelper = getSessionHelper();

			// Values are written back into input because the same map goes to ArtifactManager and
			// then to getArtifactWorkList, which reads INST_ID again.
			String instId = StringHelper.evl(input.get("INST_ID"), "");
			String userId = sessionHelper.getUserId().toString();
			String checkResId = StringHelper.evl(input.get("CHECK_RES_ID"), "");
			
			input.put("INST_ID", instId);
			input.put("USER_ID", userId);
			input.put("CHECK_RES_ID", checkResId);
			
			String msg = new ArtifactManager().selectCancel(input);
			// A non-empty message is reported as ERROR_MESSAGE; otherwise param is emptied so the
			// list refresh below starts from a clean parameter block.
			if (!StringHelper.isNull(msg)) param.put("ERROR_MESSAGE", msg);
			else param.clear();
			
			getArtifactWorkList(input, output, param);
			
        } catch(Exception e){
            param.put("ERROR_MESSAGE", e.getMessage());
            throw e;
        }
    }
	
	// 삭제 준비
	@SuppressWarnings("unchecked")
	private void deleteReady (HashMap input, HashMap output, HashMap param) throws Exception {
        try {
            SessionHelper sessionHelper = getSessionHelper();

			String instId = StringHelper.evl(input.get("INST_ID"), "");
			String userId = sessionHelper.getUserId().toString();
			String checkResId = StringHelper.evl(input.get("CHECK_RES_ID"), "");
			
			input.put("INST_ID", instId);
			input.put("USER_ID", userId);
			input.put("CHECK_RES_ID", checkResId);
			
			// Cleared before the manager call so that only this request's WORKING_RESOURCE and
			// ERROR_MESSAGE survive into the list refresh, which adds MESSAGE alongside them.
			param.clear();
			
			HashMap resultMap = new ArtifactManager().deleteReady(input);
			if(resultMap != null) {
				// Each key is copied only when present; a null resultMap leaves param empty and
				// the list is still refreshed.
				if(resultMap.get("WORKING_RESOURCE") != null) {
					param.put("WORKING_RESOURCE", resultMap.get("WORKING_RESOURCE"));
				}
				if(resultMap.get("ERROR_MESSAGE") != null) {
					param.put("ERROR_MESSAGE", resultMap.get("ERROR_MESSAGE"));
				}
			}
			getArtifactWorkList(input, output, param);
			
        } catch(Exception e){
            param.put("ERROR_MESSAGE", e.getMessage());
            throw e;
        }
    }
	
	// 삭제 준비 취소
	@SuppressWarnings("unchecked")
	private void deleteCancel (HashMap input, HashMap output, HashMap param) throws Exception {
        try {
            SessionHelper sessionHelper = getSessionHelper();

			String instId = StringHelper.evl(input.get("INST_ID"), "");
			String userId = sessionHelper.getUserId().toString();
			String checkResId = StringHelper.evl(input.get("CHECK_RES_ID"), "");
			
			input.put("INST_ID", instId);
			input.put("USER_ID", userId);
			input.put("CHECK_RES_ID", checkResId);
			
			param.clear();
			// Same result handling as deleteReady: the optional WORKING_RESOURCE and ERROR_MESSAGE
			// are carried into param before the list is refreshed.
			HashMap resultMap = new ArtifactManager().deleteCancel(input);
			if(resultMap != null) {
				if(resultMap.get("WORKING_RESOURCE") != null) {
					param.put("WORKING_RESOURCE", resultMap.get("WORKING_RESOURCE"));
				}
				if(resultMap.get("ERROR_MESSAGE") != null) {
					param.put("ERROR_MESSAGE", resultMap.get("ERROR_MESSAGE"));
				}
			}
			getArtifactWorkList(input, output, param);
        } catch(Exception e){
            param.put("ERROR_MESSAGE", e.getMessage());
            throw e;
        }
    }
	
	
	// 작업 List
	@SuppressWarnings("unchecked")
	private void getArtifactWorkList(HashMap input, HashMap output, HashMap param) throws Exception {    
        try {
            SessionHelper sessionHelper = getSessionHelper();
			
			String instId = StringHelper.evl(input.get("INST_ID"), "");
			String userId = sessionHelper.getUserId().toString();

			input.put("INST_ID", instId);
			input.put("USER_ID", userId);
			// Lists artifacts filtered by both INST_ID and USER_ID, the latter taken from the
			// session rather than the request.
			List dataList = new ArtifactManager().findArtifactListByInstIdNWriter(input);
			// A null result becomes an empty list, so genOutputHash always receives an array, of
			// length zero in that case.
			if (dataList == null) dataList = new ArrayList();
			HashMap[] returnMap = (HashMap[])dataList.toArray(new HashMap[dataList.size()]);
			
            genOutputHash(output, returnMap);
            
            // MESSAGE is INVALID_USER when the session user id string is null or empty per isNull,
            // and otherwise empty; genParamHash then also carries any keys the caller put in
            // param.
            if (StringHelper.isNull(userId)) param.put("MESSAGE", "INVALID_USER");
			else param.put("MESSAGE", "");

            genParamHash(output, param);      
       } catch(Exception e){       
           throw e;
       }   
	}
	
	// 작업 List
	@SuppressWarnings("unchecked")
	private void getArtifactWorkListView(HashMap input, HashMap output, HashMap param) throws Exception {    
        try {
            SessionHelper sessionHelper = getSessionHelper();
			
			String instId = StringHelper.evl(input.get("INST_ID"), "");
			String userId = sessionHelper.getUserId().toString();

			input.put("INST_ID", instId);
			// Unlike getArtifactWorkList, only INST_ID is written back; the session user id is
			// used solely to choose the MESSAGE value below.
			List dataList = new ArtifactManager().findArtifactListByInstId(input);
			if (dataList == null) dataList = new ArrayList();
			HashMap[] returnMap = (HashMap[])dataList.toArray(new HashMap[dataList.size()]);
			
            genOutputHash(output, returnMap);
            
            if (StringHelper.isNull(userId)) param.put("MESSAGE", "INVALID_USER");
			else param.put("MESSAGE", "");

            genParamHash(output, param);      
       } catch(Exception e){       
           throw e;
       }   
	}
	
	// 작업 List
	@SuppressWarnings("unchecked")
	private void getArtifactWorkListView1(HashMap input, HashMap output, HashMap param) throws Exception {    
        try {
			// The request map goes to the manager unchanged, with no session lookup, and no
			// MESSAGE is set, so param reaches genParamHash as execute created it, empty.
			List dataList = new ArtifactManager().findArtifactListByInstId1(input);
			if (dataList == null) dataList = new ArrayList();
			HashMap[] returnMap = (HashMap[])dataList.toArray(new HashMap[dataList.size()]);
			
            genOutputHash(output, returnMap);
            
            genParamHash(output, param);      
       } catch(Exception e){       
           throw e;
       }   
	}
}
