/* Stand-in for the missing framework class com.ellenix.express.util.tag.WebColumn: the definition of one form
   column (name, input type, data type, required flag, title, size, default, list values), written from its callers. */
package com.ellenix.express.util.tag;

public class WebColumn {

	private String name;
	private String inputType;
	private String nullYn;
	private String comment;
	private String defaultValueConf;
	private String listValueConf;
	private int size;
	private String title;

	public WebColumn(String name, String inputType, String dataType, String nullYn) {
		this.name = name;
		this.inputType = inputType;
		this.nullYn = nullYn;
	}

	public String getName() {
		return name;
	}

	public String getInputType() {
		return inputType;
	}

	/** A column is required when its NULL_YN is "N". */
	public boolean isRequired() {
		return "N".equalsIgnoreCase(nullYn);
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDefaultValueConf() {
		return defaultValueConf;
	}

	public void setDefaultValueConf(String defaultValueConf) {
		this.defaultValueConf = defaultValueConf;
	}

	/** For a list input: the code group whose codes are the choices. */
	public String getListValueConf() {
		return listValueConf;
	}

	public void setListValueConf(String listValueConf) {
		this.listValueConf = listValueConf;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getTitle() {
		return title == null ? name : title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
