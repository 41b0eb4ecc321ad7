// Stand-in for the Bukkit API's Event: each kind keeps its handlers in a HandlerList of its own.
package org.bukkit.event;

public abstract class Event {
	private boolean cancelled;

	public abstract HandlerList getHandlers();

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
