/* Stand-in for the missing framework class jspeed.admin.code.CommonCodeModel: one common code (a row of CF_COMMON_CODE), written from its callers. */
package jspeed.admin.code;

import java.io.Serializable;

public class CommonCodeModel implements Serializable {

	private String groupCode;
	private String commonCode;
	private String commonName;
	private String commonDesc;
	private String creId;
	private String creDt;
	private int sortOrder;

	public CommonCodeModel(String groupCode, String commonCode, String commonName, String commonDesc, String creId, String creDt,
			String updId, String updDt) {
		this.groupCode = groupCode;
		this.commonCode = commonCode;
		this.commonName = commonName;
		this.commonDesc = commonDesc;
		this.creId = creId;
		this.creDt = creDt;
	}

	public String getCommonCode() {
		return commonCode;
	}

	public String getCommonName() {
		return commonName;
	}

	public String getCommonDesc() {
		return commonDesc;
	}

	public String getCreId() {
		return creId;
	}

	public String getCreDt() {
		return creDt;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String toString() {
		return groupCode + "." + commonCode + "=" + commonName;
	}
}
