/*
 * Reads script files, business locations and business or collect names through DBHelper query
 * keys, and writes script records through RepositoryDAO. Each read runs its query, converts the
 * cached result set to a list or map, and on failure logs the message with a fixed prefix before
 * rethrowing. Each write opens a new RepositoryDAO, calls begin, runs one private helper, commits,
 * rolls back and rethrows on failure, and releases the DAO in finally.
 */
package com.ellenix.cfclient.actions.repopt;

import com.ellenix.cf.util.DBHelper;

import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.log.LogService;
import jspeed.base.log.Logger;

public class RepositoryMgr {
    /**
     * Errors from every method here go to the cf.error.trace logger at level 1.
     */
    protected final Logger logger = LogService.getInstance().getLogger("cf.error.trace");
    private static final String loggerPrefix="---[devuser]";
    private static final String SCRIPT_ID   = "SCRIPT_ID";
    
    public RepositoryMgr() {
    }

    public List getScriptFileListByCollectId(HashMap inHash) throws Exception {
        List scriptFileList = null;
        try {
            String queryKey = "com.ellenix.cfclient.actions.repopt.RepOption.getScriptFileList";
            scriptFileList = DBHelper.cacheResultSet2List(DBHelper.findObjs(queryKey, inHash));
            
        } catch (Exception e) {
            logger.println(1, loggerPrefix+e.getMessage());
            throw e;
        }
        return scriptFileList;
    }
    
    public HashMap getScriptFileInfoById(HashMap inHash) throws Exception {
        HashMap scriptFileInfo = null;
        try {
            String queryKey = "com.ellenix.cfclient.repopt.getScriptFileInfoById";
            scriptFileInfo = DBHelper.cacheResultSet2HashMap(DBHelper.findObjs(queryKey.trim(), inHash));
            
        } catch (Exception e) {
            logger.println(1, loggerPrefix+e.getMessage());
            throw e;
        }
        return scriptFileInfo;
    }
    
    public List getBizLocListByCollectId(HashMap inHash) throws Exception {
        List bizLocList = null;
        try {
            String queryKey = "com.ellenix.cfclient.repopt.getBizLocListByCollectId";
            bizLocList = DBHelper.cacheResultSet2List(DBHelper.findObjs(queryKey.trim(), inHash));
        } catch (Exception e) {
            logger.println(1, loggerPrefix+e.getMessage());
            throw e;
        }
        return bizLocList;
    }
    
    public HashMap getBizNameNCollectNameByCollectId(HashMap inHash) throws Exception {
        HashMap bizNameNCollectName = null;
        try {
            // trim strips the trailing space, so the lookup uses the key without it.
            String queryKey = "com.ellenix.site.deploy.dao.RemoteFileDAO.getCollectName ";
            bizNameNCollectName = DBHelper.cacheResultSet2HashMap(DBHelper.findObjs(queryKey.trim(), inHash));
        } catch (Exception e) {
            logger.println(1, loggerPrefix+e.getMessage());
            throw e;
        }
        return bizNameNCollectName;
    }

    /**
     * The new SCRIPT_ID comes from the getScriptId query inside the same transaction as the
     * insert. If that query returns no row, scriptId stays null and the insert is sent a null
     * SCRIPT_ID.
     */
    public void createIOScriptByCollectId(HashMap scriptHash) throws Exception {
        RepositoryDAO repositoryDAO = null;
        CacheResultSet crset = null;
        try {
            repositoryDAO = new RepositoryDAO();
            repositoryDAO.begin();
            crset = repositoryDAO.executeQuery("com.ellenix.cfclient.repopt.getScriptId");
            String scriptId = null;
            if (crset.next()) {
                scriptId = crset.getString(SCRIPT_ID);
            }
            createScript(repositoryDAO, scriptId, scriptHash);
            repositoryDAO.commit();
        } catch (Exception e) {
            DBHelper.rollback(repositoryDAO);
            throw e;
        } finally {
            // The result set is released before the DAO that produced it.
            DBHelper.release(crset);
            DBHelper.release(repositoryDAO);
        }
    }

    public void updateIOScript(HashMap scriptHash) throws Exception {
        RepositoryDAO repositoryDAO = null;

        try {
            repositoryDAO = new RepositoryDAO();
            repositoryDAO.begin();
            updateScript(repositoryDAO, scriptHash);
            repositoryDAO.commit();
        } catch (Exception e) {
            DBHelper.rollback(repositoryDAO);
            throw e;
        } finally {
            DBHelper.release(repositoryDAO);
        }
    }

    public void deleteScriptFile(String scriptId) throws Exception {
        RepositoryDAO repositoryDAO = null;
        try {
            repositoryDAO = new RepositoryDAO();
            repositoryDAO.begin();
            deleteScript(repositoryDAO, scriptId);
            repositoryDAO.commit();
        } catch (Exception e) {
            DBHelper.rollback(repositoryDAO);
            throw e;
        } finally {
            DBHelper.release(repositoryDAO);
        }
    }

    private void createScript(RepositoryDAO dao, String scriptId, HashMap inHash) throws Exception {
        // This writes SCRIPT_ID into the caller's own map, so scriptHash holds the new id after
        // createIOScriptByCollectId returns.
        inHash.put(SCRIPT_ID, scriptId);
        dao.insert(inHash);
    }

    private void updateScript(RepositoryDAO dao, HashMap inHash) throws Exception {
        dao.update(inHash);
    }

    private void deleteScript(RepositoryDAO dao, String scriptId) throws Exception {
        // A fresh map holding only SCRIPT_ID is used, so the delete key gets no other parameters.
        HashMap inHash = new HashMap();
        inHash.put(SCRIPT_ID, scriptId);
        dao.delete(inHash);
    }
    
    /**
     * Each row whose SCRIPT_ID is the Integer -1 takes the given scriptId, parsed as an Integer,
     * which throws NumberFormatException if scriptId is not numeric. BUILD_ORDER is the one-based
     * position, so the third row gets 3. Every row is queued with addBatch along with the list
     * size, and the list's own maps are changed in place.
     */
    private void updateScriptOrder(RepositoryDAO dao, String scriptId, List scriptOrderList) throws Exception {
        HashMap inHash = null;
        String queryKey = null;
        int size = scriptOrderList.size();
        for (int i = 0; i < size; i++) {
            inHash = (HashMap) scriptOrderList.get(i);
            // SCRIPT_ID must be a non-null Integer here, or the cast or unboxing throws.
            if ((((Integer) inHash.get(SCRIPT_ID)).intValue()) == -1) {
                inHash.put(SCRIPT_ID, new Integer(scriptId));
            }
            inHash.put("BUILD_ORDER", new Integer(i + 1));
            queryKey = "cfclient.repopt.RepositoryDAO.updateScriptOrder";
            dao.addBatch(queryKey, inHash, size);
        }
    }
}
