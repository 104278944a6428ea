/*
 * Runs the mapped build-object map queries through the inherited CommonDAO helpers, passing the
 * caller's HashMap straight through as query parameters. The finders return a CacheResultSet,
 * while the insert, update and delete methods run updates and return nothing. The no-argument
 * constructor implicitly calls CommonDAO's no-argument constructor. The other constructor hands
 * the given DBAssistant to the superclass.
 */
package com.ellenix.site.dao.buildobject;

import com.ellenix.express.server.db.CommonDAO;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

public class BuildObjectLoadMapDAO extends CommonDAO {
    public BuildObjectLoadMapDAO() throws Exception {
    }

    public BuildObjectLoadMapDAO(DBAssistant dba) throws Exception {
        super(dba);
    }

    public CacheResultSet findObj(HashMap inHash) throws Exception {
        // Query ids are plain strings under com.ellenix.site.dao and must match the mapped names
        // exactly.
        String queryId = "com.ellenix.site.dao.BuildObjectLoadMapDAO.findObj";
        return this.executeQuery(queryId, inHash);
    }

    public CacheResultSet findObjs(HashMap inHash) throws Exception {
        String queryId = "com.ellenix.site.dao.BuildObjectLoadMapDAO.findObjs";
        return this.executeQuery(queryId, inHash);
    }

    public void insert(HashMap inHash) throws Exception {
        String queryId = "com.ellenix.site.dao.BuildObjectLoadMapDAO.insert";
        this.executeUpdate(queryId, inHash);
    }

    public void update(HashMap inHash) throws Exception {
        String queryId = "com.ellenix.site.dao.BuildObjectLoadMapDAO.update";
        this.executeUpdate(queryId, inHash);
    }

    public void delete(HashMap inHash) throws Exception {
        String queryId = "com.ellenix.site.dao.BuildObjectLoadMapDAO.delete";
        this.executeUpdate(queryId, inHash);
    }

    /**
     * Has the same shape as delete but its own query id, so the rows removed depend on the mapped
     * deleteByUserId statement and the keys in inHash.
     */
    public void deleteByUserId(HashMap inHash) throws Exception {
        String queryId = "com.ellenix.site.dao.BuildObjectLoadMapDAO.deleteByUserId";
        this.executeUpdate(queryId, inHash);
    }
}
