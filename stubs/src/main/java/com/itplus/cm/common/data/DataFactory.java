/* Plain stand-in for the CM analysis server's message factory (com.itplus.cm.common.data.DataFactory). */
package com.itplus.cm.common.data;

public class DataFactory {
	public static CMRequest createRequest(String command) {
		return new CMRequest(command);
	}
}
