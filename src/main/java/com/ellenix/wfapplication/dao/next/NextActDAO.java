/*
 * Reads and writes next-step rows for a workflow instance through named query keys under
 * com.ellenix.cfclient.user.next.step. The find methods run the DAO's own executeQuery, convert
 * the cached result to a List or HashMap, and release both the result and this DAO in finally. The
 * write methods instead take a caller-supplied QueryHelper, load the SQL from QueryService by key,
 * and bind parameters that DBAssistant.createParam builds from the map. The Object-typed insert
 * and update both go through insertUpdate, which probes with the findByWriter query and then
 * dispatches to the HashMap-typed update or insert.
 */
package com.ellenix.wfapplication.dao.next;

import com.ellenix.cf.process.AbstractWorkFlowDataDAO;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.ValidationHelper;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;
import jspeed.base.query.QueryService;

public class NextActDAO extends AbstractWorkFlowDataDAO {

    public NextActDAO() throws Exception {
        super();
    }

    public NextActDAO(DBAssistant dba) throws Exception {
        super(dba);
    }

    /**
     * Only INST_ID is passed to validNull here, while the other two finders also require ACT_ID
     * and WRITER.
     */
    public List findByInstId(HashMap inHashMap) throws Exception {
        CacheResultSet crset = null;
        try {

            ValidationHelper.validNull(inHashMap.get("INST_ID"), "Can't find Instance ID");

            String queryKey = "com.ellenix.cfclient.user.next.step.findByInstId";

            crset = executeQuery(queryKey, inHashMap);

            return DBHelper.cacheResultSet2List(crset);
        } catch (Exception e) {
            throw e;
        } finally {
            DBHelper.release(crset);
            // The DAO itself is released as well as the result, on success or on an exception, so
            // each finder call ends by handing this instance to DBHelper.release.
            DBHelper.release(this);
        }
    }

    public List findWithoutWriter(HashMap inHashMap) throws Exception {
        CacheResultSet crset = null;
        try {
            ValidationHelper.validNull(inHashMap.get("INST_ID"), "Can't find Instance ID");
            ValidationHelper.validNull(inHashMap.get("ACT_ID"), "Can't find primary key Act ID");
            ValidationHelper.validNull(inHashMap.get("WRITER"), "Can't find primary key writer");

            String queryKey = "com.ellenix.cfclient.user.next.step.findWithoutWriter";

            crset = executeQuery(queryKey, inHashMap);

            return DBHelper.cacheResultSet2List(crset);
        } catch (Exception e) {
            throw e;
        } finally {
            DBHelper.release(crset);
            DBHelper.release(this);
        }
    }

    /**
     * Takes the same three keys as findWithoutWriter but converts the result with
     * cacheResultSet2HashMap rather than into a List; its query key is also the probe used by
     * insertUpdate.
     */
    public HashMap findByWriter(HashMap inHashMap) throws Exception {
        CacheResultSet crset = null;
        try {
            ValidationHelper.validNull(inHashMap.get("INST_ID"), "Can't find Instance ID");
            ValidationHelper.validNull(inHashMap.get("ACT_ID"), "Can't find primary key Act ID");
            ValidationHelper.validNull(inHashMap.get("WRITER"), "Can't find primary key writer");

            String queryKey = "com.ellenix.cfclient.user.next.step.findByWriter";

            crset = executeQuery(queryKey, inHashMap);

            return DBHelper.cacheResultSet2HashMap(crset);
        } catch (Exception e) {
            throw e;
        } finally {
            DBHelper.release(crset);
            DBHelper.release(this);
        }
    }

