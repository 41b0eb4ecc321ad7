/*
 * Picks one logging plugin by checking which ones are enabled, in a fixed order of preference, and
 * returns its name, or NONE when none of them is enabled.
 */
package com.galnero.XBP.LoggingPluginInterfaces;

import org.bukkit.Server;

public class LoggingPluginChecker {
	public String plugin = "";
	public Server server;

	public LoggingPluginChecker(final Server server) {
		this.server = server;
	}

	/**
	 * The result is also stored in plugin, which stays empty until this is first called; a later
	 * call checks again and may change it.
	 */
	public String getLogger() {
		/* Checking PluginManager to see if compatible logger
		 * is enabled.  If so, setting String plugin in order of
		 * preference.
		 */
		if (server.getPluginManager().isPluginEnabled("HawkEye")) {
			plugin = "HawkEye";
		} else if (server.getPluginManager().isPluginEnabled("LogBlock")) {
			plugin = "LogBlock";
		} else if (server.getPluginManager().isPluginEnabled("CoreProtect")) {
			plugin = "CoreProtect";
		} else if (server.getPluginManager().isPluginEnabled("Guardian")) {
			plugin = "Guardian";
		} else if (server.getPluginManager().isPluginEnabled("LogEx")) {
			plugin = "LogEx";
		} else if (server.getPluginManager().isPluginEnabled("SWatchdog")) {
			plugin = "SWatchdog";
		} else {
			plugin = "NONE";
		}

		return plugin;
	}
}
