/* Stand-in for the missing class com.ellenix.cf.rt.resources.run.ResourceBean: one resource carried through a check-in, written from its callers. */
package com.ellenix.cf.rt.resources.run;

import java.math.BigDecimal;
import java.util.HashMap;

public class ResourceBean {
	private String resId;
	private String collectId;
	private String bizId;
	private String userId;
	private String instId;
	private String changeComment;
	private String chgType;
	private String resPath;
	private String resName;
	private String isLock;
	private byte[] source;
	private BigDecimal versionId;
	private BigDecimal devVersionId;
	private HashMap extraInfo;
	private ConnectInfoBean connectInfoForNew;
	private String message;
	private String errCode;

	public String getResId() { return resId; }
	public void setResId(String resId) { this.resId = resId; }
	public String getCollectId() { return collectId; }
	public void setCollectId(String collectId) { this.collectId = collectId; }
	public void setBizId(String bizId) { this.bizId = bizId; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getInstId() { return instId; }
	public void setInstId(String instId) { this.instId = instId; }
	public String getChangeComment() { return changeComment; }
	public void setChangeComment(String changeComment) { this.changeComment = changeComment; }
	public String getChgType() { return chgType; }
	public void setChgType(String chgType) { this.chgType = chgType; }
	public String getResPath() { return resPath; }
	public void setResPath(String resPath) { this.resPath = resPath; }
	public String getResName() { return resName; }
	public void setResName(String resName) { this.resName = resName; }
	public String getIsLock() { return isLock; }
	public void setIsLock(String isLock) { this.isLock = isLock; }
	public byte[] getSource() { return source; }
	public void setSource(byte[] source) { this.source = source; }
	public BigDecimal getVersionId() { return versionId; }
	public void setVersionId(BigDecimal versionId) { this.versionId = versionId; }
	public BigDecimal getDevVersionId() { return devVersionId; }
	public void setDevVersionId(BigDecimal devVersionId) { this.devVersionId = devVersionId; }
	public HashMap getExtraInfo() { return extraInfo; }
	public void setExtraInfo(HashMap extraInfo) { this.extraInfo = extraInfo; }
	public ConnectInfoBean getConnectInfoForNew() { return connectInfoForNew; }
	public void setConnectInfoForNew(ConnectInfoBean connectInfoForNew) { this.connectInfoForNew = connectInfoForNew; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public String getErrCode() { return errCode; }
	public void setErrCode(String errCode) { this.errCode = errCode; }

	/** the bean as a map of the column names the repository uses */
	public HashMap toHashMap() {
		HashMap map = new HashMap();
		if (extraInfo != null) map.putAll(extraInfo);
		map.put("RES_ID", resId);
		map.put("SRC_ID", resId);
		map.put("COLLECT_ID", collectId);
		map.put("BIZ_ID", bizId);
		map.put("USER_ID", userId);
		map.put("INST_ID", instId);
		map.put("CHG_COMMENT", changeComment);
		map.put("CHG_TYPE", chgType);
		map.put("RES_PATH", resPath);
		map.put("RES_NAME", resName);
		map.put("SPATH", resPath);
		map.put("SNAME", resName);
		map.put("IS_LOCK", isLock);
		map.put("FILE_SOURCE", source);
		map.put("VERSION_ID", versionId == null ? null : versionId.toString());
		map.put("DEV_VERSION_ID", devVersionId == null ? null : devVersionId.toString());
		map.put("MESSAGE", message);
		map.put("ERR_CODE", errCode);
		return map;
	}
}
