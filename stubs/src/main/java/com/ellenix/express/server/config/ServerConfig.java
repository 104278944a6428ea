/* Stand-in for the missing framework class com.ellenix.express.server.config.ServerConfig: server settings,
   read from the settings group "express.config" (e.g. express.config.NO_DISP_MESSAGE_KEYS). */
package com.ellenix.express.server.config;

import jspeed.base.property.PropertyService;

public class ServerConfig {

	public static final String GROUP = "express.config";

	private static ServerConfig instance = new ServerConfig();

	public static ServerConfig getInstance() {
		return instance;
	}

	/** The value of the setting express.config.&lt;key&gt;, or null when it is not set. */
	public String getProperty(String key) {
		return PropertyService.getInstance().getProperty(GROUP, key);
	}
}
