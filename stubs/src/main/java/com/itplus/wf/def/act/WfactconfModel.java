/* Plain stand-in for the workflow engine's activity configuration (com.itplus.wf): how the engine invokes an activity. */
package com.itplus.wf.def.act;

public class WfactconfModel {
	private String appautoyn = "N";
	private String actinvktpcd = "JSP";

	/** "Y" when the engine runs the activity's application itself as soon as the instance arrives. */
	public String getAppautoyn() {
		return appautoyn;
	}

	public void setAppautoyn(String appautoyn) {
		this.appautoyn = appautoyn == null ? "N" : appautoyn;
	}

	/** How the activity is invoked: JSP, SUB_PROCESS, DUMMY, START or FINISH. */
	public String getActinvktpcd() {
		return actinvktpcd;
	}

	public void setActinvktpcd(String actinvktpcd) {
		this.actinvktpcd = actinvktpcd == null ? "JSP" : actinvktpcd;
	}
}
