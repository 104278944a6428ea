/* Stand-in for the missing framework class jspeed.base.jdbc.QueryHelper: one JDBC connection with statements and transactions, written from its callers. */
package jspeed.base.jdbc;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import jspeed.base.property.PropertyService;

/**
 * One database connection, opened at first use from the settings cf.db.url, cf.db.user and
 * cf.db.password. Auto-commit is on except between begin() and commit()/rollback(). close()
 * closes the statements it opened and the connection (a connection handed in from outside is
 * left open).
 */
public class QueryHelper {

	private Connection conn;
	private boolean ownConnection = true;
	private boolean inTransaction = false;
	private final ArrayList statements = new ArrayList();

	public QueryHelper() {
	}

	/** Works on a connection opened elsewhere; close() leaves it open. */
	public QueryHelper(Connection conn) {
		this.conn = conn;
		this.ownConnection = false;
	}

	/** Opens a new connection from the cf.db settings. */
	public static Connection openConnection() throws SQLException {
		PropertyService ps = PropertyService.getInstance();
		String url = ps.getProperty("cf.db", "url");
		if (url == null || url.length() == 0) throw new SQLException("setting cf.db.url is missing");
		String user = ps.getProperty("cf.db", "user");
		String password = ps.getProperty("cf.db", "password");
		if (url.startsWith("jdbc:h2:")) {
			try {
				Class.forName("org.h2.Driver");
			} catch (ClassNotFoundException e) {
				throw new SQLException("H2 driver not found", e);
			}
		}
		return DriverManager.getConnection(url, user == null ? "" : user, password == null ? "" : password);
	}

	/** The connection, opened when it is first needed. */
	public synchronized Connection getConnection() throws SQLException {
		if (conn == null || conn.isClosed()) {
			conn = openConnection();
			ownConnection = true;
			conn.setAutoCommit(!inTransaction);
		}
		return conn;
	}

	/** Starts a transaction: auto-commit off until commit() or rollback(). */
	public void begin() throws SQLException {
		inTransaction = true;
		getConnection().setAutoCommit(false);
	}

	public void commit() throws SQLException {
		if (conn != null && !conn.isClosed() && !conn.getAutoCommit()) {
			conn.commit();
			conn.setAutoCommit(true);
		}
		inTransaction = false;
	}

	public void rollback() throws SQLException {
		if (conn != null && !conn.isClosed() && !conn.getAutoCommit()) {
			conn.rollback();
			conn.setAutoCommit(true);
		}
		inTransaction = false;
	}

	/** Binds the values to the statement's ? marks in order. */
	public static void bind(PreparedStatement ps, Object[] params) throws SQLException {
		if (params == null) return;
		for (int i = 0; i < params.length; i++) {
			Object v = params[i];
			if (v == null) {
				ps.setNull(i + 1, Types.VARCHAR);
			} else if (v instanceof java.util.Date && !(v instanceof java.sql.Date) && !(v instanceof Timestamp) && !(v instanceof java.sql.Time)) {
				ps.setTimestamp(i + 1, new Timestamp(((java.util.Date) v).getTime()));
			} else if (v instanceof Object[]) {
				// An array value has no column type; it is bound as its first element.
				Object[] a = (Object[]) v;
				ps.setObject(i + 1, a.length == 0 ? null : a[0]);
			} else if (v instanceof StringBuffer || v instanceof StringBuilder || v instanceof Character) {
				ps.setString(i + 1, v.toString());
			} else {
				ps.setObject(i + 1, v);
			}
		}
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		return executeQuery(sql, null);
	}

	/** Runs a query; the ResultSet stays valid until close(). */
	public ResultSet executeQuery(String sql, Object[] params) throws SQLException {
		PreparedStatement ps = prepare(sql);
		bind(ps, params);
		return ps.executeQuery();
	}

	public int executeUpdate(String sql) throws SQLException {
		return executeUpdate(sql, null);
	}

	public int executeUpdate(String sql, Object[] params) throws SQLException {
		PreparedStatement ps = getConnection().prepareStatement(sql);
		try {
			bind(ps, params);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/** Runs the statement once for every value array; returns the counts. */
	public int[] executeBatch(String sql, java.util.List paramList) throws SQLException {
		PreparedStatement ps = getConnection().prepareStatement(sql);
		try {
			for (Iterator it = paramList.iterator(); it.hasNext();) {
				bind(ps, (Object[]) it.next());
				ps.addBatch();
			}
			return ps.executeBatch();
		} finally {
			ps.close();
		}
	}

	/** A statement that close() will close. */
	public PreparedStatement prepare(String sql) throws SQLException {
		PreparedStatement ps = getConnection().prepareStatement(sql);
		synchronized (statements) {
			statements.add(ps);
		}
		return ps;
	}

	/** Next value of a sequence (Oracle syntax). */
	public BigDecimal nextVal(String sequence) throws SQLException {
		Statement st = getConnection().createStatement();
		try {
			ResultSet rs = st.executeQuery("SELECT " + sequence + ".NEXTVAL FROM DUAL");
			rs.next();
			return rs.getBigDecimal(1);
		} finally {
			st.close();
		}
	}

	/** Closes the statements; an open transaction is rolled back; the own connection is closed. */
	public void close() throws SQLException {
		synchronized (statements) {
			for (Iterator it = statements.iterator(); it.hasNext();) {
				try {
					((Statement) it.next()).close();
				} catch (SQLException e) {
				}
			}
			statements.clear();
		}
		if (conn != null && ownConnection) {
			try {
				if (!conn.isClosed() && !conn.getAutoCommit()) conn.rollback();
			} catch (SQLException e) {
			}
			conn.close();
			conn = null;
		}
		inTransaction = false;
	}
}
