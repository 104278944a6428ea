/*
 * Service layer for multi-deploy merges. It keeps dummy CR records and their links to real
 * instance ids, lists deploy CRs and developer resources with a computed status text, and pushes
 * repository files to deploy servers. Each write method opens its own DeployDAO, calls begin, runs
 * its DAO writes, commits, rolls back on any exception and closes in finally, so each call is one
 * transaction. Read methods skip begin and commit and only close the DAO. Several methods write
 * keys back into the caller's inHash, which then carries those values after the call returns.
 */
package com.ellenix.site.manager.deploy;

import com.ellenix.cf.rt.biz.BizManager;
import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.rt.file.FileTransfer;
import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.ExceptionHandler;
import com.ellenix.cf.util.PathHelper;
import com.ellenix.cf.web.services.ResourceService;
import com.ellenix.express.server.helper.MessageHelper;
import com.ellenix.site.dao.deploy.DeployDAO;
import com.itplus.wf.inst.ProcessInstService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jspeed.base.dao.CommonDAO;
import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.log.Logger;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

public class DeployMergeManager
{
	/**
	 * Logger bound to the cf.resource.log category and handed out by getLogger.
	 */
	private Logger resourceLogger = new Logger("cf.resource.log");
	private String loggerPreFix = "<DEPLOY_MERGE> ";
	
	/**
	 * Get System Logger Object
	 * @return
	 */
    public Logger getLogger() { return resourceLogger; }
	
	/**
	 * Save Multi Deploy Dummy CR Map Data
	 * @param inHash
	 * @throws Exception
	 */
    public void saveDummyCRForMultiInstId(HashMap inHash) throws Exception
    {

        DeployDAO deployDAO = null;
        try
        {
            deployDAO = new DeployDAO();
            
            deployDAO.begin();

            // Stamped into the caller's map before the branch, so the insert or the update sees
            // the same write time as a 14-digit yyyyMMddHHmmss string.
            inHash.put("WRITE_DT", DateHelper.currentTime("yyyyMMddHHmmss"));

            // Save Multi Deploy Dummy CR Map
            if(inHash.get("DUMMY_INST_ID") == null){
            	
            	// With no DUMMY_INST_ID, a new dummy CR gets an id from the process instance
            	// sequence, and the id is written back into inHash so the caller can read it after
            	// the call. Any present value, even an empty string, takes the update path
            	// instead.
            	int dummyInstId = ProcessInstService.getInstance().getProcInstSeq();
            	inHash.put("DUMMY_INST_ID", String.valueOf(dummyInstId));
            	
                // Save Multi Deploy Dummy CR Map
                deployDAO.insertMutiDummyCR(inHash);            	
            }
            else
            {
                // Update Multi Deploy Dummy CR Map
                deployDAO.updateMutiDummyCR(inHash);            	
            }
            
            deployDAO.commit();
        }
        catch(Exception e)
        {
        	// deployDAO is null only if the constructor threw, and then there is nothing to roll
        	// back; the original exception is rethrown unchanged.
        	if(deployDAO != null) deployDAO.rollback();
            throw e;
        }
        finally
        {
            if(deployDAO != null) deployDAO.close();
        }
    }

	
	
