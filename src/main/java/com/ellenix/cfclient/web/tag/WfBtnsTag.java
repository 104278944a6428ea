/*
 * Renders as HTML inputs inside a btnsArea span the workflow buttons the current user may use.
 * Step type, instance id and user id come from tag attributes, falling back to the STEP_TYPE and
 * INST_ID request parameters and the session user. AuthHelper supplies the candidate rights, and
 * each one is rechecked with isAccessable. Each granted right is matched to the field, in the
 * process definition for the request's PROC_ID and ACT_ID, whose DB field name equals it. The tag
 * body is always skipped.
 */
package com.ellenix.cfclient.web.tag;

import com.ellenix.cf.auth.AuthHelper;
import com.itplus.common.server.user.SessionHelper;
import com.itplus.wf.def.ProcessDefService;
import com.itplus.wf.def.table.WfField;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class WfBtnsTag extends TagSupport {

	String stepType;
	BigDecimal userId;
	BigDecimal instId;
	String langType;
	
	public String getLangType() {
		return langType;
	}

	public void setLangType(String langType) {
		this.langType = langType;
	}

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

	public BigDecimal getInstId() {
		return instId;
	}

	public void setInstId(BigDecimal instId) {
		this.instId = instId;
	}

	@Override
	public int doStartTag() throws JspException {

		String stepType = this.stepType;
		if(stepType == null){
			stepType = this.pageContext.getRequest().getParameter("STEP_TYPE");
		}

		BigDecimal instId = this.instId;
		if(instId == null){
			// When the attribute is unset, INST_ID must be a numeric request parameter. A missing
			// or non-numeric value throws outside the try, so it is not wrapped in JspException.
			instId = new BigDecimal(this.pageContext.getRequest().getParameter("INST_ID")) ;
		}

		BigDecimal userId = this.userId;
		if(userId == null){
			SessionHelper helper = new SessionHelper(this.pageContext.getSession());
	        userId = helper.getUserId();
		}

        try {

        	AuthHelper helper = new AuthHelper(stepType, instId, userId);

        	HashSet info = helper.getBtnList();

        	// A button is the document field of the page's process and activity named by the right.
        	HashMap fieldInput = new HashMap();
        	fieldInput.put("PROC_ID", this.pageContext.getRequest().getParameter("PROC_ID"));
        	fieldInput.put("ACT_ID", this.pageContext.getRequest().getParameter("ACT_ID"));
        	ArrayList fields = ProcessDefService.getInstance().getTableDef().getAllFieldByActivity(fieldInput);

        	// Buttons come out in HashSet iteration order, which follows no defined sequence.
        	Iterator it = info.iterator();

        	StringBuffer sb = new StringBuffer();
        	sb.append("<span id=btnsArea>");
        	while(it.hasNext()){
        		String kubun = (String)it.next();
        		boolean isOK = helper.isAccessable(kubun);

        		if(isOK){
        			WfField field = null;
        			// The linear search stops at the first field with that DB name. A granted
        			// right with no matching field is skipped and gets no button.
        			for (int i = 0; i < fields.size() && field == null; i++) {
        				if (kubun.equals(((WfField) fields.get(i)).getDbFieldName())) field = (WfField) fields.get(i);
        			}
        			if (field == null) continue;
        			// For a right named APPROVE this emits an input with id and name btnAPPROVE,
        			// the field title in langType as its label, and an onclick that calls the
        			// JavaScript function named by the field attribute.
        			sb.append(" <input type=\"button\" id=\"btn").append(field.getDbFieldName())
        			.append("\" name=\"btn").append(field.getDbFieldName())
        			.append("\" value=\"").append(field.getFieldTitle(langType))
        			.append("\" class=\"btnM_yellow\" onclick=\"javascript:").append(field.getFieldattr()).append("()\"/>");
        		}
        	}

        	sb.append("</span>");

	        JspWriter out = this.pageContext.getOut();
	        out.write(sb.toString());

	        // The markup is written straight to the page, and any tag body is skipped.
	        return TagSupport.SKIP_BODY;

		} catch (Exception e) {
			throw new JspException(e);
		}
	}

}
