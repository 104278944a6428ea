/*
 * Serves the remote CF_WS_Main call: it logs the incoming Message, turns it into a HashMap of
 * parameters chosen by its COMMAND, and hands that map to one deploy or project action from
 * RunIFClassFactory or to ProjectInstManager. setParamToHash and the dispatch in CF_WS_Main branch
 * on the same Command constants, so a new command has to be added to both. Any exception from
 * building the map or from the action is caught and reported in the response's CFWSCommon with
 * error code "F" instead of reaching the caller.
 */
package com.ellenix.cfws;

import com.ellenix.cf.util.ValidationHelper;
import com.ellenix.cfclient.actions.project.ProjectInstManager;
import com.ellenix.cfclient.run.deploy.ApproveDeployRun;
import com.ellenix.cfclient.run.deploy.CloseProjectRun;
import com.ellenix.cfclient.run.deploy.DeleteProjectRun;
import com.ellenix.cfclient.run.deploy.DisableDeployRun;
import com.ellenix.cfclient.run.deploy.RegisterDeployRun;
import com.ellenix.cfclient.run.deploy.RunIFClassFactory;

import java.rmi.RemoteException;
import java.util.HashMap;

import jspeed.base.log.Logger;

/**
 * CF_WS 실제 실행모듈로써, WSDL File에 구현된 method를 정의한다.
 */
public class CF_WS implements ICF_WS_Service
{
    /**
     * Written to only by displayParam.
     */
    private Logger logger = new Logger("cf.user.log");
    String loggerPreFix = "<CF_WEB_SERVICE> ";
	
    
    public CF_WS(){
        
    }
    
	
    /**
     * Web Service 실질적인 main 메소드
     * 
     * @param req - CF_WS_Requ
     * @return res - CF_WS_Resp
     * @throws RemoteException
     */
    @Override
    public CF_WS_Resp CF_WS_Main(CF_WS_Requ req) throws RemoteException {
        // The request's own CFWSCommon is updated in place and sent back in the response, so
        // fields the caller sent, such as errMsg on success, come back unchanged unless
        // overwritten below.
        CFWSCommon resC = req.getCommon();
        Message reqPsr = req.getMessage(); 
        // Outgoing message: this method sets only its COMMAND, and only on success, so a failed
        // call returns an empty Message.
        Message sndData = new Message();
        try
        {       
            String usrId = resC.getUsrid();
            String source = resC.getSource();
            String err = resC.getErrMsg();
            String errCode = resC.getErrCode();
            String sCommand = reqPsr.getCOMMAND();


            this.displayParam(reqPsr);

            HashMap inHash = new HashMap();
            // Runs inside the try so that any exception thrown while building the map becomes an
            // "F" response before any action is invoked.
            this.setParamToHash(inHash, reqPsr, sCommand);

            if(Command.REGI_DEPLOY.equals(sCommand)) {
            	RegisterDeployRun run = RunIFClassFactory.getInstance().getRegisterDeployRun();
            	run.run(inHash);
            	
            } else if(Command.APPROVE_DEPLOY.equals(sCommand)) {
            	ApproveDeployRun run = RunIFClassFactory.getInstance().getApproveDeployRun();
            	run.run(inHash);
            	
            } else if(Command.DISABLE_DEPLOY.equals(sCommand)) {
            	DisableDeployRun run = RunIFClassFactory.getInstance().getDisableDeployRun();
            	run.run(inHash);
            	
            } else if(Command.CLOSE_DEPLOY.equals(sCommand)) {
            	CloseProjectRun run = RunIFClassFactory.getInstance().getCloseProjectRun();
            	run.run(inHash);
            } else if(Command.ENABLE_DEVELOP.equals(sCommand)) {
            	ProjectInstManager run = new ProjectInstManager();
            	run.enableDevStepByInstId(inHash);
            	
            } else if(Command.DELETE_PROJECT.equals(sCommand)) {
            	DeleteProjectRun run = RunIFClassFactory.getInstance().getDeleteProjectRun();
            	run.run(inHash);	
            } else {
            	// Reached for a null or unknown COMMAND, for which setParamToHash has left inHash
            	// empty; the catch turns this into errCode "F" with errMsg "Unsupported COMMAND :
            	// XYZ" for a COMMAND of XYZ.
            	throw new Exception("Unsupported COMMAND : " + sCommand);
            }		
										
            // The success marks are set only after the chosen action returns without throwing.
            resC.setErrCode("S"); 
            resC.setSource("ChangeFlow");
            sndData.setCOMMAND(sCommand);

        }catch (Exception e){
        	// errMsg is replaced with the exception message, while source keeps whatever the
        	// caller sent.
        	resC.setErrCode("F"); 
        	resC.setErrMsg(e.getMessage());
        }

        CF_WS_Resp res = new CF_WS_Resp(resC,sndData);

        return res;
    }
    
    
    
