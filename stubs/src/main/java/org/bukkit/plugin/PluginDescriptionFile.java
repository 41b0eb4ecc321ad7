// Stand-in for the Bukkit API's PluginDescriptionFile: what a plug-in's plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final Map<String, Object> map;

	public PluginDescriptionFile(InputStream stream) {
		this(new Yaml().<Map<String, Object>>load(stream));
	}

	public PluginDescriptionFile(Map<String, Object> map) {
		this.map = map;
	}

	public String getName() {
		return String.valueOf(map.get("name"));
	}

	public String getMain() {
		return String.valueOf(map.get("main"));
	}

	public String getVersion() {
		return String.valueOf(map.get("version"));
	}

	/** The usage line of one of its commands, or null when it has no such command. */
	@SuppressWarnings("unchecked")
	public String getUsage(String command) {
		Map<String, Object> commands = (Map<String, Object>) map.get("commands");
		if (commands == null || !commands.containsKey(command)) {
			return null;
		}
		Map<String, Object> entry = (Map<String, Object>) commands.get(command);
		return entry == null || entry.get("usage") == null ? "" : String.valueOf(entry.get("usage"));
	}
}
