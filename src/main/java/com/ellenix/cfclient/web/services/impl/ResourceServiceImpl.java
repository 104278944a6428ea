/*
 * Serves the resource screens of a web client: each public handler reads request parameters
 * through the inherited wrapper, calls ResourceService, BizService, ResourceRunner or a manager
 * class, and writes view data into the caller's model map. Most handlers return null on success
 * and the exception message (or a fixed string for a null-pointer) on failure, so the caller can
 * tell success from failure by the return value alone. Several form handlers rebuild the same
 * client-control settings (host, port, base URL, class ids, session id) from the request. The
 * check-in handlers build arrays of ResourceBean and pass them to ResourceRunner, then read
 * per-bean messages back. CheckExistDeploy, isInsideDir and hasParentSegment are shared helpers
 * that other handlers call.
 */
package com.ellenix.cfclient.web.services.impl;

import com.ellenix.cf.interfaces.cp.SourceQualityMgr;
import com.ellenix.cf.rt.baseline.BaselineManager;
import com.ellenix.cf.rt.connect.ConnectorFactory;
import com.ellenix.cf.rt.deploy.DeployManager;
import com.ellenix.cf.rt.file.FileManager;
import com.ellenix.cf.rt.resources.ResourceException;
import com.ellenix.cf.rt.resources.ResourceFinder;
import com.ellenix.cf.rt.resources.run.ConnectInfoBean;
import com.ellenix.cf.rt.resources.run.ResourceBean;
import com.ellenix.cf.rt.resources.run.ResourceRunner;
import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.PathHelper;
import com.ellenix.cf.util.ValidationHelper;
import com.ellenix.cf.util.WebHelper;
import com.ellenix.cf.web.CFAppInit;
import com.ellenix.cf.web.services.BizService;
import com.ellenix.cf.web.services.ResourceService;
import com.ellenix.cfclient.actions.checkoutinreq.CheckOutInReqMgr;
import com.ellenix.cfclient.web.services.AbstractService;
import com.ellenix.cfclient.web.services.IResourceService;
import com.ellenix.express.server.helper.MessageHelper;
import com.ellenix.express.util.DateUtil;
import com.ellenix.wfapplication.dao.collect.CollectUtil;
import com.itplus.common.server.user.SessionHelper;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jspeed.base.http.AttachFileDataSource;
import jspeed.base.http.HttpRequestWrapper;
import jspeed.base.http.MultipartRequest;
import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.log.LogService;
import jspeed.base.log.Logger;
import jspeed.base.property.PropertyService;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

/**
 * 
 * <p>Title : ResourceServiceImpl.java</p>
 * <p>Description : resource 관련 service 를 담당한다.</p>
 *
 */
public class ResourceServiceImpl extends AbstractService implements IResourceService {

    /**
     * LOGGER
     */
    protected final Logger logger = LogService.getInstance().getLogger("cf.error.trace");

    /**
     * baseline list를 조회한다.
     * 
     * @see com.ellenix.cfclient.web.services.IResourceService#getBaselineList(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.util.HashMap)
     */
    @SuppressWarnings("unchecked")
    public String getBaselineList(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	try {
    		// A missing BIZ_ID becomes the empty string, so the service is still called and
    		// receives an empty id rather than failing here.
    		String bizId	= this.getWrapper(req).getString("BIZ_ID", "");

    		HashMap inHash = new HashMap();
    		inHash.put("BIZ_ID", bizId); 	

    		// The id travels inside a map because the service takes its query parameters by key;
    		// if the service returned null, size() would throw and the catch would return that
    		// exception's message.
    		List baselineList 	= ResourceService.getInstance().findBaselineListByBizId(inHash);
    		int size = baselineList.size();
    		
    		// SIZE is stored as text, not as an int, because the view reads every model value as a
    		// string.
    		model.put("SIZE", String.valueOf(size));
    		model.put("BASELINE_LIST", baselineList);

    		return null;    		
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		return ex.getMessage();
    	}
    }
    
    /**
     * collect 유형에 대한 checkout list 를 조회한다.
     * 
     * @see com.ellenix.cfclient.web.services.IResourceService#getCheckOutList(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.util.HashMap)
     */
    @SuppressWarnings("unchecked")
    public String getCheckOutList(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	try {
    		// userType defaults to "SELF", which limits the list to the session user below; any
    		// other value drops that limit.
    		String userType			= this.getWrapper(req).getString("userType", "SELF");
    		String INST_ID		 	= this.getWrapper(req).getString("INST_ID", "");
    		String bizId			= this.getWrapper(req).getString("BIZ_ID", "");
    		String CHECKOUT_USER	= this.getWrapper(req).getString("CHECKOUT_USER", "");
    		String SNAME			= this.getWrapper(req).getString("SNAME", "");

    		HashMap inHash = new HashMap();
    		String userId	= this.getHelper(req).getUserId().toString();
    		// USER_ID comes from the session helper, not from a request parameter, so a caller
    		// cannot ask for someone else's list while in SELF mode.
    		if("SELF".equals(userType)) {
    			inHash.put("USER_ID", userId);
    		}
    		inHash.put("INST_ID", INST_ID);
    		
    		// BIZ_ID is added only when non-empty, while INST_ID, CHECKOUT_USER and SNAME are
    		// always put, even as empty strings, so the query sees those keys in every call.
    		if(bizId.length() > 0) {      		            			
    			inHash.put("BIZ_ID", 	bizId);
        	}
    		
    		inHash.put("CHECKOUT_USER", CHECKOUT_USER);
    		inHash.put("SNAME", SNAME);

    		List checkOutList = ResourceService.getInstance().findCheckOutListByParam(inHash);
    		int totalCount = checkOutList.size();
    		// The filter values are echoed back next to the list so the search form can show what
    		// was asked for; totalCount is the size of the full returned list, not a page.
    		model.put("totalCount", String.valueOf(totalCount));
    		model.put("CHECKOUT_LIST", checkOutList);
    		model.put("INST_ID", INST_ID);
    		model.put("CHECKOUT_USER", CHECKOUT_USER);
    		model.put("USER_TYPE", userType);
    		model.put("BIZ_ID", bizId);
    		model.put("SNAME", SNAME);
    		
    		return null;    		
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		return ex.getMessage();
    	}
    }
    
    /**
     * 해당 버전의 소스를 조회한다.
     * 
     */
    @SuppressWarnings("unchecked")
    public String getSource(HttpServletRequest req, HttpServletResponse res, HashMap model) {    	
    	try {
    		String resId		= this.getWrapper(req).getString("RES_ID", "");    	
    		String versionId	= this.getWrapper(req).getString("VERSION_ID", "");
    		String devVersionId	= this.getWrapper(req).getString("DEV_VERSION_ID", "");

    		// All three ids are required; each check carries its own message, and if a check
    		// throws, the catch returns that message as the handler's result.
    		ValidationHelper.validNull(resId, "Resource Id is null or empty");
    		ValidationHelper.validNull(versionId, "Version Id is null or empty");
    		ValidationHelper.validNull(devVersionId, "Dev Version Id is null or empty");
    		
    		HashMap inHash = new HashMap();
    		inHash.put("RES_ID", resId);
    		inHash.put("VERSION_ID", versionId);
    		inHash.put("DEV_VERSION_ID", devVersionId);  		

    		// findVersion receives the whole key (resource, version, dev version), so one exact
    		// revision is looked up.
    		HashMap resourceMap = ResourceService.getInstance().findVersion(inHash);

    		model.put("RESOURCE_LAST_MAP", resourceMap);
    		model.put("RES_ID", resId);
    		
    		return null;    		
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		return ex.getMessage();
    	}
    }
    
    /**
     * 최신버전의 소스를 조회한다.
     * 
     */
    @SuppressWarnings("unchecked")
    public String getLastestSource(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	
    	try {
    		// Only RES_ID is needed here, because the service picks the newest version itself.
    		String resId		= this.getWrapper(req).getString("RES_ID", "");
    		ValidationHelper.validNull(resId, "Resource Id is null or empty");
    		
    		HashMap inHash = new HashMap();
    		inHash.put("RES_ID", resId);
    		HashMap resourceLastMap = ResourceService.getInstance().findLastVersionInfo(inHash);
    		
    		model.put("LAST_RESOURCE", resourceLastMap);
    		model.put("RES_ID", resId);
    		
    		// The client-control settings are added to the same model after the data, so the page
    		// can both show the source and open the viewer.
    		setSourceViewControl(req, res, model);
    		
    		return null;
    	} catch (NullPointerException ex) {
    		return ex.getClass().getName();
    	} catch (Exception ex) {
    		return ex.getMessage();
    	}
    }
    
    /**
     * source view control을 셋팅한다.
     * 
     */
    public void setSourceViewControl(HttpServletRequest req, HttpServletResponse res, HashMap model) {

		PathHelper.findDevRepRoot();
		// Host and port come from the current request, so the client control connects back to the
		// same address the browser used.
		String CFSMIP = req.getServerName();
		String CFSMPORT = "" + req.getServerPort();

		String url = WebHelper.getUrl(req);    		
		// The class id is the base URL plus the path of the control inside its library, followed
		// by '#' and the control's type name.
		String classIdSourceViewer		= url+"/changeflow/smartclient/CFSmartClient.DLL#CFSmartClient.SourceViewer";    		
		
		String service = url + "/services/ITPWebService";
		String lang = CodeServiceUtil.findCode("CF_SMART_CLIENT", "LANG");
		// The value is the base URL and the container session id joined by '/', e.g. base U and
		// session S give "U/S", which lets the client reuse the browser's session.
		String sessionId = url + "/" + this.getSession(req).getId();
		
		model.put("CLASS_ID_SOURCEVIEWER", classIdSourceViewer);
		model.put("SERVICE", service);
		model.put("URL", url);
		model.put("CFSMIP", CFSMIP);
		model.put("CFSMPORT", CFSMPORT);
		model.put("LANG", lang);
		model.put("USER_ID", getUserId(req));
		model.put("SESSION_ID", sessionId);    		
		// The download action is passed as a class-name string; the client control uses it to
		// fetch a minor-version source.
		model.put("RESOURCE_DOWNLOAD_ACTIONS", "com.ellenix.cf.actions.resources.ResourceMinorVersionSourceDownloadAction");
    }    
    
    /**
     * 해당 리소스를 조회한다.
     * 
     * @param req
     * @param res
     * @param model
     * @return
     */
    @SuppressWarnings("unchecked")
    public String getResource(HttpServletRequest req, HttpServletResponse res, HashMap model)  {
    	try {
    		String resId		= this.getWrapper(req).getString("RES_ID", "");
    		
    		ValidationHelper.validNull(resId, "Resource Id is null or empty");
    		
    		HashMap inHash = new HashMap();
    		inHash.put("RES_ID", resId);
    		
    		// findResource takes the id directly and returns the row as a map, which is then
    		// edited in place before it goes into the model.
    		HashMap resourceMap = ResourceService.getInstance().findResource(resId);
    		// CRE_DT is stored as a compact fourteen-digit timestamp and reformatted to
    		// "yyyy-MM-dd HH:mm:ss" for display; a missing CRE_DT is passed to DateHelper as null.
    		resourceMap.put("CRE_DT", DateHelper.format((String)resourceMap.get("CRE_DT"), "yyyyMMddHHmmss", 
    																															"yyyy-MM-dd HH:mm:ss"));
    		
    		model.put("RESOURCE", resourceMap);
			    			    		
    		return null;    		
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		return ex.getMessage();
    	}
    }
    
    /**
     * 해당 버전의 version 들을 조회한다.
     * 
     * @see com.ellenix.cfclient.web.services.IResourceService#getVersionList(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.util.HashMap)
     */
    @SuppressWarnings("unchecked")
    public String getVersionList(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	try {
    		// Paging defaults to page 1 and 100 rows when the parameters are absent.
    		int viewPage			= this.getWrapper(req).getInt("viewPage", 1);
    		int rowCount			= this.getWrapper(req).getInt("rowCount", 100);
    		String resId				= this.getWrapper(req).getString("RES_ID", "");
    		String instId				= this.getWrapper(req).getString("INST_ID", "");
    		// VIEWVERSIONTYPE "O" selects the operation version list; "T" (the default) or any
    		// other value selects the general version list.
    		String viewVersionType		= this.getWrapper(req).getString("VIEWVERSIONTYPE", "T");

    		ValidationHelper.validNull(resId, "Select Resource Id is null");
    		
    		//list
    		HashMap inHash = new HashMap();
    		inHash.put("RES_ID",resId);
    		inHash.put("VIEW_PAGE", String.valueOf(viewPage));
    		inHash.put("ROW_COUNT", String.valueOf(rowCount));
    		// The ordering is sent as SQL text and sorts by VERSION_ID then DEV_VERSION_ID, both
    		// descending, so higher versions come first.
    		inHash.put("ORDER_BY", "ORDER BY VERSION_ID DESC, DEV_VERSION_ID DESC");

    		
    		HashMap returnHash = null;

    		if(viewVersionType.equals("O")) {
    			returnHash = ResourceService.getInstance().getOperationVersionList(inHash);
    		} else {
    			returnHash = ResourceService.getInstance().getVersionList(inHash);
    		}
    		
    		// TOTAL_COUNT must be present in the returned map; if it is missing, toString() throws
    		// a null-pointer, which the handler reports as "NullPointerException".
    		int totalCount = StringHelper.parseInt(returnHash.get("TOTAL_COUNT").toString());
    		List resourceList 	= (List)returnHash.get("RETURN_LIST");

    		String versionId = "";
    		String devVersionId = "";
    		HashMap map = null;
    		
    		// MACHINE_TYPE is taken from the first row only, on the assumption that every version
    		// of one resource shares it; with an empty list the key is not set.
    		if(resourceList != null && resourceList.size() > 0) {
    			map = (HashMap)resourceList.get(0);    			
    			model.put("MACHINE_TYPE", StringHelper.evl(map.get("MACHINE_TYPE"), ""));
    		}
    		
    		// For the general list the version to show comes from the request; for the operation
    		// list it comes from the first returned row, so "O" mode opens on the top entry.
    		if(!viewVersionType.equals("O")) {
    			versionId = this.getWrapper(req).getString("VERSION_ID", "");
    			devVersionId = this.getWrapper(req).getString("DEV_VERSION_ID", "");
    		} else {
    			if(map != null) {
    				versionId = StringHelper.evl(map.get("VERSION_ID"), "");
    				devVersionId = StringHelper.evl(map.get("DEV_VERSION_ID"), "");
    			}
    		}
    		
   			HashMap resourceLastMap = null;
    		// With both ids known, one exact revision is fetched; otherwise the newest version is
    		// fetched using the list map, which still holds RES_ID and the paging keys.
    		if(!StringHelper.isNull(versionId) && !StringHelper.isNull(devVersionId)) {
    			
    			// The map is cleared and refilled because the paging and ORDER_BY keys from the
    			// list query must not reach the single-version lookup.
    			inHash.clear();
    			inHash.put("RES_ID", resId);
        		inHash.put("VERSION_ID", versionId);
        		inHash.put("DEV_VERSION_ID", devVersionId);
        		inHash.put("USER_ID", this.getUserId(req));

				resourceLastMap = ResourceService.getInstance().findVersionInfo(inHash);
    		} else {
    			inHash.put("USER_ID", this.getUserId(req));
    			resourceLastMap = ResourceService.getInstance().findLastVersionInfo(inHash);
    		}
    		
    		
    		//set model
    		setPagingParameter(viewPage , rowCount , totalCount, model);
    		// RES_ID, INST_ID and the view type are echoed so that paging links can rebuild the
    		// same request.
    		model.put("RES_ID", resId);
    		model.put("INST_ID", instId);
    		model.put("VIEWVERSIONTYPE", viewVersionType);
    		model.put("RESOURCE_LIST", resourceList);
    		model.put("RESOURCE_LAST_MAP", resourceLastMap);
    		
    		logger.println(128, "["+this.getClass().getSimpleName()+"] after version list querying...");
    		
    		// The viewer settings are added last, after the data, so the list page can open a
    		// version in the client control.
    		setSourceViewControl(req, res, model);
    		
    		return null;
	    } catch (NullPointerException ex) {
    		return "NullPointerException";	
	    } catch (Exception ex) {
	    	logger.println(1, ex.getMessage());
			return ex.getMessage();
		}
	}
   
