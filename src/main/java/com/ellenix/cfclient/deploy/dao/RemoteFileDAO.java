/*
 * Runs deploy-related remote-file queries by named query id through CommonDAO's executeQuery and
 * addBatch. findSrcListBySrcIds splits a "^"-separated RES_NAME into an SRC_ID filter, puts it
 * into the SQL text at a placeholder and returns the rows as a List.
 */
package com.ellenix.cfclient.deploy.dao;

import com.ellenix.cf.util.DBHelper;
import com.ellenix.express.server.db.CommonDAO;

import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;
import jspeed.base.query.QueryService;
import jspeed.base.util.StringHelper;

public class RemoteFileDAO extends CommonDAO {

    public RemoteFileDAO() throws Exception {
        super();
    }

    public RemoteFileDAO(DBAssistant dba) throws Exception {
        super(dba);
    }

    public void batchRemoteFileSendHist(HashMap input, int count) throws Exception {
        String queryId = "com.ellenix.site.deploy.dao.RemoteFileDAO.insertRemoteFileSendHist";
        this.addBatch(queryId, input, count);
    }

    public CacheResultSet findFoldersExplorerByBizId(HashMap input) throws Exception {
        String queryId = "com.ellenix.site.deploy.dao.RemoteFileDAO.findFoldersExplorerByBizId";
        return this.executeQuery(queryId, input);
    }

    /**
     * Uses the same query id as findFoldersExplorerByBizId, so both methods run the same query.
     */
    public CacheResultSet findFoldersExplorerDtreeByBizId(HashMap input) throws Exception {
        String queryId = "com.ellenix.site.deploy.dao.RemoteFileDAO.findFoldersExplorerByBizId";
        return this.executeQuery(queryId, input);
    }

    public CacheResultSet findCollectNameByBizId(HashMap input) throws Exception {
        String queryId = "com.ellenix.site.deploy.dao.RemoteFileDAO.findCollectNameByBizId";
        return this.executeQuery(queryId, input);
    }

    public CacheResultSet getCollectName(HashMap input) throws Exception {
        String queryId = "com.ellenix.site.deploy.dao.RemoteFileDAO.getCollectName";
        return this.executeQuery(queryId, input);
    }

    public List findSrcListBySrcIds(HashMap input) throws Exception {
        String queryId = "cf.resources.ResourceFinder.findSrcListBySrcIds";
        try {
            QueryService service = QueryService.getInstance();
            String sql = service.getSQL(queryId);
            String src_ids[] = StringHelper.split((String) input.get("RES_NAME"), "^");
            String srcIds = "";
            String tail_sql = "	AND (";
            int size = src_ids.length;
            // IN lists are split into chunks of 1000 ids joined by OR
            for (int k = 0; src_ids != null && k < size; k++) {
                if (k > 0 && k % 1000 == 0) {
                    if (k > 1000)
                        tail_sql = (new StringBuilder()).append(tail_sql).append(" OR ").toString();
                    tail_sql = (new StringBuilder()).append(tail_sql).append(" B.SRC_ID IN ( ").append(srcIds.substring(0, srcIds.length() - 1)).append(" ) ").toString();
                    srcIds = "";
                }
                srcIds = (new StringBuilder()).append(srcIds).append(toSqlLiteral(src_ids[k])).append(",").toString();
            }

            // Exactly 1000 ids fall to the else branch but skip the OR, because that count has no
            // earlier chunk.
            if (size < 1000)
                tail_sql = (new StringBuilder()).append(tail_sql).append(" B.SRC_ID IN ( ").append(srcIds.substring(0, srcIds.length() - 1)).append(" ) 	) ").toString();
            else {
                if (size > 1000)
                    tail_sql = (new StringBuilder()).append(tail_sql).append(" OR ").toString();
                tail_sql = (new StringBuilder()).append(tail_sql).append(" B.SRC_ID IN ( ").append(srcIds.substring(0, srcIds.length() - 1)).append(" ) 	) ").toString();
            }
            // The built AND ( ... ) clause replaces the SRC_IDS marker in the stored SQL.
            sql = StringHelper.replaceStr(sql, "/*** SRC_IDS ***/", tail_sql);
            // Runs the rewritten SQL text, not the stored text for queryId.
            CacheResultSet rs = this.executeQuery(queryId, sql, input);
            return DBHelper.cacheResultSet2List(rs);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Ids that parse as long are inlined bare after trimming, so " 42 " becomes 42. Other ids are
     * quoted with single quotes doubled, so O'Hara becomes 'O''Hara', and null becomes ''.
     */
    private static String toSqlLiteral(String id) {
        String value = id == null ? "" : id.trim();
        try {
            Long.parseLong(value);
            return value;
        } catch (NumberFormatException e) {
            return "'" + value.replace("'", "''") + "'";
        }
    }
}
