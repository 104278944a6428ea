/*
 * Runs the mapped build-object queries through the inherited CommonDAO helpers, passing the
 * caller's HashMap straight through as query parameters. The two finders return a CacheResultSet,
 * while insert, update and delete run updates and return nothing. The no-argument constructor
 * implicitly calls CommonDAO's no-argument constructor. The other constructor hands the given
 * DBAssistant to the superclass.
 */
package com.ellenix.site.dao.buildobject;

import com.ellenix.express.server.db.CommonDAO;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

public class BuildObjectLoadDAO extends CommonDAO {
    public BuildObjectLoadDAO() throws Exception {
    }

    public BuildObjectLoadDAO(DBAssistant dba) throws Exception {
        super(dba);
    }

    public CacheResultSet findObj(HashMap inHash) throws Exception {
        // Query ids are plain strings under com.ellenix.site.dao without the buildobject package.
        // Renaming or moving this class does not change them.
        String queryId = "com.ellenix.site.dao.BuildObjectLoadDAO.findObj";
        return this.executeQuery(queryId, inHash);
    }

    /**
     * Uses the same fixed com.ellenix.site.dao prefix as findObj, not this class's own package.
     */
    public CacheResultSet findObjs(HashMap inHash) throws Exception {
        String queryId = "com.ellenix.site.dao.BuildObjectLoadDAO.findObjs";
        return this.executeQuery(queryId, inHash);
    }

    public void insert(HashMap inHash) throws Exception {
        String queryId = "com.ellenix.site.dao.BuildObjectLoadDAO.insert";
        this.executeUpdate(queryId, inHash);
    }

    public void update(HashMap inHash) throws Exception {
        String queryId = "com.ellenix.site.dao.BuildObjectLoadDAO.update";
        this.executeUpdate(queryId, inHash);
    }

    public void delete(HashMap inHash) throws Exception {
        String queryId = "com.ellenix.site.dao.BuildObjectLoadDAO.delete";
        this.executeUpdate(queryId, inHash);
    }
}
