/* Stand-in for the missing interface com.ellenix.cf.rt.resources.IResourceManager: the resource manager handed out by
   CFAppInit.getResourceManager() and ResourceService.getResourceManager(), written from its callers. */
package com.ellenix.cf.rt.resources;

import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;

import com.ellenix.cf.rt.common.CFCommonDAO;

public interface IResourceManager {

	List findResourceListByInstIdForGrid(HashMap inHash) throws Exception;

	List findResourceListByInstIdNWriterForGrid(HashMap inHash) throws Exception;

	CacheResultSet findResourcesByInstIdNWriter(HashMap inHash) throws Exception;

	CacheResultSet findServerExportYn(HashMap inHash) throws Exception;

	CacheResultSet searchResourceText(HashMap inHash) throws Exception;

	CacheResultSet findResourceListByBizIdNResPathNResName(HashMap inHash) throws Exception;

	CacheResultSet findResourcesByBizIdNCollectId(HashMap inHash) throws Exception;

	CacheResultSet OtherDeveloperWorkList(HashMap inHash) throws Exception;

	CacheResultSet getCollectListByUserAuth(String userId) throws Exception;

	HashMap[] findChildResourcesByParentNode(HashMap inHash) throws Exception;

	HashMap deleteReady(HashMap inHash) throws Exception;

	HashMap deleteCancel(HashMap inHash) throws Exception;

	List findWorkingResourceListForDeleteReady(QueryHelper qh, HashMap inHash) throws Exception;

	List findWorkingResourceListForDeleteCancel(QueryHelper qh, HashMap inHash) throws Exception;

	int updateCompleteType(CFCommonDAO dao, HashMap inHash) throws Exception;

	int updateCompleteTypeForDeleteCancel(CFCommonDAO dao, HashMap inHash) throws Exception;

	int updateChgType(CFCommonDAO dao, HashMap inHash) throws Exception;

	void copyFileRepositoryToServer(String sysType, String instId, String userId, String[] resIds, HashMap verMap) throws Exception;

	void copySpecificFileRepositoryToServer(List resList) throws Exception;

	void updateResCompileOrder(List list) throws Exception;

	void updateResMeta(List list, String[] colNames) throws Exception;
}
