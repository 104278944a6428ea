/* Stand-in for the missing framework class com.ellenix.cf.util.diff.JDiffResult: one side-by-side row of a line diff, written from its callers. */
package com.ellenix.cf.util.diff;

/**
 * header1: "" (same line), "A" (added in file 2), "D" (deleted from file 1), "C" (changed).
 * content1/content2: the line of file 1 / file 2 ("" when the side has none);
 * line1/line2: its 1-based line number (0 when the side has none).
 */
public class JDiffResult {

	private String header1;
	private String content1;
	private String content2;
	private int line1;
	private int line2;

	public JDiffResult(String state, String content1, int line1, String content2, int line2) {
		this.header1 = state;
		this.content1 = content1 == null ? "" : content1;
		this.content2 = content2 == null ? "" : content2;
		this.line1 = line1;
		this.line2 = line2;
	}

	public String getHeader1() {
		return header1;
	}

	public String getContent1() {
		return content1;
	}

	public String getContent2() {
		return content2;
	}

	public String toString() {
		return header1 + "|" + line1 + ":" + content1 + "|" + line2 + ":" + content2;
	}
}
