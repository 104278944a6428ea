/*
 * Chooses the run class to instantiate for each deploy or project event. Each getter reads a class
 * name from the CodeService code group CLASS_IF_RUN and loads it by reflection. When no name is
 * configured, the matching class in this package is used, except for the workflow participant,
 * which is then null. A configured class must have the expected type and a public no-argument
 * constructor, and each call returns a new instance.
 */
package com.ellenix.cfclient.run.deploy;

import com.ellenix.site.manager.wfenigne.IWF4Participant;

import jspeed.admin.code.CodeService;

public class RunIFClassFactory {
	/**
	 * Created when the class loads; the factory holds no state, so every caller shares this one
	 * instance.
	 */
	private static RunIFClassFactory instance = new RunIFClassFactory();
	public static RunIFClassFactory getInstance() {
		return RunIFClassFactory.instance;
	}
	
	public RegisterDeployRun getRegisterDeployRun () throws Exception {
		String className = CodeService.getInstance().getCodeName("CLASS_IF_RUN", "RUN_REGI_DEPLOY");
		if (className == null) {
			className = RegisterDeployRun.class.getName();
		}
		
		// A configured class that does not extend RegisterDeployRun fails this cast with
		// ClassCastException, and an unknown name fails with ClassNotFoundException.
		RegisterDeployRun run = (RegisterDeployRun)Class.forName(className).newInstance();
		return run;
	}
	
	// Deploy요청 승인호출된다.
	public ApproveDeployRun getApproveDeployRun() throws Exception {
		String className = CodeService.getInstance().getCodeName("CLASS_IF_RUN", "RUN_APPROVE_DEPLOY");
		if (className == null) {
			className = ApproveDeployRun.class.getName();
		}
		
		ApproveDeployRun run = (ApproveDeployRun)Class.forName(className).newInstance();
		return run;
	}
	
	// Deploy취소 시 호출된다.
	public DisableDeployRun getDisableDeployRun() throws Exception {
		String className = CodeService.getInstance().getCodeName("CLASS_IF_RUN", "RUN_DISABLE_DEPLOY");
		if (className == null) {
			className = DisableDeployRun.class.getName();
		}
		
		DisableDeployRun run = (DisableDeployRun)Class.forName(className).newInstance();
		return run;
	}

	// 프로젝트를 종료할때 호출된다.
	public CloseProjectRun getCloseProjectRun() throws Exception {
		String className = CodeService.getInstance().getCodeName("CLASS_IF_RUN", "RUN_CLOSE_PROJECT");
		if (className == null) {
			className = CloseProjectRun.class.getName();
		}
		
		CloseProjectRun run = (CloseProjectRun)Class.forName(className).newInstance();
		return run;
	}
	// 프로젝트를 삭제할때 호출된다.
	public DeleteProjectRun getDeleteProjectRun() throws Exception {
		String className = CodeService.getInstance().getCodeName("CLASS_IF_RUN", "RUN_DELETE_PROJECT");
		if (className == null) {
			className = DeleteProjectRun.class.getName();
		}
		
		DeleteProjectRun run = (DeleteProjectRun)Class.forName(className).newInstance();
		return run;
	}
	
	// 개발Tracker 업무프로세스의 인스턴스 생성 Participant
	public IWF4Participant getWF4Participant() throws Exception {
		String className = CodeService.getInstance().getCodeName("CLASS_IF_RUN", "RUN_WF_PARTICIPANT");
		if (className == null) {
			// Unlike the other getters this one has no default, so callers get null when
			// RUN_WF_PARTICIPANT is not configured.
			return null;
		}
		
		IWF4Participant run = (IWF4Participant)Class.forName(className).newInstance();
		return run;
	}
}