    /**
     * 선택된 버전(리비젼) 2개의 차이를 분석한다.
     * 
     */
    @SuppressWarnings("unchecked")
    public String doDiff(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	
    	try {
    		// START_REV and END_REV are each "resid.versionid.devversionid", e.g. "501.3.2" splits
    		// into RES_ID 501, VERSION_ID 3, DEV_VERSION_ID 2; fewer than three parts throws an
    		// index error, which the catch returns as its message.
    		String startVersion = this.getWrapper(req).getString("START_REV");
    		String endVersion = this.getWrapper(req).getString("END_REV");
    		
    	        	
    		String[] startVersionId 	= startVersion.split("\\."); //resid.versionid.devversionid
    		String[] endVersionId = endVersion.split("\\.");
        	
    		//시작 버전(start_revision),대상 버전(end_revsion)
    		HashMap startFileHash = new HashMap();
        	startFileHash.put("RES_ID", startVersionId[0]);
        	startFileHash.put("VERSION_ID", startVersionId[1]);
        	startFileHash.put("DEV_VERSION_ID", startVersionId[2]);        	       
        	
        	HashMap endFileHash = new HashMap();
        	endFileHash.put("RES_ID", endVersionId[0]);
        	endFileHash.put("VERSION_ID", endVersionId[1]);
        	endFileHash.put("DEV_VERSION_ID", endVersionId[2]);
    		
    		
    		//버전간에 diff내용을 조회한다.
        	HashMap diffResult = ResourceService.getInstance().doDiff(endFileHash, startFileHash);

    		
        	int addCnt = 0, chgCnt = 0, delCnt = 0;
        	String bgColor = "";
        	
    		List diffList = null;
    		List addDiffList = new ArrayList();
    		List changeDiffList = new ArrayList();
    		List delDiffList = new ArrayList();
    		List diffLineList = new ArrayList();
    		
    		if(diffResult != null){    			

    			//시작 버전, 대상 버전의 라인 목록
    			List<HashMap> startList = (ArrayList)diffResult.get("FILE1");
    			List<HashMap> endList = (ArrayList)diffResult.get("FILE2");

    			diffList  = new ArrayList();

    			//시작버전과 대상버전의 내용을 보여준다.
    			int startSize = startList.size();
    			for(int i=0; i<startSize; i++) {
    				
    				HashMap startMap = startList.get(i);
    				HashMap endMap = endList.get(i);

    				// '<' is escaped to "&lt;" so source text renders as text in HTML, and
    				// "&nbsp;" is the fallback so an empty line still takes up a table cell; a
    				// missing LINE becomes the text "null" through String.valueOf.
    				String startContent = StringHelper.evl(String.valueOf(startMap.get("LINE")).replaceAll("<", "&lt;"), "&nbsp;");
    				String endContent = StringHelper.evl(String.valueOf(endMap.get("LINE")).replaceAll("<", "&lt;"), "&nbsp;");
    				
    				int lineNo = i + 1;
    				// The line state is read from the FILE2 side, upper-cased, and only its first
    				// character drives the switch below.
    				String state = StringHelper.evl(endMap.get("STATE"), "").toUpperCase(); 
    				// An empty state maps to char 0, which falls to the default branch and counts
    				// as an unchanged line.
    				char stateCh = state.length() < 1 ? 0 : state.charAt(0);

					HashMap diffResultMap = new HashMap();
    				diffResultMap.put("INDEX",    	 lineNo);
    				diffResultMap.put("CONTENT1",    startContent);
    				diffResultMap.put("CONTENT2",    endContent);
    				// STATE in the row is the label from the DIFF_CODE code group, not the raw
    				// letter, so the view can show a readable word.
    				diffResultMap.put("STATE",  	 StringHelper.evl(CodeServiceUtil.findCode("DIFF_CODE", state), ""));
    				
    				// 'A' (added) is yellow, 'D' (deleted) red and 'C' (changed) lawngreen; each
    				// of these also raises its counter, joins its own list and records the line
    				// number; any other state is white and is only shown.
    				switch(stateCh){
			           	case 'A' :
			          		addCnt ++;
			          		addDiffList.add(diffResultMap);
			          		bgColor = "bgcolor=yellow";
			          		// diffLineList holds 1-based line numbers, e.g. a change on the fifth
			          		// row adds 5, so the view can jump between changed lines.
			          		diffLineList.add(lineNo);
			          		break;
			           	case 'D' :
			          		delCnt ++;
			          		delDiffList.add(diffResultMap);
			          		bgColor = "bgcolor=red";
			          		diffLineList.add(lineNo);
			         		break;
			           	case 'C' :
			          		chgCnt ++;
			          		changeDiffList.add(diffResultMap);
			          		bgColor = "bgcolor=lawngreen";
			          		diffLineList.add(lineNo);
			         		break;
			         	default :
			        	  bgColor = "bgcolor=white";
		           	} 

		           	// bgColor is reset in every case of the switch, so no colour carries over from
		           	// the previous line.
		           	diffResultMap.put("BG_COLOR", bgColor);
		           	diffList.add(diffResultMap);
    			}    		
    		}
        	

    		if(diffResult != null) {
    			// Each file name has every '_' turned into '[' and gets a trailing ']', e.g.
    			// "Foo_3.2" becomes "Foo[3.2]"; the keys pair crosswise, in line with the
    			// end-then-start argument order of the doDiff call.
    			model.put("END_VER_FILE", 		String.valueOf(String.valueOf(diffResult.get("START_FILE_NAME")).replaceAll("_", "[")) + "]");
    			model.put("START_VER_FILE", 	String.valueOf(String.valueOf(diffResult.get("END_FILE_NAME")).replaceAll("_", "[")) + "]");
    		}

    		//시작버전과 대상버전의 diff 소스
			model.put("DIFF_LIST", diffList);
			//파일 변경, 추가, 삭제에 대한 카운트 정보를 model에 담아서 넘긴다.
  			model.put("ADD_COUNT", String.valueOf(addCnt));
    		// Counts are put as strings even when diffResult is null, in which case all three are
    		// "0" and DIFF_LIST is null.
    		model.put("MOD_COUNT", String.valueOf(chgCnt));
    		model.put("DEL_COUNT", String.valueOf(delCnt));   
    		
    		//추가, 수정, 삭제 소스에 대한 리스트  
    		model.put("LINE_LIST", diffLineList);   		
    		model.put("ADD_LIST", addDiffList);
    		model.put("MOD_LIST", changeDiffList);
    		model.put("DEL_LIST", delDiffList);
    		// MODE "diffComplete" tells the view the comparison finished and the result lists are
    		// filled.
    		model.put("MODE", "diffComplete");		
    		
    		return null;
    	} catch (Exception ex) {
    		// Null-pointers, for example from a missing START_REV, return a fixed string, because
    		// their message may be empty.
    		if(ex instanceof NullPointerException)  {
    			return "NullPointerException";
    		} 
    		return ex.getMessage();
    	}
    }
        		    
    /**
     * checkIn data를 담아간다.
     * 
     */
    @SuppressWarnings("unchecked")
    public String checkInForm(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	try {
    		// RES_ID is multi-valued; each selected resource arrives as one value.
    		String[] resIds 	= this.getWrapper(req).getParameterValues("RES_ID");
    		
    		//contain 메서드를 사용하여 repository type을 확인한다.
    		String[] modTypes 	= ResourceService.getInstance().findRepositoryTypeByResIds(resIds);
    		int size 						= modTypes.length;
    		HashMap modCheck 		= new HashMap();
    		
    		for(int i=0; i<size; i++) {
    			modCheck.put(modTypes[i], modTypes[i]);
    		}
    		
    		boolean opMode = false;    		
    		if(modCheck.containsValue("O")) { opMode = true; }
    		
    		List resourceList = new ArrayList();
    		HashMap resMap = null;
    		// One lookup per id, in request order, so RESOURCE_LIST lines up with the submitted
    		// RES_ID values.
    		for(int i = 0; i < resIds.length; i++) {
    			//resource 정보를 조회한다.
    			resMap =  ResourceService.getInstance().findResource(resIds[i]);
    			resourceList.add(resMap);
    		}
    		    		
    		model.put("OP_MODE", String.valueOf(opMode));
    		model.put("RESOURCE_LIST", resourceList);    		
    		return null;
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		return ex.getMessage();
    	}
    }
    
    /**
     * Tag list 를 조회한다.
     * 
     * @param req
     * @param res
     * @param model
     * @return
     */
    @SuppressWarnings("unchecked")
    public String getTagList(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	try {
    		String userType 	= this.getWrapper(req).getString("userType", "SELF");
    		String tagName 		= this.getWrapper(req).getString("TAG_NAME", "");
    		String creName 		= this.getWrapper(req).getString("CRE_NAME", "");
    		
    		// Paging defaults here are page 1 and 10 rows, smaller than the version list's default
    		// of 100.
    		int viewPage	= StringHelper.parseInt(this.getWrapper(req).getParameter("viewPage"), 1);
    		int rowCount	= StringHelper.parseInt(this.getWrapper(req).getParameter("rowCount"), 10);
    		
    		HashMap inHash = new HashMap();
    		inHash.put("VIEW_PAGE", String.valueOf(viewPage));
    		inHash.put("ROW_COUNT", String.valueOf(rowCount));

    		StringBuffer buffer = new StringBuffer();
    		// The condition starts with the join between tag creator and user, and each filter
    		// below appends an AND clause to it.
    		buffer.append(" WHERE B.USER_ID = A.CRE_ID ");
    		
    		//조건값의 작은따옴표는 SQL 문자열 리터럴에 맞게 이스케이프한다.
    		if(!StringHelper.isNull(tagName)) {
    			// Both sides are upper-cased so the tag name match is case-insensitive, and each
    			// single quote is doubled to fit a SQL string literal, e.g. "it's" becomes
    			// "it''s".
    			buffer.append(" AND UPPER(A.TAG_NAME) LIKE '%" + tagName.toUpperCase().replace("'", "''") + "%' ");
    		}
    		if(!StringHelper.isNull(creName)) {
    			buffer.append(" AND B.USER_NM LIKE '%" + creName.replace("'", "''") + "%' ");    			
    		}    		
    		// endsWith("SELF") limits the list to tags created by the session user for "SELF" (the
    		// default) or any value ending in it; other values list every creator.
    		if(userType.endsWith("SELF")) {
    			buffer.append(" AND A.CRE_ID='" + this.getUserId(req) + "'");      		//자기 자신의 Tag List를 조회한다.
    		}
    		
    		inHash.put("CONDITION", buffer.toString());    		
    		// Newest tags come first by creation time.
    		inHash.put("ORDER_BY", "ORDER BY CRE_DT DESC");
    		
    		//tag list를 조회한다.
    		HashMap returnHash = ResourceService.getInstance().getTagList(inHash);
    		// TOTAL_COUNT drives the pager while RETURN_LIST is only the current page.
    		int totalCount = StringHelper.parseInt(returnHash.get("TOTAL_COUNT").toString());
    		List tagList 	= (List)returnHash.get("RETURN_LIST");
    				    		
    		setPagingParameter(viewPage , rowCount , totalCount, model);
    		model.put("TAG_LIST", tagList);
    		model.put("USER_TYPE", userType);
    		model.put("TAG_NAME", tagName);
    		model.put("CREATOR", creName);
    		
    		return null;    		
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		return ex.getMessage();
    	}
    }
    
    /**
     * tag mapping리스트를 조회한다. 첨부와 파일 마지막 biz정보를 담아간다.
     * 
     * @param req
     * @param res
     * @param model
     * @return
     */
    @SuppressWarnings("unchecked")
    public String getMappingList(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	try {
    		String tagId 	= this.getWrapper(req).getString("TAG_ID");
    		
    		  HashMap inHash = new HashMap();
    		  inHash.put("TAG_ID", tagId);
    	
			// All three lookups use the same TAG_ID map: the tag header, its mapped resources, and
			// the exported file.
			HashMap tagMap = ResourceService.getInstance().findTagByTagId(inHash);
			List tagMapList = ResourceService.getInstance().findTagMapByTagId(inHash);
			String tagFile = ResourceService.getInstance().findExportFileByTagId(inHash);
			
			model.put("TAG_ID", tagId);
			model.put("TAG_MAP", tagMap);
			model.put("TAG_MAP_LIST", tagMapList);
			model.put("TAG_FILE", tagFile);
			
    		return null;    		
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		return ex.getMessage();
    	}
    }
    