	/**
	 * Remove Multi Deploy Dummy CR Map Data
	 * @param inHash
	 * @throws Exception
	 */
    public void removeDummyCRForMultiInstId(HashMap inHash) throws Exception
    {

        DeployDAO deployDAO = null;
        try
        {
            deployDAO = new DeployDAO();
            
            deployDAO.begin();
            
            //Remove Multi Deploy Dummy CR Map
            deployDAO.deleteMutiDummyCR(inHash);
            
            deployDAO.commit();
        }
        catch(Exception e)
        {
        	if(deployDAO != null) deployDAO.rollback();
            throw e;
        }
        finally
        {
            if(deployDAO != null) deployDAO.close();
        }
    }
	
	
	/**
	 * Get List of Deploy CR to Multi Deploy CR
	 * @param inHash
	 * @return
	 * @throws Exception
	 */
    public List getMultiDeployCRList(HashMap inHash) throws Exception
    {
        DeployDAO deployDAO = null;
        List mapList = null;
        try
        {
            // Read-only: there is no begin or commit and the DAO is only closed, so any exception
            // passes straight to the caller.
            deployDAO = new DeployDAO();

            // Multi Deploy CR List
            mapList = deployDAO.selectMultiDeployCRMap(inHash);
        }
        finally
        {
            if(deployDAO != null) deployDAO.close();
        }
        return mapList;
    }

	
    /**
	 * Get Multi Deploy List
	 * @param inHash
	 * @return
	 * @throws Exception
	 */
    public List getMergeDeployList(HashMap inHash) throws Exception
    {
    	DeployDAO deployDAO = null;
        List mapList = null;
        try
        {
            deployDAO = new DeployDAO();

            // Multi Depoy List
            mapList = deployDAO.selectMultiDeployList(inHash);
        }
        finally
        {
            if(deployDAO != null) deployDAO.close();
        }
        return mapList;
    }

	
    /**
     * Save Map Info For Multi Deploy CR
     * @param inHash
     * @throws Exception
     */
    public void saveMultiDeployCRMap(HashMap inHash) throws Exception
    {

        DeployDAO deployDAO = null;
        try
        {
        	// MAP_INST_ID is a comma-separated id list. A null value throws before any DAO exists,
        	// and an empty string still yields one empty id, because split returns a single
        	// element.
        	String[] instIds = ((String)inHash.get("MAP_INST_ID")).split(",");
        	int size = instIds.length;
        	
            deployDAO = new DeployDAO();
            
            deployDAO.begin();
            
            // Save Multi Deploy Dummy CR Info
            for(int i=0; i < size; i++)
            {
            	// Each id overwrites INST_ID in the shared inHash before its insert. For "101,102"
            	// the rows get 101 then 102, and inHash keeps INST_ID 102 afterwards. All inserts
            	// share one transaction, so a failure on any of them rolls back them all.
            	inHash.put("INST_ID", instIds[i]);
            	
            	// Save Multi Deploy Dummy CR Map
            	deployDAO.insertCrMap(inHash);
            }
            deployDAO.commit();
        }
        catch(Exception e)
        {
        	if(deployDAO != null) deployDAO.rollback();
            throw e;
        }
        finally
        {
            if(deployDAO != null) deployDAO.close();
        }
    }
    
    
	/**
     * Remove Map Info For Multi Deploy CR
     * @param inHash
     * @throws Exception
     */
    public void removeMultiDeployCRMap(HashMap inHash) throws Exception
    {

        DeployDAO deployDAO = null;
        try
        {
     	   	String[] instIds = ((String)inHash.get("MAP_INST_ID")).split(",");
        	int size = instIds.length;
        	
            deployDAO = new DeployDAO();
            
            deployDAO.begin();
            
            // Remove Multi Deploy Dummy CR Info
            for(int i=0; i < size; i++)
            {
            	// Mirrors the insert loop: one delete per comma-separated id, all or nothing in
            	// one transaction, and the last id is left in INST_ID.
            	inHash.put("INST_ID", instIds[i]);
            	
            	// Remove Multi Deploy Dummy CR Map
                deployDAO.deleteCrMap(inHash);
            }
            deployDAO.commit();
        }
        catch(Exception e)
        {
        	if(deployDAO != null) deployDAO.rollback();
            throw e;
        }
        finally
        {
            if(deployDAO != null) deployDAO.close();
        }
    }

    
	/** 
	 * Get Develop Resource for Multi Deploy 
	 * @param inHash
	 * @return
	 * @throws Exception
	 */
	public List getMultiDeployDevelopList(HashMap inHash) throws Exception
	{
		CacheResultSet crset = null;
		DeployDAO deployDAO = null;
		// Filled from checkMap at the end, so it holds one map per distinct instance and resource
		// id pair.
		ArrayList resources = new ArrayList();
		String locale = (String)inHash.get("SESS_LANG_TYPE");
		try
		{
			deployDAO = new DeployDAO();
			crset = deployDAO.selectMultiDeployDevelopList(inHash);

			String resId = null;
			String instId = null;
			boolean isDeleted = false;
			String isLock = null;
			String devVersionId = null;
			String statusMsg = null;
			String completeType = null;
			String chgType = null;
						
			HashMap resourceHash = null;
			HashMap checkMap = new HashMap();
			while (crset.next())
			{
				resourceHash = crset.getMap();

				instId = StringHelper.evl(resourceHash.get("INST_ID"), "");	//INST_ID
				resId = StringHelper.evl(resourceHash.get("RES_ID"), "");			//RESOURCE_ID 	
				// A CHANGE_REASON_CODE of 9000 takes the first status branch. Each row needs a
				// non-null value here, since toString is called on it directly.
				isDeleted = resourceHash.get("CHANGE_REASON_CODE").toString().equals("9000");		//CHANGE_REASON_CODE	
				isLock = StringHelper.evl(resourceHash.get("IS_LOCK"), "");		//IS_LOCK	
				devVersionId = StringHelper.evl(resourceHash.get("DEV_VERSION_ID"), "");		//DEV_VERSION_ID	
				completeType = StringHelper.evl(resourceHash.get("COMPLETE_TYPE"), "");
				chgType = StringHelper.evl(resourceHash.get("CHG_TYPE"), "");
				// Keyed as INST_ID_RES_ID, so a later row with the same pair replaces the earlier
				// one. The map is stored before it is enriched below, and the enrichment still
				// shows in the result because checkMap holds the same object.
				checkMap.put(instId+"_"+resId, resourceHash);
					
				//Set Status
				if(isDeleted) //소스 삭제 상태
				{
					statusMsg = MessageHelper.getInstance().getMessage("B120", locale);
				}
				else if( (("Y".equals(isLock) || "N".equals(isLock)) && ("UPLOAD".equals(completeType) == false)&&("COMPLETE".equals(completeType) == false)) ) //다른사람이 체크아웃 상태
				{
					// Reached when IS_LOCK is Y or N and COMPLETE_TYPE is neither UPLOAD nor
					// COMPLETE. The text joins the checkout user name, message B116, the checkout
					// version as VERSION.DEV_VERSION, then B117.
					statusMsg = resourceHash.get("CHECKOUT_USER_NM") +	MessageHelper.getInstance().getMessage("B116", locale)+" "
							+resourceHash.get("CHECKOUT_VERSION_ID")+"."+resourceHash.get("CHECKOUT_DEV_VERSION_ID")+MessageHelper.getInstance().getMessage("B117", locale);
				}
				else
				{
					// Otherwise the status depends on DEV_VERSION_ID: empty gives B119 alone, "0"
					// gives B114, the version and B118, and any other value gives the same with
					// B122. For example, VERSION_ID 3 with DEV_VERSION_ID 2 gives the B114 text, "
					// 3.2", then the B122 text.
					if(devVersionId.length() > 0)
					{
						if("0".equals(devVersionId))
							statusMsg = MessageHelper.getInstance().getMessage("B114", locale)+" "+resourceHash.get("VERSION_ID")+"."+resourceHash.get("DEV_VERSION_ID")+MessageHelper.getInstance().getMessage("B118", locale);
						else
							statusMsg = MessageHelper.getInstance().getMessage("B114", locale)+" "+resourceHash.get("VERSION_ID")+"."+resourceHash.get("DEV_VERSION_ID")+MessageHelper.getInstance().getMessage("B122", locale);
					}
					else
					{
						statusMsg = MessageHelper.getInstance().getMessage("B119", locale);
					}
				}
				
				// A blank COMPLETE_TYPE or CHG_TYPE is written back as an empty string, and its
				// code name falls back to empty when findCode returns null.
				resourceHash.put("COMPLETE_TYPE", completeType);
				resourceHash.put("COMPLETE_TYPE_NAME", StringHelper.nvl(CodeServiceUtil.findCode("COMPLETE_TYPE", completeType),""));
				resourceHash.put("CHG_TYPE", chgType);
				resourceHash.put("CHG_TYPE_NAME", StringHelper.nvl(CodeServiceUtil.findCode("CHG_TYPE", chgType),""));
				resourceHash.put("STATUS", statusMsg);
				// Computed last, from the map that already holds the normalized fields above.
				resourceHash.put("DevLastestFilePath", PathHelper.getDevLastestFilePath(resourceHash));
			}
			//전체 로딩     	
			for(Iterator it = checkMap.keySet().iterator();it.hasNext();)
			{
				String key = (String)it.next();
				resources.add(checkMap.get(key));
			}        

			return resources;
		}
		catch (Exception e)
		{
			// The exception goes to ExceptionHandler and is then rethrown; finally releases the
			// result set and the DAO on every path.
			ExceptionHandler.handleException(e);
			throw e;
		}
		finally
		{
			//Release CacheResultSet
			DBHelper.release(crset);
			//Release CommonDAO
			DBHelper.release(deployDAO);
		}
	}

	
	
