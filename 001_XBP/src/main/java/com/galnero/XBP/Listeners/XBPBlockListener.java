package com.galnero.XBP.Listeners;

import com.galnero.XBP.LoggingPluginInterfaces.CoreProtect.CoreProtectSearcher;
import com.galnero.XBP.LoggingPluginInterfaces.HawkEye.HawkeyeSearcher;
import com.galnero.XBP.LoggingPluginInterfaces.LogBlock.LogBlockSearcher;
import com.galnero.XBP.XBP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

/**
 * Watches block breaks. A break of a watched block ID, by a player without XBP.bypass and outside
 * their cooldown, starts a background search with the chosen logging plugin. That search may warn
 * staff and refresh the cooldown.
 */
public class XBPBlockListener implements Listener {
	/* Blocks to check.
	 * 
	 * blockIds will hold the block IDs to check, while
	 * triggers will hold the percent and minimum amounts to trigger the warning.
	 * They index together so the info extracted from triggers will be seperated.
	 */
	private List<Integer> blockIds;
	/**
	 * warning-parameters entries pair with warning-block-ids by position, so entry i applies to
	 * blockIds[i].
	 */
	private List<String> triggers;
	private List<Float> percents; // Percents to warn
	private List<Integer> amounts; // Minimum amount to warn
	private boolean configAmounts = true; // Are number of warning IDs and triggers equal?
	private XBP xbp;
	private String loggingPluginName;
	private HashMap<String, Long> cooldown;
	private Server server;
	private Integer cooldownTime;

	public XBPBlockListener(final Server server, final String loggingPluginName){
		this.server = server;
		this.loggingPluginName = loggingPluginName;
		this.xbp = (XBP) server.getPluginManager().getPlugin("XBP");
		this.blockIds = xbp.getConfig().getIntegerList("warning-block-ids");
		this.triggers = xbp.getConfig().getStringList("warning-parameters");
		this.cooldown = new HashMap<String, Long>(1);
		// cooldown-time is read in minutes and stored in seconds, e.g. 5 becomes 300. A missing or
		// non-integer value makes parseInt throw here.
		this.cooldownTime = Integer.parseInt(xbp.getConfig().getString("cooldown-time")) * 60;
		this.percents = new ArrayList<Float>(0);
		this.amounts = new ArrayList<Integer>(0);

		// A count mismatch does not stop construction. It disables every warning check in
		// onBlockBreak.
		if (blockIds.size() != triggers.size()) {
			server.getLogger().warning("Number of warning block IDs and warning parameters do not match!");
			configAmounts = false;
		}

		int i; // Index of comma
		for (String entry : triggers) {
			// Each entry reads "percent, amount", with any spaces around the amount, e.g. "2.5, 10"
			// and "2.5,10" give 2.5 and 10. An entry with no comma makes indexOf return -1, and
			// substring then throws.
			i = entry.indexOf(",");
			percents.add(Float.parseFloat(entry.substring(0, i)));
			amounts.add(Integer.parseInt(entry.substring(i + 1, entry.length()).trim()));
		}
	}

