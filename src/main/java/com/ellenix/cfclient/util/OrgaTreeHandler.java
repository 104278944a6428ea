/*
 * Data handler that answers a tree widget's request for the children of one organization node. It
 * reads the parent department id from the request, runs a named query for the departments under
 * it, and turns each row into a GetHandler record with id, label, node type and a has-children
 * flag. The result set and the DAO are released in finally whether the lookup succeeds or fails.
 */
package com.ellenix.cfclient.util;

import com.ellenix.cf.datahandler.IDataHandler;
import com.ellenix.cf.rt.resources.ResourceDAO;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.WebHelper;
import com.ellenix.express.server.dao.MCommonDAOSingle;
import com.nitobi.server.handler.GetHandler;
import com.nitobi.server.tools.Record;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.util.StringHelper;

/**
 * 조직 TREE 처리용 핸들러
 */
public class OrgaTreeHandler implements IDataHandler {
	
	public GetHandler getHandler(HttpServletRequest req) throws Exception {
		// 부서아이디가 넘어오지 않으면 "0"으로 조회
		String nodeId = req.getParameter("id");
		// A missing id parameter falls back to "0"; an empty string is not replaced.
		if (nodeId == null) nodeId = "0";
		
		ResourceDAO resourceDAO = null;

		CacheResultSet crset = null;		
		
		try {
			// 조직트리 전용 GetHandler
			GetHandler orgaTreeHandler = new GetHandler();			
			
			orgaTreeHandler.defineField("id");						// Node ID(부서 ID)
			orgaTreeHandler.defineField("label");					// Label Text(부서 Name)
			orgaTreeHandler.defineField("nodetype");				// Node/Leaf 타입
			orgaTreeHandler.defineField("haschildren");				// 하부노드 유무
			
			resourceDAO = new ResourceDAO();
			
			HashMap inHash = new HashMap();			
			inHash.put("PAR_DEP_ID", nodeId);
			// DEP_IDS is put only when StringHelper.isNull reports a value, so otherwise the query
			// sees no such key.
			if (!StringHelper.isNull(req.getParameter("DEP_IDS"))) {
				inHash.put("DEP_IDS", req.getParameter("DEP_IDS"));
			} 
			
			// Runs after PAR_DEP_ID and DEP_IDS are put, so how same-named request parameters are
			// treated is up to req2HashMap.
			WebHelper.req2HashMap(req, inHash);	
						
			crset = new MCommonDAOSingle().executeQuery("com.ellenix.cfclient.user.tree.findDepListByParentNode", inHash);
			
			Record curRecord = null;
			String depId = null;
			String depName = null;
			
			while (crset.next()) {
				depId = crset.getString("DEP_ID");
				depName = crset.getString("DEP_TITLE");
				
				// Each record is keyed by the department id, the same value written to its id
				// field.
				curRecord = orgaTreeHandler.createNewRecord(depId); // Record 초기화
				
				curRecord.setField("id", depId);
				curRecord.setField("label", depName);
								
				// Leaf타입과 node타입에 대한 설정
				if (crset.getInt("SUB_DEP_CNT") > 0) {
					// Node 타입
					curRecord.setField("nodetype", "node");
					// A positive SUB_DEP_CNT makes the department expandable; a count of 3 gives
					// nodetype node and haschildren "true".
					curRecord.setField("haschildren", "true");
				} else {
					// Leaf 타입
					curRecord.setField("nodetype", "leaf");
					// A count of zero or below makes the department a leaf with haschildren
					// "false".
					curRecord.setField("haschildren", "false");
				}
								
				orgaTreeHandler.addRecord(curRecord);				
			}
			
			return orgaTreeHandler;
		} catch (Exception ex) {
			// Any failure, including one from the query, reaches the caller as a ServletException
			// wrapping the cause.
			throw new ServletException(ex);
		} finally {
			// The result set is released before the DAO; either can still be null here when the
			// failure came earlier.
			DBHelper.release(crset);
			DBHelper.release(resourceDAO);
		}
	}
}