    /**
     * 설정된 서버리스트를 조회한다. 
     * 
     * @param req
     * @param res
     * @param model
     * @return
     */
    @SuppressWarnings("unchecked")
    public String getToServerFormInfo(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	
    	try {
    		// CHECK_RES_ID is put into the map as an array, so the service receives every selected
    		// resource at once.
    		String[] resIds 	= this.getWrapper(req).getParameterValues("CHECK_RES_ID");
    		String fromSmartClient = this.getWrapper(req).getString("FROM_SMART_CLIENT");    		
    		String instId	= this.getWrapper(req).getString("INST_ID");
    		
    		HashMap inHash = new HashMap();
    		inHash.put("INST_ID", instId);
    		inHash.put("USER_ID", this.getUserId(req));
    		inHash.put("CHECK_RES_ID", resIds);
    		// SYS_TYPE "T" is fixed here, the same value used by the server-info handler below.
    		inHash.put("SYS_TYPE", "T");
    		
    		boolean existIBM = false;
    		List bizLocListByResId = BizService.getInstance().getToServerFormInfo(inHash);
    		HashMap map = null;
    		for(int i=0;i < bizLocListByResId.size(); i++){
    			map = (HashMap)bizLocListByResId.get(i);
    			// The flag is raised if any row has MACHINE_TYPE "I"; it is never cleared once
    			// set.
    			if("I".equals(map.get("MACHINE_TYPE"))){
    				existIBM = true;
    			}
    			
    			 //connector type을 cf.connect.type 속성값으로 변경
				String connectType = PropertyService.getInstance().getProperty("cf.connect.type", StringHelper.evl(map.get("CONNECT_TYPE"), ""));
    			map.put("CONNECT_TYPE", connectType);
    		}
    		// The flag key is put only when true, so the view must treat its absence as false.
    		if(existIBM){ 
    			model.put("EXIST_IBM", String.valueOf(existIBM));
    		}
    		
    		model.put("INST_ID", instId);
    		model.put("BIZ_LOC_LIST", bizLocListByResId);
    		model.put("FROM_SMART_CLIENT", fromSmartClient);
    		
    		return null;
    	} catch (Exception ex) {   		
    		ex.printStackTrace();
    		return ex.getMessage();
    	}
    }

    
    /**
     * remote 서버 리스트를 조회한다.
     * 
     * @param req
     * @param res
     * @param model
     * @return
     */
    @SuppressWarnings("unchecked")
    public String getCheckInAtServerInfo(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	
    	try {
    		String instId = this.getWrapper(req).getString("INST_ID");
    		String[] resIds 	= this.getWrapper(req).getParameterValues("RES_ID");
    		String fromSmartClient = this.getWrapper(req).getString("FROM_SMART_CLIENT");    		
    		
    		HashMap inHash = new HashMap();
    		inHash.put("CHECK_RES_ID", resIds);
    		inHash.put("SYS_TYPE", "T");
    		inHash.put("INST_ID", instId);
    		inHash.put("USER_ID", this.getUserId(req));
    		
    		
    		// This screen reads resource ids from RES_ID, while the handler above reads them from
    		// CHECK_RES_ID.
    		List bizLocListByResId = BizService.getInstance().findBizLocListByResId(inHash);
    		HashMap map = null;
    		for(int i=0;i < bizLocListByResId.size(); i++){
    			 map = (HashMap)bizLocListByResId.get(i);
    			 // Same connect-type override as above: the configured property wins and the row
    			 // value is the fallback.
    			 String connectType = PropertyService.getInstance().getProperty("cf.connect.type", StringHelper.evl(map.get("CONNECT_TYPE"), ""));
 
    			 map.put("CONNECT_TYPE", connectType);
    			 
    		}
    		
    		model.put("FROM_SMART_CLIENT", fromSmartClient);
    		model.put("BIZ_LOC_LIST", bizLocListByResId);
    		model.put("INST_ID", instId);
    		
    		return null;
    	} catch (Exception ex) {   		
    		logger.println(1, "["+this.getClass().getSimpleName()+"] : "+ex.getMessage());
    		return ex.getMessage();
    	}
    }
    
    /**
     * remote 서버에 checkin 하는 서비스를 수행한다.
     * 
     * @param req
     * @param res
     * @param model
     * @return
     */
    @SuppressWarnings("unchecked")
    public String checkInAtServer(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	
    	try {
    		HttpRequestWrapper wreq = this.getWrapper(req);
    		// Each value is "resid@collectid@version"; only the first two parts are used, and a
    		// value with fewer than two parts throws an index error that the outer catch returns.
    		String[] resIds 					= wreq.getParameterValues("CHECK_RES_ID");
    		String checkInComment 	= wreq.getString("CHECKIN_COMMENT", ""); 
    		String instId					= wreq.getString("INST_ID");
    		String taskId					= wreq.getString("TASK_ID");
    		wreq.getString("TAG_ID");
    		wreq.getString("TAG_NAME");
    		SessionHelper helper=this.getHelper(req);
        	String userId = helper.getUserId().toString();
    		
    		//CR Approval 유무에 따른 deploy 정보 확인
			CheckExistDeploy(instId, model);
    		
    		ResourceRunner runner=new ResourceRunner();
    		ResourceBean[] beans=new ResourceBean[resIds.length];
    		
    		for(int i=0;i<resIds.length;i++){//resid@collectid@현재버전
    			String[] temp=StringHelper.split(resIds[i], "@");
        		ResourceBean bean=new ResourceBean();
        		bean.setResId(temp[0]);
        		bean.setCollectId(temp[1]);
        		bean.setUserId(userId);
        		bean.setInstId(instId);
        		bean.setChangeComment(checkInComment);
        		beans[i]=bean;
    		}
    		
    		try {
				// All beans are passed together with the instance and task, so the runner handles
				// the whole selection in one call and records its result on each bean.
				runner.checkInAtServer(instId, taskId, userId, this.getLangCd(req), beans);
				// Backslashes are doubled first and newlines then become the two characters "\n",
				// so the text can sit inside a script string; reversing the order would double the
				// backslash of each "\n" as well.
				model.put("RETURN_MSG", StringHelper.replaceStr(StringHelper.replaceStr(runner.extractMsg(beans), "\\", "\\\\"), "\n", "\\n"));
			} catch(ResourceException e){
				String msg=e.getMessage();
				model.put("RETURN_MSG", msg);
				String fromSmartClient = this.getWrapper(req).getString("FROM_SMART_CLIENT");
				model.put("FROM_SMART_CLIENT", fromSmartClient);
				return null;
			} catch (Exception e) {
				logger.println(1, "["+

		    			"**"+
	    		this.getClass().getSimpleName()+"] : "+e.getMessage());
				return e.getMessage();
			}
    		
    		// FROM_SMART_CLIENT is also set on success, so the view returns to the right caller in
    		// both outcomes.
    		String fromSmartClient = this.getWrapper(req).getString("FROM_SMART_CLIENT");
    		model.put("FROM_SMART_CLIENT", fromSmartClient);
    		
    		return null;
    	} catch (Exception ex) {   		
    		logger.println(1, "["+this.getClass().getSimpleName()+"] : "+ex.getMessage());
    		return ex.getMessage();
      	}
    }
    
   /**
    * resource mapping 한 정보를 삭제한다.
    * 
    * @param req
    * @param res
    * @param model
    * @return
    */
    public String deleteResourceMap(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    			// The runner is created before the try, so only the mapping call itself is
    			// guarded.
    			ResourceRunner runner=new ResourceRunner();
	   
			HttpRequestWrapper wreq=this.getWrapper(req);
    		try {
    			SessionHelper helper=this.getHelper(req);
				// The selected resources are unmapped from the task, with the session user and
				// language passed for the runner's checks and messages.
				runner.cancelMappingCR(wreq.getParameter("INST_ID"),wreq.getParameter("TASK_ID"),
						helper.getUserId().toString(), this.getLangCd(req), wreq.getParameterValues("CHECK_RES_ID"));

			} catch (Exception e) {
				e.printStackTrace();
				return e.getMessage();
			}
			return null;    	
    }
    
    /**
     * deploy inst map에 cr 을 mapping 한다. 
     * 만약 realtime 처리가 포함되어 있다면 해당 리소스의 bizloc에 대한 deploy_real_time table 에 insert 한다.
     * 
     * @param req
     * @param res
     * @param model
     * @return
     */
     public String saveResourceMap(HttpServletRequest req, HttpServletResponse res, HashMap model) {
	 	
	 	HttpRequestWrapper wreq=this.getWrapper(req);
    	try{
	    	ResourceRunner runner=new ResourceRunner();
	    	SessionHelper helper=this.getHelper(req);
	    	wreq.getParameterValues("CHECK_RES_ID");
			// CHECK_RES_ID and CHECK_BIZ_NM are parallel arrays passed to the runner, so the n-th
			// name belongs to the n-th resource.
			runner.mappingCR(wreq.getParameter("INST_ID"),wreq.getParameter("TASK_ID"),
					helper.getUserId().toString(), this.getLangCd(req), wreq.getParameterValues("CHECK_RES_ID"), wreq.getParameterValues("CHECK_BIZ_NM"));
			return null;
    	} catch( Exception e){
			e.printStackTrace();
			return e.getMessage();
		}
    	

    }    		    	
    
     /**
      * impact 등록. 선택된 리소스를 Impact map에 등록한다.
      * 
      * @param req
      * @param res
      * @param model
      * @return
      */
     @SuppressWarnings("unchecked")
     public String saveResourceMapImpact(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	 try {
    		 String[] checkedResIds = this.getWrapper(req).getParameterValues("CHECK_RES_ID");
    		 String resIds = "";
    		 
    		 // Nothing is written when no resource is checked; IS_SELECTED "N" tells the view so.
    		 if(checkedResIds != null && checkedResIds.length > 0) {
    			 HashMap inputHash = new HashMap();
		     	 // Every request parameter is copied into the map first, and SELECT_LIST, UPD_DT
		     	 // and USER_ID are put afterwards so those three keys carry the values set here.
		     	 WebHelper.req2HashMap(req, inputHash);
		     	 inputHash.put("SELECT_LIST", checkedResIds);
		     	 inputHash.put("UPD_DT", DateUtil.getCurrentTime());
		     	 inputHash.put("USER_ID", this.getUserId(req));
		     	 
		     	 ResourceService.getInstance().mappingSelectedResourceToInstanceIntoImpactMap(inputHash);		     	 
		     	model.put("IS_SELECTED", "Y");
    		 } else {
    			 model.put("IS_SELECTED", "N");
    		 }
		     	 
		     return null;  
    	 } catch (Exception ex) {
    		 ex.printStackTrace();
    		 return ex.getMessage();
    	 }
     }
     
     /**
      * 리소스 리스트를 조회한다.
      * 
      * @param req
      * @param res
      * @param model
      * @return
      */
     @SuppressWarnings("unchecked")
     public String getResourceListIndexInstance(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	 try {
    		 // No lookup happens; the five flags are echoed with empty defaults so the list page
    		 // knows which screen opened it.
    		 model.put("INST_ID", this.getWrapper(req).getString("INST_ID", ""));
    		 model.put("FROM_SMART_CLIENT", this.getWrapper(req).getString("FROM_SMART_CLIENT", ""));
    		 model.put("FROM_WRITE_CR_GEN", this.getWrapper(req).getString("FROM_WRITE_CR_GEN", ""));
    		 model.put("IMPACT", this.getWrapper(req).getString("IMPACT", ""));
    		 model.put("FROM_CONF", this.getWrapper(req).getString("FROM_CONF", ""));
    		 
    		 return null;
    	 } catch (Exception ex) {
    		 ex.printStackTrace();
    		 return ex.getMessage();
    	 }
     }
     
    /**
     * BIZ_ID List를 조회한다.
     * 
     * @param req
     * @param res
     * @param model
     * @return
     */
     @SuppressWarnings("unchecked")
     public String getResourceListTreeInstance(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	 try {
	     	String bizId = this.getWrapper(req).getString("BIZ_ID", "");
	     	String instID = this.getWrapper(req).getString("INST_ID", "");
	     	// WRITABLE "Y" restricts the tree to businesses the user may write to; any other
	     	// value, default "N", lists every business the user may see.
	     	String writable = this.getWrapper(req).getString("WRITABLE", "N");
	     	String userId = this.getUserId(req);
	     	
	     	List bizList = null;
	     	if("Y".equals(writable)) {
	     		 bizList = BizService.getInstance().findAllWritableBizList(userId);
	     	} else {
	     		bizList = BizService.getInstance().findAllBizList(userId);
	     	}
	     	
	     	String bizNm="";
	     	//biz_id가 없으면 처음 biz_id를 리턴한다.
	     	if(StringHelper.isNull(bizId)){
	     		if(bizList != null && bizList.size() > 0) {
	     			HashMap firstBiz = (HashMap)bizList.get(0);
		     		bizId = String.valueOf(firstBiz.get("BIZ_ID"));
		     		bizNm  = String.valueOf(firstBiz.get("BIZ_NM"));
	     		}
	     	} else {
	     		bizNm 		= BizService.getInstance().findBizName(bizId);	     		
	     	}
	     	
	     	// INST_ID is put only when non-blank, so the view can tell an absent instance from an
	     	// empty one.
	     	if(!StringHelper.isNull(instID)){
	     		model.put("INST_ID", instID);
	     	}
	     	   	
	     	model.put("BIZ_ID", bizId);
	     	model.put("BIZ_NM", bizNm);
	     	model.put("ACCESS_BIZ_LIST", bizList);
    	 } catch(Exception ex){
    		 ex.printStackTrace();
    		 return ex.getMessage();
    	 }
     	return null;
     }
     
     
     /**
      * Same as getResourceListTreeInstance except that it ignores WRITABLE and always uses the
      * writable business list.
      */
     @SuppressWarnings("unchecked")
     public String getWritableResourceListTreeInstance(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	 try {
	     	String bizId = this.getWrapper(req).getString("BIZ_ID", "");
	     	String instID = this.getWrapper(req).getString("INST_ID", "");
	     	String userId = this.getUserId(req);
	     	
	     	List bizList = BizService.getInstance().findAllWritableBizList(userId);
	     	
	     	String bizNm="";
	     	//biz_id가 없으면 처음 biz_id를 리턴한다.
	     	if(StringHelper.isNull(bizId)){
	     		if(bizList != null && bizList.size() > 0) {
	     			HashMap firstBiz = (HashMap)bizList.get(0);
		     		bizId = String.valueOf(firstBiz.get("BIZ_ID"));
		     		bizNm  = String.valueOf(firstBiz.get("BIZ_NM"));
	     		}
	     	} else {
	     		bizNm 		= BizService.getInstance().findBizName(bizId);	     		
	     	}
	     	
	     	if(!StringHelper.isNull(instID)){
	     		model.put("INST_ID", instID);
	     	}
	     	   	
	     	model.put("BIZ_ID", bizId);
	     	model.put("BIZ_NM", bizNm);
	     	model.put("ACCESS_BIZ_LIST", bizList);
    	 } catch(Exception ex){
    		 ex.printStackTrace();
    		 return ex.getMessage();
    	 }
     	return null;
     }
     
