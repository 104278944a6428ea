/*
 * Shows a workflow button's tag body only if AuthHelper grants the session user the right named by
 * kubun, for the step type and process instance. When the attributes are unset, step type falls
 * back to the STEP_TYPE request parameter and instance id to the INST_ID request attribute. The
 * user is always taken from the session.
 */
package com.ellenix.cfclient.web.tag;

import com.ellenix.cf.auth.AuthHelper;
import com.itplus.common.server.user.SessionHelper;

import java.math.BigDecimal;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

public class WfBtnAclTag extends BodyTagSupport {

	String stepType;
	/**
	 * Overwritten from the session in each doStartTag, so a value given through setUserId is not
	 * used for the check.
	 */
	BigDecimal userId;
	BigDecimal instId;
	String kubun;

	public String getStepType() {
		return stepType;
	}

	public void setStepType(String stepType) {
		this.stepType = stepType;
	}

	public BigDecimal getUserId() {
		return userId;
	}

	public void setUserId(BigDecimal userId) {
		this.userId = userId;
	}

	@Override
	public void doInitBody() throws JspException {
		
		super.doInitBody();
	}
	
	

	public BigDecimal getInstId() {
		return instId;
	}

	public void setInstId(BigDecimal instId) {
		this.instId = instId;
	}
	
	

	public String getKubun() {
		return kubun;
	}

	public void setKubun(String kubun) {
		this.kubun = kubun;
	}

	@Override
	public int doStartTag() throws JspException {

		String stepType = this.stepType;
		if(stepType == null){
			stepType = this.pageContext.getRequest().getParameter("STEP_TYPE");
		}

		BigDecimal instId = this.instId;
		if(instId == null){
			// The INST_ID request attribute must be present and numeric; otherwise this throws
			// before the try block and leaves doStartTag unwrapped.
			instId = new BigDecimal(this.pageContext.getRequest().getAttribute("INST_ID").toString()) ;
		}

        SessionHelper Shelper = new SessionHelper(this.pageContext.getSession());
        userId = Shelper.getUserId();

        try {

        	AuthHelper helper = new AuthHelper(stepType, instId, userId);
        	boolean isOK = false;
        	
        	// kubun must be set, since a null throws here. REAL_ROLLBACK checks rollback rights
        	// for the numeric DEPLOY_ID request parameter; any other value uses the generic access
        	// check.
        	if(kubun.equals("REAL_ROLLBACK")) {
        		isOK = helper.canRealRollback(new BigDecimal(this.pageContext.getRequest().getParameter("DEPLOY_ID")));
        	} else {
        		isOK = helper.isAccessable(kubun);
        	}

	        if(isOK){
	        	return TagSupport.EVAL_BODY_INCLUDE;
	        }

	        return TagSupport.SKIP_BODY;

		} catch (Exception e) {
			// Auth failures propagate as JspException instead of hiding the body.
			throw new JspException(e);
		}
	}

}
