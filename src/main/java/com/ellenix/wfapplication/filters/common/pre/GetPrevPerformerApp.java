/*
 * Runs the named query RequestInfoGetAction.CF_USER_TEST_RESULT with the request parameters as a
 * flat map and prints the result set to standard output, returning success unless the query
 * throws.
 */
package com.ellenix.wfapplication.filters.common.pre;

import com.ellenix.express.server.dao.MCommonDAO;
import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.inst.app.IApplication;
import com.itplus.wf.work.WorkParam;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;
import jspeed.websvc.WSParam;

/**
 * 이전담당자 ID를 얻어오는 함수
 *
 */
public class GetPrevPerformerApp implements IApplication {
    public String execute(DBAssistant dba, WSParam params, WfactModel model) throws Exception {
		new WorkParam( params );
		
		MCommonDAO mdao = new MCommonDAO( dba.getQueryHelper().getConnection() );
		CacheResultSet rs = mdao.executeQuery("RequestInfoGetAction.CF_USER_TEST_RESULT", params.toOneParameterMap());
		System.out.println(rs);
    	return "success";
    }
}
