/*
 * Carries the request fields of one web service call as plain strings with getters and setters; it
 * also serves as the response body, where CF_WS_Main fills only COMMAND. Which fields matter
 * depends on COMMAND: setParamToHash in CF_WS picks them per command, and displayParam logs all of
 * them.
 */
package com.ellenix.cfws;

import java.io.Serializable;

/**
 * Web Service 요청시 사용되는 요청 Parameter를 정의
 */
public class Message implements Serializable {

        /**
         * These constants hold the same strings as the matching ones in Command, so a value
         * compared against either class matches both.
         */
        public static final String REGI_DEPLOY = "REGI_DEPLOY";
        public static final String REAL_DEPLOY = "REAL_DEPLOY";
        public static final String APPROVE_DEPLOY = "APPROVE_DEPLOY";
        public static final String CLOSE_DEPLOY = "CLOSE_DEPLOY";
	
	/**
	 * Compared against the Command constants with equals, so it has to match exactly, including
	 * case; null matches no command.
	 */
	private 	String COMMAND;
	private 	String DEPLOY_ID;
	private 	String CRE_ID;
	private 	String CRE_DT;
	private 	String UPD_ID;
	private 	String UPD_DT;
	private 	String INST_ID;
	private 	String DEPLOY_NAME;
	private 	String EXPECTED_DEPLOY_DT;
	/**
	 * Logged on receipt but not forwarded: CF_WS sets PERMIT_YN in the parameter map itself, Y for
	 * approve and N for disable, close and delete.
	 */
	private 	String PERMIT_YN;
	private 	String REF_PROCESS_ID;
	private 	String RLS_PROCESS_ID;
	
	
	public String getCOMMAND() {
		return COMMAND;
	}
	public void setCOMMAND(String cOMMAND) {
		COMMAND = cOMMAND;
	}
	public String getDEPLOY_ID() {
		return DEPLOY_ID;
	}
	public void setDEPLOY_ID(String dEPLOYID) {
		DEPLOY_ID = dEPLOYID;
	}
	public String getCRE_ID() {
		return CRE_ID;
	}
	public void setCRE_ID(String cREID) {
		CRE_ID = cREID;
	}
	public String getCRE_DT() {
		return CRE_DT;
	}
	public void setCRE_DT(String cREDT) {
		CRE_DT = cREDT;
	}
	public String getUPD_ID() {
		return UPD_ID;
	}
	public void setUPD_ID(String uPDID) {
		UPD_ID = uPDID;
	}
	public String getUPD_DT() {
		return UPD_DT;
	}
	public void setUPD_DT(String uPDDT) {
		UPD_DT = uPDDT;
	}
	public String getINST_ID() {
		return INST_ID;
	}
	public void setINST_ID(String iNSTID) {
		INST_ID = iNSTID;
	}
	public String getDEPLOY_NAME() {
		return DEPLOY_NAME;
	}
	public void setDEPLOY_NAME(String dEPLOYNAME) {
		DEPLOY_NAME = dEPLOYNAME;
	}
	public String getEXPECTED_DEPLOY_DT() {
		return EXPECTED_DEPLOY_DT;
	}
	public void setEXPECTED_DEPLOY_DT(String eXPECTEDDEPLOYDT) {
		EXPECTED_DEPLOY_DT = eXPECTEDDEPLOYDT;
	}
	public String getPERMIT_YN() {
		return PERMIT_YN;
	}
	public void setPERMIT_YN(String pERMITYN) {
		PERMIT_YN = pERMITYN;
	}
	public String getREF_PROCESS_ID() {
		return REF_PROCESS_ID;
	}
	public void setREF_PROCESS_ID(String rEFPROCESSID) {
		REF_PROCESS_ID = rEFPROCESSID;
	}
	public String getRLS_PROCESS_ID() {
		return RLS_PROCESS_ID;
	}
	public void setRLS_PROCESS_ID(String rLSPROCESSID) {
		RLS_PROCESS_ID = rLSPROCESSID;
	}
	
	
}
