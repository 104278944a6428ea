/* Stand-in for the missing framework class com.ellenix.express.util.tag.WfTag: the base of the workflow page
   tag. A subclass prepares the page in init() (called at the start tag); the tag body is then shown. */
package com.ellenix.express.util.tag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class WfTag extends TagSupport {

	/** Prepares the request for the page; the base has nothing to prepare. */
	protected void init() throws Exception {
	}

	public int doStartTag() throws JspException {
		try {
			init();
		} catch (Exception e) {
			throw new JspException(e);
		}
		return EVAL_BODY_INCLUDE;
	}
}
