/*
 * Alerts players on join when the plugin is out of date; the flag and the newer version string are
 * fixed when the listener is constructed and never rechecked here.
 */
package com.galnero.XBP.Listeners;

import com.galnero.XBP.XBP;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class LoginListener implements Listener {

	XBP xbp;
	public boolean outOfDate;
	public String currentVersion;

	public LoginListener(final XBP xbp, final boolean outOfDate, final String currentVersion) {
		this.xbp = xbp;
		this.outOfDate = outOfDate;
		this.currentVersion = currentVersion;
	}

	@EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = false)
	public void playerLoginUpdateAlert(final PlayerJoinEvent event) {
		// Both the permission and the flag must hold; otherwise the join passes with no message.
		if (event.getPlayer().hasPermission("XBP.XBP") && this.outOfDate) {
			event.getPlayer().sendMessage("§4[XBP] §fXBP is out of date! This version: §a" +
					this.xbp.getDescription().getVersion() + "§f. New version: §a" +
					this.currentVersion + "§f.");
			event.getPlayer().sendMessage("§4[XBP] §fVisit §ahttp://download.example/plugin" +
					" §fto download the new version!");
		}
	}
}
