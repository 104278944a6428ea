/* Stand-in for the missing class com.ellenix.cf.rt.resources.run.ConnectInfoBean: connection data of a target server, written from its callers. */
package com.ellenix.cf.rt.resources.run;

public class ConnectInfoBean {
	private String machineType;
	private String connectType;
	private String ip;
	private int port;
	private String ftpId;
	private String ftpPwd;
	private String remotePath;

	public void setMachineType(String machineType) { this.machineType = machineType; }
	public void setConnectType(String connectType) { this.connectType = connectType; }
	public String getIp() { return ip; }
	public void setIp(String ip) { this.ip = ip; }
	public int getPort() { return port; }
	public void setPort(int port) { this.port = port; }
	public void setFtpId(String ftpId) { this.ftpId = ftpId; }
	public void setFtpPwd(String ftpPwd) { this.ftpPwd = ftpPwd; }
	public String getRemotePath() { return remotePath; }
	public void setRemotePath(String remotePath) { this.remotePath = remotePath; }
}
