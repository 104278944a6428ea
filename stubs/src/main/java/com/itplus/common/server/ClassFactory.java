/* Stand-in for the missing portal class com.itplus.common.server.ClassFactory: hands out the portal's
 * handlers (only the absence handler is called). */
package com.itplus.common.server;

import com.itplus.common.server.user.IOffDutyHandler;
import com.itplus.common.server.user.OffDutyHandler;

public class ClassFactory {

	private static final ClassFactory instance = new ClassFactory();

	private final IOffDutyHandler offDutyHandler = new OffDutyHandler();

	public static ClassFactory getInstance() {
		return instance;
	}

	public IOffDutyHandler getOffDutyHandler() {
		return offDutyHandler;
	}
}
