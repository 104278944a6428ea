/*
 * Handles admin requests on code groups and their common codes, chosen by CALL_TYPE. It keeps the
 * CodeService cache in step with the CodeDAO and CodeGroupDAO tables. A new group goes only
 * through CodeService, while group updates and common-code changes write through a DAO, commit,
 * and then refresh the cached group. Each handler rethrows, so only execute turns a failure into
 * MESSAGE.
 */
package com.ellenix.cfclient.actions.mgr;

import com.ellenix.cf.rt.code.CodeDAO;
import com.ellenix.cf.rt.code.CodeGroupDAO;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.express.server.actions.ExpressAction;

import java.util.ArrayList;
import java.util.HashMap;

import jspeed.admin.code.CodeService;
import jspeed.admin.code.CommonCodeGroupModel;
import jspeed.admin.code.CommonCodeModel;
import jspeed.base.util.StringHelper;

public class CFCodeAction extends ExpressAction {

	/**
	 * An unknown or missing CALL_TYPE matches no branch and still returns the empty param hash; on
	 * failure the exception text goes into MESSAGE and the stack trace is printed instead of the
	 * exception being rethrown.
	 */
	public HashMap execute(HashMap input) throws Exception {
		HashMap output = new HashMap();
		HashMap param = new HashMap();

		try {

			String callType = StringHelper.evl(input.get("CALL_TYPE"), "");

			if ("SAVE_GROUP_CODE".equals(callType)) {
				saveGroupCode(input, output, param);
			} else if ("SAVE_COMMON_CODE".equals(callType)) {
				saveCommonCode(input, output, param);
			} else if ("DELETE_GROUP_CODE".equals(callType)) {
				deleteGroupCode(input, output, param);
			} else if ("DELETE_COMMON_CODE".equals(callType)) {
				deleteCommonCode(input, output, param);
			}

			genParamHash(output, param);

		} catch (Exception e) {
			param.put("MESSAGE", e.getMessage());
			genParamHash(output, param);
			e.printStackTrace();
		}
		return output;
	}
	

