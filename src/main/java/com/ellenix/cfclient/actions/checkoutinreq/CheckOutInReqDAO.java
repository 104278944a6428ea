/*
 * Data access for check-out and check-in requests: each method runs a named query, keyed by a
 * string beginning with com.ellenix.cfclient.checkoutinreq.CheckOutInReqDAO, through the inherited
 * executeQuery or executeUpdate, with the caller's map as parameters. Reads turn the
 * CacheResultSet into a List or a single HashMap with DBHelper, or take one column from the first
 * row. Write methods return nothing and pass exceptions up unchanged.
 */
package com.ellenix.cfclient.actions.checkoutinreq;

import com.ellenix.cf.rt.common.AbstractCFCommonDAO;
import com.ellenix.cf.util.DBHelper;

import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

public class CheckOutInReqDAO extends AbstractCFCommonDAO {
    public CheckOutInReqDAO() throws Exception {
        super();
    }
    
    /**
     * Hands the given DBAssistant to the base class; the no-argument constructor leaves that
     * choice to the base class.
     */
    public CheckOutInReqDAO(DBAssistant dba) throws Exception {
        super(dba);
    }
    
	public List getChkOutInReqList(HashMap inputHash) throws Exception {
		List resultList = null;
		try {
			String queryKey = "com.ellenix.cfclient.checkoutinreq.CheckOutInReqDAO.getChkOutInReqList";
			// DBHelper.cacheResultSet2List turns the returned rows into a List for the caller.
			resultList = DBHelper.cacheResultSet2List(executeQuery(queryKey, inputHash));
		} catch (Exception e) {
			throw e;
		}
		return resultList;
	}

	public List getReqMapList(HashMap inputHash) throws Exception {
		List resultList = null;
		try {
			String queryKey = "com.ellenix.cfclient.checkoutinreq.CheckOutInReqDAO.getReqMapList";
			resultList = DBHelper.cacheResultSet2List(executeQuery(queryKey, inputHash));
		} catch (Exception e) {
			throw e;
		}
		return resultList;
	}

	public HashMap getReq(HashMap inputHash) throws Exception {
		HashMap map = null;
		try {
			String queryKey = "com.ellenix.cfclient.checkoutinreq.CheckOutInReqDAO.getReq";
			// The result set is reduced to a single HashMap by DBHelper.cacheResultSet2HashMap.
			map = DBHelper.cacheResultSet2HashMap(executeQuery(queryKey, inputHash));
		} catch (Exception e) {
			throw e;
		}
		return map;
	}

	public String makeReqId()throws Exception{
		String reqId = null;

		CacheResultSet crset = null;
		try {
		    // The query gets an empty parameter map; only REQ_ID of the first row is read, and
		    // null is returned when no row comes back.
		    crset = executeQuery("com.ellenix.cfclient.checkoutinreq.CheckOutInReqDAO.makeReqId", new HashMap());
		    if (crset.next()) {
		        reqId = crset.getString("REQ_ID");
		    }
		} catch (Exception e) {
		    throw e;
		}

		return reqId;
	}
	
	public List findConfResourceListByInstIdNWriter(HashMap inHash) throws Exception {
		try {
			return DBHelper.cacheResultSet2List(executeQuery(
				"com.ellenix.cfclient.checkoutinreq.CheckOutInReqDAO.findConfResourceListByInstIdNWriter"
				,inHash));
		} catch (Exception e) {
			throw e;
		}
	}

	public List selectChkOutInReqListDeatil(HashMap inHash) throws Exception {
		try {
			return DBHelper.cacheResultSet2List(executeQuery(
				"com.ellenix.cfclient.checkoutinreq.CheckOutInReqDAO.selectChkOutInReqListDetail"
				,inHash));
		} catch (Exception e) {
			throw e;
		}
	}
	
	public int selectNotCompleteReqCount(HashMap inHash) throws Exception{
		int count = 0;
		try {
			CacheResultSet crs = executeQuery(
				"com.ellenix.cfclient.checkoutinreq.CheckOutInReqDAO.selectNotCompleteReqCount"
				,inHash);
			// Only the COUNT column of the first row is used; with no rows the method returns 0.
			if(crs.next()){
				count = crs.getInt("COUNT");
			}
		} catch (Exception e) {
			throw e;
		}
		return count;
	}

	public void insertReq(HashMap inHash) throws Exception {
		// Writes report no row count; a failure reaches the caller as the exception from
		// executeUpdate.
		executeUpdate("com.ellenix.cfclient.checkoutinreq.CheckOutInReqDAO.insertReq", inHash);
	}

	public void updateReq(HashMap inHash) throws Exception {
		executeUpdate("com.ellenix.cfclient.checkoutinreq.CheckOutInReqDAO.updateReq", inHash);
	}

	public void updateReqCRMap(HashMap inHash) throws Exception {
		executeUpdate("com.ellenix.cfclient.checkoutinreq.CheckOutInReqDAO.updateReqCRMap", inHash);
	}
    
	public void deleteReqCRMap(HashMap inHash) throws Exception {
		executeUpdate("com.ellenix.cfclient.checkoutinreq.CheckOutInReqDAO.deleteReqCRMap", inHash);
	}

	public void insertReqMap(HashMap inHash) throws Exception {
		executeUpdate("com.ellenix.cfclient.checkoutinreq.CheckOutInReqDAO.insertReqMap", inHash);
	}

	public void updateReqTypeInResourceCRMapReq(HashMap inHash) throws Exception {
		executeUpdate("com.ellenix.cfclient.checkoutinreq.CheckOutInReqDAO.updateReqTypeInResourceCRMapReq", inHash);
	}
    
    public void mappingSelectedResourceToConfInstance(HashMap inputHash, String[] selectList) throws Exception {
        int size = selectList.length;
        // The caller's map is reused for every id, so RES_ID is overwritten on each pass; for
        // {"R1","R2"} the insert runs twice and RES_ID holds R2 afterwards. An empty array runs
        // nothing, and an exception ends the loop before the remaining ids.
        for (int i = 0; i < size; i++) {
            inputHash.put("RES_ID", selectList[i]);
            executeUpdate(
                "com.ellenix.cfclient.checkoutinreq.CheckOutInReqDAO.insertBySelectAtConf"
                ,inputHash);
        }
    }

    public void deleteSelectedResourceToConfInstance(HashMap inputHash, String[] selectList) throws Exception {
        int size = selectList.length;
        // Same per-id pattern as the insert above, running the delete query once per id and
        // leaving the last id in RES_ID.
        for (int i = 0; i < size; i++) {
            inputHash.put("RES_ID", selectList[i]);
            executeUpdate(
                "com.ellenix.cfclient.checkoutinreq.CheckOutInReqDAO.deleteBySelectAtConf"
                ,inputHash);
        }
    }

	public int delete(HashMap hashmap) throws Exception {
		return 0;
	}

	public CacheResultSet findObj(HashMap hashmap) throws Exception {
		return null;
	}

	public CacheResultSet findObjs(HashMap hashmap) throws Exception {
		return null;
	}

	public int insert(HashMap hashmap) throws Exception {
		return 0;
	}

	public int update(HashMap hashmap) throws Exception {
		return 0;
	}
}
