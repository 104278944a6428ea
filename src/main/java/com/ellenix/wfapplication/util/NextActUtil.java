/*
 * Supports workflow approval steps with request-time checks, lookups of next approvers and
 * approval lines, and expansion of process activities. The check methods split comma- or
 * caret-separated strings and delegate to an IValid chosen by configuration, returning its message
 * string. The lookup methods open a DAO, turn its rows of HashMaps into JSON text and close the
 * DAO in finally. The activity methods get WfactModel arrays from ProcessInstService and replace
 * SUB_PROCESS activities with the initial activities of the sub process named by their PROC_ID
 * attribute.
 */
package com.ellenix.wfapplication.util;

import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cfclient.actions.testcase.TestCaseDAO;
import com.ellenix.express.server.util.MessageBundle;
import com.ellenix.site.dao.wfline.ApproveLineDAO;
import com.ellenix.wfapplication.dao.next.ReqApproveLineDAO;
import com.ellenix.wfapplication.dao.user.UserDAO;
import com.ellenix.wfapplication.web.valid.DefaultValid;
import com.ellenix.wfapplication.web.valid.IValid;
import com.itplus.common.dao.CommonDAO;
import com.itplus.common.server.user.SessionHelper;
import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.def.proc.WfprocModel;
import com.itplus.wf.def.proc.WfprocverModel;
import com.itplus.wf.inst.ProcessInstService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.log.Logger;
import jspeed.base.util.StringHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <pre>
 * WF 결재 행위로 인한 일련의 작업들을 담당하는 클래스
 * </pre>
 */
public class NextActUtil {
	private Logger logger = new Logger("cf.user.log");
	public static void main(String[] args) throws Exception {
	}
	protected IValid getValidClass() throws Exception {
		// The class name comes from code VALID_CLASS in group CF_OPTIONS, and a new instance is
		// made reflectively on every call. The named class needs a no-argument constructor and
		// must implement IValid, or newInstance or the cast throws. If no code is set,
		// DefaultValid is used.
		String className = CodeServiceUtil.findCode("CF_OPTIONS", "VALID_CLASS");
		if(className!=null) return (IValid)Class.forName(className).newInstance();
		return new DefaultValid();
	}
	/**
	 * 작성한 보고서가 품질을 충족하는지에 대한 여부 Check
	 * @param instId 프로세스 Instance ID
	 * @param writer 작성자 ID
	 * @param langType 세션 Iaguage type
	 * @return
	 * @throws Exception
	 */
	public String chkSourceQualityByDWR(String instId, String writer, String langType) throws Exception {
		return getValidClass().sourceQualityValid(instId, writer, langType);
	}
	