    /**
     * BIZ_ID List를 조회한다.(resource browser)
     * 
     * @param req
     * @param res
     * @param model
     * @return
     */
     @SuppressWarnings("unchecked")
     public String getResourceBrowserLeftList(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	 try {
	     	String bizId = this.getWrapper(req).getString("BIZ_ID", "");
	     	// Same selection rules as the tree handler but without INST_ID; an empty list leaves
	     	// BIZ_ID and BIZ_NM empty.
	     	String writable = this.getWrapper(req).getString("WRITABLE", "N");
	     	String userId = this.getUserId(req);
	     	
	     	List bizList = null;
	     	if("Y".equals(writable)) {
	     		 bizList = BizService.getInstance().findAllWritableBizList(userId);
	     	} else {
	     		bizList = BizService.getInstance().findAllBizList(userId);
	     	}
	     	
	     	String bizNm="";
	     	//biz_id가 없으면 처음 biz_id를 리턴한다.
	     	if(StringHelper.isNull(bizId)){
	     		if(bizList.size() > 0 ) {
	     			HashMap firstBiz = (HashMap)bizList.get(0);
		     		bizId = String.valueOf(firstBiz.get("BIZ_ID"));
		     		bizNm = String.valueOf(firstBiz.get("BIZ_NM"));
	     		}
	     	} else {
	     		bizNm 		= BizService.getInstance().findBizName(bizId);	     		
	     	}
	     
	     	model.put("BIZ_ID", bizId);
	     	model.put("BIZ_NM", bizNm);
	     	model.put("ACCESS_BIZ_LIST", bizList);
	     
    	 	} catch(Exception ex){
    		 ex.printStackTrace();
    	 		return ex.getMessage();
    	 	}
     	return null;
     }
     
    /**
     * mapping 할 리소스리스트를 조회한다.
     * 
     * @param req
     * @param res
     * @param model
     * @return
     */	
     @SuppressWarnings("unchecked")
     public String getResourceListInstance(HttpServletRequest req, HttpServletResponse res, HashMap model) {
	     try {
	     	HttpRequestWrapper  wreq=this.getWrapper(req);
	     	String bizNm="";
	     	String bizId = wreq.getString("BIZ_ID", "");
	     	String collectId = wreq.getString("COLLECT_ID", "");
	     	String sPath = wreq.getString("SPATH", "");
	     	String sName = wreq.getString("RES_NAME", "");
	     	String sDesc = wreq.getString("RES_DESC", "");
	     	String instId = wreq.getString("INST_ID", "");
	     	// The row limit comes from the request or, if absent, from the CF_OPTIONS code
	     	// DEFAULT_LIST_ROWS.
	     	String maxRows = wreq.getString("DEFAULT_LIST_ROWS", CodeServiceUtil.findCode("CF_OPTIONS", "DEFAULT_LIST_ROWS", ""));
	     	String locale = this.getLangCd(req);

	     	//인코딩되어 넘어온 값을 디코딩한다.
	     	if(sPath != null && !"".equals(sPath)) {
	     		// Decoding twice turns a value the client encoded twice back into plain text, e.g.
	     		// "a%2520b" gives "a%20b" and then "a b"; a value encoded only once that decodes
	     		// to a stray '%' makes the second call throw.
	     		sPath = URLDecoder.decode(sPath,"UTF-8");
	     		sPath = URLDecoder.decode(sPath,"UTF-8");
	     	}
	     	if(sName != null && !"".equals(sName)) {
	     		sName = URLDecoder.decode(sName,"UTF-8");
	     		sName = URLDecoder.decode(sName,"UTF-8");
	     	}

	     	HashMap inHash = new HashMap();
	    	inHash.put("BIZ_ID", 			bizId);
	    	inHash.put("COLLECT_ID", 		collectId);
	    	inHash.put("SPATH", 			sPath);
	    	// IS_LOCK is always "Y" for this query, and INST_ID, ALL_YN and MAX_ROWS travel with
	    	// it.
	    	inHash.put("IS_LOCK", 			"Y");
	    	inHash.put("INST_ID", 			instId);
	    	inHash.put("ALL_YN", 		    wreq.getParameter("ALL_YN"));
	    	inHash.put("MAX_ROWS", 		    maxRows);
	     	
	    	//포커스가 CollectId일때 --> BizNm 조회
	    	if(bizId.length()>0){
	    		bizNm 		= BizService.getInstance().findBizName(bizId);
	    	}else if(collectId.length()>0){
	    		bizNm 		= BizService.getInstance().findBizNmByCollectId(inHash);
	    	} else {
	    		//bizid를 첫번째 인것으로 지정한다.
	    		inHash.put("PKG_ID", "3");
	    		HashMap firstBizMap = BizService.getInstance().findFirstBiz(this.getUserId(req));
	    		if(firstBizMap != null) {
	    			bizId = StringHelper.evl(firstBizMap.get("BIZ_ID"), "");
	    			bizNm = StringHelper.evl(firstBizMap.get("BIZ_NM"), "");
	    		}
	    	}
	     	
	     	List resourceList = null;
	     	// A name or description search takes priority over listing a collect's resources; with
	     	// none of these, the list stays null and becomes empty below.
	     	if(!StringHelper.isNull(sName) || !StringHelper.isNull(sDesc)){
	     		
	     		
	     		//sName 내용에 *이 있으면(default filter) '%'로 치환해서 전달
	     		String findsName = sName.replaceAll("\\*","%");
	     		inHash.put("SNAME", findsName);
	     		inHash.put("RES_DESC", sDesc);
	     		
	     		resourceList = new ResourceFinder().findChildFilesByName(inHash);	     		
	     	}else if(!StringHelper.isNull(collectId)){	        			
	     		resourceList = new ResourceFinder().findResourceListByCollectId(inHash);
	     	}

	     	//원격 파일 경로 Path 조회
	     	if(!StringHelper.isNull(collectId)){	        			
	     		
	     		// The remote path is read with a named query using the same inHash and is set only
	     		// when the collect has one.
	     		HashMap outputHash = DBHelper.cacheResultSet2HashMap(DBHelper.findObjs("cf.resource.findRemotePathByCollectId", inHash));
	        	if(outputHash != null && outputHash.size() > 0) {
	        		String remoteFilePath = String.valueOf(outputHash.get("REMOTE_FILE_PATH"));
	        		model.put("REMOTE_FILE_PATH", remoteFilePath);
	        	}
	     	}
	     	
	     	if(resourceList == null){
	     		resourceList = new ArrayList();
	     	}

	     	int totalCount = resourceList.size();
	     	for(int i=0; i<totalCount; i++){
	     		HashMap data=(HashMap)resourceList.get(i);
	     		// CHECKBOX_VAL packs six fields with numbered separators "|#1|" to "|#6|" so the
	     		// client can split one checkbox value back into fields; it uses the raw
	     		// CHG_DATETIME before that key is reformatted two lines below.
	     		data.put("CHECKBOX_VAL", data.get("SRC_ID")+"|#1|"+
	     								data.get("COLLECT_NAME")+"|#2|"+
	     								data.get("SPATH")+"|#3|"+
	     								data.get("SNAME")+"|#4|"+
	     								data.get("LAST_VERSION")+"|#5|"+    
	     								DateHelper.format(StringHelper.evl(data.get("CHG_DATETIME"),""), "yyyyMMddHHmmSS", "yyyy-MM-dd HH:mm")+"|#6|");
	     		// The path to the newest development copy is derived from the row's own fields.
	     		data.put("DevLastestFilePath", PathHelper.getDevLastestFilePath(data));
	     		//날자 형식을 변환해서 세팅한다.
	     		data.put("CHG_DATETIME",DateHelper.format(StringHelper.evl(data.get("CHG_DATETIME"),""), "yyyyMMddHHmmSS", "yyyy-MM-dd HH:mm"));
	     		// Status text: a checked-out row shows the checkout user and version between
	     		// messages B116 and B117; an existing row with a mapped or last version shows
	     		// B133; otherwise no CUR_STATUS is set.
	     		if( data.get("USER_ID")!=null ){
	             	data.put("CUR_STATUS",data.get("CHECKOUT_USER_NM")+MessageHelper.getInstance().getMessage("B116", locale)+" "+data.get("VERSION_ID")+"."+data.get("DEV_VERSION_ID")+MessageHelper.getInstance().getMessage("B117", locale));
	     		}else if("Y".equals(data.get("EXIST_YN")) && data.get("MAP_VERSION_ID")!=null ){
	             	data.put("CUR_STATUS",MessageHelper.getInstance().getMessage("B133", locale));
	     		}else if("Y".equals(data.get("EXIST_YN")) && data.get("LAST_VERSION")!=null ){
	             	data.put("CUR_STATUS",MessageHelper.getInstance().getMessage("B133", locale));
	     		}	
	     			
	     		// NO is the 1-based display position, e.g. the first row gets "1".
	     		data.put("NO", String.valueOf(i+1));
	     		resourceList.set(i,data);
	     			
	     	}

	     	
	     	model.put("INST_ID", instId);
	     	model.put("COLLECT_ID", collectId);
	     	model.put("BIZ_ID", bizId);
	     	model.put("BIZ_NM", bizNm);
	     	model.put("RES_NAME", sName);
	     	model.put("RESOURCE_LIST", resourceList);
	     	// The count is the list length after any query, so "0" means no match or no search.
	     	model.put("RESOURCE_LIST_COUNT", String.valueOf(resourceList.size()));
	     	model.put("RES_PATH", sPath);
	     	model.put("RES_DESC", sDesc);
	     	model.put("MAX_ROWS", maxRows);
	    	
	     	return null;
		} catch(Exception ex){
			 ex.printStackTrace();
	  		 return ex.getMessage();
		}
     }
    
