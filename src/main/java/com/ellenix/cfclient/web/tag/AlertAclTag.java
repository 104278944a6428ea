/*
 * Shows or hides a JSP tag body depending on whether the NO_DISP_MESSAGE_KEYS server property
 * contains this tag's messageKey; a missing property or any error leaves the body shown.
 */
package com.ellenix.cfclient.web.tag;

import com.ellenix.express.server.config.ServerConfig;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

public class AlertAclTag extends BodyTagSupport {

	String messageKey; // NO_DISP_MESSAGE_KEYS 없도록.

	public String getMessageKey() {
		return messageKey;
	}
	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	@Override
	public int doStartTag() throws JspException {

		try {

			String noDisplayMesageKeys = ServerConfig.getInstance().getProperty("NO_DISP_MESSAGE_KEYS");
			if(noDisplayMesageKeys == null){
				return TagSupport.EVAL_BODY_INCLUDE;
			}else{
				// This is a plain substring search, so "ERR" is found in "ERR01,ERR02". A null
				// messageKey throws here, and the catch then shows the body.
				int index = noDisplayMesageKeys.indexOf(messageKey);
				if(index > -1){
					return TagSupport.SKIP_BODY;
				}else{
					return TagSupport.EVAL_BODY_INCLUDE;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return TagSupport.EVAL_BODY_INCLUDE;
		}
	}

}
