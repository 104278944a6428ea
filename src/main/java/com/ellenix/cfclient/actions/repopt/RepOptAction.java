/*
 * Dispatches a request by its CALL_TYPE value to one of four handlers: list repository options for
 * a BIZ_ID, save grid rows as collect options, list script files for a COLLECT_ID, or delete a
 * script file by SCRIPT_ID. Handlers that read data put their results into output through
 * genOutputHash, and execute then always adds a param hash whose MESSAGE is empty unless a handler
 * or a caught exception set it. Script-file work goes through one lazily created RepositoryMgr per
 * action instance.
 */
package com.ellenix.cfclient.actions.repopt;

import com.ellenix.cf.rt.biz.BizManager;
import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.express.server.actions.ExpressAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jspeed.base.dao.CommonDAO;
import jspeed.base.util.StringHelper;

public class RepOptAction extends ExpressAction
{

    private RepositoryMgr repositoryMgr;
    /**
     * Creates the manager on the first call and hands back that same instance on every later call.
     */
    public RepositoryMgr getRepositoryMgr()
    {
        if (repositoryMgr == null )
        {
            repositoryMgr = new RepositoryMgr();
        }
        return repositoryMgr;
    }

    /**
     * A missing or unknown CALL_TYPE runs no handler but still returns output with an empty
     * MESSAGE. Exceptions are not rethrown: their message replaces MESSAGE in param and the caller
     * gets output normally.
     */
    public HashMap execute(HashMap input) throws Exception 
    {
        HashMap output = new HashMap();
        HashMap param = new HashMap();
        try 
        {
            String callType = (String)input.get("CALL_TYPE");
            if ("GET_LIST".equals(callType))
            {
                getRepOptList(output, input);
            }
            else if ("SAVE_LIST".equals(callType))
            {
                saveRepOption(input);
            }
            else if ("GET_SCRIPT_FILE_LIST".equals(callType))
            {
                getScriptFileList(output, input);
            }
            else if ("DELETE_SCRIPT_FILE_INFO".equals(callType))
            {
                deleteScriptFile(input,output,param);
            }
            
            // This runs after every branch and keeps any MESSAGE a branch stored in param.
            param.putIfAbsent("MESSAGE", "");
            genParamHash(output,param);
        } 
        catch (Exception e) 
        {
            param.put("MESSAGE", e.getMessage());
            genParamHash(output,param);
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Only BIZ_ID is copied into the query map, so other input keys never reach the getRepList
     * query. The result set is turned into a list before the DAO is released in finally, whether
     * or not the query fails.
     */
    public void getRepOptList(HashMap output, HashMap input) throws Exception
    {
        List maplist = null;
        HashMap inHash = null;
        String queryKey = null;
        CommonDAO dao = null;
        try
        {
            inHash = new HashMap();
            inHash.put("BIZ_ID", input.get("BIZ_ID"));
            queryKey = "com.ellenix.site.actions.RepOption.getRepList";
            dao = new CFCommonDAO();
            maplist = DBHelper.cacheResultSet2List(dao.executeQuery(queryKey, inHash));
            genOutputHash(output,maplist);
        }
        catch (Exception e)
        {
            throw e ;
        }
        finally
        {
            DBHelper.release(dao);
        }
    }
    
    /**
     * Every grid row is tagged REP_TYPE "D" and MOD_TYPE "O" and saved one by one, so an exception
     * on any row ends the loop and reaches execute.
     */
    public void saveRepOption(HashMap input) throws Exception 
    {
        List gridList = null;
        BizManager bizManager = null;
        try
        {
            gridList = this.getGridData(input);
            
            bizManager = new BizManager();
            for (Iterator it = gridList.iterator(); it.hasNext();) 
            {
                HashMap map = (HashMap)it.next();
                map.put("REP_TYPE", "D");
                map.put("MOD_TYPE", "O");
                bizManager.saveCollectOption(map);
            }
        }
        catch (Exception e) {
            throw e ;
        }
    }
    
    
    private void getScriptFileList(HashMap output, HashMap input) throws Exception
    {
        List mapList = null;
        HashMap returnMap[] = null;
        HashMap inHash = null;
        
        try
        {
            inHash = new HashMap();
            inHash.put("COLLECT_ID", (String)input.get("COLLECT_ID"));
            
            mapList = getRepositoryMgr().getScriptFileListByCollectId(inHash);
            // A null result becomes an empty list, so toArray yields a zero-length array and
            // output still gets an entry.
            if (mapList  == null)
            {
                mapList = new ArrayList();
            }
            
            returnMap = (HashMap[])mapList.toArray(new HashMap[mapList.size()]);
            genOutputHash(output, returnMap);
        }
        catch (Exception e)
        {
            throw e;
        }
    }
    
    private void deleteScriptFile(HashMap input, HashMap output, HashMap param) throws Exception
    {
        String scriptId = null;
        try
        {
            scriptId =  StringHelper.evl(input.get("SCRIPT_ID"), "");
            // A missing or blank SCRIPT_ID sets the message and returns without deleting anything;
            // execute keeps this message because it only fills MESSAGE when it is absent.
            if (StringHelper.isNull(scriptId))
            {
                param.put("MESSAGE", "SCRIPT_ID is null");
                return;
            }
            
            getRepositoryMgr().deleteScriptFile(scriptId);
            // execute calls genParamHash again on the same output after this returns.
            genParamHash(output, param);
        }
        catch (Exception e)
        {
            throw e;
        }
    }
}