    	/**
         * 리소스 리스트를 선택기능.
         * 
         * @param req
         * @param res
         * @param model
         * @return
         */
     @SuppressWarnings("unchecked")
     public String getResourceListSelectInstance(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	 try {
    		 model.put("INST_ID", this.getWrapper(req).getString("INST_ID", ""));
    		 model.put("FROM_SMART_CLIENT", this.getWrapper(req).getString("FROM_SMART_CLIENT", ""));
    		 model.put("FROM_WRITE_CR_GEN", this.getWrapper(req).getString("FROM_WRITE_CR_GEN", ""));
    		 model.put("IMPACT", this.getWrapper(req).getString("IMPACT", ""));
    		 model.put("FROM_CONF", this.getWrapper(req).getString("FROM_CONF", ""));
    		 
    		 return null;
    	 } catch (Exception ex) {
    		 ex.printStackTrace();
    		 return ex.getMessage();
    	 }
     }
   /**
    * Mapping 한다. 
    * 
    * @see com.ellenix.cfclient.web.services.IResourceService#getResourceMapForm(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.util.HashMap)
    */
    @SuppressWarnings("unchecked")
    public String getResourceMapForm(HttpServletRequest req, HttpServletResponse res, HashMap model) {

    	CacheResultSet crset = null;
    	try{	
    		// The model itself is used as the query input: USER_ID is put first, then the request
    		// parameters are copied in, and USER_ID is put again near the end so the view gets the
    		// session user.
    		model.put("USER_ID", getUserId(req));
    		WebHelper.req2HashMap(req, model);
    		// The query lists work by other developers; a null result leaves COUNT at "0".
    		crset = CFAppInit.getResourceManager().OtherDeveloperWorkList(model);
    		List OtherDeveloperWorkList = DBHelper.cacheResultSet2List(crset);

    		int count =0;
    		if(OtherDeveloperWorkList != null){
    			count = OtherDeveloperWorkList.size();
    			for(int i=0; i<count; i++){
    				HashMap map = (HashMap)OtherDeveloperWorkList.get(i);
    				// Null fields are turned into empty strings and FILE_PATH is derived from the
    				// row, so the view never prints "null".
    				map.put("IS_LOCK", StringHelper.evl(map.get("IS_LOCK"), ""));
    				map.put("FILE_PATH", PathHelper.getDevLastestFilePath(map));
    				map.put("RES_PATH", StringHelper.evl(map.get("RES_PATH"), ""));
    				map.put("RES_NAME", StringHelper.evl(map.get("RES_NAME"), ""));
    				map.put("CHECKOUT_VERSION_ID", StringHelper.evl(map.get("CHECKOUT_VERSION_ID"),""));
    			}
    		}
    		
    		String formName  = this.getWrapper(req).getString("formName", "");
    	    	
    		//set biz data
    		String bizId = "";
    		String bizName = "";
    		
        	// The USER_REQUEST request attribute, when present, supplies the business and
        	// approver; without it these stay empty.
        	HashMap requestMap = (HashMap)this.getWrapper(req).getAttribute("USER_REQUEST");
        	if(requestMap != null){
        		bizId = StringHelper.evl(requestMap.get("BIZ_ID"), "");
        		bizName = StringHelper.evl(requestMap.get("BIZ_NM"), "");
        	}
    		
    		//get property
    		String devRootPath = PathHelper.findDevRepRoot();
    		String CFSMIP = req.getServerName();
    		String CFSMPORT = "" + req.getServerPort();

    		//class id
    		String url = WebHelper.getUrl(req);
    		
    		String classId				    = url+"/changeflow/smartclient/CFSmartClient.DLL#CFSmartClient.DevelopResourceListControl";    		
    		String classIdLocalPath 		= url+"/changeflow/smartclient/CFSmartClient.DLL#CFSmartClient.LocalPathControl";    		
    		String classIdUpDownload 		= url+"/changeflow/smartclient/CFSmartClient.DLL#CFSmartClient.UpDownloadControl";    		
    		String classIdUpload 			= url+"/changeflow/smartclient/CFSmartClient.DLL#CFSmartClient.UploadControl";    		
    		
    		String service 				= url + "/services/ITPWebService";
    		String lang 				= CodeServiceUtil.findCode("CF_SMART_CLIENT", "LANG");
    		String sessionId 			= url + "/" + this.getSession(req).getId();
    		
    		String strLocalPathCookie = "";
    		String strResConfUserId = "";
    		String strResConfUserName = "";
    		
            if(requestMap != null) {
	    		strResConfUserId			= StringHelper.evl(requestMap.get("CONF_USER_ID"), "");
	    		strResConfUserName 			= StringHelper.evl(requestMap.get("CONF_USER_NM"), "");
    		}
            
            
            // 사용자의 collect 정보로 COLLECT_INFO_LIST 를 생성한다.
            List collectInfoList = null;
            
            HashMap collectInHash = new HashMap();
            collectInHash.put("USER_ID", String.valueOf(this.getUserId(req)));
            
        	// The collect list is loaded per session user; a null result becomes an empty list so
        	// the loop and the view see a list in every case.
        	collectInfoList = CollectUtil.findCollectInfoListByInstId(collectInHash);
        	
        	if (collectInfoList == null) {
        	   collectInfoList = new ArrayList();
            } 
            for(int i=0; i<collectInfoList.size(); i++) {
            	   HashMap collectInfoMap = (HashMap)collectInfoList.get(i);
                // Characters not allowed in folder names (/ \ " $ : * ? < > |) each become '_',
                // e.g. "a/b:c" becomes "a_b_c", because the client uses the collect name as a
                // local folder.
                String newCollectName = StringHelper.evl(collectInfoMap.get("COLLECT_NAME"), "");
                // 폴더명 특수문자를 '_'로 치환한다.
                // 금지 문자 >> / \ " $ : * ? < > |
     			newCollectName = newCollectName.replaceAll("/", "_");
     			// The regex "\\\\" matches one literal backslash.
     			newCollectName = newCollectName.replaceAll("\\\\", "_");
     			newCollectName = newCollectName.replaceAll("\\\"", "_");
     			newCollectName = newCollectName.replaceAll("\\$", "_");
     			newCollectName = newCollectName.replaceAll("\\:", "_");
     			newCollectName = newCollectName.replaceAll("\\*", "_");
     			newCollectName = newCollectName.replaceAll("\\?", "_");
     			newCollectName = newCollectName.replaceAll("\\<", "_");
     			newCollectName = newCollectName.replaceAll("\\>", "_");
     			newCollectName = newCollectName.replaceAll("\\|", "_");
                             
            	   collectInfoMap.put("COLLECT_NAME", newCollectName);
            	   collectInfoList.set(i, collectInfoMap); 
            }
        	
        	model.put("COLLECT_INFO_LIST", collectInfoList);
            

    		// The first cookie named "cf5localpath" gives the user's local path after UTF-8
    		// decoding; a decode failure leaves it empty, and the break stops at the first match.
    		Cookie[] cfCookie = this.getWrapper(req).getCookies();

    		for(int i = 0; cfCookie != null && i < cfCookie.length; i++)
    		{
    			if("cf5localpath".equals(cfCookie[i].getName()))
    			{
    				try {
    						strLocalPathCookie = URLDecoder.decode(cfCookie[i].getValue(), "utf-8");
    					} catch (Exception e) {
    						strLocalPathCookie = "";
    					}
    					break;
    			}
    		}	
    			
    		model.put("FORM_NAME",formName);
    	    model.put("DEV_ROOT_PATH",devRootPath);	
    	    model.put("COUNT",String.valueOf(count));
    		model.put("RESOURCE_LIST_NOT_WRITER",OtherDeveloperWorkList); 
    		model.put("CLASS_ID",classId);	
    		model.put("CLASS_ID_LOCALPATH",classIdLocalPath);	
    		model.put("CLASS_ID_UPDOWNLOAD",classIdUpDownload);	
    		model.put("CLASS_ID_UPLOAD",classIdUpload);	
    		model.put("SERVICE",service);	
    		model.put("LANG",lang);
    		model.put("SESSION_ID",sessionId);
    		model.put("USER_ID", getUserId(req));
    		model.put("CFSMIP", CFSMIP);
    		model.put("CFSMPORT", CFSMPORT);
    		model.put("LOCAL_PATH", strLocalPathCookie);    		
    		model.put("RESOURCE_APPROVAL_USER_ID", strResConfUserId);
    		model.put("RESOURCE_APPROVAL_USER_NAME", strResConfUserName);
    		
    		
    		//set biz 
    		model.put("BIZ_ID", bizId);    	
    		model.put("BIZ_NAME", bizName);
    		
    		model.put("URL", url);   		
    		
    		// REQUEST_CONF_YN falls back to "N" when the code is not configured.
    		model.put("REQUEST_CONF_YN", StringHelper.evl(CodeServiceUtil.findCode("CF_OPTIONS", "REQUEST_CONF_YN"), "N"));
        }catch(Exception ex){	
        	ex.printStackTrace();
        	return ex.getMessage();	
        }
    	
    	return null;		
 
    }	
    

   /**
    * 매핑된 리소스 정보를 조회한다. 
    * 
    */
    @SuppressWarnings("unchecked")
    public String getResourceMapView(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	
    	try{	
    		//get attribute
    		List dataList=(List)this.getWrapper(req).getAttribute("USER_RES_INST_MAP");
    		// INST_ID must be a numeric string; a missing or non-numeric value throws
    		// NumberFormatException, which is returned as the message, and leading zeros are lost,
    		// e.g. "007" is shown as "7".
    		int    instId   = Integer.parseInt((String)this.getWrapper(req).getAttribute("INST_ID"));   
    		String formName = this.getWrapper(req).getParameter("formName");
    		
    		//get data
    		int count =0;
    		if(dataList != null){
    			count = dataList.size();
    			// The rows are normalised in place: null fields become empty strings and FILE_PATH
    			// is derived from the row.
    			for(int i=0; i<count; i++){
    				HashMap map = (HashMap)dataList.get(i);
    				map.put("IS_LOCK", StringHelper.evl(map.get("IS_LOCK"), ""));
    				map.put("FILE_PATH", PathHelper.getDevLastestFilePath(map));
    				map.put("RES_PATH", StringHelper.evl(map.get("RES_PATH"), ""));
    				map.put("RES_NAME", StringHelper.evl(map.get("RES_NAME"), ""));
    				map.put("DEV_VERSION_ID", StringHelper.evl(map.get("DEV_VERSION_ID"),""));
    			}
    		}
    		

    		model.put("COUNT", String.valueOf(count));
    		model.put("DATA_LIST", dataList); 
    		model.put("FORM_NAME",formName);
    		model.put("INST_ID", String.valueOf(instId));

 		}catch(Exception ex){	
 			ex.printStackTrace();
 			return ex.getMessage();	
 		}
    	
    	return null;		
 
    }	

    /**
     * 리소스 정보를 조회한다.(업무미매핑인 경우 status를 보여주기 위함)
     * 
     * @param req
     * @param res
     * @param model
     * @return
     */
    @SuppressWarnings("unchecked")
	public String getResourceStatusInfo(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	try {
    		String resId = this.getWrapper(req).getString("RES_ID");
    		String userId = this.getUserId(req);
    		
    		HashMap inHash = new HashMap();
    		inHash.put("RES_ID", resId);
    		
    		// The "multiple" query can return several rows for one RES_ID.
    		String queryKey = "cf.resources.ResourceService.findResourceStatus.multiple";
    		CacheResultSet crs = DBHelper.findObjs(queryKey, inHash);
    		List list = DBHelper.cacheResultSet2List(crs);
    		
    		String canHandle = "";
    		
    		// Every row overwrites the same model keys, so the last row's values win, while
    		// CAN_HANDLE becomes "Y" once any row is checked out by the session user and then
    		// stays so.
    		if(list != null && list.size() > 0) {
    			for(int i=0; i < list.size(); i++) {
    				HashMap map = (HashMap)list.get(i);
    				String id = StringHelper.evl(map.get("RES_ID"), "");
    				String collectId = StringHelper.evl(map.get("COLLECT_ID"), "");
    				String resPath = StringHelper.evl(map.get("RES_PATH"), "");
    				String lastestPath = PathHelper.getDevLastestFilePath(map);
    				String checkOutUserId = StringHelper.evl(map.get("USER_ID"), "");
    				String isLock 		= StringHelper.evl(map.get("IS_LOCK"), "");
    				    				
    				if(checkOutUserId.equals(userId)) {
    					canHandle = "Y";
    				}

    				model.put("RES_ID", id);
    				model.put("COLLECT_ID", collectId);
    				model.put("RES_PATH", resPath);
    				model.put("LASTEST_PATH", lastestPath);
    				model.put("CAN_HANDLE", canHandle);
    				model.put("IS_LOCK", isLock);
    			}
    		} else {
    			// No matching rows is an error, with the id in the message returned to the caller.
    			throw new Exception("Not Found Resource [RES_ID :" + resId +"]");
    		}
    		
    		return null;
    	} catch(Exception ex) {
    		ex.printStackTrace();
    		return ex.getMessage();
    	}
    }
    
    /**
     * tree view에 담은 smartclient 정보
     * 
     * @param req
     * @param res
     * @param model
     * @return
     */
    @SuppressWarnings("unchecked")
    public String getTreeViewInfo(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	
    	try {
    		//get property
    		String CFSMIP = req.getServerName();
    		String CFSMPORT = "" + req.getServerPort();
    		
			//class id
			String url = WebHelper.getUrl(req);
    		
    		// The tree view needs only one control class id, unlike the development form, which
    		// sets four.
    		String classId				    = url+"/changeflow/smartclient/CFSmartClient.DLL#CFSmartClient.ResourceTreeListControl";
    		String service = url + "/services/ITPWebService";
    		String lang = CodeServiceUtil.findCode("CF_SMART_CLIENT", "LANG");
    		String sessionId = url + "/" + this.getSession(req).getId();
    		
    		model.put("CLASS_ID",classId);	
    		model.put("SERVICE",service);
    		model.put("LANG",lang);
    		model.put("SESSION_ID",sessionId);
    		model.put("USER_ID", getUserId(req));
    		model.put("CFSMIP", CFSMIP);
    		model.put("CFSMPORT", CFSMPORT);
    		model.put("URL", url);   
    		
    		return null;
    	} catch(Exception ex) {
    		ex.printStackTrace();
    		return ex.getMessage();
    	}
    }    
    
    /**
     * smartclient form 정보
     * 
     * @param req
     * @param res
     * @param model
     * @return
     */
    @SuppressWarnings("unchecked")
    public String getSmartClientForm(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	
    	try {
    		// INST_ID and formName default to empty and are only echoed back to the view.
    		String instId = this.getWrapper(req).getString("INST_ID", "");
    		String formName = this.getWrapper(req).getString("formName", "");     		
    		String bizId 		= "";
    		String bizName = "";
    		
    		HashMap requestMap = (HashMap)this.getWrapper(req).getAttribute("USER_REQUEST");
    		if(requestMap != null){
    			bizId = StringHelper.evl(requestMap.get("BIZ_ID"), "");
    		    bizName = StringHelper.evl(requestMap.get("BIZ_NM"), "");
    		}
    		
    		//get property
    		String devRootPath = PathHelper.findDevRepRoot();
			String CFSMIP = req.getServerName();
			String CFSMPORT = "" + req.getServerPort();

			//class id
			String url = WebHelper.getUrl(req);
    		
    		String classId				    = url+"/changeflow/smartclient/CFSmartClient.DLL#CFSmartClient.DevelopResourceListControl";
    		String classIdLocalPath 		= url+"/changeflow/smartclient/CFSmartClient.DLL#CFSmartClient.LocalPathControl";
    		String classIdUpDownload 		= url+"/changeflow/smartclient/CFSmartClient.DLL#CFSmartClient.UpDownloadControl";
    		String classIdUpload 			= url+"/changeflow/smartclient/CFSmartClient.DLL#CFSmartClient.UploadControl";
    		String service 				= url + "/services/ITPWebService";
    		String lang 				= CodeServiceUtil.findCode("CF_SMART_CLIENT", "LANG");
    		String sessionId 			= url + "/" + this.getSession(req).getId();
    		String strLocalPathCookie 	= "";
    		
    		// Same cookie rule as the map form: the first "cf5localpath" cookie, decoded, else
    		// empty.
    		Cookie[] cfCookie = this.getWrapper(req).getCookies();

    		if(cfCookie != null && cfCookie.length > 0) {
	    		for(int i = 0; i < cfCookie.length; i++) {
	    			if("cf5localpath".equals(cfCookie[i].getName())) {
	    				try {
	    					strLocalPathCookie = URLDecoder.decode(cfCookie[i].getValue(), "utf-8");
	    				} catch (Exception e) {
	    					strLocalPathCookie = "";
	    				}
	    				break;
	    			}
	    		}	
    		}
    		
    		model.put("INST_ID", String.valueOf(instId));
    		model.put("FORM_NAME",formName);
    		model.put("DEV_ROOT_PATH",devRootPath);	
    		model.put("CLASS_ID",classId);	
    		model.put("CLASS_ID_LOCALPATH",classIdLocalPath);	
    		model.put("CLASS_ID_UPDOWNLOAD",classIdUpDownload);	
    		model.put("CLASS_ID_UPLOAD",classIdUpload);	
    		model.put("SERVICE",service);	
    		model.put("LANG",lang);
    		model.put("SESSION_ID",sessionId);
    		model.put("USER_ID", getUserId(req));
    		model.put("CFSMIP", CFSMIP);
    		model.put("CFSMPORT", CFSMPORT);
    		model.put("LOCAL_PATH", strLocalPathCookie);
    		
    		//set biz 
    		model.put("BIZ_ID", bizId);    	
    		model.put("BIZ_NAME", bizName);    		
    		model.put("URL", url);   
	
    		return null;
    	} catch(Exception ex) {
    		ex.printStackTrace();
    		return ex.getMessage();
    	}
    }    
    
    
    /**
     * synchronize form 에 담을 smartclient 정보
     * 
     * @param req
     * @param res
     * @param model
     * @return
     */
    @SuppressWarnings("unchecked")
    public String getSynchronizeForm(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	
    	try {
			//get property
			String CFSMIP = req.getServerName();
			String CFSMPORT = "" + req.getServerPort();

			//class id
			String url = WebHelper.getUrl(req);
    		
    		String classId				 	= url+"/changeflow/smartclient/CFSmartClient.DLL#CFSmartClient.DevelopResourceListControl";
    		String classIdLocalPath 		= url+"/changeflow/smartclient/CFSmartClient.DLL#CFSmartClient.LocalPathControl";
    		String classIdUpDownload 		= url+"/changeflow/smartclient/CFSmartClient.DLL#CFSmartClient.UpDownloadControl";
    		String classIdUpload 			= url+"/changeflow/smartclient/CFSmartClient.DLL#CFSmartClient.UploadControl";
    		// The synchronize form adds a fifth control that reads local file information.
    		String classIdLocalFileInfo 	= url+"/changeflow/smartclient/CFSmartClient.DLL#CFSmartClient.GetLocalFileInfo";
    		String service 			  		= url + "/services/ITPWebService";
    		String lang 			  		= CodeServiceUtil.findCode("CF_SMART_CLIENT", "LANG");
    		String sessionId 		  		= url + "/" + this.getSession(req).getId();
    		String strLocalPathCookie 		= "";
    		
    		Cookie[] cfCookie = this.getWrapper(req).getCookies();
    		for(int i = 0; cfCookie != null && i < cfCookie.length; i++)
    		{
    			// The synchronize form reads the "cf6localpath" cookie, not the "cf5localpath"
    			// cookie read by the other forms.
    			if("cf6localpath".equals(cfCookie[i].getName()))
    			{
    				try {
    					strLocalPathCookie = URLDecoder.decode(cfCookie[i].getValue(), "utf-8");
    				}
    				catch(Exception e) {
    					strLocalPathCookie = "";
    				}
    				break;
    			}
    		}	
    		
    		model.put("CLASS_ID",classId);	
    		model.put("CLASS_ID_LOCALPATH",classIdLocalPath);	
    		model.put("CLASS_ID_UPDOWNLOAD",classIdUpDownload);	
    		model.put("CLASS_ID_UPLOAD",classIdUpload);	
    		model.put("CLASS_ID_LOCAL_FILE_INFO",classIdLocalFileInfo);	
    		model.put("SERVICE",service);	
    		model.put("LANG",lang);
    		model.put("SESSION_ID",sessionId);
    		model.put("USER_ID", getUserId(req));
    		model.put("CFSMIP", CFSMIP);
    		model.put("CFSMPORT", CFSMPORT);
    		model.put("LOCAL_PATH", strLocalPathCookie);
    		model.put("URL", url);   
		
			return null;
    	} catch(Exception ex) {
    		ex.printStackTrace();
    		return ex.getMessage();
    	}
    }    
    
    
    
