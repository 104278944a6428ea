/* Stand-in for the missing framework class jspeed.admin.code.CommonCodeGroupModel: a code group (a row of CF_CODE_GROUP) with its codes, written from its callers. */
package jspeed.admin.code;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CommonCodeGroupModel implements Serializable {

	private String groupCode;
	private String groupName;
	private String groupDesc;
	private String creId;
	private String creDt;
	private String updId;
	private String updDt;
	/** CommonCodeModel in the group's order */
	private ArrayList commonCodeList = new ArrayList();
	/** common code -> CommonCodeModel */
	private HashMap commonCodeMap = new HashMap();

	public CommonCodeGroupModel() {
	}

	public CommonCodeGroupModel(String groupCode, String groupName, String groupDesc, String creId, String creDt, String updId,
			String updDt) {
		this.groupCode = groupCode;
		this.groupName = groupName;
		this.groupDesc = groupDesc;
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

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupDesc() {
		return groupDesc;
	}

	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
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

	public ArrayList getCommonCodeList() {
		return commonCodeList;
	}

	public void setCommonCodeList(ArrayList commonCodeList) {
		this.commonCodeList = commonCodeList == null ? new ArrayList() : commonCodeList;
	}

	public HashMap getCommonCodeMap() {
		return commonCodeMap;
	}

	public void setCommonCodeMap(HashMap commonCodeMap) {
		this.commonCodeMap = commonCodeMap == null ? new HashMap() : commonCodeMap;
	}

	/** The code of this group, or null. */
	public CommonCodeModel getCommonCode(String code) {
		return (CommonCodeModel) commonCodeMap.get(code);
	}

	/** Adds a code to the list and the map. */
	public void addCommonCode(CommonCodeModel code) {
		commonCodeList.add(code);
		commonCodeMap.put(code.getCommonCode(), code);
	}
}
