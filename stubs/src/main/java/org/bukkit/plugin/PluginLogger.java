// Stand-in for the Bukkit API's PluginLogger: puts the plug-in's name before each message and
// hands it on to the server's log.
package org.bukkit.plugin;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class PluginLogger extends Logger {
	private final String prefix;

	public PluginLogger(Plugin plugin) {
		super(plugin.getClass().getName(), null);
		prefix = "[" + plugin.getName() + "] ";
		setParent(Logger.getLogger("Minecraft"));
		setLevel(Level.ALL);
	}

	@Override
	public void log(LogRecord record) {
		record.setMessage(prefix + record.getMessage());
		super.log(record);
	}
}