    /**
     * biz list를 조회한다.
     * 
     * @param req
     * @param res
     * @param model
     * @return
     */
    @SuppressWarnings("unchecked")
    public String getMyBizList(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	try {
    		String userId = getUserId(req);
    		String bizId = this.getWrapper(req).getString("BIZ_ID", "");
    		String formName = this.getWrapper(req).getString("formName", "");
    		String scriptFunc = this.getWrapper(req).getString("scriptFunc", "");
    		
    		List bizList = BizService.getInstance().findAllBizList(userId);
    		HashMap inHash = new HashMap();
    		
    		// The collect list belongs to the requested business or, if none is given, to the
    		// user's first business; a user with no business gets an error.
    		if(!StringHelper.isNull(bizId)) {
    			inHash.put("BIZ_ID", bizId);
    		} else {
    			if(bizList.size() > 0) {
    				inHash.put("BIZ_ID", ((HashMap)bizList.get(0)).get("BIZ_ID"));
    			} else {
    				throw new Exception("NOT EXIST DEFAULT BIZ");
    			}
    		}
    		
    		// Only the collects of the chosen business are loaded, while BIZ_LIST holds all
    		// businesses for the selector.
    		List collectList = BizService.getInstance().findCollectListByBizId(inHash);
    		
    		model.put("BIZ_LIST", bizList);
    		model.put("COLLECT_LIST", collectList);    		
    		model.put("FORM_NAME", formName);
    		model.put("SCRIPT_FUNC", scriptFunc);
    		
    		return null;
    	} catch(Exception ex) {
    		ex.printStackTrace();
    		return ex.getMessage();
    	}
    }
    
    /**
     * BIZ_ID를 모델단으로 전달한다.
     * 
     * @param req
     * @param res
     * @param model
     * @return
     */
    public String putBizIdDataIntoModel(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	try {
    		// Copies BIZ_ID to the model, empty when absent, for views that only need the current
    		// business.
    		model.put("BIZ_ID", this.getWrapper(req).getString("BIZ_ID", ""));
    		
    		return null;
    	} catch(Exception ex) {
    		ex.printStackTrace();
    		return ex.getMessage();
    	}
    }
    
   /**
    * repository 파일과 remote 서버 파일의 차이를 분석한다.
    * 
    * @see com.ellenix.cfclient.web.services.IResourceService#doRemoteDiff(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.util.HashMap)
    */
    @SuppressWarnings("unchecked")
    public String doRemoteDiff(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	try {
    		logger.println(128, "start remote diff");

    		String resId			= this.getWrapper(req).getString("RES_ID", "");
    		String spath			= this.getWrapper(req).getString("SPATH", "");
    		String sname			= this.getWrapper(req).getString("SNAME", "");
    		String machineType		= this.getWrapper(req).getString("MACHINE_TYPE", "");
    		String targetPath 		= this.getWrapper(req).getString("TARGET_PATH", "");
    		String connectId 		= this.getWrapper(req).getString("CONNECT_ID", "");
    
    		
    		// RES_ID and CONNECT_ID are required; the paths and machine type may be empty.
    		if(StringHelper.isNull(resId)) {
    			throw new Exception("RES_ID is null");
    		}
    		
    		if(StringHelper.isNull(connectId)) {
    			throw new Exception("CONNECT_ID is null");
    		}
    	
    		//HashMap repoHash & RemoteHash
    		HashMap repoHash = new HashMap();
    		repoHash.put("RES_ID", resId);
    		repoHash.put("MACHINE_TYPE", machineType);
    		
    		HashMap remoteHash = new HashMap();
    		remoteHash.put("CONNECT_ID", connectId);
    		remoteHash.put("TARGET_PATH", targetPath);
    		remoteHash.put("SPATH", spath);
    		remoteHash.put("SNAME", sname);
    		
    		// The model is passed to the service so connections opened during the comparison are
    		// tied to it; the finally block closes them through the same model.
    		HashMap diffResultHash = ResourceService.getInstance().doRemoteDiff(model, repoHash, remoteHash);
    		
			int addCount =0, modCount=0, delCount =0, idx =0;
			String bgColor = null;
			String state = null;
			
    		List diffList = new ArrayList();
    		List addList = new ArrayList();
    		List delList = new ArrayList();
    		List chgList = new ArrayList();
    		List diffLineList = new ArrayList();
			      
			//DIFF_RESULT에 값이 있으면 
			if(diffResultHash !=null){
				//시작 버전 , 대상 버전코드를 set한다.
				List<HashMap> startList = (ArrayList)diffResultHash.get("FILE1"); // start file
				List<HashMap> endList = (ArrayList)diffResultHash.get("FILE2"); // end file

				//시작버전과 대상버전의 내용을 보여준다.
    			int startSize = startList.size();	
				for(int i=0; i<startSize; i++) {
   					HashMap startMap = startList.get(i);
    				HashMap endMap = endList.get(i);
    				// As in doDiff, the state comes from the FILE2 side and only its first
    				// character counts.
    				state = StringHelper.evl(endMap.get("STATE"), "").toUpperCase(); 
    				char stateCh = state.length() < 1 ? 0 : state.charAt(0);   				
    				
    				String startContent = StringHelper.evl(String.valueOf(startMap.get("LINE")).replaceAll("<", "&lt;"), "&nbsp;");
    				String endContent = StringHelper.evl(String.valueOf(endMap.get("LINE")).replaceAll("<", "&lt;"), "&nbsp;");

    				int lineNo = i + 1;

    				HashMap diffResultMap = new HashMap();
    				diffResultMap.put("INDEX",    	 lineNo);
    				diffResultMap.put("CONTENT1",    startContent);
    				diffResultMap.put("CONTENT2",    endContent);
    				diffResultMap.put("STATE",  	 StringHelper.evl(CodeServiceUtil.findCode("DIFF_CODE", state), ""));   				
				    				    			
			    	// Colours here are 'A' red, 'D' yellow and 'C' lawngreen; unknown or empty
			    	// states are white.
			    	switch(stateCh){
			           	case 'A' :
			          		addCount ++;
			          		addList.add(diffResultMap);
			          		diffLineList.add(diffResultMap);
			          		bgColor = "bgcolor=red";
			          		break;
			           	case 'D' :
			          		delCount ++;
			          		delList.add(diffResultMap);
			          		diffLineList.add(diffResultMap);
			          		bgColor = "bgcolor=yellow";
			         		break;
			           	case 'C' :
			          		modCount ++;
			          		chgList.add(diffResultMap);
			          		diffLineList.add(diffResultMap);
			          		bgColor = "bgcolor=lawngreen";
			         		break;
			         	default :
			        	  bgColor = "bgcolor=white";
		           		} 
				    	diffResultMap.put("BG_COLOR", bgColor);
				        diffList.add(diffResultMap);
			    }    		
			}  
			
			if(diffResultHash != null) {
				// File names are shown as the service returns them, with no reformatting.
				model.put("REPO_FILE_NAME", String.valueOf(diffResultHash.get("REPO_FILE_NAME")));
				model.put("REMOTE_FILE_NAME",		String.valueOf(diffResultHash.get("REMOTE_FILE_NAME")));
			}
		
			//repository 파일과 remote 파일의 diff 소스
			model.put("DIFF_LIST", diffList);
			//파일 변경, 추가, 삭제에 대한 카운트 정보를 model에 담아서 넘긴다.
			model.put("ADD_COUNT", String.valueOf(addCount));
			model.put("MOD_COUNT", String.valueOf(modCount));
			model.put("DEL_COUNT", String.valueOf(delCount));   
			//추가, 수정, 삭제 소스에 대한 리스트  
			model.put("ADD_LIST", addList);
			model.put("MOD_LIST", chgList);
			model.put("DEL_LIST", delList);		
    			
    			logger.println(128, "---end remote diff ");
    	} catch (Exception ex) {
    		ex.printStackTrace();
			// The stack trace is printed for every failure; a null-pointer returns its class name,
			// since its message may be empty.
			if (ex instanceof NullPointerException) {
				return "java.lang.NullPointerException";
			} else {
				return ex.getMessage();
			}
			
		}finally {
			//diff작업후에 모든 connector를 닫는다.
			ConnectorFactory.getInstance().allConnectorClose(model);
			
		}	
    	return null;
    }
    
   /**
    * server list를 조회한다.
    * 
    */
    @SuppressWarnings("unchecked")
    public String getResourceServerList(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	 try {
    		 String instId = this.getWrapper(req).getString("INST_ID", "");
    		 // The resource id is read from SRC_ID but stored as RES_ID, and USER_ID comes from a
    		 // request parameter, not from the session.
    		 String resId = this.getWrapper(req).getString("SRC_ID", "");
    		 String userId 	= this.getWrapper(req).getString("USER_ID", "");
    		 String machineType = this.getWrapper(req).getString("MACHINE_TYPE", "");

    		 if(StringHelper.isNull(resId)) {
    			 throw new Exception("RES_ID is null");
    		 }
    		 
    		 HashMap inHash = new HashMap(); 
    		 inHash.put("INST_ID", instId);
    		 inHash.put("RES_ID", resId);
    		 inHash.put("USER_ID", userId);

    		 List resultServerList = ResourceService.getInstance().getServerListBySrcId(inHash);
			 Iterator itr = resultServerList.iterator();
			 while(itr.hasNext()){
				 HashMap map = (HashMap) itr.next();
				 //code 정보 조회
				 map.put("SYS_TYPE_NM", StringHelper.nvl(CodeServiceUtil.findCode("SYSTEM_TYPE", (String)map.get("SYS_TYPE")),""));
			}
    		 
			 model.put("SERVER_LIST", resultServerList);
			 model.put("RES_ID", resId);
	    	 model.put("MACHINE_TYPE", machineType);
	    	  
    	 } catch(Exception ex){
    		 ex.printStackTrace();
    		 return ex.getMessage();
    	 }
     	return null;
     }
    
    /**
     * 해당 버전의 소스를 조회한다.
     * 
     */
    @SuppressWarnings("unchecked")
    public String getFileSource(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	 
    	 try {
    		logger.println(128, "[" + this.getClass().getSimpleName() + "] : start getFileSource Method");
    		 
    		String resId		= this.getWrapper(req).getString("RES_ID", "");    	
    		String versionId	= this.getWrapper(req).getString("VERSION_ID", "");    		
    		String devVersionId	= this.getWrapper(req).getString("DEV_VERSION_ID", "");

    		ValidationHelper.validNull(resId, "Resource Id is null or empty");
    		ValidationHelper.validNull(versionId, "Version Id is null or empty");
    		ValidationHelper.validNull(devVersionId, "Dev Version Id is null or empty");
    		
    		HashMap inHash = new HashMap();
    		inHash.put("RES_ID", resId);
    		inHash.put("VERSION_ID", versionId);
    		inHash.put("DEV_VERSION_ID", devVersionId);  		

    		// The result carries the stored file bytes in FILE_SOURCE together with its collect,
    		// path and name.
    		HashMap resourceMap = ResourceService.getInstance().findVersionSource(inHash);
    		
    		String userId = this.getUserId(req);
    		         	   	 
    	 	String collectId 	= StringHelper.evl(resourceMap.get("COLLECT_ID"), "");
    	 	String filePath		= StringHelper.evl(resourceMap.get("RES_PATH"), "");
    	 	String fileName		= StringHelper.evl(resourceMap.get("RES_NAME"), "");
    	 	byte[] source 		= (byte[])resourceMap.get("FILE_SOURCE");
    	 	
			// The temporary root comes from PropertyService; each user writes under their own
			// subfolder.
			String temp = PropertyService.getInstance().getProperty("cf.path.info", "ATTACHTMP_ROOT");
			logger.println(128, "[" + this.getClass().getSimpleName() + "]  before : "+temp);
			// The user's temporary folder is emptied first, so it holds only the file written by
			// this call.
			FileManager.deleteDir(temp+"/"+userId+"/");
			String userTempDir = temp + "/" + userId;
			// The path is root/user/collect followed by RES_PATH and RES_NAME with no separator
			// added, e.g. collect "C1", path "/src/", name "A.java" gives root/user/C1/src/A.java
			// when RES_PATH starts and ends with '/'.
			temp = temp + "/" + userId + "/" + collectId + filePath + fileName;
	    	logger.println(128, "[" + this.getClass().getSimpleName() + "]  after : "+temp);
			// The built path must resolve to somewhere strictly inside the user's folder,
			// otherwise nothing is written and "Invalid file path" is returned.
			if(!isInsideDir(userTempDir, temp)) {
				throw new Exception("Invalid file path");
			}
			FileManager.createFile(source, temp);
    		
			model.put("FULL_PATH", temp);
    	 	model.put("RES_PATH", 	filePath);
    	 	model.put("RES_NAME", fileName);
    		
    		return null;
    	 } catch(Exception ex) {
    		 ex.printStackTrace();
    		 return ex.getMessage();
    	 }
    
    }
    
