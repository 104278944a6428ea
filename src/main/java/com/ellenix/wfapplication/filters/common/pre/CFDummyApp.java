/*
 * Runs the inherited DummyApp behaviour first, then makes sure a CF_USER_REQUEST row exists for
 * the instance given in INST_ID. When the lookup finds no row, it inserts one through a named DAO
 * statement, adding the session user's department as SESS_DEP_ID to the flattened request
 * parameters.
 */
package com.ellenix.wfapplication.filters.common.pre;

import com.ellenix.express.server.dao.MCommonDAO;
import com.itplus.common.server.user.SessionHelper;
import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.inst.app.impl.DummyApp;
import com.itplus.wf.work.WorkParam;

import java.sql.ResultSet;
import java.util.HashMap;

import jspeed.base.query.DBAssistant;
import jspeed.websvc.WSParam;

public class CFDummyApp extends DummyApp {
	public CFDummyApp () {}
	
	public String execute(DBAssistant dba, WSParam params, WfactModel model ) throws Exception {
		super.execute( dba, params, model);

		ResultSet rs = dba.getQueryHelper().executeQuery("SELECT INST_ID FROM CF_USER_REQUEST WHERE INST_ID=?", new Object[] {params.getParameter("INST_ID") });
		try {

		if ( !rs.next() ) {
			// INSERT INTO CF_USER_REQUEST
			MCommonDAO dao = new MCommonDAO( dba.getQueryHelper().getConnection() );
			SessionHelper helper = new SessionHelper(params.getSession());
			
			HashMap param = params.toOneParameterMap();
			param.put("SESS_DEP_ID", helper.getDeptId());
			dao.executeUpdate("com.ellenix.wfclient.insertCFRequestForDummy", param);

			WorkParam wparam = new WorkParam(params);
			wparam.setInstClassCd("INST_WORK");
		}
		
		} finally {
			// Closed here even when the insert throws, so the lookup's result set is released on
			// both paths.
			rs.close();
		}
		return "success";
	}
}
