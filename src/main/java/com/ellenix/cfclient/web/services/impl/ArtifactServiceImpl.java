/*
 * Builds the view models for the artifact screens. Each public method reads request parameters or
 * request attributes through getWrapper, queries the artifact, business, resource and code
 * services, and fills the caller's HashMap model. Every method catches any exception, prints the
 * stack trace and returns its message; it returns null on success, so callers tell success from
 * failure by the returned string. getArtifactListInstance does the most work: it resolves a step
 * code from the task, builds a search path, fetches matching files and adds display fields to each
 * row. No state is kept between calls, and each call creates its own DAO or manager objects.
 */
package com.ellenix.cfclient.web.services.impl;

import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.PathHelper;
import com.ellenix.cf.util.ValidationHelper;
import com.ellenix.cf.web.services.BizService;
import com.ellenix.cf.web.services.ResourceService;
import com.ellenix.cfclient.artifact.ArtifactDAO;
import com.ellenix.cfclient.artifact.ArtifactFinder;
import com.ellenix.cfclient.artifact.ArtifactManager;
import com.ellenix.cfclient.web.services.AbstractService;
import com.ellenix.cfclient.web.services.IArtifactService;
import com.ellenix.express.server.helper.MessageHelper;
import com.itplus.common.server.user.SessionHelper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

/**
 * Holds no fields. It relies on AbstractService for getWrapper, getSession, getUserId and
 * setPagingParameter.
 */
public class ArtifactServiceImpl extends AbstractService implements IArtifactService {


	/**
	 * 산출물 인스턴스 관리
	 */
	public String getArtifactListIndexInstance(HttpServletRequest request, HttpServletResponse response,	HashMap model) {
		String retMsg = null;
		try {
			// Missing parameters become "", so the view always receives all five keys as strings.
			model.put("BIZ_ID", getWrapper(request).getString("BIZ_ID", ""));
			model.put("INST_ID", getWrapper(request).getString("INST_ID", ""));
			model.put("TASK_ID", getWrapper(request).getString("TASK_ID", ""));
			model.put("FROM_SMART_CLIENT", getWrapper(request).getString("FROM_SMART_CLIENT", ""));
			model.put("FROM_WRITE_CR_GEN", getWrapper(request).getString("FROM_WRITE_CR_GEN", ""));
				
		} catch (Exception e) {
			e.printStackTrace();
			retMsg = e.getMessage();
		}
		// null means success; otherwise this is the exception message.
		return retMsg;
	}

	/**
	 * 산출물 트리 목록 관리
	 */
	public String getArtifactListTreeInstance(HttpServletRequest request, HttpServletResponse response,	HashMap model) {
		String retMsg = null;
		try {
			String strBiz_id = getWrapper(request).getString("BIZ_ID", "");
			model.put("BIZ_ID", strBiz_id);
			model.put("INST_ID", getWrapper(request).getString("INST_ID", ""));
			model.put("TASK_ID", getWrapper(request).getString("TASK_ID", ""));
			// Unlike getArtifactListInstance, this looks up the business name even when BIZ_ID is
			// empty.
			model.put("BIZ_NM", BizService.getInstance().findBizName(strBiz_id));
		} catch (Exception e) {
			e.printStackTrace();
			retMsg = e.getMessage();
		}
		return retMsg;
	}

