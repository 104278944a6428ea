/*
 * Finishes a project in one transaction. CheckInForRealApp runs with the map wrapped as WSParam.
 * The project is then marked FINISHED through ProjectInstManager, and deployment for system type R
 * is approved. Finally the before-commit hook runs and the transaction commits. STATUS and
 * SYS_TYPE are written into the caller's map, so later steps read them from there and the caller
 * sees them afterwards.
 */
package com.ellenix.cfclient.run.deploy;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.web.services.DeployService;
import com.ellenix.cfclient.actions.project.ProjectInstManager;
import com.ellenix.express.server.dao.MCommonDAO;
import com.ellenix.wfapplication.filters.common.trs.CheckInForRealApp;

import java.util.HashMap;

import jspeed.base.log.Logger;
import jspeed.base.query.DBAssistant;
import jspeed.websvc.WSParam;

/**
 * 
 * 개발 완료후, 실행시 프로젝트 종료 처리.
 * 
 */
public class CloseProjectRun {

    private Logger logger = new Logger("cf.user.log");

    String loggerPreFix = "<APPROVE_DEPLOY> ";

    public Logger getLogger() {
        return logger;
    }

    public CloseProjectRun() throws Exception {

    }

    public void run(HashMap inHash) throws Exception {

        CFCommonDAO dao = null;
        try {
            dao = new CFCommonDAO();
            CheckInForRealApp app = new CheckInForRealApp();
            // The assistant is taken before begin; every later step uses this same object.
            DBAssistant dba = dao.getDBAssistant();

            dao.begin(); //프로젝트에 엮여있는 것들 모두 정리.
            WSParam params = new WSParam(inHash);
            app.execute(dba, params, null);

            //프로젝트 상태 종료 체크.
            inHash.put("STATUS", "FINISHED");
            // The MCommonDAO is built on the DBAssistant's own connection, so the status update
            // shares the transaction begun above and commits or rolls back with the rest.
            new ProjectInstManager().updateProjectStatus(new MCommonDAO(dba.getQueryHelper().getConnection()), inHash);

            //실행 환경 버전으로 승인 처리
            inHash.put("SYS_TYPE", "R");
            // The update is keyed by instance id and system type; the R put just before selects
            // the runtime environment.
            DeployService.getInstance().getDeployManager().updateDeployPermitYNByInstIdNSysType(dao, inHash);

            // This runs after all three updates, before commit; a throw here undoes all of them.
            onEndBeforeCommit(dba, inHash);

            //성공
            dao.commit();

            onEndAfterCommit(inHash);
        } catch (Exception e) {

            e.printStackTrace();

            // Rollback goes through DBHelper instead of a null check on dao.
            DBHelper.rollback(dao);

            onError(e);

            throw e;
        } finally {
            // The DAO is closed whether the commit happened or not.
            if (dao != null) dao.close();
        }

    }

    protected void onEndBeforeCommit(DBAssistant dbAssistant, HashMap inHash) throws Exception {

    }

    protected void onEndAfterCommit(HashMap inHash) {

    }

    protected void onError(Exception e) throws Exception {

    }
}
