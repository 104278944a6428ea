/* Stand-in for the missing framework class jspeed.base.dao.CommonDAO: the base DAO running named queries on a DBAssistant, written from its subclasses and callers. */
package jspeed.base.dao;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.log.LogService;
import jspeed.base.log.Logger;
import jspeed.base.query.DBAssistant;
import jspeed.base.query.QueryService;

/**
 * Runs the named queries of query/*.xml (values from a map, or an Object[] for the "?" marks)
 * on the QueryHelper of its DBAssistant. A DAO made without a DBAssistant makes its own and
 * close() closes it; a DAO given a DBAssistant shares it (and its transaction) with the giver,
 * and its close() leaves it open. Queries run through getQueryHelper(), which subclasses may
 * override.
 */
public class CommonDAO {

	protected DBAssistant dba;

	protected Logger log = LogService.getInstance().getLogger("cf.dao.log");

	/** Whether this DAO made dba itself (and so closes it). */
	private boolean ownDba;

	/** Pending addBatch rows: key -> Object[]{sql, list of Object[]} */
	private final LinkedHashMap batches = new LinkedHashMap();

	public CommonDAO() throws Exception {
		this.dba = new DBAssistant();
		this.ownDba = true;
	}

	public CommonDAO(DBAssistant dba) throws Exception {
		if (dba == null) {
			this.dba = new DBAssistant();
			this.ownDba = true;
		} else {
			this.dba = dba;
			this.ownDba = false;
		}
	}

	public DBAssistant getDBAssistant() {
		return dba;
	}

	public QueryHelper getQueryHelper() throws Exception {
		return dba.getQueryHelper();
	}

	private static String sql(String key, Map map) {
		return QueryService.getInstance().getSQL(key, map);
	}

	private CacheResultSet query(String sql, Object[] params) throws Exception {
		ResultSet rs = getQueryHelper().executeQuery(sql, params);
		try {
			return new CacheResultSet(rs);
		} finally {
			try {
				rs.getStatement().close();
			} catch (Exception e) {
			}
		}
	}

	/** Runs the named query with no values and no fragments. */
	public CacheResultSet executeQuery(String key) throws Exception {
		return query(sql(key, null), DBAssistant.createParam(key, null));
	}

	/** Runs the named query: values and ${} fragments from the map. */
	public CacheResultSet executeQuery(String key, Map map) throws Exception {
		return query(sql(key, map), DBAssistant.createParam(key, map));
	}

	/** Runs the named query with the given values for its "?" marks in order. */
	public CacheResultSet executeQuery(String key, Object[] params) throws Exception {
		return query(sql(key, null), params);
	}

	/** Runs SQL already built from the key (e.g. with fragments), with the key's values from the map. */
	public CacheResultSet executeQuery(String key, String sql, Map map) throws Exception {
		return query(sql, DBAssistant.createParam(key, map));
	}

	/** Runs SQL already built from the key, with the given values. */
	public CacheResultSet executeQuery(String key, String sql, Object[] params) throws Exception {
		return query(sql, params);
	}

	/** Runs the named update (values and fragments from the map); returns the row count. */
	public int executeUpdate(String key, Map map) throws Exception {
		return getQueryHelper().executeUpdate(sql(key, map), DBAssistant.createParam(key, map));
	}

	public int executeUpdate(String key, Object[] params) throws Exception {
		return getQueryHelper().executeUpdate(sql(key, null), params);
	}

	public int executeUpdate(String key, String sql, Map map) throws Exception {
		return getQueryHelper().executeUpdate(sql, DBAssistant.createParam(key, map));
	}

	/** The same named update run again for another set of values (called in loops). */
	public int executeRepeatUpdate(String key, Map map) throws Exception {
		return executeUpdate(key, map);
	}

	/**
	 * Queues the named update with the map's values as they are now (later changes to the map
	 * don't matter). When size rows of the key are queued, they run as one JDBC batch; rows
	 * still queued run at commit().
	 */
	public void addBatch(String key, Map map, int size) throws Exception {
		Object[] batch = (Object[]) batches.get(key);
		if (batch == null) {
			batch = new Object[] { sql(key, map), new ArrayList() };
			batches.put(key, batch);
		}
		ArrayList rows = (ArrayList) batch[1];
		rows.add(DBAssistant.createParam(key, map));
		if (rows.size() >= size) {
			batches.remove(key);
			getQueryHelper().executeBatch((String) batch[0], rows);
		}
	}

	/** Runs every queued batch row now. */
	public void executeBatch() throws Exception {
		while (!batches.isEmpty()) {
			Iterator it = batches.keySet().iterator();
			String key = (String) it.next();
			Object[] batch = (Object[]) batches.remove(key);
			ArrayList rows = (ArrayList) batch[1];
			if (!rows.isEmpty()) getQueryHelper().executeBatch((String) batch[0], rows);
		}
	}

	public void begin() throws Exception {
		getQueryHelper().begin();
	}

	/** Runs the queued batch rows, then commits. */
	public void commit() throws Exception {
		executeBatch();
		getQueryHelper().commit();
	}

	/** Drops the queued batch rows and rolls back. */
	public void rollback() throws Exception {
		batches.clear();
		getQueryHelper().rollback();
	}

	/**
	 * Closes the DBAssistant when this DAO made it (an open transaction is rolled back); a shared
	 * one stays open for its owner. A failure while closing is only logged.
	 */
	public void close() {
		batches.clear();
		if (ownDba && dba != null) {
			try {
				dba.close();
			} catch (Exception e) {
				log.println(Logger.ERROR, "close failed: " + e.getMessage());
			}
		}
	}
}
