/* Stand-in for the missing interface com.ellenix.cf.rt.module.IModuleMgr: the module manager handed out by
   CFAppInit.getModuleMgr(), written from its callers. */
package com.ellenix.cf.rt.module;

import java.util.HashMap;
import java.util.List;

import com.ellenix.cf.rt.common.CFCommonDAO;

public interface IModuleMgr {

	void insertNewModule(HashMap inHash) throws Exception;

	void updateModule(HashMap inHash) throws Exception;

	void deleteModule(HashMap inHash) throws Exception;

	void updateModuleBasic(HashMap inHash) throws Exception;

	HashMap getModuleInfoByModuleId(HashMap inHash) throws Exception;

	List getResListByModuleId(HashMap inHash) throws Exception;

	List findModuleLocListByModuleId(HashMap inHash) throws Exception;

	List findModuleDeployLocListByModuleId(HashMap inHash) throws Exception;

	List findModuleListByBizIdNModuleName(HashMap inHash) throws Exception;

	List getModuleListByResId(HashMap inHash) throws Exception;

	void saveAddModuleLoc(HashMap inHash) throws Exception;

	void saveModifyModuleLoc(HashMap inHash) throws Exception;

	void saveAddModuleDeployLoc(HashMap inHash) throws Exception;

	void saveModifyModuleDeployLoc(HashMap inHash) throws Exception;

	void saveAddModuleResMap(HashMap inHash) throws Exception;

	void saveDelModuleResMap(HashMap inHash) throws Exception;

	List getModuleInfoWithAddDeployByInstIdResIds(HashMap inHash) throws Exception;

	List getModuleInfoWithAddDeployByInstIdResIds(CFCommonDAO dao, HashMap inHash) throws Exception;

	List getModuleDeployInfoByInstIdResIds(CFCommonDAO dao, HashMap inHash) throws Exception;

	List getModuleInfoWithAddDeployByDeployId(HashMap inHash) throws Exception;
}
