// Stand-in for the Bukkit API's HandlerList: the handlers registered for one kind of event, run
// by priority; a handler that ignores cancelled events is skipped once the event is cancelled.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class HandlerList {
	private record Registered(Plugin plugin, Listener listener, Method method, EventHandler handler) {
	}

	private final List<Registered> handlers = new CopyOnWriteArrayList<>();

	public void register(Plugin plugin, Listener listener, Method method, EventHandler handler) {
		handlers.add(new Registered(plugin, listener, method, handler));
	}

	public void unregister(Plugin plugin) {
		handlers.removeIf(registered -> registered.plugin() == plugin);
	}

	public void call(Event event) {
		List<Registered> sorted = handlers.stream()
				.sorted(Comparator.comparing(registered -> registered.handler().priority())).toList();
		// Unlike Bukkit, which skips handlers whose plug-in is disabled and keeps them sorted in
		// advance, this stub runs every registered handler and sorts them again on each call.
		for (Registered registered : sorted) {
			if (event.isCancelled() && registered.handler().ignoreCancelled()) {
				continue;
			}
			try {
				registered.method().invoke(registered.listener(), event);
			} catch (InvocationTargetException | IllegalAccessException e) {
				Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
				Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not pass event "
						+ event.getClass().getSimpleName() + " to " + registered.plugin().getName(), cause);
			}
		}
	}
}
