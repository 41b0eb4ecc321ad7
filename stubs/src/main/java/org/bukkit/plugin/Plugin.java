// Stand-in for the Bukkit API's Plugin: a plug-in known by its name, with its settings.
package org.bukkit.plugin;

import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
	String getName();

	FileConfiguration getConfig();

	boolean isEnabled();
}
