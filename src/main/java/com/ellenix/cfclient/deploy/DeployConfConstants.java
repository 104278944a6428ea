/*
 * Holds the map keys, matching column names, used to move deploy-conf values between queries and
 * code. The first group covers the deploy configuration record, such as its id, schedule and
 * on/off flag. The second group covers the per-run batch record, such as start, end and progress
 * markers.
 */
package com.ellenix.cfclient.deploy;

public interface DeployConfConstants {
	// parameter list
	// DEPLOY_CONF 테이블
	public static final String DEPLOY_CONF_ID = "DEPLOY_CONF_ID";
	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final String INTERVAL_TIME = "INTERVAL_TIME";
	public static final String ACTIVE_YN = "ACTIVE_YN";
	public static final String LAST_BATCH_TIME = "LAST_BATCH_TIME";
	public static final String NEXT_DEPLOY_TIME = "NEXT_DEPLOY_TIME";
	public static final String NO_DEPLOY_IN_WORKTIME = "NO_DEPLOY_IN_WORKTIME";
	
	//DEPLOY BATCH TABLE
	public static final String CONNECT_ID   = "CONNECT_ID";                  
	public static final String BATCH_START_DT = "BATCH_START_DT";                
	public static final String BATCH_END_DT   = "BATCH_END_DT";                
	public static final String PROGRESS_YN  = "PROGRESS_YN";   
}
