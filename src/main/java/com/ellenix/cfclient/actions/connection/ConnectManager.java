/*
 * Wraps ConnectDAO for connection-server lookups and changes, logging failures to the
 * cf.error.trace logger before rethrowing them. One DAO instance is created on first use and
 * reused by every method. Each method releases it through DBHelper in a finally block, so the
 * release runs after every call whether the query succeeded or failed, and the next call works
 * with that same object.
 */
package com.ellenix.cfclient.actions.connection;

import com.ellenix.express.server.helper.DBHelper;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.log.LogService;
import jspeed.base.log.Logger;

public class ConnectManager {
	protected final Logger logger = LogService.getInstance().getLogger("cf.error.trace");
    
    private ConnectDAO connectDao;
    
    public ConnectDAO getConnectDao() throws Exception {
    	if (connectDao == null) connectDao = new ConnectDAO();
    	return connectDao;
    }

    /**
	 * 접속서버 목록 조회
	 * @param inHash
	 * @return
	 * @throws Exception
	 */	
	public CacheResultSet getConnectListBySearchCondition(HashMap<String,Object> inHash) throws Exception {
		// Unlike the other methods, failures here are rethrown without being logged.
		try {
			String key = "com.ellenix.cfclient.actions.connection.ConnectManager.getConnectListBySearchCondition";
			// A null search condition is replaced by an empty map, so the query receives an empty
			// parameter map instead of null.
			if (inHash == null) inHash = new HashMap<String,Object>();
			return getConnectDao().executeQuery(key, inHash);
		} catch (Exception e) {
			throw e;
		} finally{
			DBHelper.release(getConnectDao());
		}
	}	

	/**
	 * 접속서버 상세 정보 조회
	 * @param inHash
	 * @return
	 * @throws Exception
	 */
	public HashMap<String,Object> getConnectionInfoById(HashMap<String,Object> inHash) throws Exception {
		HashMap<String,Object> connectionMap = null;
		try {
			// The lookup runs the query under ConnectDAO's FIND_OBJ_KEY, with inHash supplying its
			// parameters.
			connectionMap = DBHelper.cacheResultSet2HashMap(getConnectDao().findObj(inHash));
		} catch (Exception e) {
			logger.println(1, e.getMessage());
			throw e;
		} finally {
			DBHelper.release(getConnectDao());
		}
		return connectionMap;
	}
	
	/**
	 * 접속서버 생성
	 * @param inHash
	 * @throws Exception
	 */	
	public void createConnectInformation(HashMap<String,Object> inHash) throws Exception {
		try {
			getConnectDao().insert(inHash);
		} catch (Exception e) {
			logger.println(1, e.getMessage());
			throw e;
		} finally {
			DBHelper.release(getConnectDao());
		}
	}

	/**
	 * 접속서버 변경
	 * @param inHash
	 * @throws Exception
	 */	
	public void modifyConnectInformation(HashMap<String,Object> inHash) throws Exception {
		try {
			getConnectDao().update(inHash);
		} catch (Exception e) {
			logger.println(1, e.getMessage());
			throw e;
		} finally {
			DBHelper.release(getConnectDao());
		}
	}

	/**
	 * 접속서버 삭제
	 * @param inHash
	 * @throws Exception
	 */	
	public void deleteConnectInformation(HashMap<String,Object> inHash) throws Exception {
		try {
			getConnectDao().delete(inHash);
		} catch (Exception e) {
			logger.println(1, e.getMessage());
			throw e;
		} finally {
			DBHelper.release(getConnectDao());
		}
	}
	
}
