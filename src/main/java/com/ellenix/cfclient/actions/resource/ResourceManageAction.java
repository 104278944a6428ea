/*
 * Serves resource-management requests: CALL_TYPE selects either listing the resources of one
 * business id or changing their management type. Each branch validates required keys, then passes
 * the full request map to a ResourceManageManager that is created on first use and reused by this
 * action. Results go to output through genOutputHash and genParamHash, and exceptions become a
 * MESSAGE entry instead of propagating.
 */
package com.ellenix.cfclient.actions.resource;

import com.ellenix.cf.util.ValidationHelper;
import com.ellenix.express.server.actions.ExpressAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jspeed.base.log.LogService;
import jspeed.base.log.Logger;
import jspeed.base.util.StringHelper;

public class ResourceManageAction extends ExpressAction{
    private Logger logger      = LogService.getInstance().getLogger("cf.error.trace");
    
    private ResourceManageManager resManageManager = null;
    /**
     * The manager is created on the first call and then reused for the life of this action
     * instance.
     */
    public ResourceManageManager getManager(){
        if(resManageManager==null){
            resManageManager = new ResourceManageManager();
        }
        return resManageManager;
    }
    
    public ResourceManageAction() {
        super();
    }
    /**
     * 입출력에 대한 기본 실행         
     * @param pHash 
     * @return
     * @throws Exception
     */
    public HashMap execute(HashMap pHash) throws Exception {
    	HashMap output = new HashMap();    	
    	HashMap param = new HashMap();
    	
    	try {
    		String callType = StringHelper.evl(pHash.get("CALL_TYPE"),"");
    		if("GET_RES_MANAGE_LIST".equals(callType)){
    		    getResourceManageList(pHash,output,param);
    		}else if("CHANGE_MANAGE_TYPE".equals(callType)){     
    		    // The change has no return value. Success is reported only as an empty MESSAGE.
    		    changeResourceManageType(pHash);
    		    param.put("MESSAGE", "");
    		    genParamHash(output,param);
    		}
    		
            // This happens after the branches but without genParamHash, so an unknown CALL_TYPE
            // returns an empty output map.
            param.put("MESSAGE", "");
    	} catch (Exception e) {
    		// Validation failures from ValidationHelper arrive here, and their message becomes
    		// MESSAGE.
    		param.put("MESSAGE", e.getMessage());
        	genParamHash(output,param);
            e.printStackTrace();
	    } 
    	return output;
    }
    
    	    
    /**
     * <pre>
     * <b>Description :</b>
     * 리소스 관리 목록 정보 조회
     * 
     * 업무리스트 (개발원)
     * 업무리스트 (운영원)
     * 업무영향도 분석 시 사용
     * 
     * </pre>
     * @param pHash
     * @param output
     * @param param
     * @throws Exception
     */
    private void getResourceManageList(HashMap pHash, HashMap output,HashMap param) throws Exception{
        try{
            String bizId = StringHelper.evl(pHash.get("BIZ_ID"),"");
            String resPath = StringHelper.evl(pHash.get("FILE_PATH"),"");
            String resName = StringHelper.evl(pHash.get("FILE_NAME"),"");
            
            // BIZ_ID is required. FILE_PATH and FILE_NAME are read but not forwarded separately,
            // because the manager receives the whole pHash.
            ValidationHelper.validNull(bizId,"BIZ_ID is NULL");
            
            List resourceList = (List)this.getManager().getResourceManageList(pHash);             
            if(resourceList==null){
                resourceList = new ArrayList();
            }           
            genOutputHash(output,resourceList);        
            param.put("MESSAGE", "");
            genParamHash(output,param);        
        }catch(Exception e){
            throw e;
        }
    }
    
    private void changeResourceManageType(HashMap pHash) throws Exception{
        try{
            String checkResId = StringHelper.evl(pHash.get("CHECK_RES_ID"),"");
            String manageType = StringHelper.evl(pHash.get("MANAGE_TYPE"),"");
        

            // Both keys must be present before the manager is called, so a partial request changes
            // nothing.
            ValidationHelper.validNull(checkResId,"CHECK_RES_IDS is NULL");
            ValidationHelper.validNull(manageType,"MANAGE_TYPE is NULL");
            
            this.getManager().changeResourceMangeType(pHash);
        }catch(Exception e){
            throw e;
        }
    }

    
    


}
