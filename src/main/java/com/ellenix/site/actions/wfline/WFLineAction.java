/*
 * Looks up approval lines for the request parameters, puts the rows in the output hash, and
 * returns MESSAGE empty on success or set to the exception message on failure.
 */
package com.ellenix.site.actions.wfline;

import com.ellenix.express.server.actions.ExpressAction;
import com.ellenix.site.dao.wfline.ApproveLineDAO;

import java.util.HashMap;
import java.util.List;

public class WFLineAction extends ExpressAction {

	public HashMap execute(HashMap hash) throws Exception {

		HashMap out = new HashMap();
		HashMap param = new HashMap();
		ApproveLineDAO dao = new ApproveLineDAO();
		
		try{
			
			List ds = dao.getApproveLineByUserIdNProcId(hash);
			
			genOutputHash(out, ds);

			param.put("MESSAGE", "");
			genParamHash(out, param);
		}
		catch (Exception e) {
			param.put("MESSAGE", e.getMessage());
			genParamHash(out, param);
			e.printStackTrace();
		} finally {
			// Runs after success and failure alike, so the DAO is closed either way.
			dao.close();
		}

		return out;
	}

}
