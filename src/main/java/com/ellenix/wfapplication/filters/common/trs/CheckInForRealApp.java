/*
 * Checks in the instance's resources for real through ResourceRunner in two passes, then unlocks
 * by instance. Each pass reads rows from a ResourceDAO query, turns each row into a ResourceBean
 * marked as change type M, fetches its source through the runner's view-source call and hands the
 * whole array to checkInForReal. The first pass covers rows from
 * findRealDeployedResourcesByInstId, the second artifact rows; a pass with no rows skips its
 * check-in. The unlock comes last, after both check-ins have returned.
 */
package com.ellenix.wfapplication.filters.common.trs;

import com.ellenix.cf.rt.resources.ResourceDAO;
import com.ellenix.cf.rt.resources.run.ResourceBean;
import com.ellenix.cf.rt.resources.run.ResourceRunner;
import com.itplus.common.server.user.SessionHelper;
import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.inst.app.IApplication;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;
import jspeed.websvc.WSParam;

public class CheckInForRealApp implements IApplication {

    public String execute(DBAssistant dba, WSParam params, WfactModel model) throws Exception {
        ResourceRunner runner = new ResourceRunner();
        ResourceDAO dao = new ResourceDAO( dba );
       
        SessionHelper helper = new SessionHelper(params.getSession());
        HashMap hparam = params.toOneParameterMap();
        String userId = "";
        String langType = "";
        // The session may lack a user or language; a NullPointerException from the helper falls
        // back to the USER_ID and LANG_TYPE request parameters.
        try { userId = helper.getUserId().toString(); } catch ( NullPointerException e ) { userId   = params.getParameter("USER_ID");  }
        try { langType = helper.getLangType(); } catch ( NullPointerException e ) { langType = params.getParameter("LANG_TYPE"); }        
        CacheResultSet rs = dao.findRealDeployedResourcesByInstId( params.toOneParameterMap() );
        // Sized from the row count so that each row read fills one slot in order.
        ResourceBean[] beans = new ResourceBean[rs.getRowCount()];
        int resIndex = 0;
        ResourceBean bean;
        byte[] source;
        while ( rs.next() ) {
            bean = new ResourceBean();
            bean.setResId(rs.getString("RES_ID"));
            bean.setCollectId(rs.getString("COLLECT_ID"));
            bean.setChgType("M");
            bean.setDevVersionId(rs.getBigDecimal("DEV_VERSION_ID"));
            bean.setVersionId(rs.getBigDecimal("VERSION_ID"));
            bean.setResName(rs.getString("RES_NAME"));
            bean.setResPath(rs.getString("RES_PATH"));
            bean.setUserId(rs.getString("USER_ID"));
            bean.setInstId(rs.getString("INST_ID"));
            // Read after the bean's key fields are set, since getSource receives them through
            // toHashMap.
            source = runner.getViewSourceRun().getSource(bean.toHashMap());
            bean.setSource(source);
            beans[resIndex++] = bean;
        }
        if ( beans.length > 0 ) runner.checkInForReal(dao, params.getParameter("INST_ID"), params.getParameter("TASK_ID"), userId, langType, beans);


        rs = dao.findArtifactResourcesForRealCheckInByInstId( params.toOneParameterMap() );
        beans = new ResourceBean[rs.getRowCount()];
        int artifactIndex = 0;
        while(rs.next()) {
            bean = new ResourceBean();
            bean.setResId(rs.getString("RES_ID"));
            bean.setCollectId(rs.getString("COLLECT_ID"));
            bean.setChgType("M");
            bean.setDevVersionId(rs.getBigDecimal("DEV_VERSION_ID"));
            bean.setVersionId(rs.getBigDecimal("VERSION_ID"));
            bean.setResName(rs.getString("RES_NAME"));
            bean.setResPath(rs.getString("RES_PATH"));
            bean.setUserId(rs.getString("USER_ID"));
            bean.setInstId(rs.getString("INST_ID"));
            source = runner.getViewSourceRun().getSource(bean.toHashMap());
            bean.setSource(source);
            beans[artifactIndex++] = bean;
        }
        // Tests the row count rather than the array length; both equal the new array's size.
        if ( rs.getRowCount() > 0 ) runner.checkInForReal(dao, params.getParameter("INST_ID"), params.getParameter("TASK_ID"), userId, langType, beans);
        
        dao.unLockByInstId(hparam);
        
        return "success";
    }
}