	/**
	 * Returns null when every required test case mapped to this instance, writer and step has a
	 * SUCCESS_YN value. Otherwise it returns the localized no-result message at the first required
	 * row that lacks one.
	 */
	public String chkTestCaseResult(String instId, String writer, String stepType, String langType) throws Exception {
		HashMap param = new HashMap();
		param.put("INST_ID",instId);
		param.put("WRITER",writer);
		param.put("STEP",stepType);
		CacheResultSet rs = null;
		TestCaseDAO dao = new TestCaseDAO();
		try {
			rs = dao.findCRMappedTestCase(param);
			while(rs.next()) {
				// Rows whose REQUIRE_YN is anything other than exactly "Y" never block the step.
				if(!"Y".equals(rs.getString("REQUIRE_YN"))) continue;
				if(StringHelper.isNull(rs.getString("SUCCESS_YN"))) {
					return MessageBundle.getInstance().getMessage("testcase.alert.noresult.msg", langType, "");
				}
			}
			return null;
		} finally {
			// The DAO is closed in finally, so it is released on both return paths and when the
			// query throws.
			dao.close();
		}
	}
	public String isAllCompleteForDevDoneByDWR(String instId, String writer, String langType) throws Exception {
		return getValidClass().isAllCompleteForDevDone(instId, writer, langType);
	}
	/**
	 * Artifact 파일 먕과 업무 구분 규칙 Check
	 * @param instId
	 * @param writer
	 * @param langType
	 * @param bizIds
	 * @param artifactsType
	 * @param fileNames
	 * @return
	 * @throws Exception
	 */
	public String artifactNameValidByDWR(String instId, String writer, String langType, String bizIds, String artifactsType, String fileNames) throws Exception {
		// Each comma-separated argument becomes its own array, in the order given, and the three
		// arrays are passed to the validator side by side.
		String[] bizId = StringHelper.split(bizIds, ',', true);
		String[] artifactType = StringHelper.split(artifactsType, ',', true);
		String[] fileName = StringHelper.split(fileNames, ',', true);
		return getValidClass().artifactNameValid(instId, writer, langType, bizId, artifactType, fileName);
	}
	/**
	 * SQL 일 경우 배포 대상 Check
	 * @param deployId
	 * @param sysType
	 * @param _resIds
	 * @param langType
	 * @return
	 * @throws Exception
	 */
	public String chkDeployDWR(String deployId, String sysType, String _resIds, String langType) throws Exception {
		String[] resIds = StringHelper.split(_resIds, ',', true);
		return getValidClass().deployValid(deployId, sysType, langType, resIds);
	}
	/**
	 * Artifacts 파일 확장자의 포함 여부 Check
	 * @param _fileNames
	 * @return
	 * @throws Exception
	 */
	public String chkFileExtensionDWR(String _fileNames) throws Exception {
		// File names here are separated by '^', not by commas as in the other checks.
		String[] fileNames = StringHelper.split(_fileNames, '^', true);
		return getValidClass().fileExtentionCheckValid(fileNames);
	}
	/**
     * 전달된 프로세스의 다음 단계 업무 중 로그인한 사용자가 지정된 사용자 명단을 가져옴
     * @param String procId : 프로세스 ID
     * @param String bizId : 비지니스 ID
     * @param String writer : 사용자 ID
	 */
	public String getAllNextUserListByDWR(String procId, String bizId, String writer) throws Exception{
		JSONArray jsonArray = new JSONArray();
		HashMap inHash = new HashMap();
		inHash.put("PROC_ID", procId);
		inHash.put("WRITE_USER_ID", writer);
		inHash.put("BIZ_ID", bizId);
		ReqApproveLineDAO reqAppLineDAO = new ReqApproveLineDAO();
		try {
			List list = reqAppLineDAO.findAllUserListByUserId(inHash);
			JSONObject obj = null;
			HashMap hash = null;
			// Each DAO row becomes one object holding only ACT_ID, USER_ID, LOGIN_ID and USER_NM;
			// a null list yields "[]".
			if(list!=null){
				int size = list.size();
				for(int i=0; i<size; i++){
					obj = new JSONObject();
					hash = (HashMap)list.get(i);
					obj.put("ACT_ID", hash.get("ACT_ID"));
					obj.put("USER_ID", hash.get("USER_ID"));
					obj.put("LOGIN_ID", hash.get("LOGIN_ID"));
					obj.put("USER_NM", hash.get("USER_NM"));
					jsonArray.put(obj);
				}
			}
			return jsonArray.toString();
		}finally {
			reqAppLineDAO.close();
		}
	}

	/**
	 * Builds the same four-field JSON array as getAllNextUserListByDWR, but from the detail rows
	 * of the given approval line and user.
	 */
	public String getApproveLineByDWR(String lineId, String writer) throws Exception {
		JSONArray jsonArray = new JSONArray();
		HashMap inHash = new HashMap();
		inHash.put("LINE_ID", lineId);
		inHash.put("USER_ID", writer);
		ApproveLineDAO dao = new ApproveLineDAO();
		try {
			List list = dao.getApproveLineDetailByLindId(inHash);
			JSONObject obj = null;
			HashMap hash = null;
			if(list!=null){
				int size = list.size();
				for(int i=0; i<size; i++){
					obj = new JSONObject();
					hash = (HashMap)list.get(i);
					obj.put("ACT_ID", hash.get("ACT_ID"));
					obj.put("USER_ID", hash.get("USER_ID"));
					obj.put("LOGIN_ID", hash.get("LOGIN_ID"));
					obj.put("USER_NM", hash.get("USER_NM"));
					jsonArray.put(obj);
				}
			}
			return jsonArray.toString();
		} finally {
			dao.close();
		}
	}
	// java util Map 을 json으로 변환하는 로직
	public  String buildJSON(Map listMap, String title,String keys){
		// Writes JSON text by hand in the form {title: {"KEYS": keys, key1: [...], ...}}, with one
		// array per map entry from the list overload. Example: title "nextUserList", keys "101"
		// and one entry "101" holding one user map give {"nextUserList": {"KEYS": "101", "101":
		// [{...}]}}, indented with CRLF and tabs. A null map returns null.
		if(listMap == null) return null;
		List bizRolUsers = null;
		StringBuffer returnJSON = new StringBuffer("\r\n{\""+title+"\":\r\n\t{");
		returnJSON.append("\r\n\t\t\"KEYS\" : \""+keys+"\",");
		String key = "";
		int maxKey = listMap.size(); // ActId의 Max
		int k = 0;
        Iterator  actListMap = listMap.entrySet().iterator();
        while(actListMap.hasNext()){
        	// The comma goes before every entry except the first, so no comma trails the last
        	// array. The KEYS line already ends with its own comma.
        	if (k != 0) {
                returnJSON.append(",");
            }
	        Map.Entry pE = (Map.Entry)actListMap.next();
	        key = (String)pE.getKey();
			bizRolUsers = (List)pE.getValue();
			returnJSON.append(buildJSON(bizRolUsers, key, "\r\n\t\t"));
			k++;
		}
	    returnJSON.append("\r\n\t}\r\n}"); 
	    // The whole text is logged at level 128 before it is returned.
	    logger.println(128 , getClass().getName() + " : result : " + returnJSON) ;
	    return returnJSON.toString();
	}
	