	public void saveGroupCode(HashMap input, HashMap output, HashMap param) throws Exception {
		CodeGroupDAO codeGroupDAO = null;
		try {
			String _groupCode = (String)input.get("GROUP_CODE");
			String _groupName = (String)input.get("GROUP_NAME");
			String _groupDesc = (String)input.get("GROUP_DESC");

			
			// An empty ORIGINAL_GROUP_CODE marks a new group, built with creator "cfadmin" and
			// given to CodeService; codeGroupDAO stays null on that path.
			if(StringHelper.isNull((String)input.get("ORIGINAL_GROUP_CODE"))){
				CommonCodeGroupModel model = new CommonCodeGroupModel(_groupCode, _groupName, _groupDesc, "cfadmin", "", "", "");
				CodeService.getInstance().createCodeGroupModel(model);
			} else {			
				// The row is updated from the whole input map and committed before the cache
				// refresh, so a failed update or commit never reaches refreshCodeGroupModel.
				codeGroupDAO = new CodeGroupDAO();				
				codeGroupDAO.update(input);
				codeGroupDAO.commit();
				
				CommonCodeGroupModel model = new CommonCodeGroupModel(_groupCode, _groupName, _groupDesc, "cfadmin", "", "", "");
				CodeService.getInstance().refreshCodeGroupModel(model);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(codeGroupDAO);
		}
	}

	public void saveCommonCode(HashMap input, HashMap output, HashMap param) throws Exception {
		CodeDAO codeDAO = null;
		try {
			
			// An empty ORIGINAL_COMMON_CODE means insert, and GROUP_CODE must name a group
			// CodeService holds, since getCommonCodeList is called directly on the result; the
			// cached group gets the new code before the row is inserted and committed.
			if(StringHelper.isNull((String)input.get("ORIGINAL_COMMON_CODE"))){
				String _groupCode    = (String)input.get("GROUP_CODE");
				String _commonCode   = (String)input.get("COMMON_CODE");
				String _commonName   = (String)input.get("COMMON_NAME");
				String _commonDesc   = (String)input.get("COMMON_DESC");
				
				CommonCodeGroupModel groupCode = CodeService.getInstance().getCodeGroupModel(_groupCode);
				
				ArrayList commonCodeList = groupCode.getCommonCodeList();
				
				// The map is rebuilt from the cached list by common code: list A,B plus new C
				// gives list A,B,C and map A,B,C, while a new A gives list A,B,A and a map whose A
				// is the new model.
				HashMap codeMap = new HashMap();
				for (int i = 0; i < commonCodeList.size(); i++) {
					CommonCodeModel commonCode = (CommonCodeModel) commonCodeList.get(i);
					codeMap.put(commonCode.getCommonCode(), commonCode);
				}
				
				CommonCodeModel commonCode = new CommonCodeModel(_groupCode, _commonCode, _commonName, _commonDesc, "cfadmin", "", "cfadmin", "");
				
				commonCodeList.add(commonCode);
				codeMap.put(_commonCode, commonCode);
				
				groupCode.setCommonCodeList(commonCodeList);
				groupCode.setCommonCodeMap(codeMap);
				
				CodeService.getInstance().refreshCodeGroupModel(groupCode);
				
				codeDAO = new CodeDAO();
				codeDAO.insert(input);
				codeDAO.commit();
			} else {
				// The update is committed first, then the cached list is re-keyed as it stands; no
				// value from input is copied into the cached models here.
				codeDAO = new CodeDAO();
				codeDAO.update(input);
				codeDAO.commit();
				
				String _groupCode    = (String) input.get("GROUP_CODE");
				
				CommonCodeGroupModel groupCode = CodeService.getInstance().getCodeGroupModel(_groupCode);
				
				ArrayList commonCodeList = groupCode.getCommonCodeList();
				
				HashMap codeMap = new HashMap();
				for (int i = 0; i < commonCodeList.size(); i++) {
					CommonCodeModel commonCode = (CommonCodeModel) commonCodeList.get(i);
					codeMap.put(commonCode.getCommonCode(), commonCode);
				}
									
				groupCode.setCommonCodeList(commonCodeList);
				groupCode.setCommonCodeMap(codeMap);
				
				CodeService.getInstance().refreshCodeGroupModel(groupCode);
			}

		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(codeDAO);
		}
	}

	public void deleteGroupCode(HashMap input, HashMap output, HashMap param) throws Exception {	
		try {
			String _groupCode    = (String)input.get("GROUP_CODE");
			
			// Only the group code and the session user id are filled in; no DAO is opened in this
			// method.
			CommonCodeGroupModel model = new CommonCodeGroupModel(_groupCode, "", "", "", "", (String)input.get("SESS_USER_ID"), "");
			CodeService.getInstance().removeCodeGroupModel(model);
			
			
		} catch (Exception e) {
			throw e;
		} 
	}

	public void deleteCommonCode(HashMap input, HashMap output, HashMap param) throws Exception {
		CodeDAO codeDAO = null;
		try {
			String _groupCode    = (String) input.get("GROUP_CODE");
			
			// The row is deleted using the whole input map and committed before the cached group
			// is re-keyed and refreshed.
			codeDAO = new CodeDAO();
			codeDAO.delete(input);
			codeDAO.commit();
						
			CommonCodeGroupModel groupCode = CodeService.getInstance().getCodeGroupModel(_groupCode);
			
			ArrayList commonCodeList = groupCode.getCommonCodeList();
			
			HashMap codeMap = new HashMap();
			for (int i = 0; i < commonCodeList.size(); i++) {
				CommonCodeModel commonCode = (CommonCodeModel) commonCodeList.get(i);
				codeMap.put(commonCode.getCommonCode(), commonCode);
			}

			CodeService.getInstance().refreshCodeGroupModel(groupCode);
			
			groupCode.setCommonCodeMap(codeMap);			
									
			
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(codeDAO);
		}
	}
}