    /**
     * source sync from CM
     * 
     * @param req
     * @param res
     * @param model
     * @return
     */
    @SuppressWarnings("unchecked")
	public String executeSourceSync(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	
    	try {
    		String bizId = this.getWrapper(req).getString("BIZ_ID");
    		
    		ValidationHelper.validNull(bizId, "BIZ_ID is null");
    		
    		HashMap inHash = new HashMap();
    		inHash.put("BIZ_ID", bizId);
    		
    		// The sync runs for one business; a null result becomes an empty list so the view can
    		// show "no results".
    		List resultList = new BaselineManager().sourceSyncFromCM(inHash);
    		
    		if(resultList == null) {
    			resultList = new ArrayList();
    		}
    		
    		model.put("BIZ_ID", bizId);
    		model.put("SYNC_RESULT_LIST", resultList);
    		// MODE "RESULT" tells the view to show the result list instead of the start form.
    		model.put("MODE", "RESULT");
    		
    		return null;    		
    	} catch(Exception ex) {
    		logger.println(1, "[" + this.getClass().getSimpleName() + "] :" + ex.getMessage());
    		return ex.getMessage();
    	}    	
    }
    
    /**
     * 선택된 버전(리비젼) 2개의 차이를 smartclient 로 분석하기 위한 정보를 담는다.
     * 
     */
    @SuppressWarnings("unchecked")
    public String doDiff_sc(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	
    	try {
    		String startVersion = this.getWrapper(req).getString("START_REV");
    		String endVersion = this.getWrapper(req).getString("END_REV");
    		
    		
    		// Same "resid.versionid.devversionid" format as doDiff, but the six parts go straight
    		// to the model for the client control to compare.
    		String[] startVersionId 	= startVersion.split("\\."); //resid.versionid.devversionid
    		String[] endVersionId = endVersion.split("\\.");    		
    		
    		model.put("START_RES_ID"   ,	startVersionId[0]);
    		model.put("START_VERSION_ID"   ,	startVersionId[1]);
    		model.put("START_DEV_VERSION_ID"   ,	startVersionId[2]);
    		
    		model.put("END_RES_ID"   ,	endVersionId[0]);
    		model.put("END_VERSION_ID"   ,	endVersionId[1]);
    		model.put("END_DEV_VERSION_ID"   ,	endVersionId[2]);
	
    		//get property
    		String CFSMIP = req.getServerName();
    		String CFSMPORT = "" + req.getServerPort();

    		//class id
    		String url = WebHelper.getUrl(req);
    		
    		String classIdSourceViewer		= url+"/changeflow/smartclient/CFSmartClient.DLL#CFSmartClient.SourceDiffer";    		
    		
    		String service = url + "/services/ITPWebService";
    		String lang = CodeServiceUtil.findCode("CF_SMART_CLIENT", "LANG");
    		String sessionId = url + "/" + this.getSession(req).getId();

    		model.put("CLASS_ID_SOURCEVIEWER", classIdSourceViewer);
    		model.put("SERVICE", service);
    		model.put("URL", url);
        	model.put("CFSMIP", CFSMIP);
        	model.put("CFSMPORT", CFSMPORT);
    		model.put("LANG", lang);
    		model.put("USER_ID", getUserId(req));
    		model.put("SESSION_ID", sessionId);
    		
    		// This diff uses a different download action from the one set in setSourceViewControl.
    		model.put("RESOURCE_DOWNLOAD_ACTIONS", "com.ellenix.cf.actions.resources.ResourceVersionGetAction");
    		
    		return null;
    	} catch (Exception ex) {
    		if(ex instanceof NullPointerException)  {
    			return "NullPointerException";
    		} 
    		return ex.getMessage();
    	}
    }
   
    /**
     * getRemoteServerList
     * 
     */
    @SuppressWarnings("unchecked")
    public String getRemoteServerList(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	 
    	 try {
    		 String bizId 	= this.getWrapper(req).getString("BIZ_ID", "");
    		 String collectId 	= this.getWrapper(req).getString("COLLECT_ID", "");
    		 
    		 //setting server list 
    		 HashMap inHash = new HashMap();
    		 inHash.put("BIZ_ID", bizId);
    		 inHash.put("COLLECT_ID", collectId);
    		 
    		 // Servers are looked up by business and collect, either of which may be empty.
    		 List resultServerList = ResourceService.getInstance().getServerListByCollectId(inHash);
    		 model.put("SERVER_LIST", resultServerList);
    		 
    		 return null;
    	 } catch(Exception ex) {
    		 ex.printStackTrace();
    		 return ex.getMessage();
    	 }
    }
	
    /**
     * insert collectId
     * @param req
     * @param res
     * @param model
     * @return
     */
     public String saveNewResourceMap(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	 try{
		 	HttpRequestWrapper wreq=this.getWrapper(req);
		 	wreq.getParameterValues("CHECK_RES_ID");
		 	
		 	// All arrays are parallel and indexed by the position in COLLECT_ID; any array shorter
		 	// than COLLECT_ID throws an index error, which the catch returns.
		 	String[] collentNames = wreq.getParameterValues("COLLECT_NAME");
		 	String[] resPaths = wreq.getParameterValues("RES_PATH");
		 	String[] resNames = wreq.getParameterValues("RES_NAME");
		 	String[] remotePaths = wreq.getParameterValues("REMOTE_PATH");
		 	String[] collectIds = wreq.getParameterValues("COLLECT_ID");
		 	String[] targetIps = wreq.getParameterValues("TARGET_IP");
		 	String[] targetPorts = wreq.getParameterValues("TARGET_PORT");
		 	String[] machineTypes = wreq.getParameterValues("MACHINE_TYPE");
		 	String[] connectTypes = wreq.getParameterValues("CONNECT_TYPE");
		 	String[] ftpIds = wreq.getParameterValues("FTP_ID");
		 	String[] ftpPasss = wreq.getParameterValues("FTP_PASSWORD");
		 	wreq.getParameterValues("CHKOUT_TARGET_PATH");
		 	String[] bizId = wreq.getParameterValues("BIZ_ID");
		 	
		 	
    		String instId = wreq.getString("INST_ID");
    		
	    	// The wrapper is passed to getHelper instead of the raw request.
	    	SessionHelper helper=this.getHelper(wreq);
        	String userId = helper.getUserId().toString();
			
			ResourceRunner runner=new ResourceRunner();
    		ResourceBean[] beans=new ResourceBean[collectIds.length];
    		
    		for(int i=0;i<collectIds.length;i++){
        		ResourceBean bean=new ResourceBean();
        		HashMap extraInfo=new HashMap();//collectName, log collect name
        		extraInfo.put("COLLECT_NAME", collentNames[i]);
        		bean.setExtraInfo(extraInfo);
        		
        		// Change type "N" marks the bean as a new registration, not an update of an
        		// existing resource.
        		bean.setChgType("N");//신규 등록 모드 설정
        		bean.setCollectId(collectIds[i]);//collectid
        		ConnectInfoBean connBean = new ConnectInfoBean();
        		// Each new resource carries its own connection details (machine type, connect
        		// type, address, login, port and remote path) taken from the same index.
        		connBean.setMachineType(machineTypes[i]);
        		connBean.setConnectType(connectTypes[i]);
        		connBean.setIp(targetIps[i]);
        		connBean.setFtpId(ftpIds[i]);
        		connBean.setFtpPwd(ftpPasss[i]);
        		// The port must be an integer string; otherwise NumberFormatException aborts the
        		// whole batch before anything is sent.
        		connBean.setPort(Integer.parseInt(targetPorts[i]));
        		connBean.setRemotePath(remotePaths[i]);
        		
        		bean.setResPath(resPaths[i]);
        		bean.setResName(resNames[i]);
        		bean.setBizId(bizId[i]);
        		bean.setConnectInfoForNew(connBean);
        		
        		bean.setInstId(instId);
        		bean.setUserId(userId);
        		beans[i]=bean;
    		}
    		
    			// All beans go to the runner in one call; the results come back on the beans and
    			// are turned into RESULT_LIST.
    			runner.checkInNewAtServer(instId, wreq.getParameter("TASK_ID"), 
						userId, this.getLangCd(req), beans);
				
				model.put("INST_ID", instId);
				model.put("RESULT_LIST", runner.toList(beans));
				return null;
			} catch(Exception e) {
				logger.println(1, "["+this.getClass().getSimpleName()+"] : "+e.getMessage());
				return e.getMessage();
	  	}
	} 

	/**
     * FILE REPOSITORY TO SERVER
     * 
     * @param req
     * @param res
     * @param model
     * @return
     */
    @SuppressWarnings("static-access")
	public String copyFileToServer(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	try {
    		
    		String[] resIds 	= this.getWrapper(req).getParameterValues("RES_ID");
    		String[] versionId 	= this.getWrapper(req).getParameterValues("VERSION_ID");
    		String[] devVersionId 	= this.getWrapper(req).getParameterValues("DEV_VERSION_ID");
    		String instId = this.getWrapper(req).getString("INST_ID");
    		
    		
    		// The version arrays themselves are also put into the model.
    		model.put("USER_ID", 			getUserId(req));
    		model.put("VERSION_ID", 	    versionId);
    		model.put("DEV_VERSION_ID", 	devVersionId);
    		model.put("INST_ID",            instId);

    		
    		HashMap verMap=new HashMap();
    		
    		// verMap is keyed by resource id, so a repeated id keeps only its last version pair;
    		// versionId and devVersionId must be at least as long as RES_ID.
    		for(int i=0;i<resIds.length;i++){
    			HashMap temp=new HashMap();
    			temp.put("VERSION_ID", versionId[i]);
    			temp.put("DEV_VERSION_ID", devVersionId[i]);
    			verMap.put(resIds[i], temp);
    		}
    		
    		// "T" is passed as the system type, the same code used by the server lookups above.
    		CFAppInit.getResourceManager().copyFileRepositoryToServer("T",instId, getUserId(req), resIds, verMap);
    		    		
    		return null;
    	} catch (NullPointerException ex)  {
    		return "NullPointerException";
    	} catch (Exception ex) {
    		logger.println(1, ex.getMessage());
    		return ex.getMessage();
    	} 	
    }	
    
	@SuppressWarnings("unchecked")
	public String getResManageList(HttpServletRequest req, HttpServletResponse res, HashMap model) {
		// Returns null, the success value, and leaves the model unchanged.
		return null;
	}
	
	/**
     * cm call form에 필요한 data를 조회
     * @param req
     * @param res
     * @param model
     * @return
     */
    public String getCmCallForm(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	try{
    		String loginId = this.getHelper(req).getLoginId();
    		// The call URL comes from the code service (CM_INTERFACE / CM_CALL_URL); when it is
    		// missing, the message names that code so it can be configured.
    		String url = StringHelper.evl(CodeServiceUtil.findCode("CM_INTERFACE", "CM_CALL_URL"), "");
    		
    		if(StringHelper.isNull(url)) {
    			throw new Exception("CM Call URL is null. Check code service. (GROUP_CODE=CM_INTERFACE, COMMON_CODE=CM_CALL_URL)");
    		}
    		
    		
    		model.put("CM_LOGIN_ID", loginId);
    		model.put("CM_CALL_URL", url);
    		
    		return null;
    	} catch(Exception ex) {
    		ex.printStackTrace();
    		return ex.getMessage();
    	}
    }
    /**
     * Unlike the other handlers, it takes no response argument and reads RULE_ID from the raw
     * request instead of the wrapper.
     */
    public String getSourceQualityRuleDetail(HttpServletRequest req, HashMap model){
    	try {
    		String ruleId = req.getParameter("RULE_ID");
    		ValidationHelper.validNull(ruleId, "Select RULE ID is null");
    		
    		HashMap inHash = new HashMap();
    		inHash.put("RULE_ID", 			ruleId);
    		
    		SourceQualityMgr sourceQualityMgr = new SourceQualityMgr();
    		HashMap resultMap = sourceQualityMgr.findCodePrismRule(inHash);
    		
    		model.put("RESULT", resultMap);
    		return null;
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		return ex.getMessage();
    	}
    }    
    /**
     * Although declared to throw, it catches every exception and returns its message like the
     * other handlers.
     */
    public String getSourceQualityDetail(HttpServletRequest req, HashMap model) throws Exception {
    	try{
    		HttpRequestWrapper wreq = this.getWrapper(req);
    		int viewPage		= wreq.getInt("viewPage",1);
			int	rowCount		= wreq.getInt("rowCount",10);
			String instId			= wreq.getString("INST_ID", "");
			String srcId			= wreq.getString("SRC_ID", "");
    		String ruleId 			= wreq.getString("RULE_ID", "");
    		// PAR_USER_ID is sent to the query as USER_ID, so the detail is filtered by the given
    		// user, not by the session user.
    		String parUserId 			= wreq.getString("PAR_USER_ID", "");

    		ValidationHelper.validNull(instId, "Select INST ID is null");
    		ValidationHelper.validNull(srcId, "Select SRC ID is null");
    		ValidationHelper.validNull(ruleId, "Select RULE ID is null");

    		HashMap inHash = new HashMap();
    		inHash.put("INST_ID", 			instId);
    		inHash.put("SRC_ID", 			srcId);
    		inHash.put("RULE_ID", 			ruleId);
    		inHash.put("USER_ID", 			parUserId);
    		inHash.put("VIEW_PAGE", 		String.valueOf(viewPage));
    		inHash.put("ROW_COUNT", 		String.valueOf(rowCount));
    		// Rows are sorted by file, then rule priority, then line, so each file's findings stay
    		// together.
    		inHash.put("ORDER_BY", " ORDER BY FILE_FULL_NAME, RULE_PRIORITY1, LINE_NUMBER");
    		
    		SourceQualityMgr sourceQualityMgr = new SourceQualityMgr();
    		List returnHash = sourceQualityMgr.getSourceQualityDetail(inHash);
    		
    		model.put("INST_ID", 		instId);
    		model.put("SRC_ID", 		srcId);
    		model.put("PAR_USER_ID", 		parUserId);
    		model.put("RULE_ID", 		ruleId);
    		model.put("RESULT_LIST", 	returnHash);
    		
    		return null;
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		return ex.getMessage();
    	}
    }
    
