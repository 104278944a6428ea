/*
 * Dispatches merge-deploy requests on CALL_TYPE to a new DeployMergeManager per call. The
 * operations cover creating or removing the merged CR, reading, saving and deleting its CR
 * mapping, listing development servers and merge deploys, copying to the server and fetching the
 * deploy package. Read operations return their list through genOutputHash. Every path, including
 * an unknown CALL_TYPE, ends with a param block whose MESSAGE is empty on success or the exception
 * text on failure.
 */
package com.ellenix.site.actions.deploy;

import com.ellenix.express.server.actions.ExpressAction;
import com.ellenix.site.manager.deploy.DeployMergeManager;
import com.itplus.common.server.user.SessionHelper;

import java.util.HashMap;
import java.util.List;

import jspeed.base.util.StringHelper;

/**
 * Merge Deploy Action
 */
public class MergeDeployAction extends ExpressAction {    

	public HashMap execute(HashMap input) throws Exception {
		HashMap output = new HashMap();
		HashMap param = new HashMap();
		try{
			String CALL_TYPE = (String)input.get("CALL_TYPE");
			
			if("SAVE_MASTER".equals(CALL_TYPE)) { 
				// 병합배포 CR생성
				HashMap outHash = new HashMap();
				SessionHelper helper = new SessionHelper(getSession());
				// The creator is taken from the session, not the request; DUMMY_INST_ID is then
				// read back from input, so it reaches the client only if the save call stored it
				// in that map.
				input.put("USER_ID", helper.getUserId().toString());
				new DeployMergeManager().saveDummyCRForMultiInstId(input);
				
				outHash.put("DUMMY_INST_ID",input.get("DUMMY_INST_ID"));
				genOutputHash(output,outHash);
			}
			else if("DELETE_MASTER".equals(CALL_TYPE)) { 
				// 병합 배포 CR 취소
				new DeployMergeManager().removeDummyCRForMultiInstId(input);
			}
			else if("GET_CR_MAP".equals(CALL_TYPE)) { 
				// 병합 대상 CR 조회
				List list = new DeployMergeManager().getMultiDeployCRList(input);
				genOutputHash(output,list);
			}
			else if("SAVE_CR_MAP".equals(CALL_TYPE)) { 
				// 병합배포 CR Mapping
				new DeployMergeManager().saveMultiDeployCRMap(input);
			}
			else if("DELETE_CR_MAP".equals(CALL_TYPE)) { 
				// 병합배포 CR 삭제
				new DeployMergeManager().removeMultiDeployCRMap(input);
			}
			else if("GET_DEVELOP_LIST".equals(CALL_TYPE)) { 
				// 병합배포 개발서버 가져오기
				input.put("SESS_LANG_TYPE", StringHelper.nvl(new SessionHelper(getSession()).getLangType(),"ko-KR"));
				List list = new DeployMergeManager().getMultiDeployDevelopList(input);
				genOutputHash(output,list);				
			}
			else if("COPY_TO_SERVER".equals(CALL_TYPE)) { 
				// 라인단위 ServerCopy
				new DeployMergeManager().copyToServer(input);
			}
			else if("MERGE_DEPLOY_LIST".equals(CALL_TYPE)) { 
				// 병합 배포 조회_params
				HashMap inHash = new HashMap();
				inHash.put("DEPLOY_TITLE", StringHelper.evl(input.get("DEPLOY_TITLE"), ""));
				// Hyphens are stripped, so a yyyy-MM-dd value becomes yyyyMMdd; only these three
				// filters reach the query, not the rest of the request.
				inHash.put("DT_FROM", StringHelper.evl(input.get("WRITE_DT_FROM"), "").replaceAll("-", ""));
				inHash.put("DT_TO", StringHelper.evl(input.get("WRITE_DT_TO"), "").replaceAll("-", ""));
				
				List list = new DeployMergeManager().getMergeDeployList(inHash);
				genOutputHash(output,list);
			}
			else if("GET_PART_WEB".equals(CALL_TYPE)) { 
				// 운영서버 요청/운영 복구 Deploy Package
				new DeployMergeManager().partWebGetNPush(input);
			}


			
			param.put("MESSAGE","");
            genParamHash(output,param);      
			
		}catch(Exception e){
			param.put("MESSAGE", e.getMessage());
            genParamHash(output, param);
			e.printStackTrace();
		}
		return output;
	}
}
