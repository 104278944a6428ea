/*
 * Plain stand-in for the CM analysis server's client connection (com.itplus.cm.common.net.CMConnection): a call
 * reaches the in-process server (CMServer) when the address is the one the server is configured at (cf.cm.ip and
 * cf.cm.port, a host of this machine); any other address is refused like a closed port. The timeout is not used:
 * an in-process call does not wait.
 */
package com.itplus.cm.common.net;

import com.itplus.cm.common.data.CMRequest;
import com.itplus.cm.common.data.CMResponse;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NetworkInterface;

public class CMConnection {
	private String ip;
	private int port;

	public CMConnection(String ip, int port, int timeout) {
		this.ip = ip;
		this.port = port;
	}

	public CMResponse call(CMRequest request) throws IOException {
		if (ip == null || ip.trim().length() == 0) throw new ConnectException("No CM server address");
		InetAddress address = InetAddress.getByName(ip.trim());
		boolean local = address.isLoopbackAddress() || address.isAnyLocalAddress() || NetworkInterface.getByInetAddress(address) != null;
		if (!local || port != CMServer.getPort()) {
			throw new ConnectException("Connection refused: no CM server at " + ip + ":" + port);
		}
		return CMServer.handle(request);
	}
}
