/*
 * Runs script-file records against the database by passing the caller's map to the inherited
 * executeQuery or executeUpdate under a fixed query key. findObj returns null without querying,
 * and the update methods return the count reported by executeUpdate.
 */
package com.ellenix.cfclient.actions.repopt;

import com.ellenix.cf.rt.common.AbstractCFCommonDAO;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

public class RepositoryDAO extends AbstractCFCommonDAO {
    /**
     * The same key string that RepositoryMgr.getScriptFileListByCollectId uses for its DBHelper
     * query.
     */
    private static final String FIND_OBJS_KEY = "com.ellenix.cfclient.actions.repopt.RepOption.getScriptFileList";

    private static final String INSERT_KEY = "com.ellenix.cfclient.repopt.RepositoryDAO.insert";

    private static final String UPDATE_KEY = "com.ellenix.cfclient.repopt.RepositoryDAO.update";

    private static final String DELETE_KEY = "com.ellenix.cfclient.repopt.RepositoryDAO.delete";

    public RepositoryDAO() throws Exception {
    }

    /**
     * Hands the given DBAssistant to the superclass instead of using the no-argument setup.
     */
    public RepositoryDAO(DBAssistant dba) throws Exception {
        super(dba);
    }

    public CacheResultSet findObj(HashMap inHash) throws Exception {
        return null;
    }

    public CacheResultSet findObjs(HashMap inHash) throws Exception {
        return executeQuery(FIND_OBJS_KEY, inHash);
    }

    public int insert(HashMap inHash) throws Exception {
        return executeUpdate(INSERT_KEY, inHash);
    }

    public int update(HashMap inHash) throws Exception {
        return executeUpdate(UPDATE_KEY, inHash);
    }

    public int delete(HashMap inHash) throws Exception {

        return executeUpdate(DELETE_KEY, inHash);
    }
}