	// java util List 을 json으로 변환하는 로직
	public  String buildJSON(List list, String title, String prefix){
		HashMap map = null;
		// The spaces after '[' give the final deleteCharAt something to remove when the list is
		// empty, so the bracket survives. Example: an empty list gives prefix"title":prefix"[    "
		// followed by prefix"]".
		StringBuffer returnJSON = new StringBuffer(prefix+"\""+title+"\":"+prefix+"[     ");
		Object key = "";
		Object value = "";
		if(list == null) return null;
		int size = list.size();
		for(int k=0 ; k<size ; k++){	
			map = (HashMap)list.get(k);
		    Iterator  it = map.entrySet().iterator();
			returnJSON.append(prefix+"\t{");
		    while(it.hasNext()){
		   		Map.Entry e = (Map.Entry)it.next();
		   		value = e.getValue();
		   		key = e.getKey();
				// Keys and values are joined in by string concatenation inside double quotes, so
				// numbers come out as quoted strings and a null value as "null".
				returnJSON.append(prefix+"\t\t\""+key+"\": \""+value+"\",");
			}
	    	int lastCharIndex = returnJSON.length();
	    	//json 유효성검사를 위해 마지막 값의 ','를 삭제한다.
	    	returnJSON.deleteCharAt(lastCharIndex-1);
	    	returnJSON.append(prefix+"\t},");
		}
		int lastCharIndex = returnJSON.length();
		//json 유효성검사를 위해 마지막 값의 ','를 삭제한다.
		returnJSON.deleteCharAt(lastCharIndex-1);
		returnJSON.append(prefix+"]");
	    return returnJSON.toString();
	 }	
	
	/**
	 * 업무에 할당된 담당자 ID 리스트 조회
	 * @param instId
	 * @param actId
	 * @return
	 * @throws Exception
	 */
	public List getParticipants(int instId, int actId) throws Exception {
		// Runs the named query stored under the getParticipants key. actId and instId are bound
		// alternately as five positional parameters (act, inst, act, inst, act), so the query must
		// expect that order.
		CommonDAO commonDAO = null;
		CacheResultSet crs = null;
		List list = new ArrayList();
		try {
			commonDAO = new CommonDAO();
			String query_key = "com.ellenix.cfclient.util.SiteNextActUtil.getParticipants";
			Object[] params = {new Integer(actId), new Integer(instId), new Integer(actId), new Integer(instId), new Integer(actId)}; 
			crs = commonDAO.executeQuery(query_key, params);
			list = DBHelper.cacheResultSet2List(crs);
		} catch(Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			// Failures while closing are swallowed, so a close error never replaces the exception
			// rethrown from the catch.
			if (crs != null) {
				try {
					crs.close();
				} catch (Exception ignore) {}
				crs = null;
			}
			if (commonDAO != null) {
				try {
					commonDAO.close();
				} catch (Exception ignore) {}
				commonDAO = null;
			}
		}
		
		return list;
	}
	
	public WfactModel[] getNextActsByLane(HashMap model, WfactModel actModel) throws Exception {
		// Looks up the activities that follow the given one by its act id, then passes them to the
		// overload, which expands any sub processes.
		WfactModel[] wfActModels = ProcessInstService.getInstance().getNextActivity(actModel.getActid().intValue());
		return getNextActsByLane(model, wfActModels);
	}
	