    /**
     * 선택된 리소스를 Conf Map에 등록한다.
     * 
     * @param req
     * @param res
     * @param model
     * @return
     */
    @SuppressWarnings("unchecked")
    public String saveResourceMapConf(HttpServletRequest req, HttpServletResponse res, HashMap model) {
   	 try {
   		 String[] checkedResIds = this.getWrapper(req).getParameterValues("CHECK_RES_ID");
   		 String resIds = "";
   		 
   		 // Nothing is written when nothing is checked; IS_SELECTED tells the view which case
   		 // happened.
   		 if(checkedResIds != null && checkedResIds.length > 0) {
   			 HashMap inputHash = new HashMap();
		     	 WebHelper.req2HashMap(req, inputHash);
		     	 inputHash.put("SELECT_LIST", checkedResIds);
		     	 inputHash.put("UPD_DT", DateUtil.getCurrentTime());
		     	 inputHash.put("USER_ID", this.getUserId(req));
		     	 // REQ_TYPE "READY" is set after the request parameters are copied, so it applies
		     	 // to every new approval entry.
		     	 inputHash.put("REQ_TYPE", "READY");
		     
		     	 //conf map에 등록
		     	 CheckOutInReqMgr checkOutInReqMgr = new CheckOutInReqMgr();
		     	 checkOutInReqMgr.mappingSelectedResourceToInstanceIntoConfMap(inputHash);
		     	 model.put("IS_SELECTED", "Y");
		     	 
   		 } else {
   			 model.put("IS_SELECTED", "N");
   		 }
		     	 
   		 return null;  
   	 } catch (Exception ex) {
   		 ex.printStackTrace();
   		 return ex.getMessage();
   	 }
    }
    
    /**
     * 승인요청 화면
     * 
     * @param req
     * @param res
     * @param model
     * @return
     * @throws Exception 
     */
    public String getResourceMapConf(HttpServletRequest req, HttpServletResponse res, HashMap model) throws Exception {
    	try {
    		String userId = this.getHelper(req).getUserId().toString();
    		
    		// The default approver role and the approval switch both come from CF_OPTIONS codes;
    		// either may be null if not configured.
    		model.put("DEFAULT_CONF_ROLE_ID", CodeServiceUtil.findCode("CF_OPTIONS", "REQUEST_CONF_ROLE_ID"));
    		model.put("USER_ID", userId);
    		model.put("REQUEST_CONF_YN", CodeServiceUtil.findCode("CF_OPTIONS", "REQUEST_CONF_YN"));
    		
			return null;
    	}catch(Exception ex) {
    		ex.printStackTrace();
    		return ex.getMessage();
    	}
    }	

    public String getArtifactsUploadInfo(HttpServletRequest req, HttpServletResponse res, HashMap model){
    	try{
    		String userId = this.getHelper(req).getUserId().toString();
    		
    		ArrayList myArtifactCollectList=new ArrayList();
    		ArrayList myArtifactBizList=new ArrayList();
    		
    		ArrayList tempBizList=new ArrayList();
    		
			CacheResultSet crs=CFAppInit.getResourceManager().getCollectListByUserAuth(userId);
			
			// Only collects whose REP_TYPE_CD is "O" are kept, and each row's full map goes into
			// the collect list.
			while(crs.next()){
				if("O".equals(crs.getString("REP_TYPE_CD"))){
					myArtifactCollectList.add(crs.getMap());
					
					HashMap myArtifactBizMap=new HashMap();
					myArtifactBizMap.put("BIZ_ID", crs.getString("BIZ_ID"));
					myArtifactBizMap.put("BIZ_NM", crs.getString("BIZ_NM"));
					
					//BIZ_ID가 없는 경우에만 세팅
					if(!tempBizList.contains(crs.getString("BIZ_ID"))){
						myArtifactBizList.add(myArtifactBizMap);
						tempBizList.add(crs.getString("BIZ_ID"));
					}
				}
			}
			
			// The code list is copied into a new ArrayList before being put into the model.
			ArrayList codeList=new ArrayList(CodeServiceUtil.getCodeList("ARTIFACT_TYPE"));
			
			model.put("ARTIFACT_COLLECT_INFO_LIST", myArtifactCollectList);
			model.put("ARTIFACT_TYPE", codeList);
			model.put("USER_ID", userId);
			model.put("LANG_TYPE", getLangCd(req));
			
			model.put("ARTIFACT_BIZ_LIST", myArtifactBizList);
			
			
			return null;
    		
    	}catch(Exception ex){
    		ex.printStackTrace();
    		return ex.getMessage();
    	}
    }
    /**
     * upload artifact
     * 
     * @param req
     * @param res
     * @param model
     * @return
     */

     public String artifactUpload(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	 try{
		 	// The request is parsed as multipart so that the files and form fields can both be
		 	// read.
		 	MultipartRequest wreq=new MultipartRequest(req);
		 	
    		String instId = wreq.getString("INST_ID","");
		 	String userId = this.getUserId(req);
	    	// No task id is used for artifact uploads; the empty string is passed to the runner.
	    	String taskId="";
	    	String locale = this.getLangCd(req);
		 	
		 	String[] attachFileName = wreq.getParameterValues("ATTACH_FILE_NM");
		 	wreq.getParameterValues("ARTIFACT_TYPE");
		 	String[] artifactTypeNm = wreq.getParameterValues("ARTIFACT_TYPE_NM");
		 	AttachFileDataSource[] attachFile = wreq.getAttachFiles("ATTACH_FILE");
		 	String[] collectId = wreq.getParameterValues("COLLECT_ID");
		 	
		 	String[] collectNm = wreq.getParameterValues("COLLECT_NAME");
		 	String[] bizNm = wreq.getParameterValues("BIZ_NM");
		 	
		 	if(StringHelper.isNull(instId)){
    			throw new Exception("Instance ID is null");
    		}
    		
    		// At least one file is required, and COLLECT_ID must have exactly one value per file;
    		// ATTACH_FILE_NM, ARTIFACT_TYPE_NM, COLLECT_NAME and BIZ_NM are read by the same
    		// index.
    		if(attachFile==null || attachFile.length==0){
    			throw new Exception("Attach files are empty");
    		}
		 	
    		if(attachFile!=null && attachFile.length >0 ){
    			if(collectId==null || collectId.length != attachFile.length ){
    				throw new Exception("Invalid Collect ID");
    			}
    		}
    		
    		int forLoop = attachFile.length;
    		
	    	ResourceRunner runner=new ResourceRunner();
    		
			ResourceBean[] beans=new ResourceBean[forLoop];
			ArrayList resultList=new ArrayList();
    		
    		for(int i=0;i<forLoop;i++){
        		ResourceBean bean=new ResourceBean();
        		
        		// A type or file name with a ".." segment aborts the whole upload before the
        		// runner is called.
        		if(hasParentSegment(artifactTypeNm[i]) || hasParentSegment(attachFileName[i])) {
        			throw new Exception("Invalid file name");
        		}
        		
        		bean.setCollectId(collectId[i]);//collectid
        		// The artifact type name becomes a one-level folder, e.g. type "docs" gives
        		// "/docs/".
        		bean.setResPath("/"+artifactTypeNm[i]+"/");
        		bean.setResName(attachFileName[i]);
        		bean.setSource(attachFile[i].getSource());
        		
        		bean.setUserId(userId);
        		bean.setInstId(instId);
        		// Uploaded artifacts are stored locked ("Y").
        		bean.setIsLock("Y");
        		
        		beans[i]=bean;
    		}
    		
			try {
				// The runner records its outcome on each bean; the loop below turns each bean into
				// a result row.
				runner.checkIn(instId, taskId, userId, locale, beans);
				
	    		for(int i=0;i<forLoop;i++){
	    			HashMap map=new HashMap();
	        		
					map.put("COLLECT_NAME", collectNm[i]);			
					map.put("BIZ_NM", bizNm[i]);			
					map.put("ARTIFACT_TYPE_NM", artifactTypeNm[i]);			
					map.put("ATTACH_FILE_NM", attachFileName[i]);			
					map.put("MESSAGE", "");			
					
					// MESSAGE defaults to empty, and ERROR_CODE is added only when the bean has a
					// non-empty message.
					if(beans[i].getMessage() != null && beans[i].getMessage().length()>0 ){
						map.put("MESSAGE", beans[i].getMessage());
						map.put("ERROR_CODE", beans[i].getErrCode());
					}
					
					resultList.add(map);
	    		}
				
			} catch(ResourceException e){
				String msg=e.getMessage();
				return msg;
			} catch (Exception e) {
				logger.println(1, "["+

		    			"**"+
	    		this.getClass().getSimpleName()+"] : "+e.getMessage());
				return e.getMessage();
			}
    		
    		model.put("RESULT_LIST", resultList);
		    return null;    		
    	 } catch(Exception e) {
    		 e.printStackTrace();
    		 return e.getMessage();
    	 }
    }

    /**
     * check in
     * 
     * @param req
     * @param res
     * @param model
     * @return
     */

     public String checkIn(HttpServletRequest req, HttpServletResponse res, HashMap model) {
    	 try{
 		 	// Files arrive as multipart attachments; the n-th RES_ID names the resource for the
 		 	// n-th file.
 		 	MultipartRequest wreq=new MultipartRequest(req);
		 	
    		String instId = wreq.getString("INST_ID","");
		 	String userId = this.getUserId(req);
	    	String taskId=wreq.getString("TASK_ID");
	    	String locale = this.getLangCd(req);
		 	
		 	String[] resIds = wreq.getParameterValues("RES_ID");
		 	AttachFileDataSource[] attachFile = wreq.getAttachFiles("ATTACH_FILE");
		 	
    		if(StringHelper.isNull(instId)){
    			throw new Exception("Instance ID is null");
    		}
    		
    		// At least one file is required; fewer RES_ID values than files throws an index error
    		// in the loop, which the outer catch returns.
    		if(attachFile==null || attachFile.length==0){
    			throw new Exception("CheckIn files are empty");
    		}
    		
    		int forLoop = attachFile.length;
    		
	    	ResourceRunner runner=new ResourceRunner();
    		
			ResourceBean[] beans=new ResourceBean[forLoop];
			ArrayList resultList=new ArrayList();
    		
    		for(int i=0;i<forLoop;i++){
        		ResourceBean bean=new ResourceBean();
        		
        		bean.setSource(attachFile[i].getSource());
        		
        		bean.setUserId(userId);
        		bean.setInstId(instId);
        		bean.setResId(resIds[i]);
        		
        		beans[i]=bean;
    		}
    		
			try {
				runner.checkIn(instId, taskId, userId, locale, beans);
				// Same escaping as in checkInAtServer: backslashes are doubled before newlines
				// become "\n".
				model.put("RETURN_MSG", StringHelper.replaceStr(StringHelper.replaceStr(runner.extractMsg(beans), "\\", "\\\\"), "\n", "\\n"));
			} catch(ResourceException e){
				String msg=e.getMessage();
				return msg;
			} catch (Exception e) {
				logger.println(1, "["+

		    			"**"+
	    		this.getClass().getSimpleName()+"] : "+e.getMessage());
				return e.getMessage();
			}
			
		    //CR Approval 유무에 따른 deploy 정보 확인
		    CheckExistDeploy(instId, model);
		    // RESULT_LIST is built from the beans after the runner has written its results to
		    // them.
		    resultList.addAll(runner.toList(beans));
    		model.put("RESULT_LIST", resultList);
		    return null;    		
    	 } catch(Exception e) {
    		 e.printStackTrace();
    		 return e.getMessage();
    	 }
    }
     
	/**
	 * Both paths are made canonical, so ".." and symbolic links are resolved before the
	 * comparison; a baseDir of "/tmp/u1" accepts "/tmp/u1/x" but rejects "/tmp/u10/x" and the
	 * folder itself, because of the separator appended to base.
	 */
	private static boolean isInsideDir(String baseDir, String path) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.startsWith(base + File.separator);
	}

	/**
	 * Splits on '/' or '\' and reports true when any trimmed segment is exactly "..", e.g. "a/
	 * ../b" is true and "a..b" is false; null counts as no parent segment.
	 */
	private static boolean hasParentSegment(String path) {
		if(path == null) {
			return false;
		}
		for(String seg : path.split("[/\\\\]")) {
			if("..".equals(seg.trim())) {
				return true;
			}
		}
		return false;
	}

  //CR Approval 유무에 따른 deploy 정보 확인 
	public void CheckExistDeploy(String instId, HashMap model) throws Exception {
		// The result set is declared outside the try so the finally block can release it whether
		// or not the query succeeds.
		CacheResultSet crset = null;
		
		try {
			HashMap inHash = new HashMap();
    		inHash.put("INST_ID", instId);
    		// SYS_TYPE "R" asks for deploy entries of that type for the instance.
    		inHash.put("SYS_TYPE", "R");  
    		
			DeployManager deployManager  = new DeployManager();
			crset = deployManager.findByInstIdNSysType(inHash);
			List deployInfo = DBHelper.cacheResultSet2List(crset);
			
			if(deployInfo != null && deployInfo.size() > 0) {
				for(int i=0; i < deployInfo.size(); i++) {
					HashMap map = (HashMap)deployInfo.get(i);
					// The flag is set to "Y" on the first row whose SYS_TYPE is "R" and is never
					// set to "N", so callers must treat its absence as no.
					if("R".equals(StringHelper.evl(map.get("SYS_TYPE"),""))){ 
						model.put("EXIST_DEPLOY_INFO_YN", "Y");
						break;
					}
				}
			}
		} catch (Exception e) {
			// Errors are printed and not rethrown, so a failed lookup only leaves the flag unset
			// and the calling check-in continues.
			e.printStackTrace();
		} finally {
			DBHelper.release(crset); 
		}
	}	
}