    /**
     * obj must be a HashMap, or the cast throws ClassCastException before any query runs; the
     * required keys are checked only afterwards, inside insert or update.
     */
    public int insertUpdate(QueryHelper qHelper, Object obj) throws Exception {
        ResultSet rset = null;
        boolean exist = false;
        try {
            HashMap inputHash = (HashMap)obj;

            String queryKey = "com.ellenix.cfclient.user.next.step.findByWriter";

            String sql = QueryService.getInstance().getSQL(queryKey);
            Object[] param = DBAssistant.createParam(queryKey, inputHash);

            // The probe runs on the same QueryHelper that the following insert or update receives,
            // not through executeQuery.
            rset = qHelper.executeQuery(sql, param);
            // Only whether at least one row comes back matters; the row's columns are never read.
            exist = rset.next();

            // update the writer's existing row, otherwise insert a new one
            if (exist) {
                // The (HashMap) cast picks the HashMap overload; passing obj as an Object would
                // resolve to update(QueryHelper, Object), which calls insertUpdate again and
                // recurses without end.
                return update(qHelper, (HashMap) obj);
            } else {
                return insert(qHelper, (HashMap) obj);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (rset != null) {
                try {
                    // A failure to close is swallowed, so it neither replaces an exception thrown
                    // in the try block nor turns a finished write into a failure.
                    rset.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * All four keys INST_ID, ACT_ID, WORK_ID and WRITER are checked, while the finders never look
     * at WORK_ID.
     */
    public int insert(QueryHelper qHelper, HashMap inHashMap) throws Exception {

        ValidationHelper.validNull(inHashMap.get("INST_ID"), "Can't find Instance ID");
        ValidationHelper.validNull(inHashMap.get("ACT_ID"), "Can't find primary key Act ID");
        ValidationHelper.validNull(inHashMap.get("WORK_ID"), "Can't find primary key Work ID");
        ValidationHelper.validNull(inHashMap.get("WRITER"), "Can't find primary key writer");

        String queryKey = "com.ellenix.cfclient.user.next.step.insert";

        String sql = QueryService.getInstance().getSQL(queryKey);
        Object[] param = DBAssistant.createParam(queryKey, inHashMap);
        return qHelper.executeUpdate(sql, param);
    }

    public int update(QueryHelper qHelper, HashMap inHashMap) throws Exception {
        ValidationHelper.validNull(inHashMap.get("INST_ID"), "Can't find Instance ID");
        ValidationHelper.validNull(inHashMap.get("ACT_ID"), "Can't find primary key Act ID");
        ValidationHelper.validNull(inHashMap.get("WORK_ID"), "Can't find primary key Work ID");
        ValidationHelper.validNull(inHashMap.get("WRITER"), "Can't find primary key writer");

        String queryKey = "com.ellenix.cfclient.user.next.step.update";

        String sql = QueryService.getInstance().getSQL(queryKey);
        Object[] param = DBAssistant.createParam(queryKey, inHashMap);
        return qHelper.executeUpdate(sql, param);
    }

    /**
     * Reached only when the map's static type is HashMap; a call made with an Object reference
     * resolves to delete(QueryHelper, Object) instead.
     */
    public int delete(QueryHelper qHelper, HashMap inHashMap) throws Exception {
        ValidationHelper.validNull(inHashMap.get("INST_ID"), "Can't find Instance ID");
        ValidationHelper.validNull(inHashMap.get("ACT_ID"), "Can't find primary key Act ID");
        ValidationHelper.validNull(inHashMap.get("WORK_ID"), "Can't find primary key Work ID");
        ValidationHelper.validNull(inHashMap.get("WRITER"), "Can't find primary key writer");

        String queryKey = "com.ellenix.cfclient.user.next.step.delete";

        String sql = QueryService.getInstance().getSQL(queryKey);
        Object[] param = DBAssistant.createParam(queryKey, inHashMap);
        return qHelper.executeUpdate(sql, param);
    }

    public int delete(QueryHelper qHelper, Object obj) throws Exception {
        return 0;
    }

    public Object findByCondition(QueryHelper qHelper, Object obj) throws Exception {
        return null;
    }

    public Object findByPrimaryKey(QueryHelper qHelper, Object obj) throws Exception {
        return null;
    }

    /**
     * Both Object-typed write entry points route to insertUpdate, so insert on a writer that
     * already has a row performs an update, and update on a missing row performs an insert.
     */
    public int insert(QueryHelper qHelper, Object obj) throws Exception {
        return insertUpdate(qHelper, obj);
    }

    @Override
    public int update(QueryHelper qHelper, Object obj) throws Exception {
        return insertUpdate(qHelper, obj);
    }

}
