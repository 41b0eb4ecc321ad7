// Stand-in for the Bukkit API's FileConfiguration: top-level settings read and set by key.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileConfiguration {
	protected Map<String, Object> values = new LinkedHashMap<>();

	public boolean getBoolean(String path) {
		return values.get(path) instanceof Boolean b && b;
	}

	/** Any scalar as text, or null when the key is missing. */
	public String getString(String path) {
		Object value = values.get(path);
		return value == null ? null : value.toString();
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		if (values.get(path) instanceof List<?> items) {
			for (Object item : items) {
				if (item != null) {
					list.add(item.toString());
				}
			}
		}
		return list;
	}

	/** The items that are whole numbers, also where they are written as text. */
	public List<Integer> getIntegerList(String path) {
		List<Integer> list = new ArrayList<>();
		for (String item : getStringList(path)) {
			try {
				list.add(Integer.valueOf(item.trim()));
			} catch (NumberFormatException e) {
				// not a number: left out
			}
		}
		return list;
	}

	public void set(String path, Object value) {
		if (value == null) {
			values.remove(path);
		} else {
			values.put(path, value);
		}
	}
}
