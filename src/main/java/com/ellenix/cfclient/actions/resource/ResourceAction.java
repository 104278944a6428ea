/*
 * Serves requests about development resources by routing the CALL_TYPE value in the request map to
 * one private handler, which lists, maps, unmaps, marks for deletion, searches, zips or saves
 * resources. Each handler reads its inputs from pHash and often writes normalized or
 * session-derived values (instance id, user id, language) back into it, because the resource
 * manager, runner or finder it calls takes that same map as query input. Rows go to output through
 * genOutputHash, and scalar results collect in param, which is passed with output to genParamHash.
 * execute creates output and param once per call and shares them with the handler. deleteReady and
 * deleteCancel finish by calling getDevelopList, so the refreshed list is returned together with
 * their own result values.
 */
package com.ellenix.cfclient.actions.resource;

import com.ellenix.cf.rt.deploy.DeployManager;
import com.ellenix.cf.rt.resources.IResourceManager;
import com.ellenix.cf.rt.resources.ResourceDAO;
import com.ellenix.cf.rt.resources.ResourceFinder;
import com.ellenix.cf.rt.resources.SynchronizeManager;
import com.ellenix.cf.rt.resources.run.ResourceRunner;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.PathHelper;
import com.ellenix.cf.web.CFAppInit;
import com.ellenix.cfclient.actions.checkoutinreq.CheckOutInReqMgr;
import com.ellenix.cfclient.deploy.RemoteFileManager;
import com.ellenix.express.server.actions.ExpressAction;
import com.ellenix.express.server.dao.MCommonDAOSingle;
import com.ellenix.express.util.DateUtil;
import com.itplus.common.server.user.SessionHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

public class ResourceAction extends ExpressAction{

    public ResourceAction() {
        super();
    }
    /**
     * <p>
     * 입출력에 대한 기본 실행
     * </p>
     * @param pHash
     * @return
     * @throws Exception
     */
    public HashMap execute(HashMap pHash) throws Exception {
    	// One output map and one param map are created per call and shared by whichever handler
    	// runs, so values a handler puts in param before failing are still returned.
    	HashMap output = new HashMap();    	
    	HashMap param = new HashMap();
    	
        try {    		
    		// A missing CALL_TYPE becomes "", which matches no branch, so an empty output map is
    		// returned.
    		String callType = StringHelper.evl(pHash.get("CALL_TYPE"),"");
    		if("GET_DEVELOP_LIST".equals(callType))
    			getDevelopList(pHash, output, param);
    		else if("GET_SOURCE_QUALITIY_LIST".equals(callType)) 
    			getSrcQualityList(pHash, output, param);
    		
    		else if("GET_DEVELOP_LIST_VIEW".equals(callType)) 
    			getDevelopListView(pHash,output,param);    	
    		else if("SELECT_CANCEL_FROM_DEVELOP_LIST".equals(callType)) {
    			selectCancel(pHash, output, param);           		
    		}    		
    		else if("SELECT_FROM_DEVELOP_LIST".equals(callType)) {
    			// FROM_CONF defaults to "NO". Only the exact value "YES" routes to selectForConf,
    			// and any other value goes to select.
    			String fromConf = StringHelper.evl(pHash.get("FROM_CONF"),"NO");
    			if("YES".equals(fromConf)) {
    				selectForConf(pHash, output, param);      				
    			}
    			else {
    				select(pHash,output, param);    			
    			}
    		}
    		else if("DELETE_READY".equals(callType)) 
    			deleteReady(pHash, output, param);
    		
    		else if("DELETE_CANCEL".equals(callType)) 
    			deleteCancel(pHash, output, param);    	
    		
    		else if("RESOURCE_SEARCH_LIST".equals(callType))
    			getSearchResourceList(pHash, output, param);
    		
    		else if("GET_ADD_RELATIVE_RES_LIST".equals(callType))
    			getAddRelativeResList(pHash, output, param);
    		
    		else if("SAVE_ADD_RELATIVE_RES_LIST".equals(callType))
    			saveAddRelativeResList(pHash, output, param);
    		
    		else if("RESOURCE_TEXT_SEARCH".equals(callType))
    			resourceTextSearch(pHash, output, param);
    		
    		else if("CHECKOUT_LIST".equals(callType))
    			getCheckOutList(pHash, output, param);
    		
    		else if("GET_SOURCE_ZIP".equals(callType))
    			getSourceZip(pHash, output, param);
    	} catch (Exception e) {
    		// Exceptions rethrown by the handlers end here. The message is stored under MESSAGE
    		// next to any ERROR_MESSAGE a handler already set, so the caller gets a normal map
    		// instead of an exception.
    		param.put("MESSAGE", e.getMessage());
        	genParamHash(output,param);
    		e.printStackTrace();
    	} 
    	return output;
    }
    