	/**
	 * Fills inHash with the keys that the action for cmd expects, checking the required request
	 * fields before any put; for a cmd not listed it adds nothing.
	 */
	public void setParamToHash(HashMap inHash, Message reqPsr, String cmd) {
		
		if(Command.REGI_DEPLOY.equals(cmd)){
			ValidationHelper.validNull(reqPsr.getINST_ID(),"INST_ID can't Null.");
			ValidationHelper.validNull(reqPsr.getCRE_ID(),"CRE_ID can't Null.");
			ValidationHelper.validNull(reqPsr.getEXPECTED_DEPLOY_DT(),"EXPECTED_DEPLOY_DT can't Null.");
			ValidationHelper.validNull(reqPsr.getDEPLOY_NAME(),"DEPLOY_NAME can't Null.");
			ValidationHelper.validNull(reqPsr.getREF_PROCESS_ID(),"REF_PROCESS_ID can't Null.");
			ValidationHelper.validNull(reqPsr.getRLS_PROCESS_ID(),"RLS_PROCESS_ID can't Null.");
			
			// UPD_ID is copied without a null check, unlike the six fields checked above.
			inHash.put("INST_ID", reqPsr.getINST_ID());
			inHash.put("CRE_ID", reqPsr.getCRE_ID());
			inHash.put("UPD_ID", reqPsr.getUPD_ID());
			inHash.put("EXPECTED_DEPLOY_DT", reqPsr.getEXPECTED_DEPLOY_DT());			
			inHash.put("DEPLOY_NAME", reqPsr.getDEPLOY_NAME());
			inHash.put("REF_PROCESS_ID", reqPsr.getREF_PROCESS_ID());
			inHash.put("RLS_PROCESS_ID", reqPsr.getRLS_PROCESS_ID());
			
		} else if(Command.APPROVE_DEPLOY.equals(cmd)) {
			ValidationHelper.validNull(reqPsr.getDEPLOY_ID(),"DEPLOY_ID can't Null.");
			
			inHash.put("DEPLOY_ID", reqPsr.getDEPLOY_ID());
			// Approve and disable go to different actions, but in the map they differ only in
			// PERMIT_YN, which is fixed here, not taken from the request.
			inHash.put("PERMIT_YN", "Y");
			
		} else if(Command.DISABLE_DEPLOY.equals(cmd)) {
			ValidationHelper.validNull(reqPsr.getDEPLOY_ID(),"DEPLOY_ID can't Null.");
			
			inHash.put("DEPLOY_ID", reqPsr.getDEPLOY_ID());
			inHash.put("PERMIT_YN", "N");
			
		} else if(Command.CLOSE_DEPLOY.equals(cmd)) {
			ValidationHelper.validNull(reqPsr.getINST_ID(),"INST_ID can't Null.");
			
			inHash.put("INST_ID", reqPsr.getINST_ID());
			// The close action gets the request's CRE_ID under the key USER_ID, along with a fixed
			// language of ko_KR.
			inHash.put("USER_ID", reqPsr.getCRE_ID());
			inHash.put("LANG_TYPE", "ko_KR");
			inHash.put("PERMIT_YN", "N");
			
		} else if(Command.ENABLE_DEVELOP.equals(cmd)) {
			ValidationHelper.validNull(reqPsr.getINST_ID(),"INST_ID can't Null.");
			inHash.put("INST_ID", reqPsr.getINST_ID());		
			
		} else if(Command.DELETE_PROJECT.equals(cmd)) {
			ValidationHelper.validNull(reqPsr.getINST_ID(),"INST_ID can't Null.");
			inHash.put("INST_ID", reqPsr.getINST_ID());	
			inHash.put("PERMIT_YN", "N");
		} 
	}
	
	
	/**
	 * Param 내용을 Display하는 Method
	 * @param req
	 */
	public void displayParam(Message req) {
		// Logs every Message field, including CRE_DT, UPD_DT and PERMIT_YN, which no command
		// copies from the request into the parameter map.
		logger.println(4, "==============RECEIVE WS REQUEST FROM OTHER SYSTEM=============");
		logger.println(4, "==============START PARAM DISPLAY=============");
		logger.println(4, "COMMAND : " + req.getCOMMAND());
		logger.println(4, "INST_ID : " + req.getINST_ID());
		logger.println(4, "DEPLOY_ID : " + req.getDEPLOY_ID());
		logger.println(4, "DEPLOY_NAM : " + req.getDEPLOY_NAME());
		logger.println(4, "EXPECTED_DEPLOY_DT : " + req.getEXPECTED_DEPLOY_DT());
		logger.println(4, "PERMIT_YN : " + req.getPERMIT_YN());
		logger.println(4, "REF_PROCESS_ID : " + req.getREF_PROCESS_ID());
		logger.println(4, "RLS_PROCESS_ID : " + req.getRLS_PROCESS_ID());
		logger.println(4, "CRE_DT : " + req.getCRE_DT());
		logger.println(4, "CRE_ID : " + req.getCRE_ID());
		logger.println(4, "UPD_DT : " + req.getUPD_DT());
		logger.println(4, "UPD_ID : " + req.getUPD_ID());
		logger.println(4, "==============END PARAM DISPLAY=============");
		logger.println(4, "");
	}
    
    
    
}