	/**
	 * Copy Source to Multi Deploy Server
	 * @param inHash
	 * @throws Exception
	 */
	public void copyToServer(HashMap inHash) throws Exception
	{
		try
		{
			  BizManager bizManager = new BizManager();
			  
			  // SRC_COPY_LIST holds records split by '#', each with seven '|' fields in the order
			  // BIZ_ID, RES_ID, COLLECT_ID, VERSION_ID, DEV_VERSION_ID, RES_PATH, RES_NAME. A
			  // record with fewer fields throws ArrayIndexOutOfBoundsException.
			  String unionResList = (String)inHash.get("SRC_COPY_LIST");
			  String[] resList = unionResList.split("#");
			  
			  int resListSize = resList.length;
			  
			  String[] bizIds = new String[resListSize];
			  String[] collectIds = new String[resListSize];
			  ArrayList resArrayList = new ArrayList();
			  
			  for(int i=0; i < resListSize; i++)
			  {
				  // The pipe is escaped because split takes a regular expression, where a bare |
				  // would match the empty string.
				  String[] str = resList[i].split("\\|");
				  
				  HashMap map = new HashMap();
				  map.put("BIZ_ID", str[0]);
				  map.put("RES_ID", str[1]);
				  map.put("COLLECT_ID", str[2]);
				  map.put("VERSION_ID", str[3]);
				  map.put("DEV_VERSION_ID", str[4]);
				  map.put("RES_PATH", str[5]);
				  map.put("RES_NAME", str[6]);
				  
				  resArrayList.add(map);
				  
				  // Parallel arrays indexed like resArrayList, sent as one batch to the location
				  // lookup.
				  bizIds[i] = str[0];
				  collectIds[i] = str[2];
			  }
			  
			  HashMap paramHash = new HashMap();
			  paramHash.put("COLLECT_IDS", collectIds);
			  paramHash.put("BIZ_IDS", bizIds);
			  paramHash.put("SYS_TYPE", "S");
			  
			  List bizLocList = bizManager.findBizLocListByInstIdCollectId(paramHash);
			  
			  int bizLocListSize = bizLocList.size();
			  
			  for(int i=0; i < resListSize; i++)
			  {
				  HashMap map = (HashMap)resArrayList.get(i);
				  
				  for(int j=0; j < bizLocListSize; j++)
				  {
					  HashMap locMap = (HashMap)bizLocList.get(j);
					  // Each resource takes the first location whose BIZ_ID and COLLECT_ID both
					  // match. putAll copies every location key into the resource map, replacing
					  // keys of the same name. A resource with no match keeps only its parsed
					  // fields.
					  if( (locMap.get("BIZ_ID").toString().equals((String)map.get("BIZ_ID")))
							  && (locMap.get("COLLECT_ID").toString().equals((String)map.get("COLLECT_ID")))
					  )
					  {
						  map.putAll(locMap);
						  break;
					  }

				  }
			  }
			  
			  ResourceService.getInstance().getResourceManager().copySpecificFileRepositoryToServer(resArrayList);
			  
			  // After the batch copy, any map with STATUS "F" makes the whole call throw.
			  for(int i=0; i < resListSize; i++)
			  {
				  HashMap map = (HashMap)resArrayList.get(i);
				  
				  if(("F").equals((String)map.get("STATUS")))
				  {
					  throw new Exception("FAIL FILE COPY : REPOITORY TO REMOTE SERVER!");
				  }
			  }
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	
	/**
	 * Copy Additional System Source Information to Multi Deploy Server
	 * @param inHash
	 * @throws Exception
	 */
	public void partWebGetNPush(HashMap inHash) throws Exception 
	{
		CommonDAO dao = null;
        try
        {
            // Rows from this query become the transfer list directly, and each is tagged
            // CONNECT_TYPE A and MACHINE_TYPE S before the copy.
            String queryKey = "com.ellenix.site.actions.getPartWebIni";
            dao = new CFCommonDAO();
            List mapList = DBHelper.cacheResultSet2List(dao.executeQuery(queryKey));
            String srcType = "A";
            String machinType = "S";
            int resListSize = mapList.size();

            for(int i=0; i < resListSize; i++)
            {
            	 HashMap map = (HashMap)mapList.get(i);
            	 map.put("CONNECT_TYPE", srcType);
            	 map.put("MACHINE_TYPE", machinType);
            }
            
            // An empty query result skips the transfer call entirely.
            if(resListSize > 0)
           		FileTransfer.getInstance().copyFileRemoteToRemote(mapList);
        }
        catch(Exception e)
        {
            throw e;
        }
        finally
        {
            // dao is null only if CFCommonDAO construction threw.
            if(dao != null)
                DBHelper.release(dao);
        }
	}
	
}
