/*
 * Handles next-step rows for a workflow instance plus a mail-status update, each through a named
 * query key. The finders run executeQuery on the DAO itself, convert the cached result to a List
 * or HashMap, and release the result and this DAO in finally. The writes take a caller's
 * QueryHelper, except updateUserMailYn, which takes one from the inherited dba field. The
 * next-step methods use the same query keys, checks and insert-or-update dispatch as the methods
 * of the same names in NextActDAO.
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

public class NextMailDAO extends AbstractWorkFlowDataDAO {

    public NextMailDAO() throws Exception {
        super();
    }

    public NextMailDAO(DBAssistant dba) throws Exception {
        super(dba);
    }

    /**
     * Passes an empty map, so the query gets no parameter values from the caller; its key sits
     * under the next.step prefix, not next.mail.
     */
    public List findByMailInfo() throws Exception {
        CacheResultSet crset = null;
        HashMap inHashMap = new HashMap();
        try {

            String queryKey = "com.ellenix.cfclient.user.next.step.findByMailInfo";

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
     * No keys are checked before binding; the parameters come straight from the caller's map
     * through createParam for the next.mail.update key.
     */
    public int updateUserMailYn(HashMap inHashMap) throws Exception {
        QueryHelper qHelper = null;
        // The helper comes from this DAO's own dba rather than from the caller, so a null dba
        // throws NullPointerException at this line.
        qHelper = dba.getQueryHelper();
        String queryKey = "com.ellenix.cfclient.user.next.mail.update";

        String sql = QueryService.getInstance().getSQL(queryKey);
        Object[] param = DBAssistant.createParam(queryKey, inHashMap);
        return qHelper.executeUpdate(sql, param);
    }


    /**
     * Runs the same findByInstId key as NextActDAO and checks only INST_ID.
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
            DBHelper.release(this);
        }
    }

    /**
     * INST_ID, ACT_ID and WRITER are all passed to validNull before the query key is used.
     */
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
     * The result is converted into a single HashMap rather than a List; the same key serves as the
     * existence probe in insertUpdate.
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
     * obj is cast to HashMap, so any other type throws ClassCastException; the required keys are
     * checked only later, inside insert or update.
     */
    public int insertUpdate(QueryHelper qHelper, Object obj) throws Exception {
        ResultSet rset = null;
        boolean exist = false;
        try {
            HashMap inputHash = (HashMap)obj;

            String queryKey = "com.ellenix.cfclient.user.next.step.findByWriter";

            String sql = QueryService.getInstance().getSQL(queryKey);
            Object[] param = DBAssistant.createParam(queryKey, inputHash);

            rset = qHelper.executeQuery(sql, param);
            // next() returning true means at least one matching row exists, which selects the
            // update path; the row's contents are not read.
            exist = rset.next();

            // update the writer's existing row, otherwise insert a new one
            if (exist) {
                // The cast selects the HashMap overloads; without it the Object overloads would
                // call insertUpdate again and recurse without end.
                return update(qHelper, (HashMap) obj);
            } else {
                return insert(qHelper, (HashMap) obj);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (rset != null) {
                try {
                    // Close errors are ignored so they do not mask the write's result or an
                    // exception from the try block.
                    rset.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * WORK_ID is required for every write, although none of the finders check it.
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
     * Chosen only when the argument's static type is HashMap; an Object reference resolves to
     * delete(QueryHelper, Object).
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
     * Both Object-typed writes go through insertUpdate, so whether a row is inserted or updated
     * depends on the probe, not on which of the two was called.
     */
    public int insert(QueryHelper qHelper, Object obj) throws Exception {
        return insertUpdate(qHelper, obj);
    }

    @Override
    public int update(QueryHelper qHelper, Object obj) throws Exception {
        return insertUpdate(qHelper, obj);
    }

}
