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
	private String updId;
	private String updDt;
	private String deleteYn = "N";
	private int sortOrder;

	public CommonCodeModel() {
	}

	public CommonCodeModel(String groupCode, String commonCode, String commonName, String commonDesc, String creId, String creDt,
			String updId, String updDt) {
		this.groupCode = groupCode;
		this.commonCode = commonCode;
		this.commonName = commonName;
		this.commonDesc = commonDesc;
		this.creId = creId;
		this.creDt = creDt;
		this.updId = updId;
		this.updDt = updDt;
	}

	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public String getCommonCode() {
		return commonCode;
	}

	public void setCommonCode(String commonCode) {
		this.commonCode = commonCode;
	}

	public String getCommonName() {
		return commonName;
	}

	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	public String getCommonDesc() {
		return commonDesc;
	}

	public void setCommonDesc(String commonDesc) {
		this.commonDesc = commonDesc;
	}

	public String getCreId() {
		return creId;
	}

	public void setCreId(String creId) {
		this.creId = creId;
	}

	public String getCreDt() {
		return creDt;
	}

	public void setCreDt(String creDt) {
		this.creDt = creDt;
	}

	public String getUpdId() {
		return updId;
	}

	public void setUpdId(String updId) {
		this.updId = updId;
	}

	public String getUpdDt() {
		return updDt;
	}

	public void setUpdDt(String updDt) {
		this.updDt = updDt;
	}

	public String getDeleteYn() {
		return deleteYn;
	}

	public void setDeleteYn(String deleteYn) {
		this.deleteYn = deleteYn;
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
