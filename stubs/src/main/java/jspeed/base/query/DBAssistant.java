/* Stand-in for the missing framework class jspeed.base.query.DBAssistant: named-query values and a QueryHelper shared as the transaction context, written from its callers. */
package jspeed.base.query;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;

/**
 * Holds one QueryHelper (one connection). DAOs built on the same DBAssistant share its
 * connection and so its transaction. createParam gives the JDBC values of a named query.
 */
public class DBAssistant {

	private QueryHelper queryHelper;

	/** A new helper; its connection is opened at first use. */
	public DBAssistant() {
		this.queryHelper = new QueryHelper();
	}

	public DBAssistant(QueryHelper queryHelper) {
		this.queryHelper = queryHelper == null ? new QueryHelper() : queryHelper;
	}

	/** Works on a connection opened elsewhere (close() leaves it open). */
	public DBAssistant(Connection conn) {
		this.queryHelper = new QueryHelper(conn);
	}

	/**
	 * The values of the query's :NAME marks, in order, taken from the map (null where the map
	 * has no such entry). Values are bound as they are.
	 */
	public static Object[] createParam(String key, Map map) {
		String[] names = QueryService.getInstance().getParamNames(key);
		Object[] values = new Object[names.length];
		if (map == null) return values;
		for (int i = 0; i < names.length; i++) values[i] = QueryService.lookup(map, names[i]);
		return values;
	}

	public QueryHelper getQueryHelper() {
		return queryHelper;
	}

	/** Every query runs on the one helper of this assistant, whatever its SQL id. */
	public QueryHelper getQueryHelperBySqlId(String sqlId) {
		return queryHelper;
	}

	public Connection getConnection() throws SQLException {
		return queryHelper.getConnection();
	}

	/** Runs SQL already built from the key (fragments in) with the key's values taken from no map: the SQL must need none. */
	public ResultSet executeQueryUsingId(String key, String sql) throws SQLException {
		return queryHelper.executeQuery(sql, new Object[0]);
	}

	/** Runs the SQL built from the key with the key's values from the map. */
	public ResultSet executeQueryUsingId(String key, String sql, Map map) throws SQLException {
		return queryHelper.executeQuery(sql, createParam(key, map));
	}

	/** Runs the named query (fragments and values from the map) and reads it fully. */
	public CacheResultSet executeQuery(String key, Map map) throws SQLException {
		ResultSet rs = queryHelper.executeQuery(QueryService.getInstance().getSQL(key, map), createParam(key, map));
		try {
			return new CacheResultSet(rs);
		} finally {
			rs.getStatement().close();
		}
	}

	/** Runs the named update (fragments and values from the map). */
	public int executeUpdate(String key, Map map) throws SQLException {
		return queryHelper.executeUpdate(QueryService.getInstance().getSQL(key, map), createParam(key, map));
	}

	public void begin() throws SQLException {
		queryHelper.begin();
	}

	public void commit() throws SQLException {
		queryHelper.commit();
	}

	public void rollback() throws SQLException {
		queryHelper.rollback();
	}

	public void close() throws SQLException {
		queryHelper.close();
	}
}
