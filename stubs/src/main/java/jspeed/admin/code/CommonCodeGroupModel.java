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
	/** CommonCodeModel in the group's order */
	private ArrayList commonCodeList = new ArrayList();
	/** common code -> CommonCodeModel */
	private HashMap commonCodeMap = new HashMap();

	public CommonCodeGroupModel(String groupCode, String groupName, String groupDesc, String creId, String creDt, String updId,
			String updDt) {
		this.groupCode = groupCode;
		this.groupName = groupName;
		this.groupDesc = groupDesc;
		this.creId = creId;
		this.creDt = creDt;
	}

	public String getGroupCode() {
		return groupCode;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getGroupDesc() {
		return groupDesc;
	}

	public String getCreId() {
		return creId;
	}

	public String getCreDt() {
		return creDt;
	}

	public ArrayList getCommonCodeList() {
		return commonCodeList;
	}

	public void setCommonCodeList(ArrayList commonCodeList) {
		this.commonCodeList = commonCodeList == null ? new ArrayList() : commonCodeList;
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