	/**
	 * HIGHEST priority runs after lower priorities have had a chance to cancel the event.
	 * ignoreCancelled skips breaks that were already cancelled.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onBlockBreak(final BlockBreakEvent event) {
		// While the lists mismatch, both lines are logged again on every block break.
		if (!configAmounts) {
			server.getLogger().warning("Number of warning block IDs & warning parameters do not match!");
			server.getLogger().warning("Warnings have been disabled!");
			return;
		}
		final Player player = event.getPlayer(); // Player performing action
		final Block block = event.getBlock(); // Block being broken
		final Material material = block.getType();// Getting the block type.

		// Obtaining last warning time of Player
		Long playertime = cooldown.get(player.getName());

		// A player with no entry counts as last warned at 0 epoch seconds, so the first check
		// always clears the cooldown. The check compares epoch seconds against cooldownTime, and
		// the difference must be strictly greater.
		if (playertime == null) {
			playertime = 0L;
		}
		/* Checking block type and permissions. Also checking last time warning was sent
		 * for Player so constant spamming can be prevented.
		 */
		if (blockIds.contains(material.getId()) &&
				!player.hasPermission("XBP.bypass") && ((System.currentTimeMillis() / 1000) - playertime) >
				cooldownTime) {

			// Worlds named in excluded-worlds are never searched, whichever logging plugin is
			// used.
			final List<World> worlds = server.getWorlds();
			final List<String> excludedWorlds = xbp.getConfig().getStringList("excluded-worlds");

			// Only adding worlds that are not in blacklist to searchWorlds
			final List<World> searchWorlds = new ArrayList<World>(0);
			String suspect = player.getName(); // Name of Player being checked
			for (World w : worlds) {
				if (!excludedWorlds.contains(w.getName())) {
					searchWorlds.add(w);
				}
			}

			// If HawkEye is defined as logging plugin, start HawkeyeSearcher
			if (loggingPluginName.equals("HawkEye")) {
				/* Checking worlds that HawkEye disables itself in, then removing
				 * them from the list of worlds that will be searched.
				 */
				final List<String> disabledWorlds =
						xbp.getServer().getPluginManager()
						.getPlugin("HawkEye")
						.getConfig()
						.getStringList("ignore-worlds");

				// After a removal the next world shifts into slot i. i is stepped back so that
				// world is still checked.
				for (int i = 0; i < searchWorlds.size(); i++) {
					if (disabledWorlds.contains(searchWorlds.get(i).getName())) {
						searchWorlds.remove(i);
						i--;
					}
				}

				// The HawkEye searcher takes world names, while the LogBlock and CoreProtect
				// searchers take World objects.
				final String[] searchWorldNames = new String[searchWorlds.size()]; // Names of all elements in searchWorlds

				// Filling searchWorldsNames from searchWorlds
				for (int i = 0; i < searchWorlds.size(); i++) {
					searchWorldNames[i] = searchWorlds.get(i).getName();
				}

				// The constructor starts the search, so the object needs no reference. search-time
				// must be an integer number of hours, or parseInt throws.
				new HawkeyeSearcher(xbp,
						blockIds,
						server,
						player,
						suspect,
						Integer.parseInt(xbp.getConfig().getString("search-time")),
						searchWorldNames,
						cooldown,
						this);
			} else if (loggingPluginName.equals("LogBlock")) {
				// List of worlds enabled in LogBlock config
				final List<String> enabledWorlds =
						xbp.getServer().getPluginManager()
						.getPlugin("LogBlock")
						.getConfig()
						.getStringList("loggedWorlds");

				// Removing disabled worlds from searchWorlds
				for (int i = 0; i < searchWorlds.size(); i++) {
					// LogBlock's loggedWorlds is an allow-list, unlike HawkEye's ignore-worlds
					// deny-list. A world missing from it is dropped.
					if (!enabledWorlds.contains(searchWorlds.get(i).getName())) {
						searchWorlds.remove(i);
						i -= 1;
					}
				}

				new LogBlockSearcher(xbp,
						blockIds,
						server,
						xbp.getServer().getPluginManager().getPlugin("LogBlock"),
						player,
						suspect,
						Integer.parseInt(xbp.getConfig().getString("search-time")),
						searchWorlds,
						cooldown,
						this);
			} else if (loggingPluginName.equals("CoreProtect")) {
				// CoreProtect gets no extra world filtering beyond excluded-worlds. Any other
				// loggingPluginName, such as "NONE", starts no search.
				new CoreProtectSearcher(xbp,
						blockIds,
						server,
						player,
						suspect,
						Integer.parseInt(xbp.getConfig().getString("search-time")),
						searchWorlds,
						cooldown,
						this);
			}

		}
	}
	/*
	 * Replaces the cooldown HashMap, which stores the last warning
	 * time of each player.
	 */
	public void setCooldown(final HashMap<String, Long> cooldown){
		// Called by a searcher from its own thread once a warning search ends. CoreProtectSearcher
		// passes back the same map it was given.
		this.cooldown = cooldown;
	}
}
