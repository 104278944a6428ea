package com.ellenix.wfapplication.filters.common.trs;

import com.ellenix.wfapplication.dao.next.ReqApproveLineDAO;
import com.ellenix.wfapplication.notify.NotifyNextUser;
import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.inst.ProcessInstService;
import com.itplus.wf.inst.app.IApplication;
import com.itplus.wf.work.WorkParam;

import java.math.BigDecimal;
import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;
import jspeed.websvc.WSParam;

public class SetNextUserApp implements IApplication {

    /** 자동 ( ON ) 옵션이 있을 경우 다음 결재자를 강제로 셋팅하여 이후 process 를 진행할 수 있도록 한다. */
    public String execute(DBAssistant dba, WSParam params, WfactModel model) throws Exception {
        boolean result = setNextUserInfo( dba, params, model );
        if ( result ) {
            // 넥스트유저 저장
            SaveNextUserApp saveAppr = new SaveNextUserApp();
            saveAppr.execute( dba, params, model );
        }

        // Get Next Activity
        WorkParam wParam = new WorkParam(params);

        // 담당자 알림
        notifyNextUser( dba, params, wParam );

        // 수행완료 후 내부코드(DB Update 코드등)를 수행할 수 있도록 아래 onAfter 메소드 재정의
        onAfter( dba, params, wParam.getNextActModel() );

        return "success";
    }

    protected void notifyNextUser( DBAssistant dba, WSParam params, WorkParam wParam ) throws Exception{
        try {
            NotifyNextUser notify = new NotifyNextUser();
            notify.notifyNext(dba, params, wParam);
        } catch ( Exception ignore ) {
            System.out.println("Next Notify Error: " + ignore.getMessage() );
        }
    }


    // 수행완료 후 내부코드(DB Update 코드등)를 수행할 수 있도록 수퍼로 선언
    protected void onAfter( DBAssistant dba, WSParam params, WfactModel nextModel ) throws Exception {
    }

    protected boolean setNextUserInfo( DBAssistant dba, WSParam params, WfactModel model ) throws Exception{
        if ( "Y".equals( params.getAttribute("NEXT_USER_ID_NOT_INPUT") ) || params.getParameter("NEXT_USER_ID") == null || "".equals( params.getParameter("NEXT_USER_ID") ) ) {
            // 파라미터에 필수결재자 항목이 존재하지 않을때
            WorkParam wp = new WorkParam( params );
            Object nextUserByAct = null;
            if ( wp.getNextActModel() != null ) {
                if ( "Y".equals( wp.getNextActModel().getActconf().getAppautoyn() ) && !wp.getNextActModel().getActconf().getActinvktpcd().equals("SUB_PROCESS") ) return false;

                /* 다음 처리자 결재선 미지정일경우 다음 액션중 START 액션의 필수결재자로 셋팅
                 * SUB_PROCESS 의 경우는 다이어그램에 그려진 START ACT 노드가 실제 프로세스의 START ACT 노드가 아닐수도 있기때문에 프로세스 내의 첫번째 액션을 찾아서 셋팅되도록.
                 */
                BigDecimal actId = wp.getNextActModel().getActid();
                if ( wp.getNextActModel().getActconf().getActinvktpcd().equals("SUB_PROCESS") ) {
                    String procId = wp.getNextActModel().getAttribute("PROC_ID");
                    WfactModel[] subAct = ProcessInstService.getInstance().getInitActivity(Integer.parseInt(procId));
                    actId = subAct[0].getActid();
                    params.setAttribute("SUB_PROCESS_FIRST_ACT_ID", actId);
                }

                nextUserByAct = params.getParameterValues("NEXT_USER_ID_"+ actId );
            }

            if ( nextUserByAct != null && !"".equals(nextUserByAct) ) {
                // 다음 액션의 프리셋유저가 존재한다면..
                params.setParameter( "NEXT_USER_ID", nextUserByAct );
            } else {
                // 다음 액션의 프리셋 유저가 명시적으로 셋팅되어 있지 않다면 저장된 결재선으로 정보를 셋팅한다...
                params.setParameter( "NEXT_USER_ID", setNextUserByAct( dba, params.getParameter("INST_ID"), wp.getNextActModel() ) );
            }
            params.setAttribute("NEXT_USER_ID_NOT_INPUT", "Y");
        }
        return true;
    }

    protected String[] setNextUserByAct( DBAssistant dba, String instId, WfactModel nextAct ) throws Exception {
        if ( nextAct == null ) return null;
        ReqApproveLineDAO dao = new ReqApproveLineDAO( dba );
        HashMap param = new HashMap();
        param.put("INST_ID", instId );
        param.put("ACT_ID", nextAct.getActid() );
        CacheResultSet rs = dao.findApproveLineByInstIdNActIdRs( param );
        if ( rs.getRowCount() == 0 ) return null;
        String[] result = new String[rs.getRowCount()];
        int idx = 0;
        while( rs.next() ) result[idx++] = rs.getString("USER_ID");
        return result;
    }
}