    /**
     * 선택 된 자산에 대해 zip 파일 생성 후 간접 다운로드를 위한 파일명 반환 
     * @param pHash
     * @param output
     * @param param
     * @throws Exception
     */
    private void getSourceZip(HashMap pHash, HashMap output, HashMap param) throws Exception {
    	List gridData = super.getGridData(pHash);
    	RemoteFileManager mng = new RemoteFileManager();
    	// The name combines INST_ID and the session user id: INST_ID "100" and user 7 give
    	// "src_100_7". An absent INST_ID throws NullPointerException here, which execute reports
    	// as MESSAGE.
    	String zipFileName = "src_"+pHash.get("INST_ID").toString()+"_"+super.getSessionHelper().getUserId();
    	
    	HashMap resMap = mng.repoFilesMakeZipReturnMap(false, zipFileName, gridData);
    	// The ".zip" suffix is added only to the name returned to the client, giving
    	// "src_100_7.zip" for the example above.
    	resMap.put("ZIP_FILE_NAME", zipFileName+".zip");
    	genParamHash(output, resMap);
    }
    
    /**
     * <pre>
     * <b>Description :</b>
     * 개발 자산에 대한 소스 품질 조회 
     * </pre>
     * @param pHash
     * @param output
     * @param param
     * @throws Exception
     */
    private void getSrcQualityList(HashMap pHash, HashMap output,HashMap param) throws Exception
    {
        try
        {
            SessionHelper sessionHelper = this.getSessionHelper();
            String instId = StringHelper.evl(pHash.get("INST_ID"), "");
            String userId = sessionHelper.getUserId().toString();
            
            
            // Normalized values are written back into pHash because the resource manager reads its
            // query parameters from that same map. The language falls back to "ko-KR" when the
            // session has none.
            pHash.put("INST_ID", instId);
            pHash.put("USER_ID", userId);  
            pHash.put("SESS_LANG_TYPE",StringHelper.nvl(new SessionHelper(this.getSession()).getLangType(),"ko-KR"));
           
            IResourceManager resourceMgr = CFAppInit.getResourceManager();
            List dataList = null;
            // Only the exact value "Y" selects the writer-based query. Any other value, or a
            // missing key, uses the instance-wide query.
            if("Y".equals(pHash.get("ONLY_MY"))){
            	dataList = resourceMgr.findResourceListByInstIdNWriterForGrid(pHash);
           }else{
               dataList = resourceMgr.findResourceListByInstIdForGrid(pHash);
           }
          
            HashMap[] returnMap = null;
            
	    	// 소스품질 레벨이 1 이상인 자산만 보여지도록 필터링
            if (dataList != null) {
            	ArrayList list = new ArrayList();
            	for(int i = 0; i < dataList.size(); i++) {
  		    	  Map temp = (HashMap)dataList.get(i);
  		    	  // SRC_QUALITY_LVL must be a BigDecimal, and a row without it throws
  		    	  // NullPointerException. A level of 2 is kept, while 0 or a negative level is
  		    	  // dropped.
  		    	  if(((BigDecimal)temp.get("SRC_QUALITY_LVL")).intValue() > 0){
  		    		list.add(temp);
  		    	  }
  		    	}
            	returnMap = (HashMap[])(list.toArray(new HashMap[list.size()]));
            } else {
            	// A null result is turned into an empty array, so the grid receives zero rows
            	// instead of failing.
            	dataList = new ArrayList();
            	returnMap = (HashMap[])(dataList.toArray(new HashMap[dataList.size()]));
            }
           
            genOutputHash(output, returnMap);
            
            // The user check runs after the query. A blank user id produces the INVALID_USER
            // message rather than an exception.
            if(StringHelper.isNull(userId))
            {
                param.put("MESSAGE", "INVALID_USER");
            }
            else
            {
                param.put("MESSAGE", "");
            }
            genParamHash(output,param);
            
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    
    /**
     * <pre>
     * <b>Description :</b>
     * 개발자산(SO 자원)을 변경 으키치 및 인스턴스와 매핑 한다.
     * </pre>
     * @param pHash
     * @param output
     * @param param
     * @throws Exception
     */
	private void select(HashMap pHash, HashMap output, HashMap param)throws Exception {
		ResourceRunner runner = new ResourceRunner();
		
		//RES ID 리스트 얻기 
		List list = super.getGridData(pHash);		
		// resIds and bizIds are parallel arrays sized to the grid rows, so index i in both comes
		// from the same row. mappingCR receives them with INST_ID, TASK_ID, the user id as an
		// Integer and the language code.
		String[] resIds = new String[list.size()];  
		String[] bizIds = new String[list.size()];
		for(int i =0; i < list.size();i++){
			Map info = (Map)list.get(i);
			resIds[i] = (String)info.get("RES_ID");
			bizIds[i] = (String)info.get("BIZ_ID");
			
		}
		
		//매핑을 수행한다. 
		runner.mappingCR(pHash.get("INST_ID"),pHash.get("TASK_ID"),Integer.valueOf(super.getSessionHelper().getUserId().intValue()),super.getLangCD(),resIds,bizIds);   
		
	}
	
	
	   /**
     * <pre>
     * <b>Description :</b>
     * 개발자산(SO 자원)을 변경 으키치 및 인스턴스와 매핑 한다.
     * </pre>
     * @param pHash
     * @param output
     * @param param
     * @throws Exception
     */
	private void selectForConf(HashMap pHash, HashMap output, HashMap param)throws Exception {
		//RES ID 리스트 얻기 
		List list = super.getGridData(pHash);		
		String[] checkedResIds = new String[list.size()];  
		for(int i =0; i < list.size();i++){
			Map info = (Map)list.get(i);
			checkedResIds[i] = (String)info.get("RES_ID");		
		}
		
		// checkedResIds is never null at this point. The length test alone skips the save when no
		// grid rows were sent.
		if(checkedResIds != null && checkedResIds.length > 0 ){
			HashMap inputHash = new HashMap();

			//해당 정보들을 저장한다.
			//저장해야 되는 정보는 작업에 대한 공통 정보와 리스트이다
			inputHash.put("INST_ID",(String) pHash.get("INST_ID"));// 인스턴스 아이디
			// SELECT_LIST carries the String array of RES_IDs, not a List.
			inputHash.put("SELECT_LIST",checkedResIds);// 변경 아이디 List			
			inputHash.put("UPD_DT",DateUtil.getCurrentTime() );//현재 일자 
			// The user id is stored as an int here, while most other handlers pass it as a String.
			inputHash.put("USER_ID",super.getSessionHelper().getUserId().intValue());//회원 번호
			inputHash.put("REQ_TYPE","READY");// READY 
				
			CheckOutInReqMgr cMgr = new CheckOutInReqMgr();
			// The manager stores the whole request in one call: the instance, the selected ids,
			// the time, the user and the "READY" request type.
			cMgr.mappingSelectedResourceToInstanceIntoConfMap(inputHash);
		}
		
	}
     
	 /**
     * <pre>
     * <b>Description :</b>
     * 리소스 내용내에서 검색할 수 있는 검색 엔진
     * </pre>
     * @param pHash
     * @param output
     * @param param
     * @throws Exception
     */
	private void resourceTextSearch(HashMap pHash, HashMap output, HashMap param)throws Exception {
		IResourceManager resourceMgr = CFAppInit.getResourceManager();
		// The whole request map serves as the search criteria. The result set goes to output
		// directly and param is left untouched.
		CacheResultSet rs = resourceMgr.searchResourceText(pHash);
		genOutputHash(output, rs); 
	}
    
    
    
    
	
    /**
     * <pre>
     * <b>Description :</b>
     *     매핑되지 않은 업무를 제외하고 조회 하기 위한 코드 
     * </pre>
     * @param pHash
     * @param output
     * @param param
     * @throws Exception
     */
    private void getDevelopList(HashMap pHash, HashMap output,HashMap param) throws Exception
    {
        try
        {
            SessionHelper sessionHelper = this.getSessionHelper();
            String instId = StringHelper.evl(pHash.get("INST_ID"), "");
            String userId = sessionHelper.getUserId().toString();
            
            
            // USER_ID is added to pHash because the writer-based query below reads it. deleteReady
            // and deleteCancel also rely on this when they reuse pHash.
            pHash.put("INST_ID", instId);
            pHash.put("USER_ID", userId);  
            pHash.put("SESS_LANG_TYPE",StringHelper.nvl(new SessionHelper(this.getSession()).getLangType(),"ko-KR"));
           
            IResourceManager resourceMgr = CFAppInit.getResourceManager();
          
            List dataList = null;
            // This handler always uses the writer-based query, whereas getDevelopListView always
            // uses the instance-wide one.
            dataList = resourceMgr.findResourceListByInstIdNWriterForGrid(pHash);
            
            if(dataList==null)
               dataList = new ArrayList();
           
            //serverExport 여부 확인
            String serverExportYn ="";
            String localExportYn ="";
            CacheResultSet crset = resourceMgr.findServerExportYn(pHash);
            // Each row sets one flag. "Y" sets serverExportYn, and any other value, including null
            // (read as ""), sets localExportYn. Rows "Y" and "N" set both flags to "Y", and no
            // rows leave both as "".
            while(crset.next()) {
            	if("Y".equals(StringHelper.evl(crset.getString("SERVER_EXPORT_YN"), "")))
            		serverExportYn = "Y";
            	if(!"Y".equals(StringHelper.evl(crset.getString("SERVER_EXPORT_YN"), "")))
            		localExportYn = "Y";
            }
            param.put("SERVER_EXPORT_YN",serverExportYn );
            param.put("LOCAL_EXPORT_YN",localExportYn );
            
            // The list is converted to a HashMap array, so every row must be a HashMap or toArray
            // throws ArrayStoreException.
            HashMap[] returnMap = (HashMap[])(dataList.toArray(new HashMap[dataList.size()]));           
            genOutputHash(output, returnMap);
            
            if(StringHelper.isNull(userId))
            {
                param.put("MESSAGE", "INVALID_USER");
            }
            else
            {
                param.put("MESSAGE", "");
            }
            genParamHash(output,param);
            
        }
        catch(Exception e)
        {
            throw e;
        }
    }
    
    
    /**
     * <pre>
     * <b>Description :</b>
     * 요청 에 대하여 자산 정보 획득하는 코드 
     * </pre>
     * @param pHash
     * @param output
     * @param param
     * @throws Exception
     */
    private void getDevelopListView(HashMap pHash, HashMap output,HashMap param) throws Exception
    {
        try
        {
            SessionHelper sessionHelper = this.getSessionHelper();
            String instId = StringHelper.evl(pHash.get("INST_ID"), "");
            String userId = sessionHelper.getUserId().toString();
            
            // Unlike getDevelopList, USER_ID is not put into pHash here, and the query is not
            // limited by writer.
            pHash.put("INST_ID", instId); 
            pHash.put("SESS_LANG_TYPE",StringHelper.nvl(new SessionHelper(this.getSession()).getLangType(),"ko-KR"));
           
            IResourceManager resourceMgr = CFAppInit.getResourceManager();
          
            List dataList = null;
            dataList = resourceMgr.findResourceListByInstIdForGrid(pHash);
               
            if(dataList==null)
               dataList = new ArrayList();
           
            HashMap[] returnMap = (HashMap[])(dataList.toArray(new HashMap[dataList.size()]));           
            genOutputHash(output, returnMap);
            
            if(StringHelper.isNull(userId))
            {
                param.put("MESSAGE", "INVALID_USER");
            }
            else
            { 
                param.put("MESSAGE", "");
            }
            genParamHash(output,param);
            
        }
        catch(Exception e)
        {
            throw e;
        }
    }
    
    private void selectCancel(HashMap pHash ,HashMap output, HashMap param) throws Exception{
	    ResourceRunner runner = new ResourceRunner();
	    try{
		    	//여러 confs ...
		    	String checkResId = StringHelper.evl(pHash.get("CHECK_RES_ID"),"");		    				    				    				       
		    	// CHECK_RES_ID is split by StringHelper.split into the id array for
		    	// cancelMappingCR. Here the user id is passed as a String, while select passes it
		    	// as an Integer.
		    	runner.cancelMappingCR((String)pHash.get("INST_ID"),(String)pHash.get("TASK_ID"),this.getSessionHelper().getUserId().toString(),this.getLangCD(), StringHelper.split(checkResId));				
	    	}catch(Exception e){
	    		// ERROR_MESSAGE is recorded before rethrowing, so execute returns it alongside
	    		// MESSAGE.
	    		param.put("ERROR_MESSAGE", e.getMessage());
	    		throw e;	    		
	    }	    
    }
    
    
	private void deleteReady(HashMap pHash,HashMap output, HashMap param) throws Exception{
    	try{    		    		
	    	SessionHelper sessionHelper = this.getSessionHelper();
	    	String instId = StringHelper.evl(pHash.get("INST_ID"), "");
	    	String userId = sessionHelper.getUserId().toString();
	    	String checkResId = StringHelper.evl(pHash.get("CHECK_RES_ID"), "");
	    	// With IS_SYNC "Y", both the instance id and the id list come from the synchronize
	    	// path instead of the request.
	    	String isSync = StringHelper.evl(pHash.get("IS_SYNC"),"");
	    	
	    	// XML기반 리소스 SYNC 작업 처리
    		 if("Y".equals(isSync)){
    			 HashMap instIdInHash = new HashMap();
    			 instIdInHash.put("USER_ID", userId);
    			 // The instance id is looked up from the user id alone, which replaces any INST_ID
    			 // sent in the request.
    			 instId = (new SynchronizeManager()).getInstIdForSynchronize(instIdInHash);
    			 
    			// Non-blank RES_IDs from the grid are joined with commas: rows "A", "" and "B"
    			// give "A,B". When the grid is empty, the request's CHECK_RES_ID is kept.
    			List gridDataList = super.getGridData(pHash);
    			if(gridDataList!=null && gridDataList.size()>0){
	       			String tempCheckResId = "";
	       			for(int i =0; i < gridDataList.size();i++){
	       				HashMap gridData = (HashMap)gridDataList.get(i);
	       				
	       				String resId = StringHelper.evl(gridData.get("RES_ID"),"");
	       				if("".equals(resId)){
	       					continue;
	       				}else{
	       					if(tempCheckResId.length()>0) tempCheckResId+=",";
		       				tempCheckResId+=resId;  	       					
	       				}   							
	       			}	       			
	       			checkResId = tempCheckResId;
    			}
	       		
	    	}
    		 
	    	// The final values go back into pHash because both the manager's deleteReady and the
	    	// later getDevelopList read them from it.
	    	pHash.put("INST_ID",instId);
	    	pHash.put("USER_ID",userId);
	    	pHash.put("CHECK_RES_ID",checkResId);
	    		HashMap resultMap = CFAppInit.getResourceManager().deleteReady(pHash);
	    		if( resultMap!=null){
	    			// Only non-null results are copied, so param never gains entries with null
	    			// values from this step.
	    			if(resultMap.get("WORKING_RESOURCE")!=null) param.put("WORKING_RESOURCE",resultMap.get("WORKING_RESOURCE"));    		
	    			if(resultMap.get("ERROR_MESSAGE")!=null) param.put("ERROR_MESSAGE",resultMap.get("ERROR_MESSAGE"));
	    		}	    		
    		// getDevelopList returns the refreshed list and overwrites MESSAGE. It keeps the
    		// WORKING_RESOURCE and ERROR_MESSAGE already put in param.
    		getDevelopList(pHash, output,param);
    	}catch(Exception e){
    		param.put("ERROR_MESSAGE", e.getMessage());
    		throw e;
    	}
    }

    
    private void deleteCancel(HashMap pHash, HashMap output,HashMap param) throws Exception{
      	try{
    	    	SessionHelper sessionHelper = this.getSessionHelper();
    	    	String instId = StringHelper.evl(pHash.get("INST_ID"), "");
    	    	String userId = sessionHelper.getUserId().toString();
    	    	String checkResId = StringHelper.evl(pHash.get("CHECK_RES_ID"), "");
    	    	String isSync = StringHelper.evl(pHash.get("IS_SYNC"),"");
    	    	
       		 if("Y".equals(isSync)){
       			 HashMap instIdInHash = new HashMap();
       			 instIdInHash.put("USER_ID", userId);
       			 instId = (new SynchronizeManager()).getInstIdForSynchronize(instIdInHash);
       			 
       			List gridDataList = super.getGridData(pHash);
       			if(gridDataList!=null && gridDataList.size()>0){
   	       			String tempCheckResId = "";
   	       			for(int i =0; i < gridDataList.size();i++){	  
   	       				HashMap gridData = (HashMap)gridDataList.get(i);
   	       				
   	       				String resId = StringHelper.evl(gridData.get("RES_ID"),"");
   	       				if("".equals(resId)){
   	       					continue;
   	       				} 
   	       				// Blank ids were skipped above, so a comma is added only between two real
   	       				// ids.
   	       				if(tempCheckResId.length()>0) tempCheckResId+=",";
   	       				tempCheckResId+=resId;  	       				
   	       			}	       			
   	       			checkResId = tempCheckResId;
       			}
    		 }
       		

    	    	pHash.put("INST_ID",instId);
    	    	pHash.put("USER_ID",userId);
    	    	pHash.put("CHECK_RES_ID",checkResId);
    	    	    		
    	    	// param is emptied before the manager call, so only this call's results and what
    	    	// getDevelopList adds are returned.
    	    	param.clear();
	    	    HashMap resultMap = CFAppInit.getResourceManager().deleteCancel(pHash);
		    	if( resultMap!=null){
	    			if(resultMap.get("WORKING_RESOURCE")!=null) param.put("WORKING_RESOURCE",resultMap.get("WORKING_RESOURCE"));    		
	    			if(resultMap.get("ERROR_MESSAGE")!=null) param.put("ERROR_MESSAGE",resultMap.get("ERROR_MESSAGE"));
	    		}	    		
	    		getDevelopList(pHash, output,param);
	    		
    	}catch(Exception e){
    		param.put("ERROR_MESSAGE", e.getMessage());
    		throw e;
    	}
    }
    
    
    /**
     * <pre>
     * <b>Description :</b>
     * 변경 사항 중 자원 검색 처리 부분 
     * </pre>
     * @param pHash
     * @param output
     * @param param
     */
    private void getSearchResourceList(HashMap pHash, HashMap output,HashMap param) throws Exception
    {
        try
        { 
            SessionHelper sessionHelper = this.getSessionHelper();
            String bizId = StringHelper.evl(pHash.get("BIZ_ID"), "");
            String collectId = StringHelper.evl(pHash.get("COLLECT_ID"), "");
            String spath = StringHelper.evl(pHash.get("SPATH"), "");
            String sname = StringHelper.evl(pHash.get("SNAME"), "");
            String userId = sessionHelper.getUserId().toString();
             
            // Missing criteria are stored back as "" rather than null, so the dynamic finder
            // receives empty strings.
            pHash.put("BIZ_ID", bizId);
            pHash.put("COLLECT_ID", collectId);
            pHash.put("SPATH", spath);
            pHash.put("SNAME", sname);

            ResourceFinder rFinder = new ResourceFinder();
            List dataList = rFinder.findResourceListByDynamicParam(pHash);
            
            if(dataList==null)
               dataList = new ArrayList();
         
            // The list is passed as is. A null from the finder was replaced by an empty list, so
            // the grid gets zero rows.
            genOutputHash(output, dataList);
            
            if(StringHelper.isNull(userId))
            {
                param.put("MESSAGE", "INVALID_USER");
            }
            else
            {
                param.put("MESSAGE", "");
            }
            genParamHash(output,param);
            
        }
        catch(Exception e)
        {
            throw e;
        }
    }
    
    
    /**
     * <pre>
     * <b>Description :</b>
     * 연관된 자원들을 검색 하기 위한 로직 
     * </pre>
     * @param pHash
     * @param output
     * @param param
     * @throws Exception
     */
    public void getAddRelativeResList(HashMap pHash, HashMap output, HashMap param) throws Exception {
    	
    	try {
	    	HashMap inHash = new HashMap();
	    	// The SEL_-prefixed request keys are renamed to the names the manager's query expects.
	    	// Their values are not normalized and may be null.
	    	inHash.put("BIZ_ID",  pHash.get("SEL_BIZ_ID"));
	    	inHash.put("RES_PATH",  pHash.get("SEL_RES_PATH"));
	    	inHash.put("RES_NAME",  pHash.get("SEL_RES_NAME"));
	    	
	    	IResourceManager resM =  CFAppInit.getResourceManager();    	
	    	CacheResultSet rs = resM.findResourceListByBizIdNResPathNResName(inHash);
	    	genOutputHash(output, rs);	    	
			
		} catch (Exception e) {
			param.put("ERROR_MESSAGE", e.getMessage());
			throw e;
		}
    	
    }

    
    
    /**
     * <pre>
     * <b>Description :</b>
     * 연관된 자원들을 서버에 반영 하기 위한 로직 
     * </pre>
     * @param pHash
     * @param output
     * @param param
     * @throws Exception
     */
    public void saveAddRelativeResList(HashMap pHash, HashMap output,HashMap param) throws Exception {
	   
    	ResourceDAO resDAO = null;
	   try {

    		DeployManager deployMgr = new DeployManager();
    		resDAO = new ResourceDAO();
    		// The transaction begins before the empty-selection check. With no rows, nothing is
    		// committed, and the finally block still releases the DAO.
    		resDAO.begin();
    		List list = super.getGridData(pHash);
    		if(list==null||list.size()==0){
    			param.put("IS_NOT_SELECTED", "Y");
    		}else{
	    		
	    	   	HashMap inHash = new HashMap();
	    	   	inHash.put("INST_ID", StringHelper.evl(pHash.get("INST_ID"),""));
	    	   	inHash.put("SYS_TYPE", "S");
	    	   	inHash.put("ADD_TYPE", pHash.get("ADD_TYPE"));
	    	   	inHash.put("ADD_RELATIVE_RES_LIST", list);
	    	   	// The same input map is saved twice in one transaction, first with SYS_TYPE "S"
	    	   	// and then, after mutation, with "R".
	    	   	deployMgr.saveAddRelativeResList(resDAO, inHash);
	    	   	inHash.put("SYS_TYPE", "R");
	    	   	deployMgr.saveAddRelativeResList(resDAO, inHash);
	    	   	// The commit comes only after both saves, so a failure in the "R" save also rolls
	    	   	// back the "S" save.
	    	   	resDAO.commit();
    		}
    	}
    	catch (Exception e) {
    		// Any failure rolls back the open transaction before rethrowing. release in finally
    		// runs on every path.
    		DBHelper.rollback(resDAO);
			throw e;
		}
    	finally{
    		DBHelper.release(resDAO);
    	}
    }
    
    /**
     * <pre>
     * <b>Description :</b>
     * 체크아웃 된 자원 들을 검색 하기 위한 로직 
     * </pre>
     * @param pHash
     * @param output
     * @param param
     * @throws Exception
     */
    private void getCheckOutList(HashMap pHash, HashMap output, HashMap param) throws Exception
    {
        try
        {
        	String userType 			= (String)pHash.get("userType");
            String INST_ID 				= StringHelper.evl(pHash.get("INST_ID"), ""); 
            String bizId 				= StringHelper.evl(pHash.get("BIZ_ID"), ""); 
            String CHECKOUT_USER 		= StringHelper.evl(pHash.get("CHECKOUT_USER"), ""); 
            String SNAME 				= StringHelper.evl(pHash.get("SNAME"), ""); 
            
            HashMap inHash = new HashMap();
    		String userId = this.getSessionHelper().getUserId().toString();
    		
    		// Only the exact value "SELF" limits the query to the session user. Otherwise no
    		// USER_ID is sent.
    		if("SELF".equals(userType)){
    			inHash.put("USER_ID", userId);
    		}
    		
    		inHash.put("INST_ID", INST_ID);
    		// BIZ_ID is sent only when non-empty, while CHECKOUT_USER and SNAME are always sent,
    		// even as "".
    		if(bizId.length()>0){
    			inHash.put("BIZ_ID", bizId);
    		}
    		inHash.put("CHECKOUT_USER", CHECKOUT_USER);
    		inHash.put("SNAME", SNAME);    		
    		
    		//query
    		MCommonDAOSingle dao = new MCommonDAOSingle();
    		List checkOutList = DBHelper.cacheResultSet2List(dao.executeQuery("cf.resources.VersionService.findCheckOutListByParam", inHash));           			
			
    		for (int i = 0; i < checkOutList.size(); i++) {
				HashMap map = (HashMap) checkOutList.get(i);
				map.put("RES_ID",StringHelper.evl(map.get("RES_ID"),""));				
				// FILE_PATH is derived from the whole row, after RES_ID has been turned from null
				// to "".
				map.put("FILE_PATH",PathHelper.getDevLastestFilePath(map));
				map.put("RES_PATH",StringHelper.evl(map.get("RES_PATH"),""));					
				map.put("CHECKOUT_USER_NM",StringHelper.evl(map.get("CHECKOUT_USER_NM"),""));
				// A 14-digit yyyyMMddHHmmss value is reformatted to yyyy-MM-dd HH:mm, which drops
				// the seconds.
				map.put("CHECKOUT_DT",DateHelper.format((String)map.get("CHECKOUT_DT"), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm") );
    		} 
            genOutputHash(output, checkOutList);
            
            if(StringHelper.isNull(userId))
            {
                param.put("MESSAGE", "INVALID_USER");
            }
            else
            {
                param.put("MESSAGE", "");
            }
            genParamHash(output,param);
            
        }
        catch(Exception e)
        {
            throw e;
        }
    }
 
}
