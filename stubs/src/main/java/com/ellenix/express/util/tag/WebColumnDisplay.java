/* Stand-in for the missing framework class com.ellenix.express.util.tag.WebColumnDisplay: a WebColumn with the
   way a form shows it ("IN" an input field, "OUT" the value as text, "IN_OUT" an input with the value). */
package com.ellenix.express.util.tag;

public class WebColumnDisplay {

	private WebColumn column;
	private String inOut;

	public WebColumnDisplay(WebColumn column, String inOut) {
		this.column = column;
		this.inOut = inOut;
	}

	public WebColumn getColumn() {
		return column;
	}

	/** True when the column is shown as text only. */
	public boolean isOutputOnly() {
		return "OUT".equalsIgnoreCase(inOut);
	}
}