	/**
	 * 인자로 받은 업무의 다음 업무에 대한 
	 * 프로세스가 서브 프로세스면 서브프로세스의 자식을 return한다.
	 */
	protected WfactModel[] getNextActsByLane(HashMap params, WfactModel[] wfActModels) throws Exception {
		// Order is kept: a SUB_PROCESS activity is replaced in place by its sub process's initial
		// activities, and every other activity is copied unchanged. Example: [A, S(sub starting
		// with B, C), D] becomes [A, B, C, D]. Only one level is expanded. Null or empty input
		// returns null, not an empty array.
		ArrayList wfActModelArr = new ArrayList();
		WfactModel[] newWfActModels = null;
		if(wfActModels != null && wfActModels.length > 0) {	
			for(int k=0; k<wfActModels.length; k++) {
				if(wfActModels[k].getActconf().getActinvktpcd().equals("SUB_PROCESS")) {
					// PROC_ID is parsed with Integer.parseInt, so a missing or non-numeric
					// attribute throws NumberFormatException.
					String procId = wfActModels[k].getAttribute("PROC_ID");
					WfactModel[] subAct = ProcessInstService.getInstance().getInitActivity(Integer.parseInt(procId));	
					for(int j=0; j<subAct.length; j++) {
						wfActModelArr.add(subAct[j]);
					}
				} else {
					wfActModelArr.add(wfActModels[k]);
				}
			}
			newWfActModels = new WfactModel[wfActModelArr.size()];
			wfActModelArr.toArray(newWfActModels);
			return newWfActModels;
		} else {
			return newWfActModels;
		}
	}	
	
	// intitialize process에서 지정된 결재/검토자 대상 리스트 조회
	public List getSavedNextUsers(HashMap params, WfactModel[] wfActModels) throws Exception {
		// wfActModels must not be null, because its length is read before the null check.
		String[] nextActIds = new String[wfActModels.length];
		if(wfActModels != null && wfActModels.length > 0) {	
			for(int k=0; k<wfActModels.length; k++) {
				nextActIds[k] = wfActModels[k].getActid().intValue()+"";
			}
		}
		ReqApproveLineDAO dao = new ReqApproveLineDAO();
		try {
			List nextUserList = null;
			Object bizId = null;
			try {
				// BIZ_ID is read from the nested map under CF_USER_REQUEST__VAL. If that map is
				// missing or not a HashMap, the exception is swallowed and only the instance's
				// saved approval line is returned.
				bizId = ((HashMap)params.get("CF_USER_REQUEST__VAL")).get("BIZ_ID");
			} catch(Exception ex) {}
			nextUserList = dao.findApproveLineByInst(params);

			// With a BIZ_ID, rows from the process-and-business line are appended only for acts
			// the instance line does not already have, so saved instance choices win. Example:
			// instance rows for ACT_ID 10 and business rows for 10 and 11 keep the instance row
			// for 10 and add the row for 11. params gains BIZ_ID, and the list from the DAO is
			// extended in place.
			if(bizId != null) {
				params.put("BIZ_ID", bizId);
				List nextUserListTemp = dao.findApproveLineByProcNBizId(params);
				HashSet actIds = new HashSet();
				for(int i=0; i<nextUserList.size(); i++) {
					actIds.add(((Map)nextUserList.get(i)).get("ACT_ID"));
				}
				Object temp = null;
				for(int i=0; i<nextUserListTemp.size(); i++) {
					temp = ((Map)nextUserListTemp.get(i)).get("ACT_ID");
					if(actIds.contains(temp)) continue;
					nextUserList.add(nextUserListTemp.get(i));
				}
				return nextUserList;
			} else {
				return nextUserList;
			}
		} finally {
			dao.close();
		}
	}		
	
	
	/**
	 * Returns the active version's activities whose STEP_TYPE is one of the comma-separated
	 * APPROVE_STEP values, sorted by AppCompare with ACT_SORT.
	 */
	public WfactModel[] getApprovalLineByApproveStep(HashMap model) throws Exception{
				try{				
					String APPROVE_STEP = (String)model.get("APPROVE_STEP");
					int procId = Integer.parseInt(model.get("PROC_ID").toString());
					WfprocModel wfprocModel = ProcessInstService.getInstance().getProc(procId);
					WfprocverModel wfprocverModel = wfprocModel.getActiveVer();
					WfactModel[] wfactModel = ProcessInstService.getInstance().getProcActList(procId, wfprocverModel.getProcverid().intValue());
					int wfactSize = wfactModel.length;
					ArrayList filterWfactModelList = new ArrayList();
					for(int i = 0; i < wfactSize;i++){
						// For a SUB_PROCESS activity, the matching initial activities of its sub
						// process are added, and the activity itself is still tested below, so
						// both can appear in the result.
						if(wfactModel[i].getActconf().getActinvktpcd().equals("SUB_PROCESS")) {
							String subprocId = wfactModel[i].getAttribute("PROC_ID");
							WfactModel[] subAct = ProcessInstService.getInstance().getInitActivity(Integer.parseInt(subprocId));
							for(int j = 0; j < subAct.length; j++) {
								String approveStepAttr = subAct[j].getAttribute("STEP_TYPE");
								if(indexOf(APPROVE_STEP, approveStepAttr) > -1){
									filterWfactModelList.add(subAct[j]);
		           				}
							}
						}
						String approveStepAttr = wfactModel[i].getAttribute("STEP_TYPE");
		           		if(indexOf(APPROVE_STEP, approveStepAttr) > -1){
		           			filterWfactModelList.add(wfactModel[i]);
		           		}
					}
					Collections.sort(filterWfactModelList, new AppCompare(AppCompare.ACT_SORT));
	               	WfactModel[] wfactModel1 = new WfactModel[filterWfactModelList.size()];
	               	filterWfactModelList.toArray(wfactModel1);
	               	return wfactModel1;
				}catch(Exception e){
					e.printStackTrace();
					throw e;
				}
	}
	

