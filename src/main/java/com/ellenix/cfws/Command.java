/*
 * Holds the COMMAND strings a Message may carry, each constant equal to its own name. CF_WS_Main
 * dispatches on REGI_DEPLOY, APPROVE_DEPLOY, DISABLE_DEPLOY, CLOSE_DEPLOY, ENABLE_DEVELOP and
 * DELETE_PROJECT, and reports failure for any other value.
 */
package com.ellenix.cfws;

import java.io.Serializable;

/**
 * WSDL File에서의 Command를 정의한다.
 * RegisterDeployRun, ApproveDeployRun, CloseProjectRun, DisableDeployRun, ProjectInstManager, DeleteProjectRun
 */
public class Command implements Serializable {

	public static final String REGI_DEPLOY 		= "REGI_DEPLOY";
	public static final String DEPLOY_APPROVE 	= "DEPLOY_APPROVE";
	public static final String REAL_DEPLOY 		= "REAL_DEPLOY";
	public static final String APPROVE_DEPLOY 	= "APPROVE_DEPLOY";
	public static final String CLOSE_DEPLOY 	= "CLOSE_DEPLOY";
	public static final String DISABLE_DEPLOY 	= "DISABLE_DEPLOY";
	public static final String ENABLE_DEVELOP 	= "ENABLE_DEVELOP";
	public static final String DELETE_PROJECT 	= "DELETE_PROJECT";
}