	/**
	 * 산출물 리스트 조회
	 * 
	 */
	public String getArtifactListInstance(HttpServletRequest request, HttpServletResponse response,	HashMap model) {
		String retMsg = null;
		ArtifactDAO dao = null;
		try {
			String strBizNm = "";
			String strBizId = getWrapper(request).getString("BIZ_ID", "");
			String strSName = getWrapper(request).getString("RES_NAME", "");
			String strInstId = getWrapper(request).getString("INST_ID", "");
			String strArtifactType = getWrapper(request).getString("ARTIFACT_TYPE", "");
			String strIsAllType = getWrapper(request).getString("IS_ALL_TYPE", "");
			String strTaskId = getWrapper(request).getString("TASK_ID", "");
			
			/*
			 * 세션에서 사용자의 언어를 구한다.
			 */
			String sLocale = StringHelper.nvl((new SessionHelper(getSession(request))).getLangType(), "ko-KR");
			
			// The type is decoded twice, so a value that was percent-encoded twice arrives as
			// plain text, e.g. "%2520" becomes "%20" and then " ".
			if ((strArtifactType != null) && !"".equals(strArtifactType)) {
				strArtifactType = URLDecoder.decode(strArtifactType, "UTF-8");
				strArtifactType = URLDecoder.decode(strArtifactType, "UTF-8");
			}
			// This runs after decoding, so IS_ALL_TYPE=Y replaces any given type with the '%'
			// wildcard.
			if ("Y".equals(strIsAllType)) {
				strArtifactType = "%";
			}

			dao = new ArtifactDAO();
			String strStepCd = null;
			HashMap inHash = new HashMap();
			inHash.put("TASK_ID", strTaskId);
			// The step code comes from the task. With no row the map is null, and strStepCd stays
			// null.
			HashMap stepCdMap = DBHelper.cacheResultSet2HashMap(dao.executeQuery("cf.artifact.actions.findStepCdByTaskId", inHash));
			if(stepCdMap != null){
				strStepCd = StringHelper.evl(stepCdMap.get("STEP_CD"), "");	
			}			
			
			// The search path keeps three '%' segments, then the step code and the type, e.g. step
			// "S1" and type "DOC" give "/%/%/%/S1/DOC/"; without a step code every step matches.
			String strSPath = "/%/%/%/" + StringHelper.evl(strStepCd, "%") + "/" + strArtifactType + "/";
			
			if (strBizId == null) {
				strBizId = "";
			}

			// BIZ_NM stays "" unless a business id was given.
			if (strBizId.length()>0) {
				strBizNm = BizService.getInstance().findBizName(strBizId);				
			}
			
			inHash = new HashMap();
			inHash.put("BIZ_ID", strBizId);
			inHash.put("SPATH", strSPath);
			inHash.put("ARTIFACT_TYPE", strArtifactType);
			// IS_LOCK is always sent as "Y". STEP_CD may be null here.
			inHash.put("IS_LOCK", "Y");
			inHash.put("INST_ID", strInstId);
			inHash.put("STEP_CD", strStepCd);

			List artifacteList = null;
			// A name search runs only when a step code exists. With a name but no step code the
			// result is an empty list. With no name, the directory listing for the path is used.
			if ((strSName != null) && !"".equals(strSName)) {
				if(StringHelper.isNull(strStepCd)){
					/* output the empty resultset, artifact is nothing inside current searching path.*/
					artifacteList = new ArrayList();	
				}else{
					inHash.put("SNAME", strSName);
					artifacteList = (new ArtifactFinder()).findChildFilesByName(inHash);					
				}
			} else {
				artifacteList = (new ArtifactFinder()).findChildFilesByDir(inHash);
			}
			int totalCount = artifacteList.size();
			
			/*
			 * send output list to format date string and additional information.
			 */
			HashMap data;
			for (int i = 0; i < totalCount; i++) { 
				data = (HashMap) artifacteList.get(i);
				// Rows are changed in place, so the list handed to the model carries these added
				// keys.
				data.put("DevLastestFilePath", PathHelper.getDevLastestFilePath(data)); // 기타 필요정보 제공
				
				// CHG_DATETIME is overwritten in place with its display form, which the checkbox
				// value below takes as it is.
				data.put("CHG_DATETIME", DateHelper.format(StringHelper.evl(data.get("CHG_DATETIME"), ""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));

				/*
				 * set the current binding status of the artifact
				 */
				if (data.get("USER_ID") != null) {
					// A checked-out row shows the user name, message B116, then VERSION_ID "."
					// DEV_VERSION_ID and message B117, e.g. version 2 and dev version 3 give
					// "...2.3...". This branch wins over the two below.
					data.put("CUR_STATUS", data.get("CHECKOUT_USER_NM") + MessageHelper.getInstance().getMessage("B116", sLocale) 
							+ " "
							+ data.get("VERSION_ID")
							+ "." + data.get("DEV_VERSION_ID") + MessageHelper.getInstance().getMessage("B117", sLocale));
				} else if ("Y".equals(data.get("EXIST_YN")) && (data.get("MAP_VERSION_ID") != null)) {
					// The MAP_VERSION_ID and LAST_VERSION branches set the same message. Rows that
					// match none of the three get no CUR_STATUS.
					data.put("CUR_STATUS", MessageHelper.getInstance().getMessage("B134", sLocale)); 
				}else if ("Y".equals(data.get("EXIST_YN")) && (data.get("LAST_VERSION") != null)) {
					data.put("CUR_STATUS", MessageHelper.getInstance().getMessage("B134", sLocale)); 
				}
				
				// The type is the last SPATH segment. For "/a/b/c/S1/DOC/", the trailing slash is
				// removed and the text after the last '/' gives "DOC". A path without '/' is used
				// whole.
				String sArtifactType = StringHelper.evl(data.get("SPATH"), "");
				if (sArtifactType != null) {
					if (sArtifactType.endsWith("/")) {
						sArtifactType = sArtifactType.substring(0, sArtifactType.length() - 1);
					}
					sArtifactType = sArtifactType.substring(sArtifactType.lastIndexOf("/") + 1);
				}
				// An unknown type code gives an empty name rather than null.
				String sArtifactTypeName = StringHelper.nvl(CodeServiceUtil.getCodesNames("ARTIFACT_TYPE", sArtifactType), "");
				/*
				 * 트리에서 사용하는 산출물 유형 값에 대한 이름을 별도로 저장함. ==> 선택된 산출물유형 항목에 대한 표시.
				 */
				data.put("ARTIFACT_TYPE_NAME", sArtifactTypeName);
				
				/*
				 * fix serial number
				 */
				data.put("NO", String.valueOf(i + 1));

				/*
				 * 각 리소스에 매핑된 checkbox의 선택키 구문 설정. >> 여러개 값을 지정하해야 할 경우 delemeter를 이용하여 구성한다.
				 */
				data.put("CHECKBOX_VAL", 
						(data.get("SRC_ID") + "|#1|" + sArtifactTypeName						
						+ "|#2|" + data.get("SNAME") + "|#3|"
						+ data.get("LAST_VERSION") + "|#4|"
						+ StringHelper.evl(data.get("CHG_DATETIME"), "")
						+ "|#5|")
					);
				artifacteList.set(i, data);
			}
			
			model.put("INST_ID", strInstId);
			model.put("BIZ_ID", strBizId);
			model.put("BIZ_NM", strBizNm);
			model.put("TASK_ID", strTaskId);
			model.put("RES_NAME", strSName);
			model.put("ARTIFACT_TYPE", strArtifactType);
			model.put("RESOURCE_LIST", artifacteList);
			// The count is taken after the loop and equals the number of rows shown.
			model.put("RESOURCE_LIST_COUNT", String.valueOf(artifacteList.size()));

			/*
			 * artifact type list
			 */
			inHash = new HashMap();
			inHash.put("INST_ID", strInstId);
			inHash.put("TASK_ID", strTaskId);
			// A null result is replaced by an empty list, so ARTIFACT_TYPE_LIST_SIZE is "0" rather
			// than missing.
			List artifactTypeList = (new ArtifactManager()).findArtifactTypesByInstIdNTaskId(inHash);
			if (artifactTypeList == null) {
				artifactTypeList = new ArrayList();
			}
			model.put("ARTIFACT_TYPE_LIST_SIZE", String.valueOf(artifactTypeList.size()));
			model.put("ARTIFACT_TYPE_LIST", artifactTypeList);
		} catch (Exception e) {
			e.printStackTrace();
			retMsg = e.getMessage();
		}finally {
			//finally block used to release dao.
			DBHelper.release(dao);
		}
		return retMsg;
	}

	/**
	 * 기존 산출물 선택
	 */
	public String getArtifactListSelectInstance(HttpServletRequest request, HttpServletResponse response,	HashMap model) {
		String retMsg = null;
		try {
			// Same as getArtifactListIndexInstance except that BIZ_ID is not copied.
			model.put("INST_ID", getWrapper(request).getString("INST_ID", ""));
			model.put("TASK_ID", getWrapper(request).getString("TASK_ID", ""));
			model.put("FROM_SMART_CLIENT", getWrapper(request).getString("FROM_SMART_CLIENT", ""));
			model.put("FROM_WRITE_CR_GEN", getWrapper(request).getString("FROM_WRITE_CR_GEN", ""));
				

		} catch (Exception e) {
			e.printStackTrace();
			retMsg = e.getMessage();
		}
		return retMsg;
	}

	/**
	 * 산출물 매핑 Form 화면
	 */
	public String getArtifactMapForm(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		String retMsg = null;
		try {
			HashMap inHash = new HashMap();
			//one of inputs which input parameter which determine the result of task list.
			inHash.put("INST_ID", getWrapper(request).getString("INST_ID", ""));
			List taskList = null;
			//toggle input to switching select task. 
			String strIncludeTask = getWrapper(request).getString("INCLUDE_TASK", "Y");
			if("Y".equals(strIncludeTask)){
				taskList = (new ArtifactManager()).findTaskListByInstId(inHash);				
			}else{
				taskList = (new ArtifactManager()).findTaskList();
			}
			model.put("TASK_LIST_FOR_ARTIFACT", taskList);
			// The count is "0" when the manager returns null.
			model.put("TASK_LIST_FOR_ARTIFACT_COUNT", ((taskList == null) ? "0" : String.valueOf(taskList.size())));
			
			// USER_BIZ, USER_ARTIFACT_INST_MAP_NOT_WRITER and USER_REQUEST are read from request
			// attributes, not parameters. They must be set on the request before this method runs.
			HashMap user_biz = (HashMap)getWrapper(request).getAttribute("USER_BIZ");
			if (user_biz != null) {
				String strBizId = StringHelper.evl(user_biz.get("BIZ_ID"), "");
				// When no code is mapped for the business id, the id itself is used.
				model.put("ARTIFACT_NM_BIZ_CD", StringHelper.nvl(CodeServiceUtil.findCode("ARTIFACT_NM_BIZ_CD", strBizId), strBizId));
			}
			List listWithoutWriter = (List)getWrapper(request).getAttribute("USER_ARTIFACT_INST_MAP_NOT_WRITER");
			int count = 0;
			if (listWithoutWriter != null) {
				count = listWithoutWriter.size();
				// Normalizes nullable fields to "" and adds FILE_PATH, changing the attribute's
				// maps in place.
				for (int i = 0; i < count; i++) {
					HashMap map = (HashMap)listWithoutWriter.get(i);
					map.put("IS_LOCK", StringHelper.evl(map.get("IS_LOCK"), ""));
					map.put("FILE_PATH", PathHelper.getDevLastestFilePath(map));
					map.put("RES_PATH", StringHelper.evl(map.get("RES_PATH"), ""));
					map.put("RES_NAME", StringHelper.evl(map.get("RES_NAME"), ""));
					map.put("DEV_VERSION_ID", StringHelper.evl(map.get("DEV_VERSION_ID"), ""));
				}
			}
		
			String strArtConfUserId = "";
			String strArtConfUserName = "";
			
			HashMap requestMap = (HashMap) getWrapper(request).getAttribute("USER_REQUEST");	// 산출물 승인 관련 request 정보 조회
			if(requestMap != null){
				
				strArtConfUserId = StringHelper.evl(requestMap.get("CONF_USER_ID"), ""); // 산출물 승인 담당자
				strArtConfUserName = StringHelper.evl(requestMap.get("CONF_USER_NM"), ""); // 산출물 승인 담당자
			}
			// Both approval keys are always set, and are empty when there is no USER_REQUEST.
			model.put("ARTIFACT_APPROVAL_USER_ID", strArtConfUserId);
			model.put("ARTIFACT_APPROVAL_USER_NAME", strArtConfUserName);
			
			// When the list attribute is absent, the count is "0" and ARTIFACT_LIST_NOT_WRITER is
			// null.
			model.put("OTHER_ARTIFACT_COUNT", String.valueOf(count));
			model.put("ARTIFACT_LIST_NOT_WRITER", listWithoutWriter);
			model.put("INCLUDE_TASK", strIncludeTask);
			
		} catch (Exception e) {
			e.printStackTrace();
			retMsg = e.getMessage();
		}
		return retMsg;
	}

	/**
	 * 선택한 산출물과 작업 매핑
	 */
	public String saveArtifactMap(HttpServletRequest request,
			HttpServletResponse response, HashMap model) {
		String retMsg = null;
		try {
			// CHECK_RES_ID is multi-valued, one entry per checked row.
			String[] checkedResIds = getWrapper(request).getParameterValues("CHECK_RES_ID");
			
			String instId = getWrapper(request).getString("INST_ID", "");
			String taskId = getWrapper(request).getString("TASK_ID", "");
			String selectedResIds = "";
			// Read without a default. It is passed back to the model only when mapping runs.
			String fromSmartClient = getWrapper(request).getString("FROM_SMART_CLIENT");
			
			//해당 인스턴스에 다른 유저가 다운받은 자원이 있을경우 매핑하지 않는다.
			HashMap chkInHash = new HashMap();
			chkInHash.put("INST_ID", instId);
			chkInHash.put("USER_ID", this.getUserId(request));
			// Builds a set of RES_ID strings for this instance and the current user. Checked ids
			// found in it are skipped below.
			CacheResultSet crset = (new ArtifactManager()).findResourcesByInstIdNWriter(chkInHash);
			
			HashMap chkOutHash = new HashMap();
			if(crset != null){
				List chkList = DBHelper.cacheResultSet2List(crset);
				if(chkList != null){
					for(int i = 0; i < chkList.size(); i++){
						HashMap tempMap = (HashMap)chkList.get(i);
						// Keys are stored as strings so they compare with the string ids from the
						// request.
						chkOutHash.put(tempMap.get("RES_ID").toString(), "");
					}
				}
			}

			// Nothing is mapped unless at least one id is checked and INST_ID is non-empty.
			if ((checkedResIds != null) && (checkedResIds.length > 0) && (instId.length() > 0)) {
				HashMap inputHash = new HashMap();
				HashMap inHash = null;

				ArrayList selectResList = new ArrayList();

				int size = checkedResIds.length;

				for (int i = 0; i < size; i++) {
					// chkOutHash 체크인 아닌경우만
					if(!chkOutHash.containsKey(checkedResIds[i])){
						inHash = new HashMap();
						inHash.put("INST_ID", instId);
						inHash.put("RES_ID", checkedResIds[i]);
						inHash.put("USER_ID", this.getUserId(request));
						// Each selected resource is sent with change type "M".
						inHash.put("CHG_TYPE", "M");
						selectResList.add(inHash);
						selectedResIds += checkedResIds[i] + "/";
					}
				}

				// If every checked id was excluded, the mapping is still called, with an empty
				// SELECT_LIST.
				inputHash.put("SELECT_LIST", selectResList);
				inputHash.put("INST_ID", instId);
				inputHash.put("USER_ID", this.getUserId(request));
				inputHash.put("TASK_ID", taskId);

				/*
				 * mapping selected item
				 */
				(new ArtifactManager()).mappingSelectedResourceToInstance(inputHash);
				model.put("FROM_SMART_CLIENT", fromSmartClient);
			}

		} catch (Exception e) {
			e.printStackTrace();
			retMsg = e.getMessage();
		}
		return retMsg;
	}

	public String getVersionList(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		String retMsg = null;
		try {
			// Paging defaults to page 1 with 10 rows. Both values are sent to the query as
			// strings.
			int viewPage = getWrapper(request).getInt("viewPage", 1);
			int rowCount = getWrapper(request).getInt("rowCount", 10);
			String resid = getWrapper(request).getString("RES_ID", "");
			
			// An empty RES_ID is checked here, and its message comes back through the catch below.
			ValidationHelper.validNull(resid, "Select Resource Id is null");
			
			HashMap inHash = new HashMap();
			inHash.put("RES_ID", resid);
			inHash.put("VIEW_PAGE", String.valueOf(viewPage));
			inHash.put("ROW_COUNT", String.valueOf(rowCount));
			// Newest first, by version and then by dev version.
			inHash.put("ORDER_BY", "ORDER BY VERSION_ID DESC, DEV_VERSION_ID DESC");
			
			HashMap returnHash = (new ArtifactManager()).getVersionList(inHash);
			// TOTAL_COUNT is the full row count used for paging, not the size of the returned
			// page.
			int totalCount = StringHelper.parseInt( returnHash.get("TOTAL_COUNT").toString() );
			List resourceList = (List) returnHash.get("RETURN_LIST");
			
			// 최신 버전 정보 조회
			HashMap resourceLastMap = ResourceService.getInstance().findLastVersion(inHash);
			
			// Derives the paging values in the model from the page, the page size and the total.
			this.setPagingParameter(viewPage, rowCount, totalCount, model);
			model.put("RES_ID", resid);
			model.put("RESOURCE_LIST", resourceList);
			model.put("RESOURCE_LAST_MAP", resourceLastMap);
		} catch (Exception e) {
			e.printStackTrace();
			retMsg = e.getMessage();
		}
		return retMsg;
	}
	
}
