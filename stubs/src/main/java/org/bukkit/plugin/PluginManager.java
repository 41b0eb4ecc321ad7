// Stand-in for the Bukkit API's PluginManager: the enabled plug-ins by name, and the event
// handlers they register.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
	private final Set<HandlerList> handlerLists = new HashSet<>();

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public boolean isPluginEnabled(String name) {
		Plugin plugin = plugins.get(name);
		return plugin != null && plugin.isEnabled();
	}

	public List<JavaPlugin> getPlugins() {
		return new ArrayList<>(plugins.values());
	}

	public void enablePlugin(JavaPlugin plugin) {
		plugins.put(plugin.getName(), plugin);
		plugin.setEnabled(true);
	}

	/** Disables every plug-in and drops the event handlers it registered. */
	public void disablePlugins() {
		// Bukkit goes from the last plug-in to the first and keeps them listed; this stub goes in
		// enabling order, then forgets them.
		for (JavaPlugin plugin : getPlugins()) {
			plugin.setEnabled(false);
			handlerLists.forEach(list -> list.unregister(plugin));
		}
		plugins.clear();
	}

	/**
	 * Unlike Bukkit, no check that the plug-in is enabled.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			EventHandler handler = method.getAnnotation(EventHandler.class);
			if (handler == null || method.getParameterCount() != 1) {
				continue;
			}
			try {
				HandlerList list = (HandlerList) method.getParameterTypes()[0].getMethod("getHandlerList").invoke(null);
				list.register(plugin, listener, method, handler);
				handlerLists.add(list);
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("Not an event: " + method, e);
			}
		}
	}

	public void callEvent(Event event) {
		event.getHandlers().call(event);
	}
}
