/*
 * Assigns a document number after a step by running the com.site.common.updateDocNo update on the
 * request's connection, binding values from a map with one value per parameter.
 */
package com.ellenix.wfapplication.filters.common.post;

import com.ellenix.express.server.dao.MCommonDAO;
import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.inst.app.IApplication;

import jspeed.base.query.DBAssistant;
import jspeed.websvc.WSParam;

/**
 * 후처리 번호 채번.
 * 
 */
public class SetDocNoApp implements IApplication {
    public String execute(DBAssistant dba, WSParam params, WfactModel model) throws Exception {
        MCommonDAO dao = new MCommonDAO(dba.getQueryHelper().getConnection());
        dao.executeUpdate("com.site.common.updateDocNo", params.toOneParameterMap());
        return "success";
    }
}