	private int indexOf(String arr, String val) {
		// Returns -1 when StringHelper.isNull holds for either argument; callers only compare the
		// result against -1.
		if(StringHelper.isNull(arr) || StringHelper.isNull(val)) return -1;
		String[] temp = StringHelper.split(arr, ',', true);
		return StringHelper.indexOf(temp, val);
	}
	// 동일부서 체크
	public static boolean isSameDeptChk(SessionHelper sessionHelper) throws Exception {
		return true;
	}	

	// 로그인 ID기반 사용자 리스트
	public String getNextUserByUserIdDWR(String userId,String actId) throws Exception {
  		// Passes null as depId, so no department filter applies.
  		return getNextUserByUserIdDWR1(userId, null, "Y",actId);
  	}
	public String getNextUserByUserIdDWR1(String userId, String depId, String isAdmin,String actId) throws Exception {
		HashMap inHash = new HashMap();
		inHash.put("LOGIN_ID", userId);
		UserDAO userDAO = new UserDAO();
		List userList = userDAO.findUsersByNameNId(inHash);
		List result = new ArrayList();
		for(int i=0; i<userList.size(); i++) {
			HashMap hash = (HashMap)userList.get(i);
			// With depId null every found user is kept; otherwise only users whose DEP_ID string
			// equals depId are kept.
			if(depId == null || depId.equals( hash.get("DEP_ID").toString())) {
				result.add(hash);
			}
		}
		// 액트 아이디 처리
 		String userIdKey = "";
 		// The key is actId only when at least one user matched. With no match, the single entry
 		// and KEYS both use the empty string.
 		if(result != null && result.size() >0 ) userIdKey = actId;
		
 		// The map holds exactly one entry, so buildJSON writes exactly one user array.
 		Map nextUserList  = new TreeMap();
 		nextUserList.put(userIdKey, result); 
 		return buildJSON(nextUserList ,"nextUserList",userIdKey);
  	}
	// 이름 또는 로그인 ID로 사용자 리스트를 출력한다. 
	public String getUserListByIdNNmae(String searchStr)  throws Exception  {
		// Passes "Y" as isAdmin, which switches off department filtering.
		return getUserListByIdNNmae1( searchStr,  null,  "Y");
	}
	public String getUserListByIdNNmae1(String starchStr, String depId, String isAdmin)  throws Exception  {
		JSONArray jsonArray = new JSONArray();
		HashMap inHash = new HashMap();
		// The search string is bound as LOGIN_ID; matching by name or ID is left to
		// findUsersByNameNId.
		inHash.put("LOGIN_ID", starchStr);
		UserDAO userDAO = new UserDAO();
		List list = userDAO.findUsersByNameNId(inHash);
		JSONObject obj = null;
		HashMap hash = null;
		if(list!=null){
			int size = list.size();
			for(int i=0; i<size; i++){
				obj = new JSONObject();
				hash = (HashMap)list.get(i);
				// Department filtering applies only when isAdmin is "N", and even then users with
				// no DEP_ID are kept. A null isAdmin throws NullPointerException here.
				if(isAdmin.equals("N") && hash.get("DEP_ID") != null) {
					if(!hash.get("DEP_ID").toString().equals(depId)) continue;
				}
				obj.put("USER_ID", hash.get("USER_ID"));
				obj.put("LOGIN_ID", hash.get("LOGIN_ID"));
				obj.put("USER_NM", hash.get("USER_NM"));
				obj.put("DEP_FULL_NM", hash.get("DEP_FULL_NM"));
				obj.put("DEP_ID", hash.get("DEP_ID"));
				obj.put("DEP_NM", hash.get("DEP_NM"));
				obj.put("POSITION_NM", hash.get("POSITION_NM"));
				jsonArray.put(obj);
			}
		}
		return jsonArray.toString();
	}


}
